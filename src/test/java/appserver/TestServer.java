package appserver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.talsato.activity.Home;
import com.talsato.activity.MyActivity;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.RequestManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app server's replacement on a free port (or -Dapp.server.port) and points the app at it. */
public class TestServer {

    public static AppServer server;

    /** A new replacement, with nothing stored, for each test. */
    public static AppServer start() throws IOException {
        if (server != null)
            server.stop();
        server = new AppServer(Integer.getInteger("app.server.port", 0));
        String base = server.baseUrl();
        Global_Variable_Methods.newphp = Global_Variable_Methods.newphphttps = base + "web_api/";
        Global_Variable_Methods.baseurl = Global_Variable_Methods.baseurlhttps = Global_Variable_Methods.portalurl = base;
        Global_Variable_Methods.doc_talsato = Global_Variable_Methods.doc_cliniciahttps = base + "doc_portal/";
        return server;
    }

    /** Lets background work finish and runs what it posts to the main looper, until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A form of field names and values, in pairs. */
    public static HashMap<String, String> form(String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return form;
    }

    /** The app's preferences ("MyPrefs"). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The doc_id of the user signed in on the device (its U_Id). */
    public static String docId() {
        return prefs().getString("U_Id", "");
    }

    /** Posts a form to an endpoint of the replacement, as the app does, and gives the JSON reply. */
    public static JSONObject post(String endpoint, HashMap<String, String> form) throws Exception {
        return new JSONObject(RequestManager.sendPost(server.baseUrl() + "web_api/" + endpoint + ".php", form));
    }

    /** The next activity of the app that was started, waiting for it; the intent that started it. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.talsato")))
                intent = shadowOf(app).getNextStartedActivity();
            next[0] = intent == null ? next[0] : intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** Creates, starts and shows the activity that an intent names. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A new account (doctor Asha Rao with a first clinic, password "secret"), registered as
     * DocterReg does; its doc_id. Further registration fields come in name/value pairs (e.g.
     * "polyclinic", "y").
     */
    public static String register(String email, String mobile, String clinic, String... fields) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add-main");
        form.put("doc_first_name", "Asha");
        form.put("doc_last_name", "Rao");
        form.put("doc_title", "Dr.");
        form.put("doc_email", email);
        form.put("doc_mobile", mobile);
        form.put("doc_password", "secret");
        form.put("doc_clinicname", clinic);
        form.put("country_code", "IN");
        for (int i = 0; i + 1 < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return post("doctor_registration", form).getString("doc_id");
    }

    /**
     * A stored account signed in as the app leaves it: the splash loads the account and opens
     * Home, and Home's access refresh stores the user access. Gives Home, at rest.
     */
    public static Home openHome(String docId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("isInstalled", "y").putString("U_Id", docId).commit();

        Robolectric.buildActivity(MyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, home).setup();
        await(() -> !prefs.getString(Global_Variable_Methods.country_code, "").isEmpty());
        return controller.get();
    }

    /**
     * A new account (doctor with a first clinic) on a fresh replacement, signed in through the
     * splash (openHome), with the trial started by a tap on a tile and "Activate now". Gives Home, at rest.
     */
    public static Home signIn(String email, String mobile, String clinic, String... fields) throws Exception {
        start();
        Home activity = openHome(register(email, mobile, clinic, fields));
        activity.findViewById(com.talsato.R.id.ll_patients).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        await(() -> "trial".equals(prefs.getString("Trial", "")));
        return activity;
    }

    /** A new account of a country (alpha-2 code), signed in at Home but still a free listing (no trial started). */
    public static Home listing(String email, String mobile, String clinic, String country) throws Exception {
        start();
        return openHome(register(email, mobile, clinic, "country_code", country));
    }

    /**
     * Another clinic of the doctor, a copy of its first clinic's row with this cli_id (map_id
     * cli_id + "1"), name and no default; the stored row (tests that need the app to know it run
     * Home's access refresh).
     */
    public static com.google.gson.JsonObject branch(String docId, String cliId, String name) {
        com.google.gson.JsonObject clinic = server.row("clinics", "doc_id", docId).deepCopy();
        clinic.addProperty("cli_id", cliId);
        clinic.addProperty("map_id", cliId + "1");
        clinic.addProperty("cli_name", name);
        clinic.addProperty("default_clinic", "0");
        server.table("clinics").add(clinic);
        return clinic;
    }

    /** What Clinic_List_Detail stores when the server approves no clinic for the account. */
    public static void storeNoClinic() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.deleteClinic();
        db.insertClinic(docId(), "[]");
    }

    /** The visible text of each row of a list, as its adapter shows it (header rows included): its text views joined by spaces. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(text(adapter.getView(i, null, list)));
        return rows;
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty())
                    text.append(text.length() == 0 ? "" : " ").append(part);
            }
        return text.toString();
    }
}
