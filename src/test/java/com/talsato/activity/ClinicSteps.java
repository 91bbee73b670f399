package com.talsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;

/** Steps through the clinic screens that the clinic tests share. */
final class ClinicSteps {

    private ClinicSteps() {
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Home's Settings tile, then Clinics (or Departments): the list, loaded. */
    static Clinic_List_Detail openClinicList(Home home) throws Exception {
        home.findViewById(R.id.ll_settings).performClick();
        SettingActivity settings = TestServer.open(TestServer.nextStarted());
        settings.findViewById("y".equals(pref("polyclinic")) ? R.id.btn_department : R.id.btn_clinic).performClick();
        Clinic_List_Detail list = TestServer.open(TestServer.nextStarted());
        ListView view = list.findViewById(R.id.listclinic);
        TestServer.await(() -> view.getAdapter() != null);
        return list;
    }

    /** The rows the list shows, as its adapter makes them. */
    static List<View> rows(Clinic_List_Detail list) {
        return rows((ListView) list.findViewById(R.id.listclinic));
    }

    /** The rows of a list of clinic and doctor cards (item_clinic_list, item_doctor_list). */
    static List<View> rows(ListView view) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            rows.add(view.getAdapter().getView(i, null, view));
        return rows;
    }

    /** The texts of the rows: a title, "clinic (status)" or "➤ doctor (status)". */
    static List<String> texts(Clinic_List_Detail list) {
        return texts((ListView) list.findViewById(R.id.listclinic));
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            if (row.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE)
                texts.add(text(row, R.id.tv_title));
            else if (row.findViewById(R.id.card_clinic).getVisibility() == View.VISIBLE)
                texts.add(text(row, R.id.tv_clinic_name) + status(row, R.id.tv_clinic_approval));
            else
                texts.add(text(row, R.id.tv_doc_name) + status(row, R.id.tv_doc_approval));
        }
        return texts;
    }

    private static String status(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? " (" + text(row, id) + ")" : "";
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row whose clinic or doctor name reads so. */
    static View row(Clinic_List_Detail list, String name) {
        for (View row : rows(list))
            if (text(row, R.id.tv_clinic_name).equals(name) || text(row, R.id.tv_doc_name).endsWith(name))
                return row;
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** The dialog shown last of this kind. */
    static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (type.isInstance(shown.get(i)))
                return type.cast(shown.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits until every request made so far is answered (each shows a progress dialog until then). */
    static void replies() throws InterruptedException {
        TestServer.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
                    return false;
            return true;
        });
    }

    /** The dialog shown last that holds this view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null)
                return shown.get(i);
        throw new AssertionError("no dialog shown with " + id);
    }

    /** Taps "Yes" (or "Call") in the confirmation dialog shown last. */
    static void confirm() {
        latest(android.support.v7.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Dr. Asha Rao with her Rao Clinic, signed in on the device; Home. */
    static Home signIn() throws Exception {
        return TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
    }

    /** Dr. Ravi Shah with his Shah Clinic, on the same replacement; his doc_id. */
    static String registerRavi() throws Exception {
        return registerDoctor("Ravi", "ravi@example.com", "9123456780", "Shah Clinic");
    }

    /** Another account on the same replacement, registered as the app registers one; its doc_id. */
    static String registerDoctor(String first, String email, String mobile, String clinic) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add-main");
        form.put("doc_title", "Dr.");
        form.put("doc_first_name", first);
        form.put("doc_last_name", "Shah");
        form.put("doc_email", email);
        form.put("doc_mobile", mobile);
        form.put("doc_password", "secret");
        form.put("doc_clinicname", clinic);
        return TestServer.post("doctor_registration", form).getString("doc_id");
    }

    /** The doctor asks to join the clinic of the other, who accepts. */
    static void joins(String docId, String owner) throws Exception {
        post("doctor_registration", "action", "add-clinic", "doc_id", docId, "clinic_id", firstClinic(owner).get("cli_id").getAsString());
        post("approval_update", "approval_type", "clinic", "action", "accept", "doc_id", owner,
                "map_id", TestServer.server.row("clinic_requests", "doc_id", docId).get("map_id").getAsString());
    }

    static JSONObject post(String endpoint, String... fields) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return TestServer.post(endpoint, form);
    }

    /** The stored mapping of a doctor and a clinic. */
    static JsonObject mapping(String docId, String cliId) {
        for (JsonObject row : TestServer.server.rows("clinics", "doc_id", docId))
            if (row.get("cli_id").getAsString().equals(cliId))
                return row;
        return null;
    }

    /** A doctor's first clinic as stored. */
    static JsonObject firstClinic(String docId) {
        return TestServer.server.row("clinics", "doc_id", docId);
    }

    /** The next started screen must be this one; it is opened. */
    static <T extends android.app.Activity> T opens(Class<T> type) throws Exception {
        Intent next = TestServer.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestServer.open(next);
    }
}
