/*
 * Runs the launch screen: it shows a full-screen layout, starts GCM push registration, and after a
 * two-second delay chooses the next screen from keys stored in the "MyPrefs" preferences. A
 * logged-in user who is offline goes straight to Home. If online, the stored app version is
 * compared with the current one, and version_update and account_details requests may be sent
 * through GetResponseFromAPI. Replies come back to sendData, picked out by the flag string given
 * to each request. A successful account_details reply rebuilds the local DBHelper database, copies
 * the first doctor record into preferences and static fields of Global_Variable_Methods, then
 * opens Home and closes this screen.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.utility.ServerUtilities;
import com.talsato.view.InternetConnectionCheck;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so that every GetResponseFromAPI created with MyActivity.this
 * can hand its response and flag to sendData.
 */
public class MyActivity extends Activity implements OnDataSendToActivity {
    String decider = "give";
    String userId = "";
    private DBHelper mydb;
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Splash delay in milliseconds: 2000 gives two seconds before the routing runnable runs.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * The "MyPrefs" store. It holds the login key U_Id, the saved app_version and DATE stamp, and
     * every profile field that sendData writes; the routing and request builders read it back.
     */
    private SharedPreferences PrefsU_Id;
    private SharedPreferences.Editor editor;
    private ArrayList<ClinicPojo> userListclinic;
    private List<PatientPojo> currentpatientList;
    private List<PatientPojo> patientList;
    List<DoctorPojo> docDetail;
    List<ClinicPojo> clinicList;
    List<AppointmentPojo> userList;
    List<TreatmentPojo> treatmentList;
    List<RxPojo> medicineList;
    private List<DoctorPojo> doctorList;
    private List<AppointmentPojo> appointmentList;
    InternetConnectionCheck internet;
    private List<DoctorPojo> userList1, userList2;
    ArrayList<PatientPojo> patient_list;
    List<PatientPojo> userListpatient;
    TextView tv_your;
    String flag;
    /**
     * Name of a second preference file. Only its "regId" entry is read here, both for the gcm
     * request parameter and to decide whether the loaded flags are cleared in sendData.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private String imei = "";
    private List<LanguagePojo> languageList;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Fabric.with(this, new Crashlytics());
            // Full-screen flags are set before setContentView, so the splash layout is laid out
            // without the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_my);
            // Mode 0 is private mode. userId is read once here and only labels error reports; it
            // is an empty string when no login is stored.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            internet = new InternetConnectionCheck(MyActivity.this);
            editor = PrefsU_Id.edit();
            mydb = new DBHelper(MyActivity.this);
            // This lookup must follow setContentView, because findViewById searches the layout
            // that was just set.
            tv_your = (TextView) findViewById(R.id.tv_your);
            tv_your.setTypeface(null, Typeface.ITALIC);

            // Make sure the device has the proper dependencies.

            GCMRegistrar.checkDevice(this);

            // Make sure the manifest was properly set.

            GCMRegistrar.checkManifest(this);

            // Listens for the custom DISPLAY_MESSAGE action. The matching unregisterReceiver call
            // is in onDestroy.
            registerReceiver(mHandleMessageReceiver,
                    new IntentFilter("builder.notification.DISPLAY_MESSAGE"));

            // Get GCM registration id

            final String regId = GCMRegistrar.getRegistrationId(this);

            // Check if regid already presents

            if (regId.equalsIgnoreCase("")) {

                // Device is not registered on GCM

                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

            } else if (!GCMRegistrar.isRegisteredOnServer(this)) {

                // Try to register again, but not in the UI thread.
                final Context context = this;
                // The task calls ServerUtilities.register off the UI thread. onPostExecute clears
                // mRegisterTask, so onDestroy cancels only a task that has not finished.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Register on our server
                        ServerUtilities.register(context, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }

                };
                // The three nulls fill the Void varargs parameter; doInBackground ignores its
                // params.
                mRegisterTask.execute(null, null, null);
            }

            // The Handler is created on the main thread, so run executes there once
            // SPLASH_TIME_OUT has passed, and until then the splash layout stays on screen.
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {

                    try {
                        // Routing order: a stored U_Id wins over isInstalled, and only the
                        // presence of each key is tested, so even an empty U_Id value counts as
                        // logged in.
                        if (PrefsU_Id.contains("U_Id")) {
                            // With a connection, checkVersionUpgrade decides. It may leave this
                            // screen open until the account_details reply reaches sendData.
                            // Without a connection, Home opens with whatever data is already
                            // cached.
                            if (Global_Variable_Methods.checkinternet(MyActivity.this)) {
                                checkVersionUpgrade();

                            } else {
                                Intent i = new Intent(MyActivity.this,
                                        Home.class);
                                startActivity(i);

                                // close this activity
                                finish();
                            }

                        } else if (PrefsU_Id.contains("isInstalled")) {
                            Intent i = new Intent(MyActivity.this,
                                    DocterReg.class);

                            // DocterReg is opened with the "Edit" extra set to "n".
                            i.putExtra("Edit", "n");
                            startActivity(i);

                            // close this activity
                            finish();
                        }

                        else {
                            // Neither key is stored, so Slide_Activity is opened.
                            Intent i = new Intent(MyActivity.this,
                                    Slide_Activity.class);
                            startActivity(i);

                            // close this activity
                            finish();

                        }
                    } catch (Exception e) {
                        // The runnable runs after onCreate has returned, so the outer try cannot
                        // catch its failures; this catch reports them instead.
                        Global_Variable_Methods.inserterror(MyActivity.this, userId, e, "MyActivity", "onCreate()", "None");
                    }
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyActivity.this, userId, e, "MyActivity", "onCreate()", "None");
        }


    }

    /**
     * Builds the account_details request from stored values. doc_id comes from U_Id, gcm from
     * regId in the GCM preference file, and url_type falls back to "https" when no "url" was
     * saved.
     */
    private void callGetAccountDetailsMethod() {
        try {
            final SharedPreferences prefs = getSharedPreferences(
                    PREFERENCES, Context.MODE_PRIVATE);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("gcm", prefs.getString("regId", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", imei);
            param.put("url_type", PrefsU_Id.getString("url", "https"));
            if (Global_Variable_Methods.checkinternet(MyActivity.this)) {
                // The flag "account_details" must match the string that sendData checks, or the
                // reply is only parsed for its status.
                GetResponseFromAPI getResponse = new GetResponseFromAPI(
                        MyActivity.this, "account_details.php", param,
                        "account_details", true);
                getResponse.execute();
            } else {
                // Offline here means nothing is sent and no screen change happens; the user stays
                // on the splash layout after the toast.
                Toast.makeText(MyActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Failures here are only printed, not passed to inserterror as most other methods do.
            e.printStackTrace();
        }
    }

    /**
     * Only request code 12 is handled; results for any other request code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Despite its name, this flag becomes true as soon as any result is DENIED, and the loop
        // stops there. For grantResults {GRANTED, DENIED} it is true at index 1. An empty array
        // leaves it false, so no dialog is shown.
        boolean gotAllPermissions = false;

        //Check if request is for phone state permission callback
        if (requestCode == 12) {
            try {
                //check if there are any permission results
                int permissionResultLength = grantResults.length;
                if (permissionResultLength > 0) {
                    //iterate through all the permission results
                    for (int counter = 0; counter < permissionResultLength; counter++) {
                        if (grantResults[counter] == PackageManager.PERMISSION_DENIED) {
                            gotAllPermissions = true;
                            break;
                        }
                    }
                }

                if (gotAllPermissions) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The shared static flag is set before the settings page opens, so
                            // code elsewhere can tell that the return came from that page.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI for this app's own package makes the settings action
                            // open this app's details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }

            } catch (Exception e) {

                Global_Variable_Methods.inserterror(MyActivity.this, userId,
                        e, "Login", "onRequestpermissionresult()",
                        "None");
            }
        }
    }

    /**
     * Sends user_name, version and source to version_update.php. The reply reaches sendData with
     * flag "version_update". sendData acts only on account_details, so a successful reply changes
     * nothing there, while a non-"1" status shows its resp_message as a toast.
     */
    private void callUpdateVersionMethod() {

        try {
            // Connectivity is tested on entry; without it the method does nothing, not even a
            // toast.
            if (Global_Variable_Methods.checkinternet(MyActivity.this)) {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("user_name", PrefsU_Id.getString(Global_Variable_Methods.user_name, ""));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");

                if (Global_Variable_Methods.checkinternet(MyActivity.this)) {
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(
                            MyActivity.this, "version_update.php", param,
                            "version_update", true);
                    getResponse.execute();
                } else {
                    Toast.makeText(MyActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for a stored user id. If the saved version matches the current one (ignoring
     * case), it refreshes "DATE" and goes straight Home. If the version changed, it reports the new
     * one (version_update). If it changed or was never saved, it fetches account details, and
     * sendData finishes this activity on success.
     */
    private void checkVersionUpgrade() {
        try {

            if (PrefsU_Id.contains("U_Id")) {


                if (PrefsU_Id.contains("app_version")) {

                    String curTime1 = PrefsU_Id.getString("app_version", "");

                    // Compared ignoring case. For example, a stored "2.1" and a current "2.1"
                    // match and lead straight to Home, while a stored "2.0" leads to both
                    // requests.
                    if (curTime1.equalsIgnoreCase(Global_Variable_Methods.version)) {

                        editor = PrefsU_Id.edit();
                        editor.putString("app_version", Global_Variable_Methods.version);
                        // Refreshes the DATE stamp with Now.now() on each launch that takes this
                        // fast path.
                        editor.putString("DATE", Now.now());
                        editor.apply();

                        Intent i = new Intent(MyActivity.this,
                                Home.class);
                        startActivity(i);

                        // close this activity
                        finish();

                    } else {
                        // Both requests are started one after the other with no wait between them.
                        // Only the account_details reply leads to navigation.
                        callUpdateVersionMethod();
                        callGetAccountDetailsMethod();
                    }
                } else {
                    // No saved app_version, as before any successful account_details sync, so only
                    // account details are fetched.
                    callGetAccountDetailsMethod();
                }
            }

        } catch (Exception e) {
            // The error report labels this method "callLoginMethod()".
            Global_Variable_Methods.inserterror(MyActivity.this, userId, e,
                    "MyActivity", "callLoginMethod()", "None");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The task is non-null only while it has not finished, because onPostExecute sets it
            // to null.
            if (mRegisterTask != null) {
                mRegisterTask.cancel(true);
            }
            GCMRegistrar.onDestroy(this);
            // Any exception from the GCM teardown or from unregistering is caught and logged, so
            // super.onDestroy below still runs.
            this.unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyActivity.this, userId, e,
                    "MyActivity", "onDestroy()", "None");
        }
        // Kept outside the try so the superclass teardown runs even when cleanup fails.
        super.onDestroy();
    }

    /**
     * Handles the DISPLAY_MESSAGE broadcasts registered in onCreate and onResume.
     */
    public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // An intent with no extras throws here and ends in the catch, which prints the
                // exception and logs it to Crashlytics.
                intent.getExtras().getString("message");

                // The wake lock is taken and released straight away, one after the other.
                WakeLocker.acquire(getApplicationContext());

                WakeLocker.release();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter("builder.notification.DISPLAY_MESSAGE"));
    }

    /**
     * Turns day/month/year text into year-month-day order. For example, "dd/mm/yyyy" becomes
     * "yyyy-mm-dd". Parts beyond the third are dropped. Fewer than three parts, or null text,
     * throw inside the try, so the method returns null.
     */
    public String Date(String text) {
        String date = null;

        try {
            String delimiter = "/";
            String[] temp = text.split(delimiter);

            String dd = temp[0];
            String mm = temp[1];
            String yyyy = temp[2];

            date = (yyyy + "-" + mm + "-" + dd);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyActivity.this, userId, e, "MyActivity", "Date()", "None");
        }
        return date;

    }

    /**
     * Parses every API reply. Only a "1" status with flag "account_details" does real work. Any
     * other non-"1" status shows the server message. Parsing failures go to inserterror with "yes"
     * as the last argument.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            // The response must be a JSON object with resp_status and resp_message. A missing key
            // throws JSONException before any state changes.
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("account_details")) {
                    Gson gson = new Gson();

                    // The TypeTokens keep the generic List element types that Gson needs, because
                    // List<...>.class cannot express them.
                    Type docDetailType = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    Type clinicType = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    Type doctorType = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    Type treatmentType = new TypeToken<List<TreatmentPojo>>() {
                    }.getType();
                    Type rxType = new TypeToken<List<RxPojo>>() {
                    }.getType();
                    Type appType = new TypeToken<List<AppointmentPojo>>() {
                    }.getType();
                    Type patientType = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    Type languageType = new TypeToken<List<LanguagePojo>>() {
                    }.getType();

                    // All eight arrays are parsed before the database is wiped. If any key is
                    // missing, getJSONArray throws here and the existing local data is left as it
                    // was.
                    docDetail = gson.fromJson(jsonObject.getJSONArray("doctordetails").toString(),
                            docDetailType);
                    clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(),
                            clinicType);
                    doctorList = gson.fromJson(jsonObject.getJSONArray("subdoctorlist_off").toString(),
                            doctorType);
                    treatmentList = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(),
                            treatmentType);
                    medicineList = gson.fromJson(jsonObject.getJSONArray("medicinelist").toString(),
                            rxType);
                    appointmentList = gson.fromJson(jsonObject.getJSONArray("appointmentlist").toString(),
                            appType);
                    patientList = gson.fromJson(jsonObject.getJSONArray("patientlist").toString(),
                            patientType);

                    languageList = gson.fromJson(jsonObject.getJSONArray("languagelist").toString(),
                            languageType);

                    // The database is wiped first and then rebuilt. Each table below is created
                    // and filled only when its list is non-empty, so an empty list leaves that
                    // table out.
                    mydb = new DBHelper(this);
                    mydb.deletedatabase();

                    //for subdoctors---------------------------
                    if (doctorList != null && doctorList.size() != 0) {
                        mydb.createSubDoctorsTable();
                        for (int i = 0; i < doctorList.size(); i++) {

                            // Each sub-doctor row stores its id, first and last name, and clinic
                            // id.
                            mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(),
                                    doctorList.get(i).getDoc_First_Name(),
                                    doctorList.get(i).getDoc_Last_Name(),
                                    doctorList.get(i).getClinic_id());

                        }
                    }

                    //for treatment--------------------------------
                    if (treatmentList != null && treatmentList.size() != 0) {
                        mydb.createTreatmentTable();
                        for (int i = 0; i < treatmentList.size(); i++) {

                            // Each treatment row copies the clinic name and ids, the treatment id,
                            // name, amount, dental chart and both dates, in that order.
                            mydb.insertTreatment(treatmentList.get(i).getCli_name(),
                                    treatmentList.get(i).getClinic_id(),treatmentList.get(i).getDoc_id(),
                                    treatmentList.get(i).getParent_doc_id(),
                                    treatmentList.get(i).getId(),
                                    treatmentList.get(i).getTreatment_name(),
                                    treatmentList.get(i).getAmount(),treatmentList.get(i).getDental_chart(),
                                    treatmentList.get(i).getCreation_date(),
                                    treatmentList.get(i).getModified_date());

                        }
                    }

                    //for patient data-------------------------------
                    if (patientList != null && patientList.size() != 0) {
                        // Patients are cleared and bulk-inserted under the first doctor's id, and
                        // then isPatientLoaded is set to "y".
                        mydb.deletePatientAll();

                        // An empty doctordetails array makes get(0) throw at this point, or later
                        // in the preference block. The catch then ends the method with no
                        // navigation, after the database has already been wiped.
                        mydb.insertPatientsBulk(docDetail.get(0).getDoc_Id(), patientList);

                        editor = PrefsU_Id.edit();
                        editor.putString("isPatientLoaded", "y");
                        editor.apply();

                    }

                    //for appointments------------------------
                    if (appointmentList != null && appointmentList.size() != 0) {
                        // Appointments are inserted in one bulk call, with no table-creation step
                        // here.
                        mydb.insertAppointmentBulk(appointmentList);
                    }

                    //for languageList------------------------
                    if (languageList != null && languageList.size() != 0) {
                        mydb.createLanguageTable();
                        for (int i = 0; i < languageList.size(); i++) {

                            // Languages are stored under the first doctor's id, together with each
                            // entry's id, name and code.
                            mydb.insertLanguages(docDetail.get(0).getDoc_Id(),
                                    languageList.get(i).getLang_id(),
                                    languageList.get(i).getLanguage(),
                                    languageList.get(i).getLang_code());

                        }
                    }

                    // All profile settings come from the first doctor record. They are gathered in
                    // one editor and written by the single apply further down.
                    editor = PrefsU_Id.edit();
                    editor.putString("usertype", docDetail.get(0).getUser_type());
                    editor.putString(Global_Variable_Methods.polyclinic, docDetail.get(0).getPolyclinic());
                    editor.putString(Global_Variable_Methods.central_doc_id, docDetail.get(0).getCentral_doc_id());
                    editor.putString("U_Id", docDetail.get(0).getDoc_Id());
                    editor.putString(Global_Variable_Methods.Ref_Id, docDetail.get(0).getRef_id());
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
                    editor.putString(Global_Variable_Methods.reg_no, docDetail.get(0).getReg_No());
                    editor.putString(Global_Variable_Methods.doc_experience, docDetail.get(0).getDoc_Experience());
                    editor.putString(Global_Variable_Methods.account_doctor, docDetail.get(0).getAccount_doctor());
                    editor.putString(Global_Variable_Methods.multiple_accounts, docDetail.get(0).getMultiple_accounts());
                    editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    // The same pay status value is stored under both the Paystatus key and
                    // "Trial".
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
                    // The parent doctor id is also stored under "SUBDOC".
                    editor.putString("SUBDOC", docDetail.get(0).getDoc_Parent_Id());
                    editor.putString(Global_Variable_Methods.a_name, docDetail.get(0).getA_name());
                    editor.putString("PatientModule", docDetail.get(0).getA_Patient());
                    editor.putString("Account", docDetail.get(0).getA_Accounts());
                    editor.putString("Schedule", docDetail.get(0).getA_Schedule());
                    editor.putString("Myworld", docDetail.get(0).getA_Myworld());
                    editor.putString("DoctorModule", docDetail.get(0).getA_Profile());
                    editor.putString("Report", docDetail.get(0).getA_Reports());
                    editor.putString("access_billing", docDetail.get(0).getAccess_billing());
                    // Both values are trimmed, so a null Sms or add_visit field throws a
                    // NullPointerException and aborts the sync.
                    editor.putString("Sms", docDetail.get(0).getSms().trim());
                    editor.putString("AddVisit", docDetail.get(0).getAdd_visit().trim());
                    editor.putString(Global_Variable_Methods.SUBDOCCOUNT, docDetail.get(0).getSubdoctorcount());
                    editor.putString(Global_Variable_Methods.colorcode, docDetail.get(0).getColor_code());
                    editor.putString(Global_Variable_Methods.clinic_color_code, docDetail.get(0).getClinic_color_code());
                    editor.putString(Global_Variable_Methods.calendar_all_clinics, docDetail.get(0).getCalendar_all_clinics());
                    editor.putString("ShowCaller", docDetail.get(0).getShow_caller_name());
                    editor.putString("url", docDetail.get(0).getUrl_type());
                    // DATE and app_version are stamped here, so the next launch with the same
                    // version takes the fast path in checkVersionUpgrade straight to Home.
                    editor.putString("DATE", Now.now());
                    editor.putString("app_version", Global_Variable_Methods.version);
                    editor.putString("GcmPresent", "yes");
                    SharedPreferences prefs = getSharedPreferences(
                            PREFERENCES, Context.MODE_PRIVATE);
                    // With no stored regId, both loaded flags are removed. This editor is applied
                    // after the earlier one, so isPatientLoaded ends up absent even if it was just
                    // set to "y".
                    if (TextUtils.isEmpty(prefs.getString("regId", ""))) {
                        editor.remove("isPatientLoaded");
                        editor.remove("isAppointmentLoaded");
                    }
                    // Any temporary id left under U_IdTemp is dropped.
                    editor.remove("U_IdTemp");
                    editor.apply();
                    // Clinic defaults are set only when the clinic list is non-empty; otherwise
                    // the previous static defaults are kept.
                    if (clinicList != null && clinicList.size() != 0) {
                        String ids = "";
                        // The polyclinic value read here is the one written just above, because
                        // apply updates the in-memory preferences at once.
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                            Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                            Global_Variable_Methods.clinic_nameforReport = "All Departments";
                        } else {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                            Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                            Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                        }


                        // Joins the clinic ids with commas. For example, ids "4", "9" and "12"
                        // become "4,9,12". The empty test means an empty first id gets no leading
                        // comma either.
                        for (int i = 0; i < clinicList.size(); i++) {

                            String abc = clinicList.get(i).getCli_id();
                            if (TextUtils.isEmpty(ids)) {
                                ids = ids + abc;
                            } else {
                                ids = ids + "," + abc;
                            }

                        }
                        Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                        // The first clinic becomes the default, with each backtick in its name
                        // replaced by an apostrophe.
                        Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");
                        // A separate editor writes the allowed-clinics value of the first clinic,
                        // the joined ids and the default clinic.
                        SharedPreferences.Editor editor110 = PrefsU_Id.edit();
                        editor110.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                        editor110.putString("clinicIds", ids);
                        editor110.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                        editor110.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                        editor110.apply();
                        Global_Variable_Methods.clinic_idforpatientDetail = ids;
                        // The clinic rows are replaced by the raw cliniclist JSON, stored under
                        // the first doctor's id.
                        mydb.deleteClinic();
                        mydb.insertClinic(docDetail.get(0).getDoc_Id(), jsonObject.getJSONArray("cliniclist").toString());
                    }

                    // The change flags are reset, since the static clinic selections were just set
                    // again.
                    Global_Variable_Methods.isClinicChanged = false;
                    Global_Variable_Methods.isClinicChangedforSMSList = false;
                    Global_Variable_Methods.isClinicChangedforReport = false;

                    // This is the only place where a successful sync leaves the splash screen.
                    Intent i = new Intent(MyActivity.this, Home.class);
                    startActivity(i);

                    // close this activity
                    finish();

                }
            } else {
                // Any reply with a non-"1" status, whatever its flag, only shows the server
                // message, and the user stays on this screen.
                Toast.makeText(MyActivity.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyActivity.this, userId, e, "Login", "CallLogin()", "yes");
        }


    }
}
