/*
 * Part of the app server's replacement (see AppServer): the account endpoints. doctor_status.php
 * answers the account's pay status, access and clinics; type=change_status turns an account that
 * has a clinic from a free listing into a trial that ends a fixed number of days on.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class AccountEndpoints {

    /** Days of the trial that "Activate now" starts. */
    static final int TRIAL_DAYS = 30;
    /** alpha-2 code, name, currency code and symbol of the countries the server knows. */
    static final String[][] COUNTRIES = {{"IN", "India", "INR", "₹"}, {"US", "United States", "USD", "$"},
            {"GB", "United Kingdom", "GBP", "£"}, {"AE", "United Arab Emirates", "AED", "0"}};

    private final AppServer server;

    AccountEndpoints(AppServer server) {
        this.server = server;
        server.on("doctor_status", "type", "", this::doctorStatus);
        server.on("doctor_status", "type", "change_status", this::changeStatus);
    }

    /** The account's status, access, clinics and user access (the app's "access" refresh). */
    private String doctorStatus(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        String id = text(doctor, "doc_id");
        countExpiry(doctor);
        JsonObject details = doctor.deepCopy();
        String[] country = country(text(doctor, "country_code_alpha2"));
        details.addProperty("country_code_alpha2", country[0]);
        details.addProperty("country_name", country[1]);
        details.addProperty("currency_code", country[2]);
        details.addProperty("currency_symbol", country[3]);
        if (!details.has("doc_status"))
            details.addProperty("doc_status", "active");
        JsonObject answer = status(true, "Success");
        JsonArray access = new JsonArray();
        access.add(details);
        answer.add("access_details", access);
        answer.add("cliniclist", array(server.clinicsOf(id)));
        answer.add("user_access", array(server.rows("user_access", "doc_id", id)));
        return answer.toString();
    }

    /** "Activate now": a listing with a clinic becomes a trial; nothing else changes the status. */
    private String changeStatus(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        if (server.clinicsOf(text(doctor, "doc_id")).isEmpty())
            return status(false, "Add a clinic first").toString();
        if ("listing".equals(text(doctor, "doc_paystatus"))) {
            doctor.addProperty("doc_paystatus", "trial");
            doctor.addProperty("expiry_date", LocalDate.now(server.clock).plusDays(TRIAL_DAYS).toString());
        }
        return doctorStatus(form);
    }

    /** Sets expirydaycount (and the shown date) from the stored expiry date and today. */
    void countExpiry(JsonObject doctor) {
        String expiry = text(doctor, "expiry_date");
        if (expiry.isEmpty())
            return;
        LocalDate end = LocalDate.parse(expiry);
        doctor.addProperty("expirydaycount", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(server.clock), end)));
        doctor.addProperty("expiry_date_format", end.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy")));
    }

    static String[] country(String code) {
        for (String[] country : COUNTRIES)
            if (country[0].equalsIgnoreCase(code))
                return country;
        return COUNTRIES[0];
    }
}
