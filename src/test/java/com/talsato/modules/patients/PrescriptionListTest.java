/*
 * Exercises the prescription list screen end to end under Robolectric. Prescriptions are stored
 * straight through the server with Prescriptions.store, then the list is opened from Home and its
 * rows are read back as "name | date | fees | medicines" strings. The tests cover ordering, the
 * search box, the date filter, clinic picking through ClinicList, paging by scroll and by
 * pull-to-refresh, and the row menu's dashboard, call, payment and billing entries. Screens the
 * list starts are caught with TestServer.nextStarted and opened, and their results are handed back
 * with receiveResult. The fields home, clinicId and the two patient ids are set by signIn, which
 * every test calls first.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.EmailPreview;
import com.talsato.modules.billing.BillPreview;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.prescription.PrescriptionListAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prescriptions list (PrescriptionListAll from Home's tile): its rows, search, dates, clinics, pages and row menu. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionListTest {

    /**
     * Set by signIn and read by rupee() and the tests; null until signIn has run.
     */
    private Home home;
    private String clinicId, meena, ravi;

    /** Signs in with patients Meena Iyer and Ravi Kumar. */
    private void signIn() throws Exception {
        home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        clinicId = Patients.clinic().get("cli_id").getAsString();
        meena = Patients.add("Meena Iyer", "9833333333", clinicId);
        ravi = Patients.add("Ravi Kumar", "9811111111", clinicId);
    }

    /**
     * The currency symbol kept in Home's preferences, or "" if none; the list puts it before
     * nonzero fees, so expected rows are built with it rather than with a fixed sign.
     */
    private String rupee() {
        return home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(Global_Variable_Methods.currency_symbol, "");
    }

    /** Waits for the list to show these rows (a search answers after its delay). */
    private static void shows(PrescriptionListAll list, String... rows) throws Exception {
        // The await runs first so a search answered after its delay can still pass; on a timeout,
        // assertEquals repeats the check so the failure shows the expected and actual rows instead
        // of a bare timeout.
        try {
            TestServer.await(() -> Prescriptions.rows(list).equals(Arrays.asList(rows)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(rows), Prescriptions.rows(list));
        }
    }

    @Test
    public void eachPrescriptionIsListedOnceNewestFirstAndItsRowOpensThePreview() throws Exception {
        signIn();
        String rxId = Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol", "Pantoprazole");
        Prescriptions.store(ravi, clinicId, "2026-03-09", "0", "Cetirizine");
        PrescriptionListAll list = Prescriptions.openList(home).get();
        // The newest date comes first; a fee of "0" shows as an empty fees column while 300 shows
        // as the symbol then 300, and medicines are joined with ", ".
        assertEquals(Arrays.asList("Ravi Kumar | 09 Mar 2026 |  | Cetirizine", "Meena Iyer | 02 Mar 2026 | " + rupee() + "300 | Paracetamol, Pantoprazole"),
                Prescriptions.rows(list));

        ListView rows = list.findViewById(R.id.lv_rx);
        // Idling the main looper lets the list lay out its children, which getChildAt and getWidth
        // need.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View name = rows.getChildAt(0).findViewById(R.id.tv_p_name);
        assertEquals("Ravi Kumar", ((TextView) name).getText().toString());
        assertTrue("the name is laid out " + name.getWidth() + " px wide", name.getWidth() > 0);
        // Clicks position 1, the older prescription, so the preview's extras must belong to that
        // row and not to the first one.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent preview = TestServer.nextStarted();
        assertEquals(PrescriptionPreview.class.getName(), preview.getComponent().getClassName());
        // pv_id is expected empty and isFrom is "list"; each assertion uses the extra's name as
        // its message.
        String[][] extras = {{"rx_id", rxId}, {"pv_id", ""}, {"p_id", meena}, {"rx_date", "2026-03-02"}, {"rx_doc_id", Patients.docId()},
                {"rx_cli_id", clinicId}, {"isFrom", "list"}, {"email", "meena.iyer@example.com"}};
        for (String[] extra : extras)
            assertEquals(extra[0], extra[1], preview.getStringExtra(extra[0]));
    }

    @Test
    public void theSearchAndTheDatesNarrowTheListAndClosingTheDatesShowsAllOnce() throws Exception {
        signIn();
        Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol");
        Prescriptions.store(ravi, clinicId, "2026-03-09", "0", "Cetirizine");
        Prescriptions.store(meena, clinicId, "2026-04-01", "200", "Azithromycin");
        PrescriptionListAll list = Prescriptions.openList(home).get();
        assertEquals(3, Prescriptions.rows(list).size());

        EditText search = list.findViewById(R.id.et_search_rx);
        // Lowercase search text matches a patient name and, in the next search, a medicine name,
        // regardless of case.
        search.setText("ravi");
        shows(list, "Ravi Kumar | 09 Mar 2026 |  | Cetirizine");
        search.setText("azithro");
        shows(list, "Meena Iyer | 01 Apr 2026 | " + rupee() + "200 | Azithromycin");
        search.setText("");
        // Clearing the search reloads behind a progress dialog, so settle waits for it before the
        // rows are counted.
        Prescriptions.settle();
        assertEquals(3, Prescriptions.rows(list).size());

        list.findViewById(R.id.iv_filter_rx).performClick();
        // The filter icon shows the date bar.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_date).getVisibility());
        TextView from = list.findViewById(R.id.tv_from_date), to = list.findViewById(R.id.tv_to_date);
        from.setText("01/03/2026");
        // A from date with no to date puts the error on the to field.
        assertEquals("Please enter valid date", to.getError().toString());
        to.setText("10/03/2026");
        Prescriptions.settle();
        // With both dates set, only the two prescriptions inside the range remain, newest first.
        assertEquals(List.of("Ravi Kumar | 09 Mar 2026 |  | Cetirizine", "Meena Iyer | 02 Mar 2026 | " + rupee() + "300 | Paracetamol"),
                Prescriptions.rows(list));
        list.findViewById(R.id.iv_filter_rx).performClick();
        // Tapping the icon again hides the bar and reloads; each of the three prescriptions then
        // appears once, newest first.
        assertEquals(View.GONE, list.findViewById(R.id.ll_date).getVisibility());
        Prescriptions.settle();
        assertEquals(List.of("Meena Iyer | 01 Apr 2026 | " + rupee() + "200 | Azithromycin", "Ravi Kumar | 09 Mar 2026 |  | Cetirizine",
                "Meena Iyer | 02 Mar 2026 | " + rupee() + "300 | Paracetamol"), Prescriptions.rows(list));
    }

    @Test
    public void withNoStoredClinicTheSearchStillNarrowsTheList() throws Exception {
        signIn();
        Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol");
        Prescriptions.store(ravi, clinicId, "2026-03-09", "0", "Cetirizine");
        // The list opens only after TestServer.storeNoClinic has run, and the search must still
        // narrow it to one row.
        TestServer.storeNoClinic();
        PrescriptionListAll list = Prescriptions.openList(home).get();
        ((EditText) list.findViewById(R.id.et_search_rx)).setText("ravi");
        shows(list, "Ravi Kumar | 09 Mar 2026 |  | Cetirizine");
    }

    @Test
    public void theClinicsPickedInTheTitleNarrowTheList() throws Exception {
        signIn();
        // The second clinic is a copy of the signed-in one, with its own cli_id 900 and map_id 901
        // and marked not default, so only these fields and its name differ.
        JsonObject branch = Patients.clinic().deepCopy();
        branch.addProperty("cli_id", "900");
        branch.addProperty("map_id", "901");
        branch.addProperty("cli_name", "City Branch");
        branch.addProperty("default_clinic", "0");
        TestServer.server.table("clinics").add(branch);
        // Home's access refresh stores the clinics again.
        home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().remove("access_date").commit();
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("broadcast"));
        // access_date coming back in the preferences marks that Home's refresh has finished.
        TestServer.await(() -> home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("access_date"));
        // One prescription goes to the new clinic's id and the other to the signed-in clinic.
        Prescriptions.store(meena, "900", "2026-03-02", "300", "Paracetamol");
        Prescriptions.store(ravi, clinicId, "2026-03-09", "0", "Cetirizine");
        PrescriptionListAll list = Prescriptions.openList(home).get();
        // Before any picking, the title reads All Clinics and rows from both clinics are listed.
        assertEquals("All Clinics", ((TextView) list.findViewById(R.id.title_patients)).getText().toString());
        assertEquals(2, Prescriptions.rows(list).size());

        list.findViewById(R.id.title_patients).performClick();
        Intent picking = TestServer.nextStarted();
        // The isfrom extra tells ClinicList that this list started it.
        assertEquals("RxList", picking.getStringExtra("isfrom"));
        ClinicList clinics = TestServer.open(picking);
        ListView rows = clinics.findViewById(R.id.lvcliniclist);
        // From position 1 on, a box is tapped when its checked state equals whether its title is
        // the signed-in clinic. A checked signed-in clinic (true == true) gets unchecked, and an
        // unchecked other clinic (false == false) gets checked, leaving only the others checked.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            CheckBox clinic = rows.getAdapter().getView(i, null, rows).findViewById(R.id.chkbx_cliniclist);
            if (clinic.isChecked() == ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.clinic_title)).getText().toString().equals("Rao Clinic"))
                clinic.performClick();
        }
        clinics.findViewById(R.id.btn_done_cliniclist).performClick();
        // Done finishes ClinicList; its result code and intent are then handed to the list by
        // hand.
        TestServer.await(clinics::isFinishing);
        shadowOf(list).receiveResult(picking, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());
        Prescriptions.settle();
        // With only the new clinic picked, the title shows its name and only its prescription is
        // listed.
        assertEquals("City Branch", ((TextView) list.findViewById(R.id.title_patients)).getText().toString());
        assertEquals(List.of("Meena Iyer | 02 Mar 2026 | " + rupee() + "300 | Paracetamol"), Prescriptions.rows(list));
    }

    @Test
    public void theNextPageComesOnScrollingAndPullingStartsAgainFromTheFirst() throws Exception {
        signIn();
        // Stores 160 prescriptions on consecutive days, alternating patients by the day's parity,
        // so "Medicine 160" is the newest and "Medicine 1" the oldest.
        for (int day = 1; day <= 160; day++)
            Prescriptions.store(day % 2 == 0 ? meena : ravi, clinicId, java.time.LocalDate.of(2025, 1, 1).plusDays(day).toString(), "100", "Medicine " + day);
        PrescriptionListAll list = Prescriptions.openList(home).get();
        ListView rows = list.findViewById(R.id.lv_rx);
        // The first page holds 100 rows; the adapter has one more item without a name view, which
        // rows() skips.
        assertEquals(100, Prescriptions.rows(list).size());
        assertEquals(101, rows.getAdapter().getCount());
        assertTrue(Prescriptions.rows(list).get(0).endsWith("Medicine 160"));

        // The scroll listener is read from ListView's private mOnScrollListener field so the test
        // can call it directly.
        AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // A first visible item of 90 plus 11 visible reaches the total of 101, the list's end,
        // which asks for the next page; the 60 left arrive, giving 160 rows and no extra item.
        scrolling.onScroll(rows, 90, 11, 101);
        TestServer.await(() -> Prescriptions.rows(list).size() == 160);
        assertEquals(160, rows.getAdapter().getCount());
        assertTrue(Prescriptions.rows(list).get(159).endsWith("Medicine 1"));

        Prescriptions.store(meena, clinicId, "2026-01-01", "100", "Medicine 161");
        // Pull-to-refresh is reached the same way, through the layout's private mListener field.
        SwipeRefreshLayout.OnRefreshListener pulling = ReflectionHelpers.getField(list.findViewById(R.id.swipeRefreshLayoutRx), "mListener");
        pulling.onRefresh();
        Prescriptions.settle();
        // A refresh starts again from the first page: 100 rows, headed by the prescription just
        // stored.
        assertEquals(100, Prescriptions.rows(list).size());
        assertTrue(Prescriptions.rows(list).get(0).endsWith("Medicine 161"));

        // With search text each page replaces the rows, and the list shows the page that came.
        ((EditText) list.findViewById(R.id.et_search_rx)).setText("Medicine");
        // With "Medicine" typed, the first page again has 100 rows headed by "Medicine 161".
        TestServer.await(() -> Prescriptions.rows(list).size() == 100 && Prescriptions.rows(list).get(0).endsWith("Medicine 161"));
        // Of the 161 matches, newest first, page one held Medicine 161 down to 62, so 89 + 11
        // reaching 100 brings page two: 61 rows headed by Medicine 61.
        scrolling.onScroll(rows, 89, 11, 100);
        TestServer.await(() -> Prescriptions.rows(list).size() == 61);
        assertTrue(Prescriptions.rows(list).get(0).endsWith("Medicine 61"));
    }

    /** A row's menu. */
    private static Dialog menu(PrescriptionListAll list, int row) {
        ListView rows = list.findViewById(R.id.lv_rx);
        // The row view comes straight from the adapter, so its menu click works without layout,
        // and the menu it opens is the latest dialog.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ll_option_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRowMenuOpensThePatientsDashboardAndCallsThePatient() throws Exception {
        signIn();
        Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol");
        PrescriptionListAll list = Prescriptions.openList(home).get();
        Dialog menu = menu(list, 0);
        assertEquals("Meena Iyer", ((TextView) menu.findViewById(R.id.tv_p_name)).getText().toString());
        menu.findViewById(R.id.tv_p_name).performClick();
        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        // patientdetails holds, in order, the patient id, name, phone, "30", email, gender and the
        // doctor id.
        assertEquals(Arrays.asList(meena, "Meena Iyer", "9833333333", "30", "meena.iyer@example.com", "Female", Patients.docId()),
                dashboard.getStringArrayListExtra("patientdetails"));
        assertEquals("y", dashboard.getStringExtra("current_patient"));

        menu(list, 0).findViewById(R.id.ll_call_patient).performClick();
        // Without CALL_PHONE granted, tapping call requests that permission and starts no call
        // action.
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(shadowOf(list).getLastRequestedPermission().requestedPermissions));
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(list).getNextStartedActivity().getAction()));
        // Once the permission is granted, the same tap starts ACTION_CALL on a tel: URI of the
        // patient's phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(list, 0).findViewById(R.id.ll_call_patient).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:9833333333"), call.getData());
    }

    /** The row's outstanding amount as shown, or "" when it is hidden. */
    private static String outstanding(PrescriptionListAll list, int row) {
        ListView rows = list.findViewById(R.id.lv_rx);
        TextView due = rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_os);
        // A hidden amount reads as "", so callers can wait for a paid row with isEmpty().
        return due.getVisibility() == View.VISIBLE ? due.getText().toString() : "";
    }

    /** Pays the first row's fees from its menu, to the account's doctor. */
    private static void pay(PrescriptionListAll list, String amount) throws Exception {
        // Menu, add payment, wait for the two doctors, pick position 1, type the amount, save;
        // settle then waits for the save's progress dialog.
        menu(list, 0).findViewById(R.id.ll_add_payment).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        Spinner doctors = payment.findViewById(R.id.sp_doctor_payment);
        TestServer.await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2);
        doctors.setSelection(1);
        ((EditText) payment.findViewById(R.id.popupbillamount)).setText(amount);
        payment.findViewById(R.id.popupbillsave).performClick();
        Prescriptions.settle();
    }

    @Test
    public void aRowsFeesArePaidAndBilledThroughItsVisit() throws Exception {
        signIn();
        String rxId = Prescriptions.store(meena, clinicId, "2026-03-02", "300", "Paracetamol");
        String pvId = TestServer.server.row("prescriptions", "rx_id", rxId).get("visit_id").getAsString();
        // Storing a prescription with fees creates a visit whose prescription_flag is "1"; the
        // payment and bill below go through that visit.
        assertEquals("1", TestServer.server.row("visits", "pv_id", pvId).get("prescription_flag").getAsString());
        ActivityController<PrescriptionListAll> controller = Prescriptions.openList(home);
        PrescriptionListAll list = controller.get();
        // The unpaid fees show as "O/s : " then the symbol and 300.
        assertEquals("O/s : " + rupee() + "300", outstanding(list, 0));

        menu(list, 0).findViewById(R.id.ll_bill_generate).performClick();
        // Generating a bill while 300 is still owed is refused with a toast.
        assertEquals("Please clear all the dues before generate bill", ShadowToast.getTextOfLatestToast());
        // The first payment is refused by the swapped handler and the row stays; the saved handler
        // goes back under visit_select before the second payment.
        Function<Map<String, String>, String> select = Patients.refusePayments();
        pay(list, "300");
        TestServer.await(() -> "Payments are closed for today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Prescriptions.rows(list).size());
        TestServer.server.endpoints.put("visit_select", select);
        pay(list, "300");
        // Paying all 300 hides the outstanding text.
        TestServer.await(() -> outstanding(list, 0).isEmpty());
        JsonObject paid = TestServer.server.row("payments", "p_id", meena);
        // The amount, mode, clinic and doctor are joined into one string, so a single assertion
        // checks all four.
        assertEquals("300 Cash " + clinicId + " " + Patients.docId(), paid.get("amount_paid").getAsString() + " " + paid.get("payment_mode").getAsString()
                + " " + paid.get("clinic_id").getAsString() + " " + paid.get("doc_id").getAsString());

        menu(list, 0).findViewById(R.id.ll_bill_generate).performClick();
        Intent invoice = TestServer.nextStarted();
        assertEquals(EmailPreview.class.getName(), invoice.getComponent().getClassName());
        // The invoice screen gets the visit and patient ids, type "invoice", the patient's email
        // and "0" outstanding.
        String[][] extras = {{"pv_id", pvId}, {"p_id", meena}, {"type", "invoice"}, {"email", "meena.iyer@example.com"}, {"outstanding", "0"}};
        for (String[] extra : extras)
            assertEquals(extra[0], extra[1], invoice.getStringExtra(extra[0]));
        EmailPreview preview = TestServer.open(invoice);
        preview.findViewById(R.id.btn_generate_bill).performClick();
        TestServer.await(preview::isFinishing);
        // After generate bill, EmailPreview finishes and its result goes back to the list, which
        // then reloads.
        shadowOf(list).receiveResult(invoice, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Prescriptions.settle();
        String billId = TestServer.server.row("visits", "pv_id", pvId).get("bill_id").getAsString();
        // The visit now holds a bill_id other than "0".
        assertFalse("0".equals(billId));
        // After the reload the title shows the signed-in clinic's name.
        assertEquals("Rao Clinic", ((TextView) list.findViewById(R.id.title_patients)).getText().toString());
        ListView rows = list.findViewById(R.id.lv_rx);
        // A billed row shows its billing preview icon.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_preview_billing).getVisibility());

        menu(list, 0).findViewById(R.id.ll_bill_preview).performClick();
        Intent bill = TestServer.nextStarted();
        assertEquals(BillPreview.class.getName(), bill.getComponent().getClassName());
        // BillPreview gets the new bill_id and the patient id.
        assertEquals(billId, bill.getStringExtra("bill_id"));
        assertEquals(meena, bill.getStringExtra("p_id"));
    }
}
