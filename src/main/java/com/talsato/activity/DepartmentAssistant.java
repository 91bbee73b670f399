/*
 * Shows the receptionist accounts that belong to the logged-in user and opens the add or edit form
 * for them. bindViews sets up the shared toolbar and reads "U_Id" from the "MyPrefs" preferences.
 * If a connection is available, it then posts a "select" request to assistant_select.php. The
 * reply comes back through sendData under the flag "assistant_select". sendData parses
 * "assistantlist" with Gson into DoctorPojo items and installs an AssistantAdapter on the list
 * view. A tapped row goes to AddDepartmentAssistant in edit mode, while addAssistant opens the
 * same form empty.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.AssistantAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DepartmentAssistant extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,AdapterView.OnItemClickListener {
    private SharedPreferences PrefsU_Id;
    private DBHelper myDb;
    Button b1;
    ListView lv;
    private ImageView imageView;
    private TextView textView;
    String login_doc_id;
    private AssistantAdapter assistantAdapter;
    /**
     * Null until the first successful select reply, then replaced by each later one.
     */
    List<DoctorPojo> userList;
    static  String[] patient;
    ArrayList<String> assistantlist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_department_assistant);

            bindViews();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "onCreate()", "None");

        }
    }
    /**
     * The toolbar reference is kept in the shared static Global_Variable_Methods.mToolbar, so
     * whichever screen binds last owns that field.
     */
    public  void bindViews(){
        try{
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_patientdetail);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setOnClickListener(this);
            textView.setText("Receptionists");
            imageView.setOnClickListener(this);
            myDb = new DBHelper(this);
            b1 = (Button) findViewById(R.id.assistb1);
            b1.setTransformationMethod(null);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // Defaults to an empty string when no id is stored, and that value is still sent as
            // doc_parent_id.
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            if (Global_Variable_Methods.checkinternet(this)) {


                HashMap<String, String> param = new HashMap<>();
                param.put("doc_parent_id", login_doc_id);
                param.put("action", "select");

                // The reply is handled in sendData, which uses lv, so lv must already be assigned
                // by the time that callback runs.
                new GetResponseFromAPI(this, "assistant_select.php", param, "assistant_select", true).execute();
            }else{
                Toast.makeText(this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
            }
            lv = (ListView) findViewById(R.id.assistListuser);
            lv.setOnItemClickListener(this);
        }catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "onCreate()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {

            Intent t = new Intent(this, SettingActivity.class);
            startActivity(t);
            finish();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "onbackPress()", "None");

        }

    }

    /**
     * Takes a View, the signature needed for a layout onClick attribute. "Edit" is set to "add"
     * here, while a tapped row sends "y".
     */
    public void addAssistant(View view){
        try {
            Intent i = new Intent(this, AddDepartmentAssistant.class);
            i.putExtra("Edit", "add");
            startActivity(i);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "AddAssistant()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1") && (flag.equalsIgnoreCase("assistant_select"))){
                Gson gson = new Gson();
                Type type = new TypeToken<List<DoctorPojo>>() {
                }.getType();

                userList=gson.fromJson(jsonObject.getJSONArray("assistantlist").toString(), type);

                assistantAdapter = new AssistantAdapter(this,userList);
                lv.setAdapter(assistantAdapter);
            }

        }catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "sendData()", "yes");

        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == textView || view == imageView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "onClick()", "None");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            Intent t1 = new Intent(this, AddDepartmentAssistant.class);
            // The adapter item is cast to Serializable for the extra, so a DoctorPojo that is not
            // Serializable raises ClassCastException, which is caught and logged.
            t1.putExtra("assistant", (Serializable) assistantAdapter.getItem(i));
            t1.putExtra("Edit","y");
            startActivity(t1);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Assistant", "onCreate()", "None");
        }
    }
}
