/*
 * Shows the user's privacy screen. Two switches turn a public profile and a listing on or off, and
 * two buttons open the corresponding links. A pair of tabs swaps between the settings panel and a
 * privacy policy PDF bundled in the app's assets. onCreate binds the views first, because the
 * preferences object is assigned in bindViews. For user types "A" or "AA", it then disables and
 * greys out both switches without asking the server. Any other type, including the default "D",
 * loads the current settings from get_privacy_setting.php. Toggling a switch recolours its labels
 * at once and posts the new state. Any reply other than the settings reply triggers a reload, and
 * only the settings reply sets the switches, links and colours.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.PrivacySettingPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.pdfview.PDFView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private SharedPreferences PrefsU_Id;
    /**
     * Preference file from which "regId" is read and sent as "gcm" with the settings request.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private ImageView imageView;
    private TextView title;
    Switch sw_public, sw_list;
    TextView tv_title_public, tv_desc_public, tv_title_list, tv_desc_list;
    Button btn_view_public, btn_view_list;
    private LinearLayout ll_setting, ll_main_setting, ll_main_policy, ll_policy;
    private TextView tv_setting, tv_policy;
    /**
     * Both links stay "" until a settings reply marks the matching feature "y". Their view buttons
     * are hidden otherwise.
     */
    private String list_link = "";
    private String website_link = "";
    /**
     * Replaced by each successful settings reply. Only the first element is read.
     */
    ArrayList<PrivacySettingPojo> privacySettings = new ArrayList<>();
    private String imei = "";
    private PDFView pdfView;
    public String doc_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_privacy_setting);
            setupActionBar();
            bindViews();
            // "usertype" defaults to "D" when absent, which takes the else branch. The comparison
            // is case-insensitive, so "a" or "aa" also disable the switches.
            if (PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("AA")) {
                sw_list.setEnabled(false);
                sw_public.setEnabled(false);
                // "#EEEEEE" is the greyed-out label colour used throughout. Active labels use
                // "#000000" for the title and "#b2b2b2" for the description.
                tv_title_public.setTextColor(Color.parseColor("#EEEEEE"));
                tv_desc_public.setTextColor(Color.parseColor("#EEEEEE"));
                tv_title_list.setTextColor(Color.parseColor("#EEEEEE"));
                tv_desc_list.setTextColor(Color.parseColor("#EEEEEE"));
            } else {
                callGetPrivacySettingMethod();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupActionBar() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_privacy);
            // The toolbar becomes the support action bar with its built-in title hidden, so the
            // custom title view showing "Privacy" is what appears.
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            imageView.setOnClickListener(this);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Privacy");
            title.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            tv_title_list = (TextView) findViewById(R.id.tv_title_list);
            tv_title_public = (TextView) findViewById(R.id.tv_title_public);
            tv_desc_list = (TextView) findViewById(R.id.tv_desc_list);
            tv_desc_public = (TextView) findViewById(R.id.tv_desc_public);
            sw_list = (Switch) findViewById(R.id.sw_list);
            sw_list.setOnClickListener(this);
            sw_public = (Switch) findViewById(R.id.sw_public);
            sw_public.setOnClickListener(this);
            btn_view_public = (Button) findViewById(R.id.btn_view_public);
            btn_view_list = (Button) findViewById(R.id.btn_view_list);
            btn_view_list.setOnClickListener(this);
            btn_view_public.setOnClickListener(this);
            ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
            ll_main_setting = (LinearLayout) findViewById(R.id.ll_main_setting);
            ll_main_policy = (LinearLayout) findViewById(R.id.ll_main_policy);
            ll_policy = (LinearLayout) findViewById(R.id.ll_policy);
            tv_policy = (TextView) findViewById(R.id.tv_policy);
            tv_setting = (TextView) findViewById(R.id.tv_setting);

            // The tapped tab gets a solid "#108609" background with bold white text. The other tab
            // gets the rectengle drawable with normal black text, and the two panels swap
            // visibility. setBackground needs API 16, hence the Jelly Bean annotation.
            ll_setting.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    ll_main_policy.setVisibility(View.GONE);
                    ll_main_setting.setVisibility(View.VISIBLE);
                    ll_setting.setBackgroundColor(Color.parseColor("#108609"));
                    ll_policy.setBackground(getResources().getDrawable(R.drawable.rectengle));
                    tv_setting.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_setting.setTypeface(null, Typeface.BOLD);
                    tv_policy.setTextColor(Color.parseColor("#000000"));
                    tv_policy.setTypeface(null, Typeface.NORMAL);

                }
            });

            ll_policy.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    ll_main_setting.setVisibility(View.GONE);
                    ll_main_policy.setVisibility(View.VISIBLE);
                    ll_policy.setBackgroundColor(Color.parseColor("#108609"));
                    ll_setting.setBackground(getResources().getDrawable(R.drawable.rectengle));
                    tv_policy.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_policy.setTypeface(null, Typeface.BOLD);
                    tv_setting.setTextColor(Color.parseColor("#000000"));
                    tv_setting.setTypeface(null, Typeface.NORMAL);
                }
            });
            pdfView = (PDFView) findViewById(R.id.pdfview);
            // The PDF loads once at bind time, whichever tab is showing.
            pdfView.fromAsset("privacy_policy_pdf.pdf").showMinimap(false).swipeVertical(true).load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callGetPrivacySettingMethod() {
        try {
            SharedPreferences prefs = getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE);
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("gcm",prefs.getString("regId", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            // The parameters are built first, but with no connection nothing is sent and only a
            // toast appears.
            if (Global_Variable_Methods.checkinternet(PrivacySettingActivity.this)) {
                new GetResponseFromAPI(PrivacySettingActivity.this,"get_privacy_setting.php",param,"get_privacy_setting",true).execute();
            } else {
                Toast.makeText(PrivacySettingActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == imageView || v == title) {
                Intent i = new Intent(PrivacySettingActivity.this, Home.class);
                startActivity(i);
                finish();
            } else if (v == sw_public) {
                if (!sw_public.isChecked()) {
                    tv_title_public.setTextColor(Color.parseColor("#EEEEEE"));
                    tv_desc_public.setTextColor(Color.parseColor("#EEEEEE"));
                } else {
                    tv_title_public.setTextColor(Color.parseColor("#000000"));
                    tv_desc_public.setTextColor(Color.parseColor("#b2b2b2"));
                }
                callPublicProfileMethod();
            } else if (v == sw_list) {
                if (!sw_list.isChecked()) {
                    tv_title_list.setTextColor(Color.parseColor("#EEEEEE"));
                    tv_desc_list.setTextColor(Color.parseColor("#EEEEEE"));
                } else {
                    tv_title_list.setTextColor(Color.parseColor("#000000"));
                    tv_desc_list.setTextColor(Color.parseColor("#b2b2b2"));
                }
                callListProfileMethod();
            } else if (v == btn_view_list) {
                // The link comes from the last settings reply. The button is shown only when that
                // link was set.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(list_link));
                startActivity(viewIntent);
            } else if (v == btn_view_public) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(website_link));
                startActivity(viewIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPublicProfileMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("source", "mobile");
            // The public-profile endpoint takes action "enable" or "disable". The list endpoint
            // below takes list_profile "y" or "n".
            param.put("action", sw_public.isChecked() ? "enable" : "disable");
            if (Global_Variable_Methods.checkinternet(PrivacySettingActivity.this)) {
                new GetResponseFromAPI(PrivacySettingActivity.this,"enable_public_profile.php",param,"enable_public_profile",true).execute();
            } else {
                Toast.makeText(PrivacySettingActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callListProfileMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("source", "mobile");
            param.put("list_profile", sw_list.isChecked() ? "y" : "n");
            if (Global_Variable_Methods.checkinternet(PrivacySettingActivity.this)) {
                new GetResponseFromAPI(PrivacySettingActivity.this,"enable_list_profile.php",param, "enable_list_profile",true).execute();
            } else {
                Toast.makeText(PrivacySettingActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            // The body and status of enable replies are never read, so a failed update still
            // triggers a reload. That reload runs its own connectivity check.
            if (!"get_privacy_setting".equals(flag)) {
                callGetPrivacySettingMethod();
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            // A missing "resp_status" throws, and the catch leaves the screen unchanged.
            String resp_status = jsonObject.getString("resp_status");
            // Replies from enable_public_profile and enable_list_profile do not reach this parser.
            // They reload the settings, so the switches, view buttons and links follow the
            // server's stored state.
            if (resp_status.equalsIgnoreCase("1")) {
                Gson gson = new Gson();
                Type type;
                type = new TypeToken<List<PrivacySettingPojo>>() {
                }.getType();
                // An empty "privacy_setting" array, or a null result from Gson, leaves the
                // switches and links as they were.
                JSONArray dentalHistoryArray = jsonObject.getJSONArray("privacy_setting");
                privacySettings = gson.fromJson(dentalHistoryArray.toString(), type);
                if (privacySettings != null && privacySettings.size() > 0) {
                    PrivacySettingPojo privacySettingPojo = privacySettings.get(0);
                    // Only "y", in any case, counts as enabled; any other value, such as "n",
                    // unchecks the switch. setChecked does not fire the OnClickListener, so
                    // updating the switches here sends no further request.
                    if (privacySettingPojo.getDoctor_listed().equalsIgnoreCase("y")) {
                        sw_list.setChecked(true);
                        btn_view_list.setVisibility(View.VISIBLE);
                        list_link = privacySettingPojo.getListing_link();
                    } else {
                        sw_list.setChecked(false);
                        btn_view_list.setVisibility(View.GONE);
                        list_link = "";
                    }
                    if (privacySettingPojo.getDoctor_website().equalsIgnoreCase("y")) {
                        sw_public.setChecked(true);
                        btn_view_public.setVisibility(View.VISIBLE);
                        website_link = privacySettingPojo.getWebsite_link();
                    } else {
                        sw_public.setChecked(false);
                        btn_view_public.setVisibility(View.GONE);
                        website_link = "";
                    }
                    // The labels are recoloured after both switches are set, using the same colour
                    // rule as onClick.
                    if (!sw_public.isChecked()) {
                        tv_title_public.setTextColor(Color.parseColor("#EEEEEE"));
                        tv_desc_public.setTextColor(Color.parseColor("#EEEEEE"));
                    } else {
                        tv_title_public.setTextColor(Color.parseColor("#000000"));
                        tv_desc_public.setTextColor(Color.parseColor("#b2b2b2"));
                    }
                    if (!sw_list.isChecked()) {
                        tv_title_list.setTextColor(Color.parseColor("#EEEEEE"));
                        tv_desc_list.setTextColor(Color.parseColor("#EEEEEE"));
                    } else {
                        tv_title_list.setTextColor(Color.parseColor("#000000"));
                        tv_desc_list.setTextColor(Color.parseColor("#b2b2b2"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
