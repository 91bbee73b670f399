package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// Prescription form: adding medicines, complaints, investigations, diagnoses and observations,
// plus the follow-up time picker and validation.
public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {

    EditText et_patient_mobile;
    AutoCompleteTextView et_patient_name, et_medication_search, et_complaint, et_observation, et_diagnosis, et_investigation_suggested, pre_Remark;
    CheckBox d_morning, d_after, d_evening, d_sos, chkbx_create_appt;
    public ListView lv_prescription;
    LinearLayout ll_patient,ll_first_med;
    EditText Dosage_Qty, Duration;
    Button clearpriscrption, add_priscrption, btn_generate_prescrption, btn_add_complaint, btn_add_observation, btn_add_patient, btn_add_diagnosis, btn_add_investigation_suggested, btn_delete_prescrption;
    ListView lv_observation, lv_complaint, lv_diagnosis, lv_investigation_suggested;
    private ImageView imageView;
    private TextView title;
    TextView tv_add_more, follow_up_date;
    private Dialog dialog;
    private AutoCompleteTextView et_medicine_search_dialog, pre_Remark_dialog;
    private EditText Dosage_Qty_dialog, Duration_dialog;
    private Button  add_priscrption_dialog;
    private CheckBox d_morning_dialog, d_after_dialog, d_evening_dialog, d_sos_dialog;
    String v_mor = "0", v_aft = "0", v_eve = "0";
    private int mYear, mMonth, mDay;
    static EditText follow_up_time;
    private static int mhour;
    private static int mminute;
    private static Date selecteddate_vital_dialog;
    String S1;
    public int k = 0;
    public ArrayList<String> arrMedId = new ArrayList<>();
    public ArrayList<String> arrPreId = new ArrayList<>();
    public ArrayList<String> arrMedication = new ArrayList<>();
    public ArrayList<String> arrDosageQty = new ArrayList<>();
    public ArrayList<String> arrDosageTime = new ArrayList<>();
    public ArrayList<String> arrSos = new ArrayList<>();
    public ArrayList<String> arrDuration = new ArrayList<>();
    public ArrayList<String> arrRemarks = new ArrayList<>();
    public  MedicineAdapter adapter;
    private int j = 0;
    private String med_id = "0";
    private ArrayList<String> complaintNameList = new ArrayList<String>();
    private ArrayList<String> complaintIdList = new ArrayList<String>();
    private ArrayList<String> visit_complaintIdList = new ArrayList<String>();
    private ArrayList<String> investigationNameList = new ArrayList<String>();
    private ArrayList<String> investigationIdList = new ArrayList<String>();
    private ArrayList<String> ViIdList = new ArrayList<String>();
    private ArrayList<String> diagnosisNameList = new ArrayList<String>();
    private ArrayList<String> diagnosisIdList = new ArrayList<String>();
    private ArrayList<String> visit_diagnosisIdList = new ArrayList<String>();
    private ArrayList<String> observationNameList = new ArrayList<String>();
    private ArrayList<String> observationIdList = new ArrayList<String>();
    private ArrayList<String> visit_observationIdList = new ArrayList<String>();
    private ComplaintAdapter complaint_adapter;
    private DiagnosisAdapter diagnosis_adapter;
    private InvestigationAdapter investigation_adapter;
    private ObservationAdapter observation_adapter;
    String p_id = "";

    /**
     * Static so it can run without an instance. It writes the picked mhour/mminute into
     * selecteddate_vital_dialog and follow_up_time, so both must be set first (the follow_up_time
     * click branch sets the date). If either is null, the exception is only printed and the field
     * stays unchanged.
     */
    public static void updatetime() {

        try {
            Log.d("TAG", "Time Updated:");


            selecteddate_vital_dialog.setHours(mhour);
            selecteddate_vital_dialog.setMinutes(mminute);

            // Locale.US keeps the am/pm marker in English, which the follow_up_time click branch
            // depends on when it splits the text and compares against "pm".
            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
            String s = df.format(selecteddate_vital_dialog);

            follow_up_time.setText(s);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void onClick(View v) {
        try {
            if (v == imageView || v == title) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
            if (v == tv_add_more) {
                // Setting j to the list size makes the dialog append a new row instead of
                // replacing one.
                j = arrMedication.size();
                show_dialog();
            }
            if (v == btn_add_patient) {
                ll_patient.setVisibility(View.VISIBLE);
            }
            if (v == add_priscrption) {


                // The eight arr* lists are parallel: index i in each one describes the same
                // medicine row, so every add and remove below must touch all eight at the same
                // index.
                if (validation()) {
                    if (this.getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    ll_first_med.setVisibility(View.GONE);
                    tv_add_more.setVisibility(View.VISIBLE);

                    // Editing an existing row: replace it at the same position
                    if (arrMedication != null) {
                        // When j is inside the list, the row at j is replaced in place. For
                        // example, with 3 rows and j = 1, row 1 is removed and the new one is
                        // inserted at 1, so the size stays 3. When j equals the size, nothing is
                        // removed and the row is appended.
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


                    // The fields are read here, after any removal, so the insert lands at index j.
                    arrMedication.add(j, et_medication_search.getText().toString());
                    arrDosageQty.add(j, Dosage_Qty.getText().toString());
                    // These flags are only ever set to "1" here. The reset to "0" further down is
                    // what stops ticks from one row carrying over into the next.
                    if (d_morning.isChecked()) {
                        v_mor = "1";
                    }
                    if (d_after.isChecked()) {
                        v_aft = "1";
                    }
                    if (d_evening.isChecked()) {
                        v_eve = "1";
                    }
                    // Dosage time is stored as morning-afternoon-evening flags. For example,
                    // morning and evening ticked gives "1-0-1".
                    String Dosge_Time = v_mor + "-" + v_aft + "-" + v_eve;
                    arrDosageTime.add(j, Dosge_Time);
                    arrSos.add(j, d_sos.isChecked() ? "1" : "0");
                    arrDuration.add(j, Duration.getText().toString());
                    arrRemarks.add(j, pre_Remark.getText().toString());
                    // New rows carry prescription id "0". med_id is reset so that a later row
                    // added without picking a medicine does not reuse the previous id.
                    arrPreId.add(j, "0");
                    arrMedId.add(j, med_id);
                    med_id = "0";

                    // After an add, j points just past the row that was written, so the next add
                    // targets that position.
                    j++;

                    // A new adapter is built over the same lists, and the list height is
                    // recalculated after setAdapter so every row shows.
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
                    add_priscrption.setText("Add");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_medication_search.getWindowToken(), 0);
                }

            }
            if (v == add_priscrption_dialog) {


                if (validation_dialog()) {
                    // Same steps as the inline form, but reading from the dialog's fields. The
                    // dialog is closed before the keyboard is hidden.
                    dialog.dismiss();
                    if (this.getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }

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
                    arrPreId.add(j, "0");
                    arrMedId.add(j, med_id);
                    med_id = "0";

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
            if (v == pre_Remark) {
                // With touch focus turned off, a tap opens the suggestion list instead of placing
                // the cursor to type.
                pre_Remark.setFocusableInTouchMode(false);
                pre_Remark.setFocusable(true);
                pre_Remark.showDropDown();
            }
            if (v == pre_Remark_dialog) {
                pre_Remark_dialog.setFocusableInTouchMode(false);
                pre_Remark_dialog.setFocusable(true);
                pre_Remark_dialog.showDropDown();
            }
            // Nothing is sent unless validate() passes.
            if (v == btn_generate_prescrption) {
                if (validate())
                    callAddPrescriptionMethod();
            }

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
            if (v == btn_add_complaint) {
                String value = et_complaint.getText().toString();
                // Duplicates are matched ignoring case, so "Fever" and "fever" count as the same
                // entry. A duplicate is not added again, but the field is still cleared and the
                // list redrawn. The name list and both id lists grow together, and entries typed
                // by hand get id "0".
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
                // Same duplicate rule and parallel lists as complaints.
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
                // Same duplicate rule and parallel lists as complaints.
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
                // Same duplicate rule and parallel lists as complaints.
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

            if (v == follow_up_time) {
                // The date must be built before the picker opens, because updatetime() writes the
                // chosen time into this object.
                selecteddate_vital_dialog = new Date();
                // Date.setMonth is zero-based and setYear takes years since 1900. For example,
                // 2024 becomes 124.
                selecteddate_vital_dialog.setDate(mDay);
                selecteddate_vital_dialog.setMonth(mMonth);
                int Year = mYear-1900;
                selecteddate_vital_dialog.setYear(Year);
                String sh="", st="",sf = "am";
                // Parse the current "hh:mm am/pm" text, or fall back to the last picked time
                if (!follow_up_time.getText().toString().isEmpty()) {
                    // The text is expected in the "hh:mm a" form written by updatetime(). For
                    // example, "05:30 PM" gives sh "05", st "30" and sf "PM". Text in any other
                    // shape throws here and is logged by the catch below.
                    sh = follow_up_time.getText().toString().split(":")[0];
                    st = follow_up_time.getText().toString().split(":")[1].split(" ")[0];
                    sf = follow_up_time.getText().toString().split(":")[1].split(" ")[1];
                }else{
                    // With no text yet, the last stored hour and minute are used. sf stays "am",
                    // so no 12 is added.
                    sh = String.valueOf(mhour);
                    st = String.valueOf(mminute);
                }

                // A "pm" marker adds 12 to the hour. For example, "05:30 PM" becomes 17:30.
                int a = (sf.equalsIgnoreCase("pm"))?12:0;
                selecteddate_vital_dialog.setHours(Integer.parseInt(sh)+a);
                selecteddate_vital_dialog.setMinutes(Integer.parseInt(st));

                DialogFragment timepickerDialog = new PropDialogFragment2();

                timepickerDialog.show(getSupportFragmentManager(), "timePicker");
            }
        } catch (Exception exception) {
            // Any failure in a click branch is logged under "Add_Items()" rather than crashing the
            // screen.
            Global_Variable_Methods.inserterror(this, S1, exception, "AddPrescription", "Add_Items()", "None");
        }
    }

    private boolean validate() {
        try {

            // Name and mobile are only required when p_id is empty. After trimming, the mobile
            // must be exactly 10 characters. Checks run in order, and only the first failure is
            // reported.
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




}
