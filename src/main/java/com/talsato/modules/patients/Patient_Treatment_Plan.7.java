package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.HashMap;

public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private TextView title;
    private ImageView imageView;

    private String p_id;
    private String p_no;
    private String pacli_id;
    private String doc_parent_id;

    AutoCompleteTextView et_complaint;
    AutoCompleteTextView et_investigation_suggested;
    AutoCompleteTextView et_diagnosis;
    AutoCompleteTextView et_observation;
    Button btn_add_complaint;
    Button btn_add_investigation_suggested;
    Button btn_add_diagnosis;
    Button btn_add_observation;
    public Button btn_submit_estimate;
    public EditText et_discount_estimate;
    ListView lv_complaint;
    ListView lv_investigation_suggested;
    ListView lv_diagnosis;
    ListView lv_observation;
    Dialog dialog;
    String[] spec;
    int i;
    public int k;
    public int l;

    private ComplaintAdapter complaint_adapter;
    private InvestigationAdapter investigation_adapter;
    private ObservationAdapter observation_adapter;
    private DiagnosisAdapter diagnosis_adapter;
    private ArrayList<String> complaintNameList;
    private ArrayList<String> complaintIdList;
    private ArrayList<String> investigationNameList;
    private ArrayList<String> investigationIdList;
    private ArrayList<String> observationNameList;
    private ArrayList<String> observationIdList;
    private ArrayList<String> diagnosisNameList;
    private ArrayList<String> diagnosisIdList;

    private ArrayList<String> visit_complaintIdList;
    private ArrayList<String> ViIdList;
    private ArrayList<String> visit_observationIdList;
    private ArrayList<String> visit_diagnosisIdList;

    ArrayList<String> patient_details;

    private SharedPreferences PrefsU_Id;
    String S1;

    public ArrayList<String> arraylistTreatmentId;
    public ArrayList<String> arraylistIds;
    public ArrayList<String> arraylistTreatmentName;
    public ArrayList<String> arraylistTreatmentDetails;

    public ArrayList<String> arraylistTreatmentStandard;
    public ArrayList<String> arraylistTreatmentAmount;
    public ArrayList<String> arraylisttreatMaster;
    public ArrayList<String> arraylistTreatmentTeeth;
    public ArrayList<String> arraylistTreatmentDentalChart;

    /**
     * Builds one update request from the four note lists and the treatment lists and posts it with
     * action "update". For each note type the name, id and visit id lists are sent as three
     * parallel bracketed lists, so they must stay the same length and in the same order.
     */
    private void callUpdateTratmentPlanMethod(){
        try{
            HashMap<String, String> param= new HashMap<String, String>();
            param.put("doc_id", S1);
            param.put("doc_parent_id", doc_parent_id);
            param.put("p_id", p_id);

            // Text left in the field without pressing its add button is still sent, as a new entry
            // whose two ids are "0". This adds to the lists themselves, not to a copy, and does
            // not do the case-insensitive duplicate check that onClick does. The same holds for
            // the other three fields below.
            if(!et_complaint.getText().toString().isEmpty()){
                visit_complaintIdList.add("0");
                complaintIdList.add("0");
                complaintNameList.add(et_complaint.getText().toString());
            }

            ArrayList<String> temp_complaint = new ArrayList<String>();
            for (int i = 0; i < complaintNameList.size(); i++){
                // Commas inside a name are replaced with [[COMMA]] because the list is sent in
                // ArrayList.toString form, where ", " separates entries. For example ["Pain,
                // left", "Swelling"] is sent as "[Pain[[COMMA]] left, Swelling]".
                temp_complaint.add(complaintNameList.get(i).replace(",", "[[COMMA]]"));
            }

            param.put("complaint_name", temp_complaint.toString());
            // Ids are sent without comma escaping; only names and free-text details get the
            // [[COMMA]] replacement.
            param.put("complaint_id", complaintIdList.toString());
            param.put("visit_complaint_id", visit_complaintIdList.toString());

            if(!et_investigation_suggested.getText().toString().isEmpty()){
                ViIdList.add("0");
                investigationIdList.add("0");
                investigationNameList.add(et_investigation_suggested.getText().toString());
            }

            ArrayList<String> temp_ix = new ArrayList<String>();
            for (int i = 0; i < investigationNameList.size(); i++){
                temp_ix.add(investigationNameList.get(i).replace(",", "[[COMMA]]"));
            }

            param.put("ix_name", temp_ix.toString());
            param.put("ix_id", investigationIdList.toString());
            param.put("vi_id", ViIdList.toString());

            if(!et_diagnosis.getText().toString().isEmpty()){
                visit_diagnosisIdList.add("0");
                diagnosisIdList.add("0");
                diagnosisNameList.add(et_diagnosis.getText().toString());
            }

            ArrayList<String> temp_diagnosis = new ArrayList<String>();
            for (int i = 0; i < diagnosisNameList.size(); i++){
                temp_diagnosis.add(diagnosisNameList.get(i).replace(",", "[[COMMA]]"));
            }

            param.put("diagnosis_name", temp_diagnosis.toString());
            param.put("diagnosis_id", diagnosisIdList.toString());
            param.put("visit_diagnosis_id", visit_diagnosisIdList.toString());

            if(!et_observation.getText().toString().isEmpty()){
                visit_observationIdList.add("0");
                observationIdList.add("0");
                observationNameList.add(et_observation.getText().toString());
            }

            ArrayList<String> temp_observation = new ArrayList<String>();
            for (int i = 0; i < observationNameList.size(); i++){
                temp_observation.add(observationNameList.get(i).replace(",", "[[COMMA]]"));
            }

            param.put("observation_name", temp_observation.toString());
            param.put("observation_id", observationIdList.toString());
            param.put("visit_observation_id", visit_observationIdList.toString());
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));

            // The discount is trimmed and sent as typed; an empty field is sent as an empty
            // string.
            param.put("tp_discount", et_discount_estimate.getText().toString().trim());
            ArrayList<String> temp_tempName = new ArrayList<String>();

            for (int i = 0; i < arraylistTreatmentName.size(); i++){
                temp_tempName.add(arraylistTreatmentName.get(i).replace(",", "[[COMMA]]"));
            }
            param.put("treatment_name", temp_tempName.toString());

            // The treatment lists are also sent as parallel lists, so entry n of each belongs to
            // the same treatment.
            param.put("ids", arraylistIds.toString());
            param.put("list_amount", arraylistTreatmentAmount.toString());
            param.put("add_to_treatment_master", arraylisttreatMaster.toString());
            param.put("teeth", arraylistTreatmentTeeth.toString());
            param.put("treatment_id", arraylistTreatmentId.toString());
            param.put("dental_chart", arraylistTreatmentDentalChart.toString());

            ArrayList<String> temp_treatmentDetail = new ArrayList<String>();
            for (int i = 0; i < arraylistTreatmentDetails.size(); i++){
                temp_treatmentDetail.add(arraylistTreatmentDetails.get(i).replace(",", "[[COMMA]]"));
            }
            param.put("treatment_details", temp_treatmentDetail.toString());

            param.put("standard_treatment", arraylistTreatmentStandard.toString());

            param.put("action", "update");
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");

            //hit patient_treatment_plan.php to update the treatment plan of this patient
            new GetResponseFromAPI(Patient_Treatment_Plan.this, "patient_treatment_plan.php", param, "update", true).execute();

        }catch(Exception e){
            e.printStackTrace();
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "callVisitListMethod()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try{
            // The icon and the title both go to Home and finish this screen instead of going back
            // through the stack.
            if(view == imageView || view == title){
                Intent intent = new Intent(Patient_Treatment_Plan.this, Home.class);
                startActivity(intent);
                finish();
            }

            // Empty input only shows a toast. The check is not trimmed, so a value made of spaces
            // is accepted. A name that matches an existing one, ignoring case, is not added again,
            // but the field is still cleared and the list redrawn either way.
            if(view == btn_add_complaint){
                String value = et_complaint.getText().toString();
                if(!value.isEmpty()){
                    String isTaken = "n";
                    for(int k= 0; k < complaintNameList.size(); k++){
                        if(value.equalsIgnoreCase(complaintNameList.get(k))){
                            isTaken = "y";
                        }
                    }
                    if(isTaken.equalsIgnoreCase("n")){
                        // All three complaint lists get one entry each so their indexes stay
                        // aligned; "0" marks an entry that has no id yet.
                        visit_complaintIdList.add("0");
                        complaintNameList.add(value);
                        complaintIdList.add("0");
                    }

                    // A new adapter is set instead of notifying the old one, and the list height
                    // is reset after each change.
                    complaint_adapter = new ComplaintAdapter(Patient_Treatment_Plan.this);
                    lv_complaint.setAdapter(complaint_adapter);
                    setComplaintListHeight();
                    et_complaint.setText("");
                }else{
                    Toast.makeText(Patient_Treatment_Plan.this, "Please enter complaint", Toast.LENGTH_SHORT).show();
                }
            }

            if(view == btn_add_investigation_suggested){
                String value = et_investigation_suggested.getText().toString();
                if(!value.isEmpty()){
                    String isTaken = "n";
                    for(int k= 0; k < investigationNameList.size(); k++){
                        if(value.equalsIgnoreCase(investigationNameList.get(k))){
                            isTaken = "y";
                        }
                    }
                    if(isTaken.equalsIgnoreCase("n")){
                        ViIdList.add("0");
                        investigationNameList.add(value);
                        investigationIdList.add("0");
                    }

                    investigation_adapter = new InvestigationAdapter(Patient_Treatment_Plan.this);
                    lv_investigation_suggested.setAdapter(investigation_adapter);
                    setInvestigationListHeight();
                    et_investigation_suggested.setText("");
                }else{
                    Toast.makeText(Patient_Treatment_Plan.this, "Please enter investigation", Toast.LENGTH_SHORT).show();

                }
            }

            if(view == btn_add_diagnosis){
                String value = et_diagnosis.getText().toString();
                if(!value.isEmpty()){
                    String isTaken = "n";
                    for(int k= 0; k < diagnosisNameList.size(); k++){
                        if(value.equalsIgnoreCase(diagnosisNameList.get(k))){
                            isTaken = "y";
                        }
                    }
                    if(isTaken.equalsIgnoreCase("n")){
                        visit_diagnosisIdList.add("0");
                        diagnosisNameList.add(value);
                        diagnosisIdList.add("0");
                    }
                    diagnosis_adapter = new DiagnosisAdapter(Patient_Treatment_Plan.this);
                    lv_diagnosis.setAdapter(diagnosis_adapter);
                    setDiagnosisListHeight();
                    et_diagnosis.setText("");
                }else{
                    Toast.makeText(Patient_Treatment_Plan.this, "Please enter diagnosis", Toast.LENGTH_SHORT).show();
                }
            }

            if(view == btn_add_observation){
                String value = et_observation.getText().toString();
                if(!value.isEmpty()){
                    String isTaken = "n";
                    for(int k= 0; k < observationNameList.size(); k++){
                        if(value.equalsIgnoreCase(observationNameList.get(k))){
                            isTaken = "y";
                        }
                    }
                    if(isTaken.equalsIgnoreCase("n")){
                        visit_observationIdList.add("0");
                        observationNameList.add(value);
                        observationIdList.add("0");
                    }

                    observation_adapter = new ObservationAdapter(Patient_Treatment_Plan.this);
                    lv_observation.setAdapter(observation_adapter);
                    setObservationListHeight();
                    et_observation.setText("");
                }else{
                    Toast.makeText(Patient_Treatment_Plan.this, "Please enter observation", Toast.LENGTH_SHORT).show();
                }
            }
            if(view== btn_submit_estimate){
                callUpdateTratmentPlanMethod();
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "onClick()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "Patient_Treatment_Plan", "onBackPressed()", "None");

        }
    }

    /**
     * Opens Visit_Details in non-edit mode, marked as coming from the treatment plan link, with an
     * empty appointment id.
     */
    public void ConvertToTreatmentPlan(View view) {
        try {
            Intent i = new Intent(Patient_Treatment_Plan.this, Visit_Details.class);
            // Inserts the clinic id at index 7 and shifts later entries right. The list must
            // already hold at least 7 entries; otherwise add throws IndexOutOfBoundsException,
            // which is only printed, and the screen is not opened. Each call inserts another copy
            // into the same list.
            patient_details.add(7, pacli_id);
            i.putStringArrayListExtra("patientdetails", patient_details);
            i.putExtra("p_no", p_no);
            i.putExtra("app_id", "");
            i.putExtra("cli_id", pacli_id);
            i.putExtra("isEdit", "n");
            i.putExtra("isFrom", "tp_link");
            i.putExtra("p_id", p_id);
            i.putExtra("p_email", "no");

            // 122 is the request code the returned result is matched against.
            startActivityForResult(i, 122);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.treatment_plan, menu);
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Returns true even if inflation failed, so the menu is still shown, possibly empty.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            if (item.getItemId() == R.id.preview){
                Intent intent = new Intent(Patient_Treatment_Plan.this, TreatmentPlanPreview.class);
                intent.putExtra("p_id", p_id);
                startActivity(intent);
            }
        }catch (Exception e) {
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e, "BillPreview", "onOptionsItemSelected()", "None");
        }
        // The preview item also falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads and edits the activity's observation lists directly, so any change to them must be
     * followed by notifyDataSetChanged or a new adapter.
     */
    private class ObservationAdapter extends BaseAdapter {

        ImageView img;
        int total = 0;
        Activity con;
        private SharedPreferences PrefsU_Id;
        String S1;

        ObservationAdapter(Activity con) {
            try {
                this.con = con;
                // These fields hide the activity's PrefsU_Id and S1; the user id read here is used
                // only for error logging.
                PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                S1 = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, S1, e, "ObservationAdapter", "ObservationAdapter()", "None");
            }

        }

        @Override
        public int getCount() {
            // Reports 0 rows if the list cannot be read.
            int count = 0;
            try{
                count = observationNameList.size();
            }catch(Exception e){
                Global_Variable_Methods.inserterror(con, S1, e, "ObservationAdapter", "getCount()", "None");
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            Object obj = null;
            try{
                obj = observationNameList.get(i);
            }catch(Exception e){
                Global_Variable_Methods.inserterror(con, S1, e, "ObservationAdapter", "getItem()", "None");
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids shift when a row above is removed.
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                LayoutInflater inflater = con.getLayoutInflater();
                // The recycled view is never reused; every call inflates a new row.
                view = inflater.inflate(R.layout.list_treatment_plan, null);

                TextView name = (TextView) view.findViewById(R.id.popuplist_name);
                TextView view1 = (TextView) view.findViewById(R.id.popuplist_amount);
                img = (ImageView) view.findViewById(R.id.popuplist_close);

                // Rows are shown with a bullet prefix; the list itself holds the bare names.
                name.setText("\u2022 " + observationNameList.get(pos));
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The three observation lists shrink at the same index so they stay
                            // aligned. pos is the position this row had when it was bound;
                            // notifyDataSetChanged rebinds every row, so later rows get their new
                            // positions.
                            visit_observationIdList.remove(pos);
                            observationIdList.remove(pos);
                            observationNameList.remove(pos);

                            l--;
                            notifyDataSetChanged();
                            setObservationListHeight();

                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, S1, e, "ObservationAdapter", "getView()", "None");
                        }
                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, S1, e, "ObservationAdapter", "getView()", "None");

            }
            return view;
        }

        /**
         * Edits only the name at the given position; both id lists keep their entries, so the row
         * keeps its ids. Delete is hidden, which leaves update as the only action.
         */
        private void showObservationUpdateDialog(final int position, String s) {
            try {
                final Dialog dialog = new Dialog(con);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_treatment);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // Stores the split specialization in the activity's spec field; a value without
                // commas gives a one-element array.
                spec = PrefsU_Id.getString("Specialization", "").split(",");

                TextView tv_name = (TextView)dialog.findViewById(R.id.tv_name);
                tv_name.setText("Observation");
                final EditText et_name = (EditText)dialog.findViewById(R.id.et_fees);
                et_name.setText(s);
                Button btn_update   = (Button)dialog.findViewById(R.id.btn_update);
                Button btn_delete   = (Button)dialog.findViewById(R.id.btn_delete);

                btn_delete.setVisibility(View.GONE);

                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            dialog.dismiss();
                            // The dialog closes before the list changes. The new name replaces the
                            // old one with no empty or duplicate check.
                            observationNameList.set(position, et_name.getText().toString());
                            notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
