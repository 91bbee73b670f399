/*
 * Supplies a dropdown from a plain list of strings, one text row per entry, using the
 * list_item_teeth layout. As in the other adapters, each method catches exceptions and reports
 * them with the stored user id. Its reports carry the class label "AssistantAdapter", so they
 * group with that adapter's reports.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

import java.util.ArrayList;

public class ClinicDropdownAdapter extends BaseAdapter {
	 Activity con;
	 ArrayList<String> list;
	  String userId;
		String doc_parent_id;
	  private final SharedPreferences PrefsU_Id;
	  
	
	 public ClinicDropdownAdapter(Activity con,ArrayList<String> list){
			this.con=con;
			this.list=list;
			PrefsU_Id= con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			userId=PrefsU_Id.getString("U_Id","");
			doc_parent_id=PrefsU_Id.getString("ParentId","");
		}

     @Override
     public int getCount() {
    	 // Stays 0 when the list is null, after the error is reported.
    	 int count = 0;
         try {
        	 count = list.size();
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "AssistantAdapter", "getCount()", "None");
         }
		return count;
     }

     @Override
     public Object getItem(int i) {
         // Returns null for an index out of range.
         Object s = null;
         try {
        	 s = list.get(i);
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "AssistantAdapter", "getItem()", "None");
         }
		return s;
     }

     @Override
     public long getItemId(int i) {
         return i;
     }

     @Override
     public View getView(final int i, View view, ViewGroup parent) {
         try {
             // A new row is inflated on every call; the recycled view is never reused.
             view = con.getLayoutInflater().inflate(R.layout.list_item_teeth, null);
             TextView name = (TextView) view.findViewById(R.id.tv_title);
             name.setText(list.get(i));
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "AssistantAdapter", "getView()", "None");
         }
		return view;
     }

}
