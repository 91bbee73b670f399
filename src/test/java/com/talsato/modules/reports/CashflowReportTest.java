/*
 * Tests of the cash flow report. Incomes, expenses, visit fees and payments are seeded through the
 * Reports helpers. The report is generated from the report home after a kind, a date range or a
 * clinic is picked, and its rows and net amount are compared. shown formats a day with the app's
 * own DateFormat, so the expected rows match the screen.
 */
package com.talsato.modules.reports;

import android.widget.Spinner;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.view.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CashflowReportTest {

    static String shown(String date) {
        return new DateFormat().format(date);
    }

    @Test
    public void theCashFlowListsIncomesExpensesAndFeesWithTheNet() throws Exception {
        Home home = Reports.signIn();
        String meena = Reports.patient("Meena Iyer", "9833333333");
        Reports.visit(meena, Reports.day(-2), "1000", Reports.docId());
        Reports.pay(meena, "600", Reports.day(-1), "Cash", Reports.clinicId());
        Reports.income("Hospital Visits", "2000", "1500", Reports.day(-3));
        Reports.expense("Clinic Rent", "700", Reports.day(0), Reports.clinicId());

        ReportHome reports = Reports.open(home);
        CashflowReport report = Reports.show(reports, R.id.report_cashflow, R.id.cashgenerate);
        // The net is income 1,500 + payment 600 - expense 700 = 1,400; the visit fee of 1000 is
        // not listed, only the payment made against it.
        Reports.assertShows(report, R.id.cashflowlist, R.id.netamount, "₹ 1,400",
                shown(Reports.day(-3)) + " I 1,500 Cr", shown(Reports.day(-1)) + " P 600 Cr", shown(Reports.day(0)) + " E 700 Dr");
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void onlyTheKindAndDatesAskedForAreListedWithTheirOwnTotal() throws Exception {
        Home home = Reports.signIn();
        Reports.income("Hospital Visits", "2000", "2000", Reports.day(-5));
        Reports.expense("Clinic Rent", "700", Reports.day(-40), Reports.clinicId());
        Reports.expense("Lab Work", "250", Reports.day(-5), Reports.clinicId());
        Reports.expense("Maintenance Charges", "1200", Reports.day(-120), Reports.clinicId());

        ReportHome reports = Reports.open(home);
        reports.findViewById(R.id.report_cashflow).performClick();
        ((Spinner) reports.findViewById(R.id.s1)).setSelection(2);
        // The range from 60 to 10 days back keeps only the rent at day -40; the entries at day -5
        // and day -120 fall outside it.
        Reports.pickDate(reports, R.id.fdate, Reports.day(-60));
        Reports.pickDate(reports, R.id.tdate, Reports.day(-10));
        CashflowReport report = Reports.generate(reports, R.id.cashgenerate);
        Reports.assertShows(report, R.id.cashflowlist, R.id.netamount, "₹ 700", shown(Reports.day(-40)) + " E 700 Dr");

        Reports.pickDate(reports, R.id.tdate, Reports.day(0));
        ((Spinner) reports.findViewById(R.id.s1)).setSelection(1);
        report = Reports.generate(reports, R.id.cashgenerate);
        Reports.assertShows(report, R.id.cashflowlist, R.id.netamount, "₹ 2,000", shown(Reports.day(-5)) + " I 2,000 Cr");
    }

    @Test
    public void withNoStoredClinicTheMenuStillGeneratesTheCashFlow() throws Exception {
        Home home = Reports.signIn();
        Reports.income("Hospital Visits", "2000", "1500", Reports.day(-3));
        TestServer.storeNoClinic();
        // The doctor list, asked for no clinic, is refused, so the menu is not waited for.
        home.findViewById(R.id.ll_reports).performClick();
        // The menu is opened straight from the started intent; the net of 1,500 comes from the
        // income alone.
        CashflowReport report = Reports.show(TestServer.open(TestServer.nextStarted()), R.id.report_cashflow, R.id.cashgenerate);
        Reports.assertShows(report, R.id.cashflowlist, R.id.netamount, "₹ 1,500", shown(Reports.day(-3)) + " I 1,500 Cr");
    }

    @Test
    public void anotherClinicPickedReportsOnlyItsExpensesAndFees() throws Exception {
        Home home = Reports.signIn();
        Reports.secondClinic();
        String meena = Reports.patient("Meena Iyer", "9833333333");
        Reports.pay(meena, "600", Reports.day(-1), "Cash", Reports.clinicId());
        // Entries given clinic id 900 are the ones the second clinic reports once it is picked.
        Reports.pay(meena, "450", Reports.day(-1), "Card", "900");
        Reports.expense("Clinic Rent", "700", Reports.day(-2), Reports.clinicId());
        Reports.expense("Lab Work", "250", Reports.day(-2), "900");

        ReportHome reports = Reports.open(home);
        assertEquals("All Clinics", Reports.text(reports, R.id.title_patients));
        CashflowReport all = Reports.show(reports, R.id.report_cashflow, R.id.cashgenerate);
        // Under All Clinics both payments and both expenses are listed.
        assertEquals(4, Reports.rows(all, R.id.cashflowlist, 4).size());

        Reports.pickClinic(reports, "Lake Clinic");
        assertEquals("Lake Clinic", Reports.text(reports, R.id.title_patients));
        ((Spinner) reports.findViewById(R.id.s1)).setSelection(0);
        CashflowReport report = Reports.generate(reports, R.id.cashgenerate);
        // For the second clinic, the 450 card payment less the 250 lab expense gives a net of 200.
        Reports.assertShows(report, R.id.cashflowlist, R.id.netamount, "₹ 200", shown(Reports.day(-2)) + " E 250 Dr", shown(Reports.day(-1)) + " P 450 Cr");
    }
}
