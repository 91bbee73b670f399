/*
 * Drives the assistant and receptionist screens against the test server: their lists, their forms,
 * and the login of each new account. Helpers open a list, its Add form or a row's form, and wait
 * for the server's replies. After Submit or Delete they pick up the list that the form starts
 * again. Each add-and-delete test also logs in as the new account and checks which Home tiles it
 * may open. It then logs back in as the doctor, deletes the account and checks that the server no
 * longer holds it. A confirm dialog is answered before the replies are awaited.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.StoredAccounts;
import appserver.TestServer;

import static com.talsato.activity.DoctorSteps.text;
import static com.talsato.activity.DoctorSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Assistants (Assistant, AddAssistant) and receptionists (DepartmentAssistant, AddDepartmentAssistant): kept, edited, deleted; their login. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    /** The assistants' list; Settings hides its button in every branch, so it is opened as its button would. */
    private static Assistant openAssistants(Home home) throws Exception {
        Assistant list = TestServer.open(new Intent(home, Assistant.class));
        // Opened with a plain intent from Home; replies then waits for the list's server load.
        ClinicSteps.replies();
        return list;
    }

    /** Home's Settings tile, then Receptionists: the list, loaded. */
    private static DepartmentAssistant openReceptionists(Home home) throws Exception {
        return DoctorSteps.fromSettings(home, R.id.btn_assistant_department, DepartmentAssistant.class);
    }

    private static boolean ticked(android.app.Activity screen, int id) {
        // Throws ClassCastException if the id is not a CheckBox.
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    /** After a form's Submit or Delete: its reply, and the list it opens again, loaded. */
    private static <T extends android.app.Activity> T reopened(Class<T> list) throws Exception {
        // The first wait is for the save or delete reply. The list the form then starts is picked
        // up, and the second wait is for that list's own load.
        ClinicSteps.replies();
        T screen = ClinicSteps.opens(list);
        ClinicSteps.replies();
        return screen;
    }

    /** The names the list shows. */
    private static List<String> names(android.app.Activity list) {
        // Both lists use assistListuser, so this serves assistants and receptionists alike.
        return MastersFlow.rows(list.findViewById(R.id.assistListuser));
    }

    /** The list's Add button: the form, loaded. */
    private static <T extends android.app.Activity> T add(android.app.Activity list, Class<T> form) throws Exception {
        // assistb1 is the Add button on both lists.
        list.findViewById(R.id.assistb1).performClick();
        T screen = ClinicSteps.opens(form);
        ClinicSteps.replies();
        return screen;
    }

    /** Taps a name on the list: its form, loaded. */
    private static <T extends android.app.Activity> T tap(android.app.Activity list, String name, Class<T> form) throws Exception {
        // Finds the row by the text it shows, so the name must match the list's display form.
        MastersFlow.tapRow(list.findViewById(R.id.assistListuser), name);
        T screen = ClinicSteps.opens(form);
        ClinicSteps.replies();
        return screen;
    }

    /** Taps the row and, on its form, Delete and Yes: the list that opens again. */
    private static <T extends android.app.Activity> T delete(android.app.Activity list, String name, Class<? extends android.app.Activity> form,
                                                            Class<T> listClass) throws Exception {
        // assdelete is on both forms; confirm answers the Yes/No dialog before the list is
        // reopened.
        tap(list, name, form).findViewById(R.id.assdelete).performClick();
        ClinicSteps.confirm();
        return reopened(listClass);
    }

    @Test
    public void anAssistantIsKeptWithItsRightsWhichItsLoginGetsAndIsDeleted() throws Exception {
        Home home = ClinicSteps.signIn();
        Assistant list = openAssistants(home);
        AddAssistant add = add(list, AddAssistant.class);
        // The Add form shows the signed-in doctor's clinic.
        assertEquals("Rao Clinic", text(add, R.id.tv_clinicname_addassistant));
        type(add, R.id.assU_Name, "Nila");
        type(add, R.id.assUserid, "nila@example.com");
        type(add, R.id.assPassword, "nila123");
        add.findViewById(R.id.asspatient).performClick();
        // Ticks the patient and report rights and leaves scheduler clear.
        add.findViewById(R.id.assreport).performClick();
        add.findViewById(R.id.asssubmit).performClick();
        list = reopened(Assistant.class);
        assertEquals(List.of("Nila"), names(list));

        add = tap(list, "Nila", AddAssistant.class);
        // On an existing assistant the login id is locked.
        assertFalse(add.findViewById(R.id.assUserid).isEnabled());
        assertTrue(ticked(add, R.id.asspatient) && ticked(add, R.id.assreport) && !ticked(add, R.id.assscheduler));
        add.findViewById(R.id.assreport).performClick();
        // Clicks toggle: report is cleared and scheduler is ticked.
        add.findViewById(R.id.assscheduler).performClick();
        add.findViewById(R.id.asssubmit).performClick();
        // Saving an edit asks for confirmation, which the add above did not.
        ClinicSteps.confirm();
        ClinicSteps.replies();
        // nextStarted reads the intent the form started; after an edit that is the assistants'
        // list.
        assertEquals(Assistant.class.getName(), TestServer.nextStarted().getComponent().getClassName());

        String ashaId = DoctorSteps.prefs().getString("U_Id", "");
        Home nilas = DoctorSteps.logIn("nila@example.com", "nila123");
        assertEquals("A", DoctorSteps.prefs().getString("usertype", ""));
        // An assistant's login stores usertype A and the doctor's U_Id; the assistant's own id
        // goes to Ref_id.
        assertEquals(ashaId, DoctorSteps.prefs().getString("U_Id", ""));
        assertEquals("Assistant login : Nila", text(nilas, R.id.tv_assistant_login));
        String nilaId = DoctorSteps.prefs().getString("Ref_id", "");
        // DoctorSteps.tap returns the simple name of the screen a tile opens, or "access denied".
        // Patients and scheduler open their screens; reports, cleared in the edit, is denied, and
        // so is settings.
        assertEquals("PatientList", DoctorSteps.tap(nilas, R.id.ll_patients));
        assertEquals("CalenderView", DoctorSteps.tap(nilas, R.id.ll_appointments));
        assertEquals("access denied", DoctorSteps.tap(nilas, R.id.ll_reports));
        assertEquals("access denied", DoctorSteps.tap(nilas, R.id.ll_settings));

        list = delete(openAssistants(DoctorSteps.logIn("asha@example.com", "secret")), "Nila", AddAssistant.class, Assistant.class);
        assertEquals(List.of(), names(list));
        // Deleting removes the account and every user_access row kept under the assistant's id.
        assertEquals(null, StoredAccounts.doctor(nilaId));
        assertEquals(List.of(), TestServer.server.rows("user_access", "doc_id", nilaId));
    }

    @Test
    public void aRowTappedWhileSearchingOpensThatAssistant() throws Exception {
        Home home = ClinicSteps.signIn();
        String cliId = ClinicSteps.firstClinic(TestServer.docId()).get("cli_id").getAsString();
        // Two assistants are added straight through the server, so the list starts with Anu and
        // Anu Das.
        ClinicSteps.post("assistant_update", "action", "add", "doc_id", TestServer.docId(), "cli_id", cliId,
                "a_name", "Anu", "a_user_id", "anu@example.com", "a_password", "anu123");
        ClinicSteps.post("assistant_update", "action", "add", "doc_id", TestServer.docId(), "cli_id", cliId,
                "a_name", "Anu Das", "a_user_id", "das@example.com", "a_password", "das123");
        Assistant list = openAssistants(home);
        // With its trailing space, "Anu " matches "Anu Das" but not "Anu". await waits because the
        // filter may not apply at once.
        type(list, R.id.assistsearch, "Anu ");
        TestServer.await(() -> names(list).equals(List.of("Anu Das")));

        AddAssistant add = tap(list, "Anu Das", AddAssistant.class);
        assertEquals("das@example.com", text(add, R.id.assUserid));
    }

    @Test
    public void aReceptionistIsKeptWithItsRightsWhichItsLoginGetsAndIsDeleted() throws Exception {
        Home home = ClinicSteps.signIn();
        DepartmentAssistant list = openReceptionists(home);
        AddDepartmentAssistant add = add(list, AddDepartmentAssistant.class);
        // A new receptionist form starts with the dial code +91.
        assertEquals("+91", text(add, R.id.et_dial_code));
        type(add, R.id.assU_Name, "Rita");
        // The doctor's own email is entered first so the server refuses it as already registered.
        type(add, R.id.assUserid, "asha@example.com");
        type(add, R.id.et_mobile, "9000000002");
        type(add, R.id.assPassword, "rita123");
        add.findViewById(R.id.chkbx_appt_module).performClick();
        add.findViewById(R.id.chkbx_appt_add).performClick();
        // Cleared so that the toast read below comes from this submit.
        ShadowToast.reset();
        add.findViewById(R.id.asssubmit).performClick();
        ClinicSteps.replies();
        assertEquals("Email id already registered", ShadowToast.getTextOfLatestToast());
        type(add, R.id.assUserid, "rita@example.com");
        add.findViewById(R.id.asssubmit).performClick();
        list = reopened(DepartmentAssistant.class);
        // The receptionists' list shows the name followed by the clinic name.
        assertEquals(List.of("Rita Rao Clinic"), names(list));

        add = tap(list, "Rita Rao Clinic", AddDepartmentAssistant.class);
        // The module and add rights for appointments came back ticked; patients was never ticked.
        assertTrue(ticked(add, R.id.chkbx_appt_module) && ticked(add, R.id.chkbx_appt_add) && !ticked(add, R.id.chkbx_patient_module));
        add.findViewById(R.id.chkbx_account_module).performClick();
        add.findViewById(R.id.asssubmit).performClick();
        ClinicSteps.confirm();
        ClinicSteps.replies();
        assertEquals(DepartmentAssistant.class.getName(), TestServer.nextStarted().getComponent().getClassName());

        // A receptionist logs in with the mobile number, not the email.
        Home ritas = DoctorSteps.logIn("9000000002", "rita123");
        assertEquals("Assistant login : Rita", text(ritas, R.id.tv_assistant_login));
        assertEquals("CalenderView", DoctorSteps.tap(ritas, R.id.ll_appointments));
        assertEquals("Income_Expanse", DoctorSteps.tap(ritas, R.id.ll_accounts));
        // Patients and bills are denied because only the appointments and accounts rights were
        // given.
        assertEquals("access denied", DoctorSteps.tap(ritas, R.id.ll_patients));
        assertEquals("access denied", DoctorSteps.tap(ritas, R.id.ll_bills));
        String ritaId = DoctorSteps.prefs().getString("Ref_id", "");

        list = delete(openReceptionists(DoctorSteps.logIn("asha@example.com", "secret")), "Rita Rao Clinic", AddDepartmentAssistant.class,
                DepartmentAssistant.class);
        assertEquals(List.of(), names(list));
        assertEquals(null, StoredAccounts.doctor(ritaId));
    }

    @Test
    public void theDialCodePickerOpensOfflineBeforeAnyCodesArrive() throws Exception {
        DepartmentAssistant list = openReceptionists(ClinicSteps.signIn());
        // A null active network makes the device look offline before the form opens.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.findViewById(R.id.assistb1).performClick();
        AddDepartmentAssistant add = ClinicSteps.opens(AddDepartmentAssistant.class);

        add.findViewById(R.id.et_dial_code).performClick();
        // Runs the work the click posted, so the picker dialog is showing when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
