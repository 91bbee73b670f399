/*
 * Loads, edits and saves one clinic's or department's preferences: bill prefix, print stationery
 * with margins and an optional logo or letterhead image, automatic patient numbers, appointment
 * SMS options and consent forms. onCreateView reads the arguments and binds the widgets, and
 * bindViews then asks the server for the doctor list. Each time the page becomes visible a select
 * request is posted, and sendData fills every section from that reply. Picking an image goes
 * through permission checks, then camera or gallery, then a crop app and decodeFile, and ends as
 * base64 in str_image. Submit runs validate and posts everything with action update, which needs
 * the consent adapter that only the select reply creates.
 */
package com.talsato.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.AddDepartment;
import com.talsato.activity.ClinicUpdateNew;
import com.talsato.adapter.DoctorAdapterTobeTreatedBy;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ClinicPreferencePojo;
import com.talsato.pojo.ConsentPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.utility.CropingOption;
import com.talsato.view.Base64;
import com.talsato.view.ImagePicker;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity so GetResponseFromAPI can hand each server reply to sendData
 * together with the flag given when the request was made. sendData acts on the "select" and
 * "clinic_preference" flags. The class also listens for doctor spinner selection, for clicks on
 * section headers, radio buttons and image controls, and for LoadImageTask results.
 */
public class ClinicPreferencesFragment extends Fragment implements OnDataSendToActivity, AdapterView.OnItemSelectedListener,View.OnClickListener, Global_Variable_Methods.LoadImageTask.Listener{
    ListView li;
    TextView tv_bill, tv_print, tv_patient, tv_appt, tv_consent, tv_title_print_stationary, tv_title_doc;
    LinearLayout ll_bill, ll_print, ll_patient, ll_appt, ll_consent, ll_bill_pref, ll_print_pref,
            ll_patient_pref, ll_appt_pref;
    EditText et_bill, et_blank_margin_length_clinic_preference, et_blank_margin_left_length_clinic_preference, et_bill_remarks, et_patient_prefix, et_patient_seq_no;
    RadioButton rd_default, rd_logo, rd_letterhead;
    CheckBox chkbx_blank_margin, chkbx_blank_margin_left, chkbx_patient_no, chkbx_default_bill, chkbx_default_print,
            chkbx_default_patient, chkbx_default_appt, chkbx_bill_remarks;
    public CheckBox chkbx_doc_name, chkbx_p_name, chkbx_clinic_name, chkbx_visit_doc;
    TextView tv_bill_sample;
    ImageView btn_letterehead_preference, btn_logo_preference;
    LinearLayout ll_letterhead_clinic_preference;
    FrameLayout fl_lh_clinic_preference, fl_logo_clinic_preference;
    TextView tv_note_clinic_preference;
    Button btn_submit_clinic_preference;
    ImageView iv_close_lh_clinic_preference, iv_close_logo_clinic_preference, iv_lh_clinic_preference, iv_logo_clinic_preference;

    /**
     * Request code for the crop activity. When it returns, onActivityResult reads the cropped
     * image back from outPutFile.
     */
    final int PIC_CROP = 143;
    String s, ba1;
    /**
     * Base64 of the image sent as the base64 parameter on save; empty means no image. It is filled
     * by a newly picked or cropped photo, or by getStringFromBitmap downloading the image already
     * saved on the server. deleteImage clears it, and so does choosing logo mode when no logo URL
     * was loaded.
     */
    String str_image = "";
    String flag1 = "true";
    File image;
    String parentdoc;
    private String imageName = null;
    String count;
    /**
     * Request code for the camera capture. Its OK result goes on to CropingIMG, which sends the
     * photo at mImageCaptureUri to a crop app.
     */
    private static final int CAMERA_IMAGE_REQUEST = 1;
    /**
     * Static, so these paths are shared by every instance. They are reassigned each time a camera
     * capture is prepared.
     */
    private static String root = null;
    private static String imageFolderPath = null;
    private static Uri fileUri = null;
    private DBHelper myDb;
    private DoctorAdapterTobeTreatedBy doctoradapter;
    String Subdoc;
    public String optionfortime;
    Spinner sp_doc;
    int i = 0;
    String S1;
    private String isEdit;
    private Uri mImageCaptureUri;
    List<ClinicPojo> userList;
    private List<DoctorPojo> tDocList;
    ArrayAdapter<String> adapter;
    private SharedPreferences PrefsU_Id;
    ImageView img;
    /**
     * print_blank_hdr holds the "y" or "n" value from the select reply that decides whether the
     * top margin option starts ticked.
     */
    private String image_type = "", print_blank_hdr;
    /**
     * str_print_option is the current print mode: "default", "logo" or "letterhead". It is set by
     * the radio buttons and by the select reply. It decides which image view shows a new photo and
     * which imagename and count the save sends. logourl and lhurl hold the saved image URLs from
     * the server, and an empty URL means no saved image.
     */
    private String str_print_option = "default", str_margin_length = "", bl = "", bl_left = "", org_bl = "", pref = "", org_pref = "", logourl = "", org_logourl = "", lhurl = "", org_lhurl = "";
    /**
     * Set to true once a newly picked or cropped image has been shown in this fragment.
     */
    private boolean isReload = false;
    /**
     * File the crop app is told to write to. The PIC_CROP branch of onActivityResult decodes it;
     * bindViews assigns it a fixed path.
     */
    private File outPutFile = null;
    private String bill_prefix = "";
    /**
     * Expansion state of the five section headers. Each header click runs hide_all first and then
     * toggles its own flag, so at most one section is open at a time.
     */
    private boolean bill_flag = false, print_flag = false, patient_flag = false, consent_flag = false,
            appt_flag = false;
    private static final String PREFERENCES = "com.google.android.gcm";
    private String str_bill = "";
    /**
     * True when a logo or letterhead image is present, either loaded from a non-empty server URL
     * or newly picked. validate accepts logo or letterhead mode when this is true, even while
     * str_image is still empty because the background download has not finished.
     */
    private boolean hasimage = false;
    private ImageView iv_clinicimage;
    /**
     * Parsed clinic_preference array from the select reply. Only its first element is used to fill
     * the form.
     */
    private ArrayList<ClinicPreferencePojo> prefDetails = new ArrayList<>();
    /**
     * When the polyclinic preference is "y" and clinic_id differs from this value, the screen
     * treats the clinic as a department. It then relabels the stationery options and shows and
     * sends the four use-default checkboxes.
     */
    private String clinic_parent_id = "";
    private String str_margin_length_left = "";
    private String print_left_hdr = "";
    /**
     * 1 when the user chose the gallery and 0 for the camera. checkForPermissionMarshmallow and
     * onRequestPermissionsResult use it to decide which intent to launch once permissions are
     * granted.
     */
    private int fromGallery = 0;
    /**
     * Doctor id sent as primary_doc_id on save. It is loaded from the select reply and replaced
     * whenever the doctor spinner selection changes.
     */
    private String primary_doc_id = "";
    /**
     * Consents from the select reply. ConsentListAdapter edits these objects in place, so their
     * is_mapped values decide which ids the save sends.
     */
    private ArrayList<ConsentPojo> consent_list;
    CheckBox chkbx_consent_dialog;
    ListView lv_consent_list;
    private ConsentListAdapter consentListAdapter;
    private String str_default_consent = "";
    private String str_own_consent = "";
    /**
     * The running getStringFromBitmap task, kept so that cancelImageTask can stop it before
     * str_image is replaced by a newer image or cleared.
     */
    private AsyncTask<String, Void, String> imageTask;
    public static String URL1 = null;
    /**
     * Static, so one value is shared by every instance of this fragment. readBundle sets it from
     * the arguments, and every request sends it.
     */
    public static String clinic_id;


    public static final String Image = "Image";

    public ClinicPreferencesFragment() {

    }

