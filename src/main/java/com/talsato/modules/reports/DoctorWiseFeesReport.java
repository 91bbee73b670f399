/*
 * SHOWS PROFESSIONAL FEES FOR A DATE RANGE AND CLINIC LIST, EITHER FOR ALL DOCTORS OR FOR THE
 * PATIENTS OF ONE SELECTED DOCTOR. onCreate CALLS bindViews, WHICH READS PREFERENCES AND INTENT
 * EXTRAS AND SETS THE HEADINGS BY WHETHER selecteddoc_id IS EMPTY. WHEN ONLINE, bindViews THEN
 * POSTS TO report_doctorwisefees.php THROUGH GetResponseFromAPI. sendData RECEIVES THE REPLY,
 * FILLS THE LIST WITH DoctorwiseFeesReportAdapter AND SUMS THE FEES INTO amount. BACK CLEARS
 * STATIC SEARCH STATE HELD IN ReportHome, AND THE TOOLBAR LOGO OR TITLE OPENS Home.
 */
package com.talsato.modules.reports;

import android.content.Context;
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
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorReportPojo;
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

@SuppressWarnings("ALL")
public class DoctorWiseFeesReport extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private TextView total_payment, total_fees, tv_fees, tv_payment, text1, patient_text;
    ListView lv;
    List<DoctorReportPojo> userList;
    String s1;
    String s2;
    String s3;
    String s4;
    /**
     * RUNNING SUM OF FEES. IT IS SET TO 0 ONLY WHEN THE ACTIVITY IS CREATED, SO EACH REPLY HANDLED
     * BY sendData ADDS TO IT.
     */
    public float amount = 0;
    String pid;
    String id;
    /**
     * EMPTY MEANS ALL DOCTORS. IT IS SENT AS selected_doc_id AND ALSO PASSED TO THE ADAPTER.
     */
    private String selecteddoc_id = "";
    private String selecteddoc_name;
    private String cli_id = "";
    private float payment = 0;
    private float payment_total = 0;
    public float amount_total;
    /**
     * THE "Dr. " DEFAULT IS REPLACED BY THE doc_title EXTRA IN bindViews.
     */
    private String doc_title = "Dr. ";

    // TOOLBAR OBJECT
    private ImageView imageView;
    private TextView textView;
    static ArrayList<String> stock_list;
    private SharedPreferences PrefsU_Id;
    private String userId;
    private String parentId;

    //ON CREATE METHOD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_docwise_report);
            //CALLING FUNCTION TO BIND ALL VIEW
            bindViews();
        } catch (Exception e) {
            // userId IS STILL UNSET HERE IF setContentView FAILS, SINCE bindViews CATCHES ITS OWN
            // ERRORS.
            Global_Variable_Methods.inserterror(DoctorWiseFeesReport.this, userId, e, "DoctorWiseFeesReport", "onCreate()", "None");
        }
    }

    // FUNCTION TO BIND ALL VIEW
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_docwisereport);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // INTIALIZE TOOLBAR OBJECTS
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            // SETTING DATA TOOLBAR OBJECT
            textView.setText("Doctor wise Fees Report");

            // SET CLICK LISTENER ON TOOLBAR IMAGEVIEW AND TEXTVIEW
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            lv = (ListView) findViewById(R.id.Patientlistreport);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            // getExtras RETURNS null WHEN NO EXTRAS WERE SENT. THIS CALL THEN THROWS AND IS
            // LOGGED, AND NO REQUEST IS MADE.
            selecteddoc_id = getIntent().getExtras().getString("selecteddoc_id");
            selecteddoc_name = getIntent().getExtras().getString("selecteddoc_name");
            doc_title = getIntent().getExtras().getString("doc_title");
            stock_list = new ArrayList<>();
            // INDEX 0 IS THE FROM DATE AND INDEX 1 THE TO DATE. BOTH ARE CONVERTED BY
            // Global_Variable_Methods.Date BELOW.
            stock_list = getIntent().getStringArrayListExtra("dates");
            id = getIntent().getExtras().getString("id");
            patient_text = (TextView) findViewById(R.id.tvtitle_docreport);
            text1 = (TextView) findViewById(R.id.tvname);
            tv_fees = (TextView) findViewById(R.id.tv_fees);
            tv_payment = (TextView)findViewById(R.id.tv_payment);
            total_fees = (TextView)findViewById(R.id.totalfees);
            total_payment = (TextView)findViewById(R.id.totalpayment);
            // isEmpty IS TRUE FOR BOTH null AND "". IN THAT CASE THE SCREEN LISTS DOCTORS, HIDES
            // THE PAYMENT COLUMN AND TOTAL, AND TITLES ITSELF "All Doctor's". OTHERWISE IT LISTS
            // PATIENTS UNDER doc_title + selecteddoc_name, FOR EXAMPLE "Dr. " FOLLOWED BY THE
            // NAME.
            if (TextUtils.isEmpty(selecteddoc_id))
            {
                tv_payment.setVisibility(View.GONE);
                total_payment.setVisibility(View.GONE);
                text1.setText("Doctor Name");
                patient_text.setText("All Doctor's");
            }
            else
            {
                text1.setText("Patient Name");
                patient_text.setText(doc_title+selecteddoc_name);
            }
            cli_id = getIntent().getExtras().getString("cli_id");
            s3 = Global_Variable_Methods.Date(stock_list.get(0).toString().trim());
            s4 = Global_Variable_Methods.Date(stock_list.get(1).toString().trim());

            // THE PARAMETERS ARE BUILT BEFORE THE CONNECTIVITY CHECK BUT ARE ONLY SENT WHEN
            // ONLINE.
            HashMap<String,String> param= new HashMap<>();
            param.put("doc_id",userId);
            param.put("doc_parent_id",parentId);
            param.put("selected_doc_id",selecteddoc_id);
            param.put("f_date",s3);
            param.put("t_date",s4);
            param.put("clinic_id_list",cli_id);
            //CHECK INTERNET CONNECTION
            if (Global_Variable_Methods.checkinternet(DoctorWiseFeesReport.this)) {
                // THE "report_doctorwisefees" TAG COMES BACK AS flag IN sendData.
                new GetResponseFromAPI(DoctorWiseFeesReport.this, "report_doctorwisefees.php", param, "report_doctorwisefees", true).execute();
            } else {
                Toast.makeText(DoctorWiseFeesReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorWiseFeesReport.this, userId, e, "DoctorWiseFeesReport", "bindViews()", "None");
        }
    }

    // INTERFACE METHOD TO RECEIVE RESPONSE DATA BY HELP OF INTERFACE
    @Override
    public void sendData(String result, String flag) {
        try {
            JSONObject rootObject = new JSONObject(result);
            String flagreceive = rootObject.getString("resp_status");
            String message = rootObject.getString("resp_message");

            // ANY STATUS OTHER THAN "1" RESETS THE SCREEN TO THE ALL-DOCTORS HEADER, CLEARS THE
            // FEES TOTAL AND HIDES THE PAYMENT VIEWS, WHATEVER MODE bindViews CHOSE.
            if (flagreceive.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("report_doctorwisefees")) {
                    JSONArray jsonArray = rootObject.getJSONArray("reportlist");
                    Gson gson = new Gson();
                    Type type2 = new TypeToken<List<DoctorReportPojo>>() {
                    }.getType();

                    // JSONArray.toString() IS AT LEAST "[]", SO THIS TEST PASSES FOR EVERY ARRAY
                    // AND THE ADAPTER IS SET EVEN FOR AN EMPTY REPORT.
                    if (!TextUtils.isEmpty(jsonArray.toString())) {
                        userList = gson.fromJson(jsonArray.toString(), type2);
                        DoctorwiseFeesReportAdapter ad = new DoctorwiseFeesReportAdapter(DoctorWiseFeesReport.this, userList, selecteddoc_id);
                        lv.setAdapter(ad);
                        if (userList.size() > 0) {
                            // EACH FEE MUST PARSE AS AN INTEGER. EXAMPLE: "300" AND "450" ADD 750.
                            // A DECIMAL OR EMPTY FEE THROWS AND IS LOGGED, AND THE TOTAL TEXT IS
                            // NOT UPDATED, THOUGH THE LIST IS ALREADY SHOWN.
                            for (int i = 0; i <= userList.size() - 1; i++) {
                                amount += Integer.parseInt(userList.get(i).getProfessional_fees());
                            }
                            amount_total = amount;
                            // THE TOTAL IS CUT TO AN int, FORMATTED BY Now.numberformat AND SHOWN
                            // AFTER THE CURRENCY SYMBOL.
                            total_fees.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + Now.numberformat((int)amount_total));
                        }
                    }
                }
            } else {
                text1.setText("Doctor Name");
                total_fees.setText("");
                tv_payment.setVisibility(View.GONE);
                total_payment.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorWiseFeesReport.this, userId, e, "DoctorWiseFeesReport", "sendData()", "yes");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // ReportHome.patientId1 AND THE patientsearch TEXT ARE CLEARED BEFORE CLOSING. IF CLEARING
            // THROWS, finish IS SKIPPED AND THE SCREEN STAYS OPEN.
            ReportHome.patientId1 = "";
            ReportHome.patientsearch.setText("");
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorWiseFeesReport.this, userId, e, "DoctorWiseFeesReport", "onBackPressed()", "None");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // ONLY THE TWO TOOLBAR VIEWS, COMPARED BY IDENTITY, TRIGGER NAVIGATION.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(DoctorWiseFeesReport.this, Home.class);
                startActivity(intent);
                // UNLIKE onBackPressed, THIS PATH LEAVES ReportHome.patientId1 AND THE
                // patientsearch TEXT AS THEY ARE.
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorWiseFeesReport.this, userId, e, "DoctorWiseReport", "onClick()", "None");
        }
    }
}
