/*
 * Part of the app server's replacement (see AppServer): an account's settings and subscription.
 * The profile (doctor_registration.php action=update-main), the preferences (preference_update.php
 * select/update) and the privacy switches (get_privacy_setting.php, enable_public_profile.php,
 * enable_list_profile.php) are kept in the doctor's row, so account_details and doctor_status
 * carry them too; public_profile.php is the page a switched-on profile is seen at. Subscribing:
 * plans_select.php prices the plan from the account's clinics, mob_subscribe.php is the
 * subscription page, which leads to subscribe/redirect.php (no payment received) or
 * subscribe/login.php, and doc_paystatus.php answers the stored pay status. No payment is ever
 * recorded: nothing here changes doc_paystatus.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.Function;

import static appserver.AppServer.status;
import static appserver.AppServer.text;

class SettingsEndpoints {

    /** The profile's fields, as the Profile screen sends them and the doctor's row keeps them. */
    static final String[] PROFILE = {"doc_first_name", "doc_last_name", "doc_dob", "doc_gender", "doc_qualification",
            "reg_no", "doc_experience", "b_address", "b_city", "b_state", "b_pincode"};
    /** The preferences and their values until the doctor saves others. */
    static final String[][] PREFERENCES = {{"notify_email", "y"}, {"notify_sms", "y"}, {"show_caller_name", "n"},
            {"send_daily_report", "n"}, {"remind_appt", "n"}, {"remind_appt_days", "0"}, {"doctor_name_in_sms", "y"},
            {"include_clinic", "y"}, {"sms_payment_receipt", "n"}, {"sms_lang", "en"}, {"default_add_patient_dept", "n"},
            {"calendar_all_clinics", "n"}, {"list_profile", "y"}, {"enable_online_payment", "n"},
            {"instam_api_key", ""}, {"instam_auth_token", ""}, {"instam_salt", ""}};
    /** The yearly plan: its price, the price of each clinic past the first, the first-year discount in percent. */
    static final int PLAN_AMOUNT = 6000, CLINIC_AMOUNT = 2000, DISCOUNT_PERCENT = 10, GST_PERCENT = 18;

    private final AppServer server;

    SettingsEndpoints(AppServer server) {
        this.server = server;
        server.on("doctor_registration", "action", "update-main", this::updateProfile);
        server.on("preference_update", "action", "select", form -> doctor(form, this::preferences));
        server.on("preference_update", "action", "update", this::updatePreferences);
        server.endpoints.put("get_privacy_setting", form -> doctor(form, this::privacy));
        server.endpoints.put("enable_public_profile", form -> setPrivacy(form, "doctor_website",
                "enable".equals(form.get("action")) ? "y" : "disable".equals(form.get("action")) ? "n" : null));
        server.endpoints.put("enable_list_profile", form -> setPrivacy(form, "list_profile",
                "y".equals(form.get("list_profile")) || "n".equals(form.get("list_profile")) ? form.get("list_profile") : null));
        server.endpoints.put("public_profile", this::publicProfile);
        server.endpoints.put("plans_select", form -> doctor(form, doctor -> {
            JsonObject answer = status(true, "Success");
            JsonArray plans = new JsonArray();
            plans.add(plan(doctor));
            answer.add("plan_details", plans);
            return answer;
        }));
        server.endpoints.put("doc_paystatus", form -> doctor(form, doctor -> {
            JsonObject answer = status(false, "No payment received for this account");
            answer.addProperty("doc_paystatus", text(doctor, "doc_paystatus"));
            return answer;
        }));
        server.endpoints.put("mob_subscribe", this::subscribePage);
        server.endpoints.put("subscribe/redirect", form -> {
            JsonObject doctor = server.doctors.get(form.getOrDefault("id", ""));
            return page("Payment not completed", doctor == null ? "<p>Account not found.</p>"
                    : "<p>No payment was received. Your plan stays: " + html(text(doctor, "doc_paystatus")) + ".</p>");
        });
        server.endpoints.put("subscribe/login", form -> page("Sign in", "<p>Sign in to the Talsato app to subscribe.</p>"));
    }

    /** The answer for the doctor that the form's doc_id names, or "Account not found". */
    private String doctor(Map<String, String> form, Function<JsonObject, JsonObject> answer) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        return (doctor == null ? status(false, "Account not found") : answer.apply(doctor)).toString();
    }

    /** action=update-main: the doctor's own profile; complete once every field is filled. */
    private String updateProfile(Map<String, String> form) {
        return doctor(form, doctor -> {
            if (form.getOrDefault("doc_first_name", "").trim().isEmpty())
                return status(false, "Please enter first name");
            boolean complete = true;
            for (String key : PROFILE) {
                doctor.addProperty(key, form.getOrDefault(key, "").trim());
                complete &= !text(doctor, key).isEmpty();
            }
            doctor.addProperty("profilecomplete", complete ? "y" : "n");
            doctor.addProperty("doc_modified_date", LocalDate.now(server.clock).toString());
            JsonObject answer = status(true, "Profile updated");
            JsonArray details = new JsonArray();
            details.add(doctor);
            answer.add("doctordetails", details);
            return answer;
        });
    }

    private JsonObject preferences(JsonObject doctor) {
        JsonObject row = new JsonObject();
        for (String[] preference : PREFERENCES)
            row.addProperty(preference[0], doctor.has(preference[0]) ? text(doctor, preference[0]) : preference[1]);
        JsonObject answer = status(true, "Success");
        JsonArray list = new JsonArray();
        list.add(row);
        answer.add("preferencelist", list);
        return answer;
    }

    /** action=update: stores each preference sent; reminders need a number of days above zero. */
    private String updatePreferences(Map<String, String> form) {
        return doctor(form, doctor -> {
            String days = form.getOrDefault("remind_appt_days", "");
            if ("y".equals(form.get("remind_appt")) && !(days.matches("\\d+") && Integer.parseInt(days) > 0))
                return status(false, "Number of days should be greater than zero");
            for (String[] preference : PREFERENCES)
                if (form.containsKey(preference[0]))
                    doctor.addProperty(preference[0], form.get(preference[0]));
            JsonObject answer = preferences(doctor);
            answer.addProperty("resp_message", "Preference saved");
            return answer;
        });
    }

    /** The doctor's listing and public website, each with the page it is seen at while it is on. */
    private JsonObject privacy(JsonObject doctor) {
        JsonObject row = new JsonObject();
        String link = server.baseUrl() + "web_api/public_profile.php?id=" + text(doctor, "doc_id") + "&page=";
        row.addProperty("doctor_listed", listed(doctor) ? "y" : "n");
        row.addProperty("listing_link", link + "listing");
        row.addProperty("doctor_website", "y".equals(text(doctor, "doctor_website")) ? "y" : "n");
        row.addProperty("website_link", link + "website");
        JsonObject answer = status(true, "Success");
        JsonArray list = new JsonArray();
        list.add(row);
        answer.add("privacy_setting", list);
        return answer;
    }

    private static boolean listed(JsonObject doctor) {
        return !"n".equals(text(doctor, "list_profile"));
    }

    private String setPrivacy(Map<String, String> form, String key, String value) {
        if (value == null)
            return status(false, "Unknown setting").toString();
        return doctor(form, doctor -> {
            doctor.addProperty(key, value);
            return privacy(doctor);
        });
    }

    /** The page a listing (page=listing) or public website (page=website) is seen at, while it is switched on. */
    private String publicProfile(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("id", ""));
        boolean on = doctor != null && ("listing".equals(form.get("page")) ? listed(doctor)
                : "website".equals(form.get("page")) && "y".equals(text(doctor, "doctor_website")));
        if (!on)
            return page("Not found", "<p>This profile is not public.</p>");
        StringBuilder body = new StringBuilder("<p>" + html(text(doctor, "doc_specialization")) + " "
                + html(text(doctor, "doc_qualification")) + "</p><ul>");
        for (JsonObject clinic : server.clinicsOf(text(doctor, "doc_id")))
            body.append("<li>").append(html(text(clinic, "cli_name"))).append(", ")
                    .append(html(text(clinic, "cli_phone_nbr1"))).append("</li>");
        return page(text(doctor, "doc_title") + " " + text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name"),
                body.append("</ul>").toString());
    }

    /** The yearly plan for the account's clinics: the first year discounted, GST in India. */
    private JsonObject plan(JsonObject doctor) {
        int clinics = server.clinicsOf(text(doctor, "doc_id")).size();
        int additional = Math.max(clinics - 1, 0) * CLINIC_AMOUNT;
        int discount = (PLAN_AMOUNT + additional) * DISCOUNT_PERCENT / 100;
        boolean india = "IN".equals(AccountEndpoints.country(text(doctor, "country_code_alpha2"))[0]);
        int tax = india ? (PLAN_AMOUNT + additional - discount) * GST_PERCENT / 100 : 0;
        JsonObject plan = new JsonObject();
        plan.addProperty("plan", "Talsato Clinic");
        plan.addProperty("subscription_type", "Yearly");
        plan.addProperty("plan_amount", String.valueOf(PLAN_AMOUNT));
        plan.addProperty("additional_clinic_count", String.valueOf(Math.max(clinics - 1, 0)));
        plan.addProperty("additional_amount", String.valueOf(additional));
        plan.addProperty("first_discount", String.valueOf(discount));
        plan.addProperty("tax", String.valueOf(tax));
        plan.addProperty("total_payable", String.valueOf(PLAN_AMOUNT + additional - discount + tax));
        return plan;
    }

    /** mob_subscribe.php?id=&amount=&plan=: the plan and a Pay button, which no payment follows. */
    private String subscribePage(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("id", ""));
        if (doctor == null)
            return page("Subscribe", "<p>Account not found.</p><a href=\"subscribe/login.php\">Sign in</a>");
        JsonObject plan = plan(doctor);
        return page("Subscribe", "<p>" + html(text(doctor, "doc_first_name") + " " + text(doctor, "doc_last_name"))
                + ", your plan: " + html(text(doctor, "doc_paystatus")) + "</p><p>" + text(plan, "plan") + ", "
                + text(plan, "subscription_type") + ": " + text(plan, "total_payable") + "</p>"
                + "<form method=\"post\" action=\"subscribe/redirect.php\"><input type=\"hidden\" name=\"id\" value=\""
                + html(text(doctor, "doc_id")) + "\"><input type=\"hidden\" name=\"amount\" value=\""
                + html(form.getOrDefault("amount", "")) + "\"><button type=\"submit\">Pay</button></form>");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
