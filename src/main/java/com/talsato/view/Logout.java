/*
 * Logs the user out on the server and wipes local data only after the server confirms. logout
 * checks connectivity and collects the doctor id, the push registration id and the device id into
 * a parameter map. It then hands the map to the inner AsyncTask, which shows a blocking dialog,
 * posts the map on a worker thread and parses the JSON reply on the main thread. Without
 * connectivity only a toast appears, and nothing is sent or cleared.
 */
package com.talsato.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.RequestManager;
import com.crashlytics.android.Crashlytics;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Logout {
    /**
     * Reopened on each logout call. The inner task keeps its own handle to the same "MyPrefs"
     * file.
     */
    public SharedPreferences PrefsU_Id;
    // Shared Preferences
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * A separate preferences file from which the push registration id ("regId") is read.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Kept on the instance. If reading the device id fails, the value sent is the one from an
     * earlier call on this object, or "" the first time.
     */
    String imei = "";
    public static final String U_Id = "U_Id";
    public static final String Schedule = "ScheduleDetails";
    public static final String Trial = "Trial";

    public void logout(Context con, String doc_id) {
        try {
            PrefsU_Id = con.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            if (Global_Variable_Methods.checkinternet(con)) {
                SharedPreferences pref = con.getSharedPreferences(
                        PREFERENCES, Activity.MODE_PRIVATE);
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("doc_id", doc_id);
                hashmap.put("source", "mobile");
                // An empty string is sent when no registration id has been stored.
                hashmap.put("gcm", pref.getString("regId", ""));
                TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);

                if (ActivityCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                }
                try {
                    // The ternary avoids calling through a null manager. A SecurityException,
                    // thrown when the phone-state permission is missing, is caught below and
                    // leaves imei unchanged.
                    if ((telephonyManager != null ? telephonyManager.getDeviceId() : null) != null) {
                        imei = telephonyManager.getDeviceId();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                hashmap.put("imei", imei);

                // The request runs asynchronously, so logout returns before the server answers.
                // Passing true makes the task show the progress dialog.
                new GetResponseFromAPI(con, "logout.php",
                        hashmap, "logout", true).execute();
            } else
                Toast.makeText(con, "Please check internet connection...",
                        Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The context is a screen (which implements OnDataSendToActivity) or, for a remote logout, the
     * push service, which is no listener and has no window: its progress dialog fails to show, and
     * onPreExecute catches that.
     */
    private class GetResponseFromAPI extends
            AsyncTask<String, Integer, String> {
        String flag;
        private ProgressDialog Dialog;
        boolean dialogs = true;
        Context con;
        private SharedPreferences PrefsU_Id;
        public String methodname = "";
        String data = "";
        OnDataSendToActivity dataSendToActivity;

        HashMap<String, String> hashmap;

        public GetResponseFromAPI(Context activity, String methodname,
                                  HashMap<String, String> hashmap, String f, boolean dialog) {
            this.dataSendToActivity = activity instanceof OnDataSendToActivity ? (OnDataSendToActivity) activity : null;
            this.con = activity;
            this.hashmap = hashmap;
            this.methodname = methodname;
            flag = f;
            dialogs = dialog;
            this.PrefsU_Id = con.getSharedPreferences(
                    MyPREFERENCES, Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            try {
                if (dialogs) {
                    Dialog = new ProgressDialog(con);
                    // Non-cancelable, so the screen stays blocked until onPostExecute dismisses
                    // the dialog.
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
        protected String doInBackground(String... arg0) {
            // Runs on the worker thread. The URL is the shared base address plus "logout.php", and
            // the map is sent as POST parameters.
            String response = RequestManager.sendPost(
                    Global_Variable_Methods.newphphttps + methodname, hashmap);


            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (dialogs) {
                    // Dismissed before parsing, so the dialog closes even when the reply is
                    // unusable.
                    Dialog.dismiss();
                }

                // A null or non-JSON reply, or one without "resp_status", throws and is caught
                // below. In that case the database and preferences stay intact, and the user
                // remains logged in locally.
                JSONObject json = new JSONObject(result);
                if (json.getString("resp_status").equalsIgnoreCase("1")) {
                    DBHelper mydb = new DBHelper(con);
                    mydb.deletedatabase();
                    SharedPreferences.Editor editor = PrefsU_Id.edit();
                    // clear removes every key, including U_Id. Only then is "isInstalled" written
                    // back, so that one marker survives the logout; reversing the two steps would
                    // erase it again.
                    editor.clear();
                    editor.apply();
                    editor.putString("isInstalled", "y");

                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
