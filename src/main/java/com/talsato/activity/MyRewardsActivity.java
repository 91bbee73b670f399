/*
 * Shows the logged-in doctor's referral rewards: total earnings, notes and a list of referral
 * entries. onCreate binds the views, which also reads loginDocId from "MyPrefs", then posts doc_id
 * to myrewards_select.php. GetResponseFromAPI returns the response through sendData, which fills
 * the two text views and sets the list adapter. Tapping the toolbar logo or title returns to Home.
 */
package com.talsato.activity;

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
import com.talsato.adapter.MyRewardAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRewardsActivity extends AppCompatActivity implements View.OnClickListener,OnDataSendToActivity {

    ListView lv_friends;
    List<DoctorPojo> userList;
    TextView tv_rewards,tv_notes;
    private DBHelper mydb;
    private String loginDocId;
    private SharedPreferences PrefsU_Id;
    private Toolbar mToolbar;
    private ImageView imageView;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_myrewards);
            // Must run before the parameters are built, because it sets loginDocId. If it failed
            // early, an empty doc_id is sent.
            bindViews();
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", loginDocId);
            if (Global_Variable_Methods.checkinternet(this))
                new GetResponseFromAPI(this, "myrewards_select.php", param, "myrewards_select", true).execute();
            else
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(MyRewardsActivity.this, loginDocId, e, "MyRewardsActivity", "onCreate()", "None");
        }
    }

    /**
     * The toolbar is only searched for its logo and title; it is not set as the support action
     * bar.
     */
    public void bindViews(){
        try {
            mToolbar= (Toolbar) findViewById(R.id.toolbar_myrewards);
            imageView= (ImageView) mToolbar.findViewById(R.id.logoimage);
            title= (TextView) mToolbar.findViewById(R.id.title);
            title.setText("My Rewards");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs",0);
            loginDocId = PrefsU_Id.getString("U_Id", "");
            mydb=new DBHelper(this);
            tv_rewards=(TextView)findViewById(R.id.tv_reward);
            tv_notes=(TextView)findViewById(R.id.tv_notes);
            lv_friends=(ListView)findViewById(R.id.lv_friends);
        }catch (Exception e){
            Global_Variable_Methods.inserterror(MyRewardsActivity.this, loginDocId, e, "MyRewardsActivity", "bindViews()", "None");
        }

    }

    @Override
    public void sendData(String response, String flag) {
        try{
            JSONObject jsonObject=new JSONObject(response);
            String resp_status=jsonObject.getString("resp_status");
            // The value is thrown away, but getString still throws if the key is missing, so a
            // response without resp_message shows nothing.
            jsonObject.getString("resp_message");
            // The list is reset on every response. For a failed status or any other flag, nothing
            // is displayed and no message appears.
            userList = new ArrayList<>();
            if(resp_status.equalsIgnoreCase("1")&&
                    flag.equalsIgnoreCase("myrewards_select")){
                tv_rewards.setText(jsonObject.getString("total_earning"));
                tv_notes.setText(jsonObject.getString("notes"));
                JSONArray jsonArray=jsonObject.getJSONArray("ref_details");
                Gson gson = new Gson();
                Type type = new TypeToken<List<DoctorPojo>>(){}.getType();
                // Each element of ref_details is mapped onto a DoctorPojo by Gson and then shown
                // through MyRewardAdapter.
                userList = gson.fromJson(jsonArray.toString(), type);
                MyRewardAdapter ad = new MyRewardAdapter(this, userList);
                lv_friends.setAdapter(ad);
            }
        }catch (Exception e){
            // Parsing errors are only printed, not logged through inserterror like the other
            // methods.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        try {
            if(view==imageView||view==title){
                Intent intent=new Intent(this,Home.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(MyRewardsActivity.this, loginDocId, e, "MyRewardsActivity", "onClick()", "None");
        }
    }
}
