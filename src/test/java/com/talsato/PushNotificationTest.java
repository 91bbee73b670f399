/*
 * Tests that a delivered push posts a notification with the given text, the app's name as title
 * and the auto-cancel flag, and that a tap opens the screen named by the push's redirect key. Each
 * test builds a push with the Push helpers, delivers it, reads the posted notification and gets
 * the intent its tap would start. Some tests then open that intent through TestServer to check the
 * screen's content, or read the preferences the push wrote. The version test depends on order: the
 * first delivery of a version sets the dialog flag, and a repeat of the same version clears it.
 */
package com.talsato;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.activity.Clinic_List_Detail;
import com.talsato.activity.GroupPatientsList;
import com.talsato.activity.Home;
import com.talsato.activity.MyDoctors;
import com.talsato.activity.Preference;
import com.talsato.activity.Profile;
import com.talsato.modules.accounts.Expense_Home;
import com.talsato.modules.accounts.Income_Home;
import com.talsato.modules.appointments.AppointmentDetails;
import com.talsato.modules.appointments.NotifyCalendar;
import com.talsato.modules.patients.AddPatient;
import com.talsato.modules.patients.PatientList;
import com.talsato.modules.reports.ReportHome;
import com.talsato.modules.sms_campaign.SmsMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.TestServer;

