/*
 * Lets the user build a list of patients for an SMS campaign, then returns their IDs to the
 * calling screen. The patient list loads from the server page by page, through
 * callPatientListMethod, and each reply arrives in sendData, which passes the rows to
 * getPatientList to merge and show. Two tabs share one screen: one lists loaded patients, the
 * other lists the chosen ones, and the fields allPatientList, selectedPatientList and isAllPatient
 * are shared with the inner adapter that draws both lists. Submitting joins the chosen IDs into a
 * comma-separated string, stores it in preferences and in the result Intent, and finishes.
 */
package com.talsato.modules.sms_campaign;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.LazyLoader;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click handler for its own toolbar, buttons and tabs, and as the
 * OnDataSendToActivity receiver for the API replies.
 */
public class SmsPatientList extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity {

    private AutoCompleteTextView searchpatient;
    private ProgressBar progressBar;
    private TextView textView, tv_save;
    private ImageView imageView;
    ListView lv_all_patients, lv_selected_patients;
    private SharedPreferences PrefsU_Id;
    DBHelper myDb;
    String userId;
    private TextView title;
    public SMSPatientListAdapter adapterForActionBar, adapterSelectedPatient;
    List<PatientPojo> userList;
    Button btn_add, btn_remove;
    Button btn_submit;
    private ImageView arrow;
    CheckBox chkAll;
    /**
     * Clinic IDs from the "ids" Intent extra, sent unchanged as clinic_id_list on every patient
     * request.
     */
    private String cli_id = "";
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    ArrayList<String> selectedPatients = new ArrayList<>();
    ArrayList<String> selectedPositions = new ArrayList<>();
    private List<PatientPojo> patientlist = new ArrayList<>();
    public String Id = "";
    private String selectedpatientids = "";
    /**
     * Patient IDs taken from the "selectedpatientids" extra, without duplicates; getPatientList
     * uses them to mark which loaded patients count as chosen.
     */
    ArrayList<String> selectedlist = new ArrayList<>();
    public ArrayList<String> pidlist = new ArrayList<>();
    private ArrayList<ClinicPojo> userListclinic;
    /**
     * Offset of the latest request, stored by callPatientListMethod and read by getPatientList to
     * choose between appending to the adapter and rebuilding it.
     */
    private boolean needCall;
    private int offset = 0;
    /**
     * Becomes "y" on the first change to the search text; while it is "y", getPatientList rebuilds
     * the adapter instead of appending a page.
     */
    private String fromSearch = "n";
    /**
     * Every patient row loaded so far for the all-patients tab, built up page by page; the
     * all-patients adapter holds this same list object.
     */
    private ArrayList<PatientPojo> allPatientList = new ArrayList<>();
    /**
     * Patients chosen so far; read when building the selected_list parameter and when submitting,
     * and replaced by the server's selected_patient_list on each reply.
     */
    private ArrayList<PatientPojo> selectedPatientList = new ArrayList<>();
    /**
     * True while the all-patients tab is showing; the adapter reads it to choose the add icon or
     * the remove icon for each row.
     */
    private boolean isAllPatient = true;

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sms_patient_list);

            bindViews();
            // Without a connection nothing is requested, so both lists stay empty until a tab or
            // search triggers a request.
            if (Global_Variable_Methods.checkinternet(SmsPatientList.this))
                callPatientListMethod(0, "y");
            else
                Toast.makeText(SmsPatientList.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Errors are passed to the app's error logger with this screen and method name, not
            // rethrown.
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SmsPatientList", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {

            // Stores the toolbar in a shared static field, so other screens using
            // Global_Variable_Methods.mToolbar see this one after it is bound.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_smspatientlist);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            tv_save = (TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.tv_save);

            tv_save.setOnClickListener(this);
            textView.setText("Select Patients");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            myDb = new DBHelper(SmsPatientList.this);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // The user ID is sent as doc_id and passed to every error log call, so it must be read
            // before any request is made.
            userId = PrefsU_Id.getString("U_Id", "");
            // getExtras() is dereferenced directly, so the caller must start this screen with
            // extras; otherwise the exception goes to the catch below and the rest of the binding
            // is skipped.
            cli_id = getIntent().getExtras().getString("ids");
            searchpatient = (AutoCompleteTextView) findViewById(R.id.searchpatient);
            lv_all_patients = (ListView) findViewById(R.id.lv_all_patients);
            lv_selected_patients = (ListView) findViewById(R.id.lv_selected_patients);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);

            btn_add = (Button) findViewById(R.id.btn_add);
            btn_remove = (Button) findViewById(R.id.btn_remove);
            btn_remove.setOnClickListener(this);
            // A null transformation method makes the button show its label as written rather than
            // in the theme's all-caps style.
            btn_add.setTransformationMethod(null);

            selectedpatientids = getIntent().getExtras().getString("selectedpatientids", "");

            // The comma list is split and duplicates are dropped; for example "5,9,5" gives
            // selectedlist [5, 9].
            if (!TextUtils.isEmpty(selectedpatientids)) {
                String[] list = selectedpatientids.split(",");

                for (String aList : list) {
                    if (!selectedlist.contains(aList))
                        selectedlist.add(aList);
                }
            }
            btn_add.setOnClickListener(this);

            tv_all_patients = (TextView) findViewById(R.id.tv_all_patients);
            tv_all_patients.setOnClickListener(this);
            tv_selected = (TextView) findViewById(R.id.tv_selected);
            tv_selected.setOnClickListener(this);
            view1 = findViewById(R.id.view_current_up);
            view2 = findViewById(R.id.view_current_down);
            view3 = findViewById(R.id.view_all_up);
            view4 = findViewById(R.id.view_all_down);
            // The footer spinner shows that more rows may follow; sendData removes it once a page
            // comes back short.
            progressBar = new ProgressBar(this);
            lv_all_patients.addFooterView(progressBar);
            // Each scroll event may request the next page, with the offset set to the number of
            // rows the adapter already holds.
            lv_all_patients.setOnScrollListener(new LazyLoader() {
                @Override
                public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // More is only requested once the first visible row is past index 100;
                        // with pages of 150 rows, this fires while scrolling through the later
                        // part of the loaded rows.
                        if (firstVisibleItem > 100) {
                            if (searchpatient.getText().toString().isEmpty())
                                callPatientListMethod(adapterForActionBar.getCount(), "y");
                            else {
                                // Uses 0 as the offset if no adapter exists yet, so a search that
                                // is still pending does not fail on a null adapter.
                                callPatientListMethod(adapterForActionBar == null ? 0 : adapterForActionBar.getCount(), "y");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            searchpatient.addTextChangedListener(new TextWatcher() {
                // Holds the pending delayed search, so a later keystroke can cancel it before it
                // runs.
                private Timer timer;
                private final long DELAY = 500;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each new keystroke cancels the pending search, so a request is only sent
                        // 500 ms after the last change.
                        if (timer != null)
                            timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        fromSearch = "y";
                        {
                            // Clearing the search field resets the tab and reloads the first page
                            // of all patients at once, without the delay.
                            if (TextUtils.isEmpty(searchpatient.getText().toString())) {
                                setAllPatientView();
                                callPatientListMethod(0, "y");
                            } else if (!TextUtils.isEmpty(searchpatient.getText().toString())) {
                                setAllPatientView();
                                // The accumulated rows are dropped before a search, so its results
                                // do not mix with the rows loaded earlier.
                                allPatientList = new ArrayList<>();
                                try {
                                    // Search only once typing has paused for DELAY ms
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Sends all_patients as "" instead of "y" for search
                                            // requests. This runs on the Timer's background
                                            // thread, not the main thread.
                                            callPatientListMethod(0, "");
                                        }
                                    }, DELAY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SMsPatientList", "bindViews()", "None");
        }
    }

    /**
     * Merges the latest page (userList) into allPatientList, marks patients whose IDs came in
     * through the Intent as chosen, and refreshes the all-patients list.
     */
    private void getPatientList() {
        try {
            // While a search is active, each reply replaces the shown rows instead of adding to
            // them.
            if (searchpatient.getText().toString().length() > 0) {

                allPatientList = new ArrayList<>();
            }

            allPatientList.addAll(userList);

            if (allPatientList != null && allPatientList.size() > 0) {

                userList = new ArrayList<>();

                // For example, with selectedlist [5, 9] and a page holding patients 3, 5 and 9,
                // patients 5 and 9 are added to selectedPatientList.
                for (int i = 0; i < allPatientList.size(); i++) {
                    if (selectedlist != null && selectedlist.size() > 0)
                        for (int j = 0; j < selectedlist.size(); j++) {
                            if (selectedlist.get(j).equals(allPatientList.get(i).getP_Id())) {
                                selectedPatientList.add(allPatientList.get(i));
                            }
                        }

                }

                // A follow-on page that is not part of a search only needs a refresh, because the
                // adapter already holds the allPatientList object that just grew. A first page or
                // a search reply builds a new adapter.
                if (adapterForActionBar != null && !fromSearch.equalsIgnoreCase("y") && offset != 0) {
                    adapterForActionBar.notifyDataSetChanged();
                } else {
                    // A new adapter starts with no checked rows, so the old positions are reset to
                    // match.
                    selectedPositions = new ArrayList<>();
                    adapterForActionBar = new SMSPatientListAdapter(SmsPatientList.this, allPatientList);
                    lv_all_patients.setAdapter(adapterForActionBar);
                }

            } else {
                // An empty reply shows an empty list and forgets the stored rows.
                userList = new ArrayList<>();
                allPatientList = new ArrayList<>();
                selectedPositions = new ArrayList<>();
                adapterForActionBar = new SMSPatientListAdapter(SmsPatientList.this, allPatientList);
                lv_all_patients.setAdapter(adapterForActionBar);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SmsPatientList", "getPatientList()", "None");
        }
    }

    /**
     * Sends a request for one page of patients at the given offset. allPatient is "y" for browsing
     * and "" for searching, and the reply comes back through sendData with the flag "patient".
     */
    private void callPatientListMethod(int offset, String allPatient) {
        try {
            String abc;
            String id1 = "";
            // Joins the chosen IDs into a comma list and skips empty ones; for example "12", ""
            // and "40" give "12,40".
            for (int i = 0; i < selectedPatientList.size(); i++) {
                if (!TextUtils.isEmpty(selectedPatientList.get(i).getP_Id())) {
                    abc = selectedPatientList.get(i).getP_Id();
                    if (!TextUtils.isEmpty(id1))
                        id1 = id1 + "," + abc;
                    else
                        id1 = id1 + abc;
                }
            }

            // Before any patient has been chosen on this screen, the IDs passed in by the caller
            // are sent instead.
            if (id1.equalsIgnoreCase("") && !selectedpatientids.equalsIgnoreCase("")) {
                id1 = selectedpatientids;
            }

            if (Global_Variable_Methods.checkinternet(SmsPatientList.this)) {
                final HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                // A missing ParentId is sent as "0".
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("clinic_id_list", cli_id);
                param.put("type", "");
                param.put("all_patients", allPatient);
                param.put("offset", String.valueOf(offset));
                param.put("search_text", searchpatient.getText().toString());
                param.put("screen", "patients");
                param.put("selected_list", id1);
                boolean isDialog = true;
                // A loading dialog is shown only for the first page of a plain listing; paging and
                // searching load quietly.
                if (offset > 0 || !TextUtils.isEmpty(searchpatient.getText().toString()))
                    isDialog = false;
                // Stores the offset so getPatientList can tell a follow-on page (offset above 0)
                // from a first page when the reply arrives.
                this.offset = offset;
                // Passes this activity as the receiver, and "patient" is the flag that sendData
                // checks for.
                new GetResponseFromAPI(SmsPatientList.this, "patient_select_lazy_loading.php", param, "patient", isDialog).execute();

            } else
                Toast.makeText(SmsPatientList.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SmsPatientList", "callPatientListMethod()", "None");
        }
    }

    @Override
    public void onClick(View v) {
        String abc;
        String id1;
        try {
            // Submit builds the same comma list of IDs as the request does, and refuses to finish
            // while nothing is chosen.
            if (v == btn_submit) {
                id1 = "";
                for (int i = 0; i < selectedPatientList.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPatientList.get(i).getP_Id())) {
                        abc = selectedPatientList.get(i).getP_Id();
                        if (!TextUtils.isEmpty(id1))
                            id1 = id1 + "," + abc;
                        else
                            id1 = id1 + abc;
                    }
                }

                SharedPreferences.Editor editor = PrefsU_Id.edit();
                if (selectedPatientList.size() == 0) {
                    Toast.makeText(SmsPatientList.this, "Please select at least one Patient", Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the chosen IDs and their count under fixed preference keys, and also
                    // returns them in the result Intent as "selectedpatientids".
                    editor.putString("SmsPatientList", id1);
                    editor.putString("SmsPatientListCount", String.valueOf(selectedPatientList.size()));
                    editor.apply();
                    // Reuses the Intent that started this screen as the result, so its extras go
                    // back with the new selection.
                    Intent intent = getIntent();
                    intent.putExtra("selectedpatientids", id1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            // The toolbar save action does exactly the same as the submit button.
            if (v == tv_save) {
                id1 = "";
                for (int i = 0; i < selectedPatientList.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPatientList.get(i).getP_Id())) {
                        abc = selectedPatientList.get(i).getP_Id();
                        if (!TextUtils.isEmpty(id1))
                            id1 = id1 + "," + abc;
                        else
                            id1 = id1 + abc;
                    }
                }

                SharedPreferences.Editor editor = PrefsU_Id.edit();
                if (selectedPatientList.size() == 0) {
                    Toast.makeText(SmsPatientList.this, "Please select at least one Patient", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putString("SmsPatientList", id1);
                    editor.putString("SmsPatientListCount", String.valueOf(selectedPatientList.size()));
                    editor.apply();
                    Intent intent = getIntent();
                    intent.putExtra("selectedpatientids", id1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            // Moves each checked row of the all-patients list into the chosen list, then switches
            // to the chosen tab.
            if (v == btn_add) {
                needCall = false;
                // This is the adapter's own list object, not a copy, so the clear below also
                // clears the adapter's checked positions.
                selectedPositions = adapterForActionBar.getSelectedPositions();

                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPositions.get(i))) {
                        String position = selectedPositions.get(i);
                        // Positions are stored as strings and index allPatientList; for example a
                        // checked row "2" adds allPatientList.get(2).
                        selectedPatientList.add(allPatientList.get(Integer.parseInt(position)));
                    }
                }
                // The added rows' positions are cleared, so a second Add does not add them again.
                selectedPositions.clear();
                setSelectedView();
            }

            // Removes the checked rows from the chosen list and shows that list again.
            if (v == btn_remove) {

                // Positions index the chosen list as it was when drawn, so they are resolved
                // against this snapshot. For example, with [A, B, C] and rows 0 and 1 checked,
                // removing A from the live list first would shift B to index 0, but tempList keeps
                // B at index 1.
                ArrayList<PatientPojo> tempList = new ArrayList<>();
                tempList.addAll(selectedPatientList);
                selectedPositions = adapterSelectedPatient.getSelectedPositions();

                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPositions.get(i))) {
                        String position = selectedPositions.get(i);
                        PatientPojo selectedPatient = tempList.get(Integer.parseInt(position));
                        selectedPatientList.remove(selectedPatient);
                        // The ID is also removed from the Intent's IDs, so later pages in
                        // getPatientList do not mark this patient as chosen again.
                        selectedlist.remove(selectedPatient.getP_Id());
                    }
                }

                selectedPositions = new ArrayList<>();
                // A new adapter starts with no checked rows, matching the reset positions above.
                adapterSelectedPatient = new SMSPatientListAdapter(SmsPatientList.this, selectedPatientList);
                lv_selected_patients.setAdapter(adapterSelectedPatient);

            }
            // Tapping the toolbar logo or title leaves for the home screen without returning a
            // result.
            if (v == imageView || v == textView) {
                Intent intent1 = new Intent(SmsPatientList.this, Home.class);
                startActivity(intent1);
                finish();
            }

            // Going back to the all-patients tab reloads from the first page, because
            // setAllPatientView empties the stored rows.
            if (v == tv_all_patients) {
                isAllPatient = true;
                setAllPatientView();
                callPatientListMethod(0, "y");
            }

            if (v == tv_selected) {
                isAllPatient = false;
                setSelectedView();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SmsPatientList", "onClick()", "None");
        }
    }

    /**
     * Indicator views under the two tabs: setAllPatientView shows view1 and view4, and
     * setSelectedView shows view2 and view3.
     */
    View view1, view2, view3, view4;
    TextView tv_all_patients, tv_selected;

    /**
     * Styles the all-patients tab as active, shows its list and the search field, and clears the
     * loaded rows and checked positions so the next reply starts a fresh list.
     */
    private void setAllPatientView() {
        try {
            selectedPositions = new ArrayList<>();
            allPatientList = new ArrayList<>();
            tv_selected.setTextColor(Color.parseColor("#CCCCCC"));
            tv_selected.setBackgroundColor(Color.parseColor("#567E3A"));
            tv_selected.setTypeface(null, Typeface.NORMAL);
            tv_all_patients.setTextColor(Color.parseColor("#FFFFFF"));
            tv_all_patients.setTypeface(null, Typeface.BOLD);
            // setBackground needs API 16, so older versions fall back to a plain background
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tv_all_patients.setBackground(getResources().getDrawable(R.drawable.green));
            } else {
                tv_all_patients.setBackgroundColor(Color.parseColor("#0F3602"));
            }
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.VISIBLE);
            lv_all_patients.setVisibility(View.VISIBLE);
            searchpatient.setVisibility(View.VISIBLE);
            lv_selected_patients.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the chosen tab as active, hides the all-patients list, and builds a new adapter over
     * the current selectedPatientList object. The search field is left as it is.
     */
    private void setSelectedView() {
        try {
            tv_all_patients.setTextColor(Color.parseColor("#CCCCCC"));
            tv_all_patients.setBackgroundColor(Color.parseColor("#567E3A"));
            tv_all_patients.setTypeface(null, Typeface.NORMAL);

            tv_selected.setTextColor(Color.parseColor("#FFFFFF"));
            tv_selected.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tv_selected.setBackground(getResources().getDrawable(R.drawable.green));
            } else {
                tv_selected.setBackgroundColor(Color.parseColor("#0F3602"));
            }
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            lv_all_patients.setVisibility(View.GONE);
            lv_selected_patients.setVisibility(View.VISIBLE);

            selectedPositions = new ArrayList<>();
            adapterSelectedPatient = new SMSPatientListAdapter(SmsPatientList.this, selectedPatientList);
            lv_selected_patients.setAdapter(adapterSelectedPatient);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives each API reply. Paged patient data is parsed with Gson and passed to
     * getPatientList; a "payment" flag only shows a toast.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws if resp_status or resp_message is missing, so such a reply goes
            // straight to the catch and changes nothing.
            String resp_status = jsonObject.getString("resp_status");
            jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<PatientPojo>>() {
            }.getType();

            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("patient")) {

                    JSONArray all_patient_list = jsonObject.getJSONArray("patient_list");
                    JSONArray selected_patient_list = jsonObject.getJSONArray("selected_patient_list");
                    // The server's selected list replaces the local chosen list on every patient
                    // reply, so picks made on this screen must already have been sent in
                    // selected_list to survive.
                    selectedPatientList = (ArrayList<PatientPojo>) gson.fromJson(selected_patient_list.toString(), type);
                    userList = gson.fromJson(all_patient_list.toString(), type);

                    // A page with fewer than 150 rows is treated as the last one, so the footer
                    // spinner is removed; a page of exactly 150 keeps it.
                    if (userList.size() < 150)
                        lv_all_patients.removeFooterView(progressBar);
                    getPatientList();

                } else if (flag.equalsIgnoreCase("payment")) {

                    Toast.makeText(SmsPatientList.this, "Transaction success", Toast.LENGTH_SHORT).show();

                }
            } else {
                // Any status other than "1" clears the all-patients list.
                userList = new ArrayList<>();
                selectedPositions = new ArrayList<>();
                adapterForActionBar = new SMSPatientListAdapter(SmsPatientList.this, userList);
                lv_all_patients.setAdapter(adapterForActionBar);
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(SmsPatientList.this, userId, e, "SmsPatientList", "GetColorCodes()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Asks before leaving; confirming returns RESULT_CANCELED with an empty ID list, and
            // cancelling stays on this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to exit without saving patients?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                Intent intent = getIntent();
                                intent.putExtra("selectedpatientids", "");
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws either list: one row for each patient with a checkbox and an add or remove icon, and
     * it records checked rows as position strings for the Add and Remove buttons.
     */
    public class SMSPatientListAdapter extends BaseAdapter implements Filterable {
        /**
         * Copy of the full list taken at the first filter, so each later filter searches every row
         * and not the last result.
         */
        private List<PatientPojo> orig;
        Activity context;
        List<PatientPojo> alllist;
        String salespersoningetview = "";

        public class ViewHolder {
            TextView clinicname;
            CheckBox chkbx;
            ImageView iv_add, iv_remove;
        }

        /**
         * Checked row positions as strings; the activity reads this live list through
         * getSelectedPositions.
         */
        private ArrayList<String> selectedPositions = new ArrayList<>();
        private ArrayList<String> selectedPatientIds = new ArrayList<>();
        public ArrayList<String> pidlist = new ArrayList<>();

        public SMSPatientListAdapter(Activity context,
                                     List<PatientPojo> forwarddoctorlist) {
            this.context = context;
            alllist = forwarddoctorlist;
            this.selectedPositions = selectedPositions;
            this.pidlist = pidlist;

        }

        @SuppressWarnings("deprecation")
        @Override
        public int getCount() {
            int size = 0;
            try {
                // An exception here, such as from a null list, is logged and the count falls back
                // to 0.
                size = alllist.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(
                        context,
                        userId,
                        e,
                        "SmsPatientList", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = alllist.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(
                        context,
                        userId,
                        e,
                        "SmsPatientList", "getItem()", "None");
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs are not stable when rows move.
            return position;
        }


        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            try {
                final ViewHolder viewHolder;
                // A recycled row reuses the views stored in its tag; a new row is inflated and its
                // views are looked up once.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.sms_patient_list_item,
                            null);
                    viewHolder.clinicname = (TextView) view.findViewById(R.id.patient_name);
                    viewHolder.chkbx = (CheckBox) view.findViewById(R.id.chkbx_patientlist);
                    viewHolder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
                    viewHolder.iv_remove = (ImageView) view.findViewById(R.id.iv_remove);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                String p_name = alllist.get(position).getP_Name();
                // Names longer than 15 characters are cut; for example a 20-character name shows
                // its first 15 characters followed by "...".
                if (alllist.get(position).getP_Name().length() > 15) {
                    p_name = p_name.substring(0, 15) + "...";

                }
                salespersoningetview = p_name + " - " + alllist.get(position).getP_Mobile_No();

                viewHolder.clinicname.setText(salespersoningetview);
                viewHolder.chkbx
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // Checking a row records its position. Unchecking removes both
                                    // the position and the patient ID, so the checkbox is not
                                    // ticked again on the next redraw.
                                    if (viewHolder.chkbx.isChecked()) {
                                        viewHolder.chkbx.setChecked(true);
                                        selectedPositions.add(String.valueOf(position));
                                    } else {
                                        selectedPositions.remove(String.valueOf(position));
                                        pidlist.remove(alllist.get(position).getP_Id());
                                        viewHolder.chkbx.setChecked(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                String abc;
                // Turns each checked position into that patient's ID in pidlist, skipping IDs
                // already there; the ID list is what sets the checkboxes below.
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (!TextUtils.isEmpty(selectedPositions.get(i))) {
                        abc = selectedPositions.get(i);

                        for (int j = 0; j < alllist.size(); j++) {
                            if (alllist.get(j).getP_Id().equalsIgnoreCase(alllist.get(Integer.parseInt(abc)).getP_Id()))
                                if (!pidlist.contains(alllist.get(Integer.parseInt(abc)).getP_Id()))
                                    pidlist.add(alllist.get(j).getP_Id());

                        }
                    }
                }


                // Sets the checkbox state on every draw, so a recycled row does not keep the tick
                // of the patient it showed before.
                viewHolder.chkbx.setChecked(pidlist.contains(alllist.get(position).getP_Id()));

                if (isAllPatient) {
                    viewHolder.iv_add.setVisibility(View.VISIBLE);
                    viewHolder.iv_remove.setVisibility(View.GONE);
                } else {
                    viewHolder.iv_add.setVisibility(View.GONE);
                    viewHolder.iv_remove.setVisibility(View.VISIBLE);
                }

                // The position is kept in the icon's tag, and the click reads it back at that
                // moment.
                viewHolder.iv_add.setTag(position);
                viewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Toast.makeText(context, "Patient added to list", Toast.LENGTH_SHORT).show();
                            int pos = (int) viewHolder.iv_add.getTag();
                            // Moves the patient from the all-patients list to the chosen list and
                            // refreshes this adapter; the tag position indexes allPatientList.
                            PatientPojo selectedPatient = allPatientList.get(pos);
                            selectedPatientIds.add(selectedPatient.getP_Id());
                            selectedPatientList.add(selectedPatient);
                            allPatientList.remove(selectedPatient);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.iv_remove.setTag(position);
                viewHolder.iv_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int pos = (int) viewHolder.iv_remove.getTag();
                            // Moves the patient from the chosen list back to the all-patients
                            // list, and drops its ID from the Intent's IDs so later pages do not
                            // select it again.
                            PatientPojo selectedPatient = selectedPatientList.get(pos);
                            Toast.makeText(context, "Patient removed from list", Toast.LENGTH_SHORT).show();

                            selectedPatientIds.remove(selectedPatient.getP_Id());
                            selectedPatientList.remove(selectedPatient);
                            selectedlist.remove(selectedPatient.getP_Id());
                            allPatientList.add(selectedPatient);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(
                        context,
                        userId,
                        e,
                        "SmsPatientList", "getView()", "None");
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings({"unused", "unchecked"})
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    final FilterResults oReturn = new FilterResults();
                    List<PatientPojo> results = new ArrayList<PatientPojo>();
                    try {
                        if (orig == null)
                            orig = alllist;

                        if (constraint != null) {
                            if (orig != null && orig.size() > 0) {
                                for (final PatientPojo g : orig) {
                                    if ((g.getP_Name() + " - " + g.getP_Mobile_No()).toLowerCase()
                                            .contains(constraint.toString()))
                                        results.add(g);
                                }
                            }
                            oReturn.values = results;
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(context, userId, e, "SmsPatientList", "filter()", "None");
                    }
                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {

                        // Replaces the list shown by this adapter with the filtered rows.
                        alllist = (ArrayList<PatientPojo>) results.values;
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(context, userId, e, "SmsPatientList", "PublishResult()", "None");
                    }
                }
            };
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy, so changes made by the caller also change this
         * adapter's state.
         */
        public ArrayList<String> getSelectedPositions() {
            return selectedPositions;
        }

        /**
         * IDs of patients moved by the add icons, minus any moved back by the remove icons.
         */
        public ArrayList<String> getSelectedPatientIds() {
            return selectedPatientIds;
        }
    }
}
