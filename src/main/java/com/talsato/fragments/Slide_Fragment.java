/*
 * Shows one onboarding slide whose image is chosen by the "count" value that newInstance stores in
 * the fragment arguments; onCreateView maps 1 to 4 onto four slide drawables.
 */
package com.talsato.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsato.R;

public class Slide_Fragment extends Fragment
{
    /**
     * Putting count in the arguments lets it survive when the system recreates the fragment.
     */
    public static final Slide_Fragment newInstance(int count) {
        Slide_Fragment f = new Slide_Fragment();
        Bundle bdl = new Bundle();
        bdl.putInt("count", count);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int count = getArguments().getInt("count");

        View v = inflater.inflate(R.layout.fragment_slides, container, false);
        ImageView imageView = v.findViewById(R.id.imageView);
        // Any count outside 1 to 4 sets no image here.
        if (count == 1)
            imageView.setImageResource(R.drawable.slide_first);
        else if (count == 2)
            imageView.setImageResource(R.drawable.slide_second);
        else if (count == 3)
            imageView.setImageResource(R.drawable.slide_third);
        else if (count == 4)
            imageView.setImageResource(R.drawable.slide_fourth);
        return v;
    }
}
