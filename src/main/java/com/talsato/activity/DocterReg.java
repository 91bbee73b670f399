/*
 * Runs the sign-up screen for either a single doctor or a polyclinic. onCreate binds the views and
 * asks the server for pick-lists. The answer and the later registration answer both come back
 * through sendData, which branches on the flag "pc_list" or "registration". The "pc_list" branch
 * fills the arrays that the title, category, country and dial-code dialogs read, and prefills
 * defaults from them. isfrom, set by the two tab headers, decides which form Validate checks and
 * which fields regnext posts. A successful registration stores the returned doctor and clinic data
 * in DBHelper, SharedPreferences and static fields of Global_Variable_Methods, then opens Home.
 */
package com.talsato.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.utility.ServerUtilities;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gcm.GCMRegistrar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DocterReg extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
	List<ClinicPojo> userListclinic;
	List<DoctorPojo> userList;
	/**
	 * Holds the "MyPrefs" file. The registration branch of sendData writes the doctor's data here,
	 * and regnext reads "url" from it.
	 */
	private SharedPreferences PrefsU_Id;
	EditText refercode;
	Button b1;
	private TextView loginmenu;
	EditText et_fname, et_Lname, et_email, et_password, et_mobile, et_clinicname, specialization,et_country,et_dial_code,et_polyclinic_person_mobile,et_polyclinic_lname,et_polyclinic_fname,et_polyclinic_dial_code,et_polyclinic_phone,et_polyclinic_name,et_polyclinic_dial_code_clinic,et_doc_title,et_doc_title_polyclinic;
	/**
	 * imgflag is "s" while the password is masked and "n" while it is shown; onClick switches
	 * between the two.
	 */
	String imgflag; ImageView showpassword;
	TextView terms, and, privacy; CheckBox ch;
	// Global Variables
	String lastValue; private ImageView imageView;private TextView textView;AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Static handle to this activity, assigned in bindViews.
	 */
	public static Activity fa;
	LinearLayout ll_doctor_registration,ll_polyclinic_registration;
	View view1,view2,view3,view4;
	List<ClinicPojo> clinicList;
	TextView tv_title_doctor,tv_title_polyclinic;
	/**
	 * These arrays are replaced by exactly-sized arrays when the pc_list response arrives. Until
	 * then they are empty.
	 */
	protected String[] subject_list=new String[0];
	protected String[] dt_list=new String[0];
	protected String[] dial_code_list=new String[0];
	protected String[] country_name_list=new String[0];
	protected String[] country_code_list=new String[0];
	protected ArrayList<String> selectedSubject = new ArrayList<>();
	/**
	 * isfrom is "doctor" or "clinic". Validate and regnext read it to choose a form, and only the
	 * tab clicks in onClick change it.
	 */
	private String errorDetail = "", isfrom="doctor"; String cli_id;private List<LanguagePojo> languageList;
	/**
	 * countryCodeValue holds the "country_code" value from the pc_list response. It is compared
	 * with each entry's alpha-2 code to pick the default country.
	 */
	private List<DoctorPojo> docDetail;  String countryCodeValue="";
	/**
	 * These three codes tell showCountryPhoneCodeDialog which of the three dial-code fields the
	 * chosen entry goes into.
	 */
	private int CODE_DIAL_CODE=1,CODE_DIAL_CODE_POLYCLINIC=2,CODE_DIAL_CODE_POLYCLINIC_CLINIC=3;
	/**
	 * selectedCountryCode is sent as "country_code" by regnext in both modes.
	 */
	private String selectedCountryCode="";
	/**
	 * Each of these holds the alpha-2 code that goes with one dial-code field. Validate passes the
	 * matching one to validateMobile.
	 */
	String selected_polyclinic_person_dial_code_country="",selected_polyclinic_clinic_dial_code_country="",selected_dial_code_country="";
	/**
	 * Name of the preferences file where "regId" is read. An empty value there makes bindViews
	 * start GCM registration, and regnext sends the value as "gcm".
	 */
	private static final String  PREFERENCES        = "com.google.android.gcm";

	/**
	 * mydb is created only in the registration branch of sendData.
	 */
	private DBHelper mydb;
	static ArrayList<String> stock_list;

	@Override
	@TargetApi(Build.VERSION_CODES.O)
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and the other view work below.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_docter_reg);
			bindViews();
			// bindViews has to come first, because the "pc_list" branch of sendData writes into
			// et_doc_title, et_country and the dial-code fields that bindViews looks up.
			callGetPracticingCategory();
			// getCurrentFocus can be null this early, so the keyboard is hidden only when some
			// view already has focus.
			if (getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				}
			}
		}
		catch (Exception e) {
			// Errors in any of these steps are logged through inserterror with the class and
			// method names, and the screen stays open.
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "onCreate()", "None");
		}
	}

	private void callGetPracticingCategory() {
		// When there is no connection the request is not sent, and the dialogs stay backed by the
		// initial empty arrays.
		if(Global_Variable_Methods.checkinternet(DocterReg.this)){
			HashMap<String, String> param = new HashMap<>();
			param.put("source","mobile");
			// doc_id is sent as an empty string.
			param.put("doc_id","");
			param.put("version", Global_Variable_Methods.version);
			// The flag "pc_list" is the value sendData checks to send this answer into the branch
			// that builds the dialog arrays.
			new GetResponseFromAPI(DocterReg.this, "get_practicing_category.php", param, "pc_list", true).execute();
		}else{
			Toast.makeText(DocterReg.this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
		}
	}

	//==================================================================================//
	//                                 Bind all views;                                  //
	//==================================================================================//
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void bindViews() {
		try {
			PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			fa = DocterReg.this;
			SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			// GCM setup runs only while no "regId" is stored in the com.google.android.gcm
			// preferences.
			if (TextUtils.isEmpty(prefs.getString("regId", ""))) {
				// Broadcasts with the action builder.notification.DISPLAY_MESSAGE go to
				// mHandleMessageReceiver. It is registered only on this path.
				registerReceiver(mHandleMessageReceiver, new IntentFilter("builder.notification.DISPLAY_MESSAGE"));
				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(this);

				// Check if regid already presents
				if (regId.equalsIgnoreCase("")) {
					// Registration is not present, register now with GCM
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} else {
					// Device is already registered on GCM
					if (GCMRegistrar.isRegisteredOnServer(this)) {

					} else {
						// When GCMRegistrar already has an id but isRegisteredOnServer is false,
						// ServerUtilities.register is run on a background thread through this
						// task.
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								// Register on our server
								ServerUtilities.register(DocterReg.this, regId);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Clearing the reference when the task finishes means onDestroy
								// only cancels a task that is still running.
								mRegisterTask = null;
							}

						};

						// execute AsyncTask
						mRegisterTask.execute(null, null, null);
					}
				}

			}
			//===================================== Application Toolbar ========================================//
			Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_docterreg);
			// The toolbar is kept in a static field of Global_Variable_Methods and installed as
			// the action bar. The title and home icon are then turned off so the custom title view
			// is used instead.
			setSupportActionBar(Global_Variable_Methods.mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
			textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
			textView.setText("Registration");
			loginmenu = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.menulogin);
			loginmenu.setOnClickListener(this);
			loginmenu.setVisibility(View.VISIBLE);
			//====================================  Set Enable=================================//
			imgflag ="s";
			terms = (TextView) findViewById(R.id.termsandcondition);
			and = (TextView) findViewById(R.id.and);
			privacy = (TextView) findViewById(R.id.privacy);
			ch = (CheckBox) findViewById(R.id.termscheck);
			tv_title_doctor = (TextView)findViewById(R.id.tv_title_doctor);
			tv_title_doctor.setOnClickListener(this);
			tv_title_polyclinic = (TextView)findViewById(R.id.tv_title_polyclinic);
			tv_title_polyclinic.setOnClickListener(this);

			view1 = findViewById(R.id.view_current_up);
			view2= findViewById(R.id.view_current_down);
			view3 = findViewById(R.id.view_all_up);
			view4= findViewById(R.id.view_all_down);

			et_doc_title= (EditText) findViewById(R.id.et_doc_title);
			et_doc_title_polyclinic= (EditText) findViewById(R.id.et_doc_title_polyclinic);

			// Removing the key listener stops typing in both title fields. Their text then comes
			// only from the title dialogs or from the first dt_list entry set in sendData.
			et_doc_title.setKeyListener(null);
			et_doc_title_polyclinic.setKeyListener(null);

			ll_doctor_registration = (LinearLayout)findViewById(R.id.ll_doctor_registration);
			ll_polyclinic_registration = (LinearLayout)findViewById(R.id.ll_polyclinic_registration);

			et_polyclinic_name = (EditText) findViewById(R.id.et_polyclinic_name);
			et_polyclinic_phone= (EditText) findViewById(R.id.et_polyclinic_phone);
			et_polyclinic_dial_code= (EditText) findViewById(R.id.et_polyclinic_dial_code);
			et_polyclinic_dial_code_clinic= (EditText) findViewById(R.id.et_polyclinic_dial_code_clinic);
			et_polyclinic_fname = (EditText) findViewById(R.id.et_polyclinic_fname);
			et_polyclinic_lname= (EditText) findViewById(R.id.et_polyclinic_lname);
			et_polyclinic_person_mobile= (EditText) findViewById(R.id.et_polyclinic_person_mobile);


			b1 = (Button) findViewById(R.id.next);
			// A null transformation method shows the button label as written in the layout,
			// instead of a transformed form such as all caps.
			b1.setTransformationMethod(null);
			et_fname = (EditText) findViewById(R.id.edtFirstName);
			et_Lname = (EditText) findViewById(R.id.edtLastName);
			et_email = (EditText) findViewById(R.id.edtEmail);
			et_dial_code = (EditText) findViewById(R.id.et_dial_code);
			et_mobile = (EditText) findViewById(R.id.edtMobile);
			et_country = (EditText) findViewById(R.id.et_country);
			et_clinicname = (EditText) findViewById(R.id.edtClinicName);
			et_password = (EditText) findViewById(R.id.Password);
			specialization = (EditText) findViewById(R.id.Specilisation1);
			// The category field cannot be typed into either. A tap goes to onClick, which opens
			// practicingCategoryListDialog.
			specialization.setKeyListener(null);
			specialization.setOnClickListener(this);
			showpassword = (ImageView) findViewById(R.id.showpassword);
			showpassword.setOnClickListener(this);


			// These four fields are click targets. onClick opens the country dialog for et_country
			// and showCountryPhoneCodeDialog with the matching code for each dial-code field.
			et_polyclinic_dial_code.setOnClickListener(this);
			et_polyclinic_dial_code_clinic.setOnClickListener(this);
			et_dial_code.setOnClickListener(this);
			et_country.setOnClickListener(this);

			refercode = (EditText) findViewById(R.id.refercode);
			//=========================================  TextWatcher  ====================================//
			et_fname.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_fname.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			et_Lname.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_Lname.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			et_email.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_email.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});


			et_password.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_password.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			et_mobile.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_mobile.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			et_clinicname.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					et_clinicname.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// setText also fires onTextChanged, so picking a title from the dialog clears a
			// pending error even though the field cannot be typed into.
			et_doc_title.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					et_doc_title.setError(null);
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});


			et_doc_title_polyclinic.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					et_doc_title_polyclinic.setError(null);
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});

			// A pick in practicingCategoryListDialog calls setText, which runs this watcher and
			// removes the "Please Enter Category" error.
			specialization.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					specialization.setError(null);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		} catch (Exception e) {
			// The tag given here is "bindView()", which differs from the method name.
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "bindView()", "None");
		}
	}

	public void showCountryNameDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(DocterReg.this);
			builder.setTitle("Country");
			// Until the pc_list response has arrived, country_name_list is an empty array and the
			// dialog shows no entries.
			builder.setItems(country_name_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					try {
						// item indexes country_name_list and country_code_list alike; sendData
						// fills both from the same loop, so one index means one country.
						et_country.setText(country_name_list[item]);
						// selectedCountryCode is set here and when et_country is prefilled from
						// the response, and regnext sends it as it is.
						selectedCountryCode=country_code_list[item];
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});


			// Cancel only closes the dialog and leaves the current country and code as they were.
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
							dialog.cancel();
					} catch (Exception e) {
							e.printStackTrace();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * code must be one of CODE_DIAL_CODE, CODE_DIAL_CODE_POLYCLINIC or
	 * CODE_DIAL_CODE_POLYCLINIC_CLINIC. Any other value closes the dialog without changing a
	 * field.
	 */
	public void showCountryPhoneCodeDialog(final int code) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(DocterReg.this);
			builder.setTitle("Dial Code");
			builder.setItems(dial_code_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					try {
							if(code==CODE_DIAL_CODE)
							{
								// Entries read "dial_code country_name", so split(" ")[0] keeps
								// only the code. For example, "+1 Canada" becomes "+1" in the
								// field.
								et_dial_code.setText(dial_code_list[item].split(" ")[0]);
								// The alpha-2 code at the same index is stored for later use by
								// Validate's validateMobile check on this number.
								selected_dial_code_country=country_code_list[item];
							}else if(code==CODE_DIAL_CODE_POLYCLINIC)
							{
								et_polyclinic_dial_code.setText(dial_code_list[item].split(" ")[0]);
								selected_polyclinic_person_dial_code_country=country_code_list[item];
							}else if(code==CODE_DIAL_CODE_POLYCLINIC_CLINIC)
							{
								et_polyclinic_dial_code_clinic.setText(dial_code_list[item].split(" ")[0]);
								selected_polyclinic_clinic_dial_code_country=country_code_list[item];
							}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});


			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
							dialog.cancel();
					} catch (Exception e) {
							e.printStackTrace();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The View argument is not read. The pick is written into the single-doctor title field from
	 * dt_list.
	 */
	public void showDoctorTitleDialog(View v) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Doctor Title");
			builder.setItems(dt_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					try {
							et_doc_title.setText(dt_list[item]);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});


			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
							dialog.cancel();
					} catch (Exception e) {
							e.printStackTrace();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same as showDoctorTitleDialog, but the pick goes into the polyclinic form's title field.
	 */
	public void showDoctorTitleDialogPolyClinic(View v) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Doctor Title");
			builder.setItems(dt_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					try {
							et_doc_title_polyclinic.setText(dt_list[item]);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});


			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
							dialog.cancel();
					} catch (Exception e) {
							e.printStackTrace();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//===================================================================================
//
//	                          OnBack: send the app to the home screen.
//
//===================================================================================

	@Override
	public void onBackPressed() {
		try {
			// Back starts the launcher's home screen as a new task instead of calling super. This
			// activity is not finished and stays in its task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "onBackPressed()", "None");
		}
	}

	// Receiving push messages
	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
					// Reading the extras throws when the intent has none; the catch then logs the
					// error to Crashlytics.
					String newMessage = intent.getExtras().getString("message");
					// Waking up mobile if it is sleeping
					WakeLocker.acquire(getApplicationContext());
					// Releasing wake lock
					WakeLocker.release();
			} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// mRegisterTask is non-null only while the server-registration task from bindViews is
			// still running, so only a live task is cancelled.
			if (mRegisterTask != null) {
					mRegisterTask.cancel(true);
			}
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			// Cleanup failures are logged under the tag "MyActivity".
			Global_Variable_Methods.inserterror(this, errorDetail, e, "MyActivity", "onDestroy()", "None");
		}
		// super.onDestroy sits outside the try, so it runs even when a cleanup step throws.
		super.onDestroy();
		}
