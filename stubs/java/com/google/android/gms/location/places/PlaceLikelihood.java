// Stand-in for a Play Services place guess (Play Services is not served here).
package com.google.android.gms.location.places;

public class PlaceLikelihood {

    private final Place place;
    private final float likelihood;

    public PlaceLikelihood(Place place, float likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    public float getLikelihood() {
        return likelihood;
    }
}
