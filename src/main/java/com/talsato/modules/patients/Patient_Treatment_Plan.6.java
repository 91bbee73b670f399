package com.talsato.modules.patients;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;

/*Activity for add/edit Estimate*/
public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    public EditText et_fees_estimate, et_discount_estimate, et_net_amount;
    public ListView lv_treatmentlist_estimate;
    /**
     * The treatment lists are parallel: index i in each list describes the same row of the plan.
     * Every add or remove must touch all of them at the same index, or the rows fall out of step.
     */
    public ArrayList<String> arraylistTreatmentName, arraylistTreatmentAmount, arraylistTreatmentTeeth, arraylisttreatMaster,
            arraylistTreatmentId, arraylistTreatmentDentalChart, arraylistTreatmentDetails, arraylistTreatmentStandard,
            arraylistIds;
    public int amount_temp, amount_dental, k, l;
    int amount_update, i;
    public PatientTreatmentPlanAdapter treat_adapter;
    public EditText amount;
    AutoCompleteTextView et_treatment_estimate;
    CheckBox show_dental, save_treatment;
    String discount_var;
    Dialog dialog_newtreat;
    String S1;
    String dental_from;
    String treat_id;
    String treat_popup_flag;
    StringBuilder stringBuilder;

    //for call dentist
    String dentist_yes_no;
    private Button cancel;
    int[] count_update_teeth;


    /**
     * Adds or updates one row of the plan from the dental chart. The mode is picked by
     * dental_from: "auto", "add" or "update"; any other value does nothing. A bad number in amount
     * or in the discount field throws NumberFormatException, which the outer catch logs through
     * inserterror.
     */
    private void buttonoperation(String t_name, int pos, String treatment_details, String standard_treatment, String amount) {
        try {
            //To clear color of the ImageView
            ImageAdapter adapter = new ImageAdapter(this, count_update_teeth);
            adapter.clearColorFilterOfImages();

            if (dental_from.equalsIgnoreCase("auto")) {
                int j = arraylistTreatmentName.size();
                String data_check, data_check_second, s;
                String present = "";
                int loccheck = 0;
                for (int i = 0; i < arraylistTreatmentName.size(); i++) {
                    // A row counts as a duplicate when both the teeth string and the name match,
                    // ignoring case. For example, "11,12&Filling" matches "11,12&filling". If
                    // several rows match, the last match wins.
                    data_check = stringBuilder.toString() + "&" + t_name;
                    data_check_second = arraylistTreatmentTeeth.get(i) + "&" + arraylistTreatmentName.get(i);
                    s = arraylistTreatmentAmount.get(i);
                    if (data_check.equalsIgnoreCase(data_check_second)) {
                        present = "y";
                        loccheck = i;
                    }
                }
                if (present.equalsIgnoreCase("")) {
                    // New rows go on the end, at j, the old size. The id "0" marks a row not yet
                    // saved.
                    arraylistIds.add(j, "0");
                    // New rows store "" or "n" in place of null. The replace branch below stores
                    // the given values as they are.
                    arraylistTreatmentName.add(j, t_name == null ? "" : t_name);
                    arraylistTreatmentAmount.add(j, amount);
                    // This append without an index still lands at j, as long as the lists were the
                    // same length before.
                    arraylisttreatMaster.add("n");
                    arraylistTreatmentTeeth.add(j, stringBuilder.toString());
                    arraylistTreatmentId.add(j, treat_id);
                    arraylistTreatmentDentalChart.add(j, "n");
                    arraylistTreatmentDetails.add(j, treatment_details == null ? "" : treatment_details);
                    arraylistTreatmentStandard.add(j, standard_treatment == null ? "n" : standard_treatment);
                    amount_temp += Integer.parseInt(amount);
                    et_fees_estimate.setText(String.valueOf(amount_temp));
                    discount_var = et_discount_estimate.getText().toString();
                    if (et_discount_estimate.getText().toString().equalsIgnoreCase("")) {
                        discount_var = "0";
                    }
                    // Net is fees minus discount, with a blank discount read as 0. For example,
                    // fees 1500 and discount 200 give 1300.
                    et_net_amount.setText(String.valueOf(amount_temp - Integer.parseInt(discount_var)));
                } else {
                    // On a duplicate, the matched row is overwritten in place and the list keeps
                    // its length.
                    arraylistTreatmentId.set(loccheck, treat_id);
                    arraylistTreatmentName.set(loccheck, t_name);
                    arraylistTreatmentDetails.set(loccheck, treatment_details);
                    arraylistTreatmentAmount.set(loccheck, amount);
                    arraylisttreatMaster.set(loccheck, "n");
                    arraylistTreatmentTeeth.set(loccheck, stringBuilder.toString());
                    arraylistTreatmentDentalChart.set(loccheck, "n");
                    arraylistTreatmentStandard.set(loccheck, standard_treatment);
                }
                // A new adapter is built on the same lists, then the list height is recomputed so
                // the new row count shows.
                treat_adapter = new PatientTreatmentPlanAdapter(this, arraylistTreatmentName, arraylistTreatmentDetails,
                        arraylistTreatmentAmount, arraylistTreatmentTeeth);
                lv_treatmentlist_estimate.setAdapter(treat_adapter);
                setTreatmentListHeight();
                et_treatment_estimate.setText("");
            } else if (dental_from.equalsIgnoreCase("add")) {
                int j = arraylistTreatmentName.size();
                String data_check, data_check_second;
                String present = "";
                int loccheck = 0;
                for (int i = 0; i < arraylistTreatmentName.size(); i++) {
                    data_check = stringBuilder.toString() + "&" + t_name;
                    data_check_second = arraylistTreatmentTeeth.get(i) + "&" + arraylistTreatmentName.get(i);
                    String s = arraylistTreatmentAmount.get(i);
                    if (data_check.equalsIgnoreCase(data_check_second)) {
                        present = "y";
                        loccheck = i;
                    }
                }
                if (present.equalsIgnoreCase("")) {
                    arraylistIds.add(j, "0");
                    arraylistTreatmentName.add(j, t_name == null ? "" : t_name);
                    arraylistTreatmentAmount.add(j, amount);
                    if (save_treatment.isChecked()) {
                        arraylisttreatMaster.add(j, "y");
                    } else {
                        arraylisttreatMaster.add(j, "n");
                    }
                    arraylistTreatmentTeeth.add(j, stringBuilder.toString());
                    arraylistTreatmentId.add(j, treat_id);
                    // Rows added from the popup through the chart are flagged "y" for the dental
                    // chart. "auto" rows are flagged "n".
                    arraylistTreatmentDentalChart.add(j, "y");
                    arraylistTreatmentDetails.add(j, treatment_details == null ? "" : treatment_details);
                    arraylistTreatmentStandard.add(j, standard_treatment == null ? "n" : standard_treatment);
                    amount_temp += Integer.parseInt(amount);
                    et_fees_estimate.setText(String.valueOf(amount_temp));

                    discount_var = et_discount_estimate.getText().toString();
                    if (et_discount_estimate.getText().toString().equalsIgnoreCase("")) {
                        discount_var = "0";
                    }
                    et_net_amount.setText(String.valueOf(amount_temp - Integer.parseInt(discount_var)));
                } else {
                    arraylistTreatmentId.set(loccheck, treat_id);
                    arraylistTreatmentName.set(loccheck, t_name);
                    arraylistTreatmentDetails.set(loccheck, treatment_details);
                    arraylistTreatmentAmount.set(loccheck, amount);
                    if (save_treatment.isChecked()) {
                        arraylisttreatMaster.set(loccheck, "y");
                    } else {
                        arraylisttreatMaster.set(loccheck, "n");
                    }
                    arraylistTreatmentTeeth.set(loccheck, stringBuilder.toString());
                    arraylistTreatmentDentalChart.set(loccheck, "n");
                    arraylistTreatmentStandard.set(loccheck, standard_treatment);
                }

                treat_adapter = new PatientTreatmentPlanAdapter(this, arraylistTreatmentName, arraylistTreatmentDetails,
                        arraylistTreatmentAmount, arraylistTreatmentTeeth);
                lv_treatmentlist_estimate.setAdapter(treat_adapter);
                setTreatmentListHeight();
                et_treatment_estimate.setText("");
                // Only the "add" mode came from the new-treatment popup, so only it closes that
                // dialog.
                dialog_newtreat.dismiss();
            } else if (dental_from.equalsIgnoreCase("update")) {
                // Update mode changes only the amount and the teeth of the row at pos. Remove
                // followed by add at the same index acts as a replace.
                this.amount.setText(amount);
                arraylistTreatmentAmount.remove(pos);
                arraylistTreatmentAmount.add(pos, amount);
                arraylistTreatmentTeeth.remove(pos);
                arraylistTreatmentTeeth.add(pos, stringBuilder.toString());
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Patient_Treatment_Plan", "buttonoperation()", "None");
        }
    }

    //Popup for add new treatment
    public void newTreatment(View view) {
        try {
            // The popup opens only when a treatment name has been typed; with an empty name
            // nothing happens.
            if (!(et_treatment_estimate.getText().toString().length() == 0)) {
                dialog_newtreat = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
                dialog_newtreat.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent background, so only the layout's own background shows.
                dialog_newtreat.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog_newtreat.setContentView(R.layout.popup_newtreatment);
                // The back key cannot close the popup; only the cancel or submit buttons dismiss
                // it.
                dialog_newtreat.setCancelable(false);
                final EditText amount_new;
                amount_new = (EditText) dialog_newtreat.findViewById(R.id.popupnew_amount);
                Button submit = (Button) dialog_newtreat.findViewById(R.id.popup_newsubmit);
                Button cancel = (Button) dialog_newtreat.findViewById(R.id.popupnew_cancel);
                // Turns off the default all-caps text on the buttons.
                submit.setTransformationMethod(null);
                cancel.setTransformationMethod(null);
                save_treatment = (CheckBox) dialog_newtreat.findViewById(R.id.popup_new_savetreatment);
                show_dental = (CheckBox) dialog_newtreat.findViewById(R.id.popup_new_showdental);
                //Display show dental chart checkbox if dentist call yes
                if (!dentist_yes_no.equalsIgnoreCase("yes")) {
                    show_dental.setVisibility(View.GONE);
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog_newtreat.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // An empty amount is written back as "0" before parsing, so a blank
                            // field adds a zero-fee row.
                            if (amount_new.getText().toString().equalsIgnoreCase("")) {
                                amount_new.setText("0");
                            }
                            amount_dental = Integer.parseInt(amount_new.getText().toString());
                            amount_update = Integer.parseInt(amount_new.getText().toString());
                            // treat_id "0" marks a treatment that is not yet in the master list.
                            // dental_from "add" tells buttonoperation that the call came from this
                            // popup.
                            treat_id = "0";
                            treat_popup_flag = "none"; //To identify popup opened new or edit
                            dental_from = "add";
                            if (show_dental.isChecked()) {
                                // With the chart shown, the row is added later through the chart,
                                // not here.
                                dentalchart(et_treatment_estimate.getText().toString().trim(), 0, "n");
                            } else {
                                // Without the chart no teeth are chosen, so the teeth string is
                                // empty.
                                stringBuilder = new StringBuilder();
                                String found = "n";
                                // The duplicate check here compares only the trimmed name,
                                // ignoring case. A name already in the list adds nothing, but the
                                // list is still refreshed and the popup still closes.
                                for (int k = 0; k < arraylistTreatmentName.size(); k++) {
                                    if (et_treatment_estimate.getText().toString().trim().equalsIgnoreCase(arraylistTreatmentName.get(k))) {
                                        found = "y";
                                    }
                                }
                                if (found.equalsIgnoreCase("n")) {
                                    l = arraylistTreatmentName.size();
                                    arraylistIds.add(l, "0");
                                    arraylistTreatmentName.add(l, et_treatment_estimate.getText().toString().trim());
                                    arraylistTreatmentAmount.add(l, String.valueOf(amount_dental));
                                    if (save_treatment.isChecked()) {
                                        arraylisttreatMaster.add(l, "y");
                                    } else {
                                        arraylisttreatMaster.add(l, "n");
                                    }
                                    arraylistTreatmentTeeth.add(l, stringBuilder.toString());
                                    arraylistTreatmentId.add(l, treat_id);
                                    arraylistTreatmentDentalChart.add(l, "n");
                                    arraylistTreatmentDetails.add(l, "");
                                    arraylistTreatmentStandard.add(l, "n");
                                    // The fee total grows only when a row is really added.
                                    amount_temp = amount_temp + amount_dental;
                                    et_treatment_estimate.setText("");
                                    et_fees_estimate.setText(String.valueOf(amount_temp));

                                    discount_var = et_discount_estimate.getText().toString();
                                    if (et_discount_estimate.getText().toString().equalsIgnoreCase("")) {
                                        discount_var = "0";
                                    }
                                    et_net_amount.setText(String.valueOf(amount_temp - Integer.parseInt(discount_var)));
                                }
                                treat_adapter = new PatientTreatmentPlanAdapter(Patient_Treatment_Plan.this, arraylistTreatmentName,
                                        arraylistTreatmentDetails, arraylistTreatmentAmount, arraylistTreatmentTeeth);
                                lv_treatmentlist_estimate.setAdapter(treat_adapter);
                                setTreatmentListHeight();
                                dialog_newtreat.dismiss();
                            }
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "newTreatment()", "None");
                        }
                    }
                });
                dialog_newtreat.show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, S1, e, "Patient_Treatment_Plan", "newTreatment()", "None");
        }
    }

}
