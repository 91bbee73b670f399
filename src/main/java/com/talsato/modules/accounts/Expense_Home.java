/*
 * Shows the expense list for one clinic, loaded from the server in two steps. bindViews requests
 * the user's clinic list. When sendData gets the "clinic_list" reply, it picks a clinic and
 * requests that clinic's expenses in "datedesc" order. The "expense_select" reply then fills the
 * ListView through ExpenseAdapter. Sorting, choosing a clinic (request 124) and returning from add
 * or edit (request 789) each send a new expense request. The current clinic is held both in
 * cli_id/name and in Global_Variable_Methods static fields, which the 789 path reads back.
 */
package com.talsato.modules.accounts;

import android.app.AlertDialog;
import android.content.Context;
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
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ExpensePojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Expense_Home extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {
    private DBHelper myDb;
    /**
     * Toggle flags for the sort dialog, each flipping between "1" and "2" on every tap of its
     * option. Category starts at ascending and Date starts at descending.
     */
    String dateSortState = "1",categorySortState="1";
    private TextView title;
    private ImageView imageView;
    private ImageView arrow;
    private SharedPreferences PrefsU_Id;

    /**
     * Current clinic shown in the title. cli_id is sent with every expense request and, with name,
     * is passed to Add_Expense; both stay "" until a clinic is chosen.
     */
    private String cli_id = "";
    private String name = "";
    /**
     * Filled only by a successful clinic_list reply and handed to ClinicList when the title is
     * tapped, so it is null before that reply arrives.
     */
    private ArrayList<ClinicPojo> userListclinic;


    /**
     * Last sort key sent. The clinic-change path reuses it so a newly chosen clinic keeps the
     * current order.
     */
    String selection;
    String userId;
    private String doc_parent_id = "";

    // Select option for sorting into the expense activity
    protected String[] standard = {"Category","Date"};

    Button expenseButton;


    /**
     * Replaced on every reply. onItemClick indexes it by row position, so it must stay the same
     * list the adapter was built from.
     */
    List<ExpensePojo> userList;
    ListView expenseListView;
    /**
     * Positional payload for Add_Expense's edit mode; the receiver reads entries by index.
     */
    ArrayList<String> ExpenseList;

    /**
     * Failures are logged through inserterror; userId is still null if this fails before bindViews
     * reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_expanse__home);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "onCreate()", "None");
        }
    }

    /**
     * The preferences and userId must be read before callGetMyClinics, because its request
     * parameters come from them. title is bound first too, since the clinic_list reply writes the
     * clinic name into it.
     */
    public void bindViews() {
        try {

            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_expansehome);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Code for binding and getting imageView to set click event
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb=new DBHelper(this);

            // Code for binding and getting TextView to set click event

            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            userId=PrefsU_Id.getString("U_Id","");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");

            // Starts the two-step load. The expense request is sent only from sendData once the
            // clinic list is back.
            callGetMyClinics();

            title.setOnClickListener(this);



            expenseButton = (Button) findViewById(R.id.expensebutton);
            // A null transformation removes the button's default all-caps rendering, so its label
            // shows as written.
            expenseButton.setTransformationMethod(null);

            expenseListView = (ListView) findViewById(R.id.exListuser);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId=PrefsU_Id.getString("U_Id","");

            expenseListView.setOnItemClickListener(this);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "bindViews()", "None");
        }

    }


    //get user clinic lists from api
    private void callGetMyClinics() {
        // Builds the clinic-list request from the logged-in user's stored ids. The reply arrives
        // in sendData with flag "clinic_list".
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type", "expensesclinics");
            // Without a connection no request is sent, so no reply comes, and the title and list
            // stay empty.
            if (Global_Variable_Methods.checkinternet(Expense_Home.this)) {
                new GetResponseFromAPI(Expense_Home.this, "clinic_list.php", param, "clinic_list", true).execute();
            } else {
                Toast.makeText(Expense_Home.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callExpenseSelectMethod(String selection) {
        // selection is one of catasc, catdesc, datedesc or dateasc and is trimmed before sending.
        // The reply comes back to sendData under the flag "expense_select".
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("doc_parent_id", doc_parent_id);
            param.put("selection", selection.trim());
            param.put("cli_id", cli_id);

            if (Global_Variable_Methods.checkinternet(Expense_Home.this)) {
                new GetResponseFromAPI(Expense_Home.this, "expense_select.php", param, "expense_select", true).execute();
            } else {
                Toast.makeText(Expense_Home.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "callExpenseSelectMethod()", "None");
        }
    }
    // Onclick event for addexpanse button to go into the addexpanse page

    public void AddExpanse(View view) {
        try {
            // Only an add permission of "y" (any case) for the "expense" activity in the local
            // access table opens Add_Expense. Request code 789 makes onActivityResult reload the
            // list when it returns RESULT_OK.
            if(myDb.getUserAccess(PrefsU_Id.getString("U_Id",""),"activity","","expense").getAccess_add().equalsIgnoreCase("y")) {
                Intent i = new Intent(Expense_Home.this, Add_Expense.class);
                i.putExtra("Edit", "add");
                i.putExtra("cli_id", cli_id);
                i.putExtra("cli_name", name);
                startActivityForResult(i, 789);
            }
            else
            {

                Toast.makeText(Expense_Home.this,"access denied",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "AddExpanse()", "None");
        }
    }

    // Onclick event for sort button to sort the list according to category and date

    public void sort(View view) {
        try {
            //  Selecting option for sorting according to category or date in dialog box
            ArrayAdapter<String> aff_adapter = new ArrayAdapter<String>(Expense_Home.this, android.R.layout.simple_spinner_dropdown_item, standard);
            // The dialog lists the entries of standard, so which is an index into that array.
            new AlertDialog.Builder(Expense_Home.this)
                    .setTitle("Sort by...")
                    .setAdapter(aff_adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (standard[which].toString().equalsIgnoreCase("Category")) {
                                    // Example: the first Category tap moves the flag "1"→"2" and
                                    // sends catasc; the second moves "2"→"1" and sends catdesc.
                                    if (categorySortState.equalsIgnoreCase("1")) {
                                        categorySortState = "2";
                                        selection = "catasc";
                                    } else if (categorySortState.equalsIgnoreCase("2")) {
                                        categorySortState = "1";
                                        selection = "catdesc";

                                    }
                                    callExpenseSelectMethod(selection);

                                }
                                if (standard[which].toString().equalsIgnoreCase("Date")) {
                                    // The first Date tap sends datedesc, the same order the
                                    // initial load uses, and the second sends dateasc. The
                                    // clinic-list path resets selection but not this flag.
                                    if (dateSortState.equalsIgnoreCase("1")) {
                                        dateSortState = "2";
                                        selection = "datedesc";
                                    } else if (dateSortState.equalsIgnoreCase("2")) {
                                        dateSortState = "1";
                                        selection = "dateasc";
                                    }

                                    callExpenseSelectMethod(selection);

                                }
                                // Dismissed only after the request for the chosen option has been
                                // sent.
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create().show();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "sort()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        // Every request in this class reports back here, and flag tells the two reply types apart.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            // Reset before parsing. A failed reply, or a clinic_list reply, therefore leaves the
            // list empty, and the adapter set below shows no rows until the expense reply arrives.
            userList = new ArrayList<ExpensePojo>();
            ExpenseAdapter ad;
            // Only a resp_status of "1" is treated as success; any other value falls through to an
            // empty list.
            if (resp_status.equalsIgnoreCase("1")) {

                if (flag.equalsIgnoreCase("expense_select")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("expenselist");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ExpensePojo>>() {
                    }.getType();
                    userList = (List<ExpensePojo>) gson.fromJson(jsonArray.toString(), type);


                } else if (flag.equalsIgnoreCase("clinic_list")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();
                    userListclinic = (ArrayList<ClinicPojo>) gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), type);

                    // Unless this screen was reached from Add_Expense, the clinic is reloaded from
                    // the saved defaults, with the first clinic as the fallback. The fallback
                    // argument is evaluated even when a default is saved, so an empty clinic list
                    // throws here; the error is logged and no expense request follows.
                    if (!(Global_Variable_Methods.getComingFromThisActivity() instanceof Add_Expense)) {


                        Global_Variable_Methods.setComingFromThisActivity(this);
                        // In the fallback name, backticks from the server are shown as
                        // apostrophes.
                        Global_Variable_Methods.clinic_nameforExpanseList = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "'"));
                        Global_Variable_Methods.clinic_idforExpanseList = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());

                    }

                    // Coming back from Add_Expense skips the block above, so the clinic already
                    // held in the static fields is kept.
                    name = Global_Variable_Methods.clinic_nameforExpanseList;
                    cli_id = Global_Variable_Methods.clinic_idforExpanseList;
                    title.setText(name);

                    // Every clinic-list reply restarts the expense list in newest-date-first
                    // order.
                    selection = "datedesc";
                    callExpenseSelectMethod(selection);


                }
            }

            // A new adapter is set after every reply of either type, replacing the rows shown
            // before.
            ad = new ExpenseAdapter(Expense_Home.this, userList);
            expenseListView.setAdapter(ad);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "sendData()", "yes");
        }
    }

    @Override
    public void onClick(View view) {
        try {

            // Tapping the title or the arrow opens the clinic picker with the loaded list, and its
            // choice returns under request 124.
            if (view == title || view == arrow) {
                Intent intent = new Intent(Expense_Home.this, ClinicList.class);
                intent.putExtra("isfrom", "Expense");
                intent.putExtra("isEdit", "List");
                intent.putExtra("clinics", userListclinic);
                startActivityForResult(intent, 124);
            }
            // The logo goes to Home and finishes this screen, so back does not return here.
            if (view == imageView) {
                Intent intent = new Intent(Expense_Home.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "onClick()", "None");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The picker returns the chosen clinic's id in "ids" and its name in "name". Only the
            // id is copied into the shared static field here.
            if (requestCode == 124 && resultCode == RESULT_OK) {
                String ids = data.getExtras().getString("ids");
                Global_Variable_Methods.clinic_idforExpanseList = ids;
                cli_id = ids;
                name = data.getExtras().getString("name");
                title.setText(name);



                // Reuses the last sort key, so the new clinic's list keeps the order the user
                // chose.
                callExpenseSelectMethod(selection);


            } else if (requestCode == 789 && resultCode == RESULT_OK) {
                name = Global_Variable_Methods.clinic_nameforExpanseList;
                cli_id = Global_Variable_Methods.clinic_idforExpanseList;
                title.setText(name);

                PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");

                selection = "datedesc";
                callExpenseSelectMethod(selection);

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "onActivityResult()", "None");
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Indexes 0–8 are appended in order: doctor id, expense id, category, additional info,
            // formatted amount, report date, status, clinic id and clinic name.
            ExpenseList = new ArrayList<String>(15);

            ExpenseList.add(0, userList.get(i).getDoc_Id());
            ExpenseList.add(1, userList.get(i).getE_Id());
            ExpenseList.add(2, userList.get(i).getE_Category());
            ExpenseList.add(3, userList.get(i).getE_Additional_Info());
            ExpenseList.add(4, userList.get(i).getAmount_rs_format());
            ExpenseList.add(5, userList.get(i).getRep_date());
            ExpenseList.add(6, userList.get(i).getE_Status());
            ExpenseList.add(7, cli_id);
            ExpenseList.add(8, Global_Variable_Methods.clinic_nameforExpanseList);




            Intent t = new Intent(Expense_Home.this, Add_Expense.class);
            t.putStringArrayListExtra("Expenseview", ExpenseList);
            // "y" opens Add_Expense in edit mode, unlike "add" in AddExpanse. Both use request
            // 789, so either save reloads the list.
            t.putExtra("Edit", "y");
            startActivityForResult(t, 789);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Expense_Home.this, userId, e, "Expense_Home", "onCreate()", "None");
        }
    }
}
