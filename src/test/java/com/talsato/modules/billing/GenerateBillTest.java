/*
 * Robolectric tests of making a bill. The generate screen opens from the bills list, a patient is
 * picked through the autocomplete popup, and visits are ticked in the visit list. The preview
 * button then starts the preview screen, whose generate button asks the server for the bill.
 * Set-up posts visits and payments through the shared Bills helpers. The checks follow the ticked
 * visits into the preview intent's extras, the server-rendered preview page and the stored bill.
 * They also cover what each visit still owes, refusal while dues remain, and refusal of an already
 * billed visit until its bill is cancelled.
 */
package com.talsato.modules.billing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.EmailPreview;
import com.talsato.activity.Home;
import com.talsato.httpconnection.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Generating a bill: the patient picked by search, the visits ticked, the preview and the bill made from it. */
@RunWith(RobolectricTestRunner.class)
public class GenerateBillTest {

    /** The bills list's generate icon; the screen it opens, with the patient picked from what the typed text finds and the visits listed. */
    private static GenerateBill pickPatient(Billings bills, String typed, int visits) throws Exception {
        bills.findViewById(R.id.iv_generate_bill).performClick();
        GenerateBill generate = TestServer.open(TestServer.nextStarted());
        AutoCompleteTextView patient = generate.findViewById(R.id.et_select_patient_bill);
        patient.setText(typed);
        // The patient search answers asynchronously, so the wait lasts until suggestions have
        // arrived and the popup is showing.
        TestServer.await(() -> patient.getAdapter().getCount() > 0 && patient.isPopupShowing());
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicking the first suggestion picks that patient and loads their visits; the wait below
        // ends once the expected number of visits is listed.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ListView list = generate.findViewById(R.id.lv_bill_generate_bill);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == visits);
        return generate;
    }

