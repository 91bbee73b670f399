package com.talsato.modules.patients;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.ImageLoader;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for a patient's treatment plan. It acts as its own click listener and implements
 * OnDataSendToActivity. Patient and clinic ids come from the launching intent, and doctor ids come
 * from the "MyPrefs" preferences.
 */
public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private SharedPreferences PrefsU_Id;

    private ImageView imageView;
    private TextView title;
    public DBHelper myDb;

    String S1;
    String[] spec;
    private String email_id;
    private String p_id, pacli_id, doc_parent_id;
    private String p_no;
    public String imageFlag;
    /*=====================Complaint Section,Observation section==========================*/
    TextView tv_complaint_collapse, tv_attachment_collapse_plus, tv_complaint_collapse_plus;
    LinearLayout ll_complaint_collapse;
    AutoCompleteTextView et_investigation_suggested;
    AutoCompleteTextView et_complaint;
    Button btn_add_complaint, btn_add_investigation_suggested, btn_add_diagnosis, btn_add_observation;
    ListView lv_complaint, lv_investigation_suggested, lv_diagnosis, lv_observation;
    /*=======================Complaint Section,Observation section================*/
    /*=======================Diagnosis Section================*/
    AutoCompleteTextView et_diagnosis, et_observation;
    /*=======================Diagnosis Section================*/
    /*=======================Post Treatment Section================*/
    TextView tv_convert_to_tp;
    Button btn_add_treatment_estimate;
    public Button btn_submit_estimate;
    public EditText et_discount_estimate, et_fees_estimate, et_net_amount;
    ArrayList<String> patient_details;
    public ListView lv_treatmentlist_estimate;
    String discount_var, etd_profe_var;
    String[] teeth_array;
    String[] teeth_array_baby;
    AutoCompleteTextView et_treatment_estimate;
    ImageLoader imgLoader;
    int loader;
    public ArrayList<String> arraylist_attach;
    public ArrayList<String> arraylist_imagename;
    public ArrayList<String> arraylist_id;
    public ArrayList<Bitmap> arraylist_attach_bitmap;
    public ArrayList<String> arraylistIds, arraylistTreatmentName, arraylistTreatmentAmount, arraylisttreatMaster, arraylistTreatmentTeeth;
    public ArrayList<String> arraylistTreatmentId, arraylistTreatmentDentalChart, arraylistTreatmentDetails, arraylistTreatmentStandard;
    public int k, l, amount_temp, amount_dental, attach_count;
    int i;
    int freetextcount;
    String email_check;
    String button_dialog_text;
    /*=======================Post Treatment Section================*/

    /*=======================Priscription Popup ================*/

    Dialog dialog;


    String preemailckeck;

    String dentist_yes_no;
    public ProgressDialog mProgressDialog;
    int complaintClick;
    String treat_popup_flag;

    /**
     * Finds the views, sets up the listeners and the dialog, and reads prefs and intent extras,
     * then requests the plan list. Any exception ends the method and is logged with S1, so the
     * request in the last step is skipped too.
     */
    public void bindViews() {
        try {

            /*================toolbar=================*/
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_tp);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            myDb = new DBHelper(this);
            imageView = (ImageView) toolbar.findViewById(R.id.logoimage);
            title = (TextView) toolbar.findViewById(R.id.title);
            title.setText("Treatment Plan");
            title.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // Missing preference keys read as empty strings, not null.
            PrefsU_Id = getSharedPreferences("MyPrefs", this.MODE_PRIVATE);
            S1 = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            /*================toolbar=================*/

            /*=====================Complaint Section,Observation section==========================*/
            tv_convert_to_tp = (TextView) findViewById(R.id.tv_convert_to_tp);
            tv_attachment_collapse_plus = (TextView) findViewById(R.id.tv_attachment_collapse_plus);
            tv_complaint_collapse = (TextView) findViewById(R.id.tv_complaint_collapse);
            tv_complaint_collapse_plus = (TextView) findViewById(R.id.tv_complaint_collapse_plus);
            ll_complaint_collapse = (LinearLayout) findViewById(R.id.ll_complaint_collapse);
            /* Complaint Section */
            et_complaint = (AutoCompleteTextView) findViewById(R.id.et_complaint);
            et_complaint.requestFocus();
            btn_add_complaint = (Button) findViewById(R.id.btn_add_complaint);
            btn_add_complaint.setOnClickListener(this);
            lv_complaint = (ListView) findViewById(R.id.lv_complaint);

            /* Investigation Section */
            et_investigation_suggested = (AutoCompleteTextView) findViewById(R.id.et_investigation_suggested);
            btn_add_investigation_suggested = (Button) findViewById(R.id.btn_add_investigation_suggested);
            btn_add_investigation_suggested.setOnClickListener(this);
            lv_investigation_suggested = (ListView) findViewById(R.id.lv_investigation_suggested);

            /* Diagnosis Section */
            et_diagnosis = (AutoCompleteTextView) findViewById(R.id.et_diagnosis);
            btn_add_diagnosis = (Button) findViewById(R.id.btn_add_diagnosis);
            btn_add_diagnosis.setOnClickListener(this);
            lv_diagnosis = (ListView) findViewById(R.id.lv_diagnosis);

            /* Observation Section */
            et_observation = (AutoCompleteTextView) findViewById(R.id.et_observation);
            btn_add_observation = (Button) findViewById(R.id.btn_add_observation);
            btn_add_observation.setOnClickListener(this);
            lv_observation = (ListView) findViewById(R.id.lv_observation);
            /*=======================Complaint Section,Observation section================*/


            /*=======================Post Treatment Section================*/
            lv_treatmentlist_estimate = (ListView) findViewById(R.id.newvisitdetailtreatmentlist);
            et_treatment_estimate = (AutoCompleteTextView) findViewById(R.id.newtreatment);
            et_fees_estimate = (EditText) findViewById(R.id.newProfessional);
            et_discount_estimate = (EditText) findViewById(R.id.newdiscount);
            et_net_amount = (EditText) findViewById(R.id.newnetamount);
            btn_add_treatment_estimate = (Button) findViewById(R.id.newvisitdetailtreat_add);
            btn_submit_estimate = (Button) findViewById(R.id.btn_submit_estimate);
            btn_submit_estimate.setOnClickListener(this);


            // One "n" flag per tooth: 32 slots for permanent teeth and 20 for baby teeth.
            teeth_array = new String[32];
            for (int t = 0; t < 32; t++) {
                teeth_array[t] = "n";
            }

            teeth_array_baby = new String[20];
            for (int t = 0; t < 20; t++) {
                teeth_array_baby[t] = "n";
            }

            imageFlag = "false";
            // Clearing the transformation keeps the button label as typed, not forced to all caps.
            btn_add_treatment_estimate.setTransformationMethod(null);

            // Keep the net amount in step with fees minus discount
            et_discount_estimate.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Empty fields count as zero, so fees 500 with discount 50 gives 450. A discount
                // above the fees gives a negative net, and non-integer text throws. That error is
                // logged and the net amount keeps its old value. Only edits to the discount field
                // re-run this.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        discount_var = et_discount_estimate.getText().toString();
                        etd_profe_var = et_fees_estimate.getText().toString();

                        if (et_discount_estimate.getText().toString().equalsIgnoreCase("")) {
                            discount_var = "0";
                        }

                        if (et_fees_estimate.getText().toString().equalsIgnoreCase("")) {
                            etd_profe_var = "0";
                        }

                        et_net_amount.setText(String.valueOf(Integer.parseInt(etd_profe_var) - Integer.parseInt(discount_var)));

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "onCreate()", "None");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });

            arraylist_attach = new ArrayList<String>();
            arraylist_imagename = new ArrayList<String>();
            arraylist_attach_bitmap = new ArrayList<Bitmap>();
            arraylist_id = new ArrayList<String>();
            attach_count = 0;
            arraylistIds = new ArrayList<String>();
            arraylistTreatmentName = new ArrayList<String>();
            arraylistTreatmentAmount = new ArrayList<String>();
            arraylisttreatMaster = new ArrayList<String>();
            arraylistTreatmentTeeth = new ArrayList<String>();
            arraylistTreatmentId = new ArrayList<String>();
            arraylistTreatmentDentalChart = new ArrayList<String>();
            arraylistTreatmentDetails = new ArrayList<String>();
            arraylistTreatmentStandard = new ArrayList<String>();
            amount_temp = 0;
            amount_dental = 0;
            k = 0;
            l = 0;
            freetextcount = 0;


            // Losing focus passes the add button to newTreatment. Failures are only printed.
            et_treatment_estimate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            newTreatment(btn_add_treatment_estimate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            lv_treatmentlist_estimate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // The flag is set before update_treatment so it is already "update" when
                        // that method runs.
                        treat_popup_flag = "update";
                        update_treatment(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            /*=======================Post Treatment Section================*/

             /*=======================Priscription Popup ================*/
            dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            // The window feature must be requested before setContentView, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.priscription_popup);

            preemailckeck = "no";
            button_dialog_text = "Add";

            // Splits on commas only, so an entry like " Dentist" with a leading space does not
            // match. dentist_yes_no is set to "yes" on a match and is otherwise left null, never
            // "no".
            spec = PrefsU_Id.getString("Specialization", "").split(",");

            for (int i = 0; i < spec.length; i++) {
                if (spec[i].equalsIgnoreCase("Dentist")) {
                    dentist_yes_no = "yes";
                }
            }

            email_check = "";
            /*=======================Priscription Popup ================*/


            mProgressDialog = new ProgressDialog(Patient_Treatment_Plan.this);
            imgLoader = new ImageLoader(Patient_Treatment_Plan.this);
            // The image cache is emptied each time the views are bound.
            imgLoader.clearCache();
            loader = R.drawable.progress_animation;

            // getExtras() is null when the activity is started without extras. The outer catch
            // then logs the error and skips the plan request.
            pacli_id = getIntent().getExtras().getString("cli_id");
            email_id = getIntent().getExtras().getString("email_id");
            p_id = getIntent().getExtras().getString("p_id");
            p_no = getIntent().getExtras().getString("p_no");
            patient_details = new ArrayList<>();
            // This replaces the list created on the line above with the intent's list, which is
            // null if the extra is absent.
            patient_details = getIntent().getStringArrayListExtra("patientdetails");
            // Without an email extra, the address falls back to element 4 of the patient details.
            // That needs the list to be present and hold at least five entries.
            if (TextUtils.isEmpty(email_id)) {
                email_id = patient_details.get(4);
            }

            // Called last so p_id and the preference values used in the request are already set.
            callGetTreatmentPlanListMethod();


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "bindViews()", "None");
        }
    }

    /**
     * Toggles the complaint box. complaintClick starts at 0, so the first call expands the box and
     * shows " - ". The View parameter goes unused.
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
     * Sends a "select" request to patient_treatment_plan.php for this patient and doctor, labelled
     * "patient_treatment_plan". With no connection it only shows a toast and sends nothing.
     */
    private void callGetTreatmentPlanListMethod() {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("p_id", p_id);
            hashMap.put("doc_id", S1);
            // Sends the whole comma-separated Specialization string, not one entry.
            hashMap.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            hashMap.put("ix_clinic_id", PrefsU_Id.getString("clinicIds", ""));
            hashMap.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            hashMap.put("version", Global_Variable_Methods.version);
            hashMap.put("source", "mobile");
            hashMap.put("action", "select");

            if (Global_Variable_Methods.checkinternet(Patient_Treatment_Plan.this)) {
                // The final true argument is passed straight to GetResponseFromAPI.
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(Patient_Treatment_Plan.this, "patient_treatment_plan.php", hashMap, "patient_treatment_plan", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(Patient_Treatment_Plan.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
