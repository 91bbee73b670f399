/*
 * Checks how Home gates its tiles by trial status and per-module access, using TestServer to sign
 * in, edit server tables and move the server's clock. refresh re-runs Home's access check and
 * waits for it to finish. It uses the access_date preference as its signal: the key is removed
 * first, and its return marks a processed reply. tapDenied clicks a tile, asserts that no screen
 * started, and returns the toast text. The test reads the same "MyPrefs" file the app writes, so
 * it can check the values each refresh stores.
 */
package com.talsato.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.modules.patients.PatientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;

import appserver.StoredAccounts;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the trial gate and activation, tiles closed by access, the expiry banner (switching accounts: DoctorsTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    /** Home's access refresh, as a push message starts it (a local "broadcast"); waits for the reply (its access_date). */
    private void refresh() throws Exception {
        // commit writes synchronously, so the old access_date is gone before the broadcast.
        // Without this removal, the await below would return at once on the stale value.
        prefs.edit().remove("access_date").commit();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast"));
        TestServer.await(() -> prefs.contains("access_date"));
    }

    /** Taps a tile and gives the toast it shows; fails if it opens a screen. */
    private String tapDenied(Home home, int tile) {
        // The reset stops a toast from an earlier step being returned as this tap's result.
        ShadowToast.reset();
        home.findViewById(tile).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activatingTheTrialOpensTheTiles() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String docId = prefs.getString("U_Id", "");
        assertEquals("trial", StoredAccounts.doctor(docId).get("doc_paystatus").getAsString());
        // A new account starts with 30 trial days counted in expirydaycount.
        assertEquals("30", prefs.getString("expirydaycount", ""));
        home.findViewById(R.id.ll_patients).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(PatientList.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aListingMustActivateTheTrialAndActivationNeedsAClinic() throws Exception {
        TestServer.start();
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        // Removing the doctor's clinic rows on the server leaves activation with no clinic, which
        // is what sends it to the clinic form below.
        TestServer.server.table("clinics").removeIf(row -> docId.equals(row.get("doc_id").getAsString()));
        Home home = TestServer.openHome(docId);

        home.findViewById(R.id.ll_reports).performClick();
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) gate.findViewById(android.R.id.message)).getText().toString().startsWith("To access this feature please activate the trial"));
        // The negative button closes the gate dialog, and the assertion below checks that it
        // starts nothing.
        gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.ll_bills).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = TestServer.nextStarted();
        assertEquals(ClinicUpdateNew.class.getName(), next.getComponent().getClassName());
        // isEdit "n" opens the clinic form for a new clinic, not for editing one.
        assertEquals("n", next.getStringExtra("isEdit"));
        // After the positive button, both the server record and the Paystatus preference read
        // "listing".
        assertEquals("listing", StoredAccounts.doctor(docId).get("doc_paystatus").getAsString());
        assertEquals("listing", prefs.getString("Paystatus", ""));
    }

    @Test
    public void theAccessRefreshKeepsAccessAndClinicsUpToDate() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String docId = prefs.getString("U_Id", "");
        // Only the reports module's access_module is set to "n", so other tiles, such as accounts
        // below, must stay open.
        for (JsonObject row : TestServer.server.rows("user_access", "doc_id", docId))
            if (row.get("module_name").getAsString().equals("reports"))
                row.addProperty("access_module", "n");
        // deepCopy keeps the existing clinic row unchanged while the copy becomes a second clinic
        // with id 77.
        JsonObject clinic = TestServer.server.row("clinics", "doc_id", docId).deepCopy();
        clinic.addProperty("cli_id", "77");
        clinic.addProperty("cli_name", "Rao Day Care");
        TestServer.server.table("clinics").add(clinic);

        refresh();

        assertEquals("access denied", tapDenied(home, R.id.ll_reports));
        assertTrue(new DBHelper(app).getAllClinics(docId).contains("Rao Day Care"));
        // The new clinic id is appended to the comma-separated list, so a list of "5" becomes
        // "5,77".
        assertTrue(prefs.getString("clinicIds", "").endsWith(",77"));
        home.findViewById(R.id.ll_accounts).performClick();
        assertEquals("com.talsato.modules.accounts.Income_Expanse", TestServer.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theBannerCountsTheTrialsDaysAndClosesTheTilesWhenItEnds() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        TextView banner = home.findViewById(R.id.expirydate);
        assertEquals(View.GONE, banner.getVisibility());
        // The expected end date is computed from the test's real clock, which is never shifted, so
        // it stays at sign-in plus 30 days. Its yyyy-MM-dd parts are split apart to build the
        // day/month/year banner text.
        String end = LocalDate.now().plusDays(30).toString();
        String[] ymd = end.split("-");

        // Only the server's clock moves forward. At 25 days the count becomes 30 - 25 = 5 and the
        // banner becomes visible.
        TestServer.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(25));
        refresh();
        assertEquals("5", prefs.getString("expirydaycount", ""));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Trial period will expire on " + ymd[2] + "/" + ymd[1] + "/" + ymd[0] + ".", banner.getText().toString());

        TestServer.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(31));
        refresh();
        // At 31 days the count is 30 - 31 = -1: the banner reports expiry, and even the patients
        // tile, open after sign-in, now shows "access denied".
        assertEquals("-1", prefs.getString("expirydaycount", ""));
        assertEquals("Trial period expired.", banner.getText().toString());
        assertEquals("access denied", tapDenied(home, R.id.ll_patients));
    }
}
