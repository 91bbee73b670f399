/*
 * Routes to a calendar screen. When online it reads "calendar_view" from the "MyPrefs"
 * preferences, starts the matching view, and finishes so this screen is not left on the back
 * stack. When offline it shows a toast and stays open on its own layout.
 */
package com.talsato.modules.appointments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.AppointmentPojo;

import java.util.List;

/**
 * Opens the calendar style chosen in preferences, and closes.
 */
public class NotifyCalendar extends AppCompatActivity {

    private SharedPreferences PrefsU_Id;
    List<AppointmentPojo> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout stays visible only in the offline case, because the online path finishes
        // right after starting the next screen.
        setContentView(R.layout.activity_notify_calendar);

        try {
            if (Global_Variable_Methods.checkinternet(NotifyCalendar.this)) {

                PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);

                // Only "month" (in any case) selects MonthlyCalendarView. Any other value,
                // including the default "three" used when the key is absent, opens CalenderView.
                if (!PrefsU_Id.getString("calendar_view","three").equalsIgnoreCase("month")) {
                    Intent i=new Intent(NotifyCalendar.this,CalenderView.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NotifyCalendar.this, MonthlyCalendarView.class);
                    startActivity(i);
                }
                finish();
            } else {
                Toast.makeText(NotifyCalendar.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Errors are only printed, and the screen stays open.
            e.printStackTrace();
        }


    }
}
