/*
 * A text view that opens a DatePickerDialog preset to today when tapped. The chosen date is
 * written back into the view as unpadded day/month/year. The view is its own OnDateSetListener, so
 * the dialog reports the picked date straight to onDateSet. No range check is applied.
 */
package com.talsato.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;

/*OVERRIDDEN FOR CALENDAR GENERATION*/
public class DateDisplayPicker extends AppCompatTextView implements DatePickerDialog.OnDateSetListener  {
	public static String y="n";
	private Context _context;
	int count=1;
	private SharedPreferences PrefsU_Id;
	/**
	 * Unlike the other two constructors, this one installs no click listener, so a view built
	 * through it opens no dialog when tapped.
	 */
	public DateDisplayPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		PrefsU_Id = _context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}
	public DateDisplayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		setAttributes();//Opens the date picker on click
		PrefsU_Id = _context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}
	public DateDisplayPicker(Context context) {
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
			// The dialog takes a zero-based month, which Calendar.MONTH already supplies.
			DatePickerDialog dp = new DatePickerDialog(_context, this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dp.show();
		}catch (Exception e){
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		try {

			// monthOfYear is zero-based, hence +1; day 5 with monthOfYear 2 is shown as 5/3/
			// followed by the year.
			setText(String.format("%s/%s/%s", dayOfMonth, monthOfYear + 1, year));
		} catch (Exception e){
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
}
