/*
 * Shows patient names in list_item rows, backed by the same list passed to ArrayAdapter. Each time
 * a row is bound, it also saves the first patient's current date into the "MyPrefs" preferences
 * under "Currentdate" and shows that date in a short toast. Both of these happen once per row
 * drawn, not once per list.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.PatientPojo;

import java.util.ArrayList;

public class PatientSelectAdapter extends ArrayAdapter<PatientPojo> {
	ArrayList<PatientPojo> patients;
	Activity con;
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String Currentdate = "Currentdate";
	private SharedPreferences PrefsU_Id;
	String userId;
	
	
	public PatientSelectAdapter(Activity con, ArrayList<PatientPojo> users) {
		// getView inflates its own layout, so the 0 passed as the row resource is not used for
		// these rows.
		super(con, 0, users);
		this.con = con;
		this.patients = users;
		PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
		userId = PrefsU_Id.getString("U_Id", "");
	}
	@Override
	public int getCount() {
		int countService = 0;
		try{
		// A null list leaves the count at 0, which also keeps getView from being asked for any
		// row.
		countService = patients.size();
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "PatientSelectAdapter", "getCount()", "None");
		}
		return countService;
	}

	@Override
	public PatientPojo getItem(int position) {
		PatientPojo object = null;
		try
		{
			
		object = patients.get(position);
		 		
		}catch(Exception e)
		{
			Global_Variable_Methods.inserterror(con, userId, e, "PatientSelectAdapter", "getItem()", "None");
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		
		try {
           
				view = con.getLayoutInflater().inflate(
						R.layout.list_item, null);
				TextView name = (TextView)view.findViewById(R.id.product_name);		
				
				name.setText(patients.get(i).getP_Name());
				
				// stores the current date of the first patient in the preferences
				PrefsU_Id = con.getSharedPreferences(MyPREFERENCES,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = PrefsU_Id
						.edit();
				// Reads index 0 whatever row is being bound; an empty list never reaches here
				// because getCount is then 0, and apply writes to disk in the background.
				editor.putString(Currentdate, patients.get(0).getCurrent_date());
				editor.apply();
				
				Toast.makeText(con, patients.get(0).getCurrent_date(), Toast.LENGTH_SHORT)
				.show();
				
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(con, userId, e, "PatientSelectAdapter", "getView()", "None");
			
		}

		return view;
	}

	}
