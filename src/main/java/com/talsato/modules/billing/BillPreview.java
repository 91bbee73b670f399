/*
 * Shows a server-rendered bill in a WebView and lets the user email it, print it, or cancel the
 * bill. onCreate loads the layout and calls bindViews. bindViews reads the user id from shared
 * preferences, the bill, patient and clinic ids from the launching intent, and the patient email
 * from the local database, then posts the bill id to the preview page. Emailing and cancelling
 * both go through GetResponseFromAPI, whose responses come back into sendData keyed by a flag
 * string. A successful cancel hands refreshed invoice and bill lists back to the caller as the
 * activity result before finishing.
 */
package com.talsato.modules.billing;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.BillPojo;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class BillPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * Form body for the preview page; bindViews must build it before startWebView posts it.
     */
    String postdata;
    WebView webview;
    /**
     * Opened on the "MyPrefs" file; also read later for the URL scheme and the parent id.
     */
    private SharedPreferences PrefsU_Id;  //shared preferenece object creation...
    private String userId = "";
    private DBHelper myDb;
    private String bill_id;
    /**
     * Patient email from the local database; when empty, sending a bill first prompts the user for
     * an address.
     */
    String email;
    /**
     * Set to 1 after the first loading dialog is shown and never reset here, so the loading dialog
     * appears at most once per activity instance.
     */
    int dialogShown = 0;
    private Button btn_edit_est;
    private String p_id;
    private String type = "";
    private boolean isReload = false;
    private ImageView imageView;
    private TextView textView;
    /**
     * Address typed into the prompt, kept so sendData can save it locally once the server reports
     * the email was sent.
     */
    private String p_email = "";
    /**
     * Clinic id from the intent; sent with the cancel request and returned to the caller in the
     * result intent.
     */
    private String cli_id = "";
    String pv_id;
    static ArrayList<String> patient_details;
    static ArrayList<String> visit_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while inflating or binding is logged through inserterror instead of crashing
        // the screen.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_email_preview);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_email_preview_toolbar);
            this.setSupportActionBar(Global_Variable_Methods.mToolbar);
            // Hides the default icon and title so the toolbar's own logo and title views are the
            // only branding shown.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Talsato");
            // Logo and title both route to onClick, which opens Home and closes this screen.
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);
            // The bill, patient and clinic ids must arrive as intent extras; if they are missing,
            // the exception is caught below and logged, and the rest of the binding is skipped.
            bill_id = this.getIntent().getExtras().getString("bill_id");
            p_id = getIntent().getExtras().getString("p_id");
            cli_id = getIntent().getExtras().getString("cli_id");
            email = myDb.getPatientEmailId(p_id);
            // For example, bill_id "42" gives the body "bill_id=42&type=bill".
            postdata = "bill_id=" + bill_id + "&type=bill";
            btn_edit_est = (Button) findViewById(R.id.btn_edit_est);
            btn_edit_est.setText("Cancel Bill");
            btn_edit_est.setOnClickListener(this);
            // The button only shows when the user has delete access for bills; onClick checks the
            // same flag again before cancelling.
            String access = myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "bill").getAccess_delete();
            if (access.equalsIgnoreCase("y"))
                btn_edit_est.setVisibility(View.VISIBLE);
            else
                btn_edit_est.setVisibility(View.GONE);

            webview = (WebView) findViewById(R.id.email_preview_webView);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);
            String url = "";
            // A stored "url" of "https", or no stored value at all, selects the https base; any
            // other value selects the plain base.
            if(PrefsU_Id.getString("url","https").equalsIgnoreCase("https"))
                url  = Global_Variable_Methods.newphphttps;
            else
                url = Global_Variable_Methods.newphp;
            startWebView(url + "billpreview.php");
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "bindViews()", "None");
        }

    }

    /**
     * Attaches a client that keeps navigation inside the view and shows a loading dialog, then
     * requests the page by POST with postdata as the body.
     */
    private void startWebView(String url) {

        try {
            //Create new webview Client to show progress dialog
            //When opening a url or click on link
            webview.setWebViewClient(new WebViewClient() {
                // Held per client instance; it is created on the first resource load and cleared
                // when the page finishes.
                ProgressDialog progressDialog;

                //If you will not use this method url links are opeen in new brower not in webview
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        view.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                //Show loader on url load
                public void onLoadResource(WebView view, String url) {
                    try {
                        // Both checks must pass, so onLoadResource firing once per resource during
                        // a load does not stack up multiple dialogs.
                        if (dialogShown == 0 && progressDialog == null) {
                            progressDialog = new ProgressDialog(BillPreview.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();
                            dialogShown = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    try {
                        // Nulling the dialog after dismissing it lets the null check in
                        // onLoadResource treat it as gone.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            // Javascript inabled on webview
            webview.getSettings().setJavaScriptEnabled(true);

            // Post the bill id to the preview page
            webview.getSettings().setJavaScriptEnabled(true);
            // The bill id travels in the POST body rather than the query string, so reloading the
            // URL alone would not carry it.
            webview.postUrl(url, EncodingUtils.getBytes(postdata, "BASE64"));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "startWebView()", "None");
        }
    }

    /**
     * Steps back through pages visited inside the WebView first and only leaves the activity when
     * there is no history.
     */
    public void onBackPressed() {
        try {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "onBackPressed()", "None");
        }
    }

    /**
     * Menu items are addressed by position, so reordering R.menu.bill changes which items these
     * lines show or hide.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.bill, menu);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Item 2 is shown only from KitKat (API 19) up, the same level that
                // createWebPrintJob is annotated for.
                menu.getItem(2).setVisible(true);
            } else
                menu.getItem(2).setVisible(false);

            // Item 1 is always hidden on this screen.
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Returns true even after an exception, so the menu still displays with whatever state it
        // reached.
        return true;
    }

    /**
     * Handles sending and printing, then defers to the superclass so any other item keeps default
     * handling.
     */
    @SuppressWarnings("unused")
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.sending) {

                // With no stored email, the user must type an address before anything is sent.
                if (TextUtils.isEmpty(email)) {
                    AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BillPreview.this);
                    // Null listeners here, with the real handlers attached in onShow, stop the
                    // dialog from closing automatically when the input is invalid.
                    builder.setPositiveButton("Send", null);
                    builder.setNegativeButton("Cancel", null);
                    final EditText ed = new EditText(BillPreview.this);
                    ViewGroup.LayoutParams li = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ed.setLayoutParams(li);
                    ed.setHint("Enter patient's email id");
                    ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    builder.setMessage("Invoice will be sent to patient's email id");
                    ed.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                // Clears the validation error as soon as the user edits the field.
                                ed.setError(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    builder.setView(ed);
                    final AlertDialog mAlertDialog = builder.create();
                    // Not cancelable, so the dialog closes only through its own buttons.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            try {
                                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                // Relabels the positive button; a null transformation method shows
                                // the label as written instead of in all caps.
                                b.setText("Add");
                                b.setTransformationMethod(null);
                                b.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Rejects empty input first. Otherwise the trimmed
                                            // text must match one of two email patterns before the
                                            // mail is sent and the dialog closes.
                                            if (ed.getText().toString().length() == 0) {
                                                ed.setError("Enter Email Id");
                                            } else if (!ed.getText().toString().trim().matches(Global_Variable_Methods.emailPattern) && !ed.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {
                                                ed.setError("Enter Valid Email Id");
                                            } else {
                                                isReload = true;
                                                p_email = ed.getText().toString();
                                                callSendEmailMethod(p_email);

                                                mAlertDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });


                                Button cancel = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                cancel.setTransformationMethod(null);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mAlertDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(BillPreview.this, userId, e, "BillPreview", "onOptionsItemSelected()", "None");

                            }
                        }
                    });
                    mAlertDialog.show();
                } else {
                    // When an email is already known, the user only confirms before the bill goes
                    // to that address.
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BillPreview.this);
                    builder.setTitle("");
                    builder.setMessage("Bill will be sent to patient's email id")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        builder.create().dismiss();
                                        callSendEmailMethod(email);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        builder.create().dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.create().show();
                }
            }

            // Checked separately from the send branch, so a send tap never reaches this line.
            if (id == R.id.print) {
                createWebPrintJob(webview);
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the request to emailreceipt.php only when connected; the response arrives in sendData
     * under the flag "emailreceipt".
     */
    private void callSendEmailMethod(String p_email) {

        try {
            if (Global_Variable_Methods.checkinternet(this)) {

                HashMap<String, String> param = new HashMap<>();
                param.put("type", "bill");
                param.put("bill_id", bill_id);
                param.put("email", p_email);
                // The logged-in user id is sent as doc_id, alongside the bill id and the chosen
                // address.
                param.put("doc_id", userId);
                param.put("source", "mobile");
                new GetResponseFromAPI(this, "emailreceipt.php", param, "emailreceipt", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "callSendEmailMethod()", "None");
        }
    }


    /**
     * Prints whatever the WebView currently shows, using the platform print adapter and default
     * print attributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {

        try {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) this
                    .getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            // Create a print job with name and adapter instance
            String jobName = getString(R.string.app_name) + " Print Test";
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "createWebPrintJob()", "None");
        }

    }


    /**
     * Callback for GetResponseFromAPI that dispatches on the flag passed when each request was
     * made.
     */
    public void sendData(String response, String flag) {
        try {
            if (flag.equalsIgnoreCase("preview")) {
                // The "preview" flag renders the response body directly as HTML in the WebView.
                webview.loadData(response, "text/html", "UTF-8");
            } else if (flag.equalsIgnoreCase("delete")) {

                // The "delete" flag expects JSON with resp_status; the string "1" means the bill
                // was cancelled.
                JSONObject jsonObject = new JSONObject(response);
                String resp_status = jsonObject.getString("resp_status");
                jsonObject.getString("resp_message");
                List<VisitPojo> invoicelist;
                Gson gson = new Gson();
                // TypeTokens keep the generic element types so Gson builds lists of VisitPojo and
                // BillPojo rather than untyped maps.
                Type visitListType = new TypeToken<List<VisitPojo>>() {
                }.getType();
 				Type billListType = new TypeToken<List<BillPojo>>(){}.getType();
                if (resp_status.equalsIgnoreCase("1")) {
                    Toast.makeText(this, "Bill cancelled successfully", Toast.LENGTH_SHORT).show();
                    // On success both invoicelist and bill_list must be present as JSON arrays; if
                    // either is missing, getJSONArray throws and the error is logged without
                    // finishing.
                    invoicelist = gson.fromJson(jsonObject.getJSONArray("invoicelist").toString(), visitListType);
					List<BillPojo> bill_list = gson.fromJson(jsonObject.getJSONArray("bill_list").toString(),billListType);
                    // Reuses the launching intent as the result, adding the refreshed lists and
                    // the clinic id under "ids" for the caller.
                    Intent i = getIntent();
                    i.putExtra("invoicelist", (Serializable) invoicelist);
                    i.putExtra("bill_list",(Serializable)bill_list);
                    i.putExtra("ids", cli_id);
                    setResult(RESULT_OK, i);

                } else {
                    setResult(RESULT_CANCELED, this.getIntent());
                }

                // The activity finishes after either outcome, having set RESULT_OK or
                // RESULT_CANCELED.
                finish();
            } else if (flag.equalsIgnoreCase("emailreceipt")) {
                // An empty stored email means the address came from the prompt, so it is saved to
                // the patient record and the next send can skip the prompt.
                if (email.equalsIgnoreCase("")) {
                    myDb.updatePatientEmailId(p_id, p_email);
                }
                Toast.makeText(this, "Email has been sent", Toast.LENGTH_SHORT).show();
                // Goes back through the WebView history if there is any, otherwise leaves the
                // screen.
                onBackPressed();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "sendData()", "yes");
        }
    }

    /**
     * Handles the toolbar logo and title, which go Home, and the Cancel Bill button.
     */
    public void onClick(View view) {

        try {
            if (view == imageView || view == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }

            if (view == btn_edit_est) {
                // Access is read again at click time rather than trusting the visibility set in
                // bindViews.
                String access = myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "bill").getAccess_delete();
                if (access.equalsIgnoreCase("y")) {
                    // Asks for confirmation; only "Yes" calls cancelBill.
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BillPreview.this);
                    builder.setTitle("");
                    builder.setMessage("Do you want to cancel bill?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        builder.create().dismiss();
                                        cancelBill();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        builder.create().dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.create().show();
                } else
                    Toast.makeText(this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "onClick()", "None");
        }
    }

    /**
     * Builds the delete request for bill_generate.php with an empty visit_id; its response returns
     * to sendData under the flag "delete".
     */
    private void cancelBill() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            // The parent id comes from the same preferences file, defaulting to an empty string.
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("bill_id", bill_id);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("action", "delete");
            param.put("p_id", p_id);
            param.put("visit_id", "");
            param.put("clinic_id", cli_id);
            // Parameters are built first, but the request is only sent when a connection is
            // available; otherwise a toast is shown.
            if (Global_Variable_Methods.checkinternet(BillPreview.this)) {
                GetResponseFromAPI getupdatevisit = new GetResponseFromAPI(this, "bill_generate.php", param, "delete", true);
                getupdatevisit.execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "cancelBill()", "None");
        }
    }

    /**
     * A result for request code 122 closes this screen whatever the result code is; other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122) {
            try {
                finish();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(this, userId, e, "BillPreview", "onActivityResult()", "None");
            }
        }
    }
}
