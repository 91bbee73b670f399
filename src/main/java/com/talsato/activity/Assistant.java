/*
 * Lists the doctor's assistants fetched from the server and opens an edit screen for a tapped one.
 * bindViews sends an assistant_select request with the stored user id. sendData parses the
 * assistantlist array into userList, fills the display arrays, and binds a name adapter that the
 * search box filters as text is typed. onItemClick maps the tapped, possibly filtered, name back
 * to its userList entry by counting duplicate names, then passes that entry's fields to
 * AddAssistant as an ordered string list.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.AssistantPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Assistant extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,AdapterView.OnItemClickListener
{
    String userId;
    private SharedPreferences PrefsU_Id;
    EditText ed;
    ArrayAdapter<String> aid,adapter;
    ArrayList<String> assistantlist;
    Button b1;
    private TextView textView;
    private ImageView imageView;
    ListView lv;
    /**
     * Static, so shared by every instance. patient holds the names shown in the list; assiid holds
     * each name followed by a space and the id.
     */
    static String[] patient,assiid;
    List<AssistantPojo> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_assistant);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "onCreate()", "None");
        }
    }
    public  void bindViews(){
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_assistant);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);


            textView.setText("Assistants");
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);

             b1=(Button) findViewById(R.id.assistb1);
            b1.setTransformationMethod(null);
            ed=(EditText)findViewById(R.id.assistsearch);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");

            // The request is sent only when online; otherwise the list stays empty and a toast is
            // shown.
            if (Global_Variable_Methods.checkinternet(Assistant.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                (new GetResponseFromAPI(Assistant.this, "assistant_select.php", param, "assistant_select", true)).execute();
            } else {
                Toast.makeText(Assistant.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
            lv=(ListView)findViewById(R.id.assistListuser);
            lv.setOnItemClickListener(this);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "onCreate()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            Intent t=new Intent(this,SettingActivity.class);
            startActivity(t);
            finish();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "onbackPress()", "None");
        }
    }

    /**
     * Opens AddAssistant in add mode, marked by the Edit extra "add".
     */
    public void addAssistant(View view){
        try {
           Intent i=new Intent(this,AddAssistant.class);
            i.putExtra("Edit","add");
            startActivity(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "AddAssistant()", "None");
        }
    }

    @Override
    public void sendData(String result, String respond_get_from) {

        try {
            JSONObject main = new JSONObject(result);
            String resp_status = main.getString("resp_status");
            String resp_message = main.getString("resp_message");
            // Only status "1" is handled; other statuses are dropped without a message.
            if (resp_status.equalsIgnoreCase("1")) {
                if (respond_get_from.equalsIgnoreCase("assistant_select")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AssistantPojo>>() {
                    }.getType();
                    userList = gson.fromJson(main.getJSONArray("assistantlist").toString(), type); // Json to Java conversion

                    // Both arrays follow userList order, so index i matches userList.get(i). For
                    // example, the name X with id 7 gives patient "X" and assiid "X 7".
                    patient=new String[userList.size()];
                    assiid=new String[userList.size()];
                    for(int i=0;i<=userList.size()-1;i++)
                    {
                        patient[i]=userList.get(i).getA_Name();
                        assiid[i]=userList.get(i).getA_Name()+" "+userList.get(i).getA_Id();


                    }
                    aid = new ArrayAdapter<String>(this, R.layout.assistantlist_item, R.id.assisproduct_name, assiid);
                    adapter = new ArrayAdapter<String>(this, R.layout.assistantlist_item, R.id.assisproduct_name, patient);
                    lv.setAdapter(adapter);


                    // Each typed change filters both adapters. ArrayAdapter filters
                    // asynchronously, so list positions then refer to the filtered names.
                    ed.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            Assistant.this.adapter.getFilter().filter(s);
                            Assistant.this.aid.getFilter().filter(s);

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "sendData()", "yes");
        }
    }
    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view==textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "onClick()", "None");
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String t=adapter.getItem(position);
            int k=0;
            for(int i=0;i<position;i++)
                if(TextUtils.equals(t, adapter.getItem(i))) k++;
            int j=0;
            for(int i=0;i<=userList.size()-1;i++)
            {
                if(TextUtils.equals(t, userList.get(i).getA_Name()) && k-- == 0)
                {
                    j=i;
                    break;
                }

            }
            // Indexes 0 to 14 are a fixed order that AddAssistant reads by position; each add uses
            // an explicit index to keep that order.
            assistantlist = new ArrayList<String>(15);
            assistantlist.add(0, userList.get(j).getDoc_Id());
            assistantlist.add(1, userList.get(j).getA_Id());
            assistantlist.add(2, userList.get(j).getA_Name());
            assistantlist.add(3, userList.get(j).getUser_name());
            assistantlist.add(4, userList.get(j).getPassword());
            assistantlist.add(5, userList.get(j).getA_Patient());
            assistantlist.add(6, userList.get(j).getA_Accounts());
            assistantlist.add(7, userList.get(j).getA_Schedule());
            assistantlist.add(8, userList.get(j).getA_Reports());
            assistantlist.add(9, userList.get(j).getA_Profile());
            assistantlist.add(10, userList.get(j).getAdd_visit());
            assistantlist.add(11, userList.get(j).getBulk_sms());
            assistantlist.add(12, userList.get(j).getCli_id());
            // The clinic name has ", " and the location appended only when the location is
            // non-empty.
            assistantlist.add(13, userList.get(j).getCli_name()
                    + (TextUtils.isEmpty(userList.get(j).getCli_location()) ? "" : ", " + userList.get(j).getCli_location()));
            assistantlist.add(14,userList.get(j).getA_billing());

            Intent t1 = new Intent(this, AddAssistant.class);
            t1.putStringArrayListExtra("assistantview",assistantlist);
            // "y" marks edit mode, as opposed to "add" in addAssistant.
            t1.putExtra("Edit", "y");
            startActivity(t1);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Assistant.this, userId, e, "Assistant", "onCreate()", "None");
        }


    }
}
