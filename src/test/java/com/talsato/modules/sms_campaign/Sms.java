package com.talsato.modules.sms_campaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.activity.Home;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.StoredAccounts;
import appserver.TestServer;
import gcm.GCMBaseIntentService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The SMS campaign tests' set-up and steps: an account with patients, and the way through SmsMain. */
final class Sms {

    static final String PHONE = "02226001234", LAKE_PHONE = "02226009999";

    static Home signIn(String clinicPhone, String country) throws Exception {
        return signIn(clinicPhone, country, false);
    }

    private Sms() {
    }

    /**
     * A new account (Dr. Asha Rao, Rao Clinic with this phone, in this country; and a clinic
     * "Lake Clinic", id 900, phone LAKE_PHONE, if asked) signed in through the splash, with its
     * trial started from Home's own dialog as TestServer.signIn does; the replacement's clock
     * stands on tomorrow, 09:30.
     */
    static Home signIn(String clinicPhone, String country, boolean lakeClinic) throws Exception {
        TestServer.start();
        TestServer.server.clock = Clock.fixed(LocalDate.now().plusDays(1).atTime(9, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        JsonObject clinic = TestServer.server.row("clinics", "doc_id", docId);
        clinic.addProperty("cli_phone_nbr1", clinicPhone);
        if (lakeClinic) {
            JsonObject lake = clinic.deepCopy();
            for (String[] pair : new String[][]{{"cli_id", "900"}, {"map_id", "901"}, {"cli_name", "Lake Clinic"}, {"cli_phone_nbr1", LAKE_PHONE}, {"default_clinic", "0"}})
                lake.addProperty(pair[0], pair[1]);
            TestServer.server.table("clinics").add(lake);
        }
        StoredAccounts.doctor(docId).addProperty("country_code_alpha2", country);
        Home home = TestServer.openHome(docId);
        home.findViewById(R.id.ll_patients).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "trial".equals(prefs(home).getString("Trial", "")));
        return home;
    }

    static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    static String clinicId(Activity activity) {
        return prefs(activity).getString("defaultclinicid", "");
    }

    /**
     * A paid account: its stored pay status set to paid by this test code (the replacement itself
     * never marks anything paid), and the push the app server then sends.
     */
    static void paid(Home home) throws Exception {
        StoredAccounts.doctor(prefs(home).getString("ParentId", "")).addProperty("doc_paystatus", "success");
        paidPush(home);
    }

    /** The push the app server sends once the account is paid for ("expiry_date2"), handed to the app's own GCMIntentService. */
    static void paidPush(Home home) throws Exception {
        Intent push = new Intent(GCMBaseIntentService.ACTION_MESSAGE).setClassName(home, GCMIntentService.class.getName());
        push.putExtra("key", "expiry_date2").putExtra("action", "set").putExtra("value",
                new JSONObject().put("expiry_date", "2027-12-31").put("doc_parent_id", prefs(home).getString("ParentId", "")).toString());
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        TestServer.await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** A patient of the signed-in account in a clinic. */
    static String patient(Activity activity, String name, String mobile, String clinicId) throws Exception {
        return patient(prefs(activity).getString("U_Id", ""), name, mobile, clinicId);
    }

    /** A patient of a doctor's account in a clinic, stored through patient_update (set-up); its p_id. */
    static String patient(String docId, String name, String mobile, String clinicId) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", docId);
        form.put("clinic_id", clinicId);
        form.put("p_name", name);
        form.put("p_mobile_no", mobile);
        return TestServer.post("patient_update", form).getString("p_id");
    }

    /** Home's SMS tile: SmsMain. */
    static SmsMain open(Home home) throws Exception {
        home.findViewById(R.id.ll_smscampaign).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(SmsMain.class.getName(), next.getComponent().getClassName());
        return TestServer.open(next);
    }

    /** Types the message and taps Submit: the preview dialog. */
    static Dialog preview(SmsMain main, String message) {
        ((TextView) main.findViewById(R.id.et_message)).setText(message);
        main.findViewById(R.id.btn_submit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The preview's OK, and the confirmation that follows once the replacement has answered. */
    static AlertDialog send(Dialog preview) throws Exception {
        preview.findViewById(R.id.smspopupok).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A screen that SmsMain started for a result, once it has finished, hands its result back. */
    static void returnTo(Activity parent, Intent started, Activity child) throws Exception {
        TestServer.await(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The campaigns the replacement keeps. */
    static List<JsonObject> campaigns() {
        return TestServer.server.table("sms_campaigns");
    }

    /** The messages queued for a patient, oldest first. */
    static List<String> messages(String pId) {
        List<String> found = new ArrayList<>();
        TestServer.server.rows("patient_sms", "p_id", pId).forEach(sms -> found.add(sms.get("message").getAsString()));
        return found;
    }
}
