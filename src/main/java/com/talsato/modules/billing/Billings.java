/*
 * Shows the signed-in user's bills in a list and lets the user filter, open, create and cancel
 * them. bindViews reads the user id and clinic ids from the "MyPrefs" preferences and local
 * clinics from DBHelper, which sets the toolbar title. callBillListMethod then posts the current
 * filter fields to "bill_select.php". sendData receives the JSON reply together with the flag
 * string given to GetResponseFromAPI and rebuilds BillAdapter. Typing in the search box filters
 * rows by patient name against the orig snapshot. The advanced-search dialog, clinic picker, bill
 * preview and bill cancel each change shared fields and then reload the list.
 */
package com.talsato.modules.billing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.BillPojo;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.view.DateDisplayPicker;
import com.talsato.view.DateFormat;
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

import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity through sendData, which receives every server reply raised here.
 * As the single OnClickListener for the toolbar and header icons, onClick tells sources apart by
 * comparing view references.
 */
public class Billings extends AppCompatActivity implements OnDataSendToActivity, OnClickListener {

    /**
     * Preferences named "MyPrefs", read for "U_Id", "ParentId", "clinicIds", the polyclinic flag
     * and the currency symbol.
     */
    private SharedPreferences PrefsU_Id;
    private ImageView arrow;
    /**
     * The list last parsed from a successful reply. When it holds more than four bills, a blank
     * trailing entry is added.
     */
    private List<BillPojo> bill_list;
    ListView lv_bills;
    private TextView textView;
    DBHelper myDb;
    String userId = "";
    EditText et_search_billing;
    /**
     * Replaced on every server reply. Until the first reply arrives it is null, so the search
     * watcher's call fails and is caught there.
     */
    private BillAdapter billAdapter;
    /**
     * Clinics parsed from the JSON that DBHelper.getAllClinics returns. It is passed to ClinicList
     * when the title or arrow is tapped.
     */
    public List<ClinicPojo> userListclinic;
    View app;
    private ImageView imageView;
    ImageView iv_generate_bill, iv_filter_billing;
    LayoutInflater inflater;
    private EditText et_bill_no, et_amount_from, et_amount_to;
    private DateDisplayPicker dp_date_from, dp_date_to;
    /**
     * Every request sends these values as they stand. cli_id starts from the "clinicIds"
     * preference and is later replaced by results from ClinicList or BillPreview. The other fields
     * start empty and are set only by the advanced-search dialog.
     */
    private String cli_id = "", amount_from = "", amount_to = "", date_from = "", date_to = "", bill_no = "";
    List<PatientPojo> userList;
    /**
     * Null means no snapshot yet. sendData resets it on every reply so the next filter pass
     * snapshots the new list.
     */
    private List<BillPojo> orig;// orig is used to restore the original value
    Button b1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before callBillListMethod, because the request reads userId, cli_id
        // and PrefsU_Id, all set in bindViews.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_billings);
            bindViews();
            callBillListMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_bills);

            // The toolbar is also kept in a static field of Global_Variable_Methods, and the
            // title, arrow and logo are looked up through it.
            Global_Variable_Methods.mToolbar = mToolbar;

            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);
            PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            myDb = new DBHelper(this);
            userId = PrefsU_Id.getString("U_Id", "");
            Gson gson = new Gson();
            Type userType = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            // A null parse result skips the title setup and leaves the title as the layout defines
            // it.
            String clinics = myDb.getAllClinics(userId);
            userListclinic = gson.fromJson(clinics, userType);
            if (userListclinic != null) {
                // With two or more clinics the title is "All Departments" when the polyclinic
                // preference equals "y" in any case, otherwise "All Clinics". With exactly one
                // clinic, its id and name are published globally and backticks become apostrophes,
                // so "Dr`s Clinic" shows "Dr's Clinic".
                if (userListclinic.size() > 1) {
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                        textView.setText("All Departments");
                    } else {
                        textView.setText("All Clinics");
                    }
                } else if (!userListclinic.isEmpty()) {
                    Global_Variable_Methods.clinic_id = userListclinic.get(0).getCli_id();
                    Global_Variable_Methods.clinic_nameforpatientDetail = userListclinic.get(0).getCli_name().replace("`", "'");
                    textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
                }
            }
            iv_generate_bill = (ImageView) findViewById(R.id.iv_generate_bill);
            iv_generate_bill.setOnClickListener(this);
            et_search_billing = (EditText) findViewById(R.id.et_search_billing);
            lv_bills = (ListView) findViewById(R.id.lv_bills);
            // The same id string is copied to a global field for other billing screens.
            cli_id = PrefsU_Id.getString("clinicIds", "");
            Global_Variable_Methods.clinic_idforBilling = cli_id;
            iv_filter_billing = (ImageView) findViewById(R.id.iv_filter_billing);
            iv_filter_billing.setOnClickListener(this);
            // Each keystroke re-runs the adapter's name filter with the whole text of the box.
            et_search_billing.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Before the first reply billAdapter is null, so this throws and the stack
                        // trace is printed. No filtering happens until the list has loaded.
                        billAdapter.getFilter().filter(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "bindViews()", "None");
        }
    }


    /**
     * Sends the current filter fields as a POST parameter map. The parent id defaults to "0" and
     * both dates pass through Global_Variable_Methods.Date before sending. The "bills" flag routes
     * the reply in sendData.
     */
    private void callBillListMethod() {
        try {
            // When offline only a toast is shown, and the list keeps whatever it showed before.
            if (Global_Variable_Methods.checkinternet(Billings.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("bill_no", bill_no);
                param.put("clinic_id", cli_id);
                param.put("amount_from", amount_from);
                param.put("amount_to", amount_to);
                param.put("date_from", Global_Variable_Methods.Date(date_from));
                param.put("date_to", Global_Variable_Methods.Date(date_to));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                new GetResponseFromAPI(Billings.this, "bill_select.php", param, "bills", true).execute();
            } else {
                Toast.makeText(Billings.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "callBillListMethod()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsobj = new JSONObject(response);
            String resp_status = jsobj.getString("resp_status");
            jsobj.getString("resp_message");
            Gson gson = new Gson();
            // Only the status string "1", compared without case, counts as success. Any other
            // status empties the list for every flag.
            if (resp_status.equalsIgnoreCase("1")) {
                Type billTypes = new TypeToken<List<BillPojo>>() {
                }.getType();
                // A delete reply also carries "bill_list", so cancelling a bill refreshes the rows
                // from that reply without a second request. A successful reply with any other flag
                // leaves the list untouched.
                if (flag.equalsIgnoreCase("bills") || flag.equalsIgnoreCase("delete")) {
                    if (flag.equalsIgnoreCase("delete")) {
                        Toast.makeText(Billings.this, "Bill deleted successfully", Toast.LENGTH_SHORT).show();
                    }


                    bill_list = gson.fromJson(jsobj.getJSONArray("bill_list").toString(), billTypes);
                    orig = null;

                    // The blank entry has empty amount, name, date and number, so its row renders
                    // with no visible text. With five bills, for example, the list shows six rows.
                    BillPojo bill = new BillPojo();
                    bill.setAmount("");
                    bill.setP_name("");
                    bill.setBill_date("");
                    bill.setBill_no("");
                    if (bill_list.size() > 4) {
                        bill_list.add(bill_list.size(), bill);
                    }

                    // An empty array still gets a fresh adapter, so rows from an earlier reply are
                    // cleared.
                    if (bill_list != null && bill_list.size() > 0) {
                        billAdapter = new BillAdapter(Billings.this, bill_list);
                        lv_bills.setAdapter(billAdapter);
                    } else {
                        bill_list = new ArrayList<BillPojo>();
                        billAdapter = new BillAdapter(Billings.this, bill_list);
                        lv_bills.setAdapter(billAdapter);
                    }
                }

            } else {
                bill_list = new ArrayList<BillPojo>();
                orig = null;
                billAdapter = new BillAdapter(Billings.this, bill_list);
                lv_bills.setAdapter(billAdapter);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "sendData()", "yes");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 || requestCode == 1234) {
            try {
                cli_id = data.getExtras().getString("ids");
                if (requestCode == 123) {
                    String name = data.getExtras().getString("name");
                    textView.setText(name);
                }
                callBillListMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "onActivityResult()", "None");
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        try {
            // The title and the arrow both open the clinic picker with the parsed clinic list. The
            // result comes back through onActivityResult with code 123.
            if (view == textView || view == arrow) {
                Intent k = new Intent(this, ClinicList.class);
                k.putExtra("isfrom", "Billing");
                k.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(k, 123);
            }
            // The logo opens Home and finishes this screen, so Back will not return here.
            if (view == imageView) {
                Intent k = new Intent(this, Home.class);
                startActivity(k);
                finish();
            }
            if (view == iv_filter_billing) {
                showAdvanceSearch();
            }

            // Opens GenerateBill only when the local access record for the "bill" activity has
            // access_add equal to "y" in any case. Otherwise it shows a toast.
            if (view == iv_generate_bill) {
                if (myDb.getUserAccess(PrefsU_Id.getString("U_Id", ""), "activity", "", "bill").getAccess_add().equalsIgnoreCase("y")) {
                    Intent in = new Intent(this, GenerateBill.class);
                    startActivity(in);
                } else {
                    Toast.makeText(this, "access denied", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "onClick()", "None");
        }
    }

    /**
     * Builds a new dialog on each call. The inputs are stored in fields so validate can attach
     * error messages to them. Values from the previous search are written back into the inputs
     * before the dialog is shown.
     */
    private void showAdvanceSearch() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.billing_advance_search);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            et_bill_no = (EditText) dialog.findViewById(R.id.et_bill_no_advance_search_billing);
            et_amount_from = (EditText) dialog.findViewById(R.id.et_amount_from_advance_search_billing);
            et_amount_to = (EditText) dialog.findViewById(R.id.et_amount_to_advance_search_billing);
            dp_date_from = (DateDisplayPicker) dialog.findViewById(R.id.dp_date_from_advance_search_billing);
            dp_date_to = (DateDisplayPicker) dialog.findViewById(R.id.dp_date_to_advance_search_billing);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_advance_search_billing);
            Button btn_search = (Button) dialog.findViewById(R.id.btn_search_advance_search_billing);

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.cancel();
                        // Tag "0" with the plain icon marks no active filter. Cancel clears every
                        // filter field except cli_id and reloads the unfiltered list.
                        iv_filter_billing.setTag("0");
                        iv_filter_billing.setImageDrawable(getResources().getDrawable(R.drawable.filter));

                        bill_no = "";
                        amount_from = "";
                        amount_to = "";
                        date_from = "";
                        date_to = "";
                        callBillListMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btn_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The tag and filled icon are set, and the fields are copied, before
                        // validation. A rejected search therefore keeps its values and shows them
                        // when the dialog is opened again.
                        iv_filter_billing.setTag("1");
                        iv_filter_billing.setImageDrawable(getResources().getDrawable(R.drawable.filter_filled));

                        bill_no = et_bill_no.getText().toString();
                        amount_from = et_amount_from.getText().toString();
                        amount_to = et_amount_to.getText().toString();
                        date_from = dp_date_from.getText().toString();
                        date_to = dp_date_to.getText().toString();
                        // The dialog closes and the request is sent only when validation passes.
                        // Otherwise the dialog stays open with an error on the offending input.
                        if (validate()) {
                            dialog.cancel();
                            callBillListMethod();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // while again opening dialog, set previous values
            et_bill_no.setText(bill_no);
            et_amount_from.setText(amount_from);
            et_amount_to.setText(amount_to);
            dp_date_from.setText(date_from);
            dp_date_to.setText(date_to);

            dialog.show();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "showAdvanceSearch()", "None");
        }

    }

    /**
     * Requires both amounts or neither, with from not greater than to: 500 to 200 is rejected,
     * while 200 to 500 passes. Dates follow the same pairing rule and are compared after parsing.
     * Each failure marks one input with setError and returns false.
     */
    private boolean validate() {
        try {
            if (!amount_from.equals("") && amount_to.equals("")) {
                et_amount_to.setError("Please enter valid amount");
                return false;
            }
            if (amount_from.equals("") && !amount_to.equals("")) {
                et_amount_from.setError("Please enter valid amount");
                return false;
            }

            if (!TextUtils.isEmpty(amount_from) && !TextUtils.isEmpty(amount_to) && (Integer.parseInt(amount_from) > Integer.parseInt(amount_to))) {
                et_amount_to.setError("Please enter valid amount");
                return false;
            }

            if (!date_from.equals("") && date_to.equals("")) {
                dp_date_to.setError("Please enter valid date");
                return false;
            }
            if (date_from.equals("") && !date_to.equals("")) {
                dp_date_from.setError("Please enter valid date");
                return false;
            }
            // Dates are parsed as dd/MM/yyyy. A from date later than the to date gives compareTo a
            // positive result and is rejected.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                if (!TextUtils.isEmpty(date_from) && !TextUtils.isEmpty(date_to)) {
                    Date date1 = formatter.parse(date_from);
                    Date date2 = formatter.parse(date_to);
                    if (date1.compareTo(date2) > 0) {
                        dp_date_to.setError("Please enter valid date");
                        return false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }


    /**
     * An inner class that reads the activity's preferences, cli_id and userId directly. billList
     * is the list currently displayed; the name filter replaces it while the full list stays in
     * orig.
     */
    public class BillAdapter extends BaseAdapter implements Filterable {
        Activity con;
        List<BillPojo> billList;

        public BillAdapter(Activity con, List<BillPojo> billList) {
            try {
                this.con = con;
                this.billList = billList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // publishResults can set billList to null, in which case size() throws and the count
            // falls back to 0, so the list shows no rows.
            int result = 0;
            try {
                result = billList.size();
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getCount()", "None");
            }
            return result;
        }

        @Override
        public Object getItem(int i) {
            Object result = null;
            try {
                // An index outside the list is reported and returns null.
                result = billList.get(i);
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getItem()", "None");
            }
            return result;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they change whenever filtering reorders the list.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewgroup) {
            LayoutInflater layoutInflater = con.getLayoutInflater();
            try {
                // A new row is inflated on every call and the recycled view is not reused.
                view = layoutInflater.inflate(R.layout.bill_list, null);
                LinearLayout ll_bill = (LinearLayout) view.findViewById(R.id.ll_bill);
                TextView bill_date = (TextView) view.findViewById(R.id.tv_billdate);
                TextView bill_amount = (TextView) view.findViewById(R.id.tv_bill_amount);
                TextView tv_bill_no = (TextView) view.findViewById(R.id.tv_bill_no);
                TextView tv_p_name_bills = (TextView) view.findViewById(R.id.tv_p_name_bills);
                final ImageView iv_cancel_bill = (ImageView) view.findViewById(R.id.iv_cancel_bill);

                ll_bill.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //send to bill preview
                        try {
                            // The tap records a new Billings object as the origin, then opens
                            // BillPreview with this row's bill id, patient id and the current
                            // cli_id. Request code 1234 makes onActivityResult reload the list
                            // when the preview returns.
                            Global_Variable_Methods.setComingFromThisActivity(new Billings());
                            Intent k = new Intent(Billings.this, BillPreview.class);
                            k.putExtra("bill_id", billList.get(position).getBill_id());
                            k.putExtra("p_id", billList.get(position).getP_id());
                            k.putExtra("cli_id", cli_id);

                            startActivityForResult(k, 1234);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(Billings.this, userId, e, "Billings", "send()", "None");
                        }
                    }
                });

                iv_cancel_bill.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Asks for confirmation before cancelling. "Yes" posts action "delete"
                            // for this row's bill id to "bill_generate.php" with flag "delete".
                            // sendData then shows a toast and rebuilds the list from the reply.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(con);
                            builder.setTitle("");
                            builder.setMessage("Do you want to cancel bill?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        builder.create().dismiss();
                                        HashMap<String, String> param = new HashMap<String, String>();
                                        param.put("doc_id", userId);
                                        // Unlike the list request, the parent id here defaults to
                                        // an empty string.
                                        param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                                        param.put("bill_id", billList.get(position).getBill_id());
                                        param.put("version", Global_Variable_Methods.version);
                                        param.put("source", "mobile");
                                        param.put("action", "delete");
                                        // Connectivity is checked only after the parameters are
                                        // built. When offline a toast is shown and nothing is
                                        // sent.
                                        if (Global_Variable_Methods.checkinternet(Billings.this)) {
                                            new GetResponseFromAPI(Billings.this, "bill_generate.php", param, "delete", true).execute();
                                        } else {
                                            Toast.makeText(Billings.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                builder.create().dismiss();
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

                // The stored currency symbol is prefixed directly to the amount, so symbol "$" and
                // amount "250" show "$250". Rows with an empty amount, such as the blank trailing
                // entry, show nothing.
                if (!TextUtils.isEmpty(billList.get(position).getAmount())) {
                    bill_amount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + "" + billList.get(position).getAmount());
                } else {
                    bill_amount.setText("");
                }

                DateFormat d1 = new DateFormat();
                // Non-empty dates are shown through DateFormat.formatWithoutYear, and empty ones
                // as blank text.
                if (!TextUtils.isEmpty(billList.get(position).getBill_date())) {
                    bill_date.setText(d1.formatWithoutYear(billList.get(position).getBill_date()));
                } else {
                    bill_date.setText("");
                }
                tv_p_name_bills.setText(billList.get(position).getP_name());
                tv_bill_no.setText(billList.get(position).getBill_no());
            } catch (Exception e) {
                String userId = PrefsU_Id.getString("U_Id", "");
                Global_Variable_Methods.inserterror(con, userId, e, "BillAdapter", "getView()", "None");
            }
            return view;
        }


        @Override
        public Filter getFilter() {

            // Each call returns a new Filter. Android runs performFiltering on a worker thread and
            // publishResults on the UI thread.
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {

                    final FilterResults oReturn = new FilterResults();
                    final List<BillPojo> results = new ArrayList<BillPojo>();
                    try {
                        // The first pass after a reply snapshots the displayed list into orig.
                        // Later passes search that full snapshot rather than the last filtered
                        // result, so deleting characters brings rows back.
                        if (orig == null) {
                            orig = billList;
                        }
                        if (constraint != null) {
                            if (orig != null && orig.size() > 0) {
                                for (final BillPojo g : orig) {
                                    // The match is a case-insensitive substring test on the
                                    // patient name, so "sa" matches "Sam" and "Lisa". An empty box
                                    // matches every entry including the blank row, while any typed
                                    // text hides the blank row. A null name throws, leaving values
                                    // unset, and the list shows no rows.
                                    if (g.getP_name().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        results.add(g);
                                    }
                                }
                            }
                            // values is set only for a non-null constraint. Otherwise it stays
                            // null, and publishResults turns that into an empty display.
                            oReturn.values = results;
                        }
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(con, userId, e, "PatientListAdapter", "Filter()", "None");
                    }
                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // Swaps the displayed list for the filter result and redraws. orig still
                        // holds the full list for the next pass.
                        billList = (ArrayList<BillPojo>) results.values;
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(con, userId, e, "PatientListAdapter", "publishResults()", "None");
                    }
                }

            };
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }
}
