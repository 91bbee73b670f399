// Stand-in for Play Services' Places entry point (Play Services is not served here): the current
// place is the device's last known location (likelihood 1), or no place at all. No network.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public final class Places {

    public static final String GEO_DATA_API = "GEO_DATA_API";
    public static final String PLACE_DETECTION_API = "PLACE_DETECTION_API";
    public static final PlaceDetection PlaceDetectionApi = new PlaceDetection();

    private Places() {
    }

    public static class PlaceDetection {

        /** The filter is not used: there is at most one place to offer. */
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, Object filter) {
            List<PlaceLikelihood> likelihoods = new ArrayList<>();
            Place place = Place.fromLastKnownLocation(client.getContext());
            if (place != null) {
                likelihoods.add(new PlaceLikelihood(place, 1f));
            }
            return new PendingResult<>(new PlaceLikelihoodBuffer(likelihoods));
        }
    }
}
