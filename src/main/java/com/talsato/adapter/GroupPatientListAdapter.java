/*
 * Lists patients as "name - mobile" rows with a check box, and keeps the ids of checked patients
 * for the caller. getView binds each row from alllist and restores its check state from
 * selectedPatientId, so ticks survive scrolling and view reuse. getFilter narrows alllist by a
 * text constraint, first saving the full list in orig so every later search runs over the whole
 * set. Because selection is kept by patient id rather than by position, ticks also survive
 * filtering. Failures in the list callbacks and the filter are logged through
 * Global_Variable_Methods.inserterror, and the method returns its default.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.reports.PatientPaymentReport;
import com.talsato.pojo.PatientPojo;

import java.util.ArrayList;
import java.util.List;

public class GroupPatientListAdapter extends BaseAdapter implements Filterable{
	Activity context;
	/**
	 * Rows currently shown; replaced by the filter's result on each publish.
	 */
	List<PatientPojo> alllist;
	/**
	 * Full unfiltered list, captured from alllist on the first filter run and not reassigned after
	 * that.
	 */
	private java.util.List<PatientPojo> orig;
	/**
	 * Scratch field that each getView call overwrites with the text of the row it binds.
	 */
	String  name = "";
	/**
	 * Ids of checked patients; getSelectedPatientId returns this same list object, so the caller
	 * also sees later ticks.
	 */
	private ArrayList<String> selectedPatientId = new ArrayList<String>();
	private ArrayList<String> pidlist = new ArrayList<String>();
	public GroupPatientListAdapter(Activity context, List<PatientPojo> alllist) {
		this.context = context;
		this.alllist = alllist;
		
	}

	@Override
	public int getCount() {
		// Starts at 0 so that a failing size call, for instance after the filter has published a
		// null list, leaves the list empty.
		int i =0;
		try{
			i = alllist.size();
			
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, PatientPaymentReport.S1,e,"AddPatientGroup","getCount()","None");
		}
		return i;
	}

	

	@Override
	public Object getItem(int i) {
		Object result = null;
		try{
			result = alllist.get(i);
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, PatientPaymentReport.S1,e,"AddPatientGroup","getItem()","None");
		}
		
		return result;
	}

	

	@Override
	public long getItemId(int i) {
		// Row ids are just positions, so they change when filtering changes which rows are shown.
		return i;
	}

	
	public  class ViewHolder
	{
	   TextView clinicname;
	  
	   CheckBox chkbx;
	  
	}
	@Override
	 public View getView(final int position, View view, ViewGroup parent) {
		
		View vi = view;
		try{
			final ViewHolder viewholder;
		// A new row is inflated only when no recycled view is given; the holder is kept in the
		// view's tag so later binds skip findViewById.
		if (vi == null) {
			viewholder = new ViewHolder();
			LayoutInflater vi1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			vi = vi1.inflate(R.layout.patient_list_item,
					null);
			viewholder.clinicname = (TextView) vi.findViewById(R.id.patient_name); 
			viewholder.chkbx = (CheckBox) vi.findViewById(R.id.chkbx_patientlist); 
			
			vi.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) vi.getTag();
		
		}
		
		String  pname   = alllist.get(position).getP_Name();
		
		// Names over 15 characters are cut to the first 15 plus an ellipsis, e.g. an 18-letter
		// "ABCDEFGHIJKLMNOPQR" becomes "ABCDEFGHIJKLMNO...".
		if(alllist.get(position).getP_Name().length() > 15)
		{
			pname = pname.substring(0,15) + "...";
			
		} 
		
		name =pname +" - "+alllist.get(position).getP_Mobile_No();
	
		viewholder.clinicname.setText(name);
		// The listener is set on every bind because it captures this row's position; otherwise a
		// recycled check box would act on the patient it showed before.
		viewholder.chkbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state; checking adds the id and unchecking removes one copy of it.
                if (viewholder.chkbx.isChecked()) {
                	viewholder.chkbx.setChecked(true);
                	selectedPatientId.add(alllist.get(position).getP_Id());
                	
                } else {
                	selectedPatientId.remove(alllist.get(position).getP_Id());
                	viewholder.chkbx.setChecked(false);
                }

            }
        });
		
		// Runs after the listener is set so the recycled box shows this patient's saved state
		// rather than the previous row's; setChecked does not fire the click listener.
		viewholder.chkbx.setChecked(selectedPatientId.contains((alllist.get(position).getP_Id())));
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, PatientPaymentReport.S1,e,"AddPatientGroup","getView()","None");
		}
		return vi;
	}
	
	@Override
	public Filter getFilter() {

	       return new Filter() {

	    	   @SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                final FilterResults oReturn = new FilterResults();
	                final List<PatientPojo> results = new ArrayList<PatientPojo>();
	               try{
	            	   
	            	   // The first filter run keeps the full list in orig; later runs search orig,
	            	   // so widening a search brings rows back.
	            	   if (orig == null)
		                    orig = alllist;
		                // With a null constraint, values stays unset, so publishResults assigns
		                // null and getCount then reports 0.
		                if (constraint != null) {
		                    if (orig != null && orig.size() > 0) {
		                        for (final PatientPojo g : orig) {
		                        	// The match is a case-insensitive substring test on "name -
		                        	// mobile", so typing "98" matches any patient whose mobile or
		                        	// name contains 98.
		                        	if((g.getP_Name() +" - " + g.getP_Mobile_No()).toLowerCase().contains(constraint.toString().toLowerCase()))
		                            results.add(g);
		                        }
		                    }
		                    oReturn.values = results;
		                }
	            	   
	            	   
	               }catch(Exception e)
	               {
	            	   Global_Variable_Methods.inserterror(context, PatientPaymentReport.S1,e,"AddPatientGroup","filter()","None");
	            	   
	               }
	                return oReturn;

	            }

	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint,
	                    FilterResults results) {

	               try{
	            	   // values is either the ArrayList built in performFiltering or null, so the
	            	   // cast holds.
	            	   alllist = (ArrayList<PatientPojo>) results.values;
                    notifyDataSetChanged(); 
	               }catch(Exception e){
	            	   Global_Variable_Methods.inserterror(context, PatientPaymentReport.S1,e,"AddPatientGroup","PublishResult()","None");
	            	   
	               }
	            }
	        };
	    }
	

	
	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
	
	public ArrayList<String>getSelectedPatientId(){
		
		
		return selectedPatientId;
	}



}
