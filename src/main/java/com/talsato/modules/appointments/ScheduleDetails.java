/*
 * Lets the user add a schedule entry for a day, or update or delete an existing one, and posts the
 * change to schedule_update.php. bindViews fills the form from intent extras: "appdate", "apphour"
 * and "endhour" for a new entry (Edit = "add"), or the Scheduleview string list for an existing
 * one (Edit = "y"). It also shows the buttons that the user's stored access rights allow. Tapping
 * a time field records in static state which field it was and opens TimePickerFragment, whose
 * CustomTimePickerDialog2 steps minutes by 15; the static updatetime then writes the chosen time
 * back into that field. Submit, reschedule and the delete confirmation each set editMode and the
 * flags before calling callScheduleMethod. The activity also implements OnDataSendToActivity, and
 * its sendData handles a JSON reply by refreshing the local appointment table and opening a
 * calendar view.
 */
package com.talsato.modules.appointments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.talsato.view.TimeConvert;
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
 * Serves as its own click listener for the toolbar logo, the toolbar title and the submit button,
 * and as the OnDataSendToActivity receiver of JSON replies.
 */
public class ScheduleDetails extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity {
    Button reschedule;
    String userId;
    Spinner schedulespinner;
    TextView datefrom;
    /**
     * Static so that the static updatetime() can reach them. They refer to the views of the most
     * recently created instance until it is destroyed.
     */
    static  EditText timefrom;
    static  EditText timeto;
    EditText info;
    /**
     * Holds the "Edit" extra: "y" for an existing entry, "add" for a new one. schreschedule sets
     * it to "n" for one call so that callScheduleMethod skips its delete branch.
     */
    String editMode;
    Button btn_submit;
    String shetime;
    String sheendtime;
    String shedate;
    String calflag = "false";

    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * Holds today's date, read in bindViews; the time-field listeners copy it into selecteddate.
     */
    private int mYear, mMonth, mDay;
    /**
     * bindViews seeds these from the clock, with the hour clamped to 7..20 and the minute snapped
     * to a 15-minute step. After that, onTimeSet overwrites both just before it calls updatetime,
     * which reads them.
     */
    private static int mhour, mminute;

    public static String URL1 = "";
    /**
     * Request selectors for callScheduleMethod: flag "rec" means update and flag1 "y" means add.
     * Both start as null in bindViews, so each caller sets them first.
     */
    String flag;
    String flag1;

    private SharedPreferences PrefsU_Id;

    /**
     * Fields of the entry being edited, by position: 1 is the id, 2 the type name, 3 the info, 4
     * the date, 5 the start time and 8 the end time. Edit mode therefore needs at least nine
     * entries.
     */
    static ArrayList<String> stock_list;

    private ImageView imageView;

    private TextView textView;

    private DBHelper myDb;
    private String cli_id = "";
    List<AppointmentPojo> userListsch;
    /**
     * Date and time the picker opens at. A time field's click listener sets it before the fragment
     * reads it in onCreateDialog, and updatetime formats it after a time is picked.
     */
    private static Date selecteddate;


    int CALL_WS_FOR_CUST = 5252;
    int CALL_WS_FOR_DEALER_LIST = 5253;
    /**
     * Minute step and hour range used only when seeding mhour and mminute in bindViews.
     */
    int TIME_PICKER_INTERVAL = 15;
    int MIN_HOUR = 7;
    int MAX_HOUR = 20;


    int noOfTimesCalled = 0;
    /**
     * Guard around the minute write in onTimeSet; it is true only for the length of that write.
     */
    private static boolean mIgnoreEvent = false;
    /**
     * Set to "from" or "to" by the field that opened the picker. updatetime writes into timefrom
     * only for "from" and into timeto in every other case.
     */
    private static String timeflag = "";

