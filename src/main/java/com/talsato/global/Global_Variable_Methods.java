/*
 * Holds app-wide state and helpers that many screens share: server base URLs, SharedPreferences
 * key names, and a large set of static clinic selections, each screen having its own id string,
 * display name, changed flag and SparseBooleanArray of checked list rows. Static helpers convert
 * dates between dd/MM/yyyy and yyyy-MM-dd, work out an age in years, check connectivity, check
 * Indian mobile number length, and turn bitmaps into a content Uri or Base64 text. inserterror
 * logs an exception to Crashlytics and can show a dialog. When its desc is "yes", it also fills
 * the static report fields and starts LongOperation, which copies those fields and posts them as a
 * form. LoadImageTask fetches and decodes a bitmap off the UI thread and hands the result to a
 * listener on the UI thread.
 */
package com.talsato.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import com.talsato.pojo.RxPojo;
import com.talsato.view.InternetConnectionCheck;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Nearly every member is static, so a value set on one screen is seen by every later reader in the
 * same process until it is overwritten or the process ends.
 */
public class Global_Variable_Methods {
    /**
     * Each base comes in an http form here and an https form below. inserterror picks newphp or
     * newphphttps from the stored "url" preference and appends an endpoint name, so each base
     * keeps its trailing slash.
     */
    public static String doc_talsato = "http://app-server.example/app/doc_portal/";
    public static String newphp = "http://app-server.example/app/web_api/";
    public static String baseurl = "http://app-server.example/app/";
    public static String doc_cliniciahttps = "https://app-server.example/app/doc_portal/";
    public static String newphphttps = "https://app-server.example/app/web_api/";
    public static String baseurlhttps = "https://app-server.example/app/";
    /** The site of the about, terms, contact and privacy pages (activity.WebView). */
    public static String portalurl = "http://portal-site.example/app/";

    /**
     * Kept as text, so any ordering of versions must parse it first; compared as strings, "10.0"
     * sorts before "8.0".
     */
    public static String version = "8.0";


    public static String ShareLink = "https://app-server.example/app/install.htm";

    /**
     * Strings whose text repeats their own name, as from here down, act as keys. MyPREFERENCES is
     * the preferences file name that inserterror opens.
     */
    public static final String local_version = "local_version";
    public static String SUBDOCCOUNT = "SUBDOCCOUNT";
    public static final String COUNT = "COUNT";
    /**
     * Has the same text as COUNT, so wherever both are used as keys in one store they address the
     * same entry.
     */
    public static final String LogoutCOUNT = "COUNT";
    public static final String SUBDOC = "SUBDOC";
    public static String Paystatus = "Paystatus";
    public static String PreviousLoginId = "PreviousLoginId";
    public static final String DATE = "DATE";
    public static final String DATE_Profile = "DATE_Profile";
    public static final String Expirydate = "Expirydate";
    public static final String Currentdate = "Currentdate";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Smspos = "Smspos";
    public static final String Sms = "Sms";
    public static final String Trial = "Trial";
    public static final String Profile = "Profile";
    public static final String Report = "Report";
    public static final String Myworld = "Myworld";
    public static final String Account = "Account";
    public static final String Schedule = "Schedule";
    public static final String ParentId = "ParentId";
    public static final String U_Id = "U_Id";
    public static final String U_IdTemp = "U_IdTemp";
    public static final String Image = "Image";
    public static final String DoctorModule = "DoctorModule";
    public static final String PatientModule = "PatientModule";
    public static final String Specialization = "Specialization";
    public static final String DocName = "DocName";
    public static final String Degree = "Degree";
    public static final String Path = "Path";
    public static final String Sqllite_all_data = "Sqllite_all_data";
    public static final String Sqllite_current_date = "Sqllite_current_date";
    public static final String SHAREDPREF_DEVICE_TOKEN = "device_token";
    public static final String Gcm = "Gcm";
    public static final String GcmPresent = "GcmPresent";
    private static final String LOG_TAG = "Google Places Autocomplete";
    public static final String ShowCaller = "ShowCaller";
    public static final String SmsPatientList = "SmsPatientList";
    public static final String SmsGroupList = "SmsGroupList";
    public static final String SmsPatientListCount = "SmsPatientListCount";
    public static final String PROPERTY_REG_ID = "regId";
    public static final String DASHBOARD_NOTIFICATION_RECEIVED = "broadcast";
    public static final String AddVisit = "AddVisit";
    public static final String access_billing = "access_billing";
    public static final String expiry_date_format = "expiry_date_format";
    /**
     * Filled by inserterror and read by LongOperation; the values sent are those present when the
     * task is created.
     */
    public static String URL1;
    public static String serverURL;
    /**
     * These, together with desc, receive inserterror's id, stack-trace text, class name, method
     * name and desc in that order. LongOperation sends them under the form names doc_id, message,
     * class, method and description.
     */
    public static String doc_id;
    public static String message;
    public static String classname;
    public static String method;
    public static String desc;
    /**
     * Holds the reply body of the most recent LongOperation post that succeeded. It is written on
     * the background thread and stays unchanged when a post fails.
     */
    public static String st;
    public static String Method = "method";
    public static int k = 0;
    public static ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
    public static String emailPattern = "[a-zA-Z0-9.&_-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
    public static String emailPattern1 = "[a-zA-Z0-9.&_-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
    public static String showRateDialog = "false";

