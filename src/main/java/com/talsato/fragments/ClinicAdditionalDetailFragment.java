package com.talsato.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.AddDepartment;
import com.talsato.activity.Home;
import com.talsato.adapter.ColorAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.TimingPojo;
import com.talsato.view.OnDataSendToActivity;
import com.talsato.view.TimeConvert;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: OnDataSendToActivity receives server replies in sendData,
 * View.OnClickListener handles the slot and submit buttons, and OnItemSelectedListener records
 * colour spinner choices. Several fields are static (clinic_id, map_id, textView, the dialog time
 * fields, the picker state), so their values are shared by every instance and outlive any one of
 * them.
 */
public class ClinicAdditionalDetailFragment extends Fragment implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String PREFERENCES = "com.google.android.gcm";
    private SharedPreferences PrefsU_Id;
    private ImageView imageView;

    /**
     * Static, so every instance sees the same value: readBundle sets it from the arguments,
     * setDetails replaces it with the clinic id of the server's first record, and callSaveDetails
     * and callTimmingUpdateMethod send it.
     */
    public static String clinic_id;
    public static String URL1 = null;

    ScrollView sv;

    TextInputLayout clinic_name;
    TextInputLayout department_name;
    AutoCompleteTextView autoCompView;
    AutoCompleteTextView location;

    CheckBox chkbx_reports, chkbx_accounts, chkbx_billing, chkbx_sms;
    TextView tv_allowed_access_docreg;

    private String parentdoc;
    private String isEdit;

    Button btn_save;

    private Spinner sp_clinic_color_code, sp_doctor_color_code;
    static double latitude = 0;
    static double longitude = 0;
    private EditText et_consult_fees;
    private LinearLayout ll_checkbox;
    LinearLayout ll_doc_part;
    LinearLayout ll_doc_access;
    LinearLayout ll_address;

    /**
     * Recreated with each details reply; onItemSelected reads the chosen colour string from these
     * adapters by position, so a selection reported before the first reply would find them null.
     */
    private ColorAdapter clinicColorAdapter;
    private List<ClinicPojo> clinicList;
    private List<ClinicPojo> clinicDetailsList;
    /**
     * Rebuilt from scratch in setClinicColors each time, so colours from an earlier reply never
     * accumulate.
     */
    private ArrayList<String> clinicColorList = new ArrayList<String>();
    private ColorAdapter doctorColorAdapter;
    private ArrayList<String> doctorColorList = new ArrayList<String>();

    /**
     * Stays empty until the spinner reports a selection through onItemSelected; callSaveDetails
     * sends whatever value it holds at that moment, including the empty string.
     */
    private String clinic_color_code = "";
    private String doctor_color_code = "";
    private String userId;

    private Button btn_submit;

    EditText cli_name, cli_address, cli_state, cli_pincode, cli_phone, cli_phone2;
    AutoCompleteTextView cli_city;

    /**
     * Assigned from the dialog layouts each time showMorningDialog or showEveningDialog builds a
     * dialog; the morn boxes and delete_time belong to the morning dialog, the eve boxes and
     * delete_timeeve to the evening one. Until the matching dialog has been built they are null.
     */
    CheckBox delete_time, delete_timeeve, evesun, evesat, evefri, evethu, evewed, evetue, evemon, mornsun, mornsat, mornfri, mornthu, mornwed, morntue, mornmon;
    /**
     * One label per weekday, suffix 1 for the morning slot and 2 for the evening slot; the dialogs
     * set them to "-" when a slot is cleared or to a "from - to" range when one is added, and
     * updateTimmings rewrites them from the server list.
     */
    TextView mon1, tue1, wed1, thu1, fri1, sat1, sun1, mon2, tue2, wed2, thu2, fri2, sat2, sun2;
    /**
     * Static title view; setUserVisibleHint writes "Timing" into it, or into
     * AddDepartment.textViewDepartment while it is null, and onClick treats a click on it as a
     * request to go to Home.
     */
    public static TextView textView;
    /**
     * Shared with the static picker: the time field click handlers set it to today's date with the
     * field's time, PropDialogFragment reads its hour and minute as the starting value, and
     * updatetime writes the chosen time into it before formatting. It is null until the first time
     * field click.
     */
    private static Date selecteddate;
    private DBHelper mydb;
    private GoogleApiClient mClient;
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Static so that the static updatetime can write the picked time into them; they always point
     * at the fields of the most recently built dialog of each kind.
     */
    static EditText evefrom, eveto, morndialfrom, morndialto;
    TextView btn_slot1, btn_slot2;

    private String Subdoc;
    private String doc_parent_id;
    String login_doc_id;

    /**
     * Seeded in initializeValues with the rounded current time, then overwritten by the picker's
     * OK button just before updatetime reads them.
     */
    private static int mhour;
    private static int mminute;
    /**
     * Names the field updatetime fills: "from1" and "to1" for the morning dialog, "from" and "to"
     * for the evening one; each click handler sets it before showing the picker, so the picker's
     * result lands in the field that was tapped.
     */
    static String timeflag = "";
    private static boolean mIgnoreEvent = false;

    /**
     * Set by the dialog button just before a timing request; sendData reads "morningSubmit" or
     * "eveningSubmit" to treat the reply as a clear, and any other value as an add of the dialog's
     * range.
     */
    public String optionfortime;

    /**
     * Static mapping id sent with every request this class makes; readBundle replaces it only when
     * the arguments carry the key.
     */
    public static String map_id = "";
    List<ClinicPojo> clinicDetails = new ArrayList<>();
    List<TimingPojo> timingList = new ArrayList<>();
    /**
     * "y" while the morning dialog's delete box is checked, which makes the from and to fields
     * ignore taps; fromtoeve plays the same part for the evening dialog. Each new dialog resets
     * its flag to "n".
     */
    String fromto = "n";
    String fromtoeve = "n";
    /**
     * Minute step of the picker; 60 / 15 gives four minute choices, indices 0 to 3, shown as 00,
     * 15, 30 and 45.
     */
    static int TIME_PICKER_INTERVAL = 15;
    int PLACE_PICKER_REQUEST = 1;
    int CALL_WS_FOR_CUST = 5252;
    int CALL_WS_FOR_DEALER_LIST = 5253;
    /**
     * Bounds passed to getRoundedHour when seeding mhour from the clock.
     */
    int MIN_HOUR = 7;
    int MAX_HOUR = 22;
    int noOfTimesCalled = 0;
    int Empty = 0;

    private boolean isLoaded = false;
    TextView tv_clinic_timing;
    ImageView iv_map;
    TextView tv_clinic_name;
    TextView tv_clinic_location;
    CheckBox chkbx_default_clinic;
    TextView tv_default_clinic;
    TextView tv_title_clinic;
    EditText tv_department_name;
    TextView tv_doctor_name;
    RadioButton rb_residentdoc;
    RadioButton rb_visitingdoc;
    /**
     * Copied from the first details record in setDetails; clinic_doc_id is compared with
     * login_doc_id to lock the role and access controls, and clinic_parent_id with clinic_id to
     * detect a polyclinic parent.
     */
    private String clinic_doc_id = "";
    private String visiting_doctor = "";
    private String doc_id = "";
    private String clinic_parent_id = "";

    /**
     * Instance method, so a caller needs an existing object; it creates a fresh fragment and
     * attaches the bundle, which onCreateView later hands to readBundle.
     */
    public ClinicAdditionalDetailFragment newInstance(Bundle bundle) {
        ClinicAdditionalDetailFragment myFragment = new ClinicAdditionalDetailFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * The pager calls this on every visibility change, visible or not, so the shared title is
     * reset to "Timing" each time; a details request goes out each time the page becomes visible,
     * which reloads the form from the server. The request reads PrefsU_Id, which initializeValues
     * loads in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (textView == null){
            if (AddDepartment.textViewDepartment != null) {
                AddDepartment.textViewDepartment.setText("Timing");
            }
        }else {
            textView.setText("Timing");
        }
        if (isVisibleToUser) {
            callGetDetailsMethod();
        }
    }

    /**
     * Only keys present in the bundle overwrite the static clinic_id and map_id; a null bundle or
     * a missing key keeps the value left by an earlier instance.
     */
    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("clinic_id")) {
                clinic_id = bundle.getString("clinic_id");
            }
            if (bundle.containsKey("map_id")) {
                map_id = bundle.getString("map_id");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_clinic_addtl_dtls, container, false);
        // Order matters: the arguments are read first, initializeValues loads PrefsU_Id, which
        // bindViews reads for the polyclinic caption, and setActionListeners needs the views that
        // bindViews has found.
        readBundle(getArguments());
        initializeValues();
        bindViews(v);
        setActionListeners();
        return v;
    }

    /**
     * Reads the logged-in user from the private "MyPrefs" preferences and seeds the date and
     * rounded time used by the picker; any exception is only printed, leaving the fields at their
     * defaults.
     */
    private void initializeValues() {
        try {
            PrefsU_Id = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // userId and login_doc_id both come from "U_Id" and are empty when it is absent;
            // doc_parent_id falls back to "0".
            userId = PrefsU_Id.getString("U_Id", "");
            login_doc_id = PrefsU_Id.getString("U_Id", "");

            doc_parent_id = PrefsU_Id.getString("ParentId", "0");

            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // Current Hour
            mhour = c.get(Calendar.HOUR_OF_DAY);
            // Example with bounds 7 and 22: at 05:37 the hour 5 becomes 7, at 23:10 the hour 23
            // becomes 20, and hours 7 to 22 pass through unchanged.
            mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
            // Current Minute
            mminute = c.get(Calendar.MINUTE);
            // Example with a 15-minute step: 37 becomes 30, 31 becomes 45 and 45 stays 45.
            mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the page's views in the inflated layout; the day labels use ids montimeslot1 to
     * suntimeslot2. An exception is reported through inserterror with the user id and leaves the
     * remaining fields unbound.
     */
    public void bindViews(View view) {
        try {
            tv_title_clinic = (TextView) view.findViewById(R.id.tv_title_clinic);

            sp_clinic_color_code = (Spinner) view.findViewById(R.id.sp_clinic_color_code);
            sp_doctor_color_code = (Spinner) view.findViewById(R.id.sp_doctor_color_code);
            et_consult_fees = (EditText) view.findViewById(R.id.et_consult_fees);

            tv_clinic_name = (TextView) view.findViewById(R.id.tv_clinic_name);
            tv_clinic_location = (TextView) view.findViewById(R.id.tv_clinic_location);
            chkbx_default_clinic = (CheckBox) view.findViewById(R.id.chkbx_default_clinic);
            tv_default_clinic = (TextView) view.findViewById(R.id.tv_default_clinic);
            tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
            ll_doc_access = (LinearLayout) view.findViewById(R.id.ll_doc_access);
            ll_checkbox = (LinearLayout) view.findViewById(R.id.ll_checkbox);
            chkbx_billing = (CheckBox) view.findViewById(R.id.chkbx_billing);
            chkbx_accounts = (CheckBox) view.findViewById(R.id.chkbx_accounts);
            chkbx_reports = (CheckBox) view.findViewById(R.id.chkbx_reports);
            chkbx_sms = (CheckBox) view.findViewById(R.id.chkbx_sms);
            rb_residentdoc =  (RadioButton) view.findViewById(R.id.rb_residentdoc);
            rb_visitingdoc =  (RadioButton) view.findViewById(R.id.rb_visitingdoc);

            btn_submit = (Button) view.findViewById(R.id.btn_submit);

            tv_allowed_access_docreg = (TextView) view.findViewById(R.id.tv_allowed_access_docreg);

            tv_clinic_timing = (TextView) view.findViewById(R.id.tv_clinic_timing);

            // For a polyclinic user (preference value "y", any case) the access caption states
            // that the rights apply to all departments.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                tv_allowed_access_docreg.setText("Access (Applies to all departments):");
            }

            ll_doc_part = (LinearLayout) view.findViewById(R.id.ll_doc_part);

            btn_slot1 = (TextView) view.findViewById(R.id.btn_slot1);
            btn_slot2 = (TextView) view.findViewById(R.id.btn_slot2);

            mon1 = (TextView) view.findViewById(R.id.montimeslot1);
            tue1 = (TextView) view.findViewById(R.id.tuetimeslot1);
            wed1 = (TextView) view.findViewById(R.id.wedtimeslot1);
            thu1 = (TextView) view.findViewById(R.id.thutimeslot1);
            fri1 = (TextView) view.findViewById(R.id.fritimeslot1);
            sat1 = (TextView) view.findViewById(R.id.sattimeslot1);
            sun1 = (TextView) view.findViewById(R.id.suntimeslot1);

            mon2 = (TextView) view.findViewById(R.id.montimeslot2);
            tue2 = (TextView) view.findViewById(R.id.tuetimeslot2);
            wed2 = (TextView) view.findViewById(R.id.wedtimeslot2);
            thu2 = (TextView) view.findViewById(R.id.thutimeslot2);
            fri2 = (TextView) view.findViewById(R.id.fritimeslot2);
            sat2 = (TextView) view.findViewById(R.id.sattimeslot2);
            sun2 = (TextView) view.findViewById(R.id.suntimeslot2);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), userId, e, "Clinic_Update", "bindViews()", "None");
        }
    }

    /**
     * Routes both colour spinners to onItemSelected and the submit and both slot buttons to
     * onClick; any exception is only printed.
     */
    private void setActionListeners() {
        try {
            sp_clinic_color_code.setOnItemSelectedListener(this);
            sp_doctor_color_code.setOnItemSelectedListener(this);
            btn_submit.setOnClickListener(this);

            // Removing the transformation method makes the slot buttons show their text exactly as
            // set rather than transformed by the button style, for example upper-cased.
            btn_slot1.setTransformationMethod(null);
            btn_slot2.setTransformationMethod(null);

            btn_slot1.setOnClickListener(this);
            btn_slot2.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the mapping's details with map_id and the logged-in id; the "details" flag makes
     * sendData fill the form, the colour spinners and the timing labels. Without a connection only
     * a toast is shown and the form keeps its old content.
     */
    private void callGetDetailsMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                HashMap<String, String> param = new HashMap<>();
                param.put("map_id", map_id);
                param.put("login_doc_id", PrefsU_Id.getString("U_Id", ""));
                new GetResponseFromAPI(getActivity(), this, "clinic_map_update.php", param, "details", true).execute();
            } else {
                Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(getActivity(), userId, e, "clinic_map_update", "callGetClinicDetailsMethod()", "None");
        }
    }

    /**
     * Only the comparisons use MinHour and MaxHour; the replacement values are fixed. Example:
     * hour 23 with bounds 7 and 22 becomes 20, hour 6 becomes 7, and hour 22 stays 22.
     */
    public int getRoundedHour(int hour, int MinHour, int MaxHour) {
        if (hour < MinHour) {
            hour = 7;
        } else if (hour > MaxHour) {
            hour = 20;
        }
        return hour;
    }

    /**
     * Snaps a minute onto a multiple of the step: it rounds down, except that a minute exactly one
     * past a step rounds up. A step of 0 throws ArithmeticException, which is caught, and the
     * minute then comes back unchanged.
     */
    public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL) {
        try {
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                // Examples with step 15: 17 has floor 15 and stays 15; 16 is floor + 1 and gives
                // 30; 46 is floor 45 + 1 and gives 60.
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                // 60 wraps to 0 without moving the hour, so 46 returns 0 while the caller's hour
                // is left as it was.
                if (minute == 60)
                    minute = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Sends the edited mapping with action "update-map"; the "update" flag makes sendData refresh
     * the stored clinic data. The default box is sent as "1" or "0", the role and access boxes as
     * "y" or "n".
     */
    private void callSaveDetails() {
        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                HashMap<String, String> param = new HashMap<>();
                param.put("clinic_id", clinic_id);
                param.put("login_doc_id", PrefsU_Id.getString("U_Id", ""));
                param.put("map_id", map_id);
                // Sent as typed; setDetails shows a stored "0" as an empty field, so an untouched
                // zero fee goes back as an empty string.
                param.put("cli_consultation_fees", et_consult_fees.getText().toString());
                param.put("default_clinic", chkbx_default_clinic.isChecked() ? "1" : "0");
                // The colour codes are the last values onItemSelected stored, or "" if no
                // selection was reported.
                param.put("clinic_color_code", clinic_color_code);
                param.put("doctor_color_code", doctor_color_code);
                param.put("visiting_doctor", rb_visitingdoc.isChecked() ? "y" : "n");
                param.put("access_sms_campaign", chkbx_sms.isChecked() ? "y" : "n");
                param.put("access_accounts", chkbx_accounts.isChecked() ? "y" : "n");
                param.put("access_reports", chkbx_reports.isChecked() ? "y" : "n");
                param.put("access_billing", chkbx_billing.isChecked() ? "y" : "n");
                param.put("action", "update-map");
                // Without a connection only the toast appears; nothing is queued for later.
                new GetResponseFromAPI(getActivity(), this, "clinic_map_update.php", param, "update", true).execute();
            } else {
                Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every reply; the response must be a JSON object with resp_status and resp_message,
     * and flag is the tag passed to GetResponseFromAPI. Only status "1" is processed; any other
     * status, a missing key or a parse error ends here with just the printed stack trace and no
     * message to the user.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response.trim());
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("update")) {
                    Toast.makeText(getActivity(), "Updated successfully", Toast.LENGTH_SHORT).show();

                    Gson gson = new Gson();
                    Type clinic_type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();

                    // After a save the server may send the user's clinic list; when it is present
                    // and not empty it replaces the global clinic labels, the defaults, the
                    // preferences and the local clinic table.
                    if (jsonObject.has("cliniclist")) {
                        ArrayList<ClinicPojo> clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), clinic_type);
                        if (clinicList != null && clinicList.size() != 0) {
                            // The global "all" label used by the patient, SMS and report screens
                            // is "All Departments" for a polyclinic user and "All Clinics"
                            // otherwise.
                            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";

                                Global_Variable_Methods.clinic_nameforSMS = "All Departments";

                                Global_Variable_Methods.clinic_nameforReport = "All Departments";

                            } else {
                                Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";

                                Global_Variable_Methods.clinic_nameforSMS = "All Clinics";

                                Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                            }

                            // Joins the clinic ids with commas: ids 4 and 9 give "4,9". The empty
                            // check keeps a leading comma out of the first entry.
                            String ids = "";
                            for (int i = 0; i < clinicList.size(); i++) {
                                String abc = clinicList.get(i).getCli_id();
                                if (TextUtils.isEmpty(ids)) {
                                    ids = ids + abc;
                                } else {
                                    ids = ids + "," + abc;
                                }
                            }
                            // The first list entry becomes the default clinic; backticks in its
                            // name are replaced with apostrophes before it is stored globally and
                            // in the preferences.
                            Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                            Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");

                            SharedPreferences.Editor editor = PrefsU_Id.edit();
                            editor.putString("clinics_allowed", clinicList.get(0).getClinics_allowed());
                            editor.putString("clinicIds", ids);
                            editor.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                            editor.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);

                            // apply writes the preferences asynchronously; the global fields set
                            // above are what other screens read at once.
                            editor.apply();

                            // The joined id string also becomes the patient screen's clinic
                            // filter.
                            Global_Variable_Methods.clinic_idforpatientDetail = ids;

                            DBHelper mydb = new DBHelper(getActivity());
                            // The stored clinic table is cleared before the raw cliniclist JSON is
                            // inserted, so it holds only this reply's list.
                            mydb.deleteClinic();
                            mydb.insertClinic(PrefsU_Id.getString("U_Id", ""), jsonObject.getJSONArray("cliniclist").toString());

                        }
                    }

                    // Sub-doctors are inserted one row per doctor after createSubDoctorsTable; an
                    // empty or absent list leaves the table untouched.
                    if (jsonObject.has("subdoctor_list")) {
                        Type type2 = new TypeToken<List<DoctorPojo>>() {
                        }.getType();

                        ArrayList<DoctorPojo> doctorList = gson.fromJson(jsonObject.getJSONArray("subdoctor_list").toString(), type2);

                        if (doctorList != null && doctorList.size() != 0) {
                            DBHelper mydb = new DBHelper(getActivity());
                            mydb.createSubDoctorsTable();

                            for (int i = 0; i < doctorList.size(); i++) {
                                mydb.insertSubDoctors(doctorList.get(i).getDoc_Id(), doctorList.get(i).getDoc_First_Name(), doctorList.get(i).getDoc_Last_Name(), doctorList.get(i).getClinic_id());
                            }
                        }
                    }
                } else if (flag.equalsIgnoreCase("details")) {
                    // The details reply holds "details" (mapping records, of which only the first
                    // is used), two colour lists and "timings"; an empty details array makes
                    // clinicDetails.get(0) throw, which ends the branch before the colours and
                    // timings are set.
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();
                    Type clinic_type = new TypeToken<List<ClinicPojo>>() {
                    }.getType();

                    clinicDetails = gson.fromJson(jsonObject.getJSONArray("details").toString(), clinic_type);
                    setDetails(clinicDetails);

                    JSONArray clinic_color_list = jsonObject.getJSONArray("clinic_color_list");
                    // The saved colour codes of the first record are passed so each spinner can
                    // start on the mapping's current colour.
                    setClinicColors(clinic_color_list, clinicDetails.get(0).getClinic_color_code());

                    JSONArray doctor_color_list = jsonObject.getJSONArray("doctor_color_list");
                    setDoctorColors(doctor_color_list, clinicDetails.get(0).getDoctor_color_code());

                    // Unlike the timing replies, this reply carries the week under "timings".
                    timingList = gson.fromJson(jsonObject.getJSONArray("timings").toString(), timing_type);
                    updateTimmings(timingList);
                } else if (flag.equalsIgnoreCase("morning")) {
                    // Reply to a morning timing change: an empty resp_message means the change was
                    // accepted; otherwise it lists, comma-separated, the days whose times overlap.
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();

                    // resp_status is already "1" here, so only the empty message decides between
                    // success and overlap handling.
                    if (resp_status.equalsIgnoreCase("1") && resp_message.equalsIgnoreCase("")) {
                        if (optionfortime.equalsIgnoreCase("morningSubmit")) {
                            // For a clear, the Submit click already set the checked days to "-",
                            // and these checks keep them at "-".
                            if (mon1.getText().equals("-")) {
                                mon1.setText("-");
                            }

                            if (tue1.getText().equals("-")) {
                                tue1.setText("-");
                            }
                            if (wed1.getText().equals("-")) {
                                wed1.setText("-");
                            }
                            if (thu1.getText().equals("-")) {
                                thu1.setText("-");
                            }
                            if (fri1.getText().equals("-")) {
                                fri1.setText("-");
                            }
                            if (sat1.getText().equals("-")) {
                                sat1.setText("-");
                            }
                            if (sun1.getText().equals("-")) {
                                sun1.setText("-");
                            }
                        } else {
                            // For an add, each day checked in the dialog gets the dialog's range,
                            // for example "09:00 AM - 12:30 PM".
                            if (mornmon.isChecked()) {
                                mon1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (morntue.isChecked()) {
                                tue1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornwed.isChecked()) {
                                wed1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornthu.isChecked()) {
                                thu1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornfri.isChecked()) {
                                fri1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornsat.isChecked()) {
                                sat1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                            if (mornsun.isChecked()) {
                                sun1.setText(morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                            }
                        }
                    } else {
                        // Example: "Monday,Friday" gives two names; each is compared whole and
                        // ignoring case, so an entry with a space after the comma matches no day.
                        String[] temp = resp_message.split(",");

                        Toast.makeText(getActivity(), "Times are overlapping for: " + resp_message + " Please try again", Toast.LENGTH_SHORT).show();

                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].equalsIgnoreCase("Monday")) {
                                // For each listed day the label becomes "-" when it is empty,
                                // already "-", or longer than two characters; a text of one or two
                                // other characters is left as it is.
                                if (mon1.getText().equals("") || mon1.getText().equals("-")) {
                                    mon1.setText("-");
                                }
                                if (mon1.getText().toString().length() > 2) {
                                    mon1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Tuesday")) {
                                if (tue1.getText().equals("") || tue1.getText().equals("-")) {
                                    tue1.setText("-");
                                }
                                if (tue1.getText().toString().length() > 2) {
                                    tue1.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Wednesday")) {
                                if (wed1.getText().equals("") || wed1.getText().equals("-")) {
                                    wed1.setText("-");
                                }
                                if (wed1.getText().toString().length() > 2) {
                                    wed1.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Thursday")) {
                                if (thu1.getText().equals("") || thu1.getText().equals("-")) {
                                    thu1.setText("-");
                                }
                                if (thu1.getText().toString().length() > 2) {
                                    thu1.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Friday")) {
                                if (fri1.getText().equals("") || fri1.getText().equals("-")) {
                                    fri1.setText("-");
                                }
                                if (fri1.getText().toString().length() > 2) {
                                    fri1.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Saturday")) {
                                if (sat1.getText().equals("") || sat1.getText().equals("-")) {
                                    sat1.setText("-");
                                }
                                if (sat1.getText().toString().length() > 2) {
                                    sat1.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Sunday")) {
                                if (sun1.getText().equals("") || sun1.getText().equals("-")) {
                                    sun1.setText("-");
                                }
                                if (sun1.getText().toString().length() > 2) {
                                    sun1.setText("-");
                                }
                            }
                        }
                    }
                    // The morning and evening replies carry the whole week under "timming";
                    // updateTimmings then rewrites every label, so the server's list decides what
                    // is finally shown, whatever the steps above set.
                    timingList = gson.fromJson(jsonObject.getJSONArray("timming").toString(), timing_type);
                    updateTimmings(timingList);
                } else if (flag.equalsIgnoreCase("evening")) {
                    // Same handling as the morning reply, applied to the slot 2 labels, the
                    // evening dialog's boxes and fields, and optionfortime "eveningSubmit".
                    Gson gson = new Gson();
                    Type timing_type = new TypeToken<List<TimingPojo>>() {
                    }.getType();

                    if (resp_status.equalsIgnoreCase("1") && resp_message.equalsIgnoreCase("")) {
                        if (optionfortime.equalsIgnoreCase("eveningSubmit")) {
                            if (mon2.getText().equals("-")) {
                                mon2.setText("-");
                            }

                            if (tue2.getText().equals("-")) {
                                tue2.setText("-");
                            }
                            if (wed2.getText().equals("-")) {
                                wed2.setText("-");
                            }
                            if (thu2.getText().equals("-")) {
                                thu2.setText("-");
                            }
                            if (fri2.getText().equals("-")) {
                                fri2.setText("-");
                            }
                            if (sat2.getText().equals("-")) {
                                sat2.setText("-");
                            }
                            if (sun2.getText().equals("-")) {
                                sun2.setText("-");
                            }
                        } else {
                            if (evemon.isChecked()) {
                                mon2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evetue.isChecked()) {
                                tue2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evewed.isChecked()) {
                                wed2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evethu.isChecked()) {
                                thu2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evefri.isChecked()) {
                                fri2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evesat.isChecked()) {
                                sat2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                            if (evesun.isChecked()) {
                                sun2.setText(evefrom.getText().toString() + " - " + eveto.getText().toString());
                            }
                        }
                    } else {
                        // Overlapping days listed in resp_message get their evening label reset
                        // under the same rules as the morning ones.
                        String[] temp = resp_message.split(",");
                        Toast.makeText(getActivity(), "Times are overlapping for: " + resp_message + " Please try again", Toast.LENGTH_SHORT).show();

                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].equalsIgnoreCase("Monday")) {
                                if (mon2.getText().equals("") || mon2.getText().equals("-")) {
                                    mon2.setText("-");
                                }
                                if (mon2.getText().toString().length() > 2) {
                                    mon2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Tuesday")) {
                                if (tue2.getText().equals("") || tue2.getText().equals("-")) {
                                    tue2.setText("-");
                                }
                                if (tue2.getText().toString().length() > 2) {
                                    tue2.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Wednesday")) {
                                if (wed2.getText().equals("") || wed2.getText().equals("-")) {
                                    wed2.setText("-");
                                }
                                if (wed2.getText().toString().length() > 2) {
                                    wed2.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Thursday")) {
                                if (thu2.getText().equals("") || thu2.getText().equals("-")) {
                                    thu2.setText("-");
                                }
                                if (thu2.getText().toString().length() > 2) {
                                    thu2.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Friday")) {
                                if (fri2.getText().equals("") || fri2.getText().equals("-")) {
                                    fri2.setText("-");
                                }
                                if (fri2.getText().toString().length() > 2) {
                                    fri2.setText("-");
                                }
                            }

                            if (temp[i].equalsIgnoreCase("Saturday")) {
                                if (sat2.getText().equals("") || sat2.getText().equals("-")) {
                                    sat2.setText("-");
                                }
                                if (sat2.getText().toString().length() > 2) {
                                    sat2.setText("-");
                                }
                            }
                            if (temp[i].equalsIgnoreCase("Sunday")) {
                                if (sun2.getText().equals("") || sun2.getText().equals("-")) {
                                    sun2.setText("-");
                                }
                                if (sun2.getText().toString().length() > 2) {
                                    sun2.setText("-");
                                }
                            }
                        }
                    }
                    timingList = gson.fromJson(jsonObject.getJSONArray("timming").toString(), timing_type);
                    updateTimmings(timingList);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Rebuilds the doctor colour spinner: the saved colour, when not empty, goes first, followed
     * by every color_code from the server list in order. A missing key ends the method with a
     * printed stack trace, leaving the spinner as it was.
     */
    private void setDoctorColors(JSONArray doctor_color_list, String colorcode) {
        int pos = 0;
        try {
            doctorColorList = new ArrayList<String>();
            // An empty saved code adds no entry, so the list then holds only the server codes.
            if (!TextUtils.isEmpty(colorcode)) {
                doctorColorList.add(0, colorcode);
            }
            for (int i = 0; i < doctor_color_list.length(); i++) {
                String value = doctor_color_list.getJSONObject(i).getString("color_code");
                doctorColorList.add(value);
                // pos keeps the loop index i of the last server entry equal to the saved code,
                // ignoring case; with no match it stays 0, the first item.
                if (value.equalsIgnoreCase(colorcode)) {
                    pos = i;
                }
            }
            doctorColorAdapter = new ColorAdapter(getActivity(), doctorColorList);
            sp_doctor_color_code.setAdapter(doctorColorAdapter);
            // onItemSelected, which fills doctor_color_code for the next save, runs when the
            // spinner reports this selection.
            sp_doctor_color_code.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setDoctorColors, for the clinic colour spinner, its adapter and
     * clinic_color_code.
     */
    private void setClinicColors(JSONArray clinic_color_list, String colorcode) {
        int pos = 0;
        try {
            clinicColorList = new ArrayList<String>();
            if (!TextUtils.isEmpty(colorcode)) {
                clinicColorList.add(0, colorcode);
            }
            for (int i = 0; i < clinic_color_list.length(); i++) {
                String value = clinic_color_list.getJSONObject(i).getString("color_code");
                clinicColorList.add(value);
                if (value.equalsIgnoreCase(colorcode)) {
                    pos = i;
                }
            }
            clinicColorAdapter = new ColorAdapter(getActivity(), clinicColorList);
            sp_clinic_color_code.setAdapter(clinicColorAdapter);
            sp_clinic_color_code.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the first record and copies its ids into the fields used by later
     * requests; the static clinic_id is replaced here, so saves and timing updates then use the
     * server's value.
     */
    private void setDetails(List<ClinicPojo> clinicList) {
        try {
            ClinicPojo clinicDetails = clinicList.get(0);

            clinic_id = clinicDetails.getClinic_id();
            doc_id = clinicDetails.getDoc_id();
            clinic_doc_id = clinicDetails.getClinic_doc_id();
            clinic_parent_id = clinicDetails.getClinic_parent_id();

            tv_clinic_name.setText(clinicDetails.getCli_name());
            tv_clinic_location.setText(clinicDetails.getCli_location());
            // Only "1" checks the default clinic box; any other value clears it.
            if (clinicDetails.getDefault_clinic().equalsIgnoreCase("1")) {
                chkbx_default_clinic.setChecked(true);
            } else {
                chkbx_default_clinic.setChecked(false);
            }
            tv_doctor_name.setText(clinicDetails.getDoctor_name());

            // A fee of "0" is shown as an empty field so the user types over nothing.
            et_consult_fees.setText(clinicDetails.getCli_consultation_fees().equals("0") ? "" : clinicDetails.getCli_consultation_fees());

            // The role and access section is hidden when both central ids are equal, compared
            // ignoring case.
            if (clinicDetails.getRequested_by_central_id().equalsIgnoreCase(clinicDetails.getRequested_to_central_id())) {
                ll_doc_access.setVisibility(View.GONE);
            } else {
                ll_doc_access.setVisibility(View.VISIBLE);
                // A visiting doctor gets no default clinic box and no access boxes; the radio
                // buttons are set to match, while the access boxes keep their previous state.
                if (clinicDetails.getVisiting_doctor().equalsIgnoreCase("y")) {
                    tv_default_clinic.setVisibility(View.GONE);
                    chkbx_default_clinic.setVisibility(View.GONE);
                    ll_checkbox.setVisibility(View.GONE);

                    rb_visitingdoc.setChecked(true);
                    rb_residentdoc.setChecked(false);
                } else {
                    ll_checkbox.setVisibility(View.VISIBLE);

                    rb_visitingdoc.setChecked(false);
                    rb_residentdoc.setChecked(true);

                    // Each access box is checked only for "y", any case.
                    chkbx_accounts.setChecked(clinicDetails.getAccess_accounts().equalsIgnoreCase("y") ? true : false);
                    chkbx_billing.setChecked(clinicDetails.getAccess_billing().equalsIgnoreCase("y") ? true : false);
                    chkbx_reports.setChecked(clinicDetails.getAccess_reports().equalsIgnoreCase("y") ? true : false);
                    chkbx_sms.setChecked(clinicDetails.getAccess_sms_campaign().equalsIgnoreCase("y") ? true : false);
                }

                // Only the doctor whose id equals clinic_doc_id may change the role and access
                // rights; for anyone else they stay visible but disabled.
                if (!clinic_doc_id.equalsIgnoreCase(login_doc_id)) {
                    rb_residentdoc.setEnabled(false);
                    rb_visitingdoc.setEnabled(false);
                    chkbx_accounts.setEnabled(false);
                    chkbx_billing.setEnabled(false);
                    chkbx_reports.setEnabled(false);
                    chkbx_sms.setEnabled(false);
                }
            }
            // For a polyclinic, the parent record (clinic_id equal to clinic_parent_id) hides the
            // default box, the clinic colour spinner and the doctor part; a department record only
            // changes the title to "Dept: ".
            if (clinicDetails.getPolyclinic().equalsIgnoreCase("y")) {
                if (clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                    chkbx_default_clinic.setVisibility(View.GONE);
                    tv_default_clinic.setVisibility(View.GONE);
                    sp_clinic_color_code.setVisibility(View.GONE);
                    ll_doc_part.setVisibility(View.GONE);
                }else {
                    tv_title_clinic.setText("Dept: ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks: the image or title view opens Home and finishes the hosting activity, the
     * slot buttons open their dialogs, and submit saves. Exceptions are reported through
     * inserterror.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                Intent intent = new Intent(getActivity(), Home.class);
                startActivity(intent);
                getActivity().finish();
            }
            if (view == btn_slot1) {
                showMorningDialog();
            } else if (view == btn_slot2) {
                showEveningDialog();
            }
            if (view == btn_submit) {
                callSaveDetails();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), userId, e, "Clinic_Update", "onClick()", "None");
        }
    }

    /**
     * Stores the colour string at the chosen position of the adapter that belongs to the spinner,
     * identified by its view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (adapterView.getId() == R.id.sp_clinic_color_code) {
                clinic_color_code = (String) clinicColorAdapter.getItem(position);
            } else if (adapterView.getId() == R.id.sp_doctor_color_code) {
                doctor_color_code = (String) doctorColorAdapter.getItem(position);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), "", e, "Clinicdetail", "onItemSelected()", "None");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Add buttons of the current dialogs; their label, "Add" or "Submit", decides what a click
     * does.
     */
    Button mornaddbutton, eveaddbutton;

    /**
     * Builds a new morning dialog each time, rebinding the shared morning fields to its views; its
     * button either clears the checked days or, after validate, sends a new range, then closes the
     * dialog. Errors are reported through inserterror.
     */
    public void showMorningDialog() {
        try {
            // A fresh dialog starts with the delete box unchecked, so the flag starts at "n".
            fromto = "n";
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.morning);


            // The dialog fills the screen width and fits its content in height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            mornmon = (CheckBox) dialog.findViewById(R.id.mmon);
            morntue = (CheckBox) dialog.findViewById(R.id.mtue);
            mornwed = (CheckBox) dialog.findViewById(R.id.mwed);
            mornthu = (CheckBox) dialog.findViewById(R.id.mthu);
            mornfri = (CheckBox) dialog.findViewById(R.id.mfri);
            mornsat = (CheckBox) dialog.findViewById(R.id.msat);
            mornsun = (CheckBox) dialog.findViewById(R.id.msun);
            delete_time = (CheckBox) dialog.findViewById(R.id.chkdelete);
            mornaddbutton = (Button) dialog.findViewById(R.id.morningaddbutton);

            morndialfrom = (EditText) dialog.findViewById(R.id.morningfromtime);
            morndialto = (EditText) dialog.findViewById(R.id.morningtotime);


            // Checking delete switches the button to "Submit" and locks the time fields;
            // unchecking restores "Add" and unlocks them.
            delete_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        if (delete_time.isChecked()) {
                            mornaddbutton.setText("Submit");
                            fromto = "y";
                        } else {
                            mornaddbutton.setText("Add");
                            fromto = "n";
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });

            // The time fields take no touch focus, so no keyboard opens and a tap reaches the
            // click listener, which shows the picker.
            morndialfrom.setFocusableInTouchMode(false);
            morndialto.setFocusableInTouchMode(false);
            morndialfrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // While fromto is "y" a tap does nothing.
                        if (!fromto.equalsIgnoreCase("y")) {
                            final Calendar c = Calendar.getInstance();

                            timeflag = "from1";

                            // Starts from the current moment, then sets the day, month and year
                            // seeded in initializeValues; Date.setYear takes the year minus 1900.
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            // An empty field leaves the picker starting at the current clock time;
                            // otherwise the field's "hh:mm a" text is parsed back.
                            if (morndialfrom.getText().toString().trim().length() > 0) {
                                // Example: "12:30 PM" splits on ":" into "12" and "30 PM", then on
                                // the space into minutes "30" and marker "PM".
                                String hours = morndialfrom.getText().toString().split(":")[0];
                                String minutes = morndialfrom.getText().toString().split(":")[1].split(" ")[0];
                                String AmPm = morndialfrom.getText().toString().split(":")[1].split(" ")[1];

                                int Offset = 0;
                                if (AmPm.equalsIgnoreCase("pm")) {
                                    Offset = 12;
                                }

                                // hours % 12 maps 12 to 0 before the PM offset, so "12:30 PM"
                                // gives 12, "12:15 AM" gives 0 and "07:45 PM" gives 19.
                                selecteddate.setHours(Integer.parseInt(hours) % 12 + Offset);
                                // the picker's minute spinner holds the index of the 15-minute step
                                if (Integer.parseInt(minutes) == 0)
                                {
                                    minutes = "0";
                                }
                                if (Integer.parseInt(minutes) == 15)
                                {
                                    minutes = "1";
                                }
                                if (Integer.parseInt(minutes) == 30)
                                {
                                    minutes = "2";
                                }
                                if (Integer.parseInt(minutes) == 45)
                                {
                                    minutes = "3";
                                }
                                // With the example "12:30 PM" the minutes end as index 2, which
                                // the spinner shows as 30.
                                selecteddate.setMinutes(Integer.parseInt(minutes));

                            }

                            // The picker reads selecteddate while it builds, and timeflag tells
                            // updatetime which field receives the result.
                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });

            // Same steps as the from field, with timeflag "to1" and the to field's text.
            morndialto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!fromto.equalsIgnoreCase("y")) {
                            final Calendar c = Calendar.getInstance();

                            timeflag = "to1";

                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            if (morndialto.getText().toString().trim().length() > 0) {
                                String hours = morndialto.getText().toString().split(":")[0];
                                String minutes = morndialto.getText().toString().split(":")[1].split(" ")[0];
                                String AmPm = morndialto.getText().toString().split(":")[1].split(" ")[1];

                                int Offset = 0;
                                if (AmPm.equalsIgnoreCase("pm")) {
                                    Offset = 12;
                                }

                                selecteddate.setHours(Integer.parseInt(hours) % 12 + Offset);
                                if (Integer.parseInt(minutes) == 0)
                                {
                                    minutes = "0";
                                }
                                if (Integer.parseInt(minutes) == 15)
                                {
                                    minutes = "1";
                                }
                                if (Integer.parseInt(minutes) == 30)
                                {
                                    minutes = "2";
                                }
                                if (Integer.parseInt(minutes) == 45)
                                {
                                    minutes = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(minutes));
                            }

                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });

            // Checks the connection first; "Submit" clears each checked day locally and asks the
            // server to delete those slots with value "d", while "Add" sends the range only when
            // validate passes and otherwise leaves the dialog open for correction.
            mornaddbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Global_Variable_Methods.checkinternet(getActivity())) {
                            if (mornaddbutton.getText().toString().equalsIgnoreCase("Submit")) {
                                optionfortime = "morningSubmit";
                                // These labels change at once; the reply's timing list later
                                // rewrites them.
                                if (mornmon.isChecked()) {
                                    mon1.setText("-");
                                }
                                if (morntue.isChecked()) {
                                    tue1.setText("-");
                                }
                                if (mornwed.isChecked()) {
                                    wed1.setText("-");
                                }
                                if (mornthu.isChecked()) {
                                    thu1.setText("-");
                                }
                                if (mornfri.isChecked()) {
                                    fri1.setText("-");
                                }
                                if (mornsat.isChecked()) {
                                    sat1.setText("-");
                                }
                                if (mornsun.isChecked()) {
                                    sun1.setText("-");
                                }
                                // optionfortime is set above, before the request, so sendData
                                // treats the reply as a clear.
                                callTimmingUpdateMethod("morning", "d");
                                dialog.cancel();
                            } else if (validate()) {
                                optionfortime = "morningAdd";
                                callTimmingUpdateMethod("morning", "");
                                dialog.cancel();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Morning1()", "None");
        }
    }

    /**
     * Builds the timing request from the checked days of the given slot's dialog; an unchecked day
     * is left out. Each checked day gets "d" when delete is "d", or "from - to", under keys
     * monslot1 to sunslot1 for "morning" and monslot2 to sunslot2 for "evening". The slot name is
     * also the reply flag.
     */
    private void callTimmingUpdateMethod(String slot, String delete) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("cli_id", clinic_id);
            // The doctor id sent is the logged-in user's, not doc_id from the details.
            param.put("doc_id", login_doc_id);
            param.put("map_id", map_id);

            // Reads the morning dialog's boxes and fields, so showMorningDialog must have built
            // them before this call.
            if (slot.equalsIgnoreCase("morning")) {
                if (mornmon.isChecked()) {
                    // Example: Monday checked with "09:00 AM" and "12:30 PM" sends monslot1 =
                    // "09:00 AM - 12:30 PM"; in delete mode it sends monslot1 = "d".
                    param.put("monslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (morntue.isChecked()) {
                    param.put("tueslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornwed.isChecked()) {
                    param.put("wedslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornthu.isChecked()) {
                    param.put("thuslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornfri.isChecked()) {
                    param.put("frislot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornsat.isChecked()) {
                    param.put("satslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
                if (mornsun.isChecked()) {
                    param.put("sunslot1", delete.equalsIgnoreCase("d") ? delete : morndialfrom.getText().toString() + " - " + morndialto.getText().toString());
                }
            }

            if (slot.equalsIgnoreCase("evening")) {
                if (evemon.isChecked()) {
                    param.put("monslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evetue.isChecked()) {
                    param.put("tueslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evewed.isChecked()) {
                    param.put("wedslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evethu.isChecked()) {
                    param.put("thuslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evefri.isChecked()) {
                    param.put("frislot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evesat.isChecked()) {
                    param.put("satslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
                if (evesun.isChecked()) {
                    param.put("sunslot2", delete.equalsIgnoreCase("d") ? delete : evefrom.getText().toString() + " - " + eveto.getText().toString());
                }
            }
            // No connection check here; both dialogs check before calling.
            new GetResponseFromAPI(getActivity(), this, "timming_update.php", param, slot, true).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Evening counterpart of showMorningDialog, working on the slot 2 labels and checked with
     * validate1; it checks the connection again just before adding.
     */
    public void showEveningDialog() {
        try {
            fromtoeve = "n";
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.evening);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            evemon = (CheckBox) dialog.findViewById(R.id.emon);
            evetue = (CheckBox) dialog.findViewById(R.id.etue);
            evewed = (CheckBox) dialog.findViewById(R.id.ewed);
            evethu = (CheckBox) dialog.findViewById(R.id.ethu);
            evefri = (CheckBox) dialog.findViewById(R.id.efri);
            evesat = (CheckBox) dialog.findViewById(R.id.esat);
            evesun = (CheckBox) dialog.findViewById(R.id.esun);
            delete_timeeve = (CheckBox) dialog.findViewById(R.id.chkdeleteeve);
            eveaddbutton = (Button) dialog.findViewById(R.id.eveningaddbutton);

            // Same switch as in the morning dialog, on fromtoeve.
            delete_timeeve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (delete_timeeve.isChecked()) {
                        eveaddbutton.setText("Submit");
                        fromtoeve = "y";
                    } else {
                        eveaddbutton.setText("Add");
                        fromtoeve = "n";
                    }
                }
            });

            evefrom = (EditText) dialog.findViewById(R.id.evefromtime);
            eveto = (EditText) dialog.findViewById(R.id.evetotime);

            evefrom.setFocusableInTouchMode(false);
            eveto.setFocusableInTouchMode(false);

            evefrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!fromtoeve.equalsIgnoreCase("y")) {
                            final Calendar c = Calendar.getInstance();
                            // "from" and "to" route the picked time to the evening fields in
                            // updatetime.
                            timeflag = "from";
                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            if (evefrom.getText().toString().trim().length() > 0) {
                                String hours = evefrom.getText().toString().split(":")[0];
                                String minutes = evefrom.getText().toString().split(":")[1].split(" ")[0];
                                String AmPm = evefrom.getText().toString().split(":")[1].split(" ")[1];

                                int Offset = 0;
                                if (AmPm.equalsIgnoreCase("pm")) {
                                    Offset = 12;
                                }

                                // Same parsing as the morning fields: "06:15 PM" gives hour 18 and
                                // minute index 1.
                                selecteddate.setHours(Integer.parseInt(hours) % 12 + Offset);
                                if (Integer.parseInt(minutes) == 0)
                                {
                                    minutes = "0";
                                }
                                if (Integer.parseInt(minutes) == 15)
                                {
                                    minutes = "1";
                                }
                                if (Integer.parseInt(minutes) == 30)
                                {
                                    minutes = "2";
                                }
                                if (Integer.parseInt(minutes) == 45)
                                {
                                    minutes = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(minutes));
                            }

                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });

            eveto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!fromtoeve.equalsIgnoreCase("y")) {
                            final Calendar c = Calendar.getInstance();
                            timeflag = "to";

                            selecteddate = new Date();
                            selecteddate.setDate(mDay);
                            selecteddate.setMonth(mMonth);
                            int Year = mYear - 1900;
                            selecteddate.setYear(Year);

                            if (eveto.getText().toString().trim().length() > 0) {
                                String hours = eveto.getText().toString().split(":")[0];
                                String minutes = eveto.getText().toString().split(":")[1].split(" ")[0];
                                String AmPm = eveto.getText().toString().split(":")[1].split(" ")[1];

                                int Offset = 0;
                                if (AmPm.equalsIgnoreCase("pm")) {
                                    Offset = 12;
                                }

                                selecteddate.setHours(Integer.parseInt(hours) % 12 + Offset);
                                if (Integer.parseInt(minutes) == 0)
                                {
                                    minutes = "0";
                                }
                                if (Integer.parseInt(minutes) == 15)
                                {
                                    minutes = "1";
                                }
                                if (Integer.parseInt(minutes) == 30)
                                {
                                    minutes = "2";
                                }
                                if (Integer.parseInt(minutes) == 45)
                                {
                                    minutes = "3";
                                }
                                selecteddate.setMinutes(Integer.parseInt(minutes));
                            }

                            DialogFragment timepickerDialog = new PropDialogFragment();
                            timepickerDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });

            // Submit clears the checked evening labels and sends "d"; Add runs validate1 and sends
            // the range, and the dialog closes in both cases.
            eveaddbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Global_Variable_Methods.checkinternet(getActivity())) {
                            if (eveaddbutton.getText().toString().equalsIgnoreCase("Submit")) {
                                optionfortime = "eveningSubmit";
                                if (evemon.isChecked()) {
                                    mon2.setText("-");
                                }
                                if (evetue.isChecked()) {
                                    tue2.setText("-");
                                }
                                if (evewed.isChecked()) {
                                    wed2.setText("-");
                                }
                                if (evethu.isChecked()) {
                                    thu2.setText("-");
                                }
                                if (evefri.isChecked()) {
                                    fri2.setText("-");
                                }
                                if (evesat.isChecked()) {
                                    sat2.setText("-");
                                }
                                if (evesun.isChecked()) {
                                    sun2.setText("-");
                                }
                                callTimmingUpdateMethod("evening", "d");
                                dialog.cancel();
                            } else if (validate1()) {
                                optionfortime = "eveningAdd";
                                if (Global_Variable_Methods.checkinternet(getActivity())) {
                                    callTimmingUpdateMethod("evening", "");
                                } else {
                                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                }
                                dialog.cancel();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "Evening()", "None");
        }
    }

    /**
     * Expects the list ordered Monday to Sunday, indices 0 to 6, with key1 the morning text and
     * key2 the evening text. An empty list changes nothing; with fewer than seven entries, the
     * days before the missing index are set and the IndexOutOfBoundsException is reported through
     * inserterror.
     */
    private void updateTimmings(List<TimingPojo> timingList) {
        try {
            if (timingList.size() > 0) {
                mon1.setText(timingList.get(0).getKey1());
                mon2.setText(timingList.get(0).getKey2());

                tue1.setText(timingList.get(1).getKey1());
                tue2.setText(timingList.get(1).getKey2());

                wed1.setText(timingList.get(2).getKey1());
                wed2.setText(timingList.get(2).getKey2());

                thu1.setText(timingList.get(3).getKey1());
                thu2.setText(timingList.get(3).getKey2());

                fri1.setText(timingList.get(4).getKey1());
                fri2.setText(timingList.get(4).getKey2());

                sat1.setText(timingList.get(5).getKey1());
                sat2.setText(timingList.get(5).getKey2());

                sun1.setText(timingList.get(6).getKey1());
                sun2.setText(timingList.get(6).getKey2());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "updateTimmings()", "None");
        }
    }


    /**
     * Consumes the settings item without further action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_settings) {
                return true;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the picker's OK button after mhour and mminute are set. It formats selecteddate as
     * "hh:mm a" and writes it into the field named by timeflag; an unknown flag writes nothing,
     * and a null selecteddate ends in the printed stack trace.
     */
    public static void updatetime() {
        try {
            Log.d("TAG", "Time Updated:");
            selecteddate.setHours(mhour);
            selecteddate.setMinutes(mminute);

            // Locale.US keeps the AM/PM marker in English, which the click handlers' "pm" check
            // expects. Example: hour 14, minute 30 gives "02:30 PM".
            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
            String formatted = df.format(selecteddate);

            if (timeflag.equalsIgnoreCase("from")) {
                evefrom.setText(formatted);
            } else if (timeflag.equalsIgnoreCase("to")) {
                eveto.setText(formatted);
            } else if (timeflag.equalsIgnoreCase("from1")) {
                morndialfrom.setText(formatted);
            } else if (timeflag.equalsIgnoreCase("to1")) {
                morndialto.setText(formatted);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the morning dialog before an add: at least one day, both times filled, and the to
     * time strictly after the from time; each failure shows its own toast and returns false.
     */
    public boolean  validate() {
        try {
            if (!mornmon.isChecked() && !morntue.isChecked() && !mornwed.isChecked() &&
                    !mornthu.isChecked() && !mornfri.isChecked() && !mornsat.isChecked()
                    && !mornsun.isChecked()) {
                Toast.makeText(getActivity(), "Please select days", Toast.LENGTH_SHORT).show();
                return false;
            } else if (morndialfrom.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter from time ", Toast.LENGTH_SHORT).show();
                return false;
            } else if (morndialto.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter to time ", Toast.LENGTH_SHORT).show();
                return false;
            }

            Date date1 = null;
            Date date2 = null;

            try {

                // Both texts are converted by TimeConvert.Time and parsed with the pattern HH:mm,
                // so only the time of day is compared.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                date1 = sdf.parse(TimeConvert.Time(morndialfrom.getText().toString()));
                date2 = sdf.parse(TimeConvert.Time(morndialto.getText().toString()));
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "validate()", "None");
            }

            // The check is strict: "09:00 AM" to "09:00 AM" is rejected, "09:00 AM" to "12:30 PM"
            // passes.
            if (date2.getTime() <= date1.getTime()) {
                Toast.makeText(getActivity(), "Enter valid to time ", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            // Any exception thrown in the checks is logged and the method returns true.
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "validate()", "None");
            return true;
        }
        return true;
    }

    /**
     * Same checks as validate, applied to the evening dialog's days and times.
     */
    public boolean validate1() {
        try {
            if (!evemon.isChecked() && !evetue.isChecked() && !evewed.isChecked() &&
                    !evethu.isChecked() && !evefri.isChecked() && !evesat.isChecked() && !evesun.isChecked()) {
                Toast.makeText(getActivity(), "Please select days", Toast.LENGTH_SHORT).show();
                return false;
            } else if (evefrom.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter from time ", Toast.LENGTH_SHORT).show();
                return false;
            } else if (eveto.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter to time ", Toast.LENGTH_SHORT).show();
                return false;
            }

            Date date1 = null;
            Date date2 = null;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            try {
                date1 = sdf.parse(TimeConvert.Time(evefrom.getText().toString()));
                date2 = sdf.parse(TimeConvert.Time(eveto.getText().toString()));
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "validate1()", "None");
            }

            if (date2.getTime() <= date1.getTime()) {
                Toast.makeText(getActivity(), "Enter valid to time ", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), login_doc_id, e, "Clinic_Timmings", "validate1()", "None");
            return true;
        }
        return true;
    }

    /**
     * Static nested dialog fragment, so the fragment manager can create it without the outer
     * fragment; it exchanges data with the outer class only through the static selecteddate,
     * mhour, mminute and updatetime.
     */
    public static class PropDialogFragment extends DialogFragment {

        /**
         * Plain factory with no arguments; the dialog takes its start time from selecteddate
         * instead.
         */
        public static PropDialogFragment newInstance() {
            final PropDialogFragment f = new PropDialogFragment();
            return f;
        }

        /**
         * Builds a 12-hour picker starting at selecteddate's hour and minute; OK stores the chosen
         * time and calls updatetime.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LayoutInflater inflater = getActivity()
                    .getLayoutInflater();
            final View dialogView = inflater.inflate(
                    R.layout.dialog_time_picker, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setView(dialogView);
            builder.setTitle(getResources().getString(R.string.select_time));

            final TimePicker simpleTimePicker = (TimePicker) dialogView
                    .findViewById(R.id.timePicker);
            // Only the display is 12-hour; the hour values read and set range from 0 to 23.
            simpleTimePicker.setIs24HourView(false);

            // setHour and getHour exist from API level 23; older devices use setCurrentHour and
            // getCurrentHour.
            if (Build.VERSION.SDK_INT >= 23) {
                simpleTimePicker.setHour(selecteddate.getHours());
                simpleTimePicker.setMinute(selecteddate.getMinutes());
            } else {
                simpleTimePicker.setCurrentHour(selecteddate.getHours());
                simpleTimePicker.setCurrentMinute(selecteddate.getMinutes());
            }

            // Limit the minute spinner to 15-minute steps through the internal view id
            try {
                Class<?> classForid = Class.forName("com.android.internal.R$id");
                // The lookup throws when this id is absent, which skips the rest of the block; the
                // catch prints the trace and the minute spinner keeps its normal range.
                classForid.getField("timePicker");

                Field field = classForid.getField("minute");

                // field.getInt(null) reads the static id value, which locates the minute
                // NumberPicker inside the TimePicker.
                NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker.findViewById(field.getInt(null));
                mMinuteSpinner.setMinValue(0);
                // (60 / 15) - 1 = 3, so the spinner holds four entries, 0 to 3.
                mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                List<String> displayedValues = new ArrayList<String>();
                // Labels for i = 0, 15, 30 and 45, zero-padded: "00", "15", "30", "45".
                for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                    displayedValues.add(String.format("%02d", i));
                }
                mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker timePicker, int hour, int minutes) {

                }
            });

            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // The minute read here is the spinner's step index, not a minute
                            // value.
                            if (Build.VERSION.SDK_INT < 23) {
                                mhour = simpleTimePicker.getCurrentHour();
                                mminute = simpleTimePicker.getCurrentMinute();
                            } else {
                                mhour = simpleTimePicker.getHour();
                                mminute = simpleTimePicker.getMinute();
                            }

                            // convert the spinner's step index back to minutes
                            if (mminute == 1) {
                                mminute = TIME_PICKER_INTERVAL;
                            } else if (mminute == 2) {
                                mminute = TIME_PICKER_INTERVAL * 2;
                            } else if (mminute == 3) {
                                mminute = TIME_PICKER_INTERVAL * 3;
                            }
                            // updatetime writes the result into the field named by timeflag.
                            updatetime();
                        }
                    }
            );

            // Cancel closes the picker without touching mhour, mminute or the field.
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            builder.create().dismiss();
                        }
                    }
            );
            return builder.create();
        }
    }
}
