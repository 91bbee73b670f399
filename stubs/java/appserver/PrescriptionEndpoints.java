/*
 * Part of the app server's replacement (see AppServer): prescriptions. A prescription is a row of
 * "prescriptions" (RxPojo keys plus doc_id = the treating doctor, doc_parent_id = the account,
 * created_by, p_id, clinic_id); its medicine lines are rows of "prescription_medicines" (id, rx_id,
 * p_id, med_id, medication, dosage_qty, dosage_time "1-0-1" for morning, afternoon and evening, sos,
 * duration in days, remarks) and its complaints, investigations, diagnoses and observations rows of
 * "rx_complaints", "rx_investigations", "rx_diagnoses", "rx_observations" (id, rx_id, p_id and the
 * master's id and name keys). The medicines a doctor has prescribed are the account's medicine
 * master ("medicines": med_id, medicine and the line's doses as defaults), which
 * get_data_informations type=get_medicine_list searches. The fees make a visit of the patient
 * (through visit_update, with prescription_flag "1"), whose bill and outstanding amount the list
 * rows show, and a payment sent with the prescription is recorded through visit_select; a
 * follow-up with create_appt=y is booked through appointment.php. billpreview.php and
 * emailreceipt.php type=prescription are the prescription as a page.
 */
package appserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;
import static appserver.PatientEndpoints.SHOWN_DATE;

class PrescriptionEndpoints {

    /** Rows in one page of prescription_list_lazyloading; a shorter page is the list's last. */
    static final int PAGE = 100;
    /** The notes: table, name key, id key, the form's row-id field, the list answered, the page's title. */
    private static final String[][] NOTES = {
            {"rx_complaints", "complaint_name", "complaint_id", "visit_complaint_id", "rx_complaint_list", "Complaints"},
            {"rx_investigations", "ix_name", "ix_id", "vi_id", "rx_investigation_list", "Investigations"},
            {"rx_diagnoses", "diagnosis_name", "diagnosis_id", "visit_diagnosis_id", "rx_diagnosis_list", "Diagnosis"},
            {"rx_observations", "observation_name", "observation_id", "visit_observation_id", "rx_observation_list", "Observations"}};
    /** A medicine line's keys and the form's lists they come from (remarks come as a JSON array). */
    private static final String[][] LINE = {{"medication", "medication"}, {"dosage_qty", "dosage_qty"},
            {"dosage_time", "dosage_time"}, {"sos", "sos"}, {"duration", "duration"}};
    /** A medicine's defaults, kept from the line it was last prescribed with. */
    private static final String[] DOSES = {"dosage_qty", "dosage_time", "sos", "duration", "remarks"};

    private final AppServer server;

    PrescriptionEndpoints(AppServer server) {
        this.server = server;
        server.endpoints.put("prescription_list_lazyloading", this::page);
        server.endpoints.put("prescription_list", this::details);
        server.on("prescription_update", "action", "add", form -> save(form, null));
        server.on("prescription_update", "action", "update", form -> save(form, prescription(form)));
        server.on("prescription_update", "action", "delete", this::delete);
        server.on("get_data_informations", "type", "get_medicine_list", this::medicines);
        server.on("billpreview", "type", "prescription", this::preview);
        server.on("emailreceipt", "type", "prescription", this::email);
    }

    /** The account (doc_parent_id) of the doctor who calls, or null for no stored doctor. */
    private String account(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        return doctor == null ? null : text(doctor, "doc_parent_id");
    }

    /** The account's prescription of rx_id, or null. */
    private JsonObject prescription(Map<String, String> form) {
        JsonObject rx = server.row("prescriptions", "rx_id", form.getOrDefault("rx_id", ""));
        return rx == null || !text(rx, "doc_parent_id").equals(account(form)) ? null : rx;
    }

    /** The prescription's lines, in the order they were written. */
    private List<JsonObject> lines(JsonObject rx) {
        return server.rows("prescription_medicines", "rx_id", text(rx, "rx_id"));
    }

