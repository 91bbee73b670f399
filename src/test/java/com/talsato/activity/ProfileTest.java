/*
 * Tests the doctor's Profile screen, opened from Settings and from the incomplete-profile prompt
 * that Home shows after sign-in. Each test edits fields and taps save, then waits for the activity
 * to finish before reading the stored account through account(), which posts to account_details.
 * The profilecomplete flag changes to "y" only when the full set of fields in FIELDS is filled. A
 * blank first name is rejected before anything is sent.
 */
package com.talsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talsato.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The doctor's profile (Profile): from Settings, and from Home's "profile incomplete" prompt. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * FIELDS and VALUES are parallel arrays: VALUES[i] is typed into FIELDS[i], so both must keep
     * the same length and order (nine each).
     */
    private static final int[] FIELDS = {R.id.et_dob, R.id.et_gender, R.id.et_qualification, R.id.et_reg_no,
            R.id.et_experience, R.id.et_address, R.id.et_city, R.id.et_state, R.id.et_pincode};
    private static final String[] VALUES = {"1980-04-12", "Female", "MBBS, MD", "MH-12345", "15", "12 Hill Road",
            "Pune", "Maharashtra", "411001"};

    /** The stored account, as the next account_details gives it. */
    private static JSONObject account() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("doc_id", MastersFlow.docId());
        // Only the first row of doctordetails is read.
        return TestServer.post("account_details", form).getJSONArray("doctordetails").getJSONObject(0);
    }

    private static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsShownEditedAndStored() throws Exception {
        SettingActivity settings = SettingsTest.settings(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        settings.findViewById(R.id.btn_myprofile).performClick();
        Profile profile = TestServer.open(TestServer.nextStarted());
        assertEquals("Profile", text(profile, R.id.title));
        // The contact block is built from the title joined to the full name, then the email and
        // the mobile, each followed by a newline.
        assertEquals("Dr.Asha Rao\nasha@example.com\n9876543210\n", text(profile, R.id.tv_profile_contact));
        assertEquals("Asha", text(profile, R.id.et_first_name));
        assertEquals("Rao", text(profile, R.id.et_last_name));

        ((EditText) profile.findViewById(R.id.et_last_name)).setText("Rao-Kulkarni");
        ((EditText) profile.findViewById(R.id.et_city)).setText("Pune");
        profile.findViewById(R.id.btn_save_profile).performClick();
        // A successful save finishes the activity. await polls until it does, so the server has
        // the data before account() is called.
        TestServer.await(profile::isFinishing);
        JSONObject stored = account();
        assertEquals("Rao-Kulkarni", stored.getString("doc_last_name"));
        assertEquals("Pune", stored.getString("b_city"));
        // Changing only the last name and city leaves the profile incomplete.
        assertEquals("n", stored.getString("profilecomplete"));

        settings.findViewById(R.id.btn_myprofile).performClick();
        Profile again = TestServer.open(TestServer.nextStarted());
        assertEquals("Rao-Kulkarni", text(again, R.id.et_last_name));
        assertEquals("Pune", text(again, R.id.et_city));
    }

    @Test
    public void theIncompletePromptLeadsToAProfileThatIsThenComplete() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        AlertDialog prompt = null;
        // Searches every shown dialog for the one with this message. If none matches, prompt stays
        // null and the click below throws, which fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(android.R.id.message);
            if (message != null && "Your profile is incomplete".equals(message.getText().toString()))
                prompt = (AlertDialog) shown;
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestServer.nextStarted();
        // The "c" extra opens the screen in completion mode, which shows the "Complete Profile"
        // title.
        assertEquals("c", next.getStringExtra("complete"));
        Profile profile = TestServer.open(next);
        assertEquals("Complete Profile", text(profile, R.id.title));

        for (int i = 0; i < FIELDS.length; i++)
            ((EditText) profile.findViewById(FIELDS[i])).setText(VALUES[i]);
        profile.findViewById(R.id.btn_save_profile).performClick();
        TestServer.await(profile::isFinishing);
        // Filling every field marks the profile complete, both on the server and in the "Profile"
        // entry of MyPrefs.
        assertEquals("y", account().getString("profilecomplete"));
        assertEquals("y", home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Profile", ""));
        assertEquals("MH-12345", account().getString("reg_no"));
    }

    @Test
    public void aProfileWithoutAFirstNameIsNotSent() throws Exception {
        SettingActivity settings = SettingsTest.settings(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        settings.findViewById(R.id.btn_myprofile).performClick();
        Profile profile = TestServer.open(TestServer.nextStarted());
        EditText first = profile.findViewById(R.id.et_first_name);
        // A single space counts as empty, so the first name is trimmed before it is checked.
        first.setText(" ");
        profile.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("Please enter first name", first.getError().toString());
        // The screen stays open and the server keeps the old first name.
        assertFalse(profile.isFinishing());
        assertEquals("Asha", account().getString("doc_first_name"));
    }
}
