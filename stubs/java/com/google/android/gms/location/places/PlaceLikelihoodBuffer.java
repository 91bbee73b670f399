// Stand-in for Play Services' list of place guesses (Play Services is not served here): a plain
// list; release() only empties it.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBuffer implements Iterable<PlaceLikelihood> {

    private final List<PlaceLikelihood> likelihoods = new ArrayList<>();

    public PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods) {
        this.likelihoods.addAll(likelihoods);
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return likelihoods.iterator();
    }

    public void release() {
        likelihoods.clear();
    }
}
