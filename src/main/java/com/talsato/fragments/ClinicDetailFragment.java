/*
 * Shows and saves the details of one clinic, or of one department when the stored polyclinic flag
 * is "y" and the clinic id differs from its parent id. Arguments read in onCreateView choose edit
 * or add mode. In edit mode the current details are fetched and filled into the form. The save
 * button validates the form and posts it, and sendData handles the reply by refreshing the local
 * clinic list, shared defaults and preferences and then notifying the host activity. The map icon
 * leads through a GPS check and a location permission request to a place picker, whose chosen
 * address is split into the address fields. The preferences handle ClinicUpdateNew.PrefsU_Id is
 * assigned in bindViews and read by the later methods, so views must be bound before a save or a
 * reply is handled.
 */
package com.talsato.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.AddDepartment;
import com.talsato.activity.ClinicUpdateNew;
import com.talsato.activity.Clinic_List_Detail;
import com.talsato.activity.Home;
import com.talsato.activity.SettingActivity;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.Logout;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the callback for its own API requests through sendData, and as the click listener for
 * the save button and the map icon.
 */
public class ClinicDetailFragment extends Fragment implements OnDataSendToActivity, android.view.View.OnClickListener {
    /**
     * The argument value "y" selects edit mode: details are loaded on bind, save asks for
     * confirmation first and the request uses update-clinic; any other value adds a clinic. It
     * stays null when the argument is absent.
     */
    private String isEdit;
    /**
     * Id of the clinic shown, sent when loading and updating; in polyclinic mode its comparison
     * with clinic_parent_id decides whether the department or the clinic layout is used.
     */
    private String clinic_id;
    AutoCompleteTextView autoCompView;
    AutoCompleteTextView location;
    LinearLayout ll_address;
    ScrollView sv;
    EditText cli_name, cli_phone, cli_phone2, cli_address;
    EditText cli_pincode;
    AutoCompleteTextView cli_city;
    EditText cli_state;
    Button btn_save;
    private DBHelper mydb;
    /**
     * Filled from the details response; only its first entry is used to fill the form.
     */
    private List<ClinicPojo> clinicDetailsList;
    /**
     * Parsed from the cliniclist array of a successful save reply; its ids and first entry become
     * the shared defaults.
     */
    private List<ClinicPojo> clinicList;
    ImageView iv_map;
    /**
     * Request code passed when launching the place picker and matched in onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 1;
    /**
     * User id read from U_Id in bindViews; it is the owner of the stored clinic list and the user
     * recorded with logged errors.
     */
    private String S1;
    public static String URL1 = null;
    /**
     * Name of the preferences file whose regId value is sent as the gcm parameter in both the save
     * and the access requests.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Places client built in onCreate, connected on attach if it already exists and disconnected
     * on detach and destroy; the current place is queried through it before the picker opens.
     */
    private GoogleApiClient mClient;
    /**
     * Both are read in bindViews and compared, ignoring case, to decide whether the save button is
     * shown.
     */
    private String parentdoc, Subdoc;
    TextInputLayout department_name, clinic_name;
    EditText tv_department_name;
    /**
     * Stays empty when the argument is missing; with the polyclinic flag "y", a clinic_id equal to
     * this value marks a top-level clinic, and any other id marks a department.
     */
    private String clinic_parent_id = "";
    /**
     * Set by loaded details or the place picker. They are sent as cli_lat/cli_long on every save
     * and are 0 when neither has set them.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Device id read in callAccessMethod and sent as the imei parameter; it stays empty when no id
     * can be read.
     */
    private String imei = "";

    /**
     * Builds a separate fragment that carries the given arguments; the instance this is called on
     * is not changed, and the arguments are read later by readBundle.
     */
    public ClinicDetailFragment newInstance(Bundle args) {
        ClinicDetailFragment fragment = new ClinicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the host screen's title to Details when this page's visibility changes; the
     * ClinicUpdateNew title view is used if set, otherwise the AddDepartment one, and nothing
     * happens when both are null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (ClinicUpdateNew.textView == null) {
            if (AddDepartment.textViewDepartment != null)
                AddDepartment.textViewDepartment.setText("Details");
        } else {
            ClinicUpdateNew.textView.setText("Details");
        }

    }

    /**
     * Copies only the keys that are present, so a missing isEdit or clinic_id stays null and a
     * missing clinic_parent_id keeps its empty default; a null bundle changes nothing.
     */
    public void readBundle(Bundle bundle) {

        if (bundle != null) {

            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getString("isEdit");
            }
            if (bundle.containsKey("clinic_id")) {
                clinic_id = bundle.getString("clinic_id");
            }
            if (bundle.containsKey("clinic_parent_id")) {
                clinic_parent_id = bundle.getString("clinic_parent_id");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is only built here; the place calls later in this class depend on it.
        mClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_clinic__info, container, false);
        // Must run before bindViews, which reads isEdit and clinic_id while choosing the layout
        // and deciding whether to load details.
        readBundle(getArguments());
        bindViews(v);
        return v;
    }

