/*
 * Shows an array of strings as a simple list, with one inflated row and title per entry. The user
 * id, read from "MyPrefs" in the constructor, is passed to the error logger when a step fails.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

public class TeethAdapter extends BaseAdapter {
    Activity con;
    String userId, doc_parent_id;
    String[] list;
    private final SharedPreferences PrefsU_Id;

    public TeethAdapter(Activity con, String[] list) {
        this.con = con;
        this.list = list;
        PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
        userId = PrefsU_Id.getString("U_Id", "");
        doc_parent_id = PrefsU_Id.getString("ParentId", "");
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // A null array throws here; the catch logs it and the count stays 0, so the list shows
            // nothing.
            count = list.length;
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TeethAdapter", "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = list[position];
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TeethAdapter", "getItem()", "None");
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Each call inflates a fresh row instead of reusing convertView; a failure is logged
            // and the row is returned as far as it got.
            convertView = con.getLayoutInflater().inflate(R.layout.list_item_teeth, null);
            TextView name = (TextView) convertView.findViewById(R.id.tv_title);
            name.setText(list[position]);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TeethAdapter", "getView()", "None");
        }
        return convertView;
    }
}
