/*
 * Part of the app server's replacement (see AppServer): the doctors and staff endpoints. A
 * sub-doctor is a doctor row whose doc_parent_id is the main doctor, mapped to the clinics chosen
 * for it (rows in "clinics"); its password is sent to it (table "outbox") and it has the account's
 * pay status. A doctor found by search gets a row of its own in the account, with its
 * central_doc_id: one person with two accounts, mapped there to the chosen clinics. Assistants
 * (those of assistant_update, and the receptionists of doctor_registration doc_type=A) are users
 * of type "A" under the account (doc_parent_id) that log in with their own email or mobile. What a
 * user may do is its rows in "user_access", which the next access refresh hands to the app.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class DoctorEndpoints {

    /** Activities that the access forms don't show, and the module or activity whose right they follow. */
    static final String[][] FOLLOWS = {{"income", "accounts"}, {"expense", "accounts"}, {"patient_attachment", "patient"},
            {"visit_attachment", "visit"}};
    /** Each right of the assistant form (assistant_update), and the user_access keys it gives. */
    static final String[][] RIGHTS = {
            {"a_patient", "module|patients|patients|dummy", "activity|patients|patient|add", "activity|patients|patient|update",
                    "activity|patients|patient|delete"},
            {"add_visit", "activity|patients|visit|add", "activity|patients|visit|update", "activity|patients|prescription|add",
                    "activity|patients|prescription|update"},
            {"a_schedule", "module|appointments|appointments|dummy", "activity|appointments|appointment|add",
                    "activity|appointments|appointment|update", "activity|appointments|appointment|delete",
                    "activity|appointments|schedule|add", "activity|appointments|schedule|update"},
            {"a_accounts", "module|accounts|accounts|dummy"},
            {"a_reports", "module|reports|reports|dummy"},
            {"a_billing", "module|billing|billing|dummy", "activity|billing|bill|add", "activity|patients|payment|add"},
            {"bulk_sms", "module|sms_campaign|sms_campaign|dummy"}};
    /** The account's flags (as doctordetails and access_details carry them) and the module each stands for. */
    static final String[][] FLAGS = {{"a_patient", "patients"}, {"a_schedule", "appointments"}, {"a_accounts", "accounts"},
            {"a_reports", "reports"}, {"access_billing", "billing"}, {"sms", "sms_campaign"}};
    /** The keys of a new user's row that it has from its account's row: the account's settings, status and flags. */
    static final String[] ACCOUNT = {"polyclinic", "country_code_alpha2", "url_type", "doc_paystatus", "expiry_date",
            "expiry_date_format", "expirydaycount", "sms", "add_visit", "access_billing", "a_patient", "a_accounts", "a_schedule",
            "a_myworld", "a_profile", "a_reports", "allow_multi_lang", "sms_lang", "offline_appt", "offline_patient",
            "calendar_all_clinics", "show_caller_name"};

    private final AppServer server;

    DoctorEndpoints(AppServer server) {
        this.server = server;
        server.on("doctor_registration", "action", "add-sub", this::saveDoctor);
        server.on("doctor_registration", "action", "update-sub", this::saveDoctor);
        server.on("doctor_registration", "action", "delete", this::delete);
        server.on("doctor_registration", "action", "add-assistant", this::saveReceptionist);
        server.on("doctor_registration", "action", "update-assistant", this::saveReceptionist);
        server.endpoints.put("get_user_access", this::userAccess);
        server.on("clinic_list", "type", "doctors", form -> {
            JsonObject answer = status(true, "Success");
            answer.add("cliniclist", doctorList(form.getOrDefault("doc_id", "")));
            return answer.toString();
        });
        server.on("approval_update", "approval_type", "doctors", form -> server.clinics.approval(form, this::doctorList));
        server.endpoints.put("doctors_by_search", this::search);
        server.on("assistant_select", "action", "", this::assistants);
        server.on("assistant_select", "action", "select", this::receptionists);
        server.endpoints.put("assistant_update", this::assistantUpdate);
    }

    static boolean isAssistant(String userType) {
        return userType.equalsIgnoreCase("A") || userType.equalsIgnoreCase("AA");
    }

    /** A refusal that AddDoctor can show (it reads email_present and mobile_present). */
    private static String refusal(String message) {
        JsonObject answer = status(false, message);
        answer.addProperty("email_present", "n");
        answer.addProperty("mobile_present", "n");
        return answer.toString();
    }

    /** The clinics (of those the account has) whose ids are in the comma list; only those it owns if owned. */
    private List<JsonObject> clinics(String accountId, String ids, boolean owned) {
        List<String> wanted = List.of(ids.split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : server.clinics.mine(accountId))
            if (wanted.contains(text(row, "cli_id")) && (!owned || accountId.equals(text(row, "clinic_doc_id"))))
                found.add(row);
        return found;
    }

    /** A new user under the account, with the account's settings and status; its own id, names and contacts. */
    private JsonObject newUser(JsonObject account, String userType, Map<String, String> form, String first, String email, String mobile) {
        String id = server.newId(), today = LocalDate.now(server.clock).toString();
        JsonObject user = new JsonObject();
        for (String key : ACCOUNT)
            user.addProperty(key, text(account, key));
        String[][] values = {{"doc_id", id}, {"ref_id", id}, {"central_doc_id", id}, {"doc_parent_id", text(account, "doc_id")},
                {"user_type", userType}, {"doc_first_name", first}, {"doc_last_name", form.getOrDefault("doc_last_name", "").trim()},
                {"doc_email", email}, {"doc_mobile", mobile}, {"doc_title", form.getOrDefault("doc_title", "")},
                {"doc_specialization", form.getOrDefault("doc_specialization", "").trim()}, {"dial_code", form.getOrDefault("dial_code", "")},
                {"doc_creation_date", today}, {"doc_modified_date", today}, {"profilecomplete", "n"}, {"subdoctorcount", "0"},
                {"ref_code", "TS" + id}};
        for (String[] pair : values)
            user.addProperty(pair[0], pair[1]);
        server.doctors.put(id, user);
        return user;
    }

    /** Drops a user with its password, push id, access rows and clinics. */
    private void remove(JsonObject user) {
        String id = text(user, "doc_id");
        server.doctors.remove(id);
        server.passwords.remove(id);
        server.pushIds.remove(id);
        server.table("user_access").removeIf(row -> id.equals(text(row, "doc_id")));
        for (JsonObject row : server.rows("clinics", "doc_id", id))
            server.clinics.unmap(row);
    }

    // ---- user access ----

    /**
     * The rights a screen sent (user_access as AddDoctor and AddDepartmentAssistant send it); the
     * activities the form doesn't show follow theirs; a doctor may open the settings, an assistant not.
     */
    private void grant(String userId, String access, boolean doctor) {
        server.clinics.setAccess(userId, access);
        for (String[] follows : FOLLOWS) {
            JsonObject followed = right(userId, follows[1]), row = right(userId, follows[0]);
            if (row == null)
                server.table("user_access").add(row = server.access(userId, "", follows[0]));
            for (String key : new String[]{"access_add", "access_update", "access_delete"})
                row.addProperty(key, followed == null ? "n" : text(followed, text(followed, "activity").isEmpty() ? "access_module" : key));
        }
        if (doctor && right(userId, "settings") == null)
            server.table("user_access").add(server.access(userId, "settings", ""));
    }

    /** The user's access row for a module or an activity of this name, or null. */
    private JsonObject right(String userId, String name) {
        for (JsonObject row : server.rows("user_access", "doc_id", userId))
            if (name.equals(text(row, "activity")) || text(row, "activity").isEmpty() && name.equals(text(row, "module_name")))
                return row;
        return null;
    }

    private String userAccess(Map<String, String> form) {
        String id = form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(id))
            return status(false, "User not found").toString();
        JsonObject answer = status(true, "Success");
        answer.add("user_access", array(server.rows("user_access", "doc_id", id)));
        return answer.toString();
    }

    /** The assistant of this account whose login this is (user type A/AA, its ref_id), or null. */
    JsonObject assistant(String accountId, String userType, String refId) {
        JsonObject user = server.doctors.get(refId);
        return user != null && isAssistant(userType) && isAssistant(text(user, "user_type"))
                && accountId.equals(text(user, "doc_parent_id")) ? user : null;
    }

    /** A copy of the account's row; for its assistant (if not null) with the assistant's type, name and module flags. */
    JsonObject seenBy(JsonObject account, JsonObject assistant) {
        JsonObject seen = account.deepCopy();
        if (assistant == null)
            return seen;
        String id = text(assistant, "doc_id");
        seen.addProperty("user_type", text(assistant, "user_type"));
        seen.addProperty("a_name", text(assistant, "a_name"));
        for (String[] flag : FLAGS) {
            JsonObject row = right(id, flag[1]);
            seen.addProperty(flag[0], row != null && "y".equals(text(row, "access_module")) ? "y" : "n");
        }
        JsonObject visit = right(id, "visit");
        seen.addProperty("add_visit", visit != null && "y".equals(text(visit, "access_add")) ? "y" : "n");
        seen.addProperty("a_profile", "n");
        seen.addProperty("a_myworld", "n");
        return seen;
    }

    // ---- sub-doctors: doctor_registration add-sub, update-sub, delete ----

    /**
     * add-sub: a new doctor (names, email or mobile; neither may be another user's) or, with the
     * central_doc_id of a doctor found by search, that doctor, into the account's chosen clinics.
     * update-sub (doc_id): the doctor is in exactly the chosen clinics of the account. Both set the
     * visiting flag and the clinic access; a sub-doctor's rights are its user access.
     */
    private String saveDoctor(Map<String, String> form) {
        String parent = form.getOrDefault("doc_parent_id", "");
        JsonObject account = server.doctors.get(parent);
        if (account == null)
            return refusal("Account not found");
        List<JsonObject> clinics = clinics(parent, form.getOrDefault("clinic_id", ""), true);
        if (clinics.isEmpty())
            return refusal("Please select a clinic");
        JsonObject doctor;
        String message;
        if ("update-sub".equals(form.get("action"))) {
            doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
            if (doctor == null || !subOf(doctor, parent) && !mapped(doctor, parent))
                return refusal("Doctor not found");
            List<String> chosen = new ArrayList<>();
            clinics.forEach(clinic -> chosen.add(text(clinic, "cli_id")));
            for (JsonObject row : server.rows("clinics", "doc_id", text(doctor, "doc_id")))
                if (parent.equals(text(row, "clinic_doc_id")) && !chosen.contains(text(row, "cli_id")))
                    server.clinics.unmap(row);
            message = "Doctor updated";
        } else if (!form.getOrDefault("central_doc_id", "").isEmpty()) {
            doctor = server.doctors.get(form.get("central_doc_id"));
            if (doctor == null || doctor == account || isAssistant(text(doctor, "user_type")))
                return refusal("Doctor not found");
            doctor = inAccount(account, doctor);
            boolean everywhere = true;
            for (JsonObject clinic : clinics)
                everywhere &= mapping(doctor, clinic) != null;
            if (everywhere)
                return refusal("The doctor is already in this clinic");
            message = "Doctor added";
        } else {
            String first = form.getOrDefault("doc_first_name", "").trim();
            String email = form.getOrDefault("doc_email", "").trim(), mobile = form.getOrDefault("doc_mobile", "").trim();
            if (first.isEmpty() || email.isEmpty() && mobile.isEmpty())
                return refusal("Please enter the doctor's name and email id or mobile number");
            JsonObject taken = server.taken(email, mobile, "");
            if (taken != null)
                return taken.toString();
            doctor = newUser(account, "D", form, first, email, mobile);
            List<String> sentTo = server.accounts.sendPassword(doctor, !email.isEmpty(), !mobile.isEmpty());
            message = "Doctor added; the password is sent to the doctor's " + String.join(" and ", sentTo);
        }
        for (JsonObject clinic : clinics)
            map(doctor, clinic, form);
        if (subOf(doctor, parent))
            grant(text(doctor, "doc_id"), form.getOrDefault("user_access", ""), true);
        JsonObject answer = status(true, message);
        answer.add("subdoctor_list", server.clinics.colleagues(parent));
        return answer.toString();
    }

    /** The person's row in the account (the same central_doc_id), made with the account's settings and status if it has none. */
    private JsonObject inAccount(JsonObject account, JsonObject doctor) {
        for (JsonObject row : server.doctors.values())
            if (text(row, "central_doc_id").equals(text(doctor, "central_doc_id")) && text(row, "doc_parent_id").equals(text(account, "doc_id")))
                return row;
        Map<String, String> form = new java.util.HashMap<>();
        for (String key : new String[]{"doc_last_name", "doc_title", "doc_specialization", "dial_code"})
            form.put(key, text(doctor, key));
        JsonObject row = newUser(account, "D", form, text(doctor, "doc_first_name"), text(doctor, "doc_email"), text(doctor, "doc_mobile"));
        row.addProperty("central_doc_id", text(doctor, "central_doc_id"));
        return row;
    }

    /** The doctor's row in the clinic, or null. */
    private JsonObject mapping(JsonObject doctor, JsonObject clinic) {
        for (JsonObject row : server.rows("clinics", "doc_id", text(doctor, "doc_id")))
            if (text(row, "cli_id").equals(text(clinic, "cli_id")))
                return row;
        return null;
    }

    /** Whether the doctor (not the account's own) is in one of the clinics the account owns. */
    private boolean mapped(JsonObject doctor, String accountId) {
        for (JsonObject row : server.rows("clinics", "doc_id", text(doctor, "doc_id")))
            if (accountId.equals(text(row, "clinic_doc_id")) && !accountId.equals(text(doctor, "doc_id")))
                return true;
        return false;
    }

    /** Whether the doctor is a sub-doctor of the account. */
    private static boolean subOf(JsonObject doctor, String accountId) {
        return accountId.equals(text(doctor, "doc_parent_id")) && !accountId.equals(text(doctor, "doc_id"));
    }

    /** Puts the doctor in the clinic (its first clinic is its default), with the form's visiting flag and clinic access. */
    private void map(JsonObject doctor, JsonObject clinic, Map<String, String> form) {
        JsonObject row = mapping(doctor, clinic);
        if (row == null) {
            row = new JsonObject();
            for (String key : ClinicEndpoints.SHARED)
                row.addProperty(key, text(clinic, key));
            row.addProperty("cli_id", text(clinic, "cli_id"));
            row.addProperty("map_id", server.newId());
            row.addProperty("doc_id", text(doctor, "doc_id"));
            row.addProperty("central_doc_id", text(doctor, "central_doc_id"));
            row.addProperty("default_clinic", server.clinicsOf(text(doctor, "doc_id")).isEmpty() ? "1" : "0");
            server.table("clinics").add(server.clinics.complete(row));
        }
        row.addProperty("visiting_doctor", "y".equals(form.get("visiting_doctor")) ? "y" : "n");
        for (String key : ClinicEndpoints.ACCESS)
            row.addProperty(key, "y".equals(form.get(key)) ? "y" : "n");
    }

    /**
     * doc_type=A: the receptionist leaves. Otherwise (doc_parent_id) a sub-doctor of the account is
     * deleted; another doctor leaves the account's clinics.
     */
    private String delete(Map<String, String> form) {
        JsonObject user = server.doctors.get(form.getOrDefault("doc_id", ""));
        if ("A".equals(form.get("doc_type"))) {
            if (user == null || !isAssistant(text(user, "user_type")))
                return status(false, "Receptionist not found").toString();
            remove(user);
            return status(true, "Receptionist deleted").toString();
        }
        String parent = form.getOrDefault("doc_parent_id", "");
        if (user == null || !subOf(user, parent) && !mapped(user, parent))
            return refusal("Doctor not found");
        if (subOf(user, parent))
            remove(user);
        else
            for (JsonObject row : server.rows("clinics", "doc_id", text(user, "doc_id")))
                if (parent.equals(text(row, "clinic_doc_id")))
                    server.clinics.unmap(row);
        JsonObject answer = status(true, "Doctor deleted");
        answer.add("subdoctor_list", server.clinics.colleagues(parent));
        return answer.toString();
    }

    // ---- clinic_list type=doctors, approval_update approval_type=doctors ----

    /**
     * MyDoctors' list: a title (show_level 0), then each other doctor in the doctor's clinics (1)
     * with its clinics (2): remove ("r") where the doctor owns the clinic, accept or decline ("a")
     * where another doctor asks to join it.
     */
    JsonArray doctorList(String docId) {
        Map<String, List<JsonObject>> byDoctor = new LinkedHashMap<>();
        for (JsonObject own : server.clinics.mine(docId)) {
            List<JsonObject> rows = server.rows("clinics", "cli_id", text(own, "cli_id"));
            if (docId.equals(text(own, "clinic_doc_id")))
                rows.addAll(server.rows(ClinicEndpoints.REQUESTS, "cli_id", text(own, "cli_id")));
            for (JsonObject row : rows)
                if (!docId.equals(text(row, "doc_id")))
                    byDoctor.computeIfAbsent(text(row, "doc_id"), id -> new ArrayList<>()).add(server.clinics.complete(row));
        }
        JsonArray list = new JsonArray();
        if (byDoctor.isEmpty())
            return list;
        JsonObject title = new JsonObject();
        title.addProperty("show_level", "0");
        title.addProperty("account", "My Doctors");
        list.add(title);
        for (Map.Entry<String, List<JsonObject>> doctor : byDoctor.entrySet()) {
            JsonObject stored = server.doctors.get(doctor.getKey());
            JsonObject card = new JsonObject();
            for (String key : new String[]{"doc_id", "doc_title", "doc_first_name", "doc_last_name", "doc_mobile", "doc_email", "doc_specialization"})
                card.addProperty(key, stored == null ? "" : text(stored, key));
            card.addProperty("show_level", "1");
            card.addProperty("account", stored == null ? "" : AccountEndpoints.name(stored));
            card.addProperty("status_message", "");
            card.addProperty("button_flag", "");
            card.addProperty("approved", "y");
            list.add(card);
            for (JsonObject row : doctor.getValue()) {
                boolean asks = "n".equals(text(row, "approved")), owner = docId.equals(text(row, "clinic_doc_id"));
                JsonObject clinic = row.deepCopy();
                clinic.addProperty("show_level", "2");
                clinic.addProperty("account", "");
                clinic.addProperty("status_message", asks ? "Asks to join this clinic" : "y".equals(text(row, "visiting_doctor")) ? "Visiting doctor" : "");
                clinic.addProperty("button_flag", !owner || doctor.getKey().equals(text(row, "clinic_doc_id")) ? "" : asks ? "a" : "r");
                list.add(clinic);
            }
        }
        return list;
    }

    // ---- doctors_by_search ----

    /**
     * Registered doctors (each by its own row, not the searcher's own accounts, no assistants) by email or mobile, or by
     * the words of name, practicing category, clinic and location given; with include_referrals=y
     * also the referring doctors named on the account's patients, by name (nothing else is known of them).
     * A doctor without a photo has the placeholder photo's image_path.
     */
    private String search(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", ""), central = form.getOrDefault("central_doc_id", "");
        String placeholder = server.baseUrl() + "files/" + AppServer.DOCTOR_PHOTO;
        String emailMobile = form.getOrDefault("email_mobile", "").trim();
        String name = lower(form, "doc_name"), category = lower(form, "practicing_category"), clinic = lower(form, "clinic"),
                location = lower(form, "location");
        JsonArray found = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonObject doctor : server.doctors.values()) {
            String id = text(doctor, "doc_id");
            if (isAssistant(text(doctor, "user_type")) || id.equals(docId) || !central.isEmpty() && central.equals(text(doctor, "central_doc_id"))
                    || !id.equals(text(doctor, "central_doc_id")))
                continue;
            List<JsonObject> clinics = server.clinicsOf(id);
            StringBuilder clinicNames = new StringBuilder(), places = new StringBuilder();
            for (JsonObject row : clinics) {
                clinicNames.append(text(row, "cli_name")).append(' ');
                places.append(text(row, "cli_location")).append(' ').append(text(row, "cli_city")).append(' ');
            }
            boolean matches = form.containsKey("email_mobile")
                    ? !emailMobile.isEmpty() && (emailMobile.equalsIgnoreCase(text(doctor, "doc_email")) || emailMobile.equals(text(doctor, "doc_mobile")))
                    : has(AccountEndpoints.name(doctor), name) && has(text(doctor, "doc_specialization"), category)
                    && has(clinicNames.toString(), clinic) && has(places.toString(), location);
            if (!matches)
                continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"doc_id", "ref_id", "central_doc_id", "doc_title", "doc_first_name", "doc_last_name",
                    "doc_email", "doc_mobile", "doc_specialization", "doc_sto", "doc_dob", "doc_experience", "doc_qualification"})
                row.addProperty(key, text(doctor, key));
            row.addProperty("image_path", text(doctor, "image_path").isEmpty() ? placeholder : text(doctor, "image_path"));
            row.addProperty("practicing_category", text(doctor, "doc_specialization"));
            row.addProperty("cli_name", clinics.isEmpty() ? "" : text(clinics.get(0), "cli_name"));
            row.addProperty("ref_by_doc_id", id);
            row.addProperty("ref_by_ref_id", text(doctor, "ref_id"));
            found.add(row);
            names.add(AccountEndpoints.name(doctor).toLowerCase(Locale.ROOT));
        }
        JsonObject account = server.doctors.get(docId);
        if ("y".equals(form.get("include_referrals")) && account != null && !name.isEmpty())
            for (JsonObject patient : server.rows("patients", "doc_id", text(account, "doc_parent_id"))) {
                String referrer = text(patient, "ref_by_doc_name");
                if (!"0".equals(text(patient, "ref_by_doc_id")) || !has(referrer, name) || names.contains(referrer.toLowerCase(Locale.ROOT)))
                    continue;
                JsonObject row = new JsonObject();
                for (String key : new String[]{"doc_id", "doc_email", "doc_mobile", "doc_specialization", "doc_sto", "doc_dob",
                        "doc_experience", "doc_qualification", "cli_name", "practicing_category"})
                    row.addProperty(key, "");
                row.addProperty("image_path", placeholder);
                // the name as the patient's form sent it: "title first last", the title ending with a dot
                List<String> words = new ArrayList<>(List.of(referrer.split(" ")));
                row.addProperty("doc_title", words.size() > 1 && words.get(0).endsWith(".") ? words.remove(0) : "");
                row.addProperty("doc_last_name", words.size() > 1 ? words.remove(words.size() - 1) : "");
                row.addProperty("doc_first_name", String.join(" ", words));
                row.addProperty("ref_by_doc_id", "0");
                row.addProperty("ref_by_ref_id", "0");
                found.add(row);
                names.add(referrer.toLowerCase(Locale.ROOT));
            }
        if (found.size() == 0)
            return status(false, "No doctor found").toString();
        JsonObject answer = status(true, "Success");
        answer.add("doctor_list", found);
        return answer.toString();
    }

    private static String lower(Map<String, String> form, String key) {
        return form.getOrDefault(key, "").trim().toLowerCase(Locale.ROOT);
    }

    /** Whether the text holds every word of the words searched (none: yes). */
    private static boolean has(String text, String words) {
        for (String word : words.split("\\s+"))
            if (!text.toLowerCase(Locale.ROOT).contains(word))
                return false;
        return true;
    }

    // ---- receptionists: doctor_registration add-assistant, update-assistant; assistant_select action=select ----

    /**
     * A receptionist of the account (doc_parent_id): a name, an email or mobile no other user has,
     * a password (kept when an update sends none), the account's clinics chosen and its rights.
     */
    private String saveReceptionist(Map<String, String> form) {
        JsonObject account = server.doctors.get(form.getOrDefault("doc_parent_id", ""));
        boolean add = "add-assistant".equals(form.get("action"));
        JsonObject user = add ? null : server.doctors.get(form.getOrDefault("doc_id", ""));
        if (account == null || !add && (user == null || !isAssistant(text(user, "user_type"))
                || !text(account, "doc_id").equals(text(user, "doc_parent_id"))))
            return status(false, "Receptionist not found").toString();
        String name = form.getOrDefault("doc_first_name", "").trim();
        String email = form.getOrDefault("doc_email", "").trim(), mobile = form.getOrDefault("doc_mobile", "").trim();
        String password = form.getOrDefault("doc_password", "");
        List<JsonObject> clinics = clinics(text(account, "doc_id"), form.getOrDefault("clinic_id", ""), false);
        if (name.isEmpty() || email.isEmpty() && mobile.isEmpty())
            return status(false, "Please enter the name and email id or mobile number").toString();
        if (add && password.isEmpty())
            return status(false, "Please enter password").toString();
        if (clinics.isEmpty())
            return status(false, "Please select a clinic").toString();
        JsonObject taken = server.taken(email, mobile, add ? "" : text(user, "doc_id"));
        if (taken != null)
            return taken.toString();
        if (add)
            user = newUser(account, "A", form, name, email, mobile);
        staff(user, name, email, mobile, clinics);
        user.addProperty("dial_code", form.getOrDefault("dial_code", ""));
        if (!password.isEmpty())
            server.passwords.put(text(user, "doc_id"), password);
        grant(text(user, "doc_id"), form.getOrDefault("user_access", ""), false);
        return status(true, add ? "Receptionist added" : "Receptionist updated").toString();
    }

    /** An assistant's name, email, mobile and clinics (ids and names, comma lists). */
    private static void staff(JsonObject user, String name, String email, String mobile, List<JsonObject> clinics) {
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (JsonObject clinic : clinics) {
            ids.add(text(clinic, "cli_id"));
            names.add(text(clinic, "cli_name"));
        }
        user.addProperty("doc_first_name", name);
        user.addProperty("a_name", name);
        user.addProperty("doc_email", email);
        user.addProperty("doc_mobile", mobile);
        user.addProperty("clinic_id", String.join(",", ids));
        user.addProperty("cli_name", String.join(",", names));
    }

    /** The account's users of type A/AA, made by one screen (assistant_update rows carry a_id) or the other. */
    private List<JsonObject> staffOf(String accountId, boolean assistants) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : server.doctors.values())
            if (isAssistant(text(user, "user_type")) && accountId.equals(text(user, "doc_parent_id")) && user.has("a_id") == assistants)
                found.add(user);
        return found;
    }

    private String receptionists(Map<String, String> form) {
        JsonArray list = new JsonArray();
        for (JsonObject user : staffOf(form.getOrDefault("doc_parent_id", ""), false)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"doc_id", "doc_first_name", "doc_email", "doc_mobile", "clinic_id", "cli_name", "dial_code"})
                row.addProperty(key, text(user, key));
            list.add(row);
        }
        JsonObject answer = status(true, "Success");
        answer.add("assistantlist", list);
        return answer.toString();
    }

    // ---- assistants: assistant_select, assistant_update ----

    private String assistants(Map<String, String> form) {
        JsonArray list = new JsonArray();
        for (JsonObject user : staffOf(form.getOrDefault("doc_id", ""), true)) {
            JsonObject row = new JsonObject();
            row.addProperty("a_id", text(user, "a_id"));
            row.addProperty("doc_id", text(user, "doc_parent_id"));
            row.addProperty("a_name", text(user, "a_name"));
            row.addProperty("user_name", text(user, "doc_email"));
            row.addProperty("password", "");
            row.addProperty("user_type", text(user, "user_type"));
            row.addProperty("a_status", text(user, "a_status"));
            row.addProperty("a_profile", "n");
            for (String[] right : RIGHTS)
                row.addProperty(right[0], text(user, right[0]));
            JsonObject clinic = server.row("clinics", "cli_id", text(user, "clinic_id"));
            row.addProperty("cli_id", text(user, "clinic_id"));
            row.addProperty("cli_name", text(user, "cli_name"));
            row.addProperty("cli_location", clinic == null ? "" : text(clinic, "cli_location"));
            list.add(row);
        }
        JsonObject answer = status(true, "Success");
        answer.add("assistantlist", list);
        return answer.toString();
    }

    /**
     * add / update (a_id) / delete (a_id) an assistant of the account (doc_id): a name, an email
     * (user id) no other user has, a password (kept when an update sends none), one of the
     * account's clinics, and its rights (a_patient ... bulk_sms), which become its user access.
     */
    private String assistantUpdate(Map<String, String> form) {
        String accountId = form.getOrDefault("doc_id", ""), action = form.getOrDefault("action", "");
        JsonObject account = server.doctors.get(accountId), user = null;
        for (JsonObject assistant : staffOf(accountId, true))
            if (text(assistant, "a_id").equals(form.getOrDefault("a_id", "")))
                user = assistant;
        if (account == null || !"add".equals(action) && user == null)
            return status(false, "Assistant not found").toString();
        if ("delete".equals(action)) {
            remove(user);
            return status(true, "Assistant deleted").toString();
        }
        String name = form.getOrDefault("a_name", "").trim(), email = form.getOrDefault("a_user_id", "").trim();
        String password = form.getOrDefault("a_password", "");
        List<JsonObject> clinics = clinics(accountId, form.getOrDefault("cli_id", ""), false);
        if (name.isEmpty() || email.isEmpty())
            return status(false, "Please enter the name and email id").toString();
        if ("add".equals(action) && password.isEmpty())
            return status(false, "Please enter password").toString();
        if (clinics.isEmpty())
            return status(false, "Please select a clinic").toString();
        JsonObject taken = server.taken(email, "", user == null ? "" : text(user, "doc_id"));
        if (taken != null)
            return taken.toString();
        if (user == null) {
            user = newUser(account, "A", form, name, email, "");
            user.addProperty("a_id", text(user, "doc_id"));
        }
        staff(user, name, email, "", clinics);
        user.addProperty("a_status", form.getOrDefault("a_status", "active"));
        if (!password.isEmpty())
            server.passwords.put(text(user, "doc_id"), password);
        Map<String, String> access = new LinkedHashMap<>();
        for (String[] right : RIGHTS) {
            String value = "y".equals(form.get(right[0])) ? "y" : "n";
            user.addProperty(right[0], value);
            for (int i = 1; i < right.length; i++)
                access.put(right[i], value);
        }
        grant(text(user, "doc_id"), access.toString(), false);
        return status(true, "add".equals(action) ? "Assistant added" : "Assistant updated").toString();
    }
}
