/*
 * Runs the sign-in screen, which logs the user in and then loads their account data before opening
 * Home. When the form passes validation, a login request goes out. If it succeeds with a doc id, a
 * second request fetches the account data. The reply is parsed with Gson, written into the local
 * database and copied into the "MyPrefs" shared preferences, and then Home is opened and this
 * screen finishes. The two request flags, "login_verify" and "account_details", match the two
 * branches of sendData, which chains the second request after the first. A help dialog offers call
 * and chat shortcuts, with a runtime permission path for calls.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.AssistantPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.UserAccountPojo;
import com.talsato.view.InternetConnectionCheck;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * Name of a separate preferences file. It is read only for its "regId" key, which is sent as
     * the "gcm" parameter and also decides whether the load flags survive an account-details
     * response.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Holds the stored U_Id, which is passed to every inserterror call. It stays "" until
     * bindViews reads it, so an error raised earlier in onCreate is logged with an empty id.
     */
    String S1 = "";
    EditText et1, et2;
    Button btn_login;
    InternetConnectionCheck internet;
    /**
     * Filled from the "doctordetails" array. Only element 0 is read, as the logged-in doctor, so
     * an empty array makes sendData throw into its catch.
     */
    List<DoctorPojo> docDetail;
    List<ClinicPojo> clinicList;
    private List<DoctorPojo> doctorList;
    List<TreatmentPojo> treatmentList;
    List<RxPojo> medicineList;
    List<UserAccountPojo> accountList;
    private ProgressDialog _dialog;
    Dialog dialog;
    List<AssistantPojo> userList1;
    private DBHelper mydb;
    private List<AppointmentPojo> appointmentList;
    private List<PatientPojo> patientList;
    private List<LanguagePojo> languageList;
    private List<PatientPojo> currentpatientList;
    /**
     * The "MyPrefs" store opened in bindViews. sendData and both request builders dereference it,
     * so they rely on bindViews having run first.
     */
    private SharedPreferences PrefsU_Id;
    String encript;
    static String t1="y";
    /**
     * Device id sent as the "imei" parameter. It stays "" unless the telephony manager returns a
     * non-null id, and as a field it keeps a value read by an earlier request.
     */
    private String imei = "";
    TextView tv_registerhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout has to be inflated before bindViews, because every findViewById there
            // looks in this content view.
            setContentView(R.layout.activity_login);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // Mode 0 is MODE_PRIVATE. U_Id is empty on a fresh install and is written by sendData
            // after a successful login.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            S1 = PrefsU_Id.getString("U_Id", "");
            // The toolbar is kept in the static Global_Variable_Methods.mToolbar and installed as
            // the action bar. The default icon and title are hidden so that the layout's own title
            // view is what shows.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_login);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView view1 = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);

            TextView title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Login");

            btn_login = (Button) findViewById(R.id.btn_login);
            btn_login.setOnClickListener(this);

            internet = new InternetConnectionCheck(Login.this);
            tv_registerhere = (TextView) findViewById(R.id.tv_registerhere);
            tv_registerhere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration replaces this screen: finish() removes Login from the back
                    // stack, so pressing back in DocterReg does not return here.
                    Intent i = new Intent(Login.this, DocterReg.class);
                    startActivity(i);
                    finish();
                }
            });
            et1 = (EditText) findViewById(R.id.username);
            et2 = (EditText) findViewById(R.id.pass);
            // prefill the username when the caller passed one as "value"

            t1 = "y";
            // A launch without extras gives a null bundle, hence the outer check. A bundle without
            // "value" returns null, and the username field is then left empty.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("value") != null) {
                    et1.setText(getIntent().getExtras().getString("value"));
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "bindViews()", "None");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when either field is exactly empty. Both fields are checked before returning,
     * so with both blank the user sees two errors at once. Text made only of spaces is not "", so
     * it passes here, and callLoginMethod then trims it before sending. If an exception is caught,
     * the method still returns true.
     */
    public boolean validate() {
        boolean boo = false;
        try {

            if ((et1.getText().toString().equalsIgnoreCase(""))) {
                et1.setError("Please Enter Username");
                boo = true;
            }
            if ((et2.getText().toString().equalsIgnoreCase(""))) {
                et2.setError("Please Enter PassWord");
                boo = true;
            }

            if (boo)
                return false;

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "validate()", "None");
        }
        return true;
    }

    /**
     * The public (View) signature is the one layout onClick attributes need; no code in this class
     * calls it directly. It builds and shows a contact dialog whose entries close the dialog and
     * then start their action.
     */
    public void needhelp(View view) {
        try {
            final Dialog dialog;
            // This final local shadows the field of the same name so that every listener below
            // captures this particular dialog instance.
            dialog = new Dialog(Login.this, android.R.style.Theme_DeviceDefault_Dialog);
            // Colour 0 is fully transparent and the title feature is removed, so only the contact
            // layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_contactus);
            TextView email = (TextView) dialog.findViewById(R.id.contactus_email);
            // Tapping the email entry only cancels the dialog; no email intent is started.
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            TextView calltext = (TextView) dialog.findViewById(R.id.contactus_call_text);
            final LinearLayout ll_whatsapp = (LinearLayout) dialog.findViewById(R.id.ll_whatsapp);
            final TextView tv_whatsapp = (TextView) dialog.findViewById(R.id.tv_whatsapp);
            final ImageView iv_whatsapp = (ImageView)dialog.findViewById(R.id.iv_whatsapp);

            // The text, the icon and the whole row each do the same thing (close the dialog and
            // open the chat), so a tap anywhere on the row works.
            tv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    whatsAppMessage();
                }
            });

            iv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    whatsAppMessage();
                }
            });

            ll_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    whatsAppMessage();
                }
            });

            // On API 23 and above, checkForPermissionMarshmallow either asks for CALL_PHONE or
            // dials. Below 23, permissions are granted at install time, so the check here normally
            // passes and ACTION_CALL dials directly.
            calltext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkForPermissionMarshmallow();
                    } else {
                        Intent i2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + "5550100199"));
                        if (ActivityCompat.checkSelfPermission(Login.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            startActivity(i2);
                        }
                    }
                }
            });

            // The call icon repeats the call-text behaviour, so either view starts the same
            // permission-or-dial path.
            ImageView call = (ImageView) dialog.findViewById(R.id.contactus_call);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkForPermissionMarshmallow();
                    } else {
                        Intent i2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + "5550100199"));
                        if (ActivityCompat.checkSelfPermission(Login.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            startActivity(i2);
                        }
                    }
                }
            });


            dialog.show();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "needhelp()", "None");
        }
    }

    /**
     * Builds an ACTION_SENDTO intent with an smsto: URI and limits it to one messaging package. If
     * that app is not installed, startActivity throws; the catch only prints the trace, so the tap
     * has no visible effect.
     */
    private void whatsAppMessage() {
        try {
            Uri mUri = Uri.parse("smsto:" + "5550100199");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
            mIntent.setPackage("com.whatsapp");
            mIntent.putExtra("chat", true);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() is not called, so pressing back on the forgot-password screen returns to this form
     * with its fields intact.
     */
    public void forgot_password(View view) {
        try {
            Intent i = new Intent(Login.this, Forgot_Password.class);
            startActivity(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "forgot_password()", "None");
        }
    }


    /**
     * Dials at once if CALL_PHONE is already granted, and otherwise asks for it. Only CALL_PHONE
     * can be added to the list, because the inner check repeats the outer one, so the array passed
     * to requestPermissions holds that single permission.
     */
    private void checkForPermissionMarshmallow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {


                    ArrayList<String> strings = new ArrayList<>();


                    if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        strings.add(Manifest.permission.CALL_PHONE);
                    }
                    String[] strs = new String[strings.size()];
                    int i = 0;
                    for (String permission : strings) {
                        strs[i] = permission;
                        i++;
                    }
                    // Request code 1212 is the one onRequestPermissionsResult matches. That branch
                    // only reacts to a denial, so after a grant the user has to tap call again to
                    // dial.
                    requestPermissions(strs, 1212);


                } else {
                    Intent i2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + "5550100199"));
                    startActivity(i2);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "checkformarshmallow()", "None");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // fromAppSettingPage is set just before the app-settings screen is opened. It is
            // cleared the first time this screen resumes afterwards.
            if (Global_Variable_Methods.fromAppSettingPage == true) {
                Global_Variable_Methods.fromAppSettingPage = false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "onResume()", "None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {
            // Code 1212 is the call-permission request made by checkForPermissionMarshmallow. Code
            // 12 gets the same handling with a phone-state message, but this class never issues
            // it.
            if (requestCode == 1212) {
                boolean allowed = true;
                // An empty grantResults array, as when a request is interrupted, leaves allowed
                // true, so no dialog appears. For example, [GRANTED, DENIED] stops at index 1 with
                // allowed set to false.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allowed = false;
                            break;
                        }
                    }
                }

                if (!allowed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The flag is set before leaving for the settings screen so that
                            // onResume can recognise the return and clear it.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            } else if (requestCode == 12) {
                boolean allowed = true;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allowed = false;
                            break;
                        }
                    }
                }

                if (!allowed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "onRequestpermissionresult()", "None");
        }
    }

    /**
     * Back sends the user to the launcher home screen instead of calling super. This activity
     * therefore stays alive in its task rather than finishing.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "onBackPressed()", "None");
        }
    }

    /**
     * Both response keys are required, and a missing one throws into the catch. A resp_status of
     * "1" selects the branch by flag; any other status shows resp_message as a toast for either
     * flag.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("login_verify")) {

                    // Only the first entry of login_details is used, and an empty array throws
                    // into the catch. These values are saved before the account request goes out,
                    // so they are already stored when it runs.
                    JSONArray jsonArray = jsonObject.getJSONArray("login_details");
                    String login_doc_id = jsonArray.getJSONObject(0).getString("doc_id");
                    String ref_id = jsonArray.getJSONObject(0).getString("ref_id");
                    String user_type = jsonArray.getJSONObject(0).getString("user_type");
                    String user_name = jsonArray.getJSONObject(0).getString("user_name");

                    SharedPreferences.Editor editor = PrefsU_Id.edit();

                    editor.putString("usertype", user_type);
                    editor.putString(Global_Variable_Methods.user_name, user_name);
                    editor.putString("U_Id", login_doc_id);
                    editor.putString(Global_Variable_Methods.Ref_Id, ref_id);
                    editor.apply();
                    // An empty doc id stops the chain here with a toast, so account details are
                    // never requested.
                    if (!TextUtils.isEmpty(login_doc_id)) {
                        callGetAccountDetailsMethod(login_doc_id, ref_id, user_type);
                    }else {
                        Toast.makeText(this, "Please try again later", Toast.LENGTH_SHORT).show();
                    }

                } else if (flag.equalsIgnoreCase("account_details")) {
                    Gson gson = new Gson();
                    // Each anonymous TypeToken subclass keeps its generic type at runtime, so Gson
                    // builds typed lists such as List<DoctorPojo> rather than lists of maps.
                    Type listType = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    Type listType2 = new TypeToken<List<ClinicPojo>>() {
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

                    // getJSONArray throws if any of these eight keys is missing. All parsing
                    // finishes before the database is touched, so a missing key leaves the local
                    // data as it was.
                    docDetail = gson.fromJson(jsonObject.getJSONArray("doctordetails").toString(), listType);
                    clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), listType2);
                    // The sub-doctor list is read with the same DoctorPojo list type as the main
                    // doctor details.
                    doctorList = gson.fromJson(jsonObject.getJSONArray("subdoctorlist_off").toString(), listType);
                    treatmentList = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(), listType4);
                    medicineList = gson.fromJson(jsonObject.getJSONArray("medicinelist").toString(), listType5);
                    appointmentList = gson.fromJson(jsonObject.getJSONArray("appointmentlist").toString(), listType6);
                    patientList = gson.fromJson(jsonObject.getJSONArray("patientlist").toString(), listType7);
                    languageList = gson.fromJson(jsonObject.getJSONArray("languagelist").toString(), listType8);

                    // A new DBHelper runs this fixed reset sequence before any insert below. An
                    // exception partway through leaves the store partly reset, because the catch
                    // only records the error.
                    mydb = new DBHelper(this);
                    mydb.deletedatabase();
                    mydb.createSubDoctorsTable();
                    mydb.createTreatmentTable();
                    mydb.deleteMedicine();
                    mydb.createAppointmentTable();
                    mydb.deletePatientAll();
                    mydb.createLanguageTable();
                    mydb.deleteClinic();
                    mydb.createUserAccessTable();


                    // Patients are inserted under element 0's doc id. isPatientLoaded becomes "y"
                    // only when at least one patient arrives, and it may be removed again further
                    // down.
                    if (patientList != null && patientList.size() != 0) {
                        mydb.deletePatientAll();
                        mydb.insertPatientsBulk(docDetail.get(0).getDoc_Id(), patientList);
                        SharedPreferences.Editor editor = PrefsU_Id.edit();
                        editor.putString("isPatientLoaded", "y");
                        editor.apply();
                    }

                    if (appointmentList != null && appointmentList.size() != 0) {
                        mydb.insertAppointmentBulk(appointmentList);
                    }

                    // One insertLanguages call is made per language, each keyed by the doctor id
                    // with the language's id, name and code.
                    if (languageList != null && languageList.size() != 0) {
                        mydb.createLanguageTable();
                        for (int i = 0; i < languageList.size(); i++) {
                            mydb.insertLanguages(docDetail.get(0).getDoc_Id(),
                                    languageList.get(i).getLang_id(),
                                    languageList.get(i).getLanguage(),
                                    languageList.get(i).getLang_code());
                        }
                    }

                    // Copies the first doctor's fields into preferences for the rest of the app.
                    // getSms() and getAdd_visit() are trimmed, so a null in either throws. That
                    // skips this apply and everything after it, including the move to Home.
                    SharedPreferences.Editor editor = PrefsU_Id.edit();
                    editor.putString("usertype", docDetail.get(0).getUser_type());
                    editor.putString(Global_Variable_Methods.polyclinic, docDetail.get(0).getPolyclinic());
                    editor.putString(Global_Variable_Methods.central_doc_id, docDetail.get(0).getCentral_doc_id());
                    editor.putString(Global_Variable_Methods.enable_online_payment, docDetail.get(0).getEnable_online_payment());
                    editor.putString(Global_Variable_Methods.instam_api_key, docDetail.get(0).getInstam_api_key());
                    editor.putString(Global_Variable_Methods.instam_auth_token, docDetail.get(0).getInstam_auth_token());
                    editor.putString(Global_Variable_Methods.instam_salt, docDetail.get(0).getInstam_salt());
                    editor.putString(Global_Variable_Methods.doc_fname, docDetail.get(0).getDoc_First_Name());
                    editor.putString(Global_Variable_Methods.doc_lname, docDetail.get(0).getDoc_Last_Name());
                    // For example, a first name "Asha" and a last name "Rao" are stored together
                    // as "Asha Rao".
                    editor.putString("DocName", docDetail.get(0).getDoc_First_Name() + " "
                            + docDetail.get(0).getDoc_Last_Name());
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
                    editor.putString(Global_Variable_Methods.account_doctor, docDetail.get(0).getAccount_doctor());
                    editor.putString(Global_Variable_Methods.multiple_accounts, docDetail.get(0).getMultiple_accounts());
                    editor.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    // "Trial" receives the same pay-status value that is stored under Paystatus.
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
                    // "ParentId" and "SUBDOC" both hold the doctor's parent id.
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
                    SharedPreferences prefs = null;
                    prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
                    String regId = prefs.getString("regId", "");
                    // With no stored regId, both load flags are removed in this same editor. That
                    // removal overrides isAppointmentLoaded put above as well as the
                    // isPatientLoaded value applied earlier.
                    if (TextUtils.isEmpty(regId)) {
                        editor.remove("isPatientLoaded");
                        editor.remove("isAppointmentLoaded");
                    }
                    editor.remove("U_IdTemp");
                    editor.apply();
                    if (clinicList != null && clinicList.size() != 0) {
                        // apply() updates the in-memory preferences immediately, so the polyclinic
                        // value written a few lines up is already readable. A value of "y" selects
                        // department labels; anything else selects clinic labels.
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                            Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                            Global_Variable_Methods.clinic_nameforReport = "All Departments";
                        } else {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                            Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                            Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                        }
                        String ids = "";
                        // Joins every clinic id with commas, adding a separator only once ids is
                        // non-empty. For example, clinics "3" and "7" give "3,7", and a leading
                        // empty id is followed by no comma.
                        for (int i = 0; i < clinicList.size(); i++) {
                            String abc = clinicList.get(i).getCli_id();

                            if (TextUtils.isEmpty(ids)) {
                                ids = ids + abc;
                            } else {
                                ids = ids + "," + abc;
                            }
                        }
                        // The first clinic becomes the default clinic, and backticks in its name
                        // are turned into apostrophes before it is stored.
                        Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                        Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");
                        SharedPreferences.Editor editor110 = PrefsU_Id.edit();
                        // clinics_allowed is taken from the first clinic entry only.
                        editor110.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                        editor110.putString("clinicIds", ids);
                        editor110.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                        editor110.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);

                        editor110.apply();

                        Global_Variable_Methods.clinic_idforpatientDetail = ids;
                        mydb.deleteClinic();
                        // The clinic table is filled from the raw cliniclist JSON text, not from
                        // the parsed clinicList.
                        mydb.insertClinic(docDetail.get(0).getDoc_Id(), jsonObject.getJSONArray("cliniclist").toString());
                    }
                    // The clinic-change flags are reset even when no clinics arrived. Home is then
                    // started and finish() removes Login, so back from Home does not lead here.
                    Global_Variable_Methods.isClinicChanged = false;
                    Global_Variable_Methods.isClinicChangedforSMSList = false;
                    Global_Variable_Methods.isClinicChangedforReport = false;
                    Intent i = new Intent(Login.this, Home.class);
                    startActivity(i);
                    finish();
                }
            }else {
                Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // On any failure, "url" is reset to "https". Both request builders read that key into
            // url_type, so the next attempt sends https, and the error is logged with "yes" as its
            // last argument.
            SharedPreferences.Editor editor = PrefsU_Id.edit();
            editor.putString("url", "https");
            editor.apply();
            Global_Variable_Methods.inserterror(this, S1, e, "Login", "sendData()", "yes");
        }
    }

    /**
     * Sends the second request with the ids saved from the login reply. If the first internet
     * check fails, the method does nothing and shows no toast. The "account_details" flag routes
     * the reply to the matching branch of sendData.
     */
    private void callGetAccountDetailsMethod(String login_doc_id, String ref_id, String user_type) {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {

                final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // the permission is not requested here; a refused device id read falls back to the catch block
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                }
                // A null telephony manager or a null id leaves imei unchanged. An exception thrown
                // while reading the id lands in the catch below.
                if ((telephonyManager != null ? telephonyManager.getDeviceId() : null) != null)
                    imei = telephonyManager.getDeviceId();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id",login_doc_id);
                param.put("ref_id", ref_id);
                param.put("user_type", user_type);
                SharedPreferences prefs = null;
                prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
                String regId = prefs.getString("regId", "");
                param.put("gcm", regId);
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("imei", imei);
                // "url" defaults to "https" when nothing has been stored yet.
                param.put("url_type", PrefsU_Id.getString("url", "https"));

                if (Global_Variable_Methods.checkinternet(this)) {
                    new GetResponseFromAPI(this, "account_details.php", param, "account_details", true).execute();
                }else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback rebuilds the same parameters with an empty imei and sends the request
            // again, so a failure while reading device data does not stop the account load.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id",login_doc_id);
            param.put("ref_id", ref_id);
            param.put("user_type", user_type);
            SharedPreferences prefs = null;
            prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
            String regId = prefs.getString("regId", "");
            param.put("gcm", regId);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", "");
            param.put("url_type", PrefsU_Id.getString("url", "https"));

            if (Global_Variable_Methods.checkinternet(this)) {
                new GetResponseFromAPI(this, "account_details.php", param, "account_details", true).execute();
            }else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends the trimmed username and password with the push id, version, source, imei and
     * url_type. It has the same silent offline exit and the same empty-imei fallback as
     * callGetAccountDetailsMethod.
     */
    private void callLoginMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {

                final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // the permission is not requested here; a refused device id read falls back to the catch block
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                }
                if ((telephonyManager != null ? telephonyManager.getDeviceId() : null) != null)
                    imei = telephonyManager.getDeviceId();
                HashMap<String, String> param = new HashMap<String, String>();
                // The fields are trimmed here, so " user " is sent as "user" even though validate
                // accepted the untrimmed text.
                param.put("username",et1.getText().toString().trim());
                param.put("password", et2.getText().toString().trim());
                SharedPreferences prefs = null;
                prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
                String regId = prefs.getString("regId", "");
                param.put("gcm", regId);
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("imei", imei);
                param.put("url_type", PrefsU_Id.getString("url", "https"));

                if (Global_Variable_Methods.checkinternet(this)) {
                    // The "login_verify" flag is what sendData checks to read login_details and
                    // start the account request.
                    new GetResponseFromAPI(this, "login_verify.php", param, "login_verify", true).execute();
                }else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch repeats the login request with an empty imei so that failing device-data
            // access does not block login.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("username",et1.getText().toString().trim());
            param.put("password", et2.getText().toString().trim());
            SharedPreferences prefs = null;
            prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
            String regId = prefs.getString("regId", "");
            param.put("gcm", regId);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", "");
            param.put("url_type", PrefsU_Id.getString("url", "https"));

            if (Global_Variable_Methods.checkinternet(this)) {
                new GetResponseFromAPI(this, "login_verify.php", param, "login_verify", true).execute();
            }else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the login button is handled here; the register link has its own listener. The
        // keyboard is hidden first, and the request is sent only when validate returns true.
        if (view==btn_login){
            View View = getCurrentFocus();
            if (View != null) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null)
                    mgr.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
            }
            if (validate()) {
                callLoginMethod();
            }
        }
    }
}
