/*
 * Robolectric tests that sign in through TestServer, seed patients, masters and prescriptions with
 * the Patients and Prescriptions helpers, then drive AddPrescription by clicking its views and
 * checking both the screen and the rows that TestServer.server holds afterwards. Every test calls
 * signIn first, because it also sets clinicId, which the seeding calls and some expected values
 * need. The editor is reached from the list's add icon, from the list row menu's Edit entry (edit)
 * or from a patient dashboard (fromDashboard), and each path builds it from the next intent
 * TestServer reports as started. Medicine rows, list rows and stored columns are compared as
 * joined strings.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.prescription.PrescriptionListAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prescription editor (AddPrescription): add, edit and delete, and the rules of its medicine rows. */
@RunWith(RobolectricTestRunner.class)
public class AddPrescriptionTest {

    /**
     * Clinic id read from Patients.clinic() by signIn; it stays null until signIn runs and is
     * passed to every seeding call, and it is also the expected app_cli_id of a booked follow-up.
     */
    private String clinicId;

    private Home signIn() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        clinicId = Patients.clinic().get("cli_id").getAsString();
        return home;
    }

    /**
     * Locale.US keeps the month abbreviation in English whatever the device locale, so 9 March
     * 2026 gives "09 Mar 2026", the date form the list rows use.
     */
    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    @Test
    public void aPrescriptionForANewPatientIsWrittenPreviewedAndListed() throws Exception {
        Home home = signIn();
        // Seeds the complaint and remark masters so that the pickers further down have "Fever" and
        // "After food" to offer.
        Patients.master(clinicId, "complaint_update", "complaint_name", "Fever");
        Patients.master(clinicId, "prescription_remarks_update", "remarks", "After food");
        ActivityController<PrescriptionListAll> list = Prescriptions.openList(home);
        // The clinic starts with no prescriptions, so the new one is the list's only row
        // afterwards.
        assertEquals(List.of(), Prescriptions.rows(list.get()));

        list.get().findViewById(R.id.iv_add_rx).performClick();
        Intent started = TestServer.nextStarted();
        AddPrescription editor = Prescriptions.editor(started);
        ((EditText) editor.findViewById(R.id.et_patient_name)).setText("Ravi Kumar");
        editor.findViewById(R.id.btn_add_patient).performClick();
        ((EditText) editor.findViewById(R.id.et_patient_mobile)).setText("9811111111");
        ((EditText) editor.findViewById(R.id.et_patient_email)).setText("ravi@example.com");
        ((EditText) editor.findViewById(R.id.et_patient_age)).setText("41");
        editor.findViewById(R.id.rd_male).performClick();
        ((View) editor.findViewById(R.id.tv_complaint_collapse).getParent()).performClick();
        Prescriptions.pick(editor.findViewById(R.id.et_complaint), "Fe", "Fever");

        // The ticked boxes become the dose pattern in the listed row: morning and evening give
        // "1-0-1", and across these tests d_after fills the middle slot (1-0-1 plus d_after gives
        // 1-1-1).
        Prescriptions.medicine(editor.getWindow().getDecorView(), "Paracetamol", "1 tab", "5", R.id.d_morning, R.id.d_evening);
        editor.findViewById(R.id.pre_Remark).performClick();
        Prescriptions.pick(editor.findViewById(R.id.pre_Remark), "", "After food");
        editor.findViewById(R.id.add_priscrption).performClick();
        // The second medicine goes through the Add More popup with SOS ticked and no duration; the
        // popup closes, so an SOS row needs no number of days.
        Dialog popup = Prescriptions.addMore(editor, "Cough syrup", "10 ml", "", R.id.d_sos);
        assertFalse(popup.isShowing());
        // Each row reads name / doses or SOS / days with "d", then quantity and any remark; the
        // SOS row has no days part.
        assertEquals(List.of("Paracetamol / 1-0-1 / 5d, 1 tab, After food", "Cough syrup / SOS / 10 ml"), Prescriptions.medicines(editor));
        ((EditText) editor.findViewById(R.id.et_fees)).setText("500");
        ((EditText) editor.findViewById(R.id.et_discount)).setText("100");
        // The total is fees minus discount: 500 − 100 = 400.
        assertEquals("400", ((EditText) editor.findViewById(R.id.et_total)).getText().toString());
        editor.findViewById(R.id.tv_add_payment).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        ((EditText) payment.findViewById(R.id.popupbillamount)).setText("400");
        payment.findViewById(R.id.popupbillsave).performClick();
        // The payment text carries the currency symbol saved at sign-in, read here by rupee.
        assertEquals("Payment made: " + rupee(home) + "400", ((TextView) editor.findViewById(R.id.tv_payment_text)).getText().toString());

        // Generating saves the patient, prescription and payment, then opens PrescriptionPreview,
        // checked through the next started intent.
        editor.findViewById(R.id.btn_generate_prescrption).performClick();
        Intent preview = TestServer.nextStarted();
        assertEquals(PrescriptionPreview.class.getName(), preview.getComponent().getClassName());
        JsonObject patient = TestServer.server.row("patients", "p_name", "Ravi Kumar");
        assertEquals("9811111111 ravi@example.com 41 Male", patient.get("p_mobile_no").getAsString() + " " + patient.get("p_email_id").getAsString()
                + " " + patient.get("age").getAsString() + " " + patient.get("p_gender").getAsString());
        JsonObject rx = TestServer.server.row("prescriptions", "p_id", patient.get("p_id").getAsString());
        // The preview is opened for the prescription just stored, identified by its rx_id extra.
        assertEquals(rx.get("rx_id").getAsString(), preview.getStringExtra("rx_id"));
        String html = PrescriptionPreviewTest.page(TestServer.open(preview));
        assertTrue(html, html.contains("Patient: Ravi Kumar, 41, Male"));
        assertTrue(html, html.contains("<h4>Complaints</h4><p>Fever</p>"));
        // The preview table's columns are name, doses, quantity, days and remark.
        assertTrue(html, html.contains("<tr><td>Paracetamol</td><td>1-0-1</td><td>1 tab</td><td>5</td><td>After food</td></tr>"));
        // The SOS row shows "SOS" for doses and leaves the days and remark cells empty.
        assertTrue(html, html.contains("<tr><td>Cough syrup</td><td>SOS</td><td>10 ml</td><td></td><td></td></tr>"));

        // A canceled result from the preview finishes the editor rather than returning to it.
        shadowOf(editor).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
        // Hands the editor's intent and a canceled result back to the list, which still shows the
        // saved prescription afterwards.
        Prescriptions.back(list, started, Activity.RESULT_CANCELED);
        // A list row reads name | date | currency and total | medicine names in the order they
        // were added.
        assertEquals(List.of("Ravi Kumar | " + today() + " | " + rupee(home) + "400 | Paracetamol, Cough syrup"), Prescriptions.rows(list.get()));
        JsonObject paid = TestServer.server.row("payments", "p_id", patient.get("p_id").getAsString());
        // The payment is stored as 400 in Cash against the visit that the prescription belongs to.
        assertEquals("400 Cash " + rx.get("visit_id").getAsString(), paid.get("amount_paid").getAsString() + " " + paid.get("payment_mode").getAsString()
                + " " + paid.get("visit_id").getAsString());
        // Paying 400 against a total of 400 leaves nothing outstanding on the visit.
        assertEquals("0", TestServer.server.row("visits", "pv_id", rx.get("visit_id").getAsString()).get("outstanding_amt").getAsString());
    }

    /** The list's row menu and its Edit entry: the editor, once the prescription is loaded. */
    private static AddPrescription edit(PrescriptionListAll list, int row) throws Exception {
        // The row view comes fresh from the adapter, so the test depends on getView attaching the
        // menu click listener to it.
        ListView rows = list.findViewById(R.id.lv_rx);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ll_option_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit_rx).performClick();
        AddPrescription editor = Prescriptions.editor(TestServer.nextStarted());
        // The loaded medicines arrive after the editor opens, so the test waits for a non-empty
        // list; the prescription must have at least one medicine or this condition never holds.
        TestServer.await(() -> !Prescriptions.medicines(editor).isEmpty());
        return editor;
    }

    /**
     * Joins the chosen columns of each stored row with a space, for example keys "id", "med_id"
     * give one string like "11 4" per medicine row, in the order the server returns them. A key
     * missing from a row makes getAsString throw.
     */
    private static List<String> stored(String table, String rxId, String... keys) {
        List<String> rows = new ArrayList<>();
        for (JsonObject row : TestServer.server.rows(table, "rx_id", rxId)) {
            List<String> values = new ArrayList<>();
            for (String key : keys)
                values.add(row.get(key).getAsString());
            rows.add(String.join(" ", values));
        }
        return rows;
    }

    @Test
    public void anEditLoadsThePrescriptionAndKeepsTheIdsOfItsRows() throws Exception {
        Home home = signIn();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        String rxId = Prescriptions.store(pId, clinicId, "2026-03-02", "300", "Paracetamol", "Amoxicillin");
        // Row ids taken before the edit, so the check after saving can tell which rows were
        // updated and which were replaced.
        List<String> before = stored("prescription_medicines", rxId, "id", "med_id");
        ActivityController<PrescriptionListAll> list = Prescriptions.openList(home);
        AddPrescription editor = edit(list.get(), 0);
        assertEquals("Meena Iyer", ((EditText) editor.findViewById(R.id.et_patient_name)).getText().toString());
        // The stored date 2026-03-02 is shown as dd/MM/yyyy, which gives 02/03/2026.
        assertEquals("02/03/2026", ((TextView) editor.findViewById(R.id.rxdatepicker)).getText().toString());
        assertEquals("300", ((EditText) editor.findViewById(R.id.et_fees)).getText().toString());
        // In edit mode the generate button reads Save and the delete button is shown.
        assertEquals("Save", ((Button) editor.findViewById(R.id.btn_generate_prescrption)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_delete_prescrption).getVisibility());
        // Prescriptions.store seeds each medicine as 1-0-1 for 5 days, 1 tab.
        assertEquals(List.of("Paracetamol / 1-0-1 / 5d, 1 tab", "Amoxicillin / 1-0-1 / 5d, 1 tab"), Prescriptions.medicines(editor));

        ListView rows = editor.findViewById(R.id.lv_addprescription);
        // Tapping an existing row opens the popup with the medicine name disabled, so only its
        // doses and days can change.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertFalse(popup.findViewById(R.id.pre_Medication).isEnabled());
        ((CheckBox) popup.findViewById(R.id.d_after)).setChecked(true);
        ((EditText) popup.findViewById(R.id.Duration)).setText("3");
        popup.findViewById(R.id.add_priscrption).performClick();
        // Removes the second row (Amoxicillin), which needs a confirmation.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.close).performClick();
        Prescriptions.confirm();
        editor.findViewById(R.id.tv_add_more).performClick();
        // The check reads the same popup object, so Add More reopens that dialog with the name
        // field enabled again.
        assertTrue(popup.findViewById(R.id.pre_Medication).isEnabled());
        // getRootView reaches the popup's whole form from its name field.
        Prescriptions.medicine(popup.findViewById(R.id.pre_Medication).getRootView(), "Cetirizine", "1 tab", "3", R.id.d_evening);
        popup.findViewById(R.id.add_priscrption).performClick();
        assertEquals(List.of("Paracetamol / 1-1-1 / 3d, 1 tab", "Cetirizine / 0-0-1 / 3d, 1 tab"), Prescriptions.medicines(editor));
        ((View) editor.findViewById(R.id.tv_complaint_collapse).getParent()).performClick();
        ((EditText) editor.findViewById(R.id.et_diagnosis)).setText("Viral fever");
        editor.findViewById(R.id.btn_add_diagnosis).performClick();
        editor.findViewById(R.id.btn_generate_prescrption).performClick();
        assertEquals(PrescriptionPreview.class.getName(), TestServer.nextStarted().getComponent().getClassName());

        List<String> after = stored("prescription_medicines", rxId, "id", "med_id", "medication", "dosage_time", "duration");
        // The edited row keeps its id and med_id, and only its doses and days change (1-1-1, 3).
        assertEquals(before.get(0) + " Paracetamol 1-1-1 3", after.get(0));
        assertTrue(after.get(1), after.get(1).endsWith(" Cetirizine 0-0-1 3"));
        // The new row must not reuse the removed row's id: with before "11 4" and a new row "13 9
        // …", the prefix "13 " does not match.
        assertFalse(before.get(1).startsWith(after.get(1).split(" ")[0] + " "));
        assertEquals(List.of("Viral fever"), stored("rx_diagnoses", rxId, "diagnosis_name"));
        // Passes a null intent and result code 0 back to the list, which then shows the saved
        // edit.
        Prescriptions.back(list, null, 0);
        assertEquals(List.of("Meena Iyer | 02 Mar 2026 | " + rupee(home) + "300 | Paracetamol, Cetirizine"), Prescriptions.rows(list.get()));
    }

    private static String rupee(Home home) {
        // Reads the currency symbol from the "MyPrefs" preferences under the key held in
        // Global_Variable_Methods.currency_symbol, or "" if none is stored, so the expected
        // strings then carry no symbol.
        return home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(Global_Variable_Methods.currency_symbol, "");
    }

    @Test
    public void aDeletedPrescriptionLeavesTheList() throws Exception {
        Home home = signIn();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        String rxId = Prescriptions.store(pId, clinicId, "2026-03-02", "300", "Paracetamol");
        Prescriptions.store(pId, clinicId, "2026-03-09", "200", "Cetirizine");
        ActivityController<PrescriptionListAll> list = Prescriptions.openList(home);
        // Row 1 is the 02 Mar prescription, because the list shows the 09 Mar one first.
        AddPrescription editor = edit(list.get(), 1);
        editor.findViewById(R.id.btn_delete_prescrption).performClick();
        Prescriptions.confirm();
        // The delete completes after the confirmation, so the test waits for the editor to finish.
        TestServer.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(List.of(), stored("prescription_medicines", rxId, "id"));
        // Only the other prescription remains stored.
        assertEquals(1, TestServer.server.table("prescriptions").size());
        Prescriptions.back(list, null, 0);
        assertEquals(List.of("Meena Iyer | 09 Mar 2026 | " + rupee(home) + "200 | Cetirizine"), Prescriptions.rows(list.get()));
    }

    /** The dashboard's Add Prescription: the editor for that patient. */
    private AddPrescription fromDashboard(String pId) throws Exception {
        PatientDashboard dashboard = PatientDashboardTest.open(pId, "Meena Iyer", "9833333333");
        Patients.click(dashboard, "Add Prescription");
        return Prescriptions.editor(TestServer.nextStarted());
    }

    /**
     * Casts the view to CheckBox, so an id of another widget type throws ClassCastException.
     */
    private static boolean ticked(View form, int box) {
        return ((CheckBox) form.findViewById(box)).isChecked();
    }

    /**
     * Casts the view to EditText and returns its current text.
     */
    private static String field(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void aMedicinePrescribedBeforeFillsItsDosesWhenPicked() throws Exception {
        signIn();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        String first = Prescriptions.store(pId, clinicId, "2026-03-02", "300", "Paracetamol", "Pantoprazole");
        AddPrescription editor = fromDashboard(pId);
        // Opened from a dashboard, the patient is fixed: the name can't be edited and the
        // new-patient block is hidden.
        assertFalse(editor.findViewById(R.id.et_patient_name).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_patient_main).getVisibility());

        View screen = editor.getWindow().getDecorView();
        // Picking a medicine this patient was prescribed before fills in its earlier doses: 5
        // days, 1 tab, morning and evening.
        Prescriptions.pick(editor.findViewById(R.id.pre_Medication), "para", "Paracetamol");
        assertEquals("5 1 tab", field(screen, R.id.Duration) + " " + field(screen, R.id.Dosage_Qty));
        assertTrue(ticked(screen, R.id.d_morning) && !ticked(screen, R.id.d_after) && ticked(screen, R.id.d_evening));
        editor.findViewById(R.id.add_priscrption).performClick();
        editor.findViewById(R.id.tv_add_more).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        View form = popup.findViewById(R.id.pre_Medication).getRootView();
        Prescriptions.pick(popup.findViewById(R.id.pre_Medication), "panto", "Pantoprazole");
        assertEquals("5 1 tab", field(form, R.id.Duration) + " " + field(form, R.id.Dosage_Qty));
        // Days stays enabled because SOS is not ticked.
        assertTrue(form.findViewById(R.id.Duration).isEnabled());
        assertTrue(ticked(form, R.id.d_morning) && !ticked(form, R.id.d_after) && ticked(form, R.id.d_evening));
        popup.findViewById(R.id.add_priscrption).performClick();
        assertEquals(List.of("Paracetamol / 1-0-1 / 5d, 1 tab", "Pantoprazole / 1-0-1 / 5d, 1 tab"), Prescriptions.medicines(editor));

        editor.findViewById(R.id.btn_generate_prescrption).performClick();
        Intent preview = TestServer.nextStarted();
        // The preview gets the dashboard patient's id and email as extras.
        assertEquals(pId, preview.getStringExtra("p_id"));
        assertEquals("meena.iyer@example.com", preview.getStringExtra("email"));
        List<String> medicines = stored("prescription_medicines", first, "med_id");
        // Both medicines keep the med_ids of the earlier prescription, and the medicines table
        // still has only two entries, so picking them created no new medicine.
        assertEquals(medicines, stored("prescription_medicines", preview.getStringExtra("rx_id"), "med_id"));
        assertEquals(2, TestServer.server.table("medicines").size());
    }

    @Test
    public void aDiscountTypedUpToTheFeesLeavesATotalOfNought() throws Exception {
        signIn();
        AddPrescription editor = fromDashboard(Patients.add("Meena Iyer", "9833333333", clinicId));
        ((EditText) editor.findViewById(R.id.et_fees)).setText("500");
        EditText discount = editor.findViewById(R.id.et_discount);
        // "50" then an appended "0" makes the discount 500, equal to the fees of 500, so the total
        // is 0.
        discount.setText("50");
        discount.append("0");
        assertEquals("0", field(editor.getWindow().getDecorView(), R.id.et_total));
    }

    /** Taps the follow-up time and sets its picker (hour of day, minute step), or keeps what it shows. */
    private static void followUpTime(AddPrescription editor, Integer hour, Integer step) throws Exception {
        // The dialog showing before the tap lets the wait tell when the new time picker has
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.follow_up_time).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.timePicker);
        if (hour != null) {
            time.setHour(hour);
            // The step is a minute index, not minutes: across these tests step 1 gives :15, 2
            // gives :30 and 3 gives :45.
            time.setMinute(step);
        }
        // With a null hour the picker is confirmed as it opened, which shows whether it reopened
        // at the time already chosen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so that the field is updated before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFollowUpKeepsItsTimeWhenOpenedAgainAndIsBooked() throws Exception {
        signIn();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        AddPrescription editor = fromDashboard(pId);
        Prescriptions.medicine(editor.getWindow().getDecorView(), "Paracetamol", "1 tab", "5", R.id.d_morning);
        editor.findViewById(R.id.add_priscrption).performClick();
        LocalDate next = LocalDate.now().plusDays(7);
        ((TextView) editor.findViewById(R.id.follow_up_date)).setText(next.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        followUpTime(editor, 12, 2);
        EditText time = editor.findViewById(R.id.follow_up_time);
        // Hour 12 with step 2 shows "12:30 PM".
        assertEquals("12:30 PM", time.getText().toString());
        followUpTime(editor, null, null);
        assertEquals("12:30 PM", time.getText().toString());
        followUpTime(editor, 0, 1);
        // Hour 0 with step 1 shows "12:15 AM", the midnight hour in 12-hour form.
        assertEquals("12:15 AM", time.getText().toString());
        followUpTime(editor, null, null);
        assertEquals("12:15 AM", time.getText().toString());
        // Hour 16 with step 3 becomes the 04:45 PM start of the appointment checked below.
        followUpTime(editor, 16, 3);
        // Ticking this box makes saving also book the follow-up as an appointment.
        editor.findViewById(R.id.chkbx_create_appt).performClick();
        editor.findViewById(R.id.btn_generate_prescrption).performClick();
        String rxId = TestServer.nextStarted().getStringExtra("rx_id");

        JsonObject appointment = TestServer.server.row("appointments", "p_id", pId);
        // app_date is stored in ISO form (the LocalDate's own toString), and the appointment ends
        // 15 minutes after it starts: 04:45 PM to 05:00 PM.
        assertEquals(next + " 04:45 PM 05:00 PM " + clinicId, appointment.get("app_date").getAsString() + " " + appointment.get("app_starttime").getAsString()
                + " " + appointment.get("app_endtime").getAsString() + " " + appointment.get("app_cli_id").getAsString());
        // The prescription stores the booked appointment's id as its follow-up.
        assertEquals(appointment.get("app_id").getAsString(), TestServer.server.row("prescriptions", "rx_id", rxId).get("follow_up_app_id").getAsString());
    }

    @Test
    public void theDoseBoxesAndTheDurationFollowTheirRules() throws Exception {
        signIn();
        String pId = Patients.add("Meena Iyer", "9833333333", clinicId);
        AddPrescription editor = fromDashboard(pId);
        View screen = editor.getWindow().getDecorView();
        EditText days = editor.findViewById(R.id.Duration);
        Prescriptions.medicine(screen, "Cetirizine", "1 tab", "4", R.id.d_morning);
        ((CheckBox) screen.findViewById(R.id.d_sos)).setChecked(true);
        // Ticking SOS clears the dose boxes and empties and disables the days field.
        assertFalse(ticked(screen, R.id.d_morning));
        assertEquals("", days.getText().toString());
        assertFalse(days.isEnabled());
        ((CheckBox) screen.findViewById(R.id.d_sos)).setChecked(false);
        editor.findViewById(R.id.add_priscrption).performClick();
        // With no dose box ticked the row is refused with a toast.
        assertEquals("Please select dosage", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.d_morning)).setChecked(true);
        assertTrue(days.isEnabled());
        editor.findViewById(R.id.add_priscrption).performClick();
        // Once a dose is ticked, days is enabled again and an empty value is refused with an error
        // on the field.
        assertEquals("Please enter valid no. of days", days.getError().toString());
        ((CheckBox) screen.findViewById(R.id.d_morning)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.d_evening)).setChecked(true);
        days.setText("0");
        editor.findViewById(R.id.add_priscrption).performClick();
        // Zero days is refused too, so no row has been added yet.
        assertEquals(List.of(), Prescriptions.medicines(editor));
        days.setText("5");
        editor.findViewById(R.id.add_priscrption).performClick();

        Dialog popup = Prescriptions.addMore(editor, "Ibuprofen", "1 tab", "", R.id.d_after);
        View form = popup.findViewById(R.id.pre_Medication).getRootView();
        // The popup stays open because a non-SOS medicine was given no days.
        assertTrue(popup.isShowing());
        ((CheckBox) form.findViewById(R.id.d_after)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.d_morning)).setChecked(true);
        ((EditText) form.findViewById(R.id.Duration)).setText("3");
        popup.findViewById(R.id.add_priscrption).performClick();
        Prescriptions.addMore(editor, "Antacid", "10 ml", "", R.id.d_sos);
        assertEquals(List.of("Cetirizine / 0-0-1 / 5d, 1 tab", "Ibuprofen / 1-0-0 / 3d, 1 tab", "Antacid / SOS / 10 ml"), Prescriptions.medicines(editor));

        editor.findViewById(R.id.btn_generate_prescrption).performClick();
        String rxId = TestServer.nextStarted().getStringExtra("rx_id");
        // An SOS row is stored with doses 0-0-0, sos 1 and an empty duration; the other rows store
        // sos 0 and their days.
        assertEquals(List.of("Cetirizine 0-0-1 0 5", "Ibuprofen 1-0-0 0 3", "Antacid 0-0-0 1 "),
                stored("prescription_medicines", rxId, "medication", "dosage_time", "sos", "duration"));
    }

    @Test
    public void theAddMorePopupOpensAgainWithSosUntickedAfterACancel() throws Exception {
        signIn();
        AddPrescription editor = fromDashboard(Patients.add("Meena Iyer", "9833333333", clinicId));
        Prescriptions.medicine(editor.getWindow().getDecorView(), "Paracetamol", "1 tab", "5", R.id.d_morning);
        editor.findViewById(R.id.add_priscrption).performClick();
        editor.findViewById(R.id.tv_add_more).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        View form = popup.findViewById(R.id.pre_Medication).getRootView();
        ((CheckBox) form.findViewById(R.id.d_sos)).setChecked(true);
        popup.findViewById(R.id.cancle_priscrption).performClick();
        editor.findViewById(R.id.tv_add_more).performClick();
        // The check reads the same form object, so after a cancel the popup reopens with SOS
        // cleared and days enabled.
        assertFalse(ticked(form, R.id.d_sos));
        assertTrue(form.findViewById(R.id.Duration).isEnabled());
    }
}
