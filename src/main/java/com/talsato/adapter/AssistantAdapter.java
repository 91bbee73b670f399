/*
 * Lists assistants from DoctorPojo items, each row showing a first name and the clinic names.
 * getCount, getItem and getView each catch any exception, report it through
 * Global_Variable_Methods.inserterror with the user id read from "MyPrefs", and then return a
 * fallback: 0, null, or the view as far as it was bound.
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
import com.talsato.pojo.DoctorPojo;

import java.util.List;

public class AssistantAdapter extends BaseAdapter {
	 Activity con;
	  List<DoctorPojo> assistant_list;
	  String userId;
		String doc_parent_id;
	  private final SharedPreferences PrefsU_Id;
	  
	
	 public AssistantAdapter(Activity con,List<DoctorPojo> assistant_list){
			this.con=con;
			this.assistant_list=assistant_list;
			PrefsU_Id= con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			userId=PrefsU_Id.getString("U_Id","");
			doc_parent_id=PrefsU_Id.getString("ParentId","");
		}

     @Override
     public int getCount() {
    	 // A null list throws inside the try, so the count becomes 0 after the error is reported.
    	 int count = 0;
         try {
        	 count = assistant_list.size();
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "AssistantAdapter", "getCount()", "None");
         }
		return count;
     }

     @Override
     public Object getItem(int i) {
         // An index out of range is reported and null is returned.
         Object s = null;
         try {
        	 s = assistant_list.get(i);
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
             // A new row is inflated each time, so the recycled view passed in is not reused.
             view = con.getLayoutInflater().inflate(R.layout.item_assistant_list, null);
             TextView name = (TextView) view.findViewById(R.id.tv_name);
             TextView tv_clinic_name = (TextView) view.findViewById(R.id.tv_clinic_name);

             name.setText(assistant_list.get(i).getDoc_First_Name());
				// Commas become line breaks and backticks become apostrophes, so "A,B`s" shows "A"
				// on one line and "B's" on the next.
				tv_clinic_name.setText(assistant_list.get(i).getCli_name().replace(",","\n").replace("`","'"));
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "AssistantAdapter", "getView()", "None");
         }
		return view;
     }

}
