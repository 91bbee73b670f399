/*
 * Exercises the visit form, Visit_Details, through Robolectric against the in-process TestServer:
 * adding a visit from the patient list, editing a stored visit from the dashboard, and turning
 * ticked treatment plan rows into visit treatments. Tests set up server state through the
 * Patients, Visits and TestServer helpers, open each activity from the intent the previous screen
 * started, and wait on the server or on adapters before asserting. The attachments grid is read
 * through the static Visit_Details.gridview. Each test then checks the columns the server saved
 * and, in three of the four, that no error report was logged.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitDetailsTest {

    /**
     * Sets the text directly in place of typing.
     */
    private static void text(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Ticks these teeth in the teeth picker and closes it with OK. */
    private static void pickTeeth(Visit_Details screen, String... teeth) {
        screen.findViewById(R.id.tv_visit_teeth).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is found by type within its decor view.
        ListView list = Visits.find(dialog.getWindow().getDecorView(), ListView.class);
        for (String tooth : teeth) {
            // Maps each label to its row through Visit_Details.TEETH, so every label passed must
            // be in that array.
            int position = java.util.Arrays.asList(Visit_Details.TEETH).indexOf(tooth);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted after OK, so the teeth label is updated before
        // the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aVisitWithATreatmentOnTeethAndAPictureIsAddedFromThePatientList() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String clinicId = Patients.clinic().get("cli_id").getAsString();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        // The Scaling master is posted directly so the treatment picker has a suggestion.
        TestServer.post("treatment_update", Visits.form("action", "add", "doc_id", Patients.docId(), "clinic_id_list", clinicId,
                "treatment_name", "Scaling", "amount", "800"));

        PatientList list = Patients.openList(home);
        ListView current = list.findViewById(R.id.lv_current);
        TestServer.await(() -> PatientListTest.names(current).size() == 1);
        // The row's menu opens a dialog whose add-visit entry starts the visit form.
        current.getAdapter().getView(0, null, current).findViewById(R.id.ll_patient_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_visits).performClick();
        Visit_Details screen = TestServer.open(TestServer.nextStarted());
        Spinner doctor = screen.findViewById(R.id.sp_visit_doctor);
        // Waits for both the doctor spinner and the treatment picker to be filled from the server.
        TestServer.await(() -> doctor.getAdapter() != null && ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.et_visit_treatment)).getAdapter() != null);
        assertEquals("Dr. Asha Rao", doctor.getSelectedItem());
        assertEquals("Rao Clinic", shown(screen.getWindow().getDecorView(), R.id.tv_visit_clinic));
        assertEquals("Scaling", ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.et_visit_treatment)).getAdapter().getItem(0));

        text(screen, R.id.et_visit_complaint, "Bleeding gums");
        text(screen, R.id.et_visit_diagnosis, "Gingivitis");
        text(screen, R.id.et_visit_treatment, "Scaling");
        text(screen, R.id.et_visit_treatment_amount, "800");
        pickTeeth(screen, "11", "21");
        // Picked teeth are joined with a comma and a space.
        assertEquals("11, 21", shown(screen.getWindow().getDecorView(), R.id.tv_visit_teeth));
        Patients.click(screen, "Add Treatment");
        RecyclerView rows = screen.findViewById(R.id.rv_visit_treatments);
        assertEquals(1, rows.getAdapter().getItemCount());
        // An added row reads "name on teeth - amount" and carries a delete icon.
        assertEquals("Scaling on 11, 21 - 800", shown(Visits.row(rows, 0), R.id.tv_treatment));
        assertEquals(View.VISIBLE, Visits.row(rows, 0).findViewById(R.id.iv_delete).getVisibility());
        // Fees are the sum of the added treatments, here 800.
        assertEquals("800", shown(screen.getWindow().getDecorView(), R.id.et_visit_fees));
        text(screen, R.id.et_visit_discount, "100");
        // Net is 800 - 100 = 700, prefixed with the rupee sign.
        assertEquals("Net amount: ₹ 700", shown(screen.getWindow().getDecorView(), R.id.tv_visit_net));
        text(screen, R.id.et_visit_remark, "Review in a week\nBrush twice");

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        Patients.click(screen, "Add Attachment");
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser is answered with a bitmap under the data extra, which adds one image to the
        // grid.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(1, Visit_Details.gridview.getAdapter().getCount());

        Patients.click(screen, "Save");
        TestServer.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject visit = TestServer.server.rows("visits", "p_id", pId).get(0);
        // A new visit is dated today.
        assertEquals(LocalDate.now().toString(), visit.get("visit_date").getAsString());
        assertEquals(clinicId, visit.get("clinic_id").getAsString());
        assertEquals(Patients.docId(), visit.get("doc_id").getAsString());
        assertEquals("Bleeding gums", visit.get("pv_complaint").getAsString());
        assertEquals("Gingivitis", visit.get("pv_diagnosis").getAsString());
        assertEquals("Review in a week\nBrush twice", visit.get("pv_remark").getAsString());
        assertEquals("Scaling", visit.get("pv_treatment").getAsString());
        assertEquals("800", visit.get("pv_professional_fees").getAsString());
        assertEquals("700", visit.get("net_amount").getAsString());
        // The outstanding amount equals the net amount, 700.
        assertEquals("700", visit.get("outstanding_visit").getAsString());
        JsonArray treatments = visit.getAsJsonArray("treatments");
        assertEquals(1, treatments.size());
        assertEquals("11, 21", treatments.get(0).getAsJsonObject().get("teeth_no").getAsString());
        String pvId = visit.get("pv_id").getAsString();
        // The attachment upload is checked after the activity finishes, so the test waits for its
        // row; the stored image_path must be a URL that returns data.
        TestServer.await(() -> !TestServer.server.rows("visit_attachments", "visit_id", pvId).isEmpty());
        try (InputStream in = new URL(TestServer.server.rows("visit_attachments", "visit_id", pvId).get(0).get("image_path").getAsString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void aStoredVisitIsEditedFromTheDashboardBesideTheEarlierVisitsTreatments() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        Visits.add(pId, "2026-01-05", "3000", "0", "RCT", "3000", "36");
        // Two visits for the patient; only the id of the later one is kept, as it is the one
        // edited.
        String pvId = Visits.add(pId, "2026-02-10", "500", "0", "Scaling", "500", "11");
        TestServer.post("imgupload_visit_attachment_single", Visits.form("action", "add", "visit_id", pvId, "imagename", "xray.jpg",
                "base64", java.util.Base64.getEncoder().encodeToString(new byte[]{1, 2, 3})));

        PatientDashboard dashboard = PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
        ListView visits = dashboard.findViewById(R.id.lv_pd_visits);
        TestServer.await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 2);
        // Position 0 is the later visit, as its visit_id extra shows.
        visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
        Intent edit = TestServer.nextStarted();
        assertEquals("y", edit.getStringExtra("isEdit"));
        assertEquals(pvId, edit.getStringExtra("visit_id"));
        Visit_Details screen = TestServer.open(edit);
        RecyclerView rows = screen.findViewById(R.id.rv_visit_treatments);
        // Waits for both treatment rows and for the attachments grid.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2 && Visit_Details.gridview.getAdapter() != null);
        assertEquals("Edit Visit", shown(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("10/02/2026", shown(screen.getWindow().getDecorView(), R.id.dp_visit_date));
        assertEquals("Scaling on 11 - 500", shown(Visits.row(rows, 0), R.id.tv_treatment));
        assertEquals(View.VISIBLE, Visits.row(rows, 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals("05 Jan 2026", shown(Visits.row(rows, 1), R.id.tv_title));
        assertEquals("RCT on 36 - 3000", shown(Visits.row(rows, 1), R.id.tv_treatment));
        // The earlier visit's treatment is listed below with its date as title and an invisible
        // delete icon, so only the edited visit's own rows can be removed.
        assertEquals(View.INVISIBLE, Visits.row(rows, 1).findViewById(R.id.iv_delete).getVisibility());
        assertEquals("500", shown(screen.getWindow().getDecorView(), R.id.et_visit_fees));
        assertEquals(1, Visit_Details.gridview.getAdapter().getCount());

        Visits.row(rows, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        // Removing the only editable row leaves the fees at 0.
        assertEquals("0", shown(screen.getWindow().getDecorView(), R.id.et_visit_fees));
        text(screen, R.id.et_visit_treatment, "Polishing");
        text(screen, R.id.et_visit_treatment_amount, "300");
        text(screen, R.id.et_visit_complaint, "Stains");
        Visit_Details.gridview.getAdapter().getView(0, null, Visit_Details.gridview).findViewById(R.id.grid_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> TestServer.server.rows("visit_attachments", "visit_id", pvId).isEmpty());

        Patients.click(screen, "Save");
        TestServer.await(screen::isFinishing);
        JsonObject visit = Visits.stored(pvId);
        assertEquals("Polishing", visit.get("pv_treatment").getAsString());
        assertEquals("Stains", visit.get("pv_complaint").getAsString());
        // Polishing was typed without pressing Add Treatment, yet the saved net is its 300.
        assertEquals("300", visit.get("net_amount").getAsString());
        assertEquals("2026-02-10", visit.get("visit_date").getAsString());
        // Editing updates the visit in place: the patient still has two visits.
        assertEquals(2, TestServer.server.rows("visits", "p_id", pId).size());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    /** On a phone of 360x640 dp the rows below the form's fields lie partly off the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theTickedRowsOfTheTreatmentPlanBecomeTheVisitsTreatments() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        Visit_Details screen = fromPlan(pId, "[0, 0, 0]", "[RCT, Crown, Filling]", "[3000, 5000, 1500]", "[36, 36, 46]", "[y, y, y]", "[, , ]", "[n, n, n]");
        String rct = TestServer.server.rows("treatment_plans", "p_id", pId).get(0).get("id").getAsString();
        RecyclerView rows = screen.findViewById(R.id.rv_visit_treatments);
        // The child count holds only laid-out views, so this checks that the short screen still
        // lays out all three rows.
        assertEquals("every plan row is laid out on the screen", 3, rows.getChildCount());
        View first = Visits.row(rows, 0);
        assertEquals("RCT on 36 - 3000", shown(first, R.id.tv_treatment));
        assertEquals(View.VISIBLE, first.findViewById(R.id.chkbx_history).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_visit_convert).getVisibility());

        first.findViewById(R.id.chkbx_history).performClick();
        Patients.click(screen, "Add to Visit");
        // Adding the ticked row keeps three rows in all: RCT becomes a visit treatment, and the
        // plan rows not taken remain.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("RCT on 36 - 3000", shown(Visits.row(rows, 0), R.id.tv_treatment));
        // The added RCT row loses its tick box, while the remaining plan rows keep theirs.
        assertEquals(View.GONE, Visits.row(rows, 0).findViewById(R.id.chkbx_history).getVisibility());
        assertEquals("Crown on 36 - 5000", shown(Visits.row(rows, 1), R.id.tv_treatment));
        assertEquals(View.VISIBLE, Visits.row(rows, 1).findViewById(R.id.chkbx_history).getVisibility());
        // Fees count only the added row, 3000.
        assertEquals("3000", shown(screen.getWindow().getDecorView(), R.id.et_visit_fees));

        Patients.click(screen, "Save");
        TestServer.await(screen::isFinishing);
        JsonObject visit = TestServer.server.rows("visits", "p_id", pId).get(0);
        JsonObject treatment = visit.getAsJsonArray("treatments").get(0).getAsJsonObject();
        assertEquals(1, visit.getAsJsonArray("treatments").size());
        assertEquals("RCT", treatment.get("treatment").getAsString());
        assertEquals("36", treatment.get("teeth_no").getAsString());
        assertEquals(rct, treatment.get("tp_id").getAsString());
        // The visit treatment keeps the plan row's id, and the plan row is linked back to the
        // saved visit.
        assertEquals(visit.get("pv_id").getAsString(), TestServer.server.row("treatment_plans", "id", rct).get("visit_id").getAsString());
        assertEquals("3000", visit.get("net_amount").getAsString());
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void aPlanRowWithoutAnAmountBecomesATreatmentOfNoCharge() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        String pId = Patients.add("Meena Iyer", "9833333333", Patients.clinic().get("cli_id").getAsString());
        // The second entry of the amount list is empty.
        Visit_Details screen = fromPlan(pId, "[0, 0]", "[RCT, Review]", "[3000, ]", "[36, 36]", "[y, y]", "[, ]", "[n, n]");
        RecyclerView rows = screen.findViewById(R.id.rv_visit_treatments);
        Visits.row(rows, 1).findViewById(R.id.chkbx_history).performClick();
        Patients.click(screen, "Add to Visit");
        // The ticked Review row now sits at position 0, and its empty amount shows as 0, leaving
        // the fees at 0.
        assertEquals("Review on 36 - 0", shown(Visits.row(rows, 0), R.id.tv_treatment));
        assertEquals("0", shown(screen.getWindow().getDecorView(), R.id.et_visit_fees));
    }

    /**
     * Stores the patient's treatment plan (ids and ticks in the server's bracketed form, one entry a row),
     * then converts it from the dashboard's Treatment Plan: the visit form, with every plan row laid out.
     */
    private static Visit_Details fromPlan(String pId, String ids, String names, String amounts, String teeth, String charts,
                                          String details, String noes) throws Exception {
        TestServer.post("patient_treatment_plan", Visits.form("action", "update", "doc_id", Patients.docId(), "doc_parent_id", Patients.docId(),
                "p_id", pId, "ids", ids, "treatment_name", names, "list_amount", amounts, "teeth", teeth,
                "treatment_id", ids, "dental_chart", charts, "treatment_details", details, "standard_treatment", noes,
                "add_to_treatment_master", noes));
        PatientDashboard dashboard = PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
        Patients.click(dashboard, "Treatment Plan");
        Patient_Treatment_Plan plan = TestServer.open(TestServer.nextStarted());
        View convert = plan.findViewById(R.id.tv_convert_to_tp);
        // The convert button only becomes visible after the stored plan has loaded.
        TestServer.await(() -> convert.getVisibility() == View.VISIBLE);
        convert.performClick();
        Visit_Details screen = TestServer.open(TestServer.nextStarted());
        RecyclerView rows = screen.findViewById(R.id.rv_visit_treatments);
        // Waits for one row per comma-separated id: "[0, 0, 0]" splits into three.
        TestServer.await(() -> rows.getAdapter().getItemCount() == ids.split(",").length);
        // Idles the main looper so the rows are laid out before the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen;
    }
}
