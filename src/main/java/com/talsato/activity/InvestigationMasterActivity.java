/*
 * Lets a logged-in doctor view, add, rename and delete investigation names for one clinic at a
 * time, with the list kept on the server. Every request goes to investigation_update.php through
 * GetResponseFromAPI, and each reply returns to sendData tagged with a flag. Replies flagged
 * "investigation" replace ix_list and rebuild the list adapter; "update" and "delete" replies
 * trigger a fresh select. clinic_id starts as the first clinic stored in DBHelper and changes
 * through ClinicList via onActivityResult. The inner adapter reads ix_list on every call, so any
 * change to that field needs notifyDataSetChanged or a new adapter.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.talsato.pojo.InvestigationPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InvestigationMasterActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {

    public static String URL1 = null;
    ListView lv_ix;
    Button btn_add, btn_delete, btn_clear;
    EditText et_ix;
    ImageView iv_add;
    ArrayList<InvestigationPojo> ix_list;
    private SharedPreferences PrefsU_Id;
    String login_doc_id;
    private String doc_parent_id;
    /**
     * Sent by the update branch of callIXUpdateMethod and by callDeleteIXMethod; it starts empty.
     */
    String ix_id = "";
    private TextView textView;
    DBHelper myDb;
    public List<ClinicPojo> userListclinic;
    private ImageView arrow;
    private ImageView imageView;
    private InvestigationAdapter investigationAdapter;
    /**
     * Clinic id sent with each request; it is replaced in bindViews and onActivityResult.
     */
    private String clinic_id = "0";
    /**
     * A separate preferences file; its "regId" value is sent as the "gcm" parameter.
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_investigation_master);
            // bindViews catches its own exceptions, so only a setContentView failure reaches this
            // catch.
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // The toolbar is kept in Global_Variable_Methods.mToolbar. Its title and arrow open
            // the clinic picker and its logo goes Home, all routed through onClick.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_ix_master);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.
                    findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(this);
            login_doc_id = PrefsU_Id.getString("U_Id", "");//login ID
            doc_parent_id = PrefsU_Id.getString("ParentId", "");//login ID's Parent Id

            // getAllClinics returns JSON array text, which Gson turns into ClinicPojo objects. A
            // null or empty result skips the defaulting below.
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(login_doc_id);
            userListclinic = gson.fromJson(clinics, type1);
            if (userListclinic != null && !userListclinic.isEmpty()) {

                // The first stored clinic becomes the default, both here and in the globals.
                // Backticks in its name show as apostrophes, so "A`s Clinic" displays as "A's
                // Clinic".
                Global_Variable_Methods.clinic_idforIx = userListclinic.get(0).getCli_id();
                Global_Variable_Methods.clinic_nameforIx = userListclinic.get(0).getCli_name().replace("`", "'");
                textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));

            }
            // clinic_id comes from the global. If no clinic list is stored or it is empty, that is
            // whatever value was set there earlier.
            clinic_id = Global_Variable_Methods.clinic_idforIx;
            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(this);

            et_ix = (EditText) findViewById(R.id.et_ix);
            lv_ix = (ListView) findViewById(R.id.lv_ix);
            btn_add = (Button) findViewById(R.id.btn_add);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_clear = (Button) findViewById(R.id.btn_clear);

            // Clearing the transformation method drops the all-caps transformation, so the buttons
            // show their text exactly as set, such as "Add".
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);
            login_doc_id = PrefsU_Id.getString("U_Id", "");//login ID
            doc_parent_id = PrefsU_Id.getString("ParentId", "");//login ID's Parent Id

            et_ix.setText(null);
            lv_ix.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            et_ix.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any edit clears the error that Validate may have set on the field.
                    et_ix.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Loads the list for the default clinic; onResume, which follows onCreate, calls this
            // again.
            callGetIXMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "bindViews()()", "None");
        }
    }

    /**
     * Requests the investigation list for the doctor, the clinic and the "Specialization" value in
     * "MyPrefs". The "investigation" flag routes the reply to the rebuild branch of sendData.
     * Exceptions here are only printed.
     */
    private void callGetIXMethod() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", login_doc_id);
            param.put("display_clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("action", "select");
            param.put("source", "mobile");
            new GetResponseFromAPI(InvestigationMasterActivity.this,
                    "investigation_update.php", param, "investigation",
                    true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or updates the name typed in et_ix, chosen by the button label. "Add" in any case sends
     * action add; any other text sends update with ix_id. The reply also uses the "investigation"
     * flag, so with resp_status 1 it must carry investigation_list, which then replaces the list.
     */
    private void callIXUpdateMethod() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", login_doc_id);
            param.put("ix_name", et_ix.getText().toString().trim());
            if (btn_add.getText().toString().equalsIgnoreCase("Add")) {
                param.put("action", "add");
            } else {
                param.put("action", "update");
                param.put("ix_id", ix_id);
            }
            // This request sends the clinic under the key clinic_id, while the select and dialog
            // requests use display_clinic_id.
            param.put("clinic_id", clinic_id);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));//login ID's Parent Id

            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // When "regId" is absent, an empty string is sent.
            param.put("gcm", prefs.getString("regId", ""));
            new GetResponseFromAPI(InvestigationMasterActivity.this, "investigation_update.php", param, "investigation", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the entry named by ix_id; sendData handles the reply as an "investigation" reply.
     */
    private void callDeleteIXMethod() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", login_doc_id);
            param.put("clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("ix_id", ix_id);
            param.put("action", "delete");
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            param.put("gcm", prefs.getString("regId", ""));
            new GetResponseFromAPI(InvestigationMasterActivity.this, "investigation_update.php", param, "investigation", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is started in this class, but 1234 is accepted too. Without extras
        // the clinic stays the same, yet the list is still cleared and fetched again.
        if (requestCode == 123 || requestCode == 1234) {
            try {
                if (data != null && data.getExtras() != null) {
                    String ids = data.getExtras().getString("ids");
                    String name = data.getExtras().getString("name");
                    clinic_id = ids;
                    textView.setText(name);
                }
                Global_Variable_Methods.setComingFromThisActivity(InvestigationMasterActivity.this);
                // The adapter reads the outer ix_list field, so swapping in an empty list and
                // notifying blanks the old clinic's rows until the new reply arrives.
                ix_list = new ArrayList<InvestigationPojo>();
                if (investigationAdapter != null) {
                    investigationAdapter.notifyDataSetChanged();
                }
                callGetIXMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "onActivityResult()", "None");
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Dispatches by comparing the clicked view with the stored view fields.
            if (view == textView || view == arrow) {
                Intent iapp = new Intent(InvestigationMasterActivity.this, ClinicList.class);
                iapp.putExtra("isfrom", "IxMaster");
                // The list parsed by Gson is passed as Serializable. The chosen clinic comes back
                // to onActivityResult under request code 123, in the "ids" and "name" extras.
                iapp.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(iapp, 123);
            }
            if (view == imageView) {
                Intent iapp = new Intent(InvestigationMasterActivity.this, Home.class);
                startActivity(iapp);
                // finish() removes this screen from the back stack, so pressing back in Home does
                // not return here.
                finish();
            }
            // Resets the form to add mode: delete and clear are hidden, and the "Add" label that
            // callIXUpdateMethod checks is restored.
            if (view == btn_clear) {
                et_ix.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }
            if (view == iv_add) {
                Intent iapp = new Intent(InvestigationMasterActivity.this, AddInvestigation.class);
                iapp.putExtra("isEdit", "n");
                startActivity(iapp);
            }
            if (view == btn_delete) {
                // Connectivity is checked before the confirmation. Validate runs after "yes", so
                // an empty et_ix cancels the delete and shows an error on the field.
                if (Global_Variable_Methods.checkinternet(InvestigationMasterActivity.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(InvestigationMasterActivity.this);
                    builder.setMessage("Do you want to delete this investigation?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (Validate()) {
                                        callDeleteIXMethod();
                                    }
                                }
                            })
                            .setNegativeButton("no", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(InvestigationMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            if (view == btn_add) {
                if (Global_Variable_Methods.checkinternet(InvestigationMasterActivity.this)) {
                    if (Validate()) {
                        callIXUpdateMethod();
                    }
                } else {
                    Toast.makeText(InvestigationMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "onClick()", "None");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the foreground, for example after AddInvestigation closes.
        callGetIXMethod();
    }

    /**
     * Returns false only when et_ix is empty after trimming, and marks the field with an error. If
     * an exception is thrown, it is reported and the input counts as valid.
     */
    public boolean Validate() {
        try {
            if (et_ix.getText().toString().trim().length() == 0) {
                et_ix.setError("Please Enter investigation.");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "Validate()", "None");
        }
        return true;
    }

    /**
     * Only resp_status "1" with flag "investigation" rebuilds the screen. Replies for "update" and
     * "delete" start a reload of the list from the server. A missing "resp_message" throws and is
     * logged.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            // Edits and deletes from the dialog are followed by a reload of the server copy.
            if (flag.equalsIgnoreCase("update") || flag.equalsIgnoreCase("delete")) {
                callGetIXMethod();
            }
            // A reply that is not a JSON object throws here, before any field is read.
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<InvestigationPojo>>() {
            }.getType();

            // Any other status leaves the screen unchanged.
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("investigation")) {
                    et_ix.setText(null);
                    btn_clear.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setText("Add");
                    // Gson fills a List type with an ArrayList, so this cast holds. A missing
                    // investigation_list throws into the catch before the adapter is replaced.
                    ix_list = (ArrayList<InvestigationPojo>) gson.fromJson(jsonObject.getJSONArray("investigation_list").toString(), type);
                    // A fresh adapter is set on each successful reply; the dialog handlers below
                    // call notifyDataSetChanged on this instance.
                    investigationAdapter = new InvestigationAdapter(InvestigationMasterActivity.this);
                    lv_ix.setAdapter(investigationAdapter);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "sendData()", "yes");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes ix_list directly, because each adapter row maps to exactly one
            // entry.
            showIXUpdateDialog(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(InvestigationMasterActivity.this, login_doc_id, e, "InvestigationMasterActivity", "onItemClick()", "None");
        }
    }

    /**
     * Edits one row in a dialog and applies the change to ix_list at once, without waiting for the
     * server. The "update" or "delete" reply then triggers a full reload that replaces these local
     * edits.
     */
    private void showIXUpdateDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(InvestigationMasterActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the complaint edit layout, retitled for investigations.
            dialog.setContentView(R.layout.dialog_edit_complaint);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText("Investigation");

            final EditText et_name = (EditText) dialog.findViewById(R.id.et_name);
            et_name.setText(ix_list.get(position).getIx_name());

            Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
            Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name made only of blanks keeps the dialog open and shows an error.
                    if (et_name.getText().toString().trim().length() == 0) {
                        et_name.setError("Please Enter investigation.");
                        return;
                    }
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id", login_doc_id);
                    param.put("doc_parent_id", doc_parent_id);
                    // The name is sent untrimmed, scoped by display_clinic_id.
                    param.put("ix_name", et_name.getText().toString());
                    param.put("display_clinic_id", clinic_id);
                    param.put("action", "update");
                    param.put("ix_id", ix_list.get(position).getIx_id());
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", prefs.getString("regId", ""));
                    new GetResponseFromAPI(InvestigationMasterActivity.this,
                            "investigation_update.php", param, "update",
                            true).execute();

                    // The local copy gets the same untrimmed text, so the row changes before the
                    // reload arrives.
                    ix_list.get(position).setIx_name(et_name.getText().toString());
                    // investigationAdapter is non-null here, because rows can only be clicked
                    // after sendData has created it.
                    investigationAdapter.notifyDataSetChanged();
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id", login_doc_id);
                    param.put("ix_id", ix_list.get(position).getIx_id());
                    param.put("display_clinic_id", clinic_id);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("action", "delete");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", prefs.getString("regId", ""));
                    new GetResponseFromAPI(InvestigationMasterActivity.this,
                            "investigation_update.php", param, "delete",
                            true).execute();
                    // Removing by position shifts later rows up by one. With 5 rows, deleting
                    // position 2 moves the old rows 3 and 4 to positions 2 and 3.
                    ix_list.remove(position);
                    investigationAdapter.notifyDataSetChanged();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the outer ix_list field as one text row per investigation. It keeps no copy, so
     * changes to the field appear after notifyDataSetChanged.
     */
    public class InvestigationAdapter extends BaseAdapter {

        int total = 0;
        ImageView img;
        private SharedPreferences PrefsU_Id;
        String userId;

        Activity con;

        /**
         * Reads the login id only so that errors can be reported with it.
         */
        InvestigationAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");//login ID
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "InvestigationAdapter()", "None");
            }
        }

        public int getCount() {
            int i = 0;
            try {
                // If ix_list is null, the exception is reported and 0 rows are shown.
                i = ix_list.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getCount()", "None");
            }
            return i;
        }

        public Object getItem(int position) {
            Object object = null;
            try {
                object = ix_list.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getItem()", "None");
            }
            return object;
        }

        public long getItemId(int position) {
            // Each row's id is simply its position.
            return position;
        }

        public View getView(final int pos, View convertView,
                            ViewGroup parent) {

            View view = convertView;
            try {
                // A new row is inflated on every call, so convertView is returned unchanged only
                // when inflation throws.
                view = con.getLayoutInflater().inflate(
                        R.layout.list_prescription_remarks, null);

                TextView name = (TextView) view.findViewById(R.id.tv_remark);
                name.setText(ix_list.get(pos).getIx_name());
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "InvestigationAdapter", "getView()", "None");
            }
            return view;
        }
    }
}
