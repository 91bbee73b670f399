/*
 * Shows a list of clinics, or departments when the polyclinic preference is y, passed in the
 * starting intent, and returns the user's choice to the calling screen. The isfrom extra selects
 * the mode. Multi-select sources get a header with a select-all box, row checkboxes and a Done
 * button; all other sources close on a single row tap. Selections are kept in static
 * SparseBooleanArray fields of Global_Variable_Methods keyed by list position, while the
 * activity's strings array holds the chosen id for each row. The result, a display name and
 * comma-joined ids, is written to static fields for the source and also set as the activity
 * result.
 */
package com.talsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.ClinicPojo;

import java.util.List;

/**
 * Activity that handles toolbar taps and Done through onClick, and single-select row taps through
 * onItemClick. bindViews must finish before any of these handlers run, because it fills alllist,
 * strings, isfrom and the adapter that they all read.
 */
public class ClinicList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView lvcliniclist;
    private ImageView imageView;
    private TextView textView;
    /**
     * Clinics from the 'clinics' intent extra. Adapter rows, slots in the strings array and keys
     * in every selection array all index into this list, so its order defines every position used
     * in this class.
     */
    List<ClinicPojo> alllist;
    ClinicListAdapter adapterForActionBar;
    /**
     * One slot per clinic. A slot holds the clinic id when that row is checked and becomes empty
     * once the row is unchecked; rows never touched stay null. Done joins the non-empty slots in
     * list order.
     */
    public String[] strings;
    /**
     * Positions currently checked. Only isAllValuesChecked reads it, to decide whether the header
     * box should come on. The row listeners and the header handler fill it; the preselection loops
     * in bindViews do not, so it grows only as rows are bound or clicked.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();
    /**
     * Name of the source screen, taken from the intent. Nearly every branch in this class compares
     * it without regard to case, so 'calendar' and 'Calendar' select the same mode.
     */
    String isfrom = "";
    List<String> list;
    Button btnDone;
    private TextView tv_clinic_title;
    private CheckBox checkBox_header;
    /**
     * Holds the 'isEdit' extra for the Expense, Income and AddAssistant single-select branches.
     * The multi-select code reads the extra from the intent directly each time.
     */
    private String isEdit = "y";
    /**
     * Id lists parsed during preselection. loginId is never reassigned in this class and is only
     * passed to the error logger.
     */
    private String patientsClinicsIds = "", docClinicsIds = "", loginId = "";
    private SharedPreferences PrefsU_Id;
    /**
     * For EditPatient, the position of the clinic matching the first id in the passed 'ids' list.
     * That row's checkbox is disabled, and the row stays selected when the header is cleared. The
     * value stays 0 when the first id matches no clinic.
     */
    private int patientDefaultClinicPosition = 0;
    /**
     * Plural label used in the titles and in the 'All …' and 'Multiple …' result names. bindViews
     * switches it to Departments when the polyclinic preference is y.
     */
    String strName = "Clinics";

    /**
     * Inflates the layout and binds everything through bindViews. Any exception is logged through
     * inserterror rather than crashing the app, so the screen can open partly bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.cliniclist_actionbar);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                    "ClinicList", "onCreate()", "None");
        }

    }

    /**
     * Sets up the toolbar, reads the intent extras, chooses between multi-select and single-select
     * mode, preloads the shared selection for the source, and attaches the adapter last. The
     * header view is added before setAdapter is called, which is the order that older ListView
     * versions require.
     */
    public void bindViews() {
        try {
            // Mode 0 is Context.MODE_PRIVATE. The adapter opens the same 'MyPrefs' file again in
            // its constructor.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            // A polyclinic value of y, in any case, relabels the screen for departments. A missing
            // key reads as empty and keeps the clinic wording.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                strName = "Departments";
            } else {
                strName = "Clinics";
            }

            // The toolbar is stored in a static field of Global_Variable_Methods, so any other
            // code reading that field sees this screen's toolbar until something replaces it.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_cliniclist);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            //Remove default title text
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Title display was just turned off, so this title does not appear. The visible title
            // is the custom TextView inside the toolbar, set a few lines below.
            getSupportActionBar().setTitle("Select " + strName);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Select " + strName);
            // The title text and the logo both route to onClick, which opens Home and closes this
            // screen without a result.
            textView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            lvcliniclist = (ListView) findViewById(R.id.lvcliniclist);
            // Unchecked cast of the 'clinics' extra. getExtras() must be non-null and the extra
            // must hold ClinicPojo items; otherwise the exception ends bindViews early and is
            // logged by the outer catch.
            alllist = (List<ClinicPojo>) getIntent().getExtras().get("clinics");
            // isfrom must be present. A null value makes the first equalsIgnoreCase call throw,
            // which aborts binding through the outer catch.
            isfrom = getIntent().getExtras().getString("isfrom");
            // Sized to the clinic count so that strings[position] lines up with adapter rows.
            // Every slot starts null, which TextUtils.isEmpty treats as empty.
            strings = new String[alllist.size()];

            // The adapter keeps its own references to the list and the source, but it reads
            // strings, mChecked and checkBox_header from this activity.
            adapterForActionBar = new ClinicListAdapter(ClinicList.this, alllist, isfrom);

            btnDone = (Button) findViewById(R.id.btn_done_cliniclist);
            // These twelve sources use multi-select: a header with a select-all box, row
            // checkboxes and the Done button. Any other value falls to the else branch at the end,
            // where a single row tap returns the result.
            if (isfrom.equalsIgnoreCase("PatientDetail") || isfrom.equalsIgnoreCase("AssistantList") || isfrom.equalsIgnoreCase("Assistant")
                    || isfrom.equalsIgnoreCase("Consent") || isfrom.equalsIgnoreCase("SMSList") || isfrom.equalsIgnoreCase("Report") ||
                    isfrom.equalsIgnoreCase("EditPatient") || isfrom.equalsIgnoreCase("AddDoc") || isfrom.equalsIgnoreCase("Billing") ||
                    isfrom.equalsIgnoreCase("PatientGroup") || isfrom.equalsIgnoreCase("Calendar") || isfrom.equalsIgnoreCase("RxList")) {

                // Inflated with the list as parent but not attached, so it gets ListView layout
                // params; addHeaderView then places it above the first row. The header shifts
                // ListView positions by one. This mode registers no item click listener, so that
                // shift never reaches onItemClick.
                View headerView = getLayoutInflater().inflate(R.layout.clinic_list_view_header, lvcliniclist, false);
                lvcliniclist.addHeaderView(headerView);
                tv_clinic_title = (TextView) headerView.findViewById(R.id.tv_clinic_title);
                // The header caption follows the same polyclinic preference as the toolbar title,
                // so both labels always agree.
                if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                    tv_clinic_title.setText("Department Name");
                } else {
                    tv_clinic_title.setText("Clinic Name");
                }
                // The header box drives select-all and clear-all through the click listener below.
                // Rows turn it on or off with setChecked, which does not fire a click listener.
                checkBox_header = (CheckBox) headerView.findViewById(R.id.checkBox_header);

                // Preselection. Each source either marks every row or rebuilds its selection from
                // ids saved by an earlier Done. For example, saved ids '3,9' against clinics with
                // ids 9, 4 and 3 mark positions 2 and 0.
                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                    // Until a Done for PatientDetail sets isClinicChanged, every clinic starts
                    // selected. Entries are only added here, never cleared, so positions already
                    // set in the shared array from an earlier visit stay set.
                    if (!Global_Variable_Methods.isClinicChanged) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforpatientDetails.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforpatientDetail;
                        String[] stringids;

                        // Done joins saved ids with commas. Without a comma the value is split on
                        // spaces, so a single id such as '7' becomes a one-element array.
                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        // Compares every saved id with every clinic id, ignoring case. Ids that
                        // match no clinic are skipped, and a duplicate id just sets the same
                        // position again.
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforpatientDetails.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                    // Same all-or-saved rule for AssistantList, gated by its own changed flag and
                    // its own saved id string.
                    if (!Global_Variable_Methods.isIsClinicChangedforAssistantList) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforAssistantList.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforAssistantList;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforAssistantList.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                    // SMSList keeps its own flag, id string and selection array, so choices made
                    // here do not change what other sources restore.
                    if (!Global_Variable_Methods.isClinicChangedforSMSList) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforSMSList.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforSMSList;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforSMSList.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("Report")) {
                    // Report follows the same all-or-saved rule, using its own shared fields.
                    if (!Global_Variable_Methods.isClinicChangedforReport) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforReport.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforReport;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforReport.put(i, true);
                                }
                            }
                        }
                    }


                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                    // EditPatient takes ids from the intent rather than from saved fields. It
                    // starts from a fresh array each time, so only the passed clinics begin
                    // checked.
                    patientsClinicsIds = getIntent().getExtras().getString("ids");
                    assert patientsClinicsIds != null;
                    String[] stringids;

                    if (patientsClinicsIds.contains(",")) {
                        stringids = patientsClinicsIds.split(",");
                    } else {
                        stringids = patientsClinicsIds.split(" ");
                    }
                    // Replacing the array drops any positions left from an earlier edit before the
                    // passed ids are applied.
                    Global_Variable_Methods.selectedPositionsforAddPatientsEdit = new SparseBooleanArray();
                    for (int j = 0; j < stringids.length; j++) {
                        for (int i = 0; i < alllist.size(); i++) {
                            if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                // The clinic matched by the first listed id becomes the fixed
                                // default. With ids '5,2' and clinic 5 at position 3,
                                // patientDefaultClinicPosition becomes 3 and clinic 2's row is
                                // checked as well.
                                if (j == 0) {
                                    patientDefaultClinicPosition=i;
                                }
                                Global_Variable_Methods.selectedPositionsforAddPatientsEdit.put(i, true);
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                    // Assistant, Consent and AddDoc also take ids from the intent, and the
                    // 'isEdit' extra chooses between the edit array and the add array. These
                    // arrays are not reset first, so earlier positions remain selected.
                    docClinicsIds = getIntent().getExtras().getString("ids");
                    String[] stringids;

                    if (docClinicsIds.contains(",")) {
                        stringids = docClinicsIds.split(",");
                    } else {
                        stringids = docClinicsIds.split(" ");
                    }
                    for (int j = 0; j < stringids.length; j++) {
                        for (int i = 0; i < alllist.size(); i++) {
                            if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                // 'isEdit' is read from the extras on each match. When the extra
                                // is absent, getString returns null and the comparison throws,
                                // which ends the rest of bindViews through the outer catch.
                                if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                    Global_Variable_Methods.selectedPositionsforAssistantEdit.put(i, true);
                                } else {
                                    Global_Variable_Methods.selectedPositionsforAssistant.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("Consent")) {
                    // Consent uses the same edit-or-add routing as Assistant, into the consent
                    // arrays.
                    docClinicsIds = getIntent().getExtras().getString("ids");
                    String[] stringids;

                    if (docClinicsIds.contains(",")) {
                        stringids = docClinicsIds.split(",");
                    } else {
                        stringids = docClinicsIds.split(" ");
                    }
                    for (int j = 0; j < stringids.length; j++) {
                        for (int i = 0; i < alllist.size(); i++) {
                            if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                    Global_Variable_Methods.selectedPositionsforConsentEdit.put(i, true);
                                } else {
                                    Global_Variable_Methods.selectedPositionsforConsent.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                    // AddDoc uses the same routing, into the doctor arrays.
                    docClinicsIds = getIntent().getExtras().getString("ids");
                    String[] stringids;

                    if (docClinicsIds.contains(",")) {
                        stringids = docClinicsIds.split(",");
                    } else {
                        stringids = docClinicsIds.split(" ");
                    }
                    for (int j = 0; j < stringids.length; j++) {
                        for (int i = 0; i < alllist.size(); i++) {
                            if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                    Global_Variable_Methods.selectedPositionsforAddDocEdit.put(i, true);
                                } else {
                                    Global_Variable_Methods.selectedPositionsforAddDoc.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("Billing")) {
                    // Billing preselects every clinic until a Billing Done sets its flag. After
                    // that it restores from clinic_idforBilling.
                    if (!Global_Variable_Methods.isClinicChangedforBilling) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforBilling.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforBilling;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforBilling.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("RxList")) {
                    // RxList uses the same rule with its own flag and ids.
                    if (!Global_Variable_Methods.isClinicChangedforRxList) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforRxList.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforRxList;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforRxList.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                    // PatientGroup uses the same rule with its own flag and ids.
                    if (!Global_Variable_Methods.isClinicChangedforPatientGroup) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforPatientGroup.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforPatientGroup;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforPatientGroup.put(i, true);
                                }
                            }
                        }
                    }
                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                    // Calendar always starts from an empty array, so positions left from an
                    // earlier visit are dropped before preselection.
                    Global_Variable_Methods.selectedPositionsforCalendar = new SparseBooleanArray();
                    // Every clinic starts selected only when no Calendar Done has happened yet and
                    // the calendar_all_clinics preference is y. Otherwise, even on a first visit,
                    // the selection comes from clinic_idforCalendar.
                    if (!Global_Variable_Methods.isClinicChangedforCalendar && PrefsU_Id.getString(Global_Variable_Methods.calendar_all_clinics, "n").equalsIgnoreCase("y")) {
                        for (int i = 0; i < alllist.size(); i++) {
                            Global_Variable_Methods.selectedPositionsforCalendar.put(i, true);
                        }
                    } else {
                        patientsClinicsIds = Global_Variable_Methods.clinic_idforCalendar;
                        String[] stringids;

                        if (patientsClinicsIds.contains(",")) {
                            stringids = patientsClinicsIds.split(",");
                        } else {
                            stringids = patientsClinicsIds.split(" ");
                        }
                        for (int j = 0; j < stringids.length; j++) {
                            for (int i = 0; i < alllist.size(); i++) {
                                if (stringids[j].equalsIgnoreCase(alllist.get(i).getCli_id())) {
                                    Global_Variable_Methods.selectedPositionsforCalendar.put(i, true);
                                }
                            }
                        }
                    }
                }

                // Select-all and clear-all handler. It runs only on a user click, so rows that
                // call setChecked on the header never run it again.
                checkBox_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // When the click listener runs, isChecked already returns the state
                            // the click just produced.
                            if (checkBox_header.isChecked()) {
                                // Marks every position true in the source's shared array and in
                                // mChecked. strings is not filled here; the row listeners fill it
                                // when the redraw below checks each box, and Done fills it again
                                // from alllist whenever the header is on.
                                for (int i = 0; i < alllist.size(); i++) {
                                    if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                        Global_Variable_Methods.selectedPositionsforpatientDetails.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                        Global_Variable_Methods.selectedPositionsforAssistantList.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                        Global_Variable_Methods.selectedPositionsforSMSList.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("Report")) {
                                        Global_Variable_Methods.selectedPositionsforReport.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                        // For EditPatient, Assistant, Consent and AddDoc, the
                                        // 'isEdit' extra selects which array gets filled.
                                        if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                            Global_Variable_Methods.selectedPositionsforAddPatientsEdit.put(i, true);
                                        } else {
                                            Global_Variable_Methods.selectedPositionsforAddPatients.put(i, true);
                                        }
                                    } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                        if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                            Global_Variable_Methods.selectedPositionsforAssistantEdit.put(i, true);
                                        } else {
                                            Global_Variable_Methods.selectedPositionsforAssistant.put(i, true);
                                        }
                                    } else if (isfrom.equalsIgnoreCase("Consent")) {
                                        if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                            Global_Variable_Methods.selectedPositionsforConsentEdit.put(i, true);
                                        } else {
                                            Global_Variable_Methods.selectedPositionsforConsent.put(i, true);
                                        }
                                    } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                        if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                            Global_Variable_Methods.selectedPositionsforAddDocEdit.put(i, true);
                                        } else {
                                            Global_Variable_Methods.selectedPositionsforAddDoc.put(i, true);
                                        }
                                    } else if (isfrom.equalsIgnoreCase("Billing")) {
                                        Global_Variable_Methods.selectedPositionsforBilling.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("RxList")) {
                                        Global_Variable_Methods.selectedPositionsforRxList.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                        Global_Variable_Methods.selectedPositionsforPatientGroup.put(i, true);
                                    } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                        Global_Variable_Methods.selectedPositionsforCalendar.put(i, true);
                                    }
                                    // Stores the header's state, which is true in this branch, for
                                    // every row.
                                    mChecked.put(i, checkBox_header.isChecked());
                                }
                            } else {
                                // Clearing replaces the source's shared array with a new empty one
                                // rather than deleting entries, so every position reads false
                                // afterwards.
                                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                    Global_Variable_Methods.selectedPositionsforpatientDetails = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                    Global_Variable_Methods.selectedPositionsforAssistantList = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                    Global_Variable_Methods.selectedPositionsforSMSList = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("Report")) {
                                    Global_Variable_Methods.selectedPositionsforReport = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                    // EditPatient never clears fully. The default clinic position
                                    // is put back, so at least one clinic stays chosen.
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAddPatientsEdit = new SparseBooleanArray();
                                        Global_Variable_Methods.selectedPositionsforAddPatientsEdit.put(patientDefaultClinicPosition, true);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAddPatients = new SparseBooleanArray();
                                        Global_Variable_Methods.selectedPositionsforAddPatients.put(patientDefaultClinicPosition, true);
                                    }
                                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAssistantEdit = new SparseBooleanArray();
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAssistant = new SparseBooleanArray();
                                    }
                                } else if (isfrom.equalsIgnoreCase("Consent")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforConsentEdit = new SparseBooleanArray();
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforConsent = new SparseBooleanArray();
                                    }
                                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAddDocEdit = new SparseBooleanArray();
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAddDoc = new SparseBooleanArray();
                                    }
                                } else if (isfrom.equalsIgnoreCase("Billing")) {
                                    Global_Variable_Methods.selectedPositionsforBilling = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("RxList")) {
                                    Global_Variable_Methods.selectedPositionsforRxList = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                    Global_Variable_Methods.selectedPositionsforPatientGroup = new SparseBooleanArray();
                                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                    Global_Variable_Methods.selectedPositionsforCalendar = new SparseBooleanArray();
                                }
                                // Empties every id slot, so a Done after clear-all sees no
                                // selection unless rows are checked again.
                                for (int i = 0; i < alllist.size(); i++) {
                                    strings[i] = "";
                                }
                                // A new map resets the count used by isAllValuesChecked, so the
                                // header comes back on only after every row is checked again.
                                mChecked = new SparseBooleanArray();
                            }
                            // Redraws the visible rows. getView applies each row's checked state
                            // from the shared array again, which fires the row listener for every
                            // box whose state changes.
                            adapterForActionBar.notifyDataSetChanged();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                                    "ClinicList", "onCreate()", "None");
                        }
                    }
                });
                // Done is wired only in multi-select mode.
                btnDone.setOnClickListener(this);
            } else {
                // Single-select mode: no Done button, no header, and a row tap returns at once.
                // Without a header, ListView positions equal adapter positions.
                btnDone.setVisibility(View.GONE);
                lvcliniclist.setOnItemClickListener(this);

            }
            // Set last, after any header has been added.
            lvcliniclist.setAdapter(adapterForActionBar);

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                    "ClinicList", "bindViews()", "None");
        }

    }


    /**
     * Handles two kinds of tap. The toolbar title or logo goes Home; the Done button builds the
     * multi-selection and returns it.
     */
    @Override
    public void onClick(View view) {
        try {
            // Starting Home and then finishing takes this screen off the back stack without
            // setting a result.
            if (view == imageView || view == textView) {
                Intent in = new Intent(ClinicList.this, Home.class);
                startActivity(in);
                finish();
            }
            // Done joins the checked ids in list order and writes the id and label into the
            // source's shared fields. It then either returns them or asks for at least one
            // selection.
            if (view == btnDone) {

                String id = "";
                String name = "";
                try {

                    // With the header on, every id is taken from alllist, so the result covers all
                    // clinics, including rows that were never drawn.
                    if (checkBox_header.isChecked()) {
                        for (int i = 0; i < alllist.size(); i++) {
                            strings[i] = alllist.get(i).getCli_id();
                        }
                    }

                    // Builds id and name in list order and skips null or empty slots. For strings
                    // ['12', '', '40'] and names A, B, C, this gives id '12,40' and name 'A', a
                    // line break, then 'C'. Backticks in names become apostrophes.
                    for (int i = 0; i < strings.length; i++) {
                        if (!TextUtils.isEmpty(strings[i])) {
                            String abc = strings[i];
                            // The first selected id is added without a separator. Later ids are
                            // preceded by a comma, and later names by a line break.
                            if (TextUtils.isEmpty(id)) {
                                id = id + abc;
                                name = name + alllist.get(i).getCli_name().replace("`", "'");
                            } else {
                                name = name + "\n" + alllist.get(i).getCli_name().replace("`", "'");
                                id = id + "," + abc;
                            }
                        }
                    }


                    // A comma means two or more clinics are selected, and the joined names are
                    // then replaced by a summary label.
                    if (id.contains(",")) {
                        // Only the sources named in this check get the summary label and updated
                        // shared fields. Any other source keeps the joined names.
                        if (isfrom.equalsIgnoreCase("PatientDetail") || isfrom.equalsIgnoreCase("SMSList") || isfrom.equalsIgnoreCase("AssistantList") || isfrom.equalsIgnoreCase("Assistant")
                                || isfrom.equalsIgnoreCase("Report") || isfrom.equalsIgnoreCase("EditPatient") || isfrom.equalsIgnoreCase("AddDoc") || isfrom.equalsIgnoreCase("Billing")
                                || isfrom.equalsIgnoreCase("PatientGroup") || isfrom.equalsIgnoreCase("Calendar") || isfrom.equalsIgnoreCase("RxList")) {
                            // Header on means every clinic was chosen, so the label becomes 'All
                            // Clinics' or 'All Departments'. Setting the changed flag makes the
                            // next visit restore from these ids instead of preselecting
                            // everything.
                            if (checkBox_header.isChecked()) {
                                name = "All " + strName;
                                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                    Global_Variable_Methods.isClinicChanged = true;
                                    Global_Variable_Methods.clinic_nameforpatientDetail = "All " + strName;
                                    Global_Variable_Methods.clinic_idforpatientDetail = id;
                                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                    Global_Variable_Methods.isIsClinicChangedforAssistantList = true;
                                    Global_Variable_Methods.clinic_nameforAssistantList = "All " + strName;
                                    Global_Variable_Methods.clinic_idforAssistantList = id;
                                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                    Global_Variable_Methods.isClinicChangedforSMSList = true;
                                    Global_Variable_Methods.clinic_nameforSMSList = "All " + strName;
                                    Global_Variable_Methods.clinic_idforSMSList = id;
                                } else if (isfrom.equalsIgnoreCase("Report")) {
                                    Global_Variable_Methods.isClinicChangedforReport = true;
                                    Global_Variable_Methods.clinic_nameforReport = "All " + strName;
                                    Global_Variable_Methods.clinic_idforReport = id;
                                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                    // For sources that carry an 'isEdit' extra, y selects the edit
                                    // fields and any other value selects the add fields.
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAddPatientEdit = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAddPatientEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAddPatient = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAddPatient = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAssistantEdit = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAssistantEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAssistant = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAssistant = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Consent")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforConsentEdit = "All " + strName;
                                        Global_Variable_Methods.clinic_idforConsent = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforConsentEdit = "All " + strName;
                                        Global_Variable_Methods.clinic_idforConsent = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAddDoctorEdit = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAddDoctorEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAddDoctor = "All " + strName;
                                        Global_Variable_Methods.clinic_idforAddDoctor = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Billing")) {
                                    Global_Variable_Methods.isClinicChangedforBilling = true;
                                    Global_Variable_Methods.clinic_nameforBilling = "All " + strName;
                                    Global_Variable_Methods.clinic_idforBilling = id;
                                } else if (isfrom.equalsIgnoreCase("RxList")) {
                                    Global_Variable_Methods.isClinicChangedforRxList = true;
                                    Global_Variable_Methods.clinic_nameforRxList = "All " + strName;
                                    Global_Variable_Methods.clinic_idforRxList = id;
                                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                    Global_Variable_Methods.isClinicChangedforPatientGroup = true;
                                    Global_Variable_Methods.clinic_nameforPatientGroup = "All " + strName;
                                    Global_Variable_Methods.clinic_idforPatientGroup = id;
                                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                    Global_Variable_Methods.isClinicChangedforCalendar = true;
                                    Global_Variable_Methods.clinic_nameforCalendar = "All " + strName;
                                    Global_Variable_Methods.clinic_idforCalendar = id;
                                }
                            } else {
                                // Some but not all rows are checked. The label becomes 'Multiple
                                // Clinics' or 'Multiple Departments', while id still lists every
                                // chosen clinic.
                                name = "Multiple " + strName;
                                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                    Global_Variable_Methods.isClinicChanged = true;
                                    Global_Variable_Methods.clinic_nameforpatientDetail = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforpatientDetail = id;
                                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                    Global_Variable_Methods.isIsClinicChangedforAssistantList = true;
                                    Global_Variable_Methods.clinic_nameforAssistantList = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforAssistantList = id;
                                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                    Global_Variable_Methods.isClinicChangedforSMSList = true;
                                    Global_Variable_Methods.clinic_nameforSMSList = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforSMSList = id;
                                } else if (isfrom.equalsIgnoreCase("Report")) {
                                    Global_Variable_Methods.isClinicChangedforReport = true;
                                    Global_Variable_Methods.clinic_nameforReport = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforReport = id;

                                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAddPatientEdit = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAddPatientEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAddPatient = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAddPatient = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAssistantEdit = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAssistantEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAssistant = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAssistant = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Consent")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforConsentEdit = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforConsentEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforConsent = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforConsent = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.clinic_nameforAddDoctorEdit = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAddDoctorEdit = id;
                                    } else {
                                        Global_Variable_Methods.clinic_nameforAddDoctor = "Multiple " + strName;
                                        Global_Variable_Methods.clinic_idforAddDoctor = id;
                                    }
                                } else if (isfrom.equalsIgnoreCase("Billing")) {
                                    Global_Variable_Methods.isClinicChangedforBilling = true;
                                    Global_Variable_Methods.clinic_nameforBilling = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforBilling = id;
                                } else if (isfrom.equalsIgnoreCase("RxList")) {
                                    Global_Variable_Methods.isClinicChangedforRxList = true;
                                    Global_Variable_Methods.clinic_nameforRxList = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforRxList = id;
                                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                    Global_Variable_Methods.isClinicChangedforPatientGroup = true;
                                    Global_Variable_Methods.clinic_nameforPatientGroup = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforPatientGroup = id;
                                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                    Global_Variable_Methods.isClinicChangedforCalendar = true;
                                    Global_Variable_Methods.clinic_nameforCalendar = "Multiple " + strName;
                                    Global_Variable_Methods.clinic_idforCalendar = id;
                                }
                            }
                        }

                    } else {
                        // At most one clinic is selected. name is that clinic's own name and id
                        // its single id, or both are empty when nothing is checked. The shared
                        // fields are written before the empty check below, so they change even
                        // when this Done is then refused.
                        if (isfrom.equalsIgnoreCase("PatientDetail")) {
                            Global_Variable_Methods.isClinicChanged = true;
                            Global_Variable_Methods.clinic_nameforpatientDetail = name;
                            Global_Variable_Methods.clinic_idforpatientDetail = id;
                        } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                            Global_Variable_Methods.isIsClinicChangedforAssistantList = true;
                            Global_Variable_Methods.clinic_nameforAssistantList = name;
                            Global_Variable_Methods.clinic_idforAssistantList = id;
                        } else if (isfrom.equalsIgnoreCase("SMSList")) {
                            Global_Variable_Methods.isClinicChangedforSMSList = true;
                            Global_Variable_Methods.clinic_nameforSMSList = name;
                            Global_Variable_Methods.clinic_idforSMSList = id;
                        } else if (isfrom.equalsIgnoreCase("Report")) {
                            Global_Variable_Methods.isClinicChangedforReport = true;
                            Global_Variable_Methods.clinic_nameforReport = name;
                            Global_Variable_Methods.clinic_idforReport = id;

                        } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                            if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforAddPatientEdit = name;
                                Global_Variable_Methods.clinic_idforAddPatientEdit = id;
                            } else {
                                Global_Variable_Methods.clinic_nameforAddPatient = name;
                                Global_Variable_Methods.clinic_idforAddPatient = id;
                            }
                        } else if (isfrom.equalsIgnoreCase("Assistant")) {
                            if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforAssistantEdit = name;
                                Global_Variable_Methods.clinic_idforAssistantEdit = id;
                            } else {
                                Global_Variable_Methods.clinic_nameforAssistant = name;
                                Global_Variable_Methods.clinic_idforAssistant = id;
                            }
                        } else if (isfrom.equalsIgnoreCase("Consent")) {
                            if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforConsentEdit = name;
                                Global_Variable_Methods.clinic_idforConsentEdit = id;
                            } else {
                                Global_Variable_Methods.clinic_nameforConsent = name;
                                Global_Variable_Methods.clinic_idforConsent = id;
                            }
                        } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                            if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforAddDoctorEdit = name;
                                Global_Variable_Methods.clinic_idforAddDoctorEdit = id;
                            } else {
                                Global_Variable_Methods.clinic_nameforAddDoctor = name;
                                Global_Variable_Methods.clinic_idforAddDoctor = id;
                            }
                        } else if (isfrom.equalsIgnoreCase("Billing")) {
                            Global_Variable_Methods.isClinicChangedforBilling = true;
                            Global_Variable_Methods.clinic_nameforBilling = name;
                            Global_Variable_Methods.clinic_idforBilling = id;
                        } else if (isfrom.equalsIgnoreCase("RxList")) {
                            Global_Variable_Methods.isClinicChangedforRxList = true;
                            Global_Variable_Methods.clinic_nameforRxList = name;
                            Global_Variable_Methods.clinic_idforRxList = id;
                        } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                            Global_Variable_Methods.isClinicChangedforPatientGroup = true;
                            Global_Variable_Methods.clinic_nameforPatientGroup = name;
                            Global_Variable_Methods.clinic_idforPatientGroup = id;
                        } else if (isfrom.equalsIgnoreCase("Calendar")) {
                            Global_Variable_Methods.isClinicChangedforCalendar = true;
                            Global_Variable_Methods.clinic_nameforCalendar = name;
                            Global_Variable_Methods.clinic_idforCalendar = id;
                        }
                    }

                    // An empty name means nothing was selected. The placeholder goes only into the
                    // returned extra, and only PatientDetail reaches that point with an empty
                    // selection; the shared fields already hold the empty name.
                    if (TextUtils.isEmpty(name)) {
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            name = "No department selected";
                        } else {
                            name = "No clinic selected";
                        }
                    }
                    // Leaves id as an empty string for the checks below and for the result extra.
                    if (TextUtils.isEmpty(id)) {
                        id = "";
                    }

                    // Only PatientDetail may return an empty selection. Every other source shows a
                    // toast and keeps the screen open, so the user can pick again.
                    if (TextUtils.isEmpty(id) && !isfrom.equalsIgnoreCase("PatientDetail")) {
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                            Toast.makeText(this, "Please select atleast One Department", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Please select atleast One Clinic", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The starting intent is reused as the result. The caller therefore also
                        // gets back its own extras, including the clinic list, along with name and
                        // ids.
                        Intent intent = getIntent();
                        intent.putExtra("name", name);
                        intent.putExtra("ids", id);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                } catch (Exception e) {
                    // Failures while building the result are logged here, and the screen stays
                    // open.
                    Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                            "ClinicList", "onCreate()", "None");
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                    "ClinicList", "onClick()", "None");
        }
    }


    /**
     * Single-select result. It is registered only when no header exists, so i is the adapter
     * position. It writes the clinic's name and id to the shared fields for the source, then
     * returns them and finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // getItem returns null when the lookup fails. The next line then throws, and the catch
            // logs it without closing the screen.
            ClinicPojo clinicpojo = (ClinicPojo) adapterForActionBar.getItem(i);
            // Backticks become apostrophes, matching the names that Done and getView produce.
            String name = clinicpojo.getCli_name().replace("`", "'");

            // A source that matches no branch below still returns a result; it just updates no
            // shared fields.
            if (isfrom.equalsIgnoreCase("AddVisit")) {
                Global_Variable_Methods.clinic_nameforAddvisits = name;
                Global_Variable_Methods.clinic_idforAddVisits = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("EditVisit")) {
                Global_Variable_Methods.clinic_nameforEditvisits = name;
                Global_Variable_Methods.clinic_idforEditVisits = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("Invoice")) {
                Global_Variable_Methods.clinic_nameforInvoice = name;
                Global_Variable_Methods.clinic_idforInvoice = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("SMS")) {
                Global_Variable_Methods.clinic_nameforSMS = name;
                Global_Variable_Methods.clinic_idforSMS = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("Expense")) {
                // Expense routes by the 'isEdit' extra. y goes to the edit fields, add goes to the
                // add fields, and anything else, including a missing extra, goes to the list
                // fields.
                isEdit = getIntent().getExtras().getString("isEdit");
                if (isEdit == null) {
                    isEdit = "";
                }
                if (isEdit.equalsIgnoreCase("y")) {
                    Global_Variable_Methods.clinic_nameforEditExpanse = name;
                    Global_Variable_Methods.clinic_idforEditExpanse = clinicpojo.getCli_id();
                } else if (isEdit.equalsIgnoreCase("add")) {
                    Global_Variable_Methods.clinic_nameforAddExpanse = name;
                    Global_Variable_Methods.clinic_idforAddExpanse = clinicpojo.getCli_id();
                } else {
                    Global_Variable_Methods.clinic_nameforExpanseList = name;
                    Global_Variable_Methods.clinic_idforExpanseList = clinicpojo.getCli_id();
                }
            } else if (isfrom.equalsIgnoreCase("Income")) {
                // Income uses the same three-way routing as Expense.
                isEdit = getIntent().getExtras().getString("isEdit");
                if (isEdit == null) {
                    isEdit = "";
                }
                if (isEdit.equalsIgnoreCase("y")) {
                    Global_Variable_Methods.clinic_nameforEditIncome = name;
                    Global_Variable_Methods.clinic_idforEditIncome = clinicpojo.getCli_id();
                } else if (isEdit.equalsIgnoreCase("add")) {
                    Global_Variable_Methods.clinic_nameforAddIncome = name;
                    Global_Variable_Methods.clinic_idforAddIncome = clinicpojo.getCli_id();
                } else {
                    Global_Variable_Methods.clinic_nameforIncomeList = name;
                    Global_Variable_Methods.clinic_idforIncomeList = clinicpojo.getCli_id();
                }
            } else if (isfrom.equalsIgnoreCase("AddAssistant")) {
                // AddAssistant handles only y and add. Any other value, including a missing extra,
                // writes no shared fields but still returns the result.
                isEdit = getIntent().getExtras().getString("isEdit");
                if (isEdit == null) {
                    isEdit = "";
                }
                if (isEdit.equalsIgnoreCase("y")) {
                    Global_Variable_Methods.clinic_nameforEditAssistant = name;
                    Global_Variable_Methods.clinic_idforEditAssistant = clinicpojo.getCli_id();
                } else if (isEdit.equalsIgnoreCase("add")) {
                    Global_Variable_Methods.clinic_nameforAddAssistant = name;
                    Global_Variable_Methods.clinic_idforAddAssistant = clinicpojo.getCli_id();
                }
            } else if (isfrom.equalsIgnoreCase("AddPatient")) {
                // The isEdit value read here does not change where AddPatient stores the choice.
                isEdit = getIntent().getExtras().getString("isEdit");
                Global_Variable_Methods.clinic_nameforAddPatient = name;
                Global_Variable_Methods.clinic_idforAddPatient = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("Treatment")) {
                Global_Variable_Methods.clinic_nameforTreatment = name;
                Global_Variable_Methods.clinic_idforTreatment = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("ComplaintMaster")) {
                Global_Variable_Methods.clinic_nameforComplaint = name;
                Global_Variable_Methods.clinic_idforComplaint = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("ObservationMaster")) {
                Global_Variable_Methods.clinic_nameforObservation = name;
                Global_Variable_Methods.clinic_idforObservation = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("DiagnosisMaster")) {
                Global_Variable_Methods.clinic_nameforDiagnosis = name;
                Global_Variable_Methods.clinic_idforDiagnosis = clinicpojo.getCli_id();
            } else if (isfrom.equalsIgnoreCase("IXMaster")) {
                Global_Variable_Methods.clinic_nameforIx = name;
                Global_Variable_Methods.clinic_idforIx = clinicpojo.getCli_id();
            }

            // The result is the starting intent with name and ids added. The SMS source also
            // receives getCli_phone_nbr1 under phone_no.
            Intent intent = getIntent();
            intent.putExtra("name", clinicpojo.getCli_name().replace("`", "'"));
            intent.putExtra("ids", clinicpojo.getCli_id());
            if (isfrom.equalsIgnoreCase("SMS")) {
                intent.putExtra("phone_no", clinicpojo.getCli_phone_nbr1());
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ClinicList.this, loginId, e,
                    "ClinicList", "OnItemClick()", "None");
        }

    }

    /**
     * Binds each clinic row. In multi-select mode it mirrors each checkbox change into the
     * activity's strings, mChecked and the source's shared array, and it turns the header box on
     * or off.
     */
    private class ClinicListAdapter extends BaseAdapter {
        Activity context;
        /**
         * Holds the cleaned name of the row most recently bound. Every getView call rewrites it.
         */
        String salespersoningetview = "";
        /**
         * Same list object the activity holds, so the positions agree.
         */
        List<ClinicPojo> alllist;
        String isfrom;
        private SharedPreferences PrefsU_Id;
        CheckBox chkbx_cliniclist;

        /**
         * Keeps the list reference passed by bindViews rather than a copy, so any later change to
         * the activity's list shows up in getCount.
         */
        public ClinicListAdapter(Activity context, List<ClinicPojo> alllist, String isfrom) {
            this.context = context;
            this.alllist = alllist;
            this.isfrom = isfrom;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", 0);
        }

        /**
         * Returns 0 when reading the list fails, which shows an empty list.
         */
        @Override
        public int getCount() {
            int size = 0;
            try {
                size = alllist.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, loginId, e,
                        "ClinicList", "getCount()", "None");
            }
            return size;
        }

        /**
         * Returns the ClinicPojo at position i, or logs and returns null when i is out of range.
         */
        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = alllist.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, loginId, e,
                        "ClinicList", "getItem()", "None");
            }
            return object;
        }

        /**
         * The position doubles as the row id, so ids are not stable if the list changes.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses rows through a ViewHolder and shows a color swatch for Calendar. It picks text or
         * checkbox display by source, attaches a fresh check listener, and then sets the row's
         * checked state from the shared array.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                ClinicPojo cliniclistpojo = alllist.get(position);
                ViewHolder viewHolder;

                if (v == null) {
                    viewHolder = new ViewHolder();

                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the inflater does not apply layout params from
                    // the row's root element.
                    v = vi.inflate(R.layout.cliniclist_item, null);
                    viewHolder.iv_color_code = (ImageView) v.findViewById(R.id.iv_color_code);
                    viewHolder.clinicname = (TextView) v.findViewById(R.id.clinic_title);
                    viewHolder.chkbx_cliniclist = (CheckBox) v.findViewById(R.id.chkbx_cliniclist);
                    // The holder is stored under a resource id key, which leaves the view's plain
                    // tag free.
                    v.setTag(R.string.label_ro_tag, viewHolder);

                } else {
                    viewHolder = (ViewHolder) v.getTag(R.string.label_ro_tag);
                }


                // Only Calendar shows the swatch. Color.parseColor accepts forms such as '#RRGGBB'
                // and throws on anything it cannot parse; the catch below logs that.
                if (isfrom.equalsIgnoreCase("Calendar")) {
                    viewHolder.iv_color_code.setVisibility(View.VISIBLE);
                    // An empty code leaves whatever background the reused row already had.
                    if (!TextUtils.isEmpty(alllist.get(position).getColor_code())) {
                        viewHolder.iv_color_code.setBackgroundColor(Color.parseColor(alllist.get(position).getColor_code()));
                    }
                } else {
                    viewHolder.iv_color_code.setVisibility(View.GONE);
                }

                salespersoningetview = alllist.get(position).getCli_name().replace("`", "'");
                viewHolder.clinicname.setText(salespersoningetview);

                // Multi-select sources show the name as the checkbox label and hide the plain
                // text.
                if (isfrom.equalsIgnoreCase("PatientDetail") || isfrom.equalsIgnoreCase("SMSList") || isfrom.equalsIgnoreCase("AssistantList") || isfrom.equalsIgnoreCase("Assistant")
                        || isfrom.equalsIgnoreCase("Consent") || isfrom.equalsIgnoreCase("Report") || isfrom.equalsIgnoreCase("EditPatient")
                        || isfrom.equalsIgnoreCase("AddDoc") || isfrom.equalsIgnoreCase("Billing") || isfrom.equalsIgnoreCase("PatientGroup")
                        || isfrom.equalsIgnoreCase("Calendar") || isfrom.equalsIgnoreCase("RxList")) {
                    viewHolder.clinicname.setVisibility(View.GONE);
                    viewHolder.chkbx_cliniclist.setVisibility(View.VISIBLE);
                } else {
                    // Single-select sources show plain text and hide the checkbox. Sources in
                    // neither list keep the layout's default visibility.
                    if (isfrom.equalsIgnoreCase("SMS") || isfrom.equalsIgnoreCase("AddVisit") || isfrom.equalsIgnoreCase("EditVisit")
                            || isfrom.equalsIgnoreCase("Expense") || isfrom.equalsIgnoreCase("Income") || isfrom.equalsIgnoreCase("AddAssistant")
                            || isfrom.equalsIgnoreCase("AddPatient") || isfrom.equalsIgnoreCase("Invoice") || isfrom.equalsIgnoreCase("Treatment")
                            || isfrom.equalsIgnoreCase("IxMaster") || isfrom.equalsIgnoreCase("DiagnosisMaster") || isfrom.equalsIgnoreCase("ObservationMaster")
                            || isfrom.equalsIgnoreCase("ComplaintMaster")) {
                        viewHolder.clinicname.setVisibility(View.VISIBLE);
                        viewHolder.chkbx_cliniclist.setVisibility(View.GONE);
                    }
                }

                // The label is set on every row, even where the checkbox is hidden.
                viewHolder.chkbx_cliniclist.setText(salespersoningetview);
                // Attached before setChecked below, replacing the reused view's previous listener.
                // Setting the checked state therefore updates this position, not the one the view
                // showed before. The listener runs only when the checked state actually changes.
                viewHolder.chkbx_cliniclist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        try {
                            // Checked: records the id in strings and marks the position in the
                            // shared array for the source and in mChecked. The header turns on
                            // once every row has been marked.
                            if (b) {
                                strings[position] = alllist.get(position).getCli_id();
                                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                    Global_Variable_Methods.selectedPositionsforpatientDetails.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                    Global_Variable_Methods.selectedPositionsforAssistantList.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                    Global_Variable_Methods.selectedPositionsforSMSList.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("Report")) {
                                    Global_Variable_Methods.selectedPositionsforReport.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                    Global_Variable_Methods.selectedPositionsforAddPatientsEdit.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAssistantEdit.put(position, b);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAssistant.put(position, b);
                                    }
                                } else if (isfrom.equalsIgnoreCase("Consent")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforConsentEdit.put(position, b);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforConsent.put(position, b);
                                    }
                                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAddDocEdit.put(position, b);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAddDoc.put(position, b);
                                    }
                                } else if (isfrom.equalsIgnoreCase("Billing")) {
                                    Global_Variable_Methods.selectedPositionsforBilling.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("RxList")) {
                                    Global_Variable_Methods.selectedPositionsforRxList.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                    Global_Variable_Methods.selectedPositionsforPatientGroup.put(position, b);
                                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                    Global_Variable_Methods.selectedPositionsforCalendar.put(position, b);
                                }

                                // isAllValuesChecked tests mChecked, not the shared array.
                                mChecked.put(position, true);

                                if (isAllValuesChecked()) {
                                    // checkBox_header is null in single-select mode, where no
                                    // header exists.
                                    if (checkBox_header != null) {
                                        checkBox_header.setChecked(true);
                                    }
                                }
                            } else {
                                // Unchecked: clears the id slot and removes the position from the
                                // shared array and from mChecked. Any unchecked row turns the
                                // header off.
                                strings[position] = "";
                                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                                    Global_Variable_Methods.selectedPositionsforpatientDetails.delete(position);
                                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                                    Global_Variable_Methods.selectedPositionsforAssistantList.delete(position);
                                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                                    Global_Variable_Methods.selectedPositionsforSMSList.delete(position);
                                } else if (isfrom.equalsIgnoreCase("Report")) {
                                    Global_Variable_Methods.selectedPositionsforReport.delete(position);
                                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                                    Global_Variable_Methods.selectedPositionsforAddPatientsEdit.delete(position);
                                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAssistantEdit.delete(position);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAssistant.delete(position);
                                    }
                                } else if (isfrom.equalsIgnoreCase("Consent")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforConsentEdit.delete(position);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforConsent.delete(position);
                                    }
                                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                                        Global_Variable_Methods.selectedPositionsforAddDocEdit.delete(position);
                                    } else {
                                        Global_Variable_Methods.selectedPositionsforAddDoc.delete(position);
                                    }
                                } else if (isfrom.equalsIgnoreCase("Billing")) {
                                    Global_Variable_Methods.selectedPositionsforBilling.delete(position);
                                } else if (isfrom.equalsIgnoreCase("RxList")) {
                                    Global_Variable_Methods.selectedPositionsforRxList.delete(position);
                                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                                    Global_Variable_Methods.selectedPositionsforPatientGroup.delete(position);
                                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                                    Global_Variable_Methods.selectedPositionsforCalendar.delete(position);
                                }
                                mChecked.delete(position);
                                if (checkBox_header != null) {
                                    // setChecked does not trigger the header's click listener, so
                                    // turning the header off here leaves the other rows selected.
                                    checkBox_header.setChecked(false);
                                }
                            }
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(context, loginId, e,
                                    "ClinicList", "getView()", "None");
                        }
                    }
                });

                // Sets the checked state from the shared array. SparseBooleanArray.get returns
                // false for positions never put, so unselected rows appear unchecked.
                if (isfrom.equalsIgnoreCase("PatientDetail")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforpatientDetails.get(position));
                } else if (isfrom.equalsIgnoreCase("AssistantList")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAssistantList.get(position));
                } else if (isfrom.equalsIgnoreCase("SMSList")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforSMSList.get(position));
                } else if (isfrom.equalsIgnoreCase("Report")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforReport.get(position));
                } else if (isfrom.equalsIgnoreCase("EditPatient")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAddPatientsEdit.get(position));
                    // EditPatient also sets the id slot directly, so strings matches the edit
                    // array even when setChecked changes nothing and the listener does not run.
                    if (Global_Variable_Methods.selectedPositionsforAddPatientsEdit.get(position)) {
                        strings[position] = alllist.get(position).getCli_id();
                    } else {
                        strings[position] = "";
                    }
                    // The default clinic's box is disabled so the user cannot uncheck it. Every
                    // other row is enabled again, because a reused view may have been the disabled
                    // one.
                    if (position==patientDefaultClinicPosition){
                        viewHolder.chkbx_cliniclist.setEnabled(false);
                    }
                    else {
                        viewHolder.chkbx_cliniclist.setEnabled(true);
                    }
                } else if (isfrom.equalsIgnoreCase("Assistant")) {
                    // Assistant, Consent and AddDoc read the edit array or the add array according
                    // to the 'isEdit' extra.
                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAssistantEdit.get(position));
                    } else {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAssistant.get(position));
                    }
                } else if (isfrom.equalsIgnoreCase("Consent")) {
                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforConsentEdit.get(position));
                    } else {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforConsent.get(position));
                    }
                } else if (isfrom.equalsIgnoreCase("AddDoc")) {
                    if (getIntent().getExtras().getString("isEdit").equalsIgnoreCase("y")) {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAddDocEdit.get(position));
                    } else {
                        viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforAddDoc.get(position));
                    }
                } else if (isfrom.equalsIgnoreCase("Billing")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforBilling.get(position));
                } else if (isfrom.equalsIgnoreCase("RxList")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforRxList.get(position));
                } else if (isfrom.equalsIgnoreCase("PatientGroup")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforPatientGroup.get(position));
                } else if (isfrom.equalsIgnoreCase("Calendar")) {
                    viewHolder.chkbx_cliniclist.setChecked(Global_Variable_Methods.selectedPositionsforCalendar.get(position));
                } else {
                    // Other sources check only position 0. In single-select mode the box is
                    // hidden, and the result comes from onItemClick.
                    if (position == 0) {
                        viewHolder.chkbx_cliniclist.setChecked(true);
                    }
                }

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, loginId, e,
                        "ClinicList", "getView()", "None");
            }
            // Returns the view even after a caught exception, so a failed bind can show a partly
            // filled row.
            return v;
        }

        /**
         * Returns {@code true} if all values are checked.
         */
        boolean isAllValuesChecked() {
            // Walks every position and stops at the first one missing from mChecked. With an empty
            // list it returns true, and if the check throws, it logs and also returns true.
            try {
                for (int i = 0; i < alllist.size(); i++) {
                    if (!mChecked.get(i)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, loginId, e,
                        "ClinicList", "isAllValuesChecked()", "None");
            }
            return true;
        }

        /**
         * Caches the three row views, so reused rows skip findViewById.
         */
        class ViewHolder {
            TextView clinicname;
            CheckBox chkbx_cliniclist;
            ImageView iv_color_code;
        }

    }

}