    /**
     * Instance method that returns a new fragment carrying the given arguments and leaves the
     * receiver untouched. readBundle later reads isEdit, clinic_id and clinic_parent_id from those
     * arguments.
     */
    public ClinicPreferencesFragment newInstance(Bundle bundle) {
        ClinicPreferencesFragment fragment = new ClinicPreferencesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called when this page's visibility changes. It first sets the title on whichever host screen
     * has its static title view set. It then reloads the preferences from the server each time the
     * page becomes visible, so the form shows the server copy again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (ClinicUpdateNew.textView == null) {
            if (AddDepartment.textViewDepartment != null) {
                AddDepartment.textViewDepartment.setText("Preferences");
            }
        } else {
            ClinicUpdateNew.textView.setText("Preferences");
        }

        if (isVisibleToUser) {
            callClinicPreferencesMethod();
        }
    }

    /**
     * Posts action select with fetch_doctors "y" to clinic_preference.php. The reply reaches
     * sendData with flag "select", which fills the form, the doctor spinner and the consent list.
     * The user type and ref id are sent as "0" when MyPrefs lacks them, and any failure is logged
     * through inserterror.
     */
    private void callClinicPreferencesMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("login_user_type", PrefsU_Id.getString("usertype", "0"));
            param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, "0"));
            param.put("doc_id", S1);
            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
            param.put("source", "mobile");
            param.put("clinic_id", clinic_id);
            param.put("screen", "clinic_preference");
            param.put("action", "select");
            param.put("fetch_doctors", "y");
            new GetResponseFromAPI(getActivity(), this, "clinic_preference.php", param, "select", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "callSavePreferenceMethod()", "None");
        }
    }

    /**
     * Copies only the keys that are present, so a missing key leaves the field's previous value.
     * For the static clinic_id, that previous value can have been set by another instance.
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
    }

    /**
     * readBundle must run before bindViews. bindViews compares clinic_id with clinic_parent_id and
     * sends clinic_id in the doctor list request, so both must already be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_clinic_preference, container, false);
        readBundle(getArguments());
        bindViews(v);
        return v;
    }

    /**
     * Finds every widget, wires the listeners, loads the user id and prefs, relabels the screen
     * for departments, collapses every section and finally requests the doctor list. An exception
     * at any step stops the remaining wiring and is logged through inserterror.
     */
    public void bindViews(View view) {
        try {
            sp_doc = (Spinner) view.findViewById(R.id.sp_doc);
            // The listener is attached before any adapter exists. Selection callbacks start only
            // after sendData gives the spinner its doctor adapter.
            sp_doc.setOnItemSelectedListener(this);
            tv_title_doc = (TextView) view.findViewById(R.id.tv_title_doc);
            tv_bill = (TextView) view.findViewById(R.id.tv_bill);
            tv_bill.setOnClickListener(this);
            tv_print = (TextView) view.findViewById(R.id.tv_print);
            tv_print.setOnClickListener(this);
            tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            tv_patient.setOnClickListener(this);
            tv_appt = (TextView) view.findViewById(R.id.tv_appt);
            tv_appt.setOnClickListener(this);
            iv_clinicimage = (ImageView) view.findViewById(R.id.iv_clinicimage);
            chkbx_visit_doc = (CheckBox) view.findViewById(R.id.chkbx_visit_doc);
            chkbx_doc_name = (CheckBox) view.findViewById(R.id.chkbx_doc_name);
            chkbx_clinic_name = (CheckBox) view.findViewById(R.id.chkbx_clinic_name);
            chkbx_p_name = (CheckBox) view.findViewById(R.id.chkbx_p_name);
            tv_consent = (TextView) view.findViewById(R.id.tv_consent);
            tv_consent.setOnClickListener(this);
            ll_consent = (LinearLayout) view.findViewById(R.id.ll_consent);
            chkbx_consent_dialog = (CheckBox) view.findViewById(R.id.chkbx_consent_dialog);
            lv_consent_list = (ListView) view.findViewById(R.id.lv_consent_list);

            // Fixed crop output path under external storage, so every crop overwrites the same
            // file.
            outPutFile = new File(Environment.getExternalStorageDirectory(), "clinics.jpg");

            // S1, the logged-in user id from MyPrefs, is sent as doc_id in every request and
            // passed to every error log.
            PrefsU_Id = this.getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            S1 = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(getActivity());
            PrefsU_Id.getString("U_Id", "");
            String Subdoc = PrefsU_Id.getString("SUBDOC", "");
            Subdoc.trim();
            ll_bill = (LinearLayout) view.findViewById(R.id.ll_bill);
            ll_print = (LinearLayout) view.findViewById(R.id.ll_print);
            ll_patient = (LinearLayout) view.findViewById(R.id.ll_patient);
            ll_appt = (LinearLayout) view.findViewById(R.id.ll_appt);
            chkbx_default_bill = (CheckBox) view.findViewById(R.id.chkbx_default_bill);
            chkbx_default_print = (CheckBox) view.findViewById(R.id.chkbx_default_print);
            chkbx_default_patient = (CheckBox) view.findViewById(R.id.chkbx_default_patient);
            chkbx_default_appt = (CheckBox) view.findViewById(R.id.chkbx_default_appt);
            ll_bill_pref = (LinearLayout) view.findViewById(R.id.ll_bill_pref);
            ll_print_pref = (LinearLayout) view.findViewById(R.id.ll_print_pref);
            ll_patient_pref = (LinearLayout) view.findViewById(R.id.ll_patient_pref);
            ll_appt_pref = (LinearLayout) view.findViewById(R.id.ll_appt_pref);

            et_bill = (EditText) view.findViewById(R.id.et_bill);

            chkbx_bill_remarks = (CheckBox) view.findViewById(R.id.chkbx_bill_remarks);
            et_bill_remarks = (EditText) view.findViewById(R.id.et_bill_remarks);
            tv_bill_sample = (TextView) view.findViewById(R.id.tv_bill_sample);
            rd_default = (RadioButton) view.findViewById(R.id.rd_default);
            rd_logo = (RadioButton) view.findViewById(R.id.rd_logo);
            rd_letterhead = (RadioButton) view.findViewById(R.id.rd_letterhead);
            tv_title_print_stationary = (TextView) view.findViewById(R.id.tv_title_print_stationary);
            // Department case: the polyclinic preference is "y" and this clinic is not its own
            // parent, for example clinic_id "12" with parent "5". The same test gates the
            // use-default checkboxes in onClick, callSavePreferenceMethod and sendData.
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                rd_logo.setText("Department Logo");
                rd_letterhead.setText("Department Letterhead");
                tv_title_print_stationary.setText("Print on department stationary");
                tv_title_doc.setText("Department head :");
            }

            chkbx_blank_margin = (CheckBox) view.findViewById(R.id.chkbx_blank_margin);
            chkbx_blank_margin_left = (CheckBox) view.findViewById(R.id.chkbx_blank_margin_left);
            et_blank_margin_length_clinic_preference = (EditText) view.findViewById(R.id.et_blank_margin_length_clinic_preference);
            et_blank_margin_left_length_clinic_preference = (EditText) view.findViewById(R.id.et_blank_margin_left_length_clinic_preference);
            ll_letterhead_clinic_preference = (LinearLayout) view.findViewById(R.id.ll_letterhead_clinic_preference);
            tv_note_clinic_preference = (TextView) view.findViewById(R.id.tv_note_clinic_preference);
            btn_letterehead_preference = (ImageView) view.findViewById(R.id.btn_letterehead_preference);
            btn_logo_preference = (ImageView) view.findViewById(R.id.btn_logo_preference);

            fl_lh_clinic_preference = (FrameLayout) view.findViewById(R.id.fl_lh_clinic_preference);
            fl_logo_clinic_preference = (FrameLayout) view.findViewById(R.id.fl_logo_clinic_preference);
            iv_lh_clinic_preference = (ImageView) view.findViewById(R.id.iv_lh_clinic_preference);
            iv_logo_clinic_preference = (ImageView) view.findViewById(R.id.iv_logo_clinic_preference);
            iv_close_lh_clinic_preference = (ImageView) view.findViewById(R.id.iv_close_lh_clinic_preference);
            iv_close_logo_clinic_preference = (ImageView) view.findViewById(R.id.iv_close_logo_clinic_preference);
            btn_submit_clinic_preference = (Button) view.findViewById(R.id.btn_submit_clinic_preference);

            chkbx_patient_no = (CheckBox) view.findViewById(R.id.chkbx_patient_no);
            et_patient_prefix = (EditText) view.findViewById(R.id.et_patient_prefix);
            et_patient_seq_no = (EditText) view.findViewById(R.id.et_patient_seq_no);


            // The prefix and next-number fields can be edited only while automatic patient numbers
            // are on. validate requires a next number in that case.
            chkbx_patient_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        et_patient_prefix.setEnabled(true);
                        et_patient_seq_no.setEnabled(true);
                    } else {
                        et_patient_prefix.setEnabled(false);
                        et_patient_seq_no.setEnabled(false);
                    }
                }
            });

            rd_default.setOnClickListener(this);
            rd_logo.setOnClickListener(this);
            rd_letterhead.setOnClickListener(this);
            chkbx_blank_margin.setOnClickListener(this);
            chkbx_blank_margin_left.setOnClickListener(this);
            iv_logo_clinic_preference.setOnClickListener(this);
            iv_lh_clinic_preference.setOnClickListener(this);
            btn_letterehead_preference.setOnClickListener(this);
            iv_close_lh_clinic_preference.setOnClickListener(this);
            iv_close_logo_clinic_preference.setOnClickListener(this);
            btn_submit_clinic_preference.setOnClickListener(this);
            btn_logo_preference.setOnClickListener(this);

            // Live preview of the bill number. An empty prefix shows the bare sample; otherwise
            // the preview is the prefix upper-cased, then "/", then the same sample. For example,
            // typing "ab" shows "AB/" followed by the sample.
            et_bill.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (et_bill.getText().toString().length() == 0) {
                        tv_bill_sample.setText("2017-18/0001");
                    } else {
                        tv_bill_sample.setText(et_bill.getText().toString().toUpperCase() + "/2017-18/0001");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Keeps str_margin_length in step with the field on every change, so validate and the
            // save see the typed value. Clearing the field from code also clears the string.
            et_blank_margin_length_clinic_preference.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    str_margin_length = et_blank_margin_length_clinic_preference.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Same as the top margin watcher, but for str_margin_length_left, which is sent as
            // left_margin.
            et_blank_margin_left_length_clinic_preference.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    str_margin_length_left = et_blank_margin_left_length_clinic_preference.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // For departments, ticking a use-default box shows that section's own preference panel
            // and unticking it hides the panel. The same rule is used for billing, printing,
            // patient and appointment settings.
            chkbx_default_bill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ll_bill_pref.setVisibility(View.VISIBLE);
                    } else {
                        ll_bill_pref.setVisibility(View.GONE);
                    }
                }
            });

            chkbx_default_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ll_print_pref.setVisibility(View.VISIBLE);
                    } else {
                        ll_print_pref.setVisibility(View.GONE);
                    }
                }
            });

            chkbx_default_patient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ll_patient_pref.setVisibility(View.VISIBLE);
                    } else {
                        ll_patient_pref.setVisibility(View.GONE);
                    }
                }
            });

            chkbx_default_appt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ll_appt_pref.setVisibility(View.VISIBLE);
                    } else {
                        ll_appt_pref.setVisibility(View.GONE);
                    }
                }
            });

            // The visiting-doctor SMS option can be changed only while the doctor name option is
            // ticked. Its checked state is sent on save in either case.
            chkbx_doc_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        chkbx_visit_doc.setEnabled(true);
                    } else {
                        chkbx_visit_doc.setEnabled(false);
                    }
                }
            });

            // Collapses every section before the first request, so the form opens with every
            // header marked "+".
            hide_all();
            callGetDoctorsByClinicMethod();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "bindViews()", "None");
        }
    }

    /**
     * Maps the spinner position to the DoctorPojo in the doctor adapter. sendData moves the
     * selection to the saved primary doctor, and this callback then keeps primary_doc_id equal to
     * the row shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            DoctorPojo doctorselect = (DoctorPojo) doctoradapter.getItem(i);
            primary_doc_id = doctorselect.getDoc_Id();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Appointment", "onItemSelected()", "None");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Posts to doctor_list_byclinic.php with flag "doctor_list" only when checkinternet passes;
     * otherwise it shows a toast and sends nothing. The spinner itself is filled from the
     * doctor_list array in the select reply.
     */
    private void callGetDoctorsByClinicMethod() {

        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {

                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", S1);
                param.put("clinic_id", clinic_id);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("source", "mobile");
                param.put("screen", "clinic_preference");
                param.put("version", Global_Variable_Methods.version);
                new GetResponseFromAPI(getActivity(), ClinicPreferencesFragment.this, "doctor_list_byclinic.php", param, "doctor_list", true).execute();

            } else {
                Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every clickable widget, comparing the clicked view by identity. Image controls open
     * selectImage, the close icons run deleteImage and submit validates and then saves. The radio
     * buttons switch print mode, the margin checkboxes enable or clear their fields and the
     * headers toggle sections. Every exception, including a NumberFormatException thrown inside
     * validate, is logged through inserterror.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == btn_letterehead_preference || view == btn_logo_preference || view == iv_lh_clinic_preference || view == iv_logo_clinic_preference) {
                selectImage();
            } else if (view == iv_close_lh_clinic_preference) {
                deleteImage("lh");
            } else if (view == iv_close_logo_clinic_preference) {
                deleteImage("logo");
            } else if (view == btn_submit_clinic_preference) {
                if (validate()) {
                    // The bill prefix is upper-cased before it is sent, matching the preview.
                    str_bill = et_bill.getText().toString().toUpperCase();
                    callSavePreferenceMethod();
                }
            } else if (view == rd_default) {
                // Default mode hides the image area and re-reads both margin strings from their
                // fields.
                str_print_option = "default";
                str_margin_length = et_blank_margin_length_clinic_preference.getText().toString();
                str_margin_length_left = et_blank_margin_left_length_clinic_preference.getText().toString();
                ll_letterhead_clinic_preference.setVisibility(View.GONE);
                tv_note_clinic_preference.setVisibility(View.GONE);
            } else if (view == rd_logo) {
                str_print_option = "logo";
                ll_letterhead_clinic_preference.setVisibility(View.VISIBLE);
                tv_note_clinic_preference.setVisibility(View.VISIBLE);
                tv_note_clinic_preference.setText("Preferred image size : 1 inch x 2 inch");
                fl_logo_clinic_preference.setVisibility(View.VISIBLE);
                fl_lh_clinic_preference.setVisibility(View.GONE);
                // A saved logo URL counts as an existing image. Picasso shows it with no caches,
                // and getStringFromBitmap downloads it into str_image, so a save without a new
                // pick still sends it. With no URL, str_image is cleared so that a letterhead
                // image picked earlier is not sent as the logo.
                if (!TextUtils.isEmpty(logourl)) {
                    btn_logo_preference.setVisibility(View.GONE);
                    iv_close_logo_clinic_preference.setVisibility(View.VISIBLE);
                    hasimage = true;
                    Picasso.with(getActivity()).load(logourl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.progress_animation)
                            .into(iv_logo_clinic_preference);
                    // Picasso only fills the view. The base64 needed for the save comes from this
                    // separate download, after any earlier download is cancelled.
                    cancelImageTask();
                    imageTask = new getStringFromBitmap().execute("logo");
                } else {
                    btn_logo_preference.setVisibility(View.VISIBLE);
                    iv_close_logo_clinic_preference.setVisibility(View.GONE);
                    cancelImageTask();
                    str_image = "";
                    hasimage = false;
                }

            } else if (view == rd_letterhead) {
                str_print_option = "letterhead";
                ll_letterhead_clinic_preference.setVisibility(View.VISIBLE);
                fl_logo_clinic_preference.setVisibility(View.GONE);
                tv_note_clinic_preference.setVisibility(View.VISIBLE);
                tv_note_clinic_preference.setText("Preferred image size : 1.5 inch x 8 inch");
                fl_lh_clinic_preference.setVisibility(View.VISIBLE);
                // Letterhead mode follows the logo branch, but uses lhurl, the letterhead frame
                // and the wider preferred size.
                if (!TextUtils.isEmpty(lhurl)) {
                    btn_letterehead_preference.setVisibility(View.GONE);
                    iv_close_lh_clinic_preference.setVisibility(View.VISIBLE);
                    hasimage = true;
                    Picasso.with(getActivity()).load(lhurl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.progress_animation)
                            .into(iv_lh_clinic_preference);
                    cancelImageTask();
                    imageTask = new getStringFromBitmap().execute("letterhead");
                } else {
                    btn_letterehead_preference.setVisibility(View.VISIBLE);
                    iv_close_lh_clinic_preference.setVisibility(View.GONE);
                }
            } else if (view == chkbx_blank_margin) {
                if (chkbx_blank_margin.isChecked()) {
                    et_blank_margin_length_clinic_preference.setEnabled(true);
                } else {
                    et_blank_margin_length_clinic_preference.setEnabled(false);
                    et_blank_margin_length_clinic_preference.setText("");
                }
            } else if (view == chkbx_blank_margin_left) {
                if (chkbx_blank_margin_left.isChecked()) {
                    et_blank_margin_left_length_clinic_preference.setEnabled(true);
                } else {
                    et_blank_margin_left_length_clinic_preference.setEnabled(false);
                    et_blank_margin_left_length_clinic_preference.setText("");
                }
            } else if (view == tv_bill) {
                hide_all();
                if (bill_flag) {
                    bill_flag = false;
                } else {
                    bill_flag = true;
                    tv_bill.setText(" - " + "Billing");
                    ll_bill.setVisibility(View.VISIBLE);
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        chkbx_default_bill.setVisibility(View.VISIBLE);
                    } else {
                        chkbx_default_bill.setVisibility(View.GONE);
                    }
                }
            } else if (view == tv_print) {
                hide_all();
                if (print_flag) {
                    print_flag = false;
                } else {
                    print_flag = true;
                    tv_print.setText(" - " + "Printing");
                    ll_print.setVisibility(View.VISIBLE);
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        chkbx_default_print.setVisibility(View.VISIBLE);
                    } else {
                        chkbx_default_print.setVisibility(View.GONE);
                    }
                }
            } else if (view == tv_patient) {
                hide_all();
                if (patient_flag) {
                    patient_flag = false;
                } else {
                    patient_flag = true;
                    tv_patient.setText(" - " + "Patient");
                    ll_patient.setVisibility(View.VISIBLE);
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        chkbx_default_patient.setVisibility(View.VISIBLE);
                    } else {
                        chkbx_default_patient.setVisibility(View.GONE);
                    }
                }
            } else if (view == tv_appt) {
                hide_all();
                if (appt_flag) {
                    appt_flag = false;
                } else {
                    appt_flag = true;
                    tv_appt.setText(" - " + "Appointment SMS Communication");
                    ll_appt.setVisibility(View.VISIBLE);
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                        chkbx_default_appt.setVisibility(View.VISIBLE);
                    } else {
                        chkbx_default_appt.setVisibility(View.GONE);
                    }
                }
            } else if (view == tv_consent) {
                hide_all();
                if (consent_flag) {
                    consent_flag = false;
                } else {
                    consent_flag = true;
                    tv_consent.setText(" - " + "Consent");
                    ll_consent.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "onClick()", "None");
        }
    }

    /**
     * Builds the update request from widget state and from the strings kept by listeners; each
     * checkbox is sent as "y" or "n". imagename and count are added only in logo or letterhead
     * mode. For example, clinic_id 7 in logo mode gives "clinic7_logo.jpg" with count "logo". The
     * four use_*_pref keys are sent only for departments. The reply arrives at sendData with flag
     * "clinic_preference".
     */
    private void callSavePreferenceMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("primary_doc_id", primary_doc_id);
            param.put("type", "preference");
            param.put("source", "mobile");
            param.put("login_user_type", PrefsU_Id.getString("usertype", "0"));
            param.put("login_ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, "0"));
            param.put("preference", str_print_option);
            param.put("print_blank_hdr", chkbx_blank_margin.isChecked() ? "y" : "n");
            param.put("print_left_hdr", chkbx_blank_margin_left.isChecked() ? "y" : "n");
            param.put("blank_margin", str_margin_length);
            param.put("left_margin", str_margin_length_left);
            param.put("base64", str_image);
            param.put("clinic_id", clinic_id);
            param.put("bill_prefix", str_bill);
            param.put("prompt_bill_remarks", chkbx_bill_remarks.isChecked() ? "y" : "n");
            param.put("bill_remarks", et_bill_remarks.getText().toString());
            param.put("doc_id", S1);
            param.put("p_no_auto_gen", chkbx_patient_no.isChecked() ? "y" : "n");
            param.put("p_no_prefix", et_patient_prefix.getText().toString());
            param.put("next_p_no", et_patient_seq_no.getText().toString());
            if (str_print_option.equalsIgnoreCase("logo")) {
                param.put("imagename", "clinic" + clinic_id + "_logo.jpg");
                param.put("count", "logo");
            } else if (str_print_option.equalsIgnoreCase("letterhead")) {
                param.put("imagename", "clinic" + clinic_id + "_lh.jpg");
                param.put("count", "lh");
            }
            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                param.put("use_bill_pref", chkbx_default_bill.isChecked() ? "y" : "n");
                param.put("use_print_pref", chkbx_default_print.isChecked() ? "y" : "n");
                param.put("use_patient_pref", chkbx_default_patient.isChecked() ? "y" : "n");
                param.put("use_appt_pref", chkbx_default_appt.isChecked() ? "y" : "n");
            }
            param.put("sms_visiting_doc_name", chkbx_visit_doc.isChecked() ? "y" : "n");
            param.put("send_pname_to_vis_doc", chkbx_p_name.isChecked() ? "y" : "n");
            param.put("show_consent_on_add_patient", chkbx_consent_dialog.isChecked() ? "y" : "n");
            // consentListAdapter exists only after a select reply that contained consent_list.
            // Before that, this line throws, the catch logs the error and no request is sent.
            param.put("consent_list", consentListAdapter.getSelectedList());
            param.put("action", "update");
            new GetResponseFromAPI(getActivity(), ClinicPreferencesFragment.this, "clinic_preference.php", param, "clinic_preference", true).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "callSavePreferenceMethod()", "None");
        }
    }

    /**
     * Resets every header label to "+" and hides every section body. onClick calls it before
     * opening any one section, and sendData calls it after each successful reply.
     */
    private void hide_all() {
        try {
            tv_bill.setText(" + " + "Billing");
            tv_print.setText(" + " + "Printing");
            tv_patient.setText(" + " + "Patient");
            tv_appt.setText(" + " + "Appointment SMS Communication");
            tv_consent.setText(" + " + "Consent");
            ll_bill.setVisibility(View.GONE);
            ll_print.setVisibility(View.GONE);
            ll_patient.setVisibility(View.GONE);
            ll_appt.setVisibility(View.GONE);
            ll_consent.setVisibility(View.GONE);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "hide_all()", "None");
        }
    }

    /**
     * Runs the checks in order and reports only the first failure, as a field error or a toast. It
     * returns true only when no check fails. The top margin may be at most 4 and the left margin
     * at most 2, so 5 fails and 4 passes. Empty or non-numeric margin text makes parseInt throw
     * instead of returning false, and onClick's catch then logs it.
     */
    private boolean validate() {
        if (str_print_option.equalsIgnoreCase("blank") && (TextUtils.isEmpty(str_margin_length) || str_margin_length.equalsIgnoreCase("0"))) {
            et_blank_margin_length_clinic_preference.setError("Please enter valid margin");
        } else if ((str_print_option.equalsIgnoreCase("logo") || str_print_option.equalsIgnoreCase("letterhead")) && (TextUtils.isEmpty(str_image) && !hasimage)) {
            // Logo or letterhead printing needs an image
            Toast.makeText(getActivity(), "Please select image", Toast.LENGTH_SHORT).show();

        } else if (chkbx_blank_margin.isChecked() && Integer.parseInt(et_blank_margin_length_clinic_preference.getText().toString()) > 4) {
            et_blank_margin_length_clinic_preference.setError("Please enter valid margin");
        } else if (chkbx_blank_margin_left.isChecked() && Integer.parseInt(et_blank_margin_left_length_clinic_preference.getText().toString()) > 2) {
            et_blank_margin_left_length_clinic_preference.setError("Please enter valid margin");
        } else if (chkbx_patient_no.isChecked() && et_patient_seq_no.getText().toString().isEmpty()) {
            et_patient_seq_no.setError("Please enter sequence number");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Cancels any download first so it cannot refill str_image after it is cleared. It then
     * restores the upload button and placeholder for the chosen image and clears hasimage. "lh"
     * means the letterhead and any other value means the logo. logourl and lhurl are not changed,
     * so choosing that print mode again reloads the server image.
     */
    public void deleteImage(String view) {
        try {
            cancelImageTask();
            str_image = "";
            if (view.equalsIgnoreCase("lh")) {
                count = "lh";
                iv_close_lh_clinic_preference.setVisibility(View.GONE);
                btn_letterehead_preference.setVisibility(View.VISIBLE);
                iv_lh_clinic_preference.setImageResource(R.drawable.upload1);
            } else {
                count = "logo";
                iv_close_logo_clinic_preference.setVisibility(View.GONE);
                btn_logo_preference.setVisibility(View.VISIBLE);
                iv_logo_clinic_preference.setImageResource(R.drawable.upload1);
            }
            hasimage = false;
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "deleteImage()", "None");
        }
    }

    /**
     * Runtime permission path for API 23 and above. If every needed permission is granted, it
     * opens the gallery picker (request 2) or the camera (CAMERA_IMAGE_REQUEST) at once. Otherwise
     * it asks only for the missing permissions, with code 123 for the gallery and 1212 for the
     * camera, and onRequestPermissionsResult continues from there.
     */
    private void checkForPermissionMarshmallow() {
        try {
            // Below API 23 this method does nothing. selectImage calls it only when SDK_INT is at
            // least 23.
            if (Build.VERSION.SDK_INT >= 23) {
                if (fromGallery == 1) {
                    if ((getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                            (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                        }
                    } else {
                        // Only the missing permissions are requested. The list is copied into an
                        // array because requestPermissions takes a String array.
                        ArrayList<String> permissions = new ArrayList<>();
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        String[] list = new String[permissions.size()];

                        int i1 = 0;
                        for (String permission : permissions) {
                            list[i1] = permission;
                            i1++;
                        }

                        requestPermissions(list, 123);
                    }
                } else {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // The camera writes its full-size photo to clinic1.jpg on external
                            // storage through EXTRA_OUTPUT. mImageCaptureUri keeps that Uri so
                            // CropingIMG can pass it to the crop app.
                            root = Environment.getExternalStorageDirectory().toString() + "/Your_Folder";
                            imageFolderPath = root + "/saved_images";
                            File newdir = new File(imageFolderPath);
                            newdir.mkdirs();
                            imageName = "clinic.png";
                            image = new File(imageFolderPath, imageName);
                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File newfile = new File(Environment.getExternalStorageDirectory(), "clinic1.jpg");
                            mImageCaptureUri = Uri.fromFile(newfile);
                            intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            startActivityForResult(intent1, CAMERA_IMAGE_REQUEST);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                        }
                    } else {
                        ArrayList<String> permissions = new ArrayList<>();
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        String[] list = new String[permissions.size()];

                        int i1 = 0;
                        for (String permission : permissions) {
                            list[i1] = permission;
                            i1++;
                        }

                        requestPermissions(list, 1212);
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
        }
    }

    /**
     * Any denied result sets flag and shows a dialog that opens this app's settings page. The
     * dialog names what was asked, using the request code: 1212 camera, 123 storage, 345 both.
     * When everything is granted, codes 123 and 1212 go on to open the gallery or the camera,
     * chosen by fromGallery. Code 345 opens nothing here, so the next tap on an image control
     * opens the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean flag = false;
        try {
            if (grantResults.length > 0) {
                for (int i1 = 0; i1 < grantResults.length; i1++) {
                    if (grantResults[i1] == PackageManager.PERMISSION_DENIED) {
                        flag = true;
                        break;
                    }
                }
            }

            String msg = "";
            // Maps each request code to the word shown in the settings dialog. An unknown code
            // leaves the word empty.
            if (requestCode == 1212) {
                msg = "camera";
            } else if (requestCode == 123) {
                msg = "storage";
            } else if (requestCode == 345) {
                msg = "camera/storage";
            }

            if (flag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Please enable " + msg + " permission from settings");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Global_Variable_Methods.fromAppSettingPage = true;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 111);
                    }
                });
                builder.show();
            } else if (requestCode != 345) {
                // This gallery intent also adds URI read and write grant flags. Otherwise it
                // matches the one opened from checkForPermissionMarshmallow.
                if (fromGallery == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                    }
                } else {
                    try {
                        root = Environment.getExternalStorageDirectory().toString() + "/Your_Folder";
                        imageFolderPath = root + "/saved_images";
                        File newdir = new File(imageFolderPath);
                        newdir.mkdirs();
                        imageName = "clinic.png";
                        image = new File(imageFolderPath, imageName);
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File newfile = new File(Environment.getExternalStorageDirectory(), "clinic1.jpg");
                        mImageCaptureUri = Uri.fromFile(newfile);
                        intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        startActivityForResult(intent1, CAMERA_IMAGE_REQUEST);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "onRequestPermissionsResult()", "None");
        }

    }

    /**
     * Above API 23 all three permissions must be granted before ImagePicker's combined intent
     * opens with request 12345; any missing ones are requested with code 345. On API 23 and below,
     * a dialog offers camera or gallery instead. On exactly 23 those choices go through
     * checkForPermissionMarshmallow, and below 23 they open directly.
     */
    private void selectImage() {
        try {
            if (Build.VERSION.SDK_INT > 23) {
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                        startActivityForResult(chooseImageIntent, 12345);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "Profile", "checkForPermissionMarshmallow()", "None");
                    }
                } else {
                    ArrayList<String> permissions = new ArrayList<>();
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    String[] list = new String[permissions.size()];

                    int i1 = 0;
                    for (String permission : permissions) {
                        list[i1] = permission;
                        i1++;
                    }

                    requestPermissions(list, 345);
                }
            } else {
                // Each choice is matched by its label text, so these strings must stay equal to
                // the ones compared below.
                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            fromGallery = 0;
                            if (Build.VERSION.SDK_INT >= 23) {
                                checkForPermissionMarshmallow();
                            } else {
                                // Camera path below API 23: the photo goes to clinics.jpg, the
                                // same file outPutFile points at, so the later crop writes its
                                // output over the captured file.
                                root = Environment.getExternalStorageDirectory().toString() + "/Talsato";
                                imageFolderPath = root + "/Clinics";
                                File newdir = new File(imageFolderPath);
                                newdir.mkdirs();
                                imageName = "clinic_logo.png";
                                image = new File(imageFolderPath, imageName);
                                fileUri = Uri.fromFile(image);
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File newfile = new File(Environment.getExternalStorageDirectory(), "clinics.jpg");
                                mImageCaptureUri = Uri.fromFile(newfile);
                                intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                startActivityForResult(intent1, CAMERA_IMAGE_REQUEST);
                            }
                        } else if (options[item].equals("Choose from Gallery")) {
                            fromGallery = 1;
                            if (Build.VERSION.SDK_INT >= 23) {
                                checkForPermissionMarshmallow();
                            } else {
                                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(pickIntent, 2);
                            }
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "selectImage()", "None");
        }
    }

    /**
     * Two routes lead to the same final state. Request 12345 from ImagePicker returns a bitmap
     * directly. Camera (1) and gallery (2) results first go through CropingIMG and come back as
     * PIC_CROP. Each route compresses the bitmap to PNG, cancels any download, stores the base64
     * in str_image, sets hasimage and shows the bitmap for the current print mode. In default mode
     * str_image is still set, but no view shows the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345) {
            try {
                Bitmap photo;
                // A result with no extras is passed to ImagePicker.getImageBitmapFromResult. If no
                // bitmap comes back, for example after the user cancels, the method returns and
                // nothing changes.
                if (data == null || data.getExtras() == null) {
                    photo = ImagePicker.getImageBitmapFromResult(
                            getActivity(), resultCode, data);
                } else {
                    // A result that carries a "data" extra, as a camera thumbnail does, uses that
                    // bitmap as is.
                    photo = (Bitmap) data.getExtras().get("data");
                }
                if (photo == null) {
                    return;
                }
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // PNG compression ignores the quality value, so the encoded image keeps every
                // pixel of the bitmap.
                photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                cancelImageTask();
                str_image = Base64.encodeBytes(ba);
                hasimage = true;
                if (str_print_option.equalsIgnoreCase("logo")) {
                    btn_logo_preference.setVisibility(View.GONE);
                    iv_close_logo_clinic_preference.setVisibility(View.VISIBLE);
                    iv_logo_clinic_preference.setImageBitmap(photo);
                } else if (str_print_option.equalsIgnoreCase("letterhead")) {
                    btn_letterehead_preference.setVisibility(View.GONE);
                    iv_close_lh_clinic_preference.setVisibility(View.VISIBLE);
                    iv_lh_clinic_preference.setImageBitmap(photo);
                }
                isReload = true;
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "onActivityResult()", "None");
            }
        } else {
            try {
                // Camera, gallery and crop results that are not RESULT_OK are ignored, leaving the
                // current image untouched.
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == CAMERA_IMAGE_REQUEST) {
                        super.onActivityResult(requestCode, resultCode, data);
                        switch (requestCode) {
                            case 1:
                                CropingIMG();
                                break;
                            default:
                                Toast.makeText(getActivity(),
                                        "Something went wrong...", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else if (requestCode == 2) {
                        // The gallery returns the Uri of the chosen image, which replaces the
                        // camera Uri as the crop input.
                        mImageCaptureUri = data.getData();

                        CropingIMG();
                    } else if (requestCode == PIC_CROP) {
                        try {
                            // The crop app writes to outPutFile; if the file is missing, a toast
                            // is shown and str_image stays as it was. If decodeFile returns null,
                            // compress throws, and the inner catch only prints the trace.
                            if (outPutFile.exists()) {
                                Bitmap photo = decodeFile(outPutFile);
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                byte[] ba = bao.toByteArray();
                                cancelImageTask();
                                str_image = Base64.encodeBytes(ba);
                                hasimage = true;

                                if (str_print_option.equalsIgnoreCase("logo")) {
                                    btn_logo_preference.setVisibility(View.GONE);
                                    iv_close_logo_clinic_preference.setVisibility(View.VISIBLE);
                                    iv_logo_clinic_preference.setImageBitmap(photo);
                                } else if (str_print_option.equalsIgnoreCase("letterhead")) {
                                    btn_letterehead_preference.setVisibility(View.GONE);
                                    iv_close_lh_clinic_preference.setVisibility(View.VISIBLE);
                                    iv_lh_clinic_preference.setImageBitmap(photo);
                                }
                                isReload = true;
                            } else {
                                Toast.makeText(getActivity(), "Error while save image", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "onActivityResult()", "None");
            }
        }
    }

    /**
     * Parses the reply and acts only when resp_status is "1". A "clinic_preference" reply, which
     * follows a save, collapses the sections and shows a toast. A "select" reply fills the whole
     * form from clinic_preference[0], doctor_list and consent_list. A parse error or a missing key
     * stops the filling at that point, and the trace is printed.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when resp_status is missing, which ends the handling through the
            // catch below.
            String resp_status = jsonObject.getString("resp_status");
            jsonObject.getString("resp_message");
            Gson gson = new Gson();
            if (resp_status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("clinic_preference")) {
                    hide_all();
                    Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                } else if (flag.equalsIgnoreCase("select")) {
                    hide_all();
                    Type type = new TypeToken<List<ClinicPreferencePojo>>() {
                    }.getType();
                    Type type_cosent = new TypeToken<List<ConsentPojo>>() {
                    }.getType();
                    prefDetails = gson.fromJson(jsonObject.getJSONArray("clinic_preference").toString(), type);
                    // The preview is reset first. An empty clinic_preference array leaves the
                    // other widgets as they were and creates no consent adapter.
                    tv_bill_sample.setText("2017-18/0001");
                    if (prefDetails.size() > 0) {
                        ClinicPreferencePojo preferencePojo = prefDetails.get(0);
                        // Only a "y" value ticks the visiting-doctor name and patient-name
                        // options.
                        if (preferencePojo.getSms_visiting_doc_name().equalsIgnoreCase("y")) {
                            chkbx_visit_doc.setChecked(true);
                        }
                        if (preferencePojo.getSend_pname_to_vis_doc().equalsIgnoreCase("y")) {
                            chkbx_p_name.setChecked(true);
                        }
                        // primary_doc_id is read before the spinner is built. The loop then
                        // selects the first doctor whose id matches it, ignoring case; if no
                        // doctor matches, the spinner keeps its default selection.
                        primary_doc_id = preferencePojo.getPrimary_doc_id();
                        JSONArray docArray = jsonObject.getJSONArray("doctor_list");
                        Type type1 = new TypeToken<List<DoctorPojo>>() {
                        }.getType();
                        tDocList = gson.fromJson(docArray.toString(), type1);
                        // A new adapter replaces the spinner's list on every select reply.
                        doctoradapter = new DoctorAdapterTobeTreatedBy(getActivity(), tDocList);
                        sp_doc.setAdapter(doctoradapter);
                        if (primary_doc_id != null && tDocList != null) {
                            for (int i = 0; i < tDocList.size(); i++) {
                                if (tDocList.get(i).getDoc_Id().equalsIgnoreCase(primary_doc_id)) {
                                    sp_doc.setSelection(i);
                                    break;
                                }
                            }
                        }
                        bill_prefix = preferencePojo.getBill_prefix();
                        pref = preferencePojo.getPrint_preference();
                        print_blank_hdr = preferencePojo.getPrint_blank_hdr();
                        bl = preferencePojo.getBlank_margin();
                        print_left_hdr = preferencePojo.getPrint_left_hdr();
                        bl_left = preferencePojo.getLeft_margin();
                        logourl = preferencePojo.getLogo_imagepath();
                        lhurl = preferencePojo.getLh_imagepath();
                        et_bill_remarks.setText(preferencePojo.getBill_remarks());
                        // The prompt checkbox is ticked only for "y"; any other value unticks it.
                        chkbx_bill_remarks.setChecked(preferencePojo.getPrompt_bill_remarks().equalsIgnoreCase("y"));
                        et_bill.setText(bill_prefix);
                        if (TextUtils.isEmpty(bill_prefix)) {
                            tv_bill_sample.setText("2017-18/0001");
                        } else {
                            tv_bill_sample.setText(bill_prefix + "/2017-18/0001");
                        }
                        org_pref = pref;
                        org_bl = bl;
                        org_logourl = logourl;
                        org_lhurl = lhurl;

                        // Restoring the print mode repeats the radio button handlers in onClick.
                        // str_print_option, the image views and the download of an existing image
                        // therefore end up as they would after a user click.
                        if (pref.equalsIgnoreCase("default")) {
                            rd_default.setChecked(true);
                            str_print_option = "default";
                            str_margin_length = et_blank_margin_length_clinic_preference.getText().toString();
                            str_margin_length_left = et_blank_margin_left_length_clinic_preference.getText().toString();
                            ll_letterhead_clinic_preference.setVisibility(View.GONE);
                            tv_note_clinic_preference.setVisibility(View.GONE);
                        } else if (pref.equalsIgnoreCase("logo")) {
                            rd_logo.setChecked(true);
                            str_print_option = "logo";
                            ll_letterhead_clinic_preference.setVisibility(View.VISIBLE);
                            tv_note_clinic_preference.setVisibility(View.VISIBLE);
                            tv_note_clinic_preference.setText("Preferred image size : 1 inch x 2 inch");
                            fl_logo_clinic_preference.setVisibility(View.VISIBLE);
                            fl_lh_clinic_preference.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(logourl)) {
                                btn_logo_preference.setVisibility(View.GONE);
                                iv_close_logo_clinic_preference.setVisibility(View.VISIBLE);
                                hasimage = true;
                                Picasso.with(getActivity()).load(logourl)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .placeholder(R.drawable.progress_animation)
                                        .into(iv_logo_clinic_preference);
                                cancelImageTask();
                                imageTask = new getStringFromBitmap().execute("logo");
                            }
                        } else if (pref.equalsIgnoreCase("letterhead")) {
                            rd_letterhead.setChecked(true);
                            str_print_option = "letterhead";
                            ll_letterhead_clinic_preference.setVisibility(View.VISIBLE);
                            fl_logo_clinic_preference.setVisibility(View.GONE);
                            tv_note_clinic_preference.setVisibility(View.VISIBLE);
                            tv_note_clinic_preference.setText("Preferred image size : 1.5 inch x 8 inch");
                            fl_lh_clinic_preference.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(lhurl)) {
                                btn_letterehead_preference.setVisibility(View.GONE);
                                iv_close_lh_clinic_preference.setVisibility(View.VISIBLE);
                                hasimage = true;
                                Picasso.with(getActivity()).load(lhurl)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .placeholder(R.drawable.progress_animation)
                                        .into(iv_lh_clinic_preference);
                                cancelImageTask();
                                imageTask = new getStringFromBitmap().execute("letterhead");
                            }
                        }
                        // The margin checkboxes and fields follow print_blank_hdr and
                        // print_left_hdr. Setting the field text also updates str_margin_length
                        // and str_margin_length_left through their text watchers.
                        if (print_blank_hdr.equalsIgnoreCase("y")) {
                            chkbx_blank_margin.setChecked(true);
                            chkbx_blank_margin.setEnabled(true);
                            et_blank_margin_length_clinic_preference.setText(bl);
                            et_blank_margin_length_clinic_preference.setEnabled(true);
                        } else {
                            chkbx_blank_margin.setChecked(false);
                            et_blank_margin_length_clinic_preference.setText("");
                            et_blank_margin_length_clinic_preference.setEnabled(false);
                        }
                        if (print_left_hdr.equalsIgnoreCase("y")) {
                            chkbx_blank_margin_left.setChecked(true);
                            chkbx_blank_margin_left.setEnabled(true);
                            et_blank_margin_left_length_clinic_preference.setText(bl_left);
                            et_blank_margin_left_length_clinic_preference.setEnabled(true);
                        } else {
                            chkbx_blank_margin_left.setChecked(false);
                            et_blank_margin_left_length_clinic_preference.setText("");
                            et_blank_margin_left_length_clinic_preference.setEnabled(false);
                        }

                        // With automatic patient numbers on, the saved prefix and next number are
                        // shown and editable. With it off, both fields are cleared and disabled.
                        if (preferencePojo.getP_no_auto_gen().equalsIgnoreCase("y")) {
                            chkbx_patient_no.setChecked(true);
                            et_patient_prefix.setText(preferencePojo.getP_no_prefix());
                            et_patient_prefix.setEnabled(true);
                            et_patient_seq_no.setText(preferencePojo.getNext_p_no());
                            et_patient_seq_no.setEnabled(true);
                        } else {
                            chkbx_patient_no.setChecked(false);
                            et_patient_prefix.setText("");
                            et_patient_prefix.setEnabled(false);
                            et_patient_seq_no.setText("");
                            et_patient_seq_no.setEnabled(false);
                        }

                        if (preferencePojo.getShow_consent_on_add_patient().equalsIgnoreCase("y")) {
                            chkbx_consent_dialog.setChecked(true);
                        } else {
                            chkbx_consent_dialog.setChecked(false);
                        }

                        // setChecked fires the checkbox listeners only when the state changes.
                        // Each panel's visibility is therefore set here directly, for both states.
                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y") && !clinic_id.equalsIgnoreCase(clinic_parent_id)) {
                            chkbx_default_bill.setChecked(preferencePojo.getUse_bill_pref().equalsIgnoreCase("y"));
                            chkbx_default_print.setChecked(preferencePojo.getUse_print_pref().equalsIgnoreCase("y"));
                            chkbx_default_patient.setChecked(preferencePojo.getUse_patient_pref().equalsIgnoreCase("y"));
                            chkbx_default_appt.setChecked(preferencePojo.getUse_appt_pref().equalsIgnoreCase("y"));
                            if (chkbx_default_bill.isChecked()) {
                                ll_bill_pref.setVisibility(View.VISIBLE);
                            } else {
                                ll_bill_pref.setVisibility(View.GONE);
                            }
                            if (chkbx_default_print.isChecked()) {
                                ll_print_pref.setVisibility(View.VISIBLE);
                            } else {
                                ll_print_pref.setVisibility(View.GONE);
                            }
                            if (chkbx_default_patient.isChecked()) {
                                ll_patient_pref.setVisibility(View.VISIBLE);
                            } else {
                                ll_patient_pref.setVisibility(View.GONE);
                            }
                            if (chkbx_default_appt.isChecked()) {
                                ll_appt_pref.setVisibility(View.VISIBLE);
                            } else {
                                ll_appt_pref.setVisibility(View.GONE);
                            }
                        }

                        // The consent adapter is created only when consent_list parses to a list.
                        // callSavePreferenceMethod depends on that adapter existing.
                        consent_list = gson.fromJson(jsonObject.getJSONArray("consent_list").toString(), type_cosent);
                        if (consent_list != null) {
                            consentListAdapter = new ConsentListAdapter(getActivity(), consent_list);
                            lv_consent_list.setAdapter(consentListAdapter);
                            // The height must be set after the adapter is attached, because it
                            // measures rows built by that adapter.
                            setConsentListHeight();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the consent ListView a fixed height equal to all its rows plus their dividers, so the
     * whole list is laid out at full height. Each row is built with getView and measured on its
     * own. For example, three rows of 48 px with a 1 px divider give 144 + 2 = 146 px. Errors are
     * reported to Crashlytics and printed.
     */
    public void setConsentListHeight() {
        try {
            int totalHeight = 0;
            final int adapterCount = consent_list.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = consentListAdapter.getView(size, null, lv_consent_list);
                // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv_consent_list.getLayoutParams();
            // Dividers sit only between rows, which is why adapterCount - 1 dividers are added.
            params.height = (lv_consent_list.getDividerHeight() * (adapterCount - 1)) + totalHeight;
            lv_consent_list.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Callback from LoadImageTask; it puts the loaded bitmap into the ImageView the task was
     * given.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView placeholder) {
        placeholder.setImageBitmap(bitmap);
    }

    @Override
    public void onError() {

    }

    /**
     * Cancelling means a download that finishes late cannot overwrite a newer str_image, because a
     * cancelled AsyncTask does not run onPostExecute. With no task it does nothing.
     */
    private void cancelImageTask() {
        if (imageTask != null) {
            imageTask.cancel(true);
        }
    }

    /**
     * Row adapter for the crop-app chooser dialog. Each row shows a CropingOption's icon and title
     * in the croping_selector layout, and a null option gives a null view.
     */
    public class CropingOptionAdapter extends ArrayAdapter {
        private ArrayList mOptions;
        private LayoutInflater mInflater;

        public CropingOptionAdapter(Context context, ArrayList options) {
            super(context, R.layout.croping_selector, options);

            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.croping_selector, null);

            CropingOption item = (CropingOption) mOptions.get(position);

            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.img_icon))
                        .setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.txt_name))
                        .setText(item.title);

                return convertView;
            }

            return null;
        }
    }

    /**
     * Looks up the activities that handle the crop intent for image types. With none, it only
     * shows a toast. With exactly one, it starts that activity with PIC_CROP. With several, a
     * dialog lists them and the chosen one starts with PIC_CROP. The input is mImageCaptureUri and
     * the output is outPutFile.
     */
    private void CropingIMG() {

        final ArrayList<CropingOption> cropOptions = new ArrayList<CropingOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {

            Toast.makeText(getActivity(), "Can't find image croping app", Toast.LENGTH_SHORT).show();

        } else {
            intent.setData(mImageCaptureUri);

            // The crop app is told to write to outPutFile, which the PIC_CROP branch of
            // onActivityResult reads back.
            intent.putExtra("output", Uri.fromFile(outPutFile));

            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                // With exactly one candidate, the intent is bound to that activity by component,
                // so no chooser is shown.
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, PIC_CROP);
            } else {
                for (ResolveInfo res : list) {
                    final CropingOption co = new CropingOption();

                    // Each candidate is labelled with its application's name and icon so the user
                    // can tell the apps apart.
                    co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each option gets its own copy of the base intent, with the data and output
                    // already set, bound to that activity.
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(
                            res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropingOptionAdapter adapter = new CropingOptionAdapter(getActivity(), cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose Cropping App");
                builder.setCancelable(false);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the row index, which matches the order of cropOptions because
                        // the adapter wraps that list.
                        startActivityForResult(cropOptions.get(item).appIntent, PIC_CROP);
                    }
                });

                // If the chooser is cancelled, the source image is deleted through the content
                // resolver and mImageCaptureUri is cleared.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                        if (mImageCaptureUri != null) {
                            getActivity().getContentResolver().delete(mImageCaptureUri, null, null);
                            mImageCaptureUri = null;
                        }
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with the
     * power-of-two sample size found by the loop. For example, 3000x2000 halves once to 1500x1000;
     * the next halving would give 500 < 512, so scale stays 2 and the bitmap is about 1500x1000.
     * It returns null if the file cannot be opened or read.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int IMAGE_MAX_SIZE = 512;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Halve the sample size while both sides stay at least the max size
            while (width_tmp / 2 >= IMAGE_MAX_SIZE && height_tmp / 2 >= IMAGE_MAX_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize 2 halves each side, 4 quarters each side, and so on.
            o2.inSampleSize = scale;

            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e1) {
        }

        return b;
    }

    /**
     * Downloads the image behind the saved logo or letterhead URL and stores it, re-encoded by
     * BitMapToString, in str_image. A save that picks no new image then still sends the current
     * one as base64. The download runs off the main thread, and onPostExecute stores the result
     * unless the task was cancelled first.
     */
    private class getStringFromBitmap extends AsyncTask<String, Void, String> {

        /**
         * Chooses the URL from the mode passed to execute: "letterhead" uses lhurl and any other
         * value uses logourl. The trimmed URL is opened directly and its stream decoded with
         * BitmapFactory. An IO failure prints the error and returns null.
         */
        @Override
        protected String doInBackground(String... param) {
            try {
                String result = null;
                if (param[0].equalsIgnoreCase("letterhead")) {
                    try {
                        URL urlConnection = new URL(lhurl.trim());
                        InputStream input = urlConnection.openStream();
                        try {
                            result = Global_Variable_Methods.BitMapToString(BitmapFactory.decodeStream(input));
                        } finally {
                            input.close();
                        }
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                } else {
                    try {
                        URL urlConnection = new URL(logourl.trim());
                        InputStream input = urlConnection.openStream();
                        try {
                            result = Global_Variable_Methods.BitMapToString(BitmapFactory.decodeStream(input));
                        } finally {
                            input.close();
                        }
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread, so it can write str_image without clashing with the UI
         * handlers.
         */
        @Override
        protected void onPostExecute(String result) {
            // A null result from a failed download keeps whatever str_image already held.
            if (result != null) {
                str_image = result;
            }
        }
    }

    /**
     * Shows the consents as checkboxes and keeps each check state in its ConsentPojo's is_mapped
     * field as "y" or "n". Because the state lives in the model, getSelectedList reads the
     * selection correctly even after rows are recycled or scrolled away.
     */
    public class ConsentListAdapter extends BaseAdapter {

        Activity context;
        List<ConsentPojo> consentList;
        private SharedPreferences PrefsU_Id;
        String S1;

        public ConsentListAdapter(Activity context, List<ConsentPojo> objectList) {

            this.context = context;
            this.consentList = objectList;
            // Reads its own copy of the user id, used only in its error logs.
            PrefsU_Id = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            S1 = PrefsU_Id.getString("U_Id", "");
        }

        /**
         * If the list is null, the exception is logged and the count is 0.
         */
        public int getCount() {
            int n = 0;

            try {
                n = consentList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, S1, e, "LanguageAdapter", "getCount()", "None");
            }

            return n;
        }

        public Object getItem(int i) {
            Object o = null;

            try {
                o = consentList.get(i);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, S1, e, "LanguageAdapter", "getItem()", "None");
            }

            return o;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the ViewHolder stored on a recycled row. The checkbox state is set from is_mapped
         * each time, so a recycled row never shows another consent's state. A new click listener
         * bound to this position writes the state back to the model.
         */
        public View getView(final int position, View child, ViewGroup parent) {

            ClinicPreferencesFragment.ConsentListAdapter.ViewHolder viewholder;

            try {
                if (child == null) {
                    viewholder = new ClinicPreferencesFragment.ConsentListAdapter.ViewHolder();

                    child = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.list_item_consent_clinic_preference, null);

                    viewholder.chkbx_consent_name = (CheckBox) child.findViewById(R.id.chkbx_consent_name);

                    // The holder is stored under a resource-id key instead of the default tag.
                    child.setTag(R.string.label_ro_tag, viewholder);
                } else {
                    viewholder = (ClinicPreferencesFragment.ConsentListAdapter.ViewHolder) child.getTag(R.string.label_ro_tag);
                }

                viewholder.chkbx_consent_name.setText(consentList.get(position).getConsent_name());
                if (consentList.get(position).getIs_mapped().equalsIgnoreCase("y")) {
                    viewholder.chkbx_consent_name.setChecked(true);
                } else {
                    viewholder.chkbx_consent_name.setChecked(false);
                }

                final ClinicPreferencesFragment.ConsentListAdapter.ViewHolder finalViewHolder = viewholder;
                // A click listener is used instead of a checked-change listener, so setChecked
                // from the model above does not write back into the list.
                viewholder.chkbx_consent_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalViewHolder.chkbx_consent_name.isChecked()) {
                            consentList.get(position).setIs_mapped("y");
                        } else {
                            consentList.get(position).setIs_mapped("n");
                        }
                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, S1, e, "LanguageAdapter", "getView()", "None");
            }

            return child;
        }

        /**
         * Joins, in list order, the ids of every consent whose is_mapped is "y", separated by
         * commas. For example, ids 3, 5 and 9 with 5 unchecked give "3,9", and none checked gives
         * an empty string.
         */
        public String getSelectedList() {
            String consent_ids = "";

            for (int i = 0; i < consentList.size(); i++) {
                if (consentList.get(i).getIs_mapped().equalsIgnoreCase("y")) {
                    String id = consentList.get(i).getConsent_id();
                    if (consent_ids.isEmpty()) {
                        consent_ids = id;
                    } else {
                        consent_ids = consent_ids + "," + id;
                    }
                }
            }

            return consent_ids;
        }

        /**
         * Caches the row's checkbox so that recycled rows skip findViewById.
         */
        public class ViewHolder {

            CheckBox chkbx_consent_name;

        }

    }
}
