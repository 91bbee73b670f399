/*
 * Shows a form where the user types an observation and ticks one or more clinics, or departments
 * when the "polyclinic" preference is "y", then posts it to observation_update.php. onCreate calls
 * bindViews, which reads the user id from "MyPrefs", loads the clinic JSON from DBHelper and
 * parses it with Gson, then builds the checkbox list with a select-all header. The header handler
 * and each row's listener share three structures indexed by adapter position: strings,
 * selectedClinics and mChecked. Tapping Add checks connectivity, then Validate turns strings into
 * clinic_id_list, and callObservationUpdateMethod sends it. sendData receives the JSON reply and
 * closes the screen on success.
 */
package com.talsato.activity;

import android.app.Activity;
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
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.talsato.global.Global_Variable_Methods.inserterror;
import static com.talsato.global.Global_Variable_Methods.mToolbar;
import static com.talsato.global.Global_Variable_Methods.polyclinic;
import static com.talsato.global.Global_Variable_Methods.version;

public class AddObservation extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    public static String URL1 = null;
    AutoCompleteTextView et_observation;
    Button btnAdd;
    /**
     * Name of the separate preferences file from which the "regId" value is read for the request's
     * "gcm" field.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private SharedPreferences PrefsU_Id;
    DBHelper myDb;
    /**
     * User id read from "U_Id" in "MyPrefs", or empty if none is stored; it is sent as doc_id and
     * passed to every inserterror call, so it is null if onCreate fails before bindViews reads it.
     */
    String S1;
    /**
     * One slot per clinic position, holding that clinic's id when ticked and empty or null
     * otherwise; it starts with length 0, so without a clinic list Validate finds no ids.
     */
    private String[] strings = new String[0];
    /**
     * Positions currently ticked; row checkboxes are restored from this map each time getView
     * binds a row.
     */
    SparseBooleanArray selectedClinics = new SparseBooleanArray();
    /**
     * Tracks the same ticked positions for isAllValuesChecked, which decides whether the header
     * checkbox turns on.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();
    private ObservationClinicListAdapter clinicAdapter;
    public List<ClinicPojo> userListclinic;
    private ListView lvcliniclist;
    private CheckBox checkBox_header;
    /**
     * Comma-separated clinic ids rebuilt by each Validate call and read by
     * callObservationUpdateMethod, so Validate must run before each request.
     */
    private String clinic_id_list = "";
    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout or binding failures are logged through inserterror instead of crashing the
        // screen.
        try {
            setContentView(R.layout.activity_add_observation);
            bindViews();
        } catch (Exception e) {
            inserterror(this, S1, e, "AddObservation", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {

            // The toolbar is stored in the shared static field and then read back through the
            // static import mToolbar.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_observation);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) mToolbar.findViewById(R.id.title);
            textView.setText("Add Observation");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences(
                    "MyPrefs", android.content.Context.MODE_PRIVATE);
            myDb = new DBHelper(this);
            S1 = PrefsU_Id.getString("U_Id", "");

            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            // getAllClinics returns JSON text for this user; if parsing yields null or an empty
            // list, setupClinicList is skipped and every Add attempt fails validation with a
            // toast.
            String clinicList = myDb.getAllClinics(S1);
            userListclinic = gson.fromJson(clinicList, type1);

            et_observation = (AutoCompleteTextView) findViewById(R.id.et_observation);

            btnAdd = (Button) findViewById(R.id.btn_add);
            // Clearing the transformation method shows the button caption exactly as set, without
            // the default transformation.
            btnAdd.setTransformationMethod(null);
            btnAdd.setOnClickListener(this);

            if (userListclinic != null && userListclinic.size() > 0) {
                setupClinicList();
            }
        } catch (Exception e) {
            inserterror(this, S1, e, "AddObservation", "bindViews()()", "None");
        }

    }

    private void setupClinicList() {

        try {
            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);
            // Sized to the clinic count so that index i in strings matches adapter position i in
            // the rows.
            strings = new String[userListclinic.size()];
            clinicAdapter = new ObservationClinicListAdapter(this, userListclinic);
            // The header is inflated against the ListView for layout params but not attached, and
            // is added before setAdapter, the order ListView expects.
            View header = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
            lvcliniclist.addHeaderView(header);
            TextView tv_clinic_title = (TextView) header.findViewById(R.id.tv_clinic_title);
            // A case-insensitive "y" for the polyclinic preference relabels the header column as
            // departments.
            if (PrefsU_Id.getString(polyclinic, "").equalsIgnoreCase("y")) {
                tv_clinic_title.setText("Department name");
            }
            checkBox_header = (CheckBox) header.findViewById(R.id.checkBox_header);
            // Header checkbox selects or clears all clinics
            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Ticking the header marks every position and copies every id, e.g. three
                        // clinics give strings = [id0, id1, id2]. Unticking blanks all slots and
                        // replaces both maps with empty ones; notifyDataSetChanged then rebinds
                        // rows so their boxes follow selectedClinics.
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
                        inserterror(AddObservation.this, S1, e, "AddObservation", "onCreate()", "None");
                    }
                }
            });


            lvcliniclist.setAdapter(clinicAdapter);
        } catch (Exception e) {
            // Failures while building the list are only printed, not sent to inserterror.
            e.printStackTrace();
        }
    }

    public boolean Validate() {
        boolean isError = false;

        try {
            // Text that is empty or only whitespace sets an error on the field; the clinic check
            // still runs, so both messages can appear together.
            if (et_observation.getText().toString().trim().length()==0) {
                isError = true;
                et_observation.setError("Please enter observation.");
            }
            clinic_id_list = "";
            String name = "";
            // Blank slots are skipped and the remaining ids are joined in position order, e.g.
            // strings ["12", "", "15"] gives clinic_id_list "12,15".
            for (int index = 0; index < strings.length; index++) {
                if (TextUtils.isEmpty(strings[index])) {
                    continue;
                }
                String abc = strings[index];

                if (TextUtils.isEmpty(clinic_id_list)) {
                    clinic_id_list = clinic_id_list + abc;
                    name = name + userListclinic.get(index).getCli_name().replace("`", "'");

                } else {
                    name = name + "\n" + userListclinic.get(index).getCli_name().replace("`", "'");
                    clinic_id_list = clinic_id_list + "," + abc;
                }
            }

            // No ticked clinic leaves the list empty, which fails validation with a toast worded
            // for clinics or departments.
            if (TextUtils.isEmpty(clinic_id_list)) {
                isError = true;
                if (PrefsU_Id.getString(polyclinic, "").equalsIgnoreCase("y")) {
                    Toast.makeText(this, "Please select department", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please select clinic", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any exception counts as a failure, so no request is sent.
            isError = true;
            inserterror(this, S1, e, "AddObservation", "Validate()", "None");
        }
        return !isError;
    }

    @Override
    public void sendData(String result, String from) {
        try {
            JSONObject mainRootObject = new JSONObject(result);
            String resp_status = mainRootObject.getString("resp_status");
            String resp_message = mainRootObject.getString("resp_message");
            if (resp_status.equalsIgnoreCase("1") && from.equalsIgnoreCase("observation")) {
                finish();
            } else if (!resp_status.equalsIgnoreCase("1")) {
                Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            inserterror(this, S1, e, "AddObservation", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The toolbar logo opens Home and closes this screen. The title is also registered as
            // a listener but matches neither branch here, so tapping it does nothing.
            if (view == imageView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }

            if (view == btnAdd) {
                // Connectivity is checked before Validate, so when offline no field errors are
                // shown, only the connection toast.
                if (Global_Variable_Methods.checkinternet(this)) {
                    if (Validate()) {
                        callObservationUpdateMethod();
                    }
                } else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            inserterror(this, S1, e, "AddObservation", "onClick()", "None");
        }
    }

    private void callObservationUpdateMethod() {
        try {
            // Request parameters: the typed text, the ids collected by the last Validate, and
            // stored profile values; a missing preference is sent as an empty string.
            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("doc_id", S1);
            mHashMap.put("observation_name", et_observation.getText().toString().trim());
            mHashMap.put("action", "add");
            mHashMap.put("clinic_id_list", clinic_id_list);
            mHashMap.put("doc_parent_id", PrefsU_Id.getString("ParentId",""));
            mHashMap.put("practicing_category", PrefsU_Id.getString("Specialization",""));
            mHashMap.put("version", version);
            mHashMap.put("source", "mobile");
            mHashMap.put("gcm", getSharedPreferences(PREFERENCES, 0).getString("regId", ""));

            // This activity is passed as the OnDataSendToActivity receiver, and the "observation"
            // tag matches the one sendData checks before finishing.
            new GetResponseFromAPI(this, "observation_update.php", mHashMap, "observation", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds one checkbox row per clinic and writes selection changes straight into the outer
     * strings, selectedClinics and mChecked, keeping the header checkbox in step.
     */
    private class ObservationClinicListAdapter extends BaseAdapter {
        Activity context;
        String salespersoningetview = "";
        List<ClinicPojo> userListclinic;
        String isfrom;
        CheckBox chkbx_cliniclist;
        private SharedPreferences PrefsU_Id;


        ObservationClinicListAdapter(Activity context, List<ClinicPojo> userListclinic) {
            this.context = context;
            this.userListclinic = userListclinic;
            this.isfrom = isfrom;
            PrefsU_Id = context.getSharedPreferences(
                    "MyPrefs", android.content.Context.MODE_PRIVATE);
        }

        /**
         * Returns 0 if the list is unavailable, after logging the error.
         */
        public int getCount() {
            int count = 0;
            try {
                count = userListclinic.size();
            } catch (Exception e) {
                inserterror(context, S1, e, "AddObservation", "getCount()", "None");
            }
            return count;
        }

        public Object getItem(int position) {
            Object item = null;
            try {
                item = userListclinic.get(position);
            } catch (Exception e) {
                inserterror(context, S1, e, "AddObservation", "getItem()", "None");
            }
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            try {
                final ClinicPojo rowItem = userListclinic.get(position);

                if (view == null) {
                    LayoutInflater inflator = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                    holder = new ViewHolder();

                    view = inflator.inflate(R.layout.cliniclist_item, null);
                    holder.iv_color_code = (ImageView) view.findViewById(R.id.iv_color_code);
                    holder.clinicname = (TextView) view.findViewById(R.id.clinic_title);
                    holder.chkbx_cliniclist = (CheckBox) view.findViewById(R.id.chkbx_cliniclist);
                    view.setTag(R.string.label_ro_tag, holder);
                } else {
                    holder = (ViewHolder) view.getTag(R.string.label_ro_tag);

                }
                holder.iv_color_code.setVisibility(View.GONE);

                salespersoningetview = userListclinic.get(position).getCli_name().replace("`","'");

                holder.clinicname.setText(salespersoningetview);
                holder.clinicname.setVisibility(View.GONE);
                holder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                holder.chkbx_cliniclist.setText(salespersoningetview);

                // The listener is replaced before setChecked below. A recycled checkbox therefore
                // stops writing to its previous position, and the setChecked call on rebinding
                // passes through this position's listener.
                holder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {

                            if (isChecked) {
                                // Ticking stores the id and marks both maps; the header turns on
                                // only once every position is ticked.
                                strings[position] = userListclinic.get(position).getCli_id();
                                selectedClinics.put(position, true);
                                mChecked.put(position, true);

                                if (isAllValuesChecked()) {
                                    if (checkBox_header != null) {
                                        checkBox_header.setChecked(true);
                                    }
                                }
                            } else {
                                // Unticking any single row blanks its slot and always clears the
                                // header checkbox.
                                strings[position] = "";
                                selectedClinics.delete(position);
                                mChecked.delete(position);
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(false);
                                }
                            }
                        } catch (Exception e) {
                            // Errors here are reported both to Crashlytics and through
                            // inserterror, using a user id read again from this adapter's own
                            // preferences.
                            Crashlytics.logException(e);
                            String S1 = PrefsU_Id.getString("U_Id", "");
                            final Writer result = new StringWriter();
                            final PrintWriter printWriter = new PrintWriter(result);
                            e.printStackTrace(printWriter);
                            inserterror(context, S1, e, "AddObservation", "getView()", "None");
                        }
                    }
                });
                // SparseBooleanArray.get returns false for absent positions, so rows never ticked
                // show unchecked.
                holder.chkbx_cliniclist.setChecked(selectedClinics.get(position));
            } catch (Exception e) {
                inserterror(context, S1, e, "AddObservation", "getView()", "None");
            }
            return view;
        }

        /**
         * Returns true only when every position from 0 to size-1 is true in mChecked. An empty
         * list returns true, and an exception also ends in true after logging.
         */
        boolean isAllValuesChecked() {
            try {
                for (int index = 0; index < userListclinic.size(); index++) {
                    if (!mChecked.get(index)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                inserterror(context, S1, e, "ClinicList", "isAllValuesChecked()", "None");
            }
            return true;
        }

        class ViewHolder {
            TextView clinicname;
            ImageView iv_color_code;
            CheckBox chkbx_cliniclist;
        }
    }
}
