/*
 * Part of the app server's replacement (see AppServer): the masters of a doctor. Complaints,
 * diagnoses, investigations and observations (tables "complaints", "diagnoses", "investigations",
 * "observations": one row per doctor, clinic and name), treatments ("treatments", TreatmentPojo
 * keys, one row per clinic; get_data_informations type=treatment_update also answers the other
 * masters of the clinic for the prescription screen), prescription remarks ("prescription_remarks",
 * RxPojo keys), consent forms ("consent_forms", ConsentPojo keys; clinic_id holds the form's comma
 * clinic list) and patient groups ("groups", GroupPojo keys; members in "group_patients": group_id,
 * p_id, picked from the "patients" table).
 */
package appserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class MasterEndpoints {

    /** A master that is only a name per clinic: endpoint, table, id key, name key, list key. */
    private static final String[][] NAMED = {
            {"complaint_update", "complaints", "complaint_id", "complaint_name", "complaint_list"},
            {"diagnosis_update", "diagnoses", "diagnosis_id", "diagnosis_name", "diagnosis_list"},
            {"investigation_update", "investigations", "ix_id", "ix_name", "investigation_list"},
            {"observation_update", "observations", "observation_id", "observation_name", "observation_list"}};

    private final AppServer server;

    MasterEndpoints(AppServer server) {
        this.server = server;
        for (String[] master : NAMED)
            actions(master[0], "action", (action, form) -> named(master, action, form), "select", "add", "update", "delete");
        actions("get_data_informations", "type", (type, form) -> treatmentList(form), "treatment_update");
        actions("treatment_update", "action", this::treatment, "add", "update", "delete");
        actions("prescription_remarks_update", "action", this::remark, "select", "add", "update", "delete");
        actions("consent_form_update", "action", this::consentForm, "select", "add", "update", "delete");
        actions("group_update", "action", this::group, "", "add", "update", "delete");
        actions("group_patient_update", "action", this::groupPatients, "", "add", "remove");
    }

    /** Registers the handler of each of these values of an endpoint's field, for a stored doctor's calls. */
    private void actions(String endpoint, String field, BiFunction<String, Map<String, String>, String> handler, String... values) {
        for (String value : values)
            server.on(endpoint, field, value, form -> server.doctors.containsKey(form.getOrDefault("doc_id", ""))
                    ? handler.apply(value, form) : status(false, "Account not found").toString());
    }

    /** The stored rows of a table that hold all these key/value pairs. */
    private List<JsonObject> where(String table, String... pairs) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : server.table(table)) {
            boolean all = true;
            for (int i = 0; i < pairs.length; i += 2)
                all &= pairs[i + 1].equals(text(row, pairs[i]));
            if (all)
                found.add(row);
        }
        return found;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(","))
            if (!id.trim().isEmpty())
                ids.add(id.trim());
        return ids;
    }

    private String clinicName(String clinic) {
        List<JsonObject> rows = where("clinics", "cli_id", clinic);
        return rows.isEmpty() ? "" : text(rows.get(0), "cli_name");
    }

    /** The clinic a list is shown for: display_clinic_id, clinic_id, or the first of clinic_id_list. */
    private static String shownClinic(Map<String, String> form) {
        for (String key : new String[]{"display_clinic_id", "clinic_id"})
            if (!form.getOrDefault(key, "").isEmpty())
                return form.get(key);
        List<String> ids = ids(form.getOrDefault("clinic_id_list", ""));
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Adds (as the given new rows), renames or deletes one of a doctor's rows of a table: idKey
     * and nameKey are the row's keys and the form's fields (idField where the form names the id
     * otherwise). Gives null when done, or the failure reply.
     */
    private String change(String table, String idField, String idKey, String nameKey, String action, Map<String, String> form, List<JsonObject> added) {
        String doc = form.get("doc_id"), name = form.getOrDefault(nameKey, "").trim();
        List<JsonObject> rows = where(table, "doc_id", doc, idKey, form.getOrDefault(idField, ""));
        if ((action.equals("update") || action.equals("delete")) && rows.isEmpty())
            return status(false, "Not found").toString();
        if ((action.equals("add") || action.equals("update")) && name.isEmpty())
            return status(false, "Please enter a name").toString();
        if (action.equals("add"))
            for (JsonObject row : added) {
                row.addProperty("doc_id", doc);
                row.addProperty(idKey, server.newId());
                row.addProperty(nameKey, name);
                server.table(table).add(row);
            }
        else if (action.equals("update"))
            rows.get(0).addProperty(nameKey, name);
        else if (action.equals("delete"))
            server.table(table).remove(rows.get(0));
        return null;
    }

    /** Complaints, diagnoses, investigations, observations: select, add (to each clinic), rename, delete. */
    private String named(String[] master, String action, Map<String, String> form) {
        List<JsonObject> added = new ArrayList<>();
        for (String clinic : ids(form.getOrDefault("clinic_id_list", form.getOrDefault("clinic_id", "")))) {
            JsonObject row = new JsonObject();
            row.addProperty("clinic_id", clinic);
            added.add(row);
        }
        if (action.equals("add") && added.isEmpty())
            return status(false, "Please select clinic").toString();
        String failed = change(master[1], master[2], master[2], master[3], action, form, added);
        if (failed != null)
            return failed;
        JsonObject answer = status(true, "Success");
        answer.add(master[4], array(where(master[1], "doc_id", form.get("doc_id"), "clinic_id", shownClinic(form))));
        return answer.toString();
    }

    /**
     * A clinic's treatments (treatmentlist) and, asked with complaint_list, diagnosis_list,
     * observation_list, ix_list = "y", its other masters (investigations of the clinics in
     * ix_clinic_id), with the clinic's consultation_fees.
     */
    private String treatmentList(Map<String, String> form) {
        String doc = form.get("doc_id"), clinic = form.getOrDefault("clinic_id", "");
        JsonObject answer = status(true, "Success");
        answer.add("treatmentlist", array(where("treatments", "doc_id", doc, "clinic_id", clinic)));
        for (String[] master : NAMED) {
            String flag = master[4].equals("investigation_list") ? "ix_list" : master[4];
            if (!"y".equals(form.get(flag)))
                continue;
            List<JsonObject> rows = new ArrayList<>();
            List<String> clinics = flag.equals("ix_list") ? ids(form.getOrDefault("ix_clinic_id", clinic)) : List.of(clinic);
            for (String id : clinics)
                rows.addAll(where(master[1], "doc_id", doc, "clinic_id", id));
            answer.add(master[4], array(rows));
        }
        JsonObject row = where("clinics", "doc_id", doc, "cli_id", clinic).stream().findFirst().orElse(new JsonObject());
        answer.addProperty("consultation_fees", text(row, "cli_consultation_fees").isEmpty() ? "0" : text(row, "cli_consultation_fees"));
        return answer.toString();
    }

    /** add (one row per clinic of clinic_id_list), update (fee and dental chart) and delete by id. */
    private String treatment(String action, Map<String, String> form) {
        String doc = form.get("doc_id");
        String name = form.getOrDefault("treatment_name", "").replace("[[COMMA]]", ",").trim();
        String today = LocalDate.now(server.clock).toString();
        if (action.equals("add")) {
            List<String> clinics = ids(form.getOrDefault("clinic_id_list", ""));
            if (name.isEmpty() || clinics.isEmpty())
                return status(false, name.isEmpty() ? "Please enter treatment name" : "Please select clinic").toString();
            for (String clinic : clinics) {
                JsonObject row = new JsonObject();
                row.addProperty("id", server.newId());
                row.addProperty("doc_id", doc);
                row.addProperty("parent_doc_id", form.getOrDefault("parent_doc_id", ""));
                row.addProperty("clinic_id", clinic);
                row.addProperty("cli_name", clinicName(clinic));
                row.addProperty("treatment_name", name);
                row.addProperty("amount", form.getOrDefault("amount", ""));
                row.addProperty("dental_chart", "y".equals(form.get("dental_chart")) ? "y" : "n");
                row.addProperty("standard_treatment", "n");
                row.addProperty("editable", "y");
                row.addProperty("creation_date", today);
                row.addProperty("modified_date", today);
                server.table("treatments").add(row);
            }
        } else {
            List<JsonObject> rows = where("treatments", "doc_id", doc, "id", form.getOrDefault("id", ""));
            if (rows.isEmpty())
                return status(false, "Treatment not found").toString();
            JsonObject row = rows.get(0);
            if (action.equals("delete")) {
                server.table("treatments").remove(row);
            } else {
                row.addProperty("amount", form.getOrDefault("amount", ""));
                row.addProperty("dental_chart", "y".equals(form.get("dental_chart")) ? "y" : "n");
                row.addProperty("modified_date", today);
            }
        }
        JsonObject answer = status(true, action.equals("add") ? "Treatment added" : action.equals("delete") ? "Treatment deleted" : "Treatment updated");
        answer.add("treatmentlist", array(where("treatments", "doc_id", doc, "clinic_id", shownClinic(form))));
        return answer.toString();
    }

    /** The doctor's prescription remarks (RxPojo id, remarks; the form names the id remark_id). */
    private String remark(String action, Map<String, String> form) {
        String failed = change("prescription_remarks", "remark_id", "id", "remarks", action, form, List.of(new JsonObject()));
        if (failed != null)
            return failed;
        JsonObject answer = status(true, "Success");
        answer.add("prescription_remark_list", array(where("prescription_remarks", "doc_id", form.get("doc_id"))));
        return answer.toString();
    }

    /**
     * The doctor's consent forms (consent_list; select with clinic_id gives only the forms of that
     * clinic). A form's clinic_id is its comma clinic list and clinic_name their names joined by "|".
     */
    private String consentForm(String action, Map<String, String> form) {
        String doc = form.get("doc_id");
        List<JsonObject> rows = where("consent_forms", "doc_id", doc, "consent_id", form.getOrDefault("consent_id", ""));
        if ((action.equals("update") || action.equals("delete")) && rows.isEmpty())
            return status(false, "Consent form not found").toString();
        if (action.equals("add") || action.equals("update")) {
            List<String> clinics = ids(form.getOrDefault("clinic_list", ""));
            if (form.getOrDefault("consent_name", "").trim().isEmpty() || form.getOrDefault("consent_text", "").trim().isEmpty() || clinics.isEmpty())
                return status(false, clinics.isEmpty() ? "Please select clinic" : "Please enter name and text").toString();
            JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
            String today = LocalDate.now(server.clock).toString();
            if (rows.isEmpty()) {
                row.addProperty("doc_id", doc);
                row.addProperty("consent_id", server.newId());
                row.addProperty("consent_name", form.get("consent_name").trim());
                row.addProperty("default_consent", "n");
                row.addProperty("creation_date", today);
                server.table("consent_forms").add(row);
            }
            List<String> names = new ArrayList<>();
            for (String clinic : clinics)
                names.add(clinicName(clinic));
            row.addProperty("consent_text", form.get("consent_text"));
            row.addProperty("clinic_id", String.join(",", clinics));
            row.addProperty("clinic_name", String.join("|", names));
            row.addProperty("clinic_count", String.valueOf(clinics.size()));
            row.addProperty("modified_date", today);
        } else if (action.equals("delete")) {
            server.table("consent_forms").remove(rows.get(0));
        }
        String clinic = form.getOrDefault("clinic_id", "");
        Predicate<JsonObject> shown = row -> clinic.isEmpty() || ids(text(row, "clinic_id")).contains(clinic);
        List<JsonObject> list = new ArrayList<>(where("consent_forms", "doc_id", doc));
        list.removeIf(shown.negate());
        JsonObject answer = status(true, "Success");
        answer.add("consent_list", array(list));
        return answer.toString();
    }

    /** The doctor's patient groups (no action: the list), with each group's patient_count. */
    private String group(String action, Map<String, String> form) {
        JsonObject added = new JsonObject();
        added.addProperty("doc_parent_id", form.getOrDefault("doc_parent_id", ""));
        String failed = change("groups", "group_id", "group_id", "group_name", action, form, List.of(added));
        if (failed != null)
            return failed;
        if (action.equals("delete"))
            server.table("group_patients").removeIf(member -> text(member, "group_id").equals(form.get("group_id")));
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject row : where("groups", "doc_id", form.get("doc_id"))) {
            JsonObject group = row.deepCopy();
            group.addProperty("patient_count", String.valueOf(where("group_patients", "group_id", text(row, "group_id")).size()));
            groups.add(group);
        }
        JsonObject answer = status(true, "Success");
        answer.add("group_list", array(groups));
        return answer.toString();
    }

    /**
     * A group's patients (patient_list). With exl_group_flag=y the select gives instead the
     * account's patients of the clinics in clinic_id_list that are not in the group yet.
     */
    private String groupPatients(String action, Map<String, String> form) {
        String doc = form.get("doc_id"), groupId = form.getOrDefault("group_id", "");
        if (where("groups", "doc_id", doc, "group_id", groupId).isEmpty())
            return status(false, "Group not found").toString();
        String account = text(server.doctors.get(doc), "doc_parent_id");
        List<String> picked = ids(form.getOrDefault("patient_list", ""));
        if (!action.isEmpty() && picked.isEmpty())
            return status(false, "Please select atleast one Patient").toString();
        List<String> members = new ArrayList<>();
        where("group_patients", "group_id", groupId).forEach(row -> members.add(text(row, "p_id")));
        for (String p : picked) {
            if (action.equals("add") && !members.contains(p) && !where("patients", "doc_id", account, "p_id", p).isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("group_id", groupId);
                row.addProperty("p_id", p);
                server.table("group_patients").add(row);
                members.add(p);
            } else if (action.equals("remove")) {
                server.table("group_patients").removeIf(row -> text(row, "group_id").equals(groupId) && text(row, "p_id").equals(p));
                members.remove(p);
            }
        }
        boolean others = action.isEmpty() && "y".equals(form.get("exl_group_flag"));
        List<String> clinics = ids(form.getOrDefault("clinic_id_list", ""));
        List<JsonObject> patients = new ArrayList<>();
        for (JsonObject patient : where("patients", "doc_id", account))
            if (others ? !members.contains(text(patient, "p_id")) && clinics.contains(text(patient, "clinic_id")) : members.contains(text(patient, "p_id")))
                patients.add(patient);
        JsonObject answer = status(true, action.equals("add") ? "Added Successfully" : action.equals("remove") ? "Removed Successfully" : "Success");
        answer.add("patient_list", array(patients));
        return answer.toString();
    }
}
