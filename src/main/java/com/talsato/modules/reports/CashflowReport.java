/*
 * SHOWS A CASH-FLOW REPORT FOR A DATE RANGE, CLINIC LIST AND FILTER PASSED IN THE INTENT. onCreate
 * CALLS bindViews, WHICH SETS UP THE TOOLBAR, RESETS THE STATIC TOTALS AND READS PREFERENCES AND
 * EXTRAS. WHEN ONLINE, bindViews THEN POSTS TO report_cash_flow.php THROUGH GetResponseFromAPI.
 * THE REPLY COMES BACK THROUGH THE OnDataSendToActivity CALLBACK sendData WITH THE TAG
 * "report_cash_flow". THERE, flag (SET IN bindViews) PICKS HOW THE "reportlist" ARRAY IS PARSED
 * AND SHOWN. TAPPING THE TOOLBAR LOGO OR TITLE OPENS Home AND CLOSES THIS SCREEN.
 */
package com.talsato.modules.reports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.CashflowPojo;
import com.talsato.pojo.ExpensePojo;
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

public class CashflowReport extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {


    ListView lv;
    List<CashflowPojo> userList;
    List<ExpensePojo> userList1;
    String s1;
    String s2;
    String s3;
    String s4;
    String serverURL;
    String flag;
    /**
     * THESE THREE ARE STATIC, SO THEY OUTLIVE THIS ACTIVITY AND ARE SHARED BY EVERY INSTANCE.
     * bindViews ZEROES THEM EACH TIME THE SCREEN OPENS.
     */
    public static float income;
    public static float expense;
    public static float total;
    TextView netamount;
    /**
     * FILLED FROM THE "dates" EXTRA: FROM DATE, THEN TO DATE, THEN THE FILTER LABEL.
     */
    static ArrayList<String> stock_list;

    // TOOLBAR OBJECTS
    private ImageView imageView;
    private TextView textView;
    private SharedPreferences PrefsU_Id;
    String userId;
    String parentId;
    String report_type;
    private String cli_id = "";

