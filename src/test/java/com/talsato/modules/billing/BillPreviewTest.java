/*
 * Tests of BillPreview opened from the bills list. billed signs in, gives the patient a paid 1000
 * RCT visit and a bill for it, then opens Billings. preview taps the first row and opens the
 * screen it starts, keeping that intent in started so a later result can be replayed to the list.
 * menu fires toolbar items after checking they are visible. The Printer shadow, registered in
 * @Config, stands in for PrintManager and records the job name, since the tests only check what
 * was handed to print.
 */
package com.talsato.modules.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.httpconnection.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bill's preview, opened from the bills list: its page, printing, emailing and cancelling the bill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillPreviewTest.Printer.class)
public class BillPreviewTest {

    /** The system's print service, as far as the test sees it: the name of the last job handed to it. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Set by each print call and read by the test after the print item is tapped.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            // No PrintJob is made; the tests look only at the name.
            return null;
        }
    }

    /** A paid RCT visit of the patient, billed; the bills list showing it. */
    private static Billings billed(Home home, String patient) throws Exception {
        // The patient's p_id; the visit, payment and bill all hang on it.
        String pId = Bills.patient(patient);
        String rct = Bills.visit(pId, "2026-01-05", "1000", "RCT");
        Bills.pay(pId, "1000", "2026-01-05");
        Bills.bill(pId, rct);
        return Bills.openBills(home, 1);
    }

    /** The intent that the last tap on a row started. */
    private Intent started;

    /** Taps the first row of the list; the preview it opens. */
    private BillPreview preview(Billings bills) throws Exception {
        Bills.row(bills, 0).findViewById(R.id.ll_bill).performClick();
        // Kept so the cancel test can hand the preview's result back to the list as the reply to
        // this intent.
        started = TestServer.nextStarted();
        assertEquals(BillPreview.class.getName(), started.getComponent().getClassName());
        return TestServer.open(started);
    }

    private static boolean menu(BillPreview preview, int item) {
        Toolbar toolbar = preview.findViewById(R.id.toolbar_email_preview_toolbar);
        // Asserting visibility first makes a hidden item fail the test instead of being triggered.
        assertTrue(toolbar.getMenu().findItem(item).isVisible());
        return toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void aTappedBillIsShownPrintedAndEmailedToThePatient() throws Exception {
        Billings bills = billed(Bills.signIn("Meena Iyer", "9833333333", "meena@example.com"), "Meena Iyer");
        BillPreview preview = preview(bills);
        String billId = TestServer.server.table("bills").get(0).get("bill_id").getAsString();
        // The row tap passes the server's bill_id to the preview.
        assertEquals(billId, started.getStringExtra("bill_id"));
        // The page the preview loads is fetched straight from the server with the same form, to
        // check the bill number, patient name and phone, and the RCT line.
        String page = RequestManager.sendPost(TestServer.server.baseUrl() + "web_api/billpreview.php", TestServer.form("bill_id", billId, "type", "bill"));
        assertTrue(page, page.contains("Bill No. 1") && page.contains("Meena Iyer, 9833333333") && page.contains("RCT - 1000"));

        menu(preview, R.id.print);
        assertEquals("Talsato Print Test", Printer.job);
        // This patient has an email on file, so sending only asks for a confirmation, given by
        // Bills.confirm.
        menu(preview, R.id.sending);
        Bills.confirm();
        TestServer.await(preview::isFinishing);
        assertEquals("Email has been sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Bill No. 1", TestServer.server.row("outbox", "to", "meena@example.com").get("subject").getAsString());
        // The report list is the failure message, so any server-side error shows in the output.
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void anEmailIsAskedForAPatientWithoutOneAndKeptForTheNextBill() throws Exception {
        Billings bills = billed(Bills.signIn("Ravi Kumar", "9811111111", ""), "Ravi Kumar");
        BillPreview preview = preview(bills);
        menu(preview, R.id.sending);
        // The email prompt is posted to the main looper, so it is idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field has no id here, so the first EditText under its decor view is used.
        EditText email = find(ask.getWindow().getDecorView());
        Button add = ask.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Add", add.getText().toString());
        // An incomplete address: Add leaves the dialog open, sets an error on the field and sends
        // nothing.
        email.setText("ravi@");
        add.performClick();
        assertTrue(ask.isShowing());
        assertEquals("Enter Valid Email Id", email.getError().toString());
        assertTrue(TestServer.server.rows("outbox", "channel", "email").isEmpty());

        email.setText("ravi.kumar@example.com");
        add.performClick();
        TestServer.await(preview::isFinishing);
        assertEquals("Bill No. 1", TestServer.server.row("outbox", "to", "ravi.kumar@example.com").get("subject").getAsString());
        // The accepted address is also saved in the local database for the patient.
        assertEquals("ravi.kumar@example.com", new DBHelper(preview).getPatientEmailId(Bills.patient("Ravi Kumar")));

        // the next time the address kept is only confirmed
        preview = preview(bills);
        menu(preview, R.id.sending);
        // The confirmation here is a framework AlertDialog, not the support one, hence this cast.
        assertEquals("Bill will be sent to patient's email id", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Bills.confirm();
        // A second mail to the same address makes two outbox rows.
        TestServer.await(() -> TestServer.server.rows("outbox", "to", "ravi.kumar@example.com").size() == 2);
    }

    /**
     * Depth-first search returning the first EditText found under view, or null when there is
     * none.
     */
    private static EditText find(android.view.View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aBillCancelledFromItsPreviewLeavesTheList() throws Exception {
        Billings bills = billed(Bills.signIn("Meena Iyer", "9833333333", "meena@example.com"), "Meena Iyer");
        BillPreview preview = preview(bills);
        // On the preview, this button is labelled to cancel the bill.
        Button cancel = preview.findViewById(R.id.btn_edit_est);
        assertEquals("Cancel Bill", cancel.getText().toString());
        cancel.performClick();
        Bills.confirm();
        TestServer.await(preview::isFinishing);
        // Cancelling finishes the preview with RESULT_OK, which tells the list to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("Bill cancelled successfully", ShadowToast.getTextOfLatestToast());
        // The result is passed to the list by hand so it reloads, after which its rows are empty.
        shadowOf(bills).receiveResult(started, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        TestServer.await(() -> Bills.rows(bills).isEmpty());
        assertTrue(TestServer.server.table("bills").isEmpty());
        // The visit remains, with its bill_id set back to "0".
        assertEquals("0", TestServer.server.row("visits", "p_id", Bills.patient("Meena Iyer")).get("bill_id").getAsString());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }
}
