/*
 * Reuses the whole calendar flow with a one-day span and its own layout. Picking a day on the
 * month grid sets the shown day and reloads, and shownDayChanged moves the grid when prev or next
 * change the day.
 */
package com.talsato.modules.appointments;

import android.os.Bundle;
import android.widget.CalendarView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

/**
 * Month calendar: a month grid to pick a day, and below it that day's appointments and schedules,
 * handled as in CalenderView.
 */
public class MonthlyCalendarView extends CalenderView {

    private CalendarView cv_month;

    @Override
    protected int layout() {
        return R.layout.activity_monthly_calendar_view;
    }

    @Override
    protected int days() {
        // One day makes the range label a single date and makes prev and next step a day at a
        // time.
        return 1;
    }

    @Override
    protected Class<?> otherView() {
        return CalenderView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            cv_month = (CalendarView) findViewById(R.id.cv_calendar_month);
            cv_month.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    // The grid's month is zero-based like Calendar's, so it passes straight
                    // through; the time of day already in day is kept.
                    day.set(year, month, dayOfMonth);
                    load();
                }
            });
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "MonthlyCalendarView", "onCreate()", "None");
        }
    }

    @Override
    protected void shownDayChanged() {
        cv_month.setDate(day.getTimeInMillis());
    }
}
