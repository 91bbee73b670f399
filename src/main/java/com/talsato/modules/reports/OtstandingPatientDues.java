/*
 * Shows the patient outstanding-dues report for the clinics passed in the launching intent.
 * onCreate sets the layout and calls bindViews, which wires the toolbar and reads the user and
 * parent ids from the "MyPrefs" preferences. When online, bindViews starts one GetResponseFromAPI
 * request tagged "report_patients_outstanding". The reply reaches sendData, which builds a
 * PatientReportAdapter from the "reportlist" array and sums the balances into the footer text. The
 * same callback confirms a "payment_reminder" reply with a dialog, and tapping the toolbar logo or
 * title returns to Home.
 */
package com.talsato.modules.reports;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.PatientReportPojo;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtstandingPatientDues extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    ListView patientDuesList;
    SharedPreferences PrefsU_Id;
    String userId;
    String parentId;

    List<PatientReportPojo> userList;
    TextView totaltext;
    String URL1;

    private ImageView imageView;
    private TextView textView;
    /**
     * This field is static, so its value is shared by every instance; bindViews sets it to "main"
     * just before each report request.
     */
    public static String check = "main";
    private String cli_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_otstanding_patient_dues);
            bindViews();

        } catch (Exception e) {
            // If setContentView fails, bindViews never runs, so userId is still null in this
            // report.
            Global_Variable_Methods.inserterror(OtstandingPatientDues.this, userId, e, "OtstandingPatientDues", "onCreate()", "None");

        }
    }

    public void bindViews() {
        try {
            // The toolbar is stored in a static shared field, so whichever screen bound it last
            // holds that reference.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_outpatientdue);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Patient O/s report");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            patientDuesList = (ListView) findViewById(R.id.outpatientdue_list);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            totaltext = (TextView) findViewById(R.id.outstandingpatientduestotaltext);

            // A launch without extras makes getExtras() return null. The exception is logged and
            // no request is sent.
            cli_id = getIntent().getExtras().getString("cli_id");

            if (Global_Variable_Methods.checkinternet(OtstandingPatientDues.this) == true) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", parentId);
                param.put("clinic_id_list", cli_id);
                check = "main";
                // The last argument is the tag that sendData compares against nameOfMethod, so the
                // two strings must match apart from case.
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(OtstandingPatientDues.this, "report_patients_outstanding.php", param, "report_patients_outstanding", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(OtstandingPatientDues.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OtstandingPatientDues.this, userId, e, "OutstandingPatientDues", "bindViews()", "None");
        }
    }

    @Override
    public void sendData(String response, String nameOfMethod) {
        try {
            JSONObject resp = new JSONObject(response);
            // Both keys are read with getString, which throws if either key is absent. Such a
            // reply is only logged and nothing is shown.
            String resp_status = resp.getString("resp_status");
            String resp_msg = resp.getString("resp_message");
            // Any status other than "1" is ignored, so the list and the total keep their earlier
            // contents.
            if (resp_status.equalsIgnoreCase("1")) {
                if (nameOfMethod.equalsIgnoreCase("report_patients_outstanding")) {
                    JSONArray json = resp.getJSONArray("reportlist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PatientReportPojo>>() {
                    }.getType();


                    if (!TextUtils.isEmpty(json.toString())) {
                        userList = gson.fromJson(json.toString(), type);
                        PatientReportAdapter ad = new PatientReportAdapter(OtstandingPatientDues.this, userList, "out");
                        patientDuesList.setAdapter(ad);
                        int total = 0;

                        // Balances are summed as ints, so "200" and "350" give 550. A non-integer
                        // balance throws after the adapter is already set, so the rows appear but
                        // the total text stays unchanged.
                        for (int position = 0; position <= userList.size() - 1; position++) {

                            total += Integer.parseInt(userList.get(position).getBalance());
                        }
                        String curr_symbol = PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "");
                        // The currency symbol goes in front of the formatted total. If that
                        // preference was never stored, no symbol is shown.
                        totaltext.setText(curr_symbol + Now.numberformat(total));
                    }
                } else if (nameOfMethod.equalsIgnoreCase("payment_reminder")) {
                    // The dialog confirms the reminder with a single OK button that only dismisses
                    // it.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("SMS has been sent")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OtstandingPatientDues.this, userId, e, "OtstandingPatientDues", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                Intent i = new Intent(OtstandingPatientDues.this, Home.class);
                startActivity(i);
                // finish() removes this screen, so pressing Back on Home does not return to the
                // report.
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OtstandingPatientDues.this, userId, e, "OutstandingPatientDues", "onClick()", "None");
        }
    }
}
