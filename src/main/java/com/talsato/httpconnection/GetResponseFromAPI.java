/*
 * Posts a request to a server endpoint on a background thread and passes the response text, with a
 * flag chosen by the caller, to an OnDataSendToActivity callback on the main thread. The "url"
 * entry in "MyPrefs" picks the https or plain base address, and the endpoint name is appended to
 * it. The body is sent as JSON when a JSONObject was supplied and as form fields from the hashmap
 * otherwise. An optional non-cancelable progress dialog is created in onPreExecute and dismissed
 * in onPostExecute.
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

import org.json.JSONObject;

public class GetResponseFromAPI extends AsyncTask<String, Integer, String> {

	OnDataSendToActivity dataSendToActivity;
	HashMap<String, String> hashmap;
	Activity con;
	private ProgressDialog Dialog;
	boolean dialogs = true;
	String flag;
	public String methodname = "";
	String data = "";
	SharedPreferences PrefsU_Id;
	private JSONObject jsonObject;

	public GetResponseFromAPI(Activity con, OnDataSendToActivity dataSendToActivity, String fromAPI, HashMap<String, String> hashmap, String flag, boolean dialogs) {
		this.dataSendToActivity = dataSendToActivity;
		this.con = con;
		this.hashmap = hashmap;
		this.jsonObject=null;
		methodname = fromAPI;
		this.flag = flag;
		this.dialogs = dialogs;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);
	}

	//Constructor for hashmap
	public GetResponseFromAPI(Activity con, String fromAPI, HashMap<String, String> hashmap, String flag, boolean dialogs) {
		// The activity is cast to the callback type, so it must implement OnDataSendToActivity or
		// a ClassCastException is thrown here.
		this.dataSendToActivity = (OnDataSendToActivity) con;
		this.con = con;
		this.hashmap = hashmap;
		methodname = fromAPI;
		this.flag = flag;
		this.dialogs = dialogs;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", con.MODE_PRIVATE);

	}

	//Constructor for json object
	public GetResponseFromAPI(Activity con, String fromAPI, JSONObject jsonObject, String flag, boolean dialogs) {
		this.dataSendToActivity = (OnDataSendToActivity) con;
		this.con = con;
		// An empty map keeps hashmap non-null, while the non-null jsonObject sends doInBackground
		// down the JSON branch.
		this.hashmap = new HashMap<>();
		this.jsonObject=jsonObject;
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
		String result="";
		try {
			String url = Global_Variable_Methods.newphphttps;
			// A missing key defaults to "https"; any other stored value, for example "http",
			// selects the plain base address.
			if (PrefsU_Id.getString("url", "https").equalsIgnoreCase("https")) {
				url = Global_Variable_Methods.newphphttps;
			} else {
				url = Global_Variable_Methods.newphp;
			}
			if(jsonObject!=null)
			{
				result=RequestManager.sendJson(url+methodname,jsonObject);
			}
			else
			result = RequestManager.sendPost(url + methodname, hashmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves result as "", so the callback still fires, with an empty string.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (dialogs == true) {

				// Dialog is only created when dialogs is true, so the same guard keeps dismiss
				// from hitting a null field.
				Dialog.dismiss();
			}
			if (result == null)
				result = "";

			// Drops any text before the first brace: "Notice{\"ok\":1}" is delivered as
			// "{\"ok\":1}". With the "preview" flag the raw body is passed unchanged.
			if (result.contains("{") && !flag.equalsIgnoreCase("preview"))
				dataSendToActivity.sendData(result.substring(result.indexOf("{")).trim(), flag);
			else
				dataSendToActivity.sendData(result, flag);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
