/*
 * Posts form fields from a map to an endpoint under the baseurl or baseurlhttps address on a
 * background thread, then passes the response and a flag chosen by the caller to an
 * OnDataSendToActivity callback on the main thread. The "url" entry in "MyPrefs" selects https
 * unless it holds some other value. A non-cancelable progress dialog can cover the request; it is
 * created in onPreExecute and dismissed in onPostExecute.
 */
package com.talsato.httpconnection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;

import java.net.URLEncoder;
import java.util.HashMap;

public class GetResponseFromAPIForImage extends AsyncTask<String, Integer, String> {

	OnDataSendToActivity dataSendToActivity;
	HashMap<String, String> hashmap;
	Activity con;
	private ProgressDialog Dialog;
	boolean dialogs = true;
	String flag;
	public String methodname = "";
	String data = "";
	private SharedPreferences PrefsU_Id;

	public GetResponseFromAPIForImage(Activity con, OnDataSendToActivity dataSendToActivity, String fromAPI, HashMap<String, String> hashmap, String flag, boolean dialogs) {
		this.dataSendToActivity = dataSendToActivity;
		this.con = con;
		this.hashmap = hashmap;
		methodname = fromAPI;
		this.flag = flag;
		this.dialogs = dialogs;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);
	}

	public GetResponseFromAPIForImage(Activity con, String fromAPI, HashMap<String, String> hashmap, String flag, boolean dialogs) {
		// The cast requires the activity to implement OnDataSendToActivity, otherwise construction
		// throws ClassCastException.
		this.dataSendToActivity = (OnDataSendToActivity) con;
		this.con = con;
		this.hashmap = hashmap;
		methodname = fromAPI;
		this.flag = flag;
		this.dialogs = dialogs;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);

	}


	@Override
	protected void onPreExecute() {
		try {
			if (dialogs == true) {
				Dialog = new ProgressDialog(con);
				Dialog.setCancelable(false);
				Dialog.setMessage("Please wait..");
				Dialog.show();
			}
			data += "&" + URLEncoder.encode("data", "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = "";
		try {
			String url = Global_Variable_Methods.baseurlhttps;
			// A missing key defaults to "https"; any other stored value selects the plain baseurl.
			if (PrefsU_Id.getString("url", "https").equalsIgnoreCase("https")) {
				url = Global_Variable_Methods.baseurlhttps;
			} else {
				url = Global_Variable_Methods.baseurl;
			}
			result = RequestManager.sendPost(url + methodname, hashmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are swallowed here, so the caller receives "" instead of an error.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (dialogs == true) {

				Dialog.dismiss();
			}
			// Printed before the null check, so a null response prints as "Response-->null".
			System.out.print("Response-->" + result);
			if (result == null)
				result = "";

			// No flag is exempt from trimming: "abc{...}" is delivered from the brace onward, and
			// a body without "{" passes through unchanged.
			if (result.contains("{"))
				dataSendToActivity.sendData(result.substring(result.indexOf("{")).trim(), flag);
			else
				dataSendToActivity.sendData(result, flag);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
