/*
 * Drives the Login, Forgot_Password and ChangePassword screens under Robolectric against the test
 * server started before each test. Each test checks which screen opens, which toast shows, and
 * what lands in the "MyPrefs" preferences, DBHelper or the server's rows. Every test first
 * registers or signs in an account. The private logIn helper then types credentials on a fresh
 * Login screen and waits for either a toast or a started activity, so a null result means the
 * login was refused. withText searches a view tree depth-first, so controls can be tapped by their
 * label.
 */
package com.talsato.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.database.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import appserver.AppServer;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, a refused password, forgot password and change password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so tests can read what the server recorded, such as the "outbox" messages the
     * forgot-password test inspects.
     */
    private AppServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The private "MyPrefs" file is where the app keeps the login keys the tests check: U_Id,
        // Ref_id, usertype and DocName.
        prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Types a user name and password on a new Login screen and taps Login: the screen it opens, or null after a toast. */
    private Intent logIn(String userName, String password) throws Exception {
        // Resetting makes the toast count start at zero; without it, a toast from an earlier logIn
        // in the same test would end the wait at once.
        ShadowToast.reset();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array, because the lambda may only capture effectively final locals yet
        // has to hand back the intent it finds.
        Intent[] next = new Intent[1];
        // Stops on any toast, or once a started activity has been pulled; if the login shows a
        // toast and starts nothing, next[0] stays null.
        TestServer.await(() -> ShadowToast.shownToastCount() > 0 || next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view of a screen that shows this text. */
    static View withText(View view, String text) {
        // Only a TextView (Buttons included, as they extend it) can match; contentEquals compares
        // against its CharSequence directly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // The instanceof test in the loop condition makes leaf views skip the loop and return
        // null; children are searched in order, so the first match in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void loggingInLoadsTheAccountAndOpensHome() throws Exception {
        // register gives back the new account's id, the value U_Id and Ref_id must hold after
        // login.
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");

        // The email is typed in mixed case, so the login must match it regardless of case.
        Intent next = logIn("Asha@Example.com", "secret");

        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(docId, prefs.getString("U_Id", ""));
        assertEquals(docId, prefs.getString("Ref_id", ""));
        assertEquals("D", prefs.getString("usertype", ""));
        assertEquals("Asha Rao", prefs.getString("DocName", ""));
        // getAllClinics returns the stored clinic list as one string, so finding the name in it is
        // enough.
        assertTrue(new DBHelper(app).getAllClinics(docId).contains("Rao Clinic"));
        // A second login with the mobile number instead of the email must also reach Home.
        assertEquals(Home.class.getName(), logIn("9876543210", "secret").getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        TestServer.register("asha@example.com", "9876543210", "Rao Clinic");

        // The password differs from "secret" only in case and is still refused.
        assertNull(logIn("asha@example.com", "Secret"));
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // An unknown email is refused too, and after both failures U_Id was never written.
        assertNull(logIn("ravi@example.com", "secret"));
        assertFalse(prefs.contains("U_Id"));
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() throws Exception {
        TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The link has no id the test uses, so it is found by its label.
        withText(login.getWindow().getDecorView(), "Forgot password?").performClick();
        Forgot_Password forgot = TestServer.open(TestServer.nextStarted());
        ((EditText) forgot.findViewById(R.id.tv_email_id_forgot_password)).setText("ravi@example.com");
        ((CheckBox) forgot.findViewById(R.id.chbx_email_forgot_password)).setChecked(true);

        // First attempt: an email no account has, which must give the not-found toast.
        forgot.findViewById(R.id.help).performClick();
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("No account with this email id or mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.tv_email_id_forgot_password)).setText("");
        ((EditText) forgot.findViewById(R.id.tv_mobile_no_forgot_password)).setText("9876543210");
        ((CheckBox) forgot.findViewById(R.id.chbx_sms_forgot_password)).setChecked(true);
        forgot.findViewById(R.id.help).performClick();
        // Waits for a second toast, since the first is still counted.
        TestServer.await(() -> ShadowToast.shownToastCount() > 1);

        assertEquals("Your new password has been sent to your email id and mobile number", ShadowToast.getTextOfLatestToast());
        JsonObject sms = server.row("outbox", "channel", "sms");
        assertEquals("9876543210", sms.get("to").getAsString());
        // Removing every non-digit from the SMS text leaves the new password's digits. The email
        // checkbox stays ticked from the first attempt, so an email with the same digits must also
        // have gone to the account's address.
        String password = sms.get("text").getAsString().replaceAll("\\D", "");
        assertEquals(password, server.row("outbox", "to", "asha@example.com").get("text").getAsString().replaceAll("\\D", ""));
        // Once reset, the old password no longer logs in, while the digits from the message do.
        assertNull(logIn("asha@example.com", "secret"));
        assertEquals(Home.class.getName(), logIn("asha@example.com", password).getComponent().getClassName());
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        // signIn returns Home already open for a registered account with this email, mobile and
        // clinic.
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // Drawer item 0 leads to ChangePassword.
        DrawerTest.drawerItem(home, 0);
        ChangePassword change = TestServer.open(TestServer.nextStarted());
        assertEquals("asha@example.com", ((TextView) change.findViewById(R.id.usernametextview)).getText().toString());
        ((EditText) change.findViewById(R.id.changepass)).setText("newer");
        ((EditText) change.findViewById(R.id.changecpass)).setText("newer");
        change.findViewById(R.id.changepassdordbutton).performClick();
        // With the old password empty, the form sets an error on that field and sends nothing.
        assertEquals("Please Enter Old Password", ((EditText) change.findViewById(R.id.oldpassword)).getError().toString());

        ((EditText) change.findViewById(R.id.oldpassword)).setText("guess");
        change.findViewById(R.id.changepassdordbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong old password passes the confirm dialog but gets the server's refusal, and the
        // screen stays open.
        TestServer.await(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.oldpassword)).setText("secret");
        change.findViewById(R.id.changepassdordbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the right old password, confirming takes the app back to Home.
        assertEquals(Home.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        assertNull(logIn("asha@example.com", "secret"));
        assertEquals(Home.class.getName(), logIn("asha@example.com", "newer").getComponent().getClassName());
    }
}
