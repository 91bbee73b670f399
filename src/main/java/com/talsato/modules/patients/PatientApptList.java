/*
 * Lists a patient's appointments and lets the user mark chosen ones as missed, with an optional
 * SMS. onCreate calls bindViews, which reads the user ids from preferences and the patient id and
 * name from the intent, then posts to patient_appointment_list.php with the "select" flag.
 * GetResponseFromAPI answers through sendData, where the flag decides the outcome: "select" fills
 * the list adapter and "missed" closes the screen. Submit runs Validate to join the selected ids,
 * shows the SMS dialog, and its Yes button posts the same endpoint with the "missed" flag. The
 * fields declared at the end carry state between these steps.
 */
package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.reports.PatientApptAdapter;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientApptList extends AppCompatActivity implements
        OnDataSendToActivity, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_patient_appt_list);
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "sendData()", "yes");
        }
    }

    private void bindViews() {
        try {
            // The toolbar is kept in a shared static, which points at this screen's toolbar from
            // here on.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar1);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Patient Appointments");
            title.setOnClickListener(this);
            // Both the logo and the title lead back to Home through onClick.
            imageView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            tv_p_name = (TextView) findViewById(R.id.tv_p_name);
            lv_appt = (ListView) findViewById(R.id.lv_appt);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            // If the extras are missing, the exception is logged and the list request below is
            // never sent.
            p_id = getIntent().getExtras().getString("p_id");
            p_name = getIntent().getExtras().getString("p_name");

            tv_p_name.setText(p_name);

            // Issued last because it needs userId, parentId and p_id, which are set just above.
            callPatientAppointmentListMethod();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "sendData()", "yes");
        }

    }

    private void callPatientAppointmentListMethod() {
        try {

            // When offline only a toast appears, no request is sent, and the list stays without an
            // adapter.
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", parentId);
                param.put("p_id", p_id);
                // The push registration id is read from a separate preferences file under "regId",
                // and is empty if it was never stored.
                SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                String GCMRegId = prefs.getString("regId", "");
                param.put("gcm", GCMRegId);
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                // The "select" flag comes back as sendData's flag argument and routes the reply.
                new GetResponseFromAPI(this, "patient_appointment_list.php", param, "select", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "sendData()", "yes");
        }
    }

    /**
     * Nothing happens unless resp_status is "1"; parse errors and missing keys go to the error
     * log.
     */
    @Override
    public void sendData(String json, String flag) {

        try {
            JSONObject jObj = new JSONObject(json);

            String resp_status = jObj.getString("resp_status");
            // The value is ignored, but getString throws when the key is missing, so such a reply
            // is dropped.
            jObj.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                // Read before the flag check, so a "missed" reply must also carry appointment_list
                // or finish is never reached.
                JSONArray array = jObj.getJSONArray("appointment_list");
                Gson gson = new Gson();
                if (flag.equalsIgnoreCase("select")) {
                    Type listType = new TypeToken<List<AppointmentPojo>>() {
                    }.getType();
                    // Gson maps each JSON object in the array to an AppointmentPojo.
                    appointment_list = gson.fromJson(array.toString(), listType);
                    if (appointment_list.size() > 0) {
                        adapter = new PatientApptAdapter(PatientApptList.this, appointment_list, p_id);
                    } else {
                        // An empty result still gets an adapter, over a fresh empty list, so
                        // Validate later finds an adapter.
                        appointment_list = new ArrayList<>();
                        adapter = new PatientApptAdapter(PatientApptList.this, appointment_list, p_id);
                    }
                    lv_appt.setAdapter(adapter);
                } else if (flag.equalsIgnoreCase("missed")) {
                    // Once the appointments are marked missed, the screen closes.
                    finish();
                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "sendData()", "yes");
        }


    }

    @Override
    public void onClick(View view) {
        try {
            if (view == btn_submit) {
                // The dialog opens only when at least one id was selected.
                if (Validate()) {
                    showSmsDialog();
                }
            }
            // A separate if rather than else-if, but a view can match only one of the two checks.
            if (view == imageView || view == title) {
                Intent intent = new Intent(PatientApptList.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "onClick()", "yes");
        }
    }

    /**
     * The checkbox and buttons are looked up again each time the dialog opens;
     * callMissedApptMethod reads chkbx_sms, so it relies on this dialog having been shown.
     */
    private void showSmsDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_patient_appt_sms);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            chkbx_sms = (CheckBox) dialog.findViewById(R.id.chkbx_sms);
            btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
            btn_no = (Button) dialog.findViewById(R.id.btn_no);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Dismissed before the request so the dialog is gone while the call runs.
                        dialog.dismiss();
                        callMissedApptMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "showSmsDialog()", "yes");
        }
    }

    private void callMissedApptMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", parentId);
                param.put("p_id", p_id);
                // appt_ids is the comma-joined string that Validate built just before the dialog
                // opened.
                param.put("app_id", appt_ids);
                // The checkbox state is sent as "y" or "n".
                param.put("sms_flag", chkbx_sms.isChecked() ? "y" : "n");
                // Same endpoint as the list call; the "missed" flag makes sendData finish the
                // screen.
                new GetResponseFromAPI(this, "patient_appointment_list.php", param, "missed", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId, e, "PatientApptList", "callMissedApptMethod()", "yes");
        }
    }

    /**
     * Joins the non-empty selected ids with commas and returns false only when none remain. For
     * example, ["12","","15"] gives "12,15". An exception is printed and returns false.
     */
    private boolean Validate() {

        try {
            // Reset on every submit so ids from an earlier attempt are not carried over.
            appt_ids = "";
            // If no list reply ever arrived, adapter is still null, and the exception returns
            // false with no toast.
            selectedAppts = adapter.getSelectedAppts();

            for (int j = 0; j < selectedAppts.size(); j++) {
                if (!TextUtils.isEmpty(selectedAppts.get(j))) {
                    String temp = selectedAppts.get(j);
                    // The first id gets no leading comma.
                    if (TextUtils.isEmpty(appt_ids)) {
                        appt_ids = appt_ids + temp;
                    } else {
                        appt_ids = appt_ids + "," + temp;
                    }
                }
            }

            if (appt_ids.equalsIgnoreCase("")) {
                // Shown only when every entry was empty or the selection was empty.
                Toast.makeText(this, "Please select atleast one Appointment", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Preferences file that holds the push registration id read in
     * callPatientAppointmentListMethod.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private ImageView imageView;
    private TextView title;
    String p_name;
    String p_id;
    String userId;
    String parentId;
    private SharedPreferences PrefsU_Id;
    TextView tv_p_name;
    ListView lv_appt;
    /**
     * Starts empty and is replaced by each successful "select" reply.
     */
    private ArrayList<AppointmentPojo> appointment_list = new ArrayList<>();
    /**
     * Refilled from the adapter on each Validate call.
     */
    ArrayList<String> selectedAppts = new ArrayList<>();
    private PatientApptAdapter adapter;
    Button btn_submit;
    private CheckBox chkbx_sms;
    private Button btn_yes;
    private Button btn_no;
    /**
     * Comma-joined ids set by Validate and sent as app_id.
     */
    private String appt_ids;
    private String[] strings;

}
