/*
 * Lets a signed-in user type a free-text message and post it to feedback.php together with the
 * stored user id. onCreate inflates the layout and calls bindViews, which wires the toolbar and
 * the submit button to onClick. A submit click runs validate and then sendFeedback, which starts
 * an asynchronous GetResponseFromAPI call whose result arrives in sendData. The toolbar logo and
 * title both lead back to Home.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;

public class Feedback extends AppCompatActivity implements View.OnClickListener,OnDataSendToActivity {

    private SharedPreferences PrefsU_Id;
    private EditText et_message;
    private Button btn_submit;
    /**
     * Starts empty so that error reports made before bindViews reads the preference still have a
     * value; it is then filled from the "U_Id" key of "MyPrefs".
     */
    private String userId = "";
    private TextView textView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_feedback_view);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "Feedback", "bindViews()", "None");
        }

    }

    private void bindViews() {
        // Puts this screen's toolbar into the shared static field of Global_Variable_Methods,
        // replacing whatever toolbar another screen stored there.
        Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        setSupportActionBar(Global_Variable_Methods.mToolbar);
        // Hides the default logo and title; the toolbar's own logo image and title view, found
        // below, take their place and act as back-to-home buttons.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
        textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
        textView.setText("Feedback");
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);

        PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // An empty string comes back when no user id is stored, and that empty id is then sent as
        // doc_id.
        userId = PrefsU_Id.getString("U_Id", "");

        et_message=(EditText) findViewById(R.id.et_message);
        btn_submit=(Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        try{
            // Logo and title clicks open Home and finish this screen, so pressing back from Home
            // does not return here.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(this,Home.class);
                startActivity(intent);
                finish();
            }

            if(v == btn_submit){
                if(validate())
                sendFeedback();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "WebView", "onClick()", "None");
        }
    }

    private boolean validate() {
        boolean valid=true;

        // The text is not trimmed, so a message made only of spaces counts as filled in and is
        // sent.
        if(et_message.getText().toString().isEmpty()){
            et_message.setError("please enter message");
            valid=false;
        }
        return valid;
     }

    private void sendFeedback() {

        try{
            HashMap<String ,String > param = new HashMap<>();
            param.put("doc_id",userId);
            param.put("message", et_message.getText().toString());
            // The request starts only when checkinternet reports a connection; otherwise a toast
            // is shown and the message is not kept for a later try.
            if(Global_Variable_Methods.checkinternet(this)) {
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "feedback.php", param, "feedback",true);
                getResponseFromAPI.execute();
            }  else
            Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();

        }catch (Exception a){
            a.printStackTrace();
        }

    }

    @Override
    public void sendData(String data, String flag) {
        try{
            // Shows the same thank-you toast whatever data or flag the response carries; the reply
            // body is not inspected.
            Toast.makeText(this,"Thank you",Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "VisitDetails", "sendData()", "yes");

        }
    }
}
