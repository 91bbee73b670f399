// Stand-in for Play Services' place picker (Play Services is not served here): its screen picks the
// device's last known location at once and returns it (RESULT_CANCELED when there is none). No map.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlacePicker {

    static final String EXTRA_LATITUDE = "latitude";
    static final String EXTRA_LONGITUDE = "longitude";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_ADDRESS = "address";

    private PlacePicker() {
    }

    /** The place in a result that PickerActivity returned. */
    public static Place getPlace(Intent data, Context context) {
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PickerActivity.class);
        }
    }

    /** Declared in the app's manifest; it shows nothing and finishes at once. */
    public static class PickerActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Place place = Place.fromLastKnownLocation(this);
            if (place == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_LATITUDE, place.getLatLng().latitude)
                        .putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude)
                        .putExtra(EXTRA_NAME, place.getName().toString())
                        .putExtra(EXTRA_ADDRESS, place.getAddress().toString()));
            }
            finish();
        }
    }
}