    /** The prescription as the lists answer it: with its patient, its medicines and its clinic's bill remarks. */
    private JsonObject listed(JsonObject rx) {
        JsonObject row = rx.deepCopy();
        JsonObject patient = server.row("patients", "p_id", text(rx, "p_id"));
        if (patient != null) {
            JsonObject shown = server.patients.listed(patient);
            for (String key : new String[]{"p_name", "p_mobile_no", "p_email_id", "p_gender", "age", "p_no", "set_current"})
                row.addProperty(key, text(shown, key));
        }
        List<String> names = new ArrayList<>();
        lines(rx).forEach(line -> names.add(text(line, "medication")));
        row.addProperty("medication", String.join(", ", names));
        JsonObject visit = server.row("visits", "pv_id", text(rx, "visit_id"));
        String[][] charged = {{"bill_id", "0"}, {"outstanding_visit", "0"}, {"pv_professional_fees", "0"}, {"discount", "0"}, {"net_amount", "0"}};
        for (String[] pair : charged)
            row.addProperty(pair[0], visit == null ? pair[1] : text(visit, pair[0]));
        JsonObject clinic = server.row("clinics", "cli_id", text(rx, "clinic_id"));
        JsonObject preferences = clinic == null ? new JsonObject() : server.clinics.preferenceRow(clinic);
        row.addProperty("bill_remarks", text(preferences, "bill_remarks"));
        row.addProperty("prompt_bill_remarks", text(preferences, "prompt_bill_remarks").isEmpty() ? "n" : text(preferences, "prompt_bill_remarks"));
        return row;
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing((JsonObject rx) -> text(rx, "rx_date"))
            .thenComparing(rx -> Integer.parseInt(text(rx, "rx_id"))).reversed();

    /** The patient's prescriptions, newest first, as the list rows. */
    private List<JsonObject> ofPatient(String pId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rx : server.rows("prescriptions", "p_id", pId))
            found.add(listed(rx));
        found.sort(NEWEST_FIRST);
        return found;
    }

