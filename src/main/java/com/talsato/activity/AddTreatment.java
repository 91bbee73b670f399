/*
 * Provides a screen where a doctor enters a treatment name, a fee and an optional dental-chart
 * flag, picks the clinics it applies to, and posts it to the server. bindViews reads the user and
 * parent ids from the MyPrefs preferences and loads the clinics from the local DB as JSON. It then
 * builds a checkable clinic list whose header checkbox selects or clears every row. The header and
 * the row checkboxes share three pieces of state: the strings array of selected clinic ids by
 * position, and the selectedClinics and mChecked maps. Validate joins strings into clinic_id_list,
 * which callAddTreatmentMethod then sends. A treatment_update reply with status 1 closes the
 * screen, and any reply whose status is not 1 shows the server message.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddTreatment extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    String userId;
    private SharedPreferences PrefsU_Id;
    private TextView textView;
    private ImageView imageView;
    private String parentId;
    /**
     * Name of the preferences file from which callAddTreatmentMethod reads the "regId" value that
     * is sent as the gcm parameter.
     */
    private final static String PREFERENCES = "com.google.android.gcm";
    private ArrayList<TreatmentPojo> userListtreat;
    DBHelper myDb;
    AutoCompleteTextView etd_tritm;
    EditText fees;
    CheckBox dentalchart;
    Button btnAdd;
    /**
     * Holds "y" or "n", mirroring the dental chart checkbox, and is sent as dental_chart.
     */
    String chart = "";
    public List<ClinicPojo> userListclinic;
    private TreatmentClinicListAdapter clinicAdapter;
    private Button btnDone;
    private ListView lvcliniclist;
    private String[] treatment_array;
    public static String URL1 = null;
    private CheckBox checkBox_header;
    private String clinic_id = "0", treatment_id = "";
    /**
     * Checked rows keyed by adapter position; getView reads it to restore each row's checkbox,
     * including on recycled row views.
     */
    SparseBooleanArray selectedClinics = new SparseBooleanArray();
    /**
     * Same positions as selectedClinics, kept separately for isAllValuesChecked to decide whether
     * the header checkbox should turn on.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();
    /**
     * Comma-separated clinic ids, rebuilt from strings on every Validate call and read by
     * callAddTreatmentMethod.
     */
    private String clinic_id_list = "";
    String[] spec;
    /**
     * One slot per clinic: the clinic id when its row is checked, "" once unchecked, and null if
     * never touched. It is allocated only in setupClinicList.
     */
    private String[] strings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_treatment);
            bindViews();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "onCreate()", "None");
        }
    }

    /**
     * Must run after setContentView because it looks up views. The toolbar is stored in the shared
     * static Global_Variable_Methods.mToolbar.
     */
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addtreatment);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            textView.setText("Add Treatment");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);


            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(AddTreatment.this);

            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");

            //Get Clinic List From local DB
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<ClinicPojo> type, which Gson needs to build
            // ClinicPojo elements rather than plain maps.
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinicList = myDb.getAllClinics(userId);
            userListclinic = gson.fromJson(clinicList, type1); // Json to Java conversion

            clinic_id = PrefsU_Id.getString("clinicIds", "0");

            chart = "n";
            etd_tritm = (AutoCompleteTextView) findViewById(R.id.addtreatname);
            fees = (EditText) findViewById(R.id.addtreatfees);
            dentalchart = (CheckBox) findViewById(R.id.addtreatcheck);

            //Dental Chart Checkbox shown only for dentists

            spec = PrefsU_Id.getString("Specialization", "").split(",");
            // Specialization is split on commas with no trimming, so "Dentist,Surgeon" shows the
            // checkbox but "Surgeon, Dentist" yields " Dentist" and does not match.
            for (int s = 0; s < spec.length; s++) {
                if (spec[s].equalsIgnoreCase("Dentist")) {
                    dentalchart.setVisibility(View.VISIBLE);
                }
            }
            dentalchart.setOnClickListener(this);
            btnAdd = (Button) findViewById(R.id.addtreatadd);
            // Removing the transformation method makes the button show its label as written
            // instead of with the default button text transformation.
            btnAdd.setTransformationMethod(null);
            fees.setText(null);
            dentalchart.setChecked(false);
            chart = "n";
            btnAdd.setOnClickListener(this);

            // With no clinics, strings stays null and no list is built, so Validate always fails
            // on clinic selection.
            if (userListclinic != null && userListclinic.size() > 0) {
                setupClinicList();
            }


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "bindViews()()", "None");
        }
    }

    private void setupClinicList() {
        try {

            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);
            // Sized to the clinic count so a row's adapter position indexes the same clinic in
            // strings and userListclinic.
            strings = new String[userListclinic.size()];
            clinicAdapter = new TreatmentClinicListAdapter(AddTreatment.this, userListclinic);
            // Inflated against the list without attaching it, so addHeaderView alone places it; it
            // is added before setAdapter.
            View headerView = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
            lvcliniclist.addHeaderView(headerView);

            TextView tv_clinic_title = (TextView) headerView.findViewById(R.id.tv_clinic_title);

            // For a polyclinic ("y"), the header title reads as departments instead of clinics.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                tv_clinic_title.setText("Department name");
            }
            checkBox_header = (CheckBox) headerView.findViewById(R.id.checkBox_header);

            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checking the header marks every position in strings and both maps;
                        // unchecking clears strings and replaces both maps with empty ones.
                        // notifyDataSetChanged then redraws the rows from selectedClinics.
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
                            selectedClinics = new SparseBooleanArray();
                            mChecked = new SparseBooleanArray();
                        }
                        clinicAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "onCreate()", "None");
                    }
                }
            });

            lvcliniclist.setAdapter(clinicAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the trimmed name is non-empty and at least one clinic is selected. It
     * also rebuilds clinic_id_list, so it must run before callAddTreatmentMethod. Both checks run
     * even if the first fails, so the field error and the toast can appear together.
     */
    public boolean Validate() {
        boolean error = false;

        try {
            if (etd_tritm.getText().toString().trim().length() == 0) {
                etd_tritm.setError("Please Enter Treatment Name.");
                error = true;
            }

            clinic_id_list = "";
            String name = "";
            // The null guard covers the case where no clinic list was built, leaving
            // clinic_id_list empty.
            for (int i = 0; strings != null && i < strings.length; i++) {
                // isEmpty treats null and "" alike, so untouched and unchecked rows are skipped.
                // For example, strings {"5", "", "9"} gives clinic_id_list "5,9".
                if (!TextUtils.isEmpty(strings[i])) {
                    String abc = strings[i];
                    // The first id is added without a leading comma, and later ones are prefixed
                    // with ",".
                    if (TextUtils.isEmpty(clinic_id_list)) {
                        clinic_id_list = clinic_id_list + abc;
                        name = name + userListclinic.get(i).getCli_name().replace("`", "'");
                    } else {
                        name = name + "\n" + userListclinic.get(i).getCli_name().replace("`", "'");
                        clinic_id_list = clinic_id_list + "," + abc;
                    }
                }
            }

            if (TextUtils.isEmpty(clinic_id_list)) {
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    Toast.makeText(this, "Please select department", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please select clinic", Toast.LENGTH_SHORT).show();
                }
                error = true;
            }
        } catch (Exception e) {
            // Any exception counts as failed validation, so no request is sent.
            error = true;
            Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "Validate()", "None");
        }

        return !error;
    }

    /**
     * Callback from GetResponseFromAPI with the raw response body and the tag given when the
     * request was created. A missing resp_status or resp_message throws JSONException, which is
     * reported with the "yes" flag.
     */
    @Override
    public void sendData(String result, String respond_get_from) {

        try {
            JSONObject main = new JSONObject(result);
            String resp_status = main.getString("resp_status");
            String resp_message = main.getString("resp_message");

            // Status "1" means success, but only the treatment_update tag closes the screen.
            if (resp_status.equalsIgnoreCase("1")) {
                if (respond_get_from.equalsIgnoreCase("treatment_update")) {
                    finish();
                }
            } else {
                Toast.makeText(AddTreatment.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "sendData()", "yes");
        }
    }

    /**
     * Handles the logo (go Home and close), the dental chart checkbox and the add button.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == imageView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }

            if (view == dentalchart) {
                // The click has already toggled the checkbox, so chart takes its new state.
                if (dentalchart.isChecked() == true) {
                    chart = "y";
                } else if (dentalchart.isChecked() == false) {
                    chart = "n";
                }
            }
            if (view == btnAdd) {

                // Connectivity is checked before Validate, so when offline only the connection
                // toast appears, with no field errors.
                if (Global_Variable_Methods.checkinternet(AddTreatment.this)) {

                    if (Validate()) {
                        callAddTreatmentMethod();
                    }
                } else {
                    Toast.makeText(AddTreatment.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddTreatment.this, userId, e, "AddTreatment", "onClick()", "None");
        }
    }

    /**
     * Relies on clinic_id_list having just been rebuilt by Validate in onClick.
     */
    private void callAddTreatmentMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("parent_doc_id", parentId);
            // Commas in the name are sent as the [[COMMA]] marker; for example, "Scaling, polish"
            // becomes "Scaling[[COMMA]] polish".
            param.put("treatment_name", etd_tritm.getText().toString().trim().replace(",", "[[COMMA]]"));
            // Validate does not look at the fee, so the trimmed text is sent whatever it holds,
            // even when empty.
            param.put("amount", fees.getText().toString().trim());
            param.put("dental_chart", chart.trim());
            param.put("action", "add");
            param.put("clinic_id_list", clinic_id_list);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");

            //Get gcm id from shared preference
            SharedPreferences sharedPref = AddTreatment.this.getSharedPreferences(AddTreatment.PREFERENCES, Context.MODE_PRIVATE);
            String regId_unique_id = sharedPref.getString("regId", "");
            param.put("gcm", regId_unique_id);

            (new GetResponseFromAPI(AddTreatment.this, "treatment_update.php", param, "treatment_update", true)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one checkbox row per clinic and writes selections straight into the activity's
     * strings, selectedClinics, mChecked and checkBox_header.
     */
    private class TreatmentClinicListAdapter extends BaseAdapter {
        CheckBox chkbx_cliniclist;
        String salespersoningetview = "";
        Activity context;
        List<ClinicPojo> userListclinic;
        String isfrom;
        /**
         * Own preferences handle, used to look up U_Id when reporting errors from the row checkbox
         * listener.
         */
        private SharedPreferences PrefsU_Id;

        TreatmentClinicListAdapter(Activity context, List<ClinicPojo> userListclinic) {
            this.context = context;
            this.userListclinic = userListclinic;
            this.isfrom = isfrom;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            int size = 0;

            try {
                // A null list throws here, and the catch turns that into a count of 0.
                size = userListclinic.size();

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddTreatment", "getCount()", "None");
            }

            return size;
        }

        @Override
        public Object getItem(int i) {
            Object item = null;

            try {
                // A bad index is caught and yields null.
                item = userListclinic.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddTreatment", "getItem()", "None");
            }

            return item;
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            try {
                ClinicPojo clinitem = userListclinic.get(position);
                if (view == null) {
                    holder = new ViewHolder();
                    // Inflated with no parent; the holder is kept under the R.string.label_ro_tag
                    // key so a recycled view reuses its looked-up children.
                    view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cliniclist_item, null);

                    holder.iv_color_code = (ImageView) view.findViewById(R.id.iv_color_code);
                    holder.clinicname = (TextView) view.findViewById(R.id.clinic_title);
                    holder.chkbx_cliniclist = (CheckBox) view.findViewById(R.id.chkbx_cliniclist);

                    view.setTag(R.string.label_ro_tag, holder);
                } else {
                    holder = (ViewHolder) view.getTag(R.string.label_ro_tag);
                }
                holder.iv_color_code.setVisibility(View.GONE);
                // Backticks are shown as apostrophes; for example, "Dr`s Clinic" is shown as "Dr's
                // Clinic". The name is shown only as the checkbox text, while the title view stays
                // hidden.
                salespersoningetview = userListclinic.get(position).getCli_name().replace("`", "'");

                holder.clinicname.setText(salespersoningetview);
                holder.clinicname.setVisibility(View.GONE);
                holder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                holder.chkbx_cliniclist.setText(salespersoningetview);
                // The listener is replaced before setChecked below, so a recycled view's old
                // listener cannot fire with its old position. Restoring the state then re-runs
                // this listener, which rewrites the same values.
                holder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            if (isChecked) {
                                strings[position] = userListclinic.get(position).getCli_id();
                                selectedClinics.put(position, true);
                                mChecked.put(position, true);
                                // Checking the last unchecked row turns the header on. setChecked
                                // fires no click, so the header's select-all loop does not run.
                                if (isAllValuesChecked() && checkBox_header != null) {
                                    checkBox_header.setChecked(true);
                                }
                            } else {
                                strings[position] = "";
                                selectedClinics.delete(position);
                                mChecked.delete(position);
                                // Unchecking any row turns the header off.
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(false);
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            final String userId1 = PrefsU_Id.getString("U_Id", "");
                            StringWriter writer = new StringWriter();
                            e.printStackTrace(new PrintWriter(writer));
                            Global_Variable_Methods.inserterror(context, userId1, e, "AddTreatment", "getView()", "None");
                        }
                    }
                });
                // Positions absent from selectedClinics read as false, so they show unchecked.
                holder.chkbx_cliniclist.setChecked(selectedClinics.get(position));
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddTreatment", "getView()", "None");
            }
            return view;
        }

        /**
         * Returns false at the first position in 0..size-1 that mChecked does not hold as true. An
         * empty list or an exception falls through to true. For example, with 3 clinics and only
         * positions 0 and 2 set, position 1 gives false.
         */
        boolean isAllValuesChecked() {
            try {
                for (int i = 0; i < userListclinic.size(); i++) {
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ClinicList", "isAllValuesChecked()", "None");
            }
            return true;
        }

        class ViewHolder {
            ImageView iv_color_code;
            TextView clinicname;
            CheckBox chkbx_cliniclist;
        }
    }
}
