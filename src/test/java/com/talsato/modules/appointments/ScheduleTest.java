/*
 * Tests of blocked times edited in ScheduleDetails, reached through the calendar's Add menu or by
 * tapping a schedule's row. newSchedule opens the screen for a new block, and fill sets its kind,
 * remark and hours; stored reads the first row of the server's "schedules" table. After a save,
 * reschedule or delete, closedOpening returns the calendar intent the closing screen starts. The
 * tests then check both that server row and the calendar rows shown through that intent.
 */
package com.talsato.modules.appointments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.util.Arrays;

import appserver.TestServer;

import static com.talsato.modules.appointments.Appointments.add;
import static com.talsato.modules.appointments.Appointments.assertOpens;
import static com.talsato.modules.appointments.Appointments.block;
import static com.talsato.modules.appointments.Appointments.book;
import static com.talsato.modules.appointments.Appointments.closedOpening;
import static com.talsato.modules.appointments.Appointments.day;
import static com.talsato.modules.appointments.Appointments.openCalendar;
import static com.talsato.modules.appointments.Appointments.patient;
import static com.talsato.modules.appointments.Appointments.pickTime;
import static com.talsato.modules.appointments.Appointments.row;
import static com.talsato.modules.appointments.Appointments.rows;
import static com.talsato.modules.appointments.Appointments.shown;
import static com.talsato.modules.appointments.Appointments.signIn;
import static com.talsato.modules.appointments.Appointments.tap;
import static com.talsato.modules.appointments.Appointments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blocked times through ScheduleDetails: add, reschedule, delete, and the appointments inside one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** The calendar's Add, "Add Schedule": the schedule screen for the shown day. */
    private static ScheduleDetails newSchedule(CalenderView calendar) throws Exception {
        // Choice 1 of the calendar's Add menu is "Add Schedule"; its intent carries Edit "add",
        // while a tapped row gives "y".
        Intent adding = add(calendar, 1);
        assertEquals("add", adding.getStringExtra("Edit"));
        return TestServer.open(adding);
    }

    /**
     * kind is the spinner position; hours are 24-hour with minutes 0, so 16 shows as 04:00 PM.
     */
    private static void fill(ScheduleDetails schedule, int kind, String info, int fromHour, int toHour) {
        ((Spinner) schedule.findViewById(R.id.schsp1)).setSelection(kind);
        ((EditText) schedule.findViewById(R.id.schadditionalinfo)).setText(info);
        pickTime(schedule, R.id.schtimefrom, fromHour, 0);
        pickTime(schedule, R.id.schtimeto, toHour, 0);
    }

    /**
     * The tests keep at most one schedule, so the first row is the one under test.
     */
    private static JsonObject stored() {
        return TestServer.server.table("schedules").get(0);
    }

    @Test
    public void blockingTimeFromTheCalendarShowsInIt() throws Exception {
        Home home = signIn();
        ScheduleDetails schedule = newSchedule(openCalendar(home));
        // From 16:00 to 15:00 ends before it starts, so submitting shows the toast and the screen
        // stays open.
        fill(schedule, 2, "Staff meeting", 16, 15);
        schedule.findViewById(R.id.schsubmit).performClick();
        assertEquals("Please Enter Valid Time.", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());

        // Moving the end to 17:00 makes the range valid, and the same submit now saves and closes.
        pickTime(schedule, R.id.schtimeto, 17, 0);
        schedule.findViewById(R.id.schsubmit).performClick();
        Intent back = closedOpening(schedule);
        assertOpens(CalenderView.class, back);
        // Spinner position 2 is stored as the name "Meeting", and the remark goes into app_remark.
        assertEquals("Meeting", stored().get("p_name").getAsString());
        assertEquals("Staff meeting", stored().get("app_remark").getAsString());
        // The server keeps the start time in the same hh:mm AM/PM form the rows show.
        assertEquals("04:00 PM", stored().get("app_starttime").getAsString());
        assertEquals(Arrays.asList(row(0, "04:00 PM", "05:00 PM", "Meeting (Schedule)")), rows(shown(back)));
    }

    @Test
    public void aBlockBringsTheDoctorsAppointmentsInsideIt() throws Exception {
        Home home = signIn();
        CalenderView calendar = openCalendar(home);
        // booked from another device after this one loaded its calendar
        book(patient("Ravi Kumar", "9811111111"), day(0), "03:30:00 PM", "03:45:00 PM");
        // A second booking, for the first stored patient, at 6 PM, outside the block being added.
        book(TestServer.server.table("patients").get(0).get("p_id").getAsString(), day(0), "06:00:00 PM", "06:15:00 PM");
        ScheduleDetails schedule = newSchedule(calendar);
        // Kind 0 is "Personal"; the block runs from 3 to 5 PM.
        fill(schedule, 0, "School meeting", 15, 17);
        schedule.findViewById(R.id.schsubmit).performClick();

        // Both later bookings were made after the calendar loaded, yet only the 3:30 one inside 3
        // to 5 PM appears, so saving the block brings in the appointments within it and not the 6
        // PM one.
        assertEquals(Arrays.asList(row(0, "03:00 PM", "05:00 PM", "Personal (Schedule)"), row(0, "03:30 PM", "03:45 PM", "Ravi Kumar")),
                rows(shown(closedOpening(schedule))));
    }

    @Test
    public void aScheduleIsRescheduledAndDeletedFromItsRow() throws Exception {
        Home home = signIn();
        block("Conference", "IMA meet", day(1), "10:00:00 AM", "01:00:00 PM");
        CalenderView calendar = openCalendar(home);
        Intent opening = tap(calendar, row(1, "10:00 AM", "01:00 PM", "Conference (Schedule)"));
        // A tapped schedule row opens the screen in edit mode, with Edit "y".
        assertEquals("y", opening.getStringExtra("Edit"));
        ScheduleDetails schedule = TestServer.open(opening);
        assertEquals("IMA meet", text(schedule, R.id.schadditionalinfo));
        assertEquals("Conference", ((Spinner) schedule.findViewById(R.id.schsp1)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.schreschedule).getVisibility());
        // In edit mode the submit button deletes, and a separate reschedule button saves changes.
        assertEquals("Delete", text(schedule, R.id.schsubmit));

        // Position 3 is "Conference", kept as before; the hours move to 2 PM to 6 PM.
        fill(schedule, 3, "IMA annual meet", 14, 18);
        schedule.findViewById(R.id.schreschedule).performClick();
        calendar = shown(closedOpening(schedule));
        // Rescheduling updates the same server row rather than adding another.
        assertEquals("IMA annual meet", stored().get("app_remark").getAsString());
        assertEquals(Arrays.asList(row(1, "02:00 PM", "06:00 PM", "Conference (Schedule)")), rows(calendar));

        schedule = TestServer.open(tap(calendar, row(1, "02:00 PM", "06:00 PM", "Conference (Schedule)")));
        schedule.findViewById(R.id.schsubmit).performClick();
        // The delete confirmation is posted to the main looper, so it is idled before the dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        calendar = shown(closedOpening(schedule));
        assertTrue(TestServer.server.table("schedules").isEmpty());
        assertTrue(rows(calendar).isEmpty());
    }

    @Test
    public void aScheduleTheServerWouldNotMoveCanStillBeDeleted() throws Exception {
        Home home = signIn();
        block("Conference", "IMA meet", day(1), "10:00:00 AM", "01:00:00 PM");
        ScheduleDetails schedule = TestServer.open(tap(openCalendar(home), row(1, "10:00 AM", "01:00 PM", "Conference (Schedule)")));
        // With the server's clock 31 days ahead, the move to end at 2 PM does not go through: the
        // progress dialog closes and the screen stays open.
        TestServer.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(31));
        pickTime(schedule, R.id.schtimeto, 14, 0);
        schedule.findViewById(R.id.schreschedule).performClick();
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(schedule.isFinishing());

        // Delete still works on the same unmoved schedule, using the same confirmation as above.
        schedule.findViewById(R.id.schsubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        closedOpening(schedule);
        assertTrue(TestServer.server.table("schedules").isEmpty());
    }
}
