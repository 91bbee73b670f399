/*
 * Part of the app server's replacement (see AppServer): the reports, each computed when it is
 * asked for from the stored tables ("visits", "payments", "bills", "incomes", "expenses",
 * "patients"), for the caller's account, within the clinics of clinic_id_list (clinic_list for the
 * payment summary; all the caller's clinics when it names none) and the dates f_date..t_date where
 * the report sends them.
 * - report_cash_flow.php: report_type a (all), i (incomes received, on their date; incomes belong
 *   to the account, not to a clinic), e (the clinics' expenses) or p (patients' payments, "fees");
 *   total is their sum, for "a" incomes and fees less expenses.
 * - report_outstanding.php: the incomes not fully received and each patient's unpaid fees, with
 *   their total; report_patients_outstanding.php: each patient's unpaid fees (balance).
 * - payment_reminder.php: an SMS with the patient's dues, queued in its "patient_sms" history (there
 *   is no gateway).
 * - report_patient.php: fees per patient, or one patient's visits (fees and what they received);
 *   report_doctorwisefees.php: fees per doctor, or per patient of one doctor.
 * - report_patient_payment.php: payments per patient, or one patient's payments; action=delete
 *   removes a payment that no bill rests on and settles the patient's visits again.
 * - report_payment_summ.php: the payments as a page (report_type=preview), or that page emailed to
 *   the doctor (report_type=email, kept in "outbox").
 * Amounts in the lists are whole numbers, as the app parses them: fees and payments rounded, dues
 * rounded up; the totals it shows as sent are formatted ("1,50,000").
 */
package appserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;
import static appserver.IncomeExpenseEndpoints.rupees;
import static appserver.PatientEndpoints.SHOWN_DATE;
import static appserver.PatientEndpoints.ids;
import static appserver.PatientEndpoints.within;
import static appserver.VisitEndpoints.amount;
import static appserver.VisitEndpoints.esc;

class ReportEndpoints {

    /** A cheque's date as the payment details show it. */
    static final DateTimeFormatter CHEQUE_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final AppServer server;

    ReportEndpoints(AppServer server) {
        this.server = server;
        server.endpoints.put("report_cash_flow", this::cashFlow);
        server.endpoints.put("report_outstanding", this::outstanding);
        server.endpoints.put("report_patients_outstanding", this::patientDues);
        server.endpoints.put("payment_reminder", this::reminder);
        server.endpoints.put("report_patient", this::patientFees);
        server.endpoints.put("report_doctorwisefees", this::doctorFees);
        server.endpoints.put("report_patient_payment", this::payments);
        server.endpoints.put("report_payment_summ", this::summary);
    }

    /** The account (doc_parent_id) of the calling doctor, or null for none. */
    private String account(Map<String, String> form) {
        return server.doctors.containsKey(form.getOrDefault("doc_id", "")) ? server.visits.account(form) : null;
    }

    /** The clinics of the list that the caller works in; all of them for an empty list. */
    private List<String> clinics(Map<String, String> form, String key) {
        List<String> asked = ids(form.getOrDefault(key, "")), found = new ArrayList<>();
        for (JsonObject clinic : server.clinicsOf(form.getOrDefault("doc_id", "")))
            if (asked.isEmpty() || asked.contains(text(clinic, "cli_id")))
                found.add(text(clinic, "cli_id"));
        return found;
    }

    private static String whole(BigDecimal amount, RoundingMode rounding) {
        return amount.setScale(0, rounding).toPlainString();
    }

    private static String signed(BigDecimal amount) {
        return (amount.signum() < 0 ? "-" : "") + rupees(amount.abs());
    }

