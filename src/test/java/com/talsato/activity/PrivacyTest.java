/*
 * Tests the privacy settings screen, opened from Home. Flipping a switch sends a change and then
 * reloads the settings, so each flip needs two replies. Link buttons start ACTION_VIEW intents,
 * and follow fetches each target with page, as a browser would, to check what it shows. The second
 * test switches to the policy tab and checks that the asset it names is a PDF.
 */
package com.talsato.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy (PrivacySettingActivity, from Home's toolbar): the listing and public-website switches, and the policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** The page at a URL, fetched as a browser or WebView would: a GET, or a form's POST when form is given. */
    static String page(String url, String form) throws Exception {
        // When no form is given, HttpURLConnection sends a GET by default.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // Setting doOutput and writing a body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Getting the input stream sends the request. On an error status it throws instead of
        // returning the body.
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8, and try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Home's privacy icon: the screen, with the stored settings loaded. */
    private static PrivacySettingActivity open(Home home) throws Exception {
        home.findViewById(R.id.iv_notification).performClick();
        PrivacySettingActivity privacy = TestServer.open(TestServer.nextStarted());
        MastersFlow.reply();
        return privacy;
    }

    /** Taps a button that opens a link; the page the browser is sent to. */
    private static String follow(PrivacySettingActivity privacy, int button) throws Exception {
        privacy.findViewById(button).performClick();
        // Robolectric records the intents the activity starts but does not run them, so the link's
        // URL is taken from the intent and fetched here.
        Intent view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return page(view.getDataString(), null);
    }

    @Test
    public void theSwitchesShowAndChangeWhatIsStored() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        PrivacySettingActivity privacy = open(home);
        Switch listed = privacy.findViewById(R.id.sw_list), website = privacy.findViewById(R.id.sw_public);
        // By default the profile is listed and the public website is off, so the public-page
        // button is hidden.
        assertTrue(listed.isChecked());
        assertFalse(website.isChecked());
        assertEquals(View.GONE, privacy.findViewById(R.id.btn_view_public).getVisibility());
        // The listing page shows the clinic name from sign-in.
        assertTrue(follow(privacy, R.id.btn_view_list).contains("Rao Clinic"));

        // each switch's reply is followed by a reload of the stored settings
        website.performClick();
        MastersFlow.reply();
        MastersFlow.reply();
        // The public-page button appears only after the reload reply.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.btn_view_public).getVisibility());
        assertTrue(follow(privacy, R.id.btn_view_public).contains("<h1>Dr. Asha Rao</h1>"));
        listed.performClick();
        MastersFlow.reply();
        MastersFlow.reply();
        // With listing turned off, the button for the listing page is hidden.
        assertEquals(View.GONE, privacy.findViewById(R.id.btn_view_list).getVisibility());

        PrivacySettingActivity again = open(home);
        // The reopened screen loads the stored state: listing off, website on.
        assertFalse(((Switch) again.findViewById(R.id.sw_list)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_public)).isChecked());
        // The listing switch and the preference "List my profile" are one setting.
        SettingActivity settings = SettingsTest.settings(home);
        // These are the same steps as PreferenceTest's open: tap, open the started intent, and
        // wait for the load reply.
        settings.findViewById(R.id.btn_preferences).performClick();
        Preference preference = TestServer.open(TestServer.nextStarted());
        MastersFlow.reply();
        assertFalse(((android.widget.CheckBox) preference.findViewById(R.id.chbx_list_profile)).isChecked());
    }

    @Test
    public void thePolicyTabShowsThePolicyFromTheAsset() throws Exception {
        PrivacySettingActivity privacy = open(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        // The settings panel shows first; tapping the policy tab hides it and shows the policy
        // panel.
        assertEquals(View.GONE, privacy.findViewById(R.id.ll_main_policy).getVisibility());
        privacy.findViewById(R.id.ll_policy).performClick();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.ll_main_policy).getVisibility());
        assertEquals(View.GONE, privacy.findViewById(R.id.ll_main_setting).getVisibility());
        // pdfview is a TextView whose text names the asset file. The asset itself is then checked
        // for the "%PDF" header that every PDF file starts with.
        assertTrue(((TextView) privacy.findViewById(R.id.pdfview)).getText().toString().contains("privacy_policy_pdf.pdf"));
        try (InputStream policy = privacy.getAssets().open("privacy_policy_pdf.pdf")) {
            assertEquals("%PDF", new String(policy.readNBytes(4), StandardCharsets.US_ASCII));
        }
    }
}
