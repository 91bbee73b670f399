/*
 * Shows one patient's recorded vitals for one chosen measurement type, and lets the user add a
 * reading or delete one. onCreate sets up the toolbar and reads the patient and doctor ids, builds
 * the seven-entry type selector, and then makes the first fetch. Each fetch posts the selected
 * type and the from/to filter text to patient_vital_stats.php. sendData parses the returned
 * vital_stats_list into vital_list, which VitalsAdapter reads directly. Picking a type, editing
 * either date, or closing the filter starts a new fetch. The add dialog and the nested time picker
 * share the static selecteddate and et_measure_time_dialog.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.adapter.RecyclerViewHorizontalListAdapter;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.listeners.VitalMenuSelectListener;
import com.talsato.pojo.VitalPojo;
import com.talsato.pojo.VitalTypes;
import com.talsato.view.DatePickerDob;
import com.talsato.view.OnDataSendToActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: sendData receives API replies, onClick handles the toolbar, add and
 * filter taps, and onVitalMenuSelected receives taps from the horizontal type selector.
 */
public class PatientVitalStatsActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, VitalMenuSelectListener {

    /**
     * Both are formatted as dd/MM/yyyy in bindViews; todaydate prefills the date shown in the add
     * dialog.
     */
    private String todaydate, previousdate;
    /**
     * Replaced on every successful "select" reply; the adapter reads this field and does not keep
     * its own copy, so a delete removes rows from it in place.
     */
    List<VitalPojo> vital_list;
    /**
     * p_id and p_name come from the launching intent's extras; login_doc_id comes from preferences
     * and is "" when nothing is stored under "U_Id".
     */
    private String p_id, p_name, login_doc_id;
    private SharedPreferences PrefsU_Id;
    TextView tv_p_name, tv_history, tv_no_data_found;
    ImageView iv_add, iv_filter;

    TextView tv_from_date, tv_to_date;
    LinearLayout ll_date;
    /**
     * Static because PropDialogFragment is a static nested class and cannot reach instance fields;
     * the time field's click handler must assign it before the picker builds its dialog.
     */
    public static Date selecteddate;
    ListView lv_list;

    /**
     * Static so the picker's OK button can write the chosen time back; it always points at the
     * time field of the most recently opened add dialog.
     */
    public static EditText et_measure_time_dialog;

