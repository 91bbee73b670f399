/*
 * Runs the screen for adding a new clinic expense, or for viewing, updating and deleting an
 * existing one. bindViews reads the user ids from the "MyPrefs" preferences, asks the server for
 * the clinic list and reads the intent extras. When "Edit" is "y", it fills the form from the
 * positional "Expenseview" string list and shows the buttons the local access table allows. Every
 * server call goes through GetResponseFromAPI, and its reply comes back to sendData tagged
 * "clinic_list" or "expense_update". The chosen clinic is kept in clinicsIds and name, which the
 * ClinicList picker (request 123), the clinic_list reply and a successful save or delete all read
 * or write.
 */
package com.talsato.modules.accounts;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Add_Expense extends AppCompatActivity implements  OnDataSendToActivity,View.OnClickListener {
    public static String URL1=null;
    TextView tv_clinicname_addexpanse;
    Button btn_update;
    private Button btnDelete;
    String userId;
    /**
     * clinicsIds and name hold the clinic the expense belongs to; they are sent to the server and
     * returned to the caller on success.
     */
    private String clinicsIds="",name="",cli_name="",doc_parent_id="";
    private SharedPreferences PrefsU_Id;
    private DBHelper mydb;
    /**
     * Static list of the expense being viewed, read by position: 1 is the expense id, 2 the
     * category, 3 the remark, 4 the amount, 5 the date, 7 the clinic id and 8 the clinic name.
     */
    static ArrayList<String> stock_list;
    /**
     * Compared with "y" to enter view/edit mode and with "add" in saveExpense; any value other
     * than "add" makes a save an update.
     */
    String editMode;
    EditText remark,amount;
    Spinner expansesspinner;
    TextView date;
    public ImageView iv_arrow;
    /**
     * Filled by the clinic_list reply and passed whole to ClinicList when the user picks a clinic.
     */
    private ArrayList<ClinicPojo>userListclinic;
    private TextView textView;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_add__expanse);
            bindViews();
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","onCreate()","None");
        }
    }
    /**
     * Must run after setContentView because every view lookup and listener depends on the inflated
     * layout; any exception is logged and ends the rest of the setup.
     */
    public void bindViews(){
        try{
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_add_expanse);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView= (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView= (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Expenses");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            // U_Id is also the doc_id of every request, so an empty stored id is sent as an empty
            // string.
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id=PrefsU_Id.getString("ParentId","");
            mydb=new DBHelper(Add_Expense.this);
            // Sent before the intent extras are read, so the reply's handling in sendData relies
            // on clinicsIds and the clinic label having been set by the time it arrives.
            callGetMyClinics();
            // If the intent has no extras, getExtras() returns null and this line throws into the
            // catch, skipping all later setup.
            editMode=getIntent().getExtras().getString("Edit");
            clinicsIds=getIntent().getExtras().getString("cli_id");
            cli_name=getIntent().getExtras().getString("cli_name");
            tv_clinicname_addexpanse=(TextView)findViewById(R.id.tv_clinicname_addexpanse);
            iv_arrow=(ImageView)findViewById(R.id.iv_clinic_arrow_add_expense);
            iv_arrow.setOnClickListener(this);
            tv_clinicname_addexpanse.setText(cli_name);
            btn_update=(Button)findViewById(R.id.expensesubmit);
            btnDelete=(Button)findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(this);
            btnDelete.setText("Delete");
            // A null transformation keeps the button text exactly as set ("Update"), without the
            // theme's text transformation.
            btn_update.setTransformationMethod(null);
            expansesspinner=(Spinner)findViewById(R.id.excategory);
            remark=(EditText)findViewById(R.id.exremark);
            amount=(EditText)findViewById(R.id.examount);
            date=(DateDisplayPicker)findViewById(R.id.exdateofpayment);
            tv_clinicname_addexpanse.setOnClickListener(this);
            // Clears the "Please Enter Amount." error from Validate as soon as the user edits the
            // amount.
            amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        amount.setError(null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            date.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        date.setError(null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ArrayList<String> arrlist = new ArrayList<String>();
            arrlist.add("Staff Salary");
            arrlist.add("Clinic Rent");
            arrlist.add("Maintenance Charges");
            arrlist.add("House Keeping");
            arrlist.add("Transportation");
            arrlist.add("Lab Work");
            arrlist.add("Automobile");
            arrlist.add("Utility Bills");
            arrlist.add("Personal");
            arrlist.add("Others");
            // Fixed category list; in edit mode the stored category is matched against these
            // entries below.
            ClinicDropdownAdapter dataadapter1 = new ClinicDropdownAdapter(Add_Expense.this, arrlist);
            expansesspinner.setAdapter(dataadapter1);
            stock_list=new ArrayList<>();
            // Edit mode: the form is filled from the passed expense, and each button's visibility
            // follows the user's access flags for "expense".
            if(editMode.equalsIgnoreCase("y")){
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setText("Delete");
                // Update is shown only when access_update is "y"; any other value hides the
                // button.
                if(mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""),"activity","","expense").getAccess_update().equalsIgnoreCase("y")){
                    btn_update.setVisibility(View.VISIBLE);
                }else {
                    btn_update.setVisibility(View.GONE);
                }
                // Overrides the VISIBLE set just above, so delete stays visible only when
                // access_delete is "y".
                if(mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""),"activity","","expense").getAccess_delete().equalsIgnoreCase("y")){
                    btnDelete.setVisibility(View.VISIBLE);
                }else{
                    btnDelete.setVisibility(View.GONE);
                }
                textView.setText("View Expense");
                // In view mode the clinic label is made unclickable, but the arrow icon still
                // opens the picker.
                tv_clinicname_addexpanse.setClickable(false);
                stock_list = getIntent().getStringArrayListExtra("Expenseview");
                // The clinic comes from the expense itself (index 7), replacing the cli_id extra
                // read earlier.
                clinicsIds=stock_list.get(7);
                name=stock_list.get(8);
                tv_clinicname_addexpanse.setText(stock_list.get(8));
                remark.setText(stock_list.get(3));
                // Thousands separators are removed so the field holds a plain number, e.g. "1,250"
                // becomes "1250".
                amount.setText(stock_list.get(4).replace(",",""));
                // An empty stored date leaves the date field blank, and Validate will then reject
                // a save until one is picked.
                if (stock_list.get(5).length()>0){
                    date.setText(Global_Variable_Methods.Date1(stock_list.get(5)));
                }
                // Finds the stored category (index 2, trimmed, case ignored) in the adapter; if
                // none matches, the spinner keeps its first entry, "Staff Salary".
                for (int i = 0; i < dataadapter1.getCount(); i++) {
                    String pnmane = dataadapter1.getItem(i).toString();
                    if (stock_list.get(2).trim().equalsIgnoreCase(pnmane)) {
                        expansesspinner.setSelection(i);
                        break;
                    }
                }
                btn_update.setText("Update");
            }
            // Attached last, so any exception earlier in bindViews leaves the submit button
            // without a listener.
            btn_update.setOnClickListener(this);
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","bindVIews()","None");
        }
    }
    /**
     * Requests this user's clinics of type "expensesclinics"; without internet it only shows a
     * toast, and userListclinic stays null.
     */
    private void callGetMyClinics() {
        try {
            HashMap<String, String> param = new HashMap();
            param.put("doc_id",userId);
            param.put("user_type",PrefsU_Id.getString("usertype", ""));
            param.put("ref_id",PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("central_doc_id",PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type","expensesclinics");
            if (Global_Variable_Methods.checkinternet(Add_Expense.this)) {
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(Add_Expense.this, "clinic_list.php", param, "clinic_list", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(Add_Expense.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks every field before deciding, so all empty fields are flagged at once: remark and
     * amount get inline errors, while the date gets a toast.
     */
    public boolean Validate(){
        boolean v=true;
        int a=0;
        try{
            if(remark.getText().toString().trim().length()==0){
                remark.setError("Please Enter Remark.");
                a=1;
            }
            if(amount.getText().toString().trim().length()==0){
                amount.setError("Please Enter Amount.");
                a=1;
            }
            if(date.getText().toString().trim().length()==0){
                Toast.makeText(Add_Expense.this,"Please Enter Date of Expense.",Toast.LENGTH_SHORT).show();
                a=1;
            }
            if(a==1){
                v=false;
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","onCreate()","None");
        }
        return v;
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    public void Submit(View view){
    }
    @Override
    public void sendData(String string, String from) {
        try{
            JSONObject jo=new JSONObject(string);
            String resp_status=jo.getString("resp_status");
            String resp_msg=jo.getString("resp_message");
            // Reset on every reply, so a failed clinic_list reply leaves an empty list for the
            // picker.
            userListclinic=new ArrayList<>();
            if(resp_status.equalsIgnoreCase("1")){
                // A successful add, update or delete returns RESULT_OK (-1) on the starting
                // intent, with the current clinic id and name, and closes the screen.
                if(from.equalsIgnoreCase("expense_update")){
                    Intent intent = getIntent();
                    intent.putExtra("ids", clinicsIds);
                    intent.putExtra("name", name);
                    setResult(-1, intent);
                    finish();
                }else if(from.equalsIgnoreCase("clinic_list")){
                    // Gson needs the TypeToken to build ClinicPojo elements; a plain List.class
                    // would give untyped maps.
                    Type type1 = new TypeToken<List<ClinicPojo>>() {}.getType();
                    Gson gson1 = new Gson();
                    JSONArray ja = jo.getJSONArray("cliniclist");
                    userListclinic = (ArrayList<ClinicPojo>) gson1.fromJson(ja.toString(), type1);
                    Global_Variable_Methods.setComingFromThisActivity(Add_Expense.this);
                    // The clinic this screen was opened for stays the one the expense list shows.
                    Global_Variable_Methods.clinic_nameforExpanseList=tv_clinicname_addexpanse.getText().toString();
                    Global_Variable_Methods.clinic_idforExpanseList=clinicsIds;
                    name=Global_Variable_Methods.clinic_nameforExpanseList;
                }
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","onCreate()","yes");
        }
}
    /**
     * Deletes the expense whose id is at index 1 of stock_list; a success reply is handled like a
     * save and closes the screen.
     */
    public void deleteExpense(){
        try{
            HashMap<String,String>param=new HashMap<>();
            param.put("doc_id",userId);
            param.put("e_id",stock_list.get(1));
            param.put("action","delete");
            param.put("cli_id",clinicsIds);
            GetResponseFromAPI g=new GetResponseFromAPI(Add_Expense.this,"expense_update.php",param,"expense_update",true);
            g.execute();
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","deleteExpense()","yes");
        }
    }
    @Override
    public void onClick(View view) {
        try{
            // The clinic label and the arrow both open ClinicList, passing the edit flag and the
            // fetched clinics; the choice comes back in onActivityResult under request 123.
            if(view==tv_clinicname_addexpanse || view==iv_arrow){
                Intent intent=new Intent(Add_Expense.this,ClinicList.class);
                intent.putExtra("isfrom","Expense");
                intent.putExtra("isEdit",editMode);
                intent.putExtra("clinics",userListclinic);
                startActivityForResult(intent,123);
            }if(view==imageView || view==textView){
                Intent intent=new Intent(Add_Expense.this,Home.class);
                startActivity(intent);
                finish();
            }if(view==btnDelete){
                // The connection is checked before the confirm dialog, so offline users get a
                // toast instead of a prompt.
                if (Global_Variable_Methods.checkinternet(Add_Expense.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Expense.this);
                    builder.setMessage("Do you want to delete expense?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    deleteExpense();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    Toast.makeText(Add_Expense.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }if(view==btn_update){
                if (Global_Variable_Methods.checkinternet(Add_Expense.this)) {
                    // Edits ask for confirmation first, while a new expense is saved at once.
                    if(editMode.equalsIgnoreCase("y")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Expense.this);
                        builder.setMessage("Do you want to save changes?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        saveExpense();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }else {
                        saveExpense();
                    }
                } else {
                    Toast.makeText(Add_Expense.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","onCreate()","None");
        }
    }
    /**
     * Builds and sends the add or update request; saveExpense checks the connection itself too,
     * because the dialog's Yes can run it after the connection has dropped.
     */
    public void saveExpense(){
        try{
            HashMap<String,String>param=new HashMap<>();
            String d1 = "";
            // The picked date is converted with Global_Variable_Methods.Date before validation; an
            // empty field leaves d1 empty, and Validate then blocks the request.
            if (date.getText().toString().length() > 0) {
                d1 = Global_Variable_Methods.Date(date.getText().toString());
            }
            if (Global_Variable_Methods.checkinternet(Add_Expense.this)) {
                if(Validate()) {
                    param.put("doc_id",userId);
                    param.put("e_category",expansesspinner.getSelectedItem().toString());
                    // line breaks are sent to the server as a placeholder token
                    param.put("e_additional_info",remark.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
                    param.put("amount",amount.getText().toString());
                    param.put("e_date",d1);
                    param.put("e_creation_date", Now.now());
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("cli_id",clinicsIds);
                    // Only the literal "add" sends an add; view mode ("y") sends an update with
                    // the expense id from index 1.
                    if(editMode.equalsIgnoreCase("add")){
                        param.put("action","add");
                    }else{
                        param.put("e_id",stock_list.get(1));
                        param.put("action","update");
                    }GetResponseFromAPI g=new GetResponseFromAPI(Add_Expense.this,"expense_update.php",param,"expense_update",true);
                    g.execute();
                }
            } else {
                Toast.makeText(Add_Expense.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Global_Variable_Methods.inserterror(Add_Expense.this,userId,e,"Add_Expense","saveExpense()","None");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    clinicsIds = data.getExtras().getString("ids");
                    name = data.getExtras().getString("name");
                    tv_clinicname_addexpanse.setText(name);
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(Add_Expense.this, userId, e, "Add_Expense", "onCreate()", "None");
                }
            }
        }
    }
}
