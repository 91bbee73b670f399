/*
 * Presents a reports menu where each report is a collapsible section with date pickers, optional
 * patient or doctor pickers and a generate button. Generating a report starts a separate report
 * activity and passes it the clinic, the dates and the chosen patient or doctor as Intent extras.
 * bindViews wires the screen once from onCreate: it reads the user and clinic ids from the
 * "MyPrefs" preferences and the local clinic table, fills each date range with the last three
 * months, and requests the clinic's doctor list. Patient search fields wait for 500 ms of no
 * typing before posting a search. Both the doctor and patient requests answer through sendData,
 * which fills the doctor spinner or all three patient dropdowns from the shared userList. Picking
 * another clinic through ClinicList returns in onActivityResult, which replaces cli_id and reloads
 * the doctors, so later reports and searches use the new clinic.
 */
package com.talsato.modules.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar views and as the doctor spinner's selection
 * listener. It receives request results through sendData, which tells them apart by the flag
 * string given with each request.
 */
public class ReportHome extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener,
        AdapterView.OnItemSelectedListener  {
	 	Button cashflowGenerate;
		Button outstandingGenerate;
		Button patientGenerate;
		Button	outpatientDues;
		Button patientPaymentGenerate  ;
		private Button doctorwiseGenerate ;
		Button btn_payment_summary_generate;
	    Spinner spinner;
	    String[] patient;
	    TextView fdate,tdate,pfdate,ptdate,ppaymentfdate,ppaymenttdate,papptfdate,
	    pappttdate,psfdate,pstdate;
	    String[] id;
	    String temp;
	    String s;
	    LayoutInflater inflater;
		ArrayList<String> offerlist;
	    View app;
		TextView cashflow,outstanding_income,patient_fee,patient_out,patient_payment,patient_appt, 
		tv_report_payment_summary;
		LinearLayout cashflow1,cashflow2,cashflow3,outstanding_income1,patient_fee1,patient_fee2,patient_fee3,
		patient_out1,patient_payment1,patient_payment2,patient_payment3,patient_appt1,patient_appt2,patient_appt3,
		report_linear_payment_summary1,report_linear_payment_summary2,
					report_linear_payment_summary3;
		/**
		 * Each counter is 1 while its section is collapsed and 2 while it is open. visiblity_gone
		 * resets all of them to 1, which is how opening one section closes any other.
		 */
		int cashflow_click=1,outstanding_income_click=1,patient_fee_click=1,patient_out_click=1,
		patient_payment_click=1, patient_appt_click =1, payment_summary_click =1, doc_wise_click =1;
		public String S1="";
		private DBHelper myDb;
		private SharedPreferences PrefsU_Id;
		private Filter filter1, filter2, filter3;
		private ImageView arrow, imageView;
		/**
		 * There is one pair per search field. callMethod is set true after a timed search is
		 * posted and cleared by that field's filter. patientClicked is set true when a dropdown
		 * row is picked, so the search queued by the text change that the pick itself causes is
		 * skipped.
		 */
		private boolean callMethod, patientClicked, callMethodAppt, patientClickedAppt,
				callMethodPayment, patientClickedPayment;
		private TextView title;
		private ArrayList<ClinicPojo> userListclinic;
		private DoctorAdapterTobeTreatedBy tobedoctoradapter;
		private List<DoctorPojo> tDocList;
		private Spinner spdoctors;
		public LinearLayout ll_doctorwise_report;
		TextView report_doctorwise ;
		/**
		 * cli_id goes with every request and report. p_id1, p_id2 and p_id3 hold the id of the
		 * last dropdown row picked in the fee, payment and appointment fields. The selecteddoc
		 * fields follow the doctor spinner: they start with an empty id and the "Dr. " title until
		 * a selection arrives.
		 */
		private String cli_id="", selecteddoc_id = "", selecteddoc_name="", 
		p_id1 = "", p_id2 = "", p_id3 = "", doc_parent_id = "", doc_title = "Dr. ";
		private DateDisplayPicker docfdate, doctdate;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Any failure while inflating or binding is logged through inserterror rather than
	        // thrown, so the activity stays open even if binding stopped part way.
	        try {
	            setContentView(R.layout.activity_report_home);
	            bindViews();
	        } catch (Exception e) {
	        	 Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "onCrate()", "None");
	        }
	    }

	    public void bindViews(){
	    	try {

				// The toolbar is stored in the shared static Global_Variable_Methods.mToolbar. Its
				// built-in title is hidden because the toolbar's own title TextView shows the
				// clinic name and opens the clinic picker.
				Global_Variable_Methods.mToolbar = findViewById(R.id.toolbar_report_home);
				setSupportActionBar(Global_Variable_Methods.mToolbar);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(false);

				myDb = new DBHelper(ReportHome.this);
				PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

				imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
				title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
				arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
				title.setOnClickListener(this);
				arrow.setOnClickListener(this);
				imageView.setOnClickListener(this);

				// S1 is the user id sent as doc_id with every request and used when logging
				// errors. It and the parent id default to empty strings when the preferences lack
				// them.
				S1 = PrefsU_Id.getString("U_Id", "");
				doc_parent_id = PrefsU_Id.getString("ParentId", "");
				Gson gson = new Gson();
				Type clnUserList = new TypeToken<List<ClinicPojo>>() {
				}.getType();
				String getAllCliinics = myDb.getAllClinics(S1);
				// Gson returns null for a null or empty string, and an empty list has no first
				// clinic. In either case the block below is skipped and cli_id stays empty.
				userListclinic = gson.fromJson(getAllCliinics, clnUserList);
				if(userListclinic!=null && !userListclinic.isEmpty()) {
					// A saved "clinicIds" preference wins; otherwise the id of the first clinic in
					// the local list is used.
					cli_id = PrefsU_Id.getString("clinicIds",userListclinic.get(0).getCli_id());
					if (userListclinic.size()>1){
						// With several clinics the title shows a generic label. The label says
						// departments when the polyclinic preference equals "y", compared without
						// regard to case.
						if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y"))
							title.setText("All Departments");
						else title.setText("All Clinics");
					}
					else {
              // With a single clinic, its id and name also go to the global SMS fields, with
              // backticks shown as apostrophes, the same way as in the title.
              Global_Variable_Methods.clinic_idforSMS =  userListclinic.get(0).getCli_id();
              Global_Variable_Methods.clinic_nameforSMS =  userListclinic.get(0).getCli_name().replace("`", "'");
						title.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
					}
				}

				ll_doctorwise_report = (LinearLayout) findViewById(R.id.ll_doctorwise_report);
				spdoctors = (Spinner) findViewById(R.id.sp_doctors_reports);
				// The listener is attached before any adapter exists; the first onItemSelected
				// arrives only after sendData installs the doctor adapter and selects row 0.
				spdoctors.setOnItemSelectedListener(ReportHome.this);
				report_doctorwise = (TextView) findViewById(R.id.report_doctorwise);

	    	cashflowGenerate = (Button) findViewById(R.id.cashgenerate);  
	    	outstandingGenerate = (Button) findViewById(R.id.outgenerate);
	    	patientGenerate = (Button) findViewById(R.id.patientgenerate);
	    	outpatientDues = (Button) findViewById(R.id.outpatientdues);
	    	patientPaymentGenerate = (Button) findViewById(R.id.ppaymentgenerate);
				doctorwiseGenerate = (Button) findViewById(R.id.btngenerate_doctorwise);


	    	// Clearing the transformation method turns off the all-caps transformation the button
	    	// style would apply, so each label appears as written in the layout.
	    	cashflowGenerate.setTransformationMethod(null);
	    	outstandingGenerate.setTransformationMethod(null);
	    	patientGenerate.setTransformationMethod(null);
	    	outpatientDues.setTransformationMethod(null);
	    	patientPaymentGenerate.setTransformationMethod(null);
				doctorwiseGenerate.setTransformationMethod(null);
	    	
	    	
	    	// These views are DateDisplayPicker instances, which are TextViews. The report methods
	    	// read their text and parse it back with the dd/MM/yyyy pattern.
	    	fdate =  (DateDisplayPicker) findViewById(R.id.fdate);
	    	tdate =  (DateDisplayPicker) findViewById(R.id.tdate);
	    	pfdate =  (DateDisplayPicker) findViewById(R.id.pfdate);
	    	ptdate =  (DateDisplayPicker) findViewById(R.id.ptdate);
	    	ppaymentfdate =  (DateDisplayPicker) findViewById(R.id.ppaymentfdate);
	    	ppaymenttdate = (DateDisplayPicker) findViewById(R.id.ppaymenttdate);
	    	papptfdate = (DateDisplayPicker) findViewById(R.id.papptfdate);
	    	pappttdate = (DateDisplayPicker) findViewById(R.id.pappttdate);
				docfdate = (DateDisplayPicker) findViewById(R.id.doctorwisefdate);
				doctdate = (DateDisplayPicker) findViewById(R.id.doctorwisetdate);
	        cashflow = (TextView) findViewById(R.id.report_cashflow);
	        cashflow1 = (LinearLayout) findViewById(R.id.report_linear_cashflow1);
	        cashflow2 = (LinearLayout) findViewById(R.id.report_linear_cashflow2);
	        cashflow3 = (LinearLayout) findViewById(R.id.report_linear_cashflow3);
	        outstanding_income = (TextView) findViewById(R.id.report_outstanding_income);
	        outstanding_income1 = (LinearLayout) findViewById(R.id.outstanding_income1);
	        patient_fee = (TextView) findViewById(R.id.report_patient_fee);
	        patient_fee1 = (LinearLayout) findViewById(R.id.patient_fee1);
	        patient_fee2 = (LinearLayout) findViewById(R.id.patient_fee2);
	        patient_fee3 = (LinearLayout) findViewById(R.id.patient_fee3);
	        patient_out = (TextView) findViewById(R.id.report_patient_out);
	        patient_out1 = (LinearLayout) findViewById(R.id.patient_out1);
	        patient_payment = (TextView) findViewById(R.id.report_patient_payment);
	        patient_payment1 = (LinearLayout) findViewById(R.id.patient_payment1);
	        patient_payment2 = (LinearLayout) findViewById(R.id.patient_payment2);
	        patient_payment3 = (LinearLayout) findViewById(R.id.patient_payment3);
	        patient_appt = (TextView) findViewById(R.id.report_patient_appt);
	        patient_appt1 = (LinearLayout) findViewById(R.id.patient_appt1);
	        patient_appt2 = (LinearLayout) findViewById(R.id.patient_appt2);
	        patient_appt3 = (LinearLayout) findViewById(R.id.patient_appt3);
	        tv_report_payment_summary = (TextView) findViewById(R.id.tv_report_payment_summary);
	        psfdate =  (TextView) findViewById(R.id.fdate_payment_summary);
	    	pstdate =  (TextView) findViewById(R.id.tdate_payment_summary);
	        report_linear_payment_summary1 = (LinearLayout) findViewById(R.id.report_linear_payment_summary1);
	        report_linear_payment_summary2 = (LinearLayout) findViewById(R.id.report_linear_payment_summary2);
	        report_linear_payment_summary3 = (LinearLayout) findViewById(R.id.report_linear_payment_summary3);
	    	btn_payment_summary_generate = (Button) findViewById(R.id.btn_payment_summary_generate);

		// Every range defaults to the three months ending today. Calendar.add keeps the day of
		// month where it can and clamps it to a shorter target month, so a 31st whose month three
		// back has 30 days becomes the 30th.
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, -3);
		// Locale.US fixes the digits and separators, so the report methods can parse the text back
		// with the same pattern and locale.
		String previousdate = new SimpleDateFormat("dd/MM/yyyy",
		Locale.US).format(c.getTime());
		String todaydate = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
		.format(d);
	    	fdate.setText(previousdate);
	    	tdate.setText(todaydate);
	    	pfdate.setText(previousdate);
	    	ptdate.setText(todaydate);
	    	ppaymentfdate.setText(previousdate);
	    	ppaymenttdate.setText(todaydate);
	    	papptfdate.setText(previousdate);
	    	pappttdate.setText(todaydate);
				docfdate.setText(previousdate);
				doctdate.setText(todaydate);
	    	psfdate.setText(previousdate);
	    	pstdate.setText(todaydate) ;
	    	
	    	spinner = (Spinner) findViewById(R.id.s1);
	    	patientsearch = (AutoCompleteTextView)findViewById(R.id.reportsearch);
	    	patientsearchpayment = (AutoCompleteTextView)findViewById(R.id.ppaymentsearch);
	    	patientsearchappt = (AutoCompleteTextView)findViewById(R.id.papptsearch);
	    	// patientId1 and patientId2 are static and outlive a single activity instance, so they
	    	// are reset to empty on every bind.
	    	patientId1="";
			patientId2="";
			patientsearch.setText("");
			patientsearchpayment.setText("");
			patientsearchappt.setText("");
			// Delays the search until typing stops. onTextChanged cancels any pending timer and
			// afterTextChanged starts a new one, so only text that stays unchanged for 500 ms
			// triggers callPatientListMethod. Typing four letters quickly posts one request, not
			// four.
			patientsearch.addTextChangedListener(new TextWatcher() {
				private Timer timer;
				private final long DELAY = 500;
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					try {

						if (timer != null) {
							timer.cancel();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// This flag is cleared on every edit. When the edit comes from picking a
						// dropdown row, the AutoCompleteTextView replaces the text first and calls
						// onItemClick afterwards. onItemClick sets the flag again before the timer
						// fires, so no search is sent for the picked label.
						patientClicked = false;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// Runs on the Timer's own background thread and reads the field's
								// text when it fires, not when it was scheduled.
								try {
									if(!patientClicked) {
										callPatientListMethod(patientsearch.getText().toString());
										callMethod=true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, DELAY);
					}  catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			patientsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try
					{
						// position indexes userList directly. This lines up because sendData adds
						// the rows to each adapter in userList order.
						p_id1 = userList.get(position).getP_Id();
						patientClicked = true;
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			});

			// Same timed search as the fee field, but driven by the payment flags. A picked row
			// stores its id in p_id2.
			patientsearchpayment.addTextChangedListener(new TextWatcher() {
				private Timer timer;
				private final long DELAY = 500;
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					try {

						if (timer != null) {
							timer.cancel();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						patientClickedPayment = false;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									if(!patientClickedPayment) {
										callPatientListMethod(patientsearchpayment.getText().toString());
										callMethodPayment=true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, DELAY);
					}  catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			patientsearchpayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try
					{
						p_id2 = userList.get(position).getP_Id();
						patientClickedPayment = true;
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			});

			// Same timed search for the appointment field, with its own flags. A picked row stores
			// its id in p_id3.
			patientsearchappt.addTextChangedListener(new TextWatcher() {
				private Timer timer;
				private final long DELAY = 500;
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					try {

						if (timer != null) {
							timer.cancel();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						patientClickedAppt = false;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									if(!patientClickedAppt) {
										callPatientListMethod(patientsearchappt.getText().toString());
										callMethodAppt=true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, DELAY);
					}  catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});


			patientsearchappt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try
					{
						p_id3 = userList.get(position).getP_Id();
						patientClickedAppt = true;
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			});

			// With a threshold of 0 and a Filter whose publishResults does nothing, the adapters
			// are never filtered on the device. The dropdown shows exactly the server list that
			// sendData loads.
			patientsearch.setThreshold(0);

			filter1 = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					try {
						if (constraint != null && constraint.length() > 0) {
							if (callMethod) {
								if(!patientClicked) {
									callMethod = false;
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
				}
			};

			// Overriding getFilter replaces ArrayAdapter's own prefix filter with filter1, so
			// typed text never hides server results.
			patientsearch_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
				@Override
				public Filter getFilter() {
					return filter1;
				}
			};

			patientsearch.setAdapter(patientsearch_adapter);
			// With notify-on-change off, each add in sendData does not redraw the list. sendData
			// calls notifyDataSetChanged once after the whole list is added.
			patientsearch_adapter.setNotifyOnChange(false);




			patientsearchpayment.setThreshold(0);

			// The payment field's filter works like filter1 but clears callMethodPayment.
			filter3 = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					try {
						if (constraint != null && constraint.length() > 0) {
							if (callMethodPayment) {
								if(!patientClickedPayment) {
									callMethodPayment=false;
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
				}
			};

			patientsearchpayment_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
				@Override
				public Filter getFilter() {
					return filter3;
				}
			};

			patientsearchpayment.setAdapter(patientsearchpayment_adapter);
			patientsearchpayment_adapter.setNotifyOnChange(false);



			patientsearchappt.setThreshold(0);

			// The appointment field's filter works like filter1 but clears callMethodAppt.
			filter2 = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					try {
						if (constraint != null && constraint.length() > 0) {
							if (callMethodAppt) {
								if(!patientClickedAppt) {
									callMethodAppt=false;
								}
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
				}
			};

			patientsearchappt_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
				@Override
				public Filter getFilter() {
					return filter2;
				}
			};

			patientsearchappt.setAdapter(patientsearchappt_adapter);
			patientsearchappt_adapter.setNotifyOnChange(false);

				// Requested after cli_id is settled above, so the spinner matches the chosen
				// clinic. If no clinic was found, the request is still sent with an empty cli_id.
				callGetDoctorListByClinic(cli_id);



		    // These labels are sent as written as the third "dates" element of the cash flow
		    // report, so changing their text changes what that report receives.
		    addItemsOnseatOffered();  

	    }
	    catch(Exception e)
		    {
		     Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "bindVIews()", "None");
		    }
	    }

	/**
	 * Posts the doctor list request for one clinic, tagged "doctor_list", so sendData rebuilds the
	 * doctor spinner. Without a connection only a toast appears and the spinner keeps its old
	 * rows. The parent id is read fresh from preferences on each call.
	 */
	public void callGetDoctorListByClinic(String clinic_id)
	{
		if (Global_Variable_Methods.checkinternet(ReportHome.this)) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("doc_id", S1);
			param.put("clinic_id", clinic_id);
			param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
			param.put("source", "mobile");
			param.put("screen", "reports");
			param.put("visiting_doc", "y");
			param.put("version", Global_Variable_Methods.version);
			new GetResponseFromAPI(ReportHome.this, "doctor_list_byclinic.php", param, "doctor_list", true).execute();
		} else
			Toast.makeText(ReportHome.this, "Please check internet connection...", Toast.LENGTH_SHORT)
					.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			DoctorPojo doctorselect = (DoctorPojo) tobedoctoradapter
					.getItem(position);
			selecteddoc_id = doctorselect.getDoc_Id();
			 doc_title = doctorselect.getDoc_title();
			 selecteddoc_name = doctorselect.getDoc_First_Name()+" "+doctorselect.getDoc_Last_Name();
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome",
					"onItemSelected()", "None");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	    /**
	     * Toggles the payment summary section. When it is collapsed (1), every section is closed
	     * first, then this one opens and is marked 2. When it is open, everything is only closed,
	     * so a second tap collapses it.
	     */
	    public void payment_summary(View v)
		{
			try {
				if(payment_summary_click==1){
					visiblity_gone();
					tv_report_payment_summary.setText(" - Payment Summary Report");
					report_linear_payment_summary1.setVisibility(View.VISIBLE);
					report_linear_payment_summary2.setVisibility(View.VISIBLE);
					report_linear_payment_summary3.setVisibility(View.VISIBLE);
					payment_summary_click = 2;
				}
				else{
					visiblity_gone();
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "payment_summary()", "None");
			}
		}
	    
	    
	    /**
	     * Parses both pickers as dd/MM/yyyy. Equal dates pass because compareTo returns 0, while a
	     * to-date before the from-date only shows a toast. Text that does not parse throws
	     * ParseException, which is logged, and no report opens.
	     */
	    public void payment_summary_report(View v)
		{
			try {
				 
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			    String fromText = psfdate.getText().toString();
			    Date fromDate = formatter.parse(fromText);
			   
			    String toText = pstdate.getText().toString();
			    Date toDate = formatter.parse(toText);
			   
			    if(fromDate.compareTo(toDate) <= 0){
			    	// "dates" carries the from-date at index 0 and the to-date at index 1; the
			    	// capacity of 15 only sizes the backing array.
			    	offerlist = new ArrayList<String>(15);
			    	offerlist.add(0, psfdate.getText().toString());
			    	offerlist.add(1, pstdate.getText().toString());
			    	
			    	Intent i = new Intent(ReportHome.this, PaymentSummaryReportPreview.class);
			    	i.putExtra("cli_id", cli_id);
			    	i.putStringArrayListExtra("dates", offerlist);
			    	
			    	startActivity(i);
			    	
	 			
			        
			    } else {
			    	Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show(); 
			    }
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "payment_summary()", "None");
			}
		}

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	    	  getMenuInflater().inflate(R.menu.report_home, menu);
	        return true;
	    }  
	    
	    /**
	     * The outstanding income report gets only the clinic id; it takes no date range.
	     */
	    public void outstandingreport(View v)
		{
			try {

				Intent i = new Intent(ReportHome.this, OutstandingReport.class);
				i.putExtra("cli_id", cli_id);
				startActivity(i);
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "outstandingreport()", "None");
			}
		}

	   
		/**
		 * Opens the patient-wise fee report for the fee date range. It sends either a patient id
		 * and name resolved from the search field, or "no" for both when the field is blank.
		 */
		public void Patientreportgen(View v)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			    	String fromText = pfdate.getText().toString();
			    	Date fromDate = formatter.parse(fromText);
			   
			    	String toText = ptdate.getText().toString();
			    	Date toDate = formatter.parse(toText);
			   
			    	if(fromDate.compareTo(toDate) <= 0){
			    		offerlist = new ArrayList<String>(15);
			    		offerlist.add(0, pfdate.getText().toString());
			    		offerlist.add(1, ptdate.getText().toString());

						// A blank or all-space field sets both the id and the name to "no".
						if(patientsearch.getText().toString().trim().length() == 0) {
							patientId1 = "no";
							patientName1 = "no";
						}
						else{
							// The field text is the row label "name mobile" built in sendData. The
							// last space-separated token is therefore the mobile number and the
							// rest is the name. For "ab cd 123" the loop joins indexes 0 and 1
							// into "ab cd". With a single token the loop never runs and
							// patientName1 keeps its earlier value.
							String[] temp1 = patientsearch.getText().toString().split(" ");
							for (int i = 0; i < temp1.length - 1; i++) {
								if (i == 0) {
									patientName1 = temp1[i];
								} else {
									patientName1 = patientName1 + " " + temp1[i];
								}
							}
							// Starts with the id of the last picked row. Any userList entry whose
							// mobile and name both match, ignoring case, replaces it, and the last
							// match wins, so typed text that matches a listed patient works
							// without a pick.
							patientId1=p_id1;
							for(int i=0;i<=userList.size()-1;i++) {
								if (userList.get(i).getP_Mobile_No().equalsIgnoreCase(temp1[temp1.length - 1])&&
										userList.get(i).getP_Name().equalsIgnoreCase(patientName1))
									patientId1 = userList.get(i).getP_Id();
							}
						}

			    		Intent i = new Intent(ReportHome.this, PatientWiseFeesReport.class);
			    		i.putStringArrayListExtra("dates", offerlist);
			    		i.putExtra("cli_id", cli_id);
			    		i.putExtra("id", patientId1);
			    		i.putExtra("patientname", patientName1);
			    		startActivity(i);
			    	} else {
			    		Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show(); 
			    	}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "Patientreportgen()", "None");
			}
		}
	    
	    /**
	     * Fills the cash flow filter spinner. The order here sets the spinner positions, and the
	     * selected label text is what Cashflowreport forwards.
	     */
	    public void addItemsOnseatOffered() {
	    	try {
		 
				ArrayList<String> list = new ArrayList<String>();
				list.add("Show All");
				list.add("Income only");
		    	list.add("Expenses only");
				list.add("Prof. Fees only");
		 
		    	ClinicDropdownAdapter clinicDropdownAdapter  = new  ClinicDropdownAdapter(ReportHome.this,	list);
		    	spinner.setAdapter(clinicDropdownAdapter);
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "addItemsOnseatOffered()", "None");
			}
		}
	    
	    /**
	     * Opens the cash flow report under the same date check as the other reports. "dates" holds
	     * the from-date, the to-date and the selected filter label at indexes 0, 1 and 2.
	     */
	    public void Cashflowreport(View v)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			    String fromText = fdate.getText().toString();
			    Date fromDate = formatter.parse(fromText);
			   
			    String toText = tdate.getText().toString();
			    Date toDate = formatter.parse(toText);
			   
			    if(fromDate.compareTo(toDate) <= 0){
			    	offerlist = new ArrayList<String>(15);
			    	offerlist.add(0, fdate.getText().toString());
			    	offerlist.add(1, tdate.getText().toString());
			    	offerlist.add(2, spinner.getSelectedItem().toString());
			    	
			    	Intent i = new Intent(ReportHome.this, CashflowReport.class);
			    	i.putExtra("cli_id", cli_id);
			    	i.putStringArrayListExtra("dates", offerlist);
			    	
			    	startActivity(i);
			    	
	 			
			         
			    } else {
			    	Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show(); 
			    }
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "Cashflowreport()", "None");
			}
		}

		/**
		 * Opens the doctor-wise fee report. It passes the date range together with the id, title
		 * and full name last set by onItemSelected, so it reflects the spinner's current row.
		 */
		public void DoctorwiseReport(View v)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				String fromText = docfdate.getText().toString();
				Date fromDate = formatter.parse(fromText);

				String toText = doctdate.getText().toString();
				Date toDate = formatter.parse(toText);

				if(fromDate.compareTo(toDate) <= 0){
					offerlist = new ArrayList<String>(15);
					offerlist.add(0, docfdate.getText().toString());
					offerlist.add(1, doctdate.getText().toString());

					Intent i = new Intent(ReportHome.this, DoctorWiseFeesReport.class);
					i.putStringArrayListExtra("dates", offerlist);
					i.putExtra("cli_id", cli_id);
					i.putExtra("selecteddoc_id", selecteddoc_id);
					i.putExtra("doc_title", doc_title);
					i.putExtra("selecteddoc_name", selecteddoc_name);

					startActivity(i);

				} else {
					Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "DoctorwiseReport()", "None");
			}
		}

	/**
	 * These views are static, so they are shared by every instance of this activity and are
	 * reassigned in each bindViews.
	 */
	static AutoCompleteTextView patientsearch,patientsearchpayment,patientsearchappt;
	String patientName1=null, patientName2=null;
	static String patientId1, patientId2;
	private ArrayAdapter<String> patientsearch_adapter, patientsearchappt_adapter, patientsearchpayment_adapter;
	/**
	 * Holds the last patient list returned by the server, shared by all three search fields. Each
	 * dropdown row and each name and mobile lookup in the report methods index into it.
	 */
	List<PatientPojo> userList;
	/**
	 * Posts a patient search limited to the current cli_id, with offset 0 and all_patients "n",
	 * tagged "patient_select". The search timers call it no matter which of the three fields
	 * fired. Without a connection only a toast appears.
	 */
	private void callPatientListMethod(String searchtext) {
		try {
			if (Global_Variable_Methods.checkinternet(ReportHome.this)) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("doc_id", S1);
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
				param.put("version", Global_Variable_Methods.version);
				param.put("source", "mobile");
				param.put("all_patients", "n");
				param.put("offset", "0");
				param.put("clinic_id_list", cli_id);
				param.put("search_text", searchtext);
				param.put("screen", "reports");
				new GetResponseFromAPI(ReportHome.this, "patient_select_lazy_loading.php", param, "patient_select", false).execute();
			} else
				Toast.makeText(ReportHome.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
		}catch (Exception e){
			Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "PatientDetails", "callPatientListMethod()",
					"None");
		}

	}
	    		
	@Override
	public void sendData(String dataFromDevice, String flag) {
		try {
			JSONObject jsonObject = new JSONObject(dataFromDevice);
			String resp_status = jsonObject.getString("resp_status");
			String resp_message = jsonObject.getString("resp_message");
			if (resp_status.equalsIgnoreCase("1")) {

				if(flag.equalsIgnoreCase("doctor_list")){
					Type listType = new TypeToken<List<DoctorPojo>>() {
					}.getType();
					Gson gson = new Gson();
					JSONArray dataTreatedBy = jsonObject.getJSONArray("doctor_list");
					tDocList = gson.fromJson(dataTreatedBy.toString(), listType);
					// The inserted first row has an empty id and the name "All Doctors";
					// setSelection(0) makes it the starting choice after every reload.
					DoctorPojo doctorselect = new DoctorPojo();
					doctorselect.setDoc_Id("");
					doctorselect.setDoc_First_Name("All");
					doctorselect.setDoc_Last_Name("Doctors");
					tDocList.add(0, doctorselect);
					tobedoctoradapter = new DoctorAdapterTobeTreatedBy(ReportHome.this, tDocList);
					spdoctors.setAdapter(tobedoctoradapter);
					spdoctors.setSelection(0);
				}else if(flag.equalsIgnoreCase("patient_select")) {
					// One result list feeds all three adapters and opens all three dropdowns,
					// whichever field ran the search.
					JSONArray dataTreatedBy = jsonObject.getJSONArray("patient_list");
					Gson gson = new Gson();
					Type listType = new TypeToken<List<PatientPojo>>() {
					}.getType();
					userList = gson.fromJson(dataTreatedBy.toString(), listType);

					int length = userList.size();
					// An empty result leaves the earlier suggestions and userList entries shown in
					// the dropdowns unchanged in the adapters.
					if (length > 0) {
						patientsearch_adapter.clear();
						patientsearchappt_adapter.clear();
						patientsearchpayment_adapter.clear();

						for (int i = 0; i < length; i++) {
							patientsearch_adapter.add(userList.get(i).getP_Name() + " "
									+ userList.get(i).getP_Mobile_No());
							patientsearchappt_adapter.add(userList.get(i).getP_Name() + " "
									+ userList.get(i).getP_Mobile_No());
							patientsearchpayment_adapter.add(userList.get(i).getP_Name() + " "
									+ userList.get(i).getP_Mobile_No());
						}
						patientsearch_adapter.notifyDataSetChanged();
						patientsearch.showDropDown();
						patientsearchappt_adapter.notifyDataSetChanged();
						patientsearchappt.showDropDown();
						patientsearchpayment_adapter.notifyDataSetChanged();
						patientsearchpayment.showDropDown();
					}
				}else if(flag.equalsIgnoreCase("doctor_list")) {
					JSONArray dataTreatedBy = jsonObject.getJSONArray("doctor_list");
					Gson gson = new Gson();
					Type listType = new TypeToken<List<DoctorPojo>>() {
					}.getType();
					tDocList = gson.fromJson(dataTreatedBy.toString(), listType);
					DoctorPojo doctorselect = new DoctorPojo();
					doctorselect.setDoc_Id("");
					doctorselect.setDoc_First_Name("All");
					doctorselect.setDoc_Last_Name("Doctors");
					tDocList.add(0, doctorselect);
					tobedoctoradapter = new DoctorAdapterTobeTreatedBy(ReportHome.this, tDocList);
					spdoctors.setAdapter(tobedoctoradapter);
					spdoctors.setSelection(0);

				}
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "sendData()",
					"yes");
		}
	}
	    
	    /**
	     * The outstanding patient dues report gets only the clinic id; it takes no dates.
	     */
	    public void outstandingdues(View v)
		{
			try {
				Intent i = new Intent(ReportHome.this, OtstandingPatientDues.class);
				i.putExtra("cli_id", cli_id);
				startActivity(i);
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "outstandingdues()", "None");
			}
		}
	    
	    /**
	     * Works like Patientreportgen but uses the payment fields: blank means "no", otherwise the
	     * text is resolved through p_id2 and a name and mobile match. Here "dates" is a local
	     * list, so the offerlist field is left untouched.
	     */
	    public void Patientpayment(View v)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			    	String fromText = ppaymentfdate.getText().toString();
			    	Date fromDate = formatter.parse(fromText);
			   
			    	String toText = ppaymenttdate.getText().toString();
			    	Date toDate = formatter.parse(toText);
			   
			    	if(fromDate.compareTo(toDate) <= 0){
			    		ArrayList<String> offerlist = new ArrayList<String>();
			    		offerlist.add(0, ppaymentfdate.getText().toString());
			    		offerlist.add(1, ppaymenttdate.getText().toString());

						if(patientsearchpayment.getText().toString().trim().length() == 0) {
							patientId2 = "no";
							patientName2 = "no";
						}
						else{
							String[] temp1 = patientsearchpayment.getText().toString().split(" ");
							for (int i = 0; i < temp1.length - 1; i++) {
								if (i == 0) {
									patientName2 = temp1[i];
								} else {
									patientName2 = patientName2 + " " + temp1[i];
								}
							}
						patientId2=p_id2;
						for(int i=0;i<=userList.size()-1;i++) {
							if (userList.get(i).getP_Mobile_No().equalsIgnoreCase(temp1[temp1.length - 1])&&
									userList.get(i).getP_Name().equalsIgnoreCase(patientName2))
								patientId2 = userList.get(i).getP_Id();
						}
					}
						
				    	Intent i = new Intent(ReportHome.this, PatientPaymentReport.class);
				    	i.putExtra("cli_id", cli_id);
				    	i.putStringArrayListExtra("dates", offerlist);
				    	i.putExtra("id", patientId2);
				    	i.putExtra("patientname", patientName2);
				    	startActivity(i);
			    	} else {
				    	Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show(); 
				    }
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "Patientpayment()", "None");
			}
		}
	    
		/**
		 * Works like Patientpayment but uses the appointment search field and p_id3. It writes the
		 * result into patientId2 and patientName2, the same fields the payment report uses.
		 */
		public void PatientAppt(View v)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			    	String fromText = papptfdate.getText().toString();
			    	Date fromDate = formatter.parse(fromText);
			   
			    	String toText = pappttdate.getText().toString();
			    	Date toDate = formatter.parse(toText);
			   
			    	if(fromDate.compareTo(toDate) <= 0){
			    		ArrayList<String> offerlist = new ArrayList<String>();
			    		offerlist.add(0,papptfdate.getText().toString());
			    		offerlist.add(1,pappttdate.getText().toString());

						if(patientsearchappt.getText().toString().trim().length() == 0) {
							patientId2 = "no";
							patientName2 = "no";
						}
						else{
							String[] temp1 = patientsearchappt.getText().toString().split(" ");
							for (int i = 0; i < temp1.length - 1; i++) {
								if (i == 0) {
									patientName2 = temp1[i];
								} else {
									patientName2 = patientName2 + " " + temp1[i];
								}
							}
							patientId2=p_id3;
							for(int i=0;i<=userList.size()-1;i++) {
								if (userList.get(i).getP_Mobile_No().equalsIgnoreCase(temp1[temp1.length - 1])&&
										userList.get(i).getP_Name().equalsIgnoreCase(patientName2))
									patientId2 = userList.get(i).getP_Id();
							}
						}
						
				    	Intent i = new Intent(ReportHome.this, PatientAppointmentReport.class);
				    	i.putExtra("cli_id", cli_id);
				    	i.putStringArrayListExtra("dates", offerlist);
				    	i.putExtra("id", patientId2);
				    	i.putExtra("patientname", patientName2);
				    	startActivity(i);
			    	} else {
				    	Toast.makeText(ReportHome.this, "Invalid \"To date\"", Toast.LENGTH_SHORT).show(); 
				    }
			    
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "PatientAppt()", "None");
			}
		}
		
		/**
		 * Toggles the cash flow section with its three rows, following the same 1 and 2 rule as
		 * the other section toggles.
		 */
		public void cashflow(View v){
			try {
	            if(cashflow_click==1){
	                visiblity_gone();
	                cashflow.setText(" - Cash flow Report");
	                cashflow1.setVisibility(View.VISIBLE);
	                cashflow2.setVisibility(View.VISIBLE);
	                cashflow3.setVisibility(View.VISIBLE);
	                cashflow_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e,	"ReportHome", "cashflow()", "None");
	        }
		}
		
	   /**
	    * Collapses every section: it resets all counters to 1, sets each header back to its "+"
	    * label and hides its rows. Every toggle calls this first, so at most one section is open
	    * at a time.
	    */
	   public void visiblity_gone(){
		   try {
		        cashflow_click = 1;
		        outstanding_income_click = 1;
		        patient_fee_click = 1;
		        patient_out_click = 1;
		        patient_payment_click = 1;
		        patient_appt_click =1;
		        doc_wise_click =1;
		        payment_summary_click =1;
		        cashflow.setText(" + Cash Flow Report");
		        cashflow1.setVisibility(View.GONE);
		        cashflow2.setVisibility(View.GONE);
		        cashflow3.setVisibility(View.GONE);
		        outstanding_income.setText(" + Outstanding Income Report");
		        outstanding_income1.setVisibility(View.GONE);
		        patient_fee.setText(" + Patient wise Fee Report");
		        patient_fee1.setVisibility(View.GONE);
		        patient_fee2.setVisibility(View.GONE);
		        patient_fee3.setVisibility(View.GONE);
		        patient_out.setText(" + Patient wise Outstanding Report");
		        patient_out1.setVisibility(View.GONE);
		        patient_payment.setText(" + Patient Payment Report");
		        patient_payment1.setVisibility(View.GONE);
		        patient_payment2.setVisibility(View.GONE);
		        patient_payment3.setVisibility(View.GONE);
		        patient_appt.setText(" + Patient Appointment Report");
		        patient_appt1.setVisibility(View.GONE);
		        patient_appt2.setVisibility(View.GONE);
		        patient_appt3.setVisibility(View.GONE);
		        tv_report_payment_summary.setText(" + Payment Summary Report");
		        report_linear_payment_summary1.setVisibility(View.GONE);
		        report_linear_payment_summary2.setVisibility(View.GONE);
		        report_linear_payment_summary3.setVisibility(View.GONE);
				   report_doctorwise.setText(" + Doctor wise Fees Report");
				   ll_doctorwise_report.setVisibility(View.GONE);
			    } catch (Exception e) {
			        Global_Variable_Methods.inserterror(ReportHome.this,S1, e,
			                "ReportHome", "visiblity_gone()", "None");
			    }
	    }
	    
	   public void outstanding_income(View v){
			try {
	            if(outstanding_income_click==1){
	                visiblity_gone();
	                outstanding_income.setText(" - Outstanding Income Report");
	                outstanding_income1.setVisibility(View.VISIBLE);
	                outstanding_income_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e,	"ReportHome", "outstanding_income()", "None");
	        }
		}
	    
	    public void patient_fee(View v){
			try {
	            if(patient_fee_click==1){
	                visiblity_gone();
	                patient_fee.setText(" - Patient wise Fee Report");
	                patient_fee1.setVisibility(View.VISIBLE);
	                patient_fee2.setVisibility(View.VISIBLE);
	                patient_fee3.setVisibility(View.VISIBLE);
	                patient_fee_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome","patient_fee()", "None");
	        }
		}


		/**
		 * Toggles the doctor-wise section, whose pickers and spinner all sit in the single
		 * ll_doctorwise_report container.
		 */
		public void doctor_wise(View v){
			try {
				if(doc_wise_click==1){
					visiblity_gone();
					report_doctorwise.setText(" - Doctor wise Fees Report");
					ll_doctorwise_report.setVisibility(View.VISIBLE);
					doc_wise_click=2;
				}
				else{
					visiblity_gone();
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome","doctor_wise()", "None");
			}
		}
	    
	    public void patient_out(View v){
			try {
	            if(patient_out_click==1){
	                visiblity_gone();
	                patient_out.setText(" - Patient wise Outstanding Report");
	                patient_out1.setVisibility(View.VISIBLE);
	                patient_out_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e,	"ReportHome", "patient_out()", "None");
	        }
		}
	    
	    public void patient_payment(View v){
			try {
	            if(patient_payment_click==1){
	                visiblity_gone();
	                patient_payment.setText(" - Patient Payment Report");
	                patient_payment1.setVisibility(View.VISIBLE);
	                patient_payment2.setVisibility(View.VISIBLE);
	                patient_payment3.setVisibility(View.VISIBLE);
	                patient_payment_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e,	"ReportHome", "patient_payment()", "None");
	        }
		}
	    
	    public void patient_appt_ui(View v){
			try {
	            if(patient_appt_click==1){
	                visiblity_gone();
	                patient_appt.setText(" - Patient Appointment Report");
	                patient_appt1.setVisibility(View.VISIBLE);
	                patient_appt2.setVisibility(View.VISIBLE);
	                patient_appt3.setVisibility(View.VISIBLE);
	                patient_appt_click=2;
	            }
	            else{
	                visiblity_gone();
	            }
	        } catch (Exception e) {
	            Global_Variable_Methods.inserterror(ReportHome.this, S1, e,	"ReportHome", "patient_appt_ui()", "None");
	        }
		}

		@Override
		public void onClick(View v) {

			try {
				// The clinic title and its arrow both open the clinic picker. The logo goes to
				// Home and finishes this activity, so Back does not return here.
				if (v == title||v == arrow) {
					Intent intent = new Intent(ReportHome.this, ClinicList.class);
					intent.putExtra("isfrom","Report");
					intent.putExtra("clinics",userListclinic);
					// Request code 123 is matched in onActivityResult. The clinic list sent along
					// is the one decoded in bindViews.
					startActivityForResult(intent, 123);
				}
				if(v==imageView){
					Intent intent = new Intent(ReportHome.this, Home.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "onClick()",
						"None");
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful return from the clinic picker is handled; a cancelled one keeps
			// the current clinic and title.
			if(requestCode==123 && resultCode==RESULT_OK){
				try {
				     // The new clinic from "ids" applies to later searches and reports. The doctor
				     // list is reloaded for it, and the new adapter resets the spinner to its
				     // first row.
				     cli_id= data.getExtras().getString("ids");
					title.setText(data.getExtras().getString("name"));
					callGetDoctorListByClinic(cli_id);
				}catch (Exception e){
					Global_Variable_Methods.inserterror(ReportHome.this, S1, e, "ReportHome", "onActivityResult()",
							"None");
				}
			}
		}
		/**
		 * Backs the doctor spinner with DoctorPojo rows and shows each as first and last name in
		 * spinner_item_textview. As an inner class, it logs errors under the outer activity's S1.
		 */
		public class DoctorAdapterTobeTreatedBy extends BaseAdapter {
		Activity context;
		List<DoctorPojo> list;
		List<ClinicPojo> alllist;
		boolean isForList = false;
		private SharedPreferences PrefsU_Id;

		public DoctorAdapterTobeTreatedBy(Activity context, List<DoctorPojo> list) {
			try {
				this.context = context;
				this.list = list;
				PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// A null list makes size() throw; the exception is logged and 0 is returned, so the
			// spinner shows no rows.
			int i = 0;
			try {
				i = list.size();
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(context, S1, e, "ReportHome",
						"getCount()", "None");
			}
			return i;
		}

		@Override
		public Object getItem(int i) {
			// A position out of range is logged and returns null.
			Object tmp = null;
			try {
				tmp = list.get(i);
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(context, S1, e, "ReportHome",
						"getItem()", "None");
			}
			return tmp;
		}

		@Override
		public long getItemId(int i) {
			// The row id is simply the position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			View rowView = view;

			try {
				// Reuses the recycled row when the spinner passes one and inflates only otherwise.
				// BaseAdapter's getDropDownView calls getView, so the closed spinner and its
				// dropdown share this layout.
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.spinner_item_textview, null);
				}
				TextView SalespersonName = (TextView) rowView
						.findViewById(R.id.doc_name);

				String salespersoningetview = list.get(i).getDoc_First_Name() + " "
						+ list.get(i).getDoc_Last_Name();
				SalespersonName.setText(salespersoningetview);

			} catch (Exception e) {
				Global_Variable_Methods.inserterror(context, S1, e, "ReportHome",
						"getView()", "None");
			}
			return rowView;
		}
	}
}
