/*
 * Part of the app server's replacement (see AppServer): visits, their attachments, payments,
 * invoices and bills. Visits are rows of "visits" (VisitPojo keys plus p_id, clinic_id = the
 * visit's clinic, doc_id = its doctor, doc_parent_id = the account; its treatments in
 * "treatments", TeethPojo keys), their pictures rows of "visit_attachments" (visit_id), payments
 * rows of "payments" (p_id, clinic_id, doc_id, visit_id, amount_paid ...) and bills rows of
 * "bills" (BillPojo keys plus doc_id, doc_parent_id, clinic_id and pv_ids, the comma list of its
 * visits). A treatment taken from the patient's treatment plan keeps the plan row's id (tp_id),
 * and the plan row gets the visit's id as its visit_id. Amounts are kept as plain numbers ("1500",
 * "250.5"). What a visit has received and still owes (amt_received, outstanding_amt, and
 * outstanding_visit, the whole number the app parses) is settled from the patient's payments
 * whenever a visit or payment changes: a payment goes to its own visit first, then to the unpaid
 * visits of its clinic, oldest first.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;
import static appserver.PatientEndpoints.NEWLINE;
import static appserver.PatientEndpoints.SHOWN_DATE;
import static appserver.PatientEndpoints.ids;

class VisitEndpoints {

    /** The visit form's text fields, stored as they come. */
    static final String[] FIELDS = {"pv_complaint", "pv_diagnosis", "pv_remark", "app_id"};
    /** The form's treatment lists (JSON arrays, one entry per treatment) and the keys they are kept under. */
    static final String[][] TREATMENT_LISTS = {{"treatment_name", "treatment"}, {"list_amount", "amount"}, {"teeth", "teeth_no"},
            {"treatment_id", "treatment_id"}, {"treatment_details", "treatment_details"}, {"tp_id", "tp_id"}};
    static final String[] MODES = {"Cash", "Card", "Cheque", "Online"};

    private final AppServer server;
    /** The last bill number of each clinic; a cancelled bill's number is not given again. */
    private final Map<String, Long> billNumbers = new java.util.HashMap<>();

    VisitEndpoints(AppServer server) {
        this.server = server;
        server.on("visit_update", "action", "add", form -> saveVisit(form, null));
        server.on("visit_update", "action", "update", form -> saveVisit(form, visit(form.getOrDefault("pv_id", ""))));
        server.on("imgupload_visit_attachment_single", "action", "add", this::addAttachment);
        server.on("imgupload_visit_attachment_single", "action", "delete", this::deleteAttachment);
        server.endpoints.put("visit_select", this::select);
        server.endpoints.put("visitdocselect", this::doctors);
        server.endpoints.put("invoicelist", this::invoiceList);
        server.on("bill_generate", "action", "", this::generateBill);
        server.on("bill_generate", "action", "delete", this::deleteBill);
        server.on("billpreview", "type", "invoice", form -> page(form, null));
        server.on("billpreview", "type", "bill", form -> page(form, bill(form)));
        server.on("emailreceipt", "type", "invoice", form -> email(form, null));
        server.on("emailreceipt", "type", "bill", form -> email(form, bill(form)));
    }

    /** The account (doc_parent_id) of the doctor who calls. */
    String account(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        return doctor == null ? form.getOrDefault("doc_parent_id", "") : text(doctor, "doc_parent_id");
    }

    private JsonObject visit(String pvId) {
        return server.row("visits", "pv_id", pvId);
    }

    /** The account whose patient had the visit. */
    private String owner(JsonObject visit) {
        JsonObject patient = server.row("patients", "p_id", text(visit, "p_id"));
        return patient == null ? "" : text(patient, "doc_id");
    }

    /** A visit's treatments (TeethPojo rows); none for a visit stored without them. */
    static JsonArray treatments(JsonObject visit) {
        return visit.has("treatments") ? visit.getAsJsonArray("treatments") : new JsonArray();
    }

    private JsonObject bill(Map<String, String> form) {
        return server.row("bills", "bill_id", form.getOrDefault("bill_id", ""));
    }

    /** A plain number, or null when the text is not one (empty counts as 0). */
    static BigDecimal number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String plain(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    static BigDecimal amount(JsonObject row, String key) {
        BigDecimal value = number(text(row, key));
        return value == null ? BigDecimal.ZERO : value;
    }

    private static String doctorName(JsonObject doctor) {
        return doctor == null ? "" : (text(doctor, "doc_title") + " " + text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name")).trim();
    }

    /** A clinic's preference (its "clinic_preferences" row, kept by the clinic endpoints), or the default. */
    private String preference(String cliId, String key, String otherwise) {
        JsonObject row = server.row("clinic_preferences", "clinic_id", cliId);
        return row == null || text(row, key).isEmpty() ? otherwise : text(row, key);
    }

    private String clinicName(String cliId) {
        JsonObject clinic = server.row("clinics", "cli_id", cliId);
        return clinic == null ? "" : text(clinic, "cli_name");
    }

    /** A JSON array of strings sent as a form field, or an empty list (for none or one that is not a JSON array). */
    static List<String> list(Map<String, String> form, String key) {
        List<String> values = new ArrayList<>();
        try {
            for (JsonElement value : JsonParser.parseString(form.getOrDefault(key, "[]")).getAsJsonArray())
                values.add(value.isJsonNull() ? "" : value.getAsString().trim());
        } catch (RuntimeException e) {
            values.clear();
        }
        return values;
    }

    /**
     * add (visit null) or update a visit: its doctor, clinic, date, complaint, diagnosis, remark,
     * treatments (with teeth and amounts), fees and discount; the net amount is fees less discount.
     * A billed visit stays as it is.
     */
    private String saveVisit(Map<String, String> form, JsonObject visit) {
        JsonObject patient = server.row("patients", "p_id", form.getOrDefault("p_id", ""));
        if (patient == null || !text(patient, "doc_id").equals(account(form)))
            return status(false, "Patient not found").toString();
        if (visit == null && "update".equals(form.get("action")) || visit != null && !text(visit, "p_id").equals(text(patient, "p_id")))
            return status(false, "Visit not found").toString();
        if (visit != null && !"0".equals(text(visit, "bill_id")))
            return status(false, "This visit is billed; cancel the bill to change it").toString();
        String clinicId = form.getOrDefault("clinic_id", "");
        if (server.row("clinics", "cli_id", clinicId) == null)
            return status(false, "Please select clinic").toString();
        LocalDate date;
        try {
            date = LocalDate.parse(form.getOrDefault("visit_date", ""));
        } catch (DateTimeParseException e) {
            return status(false, "Please enter the visit date").toString();
        }
        BigDecimal fees = number(form.get("pv_professional_fees")), discount = number(form.get("discount"));
        List<String> names = list(form, "treatment_name"), amounts = list(form, "list_amount");
        boolean amountsOk = amounts.size() == names.size() && amounts.stream().allMatch(a -> number(a) != null && number(a).signum() >= 0);
        if (fees == null || discount == null || fees.signum() < 0 || discount.signum() < 0 || !amountsOk)
            return status(false, "Please enter valid amounts").toString();
        if (discount.compareTo(fees) > 0)
            return status(false, "Discount can't be more than the fees").toString();
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Please select doctor").toString();

        boolean added = visit == null;
        if (added) {
            visit = new JsonObject();
            visit.addProperty("pv_id", server.newId());
            visit.addProperty("p_id", text(patient, "p_id"));
            visit.addProperty("doc_parent_id", text(patient, "doc_id"));
            visit.addProperty("created_by", form.getOrDefault("created_by", form.getOrDefault("doc_id", "")));
            visit.addProperty("visit_type", "v");
            visit.addProperty("bill_id", "0");
            visit.addProperty("prescription_flag", "0");
            visit.addProperty("visit_time", java.time.LocalTime.now(server.clock).withNano(0).toString());
        }
        String pvId = text(visit, "pv_id");
        for (String key : FIELDS)
            visit.addProperty(key, form.getOrDefault(key, "").replace(NEWLINE, "\n").trim());
        visit.addProperty("visit_date", date.toString());
        visit.addProperty("clinic_id", clinicId);
        visit.addProperty("visit_clinic", clinicId);
        visit.addProperty("cli_name", clinicName(clinicId));
        visit.addProperty("doc_id", text(doctor, "doc_id"));
        visit.addProperty("treated_by", text(doctor, "doc_id"));
        visit.addProperty("doc_first_name", text(doctor, "doc_first_name"));
        visit.addProperty("doc_last_name", text(doctor, "doc_last_name"));
        visit.addProperty("doc_name", doctorName(doctor));
        visit.addProperty("p_name", text(patient, "p_name"));

        JsonArray treatments = new JsonArray();
        List<List<String>> lists = new ArrayList<>();
        for (String[] pair : TREATMENT_LISTS)
            lists.add(list(form, pair[0]));
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).isEmpty())
                continue;
            JsonObject treatment = new JsonObject();
            treatment.addProperty("id", server.newId());
            for (int k = 0; k < TREATMENT_LISTS.length; k++)
                treatment.addProperty(TREATMENT_LISTS[k][1], i < lists.get(k).size() ? lists.get(k).get(i) : "");
            treatment.addProperty("amount", plain(number(amounts.get(i))));
            treatment.addProperty("treatment_name", names.get(i));
            treatment.addProperty("visit_id", pvId);
            treatment.addProperty("visit_treat_id", text(treatment, "id"));
            treatment.addProperty("p_id", text(patient, "p_id"));
            treatment.addProperty("bill_id", "0");
            treatment.addProperty("dental_chart", text(treatment, "teeth_no").isEmpty() ? "n" : "y");
            treatment.addProperty("standard_treatment", "n");
            treatment.addProperty("creation_date", date.format(SHOWN_DATE));
            treatment.addProperty("treatment_desc", names.get(i) + (text(treatment, "teeth_no").isEmpty() ? "" : " on " + text(treatment, "teeth_no"))
                    + " - " + text(treatment, "amount"));
            treatments.add(treatment);
        }
        markPlan(treatments(visit), "0");
        visit.add("treatments", treatments);
        markPlan(treatments, pvId);
        List<String> shown = new ArrayList<>();
        treatments.forEach(t -> shown.add(text(t.getAsJsonObject(), "treatment")));
        visit.addProperty("pv_treatment", String.join(", ", shown));
        visit.addProperty("pv_professional_fees", plain(fees));
        visit.addProperty("discount", plain(discount));
        visit.addProperty("net_amount", plain(fees.subtract(discount)));
        if (added)
            server.table("visits").add(visit);
        settle(text(patient, "p_id"));
        JsonObject answer = status(true, added ? "Visit added" : "Visit updated");
        answer.addProperty("pv_id", pvId);
        answer.add("visit_list", array(List.of(visit)));
        return answer.toString();
    }

    /** The treatment plan's rows (the treatment plan endpoints' "treatment_plans") that these treatments carry out get this visit_id. */
    private void markPlan(JsonArray treatments, String visitId) {
        for (JsonElement treatment : treatments)
            for (JsonObject row : server.rows("treatment_plans", "id", text(treatment.getAsJsonObject(), "tp_id")))
                if (text(row, "p_id").equals(text(treatment.getAsJsonObject(), "p_id")))
                    row.addProperty("visit_id", visitId);
    }

    /**
     * Shares the patient's payments out over the visits: each payment to its own visit first, then
     * to the unpaid visits of its clinic (of any clinic when it names none), oldest first. Writes
     * amt_received, outstanding_amt and outstanding_visit (a whole number, rounded up) into each
     * visit, and into each payment the visits it went to (paid_pv_ids). Called again by whoever
     * changes the patient's visits or payments.
     */
    void settle(String pId) {
        List<JsonObject> visits = new ArrayList<>(server.rows("visits", "p_id", pId));
        visits.sort(Comparator.comparing((JsonObject v) -> text(v, "visit_date")).thenComparing(v -> Integer.parseInt(text(v, "pv_id"))));
        Map<JsonObject, BigDecimal> due = new java.util.HashMap<>();
        for (JsonObject visit : visits)
            due.put(visit, amount(visit, "net_amount"));
        List<JsonObject> payments = new ArrayList<>(server.rows("payments", "p_id", pId));
        payments.sort(Comparator.comparing((JsonObject p) -> text(p, "payment_date")).thenComparing(p -> Integer.parseInt(text(p, "id"))));
        for (JsonObject payment : payments) {
            BigDecimal left = amount(payment, "amount_paid");
            List<JsonObject> order = new ArrayList<>();
            JsonObject own = visit(text(payment, "visit_id"));
            if (own != null && due.containsKey(own))
                order.add(own);
            for (JsonObject visit : visits)
                if (text(payment, "clinic_id").isEmpty() || text(payment, "clinic_id").equals(text(visit, "clinic_id")))
                    order.add(visit);
            List<String> paid = new ArrayList<>();
            for (JsonObject visit : order) {
                BigDecimal part = left.min(due.get(visit));
                due.put(visit, due.get(visit).subtract(part));
                left = left.subtract(part);
                if (part.signum() > 0)
                    paid.add(text(visit, "pv_id"));
            }
            payment.addProperty("paid_pv_ids", String.join(",", paid));
        }
        for (JsonObject visit : visits) {
            BigDecimal owed = due.get(visit);
            visit.addProperty("amt_received", plain(amount(visit, "net_amount").subtract(owed)));
            visit.addProperty("outstanding_amt", plain(owed));
            visit.addProperty("outstanding_visit", plain(owed.setScale(0, java.math.RoundingMode.CEILING)));
        }
    }

    private String addAttachment(Map<String, String> form) {
        JsonObject visit = visit(form.getOrDefault("visit_id", ""));
        if (visit == null || form.getOrDefault("base64", "").isEmpty())
            return status(false, visit == null ? "Visit not found" : "No image").toString();
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", server.newId());
        attachment.addProperty("visit_id", text(visit, "pv_id"));
        attachment.addProperty("imagename", form.getOrDefault("imagename", ""));
        String url = server.storeFile("V" + text(visit, "pv_id") + "_" + text(attachment, "id") + "_" + form.getOrDefault("imagename", ""), form.get("base64"));
        attachment.addProperty("image_path", url);
        attachment.addProperty("image_path_web", url);
        server.table("visit_attachments").add(attachment);
        JsonObject answer = status(true, "Attachment saved");
        answer.addProperty("image_id", text(attachment, "id"));
        return answer.toString();
    }

    private String deleteAttachment(Map<String, String> form) {
        boolean removed = server.table("visit_attachments").removeIf(row -> text(row, "id").equals(form.getOrDefault("image_id", ""))
                && text(row, "visit_id").equals(form.getOrDefault("visit_id", "")));
        return status(removed, removed ? "Attachment deleted" : "Attachment not found").toString();
    }

    /**
     * The patient's visits (visit_list, newest first; with visit_id only that visit, with its
     * visit_attachments), and the treatments of the other visits (dental_history_list). With
     * amount_paid it first records a payment, with the cheque fields as they were sent.
     */
    private String select(Map<String, String> form) {
        String pId = form.getOrDefault("p_id", "");
        JsonObject patient = server.row("patients", "p_id", pId);
        if (patient == null || !text(patient, "doc_id").equals(account(form)))
            return status(false, "Patient not found").toString();
        JsonObject answer = status(true, "Success");
        if (form.containsKey("amount_paid")) {
            String refused = pay(form, answer);
            if (refused != null)
                return status(false, refused).toString();
            answer.addProperty("resp_message", "Payment saved");
        }
        String pvId = form.getOrDefault("visit_id", "");
        List<JsonObject> visits = newestFirst(server.rows("visits", "p_id", pId));
        JsonArray history = new JsonArray();
        for (JsonObject visit : visits)
            if (!text(visit, "pv_id").equals(pvId))
                for (JsonElement treatment : treatments(visit)) {
                    JsonObject row = treatment.getAsJsonObject().deepCopy();
                    row.addProperty("bill_id", text(visit, "bill_id"));
                    history.add(row);
                }
        if (!pvId.isEmpty()) {
            visits.removeIf(visit -> !text(visit, "pv_id").equals(pvId));
            if (visits.isEmpty())
                return status(false, "Visit not found").toString();
            answer.add("visit_attachments", array(server.rows("visit_attachments", "visit_id", pvId)));
        }
        answer.add("visit_list", array(visits));
        answer.add("dental_history_list", history);
        return answer.toString();
    }

    /** Records a payment of the form, or gives why it is refused. */
    private String pay(Map<String, String> form, JsonObject answer) {
        BigDecimal paid = number(form.get("amount_paid"));
        String mode = form.getOrDefault("payment_mode", "");
        if (paid == null || paid.signum() <= 0)
            return "Please enter a valid amount";
        if (!List.of(MODES).contains(mode))
            return "Please select the payment mode";
        try {
            LocalDate.parse(form.getOrDefault("payment_date", ""));
            if (mode.equals("Cheque") && !form.getOrDefault("cheque_date", "").trim().isEmpty())
                LocalDate.parse(form.get("cheque_date").trim());
        } catch (DateTimeParseException e) {
            return "Please enter the payment date";
        }
        String clinicId = form.getOrDefault("payment_clinic_id", "");
        JsonObject payment = new JsonObject();
        payment.addProperty("id", server.newId());
        payment.addProperty("p_id", form.get("p_id"));
        payment.addProperty("doc_parent_id", account(form));
        payment.addProperty("created_by", form.getOrDefault("doc_id", ""));
        JsonObject doctor = server.doctors.get(form.getOrDefault("payment_doc_id", ""));
        payment.addProperty("doc_id", doctor == null ? "" : text(doctor, "doc_id"));
        payment.addProperty("doctor_name", doctorName(doctor));
        payment.addProperty("clinic_id", clinicId);
        payment.addProperty("clinic_name", clinicName(clinicId));
        payment.addProperty("visit_id", form.getOrDefault("visit_id", ""));
        payment.addProperty("payment_date", form.get("payment_date"));
        payment.addProperty("amount_paid", plain(paid));
        payment.addProperty("payment_mode", mode);
        for (String key : new String[]{"cheque_date", "cheque_no", "bank_branch"})
            payment.addProperty(key, mode.equals("Cheque") ? form.getOrDefault(key, "").trim() : "");
        server.table("payments").add(payment);
        settle(form.get("p_id"));
        answer.addProperty("payment_id", text(payment, "id"));
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> visits) {
        List<JsonObject> sorted = new ArrayList<>(visits);
        sorted.sort(Comparator.comparing((JsonObject v) -> text(v, "visit_date")).thenComparing(v -> Integer.parseInt(text(v, "pv_id"))).reversed());
        return sorted;
    }

    /** The doctors who practise at the clinic (visitdoclist, VisitDocPojo keys). */
    private String doctors(Map<String, String> form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject clinic : server.rows("clinics", "cli_id", form.getOrDefault("clinic_id", ""))) {
            JsonObject doctor = server.doctors.get(text(clinic, "doc_id"));
            if (doctor == null || !text(doctor, "doc_parent_id").equals(account(form)))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("vis_doc_id", text(doctor, "doc_id"));
            row.addProperty("vis_doc_name", doctorName(doctor));
            row.addProperty("vis_doc_email", text(doctor, "doc_email"));
            row.addProperty("vis_doc_mob_nbr", text(doctor, "doc_mobile"));
            row.addProperty("parent_doc_id", text(doctor, "doc_parent_id"));
            found.add(row);
        }
        JsonObject answer = status(!found.isEmpty(), found.isEmpty() ? "No doctor in this clinic" : "Success");
        answer.add("visitdoclist", array(found));
        return answer.toString();
    }

    /** The account's bills of a patient (or of every patient for none) in these clinics (every clinic for none), newest first. */
    List<JsonObject> bills(String account, String pId, List<String> clinics) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject bill : server.rows("bills", "doc_parent_id", account))
            if ((pId.isEmpty() || pId.equals(text(bill, "p_id"))) && (clinics.isEmpty() || clinics.contains(text(bill, "clinic_id"))))
                found.add(bill);
        found.sort(Comparator.comparing((JsonObject b) -> Integer.parseInt(text(b, "bill_id"))).reversed());
        return found;
    }

    /** The patient's visits (invoicelist) and bills (bill_list) in clinic_id, with the clinic's bill remarks. */
    private JsonObject invoices(Map<String, String> form, String message) {
        String pId = form.getOrDefault("p_id", "");
        List<String> clinics = ids(form.getOrDefault("clinic_id", ""));
        List<JsonObject> visits = new ArrayList<>();
        for (JsonObject visit : newestFirst(server.rows("visits", "p_id", pId)))
            if (clinics.isEmpty() || clinics.contains(text(visit, "clinic_id")))
                visits.add(visit);
        JsonObject answer = status(true, message);
        answer.add("invoicelist", array(visits));
        answer.add("bill_list", array(bills(account(form), pId, clinics)));
        String clinic = clinics.isEmpty() ? "" : clinics.get(0);
        answer.addProperty("bill_remarks", preference(clinic, "bill_remarks", ""));
        answer.addProperty("prompt_bill_remarks", preference(clinic, "prompt_bill_remarks", "n"));
        return answer;
    }

    private String invoiceList(Map<String, String> form) {
        JsonObject patient = server.row("patients", "p_id", form.getOrDefault("p_id", ""));
        if (patient == null || !text(patient, "doc_id").equals(account(form)))
            return status(false, "Patient not found").toString();
        return invoices(form, "Success").toString();
    }

    /**
     * The visits of visit_id or pv_id (a comma list) of the patient p_id where sent, of the
     * caller's account (of any, for the pages, which come with no doc_id), or why they can't be
     * shown or billed.
     */
    private Object chosenVisits(Map<String, String> form, boolean forBill) {
        List<JsonObject> visits = new ArrayList<>();
        for (String id : ids(form.getOrDefault("visit_id", form.getOrDefault("pv_id", "")))) {
            JsonObject visit = visit(id);
            String pId = form.getOrDefault("p_id", "");
            if (visit == null || form.containsKey("doc_id") && !owner(visit).equals(account(form))
                    || !pId.isEmpty() && !pId.equals(text(visit, "p_id")))
                return "Visit not found";
            if (!visits.contains(visit))
                visits.add(visit);
        }
        if (visits.isEmpty())
            return "Please select visits";
        if (forBill) {
            for (JsonObject visit : visits) {
                if (!"0".equals(text(visit, "bill_id")))
                    return "The visit of " + LocalDate.parse(text(visit, "visit_date")).format(SHOWN_DATE) + " is already billed";
                if (amount(visit, "outstanding_amt").signum() > 0)
                    return "Please clear all the dues before generate bill";
            }
            if (visits.stream().map(v -> text(v, "p_id")).distinct().count() > 1)
                return "Please select the visits of one patient";
        }
        visits.sort(Comparator.comparing((JsonObject v) -> text(v, "visit_date")).thenComparing(v -> Integer.parseInt(text(v, "pv_id"))));
        return visits;
    }

    /** A bill for the chosen visits, paid in full and not billed yet; numbered by the clinic's bill_prefix. */
    @SuppressWarnings("unchecked")
    private String generateBill(Map<String, String> form) {
        Object chosen = chosenVisits(form, true);
        if (chosen instanceof String)
            return status(false, (String) chosen).toString();
        List<JsonObject> visits = (List<JsonObject>) chosen;
        JsonObject first = visits.get(0);
        String clinicId = text(first, "clinic_id");
        long number = billNumbers.merge(clinicId, 1L, Long::sum);
        BigDecimal total = BigDecimal.ZERO;
        List<String> pvIds = new ArrayList<>();
        for (JsonObject visit : visits) {
            total = total.add(amount(visit, "net_amount"));
            pvIds.add(text(visit, "pv_id"));
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("bill_id", server.newId());
        bill.addProperty("bill_no", preference(clinicId, "bill_prefix", "") + number);
        bill.addProperty("bill_date", LocalDate.now(server.clock).toString());
        bill.addProperty("amount", plain(total));
        bill.addProperty("p_id", text(first, "p_id"));
        bill.addProperty("p_name", text(first, "p_name"));
        bill.addProperty("doc_id", form.getOrDefault("doc_id", ""));
        bill.addProperty("doc_parent_id", owner(first));
        bill.addProperty("clinic_id", clinicId);
        bill.addProperty("cli_name", clinicName(clinicId));
        bill.addProperty("pv_ids", String.join(",", pvIds));
        bill.addProperty("bill_remarks", form.getOrDefault("bill_remarks", "").replace(NEWLINE, "\n").trim());
        server.table("bills").add(bill);
        for (JsonObject visit : visits) {
            visit.addProperty("bill_id", text(bill, "bill_id"));
            for (JsonElement treatment : treatments(visit))
                treatment.getAsJsonObject().addProperty("bill_id", text(bill, "bill_id"));
        }
        JsonObject answer = invoices(form, "Bill generated");
        answer.addProperty("bill_id", text(bill, "bill_id"));
        answer.addProperty("bill_no", text(bill, "bill_no"));
        return answer.toString();
    }

    /** Cancels a bill of the account: its visits are free to be billed again. */
    private String deleteBill(Map<String, String> form) {
        JsonObject bill = bill(form);
        if (bill == null || !text(bill, "doc_parent_id").equals(account(form)))
            return status(false, "Bill not found").toString();
        server.table("bills").remove(bill);
        for (String pvId : ids(text(bill, "pv_ids"))) {
            JsonObject visit = visit(pvId);
            if (visit == null)
                continue;
            visit.addProperty("bill_id", "0");
            for (JsonElement treatment : treatments(visit))
                treatment.getAsJsonObject().addProperty("bill_id", "0");
        }
        return invoices(form, "Bill cancelled").toString();
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /**
     * The invoice of the visits in pv_id, or a bill (by bill_id, or of the visits in pv_id before
     * it is made): the clinic, the patient, one line per visit and the totals, as the stored
     * visits have them now.
     */
    @SuppressWarnings("unchecked")
    private String html(Map<String, String> form, JsonObject bill) {
        Map<String, String> chosen = new java.util.HashMap<>(form);
        if (bill != null) {
            if (form.containsKey("doc_id") && !text(bill, "doc_parent_id").equals(account(form)))
                return null;
            chosen.put("visit_id", text(bill, "pv_ids"));
            chosen.remove("doc_id");
            chosen.remove("p_id");
        } else if ("bill".equals(form.get("type")) && form.getOrDefault("pv_id", "").isEmpty()) {
            return null;
        }
        Object found = chosenVisits(chosen, false);
        if (found instanceof String)
            return null;
        List<JsonObject> visits = (List<JsonObject>) found;
        JsonObject first = visits.get(0);
        JsonObject patient = server.row("patients", "p_id", text(first, "p_id"));
        JsonObject clinic = server.row("clinics", "cli_id", bill == null ? text(first, "clinic_id") : text(bill, "clinic_id"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        page.append("<h2>").append(esc(clinic == null ? "" : text(clinic, "cli_name"))).append("</h2>");
        if (clinic != null && !text(clinic, "cli_phone_nbr1").isEmpty())
            page.append("<p>Phone: ").append(esc(text(clinic, "cli_phone_nbr1"))).append("</p>");
        page.append("<h3>").append(bill == null ? ("bill".equals(form.get("type")) ? "Bill" : "Invoice") : "Bill No. " + esc(text(bill, "bill_no")))
                .append("</h3><p>Date: ").append(LocalDate.parse(bill == null ? LocalDate.now(server.clock).toString() : text(bill, "bill_date")).format(SHOWN_DATE))
                .append("<br>Patient: ").append(esc(patient == null ? text(first, "p_name") : text(patient, "p_name") + ", " + text(patient, "p_mobile_no")))
                .append("</p><table border=\"1\" cellpadding=\"4\"><tr><th>Date</th><th>Doctor</th><th>Treatment</th><th>Fees</th>")
                .append("<th>Discount</th><th>Net</th><th>Received</th><th>Outstanding</th></tr>");
        String[] keys = {"pv_professional_fees", "discount", "net_amount", "amt_received", "outstanding_amt"};
        BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject visit : visits) {
            List<String> lines = new ArrayList<>();
            for (JsonElement treatment : treatments(visit))
                lines.add(text(treatment.getAsJsonObject(), "treatment_desc"));
            page.append("<tr><td>").append(LocalDate.parse(text(visit, "visit_date")).format(SHOWN_DATE)).append("</td><td>")
                    .append(esc(text(visit, "doc_name"))).append("</td><td>").append(esc(String.join("\n", lines))).append("</td>");
            for (int k = 0; k < keys.length; k++) {
                totals[k] = totals[k].add(amount(visit, keys[k]));
                page.append("<td>").append(plain(amount(visit, keys[k]))).append("</td>");
            }
            page.append("</tr>");
        }
        page.append("<tr><th colspan=\"3\">Total</th>");
        for (BigDecimal total : totals)
            page.append("<th>").append(plain(total)).append("</th>");
        page.append("</tr></table>");
        String remarks = bill == null ? form.getOrDefault("bill_remarks", "") : text(bill, "bill_remarks");
        if (!remarks.isEmpty())
            page.append("<p>").append(esc(remarks)).append("</p>");
        return page.append("</body></html>").toString();
    }

    private String page(Map<String, String> form, JsonObject bill) {
        String page = html(form, bill);
        return page == null ? "<html><body><p>" + (bill == null && !form.containsKey("pv_id") ? "Bill not found" : "No visits to show")
                + "</p></body></html>" : page;
    }

    /** The invoice or bill page, "sent" to the email address (kept in "outbox"). */
    private String email(Map<String, String> form, JsonObject bill) {
        String to = form.getOrDefault("email", "").trim();
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return status(false, "Enter Valid Email Id").toString();
        String page = html(form, bill);
        if (page == null)
            return status(false, bill == null && form.containsKey("bill_id") ? "Bill not found" : "Visit not found").toString();
        JsonObject message = new JsonObject();
        message.addProperty("id", server.newId());
        message.addProperty("channel", "email");
        message.addProperty("to", to);
        message.addProperty("subject", bill != null ? "Bill No. " + text(bill, "bill_no") : "bill".equals(form.get("type")) ? "Bill" : "Invoice");
        message.addProperty("text", page);
        server.table("outbox").add(message);
        if (!form.getOrDefault("p_id", "").isEmpty()) {
            JsonObject patient = server.row("patients", "p_id", form.get("p_id"));
            if (patient != null && text(patient, "p_email_id").isEmpty())
                patient.addProperty("p_email_id", to);
        }
        return status(true, "Email has been sent").toString();
    }
}