    public static List<RxPojo> rx_list;

    /**
     * Returns the stored list reference itself, so changes made through it are seen by every other
     * reader of rx_list.
     */
    public static List<RxPojo> getRx_list() {
        return rx_list;
    }

    public static void setRx_list(List<RxPojo> rx_list) {
        Global_Variable_Methods.rx_list = rx_list;
    }

    public static Activity getComingFromThisActivity() {
        return comingFromThisActivity;
    }

    public static void setComingFromThisActivity(Activity comingFromThisActivity1) {
        comingFromThisActivity = comingFromThisActivity1;
    }

    /**
     * Holds whichever activity last went through setComingFromThisActivity and stays set until
     * replaced.
     */
    public static Activity comingFromThisActivity;

    public static boolean fromAppSettingPage = false;


    public static Toolbar mToolbar;

    /********
     * clinic region start
     **************/

    public static String clinicResponse = "";
    /**
     * Clinic ids in this region are strings. Each starts as "" (or "0" here) until a clinic is
     * chosen.
     */
    public static String clinic_id = "0";
    public static String clinic_name = "";

    /**
     * Each SparseBooleanArray maps a list row position to whether that row is checked. A position
     * never set reads as false, so a fresh array means no row is checked.
     */
    public static SparseBooleanArray selectedPositionsforpatientDetails = new SparseBooleanArray();
    public static String clinicsnamelist = "";
    public static SparseBooleanArray Assdoccliniclist = new SparseBooleanArray();

    public static boolean defaultclinic = true;

    public static String treatmentResponse = "";
    public static boolean isClinicChanged = false;
    public static String clinic_idforAddVisits = "";
    /**
     * Screens keep separate id/name pairs, so choosing a clinic on one screen leaves the other
     * screens' choices as they were. Names start as the text "No Clinic Selected" and ids start
     * empty.
     */
    public static String clinic_nameforAddvisits = "No Clinic Selected";

    public static String doctorResponse = "";

    public static String clinic_idforEditVisits = "";
    public static String clinic_nameforEditvisits = "";

    /**
     * These two start as "All Clinics" rather than the "No Clinic Selected" text that most screens
     * use.
     */
    public static String clinic_nameforpatientDetail = "All Clinics", clinic_nameforassistant_List = "All Clinics";
    public static String clinic_idforpatientDetail = "";

    public static String clinic_nameforAddPatient = "No Clinic Selected";
    public static String clinic_idforAddPatient = "";

