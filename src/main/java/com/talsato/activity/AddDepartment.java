/*
 * Runs the department add or edit screen. It reads the intent extras into one shared arguments
 * bundle, builds three tab fragments from that bundle, and hands them to ClinicUpdateNew's shared
 * pager setup. The toolbar logo leads back to Home. State crosses screens through static fields:
 * the title view here, and ClinicUpdateNew's pager, args and detailTab. onDestroy clears those
 * ClinicUpdateNew fields only while they still belong to this screen's pager. Saved ids are passed
 * on to ClinicUpdateNew, and access-status replies go to the Details fragment.
 */
package com.talsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.fragments.ClinicAdditionalDetailFragment;
import com.talsato.fragments.ClinicDetailFragment;
import com.talsato.fragments.ClinicPreferencesFragment;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;

/**
 * Adds (isEdit "n", clinic_id "") or edits (isEdit "y") a polyclinic department in three tabs:
 * Details, Timing, Preferences. Same extras and pager handling as ClinicUpdateNew; the tab
 * fragments write the title through {@link #textViewDepartment}.
 */
public class AddDepartment extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * Static so the tab fragments can write the toolbar title; it is set to null in onDestroy.
     */
    public static TextView textViewDepartment;

    private ImageView imageView;
    private ClinicDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_department);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_department);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textViewDepartment = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textViewDepartment.setText("Details");
            imageView.setOnClickListener(this);

            // readArgs also stores the bundle in ClinicUpdateNew.args, so all three tabs and the
            // save handler share the same instance.
            Bundle args = ClinicUpdateNew.readArgs(getIntent());
            detailFragment = new ClinicDetailFragment().newInstance(args);
            Fragment[] tabs = {detailFragment, new ClinicAdditionalDetailFragment().newInstance(args),
                    new ClinicPreferencesFragment().newInstance(args)};
            ClinicUpdateNew.setUpPager(this, tabs, new String[]{"Details", "Timing", "Preferences"},
                    (ViewPager) findViewById(R.id.viewpager_add_department), (TabLayout) findViewById(R.id.tabs_add_department));
            // After a rotation setUpPager swaps tabs[0] for the restored Details fragment, so the
            // field is re-read from the array. Without this, sendData would go to a fragment the
            // pager never shows.
            detailFragment = (ClinicDetailFragment) tabs[0];
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "AddDepartment", "onCreate()", "None");
        }
    }

    /**
     * Called by ClinicDetailFragment after a department is saved; the ids go to the tabs as in
     * ClinicUpdateNew.
     */
    public static void onSaveButtonClick(String clinic_id, String map_id) {
        ClinicUpdateNew.onSaveButtonClick(clinic_id, map_id);
    }

    /**
     * The access-status reply of ClinicDetailFragment, handed back to it.
     */
    @Override
    public void sendData(String data, String flag) {
        detailFragment.sendData(data, flag);
    }

    @Override
    public void onClick(View view) {
        if (view == imageView) {
            startActivity(new Intent(this, Home.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textViewDepartment = null;
        // The shared pager fields are cleared only if they point at this screen's pager, so a
        // ClinicUpdateNew pager set up after this screen keeps its state.
        if (ClinicUpdateNew.pager == findViewById(R.id.viewpager_add_department)) {
            ClinicUpdateNew.pager = null;
            ClinicUpdateNew.detailTab = null;
        }
    }
}
