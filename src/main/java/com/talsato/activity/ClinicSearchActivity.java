/*
 * Searches clinics by name and optional location, lists the matches, and lets the doctor add a
 * chosen clinic to their account or ask to create a new one. bindViews reads the user id from
 * "MyPrefs" and wires the toolbar, search fields and list; when the intent carries "cli_name" it
 * fills the name field and searches at once. Three requests go through GetResponseFromAPI, tagged
 * clinic_select, clinic_add and clinic_add_new, and sendData branches on that tag. cliniclist,
 * filled by a search reply, is what onItemClick indexes, so adding a clinic depends on a search
 * having been shown. A successful add replaces the local clinic table and stores clinic ids and a
 * default clinic in preferences and static fields. When new clinics are not allowed, the user is
 * offered a phone call, with the CALL_PHONE permission handled by checkForPermissionMarshmallow
 * and onRequestPermissionsResult.
 */
package com.talsato.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ClinicdetailAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClinicSearchActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {
    private SharedPreferences PrefsU_Id;
    EditText et_name, et_location;
    ListView lv_cliniclist;
    String userId, doc_parent_id;
    ImageView iv_search;
    LinearLayout ll_no_data, ll_clinic_strip;
    TextView tv_cli_list, tv_inviteclinic;
    /**
     * Set only by a clinic_select reply and given to the adapter as is, so list positions in
     * onItemClick index this same list.
     */
    List<ClinicPojo> cliniclist;
    public ClinicdetailAdapter clinicdetailAdapter;
    private ClinicPojo clinic_item;
    private ImageView imageView;
    private TextView textView;


    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cli_search);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ClinicSearchActivity", "onCreate()", "None");
        }
    }//eof

    private void bindViews() {
        try {

            // The toolbar goes into a static field shared with other activities, so this screen
            // replaces whatever was stored there before.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_clinicsearch);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Search Clinic");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);


            //Get UserId and parent id from pref
            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "0");

            //Find id's in layout
            lv_cliniclist = (ListView) findViewById(R.id.lv_cliniclist);
            ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
            ll_clinic_strip = (LinearLayout) findViewById(R.id.ll_clinic_strip);
            tv_cli_list = (TextView) findViewById(R.id.tv_cli_list);
            tv_inviteclinic = (TextView) findViewById(R.id.tv_inviteclinic);
            // The underline flag is OR-ed into the existing paint flags so the flags already set
            // are kept.
            tv_inviteclinic.setPaintFlags(tv_inviteclinic.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_inviteclinic.setOnClickListener(this);
            et_name = (EditText) findViewById(R.id.et_name);
            et_location = (EditText) findViewById(R.id.et_location);
            iv_search = (ImageView) findViewById(R.id.iv_search);
            iv_search.setOnClickListener(this);

            //Handle clicks on list items
            lv_cliniclist.setOnItemClickListener(this);

            //Hide the clinic strip and invite link when coming from doctor registration
            if (Global_Variable_Methods.getComingFromThisActivity() instanceof DocterReg) {
                Global_Variable_Methods.setComingFromThisActivity(this);
                ll_clinic_strip.setVisibility(View.GONE);
                tv_inviteclinic.setVisibility(View.GONE);
            }

            // Expects the launching intent to carry extras; if getExtras() returns null, the
            // exception is caught below, after all views have already been wired.
            if (getIntent().getExtras().containsKey("cli_name")) {
                //set clinic name in search field
                et_name.setText(getIntent().getExtras().getString("cli_name"));
                //call search clinic method
                callSearchClinicMethod();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//eof

    @Override
    public void onClick(View view) {
        try {

            // These checks are separate ifs rather than else-ifs, but a clicked view can match
            // only one of them.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }

            //Set condition for search clinic
            if (view == iv_search) {
                // Only the name is required before searching; the location may be left empty.
                boolean flg_validate = Validate();
                if (flg_validate) {
                    //Call search clinic method
                    callSearchClinicMethod();
                }
            }

            //Set condition for invite clinic
            if (view == tv_inviteclinic) {
                //call API for add new clinic
                callGetClinicCountMethod();

            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ClinicSearchActivity", "onClick()", "None");
        }
    }//eof

    /**
     * Sends the doctor id and a "mobile" source; the reply is handled under clinic_add_new in
     * sendData, which reads allow_clinic to decide what happens next.
     */
    private void callGetClinicCountMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("source", "mobile");

                new GetResponseFromAPI(this, "clinic_add_new.php", param, "clinic_add_new", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {

        }


    }

    /**
     * Uses the same collect-then-decide pattern as other screens: each failed check sets i to 1,
     * and valid is derived from i at the end. A name of only spaces trims to length 0 and fails.
     */
    private boolean Validate() {
        int i = 0;
        boolean valid = true;
        try {

            if (et_name.getText().toString().trim().length() == 0) {
                et_name.setError("Enter name");
                i = 1;
            }

            //Check condition based on valid input
            if (i == 1) {
                valid = false;
            } else {
                valid = true;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ClinicSearchActivity", "validate()", "None");
        }
        return valid;
    }//eof


    private void callSearchClinicMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                // The name is sent untrimmed even though Validate checked its trimmed length.
                param.put("cli_name", et_name.getText().toString());
                param.put("doc_id", userId);
                param.put("cli_location", et_location.getText().toString());
                new GetResponseFromAPI(this, "clinics_by_search.php", param, "clinic_select", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//eof


    /**
     * Asks for confirmation first; the clinic at the tapped position is looked up only after the
     * user presses Yes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want add this clinic in to your account?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogBuilder.create().dismiss();
                // Relies on position matching cliniclist, which holds because the adapter was
                // built from this same list.
                clinic_item = cliniclist.get(position);
                try {
                    if (Global_Variable_Methods.checkinternet(ClinicSearchActivity.this)) {
                        HashMap<String, String> param = new HashMap<>();
                        // The request carries the clinic id, the doctor id, the central doctor id
                        // from preferences and the "add-clinic" action, and its reply returns
                        // under the clinic_add tag.
                        param.put("clinic_id", clinic_item.getCli_id());
                        param.put("doc_id", userId);
                        param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
                        param.put("action", "add-clinic");

                        new GetResponseFromAPI(ClinicSearchActivity.this, "doctor_registration.php", param, "clinic_add", true).execute();
                    } else {
                        Toast.makeText(ClinicSearchActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogBuilder.create().dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }//eof

    /**
     * Callback from GetResponseFromAPI for all three requests. resp_status "1", compared ignoring
     * case, takes the success path for every tag, and the list is made visible before the tag is
     * even checked. Any other status shows the empty-result view whatever the tag. Missing JSON
     * keys throw and are logged.
     */
    @Override
    public void sendData(final String response, String flag) {
        try {

            {
                //Convert string to json
                JSONObject jsonObject = new JSONObject(response);

                //get response status from json
                String resp_status = jsonObject.getString("resp_status");

                //get response message from json
                String resp_message = jsonObject.getString("resp_message");

                //check condition based on response status
                if (resp_status.equalsIgnoreCase("1")) {

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the generic List<ClinicPojo> type
                    // for Gson, which a plain class literal cannot express.
                    Type type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    lv_cliniclist.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);

                    //Check flag is clinic_select then search clinic
                    if (flag.equalsIgnoreCase("clinic_select")) {
                        // Search results arrive under "clinic_list"; if the key is missing,
                        // getJSONArray throws and nothing on the list changes.
                        cliniclist = gson.fromJson(jsonObject.getJSONArray("clinic_list").toString(), type);

                        clinicdetailAdapter = new ClinicdetailAdapter(this, cliniclist);
                        ll_clinic_strip.setVisibility(View.VISIBLE);
                        tv_cli_list.setVisibility(View.VISIBLE);
                        lv_cliniclist.setAdapter(clinicdetailAdapter);

                    } else if (flag.equalsIgnoreCase("clinic_add")) {

                        DBHelper mydb = new DBHelper(this);

                        // The add reply uses the key "cliniclist", unlike the "clinic_list" key of
                        // the search reply.
                        if (jsonObject.has("cliniclist")) {
                            // Deleting first and then inserting replaces the locally stored
                            // clinics with the server's full list for this doctor.
                            mydb.deleteClinic();
                            mydb.insertClinic(userId, jsonObject.getJSONArray("cliniclist").toString());
                            // Gson builds an ArrayList for a List type, which is why assigning to
                            // ArrayList works with the same TypeToken.
                            ArrayList<ClinicPojo> approveClinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), type);
                            if (approveClinicList == null || approveClinicList.size() == 0) {
                            } else {
                                // The polyclinic preference, compared ignoring case against "y",
                                // switches the shared "all" label between departments and clinics.
                                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                    Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                                    Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                                    Global_Variable_Methods.clinic_nameforReport = "All Departments";
                                } else {
                                    Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                                    Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                                    Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                                }

                                // Joins the clinic ids with commas; the isEmpty test keeps a comma
                                // off the front. Example: ids 4, 9 and 12 give "4,9,12".
                                String ids = "";
                                for (int i = 0; i < approveClinicList.size(); i++) {
                                    String abc = approveClinicList.get(i).getCli_id();
                                    if (TextUtils.isEmpty(ids)) {
                                        ids += abc;
                                    } else {
                                        ids += "," + abc;
                                    }

                                }
                                // The first clinic in the server's order becomes the default, with
                                // backticks in its name turned into apostrophes.
                                Global_Variable_Methods.defaultclinicid = approveClinicList.get(0).getCli_id();
                                Global_Variable_Methods.defaultclinicname = approveClinicList.get(0).getCli_name().replace("`", "'");
                                SharedPreferences.Editor editor = PrefsU_Id.edit();
                                editor.putString("clinicIds", ids);
                                editor.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                                editor.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);

                                // apply saves the edits in the background, while the static fields
                                // above are already updated for immediate use.
                                editor.apply();
                                Global_Variable_Methods.clinic_idforpatientDetail = ids;

                            }
                        }
                        // Clinic_List_Detail opens even when the reply has no "cliniclist", and
                        // this screen stays on the back stack.
                        Intent intent = new Intent(this, Clinic_List_Detail.class);
                        startActivity(intent);

                    } else if (flag.equalsIgnoreCase("clinic_add_new")) {

                        // allow_clinic "y" opens ClinicUpdateNew in create mode (isEdit "n"); any
                        // other value shows the contact dialog with a call button instead.
                        if (jsonObject.getString("allow_clinic").equalsIgnoreCase("y")) {
                            Intent intent = new Intent(this, ClinicUpdateNew.class);
                            intent.putExtra("isEdit", "n");
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle("Medora");
                            alertDialogBuilder.setMessage("Please contact Medora Care at Ph no. 5550 100 199 to add more clinic.");
                            alertDialogBuilder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // From API 23 the permission is checked and requested at
                                    // runtime; below that, the call starts only if the permission
                                    // is already held.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                          checkForPermissionMarshmallow();
                                    } else {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:5550100199"));
                                        //Call only if phone permission is granted
                                        if (ActivityCompat.checkSelfPermission(ClinicSearchActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                            startActivity(callIntent);
                                            dialog.cancel();
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.create().show();
                        }
                    }
                } else {
                    // A failed search or action shows the empty-data view while keeping the strip
                    // and list header visible.
                    tv_cli_list.setVisibility(View.VISIBLE);
                    ll_clinic_strip.setVisibility(View.VISIBLE);
                    lv_cliniclist.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "cliList", "sendData()", "yes");
        }
    }//eof

    /**
     * Asks for CALL_PHONE with request code 1212 when it is not held, in which case the call is
     * placed later in onRequestPermissionsResult; when it is held, the call starts at once.
     */
    private void checkForPermissionMarshmallow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ArrayList<String> permissionList = new ArrayList<String>();
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.CALL_PHONE);
                    }
                    // Copies the list into the array that requestPermissions needs; here the list
                    // holds at most the one CALL_PHONE entry.
                    String[] permissionArray = new String[permissionList.size()];
                    int j = 0;
                    for (String i : permissionList) {
                        permissionArray[j] = i;
                        j++;
                    }
                    requestPermissions(permissionArray, 1212);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:5550100199"));
                    startActivity(callIntent);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Clinic_List_Detail", "checkForPermissionMarshmallow()", "None");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the 1212 request from checkForPermissionMarshmallow is handled here.
        if (requestCode == 1212) {
            try {
                boolean show = false;
                // An empty result array, as delivered when the request is interrupted, leads to
                // neither the settings dialog nor a call.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            show = true;
                            break;
                        }
                    }
                }

                if (show) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the shared fromAppSettingPage flag before sending the user to
                            // this app's details page in system settings.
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
                    Intent callIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:5550100199"));
                    startActivity(callIntent);
                }

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(this, userId, e, "Clinic_List_Detail", "onRequestPermissionsResult()", "None");
            }
        }
    }
}//eoc