    public static String defaultclinicname = "";
    public static String defaultclinicid = "";
    public static SparseBooleanArray selectedPositionsforAddPatients = new SparseBooleanArray();

    public static String clinic_idforAddDoctor = "", clinic_nameforAddDoctor = "No Clinic Selected";
    public static SparseBooleanArray selectedPositionsforAddDoc = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforAddDocEdit = new SparseBooleanArray();
    public static String clinic_nameforAddDoctorEdit = "No Clinic Selected";
    public static String clinic_idforAddDoctorEdit = "";

    public static SparseBooleanArray selectedPositionsforAddPatientsEdit = new SparseBooleanArray();
    public static String clinic_idforAddPatientEdit = "";
    public static String clinic_nameforAddPatientEdit = "No Clinic Selected";

    public static String clinic_nameforSMS = "No Clinic Selected";
    public static String clinic_nameforSMSList = "No Clinic Selected";
    public static String clinic_nameforAssistantList = "No Clinic Selected";
    public static String clinic_nameforAssistantEdit = "No Clinic Selected";
    public static String clinic_nameforAssistant = "No Clinic Selected";
    public static String clinic_nameforConsentEdit = "No Clinic Selected";
    public static String clinic_nameforConsent = "No Clinic Selected";

    public static String clinic_nameforTreatment ="No Clinic Selected";
    public static String clinic_idforTreatment="";

    public static String clinic_nameforComplaint ="No Clinic Selected";
    public static String clinic_idforComplaint="";

    public static String clinic_nameforObservation ="No Clinic Selected";
    public static String clinic_idforObservation="";

    public static String clinic_nameforDiagnosis ="No Clinic Selected";
    public static String clinic_idforDiagnosis="";

    public static String clinic_nameforIx ="No Clinic Selected";
    public static String clinic_idforIx="";

    public static boolean isClinicChangedforSMSList = false;
    public static boolean isIsClinicChangedforAssistantList = false;
    public static boolean isIsClinicChangedforAssistant = false;

    public static SparseBooleanArray selectedPositionsforSMSList = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforAssistantList = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforAssistant = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforConsent = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforAssistantEdit = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforConsentEdit = new SparseBooleanArray();

    public static String clinic_idforBilling = "";
    public static String clinic_nameforBilling = "No Clinic Selected";
    public static boolean isClinicChangedforBilling = false;
    public static SparseBooleanArray selectedPositionsforBilling = new SparseBooleanArray();

    public static String clinic_idforRxList = "";
    public static String clinic_nameforRxList = "No Clinic Selected";
    public static boolean isClinicChangedforRxList = false;
    public static SparseBooleanArray selectedPositionsforRxList = new SparseBooleanArray();

    public static String clinic_idforCalendar = "";
    public static String clinic_nameforCalendar = "No Clinic Selected";
    public static boolean isClinicChangedforCalendar = false;
    public static SparseBooleanArray selectedPositionsforCalendar = new SparseBooleanArray();

    public static String clinic_idforPatientGroup = "";
    public static String clinic_nameforPatientGroup = "No Clinic Selected";
    public static boolean isClinicChangedforPatientGroup = false;
    public static SparseBooleanArray selectedPositionsforPatientGroup = new SparseBooleanArray();

    public static String clinic_idforSMS = "", clinic_idforSMSList = "", clinic_idforAssistantList = "",
            clinic_idforAssistantEdit = "", clinic_idforAssistant = "";
    public static String clinic_idforConsentEdit = "", clinic_idforConsent = "";

    public static String clinic_nameforReport = "No Clinic Selected";
    public static boolean isClinicChangedforReport = false;
    public static SparseBooleanArray selectedPositionsforReport = new SparseBooleanArray();
    public static String clinic_idforReport = "";

    public static String clinic_nameforExpanses = "No Clinic Selected";
    public static String clinic_nameforIncome = "No Clinic Selected";
    public static String clinic_idforExpanses = "";
    public static String clinic_idforIncome = "";

