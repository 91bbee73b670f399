/*
 * Part of the app server's replacement (see AppServer): the patient endpoints. Patients are rows
 * of "patients" (doc_id = the account's doc_parent_id, clinic_id = a comma list of clinic ids);
 * their vital readings, attachments, consents and SMS history are rows of "patient_vitals",
 * "patient_attachments", "patient_consents" and "patient_sms" (each with the patient's p_id).
 * A patient is "current" when added, visited or booked today. The patient number and the consent
 * step follow the clinic's preferences (ClinicEndpoints' clinic_preference rows): p_no_auto_gen,
 * p_no_prefix, next_p_no and show_consent_on_add_patient.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

/**
 * Registers handlers on the AppServer by request name, some also keyed by a form field's value,
 * and each handler reads the form map and answers a JSON string built on status(...). Most
 * handlers scope patients to an account taken from the calling doctor's doc_parent_id, falling
 * back to the form's own doc_parent_id when doc_id is not a known doctor. Lists are answered as
 * deep copies that carry set_current, while add, update, delete and missed-marking change the
 * stored rows in place. Adding a patient takes the number from the first clinic's preferences,
 * raises next_p_no and relinks attachments uploaded under image_seq_id. Deleting a patient removes
 * its rows from every OWN table and clears patient_parent_id on its family members.
 */
class PatientEndpoints {

