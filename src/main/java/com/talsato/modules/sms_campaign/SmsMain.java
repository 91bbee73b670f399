/*
 * Runs the screen where a doctor writes an SMS campaign for one clinic's patients, previews it and
 * sends it. bindViews picks the current clinic from the local database and preferences, builds the
 * two signature footers and wires the listeners. onClick routes every tap, opening the clinic,
 * patient and group pickers, whose choices come back through onActivityResult into the shared
 * cli_id, selectedpatientids and selectedgroupids fields. Submit runs Validate, then
 * showSMSPreviewDialog, whose OK button posts the campaign; the server reply arrives in sendData,
 * matched by its flag. Stored recipient selections are cleared on back and after a successful
 * send.
 */
package com.talsato.modules.sms_campaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so that GetResponseFromAPI calls started here hand their replies
 * to sendData. It is also the single click listener for the toolbar views, radio buttons,
 * checkbox, history link and submit button, and onClick tells them apart by view identity.
 */
public class SmsMain extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * Character limit for the message body. It is 125 by default and drops to 100 while the "Dear
     * [Patient Name]" greeting is checked, leaving room for that prefix. Example: 40 typed
     * characters with the greeting on shows 60 remaining.
     */
    int max=125;
    /**
     * selectedpatientids and selectedgroupids hold whatever the picker screens return. Picking one
     * recipient mode clears the other's ids, so at most one set is filled when the campaign is
     * sent.
     */
    private String cli_id="",selectedpatientids="",temp="",selectedgroupids="";
    CheckBox chkbx_dear;
    EditText et_message;
    Button btn_submit;
    RadioButton rd_all,rd_patients,rd_groups,rd_doc_name,rd_clinic_name;
    TextView tv_past;
    TextView counttext,maxcount;
    TextView popupmessage,popuptrialtext;
    Spinner sp_footer;
    /**
     * Either "doctor" or "clinic", set from the footer spinner's position and sent as the
     * sms_footer parameter. The default matches position 0.
     */
    private String sms_footer = "doctor";
    private String cli_name;
    private String cli_mobile = "";
    private SharedPreferences PrefsU_Id;
    public static String URL1 = null;
    List<PatientPojo> userList;
    AlertDialog mAlertDialog1;
    private ArrayList<ClinicPojo> userListclinic;
    private ImageView imageView,arrow;
    String userId;
    DBHelper myDb;
    TextView trialtext;
    private TextView title;
    static String[] patient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_sms_main);
            bindViews();
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","onCreate()","None");
        }
    }
    /**
     * Does all the setup for the screen. It has to run after setContentView, because every
     * findViewById here depends on that layout.
     */
    public void bindViews(){
        try{
            Global_Variable_Methods.mToolbar =  findViewById(R.id.toolbar_smsmain);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            // The default action bar title is hidden because the toolbar carries its own title
            // TextView, which shows the clinic name and opens the clinic picker.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            myDb = new DBHelper(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            imageView = Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            title = Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            arrow=Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            title.setOnClickListener(this);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            // An empty id is used when no user is stored. The value feeds both the clinic query
            // and every error log on this screen.
            userId = PrefsU_Id.getString("U_Id", "");
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {}.getType();
            // getAllClinics returns a JSON string that Gson turns into a typed list through the
            // TypeToken. Gson returns null for null input, which the checks below guard against.
            String clinics=myDb.getAllClinics(userId);
            userListclinic = gson.fromJson(clinics, type1);
            if(userListclinic != null) {
                // Preferences win over the list. The first clinic only supplies the fallback, and
                // backticks become apostrophes only in that fallback name. The results go into
                // Global_Variable_Methods so that other screens can read them too.
                Global_Variable_Methods.clinic_nameforSMS = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "'"));
                Global_Variable_Methods.clinic_idforSMS = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());
            }
            // The phone comes from the clinic whose id matches the selected clinic, falling back
            // to the first clinic in the list. It also changes when a clinic is picked through
            // ClinicList.
            cli_mobile = userListclinic != null ? userListclinic.get(0).getCli_phone_nbr1() : "";
            cli_name = Global_Variable_Methods.clinic_nameforSMS;
            cli_id = Global_Variable_Methods.clinic_idforSMS;
            // Every clinic is checked, so if ids repeat, the last match supplies the phone. With
            // no match, the first clinic's phone set just above remains.
            if (userListclinic != null && cli_id != null) {
                for (ClinicPojo clinic : userListclinic) {
                    if (cli_id.equals(clinic.getCli_id())) cli_mobile = clinic.getCli_phone_nbr1();
                }
            }
            // The title reads the stored default name first and falls back to the shared value
            // resolved above.
            title.setText(PrefsU_Id.getString("defaultclinicname", Global_Variable_Methods.clinic_nameforSMS));

            trialtext=findViewById(R.id.smsmaintrialtext);

            // The trial banner shows unless the "Trial" preference equals "success", ignoring
            // case. The preview's OK button checks the same value before it will send.
            if(!PrefsU_Id.getString("Trial","").equalsIgnoreCase("success")){
                trialtext.setVisibility(View.VISIBLE);
            }

            rd_all = findViewById(R.id.rd_all);
            rd_patients=findViewById(R.id.rd_patients);
            rd_groups=findViewById(R.id.rd_groups);
            btn_submit=findViewById(R.id.btn_submit);
            // Clearing the transformation method turns off the button's default all-caps styling,
            // so the label shows exactly as written.
            btn_submit.setTransformationMethod(null);

            rd_doc_name = findViewById(R.id.rd_doc_name);
            rd_clinic_name = findViewById(R.id.rd_clinic_name);

            tv_past=findViewById(R.id.tv_past);
            // Underlines the whole link text, from index 0 to its full length, so it reads as a
            // link to the SMS history.
            String mystring = new String(tv_past.getText().toString());
            SpannableString content = new SpannableString(mystring);
            content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
            tv_past.setText(content);

            counttext =findViewById(R.id.smsmaincounttext);
            maxcount=findViewById(R.id.smsmaincounttextmax);
            // Both counters start at 125 to match max's default. The denominator is only set here
            // and in the greeting toggle.
            maxcount.setText(" / 125");
            counttext.setText("125");

            counttext.setTextColor(Color.parseColor("#ff2b762f"));
            maxcount.setTextColor(Color.parseColor("#ff2b762f"));

            tv_past.setOnClickListener(this);

            et_message = findViewById(R.id.et_message);

            chkbx_dear = findViewById(R.id.chkbx_dear);
            chkbx_dear.setOnClickListener(this);

            sp_footer = findViewById(R.id.sp_footer);

            // The order of footerlist matters. Index 0 is the doctor signature and index 1 the
            // clinic one; the spinner listener maps position 0 to "doctor" and anything else to
            // "clinic", and the adapter labels rows 0 and 1 the same way.
            final ArrayList<String> footerlist = new ArrayList<>();

            // Joins the title and first name with no space between them, then a space before the
            // last name. A null clinic phone is written as an empty string, so a footer can end in
            // ", ".
            String doc_name=PrefsU_Id.getString("doc_title","")+PrefsU_Id.getString(Global_Variable_Methods.doc_fname,"")+" "+PrefsU_Id.getString(Global_Variable_Methods.doc_lname,"");
            String doc_mobile=PrefsU_Id.getString(Global_Variable_Methods.doc_mobile,"");
            footerlist.add(doc_name+", "+(cli_mobile==null?"":cli_mobile));
            footerlist.add(cli_name+", "+(cli_mobile==null?"":cli_mobile));
            // The radio labels must keep the shape "Regards,\n<name>, <phone>".
            // showSMSPreviewDialog splits this text on the newline and comma to rebuild the
            // footer, so changing the format would break the preview and the sent message.
            rd_doc_name.setText("Regards,\n"+doc_name+", "+(cli_mobile==null?"":cli_mobile));
            rd_clinic_name.setText("Regards,\n"+cli_name+", "+(cli_mobile==null?"":cli_mobile));

            SMSFooterAdapter smsFooterAdapter = new SMSFooterAdapter(this,footerlist);
            sp_footer.setAdapter(smsFooterAdapter);

            sp_footer.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (position == 0)
                            sms_footer = "doctor";
                        else
                            sms_footer = "clinic";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //set text changed listener to sms message
            et_message.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Runs on every edit, including pastes and deletions, so the
                    // remaining-character counter always tracks the current length.
                    checkstatus();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            btn_submit.setOnClickListener(this);
            rd_patients.setOnClickListener(this);
            rd_groups.setOnClickListener(this);
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","onCreate()","None");
        }
    }

    /**
     * Runs every check rather than stopping at the first one, so several toasts can queue for one
     * tap. It returns false when any check failed and true when all passed.
     */
    public boolean Validate(){
        boolean valid=false;
        int hasError=0;
        try{
            if (et_message.getText().length() == 0) {
                Toast.makeText(SmsMain.this, "Please enter message for SMS", Toast.LENGTH_SHORT).show();
                hasError=1;
            }
            // The LengthFilter set when the greeting is toggled only limits later edits. Text
            // typed before the greeting was checked can therefore exceed the new max. Example: 110
            // characters and then the greeting checked gives max 100, so the counter shows -10 and
            // this check rejects the send.
            if(et_message.getText().length() > max){
                Toast.makeText(SmsMain.this, "Message exceeds "+max+" characters", Toast.LENGTH_SHORT).show();
                hasError=1;
            }
            if(!rd_patients.isChecked() && !rd_all.isChecked() && !rd_groups.isChecked()){
                Toast.makeText(SmsMain.this, "Please select Patients/Groups", Toast.LENGTH_SHORT).show();
                hasError=1;
            }
            // Patient mode needs both the stored "SmsPatientList" preference and a non-empty id
            // string returned by SmsPatientList. Either one missing blocks the send.
            if (rd_patients.isChecked() &&(!PrefsU_Id.contains("SmsPatientList") || TextUtils.isEmpty(selectedpatientids))){
                Toast.makeText(SmsMain.this, "Please select Patients", Toast.LENGTH_SHORT).show();
                hasError=1;
            }
            // Group mode only needs the group ids returned from SmsGroupList.
            if(rd_groups.isChecked() && TextUtils.isEmpty(selectedgroupids)){
                Toast.makeText(SmsMain.this, "Please select Groups", Toast.LENGTH_SHORT).show();
                hasError=1;
            }
            if(hasError==1){
                return valid;
            }
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","GetColorCodes()","None");
        }

        return true;
    }

    /**
     * Shows the number of characters still available for the message
     */
    private void checkstatus(){
        // The result can be negative once the text is longer than max. Example: max 100 with 110
        // characters shows -10.
        try{
            counttext.setText(String.valueOf(max - et_message.getText().length()));
        }
        catch(Exception e)
        {
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","checkstatus()","None");
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling runs first. The stored selections are then cleared, so the
        // next visit starts with none.
        super.onBackPressed();
        try{
            remove();
            finish();
        }catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","onBackPressed()","None");
        }
    }
    /**
     * Removes the stored SMS patient and group selection preferences
     */
    private void remove() {
        try{
            // apply writes the removals in the background. This runs on back and after a
            // successful send, so a selection is never carried into a new campaign.
            SharedPreferences.Editor editor = PrefsU_Id.edit();
            editor.remove("SmsPatientList");
            editor.remove("SmsGroupList");
            editor.remove("SmsPatientListCount");
            editor.apply();
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","remove()","None");
        }
    }

    @Override
    public void sendData(String response,String flag) {
        try{
            // The flag matches the tag passed to GetResponseFromAPI. For a send, the confirmation
            // is shown only when the response reports success.
            if(flag.equalsIgnoreCase("smscampaign_send")){
                JSONObject sendObject = new JSONObject(response);
                if (!sendObject.getString("resp_status").equalsIgnoreCase("1")) {
                    Toast.makeText(this, sendObject.optString("resp_message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Selections are cleared only once the server confirms the send. After a failure
                // the user keeps their choices and can retry.
                remove();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Your campaings has been sent");
                builder.setPositiveButton("OK", null);
                mAlertDialog1 = builder.create();
                // The dialog cannot be dismissed by back or by tapping outside it. Pressing OK is
                // the only way out, and it leads to Home.
                mAlertDialog1.setCancelable(false);
                // The positive button exists only after the dialog is shown, so its listener is
                // replaced in onShow. This replaces the builder's null listener, which would only
                // close the dialog, with one that navigates away.
                mAlertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        try{
                            Button button = mAlertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        Intent i=new Intent(SmsMain.this,Home.class);
                                        startActivity(i);
                                        // Finishing removes this screen from the back stack, so
                                        // back from Home cannot return to a campaign that was
                                        // already sent.
                                        finish();
                                        mAlertDialog1.cancel();
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                mAlertDialog1.show();
            }
            else if(flag.equalsIgnoreCase("patient_select")){
                JSONObject jsonObject = new JSONObject(response);
                String resp_status = jsonObject.getString("resp_status");
                String resp_message = jsonObject.getString("resp_message");
                if (resp_status.equalsIgnoreCase("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("patient_list");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PatientPojo>>() {}.getType();
                    userList = gson.fromJson(jsonArray.toString(), type);
                    if(userList!=null){
                        SharedPreferences.Editor editor=PrefsU_Id.edit();
                        editor.putString("isPatientLoaded","y");
                        editor.putString("offline_patients",jsonArray.toString());
                        editor.apply();
                    }
                }
            }
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","GetColorCodes()","None");
        }
    }

    @Override
    public void onClick(View view) {
        try{
            // Opens ClinicList with request code 123 and the clinics already loaded. The chosen
            // clinic comes back through onActivityResult.
            if(view==title || view==arrow){
                Intent intent=new Intent(this,ClinicList.class);
                intent.putExtra("isfrom","SMS");
                intent.putExtra("clinics",userListclinic);
                startActivityForResult(intent,123);
            }

            if(view==imageView){
                Intent intent=new Intent(SmsMain.this,Home.class);
                startActivity(intent);
                finish();
            }
            if(view==tv_past){
                Intent historyIntent=new Intent(this,SmsHistory.class);
                startActivity(historyIntent);
            }
            // Changes max only; the text already typed stays as it is. Example: toggling the
            // greeting on with 30 characters typed sets the counter to 70.
            if(view==chkbx_dear){
                int count;
                if(chkbx_dear.isChecked()){
                    max = 100;
                }
                if(!chkbx_dear.isChecked()){
                    max = 125;
                }
                if(TextUtils.isEmpty(et_message.getText().toString())){
                    count = 0;
                }
                else{
                    count = et_message.getText().toString().length();
                }
                counttext.setText(String.valueOf(max-count));
                // Replaces any existing filters on the field with a single length filter set to
                // the current max.
                et_message.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(max)
                });
                maxcount.setText(" / 125");
            }
            if (view == btn_submit) {
                // The preview only opens when every check in Validate passes.
                boolean flag=Validate();
                if(flag){
                    showSMSPreviewDialog();
                }
            }
            if (view == rd_patients) {
                // Choosing patients clears the group ids. The current patient ids are passed so
                // the picker can preselect them, and cli_id limits the list to the selected
                // clinic.
                selectedgroupids="";
                Intent i = new Intent(this, SmsPatientList.class);
                i.putExtra("selectedpatientids",selectedpatientids);
                i.putExtra("ids",cli_id);
                startActivityForResult(i, 1234);
            }
            if (view == rd_groups) {
                // Choosing groups clears the patient ids. The result comes back under request code
                // 12.
                selectedpatientids="";
                Intent i = new Intent(this, SmsGroupList.class);
                i.putExtra("selectedGroupIds", selectedgroupids);
                i.putExtra("isFrom", "sms");
                startActivityForResult(i, 12);
            }
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(this,userId,e,"SmsMain","onClick()","None");
        }
    }

    /**
     * Builds the footer text reg from the checked signature radio, shows the full message in a
     * popup, and sends the campaign from the popup's OK button.
     */
    private void showSMSPreviewDialog() {
        try{
            final Dialog dialog  = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the sms_popup layout draw its own shape. The
            // title bar is removed just above, before setContentView.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.sms_popup);
            popuptrialtext=dialog.findViewById(R.id.smspopuptrialtext);
            popupmessage=dialog.findViewById(R.id.smspopupmessahe);
            Button ok=dialog.findViewById(R.id.smspopupok);
            Button cancel=dialog.findViewById(R.id.smspopupcancel);
            ok.setTransformationMethod(null);
            cancel.setTransformationMethod(null);

            // This parses the footer text back out of the radio button. It expects the
            // "Regards,\n<name>, <phone>" shape set in bindViews and onActivityResult: abc[0] is
            // "Regards,", main_doc[0] is the name and main_doc[1] is the phone (empty when the
            // clinic has none). A comma inside the name moves the phone to a later index.
            String[] abc=rd_doc_name.getText().toString().trim().split("\n");
            String doc=abc[1];
            String main_doc[] =doc.trim().split(",",-1);

            String doc2=rd_clinic_name.getText().toString().trim().split("\n")[1];
            String main_clinic[] =doc2.trim().split(",",-1);

            final String reg;
            if(rd_doc_name.isChecked()) {
                // Example: the label "Regards,\nDr X, 12345" splits into "Dr X" and " 12345", so
                // reg becomes "Regards,\nDr X,\n12345". The phone moves to its own line.
                reg=abc[0]+"\n"+main_doc[0]+",\n"+main_doc[1].trim();
            }
            else{
                reg = abc[0]+"\n"+main_clinic[0]+",\n"+main_clinic[1].trim();
            }

            // The greeting is a literal placeholder in the preview. The server learns to add real
            // names through patient_name_flag.
            if(chkbx_dear.isChecked()) {
                popupmessage.setText("Dear [Patient Name],\n\n"+et_message.getText().toString()+"\n\n"+reg);
            }
            if(!chkbx_dear.isChecked()){
                popupmessage.setText(et_message.getText().toString()+"\n\n"+reg);
            }
            dialog.show();

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialog.dismiss();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Sending is allowed only when the "Trial" preference is "success".
                        // Otherwise the popup shows its trial notice and the dialog stays open.
                        if(PrefsU_Id.getString("Trial","").equalsIgnoreCase("success")){
                            if (Global_Variable_Methods.checkinternet(SmsMain.this)) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                                param.put("clinic_id_list", cli_id);
                                param.put("all_patient_flag", rd_all.isChecked()?"y":"n");
                                // The ids of unchecked modes are sent as empty strings, so only
                                // the chosen recipient mode reaches the server.
                                param.put("patient_list", rd_patients.isChecked()?selectedpatientids:"");
                                param.put("group_id", rd_groups.isChecked()?selectedgroupids:"");
                                param.put("patient_name_flag", chkbx_dear.isChecked()?"y":"n");
                                // message is the body plus the footer, without the greeting.
                                // final_message is the exact preview text, which includes the
                                // placeholder when the greeting is on.
                                param.put("message", et_message.getText().toString()+"\n\n"+reg);
                                param.put("final_message", popupmessage.getText().toString());
                                param.put("action", "add");
                                param.put("sms_footer", sms_footer);
                                param.put("version", Global_Variable_Methods.version);
                                param.put("source", "mobile");
                                // The "smscampaign_send" tag routes the reply to the matching
                                // branch in sendData, where success or failure is reported.
                                new GetResponseFromAPI(SmsMain.this, "smscampaign_send.php", param,
                                        "smscampaign_send", true).execute();
                                // The preview closes as soon as the request starts, before any
                                // reply, so the result appears as a toast or as the confirmation
                                // dialog.
                                dialog.cancel();
                            } else {
                                Toast.makeText(SmsMain.this, "Please check internet connection...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            popuptrialtext.setVisibility(View.VISIBLE);
                        }
                    }
                    catch(Exception e){
                        Global_Variable_Methods.inserterror(SmsMain.this,userId,e,"SmsMain","onCreate()","None");
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /*
    Calling patient list based on clinic id selection
     */
    private void callPatientListMethod() {
        try {
            // Asks for every patient of the selected clinic in a single request, with offset 0 and
            // no search text. The reply arrives in sendData under the "patient_select" tag.
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                // The parent id defaults to "0" when none is stored.
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId","0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("flag_v3_3nabove", "y");
                param.put("clinic_id_list", cli_id);
                param.put("type", "");
                param.put("all_patients", "y");
                param.put("offset", "0");
                param.put("search_text", "");
                param.put("screen", "generate_bill");
                new GetResponseFromAPI(this, "patient_select_lazy_loading.php", param,"patient_select", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PatientDetails", "callPatientListMethod()","None");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // On a clinic change, the id, name and title are updated and the clinic's patients are
            // fetched again. The phone changes only if the picker returned "phone_no"; otherwise
            // the previous clinic's phone is kept.
            if (requestCode== 123&& resultCode == RESULT_OK) {
                String ids=data.getExtras().getString("ids");
                cli_id = ids;
                cli_name = data.getExtras().getString("name");
                title.setText(data.getExtras().getString("name"));
                callPatientListMethod();
                if(data.getExtras().containsKey("phone_no"))
                    cli_mobile = data.getExtras().getString("phone_no");

                // Rebuilds both footers in the same order and the same "Regards,\n<name>, <phone>"
                // format as bindViews, so the spinner mapping and the preview parsing keep
                // working.
                final ArrayList<String> footerlist = new ArrayList<>();
                String doc_name=PrefsU_Id.getString("doc_title","")+PrefsU_Id.getString(Global_Variable_Methods.doc_fname,"")+" "+PrefsU_Id.getString(Global_Variable_Methods.doc_lname,"");
                footerlist.add(doc_name+", "+(cli_mobile==null?"":cli_mobile));
                footerlist.add(cli_name+", "+(cli_mobile==null?"":cli_mobile));
                rd_doc_name.setText("Regards,\n"+doc_name+", "+(cli_mobile==null?"":cli_mobile));
                rd_clinic_name.setText("Regards,\n"+cli_name+", "+(cli_mobile==null?"":cli_mobile));

                SMSFooterAdapter smsFooterAdapter = new SMSFooterAdapter(this,footerlist);
                sp_footer.setAdapter(smsFooterAdapter);
            }
            if (requestCode== 1234&& resultCode == RESULT_OK) {
                selectedpatientids=data.getExtras().getString("selectedpatientids");
            }
            // -1 is the value of RESULT_OK.
            if (requestCode== 12&& resultCode == -1) {
                selectedgroupids=data.getExtras().getString("selectedGroupIds");
            }
        }
        catch(Exception e){
            Global_Variable_Methods.inserterror(SmsMain.this,userId,e,"SmsMain","onActivityResult()","None");
        }
    }

    /**
     * Spinner adapter for the two signature options. Each row shows the signature text and, below
     * it, a fixed label chosen by position. The preferences it reads are used only for error
     * logging.
     */
    public class SMSFooterAdapter extends BaseAdapter {
        Activity con;
        ArrayList<String> list;
        private final SharedPreferences PrefsU_Id;
        String userId,doc_parent_id;

        public SMSFooterAdapter(Activity con,ArrayList<String> list) {
            this.con = con;
            this.list = list;
            PrefsU_Id=con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id=PrefsU_Id.getString("ParentId","");
        }

        @Override
        public int getCount() {
            int size=0;
            try{
                // If list is null, the exception is logged and the count stays 0.
                size=list.size();
            }
            catch(Exception e){
                Global_Variable_Methods.inserterror(con,userId,e,"AssistantAdapter","getCount()","None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object=null;
            try{
                // An index outside the list is logged and returns null.
                object=list.get(i);
            }
            catch(Exception e){
                Global_Variable_Methods.inserterror(con,userId,e,"AssistantAdapter","getItem()","None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            try{
                // A new row is inflated on every call, and the passed-in view is replaced.
                view = con.getLayoutInflater().inflate(R.layout.list_item_sms_footer,null);
                TextView name=view.findViewById(R.id.tv_title);
                TextView tv_footer=view.findViewById(R.id.tv_footer);
                // The labels follow the footerlist order: position 0 is the doctor signature and
                // position 1 the clinic signature.
                if(i==0){
                    tv_footer.setText("Doctor Name, Clinic Phone No.");
                }
                if(i==1){
                    tv_footer.setText("Clinic Name, Clinic Phone No.");
                }
                name.setText(list.get(i));
            }
            catch(Exception e){
                Global_Variable_Methods.inserterror(con,userId,e,"AssistantAdapter","getView()","None");
            }
            return view;
        }

    }
}
