/*
 * Feeds a ListView with one row per DoctorReportPojo, each showing a formatted professional fee
 * and a name. The selecteddoc_id given at construction sets the row kind for the whole list. When
 * it is non-empty each row shows the patient name. Otherwise each row shows the doctor name and
 * the payment field is hidden. Failures inside getCount, getItem and getView are caught and passed
 * to Global_Variable_Methods.inserterror, with the user id read from the "MyPrefs" preferences.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.DoctorReportPojo;
import com.talsato.view.Now;

import java.util.List;

public class DoctorwiseFeesReportAdapter extends BaseAdapter {
    Activity con;
    List<DoctorReportPojo> reportList;
    String selecteddoc_id;
    private SharedPreferences PrefsU_Id;
    String userId;

    /**
     * If con is null the failure is only printed, which leaves userId null for every later error
     * report.
     */
    public DoctorwiseFeesReportAdapter(Activity con, List<DoctorReportPojo> reportList, String selecteddoc_id) {
        try {
            this.con = con;
            this.reportList = reportList;
            this.selecteddoc_id = selecteddoc_id;
            PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        try {
            // A null list makes size() throw; the error is logged and the count stays 0, so the
            // ListView shows no rows.
            size = reportList.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "DcotorwiseFeesReportAdapter", "getCount()", "None");
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            object = reportList.get(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "DoctorwiseFeesReportAdapter", "getItem()", "None");
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        try {

            LayoutInflater inflater = con.getLayoutInflater();
            // A new row is inflated on every call, which replaces the recycled view passed in.
            view = inflater.inflate(R.layout.doctorwisefeesreportlist, null);

            TextView name = (TextView) view.findViewById(R.id.docreportcategr);
            TextView amount = (TextView) view.findViewById(R.id.docreportAmount);
            TextView payment = (TextView) view.findViewById(R.id.docreportpayment);
            // The fee must be a plain integer string. A value like "12.5" or null throws before
            // the name is set, so that row keeps only the layout defaults.
            amount.setText(Now.numberformat(Integer.parseInt(reportList.get(position).getProfessional_fees())));

            // With a doctor selected each row is a patient; otherwise each row is a doctor
            if (!TextUtils.isEmpty(selecteddoc_id)) {
                name.setText(reportList.get(position).getP_name());
            } else {
                payment.setVisibility(View.GONE);
                name.setText(reportList.get(position).getDoctor_name());
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, userId, e, "DoctorwiseFeesReportAdapter", "getView()", "None");
        }

        return view;
    }
}
