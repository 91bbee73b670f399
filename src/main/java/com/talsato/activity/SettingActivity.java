/*
 * Settings menu that shows or hides its buttons by user role and clinic type, and opens the
 * matching management screens. bindViews reads MyPrefs to set each button's visibility; public
 * handlers that take a View start the screens, and several of them first check the stored pay
 * status and, for a listing account, offer to activate a trial instead. Activating either sends
 * the user to add a clinic or calls doctor_status.php through GetResponseFromAPI, whose reply
 * arrives in sendData and rewrites the stored pay, expiry and module access values. Logo, title,
 * up and back all return to Home.
 */
package com.talsato.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.Logout;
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

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity {
    /**
     * Nine menu buttons; bindViews sets each one's visibility from the stored ids, polyclinic flag
     * and user type.
     */
    Button btn_doctor, btn_clinic, btn_department, btn_assistant, btn_assistant_department, btn_preferences,
            btn_myprofile, btn_masters, btn_epxport_pdata;
    private SharedPreferences PrefsU_Id;
    private SharedPreferences.Editor editor;
    /**
     * Stays empty: bindViews keeps the user id in a local doc_id, so error logs that pass userId
     * send an empty id.
     */
    private String userId = "";
    /**
     * Filled by callChangeToTrialMethod when the telephony service returns a device id; otherwise
     * it is sent empty as the imei parameter.
     */
    private String imei = "";
    /**
     * Name of a separate preferences file whose regId entry is sent as the gcm parameter of the
     * trial request.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_doc_first);
            bindViews();
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // The toolbar is kept in a static field on Global_Variable_Methods rather than in this
            // activity, then made the support action bar with its own home icon and title hidden,
            // so the layout's logo and title views stand in for them.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_first);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Settings");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            String doc_id = PrefsU_Id.getString("U_Id", "");
            String parent_doc_id = PrefsU_Id.getString("ParentId", "");
            // Trimmed so that stray spaces cannot stop the id comparison below from matching; for
            // example U_Id 5 and ParentId "5 " compare equal after trimming.
            parent_doc_id = parent_doc_id.trim();
            btn_doctor = (Button) findViewById(R.id.btn_doctor);
            btn_clinic = (Button) findViewById(R.id.btn_clinic);
            btn_department = (Button) findViewById(R.id.btn_department);
            btn_assistant = (Button) findViewById(R.id.btn_assistant);
            btn_assistant_department = (Button) findViewById(R.id.btn_assistant_department);
            btn_preferences = (Button) findViewById(R.id.btn_preferences);
            btn_myprofile = (Button) findViewById(R.id.btn_myprofile);
            btn_masters = (Button) findViewById(R.id.btn_masters);
            btn_epxport_pdata = (Button) findViewById(R.id.btn_epxport_pdata);
            // A null transformation method shows each button's text as written instead of in the
            // theme's default all-caps style.
            btn_doctor.setTransformationMethod(null);
            btn_assistant.setTransformationMethod(null);
            btn_assistant_department.setTransformationMethod(null);
            btn_clinic.setTransformationMethod(null);
            btn_department.setTransformationMethod(null);
            btn_preferences.setTransformationMethod(null);
            btn_myprofile.setTransformationMethod(null);
            btn_masters.setTransformationMethod(null);
            btn_epxport_pdata.setTransformationMethod(null);
            // When the user's id equals ParentId, the doctors and assistant-per-department buttons
            // are shown and the polyclinic flag picks departments over clinics; other users fall
            // to the else branch.
            if(doc_id.equalsIgnoreCase(parent_doc_id)) {
                btn_doctor.setVisibility(View.VISIBLE);
                // A polyclinic value of "y", in any case, swaps the clinic button for the
                // department button; any other value, including a missing one, shows clinics.
                // btn_assistant is hidden in both cases.
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    btn_clinic.setVisibility(View.GONE);
                    btn_department.setVisibility(View.VISIBLE);
                    btn_assistant_department.setVisibility(View.VISIBLE);
                    btn_assistant.setVisibility(View.GONE);
                } else {
                    btn_clinic.setVisibility(View.VISIBLE);
                    btn_department.setVisibility(View.GONE);
                    btn_assistant_department.setVisibility(View.VISIBLE);
                    btn_assistant.setVisibility(View.GONE);
                }
            } else {
                // Other users keep only the profile button and one of clinics or departments;
                // every other button is hidden below.
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    btn_clinic.setVisibility(View.GONE);
                    btn_department.setVisibility(View.VISIBLE);
                } else {
                    btn_clinic.setVisibility(View.VISIBLE);
                    btn_department.setVisibility(View.GONE);
                }
                btn_doctor.setVisibility(View.GONE);
                btn_assistant.setVisibility(View.GONE);
                btn_assistant_department.setVisibility(View.GONE);
                btn_masters.setVisibility(View.GONE);
                btn_epxport_pdata.setVisibility(View.GONE);
                btn_preferences.setVisibility(View.GONE);
            }
            // Runs after the branch above and overrides it: user type A or AA hides all nine
            // buttons, leaving an empty menu. A missing usertype defaults to D and skips this
            // block.
            if (PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A")
                    || PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("AA")) {
                btn_myprofile.setVisibility(View.GONE);
                btn_clinic.setVisibility(View.GONE);
                btn_department.setVisibility(View.GONE);
                btn_doctor.setVisibility(View.GONE);
                btn_assistant.setVisibility(View.GONE);
                btn_assistant_department.setVisibility(View.GONE);
                btn_masters.setVisibility(View.GONE);
                btn_epxport_pdata.setVisibility(View.GONE);
                btn_preferences.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "bindViews()", "None");

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        try {
            // Up starts Home and finishes this screen; the method returns true, marking up as
            // handled, even when starting Home throws.
            Intent i = new Intent(SettingActivity.this, Home.class);
            startActivity(i);
            finish();
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "onSupportNavigateUp()", "None");

        }
        return true;
    }


    public void profile(View view) {
        try {
            Intent i = new Intent(SettingActivity.this, Profile.class);
            // Profile receives complete set to "n"; this screen is not finished, so back from
            // Profile returns here.
            i.putExtra("complete", "n");
            startActivity(i);
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "Profile()", "None");

        }
    }

    public void assistant(View view) {
        try {
            // A pay status of listing shows the trial prompt instead of the assistant screen; any
            // other value opens it and finishes this screen.
            if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                showActivateTrialDialog();
            } else {
                Intent i = new Intent(SettingActivity.this, Assistant.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "manageass()", "None");

        }
    }

    public void assistant_department(View view) {
        try {
            // Same listing gate as assistant, opening DepartmentAssistant and finishing this
            // screen.
            if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                showActivateTrialDialog();
            } else {
                Intent i = new Intent(SettingActivity.this, DepartmentAssistant.class);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "manageass()", "None");

        }
    }

    public void preferences(View view) {
        try {
            // Same listing gate; Preference opens over this screen without finishing it.
            if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                showActivateTrialDialog();
            } else {
                Intent i = new Intent(SettingActivity.this, Preference.class);
                startActivity(i);
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "change()", "None");

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first and by default finishes this activity; Home is then
        // started explicitly so back leads there rather than to whatever screen lies below.
        super.onBackPressed();
        try {
            Intent i = new Intent(SettingActivity.this, Home.class);
            startActivity(i);
            finish();
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "onBackPressed()", "None");

        }
    }

    public void clinic(View view) {
        try {
            // Clinics open without a pay-status check and without finishing this screen.
            Intent i = new Intent(SettingActivity.this, Clinic_List_Detail.class);
            startActivity(i);
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "Add_Clinic()", "None");

        }
    }

    public void departments(View view) {
        try {
            // Departments open the same Clinic_List_Detail screen as clinics; which button the
            // user sees depends on the polyclinic flag set in bindViews.
            Intent i = new Intent(SettingActivity.this, Clinic_List_Detail.class);
            startActivity(i);
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "Add_Clinic()", "None");

        }
    }

    public void doctor(View view) {
        try {
            // No pay-status gate here either; the button is visible only to the user whose id
            // matches ParentId and whose type is not A or AA.
            Intent i = new Intent(SettingActivity.this, MyDoctors.class);
            startActivity(i);
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "btn_doctor()", "None");

        }
    }

    public void masters(View view) {
        try {
            // Listing accounts get the trial prompt instead of MasterActivity.
            if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                showActivateTrialDialog();
            } else {
                Intent i = new Intent(SettingActivity.this, MasterActivity.class);
                startActivity(i);
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "btn_masters()", "None");

        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Logo and title act as a home button, matching up and back.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(SettingActivity.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            String doc_id = userId;
            Global_Variable_Methods.inserterror(SettingActivity.this, doc_id, e, "SettingActivity", "onClick()", "None");

        }
    }

    public void export_patient_data(View view){
        try {
            // Listing accounts get the trial prompt instead of the export screen.
            if (PrefsU_Id.getString(Global_Variable_Methods.Paystatus, "").equalsIgnoreCase("listing")) {
                showActivateTrialDialog();
            } else {
                Intent intent = new Intent(this, ExportData.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SettingActivity.this, userId, e, "SettingActivity", "export_patient_data()", "None");
        }
    }

    /**
     * Prompt shown by every gated handler. Activate checks the local database for the user's
     * clinics: if at least one exists, the trial request is sent at once; otherwise
     * ClinicUpdateNew opens to add a clinic, with this activity recorded through
     * setComingFromThisActivity. Later only closes the dialog.
     */
    private void showActivateTrialDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setMessage("To access this feature please activate the trial version of Talsato.\n\nActivating this feature will not affect your profile in Talsato Listing platform, which is a completely free feature")
                    .setPositiveButton("Activate", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<List<ClinicPojo>>() {
                            }.getType();
                            DBHelper myDb = new DBHelper(SettingActivity.this);
                            String clinics = myDb.getAllClinics(PrefsU_Id.getString("U_Id", ""));
                            // getAllClinics returns JSON text that Gson turns into ClinicPojo
                            // objects; a null result and an empty array both count as having no
                            // clinic.
                            List<ClinicPojo> userListclinic = gson.fromJson(clinics, type1);
                            if (userListclinic != null && userListclinic.size() > 0) {
                                callChangeToTrialMethod();
                            } else {
                                Intent intent = new Intent(SettingActivity.this, ClinicUpdateNew.class);
                                intent.putExtra("isEdit", "n");
                                Global_Variable_Methods.setComingFromThisActivity(SettingActivity.this);
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SettingActivity.this, userId, e, "SettingActivity", "showActivateTrialDialog()", "None");
        }
    }

    /**
     * Builds and sends the change_status request. It first tries to read the device id, which
     * needs READ_PHONE_STATE on API 23 and up; when that permission is missing it is requested
     * with code 12, which onRequestPermissionsResult handles.
     */
    private void callChangeToTrialMethod() {
        try {

            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

            if (ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    List<String> missingPermissions = new ArrayList<String>();
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    }

                    // The list holds at most one entry, copied into the array form that
                    // requestPermissions takes.
                    String[] permissions = new String[missingPermissions.size()];
                    int count = 0;
                    for (String permission : missingPermissions) {
                        permissions[count] = permission;
                        count++;
                    }
                    requestPermissions(permissions, 12);
                } else {
                    if (((telephonyManager != null) ? telephonyManager.getDeviceId() : null) != null) {
                        imei = telephonyManager.getDeviceId();
                    }
                }
            }

            if (((telephonyManager != null) ? telephonyManager.getDeviceId() : null) != null) {
                imei = telephonyManager.getDeviceId();
            }

            final SharedPreferences prefs =
                    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

            // Request body for doctor_status.php: ids, referral id and user type come from
            // MyPrefs, the version from Global_Variable_Methods, the registration id from the
            // separate preferences file, and source is fixed to mobile.
            HashMap<String, String> param = new HashMap<>();
            param.put("type", "change_status");
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("gcm", prefs.getString("regId", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("imei", imei);

            if (Global_Variable_Methods.checkinternet(SettingActivity.this)) {
                // The flag access selects the branch in sendData that parses this reply.
                new GetResponseFromAPI(this, "doctor_status.php", param, "access", true).execute();
            } else {
                Toast.makeText(SettingActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SettingActivity.this, PrefsU_Id.getString("U_Id", ""), e, "Home", "callAccessMethod()",
                    "None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 12, the phone state request from callChangeToTrialMethod, is handled; other
        // codes do nothing.
        if (requestCode == 12) {
            try {
                // If request is cancelled, the result arrays are empty.
                boolean permissionsDenied = false;
                // With no results the loop is skipped and no dialog appears; a single denied entry
                // is enough to show it.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionsDenied = true;
                            break;
                        }
                    }
                }

                if (permissionsDenied) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // fromAppSettingPage is set before the system details page for this
                            // package opens, where the user can grant the permission by hand.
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
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(SettingActivity.this, userId, e, "Login", "onRequestpermissionresult()", "None");
            }
        }
    }

    /**
     * Handles the doctor_status.php reply. Only resp_status 1 with flag access changes anything:
     * pay status, expiry and doctor status from the first access_details entry are staged in the
     * editor. A status other than active logs the user out without applying them; active also
     * stages the module flags and the access time, then applies all of it.
     */
    @Override
    public void sendData(String response, String flagvalue) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            // The value is unused, but getString throws if resp_message is missing, sending the
            // reply to the catch.
            jsonObject.getString("resp_message");


            Gson gson = new Gson();
            if (resp_status.equalsIgnoreCase("1")) {
                if (flagvalue.equalsIgnoreCase("access")) {
                    Type listType = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    editor = PrefsU_Id.edit();
                    JSONArray jsonArray1 = jsonObject.getJSONArray("access_details");
                    // Only the first entry is read; an empty access_details array makes get(0)
                    // throw, and nothing is saved.
                    List<DoctorPojo> userList = gson.fromJson(jsonArray1.toString(), listType);
                    editor.putString(Global_Variable_Methods.call_access, "n");
                    editor.putString(Global_Variable_Methods.Paystatus, userList.get(0).getDoc_paystatus());
                    editor.putString("Trial", userList.get(0).getDoc_paystatus());
                    editor.putString("Expirydate", userList.get(0).getExpiry_date());
                    editor.putString("expiry_date_format", userList.get(0).getExpiry_date_format());
                    editor.putString(Global_Variable_Methods.expirydaycount, userList.get(0).getExpirydaycount());
                    editor.putString(Global_Variable_Methods.doc_status, userList.get(0).getDoc_status());

                    // The comparison ignores case; a null doc status throws here, and the catch
                    // logs it without saving the staged edits.
                    if (!userList.get(0).getDoc_status().equalsIgnoreCase("active")) {
                        Logout l = new Logout();
                        l.logout(SettingActivity.this, PrefsU_Id.getString("U_Id", ""));
                    } else {
                        editor.putString("PatientModule", userList.get(0).getA_Patient());
                        editor.putString("DoctorModule", userList.get(0).getA_Profile());
                        editor.putString("Schedule", userList.get(0).getA_Schedule());
                        // Sms and AddVisit are trimmed before storing; a null value in either
                        // throws before apply, so none of the staged edits are saved.
                        editor.putString("Sms", userList.get(0).getSms().trim());
                        editor.putString("Account", userList.get(0).getA_Accounts());
                        editor.putString("Report", userList.get(0).getA_Reports());
                        editor.putString("access_billing", userList.get(0).getAccess_billing());
                        editor.putString("AddVisit", userList.get(0).getAdd_visit().trim());
                        editor.putString(Global_Variable_Methods.calendar_all_clinics, userList.get(0).getCalendar_all_clinics());
                        editor.putString(Global_Variable_Methods.access_date, Now.now());
                        editor.putString(Global_Variable_Methods.call_access, "n");
                        editor.apply();
                    }
                }
            }
        } catch (Exception e) {
            // The last argument of the error log differs by flag: None for the access reply, yes
            // for any other.
            if (flagvalue.equalsIgnoreCase("access")) {
                Global_Variable_Methods.inserterror(SettingActivity.this, userId, e, "Home", "sendData()", "None");
            } else {
                Global_Variable_Methods.inserterror(SettingActivity.this, userId, e, "Home", "sendData()", "yes");
            }
        }
    }
}
