/*
 * Shows doctor specializations as a list of checkboxes and keeps two records of the choice in
 * step: the checked flag on each DoctorPojo and selected_list, an ordered, duplicate-free list of
 * specialization names. The constructor seeds selected_list from items already flagged "y",
 * getView and the click handler update both records, and getSelectedSpecialization joins the names
 * for the caller. Errors in the list methods are logged through inserterror with the user id read
 * from preferences.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.DoctorPojo;

import java.util.ArrayList;

public class SpecializationAdapter extends BaseAdapter {

    ArrayList<DoctorPojo> list;
    Activity con;

    private final SharedPreferences PrefsU_Id;
    String userId, doc_parent_id;

    /**
     * Names are kept in the order they were checked. Entries are keyed by name, so items that
     * share a specialization name share one entry.
     */
    ArrayList<String> selected_list = new ArrayList();
    public SpecializationAdapter(Activity con, ArrayList<DoctorPojo> list) {
        this.con = con;
        this.list = list;
        PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
        userId = PrefsU_Id.getString("U_Id", "");
        doc_parent_id = PrefsU_Id.getString("ParentId", "");
        selected_list = new ArrayList<>();
        if (list != null) {
            for (DoctorPojo item : list) {
                if (item != null && "y".equalsIgnoreCase(item.getChecked()) && !selected_list.contains(item.getDoc_Specialization())) {
                    selected_list.add(item.getDoc_Specialization());
                }
            }
        }
    }

    /**
     * If the list is null, the exception is logged and 0 is returned, so the list view shows no
     * rows.
     */
    @Override
    public int getCount() {
        int count=0;
        try {
            count = list.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SpecializationAdapter", "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object object=null;
        try {
            object = list.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SpecializationAdapter", "getItem()", "None");
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row is inflated for each call. The checkbox state is restored from the item's flag
     * before the listener is attached, so a row scrolled back into view shows the stored choice.
     */
    @Override
    public View getView(final int i, View vi, ViewGroup arg2) {
        try {
            LayoutInflater inflater = con.getLayoutInflater();
            vi = inflater.inflate(R.layout.list_item_specialization, null);
            final CheckBox ds_title = (CheckBox) vi.findViewById(R.id.ds_title);

            ds_title.setText(list.get(i).getDoc_Specialization());
            // Any value other than "y" (case-insensitive) is normalised to "n"; a null is logged
            // via inserterror. Pre-checked items are added to selected_list when the adapter is
            // built.
            if(list.get(i).getChecked().equalsIgnoreCase("y")){
                ds_title.setChecked(true);
                list.get(i).setChecked("y");
                if(!selected_list.contains(list.get(i).getDoc_Specialization())){
                    selected_list.add(list.get(i).getDoc_Specialization());
                }
            }else {
                list.get(i).setChecked("n");
                if(selected_list.contains(list.get(i).getDoc_Specialization()))
                {
                    selected_list.remove(list.get(i).getDoc_Specialization());
                }
                ds_title.setChecked(false);

            }
            // By the time the click listener runs, the CheckBox has already toggled itself, so
            // isChecked() gives the new state. Both the item flag and selected_list are updated to
            // match it.
            ds_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ds_title.isChecked()) {
                        list.get(i).setChecked("y");
                        if(!selected_list.contains(list.get(i).getDoc_Specialization())){
                            selected_list.add(list.get(i).getDoc_Specialization());
                        }
                    } else {
                        list.get(i).setChecked("n");
                        if(selected_list.contains(list.get(i).getDoc_Specialization()))
                        {
                            selected_list.remove(list.get(i).getDoc_Specialization());
                        }
                    }
                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "SpecializationAdapter", "getView()", "None");
        }
        return vi;
    }

    /**
     * Joins the selected names with commas in selection order. For example, ["Cardiology",
     * "Dentist"] gives "Cardiology,Dentist", and an empty selection gives an empty string.
     */
    public String getSelectedSpecialization() {

        String specializations = "";
        for(int i=0; i<selected_list.size(); i++) {
            if (specializations.isEmpty()) {
                specializations = selected_list.get(i);
            } else {
                specializations = specializations +","+ selected_list.get(i);
            }
        }
        return specializations;
    }
}
