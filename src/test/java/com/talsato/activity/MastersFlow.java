package com.talsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.database.DBHelper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The masters' tests' way through the app: Home, Settings, Masters, and what a screen shows. */
final class MastersFlow {

    private MastersFlow() {
    }

    /** Home's Settings tile, Settings' Masters, then the master's button: the master's screen, resumed. */
    static ActivityController<Activity> openMaster(Home home, String button, Class<? extends Activity> screen) throws Exception {
        home.findViewById(R.id.ll_settings).performClick();
        SettingActivity settings = TestServer.open(next(SettingActivity.class));
        settings.findViewById(R.id.btn_masters).performClick();
        MasterActivity masters = TestServer.open(next(MasterActivity.class));
        find(masters.getWindow().getDecorView(), v -> v instanceof TextView && button.equals(((TextView) v).getText().toString())).performClick();
        ActivityController<Activity> list = start(next(screen));
        reply();
        return list;
    }

    /** The list's add icon: the Add screen, with the list paused under it. */
    static Activity openAdd(ActivityController<Activity> list, Class<? extends Activity> addScreen) throws Exception {
        list.get().findViewById(R.id.iv_add).performClick();
        Activity add = TestServer.open(next(addScreen));
        list.pause();
        return add;
    }

    /** The next screen the app started, which must be of this class. */
    static Intent next(Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = TestServer.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View find(View root, Predicate<View> which) {
        if (which.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), which);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Creates, starts and resumes the screen an intent names, keeping its controller. */
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits for the reply to the request the screen just sent (its progress dialog closes). */
    static void reply() throws InterruptedException {
        // a dialog button's click reaches its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.await(() -> !progress.isShowing());
    }

    /** The visible text of each row of a list, as its adapter shows it (header rows included). */
    static List<String> rows(ListView list) {
        return TestServer.rows(list);
    }

    /** The account signed in (U_Id). */
    static String docId() {
        return TestServer.docId();
    }

    static ListView list(Activity screen) {
        return (ListView) MastersFlow.find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(ListView list, String text) {
        int position = rows(list).indexOf(text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Ticks the checkbox of the list row on screen that shows this text. */
    static void tick(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(rows(list).indexOf(text) - list.getFirstVisiblePosition());
        find(row, v -> v instanceof CompoundButton).performClick();
    }

    /**
     * Gives the account more clinics (rows in the replacement's "clinics" table) and lets the app
     * load them as it does when Home opens again (its access refresh stores the clinic list).
     */
    static void addClinics(String docId, String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            JsonObject clinic = new JsonObject();
            clinic.addProperty("cli_id", String.valueOf(900 + i));
            clinic.addProperty("map_id", String.valueOf(950 + i));
            clinic.addProperty("cli_name", names[i]);
            clinic.addProperty("doc_id", docId);
            clinic.addProperty("central_doc_id", docId);
            clinic.addProperty("clinics_allowed", String.valueOf(names.length + 1));
            TestServer.server.table("clinics").add(clinic);
        }
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Home.class).setup();
        TestServer.await(() -> {
            try {
                return new JSONArray(new DBHelper(app).getAllClinics(docId)).length() == names.length + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
