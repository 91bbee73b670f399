package com.talsato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.fragments.ClinicAdditionalDetailFragment;
import com.talsato.fragments.ClinicDetailFragment;
import com.talsato.fragments.ClinicPicturesFragment;
import com.talsato.fragments.ClinicPreferencesFragment;
import com.talsato.fragments.ClinicServicesFragment;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;

/**
 * Adds (extra isEdit "n") or edits (isEdit "y" with clinic_id, map_id, clinic_parent_id) a clinic
 * in five tabs: Details, Timing, Pictures, Services, Preferences. The tab fragments set the toolbar
 * title through {@link #textView} and read the prefs through {@link #PrefsU_Id}. AddDepartment
 * hosts three of the same tabs and shares {@link #pager} and {@link #args}.
 */
public class ClinicUpdateNew extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    public static TextView textView;
    /** Assigned by ClinicDetailFragment.bindViews. */
    public static SharedPreferences PrefsU_Id;
    /** The running host's pager and the arguments bundle every tab fragment shares. */
    static ViewPager pager;
    static Bundle args;
    static Fragment detailTab;

    private ImageView imageView;
    ClinicDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_clinic_update_new);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_clinic_update);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            // Set before the pager, whose fragments write the title as they are shown.
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Details");
            // The Timing tab titles itself through its own static, which only this host fills.
            ClinicAdditionalDetailFragment.textView = textView;
            imageView.setOnClickListener(this);

            detailFragment = new ClinicDetailFragment().newInstance(readArgs(getIntent()));
            final Fragment[] tabs = {detailFragment, new ClinicAdditionalDetailFragment().newInstance(args),
                    new ClinicPicturesFragment().newInstance(args), new ClinicServicesFragment().newInstance(args),
                    new ClinicPreferencesFragment().newInstance(args)};
            setUpPager(this, tabs, new String[]{"Details", "Timing", "Pictures", "Services", "Preferences"},
                    (ViewPager) findViewById(R.id.viewpager_clinic_update), (TabLayout) findViewById(R.id.tabs_clinic_update));
            detailFragment = (ClinicDetailFragment) tabs[0];
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "ClinicUpdateNew", "onCreate()", "None");
        }
    }

    /**
     * Fills {@link #args} from the starting intent. Missing ids become "", as ClinicDetailFragment
     * compares them without null checks.
     */
    static Bundle readArgs(Intent intent) {
        args = new Bundle();
        String[] keys = {"isEdit", "clinic_id", "map_id", "clinic_parent_id"};
        for (String key : keys) {
            String value = intent.getStringExtra(key);
            args.putString(key, value == null ? "" : value);
        }
        return args;
    }

    /**
     * Shared by both hosts. Until the Details tab has saved a new clinic there is no clinic_id, so
     * the other tabs are held back.
     */
    static void setUpPager(final AppCompatActivity host, final Fragment[] tabs, final String[] titles, ViewPager viewPager, TabLayout tabLayout) {
        pager = viewPager;
        FragmentManager fm = host.getSupportFragmentManager();
        // After a rotation the pager reuses the tabs the manager restored, so they replace the new
        // ones, and the arguments they share are the restored Details tab's.
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (restored != null) tabs[i] = restored;
        }
        args = tabs[0].getArguments();
        detailTab = tabs[0];
        pager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Every tab is created up front: a tab loads its data when it is shown, which it can only do
        // once its views exist (a tab tapped from afar would otherwise stay empty).
        pager.setOffscreenPageLimit(tabs.length - 1);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != 0 && args.getString("clinic_id", "").isEmpty()) {
                    Toast.makeText(host, "Please save the details first", Toast.LENGTH_SHORT).show();
                    pager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Called by ClinicDetailFragment after a save with the ids the server returned. The other tabs
     * read them from the shared arguments or their static fields; after an add the Timing tab opens.
     */
    public static void onSaveButtonClick(String clinic_id, String map_id) {
        boolean added = !"y".equalsIgnoreCase(args.getString("isEdit"));
        args.putString("isEdit", "y");
        args.putString("clinic_id", clinic_id);
        args.putString("map_id", map_id);
        ClinicAdditionalDetailFragment.clinic_id = clinic_id;
        ClinicAdditionalDetailFragment.map_id = map_id;
        ClinicPicturesFragment.clinic_id = clinic_id;
        ClinicServicesFragment.clinic_id = clinic_id;
        ClinicPreferencesFragment.clinic_id = clinic_id;
        if (added && pager != null) {
            // Rebuilding the Details view makes it read the new ids, so a second save updates
            // this clinic instead of adding another.
            detailTab.getFragmentManager().beginTransaction().detach(detailTab).attach(detailTab).commit();
            pager.setCurrentItem(1);
        }
    }

    /**
     * ClinicDetailFragment asks for the access status with the host as receiver, so the reply
     * is handed back to it.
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
        // The fragments fall back to AddDepartment's title when this one is gone.
        textView = null;
        ClinicAdditionalDetailFragment.textView = null;
        if (pager == findViewById(R.id.viewpager_clinic_update)) {
            pager = null;
            detailTab = null;
        }
    }
}
