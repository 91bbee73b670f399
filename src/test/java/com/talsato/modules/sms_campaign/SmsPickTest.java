/*
 * Checks how SmsMain's audience is chosen: the Patients radio opens SmsPatientList and the Groups
 * radio opens SmsGroupList, both started for a result. Each test calls open() first, which fills
 * the home and patient-id fields that group() and the assertions read. Picks are made by tapping
 * row views that are looked up by their shown text, and the picker's result is handed back with
 * Sms.returnTo. Sending then shows, through patient_count and the per-patient texts, exactly who
 * the campaign reached.
 */
package com.talsato.modules.sms_campaign;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talsato.R;
import com.talsato.activity.Home;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Picking the campaign's patients (SmsPatientList) or groups (SmsGroupList), and how many it goes to. */
@RunWith(RobolectricTestRunner.class)
public class SmsPickTest {

    /**
     * Row labels read "name - mobile"; the lists show them ordered by name (Kiran, Meena, Ravi),
     * not in the order the patients were added.
     */
    private static final String KIRAN = "Kiran Das - 9800000003", MEENA = "Meena Shah - 9800000002", RAVI = "Ravi Kumar - 9800000001";

    private Home home;
    /**
     * These hold the p_ids that open() gets back from patient_update, used later to look up each
     * patient's queued texts.
     */
    private String ravi, meena, kiran;

    /** A paid account with three patients of its clinic, and SmsMain open. */
    private SmsMain open() throws Exception {
        home = Sms.signIn(Sms.PHONE, "IN");
        ravi = Sms.patient(home, "Ravi Kumar", "9800000001", Sms.clinicId(home));
        meena = Sms.patient(home, "Meena Shah", "9800000002", Sms.clinicId(home));
        kiran = Sms.patient(home, "Kiran Das", "9800000003", Sms.clinicId(home));
        Sms.paid(home);
        return Sms.open(home);
    }

    /** SmsMain's Patients radio: the picker, loaded. */
    private static SmsPatientList picker(SmsMain main, Intent[] started) throws Exception {
        // The started intent is passed out through the one-slot array, so the caller can return
        // the picker's result against the intent that launched it.
        main.findViewById(R.id.rd_patients).performClick();
        started[0] = TestServer.nextStarted();
        SmsPatientList picker = TestServer.open(started[0]);
        ListView all = picker.findViewById(R.id.lv_all_patients);
        TestServer.await(() -> all.getAdapter() != null);
        return picker;
    }

    /** Clicks a view of the list row that shows this text. */
    private static void tap(ListView list, String row, int view) {
        // The row's position comes from the text the list renders, and a new row view is built at
        // that position so its button or checkbox can be clicked.
        int position = TestServer.rows(list).indexOf(row);
        list.getAdapter().getView(position, null, list).findViewById(view).performClick();
    }

    /** The campaign's message sent from SmsMain as it stands; the number of patients it went to. */
    private static String sendTo(SmsMain main) throws Exception {
        Sms.send(Sms.preview(main, "Your reports are ready."));
        // The newest campaign is the last one in the table, so its patient_count belongs to the
        // send that just happened.
        return Sms.campaigns().get(Sms.campaigns().size() - 1).get("patient_count").getAsString();
    }

    @Test
    public void patientsPickedAreTheOnlyOnesTheCampaignGoesTo() throws Exception {
        SmsMain main = open();
        Intent[] started = new Intent[1];
        SmsPatientList picker = picker(main, started);
        ListView all = picker.findViewById(R.id.lv_all_patients), selected = picker.findViewById(R.id.lv_selected_patients);
        assertEquals(List.of(KIRAN, MEENA, RAVI), TestServer.rows(all));

        ShadowToast.reset();
        // With nothing chosen, Submit only shows a toast and the picker stays open.
        picker.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select at least one Patient", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The add icon moves Ravi straight into the selected list, so he leaves the all-patients
        // list.
        tap(all, RAVI, R.id.iv_add);
        assertEquals(List.of(KIRAN, MEENA), TestServer.rows(all));
        tap(all, KIRAN, R.id.chkbx_patientlist);
        // Tapping Kiran's checkbox twice leaves it unticked, and a freshly built row confirms the
        // adapter kept that state.
        tap(all, KIRAN, R.id.chkbx_patientlist);
        CheckBox kiranRow = all.getAdapter().getView(TestServer.rows(all).indexOf(KIRAN), null, all).findViewById(R.id.chkbx_patientlist);
        assertFalse(kiranRow.isChecked());
        tap(all, MEENA, R.id.chkbx_patientlist);
        // Add is pressed twice, yet Meena appears only once among the selected patients.
        picker.findViewById(R.id.btn_add).performClick();
        picker.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(List.of(RAVI, MEENA), TestServer.rows(selected));
        picker.findViewById(R.id.btn_submit).performClick();
        // Submit stores the chosen ids, comma-joined in the order they were picked, along with
        // their count, in the shared preferences.
        assertEquals(ravi + "," + meena, Sms.prefs(picker).getString("SmsPatientList", ""));
        assertEquals("2", Sms.prefs(picker).getString("SmsPatientListCount", ""));
        Sms.returnTo(main, started[0], picker);

        assertEquals("2", sendTo(main));
        // Campaigns to chosen patients are flagged "n" for all patients, and only Ravi and Meena
        // get a text.
        assertEquals("n", Sms.campaigns().get(0).get("all_patients_flag").getAsString());
        assertEquals(List.of(1, 1, 0), List.of(Sms.messages(ravi).size(), Sms.messages(meena).size(), Sms.messages(kiran).size()));
    }

