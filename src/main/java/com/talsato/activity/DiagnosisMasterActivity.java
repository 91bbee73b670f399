/*
 * Maintains the user's diagnosis names for one clinic against diagnosis_update.php, sending
 * "select", "add", "update" or "delete" as the action. bindViews reads the locally stored clinics
 * through DBHelper and takes the first one as the current clinic. It publishes that clinic through
 * Global_Variable_Methods statics, wires the form and requests the list. Replies come back through
 * sendData, keyed by the flag given to GetResponseFromAPI. The "diagnosis" flag rebuilds
 * diagnosis_list and the inner DiagnosisAdapter, while "update" and "delete", sent from the row
 * dialog, trigger a fresh select. Picking a clinic in ClinicList returns through onActivityResult,
 * which switches clinic_id and reloads.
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
import com.talsato.pojo.DiagnosisPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DiagnosisMasterActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {
    Button btn_add, btn_delete, btn_clear;
    /**
     * Sent as diagnosis_id by the form's update and delete requests. It starts empty.
     */
    String diagnosis_id = "";
    private ImageView arrow;
    ImageView iv_add;
    ListView lv_diagnosis;
    EditText et_diagnosis;
    private DiagnosisAdapter diagnosisAdapter;
    private TextView textView;
    public List<ClinicPojo> userListclinic;
    /**
     * Backing list that DiagnosisAdapter reads directly from this field, so replacing the field
     * changes what the adapter shows. It is replaced on each "diagnosis" reply and edited in place
     * by the row dialog.
     */
    ArrayList<DiagnosisPojo> diagnosis_list;
    /**
     * Holds "0" until bindViews copies the shared clinic id into it. It is sent as
     * display_clinic_id or clinic_id with every request.
     */
    private String clinic_id = "0";
    private String doc_parent_id;
    private SharedPreferences PrefsU_Id;
    private ImageView imageView;
    DBHelper myDb;
    String login_doc_id;
    public static String URL1 = null;
    /**
     * Name of the preferences file that holds "regId", which the update and delete requests send
     * as "gcm".
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_diagnosis_master);

            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "onCreate()", "None");
        }
    }

    /**
     * Order matters here. The preferences are read before getAllClinics because that query needs
     * login_doc_id, and clinic_id is set before the list request at the end.
     */
    public void bindViews() {
        try {

            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_diagnosis_master);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(this);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(login_doc_id);
            // getAllClinics returns a JSON string. If that string is null, Gson returns null,
            // which the check below handles.
            userListclinic = gson.fromJson(clinics, type1);
            // An empty list is skipped like a null one, so get(0) is only read when a clinic
            // exists.
            if (userListclinic != null && !userListclinic.isEmpty()) {
                Global_Variable_Methods.clinic_idforDiagnosis = userListclinic.get(0).getCli_id();
                // Backticks in the stored clinic name are shown as apostrophes, both in the shared
                // name and in the title.
                Global_Variable_Methods.clinic_nameforDiagnosis = userListclinic.get(0).getCli_name().replace("`" , "'");
                textView.setText(userListclinic.get(0).getCli_name().replace("`" , "'"));


            }
            // If the stored clinic list is null or empty, clinic_id takes whatever value the
            // shared static already holds from an earlier screen.
            clinic_id = Global_Variable_Methods.clinic_idforDiagnosis;
            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(this);


            et_diagnosis = (EditText) findViewById(R.id.et_diagnosis);
            lv_diagnosis = (ListView) findViewById(R.id.lv_diagnosis);
            btn_add = (Button) findViewById(R.id.btn_add);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_clear = (Button) findViewById(R.id.btn_clear);

            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);

            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            et_diagnosis.setText(null);


            lv_diagnosis.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);

            // Any edit to the field clears the error that Validate sets when the field is empty.
            et_diagnosis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    et_diagnosis.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            callGetDiagnosisMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "bindViews()()", "None");
        }
    }

    /**
     * Requests the list for clinic_id, filtered by the stored "Specialization" as
     * practicing_category. The "diagnosis" flag sends the reply into the list-refresh branch of
     * sendData. Exceptions here are only printed, not passed to inserterror.
     */
    private void callGetDiagnosisMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("display_clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("action", "select");
            param.put("source", "mobile");
            new GetResponseFromAPI(this, "diagnosis_update.php", param, "diagnosis", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The mode follows the button label. When the label reads "Add" (any case), an add is sent
     * with no id. Any other label sends an update carrying diagnosis_id. For example, after Clear
     * sets the label to "Add", a save becomes an add.
     */
    private void callDiagnosisUpdateMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("diagnosis_name", et_diagnosis.getText().toString().trim());
            if (btn_add.getText().toString().equalsIgnoreCase("Add")) {
                param.put("action", "add");

            } else {
                param.put("action", "update");
                param.put("diagnosis_id", diagnosis_id);
            }
            param.put("clinic_id", clinic_id);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            param.put("gcm", sharedPreferences.getString("regId", ""));
            // The reply uses the "diagnosis" flag, so a successful reply is parsed for
            // "diagnosis_list" in sendData. If that array is absent, getJSONArray throws and the
            // error is logged.
            new GetResponseFromAPI(this, "diagnosis_update.php", param, "diagnosis", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a delete for diagnosis_id under clinic_id. Like the add or update call, its reply goes
     * through the "diagnosis" branch of sendData.
     */
    private void callDeleteDiagnosisMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("clinic_id", clinic_id);
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("diagnosis_id", diagnosis_id);
            param.put("action", "delete");
            SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            param.put("gcm", sharedPreferences.getString("regId", ""));
            new GetResponseFromAPI(this, "diagnosis_update.php", param, "diagnosis", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code onClick uses to open ClinicList for a clinic choice.
        if (requestCode == 123 || requestCode == 1234) {

            try {
                // When the result carries no extras, the previous clinic stays selected, but the
                // list is still cleared and reloaded below.
                if (data != null && data.getExtras() != null) {
                    String ids = data.getExtras().getString("ids");
                    String name = data.getExtras().getString("name");

                    clinic_id = ids;
                    textView.setText(name);

                }
                Global_Variable_Methods.setComingFromThisActivity(this);
                // The adapter reads diagnosis_list from this field, so swapping in an empty list
                // and notifying clears the old clinic's rows while the new select is in flight.
                diagnosis_list = new ArrayList<DiagnosisPojo>();
                if (diagnosisAdapter != null) {
                    diagnosisAdapter.notifyDataSetChanged();
                }
                callGetDiagnosisMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "onActivityResult()", "None");
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Each check compares against a different view object, so one click matches at most
            // one branch.
            if (view == textView || view == arrow) {
                Intent intent = new Intent(this, ClinicList.class);
                intent.putExtra("isfrom", "DiagnosisMaster");
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
            if (view == imageView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
            // Puts the form back in add mode. It empties the field, hides Delete and Clear, and
            // relabels the button "Add".
            if (view == btn_clear) {
                et_diagnosis.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }
            if (view == iv_add) {
                Intent intent = new Intent(this, AddDiagnosis.class);
                intent.putExtra("isEdit", "n");
                startActivity(intent);

            }
            // A connection is checked before the confirmation dialog is shown. The typed name must
            // still be non-empty when "yes" is pressed, or the delete is not sent.
            if (view == btn_delete) {
                if (Global_Variable_Methods.checkinternet(DiagnosisMasterActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DiagnosisMasterActivity.this);

                    builder.setMessage("Do you want to delete this diagnosis?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (Validate()) {
                                        callDeleteDiagnosisMethod();
                                    }
                                }
                            })
                            .setNegativeButton("no", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                } else {
                    Toast.makeText(DiagnosisMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            if (view == btn_add) {
                if (Global_Variable_Methods.checkinternet(DiagnosisMasterActivity.this)) {
                    if (Validate()) {
                        callDiagnosisUpdateMethod();
                    }
                } else {
                    Toast.makeText(DiagnosisMasterActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "onClick()", "None");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callGetDiagnosisMethod();

    }


    /**
     * Only a blank field, after trimming, returns false. For example, "   " trims to length 0, so
     * the error is set and false is returned. An exception while checking still falls through to
     * true.
     */
    public boolean Validate() {
        try {
            if (et_diagnosis.getText().toString().trim().length() == 0) {
                et_diagnosis.setError("Please Enter investigation.");
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "Validate()", "None");
        }
        return true;
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            // Edits and deletes from the row dialog are followed by a reload of the server copy.
            if (flag.equalsIgnoreCase("update") || flag.equalsIgnoreCase("delete")) {
                callGetDiagnosisMethod();
            }
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<DiagnosisPojo>>() {
            }.getType();
            // Only the "diagnosis" flag refreshes the list here; "update" and "delete" replies
            // start the reload above.
            if (resp_status.equalsIgnoreCase("1") && (flag.equalsIgnoreCase("diagnosis"))) {
                // A successful reply resets the form to add mode before the list is replaced.
                et_diagnosis.setText(null);
                btn_clear.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
                btn_add.setText("Add");
                diagnosis_list = gson.fromJson(jsonObject.getJSONArray("diagnosis_list").toString(), type);
                // A fresh adapter is built for each reply. It takes no list argument and reads
                // diagnosis_list through the enclosing activity.
                diagnosisAdapter = new DiagnosisAdapter(DiagnosisMasterActivity.this);
                lv_diagnosis.setAdapter(diagnosisAdapter);

            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "sendData()", "yes");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        try {
            showDiagnosisUpdateDialog(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "DiagnosisMasterActivity", "onItemClick()", "None");
        }
    }

    /**
     * Inner, non-static adapter that reads the enclosing activity's diagnosis_list on every call,
     * so it always reflects the current contents of that field.
     */
    public class DiagnosisAdapter extends BaseAdapter {
        // Declare variables
        Activity con;
        int total = 0;
        ImageView img;
        String userId;
        private SharedPreferences PrefsU_Id;

        // ADAPTER
        DiagnosisAdapter(Activity con) {
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "DiagnosisAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = diagnosis_list.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = diagnosis_list.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                view = con.getLayoutInflater().inflate(R.layout.list_prescription_remarks, null);
                TextView name = (TextView) view.findViewById(R.id.tv_remark);
                name.setText(diagnosis_list.get(pos).getDiagnosis_name());


            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "DiagnosisAdapter", "getView()", "None");
            }
            return view;
        }
    }

    /**
     * Opens an edit dialog for the row at position, prefilled with its name. Update and Delete
     * both send a request and then change diagnosis_list locally at once, without waiting for the
     * reply. Exceptions while building the dialog are only printed.
     */
    private void showDiagnosisUpdateDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_edit_complaint);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText("Diagnosis");
            final EditText et_name = (EditText) dialog.findViewById(R.id.et_name);
            et_name.setText(diagnosis_list.get(position).getDiagnosis_name());
            Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
            Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the emptiness check trims the text, so the name is sent and stored
                    // exactly as typed.
                    if (et_name.getText().toString().trim().length() == 0) {
                        et_name.setError("Please Enter investigation.");
                        return;
                    }
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", login_doc_id);
                    param.put("doc_parent_id", doc_parent_id);
                    param.put("diagnosis_name", et_name.getText().toString());
                    param.put("display_clinic_id", clinic_id);
                    param.put("action", "update");
                    param.put("diagnosis_id", diagnosis_list.get(position).getDiagnosis_id());
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", sharedPreferences.getString("regId", ""));
                    new GetResponseFromAPI(DiagnosisMasterActivity.this, "diagnosis_update.php", param, "update", true).execute();
                    // The local row is renamed right after the request starts. The "update" reply
                    // then triggers a reload that replaces it with the server's copy.
                    diagnosis_list.get(position).setDiagnosis_name(et_name.getText().toString());
                    diagnosisAdapter.notifyDataSetChanged();
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", login_doc_id);
                    param.put("diagnosis_id", diagnosis_list.get(position).getDiagnosis_id());
                    param.put("display_clinic_id", clinic_id);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("action", "delete");
                    SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", sharedPreferences.getString("regId", ""));
                    new GetResponseFromAPI(DiagnosisMasterActivity.this, "diagnosis_update.php", param, "delete", true).execute();
                    // Removing the row shifts every later row down by one. The dialog is already
                    // dismissed, so the captured position is not reused.
                    diagnosis_list.remove(position);
                    diagnosisAdapter.notifyDataSetChanged();

                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
