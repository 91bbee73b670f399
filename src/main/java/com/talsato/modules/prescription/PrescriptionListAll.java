/*
 * Shows a paged, filterable list of prescriptions fetched from the server and offers per-row
 * actions: payment, bill generation or preview, editing, and calling the patient. callRxListMethod
 * sends the current clinic, search text and date range with an offset. sendData handles each reply
 * by its flag, and for "rx_list" stores the rows in responseRxList before getRxList merges them
 * into rx_list and the PrescriptionAdapter. The fields rx_list, responseRxList, offset and
 * prescriptionAdapter are shared between the request, the reply and the scroll listener, and each
 * new filter resets rx_list and asks for offset 0. The adapter's payment dialog chains two
 * requests: a clinic choice asks for "doctor_list", and saving sends "visit_select", whose
 * successful reply reloads the list.
 */
package com.talsato.modules.prescription;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.EmailPreview;
import com.talsato.activity.Home;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.billing.BillPreview;
import com.talsato.modules.patients.AddPrescription;
import com.talsato.modules.patients.PatientDashboard;
import com.talsato.modules.patients.PrescriptionPreview;
import com.talsato.modules.patients.VisitInvoice;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.RxPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.DatePickerDob;
import com.talsato.view.LazyLoader;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies from every request started here come back through sendData, keyed by the flag string
 * given to GetResponseFromAPI. onClick handles the toolbar, filter and add icons, and onItemClick
 * opens the tapped row.
 */
