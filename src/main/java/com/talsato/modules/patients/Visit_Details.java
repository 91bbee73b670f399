package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.listeners.ShowConvertToTreatmentListener;
import com.talsato.listeners.TeethListener;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ComplaintPojo;
import com.talsato.pojo.DiagnosisPojo;
import com.talsato.pojo.TeethPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.VisitDocPojo;
import com.talsato.view.ExpandableHeightGridView;
import com.talsato.view.ImagePicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds or edits (isEdit "y" with "visit_id") a visit of a patient: its doctor (visitdocselect.php)
 * and clinic, date, complaint, diagnosis, treatments with their teeth and amounts, fees, discount,
 * remark and attachments. The treatments are listed with the patient's dental history by
 * TeethHistoryAdapter: this visit's rows (visit_id "-1") can be deleted, the treatment plan's rows
 * (visit_id "0", loaded when opened from the plan, isFrom "tp_link") can be ticked and added to the
 * visit, the earlier visits' rows are shown as they are. Attachments picked before the visit exists
 * are kept in the static lists that NewCustomGrid shows, and are uploaded under the new visit id
 * once the server returns it; a saved visit's are uploaded at once. Returns RESULT_OK to its caller
 * (request code 122). "patientdetails" is read by position: 0 id, 1 name, 2 mobile, 7 clinic id.
 */
