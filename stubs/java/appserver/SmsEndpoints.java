/*
 * Part of the app server's replacement (see AppServer): SMS campaigns, sent only for an account
 * whose stored pay status is paid ("success"), which nothing here sets. There is no SMS gateway: a
 * campaign is kept as a row of "sms_campaigns" (doc_id of the account, created_by, clinic_id, the
 * message, final_message as the app previewed it, all_patients_flag, patient_name_flag,
 * sms_footer, the recipients' p_ids and their patient_count, createddate/createdtime), and each
 * recipient's own message ("Dear <name>," first when patient_name_flag=y) is queued in the
 * patient's SMS history ("patient_sms", PatientEndpoints.sendSms).
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static appserver.AppServer.array;
import static appserver.AppServer.status;
import static appserver.AppServer.text;
import static appserver.PatientEndpoints.ids;

class SmsEndpoints {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private final AppServer server;

    SmsEndpoints(AppServer server) {
        this.server = server;
        server.on("smscampaign_send", "action", "add", this::send);
        server.endpoints.put("smscampaign_history", this::history);
    }

    /**
     * The patients a campaign goes to, each once: all the account's patients of the clinic
     * (all_patient_flag=y), or those in patient_list, or the members of the groups in group_id.
     */
    private Map<String, JsonObject> recipients(String account, Map<String, String> form) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        List<String> picked = new ArrayList<>(ids(form.getOrDefault("patient_list", "")));
        for (String groupId : ids(form.getOrDefault("group_id", "")))
            for (JsonObject group : server.rows("groups", "group_id", groupId))
                if (text(group, "doc_id").equals(form.get("doc_id")))
                    server.rows("group_patients", "group_id", groupId).forEach(member -> picked.add(text(member, "p_id")));
        List<JsonObject> patients = "y".equals(form.get("all_patient_flag"))
                ? server.patients.patientsOf(account, form.getOrDefault("clinic_id_list", "")) : new ArrayList<>();
        for (String pId : picked)
            patients.addAll(server.rows("patients", "p_id", pId));
        for (JsonObject patient : patients)
            if (text(patient, "doc_id").equals(account))
                found.putIfAbsent(text(patient, "p_id"), patient);
        return found;
    }

    /** action=add: the campaign is kept and each recipient's message queued. */
    private String send(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        String message = form.getOrDefault("message", "");
        if (message.trim().isEmpty())
            return status(false, "Please enter message for SMS").toString();
        String account = text(doctor, "doc_parent_id");
        if (!"success".equals(text(server.doctors.getOrDefault(account, doctor), "doc_paystatus")))
            return status(false, "SMS campaigns need a paid subscription").toString();
        Map<String, JsonObject> recipients = recipients(account, form);
        if (recipients.isEmpty())
            return status(false, "No patients to send the SMS to").toString();
        boolean named = "y".equals(form.get("patient_name_flag"));
        for (JsonObject patient : recipients.values())
            server.patients.sendSms(patient, "SMS campaign", (named ? "Dear " + text(patient, "p_name") + ",\n\n" : "") + message);
        LocalDateTime now = LocalDateTime.now(server.clock);
        JsonObject campaign = new JsonObject();
        campaign.addProperty("campaign_id", server.newId());
        campaign.addProperty("doc_id", account);
        campaign.addProperty("created_by", form.get("doc_id"));
        campaign.addProperty("clinic_id", form.getOrDefault("clinic_id_list", ""));
        campaign.addProperty("all_patients_flag", "y".equals(form.get("all_patient_flag")) ? "y" : "n");
        campaign.addProperty("patient_name_flag", named ? "y" : "n");
        campaign.addProperty("sms_footer", form.getOrDefault("sms_footer", ""));
        campaign.addProperty("message", message);
        campaign.addProperty("final_message", form.getOrDefault("final_message", message));
        JsonArray sentTo = new JsonArray();
        recipients.keySet().forEach(sentTo::add);
        campaign.add("p_ids", sentTo);
        campaign.addProperty("patient_count", String.valueOf(recipients.size()));
        campaign.addProperty("createddate", now.format(PatientEndpoints.SHOWN_DATE));
        campaign.addProperty("createdtime", now.format(TIME));
        server.table("sms_campaigns").add(campaign);
        JsonObject answer = status(true, "Your campaign is queued for " + recipients.size() + " patient(s)");
        answer.addProperty("campaign_id", text(campaign, "campaign_id"));
        answer.addProperty("patient_count", text(campaign, "patient_count"));
        return answer.toString();
    }

    /** The account's campaigns for the clinics in clinic_id_list (every clinic if none), newest first. */
    private String history(Map<String, String> form) {
        JsonObject doctor = server.doctors.get(form.getOrDefault("doc_id", ""));
        if (doctor == null)
            return status(false, "Account not found").toString();
        List<String> clinics = ids(form.getOrDefault("clinic_id_list", ""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject campaign : server.rows("sms_campaigns", "doc_id", text(doctor, "doc_parent_id")))
            if (clinics.isEmpty() || ids(text(campaign, "clinic_id")).stream().anyMatch(clinics::contains))
                found.add(campaign);
        Collections.reverse(found);
        JsonObject answer = status(true, found.isEmpty() ? "No SMS campaigns sent yet" : "Success");
        answer.add("smshistorylist", array(found));
        return answer.toString();
    }
}
