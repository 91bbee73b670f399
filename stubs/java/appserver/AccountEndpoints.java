/*
 * Part of the app server's replacement (see AppServer): the account endpoints. doctor_status.php
 * answers the account's pay status, access and clinics; type=change_status turns an account that
 * has a clinic from a free listing into a trial that ends a fixed number of days on. Logging in
 * checks the stored user name and password; forgot_password sets a new password and keeps the
 * message it "sends" in the table "outbox"; the accounts of one central doctor are the doctors
 * that share its central_doc_id, each named after its account's doctor. Also the registration
 * lists, referrals and rewards, feedback, and the pages the app opens in a WebView (release notes,
 * about, terms, privacy, contact).
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class AccountEndpoints {

    /** Days of the trial that "Activate now" starts. */
    static final int TRIAL_DAYS = 30;
    /** alpha-2 code, name, currency code and symbol, and dial code of the countries the server knows. */
    static final String[][] COUNTRIES = {{"IN", "India", "INR", "₹", "+91"}, {"US", "United States", "USD", "$", "+1"},
            {"GB", "United Kingdom", "GBP", "£", "+44"}, {"AE", "United Arab Emirates", "AED", "0", "+971"}};
    static final String[] CATEGORIES = {"General Physician", "Dentist", "Pediatrician", "Gynecologist", "Orthopedic",
            "Dermatologist", "ENT Specialist", "Physiotherapist"};
    static final String[] TITLES = {"Dr.", "Mr.", "Ms.", "Mrs."};
    /** What a referrer earns when a doctor it referred subscribes. */
    static final int REFERRER_REWARD = 500;
    /** The pages the app opens in its WebView, by file name: title and text. */
    static final String[][] PAGES = {
            {"about.html", "About Talsato", "Talsato keeps a clinic's patients, visits, prescriptions, appointments, bills and accounts."},
            {"terms.html", "Terms of Service", "A new account is a free listing; the trial, started from the app, lasts " + TRIAL_DAYS + " days."},
            {"privacy.html", "Privacy Policy", "Patient records are kept for the doctor's own account and shared with no one."},
            {"contact.html", "Contact", "Write to the support team from the app's Feedback page."}};

    private final AppServer server;

    AccountEndpoints(AppServer server) {
        this.server = server;
        server.on("doctor_status", "type", "", this::doctorStatus);
        server.on("doctor_status", "type", "change_status", this::changeStatus);
        server.endpoints.put("login_verify", this::loginVerify);
        server.endpoints.put("forgot_password", this::forgotPassword);
        server.endpoints.put("change_password", this::changePassword);
        server.endpoints.put("logout", this::logout);
        server.endpoints.put("login_accounts", this::loginAccounts);
        server.endpoints.put("doctor_set_default", this::setDefault);
        server.endpoints.put("get_practicing_category", this::practicingCategories);
        server.endpoints.put("username_validate", this::usernameValidate);
        server.endpoints.put("version_update", this::versionUpdate);
        server.endpoints.put("get_refcode", this::refCode);
        server.endpoints.put("myrewards_select", this::rewards);
        server.endpoints.put("feedback", this::feedback);
        server.endpoints.put("releasenote_android", form -> releaseNotes());
        JsonObject note = new JsonObject();
        note.addProperty("version", "8.0");
        note.addProperty("notes", "Switch between the accounts of your clinics from Home.");
        server.table("release_notes").add(note);
        for (String[] page : PAGES)
            server.endpoints.put(page[0], form -> page(page[1], "<p>" + page[2] + "</p>"));
    }

    /** The account's status, access, clinics and user access (the app's "access" refresh). */
    private String doctorStatus(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        String id = text(doctor, "doc_id");
        refresh(doctor);
        // an assistant's login sees the account with its own type, name and rights
        JsonObject assistant = server.staff.assistant(id, form.getOrDefault("login_user_type", ""), form.getOrDefault("login_ref_id", ""));
        JsonObject details = server.staff.seenBy(doctor, assistant);
        String[] country = country(text(doctor, "country_code_alpha2"));
        details.addProperty("country_code_alpha2", country[0]);
        details.addProperty("country_name", country[1]);
        details.addProperty("currency_code", country[2]);
        details.addProperty("currency_symbol", country[3]);
        if (!details.has("doc_status"))
            details.addProperty("doc_status", "active");
        JsonObject answer = oneRow("access_details", details);
        answer.add("cliniclist", array(server.clinicsOf(id)));
        answer.add("user_access", array(server.rows("user_access", "doc_id", assistant == null ? id : text(assistant, "doc_id"))));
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

    /** What is worked out from other stored data before a doctor row is answered; a sub-doctor has its account's status. */
    void refresh(JsonObject doctor) {
        JsonObject account = server.doctors.get(text(doctor, "doc_parent_id"));
        if (account != null && account != doctor)
            for (String key : new String[]{"doc_paystatus", "expiry_date", "expiry_date_format", "expirydaycount"})
                doctor.addProperty(key, text(account, key));
        countExpiry(doctor);
        doctor.addProperty("multiple_accounts", accountsOf(text(doctor, "central_doc_id")).size() > 1 ? "y" : "n");
        doctor.addProperty("account_doctor", name(account != null ? account : doctor));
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

    /** A successful answer whose key holds a list of this one row. */
    static JsonObject oneRow(String key, JsonObject row) {
        JsonObject answer = status(true, "Success");
        JsonArray rows = new JsonArray();
        rows.add(row);
        answer.add(key, rows);
        return answer;
    }

    static String name(JsonObject doctor) {
        return (text(doctor, "doc_title") + " " + text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name")).trim();
    }

    /** The stored user whose email (any case) or mobile is this user name, or null. */
    JsonObject user(String name) {
        for (JsonObject doctor : server.doctors.values())
            if (!name.isEmpty() && (name.equalsIgnoreCase(text(doctor, "doc_email")) || name.equals(text(doctor, "doc_mobile"))))
                return doctor;
        return null;
    }

    /** The doctors of one central doctor, oldest first. */
    List<JsonObject> accountsOf(String centralDocId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doctor : server.doctors.values())
            if (!centralDocId.isEmpty() && centralDocId.equals(text(doctor, "central_doc_id")))
                found.add(doctor);
        return found;
    }

    /**
     * username and password against the stored ones. An assistant (user type A/AA) works in its
     * doctor's account (doc_id) under its own id (ref_id); a doctor's ref_id is its doc_id.
     */
    private String loginVerify(Map<String, String> form) {
        JsonObject user = user(form.getOrDefault("username", "").trim());
        if (user == null || !form.getOrDefault("password", "").equals(server.passwords.get(text(user, "doc_id"))))
            return status(false, "Invalid username or password").toString();
        String type = text(user, "user_type");
        String account = type.equalsIgnoreCase("A") || type.equalsIgnoreCase("AA") ? text(user, "doc_parent_id") : text(user, "doc_id");
        if (!form.getOrDefault("gcm", "").isEmpty())
            server.pushIds.put(account, form.get("gcm"));
        JsonObject login = new JsonObject();
        login.addProperty("doc_id", account);
        login.addProperty("ref_id", text(user, "doc_id"));
        login.addProperty("user_type", type);
        login.addProperty("user_name", form.get("username").trim());
        return oneRow("login_details", login).toString();
    }

    /** A new password for the user of this email or mobile, sent by email and/or SMS (kept in "outbox"). */
    private String forgotPassword(Map<String, String> form) {
        String email = form.getOrDefault("doc_email", "").trim(), mobile = form.getOrDefault("doc_mobile", "").trim();
        JsonObject user = user(email.isEmpty() ? mobile : email);
        if (user == null)
            return status(false, "No account with this email id or mobile number").toString();
        boolean byEmail = "y".equals(form.get("email")), bySms = "y".equals(form.get("sms"));
        if (!byEmail && !bySms)
            return status(false, "Please choose email or SMS").toString();
        return status(true, "Your new password has been sent to your " + String.join(" and ", sendPassword(user, byEmail, bySms))).toString();
    }

    /** Gives the user a new password, sent by email and/or SMS (kept in "outbox"); where it went ("email id", "mobile number"). */
    List<String> sendPassword(JsonObject user, boolean byEmail, boolean bySms) {
        String password = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        server.passwords.put(text(user, "doc_id"), password);
        List<String> sentTo = new ArrayList<>();
        if (byEmail)
            sentTo.add(send(user, "email", text(user, "doc_email"), password) + " id");
        if (bySms)
            sentTo.add(send(user, "sms", text(user, "doc_mobile"), password) + " number");
        return sentTo;
    }

    private String send(JsonObject user, String channel, String to, String password) {
        JsonObject message = new JsonObject();
        message.addProperty("doc_id", text(user, "doc_id"));
        message.addProperty("channel", channel);
        message.addProperty("to", to);
        message.addProperty("text", "Your new Talsato password is " + password);
        server.table("outbox").add(message);
        return channel.equals("sms") ? "mobile" : "email";
    }

    /** The signed-in user's new password: the user's own id (ref_id), or the account's. */
    private String changePassword(Map<String, String> form) {
        String id = server.doctors.containsKey(form.getOrDefault("ref_id", "")) ? form.get("ref_id") : form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(id))
            return status(false, "Account not found").toString();
        if (form.getOrDefault("doc_password", "").isEmpty())
            return status(false, "Please enter a password").toString();
        if (!form.getOrDefault("doc_old_password", "").equals(server.passwords.get(id)))
            return status(false, "Old password is incorrect").toString();
        server.passwords.put(id, form.get("doc_password"));
        return status(true, "Password changed successfully").toString();
    }

    /** The device leaves the account: its push id is dropped. */
    private String logout(Map<String, String> form) {
        String id = form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(id))
            return status(false, "Account not found").toString();
        server.pushIds.remove(id);
        return status(true, "Logged out").toString();
    }

    /** The accounts of a central doctor; the default one is marked (the central doctor's own at first). */
    private String loginAccounts(Map<String, String> form) {
        String central = form.getOrDefault("central_doc_id", "");
        List<JsonObject> accounts = accountsOf(central);
        if (accounts.isEmpty())
            return status(false, "No accounts found").toString();
        boolean chosen = accounts.stream().anyMatch(doctor -> "y".equals(text(doctor, "default_account")));
        JsonArray list = new JsonArray();
        for (JsonObject doctor : accounts) {
            JsonObject account = new JsonObject();
            account.addProperty("doc_id", text(doctor, "doc_id"));
            account.addProperty("ref_id", text(doctor, "ref_id"));
            account.addProperty("user_type", text(doctor, "user_type"));
            account.addProperty("user_name", text(doctor, "doc_email"));
            account.addProperty("prompt_name", name(server.doctors.getOrDefault(text(doctor, "doc_parent_id"), doctor)));
            boolean isDefault = chosen ? "y".equals(text(doctor, "default_account")) : central.equals(text(doctor, "doc_id"));
            account.addProperty("default_account", isDefault ? "y" : "n");
            list.add(account);
        }
        JsonObject answer = status(true, "Success");
        answer.add("account_list", list);
        return answer.toString();
    }

    private String setDefault(Map<String, String> form) {
        List<JsonObject> accounts = accountsOf(form.getOrDefault("central_doc_id", ""));
        String id = form.getOrDefault("doc_id", "");
        if (accounts.stream().noneMatch(doctor -> id.equals(text(doctor, "doc_id"))))
            return status(false, "Account not found").toString();
        for (JsonObject doctor : accounts)
            doctor.addProperty("default_account", id.equals(text(doctor, "doc_id")) ? "y" : "n");
        return status(true, "Default account changed").toString();
    }

    /** Practicing categories, doctor titles, dial codes, and the country to preselect. */
    private String practicingCategories(Map<String, String> form) {
        JsonObject answer = status(true, "Success");
        answer.add("list", column("practicing_category", CATEGORIES));
        answer.add("doc_title_list", column("doc_title", TITLES));
        JsonArray dialCodes = new JsonArray();
        for (String[] country : COUNTRIES) {
            JsonObject row = new JsonObject();
            row.addProperty("dial_code", country[4]);
            row.addProperty("country_name", country[1]);
            row.addProperty("country_code_alpha2", country[0]);
            dialCodes.add(row);
        }
        answer.add("dial_code_list", dialCodes);
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        answer.addProperty("country_code", country(doctor == null ? "" : text(doctor, "country_code_alpha2"))[0]);
        return answer.toString();
    }

    private static JsonArray column(String key, String[] values) {
        JsonArray rows = new JsonArray();
        for (String value : values) {
            JsonObject row = new JsonObject();
            row.addProperty(key, value);
            rows.add(row);
        }
        return rows;
    }

    /** An empty resp_message when no account uses this mobile yet. */
    private String usernameValidate(Map<String, String> form) {
        JsonObject user = user(form.getOrDefault("mobile", "").trim());
        return status(true, user == null ? "" : "This mobile number is already registered with " + name(user)).toString();
    }

    /** Keeps the app version that a user's device now runs. */
    private String versionUpdate(Map<String, String> form) {
        JsonObject user = user(form.getOrDefault("user_name", "").trim());
        if (user == null)
            return status(false, "User not found").toString();
        user.addProperty("app_version", form.getOrDefault("version", ""));
        user.addProperty("app_source", form.getOrDefault("source", ""));
        return status(true, "Version updated").toString();
    }

    private String refCode(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        JsonObject refer = new JsonObject();
        refer.addProperty("ref_title", "Refer a doctor, earn " + REFERRER_REWARD);
        refer.addProperty("ref_desc", "Share your code. When a doctor who registers with it subscribes, you earn " + REFERRER_REWARD + ".");
        refer.addProperty("ref_code", text(doctor, "ref_code"));
        refer.addProperty("ref_link", "https://play.google.com/store/apps/details?id=com.talsato&referrer=" + text(doctor, "ref_code"));
        refer.addProperty("referrer_reward", String.valueOf(REFERRER_REWARD));
        refer.addProperty("friend_reward", "0");
        return oneRow("ref_details", refer).toString();
    }

    /** The doctors who registered with this doctor's code; a reward counts once one has paid. */
    private String rewards(Map<String, String> form) {
        String id = form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(id))
            return status(false, "Account not found").toString();
        JsonArray friends = new JsonArray();
        int total = 0;
        for (JsonObject doctor : server.doctors.values()) {
            if (!id.equals(text(doctor, "ref_by_doc_id")))
                continue;
            boolean paid = "success".equals(text(doctor, "doc_paystatus"));
            JsonObject friend = new JsonObject();
            friend.addProperty("doc_name", name(doctor));
            friend.addProperty("doc_mobile", text(doctor, "doc_mobile"));
            friend.addProperty("doc_paystatus", text(doctor, "doc_paystatus"));
            friend.addProperty("color_code", paid ? "#2E7D32" : "#EF6C00");
            friend.addProperty("amount", String.valueOf(paid ? REFERRER_REWARD : 0));
            total += paid ? REFERRER_REWARD : 0;
            friends.add(friend);
        }
        JsonObject answer = status(true, "Success");
        answer.addProperty("total_earning", String.valueOf(total));
        answer.addProperty("notes", friends.size() + " doctors registered with your code; you earn " + REFERRER_REWARD + " for each who subscribes.");
        answer.add("ref_details", friends);
        return answer.toString();
    }

    private String feedback(Map<String, String> form) {
        if (!server.doctors.containsKey(form.getOrDefault("doc_id", "")))
            return status(false, "Account not found").toString();
        JsonObject row = new JsonObject();
        row.addProperty("doc_id", form.get("doc_id"));
        row.addProperty("message", form.getOrDefault("message", ""));
        row.addProperty("date", LocalDate.now(server.clock).toString());
        server.table("feedback").add(row);
        return status(true, "Thank you for your feedback").toString();
    }

    /** The release notes page, one section per stored version. */
    private String releaseNotes() {
        StringBuilder notes = new StringBuilder();
        for (JsonObject row : server.table("release_notes"))
            notes.append("<h2>Version ").append(text(row, "version")).append("</h2><p>").append(text(row, "notes")).append("</p>");
        return page("Release Notes", notes.toString());
    }

    /** A plain HTML page with a title and a body. */
    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
