package com.talsato.modules.patients;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.PatientAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ComplaintPojo;
import com.talsato.pojo.DiagnosisPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.InvestigationPojo;
import com.talsato.pojo.ObservationPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that builds or edits a prescription: patient lookup, doctor choice, medicines,
 * complaints, investigations, diagnoses and observations. Its lists are filled from server
 * responses delivered through sendData.
 */
public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Filterable {
    String S1;
    List<RxPojo> rxDetailsList;
    List<RxPojo> medicine_list;
    List<RxPojo> prescription_list;
    public List<RxPojo> remarks_list;
    public List<RxPojo> all_medicine_list;
    LinearLayout ll_first_med;
    TextView tv_add_more;
    private List<DoctorPojo> tDocList;
    private DoctorAdapterRx doctoradapter;
    private DoctorAdapterTobeTreatedBy doctoradapterPayment;
    Spinner sp_doc_rx, sp_doc_payment;
    public MedicineAdapter adapter;
    private Dialog dialog_patient_by_no;
    private PatientAdapter patientAdapter;
    private ArrayList<PatientPojo> patientlist;
    private TextView tv_phn_no;

    public ListView lv_prescription;
    public int k = 0;
    /**
     * Parallel lists with one entry per medicine row. The same index in each list describes the
     * same medicine.
     */
    public ArrayList<String> arrMedId = new ArrayList<>();
    public ArrayList<String> arrPreId = new ArrayList<>();
    public ArrayList<String> arrMedication = new ArrayList<>();
    public ArrayList<String> arrDosageQty = new ArrayList<>();
    public ArrayList<String> arrDosageTime = new ArrayList<>();
    public ArrayList<String> arrSos = new ArrayList<>();
    public ArrayList<String> arrDuration = new ArrayList<>();
    public ArrayList<String> arrRemarks = new ArrayList<>();
    String[] id;
    String[] array_remarks;
    AutoCompleteTextView et_medication_search, pre_Remark;
    LinearLayout ll_patient;
    RadioButton rd_male, rd_female;
    /**
     * Defaults to "add". In "update" mode the prescribing doctor is preselected and the fee fields
     * are not overwritten.
     */
    private String action = "add";
    private int j = 0;
    private AutoCompleteTextView pre_Remark_dialog;
    private String email_id = "", rx_doc_id = "";
    private ArrayAdapter<String> medicine_adapter;

    EditText et_patient_age, et_patient_mobile, et_patient_email, et_fees, et_total;

    AutoCompleteTextView et_patient_name;
    AutoCompleteTextView et_complaint, et_investigation_suggested, et_diagnosis, et_observation;
    private String[] complaint_array;
    ListView lv_complaint, lv_investigation_suggested, lv_diagnosis, lv_observation;

    /**
     * Parallel lists. The visit id holds a server row id for loaded entries and "0" for entries
     * added in this screen.
     */
    private ArrayList<String> complaintNameList = new ArrayList<>(), complaintIdList = new ArrayList<>(), visit_complaintIdList = new ArrayList<>();
    ArrayList<ComplaintPojo> visit_complaint_list = new ArrayList<>();

    private ArrayList<String> investigationNameList = new ArrayList<>(), investigationIdList = new ArrayList<>(), ViIdList = new ArrayList<>();
    ArrayList<InvestigationPojo> visit_investigation_list = new ArrayList<>();

    private ArrayList<String> diagnosisNameList = new ArrayList<>(), diagnosisIdList = new ArrayList<>(), visit_diagnosisIdList = new ArrayList<>();
    ArrayList<DiagnosisPojo> visit_diagnosis_list = new ArrayList<>();


    private ArrayList<String> observationNameList = new ArrayList<>(), observationIdList = new ArrayList<>(), visit_observationIdList = new ArrayList<>();
    ArrayList<ObservationPojo> visit_observation_list = new ArrayList<>();

    private ComplaintAdapter complaint_adapter;
    private InvestigationAdapter investigation_adapter;
    private DiagnosisAdapter diagnosis_adapter;
    private ObservationAdapter observation_adapter;

    private List<PatientPojo> alllist = new ArrayList<>();
    ArrayList<PatientPojo> userList = new ArrayList<>();

    ArrayAdapter<String> patient_adapter;
    String p_id = "";
    private String selectedPatientName = "";
    /**
     * old_p_id is set alongside p_id when a patient is chosen from the phone-number dialog.
     */
    private String old_p_id = "";
    /**
     * This flag becomes true once a patient is picked from the phone-number dialog.
     */
    private boolean patientClicked;

    // Handles server responses; flag names the request that produced them.
    @Override
    public void sendData(String result, String flag) {
        try {
            JSONObject object = new JSONObject(result);
            String status = object.getString("resp_status");
            object.getString("resp_message");
            Type type = new TypeToken<List<DoctorPojo>>() {
            }.getType();
            Type rxType = new TypeToken<List<RxPojo>>() {
            }.getType();
            Gson gson = new Gson();

            // Only status "1" is acted on; any other status falls through without feedback.
            // resp_message is read but not used, though a missing key still throws.
            if (status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("patient_select")) {

                    JSONArray patient_array = object.getJSONArray("patient_list");
                    Type ReferalDoctorList = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    if (!TextUtils.isEmpty(patient_array.toString())) {
                        userList = (ArrayList<PatientPojo>) gson.fromJson(patient_array.toString(), ReferalDoctorList);
                        // alllist and userList now refer to the same list object, not two copies.
                        alllist = userList;
                        int list_size = userList.size();
                        if (list_size > 0) {
                            // Old suggestions are cleared only when the response has at least one
                            // patient. An empty list leaves the previous dropdown as it was.
                            patient_adapter.clear();
                            Log.i("ADAPTER_SIZE", "" + list_size);
                            for (int i = 0; i < list_size; i++) {
                                // Each suggestion reads as name, a space, then mobile number.
                                patient_adapter.add(userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
                                Log.i("ADDED", userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
                            }
                            Log.i("UPDATE", "4");
                            patient_adapter.notifyDataSetChanged();
                            et_patient_name.showDropDown();
                        }
                    }
                }
                else if (flag.equalsIgnoreCase("callPatientByNumber")) {

                    JSONArray j_arr = object.getJSONArray("patient_list");

                    type = new TypeToken<List<PatientPojo>>() {
                    }.getType();
                    patientlist = (ArrayList<PatientPojo>) gson.fromJson(j_arr.toString(), type);
                    // A new dialog, with its own list and listeners, is built for every response
                    // of this kind.
                    dialog_patient_by_no = new Dialog(this);
                    dialog_patient_by_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_patient_by_no.setContentView(R.layout.dialogpatientlist);
                    dialog_patient_by_no.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    TextView tv_skip = (TextView) dialog_patient_by_no.findViewById(R.id.tv_skip);
                    tv_skip.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                dialog_patient_by_no.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ListView lv_patientlist = (ListView) dialog_patient_by_no.findViewById(R.id.lv_patientlist);

                    tv_phn_no = (TextView) dialog_patient_by_no.findViewById(R.id.tv_phn_no);
                    // The heading shows the mobile number as it is currently typed in the form.
                    tv_phn_no.setText("List of patient with \n phone no." + et_patient_mobile.getText().toString());
                    lv_patientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                dialog_patient_by_no.dismiss();
                                patientClicked = true;
                                // The tapped position indexes patientlist directly. This works
                                // because the dialog's adapter is built from this same list, in
                                // the same order.
                                selectedPatientName = patientlist.get(position).getP_Name();
                                et_patient_name.setText(selectedPatientName);
                                p_id = patientlist.get(position).getP_Id();
                                // p_id and old_p_id both start out as the picked patient's id.
                                old_p_id = patientlist.get(position).getP_Id();
                                String p_email = patientlist.get(position).getP_Email_Id();
                                patientlist.get(position).getP_Mobile_No();
                                String p_age = patientlist.get(position).getAge();

                                ll_patient.setVisibility(View.VISIBLE);
                                // Only "Male" or "Female", in any case, sets a radio button. Any
                                // other value leaves both buttons as they were.
                                if (patientlist.get(position).getP_Gender().equalsIgnoreCase("Male")) {
                                    rd_male.setChecked(true);
                                } else if (patientlist.get(position).getP_Gender().equalsIgnoreCase("Female")) {
                                    rd_female.setChecked(true);
                                }
                                et_patient_email.setText(p_email);
                                et_patient_age.setText(p_age);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    patientAdapter = new PatientAdapter(this, patientlist);

                    lv_patientlist.setAdapter(patientAdapter);
                    dialog_patient_by_no.show();
                } else if (flag.equalsIgnoreCase("payment_doctor_list")) {
                    type = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    JSONArray jarr_doctor_list = object.getJSONArray("doctor_list");
                    tDocList = gson.fromJson(jarr_doctor_list.toString(), type);
                    DoctorPojo doctorselect = new DoctorPojo();
                    doctorselect.setDoc_Id("0");
                    doctorselect.setDoc_First_Name("---");
                    doctorselect.setDoc_Last_Name("");
                    // The placeholder goes in at index 0, so spinner position 0 means no doctor
                    // was picked and real doctors start at position 1. Its id "0" marks the empty
                    // choice.
                    tDocList.add(0, doctorselect);
                    doctoradapterPayment = new DoctorAdapterTobeTreatedBy(this, tDocList);
                    sp_doc_payment.setAdapter(doctoradapterPayment);

                } else if (flag.equalsIgnoreCase("prescription_remark_list")) {


                    JSONArray json_remarks = object.getJSONArray("prescription_remark_list");

                    if (!TextUtils.isEmpty(json_remarks.toString())) {
                        remarks_list = gson.fromJson(json_remarks.toString(), rxType);
                        if (remarks_list.size() > 0) {
                            array_remarks = new String[remarks_list.size()];

                            for (int i = 0; i < remarks_list.size(); i++) {
                                array_remarks[i] = remarks_list.get(i).getRemarks();
                            }
                            // array_remarks is parallel to remarks_list. The one adapter serves
                            // both the inline remark field and the dialog remark field.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown, array_remarks);

                            // With focus turned off the field takes no typed input, so a remark is
                            // chosen from the dropdown.
                            pre_Remark.setFocusable(false);
                            pre_Remark.setThreshold(0);

                            pre_Remark.setAdapter(adapter);

                            pre_Remark_dialog.setFocusable(false);
                            pre_Remark_dialog.setThreshold(0);

                            pre_Remark_dialog.setAdapter(adapter);
                        }
                    }


                } else if (flag.equalsIgnoreCase("all_medicine_list")) {
                    JSONArray medicine_list = object.getJSONArray("medicine_list");

                    if (!TextUtils.isEmpty(medicine_list.toString())) {
                        all_medicine_list = gson.fromJson(medicine_list.toString(), rxType);
                        int list_size = all_medicine_list.size();
                        if (list_size > 0) {
                            // The adapter is cleared and refilled only for a non-empty response,
                            // then opened at once so the matches show without further typing.
                            medicine_adapter.clear();
                            for (int i = 0; i < list_size; i++) {
                                medicine_adapter.add(all_medicine_list.get(i).getMedicine());
                            }
                            medicine_adapter.notifyDataSetChanged();
                            et_medication_search.showDropDown();
                        }
                    }

                } else if (flag.equalsIgnoreCase("doctor_list")) {
                    // This uses the DoctorPojo token declared at the top of this call. Other
                    // branches reassign type only within their own call, so here it is still the
                    // doctor list type.
                    tDocList = gson.fromJson(object.getJSONArray("doctor_list").toString(), type);
                    doctoradapter = new DoctorAdapterRx(this, tDocList);
                    sp_doc_rx.setAdapter(doctoradapter);

                    if (action.equalsIgnoreCase("update")) {
                        // Unlike the payment list, this list has no placeholder, so list index i
                        // is also the spinner position. If no id matches rx_doc_id, the spinner
                        // keeps its default first entry.
                        for (int i = 0; i < tDocList.size(); i++) {

                            if (tDocList.get(i).getDoc_Id().equalsIgnoreCase(rx_doc_id)) {
                                sp_doc_rx.setSelection(i);
                                break;
                            }

                        }
                    }
                } else if (flag.equalsIgnoreCase("list")) {


                    JSONArray m_list = object.getJSONArray("rx_medicine_list");
                    JSONArray detail_list = object.getJSONArray("rx_details");


                    medicine_list = gson.fromJson(m_list.toString(), rxType);
                    rxDetailsList = gson.fromJson(detail_list.toString(), rxType);
                    for (int i = 0; i < medicine_list.size(); i++) {


                        // Every row loaded from the server gets "1" here. The arr* lists are
                        // parallel, so index i in each describes the same medicine, and any insert
                        // or removal must touch all of them together.
                        arrMedId.add(i, "1");
                        // trim() throws on a null field, which aborts the rest of this branch
                        // through the outer catch.
                        arrPreId.add(i, medicine_list.get(i).getId().trim());
                        arrMedication.add(i, medicine_list.get(i).getMedication().trim());
                        arrDosageQty.add(i, medicine_list.get(i).getDosage_qty().trim());
                        arrSos.add(i, medicine_list.get(i).getSos().trim());
                        arrDosageTime.add(i, medicine_list.get(i).getDosage_time().trim());
                        arrRemarks.add(i, medicine_list.get(i).getRemarks().trim());
                        arrDuration.add(i, medicine_list.get(i).getDuration().trim());
                    }


                    // j records how many medicines came from the server for this prescription.
                    this.j = medicine_list.size();

                    // Only the first details row is used. An empty rx_details array throws here,
                    // and the outer catch skips everything after this point.
                    setRxDetails(rxDetailsList.get(0));

                    adapter = new MedicineAdapter(AddPrescription.this, arrMedication, arrDosageQty);
                    lv_prescription.setAdapter(adapter);

                    setRxListHeight();

                    tv_add_more.setVisibility(View.VISIBLE);
                    ll_first_med.setVisibility(View.GONE);

                    Type complaint_type = new TypeToken<List<ComplaintPojo>>() {
                    }.getType();
                    visit_complaint_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_complaint_list").toString(), complaint_type);

                    for (int i = 0; i < visit_complaint_list.size(); i++) {
                        // These three lists stay parallel by index: visit id, name, master id.
                        visit_complaintIdList.add(visit_complaint_list.get(i).getId());
                        complaintNameList.add(visit_complaint_list.get(i).getComplaint_name());
                        complaintIdList.add(visit_complaint_list.get(i).getComplaint_id());

                    }

                    complaint_adapter = new ComplaintAdapter(this);
                    lv_complaint.setAdapter(complaint_adapter);
                    setComplaintListHeight();


                    Type investigation_type = new TypeToken<List<InvestigationPojo>>() {
                    }.getType();
                    visit_investigation_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_investigation_list").toString(), investigation_type);

                    for (int i = 0; i < visit_investigation_list.size(); i++) {
                        ViIdList.add(visit_investigation_list.get(i).getId());
                        investigationNameList.add(visit_investigation_list.get(i).getIx_name());
                        investigationIdList.add(visit_investigation_list.get(i).getIx_id());
                    }
                    investigation_adapter = new InvestigationAdapter(this);
                    lv_investigation_suggested.setAdapter(investigation_adapter);

                    setInvestigationListHeight();


                    Type diagnosis_type = new TypeToken<List<DiagnosisPojo>>() {
                    }.getType();
                    visit_diagnosis_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_diagnosis_list").toString(), diagnosis_type);

                    for (int i = 0; i < visit_diagnosis_list.size(); i++) {

                        visit_diagnosisIdList.add(visit_diagnosis_list.get(i).getId());
                        diagnosisNameList.add(visit_diagnosis_list.get(i).getDiagnosis_name());
                        diagnosisIdList.add(visit_diagnosis_list.get(i).getDiagnosis_id());

                    }
                    diagnosis_adapter = new DiagnosisAdapter(this);
                    lv_diagnosis.setAdapter(diagnosis_adapter);

                    setDiagnosisListHeight();

                    Type observation_type = new TypeToken<List<ObservationPojo>>() {
                    }.getType();
                    visit_observation_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_observation_list").toString(), observation_type);

                    for (int i = 0; i < visit_observation_list.size(); i++) {

                        visit_observationIdList.add(visit_observation_list.get(i).getId());
                        observationNameList.add(visit_observation_list.get(i).getObservation_name());
                        observationIdList.add(visit_observation_list.get(i).getObservation_id());

                    }
                    observation_adapter = new ObservationAdapter(this);
                    lv_observation.setAdapter(observation_adapter);
                    setObservationListHeight();

                } else if (flag.equalsIgnoreCase("add")) {
                    // These flags tell other screens the prescription list changed. fromRxupdate
                    // is set only when an existing prescription was edited.
                    PatientDashboard.reload = true;
                    if (action.equalsIgnoreCase("update")) {
                        Global_Variable_Methods.fromRxupdate = true;
                    }
                    Global_Variable_Methods.isRxupdated = true;
                    prescription_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_list").toString(), rxType);
                    Global_Variable_Methods.setRx_list(prescription_list);
                    Global_Variable_Methods.setComingFromThisActivity(this);
                    // The preview opens for a result with request code 121. It is sent the rx_id
                    // the server just returned, and pv_id is sent empty.
                    Intent intent = new Intent(this, PrescriptionPreview.class);
                    intent.putExtra("pv_id", "");
                    intent.putExtra("p_id", p_id);
                    intent.putExtra("rx_id", new JSONObject(result).getString("rx_id"));
                    intent.putExtra("email", this.email_id);

                    startActivityForResult(intent, 121);

                } else if (flag.equalsIgnoreCase("delete")) {
                    Global_Variable_Methods.isRxupdated = true;
                    prescription_list = gson.fromJson(new JSONObject(result).getJSONArray("rx_list").toString(), rxType);
                    Global_Variable_Methods.setRx_list(prescription_list);
                    // Hands the launching intent back with RESULT_OK, then closes this screen.
                    Intent intent = getIntent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (flag.equalsIgnoreCase("treatment_list")) {

                    // In update mode the fee fields are left alone, so the stored prescription
                    // keeps its own amounts. A new prescription starts with fee and total both
                    // equal to the consultation fee.
                    if (!action.equalsIgnoreCase("update")) {

                        et_fees.setText(object.getString("consultation_fees"));
                        et_total.setText(object.getString("consultation_fees"));

                    }

                    Type complaint_type = new TypeToken<List<ComplaintPojo>>() {
                    }.getType();
                    // The lists are final so the click listeners below can capture them. Each
                    // treatment_list response installs fresh listeners bound to that response's
                    // lists.
                    final ArrayList<ComplaintPojo> complaintPojoArrayList = gson.fromJson(object.getJSONArray("complaint_list").toString(), complaint_type);
                    complaint_array = new String[complaintPojoArrayList.size()];
                    int i = 0;
                    // For an empty list, size() - 1 is -1, so the loop does not run and the array
                    // stays at length 0.
                    while (i <= complaintPojoArrayList.size() - 1) {
                        complaint_array[i] = complaintPojoArrayList.get(i).getComplaint_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_complaint = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, complaint_array);

                    et_complaint.setThreshold(0);
                    et_complaint.setAdapter(adapter_complaint);

                    et_complaint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < complaintPojoArrayList.size(); i++) {
                                    // getItem reads from the adapter, which returns the filtered
                                    // suggestion the user tapped. Once typing has narrowed the
                                    // dropdown, position no longer lines up with complaint_array.
                                    if (adapter_complaint.getItem(position).equalsIgnoreCase(complaintPojoArrayList.get(i).getComplaint_name())) {
                                        String is_existing_in_listview = "n";
                                        // Duplicates are judged by name, ignoring case. A second
                                        // pick of the same complaint adds nothing but still
                                        // rebuilds the list and clears the field.
                                        for (int k = 0; k < complaintNameList.size(); k++) {
                                            if (complaintPojoArrayList.get(i).getComplaint_name().equalsIgnoreCase(complaintNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            // "0" in the visit id list marks an entry added in
                                            // this screen; entries loaded with the prescription
                                            // carry their server row id instead.
                                            visit_complaintIdList.add("0");
                                            complaintNameList.add(complaintPojoArrayList.get(i).getComplaint_name());
                                            complaintIdList.add(complaintPojoArrayList.get(i).getComplaint_id());
                                        }

                                        complaint_adapter = new ComplaintAdapter(AddPrescription.this);
                                        lv_complaint.setAdapter(complaint_adapter);
                                        setComplaintListHeight();
                                        et_complaint.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {


                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }
                        }
                    });

                    Type investigation_type = new TypeToken<List<InvestigationPojo>>() {
                    }.getType();
                    final ArrayList<InvestigationPojo> investigationPojoArrayList = gson.fromJson(object.getJSONArray("investigation_list").toString(), investigation_type);
                    String[] investigation_array = new String[investigationPojoArrayList.size()];
                    i = 0;
                    while (i <= investigationPojoArrayList.size() - 1) {
                        investigation_array[i] = investigationPojoArrayList.get(i).getIx_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_investigation = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, investigation_array);

                    et_investigation_suggested.setThreshold(0);
                    et_investigation_suggested.setAdapter(adapter_investigation);
                    et_investigation_suggested.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < investigationPojoArrayList.size(); i++) {
                                    if (adapter_investigation.getItem(position).equalsIgnoreCase(investigationPojoArrayList.get(i).getIx_name())) {
                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < investigationNameList.size(); k++) {
                                            if (investigationPojoArrayList.get(i).getIx_name().equalsIgnoreCase(investigationNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            ViIdList.add("0");
                                            investigationNameList.add(investigationPojoArrayList.get(i).getIx_name());
                                            investigationIdList.add(investigationPojoArrayList.get(i).getIx_id());
                                        }

                                        investigation_adapter = new InvestigationAdapter(AddPrescription.this);
                                        lv_investigation_suggested.setAdapter(investigation_adapter);
                                        setInvestigationListHeight();
                                        et_investigation_suggested.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                    Type diagnosis_type = new TypeToken<List<DiagnosisPojo>>() {
                    }.getType();
                    final ArrayList<DiagnosisPojo> diagnosisPojoArrayList = gson.fromJson(object.getJSONArray("diagnosis_list").toString(), diagnosis_type);
                    String[] diagnosis_array = new String[diagnosisPojoArrayList.size()];
                    i = 0;
                    while (i <= diagnosisPojoArrayList.size() - 1) {
                        diagnosis_array[i] = diagnosisPojoArrayList.get(i).getDiagnosis_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_diagnosis = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, diagnosis_array);

                    et_diagnosis.setThreshold(0);
                    et_diagnosis.setAdapter(adapter_diagnosis);
                    et_diagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < diagnosisPojoArrayList.size(); i++) {
                                    if (adapter_diagnosis.getItem(position).equalsIgnoreCase(diagnosisPojoArrayList.get(i).getDiagnosis_name())) {
                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < diagnosisNameList.size(); k++) {
                                            if (diagnosisPojoArrayList.get(i).getDiagnosis_name().equalsIgnoreCase(diagnosisNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            visit_diagnosisIdList.add("0");
                                            diagnosisNameList.add(diagnosisPojoArrayList.get(i).getDiagnosis_name());
                                            diagnosisIdList.add(diagnosisPojoArrayList.get(i).getDiagnosis_id());
                                        }

                                        diagnosis_adapter = new DiagnosisAdapter(AddPrescription.this);
                                        lv_diagnosis.setAdapter(diagnosis_adapter);
                                        setDiagnosisListHeight();
                                        et_diagnosis.setText("");
                                        break;


                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                    Type observation_type = new TypeToken<List<ObservationPojo>>() {
                    }.getType();
                    final ArrayList<ObservationPojo> observationPojoArrayList = gson.fromJson(object.getJSONArray("observation_list").toString(), observation_type);
                    String[] observation_array = new String[observationPojoArrayList.size()];
                    i = 0;
                    while (i <= observationPojoArrayList.size() - 1) {
                        observation_array[i] = observationPojoArrayList.get(i).getObservation_name();
                        i++;
                    }
                    final ArrayAdapter<String> adapter_observation = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, observation_array);

                    et_observation.setThreshold(0);
                    et_observation.setAdapter(adapter_observation);
                    et_observation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                for (int i = 0; i < observationPojoArrayList.size(); i++) {
                                    if (adapter_observation.getItem(position).equalsIgnoreCase(observationPojoArrayList.get(i).getObservation_name())) {


                                        String is_existing_in_listview = "n";
                                        for (int k = 0; k < observationNameList.size(); k++) {
                                            if (observationPojoArrayList.get(i).getObservation_name().equalsIgnoreCase(observationNameList.get(k))) {
                                                is_existing_in_listview = "y";
                                            }
                                        }
                                        if (is_existing_in_listview.equalsIgnoreCase("n")) {
                                            visit_observationIdList.add("0");
                                            observationNameList.add(observationPojoArrayList.get(i).getObservation_name());
                                            observationIdList.add(observationPojoArrayList.get(i).getObservation_id());
                                        }


                                        observation_adapter = new ObservationAdapter(AddPrescription.this);
                                        lv_observation.setAdapter(observation_adapter);
                                        setObservationListHeight();
                                        et_observation.setText("");


                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPrescription.this, S1, e, "AddPrescription", "sendData()", "None");
                            }

                        }
                    });


                }
            }
        } catch (Exception e) {


            // Any parse error or missing key in any branch ends up here, with "yes" as the last
            // argument. The picker listeners pass "None" instead.
            Global_Variable_Methods.inserterror(this, S1, e, "AddPrescription", "sendData()", "yes");
        }
    }
}
