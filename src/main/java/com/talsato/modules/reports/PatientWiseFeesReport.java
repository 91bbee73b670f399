/*
 * Shows a fee report over a date range, either one row per patient or, when a patient was picked,
 * dated rows for that patient. onCreate inflates the layout and calls bindViews. bindViews reads
 * the doctor ids from the "MyPrefs" preferences and the dates, clinic list and patient extras from
 * the launching intent, then posts them to report_patient.php through GetResponseFromAPI. The
 * reply reaches sendData tagged "report_patient", where the "id" extra picks the row type and
 * adapter, and the professional fees are summed into the static income and total fields for the
 * footer. Back clears the patient selection held in ReportHome.
 */
package com.talsato.modules.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.adapter.PatientReportIndividual;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.PatientIReportPojo;
import com.talsato.pojo.PatientReportPojo;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientWiseFeesReport extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    /**
     * Holds "MyPrefs"; bindViews reads the ids from it and sendData reads the currency symbol from
     * it.
     */
    private SharedPreferences PrefsU_Id;
    private String cli_id = "", userId, parentId;
    List<PatientReportPojo> userList;
    List<PatientIReportPojo> userList1;
    ListView lv;
    /**
     * Static, so it is shared by every instance; it holds the raw date strings from the "dates"
     * extra, with the from date at index 0 and the to date at index 1.
     */
    static ArrayList<String> stock_list;
    String fromDate, toDate;
    private ImageView imageView;
    private TextView textView;
    /**
     * Public static running sums shared across instances; income is zeroed in bindViews before
     * each request because both branches of sendData only add to it.
     */
    public static float income, total;
    TextView patient_text;
    /**
     * pid is the patient id sent to the server, or empty when the "id" extra is "no".
     */
    String s2, s1, pid, id;

    /**
     * Any failure while inflating or binding is logged through inserterror instead of crashing; if
     * setContentView throws, userId is still null because only bindViews assigns it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_patient_report);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientWiseFeesReport.this, userId, e, "PatientWiseFeesReport",
                    "onCreate()", "None");
        }
    }

    /*
         * Code to bind layout views
         */
    public void bindViews() {
        try {
            // The toolbar is stored in the shared static Global_Variable_Methods.mToolbar, so it
            // refers to whichever screen bound it last.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_patientreport);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Patient fees report");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            lv = (ListView) findViewById(R.id.Patientlistreport);
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            stock_list = new ArrayList<String>();
            // The new list is replaced at once by the intent extra; if the "dates" extra is absent
            // this is null, the get(0) below throws, the catch logs it and no request is sent.
            stock_list = getIntent().getStringArrayListExtra("dates");
            id = getIntent().getExtras().getString("id");
            patient_text = (TextView) findViewById(R.id.patreport_patienttext);
            // The extra value "no" means no patient was picked, so the layout's default label
            // stays.
            if (!getIntent().getExtras().getString("patientname").equalsIgnoreCase("no")) {
                patient_text.setText(getIntent().getExtras().getString("patientname"));
            }
            cli_id = getIntent().getExtras().getString("cli_id");
            // Reset before the request, otherwise a second visit to this screen would add its fees
            // to the previous total, e.g. 350 then 200 showing 550.
            income = 0;
            // Only the first two entries are used; each is trimmed and passed through
            // Global_Variable_Methods.Date before being sent as f_date and t_date.
            fromDate = Global_Variable_Methods.Date(stock_list.get(0).toString().trim());
            toDate = Global_Variable_Methods.Date(stock_list.get(1).toString().trim());
            if (id.equalsIgnoreCase("no")) {
                pid = "";
            } else {
                pid = id;  // patient id from the intent extras
            }
            // Without connectivity only a toast is shown, the list stays empty and no total is
            // set.
            if (Global_Variable_Methods.checkinternet(PatientWiseFeesReport.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", parentId);
                param.put("p_id", pid);
                param.put("f_date", fromDate);
                param.put("t_date", toDate);
                param.put("clinic_id_list", cli_id);

                // The flag "report_patient" must match the check in sendData, or the reply is
                // ignored.
                GetResponseFromAPI grfa = new GetResponseFromAPI(PatientWiseFeesReport.this,
                        "report_patient.php", param, "report_patient", true);
                grfa.execute();
            } else {
                Toast.makeText(PatientWiseFeesReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientWiseFeesReport.this, userId, e, "PatientWiseFeesReport",
                    "bindViews()", "None");
        }
    }

    /**
     * Parses the server reply, fills the list and writes the fee total; it relies on id, lv and
     * PrefsU_Id being set by bindViews first. Missing keys, bad JSON or a non-numeric fee throw
     * and are logged with "yes".
     */
    @Override
    public void sendData(String result, String flag) {

        try {
            JSONObject json = new JSONObject(result);
            String resp_status = json.getString("resp_status");
            String resp_message = json.getString("resp_message");
            // Replies with any other status or flag leave the screen unchanged.
            if (resp_status.equalsIgnoreCase("1") && flag.equalsIgnoreCase("report_patient")) {
                JSONArray json1 = json.getJSONArray("reportlist");
                // "no" means all patients, so rows are PatientReportPojo under a "Patient Name"
                // header; otherwise PatientIReportPojo rows are listed under "Date".
                if (id.equalsIgnoreCase("no")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PatientReportPojo>>() {
                    }.getType();
                    // JSONArray.toString gives "[]" for an empty array, so an empty reportlist
                    // still parses to an empty list and the size check below skips the total.
                    if (!TextUtils.isEmpty(json1.toString())) {
                        userList = gson.fromJson(json1.toString(), type);
                        PatientReportAdapter ad = new PatientReportAdapter(PatientWiseFeesReport.this, userList,
                                "in");
                        lv.setAdapter(ad);
                        TextView netamount = (TextView) findViewById(R.id.pnetamount);
                        TextView pd1 = (TextView) findViewById(R.id.pd1);
                        pd1.setText("Patient Name");
                        if (userList.size() > 0) {
                            for (int i = 0; i <= userList.size() - 1; i++) {
                                // Each fee string must be a whole number: for fees "100" and
                                // "250", income becomes 350 and the footer shows the stored
                                // currency symbol followed by Now.numberformat(350). A value like
                                // "99.5" throws and leaves the footer unset.
                                income = income + Integer.parseInt(userList.get(i).getPv_professional_fees());
                            }

                            // total mirrors income and is cast to int for formatting.
                            total = income;
                            netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + Now.numberformat((int) total));
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PatientIReportPojo>>() {
                    }.getType();
                    if (!TextUtils.isEmpty(json1.toString())) {
                        userList1 = gson.fromJson(json1.toString(), type);
                        PatientReportIndividual ad = new PatientReportIndividual(PatientWiseFeesReport.this, userList1);
                        lv.setAdapter(ad);
                        TextView pd1 = (TextView) findViewById(R.id.pd1);
                        pd1.setText("Date");
                        TextView netamount = (TextView) findViewById(R.id.pnetamount);
                        if (userList1.size() > 0) {
                            for (int i = 0; i <= userList1.size() - 1; i++) {
                                // Same summing as the all-patients branch, over this patient's
                                // rows.
                                income = income + Integer.parseInt(userList1.get(i).getPv_professional_fees());
                            }

                            total = income;
                            netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                                    + Now.numberformat((int) total));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientWiseFeesReport.this, userId, e, "PatientWiseFeesReport",
                    "sendData()", "yes");
        }
    }

    /**
     * Clears the patient id and search text held statically in ReportHome so that screen shows no
     * selected patient, then closes this one.
     */
    @Override
    public void onBackPressed() {
        try {
            ReportHome.patientId1 = "";
            ReportHome.patientsearch.setText("");
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientWiseFeesReport.this, userId, e, "PatientWiseFeesReport",
                    "onBackPressed()", "None");
        }
    }

    /**
     * Tapping the toolbar logo or title opens Home and finishes this screen.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == imageView || v == textView) {
                Intent i = new Intent(PatientWiseFeesReport.this, Home.class);
                startActivity(i);
                finish();
            }
        } catch (Exception ex) {
            Global_Variable_Methods.inserterror(this, userId, ex, "PatientWiseFeesReport",
                    "onClick()", "None");
        }
    }
}
