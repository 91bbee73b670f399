/*
 * Shows a list of referred doctors with their name, mobile, payment status and amount, colouring
 * the status text by the colour code each entry carries. Each row is inflated fresh from
 * my_reward_friend_list and filled straight from the friends list. Failures are logged with the
 * user id from the "MyPrefs" preferences.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.DoctorPojo;

import java.util.List;

public class MyRewardAdapter extends BaseAdapter {

	Activity con;
	List<DoctorPojo> friends;
	private AlertDialog mAlertDialog1;
	private SharedPreferences PrefsU_Id;
	String userId;
    public MyRewardAdapter(Activity con, List<DoctorPojo> str) {
		super();
		// The preference read is guarded, so a failure here is logged instead of aborting
		// construction; userId then stays null.
		try{
			this.con = con;
			this.friends = str;
			
			PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
			userId = PrefsU_Id.getString("U_Id", "");
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "MyRewardAdapter", "MyRewardAdapter()", "None");
		}
	}

	@Override
	public int getCount() {
		// Stays 0 when friends is null, so the list shows no rows instead of crashing.
		int countService = 0;
		try{
		countService = friends.size();
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "MyRewardAdapter", "getCount()", "None");
		}
		return countService;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try{
			
			object = friends.get(position);
			
		}catch(Exception e){
			Global_Variable_Methods.inserterror(con, userId, e, "MyRewardAdapter", "getItem()", "None");
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		try {
           
				// convertView is ignored and a new row is inflated on every call, so no holder is
				// needed.
				convertView = con.getLayoutInflater().inflate(
						R.layout.my_reward_friend_list, null);
				TextView frnd_name = (TextView)convertView.findViewById(R.id.friend_name);		
				TextView frnd_status = (TextView)convertView.findViewById(R.id.friend_status);	
				TextView frnd_mobile = (TextView)convertView.findViewById(R.id.friend_mobileno);
				TextView frnd_amnt = (TextView)convertView.findViewById(R.id.friend_points);
								
				frnd_name.setText(friends.get(position).getDoc_Name());
				frnd_mobile.setText(friends.get(position).getDoc_Mobile());
				frnd_status.setText(friends.get(position).getDoc_paystatus());
				// Color.parseColor throws on an unknown or malformed code; the catch then logs it,
				// and the row is returned without its amount set.
				frnd_status.setTextColor(Color.parseColor((friends.get(position).getColor_code())));
				frnd_amnt.setText(friends.get(position).getAmount());							
			
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(con, userId, e, "MyRewardAdapter", "getView()", "None");
			
		}

		return convertView;
	}

	
	}
