/*
 * Robolectric tests of the bills list, run against the test server, whose tables and clock the
 * tests read and change directly. Each test seeds an account with patients, visits, payments and
 * bills through server posts. It then opens the list from the home tile and compares each row as
 * text: bill date, bill number, patient name and amount. Loading and filtering finish
 * asynchronously, so each check polls until the list reaches the expected row count. twoBills
 * builds the shared two-bill account, and search drives the advance search dialog together with
 * the date pickers it opens.
 */
package com.talsato.modules.billing;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bills list: its rows, the search box and the advance search, the clinic picker and cancelling a bill. */
@RunWith(RobolectricTestRunner.class)
public class BillingsTest {

    /** Today as the rows show a bill's date. */
    private static String today() {
        // Uses the server clock rather than the device's, with US month abbreviations, so a row
        // reads like "05 Jan". The rows show the day a bill was made, not its visit's date, so
        // moving the server clock in a test moves this value with it.
        return LocalDate.now(TestServer.server.clock).format(DateTimeFormatter.ofPattern("dd MMM", Locale.US));
    }

    /** Meena Iyer's and Ravi Kumar's paid visits, billed: RCT (1000) for Meena, then Scaling (500) for Ravi. */
    private static Home twoBills() throws Exception {
        // Patients are passed as name, mobile and email triples; the second patient has an empty
        // email.
        Home home = Bills.signIn("Meena Iyer", "9833333333", "meena@example.com", "Ravi Kumar", "9811111111", "");
        String meena = Bills.patient("Meena Iyer"), ravi = Bills.patient("Ravi Kumar");
        // The visits are created first because billing needs their pv_ids, and each payment equals
        // its visit's fee so nothing is left owing.
        String rct = Bills.visit(meena, "2026-01-05", "1000", "RCT");
        String scaling = Bills.visit(ravi, "2026-02-10", "500", "Scaling");
        Bills.pay(meena, "1000", "2026-01-05");
        Bills.pay(ravi, "500", "2026-02-10");
        // Bills are numbered in the order they are made, so this one is number 1 and the next is
        // number 2, as the expected row texts show.
        Bills.bill(meena, rct);
        Bills.bill(ravi, scaling);
        return home;
    }

    @Test
    public void theBillsTileListsTheBillsNewestFirstAndTheSearchBoxNarrowsThemByName() throws Exception {
        // Passing 2 makes openBills wait until the adapter holds both rows before anything is
        // checked.
        Billings bills = Bills.openBills(twoBills(), 2);
        // With a single clinic, the title shows that clinic's name.
        assertEquals("Rao Clinic", ((TextView) bills.findViewById(R.id.title_patients)).getText().toString());
        // The list is newest first, so the second bill made, number 2, heads it.
        assertEquals(Arrays.asList(today() + " 2 Ravi Kumar ₹ 500", today() + " 1 Meena Iyer ₹ 1000"), Bills.rows(bills));

        EditText search = bills.findViewById(R.id.et_search_billing);
        // Upper-case input still finds the mixed-case name, so the filter ignores case.
        search.setText("MEE");
        TestServer.await(() -> Bills.rows(bills).size() == 1);
        assertEquals(Collections.singletonList(today() + " 1 Meena Iyer ₹ 1000"), Bills.rows(bills));
        // Clearing the box brings both rows back.
        search.setText("");
        TestServer.await(() -> Bills.rows(bills).size() == 2);
        // another account sees none of them
        String other = TestServer.register("ravi@example.com", "9822222222", "Shah Clinic");
        // The second account queries bill_select directly with an empty clinic id and gets an
        // empty bill_list, so bills are kept per doctor id.
        assertEquals(0, TestServer.post("bill_select", TestServer.form("doc_id", other, "clinic_id", "")).getJSONArray("bill_list").length());
    }

    @Test
    public void withNoStoredClinicTheBillsStillListAndSearch() throws Exception {
        Home home = twoBills();
        // The stored clinic is dropped after set-up but before the list opens, to check that the
        // list and the name filter still work without one.
        TestServer.storeNoClinic();
        Billings bills = Bills.openBills(home, 2);
        ((EditText) bills.findViewById(R.id.et_search_billing)).setText("MEE");
        TestServer.await(() -> Bills.rows(bills).size() == 1);
    }

