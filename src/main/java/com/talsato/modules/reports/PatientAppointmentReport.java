/*
 * An activity that loads a patient's appointments for a date range and clinic list from
 * patient_appointment_list.php, shows them through PatientApptAdapter, and lets the user mark
 * chosen ones as missed. onCreate calls bindViews, which reads the user ids from "MyPrefs" and the
 * dates, patient and clinic from the Intent extras, then sends the "select" request.
 * GetResponseFromAPI hands each response back to sendData with the flag it was given: "select"
 * fills the list and "missed" closes the screen. Submit runs Validate, which joins the adapter's
 * ticked ids into appt_ids, and then a dialog asks about SMS before callMissedApptMethod posts
 * those ids.
 */
package com.talsato.modules.reports;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

/**
 * Implementing OnDataSendToActivity is how GetResponseFromAPI delivers responses to sendData, and
 * the click listener handles the submit button and the toolbar logo and title.
 */
public class PatientAppointmentReport extends AppCompatActivity implements
        OnDataSendToActivity, View.OnClickListener {

    private ImageView imageView;
    private TextView title;
    /**
     * S1 and S2 are the "U_Id" and "ParentId" preference values, sent as doc_id and doc_parent_id
     * in both requests.
     */
    String S1, S2;
    TextView tv_p_name;
    ListView lv_appt;
    private CheckBox chkbx_sms;
    Button btn_submit;
    private Button btn_yes, btn_no;
    /**
     * p_id is empty when the "id" extra is "no", and the adapter also uses it to decide whether
     * each row shows a patient name.
     */
    String p_id, p_name;
    private SharedPreferences PrefsU_Id;
    /**
     * This preferences file holds "regId", which is sent as the gcm parameter of the select
     * request.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * appt_ids is rebuilt by Validate and read by callMissedApptMethod, and s3 and s4 are the from
     * and to dates after Global_Variable_Methods.Date converts them.
     */
    private String id, appt_ids, s3, s4, cli_id;
    private String[] strings;
    private PatientApptAdapter adapter;
    private ArrayList<String> stock_list;
    ArrayList<String> selectedAppts = new ArrayList<>();
    /**
     * Filled only by a "select" response, and it stays null until one arrives.
     */
    private ArrayList<AppointmentPojo> appointment_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_patient_appointment_report);
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "sendData()", "yes");
        }
    }

    private void bindViews() {
        try {
            final ActionBar ab;
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar1);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            ab = getSupportActionBar();
            ab.setDisplayShowHomeEnabled(true); // show or hide the default home button
            ab.setDisplayShowTitleEnabled(false); // disable the default title element here

            imageView = (ImageView) Global_Variable_Methods.mToolbar
                    .findViewById(R.id.logoimage);

            title = (TextView) Global_Variable_Methods.mToolbar
                    .findViewById(R.id.title);

            title.setText("Patient Appointments");
            title.setOnClickListener(this);
            imageView.setOnClickListener(this);

            // Mode 0 is MODE_PRIVATE, and this is the same file and key the adapter reads for its
            // error logging.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            S1 = PrefsU_Id.getString("U_Id", "");
            S2 = PrefsU_Id.getString("ParentId", "");

            // The Intent must carry extras. If getExtras() is null, the exception lands in the
            // catch below and no request is sent.
            cli_id = getIntent().getExtras().getString("cli_id");

            stock_list = new ArrayList<>();
            stock_list = getIntent().getStringArrayListExtra("dates");

            id = getIntent().getExtras().getString("id");
            // The "dates" extra needs at least two entries, index 0 being the from date and index
            // 1 the to date, and any fewer throws before the request.
            s3 = Global_Variable_Methods.Date(stock_list.get(0).toString().trim());
            s4 = Global_Variable_Methods.Date(stock_list.get(1).toString().trim());

            // A null "id" extra throws here, and the value "no" means no single patient, so an
            // empty p_id is sent.
            if (id.equalsIgnoreCase("no")) {
                p_id = "";
            } else {
                p_id = id;
            }

            tv_p_name = (TextView) findViewById(R.id.tv_p_name);
            lv_appt = (ListView) findViewById(R.id.lv_appt);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            // The name is shown only when both extras are non-empty and the name is not "no";
            // otherwise tv_p_name keeps its layout text.
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("id"))
                    && !TextUtils.isEmpty(getIntent().getExtras().getString("patientname"))
                    && !getIntent().getExtras().getString("patientname").equalsIgnoreCase("no")) {
                tv_p_name.setText(getIntent().getExtras().getString("patientname"));
            }

            // The request goes last so that lv_appt already exists when sendData sets the adapter.
            callPatientAppointmentListMethod();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "sendData()", "yes");
        }
    }

    private void callPatientAppointmentListMethod() {
        try {
            // When offline only a toast is shown, so adapter stays null and Validate treats it as
            // nothing selected.
            if (Global_Variable_Methods.checkinternet(PatientAppointmentReport.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", S2);
                param.put("p_id", p_id);
                param.put("f_date", s3);
                param.put("t_date", s4);
                param.put("clinic_id_list", cli_id);
                SharedPreferences PrefsGcm;
                PrefsGcm = getSharedPreferences(PREFERENCES, 0);
                param.put("gcm", PrefsGcm.getString("regId", ""));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                // The "select" flag comes back unchanged as the flag argument of sendData.
                new GetResponseFromAPI(PatientAppointmentReport.this, "patient_appointment_list.php", param, "select", true).execute();
            } else {
                Toast.makeText(PatientAppointmentReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "sendData()", "yes");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing key makes getString throw, and the catch only logs it.
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            // Any status other than "1" is dropped without a message, so a failed "missed" call
            // leaves the screen open.
            if (resp_status.equalsIgnoreCase("1")) {
                // A status-1 response must carry appointment_list even for the "missed" flag, or
                // getJSONArray throws before finish() is reached.
                JSONArray jsonArray = jsonObject.getJSONArray("appointment_list");
                Gson gson = new Gson();

                /*Select appointment list API*/
                if (flag.equalsIgnoreCase("select")) {
                    Type type = new TypeToken<List<AppointmentPojo>>() {
                    }.getType();
                    appointment_list = gson.fromJson(jsonArray.toString(), type);

                    // An empty list keeps the previous adapter (none on first load), so the
                    // ListView stays blank.
                    if (appointment_list.size() > 0) {
                        // p_id is passed so the rows can hide the patient name when a single
                        // patient was requested.
                        adapter = new PatientApptAdapter(PatientAppointmentReport.this, appointment_list, p_id);
                        lv_appt.setAdapter(adapter);
                    }

                } else if (flag.equalsIgnoreCase("missed")) {
                    /*Appointments marked as missed*/
                    finish();
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Validate runs only for the submit button; it returns false and shows a toast when no
            // id was ticked.
            if (v == btn_submit && Validate()) {
                showSmsDialog();
            }

            // Tapping the toolbar logo or title opens Home, and finish() removes this report from
            // the back stack.
            if (v == imageView || v == title) {
                Intent intent_home = new Intent(PatientAppointmentReport.this, Home.class);
                startActivity(intent_home);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "onClick()", "yes");
        }
    }

    private void showSmsDialog() {
        try {
            // A new dialog is built on each submit, and chkbx_sms is replaced by its checkbox,
            // which callMissedApptMethod reads later.
            final Dialog dialog = new Dialog(PatientAppointmentReport.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_patient_appt_sms);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            chkbx_sms = (CheckBox) dialog.findViewById(R.id.chkbx_sms);
            btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
            btn_no = (Button) dialog.findViewById(R.id.btn_no);

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dismissing first does not lose the SMS choice, because chkbx_sms still
                        // holds its checked state when the request reads it.
                        dialog.dismiss();
                        callMissedApptMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "showSmsDialog()", "yes");
        }
    }

    private void callMissedApptMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(PatientAppointmentReport.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", S2);
                param.put("p_id", p_id);
                // These are the ids joined by the most recent Validate call, for example "12,15".
                param.put("app_id", appt_ids);
                param.put("sms_flag", chkbx_sms.isChecked() ? "y" : "n");
                // The "missed" flag makes sendData call finish() once the status is "1".
                new GetResponseFromAPI(PatientAppointmentReport.this, "patient_appointment_list.php", param, "missed", true).execute();
            } else {
                Toast.makeText(PatientAppointmentReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(PatientAppointmentReport.this, S1, e, "PatientAppointmentReport", "callMissedApptMethod()", "yes");
        }
    }

    /**
     * Returns true when at least one non-empty id was ticked. For example, a selection of ["12",
     * "", "15"] gives appt_ids "12,15".
     */
    private boolean Validate() {
        try {
            // appt_ids is reset first so that repeated submits do not append to the previous
            // selection.
            appt_ids = "";
            // no adapter when the report returned no appointments
            selectedAppts = adapter != null ? adapter.getSelectedAppts() : new ArrayList<String>();

            for (int i = 0; i < selectedAppts.size(); i++) {
                if (!TextUtils.isEmpty(selectedAppts.get(i))) {
                    String abc = selectedAppts.get(i);
                    // The first id is added without a leading comma and every later one gets ",".
                    if (TextUtils.isEmpty(appt_ids)) {
                        appt_ids = appt_ids + abc;
                    } else {
                        appt_ids = appt_ids + "," + abc;
                    }
                }
            }

            if (appt_ids.equalsIgnoreCase("")) {
                Toast.makeText(PatientAppointmentReport.this, "Please select atleast one Appointment", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
