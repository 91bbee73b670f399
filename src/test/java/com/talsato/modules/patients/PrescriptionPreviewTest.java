/*
 * Checks the prescription preview page and its email. Prescriptions are stored through the server,
 * and the preview is reached either from a list row or from a visit on the patient dashboard.
 * page() reads the HTML that the preview loads into its WebView. The expected medicine rows follow
 * the fixed values Prescriptions.store sends for each medicine.
 */
package com.talsato.modules.patients;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.modules.prescription.PrescriptionListAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prescription preview (PrescriptionPreview): the saved prescription as the replacement's page, and its email. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionPreviewTest {

    /** The page a preview shows, once it has come. */
    static String page(PrescriptionPreview preview) throws Exception {
        WebView page = preview.findViewById(R.id.wv_prescription_preview);
        // The page comes after a server reply, so this waits until the WebView's shadow records a
        // loadDataWithBaseURL call, then returns that call's HTML.
        TestServer.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theListsRowShowsTheSavedPrescriptionAndSendsItByEmail() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        String meena = Patients.add("Meena Iyer", "9833333333", clinicId);
        Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol", "Pantoprazole");
        PrescriptionListAll list = Prescriptions.openList(home).get();
        ListView rows = list.findViewById(R.id.lv_rx);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        PrescriptionPreview preview = TestServer.open(TestServer.nextStarted());

        String html = page(preview);
        // The heading names the clinic and the doctor, then gives the date and the patient's line;
        // it is matched as exact markup, so any change in tags or spacing fails it.
        assertTrue(html, html.contains("<h2>Rao Clinic</h2><p>Dr. Asha Rao</p><h3>Prescription</h3><p>Date: 02 Mar 2026<br>Patient: Meena Iyer, 30, Female</p>"));
        // Each medicine is one table row holding its name, "1-0-1", "1 tab", "5" and an empty
        // remark, the values store() sends.
        assertTrue(html, html.contains("<tr><td>Paracetamol</td><td>1-0-1</td><td>1 tab</td><td>5</td><td></td></tr>"
                + "<tr><td>Pantoprazole</td><td>1-0-1</td><td>1 tab</td><td>5</td><td></td></tr>"));

        // The sending menu item mails the page; the outbox row to the patient's address must carry
        // the subject Prescription and exactly the HTML shown.
        shadowOf(preview).clickMenuItem(R.id.sending);
        TestServer.await(() -> "Email has been sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject email = TestServer.server.row("outbox", "to", "meena.iyer@example.com");
        assertEquals("Prescription", email.get("subject").getAsString());
        assertEquals(html, email.get("text").getAsString());
    }

    @Test
    public void theDashboardsVisitShowsThePrescriptionWrittenWithIt() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        String meena = Patients.add("Meena Iyer", "9833333333", clinicId);
        // Two prescriptions are stored, the first with "0" fees and the second with 300; the
        // second's visit id is kept to match the preview's pv_id.
        Prescriptions.store(meena, clinicId, "2026-03-02", "0", "Cetirizine");
        String rxId = Prescriptions.store(meena, clinicId, "2026-03-09", "300", "Paracetamol");
        String pvId = TestServer.server.row("prescriptions", "rx_id", rxId).get("visit_id").getAsString();
        PatientDashboard dashboard = PatientDashboardTest.open(meena, "Meena Iyer", "9833333333");
        ListView visits = dashboard.findViewById(R.id.lv_pd_visits);
        // The dashboard is awaited until it lists exactly one visit.
        TestServer.await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 1);
        View rx = visits.getAdapter().getView(0, null, visits).findViewById(R.id.iv_preview_presciprion);
        assertEquals(View.VISIBLE, rx.getVisibility());
        rx.performClick();
        Intent started = TestServer.nextStarted();
        // Opened from a visit, the preview gets an empty rx_id and the visit's pv_id, and its page
        // still shows the second prescription's date and medicine.
        assertEquals("", started.getStringExtra("rx_id"));
        assertEquals(pvId, started.getStringExtra("pv_id"));
        String html = page(TestServer.open(started));
        assertTrue(html, html.contains("Date: 09 Mar 2026"));
        assertTrue(html, html.contains("<tr><td>Paracetamol</td>"));
    }
}
