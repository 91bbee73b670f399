/*
 * Robolectric tests that book, reschedule and cancel appointments through AppointmentDetails
 * against the in-process TestServer, then check the server's tables, the local DBHelper store and
 * the calendar that opens afterwards. Every test starts from Appointments.signIn, directly or
 * through ravisNewBooking, so each one begins with a new account and reset calendar globals. The
 * usual path is: store a patient, open the calendar from Home, take Add to reach the booking
 * screen, pick the patient, date and times, submit, wait for the screen to finish, and read what
 * was stored. The private helpers newBooking, times, submit, stored, dates and forSessions are the
 * shared steps of that path.
 */
package com.talsato.modules.appointments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.modules.patients.PatientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import appserver.TestServer;

import static com.talsato.modules.appointments.Appointments.add;
import static com.talsato.modules.appointments.Appointments.assertOpens;
import static com.talsato.modules.appointments.Appointments.book;
import static com.talsato.modules.appointments.Appointments.booking;
import static com.talsato.modules.appointments.Appointments.clinicId;
import static com.talsato.modules.appointments.Appointments.closedOpening;
import static com.talsato.modules.appointments.Appointments.day;
import static com.talsato.modules.appointments.Appointments.details;
import static com.talsato.modules.appointments.Appointments.fields;
import static com.talsato.modules.appointments.Appointments.openCalendar;
import static com.talsato.modules.appointments.Appointments.patient;
import static com.talsato.modules.appointments.Appointments.pickDate;
import static com.talsato.modules.appointments.Appointments.pickPatient;
import static com.talsato.modules.appointments.Appointments.pickTime;
import static com.talsato.modules.appointments.Appointments.row;
import static com.talsato.modules.appointments.Appointments.rows;
import static com.talsato.modules.appointments.Appointments.shown;
import static com.talsato.modules.appointments.Appointments.signIn;
import static com.talsato.modules.appointments.Appointments.tap;
import static com.talsato.modules.appointments.Appointments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, rescheduling and cancelling through AppointmentDetails, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** The calendar's Add, "Add Appointment": the booking screen, its doctors loaded. */
    private static AppointmentDetails newBooking(CalenderView calendar) throws Exception {
        // Item 0 of the Add chooser is "Add Appointment"; add() also asserts that the intent
        // targets AppointmentDetails and carries the clinic id. A "patient" extra of "n" marks a
        // new booking from the calendar, against "y" for a tapped appointment and "patient" from
        // the patient list.
        Intent adding = add(calendar, 0);
        assertEquals("n", adding.getStringExtra("patient"));
        // details() waits until the doctor spinner has entries, so later picks are not made while
        // the screen is still loading.
        return details(adding);
    }

    /**
     * The second number of each pair is a quarter index that pickTime turns into minutes. For
     * example, times(details, 10, 0, 10, 2) gives 10:00 to 10:30, which is the end time checked in
     * the first test. The start is always picked before the end.
     */
    private static void times(AppointmentDetails details, int fromHour, int fromQuarter, int toHour, int toQuarter) {
        pickTime(details, R.id.appselecttime, fromHour, fromQuarter);
        pickTime(details, R.id.returnappselecttime, toHour, toQuarter);
    }

    private static void submit(AppointmentDetails details) {
        details.findViewById(R.id.appointmentsubmit).performClick();
    }

    private static String stored(int index, String key) {
        // Index 0 is the oldest stored appointment, because Appointments.stored() lists rows in
        // insertion order.
        return Appointments.stored().get(index).get(key).getAsString();
    }

    /** The name of a day as repeat_on spells it ("Mon"). */
    private static String weekday(LocalDate date) {
        // Locale.US is fixed so the short name stays "Mon", "Thu" and so on whatever the default
        // locale, matching the spelling that repeat_on is given.
        return date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
    }

    /** A weekly series from the server's side (set-up): the days of today and tomorrow, four sessions. */
    private static void series(String pId) throws Exception {
        // The series is expanded on the server from the posted rule. It starts today 10:00 to
        // 10:30 and repeats on today's and tomorrow's weekdays for a count of 4, so the sessions
        // fall on today, tomorrow, today+7 and tomorrow+7, as the rescheduling test confirms. The
        // summary text is only stored and later shown back on the screen.
        HashMap<String, String> form = booking(pId, day(0), "10:00:00 AM", "10:30:00 AM");
        form.put("multiple_appts", "y");
        form.put("repeat_on", weekday(LocalDate.now()) + "," + weekday(LocalDate.now().plusDays(1)));
        form.put("ends_type", "count");
        form.put("ends_on", "4");
        form.put("summary", "Every day for 4 sessions");
        TestServer.post("appointment", form);
    }

    private static List<String> dates() {
        // Each entry is "yyyy-MM-dd hh:mm AM". The tests expect start times without seconds even
        // where set-up posted "10:00:00 AM".
        List<String> dates = new ArrayList<>();
        for (JsonObject row : Appointments.stored())
            dates.add(row.get("app_date").getAsString() + " " + row.get("app_starttime").getAsString());
        return dates;
    }

    @Test
    public void bookingAPatientFromTheCalendarShowsInIt() throws Exception {
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        CalenderView calendar = openCalendar(home);
        AppointmentDetails details = newBooking(calendar);
        // Opening the booking screen finishes the calendar, so the return trip starts a new
        // CalenderView, which is checked from the intent at the end.
        assertTrue(calendar.isFinishing());
        pickPatient(details, "Ravi");
        pickDate(details.findViewById(R.id.appselectdate), LocalDate.now().plusDays(1));
        times(details, 10, 0, 10, 2);
        ((EditText) details.findViewById(R.id.appremark)).setText("Root canal");
        // Ticking the SMS box makes the booking send a patient message; the message is later
        // checked to contain the start time.
        details.findViewById(R.id.sms).performClick();
        submit(details);

        Intent back = closedOpening(details);
        assertOpens(CalenderView.class, back);
        assertEquals(clinicId(), back.getStringExtra("cli_id"));
        assertEquals(1, Appointments.stored().size());
        assertEquals(ravi, stored(0, "p_id"));
        assertEquals(day(1) + " 10:00 AM", dates().get(0));
        assertEquals("10:30 AM", stored(0, "app_endtime"));
        assertEquals("Root canal", stored(0, "app_remark"));
        assertTrue(TestServer.server.rows("patient_sms", "p_id", ravi).get(0).get("message").getAsString().contains("10:00 AM"));
        // shown() opens the calendar from the returned intent and waits for its list before the
        // rows are read.
        assertEquals(Arrays.asList(row(1, "10:00 AM", "10:30 AM", "Ravi Kumar")), rows(shown(back)));
    }

    /** Types a name no patient has, 9:00 to 9:15, and submits: the dialog that asks for the new patient's mobile and email. */
    private static AlertDialog unknownName(AppointmentDetails details, String name) {
        ((EditText) details.findViewById(R.id.apppatientsearch)).setText(name);
        times(details, 9, 0, 9, 1);
        submit(details);
        // The main looper is idled so the dialog raised by the submit is showing before it is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUnknownNameAddsTheNewPatientWithTheBooking() throws Exception {
        Home home = signIn();
        AppointmentDetails details = newBooking(openCalendar(home));
        AlertDialog adding = unknownName(details, "Sunil Rao");
        assertEquals("Adding New Patient", ((TextView) adding.findViewById(R.id.alertTitle)).getText().toString());
        // The dialog's text fields run in layout order, so index 0 is the mobile and index 1 the
        // email.
        fields(adding).get(0).setText("9822222222");
        fields(adding).get(1).setText("sunil@example.com");
        adding.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertOpens(CalenderView.class, closedOpening(details));
        JsonObject sunil = TestServer.server.row("patients", "p_name", "Sunil Rao");
        assertEquals("9822222222", sunil.get("p_mobile_no").getAsString());
        assertEquals(sunil.get("p_id").getAsString(), stored(0, "p_id"));
        // Only the server row holds the mobile, and the email is read back from the local DBHelper
        // store.
        assertEquals("sunil@example.com", new DBHelper(RuntimeEnvironment.getApplication()).getPatientEmailId(sunil.get("p_id").getAsString()));
    }

    @Test
    public void aMobileOfAStoredPatientOffersThatPatient() throws Exception {
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        AppointmentDetails details = newBooking(openCalendar(home));
        AlertDialog adding = unknownName(details, "R Kumar");
        // Entering a mobile that a stored patient already has makes a list dialog appear; the test
        // waits for that list view before using it.
        fields(adding).get(0).setText("9811111111");
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_patientlist) != null);
        Dialog offered = ShadowDialog.getLatestDialog();
        ListView list = offered.findViewById(R.id.lv_patientlist);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertOpens(CalenderView.class, closedOpening(details));
        assertEquals(ravi, stored(0, "p_id"));
        // Picking the offered patient books for that stored patient, and the patients table still
        // holds only the one row.
        assertEquals(1, TestServer.server.table("patients").size());
    }

    /**
     * TemporalAdjusters.next never returns today, so MONDAY is always 1 to 7 days ahead and every
     * session in the repeat tests lies in the future. It is computed once, when the class loads.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /** A new account with the patient Ravi Kumar; the calendar's new booking, Ravi picked. */
    private static AppointmentDetails ravisNewBooking() throws Exception {
        Home home = signIn();
        patient("Ravi Kumar", "9811111111");
        AppointmentDetails details = newBooking(openCalendar(home));
        pickPatient(details, "Ravi");
        return details;
    }

    /** A new booking for Ravi next Monday at 5 PM with its Repeat box ticked: the repeat dialog is open. */
    private static AppointmentDetails mondayBooking() throws Exception {
        AppointmentDetails details = ravisNewBooking();
        pickDate(details.findViewById(R.id.appselectdate), MONDAY);
        times(details, 17, 0, 17, 2);
        // Ticking Repeat opens the repeat dialog, which the callers then fetch as the latest
        // dialog.
        details.findViewById(R.id.chkbx_more_appt).performClick();
        return details;
    }

    @Test
    public void aWeeklySeriesBooksEachSession() throws Exception {
        AppointmentDetails details = mondayBooking();
        Dialog repeat = ShadowDialog.getLatestDialog();
        // The dialog pre-ticks the weekday of the picked date, here Monday.
        assertTrue(((CheckBox) repeat.findViewById(R.id.cb_mon)).isChecked());
        repeat.findViewById(R.id.cb_thu).performClick();
        ((EditText) repeat.findViewById(R.id.et_after_more_appt)).setText("4");
        // The dialog's summary starts with "Repeats " and the booking screen's copy drops it, as
        // the next check shows.
        assertEquals("Repeats Every Mon, Thu for 4 sessions", ((TextView) repeat.findViewById(R.id.tv_dialog_summary_more_appt)).getText().toString());
        repeat.findViewById(R.id.btn_submit_more_appt).performClick();
        assertEquals("Every Mon, Thu for 4 sessions", text(details, R.id.tv_summary_more_appt));
        submit(details);

        closedOpening(details);
        // With Mon and Thu and a count of 4, the sessions are Monday, Thursday (+3), the next
        // Monday (+7) and the next Thursday (+10), each at 5 PM.
        assertEquals(Arrays.asList(MONDAY + " 05:00 PM", MONDAY.plusDays(3) + " 05:00 PM", MONDAY.plusDays(7) + " 05:00 PM",
                MONDAY.plusDays(10) + " 05:00 PM"), dates());
        String series = stored(0, "series_id");
        // All sessions share one series_id that is not "0", and the local DBHelper store also
        // holds all four.
        assertFalse(series.equals("0"));
        for (JsonObject session : Appointments.stored())
            assertEquals(series, session.get("series_id").getAsString());
        assertEquals(4, new DBHelper(RuntimeEnvironment.getApplication()).getAppointmentsByClinic(Appointments.docId(), clinicId()).size());
    }

    @Test
    public void theRepeatRuleNeedsACountOrAnEndDateNotBeforeTheFirstSession() throws Exception {
        AppointmentDetails details = mondayBooking();
        Dialog repeat = ShadowDialog.getLatestDialog();
        ((EditText) repeat.findViewById(R.id.et_after_more_appt)).setText("0");
        repeat.findViewById(R.id.btn_submit_more_appt).performClick();
        assertEquals("Please enter valid ends on", ShadowToast.getTextOfLatestToast());
        assertTrue(repeat.isShowing());

        // Switching to an end date replaces the count with the date field.
        repeat.findViewById(R.id.rb_on_more_appt).performClick();
        // An end date a day before the first session is refused.
        pickDate(repeat.findViewById(R.id.date_on_more_appt), MONDAY.minusDays(1));
        repeat.findViewById(R.id.btn_submit_more_appt).performClick();
        assertEquals("Past date entry is not allowed.", ShadowToast.getTextOfLatestToast());
        pickDate(repeat.findViewById(R.id.date_on_more_appt), MONDAY.plusDays(14));
        repeat.findViewById(R.id.btn_submit_more_appt).performClick();
        assertFalse(repeat.isShowing());
        submit(details);

        closedOpening(details);
        // Only Monday is ticked, and the end date of MONDAY+14 is itself booked, so three sessions
        // result and the end date counts as inclusive. ends_type and ends_on keep the rule as
        // "date" and the ISO date.
        assertEquals(Arrays.asList(MONDAY + " 05:00 PM", MONDAY.plusDays(7) + " 05:00 PM", MONDAY.plusDays(14) + " 05:00 PM"), dates());
        assertEquals("date", stored(0, "ends_type"));
        assertEquals(MONDAY.plusDays(14).toString(), stored(0, "ends_on"));
    }

    @Test
    public void reschedulingMovesTheAppointmentAndTellsThePatient() throws Exception {
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        // Set-up books tomorrow 10:00 to 10:15 straight through the server, without using the
        // booking screen.
        Appointments.book(ravi, day(1), "10:00:00 AM", "10:15:00 AM");
        CalenderView calendar = openCalendar(home);
        Intent opening = tap(calendar, row(1, "10:00 AM", "10:15 AM", "Ravi Kumar"));
        assertEquals("y", opening.getStringExtra("patient"));
        AppointmentDetails details = details(opening);
        // The patient box of an opened appointment holds the name with a trailing space.
        assertEquals("Ravi Kumar ", text(details, R.id.apppatientsearch));
        // For an existing appointment the submit button reads "Cancel" and a separate Reschedule
        // button is shown.
        assertEquals("Cancel", text(details, R.id.appointmentsubmit));
        assertEquals(View.VISIBLE, details.findViewById(R.id.Reschedule).getVisibility());

        pickDate(details.findViewById(R.id.appselectdate), LocalDate.now().plusDays(2));
        times(details, 11, 0, 11, 2);
        details.findViewById(R.id.sms).performClick();
        details.findViewById(R.id.Reschedule).performClick();

        Intent back = closedOpening(details);
        // Rescheduling moves the single row to the day after tomorrow at 11:00 rather than adding
        // a second row, and the SMS sent with it mentions "moved".
        assertEquals(Arrays.asList(day(2) + " 11:00 AM"), dates());
        assertEquals("11:30 AM", stored(0, "app_endtime"));
        assertTrue(TestServer.server.rows("patient_sms", "p_id", ravi).get(0).get("message").getAsString().contains("moved"));
        assertEquals(Arrays.asList(row(2, "11:00 AM", "11:30 AM", "Ravi Kumar")), rows(shown(back)));
    }

    /** Picks one of the series dialog's choices and OK. */
    private static void forSessions(int choice) {
        // choice is the id of one of the series dialog's radio buttons, such as following sessions
        // or all sessions, and OK applies it.
        Dialog which = ShadowDialog.getLatestDialog();
        which.findViewById(choice).performClick();
        which.findViewById(R.id.btn_update_appointment).performClick();
    }

    @Test
    public void reschedulingTheFollowingSessionsOfASeriesLeavesTheEarlierOnes() throws Exception {
        Home home = signIn();
        series(patient("Ravi Kumar", "9811111111"));
        CalenderView calendar = openCalendar(home);
        // The tapped row is tomorrow's session, the second of the four from series().
        AppointmentDetails details = details(tap(calendar, row(1, "10:00 AM", "10:30 AM", "Ravi Kumar")));
        assertEquals("Every day for 4 sessions", text(details, R.id.tv_summary_more_appt));
        times(details, 15, 0, 15, 2);
        details.findViewById(R.id.Reschedule).performClick();
        forSessions(R.id.rb_future_more_appt);

        Intent back = closedOpening(details);
        // With no date picked, only the times change. Today's earlier session keeps 10:00, while
        // tomorrow's and both later sessions move to 3 PM.
        assertEquals(Arrays.asList(day(0) + " 10:00 AM", day(1) + " 03:00 PM", day(7) + " 03:00 PM", day(8) + " 03:00 PM"), dates());
        // Of the four sessions, the calendar lists only today's and tomorrow's.
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:30 AM", "Ravi Kumar"), row(1, "03:00 PM", "03:30 PM", "Ravi Kumar")), rows(shown(back)));
    }

    @Test
    public void cancellingOneAppointmentAndThenAWholeSeries() throws Exception {
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        // A single appointment on day 2 at 6 PM is booked before the series, so it is not part of
        // it.
        book(ravi, day(2), "06:00:00 PM", "06:15:00 PM");
        series(ravi);
        CalenderView calendar = openCalendar(home);
        AppointmentDetails details = details(tap(calendar, row(2, "06:00 PM", "06:15 PM", "Ravi Kumar")));
        details.findViewById(R.id.appointmentsubmit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling a single appointment asks for confirmation in one dialog, and its positive
        // button confirms.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        calendar = shown(closedOpening(details));
        // Only the single appointment is removed; the four series rows remain.
        assertEquals(4, Appointments.stored().size());
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:30 AM", "Ravi Kumar"), row(1, "10:00 AM", "10:30 AM", "Ravi Kumar")), rows(calendar));

        details = details(tap(calendar, row(0, "10:00 AM", "10:30 AM", "Ravi Kumar")));
        details.findViewById(R.id.appointmentsubmit).performClick();
        // Cancelling a series session raises the which-sessions dialog instead, and choosing all
        // removes every session.
        forSessions(R.id.rb_all_more_appt);
        calendar = shown(closedOpening(details));
        assertTrue(Appointments.stored().isEmpty());
        assertTrue(rows(calendar).isEmpty());
    }

    @Test
    public void theEndMustComeAfterTheStartOnTheTwentyFourHourClock() throws Exception {
        AppointmentDetails details = ravisNewBooking();
        // 14:00 to 13:45 is shown as 02:00 PM to 01:45 PM and refused with a toast, leaving the
        // screen open.
        times(details, 14, 0, 13, 3);
        assertEquals("02:00 PM", text(details, R.id.appselecttime));
        assertEquals("01:45 PM", text(details, R.id.returnappselecttime));
        submit(details);
        assertEquals("Please Enter Valid Appointment To Time.", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // 12:30 to 13:00 must be accepted although 01 is less than 12 on the twelve-hour face, so
        // the comparison works on the twenty-four-hour clock. No date was picked, so the booking
        // lands on today.
        times(details, 12, 2, 13, 0);
        submit(details);
        closedOpening(details);
        assertEquals(Arrays.asList(day(0) + " 12:30 PM"), dates());
        assertEquals("01:00 PM", stored(0, "app_endtime"));
    }

    @Test
    public void anEmptiedEndTimeIsAskedForAndNothingIsBooked() throws Exception {
        AppointmentDetails details = ravisNewBooking();
        times(details, 10, 0, 10, 1);
        ((EditText) details.findViewById(R.id.returnappselecttime)).setText("");
        submit(details);
        assertEquals("Please Enter Appointment To Time.", ShadowToast.getTextOfLatestToast());
        // The test waits until the latest dialog has closed before checking that nothing was
        // stored.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Appointments.stored().isEmpty());
        assertFalse(details.isFinishing());
    }

    @Test
    public void bookingIsRefusedOnceTheTrialHasEnded() throws Exception {
        AppointmentDetails details = ravisNewBooking();
        times(details, 10, 0, 10, 1);
        // Moving the server clock 31 days ahead puts the new account past its trial, so the submit
        // is refused by the server.
        TestServer.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(31));
        submit(details);
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Appointments.stored().isEmpty());
        assertFalse(details.isFinishing());
        // No screen is started, unlike a successful booking from the calendar.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bookingFromThePatientListClosesWithAToast() throws Exception {
        Home home = signIn();
        String meena = patient("Meena Iyer", "9833333333");
        home.findViewById(R.id.ll_patients).performClick();
        PatientList patients = TestServer.open(TestServer.nextStarted());
        ListView current = patients.findViewById(R.id.lv_current);
        TestServer.await(() -> current.getAdapter() != null && current.getAdapter().getCount() > 0);
        // Each patient row has its own menu view, and its dialog offers the add-appointment entry.
        current.getAdapter().getView(0, null, current).findViewById(R.id.ll_patient_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_appt).performClick();
        Intent opening = TestServer.nextStarted();
        assertEquals("patient", opening.getStringExtra("patient"));
        AppointmentDetails details = details(opening);
        // The patient comes in from the list already filled in, with a trailing space, so no
        // search is needed.
        assertEquals("Meena Iyer ", text(details, R.id.apppatientsearch));
        times(details, 16, 0, 16, 1);
        submit(details);

        TestServer.await(details::isFinishing);
        assertEquals("Appointment added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(meena, stored(0, "p_id"));
        // From the patient list the screen closes with a toast and starts no calendar, unlike the
        // calendar path.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
