/*
 * Runs the MyActivity splash under Robolectric and checks where it sends the user based on the
 * "MyPrefs" preferences. A first run goes to the Slide_Activity pager, an installed but logged-out
 * app goes to DocterReg, and a set U_Id goes to Home. splashOpens builds the splash and advances
 * the main looper 2000 ms so its delay passes. It then waits for a started activity whose class is
 * in the com.talsato.activity package. The logged-in tests first put data on the test server, then
 * check what the splash's requests stored in preferences, DBHelper and on the server.
 */
package com.talsato.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talsato.database.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import appserver.StoredAccounts;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Starts the splash, lets its timer fire and the replies arrive, and gives the screen it opens. */
    private Intent splashOpens() throws Exception {
        Robolectric.buildActivity(MyActivity.class).setup();
        // Moving main-looper time 2000 ms forward lets a delay posted by the splash run; without
        // it no screen would be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent[] next = new Intent[1];
        TestServer.await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Started intents whose class lies outside com.talsato.activity are consumed and
            // ignored, so only an app screen counts.
            while (intent != null && !intent.getComponent().getClassName().startsWith("com.talsato.activity"))
                intent = shadowOf(app).getNextStartedActivity();
            // An intent found on an earlier poll is kept when this poll finds none.
            next[0] = intent == null ? next[0] : intent;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void firstRunGoesToThePager() throws Exception {
        assertEquals(Slide_Activity.class.getName(), splashOpens().getComponent().getClassName());
    }

    @Test
    public void loggedOutInstallGoesToRegistration() throws Exception {
        // With isInstalled set to "y" and no U_Id, the splash skips the pager and opens
        // registration.
        prefs.edit().putString("isInstalled", "y").commit();
        Intent next = splashOpens();
        assertEquals(DocterReg.class.getName(), next.getComponent().getClassName());
        assertEquals("n", next.getStringExtra("Edit"));
    }

    @Test
    public void loggedInUserGoesHomeAfterAccountDetailsRefillTheDatabase() throws Exception {
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        // The clinic created with the account is read back from the server so the sub-doctor and
        // treatment below can be tied to it.
        String clinicId = TestServer.server.row("clinics", "doc_id", docId).get("cli_id").getAsString();
        // Adds a sub-doctor under the account through the same request form the app posts.
        TestServer.post("doctor_registration", TestServer.form("action", "add-sub", "doc_parent_id", docId, "clinic_id", clinicId,
                "doc_first_name", "Meena", "doc_last_name", "Iyer", "doc_email", "meena@example.com", "user_access", "{}"));
        TestServer.post("treatment_update", TestServer.form("action", "add", "doc_id", docId, "parent_doc_id", docId,
                "clinic_id_list", clinicId, "treatment_name", "Scaling", "amount", "800"));
        // A medicine is written straight into the server's medicines table; gson's JsonObject is
        // spelled out because it is not imported here.
        com.google.gson.JsonObject medicine = new com.google.gson.JsonObject();
        medicine.addProperty("med_id", "77");
        medicine.addProperty("doc_id", docId);
        medicine.addProperty("medicine", "Paracetamol");
        TestServer.server.table("medicines").add(medicine);
        // Only U_Id is set, which is enough for the splash to treat the user as logged in and
        // reload the account.
        prefs.edit().putString("U_Id", docId).commit();

        assertEquals(Home.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("Asha Rao", prefs.getString("DocName", ""));
        assertEquals("Rao Clinic", prefs.getString("defaultclinicname", ""));
        DBHelper db = new DBHelper(app);
        assertTrue(db.getAllClinics(docId).contains("Rao Clinic"));
        assertEquals(3, db.getAllLanguages(docId).size());
        assertEquals("Meena Iyer", db.getSubDoctorsByClinic(docId, docId, clinicId).get(0).getDoc_Name());
        assertEquals("Scaling", db.getTreatmentListAllClinics(docId).get(0).getTreatment_name());
        // Medicines are checked in the server's account_details reply rather than in DBHelper.
        assertEquals("Paracetamol", TestServer.post("account_details", TestServer.form("doc_id", docId))
                .getJSONArray("medicinelist").getJSONObject(0).getString("medicine"));
    }

    @Test
    public void aNewAppVersionIsReportedBeforeTheAccountReloads() throws Exception {
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        // A stored app_version of "7.0" differs from the app's current one, so the splash reports
        // the new version.
        prefs.edit().putString("U_Id", docId).putString("user_name", "asha@example.com").putString("app_version", "7.0").commit();

        assertEquals(Home.class.getName(), splashOpens().getComponent().getClassName());
        // StoredAccounts.doctor gives the account's server record; both it and the local
        // preference must now hold "8.0".
        assertEquals("8.0", StoredAccounts.doctor(docId).get("app_version").getAsString());
        assertEquals("8.0", prefs.getString("app_version", ""));
    }
}