//===================================================================================
//
//	                           Validations of the fields.
//
//===================================================================================
	public boolean Validate() {
		try {
			// i works as a flag: any failed check sets it to 1. Checks do not return early, so
			// every invalid field shows its error in a single pass.
			boolean validateStatus = true; int i = 0;
			// The "clinic" tab checks the polyclinic fields. Any other isfrom value checks the
			// single-doctor fields.
			if (isfrom.equalsIgnoreCase("clinic")){
				if (et_polyclinic_name.getText().toString().trim().length() == 0) {
					et_polyclinic_name.setError("Please Enter Clinic Name");
					i = 1;
				}if (et_polyclinic_phone.getText().toString().trim().length() == 0) {
					et_polyclinic_phone.setError("Please Enter Phone No.");
					i = 1;
				}
				if (et_polyclinic_fname.getText().toString().trim().length() == 0) {
					et_polyclinic_fname.setError("Please Enter First Name");
					i = 1;
				}
				if (et_polyclinic_lname.getText().toString().trim().length() == 0) {
					et_polyclinic_lname.setError("Please Enter Last Name");
					i = 1;
				}if (et_polyclinic_person_mobile.getText().toString().trim().length() == 0) {
					et_polyclinic_person_mobile.setError("Please Enter Mobile No.");
					i = 1;
				}

				// The country passed here is the one picked in the dial-code dialog, or the one
				// prefilled from the response.
				if(Global_Variable_Methods.validateMobile(selected_polyclinic_person_dial_code_country, et_polyclinic_person_mobile.getText().toString())==1)
				{
					// When the mobile is empty and validateMobile also returns 1, this message
					// replaces the "Please Enter Mobile No." error set just above.
					et_polyclinic_person_mobile.setError("Please Enter 10 Digit Mobile Number");
					i = 1;
				}
			}else{
				if (et_fname.getText().toString().trim().length() == 0) {
					et_fname.setError("Please Enter First Name");
					i = 1;
				}
				if (et_Lname.getText().toString().trim().length() == 0) {
					et_Lname.setError("Please Enter Last Name");
					i = 1;
				}
				if (et_mobile.getText().toString().trim().length() == 0) {
					et_mobile.setError("Please Enter Mobile No.");
					i = 1;
				}

				// validateMobile returning 1 marks the number as invalid for the country picked
				// through et_dial_code, or for the default country from the response.
				if(Global_Variable_Methods.validateMobile(selected_dial_code_country, et_mobile.getText().toString())==1)
				{
					et_mobile.setError("Please Enter 10 Digit Mobile Number");
					i = 1;
				}


				if (et_clinicname.getText().toString().trim().length() == 0) {
					et_clinicname.setError("Please Enter Clinic Name");
					i = 1;
				}if (specialization.getText().toString().trim().length() == 0) {
					specialization.setError("Please Enter Category");
					i = 1;
				}
			}

			// Email and password are shared by both forms, so they are checked whatever isfrom is.
			if (et_email.getText().toString().trim().length() == 0) {
				et_email.setError("Please Enter Email Id");
				i = 1;
			} else if (!et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern) && !et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {
				et_email.setError("Enter Valid Email Id");
				i = 1;
			}

			// A password made only of spaces counts as empty here.
			if (et_password.getText().toString().trim().length() == 0) {
				et_password.setError("Please Enter Password");
				i = 1;
			}

			if (i == 1) {
				return validateStatus = false;
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "validate()", "None");
		}
		return true;
	}