    @Test
    public void thePickerReopensWithTheEarlierPicksAndLetsThemGo() throws Exception {
        SmsMain main = open();
        Intent[] started = new Intent[1];
        SmsPatientList picker = picker(main, started);
        ListView all = picker.findViewById(R.id.lv_all_patients);
        tap(all, RAVI, R.id.iv_add);
        tap(all, MEENA, R.id.iv_add);
        tap(all, KIRAN, R.id.iv_add);
        // Save, like Submit, returns the three picks to SmsMain.
        picker.findViewById(R.id.tv_save).performClick();
        Sms.returnTo(main, started[0], picker);

        // On reopening, started[0] now holds the second launch, whose "selectedpatientids" extra
        // carries the earlier picks in the order they were chosen.
        picker = picker(main, started);
        assertEquals(ravi + "," + meena + "," + kiran, started[0].getStringExtra("selectedpatientids"));
        ListView again = picker.findViewById(R.id.lv_all_patients), selected = picker.findViewById(R.id.lv_selected_patients);
        // Every patient is already picked, so the all-patients list starts empty.
        assertEquals(List.of(), TestServer.rows(again));
        picker.findViewById(R.id.tv_selected).performClick();
        assertEquals(List.of(RAVI, MEENA, KIRAN), TestServer.rows(selected));
        // Meena is removed with her own remove icon, and Kiran by ticking his checkbox and
        // pressing Remove, which leaves only Ravi.
        tap(selected, MEENA, R.id.iv_remove);
        tap(selected, KIRAN, R.id.chkbx_patientlist);
        picker.findViewById(R.id.btn_remove).performClick();
        assertEquals(List.of(RAVI), TestServer.rows(selected));
        picker.findViewById(R.id.tv_all_patients).performClick();
        // Switching back to the all-patients tab reloads the list, so the test waits until the two
        // released patients appear.
        TestServer.await(() -> TestServer.rows(again).size() == 2);
        assertEquals(List.of(KIRAN, MEENA), TestServer.rows(again));
        picker.findViewById(R.id.btn_submit).performClick();
        Sms.returnTo(main, started[0], picker);

        // Only Ravi is left, so the campaign goes to one patient.
        assertEquals("1", sendTo(main));
        assertEquals(List.of(1, 0, 0), List.of(Sms.messages(ravi).size(), Sms.messages(meena).size(), Sms.messages(kiran).size()));
    }

    /** A group's id and name are posted as the masters' screens do (set-up); its members added. */
    private String group(String name, String... members) throws Exception {
        // The same form is reused for the second post, so doc_id and action "add" carry over to
        // group_patient_update. The new group's id is read from the last entry of the returned
        // group_list, and members are posted only when there are any.
        HashMap<String, String> form = new HashMap<>();
        form.put("doc_id", Sms.prefs(home).getString("U_Id", ""));
        form.put("action", "add");
        form.put("group_name", name);
        JSONArray groups = TestServer.post("group_update", form).getJSONArray("group_list");
        String id = groups.getJSONObject(groups.length() - 1).getString("group_id");
        form.put("group_id", id);
        form.put("patient_list", String.join(",", members));
        if (members.length > 0)
            TestServer.post("group_patient_update", form);
        return id;
    }

    @Test
    public void groupsPickedSendToEachOfTheirMembersOnce() throws Exception {
        SmsMain main = open();
        // The two groups share Meena: Diabetics has Ravi and Meena, and Seniors has Meena and
        // Kiran.
        String diabetics = group("Diabetics", ravi, meena);
        String seniors = group("Seniors", meena, kiran);
        group("New", new String[0]);

        main.findViewById(R.id.rd_groups).performClick();
        Intent started = TestServer.nextStarted();
        SmsGroupList groups = TestServer.open(started);
        ListView list = groups.findViewById(R.id.lv_groups);
        TestServer.await(() -> list.getAdapter() != null);
        // The first row is the "Groups Name" header, and each group row shows its member count.
        assertEquals(List.of("Groups Name", "Diabetics (2 members)", "Seniors (2 members)", "New (0 members)"), TestServer.rows(list));
        // The empty group, at index 3, has its checkbox hidden, so it cannot be picked.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.chkbx_sms_group).getVisibility());

        tap(list, "Diabetics (2 members)", R.id.chkbx_sms_group);
        tap(list, "Seniors (2 members)", R.id.chkbx_sms_group);
        groups.findViewById(R.id.btn_submit).performClick();
        // The result carries the picked group ids, comma-joined in list order.
        assertEquals(diabetics + "," + seniors, shadowOf(groups).getResultIntent().getStringExtra("selectedGroupIds"));
        Sms.returnTo(main, started, groups);

        // 2 + 2 members with Meena counted once gives 3, and each of the three patients gets
        // exactly one text.
        assertEquals("3", sendTo(main));
        assertEquals(List.of(1, 1, 1), List.of(Sms.messages(ravi).size(), Sms.messages(meena).size(), Sms.messages(kiran).size()));
    }

    @Test
    public void everyGroupIsPickedWhenTwoShareAName() throws Exception {
        SmsMain main = open();
        String first = group("Diabetics", ravi);
        String second = group("Diabetics", meena);
        String seniors = group("Seniors", kiran);

        main.findViewById(R.id.rd_groups).performClick();
        Intent started = TestServer.nextStarted();
        SmsGroupList groups = TestServer.open(started);
        ListView list = groups.findViewById(R.id.lv_groups);
        TestServer.await(() -> list.getAdapter() != null);
        // The header row's select-all checkbox picks every group, including both groups named
        // "Diabetics", which stay separate ids.
        list.getAdapter().getView(0, null, list).findViewById(R.id.chkAll).performClick();
        groups.findViewById(R.id.btn_submit).performClick();
        assertEquals(first + "," + second + "," + seniors, shadowOf(groups).getResultIntent().getStringExtra("selectedGroupIds"));
    }
}
