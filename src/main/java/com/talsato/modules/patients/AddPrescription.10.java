package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.RxPojo;
import com.talsato.view.OnDataSendToActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Add Prescription
 */

@SuppressWarnings("deprecation")
public class AddPrescription extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,Filterable {

    /**
     * These eight lists are parallel: one medicine's fields sit at the same index in each, so
     * every add or remove must touch all of them at that position.
     */
    public ArrayList<String> arrMedId = new ArrayList<>();
    public ArrayList<String> arrPreId = new ArrayList<>();
    public ArrayList<String> arrMedication = new ArrayList<>();
    public ArrayList<String> arrDosageQty = new ArrayList<>();
    public ArrayList<String> arrDosageTime = new ArrayList<>();
    public ArrayList<String> arrSos = new ArrayList<>();
    public ArrayList<String> arrDuration = new ArrayList<>();
    public ArrayList<String> arrRemarks = new ArrayList<>();
    String[] id;
    List<RxPojo> prescription_list;
    private int j = 0;


    public ListView lv_prescription;

    public MedicineAdapter adapter;
    private Dialog dialog;
    static int TIME_PICKER_INTERVAL = 15;
    private static int mminute;
    private static int mhour;
    private static Date selecteddate_vital_dialog;


    /**
     * Medicine Adapter
     */

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public class MedicineAdapter extends BaseAdapter {

        Activity activity;
        List<String> medications;
        List<String> dosageQuantities;
        private SharedPreferences prefs;
        String userId;
        ImageView deleteIcon;

        public MedicineAdapter(Activity a, List<String> medications, List<String> dosageQuantities) {
            try {
                activity = a;
                this.medications = medications;
                this.dosageQuantities = dosageQuantities;
                prefs = a.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                userId = prefs.getString("U_Id", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            int k = 0;

            try {
                k = medications.size();
            } catch (Exception e3) {
                Global_Variable_Methods.inserterror(activity, userId, e3, "MedicineAdapter", "getCount()", "None");

            }
            return k;

        }

        public Object getItem(int position) {
            Object o = null;
            try {
                o = medications.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(activity, userId, e, "MedicineAdapter", "getItem()", "None");

            }
            return o;
        }

        public long getItemId(int position) {
            return position;
        }

        // A new row is inflated on every call, and the row text comes from the outer parallel
        // lists rather than the adapter's own fields, so each of those lists must be at least as
        // long as arrMedication.
        public View getView(final int pos, View convertView, ViewGroup parent) {
            try {
                convertView = activity.getLayoutInflater().inflate(R.layout.prescription_list, null);
                TextView txt_medication = (TextView) convertView.findViewById(R.id.list_medication);
                TextView txt_frequency = (TextView) convertView.findViewById(R.id.list_medication1);
                TextView txt_duration = (TextView) convertView.findViewById(R.id.list_medication2);
                deleteIcon = (ImageView) convertView.findViewById(R.id.close);
                String dosage_qty = "";


                // Joins the non-blank parts with ", ", so duration "5", quantity "1 tab" and
                // remarks "after food" show as "5d, 1 tab, after food". A blank part adds no
                // separator.
                if (!arrDuration.get(pos).trim().equalsIgnoreCase(""))
                    dosage_qty = dosage_qty + arrDuration.get(pos).trim() + "d";
                if (!arrDosageQty.get(pos).trim().equalsIgnoreCase("")) {
                    if (!dosage_qty.trim().equalsIgnoreCase(""))
                        dosage_qty = dosage_qty + ", ";
                    dosage_qty = dosage_qty + arrDosageQty.get(pos).trim();
                }
                if (!arrRemarks.get(pos).trim().equalsIgnoreCase("")) {
                    if (!dosage_qty.trim().equalsIgnoreCase(""))
                        dosage_qty = dosage_qty + ", ";
                    dosage_qty = dosage_qty + arrRemarks.get(pos).trim();
                }
                txt_medication.setText(arrMedication.get(pos));
                // "1" in arrSos shows "SOS" in place of the dosage time. Any other value shows the
                // time.
                if (arrSos.get(pos).equalsIgnoreCase("1"))
                    txt_frequency.setText("SOS");
                else
                    txt_frequency.setText(arrDosageTime.get(pos));
                txt_duration.setText(dosage_qty);
                // The listener captures pos from this call; the adapter is rebuilt after a delete
                // so that later rows get their shifted positions.
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View i) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Delete this medicine?")
                                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Removes the same index from all eight lists to
                                                // keep them aligned, and lowers j by one for the
                                                // removed row.
                                                arrMedication.remove(pos);
                                                arrDosageQty.remove(pos);
                                                arrDosageTime.remove(pos);
                                                arrSos.remove(pos);
                                                arrDuration.remove(pos);
                                                arrRemarks.remove(pos);
                                                arrPreId.remove(pos);
                                                arrMedId.remove(pos);
                                                j--;
                                                adapter = new MedicineAdapter(activity, arrMedication, arrDosageQty);
                                                lv_prescription.setAdapter(adapter);
                                                // The list height is recomputed because the row
                                                // count just changed.
                                                setRxListHeight();
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                        }

                                    }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }


                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(activity, userId, e, "MedicineAdapter", "getView()", "None");

            }
            return convertView;
        }
    }

    /**
     * Time Picker Dialog
     */

    @SuppressWarnings("deprecation")
    public static class PropDialogFragment2 extends DialogFragment {
        /**
         * Before this dialog is shown, selecteddate_vital_dialog must be set, because
         * onCreateDialog reads its hour and minute.
         */
        public static PropDialogFragment2 newInstance() {
            return new PropDialogFragment2();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog alertDialog = null;
            try {
                View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(v);
                builder.setTitle(getResources().getString(R.string.select_time));
                final TimePicker simpleTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
                simpleTimePicker.setIs24HourView(false);
                // setHour/setMinute exist from API 23. Older devices use the deprecated
                // setCurrentHour/setCurrentMinute.
                if (Build.VERSION.SDK_INT >= 23) {
                    simpleTimePicker.setHour(selecteddate_vital_dialog.getHours());
                    simpleTimePicker.setMinute(selecteddate_vital_dialog.getMinutes());
                } else {
                    simpleTimePicker.setCurrentHour(selecteddate_vital_dialog.getHours());
                    simpleTimePicker.setCurrentMinute(selecteddate_vital_dialog.getMinutes());
                }

                // Restrict the minute spinner to TIME_PICKER_INTERVAL steps via the internal id
                try {
                    // Looks up the platform's internal id of the minute spinner by reflection. If
                    // the lookup fails, the exception is caught and the picker keeps its normal
                    // 0–59 minutes.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    classForid.getField("timePicker");
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // With an interval of 15 the spinner holds indexes 0..3 shown as "00", "15",
                    // "30", "45". The interval must divide 60 evenly for the labels to line up
                    // with the indexes.
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(
                            displayedValues.toArray(new String[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    }
                });

                // The chosen hour and minute go into the static fields mhour and mminute, and then
                // updatetime() is called.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Reads with the same API-level split that is used when the time is
                            // set.
                            if (Build.VERSION.SDK_INT < 23) {
                                mhour = simpleTimePicker.getCurrentHour();
                                mminute = simpleTimePicker.getCurrentMinute();
                            } else {
                                mhour = simpleTimePicker.getHour();
                                mminute = simpleTimePicker.getMinute();
                            }
                            // the spinner reports the step index; map it back to minutes
                            if (mminute == 1) {
                                mminute = 15;
                            } else if (mminute == 2) {
                                mminute = 30;
                            } else if (mminute == 3) {
                                mminute = 45;
                            }

                            updatetime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            builder.create().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                alertDialog = builder.create();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is null if building the dialog threw an exception.
            return alertDialog;
        }
    }
}
