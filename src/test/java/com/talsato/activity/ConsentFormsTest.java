/*
 * Runs the consent-form master end to end for a doctor with two clinics: add a form, edit it to
 * cover both clinics, then delete it. Each step starts the next activity from the intent the
 * previous one started and opens it by hand. `returnTo` waits for the form's reply and feeds the
 * form's result back to the master's list. The list rows read "name\nclinic…", one line per
 * clinic, and are checked after each step.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Consent forms: Masters, ConsentFormMasterActivity's list and AddConsentFormActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFormsTest {

    @Test
    public void aFormIsAddedForTheClinicMovedToBothClinicsAndDeleted() throws Exception {
        // Signing in creates the doctor with Rao Clinic; Lake Clinic is added to the same doctor,
        // so the clinic picker later has a second entry.
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        MastersFlow.addClinics(MastersFlow.docId(), "Lake Clinic");
        ActivityController<Activity> master = MastersFlow.openMaster(home, "Consent Forms", ConsentFormMasterActivity.class);
        ListView forms = master.get().findViewById(R.id.lv_consent_forms);
        // The list starts empty, and the master activity stays open for the whole test.
        assertEquals(List.of(), MastersFlow.rows(forms));

        master.get().findViewById(R.id.btn_add_consent).performClick();
        Intent request = MastersFlow.next(AddConsentFormActivity.class);
        AddConsentFormActivity form = TestServer.open(request);
        // A new form is tied to the current clinic, Rao Clinic.
        assertEquals("Rao Clinic", ((TextView) form.findViewById(R.id.tv_clinicname)).getText().toString());
        ((EditText) form.findViewById(R.id.et_name)).setText("Surgery consent");
        ((EditText) form.findViewById(R.id.et_consent_text)).setText("I agree to the procedure.");
        form.findViewById(R.id.btn_submit).performClick();
        // The master list only changes once the form's result is handed back.
        returnTo(master, request, form);
        assertEquals(List.of("Surgery consent\nRao Clinic"), MastersFlow.rows(forms));

        MastersFlow.tapRow(forms, "Surgery consent\nRao Clinic");
        request = MastersFlow.next(AddConsentFormActivity.class);
        form = TestServer.open(request);
        // Once a form exists its name field is disabled, and only the text and clinics can change.
        assertFalse(form.findViewById(R.id.et_name).isEnabled());
        assertEquals("I agree to the procedure.", ((EditText) form.findViewById(R.id.et_consent_text)).getText().toString());
        form.findViewById(R.id.tv_clinicname).performClick();
        Intent pick = MastersFlow.next(ClinicList.class);
        ClinicList clinics = TestServer.open(pick);
        MastersFlow.tick(clinics.findViewById(R.id.lvcliniclist), "Lake Clinic");
        clinics.findViewById(R.id.btn_done_cliniclist).performClick();
        // The ClinicList result is delivered to the form by hand, just as the form's result goes
        // to the master.
        shadowOf(form).receiveResult(pick, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());
        ((EditText) form.findViewById(R.id.et_consent_text)).setText("I agree to the procedure and its risks.");
        form.findViewById(R.id.btn_submit).performClick();
        returnTo(master, request, form);
        // After the edit the row has a third line, Lake Clinic, and the server row carries the new
        // consent text.
        assertEquals(List.of("Surgery consent\nRao Clinic\nLake Clinic"), MastersFlow.rows(forms));
        assertEquals("I agree to the procedure and its risks.",
                TestServer.server.row("consent_forms", "consent_name", "Surgery consent").get("consent_text").getAsString());

        MastersFlow.tapRow(forms, "Surgery consent\nRao Clinic\nLake Clinic");
        request = MastersFlow.next(AddConsentFormActivity.class);
        form = TestServer.open(request);
        form.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(master, request, form);
        assertEquals(List.of(), MastersFlow.rows(forms));
    }

    /** Waits for the form's reply, which closes it, and hands its result to the list. */
    private static void returnTo(ActivityController<Activity> master, Intent request, Activity form) throws InterruptedException {
        // Only the reply finishes the form. The finishing check fails if the server reply never
        // closed it.
        MastersFlow.reply();
        assertEquals(true, form.isFinishing());
        // The original request intent is passed so the master matches the result to the request it
        // made.
        shadowOf(master.get()).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }
}
