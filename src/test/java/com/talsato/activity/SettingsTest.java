/*
 * Checks that each settings entry starts its own screen, and that on a listing account Preferences
 * first offers the trial. settings() clicks Home's tile, takes the intent that click started from
 * TestServer, checks its target and opens it. Both tests therefore need a Home from
 * TestServer.signIn or TestServer.listing before they call it. The trial test waits for the
 * accepted offer to write the trial marker into MyPrefs before it clicks Preferences again,
 * because only then does the button start Preference.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings hub (SettingActivity): its entries, and the trial that a free listing is offered first. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Home's Settings tile: the settings hub. */
    static SettingActivity settings(Home home) throws Exception {
        // A click under Robolectric only records the intent it started; the class check fails
        // early on a wrong target, and the returned screen is opened from that same intent.
        home.findViewById(R.id.ll_settings).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return TestServer.open(next);
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        SettingActivity settings = settings(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        // The two arrays run in parallel: the button at each position must start the screen class
        // at the same position, so a new entry goes into both arrays at the same index.
        int[] buttons = {R.id.btn_myprofile, R.id.btn_clinic, R.id.btn_doctor, R.id.btn_preferences, R.id.btn_masters,
                R.id.btn_epxport_pdata, R.id.btn_assistant_department};
        Class<?>[] screens = {Profile.class, Clinic_List_Detail.class, MyDoctors.class, Preference.class,
                MasterActivity.class, ExportData.class, DepartmentAssistant.class};
        List<String> opened = new ArrayList<>();
        for (int button : buttons) {
            // Visibility is asserted apart from the click, so a hidden entry fails here instead of
            // passing on its click alone; each started intent is taken at once, which keeps the
            // list in click order.
            assertEquals(View.VISIBLE, settings.findViewById(button).getVisibility());
            settings.findViewById(button).performClick();
            opened.add(TestServer.nextStarted().getComponent().getClassName());
        }
        List<String> expected = new ArrayList<>();
        for (Class<?> screen : screens)
            expected.add(screen.getName());
        // Comparing whole lists shows the full expected and opened order whenever a single screen
        // differs.
        assertEquals(expected, opened);
        // A clinic account (not a polyclinic) has no departments; the plain assistant entry is never shown.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_department).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_assistant).getVisibility());
    }

    @Test
    public void aFreeListingActivatesTheTrialBeforePreferences() throws Exception {
        // On this listing account Preferences shows the trial offer instead of starting
        // Preference, unlike the signed-in account of the other test.
        Home home = TestServer.listing("asha@example.com", "9876543210", "Rao Clinic", "IN");
        // MyPrefs is a single store for the whole application, so this handle taken from Home sees
        // what the settings screen writes.
        SharedPreferences prefs = home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SettingActivity settings = settings(home);
        settings.findViewById(R.id.btn_preferences).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the opening words of the message are matched, so the rest of the offer text can
        // change without breaking the test.
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString()
                .startsWith("To access this feature please activate the trial"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Activation completes asynchronously, so the test polls for the Trial marker; the expiry
        // key is read through the app's own constant, and 30 is the day count stored.
        TestServer.await(() -> "trial".equals(prefs.getString("Trial", "")));
        assertEquals("30", prefs.getString(com.talsato.global.Global_Variable_Methods.expirydaycount, ""));

        // A second click with the trial active starts Preference straight away, with no dialog.
        settings.findViewById(R.id.btn_preferences).performClick();
        assertEquals(Preference.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }
}
