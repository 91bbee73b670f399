package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {

    String[] array_remarks;
    Spinner sp_clinic_rx, sp_doc_rx;
    public List<ClinicPojo> userListclinic;
    private DoctorAdapterRx doctoradapter;
    EditText Duration;
    static EditText follow_up_time;
    String S1;
    private String c_name;
    CheckBox d_morning, d_after, d_evening, d_sos;
    AutoCompleteTextView et_medication_search, pre_Remark, et_patient_name;
    /**
     * Dosage slot flags held as "0" or "1" strings; validation reads them to decide whether any
     * slot was chosen.
     */
    String v_mor = "0", v_aft = "0", v_eve = "0";
    RadioButton rd_male, rd_female;
    Button btn_generate_prescrption, btn_add_patient;
    EditText et_patient_mobile, et_patient_email, et_patient_age, et_fees, et_discount, et_instruction;
    TextView follow_up_date, rx_date;
    /**
     * These six lists run in parallel: index i in each describes the same medicine row, so any add
     * or remove must touch all of them.
     */
    public ArrayList<String> arrMedication = new ArrayList<String>();
    public ArrayList<String> arrDosageQty = new ArrayList<String>();
    public ArrayList<String> arrDosageTime = new ArrayList<String>();
    public ArrayList<String> arrSos = new ArrayList<String>();
    public ArrayList<String> arrDuration = new ArrayList<String>();
    public ArrayList<String> arrRemarks = new ArrayList<String>();
    private String action = "add";

    CheckBox chkbx_create_appt, chkbx_cancel_appt;
    SharedPreferences PrefsU_Id;

    private String RxCliniciId = "";

    private Dialog dialog;
    private String rx_doc_id = "", rx_doc_name = "", str_rx_date = "";

    private ComplaintAdapter complaint_adapter;
    private DiagnosisAdapter diagnosis_adapter;
    private InvestigationAdapter investigation_adapter;
    private ObservationAdapter observation_adapter;
    ListView lv_complaint;
    ListView lv_diagnosis;
    ListView lv_investigation_suggested;
    ListView lv_observation;
    private ArrayList<String> complaintNameList = new ArrayList<>();
    private ArrayList<String> investigationNameList = new ArrayList<>();
    private ArrayList<String> diagnosisNameList = new ArrayList<>();
    private ArrayList<String> observationNameList = new ArrayList<>();
    private String follow_up_app_id = "";
    String p_id = "";
    private String selectedPatientName = "";
    private String old_p_id = "";

    /**
     * Index of the medicine row currently open in the edit dialog.
     */
    private int j = 0;


    /**
     * The spinner is identified by the parent of the selected view. A clinic choice reloads that
     * clinic's doctors and the treatment-related lists; a doctor choice only records the doctor.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            if (v.getParent() == sp_clinic_rx) {
                if (userListclinic != null && userListclinic.size() > 0) {
                    // The position indexes userListclinic directly, so the spinner items must be
                    // in the same order as that list.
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
     * Offline, no request is sent and only a toast is shown.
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

    private String isFrom = "";

    /**
     * Uses the clinic chosen in RxCliniciId and the current p_id, which may still be empty. The
     * "y" flags request the investigation, diagnosis, observation and complaint lists; the
     * treatment plan list is not requested.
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

    LinearLayout ll_patient;
    private boolean patientClicked;

    /**
     * Fills the screen from an existing prescription. Patient fields are filled only when isFrom
     * is "list". Any exception, such as a missing gender, stops the remaining fields from being
     * filled and is only printed.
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
                // old_p_id keeps the patient the prescription was first saved for, separate from
                // p_id.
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
                // The patient name is locked so the prescription stays on the loaded patient.
                et_patient_name.setClickable(false);
                et_patient_name.setFocusable(false);
                et_patient_name.setFocusableInTouchMode(false);
                et_medication_search.requestFocus();
                // The focus check avoids reading a window token from a null view.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // In update mode the controls for choosing or adding a patient are hidden.
                if (action.equalsIgnoreCase("update")) {
                    btn_add_patient.setVisibility(View.GONE);
                    ll_patient.setVisibility(View.GONE);
                }
            }

            et_fees.setText(rxDetails.getPv_professional_fees());
            et_discount.setText(rxDetails.getDiscount());
            follow_up_date.setText(Global_Variable_Methods.Date1(rxDetails.getFollow_up_date()));
            follow_up_time.setText(rxDetails.getFollow_up_time());
            // A follow-up appointment id of "0" or an empty one means no linked appointment.
            // Otherwise the appointment checkboxes are hidden.
            if (!rxDetails.getFollow_up_app_id().equalsIgnoreCase("0") && !rxDetails.getFollow_up_app_id().equalsIgnoreCase("")) {
                follow_up_app_id = rxDetails.getFollow_up_app_id();
                chkbx_create_appt.setText("Update Appointment");
                chkbx_create_appt.setVisibility(View.GONE);
                chkbx_cancel_appt.setVisibility(View.GONE);
            }
            rx_date.setText(Global_Variable_Methods.Date1(str_rx_date));
            // Clinic, doctor and prescription date are locked for an existing prescription.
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
            // Called last, after RxCliniciId and rx_doc_id have been assigned above.
            setClinics();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //************************** Listheight ***********************************

    public ListView lv_prescription;
    public MedicineAdapter adapter;


    /**
     * Sizes the list to the full height of all its rows plus the dividers between them, so every
     * row shows without the list scrolling on its own. With 3 rows of 100 px and a 2 px divider,
     * the height is 300 + 2 × 2 = 304.
     */
    public void setRxListHeight() {
        try {
            int totalHeight = 0;
            // The row count comes from arrMedication, so it must match what the adapter holds.
            int adapterCount = arrMedication.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = adapter.getView(size, null, lv_prescription);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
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
     * Checks the inline medicine entry: a name is required, at least one slot or SOS must be
     * chosen, and the duration must be non-empty and not "0" unless SOS is checked.
     */
    public boolean validation() {
        boolean isFilled = false;
        try {
            if (et_medication_search.getText().toString().trim().length() == 0) {
                et_medication_search.setError("Please Enter Medicine.");
                et_medication_search.requestFocus();
                return false;
            }
            // These flags only ever become "1" here. show_dialog is the place that sets them back
            // to "0".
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
            // A duration of "0" or an empty one is accepted only for SOS rows.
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
     * Same sizing as setRxListHeight, for the complaint list, counted from complaintNameList.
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
     * Same sizing, for the suggested investigations, counted from investigationNameList.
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
     * Same sizing, for the diagnosis list, counted from diagnosisNameList.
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
     * Same sizing, for the observation list, counted from observationNameList.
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

    private EditText Dosage_Qty_dialog, Duration_dialog;
    private CheckBox d_morning_dialog, d_after_dialog, d_evening_dialog, d_sos_dialog;
    private AutoCompleteTextView pre_Remark_dialog, et_medicine_search_dialog;
    private Button add_priscrption_dialog, cancelpriscrption_dialog;

    /**
     * Same rules as validation(), applied to the dialog's own fields.
     */
    public boolean validation_dialog() {
        boolean isFilled = false;
        try {
            if (et_medicine_search_dialog.getText().toString().trim().length() == 0) {
                et_medicine_search_dialog.setError("Please Enter Medicine.");
                et_medicine_search_dialog.requestFocus();
                return false;
            }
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
     * Resets the dosage flags so values left from an earlier entry do not count toward the next
     * one.
     */
    public void show_dialog() {
        try {
            dialog.show();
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
            d_sos.setChecked(false);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "show_dialog()", "None");
        }
    }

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
            // The tapped row is kept in j so later handling of the dialog knows which entry of the
            // parallel lists it belongs to.
            j = position;
            // Opening the dialog first clears its fields and resets the dosage flags, and only
            // then are the row's values written in.
            show_dialog();
            et_medicine_search_dialog.setText(arrMedication.get(j));
            // The medicine name is locked so an edit keeps the row tied to the same medicine.
            et_medicine_search_dialog.setEnabled(false);
            Dosage_Qty_dialog.setText(arrDosageQty.get(j));
            // The dosage time is stored as morning-afternoon-evening flags, so "1-0-1" checks
            // morning and evening. Fewer than three parts throws here; the exception is logged and
            // the rest of the dialog stays unfilled.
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

            // An SOS row clears and disables the duration field. The next statement still writes
            // the stored duration back into it.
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

    public int getRoundedHour(int hour, int MinHour, int MaxHour) //Clamp to the allowed hour range
    {
        // Out-of-range hours are replaced by the fixed values 7 and 20, whatever MinHour and
        // MaxHour are passed. 07 is an octal literal equal to 7.
        if (hour < MinHour)
            hour = 07;
        else if (hour > MaxHour)
            hour = 20;

        return hour;
    }

    public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL) //Snap to the picker interval
    {
        try {
            // An interval of 0 throws ArithmeticException here; it is logged and the minute is
            // returned unchanged.
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                // Rounds up only when the minute is one past a multiple of the interval and rounds
                // down otherwise. With an interval of 15, 31 becomes 45, 44 becomes 30, and 46
                // becomes 60, which wraps to 0.
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                // The wrap to 0 leaves the hour unchanged, so the caller gets minute 0 of the same
                // hour.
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
        // Request code 121 closes this screen whatever the result code.
        if (requestCode == 121) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
