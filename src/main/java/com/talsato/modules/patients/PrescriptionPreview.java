package com.talsato.modules.patients;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;

/**
 * Shows a prescription as the server's HTML page, for a prescription id or, when that is empty, the
 * prescription of a visit (pv_id). The menu emails it to the patient's address ("email") or prints
 * it. AddPrescription opens it for request 121 and closes when it returns.
 */
public class PrescriptionPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private SharedPreferences PrefsU_Id;
    private String userId = "", rx_id = "", pv_id = "", p_id = "", email = "";
    private WebView webview;
    private ImageView imageView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_prescription_preview);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_prescription_preview);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Prescription");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            rx_id = getIntent().getStringExtra("rx_id");
            pv_id = getIntent().getStringExtra("pv_id");
            p_id = getIntent().getStringExtra("p_id");
            email = getIntent().getStringExtra("email");
            webview = (WebView) findViewById(R.id.wv_prescription_preview);
            webview.getSettings().setBuiltInZoomControls(true);
            // The reply is the page itself; the "preview" flag hands it over untouched.
            new GetResponseFromAPI(this, "billpreview.php", params("preview"), "preview", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PrescriptionPreview", "onCreate()", "None");
        }
    }

    private HashMap<String, String> params(String what) {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "prescription");
        param.put("rx_id", rx_id);
        param.put("pv_id", pv_id);
        param.put("p_id", p_id);
        param.put("doc_id", userId);
        param.put("source", "mobile");
        if (what.equals("email")) {
            param.put("email", email);
        }
        return param;
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            if (flag.equalsIgnoreCase("preview")) {
                webview.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            } else if (flag.equalsIgnoreCase("emailreceipt")) {
                Toast.makeText(this, "Email has been sent", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PrescriptionPreview", "sendData()", "yes");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bill, menu);
        // Item 1 of the bill menu is never used.
        menu.getItem(1).setVisible(false);
        menu.findItem(R.id.print).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.sending) {
                if (TextUtils.isEmpty(email) || email.equalsIgnoreCase("no")) {
                    Toast.makeText(this, "Patient has no email id", Toast.LENGTH_SHORT).show();
                } else if (Global_Variable_Methods.checkinternet(this)) {
                    new GetResponseFromAPI(this, "emailreceipt.php", params("email"), "emailreceipt", true).execute();
                } else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else if (item.getItemId() == R.id.print) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                printManager.print(getString(R.string.app_name) + " Prescription", webview.createPrintDocumentAdapter(),
                        new PrintAttributes.Builder().build());
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PrescriptionPreview", "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, Home.class));
        finish();
    }
}
