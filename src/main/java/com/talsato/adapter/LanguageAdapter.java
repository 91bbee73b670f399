/*
 * Shows each language's display name in a single-line list row, and maps a language code back to
 * its row position. Rows reuse recycled views through a holder kept under a keyed tag. The user id
 * read from the "MyPrefs" preferences is passed along with every logged failure.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.LanguagePojo;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
	Activity context;
	List<LanguagePojo> langageList;
	private SharedPreferences PrefsU_Id;
	String userId;
	
	
	public LanguageAdapter(Activity context, List<LanguagePojo> alllist) {
		this.context = context;
		this.langageList = alllist;
		PrefsU_Id = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE); 
		// Empty string when no id is stored; used only when logging errors.
		userId = PrefsU_Id.getString("U_Id", "");
	}

	@Override
	public int getCount() {
		int i =0;
		try{
			i = langageList.size();
			
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"LanguageAdapter","getCount()","None");
		}
		return i;
	}

	

	@Override
	public Object getItem(int i) {
		Object result = null;
		try{
			result = langageList.get(i);
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"LanguageAdapter","getItem()","None");
		}
		
		return result;
	}

	

	@Override
	public long getItemId(int i) {
		return i;
	}

	
	public static class ViewHolder
	{
	   TextView language;
	}
	
	@Override
	 public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewholder = null;
		View vi = view;
		try{
			
		if (vi == null) {
			viewholder = new ViewHolder();
			LayoutInflater vi1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			vi = vi1.inflate(android.R.layout.simple_list_item_1,
					null);
		
			viewholder.language = (TextView) vi.findViewById(android.R.id.text1); 
			
			
			// Stored under a resource-id key rather than the plain tag, so getView must read it
			// back with the same key.
			vi.setTag(R.string.label_ro_tag, viewholder);
		} else {
			viewholder = (ViewHolder) vi.getTag(R.string.label_ro_tag);
		}
		
		
		
		String name =langageList.get(position).getLanguage();	
		viewholder.language.setText(name);
		
		
		
		
		}catch(Exception e){
			Global_Variable_Methods.inserterror(context, userId,e,"LanguageAdapter","getView()","None");
		}
		return vi;
	}
	
	
	/**
	 * Linear, case-insensitive search on the language code that returns the first matching index,
	 * so "FR" finds a "fr" entry; an unknown code returns 0, which makes callers fall back to the
	 * first language.
	 */
	public int getPositionofLang(String Langcode)
	{
		for(int i=0;i<langageList.size();i++)
		{
			
			if(langageList.get(i).getLang_code().equalsIgnoreCase(Langcode))
			{
				return i;
			}
		}
		return 0;
	}
}