    public static String clinic_nameforEditExpanse = "No Clinic Selected";
    public static String clinic_idforEditExpanse = "";

    public static String clinic_nameforAddExpanse = "No Clinic Selected";
    public static String clinic_idforAddExpanse = "";

    public static String clinic_nameforExpanseList = "No Clinic Selected";
    public static String clinic_idforExpanseList = "";

    public static String clinic_nameforEditIncome = "No Clinic Selected";
    public static String clinic_idforEditIncome = "";

    public static String clinic_nameforAddIncome = "No Clinic Selected";
    public static String clinic_idforAddIncome = "";

    public static String clinic_nameforIncomeList = "No Clinic Selected";
    public static String clinic_idforIncomeList = "";
    public static SparseBooleanArray selectedPositionsforSMSPatient = new SparseBooleanArray();
    public static String selectedPatientIdsforSMSpatient = "";

    public static String clinic_nameforAddAssistant = "No Clinic Selected";
    /**
     * Unlike most ids here, this field and clinic_idforEditAssistant and clinic_idforAddRx have no
     * initializer and start as null. A reader must handle null before calling string methods on
     * them.
     */
    public static String clinic_idforAddAssistant;

    public static String clinic_nameforEditAssistant = "No Clinic Selected";
    public static String clinic_idforEditAssistant;

    public static String clinic_nameforAddRx = "No Clinic Selected";
    public static String clinic_idforAddRx;

    public static int clinics_allowed = 1;


    /********
     * clinic region end
     **************/

    public static boolean doneprocess = true;

    public static boolean ispatientUpdate = false;

    /**
     * Replaced by a new InternetConnectionCheck on every checkinternet call, so it only ever holds
     * the checker from the latest call.
     */
    private static InternetConnectionCheck internet;

    public static String INTERNET_NOTIFICATION_RECEIVED = "internet";

    /**
     * The invoice screen follows the same pattern: checked rows, the chosen patient ids as one
     * string, and a clinic name and id.
     */
    public static SparseBooleanArray selectedPositionsforInvoice = new SparseBooleanArray();
    public static String selectedPatientIdsforInvoice = "";
    public static String clinic_nameforInvoice = "No Clinic Selected";
    public static String clinic_idforInvoice = "";

    private SharedPreferences devicepref;
    private SharedPreferences pref;


    /**
     * Takes the current date in the device's default time zone, formats it as dd/MM/yyyy, then
     * passes it through Date to reorder it. Day 5 of month 3 becomes "05/03/<year>" and then
     * "<year>-03-05". Returns "" if any step throws.
     */
    public static String CurrentDate() {
        String datewithdays = "";

        try {
            Date d = new Date();
            // Convert Date to Calendar
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.DATE, +0);
            // Convert Calendar to Date again
            d = cal.getTime();

            // Locale.US keeps the digits ASCII whatever the device language is, so Date can split
            // the text on "/" reliably.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String newstring = sdf.format(d);

            datewithdays = Date(newstring);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return datewithdays;
    }


    /**
     * These are key names too. Where a field's name and text differ, as with colorcode, sto and
     * Ref_Id below, the stored key is the text, not the field name.
     */
    public static String DocEmail = "DocEmail";
    public static String doc_dob = "doc_dob";
    public static String doc_gender = "doc_gender";
    public static String doc_mobile = "doc_mobile";
    public static String doc_creation_date = "doc_creation_date";
    public static String doc_modified_date = "doc_modified_date";
    public static String reg_no = "reg_no";
    public static String doc_experience = "doc_experience";
    public static String b_address = "b_address";
    public static String b_city = "b_city";
    public static String b_state = "b_state";
    public static String b_pincode = "b_pincode";
    public static String planObject = "planObject";
    public static String colorcode = "color_code";
    public static String sto = "doc_sto";

