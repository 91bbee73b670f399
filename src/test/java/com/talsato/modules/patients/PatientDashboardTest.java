/*
 * Robolectric test of the patient dashboard against the TestServer backend, opened by open with
 * the five details that AddPatient's same-number pick sends. open builds the launch intent and is
 * also used by PatientRecordsTest. opens clicks a dashboard button by its label and checks which
 * screen starts and with what string extras. Sign in before calling open, because it reads the
 * clinic id of the signed-in doctor through Patients.clinic.
 */
package com.talsato.modules.patients;

import android.content.Intent;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.modules.appointments.AppointmentDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PatientDashboardTest {


    /** The dashboard as AddPatient's same-number pick opens it: the first five details only. */
    static PatientDashboard open(String pId, String name, String mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDashboard.class)
                .putStringArrayListExtra("patientdetails", new ArrayList<>(Arrays.asList(pId, name, mobile, "30", name.toLowerCase().replace(' ', '.') + "@example.com")))
                .putExtra("p_no", "P-12")
                .putExtra("cli_id", Patients.clinic().get("cli_id").getAsString())
                .putExtra("cli_name", "");
        // TestServer.open starts the activity from the intent and returns it, so its views can be
        // read right away.
        return TestServer.open(intent);
    }

    /** Clicks a button of the dashboard, checks the screen it starts and its string extras (key, value, ...). */
    private static Intent opens(PatientDashboard dashboard, String button, Class<?> screen, String... extras) throws Exception {
        Patients.click(dashboard, button);
        Intent next = TestServer.nextStarted();
        // The started intent names its screen only through its component, so the check compares
        // class names.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The extras are read as key/value pairs, two at a time, and the key serves as the
        // assertion message. With no extras, only the screen is checked, and an odd count would
        // index past the array.
        for (int i = 0; i < extras.length; i += 2)
            assertEquals(extras[i], extras[i + 1], next.getStringExtra(extras[i]));
        // The intent is returned so callers can also check list or serializable extras.
        return next;
    }

    @Test
    public void theDashboardShowsTheStoredPatientAndOpensEachOfItsScreens() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        PatientDashboard dashboard = open(pId, "Meena Iyer", "9833333333");
        TextView details = dashboard.findViewById(R.id.tv_pd_details);
        // The details text fills in asynchronously, so the test waits for the clinic name to
        // appear before comparing the whole string.
        TestServer.await(() -> details.getText().toString().contains("Rao Clinic"));
        // Mobile, age and gender are separated by two spaces, with the clinic on the next line.
        // "Female" is not among the five details passed in, so it reaches the screen from outside
        // the intent.
        assertEquals("9833333333  30  Female\nRao Clinic", details.getText().toString());
        assertEquals("Meena Iyer", ((TextView) dashboard.findViewById(R.id.title)).getText().toString());

        opens(dashboard, "Edit Profile", AddPatient.class, "p_id", pId, "Edit", "y");
        Intent visit = opens(dashboard, "Add Visit", Visit_Details.class, "p_id", pId, "cli_id", clinicId, "app_id", "", "isEdit", "n");
        // Add Visit receives eight details: the five passed in, then gender, the doctor id and the
        // clinic id.
        assertEquals(Arrays.asList(pId, "Meena Iyer", "9833333333", "30", "meena.iyer@example.com", "Female", Patients.docId(), clinicId),
                visit.getStringArrayListExtra("patientdetails"));
        opens(dashboard, "Visits & Bills", VisitInvoice.class, "p_id", pId, "email", "meena.iyer@example.com");
        opens(dashboard, "Add Prescription", AddPrescription.class, "p_id", pId, "action", "add", "rx_id", "");
        // p_no is expected to be empty here even though the dashboard was opened with "P-12".
        Intent plan = opens(dashboard, "Treatment Plan", Patient_Treatment_Plan.class, "p_id", pId, "cli_id", clinicId, "p_no", "");
        assertEquals("Meena Iyer", plan.getStringArrayListExtra("patientdetails").get(1));
        opens(dashboard, "Add Appointment", AppointmentDetails.class, "p_id", pId, "p_mob", "9833333333", "p_name", "Meena Iyer");
        opens(dashboard, "Appointments", PatientApptList.class, "p_id", pId, "p_name", "Meena Iyer");
        opens(dashboard, "Vital Stats", PatientVitalStatsActivity.class, "p_id", pId, "p_name", "Meena Iyer");
        opens(dashboard, "SMS History", SMSCommList.class, "p_id", pId);
        // No examination has been saved yet, so the eye screen starts with no observation list.
        assertNull(opens(dashboard, "Eye Examination", Eye_examination.class).getSerializableExtra("observation_list"));
    }
}
