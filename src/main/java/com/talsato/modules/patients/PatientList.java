/*
 * Shows a doctor's patients in two tabs, current and all, each a paged ListView filled from a
 * remote endpoint, plus a search box that queries the server. Every load goes through
 * callPatientListMethod, which posts the doctor, clinic ids, tab type, offset and search text.
 * sendData gets the reply and picks the target list by the isfrom field, not by what was
 * requested, then getCurrentPatientList or getPatientList appends or replaces rows. Tab clicks,
 * pull-to-refresh, clinic selection, returning from AddPatient and clearing the search each reset
 * a list and request offset 0.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.LazyLoader;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientList extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Static handle to the running instance, set in bindViews, so other code can reach this
     * activity without a reference being passed in.
     */
    public static Activity p_d;
    /**
     * Static per-row labels built as patient name, a space, then patient id; rebuilt in full after
     * each page from whichever list was just loaded, so it reflects the last tab filled.
     */
    static String[] pid;
    /**
     * Static array sized to the loaded list alongside pid each time a page arrives.
     */
    static String[] patient;
    Button btn_add_patient;
    View app;
    String PatientName;
    String Mobileno;
    LayoutInflater inflater;
    AutoCompleteTextView et_search;
    TextView tv_title_current_patients;
    TextView tv_title_all_patients;
    DBHelper myDb;
    /**
     * Last page of the all-patients reply; getPatientList copies it into allPatientList and then
     * swaps in a fresh empty list so the same page is never appended twice.
     */
    List<PatientPojo> responseAllPatients = new ArrayList<>();
    /**
     * Last page of the current-patients reply, drained into currentPatientList the same way.
     */
    List<PatientPojo> responseCurrentPatientList = new ArrayList<>();
    /**
     * Row details passed to the dashboard, by index: 0 id, 1 name, 2 mobile, 3 age, 4 email, 5
     * gender, 6 logged-in user id.
     */
    ArrayList<String> Patientlist;
    private TextView textView;
    /**
     * Comma-joined clinic ids from preferences, or the ids returned by the clinic picker; sent as
     * clinic_id_list on every request.
     */
    private String cli_id;
    /**
     * Points at whichever backing list matches the active tab when a row is tapped.
     */
    List<PatientPojo> userList;
    private ImageView imageView;
    private ProgressBar progressBar, progressBarAll;
    /**
     * Clinics parsed from the local database; its size decides the toolbar title and it is passed
     * to the clinic picker.
     */
    public List<ClinicPojo> userListclinic;
    private PatientListAdapter allPatientAdapter;
    private PatientListAdapter currentPatientAdapter;
    private ImageView arrow;
    ListView lv_current, lv_all;
    SwipeRefreshLayout swipeRefreshLayoutAll, swipeRefreshLayoutCurrent;
    View view1, view2, view3, view4;
    /**
     * Declared but never written here; holds no list state.
     */
    private Parcelable state;
    private SharedPreferences PrefsU_Id;
    String userId;
    EditText mobileInput, nameInput;
    /**
     * Rows shown in the current tab; the adapter holds this same list, so replacing the field
     * needs a new adapter while appending only needs notifyDataSetChanged.
     */
    private List<PatientPojo> currentPatientList = new ArrayList<>();
    /**
     * Rows shown in the all-patients tab, including search results; same sharing rule as
     * currentPatientList.
     */
    private List<PatientPojo> allPatientList = new ArrayList<>();
    /**
     * Active tab, "current" or "all"; sendData uses it to route every reply, and typing a search
     * switches it to "all".
     */
    private String isfrom = "current";
    private String fromSearch = "n";
    /**
     * Offset of the latest request; the list builders read it to choose between appending to the
     * adapter (non-zero) and installing a new one (zero).
     */
    private int offset = 0;
    /**
     * True from the first request in onCreate until a patient reply reaches sendData, so onResume
     * does not send a second offset-0 request meanwhile.
     */
    private boolean isCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Outside the try so the superclass call always runs even if layout binding fails.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_patient_details);
            bindViews();
            // Without a connection nothing is requested and both lists stay empty until a later
            // trigger.
            if (Global_Variable_Methods.checkinternet(PatientList.this)) {
                currentPatientList = new ArrayList<>();
                // Set before the request so that an onResume arriving before the reply skips its
                // own reload.
                isCalled = true;
                callPatientListMethod("current", 0, "n");
            } else {
                Toast.makeText(this, "Please check internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onCreate()", "None");
        }
    }

    /**
     * Wires toolbar, tabs, lists and search box, and must run before any request, since
     * callPatientListMethod reads PrefsU_Id, userId, cli_id and et_search that are set here.
     */
    public void bindViews() {
        try {
            //Toolbar
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_patientdetail);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            myDb = new DBHelper(PatientList.this);
            // Empty string when no user id is stored; it is still sent as doc_id.
            userId = PrefsU_Id.getString("U_Id", "");

            swipeRefreshLayoutCurrent = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);
            swipeRefreshLayoutCurrent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // Pull-to-refresh reloads only the current tab from offset 0.
                    refreshCurrentPatients();
                }
            });

            swipeRefreshLayoutAll = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutAll);
            swipeRefreshLayoutAll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // Pull-to-refresh on the all tab reloads from offset 0 with all_patients "y".
                    refreshAllPatients();
                }
            });

            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(userId);
            // Gson returns null for a null or empty JSON string, which the null check below
            // covers.
            userListclinic = gson.fromJson(clinics, type1);
            // More than one clinic shows an aggregate title. Otherwise the only clinic, if any,
            // becomes the global selection, with backticks shown as apostrophes.
            if (userListclinic != null) {
                if (userListclinic.size() > 1) {
                    // The polyclinic preference only changes the wording of the aggregate title.
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                        textView.setText("All Departments");
                    } else {
                        textView.setText("All Clinics");
                    }
                } else if (!userListclinic.isEmpty()) {
                    // With exactly one clinic, its id and name are written to globals for later
                    // screens; zero clinics leaves the title and globals untouched.
                    Global_Variable_Methods.clinic_id = userListclinic.get(0).getCli_id();
                    Global_Variable_Methods.clinic_nameforpatientDetail = userListclinic.get(0).getCli_name().replace("`", "'");
                    textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
                }
            }

            tv_title_current_patients = (TextView) findViewById(R.id.tv_title_current_patients);
            tv_title_current_patients.setOnClickListener(this);
            tv_title_all_patients = (TextView) findViewById(R.id.tv_title_all_patients);
            tv_title_all_patients.setOnClickListener(this);

            view1 = (View) findViewById(R.id.view_current_up);

            view2 = (View) findViewById(R.id.view_current_down);

            view3 = (View) findViewById(R.id.view_all_up);

            view4 = (View) findViewById(R.id.view_all_down);

            // Published after the views exist so outside code sees a bound activity.
            p_d = PatientList.this;

            btn_add_patient = (Button) findViewById(R.id.addpatient);
            // Clearing the transformation method stops the button from uppercasing its label.
            btn_add_patient.setTransformationMethod(null);

            et_search = (AutoCompleteTextView) findViewById(R.id.search);
            lv_current = (ListView) findViewById(R.id.lv_current);
            lv_all = (ListView) findViewById(R.id.lv_all);

            // Each list gets its own ProgressBar because one view can only be the footer of one
            // list.
            progressBar = new ProgressBar(PatientList.this);
            progressBarAll = new ProgressBar(PatientList.this);

            // Both lists share this activity's onItemClick, which looks at isfrom to know which
            // list was tapped.
            lv_current.setOnItemClickListener(this);

            // Each list has its own ProgressBar as loading footer, since a view has one parent.
            // sendData removes it once a short page shows there is nothing more to load.
            lv_current.addFooterView(progressBar);

            lv_current.setOnScrollListener(new LazyLoader() {
                @Override
                public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Loads another page once the first visible row passes index 100, using the
                    // adapter's row count as offset; for example after two full pages of 150 rows
                    // the next request asks for offset 300.
                    if (firstVisibleItem > 100) {
                        callPatientListMethod("current", currentPatientAdapter == null ? 0 : currentPatientAdapter.getCount(), "n");
                    }
                }
            });

            lv_all.setOnItemClickListener(this);

            lv_all.addFooterView(progressBarAll);

            lv_all.setOnScrollListener(new LazyLoader() {
                @Override
                public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem > 100) {
                        // The all tab pages with all_patients "y" and an empty type, the same
                        // parameters as a tab click or refresh, only with a non-zero offset.
                        callPatientListMethod("", allPatientAdapter == null ? 0 : allPatientAdapter.getCount(), "y");
                    }
                }
            });


            Mobileno = "";
            PatientName = "";

            // Starts with the stored clinic ids; the clinic picker can replace them in
            // onActivityResult.
            cli_id = PrefsU_Id.getString("clinicIds", "");
            et_search.addTextChangedListener(new TextWatcher() {
                // Debounce delay: a search request is only sent after typing pauses for this long.
                private final long DELAY = 500; // milliseconds
                private Timer timer;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    try {
                        if (timer != null) {
                            // Cancelling the pending timer on every keystroke means only the last
                            // change within 500 ms produces a request.
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Written on every change but not read anywhere in this class.
                        fromSearch = "y";
                        // Typing while on the current tab restyles the bar as the all tab and
                        // hides the current tab title and all four indicator views, since search
                        // results are shown in the all list.
                        if (isfrom.equalsIgnoreCase("current") && !TextUtils.isEmpty(et_search.getText().toString())) {
                            tv_title_current_patients.setTextColor(Color.parseColor("#CCCCCC"));
                            tv_title_all_patients.setTextColor(Color.parseColor("#FFFFFF"));
                            tv_title_current_patients.setBackgroundColor(Color.parseColor("#567E3A"));
                            tv_title_current_patients.setTypeface(null, Typeface.NORMAL);
                            tv_title_all_patients.setTypeface(null, Typeface.BOLD);

                            // Below KitKat the selected tab gets a flat dark colour instead of the
                            // green drawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                tv_title_all_patients.setBackground(getResources().getDrawable(R.drawable.green));
                            } else {
                                tv_title_all_patients.setBackgroundColor(Color.parseColor("#0F3602"));
                            }
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                            view3.setVisibility(View.GONE);
                            view4.setVisibility(View.GONE);
                            tv_title_current_patients.setVisibility(View.GONE);
                        }
                        // A cleared box restores the current tab title and reloads whichever tab
                        // isfrom names; because typing sets isfrom to "all", clearing a search
                        // after starting on the current tab lands on the all tab.
                        if (TextUtils.isEmpty(et_search.getText().toString())) {
                            tv_title_current_patients.setVisibility(View.VISIBLE);
                            if (isfrom.equalsIgnoreCase("current")) {
                                tv_title_current_patients.setTextColor(Color.parseColor("#FFFFFF"));
                                tv_title_all_patients.setTextColor(Color.parseColor("#CCCCCC"));
                                tv_title_all_patients.setBackgroundColor(Color.parseColor("#567E3A"));
                                tv_title_all_patients.setTypeface(null, Typeface.NORMAL);
                                tv_title_current_patients.setTypeface(null, Typeface.BOLD);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    tv_title_current_patients.setBackground(getResources().getDrawable(R.drawable.green));
                                } else {
                                    tv_title_current_patients.setBackgroundColor(Color.parseColor("#0F3602"));
                                }

                                // Current tab selected: view1 and view4 are visible, view2 and
                                // view3 hidden; the all tab uses the opposite pair.
                                view1.setVisibility(View.VISIBLE);
                                view2.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                                view4.setVisibility(View.VISIBLE);

                                currentPatientList = new ArrayList<>();
                                // Offset 0 with an empty search makes callPatientListMethod show
                                // its loading dialog.
                                callPatientListMethod("current", 0, "n");
                            } else {
                                tv_title_current_patients.setTextColor(Color.parseColor("#CCCCCC"));
                                tv_title_all_patients.setTextColor(Color.parseColor("#FFFFFF"));
                                tv_title_current_patients.setBackgroundColor(Color.parseColor("#567E3A"));
                                tv_title_current_patients.setTypeface(null, Typeface.NORMAL);
                                tv_title_all_patients.setTypeface(null, Typeface.BOLD);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    tv_title_all_patients.setBackground(getResources().getDrawable(R.drawable.green));
                                } else {
                                    tv_title_all_patients.setBackgroundColor(Color.parseColor("#0F3602"));
                                }
                                view1.setVisibility(View.GONE);
                                view2.setVisibility(View.VISIBLE);
                                view3.setVisibility(View.VISIBLE);
                                view4.setVisibility(View.GONE);

                                allPatientList = new ArrayList<>();
                                callPatientListMethod("", 0, "y");
                            }
                        } else {
                            // Reset before the delayed request so the search reply fills an empty
                            // list rather than being appended after the previous rows.
                            allPatientList = new ArrayList<>();
                            if (et_search.getText().toString().length() > 0) {
                                // Search results are always routed to the all list by sendData,
                                // whichever tab was open.
                                isfrom = "all";
                                try {
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Runs on the Timer's own background thread after 500
                                            // ms; type and all_patients are both empty, which is
                                            // how a search request differs from a tab load.
                                            callPatientListMethod("", 0, "");
                                        }
                                    }, 500);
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
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "bindViews()", "None");
        }
    }

    /**
     * Stops the swipe spinner right after sending, not when the reply arrives; progress is then
     * shown by the request's own dialog.
     */
    private void refreshCurrentPatients() {
        try {
            currentPatientList = new ArrayList<>();
            callPatientListMethod("current", 0, "n");
            swipeRefreshLayoutCurrent.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAllPatients() {
        try {
            allPatientList = new ArrayList<>();
            callPatientListMethod("", 0, "y");
            swipeRefreshLayoutAll.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the latest all-patients page into allPatientList and shows it; cli_id is not read
     * here, the request already carried it.
     */
    private void getPatientList(String cli_id) {
        try {
            // Showing the all list also hides the current one, so the visible list always follows
            // the last reply.
            swipeRefreshLayoutCurrent.setVisibility(View.GONE);
            swipeRefreshLayoutAll.setVisibility(View.VISIBLE);
            // A search of three or more characters replaces the list with the reply instead of
            // appending; shorter texts rely on afterTextChanged having already reset the list.
            if (et_search.getText().toString().length() > 2) {
                allPatientList = new ArrayList<>();
            }
            allPatientList.addAll(responseAllPatients);
            patient = new String[allPatientList.size()];
            pid = new String[allPatientList.size()];
            if (allPatientList != null && allPatientList.size() > 0) {
                // Emptying the page buffer after the copy keeps a repeated call from adding the
                // same rows twice.
                responseAllPatients = new ArrayList<>();
                for (int i = 0; i < allPatientList.size(); i++) {
                    pid[i] = allPatientList.get(i).getP_Name() + " " + allPatientList.get(i).getP_Id();
                }

                // Appended pages keep the existing adapter so the scroll position is kept. The
                // first page, at offset 0, and a page that replaced the list for a search get a
                // new adapter.
                if (allPatientAdapter != null && offset != 0 && et_search.getText().toString().length() <= 2) {
                    allPatientAdapter.notifyDataSetChanged();
                } else {
                    allPatientAdapter = new PatientListAdapter(this, allPatientList, this);
                    lv_all.setAdapter(allPatientAdapter);
                }
            } else {
                // An empty combined result clears both lists and installs an empty adapter so old
                // rows disappear; an empty later page added to a non-empty list does not reach
                // here.
                responseAllPatients = new ArrayList<>();
                allPatientList = new ArrayList<>();
                allPatientAdapter = new PatientListAdapter(this, allPatientList, this);
                lv_all.setAdapter(allPatientAdapter);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "getPatientList()", "None");
        }
    }

    /**
     * Same merge as getPatientList for the current tab, without any search rule: offset 0 installs
     * a new adapter and later pages only notify the existing one.
     */
    private void getCurrentPatientList(String cli_id) {
        try {
            swipeRefreshLayoutAll.setVisibility(View.GONE);
            swipeRefreshLayoutCurrent.setVisibility(View.VISIBLE);
            // Appends to the list already shown; callers reset currentPatientList before an
            // offset-0 request, so that load starts from empty.
            currentPatientList.addAll(responseCurrentPatientList);
            patient = new String[currentPatientList.size()];
            pid = new String[currentPatientList.size()];
            if (currentPatientList != null && currentPatientList.size() > 0) {
                responseCurrentPatientList = new ArrayList<>();
                for (int i = 0; i < currentPatientList.size(); i++) {
                    pid[i] = currentPatientList.get(i).getP_Name() + " " + currentPatientList.get(i).getP_Id();
                }

                if (currentPatientAdapter != null && offset != 0) {
                    currentPatientAdapter.notifyDataSetChanged();
                } else {
                    currentPatientAdapter = new PatientListAdapter(this, currentPatientList, this);
                    lv_current.setAdapter(currentPatientAdapter);
                }

            } else {
                responseCurrentPatientList = new ArrayList<>();
                currentPatientList = new ArrayList<>();
                currentPatientAdapter = new PatientListAdapter(this, currentPatientList, this);
                lv_current.setAdapter(currentPatientAdapter);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "getPatientList()", "None");
        }
    }

    //Check call permission
    private void checkForPermissionMarshmallow(String num) {
        // Only acts on Android M and above; the offline dialog handles older versions itself.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ArrayList<String> strings = new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        strings.add(Manifest.permission.CALL_PHONE);
                    }
                    String[] permissions = new String[strings.size()];
                    int i = 0;
                    for (String str : strings) {
                        permissions[i] = str;
                        i++;
                    }
                    // Request code 1212 is matched in onRequestPermissionsResult; after a grant
                    // nothing dials automatically, so the user taps call again.
                    requestPermissions(permissions, 1212);
                } else {
                    // ACTION_CALL dials directly without showing the dialer, which is why
                    // CALL_PHONE must be granted first.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                    startActivity(callIntent);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "checkForPermissionMarshmallow()", "None");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionDenied = false;
        // Only the call permission request uses 1212; other codes are ignored.
        if (requestCode == 1212) {
            try {
                if (grantResults.length > 0) {
                    // Any single denial counts as a refusal and stops the scan.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionDenied = true;
                            break;
                        }
                    }
                }
                if (permissionDenied) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PatientList.this);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Flag marks that the user was sent to the app settings page;
                                // onResume clears it on return.
                                Global_Variable_Methods.fromAppSettingPage = true;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Opens this app's system details page where permissions can be
                                // switched on; code 111 is not handled in onActivityResult.
                                startActivityForResult(intent, 111);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onRequestPermissionsResult()", "None");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            // Clearing the flag on return means it is only set while the settings page is open.
            if (Global_Variable_Methods.fromAppSettingPage) {
                Global_Variable_Methods.fromAppSettingPage = false;
            }

            // Reloads only after returning from AddPatient or after a patient update flag was
            // raised elsewhere; other resumes keep the lists as they are.
            if (Global_Variable_Methods.getComingFromThisActivity() instanceof AddPatient || Global_Variable_Methods.ispatientUpdate) {
                Global_Variable_Methods.ispatientUpdate = false;
                // Marks this screen as the last one visited, so the next resume does not reload
                // again for the same AddPatient visit.
                Global_Variable_Methods.setComingFromThisActivity(PatientList.this);
                PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");

                // Stored clinic ids are read again here, so a clinic choice made earlier through
                // the picker is replaced by the stored ids, and the title goes back to the
                // aggregate wording to match.
                cli_id = PrefsU_Id.getString("clinicIds", "");

                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    textView.setText("All Departments");
                } else {
                    textView.setText("All Clinics");
                }

                if (isfrom.equalsIgnoreCase("current")) {
                    currentPatientList = new ArrayList<>();
                    currentPatientAdapter = new PatientListAdapter(this, currentPatientList, this);
                    lv_current.setAdapter(currentPatientAdapter);
                    // If the onCreate request has not been answered yet, it already covers this
                    // reload.
                    if (!isCalled) {
                        callPatientListMethod("current", 0, "n");
                    }
                } else {
                    allPatientList = new ArrayList<>();
                    allPatientAdapter = new PatientListAdapter(this, allPatientList, this);
                    lv_current.setAdapter(allPatientAdapter);
                    if (!isCalled) {
                        callPatientListMethod("", 0, "y");
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onResume()", "None");
        }
    }

    /**
     * Sends one list request and records offset for the reply handlers. type "current" with
     * all_patients "n" loads the current tab, "" with "y" the all tab, and "" with "" a search;
     * the reply is handled by sendData under flag "patient".
     */
    private void callPatientListMethod(String type, int offset, String allPatient) {
        try {
            if (Global_Variable_Methods.checkinternet(PatientList.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("clinic_id_list", cli_id);
                param.put("type", type);
                param.put("all_patients", allPatient);
                param.put("offset", String.valueOf(offset));
                // The raw search text is sent as typed; an empty box sends an empty string.
                param.put("search_text", et_search.getText().toString().length() > 0 ? et_search.getText().toString() : "");
                param.put("screen", "patients");
                boolean isDialog = true;
                // The blocking dialog appears only for a first page without search, so scrolling
                // and typing are not interrupted.
                if (offset > 0 || !TextUtils.isEmpty(et_search.getText().toString())) {
                    isDialog = false;
                }
                // Stored before sending, so a reply is compared against the most recent request,
                // not the one it answers.
                this.offset = offset;
                new GetResponseFromAPI(PatientList.this, "patient_select_lazy_loading.php", param, "patient", isDialog).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "callPatientListMethod()", "None");
        }
    }


    /**
     * Opens AddPatient in create mode only if the local access record for patient activities
     * grants add rights as "y"; otherwise shows a toast.
     */
    public void AddPatient(View view) {
        try {
            if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "patient").getAccess_add().equalsIgnoreCase("y")) {
                Intent i = new Intent(PatientList.this, AddPatient.class);
                // "n" for Edit makes AddPatient open as a new-patient form rather than an edit.
                i.putExtra("Edit", "n");
                PatientList.this.startActivity(i);
            } else {
                Toast.makeText(PatientList.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "AddPatient()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void sendData(String json, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<PatientPojo>>() {
            }.getType();
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("patient")) {
                    // Any patient reply ends the guard set in onCreate, so later resumes may
                    // reload.
                    isCalled = false;
                    JSONArray all_patient_list = jsonObject.getJSONArray("patient_list");
                    // The tab open now, not the request type, decides which list the page fills;
                    // switching tabs while a request is in flight puts its rows into the other
                    // list.
                    if (isfrom.equalsIgnoreCase("current")) {
                        responseCurrentPatientList = gson.fromJson(all_patient_list.toString(), type);
                        // A page shorter than 150 rows is taken as the last one, so the footer
                        // spinner is removed; for example a page of 120 rows removes it, a page of
                        // 150 keeps it for another load.
                        if (responseCurrentPatientList.size() < 150) {
                            lv_current.removeFooterView(progressBar);
                        }
                        getCurrentPatientList(cli_id);
                    } else {
                        responseAllPatients = gson.fromJson(all_patient_list.toString(), type);
                        if (responseAllPatients.size() < 150) {
                            lv_all.removeFooterView(progressBarAll);
                        }
                        getPatientList(cli_id);
                    }
                } else if (flag.equalsIgnoreCase("payment")) {
                    Toast.makeText(PatientList.this, "Transaction success", Toast.LENGTH_SHORT).show();
                } else if (flag.equalsIgnoreCase("doctor_list")) {
                    Type type3 = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    JSONArray docarray = jsonObject.getJSONArray("doctor_list");
                    List<DoctorPojo> tDocList = gson.fromJson(docarray.toString(), type3);
                    // A placeholder doctor with id "0" and name "---" is put first so the
                    // adapter's doctor list always starts with a no-choice entry.
                    DoctorPojo dp = new DoctorPojo();
                    dp.setDoc_Id("0");
                    dp.setDoc_First_Name("---");
                    dp.setDoc_Last_Name("");
                    tDocList.add(0, dp);
                    if (isfrom.equalsIgnoreCase("current")) {
                        if (currentPatientAdapter != null)
                            currentPatientAdapter.setDocList(tDocList);
                    } else {
                        if (allPatientAdapter != null)
                            allPatientAdapter.setDocList(tDocList);
                    }
                }
            } else if (flag.equalsIgnoreCase("patient")) {
                // A list reply whose resp_status is not "1" empties both lists and puts an empty
                // adapter on each.
                currentPatientList = new ArrayList<>();
                allPatientList = new ArrayList<>();
                currentPatientAdapter = new PatientListAdapter(this, currentPatientList, this);
                lv_current.setAdapter(currentPatientAdapter);
                allPatientAdapter = new PatientListAdapter(this, allPatientList, this);
                lv_all.setAdapter(allPatientAdapter);
            } else {
                // Failures other than a patient list just show the server's message.
                Toast.makeText(PatientList.this, resp_message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // The last argument differs from the other handlers, marking errors raised while
            // handling a server reply.
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "sendData()", "yes");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 123 is the clinic picker started from the toolbar; 1234 is handled the same way. The
            // reload runs even when no data comes back.
            if (requestCode == 123 || requestCode == 1234) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        String ids = data.getExtras().getString("ids");
                        String name = data.getExtras().getString("name");
                        // The picker returns comma-joined ids and a display name that replace the
                        // clinic filter and title until onResume reloads the stored ids.
                        cli_id = ids;
                        textView.setText(name);
                    }
                }
                // Marking this screen as last visited keeps onResume from also reloading after the
                // picker closes.
                Global_Variable_Methods.setComingFromThisActivity(PatientList.this);
                if (isfrom.equalsIgnoreCase("current")) {
                    currentPatientList = new ArrayList<>();
                    callPatientListMethod("current", 0, "n");
                } else {
                    allPatientList = new ArrayList<>();
                    callPatientListMethod("", 0, "y");
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onActivityResult()", "None");
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        try {
            // Tapping the toolbar title or arrow opens the clinic picker with the clinic list
            // parsed in bindViews.
            if (view == textView || view == arrow) {
                Intent intent = new Intent(PatientList.this, ClinicList.class);
                intent.putExtra("isfrom", "PatientDetail");
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);

            }
            if (view == imageView) {
                Intent intent = new Intent(PatientList.this, Home.class);
                startActivity(intent);
                // Returning home closes this screen instead of keeping it on the back stack.
                finish();
            }

            // The current tab: reset its list, style it as selected and load from offset 0.
            if (view == tv_title_current_patients) {
                isfrom = "current";
                currentPatientList = new ArrayList<>();
                tv_title_current_patients.setTextColor(Color.parseColor("#FFFFFF"));
                tv_title_all_patients.setTextColor(Color.parseColor("#CCCCCC"));
                tv_title_all_patients.setBackgroundColor(Color.parseColor("#567E3A"));
                tv_title_all_patients.setTypeface(null, Typeface.NORMAL);
                tv_title_current_patients.setTypeface(null, Typeface.BOLD);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tv_title_current_patients.setBackground(getResources().getDrawable(R.drawable.green));
                } else {
                    tv_title_current_patients.setBackgroundColor(Color.parseColor("#0F3602"));
                }
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.VISIBLE);
                callPatientListMethod("current", 0, "n");
            }

            // The all tab: same steps with all_patients "y"; any search text still in the box is
            // sent as well.
            if (view == tv_title_all_patients) {
                isfrom = "all";
                allPatientList = new ArrayList<>();
                tv_title_current_patients.setTextColor(Color.parseColor("#CCCCCC"));
                tv_title_all_patients.setTextColor(Color.parseColor("#FFFFFF"));
                tv_title_current_patients.setBackgroundColor(Color.parseColor("#567E3A"));
                tv_title_current_patients.setTypeface(null, Typeface.NORMAL);
                tv_title_all_patients.setTypeface(null, Typeface.BOLD);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tv_title_all_patients.setBackground(getResources().getDrawable(R.drawable.green));
                } else {
                    tv_title_all_patients.setBackgroundColor(Color.parseColor("#0F3602"));
                }
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                callPatientListMethod("", 0, "y");
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onClick()", "None");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The tapped position indexes the list of the active tab, which is the only list
            // visible.
            if (isfrom.equalsIgnoreCase("current")) {
                userList = currentPatientList;
            } else {
                userList = allPatientList;
            }
            // 28 is only the starting capacity; seven entries are added, at the indices listed for
            // Patientlist.
            Patientlist = new ArrayList<>(28);
            Patientlist.add(0, userList.get(position).getP_Id());
            Patientlist.add(1, userList.get(position).getP_Name());
            Patientlist.add(2, userList.get(position).getP_Mobile_No());
            Patientlist.add(3, userList.get(position).getAge());
            Patientlist.add(4, userList.get(position).getP_Email_Id());
            Patientlist.add(5, userList.get(position).getP_Gender());
            Patientlist.add(6, userId);

            if (Global_Variable_Methods.checkinternet(PatientList.this)) {
                Intent i = new Intent(PatientList.this, PatientDashboard.class);
                // Clears the shared prescription list so the dashboard starts without rows from an
                // earlier patient.
                Global_Variable_Methods.setRx_list(new ArrayList<>());
                i.putStringArrayListExtra("patientdetails", Patientlist);
                i.putExtra("cli_id", cli_id);
                i.putExtra("cli_name", textView.getText().toString());
                i.putExtra("p_no", userList.get(position).getP_no());
                i.putExtra("current_patient", userList.get(position).getSet_current());
                // Clearing the box fires afterTextChanged, which reloads the tab named by isfrom
                // before the dashboard opens.
                et_search.setText("");
                startActivity(i);
            } else {
                // Offline there is no dashboard, so a dialog shows the patient's name and number
                // with a call button instead.
                final Dialog dialog = new Dialog(PatientList.this, android.R.style.Theme_DeviceDefault_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogviewofflnpatient);
                ImageView call = (ImageView) dialog.findViewById(R.id.calldialog);
                TextView name = (TextView) dialog.findViewById(R.id.namedialog);
                TextView num = (TextView) dialog.findViewById(R.id.numdialog);

                name.setText(Patientlist.get(1));
                num.setText(Patientlist.get(2));

                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On M and above the permission check may request CALL_PHONE
                                // instead of calling.
                                checkForPermissionMarshmallow(Patientlist.get(2));
                            } else {
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Patientlist.get(2)));
                                // Below M the permission comes from the manifest, so the call
                                // starts only when it is granted and otherwise nothing happens.
                                if (ActivityCompat.checkSelfPermission(PatientList.this,
                                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(callIntent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientList.this, userId, e, "PatientList", "onItemtClick()", "None");
        }

    }
}
