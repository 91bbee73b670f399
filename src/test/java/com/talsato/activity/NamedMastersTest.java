/*
 * Checks the complaints, diagnoses, investigations and observations masters under Robolectric
 * against the test server. Four tests share addRenameDelete, each giving the Masters button label,
 * the list and Add screen classes, and the server table and name column. That flow signs in, uses
 * MastersFlow.openMaster to go Home, Settings, Masters, then the button, and adds a name on the
 * Add screen. It then renames and deletes the name through the row's dialog, pausing and resuming
 * the list so it loads again, and compares list rows with server rows. Other tests cover a blank
 * rename, no stored clinic, a name added for two clinics, and select all with clinics scrolled off
 * screen.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.database.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complaints, diagnoses, investigations and observations: Masters, the list, its Add screen. */
@RunWith(RobolectricTestRunner.class)
public class NamedMastersTest {

    @Test
    public void complaintsAreAddedRenamedAndDeleted() throws Exception {
        addRenameDelete("Complaints", ComplaintMasterActivity.class, AddComplaint.class, "complaints", "complaint_name");
    }

    @Test
    public void diagnosesAreAddedRenamedAndDeleted() throws Exception {
        addRenameDelete("Diagnosis", DiagnosisMasterActivity.class, AddDiagnosis.class, "diagnoses", "diagnosis_name");
    }

    @Test
    public void investigationsAreAddedRenamedAndDeleted() throws Exception {
        addRenameDelete("Investigations", InvestigationMasterActivity.class, AddInvestigation.class, "investigations", "ix_name");
    }

    @Test
    public void observationsAreAddedRenamedAndDeleted() throws Exception {
        addRenameDelete("Observations", ObservationMasterActivity.class, AddObservation.class, "observations", "observation_name");
    }

    /**
     * Adds "Fever" to the clinic on the master's Add screen, renames it to "High fever" in the
     * list's dialog and deletes it; the list is loaded again from the replacement after each step.
     */
    private void addRenameDelete(String button, Class<? extends Activity> screen, Class<? extends Activity> addScreen,
                                 String table, String nameKey) throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        ActivityController<Activity> list = MastersFlow.openMaster(home, button, screen);
        ListView names = MastersFlow.list(list.get());
        // title_patients names the current clinic, here the account's only one.
        assertEquals("Rao Clinic", ((TextView) list.get().findViewById(R.id.title_patients)).getText().toString());

        add(list, addScreen, "Fever");
        assertEquals(List.of("Fever"), MastersFlow.rows(names));

        MastersFlow.tapRow(names, "Fever");
        // Tapping a row opens the edit dialog, with a name field and update and delete buttons; it
        // is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("High fever");
        dialog.findViewById(R.id.btn_update).performClick();
        // The first reply waits for the update request. The pause and resume then make the list
        // screen request its data again, and the second reply waits for that load.
        MastersFlow.reply();
        list.pause().resume();
        MastersFlow.reply();
        assertEquals(List.of("High fever"), MastersFlow.rows(names));
        // Exactly one server row carries the new name, so the rename changed the row instead of
        // adding another.
        assertEquals(1, TestServer.server.rows(table, nameKey, "High fever").size());

