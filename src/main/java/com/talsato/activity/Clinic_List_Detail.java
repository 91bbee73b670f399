/*
 * Shows the signed-in doctor's clinics, or departments when the polyclinic preference is "y", and
 * lets them add one. bindViews reads shared preferences, sets up the toolbar and the add button,
 * then starts an asynchronous request. Every server reply comes back through sendData, which
 * branches on the method string and rebuilds the list adapter. In polyclinic mode the add button
 * first asks the server whether another department is allowed; if not, a dialog offers a phone
 * call guarded by the runtime CALL_PHONE permission flow. The static isReload flag makes onResume
 * fetch the list again.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ClinicListAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Clinic_List_Detail extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    ListView li;
    Button addclinic;
    private ImageView imageView;
    private TextView textView;
    private ClinicListAdapter ad;
    /**
     * clinicList is replaced by each "clinic_list" or "approval_update" reply and is what the
     * adapter shows; approveClinicList only feeds the default-clinic values written in sendData.
     */
    List<ClinicPojo> clinicList, approveClinicList;
    private SharedPreferences PrefsU_Id;
    String S1;
    private DBHelper myDb;
    private String doc_parent_id = "";
    private int total_clinic = 1;
    /**
     * Stays empty until a "clinic_list" reply with at least one entry arrives, so addDepartment
     * sends an empty parent id if the button is used before that.
     */
    private String clinic_parent_id = "";

    /**
     * Static, so it is shared by every instance and survives this activity being finished; while
     * it is true, each onResume fetches the list again.
     */
    public static boolean isReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_clinic__detail);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, this.S1, e, "Clinic_List_Detail", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // Later code depends on this: callClinicListMethod and sendData read PrefsU_Id, so it
            // must be set before any request is sent.
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Global_Variable_Methods.mToolbar = findViewById(R.id.toolbar_myclinic);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            // A missing polyclinic key reads as "", which falls through to the "Clinics" title.
            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y"))
            {
                textView.setText("Departments");
            }
            else
            {
                textView.setText("Clinics");
            }

            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            li = findViewById(R.id.listclinic);
            addclinic = findViewById(R.id.btnaddclinic);
            // Clearing the transformation method turns off the button's default all-caps styling,
            // so the label shows exactly as set.
            addclinic.setTransformationMethod(null);

            addclinic.setOnClickListener(this);

            // S1 is the user id, sent as doc_id in every request and passed to the error logger;
            // if bindViews fails before this line, the logger gets null.
            S1 = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);
            String parentdoc = PrefsU_Id.getString("U_Id", "");
            String Subdoc = PrefsU_Id.getString("SUBDOC", "");

            // The add button is shown only when the trimmed SUBDOC value equals U_Id, ignoring
            // case; when both keys are missing, "" equals "" and the button is shown.
            if (Subdoc.trim().equalsIgnoreCase(parentdoc)) {
                addclinic.setVisibility(View.VISIBLE);
            } else {
                addclinic.setVisibility(View.GONE);
            }

            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y"))
            {
                addclinic.setText("Add Department");
            }
            callClinicListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, this.S1, e, "Clinic_List_Detail", "bindViews()", "None");
        }
    }

    /**
     * Sends doc_id, central_doc_id and type "allclinics" to clinic_list.php; the reply arrives
     * later in sendData under method "clinic_list". With no connection it only shows a toast, and
     * the current list stays.
     */
    private void callClinicListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type", "allclinics");

            if (Global_Variable_Methods.checkinternet(Clinic_List_Detail.this)) {
                new GetResponseFromAPI(Clinic_List_Detail.this, "clinic_list.php", param, "clinic_list", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so when isReload is already true on first
        // start, two list requests go out.
        if (isReload) {
            callClinicListMethod();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The logo and the title both act as a home link; finish() takes this screen off the
            // back stack.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
            else if (v == addclinic) {

                // In polyclinic mode, adding first needs the server's permission check; otherwise
                // the clinic search screen opens straight away.
                if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    callGetClinicCountMethod();
                }
                else
                {
                    Addclinic();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, this.S1, e, "Clinic_List_Detail", "onClick()", "None");
        }
    }

    /**
     * Asks clinic_add_new.php whether another department may be added; the answer is handled in
     * sendData's "clinic_add_new" branch. Any exception here is swallowed without logging.
     */
    private void callGetClinicCountMethod()
    {
        try
        {

            if (Global_Variable_Methods.checkinternet(this)) {

                HashMap<String, String> params = new HashMap<>();
                params.put("doc_id", S1);
                params.put("source", "mobile");

                new GetResponseFromAPI(Clinic_List_Detail.this, "clinic_add_new.php", params, "clinic_add_new", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Opens AddDepartment in create mode: clinic_id is empty and isEdit is "n", so the new
     * department is tied only to clinic_parent_id.
     */
    private void addDepartment()
    {
        try {
            Intent intent = new Intent(this, AddDepartment.class);
            intent.putExtra("clinic_parent_id", clinic_parent_id);
            intent.putExtra("clinic_id", "");
            intent.putExtra("isEdit", "n");
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void Addclinic() {
        try {
            // The object stored in the shared global is a newly built Clinic_List_Detail, not this
            // running activity.
            Global_Variable_Methods.setComingFromThisActivity(new Clinic_List_Detail());
            Intent i = new Intent(this, ClinicSearchActivity.class);
            startActivity(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, this.S1, e, "Clinic_List_Detail", "Addclinic()", "None");
        }
    }

    /**
     * Any resp_status other than "1" only shows resp_message as a toast. A missing resp_status,
     * resp_message or expected array throws JSONException, which is logged by the catch below, and
     * the list is left unchanged.
     */
    @Override
    public void sendData(String json, String method) {
        try {
            DBHelper mydb = new DBHelper(this);
            JSONObject object = new JSONObject(json);
            String resp_status = object.getString("resp_status");
            String resp_message = object.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<ClinicPojo> type at
                // runtime so Gson can build the list elements.
                Type type = new TypeToken<List<ClinicPojo>>() {
                }.getType();

                if (method.equalsIgnoreCase("clinic_list")) {
                    clinicList = gson.fromJson(object.getJSONArray("cliniclist").toString(), type);
                    if (clinicList != null && clinicList.size() > 0) {
                        // The parent id is taken from the first entry only, on the basis that
                        // every clinic in the reply shares it.
                        clinic_parent_id = clinicList.get(0).getClinic_parent_id();
                    }
                } else if (method.equalsIgnoreCase("approval_update")) {
                    clinicList = gson.fromJson(object.getJSONArray("clinic_list").toString(), type);

                    if (object.has("approved_cliniclist")) {
                        // The local clinic table is cleared and then refilled from this reply, so
                        // approved clinics that the server no longer returns are not kept locally.
                        mydb.deleteClinic();
                        mydb.insertClinic(S1, object.getJSONArray("approved_cliniclist").toString());

                        approveClinicList = gson.fromJson(object.getJSONArray("approved_cliniclist").toString(), type);

                        if (approveClinicList != null && approveClinicList.size() != 0) {
                            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                                Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                                Global_Variable_Methods.clinic_nameforReport = "All Departments";
                            }
                            else
                            {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                                Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                                Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                            }

                            // Builds a comma-separated id string without a leading comma: for
                            // approved ids 4, 9 and 12 the loop gives "4", then "4,9", then
                            // "4,9,12".
                            String ids = "";
                            for (int i = 0; i < approveClinicList.size(); i++) {
                                String abc = approveClinicList.get(i).getCli_id();

                                if (TextUtils.isEmpty(ids)) {
                                    ids = ids + abc;
                                } else {
                                    ids = ids + "," + abc;
                                }
                            }
                            // The first approved clinic becomes the default, and backticks in its
                            // name are shown as apostrophes.
                            Global_Variable_Methods.defaultclinicid = approveClinicList.get(0).getCli_id();
                            Global_Variable_Methods.defaultclinicname = approveClinicList.get(0).getCli_name().replace("`", "'");
                            SharedPreferences.Editor e = PrefsU_Id.edit();

                            e.putString("clinicIds", ids);
                            e.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                            e.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                            // apply() writes the preferences in the background, while the static
                            // fields set above take effect at once.
                            e.apply();
                            Global_Variable_Methods.clinic_idforpatientDetail = ids;
                        }
                    }

                    if (object.has("subdoctor_list")) {
                        Type type2 = new TypeToken<List<DoctorPojo>>() {
                        }.getType();
                        ArrayList<DoctorPojo> doctorList = gson.fromJson(object.getJSONArray("subdoctor_list").toString(), type2);
                        if (doctorList != null && doctorList.size() != 0) {
                            // The sub-doctor table is created before the loop, then one row is
                            // inserted for each doctor, holding its id, first and last name and
                            // clinic id.
                            mydb.createSubDoctorsTable();
                            for (int i = 0; i < doctorList.size(); i++) {
                                mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(), doctorList.get(i).getDoc_First_Name(),
                                        doctorList.get(i).getDoc_Last_Name(), doctorList.get(i).getClinic_id());
                            }
                        }
                    }
                }
                else if (method.equalsIgnoreCase("clinic_add_new"))
                {
                    // "y" in any case opens AddDepartment; any other value shows the contact
                    // dialog. A missing allow_clinic key throws and is logged.
                    if(object.getString("allow_clinic").equalsIgnoreCase("y"))
                    {
                        addDepartment();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Clinic_List_Detail.this);
                        builder.setTitle("CareDesk");
                        builder.setMessage("Please contact CareDesk Support at Ph no. 5550 100 200 to add more department.");
                        builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On API 23 and later the call goes through the runtime permission
                                // request. On older versions it is placed only when CALL_PHONE is
                                // already granted; otherwise tapping does nothing and the dialog
                                // stays open.
                                if(Build.VERSION.SDK_INT >= 23)
                                {
                                    checkForPermissionMarshmallow();
                                }
                                else
                                {
                                    Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:5550100200"));
                                    if (ActivityCompat.checkSelfPermission(Clinic_List_Detail.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(i);
                                        dialog.cancel();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }

                // The adapter is rebuilt after every successful reply, including "clinic_add_new",
                // using whatever clinicList holds at that moment.
                ad = new ClinicListAdapter(this, clinicList);
                li.setAdapter(ad);
            } else {
                Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, this.S1, e, "VisitDetails", "sendData()", "yes");
        }
    }


    /**
     * When CALL_PHONE is missing, it is requested with code 1212 and the result arrives in
     * onRequestPermissionsResult; when it is already granted, the call starts at once.
     */
    private void checkForPermissionMarshmallow()
    {

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    final List<String> permissionsList = new ArrayList<String>();
                    // This repeats the outer check, so the list always holds exactly CALL_PHONE
                    // when this line is reached.
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                        permissionsList.add(Manifest.permission.CALL_PHONE);
                    String[] Permissions = new String[permissionsList.size()];
                    int k = 0;
                    for (String per : permissionsList) {
                        Permissions[k] = per;
                        k++;
                    }
                    requestPermissions(Permissions, 1212);

                } else {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100200"));
                    startActivity(i);
                }
            }
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(this, this.S1, e, "Clinic_List_Detail", "checkForPermissionMarshmallow()", "None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Stays false when grantResults is empty, which happens if the request is interrupted; in
        // that case neither the dialog nor the call follows.
        boolean permissionDenied = false;
        if(requestCode == 1212)
        {
            try
            {
                if (grantResults.length> 0) {
                    for (int i = 0; i < grantResults.length; i ++)
                    {
                        // A single denied entry is enough to show the settings prompt, so the loop
                        // stops at the first one it finds.
                        if (grantResults[i]== PackageManager.PERMISSION_DENIED) {
                            permissionDenied = true;
                            break;
                        }
                    }
                }
                if(permissionDenied)
                {
                    // The denial dialog has no cancel button. OK sets fromAppSettingPage and opens
                    // this app's system settings page, where the user can grant the permission by
                    // hand.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Clinic_List_Detail.this);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", Clinic_List_Detail.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
                else if (grantResults.length > 0)
                {
                    // This is reached only when every entry was granted, so the call is placed
                    // without checking again.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100200"));
                    startActivity(i);
                }
            }
            catch (Exception e)
            {
                Global_Variable_Methods.inserterror(Clinic_List_Detail.this, this.S1, e, "Clinic_List_Detail", "onRequestPermissionsResult()", "None");
            }
        }
    }
}
