/*
 * Shows one of four portal pages inside the app, chosen by the "web" intent extra. bindViews sets
 * up the toolbar, reads the user id and maps "about", "term", "contact" or "privacy" to a page
 * under Global_Variable_Methods.portalurl. Any other value loads nothing. startWebView installs a
 * client that keeps link navigation inside the view and shows a loading dialog at most once per
 * activity, using the loadingShown field it shares with that client. Back steps through web
 * history before leaving the screen, and the logo or title returns to Home.
 */
package com.talsato.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.crashlytics.android.Crashlytics;

public class WebView extends AppCompatActivity implements View.OnClickListener {
    private android.webkit.WebView webView;
    /**
     * Set to 1 when the first loading dialog appears and never reset, so later page loads in this
     * activity show no dialog.
     */
    int loadingShown = 0;
    String webPage;

    private String userId = "";
    private SharedPreferences PrefsU_Id;

    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_web_view);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(WebView.this, userId, e, "WebView", "bindViews()", "None");
        }
    }

    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_webview);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            // The title is fixed text, whatever page is shown.
            textView.setText("CareSuite");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");

            // Requires the "web" extra; an intent without extras throws here, the exception is
            // logged and no page loads.
            webPage = getIntent().getExtras().getString("web");
            webView = (android.webkit.WebView) findViewById(R.id.webView2);
            if (webPage.equalsIgnoreCase("about")) {
                startWebView(Global_Variable_Methods.portalurl + "about.html");

            }
            else if (webPage.equalsIgnoreCase("term")) {
                startWebView(Global_Variable_Methods.portalurl + "terms.html");
            }
            else if (webPage.equalsIgnoreCase("contact")) {
                // Because the touch listener below consumes every event, the contact page also
                // cannot be scrolled or tapped by touch.
                webView.setClickable(false);
                webView.setFocusable(false);
                webView.setFocusableInTouchMode(false);
                // swallow all touches so the contact page is read-only
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                startWebView(Global_Variable_Methods.portalurl + "contact.html");
            }
            else if (webPage.equalsIgnoreCase("privacy")) {
                startWebView(Global_Variable_Methods.portalurl + "privacy.html");
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(WebView.this, userId, e, "WebView", "bindViews()", "None");
        }
    }

    /**
     * Sets up the client and settings before loading, so they apply from the first request.
     */
    private void startWebView(String url) {

        try {
            webView.setWebViewClient(new WebViewClient() {
                ProgressDialog progressDialog;

                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onLoadResource(android.webkit.WebView view, String url) {
                        // onLoadResource fires for every resource on a page; the two checks let
                        // only the first one open the dialog.
                        if (loadingShown == 0 && progressDialog == null) {
                            progressDialog = new ProgressDialog(WebView.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();
                            loadingShown = 1;

                        }
                    }

                    @Override
                    public void onPageFinished(android.webkit.WebView view, String url) {
                        try {
                            // Dismisses the dialog and clears it; loadingShown stays 1, so later
                            // resource loads do not reopen it.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
                WebSettings webSettings = webView.getSettings();
                // JavaScript is enabled before loadUrl, so the page's scripts run on the first
                // load.
                webSettings.setJavaScriptEnabled(true);
                webView.loadUrl(url);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(WebView.this, userId, e, "WebView", "startWebview()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Walks back through pages opened inside the view before closing the screen.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Back-press failures are logged to Crashlytics as well as printed.
            Crashlytics.logException(e);
        }
    }
    @Override
    public void onClick(View view) {
        try {
            // The logo and title both return to Home and close this screen.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(WebView.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(WebView.this, userId, e, "WebView", "onClick()", "None");
        }
    }


}
