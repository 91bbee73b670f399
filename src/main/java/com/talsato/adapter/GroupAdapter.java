/*
 * Lists groups by name with their member count and passes edit taps back to the caller. Each row's
 * arrow icon calls GroupItemListener.onEditGroupClicked with that group's id and name, so the
 * screen that owns the listener decides what editing does. Errors are logged through
 * Global_Variable_Methods.inserterror with the user id read from MyPrefs when the adapter is
 * built.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.listeners.GroupItemListener;
import com.talsato.pojo.GroupPojo;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    String userId;
    List<GroupPojo> groupList;
    Activity con;
    GroupItemListener groupItemListener;
    private SharedPreferences PrefsU_Id;
    public GroupAdapter(Activity con,List<GroupPojo> groupList,GroupItemListener groupItemListener)
    {
        this.con = con;
        this.groupItemListener = groupItemListener;
        this.groupList = groupList;
        PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        userId=PrefsU_Id.getString("U_Id","");

    }

    @Override
    public int getCount() {
        // A null list is caught and logged, so the list shows empty.
        int count=0;
        try{
            count = groupList.size();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(con,userId,e,"GroupAdapter","getCount()","None");
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range position gives null after logging.
        Object o = null;
        try{
            o=groupList.get(i);
        }catch (Exception e){
            Global_Variable_Methods.inserterror(con,userId,e,"GroupAdapter","getItem()","None");
        }
        return o;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = con.getLayoutInflater();
            // A new row is inflated on every call and the recycled view is ignored.
            convertView = inflater.inflate(R.layout.list_group, null);
            TextView name = (TextView) convertView.findViewById(R.id.group_name);
            TextView patient_count = (TextView) convertView.findViewById(R.id.patient_count);
            ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_group_name);

            PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


            name.setText(groupList.get(position).getGroup_name());
            // The count is wrapped in parentheses with a suffix, so 3 gives "(3 members)".
            patient_count.setText("("+ groupList.get(position).getPatient_count() + " members)");
            // Only the arrow responds to taps here; the position is captured as final, so the
            // listener reports the group its row was built for.
            iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupItemListener.onEditGroupClicked(groupList.get(position).getGroup_id(),groupList.get(position).getGroup_name());
                }
            });
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "GroupAdapter", "getView()", "None");
        }
        return convertView;
    }
}
