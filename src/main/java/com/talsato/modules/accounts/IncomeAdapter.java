/*
 * Turns a list of IncomePojo records into ListView rows from incomelist_item, one row per record.
 * Each row shows the category, the formatted amount and the formatted date. Each method catches
 * its own exceptions and logs them with the user id read from preferences in the constructor, so a
 * failure gives 0 rows or a null item instead of a crash.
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
import com.talsato.pojo.IncomePojo;
import com.talsato.view.DateFormat;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {
    Activity context;
    List<IncomePojo> incomeList;
    private SharedPreferences PrefsU_Id;
    String userId;

    /**
     * Keeps the list reference it is given, so getCount and getView read whatever that list holds
     * when the view redraws.
     */
    public IncomeAdapter(Activity context, List<IncomePojo> incomeList) {
        try {
            this.context = context;
            this.incomeList = incomeList;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId=PrefsU_Id.getString("U_Id","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {

        // A null list makes size() throw; the exception is logged and 0 is returned, so the
        // ListView shows no rows.
        int size = 0;
        try {
            size = incomeList.size();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(context, userId, e, "IncomeAdapter", "getCount()", "None");
        }
        return size;
    }

    @Override
    public Object getItem(int i) {
        Object object = null;
        try {
            object = incomeList.get(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(context, userId, e, "IncomeAdapter", "getItem()", "None");
        }
        return object;
    }

    @Override
    public long getItemId(int i) {

        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        try {
            // A new row is inflated on every call and the recycled view is not reused, so nothing
            // carries over from an earlier row.
            view = context.getLayoutInflater().inflate(R.layout.incomelist_item, null);

            TextView incomecategory = (TextView) view.findViewById(R.id.incomecategory);
            TextView incomeamount = (TextView) view.findViewById(R.id.incomeamount);
            TextView incomedate = (TextView) view.findViewById(R.id.incomedate);

            DateFormat df = new DateFormat();

            // TextUtils.isEmpty treats null as empty. For example, category "Fees" with info
            // "Deposit" shows "Fees, Deposit", and with empty info just "Fees".
            if(TextUtils.isEmpty(incomeList.get(i).getI_Addition_Info()))
                incomecategory.setText(incomeList.get(i).getI_Category());
            else
                incomecategory.setText(incomeList.get(i).getI_Category() + ", " + incomeList.get(i).getI_Addition_Info());
            incomeamount.setText(incomeList.get(i).getI_amount_rs_format());
            incomedate.setText(incomeList.get(i).getDate_format());
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(context, userId, e, "IncomeAdapter", "getView()", "None");
        }
        // If an exception occurs, the method returns whatever view it has by then: the passed-in
        // view if inflation failed, or a partly filled row.
        return view;
    }
}
