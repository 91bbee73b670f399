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

/**
 * The activity is its own click, item-click and item-selected listener and its own filter source,
 * so a single set of handlers serves every widget wired to it.
 */
public class AddPrescription extends AppCompatActivity implements
        OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {

    /**
     * This is the name of a SharedPreferences file, and every reader and writer must use the same
     * string. Changing it opens a different, empty file.
     */
    private final static String PREFERENCES = "com.google.android.gcm";
    static EditText follow_up_time;
    /**
     * These fields are static, so their values are shared by every instance of this activity and
     * survive recreation for as long as the process lives.
     */
    private static int mhour;
    private static int mminute;
    private static Date selecteddate;
    private static Date selecteddate_vital_dialog;
    /**
     * This is not final, so a change made anywhere applies to all instances.
     */
    static int TIME_PICKER_INTERVAL = 15;
    EditText Dosage_Qty;
    private EditText Dosage_Qty_dialog;
    EditText Duration;
    private EditText Duration_dialog;
    SharedPreferences PrefsU_Id;
    String S1;
    public MedicineAdapter adapter;
    Button add_priscrption;
    private Button add_priscrption_dialog;
    public List<RxPojo> all_medicine_list;
    String[] array_remarks;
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
    private boolean medicineClicked;
    private boolean medicineClicked_dialog;
    private ArrayAdapter<String> medicine_adapter;
    List<RxPojo> medicine_list;
    DBHelper mydb;
    private ObservationAdapter observation_adapter;
    String[] patient;
    private PatientAdapter patientAdapter;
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
     * The dosage flags are kept as the strings "0", not as booleans or empty strings. Code that
     * compares them must use the same string form.
     */
    String v_mor = "0";
    String v_aft = "0";
    String v_eve = "0";
    public int k = 0;
    public int l = 0;
    public ArrayList<String> arrMedId = new ArrayList<String>();
    public ArrayList<String> arrPreId = new ArrayList<String>();
    public ArrayList<String> arrMedication = new ArrayList<String>();
    public ArrayList<String> arrDosageQty = new ArrayList<String>();
    public ArrayList<String> arrDosageTime = new ArrayList<String>();
    public ArrayList<String> arrSos = new ArrayList<String>();
    public ArrayList<String> arrDuration = new ArrayList<String>();
    public ArrayList<String> arrRemarks = new ArrayList<String>();
    /**
     * Every new instance starts in "add" mode with an empty rx_id.
     */
    private String action = "add";
    private String rx_id = "";
    int MIN_HOUR = 7;
    int MAX_HOUR = 20;
    private String RxCliniciId = "";
    private int j = 0;
    private String email_id = "";
    private String app_id = "";
    private String rx_doc_id = "";
    private String rx_doc_name = "";
    private String str_rx_date = "";
    /**
     * The default is the string "0", not an empty string, so an emptiness check does not detect
     * "no medicine chosen".
     */
    private String med_id = "0";
    private boolean callMethod = false;
    private boolean callMethod_dilaog = false;
    private String visit_id = "";
    int complaintClick = 0;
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
    private String follow_up_app_id = "";
    private List<PatientPojo> orig = new ArrayList<>();
    private List<PatientPojo> alllist = new ArrayList<>();
    ArrayList<PatientPojo> userList = new ArrayList<>();
    String p_id = "";
    private String selectedPatientName = "";
    private String old_p_id = "";
    /**
     * The flag is the string "n", not a boolean. Comparisons must match the exact letter and case.
     */
    String paymentsave = "n";
    int amount_update = 0;
    int pos_selection = 0;
    private String payment_clinic_id = "";
    private String payment_doc_id = "";
    private String payment_clinic_name = "";
    private String old_mobile = "";
    private String isFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call stays outside the try so it always runs. Android throws if an activity's
        // onCreate does not call through to super.
        super.onCreate(savedInstanceState);
        // Failures while inflating or binding are caught and logged, not allowed to crash the
        // activity. The screen can then stay open with only some views bound.
        try {
            setContentView(R.layout.activity_add_prescription);
            // This runs only after setContentView, so the layout already exists when the views are
            // bound.
            bindViews();

        } catch (Exception e) {
            // Errors are recorded under the class and method names as tags, which lets entries
            // from this screen be told apart.
            Global_Variable_Methods.inserterror(this, S1, e, "AddPrescription", "onCreate()", "None");
        }

    }

}
