package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;

/**
 * Screen for a treatment estimate. Each treatment row is spread across the arraylistTreatment*
 * lists, arraylisttreatMaster and arraylistIds, all read at the same index, so every edit must
 * touch each list at the same position to keep them the same length and aligned.
 */
public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    String S1;
    public ArrayList<String> arraylistTreatmentName;
    public ArrayList<String> arraylistTreatmentAmount;
    public ArrayList<String> arraylistTreatmentId;
    public ArrayList<String> arraylistTreatmentDetails;
    public ArrayList<String> arraylistTreatmentDentalChart;
    public ArrayList<String> arraylistTreatmentTeeth;
    public ArrayList<String> arraylisttreatMaster;
    public ArrayList<String> arraylistTreatmentStandard;
    public ArrayList<String> arraylistIds;
    public PatientTreatmentPlanAdapter treat_adapter;
    ListView lv_complaint;
    private ComplaintAdapter complaint_adapter;
    private ArrayList<String> complaintNameList;
    public EditText treatment;
    public EditText amount;
    Button btn_update_treatment;
    private Button cancel;
    Button treat_cancel, treat_dental;
    AutoCompleteTextView et_treatment_estimate;
    public Button btn_submit_estimate;
    public EditText et_fees_estimate, et_discount_estimate, et_net_amount;
    public ListView lv_treatmentlist_estimate;
    /**
     * Running sum of the row amounts. It is shown in the fees field, and the net amount is derived
     * from it.
     */
    public int amount_temp;
    Dialog dialog_treat;
    ListView lv_investigation_suggested;
    private InvestigationAdapter investigation_adapter;
    private ArrayList<String> investigationNameList;
    ListView lv_diagnosis;
    private DiagnosisAdapter diagnosis_adapter;
    private ArrayList<String> diagnosisNameList;
    ListView lv_observation;
    private ObservationAdapter observation_adapter;
    private ArrayList<String> observationNameList;
    StringBuilder stringBuilder;
    String discount_var;

    String dental_from;
    String treat_id;

    /**
     * Opens a popup to edit the row at pos. While the popup is open, this row's amount is taken
     * out of amount_temp. Update adds the edited amount back, and cancel restores the saved total.
     */
    public void update_treatment(final int pos) {
        try {

            dialog_treat = new Dialog(Patient_Treatment_Plan.this,
                    android.R.style.Theme_DeviceDefault_Dialog);
            dialog_treat.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_treat.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            // The popup closes only through its own buttons, so amount_temp is always either
            // re-added or restored.
            dialog_treat.setCancelable(false);
            dialog_treat.setContentView(R.layout.treatmentpopup);
            treatment = (EditText) dialog_treat
                    .findViewById(R.id.treatpopuptreatments);
            amount = (EditText) dialog_treat.findViewById(R.id.treatpopupamount);
            btn_update_treatment = (Button) dialog_treat.findViewById(R.id.treatmentpopupadd);
            treat_cancel = (Button) dialog_treat.findViewById(R.id.treatmentpopupcancel);
            treat_dental = (Button) dialog_treat.findViewById(R.id.buttondentalchart);


            // Clearing the transformation shows the button labels as written instead of in the
            // default all-caps style.
            btn_update_treatment.setTransformationMethod(null);
            treat_cancel.setTransformationMethod(null);
            treat_dental.setTransformationMethod(null);


            treat_dental.setVisibility(View.GONE);


            // Values kept so that cancelling the popup can restore them
            final int amount_popuptemp = amount_temp;
            final String check_teeth = arraylistTreatmentTeeth.get(pos);
            final String check_amount = arraylistTreatmentAmount.get(pos);

            final String id = arraylistIds.get(pos);


            // Example: with a total of 1500 and this row at 500, the total drops to 1000 while
            // editing. Saving 700 then gives 1700.
            amount_temp= amount_temp- Integer.parseInt(arraylistTreatmentAmount.get(pos));
            treat_id=arraylistTreatmentId.get(pos);
            stringBuilder = new StringBuilder();
            stringBuilder.append(arraylistTreatmentTeeth.get(pos));
            treatment.setText(arraylistTreatmentName.get(pos));
            amount.setText(arraylistTreatmentAmount.get(pos));
            amount.setSelection(amount.getText().length());

            // Only rows whose treatment id is "0" let the user edit the name. Other rows keep
            // their name fixed.
            if (arraylistTreatmentId.get(pos).equalsIgnoreCase("0")) {
                treatment.setFocusable(true);
            } else {
                treatment.setFocusable(false);
            }
            btn_update_treatment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {

                        // An empty amount becomes "0" so the parseInt further down does not throw
                        // on "".
                        if (amount.getText().toString().equalsIgnoreCase("")) {
                            amount.setText("0");
                        }
                        String show_dental_string = arraylistTreatmentDentalChart.get(pos);
                        String istaken;
                        String istaken_temp;
                        // Both branches read the same master value. For an id of "0", the value
                        // written back is always "y", and any other id keeps its existing value.
                        if (arraylistTreatmentId.get(pos).equalsIgnoreCase("0")) {
                            istaken = "n";
                            istaken_temp = arraylisttreatMaster.get(pos);
                        } else {
                            istaken = "y";
                            istaken_temp = arraylisttreatMaster.get(pos);
                        }

                        String tdetails = arraylistTreatmentDetails.get(pos);
                        String standard = arraylistTreatmentStandard.get(pos);


                        // Replace the entry at pos with the edited values
                        arraylistIds.remove(pos);
                        arraylistTreatmentName.remove(pos);
                        arraylistTreatmentAmount.remove(pos);
                        arraylisttreatMaster.remove(pos);
                        arraylistTreatmentTeeth.remove(pos);
                        arraylistTreatmentId.remove(pos);
                        arraylistTreatmentDentalChart.remove(pos);
                        arraylistTreatmentDetails.remove(pos);
                        arraylistTreatmentStandard.remove(pos);


                        // Re-inserting at pos in every list keeps row order and index alignment
                        // unchanged.
                        arraylistIds.add(pos, id);
                        arraylistTreatmentName.add(
                                pos, treatment.getText()
                                        .toString());

                        arraylistTreatmentAmount.add(pos,
                                amount.getText().toString());

                        if (istaken.equalsIgnoreCase("y")) {
                            arraylisttreatMaster.add(
                                    pos, istaken_temp);
                        } else {
                            arraylisttreatMaster.add(pos,
                                    "y");
                        }
                        arraylistTreatmentTeeth.add(pos, stringBuilder.toString());
                        arraylistTreatmentId.add(pos, treat_id);
                        arraylistTreatmentDentalChart.add(pos, show_dental_string);
                        arraylistTreatmentDetails.add(pos, tdetails);
                        arraylistTreatmentStandard.add(pos, standard);
                        // A new adapter is built over the updated lists so the edited row shows.
                        treat_adapter = new PatientTreatmentPlanAdapter(
                                Patient_Treatment_Plan.this, arraylistTreatmentName,
                                arraylistTreatmentDetails, arraylistTreatmentAmount,
                                arraylistTreatmentTeeth);
                        lv_treatmentlist_estimate.setAdapter(treat_adapter);
                        // The edited amount is added back to the total that had this row removed
                        // when the popup opened.
                        amount_temp = amount_temp + Integer.parseInt(amount.getText().toString());
                        et_fees_estimate.setText(String.valueOf(amount_temp));
                        // An empty discount counts as 0. Example: fees of 1700 with a discount of
                        // 200 give a net amount of 1500.
                        discount_var = et_discount_estimate.getText().toString();
                        if (et_discount_estimate.getText().toString()
                                .equalsIgnoreCase("")) {
                            discount_var = "0";

                        }
                        et_net_amount.setText(String.valueOf(amount_temp - Integer.parseInt(discount_var)));

                        dialog_treat.dismiss();

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                                "Patient_Treatment_Plan", "update_treatment()", "None");
                    }
                }
            });

            treat_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        // Puts back the total, teeth and amount captured when the popup opened, so
                        // cancelling leaves the row and totals as they were.
                        amount_temp = amount_popuptemp;
                        // stringBuilder is shared with the update path, so it is rebuilt from the
                        // saved teeth value.
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(check_teeth);

                        arraylistTreatmentAmount.remove(pos);
                        arraylistTreatmentAmount.add(pos, check_amount);
                        arraylistTreatmentTeeth.remove(pos);
                        arraylistTreatmentTeeth.add(pos, stringBuilder.toString());

                        dialog_treat.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            treat_dental.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        dental_from = "update";
                        dentalchart(treatment.getText().toString(), pos, "n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog_treat.show();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                    "Patient_Treatment_Plan", "update_treatment()", "None");
        }
    }


    // Sizes the list so that all rows show without scrolling
    public void setTreatmentListHeight() {
        try {


            int totalHeight = 0;
            int count = arraylistTreatmentName.size();
            for (int i = 0; i < count; i++) {
                // Passing 0 for both measure specs means UNSPECIFIED, so each row reports its
                // natural height. Building every row this way costs one getView per item.
                View listItem = treat_adapter.getView(i, null, lv_treatmentlist_estimate);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_treatmentlist_estimate.getLayoutParams();
            // The rows' heights are summed, plus one divider between each pair. Example: three
            // rows of 40 with a divider of 2 give 124.
            params.height = totalHeight
                    + (lv_treatmentlist_estimate.getDividerHeight() * (count - 1));
            // Even an empty list keeps at least 60 pixels.
            if (params.height < 60) {
                params.height = 60;
            }
            lv_treatmentlist_estimate.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Same sizing as the treatment list, but for complaints and without a minimum height.
     */
    public void setComplaintListHeight() {
        try {
            int totalHeight = 0;
            int count = complaintNameList.size();
            for (int i = 0; i < count; i++) {
                View listItem = complaint_adapter.getView(i, null, lv_complaint);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_complaint.getLayoutParams();
            params.height = totalHeight
                    + (lv_complaint.getDividerHeight() * (count - 1));
            lv_complaint.setLayoutParams(params);


        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same sizing as the treatment list, but for suggested investigations and without a minimum
     * height.
     */
    public void setInvestigationListHeight() {
        try {
            int totalHeight = 0;
            int count = investigationNameList.size();
            for (int i = 0; i < count; i++) {
                View listItem = investigation_adapter.getView(i, null, lv_investigation_suggested);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_investigation_suggested.getLayoutParams();
            params.height = totalHeight
                    + (lv_investigation_suggested.getDividerHeight() * (count - 1));
            lv_investigation_suggested.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same sizing as the treatment list, but for diagnoses and without a minimum height.
     */
    public void setDiagnosisListHeight() {

        try {


            int totalHeight = 0;
            int count = diagnosisNameList.size();
            for (int i = 0; i < count; i++) {
                View listItem = diagnosis_adapter.getView(i, null, lv_diagnosis);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_diagnosis.getLayoutParams();
            params.height = totalHeight
                    + (lv_diagnosis.getDividerHeight() * (count - 1));
            lv_diagnosis.setLayoutParams(params);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Same sizing as the treatment list, but for observations and without a minimum height.
     */
    public void setObservationListHeight() {

        try {


            int totalHeight = 0;
            int count = observationNameList.size();
            for (int i = 0; i < count; i++) {
                View listItem = observation_adapter.getView(i, null, lv_observation);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_observation.getLayoutParams();
            params.height = totalHeight
                    + (lv_observation.getDividerHeight() * (count - 1));
            lv_observation.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For either of these request codes, the screen closes and returns RESULT_OK to its caller
        // with the intent it was started with, whatever result the child returned.
        if (requestCode == 123 || requestCode == 122) {
            try {
                getIntent();
                setResult(RESULT_OK, getIntent());
                finish();

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                        "Patient_Treatment_Plan", "getView()", "None");
            }
        }
    }


    /**
     * Validation fails when there is neither typed text in the treatment field nor any row in the
     * list, or when the net amount is below zero.
     */
    public boolean Validate() {
        boolean valid = true;
        try {


            if ((et_treatment_estimate.getText().toString().trim().length() == 0)
                    && (lv_treatmentlist_estimate.getCount() == 0)) {
                et_treatment_estimate.setError("Please Enter Treatment.");
                et_treatment_estimate.requestFocus();
                valid = false;
            } else if (Integer.parseInt(et_net_amount.getText().toString()) < 0) {
                Toast.makeText(Patient_Treatment_Plan.this,
                        "Amount cannot be negative", Toast.LENGTH_SHORT).show();
                valid = false;
            }
            if (valid == false) {
                // The submit button is made clickable again only on failure, so the user can retry
                // after correcting the input.
                btn_submit_estimate.setClickable(true);
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                    "Patient_Treatment_Plan", "validate()", "None");
        }
        return true;
    }

}