    public static String doc_fname = "doc_fname";
    public static String doc_lname = "doc_lname";
    public static String profileReload = "profileReload";
    public static String a_name = "a_name";
    public static String clinicReload = "clinicReload";
    public static String subdoctorlistReload = "subdoctorlistReload";
    public static boolean isRxupdated = false;
    public static boolean fromRxupdate = false;
    public static boolean isnewpatientadded = false;
    /**
     * Unlike the key strings around them, these two hold starting values: "n" and the language
     * code "en".
     */
    public static String allow_multi_lang = "n";
    public static String doc_sms_lang = "en";

    public static final String usertype = "usertype";

    public static final String doc_title = "doc_title";

    public static String calendar_all_clinics = "calendar_all_clinics";
    public static String call_access = "call_access";
    public static String access_date = "access_date";
    public static String clinic_color_code = "clinic_color_code";
    public static String doc_status = "doc_status";
    public static String Ref_Id = "Ref_id";

    public static String multiple_accounts = "multiple_accounts";
    public static String central_doc_id = "central_doc_id";
    public static String account_doctor = "account_doctor";
    public static String polyclinic = "polyclinic";
    public static String expirydaycount = "expirydaycount";

    public static String user_name = "user_name";

    public static String enable_online_payment = "enable_online_payment";
    public static String instam_api_key = "instam_api_key";
    public static String instam_auth_token = "instam_auth_token";
    public static String instam_salt = "instam_salt";

    public static boolean isIsClinicChangedforIxList = false;
    public static boolean isIsClinicChangedforDiagnosisList = false;
    public static boolean isIsClinicChangedforObservationList = false;

    public static SparseBooleanArray selectedPositionsforIxList = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforDiagnosisList = new SparseBooleanArray();
    public static SparseBooleanArray selectedPositionsforObservationList = new SparseBooleanArray();

    public static String clinic_idforIxList = "";
    public static String clinic_nameforIxList ="No clinic selected";

    public static String clinic_idforDiagnosisList = "";
    public static String clinic_nameforDiagnosisList ="No clinic selected";

    public static String clinic_idforObservationList = "";
    public static String clinic_nameforObservationList ="No clinic selected";

    public static String currency_symbol = "currency_symbol";
    public static String country_code = "country_code";
    public static String country_name = "country_name";
    /**
     * The key text is "curreny_code", spelled unlike the field. Code that reads the same entry
     * through a literal must use that exact text.
     */
    public static String currency_code = "curreny_code";

    /**
     * Holds 36 names. A list position stays meaningful only while this order is kept.
     */
    public static final String[] state_list = {"Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh",
            "Assam", "Bihar", "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa",
            "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala",
            "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Odisha",
            "Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura", "Uttarakhand",
            "Uttar Pradesh", "West Bengal"};

