/*
 * A list adapter that shows each AppointmentPojo as a row with its date and time, clinic and
 * doctor, patient name and a "missed" checkbox. Ticking a box adds that appointment's id to
 * selectedAppts, which the activity reads through getSelectedAppts when submitting. Rows are
 * recycled through ViewHolder tags, so each bind restores the checkbox from selectedAppts. The box
 * is locked checked for appointments already missed and hidden for appointments dated after today
 * or whose allow_missed is "n".
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.AppointmentPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PatientApptAdapter extends BaseAdapter {
    private ArrayList<String> app_id_list;
    List<AppointmentPojo> appt_list;
    Activity con;
    private SharedPreferences PrefsU_Id;
    private String p_id;
    String S1;
    /**
     * One slot per position, sized in the constructor, holding the app id when that row is ticked
     * and "" when it is unticked.
     */
    private String[] strings;
    /**
     * Ids of the ticked rows, with no duplicates. The activity gets this same list object back
     * from getSelectedAppts.
     */
    ArrayList<String> selectedAppts = new ArrayList<String>();

    public PatientApptAdapter(Activity con, List<AppointmentPojo> appt_list, String p_id) {
        try {
            this.con = con;
            this.appt_list = appt_list;
            this.p_id = p_id;

            // If appt_list is null this throws, the catch only prints it, and strings stays null.
            strings = new String[appt_list.size()];

            PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
            // The user id is used only as the user argument of inserterror when an error is
            // logged.
            S1 = PrefsU_Id.getString("U_Id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getCount() {
        // Returns 0 if appt_list is null and size() throws.
        int leng = 0;
        try {
            leng = appt_list.size();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, S1, e, "PatientApptAdapter", "getCount()", "None");
        }
        return leng;
    }

    @Override
    public Object getItem(int i) {
        Object obj = null;
        try {
            obj = appt_list.get(i);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, S1, e, "PatientApptAdapter", "getItem()", "None");
        }
        return obj;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ViewHolder viewHolder;
        try {
            // A new row inflates the layout and stores its holder as the tag, and a recycled row
            // takes the holder back from that tag.
            if (vi == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) con.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.item_patient_appt_list, null);

                viewHolder.tv_date_time = (TextView) vi.findViewById(R.id.tv_date_time);
                viewHolder.tv_p_name = (TextView) vi.findViewById(R.id.tv_p_name);
                viewHolder.tv_name = (TextView) vi.findViewById(R.id.tv_name);
                viewHolder.chkbx_missed = (CheckBox) vi.findViewById(R.id.chkbx_missed);

                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) vi.getTag();
            }


            // A non-empty p_id means one patient was requested, so the per-row name is hidden.
            if (!p_id.equalsIgnoreCase("")) {
                viewHolder.tv_p_name.setVisibility(View.GONE);
            } else {
                viewHolder.tv_p_name.setVisibility(View.VISIBLE);
            }


            String date = appt_list.get(position).getApp_date_format();
            String f_time = appt_list.get(position).getApp_starttime();
            String t_time = appt_list.get(position).getApp_endtime();
            String cli_name = appt_list.get(position).getCli_name();
            String doc_name = appt_list.get(position).getDoc_name();
            String p_name = appt_list.get(position).getP_Name();

            // For example, a date D with times 10:00 and 10:30 gives "D / 10:00 to 10:30", and a
            // null field appears as "null".
            String date_time = String.valueOf(date + " / " + f_time + " to " + t_time);
            String name = String.valueOf("At " + cli_name + " (Dr. " + doc_name + ")");

            viewHolder.tv_date_time.setText(date_time);
            viewHolder.tv_name.setText(name);
            viewHolder.tv_p_name.setText(p_name);

            // Already-missed rows stay checked and disabled. Other rows take their state from
            // selectedAppts, because a recycled view may still show the last row's tick.
            if (appt_list.get(position).getMissed().equalsIgnoreCase("y")) {
                viewHolder.chkbx_missed.setChecked(true);
                viewHolder.chkbx_missed.setClickable(false);
                viewHolder.chkbx_missed.setEnabled(false);
            } else {
                // keep the user's selection when the row is redrawn
                viewHolder.chkbx_missed.setChecked(selectedAppts.contains(appt_list.get(position).getApp_Id()));
                viewHolder.chkbx_missed.setClickable(true);
                viewHolder.chkbx_missed.setEnabled(true);
            }

            if (appt_list.get(position).getAllow_missed().equalsIgnoreCase("n")) {
                viewHolder.chkbx_missed.setVisibility(View.GONE);
            } else {
                viewHolder.chkbx_missed.setVisibility(View.VISIBLE);
            }


            // Today's date, with zero days added, is formatted as dd/MM/yyyy so it can be compared
            // with the appointment date.
            Date d = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.DAY_OF_MONTH, +0);
            d = cal.getTime();

            String newstring = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            // getApp_Date must be year-month-day joined by "-", or this throws and the rest of the
            // bind, including the listener, is skipped for this row.
            String year = appt_list.get(position).getApp_Date().split("-")[0];
            String month = appt_list.get(position).getApp_Date().split("-")[1];
            String day = appt_list.get(position).getApp_Date().split("-")[2];

            // The parts are reordered to dd/MM/yyyy so both dates parse with the same format, and
            // the time of day is dropped, so an appointment today is not after today and can still
            // be ticked.
            String s1 = (String.valueOf(day + "/" + month + "/" + year));
            String s2 = newstring;

            // future appointments cannot be marked as missed
            if (sdf.parse(s1).after(sdf.parse(s2))
                    || appt_list.get(position).getAllow_missed().equalsIgnoreCase("n")) {
                viewHolder.chkbx_missed.setVisibility(View.GONE);
            } else {
                viewHolder.chkbx_missed.setVisibility(View.VISIBLE);
            }

            final ViewHolder finalViewHolder = viewHolder;
            // The listener is set again on every bind so that position matches the row now shown
            // in this view.
            viewHolder.chkbx_missed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When onClick fires, isChecked already reflects the new state, and the id
                        // is added only if it is not present.
                        if (finalViewHolder.chkbx_missed.isChecked()) {
                            finalViewHolder.chkbx_missed.setChecked(true);

                            if (!selectedAppts.contains(appt_list.get(position).getApp_Id())) {
                                selectedAppts.add(appt_list.get(position).getApp_Id());
                            }
                            strings[position] = appt_list.get(position).getApp_Id();

                        } else {
                            // remove(Object) drops the matching id string, and nothing changes if
                            // it is absent.
                            selectedAppts.remove(appt_list.get(position).getApp_Id());
                            finalViewHolder.chkbx_missed.setChecked(false);
                            strings[position] = "";
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(con, S1, e, "PatientApptAdapter", "getView()", "None");
                    }
                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(con, S1, e, "PatientApptAdapter", "getView()", "None");
        }

        return vi;
    }

    public ArrayList<String> getSelectedAppts() {
        return selectedAppts;
    }

    public class ViewHolder {
        TextView tv_date_time, tv_name, tv_p_name;
        CheckBox chkbx_missed;
    }
}
