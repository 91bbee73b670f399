package com.talsato.modules.patients;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ComplaintPojo;
import com.talsato.pojo.DiagnosisPojo;
import com.talsato.pojo.InvestigationPojo;
import com.talsato.pojo.ObservationPojo;
import com.talsato.pojo.TeethPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.VisitTreatmentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    String S1;

    /**
     * The nine treatment lists below are parallel. One index describes one treatment row, so every
     * insert must touch all nine at the same index or the rows fall out of step.
     */
    public ArrayList<String> arraylistIds;
    public ArrayList<String> arraylistTreatmentId;
    public ArrayList<String> arraylistTreatmentName;
    public ArrayList<String> arraylistTreatmentDetails;
    public ArrayList<String> arraylistTreatmentAmount;
    public ArrayList<String> arraylisttreatMaster;
    public ArrayList<String> arraylistTreatmentTeeth;
    public ArrayList<String> arraylistTreatmentDentalChart;
    public ArrayList<String> arraylistTreatmentStandard;
    private int totalAmount;
    int i;
    public int k;
    public int l;
    public int amount_temp;
    public int amount_dental;
    List<VisitTreatmentPojo> visittreatment;
    List<TreatmentPojo> userListtreat;
    String treat_id, treat_popup_flag, dental_from;


    public PatientTreatmentPlanAdapter treat_adapter;
    private ComplaintAdapter complaint_adapter;
    private InvestigationAdapter investigation_adapter;
    private DiagnosisAdapter diagnosis_adapter;
    private ObservationAdapter observation_adapter;
    String[] treatment_array;

    Gson gson;

    public EditText et_fees_estimate, et_discount_estimate, et_net_amount;
    AutoCompleteTextView et_treatment_estimate;
    public ListView lv_treatmentlist_estimate;
    TextView tv_convert_to_tp;

    private ArrayList<String> complaintNameList;
    private ArrayList<String> complaintIdList;
    private ArrayList<String> visit_complaintIdList;
    ArrayList<ComplaintPojo> visit_complaint_list;
    private ArrayList<String> investigationNameList;
    private ArrayList<String> investigationIdList;
    private ArrayList<String> ViIdList;

    ArrayList<InvestigationPojo> visit_investigation_list;
    private ArrayList<String> diagnosisNameList;
    private ArrayList<String> diagnosisIdList;
    private ArrayList<String> visit_diagnosisIdList;
    ArrayList<DiagnosisPojo> visit_diagnosis_list;
    private ArrayList<String> observationNameList;
    private ArrayList<String> observationIdList;
    private ArrayList<String> visit_observationIdList;
    ArrayList<ObservationPojo> visit_observation_list;
    private String[] complaint_array, investigation_array, diagnosis_array, observation_array;

    AutoCompleteTextView et_complaint ,et_diagnosis,et_investigation_suggested,et_observation ;
    ListView lv_complaint,lv_diagnosis,lv_investigation_suggested,lv_observation ;



    int amount_update;
    String rct_amount, rct_post_amount,discount_var;


    StringBuilder stringBuilder;


    /**
     * Entry point for every server reply. It expects a JSON object whose resp_status is compared
     * as the string "1", case-insensitively. The flag chooses the branch. Any exception here,
     * including a missing key or an amount that isn't an integer, is logged and ends the rest of
     * the setup.
     */
    @Override
    public void sendData(String result, String flag) {
        try {
            JSONObject jObj = new JSONObject(result);
            String resp_status = jObj.getString("resp_status");
            String resp_message = jObj.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("patient_treatment_plan")) {

                    JSONArray treatment_plan_list = jObj.getJSONArray("treatment_plan_list");
                    JSONArray treatement_list = jObj.getJSONArray("treatment_list");

                    Type listTypetreat = new TypeToken<List<TeethPojo>>() {
                    }.getType();
                    ArrayList<TeethPojo> visittreatment = gson.fromJson(treatment_plan_list.toString(), listTypetreat);

                    // add(i, ...) inserts at position i. If the lists already hold rows, the
                    // loaded rows go in front of them, in server order.
                    for (int i = 0; i < visittreatment.size(); i++) {
                        arraylistIds.add(i, visittreatment.get(i).getId());
                        arraylistTreatmentName.add(i, visittreatment.get(i).getTreatment().trim());
                        arraylistTreatmentAmount.add(i, visittreatment.get(i).getAmount().trim());
                        // Rows loaded from the plan are marked "n" in the master list, the same as
                        // treatments picked later.
                        arraylisttreatMaster.add(i, "n");
                        arraylistTreatmentTeeth.add(i, visittreatment.get(i).getTeeth_no().trim());
                        arraylistTreatmentId.add(i, visittreatment.get(i).getTreatment_id().trim());
                        arraylistTreatmentDentalChart.add(i, visittreatment.get(i).getDental_chart());
                        arraylistTreatmentDetails.add(i, visittreatment.get(i).getTreatment_details());
                        arraylistTreatmentStandard.add(i, visittreatment.get(i).getStandard_treatment());
                        // Discount and diagnosis always come from the first plan row and are
                        // rewritten with the same value on every pass. When the plan is empty,
                        // neither field is touched and the convert view keeps its current
                        // visibility.
                        et_discount_estimate.setText(visittreatment.get(0).getDiscount());
                        et_diagnosis.setText(visittreatment.get(0).getDiagnosis());
                        tv_convert_to_tp.setVisibility(View.VISIBLE);

                    }

                    // l starts as the number of rows loaded from the plan.
                    l = visittreatment.size();


                    treat_adapter = new PatientTreatmentPlanAdapter(this, arraylistTreatmentName, arraylistTreatmentDetails, arraylistTreatmentAmount,arraylistTreatmentTeeth);
                    lv_treatmentlist_estimate.setAdapter(treat_adapter);
                    setTreatmentListHeight();


                    // Integer.parseInt throws on empty or non-numeric text, and the untrimmed
                    // amount is parsed here. A bad amount jumps to the outer catch, so the
                    // treatment, complaint, investigation, diagnosis and observation pickers are
                    // never set up.
                    for (int i = 0; i < visittreatment.size(); i++) {
                        // totalAmount is a field and is not reset here, so the sum adds onto its
                        // current value. Starting from 0, amounts "500" and "1200" give 1700.
                        totalAmount = totalAmount + Integer.parseInt(visittreatment.get(i).getAmount());
                    }

                    et_fees_estimate.setText(String.valueOf(totalAmount));
                    // amount_temp is the running fee total that later picks add to, so it must
                    // start from the loaded sum.
                    amount_temp = totalAmount;
                    String dis = et_discount_estimate.getText().toString();

                    // An empty discount counts as 0. A fee of 1700 with a discount of 200 shows a
                    // net of 1500. A non-numeric discount throws.
                    if (dis.equalsIgnoreCase("")) {
                        dis = "0";

                    }
                    et_net_amount.setText(String.valueOf(totalAmount - (Integer.parseInt(dis))));


                    Type listTypetreatment = new TypeToken<List<TreatmentPojo>>() {
                    }.getType();
                    userListtreat = gson.fromJson(treatement_list.toString(), listTypetreatment);

                    treatment_array = new String[userListtreat.size()];
                    // Both stay "0" when the master list has no standard RCT or Post&Core entry.
                    // If there are several, the last matching entry wins.
                    rct_amount = "0";
                    rct_post_amount = "0";
                    for (int i = 0; i <= userListtreat.size() - 1; i++) {
                        treatment_array[i] = userListtreat.get(i).getTreatment_name();
                        // A match needs the name, compared case-insensitively, and
                        // standard_treatment "y". A non-standard RCT entry does not set the
                        // amount.
                        if (userListtreat.get(i).getTreatment_name().equalsIgnoreCase("RCT") && userListtreat.get(i).getStandard_treatment().equalsIgnoreCase("y")) {
                            rct_amount = userListtreat.get(i).getAmount();

                        }

                        if (userListtreat.get(i).getTreatment_name().equalsIgnoreCase("Post&Core") && userListtreat.get(i).getStandard_treatment().equalsIgnoreCase("y")) {
                            rct_post_amount = userListtreat.get(i).getAmount();

                        }

                    }

                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, treatment_array);

                    et_treatment_estimate.setThreshold(0);
                    et_treatment_estimate.setAdapter(adapter);
                    et_treatment_estimate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, android.view.View arg1, int arg2,
                                                long arg3) {
                            boolean flag_matched = false;
                            try {
                                for (int i = 0; i <= userListtreat.size() - 1; i++) {
                                    // arg2 is a position in the adapter's current, possibly
                                    // filtered, list. getItem turns it into the chosen name, which
                                    // is then matched by name against the master list.
                                    if (adapter.getItem(arg2).equalsIgnoreCase(userListtreat.get(i).getTreatment_name())) {
                                        // A non-integer master amount throws here and is caught
                                        // and logged below. The pick is then ignored.
                                        amount_dental = Integer.parseInt(userListtreat.get(i).getAmount());
                                        amount_update = Integer.parseInt(userListtreat.get(i).getAmount());
                                        treat_id = userListtreat.get(i).getId();
                                        treat_popup_flag = "none";
                                        dental_from = "auto";

                                        // Treatments flagged for the dental chart are handed to
                                        // dentalchart and are not added to the lists in this
                                        // listener.
                                        if (userListtreat.get(i).getDental_chart().equalsIgnoreCase("y")){

                                            dentalchart(userListtreat.get(i).getTreatment_name(),0,userListtreat.get(i).getStandard_treatment());

                                        }else{

                                            // The builder is fresh and empty, so a treatment added
                                            // without the chart gets an empty teeth value.
                                            stringBuilder = new StringBuilder();
                                            for (int x = 0; x < arraylistTreatmentName.size(); x++) {

                                                // Duplicates are found by name, ignoring case.
                                                // flag_matched is only ever set to true, so one
                                                // match blocks the add.
                                                if (userListtreat.get(i).getTreatment_name().equalsIgnoreCase(arraylistTreatmentName.get(x))) {
                                                    flag_matched = true;
                                                }

                                            }

                                            // only add a treatment that is not already in the plan
                                            if (flag_matched == false) {
                                                // l equals the current size, so each add below
                                                // appends to the end of every parallel list.
                                                l = arraylistTreatmentName.size();
                                                // New rows get id "0". Rows loaded from the plan
                                                // carry their server id instead.
                                                arraylistIds.add(l, "0");
                                                arraylistTreatmentId.add(l, treat_id);
                                                arraylistTreatmentName.add(l, userListtreat.get(i).getTreatment_name());
                                                arraylistTreatmentDetails.add(l, "");
                                                arraylistTreatmentAmount.add(l, String.valueOf(amount_dental));
                                                arraylisttreatMaster.add(l, "n");
                                                arraylistTreatmentTeeth.add(l, stringBuilder.toString());
                                                arraylistTreatmentDentalChart.add(l, "n");
                                                arraylistTreatmentStandard.add(l, "n");

                                                // The picked amount is added to the running total.
                                                // For example, 1700 plus 300 gives 2000. The
                                                // discount is read again from the field, so a
                                                // changed discount is used. With a discount of 200,
                                                // the net shown is 1800.
                                                amount_temp = amount_temp + amount_dental;
                                                et_treatment_estimate.setText("");
                                                et_fees_estimate.setText(String.valueOf(amount_temp));
                                                discount_var = et_discount_estimate.getText().toString();

                                                if (et_discount_estimate.getText().toString().equalsIgnoreCase("")) {
                                                    discount_var = "0";

                                                }
                                                et_net_amount.setText(String.valueOf(amount_temp - (Integer.parseInt(discount_var))));

                                            }

                                            // The adapter is rebuilt even when the pick was a
                                            // duplicate and the lists did not change.
                                            treat_adapter = new PatientTreatmentPlanAdapter(Patient_Treatment_Plan.this, arraylistTreatmentName, arraylistTreatmentDetails, arraylistTreatmentAmount,arraylistTreatmentTeeth);
                                            lv_treatmentlist_estimate.setAdapter(treat_adapter);
                                            setTreatmentListHeight();
                                        }

                                        // Only the first master entry whose name matches is used.
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "sendData()", "None");
                            }

                        }
                    });


                    //======complaint========================
                    Type listTypecomplaint = new TypeToken<List<ComplaintPojo>>() {
                    }.getType();
                    // Existing visit complaints keep their server id in visit_complaintIdList.
                    // Complaints picked later get "0". The three complaint lists stay
                    // index-aligned.
                    visit_complaint_list = gson.fromJson(jObj.getJSONArray("visit_complaint_list").toString(), listTypecomplaint);

                    for (int i=0;i<visit_complaint_list.size();i++){
                        visit_complaintIdList.add(visit_complaint_list.get(i).getId());
                        complaintNameList.add(visit_complaint_list.get(i).getComplaint_name());
                        complaintIdList.add(visit_complaint_list.get(i).getComplaint_id());

                    }

                    complaint_adapter= new ComplaintAdapter(this);
                    lv_complaint.setAdapter(complaint_adapter);
                    setComplaintListHeight();

                    // The same list type is reused because the master list and the visit list are
                    // both ComplaintPojo arrays.
                    ArrayList<ComplaintPojo> complaintPojoArrayList = gson.fromJson(jObj.getJSONArray("complaint_list").toString(), listTypecomplaint);

                    complaint_array = new String[complaintPojoArrayList.size()];
                    for (int i = 0; i <= complaintPojoArrayList.size() - 1; i++) {
                        complaint_array[i] = complaintPojoArrayList.get(i).getComplaint_name();


                    }
                    final ArrayAdapter<String> adapter_complaint = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, complaint_array);
                    et_complaint.setThreshold(0);
                    et_complaint.setAdapter(adapter_complaint);
                    et_complaint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                for (int c = 0; c < complaintPojoArrayList.size(); c++) {
                                    if (adapter_complaint.getItem(i).equalsIgnoreCase(complaintPojoArrayList.get(c).getComplaint_name())) {

                                        // This local flag shadows the flag argument of sendData.
                                        String flag = "n";

                                        for (int m = 0; m < complaintNameList.size(); m++) {
                                            // Duplicates are found by complaint name, ignoring
                                            // case, against everything already listed, whether
                                            // loaded or picked.
                                            if (complaintPojoArrayList.get(c).getComplaint_name().equalsIgnoreCase(complaintNameList.get(m))) {

                                                flag = "y";
                                            }

                                        }
                                        if (flag.equalsIgnoreCase("n")) {
                                            visit_complaintIdList.add("0");
                                            complaintNameList.add(complaintPojoArrayList.get(c).getComplaint_name());
                                            complaintIdList.add(complaintPojoArrayList.get(c).getComplaint_id());

                                        }

                                        complaint_adapter = new ComplaintAdapter(Patient_Treatment_Plan.this);
                                        lv_complaint.setAdapter(complaint_adapter);
                                        setComplaintListHeight();
                                        // The field is cleared after every matched pick, whether
                                        // or not it was added.
                                        et_complaint.setText("");
                                        break;
                                    }
                                }

                            }catch (Exception e) {
                                // The error is logged with the tag "Visit_Details", unlike the
                                // treatment listener.
                                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Visit_Details", "sendData()", "None");
                            }

                        }
                    });


                    //===============================Investigation===========================

                    Type listTypeipd = new TypeToken<List<InvestigationPojo>>() {
                    }.getType();
                    // ViIdList is aligned with the investigation name and id lists. Loaded rows
                    // hold their server id, and picked rows hold "0".
                    visit_investigation_list = gson.fromJson(jObj.getJSONArray("visit_investigation_list").toString(), listTypeipd);

                    for (int i=0;i<visit_investigation_list.size();i++){
                        ViIdList.add(visit_investigation_list.get(i).getId());
                        investigationNameList.add(visit_investigation_list.get(i).getIx_name());
                        investigationIdList.add(visit_investigation_list.get(i).getIx_id());

                    }

                    investigation_adapter= new InvestigationAdapter(this);
                    lv_investigation_suggested.setAdapter(investigation_adapter);
                    setInvestigationListHeight();

                    // The master investigation list feeds only the picker. The visit list above
                    // feeds the displayed rows.
                    ArrayList<InvestigationPojo> investigationPojoArrayList = gson.fromJson(jObj.getJSONArray("investigation_list").toString(), listTypeipd);

                    investigation_array = new String[investigationPojoArrayList.size()];
                    for (int i = 0; i <= investigationPojoArrayList.size() - 1; i++) {
                        investigation_array[i] = investigationPojoArrayList.get(i).getIx_name();


                    }

                    final ArrayAdapter<String> adapter_investigation = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, investigation_array);
                    et_investigation_suggested.setThreshold(0);
                    et_investigation_suggested.setAdapter(adapter_investigation);
                    et_investigation_suggested.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                // Matching is by ix_name, ignoring case. The first match wins
                                // because of the break.
                                for (int c = 0; c < investigationPojoArrayList.size(); c++) {
                                    if (adapter_investigation.getItem(i).equalsIgnoreCase(investigationPojoArrayList.get(c).getIx_name())) {

                                        String flag = "n";

                                        for (int m = 0; m < investigationNameList.size(); m++) {
                                            if (investigationPojoArrayList.get(c).getIx_name().equalsIgnoreCase(investigationNameList.get(m))) {

                                                flag = "y";
                                            }

                                        }
                                        // Only an investigation whose name is not already listed
                                        // is appended to all three lists.
                                        if (flag.equalsIgnoreCase("n")) {
                                            ViIdList.add("0");
                                            investigationNameList.add(investigationPojoArrayList.get(c).getIx_name());
                                            investigationIdList.add(investigationPojoArrayList.get(c).getIx_id());

                                        }

                                        investigation_adapter = new InvestigationAdapter(Patient_Treatment_Plan.this);
                                        lv_investigation_suggested.setAdapter(investigation_adapter);
                                        setInvestigationListHeight();
                                        et_investigation_suggested.setText("");
                                        break;
                                    }
                                }

                            }catch (Exception e) {
                                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Visit_Details", "sendData()", "None");
                            }

                        }
                    });
