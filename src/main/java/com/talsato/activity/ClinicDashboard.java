/*
 * Lets the user view and edit one doctor-to-clinic mapping: its fee, default flag, colors, doctor
 * type, access rights and weekly morning and evening time slots. onCreate runs setup in a fixed
 * order and then requests details from clinic_map_update.php. Each JSON reply reaches sendData
 * with a flag ("details", "update", "morning" or "evening") that picks how it is applied. The slot
 * dialogs share static fields (the time EditTexts, timeflag, selecteddate, mhour, mminute) with
 * the static PropDialogFragment and updatetime, so a picked time lands in the field that timeflag
 * names. Slot edits go to timming_update.php, and the week the server returns replaces the slot
 * labels.
 */
package com.talsato.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ColorAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.TimingPojo;
import com.talsato.pojo.UserAccessPojo;
import com.talsato.view.OnDataSendToActivity;
import com.talsato.view.TimeConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, spinner-selection and response listener, so one onClick, one
 * onItemSelected and one sendData method each branch on which view or flag arrived.
 */
public class ClinicDashboard extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity, AdapterView.OnItemSelectedListener {

    private TextView textView;
    private ImageView imageView;

    /**
     * These are static so that the static updatetime can write into them. They point at the fields
     * of the most recently built morning or evening dialog and are replaced each time a dialog is
     * built.
     */
    static EditText morndialfrom, morndialto, evefrom, eveto;

    CheckBox delete_time, delete_timeeve;
    Button mornaddbutton, eveaddbutton;
    /**
     * Set when a slot dialog's button is pressed, to "morningSubmit", "morningAdd",
     * "eveningSubmit" or "eveningAdd". sendData reads it to tell a delete reply from an add reply.
     */
    public String optionfortime;
    /**
     * Hour and minute taken from the picker's Ok button and read by updatetime. initializeValues
     * seeds them with the current time after rounding.
     */
    private static int mhour, mminute;
    /**
     * Holds today's date plus the time to preset in the picker. Each time-field click rebuilds it
     * before opening the picker, and PropDialogFragment reads it in onCreateDialog.
     */
    private static Date selecteddate;
    /**
     * Names the field a picked time goes to: "from1" or "to1" for the morning dialog, "from" or
     * "to" for the evening dialog. Any other value writes nothing.
     */
    static String timeflag = "";
    private static boolean mIgnoreEvent = false;
    /**
     * Day checkboxes of the morning (morn*) and evening (eve*) dialogs. They stay null until the
     * matching dialog has been shown once, and callTimmingUpdateMethod, validate and validate1
     * read them.
     */
    CheckBox mornsun, mornmon, morntue, mornwed, mornthu, mornfri, mornsat, evesun, evemon, evetue, evewed, evethu, evefri, evesat;
    private SharedPreferences PrefsU_Id;
    private DBHelper mydb;
    /**
     * Minute step of the picker: 60 / 15 gives 4 choices, shown as 00, 15, 30 and 45.
     */
    static int TIME_PICKER_INTERVAL = 15; // 15 minutes
    private String doc_parent_id;
    private int mYear, mMonth, mDay;
    private TextView tv_more_menu;

    /**
     * The color lists are rebuilt by setClinicColors and setDoctorColors from each details reply.
     * The two selected codes stay empty until onItemSelected stores a choice, and callSaveDetails
     * sends them as they are.
     */
    private ArrayList<String> clinicColorList = new ArrayList<String>();
    private ArrayList<String> doctorColorList = new ArrayList<String>();
    private String clinic_color_code = "", doctor_color_code = "";
    private ColorAdapter clinicColorAdapter, doctorColorAdapter;

    /**
     * Only the first element is used, by setDetails and by the color setup in sendData.
     */
    List<ClinicPojo> clinicDetails = new ArrayList<>();
    List<TimingPojo> timingList = new ArrayList<>();
    /**
     * Holds "y" while the dialog's delete box is ticked. The from and to click handlers then skip
     * opening the picker.
     */
    String fromto = "n", fromtoeve = "n";
    String clinic_id = "";

    String login_doc_id;
    TextView fri1, sat1, fri2, sat2, sun1, sun2, thu1, thu2, wed1, wed2, tue1, tue2, mon1, mon2;
    private LinearLayout ll_checkbox;
    LinearLayout ll_header, ll_access_appt, ll_access_billing, ll_access_patients;
    RelativeLayout rl_appointments, rl_billing,  rl_patient;
    TextView tv_plus_patient_module, tv_plus_appt_module, tv_plus_billing_module,  tv_allowed_access_docreg;

    CheckBox chkbx_account_module, chkbx_sms_module, chkbx_report_module, chkbx_appt_module, chkbx_billing_module, chkbx_patient_module, chkbx_patient_add, chkbx_appt_add, chkbx_bill_add, chkbx_tp_add,
            chkbx_payment_add, chkbx_schedule_add, chkbx_rx_add, chkbx_visit_add;
    CheckBox chkbx_patient_update, chkbx_appt_update, chkbx_schedule_update, chkbx_rx_update, chkbx_visit_update;
    CheckBox chkbx_patient_delete, chkbx_appt_delete, chkbx_bill_delete, chkbx_payment_delete, chkbx_schedule_delete, chkbx_rx_delete, chkbx_visit_delete;
    TextView tv_doctor_name, tv_clinic_timing, tv_clinic_location, tv_clinic_name, tv_title_clinic, tv_default_clinic;
    private Spinner sp_clinic_color_code, sp_doctor_color_code;
    private EditText et_consult_fees;
    CheckBox chkbx_default_clinic;
    RadioButton rb_residentdoc, rb_visitingdoc;
    LinearLayout ll_doc_access, ll_doc_part;

    private Button btn_submit;

    /**
     * MIN_HOUR and MAX_HOUR are the bounds passed to getRoundedHour when initializeValues seeds
     * the starting hour.
     */
    int CALL_WS_FOR_CUST = 5252, CALL_WS_FOR_DEALER_LIST = 5253, MIN_HOUR = 7, MAX_HOUR = 22, noOfTimesCalled = 0, Empty = 0;

    TextView btn_slot1, btn_slot2;
    /**
     * map_id comes from the intent and keys the details request and every save. clinic_id, doc_id,
     * clinic_doc_id and clinic_parent_id are filled from the first details record in setDetails.
     */
    private String map_id = "", clinic_doc_id = "", isFrom = "", visiting_doctor = "", doc_id = "";
    private String clinic_parent_id = "";
    /**
     * setAccessList fills this map with keys of the form type|module|activity|operation and values
     * "y" or "n". The same map is reused, and every key is overwritten on each save.
     */
    HashMap<String, String> list_access = new HashMap<>();

    private boolean isLoaded = false;

