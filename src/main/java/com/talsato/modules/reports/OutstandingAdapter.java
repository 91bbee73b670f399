/*
 * Feeds a ListView with one row per IncomePojo, showing its additional-info text as the
 * description. The amount shown is the string already formatted by the data object, so no number
 * parsing happens here. Failures in getCount, getItem and getView are caught and sent to
 * Global_Variable_Methods.inserterror, with the user id read from the "MyPrefs" preferences.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.IncomePojo;

import java.util.List;

public class OutstandingAdapter extends BaseAdapter {
    Activity con;
    List<IncomePojo> incomeList;
    private SharedPreferences PrefsU_Id;
    String userId;

    public OutstandingAdapter(Activity con, List<IncomePojo> incomeList) {
        try {
            this.con = con;
            this.incomeList = incomeList;
            PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        try {
            // A null list is logged and reported as 0 rows.
            size = incomeList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "OutstandingAdapter", "getCount()", "None");
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            // An out-of-range position is logged and null is returned instead of throwing.
            object = incomeList.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "OutstandingAdapter", "getItem()", "None");
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        try {

            LayoutInflater inflater = con.getLayoutInflater();
            // A fresh row is inflated on each call, which overwrites the recycled view argument.
            // If inflation itself fails, that argument is returned unchanged.
            view = inflater.inflate(R.layout.outstandinglist, null);
            TextView amnt = (TextView) view.findViewById(R.id.outAmount);
            TextView desc = (TextView) view.findViewById(R.id.outdesc);
            desc.setText(incomeList.get(position).getI_Addition_Info());
            amnt.setText(incomeList.get(position).getOutstanding_amt_rs_format());

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "OutstandingAdapter", "getView()", "None");
        }

        return view;
    }


}
