/*
 * Robolectric tests of the add and edit patient screen, run against the test server. The screen
 * opens from the patient list for a new patient, from the dashboard's Edit Profile entry, or
 * directly with a p_id and an Edit extra of "y". Each test signs in and seeds what it needs
 * through the Patients helpers, server posts or edits to server rows. It then fills the form with
 * setText calls, submits, and checks both the next started screen with its extras and the stored
 * patient row. The cases cover the full form, clinic-set patient numbers and their clashes,
 * editing, consents, deletion with appointments, photo and attachment uploads, family links, known
 * mobile numbers and the consent step after adding.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.ConsentAgreementActivity;
import com.talsato.activity.ConsentPreview;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.LanguagePojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPatientTest {


    /** The add screen from the list, once its clinic and patient number have arrived. */
    private static AddPatient openAdd(PatientList list) throws Exception {
        list.findViewById(R.id.addpatient).performClick();
        AddPatient add = TestServer.open(TestServer.nextStarted());
        // The clinic name label fills asynchronously; once it has text, the clinic and patient
        // number have loaded and the form is ready.
        TestServer.await(() -> ((TextView) add.findViewById(R.id.tv_clinicname_addpatient)).getText().length() > 0);
        return add;
    }

    /**
     * Sets a field's text in one call; text watchers on the field still run, and the known-mobile
     * test relies on this to start its lookup.
     */
    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The edit screen of a patient, once the patient has loaded. */
    private static AddPatient openEdit(String pId) throws Exception {
        // A p_id extra together with Edit set to "y" opens the screen in edit mode for that
        // patient.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPatient.class).putExtra("p_id", pId).putExtra("Edit", "y");
        AddPatient edit = TestServer.open(intent);
        // The first name field fills once the patient has loaded from the server.
        TestServer.await(() -> ((TextView) edit.findViewById(R.id.edtpFirstName)).getText().length() > 0);
        return edit;
    }

    /**
     * Taps the positive button of the latest appcompat AlertDialog.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject stored(String pId) {
        // Returns the patient's row from the server table, or null once the patient is gone, as
        // the delete test checks.
        return TestServer.server.row("patients", "p_id", pId);
    }

    @Test
    public void aPatientAddedWithTheWholeFormIsStoredAndOpensItsDashboard() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // The list is built through an ActivityController so the test can pause and resume it
        // itself.
        ActivityController<PatientList> listing = Robolectric.buildActivity(PatientList.class).setup();
        PatientList list = listing.get();
        AddPatient add = openAdd(list);
        EditText number = add.findViewById(R.id.edtpNo);
        // Without an auto-number preference, the patient number starts empty and can be typed.
        assertEquals("", number.getText().toString());
        assertTrue(number.isEnabled());

        text(add, R.id.edtpFirstName, "Ravi Kumar");
        text(add, R.id.edtpMobile, "9811111111");
        // Radio button 1 is the male choice and is stored as "Male".
        add.findViewById(R.id.pradioButton1).performClick();
        text(add, R.id.edtpEmail, "ravi@example.com");
        // The date of birth is typed day first and is stored as 1990-08-15.
        text(add, R.id.pdobpicker, "15/08/1990");
        text(add, R.id.edtpaddress, "12 Hill Road\nPune");
        add.findViewById(R.id.edtpBloodGroup).performClick();
        // Item 6 of the blood group picker is stored as "O+".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        ((CheckBox) add.findViewById(R.id.addpatientdiabetes)).setChecked(true);
        add.findViewById(R.id.r_smo_never).performClick();
        // The list is paused before the submit and resumed afterwards, so it goes through its
        // resume step; after that the new patient must appear in its current list.
        listing.pause();
        add.findViewById(R.id.btn_submit).performClick();

        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard's patientdetails list starts with the new patient's id, followed by the
        // name and mobile.
        String pId = dashboard.getStringArrayListExtra("patientdetails").get(0);
        JsonObject patient = stored(pId);
        assertEquals("Ravi Kumar", patient.get("p_name").getAsString());
        assertEquals("Male", patient.get("p_gender").getAsString());
        assertEquals("1990-08-15", patient.get("p_dob").getAsString());
        assertEquals("12 Hill Road\nPune", patient.get("p_add").getAsString());
        assertEquals("O+", patient.get("p_bood_group").getAsString());
        assertEquals("Diabetes", patient.get("illness").getAsString());
        assertEquals("Never", patient.get("smoking").getAsString());
        // The patient is saved under the signed-in clinic.
        assertEquals(Patients.clinic().get("cli_id").getAsString(), patient.get("clinic_id").getAsString());
        assertEquals(Arrays.asList(pId, "Ravi Kumar", "9811111111"), dashboard.getStringArrayListExtra("patientdetails").subList(0, 3));
        assertEquals("Rao Clinic", dashboard.getStringExtra("cli_name"));
        // The add screen closes once the dashboard starts.
        assertTrue(add.isFinishing());

        listing.resume();
        ListView current = list.findViewById(R.id.lv_current);
        // The current list reloads asynchronously, so it is polled until the one name shows.
        TestServer.await(() -> PatientListTest.names(current).size() == 1);
        assertEquals("Ravi Kumar", PatientListTest.names(current).get(0));
    }

    @Test
    public void thePatientNumberFollowsTheClinicsPreference() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        JsonObject clinic = Patients.clinic();
        // The clinic's preference row is edited in place on the server, so numbers are generated
        // automatically with a prefix, starting at 7.
        JsonObject preferences = Patients.preferences(clinic);
        preferences.addProperty("p_no_auto_gen", "y");
        preferences.addProperty("p_no_prefix", "RC-");
        preferences.addProperty("next_p_no", "7");
        PatientList list = Patients.openList(home);
        AddPatient add = openAdd(list);
        EditText number = add.findViewById(R.id.edtpNo);
        // The number arrives after the screen opens; it shows as the prefix plus the next number,
        // and the field is locked.
        TestServer.await(() -> number.getText().length() > 0);
        assertEquals("RC-7", number.getText().toString());
        assertFalse(number.isEnabled());

        // Another patient stored through the server meanwhile takes that number, so the form's
        // number clashes on submit.
        String other = Patients.add("Walk In", "9800000001", clinic.get("cli_id").getAsString());
        assertEquals("RC-7", stored(other).get("p_no").getAsString());
        text(add, R.id.edtpFirstName, "Ravi Kumar");
        text(add, R.id.edtpMobile, "9811111111");
        add.findViewById(R.id.btn_submit).performClick();
        // The clash is reported in an AlertDialog, and the wait ends once that dialog is showing.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The server saves the patient under the next free number, 8, and says so.
        assertEquals("Patient no. RC-7 is taken; the patient is saved as no. RC-8", message.getText().toString());
        yes();
        Intent dashboard = TestServer.nextStarted();
        // The dashboard and the stored row both carry the new number.
        assertEquals("RC-8", dashboard.getStringExtra("p_no"));
        assertEquals("RC-8", stored(dashboard.getStringArrayListExtra("patientdetails").get(0)).get("p_no").getAsString());

        AddPatient next = openAdd(list);
        // The next add screen offers 9, one past the number just used.
        TestServer.await(() -> ((EditText) next.findViewById(R.id.edtpNo)).getText().toString().equals("RC-9"));
    }

    @Test
    public void editingFromTheDashboardSavesTheChangesAndRenewsTheDashboard() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        // Group ids and names are put straight onto the server row; saving the edit must keep
        // them, as the check after saving shows.
        stored(pId).addProperty("group_id", "3,5");
        stored(pId).addProperty("group_name", "Diabetics,Seniors");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatientDashboard.class)
                .putStringArrayListExtra("patientdetails", new java.util.ArrayList<>(Arrays.asList(pId, "Meena Iyer", "9833333333", "30", "", "Female", Patients.docId())));
        PatientDashboard dashboard = TestServer.open(open);
        // Multi-language SMS is turned on in the shared preferences after the dashboard opens and
        // before editing, so the edit screen shows the language row.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putString(Global_Variable_Methods.allow_multi_lang, "y").commit();
        // Patients.click taps the dashboard's Edit Profile entry, which starts the edit screen.
        Patients.click(dashboard, "Edit Profile");
        Intent editing = TestServer.nextStarted();
        AddPatient edit = TestServer.open(editing);
        TestServer.await(() -> ((TextView) edit.findViewById(R.id.edtpFirstName)).getText().length() > 0);
        assertEquals("Meena Iyer", ((TextView) edit.findViewById(R.id.edtpFirstName)).getText().toString());
        // The edit screen shows the patient's stored email and clinic.
        assertEquals("meena.iyer@example.com", ((TextView) edit.findViewById(R.id.edtpEmail)).getText().toString());
        assertEquals("Rao Clinic", ((TextView) edit.findViewById(R.id.tv_clinicname_addpatient)).getText().toString());

        text(edit, R.id.edtpFirstName, "Meena R Iyer");
        text(edit, R.id.edtpEmail, "Meena@Iyer-Clinic2.co.in");
        text(edit, R.id.patientremarks, "Allergic to dust\nFollow up monthly");
        Spinner language = edit.findViewById(R.id.sp_sms_lang_addpatient);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_sms_lang_add_patient).getVisibility());
        // Position 2 of the language spinner is stored as "hi" and is shown as Hindi when the
        // screen is reopened.
        language.setSelection(2);
        // Idling runs the spinner's selection callback before the submit.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btn_submit).performClick();
        // Saving asks for confirmation first.
        yes();
        Intent renewed = TestServer.nextStarted();
        // A new dashboard starts with the changed name, while the old dashboard and the edit
        // screen both close.
        assertEquals(PatientDashboard.class.getName(), renewed.getComponent().getClassName());
        assertEquals("Meena R Iyer", renewed.getStringArrayListExtra("patientdetails").get(1));
        assertEquals("Meena R Iyer", stored(pId).get("p_name").getAsString());
        assertEquals("Allergic to dust\nFollow up monthly", stored(pId).get("p_remark").getAsString());
        // Fields left untouched keep their values, so the gender stays as stored.
        assertEquals("Female", stored(pId).get("p_gender").getAsString());
        assertEquals("hi", stored(pId).get("sms_lang").getAsString());
        // The email keeps its mixed case, its hyphen and its multi-part domain.
        assertEquals("Meena@Iyer-Clinic2.co.in", stored(pId).get("p_email_id").getAsString());
        assertEquals("3,5 Diabetics,Seniors", stored(pId).get("group_id").getAsString() + " " + stored(pId).get("group_name").getAsString());
        assertTrue(dashboard.isFinishing());
        assertTrue(edit.isFinishing());
        AddPatient again = openEdit(pId);
        assertEquals("Hindi", ((LanguagePojo) ((Spinner) again.findViewById(R.id.sp_sms_lang_addpatient)).getSelectedItem()).getLanguage());
    }

    @Test
    public void theConsentsAPatientGaveAreListedOnTheEditScreenAndCanBeWithdrawn() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        JsonObject form = new JsonObject();
        // A consent form with id C1 is put straight into the server table.
        form.addProperty("consent_id", "C1");
        form.addProperty("consent_name", "Treatment consent");
        form.addProperty("consent_text", "I agree to the treatment.");
        TestServer.server.table("consent_forms").add(form);
        HashMap<String, String> agreement = new HashMap<>();
        agreement.put("action", "add");
        agreement.put("doc_id", Patients.docId());
        agreement.put("p_id", pId);
        agreement.put("consent_list", "C1");
        // The patient's agreement to C1 is posted, and a resp_status of "1" shows the server
        // accepted it.
        assertEquals("1", TestServer.post("patient_consent_update", agreement).getString("resp_status"));

        AddPatient edit = openEdit(pId);
        // Tapping the consent label fills an outer list with one row per clinic, and each row
        // holds an inner list of that clinic's consents.
        edit.findViewById(R.id.tv_consent).performClick();
        ListView clinics = edit.findViewById(R.id.lv_consent);
        View clinic = clinics.getAdapter().getView(0, null, clinics);
        assertEquals("Rao Clinic", ((TextView) clinic.findViewById(R.id.tv_cli_name)).getText().toString());
        ListView consents = clinic.findViewById(R.id.lv_consent_name);
        View consent = consents.getAdapter().getView(0, null, consents);
        assertEquals("Treatment consent", ((TextView) consent.findViewById(R.id.tv_consent_name)).getText().toString());
        // A consent the patient gave shows as "Agreed".
        assertEquals("Agreed", ((TextView) consent.findViewById(R.id.tv_consent_status)).getText().toString());
        // Tapping a consent starts the consent preview, whose consent_file_name extra is a URL the
        // server serves.
        consents.performItemClick(consent, 0, 0);
        Intent preview = TestServer.nextStarted();
        assertEquals(ConsentPreview.class.getName(), preview.getComponent().getClassName());
        try (InputStream in = new URL(preview.getStringExtra("consent_file_name")).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            // The served page holds the form's text and a line naming the patient as having
            // agreed.
            assertTrue(page.contains("I agree to the treatment.") && page.contains("Agreed by Meena Iyer"));
        }
        ConsentPreview shown = TestServer.open(preview);
        // Delete followed by yes withdraws the consent: the preview closes and the server row is
        // gone.
        shown.findViewById(R.id.btn_delete_consent).performClick();
        yes();
        TestServer.await(shown::isFinishing);
        assertTrue(TestServer.server.rows("patient_consents", "p_id", pId).isEmpty());
    }

    @Test
    public void deleteIsRefusedWhileThePatientHasAppointmentsAndForcedOnConfirmation() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        // With a future appointment booked, the delete must be confirmed a second time before the
        // patient is removed.
        Patients.book(pId, "2030-01-10", "10:00 AM", "10:15 AM");
        Patients.openList(home);
        AddPatient edit = openEdit(pId);

        edit.findViewById(R.id.deletepatient).performClick();
        // The first yes sends the delete, and the server's reply with the patient's counts comes
        // back as a second dialog.
        yes();
        // That dialog arrives asynchronously, so the wait checks that its message mentions
        // appointments.
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("appointment"));
        assertEquals("Meena Iyer has 0 visit(s) and 1 appointment(s). Do you want to delete the patient with them?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the first yes, the patient is still stored.
        assertNotNull(stored(pId));
        // The second yes forces the delete: the patient list starts, and both the patient and
        // their appointments are removed.
        yes();
        Intent next = TestServer.nextStarted();
        assertEquals(PatientList.class.getName(), next.getComponent().getClassName());
        assertNull(stored(pId));
        assertTrue(TestServer.server.rows("appointments", "p_id", pId).isEmpty());
    }

    @Test
    public void thePhotoAndAttachmentsAreUploadedServedAndDeleted() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // Camera and storage permissions are granted up front, so the picker flows go straight to
        // their choosers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPatient add = openAdd(Patients.openList(home));
        // An 8 by 8 bitmap is returned in the "data" extra, the extra in which a camera capture
        // returns its thumbnail.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);

        add.findViewById(R.id.addpatientimageview).performClick();
        // Tapping the photo starts an activity for result, and Robolectric does not answer it, so
        // the bitmap is fed back by hand.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        add.findViewById(R.id.addpatientattachment).performClick();
        // The attachment panel opens first, and its attach row then starts a second chooser.
        add.findViewById(R.id.patientattachlinear).performClick();
        chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The first entry of the static id list stays "0" until the attachment has an id; once it
        // changes, the grid shows the one attachment.
        TestServer.await(() -> !"0".equals(AddPatient.arraylist_id.get(0)));
        assertEquals(1, AddPatient.gridview.getAdapter().getCount());

        text(add, R.id.edtpFirstName, "Ravi Kumar");
        text(add, R.id.edtpMobile, "9811111111");
        add.findViewById(R.id.btn_submit).performClick();
        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        String pId = dashboard.getStringArrayListExtra("patientdetails").get(0);
        assertTrue(add.isFinishing());
        // After the submit, the stored photo URL and attachment URL are each fetched, and each
        // must return some bytes.
        String picture = stored(pId).get("profile_picture").getAsString();
        try (InputStream in = new URL(picture).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        JsonObject attachment = TestServer.server.rows("patient_attachments", "p_id", pId).get(0);
        try (InputStream in = new URL(attachment.get("image_path").getAsString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        AddPatient edit = openEdit(pId);
        edit.findViewById(R.id.addpatientattachment).performClick();
        // On the edit screen the attachment grid loads from the server, and the wait ends once it
        // shows the one attachment.
        TestServer.await(() -> AddPatient.gridview.getAdapter() != null && AddPatient.gridview.getAdapter().getCount() == 1);
        // Tapping the grid item's cancel icon and confirming deletes the attachment from the
        // server and empties the grid.
        AddPatient.gridview.getAdapter().getView(0, null, AddPatient.gridview).findViewById(R.id.grid_cancel).performClick();
        yes();
        TestServer.await(() -> TestServer.server.rows("patient_attachments", "p_id", pId).isEmpty());
        assertEquals(0, AddPatient.gridview.getAdapter().getCount());
    }

    @Test
    public void aFamilyMemberIsLinkedFromTheSearchAndListedOnTheParent() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String ravi = Patients.add("Ravi Kumar", "9811111111", Patients.clinic().get("cli_id").getAsString());
        AddPatient add = openAdd(Patients.openList(home));
        AutoCompleteTextView family = add.findViewById(R.id.et_family_id);
        family.setText("Ravi");
        // The family search finds the one matching patient asynchronously.
        TestServer.await(() -> family.getAdapter().getCount() == 1);
        // Selecting the first suggestion and then completing picks it, just as a tap on the popup
        // would.
        family.setListSelection(0);
        family.performCompletion();
        text(add, R.id.edtpFirstName, "Anu Kumar");
        text(add, R.id.edtpMobile, "9811111112");
        add.findViewById(R.id.btn_submit).performClick();
        String anu = TestServer.nextStarted().getStringArrayListExtra("patientdetails").get(0);
        // The new patient is stored with the picked patient as its patient_parent_id.
        assertEquals(ravi, stored(anu).get("patient_parent_id").getAsString());

        AddPatient parent = openEdit(ravi);
        ListView members = parent.findViewById(R.id.lv_family_member);
        // The parent's edit screen lists its one family member, and tapping the name opens that
        // member's dashboard.
        assertEquals(1, members.getAdapter().getCount());
        members.getAdapter().getView(0, null, members).findViewById(R.id.tv_patient_name).performClick();
        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(Arrays.asList(anu, "Anu Kumar"), dashboard.getStringArrayListExtra("patientdetails").subList(0, 2));
        AddPatient child = openEdit(anu);
        // The child's edit screen shows the parent's name and mobile in the family field.
        assertEquals("Ravi Kumar 9811111111", ((TextView) child.findViewById(R.id.et_family_id)).getText().toString());
    }

    @Test
    public void aKnownMobileNumberOffersThePatientsWhoHaveIt() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String ravi = Patients.add("Ravi Kumar", "9811111111", Patients.clinic().get("cli_id").getAsString());
        AddPatient add = openAdd(Patients.openList(home));
        // Typing a mobile number that is already stored starts a lookup, which opens a dialog
        // listing the patients who have that number.
        text(add, R.id.edtpMobile, "9811111111");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_patientlist) != null);
        ListView same = ShadowDialog.getLatestDialog().findViewById(R.id.lv_patientlist);
        assertEquals(1, same.getAdapter().getCount());
        // Picking one opens that existing patient's dashboard instead of adding a new patient.
        same.performItemClick(same.getAdapter().getView(0, null, same), 0, 0);
        Intent dashboard = TestServer.nextStarted();
        assertEquals(PatientDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(ravi, dashboard.getStringArrayListExtra("patientdetails").get(0));
        // Only one patient has the number afterwards.
        assertEquals(1, TestServer.server.rows("patients", "p_mobile_no", "9811111111").size());
    }

    @Test
    public void consentIsAskedOnlyWhenThePatientsClinicWantsIt() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // A second clinic is made by copying the first with a new id and name, and only that
        // clinic asks for consent on add.
        JsonObject other = Patients.clinic().deepCopy();
        other.addProperty("cli_id", "901");
        other.addProperty("cli_name", "Hill Clinic");
        TestServer.server.table("clinics").add(other);
        Patients.preferences(other).addProperty("show_consent_on_add_patient", "y");
        PatientList list = Patients.openList(home);
        AddPatient add = openAdd(list);
        // The add screen uses the signed-in clinic, which has no consent preference yet, so the
        // first submit goes straight to the dashboard.
        assertEquals("Rao Clinic", ((TextView) add.findViewById(R.id.tv_clinicname_addpatient)).getText().toString());
        text(add, R.id.edtpFirstName, "Ravi Kumar");
        text(add, R.id.edtpMobile, "9811111111");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals(PatientDashboard.class.getName(), TestServer.nextStarted().getComponent().getClassName());

        // Turning the preference on for the signed-in clinic sends the next add to the consent
        // agreement screen instead.
        Patients.preferences(Patients.clinic()).addProperty("show_consent_on_add_patient", "y");
        AddPatient again = openAdd(list);
        text(again, R.id.edtpFirstName, "Anu Kumar");
        text(again, R.id.edtpMobile, "9811111112");
        again.findViewById(R.id.btn_submit).performClick();
        Intent consent = TestServer.nextStarted();
        assertEquals(ConsentAgreementActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals("Anu Kumar", consent.getStringExtra("patient_name"));
        assertEquals("y", consent.getStringExtra("show_consent_on_add_patient_flag"));
        // The patient is already stored by this point, and its id is passed to the consent screen.
        String pId = TestServer.server.rows("patients", "p_name", "Anu Kumar").get(0).get("p_id").getAsString();
        assertEquals(pId, consent.getStringExtra("p_id"));

        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", Patients.docId());
        form.put("consent_name", "Treatment consent");
        form.put("consent_text", "I agree to the treatment.");
        form.put("clinic_list", Patients.clinic().get("cli_id").getAsString());
        // A consent form for this clinic is created through consent_form_update, so the agreement
        // screen has a form to list.
        assertEquals("1", TestServer.post("consent_form_update", form).getString("resp_status"));
        ConsentAgreementActivity agreement = TestServer.open(consent);
        // The agreement screen loads its forms asynchronously, and the wait ends once the one form
        // is listed.
        TestServer.await(() -> ((ListView) agreement.findViewById(R.id.lv_consent_agreement)).getCount() == 1);
        ListView forms = agreement.findViewById(R.id.lv_consent_agreement);
        forms.performItemClick(forms.getAdapter().getView(0, null, forms), 0, 0);
        // Ticking the form and agreeing stores the consent for the patient and opens the
        // dashboard.
        agreement.findViewById(R.id.btn_agree).performClick();
        assertEquals(PatientDashboard.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        assertEquals("Treatment consent", TestServer.server.rows("patient_consents", "p_id", pId).get(0).get("consent_name").getAsString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPatient withPhoto = openAdd(list);
        withPhoto.findViewById(R.id.addpatientimageview).performClick();
        Intent chooser = shadowOf(withPhoto).getNextStartedActivityForResult().intent;
        shadowOf(withPhoto).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        text(withPhoto, R.id.edtpFirstName, "Sita Rao");
        text(withPhoto, R.id.edtpMobile, "9811111113");
        withPhoto.findViewById(R.id.btn_submit).performClick();
        // With a photo picked, the add still leads to the consent screen.
        assertEquals(ConsentAgreementActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }
}
