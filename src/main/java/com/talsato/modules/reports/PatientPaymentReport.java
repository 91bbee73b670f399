/*
 * Shows a payment report for a date range, for either one patient or every patient, loaded from
 * the server and summed into a net amount. bindViews reads the stored user ids and the intent
 * extras, switches the column headings, then posts to report_patient_payment.php through
 * GetResponseFromAPI with the flag "report_patient_payment". That reply arrives in sendData, which
 * fills the list and the total. The static delete_payment reuses the static filters that bindViews
 * stored, so bindViews must have run before it is called. Pressing back clears the patient search
 * state on ReportHome.
 */
package com.talsato.modules.reports;

import android.app.Activity;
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
import com.talsato.modules.patients.PatientDashboard;
import com.talsato.pojo.PatientReportPojo;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientPaymentReport extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener
{
    /**
     * Value stored under "U_Id" in MyPrefs; it is sent as doc_id and passed to every error log
     * call.
     */
    public static String S1;
    public static String id;
    /**
     * Empty for an all-patients report, otherwise the selected patient id; delete_payment sends it
     * as p_id.
     */
    public static String pid;
    /**
     * Start (s3) and end (s4) dates after conversion by Global_Variable_Methods.Date; both are
     * resent on delete.
     */
    public static String s3;
    public static  String s4;
    /**
     * Static so the static delete_payment can read the currency symbol; it stays null until
     * bindViews runs.
     */
    private static SharedPreferences PrefsU_Id;
    ArrayList<String> stock_list;
    /**
     * Running sum of amount_paid, reset at the start of each sendData call.
     */
    public float income;
    public  float total;
    List<PatientReportPojo> userList;
    private static String parentId = "";
    private static String cli_id="";
    ListView lv;
    private ImageView imageView;
    private TextView textView;
    TextView  patient_text;
    TextView text1;
    TextView payment_type;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_patient_payment_report);
            bindViews();
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(PatientPaymentReport.this,S1,e,"PatientPaymentReport","getView()","None");
        }
    }

    public void bindViews()
    {
        try
        {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_patient_pay_report);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Patient payment report");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            lv = (ListView) findViewById(R.id.Patient_pay_listreport);
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            S1 = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            // getExtras() must be non-null and carry cli_id, id and patientname, plus a "dates"
            // list; if any is missing, an exception skips the request and is logged by the catch
            // below.
            cli_id=getIntent().getExtras().getString("cli_id") ;
            stock_list = new ArrayList<String>();
            stock_list=getIntent().getStringArrayListExtra("dates");
            id = getIntent().getExtras().getString("id");
            patient_text=(TextView) findViewById(R.id.pat_pay_report_patienttext);
            text1=(TextView) findViewById(R.id.pat_pay_pd1);
            payment_type=(TextView) findViewById(R.id.pat_pay_pd_type);
            // A patientname of "no" leaves the layout's default patient text in place.
            if (!getIntent().getExtras().getString("patientname").equalsIgnoreCase("no"))
            {
                patient_text.setText(getIntent().getExtras().getString("patientname"));
            }
            // The "dates" list needs at least two entries: index 0 is the start date and index 1
            // is the end date, each trimmed before conversion.
            s3=Global_Variable_Methods.Date(stock_list.get(0).toString().trim());
            s4=Global_Variable_Methods.Date(stock_list.get(1).toString().trim());

            // "no" means the report covers all patients rather than one
            if (id.equalsIgnoreCase("no"))
            {
                // For all patients the first column is headed "Patient Name" and the payment type
                // column is hidden; for one patient it reads "Date" and the type column shows.
                pid = "";
                text1.setText("Patient Name");
                payment_type.setVisibility(View.GONE);
            }
            else
            {
                pid = id;
                text1.setText("Date");
                payment_type.setVisibility(View.VISIBLE);
            }

            // The request is sent only when the connectivity check passes; otherwise a toast
            // appears and the list stays empty.
            if (Global_Variable_Methods.checkinternet(PatientPaymentReport.this))
            {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", parentId);
                param.put("p_id", pid);
                param.put("f_date", s3);
                param.put("t_date", s4);
                param.put("clinic_id_list", cli_id);
                new GetResponseFromAPI(PatientPaymentReport.this, "report_patient_payment.php", param, "report_patient_payment", true).execute();
            }
            else
                {
                Toast.makeText(PatientPaymentReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(PatientPaymentReport.this,S1,e,"PatientPaymentReport","bindViews()","None");
        }
        }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            // Runs after super.onBackPressed and resets ReportHome's static patient selection and
            // search text, so the previous screen no longer shows the chosen patient.
            ReportHome.patientId2 = "";
            ReportHome.patientsearchpayment.setText("");
        }
        catch(Exception e)
        {
            Global_Variable_Methods.inserterror(PatientPaymentReport.this,S1,e,"PatientPaymentReport","onBackPressed()","None");
        }
    }

    /**
     * Shows a yes/no dialog on con quoting the currency symbol plus amount. On yes it posts the
     * same endpoint, flag and filters as the report load, with action=delete and payment_id added.
     */
    public static void delete_payment(final String payment_id, final Activity con,String amount) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            // If PrefsU_Id is still null, this throws, the dialog is never shown, and the
            // exception goes to Crashlytics.
            builder.setMessage("Do you want to delete this payment of "+ PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")+amount+"?")
                    .setPositiveButton("yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The connectivity check uses con rather than this
                                        // activity, because the method is static and can be called
                                        // from elsewhere.
                                        if (Global_Variable_Methods.checkinternet(con)) {
                                            HashMap<String, String> param = new HashMap<String, String>();
                                            param.put("doc_id", S1);
                                            param.put("doc_parent_id", parentId);
                                            param.put("action", "delete");
                                            param.put("f_date", s3);
                                            param.put("t_date", s4);
                                            param.put("p_id", pid);
                                            param.put("clinic_id_list", cli_id);
                                            param.put("payment_id", payment_id);

                                            new GetResponseFromAPI(con, "report_patient_payment.php", param, "report_patient_payment", true).execute();
                                        } else {
                                            Toast.makeText(con, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        // Choosing no does nothing beyond closing the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.create().show();


        } catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }


    @Override
    public void sendData(String response, String flag)
    {
        // Resetting both sums here means a reload or a delete reply never adds to the previous
        // total.
        income = 0;
        total=0;
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            // The value is not used, but getString throws if resp_message is absent, which sends
            // the whole reply to the catch block.
            jsonObject.getString("resp_message");
            // Set for every reply that parses, whatever its status, so PatientDashboard sees that
            // it should reload.
            PatientDashboard.reload=true;
            if (resp_status.equalsIgnoreCase("1"))
            {
                if (flag.equalsIgnoreCase("report_patient_payment"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("reportlist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PatientReportPojo>>() {
                    }.getType();
                    TextView netamount;
                    netamount=(TextView)findViewById(R.id.p_paynetamount);
                    if (!TextUtils.isEmpty(jsonArray.toString()))
                    {
                        // Gson maps each reportlist object onto PatientReportPojo through the
                        // TypeToken list type, and the adapter is installed before the sum is
                        // taken.
                        userList = gson.fromJson(jsonArray.toString(), type);
                        PatientPaymentReportAdapter ad = new PatientPaymentReportAdapter(PatientPaymentReport.this, userList);
                        lv.setAdapter(ad);

                        // Each amount_paid string is parsed as an integer; for example "500" and
                        // "250" give 750, shown as the currency symbol plus Now.numberformat(750).
                        // A value such as "12.50" makes parseInt throw, leaving the list shown but
                        // the net amount unchanged.
                        for (int i=0;i<=userList.size()-1;i++)
                        {
                            income = income + Integer.parseInt(userList.get(i).getAmount_paid());
                        }
                        total = this.income;
                        // The cast to int drops nothing here, since only whole numbers were added.
                        netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol,"")+Now.numberformat((int)total));
                    }
                    else
                    {
                        netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol,"")+"0");
                    }
                }
            }

            else
            {
                // Any status other than "1" clears the list and resets the net amount to 0.
                PatientPaymentReportAdapter ad = new PatientPaymentReportAdapter(PatientPaymentReport.this, new ArrayList<PatientReportPojo>());
                lv.setAdapter(ad);
                TextView netamount = (TextView) findViewById(R.id.p_paynetamount);
                netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol,"")+"0");
            }

        } catch (Exception e)
        {
            Global_Variable_Methods.inserterror(PatientPaymentReport.this, S1, e, "PatientPaymentReport", "sendData()", "yes");
        }
    }



    @Override
    public void onClick(View view) {
        try
        {
           // Tapping either the toolbar logo or the title opens Home and finishes this activity,
           // so back does not return to the report.
           if(view==imageView||view==textView)
           {
               Intent intent = new Intent(PatientPaymentReport.this, Home.class);
               startActivity(intent);
               finish();
           }
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(PatientPaymentReport.this, S1, e,"PatientPaymentReport","onClick()","None");
        }


    }
}