    int Empty = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen, such as a missing intent extra, is caught and
        // logged through inserterror, which leaves the screen partly bound.
        try{
            setContentView(R.layout.activity_schedule);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "onCreate()", "None");
        }

    }

    /**
     * Reads the user id from the "MyPrefs" preferences, seeds the date and time, then fills the
     * form according to editMode. Everything runs inside one try, so the first exception skips all
     * later steps, including the listener setup.
     */
    public void bindViews() {
        try {
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);
            flag = null;
            flag1 = null;


            // The toolbar is stored in the shared Global_Variable_Methods.mToolbar field, and the
            // logo and title are then looked up inside it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_schedule);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);


            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            mhour = c.get(Calendar.HOUR_OF_DAY);
            // Example: at 22:40 the hour becomes 20 and the minute 40 snaps down to 30; at 06:16
            // the hour becomes 7 and the minute 16 moves up to 30.
            mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
            mminute = c.get(Calendar.MINUTE);


            //As we need here minutes interval of 15 mins, we need to get nearer 15 value
            mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);


            // Clicking the toolbar logo or title goes back to Home.
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Add Schedule");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            // getExtras() must not return null and "Edit" must be present; otherwise the
            // equalsIgnoreCase calls below throw and the catch logs the failure.
            editMode = getIntent().getExtras().getString("Edit");

            cli_id = (String) getIntent().getExtras().getString("cli_id");

            btn_submit = (Button) findViewById(R.id.schsubmit);
            btn_submit.setTransformationMethod(null);

            schedulespinner = (Spinner) findViewById(R.id.schsp1);


            datefrom = (DateDisplayPicker) findViewById(R.id.schdatefrom);

            timefrom = (EditText) findViewById(R.id.schtimefrom);

            timeto = (EditText) findViewById(R.id.schtimeto);

            // With touch-mode focus turned off, a tap reaches the click listeners below and does
            // not start text editing.
            timefrom.setFocusableInTouchMode(false);
            timeto.setFocusableInTouchMode(false);

            info = (EditText) findViewById(R.id.schadditionalinfo);

            reschedule = (Button) findViewById(R.id.schreschedule);

            reschedule.setTransformationMethod(null);

            // These are fixed type names. Edit mode selects the entry's type by matching text, so
            // a stored name must equal one of these ignoring case and surrounding spaces.
            ArrayList<String> list = new ArrayList<String>();
            list.add("Personal");
            list.add("Hospital Visit");
            list.add("Meeting");
            list.add("Conference");
            list.add("Others");
            ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(ScheduleDetails.this, list);

            schedulespinner.setAdapter(clinicDropdownAdapter);

            stock_list = new ArrayList<String>();


            if (editMode.equalsIgnoreCase("y")) {
                stock_list = getIntent().getStringArrayListExtra("Scheduleview");


                // The stored date goes through Global_Variable_Methods.Date1 before it is shown,
                // while the times are shown as stored.
                datefrom.setText(Global_Variable_Methods.Date1(stock_list.get(4)));
                timefrom.setText(stock_list.get(5));
                timeto.setText(stock_list.get(8));
                info.setText(stock_list.get(3));


                // Reschedule is visible only when the "schedule" access row allows update.
                if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "schedule").getAccess_update().equalsIgnoreCase("y")) {
                    reschedule.setVisibility(View.VISIBLE);
                } else {
                    reschedule.setVisibility(View.GONE);
                }
                // Selects the first type that matches stock_list index 2, trimmed and compared
                // without case. With no match, the spinner stays at its default position.
                for (int i = 0; i < clinicDropdownAdapter.getCount(); i++) {
                    if (stock_list.get(2).trim().equalsIgnoreCase(clinicDropdownAdapter.getItem(i).toString())) {
                        schedulespinner.setSelection(i);
                        break;
                    }
                }

                // The submit button becomes Delete with delete access for "schedule".
                if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "schedule").getAccess_delete().equalsIgnoreCase("y")) {
                    btn_submit.setText("Delete");
                } else {
                    btn_submit.setVisibility(View.GONE);
                }
            }

            // Date, start and end come ready-formatted from the extras. The submit button depends
            // on add access to "appointment", not "schedule".
            if (editMode.equalsIgnoreCase("add")) {
                shedate = getIntent().getExtras().getString("appdate");
                shetime = getIntent().getExtras().getString("apphour");
                sheendtime = getIntent().getExtras().getString("endhour");

                datefrom.setText(shedate);
                timefrom.setText(shetime);
                timeto.setText(sheendtime);


                if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "appointment").getAccess_add().equalsIgnoreCase("y")) {
                    btn_submit.setVisibility(View.VISIBLE);
                } else {
                    btn_submit.setVisibility(View.GONE);
                }
            }

            btn_submit.setOnClickListener(this);

            timefrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Calendar c = Calendar.getInstance();

                        // Tells updatetime which field to write into once a time is chosen.
                        timeflag = "from";
                        // The date part is today's date from bindViews, not the date shown in
                        // datefrom; the picker uses only the time of day.
                        selecteddate = new Date();
                        selecteddate.setDate(mDay);
                        selecteddate.setMonth(mMonth);
                        int Year = mYear-1900;
                        selecteddate.setYear(Year);
                        // Parses text in the "hh:mm a" form that updatetime writes, e.g. "09:30
                        // PM" gives sh "09", st "30" and sf "PM". Text not in this form throws,
                        // the error is logged, and no picker opens.
                        String sh = timefrom.getText().toString().split(":")[0];
                        String st = timefrom.getText().toString().split(":")[1].split(" ")[0];
                        String sf = timefrom.getText().toString().split(":")[1].split(" ")[1];
                        int offset=0;
                        if(sf.equalsIgnoreCase("pm"))
                            offset = 12;

                        // Converts to 24-hour time: "09:30 PM" gives 9 % 12 + 12 = 21, "12:15 AM"
                        // gives 0, and "12:00 PM" gives 12.
                        selecteddate.setHours(Integer.parseInt(sh) % 12 + offset);
                        selecteddate.setMinutes(Integer.parseInt(st));
                        // The fragment reads selecteddate in onCreateDialog to set the picker's
                        // start time.
                        DialogFragment newTime = new TimePickerFragment();
                        newTime.show(getSupportFragmentManager(), "timePicker");
                    }catch (Exception e){
                        Global_Variable_Methods.inserterror(ScheduleDetails.this, userId,e, "ScheduleDetails", "onCreate()", "None");
                    }
                }
            });

            timeto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Calendar c = Calendar.getInstance();

                        // Same steps as the start field, but timeflag is "to", so the picked time
                        // goes to timeto.
                        timeflag = "to";
                        selecteddate = new Date();
                        selecteddate.setDate(mDay);
                        selecteddate.setMonth(mMonth);
                        int Year = mYear-1900;
                        selecteddate.setYear(Year);
                        String sh = timeto.getText().toString().split(":")[0];
                        String st = timeto.getText().toString().split(":")[1].split(" ")[0];
                        String sf = timeto.getText().toString().split(":")[1].split(" ")[1];
                        int offset=0;
                        if(sf.equalsIgnoreCase("pm"))
                            offset = 12;

                        selecteddate.setHours(Integer.parseInt(sh) % 12 + offset);
                        selecteddate.setMinutes(Integer.parseInt(st));
                        DialogFragment newTime = new TimePickerFragment();
                        newTime.show(getSupportFragmentManager(), "timePicker");
                    }catch (Exception e){
                        Global_Variable_Methods.inserterror(ScheduleDetails.this, userId,e, "ScheduleDetails", "onCreate()", "None");
                    }
                }
            });


        }
        catch (Exception e){
        Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "bindViews()", "None");
    }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static view references only when they still point at this activity's views,
        // so a newer instance that has already replaced them keeps its own.
        if (timefrom == findViewById(R.id.schtimefrom)) {
            timefrom = null;
            timeto = null;
        }
        super.onDestroy();
    }

    // Sends an update for the selected schedule with the edited values.
    public void schreschedule(View view) {
        try{
        // Validation must pass first. flag "rec" together with flag1 "no" selects the update
        // branch of callScheduleMethod.
        if(Validate()) {
            flag = "rec";
            flag1 = "no";
            // With editMode "y", callScheduleMethod would take its delete branch. It is therefore
            // set to "n" for this call and restored afterwards, so a later tap on Delete still
            // deletes.
            String prevMode = editMode;
            editMode = "n";
            callScheduleMethod();
            editMode = prevMode;
        }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "schreschedule()", "None");
        }
    }

    // Builds a delete, update or add request depending on the mode and flags and posts it to schedule_update.php.
    private void callScheduleMethod() {
        try {
            // The converted date is sent as both the from date and the to date, so the two are
            // always the same day.
            String d1 = Global_Variable_Methods.Date(datefrom.getText().toString());

            HashMap<String, String> param = new HashMap<>();
            param.put("clinic_id", cli_id);

            // Branch order matters: edit mode "y" deletes whatever the flags hold. flag is read
            // only outside that branch and must be non-null there, or the call throws and is
            // logged.
            if (editMode.equalsIgnoreCase("y")) {
                param.put("doc_id", userId);
                // The schedule id from stock_list index 1 is the only field that identifies the
                // row to delete.
                param.put("s_id", stock_list.get(1));
                param.put("s_modified_date", Now.now());
                param.put("action", "delete");

            } else if(flag.equalsIgnoreCase("rec"))    {
                // Appends seconds to the time, so "09:30 PM" becomes "09:30:00 PM". Text without a
                // space-separated AM/PM part throws at t[1].
                String[] t = timefrom.getText().toString().split(" ");
                t[0] = t[0]+":00";
                String t1 = t[0]+" "+t[1];

                String[] t2 = timeto.getText().toString().split(" ");
                t2[0] = t2[0]+":00";
                String t3 = t2[0]+" "+t2[1];
                param.put("doc_id", userId);
                param.put("s_id", stock_list.get(1).toString());
                param.put("s_name", schedulespinner.getSelectedItem().toString());
                // Newlines in the note are replaced by a fixed marker sequence so the value
                // travels as one line; the add branch uses the same marker.
                param.put("s_additional_info", info.getText().toString().replaceAll("\n","@1(2*3x@y*@z"));
                param.put("s_form_date", d1);
                param.put("s_form_time", t1);
                param.put("s_to_date", d1);
                param.put("s_to_time", t3);
                param.put("s_status", "active");
                param.put("s_modified_date", Now.now());
                param.put("action", "update");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");

            }
            else if (flag1.equalsIgnoreCase("y")) {

                String[] t = timefrom.getText().toString().split(" ");
                t[0] = t[0]+":00";
                String t1 = t[0]+" "+t[1];

                String[] t2 = timeto.getText().toString().split(" ");
                t2[0] = t2[0]+":00";
                String t3 = t2[0]+" "+t2[1];

                param.put("doc_id", userId);
                param.put("s_name", schedulespinner.getSelectedItem().toString());
                param.put("s_additional_info", info.getText().toString().replaceAll("\n","@1(2*3x@y*@z"));
                param.put("s_form_date", d1);
                param.put("s_form_time", t1);
                param.put("s_to_date", d1);
                param.put("s_to_time", t3);
                param.put("s_status", "active");
                param.put("s_creation_date", Now.now());
                param.put("action", "add");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");

            }
            // Set for all three kinds of request before the call is handed to GetResponseFromAPI
            // with the tag "schedule_update".
            param.put("send_appt_list", "n");
            new GetResponseFromAPI(this, "schedule_update.php", param, "schedule_update", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "callScheduleMethod()", "None");

        }

    }

    public void Save1(View view) {
    }

    /**
     * Runs every check without stopping at the first, so all messages appear together. Returns
     * false if any check failed or if parsing threw.
     */
    public boolean Validate() {
        int hasError = 0;
        try {
            if (TextUtils.isEmpty(info.getText().toString())) {
                info.setError("Please enter Additional Info.");
                hasError = 1;
            }
            if (datefrom.getText().toString().trim()
                    .length() == 0) {
                datefrom
                        .setError("Please enter from date.");
                Toast.makeText(ScheduleDetails.this,
                        "Please enter from date.", Toast.LENGTH_SHORT)
                        .show();
                hasError = 1;
            }
            if (timefrom.getText().toString().trim()
                    .length() == 0) {
                timefrom
                        .setError("Please enter from date.");

                Toast.makeText(ScheduleDetails.this,
                        "Please enter from time.", Toast.LENGTH_SHORT)
                        .show();
                hasError = 1;
            }
            if (timeto.getText().toString().trim()
                    .length() == 0) {
                timeto
                        .setError("Please enter from date.");
                Toast.makeText(ScheduleDetails.this, "Please enter To time.",
                        Toast.LENGTH_SHORT).show();
                hasError = 1;
            }

            // Both dates are formatted and parsed as dd/MM/yyyy, so each is at midnight: today
            // passes and only an earlier day fails. datefrom must hold that format, or parse
            // throws and validation fails.
            Date today = new Date();
            String newstring = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(today);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
            if (!TextUtils.isEmpty(datefrom.getText().toString()) && !TextUtils.isEmpty(newstring)) {
                Date date = sdf.parse(datefrom.getText().toString());
                Date current = sdf.parse(newstring);
                if (date.before(current)) {
                    Toast.makeText(ScheduleDetails.this, "Please enter valid from date.", Toast.LENGTH_SHORT).show();
                    hasError = 1;
                }
            }

            // Both times go through TimeConvert.Time and are then parsed as HH:mm. The end must be
            // strictly later than the start, so equal start and end times fail.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            if (!TextUtils.isEmpty(timefrom.getText().toString()) && !TextUtils.isEmpty(timeto.getText().toString())) {
                Date startDate = df.parse(TimeConvert.Time(timefrom.getText().toString()));
                Date endDate = df.parse(TimeConvert.Time(timeto.getText().toString()));

                if (endDate.getTime() <= startDate.getTime()) {
                    Toast.makeText(ScheduleDetails.this, "Please Enter Valid Time.", Toast.LENGTH_SHORT).show();
                    hasError = 1;
                }
            }

            if(hasError == 1)
                return false;
        }
        catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "validate()", "None");
            return false;

        }
        return true;
    }

    @Override
    public void onClick(final View view) {
        try{
        // The logo or title opens Home and closes this screen.
        if (view == imageView || view == textView) {
            Intent intent = new Intent(ScheduleDetails.this, Home.class);
            startActivity(intent);
            finish();
        }
        if (view == btn_submit) {
            // Without a connection nothing is sent; only a toast appears.
            if(Global_Variable_Methods.checkinternet(this)) {
                // Adds only while the button still reads "Submit"; in edit mode bindViews renames
                // it to "Delete".
                if (editMode.equalsIgnoreCase("add") && btn_submit.getText().toString().equalsIgnoreCase("Submit")) {

                    if (Validate()) {
                        String d1 = Global_Variable_Methods.Date(datefrom.getText().toString());
                        flag = "no";
                        flag1 = "y";
                        callScheduleMethod();

                    }
                } else if (editMode.equalsIgnoreCase("y") && btn_submit.getText().toString().equalsIgnoreCase("Delete")) {
                    // In the confirmation dialog, the button labelled "Yes" is registered as the
                    // negative button and is the one that deletes; "No" only dismisses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDetails.this);
                    builder.setTitle("Do you want to delete schedule?");
                    builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {


                            try {
                                dialogInterface.cancel();
                                // editMode is "y" here, so callScheduleMethod takes its delete
                                // branch.
                                callScheduleMethod();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.show();

                }
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();

            }
        }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "onClick()", "None");
        }
    }


    /**
     * Acts only when resp_status is "1"; any other status does nothing and leaves the screen open.
     * A missing key or malformed JSON throws and is logged with "Yes".
     */
    @Override
    public void sendData(String json, String flag) {
        try{
        JSONObject jsonResponse;
        jsonResponse = new JSONObject(json);
        String resp_status = jsonResponse.getString("resp_status");
        String resp_message = jsonResponse.getString("resp_message");
      if (resp_status.equalsIgnoreCase("1")) {
            JSONArray jsonArray = jsonResponse.getJSONArray("updated_appts");
            JSONArray jsonArray2 = jsonResponse.getJSONArray("appointmentlist");
            Gson gson = new Gson();
            Type type = new TypeToken<List<AppointmentPojo>>() {
            }.getType();
            // sch_id names the schedule whose old rows are removed before the updated rows are
            // stored.
            String sch_id = jsonResponse.getString("sch_id");

            // The local table changes only when appointments were loaded earlier
            // ("isAppointmentLoaded" is "y"). Rows for sch_id with type "s" are deleted, and then
            // updated_appts is inserted in bulk.
            if (PrefsU_Id.contains("isAppointmentLoaded") && PrefsU_Id.getString("isAppointmentLoaded", "n").equalsIgnoreCase("y")
                    && !TextUtils.isEmpty(jsonArray.toString())) {
                // the local calendar drops the schedule and keeps the updated rows
                myDb.deleteAppointmentByAppId(sch_id, "s");
                myDb.insertAppointmentBulk((List<AppointmentPojo>) gson.fromJson(jsonArray.toString(), type));
            }

            userListsch = gson.fromJson(jsonArray2.toString(), type);

            // Opens MonthlyCalendarView when "calendar_view" is "month". Otherwise it opens
            // CalenderView, which also happens when the preference is unset (default "three"). In
            // both cases this screen finishes.
            if (PrefsU_Id.getString("calendar_view", "three").equalsIgnoreCase("month")) {
                Intent i = new Intent(ScheduleDetails.this, MonthlyCalendarView.class);
                startActivity(i);
            } else {
                Intent i = new Intent(ScheduleDetails.this, CalenderView.class);
                startActivity(i);
            }
            finish();

        }
        }catch (Exception e){
            e.printStackTrace();
            Global_Variable_Methods.inserterror(this, userId,e, "ScheduleDetails", "sendData()", "Yes");
        }
    }



        /**
         * Static so the picker listener can call it without an activity reference. It sets mhour
         * and mminute on selecteddate and formats the result as "hh:mm a" in the US locale: 21 and
         * 30 give "09:30 PM", the form the click listeners parse back. Any exception, such as a
         * null field after onDestroy, is only printed.
         */
        public static void updatetime() {
            try {
                Log.d("TAG", "Time Updated:");

                selecteddate.setHours(mhour);
                selecteddate.setMinutes(mminute);

                DateFormat df = new SimpleDateFormat("hh:mm a",Locale.US);
                String s = df.format(selecteddate);
                if (timeflag.equalsIgnoreCase("from")) {

                    timefrom.setText(s);
                } else {
                    timeto.setText(s);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    /**
     * Builds the picker from the static selecteddate; its onTimeSet listener snaps the result to a
     * 15-minute step and passes it to updatetime.
     */
    public static class TimePickerFragment extends DialogFragment {

        public static final int TIME_PICKER_INTERVAL = 15;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the time of the tapped field


            Log.d("TAG", "Dialog created :");
            CustomTimePickerDialog2 timePicker2 = null;
            try{
                // The start time comes from selecteddate: 21:45 opens at 9:45 PM in 12-hour mode,
                // with the minute spinner at index 3 after the dialog divides by 15.
                final Calendar c = Calendar.getInstance();
                c.setTime(selecteddate);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                timePicker2 = new CustomTimePickerDialog2(getActivity(), listner, hour, minute, false);
                return timePicker2;
            }catch (Exception e){
                e.printStackTrace();
            }
            return timePicker2;

        }


        TimePicker.OnTimeChangedListener listner1 = new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay,
                                          int minute) {
                    try{
                    int snappedMinute = getRoundedMinute(minute);

                    if (Build.VERSION.SDK_INT >= 23) {
                        view.setMinute(snappedMinute);
                    } else {
                        view.setCurrentMinute(snappedMinute);
                    }
                    if(Build.VERSION.SDK_INT >= 23) {
                        view.setHour(hourOfDay);
                    }
                    else {
                        view.setCurrentHour(hourOfDay);
                    }

                    mhour = hourOfDay;
                    mminute = snappedMinute;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            };



        /**
         * Receives the minute from CustomTimePickerDialog2.onClick, which multiplies the spinner
         * index back, so index 2 arrives as 30. For any multiple of 15, the rounding below leaves
         * the value as it is.
         */
        TimePickerDialog.OnTimeSetListener listner = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
               try{
                Log.d("TAG", "On time set called from fragment");



                // The picker's minute is written back only below API 23, and mIgnoreEvent is
                // raised during that write.
                if(!mIgnoreEvent) {

                    minute = getRoundedMinute(minute);

                    mIgnoreEvent = true;
                    if(Build.VERSION.SDK_INT < 23)
                        view.setCurrentMinute(minute);
                    mIgnoreEvent = false;
                }

                if(Build.VERSION.SDK_INT >= 23) {
                    view.setHour(hourOfDay);
                }
                else {
                    view.setCurrentHour(hourOfDay);
                }

                // Stores the result in the shared static fields before updatetime reads them; the
                // hour is kept as given, in 0..23.
                mhour = hourOfDay;
                mminute = minute;

                updatetime();
               }catch (Exception e){
                e.printStackTrace();
               }
            }
        };

        /**
         * Rounds down to a 15-minute step, except that a minute exactly one past a step moves to
         * the next step. So 22 gives 15, 16 gives 30, and 46 gives 60, which wraps to 0 without
         * changing the hour; multiples of 15 come back unchanged.
         */
        public int getRoundedMinute(int minute) {
            try{
                if (minute % 15 != 0) {
                    int minuteFloor = minute - (minute % 15);
                    minute = minuteFloor + (minute == minuteFloor + 1 ? 15 : 0);
                    if (minute == 60)
                        minute = 0;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return minute;
        }


    }

    /**
     * TimePickerDialog whose minute spinner steps by TIME_PICKER_INTERVAL minutes.
     */
    public static class CustomTimePickerDialog2 extends TimePickerDialog {

        /**
         * A spinner index times this value gives minutes. With 15 there are four positions, 0..3,
         * shown as 00, 15, 30 and 45.
         */
        private static final int TIME_PICKER_INTERVAL = 15;
        /**
         * Set by onAttachedToWindow; while it is null, onClick delivers no time.
         */
        private TimePicker timePicker;
        private final OnTimeSetListener callback;


        public CustomTimePickerDialog2(Context context,
                                       OnTimeSetListener callBack,
                                       int hourOfDay, int minute,
                                       boolean is24HourView) {
            // The minute is passed as a spinner index, so 45 becomes 3, because onAttachedToWindow
            // reduces the minute spinner to four positions.
            super(context, 3, callBack, hourOfDay,
                    minute / TIME_PICKER_INTERVAL,
                    is24HourView);
            this.callback = callBack;
        }

        /**
         * Replaces the dialog's handling without calling super and only writes the hour back to
         * the view.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            try{
            if (Build.VERSION.SDK_INT >= 23) {
                view.setHour(hourOfDay);
            }
            else {
                view.setCurrentHour(hourOfDay);
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Acts only for the positive button (-1, DialogInterface.BUTTON_POSITIVE) once timePicker
         * has been found. It clears focus first so that a value typed into the picker is committed
         * before it is read. On API 24 the minute is passed as read; on other levels the index is
         * multiplied by 15, so index 2 sends 30.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{
            if (callback != null && timePicker != null && which == -1) {
                timePicker.clearFocus();
                if(Build.VERSION.SDK_INT==24)
                    callback.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
                else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        callback.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute() * TIME_PICKER_INTERVAL);
                    } else {
                        callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                    }
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onStop() {
        }

        /**
         * Once the dialog is attached, looks up the framework's internal ids "timePicker" and
         * "minute" by reflection and turns the minute NumberPicker into four steps.
         */
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            try{
            //Predefined id for the minute field use reflection
            //to access it.
            Class<?> classForid = null;

                classForid = Class.forName("com.android.internal.R$id");
                Field timePickerField = classForid.getField("timePicker");
                timePicker = ((TimePicker) findViewById(
                        timePickerField.getInt(null)));
                Field field = classForid.getField("minute");
                NumberPicker mMinuteSpinner = (NumberPicker)
                        timePicker.findViewById(field.getInt(null));
                // Sets the range to 0..3, with labels "00", "15", "30" and "45" from the loop
                // below. The values stay indexes, which onClick multiplies back into minutes.
                mMinuteSpinner.setMinValue(0);
                mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                List<String> displayedValues = new ArrayList<>();
                for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                    displayedValues.add(String.format("%02d", i));
                }
                mMinuteSpinner.setDisplayedValues(displayedValues
                        .toArray(new String[0]));


        }catch (Exception e){
                // If any lookup fails, the exception is printed and the remaining steps are
                // skipped.
                e.printStackTrace();
            }

        }

    }


    /**
     * Clamps the starting hour: it returns 7 below MinHour and 20 above MaxHour, values written in
     * the body that equal the MIN_HOUR and MAX_HOUR passed from bindViews. For example, 5 gives 7,
     * 22 gives 20, and 14 stays 14.
     */
    public int getRoundedHour(int hour, int MinHour, int MaxHour) {
        if (hour < MinHour) // if we are before 7 am set default 7 am
            hour = 7;
        else if (hour > MaxHour) // if we are after 8 pm set default 8 pm.
            hour = 20;
        return hour;

    }


    /**
     * Same rounding as TimePickerFragment.getRoundedMinute, with the step as a parameter. For step
     * 15, 37 gives 30 and 31 gives 45; the wrap to 0 at 60 assumes the step divides 60.
     */
    public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL) {
        try{
            if (minute % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                if (minute == 60)
                    minute = 0;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return minute;
    }



}
