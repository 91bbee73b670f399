/*
 * Lets the user enter a diagnosis name, tick one or more of their clinics in a checkbox list, and
 * send both to the server as an add request. bindViews loads the clinics from the local database
 * as JSON. When any exist, setupClinicList builds the list with a select-all header checkbox. Row
 * checkboxes and the header keep three position-indexed structures in step: strings holds the
 * chosen clinic ids, selectedClinics sets each row's checked state on rebind, and mChecked feeds
 * the all-checked test. On Add, Validate turns strings into clinic_id_list,
 * callDiagnosisUpdateMethod sends it, and sendData closes the screen on a success reply.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddDiagnosis extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    Button btnAdd;
    AutoCompleteTextView et_diagnosis;
    DBHelper myDb;
    public static String URL1 = null;
    String userId;
    private CheckBox checkBox_header;

    private ImageView imageView;
    private TextView textView;
    /**
     * Marks chosen clinic positions; getView reads it to set each row's checkbox, so it must
     * change whenever the selection does, or rebound rows show a stale state.
     */
    SparseBooleanArray selectedClinics = new SparseBooleanArray();
    private SharedPreferences PrefsU_Id;
    private DiagnosisClinicListAdapter clinicAdapter;
    public List<ClinicPojo> userListclinic;
    private ListView lvcliniclist;
    /**
     * Position-keyed copy of the selection read only by isAllValuesChecked; unchecking the header
     * replaces it with a new empty array.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();

    /**
     * One slot per clinic, holding that clinic's id when chosen and "" or null when not; Validate
     * treats both empty forms as unselected, so slots never touched stay out of the request.
     */
    private String[] strings;
    /**
     * Comma-separated ids built by Validate and read by callDiagnosisUpdateMethod, so Validate
     * must run first on each Add.
     */
    private String clinic_id_list = "";
    /**
     * Name of the preferences file from which the "regId" value sent as gcm is read.
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures are reported through inserterror; if one happens before bindViews reads the
        // preference, userId is still null in that report.
        try {
            setContentView(R.layout.activity_add_diagnosis);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "onCreate()", "None");
        }
    }//onCreate

    public void bindViews(){
        try {
            //Toolbar setup--------------------
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_diagnosis);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Diagnosis");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);

            // User id, parent id, specialization and the polyclinic flag are all read from this
            // "MyPrefs" file; a missing U_Id gives "", which is still used to query clinics.
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(AddDiagnosis.this);
            userId = PrefsU_Id.getString("U_Id", "");

            Gson gson = new Gson();
            Type type = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String list = myDb.getAllClinics(userId);
            // Gson returns null for a null or empty string, which the check below treats like an
            // empty list, so no clinic list is built.
            userListclinic = gson.fromJson(list, type);

            et_diagnosis = (AutoCompleteTextView)findViewById(R.id.et_diagnosis);
            btnAdd = (Button)findViewById(R.id.btn_add);
            // Dropping the transformation removes any all-caps styling from the theme, so the
            // label keeps the case it is written in.
            btnAdd.setTransformationMethod(null);
            btnAdd.setOnClickListener(this);

            // Without clinics, strings stays null, so Validate always reports a missing clinic and
            // Add never sends a request.
            if (userListclinic != null && userListclinic.size() > 0){
                setupClinicList();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "bindViews()()", "None");
        }
    }

    private void setupClinicList() {

        try {
            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);

            // Sized once from the clinic count; its indexes match adapter positions because
            // getView receives positions that exclude the header row.
            strings = new String[userListclinic.size()];

            // --- For getting a list instance !
            clinicAdapter = new DiagnosisClinicListAdapter(AddDiagnosis.this, userListclinic);

            // Inflating with the list as parent but attachToRoot false gives the header the list's
            // layout params without attaching it; it is then added before setAdapter, the order
            // older platform versions require.
            final View headerView = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
            lvcliniclist.addHeaderView(headerView);

            TextView tv_clinic_title = (TextView)headerView.findViewById(R.id.tv_clinic_title);
            // Polyclinic users pick departments rather than clinics, so the header title and the
            // Validate toast both follow the same "y" flag.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                tv_clinic_title.setText("Department name");
            }
            checkBox_header = (CheckBox)headerView.findViewById(R.id.checkBox_header);

            // A click listener rather than a checked-change listener, so the setChecked calls made
            // by row listeners change the header's look without running this select-all or
            // clear-all logic.
            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checking the header marks every index in selectedClinics and mChecked
                        // and writes every id, since notifyDataSetChanged rebinds only the rows on
                        // screen.
                        if (checkBox_header.isChecked()) {
                            for (int i = 0; i < userListclinic.size(); i++) {
                                selectedClinics.put(i, true);
                                strings[i] = userListclinic.get(i).getCli_id();
                                mChecked.put(i, checkBox_header.isChecked());
                            }
                        } else {
                            for (int i = 0; i < userListclinic.size(); i++) {
                                strings[i] = "";
                            }
                            // Replacing instead of clearing works because the adapter and its
                            // listeners reach both arrays through the activity's fields on every
                            // access.
                            selectedClinics = new SparseBooleanArray();
                            mChecked = new SparseBooleanArray();
                        }
                        clinicAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "onCreate()", "None");
                    }
                }
            });

            // --- For setting instance to ListView !
            lvcliniclist.setAdapter(clinicAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the diagnosis text is non-blank and at least one clinic id is chosen;
     * both checks always run, so the user sees the field error and the clinic toast together.
     */
    public boolean Validate() {
        boolean flag = true;
        try {
            // Counts failed checks; any non-zero count makes the result false.
            int value = 0;
            if (et_diagnosis.getText().toString().trim().length() == 0) {
                et_diagnosis.setError("Please enter diagnosis.");
                value++;
            }

            // Reset on every call so ids from an earlier attempt are not appended a second time.
            clinic_id_list = "";
            String name = "";
            // Example: strings {"3", "", "7"} gives clinic_id_list "3,7". When the clinic list was
            // never set up, strings is null and the loop is skipped, so no clinic is found.
            for (int i = 0; strings != null && i < strings.length; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    String abc = strings[i];
                    if (TextUtils.isEmpty(clinic_id_list)) {
                        clinic_id_list += abc;
                        name += userListclinic.get(i).getCli_name().replace("`", "'");
                    } else {
                        name += "\n" + userListclinic.get(i).getCli_name().replace("`", "'");
                        clinic_id_list += "," + abc;
                    }
                }
            }
            if (TextUtils.isEmpty(clinic_id_list)) {
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    Toast.makeText(AddDiagnosis.this, "Please select department", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(AddDiagnosis.this, "Please select clinic", Toast.LENGTH_SHORT).show();
                }
                value++;
            }

            if (value != 0) {
                flag = false;
            }
        }catch (Exception e){
            flag = false;
            Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "Validate()", "None");
        }
        return flag;
    }

    /**
     * Reply to the request started in callDiagnosisUpdateMethod; a resp_status of "1" with the
     * "diagnosis" tag closes the screen, and any other status shows the server's resp_message and
     * keeps the form open for another try.
     */
    @Override
    public void sendData(String result, String isfrom) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resp_status = jsonObject.getString("resp_status");
            // getString throws when a key is absent, so a reply without resp_message lands in the
            // catch.
            String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                if (isfrom.equalsIgnoreCase("diagnosis")) {
                    finish();
                }
            } else {
                Toast.makeText(AddDiagnosis.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The logo returns to Home and closes this screen; the title also has this listener
            // but matches neither branch.
            if (v == imageView) {
                Intent intent = new Intent(AddDiagnosis.this, Home.class);
                startActivity(intent);
                finish();
            }
            if (v == btnAdd) {
                // Connectivity is checked before Validate, so an offline user gets only the
                // connection toast and no field errors.
                if (Global_Variable_Methods.checkinternet(AddDiagnosis.this)) {
                    if (Validate()) {
                        callDiagnosisUpdateMethod();
                    }
                } else {
                    Toast.makeText(AddDiagnosis.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(AddDiagnosis.this, userId, e, "AddDiagnosis", "onClick()", "None");
        }
    }

    /**
     * Builds and starts the add request; it relies on clinic_id_list from the Validate call just
     * before it, and its "diagnosis" tag is the value sendData compares isfrom against.
     */
    private void callDiagnosisUpdateMethod() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("doc_id", userId);
            params.put("diagnosis_name", et_diagnosis.getText().toString().trim());
            params.put("action", "add");
            params.put("clinic_id_list", clinic_id_list);
            params.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            params.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            params.put("version", Global_Variable_Methods.version);
            params.put("source", "mobile");
            // The gcm value comes from a separate preferences file; when no "regId" is stored the
            // request carries "".
            SharedPreferences pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String register_id = pref.getString("regId", "");
            params.put("gcm", register_id);

            GetResponseFromAPI obj = new GetResponseFromAPI(AddDiagnosis.this, "diagnosis_update.php", params, "diagnosis", true);
            obj.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so its row listeners can write the activity's strings, selectedClinics, mChecked
     * and header checkbox directly; it keeps its own reference to the same clinic list the
     * activity holds.
     */
    private class DiagnosisClinicListAdapter extends BaseAdapter {

        Activity context;
        List<ClinicPojo> userListclinic;
        String isfrom;
        private SharedPreferences PrefsU_Id;
        DiagnosisClinicListAdapter(Activity context, List<ClinicPojo> userListclinic) {
            super();
            this.context = context;
            this.userListclinic = userListclinic;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = userListclinic.size();
            }catch (Exception e){
                Global_Variable_Methods.inserterror(context, userId, e, "AddDiagnosis", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = userListclinic.get(position);
            }catch (Exception e){
                Global_Variable_Methods.inserterror(context, userId, e, "AddDiagnosis", "getItem()", "None");
            }
            return object;
        }

        /**
         * The position doubles as the id, since every shared array is looked up by that index.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                //getting current row details-----------
                final ClinicPojo userDetails = userListclinic.get(position);

                ViewHolder viewHolder;
                // A row is inflated only when no recycled view is offered; its ViewHolder is
                // stored under a resource-id tag key and fetched by the same key on reuse.
                if (vi == null) {

                    viewHolder = new ViewHolder();

                    LayoutInflater vire = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vi = vire.inflate(R.layout.cliniclist_item, null);

                    viewHolder.iv_color_code = (ImageView) vi.findViewById(R.id.iv_color_code);
                    viewHolder.clinicname = (TextView) vi.findViewById(R.id.clinic_title);
                    viewHolder.chkbx_cliniclist = (CheckBox) vi.findViewById(R.id.chkbx_cliniclist);

                    vi.setTag(R.string.label_ro_tag, viewHolder);

                } else {

                    viewHolder = (ViewHolder) vi.getTag(R.string.label_ro_tag);

                }

                // Each row shows its clinic name as the checkbox label, with the colour marker and
                // the separate name view hidden.
                viewHolder.iv_color_code.setVisibility(View.GONE);
                // Overwritten for every row bound; backticks in names are shown as apostrophes, so
                // "St`Mary" becomes "St'Mary".
                salespersoningetview = userListclinic.get(position).getCli_name().replace("`", "'");

                viewHolder.clinicname.setText(salespersoningetview);
                viewHolder.clinicname.setVisibility(View.GONE);
                viewHolder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                viewHolder.chkbx_cliniclist.setText(salespersoningetview);
                // The listener is replaced before setChecked below: a recycled view still carries
                // the previous row's listener, and calling setChecked first would fire it with the
                // old position and change the wrong slot.
                viewHolder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        try {
                            if (b) {
                                strings[position] = userListclinic.get(position).getCli_id();
                                selectedClinics.put(position, true);
                                mChecked.put(position, true);

                                // isAllValuesChecked reads mChecked, which the header click and
                                // each row check fill, so this sets the header once mChecked marks
                                // every index.
                                if (isAllValuesChecked() && checkBox_header != null) {
                                    checkBox_header.setChecked(true);
                                }
                            } else {
                                strings[position] = "";
                                // mChecked loses this index too, so isAllValuesChecked reports
                                // false until this row or the header is checked again.
                                selectedClinics.delete(position);
                                mChecked.delete(position);
                                // Unchecking any row unchecks the header; since the header reacts
                                // only to clicks, the other selections stay as they are.
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(false);
                                }
                            }

                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            String userId = PrefsU_Id.getString("U_Id", "");
                            StringWriter errors = new StringWriter();
                            e.printStackTrace(new PrintWriter(errors));
                            Global_Variable_Methods.inserterror(context, userId, e, "AddDiagnosis", "getView()", "None");
                        }
                    }
                });
                // selectedClinics gives false for absent positions, and setChecked fires the new
                // listener only on a change, so a recycled checked box bound to an unselected row
                // runs the unchecked branch for this position and also unchecks the header.
                viewHolder.chkbx_cliniclist.setChecked(selectedClinics.get(position));
            }catch (Exception e){
                Global_Variable_Methods.inserterror(context, userId, e, "AddDiagnosis", "getView()", "None");
            }
            return vi;
        }

        /**
         * Holds the name of the row most recently bound by getView.
         */
        String salespersoningetview = "";
        class ViewHolder {
            TextView clinicname;
            ImageView iv_color_code;
            CheckBox chkbx_cliniclist;
        }
        CheckBox  chkbx_cliniclist;
        /**
         * Returns true only when mChecked marks every index from 0 to size-1; with three clinics
         * marked at 0 and 1, index 2 reads false and the result is false. An empty list gives true
         * because the loop never runs.
         */
        boolean isAllValuesChecked() {

            try {
                for (int i = 0; i < userListclinic.size(); i++) {
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            }catch (Exception e){
                Global_Variable_Methods.inserterror(context, userId, e, "ClinicList", "isAllValuesChecked()", "None");
            }
            return true;
        }

    }
}
