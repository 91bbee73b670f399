/*
 * Drives a screen that creates, reschedules or cancels one clinic appointment or a weekly series,
 * chosen by the "patient" intent extra: "y" opens an existing appointment whose fields arrive as a
 * string list, "patient" fixes the patient, and any other value starts a blank booking. bindViews
 * wires every widget and fills the form; choosing a clinic fires server requests for its doctors,
 * treatments and visiting doctors, and typing a name fires a delayed patient search. Each request
 * goes through GetResponseFromAPI and its reply returns to sendData, which fills spinners and
 * suggestions or, after a save, refreshes the local database and leaves the screen.
 * callAppointmentMethod builds the single save request from many shared fields (mode, reschedule
 * flag, clinic, doctors, repeat settings), so those must be set before it runs. Time entry uses a
 * picker whose minute wheel holds indices 0 to 3 for 00, 15, 30 and 45.
 */
package com.talsato.modules.appointments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.activity.PatientAdapter;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.patients.PatientDashboard;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.pojo.VisitDocPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.talsato.view.TimeConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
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
 * The activity is itself the listener for several widgets: OnItemSelectedListener serves the
 * treated-by doctor spinner, OnDataSendToActivity receives every server reply, OnItemClickListener
 * serves the list of patients sharing a mobile number, and View.OnClickListener serves the toolbar
 * logo and title and the two series controls.
 */
