/*
 * Manages the user's patient groups against the server: lists them, adds a new one, renames one
 * and deletes one, all through group_update.php. Every request carries the "group_update" tag, and
 * sendData treats each successful reply the same way, resetting the form to add mode and
 * rebuilding the list from the reply's group_list. The form has two modes, chosen by the Add
 * button's label: onEditGroupClicked, called from GroupAdapter rows, loads a group's name and id
 * and switches to "Update", while Clear or a successful reply switches back to "Add". Tapping a
 * row opens GroupPatientsList for that group.
 */
package com.talsato.activity;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.GroupAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.listeners.GroupItemListener;
import com.talsato.pojo.GroupPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroup extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener, GroupItemListener {

    ListView lv_groups;
    EditText et_groupname;
    Button btn_add, btn_delete, btn_clear;
    /**
     * Replaced as a whole by each successful reply, and indexed directly by row position in
     * onItemClick.
     */
    List<GroupPojo> group_list;
    DBHelper myDb;
    public static String URL1 = null;
    private SharedPreferences PrefsU_Id;
    String userId;
    String flag1 = "none";
    private TextView textView;
    private ImageView imageView;
    /**
     * Id of the group last chosen through onEditGroupClicked, "" until then; update sends it only
     * when the button reads "Update", and delete sends it as it stands.
     */
    String group_id = "";
    private GroupAdapter groupAdapter;
    String chart = "";
    private String parentId, patient_count;
    /**
     * Name of the preferences file from which the "regId" value sent as gcm is read.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_group);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "onCreate()", "None");
        }
    }//onCreate

    public void bindViews() {
        try {
            //Toolbar setup--------------------
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addtreatment);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Groups");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(AddGroup.this);

            et_groupname = (EditText) findViewById(R.id.et_groupname);
            lv_groups = (ListView) findViewById(R.id.lv_groups);
            btn_add = (Button) findViewById(R.id.btn_add);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_clear = (Button) findViewById(R.id.btn_clear);
            // Dropping the transformation removes any all-caps styling from the theme, so labels
            // such as "Update" keep their case.
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);

            // Read before callGroupListMethod, which copies both ids into its parameters at call
            // time.
            userId = PrefsU_Id.getString("U_Id", "");
            parentId = PrefsU_Id.getString("ParentId", "");

            // onResume also runs right after onCreate, so a fresh start sends this request twice,
            // and whichever reply is handled last sets the list shown.
            callGroupListMethod();
            et_groupname.setText(null);

            lv_groups.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);

            // Clears the "Please Enter group." error as soon as the text changes.
            et_groupname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    et_groupname.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "bindViews()()", "None");
        }
    }

    /**
     * The list request sends only the user, parent, version, source and gcm values, with no action
     * or group fields.
     */
    private void callGroupListMethod() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("doc_id", userId);
            params.put("doc_parent_id", parentId);
            params.put("version", Global_Variable_Methods.version);
            params.put("source", "mobile");
            SharedPreferences pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String register_id = pref.getString("regId", "");
            params.put("gcm", register_id);

            GetResponseFromAPI obj = new GetResponseFromAPI(AddGroup.this, "group_update.php", params, "group_update", true);
            obj.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                Intent intent = new Intent(AddGroup.this, Home.class);
                startActivity(intent);
                finish();
            }
            // Returns to add mode: empties the name, hides delete and clear, and relabels the
            // button so the next Add sends action "add".
            if (view == btn_clear) {
                et_groupname.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }
            if (view == btn_delete) {
                // Connectivity is checked before the dialog opens, not again when "yes" is tapped.
                if (Global_Variable_Methods.checkinternet(AddGroup.this)) {
                    AlertDialog.Builder alert_builder = new AlertDialog.Builder(AddGroup.this);
                    alert_builder.setMessage("Do you want to delete this group?").setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Validate must pass here too, so an empty name field blocks the
                            // delete even though the group is identified only by group_id.
                            if (Validate()) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("doc_id", userId);
                                params.put("doc_parent_id", parentId);
                                params.put("group_id", group_id);
                                params.put("action", "delete");

                                SharedPreferences gcm_pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                                String register_id = gcm_pref.getString("regId", "");
                                params.put("gcm", register_id);

                                GetResponseFromAPI simobj = new GetResponseFromAPI(AddGroup.this, "group_update.php", params, "group_update", true);
                                simobj.execute();
                            }
                        }
                    }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog alert = alert_builder.create();
                    alert.show();
                } else {
                    Toast.makeText(AddGroup.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            if (view == btn_add) {
                if (Global_Variable_Methods.checkinternet(AddGroup.this)) {
                    if (Validate()) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("doc_id", userId);
                        params.put("doc_parent_id", parentId);
                        params.put("group_name", et_groupname.getText().toString().trim());
                        // The label is the mode switch: after onEditGroupClicked("7", "Asthma") it
                        // reads "Update", so the request carries action "update" and group_id "7";
                        // otherwise it sends "add" with no id.
                        if (btn_add.getText().toString().equalsIgnoreCase("Add")) {
                            params.put("action", "add");
                        } else {
                            params.put("action", "update");
                            params.put("group_id", group_id);
                        }
                        params.put("version", Global_Variable_Methods.version);
                        params.put("source", "mobile");

                        SharedPreferences pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                        String register_id = pref.getString("regId", "");
                        params.put("gcm", register_id);

                        GetResponseFromAPI simobj = new GetResponseFromAPI(AddGroup.this, "group_update.php", params, "group_update", true);
                        simobj.execute();
                    }
                } else {
                    Toast.makeText(AddGroup.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "onClick()", "None");
        }
    }

    /**
     * Fetches the list each time the screen comes back to the front, for example after
     * GroupPatientsList closes, so the list follows the server's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callGroupListMethod();
    }

    /**
     * Returns false only for a blank name, after setting the field error; an exception is logged
     * and the result is still true.
     */
    public boolean Validate() {
        try {
            if (et_groupname.getText().toString().trim().length() == 0) {
                et_groupname.setError("Please Enter group.");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "Validate()", "None");
        }
        return true;
    }

    /**
     * Replies with any status other than "1" are dropped without a message; resp_message is read
     * only so that a reply lacking it throws into the catch.
     */
    @Override
    public void sendData(String result, String isfrom) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resp_status = jsonObject.getString("resp_status");
            jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                if (isfrom.equalsIgnoreCase("group_update")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<GroupPojo>>() {
                    }.getType();

                    // The form is reset before group_list is read, so a success reply without that
                    // array still returns the form to add mode, keeps the old list and then lands
                    // in the catch.
                    et_groupname.setText(null);
                    btn_clear.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setText("Add");

                    JSONArray array = jsonObject.getJSONArray("group_list");

                    group_list = gson.fromJson(array.toString(), type);
                    // A new adapter is built on every reply, with this activity passed as the
                    // GroupItemListener so edit taps in rows reach onEditGroupClicked.
                    groupAdapter = new GroupAdapter(AddGroup.this, group_list, this);
                    lv_groups.setAdapter(groupAdapter);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "sendData()", "yes");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        try {
            Intent intent = new Intent(AddGroup.this, GroupPatientsList.class);
            intent.putExtra("group_id", group_list.get(i).getGroup_id());
            intent.putExtra("group_name", group_list.get(i).getGroup_name());
            startActivity(intent);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "onCreate()", "None");
        }
    }

    @Override
    public void onEditGroupClicked(String group_id, String group_name) {
        try {
            et_groupname.setText(group_name);
            this.group_id = group_id;
            btn_delete.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.VISIBLE);
            btn_add.setText("Update");
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddGroup.this, userId, e, "AddGroup", "onCreate()", "None");
        }
    }
}
