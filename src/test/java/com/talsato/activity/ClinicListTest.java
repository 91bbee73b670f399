/*
 * Tests the clinic list reached through Settings, a clinic's details screen, and how join requests
 * change lists on both sides. It covers requests, acceptance, declining and removal. The owner's
 * view comes from the screen through ClinicSteps.texts, while the requesting doctor's view comes
 * from the server's clinic_list reply, flattened by listOf. askToJoin leaves a pending request,
 * and tapAndConfirm presses a row button, answers its confirmation and waits for the list to
 * redraw.
 */
package com.talsato.activity;

import android.view.View;
import android.widget.EditText;


import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The clinic list (Settings, Clinics), a clinic's details and the approvals that change the list. */
@RunWith(RobolectricTestRunner.class)
public class ClinicListTest {

    @Test
    public void theListShowsTheClinicAndItsNameOpensItsDetails() throws Exception {
        // A freshly signed-in doctor sees only her own group: the "My Clinics" heading and her one
        // clinic.
        Home home = signIn();
        Clinic_List_Detail list = openClinicList(home);
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic"), texts(list));

        // Tapping the clinic's name opens ClinicUpdateNew in edit mode ("y"). The name field fills
        // only after its load, hence the wait.
        row(list, "Rao Clinic").findViewById(R.id.tv_clinic_name).performClick();
        ClinicUpdateNew details = opens(ClinicUpdateNew.class);
        assertEquals("y", details.getIntent().getStringExtra("isEdit"));
        EditText name = details.findViewById(R.id.cli_name);
        TestServer.await(() -> name.getText().toString().equals("Rao Clinic"));
    }

    /** Dr. Ravi Shah asks to join the signed-in doctor's Rao Clinic; his doc_id. */
    private static String askToJoin() throws Exception {
        // A second doctor asks to join the signed-in doctor's first clinic; resp_status "1" shows
        // the request was taken.
        String ravi = registerRavi();
        String cliId = firstClinic(pref("U_Id")).get("cli_id").getAsString();
        assertEquals("1", post("doctor_registration", "action", "add-clinic", "doc_id", ravi, "clinic_id", cliId).getString("resp_status"));
        return ravi;
    }

    /** A doctor's list as the replacement answers it: the clinic names and the doctors' names, with their status. */
    private static String listOf(String docId) throws Exception {
        // Each row's show_level picks the text: "0" gives the account heading, "1" the clinic name
        // and anything else the doctor name. A non-empty status_message is added in parentheses
        // and each entry ends with "; ". For example, a level-1 Rao Clinic row with status
        // "Waiting for approval" becomes "Rao Clinic (Waiting for approval); ".
        org.json.JSONArray rows = post("clinic_list", "type", "allclinics", "doc_id", docId).getJSONArray("cliniclist");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            org.json.JSONObject row = rows.getJSONObject(i);
            String level = row.getString("show_level");
            text.append(level.equals("0") ? row.getString("account") : level.equals("1") ? row.getString("cli_name") : row.getString("doctor_name"));
            text.append(row.optString("status_message").isEmpty() ? "" : " (" + row.getString("status_message") + ")").append("; ");
        }
        return text.toString();
    }

    private static void tapAndConfirm(Clinic_List_Detail list, String name, int button) throws Exception {
        // The texts are captured before the tap, so the wait ends only once the list content
        // differs; an action that leaves the list unchanged never satisfies it.
        java.util.List<String> before = texts(list);
        row(list, name).findViewById(button).performClick();
        confirm();
        TestServer.await(() -> !texts(list).equals(before));
    }

    @Test
    public void acceptingARequestShowsTheDoctorInBothLists() throws Exception {
        Home home = signIn();
        String ravi = askToJoin();
        // The prefix only labels the string, so a failure message shows whose list it is.
        assertEquals("Dr. Ravi Shah's clinic: My Clinics; Shah Clinic; Clinics of Dr. Asha Rao; Rao Clinic (Waiting for approval); ",
                "Dr. Ravi Shah's clinic: " + listOf(ravi));
        Clinic_List_Detail list = openClinicList(home);
        // The owner sees the request as a doctor line under her clinic, with its status and an
        // accept button.
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic", "\u27a4 Dr. Ravi Shah (Asks to join this clinic)"), texts(list));
        assertEquals(View.VISIBLE, row(list, "Dr. Ravi Shah").findViewById(R.id.btn_doc_accept).getVisibility());

        tapAndConfirm(list, "Dr. Ravi Shah", R.id.btn_doc_accept);
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic", "\u27a4 Dr. Ravi Shah"), texts(list));
        assertEquals(View.VISIBLE, row(list, "Dr. Ravi Shah").findViewById(R.id.btn_doc_remove).getVisibility());
        // After acceptance the requester's list also shows the owner as a doctor line under Rao
        // Clinic.
        assertEquals("My Clinics; Shah Clinic; Clinics of Dr. Asha Rao; Rao Clinic; Dr. Asha Rao; ", listOf(ravi));
    }

    @Test
    public void decliningOrRemovingTakesTheClinicOffTheDoctorsList() throws Exception {
        Home home = signIn();
        String ravi = askToJoin();
        Clinic_List_Detail list = openClinicList(home);
        tapAndConfirm(list, "Dr. Ravi Shah", R.id.btn_doc_decline);
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic"), texts(list));
        // Declining takes the pending clinic off the requester's server list, leaving only his own
        // group.
        assertEquals("My Clinics; Shah Clinic; ", listOf(ravi));

        // Asked again and accepted, then removed by the owner.
        String cliId = firstClinic(pref("U_Id")).get("cli_id").getAsString();
        post("doctor_registration", "action", "add-clinic", "doc_id", ravi, "clinic_id", cliId);
        // The request's map_id is read from clinic_requests, where it is keyed by the requesting
        // doctor.
        String asked = TestServer.server.row("clinic_requests", "doc_id", ravi).get("map_id").getAsString();
        // Only the owner can accept: the requester's own accept returns "0", and the owner's
        // accept returns "1".
        assertEquals("0", post("approval_update", "approval_type", "clinic", "action", "accept", "doc_id", ravi, "map_id", asked).getString("resp_status"));
        assertEquals("1", post("approval_update", "approval_type", "clinic", "action", "accept", "doc_id", pref("U_Id"), "map_id", asked).getString("resp_status"));
        list = openClinicList(home);
        tapAndConfirm(list, "Dr. Ravi Shah", R.id.btn_doc_remove);
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic"), texts(list));
        assertEquals("My Clinics; Shah Clinic; ", listOf(ravi));
        // After removal no clinics row links the doctor to that clinic.
        assertNull(mapping(ravi, cliId));
        // The owner stays: nobody removes him from his clinic.
        String own = firstClinic(pref("U_Id")).get("map_id").getAsString();
        // The owner's own mapping cannot be deleted; the delete action returns "0".
        assertEquals("0", post("approval_update", "approval_type", "clinic", "action", "delete", "doc_id", pref("U_Id"), "map_id", own).getString("resp_status"));
    }
}
