/*
 * Shows a call overlay window on devices below API 26 and fills it from the start intent. onCreate
 * runs before the first onStartCommand. It adds the inflated layout to the WindowManager and finds
 * the name and date views that onStartCommand later writes. A "number" of "none", or an empty one,
 * calls stop(), and so does the close icon. stop() ends the service and removes the overlay if it
 * is still attached.
 */
package com.talsato.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.crashlytics.android.Crashlytics;

public class IncomingCallService extends Service {
    WindowManager wm;
    View baseLayout;
    ImageView close;
    String name_number = "a", last_visit_date = "";
    TextView name, date;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {

            if (Build.VERSION.SDK_INT < 26) {
                // getExtras() returning null, or a view left null by a failed onCreate, throws
                // into the catch below.
                name_number = intent.getExtras().getString("number");
                last_visit_date = intent.getExtras().getString("date");
                if (name_number.equalsIgnoreCase("none")) {
                    stop();
                }
                if (!TextUtils.isEmpty(name_number)) {
                    name.setText(name_number);
                    // A date of "0000-00-00" is handled like an empty date, so the date view keeps
                    // whatever text it already had.
                    if (!TextUtils.isEmpty(last_visit_date) && !last_visit_date.equalsIgnoreCase("0000-00-00")) {
                        date.setText(last_visit_date);
                    }
                } else {
                    stop();
                }
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            err.printStackTrace();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until the next
        // startService call.
        return START_NOT_STICKY;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT < 26) {
                wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // TYPE_SYSTEM_ERROR places the view above other windows. The flags turn the screen
                // on, show the window over the lock screen and keep the screen on. NOT_FOCUSABLE
                // and NOT_TOUCH_MODAL send key input, and touches outside the view, to the windows
                // beneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, because the overlay window added next becomes its
                // parent.
                baseLayout = inflater.inflate(R.layout.activity_incoming_call, null);
                wm.addView(baseLayout, params);
                name = (TextView) baseLayout.findViewById(R.id.call_text);
                date = (TextView) baseLayout.findViewById(R.id.call_date);
                close = (ImageView) baseLayout.findViewById(R.id.incoming_callclose);
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        stop();
                    }
                });
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            err.printStackTrace();
        }
    }

    public void stop() {
        try {
            stopSelf();
            // getParent() is non-null only while the view is attached, so a repeated stop() does
            // not try to remove it a second time.
            if (baseLayout.getParent() != null)
                wm.removeView(baseLayout);
        } catch (Exception err) {
            err.printStackTrace();
            Crashlytics.logException(err);
        }

    }
}
