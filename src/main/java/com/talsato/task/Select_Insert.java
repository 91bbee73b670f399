/*
 * Runs one POST request off the UI thread and passes the reply text back to the Activity that
 * created it. The constructor casts that Activity to OnDataSendToActivity and keeps the flag.
 * onPreExecute may show a blocking progress dialog and builds the body string. doInBackground
 * picks the base URL from the "url" preference, appends params[0], and posts either that body or
 * the nameValuePairs form, depending on flag. onPostExecute dismisses the dialog and calls
 * sendData with the reply and the flag; a request that threw is logged to Crashlytics and still
 * reaches sendData, as an empty string.
 */
package com.talsato.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.InternetConnectionCheck;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Select_Insert extends AsyncTask<String, Integer, String> {

	InternetConnectionCheck internet;
	boolean dialogs = true;
	OnDataSendToActivity dataSendToActivity;
	Activity con;
	ArrayList<NameValuePair> nameValuePairs;
	private SharedPreferences PrefsU_Id;
	private final HttpClient Client = new DefaultHttpClient();
	private String Content;
	private String Error = null;
	private ProgressDialog Dialog;
	String data = "";
	String st;
	String flag;

	int sizeData = 0;

	public String methodname = "";

	/**
	 * Every constructor casts the Activity to OnDataSendToActivity, so an Activity that does not
	 * implement it fails here with ClassCastException. This one sets flag to "true", which picks
	 * the URLConnection branch and leaves nameValuePairs null.
	 */
	public Select_Insert(Activity cont) {
		dataSendToActivity = (OnDataSendToActivity) cont;
		con = cont;
		flag = "true";
		PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Flag "false" matches neither named branch, so doInBackground posts nameValuePairs as a form
	 * through DefaultHttpClient.
	 */
	public Select_Insert(Activity cont, ArrayList<NameValuePair> data) {
		dataSendToActivity = (OnDataSendToActivity) cont;
		con = cont;
		nameValuePairs = data;
		flag = "false";
		PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * The flag is handed back to sendData unchanged, so the Activity can tell replies apart.
	 * "visit" and "true" pick the URLConnection branch; other values pick the form branch, which
	 * reads nameValuePairs.
	 */
	public Select_Insert(Activity cont, String string) {
		dataSendToActivity = (OnDataSendToActivity) cont;
		con = cont;
		flag = string;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	public Select_Insert(Activity cont, ArrayList<NameValuePair> data,
			String string) {
		dataSendToActivity = (OnDataSendToActivity) cont;
		con = cont;
		nameValuePairs = data;
		flag = string;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * With dilogstatus false no progress dialog is created, and onPostExecute then skips
	 * dismissing it, so Dialog is touched only when it exists.
	 */
	public Select_Insert(Activity cont, ArrayList<NameValuePair> data,
			String string, boolean dilogstatus) {
		dataSendToActivity = (OnDataSendToActivity) cont;
		con = cont;
		nameValuePairs = data;
		flag = string;
		dialogs = dilogstatus;
		PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	String urlresponse = "";

	@Override
	protected void onPreExecute() {
		try {

			// Not cancelable, so the user cannot dismiss it while the request runs; it stays up
			// until onPostExecute.
			if (dialogs) {
				Dialog = new ProgressDialog(con);
				Dialog.setCancelable(false);
				Dialog.setMessage("Please wait..");
				Dialog.show();
			}
			// URL-encodes the word data and appends it, so the initially empty body becomes
			// "&data"; the visit and true branches write exactly this string as the POST body.
			data += "&"
					+ URLEncoder.encode("data", "UTF-8");

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// The check uses equalsIgnoreCase, so "Visit" or "VISIT" also take this branch; it and the
		// "true" branch below run identical steps.
		if (flag.equalsIgnoreCase("visit")) {
			BufferedReader reader = null;
			OutputStreamWriter wr = null;
			try {
				String baseUrl;
				// A missing "url" preference defaults to "https", so the newphphttps base is used
				// unless another value is stored; any other value picks newphp.
				if (PrefsU_Id.getString("url", "https").equalsIgnoreCase(
						"https")) {
					baseUrl = Global_Variable_Methods.newphphttps + params[0];
				} else {
					baseUrl = Global_Variable_Methods.newphp + params[0];
				}
				// Defined URL where to send data
				baseUrl = baseUrl.replaceAll(" ", "%20");
				// Spaces were escaped just above ("a b.php" becomes "a%20b.php"), and no other
				// character is encoded. A malformed URL throws here and is logged by the catch
				// below.
				URL url = new URL(baseUrl);
				System.out.println("URL-->" + url);

				// Send POST data request

				URLConnection conn = url.openConnection();
				// With doOutput set, the connection sends a request body; for an HTTP URL this
				// makes the request a POST.
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// readLine strips line endings and nothing adds them back, so a multi-line reply
				// ends up as one joined string.
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "");
				}

				// Append Server Response To Content String
				Content = sb.toString();
				urlresponse = params[0] + "---" + Content;
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				try {

					if (wr != null) {
						wr.close();
					}
					reader.close();
				} catch (Exception ex) {
					Crashlytics.logException(ex);
					ex.printStackTrace();
				}
			}
		}
		else if (flag.equalsIgnoreCase("true")) {
			BufferedReader reader = null;
			OutputStreamWriter wr = null;
			try {
				String baseUrl;
				if (PrefsU_Id.getString("url", "https").equalsIgnoreCase(
						"https")) {
					baseUrl = Global_Variable_Methods.newphphttps + params[0];
				} else {
					baseUrl = Global_Variable_Methods.newphp + params[0];
				}
				// Defined URL where to send data
				baseUrl = baseUrl.replaceAll(" ", "%20");
				URL url = new URL(baseUrl);
				System.out.println("URL-->" + url);

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "");
				}

				// Append Server Response To Content String
				Content = sb.toString();
				urlresponse = params[0] + "---" + Content;
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			} finally {
				try {

					if (wr != null) {
						wr.close();
					}
					reader.close();
				} catch (Exception ex) {
					Crashlytics.logException(ex);
					ex.printStackTrace();
				}
			}
		} else {
			try {
				String baseUrl;
				if (PrefsU_Id.getString("url", "https").equalsIgnoreCase(
						"https")) {
					baseUrl = Global_Variable_Methods.newphphttps + params[0];
				} else {
					baseUrl = Global_Variable_Methods.newphp + params[0];
				}
				baseUrl = baseUrl.replaceAll(" ", "%20");
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(baseUrl);
				String responseString = "";
				// Form-encodes nameValuePairs as the POST body. This is the only branch that reads
				// them, and the "&data" body from onPreExecute is not sent here.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The body is read whatever the HTTP status, so an error page from the server also
				// becomes Content.
				responseString = EntityUtils.toString(response.getEntity());
				Content = responseString;
				urlresponse = params[0] + "---" + Content;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		// Null if the branch threw before assigning Content.
		return Content;
	}

	@Override
	protected void onPostExecute(String result) {
		// Content, not result, is used below; both hold the same value because doInBackground
		// returns Content.
		super.onPostExecute(Content);
		try {
			if (dialogs) {
				Dialog.dismiss();
			}

			System.out.print("Response-->" + result);

			// Turns a failed request into an empty string, so sendData is still called and never
			// receives null.
			if (Content == null) {
				Content = "";
			}
			// Drops anything before the first brace and trims the rest: "Notice: x {'ok':1} " is
			// sent as "{'ok':1}". Replies without a brace are sent unchanged.
			if (Content.contains("{")) {
				dataSendToActivity.sendData(
						Content.substring(Content.indexOf("{")).trim(), flag);
			} else {
				dataSendToActivity.sendData(Content, flag);
			}

		} catch (Exception e) {
			// Exceptions thrown by the Activity's sendData land here and are only logged.
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
}
