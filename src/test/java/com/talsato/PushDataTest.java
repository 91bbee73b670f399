/*
 * Robolectric tests that sign a fresh account in before each test, hand made-up push intents to
 * GCMIntentService through Push.deliver and then check the preferences and DBHelper tables the
 * service changed. Each message carries a key, action "set" and a JSON value whose doc_parent_id
 * is the account's ParentId. One test shows that a foreign doc_parent_id or another action changes
 * nothing. The row builders tag patients, appointments and sub-doctors with the signed-in doc_id
 * and default clinic, so the clinic-filtered DBHelper queries find them. Tests that need the
 * server's state first change the replacement's tables and then build the pushed lists from them.
 */
package com.talsato;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talsato.activity.DocterReg;
import com.talsato.activity.MyActivity;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.PatientPojo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.TestServer;

import static com.talsato.Push.deliver;
import static com.talsato.Push.message;
import static com.talsato.Push.row;
import static com.talsato.Push.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages that change the local database or preferences, handed to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushDataTest {

    private SharedPreferences prefs;
    private DBHelper db;
    private String docId, clinicId;

    /**
     * Runs before every test and starts a new replacement server, so each test begins with one
     * clinic and a started trial.
     */
    @Before
    public void signIn() throws Exception {
        TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        prefs = Push.prefs();
        db = new DBHelper(Push.app());
        // Read only after the sign-in, because the sign-in is what stores them.
        docId = prefs.getString("U_Id", "");
        // The clinic that the patient and appointment builders tag their rows with.
        clinicId = prefs.getString("defaultclinicid", "");
    }

    /**
     * Called with no arguments it gives an empty array, which the tests use to push an empty list.
     */
    private static JSONArray rows(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows)
            array.put(row);
        return array;
    }

    private JSONObject patient(String id, String name) throws Exception {
        // The number and mobile are derived from the id: "70" gives "P70" and "9820070".
        return row("p_id", id, "p_no", "P" + id, "p_name", name, "p_mobile_no", "98200" + id, "clinic_id", clinicId);
    }

    private JSONObject appointment(String id, String type, String series, String start) throws Exception {
        // The date and patient are the same for every appointment, so only id, type, series and
        // start time set them apart.
        return row("app_id", id, "type", type, "series_id", series, "app_cli_id", clinicId, "doc_id", docId,
                "p_name", "Ravi", "app_date", "2027-01-05", "app_starttime", start);
    }

    /** The local appointments, as "app_id start" strings in app_id order. */
    private List<String> appointments() {
        List<String> found = new ArrayList<>();
        for (AppointmentPojo appointment : db.getAppointmentsByClinic(docId, clinicId))
            found.add(appointment.getApp_Id() + " " + appointment.getApp_starttime());
        return found;
    }

    @Test
    public void expiryPushStoresTheDateAndOpensTheModules() throws Exception {
        // the real server sends this after a payment; the replacement never does (nothing is paid)
        deliver(message("expiry_date2", value("expiry_date", "2027-06-30")));
        // The pushed date is stored unchanged under both keys, and Trial moves from "trial" to
        // "success".
        assertEquals("2027-06-30", prefs.getString("Expirydate", ""));
        assertEquals("2027-06-30", prefs.getString("expiry_date_format", ""));
        assertEquals("success", prefs.getString("Trial", ""));
        // The module name is the failure message, so a failed assert names the flag that was not
        // set.
        for (String module : new String[]{"Report", "PatientModule", "Account", "Schedule", "Myworld"})
            assertEquals(module, "y", prefs.getString(module, ""));
    }

    @Test
    public void settingPushesStoreTheirPreference() throws Exception {
        // Each row holds the key, the value, the preference name and its expected content. The
        // last three carry an empty value, so their flag does not depend on any body.
        Object[][] pushes = {
                {"clinics_allowed2", value("clinics_allowed", "3"), "clinics_allowed", "3"},
                {"allow_multi_lang", value("allow_multi_lang", "y"), Global_Variable_Methods.allow_multi_lang, "y"},
                {"switch_url", value("switch_url", "http"), "url", "http"},
                {"profile_update", "", Global_Variable_Methods.profileReload, "yes"},
                {"patientlist_update", "", "isPatientLoaded", "n"},
                {"current_patientlist_update", "", "isCurrentPatientLoaded", "n"}};
        // Each push is checked right after delivery, so a later push cannot hide an earlier
        // failure.
        for (Object[] push : pushes) {
            deliver(message((String) push[0], (String) push[1]));
            assertEquals((String) push[0], push[3], prefs.getString((String) push[2], ""));
        }
    }

    @Test
    public void clinicPushReplacesTheLocalClinicsWithTheServers() throws Exception {
        // A copy of the first clinic with new ids 90 and 91 gives the server two clinics for this
        // doctor.
        JsonObject clinic = TestServer.server.row("clinics", "doc_id", docId).deepCopy();
        clinic.addProperty("cli_id", "90");
        clinic.addProperty("map_id", "91");
        clinic.addProperty("cli_name", "Rao Eye Centre");
        TestServer.server.table("clinics").add(clinic);

        // The server's Gson rows become an org.json array through their text, as the push would
        // carry them.
        deliver(message("clinic_update", value("cliniclist", new JSONArray(TestServer.server.rows("clinics", "doc_id", docId).toString()))));
        // Besides storing the list, the push sets the clinic reload flag.
        assertEquals("yes", prefs.getString(Global_Variable_Methods.clinicReload, ""));
        String clinics = db.getAllClinics(docId);
        // getAllClinics gives text, which serves as the failure message.
        assertTrue(clinics, clinics.contains("Rao Clinic") && clinics.contains("Rao Eye Centre"));
    }

    @Test
    public void subDoctorPushReplacesThatDoctorsRows() throws Exception {
        // Both pushes name doc_id 50; the second changes only the last name.
        deliver(message("subdoctorlist_off", value("doc_id", "50", "subdoctorlist",
                rows(row("doc_id", "50", "doc_first_name", "Meena", "doc_last_name", "Iyer", "clinic_id", clinicId)))));
        assertEquals("Meena Iyer", db.getSubDoctorsByClinic(docId, docId, clinicId).get(0).getDoc_Name());

        deliver(message("subdoctorlist_off", value("doc_id", "50", "subdoctorlist",
                rows(row("doc_id", "50", "doc_first_name", "Meena", "doc_last_name", "Menon", "clinic_id", clinicId)))));
        // The count stays 1, so the second push replaced doctor 50's row rather than adding one.
        assertEquals(1, db.getSubDoctorsByClinic(docId, docId, clinicId).size());
        assertEquals("Meena Menon", db.getSubDoctorsByClinic(docId, docId, clinicId).get(0).getDoc_Name());
    }

    @Test
    public void patientPushReplacesThePatient() throws Exception {
        // The first push stores patients 70 and 71. The second, keyed by p_id 70, lists only 70,
        // so 71 must survive.
        deliver(message("patient_update", value("p_id", "70", "patientlist", rows(patient("70", "Ravi"), patient("71", "Sita")))));
        deliver(message("patient_update", value("p_id", "70", "patientlist", rows(patient("70", "Ravi Kumar")))));
        List<String> names = new ArrayList<>();
        for (PatientPojo patient : db.getPatientsByClinic(docId, clinicId))
            names.add(patient.getP_Name());
        // The order is the query's, with the replaced patient still first.
        assertEquals(List.of("Ravi Kumar", "Sita"), names);
    }

    @Test
    public void languagePushAddsTheLanguages() throws Exception {
        deliver(message("languages", value("languagelist", rows(row("lang_id", "4", "language", "Gujarati", "lang_code", "gu")))));
        // After sign-in the account already holds three languages, so the pushed one becomes the
        // fourth, at index 3.
        assertEquals(4, db.getAllLanguages(docId).size());
        assertEquals("gu", db.getAllLanguages(docId).get(3).getLang_code());
    }

    @Test
    public void appointmentListPushWithCallphpMarksTheCalendarForReload() throws Exception {
        // Preset to "y" so the push's change to "n" can be seen.
        prefs.edit().putString("isAppointmentLoaded", "y").commit();
        deliver(message("appts_list_update", value("callphp", "y")));
        assertEquals("n", prefs.getString("isAppointmentLoaded", ""));
    }

    @Test
    public void appointmentListPushReplacesTheLocalAppointments() throws Exception {
        // With callphp "n" the list travels in the message itself.
        deliver(message("appts_list_update", value("callphp", "n", "appointmentlist",
                rows(appointment("11", "a", "", "10:00"), appointment("12", "a", "", "11:00")))));
        assertEquals(List.of("11 10:00", "12 11:00"), appointments());

        deliver(message("appts_list_update", value("callphp", "n", "appointmentlist", rows(appointment("13", "a", "", "12:00")))));
        // The second list replaces the whole set: 11 and 12 are gone.
        assertEquals(List.of("13 12:00"), appointments());
    }

    @Test
    public void appointmentPushReplacesTheChangedAppointment() throws Exception {
        deliver(message("appts_list_update", value("callphp", "n", "appointmentlist",
                rows(appointment("11", "a", "", "10:00"), appointment("12", "a", "", "11:00")))));
        // An appt_update for app_id 11 with no series replaces only 11 (10:00 becomes 10:30) and
        // leaves 12.
        deliver(message("appt_update", value("app_id", "11", "sch_id", "", "series_id", "",
                "appointmentlist", rows(appointment("11", "a", "", "10:30")))));
        assertEquals(List.of("11 10:30", "12 11:00"), appointments());
    }

    @Test
    public void appointmentPushWithASeriesRemovesTheWholeSeries() throws Exception {
        // 11 and 12 share series 5, while 13 has none.
        deliver(message("appts_list_update", value("callphp", "n", "appointmentlist",
                rows(appointment("11", "a", "5", "10:00"), appointment("12", "a", "5", "10:00"), appointment("13", "a", "", "11:00")))));
        // The push names app_id 13 but series 5, with an empty list: both series rows go and 13
        // stays.
        deliver(message("appt_update", value("app_id", "13", "sch_id", "", "series_id", "5", "appointmentlist", rows())));
        assertEquals(List.of("13 11:00"), appointments());
    }

    @Test
    public void treatmentPushRebuildsTheTreatments() throws Exception {
        deliver(message("treatment_update", value("treatmentlist", rows(
                row("id", "31", "treatment_name", "Scaling", "amount", "800", "clinic_id", clinicId, "doc_id", docId, "parent_doc_id", docId),
                row("id", "32", "treatment_name", "Filling", "amount", "1200", "clinic_id", clinicId, "doc_id", docId, "parent_doc_id", docId)))));
        // The query lists Filling before Scaling, so the order is not the push order.
        assertEquals("Filling", db.getAllTreatments(docId, clinicId).get(0).getTreatment_name());
        assertEquals(2, db.getAllTreatments(docId, clinicId).size());

        // This push lists only 32 at 1500, so 31 must vanish and 32's amount change.
        deliver(message("treatment_update", value("treatmentlist", rows(
                row("id", "32", "treatment_name", "Filling", "amount", "1500", "clinic_id", clinicId, "doc_id", docId, "parent_doc_id", docId)))));
        assertEquals(1, db.getAllTreatments(docId, clinicId).size());
        assertEquals("1500", db.getAllTreatments(docId, clinicId).get(0).getAmount());
    }

    @Test
    public void offlineAppointmentPushSetsHowTheCalendarLoads() throws Exception {
        // One appointment is stored first so that emptying the table can be seen.
        deliver(message("appts_list_update", value("callphp", "n", "appointmentlist", rows(appointment("11", "a", "", "10:00")))));
        // offline_appt "y" marks the calendar unloaded, sets isApptPhpCalled and, since the list
        // is empty, clears the local appointments.
        deliver(message("offline_appt", value("offline_appt", "y", "appointmentlist", rows())));
        assertEquals("n", prefs.getString("isAppointmentLoaded", ""));
        assertEquals("y", prefs.getString("isApptPhpCalled", ""));
        assertTrue(appointments().isEmpty());

        deliver(message("offline_appt", value("offline_appt", "n", "appointmentlist", rows())));
        assertEquals("n", prefs.getString("isApptPhpCalled", ""));
    }

    @Test
    public void offlinePatientPushSetsHowThePatientListLoads() throws Exception {
        // "y" sets both preferences.
        deliver(message("offline_patient", value("offline_patient", "y")));
        assertEquals("y", prefs.getString("isPatientLoaded", ""));
        assertEquals("y", prefs.getString("offline_patient", ""));

        deliver(message("offline_patient", value("offline_patient", "n")));
        // "n" removes isPatientLoaded altogether instead of storing a value.
        assertFalse(prefs.contains("isPatientLoaded"));
        assertEquals("n", prefs.getString("offline_patient", ""));
    }

    @Test
    public void pushesForAnotherAccountOrWithoutSetChangeNothing() throws Exception {
        // The same body, with doc_parent_id overwritten to "999".
        String other = new JSONObject(value("clinics_allowed", "9")).put("doc_parent_id", "999").toString();
        deliver(message("clinics_allowed2", other));
        Intent notSet = message("clinics_allowed2", value("clinics_allowed", "9"));
        // Action "get" instead of "set".
        notSet.putExtra("action", "get");
        deliver(notSet);
        // Still the value the sign-in left, so neither push took effect.
        assertEquals("1", prefs.getString("clinics_allowed", ""));
    }

    @Test
    public void accessPushMakesHomeReloadTheAccess() throws Exception {
        // another doctor of the account takes the reports away (the staff screens are a later module's)
        assertEquals("y", db.getUserAccess(docId, "module", "reports", "").getAccess_module());
        // Only the server's rows change; the push body holds no more than doc_parent_id, so Home
        // must fetch the access again.
        for (JsonObject access : TestServer.server.rows("user_access", "doc_id", docId))
            if ("reports".equals(access.get("module_name").getAsString()))
                access.addProperty("access_module", "n");
        deliver(message("access", value()));
        // Waits, because the reload runs in the background.
        TestServer.await(() -> "n".equals(db.getUserAccess(docId, "module", "reports", "").getAccess_module()));
    }

    @Test
    public void logoutPushSignsThisDeviceOut() throws Exception {
        // logout.php is the account module's; where it is not served yet, it is answered here as
        // the server answers a known doctor
        TestServer.server.endpoints.putIfAbsent("logout", form -> docId.equals(form.get("doc_id"))
                ? "{\"resp_status\":\"1\",\"resp_message\":\"Logged out\"}" : "{\"resp_status\":\"0\",\"resp_message\":\"Account not found\"}");
        // Targets this device's own doc_id; the sign-out is awaited through the removal of U_Id.
        deliver(message("logout", value("doc_id", docId)));
        TestServer.await(() -> !prefs.contains("U_Id"));
        // isInstalled is kept while the local clinics are cleared.
        assertEquals("y", prefs.getString("isInstalled", ""));
        assertEquals("", db.getAllClinics(docId));

        Robolectric.buildActivity(MyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // With no U_Id, the splash now opens registration instead of Home.
        assertEquals(DocterReg.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }
}
