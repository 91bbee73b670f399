/*
 * Serves as the dashboard shown after login. It binds the module tiles and toolbar icons and reads
 * the signed-in user's state from the "MyPrefs" shared preferences. Each tap is routed to a module
 * screen only after two checks: the module's access row in the local database, and the remaining
 * subscription days. A status request goes to the server on creation and on each resume, and a
 * local broadcast triggers another while the screen is in the foreground. Server replies arrive in
 * sendData, keyed by a flag string; it rewrites preferences and the clinic and access tables, then
 * reruns checkSubscriptionInformation so the expiry banner matches the new values.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.AccountAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.accounts.Income_Expanse;
import com.talsato.modules.appointments.CalenderView;
import com.talsato.modules.appointments.MonthlyCalendarView;
import com.talsato.modules.billing.Billings;
import com.talsato.modules.patients.PatientList;
import com.talsato.modules.prescription.PrescriptionListAll;
import com.talsato.modules.reports.ReportHome;
import com.talsato.modules.sms_campaign.SmsMain;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.UserAccessPojo;
import com.talsato.pojo.UserAccountPojo;
import com.talsato.view.FragmentDrawer;
import com.talsato.view.Logout;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the drawer listener, as the response callback for account requests, and as
 * the click listener for every tile and toolbar icon. One onClick therefore dispatches on view
 * identity, and one sendData dispatches on the flag string passed with each request.
 */
public class Home extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, OnDataSendToActivity, View.OnClickListener {
    /**
     * Names a second preferences file, separate from "MyPrefs". Both status requests read only its
     * "regId" value and send it as the "gcm" parameter, and sendData checks whether that value is
     * empty.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Loaded from "U_Id" in bindViews and refreshed in Schedule_Appointment. Every inserterror
     * call passes it, so an error raised before bindViews assigns it is logged with null.
     */
    public String doc_id;
    private FragmentDrawer drawerFragment;
    private TextView title;
    private TextView expirydate;
    private TextView clickhere;
    /**
     * Handle to the "MyPrefs" file, which holds the login identity, subscription status, module
     * flags and account display values. Every access gate, banner decision and request parameter
     * in this class reads from it.
     */
    private SharedPreferences PrefsU_Id;
    SharedPreferences.Editor editor;
    TextView tv_account_doctor, tv_assistant_login;
    String version = "";
    private DBHelper myDb;
    List<ClinicPojo> userListclinic;
    List<ClinicPojo> clinicList;
    List<DoctorPojo> docDetail;
    /**
     * Set by callAccessMethod just before it sends a request, and passed as the last argument of
     * that request. It is true only when the type is "change_status".
     */
    private boolean isDialog;
    private SharedPreferences prefs;
    /**
     * Created in bindViews but registered only in onResume and unregistered in onPause. Broadcasts
     * therefore start a status request only while this screen is in the foreground.
     */
    private BroadcastReceiver mHandleMessageReceiver;
    List<UserAccessPojo> accessList;
    private List<UserAccountPojo> accountList;
    private ArrayList<PatientPojo> patientList;
    private List<LanguagePojo> languageList;
    private Dialog dialog;
    ImageView iv_settings;
    /**
     * Days left before the subscription expires, parsed in checkSubscriptionInformation. Every
     * module launcher requires it to be zero or more, so a value such as -1 blocks all gated
     * tiles. If parsing fails, the field keeps its previous value, which starts at 0.
     */
    private int diffInDays = 0;
    /**
     * Sent unchanged as the "imei" parameter of both status requests; within this class it holds
     * only its initial value.
     */
    private String imei = "";

