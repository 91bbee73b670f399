/*
 * Builds a history by posting smscampaign_send directly for two accounts at two clock times, then
 * opens SmsHistory from SmsMain's "past" link and reads its rows. The rows should list only the
 * signed-in account's accepted campaigns, newest first, with each one's time, audience and patient
 * count.
 */
package com.talsato.modules.sms_campaign;

import android.widget.ListView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import appserver.StoredAccounts;
import appserver.TestServer;

import static org.junit.Assert.assertEquals;

/** SmsHistory: the account's past campaigns, newest first, when and to how many. */
@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest {

    /** A campaign sent as SmsMain sends it (set-up: the history is the point here); the reply. */
    private static JSONObject send(String docId, String clinicId, String patients, String message) throws Exception {
        // An empty patient list means the whole clinic: all_patient_flag becomes "y", otherwise
        // "n" with the ids in patient_list. Message and final_message are the same text, with no
        // greeting and the doctor footer. The reply's resp_status is "1" when a campaign is stored
        // and "0" when it is not.
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", docId);
        form.put("clinic_id_list", clinicId);
        form.put("all_patient_flag", patients.isEmpty() ? "y" : "n");
        form.put("patient_list", patients);
        form.put("group_id", "");
        form.put("patient_name_flag", "n");
        form.put("message", message);
        form.put("final_message", message);
        form.put("sms_footer", "doctor");
        return TestServer.post("smscampaign_send", form);
    }

    @Test
    public void pastCampaignsShowWhenAndToHowMany() throws Exception {
        Home home = Sms.signIn(Sms.PHONE, "IN");
        String docId = Sms.prefs(home).getString("U_Id", ""), clinic = Sms.clinicId(home);
        String ravi = Sms.patient(home, "Ravi Kumar", "9800000001", clinic);
        Sms.patient(home, "Meena Shah", "9800000002", clinic);
        Sms.paid(home);
        // A message of a single space is turned away with "0", so it stores no campaign.
        assertEquals("0", send(docId, clinic, "", " ").getString("resp_status"));
        assertEquals("1", send(docId, clinic, "", "Clinic closed on Monday.").getString("resp_status"));
        // The clock that signIn fixed at 09:30 moves on 135 minutes, so this send is stamped
        // 11:45.
        TestServer.server.clock = Clock.offset(TestServer.server.clock, Duration.ofMinutes(135));
        assertEquals("1", send(docId, clinic, ravi, "Your reports are ready.").getString("resp_status"));
        // A second account, marked paid directly on its stored record; its first send is refused
        // because its clinic has no patients yet.
        String other = TestServer.register("meena@example.com", "9876500000", "Shah Clinic");
        String otherClinic = TestServer.server.row("clinics", "doc_id", other).get("cli_id").getAsString();
        StoredAccounts.doctor(other).addProperty("doc_paystatus", "success");
        assertEquals("0", send(other, otherClinic, "", "No patients yet.").getString("resp_status"));
        Sms.patient(other, "Kiran Das", "9800000003", otherClinic);
        assertEquals("1", send(other, otherClinic, "", "Another account's news.").getString("resp_status"));
        // Three stored campaigns: two accepted for the signed-in account plus one for the other
        // account.
        assertEquals(3, Sms.campaigns().size());

        SmsMain main = Sms.open(home);
        main.findViewById(R.id.tv_past).performClick();
        SmsHistory history = TestServer.open(TestServer.nextStarted());
        ListView list = history.findViewById(R.id.smshistorylist);
        // The list's adapter is only set once the history has loaded, so the test waits for it
        // before reading rows.
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals("All Clinics", ((TextView) history.findViewById(R.id.title_patients)).getText().toString());
        // The date is tomorrow because signIn fixed the server clock on tomorrow; Locale.US pins
        // the month abbreviation in the "dd MMM yyyy" pattern.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
        // The newest campaign comes first; one sent to chosen patients reads "Selected Patients
        // (1)", one sent to the whole clinic reads "All Patients (2)", and the other account's
        // campaign does not appear.
        assertEquals(List.of(day + " - 11:45 AM Sent to: Selected Patients (1) Your reports are ready.",
                day + " - 09:30 AM Sent to: All Patients (2) Clinic closed on Monday."), TestServer.rows(list));
    }
}
