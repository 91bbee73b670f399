/*
 * Drives the fee reports end to end under Robolectric. Each test signs in a fresh account through
 * Reports and stores patients, visits and payments by posting to the test server. It then opens
 * the report menu, taps a section header and its Generate button, and reads the report screen that
 * starts. Rows compare in list order as "name amount" or "date amount" strings, and totals carry
 * the ₹ sign with grouped thousands. All dates come from Reports.day, so every expectation is
 * relative to today.
 */
package com.talsato.modules.reports;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.talsato.R;
import com.talsato.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeesReportTest {

    /**
     * Formats a yyyy-MM-dd date as CashflowReportTest.shown does, so date rows can be compared
     * with what the list displays.
     */
    private static String shown(String date) {
        return CashflowReportTest.shown(date);
    }

    @Test
    public void thePatientFeesAreListedPerPatientAndPerVisitOfThePickedPatient() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        Reports.visit(meena, Reports.day(-10), "1000", Reports.docId());
        Reports.visit(meena, Reports.day(-2), "500", Reports.docId());
        Reports.visit(ravi, Reports.day(-5), "800", Reports.docId());
        // This visit 200 days back lies outside the range the report covers by default, as the
        // expected total shows: 1000 + 500 + 800 = 2,300, without this 300.
        Reports.visit(meena, Reports.day(-200), "300", Reports.docId());
        // A payment is not a fee, so Meena's row stays at 1000 + 500 = 1,500.
        Reports.pay(meena, "1200", Reports.day(-1), "Cash", Reports.clinicId());

        ReportHome reports = Reports.open(home);
        PatientWiseFeesReport all = Reports.show(reports, R.id.report_patient_fee, R.id.patientgenerate);
        Reports.assertShows(all, R.id.Patientlistreport, R.id.pnetamount, "₹ 2,300", "Meena Iyer 1,500", "Ravi Kumar 800");
        assertEquals("Patient Name", Reports.text(all, R.id.pd1));

        // With a patient picked, the same Generate button gives her per-visit report: rows become
        // visit dates, the total narrows to her 1,500 and the first column is headed Date.
        Reports.pickPatient(reports, R.id.reportsearch, "Meena");
        PatientWiseFeesReport one = Reports.generate(reports, R.id.patientgenerate);
        Reports.assertShows(one, R.id.Patientlistreport, R.id.pnetamount, "₹ 1,500", shown(Reports.day(-10)) + " 1,000", shown(Reports.day(-2)) + " 500");
        assertEquals("Meena Iyer", Reports.text(one, R.id.patreport_patienttext));
        assertEquals("Date", Reports.text(one, R.id.pd1));
        // Any error report the server collected during the run fails the test, and the failure
        // message lists them.
        assertTrue(TestServer.server.errorReports.toString(), TestServer.server.errorReports.isEmpty());
    }

    @Test
    public void eachPatientBoxSendsItsOwnPatientToItsReport() throws Exception {
        Home home = Reports.signIn();
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        ReportHome reports = Reports.open(home);
        reports.findViewById(R.id.report_patient_fee).performClick();
        Reports.pickPatient(reports, R.id.reportsearch, "Meena");
        PatientWiseFeesReport fees = Reports.generate(reports, R.id.patientgenerate);
        // The report gets the picked patient's p_id as its "id" extra.
        assertEquals(meena, fees.getIntent().getStringExtra("id"));
        fees.onBackPressed();
        AutoCompleteTextView payments = reports.findViewById(R.id.ppaymentsearch);
        // clearing the fee box searches again, for every patient
        TestServer.await(() -> payments.getAdapter().getCount() == 2);

        reports.findViewById(R.id.report_patient_payment).performClick();
        Reports.pickPatient(reports, R.id.ppaymentsearch, "Ravi");
        PatientPaymentReport paid = Reports.generate(reports, R.id.ppaymentgenerate);
        assertEquals(ravi, paid.getIntent().getStringExtra("id"));
        assertEquals("Ravi Kumar", Reports.text(paid, R.id.pat_pay_report_patienttext));
        paid.onBackPressed();
        // Returning from a report clears the box its patient was picked in.
        assertEquals("", payments.getText().toString());
        // as above; waiting keeps its late reply from refilling the next box's search
        TestServer.await(() -> payments.getAdapter().getCount() == 2);

        // The appointment section's Generate control is the first child of patient_appt3, which
        // Reports.generate unwraps.
        reports.findViewById(R.id.report_patient_appt).performClick();
        Reports.pickPatient(reports, R.id.papptsearch, "Meena");
        PatientAppointmentReport booked = Reports.generate(reports, R.id.patient_appt3);
        assertEquals(meena, booked.getIntent().getStringExtra("id"));
        assertEquals("Meena Iyer", Reports.text(booked, R.id.tv_p_name));
    }

    @Test
    public void theDoctorWiseFeesAreListedPerDoctorAndPerPatientOfTheChosenDoctor() throws Exception {
        Home home = Reports.signIn();
        // Adds Vikram Shah as a sub-doctor of the signed-in doctor at the same clinic and takes
        // his doc_id from the first entry of the returned subdoctor_list.
        String vikram = Reports.post("doctor_registration", "action", "add-sub", "doc_parent_id", Reports.docId(), "clinic_id", Reports.clinicId(),
                "doc_title", "Dr.", "doc_first_name", "Vikram", "doc_last_name", "Shah", "doc_email", "vikram@example.com",
                "user_access", "{module|patients|patients|dummy=y}").getJSONArray("subdoctor_list").getJSONObject(0).getString("doc_id");
        String[] patients = Reports.meenaAndRavi();
        String meena = patients[0], ravi = patients[1];
        Reports.visit(meena, Reports.day(-10), "1000", Reports.docId());
        Reports.visit(ravi, Reports.day(-5), "800", Reports.docId());
        Reports.visit(meena, Reports.day(-3), "400", vikram);
        Reports.visit(ravi, Reports.day(-1), "250", vikram);
        // The visit 120 days back is out of range, so Vikram totals 400 + 250 = 650, Asha Rao 1000
        // + 800 = 1,800, together 2,450.
        Reports.visit(ravi, Reports.day(-120), "900", vikram);

        ReportHome reports = Reports.open(home);
        DoctorWiseFeesReport all = Reports.show(reports, R.id.report_doctorwise, R.id.btngenerate_doctorwise);
        Reports.assertShows(all, R.id.Patientlistreport, R.id.totalfees, "₹ 2,450", "Dr. Asha Rao 1,800", "Dr. Vikram Shah 650");
        assertEquals("All Doctor's", Reports.text(all, R.id.tvtitle_docreport));

        Spinner doctors = reports.findViewById(R.id.sp_doctors_reports);
        // Three entries; position 2 is the one the single-doctor report below is generated for.
        assertEquals(3, doctors.getAdapter().getCount());
        doctors.setSelection(2);
        // Runs the spinner's pending selection callback on the main looper before Generate reads
        // the choice.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        DoctorWiseFeesReport one = Reports.generate(reports, R.id.btngenerate_doctorwise);
        assertEquals("Dr.Vikram Shah", Reports.text(one, R.id.tvtitle_docreport));
        Reports.assertShows(one, R.id.Patientlistreport, R.id.totalfees, "₹ 650", "Meena Iyer 400", "Ravi Kumar 250");
        // With one doctor chosen the rows become that doctor's patients, headed by patient name.
        assertEquals("Patient Name", Reports.text(one, R.id.tvname));
    }
}
