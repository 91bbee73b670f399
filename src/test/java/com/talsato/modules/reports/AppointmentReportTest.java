/*
 * Tests of the patient appointment report. Appointments are booked through the server's
 * appointment endpoint on days relative to today. The report is opened from the report home either
 * by a date range or by a picked patient, and its rows are compared as text. Missed marks are then
 * submitted, and the server's appointments and patient_sms tables are checked. book returns the
 * new app_id, and when builds the date and time prefix a row begins with.
 */
package com.talsato.modules.reports;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppointmentReportTest {

    /** An appointment at the first clinic, booked through appointment.php as the booking screen sends it; its app_id. */
    private static String book(String pId, String date, String start, String end) throws Exception {
        // The one doctor id fills created_by, doc_id and doc_parent_id; times are sent with
        // seconds, but the rows show them without.
        return Reports.post("appointment", "action", "add", "created_by", Reports.docId(), "doc_id", Reports.docId(), "doc_parent_id", Reports.docId(),
                "p_id", pId, "app_cli_id", Reports.clinicId(), "app_date", date, "app_starttime", start, "app_endtime", end,
                "patientflag", "false", "multiple_appts", "n", "send_appt_list", "n").getString("app_id");
    }

    private static String when(String date, String start, String end) {
        // Day strings are ISO dates, since LocalDate.parse reads them; formatting in the US locale
        // keeps month abbreviations the same on any machine. Example: start "09:00 AM" and end
        // "09:15 AM" give "<dd MMM yyyy> / 09:00 AM to 09:15 AM".
        return LocalDate.parse(date).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.US)) + " / " + start + " to " + end;
    }

    /**
     * Every row names the clinic and doctor with this text, before any "Missed" label.
     */
    private static final String AT = "At Rao Clinic (Dr. Asha Rao)";

    @Test
    public void theRangesAppointmentsAreListedAndTheTickedOneIsMarkedMissedWithAnSms() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        book(meena, Reports.day(-3), "10:00:00 AM", "10:15:00 AM");
        String missed = book(ravi, Reports.day(-1), "11:00:00 AM", "11:30:00 AM");
        book(meena, Reports.day(2), "09:00:00 AM", "09:15:00 AM");
        // This booking falls 100 days back and is absent from the rows checked below.
        book(ravi, Reports.day(-100), "09:00:00 AM", "09:15:00 AM");
        // The SMS table is cleared so that the final count of one sees only what the submit sends.
        TestServer.server.table("patient_sms").clear();

        ReportHome reports = Reports.open(home);
        reports.findViewById(R.id.report_patient_appt).performClick();
        Reports.pickDate(reports, R.id.pappttdate, Reports.day(5));
        PatientAppointmentReport report = Reports.generate(reports, R.id.patient_appt3);
        // Rows run newest first, and past appointments carry a "Missed" label while the future one
        // does not.
        assertEquals(Arrays.asList(when(Reports.day(2), "09:00 AM", "09:15 AM") + " Meena Iyer " + AT,
                when(Reports.day(-1), "11:00 AM", "11:30 AM") + " Ravi Kumar " + AT + " Missed",
                when(Reports.day(-3), "10:00 AM", "10:15 AM") + " Meena Iyer " + AT + " Missed"), Reports.rows(report, R.id.lv_appt, 3));

        ListView list = report.findViewById(R.id.lv_appt);
        // Ticks the checkbox on a fresh view of row 1, the middle row, which is the appointment
        // expected as missed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.chkbx_missed).performClick();
        report.findViewById(R.id.btn_submit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Ticks the SMS box in the confirmation dialog before confirming.
        ask.findViewById(R.id.chkbx_sms).performClick();
        ask.findViewById(R.id.btn_yes).performClick();
        TestServer.await(report::isFinishing);
        assertEquals("y", TestServer.server.row("appointments", "app_id", missed).get("missed").getAsString());
        // Only the ticked appointment is stored as missed, even though the earlier one also shows
        // the label.
        assertEquals(1, TestServer.server.table("appointments").stream().filter(a -> "y".equals(a.get("missed").getAsString())).count());
        JsonObject sms = TestServer.server.row("patient_sms", "p_id", ravi);
        assertEquals("Dear Ravi Kumar, you missed your appointment on " + LocalDate.parse(Reports.day(-1))
                .format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.US)) + " at 11:00 AM. Please call us to book again.",
                sms.get("message").getAsString());
        assertEquals(1, TestServer.server.table("patient_sms").size());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void thePickedPatientsAppointmentsShowTheMissedOneLockedAndNothingTickedIsNotSent() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        String earlier = book(meena, Reports.day(-3), "10:00:00 AM", "10:15:00 AM");
        book(meena, Reports.day(-1), "10:00:00 AM", "10:15:00 AM");
        book(ravi, Reports.day(-2), "11:00:00 AM", "11:30:00 AM");
        // Marks the earlier appointment as missed straight on the server, with no SMS.
        Reports.post("patient_appointment_list", "doc_id", Reports.docId(), "p_id", meena, "app_id", earlier, "sms_flag", "n");

        ReportHome reports = Reports.open(home);
        reports.findViewById(R.id.report_patient_appt).performClick();
        Reports.pickPatient(reports, R.id.papptsearch, "Meena");
        PatientAppointmentReport report = Reports.generate(reports, R.id.patient_appt3);
        // With a patient picked, the name moves to the header and the rows drop it; the other
        // patient's booking is not listed.
        assertEquals("Meena Iyer", Reports.text(report, R.id.tv_p_name));
        assertEquals(Arrays.asList(when(Reports.day(-1), "10:00 AM", "10:15 AM") + " " + AT + " Missed",
                when(Reports.day(-3), "10:00 AM", "10:15 AM") + " " + AT + " Missed"), Reports.rows(report, R.id.lv_appt, 2));
        ListView list = report.findViewById(R.id.lv_appt);
        CheckBox locked = list.getAdapter().getView(1, null, list).findViewById(R.id.chkbx_missed);
        assertTrue(locked.isChecked());
        // The row already marked missed shows ticked and disabled, so it cannot be sent again.
        assertFalse(locked.isEnabled());

        report.findViewById(R.id.btn_submit).performClick();
        // Nothing newly ticked means the submit is refused by a toast and the report stays open.
        assertEquals("Please select atleast one Appointment", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }
}
