/*
 * Drives the patient list's payment popup under Robolectric against the in-process TestServer and
 * checks what the server stores. Each test signs in, adds a patient with one visit through server
 * calls, opens the list, and takes the menu-to-popup path in popup(). Amounts owed are then read
 * back through the invoicelist endpoint by outstanding(). The first test swaps the visit_select
 * endpoint to force a refusal. It must put the saved handler back before the second save, because
 * TestServer.server.endpoints is shared state that the later steps rely on.
 */
package com.talsato.modules.patients;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** The payment popup of the patient list's first current patient. */
    private static Dialog popup(PatientList list) throws Exception {
        ListView current = list.findViewById(R.id.lv_current);
        // Waits until the current list shows exactly one patient, so the row at position 0 is the
        // patient the test added.
        TestServer.await(() -> PatientListTest.names(current).size() == 1);
        // A row view built straight from the adapter carries the row's click handlers, so tapping
        // its menu works without the list being laid out.
        current.getAdapter().getView(0, null, current).findViewById(R.id.ll_patient_menu).performClick();
        // The latest dialog here is the row's menu; its add-payment entry opens the payment popup,
        // which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_payment).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Runs work posted to the main looper so the popup's spinners are set up before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private static void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /** The outstanding amount of the patient's visits, as the invoice list gives it. */
    private static String outstanding(String pId) throws Exception {
        // Posts the doctor, patient and clinic ids and reads outstanding_visit from the first
        // invoicelist entry only; the value comes back as a string, so fees of 1000 compare as
        // "1000".
        return TestServer.post("invoicelist", Visits.form("doc_id", Patients.docId(), "p_id", pId, "clinic_id", Patients.clinic().get("cli_id").getAsString())).getJSONArray("invoicelist").getJSONObject(0).getString("outstanding_visit");
    }

    @Test
    public void aPaymentFromThePatientListLowersWhatTheVisitOwes() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        Visits.add(pId, LocalDate.now().toString(), "1000", "0", "RCT", "1000", "36");
        assertEquals("1000", outstanding(pId));

        PatientList list = Patients.openList(home);
        // Holds the handler refusePayments returns; once the refused save has been seen it goes
        // back under visit_select, so the next save can succeed.
        Function<Map<String, String>, String> select = Patients.refusePayments();
        Dialog refused = popup(list);
        text(refused, R.id.popupbillamount, "400");
        refused.findViewById(R.id.popupbillsave).performClick();
        TestServer.await(() -> "Payments are closed for today".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment must leave the patient listed, and still only once.
        assertEquals(List.of("Meena Iyer"), PatientListTest.names(list.findViewById(R.id.lv_current)));
        TestServer.server.endpoints.put("visit_select", select);

        Dialog popup = popup(list);
        // Cash is the mode the popup starts with.
        assertEquals("Cash", ((Spinner) popup.findViewById(R.id.popupbill_spinner)).getSelectedItem());
        Spinner doctor = popup.findViewById(R.id.sp_doctor_payment);
        // The doctor spinner fills from a server reply, so it is only set once it holds two
        // entries; position 1 gives the doc_id checked below.
        TestServer.await(() -> doctor.getAdapter() != null && doctor.getAdapter().getCount() == 2);
        doctor.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        text(popup, R.id.popupbillamount, "400");
        popup.findViewById(R.id.popupbillsave).performClick();
        TestServer.await(() -> "Transaction success".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject payment = TestServer.server.rows("payments", "p_id", pId).get(0);
        assertEquals("400", payment.get("amount_paid").getAsString());
        assertEquals("Cash", payment.get("payment_mode").getAsString());
        assertEquals(LocalDate.now().toString(), payment.get("payment_date").getAsString());
        assertEquals(Patients.clinic().get("cli_id").getAsString(), payment.get("clinic_id").getAsString());
        assertEquals(Patients.docId(), payment.get("doc_id").getAsString());
        // Paying 400 of 1000 leaves 1000 - 400 = 600 outstanding.
        assertEquals("600", outstanding(pId));
        // The error reports are the failure message, so a failing run shows what was reported.
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    /**
     * A full cheque payment: the popup's mode at position 2 is stored as Cheque, and each cheque
     * field is stored as it was typed or left.
     */
    @Test
    public void aChequePaymentIsRecordedWithWhatWasSent() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        Visits.add(pId, LocalDate.now().toString(), "1000", "0", "RCT", "1000", "36");

        Dialog popup = popup(Patients.openList(home));
        ((Spinner) popup.findViewById(R.id.popupbill_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing that mode shows the cheque number field; it is left empty here, so cheque_no is
        // stored as "".
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popupbillchequeno).getVisibility());
        text(popup, R.id.popupbillamount, "1000");
        // The date typed as day/month/year is stored in year-month-day order, as the cheque_date
        // assertion shows.
        text(popup, R.id.popupbill_chequedate, "20/02/2026");
        text(popup, R.id.popupbillbank, "SBI Andheri");
        popup.findViewById(R.id.popupbillsave).performClick();
        // No toast is awaited here; the test waits for the payment row itself to appear on the
        // server.
        TestServer.await(() -> !TestServer.server.rows("payments", "p_id", pId).isEmpty());
        JsonObject payment = TestServer.server.rows("payments", "p_id", pId).get(0);
        assertEquals("Cheque", payment.get("payment_mode").getAsString());
        assertEquals("", payment.get("cheque_no").getAsString());
        assertEquals("2026-02-20", payment.get("cheque_date").getAsString());
        assertEquals("SBI Andheri", payment.get("bank_branch").getAsString());
        // Paying all 1000 of 1000 leaves "0" outstanding.
        assertEquals("0", outstanding(pId));
    }
}
