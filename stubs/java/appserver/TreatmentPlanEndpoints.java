/*
 * Part of the app server's replacement (see AppServer): a patient's treatment plan.
 * patient_treatment_plan.php select answers the plan's rows ("treatment_plans": TeethPojo keys id,
 * p_id, treatment, treatment_id, amount, teeth_no, dental_chart, treatment_details,
 * standard_treatment, discount) and its complaints, investigations, diagnoses and observations
 * ("plan_complaints", "plan_investigations", "plan_diagnoses", "plan_observations": id, p_id and
 * the master's id and name keys), with the masters of the patient's clinic as
 * get_data_informations type=treatment_update answers them; update replaces them with the lists
 * the screen sends (ArrayList.toString form, "[[COMMA]]" for a comma in a name) and adds the
 * treatments marked for it to the master through treatment_update. billpreview.php
 * type=treatment_plan is the plan as a page.
 */
package appserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class TreatmentPlanEndpoints {

    /** The plan's notes: table, name key, id key, the form's row-id field, the list answered, the master list, the page's title. */
    private static final String[][] NOTES = {
            {"plan_complaints", "complaint_name", "complaint_id", "visit_complaint_id", "visit_complaint_list", "complaint_list", "Complaints"},
            {"plan_investigations", "ix_name", "ix_id", "vi_id", "visit_investigation_list", "investigation_list", "Investigations"},
            {"plan_diagnoses", "diagnosis_name", "diagnosis_id", "visit_diagnosis_id", "visit_diagnosis_list", "diagnosis_list", "Diagnosis"},
            {"plan_observations", "observation_name", "observation_id", "visit_observation_id", "visit_observation_list", "observation_list", "Observations"}};
    /** A plan row's keys and the form fields they come from. */
    private static final String[][] ROW = {{"treatment", "treatment_name"}, {"amount", "list_amount"}, {"teeth_no", "teeth"},
            {"treatment_id", "treatment_id"}, {"dental_chart", "dental_chart"}, {"treatment_details", "treatment_details"},
            {"standard_treatment", "standard_treatment"}};

    private final AppServer server;

    TreatmentPlanEndpoints(AppServer server) {
        this.server = server;
        server.on("patient_treatment_plan", "action", "select", form -> answer(form, this::select));
        server.on("patient_treatment_plan", "action", "update", form -> answer(form, this::update));
        server.on("billpreview", "type", "treatment_plan", this::preview);
    }

    private interface Handler {
        String apply(Map<String, String> form, JsonObject patient, String clinic);
    }

    /** The handler's reply for a stored doctor's patient (of the doctor's account), with the patient's clinic. */
    private String answer(Map<String, String> form, Handler handler) {
        JsonObject patient = patientOf(form);
        if (patient == null)
            return status(false, "Patient not found").toString();
        return handler.apply(form, patient, clinic(form.get("doc_id"), patient));
    }

    private JsonObject patientOf(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        JsonObject patient = server.row("patients", "p_id", form.getOrDefault("p_id", ""));
        return doctor == null || patient == null || !text(patient, "doc_id").equals(text(doctor, "doc_parent_id")) ? null : patient;
    }

    /** The doctor's first clinic that the patient belongs to (a patient of no clinic is in every one). */
    private String clinic(String doc, JsonObject patient) {
        List<String> own = PatientEndpoints.ids(text(patient, "clinic_id"));
        for (JsonObject clinic : server.clinicsOf(doc))
            if (own.isEmpty() || own.contains(text(clinic, "cli_id")))
                return text(clinic, "cli_id");
        return own.isEmpty() ? "" : own.get(0);
    }

    private String select(Map<String, String> form, JsonObject patient, String clinic) {
        String pId = text(patient, "p_id");
        JsonObject masters = server.call("get_data_informations", "type", "treatment_update", "doc_id", form.get("doc_id"),
                "clinic_id", clinic, "ix_clinic_id", form.getOrDefault("ix_clinic_id", clinic),
                "complaint_list", "y", "ix_list", "y", "diagnosis_list", "y", "observation_list", "y");
        JsonObject answer = status(true, "Success");
        answer.add("treatment_plan_list", array(server.rows("treatment_plans", "p_id", pId)));
        answer.add("treatment_list", masters.getAsJsonArray("treatmentlist"));
        for (String[] note : NOTES) {
            answer.add(note[4], array(server.rows(note[0], "p_id", pId)));
            answer.add(note[5], masters.getAsJsonArray(note[5]));
        }
        return answer.toString();
    }

    /** The clinic's treatment master of this name (any case), or null. */
    private JsonObject masterTreatment(String doc, String clinic, String name) {
        for (JsonObject row : server.rows("treatments", "doc_id", doc))
            if (text(row, "clinic_id").equals(clinic) && text(row, "treatment_name").equalsIgnoreCase(name))
                return row;
        return null;
    }

    /** The entries of a list sent as ArrayList.toString(), "[a, b]", each padded to size entries. */
    static List<String> list(Map<String, String> form, String field, int size) {
        String sent = form.getOrDefault(field, "[]").trim();
        sent = sent.startsWith("[") && sent.endsWith("]") ? sent.substring(1, sent.length() - 1) : sent;
        List<String> entries = new ArrayList<>(sent.isEmpty() ? List.of() : Arrays.asList(sent.split(", ", -1)));
        entries.replaceAll(entry -> entry.replace("[[COMMA]]", ","));
        while (entries.size() < size)
            entries.add("");
        return entries;
    }

    /**
     * Keeps the rows sent, in their order: a stored row of the owner (the rows whose key holds
     * value: a patient's p_id, a prescription's rx_id) by its id, or a new one (id "0"); the
     * owner's rows not sent are dropped. Gives the rows.
     */
    static List<JsonObject> replace(AppServer server, String table, String key, String value, List<String> ids) {
        List<JsonObject> kept = new ArrayList<>();
        for (String id : ids) {
            JsonObject row = server.rows(table, key, value).stream().filter(r -> text(r, "id").equals(id) && !kept.contains(r))
                    .findFirst().orElse(null);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", server.newId());
                row.addProperty(key, value);
            }
            kept.add(row);
        }
        server.table(table).removeIf(row -> value.equals(text(row, key)));
        server.table(table).addAll(kept);
        return kept;
    }

    private String update(Map<String, String> form, JsonObject patient, String clinic) {
        String pId = text(patient, "p_id"), doc = form.get("doc_id");
        int count = list(form, "treatment_name", 0).size();
        List<String> master = list(form, "add_to_treatment_master", count);
        Map<String, List<String>> columns = new HashMap<>();
        for (String[] key : ROW)
            columns.put(key[0], list(form, key[1], count));
        List<JsonObject> rows = replace(server, "treatment_plans", "p_id", pId, list(form, "ids", count).subList(0, count));
        for (int i = 0; i < count; i++) {
            JsonObject row = rows.get(i);
            for (String[] key : ROW)
                row.addProperty(key[0], columns.get(key[0]).get(i).trim());
            row.addProperty("discount", form.getOrDefault("tp_discount", "").trim());
            row.addProperty("doc_id", doc);
            if (!row.has("creation_date"))
                row.addProperty("creation_date", LocalDate.now(server.clock).toString());
            if (master.get(i).equals("y") && text(row, "treatment_id").equals("0")) {
                if (masterTreatment(doc, clinic, text(row, "treatment")) == null)
                    server.call("treatment_update", "action", "add", "doc_id", doc, "parent_doc_id", form.getOrDefault("doc_parent_id", ""),
                            "clinic_id_list", clinic, "treatment_name", text(row, "treatment"), "amount", text(row, "amount"),
                            "dental_chart", text(row, "dental_chart"));
                JsonObject added = masterTreatment(doc, clinic, text(row, "treatment"));
                if (added != null)
                    row.addProperty("treatment_id", text(added, "id"));
            }
        }
        for (String[] note : NOTES) {
            List<String> names = list(form, note[1], 0), ids = list(form, note[2], names.size());
            List<JsonObject> kept = replace(server, note[0], "p_id", pId, list(form, note[3], names.size()).subList(0, names.size()));
            for (int i = 0; i < names.size(); i++) {
                kept.get(i).addProperty(note[1], names.get(i).trim());
                kept.get(i).addProperty(note[2], ids.get(i).trim());
            }
        }
        return status(true, "Treatment plan saved").toString();
    }

    /** The saved plan as a page: its treatments with teeth and amounts, fees, discount and net, and its notes. */
    private String preview(Map<String, String> form) {
        JsonObject patient = patientOf(form);
        if (patient == null)
            return AccountEndpoints.page("Treatment Plan", "<p>Patient not found</p>");
        String pId = text(patient, "p_id"), discount = "0";
        StringBuilder body = new StringBuilder("<p>" + text(patient, "p_name") + (text(patient, "p_no").isEmpty() ? "" : " (No. " + text(patient, "p_no") + ")")
                + "</p><table border=\"1\"><tr><th>Treatment</th><th>Teeth</th><th>Amount</th></tr>");
        long fees = 0;
        for (JsonObject row : server.rows("treatment_plans", "p_id", pId)) {
            String details = text(row, "treatment_details"), amount = text(row, "amount");
            body.append("<tr><td>").append(text(row, "treatment")).append(details.isEmpty() ? "" : " (" + details + ")")
                    .append("</td><td>").append(text(row, "teeth_no").replace("-", ",")).append("</td><td>").append(amount).append("</td></tr>");
            fees += amount.isEmpty() ? 0 : Long.parseLong(amount);
            discount = text(row, "discount").isEmpty() ? "0" : text(row, "discount");
        }
        body.append("</table><p>Fees: ").append(fees).append("<br>Discount: ").append(discount)
                .append("<br>Net amount: ").append(fees - Long.parseLong(discount)).append("</p>");
        for (String[] note : NOTES) {
            List<String> names = new ArrayList<>();
            server.rows(note[0], "p_id", pId).forEach(row -> names.add(text(row, note[1])));
            if (!names.isEmpty())
                body.append("<h3>").append(note[6]).append("</h3><p>").append(String.join(", ", names)).append("</p>");
        }
        return AccountEndpoints.page("Treatment Plan", body.toString());
    }
}
