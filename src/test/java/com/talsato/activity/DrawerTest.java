/*
 * Drives each row of Home's navigation drawer and checks the screen or intent it starts, along
 * with what the server then holds. Before each test, setUp signs a doctor in through TestServer
 * and keeps three things: the Home activity, the application, and the doctor's id read from the
 * "U_Id" preference. The tests build their expected referral codes and server lookups from that
 * id. For each row, drawerItem lays out the drawer list and clicks the row at that position.
 * TestServer.nextStarted and TestServer.open then pick up the started intent and bring up its
 * activity, and TestServer.await holds the test until asynchronous work has shown its result.
 */
package com.talsato.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The items of Home's drawer, for a doctor: refer, rewards, share, about, feedback, release notes, log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Home home;
    private String docId;
    private Application app;

    @Before
    public void setUp() throws Exception {
        home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        app = RuntimeEnvironment.getApplication();
        // getString falls back to "" when sign-in stored no U_Id, so every expectation below
        // depends on sign-in having written this key first.
        docId = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("U_Id", "");
    }

    /** Taps the drawer's row at this position. */
    static void drawerItem(Home home, int position) {
        // The fragment's root view is cast directly to RecyclerView, so the drawer fragment's
        // layout must be the list itself rather than a container around it.
        RecyclerView list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer1).getView();
        // RecyclerView creates view holders only during layout, and nothing lays it out in a
        // headless test, so it is measured and laid out at a fixed tall size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 560, 2000);
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so a
        // position beyond the laid-out area fails here with a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The page that a WebView of the app loaded, as the replacement serves it. */
    static String loadedPage(android.webkit.WebView view) {
        // Robolectric's WebView records the URL passed to it but fetches nothing, so the page at
        // that URL is requested again with an empty form map.
        return RequestManager.sendPost(shadowOf(view).getLastLoadedUrl(), new HashMap<>());
    }

    /**
     * Robolectric's package manager can't register the package monitor that ReferActivity's
     * ShareActionProvider sets up; on a device this registers a listener and nothing more.
     */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        @Implementation
        protected void register(Context context, Looper thread, boolean externalStorage) {
        }
    }

    @Test
    @Config(shadows = ShadowPackageMonitor.class)
    public void referShowsTheCodeAndSharesTheLink() throws Exception {
        drawerItem(home, 1);
        ReferActivity refer = TestServer.open(TestServer.nextStarted());
        TextView code = refer.findViewById(R.id.tv_ref_code);
        // The code is not on screen when the activity opens, so the test waits for the TextView to
        // have text before comparing it.
        TestServer.await(() -> code.length() > 0);
        assertEquals("TS" + docId, code.getText().toString());

        refer.findViewById(R.id.btn_refer_now).performClick();

        // The button starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT. For a doctor id of 12, its text must end in "referrer=TS12".
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("referrer=TS" + docId));
    }

    @Test
    public void myRewardsListsTheDoctorsWhoRegisteredWithTheCode() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add-main");
        form.put("doc_first_name", "Ravi");
        form.put("doc_last_name", "Kumar");
        form.put("doc_email", "ravi@example.com");
        form.put("doc_mobile", "9000000001");
        // The code is posted in lower case while the Refer screen shows "TS" in upper case, and
        // the rewards list is still expected to include this registration.
        form.put("ref_code", "ts" + docId);
        TestServer.post("doctor_registration", form);

        drawerItem(home, 2);
        MyRewardsActivity rewards = TestServer.open(TestServer.nextStarted());
        ListView friends = rewards.findViewById(R.id.lv_friends);
        // The list has no adapter until its data arrives, so the adapter's presence marks the
        // moment the rows can be read.
        TestServer.await(() -> friends.getAdapter() != null);

        assertEquals(1, friends.getAdapter().getCount());
        // getView builds the first row directly from the adapter, so its text can be read without
        // laying out the ListView.
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("listing", ((TextView) row.findViewById(R.id.friend_status)).getText().toString());
        // The single referred doctor has status "listing", and the reward total is expected to
        // stay "0".
        assertEquals("0", ((TextView) rewards.findViewById(R.id.tv_reward)).getText().toString());
    }

    @Test
    public void shareSendsTheAppsLink() {
        drawerItem(home, 3);
        // Sharing is read from the application's queue of started activities rather than through
        // TestServer.nextStarted, because no new screen is expected.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Global_Variable_Methods.ShareLink, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheServersPage() throws Exception {
        drawerItem(home, 4);
        Intent next = TestServer.nextStarted();
        // The "web" extra selects which page the shared web screen shows.
        assertEquals("about", next.getStringExtra("web"));
        // WebView here is the app's activity in this package, which is why loadedPage names
        // android.webkit.WebView in full.
        WebView about = TestServer.open(next);
        assertTrue(loadedPage(about.findViewById(R.id.webView2)).contains("<h1>About Talsato</h1>"));
    }

    @Test
    public void feedbackIsKeptByTheServer() throws Exception {
        drawerItem(home, 5);
        Feedback feedback = TestServer.open(TestServer.nextStarted());
        ((EditText) feedback.findViewById(R.id.et_message)).setText("The calendar is handy");

        feedback.findViewById(R.id.btn_submit).performClick();

        // The toast appears only after the submission is handled, so the test waits for any toast
        // before reading the latest one's text.
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        // The server row is found by its message text, and its doc_id must be the signed-in
        // doctor's.
        assertEquals(docId, TestServer.server.row("feedback", "message", "The calendar is handy").get("doc_id").getAsString());
    }

    @Test
    public void releaseNotesShowTheServersNotes() throws Exception {
        drawerItem(home, 6);
        ReleaseNote notes = TestServer.open(TestServer.nextStarted());
        assertTrue(loadedPage(notes.findViewById(R.id.webView_release_note)).contains("<h2>Version 8.0</h2>"));
    }

    @Test
    public void logOutClearsTheDataAndOpensLogin() throws Exception {
        // Sign-in must already have registered the doctor's push id; otherwise the removal checked
        // below would prove nothing.
        assertTrue(TestServer.server.pushIds.containsKey(docId));

        drawerItem(home, 7);

        assertEquals(Login.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        // The push id is removed asynchronously, so the test waits for it after the Login screen
        // has started.
        TestServer.await(() -> !TestServer.server.pushIds.containsKey(docId));
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("y", prefs.getString("isInstalled", ""));
        // Of everything sign-in stored, only isInstalled="y" may remain in the preferences file.
        assertEquals(1, prefs.getAll().size());
        assertFalse(new DBHelper(app).getAllClinics(docId).contains("Rao Clinic"));
        assertTrue(home.isFinishing());
    }
}
