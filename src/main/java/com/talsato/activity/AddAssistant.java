/*
 * Shows a form for adding a clinic assistant or editing an existing one. The assistant's record is
 * sent to the server script "assistant_update.php" through GetResponseFromAPI. The "Edit" intent
 * extra picks the mode: "y" fills the form by position from the "assistantview" string-list extra
 * and switches the action to "update", and any other value leaves a blank add form. Submit and
 * Delete build a parameter map from the shared fields clinic_id, ass_id, action and the right
 * flags, and the server's reply comes back through sendData. The clinic is picked in ClinicList
 * under request code 123, and onActivityResult writes the choice back into clinic_id.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.UserPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddAssistant extends AppCompatActivity implements
        OnDataSendToActivity, View.OnClickListener {
    public static String URL1 = null;
    /**
     * Right flags sent to the server as "y" or "n". They start as "n", and saveAssisatant sets
     * each one to "y" when its checkbox is ticked.
     */
    String patientRight = "n", accountsRight = "n", unusedFlag = "n",
            reportRight = "n", schedulerRight = "n", visitRight = "n",
            smsRight = "n", billingRight = "n";
    EditText ed_userid, ed_name, ed_pass;
    CheckBox c_patient, c_account, c_scheduler, c_report, c_visit, c_sms, cbhbx_billing_assistant;
    private SharedPreferences PrefsU_Id;
    /**
     * ass_id stays empty in add mode and is read from the record in edit mode. clinic_id starts
     * from the default clinic in preferences and is replaced by the edit record or by the
     * ClinicList result. action becomes "update" in edit mode.
     */
    private String ass_id = "", clinic_id = "", action = "add";
    private Button btnSubmit, btnDelete;
    private ImageView imageView;
    private TextView textView;
    /**
     * editFlag holds the "Edit" intent extra, and every mode check compares it case-insensitively.
     * userId is the logged-in user's "U_Id" from preferences and is sent as doc_id.
     */
    String flag = "i", editFlag, userId;
    /**
     * In edit mode this holds the positional record from the caller. Both bindViews and Validate
     * read it by index.
     */
    static ArrayList<String> stock_list;
    public List<ClinicPojo> userListclinic;
    List<UserPojo> userList;
    public ImageView iv_arrow;
    TextView tv_clinicname_addassistant;
    private DBHelper mydb;
    /**
     * Password visibility state: "s" means the text is masked and "n" means it is shown in plain
     * text. onClick flips it each time the eye icon is tapped.
     */
    String passwordFlag;
    ImageView showpassword;

    /**
     * Inflates the layout and hands all view setup to bindViews. A failure is logged through
     * inserterror; at that point userId may not have been read from preferences yet.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_assistant);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant",
                    "onCreate()", "None");
        }
    }

    public void bindViews() {

        try {
            // The toolbar is kept in a static field of Global_Variable_Methods, so other code
            // reading mToolbar sees this screen's toolbar while it is active.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addassistant);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Assistant");

            // Tapping the toolbar logo or title is handled in onClick, which opens Home and closes
            // this screen.
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // An empty string is used when no user id is stored, and it then goes to the server as
            // doc_id.
            userId = PrefsU_Id.getString("U_Id", "");

            mydb = new DBHelper(this);
            Gson gson_clinic = new Gson();
            Type listTypeClinic = new TypeToken<List<ClinicPojo>>() {
            }.getType();

            // Reads this user's clinics from the local database as a JSON string and parses it
            // into ClinicPojo objects. The list is later passed to ClinicList as a Serializable
            // extra.
            String clinics = mydb.getAllClinics(userId);

            userListclinic = gson_clinic.fromJson(clinics, listTypeClinic);

            // The caller must supply the "Edit" extra. Every later mode check calls
            // equalsIgnoreCase on this value.
            editFlag = getIntent().getExtras().getString("Edit");

            btnSubmit = (Button) findViewById(R.id.asssubmit);
            // Removing the transformation method shows the button text exactly as set, instead of
            // letting a style such as all-caps rewrite it.
            btnSubmit.setTransformationMethod(null);
            btnDelete = (Button) findViewById(R.id.assdelete);
            btnDelete.setOnClickListener(this);
            btnDelete.setText("Delete");


            btnSubmit.setOnClickListener(this);

            //declare Form components

            ed_name = (EditText) findViewById(R.id.assU_Name);
            ed_userid = (EditText) findViewById(R.id.assUserid);
            ed_pass = (EditText) findViewById(R.id.assPassword);
            tv_clinicname_addassistant = (TextView) findViewById(R.id.tv_clinicname_addassistant);
            tv_clinicname_addassistant.setOnClickListener(this);
            iv_arrow = (ImageView) findViewById(R.id.iv_clinic_arrow_add_assistant);
            iv_arrow.setOnClickListener(this);
            c_account = (CheckBox) findViewById(R.id.assaccount);
            c_patient = (CheckBox) findViewById(R.id.asspatient);
            c_scheduler = (CheckBox) findViewById(R.id.assscheduler);
            c_report = (CheckBox) findViewById(R.id.assreport);
            c_visit = (CheckBox) findViewById(R.id.assvisit);
            c_sms = (CheckBox) findViewById(R.id.asssms);
            cbhbx_billing_assistant = (CheckBox) findViewById(R.id.cbhbx_billing_assistant);
            showpassword = (ImageView) findViewById(R.id.assistantshowpassword);
            passwordFlag = "s";
            showpassword.setOnClickListener(this);

            // Each of the three watchers clears the field's error icon as soon as the text
            // changes. An error set by Validate or by the email check therefore disappears once
            // the user starts correcting it.
            ed_userid.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    ed_userid.setError(null);
                }
            });

            ed_pass.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    ed_pass.setError(null);
                }
            });

            ed_name.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    ed_name.setError(null);
                }
            });
            // The default clinic's name is also stored in a static field of
            // Global_Variable_Methods, while its id goes into clinic_id for the request
            // parameters.
            Global_Variable_Methods.clinic_nameforAddAssistant = PrefsU_Id.getString("defaultclinicname", "");
            clinic_id = PrefsU_Id.getString("defaultclinicid", "");
            tv_clinicname_addassistant.setVisibility(View.VISIBLE);
            tv_clinicname_addassistant.setText(Global_Variable_Methods.clinic_nameforAddAssistant);

            stock_list = new ArrayList<String>();

            // In edit mode the password row is hidden and the email/user id is locked, so only the
            // name, clinic and rights can change. The record list must have at least 15 entries,
            // because index 14 is the highest read.
            if (editFlag.equalsIgnoreCase("y")) {
                ed_pass.setVisibility(View.GONE);
                showpassword.setVisibility(View.GONE);
                textView.setText("View Assistant");
                action = "update";
                btnDelete.setText("Delete");
                stock_list = getIntent().getStringArrayListExtra("assistantview");

                btnDelete.setVisibility(View.VISIBLE);
                // Record positions read here: 1 is the assistant id, 2 the name, 3 the user id, 12
                // the clinic id and 13 the clinic name. Positions 5, 6, 7, 8, 10, 11 and 14 are
                // the patient, accounts, scheduler, report, visit, SMS and billing rights.
                // Positions 0, 4 and 9 are not used.
                ass_id = stock_list.get(1);
                clinic_id = stock_list.get(12);
                tv_clinicname_addassistant.setText(stock_list.get(13));

                ed_name.setText(stock_list.get(2));
                ed_userid.setText(stock_list.get(3));
                ed_userid.setEnabled(false);

                // A right counts as granted when its value is "y" or "yes" in any letter case; for
                // example, "Yes" ticks the box and "n" leaves it clear.
                if (stock_list.get(5).equalsIgnoreCase("y")
                        || stock_list.get(5).equalsIgnoreCase("yes")) {
                    c_patient.setChecked(true);
                }
                if (stock_list.get(6).equalsIgnoreCase("y")
                        || stock_list.get(6).equalsIgnoreCase("yes")) {
                    c_account.setChecked(true);
                }
                if (stock_list.get(7).equalsIgnoreCase("y")
                        || stock_list.get(7).equalsIgnoreCase("yes")) {
                    c_scheduler.setChecked(true);
                }
                if (stock_list.get(8).equalsIgnoreCase("y")
                        || stock_list.get(8).equalsIgnoreCase("yes")) {
                    c_report.setChecked(true);
                }
                if (stock_list.get(10).equalsIgnoreCase("y")
                        || stock_list.get(10).equalsIgnoreCase("yes")) {
                    c_visit.setChecked(true);
                }
                if (stock_list.get(11).equalsIgnoreCase("y")
                        || stock_list.get(11).equalsIgnoreCase("yes")) {
                    c_sms.setChecked(true);
                }
                if (stock_list.get(14).equalsIgnoreCase("y")
                        || stock_list.get(14).equalsIgnoreCase("yes")) {
                    cbhbx_billing_assistant.setChecked(true);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant",
                    "bindViews()", "None");
        }
    }

    /**
     * this method is used to validate fields of Assistant Form
     */
    public boolean Validate() {

        // Starts as true and becomes false only when at least one check below sets errorFound.
        boolean x = true;

        try {
            // Every check runs even after an earlier one fails, so all empty fields show their
            // error messages at once.
            int errorFound = 0;
            if (ed_name.getText().toString().length() == 0) {
                ed_name.setError("Please Enter Assistant Name.");
                errorFound = 1;
            }
            if (ed_userid.getText().toString().length() == 0) {
                ed_userid.setError("Please Enter Email Id.");
                errorFound = 1;
            }
            // An empty password is rejected in two cases. The first is edit mode when the user id
            // differs from the stored one at index 3. The second is when editFlag equals "add".
            // Other editFlag values skip the password check.
            if (ed_pass.getText().toString().length() == 0) {
                if (editFlag.equalsIgnoreCase("y")) {
                    if (!ed_userid.getText().toString().equalsIgnoreCase(stock_list.get(3))) {
                        ed_pass.setError("Please Enter Password.");
                        errorFound = 1;
                    }
                } else if (editFlag.equalsIgnoreCase("add")) {
                    ed_pass.setError("Please Enter Password.");
                    errorFound = 1;
                }

            }
            if (errorFound == 1) {
                x = false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant", "validate()", "None");
        }
        return x;
    }

    @Override
    public void onBackPressed() {
        try {
            // Closes the screen directly without returning a result, so the caller sees no change.
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant", "onBackPress()", "None");
        }
    }

    @Override
    public void sendData(String responseBody, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            String resp_status = "";
            String resp_message = "";

            resp_status = jsonObject.getString("resp_status");

            resp_message = jsonObject.getString("resp_message");
            // Status "1" means success. Add, update and delete all use the "assistant_update"
            // flag, so any success opens the Assistant list and closes this screen. Any other
            // status shows the server's message as a toast and keeps the form open.
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("assistant_update")) {
                    Intent i = new Intent(AddAssistant.this, Assistant.class);
                    startActivity(i);
                    finish();
                }
            } else {
                Toast.makeText(AddAssistant.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The last argument is "yes" here but "None" everywhere else in this class.
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View v) {

        try {
            if (v == btnDelete) {
                // Connectivity is checked here before the confirmation dialog is shown, and
                // checked again inside deleteAssistant when the request is made.
                if (Global_Variable_Methods.checkinternet(AddAssistant.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddAssistant.this);
                    builder.setMessage("Do you want to delete Assistant?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                            deleteAssistant();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(AddAssistant.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
            if (v == btnSubmit) {
                if (Global_Variable_Methods.checkinternet(AddAssistant.this)) {
                    // At least one of the seven rights must be ticked before the text fields are
                    // validated. If none is ticked, only a toast is shown and Validate is not
                    // called.
                    if (c_patient.isChecked() == false
                            && c_report.isChecked() == false
                            && c_account.isChecked() == false
                            && c_scheduler.isChecked() == false
                            && c_visit.isChecked() == false
                            && c_sms.isChecked() == false
                            && cbhbx_billing_assistant.isChecked() == false
                            ) {
                        Toast.makeText(AddAssistant.this, "Please select rights for assistant.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Validate()) {
                            // Saving changes to an existing assistant needs a Yes/No confirmation,
                            // while a new assistant is saved straight away.
                            if (editFlag.equalsIgnoreCase("y")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AddAssistant.this);
                                builder.setMessage("Do you want to save changes?")
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        dialog.dismiss();
                                                        saveAssisatant();
                                                    }
                                                })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                saveAssisatant();
                            }
                        }
                    }
                } else {
                    Toast.makeText(AddAssistant.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }

            if (v == tv_clinicname_addassistant || v == iv_arrow) {
                // Passes the current mode, the selected clinic id and the parsed clinic list to
                // ClinicList. Request code 123 must match the check in onActivityResult for the
                // choice to be applied.
                Intent intent = new Intent(AddAssistant.this, ClinicList.class);
                intent.putExtra("isfrom", "AddAssistant");
                intent.putExtra("isEdit", editFlag);
                intent.putExtra("ids", clinic_id);
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
            if (v == imageView || v == textView) {
                Intent d = new Intent(AddAssistant.this, Home.class);
                startActivity(d);
                finish();
            }
            if (v == showpassword) {
                // Tapping the eye icon switches between plain text and masked text, and swaps the
                // icon to match the new state.
                if (passwordFlag.equalsIgnoreCase("s")) {
                    showpassword.setImageResource(R.drawable.eyeblocked);
                    ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordFlag = "n";
                } else if (passwordFlag.equalsIgnoreCase("n")) {
                    showpassword.setImageResource(R.drawable.eye1);
                    ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordFlag = "s";
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant", "onClick()", "None");
        }
    }

    /*
     * this method is used to delete Assistant
     */
    private void deleteAssistant() {
        // Sends a delete request with the assistant id, the selected clinic id and the logged-in
        // user's id. The reply returns through sendData under the "assistant_update" flag.
        try {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "delete");
            param.put("cli_id", clinic_id);
            param.put("doc_id", userId);
            param.put("a_id", ass_id);
            if (Global_Variable_Methods.checkinternet(AddAssistant.this)) {
                GetResponseFromAPI rssh = new GetResponseFromAPI(AddAssistant.this, "assistant_update.php", param,
                        "assistant_update", true);
                rssh.execute();
            } else {
                Toast.makeText(AddAssistant.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant",
                    "deleteAssistant()", "None");
        }
    }

    /*
     * this method is used for sending Assistant details to the server
     */
    private void saveAssisatant() {
        try {
            // Only ticked boxes change a flag, and only to "y"; no step sets a flag back to "n".
            // The flags are instance fields, so their values carry over between calls.
            if (c_account.isChecked()) {
                accountsRight = "y";
            }


            if (c_patient.isChecked()) {
                patientRight = "y";
            }
            if (c_report.isChecked()) {
                reportRight = "y";
            }
            if (c_scheduler.isChecked()) {
                schedulerRight = "y";
            }
            if (c_visit.isChecked()) {
                visitRight = "y";
            }
            if (c_sms.isChecked()) {
                smsRight = "y";
            }
            if (cbhbx_billing_assistant.isChecked()) {
                billingRight = "y";
            }

            // The same map serves both add and update, and action tells the server which one to
            // perform. In edit mode the hidden password field is never filled, so a_password is
            // sent empty.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("doc_id", userId);
            param.put("a_id", ass_id);
            param.put("cli_id", clinic_id);
            param.put("a_name", ed_name.getText().toString());
            param.put("a_user_id", ed_userid.getText().toString());
            param.put("a_password", ed_pass.getText().toString());
            param.put("a_patient", patientRight);
            param.put("a_accounts", accountsRight);
            param.put("a_schedule", schedulerRight);
            param.put("a_reports", reportRight);
            param.put("a_billing", billingRight);
            param.put("a_status", "active");
            param.put("add_visit", visitRight);
            param.put("bulk_sms", smsRight);
            param.put("action", action);
            param.put("version", Global_Variable_Methods.version);
            param.put("source", "mobile");
            // The polyclinic value is read from preferences under the key held in
            // Global_Variable_Methods.polyclinic, with an empty string as the default.
            param.put("polyclinic", PrefsU_Id.getString(Global_Variable_Methods.polyclinic, ""));
            // The user id is sent only if its trimmed text matches either email pattern. The check
            // uses the trimmed text, but a_user_id carries the text as typed. If neither pattern
            // matches, no request is made and the field shows "Invalid email address".
            if (ed_userid.getText().toString().trim().matches(Global_Variable_Methods.emailPattern)
                    || ed_userid.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {

                if (Global_Variable_Methods.checkinternet(AddAssistant.this)) {
                    GetResponseFromAPI rssh = new GetResponseFromAPI(AddAssistant.this, "assistant_update.php", param, "assistant_update", true);
                    rssh.execute();
                } else {
                    Toast.makeText(AddAssistant.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                ed_userid.setError("Invalid email address");
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant",
                    "saveAssistant()", "None");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a ClinicList result with RESULT_OK is applied. Cancelling leaves the current clinic
        // id and name unchanged.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            try {
                // The picker returns the clinic id under "ids" and the display name under "name",
                // with empty strings when either is missing.
                clinic_id = data.getExtras().getString("ids", "");
                String name = data.getExtras().getString("name", "");
                tv_clinicname_addassistant.setText(name);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(AddAssistant.this, userId, e, "AddAssistant",
                        "onActivityResult()", "None");
            }
        }
    }
}
