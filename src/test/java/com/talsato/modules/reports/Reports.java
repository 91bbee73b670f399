package com.talsato.modules.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.patients.Patients;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Set-up and steps that the report tests share. */
final class Reports {

    private Reports() {
    }

    static String docId() {
        return TestServer.docId();
    }

    /** The clinic the account was registered with. */
    static String clinicId() {
        return Patients.clinic().get("cli_id").getAsString();
    }

    /** A new account signed in, with a fresh process's report clinic choice. */
    static Home signIn() throws Exception {
        Global_Variable_Methods.isClinicChangedforReport = false;
        Global_Variable_Methods.clinic_idforReport = "";
        Global_Variable_Methods.selectedPositionsforReport = new SparseBooleanArray();
        return TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
    }

    static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    static JSONObject post(String endpoint, String... fields) throws Exception {
        return TestServer.post(endpoint, TestServer.form(fields));
    }

    /** A patient of the first clinic, stored through patient_update; its p_id. */
    static String patient(String name, String mobile) throws Exception {
        return Patients.add(name, mobile, clinicId());
    }

    /** The two patients most tests use, Meena Iyer and Ravi Kumar; their p_ids. */
    static String[] meenaAndRavi() throws Exception {
        return new String[]{patient("Meena Iyer", "9833333333"), patient("Ravi Kumar", "9811111111")};
    }

    /** A visit by the doctor at the first clinic, stored through visit_update as the visit screen sends it; its pv_id. */
    static String visit(String pId, String date, String fees, String doctor) throws Exception {
        return post("visit_update", "action", "add", "doc_id", doctor, "p_id", pId, "clinic_id", clinicId(), "visit_date", date,
                "pv_professional_fees", fees, "discount", "0", "treatment_name", "[]", "list_amount", "[]").getString("pv_id");
    }

    /** A payment at a clinic, stored through visit_select as the payment popup sends it. */
    static void pay(String pId, String amount, String date, String mode, String clinic) throws Exception {
        post("visit_select", "doc_id", docId(), "p_id", pId, "visit_id", "", "payment_date", date, "amount_paid", amount, "payment_mode", mode,
                "cheque_no", "004512", "cheque_date", date, "bank_branch", "SBI Andheri", "payment_clinic_id", clinic, "payment_doc_id", docId());
    }

    static void income(String category, String amount, String received, String date) throws Exception {
        post("income_update", "action", "add", "doc_id", docId(), "i_category", category, "i_addition_info", "", "i_amount", amount,
                "i_recived_amount", received, "i_recived_date", date);
    }

    static void expense(String category, String amount, String date, String clinic) throws Exception {
        post("expense_update", "action", "add", "doc_id", docId(), "e_category", category, "e_additional_info", "", "amount", amount,
                "e_date", date, "cli_id", clinic);
    }

    /** Home's Reports tile: the report menu, with its doctors loaded. */
    static ReportHome open(Home home) throws Exception {
        home.findViewById(R.id.ll_reports).performClick();
        ReportHome reports = TestServer.open(TestServer.nextStarted());
        android.widget.Spinner doctors = reports.findViewById(R.id.sp_doctors_reports);
        TestServer.await(() -> doctors.getAdapter() != null);
        return reports;
    }

    /** Taps a date field and picks the date in its picker. */
    static void pickDate(Activity screen, int field, String date) {
        LocalDate day = LocalDate.parse(date);
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a report's section of the menu (its header) and generates the report. */
    static <T extends Activity> T show(ReportHome reports, int header, int button) throws Exception {
        reports.findViewById(header).performClick();
        return generate(reports, button);
    }

    /** Taps a report's Generate button (by its id, or the one in the appointment section, which has none) and opens the report it starts. */
    static <T extends Activity> T generate(ReportHome reports, int button) throws Exception {
        View generate = button == R.id.patient_appt3 ? ((ViewGroup) reports.findViewById(button)).getChildAt(0) : reports.findViewById(button);
        generate.performClick();
        return TestServer.open(TestServer.nextStarted());
    }

    /** The rows a report's list shows once its reply has come. */
    static List<String> rows(Activity report, int list, int count) throws Exception {
        ListView view = report.findViewById(list);
        TestServer.await(() -> view.getAdapter() != null && view.getAdapter().getCount() == count);
        return TestServer.rows(view);
    }

    /** Waits for a report's rows and checks them and the total it shows. */
    static void assertShows(Activity report, int list, int total, String shownTotal, String... rows) throws Exception {
        assertEquals(java.util.Arrays.asList(rows), rows(report, list, rows.length));
        assertEquals(shownTotal, text(report, total));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into a patient box and picks the first patient its search (every one matching) offers. */
    static void pickPatient(ReportHome reports, int box, String typed) throws Exception {
        AutoCompleteTextView field = reports.findViewById(box);
        field.setText(typed);
        TestServer.await(() -> field.isPopupShowing() && field.getAdapter().getCount() > 0 && matching(field.getAdapter(), typed));
        field.setListSelection(0);
        field.performCompletion();
    }

    private static boolean matching(android.widget.ListAdapter offered, String typed) {
        for (int i = 0; i < offered.getCount(); i++)
            if (!offered.getItem(i).toString().contains(typed))
                return false;
        return true;
    }

    /** A second clinic of the account ("Lake Clinic", id 900), loaded by the app's access refresh. */
    static void secondClinic() throws Exception {
        TestServer.branch(docId(), "900", "Lake Clinic");
        TestServer.prefs().edit().remove("access_date").commit();
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("broadcast"));
        TestServer.await(() -> TestServer.prefs().contains("access_date") && TestServer.prefs().getString("clinicIds", "").endsWith("900"));
    }

    /** Picks only the named clinic in the report menu's clinic list (its title). */
    static void pickClinic(ReportHome reports, String name) throws Exception {
        reports.findViewById(R.id.title_patients).performClick();
        Intent picking = TestServer.nextStarted();
        assertEquals("Report", picking.getStringExtra("isfrom"));
        ClinicList clinics = TestServer.open(picking);
        ListView list = clinics.findViewById(R.id.lvcliniclist);
        List<String> shown = TestServer.rows(list);
        for (int i = 0; i < shown.size(); i++) {
            CheckBox tick = list.getAdapter().getView(i, null, list).findViewById(R.id.chkbx_cliniclist);
            if (tick != null && tick.isChecked() != shown.get(i).contains(name))
                tick.performClick();
        }
        clinics.findViewById(R.id.btn_done_cliniclist).performClick();
        TestServer.await(clinics::isFinishing);
        shadowOf(reports).receiveResult(picking, shadowOf(clinics).getResultCode(), shadowOf(clinics).getResultIntent());
    }
}
