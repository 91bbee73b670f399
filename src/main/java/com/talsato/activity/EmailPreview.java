/*
 * Posts the chosen visit ids, patient, clinic and type to billpreview.php and shows the returned
 * invoice page in a WebView. From there one text dialog, askText, either emails the invoice to a
 * checked address or generates the bill with remarks. Both requests go through callApi, and
 * sendData tells the replies apart by flag. Bill generation is refused while outstanding is
 * nonzero, and it asks for remarks first only when prompt_bill_remarks is "y". The "url" pref
 * chooses between the HTTPS and plain base address.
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
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.BillPojo;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Previews the invoice of the chosen visits (extra "pv_id", comma list) before the bill is made,
 * and from there emails it or generates the bill. Started for result (request 123) by
 * VisitInvoice, GenerateBill and PrescriptionListAll. A generated bill ends the screen with
 * RESULT_OK and the refreshed "invoicelist" and "bill_list", plus "ids" = the clinic.
 */
public class EmailPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private ImageView imageView;
    private TextView textView;
    private Button btn_email_invoice, btn_generate_bill;
    private SharedPreferences PrefsU_Id;
    private DBHelper myDb;
    /**
     * email is the patient's address as passed in, or "" when there is none; it also decides
     * whether a sent address gets saved. p_email holds the last address that passed the check.
     */
    private String userId = "", pv_id, p_id, cli_id, type, email, bill_remarks, prompt_bill_remarks, p_email = "";
    /** Sent as an int by VisitInvoice and GenerateBill, as a String by PrescriptionListAll. */
    private double outstanding = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_email_preview_invoice);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_email_preview_invoice);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Invoice Preview");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);
            Bundle extras = getIntent().getExtras();
            pv_id = extras.getString("pv_id");
            p_id = extras.getString("p_id");
            cli_id = extras.getString("cli_id");
            type = extras.getString("type");
            email = extras.getString("email", "");
            bill_remarks = extras.getString("bill_remarks", "");
            prompt_bill_remarks = extras.getString("prompt_bill_remarks", "");
            // Read as Object so that both int and String extras work. Example: Integer 250 gives
            // "250" and then 250.0, and String " 0 " gives 0.0. An absent or blank value leaves
            // outstanding at 0.
            Object due = extras.get("outstanding");
            if (due != null && !due.toString().trim().isEmpty()) {
                outstanding = Double.parseDouble(due.toString().trim());
            }

            btn_email_invoice = (Button) findViewById(R.id.btn_email_invoice);
            btn_generate_bill = (Button) findViewById(R.id.btn_generate_bill);
            btn_email_invoice.setOnClickListener(this);
            btn_generate_bill.setOnClickListener(this);

            WebView webview = (WebView) findViewById(R.id.webView_email_preview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.setWebViewClient(new WebViewClient());
            // The pref defaults to "https", so the HTTPS base is used unless some other value is
            // stored.
            String url = PrefsU_Id.getString("url", "https").equalsIgnoreCase("https") ? Global_Variable_Methods.newphphttps : Global_Variable_Methods.newphp;
            // Same preview page as BillPreview, asked for visits instead of a bill id.
            String postdata = "pv_id=" + pv_id + "&p_id=" + p_id + "&cli_id=" + cli_id + "&type=" + type;
            // The visit, patient, clinic and type fields go as the POST body, so the page renders
            // the invoice for these visits.
            webview.postUrl(url + "billpreview.php", EncodingUtils.getBytes(postdata, "BASE64"));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "EmailPreview", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                startActivity(new Intent(this, Home.class));
                finish();
            } else if (view == btn_email_invoice) {
                askText("Invoice will be sent to patient's email id", email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "Send", "email");
            } else if (view == btn_generate_bill) {
                // Any nonzero amount blocks the bill, negative ones included.
                if (outstanding != 0) {
                    Toast.makeText(this, "Please clear all the dues before generate bill", Toast.LENGTH_SHORT).show();
                } else if (prompt_bill_remarks.equalsIgnoreCase("y")) {
                    askText("Bill remarks", bill_remarks, InputType.TYPE_TEXT_FLAG_MULTI_LINE, "Generate", "bill");
                } else {
                    callGenerateBillMethod(bill_remarks);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "EmailPreview", "onClick()", "None");
        }
    }

    /**
     * A dialog with one text field, prefilled; its button sends the email or generates the bill.
     */
    private void askText(String message, String value, int inputType, String button, final String action) {
        final EditText ed = new EditText(this);
        // The text class is combined with the given variation or flag, giving an email keyboard
        // for the address or a multi-line field for remarks.
        ed.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        ed.setText(value);
        new AlertDialog.Builder(this).setMessage(message).setView(ed)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = ed.getText().toString().trim();
                        // Remarks skip the email check and may be empty once trimmed.
                        if (action.equals("bill")) {
                            callGenerateBillMethod(text);
                        } else if (!text.matches(Global_Variable_Methods.emailPattern) && !text.matches(Global_Variable_Methods.emailPattern1)) {
                            Toast.makeText(EmailPreview.this, "Enter Valid Email Id", Toast.LENGTH_SHORT).show();
                        } else {
                            // Kept so that sendData can store the address once the server confirms
                            // the email was sent.
                            p_email = text;
                            HashMap<String, String> param = new HashMap<>();
                            param.put("type", type);
                            param.put("pv_id", pv_id);
                            param.put("p_id", p_id);
                            param.put("cli_id", cli_id);
                            param.put("email", p_email);
                            param.put("doc_id", userId);
                            param.put("source", "mobile");
                            callApi("emailreceipt.php", param, "emailreceipt");
                        }
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /**
     * The same request VisitInvoice sends to generate a bill for the chosen visits.
     */
    private void callGenerateBillMethod(String remarks) {
        HashMap<String, String> param = new HashMap<>();
        param.put("doc_id", userId);
        // The parent id comes from the "ParentId" pref, or "" when it is missing.
        param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
        // The comma list of visit ids is sent as visit_id.
        param.put("visit_id", pv_id);
        param.put("clinic_id", cli_id);
        param.put("p_id", p_id);
        param.put("bill_remarks", remarks);
        param.put("version", Global_Variable_Methods.version);
        param.put("source", "mobile");
        callApi("bill_generate.php", param, "bill");
    }

    private void callApi(String endpoint, HashMap<String, String> param, String flag) {
        if (Global_Variable_Methods.checkinternet(this)) {
            new GetResponseFromAPI(this, endpoint, param, flag, true).execute();
        } else {
            Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A failed status from either request shows the server message and keeps the screen
            // open.
            if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            } else if (flag.equalsIgnoreCase("bill")) {
                Gson gson = new Gson();
                List<VisitPojo> invoicelist = gson.fromJson(jsonObject.getJSONArray("invoicelist").toString(),
                        new TypeToken<List<VisitPojo>>() {
                        }.getType());
                List<BillPojo> bill_list = gson.fromJson(jsonObject.getJSONArray("bill_list").toString(),
                        new TypeToken<List<BillPojo>>() {
                        }.getType());
                Toast.makeText(this, "Bill generated successfully", Toast.LENGTH_SHORT).show();
                // As BillPreview: the launching intent goes back with the lists added.
                Intent i = getIntent();
                i.putExtra("invoicelist", (Serializable) invoicelist);
                i.putExtra("bill_list", (Serializable) bill_list);
                i.putExtra("ids", cli_id);
                setResult(RESULT_OK, i);
                finish();
            } else if (flag.equalsIgnoreCase("emailreceipt")) {
                // An address typed for a patient without one is kept for next time.
                if (email.isEmpty()) {
                    // Saved only after a confirmed send and only for a patient who had no address.
                    // Setting email afterwards stops later sends from saving again.
                    myDb.updatePatientEmailId(p_id, p_email);
                    email = p_email;
                }
                Toast.makeText(this, "Email has been sent", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "EmailPreview", "sendData()", "yes");
        }
    }
}
