/*
 * Part of the app server's replacement (see AppServer): the clinic endpoints. Clinics and
 * departments are rows of the "clinics" table, one per doctor and clinic (doc_id, cli_id, map_id,
 * clinic_doc_id of the owner, the clinic's fields and the mapping's fees, colours, access and
 * default flag). A doctor asking to join another doctor's clinic waits in "clinic_requests" until
 * the owner accepts. Timings ("clinic_timings", one row per map_id with monslot1 ... sunslot2),
 * pictures ("clinic_images", per cli_id), services ("clinic_services") and preferences
 * ("clinic_preferences", per clinic_id, ClinicPreferencePojo keys) are kept beside them.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class ClinicEndpoints {

    static final String REQUESTS = "clinic_requests";
    static final String TIMINGS = "clinic_timings";
    /** The colours a clinic or a doctor can take in the calendar. */
    static final String[] PALETTE = {"#E57373", "#64B5F6", "#81C784", "#FFB74D", "#BA68C8", "#4DB6AC", "#F06292", "#A1887F"};
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /** Form field of the details form, and the key the clinic is stored and read under. */
    static final String[][] CLINIC_FIELDS = {{"cli_name", "cli_name"}, {"cli_address", "cli_address1"},
            {"cli_landmark", "cli_landmark"}, {"cli_phone_nbr", "cli_phone_nbr1"}, {"cli_phone_nbr2", "cli_phone_nbr2"},
            {"cli_city", "cli_city"}, {"cli_state", "cli_state"}, {"cli_pin_code", "cli_pin_code"},
            {"cli_location", "cli_location"}, {"cli_lat", "cli_lat"}, {"cli_long", "cli_long"}};
    /** The keys a clinic's rows share, whichever doctor they map. */
    static final String[] SHARED = {"cli_name", "cli_address1", "cli_landmark", "cli_phone_nbr1", "cli_phone_nbr2", "cli_city",
            "cli_state", "cli_pin_code", "cli_location", "cli_lat", "cli_long", "clinic_parent_id", "clinic_doc_id", "polyclinic"};
    static final String[] ACCESS = {"access_sms_campaign", "access_accounts", "access_reports", "access_billing"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private final AppServer server;

    ClinicEndpoints(AppServer server) {
        this.server = server;
        server.on("clinic_list", "type", "myclinics", form -> clinicsAnswer(status(true, "Success"), "cliniclist", form.getOrDefault("doc_id", "")));
        server.on("clinic_list", "type", "allclinics", form -> listAnswer(status(true, "Success"), "cliniclist", form.getOrDefault("doc_id", "")));
        server.endpoints.put("clinic_add_new", this::clinicAddNew);
        server.endpoints.put("clinics_by_search", this::search);
        server.on("doctor_registration", "action", "add-clinic", this::addClinic);
        server.on("doctor_registration", "action", "update-clinic", this::updateClinic);
        server.on("approval_update", "approval_type", "clinic", form -> approval(form, this::clinicList));
        server.on("clinic_map_update", "action", "", this::mapDetails);
        server.on("clinic_map_update", "action", "get-clinic-data", this::clinicData);
        server.on("clinic_map_update", "action", "update-map", this::updateMap);
        server.endpoints.put("timming_update", this::timings);
        server.endpoints.put("clinic_images", this::images);
        server.endpoints.put("imgupload_clinic_picture", this::uploadPicture);
        server.endpoints.put("clinic_services", this::services);
        server.endpoints.put("clinic_preference", this::preferences);
        server.endpoints.put("doctor_list_byclinic", this::doctorsByClinic);
    }

    // ---- rows ----

    private String doctorText(String docId, String key) {
        JsonObject doctor = server.doctors.get(docId);
        return doctor == null ? "" : text(doctor, key);
    }

    private String doctorName(String docId) {
        return (doctorText(docId, "doc_title") + " " + doctorText(docId, "doc_first_name") + " " + doctorText(docId, "doc_last_name")).trim();
    }

    /** The stored row, with every key the clinic screens read filled in once. */
    JsonObject complete(JsonObject row) {
        String cli = text(row, "cli_id"), doc = text(row, "doc_id");
        String owner = row.has("clinic_doc_id") ? text(row, "clinic_doc_id") : doc;
        String polyclinic = doctorText(owner, "polyclinic");
        String[][] defaults = {{"clinic_id", cli}, {"clinic_parent_id", cli}, {"clinic_doc_id", owner},
                {"polyclinic", polyclinic.isEmpty() ? "n" : polyclinic}, {"approved", "y"}, {"default_clinic", "0"},
                {"clinics_allowed", "1"}, {"cli_address1", ""}, {"cli_landmark", ""}, {"cli_phone_nbr1", ""},
                {"cli_phone_nbr2", ""}, {"cli_city", ""}, {"cli_state", ""}, {"cli_pin_code", ""}, {"cli_location", ""},
                {"cli_lat", "0"}, {"cli_long", "0"}, {"cli_consultation_fees", "0"}, {"clinic_color_code", ""},
                {"doctor_color_code", ""}, {"visiting_doctor", "n"}, {"access_sms_campaign", "y"}, {"access_accounts", "y"},
                {"access_reports", "y"}, {"access_billing", "y"}, {"requested_by_central_id", doctorText(doc, "central_doc_id")},
                {"requested_to_central_id", doctorText(owner, "central_doc_id")}};
        for (String[] pair : defaults)
            if (!row.has(pair[0]))
                row.addProperty(pair[0], pair[1]);
        return row;
    }

    /** A doctor's clinics, completed, the default first. */
    List<JsonObject> mine(String docId) {
        List<JsonObject> rows = server.clinicsOf(docId);
        rows.forEach(this::complete);
        return rows;
    }

    /** The mapping or join request with this map_id, or null. */
    private JsonObject mapping(String mapId) {
        JsonObject row = server.row("clinics", "map_id", mapId);
        if (row == null)
            row = server.row(REQUESTS, "map_id", mapId);
        return row == null || mapId.isEmpty() ? null : complete(row);
    }

    /** Whether the row is a request to join a clinic, not yet answered. */
    private boolean pending(JsonObject row) {
        return server.table(REQUESTS).stream().anyMatch(request -> request == row);
    }

    /** A row of the clinic, or null; its shared keys are the clinic's. */
    private JsonObject clinic(String cliId) {
        JsonObject row = server.row("clinics", "cli_id", cliId);
        return row == null || cliId.isEmpty() ? null : complete(row);
    }

    /** A polyclinic's own row stands for the whole polyclinic and is no department. */
    private static boolean isPolyclinicParent(JsonObject row) {
        return "y".equals(text(row, "polyclinic")) && text(row, "cli_id").equals(text(row, "clinic_parent_id"));
    }

    /** The clinics (or departments) that count against clinics_allowed: those the doctor owns. */
    private boolean mayAddClinic(String docId) {
        List<JsonObject> rows = mine(docId);
        int owned = 0;
        for (JsonObject row : rows)
            if (docId.equals(text(row, "clinic_doc_id")) && !isPolyclinicParent(row))
                owned++;
        int allowed = rows.isEmpty() ? 1 : Integer.parseInt(text(rows.get(0), "clinics_allowed"));
        return owned < allowed;
    }

    /** Makes this mapping its doctor's only default clinic. */
    private void makeDefault(JsonObject row) {
        for (JsonObject other : server.rows("clinics", "doc_id", text(row, "doc_id")))
            other.addProperty("default_clinic", other == row ? "1" : "0");
    }

    private String clinicsAnswer(JsonObject answer, String key, String docId) {
        answer.add(key, array(mine(docId)));
        return answer.toString();
    }

    // ---- clinic_list type=allclinics, and the lists of approval_update ----

    /**
     * The clinics screen's list: per clinic owner a title row (show_level 0; a polyclinic's own row),
     * then each clinic or department (1) with the other doctors in it (2). The viewer's clinics come
     * in clinicsOf order, the default first, then the clinics the viewer asked to join.
     */
    private JsonArray clinicList(String docId) {
        List<JsonObject> rows = new ArrayList<>(mine(docId));
        for (JsonObject asked : server.rows(REQUESTS, "doc_id", docId))
            rows.add(complete(asked));
        Map<String, List<JsonObject>> byOwner = new LinkedHashMap<>();
        for (JsonObject row : rows)
            byOwner.computeIfAbsent(text(row, "clinic_doc_id"), owner -> new ArrayList<>()).add(row);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> group : byOwner.entrySet()) {
            boolean own = group.getKey().equals(docId);
            JsonObject title = group.getValue().get(0);
            for (JsonObject row : group.getValue())
                if (isPolyclinicParent(row))
                    title = row;
            title = title.deepCopy();
            title.addProperty("show_level", "0");
            title.addProperty("account", isPolyclinicParent(title) ? text(title, "cli_name")
                    : own ? "My Clinics" : "Clinics of " + doctorName(group.getKey()));
            list.add(title);
            for (JsonObject row : group.getValue()) {
                if (isPolyclinicParent(row))
                    continue;
                boolean asked = "n".equals(text(row, "approved"));
                list.add(entry(row, "1", asked ? "Waiting for approval" : "", own ? "" : "r"));
                if (asked)
                    continue;
                for (JsonObject other : server.rows("clinics", "cli_id", text(row, "cli_id")))
                    if (other != row)
                        list.add(entry(complete(other), "2", "", own ? "r" : ""));
                if (own)
                    for (JsonObject request : server.rows(REQUESTS, "cli_id", text(row, "cli_id")))
                        list.add(entry(complete(request), "2", "Asks to join this clinic", "a"));
            }
        }
        return list;
    }

    private JsonObject entry(JsonObject row, String level, String message, String buttons) {
        JsonObject entry = row.deepCopy();
        entry.addProperty("show_level", level);
        entry.addProperty("account", "");
        entry.addProperty("status_message", message);
        entry.addProperty("button_flag", buttons);
        entry.addProperty("doctor_name", doctorName(text(row, "doc_id")));
        entry.addProperty("doc_mobile", doctorText(text(row, "doc_id"), "doc_mobile"));
        return entry;
    }

    private String listAnswer(JsonObject answer, String key, String docId) {
        answer.add(key, clinicList(docId));
        return answer.toString();
    }

    /** The other doctors in a doctor's clinics, as the app keeps them (subdoctor_list). */
    JsonArray colleagues(String docId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : mine(docId))
            for (JsonObject other : server.rows("clinics", "cli_id", text(row, "cli_id")))
                if (!docId.equals(text(other, "doc_id")))
                    list.add(doctor(other));
        return list;
    }

    /** A doctor mapped to a clinic, with the DoctorPojo keys the screens read. */
    private JsonObject doctor(JsonObject mapping) {
        String docId = text(mapping, "doc_id");
        JsonObject doctor = new JsonObject();
        for (String key : new String[]{"doc_id", "doc_title", "doc_first_name", "doc_last_name", "doc_mobile", "doc_email", "doc_specialization"})
            doctor.addProperty(key, doctorText(docId, key));
        doctor.addProperty("doc_name", doctorName(docId));
        doctor.addProperty("clinic_id", text(mapping, "cli_id"));
        doctor.addProperty("map_id", text(mapping, "map_id"));
        doctor.addProperty("visiting_doctor", text(complete(mapping), "visiting_doctor"));
        doctor.addProperty("color_code", text(mapping, "doctor_color_code"));
        doctor.addProperty("doctor_color_code", text(mapping, "doctor_color_code"));
        return doctor;
    }

    // ---- clinic_add_new, clinics_by_search ----

    /** allow_clinic "y" while the doctor owns fewer clinics (departments) than clinics_allowed. */
    private String clinicAddNew(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(docId))
            return status(false, "Account not found").toString();
        JsonObject answer = status(true, "Success");
        answer.addProperty("allow_clinic", mayAddClinic(docId) ? "y" : "n");
        return answer.toString();
    }

    /** Clinics of other doctors whose name (and location or city) hold the words searched. */
    private String search(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        String name = form.getOrDefault("cli_name", "").trim().toLowerCase(Locale.ROOT);
        String location = form.getOrDefault("cli_location", "").trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty())
            return status(false, "Enter a clinic name").toString();
        JsonArray found = new JsonArray();
        for (JsonObject row : server.table("clinics")) {
            complete(row);
            String cliId = text(row, "cli_id");
            if (!text(row, "doc_id").equals(text(row, "clinic_doc_id")) || !cliId.equals(text(row, "clinic_parent_id"))
                    || !text(row, "cli_name").toLowerCase(Locale.ROOT).contains(name)
                    || !(text(row, "cli_location") + " " + text(row, "cli_city")).toLowerCase(Locale.ROOT).contains(location)
                    || joined(docId, cliId))
                continue;
            JsonObject clinic = row.deepCopy();
            for (String key : new String[]{"doc_title", "doc_first_name", "doc_last_name"})
                clinic.addProperty(key, doctorText(text(row, "doc_id"), key));
            found.add(clinic);
        }
        if (found.size() == 0)
            return status(false, "No clinic found").toString();
        JsonObject answer = status(true, "Success");
        answer.add("clinic_list", found);
        return answer.toString();
    }

    /** Whether the doctor is one of the clinic's doctors. */
    private boolean member(String docId, String cliId) {
        for (JsonObject row : server.rows("clinics", "cli_id", cliId))
            if (docId.equals(text(row, "doc_id")))
                return true;
        return false;
    }

    /** Whether the doctor, in this or another of its accounts (its central_doc_id), has the clinic, or has asked to join it. */
    private boolean joined(String docId, String cliId) {
        for (String table : new String[]{"clinics", REQUESTS})
            for (JsonObject row : server.rows(table, "cli_id", cliId))
                if (docId.equals(text(row, "doc_id")) || doctorText(docId, "central_doc_id").equals(text(row, "central_doc_id")))
                    return true;
        return false;
    }

    // ---- doctor_registration add-clinic / update-clinic ----

    /**
     * With a clinic_id: a request to join that clinic, which its owner accepts or declines. Without:
     * a new clinic (or, with a polyclinic's clinic_parent_id, a department) owned by the doctor,
     * within clinics_allowed; the doctor's first clinic is the default.
     */
    private String addClinic(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        if (!server.doctors.containsKey(docId))
            return status(false, "Account not found").toString();
        String cliId = form.getOrDefault("clinic_id", "");
        JsonObject answer;
        if (!cliId.isEmpty()) {
            JsonObject clinic = clinic(cliId);
            if (clinic == null)
                return status(false, "Clinic not found").toString();
            if (joined(docId, cliId))
                return status(false, "This clinic is already in your account").toString();
            JsonObject request = new JsonObject();
            for (String key : SHARED)
                request.addProperty(key, text(clinic, key));
            request.addProperty("cli_id", cliId);
            request.addProperty("map_id", server.newId());
            request.addProperty("doc_id", docId);
            request.addProperty("central_doc_id", doctorText(docId, "central_doc_id"));
            request.addProperty("approved", "n");
            server.table(REQUESTS).add(complete(request));
            answer = status(true, "Request sent to the clinic");
        } else {
            String parentId = form.getOrDefault("clinic_parent_id", "");
            JsonObject parent = clinic(parentId);
            boolean department = "y".equals(form.get("polyclinic")) && !parentId.isEmpty();
            if (form.getOrDefault("cli_name", "").trim().isEmpty())
                return status(false, "Enter the clinic name").toString();
            if (department && (parent == null || !docId.equals(text(parent, "clinic_doc_id")) || !isPolyclinicParent(parent)))
                return status(false, "Polyclinic not found").toString();
            if (!mayAddClinic(docId))
                return status(false, "Please contact support to add more clinics").toString();
            List<JsonObject> rows = mine(docId);
            JsonObject row = new JsonObject();
            row.addProperty("cli_id", server.newId());
            row.addProperty("map_id", server.newId());
            row.addProperty("doc_id", docId);
            row.addProperty("central_doc_id", doctorText(docId, "central_doc_id"));
            row.addProperty("clinic_doc_id", docId);
            if (department)
                row.addProperty("clinic_parent_id", parentId);
            row.addProperty("clinics_allowed", rows.isEmpty() ? "1" : text(rows.get(0), "clinics_allowed"));
            row.addProperty("default_clinic", rows.isEmpty() ? "1" : "0");
            for (String[] field : CLINIC_FIELDS)
                row.addProperty(field[1], form.getOrDefault(field[0], ""));
            server.table("clinics").add(complete(row));
            cliId = text(row, "cli_id");
            answer = status(true, department ? "Department added" : "Clinic added");
        }
        answer.addProperty("clinic_id", cliId);
        answer.addProperty("map_id", text(mapping(docId, cliId), "map_id"));
        return clinicsAnswer(answer, "cliniclist", docId);
    }

    /** The doctor's mapping or request for a clinic. */
    private JsonObject mapping(String docId, String cliId) {
        for (String table : new String[]{"clinics", REQUESTS})
            for (JsonObject row : server.rows(table, "cli_id", cliId))
                if (docId.equals(text(row, "doc_id")))
                    return row;
        return new JsonObject();
    }

    /** The owner changes the clinic's details; every row of the clinic shows them. */
    private String updateClinic(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        String cliId = form.getOrDefault("clinic_id", "");
        JsonObject clinic = clinic(cliId);
        if (clinic == null)
            return status(false, "Clinic not found").toString();
        if (!docId.equals(text(clinic, "clinic_doc_id")))
            return status(false, "Only the clinic's owner can change it").toString();
        if (form.getOrDefault("cli_name", "").trim().isEmpty())
            return status(false, "Enter the clinic name").toString();
        for (String table : new String[]{"clinics", REQUESTS})
            for (JsonObject row : server.rows(table, "cli_id", cliId))
                for (String[] field : CLINIC_FIELDS)
                    row.addProperty(field[1], form.getOrDefault(field[0], ""));
        JsonObject answer = status(true, "Updated");
        answer.addProperty("clinic_id", cliId);
        answer.addProperty("map_id", text(mapping(docId, cliId), "map_id"));
        return clinicsAnswer(answer, "cliniclist", docId);
    }

    // ---- approval_update approval_type=clinic ----

    /**
     * accept / decline: the clinic's owner answers a request to join. delete: the owner removes a
     * doctor from the clinic, or a doctor leaves a clinic or withdraws a request; nobody removes the
     * owner. Replies with the caller's lists, its screen's list (clinics or doctors) as clinic_list.
     */
    String approval(Map<String, String> form, java.util.function.Function<String, JsonArray> list) {
        String docId = form.getOrDefault("doc_id", "");
        String action = form.getOrDefault("action", "");
        JsonObject row = mapping(form.getOrDefault("map_id", ""));
        if (row == null)
            return status(false, "Request not found").toString();
        String owner = text(row, "clinic_doc_id"), doctor = text(row, "doc_id");
        boolean pending = pending(row);
        String message;
        if (("accept".equals(action) || "decline".equals(action)) && pending && docId.equals(owner)) {
            server.table(REQUESTS).removeIf(request -> request == row);
            if ("accept".equals(action)) {
                List<JsonObject> rows = mine(doctor);
                row.addProperty("approved", "y");
                row.addProperty("default_clinic", rows.isEmpty() ? "1" : "0");
                row.addProperty("clinics_allowed", rows.isEmpty() ? "1" : text(rows.get(0), "clinics_allowed"));
                server.table("clinics").add(row);
                message = "Request accepted";
            } else
                message = "Request declined";
        } else if ("delete".equals(action) && !doctor.equals(owner) && (docId.equals(owner) || docId.equals(doctor))) {
            unmap(row);
            message = "Removed";
        } else
            return status(false, "Not allowed").toString();
        JsonObject answer = status(true, message);
        answer.add("approved_cliniclist", array(mine(docId)));
        answer.add("subdoctor_list", colleagues(docId));
        answer.add("clinic_list", list.apply(docId));
        return answer.toString();
    }

    /** Drops a mapping or request with its timings; the doctor's next clinic becomes the default if it was. */
    void unmap(JsonObject row) {
        for (String table : new String[]{"clinics", REQUESTS})
            server.table(table).removeIf(other -> other == row);
        List<JsonObject> rest = mine(text(row, "doc_id"));
        if ("1".equals(text(row, "default_clinic")) && !rest.isEmpty())
            makeDefault(rest.get(0));
        server.table(TIMINGS).removeIf(timing -> text(timing, "map_id").equals(text(row, "map_id")));
    }

    // ---- clinic_map_update ----

    /** A mapping, for the doctors of its clinic: fees, colours, access, timings. */
    private String mapDetails(Map<String, String> form) {
        JsonObject row = mapping(form.getOrDefault("map_id", ""));
        String login = form.getOrDefault("login_doc_id", "");
        if (row == null || pending(row) || !member(login, text(row, "cli_id")))
            return status(false, "Clinic not found").toString();
        JsonObject details = row.deepCopy();
        details.addProperty("doctor_name", doctorName(text(row, "doc_id")));
        JsonArray list = new JsonArray();
        list.add(details);
        JsonObject answer = status(true, "Success");
        answer.add("details", list);
        answer.add("user_access", array(server.rows("user_access", "doc_id", text(row, "doc_id"))));
        answer.add("clinic_color_list", colours(server.rows("clinics", "doc_id", text(row, "doc_id")), "clinic_color_code"));
        answer.add("doctor_color_list", colours(server.rows("clinics", "cli_id", text(row, "cli_id")), "doctor_color_code"));
        return timingAnswer(answer, "timings", row);
    }

    /** The palette's colours that none of these rows has taken (the app adds the row's own). */
    private static JsonArray colours(List<JsonObject> rows, String key) {
        JsonArray list = new JsonArray();
        for (String colour : PALETTE) {
            boolean taken = false;
            for (JsonObject row : rows)
                taken |= colour.equalsIgnoreCase(text(row, key));
            if (!taken) {
                JsonObject entry = new JsonObject();
                entry.addProperty("color_code", colour);
                list.add(entry);
            }
        }
        return list;
    }

    private String clinicData(Map<String, String> form) {
        JsonObject clinic = clinic(form.getOrDefault("clinic_id", ""));
        if (clinic == null)
            return status(false, "Clinic not found").toString();
        JsonArray list = new JsonArray();
        list.add(clinic);
        JsonObject answer = status(true, "Success");
        answer.add("clinic_details", list);
        return answer.toString();
    }

    /**
     * The mapped doctor or the clinic's owner saves fees and colours; only the doctor makes a
     * clinic the default (the previous default gives way; a doctor always keeps one); only the owner
     * sets another doctor's visiting flag and module access.
     */
    private String updateMap(Map<String, String> form) {
        JsonObject row = mapping(form.getOrDefault("map_id", ""));
        String login = form.getOrDefault("login_doc_id", "");
        if (row == null || pending(row))
            return status(false, "Clinic not found").toString();
        String owner = text(row, "clinic_doc_id"), doctor = text(row, "doc_id");
        if (!login.equals(owner) && !login.equals(doctor))
            return status(false, "Not allowed").toString();
        String fees = form.getOrDefault("cli_consultation_fees", "").trim();
        if (!fees.matches("[0-9]*(\\.[0-9]+)?"))
            return status(false, "Enter valid fees").toString();
        row.addProperty("cli_consultation_fees", fees.isEmpty() ? "0" : fees);
        for (String key : new String[]{"clinic_color_code", "doctor_color_code"})
            if (!form.getOrDefault(key, "").isEmpty())
                row.addProperty(key, form.get(key));
        if (login.equals(doctor) && "1".equals(form.get("default_clinic")))
            makeDefault(row);
        if (login.equals(owner) && !doctor.equals(owner)) {
            row.addProperty("visiting_doctor", "y".equals(form.get("visiting_doctor")) ? "y" : "n");
            for (String key : ACCESS)
                row.addProperty(key, "y".equals(form.get(key)) ? "y" : "n");
            setAccess(doctor, form.getOrDefault("user_access", ""));
        }
        JsonObject answer = status(true, "Updated");
        answer.add("subdoctor_list", colleagues(login));
        return clinicsAnswer(answer, "cliniclist", login);
    }

    /** user_access as the app sends it: "{module|patients|patients|dummy=y, activity|patients|visit|add=n, ...}". */
    void setAccess(String docId, String access) {
        for (String pair : access.replaceAll("^\\{|}$", "").split(", ")) {
            String[] keyValue = pair.split("=");
            String[] key = keyValue[0].split("\\|");
            if (keyValue.length != 2 || key.length != 4)
                continue;
            boolean module = "module".equals(key[0]);
            JsonObject found = null;
            for (JsonObject row : server.rows("user_access", "doc_id", docId))
                if (text(row, module ? "module_name" : "activity").equals(module ? key[1] : key[2]))
                    found = row;
            if (found == null) {
                found = server.access(docId, module ? key[1] : "", module ? "" : key[2]);
                server.table("user_access").add(found);
            }
            found.addProperty(module ? "access_module" : "access_" + key[3], "y".equals(keyValue[1]) ? "y" : "n");
        }
    }

    // ---- timming_update ----

    /** A mapping's timings: its row in clinic_timings, "-" where a slot is free. */
    private JsonObject timingRow(JsonObject mapping) {
        JsonObject row = server.row(TIMINGS, "map_id", text(mapping, "map_id"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("map_id", text(mapping, "map_id"));
            row.addProperty("doc_id", text(mapping, "doc_id"));
            row.addProperty("cli_id", text(mapping, "cli_id"));
            for (String day : DAYS)
                for (int slot = 1; slot <= 2; slot++)
                    row.addProperty(slotKey(day, slot), "-");
            server.table(TIMINGS).add(row);
        }
        return row;
    }

    private static String slotKey(String day, int slot) {
        return day.substring(0, 3).toLowerCase(Locale.ROOT) + "slot" + slot;
    }

    private String timingAnswer(JsonObject answer, String key, JsonObject mapping) {
        JsonObject row = timingRow(mapping);
        JsonArray days = new JsonArray();
        for (String day : DAYS) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key1", text(row, slotKey(day, 1)));
            entry.addProperty("key2", text(row, slotKey(day, 2)));
            days.add(entry);
        }
        answer.add(key, days);
        return answer.toString();
    }

    /** "hh:mm AM - hh:mm PM" as minutes of the day {from, to}, or null. */
    private static int[] range(String slot) {
        String[] ends = slot.split(" - ");
        try {
            int[] minutes = {LocalTime.parse(ends[0].trim().toUpperCase(Locale.US), TIME).toSecondOfDay() / 60,
                    LocalTime.parse(ends[1].trim().toUpperCase(Locale.US), TIME).toSecondOfDay() / 60};
            return ends.length == 2 && minutes[0] < minutes[1] ? minutes : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Each slot sent is "d" (the day is free in that slot) or a range. A range that overlaps the
     * doctor's other slot that day, or the doctor's slots in other clinics, is not saved; those days
     * come back in resp_message ("Monday,Friday"), which is empty when every day was saved.
     */
    private String timings(Map<String, String> form) {
        JsonObject mapping = mapping(form.getOrDefault("map_id", ""));
        String docId = form.getOrDefault("doc_id", "");
        if (mapping == null || pending(mapping)
                || !(docId.equals(text(mapping, "doc_id")) || docId.equals(text(mapping, "clinic_doc_id"))))
            return status(false, "Clinic not found").toString();
        for (String day : DAYS)
            for (int slot = 1; slot <= 2; slot++) {
                String value = form.get(slotKey(day, slot));
                if (value != null && !"d".equals(value) && range(value) == null)
                    return status(false, "Enter a valid time for " + day).toString();
            }
        JsonObject row = timingRow(mapping);
        List<String> overlapping = new ArrayList<>();
        for (String day : DAYS)
            for (int slot = 1; slot <= 2; slot++) {
                String value = form.get(slotKey(day, slot));
                if (value == null)
                    continue;
                if ("d".equals(value)) {
                    row.addProperty(slotKey(day, slot), "-");
                    continue;
                }
                int[] wanted = range(value);
                boolean clash = false;
                for (JsonObject other : server.rows(TIMINGS, "doc_id", text(mapping, "doc_id")))
                    for (int otherSlot = 1; otherSlot <= 2; otherSlot++) {
                        int[] taken = other == row && otherSlot == slot ? null : range(text(other, slotKey(day, otherSlot)));
                        clash |= taken != null && taken[0] < wanted[1] && wanted[0] < taken[1];
                    }
                if (clash)
                    overlapping.add(day);
                else
                    row.addProperty(slotKey(day, slot), value);
            }
        return timingAnswer(status(true, String.join(",", overlapping)), "timming", mapping);
    }

    // ---- clinic_images, imgupload_clinic_picture ----

    private JsonObject imageRow(String cliId) {
        JsonObject row = server.row("clinic_images", "cli_id", cliId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("cli_id", cliId);
            for (int slot = 1; slot <= 5; slot++) {
                row.addProperty("image_media" + slot, "");
                row.addProperty("image_media" + slot + "_full", "");
            }
            server.table("clinic_images").add(row);
        }
        return row;
    }

    private String images(Map<String, String> form) {
        if (clinic(form.getOrDefault("cli_id", "")) == null)
            return status(false, "Clinic not found").toString();
        JsonArray list = new JsonArray();
        list.add(imageRow(form.get("cli_id")));
        JsonObject answer = status(true, "Success");
        answer.add("clinic_images", list);
        return answer.toString();
    }

    /** With base64, stores the picture in slot count (1-5); without, empties that slot. */
    private String uploadPicture(Map<String, String> form) {
        String count = form.getOrDefault("count", "");
        if (clinic(form.getOrDefault("cli_id", "")) == null || !count.matches("[1-5]"))
            return status(false, "Clinic not found").toString();
        JsonObject row = imageRow(form.get("cli_id"));
        String base64 = form.getOrDefault("base64", "");
        String url = base64.isEmpty() ? "" : server.storeFile(form.getOrDefault("imagename", "clinic" + form.get("cli_id") + count + ".jpg"), base64);
        row.addProperty("image_media" + count, url);
        row.addProperty("image_media" + count + "_full", url);
        return status(true, url.isEmpty() ? "Image deleted" : "Image uploaded").toString();
    }

    // ---- clinic_services ----

    /**
     * select, add, update (service_id), delete (service_id); the owner changes the list. Every
     * answer holds the clinic's services and all the services of the doctor's clinics.
     */
    private String services(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        String cliId = form.getOrDefault("clinic_id", "");
        String action = form.getOrDefault("action", "");
        JsonObject clinic = clinic(cliId);
        if (clinic == null || !member(docId, cliId))
            return status(false, "Clinic not found").toString();
        List<JsonObject> ofClinic = server.rows("clinic_services", "clinic_id", cliId);
        String name = form.getOrDefault("service_name", "").trim();
        JsonObject service = null;
        for (JsonObject row : ofClinic)
            if (text(row, "id").equals(form.getOrDefault("service_id", "")))
                service = row;
        String message = "Success";
        if (!"select".equals(action)) {
            if (!docId.equals(text(clinic, "clinic_doc_id")))
                return status(false, "Only the clinic's owner can change its services").toString();
            if (("update".equals(action) || "delete".equals(action)) && service == null)
                return status(false, "Service not found").toString();
            if ("add".equals(action) || "update".equals(action)) {
                if (name.isEmpty())
                    return status(false, "Enter the service name").toString();
                for (JsonObject row : ofClinic)
                    if (row != service && text(row, "service_name").equalsIgnoreCase(name))
                        return status(false, "This service is already added").toString();
            }
            if ("add".equals(action)) {
                service = new JsonObject();
                service.addProperty("id", server.newId());
                service.addProperty("clinic_id", cliId);
                server.table("clinic_services").add(service);
            }
            if ("delete".equals(action)) {
                JsonObject removed = service;
                server.table("clinic_services").removeIf(row -> row == removed);
                message = "Service deleted";
            } else if (service != null) {
                service.addProperty("service_name", name);
                message = "Service saved";
            } else
                return status(false, "Unknown action").toString();
        }
        JsonArray all = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonObject own : mine(docId))
            for (JsonObject row : server.rows("clinic_services", "clinic_id", text(own, "cli_id")))
                if (!names.contains(text(row, "service_name").toLowerCase(Locale.ROOT))) {
                    names.add(text(row, "service_name").toLowerCase(Locale.ROOT));
                    all.add(row);
                }
        JsonObject answer = status(true, message);
        answer.add("service_list", all);
        answer.add("clinic_service_list", array(server.rows("clinic_services", "clinic_id", cliId)));
        return answer.toString();
    }

    // ---- clinic_preference ----

    JsonObject preferenceRow(JsonObject clinic) {
        JsonObject row = server.row("clinic_preferences", "clinic_id", text(clinic, "cli_id"));
        if (row == null) {
            row = new JsonObject();
            String[][] defaults = {{"clinic_id", text(clinic, "cli_id")}, {"primary_doc_id", text(clinic, "clinic_doc_id")},
                    {"bill_prefix", ""}, {"print_preference", "default"}, {"print_blank_hdr", "n"}, {"blank_margin", ""},
                    {"print_left_hdr", "n"}, {"left_margin", ""}, {"logo_imagepath", ""}, {"lh_imagepath", ""},
                    {"bill_remarks", ""}, {"prompt_bill_remarks", "n"}, {"p_no_auto_gen", "n"}, {"p_no_prefix", ""},
                    {"next_p_no", "1"}, {"show_consent_on_add_patient", "n"}, {"sms_visiting_doc_name", "n"},
                    {"send_pname_to_vis_doc", "n"}, {"sms_doc_name", "n"}, {"sms_clinic_name", "n"}, {"use_bill_pref", "n"},
                    {"use_print_pref", "n"}, {"use_patient_pref", "n"}, {"use_appt_pref", "n"}, {"consent_ids", ""}};
            for (String[] pair : defaults)
                row.addProperty(pair[0], pair[1]);
            server.table("clinic_preferences").add(row);
        }
        return row;
    }

    /**
     * select: the clinic's preferences, its doctors and the account's consent forms (table
     * "consent_forms", is_mapped from the clinic's consent_ids). update (type=preference): the
     * printing choice (a logo or letterhead needs a picture, sent as base64 or stored before), the
     * bill, patient-number, SMS and consent settings; the primary doctor is one of the clinic's.
     */
    private String preferences(Map<String, String> form) {
        String docId = form.getOrDefault("doc_id", "");
        String cliId = form.getOrDefault("clinic_id", "");
        JsonObject clinic = clinic(cliId);
        if (clinic == null || !member(docId, cliId))
            return status(false, "Clinic not found").toString();
        JsonObject row = preferenceRow(clinic);
        if ("update".equals(form.get("action"))) {
            String print = form.getOrDefault("preference", "");
            String picture = "logo".equals(print) ? "logo_imagepath" : "letterhead".equals(print) ? "lh_imagepath" : null;
            if (!"default".equals(print) && picture == null)
                return status(false, "Choose a printing preference").toString();
            if (picture != null && form.getOrDefault("base64", "").isEmpty() && text(row, picture).isEmpty())
                return status(false, "Please select image").toString();
            if ("y".equals(form.get("p_no_auto_gen")) && !form.getOrDefault("next_p_no", "").matches("[0-9]+"))
                return status(false, "Please enter sequence number").toString();
            if (!form.getOrDefault("primary_doc_id", "").isEmpty() && !member(form.get("primary_doc_id"), cliId))
                return status(false, "The doctor is not in this clinic").toString();
            if (picture != null && !form.getOrDefault("base64", "").isEmpty())
                row.addProperty(picture, server.storeFile(form.getOrDefault("imagename", "clinic" + cliId + "_" + form.get("count") + ".jpg"), form.get("base64")));
            row.addProperty("print_preference", print);
            row.addProperty("bill_prefix", form.getOrDefault("bill_prefix", "").toUpperCase(Locale.ROOT));
            for (String key : new String[]{"primary_doc_id", "print_blank_hdr", "blank_margin", "print_left_hdr", "left_margin",
                    "bill_remarks", "prompt_bill_remarks", "p_no_auto_gen", "p_no_prefix", "next_p_no", "use_bill_pref",
                    "use_print_pref", "use_patient_pref", "use_appt_pref", "sms_visiting_doc_name", "send_pname_to_vis_doc",
                    "show_consent_on_add_patient"})
                if (form.containsKey(key))
                    row.addProperty(key, form.get(key));
            row.addProperty("consent_ids", form.getOrDefault("consent_list", ""));
            return status(true, "Preferences saved").toString();
        }
        JsonObject answer = status(true, "Success");
        JsonArray preference = new JsonArray();
        preference.add(row);
        answer.add("clinic_preference", preference);
        answer.add("doctor_list", doctors(List.of(cliId)));
        JsonArray consents = new JsonArray();
        List<String> mapped = List.of(text(row, "consent_ids").split(","));
        for (JsonObject consent : server.rows("consent_forms", "doc_id", doctorText(text(clinic, "clinic_doc_id"), "doc_parent_id"))) {
            JsonObject entry = consent.deepCopy();
            entry.addProperty("is_mapped", mapped.contains(text(consent, "consent_id")) ? "y" : "n");
            consents.add(entry);
        }
        answer.add("consent_list", consents);
        return answer.toString();
    }

    // ---- doctor_list_byclinic ----

    /** The doctors mapped to these clinics, each once. */
    private JsonArray doctors(List<String> cliIds) {
        JsonArray list = new JsonArray();
        List<String> listed = new ArrayList<>();
        for (String cliId : cliIds)
            for (JsonObject row : server.rows("clinics", "cli_id", cliId))
                if (!listed.contains(text(row, "doc_id"))) {
                    listed.add(text(row, "doc_id"));
                    list.add(doctor(row));
                }
        return list;
    }

    /** The doctors mapped to a clinic (or to each of a comma list, as the reports send), for every screen that picks one. */
    private String doctorsByClinic(Map<String, String> form) {
        List<String> cliIds = PatientEndpoints.ids(form.getOrDefault("clinic_id", ""));
        if (cliIds.isEmpty() || cliIds.stream().anyMatch(cliId -> clinic(cliId) == null))
            return status(false, "Clinic not found").toString();
        JsonObject answer = status(true, "Success");
        answer.add("doctor_list", doctors(cliIds));
        return answer.toString();
    }
}
