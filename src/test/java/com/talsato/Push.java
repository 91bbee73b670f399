package com.talsato;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import appserver.TestServer;
import gcm.GCMBaseIntentService;

import static org.robolectric.Shadows.shadowOf;

/** The push tests' helpers: a message as the device receives it, handed to the app's service. */
final class Push {

    private Push() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return TestServer.prefs();
    }

    /** A message of the app server: its key, action "set" and value. */
    static Intent message(String key, String value) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
        intent.putExtra("key", key);
        intent.putExtra("action", "set");
        intent.putExtra("value", value);
        return intent;
    }

    /** A JSON object of the given keys and values. */
    static JSONObject row(Object... pairs) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    /** A message's JSON value for this account: doc_parent_id plus the given keys and values. */
    static String value(Object... pairs) throws Exception {
        return row(pairs).put("doc_parent_id", prefs().getString("ParentId", "")).toString();
    }

    /** Starts GCMIntentService with the intent, as the device does, and waits until it has handled it. */
    static void deliver(Intent intent) throws InterruptedException {
        intent.setClassName(app(), GCMIntentService.class.getName());
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** The notification the service posted (it always uses id 0), or null. */
    static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The intent that a tap on the notification starts. */
    static Intent tapOpens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
