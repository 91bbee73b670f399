package com.talsato.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;

import gcm.GCMRegistrar;

/*Tells the app server this device's push registration id*/
public final class ServerUtilities {

	/**
	 * Sends the registration id to the server (gcm_register.php, action "register"). A "1"
	 * resp_status marks the device registered on the server. Blocking: call it off the UI thread.
	 */
	public static void register(Context context, String regId) {
		if (post(context, regId, "register")) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Tells the server to drop the registration id (action "unregister"); on success the device
	 * is no longer marked registered on the server.
	 */
	public static void unregister(Context context, String regId) {
		if (post(context, regId, "unregister")) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * Posts {doc_id, gcm, source, version, action} to newphp(s) per the "url" pref, as
	 * GetResponseFromAPI does. Returns whether resp_status was "1"; any failure gives false.
	 */
	private static boolean post(Context context, String regId, String action) {
		try {
			SharedPreferences PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			String url = PrefsU_Id.getString("url", "https").equalsIgnoreCase("https")
					? Global_Variable_Methods.newphphttps : Global_Variable_Methods.newphp;
			HashMap<String, String> param = new HashMap<>();
			param.put("doc_id", PrefsU_Id.getString(Global_Variable_Methods.U_Id, ""));
			param.put("gcm", regId);
			param.put("source", "mobile");
			param.put("version", Global_Variable_Methods.version);
			param.put("action", action);
			String result = RequestManager.sendPost(url + "gcm_register.php", param);
			if (result == null || !result.contains("{")) {
				return false;
			}
			return new JSONObject(result.substring(result.indexOf("{")).trim()).getString("resp_status").equalsIgnoreCase("1");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
