/*
 * Asks for a registered email address and/or mobile number, plus two check boxes choosing whether
 * the reset goes by email, by SMS or both, and posts them to forgot_password.php. bindViews wires
 * the views and registers this class as the check-box listener, which keeps isEmail and isSMS at
 * "y" or "n". forgot_password runs validate, then builds the request from the current field text
 * and those flags. The server's JSON reply reaches sendData, which shows its resp_message as a
 * toast. Back simply closes the screen.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Forgot_Password extends AppCompatActivity implements OnDataSendToActivity,
        CheckBox.OnCheckedChangeListener {
    EditText edt2;
    EditText edt3;
    Button b1;
    private Toolbar mToolbar;
    String state;
    CheckBox email;
    CheckBox sms;
    private SharedPreferences PrefsU_Id;
    int counter;
    List<DoctorPojo> userList;
    private String str_email;
    private String str_mobile_no;
    public String URL = "";
    String userId = "";
    /**
     * Sent as the "sms" and "email" request values; both start at "n", so a box the user never
     * touches means no.
     */
    private String isSMS = "n";
    private String isEmail = "n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_forgot_password);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "Forgot_Password", "onCreate()", "None");
        }

    }

    public void bindViews(){
        try{
            mToolbar = (Toolbar) findViewById(R.id.toolbar_needhelp);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // Here userId serves only as the id passed to inserterror when an error is reported.
            userId = PrefsU_Id.getString("U_Id", "");
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView logo = (ImageView) mToolbar.findViewById(R.id.logoimage);
            TextView title =(TextView)mToolbar.findViewById(R.id.title);
            title.setText("Reset Password");
            b1=(Button)findViewById(R.id.help);
            // Clearing the transformation method shows the button label as written instead of in
            // the theme's all-caps form.
            b1.setTransformationMethod(null);
            edt2=(EditText)findViewById(R.id.tv_email_id_forgot_password);
            edt3=(EditText)findViewById(R.id.tv_mobile_no_forgot_password);

            email=(CheckBox) findViewById(R.id.chbx_email_forgot_password);
            sms=(CheckBox) findViewById(R.id.chbx_sms_forgot_password);

            email.setOnCheckedChangeListener(this);
            sms.setOnCheckedChangeListener(this);

        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "Forgot_Password", "bindViews()", "None");
        }
    }

    /**
     * Receives the clicked view but does not read it. Email and mobile are read only after
     * validate passes, and both are sent even if one is empty, so the server gets whichever the
     * user filled in.
     */
    public void forgot_password(View view){
        try{
            if(validate()){
                str_email = edt2.getText().toString();
                str_mobile_no = edt3.getText().toString();
                if(Global_Variable_Methods.checkinternet(this)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_mobile", str_mobile_no);
                    param.put("doc_email", str_email);
                    param.put("email", isEmail);
                    param.put("sms", isSMS);

                    GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "forgot_password.php", param, "forgot_password", true);
                    getResponseFromAPI.execute();
                }  else
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();

            }

        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "Forgot_Password", "help()", "None");
        }
    }

    private boolean validate() {
        boolean valid=true;
        int count=0;

        // Both fields blank counts as one error; filling in either one is enough to pass this
        // rule.
        if(edt2.getText().toString().trim().length() == 0 && edt3.getText().toString().trim().length() == 0){
            count++;
            Toast.makeText(this,"Please Enter Register Email id OR Enter Register Mobile No",Toast.LENGTH_SHORT).show();
        }

        if(edt2.getText().toString().trim().length()>0){
            // A non-empty email is accepted if it matches either emailPattern or emailPattern1.
            if(!edt2.getText().toString().trim().matches(Global_Variable_Methods.emailPattern) && !edt2.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {
                edt2.setError("Enter Valid Email Id");
                count++;
            }
        }

        if(edt3.getText().toString().trim().length()>0){
            // Only the trimmed length is checked, not whether the characters are digits: "12345"
            // fails with length 5, while any ten characters pass.
            if(edt3.getText().toString().trim().length()!=10) {
                edt3.setError("Please Enter 10 Digit Mobile Number");
                count++;
            }
        }
        // Each failed rule adds one to count, so several errors can show at once; for example a
        // blank email with mobile "12345" gives count 1 and returns false.
        if(count>0)
            valid=false;
        return valid;
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so back always just closes this screen.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box sets its own flag from its current state; for example ticking email while SMS
        // stays clear sends email=y and sms=n.
        if(buttonView==email){
            if(buttonView.isChecked()){
                isEmail = "y";
            }else{
                isEmail = "n";
            }
        }
        if(buttonView==sms){
            if(buttonView.isChecked()){
                isSMS = "y";
            }else{
                isSMS = "n";
            }
        }
    }

    @Override
    public void sendData(String data, String flag) {
        try{
            // getString throws if resp_status or resp_message is missing, and the catch then only
            // prints the stack trace, so no toast appears. The toast shows the server's message
            // whatever resp_status holds.
            JSONObject jsonObject = new JSONObject(data);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Toast.makeText(this,resp_message,Toast.LENGTH_SHORT).show();

        }catch(Exception a){
            a.printStackTrace();
        }
    }
}
