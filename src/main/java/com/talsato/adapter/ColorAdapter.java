/*
 * Shows color swatches, each row tinting an image with the color string at that position. Each
 * method catches exceptions and reports them with the user id from "MyPrefs".
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter{

	Activity context;
	ArrayList<String> list;
	String userId;
	private SharedPreferences PrefsU_Id;
	
	public ColorAdapter(Activity context, ArrayList<String> list){
		this.context=context;
		this.list=list;
		PrefsU_Id= context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    userId=PrefsU_Id.getString("U_Id","");
	}
	
	@Override
	public int getCount() {
		// A null list gives 0 after the error is reported.
		int count=0;
		try {
			count=list.size();
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(context,
					userId, e, "ColorAdapter", "getCount()", "None");
		}
		return count;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for an index out of range.
		Object student=null;
		try {
			student=list.get(i);
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(context,
					userId, e, "ColorAdapter", "getItem()", "None");
		}
		return student;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int pos, View v, ViewGroup par) {
		
		View view = v;
		try {
			// Unlike the other adapters here, a recycled row is reused and only new rows are
			// inflated.
			if(view==null){
				
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				view= inflater.inflate(R.layout.item_color_code, null);
			}
			
			ImageView iv_apptcolorfordoc=(ImageView)view.findViewById(R.id.iv_apptcolorfordoc);
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything
			// else. In that case the error is reported and a recycled row keeps its previous tint.
			iv_apptcolorfordoc.setColorFilter((Color.parseColor(list.get(pos))));
		}  catch (Exception e) {
			Global_Variable_Methods.inserterror(context,
					userId, e, "ColorAdapter", "getView()", "None");
		}
		return view;
	
}
}
