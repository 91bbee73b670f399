/*
 * Robolectric tests of the patient records reached from the dashboard: vital readings, the eye
 * examination, the appointment list with missed marking, and the SMS history, all against the
 * TestServer backend. dashboard() signs in, adds one patient, stores her p_id in the static pId
 * field and opens the dashboard. from() clicks a dashboard button and starts the screen that click
 * requested. Each test checks both what the screens show and the rows TestServer has stored. A
 * test must call dashboard() before reading pId.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's own records opened from the dashboard: vitals, eye examination, appointments and SMS. */
@RunWith(RobolectricTestRunner.class)
public class PatientRecordsTest {


    /**
     * Holds the p_id from the latest dashboard() call. Tests use it to look up that patient's
     * stored rows.
     */
    private static String pId;

    private static PatientDashboard dashboard() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        return PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
    }

    /**
     * T is inferred from the assignment at the call site, so asking for the wrong screen type
     * fails there with a ClassCastException.
     */
    private static <T extends Activity> T from(PatientDashboard dashboard, String button) throws Exception {
        Patients.click(dashboard, button);
        // nextStarted only records the intent; TestServer.open actually runs the screen it names.
        return TestServer.open(TestServer.nextStarted());
    }

    /** Adds a blood sugar reading of 110 on the vitals screen that lists none: its list, with that row. */
    private static ListView sugarOf110(PatientVitalStatsActivity vitals) throws Exception {
        TextView none = vitals.findViewById(R.id.tv_no_data_found);
        ListView list = vitals.findViewById(R.id.lv_history);
        // The screen must first show "No readings found", which means the empty initial load has
        // finished before a reading is added.
        TestServer.await(() -> "No readings found".equals(none.getText().toString()));
        vitals.findViewById(R.id.iv_add).performClick();
        // The latest dialog is the add dialog that the iv_add click just showed.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_blood_sugar)).setText("110");
        add.findViewById(R.id.btn_add).performClick();
        // The adapter stays null until the first rows arrive, so the wait checks for null before
        // counting the single row.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    private static String shown(ListView list, int row, int id) {
        // The row view is rebuilt from the adapter each time, so it reflects the adapter's current
        // data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void vitalReadingsAreAddedPerTypeFilteredByDateAndDeleted() throws Exception {
        PatientVitalStatsActivity vitals = from(dashboard(), "Vital Stats");
        TextView none = vitals.findViewById(R.id.tv_no_data_found);
        ListView list = sugarOf110(vitals);
        assertEquals("110", shown(list, 0, R.id.tv_value));
        // A blood sugar reading is shown with the unit "mg/dl".
        assertEquals("mg/dl", shown(list, 0, R.id.tv_unit));

        RecyclerView types = vitals.findViewById(R.id.idRecyclerViewHorizontalList);
        // The type at position 1 takes systolic and diastolic fields. It has no readings yet, so
        // the list hides.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.await(() -> list.getVisibility() != android.view.View.VISIBLE);
        vitals.findViewById(R.id.iv_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_bp_sys)).setText("120");
        ((EditText) add.findViewById(R.id.et_bp_dia)).setText("80");
        add.findViewById(R.id.btn_add).performClick();
        TestServer.await(() -> list.getVisibility() == android.view.View.VISIBLE && list.getAdapter().getCount() == 1);
        // The server stores the two blood pressure values as measure_value1 and measure_value2,
        // dated by the device's today.
        JsonObject bp = TestServer.server.rows("patient_vitals", "type", "BP").get(0);
        assertEquals("120", bp.get("measure_value1").getAsString());
        assertEquals("80", bp.get("measure_value2").getAsString());
        assertEquals(LocalDate.now().toString(), bp.get("measure_date").getAsString());

        vitals.findViewById(R.id.iv_filter).performClick();
        // The from date is set to tomorrow in dd/MM/yyyy format, which leaves today's reading
        // outside the range and hides the list.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        ((TextView) vitals.findViewById(R.id.tv_from_date)).setText(tomorrow);
        TestServer.await(() -> list.getVisibility() != android.view.View.VISIBLE);
        assertEquals("No readings found", none.getText().toString());
        // Clicking the filter again brings the list back.
        vitals.findViewById(R.id.iv_filter).performClick();
        TestServer.await(() -> list.getVisibility() == android.view.View.VISIBLE);

        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> TestServer.server.rows("patient_vitals", "type", "BP").isEmpty());
        // Only the blood pressure row is deleted, so the patient still has the sugar reading, one
        // row in all.
        assertEquals(1, TestServer.server.rows("patient_vitals", "p_id", pId).size());
    }

    @Test
    public void aReadingDeletedWhileOfflineStaysListed() throws Exception {
        PatientVitalStatsActivity vitals = from(dashboard(), "Vital Stats");
        ListView list = sugarOf110(vitals);

        // Clearing the active network makes the device look offline.
        shadowOf(vitals.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the toast get posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check internet connection...", ShadowToast.getTextOfLatestToast());
        // The offline delete leaves the row both in the list and on the server.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, TestServer.server.rows("patient_vitals", "p_id", pId).size());
    }

    @Test
    public void theEyeExaminationSavedIsShownOnTheNextOpen() throws Exception {
        PatientDashboard dashboard = dashboard();
        Patients.click(dashboard, "Eye Examination");
        // The intent is kept so the eye screen's result can be handed back for it.
        Intent first = TestServer.nextStarted();
        Eye_examination eye = TestServer.open(first);
        ((EditText) eye.findViewById(R.id.et_righteye_near_va)).setText("6/9");
        ((EditText) eye.findViewById(R.id.et_lefteye_near_va)).setText("6/12");
        eye.findViewById(R.id.btn_submit_eye_examination).performClick();
        // Submitting finishes the eye screen.
        assertTrue(eye.isFinishing());
        // Robolectric does not return the result on its own, so the eye screen's result code and
        // intent are delivered to the dashboard by hand. The next open then shows the saved
        // values.
        shadowOf(dashboard).receiveResult(first, shadowOf(eye).getResultCode(), shadowOf(eye).getResultIntent());

        Eye_examination again = from(dashboard, "Eye Examination");
        assertEquals("6/9", ((EditText) again.findViewById(R.id.et_righteye_near_va)).getText().toString());
        assertEquals("6/12", ((EditText) again.findViewById(R.id.et_lefteye_near_va)).getText().toString());
    }

    @Test
    public void appointmentsMarkedMissedWithAnSmsShowInTheSmsHistory() throws Exception {
        PatientDashboard dashboard = dashboard();
        // Dates are taken from the server clock, because the server judges appointments against
        // its own today.
        LocalDate today = LocalDate.now(TestServer.server.clock);
        Patients.book(pId, today.minusDays(7).toString(), "09:00 AM", "09:15 AM");
        Patients.book(pId, today.minusDays(2).toString(), "11:00 AM", "11:15 AM");
        // Two appointments are in the past and one is five days ahead.
        Patients.book(pId, today.plusDays(5).toString(), "10:00 AM", "10:15 AM");
        PatientApptList appointments = from(dashboard, "Appointments");
        ListView list = appointments.findViewById(R.id.lv_appt);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shown(list, 0, R.id.tv_name).contains("Rao Clinic"));
        // Row 0 hides its missed box, so it cannot be marked.
        assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.chkbx_missed).getVisibility());
        CheckBox missed = list.getAdapter().getView(1, null, list).findViewById(R.id.chkbx_missed);
        missed.performClick();
        appointments.findViewById(R.id.btn_submit).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        ((CheckBox) sms.findViewById(R.id.chkbx_sms)).setChecked(true);
        sms.findViewById(R.id.btn_yes).performClick();
        TestServer.await(appointments::isFinishing);
        List<JsonObject> rows = TestServer.server.rows("appointments", "missed", "y");
        assertEquals(1, rows.size());
        // Row 1 is the appointment from two days ago.
        assertEquals(today.minusDays(2).toString(), rows.get(0).get("app_date").getAsString());

        SMSCommList history = from(dashboard, "SMS History");
        ListView messages = history.findViewById(R.id.smscommhistorylist);
        TestServer.await(() -> messages.getAdapter() != null);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Missed appointment", shown(messages, 0, R.id.smscommmessage));
        // The single message was stored as "Queued".
        assertEquals("Queued", shown(messages, 0, R.id.smscommstatus));
        assertTrue(((TextView) history.findViewById(R.id.tv_lastupdate)).getText().toString().startsWith("Status as of"));

        PatientApptList again = from(dashboard, "Appointments");
        ListView list2 = again.findViewById(R.id.lv_appt);
        TestServer.await(() -> list2.getAdapter() != null);
        // The reopened list shows row 1 already checked, taken from the stored missed flag.
        assertTrue(((CheckBox) list2.getAdapter().getView(1, null, list2).findViewById(R.id.chkbx_missed)).isChecked());
        ((CheckBox) list2.getAdapter().getView(2, null, list2).findViewById(R.id.chkbx_missed)).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        // This time the SMS box is left unticked, so two appointments end up missed but the
        // patient still has one message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestServer.await(again::isFinishing);
        assertEquals(2, TestServer.server.rows("appointments", "missed", "y").size());
        assertEquals(1, TestServer.server.rows("patient_sms", "p_id", pId).size());
    }
}