public class Visit_Details extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,
        TeethListener, ShowConvertToTreatmentListener {

    /** Parallel attachment lists, one slot per attachment at the same index (see NewCustomGrid). */
    public static ArrayList<Bitmap> arraylist_attach_bitmap;
    public static ArrayList<String> arraylist_imagename, arraylist_imagename_full, arraylist_attach, arraylist_id;
    /** Non-zero while an attachment is shown enlarged in iv_imageview_visits; Back closes it. */
    public static int fullimage = 0;
    public static int attach_count = 0;
    public static LinearLayout li, ll_buttons;
    public static ImageView iv_imageview_visits;
    /** Server id of the visit; "" until it is saved. */
    public static String visit_id = "";
    /** "true" once the attachments changed. */
    public static String imageFlag = "false";
    public static NewCustomGrid adapter1;
    public static ExpandableHeightGridView gridview;
    static String userId = "";
    /** The permanent teeth by FDI number, quadrant by quadrant, as the teeth picker lists them. */
    static final String[] TEETH = {"18", "17", "16", "15", "14", "13", "12", "11", "21", "22", "23", "24", "25", "26", "27", "28",
            "48", "47", "46", "45", "44", "43", "42", "41", "31", "32", "33", "34", "35", "36", "37", "38"};

    private SharedPreferences PrefsU_Id;
    private String p_id = "", app_id = "", cli_id = "", isEdit = "n", isFrom = "", doc_id = "";
    private ArrayList<ClinicPojo> userListclinic;
    private ImageView imageView;
    private TextView title, tv_clinic, dp_date, tv_teeth, tv_net;
    private EditText et_fees, et_remark, et_amount, et_discount;
    private AutoCompleteTextView et_treatment, et_complaint, et_diagnosis;
    private Spinner sp_doctor;
    private Button btn_convert;
    private RecyclerView rv_treatments;
    private TeethHistoryAdapter teethAdapter;
    /** This visit's treatments (visit_id "-1"), the plan's (visit_id "0") and the earlier visits'. */
    private final ArrayList<TeethPojo> treatments = new ArrayList<>();
    private final ArrayList<String> doctorIds = new ArrayList<>();
    private List<TreatmentPojo> masterTreatments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_visit_details_form);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_visit_details);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Add Visit");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_id = userId;
            userListclinic = new Gson().fromJson(new DBHelper(this).getAllClinics(userId), new TypeToken<ArrayList<ClinicPojo>>() {
            }.getType());

            arraylist_attach_bitmap = new ArrayList<>();
            arraylist_imagename = new ArrayList<>();
            arraylist_imagename_full = new ArrayList<>();
            arraylist_attach = new ArrayList<>();
            arraylist_id = new ArrayList<>();
            attach_count = 0;
            fullimage = 0;
            visit_id = "";
            imageFlag = "false";

            li = (LinearLayout) findViewById(R.id.ll_visit_form);
            ll_buttons = (LinearLayout) findViewById(R.id.ll_visit_buttons);
            iv_imageview_visits = (ImageView) findViewById(R.id.iv_visit_full_image);
            gridview = (ExpandableHeightGridView) findViewById(R.id.gv_visit_attachments);
            gridview.setExpanded(true);
            tv_clinic = (TextView) findViewById(R.id.tv_visit_clinic);
            tv_clinic.setOnClickListener(this);
            dp_date = (TextView) findViewById(R.id.dp_visit_date);
            dp_date.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));
            sp_doctor = (Spinner) findViewById(R.id.sp_visit_doctor);
            sp_doctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    doc_id = doctorIds.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            et_complaint = (AutoCompleteTextView) findViewById(R.id.et_visit_complaint);
            et_diagnosis = (AutoCompleteTextView) findViewById(R.id.et_visit_diagnosis);
            et_treatment = (AutoCompleteTextView) findViewById(R.id.et_visit_treatment);
            // Picking a treatment of the clinic's master fills in its amount.
            et_treatment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (TreatmentPojo treatment : masterTreatments) {
                        if (treatment.getTreatment_name().equals(parent.getItemAtPosition(position).toString())) {
                            et_amount.setText(treatment.getAmount());
                        }
                    }
                }
            });
            et_amount = (EditText) findViewById(R.id.et_visit_treatment_amount);
            tv_teeth = (TextView) findViewById(R.id.tv_visit_teeth);
            rv_treatments = (RecyclerView) findViewById(R.id.rv_visit_treatments);
            rv_treatments.setLayoutManager(new LinearLayoutManager(this));
            rv_treatments.setNestedScrollingEnabled(false);
            btn_convert = (Button) findViewById(R.id.btn_visit_convert);
            et_fees = (EditText) findViewById(R.id.et_visit_fees);
            et_discount = (EditText) findViewById(R.id.et_visit_discount);
            tv_net = (TextView) findViewById(R.id.tv_visit_net);
            TextWatcher net = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    tv_net.setText("Net amount: " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "")
                            + amount(et_fees).subtract(amount(et_discount)).stripTrailingZeros().toPlainString());
                }
            };
            et_fees.addTextChangedListener(net);
            et_discount.addTextChangedListener(net);
            et_remark = (EditText) findViewById(R.id.et_visit_remark);

            ArrayList<String> details = getIntent().getStringArrayListExtra("patientdetails");
            p_id = getIntent().getStringExtra("p_id");
            app_id = getIntent().getStringExtra("app_id");
            cli_id = getIntent().getStringExtra("cli_id");
            if (getIntent().getStringExtra("isEdit") != null) {
                isEdit = getIntent().getStringExtra("isEdit");
            }
            if (getIntent().getStringExtra("isFrom") != null) {
                isFrom = getIntent().getStringExtra("isFrom");
            }
            if (TextUtils.isEmpty(cli_id) && details.size() > 7) {
                cli_id = details.get(7);
            }
            if (TextUtils.isEmpty(cli_id)) {
                cli_id = PrefsU_Id.getString("defaultclinicid", "");
            }
            // A patient list filter can hand over several clinics; the visit takes the first.
            cli_id = cli_id.split(",")[0].trim();
            showClinic();
            ((TextView) findViewById(R.id.tv_visit_patient)).setText(details.get(1) + "  " + details.get(2)
                    + (TextUtils.isEmpty(getIntent().getStringExtra("p_no")) ? "" : "  No. " + getIntent().getStringExtra("p_no")));
            if (isEdit.equalsIgnoreCase("y")) {
                title.setText("Edit Visit");
                visit_id = getIntent().getStringExtra("visit_id");
            }
            showTreatments();
            callDoctorListMethod();
            callMastersMethod();
            callVisitSelectMethod();
            if (isFrom.equalsIgnoreCase("tp_link")) {
                callTreatmentPlanMethod();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "onCreate()", "None");
        }
    }

    private void showClinic() {
        tv_clinic.setText(PrefsU_Id.getString("defaultclinicname", "Select Clinic"));
        for (ClinicPojo c : userListclinic) {
            if (c.getCli_id().equalsIgnoreCase(cli_id)) {
                tv_clinic.setText(c.getCli_name().replace("`", "'"));
            }
        }
    }

    private static BigDecimal amount(TextView field) {
        try {
            return new BigDecimal(field.getText().toString().trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Posts the caller's fields (name, value, ...) with the doctor's ids and the app's version. */
    private void callApi(String endpoint, String flag, boolean dialog, String... fields) {
        HashMap<String, String> param = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            param.put(fields[i], fields[i + 1]);
        }
        param.put("doc_id", userId);
        param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
        param.put("version", Global_Variable_Methods.version);
        param.put("source", "mobile");
        if (Global_Variable_Methods.checkinternet(this)) {
            new GetResponseFromAPI(this, endpoint, param, flag, dialog).execute();
        } else {
            Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /** The doctors of the clinic, for the visit's doctor. */
    private void callDoctorListMethod() {
        callApi("visitdocselect.php", "visitdocselect", false, "clinic_id", cli_id);
    }

    /** The clinic's treatments, complaints, diagnoses and consultation fee. */
    private void callMastersMethod() {
        callApi("get_data_informations.php", "treatment_list", false, "clinic_id", cli_id, "type", "treatment_update",
                "complaint_list", "y", "diagnosis_list", "y");
    }

    /** The patient's dental history and, when editing, the visit itself. */
    private void callVisitSelectMethod() {
        callApi("visit_select.php", "visit", true, "p_id", p_id, "visit_id", visit_id);
    }

    /** The patient's treatment plan, whose rows can be added to this visit. */
    private void callTreatmentPlanMethod() {
        callApi("patient_treatment_plan.php", "treatment_plan", false, "p_id", p_id, "action", "select",
                "practicing_category", PrefsU_Id.getString("Specialization", ""), "ix_clinic_id", PrefsU_Id.getString("clinicIds", ""));
    }

    public void addAttachment(View view) {
        startActivityForResult(ImagePicker.getPickImageIntent(this), 12345);
    }

    /** The teeth of the next treatment, ticked in a list of the permanent teeth. */
    public void pickTeeth(View view) {
        final ListView lv = new ListView(this);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(new TeethAdapter(this, TEETH));
        List<String> chosen = java.util.Arrays.asList(tv_teeth.getText().toString().split(",\\s*"));
        for (int i = 0; i < TEETH.length; i++) {
            lv.setItemChecked(i, chosen.contains(TEETH[i]));
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Teeth: " + tv_teeth.getText()).setView(lv)
                .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        tv_teeth.setText(checkedTeeth(lv));
                    }
                }).setNegativeButton("Cancel", null).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.setTitle("Teeth: " + checkedTeeth(lv));
            }
        });
        dialog.show();
    }

    private static String checkedTeeth(ListView lv) {
        String teeth = "";
        for (int i = 0; i < TEETH.length; i++) {
            if (lv.isItemChecked(i)) {
                teeth += (teeth.isEmpty() ? "" : ", ") + TEETH[i];
            }
        }
        return teeth;
    }

    /** A row of this visit (visit_id "-1"); plan rows keep their plan id in id. */
    private TeethPojo newTreatment(String id, String name, String amount, String teeth, String details) {
        TeethPojo row = new TeethPojo();
        row.setId(id);
        row.setTreatment(name);
        row.setTreatment_name(name);
        row.setAmount(amount);
        row.setTeeth_no(teeth);
        row.setTreatment_details(details == null ? "" : details);
        row.setTreatment_id("");
        for (TreatmentPojo treatment : masterTreatments) {
            if (treatment.getTreatment_name().equalsIgnoreCase(name)) {
                row.setTreatment_id(treatment.getId());
            }
        }
        row.setVisit_id("-1");
        row.setBill_id("0");
        row.setCreation_date(new com.talsato.view.DateFormat().format(Global_Variable_Methods.Date(dp_date.getText().toString())));
        row.setTreatment_desc(name + (TextUtils.isEmpty(teeth) ? "" : " on " + teeth) + " - " + amount);
        return row;
    }

    /** Adds the typed treatment to the visit; its amount goes into the fees. */
    public void addTreatment(View view) {
        String name = et_treatment.getText().toString().trim();
        if (name.isEmpty()) {
            et_treatment.setError("Please enter treatment");
            return;
        }
        String amount = amount(et_amount).stripTrailingZeros().toPlainString();
        treatments.add(countOfOwnRows(), newTreatment("", name, amount, tv_teeth.getText().toString(), ""));
        et_fees.setText(amount(et_fees).add(new BigDecimal(amount)).stripTrailingZeros().toPlainString());
        et_treatment.setText("");
        et_amount.setText("");
        tv_teeth.setText("");
        showTreatments();
    }

    private int countOfOwnRows() {
        int count = 0;
        for (TeethPojo row : treatments) {
            if (row.getVisit_id().equals("-1")) {
                count++;
            }
        }
        return count;
    }

    /** A fresh adapter over the rows, so that no row keeps the ticks or the positions of another. */
    private void showTreatments() {
        btn_convert.setVisibility(View.GONE);
        teethAdapter = new TeethHistoryAdapter(this, treatments, this, this);
        rv_treatments.setAdapter(teethAdapter);
    }

    @Override
    public void onDeleteClicked(int pos, String teethNumber) {
        TeethPojo row = treatments.remove(pos);
        if (row.getVisit_id().equals("-1")) {
            et_fees.setText(amount(et_fees).subtract(new BigDecimal(row.getAmount())).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString());
        }
        showTreatments();
    }

    @Override
    public void showConvertToTreatmentButton(String complaintId) {
        btn_convert.setVisibility(complaintId.equalsIgnoreCase("y") ? View.VISIBLE : View.GONE);
    }

    /** The ticked rows of the treatment plan become treatments of this visit. */
    public void convertToTreatment(View view) {
        ArrayList<String> ids = teethAdapter.getTPtoVisitId();
        if (ids.isEmpty()) {
            Toast.makeText(this, "Please select treatment", Toast.LENGTH_SHORT).show();
            return;
        }
        BigDecimal fees = amount(et_fees);
        ArrayList<TeethPojo> added = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String amount = teethAdapter.getAmount().get(i) == null ? "0" : teethAdapter.getAmount().get(i).trim();
            if (amount.isEmpty()) {
                amount = "0";
            }
            added.add(newTreatment(ids.get(i), teethAdapter.getName().get(i), amount, teethAdapter.getDentals().get(i),
                    teethAdapter.getDetails().get(i)));
            fees = fees.add(new BigDecimal(amount));
            for (int k = treatments.size() - 1; k >= 0; k--) {
                if (treatments.get(k).getVisit_id().equals("0") && ids.get(i).equals(treatments.get(k).getId())) {
                    treatments.remove(k);
                }
            }
        }
        treatments.addAll(countOfOwnRows(), added);
        et_fees.setText(fees.stripTrailingZeros().toPlainString());
        showTreatments();
    }

    public void saveVisit(View view) {
        try {
            if (TextUtils.isEmpty(cli_id)) {
                Toast.makeText(this, "Please select clinic", Toast.LENGTH_SHORT).show();
            } else if (Global_Variable_Methods.checkinternet(this)) {
                // A treatment typed but not added is added with the visit.
                if (!et_treatment.getText().toString().trim().isEmpty()) {
                    addTreatment(null);
                }
                JSONArray names = new JSONArray(), amounts = new JSONArray(), teeth = new JSONArray(), ids = new JSONArray(),
                        details = new JSONArray(), tp_ids = new JSONArray();
                for (TeethPojo row : treatments) {
                    if (row.getVisit_id().equals("-1")) {
                        names.put(row.getTreatment());
                        amounts.put(row.getAmount());
                        teeth.put(row.getTeeth_no());
                        ids.put(row.getTreatment_id());
                        details.put(row.getTreatment_details());
                        tp_ids.put(row.getId());
                    }
                }
                HashMap<String, String> param = new HashMap<>();
                param.put("action", isEdit.equalsIgnoreCase("y") ? "update" : "add");
                param.put("pv_id", visit_id);
                param.put("doc_id", doc_id);
                param.put("created_by", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("p_id", p_id);
                param.put("clinic_id", cli_id);
                param.put("app_id", app_id == null ? "" : app_id);
                param.put("visit_date", Global_Variable_Methods.Date(dp_date.getText().toString()));
                param.put("pv_complaint", et_complaint.getText().toString().trim());
                param.put("pv_diagnosis", et_diagnosis.getText().toString().trim());
                param.put("treatment_name", names.toString());
                param.put("list_amount", amounts.toString());
                param.put("teeth", teeth.toString());
                param.put("treatment_id", ids.toString());
                param.put("treatment_details", details.toString());
                param.put("tp_id", tp_ids.toString());
                param.put("pv_professional_fees", TextUtils.isEmpty(et_fees.getText().toString().trim()) ? "0" : et_fees.getText().toString().trim());
                param.put("discount", TextUtils.isEmpty(et_discount.getText().toString().trim()) ? "0" : et_discount.getText().toString().trim());
                param.put("pv_remark", et_remark.getText().toString().trim().replaceAll("\n", "@1(2*3x@y*@z"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                new GetResponseFromAPI(this, "visit_update.php", param, "add", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "saveVisit()", "None");
        }
    }

    /**
     * Adds ("add", id "0") or deletes (id = image id) one attachment of a saved visit. Before the
     * visit is saved nothing is on the server, so nothing is sent.
     */
    public static void callImageUploadMethodNew(Activity activity, String action, String id, String visit_id, String base64, String imagename) {
        try {
            if (TextUtils.isEmpty(visit_id)) {
                return;
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("visit_id", visit_id);
            param.put("base64", base64);
            param.put("imagename", imagename);
            param.put("image_id", id);
            param.put("doc_id", userId);
            param.put("source", "mobile");
            param.put("action", action);
            new GetResponseFromAPI(activity, "imgupload_visit_attachment_single.php", param, "attachment", false).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(activity, userId, e, "Visit_Details", "callImageUploadMethodNew()", "None");
        }
    }

    private static ArrayList<String> names(JSONArray rows, String key) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).optString(key));
        }
        return names;
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            if (flag.equalsIgnoreCase("add")) {
                if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    visit_id = jsonObject.getString("pv_id");
                    // An edited visit's new pictures were sent when they were picked.
                    for (int i = 0; i < arraylist_id.size() && !isEdit.equalsIgnoreCase("y"); i++) {
                        if (arraylist_id.get(i).equals("0")) {
                            callImageUploadMethodNew(this, "add", "0", visit_id, arraylist_attach.get(i), arraylist_imagename.get(i));
                        }
                    }
                    Toast.makeText(this, isEdit.equalsIgnoreCase("y") ? "Visit updated successfully" : "Visit added successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
                }
            } else if (flag.equalsIgnoreCase("attachment")) {
                // The reply's id goes to the first attachment still waiting for one.
                if (jsonObject.getString("resp_status").equalsIgnoreCase("1") && arraylist_id.contains("0")) {
                    arraylist_id.set(arraylist_id.indexOf("0"), jsonObject.getString("image_id"));
                }
            } else if (flag.equalsIgnoreCase("visitdocselect")) {
                List<VisitDocPojo> doctors = gson.fromJson(jsonObject.getJSONArray("visitdoclist").toString(), new TypeToken<List<VisitDocPojo>>() {
                }.getType());
                ArrayList<String> shown = new ArrayList<>();
                doctorIds.clear();
                for (VisitDocPojo doctor : doctors) {
                    doctorIds.add(doctor.getVis_doc_id());
                    shown.add(doctor.getVis_doc_name());
                }
                String chosen = doc_id;
                sp_doctor.setAdapter(new ClinicDropdownAdapter(this, shown));
                if (doctorIds.contains(chosen)) {
                    sp_doctor.setSelection(doctorIds.indexOf(chosen));
                    doc_id = chosen;
                } else if (!doctorIds.isEmpty()) {
                    doc_id = doctorIds.get(0);
                }
            } else if (flag.equalsIgnoreCase("treatment_list")) {
                if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    return;
                }
                masterTreatments = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(), new TypeToken<List<TreatmentPojo>>() {
                }.getType());
                ArrayList<String> names = new ArrayList<>();
                for (TreatmentPojo treatment : masterTreatments) {
                    names.add(treatment.getTreatment_name());
                }
                et_treatment.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, names));
                et_complaint.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                        names(jsonObject.optJSONArray("complaint_list") == null ? new JSONArray() : jsonObject.getJSONArray("complaint_list"), "complaint_name")));
                et_diagnosis.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                        names(jsonObject.optJSONArray("diagnosis_list") == null ? new JSONArray() : jsonObject.getJSONArray("diagnosis_list"), "diagnosis_name")));
                // A new visit starts from the clinic's consultation fee.
                if (!isEdit.equalsIgnoreCase("y") && et_fees.getText().toString().isEmpty() && countOfOwnRows() == 0) {
                    et_fees.setText(jsonObject.optString("consultation_fees").equals("0") ? "" : jsonObject.optString("consultation_fees"));
                }
            } else if (flag.equalsIgnoreCase("visit")) {
                if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<TeethPojo> history = gson.fromJson(jsonObject.getJSONArray("dental_history_list").toString(), new TypeToken<List<TeethPojo>>() {
                }.getType());
                if (isEdit.equalsIgnoreCase("y")) {
                    showVisit(jsonObject.getJSONArray("visit_list").getJSONObject(0), jsonObject.getJSONArray("visit_attachments"));
                }
                treatments.addAll(history);
                showTreatments();
            } else if (flag.equalsIgnoreCase("treatment_plan")) {
                if (!jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    return;
                }
                List<TeethPojo> plan = gson.fromJson(jsonObject.getJSONArray("treatment_plan_list").toString(), new TypeToken<List<TeethPojo>>() {
                }.getType());
                // Plan rows not yet in a visit are ticked into this one.
                int at = countOfOwnRows();
                for (TeethPojo row : plan) {
                    if (TextUtils.isEmpty(row.getVisit_id()) || row.getVisit_id().equals("0")) {
                        row.setVisit_id("0");
                        row.setBill_id("0");
                        if (TextUtils.isEmpty(row.getTreatment_desc())) {
                            row.setTreatment_desc(row.getTreatment() + (TextUtils.isEmpty(row.getTeeth_no()) ? "" : " on " + row.getTeeth_no())
                                    + " - " + row.getAmount());
                        }
                        treatments.add(at++, row);
                    }
                }
                showTreatments();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "sendData()", "yes");
        }
    }

    /** The stored visit in the form, its treatments as this visit's rows and its attachments in the grid. */
    private void showVisit(JSONObject visit, JSONArray attachments) throws Exception {
        cli_id = visit.getString("clinic_id");
        showClinic();
        doc_id = visit.getString("doc_id");
        if (doctorIds.contains(doc_id)) {
            sp_doctor.setSelection(doctorIds.indexOf(doc_id));
        }
        dp_date.setText(Global_Variable_Methods.Date1(visit.getString("visit_date")));
        et_complaint.setText(visit.optString("pv_complaint"));
        et_diagnosis.setText(visit.optString("pv_diagnosis"));
        et_remark.setText(visit.optString("pv_remark"));
        List<TeethPojo> own = new Gson().fromJson(visit.optJSONArray("treatments") == null ? "[]" : visit.getJSONArray("treatments").toString(),
                new TypeToken<List<TeethPojo>>() {
                }.getType());
        for (int i = 0; i < own.size(); i++) {
            // A billed visit's rows stay fixed; the others belong to this form again.
            if (visit.optString("bill_id").equals("0")) {
                own.get(i).setVisit_id("-1");
                own.get(i).setId(visit.getJSONArray("treatments").getJSONObject(i).optString("tp_id"));
            }
            treatments.add(i, own.get(i));
        }
        et_fees.setText(visit.optString("pv_professional_fees"));
        et_discount.setText(visit.optString("discount").equals("0") ? "" : visit.optString("discount"));
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject attachment = attachments.getJSONObject(i);
            arraylist_attach_bitmap.add(null);
            arraylist_attach.add("");
            arraylist_imagename.add(attachment.getString("image_path"));
            arraylist_imagename_full.add(attachment.getString("image_path_web"));
            arraylist_id.add(attachment.getString("id"));
            attach_count = attach_count + 1;
        }
        adapter1 = new NewCustomGrid(this, arraylist_imagename, visit_id);
        gridview.setAdapter(adapter1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 12345 && resultCode == RESULT_OK) {
                // A camera capture carries its bitmap under "data"; a gallery pick its Uri.
                Bitmap photo = data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap
                        ? (Bitmap) data.getExtras().get("data") : ImagePicker.getImageBitmapFromResult(this, resultCode, data);
                if (photo != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                    String name = "Cam" + Now.now_image() + ".jpg";
                    arraylist_attach_bitmap.add(photo);
                    arraylist_attach.add(android.util.Base64.encodeToString(bao.toByteArray(), android.util.Base64.NO_WRAP));
                    arraylist_imagename.add(name);
                    arraylist_imagename_full.add(name);
                    arraylist_id.add("0");
                    attach_count = attach_count + 1;
                    imageFlag = "true";
                    adapter1 = new NewCustomGrid(this, arraylist_imagename, visit_id);
                    gridview.setAdapter(adapter1);
                    // A saved visit takes the picture at once.
                    callImageUploadMethodNew(this, "add", "0", visit_id, arraylist_attach.get(arraylist_attach.size() - 1), name);
                }
            } else if (requestCode == 123 && resultCode == RESULT_OK) {
                // ClinicList ("AddVisit") returns the picked clinic; its doctors and masters follow.
                cli_id = data.getStringExtra("ids");
                tv_clinic.setText(data.getStringExtra("name"));
                callDoctorListMethod();
                callMastersMethod();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "onActivityResult()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        if (fullimage == 0) {
            super.onBackPressed();
        } else {
            fullimage = 0;
            iv_imageview_visits.setVisibility(View.GONE);
            li.setVisibility(View.VISIBLE);
            ll_buttons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imageView || v == title) {
            startActivity(new Intent(this, Home.class));
            finish();
        } else if (v == tv_clinic) {
            Intent intent = new Intent(this, ClinicList.class);
            intent.putExtra("isfrom", isEdit.equalsIgnoreCase("y") ? "EditVisit" : "AddVisit");
            intent.putExtra("clinics", userListclinic);
            startActivityForResult(intent, 123);
        }
    }
}
