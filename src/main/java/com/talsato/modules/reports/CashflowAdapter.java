/*
 * TURNS CASH-FLOW REPORT ENTRIES INTO LIST ROWS. EACH ROW SHOWS A FORMATTED DATE, A PRE-FORMATTED
 * AMOUNT, A ONE-LETTER TYPE CODE AND A Cr OR Dr MARK. CashflowReport BUILDS IT WITH THE PARSED
 * ENTRIES. EACH getView CALL INFLATES A NEW ROW, AND ERRORS ARE LOGGED WITH THE USER ID FROM
 * PREFERENCES.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.CashflowPojo;
import com.talsato.view.DateFormat;

import java.util.List;

//ADAPTER CLASS OF CASHFLOW LIST
@SuppressWarnings("ALL")
public class CashflowAdapter extends BaseAdapter {

    Activity con;
    List<CashflowPojo> cashflows;
    String userId;
    // SHARED PREFRENCES OBJECT
    private SharedPreferences PrefsU_Id;

    // CONSTRUCTOR OF ADAPTER CLASS
    public CashflowAdapter(Activity con, List<CashflowPojo> users) {
        try {
            this.con = con;
            this.cashflows = users;
            PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // USED ONLY AS THE USER ID PASSED TO ERROR LOGS.
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GET SIZE OF LIST
    @Override
    public int getCount() {
        int total = 0;
        try {
            // A NULL LIST IS LOGGED AND GIVES 0 ROWS.
            total = cashflows.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "CashflowAdapter", "getCount()", "None");
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            // AN OUT-OF-RANGE POSITION IS LOGGED AND null IS RETURNED.
            o = cashflows.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "CashflowAdapter", "getItem()", "None");
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        try {
            // convertView IS OVERWRITTEN BY A NEW ROW EACH TIME, SO NO TEXT IS CARRIED OVER FROM A
            // RECYCLED ROW.
            view = con.getLayoutInflater().inflate(R.layout.cashflow, null);
            TextView technical = (TextView) view.findViewById(R.id.cashflowcategr);
            TextView amt = (TextView) view.findViewById(R.id.Amount);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            TextView d_c = (TextView) view.findViewById(R.id.cr);

            DateFormat dtf = new DateFormat();
            technical.setText(dtf.format(cashflows.get(position).getRep_date().toString()));
            amt.setText(cashflows.get(position).getAmount_rs_format());

            // THE THREE CHECKS ARE INDEPENDENT AND TRIM THE TYPE FIRST. "i" GIVES Cr/I, "e" GIVES
            // Dr/E AND "p" GIVES Cr/P, SO " E " SHOWS Dr AND E. ANY OTHER TYPE LEAVES BOTH VIEWS
            // AS THE LAYOUT DEFINES THEM.
            if (cashflows.get(position).getTran_type().toString().trim().equalsIgnoreCase("i")) {
                d_c.setText("Cr");
                desc.setText("I");
            }

            if (cashflows.get(position).getTran_type().toString().trim().equalsIgnoreCase("e")) {
                d_c.setText("Dr");
                desc.setText("E");
            }

            if (cashflows.get(position).getTran_type().toString().trim().equalsIgnoreCase("p")) {
                d_c.setText("Cr");
                desc.setText("P");
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "CashflowAdapter", "getView()", "None");
        }
        // IF A FIELD THROWS, THE PARTLY FILLED ROW IS STILL RETURNED.
        return view;
    }
}