    // Writes the picked time in 12-hour format into the field selected by timeflag
    TimePickerDialog.OnTimeSetListener onStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Converts 24-hour input to 12-hour text: 13:05 gives "1:05 PM", 12:00 gives "12:00
            // PM" and 0:30 gives "12:30 AM". The hour gets no leading zero here, while the minute
            // is padded to two digits.
            try {
                // Hours 12 to 23 are PM. Subtracting 12 turns 12 into 0, which the next check
                // restores to 12.
                if (hourOfDay > 11) {
                    hourOfDay -= 12;
                    if (hourOfDay == 0) {
                        hourOfDay = 12;
                    }
                    if (timeflag.equalsIgnoreCase("from")) {
                        evefrom.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
                    } else if (timeflag.equalsIgnoreCase("to")) {
                        eveto.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
                    } else if (timeflag.equalsIgnoreCase("from1")) {
                        morndialfrom.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
                    } else if (timeflag.equalsIgnoreCase("to1")) {
                        morndialto.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
                    }
                } else {
                    // Midnight (hour 0) is shown as 12 AM; hours 1 to 11 are kept as they are.
                    if (hourOfDay == 0) {
                        hourOfDay = 12;
                    }
                    if (timeflag.equalsIgnoreCase("from")) {
                        evefrom.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
                    } else if (timeflag.equalsIgnoreCase("to")) {
                        eveto.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
                    } else if (timeflag.equalsIgnoreCase("from1")) {
                        morndialfrom.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
                    } else if (timeflag.equalsIgnoreCase("to1")) {
                        morndialto.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "onStartTimeListener()", "None");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The order of these calls matters. setupActionBar creates PrefsU_Id and mydb, which
            // initializeValues and bindViews read. bindViews must come before setActionListeners,
            // which attaches listeners to the bound views. The details request goes last so that
            // its reply finds every view in place. An exception stops the remaining steps and is
            // logged through inserterror.
            setContentView(R.layout.activity_clinicmapdetail);
            setupActionBar();
            initializeValues();
            bindViews();
            setActionListeners();
            callGetDetailsMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "ClinicDashboard", "onCreate()", "None");
        }
    }

    private void setupActionBar() {
        try {
            // MyPrefs holds the logged-in id (U_Id), ParentId and the polyclinic flag that the
            // rest of the screen reads.
            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            mydb = new DBHelper(this);
            // The toolbar is kept in a global on Global_Variable_Methods. The logo, title and
            // more-menu views are looked up inside it rather than in the activity layout.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_clinicdetailview);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            tv_more_menu = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.tv_more_menu);
            textView.setText("Details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeValues() {
        try {
            // login_doc_id is empty when no U_Id is saved. setDetails compares it with the
            // mapping's owner, and callTimmingUpdateMethod sends it as doc_id.
            login_doc_id=PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "0");
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // The current hour is clamped by getRoundedHour and the minute is snapped by
            // getRoundedMinute. For example, at 23:31 mhour becomes 20 and mminute becomes 45.
            mhour = c.get(Calendar.HOUR_OF_DAY);
            mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
            mminute = c.get(Calendar.MINUTE);
            mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);

            // getExtras() returns null when the intent carries no extras. The resulting exception
            // is printed, and map_id and isFrom keep their empty defaults.
            map_id = getIntent().getExtras().getString("map_id");
            isFrom = getIntent().getExtras().getString("isFrom");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        tv_title_clinic = (TextView) findViewById(R.id.tv_title_clinic);
        sp_clinic_color_code = (Spinner) findViewById(R.id.sp_clinic_color_code);
        sp_doctor_color_code = (Spinner) findViewById(R.id.sp_doctor_color_code);
        et_consult_fees = (EditText) findViewById(R.id.et_consult_fees);
        tv_clinic_name = (TextView) findViewById(R.id.tv_clinic_name);
        tv_clinic_location = (TextView) findViewById(R.id.tv_clinic_location);
        chkbx_default_clinic = (CheckBox) findViewById(R.id.chkbx_default_clinic);
        tv_default_clinic = (TextView) findViewById(R.id.tv_default_clinic);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        ll_doc_access = (LinearLayout) findViewById(R.id.ll_doc_access);
        ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
        rb_residentdoc = (RadioButton) findViewById(R.id.rb_residentdoc);
        rb_visitingdoc = (RadioButton) findViewById(R.id.rb_visitingdoc);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_allowed_access_docreg = (TextView) findViewById(R.id.tv_allowed_access_docreg);
        tv_clinic_timing = (TextView) findViewById(R.id.tv_clinic_timing);

        // For a polyclinic, the access label says that the rights apply to every department.
        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
            tv_allowed_access_docreg.setText("Access (Applies to all departments):");
        }
        ll_doc_part = (LinearLayout) findViewById(R.id.ll_doc_part);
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

        // Ticking the module expands its activity panel and unticking collapses it. Either way the
        // other two panels collapse, so at most one panel is open, and the header row follows
        // setHeaderVisibility. The listener also fires when setUserAccess changes the box from
        // saved data.
        chkbx_patient_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (!b) {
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

        // Follows the same one-panel-open rule as the patient module, for the appointment panel.
        chkbx_appt_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (!b) {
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

        // Follows the same one-panel-open rule, for the billing panel.
        chkbx_billing_module.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    if (!b) {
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


        // Tapping the row toggles the patient panel without changing its checkbox, so a panel can
        // be opened even for an unticked module. Header visibility is not recomputed on this path.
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

        // Toggles the appointment panel and collapses the other two, as the patient row does.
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

        // Toggles the billing panel and collapses the other two, as the patient row does.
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

        // Every panel starts collapsed, with every toggle showing "+", before any access data
        // arrives.
        tv_plus_patient_module.setText("+");
        tv_plus_appt_module.setText("+");
        tv_plus_billing_module.setText("+");
        ll_access_appt.setVisibility(View.GONE);
        ll_access_patients.setVisibility(View.GONE);
        ll_access_billing.setVisibility(View.GONE);


        btn_slot1 = (TextView) findViewById(R.id.btn_slot1);
        btn_slot2 = (TextView) findViewById(R.id.btn_slot2);

        // Slot labels: *1 is the morning slot and *2 the evening slot of each weekday.
        // updateTimmings, sendData and the dialog buttons write them.
        mon1 = (TextView) findViewById(R.id.montimeslot1);
        tue1 = (TextView) findViewById(R.id.tuetimeslot1);
        wed1 = (TextView) findViewById(R.id.wedtimeslot1);
        thu1 = (TextView) findViewById(R.id.thutimeslot1);
        fri1 = (TextView) findViewById(R.id.fritimeslot1);
        sat1 = (TextView) findViewById(R.id.sattimeslot1);
        sun1 = (TextView) findViewById(R.id.suntimeslot1);

        mon2 = (TextView) findViewById(R.id.montimeslot2);
        tue2 = (TextView) findViewById(R.id.tuetimeslot2);
        wed2 = (TextView) findViewById(R.id.wedtimeslot2);
        thu2 = (TextView) findViewById(R.id.thutimeslot2);
        fri2 = (TextView) findViewById(R.id.fritimeslot2);
        sat2 = (TextView) findViewById(R.id.sattimeslot2);
        sun2 = (TextView) findViewById(R.id.suntimeslot2);
    }

    /**
     * Shows the header only while at least one of the patients, appointments or billing modules is
     * ticked. The accounts, SMS and reports boxes do not count.
     */
    private void setHeaderVisibility() {
        try {
            if (!chkbx_patient_module.isChecked() && !chkbx_appt_module.isChecked() && !chkbx_billing_module.isChecked()) {
                ll_header.setVisibility(View.GONE);
            } else {
                ll_header.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setActionListeners() {
        try {
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            tv_more_menu.setOnClickListener(this);
            sp_clinic_color_code.setOnItemSelectedListener(this);
            sp_doctor_color_code.setOnItemSelectedListener(this);

            btn_submit.setOnClickListener(this);
            // Clearing the transformation method drops any text transformation, such as the
            // all-caps of button styles, so the slot labels show exactly as written.
            btn_slot1.setTransformationMethod(null);
            btn_slot2.setTransformationMethod(null);
            btn_slot1.setOnClickListener(this);
            btn_slot2.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts map_id and the logged-in id with the flag "details". This activity is passed as the
     * OnDataSendToActivity receiver, and sendData has the branch for that flag. Without a
     * connection, only a toast is shown and the screen stays unfilled.
     */
    private void callGetDetailsMethod(){
       try {
           HashMap<String, String> param = new HashMap<>();
           param.put("map_id", map_id);
           param.put("login_doc_id", PrefsU_Id.getString("U_Id", ""));
           if (Global_Variable_Methods.checkinternet(this)) {
               new GetResponseFromAPI(this, this, "clinic_map_update.php", param, "details", true).execute();
           } else {
               Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Choosing resident shows the access checkbox area and sets visiting_doctor to "n"; choosing
     * visiting hides it and sets "y". callSaveDetails reads rb_visitingdoc directly rather than
     * this field.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb_residentdoc:
                if (checked) {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    visiting_doctor = "n";
                }
                break;
            case R.id.rb_visitingdoc:
                if (checked) {
                    ll_checkbox.setVisibility(View.GONE);
                    visiting_doctor = "y";
                }
                break;
        }
    }

    /**
     * Hours below MinHour become 7 and hours above MaxHour become 20; others pass through. For
     * example, 5 gives 7, 23 gives 20 and 14 stays 14.
     */
    public int getRoundedHour(int hour, int MinHour, int MaxHour) {
        if (hour < MinHour) {
            hour = 7;
        } else if (hour > MaxHour) {
            hour = 20;
        }
        return hour;
    }

    /**
     * Minutes already on a 15-minute step pass through. Otherwise the value drops to the step
     * below, except exactly one past a step, which jumps to the next step. For example, 37 gives
     * 30, 31 gives 45, and 46 gives 60, which wraps to 0.
     */
    public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL) {
        try {
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                if (minute == 60) {
                    minute = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minute;
    }

    @Override
    public void onClick(View view) {
        try {
            // The logo or title returns to Home and closes this screen. The following checks still
            // run, but no other view matches.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }

            if (view == btn_slot1) {
                showMorningDialog();
            } else if (view == btn_slot2) {
                showEveningDialog();
            }
            if (view == btn_submit) {
                // MyDoctors is flagged to reload its doctor list before the save request is sent.
                MyDoctors.needDocListReload = true;
                callSaveDetails();
            }

            if (view == tv_more_menu) {
                // In a polyclinic, a department (clinic_id differs from clinic_parent_id) opens
                // AddDepartment. The parent clinic, and any clinic outside a polyclinic, opens
                // ClinicUpdateNew. Both receive the ids and isEdit "y".
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                    Intent k = new Intent(this, AddDepartment.class);
                    k.putExtra("clinic_id", clinic_id);
                    k.putExtra("map_id", map_id);
                    k.putExtra("clinic_parent_id",clinic_parent_id);
                    k.putExtra("isEdit","y");
                    startActivity(k);
                } else {
                    Intent k = new Intent(this, ClinicUpdateNew.class);
                    k.putExtra("clinic_id", clinic_id);
                    k.putExtra("clinic_parent_id",clinic_parent_id);
                    k.putExtra("map_id", map_id);
                    k.putExtra("isEdit","y");
                    startActivity(k);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "ClinicDashboard", "onClick()", "None");
        }
    }

    /**
     * Module rows repeat the module name as the activity and use "dummy" as the operation, e.g.
     * "module|billing|billing|dummy". Activity rows name the operation, e.g.
     * "activity|patients|visit|add". Payment and bill have no update key and treatment plan has
     * only add, which matches the checkboxes bound in bindViews.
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

    private void callSaveDetails() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                // setAccessList must run first, so that list_access reflects the boxes as they are
                // at the moment of saving.
                setAccessList();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("clinic_id", clinic_id);
                param.put("login_doc_id", PrefsU_Id.getString("U_Id", ""));
                param.put("map_id", map_id);
                // The fee is sent as typed; an empty field sends an empty string.
                param.put("cli_consultation_fees", et_consult_fees.getText().toString());
                // Sends "1" or "0", the same coding that setDetails reads back from
                // default_clinic.
                param.put("default_clinic", chkbx_default_clinic.isChecked() ? "1" : "0");
                param.put("clinic_color_code", clinic_color_code);
                param.put("doctor_color_code", doctor_color_code);
                param.put("visiting_doctor", rb_visitingdoc.isChecked() ? "y" : "n");
                // The accounts, SMS, reports and billing modules are also sent as separate
                // access_* fields, alongside the full user_access map.
                param.put("access_sms_campaign", chkbx_sms_module.isChecked() ? "y" : "n");
                param.put("access_accounts", chkbx_account_module.isChecked() ? "y" : "n");
                param.put("access_reports", chkbx_report_module.isChecked() ? "y" : "n");
                param.put("access_billing", chkbx_billing_module.isChecked() ? "y" : "n");
                param.put("action", "update-map");
                param.put("source", "mobile");
                // HashMap.toString produces text like {key1=y, key2=n}, with entries in hash order
                // rather than insertion order.
                param.put("user_access", list_access.toString());
                new GetResponseFromAPI(this, "clinic_map_update.php", param, "update", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(String str, String flag) {
        try {
            // Every reply must be JSON with resp_status and resp_message; a missing key throws,
            // and the exception is only printed. Any status other than "1" is ignored without a
            // message. The flag then picks the branch: "update" for saves, "details" for the
            // initial load, and "morning" or "evening" for slot edits.
            JSONObject jsonObject = new JSONObject(str.trim());
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("update")) {
                    Toast.makeText(this, "Updated successfully", Toast.LENGTH_SHORT).show();

                    Gson gson = new Gson();
                    Type clinic_type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    //Write clinic list to db
                    if (jsonObject.has("cliniclist")) {
                        // The clinic list is parsed only to derive prefs and globals. The raw JSON
                        // array is stored in the database further below.
                        ArrayList<ClinicPojo> clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), clinic_type);
                        if (clinicList != null && clinicList.size() != 0) {
                            // The "all" labels used by the patient detail, SMS and report screens
                            // depend on whether this account is a polyclinic.
                            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                                Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                                Global_Variable_Methods.clinic_nameforReport = "All Departments";
                            } else {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                                Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                                Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                            }
                            // ids joins every cli_id with commas; clinics 4, 9 and 12 give
                            // "4,9,12". The first clinic in the list becomes the default.
                            String ids = "";

                            for (int i = 0; i < clinicList.size(); i++) {
                                String abc = clinicList.get(i).getCli_id();
                                if (TextUtils.isEmpty(ids)) {
                                    ids += abc;
                                } else {
                                    ids += "," + abc;
                                }
                            }
                            Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                            // Backticks in the clinic name are replaced with apostrophes before
                            // the name is stored in the globals and prefs.
                            Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");

                            SharedPreferences.Editor editor = PrefsU_Id.edit();
                            editor.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                            editor.putString("clinicIds", ids);
                            editor.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                            editor.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                            editor.apply();
                            Global_Variable_Methods.clinic_idforpatientDetail = ids;

                            DBHelper mydb = new DBHelper(this);
                            // The stored clinic table is cleared and then refilled with the raw
                            // cliniclist JSON under the logged-in id.
                            mydb.deleteClinic();
                            mydb.insertClinic(PrefsU_Id.getString("U_Id", ""), jsonObject.getJSONArray("cliniclist").toString());
                        }
                    }

                    if (jsonObject.has("subdoctor_list")) {
                        Type type2 = new TypeToken<List<DoctorPojo>>() {
                        }.getType();
                        ArrayList<DoctorPojo> doctorList = gson.fromJson(jsonObject.getJSONArray("subdoctor_list").toString(), type2);
                        if (doctorList != null && doctorList.size() != 0) {
                            // The sub-doctor table is created before each doctor is inserted with
                            // its id, first and last name and clinic id.
                            DBHelper mydb = new DBHelper(this);
                            mydb.createSubDoctorsTable();
                            for (int i = 0; i < doctorList.size(); i++) {
                                mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(), doctorList.get(i).getDoc_First_Name(), doctorList.get(i).getDoc_Last_Name(), doctorList.get(i).getClinic_id());
                            }
                        }
                    }
                } else if (flag.equalsIgnoreCase("details")) {
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();
                    Type clinic_type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    Type access_type = new TypeToken<List<UserAccessPojo>>() {
                    }.getType();

                    // setDetails catches its own errors, but an empty details array then makes the
                    // get(0) calls below throw. In that case colors and timings stay unset.
                    clinicDetails = gson.fromJson(jsonObject.getJSONArray("details").toString(), clinic_type);
                    setDetails(clinicDetails);

                    // Access rights are applied before colors and timings; each arrives as its own
                    // array in the same reply.
                    List<UserAccessPojo> accessDetails = gson.fromJson(jsonObject.getJSONArray("user_access").toString(), access_type);
                    setUserAccess(accessDetails);

                    JSONArray clinic_color_list=jsonObject.getJSONArray("clinic_color_list");
                    // The clinic's stored color code is passed so that it can head the spinner
                    // list.
                    setClinicColors(clinic_color_list,clinicDetails.get(0).getClinic_color_code());

                    JSONArray doctor_color_list=jsonObject.getJSONArray("doctor_color_list");
                    setDoctorColors(doctor_color_list,clinicDetails.get(0).getDoctor_color_code());

                    timingList = gson.fromJson(jsonObject.getJSONArray("timings").toString(), timing_type);
                    updateTimmings(timingList);

                } else if (flag.equalsIgnoreCase("morning")) {
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();
                    // The outer check already requires status "1", so an empty resp_message means
                    // success. A non-empty one lists the days whose times overlap existing
                    // entries.
                    if (resp_status.equalsIgnoreCase("1") && resp_message.equalsIgnoreCase("")) {
                        // For a delete, the dialog button set the ticked days to "-" before the
                        // request. For an add, each ticked day shows the "from - to" text at once.
                        if (optionfortime.equalsIgnoreCase("morningSubmit")) {
                            if (mon1.getText().equals("-")) {
                                mon1.setText("-");
                            }
                            if (tue1.getText().equals("-")) {
                                tue1.setText("-");
                            }
                            if (wed1.getText().equals("-")) {
                                wed1.setText("-");
                            }
                            if (thu1.getText().equals("-")) {
                                thu1.setText("-");
                            }
                            if (fri1.getText().equals("-")) {
                                fri1.setText("-");
                            }
                            if (sat1.getText().equals("-")) {
                                sat1.setText("-");
                            }
                            if (sun1.getText().equals("-")) {
                                sun1.setText("-");
                            }
                        } else {
                            if (mornmon.isChecked()) {
                                mon1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (morntue.isChecked()) {
                                tue1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornwed.isChecked()) {
                                wed1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornthu.isChecked()) {
                                thu1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornfri.isChecked()) {
                                fri1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornsat.isChecked()) {
                                sat1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornsun.isChecked()) {
                                sun1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                        }
                     }
                    else {
                        // resp_message is split on commas and each part is compared with a full
                        // English day name, ignoring case. For example, "Monday,Friday" resets
                        // mon1 and fri1 to "-", while a part with surrounding spaces matches no
                        // day.
                        String[] temp = resp_message.split(",");
                        Toast.makeText(this, "Times are overlapping for: " + resp_message + " Please try again", Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].equalsIgnoreCase("Monday")) {
                                if (mon1.getText().equals("") || mon1.getText().equals("-")) {
                                    mon1.setText("-");
                                }
                                // A label longer than two characters, that is a time range, is
                                // reset to "-" as well.
                                if (mon1.getText().toString().length() > 2) {
                                    mon1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Tuesday")) {
                                if (tue1.getText().equals("") || tue1.getText().equals("-")) {
                                    tue1.setText("-");
                                }
                                if (tue1.getText().toString().length() > 2) {
                                    tue1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Wednesday")) {
                                if (wed1.getText().equals("") || wed1.getText().equals("-")) {
                                    wed1.setText("-");
                                }
                                if (wed1.getText().toString().length() > 2) {
                                    wed1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Thursday")) {
                                if (thu1.getText().equals("") || thu1.getText().equals("-")) {
                                    thu1.setText("-");
                                }
                                if (thu1.getText().toString().length() > 2) {
                                    thu1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Friday")) {
                                if (fri1.getText().equals("") || fri1.getText().equals("-")) {
                                    fri1.setText("-");
                                }
                                if (fri1.getText().toString().length() > 2) {
                                    fri1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Saturday")) {
                                if (sat1.getText().equals("") || sat1.getText().equals("-")) {
                                    sat1.setText("-");
                                }
                                if (sat1.getText().toString().length() > 2) {
                                    sat1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Sunday")) {
                                if (sun1.getText().equals("") || sun1.getText().equals("-")) {
                                    sun1.setText("-");
                                }
                                if (sun1.getText().toString().length() > 2) {
                                    sun1.setText("-");
                                }
                            }
                        }
                    }
                    //Show the timings returned by the server
                    timingList = gson.fromJson(jsonObject.getJSONArray("timming").toString(), timing_type);
                    // Whatever the outcome, the week returned under "timming" replaces the labels.
                    // The details reply uses "timings" instead. A seven-entry list overrides the
                    // local edits made above.
                    updateTimmings(timingList);
                } else if (flag.equalsIgnoreCase("evening")) {
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();
                    // Mirrors the morning branch for the *2 labels, using the evening dialog's
                    // fields and checkboxes.
                    if (resp_status.equalsIgnoreCase("1") && resp_message.equalsIgnoreCase("")) {
                        if (optionfortime.equalsIgnoreCase("eveningSubmit")) {
                            if (mon2.getText().equals("-")) {
                                mon2.setText("-");
                            }
                            if (tue2.getText().equals("-")) {
                                tue2.setText("-");
                            }
                            if (wed2.getText().equals("-")) {
                                wed2.setText("-");
                            }
                            if (thu2.getText().equals("-")) {
                                thu2.setText("-");
                            }
                            if (fri2.getText().equals("-")) {
                                fri2.setText("-");
                            }
                            if (sat2.getText().equals("-")) {
                                sat2.setText("-");
                            }
                            if (sun2.getText().equals("-")) {
                                sun2.setText("-");
                            }
                        } else {
                            if (evemon.isChecked()) {
                                mon2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evetue.isChecked()) {
                                tue2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evewed.isChecked()) {
                                wed2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evethu.isChecked()) {
                                thu2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evefri.isChecked()) {
                                fri2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evesat.isChecked()) {
                                sat2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evesun.isChecked()) {
                                sun2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                        }
                    } else {
                        // The overlap days are parsed the same way as in the morning branch.
                        String[] temp = resp_message.split(",");
                        Toast.makeText(this, "Times are overlapping for: " + resp_message + " Please try again", Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].equalsIgnoreCase("Monday")) {
                                if (mon2.getText().equals("") || mon2.getText().equals("-")) {
                                    mon2.setText("-");
                                }
                                if (mon2.getText().toString().length() > 2) {
                                    mon2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Tuesday")) {
                                if (tue2.getText().equals("") || tue2.getText().equals("-")) {
                                    tue2.setText("-");
                                }
                                if (tue2.getText().toString().length() > 2) {
                                    tue2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Wednesday")) {
                                if (wed2.getText().equals("") || wed2.getText().equals("-")) {
                                    wed2.setText("-");
                                }
                                if (wed2.getText().toString().length() > 2) {
                                    wed2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Thursday")) {
                                if (thu2.getText().equals("") || thu2.getText().equals("-")) {
                                    thu2.setText("-");
                                }
                                if (thu2.getText().toString().length() > 2) {
                                    thu2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Friday")) {
                                if (fri2.getText().equals("") || fri2.getText().equals("-")) {
                                    fri2.setText("-");
                                }
                                if (fri2.getText().toString().length() > 2) {
                                    fri2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Saturday")) {
                                if (sat2.getText().equals("") || sat2.getText().equals("-")) {
                                    sat2.setText("-");
                                }
                                if (sat2.getText().toString().length() > 2) {
                                    sat2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Sunday")) {
                                if (sun2.getText().equals("") || sun2.getText().equals("-")) {
                                    sun2.setText("-");
                                }
                                if (sun2.getText().toString().length() > 2) {
                                    sun2.setText("-");
                                }
                            }
                        }
                    }
                    //Show the timings returned by the server
                    timingList = gson.fromJson(jsonObject.getJSONArray("timming").toString(), timing_type);
                    updateTimmings(timingList);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The list is written to a temporary table, then each box is set from one lookup by doc_id,
     * type, module and activity. Module rows are queried with an empty activity and read
     * getAccess_module. Activity rows are queried with an empty module and read the add, update or
     * delete field. An empty or null list leaves every box unchanged.
     */
    private void setUserAccess(List<UserAccessPojo> accessDetails){
        try{
            if (accessDetails != null && accessDetails.size() != 0) {
                mydb.deleteUserAccessTemp();
                mydb.insertUserAccessBulkTemp(accessDetails);

                //query based on doc_id, type, access_module, access_activity
                //Set access module values
                chkbx_patient_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "patients", "").getAccess_module()).equalsIgnoreCase("y")));
                // Setting a module box fires its change listener when its state changes. So the
                // panel of the last module that changes state here is the one left open, and the
                // header is recomputed.
                chkbx_appt_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "appointments", "").getAccess_module()).equalsIgnoreCase("y")));
                chkbx_billing_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "billing", "").getAccess_module()).equalsIgnoreCase("y")));
                chkbx_sms_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "sms_campaign", "").getAccess_module()).equalsIgnoreCase("y")));
                chkbx_account_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "accounts", "").getAccess_module()).equalsIgnoreCase("y")));
                chkbx_report_module.setChecked(((mydb.getUserAccessTemp(doc_id, "module", "reports", "").getAccess_module()).equalsIgnoreCase("y")));

                //Set access activity values
                //For patient activity
                chkbx_patient_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_patient_update.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_update()).equalsIgnoreCase("y")));
                chkbx_patient_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "patient").getAccess_delete()).equalsIgnoreCase("y")));

                //For visit activity
                chkbx_visit_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_visit_update.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_update()).equalsIgnoreCase("y")));
                chkbx_visit_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "visit").getAccess_delete()).equalsIgnoreCase("y")));

                //For prescription activity
                chkbx_rx_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_rx_update.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_update()).equalsIgnoreCase("y")));
                chkbx_rx_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "prescription").getAccess_delete()).equalsIgnoreCase("y")));

                //For appointment activity
                chkbx_appt_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_appt_update.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_update()).equalsIgnoreCase("y")));
                chkbx_appt_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "appointment").getAccess_delete()).equalsIgnoreCase("y")));

                //For schedule activity
                chkbx_schedule_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_schedule_update.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_update()).equalsIgnoreCase("y")));
                chkbx_schedule_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "schedule").getAccess_delete()).equalsIgnoreCase("y")));

                //For bill activity
                chkbx_bill_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "bill").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_bill_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "bill").getAccess_delete()).equalsIgnoreCase("y")));

                //For payment activity
                chkbx_payment_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "payment").getAccess_add()).equalsIgnoreCase("y")));
                chkbx_payment_delete.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "payment").getAccess_delete()).equalsIgnoreCase("y")));

                //For treatment plan activity
                chkbx_tp_add.setChecked(((mydb.getUserAccessTemp(doc_id, "activity", "", "treatment_plan").getAccess_add()).equalsIgnoreCase("y")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list is built as the current code (when non-empty), followed by every color_code from
     * the server, so the current code can appear twice. With no match, the selection stays at 0,
     * which is the current code when one was given. A bad array entry stops the build, and the
     * exception is printed.
     */
    private void setDoctorColors(JSONArray doctor_color_list, String colorcode) {
        int pos=0;
        try {
            doctorColorList = new ArrayList<>();
            if (!TextUtils.isEmpty(colorcode)) {
                doctorColorList.add(0, colorcode);
            }
            for (int i = 0; i < doctor_color_list.length(); i++) {
                String value = doctor_color_list.getJSONObject(i).getString("color_code");
                doctorColorList.add(value);
                if (value.equalsIgnoreCase(colorcode)) {
                    pos = i;
                }
            }
            doctorColorAdapter = new ColorAdapter(this,doctorColorList);
            sp_doctor_color_code.setAdapter(doctorColorAdapter);
            sp_doctor_color_code.setSelection(pos);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the clinic spinner the same way setDoctorColors builds the doctor spinner.
     */
    private void setClinicColors(JSONArray clinic_color_list, String colorcode) {
        int pos=0;
        try {
            clinicColorList = new ArrayList<>();
            if (!TextUtils.isEmpty(colorcode)) {
                clinicColorList.add(0, colorcode);
            }
            for (int i = 0; i < clinic_color_list.length(); i++) {
                String value = clinic_color_list.getJSONObject(i).getString("color_code");
                clinicColorList.add(value);
                if (value.equalsIgnoreCase(colorcode)) {
                    pos = i;
                }
            }
            clinicColorAdapter = new ColorAdapter(this,clinicColorList);
            sp_clinic_color_code.setAdapter(clinicColorAdapter);
            sp_clinic_color_code.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDetails(List<ClinicPojo> clinicList) {
        try {
            // Only the first record is used. Its ids feed later saves, timing updates and the
            // more-menu targets.
            ClinicPojo clinicDetails = clinicList.get(0);
            clinic_id = clinicDetails.getClinic_id();
            doc_id = clinicDetails.getDoc_id();
            clinic_doc_id = clinicDetails.getClinic_doc_id();
            clinic_parent_id=clinicDetails.getClinic_parent_id();

            tv_clinic_name.setText(clinicDetails.getCli_name());
            tv_clinic_location.setText(clinicDetails.getCli_location());

            // Only "1" ticks the default box; any other value clears it.
            if (clinicDetails.getDefault_clinic().equalsIgnoreCase("1")) {
                chkbx_default_clinic.setChecked(true);
            } else {
                chkbx_default_clinic.setChecked(false);
            }

            tv_doctor_name.setText(clinicDetails.getDoctor_name());
            // A fee of "0" is shown as an empty field, so saving without an edit sends "" rather
            // than "0".
            et_consult_fees.setText(clinicDetails.getCli_consultation_fees().equals("0") ? "" : clinicDetails.getCli_consultation_fees());


            if (clinic_doc_id.equalsIgnoreCase(login_doc_id)) {
                tv_more_menu.setVisibility(View.GONE);
            } else {
                tv_more_menu.setVisibility(View.GONE);
            }

            // When the requesting and requested central ids are equal, the doctor-type and access
            // section is hidden. Otherwise it shows the resident or visiting choice loaded from
            // the record.
            if (clinicDetails.getRequested_by_central_id().equalsIgnoreCase(clinicDetails.getRequested_to_central_id())) {
                ll_doc_access.setVisibility(View.GONE);
            } else {
                ll_doc_access.setVisibility(View.VISIBLE);

                // A visiting doctor also loses the default-clinic option and the access checkbox
                // area.
                if (clinicDetails.getVisiting_doctor().equalsIgnoreCase("y")) {
                    tv_default_clinic.setVisibility(View.GONE);
                    chkbx_default_clinic.setVisibility(View.GONE);
                    ll_checkbox.setVisibility(View.GONE);
                    rb_visitingdoc.setChecked(true);
                    rb_residentdoc.setChecked(false);
                } else {
                    ll_checkbox.setVisibility(View.VISIBLE);
                    rb_visitingdoc.setChecked(false);
                    rb_residentdoc.setChecked(true);
                }

                // Only the mapping's owner (clinic_doc_id equal to the logged-in id) may change
                // the doctor type and module boxes. For anyone else they are disabled.
                if (!clinic_doc_id.equalsIgnoreCase(login_doc_id)) {
                    rb_residentdoc.setEnabled(false);
                    rb_visitingdoc.setEnabled(false);
                    chkbx_patient_module.setEnabled(false);
                    chkbx_appt_module.setEnabled(false);
                    chkbx_billing_module.setEnabled(false);
                    chkbx_sms_module.setEnabled(false);
                    chkbx_account_module.setEnabled(false);
                    chkbx_report_module.setEnabled(false);
                }
            }

            // In a polyclinic, the parent clinic hides the default flag, clinic color and doctor
            // part. A department keeps them and relabels the title "Dept: ".
            if (clinicDetails.getPolyclinic().equalsIgnoreCase("y")) {
                if (clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                    chkbx_default_clinic.setVisibility(View.GONE);
                    tv_default_clinic.setVisibility(View.GONE);
                    sp_clinic_color_code.setVisibility(View.GONE);
                    ll_doc_part.setVisibility(View.GONE);
                } else {
                    tv_title_clinic.setText("Dept: ");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Both spinners share this listener and are told apart by view id. The chosen string
            // becomes the code that callSaveDetails sends.
            if(adapterView.getId()==R.id.sp_clinic_color_code){
                clinic_color_code=(String) clinicColorAdapter.getItem(i);
            }else if(adapterView.getId()==R.id.sp_doctor_color_code){
                doctor_color_code=(String) doctorColorAdapter.getItem(i);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Clinicdetail", "onItemSelected()", "None");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void showMorningDialog() {
        try {
            // Each call builds a fresh dialog and rebinds the shared morning fields, so
            // callTimmingUpdateMethod and validate read the latest dialog's widgets. fromto is
            // reset to "n" so the pickers work until delete is ticked.
            fromto = "n";
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.morning);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mornmon = (CheckBox) dialog.findViewById(R.id.mmon);
            morntue = (CheckBox) dialog.findViewById(R.id.mtue);
            mornwed = (CheckBox) dialog.findViewById(R.id.mwed);
            mornthu = (CheckBox) dialog.findViewById(R.id.mthu);
            mornfri = (CheckBox) dialog.findViewById(R.id.mfri);
            mornsat = (CheckBox) dialog.findViewById(R.id.msat);
            mornsun = (CheckBox) dialog.findViewById(R.id.msun);
            delete_time = (CheckBox) dialog.findViewById(R.id.chkdelete);
            mornaddbutton = (Button) dialog.findViewById(R.id.morningaddbutton);
            morndialfrom = (EditText) dialog.findViewById(R.id.morningfromtime);
            morndialto = (EditText) dialog.findViewById(R.id.morningtotime);

            // Ticking delete relabels the button "Submit" and sets fromto to "y", which blocks the
            // time pickers. The add button's handler checks that text to choose between deleting
            // and adding.
            delete_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (delete_time.isChecked()) {
                            mornaddbutton.setText("Submit");
                            fromto = "y";
                        } else {
                            mornaddbutton.setText("Add");
                            fromto = "n";
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });

            // With touch focus off, a tap reaches the click listener instead of opening the
            // keyboard, so times are entered only through the picker.
            morndialfrom.setFocusableInTouchMode(false);
            morndialto.setFocusableInTouchMode(false);
            morndialfrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!fromto.equalsIgnoreCase("y")) {
                            Calendar cal = Calendar.getInstance();
                            timeflag = "from1";
                            // selecteddate gets today's date through the Date setters. setYear
                            // takes years since 1900, hence mYear - 1900.
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            // Existing text such as "02:30 PM" is split into hour "02", minute
                            // "30" and marker "PM". The hour becomes 2 % 12 + 12 = 14; 12 AM gives
                            // 0 and 12 PM gives 12. Text without a colon and a space throws, and
                            // the error is logged.
                            if (morndialfrom.getText().toString().trim().length() > 0) {
                                String sh = morndialfrom.getText().toString().split(":")[0];
                                String st = morndialfrom.getText().toString().split(":")[1].split(" ")[0];
                                String sf = morndialfrom.getText().toString().split(":")[1].split(" ")[1];

                                int a = 0;
                                if (sf.equalsIgnoreCase("pm")) {
                                    a = 12;
                                }
                                selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
                                // Minutes 0, 15, 30 and 45 become picker indices 0 to 3, matching
                                // the four positions of the picker's minute spinner. The Ok button
                                // maps them back. Other minute values pass through unchanged.
                                if (Integer.parseInt(st) == 0) {
                                    st = "0";
                                }
                                if (Integer.parseInt(st) == 15) {
                                    st = "1";
                                }
                                if (Integer.parseInt(st) == 30) {
                                    st = "2";
                                }
                                if (Integer.parseInt(st) == 45) {
                                    st = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(st));

                            }
                            // The picker reads selecteddate and, on Ok, writes the field named by
                            // timeflag through updatetime.
                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });
            morndialto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!fromto.equalsIgnoreCase("y")) {
                            Calendar cal = Calendar.getInstance();
                            // The to field uses the same preset steps as the from field, with
                            // timeflag "to1".
                            timeflag = "to1";
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);
                            if (morndialto.getText().toString().trim().length() > 0) {
                                String sh = morndialto.getText().toString().split(":")[0];
                                String st = morndialto.getText().toString().split(":")[1].split(" ")[0];
                                String sf = morndialto.getText().toString().split(":")[1].split(" ")[1];
                                int a = 0;
                                if (sf.equalsIgnoreCase("pm")) {
                                    a = 12;
                                }
                                selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
                                if (Integer.parseInt(st) == 0) {
                                    st = "0";
                                }
                                if (Integer.parseInt(st) == 15) {
                                    st = "1";
                                }
                                if (Integer.parseInt(st) == 30) {
                                    st = "2";
                                }
                                if (Integer.parseInt(st) == 45) {
                                    st = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(st));
                            }
                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });
            mornaddbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Global_Variable_Methods.checkinternet(ClinicDashboard.this)) {
                            // The button text decides the mode. "Submit" sets the ticked days to
                            // "-" and sends "d" for each. Otherwise validate must pass before the
                            // range is sent. The dialog closes only after a request goes out, so a
                            // failed validation keeps it open for correction.
                            if (mornaddbutton.getText().toString().equalsIgnoreCase("Submit")) {
                                optionfortime = "morningSubmit";
                                if (mornmon.isChecked()) {
                                    mon1.setText("-");
                                }
                                if (morntue.isChecked()) {
                                    tue1.setText("-");
                                }
                                if (mornwed.isChecked()) {
                                    wed1.setText("-");
                                }
                                if (mornthu.isChecked()) {
                                    thu1.setText("-");
                                }
                                if (mornfri.isChecked()) {
                                    fri1.setText("-");
                                }
                                if (mornsat.isChecked()) {
                                    sat1.setText("-");
                                }
                                if (mornsun.isChecked()) {
                                    sun1.setText("-");
                                }
                                callTimmingUpdateMethod("morning", "d");
                                dialog.cancel();
                            } else if (validate()) {
                                optionfortime = "morningAdd";
                                callTimmingUpdateMethod("morning", "");
                                dialog.cancel();
                            }
                        } else {
                            Toast.makeText(ClinicDashboard.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
        }
    }

    /**
     * Sends one request carrying only the ticked days, keyed like monslot1 (morning) or sunslot2
     * (evening). Each value is "d" to delete or "from - to" text such as "09:00 AM - 12:30 PM".
     * The slot name is also the response flag, so sendData's matching branch handles the reply.
     * The dialog for that slot must have been shown, or its checkboxes are null and the exception
     * is printed.
     */
    private void callTimmingUpdateMethod(String slot,String delete) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("cli_id", clinic_id);
            // The logged-in id is sent as doc_id, not the doc_id loaded in setDetails.
            param.put("doc_id", login_doc_id);
            param.put("map_id", map_id);
            if (slot.equalsIgnoreCase("morning")) {
                if (mornmon.isChecked()) {
                    param.put("monslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (morntue.isChecked()) {
                    param.put("tueslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornwed.isChecked()) {
                    param.put("wedslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornthu.isChecked()) {
                    param.put("thuslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornfri.isChecked()) {
                    param.put("frislot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());

                }
                if (mornsat.isChecked()) {
                    param.put("satslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornsun.isChecked()) {
                    param.put("sunslot1", delete.equalsIgnoreCase("d")?delete:morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
            }
            if (slot.equalsIgnoreCase("evening")) {
                if (evemon.isChecked()) {
                    param.put("monslot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evetue.isChecked()) {
                    param.put("tueslot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evewed.isChecked()) {
                    param.put("wedslot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evethu.isChecked()) {
                    param.put("thuslot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evefri.isChecked()) {
                    param.put("frislot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evesat.isChecked()) {
                    param.put("satslot2", delete.equalsIgnoreCase("d")?delete:evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evesun.isChecked()) {
                    // Sunday's condition is written inverted, but it yields the same value as the
                    // other days: the range text, or "d" when deleting.
                    param.put("sunslot2",!delete.equalsIgnoreCase("d")? evefrom.getText().toString() + " - " + eveto.getText().toString():delete);
                }
            }
            // Unlike the save, this request passes the activity as the receiver, so the reply
            // reaches sendData under the slot flag.
            new GetResponseFromAPI(this, this, "timming_update.php", param, slot, true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showEveningDialog() {
        try {
            // Builds the evening dialog the same way as the morning one. Its fields use timeflag
            // "from" and "to", and its delete state is kept in fromtoeve.
            fromtoeve = "n";
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.evening);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            evemon = (CheckBox) dialog.findViewById(R.id.emon);
            evetue = (CheckBox) dialog.findViewById(R.id.etue);
            evewed = (CheckBox) dialog.findViewById(R.id.ewed);
            evethu = (CheckBox) dialog.findViewById(R.id.ethu);
            evefri = (CheckBox) dialog.findViewById(R.id.efri);
            evesat = (CheckBox) dialog.findViewById(R.id.esat);
            evesun = (CheckBox) dialog.findViewById(R.id.esun);
            delete_timeeve = (CheckBox) dialog.findViewById(R.id.chkdeleteeve);
            eveaddbutton = (Button) dialog.findViewById(R.id.eveningaddbutton);

            // Ticking delete switches the evening button to "Submit" and blocks the evening
            // pickers, as in the morning dialog.
            delete_timeeve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (delete_timeeve.isChecked()) {
                        eveaddbutton.setText("Submit");
                        fromtoeve = "y";
                    } else {
                        eveaddbutton.setText("Add");
                        fromtoeve = "n";
                    }

                }
            });
            evefrom = (EditText) dialog.findViewById(R.id.evefromtime);
            eveto = (EditText) dialog.findViewById(R.id.evetotime);
            evefrom.setFocusableInTouchMode(false);
            eveto.setFocusableInTouchMode(false);

            evefrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!fromtoeve.equalsIgnoreCase("y")) {


                            Calendar cal = Calendar.getInstance();
                            timeflag = "from";
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            // Parses the existing text into the picker preset exactly as the
                            // morning fields do, e.g. "07:45 PM" gives hour 19 and index 3.
                            if (evefrom.getText().toString().trim().length() > 0) {
                                String sh = evefrom.getText().toString().split(":")[0];
                                String st = evefrom.getText().toString().split(":")[1].split(" ")[0];
                                String sf = evefrom.getText().toString().split(":")[1].split(" ")[1];
                                int a = 0;
                                if (sf.equalsIgnoreCase("pm")) {
                                    a = 12;
                                }
                                selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
                                if (Integer.parseInt(st) == 0) {
                                    st = "0";
                                }
                                if (Integer.parseInt(st) == 15) {
                                    st = "1";
                                }
                                if (Integer.parseInt(st) == 30) {
                                    st = "2";
                                }
                                if (Integer.parseInt(st) == 45) {
                                    st = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(st));
                            }
                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });

            eveto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (!fromtoeve.equalsIgnoreCase("y")) {


                            Calendar cal = Calendar.getInstance();
                            // The evening to field uses the same preset steps, with timeflag "to".
                            timeflag = "to";
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);
                            if (eveto.getText().toString().trim().length() > 0) {
                                String sh = eveto.getText().toString().split(":")[0];
                                String st = eveto.getText().toString().split(":")[1].split(" ")[0];
                                String sf = eveto.getText().toString().split(":")[1].split(" ")[1];
                                int a = 0;
                                if (sf.equalsIgnoreCase("pm")) {
                                    a = 12;
                                }
                                selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
                                if (Integer.parseInt(st) == 0) {
                                    st = "0";
                                }
                                if (Integer.parseInt(st) == 15) {
                                    st = "1";
                                }
                                if (Integer.parseInt(st) == 30) {
                                    st = "2";
                                }
                                if (Integer.parseInt(st) == 45) {
                                    st = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(st));
                            }
                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });
            eveaddbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (Global_Variable_Methods.checkinternet(ClinicDashboard.this)) {
                            // "Submit" sets the ticked evening labels to "-" and sends a delete.
                            // Otherwise validate1 decides whether the range is sent.
                            if (eveaddbutton.getText().toString().equalsIgnoreCase("Submit")) {
                                optionfortime = "eveningSubmit";
                                if (evemon.isChecked()) {
                                    mon2.setText("-");
                                }
                                if (evetue.isChecked()) {
                                    tue2.setText("-");
                                }
                                if (evewed.isChecked()) {
                                    wed2.setText("-");
                                }
                                if (evethu.isChecked()) {
                                    thu2.setText("-");
                                }
                                if (evefri.isChecked()) {
                                    fri2.setText("-");
                                }
                                if (evesat.isChecked()) {
                                    sat2.setText("-");
                                }
                                if (evesun.isChecked()) {
                                    sun2.setText("-");
                                }
                                callTimmingUpdateMethod("evening", "d");
                                dialog.cancel();
                            } else if (validate1()) {
                                optionfortime = "eveningAdd";
                                // Connectivity is checked again before an add, inside the outer
                                // check already made for this click.
                                if (Global_Variable_Methods.checkinternet(ClinicDashboard.this)) {
                                    callTimmingUpdateMethod("evening", "");
                                } else {
                                    Toast.makeText(ClinicDashboard.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                }
                                dialog.cancel();
                            }
                        } else {
                            Toast.makeText(ClinicDashboard.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(ClinicDashboard.this, login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
        }
    }

    private void updateTimmings(List<TimingPojo> timingList) {
        try {
            // Expects seven entries, Monday first through Sunday, with key1 as the morning label
            // and key2 as the evening label. An empty list leaves the labels unchanged. A shorter
            // non-empty list fills the days it has, then throws at the first missing index, and
            // the error is logged.
            if (timingList.size() > 0) {
                mon1.setText(timingList.get(0).getKey1());
                mon2.setText(timingList.get(0).getKey2());
                tue1.setText(timingList.get(1).getKey1());
                tue2.setText(timingList.get(1).getKey2());
                wed1.setText(timingList.get(2).getKey1());
                wed2.setText(timingList.get(2).getKey2());
                thu1.setText(timingList.get(3).getKey1());
                thu2.setText(timingList.get(3).getKey2());
                fri1.setText(timingList.get(4).getKey1());
                fri2.setText(timingList.get(4).getKey2());
                sat1.setText(timingList.get(5).getKey1());
                sat2.setText(timingList.get(5).getKey2());
                sun1.setText(timingList.get(6).getKey1());
                sun2.setText(timingList.get(6).getKey2());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "updateTimmings()", "None");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The settings item is consumed here without any action; other items go to the default
            // handling.
            if (id == R.id.action_settings) {
                return true;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * As a static nested class it holds no reference to the activity. It exchanges data only
     * through the static selecteddate, mhour, mminute and updatetime.
     */
    public static class PropDialogFragment extends DialogFragment {
        public static PropDialogFragment newInstance() {
            PropDialogFragment f = new PropDialogFragment();
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            builder.setTitle(getResources().getString(R.string.select_time));
            final TimePicker simpleTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
            // The picker runs in 12-hour mode, which matches the AM/PM text the fields hold.
            simpleTimePicker.setIs24HourView(false);
            // API 23 added setHour and setMinute; older versions use the setCurrentHour and
            // setCurrentMinute setters.
            if (Build.VERSION.SDK_INT >= 23) {
                simpleTimePicker.setHour(selecteddate.getHours());
                simpleTimePicker.setMinute(selecteddate.getMinutes());
            } else {
                simpleTimePicker.setCurrentHour(selecteddate.getHours());
                simpleTimePicker.setCurrentMinute(selecteddate.getMinutes());
            }

            try {
                // Limit the minute spinner to TIME_PICKER_INTERVAL steps
                Class<?> classForid = Class.forName("com.android.internal.R$id");
                // Looking up the "timePicker" field throws when it is absent. The catch below then
                // skips the minute restriction, and the spinner keeps its full range.
                classForid.getField("timePicker");
                // The internal "minute" id locates the TimePicker's minute NumberPicker. It is cut
                // to indices 0 to 3 (60 / 15 - 1 = 3), labelled 00, 15, 30 and 45.
                Field field = classForid.getField("minute");
                NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker.findViewById(field.getInt(null));
                mMinuteSpinner.setMinValue(0);
                mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                List<String> displayedValues = new ArrayList<String>();
                for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                    displayedValues.add(String.format("%02d", i));
                }
                mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));

            } catch (Exception e) {
                e.printStackTrace();
            }

            simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int i, int minute) {

                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Reads the chosen hour (0 to 23) and minute index using the getter that
                    // matches the API level, as when presetting.
                    if (Build.VERSION.SDK_INT < 23) {
                        mhour = simpleTimePicker.getCurrentHour();
                        mminute = simpleTimePicker.getCurrentMinute();
                    } else {
                        mhour = simpleTimePicker.getHour();
                        mminute = simpleTimePicker.getMinute();
                    }
                    // Indices 1, 2 and 3 map back to 15, 30 and 45 minutes; index 0 stays 0.
                    if (mminute == 1) {
                        mminute = 15;
                    } else if (mminute == 2) {
                        mminute = 30;
                    } else if (mminute == 3) {
                        mminute = 45;
                    }
                    // updatetime writes the result into the field that timeflag named when the
                    // picker was opened.
                    updatetime();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    builder.create().dismiss();
                }
            });


            return builder.create();
        }
    }

    /**
     * Applies mhour and mminute to selecteddate and formats it as hh:mm a in the US locale; 14:30
     * gives "02:30 PM", which the click handlers can parse back. It uses whichever dialog fields
     * were bound last, and it does nothing to the text when timeflag names no field.
     */
    public static void updatetime() {
        try {
            Log.d("TAG", "Time Updated:");
            selecteddate.setHours(mhour);
            selecteddate.setMinutes(mminute);
            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
            String s = df.format(selecteddate);
            if (timeflag.equalsIgnoreCase("from")) {
                evefrom.setText(s);
            } else if (timeflag.equalsIgnoreCase("to")) {
                eveto.setText(s);
            } else if (timeflag.equalsIgnoreCase("from1")) {
                morndialfrom.setText(s);
            } else if (timeflag.equalsIgnoreCase("to1")) {
                morndialto.setText(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order that at least one day is ticked, that from and to are filled, and that to is
     * strictly later than from. For that last check both times are converted by TimeConvert.Time
     * and parsed as HH:mm. Each failure shows one toast and returns false. For example, from and
     * to both "09:00 AM" is rejected because equal times fail the later-than test.
     */
    public boolean validate() {
        try {
            if (!(mornmon.isChecked()) && !(morntue.isChecked()) && !(mornwed.isChecked()) && !(mornthu.isChecked()) && !(mornfri.isChecked()) && !(mornsat.isChecked()) && !(mornsun.isChecked())) {
                Toast.makeText(ClinicDashboard.this, "Please select days", Toast.LENGTH_SHORT).show();
                return false;
            } else if (morndialfrom.getText().toString().length() == 0) {
                Toast.makeText(this, "Enter from time ", Toast.LENGTH_SHORT).show();
                return false;
            } else if (morndialto.getText().toString().length() == 0) {
                Toast.makeText(this, "Enter to time ", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Date date1 = null, date2 = null;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                    date1 = format.parse(TimeConvert.Time(morndialfrom.getText().toString()));
                    date2 = format.parse(TimeConvert.Time(morndialto.getText().toString()));

                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "validate()", "None");
                }
                // check for time validations
                if (date2.getTime() <= date1.getTime()) {
                    Toast.makeText(this, "Enter valid to time ", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "validate()", "None");
        }
        return true;
    }

    /**
     * Applies the same checks as validate to the evening dialog's days and times, with the same
     * toasts and the same strict later-than rule.
     */
    public boolean validate1() {
        try {
            if (!(evemon.isChecked()) && !(evetue.isChecked()) && !(evewed.isChecked()) && !(evethu.isChecked()) && !(evefri.isChecked()) && !(evesat.isChecked()) && !(evesun.isChecked())) {
                Toast.makeText(ClinicDashboard.this, "Please select days", Toast.LENGTH_SHORT).show();
                return false;
            } else if (evefrom.getText().toString().length() == 0) {
                Toast.makeText(this, "Enter from time ", Toast.LENGTH_SHORT).show();
                return false;
            } else if (eveto.getText().toString().length() == 0) {
                Toast.makeText(this, "Enter to time ", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Date date1 = null, date2 = null;
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
                try {
                    date1 = format.parse(TimeConvert.Time(evefrom.getText().toString()));
                    date2 = format.parse(TimeConvert.Time(eveto.getText().toString()));

                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "validate1()", "None");
                }
                // check for time validations
                if (date2.getTime() <= date1.getTime()) {
                    Toast.makeText(this, "Enter valid to time ", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "Clinic_Timmings", "validate1()", "None");
        }
        return true;
    }
}
