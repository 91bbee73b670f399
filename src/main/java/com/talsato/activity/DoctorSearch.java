/*
 * Lets the user find doctors by email, 10-character mobile, or by name with practicing category,
 * clinic or location, and lists the matches. bindViews wires the views, may run a search from the
 * "value" extra, builds the referral dialog and requests the category and title lists. The three
 * request methods pass the flags "doctor_select", "username_validate" and "pc_list", and sendData
 * branches on those flags to handle each response. The isFrom extra decides the flow. With "visit"
 * or "patient", searches include referrals and the invite link opens the referral dialog. Only
 * with "visit" does a tapped result return to the caller; otherwise it opens AddDoctor.
 */
package com.talsato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.DoctordetailAdapter;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.DoctorPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the toolbar, search and dialog fields, as the
 * OnDataSendToActivity receiver for API responses, and as the item click listener for the result
 * list.
 */
public class DoctorSearch extends AppCompatActivity implements View.OnClickListener, OnDataSendToActivity, AdapterView.OnItemClickListener {
    /**
     * Set to this instance in bindViews, so other code can reach the running search screen through
     * a static field.
     */
    public static Activity doctor_search_activity;
    public DoctordetailAdapter doctordetailAdapter;
    /**
     * Filled only by a successful "doctor_select" response, and handed to the adapter. onItemClick
     * indexes it by list position, so it must stay the list the adapter shows.
     */
    List<DoctorPojo> doctorList;
    /**
     * Name search dialog, created anew by showDoctorNameSearchDialog each time Validate rejects
     * the input. The search button can only be clicked after this exists, so dismissing it there
     * is reached only when it is set.
     */
    Dialog dialog;
    TextView tv_doclist, tv_invitedoc;
    LinearLayout ll_no_data, ll_doc_strip;
    /**
     * et_Location, et_clinic and et_practicing_category live inside the name search dialog and
     * stay null until it first opens. For this reason the invite branch of onClick null-checks
     * et_practicing_category.
     */
    EditText et_mob_email, et_Location, et_clinic, et_practicing_category;
    Button search, btn_submit_ref;
    ImageView iv_search;
    /**
     * sendData replaces these with arrays sized to the server lists. Until then the pick dialogs
     * list these empty arrays.
     */
    protected String[] subject_list = new String[0];
    /**
     * Doctor titles offered by showDoctorTitleDialog; its first entry becomes the referral
     * dialog's default title.
     */
    protected String[] dt_list = new String[0];
    /**
     * Grows by one entry per category pick and is emptied when the category list's Cancel is
     * pressed.
     */
    protected ArrayList<CharSequence> selectedSubject = new ArrayList<CharSequence>();
    ListView lv_doclist;
    EditText et_doc_name;
    /**
     * Stays empty unless the "isFrom" extra is present, and is compared case-insensitively with
     * "visit" and "patient".
     */
    String isFrom = "";
    private ImageView imageView;// When user click on ImageView, starts Home activity
    private TextView textView;  // When user click on TextView, starts Home activity
    /**
     * Preferences file "MyPrefs". U_Id is read once into savedUserId for error logging, while
     * search requests read it again each time.
     */
    private SharedPreferences PrefsU_Id;
    private String savedUserId;
    /**
     * Built once by showAddReferralDoctorDialog and only shown and dismissed afterwards, so text
     * typed into its fields survives between showings.
     */
    private Dialog dialog_ref;
    private EditText et_doc_title_ref, et_doc_first_name_ref, et_doc_last_name_ref, et_doc_mobile_ref, et_practicing_category_ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from inflating the layout or binding views is logged through inserterror,
        // so the activity stays open with whatever was bound.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_doctorsearch);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorSearch.this, "", e, "MyDoctors", "onCreate", "None");
        }

    }

    private void bindViews() {

        // The toolbar is kept in a shared static field on Global_Variable_Methods, not in a field
        // of this activity.
        Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_doctorsearch);// Attaching the layout to the toolbar object
        setSupportActionBar(Global_Variable_Methods.mToolbar);// Setting toolbar as the ActionBar with setSupportActionBar() call
        // The default title is hidden because the custom title TextView from the toolbar layout
        // shows "Search Doctor" instead.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
        textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
        textView.setText("Search Doctor");
        // Both the logo and the title open Home and finish this screen.
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);

        doctor_search_activity = DoctorSearch.this;

        et_mob_email = (EditText) findViewById(R.id.et_mob_email);
        // All three callbacks are empty, so typing starts nothing; searches start only from
        // iv_search, the "value" extra or the dialogs.
        et_mob_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lv_doclist = (ListView) findViewById(R.id.lv_doclist);
        lv_doclist.setOnItemClickListener(this);
        tv_doclist = (TextView) findViewById(R.id.tv_doclist);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_doc_strip = (LinearLayout) findViewById(R.id.ll_doc_strip);
        tv_invitedoc = (TextView) findViewById(R.id.tv_invitedoc);
        // Adds the underline bit with OR, so paint flags already set on the view are kept.
        tv_invitedoc.setPaintFlags(tv_invitedoc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_invitedoc.setOnClickListener(this);

        PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        savedUserId = PrefsU_Id.getString("U_Id", "");

        // A "value" extra fills the main field and searches at once if Validate accepts it. If
        // Validate rejects it, the name search dialog opens with that text already filled in.
        if (getIntent().getExtras().containsKey("value")) {
            if (getIntent().getExtras().getString("value") != null) {
                et_mob_email.setText(getIntent().getExtras().getString("value"));
                if (Validate()) {
                    callSearchDoctorMethod(0);

                }
            }
        }

        if (getIntent().getExtras().containsKey("isFrom")) {
            if (getIntent().getExtras().getString("isFrom") != null) {
                isFrom = getIntent().getExtras().getString("isFrom");


            }
        }

        // The referral dialog is built before the category request goes out, so when the "pc_list"
        // response arrives, et_doc_title_ref already exists to receive the default title.
        showAddReferralDoctorDialog();
        callGetPracticingCategory();
    }

    /**
     * With from 0 the pick goes to the name search dialog's category field; any other value sends
     * it to the referral dialog's field. The list comes from subject_list, which has no items
     * until "pc_list" succeeds.
     */
    private void showPracticingCategoryListDialog(final int from) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Practicing Category");
            builder.setItems(subject_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        // setItems was given this same array, so the clicked index maps straight
                        // to the chosen category.
                        selectedSubject.add(subject_list[item]);
                        if (from == 0)
                            et_practicing_category.setText(subject_list[item]);
                        else
                            et_practicing_category_ref.setText(subject_list[item]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        selectedSubject.clear();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets the user pick one entry of dt_list into the read-only title field of the referral
     * dialog. The list has no items until the title list has loaded.
     */
    public void showDoctorTitleDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Doctor Title");
            builder.setItems(dt_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        et_doc_title_ref.setText(dt_list[item]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate function checks the input provided by the user
     *
     * @return Returns true if validation passed, false if validation failed
     */
    public boolean Validate() {
        try {
            int validstatus = 0;
            if (et_mob_email.getText().toString().trim().length() == 0) {
                validstatus = 1;
                et_mob_email.setError("Enter valid data");
            } else if (!(et_mob_email.getText().toString().trim()).matches(Global_Variable_Methods.emailPattern) && !(et_mob_email.getText().toString().trim()).matches(Global_Variable_Methods.emailPattern1)) {
                if (et_mob_email.getText().toString().trim().length() == 10) {
                } else {
                    validstatus = 1;
                    showDoctorNameSearchDialog();

                }

            }
            if (validstatus == 1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // An exception is logged and falls through to the final return, which reports success.
            Global_Variable_Methods.inserterror(DoctorSearch.this, savedUserId, e, "Doctorsearch", "validate()", "None");

        }
        // Reached only after an exception, so the caller still goes on to search.
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // This is a separate if, not an else-if; after navigating Home the branches below are
            // still tested, but none of them match the logo or title views.
            if (v == imageView || v == textView) {
                Intent i = new Intent(DoctorSearch.this, Home.class);
                startActivity(i);
                finish();
            }
            if (v == iv_search) {
                if (Validate()) {
                    callSearchDoctorMethod(0);
                }
            } else if (v == search) {
                if (et_practicing_category.getText().toString().trim().isEmpty() && et_clinic.getText().toString().trim().isEmpty() && et_Location.getText().toString().trim().isEmpty()) {
                    Toast.makeText(DoctorSearch.this, "Please enter value", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    callSearchDoctorMethod(1);
                    // The name is copied into the main field after the request has been built from
                    // the dialog fields, so the screen shows which name was searched.
                    et_mob_email.setText(et_doc_name.getText());
                }
            } else if (v == et_practicing_category) {
                showPracticingCategoryListDialog(0);
            } else if (v == et_practicing_category_ref) {
                showPracticingCategoryListDialog(1);
            } else if (v == et_doc_title_ref) {
                showDoctorTitleDialog();
            } else if (v == tv_invitedoc) {
                // For visit or patient callers the referral dialog opens. Otherwise AddDoctor
                // opens, prefilled from the main field, which is classified the same way Validate
                // does it: as an email, as a 10-character mobile, or else as a name with the
                // category from the name search dialog.
                if (isFrom.equalsIgnoreCase("visit") || isFrom.equalsIgnoreCase("patient")) {
                    dialog_ref.show();
                } else {
                    DoctorPojo doctoritem = new DoctorPojo();
                    Intent i = new Intent(DoctorSearch.this, AddDoctor.class);
                    // An email matching either pattern, as Validate accepts it, goes to the email
                    // field.
                    if ((et_mob_email.getText().toString().trim()).matches(Global_Variable_Methods.emailPattern) || (et_mob_email.getText().toString().trim()).matches(Global_Variable_Methods.emailPattern1)) {
                        doctoritem.setDoc_Mobile("");
                        doctoritem.setDoc_Email(et_mob_email.getText().toString());
                        doctoritem.setDoc_First_Name("");
                        doctoritem.setDoc_Last_Name("");
                        doctoritem.setDoc_Specialization("");
                    } else if ((et_mob_email.getText().toString().trim()).length() == 10) {
                        doctoritem.setDoc_Email("");
                        doctoritem.setDoc_Mobile(et_mob_email.getText().toString());
                        doctoritem.setDoc_First_Name("");
                        doctoritem.setDoc_Last_Name("");
                        doctoritem.setDoc_Specialization("");
                    } else {
                        doctoritem.setDoc_Email("");
                        doctoritem.setDoc_Mobile("");
                        doctoritem.setDoc_First_Name(et_doc_name == null ? "" : et_doc_name.getText().toString());
                        doctoritem.setDoc_Last_Name("");
                        doctoritem.setDoc_Specialization(et_practicing_category == null ? "" : et_practicing_category.getText().toString());
                    }


                    // "fromitem" is "n" here and "y" in onItemClick, which tells AddDoctor apart a
                    // blank invite from a chosen search result.
                    i.putExtra("Edit", "newdoc");
                    i.putExtra("docitem", doctoritem);
                    i.putExtra("fromitem", "n");
                    startActivity(i);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the referral form once. Submit runs the local checks and then asks the server whether
     * the mobile is already taken. sendData's "username_validate" branch finishes the flow.
     */
    private void showAddReferralDoctorDialog() {
        try {
            dialog_ref = new Dialog(this);
            dialog_ref.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_ref.setContentView(R.layout.dialog_add_referral_doctor);
            dialog_ref.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            et_doc_title_ref = (EditText) dialog_ref.findViewById(R.id.et_doc_title);
            // A null key listener makes the field read-only; the click listener opens the title
            // picker instead.
            et_doc_title_ref.setKeyListener(null);
            et_doc_title_ref.setOnClickListener(this);
            et_doc_first_name_ref = (EditText) dialog_ref.findViewById(R.id.et_doc_first_name);
            et_doc_last_name_ref = (EditText) dialog_ref.findViewById(R.id.et_doc_last_name);
            et_doc_mobile_ref = (EditText) dialog_ref.findViewById(R.id.et_doc_mobile);
            et_practicing_category_ref = (EditText) dialog_ref.findViewById(R.id.et_practcing_category);
            et_practicing_category_ref.setKeyListener(null);
            et_practicing_category_ref.setOnClickListener(this);
            btn_submit_ref = (Button) dialog_ref.findViewById(R.id.btn_submit);
            btn_submit_ref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (validateRefDoc())
                            callValidateMobileMethod(et_doc_mobile_ref.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Every field is checked before returning, so each failing field shows its own
                // error. A mobile of 1 to 9 characters is rejected, for example "12345", while 10
                // or more characters pass. The text is not trimmed, so a name made only of spaces
                // counts as filled.
                private boolean validateRefDoc() {
                    boolean valid = true;
                    if (et_doc_first_name_ref.getText().toString().isEmpty()) {
                        valid = false;
                        et_doc_first_name_ref.setError("Enter first name");
                    }
                    if (et_doc_last_name_ref.getText().toString().isEmpty()) {
                        valid = false;
                        et_doc_last_name_ref.setError("Enter last name");
                    }
                    if (et_doc_mobile_ref.getText().toString().isEmpty()) {
                        valid = false;
                        et_doc_mobile_ref.setError("Enter mobile number");
                    }
                    if (et_doc_mobile_ref.getText().toString().length() > 0 && et_doc_mobile_ref.getText().toString().length() < 10) {
                        valid = false;
                        et_doc_mobile_ref.setError("Please enter valid mobile number");
                    }
                    return valid;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With from 0 the request sends the main field as email_mobile; with from 1 it sends the four
     * name-dialog fields; any other value sends only the ids. Visit and patient callers also add
     * include_referrals=y.
     */
    private void callSearchDoctorMethod(int from) {
        try {
            if (Global_Variable_Methods.checkinternet(DoctorSearch.this)) {
                HashMap<String, String> param = new HashMap<>();
                if (from == 0)
                    param.put("email_mobile", et_mob_email.getText().toString());
                else if (from == 1) {
                    param.put("doc_name", et_doc_name.getText().toString());
                    param.put("practicing_category", et_practicing_category.getText().toString());
                    param.put("clinic", et_clinic.getText().toString());
                    param.put("location", et_Location.getText().toString());
                }
                if (isFrom.equalsIgnoreCase("visit") || isFrom.equalsIgnoreCase("patient"))
                    param.put("include_referrals", "y");
                // The user id is read from preferences on each request, not taken from
                // savedUserId.
                param.put("doc_id", PrefsU_Id.getString("U_Id", ""));
                param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
                new GetResponseFromAPI(DoctorSearch.this, "doctors_by_search.php", param, "doctor_select", true).execute();
            } else {
                Toast.makeText(DoctorSearch.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************
     * Dialog to search doctors by name, practicing category, clinic or location
     */
    private void showDoctorNameSearchDialog() {
        try {
            dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.doctor_popup);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            et_doc_name = (EditText) dialog.findViewById(R.id.et_doc_name);
            et_doc_name.setText(et_mob_email.getText());
            et_clinic = (EditText) dialog.findViewById(R.id.et_clinic);
            et_Location = (EditText) dialog.findViewById(R.id.et_Location);
            et_practicing_category = (EditText) dialog.findViewById(R.id.et_practcing_category);
            et_practicing_category.setKeyListener(null);
            et_practicing_category.setOnClickListener(this);

            search = (Button) dialog.findViewById(R.id.search);
            search.setOnClickListener(this);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function call API to validate mobile and return response
     *
     * @param mobile_no - mobile number to validate
     */
    private void callValidateMobileMethod(String mobile_no) {
        try {
            if (Global_Variable_Methods.checkinternet(DoctorSearch.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("source", "mobile");
                param.put("mobile", mobile_no);
                param.put("version", Global_Variable_Methods.version);
                new GetResponseFromAPI(DoctorSearch.this, "username_validate.php", param, "username_validate", true).execute();
            } else {
                Toast.makeText(DoctorSearch.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One request fetches both the practicing categories and the doctor titles; sendData reads
     * them from the "list" and "doc_title_list" arrays.
     */
    private void callGetPracticingCategory() {
        try {
            if (Global_Variable_Methods.checkinternet(DoctorSearch.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("source", "mobile");
                param.put("version", Global_Variable_Methods.version);
                new GetResponseFromAPI(DoctorSearch.this, "get_practicing_category.php", param, "pc_list", true).execute();
            } else {
                Toast.makeText(DoctorSearch.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(String datapassed, String flagvalue) {
        try {
            JSONObject jsonobject = new JSONObject(datapassed);
            String ResponseStatus = jsonobject.getString("resp_status");
            String ResponseMessage = jsonobject.getString("resp_message");
            if (ResponseStatus.equalsIgnoreCase("1")) {
                Gson gson = new Gson();
                // The one List<DoctorPojo> type is reused for all arrays; for categories and
                // titles only a single getter is read from each parsed object.
                Type type = new TypeToken<List<DoctorPojo>>() {
                }.getType();
                if (flagvalue.equalsIgnoreCase("pc_list")) {
                    ArrayList<DoctorPojo> pc_list = gson.fromJson(jsonobject.getJSONArray("list").toString(), type);
                    // An empty or missing-content list keeps the previous array, so the pickers
                    // keep showing earlier entries.
                    if (pc_list != null && pc_list.size() > 0) {
                        subject_list = new String[pc_list.size()];
                        for (int i = 0; i < pc_list.size(); i++)
                            subject_list[i] = pc_list.get(i).getPracticing_category();
                    }
                    ArrayList<DoctorPojo> dt_list_pojo = gson.fromJson(jsonobject.getJSONArray("doc_title_list").toString(), type);
                    if (dt_list_pojo != null && dt_list_pojo.size() > 0) {
                        dt_list = new String[dt_list_pojo.size()];
                        for (int i = 0; i < dt_list_pojo.size(); i++)
                            dt_list[i] = dt_list_pojo.get(i).getDoc_title();
                        // The first title becomes the default, so a referral submitted without
                        // picking still has a title.
                        if (et_doc_title_ref != null)
                            et_doc_title_ref.setText(dt_list[0]);
                    }
                } else if (flagvalue.equalsIgnoreCase("username_validate")) {

                    // An empty message means the mobile is not yet registered. The typed doctor,
                    // with both referral ids "0", goes back to the caller through its own intent
                    // with RESULT_OK, and this screen closes.
                    if (ResponseMessage.equalsIgnoreCase("")) {
                        DoctorPojo referredBy = new DoctorPojo();

                        referredBy.setRef_by_doc_id("0");
                        referredBy.setRef_by_ref_id("0");
                        referredBy.setDoc_title(et_doc_title_ref.getText().toString());
                        referredBy.setDoc_First_Name(et_doc_first_name_ref.getText().toString());
                        referredBy.setDoc_Last_Name(et_doc_last_name_ref.getText().toString());
                        referredBy.setDoc_Mobile(et_doc_mobile_ref.getText().toString());
                        referredBy.setPracticing_category(et_practicing_category_ref.getText().toString());

                        dialog_ref.dismiss();
                        Intent i = getIntent();
                        i.putExtra("referred_doctor", referredBy);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        // A non-empty message is shown as it arrives. "Search" moves the mobile
                        // into the main field and searches by it with from 0. "Cancel" closes both
                        // the message and the referral form.
                        AlertDialog.Builder alert = new AlertDialog.Builder(DoctorSearch.this);
                        alert.setMessage(ResponseMessage);
                        alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.dismiss();
                                    et_mob_email.setText(et_doc_mobile_ref.getText().toString());
                                    dialog_ref.dismiss();
                                    callSearchDoctorMethod(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.dismiss();
                                    dialog_ref.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        AlertDialog popupwindow = alert.create();
                        popupwindow.show();
                    }
                } else {
                    // Any other successful flag reveals the list, but only "doctor_select"
                    // replaces its adapter and doctorList.
                    lv_doclist.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                    if (flagvalue.equalsIgnoreCase("doctor_select")) {
                        doctorList = gson.fromJson(jsonobject.getJSONArray("doctor_list").toString(), type);
                        doctordetailAdapter = new DoctordetailAdapter(DoctorSearch.this, doctorList);
                        ll_doc_strip.setVisibility(View.VISIBLE);
                        lv_doclist.setAdapter(doctordetailAdapter);
                    }
                }

            } else {
                // The strip stays visible while the list is replaced by the no-data layout.
                ll_doc_strip.setVisibility(View.VISIBLE);
                lv_doclist.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(DoctorSearch.this, savedUserId, e, "doctorlist", "sendData()", "yes");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (isFrom.equalsIgnoreCase("visit")) {
                Intent i = getIntent();
                i.putExtra("referred_doctor", doctorList.get(position));
                setResult(RESULT_OK, i);
                finish();
            } else {
                Intent i = new Intent(DoctorSearch.this, AddDoctor.class);
                i.putExtra("Edit", "newdoc");
                i.putExtra("docitem", doctorList.get(position));
                i.putExtra("fromitem", "y");
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
