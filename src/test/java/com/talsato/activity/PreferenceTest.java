/*
 * Robolectric tests for the Preference screen, which is reached from Settings. open taps the
 * Preferences button, builds the activity from the intent that was started, and waits for the
 * server reply that fills in the stored values. save taps Save and waits for its reply in the same
 * way. ticked reads which boxes are checked by walking the view tree, and stored asks the server
 * for its saved row through a select on preference_update. Each test signs in, changes boxes and
 * fields, saves, and then reopens the screen from the same Settings activity to check that the
 * values are read back.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Preferences (Preference): loaded from the replacement, saved, and read back on the next open. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    /** Settings' Preferences entry: the screen, with the stored preferences loaded. */
    private static Preference open(SettingActivity settings) throws Exception {
        // The click only starts the activity. TestServer.nextStarted takes the intent that was
        // started, and TestServer.open builds the screen from it.
        settings.findViewById(R.id.btn_preferences).performClick();
        Preference preference = TestServer.open(TestServer.nextStarted());
        // Waits for the load reply, so the assertions that follow see the stored preferences and
        // not what the layout holds before that reply.
        MastersFlow.reply();
        return preference;
    }

    private static boolean checked(Preference screen, int box) {
        return ((CheckBox) screen.findViewById(box)).isChecked();
    }

    /** The labels of the ticked boxes under a view, in the screen's order. */
    private static List<String> ticked(View view) {
        // Visits the tree depth-first, adding a box before its children, so the labels come out in
        // layout order. A leaf view adds at most itself.
        List<String> ticked = new ArrayList<>();
        if (view instanceof CheckBox && ((CheckBox) view).isChecked())
            ticked.add(((CheckBox) view).getText().toString());
        // Keeping the instanceof check in the loop condition ends the loop at once for views that
        // are not groups, before any cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            ticked.addAll(ticked(((ViewGroup) view).getChildAt(i)));
        return ticked;
    }

    /** Taps the Save button and waits for the replacement's answer. */
    private static void save(Preference screen) throws Exception {
        screen.findViewById(R.id.preferancebutton).performClick();
        MastersFlow.reply();
    }

    /** What the replacement keeps for the account. */
    private static JSONObject stored() throws Exception {
        // The action "select" makes preference_update return the stored row, which the test then
        // reads.
        HashMap<String, String> form = new HashMap<>();
        form.put("doc_id", MastersFlow.docId());
        form.put("action", "select");
        // Only the first entry of preferencelist is read, which is the one row kept for this
        // account.
        return TestServer.post("preference_update", form).getJSONArray("preferencelist").getJSONObject(0);
    }

    @Test
    public void aSavedPreferenceIsReadBack() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        SettingActivity settings = SettingsTest.settings(home);
        Preference screen = open(settings);
        // These five boxes are ticked by default for a newly signed-in account.
        assertEquals(List.of("Notify by email", "Notify by SMS", "List my profile", "Include clinic name in SMS",
                "Include doctor name in SMS"), ticked(screen.getWindow().getDecorView()));
        assertEquals("", ((EditText) screen.findViewById(R.id.preferencesmsdays)).getText().toString());

        // Tapping a section header opens its panel. Tapping a different header, such as the
        // calendar one below, collapses the notification panel again.
        screen.findViewById(R.id.tv_notification_preference).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_notification_preference).getVisibility());
        // performClick toggles each box. Email was ticked, so it is cleared; the report and
        // incoming-call boxes were clear, so they become ticked.
        screen.findViewById(R.id.checkboxofemail).performClick();
        screen.findViewById(R.id.chbx_report).performClick();
        screen.findViewById(R.id.checkboxofincoming).performClick();
        screen.findViewById(R.id.tv_calendar).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_notification_preference).getVisibility());
        screen.findViewById(R.id.checkboxofcalendar).performClick();
        screen.findViewById(R.id.tv_patientlevel_preference).performClick();
        screen.findViewById(R.id.checkboxofremind).performClick();
        ((EditText) screen.findViewById(R.id.preferencesmsdays)).setText("2");
        save(screen);
        assertEquals("Preference saved successfully", ShadowToast.getTextOfLatestToast());
        // Saving also copies the calendar and caller settings into the app's "MyPrefs"
        // SharedPreferences, where other screens can read them locally.
        SharedPreferences prefs = home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("y", prefs.getString(Global_Variable_Methods.calendar_all_clinics, ""));
        assertEquals("y", prefs.getString("ShowCaller", ""));

        Preference again = open(settings);
        // The expected list is the five defaults, minus "Notify by email", plus the four boxes
        // that were ticked, all in layout order.
        assertEquals(List.of("Notify by SMS", "Send daily report", "Show caller name", "List my profile",
                "Show all clinics in calendar", "Include clinic name in SMS", "Include doctor name in SMS",
                "Remind appointment"), ticked(again.getWindow().getDecorView()));
        assertEquals("2", ((EditText) again.findViewById(R.id.preferencesmsdays)).getText().toString());
    }

    @Test
    public void remindersNeedDaysAndOnlinePaymentItsKeys() throws Exception {
        SettingActivity settings = SettingsTest.settings(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        Preference screen = open(settings);
        screen.findViewById(R.id.tv_patientlevel_preference).performClick();
        screen.findViewById(R.id.checkboxofremind).performClick();
        ((EditText) screen.findViewById(R.id.preferencesmsdays)).setText("0");
        // This clicks Save directly and does not wait for a reply: the check fails with a toast,
        // and the stored "n" confirms that no save happened.
        screen.findViewById(R.id.preferancebutton).performClick();
        assertEquals("Number should be greater than zero", ShadowToast.getTextOfLatestToast());
        assertEquals("n", stored().getString("remind_appt"));

        ((EditText) screen.findViewById(R.id.preferencesmsdays)).setText("3");
        // Once the days are valid, turning on online payment shows the key fields. Saving with the
        // key left empty puts an error on that field, and again nothing is stored.
        screen.findViewById(R.id.tv_payment).performClick();
        screen.findViewById(R.id.chkbx_enable_online_payment).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_payment_details).getVisibility());
        EditText key = screen.findViewById(R.id.et_private_api_key);
        screen.findViewById(R.id.preferancebutton).performClick();
        assertEquals("Please enter private api key", key.getError().toString());
        assertEquals("n", stored().getString("remind_appt"));

        // All three credentials are filled in, so this save goes through.
        key.setText("key-1");
        ((EditText) screen.findViewById(R.id.et_private_auth_token)).setText("token-1");
        ((EditText) screen.findViewById(R.id.et_private_salt)).setText("salt-1");
        save(screen);
        JSONObject stored = stored();
        assertEquals("y", stored.getString("remind_appt"));
        assertEquals("3", stored.getString("remind_appt_days"));
        assertEquals("y", stored.getString("enable_online_payment"));

        // Because the stored flag is now "y", the reopened screen ticks the box, shows the payment
        // panel and refills the salt.
        Preference again = open(settings);
        assertTrue(checked(again, R.id.chkbx_enable_online_payment));
        assertEquals("salt-1", ((EditText) again.findViewById(R.id.et_private_salt)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_payment_details).getVisibility());
    }
}
