/*
 * Loads the page given in the "url" extra into a WebView with JavaScript on, and keeps link
 * navigation inside the view. Back steps through the page history before closing the screen, while
 * the toolbar logo and title open a new Home and finish.
 */
package com.talsato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

/**
 * Shows the release notes page whose address comes in the "url" extra (Home's drawer).
 */
public class ReleaseNote extends AppCompatActivity implements View.OnClickListener {

    private android.webkit.WebView webView;
    private ImageView imageView;
    private TextView textView;
    /**
     * Read only so that errors can be logged with the user id.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_release_note);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_release_note);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Release Notes");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");

            webView = (android.webkit.WebView) findViewById(R.id.webView_release_note);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links open inside this screen, not in a browser.
            webView.setWebViewClient(new WebViewClient());
            // With no extras, getExtras returns null and this line throws; the catch logs it and
            // the page stays blank.
            webView.loadUrl(getIntent().getExtras().getString("url"));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReleaseNote.this, userId, e, "ReleaseNote", "onCreate()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                Intent intent = new Intent(ReleaseNote.this, Home.class);
                startActivity(intent);
                // Unlike back, this drops the page history and replaces the screen with Home.
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ReleaseNote.this, userId, e, "ReleaseNote", "onClick()", "None");
        }
    }
}
