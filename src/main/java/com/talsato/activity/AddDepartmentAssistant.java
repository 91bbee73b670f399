/*
 * Runs the screen that adds, views, edits or deletes a receptionist account, along with its
 * per-module and per-action access rights. onCreate binds the views and loads the local clinics
 * from DBHelper, then asks the server for the dial-code list. When the "Edit" extra is "y", the
 * form is filled from a DoctorPojo extra and the saved access rights are fetched. Every server
 * reply comes back through sendData, which branches on the flag string given to GetResponseFromAPI
 * ("pc_list", "get_user_access" or "doctor_registration"). Submit validates the form, gathers the
 * checkbox states through setAccessList and posts to doctor_registration.php. A successful save or
 * delete opens DepartmentAssistant and closes this screen. Clinic choice goes through ClinicList
 * under request code 123, and its result replaces clinic_id.
 */
package com.talsato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.UserAccessPojo;
import com.talsato.pojo.UserPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so that GetResponseFromAPI can hand each reply to sendData.
 * Implements View.OnClickListener so that one onClick serves most views, matching the clicked view
 * by reference.
 */
public class AddDepartmentAssistant extends AppCompatActivity implements OnDataSendToActivity ,View.OnClickListener {
   EditText
            ed_userid, ed_pass,ed_name;


