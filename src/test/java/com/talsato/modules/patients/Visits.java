package com.talsato.modules.patients;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;

import appserver.TestServer;

/** Set-up and steps shared by the visit, invoice and payment tests. */
class Visits {

    /** A visit stored through visit_update (set-up where the visit screen is not the point): treatments as name, amount, teeth. */
    static String add(String pId, String date, String fees, String discount, String... treatments) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add");
        form.put("doc_id", Patients.docId());
        form.put("p_id", pId);
        form.put("clinic_id", Patients.clinic().get("cli_id").getAsString());
        form.put("visit_date", date);
        form.put("pv_professional_fees", fees);
        form.put("discount", discount);
        org.json.JSONArray names = new org.json.JSONArray(), amounts = new org.json.JSONArray(), teeth = new org.json.JSONArray();
        for (int i = 0; i < treatments.length; i += 3) {
            names.put(treatments[i]);
            amounts.put(treatments[i + 1]);
            teeth.put(treatments[i + 2]);
        }
        form.put("treatment_name", names.toString());
        form.put("list_amount", amounts.toString());
        form.put("teeth", teeth.toString());
        JSONObject reply = TestServer.post("visit_update", form);
        return reply.getString("pv_id");
    }

    /** A cash payment stored through visit_select, as the payment popup sends it. */
    static void pay(String pId, String amount, String date) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("doc_id", Patients.docId());
        form.put("p_id", pId);
        form.put("visit_id", "");
        form.put("payment_date", date);
        form.put("amount_paid", amount);
        form.put("payment_mode", "Cash");
        form.put("payment_clinic_id", Patients.clinic().get("cli_id").getAsString());
        TestServer.post("visit_select", form);
    }

    static JsonObject stored(String pvId) {
        return TestServer.server.row("visits", "pv_id", pvId);
    }

    /** The row view that a list shows at this position, laid out as the screen lays it out. */
    static View row(android.view.ViewGroup list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        if (list instanceof RecyclerView)
            return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        return list.getChildAt(position - ((android.widget.AdapterView<?>) list).getFirstVisiblePosition());
    }
}
