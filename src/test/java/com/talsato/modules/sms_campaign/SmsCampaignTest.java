/*
 * Drives SmsMain end to end through the Sms helpers: each test signs in a fresh account on
 * TestServer, adds patients, marks the account paid or leaves it on its trial, then taps SmsMain's
 * radios and checkboxes. It reads the composed text from the preview dialog and then checks what
 * TestServer stored: one row per campaign in sms_campaigns and one queued text per patient in
 * patient_sms. Patients and payment are set up before Sms.open, since the paid test checks the
 * trial banner straight after opening.
 */
package com.talsato.modules.sms_campaign;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.TestServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing and sending a campaign on SmsMain: the trial rule, the final message, its limit. */
@RunWith(RobolectricTestRunner.class)
public class SmsCampaignTest {

    @Test
    public void aPaidAccountSendsItsMessageToEveryPatientOfTheClinic() throws Exception {
        // The default clinic is Rao Clinic with Sms.PHONE, so that name and number make up the
        // footer checked below.
        Home home = Sms.signIn(Sms.PHONE, "IN");
        String ravi = Sms.patient(home, "Ravi Kumar", "9800000001", Sms.clinicId(home));
        String meena = Sms.patient(home, "Meena Shah", "9800000002", Sms.clinicId(home));
        // Clinic "999" is not the signed-in clinic, so Kiran is the control who must get nothing;
        // this is why patient_count is expected to be 2, not 3.
        String other = Sms.patient(home, "Kiran Das", "9800000003", "999");
        Sms.paid(home);
        SmsMain main = Sms.open(home);
        assertEquals(View.GONE, main.findViewById(R.id.smsmaintrialtext).getVisibility());
        assertEquals("Rao Clinic", ((TextView) main.findViewById(R.id.title_patients)).getText().toString());

        // All patients, the "Dear" greeting and the clinic-name footer are chosen before the text
        // is typed, and the preview reflects all three.
        main.findViewById(R.id.rd_all).performClick();
        main.findViewById(R.id.chkbx_dear).performClick();
        main.findViewById(R.id.rd_clinic_name).performClick();
        Dialog preview = Sms.preview(main, "The clinic is closed on Monday.");
        // The preview and the stored final_message keep the literal "[Patient Name]" placeholder;
        // only the per-patient texts checked below carry the real name.
        assertEquals("Dear [Patient Name],\n\nThe clinic is closed on Monday.\n\nRegards,\nRao Clinic,\n" + Sms.PHONE,
                Sms.text(preview, R.id.smspopupmessahe));
        AlertDialog sent = Sms.send(preview);
        assertEquals(1, Sms.campaigns().size());
        JsonObject campaign = Sms.campaigns().get(0);
        assertEquals("2", campaign.get("patient_count").getAsString());
        assertEquals("Dear [Patient Name],\n\nThe clinic is closed on Monday.\n\nRegards,\nRao Clinic,\n" + Sms.PHONE,
                campaign.get("final_message").getAsString());
        // Ravi's queued text is the final message with "[Patient Name]" replaced by "Ravi Kumar",
        // and there is exactly one.
        assertEquals(List.of("Dear Ravi Kumar,\n\nThe clinic is closed on Monday.\n\nRegards,\nRao Clinic,\n" + Sms.PHONE), Sms.messages(ravi));
        assertEquals(1, Sms.messages(meena).size());
        assertEquals(0, Sms.messages(other).size());

        // The confirmation's positive button is what leaves the screen: it starts Home and
        // finishes SmsMain.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherClinicPickedSendsToItsPatientsOverItsOwnFooter() throws Exception {
        // The third argument adds Lake Clinic (id 900, Sms.LAKE_PHONE) beside the default clinic,
        // so there are two clinics to choose from.
        Home home = Sms.signIn(Sms.PHONE, "IN", true);
        String ravi = Sms.patient(home, "Ravi Kumar", "9800000001", Sms.clinicId(home));
        String kiran = Sms.patient(home, "Kiran Das", "9800000003", "900");
        Sms.paid(home);
        SmsMain main = Sms.open(home);
        // Tapping the clinic title starts ClinicList for a result, and the started intent is kept
        // so the result can be matched to it.
        main.findViewById(R.id.title_patients).performClick();
        Intent pick = TestServer.nextStarted();
        assertEquals(ClinicList.class.getName(), pick.getComponent().getClassName());
        ClinicList clinics = TestServer.open(pick);
        ListView list = clinics.findViewById(R.id.lvcliniclist);
        int lake = TestServer.rows(list).indexOf("Lake Clinic");
        // The click uses a row view built by the adapter at Lake Clinic's index, with that index
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(lake, null, list), lake, lake);
        // Robolectric does not hand a finished screen's result back by itself, so returnTo
        // delivers it to SmsMain against the intent it started.
        Sms.returnTo(main, pick, clinics);
        assertEquals("Lake Clinic", ((TextView) main.findViewById(R.id.title_patients)).getText().toString());
        // The radio label puts the clinic and phone on one line ("Lake Clinic, " + phone), whereas
        // the sent footer puts the phone on its own line.
        assertEquals("Regards,\nLake Clinic, " + Sms.LAKE_PHONE, ((TextView) main.findViewById(R.id.rd_clinic_name)).getText().toString());

