package com.talsato.modules.patients;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;

/**
 * Shows a patient's treatment plan ("p_id") as the server's HTML page. Opened from the
 * treatment plan's Preview menu item.
 */
public class TreatmentPlanPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private String userId = "";
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_treatment_plan_preview);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_treatment_plan_preview);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            TextView title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Treatment Plan");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            userId = getSharedPreferences("MyPrefs", 0).getString("U_Id", "");
            webview = (WebView) findViewById(R.id.wv_treatment_plan_preview);
            webview.getSettings().setBuiltInZoomControls(true);

            HashMap<String, String> param = new HashMap<>();
            param.put("type", "treatment_plan");
            param.put("p_id", getIntent().getStringExtra("p_id"));
            param.put("doc_id", userId);
            param.put("doc_parent_id", getSharedPreferences("MyPrefs", 0).getString("ParentId", ""));
            param.put("source", "mobile");
            // The reply is the page itself; the "preview" flag hands it over untouched.
            new GetResponseFromAPI(this, "billpreview.php", param, "preview", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "TreatmentPlanPreview", "onCreate()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        webview.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, Home.class));
        finish();
    }
}
