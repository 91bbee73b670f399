/*
 * Shows the logged-in doctor's list of doctors, fetched from the server. bindViews wires the
 * toolbar and views, reads the user id from "MyPrefs", then callGetDoctorListMethod sends a
 * request tagged "clinic_list". GetResponseFromAPI hands the body back through sendData with that
 * tag. sendData parses the JSON, rebuilds the list adapter and, when it gets the "approval_update"
 * tag, also refreshes the stored clinics, the clinic defaults in Global_Variable_Methods and
 * preferences, and the sub-doctor table. onResume requests the list again whenever the static
 * needDocListReload flag is true.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.DoctorAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyDoctors extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    Button add;
    private DoctorAdapter ad;
    private DBHelper myDb;
    ListView li;
    TextView count;
    String flag1 = "";
    private SharedPreferences PrefsU_Id;
    private String login_doc_id = "";
    List<DoctorPojo> doctorList;
    private ImageView imageView;
    private TextView textView;
    /**
     * Public and static so other classes can ask for a refetch; onResume reads it but nothing in
     * this class clears it.
     */
    public static boolean needDocListReload=false;
    /**
     * Static handle to the current instance, assigned in bindViews, so other classes can reach
     * this activity.
     */
    public static Activity my_d;
    String temp;
    List<ClinicPojo> userListclinic;
    /**
     * If anything fails before bindViews reads preferences, the error is logged with an empty
     * login_doc_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_my_doctors);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyDoctors.this, login_doc_id, e, "MyDoctors", "onCreate", "None");
        }
    }

    /**
     * The toolbar is stored in the shared static Global_Variable_Methods.mToolbar, so it refers to
     * whichever activity bound its views last. PrefsU_Id must be set before
     * callGetDoctorListMethod runs, because that method reads it.
     */
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar= (Toolbar) findViewById(R.id.toolbar_mydocters);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView= (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView= (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Doctors");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            my_d=this;
            li = (ListView) findViewById(R.id.listdoctor);
            add = (Button) findViewById(R.id.adddoctor);
            // A null transformation turns off the button's default all-caps styling, so the label
            // shows exactly as written.
            add.setTransformationMethod(null);
            PrefsU_Id = getSharedPreferences("MyPrefs",0);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);
            callGetDoctorListMethod();


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(MyDoctors.this, login_doc_id, e, "MyDoctors", "bindViews()", "None");

        }
    }
    /**
     * With no connection the user only sees a toast and the list keeps its current adapter.
     * Exceptions here are only printed, not logged through inserterror.
     */
    private void callGetDoctorListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type", "doctors");
            param.put("source","mobile");
            if (Global_Variable_Methods.checkinternet(MyDoctors.this)) {
                // "clinic_list" is the flag that sendData later receives and uses to choose how to
                // parse this response.
                new GetResponseFromAPI(MyDoctors.this, "clinic_list.php", param, "clinic_list", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public with a single View parameter, the signature an XML onClick handler needs. It opens
     * DoctorSearch with isFrom set to "doctors".
     */
    public void Addnewdoc(View view) {
        try {
            Intent i = new Intent(MyDoctors.this, DoctorSearch.class);
            i.putExtra("isFrom", "doctors");
            startActivity(i);
        }
        catch (Exception e) {
            Global_Variable_Methods.inserterror(MyDoctors.this, login_doc_id, e, "MyDoctors", "AddNewDoc", "None");
        }
    }


    /**
     * Only resp_status "1" counts as success; any other status shows resp_message as a toast. Any
     * missing key throws a JSONException, which is caught and logged.
     */
    @Override
    public void sendData(String response, String flag) {
        try
        {
            DBHelper mydb=new DBHelper(this);
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<DoctorPojo>>() {}.getType();
            Type type3 = new TypeToken<List<ClinicPojo>>() {}.getType();
            if (resp_status.equalsIgnoreCase("1"))
            {
                // The doctor array key depends on the flag: "cliniclist" here and "clinic_list"
                // for approval_update. With any other flag doctorList keeps its previous value,
                // which may be null, and the adapter is still rebuilt from it.
                if(flag.equalsIgnoreCase("clinic_list"))
                {
                    String clinicListString = jsonObject.getJSONArray("cliniclist").toString();
                    doctorList = gson.fromJson(clinicListString, type);
                }
                else if(flag.equalsIgnoreCase("approval_update"))
                {
                    String doctorlistString = jsonObject.getJSONArray("clinic_list").toString();
                    doctorList = gson.fromJson(doctorlistString,type);

                    if(jsonObject.has("approved_cliniclist"))
                    {
                        // Stored clinics are cleared and replaced with the raw approved-clinic
                        // JSON before the emptiness check below, so an empty array still clears
                        // them.
                        mydb.deleteClinic();
                        mydb.insertClinic(login_doc_id, jsonObject.getJSONArray("approved_cliniclist").toString());
                        ArrayList<ClinicPojo> approveClinicList = gson.fromJson(jsonObject.getJSONArray("approved_cliniclist").toString(), type3);
                        if(approveClinicList != null && approveClinicList.size() != 0)
                        {
                            // A polyclinic preference of "y", compared case-insensitively,
                            // switches the catch-all label from clinics to departments for the
                            // patient detail, SMS and report screens.
                            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic,"").equalsIgnoreCase("y"))
                            {
                                Global_Variable_Methods.clinic_nameforpatientDetail="All Departments";
                                Global_Variable_Methods.clinic_nameforSMS="All Departments";
                                Global_Variable_Methods.clinic_nameforReport="All Departments";
                            }
                            else
                            {
                                Global_Variable_Methods.clinic_nameforpatientDetail="All Clinics";
                                Global_Variable_Methods.clinic_nameforSMS="All Clinics";
                                Global_Variable_Methods.clinic_nameforReport="All Clinics";
                            }
                            // comma-separated ids of all approved clinics
                            String ids="";
                            // For approved clinic ids 3 and 7 the loop gives "3" and then "3,7".
                            // The first id is added without a leading comma because ids is still
                            // empty.
                            for(int i=0;i<approveClinicList.size();i++)
                            {
                                String abc=approveClinicList.get(i).getCli_id();
                                if (TextUtils.isEmpty(ids))
                                    ids = ids + abc;
                                else ids=ids+","+abc;
                            }

                            // The first approved clinic becomes the default. Backticks in its name
                            // are replaced with apostrophes before it is saved.
                            Global_Variable_Methods.defaultclinicid = approveClinicList.get(0).getCli_id();
                            Global_Variable_Methods.defaultclinicname = approveClinicList.get(0).getCli_name().replace("`","'");
                            SharedPreferences.Editor editor = PrefsU_Id.edit();
                            editor.putString("clinicIds", ids);
                            editor.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                            editor.putString("defaultclinicid",Global_Variable_Methods.defaultclinicid);
                            // apply writes the preferences asynchronously; the static fields
                            // already hold the same values for immediate use.
                            editor.apply();
                            Global_Variable_Methods.clinic_idforpatientDetail=ids;
                        }
                    }
                    if(jsonObject.has("subdoctor_list"))
                    {
                        Type type2 =  new TypeToken<List<DoctorPojo>>(){}.getType();
                        // This local doctorList shadows the field, so sub-doctors never replace
                        // the list shown in the ListView.
                        ArrayList<DoctorPojo> doctorList = gson.fromJson(jsonObject.getJSONArray("subdoctor_list").toString(), type2);
                        if (doctorList != null && doctorList.size() != 0)
                        {
                            // The table is created before the inserts, with one insert per
                            // sub-doctor. An empty or missing array leaves the table as it was.
                            mydb.createSubDoctorsTable();
                            for (int i = 0; i < doctorList.size(); i++) {
                                mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(), doctorList.get(i).getDoc_First_Name(), doctorList.get(i).getDoc_Last_Name(), doctorList.get(i).getClinic_id());
                            }
                        }

                    }
                }
                // The adapter is rebuilt on every successful response, whichever flag arrived.
                ad = new DoctorAdapter(this,doctorList);
                li.setAdapter(ad);
            }
            else
            {
                Toast.makeText(MyDoctors.this,resp_message,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror(MyDoctors.this, login_doc_id, e, "VisitDetails", "sendData()", "yes");
        }

    }
    /**
     * On first launch with the flag true, the list is requested twice: once from bindViews and
     * once here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(needDocListReload==true)
        {
            callGetDoctorListMethod();
        }
    }

    /**
     * Tapping the toolbar logo or title opens Home and finishes this activity, so Back does not
     * return to it.
     */
    @Override
    public void onClick(View view) {
        try {
            if(view==imageView||view==textView){
                Intent intent=new Intent(this,Home.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(MyDoctors.this, login_doc_id, e, "MyDoctors", "onClick()", "None");

        }
    }
}
