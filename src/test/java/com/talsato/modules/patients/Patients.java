package com.talsato.modules.patients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.talsato.R;
import com.talsato.activity.Home;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import appserver.TestServer;

/** Set-up and steps shared by the patient module's tests (add also serves the appointment tests). */
public class Patients {

    static String docId() {
        return TestServer.docId();
    }

    /** The clinic the account was registered with. */
    public static JsonObject clinic() {
        return TestServer.server.rows("clinics", "doc_id", docId()).get(0);
    }

    /** A clinic's preferences, as clinic_preference.php keeps them (the clinic's preferences tab). */
    static JsonObject preferences(JsonObject clinic) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "select");
        form.put("doc_id", docId());
        form.put("clinic_id", clinic.get("cli_id").getAsString());
        TestServer.post("clinic_preference", form);
        return TestServer.server.row("clinic_preferences", "clinic_id", clinic.get("cli_id").getAsString());
    }

    /** A master added to the clinic (set-up where the masters screens are not the point). */
    static void master(String clinicId, String endpoint, String... fields) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", docId());
        form.put("clinic_id_list", clinicId);
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        TestServer.post(endpoint, form);
    }

    /** A patient stored through patient_update (set-up where the add screen is not the point); its p_id. */
    public static String add(String name, String mobile, String clinicId) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", docId());
        form.put("doc_parent_id", docId());
        form.put("clinic_id", clinicId);
        form.put("p_name", name);
        form.put("p_mobile_no", mobile);
        form.put("p_gender", "Female");
        form.put("age", "30");
        form.put("p_email_id", name.toLowerCase().replace(' ', '.') + "@example.com");
        JSONObject reply = TestServer.post("patient_update", form);
        return reply.getString("p_id");
    }

    /** Makes visit_select refuse every payment with "Payments are closed for today"; its own handler, to put back. */
    static Function<Map<String, String>, String> refusePayments() {
        Function<Map<String, String>, String> select = TestServer.server.endpoints.get("visit_select");
        TestServer.server.endpoints.put("visit_select", form -> form.containsKey("amount_paid")
                ? "{\"resp_status\":\"0\",\"resp_message\":\"Payments are closed for today\"}" : select.apply(form));
        return select;
    }

    /** An appointment row as the appointments module keeps them. */
    static JsonObject book(String pId, String date, String start, String end) {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("app_id", "A" + TestServer.server.table("appointments").size());
        appointment.addProperty("p_id", pId);
        appointment.addProperty("doc_id", docId());
        appointment.addProperty("app_cli_id", TestServer.server.rows("clinics", "doc_id", docId()).get(0).get("cli_id").getAsString());
        appointment.addProperty("app_date", date);
        appointment.addProperty("app_starttime", start);
        appointment.addProperty("app_endtime", end);
        TestServer.server.table("appointments").add(appointment);
        return appointment;
    }

    static PatientList openList(Home home) throws Exception {
        home.findViewById(R.id.ll_patients).performClick();
        return TestServer.open(TestServer.nextStarted());
    }

    /** Clicks the button of the activity that shows this text. */
    static void click(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        if (button == null)
            throw new AssertionError("no button " + text);
        button.performClick();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
