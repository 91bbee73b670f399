/*
 * Lets a logged-in user list, add, edit and delete their prescription remarks through one server
 * script, prescription_remarks_update.php, with an "action" parameter of select, add, update or
 * delete. bindViews wires the toolbar, form and list, reads the user id from "MyPrefs" and then
 * requests the list. Every request carries the "remarks" flag, which is what sendData checks
 * before it parses a reply. A successful reply resets the form to Add mode and rebuilds the list
 * from "prescription_remark_list". Tapping a row loads that remark and its id into the form and
 * relabels the add button "Update". That label is what callRemarkUpdateMethod reads to choose
 * between add and update.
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
import com.talsato.adapter.PrescriptionRemarksAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PrescriptionRemarksActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {
    private SharedPreferences PrefsU_Id;
    public static String URL1 = null;
    private ImageView imageView;
    private TextView textView;
    EditText et_remark;
    ListView lv_remarks;
    Button btn_add, btn_delete, btn_clear;
    DBHelper myDb;
    /**
     * remark_id holds the id of the last tapped row and is "" until a row is tapped. Clear does
     * not reset it, but it is only sent by update and delete.
     */
    String remark_id = "",login_doc_id;
    private String doc_parent_id;
    /**
     * Stays null until the first successful reply. onItemClick indexes it by row position, which
     * lines up because the adapter is built from this same list.
     */
    ArrayList<RxPojo> remarks_list;

    /**
     * Names a separate preference file. Its "regId" value is sent as the "gcm" parameter on add,
     * update and delete.
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_prescription_remarks);
            bindViews();
        }catch (Exception e){
            // If bindViews failed before reading the preferences, login_doc_id is still null when
            // passed here.
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","onCreate()","None");
        }

    }

    public void bindViews() {
        try{
            // The toolbar goes into the shared static field Global_Variable_Methods.mToolbar,
            // which other activities also overwrite. Here it is only used to find the logo and
            // title views.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addtreatment);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Prescription Remarks");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            myDb = new DBHelper(PrescriptionRemarksActivity.this);

            et_remark = (EditText) findViewById(R.id.et_remark);
            lv_remarks = (ListView) findViewById(R.id.lv_remarks);
            btn_add = (Button) findViewById(R.id.btn_add);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_clear = (Button) findViewById(R.id.btn_clear);

            // Clears any text transformation, such as a theme's all-caps style, so the labels show
            // exactly as set.
            btn_add.setTransformationMethod(null);
            btn_delete.setTransformationMethod(null);
            btn_clear.setTransformationMethod(null);

            // Both ids fall back to "" when the keys are absent. An empty doc_id is then sent with
            // every request.
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");

            et_remark.setText(null);

            lv_remarks.setOnItemClickListener(this);
            btn_clear.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            btn_add.setOnClickListener(this);

            et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Removes the error that Validate sets as soon as the user edits the text.
                    et_remark.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Runs last because the request needs login_doc_id, which is read above.
            callGetRemarksMethod();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","bindViews()()","None");
        }
    }

    /**
     * The select request sends only doc_id, action and source, with no version or gcm.
     */
    private void callGetRemarksMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("action", "select");
            param.put("source","mobile");
            new GetResponseFromAPI(PrescriptionRemarksActivity.this,"prescription_remarks_update.php",param,"remarks",true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callRemarkUpdateMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("remarks", et_remark.getText().toString().trim());

            // The mode comes from the button label, compared case-insensitively. "Add" sends
            // action add with no remark_id. Any other label, such as "Update" after a row tap,
            // sends update with the stored remark_id.
            if(btn_add.getText().toString().equalsIgnoreCase("Add"))
            {
                param.put("action","add");
            }
            else
            {
                param.put("action","update");
                param.put("remark_id",remark_id);
            }
            param.put("version", Global_Variable_Methods.version);
            param.put("source","mobile");
            param.put("gcm", getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE).getString("regId", ""));
            new GetResponseFromAPI(PrescriptionRemarksActivity.this,"prescription_remarks_update.php", param, "remarks",true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the remark whose id was stored by the last row tap. btn_delete is made visible in
     * this code only by onItemClick.
     */
    private void callDeleteRemarkMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("remark_id",remark_id);
            param.put("action","delete");
            param.put("gcm", getSharedPreferences(PREFERENCES,
                    Context.MODE_PRIVATE).getString("regId", ""));
            new GetResponseFromAPI(PrescriptionRemarksActivity.this,"prescription_remarks_update.php", param, "remarks",true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // Tapping the toolbar logo or title opens Home and finishes this screen.
            if (v == imageView || v == textView) {
                Intent i = new Intent(PrescriptionRemarksActivity.this, Home.class);
                startActivity(i);
                finish();
            }

            if(v==btn_clear)
            {
                // Clear returns the form to Add mode and hides delete and clear. The list is left
                // unchanged.
                et_remark.setText(null);
                btn_delete.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                btn_add.setText("Add");
            }

            if(v==btn_delete)
            {
                // Connectivity is checked only before the dialog is shown, not again when "yes" is
                // pressed.
                if(Global_Variable_Methods.checkinternet(PrescriptionRemarksActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrescriptionRemarksActivity.this);
                    builder.setMessage("Do you want to delete this remark?")
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletion also requires a non-blank remark field. For
                                    // example, if the user erases the loaded text and presses
                                    // "yes", only the field error appears.
                                    if (Validate()) {
                                        callDeleteRemarkMethod();
                                    }
                                }
                            }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    Toast.makeText(
                            PrescriptionRemarksActivity.this,
                            "Please check internet connection...",
                            Toast.LENGTH_SHORT).show();
                }

            }

            if(v==btn_add)
            {
                if(Global_Variable_Methods.checkinternet(PrescriptionRemarksActivity.this))
                {
                    // Blank input sets a field error and sends nothing.
                    if (Validate()) {
                        callRemarkUpdateMethod();
                    }
                }
                else
                {
                    Toast.makeText(
                            PrescriptionRemarksActivity.this,
                            "Please check internet connection...",
                            Toast.LENGTH_SHORT).show();
                }


            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","onClick()","None");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false only when the trimmed text is empty, for example "   ". If an exception
     * occurs, it is passed on and true is still returned.
     */
    public boolean Validate() {
        try{
            if(et_remark.getText().toString().trim().length()==0)
            {
                et_remark.setError("Please Enter remark.");
                return false;
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","Validate()","None");
        }
        return true;
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            // A reply without "resp_status" or "resp_message" throws here, so the form and list
            // are left as they were.
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            jsonObject.getString("resp_message");

            Gson gson = new Gson();
            Type type;
            // Add, update and delete replies all use the "remarks" flag, so any successful action
            // resets the form and refreshes the list from the same reply. A status other than "1"
            // keeps the user's text in place.
            if (resp_status.equalsIgnoreCase("1") && flag.equalsIgnoreCase("remarks")) {
                et_remark.setText(null);
                btn_clear.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
                btn_add.setText("Add");

                type = new TypeToken<List<RxPojo>>() {
                }.getType();
                // A new adapter is built each time, which replaces the whole list view's data.
                remarks_list = gson.fromJson(jsonObject.getJSONArray("prescription_remark_list").toString(), type);
                PrescriptionRemarksAdapter remarksAdapter = new PrescriptionRemarksAdapter(PrescriptionRemarksActivity.this, remarks_list);
                lv_remarks.setAdapter(remarksAdapter);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","sendData()","yes");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // If no list has loaded yet, remarks_list is null and the exception goes to the catch
            // below.
            et_remark.setText(remarks_list.get(position).getRemarks());
            remark_id = remarks_list.get(position).getId();
            btn_delete.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.VISIBLE);
            btn_add.setText("Update");
        }catch (Exception e){
            Global_Variable_Methods.inserterror(PrescriptionRemarksActivity.this,login_doc_id,e,"PrescriptionRemarksActivity","onItemClick()","None");
        }

    }
}
