/*
 * Displays a list of patients as one-line labels and offers a per-row menu that starts patient
 * actions: add appointment, add visit, record payment, add prescription, edit profile and call.
 * The adapter reads the logged-in user from the "MyPrefs" preferences and clinic data from the
 * local DBHelper, and checks per-action access through DBHelper before opening each screen.
 * Opening a row's menu stores that patient's id in p_id, which the payment, visit and prescription
 * paths read later. The payment dialog is built in AddPayment; choosing a clinic there fires an
 * API request for doctors, and setDocList fills the doctor spinner once that list arrives. Calling
 * a patient may need a runtime permission, whose result the hosting activity has to pass to
 * onRequestPermissionsResult.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.appointments.AppointmentDetails;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.DatePickerDob;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Filtering is offered through getFilter, but rows are drawn from latest_patient_list, while
 * filter results go into alllist.
 */
@SuppressLint("InflateParams") public class PatientListAdapter extends BaseAdapter implements Filterable
{
	public static String receipt = "no";
	Activity context;
	List<PatientPojo> patientlist;
	/**
	 * Local database used for the clinic list and for the per-action access lookups.
	 */
	private DBHelper myDb;
	private SharedPreferences PrefsU_Id;
	/**
	 * Set in the constructor and read again on every getView, so later calls use the current U_Id
	 * preference.
	 */
	private String userId = "";
	String salespersoningetview = "";
	/**
	 * The payment widgets below are assigned only in AddPayment and replaced each time that dialog
	 * opens, so the listeners and validate act on the dialog opened last.
	 */
	TextView paymentdate;
	TextView chequedate;
	EditText chequeno, bank, amount;
	Spinner cashcheque;

	/**
	 * Holds the payment dialog; the options dialog in getView uses a local variable of the same
	 * name instead.
	 */
	Dialog dialog;
	String isfrom;
	View divider;
	TextView cheque_text;
	CheckBox chkbx_cliniclist;
	TextView duetotal;
	private Calendar calendar;
	private Spinner sp_clinic_payment, sp_doc_payment;
	/**
	 * Parsed from the clinic JSON in the constructor; stays null if loading or parsing throws, and
	 * AddPayment then shows an empty clinic spinner.
	 */
	private ArrayList<ClinicPojo> userListclinic;
	private DoctorAdapterTobeTreatedBy doctoradapter;
	private List<DoctorPojo> tDocList;
	String selectedclinicIds = "";
	/**
	 * Set by the clinic and doctor spinner listeners and not reset when the payment dialog opens
	 * again, so a value carries over until a new item is selected.
	 */
	private String payment_clinic_id = "";
	private String payment_doc_id = "";

	/**
	 * Keeps the caller's list itself as the display list, then loads the stored clinics for the
	 * current U_Id and turns their JSON into ClinicPojo objects with Gson. Any failure is only
	 * printed, which can leave userListclinic null.
	 */
	public PatientListAdapter(Activity context, List<PatientPojo> patientdashboard_pendinglist, OnDataSendToActivity mDataSendToActivityListener)
	{
		try
		{
			this.context = context;
			this.latest_patient_list = patientdashboard_pendinglist;
			myDb = new DBHelper(context);
			Gson gson;
			gson = new Gson();
			Type listOfClinic = new TypeToken<List<ClinicPojo>>()
			{
			}.getType();
			PrefsU_Id = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);
			userId = PrefsU_Id.getString("U_Id", "");
			String responce_clinic = myDb.getAllClinics(userId);
			userListclinic = gson.fromJson(responce_clinic, listOfClinic);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's label and menu views on the recycled row through setTag, so getView does
	 * not repeat findViewById for reused rows.
	 */
	public class ViewHolder
	{

		TextView clinicname;
		ImageView iv_patient_menu;
		LinearLayout ll_patient_menu;
	}

	@Override
	public int getCount()
	{
		// Falls back to 0 when reading the size throws, for example on a null list, so the list
		// shows no rows instead of crashing.
		int count = 0;
		try
		{
			count = latest_patient_list.size();
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "getCount()", "None");
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null when the lookup throws, such as for a position outside the list; the
		// failure is logged through inserterror.
		Object returnobject = null;
		try
		{
			returnobject = latest_patient_list.get(position);
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "getItem()", "None");
		}
		return returnobject;
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			final PatientPojo s = latest_patient_list.get(position);
			ViewHolder viewholder;

			// A new row is inflated only when Android has no recycled view to reuse; otherwise the
			// holder saved in the tag is reused.
			if (convertView == null)
			{
				viewholder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_item, null);
				viewholder.clinicname = (TextView) convertView.findViewById(R.id.product_name);
				viewholder.iv_patient_menu = (ImageView) convertView.findViewById(R.id.iv_patient_menu);
				viewholder.ll_patient_menu = (LinearLayout) convertView.findViewById(R.id.ll_patient_menu);
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The user id is reloaded from preferences on each row bind, updating the field that
			// error logging and the payment request use.
			PrefsU_Id = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);
			userId = PrefsU_Id.getString("U_Id", "");

