/*
 * Robolectric tests of the appointment calendars, run against the in-process TestServer. Each test
 * signs in through the Appointments helpers, seeds patients, bookings and blocked times on the
 * server, then opens a calendar screen and compares its rows with strings built by row(). The
 * tests cover paging the three-day day view and switching clinic through ClinicList, whose result
 * is handed back by hand. They also cover the month grid and the "calendar_view" preference it
 * saves, accounts flagged offline_appt that read appointments kept on the device, and a push
 * message whose notification opens whichever calendar is chosen. Server tables and the app
 * preferences from prefs() are the state the steps share.
 */
package com.talsato.modules.appointments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.activity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import appserver.StoredAccounts;
import appserver.TestServer;
import gcm.GCMBaseIntentService;

import static com.talsato.modules.appointments.Appointments.assertOpens;
import static com.talsato.modules.appointments.Appointments.block;
import static com.talsato.modules.appointments.Appointments.book;
import static com.talsato.modules.appointments.Appointments.day;
import static com.talsato.modules.appointments.Appointments.docId;
import static com.talsato.modules.appointments.Appointments.openCalendar;
import static com.talsato.modules.appointments.Appointments.patient;
import static com.talsato.modules.appointments.Appointments.prefs;
import static com.talsato.modules.appointments.Appointments.row;
import static com.talsato.modules.appointments.Appointments.rows;
import static com.talsato.modules.appointments.Appointments.shown;
import static com.talsato.modules.appointments.Appointments.signIn;
import static com.talsato.modules.appointments.Appointments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day and month calendars: what they list, the clinic picked, the local list, reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void theDayCalendarListsThreeDaysOfItsClinicInTimeOrder() throws Exception {
        // signIn yields the Home screen; the bookings that follow are made on the server for the
        // signed-in doctor's clinic.
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111"), meena = patient("Meena Iyer", "9833333333");
        // The day-0 entries are created out of time order, so the expected list below checks that
        // the calendar sorts them rather than keeping server order.
        book(ravi, day(0), "01:00:00 PM", "01:15:00 PM");
        book(meena, day(0), "09:00:00 AM", "09:30:00 AM");
        // A block is listed like a booking, with its first argument as the name and " (Schedule)"
        // appended.
        block("Meeting", "Staff", day(0), "12:30:00 PM", "01:00:00 PM");
        book(ravi, day(1), "10:00:00 AM", "10:15:00 AM");
        // Day 3 lies past the first three-day range, so it must not appear until the view is paged
        // forward.
        book(meena, day(3), "11:00:00 AM", "11:15:00 AM");

        CalenderView calendar = openCalendar(home);
        assertEquals("Rao Clinic", text(calendar, R.id.title));
        // The expected rows are ordered by day, then start time: 09:00, the 12:30 block, 01:00 PM,
        // then day 1; day 2 has nothing.
        assertEquals(Arrays.asList(row(0, "09:00 AM", "09:30 AM", "Meena Iyer"), row(0, "12:30 PM", "01:00 PM", "Meeting (Schedule)"),
                row(0, "01:00 PM", "01:15 PM", "Ravi Kumar"), row(1, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows(calendar));

        // Next moves a whole range, to days 3 to 5, where only the day-3 booking falls.
        calendar.findViewById(R.id.btn_calendar_next).performClick();
        assertEquals(Arrays.asList(row(3, "11:00 AM", "11:15 AM", "Meena Iyer")), rows(calendar));
        String[] from = day(3).split("-"), to = day(5).split("-");
        // day() gives yyyy-MM-dd, so splitting on "-" and reversing the parts yields the
        // dd/MM/yyyy form the range label uses for both ends.
        assertEquals(from[2] + "/" + from[1] + "/" + from[0] + " - " + to[2] + "/" + to[1] + "/" + to[0], text(calendar, R.id.tv_calendar_range));
        calendar.findViewById(R.id.btn_calendar_prev).performClick();
        // Prev returns to days 0 to 2, where the same four rows show again.
        assertEquals(4, rows(calendar).size());
    }

    @Test
    public void pickingAnotherClinicShowsItsAppointments() throws Exception {
        Home home = signIn();
        // Adds a second clinic, id "900" and named "City Branch", to the signed-in doctor on the
        // server.
        TestServer.branch(docId(), "900", "City Branch");
        // With access_date removed and the broadcast sent, the app reloads the account; the wait
        // ends once the key is written back, so the new branch is known locally before the
        // calendar opens.
        prefs().edit().remove("access_date").commit();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("broadcast"));
        TestServer.await(() -> prefs().contains("access_date"));
        String ravi = patient("Ravi Kumar", "9811111111");
        book(ravi, day(0), "10:00:00 AM", "10:15:00 AM");
        // booking builds the request fields; overriding app_cli_id puts this 4 PM visit in the
        // branch instead of the home clinic.
        java.util.HashMap<String, String> elsewhere = Appointments.booking(ravi, day(0), "04:00:00 PM", "04:30:00 PM");
        elsewhere.put("app_cli_id", "900");
        TestServer.post("appointment", elsewhere);

        CalenderView calendar = openCalendar(home);
        // Only the home clinic's booking shows before another clinic is picked.
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows(calendar));
        // Tapping the title starts ClinicList, tagged with isfrom "Calendar".
        calendar.findViewById(R.id.title).performClick();
        Intent picking = TestServer.nextStarted();
        assertEquals("Calendar", picking.getStringExtra("isfrom"));
        ClinicList clinics = TestServer.open(picking);
        ListView list = clinics.findViewById(R.id.lvcliniclist);
        // the rows under the list's header: the calendar's clinic comes ticked
        CheckBox rao = list.getAdapter().getView(1, null, list).findViewById(R.id.chkbx_cliniclist);
        CheckBox city = list.getAdapter().getView(2, null, list).findViewById(R.id.chkbx_cliniclist);
        assertTrue(rao.isChecked());
        // Unticking the calendar's clinic and ticking the branch leaves City Branch as the only
        // choice.
        rao.performClick();
        city.performClick();
        clinics.findViewById(R.id.btn_done_cliniclist).performClick();
        TestServer.await(clinics::isFinishing);
        // Robolectric does not route activity results by itself, so ClinicList's result code and
        // intent are handed to the calendar as the reply to the picking intent.
        shadowOf(calendar).receiveResult(picking, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());

        assertEquals("City Branch", text(calendar, R.id.title));
        // After the switch, only the branch's 4 PM visit is listed.
        assertEquals(Arrays.asList(row(0, "04:00 PM", "04:30 PM", "Ravi Kumar")), rows(calendar));
    }

    /** A tap on a day of the month grid (the listener the screen gave the grid). */
    private static void pickOnGrid(MonthlyCalendarView month, LocalDate date) {
        CalendarView grid = month.findViewById(R.id.cv_calendar_month);
        // CalendarView keeps the screen's OnDateChangeListener in its private delegate, so the
        // listener is read by reflection and called as a real tap would call it.
        Object delegate = ReflectionHelpers.getField(grid, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // The listener takes a 0-based month, so a LocalDate in March (month value 3) is passed as
        // 2.
        listener.onSelectedDayChange(grid, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    @Test
    public void theMonthViewListsTheDayPickedOnItsGridAndStaysChosen() throws Exception {
        Home home = signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        book(ravi, day(0), "10:00:00 AM", "10:15:00 AM");
        // Day 10 is outside the month view's first listing, which shows only the picked day.
        book(ravi, day(10), "05:00:00 PM", "05:30:00 PM");
        CalenderView days = openCalendar(home);
        // The switch button starts MonthlyCalendarView, finishes the day calendar and saves
        // "month" as calendar_view, as the next assertions check.
        days.findViewById(R.id.btn_calendar_switch).performClick();
        Intent switched = TestServer.nextStarted();
        assertOpens(MonthlyCalendarView.class, switched);
        assertTrue(days.isFinishing());
        assertEquals("month", prefs().getString("calendar_view", ""));

        MonthlyCalendarView month = shown(switched);
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows(month));
        // Picking today plus 10 on the grid lists that day's 5 PM booking.
        pickOnGrid(month, LocalDate.now().plusDays(10));
        assertEquals(Arrays.asList(row(10, "05:00 PM", "05:30 PM", "Ravi Kumar")), rows(month));
        // Prev on the month screen steps the grid one day back, to today plus 9, which has no
        // bookings.
        month.findViewById(R.id.btn_calendar_prev).performClick();
        // getDate returns epoch milliseconds, converted in the system zone to a LocalDate for
        // comparison.
        assertEquals(LocalDate.now().plusDays(9), java.time.Instant.ofEpochMilli(((CalendarView) month.findViewById(R.id.cv_calendar_month)).getDate())
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        assertTrue(rows(month).isEmpty());

        // With "month" saved, Home's appointments entry opens the month view directly.
        home.findViewById(R.id.ll_appointments).performClick();
        assertOpens(MonthlyCalendarView.class, TestServer.nextStarted());
    }

    /** An account that keeps its appointments on the device (offline_appt), with Ravi booked today at 10; Ravi's p_id. */
    private static String offlineAccountWithABooking() throws Exception {
        signIn();
        // Flags the stored doctor account offline_appt "y", so the app keeps this account's
        // appointments on the device when it next loads it.
        StoredAccounts.doctor(docId()).addProperty("offline_appt", "y");
        String ravi = patient("Ravi Kumar", "9811111111");
        book(ravi, day(0), "10:00:00 AM", "10:15:00 AM");
        return ravi;
    }

    @Test
    public void anAccountKeptOfflineShowsTheAppointmentsTheSplashLoaded() throws Exception {
        String ravi = offlineAccountWithABooking();
        // the splash loads the account again (as after an update), and with it the appointments
        prefs().edit().remove("app_version").commit();
        Home home = TestServer.openHome(docId());
        // isAppointmentLoaded "y" shows the splash stored the appointments locally.
        assertEquals("y", prefs().getString("isAppointmentLoaded", ""));
        // booked elsewhere since: the calendar shows what this device keeps, asking nothing
        book(ravi, day(0), "11:00:00 AM", "11:15:00 AM");

        CalenderView calendar = openCalendar(home);
        // Only the 10 AM booking is listed, not the later 11 AM one, so the calendar reads the
        // device copy.
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows(calendar));
    }

    @Test
    public void loggingInKeepsAnOfflineAccountsAppointmentsForTheCalendar() throws Exception {
        String ravi = offlineAccountWithABooking();
        // setup runs Login through its full lifecycle so its views exist before the fields are
        // filled.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.pass)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        Intent opened = TestServer.nextStarted();
        assertOpens(Home.class, opened);
        // Booked after login, so it must not show if the calendar uses what login stored.
        book(ravi, day(0), "11:00:00 AM", "11:15:00 AM");

        CalenderView calendar = openCalendar(TestServer.open(opened));
        // The listing matches the device copy taken at login: the 10 AM booking without the 11 AM
        // one.
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows(calendar));
    }

    @Test
    public void aReminderOpensTheCalendarChosen() throws Exception {
        signIn();
        String ravi = patient("Ravi Kumar", "9811111111");
        book(ravi, day(0), "10:00:00 AM", "10:15:00 AM");
        // The push carries key as the message text and action "set" with value "appts".
        Intent push = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
        push.putExtra("key", "Ravi Kumar at 10:00 AM today");
        push.putExtra("action", "set");
        push.putExtra("value", "appts");
        push.setClassName(RuntimeEnvironment.getApplication(), GCMIntentService.class.getName());
        // create then startCommand with flags 0 and start id 1 delivers the push as the system
        // would start the service.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        // The service stopping itself is taken as the sign that the push has been handled.
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content PendingIntent is unwrapped to the intent a tap
        // would send.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();

        // NotifyCalendar only forwards: it starts the calendar and finishes.
        NotifyCalendar opened = TestServer.open(tapped);
        Intent calendar = TestServer.nextStarted();
        assertOpens(CalenderView.class, calendar);
        assertTrue(opened.isFinishing());
        List<String> rows = rows(shown(calendar));
        assertEquals(Arrays.asList(row(0, "10:00 AM", "10:15 AM", "Ravi Kumar")), rows);

        // Once the saved choice is the month view, the same notification tap opens
        // MonthlyCalendarView.
        prefs().edit().putString("calendar_view", "month").commit();
        TestServer.open(tapped);
        assertOpens(MonthlyCalendarView.class, TestServer.nextStarted());
    }
}
