/*
 * Lists a patient's visits as rows of date and professional fee, reusing the cashflow row layout
 * with its description and credit fields hidden. Every getView inflates a new row, formats the
 * creation date through DateFormat and the fee through Now.numberformat, and logs any failure with
 * the user id from "MyPrefs".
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
import com.talsato.pojo.PatientIReportPojo;
import com.talsato.view.DateFormat;
import com.talsato.view.Now;

import java.util.List;

public class PatientReportIndividual  extends BaseAdapter {

	Activity con;
	List<PatientIReportPojo> reports;
	private SharedPreferences PrefsU_Id;
	String userId;
    public PatientReportIndividual(Activity con, List<PatientIReportPojo> str) {
		super();
		this.con = con;
		this.reports = str;
		PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
		userId = PrefsU_Id.getString("U_Id", "");
		
	}

	
	@Override
	public int getCount() {
		int countService = 0;
		try{
		countService = reports.size();
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "PatientReportIndividual", "getCount()", "None");
		}
		return countService;
	}

	@Override
	public Object getItem(int i) {
		
		
		Object object = null;
		try{
			object = reports.get(i);
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "PatientReportIndividual", "getItem()", "None");
		}
		
		return object;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		
		try {
           
				view = con.getLayoutInflater().inflate(
						R.layout.cashflow, null);
				
				TextView name = (TextView)view.findViewById(R.id.cashflowcategr);		
				TextView amount = (TextView)view.findViewById(R.id.Amount);		
				TextView desc = (TextView)view.findViewById(R.id.desc);
				TextView cr = (TextView)view.findViewById(R.id.cr);	
				
				// The cashflow layout has four text fields; only category and amount are used
				// here, so the other two are removed from the layout.
				desc.setVisibility(View.GONE);
				cr.setVisibility(View.GONE);
				
				DateFormat d1= new DateFormat();
				name.setText(d1.format(reports.get(i).getPv_creation_date()));
				// The fee arrives as text; Integer.parseInt throws on a blank or decimal value
				// such as "500.00", and the catch then leaves the amount as laid out while the
				// date is already set.
				amount.setText(Now.numberformat(Integer.parseInt(reports.get(i).getPv_professional_fees())));
				
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(con, userId, e, "PatientReportIndividual", "getView()", "None");
			
		}

		return view;
	}

	
	}
