/*
 * Shows the signed-in user's income records and opens AddIncome to add or edit one. bindViews
 * reads the user id and parent id from the "MyPrefs" preferences, then callIncomeSelectMethod
 * posts a request through GetResponseFromAPI. The reply comes back through the sendData callback,
 * where Gson turns it into userList and an IncomeAdapter binds it to the list. Tapping a row or
 * calling Addincome starts AddIncome with request code 789, and an OK result there reloads the
 * list sorted by date descending. The sort dialog flips per-column state fields to choose the
 * server-side ordering.
 */
package com.talsato.modules.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.IncomePojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Income_Home extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {
    ListView lv;
    Button btn_add;
    private DBHelper mydb;
    private SharedPreferences PrefsU_Id;
    String userId;
    /**
     * Rows currently bound to the list, in list order, so a row position is also an index into
     * this list.
     */
    List<IncomePojo> userList;
    ArrayList<String> IncomeList;
    private ImageView imageView;
    private TextView textView;
    static String temp;
    /**
     * Each holds "1" or "2" and flips on every pick of its column in sort(); the two columns flip
     * independently of each other.
     */
    String dateSortState = "1";
    String categorySortState = "1";
    /**
     * Sort key sent to the server; the code only ever sets "datedesc", "dateasc", "catasc" or
     * "catdesc".
     */
    String selection = "datedesc";
    private String doc_parent_id="";

    /**
     * Labels for the sort dialog; sort() matches the picked label by its text, so renaming one
     * breaks its branch.
     */
    protected String[] standard = {
            "Category",
            "Date"

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_income__home);
            bindViews();
        } catch (Exception e) {
            // userId is only assigned inside bindViews, so a failure before that point is logged
            // with a null user id.
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {

            // The toolbar is kept in a static field on Global_Variable_Methods, so it points at
            // this screen's toolbar until another screen replaces it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_incomehome);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView=(ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView=(TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Income");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            mydb = new DBHelper(this);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id=PrefsU_Id.getString("ParentId","");
            lv = (ListView) findViewById(R.id.inListuser);
            btn_add = (Button) findViewById(R.id.incomebutton);
            // Clears any text transformation, such as the theme's all-caps, so the label shows as
            // written in the layout.
            btn_add.setTransformationMethod(null);
            selection = "datedesc";
            // The request is asynchronous, so the list stays empty until sendData receives the
            // reply.
            callIncomeSelectMethod(selection);

            lv.setOnItemClickListener(this);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "bindViews()", "None");
        }

    }

    private void callIncomeSelectMethod(String selection) {
        try {
            // When offline only a toast is shown and the list keeps whatever it was last bound to.
            if (Global_Variable_Methods.checkinternet(Income_Home.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", doc_parent_id);
                param.put("selection", selection.trim());
                // The "income_select" flag is passed back to sendData, which uses it to pick the
                // parsing branch.
                new GetResponseFromAPI(Income_Home.this, "income_select.php", param, "income_select", true).execute();
            } else {
                Toast.makeText(Income_Home.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "callIncomeSelectMethod", "None");
        }
    }

    /**
     * Only an add permission of "y" (in any case) for the "income" access record opens AddIncome
     * in "add" mode; any other value shows "access denied".
     */
    public void Addincome(View view) {
        try {
            if (mydb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "income").getAccess_add().equalsIgnoreCase("y")) {
                Intent i = new Intent(this, AddIncome.class);
                i.putExtra("Edit", "add");
                // 789 is the request code that onActivityResult checks before reloading.
                startActivityForResult(i, 789);
            } else {
                Toast.makeText(Income_Home.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "AddIncome()", "None");
        }
    }

    /**
     * Shows a list dialog of the standard labels. Starting from state "1", picking Category gives
     * "catasc" and then "catdesc" on the next pick. Picking Date gives "datedesc" first, which is
     * the same order as the initial load, and then "dateasc".
     */
    public void sort(View view) {
        try {
            final ArrayAdapter<String> aff_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, standard);
            AlertDialog.Builder builder = new AlertDialog.Builder(Income_Home.this).setTitle("Sort by...").setAdapter(aff_adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        if (standard[which].toString().equalsIgnoreCase("Category")) {
                            if (categorySortState.equalsIgnoreCase("1")) {
                                categorySortState = "2";
                                selection = "catasc";
                            } else if (categorySortState.equalsIgnoreCase("2")) {
                                categorySortState = "1";
                                selection = "catdesc";
                            }
                            callIncomeSelectMethod(selection);
                        }
                        if (standard[which].toString().equalsIgnoreCase("Date")) {
                            if (dateSortState.equalsIgnoreCase("1")) {
                                dateSortState = "2";
                                selection = "datedesc";
                            } else if (dateSortState.equalsIgnoreCase("2")) {
                                dateSortState = "1";
                                selection = "dateasc";
                            }
                            callIncomeSelectMethod(selection);
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Errors inside the dialog click are only printed, not sent to
                        // inserterror.
                        e.printStackTrace();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "sort()", "None");
        }

    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            // Replaced on every response, before the status check, and bound after it, so a reply
            // whose resp_status is not "1" shows an empty list. onItemClick reads rows from it by
            // position.
            userList = new ArrayList<>();
            if (resp_status.equalsIgnoreCase("1")) {
                // A successful reply with any other flag leaves userList empty, so the list is
                // cleared.
                if (flag.equalsIgnoreCase("income_select")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("incomelist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<IncomePojo>>() {
                    }.getType();
                    // Each element of the "incomelist" array becomes one IncomePojo.
                    userList = gson.fromJson(jsonArray.toString(), type);
                }
            }
            // A new adapter is made for every reply rather than updating the old one.
            IncomeAdapter ad = new IncomeAdapter(this, userList);
            lv.setAdapter(ad);
        } catch (Exception e) {
            // A missing "resp_status" or "resp_message" key makes getString throw, which lands
            // here, and the old adapter stays bound.
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "sendData()", "yes");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 789) {
            // Cancelled or other results do not reload. A reload resets the order to "datedesc"
            // but leaves both sort state fields as they were.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    selection = "datedesc";
                    callIncomeSelectMethod(selection);
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "onActivityResult()", "None");
                }
            }
        }
    }//onActivityResult

    @Override
    public void onClick(View view) {
        try {
            // Compares by identity with the toolbar logo and title found in bindViews.
            if (view == imageView || view==textView) {

                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                // Finishes this screen so that going back from Home does not return here.
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "onClick()", "None");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Packs eight fields of the tapped row at fixed positions 0 to 7 for the "Incomeview"
            // extra. Changing the order changes what the receiving screen gets at each index. The
            // capacity of 15 only sizes the backing array.
            IncomeList = new ArrayList<String>(15);
            IncomeList.add(0, userList.get(i).getDoc_Id());
            IncomeList.add(1, userList.get(i).getI_Id());
            IncomeList.add(2, userList.get(i).getI_Category());
            IncomeList.add(3, userList.get(i).getI_Addition_Info());
            IncomeList.add(4, userList.get(i).getI_amount_rs_format());
            IncomeList.add(5, userList.get(i).getI_Recived_Date());
            IncomeList.add(6, userList.get(i).getI_Status());
            IncomeList.add(7,userList.get(i).getI_recived_amount_rs_format());

            Intent t = new Intent(this, AddIncome.class);
            t.putStringArrayListExtra("Incomeview", IncomeList);
            // "y" asks AddIncome for edit mode, where Addincome passes "add".
            t.putExtra("Edit", "y");
            startActivityForResult(t, 789);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Income_Home", "onItemClick()", "None");
        }
    }
}
