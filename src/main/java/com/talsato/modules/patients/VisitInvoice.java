/*
 * Shows one patient's visits and bills for a chosen clinic, and lets the user tick visits to
 * preview an invoice or generate a bill. GetResponseFromAPI carries each request to
 * "invoicelist.php" or "bill_generate.php" and hands the JSON back to sendData with a flag, and
 * sendData picks which adapter to put on the single ListView. Ticked visits are kept by list
 * position in the strings array, with their outstanding amounts summed in selected_outstanding.
 * Validate checks that sum before billing. The isFor field records the open tab ("visit" or
 * "billing") and is sent as the flag of the next list fetch, so the reply rebuilds that same tab.
 * Results from the clinic picker (request 124) and from the preview screens (request 123) reset
 * the selection and reload or replace the lists.
 */
package com.talsato.modules.patients;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.talsato.modules.billing.BillPreview;
import com.talsato.pojo.BillPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.VisitPojo;
import com.talsato.view.DateFormat;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so that every network reply lands in sendData. It is also the
 * click listener that one onClick method uses for the toolbar title, the arrow, the generate
 * button and both tab headers.
 */
public class VisitInvoice extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /**
     * The one list view on screen; sendData, onClick and onActivityResult each swap an
     * InvoiceAdapter or a BillAdapter onto it.
     */
    ListView lv;
    private TextView title;
    private ImageView arrow;
    /**
     * Visits parsed from the latest "invoicelist" array; replaced by an empty list when the reply
     * holds no usable visit, so adapters never get null.
     */
    List<VisitPojo> userList1;
    public com.talsato.modules.patients.VisitInvoice.InvoiceAdapter invoiceAdapter;
    public com.talsato.modules.patients.VisitInvoice.BillAdapter billAdapter;
    private DBHelper myDb;
    public static String list_doc_id = "";
    public static String list_visit_id = "";
    /**
     * Records the ticked list positions: put on tick, delete on untick, in step with
     * Global_Variable_Methods.selectedPositionsforInvoice.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    /**
     * Slot i holds the pv_id of the visit at list position i while it is ticked, and is null or ""
     * otherwise. PreviewInvoice and callGenerateBillMethod join the non-empty slots in position
     * order, e.g. ticks at 0 and 2 with ids "11" and "15" give "11,15". A new array is allocated
     * to clear the selection.
     */
    private String[] strings = new String[200];
    public ArrayList<String> vidlist = new ArrayList<String>();
    public String Id = "";
    private String userId = "";
    private String name = "";
    private String cli_id = "";
    /**
     * Clinics parsed from the local database; the first entry supplies the default clinic when
     * preferences hold none, and the whole list is passed to ClinicList.
     */
    private ArrayList<ClinicPojo> userListclinic;
    private SharedPreferences PrefsU_Id;
    /**
     * Set to "no" before each list fetch; sendData's fallback branch parses the lists only while
     * it reads "no".
     */
    String receipt;
    /**
     * Bills parsed from the latest "bill_list" array, or returned by a preview screen; never left
     * null once a bills tab is drawn.
     */
    private List<BillPojo> bill_list;
    private boolean isbillloaded = false;
    private CheckBox checkBox_header;
    /**
     * Tab underline views: the visits tab shows view1 and view4, the bills tab shows view2 and
     * view3.
     */
    View view1, view2, view3, view4;
    String p_id, email;
    Button preview_invoice;
    Button visit_invoice_generate;
    String button_dialog_text;
    /**
     * Current tab, "visit" or "billing". It is sent as the flag of the list fetch so that sendData
     * installs the matching adapter.
     */
    private String isFor = "visit";
    TextView tv_title_bills, tv_title_visits_bills;
    /**
     * Running total of getOutstanding_visit over ticked visits, e.g. ticking visits owing 50 and 0
     * gives 50 and unticking the first brings it back to 0. It is passed to EmailPreview and must
     * be 0 for Validate to allow billing.
     */
    private int selected_outstanding = 0;
    /**
     * Set once the clinic changes or a preview screen returns OK; onBackPressed then returns
     * RESULT_OK instead of a plain back.
     */
    private boolean isReload = false;
    /**
     * "y" when the last list reply carried non-empty bill_remarks, which makes the generate button
     * open the remarks dialog first.
     */
    String showRemarks = "n";
    private String bill_remarks = "";
    /**
     * Value of "prompt_bill_remarks" from the list reply, passed on unchanged to EmailPreview.
     */
    private String prompt_bill_remarks = "n";

    /**
     * Sets the layout before bindViews, because every findViewById there needs it; any failure is
     * logged through inserterror rather than crashing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_visit_invoice);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "onCreate()", "None");
        }
    }

    /**
     * Order matters: toolbar, then preferences and database, then the clinic defaults, then the
     * views, then the intent extras, and the fetch last, because callGetInvoiceListMethod reads
     * p_id, cli_id and userId.
     */
    public void bindViews() {
        try {
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_visit_invoice);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ImageView image = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);

            // The logo returns to Home and finishes this screen so it is not left on the back
            // stack.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(VisitInvoice.this, Home.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // userId comes from the "U_Id" key of "MyPrefs" and is sent as doc_id in every
            // request.
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(VisitInvoice.this);
            userId = PrefsU_Id.getString("U_Id", "");

            // A TypeToken keeps the generic List<ClinicPojo> type for Gson, which a plain class
            // literal would lose to erasure.
            Type listType1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            Gson gson = new Gson();

            String clinicList = myDb.getAllClinics(userId);
            userListclinic = gson.fromJson(clinicList, listType1);

            // A default clinic saved in preferences wins; otherwise the first clinic in the list
            // is used, with any backtick in its name shown as an apostrophe.
            if (userListclinic != null) {
                Global_Variable_Methods.clinic_nameforInvoice = PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "\'"));
                Global_Variable_Methods.clinic_idforInvoice = PrefsU_Id.getString("defaultclinicid", userListclinic.get(0).getCli_id());
            }

            // name and cli_id are copied from the globals, and cli_id becomes the clinic_id of
            // every request this screen sends.
            name = Global_Variable_Methods.clinic_nameforInvoice;
            cli_id = Global_Variable_Methods.clinic_idforInvoice;

            title.setText(PrefsU_Id.getString("defaultclinicname", userListclinic.get(0).getCli_name().replace("`", "\'")));
            title.setOnClickListener(this);

            list_visit_id = "";

            lv = (ListView) findViewById(R.id.visit_invoice_listView1);
            preview_invoice = (Button) findViewById(R.id.visit_invoice_preview);
            preview_invoice.setTransformationMethod(null);

            visit_invoice_generate = (Button) findViewById(R.id.visit_invoice_generate);
            visit_invoice_generate.setOnClickListener(this);

            view1 = findViewById(R.id.view_visit_bills_up);
            view2 = findViewById(R.id.view_visit_bills_down);
            view3 = findViewById(R.id.view_bills_up);
            view4 = findViewById(R.id.view_bills_down);


            tv_title_bills = (TextView) findViewById(R.id.tv_title_bills);
            tv_title_visits_bills = (TextView) findViewById(R.id.tv_title_visits_bills);
            tv_title_bills.setOnClickListener(this);
            tv_title_visits_bills.setOnClickListener(this);

            // p_id and email must come as extras of the launching intent; getExtras() returning
            // null would end bindViews in its catch before the fetch.
            p_id = getIntent().getExtras().getString("p_id");
            email = getIntent().getExtras().getString("email");

            callGetInvoiceListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "bindViews()", "None");
        }
    }

    /**
     * Requests every visit of the patient at the current clinic (visit_id left blank) and shows a
     * toast when offline. The reply reaches sendData with isFor as its flag.
     */
    private void callGetInvoiceListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(VisitInvoice.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("p_id", p_id);
                param.put("visit_id", "");
                param.put("clinic_id", cli_id);
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("source", "mobile");

                receipt = "no";

                new GetResponseFromAPI(VisitInvoice.this, "invoicelist.php", param, isFor, true).execute();

            } else {
                Toast.makeText(VisitInvoice.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when resp_status is "1". Flag "bill" follows a generated bill and moves to the
     * bills tab. Flag "delete" follows a cancelled bill and refreshes that list. Any other flag is
     * a list fetch for the tab named in it. A missing JSON key throws into the catch, which logs
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jobj = new JSONObject(response);
            String resp_status = jobj.getString("resp_status");
            String resp_message = jobj.getString("resp_message");

            Gson gson = new Gson();

            Type type = new TypeToken<List<VisitPojo>>() {
            }.getType();
            Type type1 = new TypeToken<List<BillPojo>>() {
            }.getType();

            if (resp_status.equalsIgnoreCase("1")) {
                // After generating, both lists come fresh from the reply and the screen switches
                // to the bills tab, styled the same way as tapping the bills header.
                if (flag.equalsIgnoreCase("bill")) {
                    Toast.makeText(this, "Bill generated successfully", Toast.LENGTH_SHORT).show();
                    userList1 = gson.fromJson(jobj.getJSONArray("invoicelist").toString(), type);
                    bill_list = gson.fromJson(jobj.getJSONArray("bill_list").toString(), type1);
                    isFor = "billing";
                    tv_title_visits_bills.setTextColor(Color.parseColor("#CCCCCC"));
                    tv_title_bills.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_title_visits_bills.setBackgroundColor(Color.parseColor("#567E3A"));
                    tv_title_visits_bills.setTypeface(null, Typeface.NORMAL);
                    tv_title_bills.setTypeface(null, Typeface.BOLD);
                    preview_invoice.setVisibility(View.GONE);



                    // View.setBackground needs API 16, which the method's RequiresApi covers; from
                    // KITKAT on a drawable is used, below it a flat colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        tv_title_bills.setBackground(getResources().getDrawable(R.drawable.green));
                    } else {
                        tv_title_bills.setBackgroundColor(Color.parseColor("#0F3602"));
                    }
                    title.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.GONE);
                    // A null or empty bill list still gets an empty adapter, so the list view
                    // shows nothing instead of keeping the previous rows.
                    if (bill_list != null && bill_list.size() > 0) {

                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    } else {
                        bill_list = new ArrayList<>();
                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    }
                } else if (flag.equalsIgnoreCase("delete")) {
                    Toast.makeText(this, "Bill deleted successfully", Toast.LENGTH_SHORT).show();
                    userList1 = gson.fromJson(jobj.getJSONArray("invoicelist").toString(), type);
                    bill_list = gson.fromJson(jobj.getJSONArray("bill_list").toString(), type1);
                    if (bill_list != null && bill_list.size() > 0) {

                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    } else {
                        bill_list = new ArrayList<>();
                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    }

                } else {
                    // Only replies fetched with receipt "no" are parsed; both list fetches set
                    // that just before they run.
                    if (receipt.equalsIgnoreCase("no")) {
                        userList1 = gson.fromJson(jobj.getJSONArray("invoicelist").toString(), type);
                        bill_list = gson.fromJson(jobj.getJSONArray("bill_list").toString(), type1);


                        // A present but empty "bill_remarks" sets showRemarks to "n", any text
                        // sets "y"; when the key is absent the previous values stay.
                        if (jobj.has("bill_remarks")) {
                            bill_remarks = jobj.getString("bill_remarks");
                            if (bill_remarks.isEmpty()) {
                                showRemarks = "n";
                            } else {
                                showRemarks = "y";
                            }
                        }

                        if (jobj.has("prompt_bill_remarks")) {
                            prompt_bill_remarks = jobj.getString("prompt_bill_remarks");
                        }

                        // A first visit dated "0000-00-00" is treated the same as an empty list,
                        // so a single placeholder row is never shown.
                        if (flag.equalsIgnoreCase("visit")) {
                            if (userList1 != null && userList1.size() > 0 && !userList1.get(0).getVisit_date().equalsIgnoreCase("0000-00-00")) {
                                invoiceAdapter = new InvoiceAdapter(VisitInvoice.this, userList1, email);
                                lv.setAdapter(invoiceAdapter);
                            } else {
                                userList1 = new ArrayList<>();
                                invoiceAdapter = new InvoiceAdapter(VisitInvoice.this, userList1, email);
                                lv.setAdapter(invoiceAdapter);
                            }

                        } else {
                            if (bill_list != null && bill_list.size() > 0) {

                                billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                                lv.setAdapter(billAdapter);

                            } else {
                                bill_list = new ArrayList<>();
                                billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                                lv.setAdapter(billAdapter);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "sendData()", "yes");
        }
    }

    /**
     * Wired as a layout click handler, hence the View parameter. It joins the ticked pv_ids, and
     * with none ticked it only shows a toast. Otherwise it opens EmailPreview under request 123
     * with the ids, the outstanding total and the remarks, so onActivityResult can switch to bills
     * afterwards.
     */
    public void PreviewInvoice(View view) {

        try {
            String pv_ids = "";
            for (int i = 0; i < strings.length; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    String abc = strings[i];
                    if (TextUtils.isEmpty(pv_ids)) {
                        pv_ids = pv_ids + abc;
                    } else {
                        pv_ids = pv_ids + "," + abc;
                    }
                }
            }
            if (!TextUtils.isEmpty(pv_ids)) {
                Global_Variable_Methods.setComingFromThisActivity(new VisitInvoice());
                Intent k = new Intent(VisitInvoice.this, EmailPreview.class);
                k.putExtra("pv_id", pv_ids);
                k.putExtra("p_id", p_id);
                k.putExtra("cli_id", cli_id);
                k.putExtra("type", "invoice");
                k.putExtra("email", email);
                k.putExtra("outstanding", selected_outstanding);
                k.putExtra("bill_remarks", bill_remarks);
                k.putExtra("prompt_bill_remarks", prompt_bill_remarks);
                startActivityForResult(k, 123);
            } else {
                Toast.makeText(this, "Please select", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "send()", "None");
        }

    }

    /**
     * Builds visit rows. Row and checkbox taps write straight into the activity's strings,
     * selected_outstanding and mChecked. Because of that, a tick survives rebuilding this adapter
     * on a tab switch until strings is reallocated.
     */
    public class InvoiceAdapter extends BaseAdapter {

        Activity con;
        List<VisitPojo> visits;
        String button_dialog_text;
        String email;

        String preview;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

        public InvoiceAdapter(Activity con,
                              List<VisitPojo> visits, String email) {
            this.con = con;
            this.visits = visits;
            this.email = email;

        }

        int selectposition = -1;

        @Override
        public int getCount() {

            // A null visits list throws here; the exception is logged and 0 rows are reported.
            try {
                return visits.size();
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "VisitInvoice", "getCount()", "None");
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {

            try {
                return visits.get(i);
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "VisitInvoice", "getItem()", "None");
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A fresh row is inflated on every call and the recycled view is ignored, so the only tick
         * state a row can show is what strings holds for position i.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = con.getLayoutInflater();
            try {
                view = layoutInflater.inflate(R.layout.visit_list, null);

                LinearLayout linear = (LinearLayout) view.findViewById(R.id.liniar_visit_list);

                final android.widget.TextView name = (TextView) view.findViewById(R.id.visitlistdate);
                final android.widget.TextView fees = (TextView) view.findViewById(R.id.visitlistfees);
                final android.widget.TextView treatment = (TextView) view.findViewById(R.id.visitlistremarks);
                final android.widget.TextView sendbill = (TextView) view.findViewById(R.id.sendbill);
                RadioButton button = (RadioButton) view.findViewById(R.id.visit_list_radio);
                final CheckBox chkbx_invoice = (CheckBox) view.findViewById(R.id.chkbx_invoice);
                chkbx_invoice.setVisibility(View.VISIBLE);
                // A new row shows the tick its visit has in strings.
                chkbx_invoice.setChecked(!TextUtils.isEmpty(strings[i]));
                ImageView iv_preview_presciprion = (ImageView) view.findViewById(R.id.iv_preview_presciprion);
                iv_preview_presciprion.setVisibility(View.GONE);

                // Tapping the row body toggles by the checkbox's current state. Ticking stores the
                // pv_id and adds the visit's outstanding amount; unticking clears the slot and
                // subtracts the same amount, e.g. "30" adds 30 and later removes 30.
                linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (!chkbx_invoice.isChecked()) {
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
                            String userId = PrefsU_Id.getString("U_Id", "");
                            Global_Variable_Methods.inserterror(con, userId, e, "VisitInvoice", "getView()", "None");
                        }
                    }
                });

                // By the time the checkbox's own click listener runs, the box has already toggled
                // itself, so isChecked gives the new state. That is why this test is the reverse
                // of the row handler's.
                chkbx_invoice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
                            String userId = PrefsU_Id.getString("U_Id", "");
                            Global_Variable_Methods.inserterror(con, userId, e, "VisitInvoice", "getView()", "None");
                        }
                    }
                });

                // The outstanding label appears only for amounts above 0; INVISIBLE rather than
                // GONE keeps the row layout aligned.
                if (Integer.parseInt(visits.get(i).getOutstanding_visit()) > 0) {
                    sendbill.setText("O/s : " + PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(i).getOutstanding_visit());
                } else {
                    sendbill.setVisibility(View.INVISIBLE);
                }


                DateFormat d1 = new DateFormat();
                name.setText(d1.format(visits.get(i).getVisit_date()));

                // When professional fees are exactly "0" the fee column is blank; otherwise it
                // shows the net amount, not the fee, with the currency symbol from preferences.
                if (visits.get(i).getPv_professional_fees().equalsIgnoreCase("0")) {
                    fees.setText("");
                } else {
                    fees.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + visits.get(i).getNet_amount());
                }

                treatment.setText(visits.get(i).getPv_treatment());

            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "VisitInvoice", "getView()", "None");
            }
            return view;
        }
    }

    /**
     * After a reload, RESULT_OK with the original intent tells the caller that data changed;
     * otherwise the normal back behaviour runs.
     */
    @Override
    public void onBackPressed(){
        try {
            if (isReload) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler for several views, matched by reference; each test is a separate if, but a click
     * matches at most one view.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        try {
            // Opens the clinic picker under request 124, with the parsed clinic list as an extra.
            if (v == title || v == arrow) {
                Intent intent = new Intent(VisitInvoice.this, ClinicList.class);
                intent.putExtra("isfrom", "Invoice");
                intent.putExtra("clinics", userListclinic);
                startActivityForResult(intent, 124);
            }
            // With remarks to show, the dialog lets the user edit them first; otherwise the stored
            // bill_remarks are sent unchanged.
            if (v == visit_invoice_generate) {
                if (showRemarks.equalsIgnoreCase("y")) {
                    showBillRemarksDialog();
                } else {
                    callGenerateBillMethod(bill_remarks);
                }

            }
            // Switches to the visits tab and rebuilds its adapter from userList1, using the same
            // zero-date rule as sendData; no network call is made.
            if (v == tv_title_visits_bills) {
                isFor = "visit";
                tv_title_visits_bills.setTextColor(Color.parseColor("#FFFFFF"));
                tv_title_bills.setTextColor(Color.parseColor("#CCCCCC"));
                tv_title_bills.setBackgroundColor(Color.parseColor("#567E3A"));
                tv_title_bills.setTypeface(null, Typeface.NORMAL);
                tv_title_visits_bills.setTypeface(null, Typeface.BOLD);
                preview_invoice.setVisibility(View.VISIBLE);
                visit_invoice_generate.setVisibility(View.GONE);
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                    tv_title_visits_bills.setBackground(getResources().getDrawable(R.drawable.green));
                } else {
                    tv_title_visits_bills.setBackgroundColor(Color.parseColor("#0F3602"));
                }

                title.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                view4.setVisibility(View.VISIBLE);

                if (userList1 != null && userList1.size() > 0 && !userList1.get(0).getVisit_date().equalsIgnoreCase("0000-00-00")) {

                    invoiceAdapter = new InvoiceAdapter(VisitInvoice.this, userList1, email);
                    lv.setAdapter(invoiceAdapter);
                } else {
                    userList1 = new ArrayList<>();
                    invoiceAdapter = new InvoiceAdapter(VisitInvoice.this, userList1, email);
                    lv.setAdapter(invoiceAdapter);
                }
            }
            // Switches to the bills tab from the cached bill_list without a network call; the
            // preview and generate buttons are hidden here.
            if (v == tv_title_bills) {

                isFor = "billing";

                tv_title_visits_bills.setTextColor(Color.parseColor("#CCCCCC"));
                tv_title_bills.setTextColor(Color.parseColor("#FFFFFF"));
                tv_title_visits_bills.setBackgroundColor(Color.parseColor("#567E3A"));
                tv_title_visits_bills.setTypeface(null, Typeface.NORMAL);
                tv_title_bills.setTypeface(null, Typeface.BOLD);
                preview_invoice.setVisibility(View.GONE);
                visit_invoice_generate.setVisibility(View.GONE);
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                    tv_title_bills.setBackground(getResources().getDrawable(R.drawable.green));
                } else {
                    tv_title_bills.setBackgroundColor(Color.parseColor("#0F3602"));
                }
                title.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                if (bill_list != null && bill_list.size() > 0) {

                    billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                    lv.setAdapter(billAdapter);

                } else {
                    bill_list = new ArrayList<>();
                    billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                    lv.setAdapter(billAdapter);

                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "onClick()", "None");
        }
    }

    /**
     * The dialog is pre-filled with the server's remarks. It is dismissed before generating, and
     * the edited text is passed on, not saved into the field.
     */
    private void showBillRemarksDialog() {
        try {
            final Dialog dialog1 = new Dialog(VisitInvoice.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_bill_remarks);
            dialog1.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final EditText et_remarks = (EditText) dialog1.findViewById(R.id.et_remarks);
            Button btn_generate = (Button) dialog1.findViewById(R.id.btn_generate);
            et_remarks.setText(bill_remarks);
            btn_generate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog1.dismiss();
                        callGenerateBillMethod(et_remarks.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate runs first. The ticked pv_ids are then joined as in PreviewInvoice and posted with
     * flag "bill". The parameter hides the field, so edited remarks are sent while the field
     * bill_remarks keeps the server value.
     */
    private void callGenerateBillMethod(String bill_remarks) {
        try {
            if (Validate()) {
                String pv_ids = "";
                for (String string : strings) {
                    if (!TextUtils.isEmpty(string)) {
                        String abc = string;
                        if (TextUtils.isEmpty(pv_ids)) {
                            pv_ids = pv_ids + abc;
                        } else {
                            pv_ids = pv_ids + "," + abc;
                        }
                    }
                }

                if (!TextUtils.isEmpty(pv_ids)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", userId);
                    param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                    param.put("visit_id", pv_ids);
                    param.put("clinic_id", cli_id);
                    param.put("p_id", p_id);
                    param.put("bill_remarks", bill_remarks);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");

                    if (Global_Variable_Methods.checkinternet(VisitInvoice.this)) {
                        new GetResponseFromAPI(VisitInvoice.this, "bill_generate.php", param, "bill", true).execute();
                    } else {
                        Toast.makeText(VisitInvoice.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please select", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "GenerateBill()", "None");
        }
    }

    /**
     * Returns false, with a toast, only when selected_outstanding is non-zero, e.g. 0 gives true
     * and 50 gives false. If the check throws, the method still returns true.
     */
    private boolean Validate() {
        try {
            if (selected_outstanding != 0) {
                Toast.makeText(VisitInvoice.this, "Please clear all the dues before generate bill", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "VisitInvoice", "Validate()", "None");
        }
        return true;
    }


    /**
     * Request 124 returns from the clinic picker and request 123 from EmailPreview or BillPreview;
     * only RESULT_OK is acted on.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 124) {
                if (resultCode == RESULT_OK) {
                    // Changing clinic drops the ticked ids, records the new clinic id and name,
                    // and refetches the list for the tab that is open.
                    strings = new String[200];
                    String id = data.getExtras().getString("ids");
                    cli_id = id;
                    name = data.getExtras().getString("name");
                    isReload = true;
                    title.setText(name);

                    if (Global_Variable_Methods.checkinternet(VisitInvoice.this)) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("p_id", p_id);
                        param.put("visit_id", "");
                        param.put("clinic_id", cli_id);
                        param.put("doc_id", userId);
                        param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                        param.put("source", "mobile");

                        receipt = "no";

                        new GetResponseFromAPI(VisitInvoice.this, "invoicelist.php", param, isFor, true).execute();
                    } else {
                        Toast.makeText(VisitInvoice.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 123) {
                if (resultCode == RESULT_OK) {
                    // A preview that returns OK moves to the bills tab, hiding both action
                    // buttons, and clears the ticked ids.
                    isFor = "billing";
                    strings = new String[200];
                    isReload = true;
                    tv_title_visits_bills.setTextColor(Color.parseColor("#CCCCCC"));
                    tv_title_bills.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_title_visits_bills.setBackgroundColor(Color.parseColor("#567E3A"));
                    tv_title_visits_bills.setTypeface(null, Typeface.NORMAL);
                    tv_title_bills.setTypeface(null, Typeface.BOLD);
                    preview_invoice.setVisibility(View.GONE);
                    visit_invoice_generate.setVisibility(View.GONE);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        tv_title_bills.setBackground(getResources().getDrawable(R.drawable.green));
                    } else {
                        tv_title_bills.setBackgroundColor(Color.parseColor("#0F3602"));
                    }
                    title.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.GONE);

                    // Lists sent back as Serializable extras replace the cached ones; without
                    // extras the previous lists are drawn again.
                    if (data != null && data.getExtras() != null) {
                        bill_list = (List<BillPojo>) data.getExtras().getSerializable("bill_list");
                        userList1 = (List<VisitPojo>) data.getExtras().getSerializable("invoicelist");
                    }

                    if (bill_list != null && bill_list.size() > 0) {

                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    } else {
                        bill_list = new ArrayList<>();
                        billAdapter = new BillAdapter(VisitInvoice.this, bill_list);
                        lv.setAdapter(billAdapter);

                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "onActivityResult()", "None");
        }
    }

    /**
     * Builds bill rows: tapping a row opens BillPreview under request 123, and the cancel icon
     * asks for confirmation before posting a delete.
     */
    public class BillAdapter extends BaseAdapter {

        Activity con;
        List<BillPojo> billList;
        String button_dialog_text;

        String preview;
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
        String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

        public BillAdapter(Activity con, List<BillPojo> billList) {
            this.con = con;
            this.billList = billList;

        }

        int selectposition = -1;

        @Override
        public int getCount() {

            try {
                return billList.size();
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getCount()", "None");
                return 0;
            }

        }

        @Override
        public Object getItem(int i) {

            try {
                return billList.get(i);
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getItem()", "None");
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = con.getLayoutInflater();
            try {
                // As in InvoiceAdapter, each row is inflated fresh; the name field is hidden and
                // the bill number goes in tv_bill_no_1.
                view = layoutInflater.inflate(R.layout.bill_list, null);

                LinearLayout ll_bill = (LinearLayout) view.findViewById(R.id.ll_bill);
                final android.widget.TextView bill_date = (TextView) view.findViewById(R.id.tv_billdate);
                final android.widget.TextView bill_amount = (TextView) view.findViewById(R.id.tv_bill_amount);
                final android.widget.TextView tv_bill_no = (TextView) view.findViewById(R.id.tv_bill_no);
                final android.widget.TextView tv_bill_no_1 = (TextView) view.findViewById(R.id.tv_bill_no_1);
                final android.widget.TextView tv_p_name_bills = (TextView) view.findViewById(R.id.tv_p_name_bills);
                final ImageView iv_cancel_bill = (ImageView) view.findViewById(R.id.iv_cancel_bill);

                tv_p_name_bills.setVisibility(View.GONE);
                tv_bill_no_1.setVisibility(View.VISIBLE);
                tv_bill_no.setVisibility(View.GONE);

                // BillPreview gets the bill id with the patient and clinic, and its OK result goes
                // through the same request-123 branch as EmailPreview.
                ll_bill.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Global_Variable_Methods.setComingFromThisActivity(new VisitInvoice());
                            Intent k = new Intent(VisitInvoice.this, BillPreview.class);
                            k.putExtra("bill_id", billList.get(position).getBill_id());
                            k.putExtra("p_id", p_id);
                            k.putExtra("cli_id", cli_id);

                            startActivityForResult(k, 123);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(VisitInvoice.this, userId, e, "VisitInvoice", "send()", "None");
                        }
                    }
                });

                iv_cancel_bill.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(con);
                        builder.setTitle("");
                        builder.setMessage(
                                "Do you want to cancel bill?")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                try {


                                                    builder.create()
                                                            .dismiss();
                                                    // The delete request also carries p_id, a blank
                                                    // visit_id and clinic_id, so its reply holds
                                                    // refreshed visit and bill lists; the "delete" flag
                                                    // routes it to that branch of sendData.
                                                    HashMap<String, String> param = new HashMap<>();
                                                    param.put("doc_id", userId);
                                                    param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                                                    param.put("bill_id", billList.get(position).getBill_id());
                                                    param.put("version", Global_Variable_Methods.version);
                                                    param.put("source", "mobile");
                                                    param.put("action", "delete");

                                                    param.put("p_id", p_id);
                                                    param.put("visit_id", "");
                                                    param.put("clinic_id", cli_id);

                                                    if (Global_Variable_Methods.checkinternet(VisitInvoice.this)) {
                                                        new GetResponseFromAPI(VisitInvoice.this, "bill_generate.php", param, "delete", true).execute();
                                                    } else {
                                                        Toast.makeText(VisitInvoice.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                try {

                                                    builder.create()
                                                            .dismiss();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                        builder.create().show();
                    }
                });

                    // The amount is prefixed with the currency symbol stored in preferences, or
                    // with nothing when none is stored.
                    bill_amount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + billList.get(position).getAmount());

                DateFormat d1 = new DateFormat();
                // Bill dates go through the same DateFormat helper that visit rows use.
                bill_date.setText(d1.format(billList.get(position).getBill_date()));

                tv_p_name_bills.setText(billList.get(position).getP_name());
                tv_bill_no_1.setText(billList.get(position).getBill_no());


            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getView()", "None");
            }
            return view;
        }
    }
}