//---------------------------------diagnosis--------------------------

                    Type listTypediagnosis = new TypeToken<List<DiagnosisPojo>>() {
                    }.getType();
                    // Visit diagnoses keep their server id, and new picks get "0", as with
                    // complaints.
                    visit_diagnosis_list = gson.fromJson(jObj.getJSONArray("visit_diagnosis_list").toString(), listTypediagnosis);

                    for (int i=0;i<visit_diagnosis_list.size();i++){
                        visit_diagnosisIdList.add(visit_diagnosis_list.get(i).getId());
                        diagnosisNameList.add(visit_diagnosis_list.get(i).getDiagnosis_name());
                        diagnosisIdList.add(visit_diagnosis_list.get(i).getDiagnosis_id());

                    }

                    diagnosis_adapter= new DiagnosisAdapter(this);
                    lv_diagnosis.setAdapter(diagnosis_adapter);
                    setDiagnosisListHeight();

                    ArrayList<DiagnosisPojo> diagnosisPojoArrayList = gson.fromJson(jObj.getJSONArray("diagnosis_list").toString(), listTypediagnosis);

                    diagnosis_array = new String[diagnosisPojoArrayList.size()];
                    for (int i = 0; i <= diagnosisPojoArrayList.size() - 1; i++) {
                        diagnosis_array[i] = diagnosisPojoArrayList.get(i).getDiagnosis_name();

                    }

                    final ArrayAdapter<String> adapter_diagnosis = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, diagnosis_array);
                    // et_diagnosis was already given the plan's diagnosis text above. Picking a
                    // suggestion clears that text.
                    et_diagnosis.setThreshold(0);
                    et_diagnosis.setAdapter(adapter_diagnosis);
                    et_diagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                // The chosen position is resolved to a name and looked up in the
                                // master diagnosis list by name, ignoring case.
                                for (int c = 0; c < diagnosisPojoArrayList.size(); c++) {
                                    if (adapter_diagnosis.getItem(i).equalsIgnoreCase(diagnosisPojoArrayList.get(c).getDiagnosis_name())) {

                                        String flag = "n";

                                        for (int m = 0; m < diagnosisNameList.size(); m++) {
                                            if (diagnosisPojoArrayList.get(c).getDiagnosis_name().equalsIgnoreCase(diagnosisNameList.get(m))) {

                                                flag = "y";
                                            }

                                        }
                                        // The diagnosis is appended only when its name is not yet
                                        // present, keeping the three lists aligned.
                                        if (flag.equalsIgnoreCase("n")) {
                                            visit_diagnosisIdList.add("0");
                                            diagnosisNameList.add(diagnosisPojoArrayList.get(c).getDiagnosis_name());
                                            diagnosisIdList.add(diagnosisPojoArrayList.get(c).getDiagnosis_id());

                                        }

                                        diagnosis_adapter = new DiagnosisAdapter(Patient_Treatment_Plan.this);
                                        lv_diagnosis.setAdapter(diagnosis_adapter);
                                        setDiagnosisListHeight();
                                        et_diagnosis.setText("");
                                        break;
                                    }
                                }

                            }catch (Exception e) {
                                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Visit_Details", "sendData()", "None");
                            }

                        }
                    });

                    //------------------------------observation================================
                    Type listTypeobservation = new TypeToken<List<ObservationPojo>>() {
                    }.getType();
                    // Visit observations keep their server id, and new picks get "0", as with the
                    // other sections.
                    visit_observation_list = gson.fromJson(jObj.getJSONArray("visit_observation_list").toString(), listTypeobservation);

                    for (int i=0;i<visit_observation_list.size();i++){
                        visit_observationIdList.add(visit_observation_list.get(i).getId());
                        observationNameList.add(visit_observation_list.get(i).getObservation_name());
                        observationIdList.add(visit_observation_list.get(i).getObservation_id());

                    }

                    observation_adapter= new ObservationAdapter(this);
                    lv_observation.setAdapter(observation_adapter);
                    setObservationListHeight();

                    ArrayList<ObservationPojo> observationPojoArrayList = gson.fromJson(jObj.getJSONArray("observation_list").toString(), listTypeobservation);

                    observation_array = new String[observationPojoArrayList.size()];
                    for (int i = 0; i <= observationPojoArrayList.size() - 1; i++) {
                        observation_array[i] = observationPojoArrayList.get(i).getObservation_name();


                    }

                    final ArrayAdapter<String> adapter_observation = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, observation_array);
                    et_observation.setThreshold(0);
                    et_observation.setAdapter(adapter_observation);
                    et_observation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                // Matching is by observation name, ignoring case. Only the first
                                // match is handled.
                                for (int c = 0; c < observationPojoArrayList.size(); c++) {
                                    if (adapter_observation.getItem(i).equalsIgnoreCase(observationPojoArrayList.get(c).getObservation_name())) {

                                        String flag = "n";

                                        for (int m = 0; m < observationNameList.size(); m++) {
                                            if (observationPojoArrayList.get(c).getObservation_name().equalsIgnoreCase(observationNameList.get(m))) {

                                                flag = "y";
                                            }

                                        }
                                        // A name already in the list, in any letter case, is not
                                        // added again.
                                        if (flag.equalsIgnoreCase("n")) {
                                            visit_observationIdList.add("0");
                                            observationNameList.add(observationPojoArrayList.get(c).getObservation_name());
                                            observationIdList.add(observationPojoArrayList.get(c).getObservation_id());

                                        }

                                        observation_adapter = new ObservationAdapter(Patient_Treatment_Plan.this);
                                        lv_observation.setAdapter(observation_adapter);
                                        setObservationListHeight();
                                        et_observation.setText("");
                                        break;
                                    }
                                }

                            }catch (Exception e) {
                                Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Visit_Details", "sendData()", "None");
                            }

                        }
                    });
                }
  else if (flag.equalsIgnoreCase("update")) {
                    // On a successful update the activity returns RESULT_OK with the intent it was
                    // started with, then closes.
                    Toast.makeText(this, "Updated successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, getIntent());
                    finish();

                }

            } else {
                // Shown for any status other than "1", whatever the flag.
                Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The final argument here is "yes", while the listeners pass "None".
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "sendData()", "yes");
        }
    }

}
