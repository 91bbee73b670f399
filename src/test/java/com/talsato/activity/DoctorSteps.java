package com.talsato.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the doctors' and staff screens that their tests share. */
final class DoctorSteps {

    private DoctorSteps() {
    }

    static SharedPreferences prefs() {
        return TestServer.prefs();
    }

    /** Home's Settings tile, then Doctors: the list, loaded. */
    static MyDoctors openMyDoctors(Home home) throws Exception {
        return fromSettings(home, R.id.btn_doctor, MyDoctors.class);
    }

    /** Home's Settings tile, then one of its buttons: the screen it opens, loaded. */
    static <T extends android.app.Activity> T fromSettings(Home home, int button, Class<T> screen) throws Exception {
        home.findViewById(R.id.ll_settings).performClick();
        ClinicSteps.opens(SettingActivity.class).findViewById(button).performClick();
        T opened = ClinicSteps.opens(screen);
        ClinicSteps.replies();
        return opened;
    }

    /** What MyDoctors' list shows: titles, "doctor (status)" and "➤ clinic (status)". */
    static List<String> texts(MyDoctors doctors) {
        return ClinicSteps.texts((ListView) doctors.findViewById(R.id.listdoctor));
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the item that reads so in the (framework) list dialog shown last. */
    static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (item.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The password that the replacement sent last to this email id or mobile number. */
    static String sentPassword(String to) {
        List<com.google.gson.JsonObject> sent = TestServer.server.rows("outbox", "to", to);
        return sent.get(sent.size() - 1).get("text").getAsString().replaceAll("\\D", "");
    }

    /** Logs in on the Login screen; Home, opened, with its access refresh stored. */
    static Home logIn(String userName, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username, userName);
        type(login, R.id.pass, password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        prefs().edit().remove("access_date").commit();
        Home home = TestServer.open(next);
        TestServer.await(() -> prefs().contains("access_date"));
        return home;
    }

    /** Taps a Home tile: the screen it opens, or (null) its "access denied". */
    static String tap(Home home, int tile) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        home.findViewById(tile).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next.getComponent().getClassName().replaceFirst(".*\\.", "") : ShadowToast.getTextOfLatestToast();
    }
}
