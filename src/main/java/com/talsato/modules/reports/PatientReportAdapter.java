/*
 * Lists patients from PatientReportPojo entries. Each row shows the outstanding balance when the
 * constructor's out string equals "out" ignoring case, and the professional fees otherwise. When
 * its send icon is visible, tapping it opens an SMS preview built from the patient name, balance
 * and values stored in preferences. Confirming the preview posts a reminder for that patient id to
 * payment_reminder.php through GetResponseFromAPI. getCount and getItem log failures and fall back
 * to 0 or null.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.PatientReportPojo;
import com.talsato.view.Now;

import java.util.HashMap;
import java.util.List;

public class PatientReportAdapter extends BaseAdapter {

    Activity activity;
    List<PatientReportPojo> reports;
    /**
     * Chooses which amount each row shows and whether reminders are offered. getView calls
     * equalsIgnoreCase on it, so a null value makes every row fail into the catch path.
     */
    String out;
    private SharedPreferences PrefsU_Id;
    String userId;
    /**
     * Failures are only printed, leaving fields null for the later catch paths to handle.
     */
    public PatientReportAdapter(Activity activity, List<PatientReportPojo> reports, String out) {
        try
        {
        this.activity = activity;
        this.reports = reports;
        this.out = out;
        PrefsU_Id = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = PrefsU_Id.getString("U_Id", "");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null list throws inside size(); it is logged and 0 is returned.
     */
    public int getCount() {
        int size = 0;
        try {

            size = reports.size();
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientReportAdapter","getCount()","None");
        }
        return size;
     }

    /**
     * A position out of range is logged and yields null.
     */
    public Object getItem(int position) {
        Object object = null;
        try {

            object = reports.get(position);
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientReportAdapter","getItem()","None");
        }
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row is inflated on every call, so hiding the send icon on one row cannot affect
     * another.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            convertView = activity.getLayoutInflater().inflate(
                    R.layout.patientreportlist, null);

            TextView name=(TextView) convertView.findViewById(R.id.cashflowcategr);
            TextView amount=(TextView) convertView.findViewById(R.id.Amount);
            ImageView send=(ImageView) convertView.findViewById(R.id.sendreminder);

            // The reminder is only offered for outstanding dues and for the country code "IN"
            if(!out.equalsIgnoreCase("out"))
            {
                send.setVisibility(View.GONE);
            }
            if(!PrefsU_Id.getString(Global_Variable_Methods.country_code,"").equalsIgnoreCase("IN"))
            {
                send.setVisibility(View.GONE);
            }
            // The listener is attached even when the icon is hidden; a GONE view cannot be tapped,
            // so it has no effect there.
            send.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        final Dialog dialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.sms_popup);

                        TextView popupmessage=(TextView) dialog.findViewById(R.id.smspopupmessahe);

                        TextView popupheader=(TextView) dialog.findViewById(R.id.smspopupheader);
                        popupheader.setText("SMS for patient");

                        Button smspopupok=(Button) dialog.findViewById(R.id.smspopupok);
                        Button smspopupcancel=(Button) dialog.findViewById(R.id.smspopupcancel);
                        // Clearing the transformation method shows the button labels as written,
                        // without the theme's capitalisation.
                        smspopupok.setTransformationMethod(null);
                        smspopupcancel.setTransformationMethod(null);
                        // Preferences are reopened at click time, so the message uses the currency
                        // symbol and doctor name stored then.
                        PrefsU_Id = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                        // Example: balance "1200" with currency symbol "$" gives "outstanding
                        // payment of $1200/-". Without a stored doc_title, the sign-off is "Dr. "
                        // followed by the stored DocName.
                        String sms="Dear "+reports.get(position).getP_name()+",\n\n"
                                +"You have an outstanding payment of "+PrefsU_Id.getString(Global_Variable_Methods.currency_symbol,
                                "")+reports.get(position).getBalance()+"/-. Kindly clear the dues.\n"
                                +"Disregard this message if you have already made the payment.\n"
                                +"For any queries please contact[clinic phone no].\n\n"
                                +"-Regards,\n"+PrefsU_Id.getString("doc_title", "Dr. ") +PrefsU_Id.getString("DocName", "");
                        popupmessage.setText(sms);
                        dialog.show();

                        smspopupcancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {

                                    dialog.cancel();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        smspopupok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {

                                    HashMap<String, String> param = new HashMap<String, String>();
                                    // The patient id is trimmed before it is sent with action
                                    // "reminder".
                                    param.put("id", reports.get(position).getP_Id().trim());
                                    param.put("action", "reminder");
                                    OtstandingPatientDues.check = "adapter";
                                    GetResponseFromAPI myCall = new GetResponseFromAPI(activity, "payment_reminder.php", param, "payment_reminder", true);
                                    myCall.execute();
                                    // The preview closes once execute() has returned.
                                    dialog.cancel();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            name.setText(reports.get(position).getP_name());
            // Both amount fields must be integer strings: "2500" becomes Now.numberformat(2500). A
            // non-numeric value throws and is logged, leaving the name shown and the amount blank.
            if(out.equalsIgnoreCase("out")) {

                amount.setText(Now.numberformat(Integer.parseInt(reports.get(position).getBalance())));
            }
            else {

                amount.setText(Now.numberformat(Integer.parseInt(reports.get(position).getPv_professional_fees())));
            }
        }
        catch (Exception e){
            Global_Variable_Methods.inserterror(activity,userId,e,"PatientReportAdapter","getView()","None");
        }
        return convertView;
    }
}