        MastersFlow.tapRow(names, "High fever");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        MastersFlow.reply();
        list.pause().resume();
        MastersFlow.reply();
        assertEquals(List.of(), MastersFlow.rows(names));
        // Only one name was added, so after the delete the server table must be empty.
        assertEquals(0, TestServer.server.table(table).size());
    }

    @Test
    public void anObservationRenamedToABlankNameIsRefusedInTheDialog() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        ActivityController<Activity> list = MastersFlow.openMaster(home, "Observations", ObservationMasterActivity.class);
        add(list, AddObservation.class, "Pallor");
        MastersFlow.tapRow(MastersFlow.list(list.get()), "Pallor");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name);
        // Two spaces, so a name that is blank once trimmed must be refused.
        name.setText("  ");
        dialog.findViewById(R.id.btn_update).performClick();
        // ClinicSteps.replies lets pending work run first, so any reply would already have closed
        // the dialog before the check.
        ClinicSteps.replies();
        assertTrue(dialog.isShowing());
        assertNotNull(name.getError());
    }

    @Test
    public void withNoStoredClinicTheComplaintsScreenStillOpensItsAddScreen() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // What Clinic_List_Detail stores when the server approves no clinic for the account.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The stored clinics are replaced by an empty JSON array for the account.
        db.deleteClinic();
        db.insertClinic(MastersFlow.docId(), "[]");
        ActivityController<Activity> list = MastersFlow.openMaster(home, "Complaints", ComplaintMasterActivity.class);
        // The test passes as long as reaching the Add screen throws no error with no clinic
        // stored.
        MastersFlow.openAdd(list, AddComplaint.class);
    }

    @Test
    public void aComplaintAddedForTwoClinicsShowsInBoth() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // addClinics waits until DBHelper holds both clinics, so the Add screen lists Rao Clinic
        // and Lake Clinic.
        MastersFlow.addClinics(MastersFlow.docId(), "Lake Clinic");
        ActivityController<Activity> list = MastersFlow.openMaster(home, "Complaints", ComplaintMasterActivity.class);
        Activity add = MastersFlow.openAdd(list, AddComplaint.class);
        field(add).setText("Cough");
        // Clinics 0 and 1 are list rows 1 and 2, because clinicRow skips the header row.
        clinicRow(add, 0).performClick();
        clinicRow(add, 1).performClick();
        add.findViewById(R.id.btn_add).performClick();
        // The Add screen finishes after a successful save, so its finishing marks the save as
        // done.
        TestServer.await(add::isFinishing);
        list.resume();
        MastersFlow.reply();
        assertEquals(List.of("Cough"), MastersFlow.rows(MastersFlow.list(list.get())));

        // Tapping the clinic title opens ClinicList to choose another clinic.
        list.get().findViewById(R.id.title_patients).performClick();
        Intent pick = MastersFlow.next(ClinicList.class);
        ClinicList clinics = TestServer.open(pick);
        MastersFlow.tapRow(clinics.findViewById(R.id.lvcliniclist), "Lake Clinic");
        // The two screens were built separately, so the result ClinicList set is passed back to
        // the list screen by hand.
        shadowOf(list.get()).receiveResult(pick, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());
        MastersFlow.reply();
        // Switching to Lake Clinic reloads the list, and the complaint saved for both clinics
        // shows there too.
        assertEquals("Lake Clinic", ((TextView) list.get().findViewById(R.id.title_patients)).getText().toString());
        assertEquals(List.of("Cough"), MastersFlow.rows(MastersFlow.list(list.get())));
    }

    @Test
    public void selectAllAddsToEveryClinicNotOnlyThoseOnScreen() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // Eleven more clinics plus Rao Clinic make twelve, too many rows for the Add screen's list
        // to show at once.
        String[] more = new String[11];
        for (int i = 0; i < more.length; i++)
            more[i] = "Branch " + (i + 1);
        MastersFlow.addClinics(MastersFlow.docId(), more);
        ActivityController<Activity> list = MastersFlow.openMaster(home, "Observations", ObservationMasterActivity.class);
        Activity add = MastersFlow.openAdd(list, AddObservation.class);
        ListView clinics = add.findViewById(R.id.lvcliniclist);
        // The header is position 0 and the clinics are positions 1 to 12, so a last visible
        // position below 11 leaves clinic rows with no view on screen.
        assertTrue("some clinics are off screen", clinics.getLastVisiblePosition() < more.length);
        field(add).setText("Pallor");
        add.findViewById(R.id.checkBox_header).performClick();
        // Lets work posted by the header checkbox's click run before Add is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btn_add).performClick();
        TestServer.await(add::isFinishing);
        // One server row per clinic: 11 added clinics plus Rao Clinic gives 12 rows named
        // "Pallor".
        assertEquals(more.length + 1, TestServer.server.rows("observations", "observation_name", "Pallor").size());
    }

    /** Adds a name to the first clinic on the master's Add screen; the list is loaded again. */
    private static void add(ActivityController<Activity> list, Class<? extends Activity> addScreen, String name) throws Exception {
        Activity add = MastersFlow.openAdd(list, addScreen);
        field(add).setText(name);
        clinicRow(add, 0).performClick();
        add.findViewById(R.id.btn_add).performClick();
        TestServer.await(add::isFinishing);
        list.resume();
        MastersFlow.reply();
    }

    private static EditText field(Activity add) {
        // The name field is found by type, as the first AutoCompleteTextView in the window, so one
        // helper serves all four Add screens.
        return (EditText) MastersFlow.find(add.getWindow().getDecorView(), v -> v instanceof AutoCompleteTextView);
    }

    /** The checkbox of a clinic row on an Add screen (the list's first row is its header). */
    private static android.view.View clinicRow(Activity add, int clinic) {
        ListView clinics = add.findViewById(R.id.lvcliniclist);
        // getChildAt counts only views on screen, so this reaches visible rows only; the +1 steps
        // over the header.
        return clinics.getChildAt(clinic + 1).findViewById(R.id.chkbx_cliniclist);
    }
}
