/*
 * A text view for dates that may not be in the past. A tap opens a DatePickerDialog set to today.
 * onDateSet formats today as dd/MM/yyyy and parses it back, parses the picked date the same way,
 * and compares the two at midnight. An earlier date shows a toast and leaves the text unchanged;
 * otherwise the date is written as unpadded day/month/year.
 */
package com.talsato.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*OVERRIDDEN FOR CALENDAR GENERATION To Only Current or Future Date*/
public class DatePickerFollowUp extends AppCompatTextView implements DatePickerDialog.OnDateSetListener {
    public static String y = "n";
    private Context _context;
    int count = 1;
    private SharedPreferences PrefsU_Id;

    /**
     * This constructor installs no click listener, so a view built through it opens no dialog when
     * tapped.
     */
    public DatePickerFollowUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        PrefsU_Id = _context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public DatePickerFollowUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        setAttributes();//Opens the date picker on click
        PrefsU_Id = _context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public DatePickerFollowUp(Context context) {
        super(context);
        _context = context;
        setAttributes();//Opens the date picker on click
        PrefsU_Id = _context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    //CALL POP UP TO PICK UP DATE
    private void setAttributes() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }

        });
    }

    //THIS PART IS TO HANDLE DATE PICKER POP UP
    private void showDateDialog() {
        try {
            Calendar c = Calendar.getInstance();
            DatePickerDialog dp = new DatePickerDialog(_context, this,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            dp.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


        try {

            // Adding 0 days changes nothing. Formatting today and parsing it back drops the time
            // of day, so a pick of today is not counted as earlier than now.
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.DATE, 0);
            d = cal.getTime();
            String newstring = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            Date strDate = null;
            Date enteredDate = null;
            // monthOfYear is zero-based, hence +1. The unpadded string still parses with the
            // dd/MM/yyyy pattern.
            String s1 = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            strDate = sdf.parse(newstring);
            enteredDate = sdf.parse(s1);
            // before is strict, so today is accepted and only yesterday or earlier is refused.
            if (enteredDate.before(strDate)) {
                Toast.makeText(_context, "Past date entry is not allowed.", Toast.LENGTH_SHORT).show();
            } else {
                setText(String.format("%s/%s/%s", dayOfMonth, monthOfYear + 1, year));
            }
        } catch (Exception e) {
            // If parsing fails, no toast is shown and the text is left unchanged.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
