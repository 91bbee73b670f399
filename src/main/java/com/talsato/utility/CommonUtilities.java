package com.talsato.utility;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

/*All Common Constant Variables are Declared here*/
public final class CommonUtilities {
	public static final String SENDER_ID = "YOUR_SENDER_ID";// Place your Google project number
	public static final String DISPLAY_MESSAGE_ACTION =   "builder.notification.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	static final String TAG = "Talsato";
	/*****
	 * Notify UI to display a message.
	 * <p>
	 * This method is defined in the common helper because it's used both by the UI and
	 * the background service.
	 *
	 * @param context
	 *            context used to send the broadcast.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Any failure building or sending the broadcast is printed and reported to Crashlytics,
		// never thrown to the caller.
		try {
			Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
			intent.putExtra(EXTRA_MESSAGE, message);
			// Receivers must listen for DISPLAY_MESSAGE_ACTION and read the text from the
			// EXTRA_MESSAGE extra.
			context.sendBroadcast(intent);
		}catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
}
