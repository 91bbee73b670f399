/*
 * Shows each clinic with a spinner for its letterhead choice and controls to pick or clear a
 * letterhead image. getView binds the clinic name, shows either the stored bitmap with a close
 * icon or a pick button, and wires up the spinner and both buttons. Picking hands off to
 * Preference.selectImage with the row position. Closing clears the clinic's bitmap and
 * Preference.ba1 and rebinds the list, so the row falls back to the pick button. Failures are
 * logged with the user id from "MyPrefs".
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.activity.Preference;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicPojo;

import java.util.ArrayList;
import java.util.List;

public class PreferenceClinicListAdapter extends BaseAdapter {
	Activity context;
	List<ClinicPojo> alllist;
	/**
	 * Scratch field that each bind overwrites with the last clinic name shown.
	 */
	String  tv_name = "";
	CheckBox chkbx_cliniclist;
	private SharedPreferences PrefsU_Id;
	String userId;
	
	public PreferenceClinicListAdapter(Activity context, List<ClinicPojo> alllist) {
		this.context = context;
		this.alllist = alllist;
		PrefsU_Id = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
		userId = PrefsU_Id.getString("U_Id", "");
		
	}

	@Override
	public int getCount() {
		int i =0;
		try{
			i = alllist.size();
			
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"ClinicList","getCount()","None");
		}
		return i;
	}

	

	@Override
	public Object getItem(int i) {
		Object result = null;
		try{
			result = alllist.get(i);
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"ClinicList","getItem()","None");
		}
		
		return result;
	}

	

	@Override
	public long getItemId(int i) {
		return i;
	}

	
	public static class ViewHolder
	{
	   TextView tv_clinic_name;
	   LinearLayout ll_lh;
	   Spinner sp_lh_options;
	   Button btn_lh;
	   /**
	    * Static, so it holds the letterhead view of whichever row was inflated last; the bitmap
	    * below is set through findViewById on the current row instead.
	    */
	   public static ImageView iv_lh;
	   FrameLayout fl_lh_logo_preference;
	   ImageView iv_close_preference;
	}
	@Override
	 public View getView(final int position, View view, final ViewGroup viewGroup) {
		ViewHolder viewHolder;
		View vi = view;
		try{
			ClinicPojo clinicpojo = alllist.get(position);
		if (vi == null) {
			viewHolder = new ViewHolder();
			LayoutInflater vi1 = (LayoutInflater) context
					
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			vi = vi1.inflate(R.layout.cliniclist_preference,
					null);
			viewHolder.ll_lh = (LinearLayout) vi.findViewById(R.id.ll_letterhead_preference); 
			viewHolder.tv_clinic_name = (TextView) vi.findViewById(R.id.tv_clinic_name_preference); 
			viewHolder.sp_lh_options = (Spinner) vi.findViewById(R.id.sp_lh_option_preference); 
			viewHolder.btn_lh = (Button) vi.findViewById(R.id.btn_letterehead_preference); 
			ViewHolder.iv_lh = (ImageView) vi.findViewById(R.id.iv_letterehead_preference); 
			viewHolder.fl_lh_logo_preference = (FrameLayout) vi.findViewById(R.id.fl_lh_logo_preference); 
			viewHolder.iv_close_preference = (ImageView) vi.findViewById(R.id.iv_close_preference); 
			// Kept under a resource-id key, so the read below must use the same key.
			vi.setTag(R.string.label_ro_tag, viewHolder);
		} else {
			viewHolder = (ViewHolder) vi.getTag(R.string.label_ro_tag);
		}
		
		
		
		// Backticks in the stored name are shown as apostrophes, e.g. Dr`s Clinic becomes Dr's
		// Clinic.
		tv_name =alllist.get(position).getCli_name().replace("`", "'");	
		viewHolder.tv_clinic_name.setText(tv_name);
		
		
		// Option order matters: the spinner listener tests positions 0, 1 and 2 against this list.
		ArrayList<String> lhoptions = new ArrayList<>();
		lhoptions.add("Default");
		lhoptions.add("Blank Space");
		lhoptions.add("My Letterhead");

		
		// A stored bitmap replaces the pick button with the image frame; without one the button
		// shows and the frame hides, so a recycled row never keeps another clinic's state.
		if(clinicpojo.getLhimage() != null)
		{
			Bitmap imageBitmap   = clinicpojo.getLhimage();
            ((ImageView) vi.findViewById(R.id.iv_letterehead_preference)).setImageBitmap(imageBitmap);
            viewHolder.btn_lh.setVisibility(View.GONE);
            viewHolder.fl_lh_logo_preference.setVisibility(View.VISIBLE);
		}
		else
		{
            viewHolder.btn_lh.setVisibility(View.VISIBLE);
            viewHolder.fl_lh_logo_preference.setVisibility(View.GONE);
		}
		
		// A new spinner adapter and listener are built on each bind, so the options and the
		// captured holder belong to this row.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1, lhoptions);
		viewHolder.sp_lh_options.setAdapter(adapter);
		
		viewHolder.sp_lh_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
		     	String selectedFromList = (String) (adapter.getItem(position));
		        // "Default" and "My Letterhead" need an image, "Blank Space" hides the picker
		        if(position == 0 || position == 2)
		        {
		        	// The button label follows the choice: "Image" for My Letterhead, "Logo" for
		        	// Default.
		        	if(position == 2)
		        	{
		        		viewHolder.btn_lh.setText("Image");
		        	}else
		        	{
		        		viewHolder.btn_lh.setText("Logo");
		        	}
		        	viewHolder.ll_lh.setVisibility(View.VISIBLE);
		        }else
		        {
		        	viewHolder.ll_lh.setVisibility(View.GONE);
		        }
		        	
		        
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }

		});
		
		viewHolder.btn_lh.setOnClickListener(new View.OnClickListener() { 
	           @Override
	            public void onClick(View v) {
	              
	        	   // Passes the row index captured from getView, not a spinner index.
	        	   Preference.selectImage(context,position);
	           }
	    });
		
		viewHolder.iv_close_preference.setOnClickListener(new View.OnClickListener() { 
	           @Override
	            public void onClick(View v) {
	              viewHolder.fl_lh_logo_preference.setVisibility(View.GONE);
	              viewHolder.btn_lh.setVisibility(View.VISIBLE);
	              // Clears both the shared Preference.ba1 value and this clinic's bitmap, then
	              // rebinds so the row takes the no-image branch above.
	              Preference.ba1 = "";
	              alllist.get(position).setLhimage(null);
	              notifyDataSetChanged();
	           }
	    });
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"ClinicList","getView()","None");
		}
		return vi;
	}
	
	
	
}
