package com.talsato.modules.patients;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable
{
    AutoCompleteTextView et_patient_name;
    EditText et_patient_mobile, et_patient_email, et_patient_age;
    RadioButton rd_male, rd_female;




    AutoCompleteTextView et_diagnosis,et_investigation_suggested,et_observation,et_complaint;
    EditText et_instruction;

    static EditText follow_up_time;

    /*Payment*/
    EditText et_fees, et_discount, et_total;
    TextView bill_paymentdate, rx_date, follow_up_date;

    /*  Billing */
    Dialog dialog_collect;
    public EditText bill_amount;
    CheckBox chkbx_create_appt, chkbx_cancel_appt;

    /*Preferences*/
    SharedPreferences PrefsU_Id;
    String S1;

    /**
     * Sent as the "action" key. Add and delete both post to prescription_update.php and differ by
     * this key.
     */
    private String action = "add";


    /**
     * The medication lists are parallel: index i of each describes the same prescription line, so
     * every add or remove must touch all of them together.
     */
    public ArrayList<String> arrMedId = new ArrayList<String>();
    public ArrayList<String> arrPreId = new ArrayList<String>();
    public ArrayList<String> arrMedication = new ArrayList<String>();

    public ArrayList<String> arrDosageQty = new ArrayList<String>();
    public ArrayList<String> arrDosageTime = new ArrayList<String>();
    public ArrayList<String> arrSos = new ArrayList<String>();
    public ArrayList<String> arrDuration = new ArrayList<String>();
    public ArrayList<String> arrRemarks = new ArrayList<String>();

    private String rx_id = "";
    private String RxCliniciId = "";
    private String app_id = "";
    private String rx_doc_id = "";
    private String visit_id = "";
    /**
     * Index-aligned: the name, master id and visit link id of one complaint share an index. The
     * observation, diagnosis and investigation groups follow the same rule.
     */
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
    private String follow_up_app_id = "";


    String p_id = "";
    String b_amount, b_paymenttype, b_chequedate, b_chequeno, b_bank, paymentsave = "n";
    DBHelper mydb;
    private String payment_clinic_id = "";
    private String payment_doc_id = "";


    /**
     * Builds the whole form as string parameters and posts it to prescription_update.php with the
     * tag "add". An exception is logged and no request is made.
     */
    private void callAddPrescriptionMethod() {
        try {

            HashMap<String, String> param = new HashMap();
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
            param.put("p_id", p_id);
            param.put("p_age", et_patient_age.getText().toString());
            param.put("p_name", et_patient_name.getText().toString());
            param.put("p_email_id", et_patient_email.getText().toString());
            param.put("p_mobile_no", et_patient_mobile.getText().toString());
            // Sends an empty string when neither radio button is checked.
            param.put("p_gender",rd_male.isChecked() ? "Male" : (rd_female.isChecked() ? "Female" : ""));

            param.put("fees", et_fees.getText().toString());
            param.put("discount", et_discount.getText().toString());
            param.put("net_amount", et_total.getText().toString());
            // Payment keys are sent only when paymentsave is "y" in any case. It starts as "n",
            // and otherwise the request carries no payment keys at all.
            if (paymentsave.equalsIgnoreCase("y")) {
                param.put("payment_date", Global_Variable_Methods.Date(bill_paymentdate.getText().toString()));
                param.put("amount_paid", b_amount);
                param.put("payment_mode", b_paymenttype);
                String cd = "";
                // An empty cheque date is sent as "" instead of being passed to the date
                // converter.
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
            // These lists go out as ArrayList.toString(), e.g. "[1, 2]", so an item that itself
            // contains ", " cannot be told apart from two items. Only the remarks and the name
            // lists below are sent as JSON arrays.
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

            // A typed complaint is sent as a new entry with id "0" in both id lists, which keeps
            // the three complaint lists the same length. The lists are fields, so the entry stays
            // in them after this call.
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
            // Uppercased, so a time typed as "10:30 am" goes out as "10:30 AM".
            param.put("follow_up_time", follow_up_time.getText().toString().toUpperCase());
            param.put("follow_up_create_appt", chkbx_create_appt.isChecked() ? "y" : "n");
            param.put("follow_up_cancel_appt", chkbx_cancel_appt.isChecked() ? "y" : "n");
            param.put("follow_up_app_id", follow_up_app_id);


            param.put("action", action);
            param.put("source", "mobile");
            // The push registration id is read from this preferences file, and "" is sent when
            // none is stored.
            SharedPreferences prefs = getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
            String registrationId = prefs.getString("regId", "");
            param.put("gcm", registrationId);

            new GetResponseFromAPI(AddPrescription.this, "prescription_update.php", param, "add", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "callAddPrescriptionMethod()", "None");
        }
    }

    private void callDeletePrescriptionMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            // The add call sends rx_doc_id here, but delete sends the logged-in id S1.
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

     public void showPaymentDialog(View v) {
        try {


            // Opens the dialog only when the user's "payment" access has add set to "y". Any other
            // value shows the toast instead.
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
     * Returns false and sets the field error on an empty amount or the exact text "0". The check
     * compares text, so "0.00" or "00" passes. On an exception it logs and returns true.
     */
    private boolean validation_payment() {
        boolean isValidate = true;
        try {

            if (bill_amount.getText().toString().length() == 0) {

                bill_amount.setError("Please Enter amount");
                return false;
            }
            if (bill_amount.getText().toString().equalsIgnoreCase("0")) {

                bill_amount.setError("Amount cannot be zero");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "Visit_Details", "validate()", "None");
        }
        return isValidate;
    }
}
