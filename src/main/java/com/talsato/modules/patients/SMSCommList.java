/*
 * Shows a patient's SMS communication history. onCreate inflates the layout and calls bindViews,
 * which wires the toolbar, reads the doctor id from the "MyPrefs" preferences and the patient id
 * from the launching intent, and then starts a network request. The response comes back through
 * sendData, which turns the "smscommlist" JSON array into SmsPojo objects and hands them to
 * SmscommAdapter for the ListView. Tapping the toolbar logo or title returns to Home. Each step
 * catches its own exceptions and reports them through Global_Variable_Methods.inserterror, so a
 * failure does not crash the screen.
 */
package com.talsato.modules.patients;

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
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.SmsPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSCommList extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    /**
     * userId starts empty, so the error logger still has a value if a failure happens before the
     * preference is read.
     */
    private String userId = "", p_id = "", cli_id = "";
    DBHelper myDb;
    private ImageView imageView;
    private TextView title, tv_lastupdate;
    ListView li;
    List<SmsPojo> userList;
    private ArrayList<ClinicPojo> userListclinic;
    private SharedPreferences PrefsU_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_sms_comm);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SMSCommList.this, userId, e, "SMSCommList", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // The toolbar is stored in a static field of Global_Variable_Methods, so it is shared
            // with any other code that reads that field and is replaced whenever another screen
            // assigns it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_smscomm);
            setSupportActionBar(Global_Variable_Methods.mToolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            myDb = new DBHelper(SMSCommList.this);

            PrefsU_Id = SMSCommList.this.getSharedPreferences(
                    "MyPrefs", 0);

            imageView = (ImageView) Global_Variable_Methods.mToolbar
                    .findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar
                    .findViewById(R.id.title);
            title.setText("Talsato");
            title.setOnClickListener(this);
            imageView.setOnClickListener(this);

            userId = PrefsU_Id.getString("U_Id", "");
            // If the intent has no extras this throws and the catch logs it; callSMSCommListMethod
            // is then never reached, so the list stays empty.
            p_id = getIntent().getExtras().getString("p_id");

            tv_lastupdate = (TextView) findViewById(R.id.tv_lastupdate);
            li = (ListView) findViewById(R.id.smscommhistorylist);
            // This must run after li and tv_lastupdate are found, because sendData writes into
            // both.
            callSMSCommListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SMSCommList.this, userId, e, "SMSCommList", "bindViews()", "None");
        }
    }

    private void callSMSCommListMethod() {
        try {
            // Without a connection no request is made and only a toast is shown; nothing retries
            // later.
            if (Global_Variable_Methods.checkinternet(SMSCommList.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("p_id", p_id);
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(SMSCommList.this,
                        "smscomm_select.php", param, "smscomm_select", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(SMSCommList.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SMSCommList.this, userId, e, "SMSCommList", "bindViews()", "None");
        }
    }


    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            // The value is discarded, but getString still throws when the key is absent, so a
            // response without "resp_message" ends in the catch and nothing is shown.
            jsonObject.getString("resp_message");
            userList = new ArrayList<SmsPojo>();
            // The list is filled only when the status is "1" and the flag matches, both compared
            // ignoring case; any other case leaves userList as the empty list created just above.
            if (resp_status.equalsIgnoreCase("1") && flag.equalsIgnoreCase("smscomm_select")) {
                JSONArray jsonArray = jsonObject.getJSONArray("smscommlist");
                Gson gson = new Gson();
                Type type = new TypeToken<List<SmsPojo>>() {
                }.getType();
                userList = gson.fromJson(jsonArray.toString(), type);
                // The last-update text comes from the first record only. An empty "smscommlist"
                // array makes get(0) throw, the error is logged, and no adapter is set.
                tv_lastupdate.setText(userList.get(0).getLast_update_message());
                SmscommAdapter ad = new SmscommAdapter(SMSCommList.this, userList);
                li.setAdapter(ad);
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SMSCommList.this, userId, e, "SMSCommList", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Both the logo and the title lead to Home, and finish() removes this screen from the
            // back stack.
            if (view == imageView || view == title) {
                Intent intent = new Intent(SMSCommList.this, Home.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SMSCommList.this, userId, e, "SMSCommList", "onCLick()", "None");
        }
    }
}
