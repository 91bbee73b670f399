/*
 * Shows the outstanding patient fees report for the clinics passed in the launching intent.
 * onCreate sets the layout and calls bindViews, which wires the toolbar and reads the trimmed user
 * id and the parent id from "MyPrefs". When online, bindViews sends one GetResponseFromAPI request
 * tagged "report_outstanding". sendData turns the reply's "reportlist" array into IncomePojo rows
 * for an OutstandingAdapter and shows the server's "total" after the currency symbol. Tapping the
 * toolbar logo or title opens Home and closes this screen.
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
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.IncomePojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutstandingReport extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    ListView outstandingList;
    String filterType = "1";
    String filterTypeBackup = "1";
    static String temp;
    private SharedPreferences PrefsU_Id;
    List<IncomePojo> userList;

    private ImageView imageView;
    private TextView textView;
    private String userId , parentId;

    private String cli_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_outstanding_report);
            bindViews();
        } catch (Exception e) {
            // If setContentView fails, bindViews never runs and userId is still null when this
            // error is logged.
            Global_Variable_Methods.inserterror(OutstandingReport.this, userId, e, "OutstandingReport", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_outstandingreport);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Outstanding patient Fees");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);


            outstandingList = (ListView) findViewById(R.id.outstandinglist);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            // Trimming removes surrounding whitespace from the stored id before it is sent as
            // doc_id. Later error reports from this class also use the trimmed value.
            userId = userId.trim();
            parentId = PrefsU_Id.getString("ParentId", "");

            // Launching without extras throws here. The exception is logged and no request goes
            // out.
            cli_id = getIntent().getExtras().getString("cli_id");

            if (Global_Variable_Methods.checkinternet(OutstandingReport.this) == true) {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", parentId);
                param.put("clinic_id_list", cli_id);
                // The tag must match the nameOfMethod checked in sendData, ignoring case, or the
                // reply is dropped.
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(OutstandingReport.this, "report_outstanding.php", param, "report_outstanding", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(OutstandingReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OutstandingReport.this, userId, e, "OutstandingReport", "bindViews()", "None");
        }
    }

    @Override
    public void sendData(String response, String nameOfMethod) {
        try {
            JSONObject resp = new JSONObject(response);
            String resp_status = resp.getString("resp_status");
            // getString throws when either key is missing, so such a reply only reaches the error
            // log.
            String resp_msg = resp.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                if (nameOfMethod.equalsIgnoreCase("report_outstanding")) {
                    JSONArray json = resp.getJSONArray("reportlist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<IncomePojo>>() {
                    }.getType();


                    if (!TextUtils.isEmpty(json.toString())) {
                        userList = gson.fromJson(json.toString(), type);
                        // An empty list leaves any earlier adapter and total on screen instead of
                        // clearing them.
                        if(userList.size() > 0) {
                            OutstandingAdapter ad = new OutstandingAdapter(OutstandingReport.this, userList);
                            outstandingList.setAdapter(ad);
                            TextView amount = (TextView) OutstandingReport.this.findViewById(R.id.outamount);
                            // The total is taken as text from the reply, not summed from the rows.
                            // optString yields "" when the key is absent, so only the currency
                            // symbol is shown.
                            amount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + resp.optString("total"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OutstandingReport.this, userId, e, "OutstandingReport", "sendData()", "yes");
        }
    }


    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                // Home is started and this activity is finished, so pressing Back on Home skips
                // the report.
                Intent i = new Intent(OutstandingReport.this, Home.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(OutstandingReport.this, userId, e, "OutstandingReport", "onClick()", "None");
        }
    }
}
