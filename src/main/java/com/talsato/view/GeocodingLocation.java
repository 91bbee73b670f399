/*
 * Resolves a free-text address to coordinates on a background thread and reports back through a
 * Handler. getAddressFromLocation returns at once, and the worker always posts exactly one Message
 * with what set to 1, whether the lookup matched, found nothing or threw. Callers can tell the
 * outcomes apart only by the Bundle: success carries "address" and "full", while failure carries
 * only "address" with a readable error text.
 */
package com.talsato.view;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Locale;

public class GeocodingLocation {

    private static final String TAG = "GeocodingLocation";

    public static void getAddressFromLocation(final String locationAddress,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null, latitude = null, longitude = null;
                boolean status=false;
                try {
                    // Asks for at most one match. A null or empty list leaves status false and
                    // leads to the failure message.
                    List<Address> addressList = geocoder.getFromLocationName(
                            locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getLatitude()).append("\n");
                        sb.append(address.getLongitude()).append("\n");
                        status=true;
                        latitude = String.valueOf(address.getLatitude());
                        longitude = String.valueOf(address.getLongitude());
                        result = sb.toString();
                    }
                } catch (Exception e) {
                    // Lookup errors are logged and fall through to the finally block, so the
                    // handler still receives the failure message.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    // Done in finally so the handler is notified on every path, including after an
                    // exception.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (status) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        // Latitude and longitude are joined by a single space, for example 12.97
                        // and 77.59 give "12.97 77.59".
                        result = latitude + " " + longitude;
                        bundle.putString("address", result);
                        // Echoes the original query. The key is present only on success.
                        bundle.putString("full", locationAddress);
                        message.setData(bundle);
                    } else {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        result = "Address: " + locationAddress
                                + "\n Unable to get Latitude and Longitude for this address location.";
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
