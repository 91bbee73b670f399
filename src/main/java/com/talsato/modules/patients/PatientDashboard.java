/*
 * onCreate reads the patient list from the intent, pads it, picks a clinic and shows what the
 * caller sent. It then sends two requests whose replies both land in sendData. The patient record
 * (flag "p") rewrites the shown details and entries 1 to 5 of details; any other flag is the visit
 * list. The buttons open the patient's screens with these values. Screens opened for a result set
 * reload, and onResume then fetches the visits again. Eye examination results are kept per patient
 * in a static map for as long as the process lives.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.appointments.AppointmentDetails;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One patient's hub: the patient's name and details (as patient_information.php has them), the
 * visits (with bill and prescription previews), and buttons for the patient's screens.
 * "patientdetails" is read by position: 0 id, 1 name, 2 mobile, 3 age, 4 email, 5 gender, 6 user id.
 */
public class PatientDashboard extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * The running dashboard; AddPatient finishes it when it opens a fresh one after a save. Until a
     * dashboard runs it is one that is never shown, so finishing it does nothing.
     */
    public static Activity ind = new PatientDashboard();
    /** Set by screens that change the visits (prescription, payment); the list reloads on resume. */
    public static boolean reload = false;
    /** The last eye examination saved from here, by patient id; Eye_examination shows it again. */
    private static final HashMap<String, HashMap<String, String>> eyeObservations = new HashMap<>();

    /**
     * Shared "MyPrefs" store: the user id, parent id, default clinic and the "AddVisit"
     * permission.
     */
    private SharedPreferences PrefsU_Id;
    /**
     * Local database used for the access checks.
     */
    private DBHelper myDb;
    /**
     * Patient values sent on to the opened screens; showPatient refreshes p_name, email and p_no
     * from the server.
     */
    private String userId = "", p_id = "", p_name = "", email = "", cli_id = "", p_no = "";
    /**
     * Patient list from the intent, padded to at least seven entries. Screens opened from here get
     * a copy of its first seven entries.
     */
    private ArrayList<String> details;
    private ImageView imageView;
    private TextView title;
    private ListView lv_visits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_patient_dashboard);
            ind = this;
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_patient_dashboard);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(this);

            // The same-number pick in AddPatient sends only entries 0 to 4.
            details = getIntent().getStringArrayListExtra("patientdetails");
            // Short lists are filled up: entry 6 gets the user id and any other missing entry gets
            // "". A five-entry list (0 to 4) therefore becomes seven entries, with "" at 5 and the
            // user id at 6. A missing extra throws, and setup stops in the catch.
            while (details.size() < 7) {
                details.add(details.size() == 6 ? userId : "");
            }
            p_id = details.get(0);
            p_name = details.get(1);
            email = details.get(4);
            // AddPatient sends the clinic ids at entry 8 instead of "cli_id".
            cli_id = getIntent().getStringExtra("cli_id");
            // Entry 8 exists only when the list has more than eight entries; shorter lists fall
            // through to the default clinic.
            if (TextUtils.isEmpty(cli_id) && details.size() > 8) {
                cli_id = details.get(8);
            }
            if (TextUtils.isEmpty(cli_id)) {
                cli_id = PrefsU_Id.getString("defaultclinicid", "");
            }
            // p_no is never null, because the details line below tests it with isEmpty.
            p_no = getIntent().getStringExtra("p_no") == null ? "" : getIntent().getStringExtra("p_no");

            title.setText(p_name);
            ((TextView) findViewById(R.id.tv_pd_details)).setText(details.get(2) + "  " + details.get(3) + "  "
                    + details.get(5) + (p_no.isEmpty() ? "" : "  No. " + p_no)
                    + (TextUtils.isEmpty(getIntent().getStringExtra("cli_name")) ? "" : "\n" + getIntent().getStringExtra("cli_name")));
            lv_visits = (ListView) findViewById(R.id.lv_pd_visits);
            // A visit of the list opens for editing.
            lv_visits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item is a VisitPojo from the VisitselectAdapter set in sendData.
                    VisitPojo visit = (VisitPojo) parent.getItemAtPosition(position);
                    // Opening a visit needs update access on "visit". The visit opens in its own
                    // clinic, not the dashboard's.
                    if (myDb.getUserAccess(userId, "activity", "", "visit").getAccess_update().equalsIgnoreCase("y")) {
                        openVisit("y", visit.getPv_id(), visit.getVisit_clinic());
                    } else {
                        Toast.makeText(PatientDashboard.this, "access denied", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cleared before the first load, so the onResume that follows onCreate does not fetch
            // the visits a second time.
            reload = false;
            callPatientInformationMethod();
            callVisitListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PatientDashboard", "onCreate()", "None");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            // Cleared first, so one change triggers one reload.
            reload = false;
            callVisitListMethod();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The eye examination (127) keeps its result here and returns early, so it never triggers
        // a visit reload; a cancelled exam keeps the old observation.
        if (requestCode == 127) {
            if (resultCode == RESULT_OK) {
                // The new observation replaces any earlier one for this patient.
                eyeObservations.put(p_id, (HashMap<String, String>) data.getSerializableExtra("observation"));
            }
            return;
        }
        // Visits, bills and prescriptions opened from here may have changed the list.
        reload = true;
    }

    private void callPatientInformationMethod() {
        HashMap<String, String> param = new HashMap<>();
        param.put("p_id", p_id);
        param.put("type", "p");
        // Without a connection the patient request is skipped silently, and the values from the
        // intent stay shown.
        if (Global_Variable_Methods.checkinternet(this)) {
            new GetResponseFromAPI(this, "patient_information.php", param, "p", false).execute();
        }
    }

    /** Shows the patient as stored; the screens opened from here get these values. */
    private void showPatient(JSONObject jsonObject) throws Exception {
        // Only the first record of patient_details is used.
        PatientPojo patient = ((List<PatientPojo>) new Gson().fromJson(jsonObject.getJSONArray("patient_details").toString(),
                new TypeToken<List<PatientPojo>>() {
                }.getType())).get(0);
        List<ClinicPojo> clinics = new Gson().fromJson(jsonObject.getJSONArray("cliniclist").toString(), new TypeToken<List<ClinicPojo>>() {
        }.getType());
        // Each set also updates the field that later intents use, so edits saved elsewhere reach
        // the next screen opened from here.
        details.set(1, p_name = patient.getP_Name());
        details.set(2, patient.getP_Mobile_No());
        details.set(3, patient.getAge());
        details.set(4, email = patient.getP_Email_Id());
        details.set(5, patient.getP_Gender());
        p_no = patient.getP_no();
        String clinicNames = "";
        for (ClinicPojo clinic : clinics) {
            // Clinic names are joined with ", ", and a backquote in a name is shown as an
            // apostrophe; A and B`s give "A, B's".
            clinicNames += (clinicNames.isEmpty() ? "" : ", ") + clinic.getCli_name().replace("`", "'");
        }
        title.setText(p_name);
        ((TextView) findViewById(R.id.tv_pd_details)).setText(details.get(2) + "  " + details.get(3) + "  " + details.get(5)
                + (p_no.isEmpty() ? "" : "  No. " + p_no) + (clinicNames.isEmpty() ? "" : "\n" + clinicNames));
    }

    private void callVisitListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("p_id", p_id);
                param.put("visit_id", "");
                param.put("clinic_id", cli_id);
                // The visit list is requested for the dashboard's clinic id, which may be the
                // default clinic.
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("source", "mobile");
                new GetResponseFromAPI(this, "invoicelist.php", param, "visit", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PatientDashboard", "callVisitListMethod()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The patient reply is identified by flag "p"; every other flag is treated as the
            // visit list.
            if (flag.equals("p")) {
                if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    showPatient(jsonObject);
                }
                return;
            }
            List<VisitPojo> visits = new ArrayList<>();
            // A reply without resp_status "1" leaves visits empty, so the adapter set below clears
            // the list.
            if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                visits = new Gson().fromJson(jsonObject.getJSONArray("invoicelist").toString(), new TypeToken<List<VisitPojo>>() {
                }.getType());
                // As in VisitInvoice, a first visit dated "0000-00-00" stands for no visits.
                if (visits.size() > 0 && "0000-00-00".equals(visits.get(0).getVisit_date())) {
                    visits = new ArrayList<>();
                }
            }
            lv_visits.setAdapter(new VisitselectAdapter(this, visits, email, ""));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "PatientDashboard", "sendData()", "yes");
        }
    }

    /** Add access to the activity; visits and appointments also need the "AddVisit" preference. */
    private boolean allowed(String activity) {
        // Prescriptions need only add access. Visits and appointments also need AddVisit set to
        // "y" or "yes" in any case, so "YES" passes, while "no" is refused with a toast.
        String visit = PrefsU_Id.getString("AddVisit", "");
        if (myDb.getUserAccess(userId, "activity", "", activity).getAccess_add().equalsIgnoreCase("y")
                && (activity.equals("prescription") || visit.equalsIgnoreCase("y") || visit.equalsIgnoreCase("yes"))) {
            return true;
        }
        Toast.makeText(this, "access denied", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void editProfile(View view) {
        Intent i = new Intent(this, AddPatient.class);
        i.putExtra("p_id", p_id);
        i.putExtra("Edit", "y");
        startActivity(i);
    }

    public void addVisit(View view) {
        if (allowed("visit")) {
            // A new visit starts in the dashboard's clinic.
            openVisit("n", "", cli_id);
        }
    }

    /** Visit_Details for a new visit (isEdit "n") or for editing the stored visit visitId. */
    private void openVisit(String isEdit, String visitId, String clinicId) {
        // A copy of the first seven entries with the clinic id appended at index 7. Visit_Details
        // gets eight entries, and details itself is left unchanged.
        ArrayList<String> list = new ArrayList<>(details.subList(0, 7));
        list.add(clinicId);
        Intent i = new Intent(this, Visit_Details.class);
        i.putStringArrayListExtra("patientdetails", list);
        i.putExtra("p_no", p_no);
        i.putExtra("app_id", "");
        i.putExtra("cli_id", clinicId);
        i.putExtra("isEdit", isEdit);
        i.putExtra("visit_id", visitId);
        i.putExtra("isFrom", "i");
        i.putExtra("p_id", p_id);
        i.putExtra("p_email", "no");
        // Request 122, like 124, 125 and 126, is answered in onActivityResult by setting reload.
        startActivityForResult(i, 122);
    }

    public void visitsBills(View view) {
        Intent i = new Intent(this, VisitInvoice.class);
        // VisitInvoice gets the email currently shown for the patient, which showPatient may have
        // replaced.
        i.putExtra("p_id", p_id);
        i.putExtra("email", email);
        startActivityForResult(i, 125);
    }

    public void addPrescription(View view) {
        if (allowed("prescription")) {
            // AddPrescription locks the patient name when it comes from here.
            Global_Variable_Methods.setComingFromThisActivity(this);
            Intent i = new Intent(this, AddPrescription.class);
            i.putExtra("p_id", p_id);
            i.putExtra("action", "add");
            i.putExtra("rx_id", "");
            i.putExtra("email_id", email);
            startActivityForResult(i, 124);
        }
    }

    public void treatmentPlan(View view) {
        Intent i = new Intent(this, Patient_Treatment_Plan.class);
        i.putExtra("cli_id", cli_id);
        i.putExtra("email_id", email);
        i.putExtra("p_id", p_id);
        i.putExtra("p_no", p_no);
        // The treatment plan gets the first seven entries with no clinic entry; the clinic travels
        // as cli_id instead.
        i.putStringArrayListExtra("patientdetails", new ArrayList<>(details.subList(0, 7)));
        startActivityForResult(i, 126);
    }

    /** Books from the default clinic at the next quarter hour, for 15 minutes. */
    public void addAppointment(View view) {
        if (allowed("appointment")) {
            Calendar start = Calendar.getInstance();
            // Minutes round up to the next quarter hour on today's date: 9:50 gives 10:00 because
            // the lenient Calendar rolls minute 60 into the next hour. The end is 15 minutes
            // later.
            start.set(Calendar.MINUTE, (start.get(Calendar.MINUTE) / 15 + 1) * 15);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, 15);
            SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.US);
            Global_Variable_Methods.setComingFromThisActivity(this);
            Intent i = new Intent(this, AppointmentDetails.class);
            i.putExtra("patient", "patient");
            i.putExtra("p_name", p_name);
            i.putExtra("p_id", p_id);
            i.putExtra("p_mob", details.get(2));
            // The booking uses the stored default clinic, not the cli_id resolved in onCreate.
            i.putExtra("cli_id", PrefsU_Id.getString("defaultclinicid", ""));
            i.putExtra("appdate", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(start.getTime()));
            i.putExtra("apphour", hm.format(start.getTime()));
            i.putExtra("endhour", hm.format(end.getTime()));
            // Started without a result, so a booking made there does not set reload.
            startActivity(i);
        }
    }

    public void appointments(View view) {
        startActivity(new Intent(this, PatientApptList.class).putExtra("p_id", p_id).putExtra("p_name", p_name));
    }

    public void vitals(View view) {
        startActivity(new Intent(this, PatientVitalStatsActivity.class).putExtra("p_id", p_id).putExtra("p_name", p_name));
    }

    public void eyeExamination(View view) {
        Intent i = new Intent(this, Eye_examination.class);
        // This is null when nothing has been saved for this patient in this process.
        i.putExtra("observation_list", eyeObservations.get(p_id));
        startActivityForResult(i, 127);
    }

    public void smsHistory(View view) {
        startActivity(new Intent(this, SMSCommList.class).putExtra("p_id", p_id));
    }

    @Override
    public void onClick(View v) {
        // Both the logo and the patient name in the toolbar go home and close the dashboard.
        if (v == imageView || v == title) {
            startActivity(new Intent(this, Home.class));
            finish();
        }
    }
}
