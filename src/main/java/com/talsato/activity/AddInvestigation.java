/*
 * Lets the user enter an investigation name, pick one or more clinics (or departments) it applies
 * to, and post it to the server. Clinics are loaded as JSON from the local database and shown as a
 * checkbox list with a select-all header. Row checkboxes and the header keep three parallel
 * per-position records in step: the strings id array, selectedClinics and mChecked. On Add,
 * Validate turns strings into a comma-separated id list, callIXUpdateMethod posts it, and sendData
 * closes the screen when the server reports success.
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

/**
 * Receives the server reply through OnDataSendToActivity and handles clicks on the toolbar logo
 * and the Add button itself.
 */
public class AddInvestigation extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    DBHelper myDb;
    String userId;
    AutoCompleteTextView et_investigation;
    Button btnAdd;
    private TextView textView;
    private ImageView imageView;
    private SharedPreferences PrefsU_Id;

    public List<ClinicPojo> userListclinic;
    private ListView lvcliniclist;
    private InvestigationClinicListAdapter clinicAdapter;
    /**
     * One slot per clinic, indexed like userListclinic; a slot holds the clinic id when checked
     * and is null or empty otherwise. It stays null when there are no clinics.
     */
    private String[] strings;
    private CheckBox checkBox_header;
    /**
     * selectedClinics drives the checkbox state restored in getView, while mChecked is read only
     * by isAllValuesChecked; both are keyed by adapter position.
     */
    SparseBooleanArray selectedClinics = new SparseBooleanArray();
    SparseBooleanArray mChecked = new SparseBooleanArray();

    private static final String PREFERENCES = "com.google.android.gcm";
    public static String URL1 = null;

    /**
     * Built by Validate and read by callIXUpdateMethod, so Validate must run first on each Add.
     */
    private String clinic_id_list = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_investigation);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this,userId,e,"AddInvestigation","onCreate()","None");
        }
    }

    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_investigation);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Investigation");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences(
                    "MyPrefs", MODE_PRIVATE);
            myDb = new DBHelper(this);
            // Falls back to an empty id when no user is stored, and the same value is used to look
            // up clinics below.
            userId = PrefsU_Id.getString("U_Id", "");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinicList = myDb.getAllClinics(userId);
            // Gson returns null for a null JSON string, which the size check below treats the same
            // as an empty list.
            userListclinic = gson.fromJson(clinicList, type1);

            et_investigation = (AutoCompleteTextView) findViewById(R.id.et_investigation);
            btnAdd = (Button) findViewById(R.id.btn_add);
            btnAdd.setTransformationMethod(null);
            btnAdd.setOnClickListener(this);

            // With no clinics the list is never set up and strings stays null, so Validate later
            // finds no selection and blocks the Add.
            if (userListclinic != null && userListclinic.size() > 0) {
                setupClinicList();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this,userId,e,"AddInvestigation","bindViews()()","None");
        }
    }

    private void setupClinicList() {

        try {


            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);
            // Starts with every slot null, which counts as unselected because Validate tests slots
            // with TextUtils.isEmpty.
            strings = new String[userListclinic.size()];

            clinicAdapter = new InvestigationClinicListAdapter(AddInvestigation.this, userListclinic);

            // The header sits outside the adapter, so the positions passed to getView still start
            // at 0 for the first clinic.
            View headerView = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
            this.lvcliniclist.addHeaderView(headerView);

            TextView tv_clinic_title = (TextView) headerView.findViewById(R.id.tv_clinic_title);
            // A stored polyclinic flag of "y" relabels the list as departments; the same flag
            // picks the toast text in Validate.
            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")){
                tv_clinic_title.setText("Department name");
            }

            checkBox_header = (CheckBox) headerView.findViewById(R.id.checkBox_header);
            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (checkBox_header.isChecked()) {

                            // Every id is written to strings here, since notifyDataSetChanged
                            // redraws (and fires the listeners of) only the rows on screen.
                            for (int i = 0; i < userListclinic.size(); i++) {
                                selectedClinics.put(i, true);
                                strings[i] = userListclinic.get(i).getCli_id();
                                mChecked.put(i, checkBox_header.isChecked());
                            }
                        } else {
                            // Blanks every slot rather than only the visible ones, because rows
                            // that are off screen fire no listener when unchecked.
                            for (int i = 0; i < userListclinic.size(); i++) {
                                strings[i] = "";
                            }

                            // New instances are enough to clear the state, since the adapter reads
                            // these outer fields on each call instead of holding its own
                            // references.
                            selectedClinics = new SparseBooleanArray();
                            mChecked = new SparseBooleanArray();
                        }

                        // Visible rows rebind, and their setChecked calls re-run the row listeners
                        // with the new state.
                        clinicAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddInvestigation.this,userId,e,"AddInvestigation","onCreate()","None");
                    }

                }
            });
            lvcliniclist.setAdapter(clinicAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false, with an inline error or a toast, when the name is blank or no clinic is
     * checked. Both checks always run, so both messages can appear at once, and an exception also
     * counts as a failure.
     */
    public boolean Validate()
    {
        boolean success = true;

        try {

            if(et_investigation.getText().toString().trim().length() == 0){

                et_investigation.setError("Please enter investigation.");
                success = false;
            }

            // Reset on every call so ids from an earlier attempt are not appended again.
            clinic_id_list = "";
            String clinicname = "";
            String[] checkedArray = strings != null ? strings : new String[0];
            // Example: strings of {"5", "", "9"} gives clinic_id_list "5,9" and clinicname of the
            // first and third clinic names joined by a newline, with backticks in the names turned
            // into apostrophes.
            for(int i = 0; i < checkedArray.length; i++){
                if(!TextUtils.isEmpty(checkedArray[i])){
                    String abc = checkedArray[i];
                    if(TextUtils.isEmpty(clinic_id_list)) {
                        clinic_id_list = clinic_id_list + abc;
                        clinicname = clinicname + userListclinic.get(i).getCli_name().replace("`", "'");
                    } else {
                        clinicname = clinicname + "\n" + userListclinic.get(i).getCli_name().replace("`", "'");
                        clinic_id_list = clinic_id_list + "," + abc;
                    }
                }
            }

            if(TextUtils.isEmpty(clinic_id_list)){
                if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")){
                    Toast.makeText(AddInvestigation.this, "Please select department", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please select clinic", Toast.LENGTH_SHORT).show();
                }
                success = false;
            }


        } catch (Exception e) {
            success = false;
            Global_Variable_Methods.inserterror(this, userId, e, "AddInvestigation", "Validate()","None");

        }
        return success;

    }

    /**
     * Callback for the request started in callIXUpdateMethod; the response must be a JSON object
     * holding resp_status and resp_message.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            // The flag must match the one passed to GetResponseFromAPI in callIXUpdateMethod. Any
            // other status keeps the screen open and shows its message. A missing key throws and is
            // only logged.
            if (resp_status.equalsIgnoreCase("1") && flag.equalsIgnoreCase("investigation")) {
                finish();
            } else if (!resp_status.equalsIgnoreCase("1")) {
                Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "AddInvestigation", "sendData()","yes");
        }

    }

    @Override
    public void onClick(View view) {


        try {
            // The logo returns to Home and closes this screen, so Back will not come back here.
            if(view == imageView){

                Intent i = new Intent(AddInvestigation.this, Home.class);
                startActivity(i);
                finish();

            }

            if(view == btnAdd){

                // Connectivity is checked before validation, so with no network the form errors
                // are not shown.
                if (Global_Variable_Methods.checkinternet(AddInvestigation.this)) {

                    if(Validate()){
                        callIXUpdateMethod();
                    }

                } else {
                    Toast.makeText(AddInvestigation.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }


            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId,e, "AddInvestigation","onClick()", "None");
        }

    }

    /**
     * Sends the investigation with the user, parent id, specialization and app version taken from
     * stored preferences; a missing preference is sent as an empty string. The request runs
     * asynchronously and its result arrives in sendData.
     */
    private void callIXUpdateMethod() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", userId);
            param.put("ix_name", et_investigation.getText().toString().trim());
            param.put("action", "add");
            param.put("clinic_id_list", clinic_id_list);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            // The push registration id comes from the separate preferences file named by
            // PREFERENCES, not from MyPrefs.
            param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));
            String url = "investigation_update.php";
            // The "investigation" flag is what sendData checks before calling finish.
            new GetResponseFromAPI(AddInvestigation.this, url, param, "investigation", true).execute();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Inner class so its row listeners can write straight into the activity's strings,
     * selectedClinics, mChecked and header checkbox.
     */
    private class InvestigationClinicListAdapter extends BaseAdapter {


        private SharedPreferences PrefsU_Id;
        Activity context;
        List<ClinicPojo> userListclinic;
        String isfrom;
        String salespersoningetview = "";

        /**
         * Holds the same list instance as the activity, so positions here match indexes in
         * strings.
         */
        InvestigationClinicListAdapter(Activity context, List<ClinicPojo> userListclinic) {
            super();
            this.context = context;
            this.userListclinic = userListclinic;
            this.isfrom = isfrom;
            PrefsU_Id = context.getSharedPreferences(
                    "MyPrefs", MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            int i = 0;
            try {
                i = userListclinic.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddInvestigation", "getCount()","None");
            }
            return i;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = userListclinic.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddInvestigation", "getItem()","None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id since clinics carry no numeric id here.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder viewHolder;
            try {
                ClinicPojo pojo = userListclinic.get(position);
                // A recycled row reuses its holder from the keyed tag instead of looking the child
                // views up again.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    LayoutInflater mInflater = (LayoutInflater)
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = mInflater.inflate(R.layout.cliniclist_item, null);
                    viewHolder.iv_color_code = (ImageView) view.findViewById(R.id.iv_color_code);
                    viewHolder.clinicname = (TextView) view.findViewById(R.id.clinic_title);
                    viewHolder.chkbx_cliniclist = (CheckBox) view.findViewById(R.id.chkbx_cliniclist);
                    view.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag(R.string.label_ro_tag);
                }
                viewHolder.iv_color_code.setVisibility(View.GONE);

                salespersoningetview = userListclinic.get(position).getCli_name().replace("`", "'");
                viewHolder.clinicname.setText(salespersoningetview);
                viewHolder.clinicname.setVisibility(View.GONE);
                viewHolder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                viewHolder.chkbx_cliniclist.setText(salespersoningetview);

                viewHolder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        try {
                            if (checked) {

                                // Stores the id by position so Validate can pair it with the
                                // clinic name at the same index.
                                strings[position] = userListclinic.get(position).getCli_id();

                                selectedClinics.put(position, true);
                                mChecked.put(position, true);
                                // Ticks the header only once every clinic position is checked in
                                // mChecked.
                                if (isAllValuesChecked() && checkBox_header != null) {
                                    checkBox_header.setChecked(true);
                                }
                            } else {

                                strings[position] = "";

                                selectedClinics.delete(position);
                                mChecked.delete(position);
                                // Calling setChecked on the header does not fire its
                                // OnClickListener, so unchecking one row clears only the header
                                // tick and leaves the other rows checked.
                                if (checkBox_header != null) {
                                    checkBox_header.setChecked(false);
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            String userId = PrefsU_Id.getString("U_Id", "");
                            StringWriter errors = new StringWriter();
                            e.printStackTrace(new PrintWriter(errors));
                            Global_Variable_Methods.inserterror(InvestigationClinicListAdapter.this.context,userId,e,"AddInvestigation","getView()", "None");
                        }

                    }
                });

                // The new listener is attached before this call, so setChecked runs it for this
                // row's own position and writes strings[position] to match selectedClinics. A
                // recycled checkbox keeps its old listener until replaced above, which would
                // otherwise write into the previous row's slot.
                viewHolder.chkbx_cliniclist.setChecked(selectedClinics.get(position));
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "AddInvestigation", "getView()","None");
            }
            return view;
        }

        /**
         * Returns true only when every position from 0 to the list size minus one is set in
         * mChecked; an empty list, or an exception while looping, also returns true.
         */
        boolean isAllValuesChecked() {
            try {
                for (int i = 0; i < userListclinic.size(); i++) {
                    // SparseBooleanArray.get returns false for a key that was never put or was
                    // deleted, so a row never checked counts as unchecked.
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ClinicList", "isAllValuesChecked()","None");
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
