/*
 * Exercises DBHelper's local tables directly on the application context, with a new helper for
 * each test. Clinics, languages, treatments, patients, sub-doctors and user access are written
 * through its insert methods and read back through its getters. The reads are checked for
 * filtering by doctor and clinic id, for order and for empty results. The patient() and access()
 * helpers build rows with only the fields those reads depend on. The user-access test also shows
 * that a read can depend on usertype and Ref_id in MyPrefs, so those values are written just
 * before the read that needs them.
 */
package com.talsato.database;

import android.content.Context;

import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.UserAccessPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private Context context;
    private DBHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DBHelper(context);
    }

    /**
     * Set_current is fixed at n; only the current flag varies, and that flag is what
     * getCurrentPatientsByClinic filters on.
     */
    private static PatientPojo patient(String id, String name, String clinic, String current) {
        PatientPojo p = new PatientPojo();
        p.setP_Id(id);
        p.setP_Name(name);
        p.setClinic_id(clinic);
        p.setCurrent_patient(current);
        p.setSet_current("n");
        return p;
    }

    /**
     * Only add-access is set, the one permission field the test reads back.
     */
    private static UserAccessPojo access(String doc, String module, String activity, String add) {
        UserAccessPojo a = new UserAccessPojo();
        a.setDoc_id(doc);
        a.setModule_name(module);
        a.setActivity(activity);
        a.setAccess_add(add);
        return a;
    }

    @Test
    public void clinicsLanguagesAndTreatmentsReadBack() {
        db.insertClinic("7", "[{\"cli_id\":\"3\"}]");
        // A doctor id with no stored clinics reads back as an empty string, not null.
        assertEquals("[{\"cli_id\":\"3\"}]", db.getAllClinics("7"));
        assertEquals("", db.getAllClinics("8"));

        // Two inserts for the same doctor read back as a single language whose code is hi, so the
        // second entry does not show up.
        db.insertLanguages("7", "1", "Hindi", "hi");
        db.insertLanguages("7", "1", "Other", "xx");
        assertEquals(1, db.getAllLanguages("7").size());
        assertEquals("hi", db.getAllLanguages("7").get(0).getLang_code());

        // Treatments are stored for clinics 3, 0 and 4; asking for clinic 3 returns two, the
        // clinic 0 row included and clinic 4 left out, with Advice ahead of Scaling although it
        // was inserted second.
        db.insertTreatment("City", "3", "7", "7", "11", "Scaling", "500", "y", "", "");
        db.insertTreatment("", "0", "7", "7", "12", "Advice", "100", "n", "", "");
        db.insertTreatment("Town", "4", "7", "7", "13", "Filling", "900", "y", "", "");
        assertEquals(Arrays.asList("Advice", "Scaling"), Arrays.asList(
                db.getAllTreatments("7", "3").get(0).getTreatment_name(), db.getAllTreatments("7", "3").get(1).getTreatment_name()));
        assertEquals(2, db.getAllTreatments("7", "3").size());
    }

    @Test
    public void patientsAreListedByClinicAndCurrentOnesFiltered() {
        // Clinic 3 gets one patient who is not current and one who is, while clinic 4 gets a
        // current one; the current patient of clinic 3 comes first although inserted second.
        db.insertPatientsBulk("7", Arrays.asList(patient("1", "Ravi", "3", "n"), patient("2", "Asha", "3", "y"), patient("3", "Mina", "4", "y")));
        assertEquals("Asha", db.getPatientsByClinic("7", "3").get(0).getP_Name());
        assertEquals(2, db.getPatientsByClinic("7", "3").size());
        // A comma-joined id list spans both clinics, 2 + 1 = 3 patients, while the current filter
        // keeps one of clinic 3's two.
        assertEquals(3, db.getPatientsByClinic("7", "3,4").size());
        assertEquals(1, db.getCurrentPatientsByClinic("7", "3").size());
        // deletePatientAll clears every patient, so the same read then returns nothing.
        db.deletePatientAll();
        assertEquals(0, db.getPatientsByClinic("7", "3").size());
    }

    @Test
    public void subDoctorsListTheGivenDoctorFirst() {
        db.insertSubDoctors("5", "Zara", "K", "3");
        db.insertSubDoctors("6", "Anil", "M", "3");
        db.insertSubDoctors("8", "Om", "P", "");
        // The doctor passed first comes first in the result; the second row's name is first and
        // last name joined by a space, and an empty clinic id matches the doctor stored with an
        // empty clinic.
        assertEquals("5", db.getSubDoctorsByClinic("5", "1", "3").get(0).getDoc_Id());
        assertEquals("Anil M", db.getSubDoctorsByClinic("5", "1", "3").get(1).getDoc_Name());
        assertEquals("8", db.getSubDoctorsByClinic("5", "1", "").get(0).getDoc_Id());
    }

    @Test
    public void userAccessIsReadForTheLoggedInOrReferringDoctor() {
        // This table is created explicitly before the bulk insert, unlike the others used here.
        db.createUserAccessTable();
        db.insertUserAccessBulk(Arrays.asList(access("7", "patient", "", "y"), access("9", "billing", "bill", "n")));
        // Lookups by module match the doctor id: doctor 7 has a patient row giving y, while doctor
        // 9 has none and gets an empty field instead of null.
        assertEquals("y", db.getUserAccess("7", "module", "patient", "").getAccess_add());
        assertEquals("", db.getUserAccess("9", "module", "patient", "").getAccess_add());
        // With usertype A and Ref_id 9 in MyPrefs, a lookup passed doctor 7 reads doctor 9's bill
        // activity row and gives n, so the referring doctor's access is used.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("usertype", "A").putString("Ref_id", "9").commit();
        assertEquals("n", db.getUserAccess("7", "activity", "", "bill").getAccess_add());
    }
}
