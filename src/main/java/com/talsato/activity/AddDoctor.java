/*
 * Drives a screen for adding, updating or deleting a sub-doctor under the logged-in user's
 * account, and for choosing the modules and actions that doctor may use. onCreate reads the
 * "MyPrefs" preferences, binds the views, and asks the server for practicing categories, doctor
 * titles and dial codes. It then fills the form from the DoctorPojo in the intent and requests the
 * user's clinic list. Each request goes through GetResponseFromAPI with a flag string, and
 * sendData handles replies by branching on the same flag strings ("pc_list", "clinic_list",
 * "doctor"). Saving sends the form fields, the permission checkboxes and the chosen clinic ids in
 * one doctor_registration.php request.
 */
package com.talsato.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ColorAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and fields, as the OnDataSendToActivity receiver
 * whose sendData parses every server reply, and as the item listener for the appointment-colour
 * spinner.
 */
public class AddDoctor extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity, AdapterView.OnItemSelectedListener {
    /**
     * Name of a separate SharedPreferences file; its "regId" entry is sent as the "gcm" parameter
     * on save and delete.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    Button btn_delete, btn_save;
    EditText et_doc_title, et_dial_code;
    TextView tv_title_clinic;
    ImageView iv_doc_search;
    private CardView card_view;
    LinearLayout ll_header, ll_checkbox,
            ll_access_patients, ll_access_appt, ll_access_billing;
    private LinearLayout ll_name;
    RelativeLayout rl_patient, rl_appointments, rl_billing;
    TextView tv_plus_patient_module, tv_plus_appt_module, tv_plus_billing_module,
            tv_allowed_access_docreg;
    CheckBox chkbx_patient_module, chkbx_appt_module, chkbx_billing_module,
            chkbx_account_module, chkbx_sms_module, chkbx_report_module,
            chkbx_patient_add, chkbx_patient_update, chkbx_patient_delete,
            chkbx_visit_add, chkbx_visit_update, chkbx_visit_delete,
            chkbx_rx_add, chkbx_rx_update, chkbx_rx_delete,
            chkbx_payment_add, chkbx_payment_delete, chkbx_tp_add,
            chkbx_appt_add, chkbx_appt_update, chkbx_appt_delete,
            chkbx_schedule_add, chkbx_schedule_update, chkbx_schedule_delete,
            chkbx_bill_add, chkbx_bill_delete;
    /**
     * Logged-in user's id from "MyPrefs" key "U_Id". It is filled in setToolbar, so it stays empty
     * if that step fails.
     */
    String userId = "";
    private EditText edtEmail;
    private ColorAdapter colorAdapter;
    private ArrayList<String> colorList;
    private String colorcode;
    private TextView doctor_name, prac_category, clinic_location, age,
            expe, quli;
    private TextView textView;
    private ImageView imageView;
    /**
     * cli_id is the clinic id (or ids) sent as "clinic_id" on save. docClinicsIds holds the same
     * value and is passed to ClinicList so that screen knows the current selection. Both are set
     * from the first clinic in the clinic_list reply, or from the ClinicList result.
     */
    private String cli_id, docClinicsIds = "";
    private DBHelper mydb;
    private DoctorPojo docitem;
    private EditText et_doc_name, et_last_name, et_pc, et_mobile;
    RadioButton rb_residentdoc, rb_visitingdoc;
    private TextView tv_clinicname_docterreg;
    private Spinner sp_apptcolor_docreg;
    public ImageView iv_arrow;
    /**
     * fromitem "y" means the doctor came from a search result and is shown as a read-only card;
     * doc_parent_id is read from "ParentId" in setToolbar and used by deletedoctor.
     */
    private String fromitem, doc_parent_id;
    private SharedPreferences PrefsU_Id;
    List<ClinicPojo> userListclinic;
    /**
     * Practicing-category names for the picker dialog. It starts empty and is replaced only when a
     * successful pc_list reply carries a non-empty "list".
     */
    protected String subject_list[] = new String[0];
    /**
     * Each tap in the category dialog appends here and Cancel clears it; nothing else in this
     * class reads it.
     */
    protected ArrayList<String> selectedSubject = new ArrayList<String>();
    private List<DoctorPojo> doctorList;
    private String central_doc_id = "";
    /**
     * Doctor-title choices for showDoctorTitleDialog, filled from "doc_title_list" in the pc_list
     * reply.
     */
    protected String dt_list[] = new String[0];
    /**
     * Display strings of the form "<dial code> <country name>". Only the token before the first
     * space is ever copied into et_dial_code.
     */
    protected String dial_code_list[] = new String[0];
    /**
     * Start at 500 slots, but a pc_list reply with dial codes replaces them with arrays sized to
     * the server list, parallel to dial_code_list.
     */
    protected String country_name_list[] = new String[500];
    protected String country_code_list[] = new String[500];
    /**
     * Intent extra "Edit". "newdoc" makes save an add, "y" marks editing an existing doctor
     * (delete button shown, name fields not sent), and any other value is treated as an update.
     */
    String isEdit;
    private String countryCodeValue = "";
    private LinearLayout ll_emaillmobpc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_doctor);
            // setToolbar must run before bindViews and callGetPracticingCategory because it
            // assigns PrefsU_Id, which both read. Without it they would throw on a null
            // preferences object.
            setToolbar();
            bindViews();
            setActionlistener();
            // Fires the category/title/dial-code request before the form is filled. Its reply
            // later overwrites et_doc_title and et_dial_code with the first title and the matched
            // dial code.
            callGetPracticingCategory();
            // Any exception in the steps above is passed to inserterror with this class and method
            // name instead of crashing the activity.
            setUIdata();


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDoctor.this, "", e, "AddDoctor", "onCreate", "None");
        }
    }

    /**
     * Builds a pc_list request with the user's id and app version. It only sends when
     * checkinternet passes; otherwise it shows a toast and the picker arrays stay empty.
     */
    private void callGetPracticingCategory() {
        if (Global_Variable_Methods.checkinternet(AddDoctor.this)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("source", "mobile");
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("version", Global_Variable_Methods.version);
            // The "pc_list" flag is what sendData matches to fill subject_list, dt_list and the
            // dial-code arrays.
            new GetResponseFromAPI(AddDoctor.this, "get_practicing_category.php", param, "pc_list", true).execute();
        } else {
            Toast.makeText(AddDoctor.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the shared toolbar, whose title and logo both lead back to Home through onClick. It
     * also loads the preferences and ids the rest of the class depends on.
     */
    private void setToolbar() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_doctor);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Doctor");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // PrefsU_Id is assigned here and nowhere else. Every later preference read assumes
            // this line has run.
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the clinics visible to this user, identified by user id, user type, ref id and
     * central doctor id. The "clinic_list" reply preselects the first clinic.
     */
    private void callGetMyClinics() {
        try {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", userId);
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type", "myclinics");
            if (Global_Variable_Methods.checkinternet(AddDoctor.this)) {
                // The flag "clinic_list" routes the reply in sendData to fill userListclinic and
                // the clinic label.
                new GetResponseFromAPI(AddDoctor.this, "clinic_list.php", param, "clinic_list", true).execute();
            } else {
                Toast.makeText(AddDoctor.this, "Please check internet connection...", Toast.LENGTH_SHORT)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, labels the clinic fields as departments for polyclinic accounts, and
     * wires the expandable permission groups. Each group is a module checkbox plus a header row
     * that shows or hides its detailed checkboxes.
     */
    private void bindViews() {
        et_doc_title = (EditText) findViewById(R.id.et_doc_title);
        // A null key listener blocks typing, so the title can only come from the pc_list default
        // or from showDoctorTitleDialog.
        et_doc_title.setKeyListener(null);
        tv_title_clinic = (TextView) findViewById(R.id.tv_title_clinic);
        iv_doc_search = (ImageView) findViewById(R.id.iv_doc_search);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        card_view = (CardView) findViewById(R.id.card_view);
        et_doc_name = (EditText) findViewById(R.id.doctor_name1);
        et_pc = (EditText) findViewById(R.id.prac_category1);
        ll_emaillmobpc = (LinearLayout) findViewById(R.id.ll_emaillmobpc);
        et_last_name = (EditText) findViewById(R.id.edtLastName);
        et_mobile = (EditText) findViewById(R.id.edtMobile);
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        doctor_name = (TextView) findViewById(R.id.doctor_name);
        prac_category = (TextView) findViewById(R.id.prac_category);
        clinic_location = (TextView) findViewById(R.id.clinic_location);
        age = (TextView) findViewById(R.id.age);
        expe = (TextView) findViewById(R.id.expe);
        quli = (TextView) findViewById(R.id.quli);
        tv_clinicname_docterreg = (TextView) findViewById(R.id.tv_clinicname_docterreg);
        tv_clinicname_docterreg.setOnClickListener(this);
        iv_arrow = (ImageView) findViewById(R.id.iv_clinic_arrow_add_doctor);
        iv_arrow.setOnClickListener(this);
        sp_apptcolor_docreg = (Spinner) findViewById(R.id.sp_apptcolor_docreg);
        sp_apptcolor_docreg.setOnItemSelectedListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        rb_residentdoc = (RadioButton) findViewById(R.id.rb_residentdoc);
        rb_visitingdoc = (RadioButton) findViewById(R.id.rb_visitingdoc);
        tv_allowed_access_docreg = (TextView) findViewById(R.id.tv_allowed_access_docreg);


        // For accounts whose "polyclinic" preference is "y" (any case), clinics are presented as
        // departments. Only the two labels change; requests and ids stay the same.
        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
            tv_title_clinic.setText("Departments");
            tv_allowed_access_docreg.setText("Access (Applies to selected departments):");
        }

        et_dial_code = (EditText) findViewById(R.id.et_dial_code);
        et_dial_code.setOnClickListener(this);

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

        // The three module checkboxes act like an accordion. Toggling one expands or collapses its
        // own access panel and always collapses the other two, so at most one detail panel is
        // open.
        chkbx_patient_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (!isChecked) {
                        tv_plus_patient_module.setText("+");
                        ll_access_patients.setVisibility(View.GONE);
                    } else {
                        tv_plus_patient_module.setText("-");
                        ll_access_patients.setVisibility(View.VISIBLE);
                    }

                    // Resets the other two indicators to "+" so the symbols keep matching the
                    // collapsed panels.
                    tv_plus_appt_module.setText("+");
                    tv_plus_billing_module.setText("+");
                    ll_access_appt.setVisibility(View.GONE);
                    ll_access_billing.setVisibility(View.GONE);

                    // Rechecks whether any of the three modules is ticked so the column header is
                    // hidden when none is.
                    setHeaderVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        chkbx_appt_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        chkbx_billing_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Tapping a module's row only toggles its panel's visibility and does not change the
        // checkbox. For example, tapping the patients row while it is open collapses it and sets
        // "+"; tapping again expands it and collapses appointments and billing.
        rl_patient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        rl_appointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        rl_billing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Starts with every panel collapsed and every indicator "+", whatever the layout declares.
        tv_plus_patient_module.setText("+");
        tv_plus_appt_module.setText("+");
        tv_plus_billing_module.setText("+");
        ll_access_appt.setVisibility(View.GONE);
        ll_access_patients.setVisibility(View.GONE);
        ll_access_billing.setVisibility(View.GONE);

        // Clears any validation error on the title as soon as its text changes, such as when a
        // title is picked from the dialog.
        et_doc_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                et_doc_title.setError(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * dial_code_list stays an empty placeholder until the pc_list reply arrives.
     */
    public void showCountryPhoneCodeDialog() {
        // Shows the dial-code list and copies only the code part of the tapped entry. With an
        // entry "<code> <country>", split(" ")[0] keeps "<code>".
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(AddDoctor.this);
            builder.setTitle("Dial Code");
            builder.setItems(dial_code_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    et_dial_code.setText(dial_code_list[item].split(" ")[0]);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    return;
                }
            });
            //Activates the dialog
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets ll_header to GONE only when the patients, appointments and billing module checkboxes
     * are all unticked, and to VISIBLE otherwise.
     */
    private void setHeaderVisibility() {
        try {
            if (!chkbx_patient_module.isChecked()
                    && !chkbx_appt_module.isChecked()
                    && !chkbx_billing_module.isChecked()) {
                ll_header.setVisibility(View.GONE);

            } else {
                ll_header.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the titles from dt_list and writes the tapped one into the read-only title field,
     * which clears its error through the text watcher.
     */
    public void showDoctorTitleDialog(View v) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddDoctor.this);
            builder.setTitle("Doctor Title");
            builder.setItems(dt_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // Until the pc_list reply arrives, dt_list is an empty placeholder array.
                    et_doc_title.setText(dt_list[item]);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    return;
                }
            });
            //Activates the dialog
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the save, delete and category-field clicks to this activity's onClick.
     */
    private void setActionlistener() {
        try {
            btn_save.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            // The category field opens practicingCategoryListDialog when tapped instead of relying
            // on free typing.
            et_pc.setOnClickListener(AddDoctor.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the "docitem" DoctorPojo and the "Edit" and "fromitem" extras. It
     * chooses between a read-only card for searched doctors and editable name and contact fields.
     * If the extras or docitem are missing, the exception is printed and the remaining steps are
     * skipped.
     */
    private void setUIdata() {
        try {
            // The clinic request is sent before the extras are read, so the clinic label can be
            // filled even if the code below throws.
            callGetMyClinics();
            docitem = (DoctorPojo) getIntent().getExtras().getSerializable(
                    "docitem");
            isEdit = getIntent().getExtras().getString("Edit");
            fromitem = getIntent().getExtras().getString("fromitem");

            // A null central doctor id becomes "" so the save request never puts null into the
            // parameter map.
            if (docitem.getCentral_doc_id() != null) {
                central_doc_id = docitem.getCentral_doc_id();
            } else {
                central_doc_id = "";
            }

            // For a doctor picked from search ("y"), the profile is shown on card_view and the
            // editable name, contact and category fields are hidden. That is why onClick skips
            // validate for this case.
            if (fromitem != null && fromitem.equalsIgnoreCase("y")) {
                card_view.setVisibility(View.VISIBLE);
                ll_name.setVisibility(View.GONE);
                ll_emaillmobpc.setVisibility(View.GONE);
                et_pc.setVisibility(View.GONE);

                if (docitem.getImage_path() != null)
                    Picasso.with(AddDoctor.this).load(docitem.getImage_path())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(iv_doc_search);

                if (docitem.getDoc_First_Name() != null)
                    doctor_name.setText(docitem.getDoc_title() + docitem.getDoc_First_Name() + " " + docitem.getDoc_Last_Name());

                // The specialization and the Sto value are joined with a comma only when Sto is
                // present and non-empty; otherwise only the specialization is shown.
                if (docitem.getDoc_Specialization() != null) {
                    if (docitem.getDoc_Sto() != null && !docitem.getDoc_Sto().isEmpty())
                        prac_category.setText(docitem
                                .getDoc_Specialization() + "," + docitem.getDoc_Sto());
                    else
                        prac_category.setText(docitem
                                .getDoc_Specialization());
                }

                if (docitem.getCli_name() != null)
                    clinic_location.setText(docitem.getCli_name());

                if (docitem.getDoc_DOB() != null)
                    age.setText(docitem.getDoc_DOB());

                // Experience shows only when it is non-null, not "0" and not empty. For example
                // "5" becomes "5 Years Exp".
                if (docitem.getDoc_Experience() != null && !docitem.getDoc_Experience().equals("0") && !docitem.getDoc_Experience().equals("")) {
                    expe.setText(docitem.getDoc_Experience() + " Years Exp");
                }

                if (docitem.getDoc_Qualification() != null)
                    quli.setText(docitem.getDoc_Qualification());


            } else {
                card_view.setVisibility(View.GONE);
                ll_name.setVisibility(View.VISIBLE);
                ll_emaillmobpc.setVisibility(View.VISIBLE);
                et_pc.setVisibility(View.VISIBLE);
                if (docitem.getDoc_First_Name() != null)
                    et_doc_name.setText(docitem.getDoc_First_Name());

                if (docitem.getDoc_Last_Name() != null)
                    et_last_name.setText(docitem.getDoc_Last_Name());

                if (docitem.getDoc_Specialization() != null)
                    et_pc.setText(docitem
                            .getDoc_Specialization());

                if (docitem.getDoc_Mobile() != null)
                    et_mobile.setText(docitem.getDoc_Mobile());

                if (docitem.getDoc_Email() != null)
                    edtEmail.setText(docitem.getDoc_Email());
            }
            // Only when editing ("y") is delete offered. A visiting doctor hides the permission
            // checkboxes; any other value, including null, selects resident and shows them.
            if (isEdit.equalsIgnoreCase("y")) {
                btn_delete.setVisibility(View.VISIBLE);
                // A null visiting flag counts as resident.
                if (docitem.getVisiting_doctor() != null && docitem.getVisiting_doctor().equalsIgnoreCase("y")) {
                    rb_visitingdoc.setChecked(true);
                    ll_checkbox.setVisibility(View.GONE);
                } else {
                    rb_residentdoc.setChecked(true);
                    ll_checkbox.setVisibility(View.VISIBLE);
                }
                // An optional "cli_name" extra overrides the clinic label for an edited doctor. It
                // can itself be overwritten when the clinic_list reply arrives later.
                if (getIntent().getExtras().containsKey("cli_name"))
                    tv_clinicname_docterreg.setText(getIntent().getExtras().getString(
                            "cli_name"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows subject_list and puts the tapped category into et_pc. When no pc_list reply has filled
     * the array, the dialog shows no items.
     */
    private void practicingCategoryListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddDoctor.this);
        builder.setTitle("Practicing Category");
        builder.setItems(subject_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Every pick is appended, so repeated picks pile up here, while et_pc shows only
                // the latest.
                selectedSubject.add(subject_list[item]);
                et_pc.setText(subject_list[item]);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel empties every earlier pick, not just the current one.
                selectedSubject.clear();
                dialog.cancel();
                return;
            }
        });
        //Activates the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the permission checkboxes only for a resident doctor and hides them for a visiting
     * one. Only the newly checked button changes visibility.
     */
    public void onRadioButtonClicked(View view) {
        // Is the view now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_residentdoc:
                if (checked) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rb_visitingdoc:
                if (checked) {
                    ll_checkbox.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * One handler for every view registered with this activity. The checks are separate ifs, so it
     * compares the clicked view against each case in turn.
     */
    @Override
    public void onClick(View arg0) {
        try {
            // The toolbar title and logo both open Home and close this screen.
            if (arg0 == textView || arg0 == imageView) {
                Intent intent = new Intent(AddDoctor.this, Home.class);
                startActivity(intent);
                finish();
            }
            if (arg0 == et_dial_code) {
                showCountryPhoneCodeDialog();
            }
            // Opens ClinicList with the loaded clinics and current ids. Request code 123 is what
            // onActivityResult checks before taking the new selection.
            if (arg0 == tv_clinicname_docterreg || arg0 == iv_arrow) {
                Intent i = new Intent(AddDoctor.this, ClinicList.class);
                i.putExtra("isfrom", "AddDoc");
                i.putExtra("isEdit", isEdit);
                i.putExtra("ids", docClinicsIds);
                i.putExtra("clinics", (Serializable) userListclinic);
                // userListclinic is null until the clinic_list reply arrives, so a tap before then
                // passes a null extra.
                startActivityForResult(i, 123);
            }

            if (arg0 == btn_save) {
                // Searched doctors have their editable fields hidden, so validation is skipped and
                // only clinic, title, dial code and permissions are sent.
                if (fromitem != null && fromitem.equalsIgnoreCase("y")) {
                    callAddDoctorMethod();
                } else {
                    if (validate())
                        callAddDoctorMethod();
                }

            }
            if (arg0 == btn_delete) {
                deletedoctor();
            }

            if (arg0 == et_pc) {
                practicingCategoryListDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every rule before returning, so all invalid fields get their error markers at once.
     * Returns false if any rule fails.
     */
    private boolean validate() {
        boolean _valid = true;
        // Set to 1 by any failing rule and never reset. It alone decides the result, since _valid
        // always stays true.
        int count_String = 0;
        try {
            if (et_doc_name.getText().toString().isEmpty()) {
                count_String = 1;
                et_doc_name.setError("First name is required");
            }

            if (et_last_name.getText().toString().isEmpty()) {
                count_String = 1;
                et_last_name.setError("Last name is required");
            }

            if (et_pc.getText().toString().isEmpty()) {
                count_String = 1;
                et_pc.setError("Practicing category is required");
            }

            // At least one contact is required. Either a mobile number or an email satisfies this
            // rule.
            if (et_mobile.getText().toString().isEmpty() && edtEmail.getText().toString().isEmpty()) {
                count_String = 1;
                Toast.makeText(this, "Enter Email ID or Mobile No.", Toast.LENGTH_SHORT).show();

            }
            // The email is optional, but a non-blank value must match one of the two patterns in
            // Global_Variable_Methods after trimming.
            if (edtEmail.getText().toString().trim().length() > 0) {
                if (!edtEmail.getText().toString().trim()
                        .matches(Global_Variable_Methods.emailPattern) && !edtEmail.getText().toString().trim()
                        .matches(Global_Variable_Methods.emailPattern1)) {
                    edtEmail.setError("Enter Valid Email Id");
                    count_String = 1;
                }
            }
            // The mobile number is checked against the stored country code, and a result of 1 is
            // treated as invalid. This check runs even when the mobile field is empty.
            if (Global_Variable_Methods.validateMobile(
                    PrefsU_Id.getString(Global_Variable_Methods.country_code, ""),
                    et_mobile.getText().toString()) == 1) {
                et_mobile.setError("Please enter valid Mobile No.");
                count_String = 1;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception inside the checks is only printed, and the result then depends on the
        // rules that ran before it.
        if (count_String == 1) {
            return false;
        }
        return _valid;
    }

    /**
     * Permission map sent as "user_access". Keys have four parts separated by "|" (kind, module,
     * entity, action) and values are "y" or "n". It is refilled by setAccessList before each save.
     */
    HashMap<String, String> list_access = new HashMap<>();

    /**
     * Writes one entry per permission checkbox into list_access. Repeated calls overwrite the same
     * keys, so the map always reflects the current ticks.
     */
    public void setAccessList() {
        try {
            // Module-level entries use "dummy" as the fourth part because they have no single
            // action.
            list_access.put("module|patients|patients|dummy", chkbx_patient_module.isChecked() ? "y" : "n");
            list_access.put("module|appointments|appointments|dummy", chkbx_appt_module.isChecked() ? "y" : "n");
            list_access.put("module|billing|billing|dummy", chkbx_billing_module.isChecked() ? "y" : "n");
            list_access.put("module|accounts|accounts|dummy", chkbx_account_module.isChecked() ? "y" : "n");
            list_access.put("module|sms_campaign|sms_campaign|dummy", chkbx_sms_module.isChecked() ? "y" : "n");
            list_access.put("module|reports|reports|dummy", chkbx_report_module.isChecked() ? "y" : "n");

            // Action-level entries. For example, a ticked patient-add box gives
            // "activity|patients|patient|add" = "y".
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
     * Builds the add or update request from the form and permission state and posts it to
     * doctor_registration.php with flag "doctor". The outcome is handled in sendData.
     */
    private void callAddDoctorMethod() {
        try {
            setAccessList();
            HashMap<String, String> param = new HashMap<String, String>();
            // Only "newdoc" creates a doctor. Every other Edit value sends an update with the
            // existing doctor's id.
            if (isEdit.equalsIgnoreCase("newdoc")) {
                param.put("action", "add-sub");
            } else {
                param.put("doc_id", docitem.getDoc_Id());
                param.put("action", "update-sub");
            }

            // When editing ("y"), the name, email, mobile and specialization are left out, so only
            // clinic, title, dial code and permissions are updated.
            if (!isEdit.equalsIgnoreCase("y")) {
                param.put("doc_first_name", et_doc_name.getText().toString()
                        .trim());
                param.put("doc_last_name", et_last_name.getText().toString()
                        .trim());
                param.put("doc_email", edtEmail
                        .getText().toString()
                        .trim());
                param.put("doc_mobile", et_mobile.getText().toString()
                        .trim());
                param.put("doc_specialization", et_pc.getText().toString()
                        .trim());
            }

            String doc_parent_id = PrefsU_Id.getString("ParentId", "");
            param.put("doc_parent_id", doc_parent_id);
            param.put("central_doc_id", central_doc_id);
            // cli_id is null until a clinic_list reply or a ClinicList result sets it.
            param.put("clinic_id", cli_id);
            param.put("access_accounts", chkbx_account_module.isChecked() ? "y" : "n");
            param.put("access_sms_campaign", chkbx_sms_module.isChecked() ? "y" : "n");
            param.put("access_reports", chkbx_report_module.isChecked() ? "y" : "n");
            param.put("access_billing", chkbx_billing_module.isChecked() ? "y" : "n");
            param.put("visiting_doctor", rb_visitingdoc.isChecked() ? "y" : "n");
            param.put("polyclinic", PrefsU_Id.getString(Global_Variable_Methods.polyclinic, ""));
            param.put("doc_title", et_doc_title.getText().toString());
            // HashMap.toString renders the map as "{key=value, key=value}" in no fixed order, so
            // the server receives that text form, not JSON.
            param.put("user_access", list_access.toString());
            // Registration id from the separate PREFERENCES file, or "" when none is stored.
            param.put("gcm", getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE).getString("regId", ""));
            param.put("source", "mobile");
            param.put("version", Global_Variable_Methods.version);
            param.put("country_code", PrefsU_Id.getString(Global_Variable_Methods.country_code, ""));
            param.put("dial_code", et_dial_code.getText().toString());

            if (Global_Variable_Methods.checkinternet(AddDoctor.this)) {
                new GetResponseFromAPI(AddDoctor.this, "doctor_registration.php",
                        param, "doctor", true).execute();
            } else {
                Toast.makeText(AddDoctor.this, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then posts a "delete" action for docitem's id with flag "doctor". The
     * same sendData branch as saving then returns to MyDoctors.
     */
    public void deletedoctor() {
        try {
            // Connectivity is checked before showing the dialog and again after "Yes", since the
            // connection can drop while the dialog is open.
            if (Global_Variable_Methods.checkinternet(
                    AddDoctor.this)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        AddDoctor.this);
                builder.setMessage(
                        "Do you want to delete doctor?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                        HashMap<String, String> param = new HashMap<String, String>();
                                        // Uses the parent id read in setToolbar, not a fresh
                                        // preference read as in callAddDoctorMethod.
                                        param.put("doc_id", docitem.getDoc_Id());
                                        param.put("doc_parent_id",
                                                doc_parent_id);
                                        param.put("action", "delete");
                                        param.put("source", "mobile");
                                        param.put("gcm", getSharedPreferences(PREFERENCES,
                                                Context.MODE_PRIVATE).getString("regId", ""));
                                        if (Global_Variable_Methods.checkinternet(AddDoctor.this)) {
                                            new GetResponseFromAPI(AddDoctor.this,
                                                    "doctor_registration.php", param,
                                                    "doctor", true)
                                                    .execute();
                                        } else {
                                            Toast.makeText(AddDoctor.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
            } else {
                Toast.makeText(AddDoctor.this,
                        "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDoctor.this,
                    userId, e, "DocterReg", "deletedoctor()", "None");
        }
    }

    /**
     * Parses every server reply as JSON with "resp_status" and "resp_message". Status "1" is
     * success and is dispatched by flag; any other status shows a message, or for "doctor" a
     * duplicate-contact dialog. Parse errors are only printed.
     */
    @Override
    public void sendData(String response, String flag) {
        try {

            // Any missing "resp_status" or "resp_message" throws here, so that reply is ignored
            // entirely.
            JSONObject jsonObject = new JSONObject(response.trim());
            final String resp_status = jsonObject.getString("resp_status");
            final String resp_message = jsonObject
                    .getString("resp_message");
            DBHelper mydb = new DBHelper(AddDoctor.this);
            Gson gson = new Gson();
            // One DoctorPojo list type serves the category, title, dial-code and sub-doctor arrays
            // because each item only needs one or two of its getters.
            Type type = new TypeToken<List<DoctorPojo>>() {
            }.getType();

            // The status is compared as a string, so "1" in any case form passes and any other
            // value, including "0", takes the failure path.
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("pc_list")) {
                    ArrayList<DoctorPojo> list = gson.
                            fromJson(jsonObject.getJSONArray("list").toString(), type);

                    // An empty or missing category list leaves the earlier subject_list in place.
                    if (list != null && list.size() > 0) {
                        subject_list = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            subject_list[i] = list.get(i).getPracticing_category();
                        }
                    }

                    ArrayList<DoctorPojo> dtlist = gson.
                            fromJson(jsonObject.getJSONArray("doc_title_list").toString(), type);

                    if (dtlist != null && dtlist.size() > 0) {
                        dt_list = new String[dtlist.size()];
                        for (int i = 0; i < dtlist.size(); i++) {
                            dt_list[i] = dtlist.get(i).getDoc_title();
                        }
                        // The first title becomes the default, replacing anything the user set
                        // before the reply arrived.
                        et_doc_title.setText(dt_list[0]);
                    }

                    countryCodeValue = jsonObject.optString("country_code");
                    ArrayList<DoctorPojo> phonecodelist = gson.
                            fromJson(jsonObject.getJSONArray("dial_code_list").toString(), type);
                    // pos defaults to 0, so if no entry's alpha-2 code equals the reply's
                    // "country_code", the first dial code is preselected. If several match, the
                    // last one wins.
                    int pos = 0;
                    if (phonecodelist != null && phonecodelist.size() > 0) {
                        dial_code_list = new String[phonecodelist.size()];
                        country_name_list = new String[phonecodelist.size()];
                        country_code_list = new String[phonecodelist.size()];
                        for (int i = 0; i < phonecodelist.size(); i++) {
                            // For example, with three entries where only the second has the
                            // reply's alpha-2 code, pos becomes 1 and et_dial_code gets the second
                            // entry's dial code.
                            if (countryCodeValue.equalsIgnoreCase(
                                    phonecodelist.get(i).getCountry_code_alpha2())) {
                                pos = i;
                            }
                            dial_code_list[i] = phonecodelist.get(i).getDial_code() + " " + phonecodelist.get(i).getCountry_name();
                            country_name_list[i] = phonecodelist.get(i).getCountry_name();
                            country_code_list[i] = phonecodelist.get(i).getCountry_code_alpha2();
                        }

                        // Only the part before the first space, the dial code itself, goes into
                        // the field, as in showCountryPhoneCodeDialog.
                        et_dial_code.setText(dial_code_list[pos].split(" ")[0]);
                    }

                } else if (flag.equalsIgnoreCase("doctor")) {
                    doctorList = gson.
                            fromJson(jsonObject.getJSONArray("subdoctor_list").toString(), type);
                    // Each sub-doctor returned is stored in the local subdoctors table through
                    // DBHelper. The table-creation call comes first so the inserts have a table to
                    // write to.
                    if (doctorList != null && doctorList.size() != 0) {
                        mydb.createSubDoctorsTable();
                        for (int i = 0; i < doctorList.size(); i++) {
                            mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(),
                                    doctorList.get(i).getDoc_First_Name(), doctorList.get(i).getDoc_Last_Name(),
                                    doctorList.get(i).getClinic_id());
                        }
                    }
                    // Opens a fresh MyDoctors and then finishes the DoctorSearch and MyDoctors
                    // instances held in their static fields, so the back stack does not keep stale
                    // copies.
                    Intent i = new Intent(this, MyDoctors.class);
                    startActivity(i);
                    DoctorSearch.doctor_search_activity.finish();
                    MyDoctors.my_d.finish();
                    finish();
                } else if (flag.equalsIgnoreCase("clinic_list")) {
                    Type type1 = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    userListclinic = gson.
                            fromJson(jsonObject.getJSONArray("cliniclist").toString(), type1);
                    // The first clinic in the list is preselected as both the sent clinic id and
                    // the id passed to ClinicList. An empty list throws here and is only printed.
                    docClinicsIds = userListclinic.get(0).getCli_id();
                    cli_id = docClinicsIds;
                    // Backticks in the clinic name are shown as apostrophes.
                    tv_clinicname_docterreg.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
                }
            } else {

                // A failed save or delete may report that the email or mobile already belongs to a
                // doctor. The dialog offers to search for that doctor with the conflicting value.
                if (flag.equalsIgnoreCase("doctor")) {
                    String value = "";
                    final String email_present = jsonObject.getString("email_present");
                    final String mobile_present = jsonObject.getString("mobile_present");


                    // Email takes precedence: if both flags are "y", the email is used. If neither
                    // is, the search starts with an empty value.
                    if (email_present.equalsIgnoreCase("y")) {
                        value = edtEmail.getText().toString();
                    } else if (mobile_present.equalsIgnoreCase("y")) {
                        value = et_mobile.getText().toString();
                    }

                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AddDoctor.this);
                    final String finalValue = value;
                    builder.setMessage(resp_message)
                            .setPositiveButton("Search",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                            Intent i = new Intent(AddDoctor.this, DoctorSearch.class);
                                            // DoctorSearch receives the conflicting contact under
                                            // the "value" extra.
                                            i.putExtra("value", finalValue);
                                            startActivity(i);
                                        }
                                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                } else {
                    // Failures for pc_list and clinic_list show only the server's message.
                    Toast.makeText(AddDoctor.this, resp_message, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the colour at the chosen position from colorAdapter. Any failure is logged through
     * inserterror rather than thrown.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        try {
            colorcode = (String) colorAdapter.getItem(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddDoctor.this,
                    "", e, "AddDoctor", "onItemSelected()", "None");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Receives the clinic choice from the ClinicList screen started in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 with RESULT_OK is handled, so backing out of ClinicList keeps the
        // current selection.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            try {
                // "ids" replaces both the sent clinic id and the id passed on the next ClinicList
                // launch, and "name" updates the label.
                cli_id = data.getExtras().getString("ids");
                docClinicsIds = cli_id;
                tv_clinicname_docterreg
                        .setText(data.getExtras().getString("name"));

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(AddDoctor.this,
                        userId, e, "AddDoctor", "onActivityResult()", "None");
            }
        }
    }

}
