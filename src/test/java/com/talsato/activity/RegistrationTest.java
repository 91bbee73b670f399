/*
 * Tests doctor registration on DocterReg against a fresh test server, which setUp starts before
 * each test. openRegistration waits until the lookup data has filled the form's defaults, and
 * fillDoctorTab then types every field, picks a category and ticks the terms box. The tests check
 * a successful sign-up, the dialogs shown for an email or mobile that is already taken, and the
 * terms and privacy pages. Results are checked in SharedPreferences, the server's tables, the
 * local database and the push IDs.
 */
package com.talsato.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.httpconnection.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import appserver.AppServer;
import appserver.StoredAccounts;
import appserver.TestServer;
import gcm.GCMRegistrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration on DocterReg: the doctor tab, a taken email or mobile, the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so tables such as clinics start empty.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** DocterReg, once the categories, titles and dial codes have arrived. */
    private DocterReg openRegistration() throws Exception {
        // setup() runs the activity through create, start and resume. The lookups arrive later, so
        // await polls until the dial code has been filled in.
        DocterReg reg = Robolectric.buildActivity(DocterReg.class).setup().get();
        TestServer.await(() -> ((EditText) reg.findViewById(R.id.et_dial_code)).length() > 0);
        return reg;
    }

    /** Fills the doctor tab as a user does: typed fields, the category from its picker, the terms box. */
    private static void fillDoctorTab(DocterReg reg, String email, String mobile) {
        ((EditText) reg.findViewById(R.id.edtFirstName)).setText("Asha");
        ((EditText) reg.findViewById(R.id.edtLastName)).setText("Rao");
        ((EditText) reg.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) reg.findViewById(R.id.edtMobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.edtClinicName)).setText("Rao Clinic");
        ((EditText) reg.findViewById(R.id.Password)).setText("secret");
        // Opens the category picker and chooses the second item, which the first test expects to
        // be stored as "Dentist".
        reg.findViewById(R.id.Specilisation1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((CheckBox) reg.findViewById(R.id.termscheck)).setChecked(true);
    }

    @Test
    public void registeringOpensHomeWithTheNewAccount() throws Exception {
        DocterReg reg = openRegistration();
        assertEquals("Dr.", ((EditText) reg.findViewById(R.id.et_doc_title)).getText().toString());
        assertEquals("India", ((EditText) reg.findViewById(R.id.et_country)).getText().toString());
        assertEquals("+91", ((EditText) reg.findViewById(R.id.et_dial_code)).getText().toString());
        fillDoctorTab(reg, "asha@example.com", "9876543210");

        // Submitting registers the account and opens Home.
        reg.findViewById(R.id.next).performClick();

        assertEquals(Home.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // U_Id holds the new doctor id, which is then used as the key for server and database
        // lookups.
        String docId = prefs.getString("U_Id", "");
        assertEquals("Asha Rao", prefs.getString("DocName", ""));
        assertEquals("Dentist", prefs.getString("Specialization", ""));
        assertEquals("listing", prefs.getString("Trial", ""));
        // The default country, India, is stored as its alpha-2 code "IN".
        assertEquals("IN", StoredAccounts.doctor(docId).get("country_code_alpha2").getAsString());
        JsonObject clinic = server.row("clinics", "doc_id", docId);
        assertEquals("Rao Clinic", clinic.get("cli_name").getAsString());
        // The clinic is written to the local database as well as to the server.
        assertTrue(new DBHelper(app).getAllClinics(docId).contains("Rao Clinic"));
        // The device's push registration id is sent to the server under the new doctor id.
        assertEquals(GCMRegistrar.getRegistrationId(app), server.pushIds.get(docId));
    }

    @Test
    public void aTakenEmailOrMobileOffersLoginWithIt() throws Exception {
        TestServer.register("asha@example.com", "9876543210", "Asha Clinic");
        DocterReg reg = openRegistration();
        // This email differs from the registered one only in case, yet it is reported as taken, so
        // the check ignores case.
        fillDoctorTab(reg, "ASHA@example.com", "9000000001");

        reg.findViewById(R.id.next).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Email id already registered", ((TextView) taken.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog and leaves the user on the form.
        taken.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ((EditText) reg.findViewById(R.id.edtEmail)).setText("ravi@example.com");
        ((EditText) reg.findViewById(R.id.edtMobile)).setText("9876543210");
        reg.findViewById(R.id.next).performClick();
        // The old dialog stays the latest until a new one is shown, so the wait also requires a
        // different dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != taken);
        AlertDialog mobileTaken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mobile number already registered", ((TextView) mobileTaken.findViewById(android.R.id.message)).getText().toString());
        // The positive button moves on to Login with the taken mobile filled in.
        mobileTaken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent login = TestServer.nextStarted();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        Login screen = TestServer.open(login);
        assertEquals("9876543210", ((EditText) screen.findViewById(R.id.username)).getText().toString());
        // Only the one clinic from the earlier registration exists, so neither failed attempt
        // created an account.
        assertEquals(1, server.table("clinics").size());
    }

    @Test
    public void theTermsAndPrivacyLinksShowTheServersPages() throws Exception {
        DocterReg reg = openRegistration();
        // Each row holds the button id, the expected "web" extra and the heading of the page.
        Object[][] links = {{R.id.termsandcondition, "term", "Terms of Service"}, {R.id.privacy, "privacy", "Privacy Policy"}};
        for (Object[] link : links) {
            reg.findViewById((Integer) link[0]).performClick();
            Intent next = TestServer.nextStarted();
            assertEquals(link[1], next.getStringExtra("web"));
            WebView page = TestServer.open(next);
            // The URL loaded into the WebView must point at the test server. That URL is then
            // fetched with the app's own RequestManager, using an empty form.
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView2)).getLastLoadedUrl();
            assertTrue(url.startsWith(server.baseUrl()));
            assertTrue(RequestManager.sendPost(url, new HashMap<>()).contains("<h1>" + link[2] + "</h1>"));
        }
    }
}
