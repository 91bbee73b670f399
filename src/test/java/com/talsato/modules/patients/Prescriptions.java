package com.talsato.modules.patients;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.modules.prescription.PrescriptionListAll;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the prescription tests: the list, the editor's fields, and prescriptions stored for set-up. */
class Prescriptions {

    /** Home's Prescriptions tile; the list once its first page is shown (its controller, to come back to it). */
    static ActivityController<PrescriptionListAll> openList(Home home) throws Exception {
        home.findViewById(R.id.ll_prescription).performClick();
        ActivityController<PrescriptionListAll> list = Robolectric.buildActivity(PrescriptionListAll.class, TestServer.nextStarted()).setup();
        settle();
        return list;
    }

    /** Waits for the replies of the requests whose progress dialogs show now (the list asks for its first page in onCreate and again in onResume). */
    static void settle() throws Exception {
        List<Dialog> waiting = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                waiting.add(dialog);
        TestServer.await(() -> waiting.stream().noneMatch(Dialog::isShowing));
    }

    /** Back on the list from a screen it started (for a result: started, else null), then the list resumed, once it has reloaded. */
    static void back(ActivityController<PrescriptionListAll> list, Intent started, int result) throws Exception {
        if (started != null)
            shadowOf(list.get()).receiveResult(started, result, null);
        list.pause().resume();
        settle();
    }

    /** The list's rows as shown: "name | date | fees | medicines". */
    static List<String> rows(PrescriptionListAll list) {
        ListView rows = list.findViewById(R.id.lv_rx);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.findViewById(R.id.tv_p_name) != null)
                shown.add(text(row, R.id.tv_p_name) + " | " + text(row, R.id.tv_date) + " | " + text(row, R.id.tv_fees) + " | " + text(row, R.id.tv_medicine));
        }
        return shown;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The editor as a screen opened it, once its doctors, masters and remarks have come. */
    static AddPrescription editor(Intent intent) throws Exception {
        AddPrescription editor = TestServer.open(intent);
        Spinner doctors = editor.findViewById(R.id.sp_doc_rx);
        AutoCompleteTextView complaint = editor.findViewById(R.id.et_complaint);
        TestServer.await(() -> doctors.getAdapter() != null && complaint.getAdapter() != null);
        return editor;
    }

    /** Fills a medicine form (the screen's first one, or the add-more popup): name, qty, days and the dose boxes (ids). */
    static void medicine(View form, String name, String qty, String days, int... doses) {
        ((EditText) form.findViewById(R.id.pre_Medication)).setText(name);
        ((EditText) form.findViewById(R.id.Dosage_Qty)).setText(qty);
        for (int dose : doses)
            ((CheckBox) form.findViewById(dose)).setChecked(true);
        ((EditText) form.findViewById(R.id.Duration)).setText(days);
    }

    /** "+ Add more" and its popup filled. */
    static Dialog addMore(AddPrescription editor, String name, String qty, String days, int... doses) {
        editor.findViewById(R.id.tv_add_more).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        medicine(popup.findViewById(R.id.pre_Medication).getRootView(), name, qty, days, doses);
        popup.findViewById(R.id.add_priscrption).performClick();
        return popup;
    }

    /** The medicine rows as shown: "name / dose or SOS / days, qty, remarks". */
    static List<String> medicines(AddPrescription editor) {
        ListView list = editor.findViewById(R.id.lv_addprescription);
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(text(row, R.id.list_medication) + " / " + text(row, R.id.list_medication1) + " / " + text(row, R.id.list_medication2));
        }
        return shown;
    }

    /** Types into a picker, waits for the suggestion that shows this text and taps it. */
    static void pick(AutoCompleteTextView field, String typed, String shown) throws Exception {
        field.requestFocus();
        field.setText(typed);
        TestServer.await(() -> position(field.getAdapter(), shown) >= 0);
        // Under Robolectric the window has no focus, so typing does not open the list: it is shown as a tap on the field shows it.
        field.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int i = position(suggestions.getAdapter(), shown);
        suggestions.performItemClick(suggestions.getAdapter().getView(i, null, suggestions), i, i);
    }

    private static int position(ListAdapter suggestions, String shown) {
        for (int i = 0; suggestions != null && i < suggestions.getCount(); i++)
            if (shown.equals(suggestions.getItem(i)))
                return i;
        return -1;
    }

    /** The positive button of the alert on top, once the looper has shown it; its click reaches the listener through the looper. */
    static void confirm() throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A prescription stored as the editor sends it (set-up where the editor is not the point): each
     * medicine 1 tab morning and evening for 5 days; its rx_id.
     */
    static String store(String pId, String clinicId, String date, String fees, String... medicines) throws Exception {
        List<String> zeros = new ArrayList<>(), names = new ArrayList<>(), qty = new ArrayList<>(), times = new ArrayList<>(),
                days = new ArrayList<>(), remarks = new ArrayList<>();
        for (String medicine : medicines) {
            zeros.add("0");
            names.add(medicine);
            qty.add("1 tab");
            times.add("1-0-1");
            days.add("5");
            remarks.add("");
        }
        String[][] fields = {{"action", "add"}, {"doc_id", Patients.docId()}, {"created_by", Patients.docId()}, {"p_id", pId},
                {"clinic_id", clinicId}, {"rx_date", date}, {"fees", fees}, {"discount", ""}, {"med_id", zeros.toString()},
                {"pre_id", zeros.toString()}, {"medication", names.toString()}, {"dosage_qty", qty.toString()},
                {"dosage_time", times.toString()}, {"sos", zeros.toString()}, {"duration", days.toString()},
                {"pre_remark_json", new JSONArray(remarks).toString()}};
        HashMap<String, String> form = new HashMap<>();
        for (String[] field : fields)
            form.put(field[0], field[1]);
        JSONObject reply = TestServer.post("prescription_update", form);
        return reply.getString("rx_id");
    }
}
