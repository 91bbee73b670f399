/*
 * Shows a patient's signed consent page in a WebView and, when the caller allows it, withdraws the
 * consent after a Yes/No dialog. The delete request posts the consent_map_id from the intent with
 * action "delete". Its reply comes back to sendData: on success the screen returns RESULT_OK and
 * closes so the caller can refresh; on failure the server message is shown and the screen stays
 * open. The toolbar logo and title lead to Home.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows a patient's signed consent (the page at extra "consent_file_name") from AddPatient's
 * consent list. With "showDelete" = "y" the consent (extra "consent_map_id") can be withdrawn.
 */
public class ConsentPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private ImageView imageView;
    private TextView textView;
    private Button btn_delete_consent;
    private String userId = "", consent_map_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_consent_preview);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_consent_preview);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Consent");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            consent_map_id = getIntent().getStringExtra("consent_map_id");

            btn_delete_consent = (Button) findViewById(R.id.btn_delete_consent);
            btn_delete_consent.setOnClickListener(this);
            // The delete button is shown only when showDelete is "y"; an absent or null extra
            // hides it.
            btn_delete_consent.setVisibility("y".equalsIgnoreCase(getIntent().getStringExtra("showDelete")) ? View.VISIBLE : View.GONE);

            android.webkit.WebView webView = (android.webkit.WebView) findViewById(R.id.webView_consent_preview);
            webView.getSettings().setBuiltInZoomControls(true);
            // A plain WebViewClient keeps page loads inside this view instead of handing them to
            // another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getIntent().getStringExtra("consent_file_name"));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentPreview", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                startActivity(new Intent(this, Home.class));
                finish();
            } else if (view == btn_delete_consent) {
                // Deletion runs only on "Yes"; "No" has no listener, so it just closes the dialog.
                new AlertDialog.Builder(this).setMessage("Do you want to delete this consent?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteConsent();
                            }
                        }).setNegativeButton("No", null).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentPreview", "onClick()", "None");
        }
    }

    private void deleteConsent() {
        HashMap<String, String> param = new HashMap<>();
        param.put("doc_id", userId);
        param.put("consent_map_id", consent_map_id);
        param.put("action", "delete");
        param.put("source", "mobile");
        if (Global_Variable_Methods.checkinternet(this)) {
            // sendData does not check this flag, because delete is the only request this screen
            // sends.
            new GetResponseFromAPI(this, "patient_consent_update.php", param, "delete", true).execute();
        } else {
            Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                Toast.makeText(this, "Consent deleted", Toast.LENGTH_SHORT).show();
                // Returns no data; RESULT_OK alone tells the caller the consent is gone.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ConsentPreview", "sendData()", "yes");
        }
    }
}
