/*
 * Opens the export screen through Settings and checks the patient count it shows and what its
 * export button sends. The first test writes three patients straight into the local patient table:
 * two in the signed-in user's clinic and one in clinic 999. It then expects a count of 2 and an
 * exact CSV body inside a text/plain send intent wrapped in a chooser. The second test exports
 * with no patients and expects a toast and no started activity.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.pojo.PatientPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Export patient data (ExportData, from Settings): the patients of the user's clinics, handed on as CSV text. */
@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    /** Settings' export entry: the export screen. */
    private static ExportData open(Home home) throws Exception {
        SettingActivity settings = SettingsTest.settings(home);
        settings.findViewById(R.id.btn_epxport_pdata).performClick();
        return TestServer.open(TestServer.nextStarted());
    }

    @Test
    public void thePatientsOfTheClinicsLeaveAsCsv() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        // With a single clinic, clinicIds holds one id, so it can serve directly as each seeded
        // patient's clinic_id.
        String clinic = home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("clinicIds", "");
        // The device's patient cache, as sign-in fills it from account_details (patient rows of the replacement).
        List<PatientPojo> patients = new Gson().fromJson("[{p_id:'41',p_no:'P-1',p_name:'Meena \"Mini\" Shah',"
                + "p_mobile_no:'9000000001',age:'34',p_gender:'F',p_email_id:'meena@example.com',clinic_id:'" + clinic
                + "',outstanding_amt:'250'},{p_id:'42',p_no:'P-2',p_name:'Ravi Kale',p_mobile_no:'9000000002',age:'51',"
                + "p_gender:'M',p_email_id:'',clinic_id:'" + clinic + "',outstanding_amt:'0'},{p_id:'43',p_no:'X-9',"
                + "p_name:'Other Clinic Patient',clinic_id:'999'}]", new TypeToken<List<PatientPojo>>() {
        }.getType());
        // Writing to the local table directly means the export reads only these three rows and no
        // server data.
        new DBHelper(home).insertPatientsBulk(MastersFlow.docId(), patients);

        ExportData export = open(home);
        assertEquals("2 patients", ((TextView) export.findViewById(R.id.tv_export_count)).getText().toString());
        export.findViewById(R.id.btn_export).performClick();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The header is unquoted and every field is wrapped in double quotes, with any quote
        // inside a field doubled, so "Mini" becomes ""Mini"". An empty email gives "", every line
        // including the last ends in a newline, and p_id and clinic_id are not exported.
        assertEquals("Patient No,Name,Mobile,Age,Gender,Email,Outstanding\n"
                        + "\"P-1\",\"Meena \"\"Mini\"\" Shah\",\"9000000001\",\"34\",\"F\",\"meena@example.com\",\"250\"\n"
                        + "\"P-2\",\"Ravi Kale\",\"9000000002\",\"51\",\"M\",\"\",\"0\"\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoPatientsNothingIsExported() throws Exception {
        ExportData export = open(TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic"));
        assertEquals("0 patients", ((TextView) export.findViewById(R.id.tv_export_count)).getText().toString());
        export.findViewById(R.id.btn_export).performClick();
        // With a count of zero, the button shows a toast, and the assertNull below confirms it
        // starts no intent at all.
        assertEquals("No patients to export", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(export).getNextStartedActivity());
    }
}
