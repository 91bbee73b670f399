/*
 * Displays a caller's number, taken from the "number" string extra, in a centered window that can
 * appear over the lock screen and turn the screen on. onCreate sets the window flags before
 * inflating the layout, stores the activity in the static con and wires the close image to finish
 * it. userId is read only so that errors can be reported through inserterror.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

public class IncomingCall extends Activity {
    View baseLayout;
    /**
     * Static reference to the most recently created instance; the close handler finishes through
     * it.
     */
    static Activity con;
    ImageView close;
    TextView name;
    private ActivityManager mActivityManager;
    private boolean mDismissed = false;
    private static final int MSG_ID_CHECK_TOP_ACTIVITY = 1;
    private static String userId = "";
    private static final long DELAY_INTERVAL = 100;
    private SharedPreferences PrefsU_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // requestWindowFeature must run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window on to the windows behind it;
            // the next three flags let the window dismiss the keyguard, show above the lock screen
            // and wake the display.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString("U_Id", "");

            WindowManager.LayoutParams lp =  getWindow().getAttributes();
            // Sets center gravity on the window's attribute object, which is then passed as the
            // content's layout params.
            lp.gravity = Gravity.CENTER;

            LayoutInflater li = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            baseLayout = li.inflate(R.layout.activity_incoming_call, null);
            setContentView(baseLayout, lp);

            Log.d("incoming call", "incoming call");
            con = this;
            name = ((TextView) findViewById(R.id.call_text));
            // A missing "number" extra yields null, and the text view then shows nothing.
            name.setText(getIntent().getStringExtra("number"));

            close = (ImageView) con.findViewById(R.id.incoming_callclose);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        // Finishes the instance held in con, which is the most recently created
                        // IncomingCall.
                        con.finish();
                    }catch (Exception e){
                        Global_Variable_Methods.inserterror(IncomingCall.this, userId, e, "IncomingCall", "onCreate()", "None");
                    }
                }
            });
        }catch (Exception e){
            Global_Variable_Methods.inserterror(this, userId, e, "IncomingCall", "onCreate()", "None");
        }
    }

}