    /** The advance search dialog, opened from the filter icon, filled in (null leaves a field as it is) and searched. */
    private static Dialog search(Billings bills, String billNo, String from, String to, LocalDate since, LocalDate until) {
        // The dialog is fetched as the latest one right after the tap that opens it.
        bills.findViewById(R.id.iv_filter_billing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null leaves a field untouched, while an empty string blanks it; the second search uses
        // this to drop a bill number typed earlier.
        if (billNo != null)
            ((EditText) dialog.findViewById(R.id.et_bill_no_advance_search_billing)).setText(billNo);
        if (from != null)
            ((EditText) dialog.findViewById(R.id.et_amount_from_advance_search_billing)).setText(from);
        if (to != null)
            ((EditText) dialog.findViewById(R.id.et_amount_to_advance_search_billing)).setText(to);
        // Each pair holds a date field's view id and the day to set on it; a pair whose day is
        // null is skipped.
        for (Object[] date : new Object[][]{{R.id.dp_date_from_advance_search_billing, since}, {R.id.dp_date_to_advance_search_billing, until}})
            if (date[1] != null) {
                dialog.findViewById((Integer) date[0]).performClick();
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                LocalDate day = (LocalDate) date[1];
                // DatePicker months count from 0, so January (getMonthValue 1) is passed as 0.
                picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling the main looper runs the picker's date-set callback, so the field is
                // filled before search is tapped.
                shadowOf(Looper.getMainLooper()).idle();
            }
        // The dialog is returned so callers can check whether it closed or shows a field error.
        dialog.findViewById(R.id.btn_search_advance_search_billing).performClick();
        return dialog;
    }

    @Test
    public void theAdvanceSearchFindsBillsByNumberAmountAndDateAndCancelClearsIt() throws Exception {
        Home home = twoBills();
        LocalDate first = LocalDate.now(TestServer.server.clock), later = first.plusDays(5);
        // Moving the server clock five days ahead gives the third bill a later date than the first
        // two, so the date search has something to separate.
        TestServer.server.clock = Clock.offset(TestServer.server.clock, Duration.ofDays(5));
        String meena = Bills.patient("Meena Iyer");
        // The third visit is dated on that later day and paid in full before it is billed.
        String implant = Bills.visit(meena, later.toString(), "2500", "Implant");
        Bills.pay(meena, "2500", later.toString());
        Bills.bill(meena, implant);
        Billings bills = Bills.openBills(home, 3);

        // Bill number 2 matches only the second patient's bill.
        Dialog dialog = search(bills, "2", null, null, null, null);
        TestServer.await(() -> Bills.rows(bills).size() == 1);
        assertTrue(Bills.rows(bills).get(0).endsWith(" 2 Ravi Kumar ₹ 500"));
        // A search that runs closes the dialog and tags the filter icon "1"; cancelling later
        // resets the tag to "0".
        assertTrue(!dialog.isShowing() && "1".equals(bills.findViewById(R.id.iv_filter_billing).getTag()));

        // both bounds of an amount are counted in
        search(bills, "", "500", "1000", null, null);
        // 500 and 1000 fall inside the range and 2500 does not, which leaves two rows.
        TestServer.await(() -> Bills.rows(bills).size() == 2);
        assertTrue(Bills.rows(bills).toString(), Bills.rows(bills).get(0).endsWith("Ravi Kumar ₹ 500") && Bills.rows(bills).get(1).endsWith("Meena Iyer ₹ 1000"));

        // an amount range upside down is refused on the screen and nothing is asked
        dialog = search(bills, null, "2000", "500", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The error is set on the upper amount field.
        assertEquals("Please enter valid amount", ((EditText) dialog.findViewById(R.id.et_amount_to_advance_search_billing)).getError().toString());
        dialog.findViewById(R.id.btn_cancel_advance_search_billing).performClick();
        // Cancel clears the filter, so all three bills return.
        TestServer.await(() -> Bills.rows(bills).size() == 3);
        assertEquals("0", bills.findViewById(R.id.iv_filter_billing).getTag());

        // The range runs from the day after the first two bills through the later day, so only the
        // third bill, number 3 for 2500, matches.
        search(bills, null, null, null, first.plusDays(1), later);
        TestServer.await(() -> Bills.rows(bills).size() == 1);
        assertTrue(Bills.rows(bills).get(0).endsWith(" 3 Meena Iyer ₹ 2500"));
        // the picker's day and month come unpadded ("1/12/2025" is sent as 2025-12-1)
        search(bills, null, null, null, first.withDayOfMonth(1), first);
        // The range runs from the first of the month through the first bills' day, which covers
        // those two and leaves out the bill made five days later.
        TestServer.await(() -> Bills.rows(bills).size() == 2);
    }

    @Test
    public void pickingAnotherClinicListsItsBills() throws Exception {
        Home home = twoBills();
        // The account's clinic row is copied, given its own ids and name, and marked as not
        // default, which makes a second clinic on the server.
        JsonObject branch = TestServer.server.rows("clinics", "doc_id", TestServer.docId()).get(0).deepCopy();
        branch.addProperty("cli_id", "900");
        branch.addProperty("map_id", "901");
        branch.addProperty("cli_name", "City Branch");
        branch.addProperty("default_clinic", "0");
        TestServer.server.table("clinics").add(branch);
        TestServer.prefs().edit().remove("access_date").commit();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("broadcast"));
        // After the local "broadcast" intent, the wait lasts until the app stores access_date
        // again, so the app has the new clinic before the list opens.
        TestServer.await(() -> TestServer.prefs().contains("access_date"));
        String ravi = Bills.patient("Ravi Kumar");
        // The branch visit is posted directly because Bills.visit always uses the first clinic; it
        // is then paid in full at the branch.
        String filling = TestServer.post("visit_update", TestServer.form("action", "add", "doc_id", TestServer.docId(), "p_id", ravi, "clinic_id", "900",
                "visit_date", "2026-03-01", "pv_professional_fees", "700", "discount", "0")).getString("pv_id");
        TestServer.post("visit_select", TestServer.form("doc_id", TestServer.docId(), "p_id", ravi, "payment_date", "2026-03-01", "amount_paid", "700",
                "payment_mode", "Cash", "payment_clinic_id", "900"));
        Bills.bill(ravi, filling);

        Billings bills = Bills.openBills(home, 3);
        // With two clinics and none picked yet, the title reads "All Clinics".
        assertEquals("All Clinics", ((TextView) bills.findViewById(R.id.title_patients)).getText().toString());
        bills.findViewById(R.id.title_patients).performClick();
        Intent picking = TestServer.nextStarted();
        // The picker learns through the isfrom extra that billing started it.
        assertEquals("Billing", picking.getStringExtra("isfrom"));
        ClinicList clinics = TestServer.open(picking);
        ListView list = clinics.findViewById(R.id.lvcliniclist);
        // the rows under the list's header: every clinic comes ticked
        CheckBox rao = list.getAdapter().getView(1, null, list).findViewById(R.id.chkbx_cliniclist);
        assertTrue(rao.isChecked());
        // Unticking the original clinic leaves only the branch selected.
        rao.performClick();
        clinics.findViewById(R.id.btn_done_cliniclist).performClick();
        TestServer.await(clinics::isFinishing);
        // Robolectric does not route an activity result back on its own, so the picker's result
        // code and intent are handed to the bills screen directly.
        shadowOf(bills).receiveResult(picking, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());

        TestServer.await(() -> Bills.rows(bills).size() == 1);
        assertEquals("City Branch", ((TextView) bills.findViewById(R.id.title_patients)).getText().toString());
        // The branch's only bill shows number 1 although the account already has bills 1 and 2, so
        // bill numbers run per clinic.
        assertTrue(Bills.rows(bills).get(0).endsWith(" 1 Ravi Kumar ₹ 700"));
    }

    @Test
    public void aBillCancelledFromTheListLeavesItAndFreesItsVisits() throws Exception {
        Billings bills = Bills.openBills(twoBills(), 2);
        String meena = Bills.patient("Meena Iyer");
        JsonObject rct = TestServer.server.row("visits", "p_id", meena);
        // Billing has set the visit's bill_id to something other than "0".
        assertTrue(!"0".equals(rct.get("bill_id").getAsString()));

        // Position 1 is the older bill, the first patient's, because the list is newest first.
        Bills.row(bills, 1).findViewById(R.id.iv_cancel_bill).performClick();
        Bills.confirm();
        TestServer.await(() -> Bills.rows(bills).size() == 1);
        assertEquals("Bill deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Bills.rows(bills).get(0).endsWith(" 2 Ravi Kumar ₹ 500"));
        assertEquals(1, TestServer.server.table("bills").size());
        // The visit's bill_id goes back to "0", so the visit can be billed again.
        assertEquals("0", rct.get("bill_id").getAsString());
    }
}
