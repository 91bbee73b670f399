/*
 * Asks ConnectivityManager, through the stored context, for the active network.
 */
package com.talsato.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetConnectionCheck {

	private Context context;

	public InternetConnectionCheck(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Gives true only for an active network that is connected; no service or no active network
		// gives false.
		return info != null && info.isConnected();
	}
}
