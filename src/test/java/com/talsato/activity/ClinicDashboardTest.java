/*
 * Exercises the per-doctor clinic dashboard that opens from a row of the clinic list. It drives
 * the dashboard's widgets through Robolectric, then checks both what the screen shows and the rows
 * the test server stores. Each test starts from the @Before state: one doctor is signed in on the
 * device and a second is registered on the same server. joins() then links one doctor to the
 * other's clinic before the dashboard is opened. The open helper taps a list row, requires the
 * dashboard to be the next started activity and waits for its requests, so assertions read loaded
 * values.
 */
package com.talsato.activity;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static com.talsato.activity.ClinicUpdateTest.keepTime;
import static com.talsato.activity.ClinicUpdateTest.shown;
import static com.talsato.activity.ClinicUpdateTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ClinicDashboard: one doctor's mapping to a clinic, opened from the clinic list. */
@RunWith(RobolectricTestRunner.class)
public class ClinicDashboardTest {

    /**
     * home is the screen signIn returns; asha is the signed-in doctor's id from preferences; ravi
     * is the doc_id returned when the second doctor is registered.
     */
    private Home home;
    private String asha, ravi;

    @Before
    public void twoDoctors() throws Exception {
        // Sign-in must run first, because pref("U_Id") is read on the next line and holds the
        // signed-in doctor's id.
        home = signIn();
        asha = pref("U_Id");
        ravi = registerRavi();
    }

    /**
     * view chooses the text tapped in the row: tv_clinic_name on a clinic card, tv_doc_name on a
     * doctor line under a clinic. row() matches a clinic name exactly and a doctor name by suffix.
     */
    private static ClinicDashboard open(Home home, String name, int view) throws Exception {
        row(openClinicList(home), name).findViewById(view).performClick();
        ClinicDashboard dashboard = opens(ClinicDashboard.class);
        // replies() returns once no progress dialog is showing, so the dashboard's fields already
        // hold the server's answer.
        replies();
        return dashboard;
    }

    private static boolean checked(ClinicDashboard dashboard, int id) {
        return ((CheckBox) dashboard.findViewById(id)).isChecked();
    }

    @Test
    public void feesDefaultAndColourAreSavedAndShownAgainAndTheDefaultLeadsTheLists() throws Exception {
        // asha joins ravi's clinic, so her list gains a "Shah Clinic" card that she can open as a
        // member rather than as its owner.
        joins(asha, ravi);
        ClinicDashboard dashboard = open(home, "Shah Clinic", R.id.tv_clinic_name);
        assertEquals("Shah Clinic", shown(dashboard, R.id.tv_clinic_name));
        assertEquals("Dr. Asha Rao", shown(dashboard, R.id.tv_doctor_name));
        assertFalse(checked(dashboard, R.id.chkbx_default_clinic));
        // For a member the visiting-doctor option is disabled; the owner-side test below expects
        // it enabled.
        assertFalse(dashboard.findViewById(R.id.rb_visitingdoc).isEnabled());

        ((EditText) dashboard.findViewById(R.id.et_consult_fees)).setText("500");
        ((CheckBox) dashboard.findViewById(R.id.chkbx_default_clinic)).setChecked(true);
        Spinner colours = dashboard.findViewById(R.id.sp_clinic_color_code);
        // The spinner's selection callback is posted to the main looper; idling runs it so the
        // dashboard has the colour before submit. The colour is read back from the spinner instead
        // of being hard-coded.
        colours.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String colour = (String) colours.getSelectedItem();
        dashboard.findViewById(R.id.btn_submit).performClick();
        replies();
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        // The mapping is keyed by asha's id and the cli_id of ravi's first clinic, which is the
        // Shah Clinic she joined.
        JsonObject stored = mapping(asha, firstClinic(ravi).get("cli_id").getAsString());
        assertEquals("500", stored.get("cli_consultation_fees").getAsString());
        assertEquals(colour, stored.get("clinic_color_code").getAsString());
        assertEquals("1", stored.get("default_clinic").getAsString());
        // Making Shah Clinic the default resets default_clinic to "0" on asha's own first clinic,
        // so she keeps one default.
        assertEquals("0", firstClinic(asha).get("default_clinic").getAsString());
        // The device preference follows the saved default as well.
        assertEquals("Shah Clinic", pref("defaultclinicname"));

        // Reopening reloads the dashboard from the server, so these checks prove the fees, tick
        // and colour round-trip.
        dashboard = open(home, "Shah Clinic", R.id.tv_clinic_name);
        assertEquals("500", ((EditText) dashboard.findViewById(R.id.et_consult_fees)).getText().toString());
        assertTrue(checked(dashboard, R.id.chkbx_default_clinic));
        assertEquals(colour, ((Spinner) dashboard.findViewById(R.id.sp_clinic_color_code)).getSelectedItem());

        // A doctor keeps one default clinic: unticking it leaves it the default.
        ((CheckBox) dashboard.findViewById(R.id.chkbx_default_clinic)).setChecked(false);
        dashboard.findViewById(R.id.btn_submit).performClick();
        replies();
        assertEquals("1", stored.get("default_clinic").getAsString());
        assertEquals("Shah Clinic", pref("defaultclinicname"));
        // The default clinic's group leads the list, with its owner shown as a doctor line marked
        // by the arrow; the doctor's own clinics follow under "My Clinics".
        assertEquals(Arrays.asList("Clinics of Dr. Ravi Shah", "Shah Clinic", "\u27a4 Dr. Ravi Shah", "My Clinics", "Rao Clinic"),
                texts(openClinicList(home)));
    }

