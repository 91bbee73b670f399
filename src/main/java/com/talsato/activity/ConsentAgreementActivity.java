/*
 * Loads the consent forms of the logged-in user and shows each one as a multiple-choice row. It
 * then posts the ids of the ticked rows as the patient's consents. Both requests reply through
 * sendData and are told apart by flag: "consent_select" fills consent_list and the list, while
 * "patient_consent_update" closes the screen. "Later" and a successful save both end in done,
 * which may open the patient dashboard before finishing. The agree handler relies on consent_list
 * and the list rows having the same order.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.patients.PatientDashboard;
import com.talsato.pojo.ConsentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes a patient's consent to the clinic's consent forms (AddPatient: after a save when the
 * clinic asks for consent on add, or from its "get consent" button). The patient ticks the forms
 * agreed to; "Later" skips. After a save that asked for consent the patient's dashboard follows,
 * as AddPatient would have opened it.
 */
public class ConsentAgreementActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private ImageView imageView;
    private TextView textView;
    private ListView lv_consent_agreement;
    private Button btn_agree, btn_later;
    /**
     * onCreate replaces these defaults with intent extras, which are null when absent. done
     * compares with the constant on the left, so a null flag simply counts as not "y".
     */
    private String userId = "", p_id = "", patient_no = "", is_Edit = "n", show_consent_flag = "";
    private ArrayList<String> patientdetails;
    private List<ConsentPojo> consent_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_consent_agreement);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_consent_agreement);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Patient Consent");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            // The stored user id is sent as doc_id in every request; it is "" when the key is
            // missing.
            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            Intent intent = getIntent();
            p_id = intent.getStringExtra("p_id");
            patient_no = intent.getStringExtra("patient_no");
            patientdetails = intent.getStringArrayListExtra("patientdetails");
            is_Edit = intent.getStringExtra("is_Edit");
            show_consent_flag = intent.getStringExtra("show_consent_on_add_patient_flag");

            TextView tv_consent_patient = (TextView) findViewById(R.id.tv_consent_patient);
            tv_consent_patient.setText(intent.getStringExtra("patient_name") + "  (" + patient_no + ")");
            lv_consent_agreement = (ListView) findViewById(R.id.lv_consent_agreement);
            // Multiple choice mode is what lets getCheckedItemPositions report every ticked row in
            // the agree handler.
            lv_consent_agreement.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            btn_agree = (Button) findViewById(R.id.btn_agree);
            btn_later = (Button) findViewById(R.id.btn_later);
            btn_agree.setOnClickListener(this);
            btn_later.setOnClickListener(this);

            // The clinic's consent forms, as the consent form master lists them.
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("action", "select");
            param.put("source", "mobile");
            if (Global_Variable_Methods.checkinternet(this)) {
                // Without a connection no request is sent and no message is shown, so the list
                // stays empty.
                new GetResponseFromAPI(this, "consent_form_update.php", param, "consent_select", true).execute();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentAgreementActivity", "onCreate()", "None");
        }
    }

    /**
     * Sends a patient consent request; the reply comes back to sendData carrying the given flag.
     */
    private void callConsentMethod(HashMap<String, String> param, String flag) {
        if (Global_Variable_Methods.checkinternet(this)) {
            new GetResponseFromAPI(this, "patient_consent_update.php", param, flag, true).execute();
        } else {
            Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                startActivity(new Intent(this, Home.class));
                finish();
            } else if (view == btn_later) {
                done();
            } else if (view == btn_agree) {
                // Joins the ticked forms' ids, e.g. "3,8".
                String ids = "";
                // The sparse array returns false for positions never touched. The loop walks
                // consent_list indexes because the rows were built from it in the same order.
                SparseBooleanArray checked = lv_consent_agreement.getCheckedItemPositions();
                for (int i = 0; i < consent_list.size(); i++) {
                    if (checked.get(i)) {
                        // Example: ticks on forms with ids 3 and 8 give "3" after the first, then
                        // "3,8".
                        ids = ids.isEmpty() ? consent_list.get(i).getConsent_id() : ids + "," + consent_list.get(i).getConsent_id();
                    }
                }
                // With nothing ticked no request is sent and the screen stays open.
                if (ids.isEmpty()) {
                    Toast.makeText(this, "Please select", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("p_id", p_id);
                param.put("consent_list", ids);
                param.put("action", "add");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                callConsentMethod(param, "patient_consent_update");
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentAgreementActivity", "onClick()", "None");
        }
    }

    /**
     * After a patient save that asked for consent, goes on to the dashboard with the extras
     * AddPatient uses; otherwise returns to the caller.
     */
    private void done() {
        if ("y".equalsIgnoreCase(show_consent_flag) && patientdetails != null) {
            Intent i = new Intent(this, PatientDashboard.class);
            Global_Variable_Methods.ispatientUpdate = true;
            // A new patient is flagged only when the caller passed is_Edit "n"; an edit, or a
            // missing extra, gives false.
            Global_Variable_Methods.isnewpatientadded = "n".equalsIgnoreCase(is_Edit);
            Global_Variable_Methods.setComingFromThisActivity(this);
            // Passes the eighth patientdetails entry as cli_name when the list has that many
            // entries, otherwise "".
            i.putExtra("cli_name", patientdetails.size() > 7 ? patientdetails.get(7) : "");
            i.putExtra("p_no", patient_no);
            i.putStringArrayListExtra("patientdetails", patientdetails);
            startActivity(i);
        }
        // Runs in both branches, so the screen closes whether or not the dashboard was opened.
        finish();
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Any resp_status other than "1" shows the server message and skips both branches, so
            // a failed save leaves the screen open.
            if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            } else if (flag.equalsIgnoreCase("consent_select")) {
                // Replaces consent_list with the parsed forms so that row positions in the agree
                // handler index this new list.
                consent_list = new Gson().fromJson(jsonObject.getJSONArray("consent_list").toString(),
                        new TypeToken<List<ConsentPojo>>() {
                        }.getType());
                List<String> rows = new ArrayList<>();
                for (ConsentPojo consent : consent_list) {
                    // Each row reads as the form name, " :", a line break, then the form text.
                    rows.add(consent.getConsent_name() + " :\n" + consent.getConsent_text());
                }
                lv_consent_agreement.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
            } else if (flag.equalsIgnoreCase("patient_consent_update")) {
                Toast.makeText(this, "Consent saved", Toast.LENGTH_SHORT).show();
                done();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentAgreementActivity", "sendData()", "yes");
        }
    }
}
