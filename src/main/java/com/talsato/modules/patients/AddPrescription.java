package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.talsato.activity.PatientAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ComplaintPojo;
import com.talsato.pojo.DiagnosisPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.InvestigationPojo;
import com.talsato.pojo.ObservationPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import com.talsato.view.DatePickerDob;
import com.talsato.view.DatePickerFollowUp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Toast;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.DateDisplayPicker;
import java.util.HashMap;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import com.talsato.activity.Home;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.json.JSONArray;
import android.text.TextUtils;
import android.view.WindowManager;
import org.json.JSONObject;
import android.view.ViewGroup;
import com.crashlytics.android.Crashlytics;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import java.lang.reflect.Field;

/**
 * Implements OnDataSendToActivity so that GetResponseFromAPI can hand every reply to sendData. The
 * click, item-click and item-selected interfaces let one method each serve many widgets, telling
 * them apart by comparing the view or its parent. The static follow-up fields are shared with the
 * static time-picker fragment at the end, which reads the Date prepared by a tap on the time field
 * and writes the chosen time back through updatetime.
 */
public class AddPrescription extends AppCompatActivity implements
        OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {

    /**
     * Holds the same preferences file name that callAddPrescriptionMethod and
     * callDeletePrescriptionMethod pass as a literal when they read the stored "regId" value for
     * the gcm parameter.
     */
    private final static String PREFERENCES = "com.google.android.gcm";
    /**
     * Static so that the static updatetime() and the time-picker fragment can write the chosen
     * follow-up time into the field; it refers to the view bound by the most recent run of
     * bindViews.
     */
    static EditText follow_up_time;
    /**
     * Follow-up hour (0 to 23) and minute shared with the static picker: bindViews seeds them from
     * the clock, clamped to the 7..20 range and snapped to the 15-minute step, and the picker's Ok
     * button overwrites them before calling updatetime.
     */
    private static int mhour;
    private static int mminute;
    private static Date selecteddate;
    /**
     * Set by a tap on follow_up_time to today's date at the time shown in that field; the picker
     * fragment reads its hour and minute as presets and updatetime formats it, so both depend on
     * that tap having happened first.
     */
    private static Date selecteddate_vital_dialog;
    /**
     * Minute step for the follow-up picker: with 15 the minute spinner offers 60 / 15 = 4 values,
     * shown as 00, 15, 30 and 45, and getRoundedMinute snaps the seeded minute to the same step.
     */
    static int TIME_PICKER_INTERVAL = 15;
    EditText Dosage_Qty;
    private EditText Dosage_Qty_dialog;
    EditText Duration;
    private EditText Duration_dialog;
    SharedPreferences PrefsU_Id;
    /**
     * Logged-in user id read from the "U_Id" preference; sent as doc_id or created_by in the
     * requests and passed to every error-log call as the user.
     */
    String S1;
    public MedicineAdapter adapter;
    Button add_priscrption;
    private Button add_priscrption_dialog;
    /**
     * Rows of the last medicine search reply; a picked suggestion is matched back to its row here
     * by a case-insensitive name comparison, and that row's stored dosage, duration, remark and
     * catalogue id fill the form.
     */
    public List<RxPojo> all_medicine_list;
    /**
     * Remark suggestions shared by both remark fields; empty until the "prescription_remark_list"
     * reply fills it, and reused every time a remark adapter is rebuilt after a pick or a row
     * edit.
     */
    String[] array_remarks = {};
    String b_amount;
    String b_bank;
    String b_chequedate;
    String b_chequeno;
    String b_paymentdate;
    String b_paymenttype;
    public EditText bill_amount;
    public EditText bill_bank;
    Spinner bill_cashcheque;
    TextView bill_cheque_text;
    TextView bill_chequedate;
    public EditText bill_chequeno;
    View bill_divider;
    TextView bill_paymentdate;
    Button btn_add_complaint;
    Button btn_add_diagnosis;
    Button btn_add_investigation_suggested;
    Button btn_add_observation;
    Button btn_add_patient;
    Button btn_delete_prescrption;
    Button btn_generate_prescrption;
    private String c_name;
    private Button cancelpriscrption_dialog;
    CheckBox chkbx_cancel_appt;
    CheckBox chkbx_create_appt;
    Button clearpriscrption;
    private ComplaintAdapter complaint_adapter;
    private String[] complaint_array;
    CheckBox d_after;
    private CheckBox d_after_dialog;
    CheckBox d_evening;
    private CheckBox d_evening_dialog;
    CheckBox d_morning;
    private CheckBox d_morning_dialog;
    CheckBox d_sos;
    private CheckBox d_sos_dialog;
    private DiagnosisAdapter diagnosis_adapter;
    private Dialog dialog;
    Dialog dialog_collect;
    private Dialog dialog_patient_by_no;
    private DoctorAdapterRx doctoradapter;
    private DoctorAdapterTobeTreatedBy doctoradapterPayment;
    AutoCompleteTextView et_complaint;
    AutoCompleteTextView et_diagnosis;
    EditText et_discount;
    EditText et_fees;
    EditText et_instruction;
    AutoCompleteTextView et_investigation_suggested;
    AutoCompleteTextView et_medication_search;
    private AutoCompleteTextView et_medicine_search_dialog;
    AutoCompleteTextView et_observation;
    EditText et_patient_age;
    EditText et_patient_email;
    EditText et_patient_mobile;
    AutoCompleteTextView et_patient_name;
    EditText et_total;
    /**
     * Read at call time by the getFilter() overrides of patient_adapter and medicine_adapter.
     * searchPatientRelatedCode, bindViews and initializeMedicineDialog assign it in that order, so
     * after setup both adapters return the last one. None of the three filters publishes results,
     * so the dropdown items come only from what sendData adds.
     */
    private Filter filter;
    TextView follow_up_date;
    private int freetextcount;
    String[] id;
    private ImageView imageView;
    private InvestigationAdapter investigation_adapter;
    LinearLayout ll_complaint_collapse;
    LinearLayout ll_first_med;
    LinearLayout ll_patient;
    LinearLayout ll_patient_main;
    private LinearLayout ll_rx;
    ListView lv_complaint;
    ListView lv_diagnosis;
    ListView lv_investigation_suggested;
    ListView lv_observation;
    public ListView lv_prescription;
    private AlertDialog mAlertDialog1;
    private int mDay;
    private int mMonth;
    private Toolbar mToolbar;
    private int mYear;
    /**
     * Set when a medicine suggestion is picked so the debounced search does not query again for
     * the name that the pick writes into the field; cleared when the field is emptied.
     * medicineClicked_dialog plays the same role for the dialog's field.
     */
    private boolean medicineClicked;
    private boolean medicineClicked_dialog;
    private ArrayAdapter<String> medicine_adapter;
    List<RxPojo> medicine_list;
    DBHelper mydb;
    private ObservationAdapter observation_adapter;
    String[] patient;
    private PatientAdapter patientAdapter;
    /**
     * Marks that the current patient came from a pick (search dropdown, number lookup or loaded
     * prescription); the mobile watcher skips the number lookup while it is set, and the name
     * watcher clears it on every change.
     */
    private boolean patientClicked;
    ArrayAdapter<String> patient_adapter;
    private ArrayList<PatientPojo> patientlist;
    TextView payment_text;
    AutoCompleteTextView pre_Remark;
    private AutoCompleteTextView pre_Remark_dialog;
    List<RxPojo> prescription_list;
    RadioButton rd_female;
    RadioButton rd_male;
    public List<RxPojo> remarks_list;
    List<RxPojo> rxDetailsList;
    TextView rx_date;
    private Spinner sp_clinic_payment;
    Spinner sp_clinic_rx;
    Spinner sp_doc_payment;
    Spinner sp_doc_rx;
    private List<DoctorPojo> tDocList;
    private TextView title;
    String[] treatment;
    TextView tv_add_more;
    TextView tv_add_payment;
    TextView tv_complaint_collapse;
    TextView tv_complaint_collapse_plus;
    private TextView tv_phn_no;
    public List<ClinicPojo> userListclinic;
    /**
     * Per-row dose flags, "0" or "1" for morning, afternoon and evening, joined as for example
     * "1-0-1"; the validation methods recompute them from the boxes, and every save or clear
     * resets them to "0".
     */
    String v_mor = "0";
    String v_aft = "0";
    String v_eve = "0";
    public int k = 0;
    public int l = 0;
    /**
     * Eight parallel lists holding one medicine row per index. Every add, replace and delete
     * touches all of them at the same position, so they must stay the same length. arrPreId holds
     * the stored row id or "0" for a new row, and arrMedId the catalogue medicine id or "0" for
     * typed text.
     */
    public ArrayList<String> arrMedId = new ArrayList<String>();
    public ArrayList<String> arrPreId = new ArrayList<String>();
    public ArrayList<String> arrMedication = new ArrayList<String>();
    public ArrayList<String> arrDosageQty = new ArrayList<String>();
    public ArrayList<String> arrDosageTime = new ArrayList<String>();
    public ArrayList<String> arrSos = new ArrayList<String>();
    public ArrayList<String> arrDuration = new ArrayList<String>();
    public ArrayList<String> arrRemarks = new ArrayList<String>();
    /**
     * Either "add" or "update", taken from the intent; it decides which buttons show, whether the
     * stored prescription is loaded, whether the patient fields stay editable, and it is sent with
     * the save request.
     */
    private String action = "add";
    private String rx_id = "";
    /**
     * Allowed range for the seeded follow-up hour, passed to getRoundedHour when bindViews reads
     * the clock.
     */
    int MIN_HOUR = 7;
    int MAX_HOUR = 20;
    /**
     * Clinic of the prescription: starts as the default clinic id from preferences in add mode, is
     * replaced by the stored clinic in update mode and by each clinic-spinner selection, and is
     * sent as clinic_id.
     */
    private String RxCliniciId = "";
    /**
     * Index where the next saved medicine row is written: equal to the row count when appending,
     * or the tapped row's index when editing. After each save it moves one past the written row,
     * and a row delete moves it back by one.
     */
    private int j = 0;
    private String email_id = "";
    private String app_id = "";
    private String rx_doc_id = "";
    private String rx_doc_name = "";
    private String str_rx_date = "";
    /**
     * Catalogue id of the medicine last picked from suggestions, or "0" for typed text; a save
     * stores it in arrMedId and resets it to "0" so the next row does not inherit it.
     */
    private String med_id = "0";
    /**
     * Set by the debounced searches before a request and cleared again by the filters; the patient
     * watcher also sets it after starting a patient search.
     */
    private boolean callMethod = false;
    private boolean callMethod_dilaog = false;
    private String visit_id = "";
    /**
     * 1 while the complaint section is expanded, 0 while collapsed; collapseComplaintBox flips it
     * and swaps the +/- marker to match.
     */
    int complaintClick = 0;
    /**
     * Complaint entries as three aligned lists: the name, the catalogue id ("0" for typed text)
     * and the stored visit row id ("0" for an entry not yet saved). The investigation, diagnosis
     * and observation groups below follow the same layout, and their adapters remove one index
     * from all three at once.
     */
    private ArrayList<String> complaintNameList = new ArrayList<>();
    private ArrayList<String> complaintIdList = new ArrayList<>();
    private ArrayList<String> visit_complaintIdList = new ArrayList<>();
    ArrayList<ComplaintPojo> visit_complaint_list = new ArrayList<>();

    private ArrayList<String> investigationNameList = new ArrayList<>();
    private ArrayList<String> investigationIdList = new ArrayList<>();
    private ArrayList<String> ViIdList = new ArrayList<>();
    ArrayList<InvestigationPojo> visit_investigation_list = new ArrayList<>();

    private ArrayList<String> diagnosisNameList = new ArrayList<>();
    private ArrayList<String> diagnosisIdList = new ArrayList<>();
    private ArrayList<String> visit_diagnosisIdList = new ArrayList<>();
    ArrayList<DiagnosisPojo> visit_diagnosis_list = new ArrayList<>();

    private ArrayList<String> observationNameList = new ArrayList<>();
    private ArrayList<String> observationIdList = new ArrayList<>();
    private ArrayList<String> visit_observationIdList = new ArrayList<>();
    ArrayList<ObservationPojo> visit_observation_list = new ArrayList<>();
    /**
     * Id of the appointment already linked to the follow-up, taken from the stored prescription
     * when it is neither "0" nor empty; otherwise it is sent as an empty string.
     */
    private String follow_up_app_id = "";
    private List<PatientPojo> orig = new ArrayList<>();
    /**
     * Patient search results in the same order as the patient_adapter items, so the position from
     * a dropdown pick indexes straight into it.
     */
    private List<PatientPojo> alllist = new ArrayList<>();
    ArrayList<PatientPojo> userList = new ArrayList<>();
    String p_id = "";
    /**
     * Name and id of the patient picked last; when the name field's text equals
     * selectedPatientName, the patient watcher restores p_id from old_p_id instead of dropping it
     * and searching again.
     */
    private String selectedPatientName = "";
    private String old_p_id = "";
    /**
     * "y" once the payment dialog was saved with a valid amount; only then are the payment values
     * added to the save request and restored into the dialog.
     */
    String paymentsave = "n";
    int amount_update = 0;
    /**
     * Payment-mode index restored into the mode spinner: 0 for Cash and 1 for every other mode.
     */
    int pos_selection = 0;
    private String payment_clinic_id = "";
    private String payment_doc_id = "";
    private String payment_clinic_name = "";
    /**
     * In update mode the number lookup runs only when the mobile text differs from this value.
     */
    private String old_mobile = "";
    /**
     * Set to "list" by the caller to show the patient section and let setRxDetails fill the
     * patient fields from the stored prescription.
     */
    private String isFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews catches its own errors, so this handler mainly sees a failure to inflate the
        // layout; the error is logged and the screen stays open.
        try {
            setContentView(R.layout.activity_add_prescription);
            bindViews();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "AddPrescription", "onCreate()", "None");
        }

    }

    /**
     * Binds every view and listener, reads the intent extras, then starts the first requests: the
     * stored prescription in update mode, the default clinic's selection in add mode, and the
     * remark list in both. All steps run in order inside one try, so an exception stops the rest
     * of the setup and is logged.
     */
    private void bindViews() {
        try {
            // The toolbar is kept in a shared static field; the logo and the title inside it both
            // lead back to Home through onClick.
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

            // TypeToken keeps the List<ClinicPojo> element type for Gson; the clinic list comes
            // from the local database as JSON, and the later clinic code checks userListclinic for
            // null before using it.
            Type type1 = new TypeToken< List<ClinicPojo>>() {
            }.getType();
            String clinics = mydb.getAllClinics(S1);
            userListclinic = gson.fromJson(clinics, type1);

            // Seeds the follow-up defaults from the current time: for example 21:37 gives hour 20
            // after clamping and minute 30 after rounding to the 15-minute step.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            mhour = c.get(Calendar.HOUR_OF_DAY);
            mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
            mminute = c.get(Calendar.MINUTE);
            mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);

            // The extras bundle is required here: without it getExtras() returns null and the
            // catch ends the setup. p_id and action are dereferenced later in this method, so the
            // caller must pass both.
            p_id = getIntent().getExtras().getString("p_id");
            rx_id = getIntent().getExtras().getString("rx_id");
            action = getIntent().getExtras().getString("action");
            email_id = getIntent().getExtras().getString("email_id");
            app_id = getIntent().getExtras().getString("app_id");
            // A missing app_id is stored as an empty string so the save and delete requests send
            // "" rather than null.
            if (app_id == null) {
                app_id = "";
            }

            // isFrom is optional; without it the patient section's visibility follows p_id alone.
            if (getIntent().getExtras().containsKey("isFrom")) {
                isFrom = getIntent().getExtras().getString("isFrom");
            }


            et_fees = (EditText) findViewById(R.id.et_fees);
            et_discount = (EditText) findViewById(R.id.et_discount);
            et_total = (EditText) findViewById(R.id.et_total);
            payment_text = (TextView) findViewById(R.id.tv_payment_text);
            tv_add_payment = (TextView) findViewById(R.id.tv_add_payment);


            // Recomputes the total as fees minus discount on each fee edit, with an empty field
            // counted as 0: fees 500 and discount 100 give 400, and fees 300 with discount 500
            // give -200. Non-numeric text makes parseInt throw and the error is logged.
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

            // Unlike the fee watcher, this never shows a negative total: while fees strictly
            // exceed discount it shows the difference. With fees 500 and discount 500 or more,
            // the total is 0.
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
                        else
                            et_total.setText("0");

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

            // Starts a lookup of patients by mobile as soon as the field holds exactly 10
            // characters and the patient was not just picked; in update mode the number must also
            // differ from old_mobile. Each edit that lands on 10 characters sends another request.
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

            // The patient search and the payment dialog are set up before the medicine section, so
            // the filter field assigned in searchPatientRelatedCode is overwritten further down.
            searchPatientRelatedCode();
            addPaymentRelatedCode();


            // The patient entry section shows when no patient id was passed, and also when opened
            // with isFrom "list", where setRxDetails later fills it from the stored prescription.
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
            // Today's date in the display form used by rx_date; setRxDetails replaces it with the
            // stored date in update mode.
            str_rx_date = Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate());

            tv_complaint_collapse = (TextView) findViewById(R.id.tv_complaint_collapse);

            tv_complaint_collapse_plus = (TextView) findViewById(R.id.tv_complaint_collapse_plus);
            ll_complaint_collapse = (LinearLayout) findViewById(R.id.ll_complaint_collapse);
            et_complaint = (AutoCompleteTextView) findViewById(R.id.et_complaint);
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


            // A tap on the time field goes to onClick, which prepares selecteddate_vital_dialog
            // from the field text and opens the picker fragment.
            follow_up_time.setOnClickListener(this);


            //---For Rx Section---//
            sp_clinic_rx = (Spinner) findViewById(R.id.sp_clinic_rx);
            // Both Rx spinners report to this activity's onItemSelected, which tells them apart by
            // the parent of the selected view.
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

            // SOS and the three timed doses exclude each other: ticking SOS clears and disables
            // Duration and unticks the times, and ticking any time re-enables Duration and unticks
            // SOS. Unticking a box changes nothing else.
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
            // The cancel button of the inline form is relabelled Clear; for it onClick only
            // empties the form and resets the dose flags.
            clearpriscrption = (Button) findViewById(R.id.cancel_priscrption);

            btn_generate_prescrption = (Button) findViewById(R.id.btn_generate_prescrption);

            btn_delete_prescrption = (Button) findViewById(R.id.btn_delete_prescrption);
            btn_delete_prescrption.setOnClickListener(this);

            btn_generate_prescrption.setOnClickListener(this);
            clearpriscrption.setText("Clear");
            add_priscrption.setOnClickListener(this);
            clearpriscrption.setOnClickListener(this);
            // Tapping a saved medicine row opens the popup dialog filled for editing that row; see
            // onItemClick.
            lv_prescription.setOnItemClickListener(this);


            pre_Remark.setTransformationMethod(null);
            pre_Remark.setOnClickListener(this);

            // A threshold of 0 lets the dropdown open without a minimum number of typed
            // characters; the items themselves are filled by the search replies.
            et_medication_search.setThreshold(0);

            // Like the other two filters assigned to this field, this one returns no results and
            // only clears a flag, so the dropdown is never narrowed locally; its items are
            // replaced wholesale by sendData on each search reply.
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

            // getFilter() returns the filter field as it stands when called, not an instance
            // captured here.
            medicine_adapter = new ArrayAdapter<String>(AddPrescription.this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };

            et_medication_search.setAdapter(medicine_adapter);
            // With automatic notification off, sendData can clear and re-add all items and then
            // notify once.
            medicine_adapter.setNotifyOnChange(false);

            // Debounces the medicine search: each keystroke cancels the pending timer and
            // afterTextChanged schedules a new one, so typing "para" quickly sends one request 500
            // ms after the last key. The timer fires on a background thread, which is why
            // callGetMedicineListMethod posts its toast to the UI thread.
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
                        // Emptying the field re-arms the search after a pick.
                        if (et_medication_search.getText().toString().isEmpty()) {
                            medicineClicked = false;
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // The text is read again when the timer fires, so the request
                                    // uses what is in the field at that moment rather than when
                                    // the key was pressed.
                                    if (et_medication_search.getText().length() > 0) {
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

            // Hides the keyboard, finds the picked name in all_medicine_list and copies that
            // medicine's stored duration, remark, quantity and dose pattern into the form; the
            // catalogue id goes to med_id for the next save.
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

                        // Every row whose name matches is applied, so with duplicate names the
                        // last one's defaults remain in the form.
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

                                // The remark suggestions are reset on both remark fields, not only
                                // on the inline one.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddPrescription.this, R.layout.dropdown, array_remarks);
                                pre_Remark.setFocusable(false);
                                pre_Remark.setThreshold(0);
                                pre_Remark.setAdapter(adapter);

                                pre_Remark_dialog.setFocusable(false);
                                pre_Remark_dialog.setThreshold(0);
                                pre_Remark_dialog.setAdapter(adapter);

                                String qty = all_medicine_list.get(i).getDosage_qty();
                                Dosage_Qty.setText(qty);
                                // SOS is applied before the three times, so a medicine stored with
                                // SOS and a timed dose ends with SOS unticked by the time
                                // listeners.
                                if (sos.equalsIgnoreCase("1")) {
                                    Duration.setText("");
                                    Duration.setEnabled(false);
                                    //and make checkbox of SOS checked
                                    d_sos.setChecked(true);
                                }

                                // The stored pattern is split on "-" and needs three parts;
                                // "1-0-1" ticks morning and evening and unticks afternoon, and
                                // ticking any time also unticks SOS through its listener. A
                                // shorter pattern throws and the error is logged.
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

            // The dialog shares medicine_adapter, so it must be built after the adapter exists.
            initializeMedicineDialog();//dialog to add Medication


            // visit_id is optional and stays empty when not passed.
            if (getIntent().getExtras().containsKey("visit_id")) {
                visit_id = getIntent().getExtras().getString("visit_id");
            }

            // Update mode shows Save and Delete only where the local access table grants update
            // and delete on prescriptions, hides the payment link and the add-patient button, and
            // fetches the stored prescription.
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

                // Add mode starts from the default clinic in preferences, fresh empty medicine
                // lists and today's date; setClinics then selects that clinic, and when the
                // spinner reports the selection its doctors and catalogue lists are fetched.
                Global_Variable_Methods.clinic_nameforAddRx = PrefsU_Id.getString("defaultclinicname", "");
                rx_date.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));
                RxCliniciId = PrefsU_Id.getString("defaultclinicid", "");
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
            // Remark suggestions are fetched in both modes.
            callGetPrescriptionRemarksMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "bindViews()", "None");
        }
    }

    /* Looks up the patient by the entered mobile number. */
    private void callPatientByNumber() {
        // Sends the user, clinic, parent id and the 10-digit mobile; the reply arrives in sendData
        // under "callPatientByNumber", which opens a list of the matching patients to pick from.
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", S1);
                param.put("clinic_id", RxCliniciId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("p_mobile_no", et_patient_mobile.getText().toString());
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "patient_by_number.php", param, "callPatientByNumber", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Builds the payment collection dialog and its listeners. */
    private void addPaymentRelatedCode() {
        // Builds the payment dialog once; showPaymentDialog shows it later, and its Save button
        // copies the entered values into the b_* fields read by callAddPrescriptionMethod.
        try {
            dialog_collect = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog_collect.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_collect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_collect.setContentView(R.layout.popup_billing);

            bill_amount = (EditText) dialog_collect.findViewById(R.id.popupbillamount);
            bill_chequeno = (EditText) dialog_collect.findViewById(R.id.popupbillchequeno);
            bill_bank = (EditText) dialog_collect.findViewById(R.id.popupbillbank);
            bill_cheque_text = (TextView) dialog_collect.findViewById(R.id.popupbill_chequetext);
            bill_divider = (View) dialog_collect.findViewById(R.id.popupbill_viewline);
            bill_paymentdate = (DatePickerDob) dialog_collect.findViewById(R.id.popupbill_paymentdate);
            bill_chequedate = (DateDisplayPicker) dialog_collect.findViewById(R.id.popupbill_chequedate);
            bill_cashcheque = (Spinner) dialog_collect.findViewById(R.id.popupbill_spinner);
            bill_paymentdate.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));

            /*This is clinic spinner */
            sp_clinic_payment = (Spinner) dialog_collect.findViewById(R.id.sp_clinic_payment);
            sp_doc_payment = (Spinner) dialog_collect.findViewById(R.id.sp_doctor_payment);
            // doctoradapterPayment exists only after the "payment_doctor_list" reply, so a
            // selection before that throws and is printed.
            sp_doc_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        DoctorPojo doctorselect = (DoctorPojo) doctoradapterPayment.getItem(position);
                        payment_doc_id = doctorselect.getDoc_Id();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //getting clinic names in list
            ArrayList<String> list1 = new ArrayList<String>();
            int cli_pos = 0;
            // Clinic names for the payment spinner, with backticks shown as apostrophes; the
            // clinic whose id equals the default-clinic preference is preselected, otherwise the
            // first one.
            if (userListclinic != null) {
                for (int i = 0; i < userListclinic.size(); i++) {
                    list1.add(userListclinic.get(i).getCli_name().replace("`", "'"));
                    if (userListclinic.get(i).getCli_id().equalsIgnoreCase(PrefsU_Id.getString("defaultclinicid", "")))
                        cli_pos = i;
                }
            }
            //clinic spinner adapter
            ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(this, list1);
            sp_clinic_payment.setAdapter(clinicDropdownAdapter);
            sp_clinic_payment.setSelection(cli_pos);
            // Each clinic choice stores its id and name and fetches that clinic's doctors; the
            // reply rebuilds the doctor spinner under "payment_doctor_list".
            sp_clinic_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (userListclinic != null) {
                            payment_clinic_id = userListclinic.get(position).getCli_id();
                            payment_clinic_name = userListclinic.get(position).getCli_name();
                        }
                        if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("doc_id", S1);
                            param.put("clinic_id", payment_clinic_id);
                            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                            param.put("source", "mobile");
                            param.put("screen", "payment");
                            param.put("version", Global_Variable_Methods.version);
                            GetResponseFromAPI loginTest = new GetResponseFromAPI(AddPrescription.this, "doctor_list_byclinic.php", param, "payment_doctor_list", true);
                            loginTest.execute();

                        } else {
                            Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AppointmentDetails", "onCreate()", "None");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Payment modes in spinner order, index 0 to 3.
            ArrayList<String> list = new ArrayList<String>();
            list.add("Cash");
            list.add("Card");
            list.add("Cheque");
            list.add("Online");
            ClinicDropdownAdapter adapter = new ClinicDropdownAdapter(this, list);
            bill_cashcheque.setAdapter(adapter);
            // Restores the last saved payment values when one was saved; paymentsave starts as
            // "n".
            if (paymentsave.equalsIgnoreCase("y")) {
                bill_paymentdate.setText(b_paymentdate);
                bill_cashcheque.setSelection(pos_selection);
                bill_amount.setText(b_amount);
                bill_chequedate.setText(b_chequedate);
                bill_chequeno.setText(b_chequeno);
                bill_bank.setText(b_bank);

            }
            // Cheque number, date and bank appear only for Cheque; any other mode hides and
            // empties them, so a switch away from Cheque leaves no cheque details to save.
            bill_cashcheque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (String.valueOf(bill_cashcheque.getSelectedItem()).equalsIgnoreCase("Cheque")) {
                            bill_cheque_text.setVisibility(View.VISIBLE);
                            bill_divider.setVisibility(View.VISIBLE);
                            bill_bank.setVisibility(View.VISIBLE);
                            bill_chequedate.setVisibility(View.VISIBLE);
                            bill_chequeno.setVisibility(View.VISIBLE);
                        } else {
                            bill_cheque_text.setVisibility(View.GONE);
                            bill_divider.setVisibility(View.GONE);
                            bill_bank.setVisibility(View.GONE);
                            bill_chequedate.setVisibility(View.GONE);
                            bill_chequeno.setVisibility(View.GONE);
                            bill_bank.setText(null);
                            bill_chequedate.setText(null);
                            bill_chequeno.setText(null);
                        }

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "collect()", "None");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The watchers that follow clear a field's error mark as soon as its text changes.
            bill_paymentdate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        bill_paymentdate.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bill_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        bill_amount.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bill_chequedate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        bill_chequedate.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bill_chequeno.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        bill_chequeno.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            bill_bank.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        bill_bank.setError(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Cancel is hidden; the dialog closes through Save or a dismiss, and a dismiss leaves
            // paymentsave as it was.
            Button bill_cancel = (Button) dialog_collect.findViewById(R.id.popupbillcancel);
            bill_cancel.setTransformationMethod(null);
            bill_cancel.setVisibility(View.GONE);

            bill_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        paymentsave = "n";
                        dialog_collect.dismiss();
                        payment_text.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Button bill_save = (Button) dialog_collect.findViewById(R.id.popupbillsave);
            bill_save.setTransformationMethod(null);
            // On a valid amount, stores the entered payment and shows it under the bill as
            // "Payment made: " followed by the currency-symbol preference and the amount, e.g.
            // "500". Card, Cheque and Online all give pos_selection 1.
            bill_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (validation_payment()) {
                            paymentsave = "y";
                            b_paymentdate = bill_paymentdate.getText().toString();
                            b_paymenttype = String.valueOf(bill_cashcheque.getSelectedItem());
                            if (b_paymenttype.equalsIgnoreCase("Cash")) {
                                pos_selection = 0;
                            } else {
                                pos_selection = 1;
                            }
                            b_amount = bill_amount.getText().toString();
                            b_chequedate = bill_chequedate.getText().toString();
                            b_chequeno = bill_chequeno.getText().toString();
                            b_bank = bill_bank.getText().toString();
                            payment_text.setVisibility(View.VISIBLE);
                            payment_text.setText("Payment made: " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + b_amount);
                            dialog_collect.dismiss();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "collect()", "None");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*This method is for patient dropdown and search related work. */
    private void searchPatientRelatedCode() {
        // When the previous screen is PatientDashboard the patient is fixed: the name field is
        // locked and the marker is replaced with this activity. Otherwise the name drives a
        // debounced server search.
        try {
            if (Global_Variable_Methods.getComingFromThisActivity() instanceof PatientDashboard) {
                Global_Variable_Methods.setComingFromThisActivity(this);
                et_patient_name.setClickable(false);
                et_patient_name.setEnabled(false);
            } else {
                et_patient_name.setClickable(true);
                et_patient_name.setEnabled(true);
            }
            et_patient_name.setThreshold(0);
            // Returns no results and only clears callMethod in add mode when no patient was
            // picked, so the suggestions are never narrowed locally.
            filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        if (constraint != null && constraint.length() > 0) {
                            if (callMethod && !action.equalsIgnoreCase("update") && !patientClicked) {
                                callMethod = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };

            // Same getFilter override as medicine_adapter: it returns whatever the filter field
            // holds when asked.
            patient_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };
            et_patient_name.setAdapter(patient_adapter);
            // Debounced patient search, 500 ms after the last change. A pick also writes the name
            // through setText, which runs afterTextChanged and clears patientClicked; the
            // comparison with selectedPatientName is what then keeps the picked patient by
            // restoring p_id from old_p_id.
            et_patient_name.addTextChangedListener(new TextWatcher() {
                private Timer timer;
                private final long DELAY = 500;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        patientClicked = false;
                        timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                try {
                                    // In add mode a name that differs from the picked one drops
                                    // p_id, searches again and unlocks the contact fields so a new
                                    // patient can be typed; in update mode the contact fields stay
                                    // locked.
                                    if (!action.equalsIgnoreCase("update")) {
                                        if (!patientClicked && !et_patient_name.getText().toString().equalsIgnoreCase(selectedPatientName)) {
                                            p_id = "";
                                            callPatientListMethod();

                                            callMethod = true;
                                            // Widget changes are posted to the UI thread because
                                            // this code runs on the timer's thread;
                                            // callPatientListMethod itself is called from that
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    et_patient_mobile.setEnabled(true);
                                                    et_patient_email.setEnabled(true);
                                                    et_patient_age.setEnabled(true);
                                                    rd_female.setEnabled(true);
                                                    rd_male.setEnabled(true);
                                                }
                                            });
                                        } else if (et_patient_name.getText().toString().equalsIgnoreCase(selectedPatientName)) {
                                            p_id = old_p_id;
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    et_patient_mobile.setEnabled(true);
                                                    et_patient_email.setEnabled(true);
                                                    et_patient_age.setEnabled(true);
                                                    rd_female.setEnabled(true);
                                                    rd_male.setEnabled(true);
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_patient_mobile.setEnabled(false);
                                                et_patient_email.setEnabled(false);
                                                et_patient_age.setEnabled(false);
                                                rd_female.setEnabled(false);
                                                rd_male.setEnabled(false);
                                            }
                                        });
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
            // Fills and locks the contact fields from the picked search result; position i indexes
            // alllist because sendData adds the names in that list's order.
            et_patient_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        patientClicked = true;
                        selectedPatientName = alllist.get(i).getP_Name();
                        p_id = alllist.get(i).getP_Id();
                        old_p_id = alllist.get(i).getP_Id();
                        String p_email = alllist.get(i).getP_Email_Id();
                        String p_mobile = alllist.get(i).getP_Mobile_No();
                        String p_age = alllist.get(i).getAge();
                        ll_patient.setVisibility(View.VISIBLE);
                        if (alllist.get(i).getP_Gender().equalsIgnoreCase("Male"))
                            rd_male.setChecked(true);
                        else if (alllist.get(i).getP_Gender().equalsIgnoreCase("Female"))
                            rd_female.setChecked(true);
                        et_patient_mobile.setText(p_mobile);
                        et_patient_email.setText(p_email);
                        et_patient_age.setText(p_age);
                        et_patient_name.setText(selectedPatientName);
                        et_medication_search.requestFocus();
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        // ll_patient is shown and then hidden again within this call, so it ends
                        // hidden.
                        ll_patient.setVisibility(View.GONE);
                        et_patient_mobile.setEnabled(false);
                        et_patient_email.setEnabled(false);
                        et_patient_age.setEnabled(false);
                        rd_female.setEnabled(false);
                        rd_male.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for patients whose name matches the field text, first page (offset 0),
     * across the user's clinics; the reply is handled under "patient_select".
     */
    private void callPatientListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("all_patients", "n");
                param.put("offset", "0");
                param.put("clinic_id_list", PrefsU_Id.getString("clinicIds", ""));
                param.put("search_text", et_patient_name.getText().toString());
                param.put("screen", "prescription");

                new GetResponseFromAPI(AddPrescription.this, "patient_select_lazy_loading.php", param, "patient_select", false).execute();
            } else {
                Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the stored prescription for rx_id and p_id; sendData loads it under "list". It is
     * sent without a connectivity check, as is the remarks request below.
     */
    private void callGetPrescriptionListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("p_id", p_id);
            param.put("rx_id", rx_id);

            new GetResponseFromAPI(AddPrescription.this, "prescription_list.php", param, "list", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the user's saved prescription remarks with action "select"; sendData fills
     * array_remarks from them.
     */
    private void callGetPrescriptionRemarksMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("action", "select");
            param.put("source", "mobile");

            new GetResponseFromAPI(AddPrescription.this, "prescription_remarks_update.php", param, "prescription_remark_list", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Toggles the complaint section and its +/- marker; complaintClick starts at 0, so the first
     * call expands it.
     */
    public void collapseComplaintBox(View view) {
        try {
            if (complaintClick == 1) {
                complaintClick = 0;
                ll_complaint_collapse.setVisibility(View.GONE);
                tv_complaint_collapse_plus.setText(" + ");
            } else {
                complaintClick = 1;
                ll_complaint_collapse.setVisibility(View.VISIBLE);
                tv_complaint_collapse_plus.setText(" - ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the popup used to add or edit medicine rows after the first; it mirrors the inline
     * form's widgets and rules and writes through the same parallel lists when its Add button
     * reaches onClick.
     */
    private void initializeMedicineDialog() {
        try {
            dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.priscription_popup);

            et_medicine_search_dialog = (AutoCompleteTextView) dialog.findViewById(R.id.pre_Medication);
            Dosage_Qty_dialog = (EditText) dialog.findViewById(R.id.Dosage_Qty);

            Duration_dialog = (EditText) dialog.findViewById(R.id.Duration);

            pre_Remark_dialog = (AutoCompleteTextView) dialog.findViewById(R.id.pre_Remark);

            d_morning_dialog = (CheckBox) dialog.findViewById(R.id.d_morning);
            d_after_dialog = (CheckBox) dialog.findViewById(R.id.d_after);
            d_evening_dialog = (CheckBox) dialog.findViewById(R.id.d_evening);

            d_sos_dialog = (CheckBox) dialog.findViewById(R.id.d_sos);
            // Same mutual exclusion as the inline form: SOS clears and disables Duration and
            // unticks the times, and any time re-enables Duration and unticks SOS.
            d_sos_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setText("");
                            Duration_dialog.setEnabled(false);

                            d_after_dialog.setChecked(false);
                            d_morning_dialog.setChecked(false);
                            d_evening_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d_morning_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d_after_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d_evening_dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        try {
                            Duration_dialog.setEnabled(true);
                            d_sos_dialog.setChecked(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            add_priscrption_dialog = (Button) dialog.findViewById(R.id.add_priscrption);
            cancelpriscrption_dialog = (Button) dialog.findViewById(R.id.cancle_priscrption);

            add_priscrption_dialog.setTransformationMethod(null);
            cancelpriscrption_dialog.setTransformationMethod(null);

            add_priscrption_dialog.setOnClickListener(this);
            // Cancel only closes the dialog; the fields are reset the next time show_dialog runs.
            cancelpriscrption_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            pre_Remark_dialog.setTransformationMethod(null);
            pre_Remark_dialog.setOnClickListener(this);
            et_medicine_search_dialog.setThreshold(0);

            // Last of the three assignments to the filter field, so this is the filter that
            // patient_adapter and medicine_adapter both return once setup is done; it only clears
            // callMethod_dilaog.
            filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        if (constraint != null) {
                            if (constraint.length() > 0) {
                                callMethod_dilaog = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // The dialog shares medicine_adapter with the inline field, so a reply to either
            // search fills both dropdowns; sendData opens the dropdown only on the inline field.
            et_medicine_search_dialog.setAdapter(medicine_adapter);
            medicine_adapter.setNotifyOnChange(false);
            // Same 500 ms debounce as the inline search, guarded by medicineClicked_dialog instead
            // of medicineClicked.
            et_medicine_search_dialog.addTextChangedListener(new TextWatcher() {
                private static final long DELAY = 500; // milliseconds
                private Timer timer;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if (null != timer)
                            timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        if (et_medicine_search_dialog.getText().toString().isEmpty()) {
                            medicineClicked_dialog = false;
                        }

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                try {
                                    if (et_medicine_search_dialog.getText().length() > 0) {
                                        if (!medicineClicked_dialog) {
                                            callMethod_dilaog = true;
                                            AddPrescription.this.callGetMedicineListMethod(et_medicine_search_dialog.getText().toString());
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

            et_medicine_search_dialog.setThreshold(0);
            // Fills the dialog from the picked medicine as the inline form does; an SOS medicine
            // ticks d_sos_dialog, whose listener clears and disables Duration_dialog.
            et_medicine_search_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (AddPrescription.this.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) AddPrescription.this.getSystemService(AddPrescription.this.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(AddPrescription.this.getCurrentFocus().getWindowToken(), 0);
                            }
                        }

                        for (int i = 0; i <= all_medicine_list.size() - 1; i++) {
                            String mnane = medicine_adapter.getItem(position);
                            if (mnane.equalsIgnoreCase(all_medicine_list.get(i).getMedicine())) {
                                medicineClicked_dialog = true;
                                med_id = all_medicine_list.get(i).getMed_id();
                                String dosage = all_medicine_list.get(i).getDosage_time();
                                String sos = all_medicine_list.get(i).getSos();
                                String duration = all_medicine_list.get(i).getDuration();
                                Duration_dialog.setText(duration);
                                String remarks = all_medicine_list.get(i).getRemarks();
                                pre_Remark_dialog.setText(remarks);
                                // The remark suggestions are reset on both remark fields here as
                                // well.
                                ArrayAdapter<String> complain_adapter = new ArrayAdapter<String>(AddPrescription.this, R.layout.dropdown, array_remarks);
                                pre_Remark.setFocusable(false);
                                pre_Remark.setThreshold(0);
                                pre_Remark.setAdapter(complain_adapter);
                                pre_Remark_dialog.setFocusable(false);
                                pre_Remark_dialog.setThreshold(0);
                                pre_Remark_dialog.setAdapter(complain_adapter);
                                String qty = all_medicine_list.get(i).getDosage_qty();
                                Dosage_Qty_dialog.setText(qty);

                                if (sos.equalsIgnoreCase("1")) {
                                    d_sos_dialog.setChecked(true);
                                }

                                // Needs a three-part pattern such as "0-1-1"; a shorter one throws
                                // and the error is logged.
                                String[] Dosage_Time = dosage.split("-");

                                //Code For Morning
                                if (Dosage_Time[0].equalsIgnoreCase("1")) {
                                    Duration_dialog.setEnabled(true);
                                    d_morning_dialog.setChecked(true);
                                } else {
                                    d_morning_dialog.setChecked(false);
                                }

                                //Code For After
                                if (Dosage_Time[1].equalsIgnoreCase("1")) {
                                    Duration_dialog.setEnabled(true);
                                    d_after_dialog.setChecked(true);

                                } else {
                                    d_after_dialog.setChecked(false);
                                }

                                //Code For Evening
                                if (Dosage_Time[2].equalsIgnoreCase("1")) {
                                    Duration_dialog.setEnabled(true);
                                    d_evening_dialog.setChecked(true);
                                } else {
                                    d_evening_dialog.setChecked(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "bindData()", "None");
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the medicine catalogue for searchText; it is called from the search timers'
     * threads, so the offline toast is posted to the UI thread. The reply is handled under
     * "all_medicine_list".
     */
    private void callGetMedicineListMethod(String searchText) {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("search_text", searchText);
                param.put("type", "get_medicine_list");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");

                new GetResponseFromAPI(AddPrescription.this, "get_data_informations.php", param, "all_medicine_list", false).execute();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the Rx clinic spinner and selects the clinic whose id equals RxCliniciId, or the first
     * clinic when none matches. When the spinner reports the selection, onItemSelected fetches the
     * doctors and catalogue lists of that clinic.
     */
    private void setClinics() {
        try {
            int pos = 0;
            ArrayList<String> list = new ArrayList<>();
            if (userListclinic != null && userListclinic.size() > 0) {
                for (int i = 0; i < userListclinic.size(); i++) {
                    list.add(userListclinic.get(i).getCli_name().replace("`", "'"));
                    if (userListclinic.get(i).getCli_id().equalsIgnoreCase(RxCliniciId)) {
                        pos = i;
                    }
                }
            }

            ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(AddPrescription.this, list);
            sp_clinic_rx.setAdapter(clinicDropdownAdapter);
            sp_clinic_rx.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back asks for confirmation; Ok finishes without saving and Cancel stays on the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPrescription.this);
            builder.setMessage("Do you want to exit without saving prescription?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                AddPrescription.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes mhour and mminute into the Date prepared by the time-field tap and shows it in
     * 12-hour form with Locale.US, so 17:30 appears as "05:30 PM". It must run after that tap,
     * since selecteddate_vital_dialog starts as null.
     */
    public static void updatetime() {

        try {
            Log.d("TAG", "Time Updated:");


            selecteddate_vital_dialog.setHours(mhour);
            selecteddate_vital_dialog.setMinutes(mminute);

            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
            String s = df.format(selecteddate_vital_dialog);

            follow_up_time.setText(s);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Serves every registered button by identity; the checks are separate ifs, and each view
     * matches at most one of them.
     */
    public void onClick(View v) {
        try {
            if (v == imageView || v == title) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
            // Setting j to the row count makes the dialog's next save append a new row.
            if (v == tv_add_more) {
                j = arrMedication.size();
                show_dialog();
            }
            if (v == btn_add_patient) {
                ll_patient.setVisibility(View.VISIBLE);
            }
            // Saves the inline form as the row at index j. The first row goes to index 0 and j
            // becomes 1; after that j equals the count, so rows append, while a j below the count
            // replaces that row. New rows get pre id "0".
            if (v == add_priscrption) {


                if (validation()) {
                    if (this.getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    // After the first row the inline form is hidden and further rows are added
                    // through the dialog opened by tv_add_more.
                    ll_first_med.setVisibility(View.GONE);
                    tv_add_more.setVisibility(View.VISIBLE);

                    // Editing an existing row: replace it at the same position
                    if (arrMedication != null) {
                        if (arrMedication.size() > 0 && arrMedication.size() > j) {
                            arrMedication.remove(j);
                            arrDosageQty.remove(j);
                            arrDosageTime.remove(j);
                            arrSos.remove(j);
                            arrDuration.remove(j);
                            arrRemarks.remove(j);
                            arrPreId.remove(j);
                            arrMedId.remove(j);
                        }
                    }


                    arrMedication.add(j, et_medication_search.getText().toString());
                    arrDosageQty.add(j, Dosage_Qty.getText().toString());
                    // validation() has just set these flags from the boxes; the checks here only
                    // raise them again.
                    if (d_morning.isChecked()) {
                        v_mor = "1";
                    }
                    if (d_after.isChecked()) {
                        v_aft = "1";
                    }
                    if (d_evening.isChecked()) {
                        v_eve = "1";
                    }
                    // Dose pattern in morning-afternoon-evening order, e.g. morning and evening
                    // ticked give "1-0-1".
                    String Dosge_Time = v_mor + "-" + v_aft + "-" + v_eve;
                    arrDosageTime.add(j, Dosge_Time);
                    arrSos.add(j, d_sos.isChecked() ? "1" : "0");
                    arrDuration.add(j, Duration.getText().toString());
                    arrRemarks.add(j, pre_Remark.getText().toString());
                    arrPreId.add(j, "0");
                    arrMedId.add(j, med_id);
                    med_id = "0";

                    j++;

                    // MedicineAdapter is rebuilt on each save; its getView reads the arr* lists
                    // directly, so the second argument does not change what a row shows.
                    adapter = new MedicineAdapter(this, arrMedication, arrDosageTime);
                    lv_prescription.setAdapter(adapter);
                    setRxListHeight();
                    et_medication_search.setText("");
                    Dosage_Qty.setText("");
                    Duration.setText("");
                    pre_Remark.setText("");
                    d_morning.setChecked(false);
                    d_after.setChecked(false);
                    d_evening.setChecked(false);
                    d_sos.setChecked(false);
                    v_mor = "0";
                    v_aft = "0";
                    v_eve = "0";
                    // The Add label is restored and all flags reset so the next entry starts
                    // clean.
                    add_priscrption.setText("Add");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_medication_search.getWindowToken(), 0);
                }

            }
            // Saves the dialog only when validation_dialog passes, closing it first; the row is
            // written at j, replacing the row already there when j is below the count.
            if (v == add_priscrption_dialog) {


                if (validation_dialog()) {
                    dialog.dismiss();
                    if (this.getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }

                    // An edited row keeps its prescription id and medicine id; a new row has "0".
                    String pre_id = "0";
                    if (arrMedication != null) {
                        if (arrMedication.size() > 0 && arrMedication.size() > j) {
                            arrMedication.remove(j);
                            arrDosageQty.remove(j);
                            arrDosageTime.remove(j);
                            arrSos.remove(j);
                            arrDuration.remove(j);
                            arrRemarks.remove(j);
                            pre_id = arrPreId.remove(j);
                            med_id = arrMedId.remove(j);
                        }
                    }

                    arrMedication.add(j, et_medicine_search_dialog.getText().toString());
                    arrDosageQty.add(j, Dosage_Qty_dialog.getText().toString());
                    if (d_morning_dialog.isChecked()) {
                        v_mor = "1";
                    }
                    if (d_after_dialog.isChecked()) {
                        v_aft = "1";
                    }
                    if (d_evening_dialog.isChecked()) {
                        v_eve = "1";
                    }
                    String Dosge_Time = v_mor + "-" + v_aft + "-" + v_eve;
                    arrDosageTime.add(j, Dosge_Time);
                    arrSos.add(j, d_sos_dialog.isChecked() ? "1":"0");
                    arrDuration.add(j, Duration_dialog.getText().toString());
                    arrRemarks.add(j, pre_Remark_dialog.getText().toString());
                    arrPreId.add(j, pre_id);
                    arrMedId.add(j, med_id);
                    med_id = "0";

                    // j moves past the written row; after an edit it points into the list, which
                    // is why tv_add_more resets it to the count before the next append.
                    j++;

                    adapter = new MedicineAdapter(this, arrMedication, arrDosageTime);
                    lv_prescription.setAdapter(adapter);
                    setRxListHeight();
                    et_medicine_search_dialog.setText("");
                    Dosage_Qty_dialog.setText("");
                    Duration_dialog.setText("");
                    pre_Remark_dialog.setText("");
                    d_morning_dialog.setChecked(false);
                    d_after_dialog.setChecked(false);
                    d_evening_dialog.setChecked(false);
                    d_sos_dialog.setChecked(false);
                    v_mor = "0";
                    v_aft = "0";
                    v_eve = "0";
                    add_priscrption_dialog.setText("Add");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_medicine_search_dialog.getWindowToken(), 0);
                }

            }

            // Clear empties the inline form only; saved rows are untouched.
            if (v == clearpriscrption) {
                add_priscrption.setText("Add");
                et_medication_search.setText("");
                Dosage_Qty.setText("");
                Duration.setText("");
                pre_Remark.setText("");
                d_morning.setChecked(false);
                d_after.setChecked(false);
                d_evening.setChecked(false);
                d_sos.setChecked(false);
                v_mor = "0";
                v_aft = "0";
                v_eve = "0";
            }
            // Tapping a remark field opens its full suggestion list.
            if (v == pre_Remark) {
                pre_Remark.setFocusableInTouchMode(false);
                pre_Remark.setFocusable(true);
                pre_Remark.showDropDown();
            }
            if (v == pre_Remark_dialog) {
                pre_Remark_dialog.setFocusableInTouchMode(false);
                pre_Remark_dialog.setFocusable(true);
                pre_Remark_dialog.showDropDown();
            }
            // Generate checks the form with validate() and only then sends the save request.
            if (v == btn_generate_prescrption) {
                if (validate())
                    callAddPrescriptionMethod();
            }

            // Delete asks first; yes sends the delete request, whose reply finishes the screen.
            if (v == btn_delete_prescrption) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete prescription?")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    callDeletePrescriptionMethod();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        })

                        .setNegativeButton("no", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try { dialog.dismiss();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                AlertDialog alert11 =   builder.create();
                alert11.show();


            }
            // Adds typed complaint text once, skipping a case-insensitive duplicate, with
            // catalogue and visit ids "0"; the list is redrawn and the field cleared either way,
            // and empty text only shows a toast. The three blocks after this do the same for
            // investigations, diagnoses and observations.
            if (v == btn_add_complaint) {
                String value = et_complaint.getText().toString();
                if (!value.isEmpty()) {
                    String found = "n";
                    for (int k = 0; k < complaintNameList.size(); k++) {
                        if (value.equalsIgnoreCase(complaintNameList.get(k))) {
                            found = "y";
                        }
                    }
                    if (found.equalsIgnoreCase("n")) {
                        visit_complaintIdList.add("0");
                        complaintNameList.add(value);
                        complaintIdList.add("0");
                    }
                    complaint_adapter = new ComplaintAdapter(AddPrescription.this);
                    lv_complaint.setAdapter(complaint_adapter);
                    setComplaintListHeight();
                    et_complaint.setText("");
                } else {
                    Toast.makeText(this, "Please enter complaint", Toast.LENGTH_SHORT).show();

                }
            }

            if (v == btn_add_investigation_suggested) {
                String value = et_investigation_suggested.getText().toString();
                if (!value.isEmpty()) {
                    String found = "n";
                    for (int k = 0; k < investigationNameList.size(); k++) {
                        if (value.equalsIgnoreCase(investigationNameList.get(k))) {
                            found = "y";
                        }
                    }
                    if (found.equalsIgnoreCase("n")) {
                        ViIdList.add("0");
                        investigationNameList.add(value);
                        investigationIdList.add("0");
                    }
                    investigation_adapter = new InvestigationAdapter(AddPrescription.this);
                    lv_investigation_suggested.setAdapter(investigation_adapter);
                    setInvestigationListHeight();
                    et_investigation_suggested.setText("");
                } else {
                    Toast.makeText(this, "Please enter investigation", Toast.LENGTH_SHORT).show();

                }
            }

            if (v == btn_add_diagnosis) {
                String value = et_diagnosis.getText().toString();
                if (!value.isEmpty()) {
                    String found = "n";
                    for (int k = 0; k < diagnosisNameList.size(); k++) {
                        if (value.equalsIgnoreCase(diagnosisNameList.get(k))) {
                            found = "y";
                        }
                    }
                    if (found.equalsIgnoreCase("n")) {
                        visit_diagnosisIdList.add("0");
                        diagnosisNameList.add(value);
                        diagnosisIdList.add("0");
                    }
                    diagnosis_adapter = new DiagnosisAdapter(AddPrescription.this);
                    lv_diagnosis.setAdapter(diagnosis_adapter);
                    setDiagnosisListHeight();
                    et_diagnosis.setText("");
                } else {
                    Toast.makeText(this, "Please enter diagnosis", Toast.LENGTH_SHORT).show();

                }
            }

            if (v == btn_add_observation) {
                String value = et_observation.getText().toString();
                if (!value.isEmpty()) {
                    String found = "n";
                    for (int k = 0; k < observationNameList.size(); k++) {
                        if (value.equalsIgnoreCase(observationNameList.get(k))) {
                            found = "y";
                        }
                    }
                    if (found.equalsIgnoreCase("n")) {
                        visit_observationIdList.add("0");
                        observationNameList.add(value);
                        observationIdList.add("0");
                    }
                    observation_adapter = new ObservationAdapter(AddPrescription.this);
                    lv_observation.setAdapter(observation_adapter);
                    setObservationListHeight();
                    et_observation.setText("");
                } else {
                    Toast.makeText(this, "Please enter observation", Toast.LENGTH_SHORT).show();

                }
            }

            // Prepares the Date the picker reads: today from mDay, mMonth and mYear, where setYear
            // counts from 1900, hence the subtraction. The hour and minute come from the field
            // text, or from mhour and mminute when it is empty.
            if (v == follow_up_time) {
                selecteddate_vital_dialog = new Date();
                selecteddate_vital_dialog.setDate(mDay);
                selecteddate_vital_dialog.setMonth(mMonth);
                int Year = mYear-1900;
                selecteddate_vital_dialog.setYear(Year);
                String sh="", st="",sf = "am";
                // Parse the current "hh:mm am/pm" text, or fall back to the last picked time
                if (!follow_up_time.getText().toString().isEmpty()) {
                    // The text is expected in the "hh:mm a" form written by updatetime(). For
                    // example, "05:30 PM" gives sh "5", st "30" and sf "PM"; "12:30 PM" gives sh
                    // "0", as 12 is the first hour of its half of the day. Text in any other
                    // shape throws here and is logged by the catch below.
                    sh = String.valueOf(Integer.parseInt(follow_up_time.getText().toString().split(":")[0]) % 12);
                    st = follow_up_time.getText().toString().split(":")[1].split(" ")[0];
                    sf = follow_up_time.getText().toString().split(":")[1].split(" ")[1];
                }else{
                    sh = String.valueOf(mhour);
                    st = String.valueOf(mminute);
                }

                // PM adds 12, so "05:30 PM" becomes hour 17 and "12:30 PM" becomes 12; AM keeps
                // the hour, so "12:15 AM" becomes 0. The empty-field path leaves sf at "am", so an
                // mhour such as 14 passes unchanged.
                int a = (sf.equalsIgnoreCase("pm"))?12:0;
                selecteddate_vital_dialog.setHours(Integer.parseInt(sh)+a);
                selecteddate_vital_dialog.setMinutes(Integer.parseInt(st));

                // The fragment reads selecteddate_vital_dialog statically, so it has to be set
                // before the picker is shown.
                DialogFragment timepickerDialog = new PropDialogFragment2();

                timepickerDialog.show(getSupportFragmentManager(), "timePicker");
            }
        } catch (Exception exception) {
            Global_Variable_Methods.inserterror(this, S1, exception, "AddPrescription", "Add_Items()", "None");
        }
    }

    /**
     * Checks the form before saving: a name and a 10-character mobile only when no patient id is
     * known, at least one medicine row, and a follow-up date and time when an appointment is to be
     * created. The first failure marks its field or shows a toast and returns false; an exception
     * is logged and the method returns true.
     */
    private boolean validate() {
        try {

            if (p_id.equalsIgnoreCase("")&&et_patient_name.getText().toString().trim().length() == 0) {
                et_patient_name.setError("Please enter patient name.");
                return false;
            } else if (p_id.equalsIgnoreCase("")&&et_patient_mobile.getText().toString().trim().length() != 10) {
                et_patient_mobile.setError("Please enter valid mobile no.");
                return false;
            } else  if (arrMedication.size()<1) {
                Toast.makeText(this, "Please enter medicine", Toast.LENGTH_SHORT).show();
                return false;
            } else   if (arrDosageTime.size()<1) {
                Toast.makeText(this, "Please enter dosage", Toast.LENGTH_SHORT).show();
                return false;
            }else if (chkbx_create_appt.isChecked() && (follow_up_time.getText().toString().isEmpty()||follow_up_date.getText().toString().isEmpty())) {
                Toast.makeText(this, "Please enter follow up date/time", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception exception) {
            Global_Variable_Methods.inserterror(this, S1, exception, "AddPrescription", "validate()", "None");
        }
        return true;
    }

    /**
     * Builds the save request from the whole screen and posts it; the reply comes to sendData
     * under "add", which opens the preview.
     */
    private void callAddPrescriptionMethod() {
        try {

            HashMap<String, String> param = new HashMap();
            // doc_id is the doctor chosen in the Rx spinner, while created_by is the logged-in
            // user.
            param.put("doc_id", rx_doc_id);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("created_by", S1);
            param.put("login_user_type", PrefsU_Id.getString("usertype", ""));
            param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            //Visit Data
            param.put("visit_id", visit_id);
            //Prescription Details
            param.put("rx_id", rx_id);
            // p_id is empty when the patient was typed rather than picked; the name, mobile,
            // email, age and gender are sent either way.
            param.put("p_id", p_id);
            param.put("p_age", et_patient_age.getText().toString());
            param.put("p_name", et_patient_name.getText().toString());
            param.put("p_email_id", et_patient_email.getText().toString());
            param.put("p_mobile_no", et_patient_mobile.getText().toString());
            // Gender is "Male", "Female", or empty when neither box is ticked.
            param.put("p_gender",rd_male.isChecked() ? "Male" : (rd_female.isChecked() ? "Female" : ""));

            param.put("fees", et_fees.getText().toString());
            param.put("discount", et_discount.getText().toString());
            param.put("net_amount", et_total.getText().toString());
            // Payment values go only when the payment dialog was saved; an empty cheque date is
            // sent as empty instead of being converted.
            if (paymentsave.equalsIgnoreCase("y")) {
                param.put("payment_date", Global_Variable_Methods.Date(bill_paymentdate.getText().toString()));
                param.put("amount_paid", b_amount);
                param.put("payment_mode", b_paymenttype);
                String cd = "";
                if (b_chequedate.length() > 0) {
                    cd = Global_Variable_Methods.Date(b_chequedate);
                }
                param.put("cheque_date", cd);
                param.put("cheque_no", b_chequeno);
                param.put("bank_branch", b_bank);
                param.put("payment_clinic_id", payment_clinic_id);
                param.put("payment_doc_id", payment_doc_id);
            }

            param.put("app_id", app_id);
            param.put("rx_date", Global_Variable_Methods.Date(rx_date.getText().toString()));
            // Row lists go as List.toString(), e.g. "[1 tab, 2 tab]"; remarks and the section
            // names go as JSON arrays, e.g. ["after food","x, y"], so a comma inside a value stays
            // apart from the list separator.
            param.put("med_id", arrMedId.toString());
            param.put("pre_id", arrPreId.toString());
            param.put("pv_medication", "");
            param.put("medication", arrMedication.toString());
            param.put("dosage_qty", arrDosageQty.toString());
            param.put("dosage_time", arrDosageTime.toString());
            param.put("sos", arrSos.toString());
            //for remarks
            JSONArray jsonArray = new JSONArray(arrRemarks);
            param.put("pre_remark_json", jsonArray.toString());
            param.put("duration", arrDuration.toString());
            param.put("rx_freetext", "n");
            param.put("clinic_id", RxCliniciId);

            // Text still in a section's field is appended as a new entry with ids "0" before the
            // lists are sent, so text typed but not added is still sent.
            if (!(et_complaint.getText().toString().isEmpty())) {
                visit_complaintIdList.add("0");
                complaintIdList.add("0");
                complaintNameList.add(et_complaint.getText().toString());
            }
            jsonArray = new JSONArray(complaintNameList);
            param.put("complaint_name", jsonArray.toString());
            param.put("complaint_id", complaintIdList.toString());
            param.put("visit_complaint_id", visit_complaintIdList.toString());

            //Observation

            if (!(et_observation.getText().toString().isEmpty())) {
                visit_observationIdList.add("0");
                observationIdList.add("0");
                observationNameList.add(et_observation.getText().toString());
            }
            jsonArray = new JSONArray(observationNameList);
            param.put("observation_name", jsonArray.toString());
            param.put("observation_id", observationIdList.toString());
            param.put("visit_observation_id", visit_observationIdList.toString());

            //Instruction
            param.put("instruction", et_instruction.getText().toString());
            //Diagnosis
            if (!(et_diagnosis.getText().toString().isEmpty())) {
                visit_diagnosisIdList.add("0");
                diagnosisIdList.add("0");
                diagnosisNameList.add(et_diagnosis.getText().toString());
            }
            jsonArray = new JSONArray(diagnosisNameList);
            param.put("diagnosis_name", jsonArray.toString());
            param.put("diagnosis_id", diagnosisIdList.toString());
            param.put("visit_diagnosis_id", visit_diagnosisIdList.toString());
            //Investigation Suggested

            if (!et_investigation_suggested.getText().toString().isEmpty()) {
                ViIdList.add("0");
                investigationIdList.add("0");
                investigationNameList.add(et_investigation_suggested.getText().toString());
            }

            jsonArray = new JSONArray(investigationNameList);
            param.put("ix_name", jsonArray.toString());
            param.put("ix_id", investigationIdList.toString());
            param.put("vi_id", ViIdList.toString());

            param.put("follow_up_date", Global_Variable_Methods.Date(follow_up_date.getText().toString()));
            // The follow-up time is upper-cased, e.g. "05:30 pm" becomes "05:30 PM".
            param.put("follow_up_time", follow_up_time.getText().toString().toUpperCase());
            param.put("follow_up_create_appt", chkbx_create_appt.isChecked() ? "y" : "n");
            param.put("follow_up_cancel_appt", chkbx_cancel_appt.isChecked() ? "y" : "n");
            param.put("follow_up_app_id", follow_up_app_id);


            param.put("action", action);
            param.put("source", "mobile");
            // The stored push registration id is sent as gcm, empty when none is stored.
            SharedPreferences prefs = getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
            String registrationId = prefs.getString("regId", "");
            param.put("gcm", registrationId);

            new GetResponseFromAPI(AddPrescription.this, "prescription_update.php", param, "add", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "callAddPrescriptionMethod()", "None");
        }
    }

    /**
     * Asks the server to delete rx_id for p_id; the reply under "delete" stores the new
     * prescription list and finishes with RESULT_OK.
     */
    private void callDeletePrescriptionMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", S1);
            param.put("p_id", p_id);
            param.put("rx_id", rx_id);
            param.put("login_user_type", PrefsU_Id.getString("usertype", ""));
            param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("action", "delete");
            param.put("app_id", app_id);
            SharedPreferences prefs = getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
            String registrationId = prefs.getString("regId", "");
            param.put("gcm", registrationId);

            new GetResponseFromAPI(AddPrescription.this, "prescription_update.php", param, "delete", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "callDeletePrescriptionMethod()", "None");
        }
    }

     /**
      * Opens the payment dialog only when the local access table grants the add right on payments;
      * otherwise shows a toast.
      */
     public void showPaymentDialog(View v) {
        try {


            if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""),"activity","","payment").getAccess_add().equalsIgnoreCase("y"))
            {
                dialog_collect.show();
            }
            else
            {
                Toast.makeText(AddPrescription.this, "access denied", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "collect()", "None");
        }
    }








    /**
     * Returns false and sets the field error on an empty amount or any all-zero amount such as
     * "0", "00" or "0.00". On an exception it logs and returns true.
     */
    private boolean validation_payment() {
        boolean isValidate = true;
        try {

            if (bill_amount.getText().toString().length() == 0) {

                bill_amount.setError("Please Enter amount");
                return false;
            }
            // matches() requires the whole text to fit the pattern, so "10", "0.5" and "100" pass.
            if (bill_amount.getText().toString().matches("0*\\.?0*")) {

                bill_amount.setError("Amount cannot be zero");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "Visit_Details", "validate()", "None");
        }
        return isValidate;
    }

    // Handles server responses; flag names the request that produced them.
    @Override
    public void sendData(String result, String flag) {
        // The reply must carry resp_status "1" for any branch to run; otherwise nothing changes.
        // Unparsable JSON or a missing key throws and is logged.
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("resp_status");
            object.getString("resp_message");
            Type type = new TypeToken<List<DoctorPojo>>() {
            }.getType();
            Type rxType = new TypeToken<List<RxPojo>>() {
            }.getType();
            Gson gson = new Gson();

            if (status.equalsIgnoreCase("1")) {
                // Patient search reply: replaces alllist and rebuilds the dropdown in the same
                // order, each item as the name, a space and the mobile. An empty list leaves the
                // previous suggestions in place.
                if (flag.equalsIgnoreCase("patient_select")) {

                    JSONArray patient_array = object.getJSONArray("patient_list");
                    Type ReferalDoctorList = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    if (!TextUtils.isEmpty(patient_array.toString())) {
                        // userList and alllist become the same list object, so a later filter that
                        // reassigns alllist leaves userList as the raw reply.
                        userList = (ArrayList<PatientPojo>) gson.fromJson(patient_array.toString(), ReferalDoctorList);
                        alllist = userList;
                        int list_size = userList.size();
                        if (list_size > 0) {
                            patient_adapter.clear();
                            Log.i("ADAPTER_SIZE", "" + list_size);
                            for (int i = 0; i < list_size; i++) {
                                patient_adapter.add(userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
                                Log.i("ADDED", userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
                            }
                            Log.i("UPDATE", "4");
                            patient_adapter.notifyDataSetChanged();
                            et_patient_name.showDropDown();
                        }
                    }
                }
                else if (flag.equalsIgnoreCase("callPatientByNumber")) {

                    // Number lookup reply: a fresh dialog lists the patients with that mobile; a
                    // pick fills the name, email, age and gender and sets p_id, and Skip closes it
                    // keeping the typed data.
                    JSONArray j_arr = object.getJSONArray("patient_list");

                    type = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    // patientlist backs both the dialog's PatientAdapter and the pick handler, so
                    // a picked position indexes it directly.
                    patientlist = (ArrayList<PatientPojo>) gson.fromJson(j_arr.toString(), type);
                    dialog_patient_by_no = new Dialog(this);
                    dialog_patient_by_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_patient_by_no.setContentView(R.layout.dialogpatientlist);
                    dialog_patient_by_no.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView tv_skip = (TextView) dialog_patient_by_no.findViewById(R.id.tv_skip);
                    tv_skip.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                dialog_patient_by_no.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ListView lv_patientlist = (ListView) dialog_patient_by_no.findViewById(R.id.lv_patientlist);

                    tv_phn_no = (TextView) dialog_patient_by_no.findViewById(R.id.tv_phn_no);
                    tv_phn_no.setText("List of patient with \n phone no." + et_patient_mobile.getText().toString());
                    lv_patientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                dialog_patient_by_no.dismiss();
                                patientClicked = true;
                                selectedPatientName = patientlist.get(position).getP_Name();
                                // setText on the name runs the patient watcher, which clears
                                // patientClicked but then restores p_id from old_p_id because the
                                // text equals selectedPatientName.
                                et_patient_name.setText(selectedPatientName);
                                p_id = patientlist.get(position).getP_Id();
                                old_p_id = patientlist.get(position).getP_Id();
                                String p_email = patientlist.get(position).getP_Email_Id();
                                patientlist.get(position).getP_Mobile_No();
                                String p_age = patientlist.get(position).getAge();

                                ll_patient.setVisibility(View.VISIBLE);
                                if (patientlist.get(position).getP_Gender().equalsIgnoreCase("Male")) {
                                    rd_male.setChecked(true);
                                } else if (patientlist.get(position).getP_Gender().equalsIgnoreCase("Female")) {
                                    rd_female.setChecked(true);
                                }
                                et_patient_email.setText(p_email);
                                et_patient_age.setText(p_age);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    patientAdapter = new PatientAdapter(this, patientlist);

                    lv_patientlist.setAdapter(patientAdapter);
                    dialog_patient_by_no.show();
                } else if (flag.equalsIgnoreCase("payment_doctor_list")) {
                    // Payment doctors: a "---" entry with id "0" is put first, so the spinner
                    // starts on it and payment_doc_id becomes "0" until a doctor is chosen.
                    type = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    JSONArray jarr_doctor_list = object.getJSONArray("doctor_list");
                    tDocList = gson.fromJson(jarr_doctor_list.toString(), type);
                    DoctorPojo doctorselect = new DoctorPojo();
                    doctorselect.setDoc_Id("0");
                    doctorselect.setDoc_First_Name("---");
                    doctorselect.setDoc_Last_Name("");
                    tDocList.add(0, doctorselect);
                    doctoradapterPayment = new DoctorAdapterTobeTreatedBy(this, tDocList);
                    sp_doc_payment.setAdapter(doctoradapterPayment);

                } else if (flag.equalsIgnoreCase("prescription_remark_list")) {


                    // Remark list: copies each remark into array_remarks and sets a fresh adapter
                    // on both remark fields.
                    JSONArray json_remarks = object.getJSONArray("prescription_remark_list");

                    if (!TextUtils.isEmpty(json_remarks.toString())) {
                        remarks_list = gson.fromJson(json_remarks.toString(), rxType);
                        if (remarks_list.size() > 0) {
                            array_remarks = new String[remarks_list.size()];

                            for (int i = 0; i < remarks_list.size(); i++) {
                                array_remarks[i] = remarks_list.get(i).getRemarks();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown, array_remarks);

                            pre_Remark.setFocusable(false);
                            pre_Remark.setThreshold(0);

                            pre_Remark.setAdapter(adapter);

                            pre_Remark_dialog.setFocusable(false);
                            pre_Remark_dialog.setThreshold(0);

                            pre_Remark_dialog.setAdapter(adapter);
                        }
                    }


                } else if (flag.equalsIgnoreCase("all_medicine_list")) {
                    // Medicine search reply: replaces all_medicine_list and the dropdown items in
                    // the same order, then opens the inline field's dropdown.
                    JSONArray medicine_list = object.getJSONArray("medicine_list");

                    if (!TextUtils.isEmpty(medicine_list.toString())) {
                        all_medicine_list = gson.fromJson(medicine_list.toString(), rxType);
                        int list_size = all_medicine_list.size();
                        if (list_size > 0) {
                            medicine_adapter.clear();
                            for (int i = 0; i < list_size; i++) {
                                medicine_adapter.add(all_medicine_list.get(i).getMedicine());
                            }
                            medicine_adapter.notifyDataSetChanged();
                            et_medication_search.showDropDown();
                        }
                    }

                } else if (flag.equalsIgnoreCase("doctor_list")) {
                    // Rx doctors: in update mode the stored doctor is selected; in add mode
                    // nothing is selected here, and rx_doc_id comes from onItemSelected when the
                    // spinner reports its selection.
                    tDocList = gson.fromJson(object.getJSONArray("doctor_list").toString(), type);
                    doctoradapter = new DoctorAdapterRx(this, tDocList);
                    sp_doc_rx.setAdapter(doctoradapter);

                    if (action.equalsIgnoreCase("update")) {
                        for (int i = 0; i < tDocList.size(); i++) {

                            // Stops at the first doctor whose id matches rx_doc_id; with no match
                            // the spinner keeps its default.
                            if (tDocList.get(i).getDoc_Id().equalsIgnoreCase(rx_doc_id)) {
                                sp_doc_rx.setSelection(i);
                                break;
                            }

                        }
                    }
                } else if (flag.equalsIgnoreCase("list")) {


                    // Stored prescription: each medicine becomes a row in the parallel lists with
                    // its stored id as pre id and "1" as medicine id; j is set to the row count so
                    // new rows append, and the first details row fills the rest of the form.
                    JSONArray m_list = object.getJSONArray("rx_medicine_list");
                    JSONArray detail_list = object.getJSONArray("rx_details");


                    medicine_list = gson.fromJson(m_list.toString(), rxType);
                    rxDetailsList = gson.fromJson(detail_list.toString(), rxType);
                    for (int i = 0; i < medicine_list.size(); i++) {


                        arrMedId.add(i, "1");
                        arrPreId.add(i, medicine_list.get(i).getId().trim());
                        arrMedication.add(i, medicine_list.get(i).getMedication().trim());
                        arrDosageQty.add(i, medicine_list.get(i).getDosage_qty().trim());
                        arrSos.add(i, medicine_list.get(i).getSos().trim());
                        arrDosageTime.add(i, medicine_list.get(i).getDosage_time().trim());
                        arrRemarks.add(i, medicine_list.get(i).getRemarks().trim());
                        arrDuration.add(i, medicine_list.get(i).getDuration().trim());
                    }


                    this.j = medicine_list.size();

                    // setRxDetails ends with setClinics, whose selection fetches the doctor list,
                    // so the doctor_list branch can then select the rx_doc_id set here.
                    setRxDetails(rxDetailsList.get(0));

                    // MedicineAdapter here receives arrDosageQty as its second list, but rows are
                    // drawn from the arr* lists either way.
                    adapter = new MedicineAdapter(AddPrescription.this, arrMedication, arrDosageQty);
                    lv_prescription.setAdapter(adapter);

                    setRxListHeight();

                    tv_add_more.setVisibility(View.VISIBLE);
                    ll_first_med.setVisibility(View.GONE);

                    // Each stored section entry keeps its visit row id, name and catalogue id
                    // aligned in the three lists; the same pattern follows for investigations,
                    // diagnoses and observations.
                    Type complaint_type = new TypeToken<List<ComplaintPojo>>() {
                    }.getType();
                    visit_complaint_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_complaint_list").toString(), complaint_type);

                    for (int i = 0; i < visit_complaint_list.size(); i++) {
                        visit_complaintIdList.add(visit_complaint_list.get(i).getId());
                        complaintNameList.add(visit_complaint_list.get(i).getComplaint_name());
                        complaintIdList.add(visit_complaint_list.get(i).getComplaint_id());

                    }

                    complaint_adapter = new ComplaintAdapter(this);
                    lv_complaint.setAdapter(complaint_adapter);
                    setComplaintListHeight();


                    Type investigation_type = new TypeToken<List<InvestigationPojo>>() {
                    }.getType();
                    visit_investigation_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_investigation_list").toString(), investigation_type);

                    for (int i = 0; i < visit_investigation_list.size(); i++) {
                        ViIdList.add(visit_investigation_list.get(i).getId());
                        investigationNameList.add(visit_investigation_list.get(i).getIx_name());
                        investigationIdList.add(visit_investigation_list.get(i).getIx_id());
                    }
                    investigation_adapter = new InvestigationAdapter(this);
                    lv_investigation_suggested.setAdapter(investigation_adapter);

                    setInvestigationListHeight();


                    Type diagnosis_type = new TypeToken<List<DiagnosisPojo>>() {
                    }.getType();
                    visit_diagnosis_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_diagnosis_list").toString(), diagnosis_type);

                    for (int i = 0; i < visit_diagnosis_list.size(); i++) {

                        visit_diagnosisIdList.add(visit_diagnosis_list.get(i).getId());
                        diagnosisNameList.add(visit_diagnosis_list.get(i).getDiagnosis_name());
                        diagnosisIdList.add(visit_diagnosis_list.get(i).getDiagnosis_id());

                    }
                    diagnosis_adapter = new DiagnosisAdapter(this);
                    lv_diagnosis.setAdapter(diagnosis_adapter);

                    setDiagnosisListHeight();

                    Type observation_type = new TypeToken<List<ObservationPojo>>() {
                    }.getType();
                    visit_observation_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_observation_list").toString(), observation_type);

                    for (int i = 0; i < visit_observation_list.size(); i++) {

                        visit_observationIdList.add(visit_observation_list.get(i).getId());
                        observationNameList.add(visit_observation_list.get(i).getObservation_name());
                        observationIdList.add(visit_observation_list.get(i).getObservation_id());

                    }
                    observation_adapter = new ObservationAdapter(this);
                    lv_observation.setAdapter(observation_adapter);
                    setObservationListHeight();

                } else if (flag.equalsIgnoreCase("add")) {
                    // Save reply: marks the dashboard and prescription list for reload, stores the
                    // returned list globally and opens the preview with request code 121;
                    // onActivityResult closes this screen when the preview returns.
                    PatientDashboard.reload = true;
                    if (action.equalsIgnoreCase("update")) {
                        Global_Variable_Methods.fromRxupdate = true;
                    }
                    Global_Variable_Methods.isRxupdated = true;
                    prescription_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_list").toString(), rxType);
                    Global_Variable_Methods.setRx_list(prescription_list);
                    Global_Variable_Methods.setComingFromThisActivity(this);
                    Intent intent = new Intent(this, PrescriptionPreview.class);
                    intent.putExtra("pv_id", "");
                    intent.putExtra("p_id", p_id);
                    intent.putExtra("rx_id", new JSONObject(result).getString("rx_id"));
                    intent.putExtra("email", this.email_id);

                    startActivityForResult(intent, 121);

                } else if (flag.equalsIgnoreCase("delete")) {
                    // Delete reply: stores the returned list, marks prescriptions updated and
                    // returns RESULT_OK with the original intent.
                    Global_Variable_Methods.isRxupdated = true;
                    prescription_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_list").toString(), rxType);
                    Global_Variable_Methods.setRx_list(prescription_list);
                    Intent intent = getIntent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (flag.equalsIgnoreCase("treatment_list")) {

                    // Clinic catalogues: in add mode the consultation fee fills fees and total,
                    // and each of the four catalogues becomes an array of names for its field's
                    // suggestions.
                    if (!action.equalsIgnoreCase("update")) {

                        // Setting et_fees runs its watcher, which writes fees minus discount to
                        // the total; the next line then sets the total to the fee itself.
                        et_fees.setText(object.getString("consultation_fees"));
                        et_total.setText(object.getString("consultation_fees"));

                    }

                    Type complaint_type = new TypeToken<List<ComplaintPojo>>() {
                    }.getType();
                    final ArrayList<ComplaintPojo> complaintPojoArrayList = gson.fromJson(object.getJSONArray("complaint_list").toString(), complaint_type);
                    complaint_array = new String[complaintPojoArrayList.size()];
                    // The name arrays keep catalogue order, and a pick is matched back to its pojo
                    // by name.
                    int i = 0;
                    while (i <= complaintPojoArrayList.size() - 1) {
                        complaint_array[i] = complaintPojoArrayList.get(i).getComplaint_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_complaint = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, complaint_array);

                    et_complaint.setThreshold(0);
                    et_complaint.setAdapter(adapter_complaint);

                    // A picked complaint is matched to the first catalogue entry with that name;
                    // if the name is not listed yet it is added with its catalogue id and visit id
                    // "0". The list is redrawn and the field cleared either way, and the three
                    // pickers below work the same way.
                    et_complaint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < complaintPojoArrayList.size(); i++) {
                                    if (adapter_complaint.getItem(position).equalsIgnoreCase(complaintPojoArrayList.get(i).getComplaint_name())) {
                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < complaintNameList.size(); k++) {
                                            if (complaintPojoArrayList.get(i).getComplaint_name().equalsIgnoreCase(complaintNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            visit_complaintIdList.add("0");
                                            complaintNameList.add(complaintPojoArrayList.get(i).getComplaint_name());
                                            complaintIdList.add(complaintPojoArrayList.get(i).getComplaint_id());
                                        }

                                        complaint_adapter = new ComplaintAdapter(AddPrescription.this);
                                        lv_complaint.setAdapter(complaint_adapter);
                                        setComplaintListHeight();
                                        et_complaint.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {


                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }
                        }
                    });

                    Type investigation_type = new TypeToken<List<InvestigationPojo>>() {
                    }.getType();
                    final ArrayList<InvestigationPojo> investigationPojoArrayList = gson.fromJson(object.getJSONArray("investigation_list").toString(), investigation_type);
                    String[] investigation_array = new String[investigationPojoArrayList.size()];
                    i = 0;
                    while (i <= investigationPojoArrayList.size() - 1) {
                        investigation_array[i] = investigationPojoArrayList.get(i).getIx_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_investigation = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, investigation_array);

                    et_investigation_suggested.setThreshold(0);
                    et_investigation_suggested.setAdapter(adapter_investigation);
                    et_investigation_suggested.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < investigationPojoArrayList.size(); i++) {
                                    if (adapter_investigation.getItem(position).equalsIgnoreCase(investigationPojoArrayList.get(i).getIx_name())) {
                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < investigationNameList.size(); k++) {
                                            if (investigationPojoArrayList.get(i).getIx_name().equalsIgnoreCase(investigationNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            ViIdList.add("0");
                                            investigationNameList.add(investigationPojoArrayList.get(i).getIx_name());
                                            investigationIdList.add(investigationPojoArrayList.get(i).getIx_id());
                                        }

                                        investigation_adapter = new InvestigationAdapter(AddPrescription.this);
                                        lv_investigation_suggested.setAdapter(investigation_adapter);
                                        setInvestigationListHeight();
                                        et_investigation_suggested.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                    Type diagnosis_type = new TypeToken<List<DiagnosisPojo>>() {
                    }.getType();
                    final ArrayList<DiagnosisPojo> diagnosisPojoArrayList = gson.fromJson(object.getJSONArray("diagnosis_list").toString(), diagnosis_type);
                    String[] diagnosis_array = new String[diagnosisPojoArrayList.size()];
                    i = 0;
                    while (i <= diagnosisPojoArrayList.size() - 1) {
                        diagnosis_array[i] = diagnosisPojoArrayList.get(i).getDiagnosis_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_diagnosis = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, diagnosis_array);

                    et_diagnosis.setThreshold(0);
                    et_diagnosis.setAdapter(adapter_diagnosis);
                    et_diagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < diagnosisPojoArrayList.size(); i++) {
                                    if (adapter_diagnosis.getItem(position).equalsIgnoreCase(diagnosisPojoArrayList.get(i).getDiagnosis_name())) {
                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < diagnosisNameList.size(); k++) {
                                            if (diagnosisPojoArrayList.get(i).getDiagnosis_name().equalsIgnoreCase(diagnosisNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            visit_diagnosisIdList.add("0");
                                            diagnosisNameList.add(diagnosisPojoArrayList.get(i).getDiagnosis_name());
                                            diagnosisIdList.add(diagnosisPojoArrayList.get(i).getDiagnosis_id());
                                        }

                                        diagnosis_adapter = new DiagnosisAdapter(AddPrescription.this);
                                        lv_diagnosis.setAdapter(diagnosis_adapter);
                                        setDiagnosisListHeight();
                                        et_diagnosis.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                    Type observation_type = new TypeToken<List<ObservationPojo>>() {
                    }.getType();
                    final ArrayList<ObservationPojo> observationPojoArrayList = gson.fromJson(object.getJSONArray("observation_list").toString(), observation_type);
                    String[] observation_array = new String[observationPojoArrayList.size()];
                    i = 0;
                    while (i <= observationPojoArrayList.size() - 1) {
                        observation_array[i] = observationPojoArrayList.get(i).getObservation_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_observation = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, observation_array);

                    et_observation.setThreshold(0);
                    et_observation.setAdapter(adapter_observation);
                    et_observation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < observationPojoArrayList.size(); i++) {
                                    if (adapter_observation.getItem(position).equalsIgnoreCase(observationPojoArrayList.get(i).getObservation_name())) {


                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < observationNameList.size(); k++) {
                                            if (observationPojoArrayList.get(i).getObservation_name().equalsIgnoreCase(observationNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            visit_observationIdList.add("0");
                                            observationNameList.add(observationPojoArrayList.get(i).getObservation_name());
                                            observationIdList.add(observationPojoArrayList.get(i).getObservation_id());
                                        }


                                        observation_adapter = new ObservationAdapter(AddPrescription.this);
                                        lv_observation.setAdapter(observation_adapter);
                                        setObservationListHeight();
                                        et_observation.setText("");


                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                }
            }
        } catch (Exception e) {


            Global_Variable_Methods.inserterror(this, S1, e, "AddPrescription", "sendData()", "yes");
        }
    }

    /**
     * Tells the two Rx spinners apart by the parent of the selected view. A clinic choice stores
     * its id and name and fetches that clinic's doctors and catalogue lists; a doctor choice
     * stores the doctor's id and name.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            if (v.getParent() == sp_clinic_rx) {
                if (userListclinic != null && userListclinic.size() > 0) {
                    RxCliniciId = userListclinic.get(position).getCli_id();
                    c_name = userListclinic.get(position).getCli_name();
                    callGetDoctorListByClinic(RxCliniciId);
                    callGetTreatmentsMethod();
                }

            } else if (v.getParent() == sp_doc_rx) {
                DoctorPojo doctorselect = (DoctorPojo) doctoradapter.getItem(position);
                rx_doc_id = doctorselect.getDoc_Id();
                rx_doc_name = doctorselect.getDoc_Name();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "onItemSelected()", "None");
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Fetches the doctors of clinic_id for the prescription screen; sendData handles the reply
     * under "doctor_list".
     */
    public void callGetDoctorListByClinic(String clinic_id) {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("clinic_id", clinic_id);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("source", "mobile");
                param.put("screen", "prescription");
                param.put("version", Global_Variable_Methods.version);
                GetResponseFromAPI apiCall = new GetResponseFromAPI(AddPrescription.this, "doctor_list_byclinic.php", param, "doctor_list", true);
                apiCall.execute();
            } else {
                Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the selected clinic's consultation fee and its complaint, investigation, diagnosis
     * and observation catalogues, but not treatment plans; the reply is handled under
     * "treatment_list".
     */
    private void callGetTreatmentsMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPrescription.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("doc_id", S1);
                param.put("clinic_id", RxCliniciId);
                param.put("p_id", p_id);
                param.put("ix_clinic_id", PrefsU_Id.getString("clinicIds", ""));
                param.put("type", "treatment_update");
                param.put("treatment_plan_list", "n");
                param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
                param.put("ix_list", "y");
                param.put("diagnosis_list", "y");
                param.put("observation_list", "y");
                param.put("complaint_list", "y");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                GetResponseFromAPI apiCall = new GetResponseFromAPI(AddPrescription.this, "get_data_informations.php", param, "treatment_list", true);
                apiCall.execute();

            } else {
                Toast.makeText(AddPrescription.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the stored prescription: clinic, doctor, date, instruction, fees,
     * discount and follow-up, plus the patient fields when opened from the list. The clinic,
     * doctor and date are then locked, and setClinics selects the stored clinic.
     */
    private void setRxDetails(RxPojo rxDetails) {
        try {
            btn_generate_prescrption.setText("Save");
            RxCliniciId = rxDetails.getClinic_id();
            rx_doc_id = rxDetails.getDoc_id();
            str_rx_date = rxDetails.getRx_date();
            et_instruction.setText(rxDetails.getInstruction());
            if (isFrom.equalsIgnoreCase("list")) {
                patientClicked = true;
                selectedPatientName = rxDetails.getP_name();
                p_id = rxDetails.getP_id();
                old_p_id = rxDetails.getP_id();
                String p_email = rxDetails.getP_email_id();
                String p_mobile = rxDetails.getP_mobile_no();
                String p_age = rxDetails.getAge();
                if (rxDetails.getP_gender().equalsIgnoreCase("Male")) {
                    rd_male.setChecked(true);
                } else if (rxDetails.getP_gender().equalsIgnoreCase("Female")) {
                    rd_female.setChecked(true);
                }
                et_patient_mobile.setText(p_mobile);
                et_patient_email.setText(p_email);
                et_patient_age.setText(p_age);
                et_patient_name.setText(selectedPatientName);
                et_patient_name.setClickable(false);
                et_patient_name.setFocusable(false);
                et_patient_name.setFocusableInTouchMode(false);
                et_medication_search.requestFocus();
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                if (action.equalsIgnoreCase("update")) {
                    btn_add_patient.setVisibility(View.GONE);
                    ll_patient.setVisibility(View.GONE);
                }
            }

            // Setting fees and discount fires their watchers, which recompute the total.
            et_fees.setText(rxDetails.getPv_professional_fees());
            et_discount.setText(rxDetails.getDiscount());
            follow_up_date.setText(Global_Variable_Methods.Date1(rxDetails.getFollow_up_date()));
            follow_up_time.setText(rxDetails.getFollow_up_time());
            // A follow-up already linked to an appointment hides both appointment checkboxes and
            // keeps its id for the save request.
            if (!rxDetails.getFollow_up_app_id().equalsIgnoreCase("0") && !rxDetails.getFollow_up_app_id().equalsIgnoreCase("")) {
                follow_up_app_id = rxDetails.getFollow_up_app_id();
                chkbx_create_appt.setText("Update Appointment");
                chkbx_create_appt.setVisibility(View.GONE);
                chkbx_cancel_appt.setVisibility(View.GONE);
            }
            rx_date.setText(Global_Variable_Methods.Date1(str_rx_date));
            sp_clinic_rx.setEnabled(false);
            sp_clinic_rx.setFocusable(false);
            sp_clinic_rx.setFocusableInTouchMode(false);
            sp_clinic_rx.setClickable(false);
            rx_date.setClickable(false);
            rx_date.setEnabled(false);
            sp_doc_rx.setEnabled(false);
            sp_doc_rx.setFocusable(false);
            sp_doc_rx.setFocusableInTouchMode(false);
            sp_doc_rx.setClickable(false);
            setClinics();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //************************** Listheight ***********************************


    public void setRxListHeight() {
        // Sizes the medicine list to fit all its rows: each row is built and measured, and the
        // heights plus one divider between each pair are summed. Three 60-pixel rows with a
        // 2-pixel divider give 3 × 60 + 2 × 2 = 184.
        try {
            int totalHeight = 0;
            int adapterCount = arrMedication.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = adapter.getView(size, null, lv_prescription);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_prescription.getLayoutParams();
            params.height = totalHeight + (lv_prescription.getDividerHeight() * (adapterCount - 1));
            lv_prescription.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks the inline form before a row is saved: a medicine name, at least one timed dose or
     * SOS, and for timed doses a duration other than empty or "0". It returns false on the first
     * failure and true otherwise, also after a logged exception.
     */
    public boolean validation() {
        boolean isFilled = false;
        try {
            if (et_medication_search.getText().toString().trim().length() == 0) {
                et_medication_search.setError("Please Enter Medicine.");
                et_medication_search.requestFocus();
                return false;
            }
            // The flags are read afresh from the boxes, so a check that failed before leaves none
            // of its ticks behind.
            v_mor = "0";
            v_aft = "0";
            v_eve = "0";
            if (d_morning.isChecked()) {
                v_mor = "1";
            }
            if (d_after.isChecked()) {
                v_aft = "1";
            }
            if (d_evening.isChecked()) {
                v_eve = "1";
            }
            if ((v_mor.equalsIgnoreCase("0") && v_aft.equalsIgnoreCase("0") && v_eve.equalsIgnoreCase("0")) && !d_sos.isChecked()) {
                Toast.makeText(AddPrescription.this, "Please select dosage", Toast.LENGTH_SHORT).show();
                return isFilled;
            }
            if (Duration.getText().toString().equalsIgnoreCase("0")
                    || (TextUtils.isEmpty(Duration.getText().toString()))) {
                if (!d_sos.isChecked()) {
                    Duration.setError("Please enter valid no. of days");
                    return isFilled;
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "validation_dialog()", "None");
        }

        return true;
    }

    /**
     * Same measuring as setRxListHeight, for the complaint list, counted from complaintNameList.
     */
    public void setComplaintListHeight() {
        try {
            int totalHeight = 0;
            int adapterCount = complaintNameList.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = complaint_adapter.getView(size, null, lv_complaint);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_complaint.getLayoutParams();
            params.height = totalHeight + (lv_complaint.getDividerHeight() * (adapterCount - 1));
            lv_complaint.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same measuring as setRxListHeight, for the investigation list.
     */
    public void setInvestigationListHeight() {
        try {
            int totalHeight = 0;
            int adapterCount = investigationNameList.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = investigation_adapter.getView(size, null, lv_investigation_suggested);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_investigation_suggested.getLayoutParams();
            params.height = totalHeight + (lv_investigation_suggested.getDividerHeight() * (adapterCount - 1));
            lv_investigation_suggested.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same measuring as setRxListHeight, for the diagnosis list.
     */
    public void setDiagnosisListHeight() {
        try {
            int totalHeight = 0;
            int adapterCount = diagnosisNameList.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = diagnosis_adapter.getView(size, null, lv_diagnosis);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_diagnosis.getLayoutParams();
            params.height = totalHeight + (lv_diagnosis.getDividerHeight() * (adapterCount - 1));
            lv_diagnosis.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same measuring as setRxListHeight, for the observation list.
     */
    public void setObservationListHeight() {
        try {
            int totalHeight = 0;
            int adapterCount = observationNameList.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = observation_adapter.getView(size, null, lv_observation);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_observation.getLayoutParams();
            params.height = totalHeight + (lv_observation.getDividerHeight() * (adapterCount - 1));
            lv_observation.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Dialog counterpart of validation(), reading the dialog's widgets and recomputing the shared
     * v_* flags from them.
     */
    public boolean validation_dialog() {
        boolean isFilled = false;
        try {
            if (et_medicine_search_dialog.getText().toString().trim().length() == 0) {
                et_medicine_search_dialog.setError("Please Enter Medicine.");
                et_medicine_search_dialog.requestFocus();
                return false;
            }
            v_mor = "0";
            v_aft = "0";
            v_eve = "0";
            if (d_morning_dialog.isChecked()) {
                v_mor = "1";
            }
            if (d_after_dialog.isChecked()) {
                v_aft = "1";
            }
            if (d_evening_dialog.isChecked()) {
                v_eve = "1";
            }
            if ((v_mor.equalsIgnoreCase("0") && v_aft.equalsIgnoreCase("0") && v_eve.equalsIgnoreCase("0")) && !d_sos_dialog.isChecked()) {
                Toast.makeText(AddPrescription.this, "Please select dosage", Toast.LENGTH_SHORT).show();
                return isFilled;
            }
            if (Duration_dialog.getText().toString().equalsIgnoreCase("0")
                    || (TextUtils.isEmpty(Duration_dialog.getText().toString()))) {
                if (!d_sos_dialog.isChecked()) {
                    Duration_dialog.setError("Please enter valid no. of days");
                    return isFilled;
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "validation_dialog()", "None");
        }
        return true;
    }

    /**
     * Shows the medicine dialog with empty fields, all boxes unticked and Duration enabled;
     * callers that edit a row fill it afterwards.
     */
    public void show_dialog() {
        try {
            dialog.show();
            et_medicine_search_dialog.setEnabled(true);
            v_mor = "0";
            v_aft = "0";
            v_eve = "0";
            et_medicine_search_dialog.setText("");
            Dosage_Qty_dialog.setText("");
            Duration_dialog.setText("");
            pre_Remark_dialog.setText("");
            d_morning_dialog.setChecked(false);
            d_after_dialog.setChecked(false);
            d_evening_dialog.setChecked(false);
            d_sos_dialog.setChecked(false);
            Duration_dialog.setEnabled(true);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "show_dialog()", "None");
        }
    }

    /**
     * Tapping a saved row opens the dialog filled from that row, with the name locked and the
     * button reading Update; j is set to the row so the save replaces it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
            j = position;
            show_dialog();
            et_medicine_search_dialog.setText(arrMedication.get(j));
            et_medicine_search_dialog.setEnabled(false);
            Dosage_Qty_dialog.setText(arrDosageQty.get(j));
            String[] Dosage_Time = arrDosageTime.get(j).split("-");
            // st_morning
            if (Dosage_Time[0].equalsIgnoreCase("1")) {
                Duration_dialog.setEnabled(true);
                d_morning_dialog.setChecked(true);
            } else {
                d_morning_dialog.setChecked(false);
            }
            // st_after
            if (Dosage_Time[1].equalsIgnoreCase("1")) {
                Duration_dialog.setEnabled(true);
                d_after_dialog.setChecked(true);
            } else {
                d_after_dialog.setChecked(false);
            }
            // st_evening
            if (Dosage_Time[2].equalsIgnoreCase("1")) {
                Duration_dialog.setEnabled(true);
                d_evening_dialog.setChecked(true);
            } else {
                d_evening_dialog.setChecked(false);
            }

            // An SOS row ticks SOS after the times are set, so the SOS listener leaves only SOS
            // ticked.
            if (arrSos.get(j).equalsIgnoreCase("1")) {
                Duration_dialog.setText("");
                Duration_dialog.setEnabled(false);
                d_sos_dialog.setChecked(true);
            }
            Duration_dialog.setText(arrDuration.get(j));
            pre_Remark_dialog.setText(arrRemarks.get(j));
         /* For Remarks */
            ArrayAdapter<String> adapter12 = new ArrayAdapter<String>(AddPrescription.this, R.layout.dropdown, array_remarks);
            pre_Remark.setFocusable(false);
            pre_Remark.setThreshold(0);
            pre_Remark.setAdapter(adapter12);
            pre_Remark_dialog.setFocusable(false);
            pre_Remark_dialog.setThreshold(0);
            pre_Remark_dialog.setAdapter(adapter12);
            add_priscrption_dialog.setText("Update");
            // The cancel listener is set again each time; it only closes the dialog.
            cancelpriscrption_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "onItemClick()", "None");
        }
    }

    /**
     * Hours below MinHour become 7 and above MaxHour become 20, e.g. 5 gives 7 and 22 gives 20;
     * the literal 07 is octal and equals 7.
     */
    public int getRoundedHour(int hour, int MinHour, int MaxHour) //Clamp to the allowed hour range
    {
        if (hour < MinHour)
            hour = 07;
        else if (hour > MaxHour)
            hour = 20;

        return hour;
    }

    /**
     * Rounds down to the step, except that one minute past a step rounds up to the next: with 15,
     * 37 gives 30, 31 gives 45, and 46 gives 60, which wraps to 0 without changing the hour. A
     * step of 0 throws in the modulo and is logged, returning the minute unchanged.
     */
    public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL) //Snap to the picker interval
    {
        try {
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                if (minute == 60) minute = 0;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "getRoundedMinute()", "None");
        }
        return minute;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 121 is the preview opened after a save; its return closes this screen whatever
        // the result code.
        if (requestCode == 121) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters patients by a case-insensitive substring match of the constraint against the name, a
     * space and the mobile; publishResults rebuilds patient_adapter from the matches and resets
     * alllist to them, so positions stay aligned.
     */
    @Override
    public Filter getFilter() {
        return  new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final List<PatientPojo> results = new ArrayList<PatientPojo>();
                try {
                    if (orig == null)
                        orig = alllist;
                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {
                            for (final PatientPojo g : orig) {
                                if ((g.getP_Name() + " " + g.getP_Mobile_No()).toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        oReturn.values = results;
                    }
                }catch (Exception e){
                    Global_Variable_Methods.inserterror(AddPrescription.this,S1,e,"AddPrescription","Filter()","None");
                }
                return oReturn;

            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                try {
                    alllist = (ArrayList<PatientPojo>) results.values;
                    patient = new String[alllist.size()];
                    for (int i = 0; i <= alllist.size() - 1; i++)
                        patient[i] = alllist.get(i).getP_Name() + " " + alllist.get(i).getP_Mobile_No();
                    patient_adapter = new ArrayAdapter<String>(AddPrescription.this, android.R.layout.select_dialog_item, patient);
                    et_patient_name.setThreshold(0);
                    et_patient_name.setAdapter(patient_adapter);
                }catch (Exception e){
                    Global_Variable_Methods.inserterror(AddPrescription.this,S1,e,"AddPrescription","publishResults()","None");
                }

            }
        };
    }
    /**
     * Draws the observation entries straight from observationNameList; the close icon on a row
     * removes that index from the three aligned observation lists and resizes the list.
     */
    private class ObservationAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        ObservationAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "ObservationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = observationNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = observationNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                // No view recycling: a new row is inflated on every call, which also keeps each
                // close listener bound to its own pos.
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + observationNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Removing by index from all three lists keeps them aligned; the pos
                            // captured when the row was drawn still fits because every removal
                            // redraws the rows.
                            visit_observationIdList.remove(pos);
                            observationIdList.remove(pos);
                            observationNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            setObservationListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getView()", "None");
                        }

                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ObservationAdapter", "getView()", "None");
            }
            return view;
        }
    }


    /**
     * Same row drawing and removal as ObservationAdapter, over the three diagnosis lists.
     */
    private class DiagnosisAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        DiagnosisAdapter(Activity con) {
            try {this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "InvestigationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = diagnosisNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = diagnosisNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + diagnosisNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            visit_diagnosisIdList.remove(pos);
                            diagnosisIdList.remove(pos);
                            diagnosisNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            setDiagnosisListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getView()", "None");
                        }

                    }
                });

            }
            catch (Exception e){
                Global_Variable_Methods.inserterror(con,userId,e,"DiagnosisAdapter","getView()","None");
            }
            return view;
        }


    }

    /**
     * Same row drawing and removal as ObservationAdapter, over the three investigation lists.
     */
    private class InvestigationAdapter extends BaseAdapter {
        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;
        InvestigationAdapter(Activity con) {
            try{this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            }  catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "InvestigationAdapter()", "None");
            }
        }


        @Override
        public int getCount() {
            int size = 0;
            try {
                size = investigationNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = investigationNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + investigationNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ViIdList.remove(pos);
                            investigationIdList.remove(pos);
                            investigationNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            setInvestigationListHeight();
                        }catch (Exception e){
                            Global_Variable_Methods.inserterror(con,userId,e,"InvestigationAdapter","getView()","None");
                        }

                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getView()", "None");
            }
            return view;
        }
    }

    /**
     * Same row drawing and removal as ObservationAdapter, over the three complaint lists.
     */
    private class ComplaintAdapter extends BaseAdapter {

        Activity con;
        ImageView img;
        int total = 0;
        private SharedPreferences PrefsU_Id;
        String userId;

        ComplaintAdapter(Activity con) {

            try{this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            }catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "ComplaintAdapter()", "None");
            }
        }


        @Override
        public int getCount() {
            int size = 0;
            try {
                size = complaintNameList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getCount()", "None");
            }
            return size;

        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = complaintNameList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                final LayoutInflater inflater = con.getLayoutInflater();
                view = inflater.inflate(R.layout.list_treatment_plan, null);
                final TextView name = (TextView) view
                        .findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);
                name.setText("\u2022" + " " + complaintNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                });
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            visit_complaintIdList.remove(pos);
                            complaintIdList.remove(pos);
                            complaintNameList.remove(pos);
                            l--;
                            notifyDataSetChanged();
                            setComplaintListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getView()", "None");
                        }
                    }
                });}  catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "ComplaintAdapter", "getView()", "None");
            }
            return view;

        }
    }

    /**
     * Spinner adapter for the Rx doctors: each row shows first and last name, BaseAdapter uses the
     * same view for the dropdown, and getItem gives the DoctorPojo read by onItemSelected.
     */
    public class DoctorAdapterRx extends BaseAdapter {
        Context context;
        List<DoctorPojo> list;
        List<ClinicPojo> alllist;
        boolean isForList = false;

        public DoctorAdapterRx(Context context, List<DoctorPojo> list) {
            try {
                this.context = context;
                this.list = list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = list.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = list.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            try {
                // A recycled row view is reused when the spinner passes one.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.spinner_item_textview, null);
                }
                TextView SalespersonName = (TextView) v
                        .findViewById(R.id.doc_name);
                String salespersoningetview = list.get(position)
                        .getDoc_First_Name()
                        + " "
                        + list.get(position).getDoc_Last_Name();
                SalespersonName.setText(salespersoningetview);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror((Activity) context, S1, e, "DoctorAdapterTobeTreatedBy", "getView()", "None");
            }
            return v;
        }

    }

    /**
     * Medicine Adapter
     */

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public class MedicineAdapter extends BaseAdapter {

        // getCount uses the medications list passed in, which is arrMedication at every call site,
        // while getView reads the activity's arr* lists by position.
        Activity activity;
        List<String> medications;
        List<String> dosageQuantities;
        private SharedPreferences prefs;
        String userId;
        ImageView deleteIcon;

        public MedicineAdapter(Activity a, List<String> medications, List<String> dosageQuantities) {
            try {
                activity = a;
                this.medications = medications;
                this.dosageQuantities = dosageQuantities;
                prefs = a.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = prefs.getString("U_Id", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            int k = 0;

            try {
                k = medications.size();
            } catch (Exception e3) {
                Global_Variable_Methods.inserterror(activity, userId, e3, "MedicineAdapter", "getCount()", "None");

            }
            return k;

        }

        public Object getItem(int position) {
            Object o = null;
            try {
                o = medications.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(activity, userId, e, "MedicineAdapter", "getItem()", "None");

            }
            return o;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {
            try {
                convertView = activity.getLayoutInflater().inflate(R.layout.prescription_list, null);
                TextView txt_medication = (TextView) convertView.findViewById(R.id.list_medication);
                TextView txt_frequency = (TextView) convertView.findViewById(R.id.list_medication1);
                TextView txt_duration = (TextView) convertView.findViewById(R.id.list_medication2);
                deleteIcon = (ImageView) convertView.findViewById(R.id.close);
                // Joins duration, quantity and remark, skipping blanks, with ", " between: "5", "1
                // tab" and "after food" give "5d, 1 tab, after food", while a blank duration gives
                // "1 tab, after food".
                String dosage_qty = "";


                if (!arrDuration.get(pos).trim().equalsIgnoreCase(""))
                    dosage_qty = dosage_qty + arrDuration.get(pos).trim() + "d";
                if (!arrDosageQty.get(pos).trim().equalsIgnoreCase("")) {
                    if (!dosage_qty.trim().equalsIgnoreCase(""))
                        dosage_qty = dosage_qty + ", ";
                    dosage_qty = dosage_qty + arrDosageQty.get(pos).trim();
                }
                if (!arrRemarks.get(pos).trim().equalsIgnoreCase("")) {
                    if (!dosage_qty.trim().equalsIgnoreCase(""))
                        dosage_qty = dosage_qty + ", ";
                    dosage_qty = dosage_qty + arrRemarks.get(pos).trim();
                }
                txt_medication.setText(arrMedication.get(pos));
                // SOS rows show "SOS"; the others show the dose pattern such as "1-0-1".
                if (arrSos.get(pos).equalsIgnoreCase("1"))
                    txt_frequency.setText("SOS");
                else
                    txt_frequency.setText(arrDosageTime.get(pos));
                txt_duration.setText(dosage_qty);
                // Deleting asks first; yes removes index pos from all eight lists, moves j back by
                // one and rebuilds the list.
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View i) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Delete this medicine?")
                                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                arrMedication.remove(pos);
                                                arrDosageQty.remove(pos);
                                                arrDosageTime.remove(pos);
                                                arrSos.remove(pos);
                                                arrDuration.remove(pos);
                                                arrRemarks.remove(pos);
                                                arrPreId.remove(pos);
                                                arrMedId.remove(pos);
                                                j--;
                                                adapter = new MedicineAdapter(activity, arrMedication, arrDosageQty);
                                                lv_prescription.setAdapter(adapter);
                                                setRxListHeight();
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                        }

                                    }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }


                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(activity, userId, e, "MedicineAdapter", "getView()", "None");

            }
            return convertView;
        }
    }

    /**
     * Time Picker Dialog
     */

    @SuppressWarnings("deprecation")
    public static class PropDialogFragment2 extends DialogFragment {
        public static PropDialogFragment2 newInstance() {
            return new PropDialogFragment2();
        }

        /**
         * Builds a 12-hour time picker preset from selecteddate_vital_dialog, which the time-field
         * tap must have set; Ok stores the chosen hour and minute in the static fields and calls
         * updatetime.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog alertDialog = null;
            try {
                View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(v);
                builder.setTitle(getResources().getString(R.string.select_time));
                final TimePicker simpleTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
                simpleTimePicker.setIs24HourView(false);
                // setHour and setMinute exist from API 23; older releases use setCurrentHour and
                // setCurrentMinute.
                if (Build.VERSION.SDK_INT >= 23) {
                    simpleTimePicker.setHour(selecteddate_vital_dialog.getHours());
                    simpleTimePicker.setMinute(selecteddate_vital_dialog.getMinutes());
                } else {
                    simpleTimePicker.setCurrentHour(selecteddate_vital_dialog.getHours());
                    simpleTimePicker.setCurrentMinute(selecteddate_vital_dialog.getMinutes());
                }

                // Restrict the minute spinner to TIME_PICKER_INTERVAL steps via the internal id
                try {
                    // If the internal id or field is missing, the exception is printed and the
                    // minute spinner keeps its normal 0 to 59 range.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    classForid.getField("timePicker");
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // Index range 0..3 for a 15-minute step, each index shown as its minute: 00,
                    // 15, 30, 45.
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(
                            displayedValues.toArray(new String[0]));
                    // The spinner now holds step indexes, so the preset minute is shown by its index.
                    mMinuteSpinner.setValue(selecteddate_vital_dialog.getMinutes() / TIME_PICKER_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    }
                });

                // Stores the picked hour in 24-hour form, e.g. 5 PM as 17, and the minute, then
                // calls updatetime to show them in the field.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            if (Build.VERSION.SDK_INT < 23) {
                                mhour = simpleTimePicker.getCurrentHour();
                                mminute = simpleTimePicker.getCurrentMinute();
                            } else {
                                mhour = simpleTimePicker.getHour();
                                mminute = simpleTimePicker.getMinute();
                            }
                            // the spinner reports the step index; map it back to minutes
                            if (mminute == 1) {
                                mminute = 15;
                            } else if (mminute == 2) {
                                mminute = 30;
                            } else if (mminute == 3) {
                                mminute = 45;
                            }

                            updatetime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Cancel leaves mhour, mminute and the field unchanged.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            builder.create().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                alertDialog = builder.create();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return alertDialog;
        }
    }

}
