/*
 * Lists plans, one freshly inflated planlist row per entry, showing name, description, amount and
 * frequency as plain text. Count and item lookups fall back to 0 and null when the list call
 * fails. Every failure is logged with the user id from the "MyPrefs" preferences.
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
import com.talsato.pojo.Planpojo;

import java.util.List;

public class Plan_Adapter extends BaseAdapter {

	Activity con;
	List<Planpojo> plans;
	private SharedPreferences PrefsU_Id;
	String userId;
    public Plan_Adapter(Activity con, List<Planpojo> str) {
		super();
		this.con = con;
		this.plans = str;
		PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
		userId = PrefsU_Id.getString("U_Id", "");
		
	}

	
	@Override
	public int getCount() {
		int countService = 0;
		try{
		// A null plans list makes size throw; the count then stays 0 and the list shows nothing.
		countService = plans.size();
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "Plan_Adapter", "getCount()", "None");
		}
		return countService;
	}

	@Override
	public Object getItem(int i) {
		
		
		Object object = null;
		try{
			object = plans.get(i);
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "Plan_Adapter", "getItem()", "None");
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
           
				// No view recycling: the passed view is replaced on each call, so rows never show
				// stale values from another plan.
				view = con.getLayoutInflater().inflate(
						R.layout.planlist, null);
				
				TextView planname = (TextView)view.findViewById(R.id.planname);		
				TextView plansubname = (TextView)view.findViewById(R.id.plansubname);	
				TextView amt = (TextView)view.findViewById(R.id.planamount);	
				TextView planduretion = (TextView)view.findViewById(R.id.planduretion);	
								
				planname.setText(plans.get(i).getPlan_name());
				plansubname.setText(plans.get(i).getPlan_desc());
				amt.setText(plans.get(i).getPlan_amount());
				planduretion.setText(plans.get(i).getPlan_frequency());
				
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(con, userId, e, "Plan_Adapter", "getView()", "None");
			
		}

		return view;
	}

	
	}
