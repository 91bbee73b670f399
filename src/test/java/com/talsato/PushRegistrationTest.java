/*
 * Tests device push registration with GCM. Signing in or opening a screen makes the push client
 * start a registration intent for GCMIntentService. Delivering that intent back makes the app send
 * the id to the test server, which keeps it in pushIds under the doctor's U_Id. Tests cover
 * registration before an account exists, an unconfirmed id sent again at the next splash start,
 * and an unregistration followed by a fresh id. They also cover error and deleted-message intents,
 * whose texts go out as DISPLAY_MESSAGE_ACTION broadcasts. app must be set, by signIn or the test
 * itself, before startedRegistration or displayed reads it.
 */
package com.talsato;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.talsato.activity.DocterReg;
import com.talsato.activity.MyActivity;
import com.talsato.utility.CommonUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

import appserver.TestServer;
import gcm.GCMBaseIntentService;
import gcm.GCMRegistrar;

import static com.talsato.Push.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's push registration: the splash asks for an id, the service sends it to the app server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Application app;
    /**
     * The signed-in doctor's U_Id, the key under which the server keeps that doctor's push id.
     */
    private String docId;

    private void signIn() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        app = Push.app();
        // Read after signing in, because U_Id only exists in the preferences once an account is
        // signed in.
        docId = Push.prefs().getString("U_Id", "");
    }

    /** The registration intent that the push client started for GCMIntentService. */
    private Intent startedRegistration() {
        // Each call takes the next service start off Robolectric's queue, so two calls see two
        // different starts, and the second gets null if only one was made.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, intent.getAction());
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void startTheSplash() {
        Robolectric.buildActivity(MyActivity.class).setup();
        // Advances the main looper by 2000 ms, so work the splash posted with a delay up to then
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** The texts that the service broadcast to the screens (CommonUtilities.displayMessage). */
    private List<String> displayed() {
        // Keeps only the broadcasts with DISPLAY_MESSAGE_ACTION and returns their EXTRA_MESSAGE
        // texts in the order they were sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(intent.getAction()))
                .map(intent -> intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE)).toList();
    }

    @Test
    public void theSplashRegistersTheDeviceAndTheServerKeepsItWithTheDoctor() throws Exception {
        signIn();
        // Signing in alone is enough for a registration start to be queued.
        Intent registration = startedRegistration();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertEquals(regId, registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID));
        // The id is stored on the device but not yet marked as sent, because the intent has not
        // reached the service.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        // Delivering the intent to the service is the step that sends the id to the server and
        // sets the registered flag.
        deliver(registration);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(regId, TestServer.server.pushIds.get(docId));
    }

    @Test
    public void registrationBeforeTheAccountIsKeptApartByTheServer() throws Exception {
        // No sign-in here: the server is only started, and the registration comes from the
        // DocterReg screen.
        TestServer.start();
        app = Push.app();
        Robolectric.buildActivity(DocterReg.class).setup();
        Intent registration = startedRegistration();
        deliver(registration);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // With no account yet, the server files the id under an empty doctor id.
        assertEquals(GCMRegistrar.getRegistrationId(app), TestServer.server.pushIds.get(""));
    }

    @Test
    public void anIdTheServerHasNotConfirmedIsSentAtTheNextStart() throws Exception {
        signIn();
        startedRegistration();
        String regId = GCMRegistrar.getRegistrationId(app);
        // The registration was taken but never delivered; clearing any entry means the check below
        // passes only if the splash sends the id again.
        TestServer.server.pushIds.remove(docId);

        startTheSplash();
        TestServer.await(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(regId, TestServer.server.pushIds.get(docId));
        // The stored id is re-sent without a new registration being started.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDroppedRegistrationLeavesTheServerAndTheNextStartRegistersAgain() throws Exception {
        signIn();
        deliver(startedRegistration());
        String regId = GCMRegistrar.getRegistrationId(app);

        Intent dropped = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        // An ACTION_REGISTRATION intent carrying the current id as EXTRA_UNREGISTERED reports the
        // drop.
        dropped.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId);
        deliver(dropped);
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertFalse(TestServer.server.pushIds.containsKey(docId));
        // The local id is cleared to an empty string, which is why the next start asks for a new
        // one.
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        startTheSplash();
        Intent again = startedRegistration();
        // The id from the new start differs from the dropped one.
        assertNotEquals(regId, again.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID));
        deliver(again);
        assertEquals(GCMRegistrar.getRegistrationId(app), TestServer.server.pushIds.get(docId));
    }

    @Test
    public void aRegistrationErrorIsShownToTheOpenScreens() throws Exception {
        signIn();
        Intent error = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        error.putExtra(GCMBaseIntentService.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
        // An EXTRA_ERROR registration is broadcast as "Error: " followed by the error code.
        deliver(error);
        assertEquals(List.of("Error: SERVICE_NOT_AVAILABLE"), displayed());
        // the splash's receiver wakes the screen for it
        TestServer.await(() -> ShadowPowerManager.getLatestWakeLock() != null);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        // The wake lock the receiver took has been released by the time the test reads it.
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void messagesTheServerDroppedAreCounted() throws Exception {
        signIn();
        Intent deleted = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
        deleted.putExtra(GCMBaseIntentService.EXTRA_MESSAGE_TYPE, "deleted_messages");
        // The deleted count arrives as a string extra and appears unchanged in the broadcast text.
        deleted.putExtra(GCMBaseIntentService.EXTRA_TOTAL_DELETED, "3");
        deliver(deleted);
        assertEquals(List.of("Server deleted 3 pending messages"), displayed());
    }
}
