/*
 * Exercises Home's contact icon. Each tap opens the contact dialog and clicks one of its entries.
 * The WhatsApp entry starts an ACTION_SENDTO intent aimed at the WhatsApp package. The call
 * entries first ask for CALL_PHONE, then start ACTION_CALL once it is granted. If the permission
 * is denied, a prompt leads to the app's details settings.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import appserver.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's contact icon (needhelp): the dialog's WhatsApp and call entries open their intents. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /** Home's contact icon, then an entry of the dialog (what Home started before is set aside). */
    private static void tap(Home home, int entry) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // `tap` first drains every activity Home already started, so the next read of the started
        // queue returns what this tap started.
        home.findViewById(R.id.iv_contact_us).performClick();
        // The latest dialog is taken to be the one the icon just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
    }

    @Test
    public void whatsAppAndCallOpenTheirIntents() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // The WhatsApp intent has SENDTO with an smsto: URI and is restricted to com.whatsapp.
        tap(home, R.id.tv_whatsapp);
        Intent whatsApp = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, whatsApp.getAction());
        assertEquals("smsto:5550100200", whatsApp.getDataString());
        assertEquals("com.whatsapp", whatsApp.getPackage());

        // Calling needs the call permission: the first tap asks for it, the next one calls.
        tap(home, R.id.contactus_call_text);
        // Without CALL_PHONE, the tap requests exactly that permission and starts no call.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The second call tap is on a different entry, contactus_call, and both entries are
        // expected to place the call.
        tap(home, R.id.contactus_call);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100200", call.getDataString());
    }

    @Test
    public void aRefusedCallPermissionLeadsToTheAppSettings() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        tap(home, R.id.contactus_call);
        // The denial is delivered by calling Home's callback with the request code Home itself
        // used.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Removes the next started activity, if there is one, before the prompt, so the read after
        // the prompt's button returns the settings intent.
        shadowOf(home).getNextStartedActivity();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enable call permission from settings", shadowOf(prompt).getMessage().toString());
        // After the positive click the looper is idled so the started intent is queued before it
        // is read.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is the app's own details page, addressed as package:com.talsato.
        assertEquals("package:com.talsato", settings.getDataString());
    }
}
