// Stand-in for the Instamojo payment SDK (not served by any registry here), a billing stand-in:
// no payment can be made, so every start() answers unpaid through the listener's onFailure.
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class InstamojoPay extends BroadcastReceiver {

    public static final int CODE_UNAVAILABLE = 0;

    /** The order details are not sent anywhere; the payment fails at once. */
    public void start(Activity activity, JSONObject pay, InstapayListener listener) {
        listener.onFailure(CODE_UNAVAILABLE, "Payments are not available in this build");
    }

    /** No payment screen exists, so no result is ever broadcast to this receiver. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
