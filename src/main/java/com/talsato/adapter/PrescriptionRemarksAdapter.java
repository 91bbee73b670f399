/*
 * Feeds a list view with prescription remarks, one row per RxPojo in the given list, showing only
 * its remark text. Count, item and id all come straight from that list, and the position doubles
 * as the id.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.pojo.RxPojo;

import java.util.ArrayList;

public class PrescriptionRemarksAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<RxPojo> remarks_list;

    public PrescriptionRemarksAdapter(Activity activity, ArrayList<RxPojo> remarks_list) {
        this.activity = activity;
        this.remarks_list = remarks_list;
    }

    @Override
    public int getCount() {
        return remarks_list.size();
    }

    @Override
    public Object getItem(int position) {
        return remarks_list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int i, View v, ViewGroup parent) {
        // A new row is inflated on every call, so the recycled view passed in is replaced. On any
        // failure the stack trace is printed and whatever view v then holds is returned.
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(R.layout.list_prescription_remarks, null);
            TextView name = (TextView) v.findViewById(R.id.tv_remark);
            name.setText(remarks_list.get(i).getRemarks());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
