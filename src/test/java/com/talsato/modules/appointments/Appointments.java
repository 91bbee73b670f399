package com.talsato.modules.appointments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.patients.Patients;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Set-up and steps that the appointment tests share. */
final class Appointments {

    private Appointments() {
    }

    static SharedPreferences prefs() {
        return TestServer.prefs();
    }

    static String docId() {
        return TestServer.docId();
    }

    /** The clinic the account was registered with. */
    static String clinicId() {
        return TestServer.server.rows("clinics", "doc_id", docId()).get(0).get("cli_id").getAsString();
    }

    /** A new account signed in, with a fresh process's calendar state. */
    static Home signIn() throws Exception {
        Global_Variable_Methods.clinic_idforCalendar = "";
        Global_Variable_Methods.isClinicChangedforCalendar = false;
        Global_Variable_Methods.setComingFromThisActivity(null);
        return TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
    }

    /** A patient stored through patient_update (set-up where the patient screens are not the point); its p_id. */
    static String patient(String name, String mobile) throws Exception {
        return Patients.add(name, mobile, clinicId());
    }

    static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** The form of appointment.php as AppointmentDetails sends an add (set-up where that screen is not the point). */
    static HashMap<String, String> booking(String pId, String date, String start, String end) {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("created_by", docId());
        form.put("doc_id", docId());
        form.put("doc_parent_id", docId());
        form.put("p_id", pId);
        form.put("app_cli_id", clinicId());
        form.put("app_date", date);
        form.put("app_starttime", start);
        form.put("app_endtime", end);
        form.put("patientflag", "false");
        form.put("multiple_appts", "n");
        form.put("send_appt_list", "n");
        return form;
    }

    static JSONObject book(String pId, String date, String start, String end) throws Exception {
        return TestServer.post("appointment", booking(pId, date, start, end));
    }

    /** A blocked time, as ScheduleDetails sends it. */
    static JSONObject block(String kind, String info, String date, String start, String end) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", docId());
        form.put("clinic_id", clinicId());
        form.put("s_name", kind);
        form.put("s_additional_info", info);
        form.put("s_form_date", date);
        form.put("s_form_time", start);
        form.put("s_to_date", date);
        form.put("s_to_time", end);
        form.put("send_appt_list", "n");
        return TestServer.post("schedule_update", form);
    }

    /** The stored appointments, oldest first. */
    static List<JsonObject> stored() {
        return TestServer.server.table("appointments");
    }

    /** Home's Appointments tile: the calendar it opens, with its list shown. */
    static CalenderView openCalendar(Home home) throws Exception {
        home.findViewById(R.id.ll_appointments).performClick();
        return shown(TestServer.nextStarted());
    }

    /** Opens the calendar that an intent starts and waits until it lists its days. */
    static <T extends CalenderView> T shown(Intent intent) throws Exception {
        T calendar = TestServer.open(intent);
        ListView list = calendar.findViewById(R.id.lv_calendar);
        TestServer.await(() -> list.getAdapter() != null);
        return calendar;
    }

    /** The calendar's rows as it shows them. */
    static List<String> rows(CalenderView calendar) {
        ListView list = calendar.findViewById(R.id.lv_calendar);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /** "dd/MM/yyyy  start - end\nwho" for a day from today. */
    static String row(int fromToday, String start, String end, String who) {
        String[] ymd = day(fromToday).split("-");
        return ymd[2] + "/" + ymd[1] + "/" + ymd[0] + "  " + start + " - " + end + "\n" + who;
    }

    /** Taps the calendar's row that shows this text; the intent of the screen it opens. */
    static Intent tap(CalenderView calendar, String row) throws Exception {
        ListView list = calendar.findViewById(R.id.lv_calendar);
        int position = rows(calendar).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return TestServer.nextStarted();
    }

    /** The calendar's Add: the new appointment (0) or schedule (1) screen it opens. */
    static Intent add(CalenderView calendar, int kind) throws Exception {
        calendar.findViewById(R.id.btn_calendar_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        Intent adding = TestServer.nextStarted();
        assertOpens(kind == 0 ? AppointmentDetails.class : ScheduleDetails.class, adding);
        assertEquals(clinicId(), adding.getStringExtra("cli_id"));
        return adding;
    }

    /** Opens AppointmentDetails and waits for its clinic's doctors. */
    static AppointmentDetails details(Intent intent) throws Exception {
        AppointmentDetails details = TestServer.open(intent);
        Spinner doctors = details.findViewById(R.id.sptobeTreatedByAppointment);
        TestServer.await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0);
        return details;
    }

    /** Types into the patient box and picks the first name the search offers. */
    static void pickPatient(AppointmentDetails details, String typed) throws Exception {
        AutoCompleteTextView box = details.findViewById(R.id.apppatientsearch);
        box.setText(typed);
        TestServer.await(() -> box.getAdapter().getCount() > 0 && box.isPopupShowing());
        box.setListSelection(0);
        box.performCompletion();
    }

    /** Taps a time field and sets the picker to hour:quarter*15, then OK. */
    static void pickTime(Activity screen, int field, int hour, int quarter) {
        screen.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class).get(0);
        picker.setHour(hour);
        picker.setMinute(quarter);
        // the booking screen's picker is a support dialog, the schedule screen's a platform one
        Button ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and picks the date in its picker. */
    static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The views of a type under a view, in layout order. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** The text fields of the dialog on screen. */
    static List<EditText> fields(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /** Waits until the screen has closed, and gives the screen it opened. */
    static Intent closedOpening(Activity screen) throws Exception {
        TestServer.await(screen::isFinishing);
        return TestServer.nextStarted();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
