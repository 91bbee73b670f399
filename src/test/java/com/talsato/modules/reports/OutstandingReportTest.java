/*
 * Checks the outstanding income and patient dues reports against the test server. Every test
 * builds the same ledger through visitsAndPayments and opens the report menu via Reports. The
 * reminder tests then tap a row's reminder button, confirm the SMS popup and read the patient_sms
 * rows the server stored. The last test pays after the list was shown, so the reminder meets a
 * balance the row no longer reflects.
 */
package com.talsato.modules.reports;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OutstandingReportTest {

    /** Meena owes 400 of 1000 and Ravi has paid his 500 in full. */
    private static String[] visitsAndPayments() throws Exception {
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        Reports.visit(meena, Reports.day(-20), "1000", Reports.docId());
        Reports.pay(meena, "600", Reports.day(-10), "Cash", Reports.clinicId());
        Reports.visit(ravi, Reports.day(-5), "500", Reports.docId());
        Reports.pay(ravi, "500", Reports.day(-5), "Cash", Reports.clinicId());
        return new String[]{meena, ravi};
    }

    /** The patient dues report, with its rows. */
    private static OtstandingPatientDues dues(ReportHome reports, int rows) throws Exception {
        // Taps the patient-dues header and its Generate button, then waits until the list holds
        // exactly the given number of rows.
        OtstandingPatientDues dues = Reports.show(reports, R.id.report_patient_out, R.id.outpatientdues);
        Reports.rows(dues, R.id.outpatientdue_list, rows);
        return dues;
    }

    /**
     * Collects the message text of every SMS the server stored for the patient.
     */
    private static List<String> messages(String pId) {
        List<String> found = new java.util.ArrayList<>();
        for (JsonObject sms : TestServer.server.rows("patient_sms", "p_id", pId))
            found.add(sms.get("message").getAsString());
        return found;
    }

    @Test
    public void theOutstandingIncomeListsWhatIsStillToComeInWithItsTotal() throws Exception {
        Home home = Reports.signIn();
        visitsAndPayments();
        // Outstanding income is amount minus received: 2000 - 1500 = 500 here, while the fully
        // received Home Visit (800 - 800 = 0) gets no row.
        Reports.income("Hospital Visits", "2000", "1500", Reports.day(-3));
        Reports.income("Home Visit", "800", "800", Reports.day(-3));

        ReportHome reports = Reports.open(home);
        OutstandingReport report = Reports.show(reports, R.id.report_outstanding_income, R.id.outgenerate);
        // The total 900 is the 500 income shortfall plus Meena's 400 fee due; Ravi paid in full
        // and is not listed.
        Reports.assertShows(report, R.id.outstandinglist, R.id.outamount, "₹ 900", "Hospital Visits 500", "Fees: Meena Iyer 400");
    }

    @Test
    public void thePatientDuesListWhoOwesAndTheReminderIsQueuedForThePatient() throws Exception {
        Home home = Reports.signIn();
        String meena = visitsAndPayments()[0];

        OtstandingPatientDues dues = dues(Reports.open(home), 1);
        ListView list = dues.findViewById(R.id.outpatientdue_list);
        assertEquals(Arrays.asList("Meena Iyer 400"), TestServer.rows(list));
        assertEquals("₹ 400", Reports.text(dues, R.id.outstandingpatientduestotaltext));

        // Builds the first row's view from the adapter to reach its reminder button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sendreminder).getVisibility());
        row.findViewById(R.id.sendreminder).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup shows the amount with the ₹ sign, while the stored SMS below writes it as Rs.
        assertTrue(((TextView) popup.findViewById(R.id.smspopupmessahe)).getText().toString().contains("outstanding payment of ₹ 400/-"));
        popup.findViewById(R.id.smspopupok).performClick();
        // The send runs asynchronously; the success alert replacing the popup as the latest dialog
        // signals that the reply has arrived.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SMS has been sent", ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("Dear Meena Iyer, you have an outstanding payment of Rs. 400/-. Kindly clear the dues. Disregard this message if you "
                + "have already made the payment. -Regards, Dr. Asha Rao, Rao Clinic"), messages(meena));
        assertEquals("Queued", TestServer.server.rows("patient_sms", "p_id", meena).get(0).get("status").getAsString());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void aPatientWhoPaidSinceTheListGetsNoReminderAndLeavesTheList() throws Exception {
        Home home = Reports.signIn();
        String meena = visitsAndPayments()[0];
        ReportHome reports = Reports.open(home);
        OtstandingPatientDues dues = dues(reports, 1);
        // Meena clears her 400 after the list was built, so its row still shows a balance the
        // server no longer holds.
        Reports.pay(meena, "400", Reports.day(0), "Cash", Reports.clinicId());

        // Wraps the payment_reminder handler so the test can wait for its reply while the server
        // answers as before. The reply lives in a one-element array because a lambda can only
        // capture effectively final locals.
        java.util.function.Function<java.util.Map<String, String>, String> reminder = TestServer.server.endpoints.get("payment_reminder");
        String[] reply = new String[1];
        TestServer.server.endpoints.put("payment_reminder", form -> reply[0] = reminder.apply(form));
        ListView list = dues.findViewById(R.id.outpatientdue_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.sendreminder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.smspopupok).performClick();
        TestServer.await(() -> reply[0] != null);
        // With no dues the popup just closes: no "sent" alert follows and no SMS is stored.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals(0, messages(meena).size());
        assertEquals("Meena Iyer has no dues", Reports.post("payment_reminder", "id", meena, "action", "reminder").getString("resp_message"));

        // Generating again drops Meena: no rows and a ₹ 0 total.
        OtstandingPatientDues again = dues(reports, 0);
        assertEquals("₹ 0", Reports.text(again, R.id.outstandingpatientduestotaltext));
    }
}