import static com.talsato.Push.deliver;
import static com.talsato.Push.message;
import static com.talsato.Push.notification;
import static com.talsato.Push.prefs;
import static com.talsato.Push.tapOpens;
import static com.talsato.Push.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages that post a notification, and the screen that a tap on it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each push arrives while an account with one clinic, Rao
        // Clinic, is signed in.
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
    }

    /**
     * Reads the body text; if the notification has no EXTRA_TEXT, the toString call throws
     * NullPointerException.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachRedirectOpensItsScreen() throws Exception {
        // Each row pairs the redirect key sent with the push with the activity class a tap must
        // open. appts is the only key without the redirect_ prefix.
        Object[][] redirects = {{"appts", NotifyCalendar.class}, {"redirect_home", Home.class},
                {"redirect_patient_list", PatientList.class}, {"redirect_add_patient", AddPatient.class},
                {"redirect_profile", Profile.class}, {"redirect_preference", Preference.class},
                {"redirect_sms", SmsMain.class}, {"redirect_income", Income_Home.class},
                {"redirect_expense", Expense_Home.class}, {"redirect_report", ReportHome.class},
                {"redirect_clinic", Clinic_List_Detail.class}, {"redirect_doctor", MyDoctors.class}};
        for (Object[] redirect : redirects) {
            // Every key gets the same text, so only the tap target differs from one pass to the
            // next. The checks below expect notification() to return the one this delivery posted.
            deliver(message("Have a look", (String) redirect[0]));
            Notification notification = notification();
            assertEquals("Have a look", text(notification));
            assertEquals(Push.app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
            // FLAG_AUTO_CANCEL removes the notification from the shade when it is tapped.
            assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            Intent opens = tapOpens(notification);
            // The redirect key is the assertion message, so a failure names the key whose screen
            // was wrong.
            assertEquals((String) redirect[0], ((Class<?>) redirect[1]).getName(), opens.getComponent().getClassName());
            // Only the patient list and add-patient targets must carry Edit=n; the other screens'
            // extras are not checked.
            if (redirect[1] == PatientList.class || redirect[1] == AddPatient.class)
                assertEquals("n", opens.getStringExtra("Edit"));
        }
    }

    @Test
    public void addAppointmentNotificationOpensANewBooking() throws Exception {
        deliver(message("Book the follow-up visits", "redirect_add_appt"));
        Intent opens = tapOpens(notification());
        assertEquals(AppointmentDetails.class.getName(), opens.getComponent().getClassName());
        // This key is kept out of the table because its intent must also carry patient=n, and the
        // booking screen itself is opened below.
        assertEquals("n", opens.getStringExtra("patient"));
        // the screen sets itself up for a new booking: its clinic list is filled
        Activity booking = TestServer.open(opens);
        Spinner clinics = booking.findViewById(R.id.appointmentclinicselect);
        // The signed-in account has the single clinic Rao Clinic, so the booking spinner holds
        // exactly one entry.
        assertEquals(1, clinics.getAdapter().getCount());
    }

    @Test
    public void groupNotificationOpensTheGroupItNames() throws Exception {
        Intent push = message("3 patients joined Diabetics", "redirect_group");
        // The group's id and name travel as extras on the push intent itself, beside the message.
        push.putExtra("group_id", "7");
        push.putExtra("group_name", "Diabetics");
        deliver(push);
        Intent opens = tapOpens(notification());
        assertEquals(GroupPatientsList.class.getName(), opens.getComponent().getClassName());
        Activity group = TestServer.open(opens);
        // The group screen shows the name prefixed with "Group: ".
        assertEquals("Group: Diabetics", ((TextView) group.findViewById(R.id.tv_group_name)).getText().toString());

        Intent next = message("2 patients joined Seniors", "redirect_group");
        next.putExtra("group_id", "9");
        next.putExtra("group_name", "Seniors");
        deliver(next);
        // A second group push with other extras must lead to Seniors, so each tap target carries
        // the extras of its own push.
        assertEquals("Seniors", tapOpens(notification()).getStringExtra("group_name"));
    }

    @Test
    public void ratingPushAsksForARatingAndOpensHome() throws Exception {
        // value pairs field names with their values. The notification's text is rating_title, not
        // the key passed as the first argument.
        deliver(message("rating_dialog", value("rating_title", "Enjoying the app?", "rating_message", "Rate us on the store")));
        assertEquals("Enjoying the app?", text(notification()));
        assertEquals(Home.class.getName(), tapOpens(notification()).getComponent().getClassName());
        // The push also leaves showRateDialog=y and both rating texts in the shared preferences.
        assertEquals("y", prefs().getString("showRateDialog", ""));
        assertEquals("Enjoying the app?", prefs().getString("rating_title", ""));
        assertEquals("Rate us on the store", prefs().getString("rating_message", ""));
    }

    @Test
    public void versionPushOpensTheStoreAndHomeShowsTheUpgradeOnce() throws Exception {
        // Offers version 9.0 with the flag v9 and the text that Home's dialog must show.
        String upgrade = value("version_upgrade", "9.0", "version_flag", "v9", "version_msg", "Version 9 adds SMS templates");
        deliver(message("version_upgrade", upgrade));
        assertEquals("New version available", text(notification()));
        // The tap opens the app's store page by its package id, not an activity, so the data
        // string is checked instead of a component.
        assertEquals("https://play.google.com/store/apps/details?id=com.talsato", tapOpens(notification()).getDataString());
        assertEquals("y", prefs().getString("version_upgrade_dialog", ""));

        TestServer.open(new Intent(Push.app(), Home.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With version_upgrade_dialog=y, opening Home shows a dialog holding version_msg.
        assertEquals("Version 9 adds SMS templates", ((TextView) dialog.findViewById(R.id.tv_version_upgrade)).getText().toString());

        // the same version again clears the prompt instead of repeating it
        ((NotificationManager) Push.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications were cancelled first, so a null here proves this repeat posted nothing
        // new.
        deliver(message("version_upgrade", upgrade));
        assertNull(notification());
        assertEquals("n", prefs().getString("version_upgrade_dialog", ""));
        // After the repeat, version_flag holds xx instead of v9.
        assertEquals("xx", prefs().getString("version_flag", ""));
    }

    @Test
    public void aPushOfTheInstalledVersionShowsNothing() throws Exception {
        // A version_upgrade push offering 8.0 with an empty message posts no notification.
        deliver(message("version_upgrade", value("version_upgrade", "8.0", "version_flag", "v8", "version_msg", "")));
        assertNull(notification());
        // assertNotEquals accepts both an absent key and n, so either outcome passes.
        assertNotEquals("y", prefs().getString("version_upgrade_dialog", ""));
    }
}
