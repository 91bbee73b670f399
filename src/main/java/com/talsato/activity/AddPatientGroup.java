/*
 * Lets the user pick patients and add them to an existing group. Setup reads the user id and
 * clinic list from local storage and titles the toolbar by clinic count. It then takes the group
 * id and name from the launching intent and requests candidate patients with the "select" flag.
 * Server replies arrive in sendData: a "select" reply builds the list and a filterable adapter,
 * and an "add" reply closes the screen with RESULT_OK. The activity and its inner adapter share
 * selection state through selectedPatients, pidlist, mChecked and strings, and submit joins
 * selectedPatients into a comma-separated id list.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so that GetResponseFromAPI hands each server reply back through
 * sendData, tagged with the flag given when the request was built.
 */
public class AddPatientGroup extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity {
    ListView lv_patient_list;
    private EditText et_search;
    CheckBox chkAll;
    Button btn_submit;

    public GroupPatientListAdapter groupPatientListAdapter;


    /**
     * Preferences "MyPrefs", the source of U_Id, ParentId, clinicIds and the polyclinic flag.
     */
    private SharedPreferences PrefsU_Id;
    /**
     * A separate preferences file; only its "regId" value is read, and it is sent as the "gcm"
     * parameter in both requests.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    String userId;
    private String selectedpatientids = "";
    DBHelper myDb;

    private TextView textView, title;
    private ImageView imageView;
    private ImageView arrow;
    /**
     * Filled from the intent extras in bindViews and sent with both requests; the add request also
     * carries group_name.
     */
    private String group_id = "", group_name = "";
    /**
     * Starts as the "clinicIds" preference and is replaced by the ids that ClinicList returns; it
     * limits which patients the server lists.
     */
    private String clinic_id_list;
    private CheckBox checkBox_header;
    private View headerView;
    /**
     * Adapter positions whose rows are checked; replaced with an empty array when the header
     * checkbox is unticked.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    private String cli_id = "";
    static String[] patient;
    private String[] pid;
    /**
     * Indexed by list position, holding a patient id when that row is checked and "" when
     * unchecked; reallocated to the new list size on each "select" reply.
     */
    private String[] strings = new String[2000];
    /**
     * Ids of the chosen patients; the header and row listeners check for an id before adding it,
     * and submit sends exactly these ids.
     */
    ArrayList<String> selectedPatients = new ArrayList<>();
    private ArrayList<ClinicPojo> userListclinic;
    private String[] selectedlist;
    private List<PatientPojo> patientlist = new ArrayList<>();
    private ArrayList<PatientPojo> patient_list;
    /**
     * The patient_list parsed from the latest successful reply, for both "select" and "add"
     * replies; the header checkbox iterates it.
     */
    List<PatientPojo> userList;

