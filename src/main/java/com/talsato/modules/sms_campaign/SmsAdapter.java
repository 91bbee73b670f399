/*
 * Feeds a ListView with SMS history rows built from a caller-supplied list of SmsPojo, one row per
 * entry in list order. The constructor reads the user id from the "MyPrefs" preferences so each
 * accessor can pass it to Global_Variable_Methods.inserterror when it catches an exception. After
 * logging, each accessor returns a fallback: a count of 0, a null item, or whatever view it holds
 * at that point.
 */
package com.talsato.modules.sms_campaign;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.SmsPojo;

import java.util.List;

public class SmsAdapter extends BaseAdapter {

    Activity con;
    List<SmsPojo> smsList;
    private SharedPreferences PrefsU_Id;
    String selection, userId;

    public SmsAdapter(Activity a, List<SmsPojo> remList) {
        try {
            this.con = a;
            this.smsList = remList;
            PrefsU_Id = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // Defaults to an empty string when no "U_Id" is stored; here it is used only to tag
            // logged errors.
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        // Starting at 0 means a null list shows as empty, since the exception from size() is
        // caught and logged.
        int count = 0;

        try {
            count = smsList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getCount()", "None");
        }

        return count;
    }

    public Object getItem(int position) {
        Object object = null;

        try {
            object = smsList.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getItem()", "None");
        }

        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        try {
            // A new row is inflated on every call, so the recycled view passed in is always
            // replaced.
            view = con.getLayoutInflater().inflate(R.layout.sms_history_list, null);

            TextView tv_date_time = (TextView) view.findViewById(R.id.smshistorydate);
            TextView tv_selected = (TextView) view.findViewById(R.id.smshistoryselected);
            TextView tv_message = (TextView) view.findViewById(R.id.smshistorymessage);

            // "y" in either case counts as all patients; any other flag text means selected
            // patients, and a null flag throws and is logged.
            if (smsList.get(position).getAll_patients_flag().equalsIgnoreCase("y")) {
                selection = "All Patients";
            } else {
                selection = "Selected Patients";
            }

            tv_date_time.setText(smsList.get(position).getCreateddate() + " - " + smsList.get(position).getCreatedtime());
            // For example, flag "y" with a patient count of 12 shows "Sent to: All Patients (12)".
            tv_selected.setText("Sent to: " + selection + " (" + smsList.get(position).getPatient_count() + ")");
            tv_message.setText(smsList.get(position).getFinal_message());
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getView()",
                    "None");
        }
        return view;
    }
}
