/*
 * Supplies list rows for a list of PatientPojo, one row per patient, showing the name followed by
 * a hyphen and the patient number when the number is non-empty. The list passed in is kept by
 * reference, so later changes to it appear after notifyDataSetChanged.
 */
package com.talsato.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.GCMIntentService;
import com.talsato.R;
import com.talsato.pojo.PatientPojo;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseAdapter {
    Activity con;

    List<PatientPojo> patientList;
    TextView patient_name;
    private TextView tv_patientname;
    private String loginDocId;

    public PatientAdapter(Activity con, ArrayList<PatientPojo> patientlist) {
        this.con = con;
        this.patientList = patientlist;
        // The MyPrefs handle is stored in GCMIntentService's static field, replacing whatever it
        // held, before the doctor id is read.
        GCMIntentService.PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
        loginDocId = GCMIntentService.PrefsU_Id.getString("U_Id", "");
    }

    @Override
    public int getCount() {
        return patientList.size();
    }

    @Override
    public Object getItem(int position) {
        return patientList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            convertView = con.getLayoutInflater().inflate(R.layout.patientdetail, parent, false);
            tv_patientname = (TextView) convertView.findViewById(R.id.tv_patientname);
            // A patient with number 12 shows as name-12; a null number throws, the stack trace is
            // printed, and the inflated row is returned without text.
            if(patientList.get(position).getP_no().isEmpty()){
                tv_patientname.setText(patientList.get(position).getP_Name());
            }else{
                tv_patientname.setText(patientList.get(position).getP_Name() + "-" + patientList.get(position).getP_no());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
