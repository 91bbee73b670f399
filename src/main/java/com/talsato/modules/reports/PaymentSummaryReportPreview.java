/*
 * Shows the payment summary report as a server-rendered page in a WebView and lets the user email
 * or print it. bindViews reads the user id from preferences and the clinic list and dates from the
 * intent, then builds a form body with report_type=preview. startWebView posts that body to
 * report_payment_summ.php on the https or plain base address, chosen by the "url" preference. The
 * options menu either calls callSendEmailMethod, which posts the same filters with
 * report_type=email through GetResponseFromAPI, or prints the shown page via createWebPrintJob.
 * sendData turns the email reply into a toast and a back step, and back walks WebView history
 * before leaving.
 */
package com.talsato.modules.reports;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class PaymentSummaryReportPreview extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    private DBHelper myDb;
    private String type = "", fromdate, todate, cli_id, pv_id, p_id;
    private boolean isReload = false;
    WebView webview;
    /**
     * Set to 1 once the loading dialog has been shown and never reset, so only the first page load
     * of this screen shows it.
     */
    int w = 0;
    private SharedPreferences PrefsU_Id;
    private ImageView imageView;
    private TextView textView;
    /**
     * postdata is the form body for the preview POST, built once in bindViews.
     */
    String email, postdata;
    private String p_email = "", userId = "";
    /**
     * Static, shared by every instance; index 0 is the from date and index 1 the to date.
     */
    static ArrayList<String> stock_list;


    /**
     * Inflates the preview layout and binds it; failures are logged rather than thrown, with
     * userId still empty if setContentView fails.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_email_preview);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "onCreate()", "None");
        }
    }

    /*
     * Code to bind layout views
     */
    public void bindViews() {
        try {
            // The toolbar goes into the shared static Global_Variable_Methods.mToolbar, so it
            // refers to whichever screen bound it last.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_email_preview_toolbar);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Talsato");
            imageView.setOnClickListener(PaymentSummaryReportPreview.this);
            textView.setOnClickListener(PaymentSummaryReportPreview.this);
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(PaymentSummaryReportPreview.this);
            stock_list = new ArrayList<String>();
            // A missing "dates" extra yields null here, so get(0) below throws and the catch logs
            // it, leaving the page blank.
            stock_list = getIntent().getStringArrayListExtra("dates");
            cli_id = getIntent().getExtras().getString("cli_id");
            fromdate = Global_Variable_Methods.Date(stock_list.get(0).toString().trim());
            todate = Global_Variable_Methods.Date(stock_list.get(1).toString().trim());
            // Fields are joined as they are into one form string, e.g. user "12" and clinics "3"
            // give "doc_id=12&clinic_list=3&from_date=...&report_type=preview&source=mobile".
            postdata = "doc_id=" + userId + "&clinic_list=" + cli_id + "&from_date=" + fromdate + "&to_date=" + todate + "&report_type=preview&source=mobile";
            Button edit = (Button) findViewById(R.id.btn_edit_est);
            // This screen offers no edit action, so the layout's edit button is hidden.
            edit.setVisibility(View.GONE);
            webview = (WebView) findViewById(R.id.email_preview_webView);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);
            String url = "";
            // The preference defaults to "https", so the https base address is used unless "url"
            // holds another value.
            if (PrefsU_Id.getString("url", "https").equalsIgnoreCase("https")) {
                url = Global_Variable_Methods.newphphttps + "report_payment_summ.php";
            } else {
                url = Global_Variable_Methods.newphp + "report_payment_summ.php";
            }
            startWebView(url);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "bindViews()", "None");
        }
    }

    /**
     * Installs a WebViewClient that keeps navigation in this WebView and shows a loading dialog,
     * then sends the preview form as a POST; errors are logged with inserterror.
     */
    private void startWebView(String url) {
        try {
            webview.setWebViewClient(new WebViewClient() {
                // One dialog per client; it is set to null after dismissal so a later
                // onPageFinished does nothing.
                ProgressDialog progressDialog;

                // Keep link navigation inside this WebView
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    try {
                        // loadUrl makes a plain GET, so followed links do not resend the form
                        // body; returning true tells the WebView the load was handled here.
                        view.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;

                }

                // Show the loading dialog once, on the first resource load
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Because w stays 1 after the first show, later resource loads, including
                    // those of followed links, never reopen the dialog.
                    if (w == 0) {
                        try {
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(PaymentSummaryReportPreview.this);
                                progressDialog.setMessage("Loading...");
                                progressDialog.show();
                                w = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Close dialog on the finish page
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // If the page finishes before any resource load, progressDialog is null,
                        // and the NullPointerException is caught and printed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            });

            webview.getSettings().setJavaScriptEnabled(true);

            // postUrl sends the encoded postdata as the body of a POST to url, which is how the
            // server receives report_type=preview and the filter fields.
            webview.postUrl(url, EncodingUtils.getBytes(postdata, "BASE64"));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "startWebView()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Pages reached by links are left one at a time before the activity itself closes.
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "onBackPressed()", "None");
        }
    }

    // Add topright action menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are hidden by position in R.menu.bill, so reordering that menu changes which
        // entries appear. Index 2 shows only on API 19 and up, the level createWebPrintJob
        // targets, and index 1 is always hidden. Returning true keeps the menu shown even if setup
        // failed partway.
        try {
            getMenuInflater().inflate(R.menu.bill, menu);

            if (Build.VERSION.SDK_INT >= 19) {
                MenuItem item = menu.getItem(2);
                item.setVisible(true);

            } else {
                MenuItem item = menu.getItem(2);
                item.setVisible(false);

            }
            MenuItem item2 = menu.getItem(1);
            item2.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    // Click event of menu actions
    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        // Both checks run independently; any other item goes straight to the superclass, whose
        // result is returned in every case.
        try {
            int id = item.getItemId();
            if (id == R.id.sending) {
                callSendEmailMethod();
            }
            if (id == R.id.print) {
                // for print
                createWebPrintJob(webview);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the payment summary report by email
     */
    private void callSendEmailMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(PaymentSummaryReportPreview.this)) {
                HashMap<String, String> post_values = new HashMap<String, String>();
                post_values.put("report_type", "email");
                post_values.put("from_date", fromdate);
                post_values.put("to_date", todate);
                post_values.put("clinic_list", cli_id);
                post_values.put("doc_id", userId);

                GetResponseFromAPI grfa = new GetResponseFromAPI(PaymentSummaryReportPreview.this, "report_payment_summ.php", post_values, "report_payment_summ", true);
                grfa.execute();
            } else {
                Toast.makeText(PaymentSummaryReportPreview.this, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "callSendEmailMethod()", "None");
        }
    }


    /*
     * Print to a pdf method for specific API (i.e. API 19)
     */
    @TargetApi(19)
    private void createWebPrintJob(WebView webView) {
        // Builds a print job from whatever page the WebView currently shows, named after the app
        // name plus " Print Test", with default print attributes; the system print UI takes over
        // from here.
        try {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            // Create a print job with name and adapter instance
            String jobName = getString(R.string.app_name) + " Print Test";
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "createWebPrintJob()", "None");
        }
    }

    /**
     * The email reply is not inspected: any reply tagged "report_payment_summ" shows "Email has
     * been sent" and then calls onBackPressed, which steps back in WebView history if it can
     * instead of closing.
     */
    @Override
    public void sendData(String result, String flag) {
        try {
            if (flag.equalsIgnoreCase("preview")) {
                // A "preview" reply is HTML and replaces the WebView content directly.
                webview.loadData(result, "text/html", "UTF-8");
            } else if (flag.equalsIgnoreCase("report_payment_summ")) {
                Toast.makeText(PaymentSummaryReportPreview.this, "Email has been sent",
                        Toast.LENGTH_SHORT).show();
                this.onBackPressed();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, e, "PaymentSummaryReportPreview",
                    "sendData()", "yes");
        }
    }

    /**
     * Tapping the toolbar logo or title opens Home and finishes this screen.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == imageView || v == textView) {
                Intent i = new Intent(PaymentSummaryReportPreview.this, Home.class);
                startActivity(i);
                finish();
            }
        } catch (Exception ex) {
            Global_Variable_Methods.inserterror(PaymentSummaryReportPreview.this, userId, ex, "PaymentSummaryReportPreview",
                    "onClick()", "None");
        }
    }
}
