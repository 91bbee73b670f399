/*
 * Binds a mixed list of DoctorPojo items into one list, where each row is a section title, a
 * doctor card or a clinic card, chosen by the item's show level. The item's button flag decides
 * whether the row shows accept and decline or remove, and each of these buttons sends an approval
 * update through callApprovalMethod. Tapping a clinic's name or location opens ClinicDashboard
 * when the link is approved. The call icon goes through CallDoctor, which on API 23 and later asks
 * for CALL_PHONE via checkForPermissionMarshmallow, and onRequestPermissionsResult sends the user
 * to app settings after a denial. Errors are reported through Global_Variable_Methods.inserterror
 * with the user id read from MyPrefs at construction.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicDashboard;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorAdapter extends BaseAdapter {
    Activity con;
    private List<DoctorPojo> doctorList;
    /**
     * Opened once in the constructor and read again in callApprovalMethod, so central_doc_id and
     * U_Id are fetched fresh for every approval request.
     */
    private final SharedPreferences PrefsU_Id;
    /**
     * Name of a separate preferences file that holds the push registration id sent as the gcm
     * parameter.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    public String cli_id = "";
    /**
     * User id captured at construction and used only to label error reports, so a later change to
     * U_Id is not seen here.
     */
    private String login_doc_id;
    /**
     * Keeps the caller's list object itself, so changes made to that list show once
     * notifyDataSetChanged is called on this adapter.
     */
    public DoctorAdapter(Activity con,List<DoctorPojo> doctorList)
    {
        this.con = con;
        this.doctorList = doctorList;
        PrefsU_Id = con.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        login_doc_id=PrefsU_Id.getString("U_Id","");
    }
    @Override
    public int getCount() {
        // A null list makes size() throw; the catch logs it and the count stays 0, so the list
        // shows empty instead of crashing.
        int count =0;
        try
        {
            count =doctorList.size();
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(con,login_doc_id,e,"ClinicAdapter","getCount()","None");
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // An index outside the list, for example 5 in a list of 3, is logged and gives null
        // instead of throwing.
        Object o=null;
        try
        {
            o=doctorList.get(i);
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(con,login_doc_id,e,"ClinicAdapter","getItem()","None");
        }
        return o;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot and not the item when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        try
        {
            LayoutInflater li = con.getLayoutInflater();
            // Inflates a fresh row on every call and ignores the recycled view, so visibility
            // changes made for one item never carry over into another row; the cost is one
            // inflation per bind.
            view = li.inflate(R.layout.item_doctor_list, null);

            LinearLayout ll_doc_status = (LinearLayout) view.findViewById(R.id.ll_doc_status);
            LinearLayout ll_clinic_status = (LinearLayout) view.findViewById(R.id.ll_clinic_status);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

            LinearLayout card_clinic = (LinearLayout) view.findViewById(R.id.card_clinic);
            LinearLayout card_doctor = (LinearLayout) view.findViewById(R.id.card_doctor);

            TextView tv_clinic_name = (TextView) view.findViewById(R.id.tv_clinic_name);
            TextView tv_clinic_location = (TextView) view.findViewById(R.id.tv_clinic_location);
            TextView tv_clinic_approval = (TextView) view.findViewById(R.id.tv_clinic_approval);
            TextView tv_doc_name = (TextView) view.findViewById(R.id.tv_doc_name);
            ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
            TextView tv_doc_approval = (TextView) view.findViewById(R.id.tv_doc_approval);

            Button btn_doc_decline = (Button)view.findViewById(R.id.btn_doc_decline);
            Button btn_doc_accept = (Button)view.findViewById(R.id.btn_doc_accept);
            Button btn_doc_remove = (Button)view.findViewById(R.id.btn_doc_remove);

            Button btn_clinic_accept = (Button)view.findViewById(R.id.btn_clinic_accept);
            Button btn_clinic_decline = (Button)view.findViewById(R.id.btn_clinic_decline);
            Button btn_clinic_remove = (Button)view.findViewById(R.id.btn_clinic_remove);

            // Show level picks the row type: "0" is a plain section title with the account text,
            // "1" the doctor card and "2" the clinic card; any other value leaves all three views
            // as the layout declares them.
            if(doctorList.get(i).getShow_level().equalsIgnoreCase("0")){
                tv_title.setVisibility(View.VISIBLE);
                card_clinic.setVisibility(View.GONE);
                card_doctor.setVisibility(View.GONE);

                tv_title.setText(doctorList.get(i).getAccount());
            }
            else if(doctorList.get(i).getShow_level().equalsIgnoreCase("1")){
                tv_title.setVisibility(View.GONE);
                card_clinic.setVisibility(View.GONE);
                card_doctor.setVisibility(View.VISIBLE);

                // Backticks in the name are displayed as apostrophes.
                tv_doc_name.setText(doctorList.get(i).getAccount().replace("`","'").replace("`","'"));

                tv_doc_approval.setText(doctorList.get(i).getStatus_message());
                // An empty status message hides the approval line rather than leaving a blank gap
                // in the card.
                if(doctorList.get(i).getStatus_message().equalsIgnoreCase("")){
                    tv_doc_approval.setVisibility(View.GONE);
                }
                else {
                    tv_doc_approval.setVisibility(View.VISIBLE);
                }
                // Button flag "a" offers accept and decline, "r" offers remove, and any other
                // value hides the whole status strip together with all three buttons.
                if(doctorList.get(i).getButton_flag().equalsIgnoreCase("a")){
                    btn_doc_accept.setVisibility(View.VISIBLE);
                    btn_doc_decline.setVisibility(View.VISIBLE);
                    btn_doc_remove.setVisibility(View.GONE);
                }
                else if(doctorList.get(i).getButton_flag().equalsIgnoreCase("r")){
                    btn_doc_accept.setVisibility(View.GONE);
                    btn_doc_decline.setVisibility(View.GONE);
                    btn_doc_remove.setVisibility(View.VISIBLE);
                }
                else {
                    ll_doc_status.setVisibility(View.GONE);
                    btn_doc_accept.setVisibility(View.GONE);
                    btn_doc_decline.setVisibility(View.GONE);
                    btn_doc_remove.setVisibility(View.GONE);
                }
            }
            else if(doctorList.get(i).getShow_level().equalsIgnoreCase("2")){
                tv_title.setVisibility(View.GONE);
                card_clinic.setVisibility(View.VISIBLE);
                card_doctor.setVisibility(View.GONE);

                // Prefixes the clinic name with an arrow character and displays backticks as
                // apostrophes.
                tv_clinic_name.setText("\u27a4 "+doctorList.get(i).getCli_name().replace("`","'").replace("`","'"));
                tv_clinic_location.setText(doctorList.get(i).getCli_location());
                tv_clinic_approval.setText(doctorList.get(i).getStatus_message());
                if(doctorList.get(i).getStatus_message().equalsIgnoreCase("")){
                    tv_clinic_approval.setVisibility(View.GONE);
                }
                else {
                    tv_clinic_approval.setVisibility(View.VISIBLE);
                }

                if(doctorList.get(i).getButton_flag().equalsIgnoreCase("a")){
                    btn_clinic_accept.setVisibility(View.VISIBLE);
                    btn_clinic_decline.setVisibility(View.VISIBLE);
                    btn_clinic_remove.setVisibility(View.GONE);
                }
                else if(doctorList.get(i).getButton_flag().equalsIgnoreCase("r")){
                    btn_clinic_accept.setVisibility(View.GONE);
                    btn_clinic_decline.setVisibility(View.GONE);
                    btn_clinic_remove.setVisibility(View.VISIBLE);
                }
                else {
                    ll_clinic_status.setVisibility(View.GONE);
                    btn_clinic_accept.setVisibility(View.GONE);
                    btn_clinic_decline.setVisibility(View.GONE);
                    btn_clinic_remove.setVisibility(View.GONE);
                }
            }

            // Only approved links (approved equal to "y" in any case) open the clinic dashboard
            // with the item's map id; any other value just toasts the item's status message.
            tv_clinic_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(doctorList.get(i).getApproved().equalsIgnoreCase("y")){
                        Intent intent = new Intent(con, ClinicDashboard.class);
                        intent.putExtra("map_id", doctorList.get(i).getMap_id());
                        intent.putExtra("isFrom", "clinic");
                        con.startActivity(intent);
                    }
                    else {
                        Toast.makeText(con, doctorList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Behaves the same as the name, so the whole clinic text area works as one tap target.
            tv_clinic_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(doctorList.get(i).getApproved().equalsIgnoreCase("y")){
                        Intent intent = new Intent(con, ClinicDashboard.class);
                        intent.putExtra("map_id", doctorList.get(i).getMap_id());
                        intent.putExtra("isFrom", "clinic");
                        con.startActivity(intent);
                    }
                    else {
                        Toast.makeText(con, doctorList.get(i).getStatus_message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallDoctor(i);
                }
            });

            // Listeners go on all six buttons whatever the flag is, but hidden buttons can't be
            // tapped, so only the visible set fires. Clinic and doctor buttons send the same
            // actions, because every request uses approval_type doctors.
            btn_clinic_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "accept");
                }
            });
            btn_clinic_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "decline");
                }
            });
            btn_clinic_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "delete");
                }
            });

            btn_doc_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "accept");
                }
            });
            btn_doc_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "decline");
                }
            });
            btn_doc_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callApprovalMethod(i, "delete");
                }
            });
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(con,login_doc_id,e,"ClinicAdapter","getView()","None");
        }
        return view;
    }

    /**
     * Sends one approval change for the item at position: action is accept, decline or delete, the
     * link is named by map_id, and the user by central_doc_id and doc_id from MyPrefs. Without a
     * connection it only shows a toast, and exceptions are printed rather than passed to
     * inserterror.
     */
    private void callApprovalMethod(int position, String action) {
        try {
            if(Global_Variable_Methods.checkinternet(con)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
                param.put("map_id", doctorList.get(position).getMap_id());
                param.put("action", action);
                param.put("approval_type", "doctors");
                param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                // The push registration id comes from the separate preferences file; if it was
                // never stored, an empty string is sent.
                SharedPreferences prefs = con.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                String regId = prefs.getString("regId", "");
                param.put("gcm", regId);
                // Passes the endpoint name, the parameters and the tag approval_update to
                // GetResponseFromAPI and starts it; this method does not change doctorList itself.
                new GetResponseFromAPI(con, "approval_update.php", param, "approval_update", true).execute();
            }
            else {
                Toast.makeText(con, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls the doctor's mobile number with ACTION_CALL, which places the call directly instead of
     * opening the dialer.
     */
    private void CallDoctor(int position) {
        try{
            // From API 23 on, CALL_PHONE is granted at runtime, so that path must check for it and
            // request it.
            if(Build.VERSION.SDK_INT>=23)
            {
                checkForPermissionMarshmallow(position);
            }
            else{
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ doctorList.get(position).getDoc_Mobile()));
                // Below API 23 the permission is granted at install, so this check normally
                // passes; if it fails, nothing happens and the user sees no message.
                if (ActivityCompat.checkSelfPermission(con, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    con.startActivity(callIntent);
                }
            }
        }catch (Exception e){

            Global_Variable_Methods.inserterror(con,login_doc_id,e,"IndividualDetails","callpatient()","None");
        }
    }

    /**
     * If CALL_PHONE is already granted it places the call at once. Otherwise it only requests the
     * permission, and the user must tap the call icon again after granting, because the grant path
     * in onRequestPermissionsResult does not dial.
     */
    private void checkForPermissionMarshmallow(int position)
    {
        try
        {
            // Marshmallow+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (con.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    // Collects the permissions still missing into an array; since only CALL_PHONE
                    // is checked, it holds exactly one entry here.
                    ArrayList<String> strings=new ArrayList<String>();
                    if (con.checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        strings.add(android.Manifest.permission.CALL_PHONE);
                    }
                    String [] permissionArray=new String[strings.size()];
                    int k=0;
                    for(String val: strings)
                    {
                        permissionArray[k]=val;
                        k++;
                    }
                    // 1212 is the request code that onRequestPermissionsResult matches.
                    con.requestPermissions(permissionArray,1212);
                }
                else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ doctorList.get(position).getDoc_Mobile()));
                    con.startActivity(callIntent);
                }
            }
        }
        catch(Exception e)
        {
            Global_Variable_Methods.inserterror(con,login_doc_id,e,"IndividualDetails","checkForPermissionMarshmallow()","None");
        }

    }

    /**
     * This is an ordinary adapter method and not a framework callback, so it runs only when the
     * host activity passes its permission result on; results for any other request code are
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode== 1212) {
            try
            {
                boolean flag = false;
                //If permission is cancelled the result arrays are empty.
                if (grantResults.length > 0) {
                    // Any single denial sets the flag: results of GRANTED then DENIED show the
                    // dialog, while the empty array from a cancelled prompt leaves the flag false
                    // and shows nothing.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    AlertDialog.Builder builder =new AlertDialog.Builder(con);
                    builder.setMessage("Please enable call permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {

                            // Sets a shared global flag before leaving for the settings page.
                            Global_Variable_Methods.fromAppSettingPage=true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", con.getPackageName(), null);
                            intent.setData(uri);
                            // Opens this app's details page in system settings, where the user can
                            // switch the permission on; 111 is the request code the activity gets
                            // back.
                            con.startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            }
            catch(Exception e)
            {
                Global_Variable_Methods.inserterror(con,login_doc_id,e,"IndividualDetails","onRequestPermissionsResult()","None");
            }
        }
    }

}