    /**
     * Comma-separated ids appended when the header is ticked, e.g. ids "4" and "9" give "4,9";
     * reset to "" when it is unticked.
     */
    public String Id = "";
    /**
     * Ids whose row checkbox is drawn ticked; getView rebuilds it from selectedPatients, and
     * unchecking a row removes that id.
     */
    public ArrayList<String> pidlist = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating or binding is logged through inserterror instead of crashing
        // the activity.
        try {
            setContentView(R.layout.activity_add_patient_group);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatientGroup.this, userId, e, "GroupPatientsList", "onCreate()", "None");
        }
    }

    /**
     * The order matters: preferences and the DB helper come first so userId exists for the clinic
     * lookup. Views and the list header follow, then the intent extras. The patient request runs
     * last because it needs userId, group_id and clinic_id_list.
     */
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = findViewById(R.id.toolbar_group);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setText("Select Patients");
            textView.setOnClickListener(this);
            arrow = Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            myDb = new DBHelper(this);
            userId = PrefsU_Id.getString("U_Id", "");
            //clinic user list
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type so Gson can build a
            // List<ClinicPojo> from the stored JSON.
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(userId);
            userListclinic = gson.fromJson(clinics, type1);

            // With more than one clinic the title is generic: "All Departments" when the
            // polyclinic preference equals "y" ignoring case, otherwise "All Clinics". With
            // exactly one clinic it becomes the global clinic id and the title, with backticks
            // shown as apostrophes.
            if (userListclinic != null && userListclinic.size() > 1) {
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    textView.setText("All Departments");
                } else {
                    textView.setText("All Clinics");
                }
            } else if (!userListclinic.isEmpty()) {
                Global_Variable_Methods.clinic_id = userListclinic.get(0).getCli_id();
                Global_Variable_Methods.clinic_nameforpatientDetail = userListclinic.get(0).getCli_name().replace("`", "'");
                textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
            }

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(AddPatientGroup.this);
            // Initial clinic filter; onActivityResult may replace it later.
            clinic_id_list = PrefsU_Id.getString("clinicIds", "");

            et_search = findViewById(R.id.et_search);
            lv_patient_list = findViewById(R.id.lv_patient_list);
            btn_submit = findViewById(R.id.btn_submit);
            // A null transformation shows the button text as written, without the theme's all-caps
            // transformation.
            btn_submit.setTransformationMethod(null);

            // Inflated against the list for layout params but not attached; addHeaderView below
            // puts it above the patient rows.
            headerView = getLayoutInflater().inflate(R.layout.patient_list_view_header, lv_patient_list, false);

            checkBox_header = (CheckBox) headerView.findViewById(R.id.chkAll);
            btn_submit.setOnClickListener(this);
            checkBox_header.setOnClickListener(this);
            lv_patient_list.addHeaderView(headerView);

            // Both values are read from the extras of the launching intent.
            Bundle bundle = getIntent().getExtras();
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");

            //get patients that can be added to the group
            callGroupPatientListMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatientGroup.this, userId, e, "GroupPatientsList", "bindViews()()", "None");
        }
    }

    /**
     * Posts to group_patient_update.php with the flag "select", so the reply is handled by the
     * select branch of sendData. It is called from setup and again after a clinic is chosen.
     */
    private void callGroupPatientListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("group_id", group_id);
            param.put("clinic_id_list", clinic_id_list);
            param.put("exl_group_flag", "y");
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("gcm", getSharedPreferences(PREFERENCES, 0).getString("regId", ""));
            new GetResponseFromAPI(AddPatientGroup.this, "group_patient_update.php", param, "select", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the clinic chooser with request code 123, the code onActivityResult matches, and
        // passes the loaded clinic list along.
        if (view == textView || view == arrow) {
            Intent chooseClinic = new Intent(this, ClinicList.class);
            chooseClinic.putExtra("isfrom", "PatientGroup");
            chooseClinic.putExtra("clinics", userListclinic);
            startActivityForResult(chooseClinic, 123);
        }
        // The logo goes to Home and finishes this screen, so Back does not return here.
        if (view == imageView) {
            Intent Main = new Intent(AddPatientGroup.this, Home.class);
            startActivity(Main);
            finish();
        }

        // Ticking the header adds every patient in userList to selectedPatients without
        // duplicates, and records each one in Id, strings and mChecked at the same index.
        // Unticking replaces all the selection containers with empty ones. The redraw then lets
        // getView rebuild pidlist so every row checkbox follows.
        if (view == checkBox_header) {
            if (checkBox_header.isChecked()) {
                for (int i = 0; i < userList.size(); i++) {
                    String text = userList.get(i).getP_Id();
                    if (TextUtils.isEmpty(Id)) {
                        Id = Id + text;
                    } else {
                        Id = Id + "," + text;
                    }
                    if (!selectedPatients.contains(userList.get(i).getP_Id())) {
                        selectedPatients.add(userList.get(i).getP_Id());
                    }
                    strings[i] = userList.get(i).getP_Id();
                    mChecked.put(i, checkBox_header.isChecked());


                }
            } else {
                Id = "";
                for (int i = 0; i < userList.size(); i++) {
                    strings[i] = "";
                }
                selectedPatients = new ArrayList<>();
                pidlist = new ArrayList<>();
                mChecked = new SparseBooleanArray();
            }
            groupPatientListAdapter.notifyDataSetChanged();

        }
        // Joins the non-empty selected ids with commas, skipping blanks: ["12", "", "7"] becomes
        // "12,7".
        if (view == btn_submit) {

            String patient_ids = "";
            for (int i = 0; i < selectedPatients.size(); i++) {
                if (!TextUtils.isEmpty(selectedPatients.get(i))) {
                    String abc = selectedPatients.get(i);
                    if (TextUtils.isEmpty(patient_ids)) {
                        patient_ids = patient_ids + abc;
                    } else {
                        patient_ids = patient_ids + "," + abc;
                    }
                }
            }

            // With nothing selected, only a toast appears and no request is sent.
            if (selectedPatients.size() == 0) {
                Toast.makeText(AddPatientGroup.this, "Please select atleast one Patient", Toast.LENGTH_SHORT).show();
            } else {
                callAddPatientMethod(patient_ids);
            }
        }

    }

    /**
     * Sends the joined ids with action "add" and flag "add", so a successful reply closes this
     * screen through sendData.
     */
    private void callAddPatientMethod(String patient_ids) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("group_id", group_id);
            param.put("group_name", group_name);
            param.put("clinic_id_list", clinic_id_list);
            param.put("patient_list", patient_ids);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            param.put("action", "add");
            param.put("gcm", getSharedPreferences(PREFERENCES, 0).getString("regId", ""));
            new GetResponseFromAPI(AddPatientGroup.this, "group_patient_update.php", param, "add", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a resp_status of "1" is acted on, and any other status is ignored. patient_list is
     * parsed before the flag is checked, so both "select" and "add" replies must contain it.
     * Otherwise getJSONArray throws and the error is logged instead.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            jsonObject.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray("patient_list");
                Gson gson = new Gson();
                Type type = new TypeToken<List<PatientPojo>>() {
                }.getType();
                userList = gson.fromJson(jsonArray.toString(), type);

                if (flag.equalsIgnoreCase("select")) {


                    // The arrays are resized to the new list, dropping indices from any earlier
                    // load. patientlist is rebuilt from copies that keep only the name, id and
                    // mobile.
                    strings = new String[userList.size()];
                    patient = new String[userList.size()];
                    pid = new String[userList.size()];
                    patientlist = new ArrayList<>();

                    if (userList != null && userList.size() > 0) {
                        for (int i = 0; i <= userList.size() - 1; i++) {

                            PatientPojo patientselect = new PatientPojo();
                            patientselect.setP_Name(userList.get(i).getP_Name());
                            patientselect.setP_Id(userList.get(i).getP_Id());
                            patientselect.setP_Mobile_No(userList.get(i).getP_Mobile_No());

                            // With name "N", mobile "98" and id "5", patient[i] becomes "N - 98&5"
                            // and pid[i] becomes "N 5".
                            patient[i] = userList.get(i).getP_Name() + " - " + userList.get(i).getP_Mobile_No() +
                                    "&" + userList.get(i).getP_Id();
                            pid[i] = userList.get(i).getP_Name() + " " + userList.get(i).getP_Id();
                            patientlist.add(patientselect);

                            // Each selectedlist entry containing this patient's id preselects the
                            // row: the entry is stored in strings and the id is added to
                            // selectedPatients.
                            if (selectedlist != null && selectedlist.length > 0) {
                                for (int j = 0; j < selectedlist.length; j++) {
                                    if (selectedlist[j].contains(userList.get(i).getP_Id())) {
                                        strings[i] = selectedlist[j];
                                        selectedPatients.add(userList.get(i).getP_Id());
                                    }
                                }
                            }
                        }
                    }
                    // A fresh adapter is built over the new patientlist, so filter state from a
                    // previous clinic choice does not carry over.
                    groupPatientListAdapter = new GroupPatientListAdapter(AddPatientGroup.this, patientlist);
                    lv_patient_list.setAdapter(groupPatientListAdapter);
                    et_search.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The field is read on each keystroke, so the filter always runs on
                            // the adapter current at that moment.
                            groupPatientListAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }
                    });

                } else if (flag.equalsIgnoreCase("add")) {
                    // Returns the launching intent with RESULT_OK so the caller can tell the add
                    // succeeded.
                    Toast.makeText(AddPatientGroup.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                    Intent returnIntent = getIntent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatientGroup.this, userId, e, "AddPatientGroup", "GetColorCodes()", "None");
        }


    }

    /**
     * For request 123, any returned ids replace the clinic filter and the returned name becomes
     * the title. The list is reloaded either way, even when ClinicList returns no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            try {
                String name;
                if (data != null && data.getExtras() != null) {
                    String ids = data.getExtras().getString("ids");
                    name = data.getExtras().getString("name");
                    clinic_id_list = ids;
                    textView.setText(name);
                }
                callGroupPatientListMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(AddPatientGroup.this, userId, e, "AddPatientGroup", "onActivityResult()", "None");
            }
        }

    }

    /**
     * alllist holds the rows on display: first a copy of patientlist, then whatever the latest
     * filter produced. orig keeps the list seen at the first filtering so later searches start
     * from it.
     */
    public class GroupPatientListAdapter extends BaseAdapter implements Filterable {
        Activity context;
        String name = "";
        List<PatientPojo> alllist;

        public GroupPatientListAdapter(Activity context, List<PatientPojo> search) {
            this.context = context;
            alllist = new ArrayList<>();
            alllist.addAll(search);

        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // If the list lookup throws, the error is logged and the count falls back to 0.
                count = alllist.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e,
                        "AddPatientGroup", "getCount()", "None");
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            Object o = null;
            try {
                o = alllist.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e,
                        "AddPatientGroup", "getItem()", "None");
            }
            return o;
        }

        @Override
        public long getItemId(int i) {
            // The id is the position alone, so it changes when filtering shifts rows.
            return i;
        }

        /**
         * Recycles row views through the ViewHolder tag. Names longer than 15 characters are cut
         * to their first 15 plus "...", so a 20-character name shows as 15 characters, "...", " -
         * " and the mobile number.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View itemView = view;
            try {
                if (itemView == null) {
                    viewHolder = new ViewHolder();
                    itemView = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.patient_list_item, null);
                    viewHolder.clinicname = itemView.findViewById(R.id.patient_name);
                    viewHolder.chkbx = itemView.findViewById(R.id.chkbx_patientlist);
                    itemView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) itemView.getTag();
                }
                String p_name = alllist.get(position).getP_Name();
                if (alllist.get(position).getP_Name().length() > 15) {
                    p_name = p_name.substring(0, 15) + "...";
                }

                name = p_name + " - " + alllist.get(position).getP_Mobile_No();
                viewHolder.clinicname.setText(name);


                // Attached before the setChecked call at the end, so restoring the checkbox state
                // goes through this row's listener and not the one left over from the recycled
                // row.
                viewHolder.chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            if (isChecked) {
                                if (!selectedPatients.contains(alllist.get(position).getP_Id())) {
                                    selectedPatients.add(alllist.get(position).getP_Id());
                                }
                                // position is an index into the possibly filtered alllist, so
                                // strings and mChecked are keyed by the filtered order.
                                strings[position] = alllist.get(position).getP_Id();
                                mChecked.put(position, isChecked);
                                // The header is ticked only once every patient is in
                                // selectedPatients.
                                if (isAllValuesChecked() && checkBox_header != null) {
                                    checkBox_header.setChecked(isChecked);
                                }
                            } else {
                                // Unchecking removes the id from both selectedPatients and pidlist
                                // and always unticks the header, because the list can no longer be
                                // complete.
                                selectedPatients.remove(alllist.get(position).getP_Id());
                                strings[position] = "";
                                if (pidlist != null && pidlist.size() > 0) {
                                    if (pidlist.contains(alllist.get(position).getP_Id())) {
                                        pidlist.remove(alllist.get(position).getP_Id());
                                    }
                                }
                                mChecked.delete(position);
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(isChecked);
                                }

                            }

                            // Redraws every visible row so the checkboxes match the updated
                            // selection.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(context, userId, e,
                                    "AddPatientGroup", "getView()", "None");
                        }

                    }
                });

                // Copies into pidlist each selected id found in the rows on display, adding it
                // once. Ids that are filtered out stay in selectedPatients, so searching does not
                // drop selections.
                for (int i = 0; i < selectedPatients.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPatients.get(i))) {
                        String abc = selectedPatients.get(i);
                        for (int j = 0; j < alllist.size(); j++) {
                            if (alllist.get(j).getP_Id().equalsIgnoreCase(abc)) {
                                if (!pidlist.contains(abc)) {
                                    pidlist.add(alllist.get(j).getP_Id());
                                }

                            }
                        }
                    }

                }
                // The drawn state comes from pidlist alone.
                viewHolder.chkbx.setChecked(pidlist.contains(alllist.get(position).getP_Id()));

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e,
                        "AddPatientGroup", "getView()", "None");
            }
            return itemView;
        }


        /**
         * Captured on the first filter call; every later search runs against this list rather than
         * the narrowed one.
         */
        private List<PatientPojo> orig;

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oReturn = new FilterResults();
                    final List<PatientPojo> results = new ArrayList<PatientPojo>();
                    try {
                        if (orig == null)
                            orig = alllist;
                        if (constraint != null) {
                            if (orig != null && orig.size() > 0) {
                                for (PatientPojo g : orig) {


                                    // Case-insensitive substring match on "name - mobile", so "98"
                                    // matches any mobile number containing 98, and a query may
                                    // span the name and the number.
                                    if ((g.getP_Name() + " - " + g.getP_Mobile_No()).toLowerCase().contains(
                                            constraint.toString().toLowerCase()))
                                        results.add(g);
                                }
                            }
                            // values is set only for a non-null constraint.
                            oReturn.values = results;
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(context, userId, e,
                                "AddPatientGroup", "filter()", "None");
                    }

                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    try {
                        // The filtered list replaces the displayed rows, and positions now refer
                        // to that list.
                        alllist = (ArrayList<PatientPojo>) results.values;
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(context, userId, e,
                                "AddPatientGroup", "PublishResult()", "None");
                    }
                }
            };
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * True only when every patient in the full, unfiltered list is in selectedPatients. An
         * empty list returns true.
         */
        protected boolean isAllValuesChecked() {
            try {
                for (int i = 0; i < patientlist.size(); i++) {
                    if (!selectedPatients.contains(patientlist.get(i).getP_Id())) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e,
                        "AddPatientGroup", "isAllValueChecked()", "None");
            }
            return true;
        }

        /**
         * Caches the row's name text and checkbox so findViewById runs only when a row is first
         * inflated.
         */
        public class ViewHolder {
            TextView clinicname;
            CheckBox chkbx;
        }
    }
}
