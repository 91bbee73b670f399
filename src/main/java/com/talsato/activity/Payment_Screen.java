/*
 * Shows a subscription summary and takes payment for it. bindViews reads the doctor id from the
 * "MyPrefs" preferences and posts it to plans_select.php. sendData fills the price fields from the
 * first plan returned and keeps its amount. payment starts an Instamojo checkout for that amount.
 * On success, the listener calls callAccessMethod, which posts the subscription to
 * doc_paystatus.php. Both replies come back through sendData, told apart by the tag each request
 * was created with. A successful "access" reply returns the user to Home.
 */
package com.talsato.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.Planpojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment_Screen extends Activity implements OnDataSendToActivity, View.OnClickListener{
    TextView tv_additional_clinics, tv_clinic_amount, taxes,tv_discount ,total,planamount,validity,planname;
    Button btnpayment;
    List<DoctorPojo> userList;
    /**
     * S1 holds the doctor id once bindViews has read it; it starts empty, so errors logged before
     * that point carry an empty id.
     */
    String plan,S1="",flag;
    private SharedPreferences PrefsU_Id;
    private TextView textView;
    private ImageView imageView;
    /**
     * username is set only when arriving from DocterReg or Home, and stays null otherwise;
     * planAmount is filled from the first plan in sendData.
     */
    private String username, planAmount,docname;
    ArrayList<Planpojo> planList;
    List<ClinicPojo> clinicList;
    InstapayListener listener;
    /**
     * Starts empty and is sent unchanged when no device id could be read.
     */
    private String imei = "";
    public static String URL1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_payment__screen);
            bindViews();
        }catch (Exception e){
            Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Payment_Screen", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The toolbar logo and title both act as a home link; finish() removes this screen so
            // it is not left on the back stack.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindViews(){
        try{
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            // The toolbar is stored in a static field, so code reading
            // Global_Variable_Methods.mToolbar afterwards sees this screen's toolbar.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_payment);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Subscription");
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);


            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);


            planamount = (TextView) findViewById(R.id.amount);
            validity = (TextView) findViewById(R.id.validity);
            planname = (TextView) findViewById(R.id.planname);
            tv_additional_clinics = (TextView) findViewById(R.id.tv_additional_clinics);
            tv_clinic_amount = (TextView) findViewById(R.id.tv_clinic_amount);
            taxes = (TextView) findViewById(R.id.taxes);
            tv_discount = (TextView) findViewById(R.id.tv_discount);
            total = (TextView) findViewById(R.id.total);

            btnpayment = (Button) findViewById(R.id.btnpayment);
            // Clearing the transformation shows the button text as written instead of the button's
            // default all-caps form.
            btnpayment.setTransformationMethod(null);

            // If the intent carries no extras, bundle is null and the next getString throws; the
            // catch logs it, and the plan request is never sent.
            Bundle bundle = getIntent().getExtras();

            // The caller is checked before being overwritten with this screen, so username is read
            // only when coming from registration or Home.
            if (Global_Variable_Methods.getComingFromThisActivity() instanceof DocterReg || Global_Variable_Methods.getComingFromThisActivity() instanceof Home) {
                Global_Variable_Methods.setComingFromThisActivity(Payment_Screen.this);
                username = bundle.getString("username");
            }

            plan = bundle.getString("plan");
            docname = bundle.getString("docname");

            // Defaults to an empty string, which is then sent as doc_id when no id is stored.
            S1 = PrefsU_Id.getString("U_Id", "");

            if (Global_Variable_Methods.checkinternet(Payment_Screen.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);


                // The tag "plans_select" is the value sendData compares its from argument against
                // to pick the plan branch.
                GetResponseFromAPI calendarListEvents = new GetResponseFromAPI(Payment_Screen.this, "plans_select.php", param, "plans_select", true);
                calendarListEvents.execute();
            } else {
                Toast.makeText(Payment_Screen.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Payment_Screen", "bindViews()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; Home is still started so back always
        // lands there.
        super.onBackPressed();
        try{
            Intent i = new Intent(Payment_Screen.this,Home.class);
            startActivity(i);
            finish();

        }catch (Exception e){
            Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Payment_Screen", "onBackPressed()", "None");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment__screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed with no further action.
                return true;
            }

        }catch (Exception e){
            Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Payment_Screen", "onOptionsItemSelected()", "None");
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void sendData(String data, String from) {
        try{
            JSONObject jsonObject = new JSONObject(data);

            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                if (from.equalsIgnoreCase("plans_select")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("plan_details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Planpojo>>() {
                    }.getType();
                    // Gson maps each object of the plan_details array to a Planpojo; with two
                    // plans returned, only index 0 is displayed and used.
                    planList = gson.fromJson(jsonArray.toString(), type);

                    if (planList != null && planList.size() != 0) {

                        // planAmount takes plan_amount, not the total_payable shown below, and
                        // that string is what payment later sends as the amount.
                        planAmount=planList.get(0).getPlan_amount();

                        planname.setText(planList.get(0).getPlan());
                        validity.setText(planList.get(0).getSubscription_type());
                        planamount.setText(planList.get(0).getPlan_amount());
                        tv_additional_clinics.setText("Additional clinics(" + planList.get(0).getAdditional_clinic_count() + ")");
                        tv_clinic_amount.setText(planList.get(0).getAdditional_amount());
                        tv_discount.setText(planList.get(0).getFirst_discount());
                        taxes.setText(planList.get(0).getTax());
                        total.setText(planList.get(0).getTotal_payable());
                    }


                }else if (from.equalsIgnoreCase("access")) {
                    // A successful doc_paystatus.php reply means the subscription was recorded, so
                    // the user goes to Home and this screen is closed.
                    Intent i = new Intent(Payment_Screen.this,Home.class);
                    startActivity(i);
                    finish();

                }
            }
            else{
                Toast.makeText(Payment_Screen.this,resp_message,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Payment_Screen", "sendData()", "yes");
        }

    }

    /**
     * Runs only when the internet check passes; otherwise it returns without any message to the
     * user.
     */
    private void callAccessMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(Payment_Screen.this)) {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

                // The device id is sent along with the subscription status request
                if (ActivityCompat.checkSelfPermission(Payment_Screen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ArrayList<String> permissions = new ArrayList<>();
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.READ_PHONE_STATE);
                        }
                        String[] permissionArray = new String[permissions.size()];
                        int i = 0;
                        for (String permissionx : permissions) {
                            permissionArray[i] = permissionx;
                            i++;
                        }
                        // The request is asynchronous, so this method carries on and sends the
                        // status request without waiting for the user's answer.
                        requestPermissions(permissionArray, 12);
                    } else {
                        String IMEINumber = (telephonyManager != null ? telephonyManager.getDeviceId() : null);
                        if (IMEINumber != null) {
                            imei = telephonyManager.getDeviceId();
                        }
                    }
                }
                // The device id is read on every path. Without the phone-state grant, the platform
                // throws SecurityException here. The catch only prints it, so doc_paystatus.php is
                // not called.
                String IMEINumber = (telephonyManager != null ? telephonyManager.getDeviceId() : null);
                if (IMEINumber != null) {
                    imei = telephonyManager.getDeviceId();
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "doc_subscription");
                // ref_id and user_type come from the same preferences, and each defaults to an
                // empty string when absent.
                params.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                params.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
                params.put("user_type",  PrefsU_Id.getString("usertype", ""));
                params.put("version", Global_Variable_Methods.version);
                params.put("source", "mobile");
                params.put("imei", imei);

                if (Global_Variable_Methods.checkinternet(Payment_Screen.this)) {
                    // The tag "access" routes the reply to the branch in sendData that returns to
                    // Home.
                    GetResponseFromAPI movielistEvents = new GetResponseFromAPI(Payment_Screen.this, "doc_paystatus.php", params, "access", true);
                    movielistEvents.execute();
                } else {
                    Toast.makeText(Payment_Screen.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 12 matches the request made in callAccessMethod; other request codes are ignored.
        if (requestCode == 12) {
            try {
                boolean denied = false;

                // An empty result array, as when the request is interrupted, counts as not denied,
                // so no dialog appears.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            denied = true;
                            break;
                        }
                    }
                }
                if (denied) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Payment_Screen.this);
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The flag is set before leaving for the app's system settings page,
                            // where the user can grant the permission by hand.
                            Global_Variable_Methods.fromAppSettingPage = true;
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 111);
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(Payment_Screen.this, S1, e, "Login", "onRequestpermissionresult()", "None");

            }
        }


    }

    private void initListener() {
        // A new listener is built on each payment, replacing the previous one.
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {

                Toast.makeText(getApplicationContext(), "Transaction success", Toast.LENGTH_LONG).show();


                // Only a successful transaction reports the subscription to the server.
                callAccessMethod();


            }

            @Override
            public void onFailure(int code, String reason) {
                // Failure shows the library's reason and does nothing else; the user can press the
                // pay button again.
                Toast.makeText(getApplicationContext(), "Failed: " + reason, Toast.LENGTH_LONG).show();
            }
        };
    }

    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        final Activity activity = this;
        try {
            InstamojoPay instamojoPay = new InstamojoPay();
            IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
            // The InstamojoPay instance is registered as a receiver for this action, under this
            // activity's context, before the payment starts.
            registerReceiver(instamojoPay, filter);
            JSONObject pay = new JSONObject();
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
            // Both flags are false, so the payment request asks for no SMS or email notification.
            pay.put("send_sms", false);
            pay.put("send_email", false);
            // initListener must run before start, because start receives the listener field.
            initListener();
            instamojoPay.start(activity, pay, listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void payment(View view) {
        // The email argument receives username, which is null unless the screen was opened from
        // DocterReg or Home. The phone comes from the doc_mobile preference and defaults to an
        // empty string. planAmount stays null if the plan reply has not arrived yet.
        callInstamojoPay(username, PrefsU_Id.getString(Global_Variable_Methods.doc_mobile, ""), planAmount, "Carebook Subscription", docname);


    }
}