    /**
     * Turns dd/MM/yyyy into yyyy-MM-dd by splitting on "/" and reversing the first three parts
     * without checking or padding them, so "5/3/2020" gives "2020-3-5". Parts beyond the third are
     * ignored. Fewer than three parts throws inside the try and returns "", as does an empty
     * string. A null s fails at isEmpty and is caught the same way.
     */
    public static String Date(String s) {
        String date = "";
        String delimiter = "/";
        try {
            if (!s.isEmpty()) {
                String[] temp = s.split(delimiter);
                String dd = temp[0], mm = temp[1], yyyy = temp[2];
                date = yyyy + "-" + mm + "-" + dd;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The reverse of Date: splits yyyy-MM-dd on "-" and rebuilds it as dd/MM/yyyy, so "2020-03-05"
     * gives "05/03/2020". TextUtils.isEmpty returns "" for null or empty input without throwing.
     * Input with fewer than three parts is caught and also returns "".
     */
    public static String Date1(String s) {
        String date = "";
        String delimiter = "-";
        try {
            if (!TextUtils.isEmpty(s)) {
                String[] temp2 = s.split(delimiter);
                String yyyy = temp2[0], mm = temp2[1], dd = temp2[2];
                date = dd + "/" + mm + "/" + yyyy;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return date;
    }

    /**
     * Counts whole calendar years only. It takes the third "/"-separated part as the birth year
     * and subtracts it from the current year, ignoring day and month: a year part of 1990 with the
     * calendar in 2020 gives 30, even if the birthday is still to come. Empty, null, short or
     * non-numeric input returns 0.
     */
    public static int Age(String s) {
        int age = 0;
        String delimiter = "/";
        try {
            if (!s.isEmpty()) {

                String[] temp = s.split(delimiter);

                String yyyy = temp[2];
                int dobyear = Integer.valueOf(yyyy);
                Calendar calendar = Calendar.getInstance();
                age = calendar.get(Calendar.YEAR) - dobyear;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return age;

    }

    /**
     * Both overloads build a fresh InternetConnectionCheck, store it in internet and return its
     * isConnectingToInternet answer. An Activity argument selects this overload at compile time
     * because Activity is the more specific type.
     */
    public static boolean checkinternet(Activity con) {
        boolean internet_check;

        internet = new InternetConnectionCheck(con);
        boolean isInternetPresent = internet.isConnectingToInternet();
        internet_check = isInternetPresent;

        return internet_check;

    }
    public static boolean checkinternet(Context context) {
        boolean internet_check;

        internet = new InternetConnectionCheck(context);
        boolean isInternetPresent = internet.isConnectingToInternet();
        internet_check = isInternetPresent;

        return internet_check;

    }

    /**
     * desc decides the outcome. "None" (any case) shows no dialog. "yes" shows a dialog whose two
     * buttons only dismiss it and also posts the report. Every desc value logs to Crashlytics and
     * fills the static fields, but only "yes" sends anything. A null desc makes the first check
     * throw, and the catch then logs that error instead of e.
     */
    public static void inserterror(Activity con, String id, Exception e, String classname, String method, String desc) {

        try {

            if (!desc.equalsIgnoreCase("None")) {
                if (desc.equalsIgnoreCase("yes")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(con);
                    builder.setTitle("");
                    builder.setMessage("Could not complete your request, please try again").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }
            }

            // Logged before the preference read and URL building, so e reaches Crashlytics even if
            // a later step throws.
            Crashlytics.logException(e);

            // The full printed stack trace, not just the exception message, becomes the message
            // field sent to the server.
            StringWriter error = new StringWriter();
            e.printStackTrace(new PrintWriter(error));
            String s = error.toString();

            // These statics are copied when LongOperation is created, so a later inserterror call
            // does not change what an earlier task sends.
            doc_id = id;
            message = "" + s;
            com.talsato.global.Global_Variable_Methods.classname = classname;
            com.talsato.global.Global_Variable_Methods.method = method;
            com.talsato.global.Global_Variable_Methods.desc = desc;
            SharedPreferences pref5 = con.getSharedPreferences(MyPREFERENCES, con.MODE_PRIVATE);
            // The default "https" means the https endpoint is used unless the stored value is
            // something other than "https" in any case, such as "http".
            String type = pref5.getString("url", "https");
            if (type.equalsIgnoreCase("https")) {
                URL1 = newphphttps + "exception_insert.php";
            } else {
                URL1 = newphp + "exception_insert.php";
            }
            // Encodes any spaces so that HttpPost receives a URI it can parse.
            URL1 = URL1.replaceAll(" ", "%20");
            if (desc.equalsIgnoreCase("yes")) {
                // Started only for "yes". Being an AsyncTask, it must be executed from the main
                // thread, and the post then runs in the background.
                Global_Variable_Methods.LongOperation lls = new Global_Variable_Methods.LongOperation();
                lls.execute(URL1);
            }
        } catch (Exception a) {

            Crashlytics.logException(a);
            a.printStackTrace();
        }
    }

    /**
     * Reads the image at args[0] in the background. onPostExecute, on the UI thread, then calls
     * exactly one listener method, handing back the ImageView given at construction so the
     * listener knows which view the bitmap is for.
     */
    public static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        public interface Listener {
            void onImageLoaded(Bitmap bitmap, ImageView imageView);

            void onError();
        }

        private Listener mListener;
        private ImageView imageView;

        public LoadImageTask(Listener listener, ImageView imageView) {
            mListener = listener;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {

                // The stream is closed in finally even if decoding throws. A malformed URL, a
                // network failure or a close failure is an IOException that ends in null and so in
                // onError. Bytes that BitmapFactory cannot decode also give null.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                mListener.onError();
            } else {
                mListener.onImageLoaded(bitmap, imageView);
            }
        }
    }

    /**
     * inserterror creates and starts this task. Like any AsyncTask, an instance can be executed
     * only once.
     */
    static class LongOperation extends AsyncTask<String, Void, Void> {
        /**
         * Each task owns one client, which is shut down in doInBackground's finally, so its
         * connections do not outlive the single post.
         */
        private final HttpClient Client = new DefaultHttpClient();
        /**
         * Field initializers run during construction, which is what ties the values sent to the
         * moment inserterror calls new LongOperation().
         */
        private final String url = URL1, docId = doc_id, msg = message, cls = classname, mth = method, dsc = desc;

        private String Content;
        private String Error = null;
        String data = "";

        int sizeData = 0;

        protected void onPreExecute() {

            try {
                // URLEncoder leaves the plain word "data" as it is, so data becomes "&data".
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {
            // Posts the five report fields as a URL-encoded form to URL1 as it stood when this
            // task was created; the urls argument is not read. The reply body goes to st. A
            // failure is only logged and is not retried.
            try {

                // This local list hides the static nameValuePairs field, so the shared static list
                // is not read or changed here.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("doc_id", docId));
                nameValuePairs.add(new BasicNameValuePair("message", msg));
                nameValuePairs.add(new BasicNameValuePair("class", cls));
                nameValuePairs.add(new BasicNameValuePair("method", mth));
                nameValuePairs.add(new BasicNameValuePair("description", dsc));
                HttpPost httppost = new HttpPost(url);
                // Encodes the five pairs as an application/x-www-form-urlencoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = Client.execute(httppost);

                st = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();

                Crashlytics.logException(e);

            } finally {
                // Runs whether the post succeeded or threw, so the client is always released.
                Client.getConnectionManager().shutdown();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            // NOTE: You can call UI Element here.

            if (Error != null) {

            }
        }
    }

    /**
     * Stores the bitmap in the device's shared image collection under the title "Title" through
     * MediaStore and returns the new content Uri, so each call adds another image entry.
     * insertImage gives null when it cannot store the image, and Uri.parse(null) then throws, so
     * that case also ends in Uri.EMPTY rather than null.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        Uri uri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
            uri = Uri.parse(path);
        } catch (Exception e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }
        return uri;
    }

    /**
     * Encodes the bitmap as PNG, where the quality value has no effect because PNG is lossless,
     * then as Base64 text. Base64.DEFAULT breaks lines every 76 characters and ends with a
     * newline, so a reader must accept newlines. A null bitmap is caught and returns "".
     */
    public static String BitMapToString(Bitmap bitmap) {
        String temp = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns 1 only when country_code is "IN" in any case and the trimmed number is non-empty but
     * not exactly 10 characters long. For example, " 12345 " trims to 5 characters and gives 1. A
     * ten-character number, an empty number, or any other country gives 0. Only length is checked,
     * not digits. A null country_code throws, and so does a null mobile_no when the code is "IN".
     */
    public static int validateMobile(String country_code,String mobile_no){
        int a=0;
        if (country_code.equalsIgnoreCase("IN")) {
            if (mobile_no.trim().length() > 0) {
                if (mobile_no.trim().length() != 10) {
                    a = 1;
                }
            }
        }else{
            a=0;
        }
        return a;
    }

}
