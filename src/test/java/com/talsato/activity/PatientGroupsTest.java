/*
 * Drives patient groups under the Groups master. AddGroup both lists the groups and edits them
 * through one name field and one Add button. GroupPatientsList shows a group's members, and
 * AddPatientGroup lists the account's patients to tick. Patients are written straight into the
 * server's patients table by patient(). diabetics() creates a group and opens its members screen.
 * pick() opens AddPatientGroup, ticks rows, submits, and hands the result back to the members
 * screen. Rows are compared as shown text, such as "Diabetics (0 members)" for groups and "name -
 * mobile" for patients.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Patient groups: Masters, AddGroup, GroupPatientsList and AddPatientGroup. */
@RunWith(RobolectricTestRunner.class)
public class PatientGroupsTest {

    @Test
    public void aGroupIsAddedRenamedAndDeleted() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        ActivityController<Activity> groups = MastersFlow.openMaster(home, "Groups", AddGroup.class);
        ListView list = groups.get().findViewById(R.id.lv_groups);
        EditText name = groups.get().findViewById(R.id.et_groupname);
        // The same Add button saves a new group, or updates the existing one after edit() has
        // filled the form.
        Button add = groups.get().findViewById(R.id.btn_add);

        name.setText("Diabetics");
        add.performClick();
        MastersFlow.reply();
        assertEquals(List.of("Diabetics (0 members)"), MastersFlow.rows(list));

        edit(list, 0);
        // The edit arrow copies the group's name into the field.
        assertEquals("Diabetics", name.getText().toString());
        name.setText("Diabetes care");
        add.performClick();
        MastersFlow.reply();
        // Still one row after the second click, so it renamed the group instead of adding one.
        assertEquals(List.of("Diabetes care (0 members)"), MastersFlow.rows(list));