public class AppointmentDetails extends AppCompatActivity implements OnKeyListener, OnDataSendToActivity,
		OnItemSelectedListener, android.view.View.OnClickListener, OnCheckedChangeListener, Filterable, OnItemClickListener
{
	/**
	 * Dialog listing the patients who share a mobile number; it is built in sendData and closed by
	 * its skip text.
	 */
	private Dialog dialog;
	AlertDialog mAlertDialog1;
	Button btn_update, submit, clear, btn_update_appts, btn_cancel_delete_more_appts, btn_submit;
	/**
	 * Name of the preferences file from which callAppointmentMethod reads the "regId" value it
	 * sends as "gcm".
	 */
	private static final String PREFERENCES = "com.google.android.gcm";
	/**
	 * User id read from the "U_Id" preference in bindViews; it is sent as doc_id or created_by and
	 * passed to every error log, and stays null until bindViews sets it.
	 */
	String currentDocId;
	/**
	 * Screen mode from the "patient" intent extra: "y" edits an existing appointment, "patient"
	 * books for a patient passed in the intent, and anything else books a new one. Listeners, the
	 * search timer and the save request all branch on it.
	 */
	String s;
	Spinner selectclinic, visiting_doctor_list;

	/**
	 * Today's year, month and day, taken in bindViews; the time field click handlers copy them
	 * into selecteddate before the picker opens.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Patients from the latest search reply, in the same order as the suggestion entries; Submit
	 * matches the typed name and mobile against it to find p_id.
	 */
	ArrayList<PatientPojo> userList; // ArrayList for patient
	/**
	 * Clinics parsed from the local database in bindViews; position i of the clinic spinner maps
	 * to entry i.
	 */
	ArrayList<ClinicPojo> userListclinic;

	/**
	 * Doctors of the selected clinic, in the same order as doctoradapter, so a spinner position
	 * indexes it.
	 */
	private List<DoctorPojo> tDocList;

	String[] patient;
	AutoCompleteTextView patientsearch, remark;
	String[] id;
	String[] treatment;
	/**
	 * Weekday flags ("y" or "n"), the series id ("0" when the appointment is not part of a series)
	 * and the scope of a series change. The flags are loaded from an edited series and changed by
	 * the day boxes; showMoreApptDialog reads them to re-tick boxes. update_type is set to
	 * "selected", "future" or "all" by the series dialog and is sent with every save.
	 */
	private String mon = "n", tue = "n", wed = "n", thu = "n", fri = "n", sat = "n", sun = "n", series_id = "0", update_type = "";
	private List<DoctorPojo> userList1;
	private String[] treatment_array;

	/**
	 * Set once the edited appointment's doctor is found in a doctor list reply; while it is false
	 * that doctor is inserted at the head of the list.
	 */
	private boolean hasDoc = false;
	ArrayList<String> patient_details;
	ImageView iv_close_multi, iv_close_multi_dialog;

	/**
	 * alllist maps suggestion positions to patients for the item-click handler; orig is the base
	 * list the activity's own filter searches, taken from alllist the first time that filter runs.
	 */
	private List<PatientPojo> alllist, orig;

	/**
	 * Appointment rows from a save reply: the changed ones and the full list.
	 */
	private List<AppointmentPojo> appointmentList, appointmentList2;
	/**
	 * Set true once the delayed search request has been sent; the suggestion adapter's filter
	 * clears it.
	 */
	private boolean callMethod = false;
	private TextView textView;
	private ImageView imageView;
	/**
	 * The "MyPrefs" preferences, source of the user id, parent id, clinic ids, country code,
	 * calendar view, load marker and subscription values.
	 */
	private SharedPreferences PrefsU_Id;
	Spinner toBeTreatedBy;
	private ListView lv_patientlist;
	TextView date;
	/**
	 * Static, as are selecteddate, mhour and mminute, so the static updatetime and the static
	 * nested PropDialogFragment can write the chosen time without an activity reference. Both
	 * fields hold text like "02:30 PM".
	 */
	static TextView time, endtime;
	private static Date selecteddate;
	private static int mhour;
	private static int mminute;
	static final int TIME_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Static mode strings: resch becomes "yes" only after reschedule is tapped, patientflag
	 * becomes "true" once the new-patient dialog accepts a 10-digit mobile, and timeflag ("from"
	 * or "to") names the field the picker writes. bindViews resets them because static values
	 * outlive an earlier instance of this screen.
	 */
	static String flag = "true";
	static String resch = "no";
	static String patientflag = "false";
	static String timeflag = "";
	static String calflag = "flase";
	/**
	 * Minute step of 15; the minute wheel therefore offers 60 / 15 = 4 values.
	 */
	static int TIME_PICKER_INTERVAL = 15;
	public static String URL1 = "";

	/**
	 * True from a suggestion tap until the next text change. The tap replaces the field text
	 * first, which queues a search, and then sets this flag, so the queued search finds it true
	 * and sends nothing.
	 */
	private boolean patientClicked;
	TextView textview2;
	private DoctorAdapterTobeTreatedBy doctoradapter;

	private DBHelper myDb;
	/**
	 * Id of the chosen patient; empty means no known patient, which makes Submit open the
	 * new-patient dialog.
	 */
	String p_id = "";
	boolean condition_true = false;

	/**
	 * visiting_doc_id is the chosen visiting doctor's id or empty; visitchk turns "else" when a
	 * visiting doctor is picked while editing, so the save sends the form's visiting values
	 * instead of the stored ones; mobilealertno is the mobile sent with a new patient.
	 */
	String visiting_doc_id = "", visitchk = "n", mobilealertno;
	/**
	 * Spinner position of the clinic whose id equals cli_id, found while the clinic list is
	 * filled; it stays 0 when none matches.
	 */
	int j = 0;
	/**
	 * Doctor chosen in the treated-by spinner; when editing it starts as stock_list entry 0.
	 */
	private String treatedBydoc_id = "", colorcode, cli_name = "";
	private String treatedBydoc_first_name = "", treatedBydoc_last_name = "";
	String cli_id;

	/**
	 * Fields of the appointment being edited, from the "appointmentview" extra. Indices used: 0
	 * doctor, 1 appointment id, 2 patient name, 3 date, 4 start, 6 remark, 8 patient id, 9 end, 10
	 * "visityes" when a visiting doctor is set, 11 clinic id otherwise, 12 to 14 visiting doctor
	 * name, mobile and email, 15 visiting doctor id and 16 clinic id in the visiting case.
	 */
	static ArrayList<String> stock_list;

	/**
	 * Series details of the edited appointment from the "multiappt" extra: series id, repeat type,
	 * repeat days, summary and doctor names.
	 */
	static AppointmentPojo multi_appt_list;

	ArrayList<String> list;

	int CALL_WS_FOR_CUST = 5252;
	int CALL_WS_FOR_DEALER_LIST = 5253;

	private ArrayList<PatientPojo> patientlist;
	private PatientAdapter patientAdapter;

	private Filter filter;

	int MIN_HOUR = 7; // earliest hour used for the default appointment time
	int MAX_HOUR = 20; // latest hour used for the default appointment time

	private static boolean mIgnoreEvent = false;

	int noOfTimesCalled = 0, Empty = 0;

	private String doc_parent_id = "";

	private TextView tv_phn_no;

	String p_email = "";

	/**
	 * Repeat settings sent with every save: repeat_on as days like "Mon,Wed", ends_type "count" or
	 * "date", ends_on a session count or a converted date, and the summary text. getSummaryString
	 * and the series dialog keep them in step with the controls.
	 */
	private String str_ends_on = "", str_ends_type = "", str_repeat_on = "", str_repeat_type = "", str_summary = "";

	String first = "", second = "", third = "", repeat_on_param = "";

	LinearLayout ll_visiting_doc, ll_visiting;

	// appt overflow dialog
	TextView tv_title_more_appts, tv_title_sessions_more_appts, tv_title_ends_more_appts, tv_days_repeat_every,
			tv_more_appts, tv_dialog_summary_more_appt, tv_summary_more_appt;
	LinearLayout ll_repeat_on, ll_repeat_summary_appt;
	EditText et_days_repeat_every, visitname, visitmobno, visitemail;
	RadioButton rb_after_more_appt, rb_on_more_appt, rb_current_more_appt, rb_future_more_appt, rb_all_more_appt;
	EditText et_after_more_appt;
	TextView date_on_more_appt;
	CheckBox cb_sun, cb_mon, cb_tue, cb_wed, cb_thu, cb_fri, cb_sat, chkbx_more_appt, chkbx_visiting_doc, ch;
	private CheckBox chkbx_email_appt;
	/**
	 * True once a series is set up or loaded; showMoreApptDialog then restores the saved days
	 * instead of ticking the date's weekday.
	 */
	private boolean multiple_appts = false;
	/**
	 * Date, times, visiting doctor and doctor as first shown when editing; a reschedule asks for
	 * SMS or email notices only if the date or start time differs from these.
	 */
	private String old_fromdate, old_totime, old_fromtime, old_visitdoc, old_treatedby;
	/**
	 * Visiting doctors of the clinic; spinner position p maps to entry p - 1 because position 0 is
	 * the "--Select Doctor--" entry.
	 */
	ArrayList<VisitDocPojo> userListvisitdoc;
	List<AppointmentPojo> userListapp;

	/**
	 * appdate, apptime and appendtime prefill a new booking from the intent; tempapphour, tempmin
	 * and app_sch_endtime hold the default end time worked out when the end field is empty.
	 */
	String appdate, apptime, appendtime, tempapphour, tempmin, app_sch_endtime, temp;

	long previuosTimeStamp;

	List<TreatmentPojo> userListtreat;

	ArrayAdapter<String> adapter, patient_adapter;

	String mobileno;

	/**
	 * Formats a 24-hour picker result as 12-hour text and writes it to the field named by
	 * timeflag. Hours 12 to 23 lose 12 and get PM, hour 0 becomes 12 AM, so 13:05 gives "1:05 PM"
	 * and 0:30 gives "12:30 AM". The hour is not zero-padded, unlike the "hh:mm a" text from
	 * updatetime.
	 */
	TimePickerDialog.OnTimeSetListener onStartTimeListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			try
			{
				if (hourOfDay > 11)
				{
					hourOfDay -= 12;
					if (hourOfDay == 0)
					{
						hourOfDay = 12;
					}
					if (timeflag.equalsIgnoreCase("from"))
					{
						time.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
					}
					else if (timeflag.equalsIgnoreCase("to"))
					{
						endtime.setText(String.format("%s:%02d %s", hourOfDay, minute, "PM"));
					}
				}
				else
				{
					if (hourOfDay == 0)
					{
						hourOfDay = 12;
					}
					if (timeflag.equalsIgnoreCase("from"))
					{
						time.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
					}
					else if (timeflag.equalsIgnoreCase("to"))
					{
						endtime.setText(String.format("%s:%02d %s", hourOfDay, minute, "AM"));
					}
				}
			}
			catch (Exception e)
			{
				Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
						"onStartTimeListner()", "None");
			}
		}
	};

	/**
	 * Builds and sends the one appointment.php request for the current action. Shared state picks
	 * the action: edit mode with resch "no" sends "delete", resch "yes" sends "reschedule", and
	 * every other case sends "add". Common fields are added last. It runs after Validate or a
	 * confirm dialog, and straight from a tap in the patients-by-mobile list.
	 */
	private void callAppointmentMethod()
	{
		try
		{
			// The start text goes through TimeConvert.Time and is split on ":" into hour and
			// minute; the hour is then compared with 12 as a 24-hour value.
			String[] strtime1 = TimeConvert.Time(time.getText().toString().trim()).split(":");
			// With no end time entered, a default end is derived from the start. A converted start
			// of "14:10" has a minute under 15, so the end hour stays 14 with minute 30 and the
			// afternoon branch below subtracts 12 to give "2:30 PM"; "09:20" falls in the 15 to 29
			// band and gives "10:00 AM".
			if (endtime.getText().toString().trim().length() == 0)
			{
				if (Integer.parseInt(strtime1[1]) < 15)
				{
					tempmin = "30";
					tempapphour = strtime1[0];
				}
				if (Integer.parseInt(strtime1[1]) >= 15 && Integer.parseInt(strtime1[1]) < 30)
				{
					tempmin = "00";
					tempapphour = String.valueOf(Integer.parseInt(strtime1[0]) + 1);
				}
				if (Integer.parseInt(strtime1[1]) >= 30 && Integer.parseInt(strtime1[1]) < 45)
				{
					tempmin = "15";
					tempapphour = String.valueOf(Integer.parseInt(strtime1[0]) + 1);
				}
				if (Integer.parseInt(strtime1[1]) >= 45)
				{
					tempmin = "15";
					tempapphour = String.valueOf(Integer.parseInt(strtime1[0]) + 1);
				}
				// Starts from 11:30 roll the end past noon, so 11:35 gives "12:15 PM"; in the
				// afternoon branch the same test on 23:30 onward gives AM.
				if (Integer.parseInt(strtime1[0]) < 12)
				{
					if (Integer.parseInt(strtime1[0]) == 11 && Integer.parseInt(strtime1[1]) >= 30)
					{
						app_sch_endtime = tempapphour + ":" + tempmin + " " + "PM";
					}
					else
					{
						app_sch_endtime = tempapphour + ":" + tempmin + " " + "AM";
					}
				}
				else
				{
					tempapphour = String.valueOf(Integer.parseInt(tempapphour) - 12);
					strtime1[0] = String.valueOf(Integer.parseInt(strtime1[0]) - 12);
					if (Integer.parseInt(strtime1[0]) == 11 && Integer.parseInt(strtime1[1]) >= 30)
					{
						app_sch_endtime = tempapphour + ":" + tempmin + " " + "AM";
					}
					else
					{
						app_sch_endtime = tempapphour + ":" + tempmin + " " + "PM";
					}
				}
			}
			// Global_Variable_Methods.Date converts the displayed date into the form sent as
			// app_date.
			String d1 = Global_Variable_Methods.Date(date.getText().toString());

			HashMap<String, String> param = new HashMap<>();

			// Cancel of an existing appointment: app id, patient and creator come from stock_list
			// and no date or time is sent.
			if (s.equalsIgnoreCase("y") && resch.equalsIgnoreCase("no"))
			{
				param.put("doc_id", treatedBydoc_id);
				param.put("app_id", stock_list.get(1));
				param.put("app_modified_date", Now.now());
				param.put("p_id", stock_list.get(8));
				param.put("current_doc_id", currentDocId);
				param.put("created_by", stock_list.get(0));
				param.put("action", "delete");
				param.put("app_cli_id", cli_id);

				// The visiting-doctor fields depend on visitchk: "else" means a doctor was
				// re-picked in the spinner, so the typed name, mobile and email are sent, plus the
				// id when one is chosen; otherwise the stored mobile and id from stock_list are
				// reused along with the patient name and mobile.
				if (chkbx_visiting_doc.isChecked())
				{
					String value = "true";
					if (visitchk.equalsIgnoreCase("else"))
					{
						if (visiting_doc_id.equalsIgnoreCase(""))
						{
							param.put("vis_doc_name", visitname.getText().toString().trim());
							param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
							param.put("vis_doc_email", visitemail.getText().toString().trim());
							param.put("visit_flag", value);
						}
						else
						{
							param.put("vis_doc_name", visitname.getText().toString().trim());
							param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
							param.put("vis_doc_email", visitemail.getText().toString().trim());
							param.put("visit_id", visiting_doc_id);
							param.put("visit_flag", value);
						}
					}
					else
					{
						param.put("vis_doc_name", visitname.getText().toString().trim());
						param.put("vis_doc_mob_nbr", stock_list.get(13));
						param.put("visit_id", stock_list.get(15));
						param.put("visit_flag", value);
						param.put("p_name", patientsearch.getText().toString().trim());
						param.put("p_mobileno", mobilealertno);
					}
				}
				else
				{
					String value = "false";
					param.put("visit_flag", value);
				}
				// For a cancel, SMS and email notices follow the check boxes alone.
				if (ch.isChecked())
				{
					param.put("smsallow", "y");
				}
				if (chkbx_email_appt.isChecked())
				{
					param.put("emailallow", "y");
				}
				param.put("update_type", update_type);
			}
			else if (resch.equalsIgnoreCase("yes"))
			{
				// Times are sent with seconds added, so "02:30 PM" becomes "02:30:00 PM"; the
				// split expects one space before AM or PM.
				String[] t = time.getText().toString().split(" ");
				t[0] = t[0] + ":00";

				String t1 = t[0] + " " + t[1];
				String[] t2 = endtime.getText().toString().split(" ");
				t2[0] = t2[0] + ":00";
				String t3 = t2[0] + " " + t2[1];

				param.put("created_by", stock_list.get(0));
				param.put("doc_id", treatedBydoc_id);
				param.put("app_id", stock_list.get(1));
				param.put("p_id", stock_list.get(8));
				param.put("app_date", d1);
				param.put("app_time", t1);
				// Newlines in the remark are swapped for a fixed marker string before sending.
				param.put("app_remark", remark.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
				param.put("app_status", "active");
				param.put("app_modified_date", Now.now());
				param.put("app_starttime", t1);
				param.put("app_endtime", t3);
				param.put("app_cli_id", cli_id);
				param.put("current_doc_id", currentDocId);
				param.put("action", "reschedule");
				if (chkbx_visiting_doc.isChecked())
				{
					String value = "true";
					if (visitchk.equalsIgnoreCase("else"))
					{
						if (visiting_doc_id.equalsIgnoreCase(""))
						{
							param.put("vis_doc_name", visitname.getText().toString().trim());
							param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
							param.put("vis_doc_email", visitemail.getText().toString().trim());
							param.put("visit_flag", value);
						}
						else
						{
							param.put("vis_doc_name", visitname.getText().toString().trim());
							param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
							param.put("vis_doc_email", visitemail.getText().toString().trim());
							// Unlike the cancel branch, the visiting doctor's id goes under the
							// key "visiting_doc_id" here.
							param.put("visiting_doc_id", visiting_doc_id);
							param.put("visit_flag", value);
						}
					}
					else
					{
						param.put("vis_doc_name", visitname.getText().toString().trim());
						param.put("vis_doc_mob_nbr", stock_list.get(13));
						param.put("visiting_doc_id", stock_list.get(15));
						param.put("visit_flag", value);
					}
				}
				else
				{
					String value = "false";
					param.put("visit_flag", value);
				}

				// On reschedule, notices are asked for only when the date or start time differs
				// from the values shown when the screen opened; a change of end time or doctor
				// alone requests none.
				if (ch.isChecked() && s.equalsIgnoreCase("y"))
				{
					if (!old_fromdate.equalsIgnoreCase(date.getText().toString())
							|| !old_fromtime.equalsIgnoreCase(time.getText().toString()))
					{
						param.put("smsallow", "y");
					}
				}
				if (chkbx_email_appt.isChecked() && s.equalsIgnoreCase("y"))
				{
					if (!old_fromdate.equalsIgnoreCase(date.getText().toString())
							|| !old_fromtime.equalsIgnoreCase(time.getText().toString()))
					{
						param.put("emailallow", "y");
					}
				}
				param.put("update_type", update_type);
			}
			else
			{
				// New booking: the creator is the current user, p_id comes from the search, the
				// new-patient dialog or the intent, and the end falls back to app_sch_endtime
				// worked out above.
				String[] t = time.getText().toString().split(" ");
				t[0] = t[0] + ":00";
				String t1 = t[0] + " " + t[1];
				String[] t2;
				String t3;
				if (endtime.getText().toString().trim().length() == 0)
				{
					t2 = app_sch_endtime.split(" ");
					t2[0] = t2[0] + ":00";
					t3 = t2[0] + " " + t2[1];
				}
				else
				{
					t2 = endtime.getText().toString().split(" ");
					t2[0] = t2[0] + ":00";
					t3 = t2[0] + " " + t2[1];
				}
				param.put("created_by", currentDocId);
				param.put("doc_id", treatedBydoc_id);
				param.put("p_id", p_id.trim());
				param.put("app_date", d1);
				param.put("app_time", t1);
				param.put("app_remark", remark.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
				param.put("app_status", "active");
				param.put("app_creation_date", Now.now());
				param.put("app_starttime", t1);
				param.put("patientflag", patientflag);
				param.put("app_endtime", t3);
				param.put("app_cli_id", cli_id);
				param.put("action", "add");

				// patientflag "true" marks the patient as new; the name then comes from the search
				// text and the mobile from the new-patient dialog.
				if (patientflag.equalsIgnoreCase("true"))
				{
					param.put("p_name", patientsearch.getText().toString().trim());
					param.put("p_mobileno", mobilealertno);
				}
				if (ch.isChecked())
				{
					param.put("smsallow", "y");
				}
				if (chkbx_email_appt.isChecked())
				{
					param.put("emailallow", "y");
				}
				if (chkbx_visiting_doc.isChecked())
				{
					if (visiting_doc_id.equalsIgnoreCase(""))
					{
						String value = "true";
						param.put("vis_doc_name", visitname.getText().toString().trim());
						param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
						param.put("vis_doc_email", visitemail.getText().toString().trim());
						param.put("visit_flag", value);
					}
					else
					{
						String value = "true";
						param.put("vis_doc_name", visitname.getText().toString().trim());
						param.put("vis_doc_mob_nbr", visitmobno.getText().toString().trim());
						param.put("vis_doc_email", visitemail.getText().toString().trim());
						param.put("visiting_doc_id", visiting_doc_id);
						param.put("visit_flag", value);
					}
				}
				else
				{
					String value = "false";
					param.put("visit_flag", value);
				}
			}
			// Sent for every action; when an edited appointment belongs to a series this box is
			// ticked and locked, so "y" is sent.
			if (chkbx_more_appt.isChecked())
			{
				param.put("multiple_appts", "y");
			}
			else
			{
				param.put("multiple_appts", "n");
			}

			// These fields go with every action, so the repeat values from the series dialog reach
			// a cancel or reschedule too.
			param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
			param.put("p_email_id", p_email);
			param.put("repeat_on", str_repeat_on);
			param.put("ends_type", str_ends_type);
			param.put("ends_on", str_ends_on);
			param.put("summary", str_summary);
			param.put("send_appt_list", "n");
			param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
					.getString("regId", ""));
			// The reply comes back through sendData with the flag "appointment".
			new GetResponseFromAPI(AppointmentDetails.this, "appointment.php", param, "appointment", true).execute();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"callAppointmentMethod()", "None");
		}
	}

	/**
	 * Inflates the layout and leaves all setup to bindViews; a failure here is logged before the
	 * user id is known.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_appoinment);
			bindViews();
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"onCreate()", "None");
		}
	}

	/**
	 * Sets up the toolbar, default time, mode, patient search, spinners, time fields,
	 * visiting-doctor controls and the submit button, then fills the form from the intent. Order
	 * matters: s, PrefsU_Id and userListclinic are read by listeners registered later, and cli_id
	 * must be known before the clinic spinner gets its adapter, so that position j is selected and
	 * the doctor and treatment requests go out for that clinic.
	 */
	@SuppressWarnings("unchecked")
	public void bindViews()
	{
		try
		{
			Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_appointment);
			setSupportActionBar(Global_Variable_Methods.mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			selecteddate = new Date();
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// Default picker time: the hour is held within 7 to 20 and the minute snapped by
			// getRoundedMinute, so at 22:37 the default becomes 20:30.
			mhour = c.get(Calendar.HOUR_OF_DAY);
			mhour = getRoundedHour(mhour, MIN_HOUR, MAX_HOUR);
			mminute = c.get(Calendar.MINUTE);
			mminute = getRoundedMinute(mminute, TIME_PICKER_INTERVAL);

			imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
			textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
			textView.setText("Add Appointment");
			imageView.setOnClickListener(this);
			textView.setOnClickListener(this);

			// The intent must carry extras; without them getExtras() returns null and the rest of
			// setup is skipped through the outer catch.
			s = getIntent().getExtras().getString("patient");

			PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			flag = "true";
			mobilealertno = "";
			timeflag = "";
			currentDocId = PrefsU_Id.getString("U_Id", "");
			myDb = new DBHelper(this);

			Gson gson = new Gson();
			Type type1 = new TypeToken<List<ClinicPojo>>()
			{
			}.getType();
			// Clinics arrive from the local database as a JSON string; if it parses to null the
			// clinic spinner stays empty and cli_id comes only from the intent.
			String clinics = myDb.getAllClinics(currentDocId);
			userListclinic = gson.fromJson(clinics, type1);

			// These static mode fields are reset because they keep values from any earlier
			// instance of this screen.
			resch = "no";
			p_id = "";
			visiting_doc_id = "";
			patientflag = "false";

			textview2 = (TextView) findViewById(R.id.textview2);
			// For a polyclinic account the clinic spinner is labelled as a department.
			if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y"))
			{
				textview2.setText("Select Department : ");
			}
			patientsearch = (AutoCompleteTextView) findViewById(R.id.apppatientsearch);
			patientsearch.setThreshold(0);

			// Filter given to the suggestion adapter. It returns no results and publishes nothing,
			// so typing never reshapes the list; suggestions change only when sendData refills
			// patient_adapter. Its only effect is clearing callMethod.
			filter = new Filter()
			{

				@Override
				protected void publishResults(CharSequence constraint, Filter.FilterResults results)
				{

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					try
					{
						if (constraint != null && constraint.length() > 0 && callMethod
								&& !s.equalsIgnoreCase("y")
								&& !s.equalsIgnoreCase("patient") && !patientClicked)
						{
							callMethod = false;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
			};
			patient_adapter = new ArrayAdapter<String>(AppointmentDetails.this,
					android.R.layout.simple_spinner_dropdown_item)
			{
				@Override
				public Filter getFilter()
				{
					return filter;
				}
			};
			patientsearch.setAdapter(patient_adapter);
			// Debounces the search: each change cancels the pending timer, and a new one sends
			// callPatientListMethod 500 ms after the last edit. The task runs on the Timer's own
			// thread, not the UI thread. Edit and patient modes never search.
			patientsearch.addTextChangedListener(new TextWatcher()
			{
				private Timer timer;
				private final long DELAY = 500;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						if (timer != null)
						{
							timer.cancel();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(final Editable ed)
				{
					try
					{
						// Reset on every edit; a suggestion tap sets it back to true after its
						// text lands, so the search queued here for that text is skipped.
						patientClicked = false;
						timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								try
								{
									if (!s.equalsIgnoreCase("y")
											&& !s.equalsIgnoreCase("patient") && !patientClicked)
									{
										Log.d("AppointmentDetails",
												patientsearch.getText().toString());
										callPatientListMethod();
										callMethod = true;
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}, DELAY);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Position arg2 indexes alllist, which sendData points at the same list the
			// suggestions were built from. The email box is ticked only when the local database
			// has an email for that patient.
			patientsearch.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						patientClicked = true;
						p_id = alllist.get(arg2).getP_Id();
						p_email = myDb.getPatientEmailId(p_id);
						if (!TextUtils.isEmpty(p_email))
						{
							chkbx_email_appt.setChecked(true);
						}
						else
						{
							chkbx_email_appt.setChecked(false);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			btn_submit = (Button) findViewById(R.id.appointmentsubmit);
			btn_submit.setTransformationMethod(null);
			toBeTreatedBy = (Spinner) findViewById(R.id.sptobeTreatedByAppointment);
			toBeTreatedBy.setOnItemSelectedListener(this);
			btn_update = (Button) findViewById(R.id.Reschedule);
			btn_update.setTransformationMethod(null);
			remark = (AutoCompleteTextView) findViewById(R.id.appremark);

			// multiple appointment view
			chkbx_more_appt = (CheckBox) findViewById(R.id.chkbx_more_appt);
			chkbx_more_appt.setOnClickListener(this);
			tv_more_appts = (TextView) findViewById(R.id.tv_more_appts);
			tv_more_appts.setOnClickListener(this);

			visiting_doctor_list = (Spinner) findViewById(R.id.cli_list1);
			selectclinic = (Spinner) findViewById(R.id.appointmentclinicselect);

			// The time fields are kept out of touch focus so a tap reaches the click handlers
			// below, which open the picker, instead of raising the keyboard.
			date = (DateDisplayPicker) findViewById(R.id.appselectdate);
			time = (EditText) findViewById(R.id.appselecttime);
			endtime = (EditText) findViewById(R.id.returnappselecttime);
			time.setFocusableInTouchMode(false);
			endtime.setFocusableInTouchMode(false);

			ll_repeat_summary_appt = (LinearLayout) findViewById(R.id.ll_repeat_summary_appt);
			tv_summary_more_appt = (TextView) findViewById(R.id.tv_summary_more_appt);

			ch = (CheckBox) findViewById(R.id.sms);
			// SMS notices are offered only when the country code preference is "IN"; elsewhere the
			// box is unticked and hidden, so smsallow is never sent.
			if (!PrefsU_Id.getString(Global_Variable_Methods.country_code, "").equalsIgnoreCase("IN"))
			{
				ch.setChecked(false);
				ch.setVisibility(View.GONE);
			}

			chkbx_email_appt = (CheckBox) findViewById(R.id.chkbx_email_appt);
			ll_visiting_doc = (LinearLayout) findViewById(R.id.linearvisitingdoc);
			ll_visiting = (LinearLayout) findViewById(R.id.ll_visiting);
			chkbx_visiting_doc = (CheckBox) findViewById(R.id.visitindoccheck);
			visitname = (EditText) findViewById(R.id.visitname);
			visitmobno = (EditText) findViewById(R.id.visitmobno);
			visitemail = (EditText) findViewById(R.id.visitemail);
			// Opened from the patient dashboard, the patient is fixed, so the search field is
			// disabled; the origin marker is switched to this screen straight away.
			if (Global_Variable_Methods.getComingFromThisActivity() instanceof PatientDashboard)
			{
				Global_Variable_Methods.setComingFromThisActivity(AppointmentDetails.this);
				patientsearch.setClickable(false);
				patientsearch.setEnabled(false);
			}
			else
			{
				patientsearch.setClickable(true);
				patientsearch.setEnabled(true);
			}
			// Choosing a clinic sets cli_id and cli_name from the same position in userListclinic
			// and reloads that clinic's doctors and treatments, plus visiting doctors when that
			// box is ticked. A Spinner also reports its initial selection, so this is how those
			// lists first load.
			selectclinic.setOnItemSelectedListener(new OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						if (userListclinic != null)
						{
							cli_id = userListclinic.get(arg2).getCli_id();
							cli_name = userListclinic.get(arg2).getCli_name();
						}

						callGetDoctorsByClinicMethod();
						callGetTreatmentsMethod();

						if (chkbx_visiting_doc.isChecked())
						{
							callGetVisitingDocListMethod();
						}

					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{

				}
			});

			// These three watchers only clear a shown error once the user edits the field.
			visitname.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						visitname.setError(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
			visitmobno.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						visitmobno.setError(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
			visitemail.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						visitemail.setError(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			ll_visiting_doc.setVisibility(View.GONE);

			// Prepares selecteddate before the picker opens, because PropDialogFragment reads its
			// hours and minutes as the picker's start value. The date part is today's; only the
			// time part is used.
			time.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						Calendar.getInstance();

						timeflag = "from";

						selecteddate.setDate(mDay);
						selecteddate.setMonth(mMonth);
						// The field text must look like "02:30 PM": it is split on ":" and " "
						// into hour, minute and AM/PM. 12 counts as 0 and PM adds 12, so "02:30 PM"
						// gives hour 14, "12:15 PM" gives 12 and "12:15 AM" gives 0.
						String sh = time.getText().toString().split(":")[0];
						String st = time.getText().toString().split(":")[1].split(" ")[0];
						String sf = time.getText().toString().split(":")[1].split(" ")[1];
						int a = 0;
						if (sf.equalsIgnoreCase("pm"))
						{
							a = 12;
						}
						selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
						// The minute text becomes the wheel index: 00, 15, 30 and 45 turn into 0,
						// 1, 2 and 3, since the picker's minute wheel has only those four entries.
						if (Integer.parseInt(st) == 0)
						{
							st = "0";
						}
						if (Integer.parseInt(st) == 15)
						{
							st = "1";
						}
						if (Integer.parseInt(st) == 30)
						{
							st = "2";
						}
						if (Integer.parseInt(st) == 45)
						{
							st = "3";
						}
						selecteddate.setMinutes(Integer.parseInt(st));
						int Year = mYear - 1900;

						selecteddate.setYear(Year);
						DialogFragment timepickerDialog = PropDialogFragment.newInstance();

						timepickerDialog.show(getSupportFragmentManager(), "timePicker");
					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}
			});
			// Same preparation for the end field, except selecteddate is first replaced by a new
			// Date and timeflag becomes "to", so updatetime writes the end field.
			endtime.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						Calendar.getInstance();

						timeflag = "to";

						selecteddate = new Date();
						selecteddate.setDate(mDay);
						selecteddate.setMonth(mMonth);
						int Year = mYear - 1900;
						selecteddate.setYear(Year);

						// Like the start handler, this expects text shaped like "03:15 PM"; text
						// without ":" makes the split throw, the catch logs it and the picker does
						// not open.
						String sh = endtime.getText().toString().split(":")[0];
						String st = endtime.getText().toString().split(":")[1].split(" ")[0];
						String sf = endtime.getText().toString().split(":")[1].split(" ")[1];
						int a = 0;
						if (sf.equalsIgnoreCase("pm"))
						{
							a = 12;
						}
						if (Integer.parseInt(st) == 0)
						{
							st = "0";
						}
						if (Integer.parseInt(st) == 15)
						{
							st = "1";
						}
						if (Integer.parseInt(st) == 30)
						{
							st = "2";
						}
						if (Integer.parseInt(st) == 45)
						{
							st = "3";
						}
						selecteddate.setHours(Integer.parseInt(sh) % 12 + a);
						selecteddate.setMinutes(Integer.parseInt(st));

						DialogFragment timepickerDialog = PropDialogFragment.newInstance();

						timepickerDialog.show(getSupportFragmentManager(), "timePicker");
					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}
			});

			// Ticking requests the clinic's visiting doctors, whose reply fills and shows
			// visiting_doctor_list; unticking hides the list and the detail fields but leaves
			// visiting_doc_id as it was.
			chkbx_visiting_doc.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						if (chkbx_visiting_doc.isChecked())
						{
							if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
							{
								ll_visiting_doc.setVisibility(View.GONE);
								String parent = PrefsU_Id.getString("ParentId", "");
								parent = parent.trim();
								HashMap<String, String> param = new HashMap<>();
								param.put("doc_id", currentDocId);
								param.put("clinic_id", cli_id);
								param.put("doc_parent_id", parent);
								param.put("source", "mobile");
								param.put("version", Global_Variable_Methods.version);
								new GetResponseFromAPI(AppointmentDetails.this, "visitdocselect.php", param,
										"visitdocselect", true).execute();
							}
							else
							{
								Toast.makeText(AppointmentDetails.this, "Please check internet connection...",
										Toast.LENGTH_SHORT).show();
							}

						}
						else
						{
							ll_visiting_doc.setVisibility(View.GONE);
							visiting_doctor_list.setVisibility(View.GONE);
						}
					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}
			});
			// Position 0 is the "--Select Doctor--" entry, so a real choice at position p reads
			// userListvisitdoc entry p - 1. In edit mode any real choice also sets visitchk to
			// "else", so the form's visiting values are sent on save.
			visiting_doctor_list.setOnItemSelectedListener(new OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					try
					{
						String selectedValue = String.valueOf(visiting_doctor_list.getSelectedItem());
						if (selectedValue.equalsIgnoreCase("--Select Doctor--"))
						{
							ll_visiting_doc.setVisibility(View.GONE);
						}
						else
						{
							ll_visiting_doc.setVisibility(View.GONE);
							if (s.equalsIgnoreCase("y"))
							{
								visitchk = "else";
							}

							visiting_doc_id = userListvisitdoc.get(arg2 - 1).getVis_doc_id();
						}
					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});

			// Starts empty for new bookings; edit mode replaces it with the list from the intent.
			stock_list = new ArrayList<String>(15);
			if (s.equalsIgnoreCase("y"))
			{
				try
				{
					// Edit mode: fills the form from the appointment passed in and records the
					// original values for later comparison.
					stock_list = getIntent().getStringArrayListExtra("appointmentview");
					multi_appt_list = (AppointmentPojo) getIntent().getSerializableExtra("multiappt");

					series_id = multi_appt_list.getSeries_id();
					str_repeat_type = multi_appt_list.getRepeat_type();
					str_repeat_on = multi_appt_list.getRepeat_on();
					str_summary = multi_appt_list.getSummary();

					if (!TextUtils.isEmpty(str_repeat_on))
					{
						// The series' repeat days arrive as text like "Mon,Wed"; each known day
						// name sets its flag to "y" so showMoreApptDialog can tick those boxes,
						// and other text is ignored.
						String[] type = str_repeat_on.split(",");
						for (String aType : type)
						{
							if (aType != null && aType != "")
							{
								if (aType.equalsIgnoreCase("Mon"))
								{
									mon = "y";
								}
								else if (aType.equalsIgnoreCase("Tue"))
								{
									tue = "y";
								}
								else if (aType.equalsIgnoreCase("Wed"))
								{
									wed = "y";
								}
								else if (aType.equalsIgnoreCase("Thu"))
								{
									thu = "y";
								}
								else if (aType.equalsIgnoreCase("Fri"))
								{
									fri = "y";
								}
								else if (aType.equalsIgnoreCase("Sat"))
								{
									sat = "y";
								}
								else if (aType.equalsIgnoreCase("Sun"))
								{
									sun = "y";
								}
							}
						}
					}

					// A series id other than empty or "0" marks a repeating appointment: its
					// summary shows and the series box is locked on. A single appointment hides
					// the series controls entirely.
					if (!TextUtils.isEmpty(series_id) && !series_id.equalsIgnoreCase("0"))
					{
						tv_summary_more_appt.setVisibility(View.VISIBLE);
						tv_summary_more_appt.setText(str_summary);
						chkbx_more_appt.setChecked(true);
						chkbx_more_appt.setEnabled(false);
						chkbx_more_appt.setClickable(false);
						multiple_appts = true;
					}
					else
					{
						tv_summary_more_appt.setVisibility(View.GONE);
						multiple_appts = false;
						chkbx_more_appt.setVisibility(View.GONE);
						tv_more_appts.setVisibility(View.GONE);
						chkbx_more_appt.setChecked(false);
					}

					p_email = myDb.getPatientEmailId(stock_list.get(8));
					if (TextUtils.isEmpty(p_email))
					{
						chkbx_email_appt.setChecked(false);
					}
					else
					{
						chkbx_email_appt.setChecked(true);
					}
					// Date1 converts the stored date for display; old_fromdate, old_fromtime and
					// old_totime are read back from the fields after setting, so they hold exactly
					// the shown text that a reschedule compares against.
					date.setText(Global_Variable_Methods.Date1(stock_list.get(3)));
					old_fromdate = date.getText().toString();
					patientsearch.setText(stock_list.get(2) + " ");
					patientsearch.setFocusable(false);
					time.setText(stock_list.get(4));
					old_fromtime = time.getText().toString();
					endtime.setText(stock_list.get(9));
					old_totime = endtime.getText().toString();
					if (!TextUtils.isEmpty(stock_list.get(6)))
					{
						remark.setText(stock_list.get(6) + " ");
					}
					else
					{
						remark.setText("");
					}
					// Access rights on "appointment" decide the buttons: update shows Reschedule,
					// and delete shows the submit button relabelled "Cancel", which its click
					// handler treats as a cancel.
					if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "appointment")
							.getAccess_update().equalsIgnoreCase("y"))
					{
						btn_update.setVisibility(View.VISIBLE);
					}
					else
					{
						btn_update.setVisibility(View.GONE);
					}
					if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "appointment")
							.getAccess_delete().equalsIgnoreCase("y"))
					{
						btn_submit.setVisibility(View.VISIBLE);
						btn_submit.setText("Cancel");
					}
					else
					{
						btn_submit.setVisibility(View.GONE);
					}
					// The clinic of an existing appointment cannot be changed.
					selectclinic.setEnabled(false);
					selectclinic.setFocusable(false);
					selectclinic.setFocusableInTouchMode(false);
					selectclinic.setClickable(false);
					// With a visiting doctor set, its details fill read-only fields and the clinic
					// id sits at index 16; otherwise it is at index 11.
					if (stock_list.get(10).equalsIgnoreCase("visityes"))
					{
						chkbx_visiting_doc.setChecked(true);
						ll_visiting_doc.setVisibility(View.GONE);
						visitname.setFocusableInTouchMode(false);
						visitname.setText(stock_list.get(12));
						visitmobno.setFocusableInTouchMode(false);
						visitmobno.setText(stock_list.get(13));
						visitemail.setFocusableInTouchMode(false);
						visitemail.setText(stock_list.get(14));
						visiting_doc_id = stock_list.get(15);
						cli_id = stock_list.get(16);
					}
					else
					{
						cli_id = stock_list.get(11);
					}
					treatedBydoc_id = stock_list.get(0);
					treatedBydoc_first_name = multi_appt_list.getDoc_first_name();
					treatedBydoc_last_name = multi_appt_list.getDoc_last_name();
					old_visitdoc = visitname.getText().toString();
					old_treatedby = treatedBydoc_id;
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
							"onCreate()", "None");
				}
			}
			else
			{
				try
				{
					// New bookings show the submit button only with add access on "appointment".
					if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "appointment").getAccess_add()
							.equalsIgnoreCase("y"))
					{
						btn_submit.setVisibility(View.VISIBLE);
					}
					else
					{
						btn_submit.setVisibility(View.GONE);
					}
					flag = "true";
					// Booking from a patient record: id, name, mobile and email status come from
					// the intent, and alllist gets a single entry so position 0 resolves to that
					// patient.
					if (s.equalsIgnoreCase("patient"))
					{
						patientsearch.setOnClickListener(null);
						p_id = getIntent().getExtras().getString("p_id");
						PatientPojo patientselect = new PatientPojo();
						patientselect.setP_Id(p_id);
						alllist = new ArrayList<>();
						alllist.add(patientselect);
						p_email = myDb.getPatientEmailId(p_id);
						if (!TextUtils.isEmpty(p_email))
						{
							chkbx_email_appt.setChecked(true);
						}
						else
						{
							chkbx_email_appt.setChecked(false);
						}
						patientsearch.setText(getIntent().getExtras().getString("p_name") + " ");
						mobilealertno = getIntent().getExtras().getString("p_mob");
					}
					// flag was just set to "true", so this prefill from the intent always runs for
					// a new booking: date, start, end and clinic id.
					if (flag.equalsIgnoreCase("true"))
					{
						appdate = getIntent().getExtras().getString("appdate");
						apptime = getIntent().getExtras().getString("apphour");
						appendtime = getIntent().getExtras().getString("endhour");
						cli_id = getIntent().getExtras().getString("cli_id");
						// The same clinic match is repeated below through j, once the spinner has
						// its adapter.
						if (userListclinic != null)
						{
							for (int i = 0; i < userListclinic.size(); i++)
							{
								if (userListclinic.get(i).getCli_id().equalsIgnoreCase(cli_id))
								{
									selectclinic.setSelection(i);
									break;
								}
							}
						}
						date.setText(appdate);
						time.setText(apptime);
						endtime.setText(appendtime);
					}
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
							"onCreate()", "None");
				}
			}

			selectclinic.setVisibility(View.VISIBLE);

			// Backticks in clinic names are shown as apostrophes; j records the position of
			// cli_id.
			ArrayList<String> list = new ArrayList<>();
			if (userListclinic != null)
			{
				for (int i = 0; i < userListclinic.size(); i++)
				{
					list.add(userListclinic.get(i).getCli_name().replace("`", "'"));
					if (userListclinic.get(i).getCli_id().equalsIgnoreCase(cli_id))
					{
						j = i;
					}
				}
			}
			ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(this, list);
			selectclinic.setAdapter(clinicDropdownAdapter);
			selectclinic.setSelection(j);
			// Serves both labels of the same button: "Submit" saves a new or rescheduled
			// appointment, while "Cancel" in edit mode removes one, through the series dialog when
			// series_id marks a series.
			btn_submit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if (btn_submit.getText().toString().equalsIgnoreCase("Submit"))
						{
							if (Validate())
							{
								flag = "false";
								String t = null;
								// Suggestion text is "name mobile": the last space-separated word
								// is taken as the mobile and the rest rejoined as the name, so
								// "first last 1234567890" gives the name "first last". A list
								// entry must match both, or p_id is cleared.
								String[] temp1 = patientsearch.getText().toString().split(" ");
								for (int i = 0; i < temp1.length - 1; i++)
								{
									if (i == 0)
									{
										t = temp1[i];
									}
									else
									{
										t = t + " " + temp1[i];
									}
								}
								if (userList != null && !s.equalsIgnoreCase("patient"))
								{
									for (int i = 0; i < userList.size(); i++)
									{
										if (userList.get(i).getP_Mobile_No().equalsIgnoreCase(temp1[temp1.length - 1])
												&& userList.get(i).getP_Name().equalsIgnoreCase(t))
										{

											p_id = userList.get(i).getP_Id();
											p_email = myDb.getPatientEmailId(p_id);
											break;
										}
										else
										{
											p_id = "";
										}
									}
								}

								try
								{
									// With a known patient: a ticked email box needs an email on
									// file and asks for one otherwise, a ticked visiting box needs
									// a real doctor chosen, a reschedule goes through the scope
									// dialog, and otherwise the request is sent.
									if (!p_id.equalsIgnoreCase(""))
									{
										p_email = myDb.getPatientEmailId(p_id);
										if (chkbx_email_appt.isChecked() && TextUtils.isEmpty(p_email))
										{
											showNewPatientDialog(false);
										}
										else if (chkbx_visiting_doc.isChecked()
												&& visiting_doctor_list.getSelectedItem().toString()
												.equalsIgnoreCase("--Select Doctor--"))
										{
											Toast.makeText(AppointmentDetails.this, "Select Doctor", Toast.LENGTH_SHORT).show();
										}
										else if (resch.equalsIgnoreCase("yes"))
										{
											showDeleteMultipleAppointmentDialog();
										}
										else
										{
											if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
											{
												callAppointmentMethod();
											}
											else
											{
												Toast.makeText(AppointmentDetails.this,
														"Please check internet connection...", Toast.LENGTH_SHORT).show();
											}
										}
									}
									else
									{
										// An unknown patient can be added only with add access on
										// "patient"; showNewPatientDialog(true) then also asks for
										// a mobile.
										if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "patient")
												.getAccess_add().equalsIgnoreCase("y"))
										{
											showNewPatientDialog(true);
										}
										else
										{
											Toast.makeText(AppointmentDetails.this,
													"access denied, Please select patient from list", Toast.LENGTH_SHORT).show();
										}
									}
								}
								catch (Exception e)
								{
									Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
											"AppointmentDetails", "onCreate()", "None");
								}
							}
						}
						else if ((s.equalsIgnoreCase("y")
								&& btn_submit.getText().toString().equalsIgnoreCase("Cancel")))
						{
							if (!TextUtils.isEmpty(series_id) && !series_id.equalsIgnoreCase("0"))
							{
								showDeleteMultipleAppointmentDialog();
							}
							else
							{
								showDeleteSingleAppointmentDialog();
							}
						}
					}
					catch (Exception e)
					{
						Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
								"AppointmentDetails", "onCreate()", "None");
					}
				}
			});
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "Calender", "onClick()", "None");
		}
	}

	/**
	 * Asks for the visiting doctors of cli_id; the reply reaches sendData as "visitdocselect" and
	 * fills visiting_doctor_list. It is the same request the visiting check box sends.
	 */
	private void callGetVisitingDocListMethod()
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				ll_visiting_doc.setVisibility(View.GONE);
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_id", currentDocId);
				param.put("clinic_id", cli_id);
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
				param.put("source", "mobile");
				param.put("version", Global_Variable_Methods.version);
				new GetResponseFromAPI(AppointmentDetails.this, "visitdocselect.php", param, "visitdocselect", true)
						.execute();
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the doctors of cli_id; sendData fills the treated-by spinner from the "doctor_list"
	 * reply.
	 */
	private void callGetDoctorsByClinicMethod()
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_id", currentDocId);
				param.put("clinic_id", cli_id);
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
				param.put("source", "mobile");
				param.put("screen", "appointment");
				param.put("version", Global_Variable_Methods.version);
				new GetResponseFromAPI(AppointmentDetails.this, "doctor_list_byclinic.php", param, "doctor_list", true)
						.execute();
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * sendData turns the "treatment_list" reply into suggestions for the remark field.
	 */
	private void callGetTreatmentsMethod()
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
				param.put("doc_id", currentDocId);
				param.put("clinic_id", cli_id);
				param.put("type", "treatment_update");
				param.put("version", Global_Variable_Methods.version);
				param.put("source", "mobile");
				new GetResponseFromAPI(AppointmentDetails.this, "get_data_informations.php", param, "treatment_list",
						true).execute();
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current search text for the first page (offset 0) of patients across the clinic
	 * ids kept in preferences; the "patient_select" reply refills the suggestions. It is called
	 * from the search timer's thread.
	 */
	private void callPatientListMethod()
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_id", currentDocId);
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
				param.put("version", Global_Variable_Methods.version);
				param.put("source", "mobile");
				param.put("all_patients", "n");
				param.put("offset", "0");
				param.put("clinic_id_list", PrefsU_Id.getString("clinicIds", ""));
				param.put("search_text", patientsearch.getText().toString());
				param.put("screen", "appointments");
				new GetResponseFromAPI(AppointmentDetails.this, "patient_select_lazy_loading.php", param, "patient_select",
						false).execute();
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The Yes button's listener is attached in onShow, because one set through the builder would
	 * close the dialog at once; this way the dialog stays open when there is no connection.
	 */
	private void showDeleteSingleAppointmentDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Do you want to cancel appointment?");
			builder.setPositiveButton("Yes", null);
			builder.setNegativeButton("No", null);

			final AlertDialog mAlertDialog = builder.create();
			mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{

				@Override
				public void onShow(DialogInterface dialog)
				{
					try
					{
						Button btn_submit = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						btn_submit.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								flag = "false";
								if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
								{
									mAlertDialog.cancel();
									callAppointmentMethod();
								}
								else
								{
									Toast.makeText(AppointmentDetails.this, "Please check internet connection...",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			mAlertDialog.show();
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "Calender",
					"callDeleteSingleAppointmentMethod()", "None");
		}
	}

	/**
	 * Shared by cancel and reschedule of a series. Each radio button sets update_type to
	 * "selected", "future" or "all"; the update button then calls callAppointmentMethod, which
	 * sends that value, and with no choice made update_type keeps whatever it held before.
	 */
	private void showDeleteMultipleAppointmentDialog()
	{
		try
		{
			final Dialog dialog = new Dialog(AppointmentDetails.this, android.R.style.Theme_Holo_Light_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.delete_multiple_appts_options_dialog);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			rb_current_more_appt = (RadioButton) dialog.findViewById(R.id.rb_current_more_appt);
			rb_future_more_appt = (RadioButton) dialog.findViewById(R.id.rb_future_more_appt);
			rb_all_more_appt = (RadioButton) dialog.findViewById(R.id.rb_all_more_appt);

			rb_current_more_appt.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						try
						{
							update_type = "selected";

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});

			rb_future_more_appt.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						try
						{
							update_type = "future";
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});

			rb_all_more_appt.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1)
				{
					if (arg1)
					{
						try
						{
							update_type = "all";
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});

			iv_close_multi = (ImageView) dialog.findViewById(R.id.iv_close_multi);

			iv_close_multi.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			btn_cancel_delete_more_appts = (Button) dialog.findViewById(R.id.btn_cancel_delete_more_appts);

			btn_cancel_delete_more_appts.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			btn_update_appts = (Button) dialog.findViewById(R.id.btn_update_appointment);
			btn_update_appts.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
						{
							dialog.dismiss();
							callAppointmentMethod();
						}
						else
						{
							Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
									.show();
						}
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
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "Calender",
					"showDeleteMultipleAppointmentDialog()", "None");
		}
	}

	/**
	 * Looks up patients with the typed mobile; sendData shows them in a list so an existing record
	 * can be picked instead of adding a new one. The parameter hides the field of the same name.
	 */
	private void callPatientByNumber(String mobilealertno)
	{
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				HashMap<String, String> param = new HashMap<>();
				param.put("doc_id", currentDocId);
				param.put("clinic_id", cli_id);
				param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
				param.put("p_mobile_no", mobilealertno);
				new GetResponseFromAPI(AppointmentDetails.this, "patient_by_number.php", param, "callPatientByNumber",
						true).execute();
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a patient email, and with showMobile also a mobile, before saving. The Add button
	 * is hooked in onShow so the dialog stays open while input is invalid; it closes only after
	 * every check passes and the save or the series dialog has started.
	 */
	private void showNewPatientDialog(final boolean showMobile)
	{
		try
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentDetails.this);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(endtime, InputMethodManager.SHOW_IMPLICIT);

			LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			final EditText ed = new EditText(this);
			builder.setPositiveButton("Add", null);
			builder.setNegativeButton("Cancel", null);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			if (showMobile)
			{
				builder.setTitle("Adding New Patient");
				ed.setFocusableInTouchMode(true);
				ed.setFocusable(true);
				ed.requestFocus();
				ed.setLayoutParams(li);
				ed.setHint("Patient Mobile No.");
				ed.setInputType(InputType.TYPE_CLASS_NUMBER);
				ed.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						try
						{
							ed.setError(null);
							mobilealertno = ed.getText().toString();
							// Exactly 10 characters triggers the lookup; this runs on every
							// change, so deleting and retyping the tenth digit sends the lookup
							// again.
							if (ed.getText().length() == 10)
							{
								callPatientByNumber(mobilealertno);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{

					}
				});

				linearLayout.addView(ed);
			}
			else
			{
				builder.setTitle("Enter Patient Email ID");
			}
			final EditText et_email = new EditText(this);
			et_email.setFocusableInTouchMode(true);
			if (!showMobile)
			{
				et_email.setFocusable(true);
				et_email.requestFocus();
			}
			et_email.setLayoutParams(li);
			et_email.setHint("Patient Email ID");
			et_email.setInputType(InputType.TYPE_CLASS_TEXT);
			et_email.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						et_email.setError(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					try
					{
						p_email = et_email.getText().toString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			linearLayout.addView(et_email);
			builder.setView(linearLayout);

			final AlertDialog mAlertDialog = builder.create();
			mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{

				@Override
				public void onShow(DialogInterface dialog)
				{
					try
					{
						Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg1)
							{
								boolean flag = true;
								try
								{

									// A 10-digit mobile marks the patient as new through
									// patientflag, so callAppointmentMethod sends name and mobile.
									// A ticked email box makes an email required; with it
									// unticked, any email typed is still checked. Either of two
									// shared patterns counts as valid.
									if (showMobile)
									{
										if (mobilealertno.length() == 10)
										{

											patientflag = "true";
										}
										else
										{
											flag = false;
											ed.setError("Enter 10 digit mobile no");
										}
									}

									if (chkbx_email_appt.isChecked())
									{
										if (et_email.getText().toString().length() != 0)
										{
											if (et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern)
													|| et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1))
											{
												p_email = et_email.getText().toString();
											}
											else
											{
												flag = false;
												et_email.setError("Enter Valid Email Id");
											}
										}
										else
										{
											flag = false;
											et_email.setError("Enter Email Id");
										}
									}
									else if (et_email.getText().toString().length() > 0)
									{
										if (et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern)
												|| et_email.getText().toString().trim().matches(Global_Variable_Methods.emailPattern1))
										{
											p_email = et_email.getText().toString();
										}
										else
										{
											flag = false;
											et_email.setError("Enter Valid Email Id");
										}
									}

									if (flag)
									{
										if (resch.equalsIgnoreCase("yes"))
										{
											showDeleteMultipleAppointmentDialog();
										}
										else
										{
											if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
											{
												callAppointmentMethod();
											}
											else
											{
												Toast.makeText(AppointmentDetails.this,
														"Please check internet connection...", Toast.LENGTH_SHORT).show();
											}
										}
										mAlertDialog.cancel();
									}
								}
								catch (Exception e)
								{
									Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
											"AppointmentDetails", "showNewPatientDialog()", "None");
								}
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
			mAlertDialog.show();

		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"showNewPatientDialog()", "None");
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/** validate function */

	public boolean Validate()
	{

		try
		{
			// Runs every check so each problem is reported at once, recording any failure in a;
			// false is returned only when a is 1.
			int a = 0;

			if (patientsearch.getText().toString().trim().length() == 0)
			{
				patientsearch.setError("Please Enter Patient Name.");
				a = 1;
			}
			// A doctor counts as chosen when either the treated-by or the visiting doctor id is
			// set.
			if (treatedBydoc_id.equalsIgnoreCase("") && visiting_doc_id.equalsIgnoreCase(""))
			{
				Toast.makeText(AppointmentDetails.this, "Please select doctor.", Toast.LENGTH_SHORT).show();
				a = 1;
			}
			if (date.getText().toString().trim().length() == 0)
			{
				Toast.makeText(AppointmentDetails.this, "Please Enter Appointment Date.", Toast.LENGTH_SHORT).show();
				a = 1;
			}
			if (time.getText().toString().trim().length() == 0)
			{
				Toast.makeText(AppointmentDetails.this, "Please Enter Appointment From Time.", Toast.LENGTH_SHORT)
						.show();
				a = 1;
			}
			if (endtime.getText().toString().trim().length() == 0)
			{
				Toast.makeText(AppointmentDetails.this, "Please Enter Appointment To Time.", Toast.LENGTH_SHORT).show();
				a = 1;
			}

			// Both times go through TimeConvert.Time and are parsed as "HH:mm", so only the time
			// of day is compared; an end equal to or before the start fails, e.g. 10:00 AM to
			// 10:00 AM.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);

			if (time.getText().toString().trim().length() != 0 && endtime.getText().toString().trim().length() != 0)
			{
				Date date1 = simpleDateFormat.parse(TimeConvert.Time(time.getText().toString()));
				Date date2 = simpleDateFormat.parse(TimeConvert.Time(endtime.getText().toString()));

				if (date2.getTime() <= date1.getTime())
				{
					Toast.makeText(AppointmentDetails.this, "Please Enter Valid Appointment To Time.", Toast.LENGTH_SHORT)
							.show();
					a = 1;
				}
			}

			String expiryDate = PrefsU_Id.getString("Expirydate", "");
			String currentDate = PrefsU_Id.getString("Currentdate", "");
			String trial = PrefsU_Id.getString("Trial", "");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// When expiry and current dates are stored, the remaining day count in preferences
			// must be above 0; the message depends on whether "Trial" is "success".
			if (!TextUtils.isEmpty(expiryDate) && !TextUtils.isEmpty(currentDate))
			{
				int diff = Integer.parseInt(PrefsU_Id.getString(Global_Variable_Methods.expirydaycount, "0").trim());
				if (diff <= 0)
				{
					if (trial.equalsIgnoreCase("success"))
					{
						Toast.makeText(AppointmentDetails.this, "Subscription expired.Renew to continue", Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						Toast.makeText(AppointmentDetails.this, "Trial period expired.Subscribe to continue",
								Toast.LENGTH_SHORT).show();

					}
					a = 1;
				}
			}

			if (a == 1)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"validate()", "None");
		}

		return true;
	}

	/* reschedule */
	public void reschedule(View view)
	{
		// Handler for the Reschedule button: after the connection and form checks it sets resch to
		// "yes", which makes callAppointmentMethod send a reschedule; a series first asks for the
		// scope.
		try
		{
			if (Global_Variable_Methods.checkinternet(AppointmentDetails.this))
			{
				if (Validate())
				{
					flag = "false";
					resch = "yes";
					if (!TextUtils.isEmpty(series_id) && !series_id.equalsIgnoreCase("0"))
					{
						showDeleteMultipleAppointmentDialog();
					}
					else
					{
						callAppointmentMethod();
					}
				}
			}
			else
			{
				Toast.makeText(AppointmentDetails.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"reschdule()", "None");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3)
	{
		// For the treated-by spinner, pos indexes doctoradapter. Choosing a visiting doctor hides
		// the visiting-doctor option; any other doctor shows it, with the detail fields hidden.
		try
		{
			DoctorPojo doctorselect = (DoctorPojo) doctoradapter.getItem(pos);
			treatedBydoc_id = doctorselect.getDoc_Id();
			if (doctorselect.getVisiting_doctor().equalsIgnoreCase("y"))
			{
				ll_visiting.setVisibility(View.GONE);
				ll_visiting_doc.setVisibility(View.GONE);
			}
			else
			{
				ll_visiting.setVisibility(View.VISIBLE);
				ll_visiting_doc.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"onItemSelected()", "None");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	/* sendData */
	@Override
	public void sendData(String jsonOrStringResponse, String flag)
	{
		// Receives every server reply, tagged with the flag its request used. Only resp_status "1"
		// is acted on: "callPatientByNumber" opens the patient list dialog, and the other flags
		// fill lists or finish a save.
		try
		{
			JSONObject jsonObject = new JSONObject(jsonOrStringResponse);
			String resp_status = jsonObject.getString("resp_status");
			jsonObject.getString("resp_message");
			Gson gson = new Gson();
			Type type = new TypeToken<List<AppointmentPojo>>()
			{
			}.getType();
			Type typePatient = new TypeToken<List<PatientPojo>>()
			{
			}.getType();
			Type typeDoctor = new TypeToken<List<VisitDocPojo>>()
			{
			}.getType();
			Type type1 = new TypeToken<List<DoctorPojo>>()
			{
			}.getType();
			if (flag.equalsIgnoreCase("callPatientByNumber") && resp_status.equalsIgnoreCase("1"))
			{
				patientlist = gson.fromJson(jsonObject.getJSONArray("patient_list").toString(), typePatient);
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogpatientlist);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lv_patientlist = (ListView) dialog.findViewById(R.id.lv_patientlist);

				tv_phn_no = (TextView) dialog.findViewById(R.id.tv_phn_no);
				tv_phn_no.setText("List of patient with \n phone no." + mobilealertno);
				// A tap in this list goes to onItemClick, which takes that patient and saves at
				// once.
				lv_patientlist.setOnItemClickListener(this);
				patientAdapter = new PatientAdapter(AppointmentDetails.this, patientlist);
				lv_patientlist.setAdapter(patientAdapter);
				dialog.show();
				TextView tv_skip = (TextView) dialog.findViewById(R.id.tv_skip);
				tv_skip.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						try
						{
							dialog.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});
			}
			if (resp_status.equalsIgnoreCase("1"))
			{
				if (flag.equalsIgnoreCase("treatment_list"))
				{
					Type type3 = new TypeToken<List<TreatmentPojo>>()
					{
					}.getType();
					userListtreat = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(), type3);
					// Treatment names become the suggestions of the remark field, shown from the
					// first character typed.
					treatment_array = new String[userListtreat.size()];
					for (int i = 0; i <= userListtreat.size() - 1; i++)
					{
						treatment_array[i] = userListtreat.get(i).getTreatment_name();
					}
					adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, treatment_array);
					remark.setThreshold(0);
					remark.setAdapter(adapter);
				}
				else if (flag.equalsIgnoreCase("doctor_list"))
				{
					tDocList = gson.fromJson(jsonObject.getJSONArray("doctor_list").toString(), type1);
					int i;
					// When editing, the appointment's doctor is put first if the clinic's list
					// lacks it, so the spinner can still show it; the spinner is then moved to
					// that doctor.
					if (s.equalsIgnoreCase("y"))
					{
						DoctorPojo doctorselect = new DoctorPojo();
						doctorselect.setDoc_Id(treatedBydoc_id);
						doctorselect.setDoc_First_Name(treatedBydoc_first_name);
						doctorselect.setDoc_Last_Name(treatedBydoc_last_name);
						for (i = 0; i < tDocList.size(); i++)
						{
							if (tDocList.get(i).getDoc_Id().equalsIgnoreCase(treatedBydoc_id))
							{
								hasDoc = true;
								break;
							}
						}
						if (!hasDoc)
						{
							tDocList.add(0, doctorselect);
						}
					}
					doctoradapter = new DoctorAdapterTobeTreatedBy(AppointmentDetails.this, tDocList);
					toBeTreatedBy.setAdapter(doctoradapter);
					if (s.equalsIgnoreCase("y"))
					{
						for (i = 0; i < tDocList.size(); i++)
						{
							if (tDocList.get(i).getDoc_Id().equalsIgnoreCase(treatedBydoc_id))
							{
								toBeTreatedBy.setSelection(i);
								break;
							}
						}
					}
				}
				else if (flag.equalsIgnoreCase("patient_select"))
				{
					JSONArray all_patient_list;
					all_patient_list = jsonObject.getJSONArray("patient_list");
					// Entries are "name mobile", the shape Submit splits back apart; alllist
					// points to the same list for the item-click handler. An empty reply leaves
					// the old suggestions in place.
					if (!TextUtils.isEmpty(all_patient_list.toString()))
					{
						userList = gson.fromJson(all_patient_list.toString(), typePatient);
						alllist = userList;
						int size = userList.size();
						if (size > 0)
						{
							patient_adapter.clear();
							Log.i("ADAPTER_SIZE", "" + size);
							for (int i = 0; i < size; i++)
							{
								patient_adapter.add(userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
								Log.i("ADDED", userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());
							}
							Log.i("UPDATE", "" + 4);
							patient_adapter.notifyDataSetChanged();
							patientsearch.showDropDown();
						}
					}
				}
				else if (flag.equalsIgnoreCase("visitdocselect"))
				{
					// Position 0 is always "--Select Doctor--", so entry i sits at position i + 1;
					// editing preselects the stored visiting doctor that way.
					userListvisitdoc = gson.fromJson(jsonObject.getJSONArray("visitdoclist").toString(), typeDoctor);
					if (userListvisitdoc.size() == 0)
					{
						visiting_doctor_list.setVisibility(View.VISIBLE);
						list = new ArrayList<>();
						list.add("--Select Doctor--");
						ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(this, list);
						visiting_doctor_list.setAdapter(clinicDropdownAdapter);
					}
					else
					{
						visiting_doctor_list.setVisibility(View.VISIBLE);
						list = new ArrayList<>();
						list.add("--Select Doctor--");
						for (int i = 0; i < userListvisitdoc.size(); i++)
						{
							list.add(userListvisitdoc.get(i).getVis_doc_name());
						}
						ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(this, list);
						visiting_doctor_list.setAdapter(clinicDropdownAdapter);
					}
					if (s.equalsIgnoreCase("y") && stock_list.get(10).equalsIgnoreCase("visityes")
							&& !TextUtils.isEmpty(visiting_doc_id))
					{
						for (int i = 0; i < userListvisitdoc.size(); i++)
						{
							if (visiting_doc_id.equalsIgnoreCase(userListvisitdoc.get(i).getVis_doc_id()))
							{
								visiting_doctor_list.setSelection(i + 1);
							}
						}
					}
				}
				else if (flag.equalsIgnoreCase("appointment"))
				{
					jsonObject.getString("app_id");
					jsonObject.getString("series_id");
					JSONArray jsonArray = jsonObject.getJSONArray("updated_appts");
					JSONArray jsonArray2 = jsonObject.getJSONArray("appointmentlist");
					appointmentList = gson.fromJson(jsonArray.toString(), type);
					appointmentList2 = gson.fromJson(jsonArray2.toString(), type);

					// The local calendar is touched only when the "isAppointmentLoaded" preference
					// is "y"; a reply with a series id removes the whole series, otherwise only
					// that app id.
					if (PrefsU_Id.contains("isAppointmentLoaded"))
					{
						if (PrefsU_Id.getString("isAppointmentLoaded", "n").equalsIgnoreCase("y"))
						{
							if (!TextUtils.isEmpty(jsonArray.toString()))
							{
								// the local calendar drops what changed and keeps the updated rows
								if (!TextUtils.isEmpty(jsonObject.getString("series_id")))
								{
									myDb.deleteAppointmentBySeriesId(jsonObject.getString("series_id"));
								}
								else
								{
									myDb.deleteAppointmentByAppId(jsonObject.getString("app_id"), "a");
								}
								myDb.insertAppointmentBulk(appointmentList);
							}
						}
					}

					// The patient row is replaced with the reply's copy, which also brings a newly
					// added patient into the local database.
					JSONArray jsonArrayPatients = jsonObject.getJSONArray("patientlist");
					if (!TextUtils.isEmpty(jsonArrayPatients.toString()))
					{
						myDb.deletePatientSingle(jsonObject.getString("p_id"));
						List<PatientPojo> currentpatientlist = gson.fromJson(jsonArrayPatients.toString(), typePatient);
						if (currentpatientlist != null && currentpatientlist.size() > 0)
						{
							for (int i = 0; i < currentpatientlist.size(); i++)
							{
								myDb.insertPatientsBulk(currentDocId, currentpatientlist);
							}
						}
					}

					// Leaves for the calendar view chosen in preferences, passing the clinic; when
					// opened from a patient record the screen only closes and marks the dashboard
					// as the origin.
					Intent i;
					if (!PrefsU_Id.getString("calendar_view", "three").equalsIgnoreCase("month"))
					{
						i = new Intent(AppointmentDetails.this, CalenderView.class);
					}
					else
					{
						i = new Intent(AppointmentDetails.this, MonthlyCalendarView.class);
					}
					if (s.equalsIgnoreCase("patient"))
					{
						Global_Variable_Methods.setComingFromThisActivity(new PatientDashboard());
						Toast.makeText(AppointmentDetails.this, "Appointment added successfully", Toast.LENGTH_SHORT)
								.show();
						AppointmentDetails.this.finish();
					}
					else
					{
						Global_Variable_Methods.setComingFromThisActivity(AppointmentDetails.this);
						Global_Variable_Methods.clinic_nameforCalendar = cli_name;
						i.putExtra("cli_name", cli_name);
						i.putExtra("cli_id", cli_id);
						startActivity(i);
						AppointmentDetails.this.finish();
					}
				}
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"sendData()", "yes");
		}
	}

	/**
	 * A TimePickerDialog whose minute wheel has four entries. The constructor passes minute / 15
	 * as the start value, since the wheel holds indices; onClick scales the chosen index back by
	 * 15 before calling the listener, except on API level N, where getMinute is passed as is.
	 */
	public static class CustomTimePickerDialog2 extends TimePickerDialog
	{
		private static final int TIME_PICKER_INTERVAL = 15;
		private final OnTimeSetListener callback;
		private TimePicker timePicker;

		public CustomTimePickerDialog2(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
									   boolean is24HourView)
		{
			super(context, android.app.AlertDialog.THEME_HOLO_LIGHT, callBack, hourOfDay, minute / TIME_PICKER_INTERVAL,
					is24HourView);
			this.callback = callBack;

		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// Only re-applies the hour; the base dialog's own handling is not called.
			try
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{
					view.setHour(hourOfDay);
				}
				else
				{
					view.setCurrentHour(hourOfDay);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				if (callback != null && timePicker != null)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						timePicker.clearFocus();
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
						{
							callback.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
						}
						else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
						{
							// the minute spinner holds an index into the 15-minute steps
							callback.onTimeSet(timePicker, timePicker.getHour(),
									timePicker.getMinute() * TIME_PICKER_INTERVAL);
						}
						else
						{
							callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
									timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Empty, so nothing runs when the dialog stops.
		 */
		@Override
		protected void onStop()
		{

		}

		/**
		 * Finds the platform TimePicker and its minute NumberPicker by reflection on the internal
		 * id class, then limits the wheel to 0..3 shown as "00", "15", "30" and "45". If those ids
		 * are missing the catch leaves a normal wheel, and with timePicker still null onClick does
		 * nothing.
		 */
		@Override
		public void onAttachedToWindow()
		{
			super.onAttachedToWindow();
			try
			{
				Class<?> classForid = Class.forName("com.android.internal.R$id");
				Field timePickerField = classForid.getField("timePicker");
				this.timePicker = (TimePicker) findViewById(timePickerField.getInt(null));
				Field field = classForid.getField("minute");

				NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
				mMinuteSpinner.setMinValue(0);
				// (60 / 15) - 1 = 3, so the wheel holds four values.
				mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
				List<String> displayedValues = new ArrayList<>();
				for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL)
				{
					displayedValues.add(String.format("%02d", i));
				}
				mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The time picker in use. It starts from the static selecteddate, which a time field's click
	 * handler prepares, and on Ok turns the wheel index back into minutes and calls updatetime,
	 * which writes to the field named by timeflag.
	 */
	public static class PropDialogFragment extends DialogFragment
	{
		public static PropDialogFragment newInstance()
		{
			return new PropDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog dialog = null;
			try
			{
				final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setView(view);
				builder.setTitle(getResources().getString(R.string.select_time));

				final TimePicker simpleTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
				simpleTimePicker.setIs24HourView(false);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{
					// selecteddate's minutes already hold the wheel index (0 to 3) set by the
					// click handler.
					simpleTimePicker.setHour(selecteddate.getHours());
					simpleTimePicker.setMinute(selecteddate.getMinutes());
				}
				else
				{
					simpleTimePicker.setCurrentHour(selecteddate.getHours());
					simpleTimePicker.setCurrentMinute(selecteddate.getMinutes());
				}
				try
				{
					Class<?> classForid = Class.forName("com.android.internal.R$id");
					Field timePickerField = classForid.getField("timePicker");
					Field field = classForid.getField("minute");

					// Same reflection as the custom dialog: the minute wheel gets four entries
					// showing 00, 15, 30 and 45.
					NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker.findViewById(field.getInt(null));
					mMinuteSpinner.setMinValue(0);
					mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
					List<String> displayedValues = new ArrayList<>();
					for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL)
					{
						displayedValues.add(String.format("%02d", i));
					}
					mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
				{
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
					{

					}
				});
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
							{
								mhour = simpleTimePicker.getCurrentHour();
								mminute = simpleTimePicker.getCurrentMinute();
							}
							else
							{
								mhour = simpleTimePicker.getHour();
								mminute = simpleTimePicker.getMinute();
							}
							// Index 0 stays 0, while 1, 2 and 3 become 15, 30 and 45; for example
							// 2 gives 30.
							if (mminute == 1)
							{
								mminute = 15;
							}
							else if (mminute == 2)
							{
								mminute = 30;
							}
							else if (mminute == 3)
							{
								mminute = 45;
							}
							updatetime();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							builder.create().dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				dialog = builder.create();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return dialog;
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// The toolbar logo and title both return to Home and close this screen.
			if (v == imageView || v == textView)
			{
				Intent intent = new Intent(AppointmentDetails.this, Home.class);
				startActivity(intent);
				AppointmentDetails.this.finish();
			}
			if (v == tv_more_appts)
			{
				showMoreApptDialog();
			}
			// Ticking the series box shows the summary row and opens the series dialog; unticking
			// hides the row but keeps the stored repeat values.
			if (v == chkbx_more_appt)
			{
				if (chkbx_more_appt.isChecked())
				{
					ll_repeat_summary_appt.setVisibility(View.VISIBLE);
					showMoreApptDialog();
				}
				else
				{
					ll_repeat_summary_appt.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"onClick()", "None");
		}
	}

	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2)
	{
		return false;
	}

	/**
	 * Writes mhour and mminute into selecteddate and formats it as "hh:mm a", so 14 and 30 give
	 * "02:30 PM"; the start field gets it when timeflag is "from" and the end field otherwise.
	 */
	public static void updatetime()
	{
		try
		{
			Log.d("TAG", "Time Updated:");
			selecteddate.setHours(mhour);
			selecteddate.setMinutes(mminute);
			String s;
			DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
			s = df.format(selecteddate);
			if (timeflag.equalsIgnoreCase("from"))
			{
				time.setText(s);
			}
			else
			{
				endtime.setText(s);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hours below MinHour become 7 and above MaxHour become 20, the same values as the MIN_HOUR
	 * and MAX_HOUR passed in; 5 gives 7, 22 gives 20 and 14 stays.
	 */
	public int getRoundedHour(int hour, int MinHour, int MaxHour)
	{

		if (hour < MinHour)
			hour = 7;
		else if (hour > MaxHour)
			hour = 20;
		return hour;
	}

	/**
	 * A minute already on a 15-minute step stays. Otherwise it drops to the step below, except one
	 * minute past a step, which moves up a step: 37 gives 30 and 31 gives 45. A result of 60 wraps
	 * to 0.
	 */
	public int getRoundedMinute(int minute, int TIME_PICKER_INTERVAL)
	{
		try
		{
			if (minute % TIME_PICKER_INTERVAL != 0)
			{
				int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
				minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
				if (minute == 60)
					minute = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return minute;
	}

	@Override
	public Filter getFilter()
	{
		// Searches orig by "name mobile" as a case-insensitive substring. orig is taken from
		// alllist on the first run and then kept. publishResults replaces alllist and builds a
		// fresh adapter from the matches; a null constraint leaves values unset.
		return new Filter()
		{

			@SuppressWarnings("unchecked")
			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint)
			{

				final Filter.FilterResults oReturn = new Filter.FilterResults();
				final List<PatientPojo> results = new ArrayList<>();
				try
				{
					if (orig == null)
						orig = alllist;
					if (constraint != null)
					{
						if (orig != null && orig.size() > 0)
						{
							for (final PatientPojo g : orig)
							{
								if ((g.getP_Name() + " " + g.getP_Mobile_No()).toLowerCase()
										.contains(constraint.toString().toLowerCase()))
								{

									results.add(g);
								}
							}
						}
						oReturn.values = results;
					}
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
							"AppointmentDetails", "Filter()", "None");
				}
				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results)
			{
				try
				{
					alllist = (ArrayList<PatientPojo>) results.values;

					patient = new String[alllist.size()];
					for (int i = 0; i <= (alllist.size()) - 1; i++)
					{

						patient[i] = alllist.get(i).getP_Name() + " " + alllist.get(i).getP_Mobile_No();

					}
					patient_adapter = new ArrayAdapter<>(AppointmentDetails.this,
							android.R.layout.select_dialog_item, patient);
					patientsearch.setThreshold(0);
					patientsearch.setAdapter(patient_adapter);
				}
				catch (Exception e)
				{
					Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e,
							"AppointmentDetails", "publishResults()", "None");
				}
			}
		};
	}

	/**
	 * dialog for repeating (multiple) appointments
	 */
	private void showMoreApptDialog()
	{
		// Opens the series dialog, which cannot be cancelled, so only the close icon or a valid
		// submit leaves it. New bookings default to weekly, ended by a session count, on the
		// date's weekday; edit mode or an existing series restores the saved days and end.
		try
		{
			final Dialog dialog = new Dialog(AppointmentDetails.this, android.R.style.Theme_Holo_Light_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.appointment_more_options);
			dialog.setCancelable(false);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			tv_title_more_appts = (TextView) dialog.findViewById(R.id.tv_title_more_appts);
			et_days_repeat_every = (EditText) dialog.findViewById(R.id.et_days_repeat_every);
			tv_days_repeat_every = (TextView) dialog.findViewById(R.id.tv_days_repeat_every);

			// repeat-on check boxes
			ll_repeat_on = (LinearLayout) dialog.findViewById(R.id.ll_repeat_on);
			cb_sun = (CheckBox) dialog.findViewById(R.id.cb_sun);
			cb_mon = (CheckBox) dialog.findViewById(R.id.cb_mon);
			cb_tue = (CheckBox) dialog.findViewById(R.id.cb_tue);
			cb_wed = (CheckBox) dialog.findViewById(R.id.cb_wed);
			cb_thu = (CheckBox) dialog.findViewById(R.id.cb_thu);
			cb_fri = (CheckBox) dialog.findViewById(R.id.cb_fri);
			cb_sat = (CheckBox) dialog.findViewById(R.id.cb_sat);

			tv_title_ends_more_appts = (TextView) dialog.findViewById(R.id.tv_title_ends_more_appts);
			tv_title_sessions_more_appts = (TextView) dialog.findViewById(R.id.tv_title_sessions_more_appts);

			// Radio Button
			rb_after_more_appt = (RadioButton) dialog.findViewById(R.id.rb_after_more_appt);
			et_after_more_appt = (EditText) dialog.findViewById(R.id.et_after_more_appt);
			rb_on_more_appt = (RadioButton) dialog.findViewById(R.id.rb_on_more_appt);
			date_on_more_appt = (DateDisplayPicker) dialog.findViewById(R.id.date_on_more_appt);

			tv_dialog_summary_more_appt = (TextView) dialog.findViewById(R.id.tv_dialog_summary_more_appt);

			// Button
			clear = (Button) dialog.findViewById(R.id.btn_clear_more_appt);
			submit = (Button) dialog.findViewById(R.id.btn_submit_more_appt);

			iv_close_multi_dialog = (ImageView) dialog.findViewById(R.id.iv_close_multi_dialog);
			iv_close_multi_dialog.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			// The appointment date is read as dd/MM/yyyy. From here to the end of this method the
			// local Date named date hides the field of the same name.
			String dtStart = date.getText().toString();
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			Date date = null;
			date = format.parse(dtStart);
			// getDay counts Sunday as 0, so adding 1 gives Sunday 1 to Saturday 7; a Wednesday
			// yields 4 and ticks cb_wed.
			int dayOfWeek = date.getDay() + 1;

			// by default check the weekday of the chosen appointment date

			rb_after_more_appt.setChecked(true);
			et_after_more_appt.setEnabled(true);
			date_on_more_appt.setEnabled(false);

			if ((!multiple_appts) && (!s.equalsIgnoreCase("y")))
			{
				str_repeat_type = "weekly";
				str_ends_type = "count";

				// The day box is ticked before the day listeners are attached below, so the
				// weekday flags stay unchanged; getSummaryString reads the boxes directly, so
				// str_repeat_on still gets the day.
				if (2 == dayOfWeek)
				{
					cb_mon.setChecked(true);
				}
				else if (3 == dayOfWeek)
				{
					cb_tue.setChecked(true);
				}
				else if (4 == dayOfWeek)
				{
					cb_wed.setChecked(true);
				}
				else if (5 == dayOfWeek)
				{
					cb_thu.setChecked(true);
				}
				else if (6 == dayOfWeek)
				{
					cb_fri.setChecked(true);
				}
				else if (7 == dayOfWeek)
				{
					cb_sat.setChecked(true);
				}
				else if (1 == dayOfWeek)
				{
					cb_sun.setChecked(true);
				}
				rb_after_more_appt.setChecked(true);
				getSummaryString();
			}
			else
			{
				if (mon.equalsIgnoreCase("y"))
				{
					cb_mon.setChecked(true);
				}
				if (tue.equalsIgnoreCase("y"))
				{
					cb_tue.setChecked(true);
				}
				if (wed.equalsIgnoreCase("y"))
				{
					cb_wed.setChecked(true);
				}
				if (thu.equalsIgnoreCase("y"))
				{
					cb_thu.setChecked(true);
				}
				if (fri.equalsIgnoreCase("y"))
				{
					cb_fri.setChecked(true);
				}
				if (sat.equalsIgnoreCase("y"))
				{
					cb_sat.setChecked(true);
				}
				if (sun.equalsIgnoreCase("y"))
				{
					cb_sun.setChecked(true);
				}

				if (str_ends_type.equalsIgnoreCase("count"))
				{
					rb_after_more_appt.setChecked(true);
					rb_on_more_appt.setChecked(false);
					et_after_more_appt.setText(str_ends_on);
					date_on_more_appt.setHint("Date");
					date_on_more_appt.setEnabled(false);
				}
				else
				{
					rb_after_more_appt.setChecked(false);
					et_after_more_appt.setText("");
					rb_on_more_appt.setChecked(true);
					if (TextUtils.isEmpty(str_ends_on))
					{
						date_on_more_appt.setHint("Date");
					}
					else
					{
						date_on_more_appt.setText(Global_Variable_Methods.Date1(str_ends_on));
					}
					et_after_more_appt.setEnabled(false);
				}

				// When editing, the same controls extend an existing series: "Add" n more sessions
				// or "Extends until" a date; with no end stored both radio buttons start unticked,
				// and Clear is shown.
				if (s.equalsIgnoreCase("y"))
				{
					tv_title_more_appts.setText("Add more sessions");
					tv_title_ends_more_appts.setVisibility(View.GONE);
					rb_after_more_appt.setText("Add");
					rb_on_more_appt.setText("Extends until");
					tv_title_sessions_more_appts.setText("more sessions");
					if (TextUtils.isEmpty(str_ends_on))
					{
						date_on_more_appt.setHint("Date");
						et_after_more_appt.setText("");
					}
					if (TextUtils.isEmpty(str_ends_on))
					{
						rb_on_more_appt.setChecked(false);
						rb_after_more_appt.setChecked(false);
					}
					clear.setVisibility(View.VISIBLE);
				}
				getSummaryString();
			}

			// Each day box keeps its weekday flag in step and rebuilds the summary; the other six
			// listeners below do the same.
			cb_mon.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							mon = "y";
						}
						else
						{
							mon = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_tue.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							tue = "y";
						}
						else
						{
							tue = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_wed.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							wed = "y";
						}
						else
						{
							wed = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_thu.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							thu = "y";
						}
						else
						{
							thu = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_fri.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							fri = "y";
						}
						else
						{
							fri = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_sat.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							sat = "y";
						}
						else
						{
							sat = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			cb_sun.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							sun = "y";
						}
						else
						{
							sun = "n";
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// radio button for after appts
			rb_after_more_appt.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{

							rb_on_more_appt.setChecked(false);
							str_ends_type = "count";
							str_ends_on = et_after_more_appt.getText().toString();
							et_after_more_appt.setEnabled(true);
							date_on_more_appt.setEnabled(false);
							date_on_more_appt.setHint("Date");
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// radio button for date picker on appts
			rb_on_more_appt.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					try
					{
						if (isChecked)
						{
							rb_after_more_appt.setChecked(false);
							str_ends_type = "date";
							str_ends_on = date_on_more_appt.getText().toString();
							str_ends_on = Global_Variable_Methods.Date(str_ends_on);
							et_after_more_appt.setText("");
							et_after_more_appt.setEnabled(false);
							date_on_more_appt.setEnabled(true);
						}
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Every change to the count updates ends_on and the summary.
			et_after_more_appt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3)
				{
					try
					{
						str_ends_on = et_after_more_appt.getText().toString();
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}

				@Override
				public void afterTextChanged(Editable arg0)
				{
				}
			});

			// A newly picked end date is converted and stored as ends_on.
			date_on_more_appt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}

				@Override
				public void afterTextChanged(Editable arg0)
				{
					try
					{
						str_ends_on = Global_Variable_Methods.Date(date_on_more_appt.getText().toString());
						getSummaryString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Resets the end settings and the summary but leaves the day boxes ticked.
			clear.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						str_ends_on = "";
						str_ends_type = "";
						str_repeat_type = "weekly";

						et_after_more_appt.setText("");
						date_on_more_appt.setText("");
						date_on_more_appt.setHint("Date");
						rb_on_more_appt.setChecked(false);
						rb_after_more_appt.setChecked(false);

						str_summary = "";
						tv_dialog_summary_more_appt.setText("");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Only a valid setup closes the dialog and marks the booking as a series; the close
			// icon leaves the series box as it was.
			submit.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if (validate_multiple_appts())
						{
							dialog.dismiss();
							chkbx_more_appt.setChecked(true);
							ll_repeat_summary_appt.setVisibility(View.VISIBLE);
							tv_summary_more_appt.setText(str_summary);
							multiple_appts = true;
						}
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
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"showMoreApptDialog()", "None");
		}
	}

	private boolean validate_multiple_appts()
	{
		// Weekly repeats need a day; a count end rejects empty or "0"; a date end rejects empty
		// text, the hint "Date" and any day before the appointment date, both parsed as
		// dd/MM/yyyy. The last check reads the form's date field.
		try
		{
			if (str_repeat_type.equalsIgnoreCase("weekly") && (!cb_sun.isChecked()) && (!cb_mon.isChecked())
					&& (!cb_tue.isChecked()) && (!cb_wed.isChecked()) && (!cb_thu.isChecked())
					&& (!cb_fri.isChecked()) && (!cb_sat.isChecked()))
			{
				Toast.makeText(AppointmentDetails.this, "Please select repeat on", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (rb_after_more_appt.isChecked())
			{
				if (et_after_more_appt.getText().toString().equalsIgnoreCase("0")
						|| et_after_more_appt.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(AppointmentDetails.this, "Please enter valid ends on", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			if (rb_on_more_appt.isChecked())
			{
				if (date_on_more_appt.getText().toString().equalsIgnoreCase("Date")
						|| date_on_more_appt.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(AppointmentDetails.this, "Please enter valid ends on", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			if (rb_on_more_appt.isChecked())
			{

				String date1 = date.getText().toString();
				String date2 = date_on_more_appt.getText().toString();

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				if (sdf.parse(date2).before(sdf.parse(date1)))
				{
					Toast.makeText(AppointmentDetails.this, "Past date entry is not allowed.", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"validate_multiple_appts()", "None");
		}
		return true;
	}

	public void getSummaryString()
	{
		// Builds str_summary and str_repeat_on from the day boxes in Monday-to-Sunday order, with
		// ", " in the summary and "," in the parameter before any day that follows an earlier
		// ticked one. Mon and Wed ticked with a count of 5 give "Every Mon, Wed for 5 sessions"
		// and "Mon,Wed". With neither end chosen, second and third keep their previous text.
		try
		{
			first = "Every ";
			if (rb_after_more_appt.isChecked())
			{
				second = "";
				third = "";
				repeat_on_param = "";
				if (cb_mon.isChecked())
				{
					second = second + "Mon";
					repeat_on_param = repeat_on_param + "Mon";
				}
				if (cb_tue.isChecked())
				{
					if (!cb_mon.isChecked())
					{
						second = second + "Tue";
						repeat_on_param = repeat_on_param + "Tue";
					}
					else
					{
						second = second + ", Tue";
						repeat_on_param = repeat_on_param + ",Tue";
					}
				}
				if (cb_wed.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked())
					{
						second = second + "Wed";
						repeat_on_param = repeat_on_param + "Wed";
					}
					else
					{
						second = second + ", Wed";
						repeat_on_param = repeat_on_param + ",Wed";
					}
				}
				if (cb_thu.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked())
					{
						second = second + "Thu";
						repeat_on_param = repeat_on_param + "Thu";
					}
					else
					{
						second = second + ", Thu";
						repeat_on_param = repeat_on_param + ",Thu";
					}
				}
				if (cb_fri.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked())
					{
						second = second + "Fri";
						repeat_on_param = repeat_on_param + "Fri";
					}
					else
					{
						second = second + ", Fri";
						repeat_on_param = repeat_on_param + ",Fri";
					}
				}
				if (cb_sat.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked()
							&& !cb_fri.isChecked())
					{
						second = second + "Sat";
						repeat_on_param = repeat_on_param + "Sat";
					}
					else
					{
						second = second + ", Sat";
						repeat_on_param = repeat_on_param + ",Sat";
					}
				}
				if (cb_sun.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked()
							&& !cb_fri.isChecked() && !cb_sat.isChecked())
					{
						second = second + "Sun";
						repeat_on_param = repeat_on_param + "Sun";
					}
					else
					{
						second = second + ", Sun";
						repeat_on_param = repeat_on_param + ",Sun";
					}
				}
				str_repeat_on = repeat_on_param;
				third = " for " + et_after_more_appt.getText().toString() + " sessions";
			}
			else if (rb_on_more_appt.isChecked())
			{
				second = "";
				repeat_on_param = "";
				if (cb_mon.isChecked())
				{
					second = second + "Mon";
					repeat_on_param = repeat_on_param + "Mon";
				}
				if (cb_tue.isChecked())
				{
					if (!cb_mon.isChecked())
					{
						second = second + "Tue";
						repeat_on_param = repeat_on_param + "Tue";
					}
					else
					{
						second = second + ", Tue";
						repeat_on_param = repeat_on_param + ",Tue";
					}

				}
				if (cb_wed.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked())
					{
						second = second + "Wed";
						repeat_on_param = repeat_on_param + "Wed";
					}
					else
					{
						second = second + ", Wed";
						repeat_on_param = repeat_on_param + ",Wed";
					}
				}
				if (cb_thu.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked())
					{
						second = second + "Thu";
						repeat_on_param = repeat_on_param + "Thu";
					}
					else
					{
						second = second + ", Thu";
						repeat_on_param = repeat_on_param + ",Thu";
					}
				}
				if (cb_fri.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked())
					{
						second = second + "Fri";
						repeat_on_param = repeat_on_param + "Fri";
					}
					else
					{
						second = second + ", Fri";
						repeat_on_param = repeat_on_param + ",Fri";
					}
				}
				if (cb_sat.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked()
							&& !cb_fri.isChecked())
					{
						second = second + "Sat";
						repeat_on_param = repeat_on_param + "Sat";
					}
					else
					{
						second = second + ", Sat";
						repeat_on_param = repeat_on_param + ",Sat";
					}
				}
				if (cb_sun.isChecked())
				{
					if (!cb_mon.isChecked() && !cb_tue.isChecked() && !cb_wed.isChecked() && !cb_thu.isChecked()
							&& !cb_fri.isChecked() && !cb_sat.isChecked())
					{
						second = second + "Sun";
						repeat_on_param = repeat_on_param + "Sun";
					}
					else
					{
						second = second + ", Sun";
						repeat_on_param = repeat_on_param + ",Sun";
					}
				}
				str_repeat_on = repeat_on_param;
				// A date end shows the picker's text as is, e.g. "Every Tue until" followed by
				// that date.
				third = " until " + date_on_more_appt.getText().toString();
			}

			str_summary = first + second + third;
			tv_dialog_summary_more_appt.setText("Repeats " + str_summary);
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"getSummaryString()", "None");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Same response as clicking the series box in onClick: ticking shows the summary row and
		// opens the series dialog, unticking hides the row.
		try
		{
			if (isChecked)
			{
				ll_repeat_summary_appt.setVisibility(View.VISIBLE);
				showMoreApptDialog();
			}
			else
			{
				ll_repeat_summary_appt.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			Global_Variable_Methods.inserterror(AppointmentDetails.this, currentDocId, e, "AppointmentDetails",
					"onCheckedChanged()", "None");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Tap in the patients-by-mobile list: the chosen existing patient's id replaces p_id and
		// the appointment is saved right away.
		try
		{
			p_id = patientlist.get(position).getP_Id();
			callAppointmentMethod();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
