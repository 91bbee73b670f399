package com.talsato.modules.patients;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;

import appserver.TestServer;

/** Set-up and steps shared by the visit, invoice and payment tests. */
class Visits {

    /** A form of field names and values, in pairs. */
    static HashMap<String, String> form(String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return form;
    }

    /** The first view of this type in a view's tree (a dialog's list or text field). */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A visit stored through visit_update (set-up where the visit screen is not the point): treatments as name, amount, teeth. */
    static String add(String pId, String date, String fees, String discount, String... treatments) throws Exception {
        HashMap<String, String> form = form("action", "add", "doc_id", Patients.docId(), "p_id", pId, "clinic_id", Patients.clinic().get("cli_id").getAsString(),
                "visit_date", date, "pv_professional_fees", fees, "discount", discount);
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
        TestServer.post("visit_select", form("doc_id", Patients.docId(), "p_id", pId, "visit_id", "", "payment_date", date, "amount_paid", amount,
                "payment_mode", "Cash", "payment_clinic_id", Patients.clinic().get("cli_id").getAsString()));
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
