/*
 * Listens for phone-state broadcasts and, only on devices below API 26, starts IncomingCallService
 * with a caller label and a date. On ringing, after a 10 ms delay, it looks up the incoming number
 * through DBHelper.getPatientMobileNumber, but only when "MyPrefs" holds a "U_Id". A match sends
 * the first two list entries as "number" and "date". No match, or any failure in the lookup, sends
 * "none" instead. Off-hook and idle always send "none", which makes the service call its stop().
 */
package com.talsato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.talsato.database.DBHelper;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class IncomingCallMyReceiver extends BroadcastReceiver {
    /**
     * Set on each broadcast; the delayed Runnable reads it after onReceive has already returned.
     */
    Context con;
    DBHelper mydb;
    private SharedPreferences PrefsU_Id;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            con = context;

            if (Build.VERSION.SDK_INT < 26) {
                // A missing "state" extra leaves this null, so the first equalsIgnoreCase throws
                // into the outer catch, which logs the error to Crashlytics.
                String state = intent.getStringExtra("state");

                PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                // The three state checks are separate ifs, but the three constants differ, so at
                // most one branch runs per broadcast.
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Handler() binds to the looper of the thread running onReceive. The Runnable
                    // is posted 10 ms later and runs after this method has returned.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mydb = new DBHelper(context);
                            // Without a stored "U_Id", a ringing call starts nothing.
                            if (PrefsU_Id.contains("U_Id")) {
                                try {
                                    // Every '+' is removed before the lookup. The result is read
                                    // as [label, date], so a one-element list throws at get(1) and
                                    // ends in the catch below, as does a missing "incoming_number"
                                    // extra.
                                    ArrayList<String> name = mydb.getPatientMobileNumber(context, intent.getStringExtra("incoming_number").replace("+", ""));
                                    Intent i = new Intent(con, IncomingCallService.class);
                                    if (name.size() > 0) {
                                        i.putExtra("number", name.get(0).toString());
                                        i.putExtra("date", name.get(1).toString());
                                    } else {
                                        i.putExtra("number", "none");
                                        i.putExtra("date", "");
                                    }
                                    try {
                                        if (Build.VERSION.SDK_INT < 26) {
                                            con.startService(i);
                                        }
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                } catch (Exception err) {
                                    // A failed lookup still starts the service with "none", the
                                    // same value used when no record matches, and then logs the
                                    // error.
                                    Intent i = new Intent(con, IncomingCallService.class);
                                    i.putExtra("number", "none");
                                    i.putExtra("date", "");
                                    try {
                                        if (Build.VERSION.SDK_INT < 26) {
                                            con.startService(i);
                                        }
                                    } catch (Exception err2) {
                                        err2.printStackTrace();
                                    }
                                    Crashlytics.logException(err);
                                    err.printStackTrace();
                                }
                            }
                        }
                    }, 10);
                }
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    // Answering the call sends the same "none" request as the idle branch below.
                    Intent i = new Intent(con, IncomingCallService.class);
                    i.putExtra("number", "none");
                    i.putExtra("date", "");
                    try {
                        if (Build.VERSION.SDK_INT < 26) {
                            con.startService(i);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

                    Intent i = new Intent(con, IncomingCallService.class);
                    i.putExtra("number", "none");
                    i.putExtra("date", "");
                    try {
                        if (Build.VERSION.SDK_INT < 26) {
                            con.startService(i);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        } catch (Exception err) {
            Crashlytics.logException(err);
            err.printStackTrace();
        }

    }
}
