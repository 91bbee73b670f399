/*
 * Tests the static helpers of Global_Variable_Methods: error reports sent to the server, dates
 * turned between display and server form, age from a birth date and mobile-number validation. The
 * error-report tests read TestServer's errorReports list. They poll it with TestServer.await
 * because the report is sent in the background. The second of them routes AsyncTasks into a queue
 * so that both reports are made before either task runs. The remaining tests call the helpers
 * directly and compare return values.
 */
package com.talsato.global;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Global_Variable_MethodsTest {

    @Test
    public void errorReportReachesExceptionInsert() throws Exception {
        // The report's keys show how inserterror's arguments travel: doctor id, class, method and
        // description as given, with the exception's string form at the start of message.
        AppServer server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global_Variable_Methods.inserterror(activity, "42", new IllegalStateException("boom"), "Home", "onCreate", "yes");
        TestServer.await(() -> !server.errorReports.isEmpty());
        Map<String, String> report = server.errorReports.get(0);
        assertEquals("42", report.get("doc_id"));
        assertEquals("Home", report.get("class"));
        assertEquals("onCreate", report.get("method"));
        assertEquals("yes", report.get("description"));
        assertTrue(report.get("message").startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void twoReportsMadeBackToBackBothArrive() throws Exception {
        AppServer server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the first report's task starts only after the second report is made, as on a busy device
        List<Runnable> queued = new ArrayList<>();
        // Tasks are queued instead of run, then run in order, so the test checks that neither
        // report overwrites the other's data and that both arrive in the order they were made.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Global_Variable_Methods.inserterror(activity, "42", new IllegalStateException("boom"), "Home", "onCreate", "yes");
        Global_Variable_Methods.inserterror(activity, "42", new IllegalStateException("bang"), "Login", "onClick", "yes");
        queued.forEach(Runnable::run);
        TestServer.await(() -> server.errorReports.size() == 2);
        assertEquals("Home Login", server.errorReports.get(0).get("class") + " " + server.errorReports.get(1).get("class"));
    }

    @Test
    public void datesTurnBetweenDisplayAndServerForms() {
        // Date turns dd/MM/yyyy into yyyy-MM-dd and Date1 turns it back; empty input, null to
        // Date1 and a dash-separated date all give an empty string instead of throwing.
        assertEquals("2024-03-07", Global_Variable_Methods.Date("07/03/2024"));
        assertEquals("07/03/2024", Global_Variable_Methods.Date1("2024-03-07"));
        assertEquals("", Global_Variable_Methods.Date(""));
        assertEquals("", Global_Variable_Methods.Date1(null));
        assertEquals("", Global_Variable_Methods.Date("7-3-2024"));
    }

    @Test
    public void ageCountsYearsOnly() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A birth date on the last day of the year thirty years back gives 30 on any day, although
        // that birthday is mostly still ahead, so Age subtracts years only; an empty date gives 0.
        assertEquals(30, Global_Variable_Methods.Age("31/12/" + (year - 30)));
        assertEquals(0, Global_Variable_Methods.Age(""));
    }

    @Test
    public void indianMobileNumbersNeedTenDigits() {
        // For IN a five-digit number returns 1 and ten digits return 0; blanks, and the same short
        // number under US, also return 0 here.
        assertEquals(1, Global_Variable_Methods.validateMobile("IN", "98765"));
        assertEquals(0, Global_Variable_Methods.validateMobile("IN", "9876543210"));
        assertEquals(0, Global_Variable_Methods.validateMobile("IN", "  "));
        assertEquals(0, Global_Variable_Methods.validateMobile("US", "98765"));
    }
}
