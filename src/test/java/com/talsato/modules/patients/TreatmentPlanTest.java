/*
 * Drives the treatment plan screen through Robolectric as a user would, against the in-process
 * TestServer, and checks both the widgets and the rows the server stores. Each test first calls
 * signIn, which fills the shared clinicId and pId fields, then openFromTheList, which also sets
 * dashboard so that later openPlan calls can reopen the plan from that same dashboard. Helpers
 * either read what the screen shows (rows, amounts, tinted, drawn) or act on it (pick,
 * newTreatment, tap, submit), and stored reads back one saved column for the patient in the
 * server's row order. Dialogs are reached through ShadowDialog's latest dialog, so each step must
 * act on the dialog it just opened before another one opens.
 */
package com.talsato.modules.patients;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The treatment plan: Patient_Treatment_Plan from the patient dashboard, its dental chart and its preview. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentPlanTest {

    /**
     * Set by openFromTheList and reused by openPlan, so a test can reopen the plan after a submit
     * has finished the plan activity.
     */
    private PatientDashboard dashboard;
    /**
     * Filled by signIn; stored filters every server lookup by pId, and the convert check expects
     * both ids as intent extras.
     */
    private String pId, clinicId;

    /** Signs in, adds the treatment masters given (name, fee, dental chart flag, ...) and stores patient Meena Iyer. */
    private Home signIn(String... treatments) throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // The clinic id must be known before the masters are added, since each master is posted
        // for this clinic.
        clinicId = Patients.clinic().get("cli_id").getAsString();
        // Arguments are read in triples of name, amount and dental chart flag, so
        // signIn("Scaling", "1200", "n", "Polishing", "500", "n") adds two masters and signIn()
        // adds none; a count not divisible by three would index past the end.
        for (int i = 0; i < treatments.length; i += 3)
            Patients.master(clinicId, "treatment_update", "treatment_name", treatments[i], "amount", treatments[i + 1], "dental_chart", treatments[i + 2]);
        pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        return home;
    }

    /** Patients, the patient's row, and the dashboard's Treatment Plan button, as a user goes. */
    private Patient_Treatment_Plan openFromTheList(Home home) throws Exception {
        ListView current = Patients.openList(home).findViewById(R.id.lv_current);
        // Waits until the current patients list holds exactly the one patient added, so the tap
        // below lands on that patient.
        TestServer.await(() -> current.getAdapter() != null && current.getAdapter().getCount() == 1);
        current.performItemClick(current.getAdapter().getView(0, null, current), 0, 0);
        // The tap starts the dashboard; dashboard must be set here before openPlan clicks its
        // Treatment Plan button.
        dashboard = TestServer.open(TestServer.nextStarted());
        return openPlan();
    }

    private Patient_Treatment_Plan openPlan() throws Exception {
        Patients.click(dashboard, "Treatment Plan");
        Patient_Treatment_Plan plan = TestServer.open(TestServer.nextStarted());
        AutoCompleteTextView treatment = plan.findViewById(R.id.newtreatment);
        // The picker's adapter is set once the treatment masters have loaded, so pick can filter
        // suggestions as soon as this returns.
        TestServer.await(() -> treatment.getAdapter() != null);
        return plan;
    }

    /** The plan's rows as shown: "name amount". */
    private static List<String> rows(Patient_Treatment_Plan plan) {
        ListView list = plan.findViewById(R.id.newvisitdetailtreatmentlist);
        // The amount column carries the currency symbol kept in MyPrefs; removing it lets tests
        // compare rows as plain strings such as "Scaling 1200".
        String currency = plan.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(Global_Variable_Methods.currency_symbol, "");
        List<String> rows = new ArrayList<>();
        // Each row view is built afresh from the adapter instead of read from laid-out children,
        // so rows off screen are included; an unset adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.popuplist_name) + " " + text(row, R.id.popuplist_amount).replace(currency, ""));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fees, discount and net amount as shown. */
    private static List<String> amounts(Patient_Treatment_Plan plan) {
        // The values are read from the decor view in the order fees, discount, net amount, which
        // is the order every test's expected list uses.
        return Arrays.asList(text(plan.getWindow().getDecorView(), R.id.newProfessional), text(plan.getWindow().getDecorView(), R.id.newdiscount),
                text(plan.getWindow().getDecorView(), R.id.newnetamount));
    }

    /** Types a name into a picker and taps the one suggestion. */
    private static void pick(AutoCompleteTextView field, String name) throws Exception {
        field.requestFocus();
        field.setText(name);
        // Waits until filtering leaves exactly one suggestion, so the click below selects the
        // intended master and not just the first of several matches.
        TestServer.await(() -> field.getAdapter().getCount() == 1);
        // Under Robolectric the plan's window has no focus, so typing does not show the list: it is shown as a tap on the field shows it.
        field.showDropDown();
        // The latest list popup is the one showDropDown just opened; clicking its first row either
        // adds the treatment row or, for a dental chart master, opens the chart.
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }

    /** A treatment typed that no master holds, through the add button's popup. */
    private static void newTreatment(Patient_Treatment_Plan plan, String name, String amount, boolean toMaster) {
        ((EditText) plan.findViewById(R.id.newtreatment)).setText(name);
        // The add button opens a popup for the typed name, taken as the latest dialog, so no other
        // dialog may open in between.
        plan.findViewById(R.id.newvisitdetailtreat_add).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.popupnew_amount)).setText(amount);
        // Ticking save-to-master decides whether the name later appears in the treatments table,
        // as aDeletedRowLeavesTheOthersIntact checks.
        if (toMaster)
            popup.findViewById(R.id.popup_new_savetreatment).performClick();
        popup.findViewById(R.id.popup_newsubmit).performClick();
    }

    private static void submit(Patient_Treatment_Plan plan) throws Exception {
        plan.findViewById(R.id.btn_submit_estimate).performClick();
        // A successful save finishes the activity and shows the toast; a refused save, such as a
        // negative net amount, never finishes and would leave this waiting.
        TestServer.await(plan::isFinishing);
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
    }

    private List<String> stored(String table, String key) {
        List<String> values = new ArrayList<>();
        // Values come in the server's row order for this patient, and key must exist in each row
        // or get returns null.
        for (JsonObject row : TestServer.server.rows(table, "p_id", pId))
            values.add(row.get(key).getAsString());
        return values;
    }

    @Test
    public void aPlanIsMadeFromTheMastersAndNewTreatmentsSavedAndShownAgain() throws Exception {
        Home home = signIn("Scaling", "1200", "n");
        Patients.master(clinicId, "complaint_update", "complaint_name", "Tooth pain");
        Patient_Treatment_Plan plan = openFromTheList(home);
        // A patient with no stored plan starts with no rows, and the convert button stays hidden
        // until a plan is saved.
        assertEquals(List.of(), rows(plan));
        assertEquals(View.GONE, plan.findViewById(R.id.tv_convert_to_tp).getVisibility());

        // One row comes from the Scaling master and one typed row, Bleaching, which is also saved
        // to the master.
        pick(plan.findViewById(R.id.newtreatment), "Scal");
        newTreatment(plan, "Bleaching", "3000", true);
        ((EditText) plan.findViewById(R.id.newdiscount)).setText("700");
        assertEquals(List.of("Scaling 1200", "Bleaching 3000"), rows(plan));
        // Fees are the row sum 1200 + 3000 = 4200, and net is 4200 - 700 = 3500.
        assertEquals(List.of("4200", "700", "3500"), amounts(plan));
        ((View) plan.findViewById(R.id.tv_complaint_collapse).getParent()).performClick();
        pick(plan.findViewById(R.id.et_complaint), "Tooth");
        ((EditText) plan.findViewById(R.id.et_observation)).setText("Stains on lower incisors");
        plan.findViewById(R.id.btn_add_observation).performClick();
        submit(plan);

        // Rows are stored in the order they were added, and the typed Bleaching row points to the
        // master row it created.
        assertEquals(List.of("Scaling", "Bleaching"), stored("treatment_plans", "treatment"));
        JsonObject bleaching = TestServer.server.row("treatments", "treatment_name", "Bleaching");
        assertEquals(bleaching.get("id").getAsString(), stored("treatment_plans", "treatment_id").get(1));
        assertEquals(List.of(TestServer.server.row("complaints", "complaint_name", "Tooth pain").get("complaint_id").getAsString()),
                stored("plan_complaints", "complaint_id"));

        // The plan activity finished on submit, so it is opened again from the same dashboard to
        // check what loads back.
        plan = openPlan();
        assertEquals(List.of("Scaling 1200", "Bleaching 3000"), rows(plan));
        assertEquals(List.of("4200", "700", "3500"), amounts(plan));
        ListView complaints = plan.findViewById(R.id.lv_complaint), observations = plan.findViewById(R.id.lv_observation);
        // Reloaded complaints and observations are listed with a bullet prefix.
        assertEquals("• Tooth pain", text(complaints.getAdapter().getView(0, null, complaints), R.id.popuplist_name));
        assertEquals("• Stains on lower incisors", text(observations.getAdapter().getView(0, null, observations), R.id.popuplist_name));
        // The picker now offers both Scaling and the Bleaching master saved with the plan.
        assertEquals(2, ((AutoCompleteTextView) plan.findViewById(R.id.newtreatment)).getAdapter().getCount());

        // With a plan stored the convert button acts, starting the visit form with the patient's
        // details as extras.
        plan.findViewById(R.id.tv_convert_to_tp).performClick();
        Intent visit = TestServer.nextStarted();
        assertEquals(Visit_Details.class.getName(), visit.getComponent().getClassName());
        assertEquals("tp_link", visit.getStringExtra("isFrom"));
        assertEquals(pId, visit.getStringExtra("p_id"));
        assertEquals(clinicId, visit.getStringExtra("cli_id"));
        // No appointment is involved here, so app_id arrives as an empty string.
        assertEquals("", visit.getStringExtra("app_id"));
        assertEquals(TestServer.server.row("patients", "p_id", pId).get("p_no").getAsString(), visit.getStringExtra("p_no"));
        // The patient details travel as one string list in this fixed order, ending with the
        // doctor and clinic ids.
        assertEquals(Arrays.asList(pId, "Meena Iyer", "9833333333", "30", "meena.iyer@example.com", "Female", Patients.docId(), clinicId),
                visit.getStringArrayListExtra("patientdetails"));
    }

    @Test
    public void thePreviewShowsTheSavedPlan() throws Exception {
        Home home = signIn("Scaling", "1200", "n");
        Patient_Treatment_Plan plan = openFromTheList(home);
        pick(plan.findViewById(R.id.newtreatment), "Scal");
        ((EditText) plan.findViewById(R.id.newdiscount)).setText("200");
        ((View) plan.findViewById(R.id.tv_complaint_collapse).getParent()).performClick();
        ((EditText) plan.findViewById(R.id.et_diagnosis)).setText("Calculus");
        plan.findViewById(R.id.btn_add_diagnosis).performClick();
        submit(plan);

        plan = openPlan();
        // The preview is opened from the options menu, and only the patient id extra is checked.
        shadowOf(plan).clickMenuItem(R.id.preview);
        Intent preview = TestServer.nextStarted();
        assertEquals(TreatmentPlanPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(pId, preview.getStringExtra("p_id"));
        WebView page = ((TreatmentPlanPreview) TestServer.open(preview)).findViewById(R.id.wv_treatment_plan_preview);
        // The page is loaded asynchronously, so the test waits for loadDataWithBaseURL before
        // reading its HTML.
        TestServer.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Meena Iyer</p>"));
        // Each plan row becomes a three-cell table row; for Scaling the middle cell is empty.
        assertTrue(html, html.contains("<tr><td>Scaling</td><td></td><td>1200</td></tr>"));
        // 1200 - 200 = 1000, the same figures the plan screen shows.
        assertTrue(html, html.contains("Fees: 1200<br>Discount: 200<br>Net amount: 1000"));
        assertTrue(html, html.contains("<h3>Diagnosis</h3><p>Calculus</p>"));
    }

    @Test
    public void theNetAmountIsTheFeesLessTheDiscountAndMayNotBeNegative() throws Exception {
        Home home = signIn("Scaling", "1200", "n", "Polishing", "500", "n");
        Patient_Treatment_Plan plan = openFromTheList(home);
        pick(plan.findViewById(R.id.newtreatment), "Scal");
        pick(plan.findViewById(R.id.newtreatment), "Pol");
        ((EditText) plan.findViewById(R.id.newdiscount)).setText("200");
        // Fees 1200 + 500 = 1700, net 1700 - 200 = 1500.
        assertEquals(List.of("1700", "200", "1500"), amounts(plan));

        ListView list = plan.findViewById(R.id.newvisitdetailtreatmentlist);
        // Tapping the amount of row 1, Polishing, opens a fee dialog for that row alone.
        list.getAdapter().getView(1, null, list).findViewById(R.id.popuplist_amount).performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        ((EditText) fee.findViewById(R.id.et_fees)).setText("800");
        fee.findViewById(R.id.btn_update).performClick();
        assertEquals(List.of("Scaling 1200", "Polishing 800"), rows(plan));
        // Only Polishing changes, to 800: fees 1200 + 800 = 2000, net 2000 - 200 = 1800.
        assertEquals(List.of("2000", "200", "1800"), amounts(plan));

        ((EditText) plan.findViewById(R.id.newdiscount)).setText("2500");
        // 2000 - 2500 = -500 is shown, but the submit below is refused with a toast.
        assertEquals("-500", amounts(plan).get(2));
        plan.findViewById(R.id.btn_submit_estimate).performClick();
        assertEquals("Amount cannot be negative", ShadowToast.getTextOfLatestToast());
        // The activity stays open and nothing is stored for the patient.
        assertFalse(plan.isFinishing());
        assertEquals(List.of(), stored("treatment_plans", "treatment"));

        ((EditText) plan.findViewById(R.id.newdiscount)).setText("");
        // An empty discount counts as zero, so net equals the fees of 2000.
        assertEquals("2000", amounts(plan).get(2));
        submit(plan);
        assertEquals(List.of("1200", "800"), stored("treatment_plans", "amount"));
        // An empty discount is stored as an empty string on each row, not as 0.
        assertEquals(List.of("", ""), stored("treatment_plans", "discount"));
    }

    @Test
    public void aDeletedRowLeavesTheOthersIntact() throws Exception {
        Home home = signIn("Scaling", "1200", "n");
        Patient_Treatment_Plan plan = openFromTheList(home);
        pick(plan.findViewById(R.id.newtreatment), "Scal");
        newTreatment(plan, "Bleaching", "3000", true);
        newTreatment(plan, "Polishing", "400", false);
        // 1200 + 3000 + 400 = 4600; with no discount typed the discount field stays empty.
        assertEquals(List.of("4600", "", "4600"), amounts(plan));

        ListView list = plan.findViewById(R.id.newvisitdetailtreatmentlist);
        // The close icon on row 0 removes Scaling only.
        list.getAdapter().getView(0, null, list).findViewById(R.id.popuplist_close).performClick();
        assertEquals(List.of("Bleaching 3000", "Polishing 400"), rows(plan));
        // 4600 - 1200 = 3400; after a removal the discount field reads 0 instead of empty.
        assertEquals(List.of("3400", "0", "3400"), amounts(plan));
        submit(plan);

        assertEquals(List.of("Bleaching", "Polishing"), stored("treatment_plans", "treatment"));
        assertEquals(List.of("3000", "400"), stored("treatment_plans", "amount"));
        assertNotNull(TestServer.server.row("treatments", "treatment_name", "Bleaching"));
        // Polishing was added without save-to-master, so only Bleaching reaches the treatments
        // table.
        assertNull(TestServer.server.row("treatments", "treatment_name", "Polishing"));
    }

    /** The cell of a tooth in a chart, and a tap on it. */
    private static View tap(Dialog chart, int grid, int position) {
        GridView teeth = chart.findViewById(grid);
        View cell = teeth.getAdapter().getView(position, null, teeth);
        // The cell built by the adapter is the view passed to performItemClick, so the click
        // handler acts on this very view and the caller can inspect it afterwards.
        teeth.performItemClick(cell, position, position);
        return cell;
    }

    private static boolean tinted(View cell) {
        // A selected tooth shows as a colour filter on its base image; no filter means unselected.
        return ((ImageView) cell.findViewById(R.id.iv_base_teeth)).getDrawable().getColorFilter() != null;
    }

    @Test
    public void eachChartSelectsItsOwnTeethOneRowATooth() throws Exception {
        Home home = signIn("Extraction", "800", "y");
        Patient_Treatment_Plan plan = openFromTheList(home);
        pick(plan.findViewById(R.id.newtreatment), "Extr");
        // Picking a master whose dental chart flag is y opens the chart dialog instead of adding a
        // row at once.
        Dialog chart = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.dentalchart_grid_view).getVisibility());
        View upperRight6 = tap(chart, R.id.dentalchart_grid_view, 2);
        assertTrue(tinted(upperRight6));
        tap(chart, R.id.dentalchart_grid_view, 7);
        // A second tap on position 2 unselects it, leaving only position 7, which gives the single
        // row for tooth 11.
        tap(chart, R.id.dentalchart_grid_view, 2);
        assertFalse(tinted(upperRight6));
        chart.findViewById(R.id.dentalsave).performClick();
        assertEquals(List.of("Extraction (11) 800"), rows(plan));

        pick(plan.findViewById(R.id.newtreatment), "Extr");
        chart = ShadowDialog.getLatestDialog();
        // Position 0 is tapped on the adult chart before switching to the baby chart, yet the rows
        // saved below hold only the two baby teeth.
        tap(chart, R.id.dentalchart_grid_view, 0);
        chart.findViewById(R.id.chkbx_baby_chart).performClick();
        assertEquals(View.GONE, chart.findViewById(R.id.dentalchart_grid_view).getVisibility());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.dentalchart_grid_view_baby).getVisibility());
        tap(chart, R.id.dentalchart_grid_view_baby, 2);
        tap(chart, R.id.dentalchart_grid_view_baby, 15);
        chart.findViewById(R.id.dentalsave).performClick();
        // Each selected tooth becomes its own row at the full master fee; baby positions 2 and 15
        // give teeth 53 and 71.
        assertEquals(List.of("Extraction (11) 800", "Extraction (53) 800", "Extraction (71) 800"), rows(plan));
        // Three rows at 800 each: 3 × 800 = 2400, with no discount.
        assertEquals(List.of("2400", "", "2400"), amounts(plan));
        submit(plan);
        assertEquals(List.of("11", "53", "71"), stored("treatment_plans", "teeth_no"));
    }

    @Test
    public void aStandardTreatmentTakesItsDetailsPerToothAndDrawsThem() throws Exception {
        // All three masters use the dental chart.
        Home home = signIn("RCT", "3000", "y", "Post&Core", "2000", "y", "Filling", "1000", "y");
        // The server's own standard dental treatments: no screen of the app adds them.
        TestServer.server.table("treatments").forEach(row -> row.addProperty("standard_treatment", "y"));
        Patient_Treatment_Plan plan = openFromTheList(home);

        pick(plan.findViewById(R.id.newtreatment), "RCT");
        Dialog chart = ShadowDialog.getLatestDialog();
        View lowerRight6 = tap(chart, R.id.dentalchart_grid_view, 18);
        // For a standard treatment a tap on a tooth opens a details dialog for that tooth, here 46
        // from position 18.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Teeth No.:46", ((TextView) details.findViewById(R.id.tv_teeth_no)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_rct).getVisibility());
        details.findViewById(R.id.btn_submit).performClick();
        // Submitting with nothing ticked is refused with a toast, and the dialog stays up.
        assertEquals("Please select at least one treatment", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.rct).performClick();
        details.findViewById(R.id.rct_post).performClick();
        details.findViewById(R.id.btn_submit).performClick();
        // RCT with post closes the dialog and draws root, post and core overlays on the tapped
        // cell.
        assertFalse(details.isShowing());
        assertEquals(R.drawable.rr_46, drawn(lowerRight6, R.id.iv_root));
        assertEquals(R.drawable.post_red, drawn(lowerRight6, R.id.iv_root_post));
        assertEquals(R.drawable.core_red, drawn(lowerRight6, R.id.iv_core));
        chart.findViewById(R.id.dentalsave).performClick();

        pick(plan.findViewById(R.id.newtreatment), "Fill");
        chart = ShadowDialog.getLatestDialog();
        View lowerLeft6 = tap(chart, R.id.dentalchart_grid_view, 29);
        details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.filling_b).performClick();
        details.findViewById(R.id.filling_o).performClick();
        // Ticking the b and o fillings draws crown overlays on the cell, checked by the resource
        // each image was created from.
        details.findViewById(R.id.btn_submit).performClick();
        assertEquals(R.drawable.r_top_crown, drawn(lowerLeft6, R.id.iv_bottom_crown));
        assertEquals(R.drawable.r_center_crown, drawn(lowerLeft6, R.id.iv_top_crown));
        chart.findViewById(R.id.dentalsave).performClick();

        // One tooth with RCT and post gave two rows, RCT and Post&Core, while the filling's ticks
        // appear as (b,o) in its row name.
        List<String> shown = List.of("RCT (46) 3000", "Post&Core (46) 2000", "Filling (b,o) (36) 1000");
        assertEquals(shown, rows(plan));
        submit(plan);
        // Only the filling stores details, as the comma-joined letters.
        assertEquals(List.of("", "", "b,o"), stored("treatment_plans", "treatment_details"));
        // Reopening the plan rebuilds the same rows, so teeth and details survive a save.
        assertEquals(shown, rows(openPlan()));
    }

    private static int drawn(View cell, int id) {
        ImageView overlay = cell.findViewById(id);
        // Fails the test unless the overlay is visible, then returns the resource id its drawable
        // was created from.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return shadowOf(overlay.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDentistsNewTreatmentTakesTeethAndGoesOnceToTheMasterWithTheChart() throws Exception {
        // No masters are added, so Veneer is a new name.
        Home home = signIn();
        // A dentist's account (the popup offers the dental chart to dentists only).
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Specialization", "Dentist").commit();
        Patient_Treatment_Plan plan = openFromTheList(home);
        ((EditText) plan.findViewById(R.id.newtreatment)).setText("Veneer");
        plan.findViewById(R.id.newvisitdetailtreat_add).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.popupnew_amount)).setText("5000");
        popup.findViewById(R.id.popup_new_savetreatment).performClick();
        // With save-to-master and show-dental both ticked, submit opens the chart instead of
        // adding a row.
        popup.findViewById(R.id.popup_new_showdental).performClick();
        popup.findViewById(R.id.popup_newsubmit).performClick();
        Dialog chart = ShadowDialog.getLatestDialog();
        tap(chart, R.id.dentalchart_grid_view, 7);
        // Positions 7 and 8 give teeth 11 and 21.
        tap(chart, R.id.dentalchart_grid_view, 8);
        chart.findViewById(R.id.dentalsave).performClick();
        // Saving the chart also closes the new-treatment popup.
        assertFalse(popup.isShowing());
        assertEquals(List.of("Veneer (11) 5000", "Veneer (21) 5000"), rows(plan));
        submit(plan);

        List<JsonObject> veneers = TestServer.server.rows("treatments", "treatment_name", "Veneer");
        // Two teeth give two plan rows but one master row, flagged for the dental chart, and both
        // plan rows point to it.
        assertEquals(1, veneers.size());
        assertEquals("y", veneers.get(0).get("dental_chart").getAsString());
        String id = veneers.get(0).get("id").getAsString();
        assertEquals(List.of(id, id), stored("treatment_plans", "treatment_id"));
        plan = openPlan();
        pick(plan.findViewById(R.id.newtreatment), "Ven");
        // On a fresh plan the saved master now opens the dental chart when picked.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dentalchart_grid_view));
    }
}
