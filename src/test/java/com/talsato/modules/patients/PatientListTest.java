/*
 * Robolectric tests of the patient list screen against the TestServer backend: the
 * current-patients list, the all-patients list loaded in pages of 150, search over that list, and
 * the options each row offers. Patients are stored straight through the server helpers, and the
 * screen is opened from Home or by a direct intent. Since rows load asynchronously, each check
 * waits with TestServer.await on names(), which reads patient names from the list's adapter.
 * option() opens a row's menu dialog, taps one option and returns the intent of the screen it
 * starts.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.modules.appointments.AppointmentDetails;
import com.talsato.pojo.PatientPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatientListTest {


    /** The names in a patient list, footer left out. */
    static List<String> names(ListView list) {
        // A list with a footer wraps its adapter in a HeaderViewListAdapter, so the loop unwraps
        // it to count only patient rows.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        // While no adapter is set, this returns an empty list, so await can poll before the first
        // load.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((PatientPojo) adapter.getItem(i)).getP_Name());
        return names;
    }

    @Test
    public void currentAndAllPatientsOfTheClinicComeInPagesAndBySearch() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        // Adds 160 patients named "Patient 001" to "Patient 160" with mobiles 9800000001 to
        // 9800000160. Ravi is then added as the 161st.
        for (int i = 1; i <= 160; i++)
            Patients.add(String.format("Patient %03d", i), String.format("9800000%03d", i), clinicId);
        String ravi = Patients.add("Ravi Kumar", "9811111111", clinicId);
        // This patient belongs to clinic "99", so the all-patients count of 161 leaves him out.
        Patients.add("Zed Elsewhere", "9822222222", "99");
        // With the server clock moved a day ahead, Ravi's booking falls on the server's new today.
        // He is then the only patient expected in the current list.
        TestServer.server.clock = Clock.offset(TestServer.server.clock, Duration.ofDays(1));
        Patients.book(ravi, LocalDate.now(TestServer.server.clock).toString(), "10:00 AM", "10:15 AM");

        PatientList screen = Patients.openList(home);
        ListView current = screen.findViewById(R.id.lv_current);
        TestServer.await(() -> names(current).size() == 1);
        assertEquals("Ravi Kumar", names(current).get(0));

        screen.findViewById(R.id.tv_title_all_patients).performClick();
        ListView all = screen.findViewById(R.id.lv_all);
        // The first page holds 150 of the clinic's 161 patients.
        TestServer.await(() -> names(all).size() == 150);
        assertEquals("Patient 001", names(all).get(0));
        // Selecting the last loaded row, index 149, makes the list fetch the next page. That page
        // appends the remaining 11 rows, giving 161, with Ravi last at index 160.
        all.setSelection(149);
        TestServer.await(() -> names(all).size() == 161);
        assertEquals("Ravi Kumar", names(all).get(160));
        // Once the last page is in, no footer remains.
        assertEquals(0, all.getFooterViewsCount());

        ((AutoCompleteTextView) screen.findViewById(R.id.search)).setText("ravi");
        TestServer.await(() -> names(all).size() == 1);
        assertEquals("Ravi Kumar", names(all).get(0));

        // With search text each page replaces the rows, and the list shows the page that came.
        ((AutoCompleteTextView) screen.findViewById(R.id.search)).setText("patient");
        TestServer.await(() -> names(all).size() == 150);
        // The second page of the 160 matches for "patient" holds 160 − 150 = 10 rows, which
        // replace the first page, so row 0 becomes "Patient 151".
        all.setSelection(149);
        TestServer.await(() -> names(all).size() == 10);
        assertEquals("Patient 151", names(all).get(0));

        // A search the server answers with a failure (as when nothing matches) leaves no rows.
        TestServer.server.endpoints.put("patient_select_lazy_loading", form -> "{\"resp_status\":\"0\",\"resp_message\":\"No patients found\"}");
        ((AutoCompleteTextView) screen.findViewById(R.id.search)).setText("nobody");
        TestServer.await(() -> names(all).isEmpty());
    }

    @Test
    public void withNoStoredClinicTheListsStillLoad() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        TestServer.storeNoClinic();
        // Home asks for a clinic first; a redirect_patient_list notification opens the list as is.
        PatientList screen = TestServer.open(new Intent(home, PatientList.class).putExtra("Edit", "n"));
        screen.findViewById(R.id.tv_title_all_patients).performClick();
        ListView all = screen.findViewById(R.id.lv_all);
        // The clinic's single patient still loads, even though no clinic is stored.
        TestServer.await(() -> names(all).size() == 1);
    }

    /** Opens the row's options and taps one; the intent of the screen it opens. */
    private static Intent option(ListView list, int row, int option) throws Exception {
        // Each call builds a fresh row view with no view to reuse. Its menu click shows a dialog,
        // and ShadowDialog returns that latest dialog.
        View view = list.getAdapter().getView(row, null, list);
        view.findViewById(R.id.ll_patient_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return TestServer.nextStarted();
    }

    @Test
    public void aRowOpensTheDashboardAndItsOptionsOpenThePatientsScreens() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        PatientList screen = Patients.openList(home);
        ListView current = screen.findViewById(R.id.lv_current);
        TestServer.await(() -> names(current).size() == 1);

        // The item is clicked at position 0 with id 0, using a freshly built view of that row.
        current.performItemClick(current.getAdapter().getView(0, null, current), 0, 0);
        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        // A row passes seven details to the dashboard: the five from the stored patient, then
        // gender and the doctor id.
        assertEquals(Arrays.asList(pId, "Meena Iyer", "9833333333", "30", "meena.iyer@example.com", "Female", Patients.docId()),
                dashboard.getStringArrayListExtra("patientdetails"));
        assertEquals(clinicId, dashboard.getStringExtra("cli_id"));
        assertEquals("Rao Clinic", dashboard.getStringExtra("cli_name"));
        // The row comes from the current list, so the dashboard is marked current_patient "y".
        assertEquals("y", dashboard.getStringExtra("current_patient"));

        Intent visit = option(current, 0, R.id.ll_add_visits);
        assertEquals(Visit_Details.class.getName(), visit.getComponent().getClassName());
        assertEquals(pId, visit.getStringExtra("p_id"));
        assertEquals("Meena Iyer", visit.getStringArrayListExtra("patientdetails").get(1));
        assertEquals("n", visit.getStringExtra("isEdit"));

        Intent appointment = option(current, 0, R.id.ll_add_appt);
        assertEquals(AppointmentDetails.class.getName(), appointment.getComponent().getClassName());
        assertEquals(pId, appointment.getStringExtra("p_id"));
        assertEquals("9833333333", appointment.getStringExtra("p_mob"));
        assertEquals(clinicId, appointment.getStringExtra("cli_id"));

        Intent prescription = option(current, 0, R.id.ll_add_rx);
        assertEquals(AddPrescription.class.getName(), prescription.getComponent().getClassName());
        assertEquals(pId, prescription.getStringExtra("p_id"));
        assertEquals("add", prescription.getStringExtra("action"));

        Intent edit = option(current, 0, R.id.ll_edit_profile);
        assertEquals(AddPatient.class.getName(), edit.getComponent().getClassName());
        assertEquals(pId, edit.getStringExtra("p_id"));
        assertEquals("y", edit.getStringExtra("Edit"));

        // CALL_PHONE is granted so the call option starts an ACTION_CALL intent. That intent is
        // read from the application shadow rather than through TestServer.nextStarted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View row = current.getAdapter().getView(0, null, current);
        row.findViewById(R.id.ll_patient_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_call_patient).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is "tel:" followed by the stored mobile number.
        assertEquals(Uri.parse("tel:9833333333"), call.getData());
    }
}