    /** The view the visit list shows for a row, with its own handlers. */
    private static View row(GenerateBill generate, int position) {
        ListView list = generate.findViewById(R.id.lv_bill_generate_bill);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden label reads as an empty string, so a visit with nothing owing compares equal to
        // "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The preview button; the intent it starts. */
    private static Intent preview(GenerateBill generate) throws Exception {
        generate.findViewById(R.id.btn_bill_preview).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(EmailPreview.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aBillGeneratedForTheTickedVisitsIsInTheBillsList() throws Exception {
        Home home = Bills.signIn("Meena Iyer", "9833333333", "meena@example.com", "Ravi Kumar", "9811111111", "");
        String meena = Bills.patient("Meena Iyer");
        String rct = Bills.visit(meena, "2026-01-05", "1000", "RCT");
        String crown = Bills.visit(meena, "2026-02-10", "2500", "Crown");
        // One payment of 3500 covers both visits, 1000 + 2500.
        Bills.pay(meena, "3500", "2026-02-10");
        Billings bills = Bills.openBills(home, 0);

        GenerateBill generate = pickPatient(bills, "mee", 2);
        assertEquals("Meena Iyer 9833333333", ((TextView) generate.findViewById(R.id.et_select_patient_bill)).getText().toString());
        // Visits are listed newest first, each with its date, fee and treatment.
        assertEquals(Arrays.asList("10 Feb 2026 ₹ 2500 Crown", "05 Jan 2026 ₹ 1000 RCT"), TestServer.rows(generate.findViewById(R.id.lv_bill_generate_bill)));
        // The first row is ticked by its checkbox and the second by tapping the row itself; both
        // end up selected.
        row(generate, 0).findViewById(R.id.chkbx_invoice).performClick();
        row(generate, 1).findViewById(R.id.liniar_visit_list).performClick();
        Intent next = preview(generate);
        // The pv_id extra joins the ticked visits in list order, newest first.
        assertEquals(crown + "," + rct, next.getStringExtra("pv_id"));
        assertEquals("bill", next.getStringExtra("type"));
        // Nothing is owed on the ticked visits, so outstanding is 0.
        assertEquals(0, next.getIntExtra("outstanding", -1));
        // The preview page is fetched from the server with the same extras, and it must hold the
        // bill heading, the crown line and the 3500 total.
        String page = RequestManager.sendPost(TestServer.server.baseUrl() + "web_api/billpreview.php", TestServer.form("pv_id", next.getStringExtra("pv_id"),
                "p_id", meena, "cli_id", next.getStringExtra("cli_id"), "type", "bill"));
        assertTrue(page, page.contains("<h3>Bill</h3>") && page.contains("Crown - 2500") && page.contains("<th>3500</th>"));

        EmailPreview preview = TestServer.open(next);
        preview.findViewById(R.id.btn_generate_bill).performClick();
        TestServer.await(preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The stored bill lists the visits oldest first, the reverse of the intent extra.
        assertEquals(rct + "," + crown, TestServer.server.table("bills").get(0).get("pv_ids").getAsString());
        generate.finish();
        bills.finish();
        // Both screens are finished first, so the list opens afresh from the tile and loads the
        // new bill.
        Billings reopened = Bills.openBills(home, 1);
        assertTrue(Bills.rows(reopened).get(0).endsWith(" 1 Meena Iyer ₹ 3500"));
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void theTickedVisitsAddUpWhatTheyOweAndABillWaitsTillItIsPaid() throws Exception {
        Home home = Bills.signIn("Meena Iyer", "9833333333", "meena@example.com");
        String meena = Bills.patient("Meena Iyer");
        String rct = Bills.visit(meena, "2026-01-05", "1000", "RCT");
        String crown = Bills.visit(meena, "2026-02-10", "500", "Crown");
        Bills.visit(meena, "2026-03-01", "400", "Filling");
        // The fees are 1000, 500 and 400, 1900 in all, and 1300 is paid, so 600 is still owed.
        Bills.pay(meena, "1300", "2026-03-01");
        GenerateBill generate = pickPatient(Bills.openBills(home, 0), "Meena", 3);
        View filling = row(generate, 0), second = row(generate, 1), first = row(generate, 2);
        // The payment is applied to the oldest visit first. 1000 clears the first visit, the
        // remaining 300 leaves 200 on the second, and the newest still owes its full 400.
        assertEquals("O/s : ₹ 400", text(filling, R.id.sendbill));
        assertEquals("O/s : ₹ 200", text(second, R.id.sendbill));
        assertEquals("", text(first, R.id.sendbill));

        // The newest and middle visits are ticked by checkbox. Tapping the newest row again
        // unticks it and tapping the oldest row ticks it, which leaves the middle and oldest
        // selected.
        filling.findViewById(R.id.chkbx_invoice).performClick();
        second.findViewById(R.id.chkbx_invoice).performClick();
        filling.findViewById(R.id.liniar_visit_list).performClick();
        first.findViewById(R.id.liniar_visit_list).performClick();
        Intent next = preview(generate);
        assertEquals(crown + "," + rct, next.getStringExtra("pv_id"));
        // Outstanding adds up what the ticked visits owe: 200 + 0 = 200.
        assertEquals(200, next.getIntExtra("outstanding", -1));

        EmailPreview preview = TestServer.open(next);
        preview.findViewById(R.id.btn_generate_bill).performClick();
        // With dues left, the preview refuses to generate and stays open, and no bill is stored.
        assertEquals("Please clear all the dues before generate bill", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertTrue(TestServer.server.table("bills").isEmpty());
    }

    @Test
    public void aBilledVisitIsRefusedUntilItsBillIsCancelledFromTheList() throws Exception {
        Home home = Bills.signIn("Meena Iyer", "9833333333", "meena@example.com");
        String meena = Bills.patient("Meena Iyer");
        String rct = Bills.visit(meena, "2026-01-05", "1000", "RCT");
        Bills.pay(meena, "1000", "2026-01-05");
        // The visit is billed on the server before the screens open, so the generate screen still
        // lists it.
        Bills.bill(meena, rct);
        Billings bills = Bills.openBills(home, 1);
        GenerateBill generate = pickPatient(bills, "Meena", 1);
        row(generate, 0).findViewById(R.id.chkbx_invoice).performClick();
        EmailPreview preview = TestServer.open(preview(generate));
        preview.findViewById(R.id.btn_generate_bill).performClick();
        // The server refuses, and the toast names the billed visit's date.
        TestServer.await(() -> "The visit of 05 Jan 2026 is already billed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preview.isFinishing());

        // The bill is cancelled from the list screen, which is still open behind the preview.
        Bills.row(bills, 0).findViewById(R.id.iv_cancel_bill).performClick();
        Bills.confirm();
        TestServer.await(() -> Bills.rows(bills).isEmpty());
        // Generating again from the same preview now succeeds.
        preview.findViewById(R.id.btn_generate_bill).performClick();
        TestServer.await(preview::isFinishing);
        // a new number: the cancelled bill's is not given again
        assertEquals("2", TestServer.server.table("bills").get(0).get("bill_no").getAsString());
        // The visit's bill_id now points at the new bill.
        assertEquals(TestServer.server.table("bills").get(0).get("bill_id").getAsString(), TestServer.server.row("visits", "pv_id", rct).get("bill_id").getAsString());
    }
}
