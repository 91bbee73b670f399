/*
 * Binds ExpensePojo rows into the cash-flow list and feeds the report's running totals as rows are
 * displayed. getView inflates a fresh row on every call and writes the formatted date and amount.
 * It labels income rows "Cr", and expense rows "Dr" with "E". The totals in CashflowReport include
 * only rows that have been bound at least once.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ExpensePojo;
import com.talsato.view.DateFormat;
import com.talsato.view.Now;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for cash-flow rows. The first bind of each row also adds its amount to
 * CashflowReport.income for type "i" or to CashflowReport.expense for type "e".
 */
public class cashflowexpanseadapter extends BaseAdapter {
    Activity activity;
    List<ExpensePojo> expenseList;
    private SharedPreferences PrefsU_Id;
    String userId;
    /**
     * Kept per adapter instance, so a new adapter starts empty and its rows count again toward the
     * static totals.
     */
    private final Set<Integer> countedPositions = new HashSet<Integer>();

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public cashflowexpanseadapter(Activity activity, List<ExpensePojo> userList) {

        try {
            this.activity = activity;
            this.expenseList = userList;
            PrefsU_Id = activity.getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Stays 0 if the list is null, with the error logged.
        int count = 0;
        try {
            count = expenseList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(activity, userId, e, "cashflowexpanseadapter",
                    "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an index outside the list, after logging the error.
        Object obj = null;
        try {
            obj = expenseList.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(activity, userId, e, "cashflowexpanseadapter",
                    "getItem()", "None");
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // convertView is ignored and a new row is inflated each time, so no recycled row can
            // keep "Cr", "Dr" or "E" from another entry.
            convertView = activity.getLayoutInflater().inflate(R.layout.cashflow, null);
            TextView categ = (TextView) convertView.findViewById(R.id.cashflowcategr);
            TextView amount = (TextView) convertView.findViewById(R.id.Amount);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            TextView dat = (TextView) convertView.findViewById(R.id.cr);
            DateFormat d1 = new DateFormat();
            categ.setText(d1.format(expenseList.get(position).getRep_date()));
            // The amount must be a whole-number string; "12.5" throws before the position is
            // recorded, so the row is not counted and is tried again on the next bind.
            amount.setText(Now.numberformat(Integer.parseInt(expenseList.get(position).getAmount())));
            // add returns true only the first time this adapter sees this position.
            boolean firstBind = countedPositions.add(position);
            if (expenseList.get(position).getType().toString().trim().equalsIgnoreCase("i")) {

                // Only the first bind of a row adds its amount to the total.
                if (firstBind) {
                    // For rows ("i", 500) and ("e", 200), income gains 500 and expense 200;
                    // scrolling row 0 back into view adds nothing more.
                    CashflowReport.income = CashflowReport.income + Integer.parseInt(expenseList.get(position).getAmount());
                }
                dat.setText("Cr");
            }
            // A type other than "i" or "e" adds nothing and leaves the layout's default labels.
            if (expenseList.get(position).getType().toString().trim().equalsIgnoreCase("e")) {

                if (firstBind) {
                    CashflowReport.expense = CashflowReport.expense + Integer.parseInt(expenseList.get(position).getAmount());
                }
                dat.setText("Dr");
                desc.setText("E");
            }
        } catch (Exception ex) {
            Global_Variable_Methods.inserterror(activity, userId, ex, "cashflowexpanseadapter",
                    "getView()", "None");
        }
        return convertView;
    }
}