    /**
     * Starts empty, so the dial-code dialog lists nothing until the "pc_list" reply fills it.
     */
    protected String[] dial_code_list = new String[0];
    /**
     * These 500-slot arrays are only placeholders; a non-empty "pc_list" reply swaps in arrays of
     * exactly the list's size.
     */
    protected String[] country_name_list = new String[500];
    protected String[] country_code_list = new String[500];
    /**
     * Alpha-2 country code from the "pc_list" reply, used to pick which dial code is preselected.
     */
    private String countryCodeValue = "";
    EditText et_dial_code, et_mobile;
    /**
     * Sent as "clinic_id" on save and passed to ClinicList as "ids"; it comes from preferences,
     * the local clinic list, the edited record or the ClinicList result.
     */
    private String clinic_id = "";
    /**
     * Empty when adding. In edit mode it holds the record's id, which the access-rights fetch,
     * save and delete all use.
     */
    private String doc_id = "";
    /**
     * Sent as "action" on save; bindViews switches it to "update-assistant" in edit mode.
     */
    private String action = "add-assistant";
    /**
     * Keys follow "type|module|entity|operation" and values are "y" or "n". setAccessList fills
     * the map, and callSaveAssistant sends it as one string.
     */
    HashMap<String, String> list_access = new HashMap<>();
    CheckBox chkbx_patient_module, chkbx_appt_module, chkbx_billing_module, chkbx_report_module,
            chkbx_sms_module,chkbx_account_module;
    CheckBox chkbx_patient_add, chkbx_patient_update, chkbx_patient_delete, chkbx_visit_add,
            chkbx_visit_update,chkbx_visit_delete, chkbx_rx_add, chkbx_rx_update, chkbx_rx_delete,
            chkbx_payment_add, chkbx_payment_delete, chkbx_tp_add,chkbx_appt_add,
            chkbx_appt_update, chkbx_appt_delete,chkbx_schedule_add, chkbx_schedule_update,chkbx_schedule_delete,chkbx_bill_add,chkbx_bill_delete;
    TextView tv_plus_patient_module, tv_plus_appt_module,
            tv_plus_billing_module;
    TextView tv_clinicname_addassistant;
    RelativeLayout rl_patient, rl_appointments, rl_billing;
    LinearLayout ll_access_patients, ll_access_appt, ll_access_billing,ll_header;
    SharedPreferences PrefsU_Id;
    /**
     * isEdit holds the "Edit" extra; "y" selects edit mode, and Validate requires a password only
     * when it equals "add".
     */
    String login_doc_id, isEdit;
    public ImageView iv_arrow;
    private Button btnDelete, btnSubmit;
    ImageView showpassword;
    /**
     * "s" means the next tap on the eye icon reveals the password; "n" means the next tap masks it
     * again.
     */
    String imgflag;
    private DoctorPojo doctorPojo;
    private TextView tv_title_clinic,tv_allowed_access_docreg;
    private DBHelper mydb;
    List<UserPojo> userList;
    public List<ClinicPojo> userListclinic;
    private ImageView imageView;
    private TextView textView;
    public static String URL1=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_add_department_assistant);
            // bindViews must run first, because callGetPracticingCategory reads PrefsU_Id and that
            // field is assigned inside bindViews.
            bindViews();callGetPracticingCategory();

        } catch (Exception e) {
            // login_doc_id may still be null here if the failure happened before bindViews read it
            // from preferences.
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "onCreate()", "None");
        }
    }
    public void bindViews() {
        try {
            // The toolbar goes into a static field of Global_Variable_Methods, so it stays
            // reachable from there after this screen binds it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addassistant);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Taps on the toolbar logo or title go to onClick, which opens Home and closes this
            // screen.
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Receptionist");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // login_doc_id is the signed-in user's id, or empty if "U_Id" was never saved; later
            // it is sent as doc_parent_id.
            login_doc_id = PrefsU_Id.getString("U_Id", "");

            mydb = new DBHelper(AddDepartmentAssistant.this);
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            // The local DB returns the clinics as a JSON string. Gson gives null for a null or
            // empty string, which is why the list is null-checked further down.
            String clinics = mydb.getAllClinics(login_doc_id);
            userListclinic = gson.fromJson(clinics, type1);

            // Callers must put an "Edit" extra in the intent. Without it isEdit is null, the first
            // isEdit comparison throws, and the rest of bindViews is skipped and logged.
            isEdit = getIntent().getExtras().getString("Edit");
            et_dial_code = (EditText) findViewById(R.id.et_dial_code);
            et_dial_code.setOnClickListener(this);
            btnSubmit = (Button) findViewById(R.id.asssubmit);
            // Removing the button's transformation method stops the text from being forced to all
            // caps, so it shows exactly as set.
            btnSubmit.setTransformationMethod(null);
            btnDelete = (Button) findViewById(R.id.assdelete);
            btnDelete.setOnClickListener(this);
            btnDelete.setText("Delete");
            btnSubmit.setOnClickListener(this);

            ed_name = (EditText) findViewById(R.id.assU_Name);
            et_mobile = (EditText) findViewById(R.id.et_mobile);
            ed_userid = (EditText) findViewById(R.id.assUserid);
            ed_pass = (EditText) findViewById(R.id.assPassword);
            tv_clinicname_addassistant = (TextView) findViewById(R.id.tv_clinicname_addassistant);
            tv_clinicname_addassistant.setOnClickListener(this);
            iv_arrow = (ImageView) findViewById(R.id.iv_clinic_arrow_add_assistant);
            iv_arrow.setOnClickListener(this);
            showpassword = (ImageView) findViewById(R.id.assistantshowpassword);
            imgflag = "s";
            showpassword.setOnClickListener(this);

            tv_title_clinic = (TextView) findViewById(R.id.tv_title_clinic);
            tv_allowed_access_docreg = (TextView) findViewById(R.id.tv_allowed_access_docreg);
            // When the polyclinic preference is "y", the clinic labels switch to department
            // wording; any other value keeps the layout text.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                tv_title_clinic.setText("Departments");
                tv_allowed_access_docreg.setText("Access (Applies to selected departments):");
            }
            ll_header = (LinearLayout) findViewById(R.id.ll_header);
            ll_access_patients = (LinearLayout) findViewById(R.id.ll_access_patients);
            ll_access_appt = (LinearLayout) findViewById(R.id.ll_access_appt);
            ll_access_billing = (LinearLayout) findViewById(R.id.ll_access_billing);
            rl_patient = (RelativeLayout) findViewById(R.id.rl_patient);
            rl_appointments = (RelativeLayout) findViewById(R.id.rl_appointments);
            rl_billing = (RelativeLayout) findViewById(R.id.rl_billing);
            tv_plus_patient_module = (TextView) findViewById(R.id.tv_plus_patient_module);
            tv_plus_appt_module = (TextView) findViewById(R.id.tv_plus_appt_module);
            tv_plus_billing_module = (TextView) findViewById(R.id.tv_plus_billing_module);
            chkbx_patient_module = (CheckBox) findViewById(R.id.chkbx_patient_module);
            chkbx_appt_module = (CheckBox) findViewById(R.id.chkbx_appt_module);
            chkbx_billing_module = (CheckBox) findViewById(R.id.chkbx_billing_module);
            chkbx_account_module = (CheckBox) findViewById(R.id.chkbx_account_module);
            chkbx_sms_module = (CheckBox) findViewById(R.id.chkbx_sms_module);
            chkbx_report_module = (CheckBox) findViewById(R.id.chkbx_report_module);
            chkbx_patient_add = (CheckBox) findViewById(R.id.chkbx_patient_add);
            chkbx_patient_update = (CheckBox) findViewById(R.id.chkbx_patient_update);
            chkbx_patient_delete = (CheckBox) findViewById(R.id.chkbx_patient_delete);
            chkbx_visit_add = (CheckBox) findViewById(R.id.chkbx_visit_add);
            chkbx_visit_update = (CheckBox) findViewById(R.id.chkbx_visit_update);
            chkbx_visit_delete = (CheckBox) findViewById(R.id.chkbx_visit_delete);
            chkbx_rx_add = (CheckBox) findViewById(R.id.chkbx_rx_add);
            chkbx_rx_update = (CheckBox) findViewById(R.id.chkbx_rx_update);
            chkbx_rx_delete = (CheckBox) findViewById(R.id.chkbx_rx_delete);
            chkbx_payment_add = (CheckBox) findViewById(R.id.chkbx_payment_add);
            chkbx_payment_delete = (CheckBox) findViewById(R.id.chkbx_payment_delete);
            chkbx_tp_add = (CheckBox) findViewById(R.id.chkbx_tp_add);
            chkbx_appt_add = (CheckBox) findViewById(R.id.chkbx_appt_add);
            chkbx_appt_update = (CheckBox) findViewById(R.id.chkbx_appt_update);
            chkbx_appt_delete = (CheckBox) findViewById(R.id.chkbx_appt_delete);
            chkbx_schedule_add = (CheckBox) findViewById(R.id.chkbx_schedule_add);
            chkbx_schedule_update = (CheckBox) findViewById(R.id.chkbx_schedule_update);
            chkbx_schedule_delete = (CheckBox) findViewById(R.id.chkbx_schedule_delete);
            chkbx_bill_add = (CheckBox) findViewById(R.id.chkbx_bill_add);
            chkbx_bill_delete = (CheckBox) findViewById(R.id.chkbx_bill_delete);

            // Checking a module expands its detail panel and shows "-", and unchecking collapses
            // it and shows "+". In both cases the other two panels collapse, so at most one panel
            // is open, and then the header is recomputed.
            chkbx_patient_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (!isChecked) {
                            tv_plus_patient_module.setText("+");
                            ll_access_patients.setVisibility(View.GONE);
                        } else {
                            tv_plus_patient_module.setText("-");
                            ll_access_patients.setVisibility(View.VISIBLE);
                        }
                        tv_plus_appt_module.setText("+");
                        tv_plus_billing_module.setText("+");
                        ll_access_appt.setVisibility(View.GONE);
                        ll_access_billing.setVisibility(View.GONE);
                        setHeaderVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Mirrors the patient listener for the appointments panel: it toggles this panel,
            // collapses the patient and billing panels, and updates the header.
            chkbx_appt_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (!isChecked) {
                            tv_plus_appt_module.setText("+");
                            ll_access_appt.setVisibility(View.GONE);
                        } else {
                            tv_plus_appt_module.setText("-");
                            ll_access_appt.setVisibility(View.VISIBLE);
                        }
                        tv_plus_patient_module.setText("+");
                        tv_plus_billing_module.setText("+");
                        ll_access_patients.setVisibility(View.GONE);
                        ll_access_billing.setVisibility(View.GONE);
                        setHeaderVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Mirrors the patient listener for the billing panel: it toggles this panel, collapses
            // the other two, and updates the header.
            chkbx_billing_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (!isChecked) {
                            tv_plus_billing_module.setText("+");
                            ll_access_billing.setVisibility(View.GONE);
                        } else {
                            tv_plus_billing_module.setText("-");
                            ll_access_billing.setVisibility(View.VISIBLE);
                        }
                        tv_plus_patient_module.setText("+");
                        tv_plus_appt_module.setText("+");
                        ll_access_appt.setVisibility(View.GONE);
                        ll_access_patients.setVisibility(View.GONE);
                        setHeaderVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping a module row toggles its panel based on the panel's current visibility,
            // whatever the checkbox state, and collapses the other two panels. Unlike the checkbox
            // listeners, it leaves the header alone.
            rl_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (ll_access_patients.getVisibility() == View.VISIBLE) {
                            tv_plus_patient_module.setText("+");
                            ll_access_patients.setVisibility(View.GONE);
                        } else {
                            tv_plus_patient_module.setText("-");
                            ll_access_patients.setVisibility(View.VISIBLE);
                        }
                        tv_plus_appt_module.setText("+");
                        tv_plus_billing_module.setText("+");
                        ll_access_appt.setVisibility(View.GONE);
                        ll_access_billing.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Same toggle for the appointments row: flip this panel and collapse the patient and
            // billing panels.
            rl_appointments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (ll_access_appt.getVisibility() == View.VISIBLE) {
                            tv_plus_appt_module.setText("+");
                            ll_access_appt.setVisibility(View.GONE);
                        } else {
                            tv_plus_appt_module.setText("-");
                            ll_access_appt.setVisibility(View.VISIBLE);
                        }
                        tv_plus_patient_module.setText("+");
                        tv_plus_billing_module.setText("+");
                        ll_access_patients.setVisibility(View.GONE);
                        ll_access_billing.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same toggle for the billing row: flip this panel and collapse the patient and
            // appointments panels.
            rl_billing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (ll_access_billing.getVisibility() == View.VISIBLE) {
                            tv_plus_billing_module.setText("+");
                            ll_access_billing.setVisibility(View.GONE);
                        } else {
                            tv_plus_billing_module.setText("-");
                            ll_access_billing.setVisibility(View.VISIBLE);
                        }
                        tv_plus_patient_module.setText("+");
                        tv_plus_appt_module.setText("+");
                        ll_access_appt.setVisibility(View.GONE);
                        ll_access_patients.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Every panel starts collapsed with a "+" marker. Setting text and visibility does not
            // fire the checkbox listeners registered above.
            tv_plus_patient_module.setText("+");
            tv_plus_appt_module.setText("+");
            tv_plus_billing_module.setText("+");
            ll_access_appt.setVisibility(View.GONE);
            ll_access_patients.setVisibility(View.GONE);
            ll_access_billing.setVisibility(View.GONE);

            // Clearing the error on each keystroke removes the message Validate placed, once the
            // user starts correcting the field.
            ed_userid.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        ed_userid.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Clears the password error Validate may have set as soon as the text changes.
            ed_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        ed_pass.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Clears the name error Validate may have set as soon as the text changes.
            ed_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        ed_name.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if(userListclinic!=null && userListclinic.size()>0) {
                // Saved defaults win; otherwise the first local clinic is used. Backticks become
                // apostrophes only in that fallback name, because a stored default name is used
                // exactly as saved.
                Global_Variable_Methods.clinic_nameforAssistant = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`","'"));
                Global_Variable_Methods.clinic_idforAssistant = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());
                clinic_id = Global_Variable_Methods.clinic_idforAssistant;
            } else {
                Global_Variable_Methods.clinic_nameforAssistant = PrefsU_Id.getString("defaultclinicname", "");
                // clinic_id is the stored default clinic, else the first local clinic, or empty
                // when neither exists, until edit mode or the clinic picker replaces it.
                clinic_id = PrefsU_Id.getString("defaultclinicid", "");
            }

            // Shows the chosen clinic name. In edit mode it is replaced below by the record's own
            // clinic names.
            tv_clinicname_addassistant.setVisibility(View.VISIBLE);tv_clinicname_addassistant.setText(Global_Variable_Methods.clinic_nameforAssistant);
            // Edit mode retitles the screen, switches the save action to an update, shows Delete,
            // and fills the form from the "assistant" extra, which must be a DoctorPojo.
            if (isEdit.equalsIgnoreCase("y")) {
                textView.setText("View Receptionist");
                action = "update-assistant";
                btnDelete.setText("Delete");
                doctorPojo = (DoctorPojo) getIntent().getSerializableExtra("assistant");
                btnDelete.setVisibility(View.VISIBLE);
                doc_id = doctorPojo.getDoc_Id();
                clinic_id = doctorPojo.getClinic_id();
                // cli_name may hold several names separated by commas, and each goes on its own
                // line; for example "North,South" becomes two lines.
                tv_clinicname_addassistant.setText(doctorPojo.getCli_name().replace(",","\n").replace("`","'"));
                ed_name.setText(doctorPojo.getDoc_First_Name());
                ed_userid.setText(doctorPojo.getDoc_Email());
                // An existing email cannot be changed, but a record with no email leaves the field
                // editable so one can be added.
                if(!doctorPojo.getDoc_Email().equalsIgnoreCase("")) {
                    ed_userid.setEnabled(false);
                }
                // The mobile number is filled in and locked only when it is neither empty nor "0";
                // otherwise the field stays blank and editable.
                if(!doctorPojo.getDoc_Mobile().equalsIgnoreCase("") && !doctorPojo.getDoc_Mobile().equalsIgnoreCase("0")) {
                    et_mobile.setEnabled(false);et_mobile.setText(doctorPojo.getDoc_Mobile());
                }
                // The access rights are fetched only in edit mode, because only then does doc_id
                // name a saved record.
                callGetUserAccessMethod();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "bindViews()", "None");
        }
    }
    /**
     * Each item reads "<dial code> <country name>", and picking one keeps only the text before the
     * first space; for example "+44 United Kingdom" sets "+44". Before the "pc_list" reply
     * arrives, the dialog shows only Cancel.
     */
    public void showCountryPhoneCodeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Dial Code");
            builder.setItems(dial_code_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    et_dial_code.setText(dial_code_list[item].split(" ")[0]);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The header shows whenever any of the patient, appointments or billing modules is checked.
     * The accounts, SMS and reports boxes do not affect it.
     */
    private void setHeaderVisibility() {
        try {
            if (!chkbx_patient_module.isChecked() && !chkbx_appt_module.isChecked() && !chkbx_billing_module.isChecked())
                ll_header.setVisibility(View.GONE);
            else
                ll_header.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts only doc_id; sendData handles the reply under the "get_user_access" flag. When
     * offline, a toast appears and the checkboxes keep their layout defaults.
     */
    private void callGetUserAccessMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", doc_id);
            if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
                new GetResponseFromAPI(AddDepartmentAssistant.this, "get_user_access.php",
                        param, "get_user_access", true).execute();
            } else {
                Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs every check before returning, so all invalid fields are marked at once. It returns true
     * only when no check set the flag.
     */
    public boolean Validate() {
        boolean flag = false;
        try {

            // The length test uses the untrimmed text, so a name made only of spaces counts as
            // filled in.
            if (ed_name.getText().toString().length() == 0) {
                ed_name.setError("Please enter Assistant Name.");
                flag = true;
            }
            // Either an email or a mobile number is enough; a form with both empty fails here with
            // a toast instead of a field error.
            if (ed_userid.getText().toString().length() == 0 && et_mobile.getText().toString().length() == 0) {
              Toast.makeText(AddDepartmentAssistant.this, "Please Enter Email ID. OR Mobile No.",
                              Toast.LENGTH_SHORT).show();
                flag = true;
            }
            // The mobile number is checked against the country code saved in preferences, and a
            // result of 1 from validateMobile marks it invalid.
            if (Global_Variable_Methods.validateMobile(PrefsU_Id.getString(Global_Variable_Methods.country_code, ""), et_mobile.getText().toString()) == 1) {
                et_mobile.setError("Please enter valid Mobile No.");
                flag = true;
            }
            // The email format is checked only when the trimmed field is non-empty, and a match
            // with either pattern is accepted.
            if(ed_userid.getText().toString().trim().length()>0) {
                if ( !ed_userid.getText().toString().trim().matches(Global_Variable_Methods.emailPattern) &&  !ed_userid.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {
                    ed_userid.setError("Enter valid Email ID.");flag = true;
                }
            }

            // A password is required only when isEdit equals "add", so in edit mode a blank
            // password passes.
            if (isEdit.equalsIgnoreCase("add") && ed_pass.getText().toString().length() == 0) {
                ed_pass.setError("Please enter Password.");
                flag = true;
            }

            if (flag) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "validate()", "None");
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        try {

            // Closes the screen without asking, so any unsaved input is lost.
            finish();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "onBackPress()", "None");
        }
    }

    /**
     * Every reply is JSON with "resp_status" and "resp_message". Only status "1" is handled by
     * flag, and any other status shows the message as a toast whatever the flag. A missing key or
     * bad JSON throws and is logged with the "yes" marker.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                Gson gson = new Gson();
                if (flag.equalsIgnoreCase("pc_list")) {
                    Type type = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    // optString gives "" when "country_code" is absent. No entry matches then, pos
                    // stays 0, and the first dial code is preselected.
                    countryCodeValue = jsonObject.optString("country_code");
                    // The dial codes are parsed into DoctorPojo objects, and only their dial code,
                    // country name and alpha-2 code are read.
                    ArrayList<DoctorPojo> phonecodelist = gson.fromJson(jsonObject.getJSONArray("dial_code_list").toString(), type);
                    int pos = 0;
                    if (phonecodelist != null && phonecodelist.size() > 0) {

                        // The placeholders are replaced by arrays of exactly the returned
                        // size. This keeps the three arrays index-aligned with phonecodelist and
                        // with the dialog items.
                        dial_code_list = new String[phonecodelist.size()];
                        country_name_list = new String[phonecodelist.size()];
                        country_code_list = new String[phonecodelist.size()];
                        for (int i = 0; i < phonecodelist.size(); i++) {
                            // The loop never breaks, so if several entries share the country code
                            // the last one wins. For example, with country "GB" and entries [US,
                            // GB], pos ends at 1.
                            if (countryCodeValue.equalsIgnoreCase(phonecodelist.get(i).getCountry_code_alpha2())) {
                                pos = i;
                            }
                            // Builds the dialog label. showCountryPhoneCodeDialog depends on the
                            // space after the dial code to split it back out.
                            dial_code_list[i] = phonecodelist.get(i).getDial_code() + " " + phonecodelist.get(i).getCountry_name();
                            country_name_list[i] = phonecodelist.get(i).getCountry_name();
                            country_code_list[i] = phonecodelist.get(i).getCountry_code_alpha2();
                        }

                        // Overwrites anything already typed in the dial-code field. With an empty
                        // list this block is skipped, and both the arrays and the field stay
                        // unchanged.
                        et_dial_code.setText( dial_code_list[pos].split(" ")[0]);
                    }
                } else if (flag.equalsIgnoreCase("doctor_registration")) {
                    Intent i = new Intent(AddDepartmentAssistant.this, DepartmentAssistant.class);
                    startActivity(i);
                    finish();
                } else if (flag.equalsIgnoreCase("get_user_access")) {
                    Type type_access = new TypeToken<List<UserAccessPojo>>() {
                    }.getType();
                    ArrayList<UserAccessPojo> accessList = gson.fromJson(jsonObject.getJSONArray("user_access").toString(), type_access);
                    if (accessList != null && accessList.size() != 0) {
                        // The temp table is cleared before the bulk insert so that rows from an
                        // earlier fetch cannot mix into this record's rights. An empty reply skips
                        // all of this and leaves the checkboxes as they are.
                        mydb.deleteUserAccessTemp();
                        mydb.insertUserAccessBulkTemp(accessList);

                        // Module rows are looked up by type "module" and module name, and a stored
                        // "y" checks the box. setChecked fires the listeners above only on a real
                        // change. Starting unchecked, checking patients then billing leaves only
                        // the billing panel open.
                        chkbx_patient_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "patients", "").getAccess_module().equalsIgnoreCase("y"));
                        chkbx_appt_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "appointments", "").getAccess_module().equalsIgnoreCase("y"));
                        chkbx_billing_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "billing", "").getAccess_module().equalsIgnoreCase("y"));
                        chkbx_sms_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "sms_campaign", "").getAccess_module().equalsIgnoreCase("y"));
                        chkbx_account_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "accounts", "").getAccess_module().equalsIgnoreCase("y"));
                        chkbx_report_module.setChecked(mydb.getUserAccessTemp(doc_id, "module", "reports", "").getAccess_module().equalsIgnoreCase("y"));

                        // Activity rows are looked up by type "activity" and entity name, and each
                        // checkbox reads the add, update or delete column of its own query.
                        chkbx_patient_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_patient_update.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_update().equalsIgnoreCase("y"));
                        chkbx_patient_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_delete().equalsIgnoreCase("y"));

                        chkbx_visit_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_visit_update.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_update().equalsIgnoreCase("y"));
                        chkbx_visit_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_delete().equalsIgnoreCase("y"));

                        chkbx_rx_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_rx_update.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_update().equalsIgnoreCase("y"));
                        chkbx_rx_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_delete().equalsIgnoreCase("y"));

                        chkbx_appt_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_appt_update.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_update().equalsIgnoreCase("y"));
                        chkbx_appt_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_delete().equalsIgnoreCase("y"));

                        chkbx_schedule_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_schedule_update.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_update().equalsIgnoreCase("y"));
                        chkbx_schedule_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_delete().equalsIgnoreCase("y"));

                        // Bills and payments have only add and delete boxes, so their update
                        // column is never read.
                        chkbx_bill_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "bill").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_bill_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "bill").getAccess_delete().equalsIgnoreCase("y"));

                        chkbx_payment_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "payment").getAccess_add().equalsIgnoreCase("y"));
                        chkbx_payment_delete.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "payment").getAccess_delete().equalsIgnoreCase("y"));
                        // The treatment plan has only an add box, so only its add column is read.
                        chkbx_tp_add.setChecked(mydb.getUserAccessTemp(doc_id, "activity", "", "treatment_plan").getAccess_add().equalsIgnoreCase("y"));
                    }
                }
            } else {
                Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e, "AddDepartmentAssistant", "sendData()", "yes");
        }
    }


    /**
     * Asks get_practicing_category.php for the data whose "pc_list" reply sendData turns into the
     * dial-code list. It reads "U_Id" directly, the same key login_doc_id comes from.
     */
    private void callGetPracticingCategory() {
        if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("source", "mobile");
            param.put("doc_id", PrefsU_Id.getString("U_Id",""));
            param.put("version", Global_Variable_Methods.version);
            new GetResponseFromAPI(AddDepartmentAssistant.this, "get_practicing_category.php", param, "pc_list",
                    true).execute();
        } else {
            Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        try {

            // The branches below are separate ifs, but each compares against a different view, so
            // one click runs only one branch.
            if(view==et_dial_code) {
                showCountryPhoneCodeDialog();
            }

            // Connectivity is checked before the confirmation appears, and callDeleteAssistant
            // checks it again after "Yes", since the connection can drop in between.
            if(view==btnDelete) {
                if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddDepartmentAssistant.this);
                    builder.setMessage("Do you want to delete Receptionist?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callDeleteAssistant();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Submit needs a connection and a passing Validate. Edit mode then asks for
            // confirmation, while add mode saves at once.
            if(view==btnSubmit) {
                if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
                    if (Validate()) {
                        if (isEdit.equalsIgnoreCase("y")) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddDepartmentAssistant.this);
                            builder.setMessage("Do you want to save changes?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                callSaveAssistant();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.create().show();
                        } else {
                            callSaveAssistant();
                        }
                    } else {
                        // This toast is shown whenever Validate fails, in addition to any field
                        // errors Validate has set.
                        Toast.makeText(AddDepartmentAssistant.this, "Please select rights for Receptionist.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Opens the clinic picker with the current ids, the mode and the local clinic list.
            // Request code 123 must match the check in onActivityResult.
            if(view==tv_clinicname_addassistant || view==iv_arrow) {
                Intent intent = new Intent(AddDepartmentAssistant.this, ClinicList.class);
                intent.putExtra("isfrom", "Assistant");intent.putExtra("isEdit", isEdit);
                intent.putExtra("ids", clinic_id);
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }

            // Going home finishes this screen, so any unsaved form input is lost.
            if(view==imageView || view==textView) {
                Intent intent=new Intent(AddDepartmentAssistant.this,Home.class);
                startActivity(intent);
                finish();
            }

            // Toggles between plain text and masked text, and swaps the eye icon to match imgflag.
            if(view==showpassword){
                if(imgflag.equalsIgnoreCase("s")){
                    showpassword.setImageResource(R.drawable.eyeblocked);
                    ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgflag="n";

                }else if(imgflag.equalsIgnoreCase("n")){
                    showpassword.setImageResource(R.drawable.eye1);
                    ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgflag="s";
                }

            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e, "AddDepartmentAssistant", "onClick()", "None");
        }
    }

    /**
     * Sends a delete for the account type "A" record in doc_id. It uses the same endpoint and
     * reply flag as save, so success follows the same path in sendData.
     */
    private void callDeleteAssistant() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("action", "delete" );
            param.put("doc_type", "A");
            param.put("doc_id",doc_id);
            if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
                new GetResponseFromAPI(AddDepartmentAssistant.this, "doctor_registration.php", param,
                        "doctor_registration", true).execute();
            } else {
                Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "callDeleteAssistant()", "None");
        }
    }

    /**
     * Module keys repeat the module name and use "dummy" as the operation. Activity keys name the
     * module, entity and operation. Each call overwrites the same fixed keys, so values from an
     * earlier save cannot linger.
     */
    public void setAccessList() {
        try {
            list_access.put("module|patients|patients|dummy", chkbx_patient_module.isChecked() ? "y" : "n");
            list_access.put("module|appointments|appointments|dummy", chkbx_appt_module.isChecked() ? "y" : "n");
            list_access.put("module|billing|billing|dummy", chkbx_billing_module.isChecked() ? "y" : "n");
            list_access.put("module|accounts|accounts|dummy", chkbx_account_module.isChecked() ? "y" : "n");
            list_access.put("module|sms_campaign|sms_campaign|dummy", chkbx_sms_module.isChecked() ? "y" : "n");
            list_access.put("module|reports|reports|dummy", chkbx_report_module.isChecked() ? "y" : "n");

            list_access.put("activity|patients|patient|add", chkbx_patient_add.isChecked() ? "y" : "n");
            list_access.put("activity|patients|patient|update", chkbx_patient_update.isChecked() ? "y" : "n");
            list_access.put("activity|patients|patient|delete", chkbx_patient_delete.isChecked() ? "y" : "n");
            list_access.put("activity|patients|visit|add", chkbx_visit_add.isChecked() ? "y" : "n");
            list_access.put("activity|patients|visit|update", chkbx_visit_update.isChecked() ? "y" : "n");
            list_access.put("activity|patients|visit|delete", chkbx_visit_delete.isChecked() ? "y" : "n");
            list_access.put("activity|patients|prescription|add", chkbx_rx_add.isChecked() ? "y" : "n");
            list_access.put("activity|patients|prescription|update", chkbx_rx_update.isChecked() ? "y" : "n");
            list_access.put("activity|patients|prescription|delete", chkbx_rx_delete.isChecked() ? "y" : "n");
            list_access.put("activity|patients|payment|add", chkbx_payment_add.isChecked() ? "y" : "n");
            list_access.put("activity|patients|payment|delete", chkbx_payment_delete.isChecked() ? "y" : "n");
            list_access.put("activity|patients|treatment_plan|add", chkbx_tp_add.isChecked() ? "y" : "n");

            list_access.put("activity|appointments|appointment|add", chkbx_appt_add.isChecked() ? "y" : "n");
            list_access.put("activity|appointments|appointment|update", chkbx_appt_update.isChecked() ? "y" : "n");
            list_access.put("activity|appointments|appointment|delete", chkbx_appt_delete.isChecked() ? "y" : "n");
            list_access.put("activity|appointments|schedule|add", chkbx_schedule_add.isChecked() ? "y" : "n");
            list_access.put("activity|appointments|schedule|update", chkbx_schedule_update.isChecked() ? "y" : "n");
            list_access.put("activity|appointments|schedule|delete", chkbx_schedule_delete.isChecked() ? "y" : "n");

            list_access.put("activity|billing|bill|add", chkbx_bill_add.isChecked() ? "y" : "n");
            list_access.put("activity|billing|bill|delete", chkbx_bill_delete.isChecked() ? "y" : "n");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setAccessList runs first so that the "user_access" string reflects the checkboxes at the
     * moment of saving.
     */
    private void callSaveAssistant() {
        try {
            setAccessList();
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", doc_id);
            param.put("doc_parent_id", login_doc_id);
            param.put("action", action);
            param.put("doc_type", "A");
            // The password is sent untrimmed and may be empty in edit mode, because Validate
            // requires it only when adding.
            param.put("doc_password", ed_pass.getText().toString());
            param.put("doc_first_name", ed_name.getText().toString().trim());
            param.put("doc_email", ed_userid.getText().toString().trim());
            param.put("doc_mobile", et_mobile.getText().toString().trim());
            param.put("clinic_id", clinic_id);
            // These flat flags repeat some of the module and activity states that "user_access"
            // also carries.
            param.put("access_accounts", chkbx_account_module.isChecked() ? "y" : "n");
            param.put("access_sms_campaign", chkbx_sms_module.isChecked()  ? "y" : "n");
            param.put("access_reports", chkbx_report_module.isChecked() ? "y" : "n");
            param.put("access_billing", chkbx_billing_module.isChecked() ? "y" : "n");
            param.put("access_add_patient", chkbx_patient_add.isChecked() ? "y" : "n");
            param.put("access_add_visit", chkbx_visit_add.isChecked() ? "y" : "n");
            param.put("access_appointment", chkbx_appt_module.isChecked() ? "y" : "n");
            // HashMap.toString gives "{key=value, key=value}" in no fixed order, for example
            // "{module|billing|billing|dummy=y, ...}".
            param.put("user_access", list_access.toString());
            param.put("polyclinic", PrefsU_Id.getString(Global_Variable_Methods.polyclinic, ""));
            param.put("source", "mobile");
            param.put("version", Global_Variable_Methods.version);
            // The country code comes from preferences, while the dial code is whatever the
            // dial-code field currently shows.
            param.put("country_code", PrefsU_Id.getString(Global_Variable_Methods.country_code, ""));
            param.put("dial_code", et_dial_code.getText().toString());
            if (Global_Variable_Methods.checkinternet(AddDepartmentAssistant.this)) {
                new GetResponseFromAPI(AddDepartmentAssistant.this, "doctor_registration.php", param,
                        "doctor_registration", true).execute();
            } else {
                Toast.makeText(AddDepartmentAssistant.this, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e,
                    "AddDepartmentAssistant", "saveAssistant()", "None");
        }
    }
    /**
     * Only request code 123 with RESULT_OK is handled. A cancelled pick keeps the previous
     * clinic_id and label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==123){
            if(resultCode == RESULT_OK){
                try {
                    // A missing "ids" or "name" extra becomes "", and the name is shown as
                    // returned, with no backtick replacement.
                    clinic_id = data.getExtras().getString("ids", "");
                    String name = data.getExtras().getString("name", "");
                    tv_clinicname_addassistant.setText(name);
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(AddDepartmentAssistant.this, login_doc_id, e, "AddDepartmentAssistant", "onActivityResult()", "None");
                }
            }
        }
    }
}
