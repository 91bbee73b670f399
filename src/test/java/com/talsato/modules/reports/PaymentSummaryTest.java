/*
 * Checks the payment summary screen, whose page comes from the server as HTML. page() replays the
 * screen's form post through RequestManager to fetch that same HTML. The test compares fragments
 * of the page, then prints and emails it from the screen's menu and reads the emailed copy from
 * the server's outbox.
 */
package com.talsato.modules.reports;


import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.httpconnection.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentSummaryTest {

    /** The page the replacement answers to the form that the screen's WebView posts. */
    private static String page(PaymentSummaryReportPreview preview) {
        // Splits postdata at each & and each pair at its first =, so a value may itself contain =.
        // It posts the resulting map to the summary endpoint and returns the reply body.
        String url = com.talsato.global.Global_Variable_Methods.newphphttps + "report_payment_summ.php";
        HashMap<String, String> form = new HashMap<>();
        for (String pair : preview.postdata.split("&"))
            form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return RequestManager.sendPost(url, form);
    }

    @Test
    public void theSummaryPageShowsTheRangesPaymentsByModeAndIsEmailedToTheDoctor() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        Reports.pay(meena, "600", Reports.day(-5), "Cash", Reports.clinicId());
        Reports.pay(ravi, "1500", Reports.day(-2), "Card", Reports.clinicId());
        Reports.pay(meena, "250", Reports.day(-1), "Cash", Reports.clinicId());
        // This 999 Online payment 40 days back falls before the 30-day start picked below, so it
        // is neither listed nor counted.
        Reports.pay(ravi, "999", Reports.day(-40), "Online", Reports.clinicId());

        ReportHome reports = Reports.open(home);
        reports.findViewById(R.id.tv_report_payment_summary).performClick();
        // Only the from date is picked; the heading shows today as the end of the range.
        Reports.pickDate(reports, R.id.fdate_payment_summary, Reports.day(-30));
        PaymentSummaryReportPreview preview = Reports.generate(reports, R.id.btn_payment_summary_generate);
        String page = page(preview);
        assertTrue(page, page.contains("<h2>Payment Summary</h2><p>Rao Clinic<br>" + CashflowReportTest.shown(Reports.day(-30)) + " to "
                + CashflowReportTest.shown(Reports.day(0)) + "</p>"));
        assertTrue(page, page.contains("<td>" + CashflowReportTest.shown(Reports.day(-2)) + "</td><td>Ravi Kumar</td><td>Rao Clinic</td><td>Dr. Asha Rao</td><td>Card</td><td>1,500</td>"));
        // Per-mode sums: Cash 600 + 250 = 850, Card 1,500, Cheque and Online 0, total 2,350. Modes
        // with nothing paid still get a row.
        assertTrue(page, page.contains("<tr><td>Cash</td><td>850</td></tr><tr><td>Card</td><td>1,500</td></tr><tr><td>Cheque</td><td>0</td></tr>"
                + "<tr><td>Online</td><td>0</td></tr><tr><th>Total</th><th>2,350</th></tr>"));
        assertFalse(page, page.contains("999"));

        // under Robolectric there is no print service: the job goes nowhere, but the screen's print step runs without a fault
        shadowOf(preview).clickMenuItem(R.id.print);
        assertFalse(preview.isFinishing());
        // Sending emails the page to the signed-in doctor's address; the toast signals that the
        // server's reply came back.
        shadowOf(preview).clickMenuItem(R.id.sending);
        TestServer.await(() -> "Email has been sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject email = TestServer.server.row("outbox", "subject", "Payment Summary");
        assertEquals("asha@example.com", email.get("to").getAsString());
        // The mail body is the same HTML the summary page shows.
        assertEquals(page, email.get("text").getAsString());
        // The screen closes itself once the email has been sent.
        assertTrue(preview.isFinishing());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }
}
