/*
 * Shows a user's accounts, one row per account, with a name and a radio button that marks the
 * default account. Tapping a name collects the device id, app version, source, url type and a
 * stored registration id, then hands them with that row's doc_id to GetResponseFromAPI under the
 * "account_details" tag. Tapping the radio button moves the "y" default mark to that row in the
 * shared list and sends doc_id with central_doc_id under "doctor_set_default". Reading the device
 * id can request a permission with code 12. onRequestPermissionsResult is not an Activity
 * callback, so it runs only when a caller forwards that result to it.
 */
package com.talsato.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.UserAccountPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

    /**
     * Typed as Activity rather than Context because requestPermissions and startActivityForResult
     * are called on it.
     */
    public Activity context;
    private List<UserAccountPojo> accountList;

    /**
     * Kept so click handlers read central_doc_id and url at click time, not at construction.
     */
    SharedPreferences sharedPreferences;
    String userId = "";
    /**
     * Name of a second preferences file; callLoginMethod reads its "regId" value and sends it as
     * the gcm parameter.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Kept between calls, so a device id read once is reused later; it stays "" if it is never
     * read.
     */
    private String imei = "";
    /**
     * The list is stored by reference, so the radio handler's changes to default flags also show
     * in the caller's list. userId is used only to tag error reports.
     */
    public AccountAdapter(Activity context, List<UserAccountPojo> accountList) {
        this.context = context;
        this.accountList = accountList;
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("U_Id","");
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int i) {
        return accountList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever the list is reordered or shrinks.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {

            final ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder under the label_ro_tag key, so only
            // new rows are inflated and looked up.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_accounts, null);

                viewHolder.account_name = (TextView) view.findViewById(R.id.tv_account_name);
                viewHolder.rd_default_account = (RadioButton) view.findViewById(R.id.rd_default_account);

                view.setTag(R.string.label_ro_tag, viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag(R.string.label_ro_tag);
            }

            String lang = accountList.get(position).getPrompt_name();
            viewHolder.account_name.setText(lang);

            // Only "y", in any case, checks the button. Any other value unchecks it, so a recycled
            // row never keeps a stale check. A null flag throws here and is caught below.
            if(accountList.get(position).getDefault_account().equalsIgnoreCase("y")){
                viewHolder.rd_default_account.setChecked(true);
            }else {
                viewHolder.rd_default_account.setChecked(false);
            }

            // With a single account, that row always shows as the default, whatever its flag says.
            if (accountList.size() == 1){
                viewHolder.rd_default_account.setChecked(true);
            }

            // Listeners are set again on every bind so they capture this row's position rather
            // than the one the recycled view last showed.
            viewHolder.account_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callLoginMethod(accountList.get(position));
                }
            });

            viewHolder.rd_default_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at once, before the network call, so the tap shows immediately.
                    viewHolder.rd_default_account.setChecked(true);

                    // Every flag is cleared first so that only one item holds "y". For example,
                    // with three accounts and the second as default, tapping the third leaves only
                    // the third as "y".
                    for (int k = 0; k < accountList.size(); k++) {
                        accountList.get(k).setDefault_account("");
                    }
                    accountList.get(position).setDefault_account("y");

                    if(Global_Variable_Methods.checkinternet(context)){
                        HashMap<String,String> param = new HashMap<>();
                        param.put("doc_id",accountList.get(position).getDoc_id());
                        param.put("central_doc_id", sharedPreferences.getString(Global_Variable_Methods.central_doc_id,""));

                        // The local flags were already changed above, so the list shows the new
                        // default even when this branch is skipped for lack of connectivity.
                        new GetResponseFromAPI(context,"doctor_set_default.php",param,"doctor_set_default",true).execute();
                    }else {
                        Toast.makeText(context,"Please check internet connection...",Toast.LENGTH_SHORT).show();
                    }
                    // Redraws every row so the previously default row's button unchecks.
                    notifyDataSetChanged();
                }
            });

        }  catch (Exception e) {
            // On failure the returned view may be partly bound, or still null if inflation failed.
            Global_Variable_Methods.inserterror(context,
                    userId, e, "AccoutnAdapter", "getView()", "None");
        }
        return view;
    }

    public class ViewHolder {
       private TextView account_name;
        private RadioButton rd_default_account;
    }

    /**
     * Sends a login request for the chosen account. The device id is included only if
     * READ_PHONE_STATE is granted; otherwise imei keeps its earlier value.
     */
    private void callLoginMethod(UserAccountPojo accountPojo) {
        try {
            if (Global_Variable_Methods.checkinternet(context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The outer check uses the compat helper. The nested checks use the platform
                // method, which exists only on API 23 and above, hence the version guard.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // check permission if android version is 6.0 or above
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // check all permission and add it
                            ArrayList<String> permissionsNeeded = new ArrayList<String>();
                            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                permissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
                            }

                            // Copies the needed permissions into the array form requestPermissions
                            // takes; here the list holds at most one entry.
                            String[] array = new String[permissionsNeeded.size()];
                            int c = 0;
                            for (String element : permissionsNeeded) {
                                array[c] = element;
                                c++;
                            }
                            // request permission
                            context.requestPermissions(array, 12);
                        } else {
                            // Reached only when the platform check finds the permission granted
                            // although the compat check above did not.
                            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                                imei = telephonyManager.getDeviceId();
                            }
                        }
                    }
                }
                // imei is read again after the permission branch so that devices below 6.0, or
                // with the permission already granted, also fill it. imei keeps its last value, ""
                // at first, when no id is returned or the permission is still missing.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && telephonyManager != null && telephonyManager.getDeviceId() != null) {
                    imei = telephonyManager.getDeviceId();
                }
                // Built even when imei is still "", so the request is sent either way.
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", accountPojo.getDoc_id());
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("imei", imei);

                // url_type falls back to "https" when no "url" preference is stored.
                param.put("url_type", sharedPreferences.getString("url","https"));
                param.put("gcm", context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));

                // Connectivity is checked again before sending, because the device id step ran in
                // between.
                if (Global_Variable_Methods.checkinternet(context)) {
                    new GetResponseFromAPI(context, "account_details.php", param, "account_details", true).execute();
                } else {
                    Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception e) {
            // Errors here are only printed, not reported through inserterror as in getView.
            e.printStackTrace();
        }
    }

    // check the grant permission result
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 12 matches the code passed to requestPermissions in callLoginMethod; other codes are
        // ignored.
        if (requestCode == 12) {
            boolean flag = false;
            try {
                // Any single denied result sets flag. An empty grantResults array, as when a
                // request is interrupted, leaves it false, so no dialog is shown.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the shared flag before leaving for the app's system settings
                            // page; 111 is the request code the activity receives on return.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context,
                        userId, e, "AccountAdapter", "onRequestpermissionresult()", "None");
            }
        }
    }
}
