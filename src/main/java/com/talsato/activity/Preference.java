/*
 * Screen where the user whose U_Id is stored in the "MyPrefs" shared preferences edits account
 * preferences kept on a server and partly mirrored locally. bindViews wires the views, loads
 * languages from the local database and posts a "select" request to preference_update.php;
 * sendData receives the reply and fills the widgets from the first list entry.
 * callUpdatePreferenceMethod validates the form and posts an "update" built from the current
 * widgets, after which sendData copies some of those choices into shared preferences. Four
 * collapsible sections are toggled by their headers in onClick. A separate set of static helpers
 * runs a camera or gallery pick, upright rotation and square crop for an image shown in a clinic
 * list adapter.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.LanguageAdapter;
import com.talsato.adapter.PreferenceClinicListAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.PreferencePojo;
import com.talsato.view.Base64;
import com.talsato.view.GetImageThumbnail;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;

/**
 * Acts as its own listener for three callback kinds: sendData receives server replies for the
 * requests it starts, onClick handles the toolbar logo and title, the section headers and several
 * check boxes, and onItemSelected tracks the language spinner. When saving, the widget states are
 * what gets sent.
 */
public class Preference extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ImageView imageView;
    private TextView textView;

    /**
     * Handle on the private "MyPrefs" file; it supplies the U_Id, polyclinic and allow_multi_lang
     * values read in bindViews and receives the values written in sendData.
     */
    private SharedPreferences PrefsU_Id;

    Button preferenceButton;
    /**
     * Request tag, set to "select" before the load request, which passes it on as the flag that
     * sendData later compares.
     */
    String isFrom = "";

    /**
     * Static so the static camera and permission helpers can pass it to the error logger; it holds
     * the U_Id read in bindViews and is null until bindViews first reads it.
     */
    static String S1;

    private DBHelper myDb;

    CheckBox chkemail;
    CheckBox chkinclude;
    CheckBox checkboxofincludemessage;
    CheckBox chksms ;
    CheckBox chkremind;

    CheckBox chkincoming;

    CheckBox checkboxofcalendar,chbx_report,chbx_list_profile,chkbx_enable_online_payment;
    CheckBox chkbx_payment_report;

    LinearLayout remindlayout;

    View  view1;
    View  view2;
    View  view3;



    /**
     * Start at "n" and keep any "y" for the life of the activity, since nothing in this class
     * resets them.
     */
    String email = "n";
    String sms = "n";
    String include = "n";
    String remindappt = "n";
    String incoming = "n";

    TextView tv_notification_preference, tv_patientlevel_preference, tv_calendar, tv_payment, tv_insta_suggestion;
    LinearLayout ll_notification_preference, ll_patientlevel_preference, ll_calendar, ll_payment, ll_payment_details;
    /**
     * Each flag records whether its section is open and is flipped only when its own header is
     * tapped or, for payment, by openPaymentOption; hide_all collapses the views but leaves these
     * flags as they are.
     */
    private boolean print_flag = false, notification_flag = false, patientlevel_flag = false, calendarlevel_flag = false, payment_flag = false;
    LinearLayout ll_sms_lang_preference;
    CheckBox chbx_english;
    CheckBox chbx_hindi;
    CheckBox chbx_marathi;
    CheckBox chbx_gujarati;
    /**
     * Languages from the local database; its selection drives str_lang through onItemSelected.
     */
    Spinner sp_languages_preference;
    /**
     * Shown only for polyclinic accounts; its spinner sets default_add_patient_dept.
     */
    LinearLayout ll_default_add_patient;
    Spinner sp_default_add_patient;
    List<LanguagePojo> languagesList;
    private LanguageAdapter adapterLanguage;
    /**
     * Credential fields for online payment; validate requires all three when online payment is
     * ticked, and both the update request and the saved preferences take their text as typed.
     */
    EditText et_private_api_key, et_private_auth_token, et_private_salt;

    /**
     * Any exception from inflating the layout or from bindViews goes to the error logger instead
     * of crashing the screen, so a partly bound screen can remain visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_preference);
            bindViews();
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "onCreate()", "None");
        }
    }


    /**
     * Binds every view and listener, then starts the server load; the order matters because the
     * "select" reply in sendData writes into these widgets and checks whether adapterLanguage was
     * set. Visibility of the reminder, language and default-department rows depends on the
     * polyclinic and allow_multi_lang values in MyPrefs, and an "isFor" extra of "payment" opens
     * the payment section last.
     */
    public void bindViews()
    {
        try{
            // The toolbar is kept in a shared static field; the logo and title found inside it
            // both lead to Home through onClick.
            Global_Variable_Methods.mToolbar = (Toolbar)findViewById(R.id.toolbar_preference);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            // Get a support ActionBar corresponding to this toolbar
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Title and home icon of the action bar are hidden so the custom logo and title views
            // inside the toolbar stand alone.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView)Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Preferences");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);


            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            S1 = PrefsU_Id.getString("U_Id","");
            myDb = new DBHelper(Preference.this);

            preferenceButton = (Button) findViewById(R.id.preferancebutton);
            // A null transformation method keeps the button text exactly as set instead of
            // applying the theme's text transform, such as all caps.
            preferenceButton.setTransformationMethod(null);
            chbx_list_profile = findViewById(R.id.chbx_list_profile);
            chkemail = (CheckBox) findViewById(R.id.checkboxofemail);
            chksms = (CheckBox) findViewById(R.id.checkboxofsms);

            chkinclude = (CheckBox) findViewById(R.id.checkboxofinclude);
            checkboxofincludemessage=(CheckBox)findViewById(R.id.checkboxofincludemessage);
            chbx_report = (CheckBox) findViewById(R.id.chbx_report);
            chkbx_payment_report = (CheckBox) findViewById(R.id.chkbx_payment_report);
            checkboxofcalendar = findViewById(R.id.checkboxofcalendar);
            // For polyclinic accounts the calendar option is relabelled; "y" in any case counts,
            // and a missing key reads as empty and keeps the layout label.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")){
                checkboxofcalendar.setText("Show all departments in calendar");
            }

            view1 = findViewById(R.id.view1);
            view2 = findViewById(R.id.view2);
            view3 = findViewById(R.id.view3);

            chkremind = (CheckBox)findViewById(R.id.checkboxofremind);
            chkincoming = (CheckBox)findViewById(R.id.checkboxofincoming);

            // Holds the reminder day count that validate checks and the update sends as
            // remind_appt_days; the field itself is declared further down.
            smsdays = (EditText)findViewById(R.id.preferencesmsdays);
            remindlayout = (LinearLayout)findViewById(R.id.preferencelinearremind);
            chkremind.setOnClickListener(this);


            ll_sms_lang_preference = (LinearLayout) findViewById(R.id.ll_sms_lang_preference);
            // The multi-language SMS row appears only when allow_multi_lang is "y" in any case; a
            // missing key defaults to "n" and hides it.
            if (PrefsU_Id.getString(Global_Variable_Methods.allow_multi_lang, "n").equalsIgnoreCase("y")) {
                ll_sms_lang_preference.setVisibility(View.VISIBLE);
            } else {
                ll_sms_lang_preference.setVisibility(View.GONE);
            }
            sp_languages_preference = (Spinner) findViewById(R.id.sp_languages_preference);
            sp_languages_preference.setOnItemSelectedListener(this);


            ll_default_add_patient = findViewById(R.id.ll_default_add_patient);
            // Same polyclinic value as above but defaulting to "n"; other accounts never see the
            // default-department choice, yet default_add_patient_dept is still sent with its
            // current value.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "n").equalsIgnoreCase("y")) {
                ll_default_add_patient.setVisibility(View.VISIBLE);
            } else {
                ll_default_add_patient.setVisibility(View.GONE);
            }
            sp_default_add_patient = findViewById(R.id.sp_default_add_patient);
            // Spinner positions are fixed: 0 means main clinic and maps to "n", 1 means department
            // and maps to "y". sendData relies on this order when it selects position 0 or 1 from
            // the server value.
            ArrayList<String> default_add_patient_list = new ArrayList<>();
            default_add_patient_list.add("Main Clinic (Shown to all department)");
            default_add_patient_list.add("Department");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, default_add_patient_list);
            sp_default_add_patient.setAdapter(adapter);
            sp_default_add_patient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (i == 0) {
                            default_add_patient_dept = "n";
                        } else {
                            default_add_patient_dept = "y";
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            chbx_english = (CheckBox) findViewById(R.id.chbx_english);
            chbx_english.setOnClickListener(this);
            chbx_hindi = (CheckBox) findViewById(R.id.chbx_hindi);
            chbx_hindi.setOnClickListener(this);
            chbx_marathi = (CheckBox) findViewById(R.id.chbx_marathi);
            chbx_marathi.setOnClickListener(this);
            chbx_gujarati = (CheckBox) findViewById(R.id.chbx_gujarati);
            chbx_gujarati.setOnClickListener(this);

            // Section headers: each tap goes through onClick, which collapses all sections via
            // hide_all and reopens this one unless its flag shows it was already open.
            tv_notification_preference = (TextView) findViewById(R.id.tv_notification_preference);
            tv_notification_preference.setOnClickListener(this);
            ll_notification_preference = (LinearLayout) findViewById(R.id.ll_notification_preference);

            tv_calendar = (TextView) findViewById(R.id.tv_calendar);
            tv_calendar.setOnClickListener(this);
            ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);

            tv_patientlevel_preference = (TextView) findViewById(R.id.tv_patientlevel_preference);
            tv_patientlevel_preference.setOnClickListener(this);
            ll_patientlevel_preference = (LinearLayout) findViewById(R.id.ll_patientlevel_preference);

            tv_payment = (TextView) findViewById(R.id.tv_payment);
            tv_payment.setOnClickListener(this);
            ll_payment = (LinearLayout) findViewById(R.id.ll_payment);

            // The details block and the suggestion link are shown as alternatives: ticked online
            // payment shows the details and hides the suggestion, unticked does the opposite; both
            // onClick and the select reply apply this pairing.
            ll_payment_details = (LinearLayout) findViewById(R.id.ll_payment_details);
            tv_insta_suggestion = (TextView) findViewById(R.id.tv_insta_suggestion);
            tv_insta_suggestion.setOnClickListener(this);
            chkbx_enable_online_payment = (CheckBox) findViewById(R.id.chkbx_enable_online_payment);
            chkbx_enable_online_payment.setOnClickListener(this);
            et_private_api_key = (EditText) findViewById(R.id.et_private_api_key);
            et_private_auth_token = (EditText) findViewById(R.id.et_private_auth_token);
            et_private_salt = (EditText) findViewById(R.id.et_private_salt);

            // U_Id is read again here and trimmed, so the database query and the request below use
            // the trimmed value, e.g. " 42 " becomes "42".
            PrefsU_Id = Preference.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            S1 = PrefsU_Id.getString("U_Id","");
            S1 = S1.trim();

            // Languages come from the local database for this user; with a null or empty result no
            // adapter is set, adapterLanguage stays null, the spinner stays empty, and str_lang
            // keeps its default unless the server reply changes it.
            languagesList = myDb.getAllLanguages(S1);
            if (languagesList!=null && languagesList.size()>0) {
                adapterLanguage = new LanguageAdapter(Preference.this, languagesList);
                sp_languages_preference.setAdapter(adapterLanguage);
            }

            String strUserspeacilization=PrefsU_Id.getString("Specialization", "");

            strUserspeacilization.split(",");
            // The reminder row is made visible first and hidden further down for polyclinic
            // accounts, together with its separator view1.
            remindlayout.setVisibility(View.VISIBLE);

            //To get Preference Details....
            isFrom = "select";
            // Saved preferences are loaded only when checkinternet reports a connection; offline,
            // the widgets keep their current state and a toast says so.
            if (Global_Variable_Methods.checkinternet(Preference.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id",S1);
                param.put("action","select");
                // Posts doc_id and action "select" to preference_update.php with isFrom as the
                // flag; the reply reaches sendData, whose "select" branch fills the widgets.
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(Preference.this,"preference_update.php",param,isFrom,true);
                getResponseFromAPI.execute();
            }
            else{
                Toast.makeText(this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
            }

            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                remindlayout.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }

            // Opening with the extra isFor set to "payment" (any case) expands the payment section
            // directly; this runs after the load request starts, so the section is open while the
            // reply is still pending.
            if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("isFor")){
                String isFor = getIntent().getExtras().getString("isFor");
                assert isFor != null;
                if (isFor.equalsIgnoreCase("payment")){
                    openPaymentOption();
                }
            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "bindVIews()", "None");
        }
    }

    /**
     * Opens the payment section without calling hide_all, so other sections keep their current
     * visibility; setting payment_flag means the next tap on the payment header closes it.
     */
    private void openPaymentOption() {
        try {
            payment_flag = true;
            tv_payment.setText(" - Payment");
            ll_payment.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Content URI of the image picked from the gallery, taken from the result for request code 2.
     */
    Uri selectedImage;

    /**
     * Saves the form; nothing is sent unless validate returns true. The public signature with a
     * single View argument is the form Android accepts for a layout onClick handler. Each check
     * box maps to "y" or "n" and text fields are sent as typed; for example, reminder ticked with
     * "3" days gives remind_appt "y" and remind_appt_days "3".
     */
    public void callUpdatePreferenceMethod(View view)
    {
        try{
            if(validate())
            {
                // These fields only ever move from "n" to "y" here. The request below reads the
                // check boxes directly, and sendData reads chkincoming rather than incoming.
                if(chkemail.isChecked()){
                    email = "y";
                }if(chksms.isChecked()){
                sms ="y"; }
                if(chkinclude.isChecked()){
                    include = "y";
                }
                if(checkboxofincludemessage.isChecked())
                {
                    include = "y";
                }
                if (checkboxofcalendar.isChecked()){
                    include = "y";
                }
                if(chkremind.isChecked()){
                    remindappt="y";
                }
                if(chkincoming.isChecked()){
                    incoming = "y";
                }

                // isFrom changes to "add", but the request below carries the literal flag
                // "update", and that literal is what sendData matches.
                isFrom = "add";
                // Offline, only a toast is shown and nothing is stored locally either, because the
                // local writes happen in sendData after a successful reply.
                if (Global_Variable_Methods.checkinternet(Preference.this)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id",S1);
                    param.put("notify_email",chkemail.isChecked()?"y":"n");
                    param.put("notify_sms",chksms.isChecked()?"y":"n");
                    param.put("show_caller_name",chkincoming.isChecked()?"y":"n");
                    param.put("send_daily_report",chbx_report.isChecked()?"y":"n");
                    param.put("remind_appt",chkremind.isChecked()?"y":"n");
                    // The day text is sent whatever the reminder box says, so an unticked reminder
                    // still sends the last typed or loaded value, possibly an empty string.
                    param.put("remind_appt_days",smsdays.getText().toString());
                    param.put("doctor_name_in_sms",checkboxofincludemessage.isChecked()?"y":"n");
                    param.put("include_clinic",chkinclude.isChecked()?"y":"n");
                    param.put("sms_payment_receipt",chkbx_payment_report.isChecked()?"y":"n");
                    // str_lang holds the language code last chosen in the spinner or loaded from
                    // the server, or "en" if neither happened.
                    param.put("sms_lang", str_lang);
                    // "y" until the department spinner or the select reply sets it.
                    param.put("default_add_patient_dept", default_add_patient_dept);
                    param.put("calendar_all_clinics",checkboxofcalendar.isChecked()?"y":"n");
                    param.put("list_profile",chbx_list_profile.isChecked()?"y":"n");
                    param.put("enable_online_payment",chkbx_enable_online_payment.isChecked()?"y":"n");
                    // Payment credentials are sent on every save, even when online payment is
                    // unticked.
                    param.put("instam_api_key",et_private_api_key.getText().toString());
                    param.put("instam_auth_token",et_private_auth_token.getText().toString());
                    param.put("instam_salt",et_private_salt.getText().toString());
                    param.put("action","update");

                    GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(Preference.this,"preference_update.php",param,"update",true);
                    getResponseFromAPI.execute();
                }
                else{
                    Toast.makeText(this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "changesetting()", "None");
        }

    }

    /**
     * Returns false when any rule fails, but checks every rule first so that all messages and
     * field errors appear at once. With the reminder ticked, the day text must be non-empty and
     * must not be exactly "0"; with online payment ticked, all three credential fields must be
     * non-empty. Any exception is logged and the method then returns true.
     */
    private boolean validate() {
        boolean valid = false;
        int invalid = 0;
        try {
            if (chkremind.isChecked()) {
                // Empty text shows only this first toast, since an empty string is not equal to
                // "0"; the text "0" shows only the second toast.
                if (smsdays.getText().toString().length() == 0) {
                    smsdays.requestFocus();
                    Toast.makeText(Preference.this, "Please Enter a number", Toast.LENGTH_SHORT).show();
                    invalid = 1;
                }
                if (smsdays.getText().toString().equalsIgnoreCase("0")) {
                    smsdays.requestFocus();
                    Toast.makeText(Preference.this, "Number should be greater than zero", Toast.LENGTH_SHORT).show();
                    invalid = 1;
                }
            }
            // The payment fields are marked with field errors rather than toasts; e.g. a ticked
            // box with only the salt filled sets errors on the key and token fields and fails.
            if (chkbx_enable_online_payment.isChecked()){
                if(et_private_api_key.getText().toString().isEmpty())
                {
                    invalid=1;
                    et_private_api_key.setError("Please enter private api key");
                }
                if(et_private_auth_token.getText().toString().isEmpty())
                {
                    invalid=1;
                    et_private_auth_token.setError("Please enter private auth token");
                }
                if(et_private_salt.getEditableText().toString().isEmpty())
                {
                    invalid=1;
                    et_private_salt.setError("Please enter private salt");
                }
            }
            if (invalid == 1) {
                return valid;
            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "validate()", "None");
        }
        return true;
    }

    /**
     * super.onBackPressed runs first, then SettingActivity is started as a new activity and this
     * one is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try
        {
            Intent i = new Intent(Preference.this, SettingActivity.class);
            startActivity(i);
            finish();
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "onBackPressed()", "None");
        }
    }

    String checkingsecond;
    String temp;
    EditText smsdays;
    /**
     * Server preference list parsed from "preferencelist"; the select branch reads only its first
     * element.
     */
    List<PreferencePojo> userList;

    /**
     * Handles the replies to both requests started here. The reply must be JSON with resp_status
     * and resp_message keys; a missing key throws and is logged. Only status "1" does anything:
     * flag "update" copies the current widget values into MyPrefs and shows a toast, and flag
     * "select" fills the widgets from the first preference entry. Any other status or flag leaves
     * the screen and the stored preferences as they were.
     */
    @Override
    public void sendData(String response, String flag) {

        try
        {
            JSONObject jsonObject = new JSONObject(response);

            String resp_status = jsonObject.getString("resp_status");
            // Read only so that a reply missing resp_message is treated as an error; the message
            // itself is not shown.
            jsonObject.getString("resp_message");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic List<PreferencePojo> type so
            // Gson can build typed elements from the JSON array.
            Type type = new TypeToken<List<PreferencePojo>>(){}.getType();

            if(resp_status.equalsIgnoreCase("1"))
            {
                if(flag.equalsIgnoreCase("update"))
                {
                    // The update reply's list is stored in userList, but the widgets are not
                    // refreshed from it.
                    userList = gson.fromJson(jsonObject.getJSONArray("preferencelist").toString(), type);


                    // Only these seven keys are mirrored locally after a save; the other options
                    // are kept only on the server. The values are read from the widgets when the
                    // reply arrives.
                    SharedPreferences.Editor prefsPrivateEditor = PrefsU_Id.edit();
                    prefsPrivateEditor.putString(Global_Variable_Methods.calendar_all_clinics, (checkboxofcalendar.isChecked())?"y":"n");
                    // ShowCaller follows chkincoming, matching show_caller_name as it was sent.
                    prefsPrivateEditor.putString("ShowCaller",(chkincoming.isChecked())?"y":"n");
                    prefsPrivateEditor.putString(Global_Variable_Methods.doc_sms_lang, str_lang);
                    prefsPrivateEditor.putString(Global_Variable_Methods.enable_online_payment,(chkbx_enable_online_payment.isChecked())?"y":"n");
                    prefsPrivateEditor.putString(Global_Variable_Methods.instam_api_key,(et_private_api_key.getText().toString()));
                    prefsPrivateEditor.putString(Global_Variable_Methods.instam_auth_token,(et_private_auth_token.getText().toString()));
                    prefsPrivateEditor.putString(Global_Variable_Methods.instam_salt,(et_private_salt.getText().toString()));
                    // apply writes to disk in the background, but getString on this preferences
                    // object sees the new values at once.
                    prefsPrivateEditor.apply();

                    Toast.makeText(Preference.this, "Preference saved successfully", Toast.LENGTH_SHORT).show();

                }
                else if(flag.equalsIgnoreCase("select"))
                {
                    // Only entry 0 is used; an empty list throws IndexOutOfBoundsException and a
                    // null getter value throws NullPointerException on equalsIgnoreCase, both
                    // landing in the catch block and leaving the later widgets unfilled.
                    userList = gson.fromJson(jsonObject.getJSONArray("preferencelist").toString(), type);

                    // These branches only tick boxes for "y"; a server value of "n" leaves a box
                    // as it already was rather than unticking it.
                    if (userList.get(0).getList_profile().equalsIgnoreCase("y")){
                        chbx_list_profile.setChecked(true);
                    }
                    if(userList.get(0).getNotify_email().equalsIgnoreCase("y"))
                    {
                        chkemail.setChecked(true);
                    }
                    if(userList.get(0).getNotify_sms().equalsIgnoreCase("y"))
                    {
                        chksms.setChecked(true);
                    }
                    if(userList.get(0).getInclude_clinic().equalsIgnoreCase("y"))
                    {
                        chkinclude.setChecked(true);
                    }

                    if(userList.get(0).getDoctor_name_in_sms().equalsIgnoreCase("y"))
                    {
                        checkboxofincludemessage.setChecked(true);
                    }

                    if (userList.get(0).getCalendar_all_clinics().equalsIgnoreCase("y")){
                        checkboxofcalendar.setChecked(true);
                    }

                    if (userList.get(0).getSms_payment_receipt().equalsIgnoreCase("y")){
                        chkbx_payment_report.setChecked(true);
                    }

                    if(userList.get(0).getSend_daily_report().equalsIgnoreCase("y"))
                    {
                        chbx_report.setChecked(true);
                    }

                    // A ticked reminder also makes the day field editable, the same as onClick
                    // does when the user ticks the box.
                    if(userList.get(0).getRemind_appt().equalsIgnoreCase("y"))
                    {
                        chkremind.setChecked(true);
                        smsdays.setEnabled(true);
                        smsdays.setFocusableInTouchMode(true);
                    }

                    // Only the codes en, hi, ma and gu are recognised; for example "hi" selects
                    // the spinner row the adapter reports for "hi" and sets str_lang to "hi",
                    // while any other code leaves both the spinner and str_lang unchanged.
                    if (userList.get(0).getSms_lang().equalsIgnoreCase("en")){
                        if (adapterLanguage != null) sp_languages_preference.setSelection(adapterLanguage.getPositionofLang("en"));
                        str_lang = "en";
                    } else if (userList.get(0).getSms_lang().equalsIgnoreCase("hi")){
                        if (adapterLanguage != null) sp_languages_preference.setSelection(adapterLanguage.getPositionofLang("hi"));
                        str_lang = "hi";
                    } else if (userList.get(0).getSms_lang().equalsIgnoreCase("ma")){
                        if (adapterLanguage != null) sp_languages_preference.setSelection(adapterLanguage.getPositionofLang("ma"));
                        str_lang = "ma";
                    } else if (userList.get(0).getSms_lang().equalsIgnoreCase("gu")){
                        if (adapterLanguage != null) sp_languages_preference.setSelection(adapterLanguage.getPositionofLang("gu"));
                        str_lang = "gu";
                    }

                    // Only "n" (any case) maps to the main clinic at position 0; every other
                    // value, including an empty string, selects the department at position 1.
                    if (userList.get(0).getDefault_add_patient_dept().equalsIgnoreCase("n")){
                        default_add_patient_dept ="n";
                        sp_default_add_patient.setSelection(0);
                    } else {
                        default_add_patient_dept ="y";
                        sp_default_add_patient.setSelection(1);
                    }

                    // Sets both the box and the details/suggestion visibility, because setChecked
                    // does not run the click listener that pairs them in onClick.
                    if (userList.get(0).getEnable_online_payment().equalsIgnoreCase("y")){
                        chkbx_enable_online_payment.setChecked(true);
                        tv_insta_suggestion.setVisibility(View.GONE);
                        ll_payment_details.setVisibility(View.VISIBLE);
                    } else {
                        chkbx_enable_online_payment.setChecked(false);
                        tv_insta_suggestion.setVisibility(View.VISIBLE);
                        ll_payment_details.setVisibility(View.GONE);
                    }
                    // A null credential keeps the field's current text; an empty string clears it.
                    if (userList.get(0).getInstam_api_key()!=null) {
                        et_private_api_key.setText(userList.get(0).getInstam_api_key());
                    }
                    if (userList.get(0).getInstam_auth_token()!=null){
                        et_private_auth_token.setText(userList.get(0).getInstam_auth_token());
                    }
                    if (userList.get(0).getInstam_salt()!=null){
                        et_private_salt.setText(userList.get(0).getInstam_salt());
                    }

                    // When the caller-name option is off, the local contact table is cleared
                    // through deleteContact and Sqllite_all_data is set to "y"; when it is on,
                    // only the box is ticked.
                    if(userList.get(0).getShow_caller_name().equalsIgnoreCase("y"))
                    {
                        chkincoming.setChecked(true);
                    }
                    else
                    {
                        DBHelper mydb = new DBHelper(Preference.this);
                        mydb.deleteContact();

                        SharedPreferences.Editor prefsPrivate = PrefsU_Id.edit();
                        prefsPrivate.putString("Sqllite_all_data","y");
                        prefsPrivate.apply();
                    }

                    // Here ShowCaller takes the trimmed server value, e.g. "y " is stored as "y".
                    SharedPreferences.Editor prefsPrivate = PrefsU_Id.edit();
                    prefsPrivate.putString("ShowCaller",userList.get(0).getShow_caller_name().trim());
                    prefsPrivate.apply();

                    // A stored count of "0" is shown as an empty field, e.g. "0" leaves it blank
                    // and "2" shows "2".
                    smsdays.setText(userList.get(0).getRemind_appt_days());

                    if(userList.get(0).getRemind_appt_days().equalsIgnoreCase("0"))
                    {
                        smsdays.setText("");
                    }
                }

            }

        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(Preference.this,S1,e,"Preference","sendData()","yes");

        }
    }

    /**
     * Shows a cancellable dialog explaining how to get the payment API key; the first-step text
     * and the second-step block are hidden, leaving the title and the link. Tapping the link opens
     * a fixed web address through an ACTION_VIEW intent.
     */
    private void showCreateInstamojoAccountDialog() {
        try {
            final Dialog dialog = new Dialog(Preference.this);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_create_instamojo_account_suggestion);
            // The dialog window is made full width with height fitted to its content.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView tv_link = dialog.findViewById(R.id.tv_link);
            TextView tv_title = dialog.findViewById(R.id.tv_title);
            tv_title.setText("To get API key please follow the below process.");
            TextView tv_step1 = dialog.findViewById(R.id.tv_step1);
            tv_step1.setVisibility(View.GONE);
            LinearLayout ll_step2 = dialog.findViewById(R.id.ll_step2);
            ll_step2.setVisibility(View.GONE);
            tv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open link in browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/medisuite-im-account"));
                    startActivity(intent);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Independent if checks, each comparing the tapped view by identity, so one tap matches at
     * most one branch. Tapping the toolbar logo or title opens Home and finishes this screen
     * without saving.
     */
    @Override
    public void onClick(View view) {

        try
        {
            if(view == imageView || view == textView)
            {
                Intent intent = new Intent(this, Home.class);
                this.startActivity(intent);
                ((Activity)this).finish();


            }
            // Keeps the details block and the suggestion link mutually exclusive; the check box
            // has already flipped its state when this listener runs.
            if (view == chkbx_enable_online_payment) {
                if (chkbx_enable_online_payment.isChecked()) {
                    ll_payment_details.setVisibility(View.VISIBLE);
                    tv_insta_suggestion.setVisibility(View.GONE);
                } else {
                    ll_payment_details.setVisibility(View.GONE);
                    tv_insta_suggestion.setVisibility(View.VISIBLE);
                }
            }
            if (view == tv_insta_suggestion) {
                showCreateInstamojoAccountDialog();
            }
            // Accordion behaviour: hide_all collapses all four sections and resets every header to
            // "+", then this section reopens with a "-" label unless its flag says it was open, in
            // which case it stays closed and the flag is cleared. E.g. the first tap on Payment
            // opens it and a second tap closes it.
            if (view == tv_payment) {
                hide_all();
                if (payment_flag) {
                    payment_flag = false;
                } else {
                    payment_flag = true;
                    tv_payment.setText(" - Payment");
                    ll_payment.setVisibility(View.VISIBLE);
                }
            }
            if (view == tv_notification_preference) {
                hide_all();
                if (notification_flag) {
                    notification_flag = false;
                } else {
                    notification_flag = true;
                    tv_notification_preference.setText(" - Notification");
                    ll_notification_preference.setVisibility(View.VISIBLE);
                }
            }
            if(view == tv_calendar)
            {
                hide_all();
                if (calendarlevel_flag) {
                    calendarlevel_flag = false;
                } else {
                    calendarlevel_flag = true;
                    tv_calendar.setText(" - Calendar");
                    ll_calendar.setVisibility(View.VISIBLE);
                }
            }
            if (view == tv_patientlevel_preference) {
                hide_all();
                if (patientlevel_flag) {
                    patientlevel_flag = false;
                } else {
                    patientlevel_flag = true;
                    tv_patientlevel_preference.setText(" - Patient Communication");
                    ll_patientlevel_preference.setVisibility(View.VISIBLE);
                }
            }

            // Unticking the reminder only disables the day field; its text stays and is still sent
            // in remind_appt_days on save.
            if(view==chkremind)
            {
                if(chkremind.isChecked())
                {
                    smsdays.setFocusableInTouchMode(true);
                    smsdays.setEnabled(true);
                }else{

                    smsdays.setEnabled(false);
                    smsdays.setFocusableInTouchMode(false);
                }

            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, S1, e, "Preference", "onClick()", "None");
        }



    }

    private void uncheck_all() {
        chbx_english.setChecked(false);
        chbx_hindi.setChecked(false);
        chbx_marathi.setChecked(false);
        chbx_gujarati.setChecked(false);

    }

    /**
     * Collapses every section and resets each header to its "+" label; the open/closed flags are
     * left to the callers in onClick.
     */
    private void hide_all() {

        tv_notification_preference.setText(" + Notification");
        tv_calendar.setText(" + Calendar");
        tv_patientlevel_preference.setText(" + Patient Communication");
        tv_payment.setText(" + Payment");

        ll_notification_preference.setVisibility(View.GONE);
        ll_patientlevel_preference.setVisibility(View.GONE);
        ll_calendar.setVisibility(View.GONE);
        ll_payment.setVisibility(View.GONE);
    }

    /**
     * Language code sent as sms_lang and stored as doc_sms_lang; stays "en" unless the spinner or
     * the select reply changes it.
     */
    String str_lang = "en";
    private boolean bill_flag = false;
    /**
     * Department default sent as default_add_patient_dept; "y" until the spinner listener or the
     * select reply sets it.
     */
    private String default_add_patient_dept = "y";

    /**
     * Listener for the language spinner only, because the department spinner has its own anonymous
     * listener; that spinner gets an adapter only when the language list is non-empty, so
     * adapterLanguage is set whenever this runs. Selecting position i stores that entry's language
     * code in str_lang.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        LanguagePojo languages = (LanguagePojo) adapterLanguage.getItem(i);
        str_lang = languages.getLang_code();
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    //For image Purpose...
    private static final int CAMERA_IMAGE_REQUEST = 1;
    /**
     * The path fields and fileUri are static so the static cameraOption can set them and
     * onActivityResult can read them when the camera returns.
     */
    private static String root = null;
    private static String imageFolderPath = null;
    private static String imageName = null;
    private static Uri fileUri = null;
    /**
     * Request codes handled in onActivityResult: 1 for camera capture, 2 for gallery pick and 3
     * for the crop step; the settings screen opened after a denial uses 111 and is handled in
     * onResume instead.
     */
    final int PIC_CROP = 3;
    /**
     * File the camera writes to; its path is read again for the EXIF orientation.
     */
    static File image;
    static String Image="Image";
    /**
     * Index of the clinic row chosen in selectImage; the crop result replaces the clinic at this
     * index.
     */
    private static int position;
    /**
     * Base64 text of the last gallery image or crop result, compressed as PNG; public and static,
     * so it can be read without an instance.
     */
    public static String ba1;
    /**
     * Clinic list and its adapter, updated when a crop result arrives.
     */
    private List<ClinicPojo> userListclinic;
    private PreferenceClinicListAdapter adapterPreference;
    public List<PatientPojo> userListpatient;

    /**
     * Runs only on API 23 and above. If CAMERA is already granted, the camera opens at once;
     * otherwise permission is requested with code 1212. onRequestPermissionsResult opens the
     * camera on a grant and shows a dialog on a denial.
     */
    public static void checkForPermissionMarshmallow(Activity context) {
        try {
            // Below API 23 this method does nothing; selectImage calls cameraOption directly on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ArrayList<String> strings = new ArrayList<String>();

                    if (context.checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        strings.add(CAMERA);
                    }

                    // Copies the list into the array form requestPermissions expects; with the
                    // check above it holds just CAMERA.
                    String[] strs = new String[strings.size()];
                    int i = 0;
                    for (String str : strings) {
                        strs[i] = str;
                        i++;
                    }

                    // 1212 is the request code that onRequestPermissionsResult in this class
                    // checks.
                    context.requestPermissions(strs, 1212); // To pass array on above condition
                } else {
                    cameraOption(context);
                }
            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(context, S1, e, "Profile", "checkForPermissionMarshmallow()", "None");
        }
    }

    /**
     * Prepares a fixed output file under external storage, records its path as the tag of the
     * adapter's static iv_lh view, and starts an ACTION_IMAGE_CAPTURE intent with request code 1
     * so the camera writes the full image to that file. The same name is used each time, so each
     * capture overwrites the previous one.
     */
    public static void cameraOption(Activity context)
    {
        try {
            // The folder is two levels deep: a folder of the same name inside another one at the
            // external storage root.
            root = Environment.getExternalStorageDirectory().toString()+"/Medisuite";
            imageFolderPath = root + "/Medisuite";

            File imagesFolder = new File(imageFolderPath);
            // mkdirs runs on every capture; an existing folder is left as it is and the result is
            // not checked.
            imagesFolder.mkdirs();
            imageName = "image.png";
            image = new File(imageFolderPath, imageName);
            fileUri =  Uri.fromFile(image);
            PreferenceClinicListAdapter.ViewHolder.iv_lh.setTag(imageFolderPath + (File.separator) + imageName);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write to fileUri, so the result intent may carry no
            // image and onActivityResult reads the picture through fileUri and image instead.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            context.startActivityForResult(takePictureIntent, CAMERA_IMAGE_REQUEST);
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(context,S1,e,"SettingActivity","cameraoption()","None");
        }
    }

    /**
     * Offers take photo, choose from gallery or cancel for the clinic row at pos, which is stored
     * in the static position field before the dialog shows. Take Photo goes through the permission
     * check on API 23 and up, otherwise straight to cameraOption; gallery uses ACTION_PICK on
     * external images with request code 2. Results arrive in the onActivityResult of the activity
     * passed as context.
     */
    public static void selectImage(final Activity context, int pos) {
        try {
            position = pos;
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Choices are matched by their label text, so renaming an option also means
                    // changing these comparisons.
                    if (options[item].equals("Take Photo")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkForPermissionMarshmallow(context);
                        } else {
                            cameraOption(context);
                        }

                    } else if (options[item].equals("Choose from Gallery")) {

                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        context.startActivityForResult(intent, 2);

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(context, S1, e, "Profile", "selectImage()", "None");
        }
    }

    /**
     * fromAppSettingPage is set just before the app settings screen opens after a denial; on
     * return it is cleared first and the permission check repeats, which opens the camera if
     * permission is now granted or asks again if not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            if (Global_Variable_Methods.fromAppSettingPage)
            {
                Global_Variable_Methods.fromAppSettingPage = false;
                checkForPermissionMarshmallow(Preference.this);
            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "AddPatient", "onResume()", "None");
        }
    }

    /**
     * Handles only code 1212. Any denied entry shows a dialog leading to this app's settings page;
     * otherwise, if at least one result exists, the camera opens. An empty result array, as for an
     * interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try
        {
            if(requestCode == 1212) {

                boolean denied = false;

                if(grantResults.length > 0){
                    for(int i=0; i<grantResults.length; i++)
                    {
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                        {
                            denied = true;
                            break;
                        }
                    }
                }
                if(denied == true)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                    builder.setMessage("Please enable camera permission from settings");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Setting the shared flag before leaving lets onResume repeat the
                            // permission check when the user comes back.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package: URI with this app's package name selects its own details
                            // page in the system settings.
                            Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(packageUri);
                            // Code 111 has no branch in onActivityResult; the return is handled
                            // through the flag in onResume.
                            startActivityForResult(intent, 111);
                        }

                    });
                    builder.show();
                }
                else if(grantResults.length > 0)
                {
                    cameraOption(Preference.this);
                }

            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, S1, e, "AddPatient", "onRequestPermissionsResult()", "None");
        }
    }

    /**
     * Handles results for camera (1), gallery (2) and crop (3), ignoring any result that is not
     * RESULT_OK, such as a cancelled capture. Camera and gallery images are loaded as thumbnails,
     * turned upright from EXIF, stored through getImageUri and passed to performCrop; the crop
     * result is Base64-encoded and set as the image of the selected clinic.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)

        {
            try
            {

                if(requestCode == CAMERA_IMAGE_REQUEST) {

                    super.onActivityResult(requestCode, resultCode, data);
                    if (resultCode == RESULT_OK) {
                        Bitmap bitmap;
                        switch(requestCode){
                            case 1:
                                try {
                                    GetImageThumbnail getImageThumbnail=new GetImageThumbnail();
                                    bitmap=getImageThumbnail.getThumbnail(fileUri,Preference.this);
                                    // Orientation is read from the captured file itself, since a
                                    // Bitmap carries no EXIF data.
                                    ExifInterface exif=new ExifInterface(image.getAbsolutePath());
                                    String orientation=exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                                    Matrix matrix=new Matrix();
                                    // Orientation is compared as text: "6" rotates 90 degrees, "3"
                                    // 180 and "8" 270; any other value, or null for a missing tag,
                                    // leaves the identity matrix. Calling equalsIgnoreCase on the
                                    // literal keeps a null tag from throwing.
                                    if("6".equalsIgnoreCase(orientation))
                                    {
                                        matrix.postRotate(90);
                                    }
                                    else if("3".equalsIgnoreCase(orientation))
                                    {
                                        matrix.postRotate(180);
                                    }
                                    else if("8".equalsIgnoreCase(orientation))
                                    {
                                        matrix.postRotate(270);
                                    }
                                    // createBitmap with the matrix returns a filtered, rotated
                                    // bitmap; e.g. a 300x400 thumbnail rotated 90 degrees becomes
                                    // 400x300.
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                                    // The rotated bitmap goes to getImageUri, and the URI it
                                    // returns is the input for the crop step.
                                    Uri tempUri=Global_Variable_Methods.getImageUri(this,bitmap);
                                    performCrop(tempUri);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The path tag set in cameraOption is replaced with "yes" after
                                // processing, also when reading the image ended in a caught I/O
                                // exception.
                                PreferenceClinicListAdapter.ViewHolder.iv_lh.setTag("yes");
                                break;
                            default:
                                Toast.makeText(Preference.this,"Something went wrong...",Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }
                }  else if (requestCode == 2) {
                    // For a gallery pick the image arrives as a content URI in the result intent;
                    // its file path is then looked up so EXIF can be read.
                    selectedImage = data.getData();
                    Bitmap bitmap = null;
                    try {
                        GetImageThumbnail getImageThumbnail=new GetImageThumbnail();
                        bitmap=getImageThumbnail.getThumbnail(selectedImage,Preference.this);
                        // The MediaStore DATA column gives a file path for the content URI, which
                        // ExifInterface below opens.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = this.getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            // The cursor is closed in finally, so it is released even if reading
                            // the column throws.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        ExifInterface exif=new ExifInterface(picturePath);
                        String orientation=exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        Matrix matrix=new Matrix();
                        if("6".equalsIgnoreCase(orientation))
                        {
                            matrix.postRotate(90);
                        }
                        else if("3".equalsIgnoreCase(orientation))
                        {
                            matrix.postRotate(180);
                        }
                        else if("8".equalsIgnoreCase(orientation))
                        {
                            matrix.postRotate(270);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
                        Uri tempUri=Global_Variable_Methods.getImageUri(this,bitmap);
                        performCrop(tempUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    PreferenceClinicListAdapter.ViewHolder.iv_lh.setTag("yes");

                    // The rotated thumbnail is encoded as PNG into Base64 in ba1; PNG is lossless,
                    // so Bitmap.compress ignores the quality value 30.
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 30, bao);
                    ba1 = Base64.encodeBytes(bao.toByteArray());
                }
                else if (requestCode == 3) {
                    // With return-data set in performCrop, the cropped image comes back as a
                    // Bitmap under the "data" extra rather than as a file.
                    Bundle extras = data.getExtras();
                    Bitmap thePic = extras.getParcelable("data");
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    thePic.compress(Bitmap.CompressFormat.PNG, 30, bao);
                    ba1 = Base64.encodeBytes(bao.toByteArray());

                    // Removing and then re-adding at the same index replaces the clinic in place
                    // and keeps the list order; notifyDataSetChanged then redraws the list with
                    // the new image.
                    ClinicPojo clinicpojo = userListclinic.get(position);
                    userListclinic.remove(position);
                    clinicpojo.setLhimage(thePic);
                    userListclinic.add(position, clinicpojo);
                    adapterPreference.notifyDataSetChanged();
                    PreferenceClinicListAdapter.ViewHolder.iv_lh.setTag("yes");
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(Preference.this, S1, e, "Profile", "onActivityResult()", "None");
            }
        }
    }
    /**
     * Starts the device's crop activity on outputUri with a 1:1 aspect and 600x600 output, asking
     * for the result bitmap in the intent, and expects it under request code 3. If no activity
     * handles the crop action, startActivityForResult throws ActivityNotFoundException and a toast
     * reports it instead.
     */
    private void performCrop(Uri outputUri) {
        try
        {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(outputUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 600);
            cropIntent.putExtra("outputY", 600);
            cropIntent.putExtra("return-data", true);

            startActivityForResult(cropIntent, PIC_CROP);
        }
        catch(ActivityNotFoundException anfe)
        {
            String errorMessage = "This device doesn't support the crop action!";
            Toast toast = Toast.makeText(Preference.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Sets the list's height to fit all rows so it shows in full without scrolling itself. Each
     * row is measured with the list width as size in UNSPECIFIED mode, the heights are summed and
     * one divider per gap is added; e.g. 3 rows of 100 px with a 2 px divider give 300 + 2x2 = 304
     * px. A list with no adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // In UNSPECIFIED mode the list width is only a hint, so rows measure at their preferred
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles
            // views measures one reused view for every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

}
