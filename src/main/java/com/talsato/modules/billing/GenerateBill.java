/*
 * Lets a user pick a clinic and a patient, load that patient's visits for the clinic, tick visits
 * and open a bill preview for them. Typing in the patient field starts a search request 500 ms
 * after the last keystroke. Picking a suggestion clears any earlier selection and requests the
 * visit list. Both responses come back through sendData and are told apart by their flag name.
 * Ticking rows fills strings, mChecked, the shared selectedPositionsforInvoice map and a running
 * outstanding total, and PreviewInvoice joins the ticked visit ids for EmailPreview. Changing
 * clinic through ClinicList (request 124) reloads the visits once a patient is chosen.
 */
package com.talsato.modules.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.EmailPreview;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.DateFormat;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sendData receives API responses, onClick handles the toolbar title and arrow, and getFilter
 * gives a name-and-mobile filter over the loaded patients.
 */
public class GenerateBill extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, Filterable {
    AutoCompleteTextView et_patient;
    public InvoiceAdapter invoiceAdapter;
    List<VisitPojo> invoicelist;
    /**
     * Set after a debounced search is started, and cleared in the adapter filter on the next typed
     * text unless a suggestion was just picked.
     */
    private boolean callMethod;
    /**
     * True from a suggestion pick until the next text change; the debounce task checks it so that
     * filling the field from a pick does not start another search.
     */
    private boolean patientClicked;
    private Filter filter;
    /**
     * Patients from the latest search response, in the same order as the suggestion strings, so a
     * clicked suggestion's position indexes straight into this list.
     */
    private List<PatientPojo> alllist;
    private List<PatientPojo> patientList;
    /**
     * Snapshot used by getFilter; it is taken from alllist the first time that filter runs and
     * then kept.
     */
    private List<PatientPojo> orig;
    /**
     * Private preferences holding the user id, parent id, default clinic and currency symbol.
     */
    private SharedPreferences PrefsU_Id;
    private DBHelper myDb;
    Button preview_invoice;
    /**
     * Clinics of the user read from the local database; they give the default clinic and are
     * handed to ClinicList.
     */
    private ArrayList<ClinicPojo> patientListclinic;
    /**
     * Row positions currently ticked; cleared when another patient is picked.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    ListView lv;
    ArrayAdapter<String> patient_adapter;
    String[] patient;
    private TextView title;
    private ImageView arrow;
    /**
     * Visit pv_id per row position, or empty when that row is unticked; PreviewInvoice joins the
     * non-empty entries in position order.
     */
    private String[] strings = new String[200];
    public String Id = "";
    TextView tv_title;
    /**
     * User id from the "U_Id" preference, sent as doc_id and passed along with logged errors;
     * stays empty until bindViews reads it.
     */
    private String S1 = "";
    /**
     * Selected patient id; null until a suggestion is picked, and onActivityResult only reloads
     * visits once it is set.
     */
    String p_id;
    private String name  = "";
    /**
     * Clinic id that scopes both the patient search and the visit list; it is replaced by the
     * ClinicList result.
     */
    private String cli_id = "";
    String email;
    String receipt;
    /**
     * Sum of outstanding_visit over the ticked rows, reset to 0 on each patient pick and forwarded
     * to EmailPreview.
     */
    private int selected_outstanding = 0;
    /**
     * Both keep their defaults until an invoicelist response carries these keys, and both are
     * forwarded to EmailPreview.
     */
    private String bill_remarks = "";
    private String prompt_bill_remarks = "n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in layout or wiring is logged through inserterror instead of being thrown.
        try {
            setContentView(R.layout.activity_generate_bill);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "onCreate()", "None");
        }
    }

    /**
     * Wires the toolbar, resolves the starting clinic and sets up the debounced patient
     * autocomplete; every view field used later is assigned here.
     */
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_generate_bill);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);

            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);

            // The logo returns to Home and finishes this screen.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent app = new Intent(GenerateBill.this, Home.class);
                        startActivity(app);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Mode 0 is private mode.
            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            myDb = new DBHelper(this);
            S1 = PrefsU_Id.getString("U_Id", "");
            Gson gson1 = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            // The clinics are stored as a JSON string, so Gson turns it into a list; the null
            // check below skips the defaults when nothing was parsed.
            String jsonString = myDb.getAllClinics(S1);
            patientListclinic = gson1.fromJson(jsonString, type1);
            if (patientListclinic != null) {
                // A saved default clinic wins; otherwise the first clinic is used, with backticks
                // shown as apostrophes. The fallback argument is evaluated even when the
                // preference exists.
                name = PrefsU_Id.getString("defaultclinicname", patientListclinic.get(0).getCli_name().replace("`","'"));
                cli_id = PrefsU_Id.getString("defaultclinicid", patientListclinic.get(0).getCli_id());
                title.setText(PrefsU_Id.getString("defaultclinicname", patientListclinic.get(0).getCli_name().replace("`","'")));
            }
            title.setOnClickListener(this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            lv = (ListView) findViewById(R.id.lv_bill_generate_bill);
            preview_invoice = (Button) findViewById(R.id.btn_bill_preview);
            // Clearing the transformation shows the button text as written, without the default
            // all-caps style.
            preview_invoice.setTransformationMethod(null);
            et_patient = (AutoCompleteTextView) findViewById(R.id.et_select_patient_bill);
            et_patient.setThreshold(0);
            // A filter that publishes nothing, so the adapter entries stay exactly as sendData
            // added them; its only work is keeping callMethod in step.
            filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Suggestions are filled by the API response, so no results are produced here.
                    FilterResults mFilterResults = null;
                    try {
                        if (constraint != null && constraint.length() > 0) {
                            // Reset the flag unless a patient was just picked from the list
                            if (callMethod) {
                                if (!patientClicked) {
                                    callMethod = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return mFilterResults;
                }
            };

            // Overriding getFilter keeps ArrayAdapter's own prefix filtering from hiding server
            // results whose labels do not begin with the typed text.
            patient_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };

            et_patient.setAdapter(patient_adapter);

            // Debounces typing so a search is sent only once the text has been still for DELAY.
            et_patient.addTextChangedListener(new TextWatcher() {
                private Timer timer;
                private final long DELAY = 500; // milliseconds

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each keystroke cancels the pending search. Typing "ram" quickly
                        // schedules three tasks, but the first two are cancelled and one request
                        // goes out with "ram".
                        if (timer != null) timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        // Any text change counts as fresh typing until a later pick sets the flag
                        // again.
                        patientClicked = false;
                        // The task runs on the Timer's own thread, so callPatientListMethod is
                        // started off the UI thread.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // Checked when the task runs, 500 ms later, so a pick made in
                                    // that window or a cleared field stops the search.
                                    if (!patientClicked && !TextUtils.isEmpty(et_patient.getText().toString())) {
                                        callPatientListMethod();
                                        callMethod = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            et_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        patientClicked = true;

                        // Position matches alllist because sendData added the suggestion labels in
                        // that list's order.
                        p_id = alllist.get(position).getP_Id();

                        // Email comes from the local database and goes to the visit adapter and to
                        // EmailPreview.
                        email = myDb.getPatientEmailId(p_id);

                        // The outstanding total is reset together with the selections below so
                        // that amounts from another patient's visits are not carried over.
                        selected_outstanding = 0;
                        // Drop visits selected for the previously chosen patient
                        strings = new String[strings.length];
                        mChecked.clear();
                        // Hides the keyboard only when a view has focus, since the window token is
                        // taken from that view.
                        if (getCurrentFocus() != null) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    0);
                        }
                        // Loads the chosen patient's visits for the current clinic; the result
                        // arrives in sendData under "invoicelist".
                        callInvoiceListMethod();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "bindViews()", "None");

        }
    }

    /**
     * Searches patients of the current clinic by the field's text. The reply is routed to sendData
     * under the flag "patient_select".
     */
    private void callPatientListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                if (Global_Variable_Methods.checkinternet(this)) {
                    HashMap<String, String> pamars1 = new HashMap<>();
                    pamars1.put("doc_id", S1);
                    // Parent id falls back to "0" here, while the visit request falls back to an
                    // empty string.
                    pamars1.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                    pamars1.put("version", Global_Variable_Methods.version);
                    pamars1.put("source", "mobile");
                    pamars1.put("flag_v3_3nabove", "y");
                    pamars1.put("clinic_id_list", cli_id);
                    pamars1.put("type", "");
                    pamars1.put("all_patients", "y");
                    pamars1.put("offset", "0");
                    // The text is read when the request is built, so it is the text left after the
                    // debounce.
                    pamars1.put("search_text", et_patient.getText().toString());
                    pamars1.put("screen", "generate_bill");

                    // The flag name passed here is what sendData compares against to tell this
                    // reply from the visit list.
                    GetResponseFromAPI apiRequestHelper = new GetResponseFromAPI(this, "patient_select_lazy_loading.php", pamars1, "patient_select", false);
                    apiRequestHelper.execute();
                } else {
                    Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Receives API responses and fills the invoice list or the patient suggestions
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void sendData(String resp, String flagName) {
        try {
            // Both keys must be present; a missing key throws and the catch logs it, leaving the
            // screen as it was.
            JSONObject jsonObject = new JSONObject(resp);
            String resp_status = jsonObject.getString("resp_status");
            String resp_msg = jsonObject.getString("resp_message");
            Gson gson = new Gson();

            Type listType = new TypeToken<List<VisitPojo>>() {
            }.getType();
            Type listType1 = new TypeToken<List<PatientPojo>>() {
            }.getType();

            // Only status "1" is handled per flag; any other status clears the visit list,
            // whatever request it answers.
            if (resp_status.equalsIgnoreCase("1")) {

                if (flagName.equalsIgnoreCase("invoicelist")) {
                    // The heading is shown once the first visit list arrives and stays visible
                    // afterwards.
                    tv_title.setVisibility(View.VISIBLE);
                    JSONArray jsonarraytoday = jsonObject.getJSONArray("invoicelist");
                    invoicelist = gson.fromJson(jsonarraytoday.toString(), listType);
                    // Remarks keys are optional; if absent, the values from an earlier response or
                    // the defaults are kept.
                    if (jsonObject.has("bill_remarks")) {
                        bill_remarks = jsonObject.getString("bill_remarks");
                    }

                    if (jsonObject.has("prompt_bill_remarks")) {
                        prompt_bill_remarks = jsonObject.getString("prompt_bill_remarks");
                    }

                    // A first visit dated "0000-00-00" is treated as no visits, so that response
                    // shows an empty list, as does an empty or null one.
                    if (invoicelist != null
                            && invoicelist.size() > 0
                            && !invoicelist.get(0).getVisit_date().equalsIgnoreCase("0000-00-00")) {
                        // A new adapter is built for each response, so every row is inflated again
                        // from the fresh list.
                        invoiceAdapter = new InvoiceAdapter(this, invoicelist, email);
                        lv.setAdapter(invoiceAdapter);
                    } else {
                        invoicelist = new ArrayList<VisitPojo>();
                        invoiceAdapter = new InvoiceAdapter(this, invoicelist, email);
                        lv.setAdapter(invoiceAdapter);
                    }
                } else if (flagName.equalsIgnoreCase("patient_select")) {

                    JSONArray all_patient_list = jsonObject
                            .getJSONArray("patient_list");
                    if (!TextUtils.isEmpty(all_patient_list.toString())) {

                        patientList = gson.fromJson(
                                all_patient_list.toString(), listType1);

                        // alllist and patientList point to the same parsed list, which onItemClick
                        // indexes by position.
                        alllist = patientList;
                        int collsize = patientList.size();
                        // With zero results the earlier suggestions stay in the adapter and no
                        // dropdown is forced open.
                        if (collsize > 0) {
                            patient_adapter.clear();
                            Log.i("ADAPTER_SIZE", "" + collsize);
                            for (int i = 0; i < collsize; i++) {
                                // Labels are name, a space, then mobile number, the same form
                                // getFilter matches against.
                                patient_adapter.add(patientList.get(i).getP_Name() + " " + patientList.get(i).getP_Mobile_No());
                            }
                            patient_adapter.notifyDataSetChanged();
                            // The dropdown is opened explicitly, since the adapter's filter never
                            // publishes results of its own.
                            et_patient.showDropDown();
                        }
                    }
                }
            } else {
                invoicelist = new ArrayList<VisitPojo>();
                invoiceAdapter = new InvoiceAdapter(this, invoicelist, email);
                lv.setAdapter(invoiceAdapter);
            }
        } catch (Exception e) {
            // The "yes" argument differs from the other error logs, which pass "None".
            Global_Variable_Methods.inserterror(this, S1, e, "GenerateBill", "sendData()", "yes");
        }
    }

    /**
     * Shows one visit per row with a checkbox; ticking a row records it in the activity's
     * selection state, not in the adapter.
     */
    public class InvoiceAdapter extends BaseAdapter {
        Activity con;
        List<VisitPojo> visits;
        String button_dialog_text;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String preview;
        String email;
        int selectposition = -1;

        public InvoiceAdapter(Activity con, List<VisitPojo> visits, String email) {
            this.con = con;
            this.visits = visits;
            this.email = email;
        }

        /**
         * Returns 0 and logs the error when the visit list cannot be read.
         */
        @Override
        public int getCount() {
            int size = 0;
            try {
                size = visits.size();
            } catch (Exception e) {
                String S1 = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, S1, e, "GenerateBill", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            Object object = null;
            try {
                object = visits.get(i);
            } catch (Exception e) {
                String S1 = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, S1, e, "GenerateBill", "getItem()", "None");
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        /**
         * Inflates a fresh row on every call, so each row starts from the layout's own checkbox
         * state.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = con.getLayoutInflater();
            try {
                view = inflater.inflate(R.layout.visit_list, null);

                final LinearLayout linear = (LinearLayout) view.findViewById(R.id.liniar_visit_list);
                TextView name = (TextView) view.findViewById(R.id.visitlistdate);
                TextView fees = (TextView) view.findViewById(R.id.visitlistfees);
                TextView treatment = (TextView) view.findViewById(R.id.visitlistremarks);
                TextView sendbill = (TextView) view.findViewById(R.id.sendbill);
                final RadioButton button = (RadioButton) view.findViewById(R.id.visit_list_radio);
                final CheckBox chkbx_invoice = (CheckBox) view.findViewById(R.id.chkbx_invoice);
                // The row layout has a prescription preview icon that this screen hides, showing
                // the checkbox instead.
                chkbx_invoice.setVisibility(View.VISIBLE);
                ImageView iv_preview_presciprion = (ImageView) view.findViewById(R.id.iv_preview_presciprion);
                iv_preview_presciprion.setVisibility(View.GONE);

                // Tapping anywhere on the row flips the checkbox by hand, reading its state before
                // the change.
                linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!chkbx_invoice.isChecked()) {
                                chkbx_invoice.setChecked(true);
                                // The pv_id is stored at the row's own position, so strings must
                                // have at least as many slots as there are visits.
                                strings[i] = visits.get(i).getPv_id();
                                // Outstanding amounts add and subtract as rows are ticked: ticking
                                // rows owing 150 and 200 gives 350, and unticking the first leaves
                                // 200.
                                selected_outstanding = selected_outstanding + Integer.parseInt(visits.get(i).getOutstanding_visit());
                                Global_Variable_Methods.selectedPositionsforInvoice.put(i, true);
                                mChecked.put(i, true);
                            } else {
                                chkbx_invoice.setChecked(false);
                                strings[i] = "";
                                selected_outstanding = selected_outstanding - Integer.parseInt(visits.get(i).getOutstanding_visit());
                                Global_Variable_Methods.selectedPositionsforInvoice.delete(i);
                                mChecked.delete(i);
                            }
                        } catch (Exception e) {
                            String S1 = PrefsU_Id.getString("U_Id", "");
                            Global_Variable_Methods.inserterror(con, S1, e, "GenerateBill", "getView()", "None");
                        }
                    }
                });

                // A checkbox has already flipped itself when its click listener runs, so this
                // branch reads the new state, unlike the row listener.
                chkbx_invoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (chkbx_invoice.isChecked()) {
                                chkbx_invoice.setChecked(true);
                                strings[i] = visits.get(i).getPv_id();
                                selected_outstanding = selected_outstanding + Integer.parseInt(visits.get(i).getOutstanding_visit());
                                Global_Variable_Methods.selectedPositionsforInvoice.put(i, true);
                                mChecked.put(i, true);
                            } else {
                                chkbx_invoice.setChecked(false);
                                strings[i] = "";
                                selected_outstanding = selected_outstanding - Integer.parseInt(visits.get(i).getOutstanding_visit());
                                Global_Variable_Methods.selectedPositionsforInvoice.delete(i);
                                mChecked.delete(i);
                            }
                        } catch (Exception e) {
                            String S1 = PrefsU_Id.getString("U_Id", "");
                            Global_Variable_Methods.inserterror(con, S1, e, "GenerateBill", "getView()", "None");
                        }
                    }
                });

                // The label shows only for a positive outstanding amount; INVISIBLE keeps its
                // space so rows stay aligned. An amount of 250 shows "O/s : ", then the saved
                // currency symbol, then 250.
                if (Integer.parseInt(visits.get(i).getOutstanding_visit()) > 0) {
                    sendbill.setText("O/s : " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(i).getOutstanding_visit());
                } else {
                    sendbill.setVisibility(View.INVISIBLE);
                }

                DateFormat d1 = new DateFormat();
                // Visit date is reformatted for display by DateFormat.
                name.setText(d1.format(visits.get(i).getVisit_date()));

                // A professional fee of "0" leaves the amount blank; otherwise the net amount is
                // shown, not the fee itself.
                if (visits.get(i).getPv_professional_fees().equalsIgnoreCase("0")) {
                    fees.setText("");
                } else {
                    fees.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(i).getNet_amount());
                }

                treatment.setText(visits.get(i).getPv_treatment());

            } catch (Exception e) {
                String S1 = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, S1, e, "GenerateBill", "getView()", "None");
            }
            return view;
        }

    }

    /**
     * Joins the ticked visit ids in row order with commas: strings[0] = "11" and strings[2] = "15"
     * give "11,15".
     */
    public void PreviewInvoice(View view) {
        try {
            String id = "";
            for (int j = 0; j < strings.length; j++) {
                if (!TextUtils.isEmpty(strings[j])) {
                    String abc = strings[j];
                    if (TextUtils.isEmpty(id)) {
                        id = id + abc;
                    } else {
                        id = id + "," + abc;
                    }
                }
            }

            // With nothing ticked a toast asks for a selection and nothing opens.
            if (!TextUtils.isEmpty(id)) {
                Global_Variable_Methods.setComingFromThisActivity(new GenerateBill());
                // EmailPreview gets the visit ids, patient, clinic, email, outstanding total and
                // remarks, with the type set to "bill".
                Intent send = new Intent(GenerateBill.this, EmailPreview.class);
                send.putExtra("pv_id", id);
                send.putExtra("p_id", p_id);
                send.putExtra("cli_id", cli_id);
                send.putExtra("type", "bill");
                send.putExtra("email", email);
                send.putExtra("outstanding", selected_outstanding);
                send.putExtra("bill_remarks", bill_remarks);
                send.putExtra("prompt_bill_remarks", prompt_bill_remarks);
                // Result code 123 is not acted on here; onActivityResult reacts only to 124.
                startActivityForResult(send, 123);
            } else {
                Toast.makeText(this, "Please select", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "send()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        try {
            // Either the title or the arrow opens the clinic picker with the loaded clinics.
            if (view == title || view == arrow) {
                Intent clinic = new Intent(GenerateBill.this, ClinicList.class);
                clinic.putExtra("isfrom", "Invoice");
                clinic.putExtra("clinics", patientListclinic);
                // The chosen clinic comes back through onActivityResult under request 124.
                startActivityForResult(clinic, 124);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "onClick()", "None");
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a picked clinic, "ids" becomes the clinic id and "name" the title. Visits reload only
        // if a patient is already chosen, so before any pick just the title changes.
        if (requestCode == 124) {
            if (resultCode == RESULT_OK) {
                try {
                    String ids = data.getExtras().getString("ids");
                    cli_id = ids;
                    name = data.getExtras().getString("name");
                    title.setText(name);
                    if (!TextUtils.isEmpty(p_id)) {
                        callInvoiceListMethod();
                    }
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "onActivityResult()", "None");

                }
            }
        }
    }

    /**
     * Requests all visits of the chosen patient in the current clinic; an empty visit_id asks for
     * no single visit. The reply is routed to sendData as "invoicelist".
     */
    private void callInvoiceListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("p_id", p_id);
                params.put("visit_id", "");
                params.put("clinic_id", cli_id);
                params.put("doc_id", S1);
                params.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                params.put("source", "mobile");
                GetResponseFromAPI addCheckinHelper = new GetResponseFromAPI(this, "invoicelist.php", params, "invoicelist", true);
                addCheckinHelper.execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "callInvoiceListMethod()", "None");

        }
    }

    /**
     * Builds a filter that matches the typed text anywhere in "name mobile", ignoring case, and
     * installs a new suggestion adapter with the matches.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                final List<PatientPojo> results = new ArrayList<PatientPojo>();
                try {
                    // orig is copied from alllist only once, so later filtering always runs over
                    // that first patient list.
                    if (orig == null)
                        orig = alllist;
                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {
                            for (final PatientPojo g : orig) {

                                // A patient labelled "A 98765" matches the constraint "876", since
                                // the match is a lowercase substring test.
                                if ((g.getP_Name() + " " + g.getP_Mobile_No()).toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        // With a null constraint no values are set, so publishResults gets null.
                        oReturn.values = results;
                    }
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "Filter()", "None");
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                try {
                    // alllist becomes the filtered list, so positions in the new adapter still
                    // index the right patients in onItemClick.
                    alllist = (List<PatientPojo>) results.values;
                    patient = new String[alllist.size()];
                    for (int i = 0; i <= alllist.size() - 1; i++) {
                        patient[i] = alllist.get(i).getP_Name() + " " + alllist.get(i).getP_Mobile_No();
                    }

                    // The new adapter uses ArrayAdapter's default filter and replaces the one
                    // whose filter never published results.
                    patient_adapter = new ArrayAdapter<String>(GenerateBill.this, android.R.layout.select_dialog_item, patient);
                    et_patient.setThreshold(0);
                    et_patient.setAdapter(patient_adapter);

                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(GenerateBill.this, S1, e, "GenerateBill", "publishResults()", "None");
                }
            }
        };
    }

}