    /** The account's rows of a table (by doc_parent_id) in these clinics and, where sent, the form's dates. */
    private List<JsonObject> rows(String table, String dateKey, String account, List<String> clinics, Map<String, String> form) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : server.rows(table, "doc_parent_id", account))
            if ((clinics.contains(text(row, "clinic_id")) || text(row, "clinic_id").isEmpty()) && within(form, text(row, dateKey)))
                found.add(row);
        found.sort(Comparator.comparing((JsonObject r) -> text(r, dateKey)).thenComparing(r -> Integer.parseInt(text(r, r.has("pv_id") ? "pv_id" : "id"))));
        return found;
    }

    private JsonObject reply(List<JsonObject> rows) {
        JsonObject answer = status(true, rows.isEmpty() ? "No records found" : "Success");
        answer.add("reportlist", array(rows));
        return answer;
    }

    private static JsonObject row(String... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            row.addProperty(pairs[i], pairs[i + 1]);
        return row;
    }

    /** The rows summed per key, first seen first: each sum's row made from the key's first row by head, with the sum under sumKey. */
    private static List<JsonObject> sums(List<JsonObject> rows, String key, String amountKey, String sumKey, Function<JsonObject, JsonObject> head) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            found.computeIfAbsent(text(row, key), k -> head.apply(row));
            totals.merge(text(row, key), amount(row, amountKey), BigDecimal::add);
        }
        totals.forEach((k, total) -> found.get(k).addProperty(sumKey, whole(total, RoundingMode.HALF_UP)));
        return new ArrayList<>(found.values());
    }

    /** The patient of a row (p_id) as the per-patient lists name it. */
    private JsonObject patientOf(JsonObject row) {
        return row("p_id", text(row, "p_id"), "p_name", text(server.row("patients", "p_id", text(row, "p_id")), "p_name"));
    }

    /** Whether an income was entered by a doctor of the account. */
    private boolean ofAccount(JsonObject income, String account) {
        JsonObject doctor = server.doctors.get(text(income, "doc_id"));
        return doctor != null && account.equals(text(doctor, "doc_parent_id"));
    }

    /** Incomes received (i), the clinics' expenses (e) and patients' payments (p) in the dates, oldest first, with their total. */
    private String cashFlow(Map<String, String> form) {
        String account = account(form), type = form.getOrDefault("report_type", "a");
        if (account == null)
            return status(false, "Account not found").toString();
        List<String> clinics = clinics(form, "clinic_id_list");
        List<JsonObject> found = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        if (type.equals("a") || type.equals("i"))
            for (JsonObject income : server.table("incomes"))
                if (ofAccount(income, account) && amount(income, "i_recived_amount").signum() > 0 && within(form, text(income, "i_recived_date"))) {
                    found.add(row("rep_date", text(income, "i_recived_date"), "tran_type", "i", "i_id", text(income, "i_id"),
                            "i_category", text(income, "i_category"), "i_addition_info", text(income, "i_addition_info"),
                            "amount_rs_format", rupees(amount(income, "i_recived_amount"))));
                    total = total.add(amount(income, "i_recived_amount"));
                }
        if (type.equals("a") || type.equals("e"))
            for (JsonObject expense : server.table("expenses"))
                if (clinics.contains(text(expense, "cli_id")) && within(form, text(expense, "rep_date"))) {
                    found.add(row("rep_date", text(expense, "rep_date"), "tran_type", "e", "i_category", text(expense, "e_category"),
                            "i_addition_info", text(expense, "e_additional_info"), "amount_rs_format", rupees(amount(expense, "amount"))));
                    total = type.equals("e") ? total.add(amount(expense, "amount")) : total.subtract(amount(expense, "amount"));
                }
        if (type.equals("a") || type.equals("p"))
            for (JsonObject payment : rows("payments", "payment_date", account, clinics, form)) {
                found.add(row("rep_date", text(payment, "payment_date"), "tran_type", "p", "i_category", text(payment, "payment_mode"),
                        "i_addition_info", text(patientOf(payment), "p_name"), "amount_rs_format", rupees(amount(payment, "amount_paid"))));
                total = total.add(amount(payment, "amount_paid"));
            }
        found.sort(Comparator.comparing(r -> text(r, "rep_date")));
        JsonObject answer = reply(found);
        answer.addProperty("total", signed(total));
        return answer.toString();
    }

    /** What each patient of the account still owes for the visits in these clinics (exact), by name; owing patients only. */
    private Map<JsonObject, BigDecimal> dues(String account, List<String> clinics) {
        Map<JsonObject, BigDecimal> dues = new LinkedHashMap<>();
        for (JsonObject patient : server.patients.patientsOf(account, "")) {
            BigDecimal owed = BigDecimal.ZERO;
            for (JsonObject visit : server.rows("visits", "p_id", text(patient, "p_id")))
                if (clinics == null || clinics.contains(text(visit, "clinic_id")))
                    owed = owed.add(amount(visit, "outstanding_amt"));
            if (owed.signum() > 0)
                dues.put(patient, owed);
        }
        return dues;
    }

    /** The incomes not fully received, then each patient's unpaid fees; the total of both. */
    private String outstanding(Map<String, String> form) {
        String account = account(form);
        if (account == null)
            return status(false, "Account not found").toString();
        List<JsonObject> found = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject income : server.table("incomes")) {
            BigDecimal left = amount(income, "i_amount").subtract(amount(income, "i_recived_amount"));
            if (left.signum() > 0 && ofAccount(income, account)) {
                String info = text(income, "i_addition_info").trim();
                found.add(row("i_id", text(income, "i_id"), "i_addition_info", text(income, "i_category") + (info.isEmpty() ? "" : ": " + info),
                        "outstanding_amt_rs_format", rupees(left)));
                total = total.add(left);
            }
        }
        for (Map.Entry<JsonObject, BigDecimal> due : dues(account, clinics(form, "clinic_id_list")).entrySet()) {
            found.add(row("p_id", text(due.getKey(), "p_id"), "i_addition_info", "Fees: " + text(due.getKey(), "p_name"),
                    "outstanding_amt_rs_format", rupees(due.getValue())));
            total = total.add(due.getValue());
        }
        JsonObject answer = reply(found);
        answer.addProperty("total", rupees(total));
        return answer.toString();
    }

    private String patientDues(Map<String, String> form) {
        String account = account(form);
        if (account == null)
            return status(false, "Account not found").toString();
        List<JsonObject> found = new ArrayList<>();
        dues(account, clinics(form, "clinic_id_list")).forEach((patient, owed) -> found.add(row("p_id", text(patient, "p_id"),
                "p_name", text(patient, "p_name"), "balance", whole(owed, RoundingMode.CEILING))));
        return reply(found).toString();
    }

    /** id = the patient: an SMS of what it owes, signed by its doctor and clinic; none for a patient who owes nothing. */
    private String reminder(Map<String, String> form) {
        JsonObject patient = server.row("patients", "p_id", form.getOrDefault("id", ""));
        if (patient == null)
            return status(false, "Patient not found").toString();
        BigDecimal owed = dues(text(patient, "doc_id"), null).get(patient);
        if (owed == null)
            return status(false, text(patient, "p_name") + " has no dues").toString();
        JsonObject doctor = server.doctors.getOrDefault(text(patient, "doc_id"), new JsonObject());
        List<String> own = ids(text(patient, "clinic_id"));
        JsonObject clinic = own.isEmpty() ? null : server.row("clinics", "cli_id", own.get(0));
        String phone = clinic == null ? "" : text(clinic, "cli_phone_nbr1");
        server.patients.sendSms(patient, "Payment reminder", "Dear " + text(patient, "p_name") + ", you have an outstanding payment of Rs. "
                + rupees(owed) + "/-. Kindly clear the dues. Disregard this message if you have already made the payment."
                + (phone.isEmpty() ? "" : " For any queries please contact " + phone + ".") + " -Regards, "
                + (text(doctor, "doc_title") + " " + text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name")).trim()
                + (clinic == null ? "" : ", " + text(clinic, "cli_name")));
        return status(true, "SMS has been sent").toString();
    }

    /** The caller's account's visits in the form's clinics and dates, oldest first; null for no account. */
    private List<JsonObject> visits(Map<String, String> form) {
        String account = account(form);
        return account == null ? null : rows("visits", "visit_date", account, clinics(form, "clinic_id_list"), form);
    }

    /** Each patient's fees (pv_professional_fees) in the dates, or with p_id that patient's visits: date, fees and what they received (credit). */
    private String patientFees(Map<String, String> form) {
        String pId = form.getOrDefault("p_id", "");
        List<JsonObject> visits = visits(form);
        if (visits == null)
            return status(false, "Account not found").toString();
        if (pId.isEmpty())
            return reply(sums(visits, "p_id", "pv_professional_fees", "pv_professional_fees", this::patientOf)).toString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject visit : visits)
            if (pId.equals(text(visit, "p_id")))
                found.add(row("pv_id", text(visit, "pv_id"), "pv_creation_date", text(visit, "visit_date"),
                        "pv_professional_fees", whole(amount(visit, "pv_professional_fees"), RoundingMode.HALF_UP),
                        "credit", whole(amount(visit, "amt_received"), RoundingMode.HALF_UP)));
        return reply(found).toString();
    }

    /** Each doctor's fees in the dates, or with selected_doc_id that doctor's fees per patient. */
    private String doctorFees(Map<String, String> form) {
        String docId = form.getOrDefault("selected_doc_id", "");
        List<JsonObject> visits = visits(form);
        if (visits == null)
            return status(false, "Account not found").toString();
        if (docId.isEmpty())
            return reply(sums(visits, "doc_id", "pv_professional_fees", "professional_fees",
                    visit -> row("doc_id", text(visit, "doc_id"), "doctor_name", text(visit, "doc_name")))).toString();
        visits.removeIf(visit -> !docId.equals(text(visit, "doc_id")));
        return reply(sums(visits, "p_id", "pv_professional_fees", "professional_fees", this::patientOf)).toString();
    }

    /** The numbers of the bills that rest on a payment: the bills of the visits it paid for. */
    private String billNumbers(JsonObject payment) {
        List<String> numbers = new ArrayList<>();
        for (String pvId : ids(text(payment, "paid_pv_ids"))) {
            JsonObject visit = server.row("visits", "pv_id", pvId);
            JsonObject bill = visit == null ? null : server.row("bills", "bill_id", text(visit, "bill_id"));
            if (bill != null && !numbers.contains(text(bill, "bill_no")))
                numbers.add(text(bill, "bill_no"));
        }
        return String.join(",", numbers);
    }

    /**
     * The payments in the dates: per patient (p_name and amount_paid), or with p_id each of that
     * patient's payments (no p_name) with its mode, cheque, clinic, doctor and the bills resting on
     * it. action=delete first removes payment_id where no bill rests on it.
     */
    private String payments(Map<String, String> form) {
        String account = account(form), pId = form.getOrDefault("p_id", "");
        if (account == null)
            return status(false, "Account not found").toString();
        String message = null;
        if ("delete".equals(form.get("action"))) {
            JsonObject payment = server.row("payments", "id", form.getOrDefault("payment_id", ""));
            if (payment == null || !account.equals(text(payment, "doc_parent_id")))
                return status(false, "Payment not found").toString();
            if (!billNumbers(payment).isEmpty())
                return status(false, "Can not delete payment following bills are generated for this payment.").toString();
            server.table("payments").remove(payment);
            server.visits.settle(text(payment, "p_id"));
            message = "Payment deleted";
        }
        List<JsonObject> payments = rows("payments", "payment_date", account, clinics(form, "clinic_id_list"), form);
        JsonObject answer;
        if (pId.isEmpty()) {
            answer = reply(sums(payments, "p_id", "amount_paid", "amount_paid", this::patientOf));
        } else {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject payment : payments)
                if (pId.equals(text(payment, "p_id"))) {
                    JsonObject row = row("id", text(payment, "id"), "p_id", pId, "bill_no", billNumbers(payment),
                            "amount_paid", whole(amount(payment, "amount_paid"), RoundingMode.HALF_UP));
                    for (String key : new String[]{"payment_date", "payment_mode", "cheque_no", "bank_branch", "clinic_name", "doctor_name"})
                        row.addProperty(key, text(payment, key));
                    row.addProperty("cheque_date", text(payment, "cheque_date").isEmpty() ? "" : LocalDate.parse(text(payment, "cheque_date")).format(CHEQUE_DATE));
                    found.add(row);
                }
            answer = reply(found);
        }
        if (message != null)
            answer.addProperty("resp_message", message);
        return answer.toString();
    }

    /** The payments of clinic_list from from_date to to_date as a page: one line each, then the total of each mode and in all. */
    private String page(Map<String, String> form, String account) {
        Map<String, String> dates = Map.of("f_date", form.getOrDefault("from_date", ""), "t_date", form.getOrDefault("to_date", ""));
        List<String> clinics = clinics(form, "clinic_list");
        List<String> names = new ArrayList<>();
        clinics.forEach(id -> names.add(text(server.row("clinics", "cli_id", id), "cli_name")));
        Function<String, String> shown = key -> {
            LocalDate date = IncomeExpenseEndpoints.date(dates.get(key));
            return date == null ? "" : date.format(SHOWN_DATE);
        };
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>Payment Summary</h2><p>")
                .append(esc(String.join(", ", names))).append("<br>").append(shown.apply("f_date")).append(" to ").append(shown.apply("t_date"))
                .append("</p><table border=\"1\" cellpadding=\"4\"><tr><th>Date</th><th>Patient</th><th>Clinic</th><th>Doctor</th><th>Mode</th><th>Amount</th></tr>");
        Map<String, BigDecimal> modes = new LinkedHashMap<>();
        for (String mode : VisitEndpoints.MODES)
            modes.put(mode, BigDecimal.ZERO);
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject payment : rows("payments", "payment_date", account, clinics, dates)) {
            page.append("<tr><td>").append(LocalDate.parse(text(payment, "payment_date")).format(SHOWN_DATE)).append("</td><td>")
                    .append(esc(text(patientOf(payment), "p_name"))).append("</td><td>")
                    .append(esc(text(payment, "clinic_name"))).append("</td><td>").append(esc(text(payment, "doctor_name"))).append("</td><td>")
                    .append(text(payment, "payment_mode")).append("</td><td>").append(rupees(amount(payment, "amount_paid"))).append("</td></tr>");
            modes.merge(text(payment, "payment_mode"), amount(payment, "amount_paid"), BigDecimal::add);
            total = total.add(amount(payment, "amount_paid"));
        }
        page.append("</table><table border=\"1\" cellpadding=\"4\">");
        modes.forEach((mode, sum) -> page.append("<tr><td>").append(mode).append("</td><td>").append(rupees(sum)).append("</td></tr>"));
        return page.append("<tr><th>Total</th><th>").append(rupees(total)).append("</th></tr></table></body></html>").toString();
    }

    /** report_type=preview gives the page; email sends it to the doctor's email address (into "outbox"). */
    private String summary(Map<String, String> form) {
        String account = account(form);
        boolean email = "email".equals(form.get("report_type"));
        if (account == null)
            return email ? status(false, "Account not found").toString() : "<html><body><p>Account not found</p></body></html>";
        if (!email)
            return page(form, account);
        JsonObject doctor = server.doctors.get(form.get("doc_id"));
        JsonObject message = new JsonObject();
        message.addProperty("id", server.newId());
        message.addProperty("doc_id", text(doctor, "doc_id"));
        message.addProperty("channel", "email");
        message.addProperty("to", text(doctor, "doc_email"));
        message.addProperty("subject", "Payment Summary");
        message.addProperty("text", page(form, account));
        server.table("outbox").add(message);
        return status(true, "Email has been sent").toString();
    }
}
