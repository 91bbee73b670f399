/*
 * Adapts a list of SmsPojo records to rows of the SMS history ListView. Each row shows the sent
 * date, a status coloured from the record, the SMS type and, for delivered messages, a status
 * description. Tapping the status of a failed delivery opens a dialog with the description, and
 * tapping anywhere on the row opens a dialog with the full message text. The user id is read from
 * "MyPrefs" once, in the constructor, and is used only when reporting errors.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.SmsPojo;

import java.util.List;

public class SmscommAdapter extends BaseAdapter {

    Activity con;
    List<SmsPojo> smsList;
    String userId;
    /**
     * Holds the most recently shown dialog; each tap replaces it with a new one.
     */
    private AlertDialog mAlertDialog1;
    private SharedPreferences PrefsU_Id;

    public SmscommAdapter(Activity con, List<SmsPojo> asList) {
        try {
            this.con = con;
            this.smsList = asList;
            PrefsU_Id = con.getSharedPreferences(
                    "MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Because the count starts at 0, a null list is caught and reported as an empty adapter
        // rather than crashing the ListView.
        int count = 0;
        try {
            count = smsList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            object = smsList.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getItem()", "None");
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated on every call and the recycled convertView is ignored, so no
            // state from an earlier row can carry over into this one.
            convertView = con.getLayoutInflater().inflate(R.layout.sms_comm_list, null);
            LinearLayout ll_smscommilist = (LinearLayout) convertView.findViewById(R.id.ll_smscommilist);
            TextView date = (TextView) convertView.findViewById(R.id.smscommdate);
            TextView status = (TextView) convertView.findViewById(R.id.smscommstatus);
            TextView msg = (TextView) convertView.findViewById(R.id.msg);
            TextView smstype = (TextView) convertView.findViewById(R.id.smscommmessage);

            date.setText(smsList.get(position).getSent_on());
            status.setText(smsList.get(position).getStatus());

            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // A message status of "DELIVRD", compared ignoring case, reveals the msg line with the
            // description. Every other status hides that line, so such a row shows only the date,
            // status and type.
            if (smsList.get(position).getMessage_status().equalsIgnoreCase("DELIVRD")) {
                msg.setVisibility(View.VISIBLE);
                msg.setText(smsList.get(position).getStatus_description());
                status.setOnClickListener(null);
            } else {
                msg.setVisibility(View.GONE);
            }

            // parseColor throws on a colour string it cannot read. The outer catch then logs the
            // error and returns the row with its type text unset.
            status.setTextColor(Color.parseColor(smsList.get(position).getStatus_color()));
            smstype.setText(smsList.get(position).getSms_type());

            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only a "DLR-FAILED" status opens a dialog; taps on any other status do
                        // nothing.
                        if (smsList.get(position).getMessage_status().equalsIgnoreCase("DLR-FAILED")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(con);
                            builder.setMessage(smsList.get(position).getStatus_description());
                            mAlertDialog1 = builder.create();
                            mAlertDialog1.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // position is final, so each listener reads the record of the row it was created for.
            ll_smscommilist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(con);
                        builder.setMessage(smsList.get(position).getMessage());
                        mAlertDialog1 = builder.create();
                        mAlertDialog1.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SmsAdapter", "getView()", "None");
        }
        return convertView;
    }

}
