/*
 * Shows the signed-in user's referral title, description and code, and lets them share a referral
 * link. onCreate binds the views and reads the user id from the MyPrefs store, then asks the
 * get_refcode.php endpoint for the referral details through GetResponseFromAPI, which hands the
 * reply to sendData. sendData fills the three text views from the first entry of ref_details and
 * replaces the text that the Refer Now button shares. The toolbar logo and title both return to
 * Home and close this screen.
 */
package com.talsato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ReferPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferActivity extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener {
    private SharedPreferences PrefsU_Id;
    /**
     * Empty until bindViews reads U_Id, so an error logged before that point carries an empty id.
     */
    String userId = "";
    TextView tv_ref_title,tv_ref_desc,tv_ref_code,title;
    Button btn_refer_now;
    private Toolbar mToolbar;
    private ImageView imageView;
    List<ReferPojo> userList;
    /**
     * Default share text, used while no reply has arrived, when the request fails, or when the
     * reply's status is not 1; sendData overwrites it with the server's ref_link.
     */
    private String ref_link = "https://play.google.com/store/apps/details?id=com.talsato&hl=en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_refer_friend);
            // The order matters: callReferral_codeMethod sends userId as doc_id, so bindViews must
            // already have read it from preferences.
            bindViews();
            callReferral_codeMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReferActivity.this, userId, e, "ReferActivity", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar_refer);
            imageView = (ImageView) mToolbar.findViewById(R.id.logoimage);
            title = (TextView) mToolbar.findViewById(R.id.title);
            title.setText("Refer & Earn");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            // Mode 0 is MODE_PRIVATE; the settings screen reads the same MyPrefs file and U_Id
            // key.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            tv_ref_title = (TextView)findViewById(R.id.tv_ref_title);
            tv_ref_desc = (TextView)findViewById(R.id.tv_ref_desc);
            tv_ref_code = (TextView)findViewById(R.id.tv_ref_code);
            btn_refer_now = (Button)findViewById(R.id.btn_refer_now);

            btn_refer_now.setOnClickListener(this);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReferActivity.this, userId, e, "ReferActivity", "bindViews()", "None");
        }
    }

    private void callReferral_codeMethod() {
        try {

            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);

            // With no connection no request is made, so the views keep their layout text and
            // ref_link keeps its default.
            if (Global_Variable_Methods.checkinternet(ReferActivity.this)) {
                new GetResponseFromAPI(this, "get_refcode.php", param, "get_refcode", true).execute();
            } else {
                Toast.makeText(ReferActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReferActivity.this, userId, e, "ReferActivity", "callReferral_codeMethod()", "None");
        }
    }


    @Override
    public void sendData(String response, String flag) {
        try {
            // Any parse failure or missing key throws into the catch below, which logs it and
            // leaves the screen as it was.
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            // The value is unused, but getString still throws if resp_message is missing, so such
            // a reply is dropped before any view changes.
            jsonObject.getString("resp_message");

            // Reset before parsing so that a reply with a status other than 1 leaves an empty list
            // rather than a previous one.
            userList = new ArrayList<>();
            if(resp_status.equalsIgnoreCase("1")){

                JSONArray jsonArray = jsonObject.getJSONArray("ref_details");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ReferPojo>>() {}.getType();
                userList = gson.fromJson(jsonArray.toString(), listType);

                // Only the first entry is used; an empty ref_details array makes get(0) throw,
                // which the catch logs before any view or ref_link is changed.
                tv_ref_title.setText(userList.get(0).getRef_title());
                tv_ref_desc.setText(userList.get(0).getRef_desc());
                tv_ref_code.setText(userList.get(0).getRef_code());
                ref_link = userList.get(0).getRef_link();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(ReferActivity.this, userId, e,"ReferActivity","sendData()","None");
        }
    }

    @Override
    public void onClick(View view) {
        try {

            // Logo and title act as a home button: Home is started and this screen finished so it
            // is not left behind on the back stack.
            if(view == imageView || view == title) {
                Intent intent = new Intent(ReferActivity.this, Home.class);
                startActivity(intent);
                finish();
            }

            if(view == btn_refer_now) {
                // The shared text is ref_link as it stands when the button is tapped, so a tap
                // before the reply arrives shares the default.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,ref_link);
                sendIntent.setType("text/plain");

                // The chooser makes the user pick the target app on every share instead of reusing
                // a default.
                Intent chooserIntent = Intent.createChooser(sendIntent, "Share using");

                ShareActionProvider sap = new ShareActionProvider(this);
                sap.setShareIntent(sendIntent);
                sap.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {


                    @Override
                    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {


                        System.out.println("Success!!");
                        return false;
                    }
                });


                startActivityForResult(chooserIntent, 1);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReferActivity.this, userId, e,"ReferActivity","onClick()","None");
        }
    }
}
