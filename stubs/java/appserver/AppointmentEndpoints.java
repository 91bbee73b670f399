/*
 * Part of the app server's replacement (see AppServer): the appointment endpoints, appointment.php
 * (add, reschedule and delete one appointment or the sessions of a weekly series; select gives the
 * account's whole calendar) and schedule_update.php (blocked times). Appointments are rows of
 * "appointments" and schedules rows of "schedules", both with the keys of the app's
 * AppointmentPojo as its calendar keeps them: type "a" or "s", app_id (a schedule's s_id), doc_id
 * (the treating doctor), parent_doc_id (the account), p_id, app_cli_id, app_date (yyyy-MM-dd),
 * app_starttime/app_endtime ("hh:mm AM"), series_id ("0" for a single appointment) with repeat_on,
 * ends_type, ends_on and summary. A schedule keeps its kind in p_name and its note in app_remark.
 * Bookings and blocks need a trial that has not ended.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;

class AppointmentEndpoints {

    static final String APPOINTMENTS = "appointments", SCHEDULES = "schedules";
    /** Times as the app shows them; the app sends them with seconds ("hh:mm:ss AM"). */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter SENT_TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    /** Dates as the app sends them: yyyy-MM-dd, or unpadded from its date pickers ("2027-1-4"). */
    static final DateTimeFormatter SENT_DATE = DateTimeFormatter.ofPattern("yyyy-M-d", Locale.US);
    /** The most sessions one series rule makes. */
    static final int MAX_SESSIONS = 100;

    private final AppServer server;

    AppointmentEndpoints(AppServer server) {
        this.server = server;
        server.on("appointment", "action", "add", this::add);
        server.on("appointment", "action", "reschedule", this::reschedule);
        server.on("appointment", "action", "delete", this::cancel);
        server.on("appointment", "action", "select", form -> reply(form, "Success", "", "", new ArrayList<>(), null).toString());
        server.on("schedule_update", "action", "add", this::block);
        server.on("schedule_update", "action", "update", this::block);
        server.on("schedule_update", "action", "delete", this::unblock);
    }

    /** The account's appointments and schedules, as account_details and the calendar load them. */
    JsonArray of(String account) {
        JsonArray all = array(server.rows(APPOINTMENTS, "parent_doc_id", account));
        all.addAll(array(server.rows(SCHEDULES, "parent_doc_id", account)));
        return all;
    }

    /** The account of the doctors who call (doc_parent_id, else the treating doctor's account). */
    private String account(Map<String, String> form) {
        String parent = form.getOrDefault("doc_parent_id", "");
        if (server.doctors.containsKey(parent))
            return parent;
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        return doctor == null ? "" : text(doctor, "doc_parent_id");
    }

    /** Why the account may not book now (no trial, or the trial has ended), or null. */
    private String refused(String account) {
        JsonObject doctor = server.doctors.get(account);
        if (doctor == null)
            return "Account not found";
        String expiry = text(doctor, "expiry_date");
        if (expiry.isEmpty())
            return "To access this feature please activate the trial";
        if (LocalDate.now(server.clock).isAfter(LocalDate.parse(expiry)))
            return "Trial period expired.Subscribe to continue";
        return null;
    }

    /** "02:30:00 PM" or "02:30 PM" as the calendar keeps it ("02:30 PM"), or null. */
    static LocalTime time(String text) {
        for (DateTimeFormatter format : new DateTimeFormatter[]{SENT_TIME, TIME})
            try {
                return LocalTime.parse(text.trim().toUpperCase(Locale.US), format);
            } catch (DateTimeParseException e) {
                // the other form
            }
        return null;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), SENT_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The time, date or order of times that is wrong, or null. */
    private static String invalid(String date, String start, String end) {
        if (date(date) == null)
            return "Please enter a valid date";
        LocalTime from = time(start), to = time(end);
        if (from == null || to == null)
            return "Please enter valid times";
        return to.isAfter(from) ? null : "The end time must be after the start time";
    }

    /** Starts before the other ends and ends after it starts, on the same day. */
    private static boolean overlaps(JsonObject a, JsonObject b) {
        return text(a, "app_date").equals(text(b, "app_date"))
                && time(text(a, "app_starttime")).isBefore(time(text(b, "app_endtime")))
                && time(text(a, "app_endtime")).isAfter(time(text(b, "app_starttime")));
    }

    private void setTimes(JsonObject row, String date, String start, String end) {
        row.addProperty("app_date", date(date).toString());
        row.addProperty("app_starttime", time(start).format(TIME));
        row.addProperty("app_time", time(start).format(TIME));
        row.addProperty("app_endtime", time(end).format(TIME));
    }

    private void setDoctor(JsonObject row, String docId) {
        JsonObject doctor = server.doctors.get(docId);
        row.addProperty("doc_id", docId);
        row.addProperty("doc_title", doctor == null ? "" : text(doctor, "doc_title"));
        row.addProperty("doc_first_name", doctor == null ? "" : text(doctor, "doc_first_name"));
        row.addProperty("doc_last_name", doctor == null ? "" : text(doctor, "doc_last_name"));
    }

    /** The visiting doctor of visit_flag=true, or none. */
    private static void setVisitor(JsonObject row, Map<String, String> form) {
        boolean visiting = "true".equals(form.get("visit_flag"));
        String[][] keys = {{"vis_doc_name", "vis_doc_name"}, {"vis_doc_mob_nbr", "vis_doc_mob_nbr"},
                {"vis_doc_email", "vis_doc_email"}, {"vis_doc_id", "visiting_doc_id"}, {"visit_id", "visiting_doc_id"}};
        for (String[] key : keys)
            row.addProperty(key[0], visiting ? form.getOrDefault(key[1], text(row, key[0])) : "");
    }

    // ---- the series rule ----

    /** The days named in repeat_on ("Mon,Thu"). */
    private static List<DayOfWeek> days(String repeatOn) {
        List<DayOfWeek> days = new ArrayList<>();
        for (DayOfWeek day : DayOfWeek.values())
            for (String name : repeatOn.split(","))
                if (name.trim().equalsIgnoreCase(day.getDisplayName(TextStyle.SHORT, Locale.US)))
                    days.add(day);
        return days;
    }

    /**
     * The dates of a weekly rule after the day "after" (or from it, when first): the days named in
     * repeat_on, count sessions (ends_type count) or up to ends_on (ends_type date). Null where
     * the rule is not valid.
     */
    static List<LocalDate> sessions(LocalDate from, boolean first, String repeatOn, String endsType, String endsOn) {
        List<DayOfWeek> days = days(repeatOn);
        List<LocalDate> dates = new ArrayList<>();
        if (days.isEmpty())
            return null;
        int count = MAX_SESSIONS;
        LocalDate until = from.plusYears(2);
        if (endsType.equals("count")) {
            try {
                count = Integer.parseInt(endsOn.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (count < 1 || count > MAX_SESSIONS)
                return null;
        } else if (endsType.equals("date")) {
            until = date(endsOn);
            if (until == null || until.isBefore(from))
                return null;
        } else
            return null;
        if (first)
            dates.add(from);
        for (LocalDate day = from.plusDays(1); dates.size() < count && !day.isAfter(until); day = day.plusDays(1))
            if (days.contains(day.getDayOfWeek()))
                dates.add(day);
        return dates;
    }

    // ---- appointment.php ----

    /** The patient of the booking: the one named, or a new one (patientflag=true) added as patient_update does. */
    private JsonObject patient(Map<String, String> form, String account) {
        if ("true".equals(form.get("patientflag"))) {
            Map<String, String> add = new HashMap<>();
            add.put("action", "add");
            add.put("doc_id", form.getOrDefault("created_by", ""));
            add.put("doc_parent_id", account);
            add.put("clinic_id", form.getOrDefault("app_cli_id", ""));
            add.put("p_name", form.getOrDefault("p_name", ""));
            add.put("p_mobile_no", form.getOrDefault("p_mobileno", ""));
            add.put("p_email_id", form.getOrDefault("p_email_id", ""));
            JsonObject added = com.google.gson.JsonParser.parseString(server.endpoints.get("patient_update").apply(add)).getAsJsonObject();
            return "1".equals(text(added, "resp_status")) ? server.row("patients", "p_id", text(added, "p_id")) : null;
        }
        JsonObject patient = server.row("patients", "p_id", form.getOrDefault("p_id", ""));
        if (patient == null || !text(patient, "doc_id").equals(account))
            return null;
        // an email given for the alert is kept with the patient who had none
        if (text(patient, "p_email_id").isEmpty() && !form.getOrDefault("p_email_id", "").isEmpty())
            patient.addProperty("p_email_id", form.get("p_email_id"));
        return patient;
    }

    /** The account's appointment of this app_id, or null. */
    private JsonObject appointment(Map<String, String> form, String account) {
        JsonObject row = server.row(APPOINTMENTS, "app_id", form.getOrDefault("app_id", ""));
        return row == null || !text(row, "parent_doc_id").equals(account) ? null : row;
    }

    private static boolean inSeries(JsonObject row) {
        String series = text(row, "series_id");
        return !series.isEmpty() && !series.equals("0");
    }

    /** The sessions that update_type names: the one (selected, or not a series), later ones too (future), or all. */
    private List<JsonObject> chosen(JsonObject row, String updateType) {
        List<JsonObject> rows = new ArrayList<>();
        if (!inSeries(row) || !(updateType.equals("future") || updateType.equals("all"))) {
            rows.add(row);
            return rows;
        }
        for (JsonObject session : server.rows(APPOINTMENTS, "series_id", text(row, "series_id")))
            if (updateType.equals("all") || text(session, "app_date").compareTo(text(row, "app_date")) >= 0)
                rows.add(session);
        return rows;
    }

    /** Tells the patient by SMS (smsallow=y; it stays queued) and email (emailallow=y; into "outbox"). */
    private void tell(Map<String, String> form, JsonObject patient, String subject, String message) {
        if ("y".equals(form.get("smsallow")))
            server.patients.sendSms(patient, subject, message);
        if ("y".equals(form.get("emailallow")) && !text(patient, "p_email_id").isEmpty()) {
            JsonObject email = new JsonObject();
            email.addProperty("doc_id", text(patient, "doc_id"));
            email.addProperty("channel", "email");
            email.addProperty("to", text(patient, "p_email_id"));
            email.addProperty("text", message);
            server.table("outbox").add(email);
        }
    }

    private String when(JsonObject row) {
        JsonObject clinic = server.row("clinics", "cli_id", text(row, "app_cli_id"));
        return LocalDate.parse(text(row, "app_date")).format(SHOWN_DATE) + " at " + text(row, "app_starttime")
                + (clinic == null ? "" : ", " + text(clinic, "cli_name"));
    }

    /**
     * The answer the screens read: app_id and series_id of what changed (the app replaces those
     * in its calendar with updated_appts), the patient (patientlist, p_id), and with
     * send_appt_list=y the account's whole calendar.
     */
    private JsonObject reply(Map<String, String> form, String message, String appIds, String series, List<JsonObject> updated, JsonObject patient) {
        JsonObject answer = status(true, message);
        answer.addProperty("app_id", appIds);
        answer.addProperty("series_id", series);
        answer.add("updated_appts", array(updated));
        answer.add("appointmentlist", "n".equals(form.getOrDefault("send_appt_list", "y")) ? new JsonArray() : of(account(form)));
        JsonArray patients = new JsonArray();
        if (patient != null)
            patients.add(patient.deepCopy());
        answer.add("patientlist", patients);
        answer.addProperty("p_id", patient == null ? form.getOrDefault("p_id", "") : text(patient, "p_id"));
        return answer;
    }

    /** A new appointment, or (multiple_appts=y) the sessions of a weekly series from its date. */
    private String add(Map<String, String> form) {
        String account = account(form), why = refused(account);
        if (why == null)
            why = invalid(form.getOrDefault("app_date", ""), form.getOrDefault("app_starttime", ""), form.getOrDefault("app_endtime", ""));
        if (why == null && !server.doctors.containsKey(form.getOrDefault("doc_id", "")) && !"true".equals(form.get("visit_flag")))
            why = "Please select doctor.";
        List<LocalDate> dates = new ArrayList<>();
        dates.add(date(form.getOrDefault("app_date", "")));
        boolean series = "y".equals(form.get("multiple_appts"));
        if (why == null && series) {
            dates = sessions(dates.get(0), true, form.getOrDefault("repeat_on", ""), form.getOrDefault("ends_type", ""), form.getOrDefault("ends_on", ""));
            if (dates == null)
                why = "Please enter a valid repeat rule";
        }
        JsonObject patient = why == null ? patient(form, account) : null;
        if (why == null && patient == null)
            why = "Patient not found";
        if (why != null)
            return status(false, why).toString();
        String seriesId = series ? server.newId() : "0";
        List<JsonObject> made = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (LocalDate day : dates) {
            JsonObject row = new JsonObject();
            row.addProperty("app_id", server.newId());
            row.addProperty("id", text(row, "app_id"));
            row.addProperty("type", "a");
            row.addProperty("parent_doc_id", account);
            row.addProperty("created_by", form.getOrDefault("created_by", ""));
            setDoctor(row, form.getOrDefault("doc_id", ""));
            row.addProperty("p_id", text(patient, "p_id"));
            row.addProperty("app_cli_id", form.getOrDefault("app_cli_id", ""));
            setTimes(row, day.toString(), form.get("app_starttime"), form.get("app_endtime"));
            row.addProperty("app_remark", form.getOrDefault("app_remark", "").replace(PatientEndpoints.NEWLINE, "\n").trim());
            row.addProperty("app_status", "active");
            row.addProperty("app_creation_date", LocalDate.now(server.clock).toString());
            row.addProperty("missed", "n");
            row.addProperty("allow_missed", "y");
            row.addProperty("series_id", seriesId);
            for (String key : new String[]{"repeat_on", "ends_type", "ends_on", "summary"})
                row.addProperty(key, series ? form.getOrDefault(key, "") : "");
            if (series && "date".equals(form.get("ends_type")))
                row.addProperty("ends_on", date(form.get("ends_on")).toString());
            row.addProperty("repeat_type", series ? "weekly" : "");
            setVisitor(row, form);
            withPatient(row, patient);
            server.table(APPOINTMENTS).add(row);
            made.add(row);
            ids.add(text(row, "app_id"));
        }
        tell(form, patient, "Appointment", "Dear " + text(patient, "p_name") + ", your appointment is booked on " + when(made.get(0))
                + (series ? " (" + form.getOrDefault("summary", "") + ")" : "") + ".");
        return reply(form, made.size() == 1 ? "Appointment added successfully" : made.size() + " appointments added",
                String.join(",", ids), series ? seriesId : "", made, patient).toString();
    }

    private static void withPatient(JsonObject row, JsonObject patient) {
        for (String key : new String[]{"p_name", "p_mobile_no", "p_email_id", "p_gender", "p_no"})
            row.addProperty(key, text(patient, key));
        row.addProperty("age", text(patient, "age"));
    }

    /** The answer for an appointment of a series: the whole series is replaced. */
    private JsonObject changed(Map<String, String> form, String message, JsonObject row, List<String> ids, JsonObject patient) {
        if (!inSeries(row))
            return reply(form, message, String.join(",", ids), "", server.row(APPOINTMENTS, "app_id", text(row, "app_id")) == null
                    ? new ArrayList<>() : List.of(row), patient);
        return reply(form, message, String.join(",", ids), text(row, "series_id"), server.rows(APPOINTMENTS, "series_id", text(row, "series_id")), patient);
    }

    /**
     * New date, times, doctor, remark and visiting doctor: the date for this appointment, the rest
     * for the sessions update_type names. On a series, a new rule (ends_type/ends_on) adds the
     * sessions it gives after the last one.
     */
    private String reschedule(Map<String, String> form) {
        String account = account(form);
        JsonObject row = appointment(form, account);
        if (row == null)
            return status(false, "Appointment not found").toString();
        String why = refused(account);
        if (why == null)
            why = invalid(form.getOrDefault("app_date", ""), form.getOrDefault("app_starttime", ""), form.getOrDefault("app_endtime", ""));
        List<LocalDate> more = new ArrayList<>();
        boolean extend = inSeries(row) && !form.getOrDefault("ends_on", "").isEmpty();
        if (why == null && extend) {
            List<JsonObject> sessions = server.rows(APPOINTMENTS, "series_id", text(row, "series_id"));
            LocalDate last = sessions.stream().map(s -> LocalDate.parse(text(s, "app_date"))).max(LocalDate::compareTo).get();
            more = sessions(last, false, form.getOrDefault("repeat_on", ""), form.getOrDefault("ends_type", ""), form.getOrDefault("ends_on", ""));
            if (more == null)
                why = "Please enter a valid repeat rule";
        }
        if (why != null)
            return status(false, why).toString();
        JsonObject patient = server.row("patients", "p_id", text(row, "p_id"));
        String newDate = form.get("app_date");
        for (JsonObject session : chosen(row, form.getOrDefault("update_type", ""))) {
            setTimes(session, session == row ? newDate : text(session, "app_date"), form.get("app_starttime"), form.get("app_endtime"));
            if (server.doctors.containsKey(form.getOrDefault("doc_id", "")))
                setDoctor(session, form.get("doc_id"));
            session.addProperty("app_remark", form.getOrDefault("app_remark", "").replace(PatientEndpoints.NEWLINE, "\n").trim());
            session.addProperty("app_modified_date", LocalDate.now(server.clock).toString());
            setVisitor(session, form);
        }
        for (LocalDate day : more) {
            JsonObject session = row.deepCopy();
            session.addProperty("app_id", server.newId());
            session.addProperty("id", text(session, "app_id"));
            session.addProperty("app_date", day.toString());
            session.addProperty("repeat_on", form.getOrDefault("repeat_on", ""));
            server.table(APPOINTMENTS).add(session);
        }
        if (patient != null)
            tell(form, patient, "Appointment", "Dear " + text(patient, "p_name") + ", your appointment is moved to " + when(row) + ".");
        return changed(form, "Appointment rescheduled successfully", row, List.of(text(row, "app_id")), patient).toString();
    }

    /** Cancels the appointment, or the sessions of its series that update_type names. */
    private String cancel(Map<String, String> form) {
        String account = account(form);
        JsonObject row = appointment(form, account);
        if (row == null)
            return status(false, "Appointment not found").toString();
        List<JsonObject> gone = chosen(row, form.getOrDefault("update_type", ""));
        List<String> ids = new ArrayList<>();
        gone.forEach(session -> ids.add(text(session, "app_id")));
        server.table(APPOINTMENTS).removeAll(gone);
        JsonObject patient = server.row("patients", "p_id", text(row, "p_id"));
        if (patient != null)
            tell(form, patient, "Appointment", "Dear " + text(patient, "p_name") + ", your appointment on " + when(row)
                    + (gone.size() > 1 ? " and " + (gone.size() - 1) + " more" : "") + " is cancelled.");
        return changed(form, "Appointment cancelled successfully", row, ids, patient).toString();
    }

    // ---- schedule_update.php ----

    /**
     * A new blocked time (add), or new values for one (update, s_id). The appointments of the
     * doctor inside it come with it in updated_appts.
     */
    private String block(Map<String, String> form) {
        String account = account(form), why = refused(account);
        JsonObject row = new JsonObject();
        if ("update".equals(form.get("action"))) {
            row = server.row(SCHEDULES, "app_id", form.getOrDefault("s_id", ""));
            if (row == null || !text(row, "parent_doc_id").equals(account))
                return status(false, "Schedule not found").toString();
        }
        if (why == null)
            why = invalid(form.getOrDefault("s_form_date", ""), form.getOrDefault("s_form_time", ""), form.getOrDefault("s_to_time", ""));
        if (why == null && form.getOrDefault("s_name", "").isEmpty())
            why = "Please choose the kind of schedule";
        if (why != null)
            return status(false, why).toString();
        if (!row.has("app_id")) {
            row.addProperty("app_id", server.newId());
            row.addProperty("id", text(row, "app_id"));
            row.addProperty("type", "s");
            row.addProperty("parent_doc_id", account);
            row.addProperty("series_id", "0");
            row.addProperty("app_creation_date", LocalDate.now(server.clock).toString());
            server.table(SCHEDULES).add(row);
        }
        setDoctor(row, form.getOrDefault("doc_id", ""));
        row.addProperty("app_cli_id", form.getOrDefault("clinic_id", ""));
        row.addProperty("p_name", form.get("s_name"));
        row.addProperty("app_remark", form.getOrDefault("s_additional_info", "").replace(PatientEndpoints.NEWLINE, "\n").trim());
        setTimes(row, form.get("s_form_date"), form.get("s_form_time"), form.get("s_to_time"));
        row.addProperty("app_status", form.getOrDefault("s_status", "active"));
        List<JsonObject> updated = new ArrayList<>();
        updated.add(row);
        for (JsonObject appointment : server.rows(APPOINTMENTS, "doc_id", text(row, "doc_id")))
            if (overlaps(appointment, row))
                updated.add(appointment);
        JsonObject answer = reply(form, "add".equals(form.get("action")) ? "Schedule added successfully" : "Schedule updated successfully",
                "", "", updated, null);
        answer.addProperty("sch_id", text(row, "app_id"));
        return answer.toString();
    }

    private String unblock(Map<String, String> form) {
        JsonObject row = server.row(SCHEDULES, "app_id", form.getOrDefault("s_id", ""));
        if (row == null || !text(row, "parent_doc_id").equals(account(form)))
            return status(false, "Schedule not found").toString();
        server.table(SCHEDULES).remove(row);
        JsonObject answer = reply(form, "Schedule deleted successfully", "", "", new ArrayList<>(), null);
        answer.addProperty("sch_id", text(row, "app_id"));
        return answer.toString();
    }
}
