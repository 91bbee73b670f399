/*
 * Feeds a list of DoctorPojo items to a spinner or list view, showing each doctor as first name
 * and last name joined by a space. A row reuses the recycled view when one is passed in and
 * rewrites only the name text. Failures in the count, item and view methods are logged through
 * Global_Variable_Methods.inserterror, which receives the context cast to Activity.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.reports.PatientPaymentReport;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;

import java.util.List;

public class DoctorAdapterTobeTreatedBy extends BaseAdapter{

    Context context;
    List<DoctorPojo> list;
    List<ClinicPojo> alllist;
    boolean  isForList=false;

    public DoctorAdapterTobeTreatedBy(Context context, List<DoctorPojo> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list is caught and logged, which gives a count of 0.
        int count=0;
        try
        {
            count=list.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror((Activity) context, PatientPaymentReport.S1, e, "DoctorAdapterTobeTreatedBy", "getCount()", "None");
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object o=null;
        try
        {
            o=list.get(i);

        }catch (Exception e)
        {
            Global_Variable_Methods.inserterror((Activity) context,PatientPaymentReport.S1,e,"DoctorAdapterTobeTreatedBy","getItem()","None");
        }
        return o;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent)
    {
        View v = view;
        try
        {

            // Inflates only when no recycled view is given; because a row sets just one text, a
            // reused row needs nothing else reset.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.spinner_item_textview, null);
            }
            TextView SalespersonName = (TextView) v.findViewById(R.id.doc_name);
            // For example, first name A and last name B give "A B", and a null part is printed as
            // the text "null".
            String salespersoningetview = list.get(i).getDoc_First_Name()+ " " + list.get(i).getDoc_Last_Name();
            SalespersonName.setText(salespersoningetview);
        }catch(Exception e)
        {
            Global_Variable_Methods.inserterror((Activity) context, PatientPaymentReport.S1, e, "DoctorAdapterTobeTreatedBy", "getView()", "None");
        }
        return v;
    }

}
