/*
 * Lets a signed-in doctor list, add, rename and delete observation names for one clinic, all
 * through requests to observation_update.php whose action parameter is select, add, update or
 * delete. bindViews reads the doctor ids from MyPrefs, picks the clinic from the locally stored
 * clinic list, wires the views and asks for the list. onResume and a clinic change in
 * onActivityResult ask for the list again. Replies arrive through sendData, which on a successful
 * "observation" reply rebuilds observation_list and sets a fresh ObservationAdapter, while a row
 * tap opens a dialog that edits or removes an entry both locally and on the server.
 * observation_list, clinic_id and observationAdapter are the state these paths share.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.talsato.pojo.ObservationPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObservationMasterActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Name of the preferences file whose "regId" value is sent as the "gcm" parameter with add,
     * update and delete requests.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    public static String URL1 = null;
    ArrayList<ObservationPojo> observation_list;
    Button btn_add, btn_delete, btn_clear;
    String login_doc_id;
    /**
     * Id sent by the form's update and delete requests; it starts empty.
     */
    String observation_id = "";
    ImageView iv_add;
    EditText et_observation;
    ListView lv_observation;
    /**
     * Clinics parsed from DBHelper.getAllClinics, also handed to the clinic picker as a
     * Serializable extra, so it has to stay a serializable list; Gson builds an ArrayList for it.
     */
    public List<ClinicPojo> userListclinic;
    DBHelper myDb;
    /**
     * Clinic that requests are scoped to; the "0" default is replaced in bindViews by the global
     * clinic id and later by the picker's result.
     */
    private String clinic_id = "0";
    private SharedPreferences PrefsU_Id;
    private String doc_parent_id;
    private ImageView arrow, imageView;
    private TextView textView;
    /**
     * Stays null until the first successful list reply, so onActivityResult checks it for null,
     * and the dialog code only runs after rows exist.
     */
    private ObservationAdapter observationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_observation_master);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e,
                    "ObservationMasterActivity", "onCreate()", "None");
            ;
        }

    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout;
     * the clinic is resolved before the list request so that the request carries it.
     */
    public void bindViews() {
        try {

            // The toolbar is stored in a static field of Global_Variable_Methods, so each screen
            // that assigns it replaces the previous one.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_observation_master);
            setSupportActionBar(Global_Variable_Methods.mToolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            // Tapping the clinic title or the arrow opens the clinic picker, and tapping the logo
            // goes to Home; see onClick.
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);


            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            myDb = new DBHelper(ObservationMasterActivity.this);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(login_doc_id);
            // Gson returns null for a null or empty JSON string, which the null check below guards
            // against.
            userListclinic = gson.fromJson(clinics, type1);
            // When the stored clinics parse to a non-empty list, the first clinic becomes the
            // default.
            if (userListclinic != null && !userListclinic.isEmpty()) {
                Global_Variable_Methods.clinic_idforObservation = userListclinic.get(0).getCli_id();
                // Backticks in stored clinic names are shown as apostrophes.
                Global_Variable_Methods.clinic_nameforObservation = userListclinic.get(0).getCli_name().replace("`", "'");
                textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
            }
            // If no clinics were parsed or the list is empty, clinic_id keeps whatever the global
            // held from an earlier screen, which may be null.
            clinic_id = Global_Variable_Methods.clinic_idforObservation;

            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(this);
            et_observation = (EditText) findViewById(R.id.et_observation);
            lv_observation = (ListView) findViewById(R.id.lv_observations);
            btn_add = (Button) findViewById(R.id.btn_add);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_clear = (Button) findViewById(R.id.btn_clear);
            // Clearing the transformation method shows the button labels as written instead of in
            // the theme's capitalised form.
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");

            et_observation.setText(null);
            lv_observation.setOnItemClickListener(this);

            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);

            // Any typing clears the error that Validate puts on the field.
            et_observation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    et_observation.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


                // Runs last so the request carries the doctor id and clinic_id resolved above.
                callGetObservationMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e,
                    "ObservationMasterActivity", "bindViews()()", "None");
            ;
        }
    }


    /**
     * Asks the server for the clinic's observation list. The "observation" flag given to
     * GetResponseFromAPI is the one sendData checks before it rebuilds the list. A doctor id or
     * specialization missing from MyPrefs is sent as an empty string.
     */
    private void callGetObservationMethod() {
        try{
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            // The select action names the clinic display_clinic_id, while add and delete send it
            // as clinic_id.
            param.put("display_clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("action", "select");
            param.put("source", "mobile");
            GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "observation_update.php", param, "observation", true);
            getResponseFromAPI.execute();

        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Saves the form's text as a new observation or as a rename, depending on btn_add's label. The
     * reply uses the same "observation" flag, so sendData treats it like a list load: it clears
     * the form and rebuilds the rows from the reply's observation_list array, and a reply without
     * that array fails into the catch.
     */
    private void callObservationUpdateMethod() {
        try{
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("observation_name", et_observation.getText().toString().trim());
            // Any label other than "Add" (case ignored) turns this into an update that carries
            // observation_id.
            if (btn_add.getText().toString().equalsIgnoreCase("Add")) {
                param.put("action", "add");
            }
            else {
                param.put("action", "update");
                param.put("observation_id", observation_id);
            }
            param.put("clinic_id", clinic_id);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, 0);
            // regId defaults to an empty string when no registration id has been stored.
            param.put("gcm", prefs.getString("regId", ""));
            GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "observation_update.php", param, "observation", true);
            getResponseFromAPI.execute();

        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Deletes observation_id for the current clinic; unlike the add path, it sends no
     * doc_parent_id, version or source.
     */
    private void callDeleteObservationMethod() {
        try{
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("observation_id", observation_id);
            param.put("action", "delete");

            SharedPreferences prefs = getSharedPreferences(PREFERENCES, 0);
            param.put("gcm", prefs.getString("regId", ""));
            GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(this, "observation_update.php", param, "observation", true);
            getResponseFromAPI.execute();

        }catch (Exception e){
            e.printStackTrace();;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Check which request we're responding to
        if ((requestCode == 123) || (requestCode == 1234)) {
            try {
                // A picker closed without a choice returns no extras; clinic_id and the title then
                // stay as they were, but the list below is still cleared and reloaded.
                if ((data != null) && (data.getExtras() != null)) {
                    String ids = data.getExtras().getString("ids");
                    String name = data.getExtras().getString("name");
                    clinic_id = ids;
                    textView.setText(name);
                }
                Global_Variable_Methods.setComingFromThisActivity(ObservationMasterActivity.this);

                    // The old clinic's rows are dropped before the new request so they don't show
                    // while it is in flight; the adapter reads observation_list directly, so the
                    // new empty list yields zero rows once notified.
                    observation_list = new ArrayList<>();
                    if (observationAdapter != null) {
                        observationAdapter.notifyDataSetChanged();
                    }
                    callGetObservationMethod();

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e,
                        "ObservationMasterActivity", "onActivityResult()", "None");
                ;
            }
        }
    }

    @Override
    public void onClick(View view) {

        try {

            if ((view == textView) || (view == arrow)) {
                // The clinic list is passed along with the intent, and the choice comes back in
                // onActivityResult under code 123.
                Intent intent = new Intent(ObservationMasterActivity.this, ClinicList.class);
                intent.putExtra("isfrom", "ObservationMaster");
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
            if (view == imageView) {
                Intent intent = new Intent(ObservationMasterActivity.this, Home.class);
                startActivity(intent);
                // finish keeps this screen off the back stack after going to Home.
                finish();
            }
            if (view == btn_clear) {
                // Returns the form to add mode: empty text, delete and clear hidden, and btn_add
                // labelled "Add", so the next save sends action add.
                et_observation.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }
            if (view == iv_add) {

                // New observations are entered on a separate screen; when it closes, onResume
                // reloads the list.
                Intent intent = new Intent(ObservationMasterActivity.this, AddObservation.class);
                intent.putExtra("isEdit", "n");
                startActivity(intent);
            }

            if (view == btn_delete) {
                // Connectivity is checked before asking for confirmation, so the dialog only
                // appears when a request could be sent.
                if (Global_Variable_Methods.checkinternet(ObservationMasterActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Do you want to delete this observation?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    {
                                        // Validate also gates delete, so an empty text field
                                        // blocks deleting observation_id.
                                        if (Validate()) {
                                            callDeleteObservationMethod();

                                        }
                                    }
                                }


                            })
                            .setNegativeButton("no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(ObservationMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            if (view == btn_add) {
                if (Global_Variable_Methods.checkinternet(ObservationMasterActivity.this)) {
                    if (Validate()) {
                        callObservationUpdateMethod();
                    }
                } else {
                    Toast.makeText(ObservationMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e,
                    "ObservationMasterActivity", "onClick()", "None");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, for example after AddObservation closes, so
        // new entries appear.
        callGetObservationMethod();

    }

    /**
     * Returns false and marks the field only for blank or whitespace-only text; if an exception
     * occurs, it is logged and the method still returns true.
     */
    public boolean Validate() {

        try {

            if (et_observation.getText().toString().trim().length() == 0) {
                et_observation.setError("Please Enter investigation.");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e,
                    "ObservationMasterActivity", "Validate()", "None");
        }
        return true;
    }

    /**
     * Only resp_status "1" with flag "observation" touches the screen. Replies flagged "update" or
     * "delete" from the item dialog start a reload of the list from the server. A missing
     * resp_status or resp_message key throws into the catch, which is logged with "yes".
     */
    @Override
    public void sendData(String response, String flag) {
        try{
            // Edits and deletes from the dialog are followed by a reload of the server copy.
            if (flag.equalsIgnoreCase("update") || flag.equalsIgnoreCase("delete")) {
                callGetObservationMethod();
            }
            // Parsing comes after the reload request, so a reply that is not JSON still triggers
            // the refresh before it falls into the catch.
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ObservationPojo>>() {
            }.getType();
            if(resp_status.equalsIgnoreCase("1")){
                // Flags "update" and "delete" also reach this point but change nothing here; their
                // rows were already edited locally, and the reload above replaces them.
                if(flag.equalsIgnoreCase("observation")){
                    et_observation.setText(null);
                    btn_clear.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setText("Add");
                    JSONArray jsonObservationNamesArray=jsonObject.getJSONArray("observation_list");
                    // The parsed array replaces observation_list, and a new adapter is set instead
                    // of notifying the old one, so the list view is rebuilt from the newly parsed
                    // rows.
                    observation_list = gson.fromJson(jsonObservationNamesArray.toString(), type1);
                    observationAdapter = new ObservationAdapter(this);
                    lv_observation.setAdapter(observationAdapter);
                }
            }

        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, login_doc_id, e,
                    "ObservationMasterActivity", "sendData()", "yes");
        }
    }

    /**
     * position indexes observation_list directly, because the adapter shows the items in list
     * order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
           showObservationUpdateDialog(position);
        }catch (Exception e){
            Global_Variable_Methods.inserterror(ObservationMasterActivity.this, login_doc_id, e, "ObservationMasterActivity", "onItemClick()", "None");
        }
    }

    /**
     * Opens an edit dialog for the tapped row. Each button sends its request, then changes
     * observation_list at the same position and notifies the adapter without waiting for the
     * reply; the "update" or "delete" flag then makes sendData reload the list.
     */
    private void showObservationUpdateDialog(final int position) {
        try{
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The complaint-editing layout is reused here; only the title text differs.
            dialog.setContentView(R.layout.dialog_edit_complaint);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText("Observation");
            final EditText et_name = (EditText) dialog.findViewById(R.id.et_name);
            et_name.setText(observation_list.get(position).getObservation_name());
            final Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
            final Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
            btn_update.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same blank check as Validate, applied to the dialog's own field; the dialog
                    // stays open until the check passes.
                    if (et_name.getText().toString().trim().length() == 0) {
                        et_name.setError("Please Enter investigation.");
                        return;
                    }
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", login_doc_id);
                    param.put("doc_parent_id", doc_parent_id);
                    // The name is sent as typed, while the check above trims it; for example, "
                    // Fever " passes and is sent with its spaces.
                    param.put("observation_name", et_name.getText().toString());
                    param.put("display_clinic_id", clinic_id);
                    param.put("action", "update");
                    param.put("observation_id", observation_list.get(position).getObservation_id());
                    param.put("version", com.talsato.global.Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, 0);
                    param.put("gcm", prefs.getString("regId", ""));
                    GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(ObservationMasterActivity.this, "observation_update.php", param, "update", true);
                    getResponseFromAPI.execute();
                    // Updating the local row at once shows the new name before the server replies.
                    observation_list.get(position).setObservation_name(et_name.getText().toString());
                    observationAdapter.notifyDataSetChanged();
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", login_doc_id);
                    // The id is read before the remove below; after the removal, later rows shift
                    // down by one, so deleting position 1 of three rows moves the former row 2 to
                    // position 1.
                    param.put("observation_id", observation_list.get(position).getObservation_id());
                    param.put("display_clinic_id", clinic_id);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("action", "delete");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, 0);
                    param.put("gcm", prefs.getString("regId", ""));
                    GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(ObservationMasterActivity.this, "observation_update.php", param, "delete",true);
                    getResponseFromAPI.execute();
                    observation_list.remove(position);
                    observationAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Row source for lv_observation. It holds no copy of the data and reads the outer
     * observation_list on every call, so changes to that list show after notifyDataSetChanged.
     */
    public class ObservationAdapter extends BaseAdapter {
        int total = 0;

        android.app.Activity con;
        ImageView img;
        private SharedPreferences PrefsU_Id;
        String loginDocId;

        /**
         * Only reads the doctor id, which tags errors logged by the other methods.
         */
        ObservationAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                loginDocId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods
                        .inserterror(con, loginDocId, e, "ObservationAdapter", "ObservationAdapter()", "None");
            }
        }

        @Override
        public int getCount() {

            // A null observation_list throws inside the try, is logged, and yields a count of 0,
            // so the list shows no rows.
            int count = 0;
            try {
                count = observation_list.size();

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, loginDocId, e, "ObservationAdapter", "getCount()", "None");
            }
            return count;
        }

        @Override
        public Object getItem(int position) {


            Object object = null;
            try {
                // An out-of-range position is logged and returns null.
                object = observation_list.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, loginDocId, e, "ObservationAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Each call inflates a new row instead of reusing convertView; if inflation or the
                // lookup fails, the incoming convertView, which may be null, is returned.
                convertView = con.getLayoutInflater().inflate(R.layout.list_prescription_remarks, null);
                TextView name = (TextView) convertView.findViewById(R.id.tv_remark);
                name.setText(observation_list.get(position).getObservation_name());

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, loginDocId, e, "ObservationAdapter", "getView()", "None");
            }
            return convertView;
        }

    }
}
