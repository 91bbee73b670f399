/*
 * Opens a subscription page in a WebView, built from the plan and amount intent extras and the
 * stored user id, and refreshes the whole account once the page finishes on login.php or
 * redirect.php. On that finish it reads the device id when phone-state permission allows, then
 * posts the stored account keys to account_details.php through GetResponseFromAPI with the tag
 * "login_check". sendData, the OnDataSendToActivity callback, parses the JSON account reply with
 * Gson, rebuilds the DBHelper tables, rewrites the "MyPrefs" preferences and the shared statics on
 * Global_Variable_Methods, and then opens Home. The "MyPrefs" file is shared state for every step:
 * its "url" key picks http or https, and its "U_Id" key identifies the user.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity  implements OnDataSendToActivity, SoundPool.OnLoadCompleteListener, View.OnClickListener {
    /**
     * User id sent in the subscription URL and passed to every error report. bindViews fills it
     * from "U_Id", or from "U_IdTemp" when "U_Id" is absent. It is static, so it keeps its last
     * value across instances.
     */
    private static String loggedInUserId="";
    private ProgressDialog dialog;
    /**
     * Preference key under which the registration id is read and then sent as the "gcm" request
     * parameter.
     */
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PREFERENCES = "com.google.android.gcm";
    private List<PatientPojo> patientList;
    private List<AppointmentPojo> appointmentList;
    private List<PatientPojo> currentpatientList;
    private List<DoctorPojo> doctorList;
    /**
     * Account rows from the "doctordetails" array; sendData treats its first entry as the
     * logged-in account.
     */
    private List<DoctorPojo> docDetail;
    List<ClinicPojo> clinicList;
    List<TreatmentPojo> treatmentList;
    List<RxPojo> medicineList;
    private List<LanguagePojo> languageList;
    private DBHelper mydb;
    private String amount;
    String plan;
    String encVal;
    String st;
    Intent mainIntent;
    /**
     * imei stays empty unless phone-state permission is granted and the TelephonyManager returns a
     * non-null device id.
     */
    private String username = "", imei = "";
    android.webkit.WebView webview;
    /**
     * Handle to the "MyPrefs" file, which is read here for the user id and url type and written in
     * sendData.
     */
    private SharedPreferences PrefsU_Id;
    List<DoctorPojo> userList;
    private TextView textView;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Layout must be set before bindViews, because every findViewById call there depends
            // on it. Any failure is reported through inserterror instead of crashing the activity.
            setContentView(R.layout.activity_web_view2);
            bindViews();
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(this,loggedInUserId,e,"WebViewActivity","onCreate()","None");
        }
    }

    /**
     * Binds views in a fixed order: toolbar first, then intent extras and user id, then WebView
     * setup, and finally the page load. getExtras() must be non-null and must hold "plan" and
     * "amount". Otherwise the trim calls throw, the catch reports the error, and no page is
     * loaded.
     */
    public void bindViews(){
        try {
            // The toolbar is stored in the shared static Global_Variable_Methods.mToolbar, so this
            // screen replaces whatever toolbar was stored there before.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_webview2);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Logo and title are looked up inside the toolbar and both route to onClick, which
            // opens Home.
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Talsato");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            mydb = new DBHelper(this);
            plan = getIntent().getExtras().getString("plan");
            amount = getIntent().getExtras().getString("amount");
            username = getIntent().getExtras().getString("username");
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // contains() checks only that the key exists, so a stored empty "U_Id" still wins over
            // "U_IdTemp". With neither key present the id becomes "".
            if(PrefsU_Id.contains("U_Id")){
                loggedInUserId = PrefsU_Id.getString("U_Id", "");
                loggedInUserId = loggedInUserId.trim();
            }
            else{
                loggedInUserId = PrefsU_Id.getString("U_IdTemp", "");
                loggedInUserId = loggedInUserId.trim();
            }
            webview = (android.webkit.WebView) findViewById(R.id.webview);
            webview.getSettings().setLoadsImagesAutomatically(true);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
            webview.getSettings().setJavaScriptEnabled(true);
            // Clearing the cache and using LOAD_NO_CACHE makes the subscription page and its
            // login/redirect results come from the server on each load.
            webview.clearCache(true);
            webview.getSettings().setAppCacheEnabled(false);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onLoadResource(android.webkit.WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                // When the subscription page ends on login/redirect, reload the account details
                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    // Preferences are read again at callback time, because sendData may already
                    // have rewritten "url" and "U_Id" since bindViews ran.
                    PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    String baseurl = Global_Variable_Methods.baseurl;
                    String baseurlhttps = Global_Variable_Methods.baseurlhttps;
                    String url_type = PrefsU_Id.getString("url", "https");
                    if(url_type.equalsIgnoreCase("https")) {
                        baseurl = baseurlhttps;
                    }

                    int index = url.lastIndexOf("/");
                    String url_method = url.substring(index);

                    // Only these two page endings, compared case-insensitively, trigger the
                    // account refresh. Other pages just finish normally.
                    if (url_method.equalsIgnoreCase("/login.php") || url_method.equalsIgnoreCase("/redirect.php")){
                        // With no connection, no request is sent and only a toast is shown.
                        if(Global_Variable_Methods.checkinternet(WebViewActivity.this)) {
                            final TelephonyManager tm = (TelephonyManager) WebViewActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                            // On API 23 and up without the permission, a request is made with code
                            // 12, and imei keeps its current value for this request.
                            // onRequestPermissionsResult handles the user's answer.
                            if (ActivityCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (WebViewActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    ArrayList<String> permissionsNeeded = new ArrayList<>();
                                    String[] permissions_array = new String[1];
                                    if (WebViewActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                                        permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

                                    // Copies the list into an array for requestPermissions. Here
                                    // the list can hold only READ_PHONE_STATE.
                                    permissions_array = new String[permissionsNeeded.size()];
                                    int j = 0;
                                    for (String perm : permissionsNeeded) {
                                        permissions_array[j] = perm;
                                        j = j + 1;
                                    }
                                    WebViewActivity.this.requestPermissions(permissions_array, 12);
                                }
                                else if((tm!=null ? tm.getDeviceId() : null) != null)
                                    imei = tm.getDeviceId();
                            }
                            // Runs on every API level, so a device id already granted is picked up
                            // even when the branch above was skipped.
                            if (ActivityCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && (tm!=null ? tm.getDeviceId() : null) != null)
                                imei = tm.getDeviceId();

                            // doc_id and ref_id both take the stored "U_Id". gcm takes the stored
                            // registration id, or "" if none is stored.
                            final HashMap<String, String> param = new HashMap<String, String>();
                            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                            param.put("ref_id", PrefsU_Id.getString("U_Id", ""));
                            param.put("user_type", PrefsU_Id.getString("usertype", ""));
                            param.put("gcm", PrefsU_Id.getString(PROPERTY_REG_ID, ""));
                            param.put("version", Global_Variable_Methods.version);
                            param.put("source", "mobile");
                            param.put("imei", imei);
                            String Url_Type = PrefsU_Id.getString("url", "https");
                            param.put("url_type", Url_Type);
                            // The request goes to account_details.php tagged "login_check". It
                            // runs asynchronously via execute(), so onPageFinished returns before
                            // the reply arrives.
                            GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(WebViewActivity.this, "account_details.php", param, "login_check", true);
                            getResponseFromAPI.execute();
                        }
                        else
                            Toast.makeText(WebViewActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }
                    super.onPageFinished(view, url);
                }


            });
            // Chooses the base address from the "url" preference, defaulting to https. Any other
            // stored value keeps the plain newphp base.
            String baseurl = Global_Variable_Methods.newphp;
            String baseurl_https = Global_Variable_Methods.newphphttps;
            String url_type = PrefsU_Id.getString("url", "https");
            if(url_type.equalsIgnoreCase("https")) {
                baseurl = baseurl_https;
            }
            // Example: id "42", amount " 500 " and plan "gold" give
            // "…mob_subscribe.php?id=42&amount=500&plan=gold&mob=mob", with each value trimmed
            // first.
            String url = baseurl + "mob_subscribe.php?id=" + loggedInUserId.trim() + "&amount=" + amount.trim() + "&plan=" + plan.trim() + "&mob=mob";
            webview.loadUrl(url);
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(this,loggedInUserId,e,"WebViewActivity","onCreate()","None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 12, sent from onPageFinished, is handled here.
        if (requestCode == 12) {
            try {
                boolean allowed = true;
                // An empty result array, as when the request is interrupted, leaves allowed true,
                // so no dialog appears.
                if(grantResults.length > 0) {
                    // A single denial is enough: e.g. {GRANTED, DENIED} sets allowed to false and
                    // stops the loop.
                    for (int j = 0; j < grantResults.length; j++) {
                        if (grantResults[j] == PackageManager.PERMISSION_DENIED) {
                            allowed = false;
                            break;
                        }
                    }
                }

                // When granted, nothing happens here; the device id is read the next time a login
                // or redirect page finishes.
                if (allowed) {
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before leaving the app, so other code can tell that
                            // the user came back from the settings page.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" URI for this app makes the settings intent open this
                            // app's own details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(this,loggedInUserId,e,"Login","onRequestpermissionresult()","None");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        try {
            // Up navigation goes to Login, not back through the stack, and finishes this screen.
            // It returns true even when starting Login fails.
            Intent i = new Intent(this, Login.class);
            startActivity(i);
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this,loggedInUserId,e,"WebView","onSupportNavigateUp()","None");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
                // finish() after super.onBackPressed() makes sure the activity closes. Errors go
                // to Crashlytics rather than inserterror.
                super.onBackPressed();
                finish();
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int i, int i1) {

    }

    /**
     * Expects a JSON object with "resp_status" and "resp_message". A missing key or bad JSON
     * throws, and the catch reports it with the flag "yes".
     */
    @Override
    public void sendData(String output, String which) {
        try {
            JSONObject request_verification = new JSONObject(output);
            String resp_status = request_verification.getString("resp_status");
            String resp_message = request_verification.getString("resp_message");

            // Only status "1" counts as success; any other status just shows resp_message as a
            // toast.
            if (resp_status.equalsIgnoreCase("1")) {

                Gson gson = new Gson();
                // Each list needs its own TypeToken, because generic element types are erased at
                // runtime and Gson needs the full List<…> type.
                Type listType1 = new TypeToken<List<DoctorPojo>>() {
                }.getType();
                Type listType2 = new TypeToken<List<ClinicPojo>>() {
                }.getType();
                Type listType3 = new TypeToken<List<DoctorPojo>>() {
                }.getType();
                Type listType4 = new TypeToken<List<TreatmentPojo>>() {
                }.getType();
                Type listType5 = new TypeToken<List<RxPojo>>() {
                }.getType();
                Type listType6 = new TypeToken<List<AppointmentPojo>>() {
                }.getType();
                Type listType7 = new TypeToken<List<PatientPojo>>() {
                }.getType();
                Type listType8 = new TypeToken<List<LanguagePojo>>() {
                }.getType();
                // All eight arrays are parsed before anything is deleted. A missing array throws
                // here and leaves the existing database and preferences untouched.
                docDetail = gson.fromJson(request_verification.getJSONArray("doctordetails").toString(), listType1);
                clinicList = (java.util.List<ClinicPojo>) gson.fromJson(request_verification.getJSONArray("cliniclist").toString(), listType2);
                doctorList = (java.util.List<DoctorPojo>) gson.fromJson(request_verification.getJSONArray("subdoctorlist_off").toString(), listType3);
                treatmentList = (java.util.List<TreatmentPojo>) gson.fromJson(request_verification.getJSONArray("treatmentlist").toString(), listType4);
                medicineList = (java.util.List<RxPojo>) gson.fromJson(request_verification.getJSONArray("medicinelist").toString(), listType5);
                appointmentList = (java.util.List<AppointmentPojo>) gson.fromJson(request_verification.getJSONArray("appointmentlist").toString(), listType6);
                patientList = (java.util.List<PatientPojo>) gson.fromJson(request_verification.getJSONArray("patientlist").toString(), listType7);
                languageList = (java.util.List<LanguagePojo>) gson.fromJson(request_verification.getJSONArray("languagelist").toString(), listType8);

                // The whole local database is wiped before the rebuild. Tables below are recreated
                // only for non-empty lists, so an empty list leaves its table absent.
                mydb = new DBHelper(WebViewActivity.this);
                mydb.deletedatabase();

                // Each sub-doctor row stores id, first name, last name and clinic id, inserted one
                // call per row.
                if (doctorList != null && doctorList.size() != 0) {
                    mydb.createSubDoctorsTable();
                    for (int i = 0; i < doctorList.size(); i++)
                        mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(), doctorList.get(i).getDoc_First_Name(), doctorList.get(i).getDoc_Last_Name(),doctorList.get(i).getClinic_id());
                }

                // Treatment rows are copied field by field, including clinic, doctor, parent
                // doctor and dates.
                if (treatmentList != null && treatmentList.size() != 0) {
                    mydb.createTreatmentTable();
                    for (int i = 0; i < treatmentList.size(); i++)
                        mydb.insertTreatment(treatmentList.get(i).getCli_name(), treatmentList.get(i).getClinic_id(), treatmentList.get(i).getDoc_id(), treatmentList.get(i).getParent_doc_id(), treatmentList.get(i).getId(), treatmentList.get(i).getTreatment_name(), treatmentList.get(i).getAmount(), treatmentList.get(i).getDental_chart(), treatmentList.get(i).getCreation_date(), treatmentList.get(i).getModified_date());
                }
                // Patients are bulk-inserted under the account id from docDetail's first entry.
                // Only then is "isPatientLoaded" marked "y", in its own editor.
                if (patientList != null && patientList.size() != 0) {
                    mydb.deletePatientAll();
                    mydb.insertPatientsBulk(docDetail.get(0).getDoc_Id(), patientList);
                    SharedPreferences.Editor PrefsEdit = PrefsU_Id.edit();
                    PrefsEdit.putString("isPatientLoaded", "y");
                    PrefsEdit.apply();
                }

                // Languages are stored per account id with their id, name and code.
                if (languageList != null && languageList.size() != 0) {
                    mydb.createLanguageTable();
                    for (int i = 0; i < languageList.size(); i++)
                        mydb.insertLanguages(docDetail.get(0).getDoc_Id(), languageList.get(i).getLang_id(), languageList.get(i).getLanguage(), languageList.get(i).getLang_code());
                }

                // From here on, "doctordetails" must hold at least one entry. If it is empty,
                // get(0) throws after the database has already been wiped, and the catch reports
                // it.
                SharedPreferences.Editor editor = PrefsU_Id.edit();
                editor.putString(Global_Variable_Methods.polyclinic, docDetail.get(0).getPolyclinic());
                editor.putString("usertype", docDetail.get(0).getUser_type());
                editor.putString(Global_Variable_Methods.central_doc_id, docDetail.get(0).getCentral_doc_id());
                // "U_Id" is overwritten with the server's account id, which later onPageFinished
                // calls send as doc_id and ref_id.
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
                // The pay status is written under two keys, Paystatus and "Trial". Readers of
                // either key see the same value.
                editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                editor.putString("Trial", docDetail.get(0).getDoc_paystatus());
                editor.putString("Expirydate", docDetail.get(0).getExpiry_date());
                editor.putString("expiry_date_format", docDetail.get(0).getExpiry_date_format());
                editor.putString(Global_Variable_Methods.expirydaycount, docDetail.get(0).getExpirydaycount());
                editor.putString("Profile", docDetail.get(0).getProfileComplete());
                editor.putString(Global_Variable_Methods.b_address, docDetail.get(0).getB_Address());
                editor.putString(Global_Variable_Methods.b_city, docDetail.get(0).getB_City());
                editor.putString(Global_Variable_Methods.b_state, docDetail.get(0).getB_State());
                editor.putString(Global_Variable_Methods.b_pincode, docDetail.get(0).getB_Pincode());
                // The parent id is likewise stored twice, under "ParentId" and "SUBDOC".
                editor.putString("ParentId", docDetail.get(0).getDoc_Parent_Id());
                editor.putString("SUBDOC", docDetail.get(0).getDoc_Parent_Id());
                editor.putString(Global_Variable_Methods.a_name, docDetail.get(0).getA_name());
                editor.putString("PatientModule", docDetail.get(0).getA_Patient());
                editor.putString("Account", docDetail.get(0).getA_Accounts());
                editor.putString("Schedule", docDetail.get(0).getA_Schedule());
                editor.putString("Myworld", docDetail.get(0).getA_Myworld());
                editor.putString("DoctorModule", docDetail.get(0).getA_Profile());
                editor.putString("Report", docDetail.get(0).getA_Reports());
                editor.putString("access_billing", docDetail.get(0).getAccess_billing());
                // Sms and AddVisit are trimmed, so a null value from the server throws and aborts
                // the save before apply().
                editor.putString("Sms", docDetail.get(0).getSms().trim());
                editor.putString("AddVisit", docDetail.get(0).getAdd_visit().trim());
                editor.putString(Global_Variable_Methods.SUBDOCCOUNT, docDetail.get(0).getSubdoctorcount());
                editor.putString(Global_Variable_Methods.colorcode, docDetail.get(0).getColor_code());
                editor.putString(Global_Variable_Methods.clinic_color_code, docDetail.get(0).getClinic_color_code());
                editor.putString(Global_Variable_Methods.calendar_all_clinics, docDetail.get(0).getCalendar_all_clinics());
                editor.putString("ShowCaller",docDetail.get(0).getShow_caller_name());
                // "url" now comes from the server and decides http or https for the next bindViews
                // and onPageFinished.
                editor.putString("url",docDetail.get(0).getUrl_type());

                // Records when the account data was last refreshed, together with the app version
                // that saved it.
                editor.putString("DATE", Now.now());
                editor.putString("app_version", Global_Variable_Methods.version);

                editor.putString("GcmPresent", "yes");
                // The registration id is read from the separate preference file. When it is empty,
                // removal of the two loaded flags is queued on this editor.
                SharedPreferences prefs = WebViewActivity.this.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
                String registrationId = prefs.getString(PROPERTY_REG_ID, "");
                if (TextUtils.isEmpty(registrationId)) {
                    editor.remove("isPatientLoaded");
                    editor.remove("isAppointmentLoaded");
                }
                // The temporary id is dropped once the real "U_Id" has been written above.
                editor.remove("U_IdTemp");
                editor.apply();

                // Clinic defaults and ids are updated only when the reply lists at least one
                // clinic; otherwise the previous values stay.
                if (clinicList != null && clinicList.size() != 0) {
                    String abc;
                    String ids = "";

                    // The "All …" label depends on the polyclinic flag just applied. apply()
                    // updates the in-memory preferences at once, so this read sees the new value.
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                        Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                        Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                        Global_Variable_Methods.clinic_nameforReport = "All Departments";
                    } else {
                        Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                        Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                        Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                    }

                    // Joins the clinic ids with commas; e.g. clinics "3", "7" and "9" give
                    // "3,7,9". An empty id adds a lone comma.
                    for (int i = 0; i < clinicList.size(); i++) {

                        abc = clinicList.get(i).getCli_id();
                        if (TextUtils.isEmpty(ids))
                            ids = ids + abc;
                        else
                            ids = ids + "," + abc;
                    }
                    // The first clinic in the reply becomes the default, and backticks in its name
                    // are replaced with apostrophes.
                    Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                    Global_Variable_Methods.defaultclinicname = (clinicList.get(0).getCli_name()).toString().replace("`", "'");

                    SharedPreferences.Editor editor1 = PrefsU_Id.edit();
                    // clinics_allowed is taken from the first clinic only.
                    editor1.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                    editor1.putString("clinicIds", ids);
                    editor1.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                    editor1.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                    editor1.apply();

                    Global_Variable_Methods.clinic_idforpatientDetail = ids;
                    // The clinic table is replaced with the raw "cliniclist" JSON text, keyed by
                    // the account id.
                    mydb.deleteClinic();
                    mydb.insertClinic(docDetail.get(0).getDoc_Id(), request_verification.getJSONArray("cliniclist").toString());
                }
                // Clinic-change flags are reset so screens that read them start from the refreshed
                // clinic selection.
                Global_Variable_Methods.isClinicChanged = false;
                Global_Variable_Methods.isClinicChangedforSMSList = false;
                Global_Variable_Methods.isClinicChangedforReport = false;
                // Home opens only after everything above succeeds, and this screen is finished so
                // Back does not return to the payment page.
                Intent i = new Intent(WebViewActivity.this, Home.class);
                startActivity(i);
                finish();
            } else{
                Toast.makeText(WebViewActivity.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            Global_Variable_Methods.inserterror(WebViewActivity.this,loggedInUserId,e,"Login","CallLogin()","yes");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the toolbar logo and title are handled. Both open Home and close this screen.
            if(v==imageView || v==textView){
                Intent i = new Intent(this, Home.class);
                startActivity(i);
                finish();
            }

        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(this,loggedInUserId,e,"WebView","onClick()","None");
        }
    }
}