    //ON CREATE METHOD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cashflow_report);
            //CALLING FUNCTION TO BIND ALL VIEW
            bindViews();
        } catch (Exception e) {
            // userId IS STILL UNSET HERE WHEN setContentView FAILS, SINCE bindViews CATCHES ITS
            // OWN ERRORS.
            Global_Variable_Methods.inserterror(CashflowReport.this, userId, e, "CashflowReport", "onCreate()", "None");
        }
    }

    // FUNCTION TO BIND ALL VIEW
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_cashflowreport);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // INTIALIZE TOOLBAR OBJECTS
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            // SETTING DATA IN TOOLBAR OBJECTS
            textView.setText("Reports");

            // SET CLICK LISTENER ON TOOLBAR TEXTVIEW AND IMAGEVIEW
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            // RESET BEFORE THE REQUEST BECAUSE sendData ADDS TO expense, AND THE STATIC VALUE
            // WOULD OTHERWISE KEEP AN EARLIER REPORT'S SUM.
            income = 0;
            expense = 0;
            total = 0;
            netamount = (TextView) findViewById(R.id.netamount);
            lv = (ListView) findViewById(R.id.cashflowlist);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");
            stock_list = new ArrayList<>();
            // THE EMPTY LIST ABOVE IS REPLACED BY THE INTENT'S LIST. WITHOUT A "dates" EXTRA, THE
            // get CALLS BELOW THROW AND NO REQUEST IS SENT.
            stock_list = getIntent().getStringArrayListExtra("dates");
            cli_id = getIntent().getExtras().getString("cli_id");
            // BOTH DATES PASS THROUGH Global_Variable_Methods.Date BEFORE THEY ARE SENT AS f_date
            // AND t_date.
            s3 = Global_Variable_Methods.Date(stock_list.get(0).trim());
            s4 = Global_Variable_Methods.Date(stock_list.get(1).trim());
            // MAPS THE FILTER LABEL, COMPARED IN ANY CASE, TO THE SERVER'S report_type: "Show All"
            // TO a, "Income only" TO i, "Expenses only" TO e AND "Prof. Fees only" TO p. EACH
            // MATCH SETS flag TO "true". ANY OTHER LABEL LEAVES BOTH flag AND report_type null.
            if (stock_list.get(2).equalsIgnoreCase("Show All")) {
                flag = "true";
                report_type="a";
            } else if (stock_list.get(2).equalsIgnoreCase("Income only")) {
                flag = "true";
                report_type="i";
            } else if (stock_list.get(2).equalsIgnoreCase("Expenses only")) {
                flag = "true";
                report_type="e";
            }
            else if (stock_list.get(2).equalsIgnoreCase("Prof. Fees only")) {
                flag = "true";
                report_type="p";
            }
            //CHECK INTERNET CONNECTION
            if (Global_Variable_Methods.checkinternet(CashflowReport.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id",parentId);
                param.put("clinic_id_list",cli_id);
                param.put("f_date",s3);
                param.put("t_date",s4);
                param.put("report_type",report_type);
                // sendData RECEIVES THE "report_cash_flow" TAG AS flag1, WHICH TELLS IT WHICH
                // REQUEST ANSWERED.
                new GetResponseFromAPI(CashflowReport.this, "report_cash_flow.php",param, "report_cash_flow", true).execute();

            } else {
                Toast.makeText(CashflowReport.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(CashflowReport.this, userId, e, "CashflowReport", "bindViews()", "None");
        }
    }

    // INTERFACE METHOD WHICH HELP IN RECEIVING DATA OF RESPONSE
    @Override
    public void sendData(String result, String flag1) {
        try {
            JSONObject rootObject = new JSONObject(result);
            // A REPLY WITHOUT resp_status OR resp_message THROWS HERE AND IS LOGGED.
            String flagreceive = rootObject.getString("resp_status");
            String message = rootObject.getString("resp_message");

            if (flagreceive.equalsIgnoreCase("1") && flag1.equalsIgnoreCase("report_cash_flow")) {
                JSONArray jsonArray = rootObject.getJSONArray("reportlist");
                Gson gson = new Gson();
                if (flag.equalsIgnoreCase("true")) {
                    Type type2 = new TypeToken<List<CashflowPojo>>() {
                    }.getType();
                    userList = gson.fromJson(jsonArray.toString(), type2);
                    //CHECK IF LIST IS MORE THAN 0 THEN DISPLAY LIST IN LISTVIEW
                    if (userList.size() > 0) {
                        CashflowAdapter ad = new CashflowAdapter(CashflowReport.this, userList);
                        lv.setAdapter(ad);
                        TextView tv = (TextView) findViewById(R.id.netamount);
                        // optString GIVES "" WHEN "total" IS MISSING, SO ONLY THE CURRENCY SYMBOL
                        // SHOWS.
                        String amount = rootObject.optString("total");
                        tv.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + amount);
                    }
                }
                // THIS BRANCH COMPUTES ITS OWN TOTAL. ONLY ENTRIES OF TYPE "e" COUNT, AND COMMAS
                // ARE STRIPPED BEFORE PARSING, SO "1,250" AND "300" ADD 1550 TO expense. AN AMOUNT
                // WITH DECIMALS FAILS parseInt AND IS LOGGED AFTER THE ADAPTER IS ALREADY SET.
                if (flag.equalsIgnoreCase("false")) {
                    Type type2 = new TypeToken<List<ExpensePojo>>() {
                    }.getType();
                    userList1 = gson.fromJson(jsonArray.toString(), type2);
                    //CHECK IF LIST IS MORE THAN 0 THEN DISPLAY LIST IN LISTVIEW
                    if (userList1.size() > 0) {
                        cashflowexpanseadapter ad = new cashflowexpanseadapter(CashflowReport.this, userList1);
                        lv.setAdapter(ad);
                        for (int i = 0; i <= userList1.size() - 1; i++) {
                            if (userList1.get(i).getType().toString().trim().equalsIgnoreCase("e")) {
                                expense += Integer.parseInt(userList1.get(i).getAmount().replace(",", ""));
                            }

                        }
                        // expense IS CUT TO AN int BEFORE Now.numberformat FORMATS IT.
                        netamount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + Now.numberformat((int) expense));
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(CashflowReport.this, userId, e, "CashflowReport", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // VIEWS ARE COMPARED BY IDENTITY WITH THE TWO TOOLBAR VIEWS SET IN bindViews.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(CashflowReport.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(CashflowReport.this, userId, e, "CashflowReport", "onClick()", "None");
        }
    }
}
