/*
 * Lets the signed-in user change their password. bindViews sets up the toolbar, the three password
 * fields and the user label, and reads the user id and email from the "MyPrefs" shared
 * preferences. submit checks connectivity and runs Validate, then asks for confirmation before
 * posting the old and new passwords, along with ids from the same preferences, through
 * GetResponseFromAPI. The server's reply comes back in sendData, which opens Home on success or
 * shows the server's message otherwise. Exceptions are logged through
 * Global_Variable_Methods.inserterror, tagged with userId, which stays null until bindViews has
 * read it.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    Button changePasswordButton;
    EditText firstEditText, secondEditText, newPasswordEdit, confirmPasswordEdit, old;
    String checkingfirst,userId, checkingsecond;
    private SharedPreferences PrefsU_Id;
    String flag1 = "1";
    TextView username;
    String email = "n", sms = "n", temp;
    List<DoctorPojo> userList;
    private ImageView imageView;
    private TextView textView;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_change_password);
            bindViews();
        } catch (Exception e) {
            // Mostly reached when setContentView fails, because bindViews catches its own
            // exceptions; userId is still null at that point since bindViews has not run.
            Global_Variable_Methods.inserterror(this,userId,e,"ChangePassword","onCreate()","None");
        }
    }//eof

    public void bindViews() {
        try {
            // The toolbar is kept in a static field shared with other activities, so each screen's
            // bindViews replaces it and later lookups through it hit the latest one.
            Global_Variable_Methods.mToolbar=(Toolbar)findViewById(R.id.toolbar_changepassword);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Logo and title are looked up inside the toolbar rather than the whole layout, and
            // both route to onClick, which leads back to Home.
            imageView=(ImageView)Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView=(TextView)Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Change Password");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            changePasswordButton = (Button) findViewById(R.id.changepassdordbutton);
            // Clearing the transformation method drops any all-caps transformation so the button
            // label shows exactly as written.
            changePasswordButton.setTransformationMethod(null);
            username = (TextView) findViewById(R.id.usernametextview);
            old = (EditText) findViewById(R.id.oldpassword);
            newPasswordEdit = (EditText) findViewById(R.id.changepass);
            confirmPasswordEdit = (EditText) findViewById(R.id.changecpass);

            flag1 = "1";
            PrefsU_Id = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // The "" default means trim gets a string even when no id has been stored yet.
            userId = PrefsU_Id.getString("U_Id", "");
            userId = userId.trim();

            // The stored email shown here is read back as doc_user_id when the request is built.
            username.setText(PrefsU_Id.getString(Global_Variable_Methods.DocEmail,""));


            newPasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the error that Validate set as soon as the user edits this field, so
                    // a stale message does not linger.
                    newPasswordEdit.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    confirmPasswordEdit.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ChangePassword", "bindViews()", "None");
        }
    }//eof

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }//eof

    /**
     * Nothing is sent unless the device is online and Validate passes, and the request itself
     * waits for the user to press Yes in the dialog.
     */
    public void submit(View view) {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                boolean flag = Validate();
                if (flag) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Do you want to save changes?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            flag1 = "error";
                            // checkingfirst is sent to the server as a parameter below.
                            checkingfirst = "first";

                            HashMap<String, String> param = new HashMap<String, String>();
                            // Ids are re-read from preferences at click time, so doc_id is the
                            // stored value as is, not the trimmed userId field.
                            param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
                            param.put("user_type", PrefsU_Id.getString("usertype", ""));
                            param.put("doc_user_id", username.getText().toString().trim());
                            // Passwords go out exactly as typed, surrounding spaces included,
                            // while the username is trimmed.
                            param.put("doc_password", newPasswordEdit.getText().toString());
                            param.put("doc_old_password", old.getText().toString());
                            param.put("checkingfirst", checkingfirst);

                            // The "change_password" tag is handed back as the flag argument of
                            // sendData, which is how the reply is recognised.
                            new GetResponseFromAPI(ChangePassword.this, "change_password.php", param, "change_password", true).execute();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this,userId,e,"ChangePassword","submit()","None");
        }
    }//eof

    /**
     * Every check runs without returning early, so all problems are flagged at once. Example: old
     * empty, new "x", confirm empty: old gets "Please Enter Old Password", confirm first gets
     * "Please Enter Confirm Password" and is then overwritten by "Password Mismatch", and the
     * result is false.
     */
    public boolean Validate()
    {
        boolean valid=true;
        int i = 0;
        try
        {
            if (old.getText().toString().length() == 0) {
                old.setError("Please Enter Old Password");
                i = 1;
            }
            if (newPasswordEdit.getText().toString().length() == 0) {
                newPasswordEdit.setError("Please Enter Password");
                i = 1;
            }
            if (confirmPasswordEdit.getText().toString().length() == 0) {
                confirmPasswordEdit.setError("Please Enter Confirm Password");
                i = 1;
            }
            // Two empty fields compare equal, so an empty new and confirm pair yields only the
            // "Please Enter" errors, not a mismatch.
            if (!(newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString()))) {
                confirmPasswordEdit.setError("Password Mismatch");
                i = 1;
            }
            if (i == 1) {
                valid = false;
            } else {
                valid = true;
            }
        } catch (Exception e) {
            // If a check throws, the error is logged and valid keeps its initial true value.
            Global_Variable_Methods.inserterror(this,userId,e,"ChangePassword","Validate()","None");
        }
        return valid;
    }//eof

    /**
     * Callback from GetResponseFromAPI. The response must be JSON with resp_status and
     * resp_message; if either is missing, getString throws and the failure is logged. Status "1"
     * with the change_password tag opens Home and closes this screen, and any other status shows
     * the server's message in a toast.
     */
    @Override
    public void sendData(final String response, String flag) {
        try {
            {
                JSONObject jsonObject = new JSONObject(response);
                String resp_status = jsonObject.getString("resp_status");
                String resp_message = jsonObject.getString("resp_message");
                if (resp_status.equalsIgnoreCase("1")) {
                    if (flag.equalsIgnoreCase("change_password")) {
                        Intent i = new Intent(ChangePassword.this, Home.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Toast.makeText(this, resp_message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ChangePassword", "sendData()", "yes");
        }
    }//eof

    @Override
    public void onClick(View view) {
        try {
            // Only the toolbar logo and title are handled; both replace this screen with Home.
            if (view == imageView || view == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "ChangePassword", "onClick()", "yes");
        }
    }//eof
}//eoc
