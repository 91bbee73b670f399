/*
 * Follows Home's subscribe link to each payment path and asserts that none of them changes the
 * account's pay status. Status is read back both from MyPrefs and, through payStatus(), from the
 * server's doc_paystatus endpoint. subscribe() clicks the link, checks which payment screen the
 * account's country chose and waits until the total is filled in. The subscription-page tests
 * instead build WebViewActivity with the extras the link would pass and fetch the page and its
 * redirect through PrivacyTest.page. They then call the WebView client's page-finished callback by
 * hand so the activity reacts as if the redirect had loaded.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsato.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscribing (Home's subscribe link): Payment_Screen with the Instamojo checkout in India,
 * Payment_Screen_GooglePlay elsewhere, and the subscription page (WebViewActivity). Every attempt
 * ends unpaid and leaves the account's pay status as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** The pay status the replacement keeps for the account (doc_paystatus.php). */
    private static String payStatus() throws Exception {
        // The form asks for the doc_subscription status of the signed-in doctor; anything but
        // resp_status "0" fails the test, so a refused lookup can never be mistaken for a status.
        HashMap<String, String> form = new HashMap<>();
        form.put("type", "doc_subscription");
        form.put("doc_id", MastersFlow.docId());
        JSONObject answer = TestServer.post("doc_paystatus", form);
        assertEquals("0", answer.getString("resp_status"));
        return answer.getString("doc_paystatus");
    }

    private static String text(android.app.Activity screen, int id) {
        // Assumes the id names a TextView; a missing view throws instead of reading as empty.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Home's subscribe link: the subscription screen, with its plan loaded. */
    private static <T extends android.app.Activity> T subscribe(Home home, Class<T> screen) throws Exception {
        // An empty total means the plan has not been shown yet, so the await holds back every
        // field check until it is filled.
        home.findViewById(R.id.clickhere).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = TestServer.open(next);
        TestServer.await(() -> !text(opened, R.id.total).isEmpty());
        return opened;
    }

    @Test
    public void theInstamojoCheckoutFailsAndTheTrialStays() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        Payment_Screen payment = subscribe(home, Payment_Screen.class);
        assertEquals("Talsato Clinic", text(payment, R.id.planname));
        assertEquals("Yearly", text(payment, R.id.validity));
        assertEquals("6000", text(payment, R.id.amount));
        assertEquals("Additional clinics(0)", text(payment, R.id.tv_additional_clinics));
        assertEquals("600", text(payment, R.id.tv_discount));
        // The figures chain together: plan 6000 less the 600 discount gives 5400, 18% tax on 5400
        // gives 972, and 5400 + 972 gives the 6372 total; zero additional clinics add nothing.
        assertEquals("972", text(payment, R.id.taxes));
        assertEquals("6372", text(payment, R.id.total));

        // Paying fails in this build with a toast; the screen stays open, and both the server
        // status and the local Trial marker still read trial.
        payment.findViewById(R.id.btnpayment).performClick();
        assertEquals("Failed: Payments are not available in this build", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
        assertEquals("trial", payStatus());
        SharedPreferences prefs = home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("trial", prefs.getString("Trial", ""));
    }

    @Test
    public void outsideIndiaPlayBillingIsUnavailableAndTheListingStays() throws Exception {
        // A US listing is sent to Payment_Screen_GooglePlay instead of Payment_Screen, and its
        // listing status must survive the failed billing attempt.
        Home home = TestServer.listing("ann@example.com", "2025550123", "Lee Clinic", "US");
        Payment_Screen_GooglePlay payment = subscribe(home, Payment_Screen_GooglePlay.class);
        assertEquals("Talsato Clinic", text(payment, R.id.planname));
        // No Indian GST outside India: the plan less the first-year discount.
        assertEquals("5400", text(payment, R.id.total));

        payment.findViewById(R.id.btn_subscribe).performClick();
        // The whole toast, response name included, is matched exactly.
        assertEquals("Google Play billing is not available on this device (response: Billing Unavailable)",
                ShadowToast.getTextOfLatestToast());
        assertEquals("listing", payStatus());
    }

    /** The subscription page for the yearly plan, as Home's subscribe link opens it. */
    private static WebViewActivity subscriptionPage() {
        // Built from an intent with plan 1, amount 6372 and the username, skipping Home; setup()
        // takes the activity through resume, so its WebView has already been asked to load the
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("plan", "1").putExtra("amount", "6372").putExtra("username", "asha@example.com");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void theSubscriptionPageReturnsToHomeUnpaid() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        WebViewActivity subscription = subscriptionPage();
        WebView web = subscription.findViewById(R.id.webview);
        // The expected URL carries the doctor id, amount, plan and mob=mob in that order, so any
        // change to the query string the app builds fails here.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(TestServer.server.baseUrl() + "web_api/mob_subscribe.php?id=" + MastersFlow.docId()
                + "&amount=6372&plan=1&mob=mob", url);
        // The shadow WebView only records the URL, so the page is fetched separately to check what
        // the server serves for it.
        String page = PrivacyTest.page(url, null);
        // The page text is the assertion message, so a failure prints what the server actually
        // sent.
        assertTrue(page, page.contains("Asha Rao, your plan: trial") && page.contains("Yearly: 6372"));

        // The page's Pay button: the form is posted to redirect.php, which received no payment.
        assertTrue(page.contains("<form method=\"post\" action=\"subscribe/redirect.php\">"));
        String redirect = TestServer.server.baseUrl() + "web_api/subscribe/redirect.php";
        // The Pay form's post is sent by hand, with the same doctor id and amount the page was
        // opened with.
        String paid = PrivacyTest.page(redirect, "id=" + MastersFlow.docId() + "&amount=6372");
        assertTrue(paid, paid.contains("No payment was received. Your plan stays: trial."));
        // Robolectric does not call WebViewClient callbacks by itself; reaching the redirect URL
        // is the trigger checked here, after which the activity starts Home and finishes.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        Intent next = TestServer.nextStarted();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(subscription.isFinishing());
        // Neither the local Trial marker nor the server status moved off trial.
        assertEquals("trial", home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Trial", ""));
        assertEquals("trial", payStatus());
    }

    @Test
    public void withoutPhoneStatePermissionTheSubscriptionPageStillReturnsToHome() throws Exception {
        // Only the sign-in matters here; the Home it returns is not needed.
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        WebViewActivity subscription = subscriptionPage();
        // The permission is withdrawn after setup, so only the page-finished handling runs without
        // phone-state access, and it must still return to Home with the status unchanged.
        shadowOf(subscription.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        WebView web = subscription.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, TestServer.server.baseUrl() + "web_api/subscribe/redirect.php");
        assertEquals(Home.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        assertEquals("trial", payStatus());
    }
}
