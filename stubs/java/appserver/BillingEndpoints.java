/*
 * Part of the app server's replacement (see AppServer): the bills list. bill_select.php gives the
 * account's bills (VisitEndpoints' table "bills") of the clinics in clinic_id (of every clinic for
 * none), newest first, narrowed by the advance search: bill_no (part of the number, any case),
 * amount_from..amount_to and date_from..date_to (yyyy-M-d, as the date picker's day and month
 * come unpadded), each bound inclusive and each left out when empty. Bills are made, cancelled,
 * previewed and emailed by VisitEndpoints (bill_generate, billpreview type=bill, emailreceipt).
 */
package appserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;
import static appserver.PatientEndpoints.ids;
import static appserver.VisitEndpoints.number;

class BillingEndpoints {

    static final DateTimeFormatter SENT_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final AppServer server;

    BillingEndpoints(AppServer server) {
        this.server = server;
        server.endpoints.put("bill_select", this::select);
    }

    /** An amount bound of the search: null when not sent; a text that is no number throws. */
    private static BigDecimal amount(Map<String, String> form, String key) {
        String sent = form.getOrDefault(key, "").trim();
        if (sent.isEmpty())
            return null;
        if (number(sent) == null)
            throw new NumberFormatException(sent);
        return number(sent);
    }

    private static LocalDate date(Map<String, String> form, String key) {
        String sent = form.getOrDefault(key, "").trim();
        return sent.isEmpty() ? null : LocalDate.parse(sent, SENT_DATE);
    }

    private String select(Map<String, String> form) {
        if (!server.doctors.containsKey(form.getOrDefault("doc_id", "")))
            return status(false, "Account not found").toString();
        BigDecimal from, to;
        LocalDate since, until;
        try {
            from = amount(form, "amount_from");
            to = amount(form, "amount_to");
        } catch (NumberFormatException e) {
            return status(false, "Please enter valid amount").toString();
        }
        try {
            since = date(form, "date_from");
            until = date(form, "date_to");
        } catch (DateTimeParseException e) {
            return status(false, "Please enter valid date").toString();
        }
        String billNo = form.getOrDefault("bill_no", "").trim().toLowerCase();
        List<JsonObject> found = server.visits.bills(server.visits.account(form), "", ids(form.getOrDefault("clinic_id", "")));
        found.removeIf(bill -> {
            BigDecimal amount = number(text(bill, "amount"));
            LocalDate date = LocalDate.parse(text(bill, "bill_date"));
            return !text(bill, "bill_no").toLowerCase().contains(billNo) || from != null && amount.compareTo(from) < 0
                    || to != null && amount.compareTo(to) > 0 || since != null && date.isBefore(since) || until != null && date.isAfter(until);
        });
        JsonObject answer = status(true, found.isEmpty() ? "No bills found" : "Success");
        answer.add("bill_list", array(found));
        return answer.toString();
    }
}
