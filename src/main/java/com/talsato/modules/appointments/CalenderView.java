/*
 * onCreate wires the toolbar and buttons and reads the user id and the user's clinics from the
 * local database. It then takes the calendar clinic from the intent, the shared globals or the
 * default clinic, and calls load. load either lists from the local table through show or fetches
 * from the server; that reply arrives in sendData, is stored, sets the loaded flag and calls load
 * again. Taps, the add dialog and the switch button leave for other screens and finish this one.
 * Subclasses change the span and layout through layout, days, otherView and shownDayChanged.
 */
package com.talsato.modules.appointments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.view.OnDataSendToActivity;
import com.talsato.view.TimeConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Appointment calendar over three days from the shown day. It lists the appointments and schedules
 * (type "s") of the clinics chosen for the calendar (Global_Variable_Methods.clinic_idforCalendar)
 * from the local appointment table, which account_details and the appointment and schedule replies
 * fill; while that table is not loaded ("isAppointmentLoaded") it first loads the account's list
 * from appointment.php. It opens AppointmentDetails or ScheduleDetails for a row, and books a new
 * one at the next quarter hour. Those screens reopen the calendar when they save, so this one
 * closes as it opens them. MonthlyCalendarView reuses it over one day.
 */
public class CalenderView extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared "MyPrefs" store: the user id, parent id, default clinic, the appointment-loaded flag
     * and the chosen calendar style.
     */
    protected SharedPreferences PrefsU_Id;
    protected String userId = "";
    /** First day shown. */
    protected Calendar day = Calendar.getInstance();
    private ImageView imageView;
    private TextView title, tv_range;
    private ListView lv;
    /**
     * Rows of the shown range in display order. The adapter rows are built from it in the same
     * order, so a tapped position indexes it directly.
     */
    private List<AppointmentPojo> list = new ArrayList<>();
    /**
     * The user's clinics as stored locally, passed to ClinicList when the title is tapped.
     */
    private ArrayList<ClinicPojo> userListclinic;
    /**
     * Year-month-day text sorts in the same order as the dates, which lets show filter by plain
     * string comparison.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Layout set in onCreate; it has to contain every view id looked up there.
     */
    protected int layout() {
        return R.layout.activity_calender_view;
    }

    /** Number of days shown from day. */
    protected int days() {
        return 3;
    }

    /** The other calendar style, opened by the switch button; "three" or "month" is stored for it. */
    protected Class<?> otherView() {
        return MonthlyCalendarView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(layout());
            // The toolbar is kept in a shared global, and its logo and title act as buttons
            // handled in onClick.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_calendar);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            tv_range = (TextView) findViewById(R.id.tv_calendar_range);
            lv = (ListView) findViewById(R.id.lv_calendar);
            lv.setOnItemClickListener(this);
            findViewById(R.id.btn_calendar_prev).setOnClickListener(this);
            findViewById(R.id.btn_calendar_next).setOnClickListener(this);
            findViewById(R.id.btn_calendar_add).setOnClickListener(this);
            findViewById(R.id.btn_calendar_switch).setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            // The clinic list is read once here and is only used for the ClinicList picker.
            userListclinic = new Gson().fromJson(new DBHelper(this).getAllClinics(userId), new TypeToken<ArrayList<ClinicPojo>>() {
            }.getType());

            // AppointmentDetails passes the clinic it booked in; the other callers set the globals.
            if (getIntent().getStringExtra("cli_id") != null) {
                Global_Variable_Methods.clinic_idforCalendar = getIntent().getStringExtra("cli_id");
                Global_Variable_Methods.clinic_nameforCalendar = getIntent().getStringExtra("cli_name");
            }
            // When neither the intent nor an earlier screen has set a clinic, the stored default
            // clinic id and name are used.
            if (TextUtils.isEmpty(Global_Variable_Methods.clinic_idforCalendar)) {
                Global_Variable_Methods.clinic_idforCalendar = PrefsU_Id.getString("defaultclinicid", "");
                Global_Variable_Methods.clinic_nameforCalendar = PrefsU_Id.getString("defaultclinicname", "");
            }
            title.setText(Global_Variable_Methods.clinic_nameforCalendar);
            load();
        } catch (Exception e) {
            // Any failure during setup is logged through inserterror; the screen keeps whatever
            // views were already wired.
            Global_Variable_Methods.inserterror(this, userId, e, "CalenderView", "onCreate()", "None");
        }
    }

    /** Shows the days from day over days(), loading the account's appointments first where needed. */
    protected void load() {
        try {
            // last is the final day shown. With days() 3 and day on the 10th it is the 12th; with
            // days() 1 it equals day, so the label shows a single date.
            Calendar last = (Calendar) day.clone();
            last.add(Calendar.DATE, days() - 1);
            tv_range.setText(days() == 1 ? Global_Variable_Methods.Date1(ymd.format(day.getTime()))
                    : Global_Variable_Methods.Date1(ymd.format(day.getTime())) + " - " + Global_Variable_Methods.Date1(ymd.format(last.getTime())));
            // Once the account's appointments are in the local table, the range is listed from
            // there. Otherwise they are fetched first, and sendData calls load again.
            if (PrefsU_Id.getString("isAppointmentLoaded", "n").equalsIgnoreCase("y")) {
                show(ymd.format(day.getTime()), ymd.format(last.getTime()));
            } else if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("action", "select");
                param.put("send_appt_list", "y");
                // The stored push registration id goes along with the request; it is an empty
                // string if none was saved.
                param.put("gcm", getSharedPreferences("com.google.android.gcm", 0).getString("regId", ""));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                new GetResponseFromAPI(this, "appointment.php", param, "appointment_list", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "CalenderView", "load()", "None");
        }
    }

    /** Lists the stored appointments and schedules of the calendar's clinics from one date to another, by date and time. */
    private void show(String from, String to) {
        // A new list replaces the old one, so rows from an earlier range never linger.
        list = new ArrayList<>();
        for (AppointmentPojo a : new DBHelper(this).getAppointmentsByClinic(userId, Global_Variable_Methods.clinic_idforCalendar)) {
            // Both ends of the range are inclusive, and rows without a date are skipped.
            if (a.getApp_Date() != null && a.getApp_Date().compareTo(from) >= 0 && a.getApp_Date().compareTo(to) <= 0) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<AppointmentPojo>() {
            @Override
            public int compare(AppointmentPojo a, AppointmentPojo b) {
                // The sort key is the date followed by the 24-hour start time, so rows order by
                // date and then by time. A start time that fails to convert adds nothing to the
                // key and sorts first on its date.
                return (a.getApp_Date() + time24(a.getApp_starttime())).compareTo(b.getApp_Date() + time24(b.getApp_starttime()));
            }
        });
        ArrayList<String> rows = new ArrayList<>();
        for (AppointmentPojo a : list) {
            // Each row shows the formatted date and the start and end times, then the patient
            // name, marked "(Schedule)" for type "s".
            rows.add(Global_Variable_Methods.Date1(a.getApp_Date()) + "  " + a.getApp_starttime() + " - " + a.getApp_endtime() + "\n"
                    + ("s".equalsIgnoreCase(a.getType()) ? a.getP_Name() + " (Schedule)" : a.getP_Name()));
        }
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** "02:30 PM" as "14:30", so that times sort through the day. */
    private static String time24(String time) {
        // Returns "" instead of throwing, so one bad start time cannot stop the sort.
        try {
            return TimeConvert.Time(time);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a reply with resp_status "1" is stored. Any other reply leaves the flag unset,
            // so the next load asks the server again.
            if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                List<AppointmentPojo> loaded = new Gson().fromJson(jsonObject.getJSONArray("appointmentlist").toString(), new TypeToken<List<AppointmentPojo>>() {
                }.getType());
                DBHelper myDb = new DBHelper(this);
                // The parsed list goes into the local appointment table that show reads.
                myDb.createAppointmentTable();
                myDb.insertAppointmentBulk(loaded);
                // The flag is saved before load runs, so that call takes the local branch instead
                // of fetching again in a loop.
                PrefsU_Id.edit().putString("isAppointmentLoaded", "y").apply();
                load();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "CalenderView", "sendData()", "yes");
        }
    }

    /** Never null, for the extras of the detail screens. */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            AppointmentPojo a = list.get(position);
            Intent i;
            if ("s".equalsIgnoreCase(a.getType())) {
                // ScheduleDetails reads 1 id, 2 name, 3 info, 4 date, 5 start and 8 end.
                i = new Intent(this, ScheduleDetails.class);
                i.putExtra("Edit", "y");
                i.putExtra("cli_id", a.getApp_cli_id());
                // Entry 0 is the doctor id and entry 6 the clinic id; a null remark is sent as an
                // empty string.
                i.putStringArrayListExtra("Scheduleview", new ArrayList<>(Arrays.asList(a.getDoc_Id(), a.getApp_Id(),
                        a.getP_Name(), text(a.getApp_Remark()), a.getApp_Date(), a.getApp_starttime(), a.getApp_cli_id(), a.getApp_Status(), a.getApp_endtime())));
            } else {
                // AppointmentDetails reads the list by position (see its onCreate).
                boolean visiting = !TextUtils.isEmpty(a.getVis_doc_name());
                i = new Intent(this, AppointmentDetails.class);
                i.putExtra("patient", "y");
                i.putExtra("multiappt", a);
                // Entry 10 marks a visiting doctor with "visityes", and the clinic id appears at
                // both entry 11 and entry 16.
                i.putStringArrayListExtra("appointmentview", new ArrayList<>(Arrays.asList(a.getDoc_Id(), a.getApp_Id(),
                        a.getP_Name(), a.getApp_Date(), a.getApp_starttime(), text(a.getP_Mobile_No()), text(a.getApp_Remark()), a.getApp_Status(),
                        a.getP_Id(), a.getApp_endtime(), visiting ? "visityes" : "", a.getApp_cli_id(), text(a.getVis_doc_name()),
                        text(a.getVis_doc_mob_nbr()), text(a.getVis_doc_email()), text(a.getVis_doc_id()), a.getApp_cli_id())));
            }
            // Records this screen as the caller before it leaves, for the detail screens to read.
            Global_Variable_Methods.setComingFromThisActivity(this);
            startActivity(i);
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "CalenderView", "onItemClick()", "None");
        }
    }

    /** Offers a new appointment or schedule on the shown day at the next quarter hour. */
    private void add() {
        // Choice 0 books an appointment and choice 1 a schedule; both get the same clinic, date
        // and times.
        new AlertDialog.Builder(this).setItems(new String[]{"Add Appointment", "Add Schedule"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Calendar now = Calendar.getInstance();
                    // The date comes from the shown day, while the hour and minute come from the
                    // current time.
                    Calendar start = (Calendar) day.clone();
                    start.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    // Minutes round up to the next quarter hour: 10:07 gives 10:15, and 10:45
                    // gives 11:00 because minute 60 rolls into the next hour on a lenient
                    // Calendar. The end is 15 minutes later.
                    start.set(Calendar.MINUTE, (now.get(Calendar.MINUTE) / 15 + 1) * 15);
                    Calendar end = (Calendar) start.clone();
                    end.add(Calendar.MINUTE, 15);
                    SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
                    Intent i;
                    if (which == 0) {
                        i = new Intent(CalenderView.this, AppointmentDetails.class);
                        i.putExtra("patient", "n");
                    } else {
                        i = new Intent(CalenderView.this, ScheduleDetails.class);
                        i.putExtra("Edit", "add");
                    }
                    // The calendar clinic may be a comma-separated list of ids; only the first is
                    // booked, so "3, 7" gives "3".
                    i.putExtra("cli_id", Global_Variable_Methods.clinic_idforCalendar.split(",")[0].trim());
                    // The detail screens take the date as day/month/year and the times as 12-hour
                    // with AM/PM, unlike the ymd format used for listing.
                    i.putExtra("appdate", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(start.getTime()));
                    i.putExtra("apphour", hm.format(start.getTime()));
                    i.putExtra("endhour", hm.format(end.getTime()));
                    Global_Variable_Methods.setComingFromThisActivity(CalenderView.this);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(CalenderView.this, userId, e, "CalenderView", "add()", "None");
                }
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        try {
            // The logo goes home and the title opens the clinic picker; the remaining buttons are
            // matched by id.
            if (v == imageView) {
                startActivity(new Intent(this, Home.class));
                finish();
            } else if (v == title) {
                Intent intent = new Intent(this, ClinicList.class);
                intent.putExtra("isfrom", "Calendar");
                intent.putExtra("clinics", userListclinic);
                // Request code 123 is the one onActivityResult answers.
                startActivityForResult(intent, 123);
            } else if (v.getId() == R.id.btn_calendar_prev || v.getId() == R.id.btn_calendar_next) {
                // Prev and next move by the whole span, three days here and one in the month view.
                // The hook runs before load so the month grid shows the new day.
                day.add(Calendar.DATE, v.getId() == R.id.btn_calendar_next ? days() : -days());
                shownDayChanged();
                load();
            } else if (v.getId() == R.id.btn_calendar_add) {
                add();
            } else if (v.getId() == R.id.btn_calendar_switch) {
                // The stored style names the screen being opened: "month" when leaving the
                // three-day view, "three" when leaving the month view.
                PrefsU_Id.edit().putString("calendar_view", otherView() == MonthlyCalendarView.class ? "month" : "three").apply();
                startActivity(new Intent(this, otherView()));
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "CalenderView", "onClick()", "None");
        }
    }

    /** Hook for the month view to follow the day buttons. */
    protected void shownDayChanged() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ClinicList has already stored the chosen clinics in the calendar globals.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // A cancelled pick leaves the title and list unchanged; on success both are refreshed
            // from the globals.
            title.setText(Global_Variable_Methods.clinic_nameforCalendar);
            load();
        }
    }
}
