/*
 * Tests adding a clinic from the clinic list through ClinicSearchActivity. A search fills the
 * results list or shows a no-data panel. Tapping a result and confirming sends a join request,
 * returns to the clinic list with the request pending and stores a clinic_requests row. Inviting a
 * brand-new clinic is gated by the clinics_allowed value on the doctor's stored clinic.
 */
package com.talsato.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import appserver.TestServer;

import static com.talsato.activity.ClinicSteps.*;
import static org.junit.Assert.assertEquals;

/** Adding a clinic from the clinic list: search another doctor's clinic and ask to join, or invite a new one. */
@RunWith(RobolectricTestRunner.class)
public class ClinicSearchTest {

    private static ClinicSearchActivity openSearch(Home home) throws Exception {
        Clinic_List_Detail list = openClinicList(home);
        list.findViewById(R.id.btnaddclinic).performClick();
        return opens(ClinicSearchActivity.class);
    }

    /**
     * Types both search fields, taps the search icon and waits until the request is answered.
     */
    private static void search(ClinicSearchActivity screen, String name, String location) throws Exception {
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_location)).setText(location);
        screen.findViewById(R.id.iv_search).performClick();
        replies();
    }

    @Test
    public void aClinicFoundByNameAndLocationIsAskedToJoin() throws Exception {
        Home home = signIn();
        String ravi = registerRavi();
        // Gives the second doctor's clinic the location "Baner" and city "Pune", so the lower-case
        // query "clinic", "pune" below can match it.
        post("doctor_registration", "action", "update-clinic", "doc_id", ravi, "clinic_id", firstClinic(ravi).get("cli_id").getAsString(),
                "cli_name", "Shah Clinic", "cli_phone_nbr", "020555111", "cli_location", "Baner", "cli_city", "Pune");
        ClinicSearchActivity screen = openSearch(home);

        search(screen, "Mehta", "");
        // A name that matches no clinic shows the no-data panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data).getVisibility());

        search(screen, "clinic", "pune");
        ListView found = screen.findViewById(R.id.lv_cliniclist);
        assertEquals(View.VISIBLE, found.getVisibility());
        // One result is expected, although the signed-in doctor's own clinic name also contains
        // "clinic".
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Shah Clinic", text(row, R.id.clinic_name));
        // The result row joins title and name without a space, and location and city with ", ".
        assertEquals("Dr.Ravi Shah", text(row, R.id.doctor_name));
        assertEquals("Baner, Pune", text(row, R.id.clinic_location));

        // Picking the result and confirming returns to the clinic list. The wait covers the list's
        // load before its texts are read.
        found.performItemClick(row, 0, 0);
        confirm();
        Clinic_List_Detail list = opens(Clinic_List_Detail.class);
        TestServer.await(() -> ((ListView) list.findViewById(R.id.listclinic)).getAdapter() != null);
        assertEquals(Arrays.asList("My Clinics", "Rao Clinic", "Clinics of Dr. Ravi Shah", "Shah Clinic (Waiting for approval)"), texts(list));
        // The request row is keyed by the requesting doctor, and clinic_doc_id names the clinic's
        // owner.
        assertEquals(ravi, TestServer.server.row("clinic_requests", "doc_id", pref("U_Id")).get("clinic_doc_id").getAsString());
    }

    @Test
    public void invitingANewClinicNeedsRoomInClinicsAllowed() throws Exception {
        Home home = signIn();
        ClinicSearchActivity screen = openSearch(home);
        // With no room in clinics_allowed, the invite link shows an alert instead of the add
        // screen. A direct add-clinic post is refused with "0" as well.
        screen.findViewById(R.id.tv_inviteclinic).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = latest(AlertDialog.class).findViewById(android.R.id.message);
        assertEquals("Please contact Medora Care at Ph no. 5550 100 199 to add more clinic.", message.getText().toString());
        assertEquals("0", post("doctor_registration", "action", "add-clinic", "doc_id", pref("U_Id"), "clinic_id", "",
                "cli_name", "Second Clinic").getString("resp_status"));

        // Raising clinics_allowed on the stored clinic row to "2" gives room for one more clinic.
        firstClinic(pref("U_Id")).addProperty("clinics_allowed", "2");
        // The alert is dismissed before the second tap, and that tap now opens ClinicUpdateNew for
        // a new clinic ("n").
        latest(AlertDialog.class).dismiss();
        screen.findViewById(R.id.tv_inviteclinic).performClick();
        ClinicUpdateNew add = opens(ClinicUpdateNew.class);
        assertEquals("n", add.getIntent().getStringExtra("isEdit"));
    }
}
