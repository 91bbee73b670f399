/*
 * Lists treatments with a name, a fee and a dental-chart checkbox, which is made visible only for
 * users whose stored specializations include Dentist. The constructor may append a blank entry to
 * the caller's list, and getView rereads the preferences for every row. Failures in getCount,
 * getItem and getView are logged through inserterror.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.TreatmentPojo;

import java.util.List;

public class TreatmentAdapter extends BaseAdapter {
    List<TreatmentPojo> treatments;
    Activity con;
    String[] spec;
    private SharedPreferences PrefsU_Id;
    String userId;

    public TreatmentAdapter(Activity con, List<TreatmentPojo> treatments) {
        this.con = con;
        this.treatments = treatments;
        // Lists longer than eight get one blank entry appended to the caller's own list object, so
        // 9 treatments show as 10 rows. The blank row's empty name hides its checkbox, and its
        // empty amount leaves the fee unset.
        if (treatments.size() > 8) {
            TreatmentPojo treat = new TreatmentPojo();
            treat.setDental_chart("n");
            treat.setCli_name("");
            treat.setTreatment_name("");
            treat.setAmount("");
            treatments.add(treat);
        }
        PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
        userId = PrefsU_Id.getString("U_Id", "");
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = treatments.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TreatmentAdapter", "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            object = treatments.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TreatmentAdapter", "getItem()", "None");
        }
        return object;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View vi, ViewGroup arg2) {
        try {
            LayoutInflater inflater = con.getLayoutInflater();
            vi = inflater.inflate(R.layout.list_treatment, null);
            TextView name = (TextView) vi.findViewById(R.id.treatlistname);
            TextView fees = (TextView) vi.findViewById(R.id.treatlistamount);
            CheckBox chk = (CheckBox) vi.findViewById(R.id.treatlistcheck);
            PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
            spec = PrefsU_Id.getString("Specialization", "").split(",");
            // Matching is exact apart from case, so "dentist,Surgeon" shows the checkbox but "
            // Dentist" with a leading space does not. If nothing matches, the layout's visibility
            // stands.
            for (int s = 0; s < spec.length; s++) {
                if (spec[s].equalsIgnoreCase("Dentist")) {
                    chk.setVisibility(View.VISIBLE);
                }
            }
            // Only a "y" flag changes the checkbox, and no listener writes the box back to the
            // item.
            if (treatments.get(position).getDental_chart().equalsIgnoreCase("y")) {
                chk.setChecked(true);
            }
            name.setText(treatments.get(position).getTreatment_name());
            // This runs after the Dentist check, so an empty name hides the checkbox even for
            // dentists.
            if (treatments.get(position).getTreatment_name().equalsIgnoreCase("")) {
                chk.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(treatments.get(position).getAmount())) {
                // The fee is the symbol stored under the key in currency_symbol followed by the
                // amount, so a stored "$" and an amount of "500" show "$500".
                fees.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + treatments.get(position).getAmount());
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "TreatmentAdapter", "getView()", "None");
        }
        return vi;
    }


}
