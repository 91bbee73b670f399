/*
 * Robolectric tests drive the patient visit and billing screens against an in-process test server.
 * Each test signs in, seeds visits and payments with direct server posts, opens a screen and waits
 * for its list to load. It then clicks rows, checkboxes and menu items, and checks the started
 * intents, the server's tables and the HTML that the server renders for previews. openInvoice,
 * page and answer carry the steps the tests share: reaching the invoice screen through the
 * dashboard, fetching a preview page, and replying to a preview's text prompt.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.EmailPreview;
import com.talsato.httpconnection.RequestManager;
import com.talsato.modules.billing.BillPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitInvoiceTest {

    /**
     * Reads a row's text through a cast to TextView, so the id must name a TextView inside that
     * row's view.
     */
    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The patient's invoice screen, opened from the dashboard's "Visits & Bills", with its visits listed. */
    private static VisitInvoice openInvoice(String pId, int visits) throws Exception {
        // The invoice screen is reached the way a user reaches it: the test opens the dashboard,
        // taps its menu entry, then opens the intent that the tap started.
        PatientDashboard dashboard = PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
        Patients.click(dashboard, "Visits & Bills");
        VisitInvoice invoice = TestServer.open(TestServer.nextStarted());
        ListView list = invoice.findViewById(R.id.visit_invoice_listView1);
        // Waits until the adapter holds exactly the expected number of visits, so that callers
        // read rows only once the list has loaded.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == visits);
        return invoice;
    }

    /** The page the replacement serves for a preview screen's form. */
    private static String page(String... fields) {
        // Posts the same fields to the test server's billpreview.php through the app's own
        // RequestManager and returns the page body, so tests can check what the preview would
        // show.
        return RequestManager.sendPost(TestServer.server.baseUrl() + "web_api/billpreview.php", Visits.form(fields));
    }

    /** Types into the one-field dialog that EmailPreview shows and taps its button. */
    private static void answer(String text) {
        // The dialog is cast to the support-library AlertDialog; the cancel confirmation in the
        // second test is the framework type instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null)
            Visits.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the button click has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDashboardListsThePatientsVisitsWithWhatTheyOweAndTheirBills() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        String rct = Visits.add(pId, "2026-01-05", "1000", "0", "RCT", "1000", "36");
        Visits.add(pId, "2026-02-10", "800", "100", "Scaling", "800", "11");
        Visits.pay(pId, "1200", "2026-02-10");
        // The bill is generated for the RCT visit alone, so only that visit's row counts as
        // billed.
        String billId = TestServer.post("bill_generate", Visits.form("doc_id", Patients.docId(), "p_id", pId, "visit_id", rct,
                "clinic_id", Patients.clinic().get("cli_id").getAsString())).getString("bill_id");

        PatientDashboard dashboard = PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
        ListView visits = dashboard.findViewById(R.id.lv_pd_visits);
        TestServer.await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 2);
        // Rows run newest first: row 0 is the later Scaling visit and row 1 is the RCT visit.
        View scaling = Visits.row(visits, 0), root = Visits.row(visits, 1);
        assertEquals("10 Feb 2026", shown(scaling, R.id.visitlistdate));
        // Fee 800 less discount 100 gives 700.
        assertEquals("₹ 700", shown(scaling, R.id.visitlistfees));
        assertEquals("Scaling", shown(scaling, R.id.visitlistremarks));
        // The outstanding is 1000 + 700 owed minus 1200 paid = 500; it shows on the unbilled row.
        assertEquals("O/s :  ₹ 500", shown(scaling, R.id.sendbill));
        assertEquals(View.GONE, scaling.findViewById(R.id.iv_preview_billing).getVisibility());
        assertEquals("05 Jan 2026", shown(root, R.id.visitlistdate));
        // On the billed row the outstanding label is hidden and the bill preview icon is shown;
        // the unbilled row is the reverse.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.sendbill).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_preview_billing).getVisibility());

        root.findViewById(R.id.iv_preview_billing).performClick();
        Intent preview = TestServer.nextStarted();
        assertEquals(BillPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(billId, preview.getStringExtra("bill_id"));
        String shownBill = page("bill_id", billId, "type", "bill");
        // With no prefix set, the first bill is numbered plainly as 1.
        assertTrue(shownBill, shownBill.contains("Bill No. 1") && shownBill.contains("05 Jan 2026") && shownBill.contains("RCT on 36 - 1000"));
    }

    @Test
    public void theTickedVisitsAreBilledWithRemarksPreviewedEmailedAndBilledAgainAfterTheBillIsCancelled() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        // The prefix is stored in lower case, but the bill number checked below is upper case,
        // "RC-1"; the prompt flag makes the screen ask for remarks, prefilled with the default.
        TestServer.post("clinic_preference", Visits.form("action", "update", "doc_id", Patients.docId(), "clinic_id", clinicId,
                "preference", "default", "bill_prefix", "rc-", "bill_remarks", "Thank you", "prompt_bill_remarks", "y"));
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        String rct = Visits.add(pId, "2026-01-05", "1000", "0", "RCT", "1000", "36");
        String scaling = Visits.add(pId, "2026-02-10", "500", "0", "Scaling", "500", "11");
        // Fees of 1000 + 500 are fully paid by 1500, so the visits can be billed without dues.
        Visits.pay(pId, "1500", "2026-02-10");

        VisitInvoice invoice = openInvoice(pId, 2);
        ListView list = invoice.findViewById(R.id.visit_invoice_listView1);
        Visits.row(list, 0).findViewById(R.id.chkbx_invoice).performClick();
        Visits.row(list, 1).findViewById(R.id.chkbx_invoice).performClick();
        Patients.click(invoice, "Generate bill");
        android.app.Dialog remarks = ShadowDialog.getLatestDialog();
        EditText remark = remarks.findViewById(R.id.et_remarks);
        assertEquals("Thank you", remark.getText().toString());
        remark.setText("Paid in full");
        remarks.findViewById(R.id.btn_generate).performClick();
        // Waits both for the stored bill and for the list to switch to one bill row.
        TestServer.await(() -> !TestServer.server.table("bills").isEmpty() && list.getAdapter().getCount() == 1);
        assertFalse(remarks.isShowing());
        JsonObject bill = TestServer.server.table("bills").get(0);
        assertEquals("RC-1", bill.get("bill_no").getAsString());
        assertEquals("1500", bill.get("amount").getAsString());
        assertEquals("Paid in full", bill.get("bill_remarks").getAsString());
        // pv_ids joins both visit ids with a comma, the earlier visit first, although the rows
        // list the later one on top.
        assertEquals(rct + "," + scaling, bill.get("pv_ids").getAsString());
        assertEquals(bill.get("bill_id").getAsString(), Visits.stored(rct).get("bill_id").getAsString());
        View row = Visits.row(list, 0);
        assertEquals("RC-1", shown(row, R.id.tv_bill_no_1));
        assertEquals("₹ 1500", shown(row, R.id.tv_bill_amount));

        row.findViewById(R.id.iv_cancel_bill).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> list.getAdapter().getCount() == 0);
        assertTrue(TestServer.server.table("bills").isEmpty());
        assertEquals("0", Visits.stored(rct).get("bill_id").getAsString());

        invoice.findViewById(R.id.tv_title_visits_bills).performClick();
        Patients.click(invoice, "Preview");
        Intent next = TestServer.nextStarted();
        assertEquals(EmailPreview.class.getName(), next.getComponent().getClassName());
        assertEquals(scaling + "," + rct, next.getStringExtra("pv_id"));
        assertEquals("invoice", next.getStringExtra("type"));
        // The default of -1 tells a missing extra apart from a real outstanding of 0 (1500 billed,
        // 1500 paid).
        assertEquals(0, next.getIntExtra("outstanding", -1));
        String shownInvoice = page("pv_id", next.getStringExtra("pv_id"), "p_id", pId, "cli_id", next.getStringExtra("cli_id"), "type", "invoice");
        assertTrue(shownInvoice, shownInvoice.contains("<h3>Invoice</h3>") && shownInvoice.contains("Meena Iyer, 9833333333")
                && shownInvoice.contains("RCT on 36 - 1000") && shownInvoice.contains("<th>1500</th>"));

        EmailPreview preview = TestServer.open(next);
        Patients.click(preview, "Email");
        // The email prompt keeps its prefilled address, and the mail is read back from the
        // server's outbox.
        answer(null);
        TestServer.await(() -> TestServer.server.row("outbox", "to", "meena.iyer@example.com") != null);
        assertEquals("Invoice", TestServer.server.row("outbox", "to", "meena.iyer@example.com").get("subject").getAsString());

        Patients.click(preview, "Generate Bill");
        answer("Thank you, visit again");
        TestServer.await(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        bill = TestServer.server.table("bills").get(0);
        // The number after the cancelled RC-1 is RC-2, so cancelled numbers are not handed out
        // again.
        assertEquals("RC-2", bill.get("bill_no").getAsString());
        assertEquals("Thank you, visit again", bill.get("bill_remarks").getAsString());
        // The preview's result is handed to the invoice screen by the test, after which the list
        // shows the new bill.
        shadowOf(invoice).receiveResult(next, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RC-2", shown(Visits.row(list, 0), R.id.tv_bill_no_1));
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void theOutstandingOfTheTickedVisitsIsCountedOnce() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        String paid = Visits.add(pId, "2026-01-05", "300", "0", "Scaling", "300", "");
        String owed = Visits.add(pId, "2026-02-10", "500", "0", "Filling", "500", "26");
        Visits.pay(pId, "300", "2026-01-05");

        VisitInvoice invoice = openInvoice(pId, 2);
        ListView list = invoice.findViewById(R.id.visit_invoice_listView1);
        // The newest visit (Filling, 500, unpaid) carries the patient's outstanding: 300 + 500
        // owed minus 300 paid = 500.
        assertEquals("O/s : ₹ 500", shown(Visits.row(list, 0), R.id.sendbill));
        // Tapping the row body ticks its checkbox, and the tick survives switching to the bills
        // tab and back.
        Visits.row(list, 0).findViewById(R.id.liniar_visit_list).performClick();
        invoice.findViewById(R.id.tv_title_bills).performClick();
        invoice.findViewById(R.id.tv_title_visits_bills).performClick();
        CheckBox ticked = Visits.row(list, 0).findViewById(R.id.chkbx_invoice);
        assertTrue(ticked.isChecked());
        ticked.performClick();
        // Two more clicks untick and tick again, so the ticked visit must not be counted twice.
        ticked.performClick();
        Visits.row(list, 1).findViewById(R.id.chkbx_invoice).performClick();
        Patients.click(invoice, "Preview");
        Intent next = TestServer.nextStarted();
        assertEquals(owed + "," + paid, next.getStringExtra("pv_id"));
        // The outstanding stays 500 after all the toggling, not a multiple of it.
        assertEquals(500, next.getIntExtra("outstanding", -1));
        String shownInvoice = page("pv_id", next.getStringExtra("pv_id"), "p_id", pId, "type", "invoice");
        // The totals are fees 800, discount 0, net 800, paid 300, due 500.
        assertTrue(shownInvoice, shownInvoice.contains("Total</th><th>800</th><th>0</th><th>800</th><th>300</th><th>500</th>"));

        EmailPreview preview = TestServer.open(next);
        Patients.click(preview, "Generate Bill");
        // With 500 still due, Generate Bill is refused by a toast and the preview stays open; a
        // direct post to the server is refused the same way.
        assertEquals("Please clear all the dues before generate bill", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertEquals("Please clear all the dues before generate bill", TestServer.post("bill_generate",
                Visits.form("doc_id", Patients.docId(), "p_id", pId, "visit_id", owed + "," + paid)).getString("resp_message"));
        assertTrue(TestServer.server.table("bills").isEmpty());
    }
}
