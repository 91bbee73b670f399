/*
 * Shows the patients of one group, named by the group_id and group_name extras, and lets the user
 * tick patients to remove or open AddPatientGroup to add more. bindViews wires the toolbar and
 * list, then callGroupPatientListMethod posts a "select" request to group_patient_update.php; the
 * same endpoint with action "remove" and a comma-joined id list deletes the ticked patients. Both
 * replies arrive in sendData, which on resp_status "1" rebuilds patient_list, clears the selection
 * and sets a new PatientListAdapter. selectedPatients is shared between the adapter's check boxes
 * and the remove request.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talsato.pojo.PatientPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupPatientsList extends AppCompatActivity implements View.OnClickListener,OnDataSendToActivity {

    private DBHelper myDb;
    private SharedPreferences PrefsU_Id;
    private String userId = "";
    private PatientListAdapter patientAdapter;
    private ArrayList<PatientPojo> patient_list;
    private TextView tv_group_name;
    private ListView lv_patient_list;
    private String group_id = "";
    private String group_name = "";
    private TextView textView;
    private ImageView imageView;
    private TextView tv_add;
    /**
     * Mirrors the check boxes by list position, holding a patient id when ticked and an empty
     * string when cleared; a fresh array replaces it after each successful reply.
     */
    private String[] strings = new String[2000];
    /**
     * Ids of the currently ticked patients; the adapter's check boxes add and remove ids here, and
     * the remove request is built from this list.
     */
    ArrayList<String> selectedPatients = new ArrayList<>();
    Button btn_remove;
    /**
     * Rebuilt from selectedPatients by both validate and callPatientRemoveMethod before each use.
     */
    private String patient_ids = "";

    /**
     * Name of a separate preferences file whose stored "regId" is sent as the gcm parameter on
     * every request.
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_group_patient_list);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "GroupPatientsList", "onCreate()", "None");
        }

    }

    public void bindViews() {
        try {
            // Puts this screen's toolbar into the shared static field of Global_Variable_Methods,
            // replacing any toolbar stored there by another screen.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_group);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Group Patients");
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);

            // The toolbar's spare menu text view is shown here as an Add button.
            tv_add = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.tv_more_menu);
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setText(" Add ");
            tv_add.setOnClickListener(this);
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");

            myDb = new DBHelper(this);
            tv_group_name=(TextView)findViewById(R.id.tv_group_name);
            lv_patient_list=(ListView)findViewById(R.id.lv_patient_list);
            btn_remove=(Button)findViewById(R.id.btn_remove);
            btn_remove.setOnClickListener(this);

            // getExtras returns null when the starting intent carries no extras; the exception
            // that follows is caught below and logged, and no list is requested.
            Bundle bundle = getIntent().getExtras();
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");
            tv_group_name.setText("Group: "+group_name);

            // Runs only after userId and group_id are set, because both go into the request.
            callGroupPatientListMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "GroupPatientsList", "bindViews()()", "None");

        }
    }

    private void callGroupPatientListMethod()
    {
        try {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("doc_id",userId);
            hashMap.put("group_id",group_id);
            hashMap.put("version",Global_Variable_Methods.version);
            hashMap.put("source","mobile");

            // An empty string is sent as gcm when no regId is stored.
            SharedPreferences settings1 = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String regId = settings1.getString("regId", "");
            hashMap.put("gcm",regId);

            // Tagged "select"; sendData treats any flag other than "remove" purely as a list
            // refresh.
            new GetResponseFromAPI(this,"group_patient_update.php",hashMap,"select",true).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callPatientRemoveMethod()
    {
        try {
            // Joins the non-empty ids with commas, skipping blanks; for example ["12", "", "7"]
            // becomes "12,7".
            patient_ids = "";
            for (int i=0;i<selectedPatients.size();i++)
            {
                if(!TextUtils.isEmpty(selectedPatients.get(i)))
                {
                    String abc=selectedPatients.get(i);

                    if (TextUtils.isEmpty(patient_ids))
                    {
                        patient_ids = patient_ids+ abc;

                    }
                    else
                    {
                        patient_ids = patient_ids+ ","+abc;
                    }
                }
            }
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("doc_id",userId);
            hashMap.put("group_id",group_id);
            hashMap.put("patient_list",patient_ids);
            hashMap.put("version",Global_Variable_Methods.version);
            hashMap.put("source","mobile");
            // The "remove" action marks this as a deletion; sendData shows a removal toast for the
            // "remove" tag used below and then refreshes from the returned list.
            hashMap.put("action","remove");

            SharedPreferences settings1 = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String regId = settings1.getString("regId", "");
            hashMap.put("gcm",regId);

            new GetResponseFromAPI(this,"group_patient_update.php",hashMap,"remove",true).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try{
            if (v == imageView || v == textView) {
                Intent intent = new Intent(this,Home.class);
                startActivity(intent);
                finish();
            }
            if (v == tv_add) {
                Intent intent = new Intent(this, AddPatientGroup.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("group_name", group_name);
                // Request code 12 is the code onActivityResult checks before reloading.
                startActivityForResult(intent,12);
            }
            if (v==btn_remove)
            {
                // validate stops the request when no patient is ticked.
                if(validate())
                {
                    callPatientRemoveMethod();
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "GroupPatientsList", "onClick()", "None");
        }
    }

    private boolean validate() {
        boolean valid=true;
        // Repeats the comma join of callPatientRemoveMethod only to learn whether any non-empty id
        // is selected.
        patient_ids = "";

        for (int i=0;i<selectedPatients.size();i++)
        {
            if(!TextUtils.isEmpty(selectedPatients.get(i)))
            {
                String abc=selectedPatients.get(i);

                if (TextUtils.isEmpty(patient_ids))
                {
                    patient_ids = patient_ids+ abc;

                }
                else
                {
                    patient_ids = patient_ids+ ","+abc;
                }
            }
        }

        if (patient_ids.equalsIgnoreCase("")) {
                Toast.makeText(this,"Please select atleast one Patient",Toast.LENGTH_SHORT).show();
                valid=false;
        }
         return valid;
}

    @Override
    public void sendData(String data, String flag) {

        try{
            JSONObject jsonObject = new JSONObject(data);
            String  resp_status = jsonObject.getString("resp_status");
            String  resp_message = jsonObject.getString("resp_message");

            // A reply with any other status leaves the current list and selection unchanged and
            // shows nothing.
            if(resp_status.equalsIgnoreCase("1"))
            {
                if(flag.equalsIgnoreCase("remove"))
                {
                    Toast.makeText(GroupPatientsList.this, "Removed Successfully", Toast.LENGTH_SHORT).show();
                }

                Gson gson = new Gson();
                Type type = new TypeToken<List<PatientPojo>>(){}.getType();
                patient_list = gson.fromJson(jsonObject.getJSONArray("patient_list").toString(), type);
                // Clearing the selection and the position array before setting a new adapter makes
                // every row start unticked, because tick state is read from selectedPatients.
                selectedPatients.clear();
                strings = new String[2000];
                patientAdapter = new GroupPatientsList.PatientListAdapter(this,patient_list);
                lv_patient_list.setAdapter(patientAdapter);

            }

        }catch(Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "GroupPatientsList", "sendData()", "yes");
        }

    }

    /**
     * Draws each patient as a shortened name plus mobile number next to a check box, reading and
     * writing the outer selectedPatients and strings directly.
     */
    private class PatientListAdapter extends BaseAdapter {

        Activity context;
        List<PatientPojo> patient_list;
        public class ViewHolder {
            TextView patient_name;
            CheckBox chkbx;
        }

        public PatientListAdapter(Activity context,List<PatientPojo> patient_list)
        {
            this.context = context;
            this.patient_list = patient_list;

        }

        /**
         * Returns 0 when patient_list is null, since the exception is caught and logged.
         */
        @Override
        public int getCount() {
            int count = 0;
            try {
                count = this.patient_list.size();
            }catch(Exception a)
            {
                Global_Variable_Methods.inserterror(context, userId, a, "GroupPatientsList", "getCount()", "None");
            }
            return count;
        }

        /**
         * Returns null, after logging, when the list is null or the position is out of range.
         */
        @Override
        public Object getItem(int position) {
            Object object = null;
            try{
                object = patient_list.get(position);

            }catch(Exception a)
            {
                Global_Variable_Methods.inserterror(context, userId, a, "GroupPatientsList", "getItem()", "None");
            }
            return object;

        }

        /**
         * The list position doubles as the row id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        String name = "";

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            GroupPatientsList.PatientListAdapter.ViewHolder holder;
            try {
                // Inflates a row only when no recycled view is passed in; recycled rows reuse the
                // ViewHolder stored as their tag.
                if (view == null) {
                    holder = new GroupPatientsList.PatientListAdapter.ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(
                            R.layout.patient_list_item, null);

                    holder.patient_name=(TextView)view.findViewById(R.id.patient_name);
                    holder.chkbx=(CheckBox)view.findViewById(R.id.chkbx_patientlist);
                    view.setTag(holder);

                } else {
                    holder = (GroupPatientsList.PatientListAdapter.ViewHolder) view.getTag();
                }

                String p_name = patient_list.get(position).getP_Name();

                // Names longer than 15 characters are cut to their first 15 plus "..."; for
                // example "Alexandra Johnson" (17 characters) shows as "Alexandra Johns...".
                if (patient_list.get(position).getP_Name().length() > 15) {
                    p_name = p_name.substring(0, 15) + "...";
                }
                name = p_name + " - " + patient_list.get(position).getP_Mobile_No();
                holder.patient_name.setText(name);
                // The old listener is removed before setChecked because a recycled row still
                // carries the listener of its previous position, which would otherwise add or
                // remove that patient's id when the state is set here.
                holder.chkbx.setOnCheckedChangeListener(null);
                // Tick state comes from selectedPatients by patient id, not from whatever state
                // the recycled view held.
                holder.chkbx.setChecked(selectedPatients.contains(patient_list.get(position).getP_Id()));

                holder.chkbx.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        try {
                            // Attached after setChecked, so it fires only on the user's own
                            // toggles; it updates selectedPatients and strings for this position,
                            // then redraws the list.
                            if (isChecked) {

                                selectedPatients.add(patient_list.get(position).getP_Id());
                                strings[position] = patient_list.get(position).getP_Id();
                            } else {

                                // ArrayList.remove with a String argument removes the first equal
                                // id.
                                selectedPatients.remove(patient_list.get(position).getP_Id());
                                strings[position] = "";
                            }
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(context, userId, e, "GroupPatientsList", "getView()", "None");
                        }
                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "GroupPatientsList", "getView()", "None");
            }
            return view;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when AddPatientGroup finished with RESULT_OK and returned an intent;
        // cancelling leaves the list as it is.
        if (requestCode == 12 && resultCode == RESULT_OK )
        {
            if (data != null)
            {
                callGroupPatientListMethod();
            }
        }
    }
}