        main.findViewById(R.id.rd_all).performClick();
        main.findViewById(R.id.rd_clinic_name).performClick();
        Sms.send(Sms.preview(main, "New timings from Monday."));
        // The campaign is stored under clinic 900, so only Kiran, who was added to that clinic,
        // receives it; the greeting was not ticked, so his text starts with the message itself.
        assertEquals("900", Sms.campaigns().get(0).get("clinic_id").getAsString());
        assertEquals(List.of("New timings from Monday.\n\nRegards,\nLake Clinic,\n" + Sms.LAKE_PHONE), Sms.messages(kiran));
        assertEquals(List.of(), Sms.messages(ravi));
    }

    @Test
    public void onTheTrialTheBannerShowsAndThePreviewSendsNothing() throws Exception {
        // This account is never marked paid, so it stays on the trial that signIn started.
        Home home = Sms.signIn(Sms.PHONE, "IN");
        String ravi = Sms.patient(home, "Ravi Kumar", "9800000001", Sms.clinicId(home));
        SmsMain main = Sms.open(home);
        assertEquals(View.VISIBLE, main.findViewById(R.id.smsmaintrialtext).getVisibility());

        main.findViewById(R.id.rd_all).performClick();
        main.findViewById(R.id.rd_doc_name).performClick();
        Dialog preview = Sms.preview(main, "Free eye camp on Sunday.");
        // The doctor-name footer is written "Dr.Asha Rao" with no space after the dot.
        assertEquals("Free eye camp on Sunday.\n\nRegards,\nDr.Asha Rao,\n" + Sms.PHONE, Sms.text(preview, R.id.smspopupmessahe));
        preview.findViewById(R.id.smspopupok).performClick();
        // Idling the main looper runs the work posted by the OK tap, so the checks below see its
        // outcome rather than the state before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.smspopuptrialtext).getVisibility());
        assertTrue(preview.isShowing());
        assertEquals(0, Sms.campaigns().size());

        // a paid push reaches the device while the stored account is still on its trial: the replacement refuses
        Sms.paidPush(home);
        // Clearing earlier toasts means the await can only be satisfied by a toast raised by this
        // second tap.
        ShadowToast.reset();
        preview.findViewById(R.id.smspopupok).performClick();
        TestServer.await(() -> "SMS campaigns need a paid subscription".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Sms.campaigns().size());
        assertEquals(List.of(), Sms.messages(ravi));
    }

    @Test
    public void theSavedDefaultClinicSignsWithItsOwnPhone() throws Exception {
        // The stored default clinic is switched before SmsMain opens, and commit writes it at
        // once, so SmsMain reads clinic 900 when it starts.
        Home home = Sms.signIn(Sms.PHONE, "IN", true);
        Sms.prefs(home).edit().putString("defaultclinicid", "900").putString("defaultclinicname", "Lake Clinic").commit();
        SmsMain main = Sms.open(home);
        assertEquals("Regards,\nLake Clinic, " + Sms.LAKE_PHONE, ((TextView) main.findViewById(R.id.rd_clinic_name)).getText().toString());
    }

    @Test
    public void theTileSaysComingSoonOutsideIndia() throws Exception {
        // With "AE" as the account's country, the SMS tile only shows a toast and starts nothing.
        Home home = Sms.signIn(Sms.PHONE, "AE");
        ShadowToast.reset();
        home.findViewById(R.id.ll_smscampaign).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Registration gives a doctor's clinic no phone: the footer then ends at the name. */
    @Test
    public void aClinicWithoutAPhoneSignsWithTheDoctorsNameAlone() throws Exception {
        // An empty clinic phone still leaves the comma and the newline after the name, so the
        // footer ends in "Dr.Asha Rao,\n".
        Home home = Sms.signIn("", "IN");
        String ravi = Sms.patient(home, "Ravi Kumar", "9800000001", Sms.clinicId(home));
        Sms.paid(home);
        SmsMain main = Sms.open(home);
        main.findViewById(R.id.rd_all).performClick();
        main.findViewById(R.id.rd_doc_name).performClick();
        Dialog preview = Sms.preview(main, "Free eye camp on Sunday.");
        assertEquals("Free eye camp on Sunday.\n\nRegards,\nDr.Asha Rao,\n", Sms.text(preview, R.id.smspopupmessahe));
        Sms.send(preview);
        assertEquals(List.of("Free eye camp on Sunday.\n\nRegards,\nDr.Asha Rao,\n"), Sms.messages(ravi));
        // The stored sms_footer records which radio was chosen ("doctor"), not the footer text.
        assertEquals("doctor", Sms.campaigns().get(0).get("sms_footer").getAsString());
    }

    /** "Dear [Patient Name]," takes 25 of the 125 characters; a longer message is refused before the preview. */
    @Test
    public void theGreetingLeavesAHundredCharacters() throws Exception {
        Home home = Sms.signIn(Sms.PHONE, "IN");
        SmsMain main = Sms.open(home);
        // The counter shows how many characters are left; with the doctor-name footer chosen, 110
        // typed characters leave 125 − 110 = 15.
        TextView count = main.findViewById(R.id.smsmaincounttext);
        main.findViewById(R.id.rd_all).performClick();
        main.findViewById(R.id.rd_doc_name).performClick();
        ((TextView) main.findViewById(R.id.et_message)).setText("x".repeat(110));
        assertEquals("15", count.getText().toString());
        main.findViewById(R.id.chkbx_dear).performClick();
        // Ticking the greeting takes another 25: 15 − 25 = −10.
        assertEquals("-10", count.getText().toString());

        ShadowToast.reset();
        // Whatever dialog was latest before the tap is kept, so if the next latest dialog is the
        // same one, no preview opened.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals("Message exceeds 100 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.chkbx_dear).performClick();
        assertEquals("15", count.getText().toString());
        // With the greeting unticked the count is back to 15, and the same 110 characters now
        // reach the preview with the footer added.
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals("x".repeat(110) + "\n\nRegards,\nDr.Asha Rao,\n" + Sms.PHONE,
                Sms.text(ShadowDialog.getLatestDialog(), R.id.smspopupmessahe));
    }
}
