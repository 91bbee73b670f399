/*
 * Adapts a list of ExpensePojo records into list rows, each showing the category (joined with the
 * remark when one exists), the formatted amount followed by "/-", and the formatted date. The user
 * id from "MyPrefs" is read only to tag the errors it logs.
 */
package com.talsato.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ExpensePojo;
import com.talsato.view.DateFormat;

import java.util.List;

public class ExpenseAdapter extends BaseAdapter  {
    Activity activity;
    List<ExpensePojo> str;
    private SharedPreferences PrefsU_Id;
    String userId;
    public ExpenseAdapter(Activity activity,List<ExpensePojo> str) {
        try{
            this.activity = activity;
            this.str = str;
            PrefsU_Id =activity. getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId=PrefsU_Id.getString("U_Id","");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public int getCount(){
        int n=0;
        try{
            // A null list throws here; the error is logged and the count stays 0, so the list
            // shows no rows.
            n=str.size();
        }catch(Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"ExpenseAdapter","getCount()","None");
        }
        return n;
    }
    @Override
    public Object getItem(int i) {
        Object o=null;
        try{
            // An out-of-range position is logged and returns null.
            o=str.get(i);
        }catch(Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"ExpenseAdapter","getItem()","None");
        }
        return o;
    }
    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try{
            // Inflates a fresh row on every call and ignores the recycled view, so each row is
            // built from scratch.
            view=activity.getLayoutInflater().inflate(R.layout.expenselist_item,null);
            TextView cateogry=(TextView)view.findViewById(R.id.expensecategory);
            TextView amt=(TextView)view.findViewById(R.id.expenseamount);
            TextView dat=(TextView)view.findViewById(R.id.expensedate);
            TextView tv = (TextView)view.findViewById(R.id.desc);
            DateFormat df=new DateFormat();
            // With an empty remark only the category shows; otherwise both appear, e.g. "Clinic
            // Rent, March rent".
            if(TextUtils.isEmpty(str.get(i).getE_Additional_Info())){
                cateogry.setText(str.get(i).getE_Category());
            }else{
                cateogry.setText(str.get(i).getE_Category()+", "+str.get(i).getE_Additional_Info());
            }
            // The already formatted amount gets the "/-" suffix, so "1,250" is shown as "1,250/-".
            amt.setText(str.get(i).getAmount_rs_format()+"/-");
            dat.setText(str.get(i).getRep_date_format());
        }catch(Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"ExpenseAdapter","getView()","None");
        }
        return view;
    }
}
