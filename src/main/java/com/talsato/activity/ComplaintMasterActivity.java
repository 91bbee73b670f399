/*
 * Shows and edits one doctor's complaint list for one clinic, using the complaint_update.php
 * endpoint. bindViews reads the doctor id from preferences and the clinics from the local
 * database, selects the first clinic, and requests the list with action select; onResume repeats
 * that request. Each request goes through GetResponseFromAPI with a tag, and the reply comes back
 * to sendData, which rebuilds the list for tag complaint and reloads after update or delete.
 * Tapping a row opens a dialog that edits or deletes that entry both locally and on the server.
 * Tapping the clinic title opens a picker whose choice arrives in onActivityResult and triggers a
 * reload. The inner adapter reads the activity's complaint_list field directly, so reassigning
 * that field changes what the list shows.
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
import android.view.LayoutInflater;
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
import com.talsato.pojo.ComplaintPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click, row-click and API-callback listener, so every button, toolbar view and
 * network reply lands in a method of this class.
 */
public class ComplaintMasterActivity extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener,AdapterView.OnItemClickListener{
    EditText et_complaint;
    ListView lv_complaint;
    public static String URL1 = null;
    /**
     * Name of a separate preferences file holding the push registration id, which is sent as gcm
     * in add, update and delete requests.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    String login_doc_id;
    private SharedPreferences PrefsU_Id;
    ArrayList<ComplaintPojo> complaint_list;
    Button btn_add,btn_delete,btn_clear;
    /**
     * Id sent with update and delete requests from the top form; starts as an empty string.
     */
    String complaint_id="";
    ImageView iv_add;
    ComplaintAdapter complaintAdapter;
    private String doc_parent_id;
    DBHelper myDb;
    /**
     * Clinic whose complaints are shown; starts as "0" and is replaced in bindViews and again
     * after a clinic is picked.
     */
    private String clinic_id = "0";
    private ImageView imageView;
    private TextView textView;
    private ImageView arrow;
    /**
     * Clinics for the logged-in doctor, parsed from the local database JSON and handed to the
     * clinic picker.
     */
    public List<ClinicPojo> userListclinic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_complaint_master);
            bindViews();
        }catch (Exception e){
            // If bindViews failed before reading preferences, login_doc_id is still null when this
            // error is logged.
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","onCreate()","None");
        }

    }

    public void bindViews() {
        try{
            // The toolbar is stored in a static field of the shared helper class before being set
            // as the action bar.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_complaint_master);
            setSupportActionBar(Global_Variable_Methods. mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView)Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setOnClickListener(this);
            arrow = (ImageView)Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // U_Id, ParentId and Specialization from MyPrefs identify the doctor in every request;
            // a missing key gives an empty string.
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(ComplaintMasterActivity.this);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            Gson gson = new Gson ();
            Type type1 = new TypeToken<List<ClinicPojo>> () {}.getType ();
            // getAllClinics returns a JSON string that Gson turns into ClinicPojo objects; a null
            // string gives a null list, which the check below handles.
            String clinics=myDb.getAllClinics(login_doc_id);
            userListclinic= gson.fromJson(clinics, type1);
            // A null or empty result skips the clinic header, so get(0) is read only when a clinic
            // exists.
            if(userListclinic!=null && !userListclinic.isEmpty()){
                Global_Variable_Methods.clinic_idforComplaint = userListclinic.get(0).getCli_id();
                // Backticks are shown as apostrophes, e.g. "Dr`s Clinic" becomes "Dr's Clinic" in
                // both the shared static and the title.
                Global_Variable_Methods.clinic_nameforComplaint = userListclinic.get(0).getCli_name().replace("`","'");
                textView.setText(userListclinic.get(0).getCli_name().replace("`","'"));
            }
            // When no clinic was found, clinic_id takes whatever value the shared static already
            // held.
            clinic_id=Global_Variable_Methods.clinic_idforComplaint;
            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(this);
            et_complaint = (EditText) findViewById(R.id.et_complaint);
            lv_complaint=(ListView)findViewById(R.id.lv_complaints);
            btn_add=(Button)findViewById(R.id.btn_add);
            btn_delete=(Button)findViewById(R.id.btn_delete);
            btn_clear=(Button)findViewById(R.id.btn_clear);

            // Clearing the transformation method shows the labels in the case they are set in, not
            // in the theme's all-caps.
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);


            // Reads the same two keys again; nothing in between writes them, so the values match
            // those read above.
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");
            et_complaint.setText(null);

            lv_complaint.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);
            et_complaint.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Any keystroke clears the error set by Validate, so the message does not
                    // linger once the user starts typing.
                    et_complaint.setError(null);
                }
            });

            // First select request; onResume runs right after onCreate and issues another, so on
            // first launch the list is requested twice.
            callGetComplaintMethod();

        }catch (Exception e){
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","bindViews()()","None");
        }
    }

    /**
     * Asks the server for the complaints of the current clinic; the reply reaches sendData tagged
     * complaint.
     */
    private void callGetComplaintMethod() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", login_doc_id);
            param.put("display_clinic_id",clinic_id);
            // Sent empty when the Specialization preference is unset.
            param.put("practicing_category", PrefsU_Id.getString("Specialization",""));
            param.put("action", "select");
            param.put("source", "mobile");

            // The "complaint" tag is the one sendData uses to repopulate the list, so this
            // response repopulates the list.
            new GetResponseFromAPI(ComplaintMasterActivity.this, "complaint_update.php", param, "complaint", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the top form as an add or an update, chosen by btn_add's label. "Add" gives action add
     * with no id. Any other label, e.g. "Update", gives action update with complaint_id.
     */
    private void callComplaintUpdateMethod() {
        try{
            HashMap<String, String> param =new HashMap<String, String>();
            param.put("doc_id",login_doc_id);
            param.put("complaint_name",et_complaint.getText().toString().trim());

            if (btn_add.getText().toString().equalsIgnoreCase("Add")) {
                param.put("action","add");
            }else{
                param.put("action","update");
                param.put("complaint_id", complaint_id);
            }
            param.put("clinic_id",clinic_id);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId",""));
            param.put("practicing_category", PrefsU_Id.getString("Specialization", ""));
            param.put("version",Global_Variable_Methods.version);
            param.put("source", "mobile");
            // The registration id comes from the separate PREFERENCES file and is empty when none
            // was stored.
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

            param.put("gcm", prefs.getString("regId",""));


            // Tagged complaint, so a successful reply must carry complaint_list; sendData then
            // clears the form and rebuilds the list, and a reply without that array throws inside
            // sendData and is only logged.
            GetResponseFromAPI task = new GetResponseFromAPI(ComplaintMasterActivity.this,"complaint_update.php",param,"complaint", true);
            task.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a delete for complaint_id under the current clinic, using clinic_id as the key rather
     * than display_clinic_id as the select request does.
     */
    private void callDeleteComplaintMethod() {
        try{
            HashMap<String, String> param =new HashMap<String, String>();
            param.put("doc_id",login_doc_id);

            param.put("clinic_id",clinic_id);
            param.put("practicing_category",PrefsU_Id.getString("Specialization", ""));
            param.put("complaint_id", complaint_id);
            param.put("action", "delete");
            SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            param.put("gcm", prefs.getString("regId", ""));

            // The reply is tagged complaint, so sendData handles it like a select reply and
            // rebuilds the list from it.
            GetResponseFromAPI task = new GetResponseFromAPI(ComplaintMasterActivity.this,"complaint_update.php",param,"complaint", true);
            task.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the code used when opening the clinic picker; only these two codes lead to a
        // clinic switch and reload.
        if(requestCode==123||requestCode==1234){
            try {

                // Without extras, the old clinic stays selected, but the list is still cleared and
                // reloaded.
                if (data != null) {
                    if(data.getExtras()!=null){
                    final String ids=data.getExtras().getString("ids");
                    String name=data.getExtras().getString("name");
                    // ids becomes the clinic for every later request; a missing key gives null.
                    clinic_id=ids;
                    textView.setText(name);}
                }
                Global_Variable_Methods.setComingFromThisActivity(ComplaintMasterActivity.this);
                // A fresh empty list plus notifyDataSetChanged blanks the rows at once, because
                // the adapter reads this field, and they stay blank until the select reply
                // arrives.
                complaint_list=new ArrayList<>();
                if (complaintAdapter != null) {
                    complaintAdapter.notifyDataSetChanged();
                }
                callGetComplaintMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","onActivityResult()","None");
            }
        }

    }
    @Override
    public void onClick(View view) {
        try {
            // These are separate ifs, but each compares against a different view, so one tap runs
            // one branch.
            if(view==imageView){
                Intent intent = new Intent(ComplaintMasterActivity.this, Home.class);
                startActivity(intent);
                // finish removes this screen, so pressing back from Home does not return here.
                finish();
            }
            if(view==textView||view==arrow){
                Intent intentclinic = new Intent(ComplaintMasterActivity.this,ClinicList.class);
                intentclinic.putExtra("isfrom","ComplaintMaster");
                // The clinic list goes over as a Serializable extra; the picker's choice comes
                // back to onActivityResult under code 123.
                intentclinic.putExtra("clinics",(Serializable)userListclinic);
                startActivityForResult(intentclinic, 123);
            }
            // Puts the form back in add mode; callComplaintUpdateMethod reads btn_add's label to
            // choose between add and update.
            if (view == btn_clear) {
                et_complaint.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }
            if (view == iv_add) {
                // Started without expecting a result; the list refreshes through onResume when
                // this screen returns.
                Intent all = new Intent(ComplaintMasterActivity.this, AddComplaint.class);
                all.putExtra("isEdit","n");
                startActivity(all);
            }
            if (view == btn_delete) {
                // The confirmation appears only when online; an offline tap just shows a toast.
                if (Global_Variable_Methods.checkinternet(ComplaintMasterActivity.this)) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ComplaintMasterActivity.this);
                    builder1.setMessage("Do you want to delete this complaint?");
                    builder1.setPositiveButton("yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Validate requires the text field to be non-empty, so "yes"
                                    // sends the delete only when the form holds text.
                                    if (Validate()) {
                                        callDeleteComplaintMethod();
                                    }
                                }
                            });

                    builder1.setNegativeButton("no",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            // A request is sent only when the device is online and the input is non-empty.
            if(view==btn_add){
                if (Global_Variable_Methods.checkinternet(ComplaintMasterActivity.this)) {
                    if(Validate()){
                        callComplaintUpdateMethod();
                    }

                }
                else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e) {
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","onClick()","None");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, e.g. after AddComplaint closes.
        callGetComplaintMethod();
    }

    /**
     * Returns false only for empty or whitespace-only input, e.g. "   ". If the check itself
     * throws, the error is logged and true is returned.
     */
    public boolean Validate() {
        try {
            if (et_complaint.getText().toString().trim().length() == 0) {
                et_complaint.setError("Please Enter investigation.");
                return false;
            }

        }catch (Exception e){
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","Validate()","None");
        }
        return true;
    }
    /**
     * Receives every GetResponseFromAPI reply; isfrom is the tag given when that request was made.
     */
    @Override
    public void sendData(String result, String isfrom) {
        try{
            // Edits and deletes from the dialog are followed by a reload of the server copy.
            if (isfrom.equalsIgnoreCase("update") || isfrom.equalsIgnoreCase("delete")) {
                // This runs before the reply is parsed, so the reload is issued even if the reply
                // is malformed.
                callGetComplaintMethod();
            }
            JSONObject jsonObject=new JSONObject(result);
            String resp_status=jsonObject.getString("resp_status");
            String resp_message=jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ComplaintPojo>>() {}.getType();
            // The screen changes only for resp_status "1" with tag complaint. Failed replies and
            // update or delete replies are parsed and then dropped.
            if (resp_status.equalsIgnoreCase("1")) {
                if (isfrom.equalsIgnoreCase("complaint")) {
                    et_complaint.setText(null);
                    btn_clear.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setText("Add");
                    // complaint_list is replaced and a new adapter is attached, so row positions
                    // follow the server's order.
                    complaint_list= gson.fromJson(jsonObject.getJSONArray("complaint_list").toString(), type);
                    complaintAdapter = new ComplaintAdapter(ComplaintMasterActivity.this);
                    lv_complaint.setAdapter(complaintAdapter);
                }
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","sendData()","yes");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try{
            // position indexes complaint_list directly, since the adapter uses the same index for
            // its rows.
            showComplaintUpdateDialog(position);

        }catch (Exception e){
            Global_Variable_Methods.inserterror(ComplaintMasterActivity.this,login_doc_id,e,"ComplaintMasterActivity","onItemClick()","None");
        }
    }

    /**
     * Builds an edit dialog for the row at position. Both actions close the dialog, send their
     * request, and change the local list without waiting for the reply.
     */
    private void showComplaintUpdateDialog(final int position) {
        try{
            final Dialog dialog = new Dialog(ComplaintMasterActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_edit_complaint);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tv_title=(TextView)dialog.findViewById(R.id.tv_title);
            tv_title.setText("Complaint");
            final EditText et_name=(EditText)dialog.findViewById(R.id.et_name);
            // Pre-fills the field with the current name of the tapped row.
            et_name.setText(complaint_list.get(position).getComplaint_name());
            Button btn_update=(Button)dialog.findViewById(R.id.btn_update);
            Button btn_delete=(Button)dialog.findViewById(R.id.btn_delete);
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or spaces-only name keeps the dialog open with an error. The name
                    // is sent untrimmed, so " Fever " goes out with its spaces.
                    if (et_name.getText().toString().trim().length() == 0) {
                        et_name.setError("Please Enter investigation.");
                        return;
                    }
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id",login_doc_id);
                    // Unlike the top-form update, this request sends doc_parent_id from the field
                    // read in bindViews, and uses display_clinic_id as the clinic key.
                    param.put("doc_parent_id",doc_parent_id);
                    param.put("complaint_name",et_name.getText().toString());
                    param.put("display_clinic_id",clinic_id);
                    param.put("action","update");
                    param.put("complaint_id",complaint_list.get(position).getComplaint_id());
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", prefs.getString("regId", ""));
                    // The list entry is changed before the server answers. The "update" response
                    // triggers a "select" reload, which replaces the local edit with the server
                    // copy.
                    new GetResponseFromAPI(ComplaintMasterActivity.this, "complaint_update.php", param, "update",true).execute();
                    complaint_list.get(position).setComplaint_name(et_name.getText().toString());
                    complaintAdapter.notifyDataSetChanged();
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There is no confirmation here; the dialog's delete acts at once.
                    dialog.dismiss();
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id",login_doc_id);
                    param.put("complaint_id",complaint_list.get(position).getComplaint_id());
                    param.put("display_clinic_id",clinic_id);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("action", "delete");
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    param.put("gcm", prefs.getString("regId", ""));
                    new GetResponseFromAPI(ComplaintMasterActivity.this, "complaint_update.php", param, "delete",true).execute();
                    // Removal is by position, so later rows shift up by one. The "delete" response
                    // triggers a "select" reload from the server.
                    complaint_list.remove(position);
                    complaintAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads complaint_list from the enclosing activity instead of holding its own copy, so each
     * new list assigned there is what it shows.
     */
    public class ComplaintAdapter extends BaseAdapter {
        ImageView img;
        int total=0;
        Activity con;
        private SharedPreferences PrefsU_Id;
        String docId;
        /**
         * The doctor id is read only so that errors can be logged against it.
         */
        ComplaintAdapter(Activity con){
            try {
                this.con = con;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                docId = PrefsU_Id.getString("U_Id", "");
            }catch (Exception e){
                Global_Variable_Methods.inserterror(con,docId,e,"ComplaintAdapter","ComplaintAdapter()","None");
            }
        }
        @Override
        public int getCount() {
            // A null complaint_list throws inside the try and leaves the count at 0, so the list
            // shows as empty.
            int count=0;
            try{
                count=complaint_list.size();
            }catch (Exception e){
                Global_Variable_Methods.inserterror(con,docId,e,"ComplaintAdapter","getCount()","None");
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // An out-of-range index is logged and yields null.
            Object value = null;
            try{
                value=complaint_list.get(i);
            }catch (Exception e){
                Global_Variable_Methods.inserterror(con,docId,e,"ComplaintAdapter","getItem()","None");
            }
            return value;
        }

        @Override
        public long getItemId(int i) {

            // The row id is simply its position, so ids shift after a local removal.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try{
                LayoutInflater layoutInflater = con.getLayoutInflater();
                // A new row is inflated on every call and the recycled view is not reused. On
                // failure, the passed-in view, possibly null, is returned.
                view = layoutInflater.inflate(R.layout.list_prescription_remarks, null);
                TextView name = (TextView)view.findViewById(R.id.tv_remark);
                name.setText(complaint_list.get(i).getComplaint_name());
            }catch (Exception e){
                Global_Variable_Methods.inserterror(con,docId,e,"ComplaintAdapter","getView()","None");
            }
            return view;
        }
    }

}
