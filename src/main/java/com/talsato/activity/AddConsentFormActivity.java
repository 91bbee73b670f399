/*
 * Lets the user create, edit or delete a consent form (a name, a text and the clinics it applies
 * to), sending each change to "consent_form_update.php". bindViews loads the clinics from the
 * local database and picks a default clinic for the label and clinic_list. When the activity is
 * launched with isEdit "y" and a "consent_detail" extra, it fills the form from that ConsentPojo
 * and shows the delete button. Tapping the clinic label opens ClinicList with request code 123,
 * and onActivityResult stores the ids and names it returns. A successful update or delete reply
 * puts the server's consent list on the result intent and finishes the screen.
 */
package com.talsato.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ConsentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.talsato.global.Global_Variable_Methods.inserterror;
import static com.talsato.global.Global_Variable_Methods.mToolbar;

public class AddConsentFormActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    private ImageView imageView;
    private TextView textView;

    EditText et_name;
    EditText et_consent_text;
    Button btn_submit, btn_delete;
    private DBHelper myDb;
    private SharedPreferences PrefsU_Id;

    private TextView tv_clinicname;
    private ImageView iv_arrow;
    private List<ClinicPojo> userListclinic;

    /**
     * User id from the "MyPrefs" key "U_Id"; it is sent as doc_id on add, update and delete.
     */
    private String login_doc_id = "";
    /**
     * Clinic ids sent with add and update. Later writers replace earlier ones: first the default
     * from bindViews, then the edited consent's ids, then any ClinicList result.
     */
    private String clinic_list = "";
    /**
     * Only "y" (any case) switches the form to edit mode and the request action to "update"; any
     * other value means "add".
     */
    private String isEdit = "n";
    /**
     * Empty for a new form; set from the edited consent and sent with update and delete.
     */
    private String consent_id = "";
    private ConsentPojo consentDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_consent_form);
        setupActionBar();
        bindViews();
    }

    private void setupActionBar() {
        try {
            // mToolbar is a shared static in Global_Variable_Methods, so this screen replaces any
            // toolbar stored there by another screen.
            mToolbar = (Toolbar) findViewById(R.id.toolbar_add_consent_form);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) mToolbar.findViewById(R.id.title);
            // Both the title and the logo lead back to Home in onClick.
            textView.setOnClickListener(this);
            textView.setText("Consent Form");
            imageView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        try {
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(this);

            login_doc_id = PrefsU_Id.getString("U_Id", "");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(login_doc_id);
            userListclinic = gson.fromJson(clinics, type1);

            et_name = (EditText) findViewById(R.id.et_name);
            et_consent_text = (EditText) findViewById(R.id.et_consent_text);

            tv_clinicname = (TextView) findViewById(R.id.tv_clinicname);
            tv_clinicname.setOnClickListener(this);
            iv_arrow = (ImageView) findViewById(R.id.iv_clinic_arrow);
            iv_arrow.setOnClickListener(this);

            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);
            btn_delete = (Button) findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(this);
            if (userListclinic != null && userListclinic.size() > 0) {
                // These shared statics take the stored default clinic, or fall back to the first
                // clinic's name and id when no default is stored.
                Global_Variable_Methods.clinic_nameforConsent = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "\'"));
                Global_Variable_Methods.clinic_idforConsent = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());
                clinic_list = Global_Variable_Methods.clinic_idforConsent;
            } else {
                // With no clinics, clinic_idforConsent keeps whatever value it already had; only
                // the name and clinic_list are set.
                Global_Variable_Methods.clinic_nameforConsent = PrefsU_Id.getString("defaultclinicname", "");
                clinic_list = PrefsU_Id.getString("defaultclinicid", "");
            }
            // The label and clinic_list end up as the stored default clinic, or the first clinic
            // when none is stored, or "" when there are no clinics and none is stored.
            tv_clinicname.setVisibility(View.VISIBLE);
            tv_clinicname.setText(Global_Variable_Methods.clinic_nameforConsent);

            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("isEdit")) {
                    isEdit = getIntent().getExtras().getString("isEdit");
                    if (isEdit.equalsIgnoreCase("y")) {
                        if (getIntent().getExtras().containsKey("consent_detail")) {
                            // The extra must be a ConsentPojo; otherwise the cast throws and the
                            // rest of the setup is skipped through the catch below.
                            consentDetails = (ConsentPojo) getIntent().getExtras().getSerializable("consent_detail");
                            consent_id = consentDetails.getConsent_id();
                            et_name.setText(consentDetails.getConsent_name());
                            et_consent_text.setText(consentDetails.getConsent_text());
                            // Stored clinic names are "|"-separated and are shown one per line;
                            // for example, "North|South" becomes two lines.
                            tv_clinicname.setText(consentDetails.getClinic_name().trim().replace("|", "\n"));
                            clinic_list = consentDetails.getClinic_id();
                            btn_delete.setVisibility(View.VISIBLE);
                            // The name is fixed while editing, so an update keeps the consent's
                            // original name.
                            et_name.setEnabled(false);
                            // A default consent shows neither submit nor delete, so it can only be
                            // viewed.
                            if (consentDetails.getDefault_consent().equalsIgnoreCase("y")) {
                                btn_submit.setVisibility(View.GONE);
                                btn_delete.setVisibility(View.GONE);
                            }
                            //hide keyboard
                            if (this.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                Intent intent = new Intent(AddConsentFormActivity.this, Home.class);
                startActivity(intent);
                finish();
            } else if (view == btn_submit) {
                if (validate()) {
                    callAddConsentFormMethod();
                }
            } else if (view == btn_delete) {
                showDialogForDelete();
            } else if (view == tv_clinicname || view == iv_arrow) {
                Intent intent = new Intent(AddConsentFormActivity.this, ClinicList.class);
                intent.putExtra("isfrom", "Consent");
                intent.putExtra("isEdit", isEdit);
                // ClinicList receives the current ids and the full clinic list so it can preselect
                // them; request code 123 is matched in onActivityResult.
                intent.putExtra("ids", clinic_list);
                // Gson decodes a List type into an ArrayList, which is Serializable, so this cast
                // holds for the decoded list.
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first; only the "Delete" button goes on to
     * callDeleteConsentFormMethod.
     */
    private void showDialogForDelete() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(AddConsentFormActivity.this);
            dialog.setMessage("Are you sure you want to delete?");
            dialog.setPositiveButton("Delete", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.create().dismiss();
                            callDeleteConsentFormMethod();
                        }
                    });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.create().dismiss();
                }
            });
            dialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name and text are sent as typed, without trimming. Add and update share the
     * "consent_form_update" flag that sendData checks.
     */
    private void callAddConsentFormMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("consent_id", consent_id);
            param.put("consent_name", et_name.getText().toString());
            param.put("consent_text", et_consent_text.getText().toString());
            param.put("clinic_list", clinic_list);
            param.put("action", isEdit.equalsIgnoreCase("y") ? "update" : "add");
            param.put("source", "mobile");
            // Connectivity is checked only after validate has passed, so offline users still see
            // field errors first.
            if (Global_Variable_Methods.checkinternet(AddConsentFormActivity.this)) {
                new GetResponseFromAPI(AddConsentFormActivity.this, "consent_form_update.php", param, "consent_form_update", true).execute();
            } else {
                Toast.makeText(AddConsentFormActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only doc_id, consent_id and the "delete" action; consent_id comes from the consent
     * loaded for editing.
     */
    private void callDeleteConsentFormMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("consent_id", consent_id);
            param.put("action", "delete");
            param.put("source", "mobile");
            if (Global_Variable_Methods.checkinternet(AddConsentFormActivity.this)) {
                new GetResponseFromAPI(AddConsentFormActivity.this, "consent_form_update.php", param, "consent_form_update", true).execute();
            } else {
                Toast.makeText(AddConsentFormActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are checked on every call so both errors can show together; the text is compared
     * untrimmed, so whitespace counts as content.
     */
    private boolean validate() {
        boolean isValidated;
        int errors = 0;

        if (et_name.getText().toString().isEmpty()) {
            errors = 1;
            et_name.setError("Please enter name");
        }
        if (et_consent_text.getText().toString().isEmpty()) {
            errors = 1;
            et_consent_text.setError("Please enter consent text");
        }
        isValidated = errors == 0;
        return isValidated;
    }

    @Override
    public void sendData(String s, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ConsentPojo>>() {
            }.getType();
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("consent_form_update")) {
                    ArrayList<ConsentPojo> consent_form_list = gson.fromJson(jsonObject.getJSONArray("consent_list").toString(), type);
                    // The launching intent is reused as the result, so its original extras, such
                    // as isEdit, go back along with the list.
                    Intent intent = getIntent();
                    intent.putExtra("consent_list", consent_form_list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                Toast.makeText(AddConsentFormActivity.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            inserterror(AddConsentFormActivity.this, login_doc_id, e, "AddConsentFormActivity", "sendData()", "yes");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a ClinicList result with RESULT_OK is handled; a cancelled pick keeps the earlier
        // clinics.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            try {
                // Missing "ids" or "name" extras become "", which clears both the selection and
                // the label; a null data intent throws and is logged.
                clinic_list = data.getExtras().getString("ids", "");
                String name = data.getExtras().getString("name", "");
                tv_clinicname.setText(name);
            } catch (Exception e) {
                inserterror(AddConsentFormActivity.this, login_doc_id, e, "AddConsentFormActivity", "onActivityResult()", "None");
            }
        }
    }
}
