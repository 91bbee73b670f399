package com.talsato.modules.patients;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.DatePickerDob;
import com.talsato.view.DatePickerFollowUp;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for creating or updating one prescription: patient details, Rx entries, findings,
 * follow-up and payment. The mode is taken from the "action" extra.
 */
public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity , View.OnClickListener, ListView.OnItemClickListener,  AdapterView.OnItemSelectedListener,Filterable {
    private Toolbar mToolbar;
    private ImageView imageView;
    private TextView title;
    private boolean medicineClicked;
    private AutoCompleteTextView pre_Remark_dialog;

    EditText et_fees,et_discount,et_total;
    TextView payment_text,tv_add_payment;

    //BTN
    Button btn_add_patient;

    //Doctor And Clinic Scheduling
    Spinner sp_clinic_rx, sp_doc_rx;
    public List<ClinicPojo> userListclinic;

    //LinearLayout Class
    LinearLayout ll_patient,ll_patient_main;


    //EditText Class
    AutoCompleteTextView et_patient_name;
    EditText et_patient_mobile, et_patient_email, et_patient_age;
    RadioButton rd_male, rd_female;


    //TextView Class
    TextView tv_add_more;

    //For RxSection
    TextView rx_date, tv_complaint_collapse, tv_complaint_collapse_plus;
    LinearLayout ll_complaint_collapse;
    EditText Dosage_Qty, Duration;
    AutoCompleteTextView et_medication_search;
    AutoCompleteTextView pre_Remark, et_complaint;
    CheckBox d_morning, d_after, d_evening, d_sos;
    Button btn_add_complaint, add_priscrption,btn_generate_prescrption,btn_delete_prescrption;
    public ListView lv_prescription;
    Button clearpriscrption;
    ListView lv_complaint;
    /**
     * In add mode these lists are replaced with fresh empty ones during bindViews. In update mode
     * they keep whatever has been put into them.
     */
    public ArrayList<String> arrMedId = new ArrayList<>();
    public ArrayList<String> arrPreId = new ArrayList<>();
    public ArrayList<String> arrMedication = new ArrayList<>();
    public ArrayList<String> arrDosageQty = new ArrayList<>();
    public ArrayList<String> arrDosageTime = new ArrayList<>();
    public ArrayList<String> arrSos = new ArrayList<>();
    public ArrayList<String> arrDuration = new ArrayList<>();
    public ArrayList<String> arrRemarks = new ArrayList<>();
    public MedicineAdapter adapter;
    public List<RxPojo> all_medicine_list;
    private LinearLayout ll_rx;
    LinearLayout ll_first_med;

    //Investigation Suggested  Data
    Button btn_add_investigation_suggested;
    AutoCompleteTextView et_investigation_suggested;
    ListView lv_investigation_suggested;

    //Diagnosis
    Button btn_add_diagnosis;
    AutoCompleteTextView et_diagnosis;
    ListView lv_diagnosis;

    //Observation Suggested  Data
    Button btn_add_observation;
    AutoCompleteTextView et_observation;
    ListView lv_observation;
    EditText et_instruction;
    /**
     * These fields are static, so every instance of this activity shares them, and a newer
     * instance overwrites the values of an older one.
     */
    static EditText follow_up_time;
    TextView follow_up_date;
    CheckBox chkbx_create_appt, chkbx_cancel_appt;


    //Activity Class
    DBHelper mydb;
    String[] id;
    SharedPreferences PrefsU_Id;
    String S1;


    //spinner
    private ArrayAdapter<String> medicine_adapter;
    private Filter filter;

    private String action = "add";
    private String rx_id = "";
    static int TIME_PICKER_INTERVAL = 15;
    /**
     * Static like follow_up_time, so the rounded hour and minute are shared across instances.
     */
    private static int mhour, mminute;
    String[] array_remarks;


    private int mYear, mMonth, mDay;
    int MIN_HOUR = 7, MAX_HOUR = 20;

    private String RxCliniciId = "";
    private String email_id = "", app_id = "";
    private String str_rx_date = "";
    /**
     * Stays "0" until a suggestion is picked from the medicine dropdown.
     */
    private String med_id = "0";

    /**
     * Set true just before a debounced search starts, and cleared by the filter when typed text is
     * non-empty.
     */
    private boolean callMethod = false;
    private String visit_id = "";

    String p_id = "";
    private String old_mobile = "";
    private boolean patientClicked;
    private String isFrom = "";


    private void bindViews() {
        try {
            // The toolbar is kept in a shared static field, and each run of bindViews replaces it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addprescription);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Prescription");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE); //get your user id from preferences
            S1 = PrefsU_Id.getString("U_Id", "");
            mydb = new DBHelper(AddPrescription.this);
            Gson gson = new Gson();

            // Gson needs the full generic type to build ClinicPojo elements. A plain List.class
            // would yield untyped maps.
            Type type1 = new TypeToken< List<ClinicPojo>>() {
            }.getType();
            String clinics = mydb.getAllClinics(S1);
            userListclinic = gson.fromJson(clinics, type1);

            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            mhour = c.get(Calendar.HOUR_OF_DAY);
            mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
            mminute = c.get(Calendar.MINUTE);
            mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);

            // The extras must be present, and p_id and action must not be null. Otherwise the
            // equalsIgnoreCase calls below throw, and the outer catch logs the error and leaves
            // the rest of the screen unbound.
            p_id = getIntent().getExtras().getString("p_id");
            rx_id = getIntent().getExtras().getString("rx_id");
            action = getIntent().getExtras().getString("action");
            email_id = getIntent().getExtras().getString("email_id");
            app_id = getIntent().getExtras().getString("app_id");
            // app_id defaults to "" so later string comparisons need no null check.
            if (app_id == null) {
                app_id = "";
            }

            if (getIntent().getExtras().containsKey("isFrom")) {
                isFrom = getIntent().getExtras().getString("isFrom");
            }


            et_fees = (EditText) findViewById(R.id.et_fees);
            et_discount = (EditText) findViewById(R.id.et_discount);
            et_total = (EditText) findViewById(R.id.et_total);
            payment_text = (TextView) findViewById(R.id.tv_payment_text);
            tv_add_payment = (TextView) findViewById(R.id.tv_add_payment);


            // total = fees - discount, with a blank field counted as 0. For example, fees 500 and
            // discount 100 give 400, and blank fees with discount 100 give -100. The fields are
            // read directly because their text is already updated when onTextChanged runs.
            et_fees.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String discount_var = et_discount.getText().toString();
                        String etd_profe_var = et_fees.getText().toString();

                        if (et_discount.getText().toString().equalsIgnoreCase("")) {
                            discount_var = "0";
                        }
                        if (et_fees.getText().toString().equalsIgnoreCase("")) {
                            etd_profe_var = "0";
                        }
                        et_total.setText(String.valueOf(Integer.parseInt(etd_profe_var) - Integer.parseInt(discount_var)));

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "Visit_Details", "onCreate()", "None");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Unlike the fee watcher, this refreshes the total only while fees strictly exceed
            // discount. With fees 500 and discount 500 or more, the previous total stays.
            // Non-numeric or over-long input makes parseInt throw, and the error is logged.
            et_discount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String discount_var = et_discount.getText().toString();
                        String etd_profe_var = et_fees.getText().toString();

                        if (et_discount.getText().toString().equalsIgnoreCase("")) {
                            discount_var = "0";
                        }
                        if (et_fees.getText().toString().equalsIgnoreCase("")) {
                            etd_profe_var = "0";
                        }

                        if (Integer.parseInt(etd_profe_var) > Integer.parseInt(discount_var))
                            et_total.setText(String.valueOf(Integer.parseInt(etd_profe_var) - Integer.parseInt(discount_var)));

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "Visit_Details", "onCreate()", "None");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ll_patient_main = (LinearLayout) findViewById(R.id.ll_patient_main);


            et_patient_name = (AutoCompleteTextView) findViewById(R.id.et_patient_name);
            et_patient_name.requestFocus();
            btn_add_patient = (Button) findViewById(R.id.btn_add_patient);
            btn_add_patient.setOnClickListener(this);

            ll_patient = (LinearLayout) findViewById(R.id.ll_patient);
            et_patient_mobile = (EditText) findViewById(R.id.et_patient_mobile);

            // A patient lookup fires only at exactly 10 characters, and only while patientClicked
            // is false. In update mode the number must also differ from old_mobile, so the number
            // already on record does not trigger a lookup.
            et_patient_mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence c, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    try {
                        if (action.equalsIgnoreCase("update")) {
                            if (!et_patient_mobile.getText().toString().equalsIgnoreCase(old_mobile) &&
                                    (et_patient_mobile.getText().length() == 10) && !patientClicked) {
                                callPatientByNumber();
                            }
                        } else {
                            if ((et_patient_mobile.getText().length() == 10) && !patientClicked) {
                                callPatientByNumber();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            et_patient_email = (EditText) findViewById(R.id.et_patient_email);
            et_patient_age = (EditText) findViewById(R.id.et_patient_age);

            rd_male = (RadioButton) findViewById(R.id.rd_male);
            rd_female = (RadioButton) findViewById(R.id.rd_female);

            searchPatientRelatedCode();
            addPaymentRelatedCode();


            // The patient block is shown only when no p_id was passed. The isFrom check must come
            // after this one, because "list" forces the block visible even when a p_id exists.
            if (p_id.equalsIgnoreCase("")) {
                ll_patient_main.setVisibility(LinearLayout.VISIBLE);
            } else {
                ll_patient_main.setVisibility(LinearLayout.GONE);
            }

            if (isFrom.equalsIgnoreCase("list")) {
                ll_patient_main.setVisibility(LinearLayout.VISIBLE);
            }


            tv_add_more = (TextView) findViewById(R.id.tv_add_more);
            tv_add_more.setOnClickListener(this);

            //---For Rx Section---//
            rx_date = (DatePickerDob) findViewById(R.id.rxdatepicker);
            str_rx_date = Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate());

            tv_complaint_collapse = (TextView) findViewById(R.id.tv_complaint_collapse);

            tv_complaint_collapse_plus = (TextView) findViewById(R.id.tv_complaint_collapse_plus);
            ll_complaint_collapse = (LinearLayout) findViewById(R.id.ll_complaint_collapse);
            et_complaint = (AutoCompleteTextView) findViewById(R.id.et_complaint);
            // This is the later requestFocus call, so et_complaint ends up holding focus, not
            // et_patient_name.
            et_complaint.requestFocus();
            btn_add_complaint = (Button) findViewById(R.id.btn_add_complaint);
            btn_add_complaint.setOnClickListener(this);

            lv_complaint = (ListView) findViewById(R.id.lv_complaint);

            et_investigation_suggested = (AutoCompleteTextView) findViewById(R.id.et_investigation_suggested);
            btn_add_investigation_suggested = (Button) findViewById(R.id.btn_add_investigation_suggested);
            btn_add_investigation_suggested.setOnClickListener(this);
            lv_investigation_suggested = (ListView) findViewById(R.id.lv_investigation_suggested);

            et_diagnosis = (AutoCompleteTextView) findViewById(R.id.et_diagnosis);
            btn_add_diagnosis = (Button) findViewById(R.id.btn_add_diagnosis);
            btn_add_diagnosis.setOnClickListener(this);
            lv_diagnosis = (ListView) findViewById(R.id.lv_diagnosis);

            et_observation = (AutoCompleteTextView) findViewById(R.id.et_observation);
            btn_add_observation = (Button) findViewById(R.id.btn_add_observation);
            btn_add_observation.setOnClickListener(this);
            lv_observation = (ListView) findViewById(R.id.lv_observation);

            et_instruction = (EditText) findViewById(R.id.et_instruction);

            follow_up_date = (DatePickerFollowUp) findViewById(R.id.follow_up_date);


            follow_up_time = (EditText) findViewById(R.id.follow_up_time);
            chkbx_create_appt = (CheckBox) findViewById(R.id.chkbx_create_appt);
            chkbx_cancel_appt = (CheckBox) findViewById(R.id.chkbx_cancel_appt);


            follow_up_time.setOnClickListener(this);


            //---For Rx Section---//
            sp_clinic_rx = (Spinner) findViewById(R.id.sp_clinic_rx);
            sp_clinic_rx.setOnItemSelectedListener(this);

            sp_doc_rx = (Spinner) findViewById(R.id.sp_doc_rx);
            sp_doc_rx.setOnItemSelectedListener(this);

            ll_first_med = (LinearLayout) findViewById(R.id.ll_first_med);
            ll_rx = (LinearLayout) findViewById(R.id.ll_rx);

            lv_prescription = (ListView) findViewById(R.id.lv_addprescription);

            et_medication_search = (AutoCompleteTextView) findViewById(R.id.pre_Medication);
            Dosage_Qty = (EditText) findViewById(R.id.Dosage_Qty);
            Duration = (EditText) findViewById(R.id.Duration);
            pre_Remark = (AutoCompleteTextView) findViewById(R.id.pre_Remark);
            d_morning = (CheckBox) findViewById(R.id.d_morning);
            d_after = (CheckBox) findViewById(R.id.d_after);
            d_evening = (CheckBox) findViewById(R.id.d_evening);
            d_sos = (CheckBox) findViewById(R.id.d_sos);

            // SOS and the three time slots exclude each other. Checking SOS empties and disables
            // Duration and unchecks morning, after and evening. Checking any slot re-enables
            // Duration and unchecks SOS. Every listener ignores unchecks, so setChecked(false) on
            // the other boxes causes no chain of calls.
            d_sos.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            Duration.setText("");
                            Duration.setEnabled(false);
                            d_after.setChecked(false);
                            d_morning.setChecked(false);
                            d_evening.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            d_morning.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            Duration.setEnabled(true);
                            d_sos.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            d_after.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            Duration.setEnabled(true);
                            d_sos.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            d_evening.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            Duration.setEnabled(true);
                            d_sos.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            add_priscrption = (Button) findViewById(R.id.add_priscrption);
            clearpriscrption = (Button) findViewById(R.id.cancel_priscrption);

            btn_generate_prescrption = (Button) findViewById(R.id.btn_generate_prescrption);

            btn_delete_prescrption = (Button) findViewById(R.id.btn_delete_prescrption);
            btn_delete_prescrption.setOnClickListener(this);

            btn_generate_prescrption.setOnClickListener(this);
            clearpriscrption.setText("Clear");
            add_priscrption.setOnClickListener(this);
            clearpriscrption.setOnClickListener(this);
            lv_prescription.setOnItemClickListener(this);


            pre_Remark.setTransformationMethod(null);
            pre_Remark.setOnClickListener(this);

            // A threshold of 0 lets the dropdown open without a minimum number of typed
            // characters.
            et_medication_search.setThreshold(0);

            // This filter never narrows anything. publishResults is empty, so the dropdown shows
            // exactly what is placed in medicine_adapter. Its only effect is clearing callMethod
            // whenever the typed text is non-empty.
            filter = new Filter() {


                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        if (constraint != null && constraint.length() > 0) {
                            callMethod = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };

            medicine_adapter = new ArrayAdapter<String>(AddPrescription.this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };

            et_medication_search.setAdapter(medicine_adapter);
            // With notify-on-change off, adding to or clearing medicine_adapter does not refresh
            // the dropdown. Whoever fills it must call notifyDataSetChanged.
            medicine_adapter.setNotifyOnChange(false);

            // Debounce for the medicine search. Each keystroke cancels the pending timer in
            // onTextChanged, and afterTextChanged then starts a new one. A search runs only after
            // 500 ms with no further typing, so typing "para" quickly sends one request for "para"
            // instead of four.
            et_medication_search.addTextChangedListener(new TextWatcher() {
                private Timer timer;
                private final long DELAY = 500;

                @Override
                public void beforeTextChanged(CharSequence
                                                      charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence
                                                  charSequence, int i, int i2, int i3) {
                    try {
                        if (timer != null)
                            timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    try {
                        if (et_medication_search.getText().toString().isEmpty()) {
                            medicineClicked = false;
                        }
                        timer = new Timer();
                        // The TimerTask runs on the Timer's own background thread, not the UI
                        // thread. callGetMedicineListMethod and the reads of et_medication_search
                        // therefore happen off the main thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    if (et_medication_search.getText().length() > 0) {
                                        // Once a suggestion has been picked, medicineClicked stays
                                        // true and further edits send no search. It is reset only
                                        // when the field is emptied.
                                        if (!medicineClicked) {
                                            callMethod = true;
                                            callGetMedicineListMethod(et_medication_search.getText().toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Copies the picked medicine's stored defaults into the entry fields. The chosen text
            // is matched against all_medicine_list by name, ignoring case. If several entries
            // share a name, each match is applied in turn and the last one wins. If
            // all_medicine_list is null, the loop throws, and the error is logged with nothing
            // filled.
            et_medication_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (getCurrentFocus() != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getSystemService(INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().
                                        getWindowToken(), 0);
                            }
                        }

                        for (int i = 0; i <= all_medicine_list.size() - 1; i++) {
                            if (medicine_adapter.getItem(position).equalsIgnoreCase(all_medicine_list.get(i).getMedicine())) {
                                medicineClicked = true;
                                med_id = all_medicine_list.get(i).getMed_id();
                                String dosage = all_medicine_list.get(i).getDosage_time();
                                String sos = all_medicine_list.get(i).getSos();
                                String duration = all_medicine_list.get(i).getDuration();

                                Duration.setText(duration);
                                String remarks = all_medicine_list.get(i).getRemarks();
                                pre_Remark.setText(remarks);

                                // array_remarks must be non-null here, because ArrayAdapter turns
                                // the array into a list. pre_Remark_dialog must already exist, and
                                // initializeMedicineDialog below creates it before any item can be
                                // clicked.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddPrescription.this, R.layout.dropdown, array_remarks);
                                pre_Remark.setFocusable(false);
                                pre_Remark.setThreshold(0);
                                pre_Remark.setAdapter(adapter);

                                pre_Remark_dialog.setFocusable(false);
                                pre_Remark_dialog.setThreshold(0);
                                pre_Remark_dialog.setAdapter(adapter);

                                String qty = all_medicine_list.get(i).getDosage_qty();
                                Dosage_Qty.setText(qty);
                                // Checking d_sos fires its listener, which clears and disables
                                // Duration again. If any time flag below is also "1", checking
                                // that box unchecks SOS, so the time boxes win over SOS.
                                if (sos.equalsIgnoreCase("1")) {
                                    Duration.setText("");
                                    Duration.setEnabled(false);
                                    //and make checkbox of SOS checked
                                    d_sos.setChecked(true);
                                }

                                // dosage must hold three parts split by "-", in the order morning,
                                // after, evening, each "1" when checked. With fewer parts this
                                // throws after qty, duration, remarks and SOS are already filled.
                                // The error is logged and the time boxes keep their old state.
                                String[] Dosage_Time = dosage.split("-");
                                //code for changing state of textboxes on change of values from database
                                if (Dosage_Time[0].equalsIgnoreCase("1")) {
                                    Duration.setEnabled(true);
                                    d_morning.setChecked(true);
                                } else {
                                    d_morning.setChecked(false);
                                }
                                if (Dosage_Time[1].equalsIgnoreCase("1")) {
                                    Duration.setEnabled(true);
                                    d_after.setChecked(true);
                                } else {
                                    d_after.setChecked(false);
                                }
                                if (Dosage_Time[2].equalsIgnoreCase("1")) {
                                    Duration.setEnabled(true);
                                    d_evening.setChecked(true);
                                } else {
                                    d_evening.setChecked(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "bindData()", "None");
                    }
                }
            });

            initializeMedicineDialog();//dialog to add Medication


            if (getIntent().getExtras().containsKey("visit_id")) {
                visit_id = getIntent().getExtras().getString("visit_id");
            }

            // Update mode shows generate and delete according to the user's "prescription" update
            // and delete access. It hides payment and add-patient, then loads the existing
            // prescription. Add mode checks "patient" add access for generate only and leaves the
            // delete button's visibility as it is.
            if (action.equalsIgnoreCase("update")) {
                // check activity permission code start here
                if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "prescription").getAccess_update().equalsIgnoreCase("y")) {
                    btn_generate_prescrption.setVisibility(Button.VISIBLE);
                } else {
                    btn_generate_prescrption.setVisibility(Button.GONE);
                }
                if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "prescription").getAccess_delete().equalsIgnoreCase("y")) {
                    btn_delete_prescrption.setVisibility(Button.VISIBLE);
                } else {
                    btn_delete_prescrption.setVisibility(Button.GONE);
                }

                tv_add_payment.setVisibility(TextView.GONE);
                btn_add_patient.setVisibility(Button.GONE);
                callGetPrescriptionListMethod();
            } else {
                // check activity permission code start here

                if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "patient").getAccess_add().equalsIgnoreCase("y")) {
                    btn_generate_prescrption.setVisibility(Button.VISIBLE);
                } else {
                    btn_generate_prescrption.setVisibility(Button.GONE);
                }

                Global_Variable_Methods.clinic_nameforAddRx = PrefsU_Id.getString("defaultclinicname", "");
                rx_date.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));
                RxCliniciId = PrefsU_Id.getString("defaultclinicid", "");
                // Add mode starts with fresh empty medicine lists. The clinic comes from the
                // default clinic stored in preferences.
                arrMedId = new ArrayList<String>();
                arrPreId = new ArrayList<String>();
                arrMedication = new ArrayList<String>();
                arrDosageQty = new ArrayList<String>();
                arrDosageTime = new ArrayList<String>();
                arrSos = new ArrayList<String>();
                arrDuration = new ArrayList<String>();
                arrRemarks = new ArrayList<String>();
                setClinics();
            }
            // Remarks are requested in both add and update modes.
            callGetPrescriptionRemarksMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "bindViews()", "None");
        }
    }

}
