/*
 * Shows the SMS campaign history for the signed-in user, filtered by clinic. bindViews reads the
 * user id and stored clinics, picks a starting clinic filter and asks the server for history.
 * GetResponseFromAPI returns the JSON to sendData, which fills the list. Tapping the toolbar title
 * or arrow opens ClinicList; a confirmed choice replaces cli_id and reloads. S1 and cli_id are
 * shared by every request and error log.
 */
package com.talsato.modules.sms_campaign;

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
import com.talsato.activity.ClinicList;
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

public class SmsHistory extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener {
    DBHelper myDb;
    ListView li;
    List<SmsPojo> userList;
    private SharedPreferences PrefsU_Id;
    /**
     * S1 holds the user id from the "U_Id" preference and cli_id the clinic id list sent as
     * "clinic_id_list"; both stay empty until bindViews runs.
     */
    private String S1="",cli_id="";
    private ArrayList<ClinicPojo> userListclinic;
    private ImageView imageView,arrow;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sms_history);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "SmsHistory", "onCreate()", "None");
        }
    }

    public void bindViews()
    {
        try {
            // The toolbar is kept in the static Global_Variable_Methods.mToolbar, and the three
            // click targets are looked up inside it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_smshistory);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            myDb = new DBHelper(SmsHistory.this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            title=(TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            arrow=(ImageView)Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            title.setOnClickListener(this);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            // S1 must be read before getAllClinics, because the clinic query is keyed by this user
            // id.
            S1=PrefsU_Id.getString("U_Id","");

            Gson gson =new Gson();
            Type type = new TypeToken<List<ClinicPojo>>(){}.getType();
            userListclinic = gson.fromJson(myDb.getAllClinics(S1), type);

            // The "clinicIds" preference wins, with the first clinic's id as fallback; with no
            // clinics, cli_id stays empty and the request is sent with an empty list.
            if(userListclinic!=null && !userListclinic.isEmpty())
                cli_id=PrefsU_Id.getString("clinicIds",userListclinic.get(0).getCli_id());


            // A case-insensitive "y" in the polyclinic preference labels the filter as departments
            // rather than clinics.
            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic,"").equalsIgnoreCase("y"))
                title.setText("All Departments");
            else
                title.setText("All Clinics");

            li = (ListView) findViewById(R.id.smshistorylist);
            // This request must come after li is assigned, since sendData sets the adapter on li.
            callSMSHistoryListMethod();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "SmsHistory", "bindViews()", "None");
        }
    }

    private void callSMSHistoryListMethod()
    {
        try {
            // When offline, only a toast is shown and the list keeps whatever rows it already had.
            if (Global_Variable_Methods.checkinternet(SmsHistory.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", S1);
                param.put("clinic_id_list", cli_id);
                // The "smscampaign_history" tag comes back as Flag in sendData and selects how the
                // reply is parsed.
                new GetResponseFromAPI(SmsHistory.this, "smscampaign_history.php", param, "smscampaign_history", true).execute();
            } else
                Toast.makeText(SmsHistory.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "SmsHistory", "bindViews()", "None");
        }
    }

    @Override
    public void sendData(String output, String Flag)
    {
        try {
            JSONObject jsonObject = new JSONObject(output);
            // getString throws if either key is missing; the catch below logs it with the "yes"
            // marker.
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            // The list is reset before the status check, but the adapter is only replaced on
            // status "1", so a reply with status "0" leaves the old rows on screen.
            userList = new ArrayList<SmsPojo>();
            if (resp_status.equalsIgnoreCase("1")) {
                if (Flag.equalsIgnoreCase("smscampaign_history")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("smshistorylist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SmsPojo>>() {
                    }.getType();
                    // Gson maps each element of smshistorylist to a SmsPojo, and a fresh adapter
                    // replaces the previous one on every successful reply.
                    userList = gson.fromJson(jsonArray.toString(), type);
                    SmsAdapter ad = new SmsAdapter(SmsHistory.this, userList);
                    li.setAdapter(ad);
                }
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "SmsHistory", "sendData()", "yes");

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The clinic list and the "SMSList" origin go to the picker; request code 123 is
            // matched in onActivityResult.
            if (v == title || v == arrow) {
                Intent intentClinic = new Intent(this, ClinicList.class);
                intentClinic.putExtra("isfrom", "SMSList");
                intentClinic.putExtra("clinics", userListclinic);
                startActivityForResult(intentClinic, 123);
            }
            // The logo goes to Home and finishes this screen so it is not left under Home.
            if (v == imageView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "Smshistory", "onCLick()", "None");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 123 with RESULT_OK is handled, so a cancelled picker keeps the current
        // filter.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                try {
                    // cli_id is replaced before the reload so the new request uses the chosen
                    // clinics; a null data intent throws and is logged.
                    cli_id = data.getExtras().getString("ids");
                    title.setText(data.getExtras().getString("name"));
                    callSMSHistoryListMethod();
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(SmsHistory.this, S1, e, "Smshistory", "onActivityResult()", "None");
                }
            }
        }
    }
}
