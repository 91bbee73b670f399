/*
 * Receives cloud push messages and turns each one into local state changes or a user notification.
 * onMessage reads the key, action and value extras, loads the signed-in doctor ids from the
 * "MyPrefs" preferences and picks one branch by key. Most branches parse value as JSON, check that
 * its doc_parent_id matches the stored ParentId, then write preference flags or rewrite tables
 * through DBHelper. When value names a screen instead, generateNotification chooses the activity
 * to open and posts the notice. Registration callbacks forward the token to ServerUtilities, and
 * error callbacks show a message through CommonUtilities.
 */
package com.talsato;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talsato.activity.Clinic_List_Detail;
import com.talsato.activity.GroupPatientsList;
import com.talsato.activity.Home;
import com.talsato.activity.MyDoctors;
import com.talsato.activity.Preference;
import com.talsato.activity.Profile;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.modules.accounts.Expense_Home;
import com.talsato.modules.accounts.Income_Home;
import com.talsato.modules.appointments.AppointmentDetails;
import com.talsato.modules.appointments.NotifyCalendar;
import com.talsato.modules.patients.AddPatient;
import com.talsato.modules.patients.PatientList;
import com.talsato.modules.reports.ReportHome;
import com.talsato.modules.sms_campaign.SmsMain;
import com.talsato.pojo.AppointmentPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.utility.CommonUtilities;
import com.talsato.utility.ServerUtilities;
import com.talsato.view.Logout;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gcm.GCMBaseIntentService;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each callback catches its own exceptions, so a malformed payload or a failed server call is
 * logged and the service keeps handling later messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	/**
	 * Set to 1 when a version notice is raised; nothing in this class reads it back.
	 */
	static int count=0;
	/**
	 * Static so that the static generateNotification can edit the same preferences; onMessage
	 * assigns it before any notification is built, and the version_upgrade path of
	 * generateNotification depends on that order.
	 */
	public static SharedPreferences PrefsU_Id;
	/**
	 * Opened anew on every message, from that message's context.
	 */
	DBHelper myDb ;
	public GCMIntentService() {
		// Hands the base class the sender id string exactly as given.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {

			ServerUtilities.register(context, registrationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			Log.i(TAG, "Device unregistered");
			ServerUtilities.unregister(context, registrationId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The signed-in account's ids, reloaded from preferences at the start of every message; each
	 * is an empty string when nothing is stored.
	 */
	String doc_id="", doc_parent_id = "", central_doc_id="";

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		try {
			// getExtras() returns null for an intent without extras; the resulting exception is
			// caught at the bottom of this method.
			String key = intent.getExtras().getString("key");
			String action = intent.getExtras().getString("action");
			String value = "";

			if (action != null && action.equalsIgnoreCase("set")) {
				value = intent.getExtras().getString("value");
			}
			if (context != null) {
				PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				 myDb = new DBHelper(context);

				// One editor serves all branches, and each branch applies its own changes.
				SharedPreferences.Editor editor = PrefsU_Id.edit();
				 doc_id = PrefsU_Id.getString("U_Id", "");
				 doc_parent_id = PrefsU_Id.getString("ParentId", "");
				 central_doc_id = PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, "");

				// Subscription renewal: the new expiry date is stored under both keys and every
				// module flag becomes "y", but only when the payload's doc_parent_id equals the
				// stored ParentId, ignoring case.
				if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("expiry_date2")) {

					JSONObject json1 = new JSONObject(value);
					String expiry_date = json1.getString("expiry_date");
					String doc_parent_id1 = json1.getString("doc_parent_id");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {

						editor.putString("Expirydate", expiry_date);
						editor.putString("expiry_date_format", expiry_date);
						editor.putString("Trial", "success");
						editor.putString("Report", "y");
						editor.putString("PatientModule", "y");
						editor.putString("Account", "y");
						editor.putString("Schedule", "y");
						editor.putString("Myworld", "y");
						editor.apply();
					}
				}
				else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("clinics_allowed2")) {

					JSONObject json1 = new JSONObject(value);
					String clinics_allowed = json1.getString("clinics_allowed");
					String doc_parent_id1 = json1.getString("doc_parent_id");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						editor.putString("clinics_allowed", clinics_allowed);
						editor.apply();
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("profile_update")) {
					// Needs no payload and has no parent-id check; it only sets the profile reload
					// flag.
					editor.putString(Global_Variable_Methods.profileReload, "yes");
					editor.apply();
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("clinic_update")) {
					// Sets the reload flag first, then replaces the stored clinics with the
					// payload's cliniclist, filed under the stored doc_id; if value is not JSON,
					// the flag is already applied but the table is untouched.
					editor.putString(Global_Variable_Methods.clinicReload, "yes");
					editor.apply();

					JSONObject json1 = new JSONObject(value);
					 // Deleting before inserting leaves the clinic table holding only the pushed
					 // list.
					 myDb.deleteClinic();
					myDb.insertClinic(doc_id, json1.getJSONArray("cliniclist").toString());

				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("allow_multi_lang")) {

					JSONObject json1 = new JSONObject(value);
					String allow_multi_lang = json1.getString("allow_multi_lang");
					String doc_parent_id1 = json1.getString("doc_parent_id");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						editor.putString(Global_Variable_Methods.allow_multi_lang, allow_multi_lang);
						editor.apply();
					}


				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("subdoctorlist_off")) {

					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					// This local doc_id comes from the payload and shadows the field, so the
					// delete below targets the doctor named in the message, not the signed-in one.
					String doc_id = json1.getString("doc_id");
					JSONArray array1 = json1.getJSONArray("subdoctorlist");

					Gson gson = new Gson();
					Type typedoctorList = new TypeToken<List<DoctorPojo>>() {
					}.getType();
					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						myDb.deleteSubDoctorSingle(doc_id);

						if (!TextUtils.isEmpty(array1.toString())) {
							List<DoctorPojo> doctorList = gson.fromJson(array1.toString(), typedoctorList);

							if (doctorList != null && doctorList.size() != 0) {
								for (int i1 = 0; i1 < doctorList.size(); i1++) {
									myDb.insertSubDoctors(doctorList.get(i1).getDoc_Id(), doctorList.get(i1).getDoc_First_Name(), doctorList.get(i1).getDoc_Last_Name(), doctorList.get(i1).getClinic_id());
								}
							}
						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("patient_update")) {

					// Removes the patient whose id is the payload's p_id, then inserts the pushed
					// patientlist under the signed-in doc_id.
					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					JSONArray array1 = json1.getJSONArray("patientlist");
					Gson gson = new Gson();
					Type typeuserList = new TypeToken<List<PatientPojo>>() {
					}.getType();
					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						myDb.deletePatientSingle(String.valueOf((json1.getString("p_id"))));


						if (!TextUtils.isEmpty(array1.toString())) {
							List<PatientPojo> userList = gson.fromJson(array1.toString(), typeuserList);

							if (userList != null && userList.size() > 0) {
								for (int i1 = 0; i1 < userList.size(); i1++) {
									myDb.insertPatientsBulk(doc_id, userList);
								}
							}

						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("patientlist_update")) {

					// Only resets the loaded flag to "n"; no parent-id check and no table change.
					editor.putString("isPatientLoaded", "n");
					editor.apply();
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("current_patientlist_update")) {
					editor.putString("isCurrentPatientLoaded", "n");
					editor.apply();
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("languages")) {
					// Adds each language in languagelist under the signed-in doc_id; no rows are
					// deleted first, so a repeated push calls insertLanguages again for the same
					// ids.
					JSONObject json1 = new JSONObject(value);
					JSONArray array1 = json1.getJSONArray("languagelist");
					String doc_parent_id1 = json1.getString("doc_parent_id");
					Gson gson = new Gson();
					Type typelanguageList = new TypeToken<List<LanguagePojo>>() {
					}.getType();

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {

						if (!TextUtils.isEmpty(array1.toString())) {
							List<LanguagePojo> languageList = gson.fromJson(array1.toString(), typelanguageList);
							for (int i1 = 0; i1 < languageList.size(); i1++) {
								myDb.insertLanguages(doc_id, languageList.get(i1).getLang_id(), languageList.get(i1).getLanguage(),
										languageList.get(i1).getLang_code());
							}
						}

					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("rating_dialog")) {

					// The notification text is rating_title, and the action passed is the key
					// itself, which generateNotification does not list, so a tap opens Home; the
					// title and message are stored with showRateDialog set to "y".
					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					String rating_title = json1.getString("rating_title");
					String rating_message = json1.getString("rating_message");
					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						generateNotification(context, rating_title, key, intent.getExtras());
						editor.putString("showRateDialog", "y");
						editor.putString("rating_title", rating_title);
						editor.putString("rating_message", rating_message);
						editor.apply();
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("version_upgrade")) {

					// Acts only when app_version is stored and differs from version_upgrade. With
					// stored flag "xx" (the default) and pushed flag "f1", it notifies and stores
					// "f1" with the dialog flag "y"; the same push again finds "f1" equal and
					// resets to "xx" and "n", so a third identical push notifies again.
					JSONObject json1 = new JSONObject(value);

					String version_upgrade = json1.getString("version_upgrade");
					String version_flag = json1.getString("version_flag");
					String version_msg = json1.getString("version_msg");
					String doc_parent_id1 = json1.getString("doc_parent_id");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						if (PrefsU_Id.contains("app_version")) {
							String presentVersion = PrefsU_Id.getString("app_version", "");

							if (!presentVersion.equalsIgnoreCase(version_upgrade)) {

								String version_flag1 = PrefsU_Id.getString("version_flag", "xx");
								if (!version_flag1.equalsIgnoreCase(version_flag)) {
									count = 1;
									// generateNotification applies its own reset of these three
									// keys first; the apply below comes after it, so its values
									// are the ones left in preferences.
									generateNotification(context, "New version available", key, intent.getExtras());
									editor.putString("version_upgrade_dialog", "y");
									editor.putString("version_flag", version_flag);
									editor.putString("version_msg", version_msg);
									editor.apply();
								} else {
									editor.putString("version_upgrade_dialog", "n");
									editor.putString("version_flag", "xx");
									editor.putString("version_msg", "");
									editor.apply();
								}
							}
						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("appts_list_update")) {

					// With callphp "y", appointments are only marked not loaded, without any
					// parent-id check; otherwise appointmentlist is written to the table when the
					// parent id matches.
					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					String callphp = json1.getString("callphp");

					if (callphp.equalsIgnoreCase("y")) {
						editor.putString("isAppointmentLoaded", "n");
						editor.apply();
					} else {
						JSONArray array1 = json1.getJSONArray("appointmentlist");
						Gson gson = new Gson();
						Type typeAppointmentList = new TypeToken<List<AppointmentPojo>>() {
						}.getType();

						if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {

							if (!TextUtils.isEmpty(array1.toString())) {
								List<AppointmentPojo> appointmentList = gson.fromJson(array1.toString(), typeAppointmentList);

								myDb.createAppointmentTable();
								myDb.insertAppointmentBulk(appointmentList);
							}
						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("appt_update")) {

					// getString throws on a missing key, so all three ids must be present even
					// when empty. Exactly one delete runs, chosen in the order series_id, app_id,
					// sch_id: series_id "" with app_id "42" deletes by app id with type "a" and
					// ignores sch_id. The pushed list is then inserted, so an update is a delete
					// plus a re-insert.
					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					String app_id = json1.getString("app_id");
					String sch_id = json1.getString("sch_id");
					String series_id = json1.getString("series_id");

					JSONArray array1 = json1.getJSONArray("appointmentlist");
					Gson gson = new Gson();
					Type typeAppointmentList = new TypeToken<List<AppointmentPojo>>() {
					}.getType();

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						if (!TextUtils.isEmpty(series_id)) {
							myDb.deleteAppointmentBySeriesId(series_id);
						} else if (!TextUtils.isEmpty(app_id)) {
							myDb.deleteAppointmentByAppId(app_id, "a");
						} else if (!TextUtils.isEmpty(sch_id)) {
							myDb.deleteAppointmentByAppId(sch_id, "s");
						}

						if (!TextUtils.isEmpty(array1.toString())) {
							List<AppointmentPojo> appointmentList = gson.fromJson(array1.toString(), typeAppointmentList);
							myDb.insertAppointmentBulk(appointmentList);
						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("treatment_update")) {
					// Inserts each pushed treatment field by field after createTreatmentTable;
					// nothing is deleted first, and an empty list leaves the table as it is.
					JSONObject json1 = new JSONObject(value);
					JSONArray array1 = json1.getJSONArray("treatmentlist");
					String doc_parent_id1 = json1.getString("doc_parent_id");
					Gson gson = new Gson();
					Type typeTreatmentList = new TypeToken<List<TreatmentPojo>>() {
					}.getType();

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {

						if (!TextUtils.isEmpty(array1.toString())) {
							List<TreatmentPojo> treatmentList = gson.fromJson(array1.toString(), typeTreatmentList);

							if (treatmentList != null && treatmentList.size() != 0) {
								myDb.createTreatmentTable();
								for (int i1 = 0; i1 < treatmentList.size(); i1++) {
									myDb.insertTreatment(treatmentList.get(i1).getCli_name(), treatmentList.get(i1).getClinic_id(),
											treatmentList.get(i1).getDoc_id(), treatmentList.get(i1).getParent_doc_id(),
											treatmentList.get(i1).getId(), treatmentList.get(i1).getTreatment_name(),
											treatmentList.get(i1).getAmount(), treatmentList.get(i1).getDental_chart(),
											treatmentList.get(i1).getCreation_date(), treatmentList.get(i1).getModified_date());
								}
							}
						}
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("offline_appt")) {
					// appointmentlist must be present for getJSONArray to succeed, though only
					// offline_appt decides the outcome: "n" sets both flags to "n", and any other
					// value creates the appointment table and sets isApptPhpCalled to "y".
					// isAppointmentLoaded becomes "n" either way.
					JSONObject json1 = new JSONObject(value);

					String doc_parent_id1 = json1.getString("doc_parent_id");
					String offline_appt = json1.getString("offline_appt");
					JSONArray array1 = json1.getJSONArray("appointmentlist");
					Gson gson = new Gson();
					Type typeAppointmentList = new TypeToken<List<AppointmentPojo>>() {
					}.getType();


					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						if (offline_appt.equalsIgnoreCase("n")) {
							editor.putString("isAppointmentLoaded", "n");
							editor.putString("isApptPhpCalled", "n");
						} else {
							myDb.createAppointmentTable();

							editor.putString("isAppointmentLoaded", "n");
							editor.putString("isApptPhpCalled", "y");
						}
						editor.apply();
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("offline_patient")) {
					// "n" removes isPatientLoaded so it reads as unset, and any other value marks
					// patients loaded; offline_patient records the choice.
					JSONObject json1 = new JSONObject(value);

					String doc_parent_id1 = json1.getString("doc_parent_id");
					String offline_patient = json1.getString("offline_patient");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {
						if (offline_patient.equalsIgnoreCase("n")) {
							editor.remove("isPatientLoaded");
							editor.putString("offline_patient", "n");
						} else {
							editor.putString("isPatientLoaded", "y");
							editor.putString("offline_patient", "y");
						}
						editor.apply();
					}
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("switch_url")) {
					// Overwrites the stored url with the pushed one; there is no parent-id check.
					JSONObject json1 = new JSONObject(value);
					String url = json1.getString("switch_url");
					editor.putString("url", url);
					editor.apply();
				} else if (key != null && PrefsU_Id != null && key.equalsIgnoreCase("logout")) {
					// Logs out only when both the parent id and the doc_id match the signed-in
					// user; without internet a short toast is shown and no logout is attempted.
					JSONObject json1 = new JSONObject(value);
					String doc_parent_id1 = json1.getString("doc_parent_id");
					String doc_id1 = json1.getString("doc_id");
					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)) {

						if (doc_id.equalsIgnoreCase(doc_id1)) {
							if (Global_Variable_Methods.checkinternet(context)) {
								Logout l = new Logout();
								l.logout(context, doc_id);

							} else {
								Toast.makeText(context, "Please check internet connection...", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else if(key != null && PrefsU_Id != null && key.equalsIgnoreCase("access")){
					// For a matching parent id, sends a local broadcast with action "broadcast" to
					// receivers registered in this app and sets the call_access flag to "y".
					JSONObject json1 = new JSONObject(value);

					String doc_parent_id1 = json1.getString("doc_parent_id");

					if (doc_parent_id.equalsIgnoreCase(doc_parent_id1)){
						Intent intent1 = new Intent("broadcast");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
						editor.putString(Global_Variable_Methods.call_access, "y");
						editor.apply();
					}


				}else if (value != null && key != null && PrefsU_Id != null && (value.equalsIgnoreCase("appts") || value.equalsIgnoreCase("redirect_home")
						|| value.equalsIgnoreCase("redirect_group") || value.equalsIgnoreCase("redirect_add_appt") ||
						value.equalsIgnoreCase("redirect_patient_list") || value.equalsIgnoreCase("redirect_add_patient") ||
						value.equalsIgnoreCase("redirect_profile") || value.equalsIgnoreCase("redirect_preference") ||
						value.equalsIgnoreCase("redirect_sms") || value.equalsIgnoreCase("redirect_income") ||
						value.equalsIgnoreCase("redirect_expense") || value.equalsIgnoreCase("redirect_clinic")
						|| value.equalsIgnoreCase("redirect_doctor") || value.equalsIgnoreCase("redirect_report"))) {

					generateNotification(context, key, value, intent.getExtras());
				}
			}
		} catch (Exception e) {
			// Any failure, including a JSON parse error from a malformed value, is reported to
			// Crashlytics and the rest of the message is dropped; preference changes already
			// applied stay.
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		try {
			Log.i(TAG, "Received deleted messages notification");
			// notifies user
			String message = getString(R.string.gcm_deleted, total);
			CommonUtilities.displayMessage(context, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		try {
			Log.i(TAG, "Received error: " + errorId);
			CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		boolean fl = false;
		try {

			Log.i(TAG, "Received recoverable error: " + errorId);
			CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
			fl = super.onRecoverableError(context, errorId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fl;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void generateNotification(Context context, String message, String action, Bundle extras) {
		try {
			int icon = R.drawable.app_icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(icon, message, when);

			String title = context.getString(R.string.app_name);

			Intent notificationIntent = null;
			if (action.equalsIgnoreCase("appts")) {
				notificationIntent = new Intent(context, NotifyCalendar.class);
			} else if (action.equalsIgnoreCase("redirect_home")) {
				notificationIntent = new Intent(context, Home.class);
			} else if (action.equalsIgnoreCase("redirect_patient_list")) {
				notificationIntent = new Intent(context, PatientList.class);
				notificationIntent.putExtra("Edit", "n");
			} else if (action.equalsIgnoreCase("redirect_add_patient")) {
				notificationIntent = new Intent(context, AddPatient.class);
				notificationIntent.putExtra("Edit", "n");
			} else if (action.equalsIgnoreCase("redirect_add_appt")) {
				notificationIntent = new Intent(context, AppointmentDetails.class);
				notificationIntent.putExtra("patient", "n");
			} else if (action.equalsIgnoreCase("redirect_profile")) {
				notificationIntent = new Intent(context, Profile.class);
			} else if (action.equalsIgnoreCase("redirect_group")) {
				notificationIntent = new Intent(context, GroupPatientsList.class);
				// Forwards every extra from the push to the group screen.
				notificationIntent.putExtras(extras);
			} else if (action.equalsIgnoreCase("redirect_preference")) {
				notificationIntent = new Intent(context, Preference.class);
			} else if (action.equalsIgnoreCase("redirect_sms")) {
				notificationIntent = new Intent(context, SmsMain.class);
			} else if (action.equalsIgnoreCase("redirect_income")) {
				notificationIntent = new Intent(context, Income_Home.class);
			} else if (action.equalsIgnoreCase("redirect_expense")) {
				notificationIntent = new Intent(context, Expense_Home.class);
			} else if (action.equalsIgnoreCase("redirect_report")) {
				notificationIntent = new Intent(context, ReportHome.class);
			} else if (action.equalsIgnoreCase("redirect_clinic")) {
				notificationIntent = new Intent(context, Clinic_List_Detail.class);
			} else if (action.equalsIgnoreCase("redirect_doctor")) {
				notificationIntent = new Intent(context, MyDoctors.class);
			} else if (action.equalsIgnoreCase("version_upgrade")) {
				// Clears the upgrade dialog state and opens this package's store page through
				// ACTION_VIEW; it needs PrefsU_Id to have been set by onMessage.
				SharedPreferences.Editor editor = PrefsU_Id.edit();
				editor.putString("version_upgrade_dialog", "n");
				editor.putString("version_flag", "xx");
				editor.putString("version_msg", "");
				editor.apply();

				final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
				notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			} else {
				notificationIntent = new Intent(context, Home.class);
			}
			// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target
			// activity to the front instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


			@SuppressWarnings("deprecation")
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(context);

			builder.setAutoCancel(false);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setStyle(new Notification.BigTextStyle().bigText(message));
			builder.setSmallIcon(R.drawable.app_icon);
			builder.setContentIntent(intent);
			builder.setOngoing(false);

			builder.build();
			// The notification is taken from the builder and then adjusted through its public
			// fields below.
			notification = builder.getNotification();
			try {
				// Plays the default notification tone directly; a failure here is caught on its
				// own, so the notification is still posted.
				Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification1);
				r.play();

			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}

			// Set after building, so the notification is dismissed on tap despite
			// setAutoCancel(false) above.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.priority |= Notification.PRIORITY_HIGH;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			if (notificationManager != null) {
				// With the fixed id 0, each new notification replaces the one still shown.
				notificationManager.notify(0, notification);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
}