    /**
     * One page of the account's prescriptions in the clinics of clinic_id (every clinic for none),
     * newest first: search_text matches the patient's name, mobile or number or a medicine;
     * from_date and to_date (yyyy-MM-dd) bound the date.
     */
    private String page(Map<String, String> form) {
        String account = account(form);
        if (account == null)
            return status(false, "Account not found").toString();
        List<String> clinics = PatientEndpoints.ids(form.getOrDefault("clinic_id", ""));
        String search = form.getOrDefault("search_text", "").trim().toLowerCase();
        String from = form.getOrDefault("from_date", ""), to = form.getOrDefault("to_date", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rx : server.rows("prescriptions", "doc_parent_id", account)) {
            JsonObject row = listed(rx);
            String date = text(row, "rx_date");
            boolean matches = search.isEmpty() || text(row, "p_name").toLowerCase().contains(search) || text(row, "p_mobile_no").contains(search)
                    || text(row, "p_no").toLowerCase().contains(search) || text(row, "medication").toLowerCase().contains(search);
            if (matches && (clinics.isEmpty() || clinics.contains(text(row, "clinic_id")))
                    && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0))
                found.add(row);
        }
        found.sort(NEWEST_FIRST);
        String offset = form.getOrDefault("offset", "");
        int start = Math.min(found.size(), offset.isEmpty() ? 0 : Integer.parseInt(offset));
        JsonObject answer = status(true, found.isEmpty() ? "No prescriptions found" : "Success");
        answer.add("rx_list", array(found.subList(start, Math.min(found.size(), start + PAGE))));
        return answer.toString();
    }

    /** One prescription to edit: its lines, its details and its notes. */
    private String details(Map<String, String> form) {
        JsonObject rx = prescription(form);
        if (rx == null)
            return status(false, "Prescription not found").toString();
        String rxId = text(rx, "rx_id");
        JsonObject answer = status(true, "Success");
        answer.add("rx_medicine_list", array(lines(rx)));
        answer.add("rx_details", array(List.of(listed(rx))));
        for (String[] note : NOTES)
            answer.add(note[4], array(server.rows(note[0], "rx_id", rxId)));
        return answer.toString();
    }

    /**
     * The account's medicine of this id, or else of this name (any case); a name no medicine has
     * becomes one, with the line's doses. Gives its med_id.
     */
    private String medicine(String account, String medId, JsonObject line) {
        JsonObject found = null;
        for (JsonObject medicine : server.rows("medicines", "doc_id", account))
            if (text(medicine, "med_id").equals(medId) || found == null && text(medicine, "medicine").equalsIgnoreCase(text(line, "medication")))
                found = medicine;
        if (found == null) {
            found = new JsonObject();
            found.addProperty("med_id", server.newId());
            found.addProperty("doc_id", account);
            found.addProperty("medicine", text(line, "medication"));
            server.table("medicines").add(found);
        }
        if (text(found, "medicine").equalsIgnoreCase(text(line, "medication")))
            for (String key : DOSES)
                found.addProperty(key, text(line, key));
        return text(found, "med_id");
    }

    /**
     * add (rx null) or update a prescription: its patient (a new one from the name and mobile when
     * p_id is empty), doctor, clinic, date, medicine lines, notes, instruction, fees and follow-up.
     * Lines and notes sent with their ids keep them; those not sent are dropped.
     */
    private String save(Map<String, String> form, JsonObject rx) {
        String account = account(form);
        if (account == null)
            return status(false, "Please select doctor").toString();
        if (rx == null && "update".equals(form.get("action")))
            return status(false, "Prescription not found").toString();
        int count = TreatmentPlanEndpoints.list(form, "medication", 0).size();
        if (TreatmentPlanEndpoints.list(form, "medication", 0).stream().allMatch(String::isEmpty))
            return status(false, "Please enter medicine").toString();
        if (server.row("clinics", "cli_id", form.getOrDefault("clinic_id", "")) == null)
            return status(false, "Please select clinic").toString();
        LocalDate date;
        try {
            date = LocalDate.parse(form.getOrDefault("rx_date", ""));
        } catch (DateTimeParseException e) {
            return status(false, "Please enter the prescription date").toString();
        }
        BigDecimal fees = VisitEndpoints.number(form.get("fees")), discount = VisitEndpoints.number(form.get("discount"));
        if (fees == null || discount == null || fees.signum() < 0 || discount.signum() < 0 || discount.compareTo(fees) > 0)
            return status(false, "Please enter valid fees and discount").toString();
        JsonObject visit = rx == null ? null : server.row("visits", "pv_id", text(rx, "visit_id"));
        if (visit != null && !"0".equals(text(visit, "bill_id")) && (fees.compareTo(VisitEndpoints.number(text(visit, "pv_professional_fees"))) != 0
                || discount.compareTo(VisitEndpoints.number(text(visit, "discount"))) != 0))
            return status(false, "The prescription's visit is billed; cancel the bill to change its fees").toString();
        JsonObject patient = patientOf(form, account);
        if (patient == null)
            return status(false, form.getOrDefault("p_id", "").isEmpty() ? "Please enter the patient's name and mobile number" : "Patient not found").toString();
        String pId = text(patient, "p_id");

        boolean added = rx == null;
        if (added) {
            rx = new JsonObject();
            rx.addProperty("rx_id", server.newId());
            rx.addProperty("doc_parent_id", account);
            rx.addProperty("created_by", form.getOrDefault("created_by", form.get("doc_id")));
            rx.addProperty("creation_date", LocalDate.now(server.clock).toString());
            rx.addProperty("app_id", form.getOrDefault("app_id", ""));
            rx.addProperty("visit_id", form.getOrDefault("visit_id", ""));
            rx.addProperty("follow_up_app_id", "0");
            server.table("prescriptions").add(rx);
        }
        String rxId = text(rx, "rx_id");
        rx.addProperty("doc_id", form.get("doc_id"));
        rx.addProperty("p_id", pId);
        rx.addProperty("clinic_id", form.get("clinic_id"));
        rx.addProperty("rx_date", date.toString());
        rx.addProperty("rx_date_format", date.format(SHOWN_DATE));
        rx.addProperty("instruction", form.getOrDefault("instruction", "").trim());
        rx.addProperty("follow_up_date", form.getOrDefault("follow_up_date", ""));
        rx.addProperty("follow_up_time", form.getOrDefault("follow_up_time", ""));
        String refused = followUp(form, rx);

        List<List<String>> columns = new ArrayList<>();
        for (String[] key : LINE)
            columns.add(TreatmentPlanEndpoints.list(form, key[1], count));
        List<String> remarks = VisitEndpoints.list(form, "pre_remark_json"), medIds = TreatmentPlanEndpoints.list(form, "med_id", count);
        List<JsonObject> lines = TreatmentPlanEndpoints.replace(server, "prescription_medicines", "rx_id", rxId,
                TreatmentPlanEndpoints.list(form, "pre_id", count).subList(0, count));
        for (int i = 0; i < count; i++) {
            JsonObject line = lines.get(i);
            line.addProperty("p_id", pId);
            for (int k = 0; k < LINE.length; k++)
                line.addProperty(LINE[k][0], columns.get(k).get(i).trim());
            line.addProperty("remarks", i < remarks.size() ? remarks.get(i) : "");
            line.addProperty("med_id", medicine(account, medIds.get(i).trim(), line));
        }
        server.table("prescription_medicines").removeIf(line -> rxId.equals(text(line, "rx_id")) && text(line, "medication").isEmpty());
        for (String[] note : NOTES) {
            List<String> names = VisitEndpoints.list(form, note[1]), ids = TreatmentPlanEndpoints.list(form, note[2], names.size());
            List<JsonObject> kept = TreatmentPlanEndpoints.replace(server, note[0], "rx_id", rxId,
                    TreatmentPlanEndpoints.list(form, note[3], names.size()).subList(0, names.size()));
            for (int i = 0; i < names.size(); i++) {
                kept.get(i).addProperty("p_id", pId);
                kept.get(i).addProperty(note[1], names.get(i));
                kept.get(i).addProperty(note[2], ids.get(i).trim());
            }
        }
        String unpaid = charge(form, rx, fees, discount);
        JsonObject answer = status(true, (added ? "Prescription saved" : "Prescription updated")
                + (refused == null ? "" : "; the follow-up appointment is not booked: " + refused) + (unpaid == null ? "" : "; " + unpaid));
        answer.addProperty("rx_id", rxId);
        answer.add("rx_list", array(ofPatient(pId)));
        return answer.toString();
    }

    /**
     * The prescription's fees as a visit of its patient, doctor, clinic and date (added as
     * visit_update adds one, with prescription_flag "1"; none while there are no fees), and the
     * payment made with it, recorded as visit_select records one. A billed visit stays as it is.
     * Gives why the visit or payment was refused, or null.
     */
    private String charge(Map<String, String> form, JsonObject rx, BigDecimal fees, BigDecimal discount) {
        JsonObject visit = server.row("visits", "pv_id", text(rx, "visit_id"));
        String doc = form.getOrDefault("created_by", form.get("doc_id"));
        if ((visit != null || fees.signum() > 0) && (visit == null || "0".equals(text(visit, "bill_id")))) {
            List<String> complaints = new ArrayList<>(), diagnoses = new ArrayList<>();
            server.rows("rx_complaints", "rx_id", text(rx, "rx_id")).forEach(row -> complaints.add(text(row, "complaint_name")));
            server.rows("rx_diagnoses", "rx_id", text(rx, "rx_id")).forEach(row -> diagnoses.add(text(row, "diagnosis_name")));
            JsonObject answer = server.call("visit_update", "action", visit == null ? "add" : "update", "pv_id", text(rx, "visit_id"),
                    "p_id", text(rx, "p_id"), "doc_id", text(rx, "doc_id"), "created_by", doc, "clinic_id", text(rx, "clinic_id"),
                    "visit_date", text(rx, "rx_date"), "pv_professional_fees", VisitEndpoints.plain(fees), "discount", VisitEndpoints.plain(discount),
                    "pv_complaint", String.join(", ", complaints), "pv_diagnosis", String.join(", ", diagnoses), "app_id", text(rx, "app_id"));
            if (!"1".equals(text(answer, "resp_status")))
                return "the fees are not saved: " + text(answer, "resp_message");
            rx.addProperty("visit_id", text(answer, "pv_id"));
            server.row("visits", "pv_id", text(answer, "pv_id")).addProperty("prescription_flag", "1");
        }
        if (!form.containsKey("amount_paid"))
            return null;
        JsonObject paid = server.call("visit_select", "p_id", text(rx, "p_id"), "doc_id", doc, "visit_id", text(rx, "visit_id"),
                "payment_date", form.getOrDefault("payment_date", ""), "amount_paid", form.get("amount_paid"),
                "payment_mode", form.getOrDefault("payment_mode", ""), "cheque_date", form.getOrDefault("cheque_date", ""),
                "cheque_no", form.getOrDefault("cheque_no", ""), "bank_branch", form.getOrDefault("bank_branch", ""),
                "payment_clinic_id", form.getOrDefault("payment_clinic_id", ""), "payment_doc_id", form.getOrDefault("payment_doc_id", ""));
        return "1".equals(text(paid, "resp_status")) ? null : "the payment is not saved: " + text(paid, "resp_message");
    }

    /** The account's patient of p_id, or a new one of the form's name, mobile, email, age and gender (as patient_update adds it). */
    private JsonObject patientOf(Map<String, String> form, String account) {
        String pId = form.getOrDefault("p_id", "");
        if (pId.isEmpty())
            pId = text(server.call("patient_update", "action", "add", "doc_id", form.getOrDefault("created_by", form.get("doc_id")),
                    "doc_parent_id", account, "clinic_id", form.get("clinic_id"), "p_name", form.getOrDefault("p_name", ""),
                    "p_mobile_no", form.getOrDefault("p_mobile_no", ""), "p_email_id", form.getOrDefault("p_email_id", ""),
                    "p_gender", form.getOrDefault("p_gender", ""), "age", form.getOrDefault("p_age", "")), "p_id");
        JsonObject patient = server.row("patients", "p_id", pId);
        return patient == null || !text(patient, "doc_id").equals(account) ? null : patient;
    }

    /**
     * With follow_up_create_appt=y and a follow-up date and time, books the patient with the
     * prescription's doctor at its clinic for 15 minutes, as appointment.php does; an appointment
     * booked so before moves with the follow-up, and follow_up_cancel_appt=y cancels it. Gives why
     * the appointment was refused, or null.
     */
    private String followUp(Map<String, String> form, JsonObject rx) {
        String booked = text(rx, "follow_up_app_id"), doc = text(rx, "doc_id");
        boolean has = server.row("appointments", "app_id", booked) != null, cancel = has && "y".equals(form.get("follow_up_cancel_appt"));
        LocalTime start = AppointmentEndpoints.time(text(rx, "follow_up_time"));
        JsonObject answer;
        if (cancel)
            answer = server.call("appointment", "action", "delete", "app_id", booked, "doc_id", doc, "send_appt_list", "n");
        else if (start != null && !text(rx, "follow_up_date").isEmpty() && (has || "y".equals(form.get("follow_up_create_appt"))))
            answer = server.call("appointment", "action", has ? "reschedule" : "add", "app_id", booked, "doc_id", doc,
                    "doc_parent_id", text(rx, "doc_parent_id"), "created_by", text(rx, "created_by"), "p_id", text(rx, "p_id"),
                    "app_cli_id", text(rx, "clinic_id"), "app_date", text(rx, "follow_up_date"), "app_starttime", start.format(AppointmentEndpoints.TIME),
                    "app_endtime", start.plusMinutes(15).format(AppointmentEndpoints.TIME), "app_remark", "Follow-up", "send_appt_list", "n");
        else
            return null;
        if (!"1".equals(text(answer, "resp_status")))
            return text(answer, "resp_message");
        rx.addProperty("follow_up_app_id", cancel ? "0" : has ? booked : text(answer, "app_id"));
        return null;
    }

    /** Deletes the account's prescription with its lines, notes and follow-up appointment. */
    private String delete(Map<String, String> form) {
        JsonObject rx = prescription(form);
        if (rx == null)
            return status(false, "Prescription not found").toString();
        String rxId = text(rx, "rx_id");
        server.table("prescriptions").remove(rx);
        server.table("prescription_medicines").removeIf(line -> rxId.equals(text(line, "rx_id")));
        for (String[] note : NOTES)
            server.table(note[0]).removeIf(row -> rxId.equals(text(row, "rx_id")));
        if (server.row("appointments", "app_id", text(rx, "follow_up_app_id")) != null)
            server.call("appointment", "action", "delete", "app_id", text(rx, "follow_up_app_id"), "doc_id", text(rx, "doc_id"), "send_appt_list", "n");
        JsonObject visit = server.row("visits", "pv_id", text(rx, "visit_id"));
        if (visit != null)
            visit.addProperty("prescription_flag", "0");
        JsonObject answer = status(true, "Prescription deleted");
        answer.add("rx_list", array(ofPatient(text(rx, "p_id"))));
        return answer.toString();
    }

    /** The account's medicines whose name holds search_text (any case), by name. */
    private String medicines(Map<String, String> form) {
        String account = account(form);
        if (account == null)
            return status(false, "Account not found").toString();
        String search = form.getOrDefault("search_text", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject medicine : server.rows("medicines", "doc_id", account))
            if (text(medicine, "medicine").toLowerCase().contains(search))
                found.add(medicine);
        found.sort(Comparator.comparing(medicine -> text(medicine, "medicine").toLowerCase()));
        JsonObject answer = status(true, found.isEmpty() ? "No medicines found" : "Success");
        answer.add("medicine_list", array(found));
        return answer.toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** The prescription of rx_id (or the one written at the visit pv_id) of the caller's account, as a page; null for none. */
    private String html(Map<String, String> form) {
        JsonObject rx = form.getOrDefault("rx_id", "").isEmpty()
                ? server.row("prescriptions", "visit_id", form.getOrDefault("pv_id", "-")) : server.row("prescriptions", "rx_id", form.get("rx_id"));
        if (rx == null || !text(rx, "doc_parent_id").equals(account(form)))
            return null;
        JsonObject row = listed(rx), clinic = server.row("clinics", "cli_id", text(rx, "clinic_id"));
        JsonObject doctor = server.doctors.get(text(rx, "doc_id"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
                .append(esc(clinic == null ? "" : text(clinic, "cli_name"))).append("</h2><p>")
                .append(esc(doctor == null ? "" : (text(doctor, "doc_title") + " " + text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name")).trim()))
                .append("</p><h3>Prescription</h3><p>Date: ").append(text(rx, "rx_date_format")).append("<br>Patient: ").append(esc(text(row, "p_name")));
        for (String[] part : new String[][]{{"age", ", "}, {"p_gender", ", "}})
            if (!text(row, part[0]).isEmpty())
                page.append(part[1]).append(esc(text(row, part[0])));
        page.append("</p>");
        for (String[] note : NOTES) {
            List<String> names = new ArrayList<>();
            server.rows(note[0], "rx_id", text(rx, "rx_id")).forEach(n -> names.add(esc(text(n, note[1]))));
            if (!names.isEmpty())
                page.append("<h4>").append(note[5]).append("</h4><p>").append(String.join(", ", names)).append("</p>");
        }
        page.append("<table border=\"1\" cellpadding=\"4\"><tr><th>Medicine</th><th>Dose</th><th>Qty</th><th>Days</th><th>Remarks</th></tr>");
        for (JsonObject line : lines(rx))
            page.append("<tr><td>").append(esc(text(line, "medication"))).append("</td><td>")
                    .append("1".equals(text(line, "sos")) ? "SOS" : text(line, "dosage_time")).append("</td><td>").append(esc(text(line, "dosage_qty")))
                    .append("</td><td>").append(esc(text(line, "duration"))).append("</td><td>").append(esc(text(line, "remarks"))).append("</td></tr>");
        page.append("</table>");
        if (!text(rx, "instruction").isEmpty())
            page.append("<p>Instruction: ").append(esc(text(rx, "instruction"))).append("</p>");
        if (!text(rx, "follow_up_date").isEmpty())
            page.append("<p>Follow-up: ").append(LocalDate.parse(text(rx, "follow_up_date")).format(SHOWN_DATE))
                    .append(text(rx, "follow_up_time").isEmpty() ? "" : " " + text(rx, "follow_up_time")).append("</p>");
        return page.append("</body></html>").toString();
    }

    private String preview(Map<String, String> form) {
        String page = html(form);
        return page == null ? "<html><body><p>Prescription not found</p></body></html>" : page;
    }

    /** The prescription's page, "sent" to the email address (kept in "outbox"). */
    private String email(Map<String, String> form) {
        String to = form.getOrDefault("email", "").trim();
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return status(false, "Enter Valid Email Id").toString();
        String page = html(form);
        if (page == null)
            return status(false, "Prescription not found").toString();
        JsonObject message = new JsonObject();
        message.addProperty("id", server.newId());
        message.addProperty("channel", "email");
        message.addProperty("to", to);
        message.addProperty("subject", "Prescription");
        message.addProperty("text", page);
        server.table("outbox").add(message);
        return status(true, "Email has been sent").toString();
    }
}
