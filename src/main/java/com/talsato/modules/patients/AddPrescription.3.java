package com.talsato.modules.patients;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.DatePickerDob;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for adding a prescription: patient selection by name or mobile number, plus an optional
 * payment captured in a dialog before saving.
 */
public class AddPrescription extends AppCompatActivity
        implements
            OnDataSendToActivity,
            View.OnClickListener,
            AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener,
            Filterable {

    SharedPreferences PrefsU_Id;
    String S1;
    public MedicineAdapter adapter;
    Dialog dialog_collect;
    TextView payment_text, bill_chequedate, bill_cheque_text, bill_paymentdate;
    LinearLayout ll_patient;
    Spinner sp_doc_payment;
    String b_amount, b_chequedate, b_chequeno, b_bank, b_paymentdate, b_paymenttype;
    public EditText bill_amount, bill_chequeno, bill_bank;
    View bill_divider;
    Spinner bill_cashcheque;
    String[] id;

    RadioButton rd_male, rd_female;
    EditText et_patient_mobile, et_patient_email, et_patient_age;

    AutoCompleteTextView et_patient_name, et_medication_search;

    private String action = "add";
    private String RxCliniciId = "";
    /**
     * Set after a patient list fetch is triggered by typing; cleared again by the name filter.
     */
    private boolean callMethod = false;
    private List<PatientPojo> alllist = new ArrayList<PatientPojo>();
    String p_id = "";
    private String selectedPatientName = "";
    /**
     * p_id of the last picked patient, used to restore p_id when the name is set back to
     * selectedPatientName.
     */
    private String old_p_id = "";
    private Filter filter;
    private boolean patientClicked;
    ArrayAdapter<String> patient_adapter;
    /**
     * "y" once the payment dialog has been saved, "n" otherwise; it decides whether the dialog is
     * refilled from the b_* fields.
     */
    String paymentsave = "n";
    int pos_selection = 0;
    public List<ClinicPojo> userListclinic;
    private Spinner sp_clinic_payment;
    private String payment_clinic_id = "";
    private String payment_doc_id = "";
    private String payment_clinic_name = "";
    private DoctorAdapterTobeTreatedBy doctoradapterPayment;

    /* Looks up the patient by the entered mobile number. */
    private void callPatientByNumber() {
        // Requires network; without it only a toast is shown and no request is made. The mobile
        // number is sent exactly as typed.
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
        try {
            dialog_collect = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            // No title bar and a transparent window background, so only the popup_billing layout's
            // own drawing is visible.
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
            // Defaults the payment date to today; a saved payment replaces it below.
            bill_paymentdate.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));

            /*This is clinic spinner */
            sp_clinic_payment = (Spinner) dialog_collect.findViewById(R.id.sp_clinic_payment);
            sp_doc_payment = (Spinner) dialog_collect.findViewById(R.id.sp_doctor_payment);
            sp_doc_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        DoctorPojo doctorselect = (DoctorPojo) doctoradapterPayment.getItem(position);
                        // If the lookup throws, payment_doc_id keeps its previous value.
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
            if (userListclinic != null) {
                for (int i = 0; i < userListclinic.size(); i++) {
                    // The backtick is replaced only for display; payment_clinic_name keeps the
                    // name exactly as stored in userListclinic.
                    list1.add(userListclinic.get(i).getCli_name().replace("`", "'"));
                    // The match ignores case. With no match, or with a null list, the first clinic
                    // (index 0) is selected.
                    if (userListclinic.get(i).getCli_id().equalsIgnoreCase(RxCliniciId))
                        cli_pos = i;
                }
            }
            //clinic spinner adapter
            ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(this, list1);
            sp_clinic_payment.setAdapter(clinicDropdownAdapter);
            // Spinner reports its selection after layout, so the listener set below still receives
            // this initial clinic and loads its doctors.
            sp_clinic_payment.setSelection(cli_pos);
            sp_clinic_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // With a null clinic list, the doctor request is still sent, using
                        // whatever payment_clinic_id already holds ("" at first).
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

            ArrayList<String> list = new ArrayList<String>();
            list.add("Cash");
            list.add("Card");
            list.add("Cheque");
            list.add("Online");
            ClinicDropdownAdapter adapter = new ClinicDropdownAdapter(this, list);
            bill_cashcheque.setAdapter(adapter);
            // Reopening after a save refills the dialog from the b_* fields. The payment date set
            // above is then overwritten with the saved one.
            if (paymentsave.equalsIgnoreCase("y")) {
                bill_paymentdate.setText(b_paymentdate);
                bill_cashcheque.setSelection(pos_selection);
                bill_amount.setText(b_amount);
                bill_chequedate.setText(b_chequedate);
                bill_chequeno.setText(b_chequeno);
                bill_bank.setText(b_bank);

            }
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
                            // Switching away from Cheque clears the cheque fields, so a later save
                            // does not copy leftover cheque data into b_bank, b_chequedate and
                            // b_chequeno.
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

            bill_paymentdate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Clears the validation error as soon as the user edits the field; the
                        // same applies to the watchers below.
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
            Button bill_cancel = (Button) dialog_collect.findViewById(R.id.popupbillcancel);
            // A null transformation shows the label exactly as written instead of the button's
            // default all-caps text.
            bill_cancel.setTransformationMethod(null);
            // Cancel is hidden, so the dialog is closed through Save or by dismissing it; its
            // listener resets paymentsave to "n".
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
            bill_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Nothing is stored, and the dialog stays open, unless validation_payment
                        // passes.
                        if (validation_payment()) {
                            paymentsave = "y";
                            b_paymentdate = bill_paymentdate.getText().toString();
                            b_paymenttype = String.valueOf(bill_cashcheque.getSelectedItem());
                            if (b_paymenttype.equalsIgnoreCase("Cash")) {
                                // Only cash (0) versus non-cash (1) is recorded. This index is
                                // what setSelection restores when the dialog is rebuilt with
                                // paymentsave "y".
                                pos_selection = 0;
                            } else {
                                pos_selection = 1;
                            }
                            b_amount = bill_amount.getText().toString();
                            b_chequedate = bill_chequedate.getText().toString();
                            b_chequeno = bill_chequeno.getText().toString();
                            b_bank = bill_bank.getText().toString();
                            payment_text.setVisibility(View.VISIBLE);
                            // Shows the saved amount with the stored currency symbol, e.g.
                            // "Payment made: " + symbol + "500"; an empty string is used when no
                            // symbol is stored.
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
        try {
            if (Global_Variable_Methods.getComingFromThisActivity() instanceof PatientDashboard) {
                // The marker is replaced with this activity, so a later call no longer sees
                // PatientDashboard and leaves the name field enabled.
                Global_Variable_Methods.setComingFromThisActivity(this);
                et_patient_name.setClickable(false);
                et_patient_name.setEnabled(false);
            } else {
                et_patient_name.setClickable(true);
                et_patient_name.setEnabled(true);
            }
            // AutoCompleteTextView treats a threshold of 0 or less as 1, so the dropdown filter
            // runs from the first typed character.
            et_patient_name.setThreshold(0);
            filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    try {
                        if (constraint != null && constraint.length() > 0) {
                            // The filter only clears callMethod once a non-empty constraint
                            // arrives after a list fetch, outside update mode and with no patient
                            // picked. It returns null and publishes nothing, so it never changes
                            // the dropdown rows.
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

            patient_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };
            et_patient_name.setAdapter(patient_adapter);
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
                        // Any edit, including the programmatic setText after a pick, clears the
                        // picked state; the timer task then decides from the text whether the pick
                        // still holds.
                        patientClicked = false;
                        // Debounce: onTextChanged cancels any pending timer and this schedules a
                        // new one, so the lookup runs only once typing pauses for DELAY (500 ms).
                        // Typing "Ann" quickly yields one run, not three.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                try {
                                    if (!action.equalsIgnoreCase("update")) {
                                        // This branch also catches the echo of the setText call in
                                        // onItemClick: that setText resets patientClicked to
                                        // false, but the text still equals selectedPatientName, so
                                        // p_id is restored from old_p_id and the fields stay
                                        // disabled.
                                        if (!patientClicked && !et_patient_name.getText().toString().equalsIgnoreCase(selectedPatientName)) {
                                            // Typing a name other than the selected one drops the
                                            // chosen patient, so p_id is cleared before the list
                                            // is fetched again and the detail fields are reopened
                                            // for entry.
                                            p_id = "";
                                            callPatientListMethod();

                                            callMethod = true;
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
            et_patient_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        patientClicked = true;
                        // The row index i is used directly on alllist, so the adapter rows must
                        // stay in the same order and count as alllist.
                        selectedPatientName = alllist.get(i).getP_Name();
                        p_id = alllist.get(i).getP_Id();
                        old_p_id = alllist.get(i).getP_Id();
                        String p_email = alllist.get(i).getP_Email_Id();
                        String p_mobile = alllist.get(i).getP_Mobile_No();
                        String p_age = alllist.get(i).getAge();
                        ll_patient.setVisibility(View.VISIBLE);
                        // A gender other than "Male" or "Female" leaves both radio buttons as they
                        // were.
                        if (alllist.get(i).getP_Gender().equalsIgnoreCase("Male"))
                            rd_male.setChecked(true);
                        else if (alllist.get(i).getP_Gender().equalsIgnoreCase("Female"))
                            rd_female.setChecked(true);
                        et_patient_mobile.setText(p_mobile);
                        et_patient_email.setText(p_email);
                        et_patient_age.setText(p_age);
                        et_patient_name.setText(selectedPatientName);
                        // Focus moves to the medication search before the keyboard is hidden, so
                        // the window token comes from the newly focused view.
                        et_medication_search.requestFocus();
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                        ll_patient.setVisibility(View.GONE);
                        // A picked patient's details come from the list and are locked until the
                        // name is edited again.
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
}