			String pno = "";

			// The patient number is added with its own " - " separator only when present, so rows
			// without one end after the mobile number.
			if (TextUtils.isEmpty(latest_patient_list.get(position).getP_no()))
			{
				pno = "";
			}
			else
			{
				pno = " - " + latest_patient_list.get(position).getP_no();
			}

			String name = latest_patient_list.get(position).getP_Name();
			// Names longer than 15 characters are cut to 15 and get "..."; a 20-character name
			// becomes its first 15 characters followed by three dots.
			if (latest_patient_list.get(position).getP_Name().length() > 15)
			{
				name = name.substring(0, 15) + "...";
			}

			// The label reads name, mobile and optional number joined by " - ", for example "name
			// - mobile - number".
			salespersoningetview = name + " - " + latest_patient_list.get(position).getP_Mobile_No() + pno;

			viewholder.clinicname.setText(salespersoningetview);

			viewholder.ll_patient_menu.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try
					{
						// Stores the tapped patient's id for AddPayment, Addvisit and
						// AddPrescription, which read p_id rather than taking a position.
						p_id = latest_patient_list.get(position).getP_Id();
						// A new options dialog is created on every tap, and each option dismisses
						// it before starting its action.
						final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.patient_list_options);

						TextView tv_p_name = (TextView) dialog.findViewById(R.id.tv_p_name);
						tv_p_name.setText(latest_patient_list.get(position).getP_Name());
						final LinearLayout ll_add_appt = (LinearLayout) dialog.findViewById(R.id.ll_add_appt);
						final LinearLayout ll_add_visits = (LinearLayout) dialog.findViewById(R.id.ll_add_visits);
						final LinearLayout ll_add_payment = (LinearLayout) dialog.findViewById(R.id.ll_add_payment);
						final LinearLayout ll_add_rx = (LinearLayout) dialog.findViewById(R.id.ll_add_rx);
						final LinearLayout ll_edit_profile = (LinearLayout) dialog.findViewById(R.id.ll_edit_profile);
						final LinearLayout ll_call = (LinearLayout) dialog.findViewById(R.id.ll_call_patient);

