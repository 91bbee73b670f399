/*
 * Tests the patient payment report: the all-patient list, a picked patient's payments, one
 * payment's details popup, and deleting payments from the list. Payments go in through
 * Reports.pay, which sends cheque number 004512, the payment date as cheque date and bank SBI
 * Andheri for every mode. That lets the cheque details be checked against fixed values. The
 * deletion tests read the server's payments, visits and bills tables to see how a deletion, or a
 * refused one, changes what each visit still owes.
 */
package com.talsato.modules.reports;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.modules.patients.PatientDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentReportTest {

    /**
     * Formats a date as CashflowReportTest.shown does, to match the rows the list displays.
     */
    private static String shown(String date) {
        return CashflowReportTest.shown(date);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Views inside a dialog are looked up through its window's decor view.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The payment report of the patient picked in the payment box, with its rows. */
    private static PatientPaymentReport payments(ReportHome reports, String typed, int rows) throws Exception {
        reports.findViewById(R.id.report_patient_payment).performClick();
        Reports.pickPatient(reports, R.id.ppaymentsearch, typed);
        PatientPaymentReport report = Reports.generate(reports, R.id.ppaymentgenerate);
        Reports.rows(report, R.id.Patient_pay_listreport, rows);
        return report;
    }

    /**
     * The outstanding_amt the server holds for a visit, as a string: "0" once the visit is fully
     * paid.
     */
    private static String owed(String pvId) {
        return TestServer.server.row("visits", "pv_id", pvId).get("outstanding_amt").getAsString();
    }

    @Test
    public void thePaymentsAreListedPerPatientAndOneByOneForThePickedPatient() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        Reports.pay(meena, "600", Reports.day(-5), "Cash", Reports.clinicId());
        Reports.pay(meena, "300", Reports.day(-1), "Cheque", Reports.clinicId());
        Reports.pay(ravi, "200", Reports.day(-2), "Online", Reports.clinicId());
        // The payment 150 days back is out of the default range, so the total is Meena's 600 + 300
        // = 900 plus Ravi's 200, giving 1,100.
        Reports.pay(ravi, "900", Reports.day(-150), "Cash", Reports.clinicId());

        ReportHome reports = Reports.open(home);
        PatientPaymentReport all = Reports.show(reports, R.id.report_patient_payment, R.id.ppaymentgenerate);
        Reports.assertShows(all, R.id.Patient_pay_listreport, R.id.p_paynetamount, "₹ 1,100", "Meena Iyer 900", "Ravi Kumar 200");
        assertEquals("Patient Name", Reports.text(all, R.id.pat_pay_pd1));

        PatientPaymentReport one = payments(reports, "Meena", 2);
        ListView list = one.findViewById(R.id.Patient_pay_listreport);
        // Rows run oldest first, each as date, amount and mode.
        assertEquals(Arrays.asList(shown(Reports.day(-5)) + " 600 Cash", shown(Reports.day(-1)) + " 300 Cheque"), TestServer.rows(list));
        assertEquals("₹ 900", Reports.text(one, R.id.p_paynetamount));
        assertEquals("Meena Iyer", Reports.text(one, R.id.pat_pay_report_patienttext));
        // Row 1 is the 300 Cheque payment; tapping its mode opens the payment details popup.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_payment_type).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Rao Clinic", text(details, R.id.tv_clinic_name));
        assertEquals("Dr. Asha Rao", text(details, R.id.tv_doc_name));
        assertEquals("₹ 300/- paid by Cheque", text(details, R.id.popup_payment_paidby));
        // The cheque date is the payment date, shown as day-month-year with dashes.
        String cheque = java.time.LocalDate.parse(Reports.day(-1)).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals("Cheque No.: 004512,  Date: " + cheque, text(details, R.id.popup_payment_chequeno));
        assertEquals("Bank: SBI Andheri", text(details, R.id.popup_payment_chequebank));
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void aDeletedPaymentLeavesTheReportAndItsVisitOwesAgain() throws Exception {
        Home home = Reports.signIn();
        String meena = Reports.patient("Meena Iyer", "9833333333");
        String pvId = Reports.visit(meena, Reports.day(-10), "1000", Reports.docId());
        Reports.pay(meena, "600", Reports.day(-5), "Cash", Reports.clinicId());
        Reports.pay(meena, "400", Reports.day(-1), "Card", Reports.clinicId());
        // 600 + 400 settles the 1000 visit, so it owes 0 before anything is deleted.
        assertEquals("0", owed(pvId));

        PatientPaymentReport report = payments(Reports.open(home), "Meena", 2);
        ListView list = report.findViewById(R.id.Patient_pay_listreport);
        // Row 1 is the 400 Card payment, the one to be deleted.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, card.findViewById(R.id.list_payment_cancel).getVisibility());
        card.findViewById(R.id.list_payment_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this payment of ₹ 400?", text(confirm, android.R.id.message));
        // Resetting first lets the later assertion show that the deletion asked the patient
        // dashboard to reload.
        PatientDashboard.reload = false;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion reaches the server asynchronously; the list shrinking to one row signals it
        // has finished.
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList(shown(Reports.day(-5)) + " 600 Cash"), TestServer.rows(list));
        assertEquals("₹ 600", Reports.text(report, R.id.p_paynetamount));
        assertTrue(PatientDashboard.reload);
        assertEquals(1, TestServer.server.rows("payments", "p_id", meena).size());
        // Removing the 400 puts it back on the visit: 1000 - 600 = 400, and the outstanding
        // report's first row shows the same balance.
        assertEquals("400", owed(pvId));
        assertEquals("400", Reports.post("report_patients_outstanding", "doc_id", Reports.docId(), "clinic_id_list", Reports.clinicId())
                .getJSONArray("reportlist").getJSONObject(0).getString("balance"));
    }

    @Test
    public void aPaymentThatABillRestsOnIsNotDeleted() throws Exception {
        Home home = Reports.signIn();
        String meena = Reports.patient("Meena Iyer", "9833333333");
        String billed = Reports.visit(meena, Reports.day(-10), "1000", Reports.docId());
        Reports.pay(meena, "1000", Reports.day(-5), "Cash", Reports.clinicId());
        // A bill is generated for the first visit once it is fully paid, so that 1000 payment now
        // backs a bill.
        Reports.post("bill_generate", "doc_id", Reports.docId(), "p_id", meena, "visit_id", billed, "clinic_id", Reports.clinicId());
        Reports.visit(meena, Reports.day(-2), "500", Reports.docId());
        Reports.pay(meena, "200", Reports.day(-1), "Cash", Reports.clinicId());

        PatientPaymentReport report = payments(Reports.open(home), "Meena", 2);
        ListView list = report.findViewById(R.id.Patient_pay_listreport);
        // Row 0 is the oldest payment, the 1000 the bill rests on. Its cancel button shows a
        // refusal instead of a confirmation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_payment_cancel).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Can not delete payment following bills are generated for this payment.", text(refused, android.R.id.message));
        // Posts a delete for the first payment row the server holds for Meena directly, without
        // the screen.
        String paymentId = TestServer.server.rows("payments", "p_id", meena).get(0).get("id").getAsString();
        // The server answers resp_status "0", and both payments, the billed visit's zero balance
        // and the bill all stay.
        assertEquals("0", Reports.post("report_patient_payment", "doc_id", Reports.docId(), "p_id", meena, "action", "delete", "payment_id", paymentId)
                .getString("resp_status"));
        assertEquals(2, TestServer.server.rows("payments", "p_id", meena).size());
        assertEquals("0", owed(billed));
        assertFalse(TestServer.server.table("bills").isEmpty());
    }
}