public class PrescriptionListAll extends AppCompatActivity implements OnDataSendToActivity, OnClickListener,
		OnItemClickListener {
	
	ListView lv_rx;
	LayoutInflater inflater;
	private DateDisplayPicker dp_date_from, dp_date_to;
	private ImageView arrow;
	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView textView;

	private SharedPreferences PrefsU_Id;
	String userId = "";
	List<PatientPojo> userList;
	DBHelper myDb;
	/**
	 * Clinics for the logged-in user, decoded from the JSON string held in the local database. It
	 * may be null, so each reader checks for that first. The payment dialog maps spinner positions
	 * straight onto this list.
	 */
	public List<ClinicPojo> userListclinic;
	/**
	 * Clinic filter sent as clinic_id with every list request. It starts from the saved
	 * "clinicIds" preference and is replaced by the "ids" extra returned to onActivityResult.
	 */
	private String cli_id = "";
	SwipeRefreshLayout swipeRefreshLayoutAll;
	ImageView iv_filter_rx;
	LinearLayout ll_date;
	Button actionButton;
	ImageView iv_add_rx;
	AutoCompleteTextView et_search_rx;

	/**
	 * Doctor choices for the payment dialog, filled from the "doctor_list" reply. Position 0 is
	 * always a "---" placeholder whose id is "0".
	 */
	private List<DoctorPojo> tDocList;
	private DoctorAdapterTobeTreatedBy doctoradapter;
	private List<RxPojo> orig;
	private Spinner sp_doc_payment;
	private Spinner sp_clinic_payment;
	/**
	 * Rows currently on screen. After getRxList installs an adapter, the adapter holds this same
	 * list object, so appending to it and calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<RxPojo> rx_list = new ArrayList<RxPojo>();
	/**
	 * Rows from the latest "rx_list" reply, waiting for getRxList to merge them into rx_list. It
	 * is emptied again after each merge.
	 */
	private List<RxPojo> responseRxList = new ArrayList<RxPojo>();
	/**
	 * Null until the first reply reaches getRxList. The scroll listener treats null as zero rows
	 * when it works out the next offset.
	 */
	private PrescriptionAdapter prescriptionAdapter;
	/**
	 * Offset of the most recent list request. getRxList reads it when the reply arrives to decide
	 * whether to rebuild the list or append to it.
	 */
	private int offset;
	View app;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_prescription_list_all);
			// bindViews must run before the first request, because callRxListMethod reads the
			// search box, both date pickers, cli_id and the preferences, and all of them are set
			// up there.
			bindViews();
			rx_list = new ArrayList<RxPojo>();
			callRxListMethod(0);

		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this,
					userId, e, "PrescriptionListAll", "onCreate()", "None");
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well as on every return to this screen, so the first page is
		// reloaded each time the activity comes to the front. This also picks up prescriptions
		// added or edited on other screens.
		super.onResume();
		rx_list = new ArrayList<RxPojo>();
		callRxListMethod(0);
	}

	public void bindViews() {
		try {

			Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_rx_list_all);
			setSupportActionBar(Global_Variable_Methods.mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			imageView = (ImageView) Global_Variable_Methods.mToolbar
					.findViewById(R.id.logoimage_patients);
			textView = (TextView) Global_Variable_Methods.mToolbar
					.findViewById(R.id.title_patients);
			textView.setOnClickListener(this);
			arrow = (ImageView) Global_Variable_Methods.mToolbar
					.findViewById(R.id.iv_patients);
			arrow.setOnClickListener(this);

			imageView.setOnClickListener(this);

			// The user id, parent id, clinic ids, access settings and currency symbol used
			// throughout this file all come from this "MyPrefs" store.
			PrefsU_Id = getSharedPreferences("MyPrefs", 0);
			myDb = new DBHelper(PrescriptionListAll.this);
			userId = PrefsU_Id.getString("U_Id", "");
			Gson gson = new Gson();
			Type type1 = new TypeToken<List<ClinicPojo>>() {
			}.getType();
			String clinics = myDb.getAllClinics(userId);
			userListclinic = gson.fromJson(clinics, type1);

			// With more than one clinic, the title is a generic label that depends on the
			// polyclinic preference being "y". With exactly one clinic, that clinic becomes the
			// global selection. With none, the title is left as it is. Backquotes in clinic names
			// are shown as apostrophes.
			if (userListclinic != null) {
				if (userListclinic.size() > 1) {
					if (PrefsU_Id
							.getString(Global_Variable_Methods.polyclinic, "")
							.equalsIgnoreCase("y")) {
						textView.setText("All Departments");
					} else {
						textView.setText("All Clinics");
					}
				} else if (!userListclinic.isEmpty()) {
					Global_Variable_Methods.clinic_id = userListclinic.get(0)
							.getCli_id();
					Global_Variable_Methods.clinic_nameforpatientDetail = userListclinic
							.get(0).getCli_name().replace("`", "'");
					textView.setText(userListclinic.get(0).getCli_name()
							.replace("`", "'"));
				}
			}

			// add prescription
			iv_add_rx = (ImageView) findViewById(R.id.iv_add_rx);
			iv_add_rx.setOnClickListener(this);
			// The add icon shows only when the access record for "prescription" has access_add
			// equal to "y", compared without regard to case. Any other value hides it.
			if (myDb.getUserAccess(
					PrefsU_Id.getString("U_Id", ""), "activity", "",
					"prescription").getAccess_add().equalsIgnoreCase("y")) {
				iv_add_rx.setVisibility(View.VISIBLE);
			} else {
				iv_add_rx.setVisibility(View.GONE);
			}

			// hide show filter
			ll_date = (LinearLayout) findViewById(R.id.ll_date);
			dp_date_from = (DateDisplayPicker) findViewById(R.id.tv_from_date);
			dp_date_to = (DateDisplayPicker) findViewById(R.id.tv_to_date);
			// Each edit of the from date checks the whole range through the activity's validate().
			// Only a valid range with this field non-empty clears the error and reloads from the
			// first page. Emptying the field never triggers a reload here.
			dp_date_from.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						if (validate()) {
							if (!dp_date_from.getText().toString().isEmpty()) {
								rx_list = new ArrayList<RxPojo>();
								dp_date_from.setError(null);
								callRxListMethod(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Mirrors the from-date watcher. A change to the to date reloads page 0 only when the
			// range validates and this field is not empty.
			dp_date_to.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						if (validate()) {
							if (!dp_date_to.getText().toString().isEmpty()) {
								rx_list = new ArrayList<RxPojo>();
								dp_date_to.setError(null);
								callRxListMethod(0);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The list, its scroll listener and the footer must all exist before any reply reaches
			// getRxList or sendData, which use lv_rx and progressBar directly.
			et_search_rx = (AutoCompleteTextView) findViewById(R.id.et_search_rx);
			lv_rx = (ListView) findViewById(R.id.lv_rx);
			lv_rx.setOnItemClickListener(this);
			swipeRefreshLayoutAll = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutRx);
			// Set the listener to be notified when a refresh is triggered via
			// the swipe motion
			swipeRefreshLayoutAll
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull-to-refresh drops the current rows and asks again for offset 0
							// with the current filters.
							refreshAllRx();
						}
					});
			lv_rx.setOnScrollListener(new LazyLoader() {

				@Override
				public void loadMore(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Paging starts only once the list holds a full page of 100 rows and its end
					// is reached. The next offset is the number of rows already shown, e.g. 100
					// after the first page and 200 after the second.
					if (totalItemCount >= 100) {
						callRxListMethod(prescriptionAdapter == null ? 0
								: prescriptionAdapter.getCount());
					}
				}
			});

			// footer loader
			progressBar = new ProgressBar(PrescriptionListAll.this);
			lv_rx.addFooterView(progressBar);
            // cli_id is filled here, before onCreate's first request. The same value is also
            // copied to a global for other screens to read.
            cli_id = PrefsU_Id.getString("clinicIds", "");

            Global_Variable_Methods.clinic_idforRxList = cli_id;
			iv_filter_rx = (ImageView) findViewById(R.id.iv_filter_rx);
			iv_filter_rx.setOnClickListener(this);

			// Debounces the search box. Every keystroke cancels the pending timer in
			// onTextChanged, and afterTextChanged starts a new 500 ms timer. So for quickly typed
			// "abc", only the request for "abc" is sent, 500 ms after the last key. Clearing the
			// box reloads at once, with no delay.
			et_search_rx.addTextChangedListener(new TextWatcher() {
				private Timer timer;
				private final long DELAY = 500L; // milliseconds

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@TargetApi(16)
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						// Cancelling stops only a task that has not yet fired. A request already
						// started by an earlier timer still completes.
						if (timer != null) {
							timer.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// An empty box reloads the unfiltered first page right away. Any text
						// waits for the timer below.
						if (TextUtils.isEmpty(et_search_rx.getText().toString())) {
							rx_list = new ArrayList<RxPojo>();
							callRxListMethod(0);
						} else {
							rx_list = new ArrayList<RxPojo>();
							if (et_search_rx.getText().toString().length() > 0) {
								try {
									// A java.util.Timer runs its task on its own background
									// thread, not on the UI thread, so callRxListMethod is reached
									// from that thread for typed searches.
									timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											rx_list = new ArrayList<RxPojo>();
											callRxListMethod(0);
										}
									}, DELAY);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this,
					userId, e, "PrescriptionListAll", "bindViews()", "None");
		}
	}

	private void refreshAllRx() {
		try {
			rx_list = new ArrayList<RxPojo>();
			callRxListMethod(0);
			// The spinner is stopped as soon as the request is started, not when the reply
			// arrives.
			swipeRefreshLayoutAll.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one page request from the current filters and starts it under the "rx_list" flag.
	 * With no connection it shows a toast and sends nothing, leaving offset and rx_list as they
	 * were. Date fields are passed through Global_Variable_Methods.Date before sending, empty ones
	 * included.
	 */
	private void callRxListMethod(int offsetValue) {
		try {
			if (Global_Variable_Methods.checkinternet(PrescriptionListAll.this)) {
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_id", userId);
				// doc_parent_id falls back to "0" when the preference is missing.
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));

				param.put("clinic_id", cli_id);
				param.put("offset", String.valueOf(offsetValue));
				param.put("search_text", et_search_rx.getText().toString());
				param.put("from_date",
						Global_Variable_Methods.Date(dp_date_from.getText()
								.toString()));
				param.put("to_date",
						Global_Variable_Methods.Date(dp_date_to.getText()
								.toString()));
				param.put("version", Global_Variable_Methods.version);
				param.put("source", "mobile");
				// The blocking dialog appears only for an unfiltered first page. Offset 100 gives
				// false, and offset 0 with search text "ab" also gives false, so paging and typing
				// never block the screen.
				boolean isDialog = offsetValue > 0
						|| !TextUtils.isEmpty(et_search_rx.getText().toString())
						? false : true;
				// Recorded when the request is sent, so getRxList reads the offset of the latest
				// request, whichever reply it is handling.
				offset = offsetValue;

				new GetResponseFromAPI(PrescriptionListAll.this,
						"prescription_list_lazyloading.php", param, "rx_list",
						isDialog).execute();
			} else {
				Toast.makeText(PrescriptionListAll.this,
						"Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this,
					userId, e, "PrescriptionListAll", "callBillListMethod()",
					"None");
		}
	}

	/**
	 * Runs only from sendData after a successful "rx_list" reply has filled responseRxList. It
	 * merges those rows into rx_list and then either refreshes the existing adapter or installs a
	 * new one.
	 */
	private void getRxList() {
		try {
			// A first page, and with more than two search characters each page, rebuilds the list
			// from this response alone, so a first page asked for twice is not shown twice.
			if (offset == 0 || et_search_rx.getText().toString().length() > 2) {
				rx_list = new ArrayList<RxPojo>();
			}

			rx_list.addAll(responseRxList);

			// rx_list can hold rows even when the reply was empty. For example, at offset 100 with
			// no search, the earlier 100 rows stay and the adapter is only refreshed.
			if (rx_list != null && rx_list.size() > 0) {
				responseRxList = new ArrayList<>();

				// A non-zero offset with at most two search characters reuses the adapter, which
				// keeps the scroll position. Otherwise rx_list was replaced, so a new adapter is
				// installed over it.
				if (rx_list != null && offset != 0 && et_search_rx.getText().toString().length() <= 2) {
					prescriptionAdapter.notifyDataSetChanged();
				} else {
					prescriptionAdapter = new PrescriptionAdapter(this, rx_list);
					lv_rx.setAdapter(prescriptionAdapter);
				}
			} else {
				// Reached only when nothing is left to show after the merge. An empty adapter is
				// installed so that rows from an earlier filter disappear.
				responseRxList = new ArrayList<>();
				rx_list = new ArrayList<>();
				prescriptionAdapter = new PrescriptionAdapter(this, rx_list);
				lv_rx.setAdapter(prescriptionAdapter);

			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this,
					userId, e, "PrescriptionListAll", "getRxList()", "None");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Renders one prescription per row and owns the per-row option dialog and the payment dialog.
	 * It keeps the patient id of the last row whose options were opened in p_id, which the edit,
	 * bill and payment actions read.
	 */
	public class PrescriptionAdapter extends BaseAdapter {
		Activity con;
		List<RxPojo> list;
		Dialog dialog;
		String userId;
		String p_id = "";
		TextView chequedate, paymentdate;
		EditText amount, chequeno;
		EditText bank;
		TextView duetotal, cheque_text;
		Spinner cashcheque;
		View divider;
		public String receipt = "no";
		private SharedPreferences PrefsU_Id;
		private String payment_clinic_id = "";
		private String payment_doc_id = "";

		PrescriptionAdapter(Activity con, List<RxPojo> list) {
			try {
				this.con = con;
				this.list = list;
				// myDb here is the activity's own field, because the adapter declares none, so
				// every new adapter replaces the activity's DBHelper. userId and PrefsU_Id, by
				// contrast, are the adapter's own copies, read from the same preferences.
				myDb = new DBHelper(con);
				PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
				userId = PrefsU_Id.getString("U_Id", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// A null list throws inside the try, which is logged, and 0 rows are reported.
			int count = 0;
			try {
				count = list.size();
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PrescriptionAdapter", "getCount()", "None");
			}
			return count;
		}

		@Override
		public Object getItem(int i) {
			// A position outside the list is logged and yields null instead of throwing.
			Object object = null;
			try {
				object = list.get(i);
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PrescriptionAdapter", "getItem()", "None");
			}
			return object;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			try {
				LayoutInflater lInflater = con.getLayoutInflater();
				// Each call inflates a fresh row instead of reusing view, so every listener below
				// captures the current position i.
				view = lInflater.inflate(R.layout.list_prescription_list, null);

				TextView tv_p_name = (TextView) view
						.findViewById(R.id.tv_p_name);
				TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
				TextView tv_fees = (TextView) view.findViewById(R.id.tv_fees);
				TextView tv_medicine = (TextView) view
						.findViewById(R.id.tv_medicine);
				TextView tv_os = (TextView) view.findViewById(R.id.tv_os);
				ImageView iv_preview_billing = (ImageView) view
						.findViewById(R.id.iv_preview_billing);

				ImageView optionMenuIcon = (ImageView) view
						.findViewById(R.id.iv_option_menu);
				LinearLayout ll_option_menu = (LinearLayout) view
						.findViewById(R.id.ll_option_menu);

				tv_p_name.setText(list.get(i).getP_name());

				// A bill_id of "0" hides the preview icon. Any other value shows it.
				if (list.get(i).getBill_id().equalsIgnoreCase("0")) {
					iv_preview_billing.setVisibility(View.GONE);
				} else {
					iv_preview_billing.setVisibility(View.VISIBLE);
				}
				// Only a positive whole-number outstanding amount is shown, prefixed with the
				// saved currency symbol. A value that is not an integer throws, and the catch
				// below logs it, leaving the remaining fields of that row unset.
				if (Integer.parseInt(list.get(i).getOutstanding_visit()) > 0) {
					tv_os.setText("O/s : "
							+ PrefsU_Id.getString(
									Global_Variable_Methods.currency_symbol, "")
							+ list.get(i).getOutstanding_visit());
				} else {
					tv_os.setVisibility(View.INVISIBLE);
				}
				tv_date.setText(list.get(i).getRx_date_format());
				// The fee text stays blank when professional fees are "0". Otherwise it shows the
				// currency symbol followed by the net amount.
				if (list.get(i).getPv_professional_fees().equalsIgnoreCase("0")) {
					tv_fees.setText("");
				} else {
					tv_fees.setText(PrefsU_Id.getString(
							Global_Variable_Methods.currency_symbol, "")
							+ list.get(i).getNet_amount());
				}
				tv_medicine.setText(list.get(i).getMedication());

				// Opens the bill using the row's own clinic id, unlike the option-dialog preview,
				// which sends the activity's cli_id.
				iv_preview_billing.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Global_Variable_Methods
									.setComingFromThisActivity(new VisitInvoice());
							Intent intent = new Intent(con, BillPreview.class);

							intent.putExtra("bill_id",
									list.get(i).getBill_id());
							intent.putExtra("p_id", list.get(i).getP_id());
							intent.putExtra("cli_id", list.get(i)
									.getClinic_id());
							con.startActivityForResult(intent, 123);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				ll_option_menu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {

							// Stored on the adapter so that EditRx, the bill actions and the
							// payment save, all reached from this dialog, send this row's patient.
							p_id = list.get(i).getP_id();
							final Dialog dialog = new Dialog(con,
									android.R.style.Theme_DeviceDefault_Dialog);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									(new ColorDrawable(Color.TRANSPARENT)));
							dialog.setContentView(R.layout.dialog_rx_list_options);
							TextView tv_p_name = (TextView) dialog
									.findViewById(R.id.tv_p_name);

							SpannableString content = new SpannableString(list
									.get(i).getP_name());
							content.setSpan(new UnderlineSpan(), 0, list.get(i)
									.getP_name().length(), 0);
							tv_p_name.setText(content);
							tv_p_name.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									// The patient details are placed by index in this order: id,
									// name, mobile number, age, email, gender, then the logged-in
									// user id.
									ArrayList<String> list1 = new ArrayList<String>(
											10);
									list1.add(0, list.get(i).getP_id());
									list1.add(1, list.get(i).getP_name());
									list1.add(2, list.get(i).getP_mobile_no());
									list1.add(3, list.get(i).getAge());
									list1.add(4, list.get(i).getP_email_id());
									list1.add(5, list.get(i).getP_gender());
									list1.add(6, userId);

									// here data has been send to patient module
									Intent patientIntent = new Intent(con,
											PatientDashboard.class);
									// Clears the globally held prescription list before the
									// dashboard opens.
									Global_Variable_Methods
											.setRx_list(new ArrayList<>());
									patientIntent.putStringArrayListExtra(
											"patientdetails", list1);
									patientIntent.putExtra("cli_id", "");
									patientIntent.putExtra("cli_name", "");
									patientIntent.putExtra("p_no", list.get(i)
											.getP_no());
									patientIntent.putExtra("current_patient",
											list.get(i).getSet_current());
									startActivity(patientIntent);
								}
							});
							LinearLayout ll_add_payment = (LinearLayout) dialog
									.findViewById(R.id.ll_add_payment);
							LinearLayout ll_bill_generate = (LinearLayout) dialog
									.findViewById(R.id.ll_bill_generate);
							LinearLayout ll_bill_preview = (LinearLayout) dialog
									.findViewById(R.id.ll_bill_preview);
							LinearLayout ll_edit_rx = (LinearLayout) dialog
									.findViewById(R.id.ll_edit_rx);
							LinearLayout ll_call_patient = (LinearLayout) dialog
									.findViewById(R.id.ll_call_patient);

							// Exactly one of the two bill actions is shown: generate when bill_id
							// is "0", and preview otherwise.
							if (list.get(i).getBill_id()
									.equalsIgnoreCase("0")) {
								ll_bill_generate.setVisibility(View.VISIBLE);
								ll_bill_preview.setVisibility(View.GONE);
							} else {
								ll_bill_generate.setVisibility(View.GONE);
								ll_bill_preview.setVisibility(View.VISIBLE);
							}

							ll_add_payment
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												// The option dialog closes only when payment access
												// is granted. On denial, a toast appears and the
												// dialog stays open.
												if (myDb
														.getUserAccess(
																PrefsU_Id
																		.getString(
																				"U_Id",
																				""),
																"activity", "",
																"payment")
														.getAccess_add()
														.equalsIgnoreCase("y")) {
													dialog.dismiss();
													AddPayment();
												} else {
													Toast.makeText(con,
															"access denied",
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							ll_bill_generate
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												if (myDb
														.getUserAccess(
																PrefsU_Id
																		.getString(
																				"U_Id",
																				""),
																"activity", "",
																"bill")
														.getAccess_add()
														.equalsIgnoreCase("y")) {

													// Generation goes ahead only when Validate finds no
													// dues and the row has a visit id. If the visit id
													// is empty, nothing happens and the option dialog
													// stays open.
													if (Validate(list.get(i)
															.getOutstanding_visit())) {
														if (!TextUtils
																.isEmpty(list
																		.get(i)
																		.getVisit_id())) {
															dialog.dismiss();
															Global_Variable_Methods
																	.setComingFromThisActivity(new PrescriptionListAll());
															Intent intent = new Intent(
																	con,
																	EmailPreview.class);
															intent.putExtra(
																	"pv_id",
																	list.get(i)
																			.getVisit_id());
															intent.putExtra(
																	"p_id",
																	p_id);
															// Sends the activity's current clinic filter, which
															// may be an id list or empty, rather than the row's
															// clinic id.
															intent.putExtra(
																	"cli_id",
																	cli_id);
															intent.putExtra(
																	"type",
																	"invoice");
															intent.putExtra(
																	"email",
																	list.get(i)
																			.getP_email_id());
															intent.putExtra(
																	"outstanding",
																	list.get(i)
																			.getOutstanding_visit());
															intent.putExtra(
																	"bill_remarks",
																	list.get(i)
																			.getBill_remarks());
															intent.putExtra(
																	"prompt_bill_remarks",
																	list.get(i)
																			.getPrompt_bill_remarks());
															startActivityForResult(
																	intent, 123);

														}
													}

												} else {
													Toast.makeText(
															con,
															"access denied",
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							ll_bill_preview
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												dialog.dismiss();
												Global_Variable_Methods
														.setComingFromThisActivity(new VisitInvoice());
												Intent intent = new Intent(
														con, BillPreview.class);

												intent.putExtra("bill_id", list
														.get(i).getBill_id());
												intent.putExtra("p_id", p_id);
												// As with bill generation, the clinic sent is the
												// activity's filter and not the row's clinic.
												intent.putExtra("cli_id",
														cli_id);
												startActivityForResult(intent,
														123);

											} catch (Exception e) {
												Global_Variable_Methods
														.inserterror(
																con,
																userId,
																e,
																"VisitInvoice",
																"send()", "None");
											}
										}
									});

							ll_edit_rx
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												dialog.dismiss();
												// i is the position captured when the row was drawn.
												// EditRx also reads p_id, which was set a moment
												// earlier when this dialog was opened.
												EditRx(i);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							ll_call_patient
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											try {
												dialog.dismiss();
												CallPatient(i);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PrescriptionAdapter", "getView()", "None");
			}
			return view;
		}

		/**
		 * Builds the payment dialog and checks payment access again before showing it. Picking a
		 * clinic asks for that clinic's doctors, whose reply fills sp_doc_payment through
		 * sendData. Save validates the amount and sends "visit_select", and a successful reply to
		 * that reloads the list.
		 */
		void AddPayment() {
			try {
				if (myDb.getUserAccess(PrefsU_Id
						.getString("U_Id", ""), "activity", "", "payment")
						.getAccess_add().equalsIgnoreCase("y")) {
					dialog = new Dialog(con,
							android.R.style.Theme_DeviceDefault_Dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							(new ColorDrawable(Color.TRANSPARENT)));
					dialog.setContentView(R.layout.popup_billing);

					amount = (EditText) dialog
							.findViewById(R.id.popupbillamount);
					chequeno = (EditText) dialog
							.findViewById(R.id.popupbillchequeno);
					bank = (EditText) dialog.findViewById(R.id.popupbillbank);
					cheque_text = (TextView) dialog
							.findViewById(R.id.popupbill_chequetext);
					divider = (View) dialog.findViewById(R.id.popupbill_viewline);
					paymentdate = (DatePickerDob) dialog
							.findViewById(R.id.popupbill_paymentdate);
					chequedate = (DateDisplayPicker) dialog
							.findViewById(R.id.popupbill_chequedate);
					cashcheque = (Spinner) dialog
							.findViewById(R.id.popupbill_spinner);

					// The payment date starts as today's date, formatted by
					// Global_Variable_Methods.
					paymentdate.setText(Global_Variable_Methods
							.Date1(Global_Variable_Methods.CurrentDate()));

					sp_clinic_payment = (Spinner) dialog
							.findViewById(R.id.sp_clinic_payment);
					sp_doc_payment = (Spinner) dialog
							.findViewById(R.id.sp_doctor_payment);
					// This listener reads doctoradapter, which exists only after a "doctor_list"
					// reply. Picking the "---" placeholder at position 0 sets payment_doc_id to
					// "0".
					sp_doc_payment
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										DoctorPojo doctorselect = (DoctorPojo) doctoradapter
												.getItem(position);
										payment_doc_id = doctorselect.getDoc_Id();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});

					// Spinner positions line up with userListclinic indexes, because the names are
					// added in the same order. The clinic listener below relies on this.
					ArrayList<String> userList = new ArrayList<String>();
					if (userListclinic != null) {
						for (int i = 0; i < userListclinic.size(); i++) {
							userList.add(userListclinic.get(i).getCli_name()
									.replace("`", "'"));
						}
					}
					ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(
							con, userList);
					sp_clinic_payment.setAdapter(clinicDropdownAdapter);
					// Android spinners report their starting selection once laid out, so the first
					// clinic's doctors are requested as the dialog opens.
					sp_clinic_payment.setSelection(0);
					sp_clinic_payment
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									try {

										if (userListclinic != null) {
											// Every selection, repeats included, sends a new
											// doctor request for the chosen clinic.
											payment_clinic_id = userListclinic
													.get(position)
													.getCli_id();
										}

										if (Global_Variable_Methods
												.checkinternet(con)) {
											HashMap<String, String> param = new HashMap<>();
											param.put("doc_id", userId);
											param.put("clinic_id",
													payment_clinic_id);
											param.put(
													"doc_parent_id",
													PrefsU_Id.getString(
															"ParentId", ""));
											param.put("source", "mobile");
											param.put("screen", "payment");
											param.put("version",
													Global_Variable_Methods.version);
											new GetResponseFromAPI(con,
													"doctor_list_byclinic.php",
													param, "doctor_list", true)
													.execute();
										} else {
											Toast.makeText(
													con,
													"Please check internet connection...",
													Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e) {
										Global_Variable_Methods.inserterror(
												con, userId, e,
												"AppointmentDetails",
												"onCreate()", "None");
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

					ArrayList<String> list = new ArrayList<String>();
					list.add("Cash");
					list.add("Card");
					list.add("Cheque");
					list.add("Online");
					ClinicDropdownAdapter adapter = new ClinicDropdownAdapter(
							con, list);
					cashcheque.setAdapter(adapter);
					cashcheque
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									try {
										// The cheque fields show only for "Cheque". Any other mode
										// hides them and empties them, so cheque number, bank and
										// date are sent as empty strings for Cash, Card or Online.
										if (String
												.valueOf(
														cashcheque
																.getSelectedItem())
												.equalsIgnoreCase("Cheque")) {
											cheque_text
													.setVisibility(View.VISIBLE);
											divider.setVisibility(View.VISIBLE);
											bank.setVisibility(View.VISIBLE);
											chequedate
													.setVisibility(View.VISIBLE);
											chequeno.setVisibility(View.VISIBLE);
										} else {
											cheque_text.setVisibility(View.GONE);
											divider.setVisibility(View.GONE);
											bank.setVisibility(View.GONE);
											chequedate.setVisibility(View.GONE);
											chequeno.setVisibility(View.GONE);
											bank.setText(null);
											chequedate.setText(null);
											chequeno.setText(null);
										}
									} catch (Exception e) {
										Global_Variable_Methods.inserterror(
												con, userId, e,
												"PatientDashboard", "payment()",
												"None");
									}
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

					// These watchers each clear their own field's error as soon as the user edits
					// it. The errors come from validate() on Save.
					paymentdate.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							try {
								paymentdate.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					amount.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							try {
								amount.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					chequedate.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							try {
								chequedate.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					chequeno.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							try {
								chequeno.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					bank.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							try {
								bank.setError(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					Button save = (Button) dialog.findViewById(R.id.popupbillsave);
					save.setTransformationMethod(null);
					save.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Calls the adapter's amount check, not the activity's date check;
								// see the comment on validate below.
								if (validate()) {
									String cd = "";
									// An empty cheque date is sent as "". Only a non-empty date
									// goes through the Date conversion.
									if (chequedate.getText().toString().length() > 0) {
										cd = Global_Variable_Methods
												.Date(chequedate.getText()
														.toString());
									}
									if (Global_Variable_Methods
											.checkinternet(con)) {
										HashMap<String, String> param = new HashMap<>();
										param.put("p_id", p_id);
										param.put("doc_id", userId);
										param.put(
												"doc_parent_id",
												PrefsU_Id.getString(
														"ParentId", "0"));
										param.put("login_user_type",
												PrefsU_Id.getString("usertype",
														""));
										param.put(
												"login_ref_id",
												PrefsU_Id
														.getString(
																Global_Variable_Methods.Ref_Id,
																""));
										param.put("version",
												Global_Variable_Methods.version);
										param.put("source", "mobile");
										param.put("visit_id", "");
										param.put("payment_date",
												Global_Variable_Methods
														.Date(paymentdate
																.getText()
																.toString()));
										param.put("amount_paid", amount
												.getText().toString().trim());
										param.put("payment_mode",
												String.valueOf(cashcheque
														.getSelectedItem()));
										param.put("cheque_date", cd);
										param.put("cheque_no", chequeno
												.getText().toString().trim());
										param.put("bank_branch", bank.getText()
												.toString().trim());
										param.put("payment_clinic_id",
												payment_clinic_id);
										param.put("payment_doc_id",
												payment_doc_id);
										param.put("include_rx_list_flag", "y");

										// visit_id is sent empty and payment_doc_id may be "0" for
										// the placeholder doctor. The reply is handled under
										// "visit_select".
										new GetResponseFromAPI(con,
												"visit_select.php", param,
												"visit_select", true).execute();
										// The dialog closes right after the request starts,
										// without waiting for the reply. An offline save keeps it
										// open, with a toast.
										dialog.dismiss();
									} else {
										Toast.makeText(
												con,
												"Please check internet connection...",
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								Global_Variable_Methods.inserterror(con,
										userId, e, "PatientDashboard",
										"payment()", "None");
							}
						}
					});
					dialog.show();
				} else {
					Toast.makeText(con, "access denied", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PatientListAdapter", "payment()", "None");
			}
		}

		/**
		 * Payment amount check. This adapter method shadows the activity's date validate(), so the
		 * Save button inside the adapter calls this one. "" and any all-zero amount such as "0",
		 * "00" or "0.0" are rejected.
		 */
		boolean validate() {
			try {
				if (amount.getText().toString().length() == 0) {
					amount.setError("Please Enter amount");
					return false;
				} else if (amount.getText().toString().matches("0*\\.?0*")) {
					amount.setError("Amount cannot be zero");
					return false;
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PatientListAdapter", "validate()", "None");
			}
			return true;
		}

		/**
		 * Prefills the remarks box with the row's saved remarks. The generate button passes the
		 * edited text to callGenerateBillMethod and leaves this dialog open.
		 */
		void showBillRemarksDialog(final int pos) {
			try {
				final Dialog dialog = new Dialog(con);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_bill_remarks);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				final EditText et_remarks = (EditText) dialog
						.findViewById(R.id.et_remarks);
				Button btn_generate = (Button) dialog
						.findViewById(R.id.btn_generate);

				et_remarks.setText(list.get(pos).getBill_remarks());

				btn_generate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							callGenerateBillMethod(et_remarks.getText()
									.toString(), pos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Takes the same path as the generate action in the option dialog, but sends the supplied
		 * remarks instead of the row's saved remarks. It also shows a toast when the row has no
		 * visit id.
		 */
		void callGenerateBillMethod(String bill_remarks, int pos) {
			try {
				if (Validate(list.get(pos).getOutstanding_visit())) {
					if (!TextUtils.isEmpty(list.get(pos).getVisit_id())) {
						Global_Variable_Methods
								.setComingFromThisActivity(new PrescriptionListAll());
						Intent intent = new Intent(con, EmailPreview.class);
						intent.putExtra("pv_id", list.get(pos).getVisit_id());
						intent.putExtra("p_id", p_id);
						intent.putExtra("cli_id", cli_id);
						intent.putExtra("type", "invoice");
						intent.putExtra("email", list.get(pos).getP_email_id());
						intent.putExtra("outstanding", list.get(pos)
								.getOutstanding_visit());
						intent.putExtra("bill_remarks", bill_remarks);
						intent.putExtra("prompt_bill_remarks", list.get(pos)
								.getPrompt_bill_remarks());
						startActivityForResult(intent, 123);
					} else {
						Toast.makeText(con, "Please select", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"VisitInvoice", "GenerateBill()", "None");
			}
		}
		
		/**
		 * Returns true only when the outstanding amount parses to 0, with an empty string counting
		 * as "0". For example, "250" shows the dues toast and returns false, and "" returns true.
		 */
		boolean Validate(String selected_outstanding) {
			boolean ProceedFurther = false;
			try {
				int outstanding = Integer
						.parseInt(selected_outstanding.isEmpty() ? "0"
								: selected_outstanding);
				if (outstanding != 0) {
					Toast.makeText(
							con,
							"Please clear all the dues before generate bill",
							Toast.LENGTH_SHORT).show();
				} else {
					ProceedFurther = true;
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"VisitInvoice", "Validate()", "None");
				// A value that does not parse as an integer, such as "12.5", is logged and still
				// allows the bill to go ahead.
				ProceedFurther = true;
			}
			return ProceedFurther;
		}

		void EditRx(int pos) {
			try {
				Intent intent = new Intent(con, AddPrescription.class);
				// p_id is the adapter field set when the option dialog was opened, not read from
				// pos. The other ids come from the row at pos.
				intent.putExtra("p_id", p_id);
				intent.putExtra("rx_doc_id", list.get(pos).getDoc_id());
				intent.putExtra("rx_date", list.get(pos).getRx_date());
				intent.putExtra("rx_cli_id", list.get(pos).getClinic_id());
				intent.putExtra("action", "update");
				intent.putExtra("isFrom", "list");
				intent.putExtra("rx_id", list.get(pos).getRx_id());
				intent.putExtra("email_id", list.get(pos).getP_email_id());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts a direct call to the row's mobile number. On API 23 and later, the runtime
		 * permission check decides whether the call happens or the permission is requested.
		 */
		private void CallPatient(int position) {
			try {
				if (Build.VERSION.SDK_INT >= 23) {
					checkForPermissionMarshmallow(position);
				} else {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + list.get(position).getP_mobile_no()));
					if (ActivityCompat.checkSelfPermission(con,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// Below API 23, the permission is granted at install, so this guard
						// returns only when the manifest lacks it.
						return;
					}
					con.startActivity(callIntent);
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PatientDashboard", "callpatient()", "None");
			}
		}
		
		/**
		 * With CALL_PHONE missing, it asks for that permission under request code 1212 and places
		 * no call. When the permission is already granted, it calls straight away.
		 */
		private void checkForPermissionMarshmallow(int position) {
			try {
				if (Build.VERSION.SDK_INT >= 23) {
					if (con.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ArrayList<String> permissionstoRequest = new ArrayList<>();

						if (con.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							permissionstoRequest.add(Manifest.permission.CALL_PHONE);
						}
						// The array can hold at most CALL_PHONE, the only permission checked here.
						String str[] = new String[permissionstoRequest.size()];
						int i = 0;
						for (String s : permissionstoRequest) {
							str[i] = s;
							i++;
						}
						con.requestPermissions(str, 1212);
					} else {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + list.get(position).getP_mobile_no()));
						con.startActivity(callIntent);
					}
				}
			} catch (Exception e) {
				Global_Variable_Methods.inserterror(con, userId, e,
						"PatientDashboard", "checkForPermissionMarshmallow()", "None");
			}
		}
		
		/**
		 * Handles request code 1212. When the permission is refused, it offers a dialog whose OK
		 * button opens this app's system settings page under request code 111.
		 */
		public void onRequestPermissionsResult(int requestCode,
											   @NonNull String[] permissions, @NonNull int[] grantResults) {
			if (requestCode == 1212) {

				try {
					// Despite its name, allDenied turns true as soon as any one result is denied.
					// An empty result array leaves it false, and nothing is shown.
					boolean allDenied = false;
					if (grantResults.length > 0) {
						for (int i = 0; i < grantResults.length; i++) {

							if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
								allDenied = true;
								break;
							}
						}
					}

					if (allDenied) {

						AlertDialog.Builder builder = new AlertDialog.Builder(con);
						builder.setMessage("Please enable call permission from settings");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											Global_Variable_Methods.fromAppSettingPage = true;
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package",
													con.getPackageName(), null);
											intent.setData(uri);
											con.startActivityForResult(intent, 111);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

						builder.show();
					}
				} catch (Exception e) {
					Global_Variable_Methods.inserterror(con, userId, e,
							"PatientDashboard", "onRequestPermissionsResult()", "None");
				}
			}
		}
	}

	/**
	 * Receives every reply started in this file and dispatches it by flag. A reply missing
	 * resp_status or resp_message throws, and the exception is logged with no other effect.
	 */
	@Override
	public void sendData(String s, String flag) {
		try {
			JSONObject jsonobj = new JSONObject(s);
			String resp_status = jsonobj.getString("resp_status");
			String resp_message = jsonobj.getString("resp_message");
			Gson gson = new Gson();
			// Only status "1" is handled per flag. Any other status clears the list when it answers
			// the list request, and shows the server's message for the others.
			if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("visit_select")) {
                    rx_list = new ArrayList<RxPojo>();
                    callRxListMethod(0);
                } else if (flag.equalsIgnoreCase("doctor_list")) {
                    Type doctortype = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    JSONArray docarray = jsonobj.getJSONArray("doctor_list");
                    tDocList = gson.fromJson(docarray.toString(), doctortype);
                    // The "---" entry with id "0" is inserted at the front, so the doctor spinner
                    // starts on no particular doctor.
                    DoctorPojo doctorselect = new DoctorPojo();
                    doctorselect.setDoc_Id("0");
                    doctorselect.setDoc_First_Name("---");
                    doctorselect.setDoc_Last_Name("");
                    tDocList.add(0, doctorselect);
                    doctoradapter = new DoctorAdapterTobeTreatedBy(PrescriptionListAll.this, tDocList);
                    sp_doc_payment.setAdapter(doctoradapter);
                } else if (flag.equalsIgnoreCase("rx_list")) {
                    JSONArray p_list = jsonobj.getJSONArray("rx_list");
                    Type rxpatientlist = new TypeToken<List<RxPojo>>() {
                    }.getType();
                    responseRxList = gson.fromJson(p_list.toString(), rxpatientlist);
                    // Fewer than 100 rows means there is no further page, so the loading footer is
                    // taken off. For example, a reply of 37 rows removes it, and a full page of
                    // 100 keeps it.
                    if (responseRxList.size() < 100) {
                        lv_rx.removeFooterView(progressBar);
                    }
                    getRxList();
                }
            }else if (flag.equalsIgnoreCase("rx_list")) {
                rx_list = new ArrayList<>();
                prescriptionAdapter = new PrescriptionAdapter(PrescriptionListAll.this, rx_list);
                lv_rx.setAdapter(prescriptionAdapter);
            } else {
                Toast.makeText(PrescriptionListAll.this, resp_message, Toast.LENGTH_SHORT).show();
            }

		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this, userId,
					e, "PrescriptionListAll", "sendData()", "yes");
		}
	}

	/**
	 * Reloads the first page after returning from the clinic picker, the bill screens or the add
	 * screen. Results with any other request code are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results under 123 and 1234 must carry an "ids" extra, which becomes the clinic
			// filter. Only 123 also sets the title from "name". Request code 123 is also used by
			// the adapter's bill and invoice screens, so their results pass through this branch
			// too; they carry no "name" and leave the title.
			if (requestCode == 123 || requestCode == 1234) {
				// With no result intent, for example after a back press, data is null. That
				// throws, is logged, and no reload happens.
				cli_id = data.getExtras().getString("ids");
				if (requestCode == 123 && data.hasExtra("name")) {
					String name = data.getExtras().getString("name");
					textView.setText(name);
				}
				rx_list = new ArrayList<>();
				callRxListMethod(0);
			} else if (requestCode == 124) {
				// -1 is Activity.RESULT_OK, so only an add screen that finished with OK reloads
				// the list.
				if (resultCode == -1) {
					rx_list = new ArrayList<>();
					callRxListMethod(0);
				}
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this, userId,
					e, "PrescriptionListAll", "onActivityResult()", "None");
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View view) {
		try {
			// Both the title and its arrow open the clinic picker with this screen's clinics. Its
			// result returns under 123 and changes cli_id.
			if (view == textView || view == arrow) {
				Intent intent = new Intent(PrescriptionListAll.this,
						ClinicList.class);
				intent.putExtra("isfrom", "RxList");
				intent.putExtra("clinics", (Serializable) userListclinic);
				startActivityForResult(intent, 123);
			}
			// The logo leaves for the home screen and finishes this activity.
			if (view == imageView) {
				Intent intent = new Intent(PrescriptionListAll.this, Home.class);
				startActivity(intent);
				PrescriptionListAll.this.finish();
			}

			if (view == iv_filter_rx) {
				// Clearing the from date first can make validate() mark the from field as an error
				// while the to date still holds text. Both errors are therefore cleared
				// afterwards. With both fields empty, neither watcher reloads.
				dp_date_from.setText("");
				dp_date_to.setText("");
				dp_date_from.setError(null);
				dp_date_to.setError(null);
				// The tag records the filter state: "0" means the date row is hidden. Opening it
				// only shows the row, while closing it hides the row and reloads the unfiltered
				// first page.
				if (iv_filter_rx.getTag().equals("0")) {
					iv_filter_rx.setTag("1");
					iv_filter_rx.setImageDrawable(getResources().getDrawable(
							R.drawable.filter_filled));
					ll_date.setVisibility(View.VISIBLE);

				} else {
					iv_filter_rx.setTag("0");
					iv_filter_rx.setImageDrawable(getResources().getDrawable(
							R.drawable.filter));
					ll_date.setVisibility(View.GONE);
					callRxListMethod(0);
				}
			}

			// The add screen opens with empty ids in add mode. Its result under 124 reloads the
			// list only on OK.
			if (view == iv_add_rx) {
				Intent intent = new Intent(PrescriptionListAll.this, AddPrescription.class);
				intent.putExtra("p_id", "");
				intent.putExtra("action", "add");
				intent.putExtra("rx_id", "");
                intent.putExtra("email_id", "");
				startActivityForResult(intent, 124);
			}
		} catch (Exception e) {
			Global_Variable_Methods.inserterror(PrescriptionListAll.this, userId,
					e, "PrescriptionListAll", "onClick()", "None");
		}
	}

	/**
	 * Allows either both dates empty or both filled, in dd/MM/yyyy order, with the from date not
	 * after the to date. A single empty field is marked as an error on the empty side, and a
	 * reversed range is marked on the to date.
	 */
	private boolean validate() {
		try {
			if (!dp_date_from.getText().toString().equals("") && dp_date_to.getText().toString().equals("")) {
				dp_date_to.setError("Please enter valid date");
				return false;
			} else if (dp_date_from.getText().toString().equals("") && !dp_date_to.getText().toString().equals("")) {
				dp_date_from.setError("Please enter valid date");
				return false;
			} else {
				// Locale.US keeps the day, month and year digits parsed the same way whatever the
				// device language is.
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				Date date1;
				Date date2;
				try {
					if (!TextUtils.isEmpty((dp_date_from.getText().toString()))
							&& !TextUtils.isEmpty((dp_date_to.getText().toString()))) {
						date1 = formatter.parse(dp_date_from.getText().toString());
						date2 = formatter.parse(dp_date_to.getText().toString());
						if (date1.compareTo(date2) > 0) {
							dp_date_to.setError("Please enter valid date");
							return false;
						}
					}
				} catch (Exception e) {
					// A date that does not parse in dd/MM/yyyy form rejects the range without
					// marking either field.
					e.printStackTrace();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Opens the preview for the tapped row using the row's trimmed ids. A tap on the loading
	 * footer has position rx_list.size(), which throws and is caught, so nothing opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
		try {
			Global_Variable_Methods.setComingFromThisActivity(new PatientDashboard());
			Intent intent = new Intent(this, PrescriptionPreview.class);
			intent.putExtra("pv_id", "");
			intent.putExtra("p_id", rx_list.get(position).getP_id().trim());
			intent.putExtra("rx_date", rx_list.get(position).getRx_date().trim());
			intent.putExtra("rx_doc_id", rx_list.get(position).getDoc_id().trim());
			intent.putExtra("rx_cli_id", rx_list.get(position).getClinic_id().trim());
			intent.putExtra("isFrom", "list");
			intent.putExtra("rx_id", rx_list.get(position).getRx_id().trim());
			intent.putExtra("email", rx_list.get(position).getP_email_id().trim());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
