package com.talsato.modules.billing;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.talsato.R;
import com.talsato.activity.Home;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.TestServer;

import static appserver.TestServer.docId;
import static appserver.TestServer.form;
import static appserver.TestServer.prefs;

/** Set-up and steps shared by the billing tests. */
class Bills {

    /** The account's first clinic. */
    static String clinicId() {
        return TestServer.server.rows("clinics", "doc_id", docId()).get(0).get("cli_id").getAsString();
    }

    /**
     * Dr. Asha Rao's new account with its patients (name, mobile, email triples) stored before the
     * splash, so the device keeps them, signed in with the trial activated from Home's dialog.
     */
    static Home signIn(String... patients) throws Exception {
        TestServer.start();
        String docId = TestServer.register("asha@example.com", "9876543210", "Rao Clinic");
        String clinic = TestServer.server.rows("clinics", "doc_id", docId).get(0).get("cli_id").getAsString();
        for (int i = 0; i < patients.length; i += 3)
            TestServer.post("patient_update", form("action", "add", "doc_id", docId, "doc_parent_id", docId, "clinic_id", clinic,
                    "p_name", patients[i], "p_mobile_no", patients[i + 1], "p_email_id", patients[i + 2], "p_gender", "Female", "age", "30"));
        Home home = TestServer.openHome(docId);
        home.findViewById(R.id.ll_bills).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "trial".equals(prefs().getString("Trial", "")));
        return home;
    }

    static String patient(String name) {
        return TestServer.server.row("patients", "p_name", name).get("p_id").getAsString();
    }

    /** A visit of the first clinic stored through visit_update, with one treatment of the whole fee; its pv_id. */
    static String visit(String pId, String date, String fees, String treatment) throws Exception {
        return TestServer.post("visit_update", form("action", "add", "doc_id", docId(), "p_id", pId, "clinic_id", clinicId(),
                "visit_date", date, "pv_professional_fees", fees, "discount", "0", "treatment_name", new JSONArray().put(treatment).toString(),
                "list_amount", new JSONArray().put(fees).toString(), "teeth", new JSONArray().put("").toString())).getString("pv_id");
    }

    /** A cash payment of the patient, as the payment popup sends it. */
    static void pay(String pId, String amount, String date) throws Exception {
        TestServer.post("visit_select", form("doc_id", docId(), "p_id", pId, "visit_id", "", "payment_date", date, "amount_paid", amount,
                "payment_mode", "Cash", "payment_clinic_id", clinicId()));
    }

    /** A bill of these visits (a comma list) made through bill_generate; its bill_id. */
    static String bill(String pId, String pvIds) throws Exception {
        return TestServer.post("bill_generate", form("doc_id", docId(), "p_id", pId, "visit_id", pvIds, "clinic_id", clinicId()))
                .getString("bill_id");
    }

    /** The bills list opened from Home's tile, once it shows this many rows. */
    static Billings openBills(Home home, int rows) throws Exception {
        home.findViewById(R.id.ll_bills).performClick();
        Billings bills = TestServer.open(TestServer.nextStarted());
        ListView list = bills.findViewById(R.id.lv_bills);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return bills;
    }

    static List<String> rows(Billings bills) {
        return TestServer.rows(bills.findViewById(R.id.lv_bills));
    }

    /** The view that the bills list shows for a row, with its own handlers. */
    static android.view.View row(Billings bills, int position) {
        ListView list = bills.findViewById(R.id.lv_bills);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the positive button of the latest dialog (a confirmation) and lets its request go. */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
