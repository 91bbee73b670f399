/*
 * Fills an edit form from stored prefs, sends the edited values to doctor_registration.php with
 * action update-main, and on success writes them back to the same prefs and closes. Three parallel
 * arrays tie each form field to its pref key and request field by index, so one loop each handles
 * loading, sending and storing. The "complete" extra only picks the toolbar title. sendData does
 * not look at the flag and treats any response as the result of the save.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The signed-in doctor's profile, shown from the prefs that login/account_details wrote and saved
 * through doctor_registration.php ("update-main"). Extra "complete": "c" when opened from Home's
 * "profile incomplete" prompt, "n" from settings; the notification opens it with none.
 */
public class Profile extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /** Prefs keys, request fields and form fields, index for index. */
    private static final String[] PREF_KEYS = {Global_Variable_Methods.doc_fname, Global_Variable_Methods.doc_lname,
            Global_Variable_Methods.doc_dob, Global_Variable_Methods.doc_gender, "Degree", Global_Variable_Methods.reg_no,
            Global_Variable_Methods.doc_experience, Global_Variable_Methods.b_address, Global_Variable_Methods.b_city,
            Global_Variable_Methods.b_state, Global_Variable_Methods.b_pincode};
    /**
     * All three arrays hold eleven entries in the same order, and indexes 0 and 1 are also read as
     * first and last name. The loops take their bound from different arrays, so adding an entry to
     * one array but not the others causes an ArrayIndexOutOfBoundsException.
     */
    private static final String[] FIELDS = {"doc_first_name", "doc_last_name", "doc_dob", "doc_gender",
            "doc_qualification", "reg_no", "doc_experience", "b_address", "b_city", "b_state", "b_pincode"};
    private static final int[] VIEW_IDS = {R.id.et_first_name, R.id.et_last_name, R.id.et_dob, R.id.et_gender,
            R.id.et_qualification, R.id.et_reg_no, R.id.et_experience, R.id.et_address, R.id.et_city,
            R.id.et_state, R.id.et_pincode};

    /**
     * Filled in onCreate from VIEW_IDS; sendData reads these fields again after the request, so
     * they must stay in place until the response arrives.
     */
    private final EditText[] fields = new EditText[VIEW_IDS.length];
    private SharedPreferences PrefsU_Id;
    private ImageView imageView;
    private TextView textView;
    private Button btn_save_profile;
    private String userId = "";
    /**
     * Stays "n" when the extra is absent; only "c", ignoring case, changes the title.
     */
    private String complete = "n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_profile);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_profile);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            if (getIntent().getStringExtra("complete") != null) {
                complete = getIntent().getStringExtra("complete");
            }
            textView.setText(complete.equalsIgnoreCase("c") ? "Complete Profile" : "Profile");

            // Email and mobile are the login identity, shown but not edited here.
            TextView tv_profile_contact = (TextView) findViewById(R.id.tv_profile_contact);
            // Builds four lines: the title joined to the name, then email, mobile and
            // specialization. A missing key gives an empty line.
            tv_profile_contact.setText(PrefsU_Id.getString("doc_title", "") + PrefsU_Id.getString("DocName", "")
                    + "\n" + PrefsU_Id.getString(Global_Variable_Methods.DocEmail, "")
                    + "\n" + PrefsU_Id.getString(Global_Variable_Methods.doc_mobile, "")
                    + "\n" + PrefsU_Id.getString("Specialization", ""));
            for (int i = 0; i < VIEW_IDS.length; i++) {
                fields[i] = (EditText) findViewById(VIEW_IDS[i]);
                // A missing pref key leaves the field empty.
                fields[i].setText(PrefsU_Id.getString(PREF_KEYS[i], ""));
            }
            btn_save_profile = (Button) findViewById(R.id.btn_save_profile);
            btn_save_profile.setOnClickListener(this);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Profile.this, userId, e, "Profile", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                startActivity(new Intent(Profile.this, Home.class));
                finish();
            } else if (view == btn_save_profile) {
                // Only first name is required; spaces alone count as empty after trim, and then no
                // request is sent.
                if (fields[0].getText().toString().trim().isEmpty()) {
                    fields[0].setError("Please enter first name");
                } else if (Global_Variable_Methods.checkinternet(Profile.this)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", userId);
                    for (int i = 0; i < FIELDS.length; i++) {
                        // Blank fields are still sent, as empty strings.
                        param.put(FIELDS[i], fields[i].getText().toString().trim());
                    }
                    param.put("action", "update-main");
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    new GetResponseFromAPI(Profile.this, "doctor_registration.php", param, "profile", true).execute();
                } else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Profile.this, userId, e, "Profile", "onClick()", "None");
        }
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Prefs change only after a success status, so a failed save keeps the old values and
            // the form stays open with the server message.
            if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                SharedPreferences.Editor editor = PrefsU_Id.edit();
                for (int i = 0; i < PREF_KEYS.length; i++) {
                    // Values are read from the form when the response arrives, not taken from the
                    // request that was sent.
                    editor.putString(PREF_KEYS[i], fields[i].getText().toString().trim());
                }
                // The names are joined with one space; with first name "A" and an empty last name,
                // this stores "A " with a trailing space.
                editor.putString("DocName", fields[0].getText().toString().trim() + " " + fields[1].getText().toString().trim());
                // The server decides whether the profile is now complete, as at login.
                if (jsonObject.has("doctordetails")) {
                    List<DoctorPojo> docDetail = new Gson().fromJson(jsonObject.getJSONArray("doctordetails").toString(),
                            new TypeToken<List<DoctorPojo>>() {
                            }.getType());
                    // Only the first entry is read; an empty array throws here, so no edit is
                    // applied and the screen stays open.
                    editor.putString("Profile", docDetail.get(0).getProfileComplete());
                }
                // apply updates the in-memory prefs at once and writes the file in the background.
                editor.apply();
                Toast.makeText(this, "Profile updated", Toast.LENGTH_SHORT).show();
                // Returns to the screen below, instead of starting Home as the toolbar does.
                finish();
            } else {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Profile.this, userId, e, "Profile", "sendData()", "yes");
        }
    }
}