    @Test
    public void aNoonTimeConfirmedAgainUnchangedStaysNoon() throws Exception {
        // The edge case is the hour 12: a morning end time of 12:00, confirmed again without
        // change, must still read as 12:00 PM.
        joins(asha, ravi);
        ClinicDashboard dashboard = open(home, "Shah Clinic", R.id.tv_clinic_name);
        dashboard.findViewById(R.id.btn_slot1).performClick();
        // The slot dialog is the last shown dialog that holds R.id.mmon.
        Dialog slots = dialogWith(R.id.mmon);
        time(slots, R.id.morningtotime, 12, 0);
        assertEquals("12:00 PM", keepTime(slots, R.id.morningtotime));
    }

    @Test
    public void theOwnerMakesADoctorVisitingAndTakesAModuleAway() throws Exception {
        // Here ravi joins asha's clinic, so asha is the owner and reaches him through his doctor
        // line under Rao Clinic.
        joins(ravi, asha);
        ClinicDashboard dashboard = open(home, "Dr. Ravi Shah", R.id.tv_doc_name);
        assertEquals("Dr. Ravi Shah", shown(dashboard, R.id.tv_doctor_name));
        assertTrue(dashboard.findViewById(R.id.rb_visitingdoc).isEnabled());
        // The report module starts ticked for the joined doctor.
        assertTrue(checked(dashboard, R.id.chkbx_report_module));

        dashboard.findViewById(R.id.rb_visitingdoc).performClick();
        ((CheckBox) dashboard.findViewById(R.id.chkbx_report_module)).setChecked(false);
        dashboard.findViewById(R.id.btn_submit).performClick();
        replies();
        String rao = firstClinic(asha).get("cli_id").getAsString();
        // The mapping keeps both choices as "y"/"n" flags, and withdrawing the module also writes
        // "n" to his user_access row for "reports".
        assertEquals("y", mapping(ravi, rao).get("visiting_doctor").getAsString());
        assertEquals("n", mapping(ravi, rao).get("access_reports").getAsString());
        assertEquals("n", moduleAccess(ravi, "reports"));
        // The clinic's doctor list for the appointment screen is expected to hold the owner and
        // the joined doctor, with the joined one at index 1 and flagged as visiting.
        JSONObject doctors = post("doctor_list_byclinic", "doc_id", asha, "clinic_id", rao, "screen", "appointment");
        assertEquals(2, doctors.getJSONArray("doctor_list").length());
        assertEquals("y", doctors.getJSONArray("doctor_list").getJSONObject(1).getString("visiting_doctor"));

        // A fresh open shows the saved choices: the visiting option checked and the report module
        // unticked.
        dashboard = open(home, "Dr. Ravi Shah", R.id.tv_doc_name);
        assertTrue(((RadioButton) dashboard.findViewById(R.id.rb_visitingdoc)).isChecked());
        assertFalse(checked(dashboard, R.id.chkbx_report_module));
    }

    /**
     * Scans the doctor's user_access rows and returns access_module from the first row whose
     * module_name matches. It returns "" when none matches, so an expected "n" fails the assertion
     * instead of throwing.
     */
    private static String moduleAccess(String docId, String module) {
        for (JsonObject row : TestServer.server.rows("user_access", "doc_id", docId))
            if (row.get("module_name").getAsString().equals(module))
                return row.get("access_module").getAsString();
        return "";
    }
}