    /** Rows in one page of patient_select_lazy_loading. */
    static final int PAGE = 150;
    /** The form fields of patient_update that are stored as they come. */
    static final String[] FIELDS = {"p_no", "p_name", "p_gender", "age", "p_email_id", "p_mobile_no", "p_mobile_no2",
            "p_emer_contact", "dial_code", "dial_code_alter", "dial_code_emer", "p_add", "p_remark", "p_dob",
            "p_bood_group", "sms_lang", "dental_history", "med_history", "current_med", "habbits_history", "illness",
            "other_illness", "food_allergies", "drug_allergies", "other_allergies", "smoking", "drinking", "tobacco",
            "other_habbits", "patient_parent_id", "clinic_id", "group_id", "group_name", "ref_by_doc_id", "ref_by_ref_id"};
    /** The app's stand-in for a line break in the address and remarks. */
    static final String NEWLINE = "@1(2*3x@y*@z";
    static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.US);

    private final AppServer server;

    PatientEndpoints(AppServer server) {
        this.server = server;
        server.endpoints.put("patient_select_lazy_loading", this::select);
        server.endpoints.put("patient_by_number", this::byNumber);
        server.on("clinic_list", "type", "addpatient", this::clinics);
        server.endpoints.put("get_next_p_no", this::nextNumber);
        server.on("patient_update", "action", "add", this::add);
        server.on("patient_update", "action", "update", this::update);
        server.on("patient_update", "action", "delete", this::delete);
        server.endpoints.put("imgupload_patient_profile", this::profilePicture);
        server.endpoints.put("get_image_seq_id", form -> answer("image_seq_id", server.newId()));
        server.on("imgupload_patient_attachment_single", "action", "add", this::addAttachment);
        server.on("imgupload_patient_attachment_single", "action", "delete", this::deleteAttachment);
        server.on("patient_consent_update", "action", "add", this::addConsent);
        server.on("patient_consent_update", "action", "delete", this::deleteConsent);
        server.on("patient_information", "type", "p", this::information);
        server.on("patient_information", "type", "i", this::attachments);
        server.on("patient_vital_stats", "action", "select", this::vitals);
        server.on("patient_vital_stats", "action", "add", this::addVital);
        server.on("patient_vital_stats", "action", "delete", this::deleteVital);
        server.endpoints.put("smscomm_select", this::smsHistory);
        server.endpoints.put("patient_appointment_list", this::appointments);
    }

    private String answer(String key, String value) {
        JsonObject answer = status(true, "Success");
        answer.addProperty(key, value);
        return answer.toString();
    }

    /** The account (doc_parent_id) of the doctor who calls. */
    private String account(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        return doctor == null ? form.getOrDefault("doc_parent_id", "") : text(doctor, "doc_parent_id");
    }

    private JsonObject patient(String pId) {
        return server.row("patients", "p_id", pId);
    }

    static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : commaList.replace("[", "").replace("]", "").split(","))
            if (!id.trim().isEmpty())
                ids.add(id.trim());
        return ids;
    }

    private LocalDate today() {
        return LocalDate.now(server.clock);
    }

    /** Added, visited or with an appointment today. */
    private boolean current(JsonObject patient) {
        String today = today().toString(), pId = text(patient, "p_id");
        if (text(patient, "p_creation_date").equals(today))
            return true;
        for (JsonObject appointment : server.rows("appointments", "p_id", pId))
            if (text(appointment, "app_date").startsWith(today))
                return true;
        for (JsonObject visit : server.rows("visits", "p_id", pId))
            if (text(visit, "visit_date").startsWith(today))
                return true;
        return false;
    }

    /** A patient as the lists answer it: the stored row with set_current. */
    JsonObject listed(JsonObject patient) {
        JsonObject row = patient.deepCopy();
        row.addProperty("set_current", current(patient) ? "y" : "n");
        return row;
    }

    /** The account's patients in these clinics (a patient of no clinic is in every one). */
    List<JsonObject> patientsOf(String account, String clinicIds) {
        List<String> clinics = ids(clinicIds);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject patient : server.rows("patients", "doc_id", account)) {
            List<String> own = ids(text(patient, "clinic_id"));
            if (clinics.isEmpty() || own.isEmpty() || own.stream().anyMatch(clinics::contains))
                found.add(patient);
        }
        found.sort(Comparator.comparing((JsonObject p) -> text(p, "p_name").toLowerCase())
                .thenComparing(p -> Integer.parseInt(text(p, "p_id"))));
        return found;
    }

    /**
     * One page of the account's patients in clinic_id_list: type=current keeps the current ones,
     * search_text matches the name, mobile or number; selected_list (the SMS picker's picks) is
     * answered back as selected_patient_list and left out of patient_list.
     */
    private String select(Map<String, String> form) {
        String search = form.getOrDefault("search_text", "").trim().toLowerCase();
        boolean currentOnly = "current".equals(form.get("type"));
        List<String> picked = ids(form.getOrDefault("selected_list", ""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject patient : patientsOf(account(form), form.getOrDefault("clinic_id_list", ""))) {
            boolean matches = search.isEmpty() || text(patient, "p_name").toLowerCase().contains(search)
                    || text(patient, "p_mobile_no").contains(search) || text(patient, "p_no").toLowerCase().contains(search);
            if (matches && (!currentOnly || current(patient)) && !picked.contains(text(patient, "p_id")))
                found.add(listed(patient));
        }
        String from = form.getOrDefault("offset", "");
        int offset = Math.min(found.size(), from.isEmpty() ? 0 : Integer.parseInt(from));
        JsonObject answer = status(true, found.isEmpty() ? "No patients found" : "Success");
        answer.add("patient_list", array(found.subList(offset, Math.min(found.size(), offset + PAGE))));
        List<JsonObject> selected = new ArrayList<>();
        for (String id : picked)
            if (patient(id) != null)
                selected.add(listed(patient(id)));
        answer.add("selected_patient_list", array(selected));
        return answer.toString();
    }

    /** The account's patients with this mobile number. */
    private String byNumber(Map<String, String> form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject patient : server.rows("patients", "doc_id", account(form)))
            if (text(patient, "p_mobile_no").equals(form.getOrDefault("p_mobile_no", "")))
                found.add(listed(patient));
        JsonObject answer = status(!found.isEmpty(), found.isEmpty() ? "No patient with this number" : "Success");
        answer.add("patient_list", array(found));
        return answer.toString();
    }

    /** The clinics a doctor can add patients to. */
    private String clinics(Map<String, String> form) {
        JsonObject answer = status(true, "Success");
        answer.add("cliniclist", array(server.clinicsOf(form.getOrDefault("doc_id", ""))));
        return answer.toString();
    }

    private JsonObject clinic(String cliId) {
        return server.row("clinics", "cli_id", cliId);
    }

    /** The clinic's preferences (its clinic_preference row), or null for a clinic not stored. */
    private JsonObject preferences(String cliId) {
        JsonObject clinic = clinic(cliId);
        return clinic == null ? null : server.clinics.preferenceRow(clinic);
    }

    /** The number the first clinic's preference gives, or "" where the clinic numbers by hand. */
    private String numberFor(List<String> clinicIds) {
        JsonObject clinic = clinicIds.isEmpty() ? null : preferences(clinicIds.get(0));
        if (clinic == null || !"y".equals(text(clinic, "p_no_auto_gen")))
            return "";
        String next = text(clinic, "next_p_no");
        return text(clinic, "p_no_prefix") + (next.isEmpty() ? "1" : next);
    }

    private String nextNumber(Map<String, String> form) {
        String number = numberFor(ids(form.getOrDefault("clinic_id", "")));
        JsonObject answer = status(true, "Success");
        answer.addProperty("p_no", number);
        answer.addProperty("disable_p_no", number.isEmpty() ? "n" : "y");
        return answer.toString();
    }

    /** Copies the form's patient fields into a row; the referring doctor's name is kept unless a new one is sent. */
    private void fill(JsonObject patient, Map<String, String> form) {
        for (String key : FIELDS)
            if (form.containsKey(key) || !patient.has(key))
                patient.addProperty(key, form.getOrDefault(key, ""));
        for (String key : new String[]{"p_add", "p_remark"})
            patient.addProperty(key, text(patient, key).replace(NEWLINE, "\n"));
        patient.addProperty("group_id", String.join(",", ids(text(patient, "group_id"))));
        patient.addProperty("group_name", String.join(",", ids(text(patient, "group_name"))));
        String referrer = String.join(" ", form.getOrDefault("ref_by_doc_title", ""), form.getOrDefault("ref_by_doc_first_name", ""),
                form.getOrDefault("ref_by_doc_last_name", "")).trim();
        if (!referrer.isEmpty() || text(patient, "ref_by_doc_id").isEmpty())
            patient.addProperty("ref_by_doc_name", referrer);
        patient.addProperty("p_modified_date", today().toString());
    }

    private JsonObject saved(JsonObject patient, String message) {
        JsonObject answer = status(true, message);
        answer.addProperty("p_id", text(patient, "p_id"));
        answer.addProperty("p_no", text(patient, "p_no"));
        JsonArray list = new JsonArray();
        list.add(listed(patient));
        answer.add("patientlist", list);
        return answer;
    }

    /**
     * A new patient. Where the first clinic numbers patients, the patient gets its next number
     * (and is told so when that is not the number the form showed); attachments uploaded under
     * image_seq_id become the patient's.
     */
    private String add(Map<String, String> form) {
        if (form.getOrDefault("p_name", "").trim().isEmpty() || form.getOrDefault("p_mobile_no", "").trim().isEmpty())
            return status(false, "Please enter the patient's name and mobile number").toString();
        JsonObject patient = new JsonObject();
        patient.addProperty("p_id", server.newId());
        patient.addProperty("doc_id", account(form));
        patient.addProperty("created_by", form.getOrDefault("doc_id", ""));
        patient.addProperty("p_creation_date", today().toString());
        patient.addProperty("profile_picture", "");
        fill(patient, form);
        List<String> clinics = ids(text(patient, "clinic_id"));
        String message = "";
        String number = numberFor(clinics);
        if (!number.isEmpty()) {
            JsonObject clinic = preferences(clinics.get(0));
            clinic.addProperty("next_p_no", String.valueOf(Integer.parseInt(number.substring(text(clinic, "p_no_prefix").length())) + 1));
            if (!number.equals(text(patient, "p_no")))
                message = "Patient no. " + text(patient, "p_no") + " is taken; the patient is saved as no. " + number;
            patient.addProperty("p_no", number);
        }
        server.table("patients").add(patient);
        for (JsonObject attachment : server.rows("patient_attachments", "p_id", form.getOrDefault("image_seq_id", "-")))
            attachment.addProperty("p_id", text(patient, "p_id"));
        boolean consent = clinics.stream().map(this::preferences).anyMatch(c -> c != null && "y".equals(text(c, "show_consent_on_add_patient")));
        JsonObject answer = saved(patient, message);
        answer.addProperty("show_consent_on_add_patient_flag", consent ? "y" : "n");
        return answer.toString();
    }

    private String update(Map<String, String> form) {
        JsonObject patient = patient(form.getOrDefault("p_id", ""));
        if (patient == null || !text(patient, "doc_id").equals(account(form)))
            return status(false, "Patient not found").toString();
        fill(patient, form);
        return saved(patient, "Patient updated").toString();
    }

    /** The tables whose rows belong to a patient (p_id) and go with it. */
    static final String[] OWN = {"patient_vitals", "patient_attachments", "patient_consents", "patient_sms", "appointments", "visits", "payments", "bills",
            "treatment_plans", "plan_complaints", "plan_investigations", "plan_diagnoses", "plan_observations",
            "prescriptions", "prescription_medicines", "rx_complaints", "rx_investigations", "rx_diagnoses", "rx_observations"};

    /** Refused while the patient has visits or appointments, unless force_delete=y. */
    private String delete(Map<String, String> form) {
        String pId = form.getOrDefault("p_id", "");
        JsonObject patient = patient(pId);
        if (patient == null || !text(patient, "doc_id").equals(account(form)))
            return status(false, "Patient not found").toString();
        int visits = server.rows("visits", "p_id", pId).size(), appointments = server.rows("appointments", "p_id", pId).size();
        if (!"y".equals(form.get("force_delete")) && visits + appointments > 0)
            return status(false, text(patient, "p_name") + " has " + visits + " visit(s) and " + appointments
                    + " appointment(s). Do you want to delete the patient with them?").toString();
        server.table("patients").remove(patient);
        for (String table : OWN)
            server.table(table).removeIf(row -> pId.equals(text(row, "p_id")));
        for (JsonObject member : server.rows("patients", "patient_parent_id", pId))
            member.addProperty("patient_parent_id", "");
        return status(true, "Patient deleted").toString();
    }

    private String profilePicture(Map<String, String> form) {
        JsonObject patient = patient(form.getOrDefault("p_id", ""));
        if (patient == null || form.getOrDefault("base64", "").isEmpty())
            return status(false, "Patient not found").toString();
        patient.addProperty("profile_picture", server.storeFile(form.get("imagename"), form.get("base64")));
        return status(true, "Profile picture saved").toString();
    }

    /** An attachment of a patient, or of one not saved yet (p_id = its image_seq_id). */
    private String addAttachment(Map<String, String> form) {
        if (form.getOrDefault("base64", "").isEmpty())
            return status(false, "No image").toString();
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", server.newId());
        attachment.addProperty("p_id", form.getOrDefault("p_id", ""));
        String url = server.storeFile("PT" + text(attachment, "id") + "_" + form.getOrDefault("imagename", ""), form.get("base64"));
        attachment.addProperty("image_path", url);
        attachment.addProperty("image_path_web", url);
        server.table("patient_attachments").add(attachment);
        return answer("image_id", text(attachment, "id"));
    }

    private String deleteAttachment(Map<String, String> form) {
        boolean removed = server.table("patient_attachments").removeIf(row -> text(row, "id").equals(form.getOrDefault("image_id", "")));
        return status(removed, removed ? "Attachment deleted" : "Attachment not found").toString();
    }

    /** The patient agrees to the forms in consent_list; each agreement is kept with a page of its text. */
    private String addConsent(Map<String, String> form) {
        JsonObject patient = patient(form.getOrDefault("p_id", ""));
        if (patient == null)
            return status(false, "Patient not found").toString();
        List<String> clinics = ids(text(patient, "clinic_id"));
        JsonObject clinic = clinics.isEmpty() ? null : clinic(clinics.get(0));
        for (String id : ids(form.getOrDefault("consent_list", ""))) {
            JsonObject consentForm = server.row("consent_forms", "consent_id", id);
            if (consentForm == null)
                return status(false, "Consent form not found").toString();
            JsonObject consent = new JsonObject();
            consent.addProperty("consent_map_id", server.newId());
            consent.addProperty("p_id", text(patient, "p_id"));
            consent.addProperty("consent_id", id);
            consent.addProperty("consent_name", text(consentForm, "consent_name"));
            consent.addProperty("clinic_name", clinic == null ? "" : text(clinic, "cli_name"));
            consent.addProperty("consent_date", today().format(SHOWN_DATE));
            consent.addProperty("consent_status", "Agreed");
            consent.addProperty("consent_status_color_code", "#2E7D32");
            String page = "<html><body><h3>" + text(consentForm, "consent_name") + "</h3><p>" + text(consentForm, "consent_text")
                    + "</p><p>Agreed by " + text(patient, "p_name") + " on " + text(consent, "consent_date") + "</p></body></html>";
            consent.addProperty("consent_file_name", server.storeFile("consent" + text(consent, "consent_map_id") + ".html",
                    java.util.Base64.getEncoder().encodeToString(page.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
            server.table("patient_consents").add(consent);
        }
        return status(true, "Consent saved").toString();
    }

    private String deleteConsent(Map<String, String> form) {
        boolean removed = server.table("patient_consents").removeIf(row -> text(row, "consent_map_id").equals(form.getOrDefault("consent_map_id", "")));
        return status(removed, removed ? "Consent deleted" : "Consent not found").toString();
    }

    /** type=p: the patient with its clinics, consents (by clinic) and family. */
    private String information(Map<String, String> form) {
        JsonObject patient = patient(form.getOrDefault("p_id", ""));
        if (patient == null)
            return status(false, "Patient not found").toString();
        JsonObject answer = status(true, "Success");
        Map<String, JsonObject> clinics = new LinkedHashMap<>();
        for (String id : ids(text(patient, "clinic_id")))
            if (clinic(id) != null)
                clinics.put(id, clinic(id));
        answer.add("cliniclist", array(new ArrayList<>(clinics.values())));
        Map<String, JsonObject> consents = new LinkedHashMap<>();
        for (JsonObject consent : server.rows("patient_consents", "p_id", text(patient, "p_id"))) {
            JsonObject group = consents.computeIfAbsent(text(consent, "clinic_name"), name -> {
                JsonObject row = new JsonObject();
                row.addProperty("clinic_name", name);
                row.add("consent_name_list", new JsonArray());
                return row;
            });
            group.getAsJsonArray("consent_name_list").add(consent);
        }
        answer.add("consent_list", array(new ArrayList<>(consents.values())));
        String root = text(patient, "patient_parent_id").isEmpty() ? text(patient, "p_id") : text(patient, "patient_parent_id");
        List<JsonObject> family = new ArrayList<>();
        for (JsonObject member : server.rows("patients", "doc_id", text(patient, "doc_id")))
            if (member != patient && (text(member, "p_id").equals(root) || text(member, "patient_parent_id").equals(root)))
                family.add(listed(member));
        answer.add("family_member_list", array(family));
        JsonObject details = listed(patient);
        JsonObject parent = patient(text(patient, "patient_parent_id"));
        details.addProperty("patient_parent_name", parent == null ? "" : text(parent, "p_name"));
        details.addProperty("patient_parent_mobile_no", parent == null ? "" : text(parent, "p_mobile_no"));
        JsonArray list = new JsonArray();
        list.add(details);
        answer.add("patient_details", list);
        return answer.toString();
    }

    /** type=i: the patient's attachments. */
    private String attachments(Map<String, String> form) {
        JsonObject answer = status(true, "Success");
        answer.add("patient_attachments", array(server.rows("patient_attachments", "p_id", form.getOrDefault("p_id", ""))));
        return answer.toString();
    }

    /** The patient's readings of one type, newest first, within from_date..to_date where given. */
    private String vitals(Map<String, String> form) {
        String from = form.getOrDefault("from_date", ""), to = form.getOrDefault("to_date", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject vital : server.rows("patient_vitals", "p_id", form.getOrDefault("p_id", "")))
            if (text(vital, "type").equals(form.getOrDefault("type", "")) && (from.isEmpty() || text(vital, "measure_date").compareTo(from) >= 0)
                    && (to.isEmpty() || text(vital, "measure_date").compareTo(to) <= 0))
                found.add(vital);
        found.sort(Comparator.comparing((JsonObject v) -> text(v, "sort_key")).reversed());
        JsonObject answer = status(true, found.isEmpty() ? "No readings found" : "Success");
        answer.add("vital_stats_list", array(found));
        return answer.toString();
    }

    private String addVital(Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        if (patient(form.getOrDefault("p_id", "")) == null || form.getOrDefault("measure_value1", "").isEmpty()
                || "BP".equals(type) && form.getOrDefault("measure_value2", "").isEmpty())
            return status(false, "Please enter the reading").toString();
        JsonObject vital = new JsonObject();
        vital.addProperty("id", server.newId());
        for (String key : new String[]{"p_id", "type", "measure_value1", "measure_value2", "measure_unit", "measure_date", "measure_time"})
            vital.addProperty(key, form.getOrDefault(key, ""));
        vital.addProperty("visit_id", "");
        LocalDateTime taken = LocalDateTime.of(LocalDate.parse(text(vital, "measure_date")),
                LocalTime.parse(text(vital, "measure_time"), DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
        vital.addProperty("format_date", taken.format(SHOWN_TIME));
        vital.addProperty("sort_key", taken.toString());
        server.table("patient_vitals").add(vital);
        return vitals(form);
    }

    private String deleteVital(Map<String, String> form) {
        boolean removed = server.table("patient_vitals").removeIf(row -> text(row, "id").equals(form.getOrDefault("vital_id", ""))
                && text(row, "p_id").equals(form.getOrDefault("p_id", "")));
        return status(removed, removed ? "Reading deleted" : "Reading not found").toString();
    }

    /** The messages sent to a patient, newest first. */
    private String smsHistory(Map<String, String> form) {
        List<JsonObject> found = new ArrayList<>(server.rows("patient_sms", "p_id", form.getOrDefault("p_id", "")));
        if (found.isEmpty())
            return status(false, "No SMS sent to this patient").toString();
        java.util.Collections.reverse(found);
        JsonObject answer = status(true, "Success");
        JsonArray list = new JsonArray();
        for (JsonObject sms : found) {
            JsonObject row = sms.deepCopy();
            row.addProperty("last_update_message", "Status as of " + LocalDateTime.now(server.clock).format(SHOWN_TIME));
            list.add(row);
        }
        answer.add("smscommlist", list);
        return answer.toString();
    }

    /** An SMS to a patient; there is no gateway here, so it stays queued. */
    void sendSms(JsonObject patient, String type, String message) {
        JsonObject sms = new JsonObject();
        sms.addProperty("id", server.newId());
        sms.addProperty("p_id", text(patient, "p_id"));
        sms.addProperty("sms_type", type);
        sms.addProperty("message", message);
        sms.addProperty("sent_on", LocalDateTime.now(server.clock).format(SHOWN_TIME));
        sms.addProperty("status", "Queued");
        sms.addProperty("message_status", "QUEUED");
        sms.addProperty("status_description", "Waiting for the SMS gateway");
        sms.addProperty("status_color", "#F57C00");
        server.table("patient_sms").add(sms);
    }

    /** Whether a row's date (yyyy-MM-dd first) is within the form's f_date..t_date, where sent. */
    static boolean within(Map<String, String> form, String date) {
        LocalDate from = IncomeExpenseEndpoints.date(form.getOrDefault("f_date", "")), to = IncomeExpenseEndpoints.date(form.getOrDefault("t_date", ""));
        LocalDate day = LocalDate.parse(date.substring(0, 10));
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    /**
     * The patient's appointments (every patient's of the account for an empty p_id), latest first,
     * with the clinic's and doctor's names, within f_date..t_date and the clinics of clinic_id_list
     * where sent; with app_id, marks those appointments missed first (and with sms_flag=y tells
     * each patient by SMS).
     */
    private String appointments(Map<String, String> form) {
        String pId = form.getOrDefault("p_id", "");
        JsonObject patient = patient(pId);
        if (patient == null && !pId.isEmpty())
            return status(false, "Patient not found").toString();
        List<String> clinics = ids(form.getOrDefault("clinic_id_list", ""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject owner : patient == null ? server.rows("patients", "doc_id", account(form)) : List.of(patient))
            for (JsonObject appointment : server.rows("appointments", "p_id", text(owner, "p_id")))
                if (within(form, text(appointment, "app_date")) && (clinics.isEmpty() || clinics.contains(text(appointment, "app_cli_id"))))
                    found.add(appointment);
        List<String> missed = ids(form.getOrDefault("app_id", ""));
        for (JsonObject appointment : found)
            if (missed.contains(text(appointment, "app_id"))) {
                appointment.addProperty("missed", "y");
                JsonObject owner = patient(text(appointment, "p_id"));
                if ("y".equals(form.get("sms_flag")))
                    sendSms(owner, "Missed appointment", "Dear " + text(owner, "p_name") + ", you missed your appointment on "
                            + LocalDate.parse(text(appointment, "app_date").substring(0, 10)).format(SHOWN_DATE) + " at "
                            + text(appointment, "app_starttime") + ". Please call us to book again.");
            }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject appointment : found) {
            JsonObject row = appointment.deepCopy();
            JsonObject clinic = clinic(text(appointment, "app_cli_id"));
            JsonObject doctor = server.doctors.get(text(appointment, "doc_id"));
            String[][] shown = {{"app_date_format", LocalDate.parse(text(appointment, "app_date").substring(0, 10)).format(SHOWN_DATE)},
                    {"cli_name", clinic == null ? "" : text(clinic, "cli_name")},
                    {"doc_name", doctor == null ? "" : text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name")},
                    {"p_name", text(patient(text(appointment, "p_id")), "p_name")}, {"missed", "n"}, {"allow_missed", "y"}};
            for (String[] pair : shown)
                if (text(row, pair[0]).isEmpty())
                    row.addProperty(pair[0], pair[1]);
            list.add(row);
        }
        list.sort(Comparator.comparing((JsonObject a) -> text(a, "app_date")).reversed());
        JsonObject answer = status(true, missed.isEmpty() ? "Success" : "Marked as missed");
        answer.add("appointment_list", array(list));
        return answer.toString();
    }
}