						ll_add_appt.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{
									// An action opens only when the add flag for this module is
									// "y", in any case; any exception from the lookup is only
									// printed, so the tap then does nothing.
									if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "appointment").getAccess_add().equalsIgnoreCase("y"))
									{
										dialog.dismiss();
										Add_Appointment(position);
									}
									else
									{
										Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
									}

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						ll_add_visits.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{
									if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "visit").getAccess_add().equalsIgnoreCase("y"))
									{
										dialog.dismiss();
										Addvisit(position);
									}
									else
									{
										Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
									}

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						ll_add_payment.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{
									if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "payment").getAccess_add().equalsIgnoreCase("y"))
									{
										dialog.dismiss();
										// AddPayment repeats the payment access check itself
										// before building its dialog.
										AddPayment();
									}
									else
									{
										Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
									}

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						ll_add_rx.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{
									if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "prescription").getAccess_add().equalsIgnoreCase("y"))
									{
										dialog.dismiss();
										AddPrescription();
									}
									else
									{
										Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
									}

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						// Edit profile and call are not gated by an access lookup, unlike the four
						// add actions above.
						ll_edit_profile.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{

									dialog.dismiss();
									EditProfile(position);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						ll_call.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								try
								{
									dialog.dismiss();
									CallPatient(position);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});

						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "getView()", "None");
		}
		return convertView;
	}

	/**
	 * orig is the base list the filter searches; it is captured from allpatientlist once, on the
	 * first filtering run.
	 */
	private List<PatientPojo> orig;
	List<PatientPojo> alllist;
	List<PatientPojo> allpatientlist;

	@Override
	public Filter getFilter()
	{
		// Each call returns a new Filter, but all of them share orig and write their results into
		// alllist.
		return new Filter()
		{
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				try
				{
					// Stores the matches in alllist and refreshes the list; a null result, from a
					// null query or a failed search, sets alllist to null.
					alllist = (ArrayList<PatientPojo>) results.values;
					notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "publishResults()", "None");
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// values stays null unless the query is non-null and the search finishes without
				// throwing.
				FilterResults oReturn = new FilterResults();
				final List<PatientPojo> results = new ArrayList<PatientPojo>();
				try
				{
					// After the first run orig keeps its reference, so later searches use that
					// same list even if allpatientlist is reassigned.
					if (orig == null)
					{
						orig = allpatientlist;
					}
					// A non-null but empty query matches every patient, since every string
					// contains the empty string.
					if (constraint != null)
					{
						if (orig != null && orig.size() > 0)
						{
							for (final PatientPojo g : orig)
							{
								// Each patient is matched on "name - mobile - number" in lower
								// case, tested with contains against the lower-cased query. A match
								// can therefore span the separators.
								if ((g.getP_Name() + " - " + g.getP_Mobile_No() + " - " + g.getP_no()).toLowerCase().contains(constraint.toString().toLowerCase()))
									results.add(g);
							}
						}
						oReturn.values = results;
					}
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "Filter()", "None");
				}
				return oReturn;
			}
		};
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		try
		{
			// Set after every refresh, including the one triggered by publishResults.
			notifyChanged = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean notifyChanged;
	private String p_id;
	/**
	 * Reused by Addvisit to pass the patient fields to the visit screen in fixed positions.
	 */
	private ArrayList<String> Patientlist;
	private List<PatientPojo> latest_patient_list;
	/**
	 * Scratch fields for the appointment slot that Add_Appointment computes; apphour ends up
	 * holding the full start time text.
	 */
	String appyear, appmonth, appdate, apphour, appmin, appreturntime;
	String app_sch_endtime;

	/**
	 * Builds the doctor adapter from the given list and attaches it to the payment dialog's doctor
	 * spinner. sp_doc_payment is assigned only in AddPayment, so a call made before that dialog
	 * exists throws, and the error is only printed.
	 */
	void setDocList(List<DoctorPojo> docList)
	{
		try
		{
			doctoradapter = new DoctorAdapterTobeTreatedBy(context, docList);
			sp_doc_payment.setAdapter(doctoradapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows the payment dialog for the patient in p_id. Selecting a clinic requests
	 * that clinic's doctors, selecting a doctor records its id, the mode spinner shows cheque
	 * fields only for "Cheque", and Save validates the amount and posts the payment to
	 * visit_select.php.
	 */
	public void AddPayment()
	{
		try
		{
			if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "payment").getAccess_add().equalsIgnoreCase("y"))
			{
				dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.popup_billing);
				amount = (EditText) dialog.findViewById(R.id.popupbillamount);
				chequeno = (EditText) dialog.findViewById(R.id.popupbillchequeno);
				bank = (EditText) dialog.findViewById(R.id.popupbillbank);
				cheque_text = (TextView) dialog.findViewById(R.id.popupbill_chequetext);
				divider = (View) dialog.findViewById(R.id.popupbill_viewline);
				// The date pickers are custom views stored through their TextView type; only their
				// text is read here.
				paymentdate = (DatePickerDob) dialog.findViewById(R.id.popupbill_paymentdate);
				chequedate = (DateDisplayPicker) dialog.findViewById(R.id.popupbill_chequedate);
				cashcheque = (Spinner) dialog.findViewById(R.id.popupbill_spinner);
				// The payment date starts as today's date, formatted by Date1.
				paymentdate.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));

				sp_clinic_payment = (Spinner) dialog.findViewById(R.id.sp_clinic_payment);
				sp_doc_payment = (Spinner) dialog.findViewById(R.id.sp_doctor_payment);
				sp_doc_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
					{
						try
						{
							// Reads the doctor from the adapter that setDocList attached; before
							// that adapter exists the lookup throws and payment_doc_id keeps its
							// old value.
							DoctorPojo doctorselect = (DoctorPojo) doctoradapter.getItem(position);
							payment_doc_id = doctorselect.getDoc_Id();

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});

				ArrayList<String> list1 = new ArrayList<String>();
				if (userListclinic != null)
				{
					for (int k = 0; k < userListclinic.size(); k++)
					{
						// Backticks in clinic names are shown as apostrophes; positions in list1
						// match userListclinic, which the clinic listener relies on.
						list1.add(userListclinic.get(k).getCli_name().replace("`", "'"));
					}
				}
				ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(context, list1);
				sp_clinic_payment.setAdapter(clinicDropdownAdapter);
				sp_clinic_payment.setSelection(0);
				// Android usually reports the initial selection once the spinner is laid out, so
				// the doctor list for the first clinic is requested when the dialog appears.
				sp_clinic_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							// The clinic id is looked up by position in userListclinic, the same
							// order used to build the spinner entries.
							if (userListclinic != null)
								payment_clinic_id = userListclinic.get(position).getCli_id();

							if (Global_Variable_Methods.checkinternet(context))
							{
								HashMap<String, String> param = new HashMap<>();
								param.put("doc_id", userId);// Login Doctor ID
								param.put("clinic_id", payment_clinic_id);
								param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
								param.put("source", "mobile");
								param.put("screen", "payment");
								param.put("version", Global_Variable_Methods.version);
								// Requests the doctors of the chosen clinic under the
								// "doctor_list" tag; the response is handled outside this adapter.
								new GetResponseFromAPI(context, "doctor_list_byclinic.php", param, "doctor_list", true).execute();
							}
							else
							{
								Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)
						{
							Global_Variable_Methods.inserterror(context, userId, e, "AppointmentDetails", "onCreate()", "None");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});

				// The mode text chosen here is sent as payment_mode exactly as listed.
				ArrayList<String> list = new ArrayList<String>();
				list.add("Cash");
				list.add("Card");
				list.add("Cheque");
				list.add("Online");

				ClinicDropdownAdapter adapter = new ClinicDropdownAdapter(context, list);
				cashcheque.setAdapter(adapter);
				cashcheque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						try
						{
							// The mode is compared by its text, ignoring case.
							if (String.valueOf(cashcheque.getSelectedItem()).equalsIgnoreCase("Cheque"))
							{
								cheque_text.setVisibility(View.VISIBLE);
								divider.setVisibility(View.VISIBLE);
								bank.setVisibility(View.VISIBLE);
								chequedate.setVisibility(View.VISIBLE);
								chequeno.setVisibility(View.VISIBLE);
							}
							else
							{
								cheque_text.setVisibility(View.GONE);
								divider.setVisibility(View.GONE);
								bank.setVisibility(View.GONE);
								chequedate.setVisibility(View.GONE);
								chequeno.setVisibility(View.GONE);
								// Leaving cheque mode clears the cheque fields, so values typed
								// earlier are not sent with a cash, card or online payment.
								bank.setText(null);
								chequedate.setText(null);
								chequeno.setText(null);
							}
						}
						catch (Exception e)
						{
							Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "payment()", "None");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
				// These watchers remove a field's error message as soon as the user edits it.
				paymentdate.addTextChangedListener(new TextWatcher()
				{
					public void afterTextChanged(Editable s)
					{
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							paymentdate.setError(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				amount.addTextChangedListener(new TextWatcher()
				{
					public void afterTextChanged(Editable s)
					{
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							amount.setError(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				chequedate.addTextChangedListener(new TextWatcher()
				{
					public void afterTextChanged(Editable s)
					{
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							chequedate.setError(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				chequeno.addTextChangedListener(new TextWatcher()
				{
					public void afterTextChanged(Editable s)
					{
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							chequeno.setError(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				bank.addTextChangedListener(new TextWatcher()
				{
					public void afterTextChanged(Editable s)
					{
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							bank.setError(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				Button save = (Button) dialog.findViewById(R.id.popupbillsave);
				save.setTransformationMethod(null);
				save.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// Only the amount is checked; cheque fields are not required even in
							// cheque mode.
							if (validate())
							{
								String chequedate1 = "";
								// The cheque date is converted with Date only when one was
								// entered; otherwise an empty string is sent.
								if (chequedate.getText().toString().length() > 0)
								{
									chequedate1 = Global_Variable_Methods.Date(chequedate.getText().toString());
								}
								if (Global_Variable_Methods.checkinternet(context))
								{
									HashMap<String, String> param;
									param = new HashMap<String, String>();
									param.put("p_id", p_id);
									param.put("doc_id", userId);
									// ParentId defaults to "0" here, while the doctor-list request
									// above defaults it to "".
									param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
									param.put("login_user_type", PrefsU_Id.getString("usertype", ""));
									param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
									param.put("version", Global_Variable_Methods.version);
									param.put("source", "mobile");

									// The payment is sent without a visit id and asks the response
									// to include the prescription list.
									param.put("visit_id", "");
									param.put("payment_date", Global_Variable_Methods.Date(paymentdate.getText().toString()));
									param.put("amount_paid", amount.getText().toString().trim());
									param.put("payment_mode", String.valueOf(cashcheque.getSelectedItem()));
									param.put("cheque_date", chequedate1);
									param.put("cheque_no", chequeno.getText().toString().trim());
									param.put("bank_branch", bank.getText().toString().trim());
									param.put("payment_clinic_id", payment_clinic_id);
									param.put("payment_doc_id", payment_doc_id);
									param.put("include_rx_list_flag", "y");
									// The dialog is dismissed only after the request starts; when
									// offline it stays open with the entered values.
									new GetResponseFromAPI(context, "visit_select.php", param, "payment", true).execute();
									dialog.dismiss();
								}
								else
								{
									Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (Exception e)
						{
							Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "payment()", "None");
						}
					}
				});
				dialog.show();
			}// end access
			else
			{
				Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
			}

		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "payment()", "None");
		}
	}

	/**
	 * Returns false and marks the amount field when the amount is missing or zero.
	 */
	private boolean validate()
	{
		try
		{
			// An empty field and any all-zero amount such as "0", "00" or "0.00" are refused. If a
			// check throws, the method still returns true.
			if (amount.getText().toString().length() == 0)
			{
				amount.setError("Please Enter amount");

				return false;
			}
			else if (amount.getText().toString().matches("0*\\.?0*"))
			{
				// A lone "." also matches the pattern and gets this error, while "0.05" does not
				// match and passes.
				amount.setError("Amount cannot be zero");

				return false;
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientListAdapter", "validate()", "None");
		}
		return true;
	}

	/**
	 * Opens the appointment screen for the patient at position with a suggested 15-minute slot
	 * after the current time, formatted as 12-hour text with AM or PM. Access is decided by the
	 * AddVisit preference, and an internet connection is required.
	 */
	private void Add_Appointment(int position)
	{
		try
		{
			// The AddVisit preference allows this action when it is "yes" or "y", in any case.
			String visit = PrefsU_Id.getString("AddVisit", "");
			if (visit.equalsIgnoreCase("yes") || visit.equalsIgnoreCase("y"))
			{

				if (Global_Variable_Methods.checkinternet(context))
				{
					Intent i = new Intent(context, AppointmentDetails.class);

					// Records a new PatientDashboard instance as the screen the appointment flow
					// came from.
					Global_Variable_Methods.setComingFromThisActivity(new PatientDashboard());

					calendar = Calendar.getInstance();
					// Date.getYear counts from 1900, so the year is rebuilt by dropping 100 and
					// adding "20" in front; appdate is built as day/month/year with a 1-based
					// month.
					appyear = String.valueOf(calendar.getTime().getYear() - 100);
					appyear = "20" + appyear;
					appmonth = String.valueOf(calendar.getTime().getMonth() + 1);
					appdate = String.valueOf(calendar.getTime().getDate() + "/"
							+ appmonth + "/" + appyear);

					apphour = String.valueOf(calendar.getTime().getHours());
					appmin = String.valueOf(calendar.getTime().getMinutes());
					// pick a quarter-hour start slot after the current time and an end slot 15 minutes later
					String endhournew = null, endminutenew = null;
					if (Integer.parseInt(appmin) <= 15)
					{
						// Minutes 0 to 15 give a slot in the same hour: at 10:07 the slot is 10:30
						// to 10:45.
						appmin = "30";
						endminutenew = "45";
						endhournew = apphour;
					}
					else if (Integer.parseInt(appmin) > 15
							&& Integer.parseInt(appmin) <= 30)
					{
						// Minutes 16 to 30 start at :45 and end on the next hour: at 10:20 the
						// slot is 10:45 to 11:00.
						appmin = "45";
						endminutenew = "00";
						endhournew = String.valueOf(Integer.parseInt(apphour) + 1);
					}
					else if (Integer.parseInt(appmin) > 30
							&& Integer.parseInt(appmin) <= 45)
					{
						// Minutes 31 to 45 move both ends to the next hour: at 10:40 the slot is
						// 11:00 to 11:15.
						appmin = "00";
						endminutenew = "15";
						endhournew = String.valueOf(Integer.parseInt(apphour) + 1);
						apphour = String.valueOf(Integer.parseInt(apphour) + 1);
					}
					else if (Integer.parseInt(appmin) > 45)
					{
						// Minutes above 45 start a quarter past the next hour: at 10:50 the slot
						// is 11:15 to 11:30.
						appmin = "15";
						endminutenew = "30";
						endhournew = String.valueOf(Integer.parseInt(apphour) + 1);
						apphour = String.valueOf(Integer.parseInt(apphour) + 1);
					}

					// Hour 24 arises only when the start moved past 23; the date is advanced a day
					// and both hours become 0, so 23:50 gives 12:15 AM to 12:30 AM on the next
					// date.
					if (Integer.parseInt(apphour) == 24)
					{
						calendar.add(Calendar.DATE, 1);
						appyear = "20" + String.valueOf(calendar.getTime().getYear() - 100);
						appmonth = String.valueOf(calendar.getTime().getMonth() + 1);
						appdate = String.valueOf(calendar.getTime().getDate() + "/"
								+ appmonth + "/" + appyear);
						apphour = "0";
						endhournew = "0";
					}

					// Hour 0 is shown as 12, and starts before noon get AM labels.
					if (Integer.parseInt(apphour) < 12)
					{
						if (apphour.equalsIgnoreCase("0"))
							apphour = "12";
						if (endhournew.equalsIgnoreCase("0"))
							endhournew = "12";

						// An 11:45 start ends at 12:00, so that end is labelled PM; at 11:40 the
						// slot reads 11:45 AM to 12:00 PM.
						if (Integer.parseInt(apphour) == 11
								&& Integer.parseInt(appmin) >= 45)
						{
							if (apphour.equalsIgnoreCase("0"))
								apphour = "12";

							apphour = apphour + ":" + appmin + " AM";
							app_sch_endtime = endhournew + ":" + endminutenew + " PM";
						}
						else
						{
							apphour = apphour + ":" + appmin + " AM";
							app_sch_endtime = endhournew + ":" + endminutenew + " AM";
						}
					}
					else
					{

						// Afternoon hours drop 12 and 0 becomes 12: at 12:10 the slot reads 12:30
						// PM to 12:45 PM. At 23:20 the end hour is 24, giving 11:45 PM to 12:00 AM
						// through the branch below.
						endhournew = String.valueOf(Integer.parseInt(endhournew) - 12);
						apphour = String.valueOf(Integer.parseInt(apphour) - 12); // convert 24-hour to 12-hour

						if (apphour.equalsIgnoreCase("0"))
							apphour = "12";
						if (endhournew.equalsIgnoreCase("0"))
							endhournew = "12";

						if (Integer.parseInt(apphour) == 11
								&& Integer.parseInt(appmin) >= 45)
						{
							apphour = apphour + ":" + appmin + " PM";
							app_sch_endtime = endhournew + ":" + endminutenew + " AM";
						}
						else
						{
							apphour = apphour + ":" + appmin + " PM";
							app_sch_endtime = endhournew + ":" + endminutenew + " PM";
						}
					}
					// The patient is passed by name, id and mobile, with the default clinic id
					// from preferences.
					i.putExtra("patient", "patient");
					i.putExtra("p_name",latest_patient_list.get(position).getP_Name());
					i.putExtra("p_id", latest_patient_list.get(position).getP_Id());
					i.putExtra("p_mob", latest_patient_list.get(position).getP_Mobile_No());
					i.putExtra("cli_id", PrefsU_Id.getString("defaultclinicid", ""));
					i.putExtra("appdate", appdate);
					i.putExtra("apphour", apphour);
					i.putExtra("endhour", app_sch_endtime);
					context.startActivity(i);
				}
				else
				{
					Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "Add_Appointment()", "None");
		}

	}

	/**
	 * Opens AddPatient in edit mode for the patient at position.
	 */
	private void EditProfile(int position)
	{
		try
		{
			Intent i = new Intent(context, AddPatient.class);

			i.putExtra("p_id", latest_patient_list.get(position).getP_Id());
			i.putExtra("Edit", "y");
			context.startActivity(i);
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "View_More()", "None");
		}

	}

	/**
	 * From Android M onward the call goes through the runtime permission check; on older versions
	 * the call starts only when CALL_PHONE is already granted, and otherwise nothing happens.
	 */
	private void CallPatient(int pos)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				checkForPermissionMarshmallow(pos);
			}
			else
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ latest_patient_list.get(pos).getP_Mobile_No()));
				// Without the permission the call intent is dropped and no message is shown.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
				{
					context.startActivity(callIntent);
				}
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "callpatient()", "None");
		}

	}

	/**
	 * Requests CALL_PHONE with code 1212 when it is missing, otherwise dials the patient's mobile
	 * number at once. After a grant the call is not placed automatically; the user has to tap call
	 * again.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkForPermissionMarshmallow(int pos)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				{
					List<String> strings = new ArrayList<String>();
					if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
					{
						strings.add(Manifest.permission.CALL_PHONE);
					}
					String[] perary = new String[strings.size()];
					int i = 0;
					for (String s : strings)
					{
						perary[i] = s;
						i++;
					}
					// The request goes through the activity, so its result reaches the activity's
					// own onRequestPermissionsResult, which has to forward code 1212 to this
					// adapter.
					context.requestPermissions(perary, 1212);

				}
				else
				{
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ latest_patient_list.get(pos).getP_Mobile_No()));
					context.startActivity(callIntent);
				}
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "checkForPermissionMarshmallow()", "None");
		}

	}

	/**
	 * For request code 1212, any denied result shows an alert that leads to the app's settings
	 * page; other codes are ignored.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int PERMISSION_REQUEST_CODE, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		boolean showpermissionalertpopupReceipt = false;
		if (PERMISSION_REQUEST_CODE == 1212)
		{
			try
			{
				// An empty result array, as when the request is interrupted, shows no alert.
				if (grantResults.length > 0)
				{
					for (int i = 0; i < grantResults.length; ++i)
					{
						if (grantResults[i] == PackageManager.PERMISSION_DENIED)
						{
							showpermissionalertpopupReceipt = true;
							break;
						}
					}

				}

				if (showpermissionalertpopupReceipt)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Please enable call permission from settings");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// Sets the shared flag that marks a return from the settings page
								// before it is opened.
								Global_Variable_Methods.fromAppSettingPage = true;
								// Open the specific App Info page:
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", context.getPackageName(), null);
								intent.setData(uri);
								// Request code 111 marks the settings return for the activity's
								// result handling.
								context.startActivityForResult(intent, 111);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}
			}

			catch (Exception e)
			{
				Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "onRequestPermissionsResult()", "None");
			}
		}
	}

	/**
	 * Opens the visit screen for the patient at pos, passing the patient's fields as a positional
	 * string list. It requires a connection first, then the AddVisit preference.
	 */
	public void Addvisit(int pos)
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(context))
			{
				String visit = PrefsU_Id.getString("AddVisit", "");
				if (visit.equalsIgnoreCase("yes") || visit.equalsIgnoreCase("y"))
				{
					Intent i = new Intent(context, Visit_Details.class);
					// 28 is only the initial capacity; the list ends up with eight entries at
					// fixed indexes that the visit screen reads by position.
					Patientlist = new ArrayList<String>(28);

					Patientlist.add(0, latest_patient_list.get(pos).getP_Id());
					Patientlist.add(1, latest_patient_list.get(pos).getP_Name());
					Patientlist.add(2, latest_patient_list.get(pos).getP_Mobile_No());
					Patientlist.add(3, latest_patient_list.get(pos).getAge());

					Patientlist.add(4, latest_patient_list.get(pos).getP_Email_Id());
					Patientlist.add(5, latest_patient_list.get(pos).getP_Gender());

					// Index 6 holds the logged-in user id and index 7 is left empty.
					Patientlist.add(6, userId);
					Patientlist.add(7, "");
					i.putStringArrayListExtra("patientdetails", Patientlist);
					i.putExtra("app_id", "");
					i.putExtra("cli_id", "");
					i.putExtra("isEdit", "n");
					i.putExtra("isFrom", "i");
					i.putExtra("p_id", p_id);
					i.putExtra("p_email", "no");
					// The visit screen reports back to the activity under request code 122.
					context.startActivityForResult(i, 122);
				}
				else
				{
					Toast.makeText(context, "access denied", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientDashboard", "AddVisit()", "None");
		}
	}

	/**
	 * Opens AddPrescription in add mode with an empty rx_id for the patient in p_id, so it relies
	 * on the menu having set p_id first.
	 */
	public void AddPrescription()
	{
		try
		{
			Intent intent = new Intent(context, AddPrescription.class);
			String action = "add";
			String rx_id = "";
			// Result code 124 identifies the prescription screen in the activity's result
			// handling.
			intent.putExtra("p_id", p_id);
			intent.putExtra("action", action);
			intent.putExtra("rx_id", rx_id);
			((Activity) context).startActivityForResult(intent, 124);
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(context, userId, e, "PatientList", "AddPrescription()", "None");
		}

	}
}
