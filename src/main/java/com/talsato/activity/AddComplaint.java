/*
 * Shows a form where the user types a complaint and ticks one or more clinics (or departments,
 * when the stored polyclinic flag is "y"), then posts it to the server as an "add" action.
 * bindViews reads the user id from the "MyPrefs" preferences and loads the clinics from the local
 * database as JSON. When there are any clinics, it builds a checkbox list with a "tick all"
 * header. Row and header ticks keep three position-indexed structures in step: strings holds each
 * ticked clinic id, selectedClinics restores row checkboxes, and mChecked feeds the all-ticked
 * check. On the add button, Validate joins strings into a comma-separated id list,
 * callComplaintUpdateMethod sends it, and sendData closes the screen on success.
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

import static com.talsato.global.Global_Variable_Methods.checkinternet;
import static com.talsato.global.Global_Variable_Methods.inserterror;
import static com.talsato.global.Global_Variable_Methods.mToolbar;
import static com.talsato.global.Global_Variable_Methods.polyclinic;
import static com.talsato.global.Global_Variable_Methods.version;

public class AddComplaint extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {


    public static String URL1 = null;
    /**
     * Name of the preferences file read in callComplaintUpdateMethod for the stored "regId", which
     * is sent as the "gcm" parameter.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    Button btnAdd;
    DBHelper myDb;
    AutoCompleteTextView et_complaint;
    private ImageView imageView;
    private TextView textView;
    /**
     * Logged-in user id from the "MyPrefs" key "U_Id" ("" when unset); it is sent as doc_id and
     * passed to the error-logging calls.
     */
    String docId;
    private SharedPreferences PrefsU_Id;
    private ListView lvcliniclist;
    private ComplaintClinicListAdapter clinicAdapter;
    /**
     * Clinics decoded from the database JSON; their list positions match the clinic rows below the
     * header and the indices of strings, selectedClinics and mChecked.
     */
    public List<ClinicPojo> userListclinic;
    /**
     * Ticked state per clinic position; getView reads it to restore each recycled row's checkbox,
     * and a missing key reads as false.
     */
    SparseBooleanArray selectedClinics = new SparseBooleanArray();
    /**
     * One slot per clinic, holding the clinic id when ticked and "" or null when not; it is sized
     * in setupClinicList, so it stays null when there are no clinics.
     */
    private String[] strings;

    private CheckBox checkBox_header;
    /**
     * The header "tick all" action and each row tick fill this, and isAllValuesChecked reads it. A
     * single row tick writes both selectedClinics and this.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();

    /**
     * Comma-joined ids of the ticked clinics, rebuilt by each Validate call and read by
     * callComplaintUpdateMethod, so Validate must run before the request is built.
     */
    private String clinic_id_list = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while inflating or binding is logged through inserterror instead of ending the
        // activity; docId can still be null here if bindViews failed before reading preferences.
        try {
            setContentView(R.layout.activity_add_complaint);
            bindViews();
        } catch (Exception e) {
            inserterror(AddComplaint.this, docId, e, "AddComplaint", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // mToolbar is a shared static from Global_Variable_Methods, so this screen replaces
            // whatever toolbar another screen stored there.
            mToolbar = (Toolbar) findViewById(R.id.toolbar_add_complaint);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) mToolbar.findViewById(R.id.title);
            textView.setText("Add Complaint");
            // The title registers this activity as its listener, but onClick acts only on the logo
            // image and the add button, so a tap on the title has no effect.
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(AddComplaint.this);
            docId = PrefsU_Id.getString("U_Id", "");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<ClinicPojo> type, so Gson
            // decodes each array element into a ClinicPojo.
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinicList = myDb.getAllClinics(docId);
            userListclinic = gson.fromJson(clinicList, type1);

            et_complaint = (AutoCompleteTextView) findViewById(R.id.et_complaint);
            btnAdd = (Button) findViewById(R.id.btn_add);
            btnAdd.setTransformationMethod(null);//for small case
            btnAdd.setOnClickListener(this);
            // With no clinics the list is never set up and strings stays null. Validate then
            // finds no clinic, so nothing is sent.
            if (userListclinic != null && userListclinic.size() > 0) {
                setupClinicList();
            }
        } catch (Exception e) {
            inserterror(AddComplaint.this, docId, e, "AddComplaint", "bindViews()()", "None");
        }
    }

    private void setupClinicList() {
        try {
            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);
            // New slots start as null, which Validate treats like "" through TextUtils.isEmpty.
            strings = new String[userListclinic.size()];
            clinicAdapter = new ComplaintClinicListAdapter(AddComplaint.this, userListclinic);
            // Inflating with the list as parent but without attaching gives the header the list's
            // layout params; the adapter's getView positions still start at 0 for the first clinic
            // below it.
            View headerView = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
            // The header is added before setAdapter further down, which older Android versions
            // require.
            lvcliniclist.addHeaderView(headerView);
            TextView tv_clinic_title = (TextView) headerView.findViewById(R.id.tv_clinic_title);
            // When the stored polyclinic flag is "y" the list holds departments, so the header
            // title here and the toast in Validate say department instead of clinic.
            if (PrefsU_Id.getString(polyclinic, "").equalsIgnoreCase("y")) {
                tv_clinic_title.setText("Department name");
            }
            checkBox_header = (CheckBox) headerView.findViewById(R.id.checkBox_header);
            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (checkBox_header.isChecked()) {
                            // Every id is written to strings here, since notifyDataSetChanged
                            // rebinds (and fires the listeners of) only the rows on screen.
                            for (int i = 0; i < userListclinic.size(); i++) {
                                selectedClinics.put(i, true);
                                strings[i] = userListclinic.get(i).getCli_id();
                                mChecked.put(i, checkBox_header.isChecked());
                            }
                        } else {
                            for (int i = 0; i < userListclinic.size(); i++) {
                                strings[i] = "";
                            }
                            // Clearing swaps in new empty maps; the adapter rows read these fields
                            // through the outer instance, so they see the new maps.
                            selectedClinics = new SparseBooleanArray();
                            mChecked = new SparseBooleanArray();
                        }
                        // Rebinding calls setChecked on each visible row, which fires that row's
                        // listener whenever its state changes; ticking all rows therefore also
                        // passes isAllValuesChecked and re-ticks the header.
                        clinicAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        inserterror(AddComplaint.this, docId, e, "AddComplaint", "onCreate()", "None");
                    }
                }
            });
            lvcliniclist.setAdapter(clinicAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the complaint text is non-blank and at least one clinic is ticked.
     * Both checks run, so both errors can show at once.
     */
    public boolean Validate() {
        boolean blnReturn = false;
        int errors = 0;
        try {
            if (et_complaint.getText().toString().trim().length() == 0) {
                errors = 1;
                et_complaint.setError("Please enter complaint.");
            }

            clinic_id_list = "";
            String name = "";
            // Example: strings {"4", "", "9"} gives clinic_id_list "4,9"; empty and null slots are
            // skipped, and the first id is written without a leading comma.
            for (int i = 0; strings != null && i < (strings.length); i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    String abc = strings[i];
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
                if (PrefsU_Id.getString(polyclinic, "").equalsIgnoreCase("y")) {
                    Toast.makeText(AddComplaint.this, "Please select department", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddComplaint.this, "Please select clinic", Toast.LENGTH_SHORT).show();
                }
                errors = 1;
            }
        } catch (Exception e) {
            // Any exception counts as a failed check, so no request is sent.
            errors = 1;
            inserterror(AddComplaint.this, docId, e, "AddComplaint", "Validate()", "None");
        }
        if (errors == 0) {
            blnReturn = true;
        }
        return blnReturn;
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            // Only status "1" on the "complaint" request closes the screen. Any other reply shows
            // its message and leaves the form open with its input.
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("complaint")) {
                    this.finish();
                }
            } else {
                Toast.makeText(AddComplaint.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            inserterror(AddComplaint.this, docId, e, "AddComplaint", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The logo returns to Home and finishes this screen. The add button checks
            // connectivity before Validate, so no field errors show while offline.
            if (view == imageView) {
                Intent intent = new Intent(AddComplaint.this, Home.class);
                startActivity(intent);
                finish();
            }
            if (view == btnAdd) {
                if (checkinternet(AddComplaint.this) == true) {
                    if (Validate() == true) {
                        callComplaintUpdateMethod();
                    }
                } else {
                    Toast.makeText(AddComplaint.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            inserterror(AddComplaint.this, docId, e, "AddComplaint", "onClick()", "None");
        }
    }

    private void callComplaintUpdateMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", docId);
            param.put("complaint_name", et_complaint.getText().toString().trim());
            param.put("action", "add");
            param.put("clinic_id_list", clinic_id_list);
            // Parent id and specialization come from "MyPrefs" and default to "" when unset.
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version", version);
            param.put("source", "mobile");
            final SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            final String registrationId = prefs.getString("regId", "");
            param.put("gcm", registrationId);
            // The "complaint" flag comes back in sendData, where it decides whether a success
            // reply closes the screen.
            GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(AddComplaint.this, "complaint_update.php", param, "complaint", true);
            getResponseFromAPI.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each clinic to a checkbox row. Ticks write straight into the activity's strings,
     * selectedClinics and mChecked at the row's position, so the adapter is only usable once
     * setupClinicList has sized strings.
     */
    private class ComplaintClinicListAdapter extends BaseAdapter {
        private SharedPreferences PrefsU_Id;

        CheckBox chkbx_cliniclist;
        Activity context;
        /**
         * The same list object as the activity's userListclinic, handed in by setupClinicList.
         */
        List<ClinicPojo> userListclinic;
        String isfrom;

        ComplaintClinicListAdapter(Activity context, List<ClinicPojo> userListclinic) {
            this.context = context;
            this.userListclinic = userListclinic;
            this.isfrom = isfrom;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                count = userListclinic.size();
            } catch (Exception e) {
                inserterror(context, docId, e, "AddComplaint", "getCount()", "None");
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = userListclinic.get(i);
            } catch (Exception e) {
                inserterror(context, docId, e, "AddComplaint", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Scratch holder for the display name of the row being bound; each getView call overwrites
         * it before reading it.
         */
        String salespersoningetview = "";

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            try {
                final ClinicPojo pojo = userListclinic.get(position);
                ViewHolder viewHolder;

                // Rows are recycled: a row is inflated and its views cached in a ViewHolder under
                // the tag key only when no old row is passed in; otherwise the cached holder is
                // reused.
                if (v == null) {
                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.cliniclist_item, null);
                    viewHolder.iv_color_code = (ImageView) v.findViewById(R.id.iv_color_code);
                    viewHolder.clinicname = (TextView) v.findViewById(R.id.clinic_title);
                    viewHolder.chkbx_cliniclist = (CheckBox) v.findViewById(R.id.chkbx_cliniclist);
                    v.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) v.getTag(R.string.label_ro_tag);
                }

                {
                    viewHolder.iv_color_code.setVisibility(View.GONE);
                    // Backticks in clinic names are shown as apostrophes, the same replacement
                    // Validate applies.
                    salespersoningetview = userListclinic.get(position).getCli_name().replace("`", "'");
                    viewHolder.clinicname.setText(salespersoningetview);

                    // The name is shown as the checkbox label, so the separate name text and the
                    // colour marker are hidden.
                    viewHolder.clinicname.setVisibility(View.GONE);
                    viewHolder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                    viewHolder.chkbx_cliniclist.setText(salespersoningetview);

                    // The listener is replaced on every bind before setChecked, so a recycled
                    // checkbox always acts on its current position rather than the one it showed
                    // before.
                    viewHolder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    strings[position] = userListclinic.get(position).getCli_id();
                                    selectedClinics.put(position, true);
                                    mChecked.put(position, true);
                                    // The header is ticked only when every position has a true
                                    // entry in mChecked; for example, with 3 clinics and positions
                                    // 0 and 2 ticked, ticking 1 ticks the header.
                                    if (isAllValuesChecked() && checkBox_header != null) {
                                        checkBox_header.setChecked(true);
                                    }
                                } else {
                                    strings[position] = "";
                                    selectedClinics.delete(position);
                                    mChecked.delete(position);
                                    // Unticking any row unticks the header. setChecked does not
                                    // fire the header's click listener, so this does not clear the
                                    // other rows.
                                    if (checkBox_header != null) {
                                        checkBox_header.setChecked(false);
                                    }
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                // Reads the user id again from this adapter's own preferences for
                                // the error log.
                                String docId = PrefsU_Id.getString("U_Id", "");
                                final Writer result = new StringWriter();
                                final PrintWriter printWriter = new PrintWriter(result);
                                e.printStackTrace(printWriter);
                                inserterror(context, docId, e, "AddComplaint", "getView()",
                                        "None");
                            }
                        }
                    });
                    // Applies the stored state; when it differs from the recycled box's state,
                    // this fires the listener above, which writes the same values back for this
                    // position.
                    viewHolder.chkbx_cliniclist.setChecked(selectedClinics.get(position));
                }
            } catch (Exception e) {
                inserterror(context, docId, e, "AddComplaint", "getView()", "None");
            }
            return v;
        }

        class ViewHolder {
            TextView clinicname;
            CheckBox chkbx_cliniclist;
            ImageView iv_color_code;
        }

        /**
         * Returns false at the first position with no true entry; an empty list, or an exception,
         * ends in true.
         */
        boolean isAllValuesChecked() {
            try {
                int count = userListclinic.size();
                for (int i = 0; i < count; i++) {
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                inserterror(context, docId, e, "ClinicList", "isAllValuesChecked()", "None");
            }
            return true;
        }
    }
}
