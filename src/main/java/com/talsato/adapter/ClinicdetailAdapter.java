/*
 * Shows one card per clinic with its name, the doctor's full name, a phone number and a location
 * line. The constructor stores the preferences in the static GCMIntentService.PrefsU_Id, replacing
 * whatever another class placed there. Binding errors are only printed.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.pojo.ClinicPojo;

import java.util.List;

public class ClinicdetailAdapter extends BaseAdapter{
	  Activity con;
	  TextView clinic_name,doc_name,clinic_address,clinic_mob;
	  List<ClinicPojo> cliList;
	  private String userId
			  ;
	  

	 public ClinicdetailAdapter(Activity con, List<ClinicPojo> clinicList){
			this.con=con;
			cliList=clinicList;
			GCMIntentService.PrefsU_Id= con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			userId=GCMIntentService.PrefsU_Id.getString("U_Id","");
		}

	@Override
	public int getCount() {
		return cliList.size();
	}

	@Override
	public Object getItem(int i) {
		return cliList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	
	
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		try {
            // Inflated fresh for every row with the parent passed in, so the layout's own
            // parameters apply.
            view=con.getLayoutInflater().inflate(R.layout.clinic_detail, viewGroup, false);

            clinic_name=(TextView) view.findViewById(R.id.clinic_name);
            doc_name=(TextView) view.findViewById(R.id.doctor_name);
            clinic_address=(TextView) view.findViewById(R.id.clinic_location);
            clinic_mob=(TextView) view.findViewById(R.id.clinic_mob);

            clinic_name.setText(cliList.get(i).getCli_name());
            // The title is joined directly to the first name, so "Dr." + "A" + " " + "B" shows
            // "Dr.A B".
            doc_name.setText(cliList.get(i).getDoc_title()+cliList.get(i).getDoc_first_name()+" "+cliList.get(i).getDoc_last_name());
            clinic_mob.setText(cliList.get(i).getCli_phone_nbr1());
            // An empty or null location shows the city alone; otherwise the line reads "location,
            // city".
            clinic_address.setText(TextUtils.isEmpty(cliList.get(i).getCli_location())?cliList.get(i).getCli_city():cliList.get(i).getCli_location()+", "+cliList.get(i).getCli_city());

        } catch (Exception e) {
            e.printStackTrace();
        }
		return view;
	}

}