//===================================================================================
//
//	                           UserRegistration Interface Method
//
//===================================================================================


	@Override
	public void sendData(String response, String flag) {
		try {

			// The response is trimmed before parsing. resp_status and resp_message are read with
			// getString, so a response without them throws and goes to the catch.
			JSONObject jsonObject = new JSONObject(response.trim());
			String resp_status=jsonObject.getString("resp_status");
			String resp_message=jsonObject.getString("resp_message");
			Gson gson = new Gson();
			Type userListType = new TypeToken<List<DoctorPojo>>() {}.getType();
			Type clinicListType = new TypeToken<List<ClinicPojo>>() {}.getType();
			Type languageListType = new TypeToken<List<LanguagePojo>>() {}.getType();

			// Only resp_status "1" is treated as success. Any other value falls into the else
			// branch that shows resp_message.
			if (resp_status.equalsIgnoreCase("1")){
				if(flag.equalsIgnoreCase("pc_list"))
				{
					// An empty or null list leaves the previous array in place. Before the first
					// response, the arrays are empty.
					ArrayList<DoctorPojo> list = (ArrayList<DoctorPojo>) gson.fromJson(jsonObject.getJSONArray("list").toString(), userListType);
					if(list!=null && list.size()>0)
					{
						subject_list=new String[list.size()];

						for(int i=0;i<list.size();i++)
						{
							subject_list[i]= list.get(i).getPracticing_category();
						}
					}

					// doc_title_list also goes through the DoctorPojo type, and only getDoc_title
					// is read from each entry. Its first title becomes the default in both forms.
					ArrayList<DoctorPojo> dtlist = (ArrayList<DoctorPojo>) gson.fromJson(jsonObject.getJSONArray("doc_title_list").toString(), userListType);
					if(dtlist!=null && dtlist.size()>0)
					{
						dt_list=new String[dtlist.size()];

						for(int i=0;i<dtlist.size();i++)
						{
							dt_list[i]= dtlist.get(i).getDoc_title();
						}
						et_doc_title.setText(dt_list[0]);
						et_doc_title_polyclinic.setText(dt_list[0]);
					}

					// Each dial_code_list entry provides a dial code, a country name and an
					// alpha-2 code, and all three go into parallel arrays of the same length.
					ArrayList<DoctorPojo> phonecodelist = (ArrayList<DoctorPojo>) gson.fromJson(jsonObject.getJSONArray("dial_code_list").toString(), userListType);
					// pos stays 0 when no entry matches, so the first country in the list is the
					// fallback default.
					int  pos = 0;
					// optString returns "" when "country_code" is missing. Then no entry matches,
					// unless one has an empty alpha-2 code.
					countryCodeValue= jsonObject.optString("country_code");
					if(phonecodelist!=null && phonecodelist.size()>0)
					{
						dial_code_list=new String[phonecodelist.size()];
						country_name_list=new String[phonecodelist.size()];
						country_code_list=new String[phonecodelist.size()];
						for(int i = 0; i < phonecodelist.size(); i++)
						{

							// The loop has no break, so the last matching entry wins. For three
							// entries where index 2 matches, pos ends at 2.
							if (countryCodeValue.equalsIgnoreCase(phonecodelist.get(i).getCountry_code_alpha2())) {
								pos = i;
							}
							dial_code_list[i]= phonecodelist.get(i).getDial_code()+" "+phonecodelist.get(i).getCountry_name();
							country_name_list[i]= phonecodelist.get(i).getCountry_name();
							country_code_list[i]= phonecodelist.get(i).getCountry_code_alpha2();
						}

						// The default country fills the country field and all three dial-code
						// fields, so a form can be sent without opening any dialog.
						et_country.setText(country_name_list[pos]);
						et_dial_code.setText(dial_code_list[pos].split(" ")[0]);
						et_polyclinic_dial_code.setText(dial_code_list[pos].split(" ")[0]);
						et_polyclinic_dial_code_clinic.setText(dial_code_list[pos].split(" ")[0]);
						// All four stored country codes start on the same default. Each dial-code
						// dialog later changes only its own one.
						selectedCountryCode=country_code_list[pos];
						selected_dial_code_country=country_code_list[pos];
						selected_polyclinic_person_dial_code_country=country_code_list[pos];
						selected_polyclinic_clinic_dial_code_country=country_code_list[pos];
					}

				}else if(flag.equalsIgnoreCase("registration"))
				{
					// doc_id is read as an int and stored as text. It is written under "ParentId"
					// and "U_IdTemp" below.
					String doc_id = String.valueOf(jsonObject.getInt("doc_id"));
					// docDetail must hold at least one entry, because get(0) is used throughout
					// the rest of this branch; an empty list throws to the catch before Home is
					// opened.
					docDetail = gson.fromJson(jsonObject.getJSONArray("doctordetails").toString(), userListType);
					clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), clinicListType);
					languageList = gson.fromJson(jsonObject.getJSONArray("languagelist").toString(), languageListType);
					mydb = new DBHelper(DocterReg.this);
					// The DBHelper calls run in this order before any insert, so languages and
					// clinics are written into the tables handled here.
					mydb.deletedatabase();

					mydb.createSubDoctorsTable();
					mydb.createTreatmentTable();
					mydb.deleteMedicine();
					mydb.createAppointmentTable();
					mydb.deletePatientAll();
					mydb.createLanguageTable();
					mydb.deleteClinic();
					mydb.createUserAccessTable();

					if (languageList != null && languageList.size() != 0) {
						for (int i = 0; i < languageList.size(); i++) {
							// Every language row is stored under the doc id of docDetail's first
							// entry.
							mydb.insertLanguages(docDetail.get(0).getDoc_Id(),
									((LanguagePojo) languageList.get(i)).getLang_id(),
									((LanguagePojo) languageList.get(i)).getLanguage(),
									((LanguagePojo) languageList.get(i)).getLang_code()
							);
						}
					}
					       //====================  SharedPreference to save Values.============
					SharedPreferences.Editor editor = PrefsU_Id.edit();
					editor.putString("ParentId", doc_id);
					editor.putString("U_IdTemp", doc_id);

					editor.putString("Profile", "incomplete");
					editor.putString("GcmPresent", "yes");
					// This stores the typed category, but the later put of "Specialization" from
					// the response replaces it in the same editor.
					editor.putString("Specialization", specialization.getText().toString().trim());
					editor.putString("isPatientLoaded", "y");
					editor.putString("usertype", docDetail.get(0).getUser_type());
					editor.putString(Global_Variable_Methods.polyclinic, docDetail.get(0).getPolyclinic());
					editor.putString(Global_Variable_Methods.central_doc_id, docDetail.get(0).getCentral_doc_id());
					editor.putString("U_Id", docDetail.get(0).getDoc_Id());
					editor.putString(Global_Variable_Methods.Ref_Id, docDetail.get(0).getRef_id());
					editor.putString(Global_Variable_Methods.doc_fname, docDetail.get(0).getDoc_First_Name());
					editor.putString(Global_Variable_Methods.doc_lname, docDetail.get(0).getDoc_Last_Name());
					editor.putString("DocName", docDetail.get(0).getDoc_First_Name() + " " + docDetail.get(0).getDoc_Last_Name());
					editor.putString("doc_title",docDetail.get(0).getDoc_title());
					editor.putString(Global_Variable_Methods.doc_dob, docDetail.get(0).getDoc_DOB());
					editor.putString(Global_Variable_Methods.doc_gender, docDetail.get(0).getDoc_Gender());
					editor.putString(Global_Variable_Methods.DocEmail, docDetail.get(0).getDoc_Email());
					editor.putString(Global_Variable_Methods.doc_mobile, docDetail.get(0).getDoc_Mobile());
					editor.putString("Degree", docDetail.get(0).getDoc_Qualification());
					editor.putString("Specialization", docDetail.get(0).getDoc_Specialization());
					editor.putString(Global_Variable_Methods.sto, docDetail.get(0).getDoc_Sto());
					editor.putString(Global_Variable_Methods.doc_creation_date, docDetail.get(0).getDoc_Creation_Date());
					editor.putString(Global_Variable_Methods.doc_modified_date, docDetail.get(0).getDoc_modified_date());
					editor.putString("Path", docDetail.get(0).getImage_path());
					editor.putString(Global_Variable_Methods.allow_multi_lang, (String) docDetail.get(0).getAllow_multi_lang());
					editor.putString( Global_Variable_Methods.doc_sms_lang, (String) docDetail.get(0).getSms_lang());
					editor.putString("isAppointmentLoaded", (String) docDetail.get(0).getOffline_appt());
					editor.putString("offline_patient", (String) docDetail.get(0).getOffline_patient());

					editor.putString(Global_Variable_Methods.reg_no, (String) docDetail.get(0).getReg_No());				//Dr Reg No
					editor.putString(Global_Variable_Methods.doc_experience, (String) docDetail.get(0).getDoc_Experience());    // Dr User Experience
					editor.putString(Global_Variable_Methods.account_doctor, (String) docDetail.get(0).getAccount_doctor());
					editor.putString(Global_Variable_Methods.multiple_accounts, (String) docDetail.get(0).getMultiple_accounts());
					editor.putString(Global_Variable_Methods.Paystatus, (String) docDetail.get(0).getDoc_paystatus());
					editor.putString("Trial", (String) docDetail.get(0).getDoc_paystatus());

					editor.putString("Expirydate", (String) docDetail.get(0).getExpiry_date());
					editor.putString("expiry_date_format", (String) docDetail.get(0).getExpiry_date_format());
					editor.putString(Global_Variable_Methods.expirydaycount, (String) docDetail.get(0).getExpirydaycount());
					// "Profile" was first set to "incomplete" above; this server value replaces it
					// before apply.
					editor.putString("Profile", (String) docDetail.get(0).getProfileComplete());

					editor.putString(Global_Variable_Methods.b_address, (String) docDetail.get(0).getB_Address());
					editor.putString(Global_Variable_Methods.b_city, (String) docDetail.get(0).getB_City());
					editor.putString(Global_Variable_Methods.b_state, (String) docDetail.get(0).getB_State());
					editor.putString(Global_Variable_Methods.b_pincode, (String) docDetail.get(0).getB_Pincode());

					editor.putString("ParentId", (String) docDetail.get(0).getDoc_Parent_Id());
					editor.putString("SUBDOC", (String) docDetail.get(0).getDoc_Parent_Id());
					editor.putString(Global_Variable_Methods.a_name, (String) docDetail.get(0).getA_name());
					//================== MY Account Module Access method============

					editor.putString("PatientModule", (String) docDetail.get(0).getA_Patient());
					editor.putString("Account", (String) docDetail.get(0).getA_Accounts());
					editor.putString("Schedule", (String) docDetail.get(0).getA_Schedule());
					editor.putString("Myworld", (String) docDetail.get(0).getA_Myworld());
					editor.putString("DoctorModule", (String) docDetail.get(0).getA_Profile());
					editor.putString("Report", (String) docDetail.get(0).getA_Reports());
					editor.putString("access_billing", (String) docDetail.get(0).getAccess_billing());
					// trim is called on these two values, so they must not be null; a null value
					// throws to the catch before apply and Home.
					editor.putString("Sms", ((String) docDetail.get(0).getSms()).trim());
					editor.putString("AddVisit", ((String) docDetail.get(0).getAdd_visit()).trim());

					editor.putString(Global_Variable_Methods.SUBDOCCOUNT, (String) docDetail.get(0).getSubdoctorcount());
					editor.putString(Global_Variable_Methods.colorcode, (String) docDetail.get(0).getColor_code());
					editor.putString(Global_Variable_Methods.clinic_color_code, (String) docDetail.get(0).getClinic_color_code());

					editor.putString(Global_Variable_Methods.calendar_all_clinics, (String) docDetail.get(0).getCalendar_all_clinics());

					editor.putString("ShowCaller", (String) docDetail.get(0).getShow_caller_name());
					editor.putString("url", (String) docDetail.get(0).getUrl_type());
					editor.putString("DATE", Now.now());
					editor.putString("app_version", Global_Variable_Methods.version);
					editor.putString("GcmPresent", "yes");
					SharedPreferences    prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
					// With no GCM "regId" stored, the two loaded flags are removed instead of
					// being kept.
					if (TextUtils.isEmpty(prefs.getString("regId", ""))) {
						editor.remove("isPatientLoaded");
						editor.remove("isAppointmentLoaded");
					}
					editor.remove("U_IdTemp");
					// apply updates the in-memory preferences at once, so the getString on
					// polyclinic just below already sees the new value.
					editor.apply();
					//========================================================================
					//                         Clinic Names and Ids.
					//========================================================================
					if (clinicList != null && clinicList.size() != 0) {
						// A polyclinic value of "y" makes the three shared clinic labels read "All
						// Departments"; otherwise they read "All Clinics".
						if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic,"").equalsIgnoreCase("y")){
							Global_Variable_Methods.clinic_nameforpatientDetail="All Departments";
							Global_Variable_Methods.clinic_nameforSMS="All Departments";
							Global_Variable_Methods.clinic_nameforReport="All Departments";
						}else{
							Global_Variable_Methods.clinic_nameforpatientDetail="All Clinics";
							Global_Variable_Methods.clinic_nameforSMS="All Clinics";
							Global_Variable_Methods.clinic_nameforReport="All Clinics";
						}
						// Comma-separated list of all clinic ids.
						String idsID = "";
						// Builds the clinic ids joined with commas and no trailing comma. For
						// clinics with ids 4 and 7 the result is "4,7".
						for (int i = 0; i < clinicList.size(); i++) {
							ClinicPojo item = clinicList.get(i);
							String abc = item.getCli_id();
							if (TextUtils.isEmpty(idsID))
								idsID += abc;
							else
								idsID += "," + abc;
						}
						// default clinic.
						Global_Variable_Methods.defaultclinicid = ((ClinicPojo) clinicList.get(0)).getCli_id();
						// Backticks go back to apostrophes, reversing the swap regnext makes on
						// the clinic name before sending it.
						Global_Variable_Methods.defaultclinicname = ((ClinicPojo) clinicList.get(0)).getCli_name().replace("`", "\'");
						SharedPreferences.Editor editor110 = PrefsU_Id.edit();
						editor110.putString("clinics_allowed", ((ClinicPojo) clinicList.get(0)).getClinics_allowed());
						editor110.putString("clinicIds", idsID);
						editor110.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
						editor110.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
						editor110.apply();
						Global_Variable_Methods.clinic_idforpatientDetail=idsID;

						// The clinic array is passed to insertClinic as raw JSON text under the
						// new doctor's id.
						mydb.insertClinic(docDetail.get(0).getDoc_Id(), jsonObject.getJSONArray("cliniclist").toString());
					}
					// The three change flags are reset before Home starts.
					Global_Variable_Methods.isClinicChanged = false;
					Global_Variable_Methods.isClinicChangedforSMSList = false;
					Global_Variable_Methods.isClinicChangedforReport = false;
					Intent i = new Intent(DocterReg.this, Home.class);
					startActivity(i);
					// finish removes this screen, so Back from Home does not return to
					// registration.
					finish();
				}	}else{
				// A failed registration that reports email_present or mobile_present offers to go
				// to Login; any other failure just shows resp_message in a toast.
				if (flag.equalsIgnoreCase("registration")) {
					String value = "",email_present,mobile_present;
					if (jsonObject.has("email_present") || jsonObject.has("mobile_present")) {
						email_present = jsonObject.getString("email_present");
						mobile_present = jsonObject.getString("mobile_present");
                        // Email takes priority: the typed email is passed on when email_present is
                        // "y", otherwise the typed mobile when mobile_present is "y", and
                        // otherwise an empty string.
                        if (email_present.equalsIgnoreCase("y")) {
							value = et_email.getText().toString();
						} else if (mobile_present.equalsIgnoreCase("y")) {
							value = et_mobile.getText().toString();
						}
						final String finalValue = value;
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setMessage(resp_message)
								.setPositiveButton("Login", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent i = new Intent(DocterReg.this, Login.class);
										// The chosen email or mobile is handed to Login in the
										// "value" extra.
										i.putExtra("value", finalValue);
										startActivity(i);
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						android.support.v7.app.AlertDialog alert = builder.create();
						alert.show();
					} else {
						Toast.makeText(DocterReg.this, resp_message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DocterReg.this,resp_message,Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "sendData()", "yes");
		}
	}

	/**
	 * flag is passed through unchanged to GetResponseFromAPI. regnext passes "registration", which
	 * selects the matching branch of sendData.
	 */
	public void callRegistrationMethod(HashMap<String, String> param,String flag)
	{
	 try{
	  if(Global_Variable_Methods.checkinternet(DocterReg.this)){
           new GetResponseFromAPI(DocterReg.this,  "doctor_registration.php", param, flag, true).execute();
		}else{
			Toast.makeText(DocterReg.this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
		}
	 }catch (Exception e){
	  Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "callRegistrationMethod()", "None");
		}
	}
//===================================================================================
//
//	                           Register button click Method.
//
//===================================================================================


	 public void regnext(View view){
		 try{
		 	// The order is: connection check, then Validate, then build the request, then the
		 	// email check, then the terms check. The request is sent only if all of them pass.
		 	if(Global_Variable_Methods.checkinternet(DocterReg.this)){
				if (Validate()) {
					if (getCurrentFocus() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
					}

					HashMap<String, String> param = new HashMap<>();
					// A polyclinic sign-up sends two dial codes, one for the clinic phone and one
					// for the contact person's mobile, plus polyclinic "y".
					if(isfrom.equalsIgnoreCase("clinic")){
						// Apostrophes in the clinic name become backticks before sending, and the
						// registration branch of sendData turns them back.
						param.put("doc_clinicname", (et_polyclinic_name.getText().toString().replace("\'", "`").trim()));
						param.put("cli_phone_nbr", (et_polyclinic_phone.getText().toString().trim()));
						param.put("cli_dial_code", (et_polyclinic_dial_code_clinic.getText().toString().trim()));
						param.put("doc_first_name", (et_polyclinic_fname.getText().toString().trim()));
						param.put("doc_last_name", (et_polyclinic_lname.getText().toString().trim()));
						param.put("doc_mobile", (et_polyclinic_person_mobile.getText().toString().trim()));
						param.put("dial_code", (et_polyclinic_dial_code.getText().toString().trim()));
						param.put("polyclinic", "y");
						// The title text is sent untrimmed, unlike the other fields.
						param.put("doc_title", (et_doc_title_polyclinic.getText().toString()));
					}else{
						param.put("doc_first_name", (et_fname.getText().toString().trim()));
						param.put("doc_last_name", (et_Lname.getText().toString().trim()));
						param.put("doc_mobile", (et_mobile.getText().toString().trim()));
						param.put("doc_clinicname", (et_clinicname.getText().toString().replace("\'","`").trim()));
						param.put("doc_specialization", (specialization.getText().toString().trim()));
						param.put("doc_title", (et_doc_title.getText().toString()));
						param.put("dial_code", (et_dial_code.getText().toString().trim()));
					}
					// selectedCountryCode comes from the country dialog or the response default.
					// Both modes send it, though only the doctor form has the country field.
					param.put("country_code", (selectedCountryCode));
					param.put("source", "mobile");
					param.put("action", "add-main");
					param.put("doc_email", (et_email.getText().toString().trim()));
					// The password is trimmed here, and Validate checks its trimmed length.
					param.put("doc_password", (et_password.getText().toString().trim()));
					// Validate already rejects an email matching neither pattern, so this check
					// repeats that rule before the remaining parameters are added.
					if (!et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern) && !et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1)) {
						et_email.setError("Invalid email address");
					}else
					{
						param.put("ref_code", (refercode.getText().toString().trim()));
						SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
						// "gcm" is sent as an empty string when no registration id has been stored
						// yet.
						param.put("gcm", prefs.getString("regId", ""));
						// url_type falls back to "https" when "MyPrefs" has no "url" value.
						param.put("url_type", PrefsU_Id.getString("url","https"));

						// The terms box is checked only after everything else has passed, so an
						// unticked box shows its toast while the fields themselves are valid.
						if (ch.isChecked()) {

							callRegistrationMethod(param,"registration");

						} else {
							Toast.makeText(DocterReg.this, "Please agree to the Medibase Terms of Service.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
		 		Toast.makeText(DocterReg.this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "regnext()", "None");
		}
	}



	protected void practicingCategoryListDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Practicing Category");
			builder.setItems(subject_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					try {
							// Each pick is appended to selectedSubject, while the category field
							// shows only the latest pick.
							selectedSubject.add(subject_list[item]);
							specialization.setText(subject_list[item]);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});


			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
							// Cancel empties selectedSubject, dropping all earlier picks, but
							// leaves the text in the category field.
							selectedSubject.clear();
							dialog.cancel();
					} catch (Exception e) {
							e.printStackTrace();
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

// On click.
	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View view) {
		// Each check is a separate if that compares the clicked view by identity. One click
		// matches at most one view.
		try {
			int currentapiVersion;
			// The login link opens Login and finishes this screen.
			if(view == loginmenu) {
				Intent i = new Intent(DocterReg.this, Login.class);
				startActivity(i); finish();
			}
			if(view == textView || view == imageView) {
				Intent intent = new Intent(this, Home.class); startActivity(intent); finish();
			}
			if (view==specialization)
	 	{
			practicingCategoryListDialog();

			  }
	if (view ==showpassword)
	 {
			// Toggles between the two imgflag states, swapping the eye icon and the password
			// transformation together.
			if (imgflag.equalsIgnoreCase("s")) {
				showpassword.setImageResource(R.drawable.eyeblocked);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				imgflag ="n";
			} else if (imgflag.equalsIgnoreCase("n")) {
				showpassword.setImageResource(R.drawable.eye1);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				imgflag ="s";
			}
		}
	 		// Selecting the doctor tab sets isfrom to "doctor". It then styles that tab as active,
	 		// swaps the view1 to view4 indicator lines, and shows only the single-doctor form.
	 		if (view==tv_title_doctor)
			{
				isfrom="doctor";
				tv_title_doctor.setTextColor(Color.parseColor("#FFFFFF"));
				tv_title_polyclinic.setTextColor(Color.parseColor("#CCCCCC"));
				tv_title_polyclinic.setBackgroundColor(Color.parseColor("#567E3A"));
				tv_title_polyclinic.setTypeface(null, Typeface.NORMAL);
				tv_title_doctor.setTypeface(null, Typeface.BOLD);
				currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// setBackground with the drawable is used from KitKat up; older versions get a
				// plain dark green color instead.
				if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
					tv_title_doctor.setBackground(getResources().getDrawable(R.drawable.green));
				} else{
					tv_title_doctor.setBackgroundColor(Color.parseColor("#0F3602"));
				}

				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);

				view3.setVisibility(View.GONE);
				view4.setVisibility(View.VISIBLE);
				ll_doctor_registration.setVisibility(View.VISIBLE);
				ll_polyclinic_registration.setVisibility(View.GONE);

			}   if (view==tv_title_polyclinic)
			{
				// Selecting the polyclinic tab sets isfrom to "clinic", mirrors the styling above,
				// and shows only the polyclinic form.
				isfrom="clinic";
				tv_title_doctor.setTextColor(Color.parseColor("#CCCCCC"));
				tv_title_polyclinic.setTextColor(Color.parseColor("#FFFFFF"));
				tv_title_doctor.setBackgroundColor(Color.parseColor("#567E3A"));
				tv_title_doctor.setTypeface(null, Typeface.NORMAL);
				tv_title_polyclinic.setTypeface(null, Typeface.BOLD);
				currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
					tv_title_polyclinic.setBackground(getResources().getDrawable(R.drawable.green));
				} else{
					tv_title_polyclinic.setBackgroundColor(Color.parseColor("#0F3602"));
				}
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);

				view3.setVisibility(View.VISIBLE);
				view4.setVisibility(View.GONE);
				ll_doctor_registration.setVisibility(View.GONE);
				ll_polyclinic_registration.setVisibility(View.VISIBLE);

			}

			// Clicks on the country field and the three dial-code fields open the matching dialog.
			// The dial-code code tells the dialog which field and stored country to update.
			if(view==et_country)
			{showCountryNameDialog();			}
			if(view==et_dial_code)
			{showCountryPhoneCodeDialog(CODE_DIAL_CODE);			}
			if(view==et_polyclinic_dial_code)
			{showCountryPhoneCodeDialog(CODE_DIAL_CODE_POLYCLINIC);			}
			if(view==et_polyclinic_dial_code_clinic)
			{showCountryPhoneCodeDialog(CODE_DIAL_CODE_POLYCLINIC_CLINIC);			}
		}catch (Exception e){
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "onClick()", "None");
		}
	}
	public void Privacy(View view) {
		try {
			// Opens the WebView screen with the extra "web" set to "privacy".
			Intent intent = new Intent(this, WebView.class); intent.putExtra("web", "privacy");
			startActivity(intent);
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "Privacy()", "None");
		}
	}
	public void termsandcondition(View view) {
		try {
			// Opens the same WebView screen with "web" set to "term" for the terms page.
			Intent intent = new Intent(this, WebView.class); intent.putExtra("web", "term");
			startActivity(intent);
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(this, errorDetail, e, "DocterReg", "termsandcondition()", "None");
		}
	}
}
