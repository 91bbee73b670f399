/*
 * Covers the doctors screens: adding a sub-doctor through the search and AddDoctor, and refusing
 * an email or mobile already taken. It also covers adding a doctor who is already registered as a
 * visiting doctor, searching by name, approving or declining join requests, editing and deleting,
 * and finding a patient's referrer. The private helpers chain MyDoctors → DoctorSearch → AddDoctor
 * → MyDoctors, each step followed by `ClinicSteps.replies()`. Outcomes are checked in three
 * places: TestServer's tables, StoredAccounts, and the tiles a fresh login opens.
 */
package com.talsato.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.database.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.StoredAccounts;
import appserver.TestServer;

import static com.talsato.activity.DoctorSteps.text;
import static com.talsato.activity.DoctorSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Doctors: sub-doctors added from MyDoctors through the search and AddDoctor, edited and deleted, their login and rights; the search; MyDoctors' approvals. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

    /** Settings, Doctors, Add: the search screen with its lists loaded. */
    private static DoctorSearch openSearch(MyDoctors doctors) throws Exception {
        // Add on MyDoctors opens DoctorSearch, whose lists are loaded before it is returned.
        doctors.findViewById(R.id.adddoctor).performClick();
        DoctorSearch search = ClinicSteps.opens(DoctorSearch.class);
        ClinicSteps.replies();
        return search;
    }

    /** Searches the text typed; where no doctor is found, the invite link: AddDoctor, loaded. */
    private static AddDoctor invite(DoctorSearch search, String typed) throws Exception {
        type(search, R.id.et_mob_email, typed);
        search.findViewById(R.id.iv_search).performClick();
        ClinicSteps.replies();
        // The no-data panel must be visible before the invite link is used, so `invite` only fits
        // text that matches no doctor.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_data).getVisibility());
        // The invite link opens AddDoctor, which starts with the searched email or mobile already
        // filled in.
        search.findViewById(R.id.tv_invitedoc).performClick();
        AddDoctor add = ClinicSteps.opens(AddDoctor.class);
        ClinicSteps.replies();
        return add;
    }

    /** Types the new doctor's names and picks its practicing category on AddDoctor. */
    private static void name(AddDoctor add, String first, String last, String category) {
        type(add, R.id.doctor_name1, first);
        type(add, R.id.edtLastName, last);
        add.findViewById(R.id.prac_category1).performClick();
        // The category comes from a framework list dialog; `pick` throws AssertionError if no item
        // has that text.
        DoctorSteps.pick(category);
    }

    /** Save on AddDoctor: the doctors' list that it opens, loaded. */
    private static MyDoctors save(AddDoctor add) throws Exception {
        // Saving on AddDoctor opens MyDoctors. The helper returns that new activity, not the one
        // the search started from.
        add.findViewById(R.id.btn_save).performClick();
        ClinicSteps.replies();
        MyDoctors list = ClinicSteps.opens(MyDoctors.class);
        ClinicSteps.replies();
        return list;
    }

    @Test
    public void aSubDoctorAddedFromMyDoctorsLogsInWithTheRightsGiven() throws Exception {
        Home home = ClinicSteps.signIn();
        // Asha's id is read from the preferences straight after sign-in, before any other login
        // replaces U_Id.
        String ashaId = DoctorSteps.prefs().getString("U_Id", "");
        MyDoctors doctors = DoctorSteps.openMyDoctors(home);
        assertEquals(List.of(), DoctorSteps.texts(doctors));
        // "9000000001" matches no doctor, so the search offers the invite. The number is carried
        // into the mobile field.
        AddDoctor add = invite(openSearch(doctors), "9000000001");
        assertEquals("9000000001", text(add, R.id.edtMobile));
        assertEquals("Rao Clinic", text(add, R.id.tv_clinicname_docterreg));
        name(add, "Meena", "Iyer", "Dentist");
        type(add, R.id.edtEmail, "meena@example.com");
        // Only the patient module and patient add are ticked, and the login checks below show what
        // those rights grant.
        add.findViewById(R.id.chkbx_patient_module).performClick();
        add.findViewById(R.id.chkbx_patient_add).performClick();
        MyDoctors list = save(add);
        // The list starts with the "My Doctors" title, then the doctor, then one "➤" line per
        // clinic.
        assertEquals(List.of("My Doctors", "Dr. Meena Iyer", "➤ Rao Clinic"), DoctorSteps.texts(list));
        // Rao Clinic's second clinics row, index 1, is the new doctor's mapping; the first belongs
        // to Asha.
        String meenaId = TestServer.server.rows("clinics", "cli_name", "Rao Clinic").get(1).get("doc_id").getAsString();
        assertEquals(ashaId, StoredAccounts.doctor(meenaId).get("doc_parent_id").getAsString());
        assertEquals("Dentist", StoredAccounts.doctor(meenaId).get("doc_specialization").getAsString());
        // The same password is sent to both the email and the mobile, so either can log in with
        // it.
        assertEquals(DoctorSteps.sentPassword("meena@example.com"), DoctorSteps.sentPassword("9000000001"));

        // `logIn` replaces the stored preferences, so from here U_Id is Meena's and ParentId links
        // her to Asha.
        Home meenas = DoctorSteps.logIn("9000000001", DoctorSteps.sentPassword("9000000001"));
        assertEquals(meenaId, DoctorSteps.prefs().getString("U_Id", ""));
        assertEquals(ashaId, DoctorSteps.prefs().getString("ParentId", ""));
        assertEquals("trial", DoctorSteps.prefs().getString("Trial", ""));
        // `tap` returns the opened class's simple name, or the toast text when no activity starts.
        assertEquals("PatientList", DoctorSteps.tap(meenas, R.id.ll_patients));
        assertEquals("access denied", DoctorSteps.tap(meenas, R.id.ll_appointments));
        assertEquals("access denied", DoctorSteps.tap(meenas, R.id.ll_reports));
        assertEquals("access denied", DoctorSteps.tap(meenas, R.id.ll_accounts));
        assertEquals("SettingActivity", DoctorSteps.tap(meenas, R.id.ll_settings));
    }

    @Test
    public void aTakenEmailOrMobileIsRefusedAndTheSearchAddsThatDoctor() throws Exception {
        Home home = ClinicSteps.signIn();
        String raviId = ClinicSteps.registerRavi();
        // The email searched matches no one, so AddDoctor opens with the email filled and the
        // mobile empty.
        AddDoctor add = invite(openSearch(DoctorSteps.openMyDoctors(home)), "kiran@example.com");
        assertEquals("kiran@example.com", text(add, R.id.edtEmail));
        assertEquals("", text(add, R.id.edtMobile));
        name(add, "Kiran", "Das", "Pediatrician");

        // The upper-case spelling is still refused as already registered, so the check does not
        // depend on case.
        type(add, R.id.edtEmail, "RAVI@example.com");
        add.findViewById(R.id.btn_save).performClick();
        ClinicSteps.replies();
        android.support.v7.app.AlertDialog refused = ClinicSteps.latest(android.support.v7.app.AlertDialog.class);
        assertEquals("Email id already registered", ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the refusal without leaving AddDoctor, so the form can be
        // corrected.
        refused.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        type(add, R.id.edtEmail, "kiran@example.com");
        type(add, R.id.edtMobile, "9123456780");
        add.findViewById(R.id.btn_save).performClick();
        ClinicSteps.replies();
        refused = ClinicSteps.latest(android.support.v7.app.AlertDialog.class);
        assertEquals("Mobile number already registered", ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Neither refused save stored a row for Kiran, and user_access still holds two settings
        // rows.
        assertEquals(null, TestServer.server.row("clinics", "cli_name", "Kiran"));
        assertEquals(2, TestServer.server.rows("user_access", "module_name", "settings").size());

        // Accepting the mobile refusal opens DoctorSearch, listing the one doctor who already
        // holds that number.
        ClinicSteps.confirm();
        DoctorSearch search = ClinicSteps.opens(DoctorSearch.class);
        ClinicSteps.replies();
        android.widget.ListView found = search.findViewById(R.id.lv_doclist);
        assertEquals(1, found.getAdapter().getCount());
        View ravi = found.getAdapter().getView(0, null, found);
        assertEquals("Dr.Ravi Shah", ((android.widget.TextView) ravi.findViewById(R.id.doctor_name)).getText().toString());
        assertEquals("Shah Clinic", ((android.widget.TextView) ravi.findViewById(R.id.clinic_location)).getText().toString());
        // Tapping the found doctor opens AddDoctor for him, with his name shown as text.
        found.performItemClick(ravi, 0, 0);
        add = ClinicSteps.opens(AddDoctor.class);
        ClinicSteps.replies();
        assertEquals("Dr.Ravi Shah", text(add, R.id.doctor_name));
        // Marking him as a visiting doctor makes the list show "(Visiting doctor)" after the
        // clinic.
        add.findViewById(R.id.rb_visitingdoc).performClick();
        MyDoctors list = save(add);
        assertEquals(List.of("My Doctors", "Dr. Ravi Shah", "➤ Rao Clinic (Visiting doctor)"), DoctorSteps.texts(list));
        // Ravi works in Asha's account as a row of his own there, one person (his central_doc_id) with two accounts
        String ashaId = DoctorSteps.prefs().getString("U_Id", ""), rao = ClinicSteps.firstClinic(ashaId).get("cli_id").getAsString();
        // Ravi's own id gets no mapping to Rao Clinic. Instead a second doctor row is made in
        // Asha's account, parented to Asha and linked back through central_doc_id.
        assertNull(ClinicSteps.mapping(raviId, rao));
        // Index 1 of Rao Clinic's rows is the visiting mapping, with index 0 being Asha's.
        JsonObject mapping = TestServer.server.rows("clinics", "cli_id", rao).get(1);
        String inRao = mapping.get("doc_id").getAsString();
        assertEquals("y", mapping.get("visiting_doctor").getAsString());
        assertEquals(ashaId, StoredAccounts.doctor(inRao).get("doc_parent_id").getAsString());
        assertEquals(raviId, StoredAccounts.doctor(inRao).get("central_doc_id").getAsString());
        assertEquals("y", TestServer.server.rows("user_access", "doc_id", inRao).get(0).get("access_module").getAsString());
        // nor may he ask to join a clinic that he has in his other account
        assertEquals("0", ClinicSteps.post("doctor_registration", "action", "add-clinic", "doc_id", raviId, "clinic_id", rao).getString("resp_status"));

        // At his login Home lists both accounts; he makes Asha's his default and switches to it
        Home his = DoctorSteps.logIn("ravi@example.com", "secret");
        // Having two accounts makes Home show the account switcher.
        assertEquals(View.VISIBLE, his.findViewById(R.id.ll_account_name).getVisibility());
        his.findViewById(R.id.ll_account_name).performClick();
        // The wait ends only when the latest dialog is the accounts list, which avoids reading an
        // earlier dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_accounts) != null);
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_accounts);
        // His own account comes first and Asha's second, so index 1 below is Asha's.
        assertEquals(List.of("Dr. Ravi Shah", "Dr. Asha Rao"), TestServer.rows(accounts));
        View ashas = accounts.getAdapter().getView(1, null, accounts);
        assertFalse(((RadioButton) ashas.findViewById(R.id.rd_default_account)).isChecked());
        // Ticking the radio button stores default_account "y" on the row in Asha's account and
        // shows a toast, which the wait looks for.
        ashas.findViewById(R.id.rd_default_account).performClick();
        TestServer.await(() -> "Default account changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("y", StoredAccounts.doctor(inRao).get("default_account").getAsString());
        // Tapping the account name switches to it. The wait ends when U_Id becomes the id in
        // Asha's account; then the default clinic, the local DB and the closed dialog are checked.
        ashas.findViewById(R.id.tv_account_name).performClick();
        TestServer.await(() -> inRao.equals(DoctorSteps.prefs().getString("U_Id", "")));
        assertEquals("Rao Clinic", DoctorSteps.prefs().getString("defaultclinicname", ""));
        assertTrue(new DBHelper(his).getAllClinics(inRao).contains("Rao Clinic"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNameSearchFindsDoctorsByCategoryClinicAndLocation() throws Exception {
        Home home = ClinicSteps.signIn();
        TestServer.register("ravi@example.com", "9123456780", "Shah Dental", "doc_first_name", "Ravi", "doc_last_name", "Shah",
                "doc_specialization", "Dentist");
        TestServer.register("kiran@example.com", "9123456781", "Lake Clinic", "doc_first_name", "Kiran", "doc_last_name", "Shah",
                "doc_specialization", "Pediatrician");
        DoctorSearch search = openSearch(DoctorSteps.openMyDoctors(home));

        // An empty clinic filter with the Dentist category leaves only Ravi of the two Shahs.
        assertEquals(List.of("Dr.Ravi Shah"), byName(search, "shah", "Dentist", ""));
        // A null category skips the picker, and clinic "lake" matches Kiran's Lake Clinic.
        assertEquals(List.of("Dr.Kiran Shah"), byName(search, "shah", null, "lake"));
        // "ravi" with "lake" matches no one, so the no-data panel shows.
        assertEquals(List.of(), byName(search, "ravi", null, "lake"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_data).getVisibility());
    }

    /**
     * Types a name and searches; in the name dialog that opens picks the category (if one is
     * given) and types the clinic, and searches: the names of the doctors found.
     */
    private static List<String> byName(DoctorSearch search, String typed, String category, String clinic) throws Exception {
        type(search, R.id.et_mob_email, typed);
        search.findViewById(R.id.iv_search).performClick();
        // A name search opens a dialog for the category and clinic, found by its category field.
        android.app.Dialog names = ClinicSteps.dialogWith(R.id.et_practcing_category);
        if (category != null) {
            names.findViewById(R.id.et_practcing_category).performClick();
            DoctorSteps.pick(category);
        }
        ((android.widget.EditText) names.findViewById(R.id.et_clinic)).setText(clinic);
        names.findViewById(R.id.search).performClick();
        ClinicSteps.replies();
        android.widget.ListView found = search.findViewById(R.id.lv_doclist);
        List<String> doctors = new java.util.ArrayList<>();
        // Visibility is checked on every pass, so a hidden list yields an empty result even if its
        // adapter still holds rows.
        for (int i = 0; found.getVisibility() == View.VISIBLE && i < found.getAdapter().getCount(); i++)
            doctors.add(((android.widget.TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.doctor_name)).getText().toString());
        return doctors;
    }

    /** A row of MyDoctors' list, as its adapter makes it. */
    private static View row(MyDoctors doctors, int index) {
        android.widget.ListView list = doctors.findViewById(R.id.listdoctor);
        // A fresh row view comes from the adapter at that index: 0 is the title, then doctor and
        // clinic lines alternate.
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void myDoctorsAcceptsOrDeclinesTheDoctorsAskingToJoinAndRemovesADoctor() throws Exception {
        Home home = ClinicSteps.signIn();
        String ashaId = DoctorSteps.prefs().getString("U_Id", "");
        String clinic = ClinicSteps.firstClinic(ashaId).get("cli_id").getAsString();
        String raviId = ClinicSteps.registerRavi();
        String kiranId = ClinicSteps.registerDoctor("Kiran", "kiran@example.com", "9123456781", "Kiran Clinic");
        // Both doctors ask to join Asha's clinic through the server before MyDoctors is opened.
        for (String asking : new String[]{raviId, kiranId})
            ClinicSteps.post("doctor_registration", "action", "add-clinic", "doc_id", asking, "clinic_id", clinic);
        MyDoctors doctors = DoctorSteps.openMyDoctors(home);
        // The order is Ravi at index 1 and 2, then Kiran at 3 and 4.
        assertEquals(List.of("My Doctors", "Dr. Ravi Shah", "➤ Rao Clinic (Asks to join this clinic)",
                "Dr. Kiran Shah", "➤ Rao Clinic (Asks to join this clinic)"), DoctorSteps.texts(doctors));
        // A clinic line still asking to join has no remove button, only accept and decline.
        assertEquals(View.GONE, row(doctors, 2).findViewById(R.id.btn_clinic_remove).getVisibility());

        // Accepting row 2 clears Ravi's status text and sets approved "y" on his mapping.
        row(doctors, 2).findViewById(R.id.btn_clinic_accept).performClick();
        ClinicSteps.replies();
        assertEquals(List.of("My Doctors", "Dr. Ravi Shah", "➤ Rao Clinic", "Dr. Kiran Shah", "➤ Rao Clinic (Asks to join this clinic)"),
                DoctorSteps.texts(doctors));
        assertEquals("y", ClinicSteps.mapping(raviId, clinic).get("approved").getAsString());
        // Row 4 is still Kiran's clinic line, because accepting does not change the row count.
        // Declining removes Kiran and empties clinic_requests.
        row(doctors, 4).findViewById(R.id.btn_clinic_decline).performClick();
        ClinicSteps.replies();
        assertEquals(List.of("My Doctors", "Dr. Ravi Shah", "➤ Rao Clinic"), DoctorSteps.texts(doctors));
        assertEquals(List.of(), TestServer.server.table("clinic_requests"));

        // Once approved, Ravi's clinic line shows remove, and removing it leaves an empty list and
        // no mapping.
        assertEquals(View.VISIBLE, row(doctors, 2).findViewById(R.id.btn_clinic_remove).getVisibility());
        row(doctors, 2).findViewById(R.id.btn_clinic_remove).performClick();
        ClinicSteps.replies();
        assertEquals(List.of(), DoctorSteps.texts(doctors));
        assertEquals(null, ClinicSteps.mapping(raviId, clinic));
    }

    @Test
    public void editingASubDoctorChangesWhatItsNextLoginGivesAndDeletingEndsIt() throws Exception {
        Home home = ClinicSteps.signIn();
        String ashaId = DoctorSteps.prefs().getString("U_Id", "");
        String clinic = ClinicSteps.firstClinic(ashaId).get("cli_id").getAsString();
        // Meena is made directly on the server as a sub-doctor with patients access only, and her
        // doc_id is read from the reply's subdoctor_list.
        String meenaId = ClinicSteps.post("doctor_registration", "action", "add-sub", "doc_parent_id", ashaId, "clinic_id", clinic,
                "doc_title", "Dr.", "doc_first_name", "Meena", "doc_last_name", "Iyer", "doc_email", "meena@example.com", "doc_specialization", "Dentist",
                "user_access", "{module|patients|patients|dummy=y}").getJSONArray("subdoctor_list").getJSONObject(0).getString("doc_id");
        // The DoctorPojo carries what AddDoctor shows when it edits her; the mobile is left empty
        // and visiting_doctor is "n".
        com.talsato.pojo.DoctorPojo meena = new com.talsato.pojo.DoctorPojo();
        meena.setDoc_Id(meenaId);
        meena.setDoc_First_Name("Meena");
        meena.setDoc_Last_Name("Iyer");
        meena.setDoc_Email("meena@example.com");
        meena.setDoc_Mobile("");
        meena.setDoc_Specialization("Dentist");
        meena.setVisiting_doctor("n");
        // The "Edit" extra "y" puts AddDoctor in edit mode. The same intent is reused later for
        // the delete.
        android.content.Intent edit = new android.content.Intent(home, AddDoctor.class).putExtra("Edit", "y").putExtra("docitem", meena)
                .putExtra("cli_name", "Rao Clinic");

        AddDoctor add = TestServer.open(edit);
        ClinicSteps.replies();
        // Delete is only shown in edit mode.
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_delete).getVisibility());
        // Only Reports is ticked in this edit, and it takes effect at her next login.
        add.findViewById(R.id.chkbx_report_module).performClick();
        assertEquals(List.of("My Doctors", "Dr. Meena Iyer", "➤ Rao Clinic"), DoctorSteps.texts(save(add)));
        Home meenas = DoctorSteps.logIn("meena@example.com", DoctorSteps.sentPassword("meena@example.com"));
        assertEquals("ReportHome", DoctorSteps.tap(meenas, R.id.ll_reports));
        // After the edit the patients tile is refused, which is not the access she was created
        // with.
        assertEquals("access denied", DoctorSteps.tap(meenas, R.id.ll_patients));

        // A fresh AddDoctor from the same intent is used for the delete, which asks for
        // confirmation.
        add = TestServer.open(edit);
        ClinicSteps.replies();
        add.findViewById(R.id.btn_delete).performClick();
        ClinicSteps.confirm();
        ClinicSteps.replies();
        // After the delete the app returns to MyDoctors. The doctor, the clinic mapping and all
        // user_access rows are gone.
        assertEquals(MyDoctors.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        assertEquals(null, StoredAccounts.doctor(meenaId));
        assertEquals(null, ClinicSteps.mapping(meenaId, clinic));
        assertEquals(List.of(), TestServer.server.rows("user_access", "doc_id", meenaId));
    }

    @Test
    public void aPatientsReferrerIsSearchedAmongDoctorsAndEarlierReferralsAndHandedBack() throws Exception {
        Home home = ClinicSteps.signIn();
        String ashaId = DoctorSteps.prefs().getString("U_Id", "");
        TestServer.register("ravi@example.com", "9123456780", "Shah Clinic", "doc_first_name", "Ravi", "doc_last_name", "Iyer",
                "doc_specialization", "Dentist");
        // Lata's referrer, Meena Iyer, has ref_by_doc_id "0", so Meena exists only as an earlier
        // referral, not as a doctor.
        ClinicSteps.post("patient_update", "action", "add", "doc_id", ashaId, "doc_parent_id", ashaId, "p_name", "Lata Menon",
                "p_mobile_no", "9811111111", "clinic_id", ClinicSteps.firstClinic(ashaId).get("cli_id").getAsString(),
                "ref_by_doc_id", "0", "ref_by_doc_title", "Dr.", "ref_by_doc_first_name", "Meena", "ref_by_doc_last_name", "Iyer");
        home.findViewById(R.id.ll_patients).performClick();
        com.talsato.modules.patients.PatientList patients = ClinicSteps.opens(com.talsato.modules.patients.PatientList.class);
        patients.findViewById(R.id.addpatient).performClick();
        com.talsato.modules.patients.AddPatient add = ClinicSteps.opens(com.talsato.modules.patients.AddPatient.class);
        ClinicSteps.replies();
        add.findViewById(R.id.addpatientpersonal).performClick();
        add.findViewById(R.id.et_referred_by).performClick();
        // The referred-by field starts DoctorSearch for a result, and that request is kept to hand
        // the result back.
        android.content.Intent request = TestServer.nextStarted();
        DoctorSearch search = TestServer.open(request);
        ClinicSteps.replies();

        // Ravi, a registered Iyer, comes first, and Meena from the earlier referral second. Both
        // match "iyer" and Dentist.
        assertEquals(List.of("Dr.Ravi Iyer", "Dr.Meena Iyer"), byName(search, "iyer", "Dentist", ""));
        android.widget.ListView found = search.findViewById(R.id.lv_doclist);

        // Picking index 1 chooses Meena, and the search finishes at once with her as its result.
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        assertEquals(true, search.isFinishing());
        // The search's result is delivered to AddPatient by hand with the original request.
        org.robolectric.Shadows.shadowOf(add).receiveResult(request, org.robolectric.Shadows.shadowOf(search).getResultCode(),
                org.robolectric.Shadows.shadowOf(search).getResultIntent());
        // The field may carry surrounding spaces, so it is trimmed before comparing with "Dr.
        // Meena Iyer".
        assertEquals("Dr. Meena Iyer", text(add, R.id.et_referred_by).trim());
    }
}
