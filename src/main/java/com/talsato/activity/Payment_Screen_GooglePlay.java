/*
 * Shows the first plan that plans_select.php returns for the stored user id, and answers the
 * subscribe button with a message only. onCreate requests the plan when the device is online.
 * GetResponseFromAPI later hands the JSON back through sendData with the flag "plans_select", and
 * sendData fills the four plan views. The subscribe button builds an IabResult and shows its
 * message, starting no purchase and sending no request. Both the toolbar and the back key start a
 * new Home and close this screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.Planpojo;
import com.talsato.util.IabResult;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subscription screen for accounts outside India (Home.Payment_date). It shows the plan from
 * plans_select.php; the purchase itself would go through Google Play billing, which this build
 * does not have, so subscribing always ends unpaid and nothing here changes the pay status.
 */
public class Payment_Screen_GooglePlay extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private TextView planname, validity, planamount, total;
    private Button btn_subscribe;
    private ImageView imageView;
    private TextView textView;
    /**
     * User id from prefs, sent as doc_id and passed to every error log; it stays empty if onCreate
     * fails before reading it.
     */
    private String S1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_payment_screen_googleplay);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_payment_googleplay);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Subscription");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            planname = (TextView) findViewById(R.id.planname);
            validity = (TextView) findViewById(R.id.validity);
            planamount = (TextView) findViewById(R.id.amount);
            total = (TextView) findViewById(R.id.total);
            btn_subscribe = (Button) findViewById(R.id.btn_subscribe);
            btn_subscribe.setOnClickListener(this);

            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            S1 = PrefsU_Id.getString("U_Id", "");
            // When offline, no request is made and the plan views keep their layout text; this
            // screen has no retry.
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                // The call returns at once, and the answer arrives in sendData with the flag given
                // here.
                new GetResponseFromAPI(this, "plans_select.php", param, "plans_select", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Payment_Screen_GooglePlay", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                onBackPressed();
            } else if (view == btn_subscribe) {
                // No billing service is available (response 3, billing unavailable), so the
                // purchase cannot start and the account stays unpaid.
                IabResult result = new IabResult(3, "Google Play billing is not available on this device");
                // Only a toast is shown; nothing is stored or sent, so the account's state is
                // unchanged.
                Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Payment_Screen_GooglePlay", "onClick()", "None");
        }
    }

    /**
     * Home finished itself when it opened this screen, so leaving opens it again.
     */
    @Override
    public void onBackPressed() {
        // The toolbar logo and title also call this, so both paths start Home and finish.
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The status is checked before the flag, so any status other than "1" (compared
            // ignoring case) shows the server's resp_message. A missing key makes getString throw,
            // which ends in the catch below.
            if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            } else if (flag.equalsIgnoreCase("plans_select")) {
                // The anonymous TypeToken subclass keeps List<Planpojo> as the target type, so
                // Gson builds Planpojo objects rather than maps.
                List<Planpojo> planList = new Gson().fromJson(jsonObject.getJSONArray("plan_details").toString(),
                        new TypeToken<List<Planpojo>>() {
                        }.getType());
                // Only the first plan is shown even when several come back, and an empty array
                // leaves the views unchanged.
                if (planList != null && planList.size() != 0) {
                    planname.setText(planList.get(0).getPlan());
                    validity.setText(planList.get(0).getSubscription_type());
                    planamount.setText(planList.get(0).getPlan_amount());
                    total.setText(planList.get(0).getTotal_payable());
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Payment_Screen_GooglePlay", "sendData()", "yes");
        }
    }
}
