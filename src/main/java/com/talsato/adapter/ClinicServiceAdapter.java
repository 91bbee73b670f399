/*
 * Lists clinic services by name in the shared list_item layout, hiding that layout's menu area.
 * Each adapter method catches exceptions and reports them through
 * Global_Variable_Methods.inserterror with the user id from "MyPrefs", then returns 0, null or the
 * view as far as it was bound.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicServicePojo;

import java.util.List;

public class ClinicServiceAdapter extends BaseAdapter {
	 Activity con;
	  List<ClinicServicePojo> service_list;
	  String userId;
		String doc_parent_id;
	  private final SharedPreferences PrefsU_Id;
	  
	
	 public ClinicServiceAdapter(Activity con,List<ClinicServicePojo> service_list){
			this.con=con;
			this.service_list=service_list;
			PrefsU_Id= con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			userId=PrefsU_Id.getString("U_Id","");
			doc_parent_id=PrefsU_Id.getString("ParentId","");
		}

     @Override
     public int getCount() {
    	 // A null list leaves the count at 0 after the error is reported.
    	 int count = 0;
         try {
        	 count = service_list.size();
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "ClinicServiceAdapter", "getCount()", "None");
         }
		return count;
     }

     @Override
     public Object getItem(int i) {
         // An index out of range is reported and null is returned.
         Object s = null;
         try {
        	 s = service_list.get(i);
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "ClinicServiceAdapter", "getItem()", "None");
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
             // A new row is inflated each time, so there is no recycled state to reset.
             view = con.getLayoutInflater().inflate(R.layout.list_item, null);
             TextView name = (TextView) view.findViewById(R.id.product_name);
            LinearLayout ll_patient_menu = (LinearLayout) view.findViewById(R.id.ll_patient_menu);
			 // list_item includes a patient menu area; it is hidden so that only the service name
			 // shows.
			 ll_patient_menu.setVisibility(View.GONE);
             name.setText(service_list.get(i).getService_name());
         } catch (Exception e) {
             Global_Variable_Methods.inserterror(con,
                     userId, e, "ClinicServiceAdapter", "getView()", "None");
         }
		return view;
     }

}
