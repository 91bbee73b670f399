/*
 * A time picker dialog whose minute spinner can step in 15-minute slots. In interval mode the
 * constructor turns the starting minute into a slot index. onAttachedToWindow then finds the
 * platform TimePicker and its minute NumberPicker by reflection and relabels the minutes as
 * 00/15/30/45. onClick multiplies the chosen index back into minutes before calling the listener.
 * The timePicker field is set only in onAttachedToWindow, so onClick reports nothing before that.
 */
package com.talsato.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Minutes per slot: 60 / 15 gives four slots, indices 0–3, which matches setMaxValue(3) below.
     */
    private static final int TIME_PICKER_INTERVAL = 15;
    private TimePicker timePicker;
    private final TimePickerDialog.OnTimeSetListener callback;
    /**
     * When true, the minute spinner holds slot indices rather than real minutes; the five-argument
     * constructor leaves it true.
     */
    boolean useInterval = true;
    private SharedPreferences PrefsU_Id;
    private Context context;

    public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,
                                  int hourOfDay, int minute, boolean is24HourView) {
        // Integer division gives the slot index, e.g. minute 37 / 15 = 2, which is shown as "30".
        super(context, THEME_HOLO_LIGHT, callBack, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        this.callback = callBack;
        this.context = context;
        PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,
                                  int hourOfDay, int minute, boolean is24HourView, boolean useInterval) {
        // With useInterval false the minute is passed through unchanged and the spinner keeps all
        // 60 values.
        super(context, THEME_HOLO_LIGHT, callBack, hourOfDay, useInterval ? minute / TIME_PICKER_INTERVAL : minute, is24HourView);
        this.callback = callBack;
        this.context = context;
        this.useInterval = useInterval;
        PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {


            // timePicker stays null if the reflective lookup failed or the dialog has not been
            // attached, and then no time is reported.
            if (which == DialogInterface.BUTTON_POSITIVE && callback != null && timePicker != null) {
                timePicker.clearFocus();

                // getHour/getMinute exist from API 23; older versions read the same values through
                // getCurrentHour/getCurrentMinute.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (useInterval) {
                        // Converts the slot index back to minutes, e.g. index 3 × 15 = 45.
                        callback.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute() * TIME_PICKER_INTERVAL);
                    } else {
                        callback.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
                    }
                } else {
                    if (useInterval) {
                        callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                    } else {
                        callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }


            }
        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * The empty body means the base class onStop is never run.
     */
    @Override
    protected void onStop() {
        // override and do nothing
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Resolves the internal view ids at run time. A missing class or field throws, is
            // logged, and leaves the spinner unchanged.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForid.getField("timePicker");
            this.timePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field field = classForid.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            List<String> displayedValues = new ArrayList<String>();


            if (useInterval) {
                // The displayed values must number maxValue − minValue + 1: here 4 labels for
                // indices 0–3.
                mMinuteSpinner.setMaxValue(3);
                for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                    displayedValues.add(String.format("%02d", i));
                }
            } else {
                mMinuteSpinner.setMaxValue(59);
                for (int i = 0; i < 60; i++) {
                    displayedValues.add(String.format("%02d", i));
                }
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

}