    LinearLayout ll_account_name, ll_smscampaign, ll_patients, ll_settings, ll_appointments, ll_accounts, ll_reports, ll_bills, ll_prescription;
    private ImageView iv_contact_us;
    /**
     * Filled only when an access reply carries a "clinic_parent_id" key, and forwarded to
     * AddDepartment by the add-department prompt. It is null until such a reply has been handled.
     */
    private String clinic_parent_id;
    /**
     * Static handle to the running dashboard instance, assigned in setActionListener and cleared
     * in onDestroy.
     */
    public static Activity home;
    private ImageView iv_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_home);
            // The order matters. bindViews assigns the tile fields and setActionListener then
            // attaches listeners to them. If the listener step ran first, it would hit null views,
            // its own catch would swallow the error, and the tiles would never respond.
            setupActionBar();
            bindViews();
            setActionListener();
            // Hides the soft keyboard if a view already holds focus when the screen opens. Both
            // null checks keep this step from throwing on devices or states without focus or
            // without the input service.
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // doc_id may still be null here if bindViews failed before reading "U_Id".
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onCreate()", "None");
        }
    }


    private void setupActionBar() {
        try {
            // Stores the toolbar in a static field on Global_Variable_Methods, not only locally.
            // Schedule_Appointment later looks up a view through that shared reference.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_home);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView iv = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            // Hides the logo image, so the toolbar shows only the title and the two action icons.
            iv.setVisibility(View.GONE);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Talsato");
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Resets the title's layout params to wrap content with zero margins on every side.
            llp.setMargins(0, 0, 0, 0);
            title.setLayoutParams(llp);
            iv_contact_us = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_contact_us);
            iv_notification = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_notification);
            // Both toolbar icons route to this activity's onClick, which tells them apart by
            // comparing the clicked view with these fields.
            iv_contact_us.setOnClickListener(this);
            iv_notification.setOnClickListener(this);

            // Wires the navigation drawer fragment to the drawer layout and the shared toolbar.
            // Because this activity is its listener, drawer item taps arrive in
            // onDrawerItemSelected and then displayView.
            drawerFragment = (FragmentDrawer)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer1);
            drawerFragment.setUp(R.id.fragment_navigation_drawer1, (DrawerLayout) findViewById(R.id.drawer_layout1), Global_Variable_Methods.mToolbar);
            drawerFragment.setDrawerListener(this);
        } catch (Exception e) {
            // A failure here is only printed, not logged through inserterror as in most other
            // methods, and the rest of onCreate still runs.
            e.printStackTrace();
        }
    }

    private void setActionListener() {
        try {
            ll_patients.setOnClickListener(this);
            ll_settings.setOnClickListener(this);
            ll_appointments.setOnClickListener(this);
            ll_smscampaign.setOnClickListener(this);
            ll_accounts.setOnClickListener(this);
            ll_reports.setOnClickListener(this);
            ll_bills.setOnClickListener(this);
            ll_prescription.setOnClickListener(this);
            // The static home reference is set only after every listener call above has succeeded,
            // because an exception skips this assignment.
            home = this;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void bindViews() {
        try {
            // Mode 0 is the same value as Context.MODE_PRIVATE. This is the main preferences file
            // that every later read in this class uses.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            editor = PrefsU_Id.edit();
            // The second preferences file is opened here, but callAccessMethod and
            // callChangeToTrialMethod open their own local copies instead of using this field.
            prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            myDb = new DBHelper(this);
            doc_id = PrefsU_Id.getString("U_Id", "");
            // Clears three global clinic-changed flags each time the dashboard is created.
            // sendData clears them again after a fresh clinic list arrives.
            Global_Variable_Methods.isClinicChanged = false;
            Global_Variable_Methods.isClinicChangedforSMSList = false;
            Global_Variable_Methods.isClinicChangedforReport = false;
            ll_patients = (LinearLayout) findViewById(R.id.ll_patients);
            ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
            iv_settings = (ImageView) findViewById(R.id.iv_settings);
            ll_appointments = (LinearLayout) findViewById(R.id.ll_appointments);
            ll_smscampaign = (LinearLayout) findViewById(R.id.ll_smscampaign);
            ll_accounts = (LinearLayout) findViewById(R.id.ll_accounts);
            ll_reports = (LinearLayout) findViewById(R.id.ll_reports);
            ll_bills = (LinearLayout) findViewById(R.id.ll_bills);
            ll_prescription = (LinearLayout) findViewById(R.id.ll_prescription);
            expirydate = (TextView) findViewById(R.id.expirydate);
            clickhere = (TextView) findViewById(R.id.clickhere);

            ll_account_name = (LinearLayout) findViewById(R.id.ll_account_name);
            // The account-name row gets its listener here rather than in setActionListener. A tap
            // on it requests the account list through callGetAccountsMethod.
            ll_account_name.setOnClickListener(this);

            tv_account_doctor = (TextView) findViewById(R.id.tv_account_doctor);
            String mystring = PrefsU_Id.getString(Global_Variable_Methods.account_doctor, "");
            // Only "y" for multiple accounts makes the account row visible, and the doctor name is
            // then underlined across its full length to mark it as tappable. Any other value,
            // including a missing key, hides the row but still sets the plain text.
            if (PrefsU_Id.getString(Global_Variable_Methods.multiple_accounts, "").equalsIgnoreCase("y")) {
                ll_account_name.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(mystring);
                content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
                tv_account_doctor.setText(content);
            } else {
                ll_account_name.setVisibility(View.GONE);
                tv_account_doctor.setText(mystring);
            }
            tv_assistant_login = (TextView) findViewById(R.id.tv_assistant_login);
            // The user type defaults to "D" when missing. Only "A" or "AA" counts as an assistant
            // login, which shows the assistant name line; every other type hides it.
            if (PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("AA")) {
                tv_assistant_login.setVisibility(View.VISIBLE);
                tv_assistant_login.setText("Assistant login : " + PrefsU_Id.getString(Global_Variable_Methods.a_name, ""));
            } else {
                tv_assistant_login.setVisibility(View.GONE);
            }
            // Draws the expiry banner from cached preference values straight away. Each later
            // status or account reply reruns it with fresh server values.
            checkSubscriptionInformation();
            // The upgrade prompt appears only when the flag is present and equals "y". Either
            // button of that dialog writes "n", so it does not reappear on the next creation.
            if (PrefsU_Id.contains("version_upgrade_dialog") && PrefsU_Id.getString("version_upgrade_dialog", "n").equalsIgnoreCase("y")) {
                showVersionUpgradeDialog();
            }
            // Any local broadcast with the action "broadcast" makes this receiver send a new
            // status request of type "y". The receiver takes effect only after onResume registers
            // it.
            mHandleMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        callAccessMethod("y");
                    } catch (Exception e) {
                        // Errors raised inside the receiver are logged under the method label
                        // "onCreate()".
                        Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onCreate()", "None");
                    }
                }
            };
            String access_datetime = PrefsU_Id.getString(Global_Variable_Methods.access_date, Now.now());
            // Sends the first status request of this screen's life, with an empty type and no
            // progress dialog.
            callAccessMethod("y");
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "bindViews()", "None");
        }
    }

    private void checkSubscriptionInformation() {
        try {
            // Identity values compared below: U_Id is the logged-in doctor and SUBDOC is the
            // parent id stored by the account_details reply. Both are trimmed so that stray spaces
            // do not break the equality test.
            String parentdoc = PrefsU_Id.getString("U_Id", "").trim();
            String Subdoc = PrefsU_Id.getString("SUBDOC", "").trim();
            String S7 = PrefsU_Id.getString("Expirydate", "");
            S7 = S7.trim();
            String S2 = PrefsU_Id.getString("Trial", "");
            // The day count is stored as a string and defaults to "0". A non-numeric value throws
            // here, the outer catch logs it, and the banner stays as it was before this call.
            diffInDays = Integer.parseInt(PrefsU_Id.getString(Global_Variable_Methods.expirydaycount, "0").trim());
            // Only the statuses "success" (paid) and "trial" change the banner. Any other status,
            // such as "listing", leaves the expiry views exactly as the layout or an earlier call
            // left them.
            if (S2.equalsIgnoreCase("success") || S2.equalsIgnoreCase("trial")) {
                // Assistants (usertype "A" or "AA") skip straight to the branch that hides both
                // views. Only doctors ever see the expiry text or the renew link.
                if (!(PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("AA"))) {
                    // Parent doctor
                    if (Subdoc.equalsIgnoreCase(parentdoc)) {
                        try {
                            if (S2.equalsIgnoreCase("success")) {
                                // condition for Paid User
                                SpannableString content = new SpannableString("Click here to renew");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                clickhere.setText(content);
                                clickhere.setVisibility(View.VISIBLE);
                                expirydate.setVisibility(View.VISIBLE);
                                // Example: diffInDays 5 shows the expiry date after passing it
                                // through Date1, and 9 hides both views. Negative values also
                                // satisfy this test, so they first get a date text that the block
                                // below replaces.
                                if (diffInDays <= 8) {
                                    // 8 days or less to expire
                                    S7 = Global_Variable_Methods.Date1(S7);
                                    expirydate.setText("");
                                    expirydate.setText("Subscription will expire on " + S7 + ".");
                                } else {
                                    // show nothing
                                    expirydate.setVisibility(View.GONE);
                                    clickhere.setVisibility(View.GONE);
                                }
                                // Example: diffInDays -2 first shows the date message, then this
                                // block replaces it with "Subscription expired." and writes "no"
                                // to eight module flags. A later access reply rewrites those flags
                                // from the server and then calls this method again.
                                if (diffInDays < 0) {
                                    expirydate.setText("");
                                    expirydate.setText("Subscription expired.");
                                    // This local editor shadows the field of the same name. It is
                                    // applied immediately, so the "no" flags become visible in
                                    // memory to the next read.
                                    SharedPreferences.Editor editor = PrefsU_Id.edit();
                                    editor.putString("PatientModule", "no");
                                    editor.putString("DoctorModule", "no");
                                    editor.putString("Schedule", "no");
                                    editor.putString("Sms", "no");
                                    editor.putString("Account", "no");
                                    editor.putString("Report", "no");
                                    editor.putString("access_billing", "no");
                                    editor.putString("AddVisit", "no");
                                    editor.apply();
                                }
                            } else {
                                // condition for UnPaid user
                                SpannableString content = new SpannableString("Click here to subscribe");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                clickhere.setText(content);
                                clickhere.setVisibility(View.VISIBLE);
                                expirydate.setVisibility(View.VISIBLE);
                                // The trial branch uses the same eight-day threshold as the paid
                                // branch, with "subscribe" wording in place of "renew".
                                if (diffInDays <= 8) {
                                    // 8 days or less to expire

                                    S7 = Global_Variable_Methods.Date1(S7);
                                    expirydate.setText("");
                                    expirydate.setText("Trial period will expire on " + S7 + ".");
                                } else {
                                    // show nothing
                                    expirydate.setVisibility(View.GONE);
                                    clickhere.setVisibility(View.GONE);
                                }

                                // An expired trial disables the same eight module flags as an
                                // expired paid plan.
                                if (diffInDays < 0) {
                                    expirydate.setText("");
                                    expirydate.setText("Trial period expired.");
                                    SharedPreferences.Editor editor = PrefsU_Id.edit();
                                    editor.putString("PatientModule", "no");
                                    editor.putString("DoctorModule", "no");
                                    editor.putString("Schedule", "no");
                                    editor.putString("Sms", "no");
                                    editor.putString("Account", "no");
                                    editor.putString("Report", "no");
                                    editor.putString("access_billing", "no");
                                    editor.putString("AddVisit", "no");
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onCreate()", "None");
                        }
                    } else {
                        // Sub doctor
                        expirydate.setVisibility(View.GONE);
                        clickhere.setVisibility(View.GONE);
                        try {
                            if (diffInDays < 0) {
                                expirydate.setVisibility(View.VISIBLE);
                                expirydate.setText("Trial period expired.");

                                SharedPreferences.Editor editor = PrefsU_Id.edit();
                                editor.putString("PatientModule", "no");
                                editor.putString("DoctorModule", "no");
                                editor.putString("Schedule", "no");
                                editor.putString("Sms", "no");
                                editor.putString("Account", "no");
                                editor.putString("Report", "no");
                                editor.putString("access_billing", "no");
                                editor.putString("AddVisit", "no");
                                editor.apply();
                            }
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onCreate()", "None");
                        }
                    }
                } else {
                    // Assistant
                    expirydate.setVisibility(View.GONE);
                    clickhere.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "bindViews()", "None");
        }
    }

    /**
     * Builds the status request. Any type other than "change_status" is sent as an empty "type"
     * with no progress dialog; every call in this class passes "y", so this path always sends an
     * empty type.
     */
    private void callAccessMethod(String type) {
        try {
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

            HashMap<String, String> param = new HashMap<>();
            if (type.equalsIgnoreCase("change_status")) {
                param.put("type", type);
                isDialog = true;
            } else {
                param.put("type", "");
                isDialog = false;
            }
            // The doctor id, ref id and user type are read from "MyPrefs" at call time, so a
            // request made after an account switch carries the new identity. Ref id and user type
            // are sent twice, under login_ and plain keys.
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("login_user_type", PrefsU_Id.getString("usertype", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("user_name", PrefsU_Id.getString(Global_Variable_Methods.user_name, ""));
            // The regId comes from the second preferences file and is sent as an empty string when
            // absent.
            param.put("gcm", prefs.getString("regId", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", imei);

            if (Global_Variable_Methods.checkinternet(Home.this)) {
                // The request is tagged "access", the flag that selects the access branch of
                // sendData. When offline, no request is sent and only a toast appears.
                new GetResponseFromAPI(Home.this, "doctor_status.php", param, "access", isDialog).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "callAccessMethod()", "None");
        }

    }

    /**
     * This method shows version upgrade dialog.
     */
    private void showVersionUpgradeDialog() {
        try {
            // The dialog cannot be cancelled, so the user must choose Later or Now. Both buttons
            // write the same flag values, so the prompt clears either way.
            final Dialog dialog = new Dialog(Home.this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.version_upgrade_dialog);
            dialog.setCancelable(false);

            TextView tv_version_upgrade = (TextView) dialog.findViewById(R.id.tv_version_upgrade);
            TextView tv_later_version_upgrade = (TextView) dialog.findViewById(R.id.tv_later_version_upgrade);
            TextView tv_now_version_upgrade = (TextView) dialog.findViewById(R.id.tv_now_version_upgrade);

            // The server-supplied message replaces the layout's default text only when the
            // "version_msg" key exists.
            if (PrefsU_Id.contains("version_msg")) {
                tv_version_upgrade.setText(PrefsU_Id.getString("version_msg", ""));
            }

            // Reassigns the shared editor field. Both button listeners write through it, and each
            // applies its own changes.
            editor = PrefsU_Id.edit();
            tv_later_version_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    editor.putString("version_upgrade_dialog", "n");
                    // Writes "xx" to the version flag together with clearing the message, so this
                    // dialog's preference state resets whichever button is tapped.
                    editor.putString("version_flag", "xx");
                    editor.putString("version_msg", "");
                    editor.apply();
                }
            });

            tv_now_version_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    editor.putString("version_upgrade_dialog", "n");
                    editor.putString("version_flag", "xx");
                    editor.putString("version_msg", "");
                    editor.apply();
                    // Opens the store listing for this app's own package name with a plain
                    // ACTION_VIEW intent. Preferences are cleared first, so the prompt does not
                    // return even if the store fails to open.
                    final String appPackage = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                    startActivity(intent);
                }
            });

            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "showVersionUpgradeDialog()", "None");
        }
    }

    private void checkForPermissionMarshmallow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If the CALL_PHONE permission is missing, it is requested with code 1212. If it
                // is already granted, the call is placed at once. On devices below API 23 this
                // method does nothing, so needhelp handles those devices itself.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    List<String> strings = new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        strings.add(Manifest.permission.CALL_PHONE);
                    }

                    // Copies the list into the array form that requestPermissions expects. The
                    // list holds at most the single CALL_PHONE entry.
                    String[] strs = new String[strings.size()];
                    int i = 0;
                    for (String permission : strings) {
                        strs[i] = permission;
                        i++;
                    }
                    // Request code 1212 must match the branch in onRequestPermissionsResult, which
                    // places the call once the permission is granted.
                    requestPermissions(strs, 1212);
                } else {
                    // ACTION_CALL dials without user confirmation and needs the CALL_PHONE
                    // permission, which was checked just above.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:5550100200"));
                    startActivity(callIntent);
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Login", "checkformarshmallow()", "None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionDenied = false;
        try {
            if (requestCode == 1212) {
                // An empty result array, such as from an interrupted request, leaves
                // permissionDenied false. The call branch below also requires a non-empty array,
                // so in that case nothing happens at all.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionDenied = true;
                            break;
                        }
                    }
                }

                if (permissionDenied) {

                    // On any denial, a dialog offers to open this app's system settings page. It
                    // sets the global fromAppSettingPage flag before leaving so that other code
                    // can tell the return came from there.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                } else if (grantResults.length > 0) {
                    // The call is placed only when no entry was denied and at least one result was
                    // returned.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:5550100200"));
                    startActivity(callIntent);
                }

            } else if (requestCode == 12) {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionDenied = true;
                            break;
                        }
                    }
                }
                if (permissionDenied) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setCancelable(false);
                    builder.setMessage("Please enable call permission from settings for App Notification");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Login", "onRequestpermissionresult()", "None");
        }
    }

    private void callGetAccountsMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();

            // The only parameter is the central doctor id. Passing this activity as the callback
            // makes the reply arrive in sendData with the flag "accounts".
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));

            if (Global_Variable_Methods.checkinternet(Home.this)) {
                new GetResponseFromAPI(Home.this, this, "login_accounts.php", param, "accounts", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*This method will show doctor accounts dialog*/
    private void showAccountDialog() {
        try {
            // The dialog is kept in a field so that the account_details branch of sendData can
            // dismiss it once a chosen account's data has loaded.
            dialog = new Dialog(Home.this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_my_accounts);

            ListView lv_accounts = (ListView) dialog.findViewById(R.id.lv_accounts);
            // The adapter receives the list parsed by the "accounts" branch of sendData. This
            // dialog opens only when that list has more than one entry.
            AccountAdapter accountAdapter = new AccountAdapter(this, accountList);
            lv_accounts.setAdapter(accountAdapter);

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*This dialog will be used to ask user to add new department.*/
    private void showAddDepartmentDialog() {
        try {
            // The wording is "department" for polyclinic accounts ("y") and "clinic" otherwise,
            // and both lead to the same AddDepartment screen.
            String value = "clinic";
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                value = "department";
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Home.this);
            builder.setMessage("Please add atleast one " + value + " for this module.").setPositiveButton("Add", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Opens AddDepartment in add mode with an empty clinic_id. clinic_parent_id
                    // comes from the last access reply and is null if no reply has carried it yet.
                    Intent intent = new Intent(Home.this, AddDepartment.class);
                    intent.putExtra("clinic_parent_id", clinic_parent_id);
                    intent.putExtra("clinic_id", "");
                    intent.putExtra("isEdit", "n");
                    startActivity(intent);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Patient() {
        try {
            // The gate shared by the module launchers: look up the local access row for this user
            // and module, then require access_module "y" and diffInDays at zero or more. Example:
            // a row of "y" with diffInDays -1 still shows "access denied".
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "patients", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Gson gson = new Gson();
                Type type1 = new TypeToken<List<ClinicPojo>>() {
                }.getType();
                // Clinics are stored as a JSON string and parsed into a list here. A null or empty
                // result sends the user to the add-department prompt instead of the patient list.
                String clinics = myDb.getAllClinics(PrefsU_Id.getString("U_Id", ""));
                userListclinic = gson.fromJson(clinics, type1);
                if (userListclinic != null && userListclinic.size() > 0) {
                    // Records this activity as the caller before launching, using the same global
                    // setter the appointment and trial paths use.
                    Global_Variable_Methods.setComingFromThisActivity(Home.this);
                    Intent i = new Intent(Home.this, PatientList.class);
                    startActivity(i);
                } else {
                    showAddDepartmentDialog();
                }
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Patient()", "None");
        }
    }

    public void settingsModule() {
        try {
            // Uses the same access gate with the module key "settings". Failures are logged under
            // the label "doctor()".
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "settings", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Intent i = new Intent(Home.this, SettingActivity.class);
                startActivity(i);
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "doctor()", "None");
        }
    }

    public void Schedule_Appointment() {
        try {
            // Gated on the "appointments" access row, then on at least one local clinic, then on
            // connectivity. Each failed step shows its own message or prompt.
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "appointments", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Gson gson = new Gson();
                Type type1 = new TypeToken<List<ClinicPojo>>() {
                }.getType();
                String clinics = myDb.getAllClinics(PrefsU_Id.getString("U_Id", ""));
                userListclinic = gson.fromJson(clinics, type1);
                if (userListclinic != null && userListclinic.size() > 0) {
                    if (Global_Variable_Methods.checkinternet(Home.this)) {
                        // Reloads preferences and the doctor id before launching, so the calendar
                        // setup below uses current values even if an account switch happened since
                        // bindViews.
                        PrefsU_Id = getSharedPreferences("MyPrefs", 0);
                        title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
                        doc_id = PrefsU_Id.getString("U_Id", "");

                        // The saved default clinic takes precedence and the first local clinic is
                        // the fallback, with backticks turned into apostrophes only in that
                        // fallback name. The fallback argument is built on every call, which the
                        // non-empty check above makes possible.
                        Global_Variable_Methods.clinic_nameforCalendar = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "'"));
                        Global_Variable_Methods.clinic_idforCalendar = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());

                        Global_Variable_Methods.setComingFromThisActivity(Home.this);
                        // The layout default is "three". Only the stored value "month" opens the
                        // monthly calendar, and every other value opens CalenderView.
                        if (!PrefsU_Id.getString("calendar_view", "three").equalsIgnoreCase("month")) {
                            Intent i = new Intent(Home.this, CalenderView.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(Home.this, MonthlyCalendarView.class);
                            startActivity(i);
                        }
                    } else {
                        Toast.makeText(Home.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showAddDepartmentDialog();
                }
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Schedule_Appointment()", "None");
        }
    }

    public void Account() {
        try {
            // Gated on the "accounts" access row and a non-negative day count before opening the
            // income and expense screen.
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "accounts", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Intent i = new Intent(Home.this, Income_Expanse.class);
                startActivity(i);
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Account()", "None");
        }
    }

    public void report() {
        try {
            // Gated on the "reports" access row and a non-negative day count before opening
            // ReportHome.
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "reports", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Intent i = new Intent(Home.this, ReportHome.class);
                startActivity(i);
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Report()", "None");
        }
    }

    public void bills() {
        try {
            // Gated on the "billing" access row and a non-negative day count before opening
            // Billings.
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "billing", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Intent i = new Intent(Home.this, Billings.class);
                startActivity(i);
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Report()", "None");
        }
    }


    public void smscampaign() {
        try {
            // The country check comes before the access check. Example: a country code of "US", or
            // none stored, shows "Coming soon" whatever the user's access row says.
            if (!PrefsU_Id.getString(Global_Variable_Methods.country_code, "").equalsIgnoreCase("IN")) {
                Toast.makeText(Home.this, "Coming soon", Toast.LENGTH_SHORT).show();
            } else {
                UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "sms_campaign", "");
                if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                    Intent l1 = new Intent(Home.this, SmsMain.class);
                    startActivity(l1);
                } else {
                    Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "myworld()", "None");
        }
    }


    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        try {
            // Assistants have no change-password item, so their drawer positions run one lower.
            // Example: position 6 logs out an assistant but opens release notes for anyone else.
            if (PrefsU_Id.getString("usertype", "").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "").equalsIgnoreCase("AA")) {

                switch (position) {
                    case 0:
                        /**
                         * On clicking Refer
                         */
                        Intent refer = new Intent(Home.this, ReferActivity.class);
                        startActivity(refer);
                        break;
                    case 1:
                        /**
                         * On clicking My Rewards
                         */
                        Intent reward = new Intent(Home.this, MyRewardsActivity.class);
                        startActivity(reward);
                        break;
                    case 2:
                        /**
                         * On clicking Share app
                         */
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares the global ShareLink text through a plain ACTION_SEND intent
                        // without a chooser, so the system decides how to pick a target.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Global_Variable_Methods.ShareLink);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case 3:
                        // About page
                        Intent about = new Intent(Home.this, WebView.class);
                        about.putExtra("web", "about");
                        startActivity(about);
                        break;

                    case 4:
                        // Feedback
                        Intent feedback = new Intent(Home.this, Feedback.class);
                        startActivity(feedback);
                        break;
                    case 5:
                        //Talsato Release Notes
                        Intent release = new Intent(Home.this, ReleaseNote.class);
                        // The release notes URL is the global base address joined with the page
                        // name "releasenote_android.php".
                        release.putExtra("url", Global_Variable_Methods.newphphttps + "releasenote_android.php");
                        startActivity(release);
                        break;
                    case 6:
                        //Code for Logout
                        if (Global_Variable_Methods.checkinternet(Home.this)) {
                            Logout l = new Logout();
                            l.logout(Home.this, PrefsU_Id.getString("U_Id", ""));

                        }
                        myDb.deletedatabase();
                        SharedPreferences.Editor editor = PrefsU_Id.edit();
                        // Clearing and applying first, then writing "isInstalled" and applying
                        // again, leaves that single key as the only preference that survives
                        // logout.
                        editor.clear();
                        editor.apply();

                        editor.putString("isInstalled", "y");
                        editor.apply();
                        Intent i = new Intent(Home.this, Login.class);
                        startActivity(i);
                        // Finishing after starting Login keeps Back from returning to this
                        // dashboard.
                        finish();
                        break;
                    default:
                        break;
                }

            } else {

                // Positions for doctors: 0 change password, 1 refer, 2 rewards, 3 share, 4 about,
                // 5 feedback, 6 release notes, 7 logout. Any other position is ignored.
                switch (position) {
                    case 0:
                        // Change password
                        changepassword();
                        break;
                    case 1:
                        /**
                         * On clicking Refer
                         */
                        Intent refer = new Intent(Home.this, ReferActivity.class);
                        startActivity(refer);
                        break;
                    case 2:
                        /**
                         * On clicking My Rewards
                         */
                        Intent reward = new Intent(Home.this, MyRewardsActivity.class);
                        startActivity(reward);
                        break;
                    case 3:
                        /**
                         * On clicking Share app
                         */
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Global_Variable_Methods.ShareLink);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);

                        break;
                    case 4:
                        // About page
                        Intent about = new Intent(Home.this, WebView.class);
                        about.putExtra("web", "about");
                        startActivity(about);
                        break;

                    case 5:
                        // Feedback
                        Intent feedback = new Intent(Home.this, Feedback.class);
                        startActivity(feedback);
                        break;
                    case 6:
                        //Talsato Release Notes
                        Intent release = new Intent(Home.this, ReleaseNote.class);
                        release.putExtra("url", Global_Variable_Methods.newphphttps + "releasenote_android.php");
                        startActivity(release);
                        break;
                    case 7:
                        //Code for Logout
                        if (Global_Variable_Methods.checkinternet(Home.this)) {
                            Logout l = new Logout();
                            l.logout(Home.this, PrefsU_Id.getString("U_Id", ""));

                        }
                        // Doctor logout runs the same steps as assistant logout: an optional
                        // server call, then a local database wipe, a preference reset that keeps
                        // "isInstalled", and a move to Login.
                        myDb.deletedatabase();
                        SharedPreferences.Editor editor = PrefsU_Id.edit();
                        editor.clear();
                        editor.apply();

                        editor.putString("isInstalled", "y");
                        editor.apply();
                        Intent i = new Intent(Home.this, Login.class);
                        startActivity(i);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "displayView()", "None");
        }
    }

    public void changepassword() {
        try {
            Intent i = new Intent(Home.this, ChangePassword.class);
            startActivity(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "changepassword()", "None");
        }
    }

    public void needhelp() {
        try {
            final Dialog dialog = new Dialog(Home.this, android.R.style.Theme_DeviceDefault_Dialog);
            // Gives the contact dialog a transparent window background so only the layout's own
            // shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_contactus);
            TextView email = (TextView) dialog.findViewById(R.id.contactus_email);
            email.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the email line only closes the dialog and launches nothing.
                    dialog.cancel();

                }
            });
            TextView calltext = (TextView) dialog.findViewById(R.id.contactus_call_text);
            LinearLayout ll_whatsapp = (LinearLayout) dialog.findViewById(R.id.ll_whatsapp);
            TextView tv_whatsapp = (TextView) dialog.findViewById(R.id.tv_whatsapp);
            ImageView iv_whatsapp = (ImageView) dialog.findViewById(R.id.iv_whatsapp);

            // The text, icon and row of the messaging entry all behave the same: close the dialog,
            // then open the chat.
            tv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        openWhatsapp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            iv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        openWhatsapp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ll_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        openWhatsapp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            calltext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // On API 23 and later the call goes through the runtime permission flow.
                        // Older devices place the call only if CALL_PHONE is already granted, and
                        // otherwise do nothing after closing the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkForPermissionMarshmallow();
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:5550100200"));
                            if (ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageView call = (ImageView) dialog.findViewById(R.id.contactus_call);
            call.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // The call icon repeats the call-text behaviour exactly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkForPermissionMarshmallow();
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:5550100200"));
                            if (ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(callIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "needhelp()", "None");
        }
    }

    /*Open Whatsapp*/
    private void openWhatsapp() {
        try {
            // SENDTO with an smsto URI, restricted to one messaging app's package, opens a chat
            // with that number. If the package is missing, startActivity throws and the catch only
            // prints the error.
            Uri mUri = Uri.parse("smsto:5550100200");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
            mIntent.setPackage("com.whatsapp");
            mIntent.putExtra("chat", true);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Payment_date(View view) {
        try {
            // Users whose country code is "IN" go to Payment_Screen with their email, name, plan
            // "1" and type "P". Everyone else goes to Payment_Screen_GooglePlay without extras,
            // and both paths finish this screen.
            if (PrefsU_Id.getString(Global_Variable_Methods.country_code, "").equalsIgnoreCase("IN")) {
                Intent i = new Intent(Home.this, Payment_Screen.class);
                Global_Variable_Methods.setComingFromThisActivity(new Home());
                i.putExtra("username", PrefsU_Id.getString(Global_Variable_Methods.DocEmail, ""));
                i.putExtra("docname", PrefsU_Id.getString("DocName", ""));
                i.putExtra("plan", "1");
                i.putExtra("Payment", "P");
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(Home.this, Payment_Screen_GooglePlay.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "Payment_date()", "None");
        }

    }


    @Override
    public void onClick(View view) {
        try {
            // The checks below are independent if statements, not else-ifs; each matches a single
            // view by identity.
            if(view==iv_notification){
                startActivity(new Intent(Home.this, PrivacySettingActivity.class));
            }
            if (view == ll_patients) {
                // A pay status of "listing" replaces each gated module tile with the
                // trial-activation prompt. The settings, contact, notification and account-name
                // views skip this check.
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    Patient();
                }
            }
            if (view == ll_settings) {
                settingsModule();
            }
            if (view == ll_appointments) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    // Offline, the appointments tile does nothing at all, because the toast inside
                    // Schedule_Appointment is reached only when this check passes.
                    if (Global_Variable_Methods.checkinternet(Home.this)) {
                        Schedule_Appointment();
                    }
                }
            }
            if (view == ll_smscampaign) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    smscampaign();
                }
            }
            if (view == ll_accounts) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    Account();
                }
            }
            if (view == ll_reports) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    report();
                }
            }
            if (view == ll_bills) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    bills();
                }
            }
            if (view == ll_prescription) {
                if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                    showActivateTrialDialog();
                } else {
                    prescriptions();
                }
            }
            if (view == iv_contact_us) {
                needhelp();
            }
            if (view == ll_account_name) {
                // Taps on the account name fetch the account list. The dialog appears only once
                // the reply arrives with more than one account.
                callGetAccountsMethod();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onClick()", "None");
        }

    }

    public void prescriptions() {
        try {
            // Prescriptions use the "patients" access row, not a separate module key, so patient
            // access also grants this screen. Errors here are only printed.
            UserAccessPojo  userAccessPojo= myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "module", "patients", "");
            if (userAccessPojo.getAccess_module().equalsIgnoreCase("y")&&diffInDays >= 0) {
                Intent intent = new Intent(Home.this, PrescriptionListAll.class);
                startActivity(intent);
            } else {
                Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showActivateTrialDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            // The activate button needs at least one local clinic before it asks the server to
            // switch to trial. Without one, it first opens ClinicUpdateNew in add mode.
            builder.setMessage("To access this feature please activate the trial version of Talsato.\n\nActivating this feature will not affect your profile in Talsato Listing platform, which is a completely free feature").setPositiveButton("Activate now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.dismiss();
                        Gson gson = new Gson();
                        Type type1 = new TypeToken<List<ClinicPojo>>() {
                        }.getType();
                        // Reads clinics for the doctor_id field loaded in bindViews, unlike the
                        // module launchers, which read "U_Id" again at tap time.
                        String clinics = myDb.getAllClinics(doc_id);
                        userListclinic = gson.fromJson(clinics, type1);
                        if (userListclinic != null && userListclinic.size() > 0) {
                            callChangeToTrialMethod();
                        } else {
                            Intent intent = new Intent(Home.this, ClinicUpdateNew.class);
                            intent.putExtra("isEdit", "n");
                            Global_Variable_Methods.setComingFromThisActivity(Home.this);
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "getOfflineAppointment()", "None");
        }
    }

    private void callChangeToTrialMethod() {
        try {
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            HashMap<String, String> param = new HashMap<>();
            // Sends "change_status" with fewer fields than callAccessMethod (no login_ref_id,
            // login_user_type or user_name) and always shows a progress dialog.
            param.put("type", "change_status");
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("gcm", prefs.getString("regId", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", imei);

            if (Global_Variable_Methods.checkinternet(Home.this)) {
                // The reply carries the "access" flag, so the same handler refreshes the pay
                // status, expiry and module flags after the switch to trial.
                new GetResponseFromAPI(Home.this, "doctor_status.php", param, "access", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "callAccessMethod()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag1) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both keys are required. A reply missing either throws JSONException, and the catch
            // at the end logs it. Any resp_status other than "1" only shows resp_message as a
            // toast.
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag1.equalsIgnoreCase("accounts")) {
                    Type type = new TypeToken<List<UserAccountPojo>>() {
                    }.getType();
                    accountList = gson.fromJson(jsonObject.getJSONArray("account_list").toString(), type);

                    // A single account, or none, shows nothing, because there is no other account
                    // to switch to.
                    if (accountList.size() > 1) {
                        showAccountDialog();
                    }
                } else if (flag1.equalsIgnoreCase("doctor_set_default")) {
                    Toast.makeText(this, "Default account changed successfully", Toast.LENGTH_SHORT).show();
                } else if (flag1.equalsIgnoreCase("account_details")) {
                    // Closes the account picker before replacing local data with the chosen
                    // account's data.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Type type = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    Type type1 = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    Type type2 = new TypeToken<List<TreatmentPojo>>() {
                    }.getType();
                    Type type3 = new TypeToken<List<RxPojo>>() {
                    }.getType();
                    Type type4 = new TypeToken<List<AppointmentPojo>>() {
                    }.getType();
                    Type type6 = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    Type type7 = new TypeToken<List<LanguagePojo>>() {
                    }.getType();

                    docDetail = gson.fromJson(jsonObject.getJSONArray("doctordetails").toString(), type);
                    clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), type1);
                    patientList = gson.fromJson(jsonObject.getJSONArray("patientlist").toString(), type6);
                    languageList = gson.fromJson(jsonObject.getJSONArray("languagelist").toString(), type7);
                    // The whole local database is wiped before the new account's patients,
                    // languages and clinics are inserted. Any list that arrives empty leaves its
                    // table empty.
                    myDb.deletedatabase();
                    // Patients are bulk-inserted under the new doctor id only when the list is
                    // non-empty, and "isPatientLoaded" is set to "y" only in that case.
                    if (patientList != null && patientList.size() != 0) {
                        myDb.deletePatientAll();
                        myDb.insertPatientsBulk(docDetail.get(0).getDoc_Id(), patientList);

                        SharedPreferences.Editor editor = PrefsU_Id.edit();
                        editor.putString("isPatientLoaded", "y");
                        editor.apply();
                    }
                    if (languageList != null && languageList.size() != 0) {
                        myDb.createLanguageTable();
                        for (int i = 0; i < languageList.size(); i++) {
                            myDb.insertLanguages(docDetail.get(0).getDoc_Id(), languageList.get(i).getLang_id(), languageList.get(i).getLanguage(), languageList.get(i).getLang_code());
                        }
                    }
                    SharedPreferences.Editor editor = PrefsU_Id.edit();
                    editor.putString(Global_Variable_Methods.polyclinic, docDetail.get(0).getPolyclinic());
                    editor.putString("U_Id", docDetail.get(0).getDoc_Id());
                    editor.putString(Global_Variable_Methods.central_doc_id, docDetail.get(0).getCentral_doc_id());
                    editor.putString(Global_Variable_Methods.account_doctor, docDetail.get(0).getAccount_doctor());
                    editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    editor.putString(Global_Variable_Methods.multiple_accounts, docDetail.get(0).getMultiple_accounts());
                    // This first batch is applied before the account label is redrawn. apply
                    // updates the in-memory preferences at once, so the reads just below see the
                    // new account name and multiple-accounts flag.
                    editor.apply();
                    String mystring = PrefsU_Id.getString(Global_Variable_Methods.account_doctor, "");
                    if (PrefsU_Id.getString(Global_Variable_Methods.multiple_accounts, "").equalsIgnoreCase("y")) {
                        ll_account_name.setVisibility(View.VISIBLE);
                        SpannableString content = new SpannableString(mystring);
                        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
                        tv_account_doctor.setText(content);
                    } else {
                        ll_account_name.setVisibility(View.GONE);
                        tv_account_doctor.setText(mystring);
                    }
                    // The same editor keeps collecting values after its earlier apply; the apply
                    // further down commits this second batch.
                    editor.putString(Global_Variable_Methods.enable_online_payment, docDetail.get(0).getEnable_online_payment());
                    editor.putString(Global_Variable_Methods.instam_api_key, docDetail.get(0).getInstam_api_key());
                    editor.putString(Global_Variable_Methods.instam_auth_token, docDetail.get(0).getInstam_auth_token());
                    editor.putString(Global_Variable_Methods.instam_salt, docDetail.get(0).getInstam_salt());
                    editor.putString(Global_Variable_Methods.doc_fname, docDetail.get(0).getDoc_First_Name());
                    editor.putString(Global_Variable_Methods.doc_lname, docDetail.get(0).getDoc_Last_Name());
                    editor.putString("DocName", docDetail.get(0).getDoc_First_Name() + " " + docDetail.get(0).getDoc_Last_Name());
                    editor.putString("doc_title", docDetail.get(0).getDoc_title());
                    editor.putString(Global_Variable_Methods.doc_dob, docDetail.get(0).getDoc_DOB());
                    editor.putString(Global_Variable_Methods.doc_gender, docDetail.get(0).getDoc_Gender());
                    editor.putString(Global_Variable_Methods.DocEmail, docDetail.get(0).getDoc_Email());
                    editor.putString(Global_Variable_Methods.doc_mobile, docDetail.get(0).getDoc_Mobile());
                    editor.putString("Degree", docDetail.get(0).getDoc_Qualification());
                    editor.putString("Specialization", docDetail.get(0).getDoc_Specialization());
                    editor.putString(Global_Variable_Methods.sto, docDetail.get(0).getDoc_Sto());
                    editor.putString(Global_Variable_Methods.doc_creation_date, docDetail.get(0).getDoc_Creation_Date());
                    editor.putString(Global_Variable_Methods.doc_modified_date, docDetail.get(0).getDoc_modified_date());
                    editor.putString("Path", docDetail.get(0).getImage_path());
                    editor.putString(Global_Variable_Methods.allow_multi_lang, docDetail.get(0).getAllow_multi_lang());
                    editor.putString(Global_Variable_Methods.doc_sms_lang, docDetail.get(0).getSms_lang());
                    editor.putString("isAppointmentLoaded", docDetail.get(0).getOffline_appt());
                    editor.putString("offline_patient", docDetail.get(0).getOffline_patient());
                    editor.putString("url", docDetail.get(0).getUrl_type());
                    editor.putString(Global_Variable_Methods.reg_no, docDetail.get(0).getReg_No());
                    editor.putString(Global_Variable_Methods.doc_experience, docDetail.get(0).getDoc_Experience());
                    // "Trial" and Paystatus both receive the same pay status, and
                    // checkSubscriptionInformation reads "Trial" to choose between the paid and
                    // trial banners.
                    editor.putString("Trial", docDetail.get(0).getDoc_paystatus());
                    editor.putString("Expirydate", docDetail.get(0).getExpiry_date());
                    editor.putString("expiry_date_format", docDetail.get(0).getExpiry_date_format());
                    editor.putString(Global_Variable_Methods.expirydaycount, docDetail.get(0).getExpirydaycount());
                    editor.putString("Profile", docDetail.get(0).getProfileComplete());
                    editor.putString(Global_Variable_Methods.b_address, docDetail.get(0).getB_Address());
                    editor.putString(Global_Variable_Methods.b_city, docDetail.get(0).getB_City());
                    editor.putString(Global_Variable_Methods.b_state, docDetail.get(0).getB_State());
                    editor.putString(Global_Variable_Methods.b_pincode, docDetail.get(0).getB_Pincode());
                    editor.putString("ParentId", docDetail.get(0).getDoc_Parent_Id());
                    // ParentId and SUBDOC both take the parent id. checkSubscriptionInformation
                    // compares SUBDOC with U_Id to tell a parent account from a sub-doctor.
                    editor.putString("SUBDOC", docDetail.get(0).getDoc_Parent_Id());
                    editor.putString(Global_Variable_Methods.a_name, docDetail.get(0).getA_name());
                    editor.putString("PatientModule", docDetail.get(0).getA_Patient());
                    editor.putString("Account", docDetail.get(0).getA_Accounts());
                    editor.putString("Schedule", docDetail.get(0).getA_Schedule());
                    editor.putString("Myworld", docDetail.get(0).getA_Myworld());
                    editor.putString("DoctorModule", docDetail.get(0).getA_Profile());
                    editor.putString("Report", docDetail.get(0).getA_Reports());
                    editor.putString("access_billing", docDetail.get(0).getAccess_billing());
                    editor.putString("Sms", docDetail.get(0).getSms().trim());
                    editor.putString("AddVisit", docDetail.get(0).getAdd_visit().trim());
                    editor.putString(Global_Variable_Methods.SUBDOCCOUNT, docDetail.get(0).getSubdoctorcount());
                    editor.putString(Global_Variable_Methods.colorcode, docDetail.get(0).getColor_code());
                    editor.putString(Global_Variable_Methods.clinic_color_code, docDetail.get(0).getClinic_color_code());
                    editor.putString(Global_Variable_Methods.calendar_all_clinics, docDetail.get(0).getCalendar_all_clinics());
                    editor.putString("ShowCaller", docDetail.get(0).getShow_caller_name());
                    editor.putString("DATE", Now.now());
                    editor.putString("app_version", Global_Variable_Methods.version);
                    editor.putString("GcmPresent", "yes");

                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    // Without a stored regId, the loaded flags for patients and appointments are
                    // removed even though the patient insert above may have just set one of them.
                    if (TextUtils.isEmpty(prefs.getString("regId", ""))) {
                        editor.remove("isPatientLoaded");
                        editor.remove("isAppointmentLoaded");
                    }
                    editor.remove("U_IdTemp");
                    editor.apply();

                    Global_Variable_Methods.isClinicChanged = false;
                    Global_Variable_Methods.isClinicChangedforSMSList = false;
                    Global_Variable_Methods.isClinicChangedforReport = false;
                    if (clinicList != null && clinicList.size() != 0) {
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                            Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                            Global_Variable_Methods.clinic_nameforReport = "All Departments";
                        } else {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                            Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                            Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                        }
                        String abc, ids = "";
                        // Joins every clinic id with commas. Example: ids "3", "8" and "15" give
                        // "3,8,15", and a single clinic gives just its id with no comma.
                        for (int i = 0; i < clinicList.size(); i++) {
                            abc = clinicList.get(i).getCli_id();
                            if (TextUtils.isEmpty(ids)) {
                                ids = ids + abc;
                            } else {
                                ids = ids + "," + abc;
                            }
                        }
                        // The first clinic in the server list becomes the default, both in the
                        // globals and in the "defaultclinicid" and "defaultclinicname" keys that
                        // Schedule_Appointment reads.
                        Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                        Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");

                        SharedPreferences.Editor editor110 = PrefsU_Id.edit();
                        editor110.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                        editor110.putString("clinicIds", ids);
                        editor110.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                        editor110.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                        editor110.apply();

                        Global_Variable_Methods.clinic_idforpatientDetail = ids;
                        myDb.deleteClinic();
                        // The clinic table is rebuilt from the raw JSON array, the same form that
                        // getAllClinics later returns for parsing.
                        myDb.insertClinic(docDetail.get(0).getDoc_Id(), jsonObject.getJSONArray("cliniclist").toString());
                    }

                    // Reruns the banner logic with the newly stored expiry values for this
                    // account.
                    checkSubscriptionInformation();
                } else if (flag1.equalsIgnoreCase("access")) {
                    Type type = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    // Uses the shared editor field. Its first batch is applied below, and later
                    // puts in the active branch are committed by a second apply.
                    editor = PrefsU_Id.edit();
                    ArrayList<DoctorPojo> docDetail = gson.fromJson(jsonObject.getJSONArray("access_details").toString(), type);
                    editor.putString(Global_Variable_Methods.call_access, "n");
                    editor.putString(Global_Variable_Methods.country_code, docDetail.get(0).getCountry_code_alpha2());
                    editor.putString(Global_Variable_Methods.country_name, docDetail.get(0).getCountry_name());
                    editor.putString(Global_Variable_Methods.currency_code, docDetail.get(0).getCurrency_code());

                    // Example: country "IN" stores a rupee sign followed by a space, a server
                    // symbol of "0" stores an empty string, and any other value is stored as
                    // received.
                    if (docDetail.get(0).getCountry_code_alpha2().equalsIgnoreCase("IN")) {
                        editor.putString(Global_Variable_Methods.currency_symbol, "₹ ");
                    } else if (docDetail.get(0).getCurrency_symbol().equalsIgnoreCase("0")) {
                        editor.putString(Global_Variable_Methods.currency_symbol, "");
                    } else {
                        editor.putString(Global_Variable_Methods.currency_symbol, docDetail.get(0).getCurrency_symbol());
                    }

                    editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    editor.putString("Trial", docDetail.get(0).getDoc_paystatus());
                    editor.putString("Expirydate", docDetail.get(0).getExpiry_date());
                    editor.putString("expiry_date_format", docDetail.get(0).getExpiry_date_format());
                    editor.putString(Global_Variable_Methods.expirydaycount, docDetail.get(0).getExpirydaycount());
                    editor.putString(Global_Variable_Methods.doc_status, docDetail.get(0).getDoc_status());
                    editor.putString(Global_Variable_Methods.multiple_accounts, docDetail.get(0).getMultiple_accounts());
                    editor.apply();


                    // Any status other than "active" forces the same sign-out the drawer logout
                    // uses: an optional server call, a database wipe, a reset that keeps
                    // "isInstalled", and a move to Login.
                    if (!docDetail.get(0).getDoc_status().equalsIgnoreCase("active")) {
                        if (Global_Variable_Methods.checkinternet(Home.this)) {
                            Logout l = new Logout();
                            l.logout(Home.this, PrefsU_Id.getString("U_Id", ""));
                        }
                        // This local DBHelper shadows the field; both operate on the same
                        // database.
                        DBHelper myDb = new DBHelper(Home.this);
                        myDb.deletedatabase();
                        SharedPreferences.Editor editor12 = PrefsU_Id.edit();
                        editor12.clear();
                        editor12.apply();
                        editor12.putString("isInstalled", "y");
                        editor12.apply();
                        Intent i = new Intent(Home.this, Login.class);
                        startActivity(i);
                        finish();
                    } else {

                        if (jsonObject.has("clinic_parent_id")) {
                            clinic_parent_id = jsonObject.getString("clinic_parent_id");
                        }

                        // Module flags are rewritten from the server, replacing any "no" values an
                        // earlier expiry check wrote. checkSubscriptionInformation then runs again
                        // and writes "no" once more if the count is still negative.
                        editor.putString("PatientModule", docDetail.get(0).getA_Patient());
                        editor.putString("DoctorModule", docDetail.get(0).getA_Profile());
                        editor.putString("Schedule", docDetail.get(0).getA_Schedule());
                        editor.putString("Sms", docDetail.get(0).getSms().trim());
                        editor.putString("Account", docDetail.get(0).getA_Accounts());
                        editor.putString("Report", docDetail.get(0).getA_Reports());
                        editor.putString("access_billing", docDetail.get(0).getAccess_billing());
                        editor.putString("AddVisit", docDetail.get(0).getAdd_visit().trim());
                        editor.putString(Global_Variable_Methods.calendar_all_clinics, docDetail.get(0).getCalendar_all_clinics());
                        editor.putString(Global_Variable_Methods.access_date, Now.now());
                        editor.putString(Global_Variable_Methods.call_access, "n");
                        editor.apply();

                        checkSubscriptionInformation();
                        Type type1 = new TypeToken<List<ClinicPojo>>() {
                        }.getType();
                        // This clinic block mirrors the one in account_details: it resets global
                        // labels, joins ids, stores the first clinic as default and rebuilds the
                        // clinic table.
                        clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), type1);
                        Global_Variable_Methods.isClinicChanged = false;
                        Global_Variable_Methods.isClinicChangedforSMSList = false;
                        Global_Variable_Methods.isClinicChangedforReport = false;
                        if (clinicList != null && clinicList.size() != 0) {
                            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                                Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                                Global_Variable_Methods.clinic_nameforReport = "All Departments";
                            } else {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                                Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                                Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                            }
                            String abc, ids = "";
                            for (int i = 0; i < clinicList.size(); i++) {
                                abc = clinicList.get(i).getCli_id();
                                if (TextUtils.isEmpty(ids)) {
                                    ids = ids + abc;
                                } else {
                                    ids = ids + "," + abc;
                                }
                            }
                            Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                            Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");

                            SharedPreferences.Editor editor110 = PrefsU_Id.edit();
                            editor110.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                            editor110.putString("clinicIds", ids);
                            editor110.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                            editor110.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                            editor110.apply();

                            Global_Variable_Methods.clinic_idforpatientDetail = ids;

                            myDb.deleteClinic();
                            myDb.insertClinic(docDetail.get(0).getDoc_Id(), jsonObject.getJSONArray("cliniclist").toString());
                        }
                        Type type_access = new TypeToken<List<UserAccessPojo>>() {
                        }.getType();
                        // The user-access table that every module gate reads is replaced only when
                        // the reply's list is non-empty. An empty list leaves the old rows in
                        // place.
                        accessList = gson.fromJson(jsonObject.getJSONArray("user_access").toString(), type_access);
                        if (accessList != null && accessList.size() != 0) {
                            myDb.deleteUserAccess();
                            myDb.insertUserAccessBulk(accessList);
                        }
                    }

                    // Redraws the account label from stored values after either branch above, so a
                    // changed multiple-accounts flag takes effect without restarting the screen.
                    String mystring = PrefsU_Id.getString(Global_Variable_Methods.account_doctor, "");
                    if (PrefsU_Id.getString(Global_Variable_Methods.multiple_accounts, "").equalsIgnoreCase("y")) {
                        ll_account_name.setVisibility(View.VISIBLE);
                        SpannableString content = new SpannableString(mystring);
                        content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
                        tv_account_doctor.setText(content);
                    } else {
                        ll_account_name.setVisibility(View.GONE);
                        tv_account_doctor.setText(mystring);
                    }
                }
            } else {
                Toast.makeText(Home.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (flag1.equalsIgnoreCase("access")) {
                Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "sendData()", "None");
            } else {
                Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "sendData()", "yes");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the assistant line on every resume, since the user type and assistant name
            // can change while other screens are open.
            if (PrefsU_Id.getString("usertype", "").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "").equalsIgnoreCase("AA")) {
                tv_assistant_login.setVisibility(View.VISIBLE);
                tv_assistant_login.setText("Assistant login : " + PrefsU_Id.getString(Global_Variable_Methods.a_name, ""));
            } else {
                tv_assistant_login.setVisibility(View.GONE);
            }

            String access_datetime = PrefsU_Id.getString(Global_Variable_Methods.access_date, Now.now());

            // A status request is sent on every return to this screen, so access rows, module
            // flags and expiry data are fetched again each time.
            callAccessMethod("y");

            // Registered here and unregistered in onPause. The pair keeps the receiver active only
            // while the screen is in the foreground and avoids registering it twice.
            LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, new IntentFilter("broadcast"));

            String profile = PrefsU_Id.getString("Profile", "");
            // Compares the first space-separated token of the stored and current Now.now() values.
            // An empty stored value splits to a single empty token, so the first resume always
            // counts as a new period.
            String[] t1 = PrefsU_Id.getString("DATE_Profile", "").split(" ");
            String[] t = Now.now().split(" ");
            if (!t1[0].equalsIgnoreCase(t[0])) {
                // The stamp is written before the profile check, so the prompt appears at most
                // once per token change, and a complete profile still updates the stamp.
                SharedPreferences.Editor editor = PrefsU_Id.edit();
                editor.putString("DATE_Profile", Now.now());
                editor.apply();
                if (profile.equalsIgnoreCase("n")) {

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Your profile is incomplete").setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).setPositiveButton("Complete Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                // Opening the profile needs the "DoctorModule" flag to be "yes" or
                                // "y". An expiry check that wrote "no" therefore blocks it.
                                String report = PrefsU_Id.getString("DoctorModule", "");
                                if (report.equalsIgnoreCase("yes") || report.equalsIgnoreCase("y")) {
                                    Intent i = new Intent(Home.this, Profile.class);
                                    i.putExtra("complete", "c");
                                    startActivity(i);
                                } else {
                                    Toast.makeText(Home.this, "access denied", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onResume()", "None");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Undoes the registration from onResume. If the receiver was never registered, the
            // exception is caught and logged.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Home.this, doc_id, e, "Home", "onPause()", "None");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it still points to this instance, so destroying an
        // older dashboard does not clear a newer one.
        if (home == this) {
            home = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back sends the user to the device launcher instead of finishing, so the dashboard
            // stays in its task and is not destroyed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