        edit(list, 0);
        groups.get().findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the delete request sent after the confirm dialog's positive button.
        MastersFlow.reply();
        assertEquals(List.of(), MastersFlow.rows(list));
        assertEquals(0, TestServer.server.table("groups").size());
    }

    @Test
    public void patientsOfBothClinicsArePickedIntoAGroupAndRemoved() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String doc = MastersFlow.docId();
        // A second clinic, so the picker must offer patients from both clinics.
        MastersFlow.addClinics(doc, "Lake Clinic");
        String rao = TestServer.server.row("clinics", "cli_name", "Rao Clinic").get("cli_id").getAsString();
        String lake = TestServer.server.row("clinics", "cli_name", "Lake Clinic").get("cli_id").getAsString();
        // Patients 501 and 503 belong to Rao Clinic and 502 to Lake Clinic.
        patient(doc, rao, "501", "Ravi Kumar", "9800000001");
        patient(doc, lake, "502", "Meena Shah", "9800000002");
        patient(doc, rao, "503", "Kiran Das", "9800000003");

        ActivityController<Activity> groups = MastersFlow.openMaster(home, "Groups", AddGroup.class);
        ListView list = groups.get().findViewById(R.id.lv_groups);
        ActivityController<Activity> members = diabetics(groups);
        ListView memberList = members.get().findViewById(R.id.lv_patient_list);
        assertEquals(List.of(), MastersFlow.rows(memberList));

        List<String> picked = pick(members, "Ravi Kumar - 9800000001", "Meena Shah - 9800000002");
        // The picker lists "Select all" first, then all three patients from both clinics, in the
        // order they were added.
        assertEquals(List.of("Select all", "Ravi Kumar - 9800000001", "Meena Shah - 9800000002", "Kiran Das - 9800000003"), picked);
        assertEquals(List.of("Ravi Kumar - 9800000001", "Meena Shah - 9800000002"), MastersFlow.rows(memberList));

        // Ticking a member row and tapping Remove takes that patient out of the group.
        MastersFlow.tick(memberList, "Ravi Kumar - 9800000001");
        members.get().findViewById(R.id.btn_remove).performClick();
        MastersFlow.reply();
        assertEquals(List.of("Meena Shah - 9800000002"), MastersFlow.rows(memberList));

        picked = pick(members, "Kiran Das - 9800000003");
        // Meena, already a member, is no longer offered, while Ravi, just removed, is offered
        // again.
        assertEquals(List.of("Select all", "Ravi Kumar - 9800000001", "Kiran Das - 9800000003"), picked);
        assertEquals(List.of("Meena Shah - 9800000002", "Kiran Das - 9800000003"), MastersFlow.rows(memberList));

        // Resuming the groups screen reloads it, so the count reads two members.
        groups.resume();
        MastersFlow.reply();
        assertEquals(List.of("Diabetics (2 members)"), MastersFlow.rows(list));
    }

    @Test
    public void aPatientUntickedAfterSelectAllIsLeftOut() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String rao = TestServer.server.row("clinics", "cli_name", "Rao Clinic").get("cli_id").getAsString();
        patient(MastersFlow.docId(), rao, "501", "Ravi Kumar", "9800000001");
        patient(MastersFlow.docId(), rao, "503", "Kiran Das", "9800000003");
        ActivityController<Activity> members = diabetics(MastersFlow.openMaster(home, "Groups", AddGroup.class));

        // Ravi is ticked, then Select all ticks everyone, then Ravi's second tap unticks him, so
        // only Kiran joins.
        pick(members, "Ravi Kumar - 9800000001", "Select all", "Ravi Kumar - 9800000001");
        assertEquals(List.of("Kiran Das - 9800000003"), MastersFlow.rows(members.get().findViewById(R.id.lv_patient_list)));
    }

    @Test
    public void withNoStoredClinicPatientsAreStillPicked() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String rao = TestServer.server.row("clinics", "cli_name", "Rao Clinic").get("cli_id").getAsString();
        patient(MastersFlow.docId(), rao, "501", "Ravi Kumar", "9800000001");
        // With TestServer.storeNoClinic applied, the picker must still list the patient and add
        // it.
        TestServer.storeNoClinic();
        ActivityController<Activity> members = diabetics(MastersFlow.openMaster(home, "Groups", AddGroup.class));

        pick(members, "Ravi Kumar - 9800000001");
        assertEquals(List.of("Ravi Kumar - 9800000001"), MastersFlow.rows(members.get().findViewById(R.id.lv_patient_list)));
    }

    /** Adds the group "Diabetics" on the groups screen and taps it: its members screen, loaded, with the groups screen paused. */
    private static ActivityController<Activity> diabetics(ActivityController<Activity> groups) throws Exception {
        ((EditText) groups.get().findViewById(R.id.et_groupname)).setText("Diabetics");
        groups.get().findViewById(R.id.btn_add).performClick();
        MastersFlow.reply();
        MastersFlow.tapRow(groups.get().findViewById(R.id.lv_groups), "Diabetics (0 members)");
        // Tapping the group row starts GroupPatientsList, which is built from that intent while
        // the groups screen is paused beneath it.
        ActivityController<Activity> members = MastersFlow.start(MastersFlow.next(GroupPatientsList.class));
        groups.pause();
        MastersFlow.reply();
        return members;
    }

    /** The group row's edit arrow: the group's name goes into the form, in Update mode. */
    private static void edit(ListView list, int position) {
        // A fresh row view from the adapter is used, so the row need not be on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.iv_arrow).performClick();
    }

    /**
     * Each patient belongs to the account and one clinic, with its own p_id.
     */
    private static void patient(String doc, String clinic, String id, String name, String mobile) {
        JsonObject patient = new JsonObject();
        patient.addProperty("doc_id", doc);
        patient.addProperty("clinic_id", clinic);
        patient.addProperty("p_id", id);
        patient.addProperty("p_name", name);
        patient.addProperty("p_mobile_no", mobile);
        TestServer.server.table("patients").add(patient);
    }

    /**
     * The members screen's "Add": ticks these patients on AddPatientGroup and submits; gives what
     * AddPatientGroup listed, and waits for the members screen to load again.
     */
    private static List<String> pick(ActivityController<Activity> members, String... patients) throws Exception {
        members.get().findViewById(R.id.tv_more_menu).performClick();
        Intent request = MastersFlow.next(AddPatientGroup.class);
        AddPatientGroup add = TestServer.open(request);
        // Waits for the patient list to load before its rows are read.
        MastersFlow.reply();
        ListView list = add.findViewById(R.id.lv_patient_list);
        // Rows are read before any ticking, so the result shows what was offered.
        List<String> shown = MastersFlow.rows(list);
        for (String patient : patients)
            MastersFlow.tick(list, patient);
        add.findViewById(R.id.btn_submit).performClick();
        MastersFlow.reply();
        // The picker was built separately, so its result goes back to the members screen by hand;
        // the next reply waits for the members to load again.
        shadowOf(members.get()).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        MastersFlow.reply();
        return shown;
    }
}
