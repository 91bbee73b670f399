/*
 * Pages through four Slide_Fragment slides in a ViewPager, relabels the next button on the last
 * slide, and then hands over to DocterReg. Next moves one page forward until the last page. Skip,
 * or Next on the last page, stores the "isInstalled" pref, starts DocterReg with Edit set to "n"
 * and closes the slides.
 */
package com.talsato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talsato.R;
import com.talsato.fragments.Slide_Fragment;
import com.talsato.global.Global_Variable_Methods;

/**
 * First-run introduction: four slides, then registration. Started by MyActivity when neither
 * "U_Id" nor "isInstalled" is stored.
 */
public class Slide_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by the adapter count, the button label and the onClick bound, so changing it here
     * changes all three.
     */
    private static final int SLIDES = 4;
    private ViewPager viewPager;
    private Button btn_skip, btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_slide);
            viewPager = (ViewPager) findViewById(R.id.pager_slides);
            btn_skip = (Button) findViewById(R.id.btn_skip);
            btn_next = (Button) findViewById(R.id.btn_next);
            btn_skip.setOnClickListener(this);
            btn_next.setOnClickListener(this);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Slide_Fragment counts from 1.
                    return Slide_Fragment.newInstance(position + 1);
                }

                @Override
                public int getCount() {
                    return SLIDES;
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // With four slides, position 3 shows "Get Started" and positions 0 to 2 show
                    // "Next".
                    btn_next.setText(position == SLIDES - 1 ? "Get Started" : "Next");
                }
            });
        } catch (Exception e) {
            // No user is known yet, so the log gets an empty id.
            Global_Variable_Methods.inserterror(Slide_Activity.this, "", e, "Slide_Activity", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any click other than Next before the last page, including Skip, leads to
            // registration.
            if (view == btn_next && viewPager.getCurrentItem() < SLIDES - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                openRegistration();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Slide_Activity.this, "", e, "Slide_Activity", "onClick()", "None");
        }
    }

    /**
     * "isInstalled" makes MyActivity skip the slides from now on and open DocterReg directly.
     */
    private void openRegistration() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", 0).edit();
        // Stored before registration starts, so the flag is set even if registration is never
        // completed.
        editor.putString("isInstalled", "y");
        editor.apply();
        Intent i = new Intent(Slide_Activity.this, DocterReg.class);
        i.putExtra("Edit", "n");
        startActivity(i);
        // Finishing removes the slides from the back stack, so back from registration does not
        // return here.
        finish();
    }
}