    /**
     * Rebuilt by populategroceryList; list order fixes the positions used by the selector,
     * selectedPosition and onVitalMenuSelected.
     */
    private List<VitalTypes> vitalTypesList = new ArrayList<>();
    private RecyclerView groceryRecyclerView;
    private RecyclerViewHorizontalListAdapter groceryAdapter;
    /**
     * Starts as "Blood Sugar" to match entry 0, which is created selected, so the first fetch, the
     * header and the highlighted icon agree; every type switch in the dialog, validation and unit
     * lookup compares against this string.
     */
    private String selectedType = "Blood Sugar";
    /**
     * Index into vitalTypesList for the current type, used for the add dialog's title.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setupActionBar has to run before the fetch because it loads p_id; bindViews has to
            // run before the fetch because the request reads tv_from_date and tv_to_date.
            setContentView(R.layout.activity_vital_stats);
            setupActionBar();
            bindViews();
            callGetPatientVitalStatsMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView textView;
    private ImageView imageView;

    /**
     * Stores the toolbar in the shared static Global_Variable_Methods.mToolbar and makes both the
     * logo and the patient-name title act as home buttons through onClick. If the intent has no
     * extras, getExtras() returns null and the exception is reported through inserterror, leaving
     * p_id and p_name unset.
     */
    private void setupActionBar() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_vital);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Mode 0 is Context.MODE_PRIVATE; the same "MyPrefs" file is read again in
            // VitalsAdapter's constructor.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            p_id = getIntent().getExtras().getString("p_id");
            p_name = getIntent().getExtras().getString("p_name");
            textView.setText(p_name);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(PatientVitalStatsActivity.this, login_doc_id, e, "PatientDashboard", "onCreate()", "None");
        }
    }

    /**
     * Finds the views, computes the two default date strings, builds the type selector, and
     * attaches text watchers that refetch whenever either filter date changes.
     */
    private void bindViews() {
        try {
            tv_p_name = (TextView) findViewById(R.id.tv_p_name);
            lv_list = (ListView) findViewById(R.id.lv_history);
            tv_history = (TextView) findViewById(R.id.tv_history);
            tv_no_data_found = (TextView) findViewById(R.id.tv_no_data_found);
            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(PatientVitalStatsActivity.this);
            // Both filter fields are DatePickerDob views whose displayed text is the filter value
            // sent on every fetch.
            tv_from_date = (DatePickerDob) findViewById(R.id.tv_from_date);
            tv_to_date = (DatePickerDob) findViewById(R.id.tv_to_date);
            ll_date = (LinearLayout) findViewById(R.id.ll_date);
            iv_filter = (ImageView) findViewById(R.id.iv_filter);
            iv_filter.setOnClickListener(PatientVitalStatsActivity.this);
            Date d = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // Calendar.add clamps the day when the target month is shorter, so 31/03/yyyy minus
            // one month gives 28/02 or 29/02, not a date in March.
            c.add(Calendar.MONTH, -1);
            previousdate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
            todaydate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);

            groceryRecyclerView = (RecyclerView) findViewById(R.id.idRecyclerViewHorizontalList);
            // Must run before the adapter is built, because populategroceryList assigns a new list
            // to vitalTypesList and an adapter created earlier would keep the old one.
            populategroceryList();
            groceryAdapter = new RecyclerViewHorizontalListAdapter(vitalTypesList, getApplicationContext(), this);
            RecyclerView.LayoutManager horizontalLayoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            groceryRecyclerView.setLayoutManager(horizontalLayoutManager);
            groceryRecyclerView.setAdapter(groceryAdapter);


            // The header starts with entry 0's display name, "Blood\nSugar" on two lines, matching
            // the default selectedType.
            tv_history.setText(vitalTypesList.get(0).getName());

            // Every text change on the from date goes through onTextChanged and starts a fetch,
            // including the clearing that onClick does when the filter is closed.
            tv_from_date.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        callGetPatientVitalStatsMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Same as the from-date watcher: any change to the to-date text triggers a new fetch
            // with both current dates.
            tv_to_date.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        callGetPatientVitalStatsMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the seven selectable types in display order; only the first is created with the "y"
     * selected flag. The short labels in the fifth argument ("BP", "Respi Rate", "Body Temp" and
     * so on) are the same strings that selectedType is compared against elsewhere, so any new type
     * needs matching branches in showAddVitalStatsDialog, validateVitals and getMeasuredUnit.
     */
    private void populategroceryList() {
        vitalTypesList = new ArrayList<>();
        vitalTypesList.add(new VitalTypes("Blood\nSugar", R.drawable.sugar_selected,R.drawable.sugar_normal, "y", "Blood Sugar", "Blood Sugar"));
        vitalTypesList.add(new VitalTypes("Blood\nPressure", R.drawable.bp_selected,R.drawable.bp_normal, "n", "BP", "Blood Pressure"));
        vitalTypesList.add(new VitalTypes("Pulse\nRate", R.drawable.pulse_selected, R.drawable.pulse_normal,"n", "Pulse Rate", "Pulse Rate"));
        vitalTypesList.add(new VitalTypes("Respiratory\nRate", R.drawable.respi_selected,R.drawable.respi_normal, "n", "Respi Rate", "Respiratory Rate"));
        vitalTypesList.add(new VitalTypes("Body\nTemperature", R.drawable.temp_selected,R.drawable.temp_normal, "n", "Body Temp", "Body Temperature"));
        vitalTypesList.add(new VitalTypes("Weight", R.drawable.weight_selected,R.drawable.weight_normal, "n", "Weight", "Weight"));
        vitalTypesList.add(new VitalTypes("Height", R.drawable.height_selected,R.drawable.height_normal, "n", "Height", "Height"));
    }

    /**
     * Asks the server for the list of readings of selectedType for this patient; the date fields
     * are empty while the filter is closed, and their raw text goes through
     * Global_Variable_Methods.Date before sending. When offline, only a toast is shown and the
     * current list stays on screen.
     */
    private void callGetPatientVitalStatsMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("p_id", p_id);
                param.put("type", selectedType);
                param.put("from_date", Global_Variable_Methods.Date(tv_from_date.getText().toString()));
                param.put("to_date", Global_Variable_Methods.Date(tv_to_date.getText().toString()));
                param.put("action", "select");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                // The "select" flag matches the only branch that sendData handles, so the reply
                // replaces vital_list and redraws the list.
                GetResponseFromAPI task = new GetResponseFromAPI(PatientVitalStatsActivity.this, "patient_vital_stats.php", param, "select", true);
                task.execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Going home starts Home and finishes this activity, so Back does not return here.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                finish();
            } else if (v == iv_add) {
                showAddVitalStatsDialog();
            } else {
                if (v == iv_filter) {
                    // The tag holds the filter state, "0" for closed and "1" for open; nothing
                    // here sets it before the first tap, so its starting value has to come from
                    // the layout.
                    if (iv_filter.getTag().equals("0")) {
                        iv_filter.setTag("1");
                        iv_filter.setImageDrawable(getResources().getDrawable(R.drawable.filter_white_selected));
                        ll_date.setVisibility(View.VISIBLE);
                    } else {
                        // Closing the filter clears both dates, so this fetch and later ones send
                        // empty from_date and to_date values.
                        iv_filter.setTag("0");
                        iv_filter.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
                        ll_date.setVisibility(View.GONE);
                        tv_from_date.setText("");
                        tv_to_date.setText("");
                        callGetPatientVitalStatsMethod();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single form for every type from one layout and makes visible only the input group
     * that matches selectedType. The title comes from the entry at selectedPosition, the date
     * starts at todaydate, and the time starts at the current clock time.
     */
    private void showAddVitalStatsDialog() {
        try {
            final Dialog dialog = new Dialog(PatientVitalStatsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_add_body_temperature);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setText(vitalTypesList.get(selectedPosition).getName());
            final TextView tv_date = (TextView) dialog.findViewById(R.id.tv_date);
            tv_date.setText(todaydate);
            et_measure_time_dialog = (EditText) dialog.findViewById(R.id.et_time);
            final Calendar calender = Calendar.getInstance();
            // With Locale.US this gives text like "03:07 PM"; the time field's click handler
            // depends on exactly this "hh:mm a" shape when it splits the text.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            String time1 = sdf.format(calender.getTime());
            et_measure_time_dialog.setText(time1);

            final LinearLayout ll_blood_sugar = (LinearLayout) dialog.findViewById(R.id.ll_blood_sugar);
            final LinearLayout ll_body_temp = (LinearLayout) dialog.findViewById(R.id.ll_body_temp);
            final LinearLayout ll_pulse_rate = (LinearLayout) dialog.findViewById(R.id.ll_pulse_rate);
            final LinearLayout ll_respi_rate = (LinearLayout) dialog.findViewById(R.id.ll_respi_rate);
            final LinearLayout ll_bp = (LinearLayout) dialog.findViewById(R.id.ll_bp);
            final LinearLayout ll_weight = (LinearLayout) dialog.findViewById(R.id.ll_weight);
            final LinearLayout ll_height = (LinearLayout) dialog.findViewById(R.id.ll_height);
            // If selectedType matches no branch, no group is made visible here, and the unit and
            // value sent later are empty strings.
            if (selectedType.equalsIgnoreCase("Blood Sugar")) {
                ll_blood_sugar.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("Body Temp")) {
                ll_body_temp.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("Pulse Rate")) {
                ll_pulse_rate.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("Respi Rate")) {
                ll_respi_rate.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("BP")) {
                ll_bp.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("Weight")) {
                ll_weight.setVisibility(View.VISIBLE);
            } else if (selectedType.equalsIgnoreCase("Height")) {
                ll_height.setVisibility(View.VISIBLE);
            }

            final EditText et_blood_sugar = (EditText) dialog.findViewById(R.id.et_blood_sugar);
            final EditText et_body_temp = (EditText) dialog.findViewById(R.id.et_body_temp);
            final EditText et_pulse_rate = (EditText) dialog.findViewById(R.id.et_pulse_rate);
            final EditText et_respi_rate = (EditText) dialog.findViewById(R.id.et_respi_rate);
            final EditText et_bp_sys = (EditText) dialog.findViewById(R.id.et_bp_sys);
            final EditText et_bp_dia = (EditText) dialog.findViewById(R.id.et_bp_dia);
            final EditText et_weight = (EditText) dialog.findViewById(R.id.et_weight);
            final EditText et_height = (EditText) dialog.findViewById(R.id.et_height);

            Button btn_add = (Button) dialog.findViewById(R.id.btn_add);
            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            // Parses the field's current text into selecteddate and then opens the picker, so the
            // picker starts at the time already shown.
            et_measure_time_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A fresh Date for today; only hours and minutes are replaced, and the
                        // date actually sent comes from tv_date, not from this object.
                        selecteddate = new Date();
                        String sh = et_measure_time_dialog.getText().toString().split(":")[0];
                        String st = et_measure_time_dialog.getText().toString().split(":")[1].split(" ")[0];
                        // the text is in 12-hour form, while Date.setHours expects 0-23
                        int hour = Integer.parseInt(sh) % 12;
                        // The AM/PM marker is the second word after the colon: "03:07 PM" gives 3
                        // + 12 = 15, "12:30 PM" gives 0 + 12 = 12, and "12:30 AM" stays 0.
                        if (et_measure_time_dialog.getText().toString().split(":")[1].split(" ")[1].equalsIgnoreCase("pm")) {
                            hour += 12;
                        }
                        selecteddate.setHours(hour);
                        selecteddate.setMinutes(Integer.parseInt(st));
                        // The fragment reads selecteddate while building its dialog, so the
                        // assignment above has to happen before show.
                        DialogFragment timepickerDialog = new PropDialogFragment();
                        timepickerDialog.show(getSupportFragmentManager(), "timePicker");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Validates before anything else; if a required field is empty, the dialog stays open
            // with an error mark on that field.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (validateVitals()) {
                            dialog.dismiss();
                            // Only blood pressure fills value2, with the diastolic reading; every
                            // other type sends an empty measure_value2.
                            String value1 = "", value2 = "";
                            if (selectedType.equalsIgnoreCase("Blood Sugar")) {
                                value1 = et_blood_sugar.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("Body Temp")) {
                                value1 = et_body_temp.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("Pulse Rate")) {
                                value1 = et_pulse_rate.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("Respi Rate")) {
                                value1 = et_respi_rate.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("BP")) {
                                value1 = et_bp_sys.getText().toString();
                                value2 = et_bp_dia.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("Weight")) {
                                value1 = et_weight.getText().toString();
                            } else if (selectedType.equalsIgnoreCase("Height")) {
                                value1 = et_height.getText().toString();
                            }
                            // The date is the dialog's tv_date text passed through
                            // Global_Variable_Methods.Date, and the time is sent exactly as
                            // displayed, for example "03:07 PM".
                            callUpdatePatientVitalStatsMethod(Global_Variable_Methods.Date(tv_date.getText().toString()), et_measure_time_dialog.getText().toString(), value1, value2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The else-if chain marks only the first empty required field it finds. For "BP",
                // the systolic field is checked before the diastolic one, so when both are empty
                // only systolic is flagged. Types that match no branch always pass.
                private boolean validateVitals() {
                    boolean invalid = false;
                    if (selectedType.equalsIgnoreCase("Blood Sugar") && et_blood_sugar.getText().toString().isEmpty()) {
                        invalid = true;
                        et_blood_sugar.setError("!");
                    } else if (selectedType.equalsIgnoreCase("Body Temp") && et_body_temp.getText().toString().isEmpty()) {
                        invalid = true;
                        et_body_temp.setError("!");
                    } else if (selectedType.equalsIgnoreCase("Pulse Rate") && et_pulse_rate.getText().toString().isEmpty()) {
                        invalid = true;
                        et_pulse_rate.setError("!");
                    } else if (selectedType.equalsIgnoreCase("Respi Rate") && et_respi_rate.getText().toString().isEmpty()) {
                        invalid = true;
                        et_respi_rate.setError("!");
                    } else if (selectedType.equalsIgnoreCase("BP") && et_bp_sys.getText().toString().isEmpty()) {
                        invalid = true;
                        et_bp_sys.setError("!");
                    } else if (selectedType.equalsIgnoreCase("BP") && et_bp_dia.getText().toString().isEmpty()) {
                        invalid = true;
                        et_bp_dia.setError("!");
                    } else if (selectedType.equalsIgnoreCase("Weight") && et_weight.getText().toString().isEmpty()) {
                        invalid = true;
                        et_weight.setError("!");
                    } else if (selectedType.equalsIgnoreCase("Height") && et_height.getText().toString().isEmpty()) {
                        invalid = true;
                        et_height.setError("");
                    }
                    return !invalid;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the new reading with action "add" together with its unit and the current filter dates.
     * The request uses the "select" flag, so sendData treats the reply as a list; the screen is
     * redrawn only if that reply carries vital_stats_list.
     */
    private void callUpdatePatientVitalStatsMethod(String date, String time, String value1, String value2) {
        try {
            if (Global_Variable_Methods.checkinternet(PatientVitalStatsActivity.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("p_id", p_id);
                param.put("type", selectedType);
                param.put("action", "add");
                param.put("measure_value1", value1);
                param.put("measure_value2", value2);
                param.put("measure_date", date);
                param.put("measure_time", time);
                // The unit is derived from selectedType rather than entered by the user.
                param.put("measure_unit", getMeasuredUnit());
                param.put("from_date", Global_Variable_Methods.Date(tv_from_date.getText().toString()));
                param.put("to_date", Global_Variable_Methods.Date(tv_to_date.getText().toString()));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                GetResponseFromAPI task = new GetResponseFromAPI(PatientVitalStatsActivity.this, "patient_vital_stats.php", param, "select", true);
                task.execute();
            } else {
                Toast.makeText(PatientVitalStatsActivity.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps selectedType to the unit stored with a reading; blood pressure uses "sys/dia" to label
     * its two values, and any unmatched type gives "".
     */
    private String getMeasuredUnit() {
        String measureunit = "";
        if (selectedType.equalsIgnoreCase("Blood Sugar")) {
            measureunit = "mg/dl";
        } else if (selectedType.equalsIgnoreCase("Body Temp")) {
            measureunit = "°F";
        } else if (selectedType.equalsIgnoreCase("Pulse Rate")) {
            measureunit = "pulse/min";
        } else if (selectedType.equalsIgnoreCase("Respi Rate")) {
            measureunit = "/min";
        } else if (selectedType.equalsIgnoreCase("BP")) {
            measureunit = "sys/dia";
        } else if (selectedType.equalsIgnoreCase("Weight")) {
            measureunit = "kg";
        } else if (selectedType.equalsIgnoreCase("Height")) {
            measureunit = "cm";
        }
        return measureunit;
    }

    /**
     * Static nested so the fragment manager can recreate it without an outer instance; its only
     * links to the activity are the static selecteddate and et_measure_time_dialog.
     */
    public static class PropDialogFragment extends DialogFragment {
        public static PropDialogFragment newInstance() {
            PropDialogFragment fragment = new PropDialogFragment();
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog;
            try {
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);
                builder.setTitle(getResources().getString(R.string.select_time));
                final TimePicker simpleTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
                simpleTimePicker.setIs24HourView(false);
                // setHour and setMinute exist from API 23 (M); older devices use the deprecated
                // setCurrentHour and setCurrentMinute, which take the same 0-23 hour.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    simpleTimePicker.setHour(selecteddate.getHours());
                    simpleTimePicker.setMinute(selecteddate.getMinutes());
                } else {
                    simpleTimePicker.setCurrentHour(selecteddate.getHours());
                    simpleTimePicker.setCurrentMinute(selecteddate.getMinutes());
                }

                try {
                    // Looks up the platform's internal view id for the minute spinner so minutes
                    // can show as two digits. On devices where that id is missing, or the picker
                    // is not spinner-based, the lookup or the cast throws, the exception is caught
                    // here, and the picker keeps its default look.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field timePickerField = classForid.getField("timePicker");
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) simpleTimePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue(59);
                    // Builds one label per value 0 to 59, giving "00" to "59", which lines up with
                    // the min and max set just above.
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i++) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues
                            .toArray(new String[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Left empty on purpose: the chosen time is read only when OK is pressed.
                simpleTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    }
                });

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            int mhour, mminute;
                            // API 23 is Build.VERSION_CODES.M, so this split matches the one used
                            // when the picker was preset.
                            if (android.os.Build.VERSION.SDK_INT < 23) {
                                mhour = simpleTimePicker.getCurrentHour();
                                mminute = simpleTimePicker.getCurrentMinute();
                            } else {
                                mhour = simpleTimePicker.getHour();
                                mminute = simpleTimePicker.getMinute();
                            }
                            // The picker returns the hour of day from 0 to 23. For example, 15 and
                            // 7 format back to "03:07 PM", which the time field's click handler
                            // can parse again.
                            selecteddate.setHours(mhour);
                            selecteddate.setMinutes(mminute);
                            final DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                            final String s = df.format(selecteddate);
                            PatientVitalStatsActivity.et_measure_time_dialog.setText(s);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // AlertDialog buttons close the dialog on their own; cancelling leaves the time
                // field's text as it was.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            builder.create().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog = builder.create();
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
            }
            return dialog;
        }
    }

    /**
     * Only replies with resp_status "1" are used, and within those only the "select" flag; the
     * "vital_delete" replies and failed replies change nothing on screen. The TypeToken keeps the
     * generic List<VitalPojo> type, so Gson can build typed elements.
     */
    @Override
    public void sendData(String responsejson, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(responsejson);
            String resp_status = jsonObject.getString("resp_status");
            final String resp_message = jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                Gson gson;
                gson = new Gson();
                Type type = new TypeToken<List<VitalPojo>>() {
                }.getType();
                if (flag.equalsIgnoreCase("select")) {
                    JSONArray details = jsonObject.getJSONArray("vital_stats_list");
                    vital_list = gson.fromJson(details.toString(), type);
                    // A non-empty list gets a new adapter each time; an empty one shows the
                    // server's resp_message in place of the list.
                    if (vital_list.size() > 0) {
                        tv_no_data_found.setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        VitalsAdapter vitalsAdapter = new VitalsAdapter(PatientVitalStatsActivity.this);
                        lv_list.setAdapter(vitalsAdapter);
                    } else {
                        tv_no_data_found.setVisibility(View.VISIBLE);
                        tv_no_data_found.setText(resp_message);
                        lv_list.setVisibility(View.GONE);
                        lv_list.deferNotifyDataSetChanged();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, not static, so it can read the activity's vital_list, p_id, login_doc_id and
     * selectedType directly.
     */
    public class VitalsAdapter extends BaseAdapter {
        Activity con;

        VitalsAdapter(Activity activity) {
            try {
                this.con = activity;
                // Reassigns the activity's PrefsU_Id field from the same "MyPrefs" file.
                PrefsU_Id = con.getSharedPreferences("MyPrefs", 0);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(PatientVitalStatsActivity.this, login_doc_id, e, "DiagnosisAdapter", "DiagnosisAdapter()", "None");
            }

        }

        @Override
        public int getCount() {
            // Returns 0 when vital_list is still null, because the exception from size() is
            // caught.
            int count = 0;
            try {
                count = vital_list.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = vital_list.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            try {
                view = con.getLayoutInflater().inflate(R.layout.list_vital_stats, null);
                TextView date = (TextView) view.findViewById(R.id.tv_date);
                date.setText(vital_list.get(pos).getFormat_date());
                TextView value = (TextView) view.findViewById(R.id.tv_value);
                value.setText(vital_list.get(pos).getMeasure_value1());
                TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
                tv_unit.setText(vital_list.get(pos).getMeasure_unit());
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

                // Asks for confirmation first. On Yes while online, it sends the delete request
                // and then removes the row locally at once, without waiting for the reply. When
                // offline, it returns before the removal, so the row stays.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(con);
                            builder.setMessage("Do you want to delete it?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                if (Global_Variable_Methods.checkinternet(con)) {
                                                    HashMap<String, String> param = new HashMap<String, String>();
                                                    param.put("doc_id", login_doc_id);
                                                    param.put("p_id", p_id);
                                                    param.put("type", selectedType);
                                                    // The reading's id is read before vital_list.remove
                                                    // below shifts the positions; pos is the value
                                                    // captured when this row was built.
                                                    param.put("vital_id", vital_list.get(pos).getId());
                                                    param.put("action", "delete");
                                                    GetResponseFromAPI task = new GetResponseFromAPI(con, "patient_vital_stats.php", param, "vital_delete", false);
                                                    task.execute();
                                                } else {
                                                    Toast.makeText(con, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                vital_list.remove(pos);
                                                VitalsAdapter.this.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, login_doc_id, e, "DiagnosisAdapter", "getView()", "None");
            }
            return view;
        }
    }

    /**
     * Called by the selector adapter with the tapped index. It clears every selected flag, marks
     * the tapped one, redraws the selector, updates the header and the current type, and then
     * refetches.
     */
    @Override
    public void onVitalMenuSelected(int position) {
        try {
            for (int i = 0; i < vitalTypesList.size(); i++) {
                vitalTypesList.get(i).setIsSelected("n");
            }
            vitalTypesList.get(position).setIsSelected("y");
            groceryAdapter.notifyDataSetChanged();
            tv_history.setText(vitalTypesList.get(position).getName());
            // selectedType has to be updated before the fetch below so the request asks for the
            // new type; selectedPosition sets the add dialog's title.
            selectedType = vitalTypesList.get(position).getType();
            selectedPosition = position;
            callGetPatientVitalStatsMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