    /**
     * Finds the views, chooses which fields are visible, attaches listeners and starts the details
     * request in edit mode. Any exception, such as a null isEdit or clinic_id, is logged and ends
     * the method early, which skips the steps after it.
     */
    public void bindViews(View view) {
        try {
            ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
            btn_save = (Button) view.findViewById(R.id.btn_save);
            btn_save.setText("Save");
            btn_save.setOnClickListener(this);
            btn_save.setTransformationMethod(null);
            // Assigns the shared preferences handle that Validate, callSaveClinicMethod,
            // callAccessMethod and sendData read afterwards.
            ClinicUpdateNew.PrefsU_Id = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            S1 = ClinicUpdateNew.PrefsU_Id.getString("U_Id", "");
            parentdoc = ClinicUpdateNew.PrefsU_Id.getString("U_Id", "");
            Subdoc = ClinicUpdateNew.PrefsU_Id.getString("SUBDOC", "");
            Subdoc = Subdoc.trim();
            // The save button is shown only when the trimmed SUBDOC value equals the U_Id value
            // ignoring case; otherwise the form can be viewed but not saved.
            if (Subdoc.equalsIgnoreCase(parentdoc)) {
                btn_save.setVisibility(View.VISIBLE);
            } else {
                btn_save.setVisibility(View.GONE);
            }

            sv = (ScrollView) view.findViewById(R.id.scrollli);
            iv_map = (ImageView) view.findViewById(R.id.iv_map);
            iv_map.setOnClickListener(this);
            clinic_name = (TextInputLayout) view.findViewById(R.id.clinic_name);
            cli_name = (EditText) view.findViewById(R.id.cli_name);
            department_name = (TextInputLayout) view.findViewById(R.id.department_name);
            tv_department_name = (EditText) view.findViewById(R.id.tv_department_name);
            cli_address = (EditText) view.findViewById(R.id.cli_address);
            autoCompView = (AutoCompleteTextView) view.findViewById(R.id.cli_landmark);
            cli_phone = (EditText) view.findViewById(R.id.cli_phone);
            cli_phone2 = (EditText) view.findViewById(R.id.cli_phone2);
            cli_city = (AutoCompleteTextView) view.findViewById(R.id.cli_city);
            location = (AutoCompleteTextView) view.findViewById(R.id.location);
            cli_state = (EditText) view.findViewById(R.id.cli_state);
            cli_pincode = (EditText) view.findViewById(R.id.cli_pincode);
            // With the polyclinic flag "y", a department (clinic_id differing from
            // clinic_parent_id) shows only the department name field, and the address block and
            // clinic name are hidden. Without the flag, only the address block is made visible and
            // the name fields keep their layout visibility.
            if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                if (!clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                    ll_address.setVisibility(View.GONE);
                    clinic_name.setVisibility(View.GONE);
                    department_name.setVisibility(View.VISIBLE);
                } else {
                    ll_address.setVisibility(View.VISIBLE);
                    clinic_name.setVisibility(View.VISIBLE);
                    department_name.setVisibility(View.GONE);
                }

            } else {
                ll_address.setVisibility(View.VISIBLE);
            }

            // Each watcher on a form field clears that field's error as soon as its text changes,
            // so messages set by Validate disappear once the user edits the field.
            cli_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cli_name.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            tv_department_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    tv_department_name.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cli_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cli_address.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            location.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    location.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cli_pincode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cli_pincode.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cli_city.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cli_city.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cli_state.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    cli_state.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            autoCompView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    autoCompView.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Details are fetched only in edit mode; the reply fills the form through sendData
            // under the details flag.
            if (isEdit.equalsIgnoreCase("y")) {
                callGetClinicDetailsMethod();
            }
            // Hides the soft keyboard if a view in the activity holds focus, so the form opens
            // without the keyboard covering it.
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Errors are logged with the user id and a label for this method instead of being
            // shown to the user.
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Update", "bindViews()", "None");
        }
    }

    /**
     * Requests the stored data for clinic_id with the get-clinic-data action; without a connection
     * only a toast is shown and the form stays empty.
     */
    private void callGetClinicDetailsMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                HashMap<String, String> AccessList = new HashMap<String, String>();
                AccessList.put("clinic_id", clinic_id);
                AccessList.put("action", "get-clinic-data");
                // Passing this makes sendData receive the reply, and the details flag selects the
                // branch that fills the form.
                new GetResponseFromAPI(getActivity(), this, "clinic_map_update.php", AccessList, "details", true).execute();
            } else {
                Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "clinic_map_update", "callGetClinicDetailsMethod()", "None");
        }
    }

    /**
     * Refreshes the doctor's access status on the server with the stored ids, the push
     * registration id, the app version and the device id. It is called after a successful save
     * when the previous screen was Home or SettingActivity.
     */
    private void callAccessMethod() {
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            // When the phone state permission is missing on API 23 or later, it is requested with
            // code 12, and a denial is handled in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {

                    if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                            ) {
                        ArrayList<String> permissionList = new ArrayList<>();
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.READ_PHONE_STATE);
                        }

                        String[] permissionArray = new String[permissionList.size()];
                        int i = 0;
                        for (String str : permissionList) {
                            permissionArray[i] = str;
                            i++;
                        }
                        requestPermissions(permissionArray, 12);

                    } else {
                        if (telephonyManager != null && telephonyManager.getDeviceId() != null)
                            imei = telephonyManager.getDeviceId();
                    }
                }
            }
            // The device id is read again after the permission branch; a non-null id replaces the
            // empty default.
            if (telephonyManager != null && telephonyManager.getDeviceId() != null)
                imei = telephonyManager.getDeviceId();

            final SharedPreferences prefs = getActivity().getSharedPreferences(
                    PREFERENCES, Context.MODE_PRIVATE);
            HashMap<String, String> AccessList = new HashMap<String, String>();
            AccessList.put("type", "change_status");
            // The user id, reference id and user type all come from the shared preferences handle,
            // with an empty string when a key is absent.
            AccessList.put("doc_id", ClinicUpdateNew.PrefsU_Id.getString("U_Id", ""));
            AccessList.put("ref_id", ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            AccessList.put("user_type", ClinicUpdateNew.PrefsU_Id.getString("usertype", ""));
            AccessList.put("gcm", prefs.getString("regId", ""));
            AccessList.put("version", Global_Variable_Methods.version);
            AccessList.put("source", "mobile");
            AccessList.put("imei", imei);
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                // Unlike the other two requests in this class, this call passes no listener
                // argument; it is tagged with the access flag.
                new GetResponseFromAPI(getActivity(), "doctor_status.php", AccessList, "access", true).execute();
            } else {
                Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Home", "callAccessMethod()", "None");
        }
    }

    /**
     * Handles every API reply for this fragment. The JSON must hold resp_status and resp_message,
     * and only a status of "1" is acted on. Flag selects the branch: update for save replies,
     * details for loaded data and access for status refreshes. Any parsing failure, such as a
     * missing key or an empty array, is logged with the last argument "yes".
     */
    @Override
    public void sendData(String response, String Flag) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            String resp_message = jsonObject.getString("resp_message");
            Gson gson = new Gson();
            Type type = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            if (resp_status.equalsIgnoreCase("1")) {
                if (Flag.equalsIgnoreCase("update")) {
                    // Marks the clinic list screen for reload so that it shows the saved data.
                    Clinic_List_Detail.isReload = true;
                    // The access refresh runs only when the recorded origin is Home or
                    // SettingActivity; the origin is then set to this activity, so a second save
                    // from the same screen skips the refresh.
                    if (Global_Variable_Methods.getComingFromThisActivity() instanceof Home || Global_Variable_Methods.getComingFromThisActivity()instanceof SettingActivity) {

                        callAccessMethod();
                        Global_Variable_Methods.setComingFromThisActivity(getActivity());
                    }

                    // This local clinic_id, taken from the reply, hides the field, so the
                    // department test further down compares the server's id with clinic_parent_id.
                    String clinic_id = jsonObject.getString("clinic_id");
                    String map_id = jsonObject.getString("map_id");
                    // The local clinic table is cleared and replaced with the raw cliniclist JSON
                    // under the current user id.
                    mydb = new DBHelper(getActivity());
                    mydb.deleteClinic();
                    mydb.insertClinic(S1, jsonObject.getJSONArray("cliniclist").toString());
                    clinicList = gson.fromJson(jsonObject.getJSONArray("cliniclist").toString(), type);
                    // An empty or missing list leaves the shared defaults and the stored clinicIds
                    // as they were.
                    if (clinicList == null || clinicList.size() == 0) {

                    } else {
                        if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            // The "All" label used by other screens depends on the polyclinic
                            // flag: departments for a polyclinic, clinics otherwise.
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Departments";
                            Global_Variable_Methods.clinic_nameforSMS = "All Departments";
                            Global_Variable_Methods.clinic_nameforReport = "All Departments";
                        } else {
                            Global_Variable_Methods.clinic_nameforpatientDetail = "All Clinics";
                            Global_Variable_Methods.clinic_nameforSMS = "All Clinics";
                            Global_Variable_Methods.clinic_nameforReport = "All Clinics";
                        }

                        // Joins the clinic ids with commas and no spaces; for example ids 5, 9 and
                        // 12 give "5,9,12", and a single id 7 gives "7".
                        String ids = "";
                        String abc;
                        for (int i = 0; i < clinicList.size(); i++) {

                            abc = clinicList.get(i).getCli_id();
                            if (TextUtils.isEmpty(ids)) {
                                ids = ids + abc;
                            } else {
                                ids = ids + "," + abc;
                            }
                        }

                        // The first clinic in the reply becomes the default, with backticks in its
                        // name shown as apostrophes.
                        Global_Variable_Methods.defaultclinicid = clinicList.get(0).getCli_id();
                        Global_Variable_Methods.defaultclinicname = clinicList.get(0).getCli_name().replace("`", "'");

                        // The id list and the defaults are written to preferences as well as to
                        // the shared fields, so they survive a restart.
                        SharedPreferences.Editor E = ClinicUpdateNew.PrefsU_Id.edit();
                        E.putString("clinicIds", ids);
                        E.putString("defaultclinicname", Global_Variable_Methods.defaultclinicname);
                        E.putString("defaultclinicid", Global_Variable_Methods.defaultclinicid);
                        E.apply();
                        Global_Variable_Methods.clinic_idforpatientDetail = ids;
                    }
                    // The host that receives the saved clinic_id and map_id depends on the same
                    // department test as the layout: AddDepartment for a department,
                    // ClinicUpdateNew otherwise.
                    if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        AddDepartment.onSaveButtonClick(clinic_id, map_id);
                    } else {
                        ClinicUpdateNew.onSaveButtonClick(clinic_id, map_id);
                    }
                    // The profile and the success toast are handled only for a logged-in user,
                    // that is, when the U_Id key exists.
                    if (ClinicUpdateNew.PrefsU_Id.contains("U_Id")) {
                        SharedPreferences.Editor E = ClinicUpdateNew.PrefsU_Id.edit();
                        // Profile values c, p and y are each stored as y; any other value is left
                        // unchanged.
                        if (ClinicUpdateNew.PrefsU_Id.getString("Profile", "").equalsIgnoreCase("c")) {
                            E.putString("Profile", "y");
                        } else if (ClinicUpdateNew.PrefsU_Id.getString("Profile", "").equalsIgnoreCase("c")) {
                            E.putString("Profile", "y");
                        } else if (ClinicUpdateNew.PrefsU_Id.getString("Profile", "").equalsIgnoreCase("p")) {
                            E.putString("Profile", "y");
                        } else if (ClinicUpdateNew.PrefsU_Id.getString("Profile", "").equalsIgnoreCase("y")) {
                            E.putString("Profile", "y");
                        }
                        E.apply();
                        Toast.makeText(getActivity(), "Updated successfully", Toast.LENGTH_SHORT).show();
                    }

                } else if (Flag.equalsIgnoreCase("details")) {
                    // Only the first details entry is used; an empty array throws here and is
                    // logged by the outer catch.
                    clinicDetailsList = gson.fromJson(jsonObject.getJSONArray("clinic_details").toString(), type);
                    ClinicPojo clinic_details = clinicDetailsList.get(0);
                    // The name goes to the department field or the clinic field by the same test
                    // that chose the visible layout in bindViews.
                    if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        tv_department_name.setText(clinic_details.getCli_name().replace("`", "'"));
                    } else {
                        cli_name.setText(clinic_details.getCli_name().replace("`", "'"));
                    }

                    cli_address.setText(clinic_details.getCli_address1());
                    cli_city.setText(clinic_details.getCli_city());
                    cli_phone.setText(clinic_details.getCli_phone_nbr1());
                    cli_pincode.setText(clinic_details.getCli_pin_code());
                    cli_state.setText(clinic_details.getCli_state());
                    autoCompView.setText(clinic_details.getCli_landmark());
                    location.setText(clinic_details.getCli_location());
                    // A stored second phone of "0" is shown as an empty field.
                    if (clinic_details.getCli_phone_nbr2().equalsIgnoreCase("0")) {
                        cli_phone2.setText("");
                    } else {
                        cli_phone2.setText(clinic_details.getCli_phone_nbr2());
                    }
                    // A null coordinate is read as 0; a non-numeric one throws and is logged,
                    // which leaves the later fields unfilled.
                    latitude = Double.parseDouble(clinic_details.getCli_lat() == null ? "0" : clinic_details.getCli_lat());
                    longitude = Double.parseDouble(clinic_details.getCli_long() == null ? "0" : clinic_details.getCli_long());

                } else if (Flag.equalsIgnoreCase("access")) {
                    // Access replies carry doctor records; only the first one is read.
                    Type type1 = new TypeToken<List<DoctorPojo>>() {
                    }.getType();
                    SharedPreferences.Editor E = ClinicUpdateNew.PrefsU_Id.edit();
                    ArrayList<DoctorPojo> docDetail = gson.fromJson(jsonObject.getJSONArray("access_details").toString(), type1);
                    // The plan, expiry and status values are applied before the status check, so
                    // they are stored even when the user is logged out next.
                    E.putString(Global_Variable_Methods.call_access, "n");
                    E.putString(Global_Variable_Methods.Paystatus, docDetail.get(0).getDoc_paystatus());
                    E.putString("Trial", docDetail.get(0).getDoc_paystatus());
                    E.putString("Expirydate", docDetail.get(0).getExpiry_date());
                    E.putString("expiry_date_format", docDetail.get(0).getExpiry_date_format());
                    E.putString(Global_Variable_Methods.expirydaycount, docDetail.get(0).getExpirydaycount());
                    E.putString(Global_Variable_Methods.doc_status, docDetail.get(0).getDoc_status());
                    E.putString(Global_Variable_Methods.multiple_accounts, docDetail.get(0).getMultiple_accounts());
                    E.apply();
                    // Any status other than "active", ignoring case, logs the user out.
                    if (!docDetail.get(0).getDoc_status().equalsIgnoreCase("active")) {
                        Logout logoutHelper = new Logout();
                        logoutHelper.logout(getActivity(), ClinicUpdateNew.PrefsU_Id.getString("U_Id", ""));
                    } else {
                        // For an active user the module access flags and the current time are
                        // stored; SMS and add-visit values are trimmed first.
                        E.putString("PatientModule", docDetail.get(0).getA_Patient());
                        E.putString("DoctorModule", docDetail.get(0).getA_Profile());
                        E.putString("Schedule", docDetail.get(0).getA_Schedule());
                        E.putString("Sms", docDetail.get(0).getSms().trim());
                        E.putString("Account", docDetail.get(0).getA_Accounts());
                        E.putString("Report", docDetail.get(0).getA_Reports());
                        E.putString("access_billing", docDetail.get(0).getAccess_billing());
                        E.putString("AddVisit", docDetail.get(0).getAdd_visit().trim());
                        E.putString(Global_Variable_Methods.calendar_all_clinics, docDetail.get(0).getCalendar_all_clinics());
                        E.putString(Global_Variable_Methods.access_date, Now.now());
                        E.putString(Global_Variable_Methods.call_access, "n");
                        E.apply();
                    }

                }

            }

        } catch (Exception e) {

            // The last argument differs from the other error logs in this class.
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Update", "sendData()", "yes");

        }
    }

    /**
     * Marks every empty required field with an error message and returns false if any check
     * failed, so several messages can show at once. Department mode requires only the department
     * name; clinic mode checks the name, phone, address, city, location, pincode, landmark and
     * state. An exception during the checks is logged, and the method then returns true.
     */
    public boolean Validate() {
        try {
            int ErrorFound = 0;

            // Same department test as in bindViews; the second phone is never required.
            if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                if (tv_department_name.getText().toString().trim().length() == 0) {
                    tv_department_name.setError("Please Enter Department Name");
                    ErrorFound = 1;
                }
            } else {
                if (cli_name.getText().toString().trim().length() == 0) {
                    cli_name.setError("Please Enter Clinic Name");
                    ErrorFound = 1;
                }
                if (cli_phone.getText().toString().trim().length() == 0) {
                    cli_phone.setError("Please Enter Phone Number");
                    ErrorFound = 1;
                }

                if (cli_address.getText().toString().trim().length() == 0) {
                    cli_address.setError("Please Enter Clinic Address.");
                    ErrorFound = 1;
                }

                // City, pincode and state are checked after trimming, so spaces alone do not count
                // as input.
                if (cli_city.getText().toString().trim().length() == 0) {
                    cli_city.setError("Please Enter City");
                    ErrorFound = 1;
                }
                if (location.getText().toString().trim().length() == 0) {
                    location.setError("Please Enter Location");
                    ErrorFound = 1;
                }
                if (cli_pincode.getText().toString().trim().length() == 0) {
                    cli_pincode.setError("Please Enter Pincode");
                    ErrorFound = 1;
                }
                // The length is counted on the untrimmed text, so an empty pincode fails both
                // checks and this message replaces the earlier one.
                if (cli_pincode.getText().toString().length() != 6) {
                    cli_pincode.setError("Please Enter Valid Pincode");
                    ErrorFound = 1;
                }
                if (autoCompView.getText().toString().trim().length() == 0) {
                    autoCompView.setError("Please Enter Landmark");
                    ErrorFound = 1;
                }
                if (cli_state.getText().toString().trim().length() == 0) {
                    cli_state.setError("Please Enter State");
                    ErrorFound = 1;
                }

            }

            // The flag only records that at least one check failed, so one failure is enough to
            // stop the save.
            if (ErrorFound == 1)
                return false;
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Update", "Validate()", "None");

        }

        return true;
    }

    /**
     * Validates the form, builds the registration request and posts it with the update flag, so
     * the reply is handled by the save branch of sendData. Nothing is sent when validation fails,
     * and without a connection only a toast is shown.
     */
    public void callSaveClinicMethod() {
        try {
            HashMap<String, String> RegList = new HashMap<String, String>();
            if (Validate()) {

                // This local S1 hides the field: U_Id is used when present and U_IdTemp otherwise,
                // while the catch below still logs the field value.
                String S1;
                if (ClinicUpdateNew.PrefsU_Id.contains("U_Id")) {
                    S1 = ClinicUpdateNew.PrefsU_Id.getString("U_Id", "");
                } else {
                    S1 = ClinicUpdateNew.PrefsU_Id.getString("U_IdTemp", "");
                }
                RegList.put("doc_id", S1);
                // The name sent as cli_name comes from the department field in department mode and
                // from the clinic name field otherwise.
                if (ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                    RegList.put("cli_name", tv_department_name.getText().toString().trim());
                } else {
                    RegList.put("cli_name", cli_name.getText().toString().trim());
                }

                RegList.put("cli_address", cli_address.getText().toString().trim());
                RegList.put("cli_landmark", autoCompView.getText().toString().trim());
                RegList.put("cli_phone_nbr", cli_phone.getText().toString().trim());
                RegList.put("cli_phone_nbr2", cli_phone2.getText().toString().trim());
                RegList.put("cli_city", cli_city.getText().toString().trim());
                // The creation date is the current time from Now.now at the moment of the save,
                // for edits as well as additions.
                RegList.put("creation_date", Now.now());
                RegList.put("cli_state", cli_state.getText().toString().trim());
                RegList.put("cli_pin_code", cli_pincode.getText().toString().trim());
                RegList.put("cli_location", location.getText().toString().trim());
                // The coordinates are sent as decimal text; when never set they go as "0.0".
                RegList.put("cli_lat", String.valueOf(latitude));
                RegList.put("cli_long", String.valueOf(longitude));
                RegList.put("polyclinic", ClinicUpdateNew.PrefsU_Id.getString(Global_Variable_Methods.polyclinic, ""));
                RegList.put("clinic_parent_id", clinic_parent_id);
                // Edit mode sends the existing clinic_id with update-clinic; add mode sends an
                // empty id with add-clinic.
                if (isEdit.equalsIgnoreCase("y")) {
                    RegList.put("clinic_id", clinic_id);
                    RegList.put("action", "update-clinic");
                } else {
                    RegList.put("clinic_id", "");
                    RegList.put("action", "add-clinic");
                }

                // The push registration id from the gcm preferences file goes with every save,
                // empty if none is stored.
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

                RegList.put("gcm", prefs.getString("regId", ""));
                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    new GetResponseFromAPI(getActivity(), this, "doctor_registration.php", RegList, "update", true).execute();
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Update", "saveClinic()", "None");
        }
    }

    /**
     * The save button asks for confirmation only in edit mode, while additions save at once; the
     * map icon starts the location flow.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == btn_save) {
                if (isEdit.equalsIgnoreCase("y")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage("Do you want to save changes?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The save runs only after Yes; No just closes the dialog.
                                    callSaveClinicMethod();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    callSaveClinicMethod();
                }

            }
            if (view == iv_map) {
                statusCheck();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Update", "onClick()", "None");
        }
    }

    /**
     * Checks whether the GPS provider is on: if it is off, the user is asked to turn it on;
     * otherwise the flow goes straight to the permission check and the picker.
     */
    public void statusCheck() {

        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();

            } else {
                checkForPermissionMarshmallow();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a dialog that can be left only through its buttons. Yes opens the location settings
     * screen and stops the flow there; No continues to the permission check and the picker without
     * GPS.
     */
    private void buildAlertMessageNoGps() {
        try {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            try {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            try {
                                dialog.cancel();
                                checkForPermissionMarshmallow();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            final android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the place picker result for request code 1 and the same result shape for code 2; any
     * other code, or a result other than OK, changes nothing. The coordinates are stored first, so
     * they change even when parsing the address fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PLACE_PICKER_REQUEST) {

                Place place = PlacePicker.getPlace(data, getActivity());
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                try {
                    // If the address is empty, this array keeps its 100 null slots, so reading a
                    // piece below throws, and the catch leaves the text fields unchanged. A null
                    // address turns into the text "null", which is a single piece.
                    String[] add_array = new String[100];
                    String full_address = String.valueOf(place.getAddress());

                    if (!TextUtils.isEmpty(full_address)) {
                        add_array = full_address.split(",");
                    }

                    // Worked example: "1 Main St, Old Town, Springfield, Somestate 123456,
                    // Country" splits into five pieces. The state and pincode token come from the
                    // fourth piece, the city is " Springfield", the location is " Old Town" (both
                    // keep their leading space) and the address is "1 Main St Old Town".
                    String str_state = "", str_pincode = "", str_city = "", str_location = "", str_address = "";

                    // City and location stay empty when there are too few pieces. With a single
                    // piece, the fallback index 1 lies past the end; the resulting exception is
                    // caught before any field is set, so only latitude and longitude change.
                    if (add_array.length > 0) {

                        String abc2 = add_array[(add_array.length > 0 ? add_array.length - 1 : 0)];

                        String[] array2 = add_array[(add_array.length > 1 ? add_array.length - 2 : 1)].trim().split(" ");

                        if (array2.length > 0) {
                            // The first token is taken as the pincode only if it is all digits and
                            // exactly six characters long. Otherwise it is the state, and a second
                            // token, when present, always overrides the pincode.
                            if (array2[0].matches("[0-9]*") && array2[0].length() == 6) {
                                str_pincode = array2[0];
                            } else {
                                str_state = array2[0];
                            }

                            if (array2.length > 1) {
                                str_pincode = array2[1];
                            }
                        }

                        // Counting from the end: the third piece from the end is the city and the
                        // fourth is the location; they stay empty when there are fewer pieces.
                        str_city = add_array.length > 2 ? add_array[add_array.length - 3] : "";
                        str_location = add_array.length > 3 ? add_array[add_array.length - 4] : "";
                        // The address is the first two pieces joined with no separator; the second
                        // keeps its leading space, which separates the two words.
                        str_address = add_array[0] + add_array[add_array.length - (add_array.length - 1)];
                    }

                    // The landmark is cleared because the picked address never supplies one; the
                    // fields are set only after every piece has been read without error.
                    cli_address.setText(str_address);
                    autoCompView.setText("");
                    location.setText(str_location);
                    cli_state.setText(str_state);
                    cli_city.setText(str_city);
                    cli_pincode.setText(str_pincode);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                // The Geocoder built here is not used by the parsing that follows; the result is
                // read with PlacePicker just as for request code 1.
                Geocoder geocoder = new Geocoder(getActivity());
                try {
                    Place place = PlacePicker.getPlace(data, getActivity());
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    try {
                        String[] add_array = new String[100];
                        String full_address = String.valueOf(place.getAddress());

                        if (!TextUtils.isEmpty(full_address)) {
                            add_array = full_address.split(",");
                        }

                        String str_state = "", str_pincode = "", str_city = "", str_location = "", str_address = "";

                        if (add_array.length > 0) {

                            String abc2 = add_array[(add_array.length > 0 ? add_array.length - 1 : 0)];

                            // This piece is split without trimming, so a leading space gives an
                            // empty first token; for " Somestate 123456" the tokens are "",
                            // "Somestate" and "123456".
                            String[] array2 = add_array[(add_array.length > 1 ? add_array.length - 2 : 1)].split(" ");

                            if (array2.length > 0) {
                                // Here the digit test is combined with a token count of six, not a
                                // token length; in the example above, the state is set to the
                                // empty first token and the pincode to "Somestate".
                                if (array2[0].matches("[0-9]*") && array2.length == 6) {
                                    str_pincode = array2[0];
                                } else {
                                    str_state = array2[0];
                                }

                                if (array2.length > 1) {
                                    str_pincode = array2[1];
                                }
                            }

                            // The fallback indexes 2 and 3 point past the end of arrays with fewer
                            // pieces, so such addresses throw, and the catch leaves the text
                            // fields unchanged.
                            str_city = add_array[(add_array.length > 2 ? add_array.length - 3 : 2)];
                            str_location = add_array[(add_array.length > 3 ? add_array.length - 4 : 3)];
                            // The first index works out to 0 and the second to 1, so the address
                            // is the first two pieces joined, as in the branch above.
                            str_address = add_array[add_array.length - add_array.length] + add_array[add_array.length - (add_array.length - 1)];
                        }

                        cli_address.setText(str_address);
                        autoCompView.setText("");
                        location.setText(str_location);
                        cli_state.setText(str_state);
                        cli_city.setText(str_city);
                        cli_pincode.setText(str_pincode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * On API 23 or later without fine location, the permission is requested with code 1212, and
     * onRequestPermissionsResult continues the flow. Otherwise the current place is queried and
     * the place picker is opened.
     */
    private void checkForPermissionMarshmallow() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {

                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        ) {
                    ArrayList<String> permissionList = new ArrayList<>();
                    // The list only ever holds the fine location permission, which makes the array
                    // a single element.
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

                        String[] permissionArray = new String[permissionList.size()];
                        int i = 0;
                        for (String str : permissionList) {
                            permissionArray[i] = str;
                            i++;
                        }
                        requestPermissions(permissionArray, 1212);
                    }

                } else {

                    // The current-place query only logs each candidate's name and likelihood and
                    // then releases the buffer; the fields are filled from the picker result, not
                    // from this query.
                    PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                            .getCurrentPlace(mClient, null);
                    result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                        @Override
                        public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                            for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                                Log.i("tg", String.format("Place '%s' has likelihood: %g",
                                        placeLikelihood.getPlace().getName(),
                                        placeLikelihood.getLikelihood()));
                            }
                            likelyPlaces.release();
                        }
                    });

                    // The picker result comes back in onActivityResult with PLACE_PICKER_REQUEST;
                    // if Play services is unavailable or needs repair, the error is printed and no
                    // picker or message appears.
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    try {
                        startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Below API 23 the permission is not checked at run time, so the same query and
                // picker run directly.
                PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                        .getCurrentPlace(mClient, null);
                result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                    @Override
                    public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                        for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                            Log.i("tg", String.format("Place '%s' has likelihood: %g",
                                    placeLikelihood.getPlace().getName(),
                                    placeLikelihood.getLikelihood()));
                        }
                        likelyPlaces.release();
                    }
                });

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1212 continues the location flow and code 12 handles the phone state request made in
     * callAccessMethod. A single denied result triggers a dialog that points to the app's settings
     * page. An empty result array counts as not denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {
            // Location result: after a grant, the GPS provider is checked again before the picker
            // opens.
            if (requestCode == 1212) {
                boolean isAlert = false;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isAlert = true;
                            break;
                        }
                    }
                }
                if (isAlert) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage("Please enable location permission from settings");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        // Request code 111 has no branch in onActivityResult, so
                                        // returning from settings does not resume the picker; the
                                        // user must tap the map icon again.
                                        startActivityForResult(intent, 111);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    builder.show();
                } else {
                    // The allowed-providers setting is read as text, and the check below looks for
                    // "gps" inside it; a null value throws and is only printed.
                    final String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    // With GPS still off, the location settings screen opens instead of the
                    // picker.
                    if (!provider.contains("gps")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 111);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The permission is checked once more before the same query and picker
                        // sequence used in checkForPermissionMarshmallow.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                                    .getCurrentPlace(mClient, null);
                            result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
                                @Override
                                public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                                    try {
                                        for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                                            Log.i("tg", String.format("Place '%s' has likelihood: %g",
                                                    placeLikelihood.getPlace().getName(),
                                                    placeLikelihood.getLikelihood()));
                                        }
                                        likelyPlaces.release();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });


                            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                            try {
                                startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                            } catch (GooglePlayServicesRepairableException e) {
                                e.printStackTrace();
                            } catch (GooglePlayServicesNotAvailableException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } else if (requestCode == 12) {
                // Phone state result: only a denial leads to any action; a grant does nothing
                // further here.
                boolean isAlert = false;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isAlert = true;
                            break;
                        }
                    }
                }
                if (isAlert) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setMessage("Please enable phone state permission from settings");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // This shared flag is set just before the app settings
                                        // screen opens, so other code can see that the user went
                                        // there from the app.
                                        Global_Variable_Methods.fromAppSettingPage = true;
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 111);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The client is connected before the base attach runs, and only if it already exists.
     */
    @Override
    public void onAttach(Context context) {
        if (mClient != null) {
            mClient.connect();
        }
        super.onAttach(context);
    }

    /**
     * Detach and destroy both disconnect the client; each call is guarded only against a null
     * client.
     */
    @Override
    public void onDetach() {

        if (mClient != null) {
            mClient.disconnect();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {

        if (mClient != null) {
            mClient.disconnect();
        }
        super.onDestroy();
    }
}
