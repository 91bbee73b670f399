/*
 * Runs the screen for adding a new patient or viewing and editing an existing one; the intent's
 * "Edit" extra picks the mode, "y" for edit and "n" for add. bindViews wires the form, starts the
 * clinic-list request and, in edit mode, loads the patient record. Every server call goes through
 * GetResponseFromAPI with a flag string, and the reply comes back into sendData, which branches on
 * that flag. Fields carry state across these callbacks: patient_id, patientsClinicsIds, the static
 * attachment lists and counter, image_seq_id, profileBase64 and the referring doctor. Picked or
 * captured images go through an optional crop step in onActivityResult and are uploaded as Base64
 * strings.
 */
package com.talsato.modules.patients;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.ConsentAgreementActivity;
import com.talsato.activity.ConsentPreview;
import com.talsato.activity.DoctorSearch;
import com.talsato.activity.Home;
import com.talsato.activity.PatientAdapter;
import com.talsato.adapter.ClinicDropdownAdapter;
import com.talsato.adapter.LanguageAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.modules.sms_campaign.SmsGroupList;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.ConsentPojo;
import com.talsato.pojo.DoctorPojo;
import com.talsato.pojo.LanguagePojo;
import com.talsato.pojo.PatientAttachPojo;
import com.talsato.pojo.PatientPojo;
import com.talsato.utility.CropingOption;
import com.talsato.view.Base64;
import com.talsato.view.DatePickerDob;
import com.talsato.view.ExpandableHeightGridView;
import com.talsato.view.ImagePicker;
import com.talsato.view.Now;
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
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance fills every listener role it declares. Replies from GetResponseFromAPI arrive in
 * sendData. Taps in the duplicate-number dialog reach onItemClick, the SMS language spinner
 * reaches onItemSelected, and most tappable views reach onClick, which tells them apart by
 * comparing the View reference. The public methods that take a single View open or close one block
 * of the form each.
 */
public class AddPatient extends AppCompatActivity implements OnDataSendToActivity, Filterable, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Id of the logged-in user, read from MyPREFERENCES under U_Id in bindViews, and "" if none
     * was stored. It is static so that the static callImageUploadMethodNew can send it as doc_id
     * without an instance.
     */
    static String userId;
    /**
     * Activity request code for the camera capture started in cameraIntent. When that result
     * returns with RESULT_OK, onActivityResult hands the captured file to CropingIMG for cropping.
     */
    private static final int CAMERA_IMAGE_REQUEST = 1;
    /**
     * Name of the preferences file that holds the session values read here, such as U_Id,
     * ParentId, clinicIds and usertype. The inner adapters open the same file to get the user id
     * for their error logging.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    public static final String U_Id = "U_Id";
    /**
     * A second preferences file, read here only for its "regId" entry. Every save and delete
     * request sends that entry as the "gcm" parameter, and a missing entry sends "".
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    EditText et_mobile_alt;
    EditText et_date_of_birth, et_bloodgroup;
    EditText et_email, et_emergency, et_address, remarks;
    private EditText patient_no, current_medication;
    AutoCompleteTextView et_family_id;
    private Spinner sp_clinic_dilaog;
    Spinner sp_sms_lang_addpatient;
    Button btn_submit, delete, btn_get_consent, btn_ok_sign, btn_get_sign, btn_clear_sign, btn_quick_add;
    EditText et_referred_by;
    TextView tv_clinicname_addpatient, tv_group;
    private EditText ethabbits;
    private TextView tv_phn_no, title;
    private String imageName = null;
    private ImageView imageView;
    private SharedPreferences PrefsU_Id;
    RadioGroup rg_smoking, rg_drinking, rg_tobacco, genderGroup;
    RadioButton maleRadio, femaleRadio, spareRadio, selectedGenderRadio, r_s_never, r_s_occational, r_s_habitual, r_d_never, r_d_occational, r_d_habitual, r_t_never, r_t_occational, r_t_habitual;
    CheckBox c_diabete, c_tuberculosis, c_heart, c_blood, c_migrain, c_lungs;
    EditText et_fname, et_mobile, illothers, alleothers, habothers, medical, dental, hospital, food, drugs, et_dial_code, et_dial_code_alt, et_dial_code_eme;
    ImageView img, iv_cancel_sign;
    /**
     * Full-screen image view. It is public and static so it can be handed to PatientCustomGrid,
     * and onBackPressed hides it again while fullimage is non-zero.
     */
    public static ImageView iv_imageview_patient;
    /**
     * Attachment state is held in five parallel lists: index i in arraylist_attach_bitmap,
     * arraylist_attach (Base64 data), arraylist_imagename, arraylist_imagename_full and
     * arraylist_id describes the same attachment. Items are always inserted at the same index in
     * all five. arraylist_id holds "0" until an upload reply supplies the server id. Because the
     * lists are static, bindViews builds fresh ones for each screen so entries from an earlier
     * patient do not show.
     */
    public static ArrayList<Bitmap> arraylist_attach_bitmap;
    public static ArrayList<String> arraylist_imagename, arraylist_attach, arraylist_id, arraylist_imagename_full;
    /**
     * Attachment grid. It gets a fresh PatientCustomGrid over arraylist_attach each time an image
     * is added or the stored attachment list arrives.
     */
    public static ExpandableHeightGridView gridview;
    TextView smoking, drinking, tobacco, illness, allergies, habbits, medical_history, hospitalization, attachment;
    public static LinearLayout li;
    LinearLayout ll_habits, ll_personal_info;
    LinearLayout ll_Allergies, imagelinear, ll_all_medical_details, patientattachlinear, ll_preference, ll_medical_details, ll_patient_checkbox;
    LinearLayout ll_sms_lang_add_patient;
    public static ProgressDialog mProgressDialog;
    static ArrayList<String> stock_list;
    /**
     * Patients from the latest family search reply. The dropdown's item click reads the parent id
     * from this list by position, so it must stay in the same order as the strings in
     * patient_adapter.
     */
    private List<PatientPojo> alllist;
    private ArrayList<PatientPojo> patientlist;
    private ArrayAdapter<String> patient_adapter;
    private String[] parent_patient;
    private PatientAdapter patientAdapter;
    private Dialog dialog;
    Dialog dialog_consent;
    TextView tv_allmedicaldetails, tv_family_list_title;
    private TextView tv_family_member, tv_consent;
    TextView dobpicker, personal, preference;
    private List<LanguagePojo> languagesList;
    private LanguageAdapter adapterLanguage;
    LinearLayout ll_family_id, ll_family_member, ll_consent;
    /**
     * 0 while no attachment is shown full screen. onBackPressed finishes the activity only at 0;
     * otherwise it resets this to 0, hides iv_imageview_patient and shows the form container li
     * again.
     */
    public static int fullimage = 0;
    ListView lv_family_member, lv_consent;
    private ListView lv_consent_dialog;
    Dialog dialog_signature;
    private Dialog dialog_consent_name_list;
    LinearLayout mContent;
    /**
     * Static handle on the running instance, assigned first thing in onCreate.
     */
    public static Activity addPatientObject;
    TextView textView2;
    private static String root = null;
    private static String imageFolderPath = null;
    /**
     * Uri of the image to crop. cameraIntent sets it to the capture file, and a gallery result
     * sets it to the picked item's Uri. CropingIMG hands it to the crop intent and clears it when
     * the cropper chooser is cancelled.
     */
    private static Uri fileUri = null;
    private Filter filter;
    public static PatientCustomGrid adapter;
    View view;
    /**
     * "0" while adding a patient. sendData replaces it with the p_id from the add reply, and in
     * edit mode bindViews takes it from the "p_id" intent extra. Attachment uploads go under this
     * id whenever it is neither "" nor "0".
     */
    public static String patient_id = "0";
    public static String URL1 = null;
    Bitmap bitmap;
    /**
     * Number of attachments in the parallel lists, and also the index at which the next one is
     * inserted, so it must equal their size. Validate blocks saving when it exceeds 10, and the
     * "i" reply sets it to the number of stored attachments.
     */
    public static int attach_count = 0;
    /**
     * Becomes "true" once an image is attached on this screen. bindViews resets it because, being
     * static, it would otherwise keep the value from an earlier screen.
     */
    public static String attachment_flag = "false";
    /**
     * Action of the most recent attachment upload, set by callImageUploadMethodNew. The
     * "attachment" reply records a returned image_id only when this is "add".
     */
    private static String image_action = "";
    /*For clinic list drop down*/
    String idclinic = "";
    /**
     * nameclinic and idclinic collect the patient's clinics from the "p" reply. Names are joined
     * with newlines for the label, and ids with commas to become patientsClinicsIds.
     */
    String nameclinic = "";
    /**
     * Clinics returned by clinic_list.php. For a new patient the first one becomes the default,
     * and the whole list is passed to ClinicList when the clinic label is tapped. It stays null
     * until that reply arrives.
     */
    public List<ClinicPojo> userListclinic;
    /*For medical history checkbox*/
    StringBuilder illcheckbox;
    /**
     * Age and date of birth as sent to the server, worked out from the form just before each save.
     * age also goes into the patient details handed to the next screen.
     */
    String age;
    String dateOfBirth;

    File newFile, file, image;
    String is_Edit;
    private Uri mImageCaptureUri;
    String cameraimagename;
    /**
     * Holds "profile" or "attachment" and is set just before an image is chosen. It decides
     * whether a picked or cropped image becomes the profile picture or a new attachment, and which
     * crop request code CropingIMG uses.
     */
    String imageflag;

    private String image_path;
    /**
     * Request codes for the crop step. CropingIMG starts the cropper with PIC_CROP_PROFILE or
     * PIC_CROP_ATTACHMENT, and onActivityResult reads back outPutFile or outPutFile2 to match.
     */
    final int PIC_CROP_PROFILE = 144;
    final int PIC_CROP_ATTACHMENT = 145;

    //Profile image
    String profileBase64 = null;
    /**
     * Patients from the latest "patient_select" or "patient_details" reply. The "p" branch fills
     * the form from its first element, and only when the list is non-empty.
     */
    List<PatientPojo> userList = new ArrayList<>();
    /**
     * Snapshot used by the class-level getFilter. It is taken from alllist the first time
     * filtering runs and then kept, so later filtering works on that first list.
     */
    private List<PatientPojo> orig;
    List<PatientAttachPojo> userList1 = new ArrayList<>();
    /**
     * flagtype holds the flag of the request being sent, which is also the flag its reply comes
     * back with. patientsClinicsIds is the comma-joined clinic id list sent as clinic_id, where ""
     * means no clinic; the submit paths ask for confirmation before saving with "".
     */
    private String flagtype = "", patientsClinicsIds = "";
    /**
     * Set once the attachment list has been requested. Reopening the Attachments section in edit
     * mode then does not fetch and append the same attachments a second time.
     */
    private boolean isloaded = false;

    /**
     * Open or closed state of each section: 1 means closed, so the next tap opens it, and 2 means
     * open. visiblityGone resets the top-level counters and setMedicalHistoryVisibilityGone resets
     * the medical-history ones, so opening one section closes its siblings.
     */
    int click = 1, allmediclick = 1, preclick = 1, familyMemberClick = 1, consentClick = 1, illclick = 1, alleclick = 1, habclick = 1, medclick = 1, hosclick = 1, attach = 1;
    DBHelper mydb;

    String defaultFlag = "n";

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";
    String emailPattern1 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

    /**
     * Choices for the blood group dialog opened from et_bloodgroup. The chosen entry is copied as
     * text into that field.
     */
    protected String[] blood_group = {"A+", "A-", "B+", "B-",
            "AB+", "AB-", "O+", "O-"};
    String[] spec;

    /**
     * method_checkbox fills these from the label text of the checked radio buttons, and they are
     * sent as p_gender, smoking, drinking and tobacco. A group with nothing checked keeps its
     * earlier value, which is "" on a new screen.
     */
    String gender = "", str_radio_smoking = "", str_radio_drinking = "", str_radio_tobacco = "";

    /**
     * Group selection, from SmsGroupList (request 1234) or from the loaded patient. The id and
     * name arrays are sent in ArrayList.toString form, so ids 4 and 7 go out as "[4, 7]".
     * selectedGroupIds is passed back to the group picker when it opens again.
     */
    private String selectedGroupIds = "";
    private ArrayList<String> selectedGroupNameArray = new ArrayList<>();
    private ArrayList<String> selectedGroupIdArray = new ArrayList<>();
    /**
     * Clinic names as shown on the label, from the clinic picker or the default first clinic. They
     * are passed on as "cli_name" and as entry 7 of the patient details.
     */
    private String name = "";

    private String selectedGroupName = "", selectedGroupNameComma = "";

    /**
     * Language code of the SMS language spinner's current item, and "" for the Default entry. It
     * is sent as sms_lang on save whether or not the language row is visible.
     */
    private String sms_lang = "";

    /**
     * Fixed crop output files in the root of external storage, overwritten by each crop.
     * outPutFile is for the profile picture and outPutFile2 for attachments.
     */
    private File outPutFile = null, outPutFile2 = null;
    /**
     * Sent with each delete request. It turns to "y" once the user confirms the forced delete
     * offered after a failed attempt, and stays "y" for the rest of the screen.
     */
    private String force_delete = "n";

    /**
     * old_mobile is the number last loaded or seen at onPause; in edit mode the mobile watcher
     * looks up duplicates only for a different number. image_seq_id is the id under which
     * attachments of a not-yet-saved patient are uploaded, and patientInsert sends it with the new
     * patient. base64_image keeps the last attachment's data until that id arrives.
     */
    private String old_mobile = "", resp_message = "", p_no = "", image_seq_id = "", base64_image = "";

    /**
     * Signature image path, fixed when the activity object is built. It joins a DigitSign folder
     * in external storage, a yyyyMMdd_HHmmss timestamp and ".png".
     */
    String DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DigitSign/";
    String pic_name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String StoredPath = DIRECTORY + pic_name + ".png";

    private List<ConsentPojo> patient_consent_list = new ArrayList<>();
    private ConsentAdapter consentAdapter;
    ConsentDialogAdapter consentDialogAdapter;
    List<PatientPojo> family_member_list = new ArrayList<>();
    FamilyMemberAdapter familyMemberAdapter;
    private ConsentNameAdapter consentNameAdapter;
    ConsentNameForClinicAdapter consentNameForClinicAdapter;

    /**
     * Read from the add reply with optString, so it is "" when the key is absent. A value of "y"
     * sends a newly added patient on to ConsentAgreementActivity instead of the dashboard.
     */
    private String show_consent_on_add_patient_flag = "";

    /**
     * Clinics of the loaded patient, from the "p" reply or the "consent_select" reply.
     */
    private ArrayList<ClinicPojo> patientCliniclist;

    private String selectedConsentClinicIds = "", consent_map_list = "", selected_consent_map_list = "";

    /**
     * patientClicked is set when the user picks a family dropdown entry and cleared on every text
     * change. The delayed search runs only while it is false, and callMethod records that a search
     * was started.
     */
    private boolean callMethod = false, patientClicked;
    private String patient_parent_id = "";

    /**
     * Request code for DoctorSearch. Its result fills doctorPojoRefBy and the referred-by field.
     */
    private int REFERRED_BY_INTENT = 75;
    /**
     * Referring doctor, sent in the ref_by_* fields on save. It is either picked through
     * DoctorSearch or rebuilt from the loaded patient with only the two ids filled, and it is
     * skipped when et_referred_by is empty.
     */
    private DoctorPojo doctorPojoRefBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure in setContentView is caught here and logged under "onCreate()". bindViews
            // catches and logs its own errors, so setup never crashes the activity outright.
            addPatientObject = this;
            setContentView(R.layout.activity_add_patient);
            bindViews();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onCreate()", "None");
        }
    }


    /**
     * Binds the form and sets the screen's mode. It reads the user id, starts the clinic list
     * request, resets the static attachment state and fills the language spinner. It then branches
     * on the "Edit" extra, which the launching intent must carry, to load an existing patient or
     * prepare an empty one. Any exception stops binding at that point and is logged as
     * bindViews().
     */
    public void bindViews() {
        try {
            // The toolbar is stored in a shared static field of Global_Variable_Methods. Tapping
            // its logo or title returns to Home through onClick.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addpatient);

            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Add Patient");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);
            outPutFile = new File(Environment.getExternalStorageDirectory(), "profile.jpg");
            outPutFile2 = new File(Environment.getExternalStorageDirectory(), "attachment.jpg");

            PrefsU_Id = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
            mydb = new DBHelper(this);

            // Started before the rest of the views are looked up. Its reply arrives in sendData as
            // "clinic_list"; for a new patient that branch picks the first clinic and then asks
            // for the next patient number.
            callGetClinicListMethod();

            et_dial_code = (EditText) findViewById(R.id.et_dial_code);
            et_dial_code_alt = (EditText) findViewById(R.id.et_dial_code_alt);
            et_dial_code_eme = (EditText) findViewById(R.id.et_dial_code_eme);

            mProgressDialog = new ProgressDialog(this);
            attachment_flag = "false";

            illcheckbox = new StringBuilder();
            is_Edit = this.getIntent().getExtras().getString("Edit");

            /*For Attachment*/
            arraylist_attach = new ArrayList<>();
            arraylist_imagename = new ArrayList<>();
            arraylist_imagename_full = new ArrayList<>();
            arraylist_attach_bitmap = new ArrayList<>();
            arraylist_id = new ArrayList<>();

            arraylist_attach_bitmap.clear();
            arraylist_imagename.clear();
            arraylist_imagename_full.clear();
            arraylist_attach.clear();
            arraylist_id.clear();
            // attach_count is the insert index shared by the five lists, so it must go back to 0
            // together with them.
            attach_count = 0;

            textView2 = (TextView) findViewById(R.id.textView2);

            // In a polyclinic account the label reads "Department : ", and later prompts also
            // speak of departments instead of clinics.
            if(PrefsU_Id.getString(Global_Variable_Methods.polyclinic,"").equalsIgnoreCase("y")){
                textView2.setText("Department : ");
            }

            iv_imageview_patient = (ImageView) findViewById(R.id.iv_imageview_patient);
            btn_submit = (Button) findViewById(R.id.btn_submit);
            // Clearing the transformation method shows the button text exactly as written, not
            // changed by the theme.
            btn_submit.setTransformationMethod(null);

            delete = (Button) findViewById(R.id.deletepatient);
            delete.setTransformationMethod(null);

            btn_quick_add = (Button) findViewById(R.id.addpatientquick);
            btn_quick_add.setTransformationMethod(null);

            et_referred_by = (EditText) findViewById(R.id.et_referred_by);
            et_referred_by.setOnClickListener(this);

            tv_clinicname_addpatient = (TextView) findViewById(R.id.tv_clinicname_addpatient);
            tv_group = (TextView) findViewById(R.id.tv_group);
            patient_no = (EditText) findViewById(R.id.edtpNo);
            current_medication = (EditText) findViewById(R.id.addpatientcurrentmedication);

            ethabbits = (EditText) findViewById(R.id.addpatienthabits);
            c_diabete = (CheckBox) findViewById(R.id.addpatientdiabetes);

            c_tuberculosis = (CheckBox) findViewById(R.id.addpatientTuberculosis);
            c_heart = (CheckBox) findViewById(R.id.addpatientHeartPatient);
            c_blood = (CheckBox) findViewById(R.id.addpatientBloodPressure);
            c_migrain = (CheckBox) findViewById(R.id.addpatientMigrain);
            c_lungs = (CheckBox) findViewById(R.id.addpatientLungs);
            illothers = (EditText) findViewById(R.id.addpatientillothers);

            food = (EditText) findViewById(R.id.addpatientfood);
            drugs = (EditText) findViewById(R.id.addpatientdrugs);
            alleothers = (EditText) findViewById(R.id.addpatientalleothers);

            ll_habits = (LinearLayout) findViewById(R.id.ll_habits);
            smoking = (TextView) findViewById(R.id.addpaitentsmoking);
            drinking = (TextView) findViewById(R.id.addpaitentdrinking);
            tobacco = (TextView) findViewById(R.id.addpaitenttobacco);
            rg_smoking = (RadioGroup) findViewById(R.id.radiogroupsmoking);
            rg_drinking = (RadioGroup) findViewById(R.id.radiogroupdrinking);
            rg_tobacco = (RadioGroup) findViewById(R.id.radiogrouptobacco);


            habothers = (EditText) findViewById(R.id.addpatienthabothers);
            medical = (EditText) findViewById(R.id.addpatientmedical);
            dental = (EditText) findViewById(R.id.addpatientdental);
            hospital = (EditText) findViewById(R.id.addpatienthistory);
            illness = (TextView) findViewById(R.id.addpatientIllness);
            allergies = (TextView) findViewById(R.id.addpatientAllergies);
            habbits = (TextView) findViewById(R.id.addpatientHabbits);
            medical_history = (TextView) findViewById(R.id.addpatientmedication);
            hospitalization = (TextView) findViewById(R.id.addpatienthospitalization);

            r_s_never = (RadioButton) findViewById(R.id.r_smo_never);
            r_s_occational = (RadioButton) findViewById(R.id.r_smo_Occational);
            r_s_habitual = (RadioButton) findViewById(R.id.r_smo_Habitual);

            r_d_never = (RadioButton) findViewById(R.id.r_dri_never);
            r_d_occational = (RadioButton) findViewById(R.id.r_dri_Occational);
            r_d_habitual = (RadioButton) findViewById(R.id.r_dri_Habitual);

            r_t_never = (RadioButton) findViewById(R.id.r_tob_never);
            r_t_occational = (RadioButton) findViewById(R.id.r_tob_Occational);
            r_t_habitual = (RadioButton) findViewById(R.id.r_tob_Habitual);

            img = (ImageView) findViewById(R.id.addpatientimageview);
            imagelinear = (LinearLayout) findViewById(R.id.addpatientlinearimage);
            ll_medical_details=(LinearLayout)findViewById(R.id.ll_medical_details);
            ll_personal_info=(LinearLayout)findViewById(R.id.ll_personal_info);
            ll_preference=(LinearLayout)findViewById(R.id.ll_preference);

            genderGroup = (RadioGroup) findViewById(R.id.pgender_rg);
            et_fname = (EditText) findViewById(R.id.edtpFirstName);
            et_email = (EditText) findViewById(R.id.edtpEmail);
            et_mobile_alt = (EditText) findViewById(R.id.edtpAltContactNo);
            et_mobile = (EditText) findViewById(R.id.edtpMobile);
            maleRadio = (RadioButton) findViewById(R.id.pradioButton1);
            femaleRadio = (RadioButton) findViewById(R.id.pradioButton2);
            et_bloodgroup = (EditText) findViewById(R.id.edtpBloodGroup);
            et_emergency = (EditText) findViewById(R.id.edtpemergencyContact);
            et_address = (EditText) findViewById(R.id.edtpaddress);

            remarks = (EditText) findViewById(R.id.patientremarks);

            personal = (TextView) findViewById(R.id.addpatientpersonal);

            ll_family_id=(LinearLayout)findViewById(R.id.ll_family_id);
            et_family_id = (AutoCompleteTextView) findViewById(R.id.et_family_id);
            preference = (TextView) findViewById(R.id.preference);
            li = (LinearLayout) findViewById(R.id.addpatientgray);

            et_date_of_birth = (EditText) findViewById(R.id.pdob);
            dobpicker = (DatePickerDob) findViewById(R.id.pdobpicker);
            tv_allmedicaldetails = (TextView) findViewById(R.id.tv_allmedicaldetails);
            patientattachlinear = (LinearLayout) findViewById(R.id.patientattachlinear);
            ll_patient_checkbox = (LinearLayout) findViewById(R.id.ll_patient_checkbox);
            ll_all_medical_details = (LinearLayout) findViewById(R.id.ll_all_medical_details);

            attachment = (TextView) findViewById(R.id.addpatientattachment);
            gridview = (ExpandableHeightGridView) findViewById(R.id.patient_grid);


            ll_sms_lang_add_patient = (LinearLayout) findViewById(R.id.ll_sms_lang_add_patient);
            ll_Allergies = (LinearLayout) findViewById(R.id.ll_Allergies);
            sp_sms_lang_addpatient = (Spinner) findViewById(R.id.sp_sms_lang_addpatient);
            sp_sms_lang_addpatient.setOnItemSelectedListener(this);

            // The SMS language row is shown only when the allow_multi_lang preference is "y".
            if (PrefsU_Id.getString(Global_Variable_Methods.allow_multi_lang, "n").equalsIgnoreCase("y")) {
                ll_sms_lang_add_patient.setVisibility(LinearLayout.VISIBLE);
            } else {
                ll_sms_lang_add_patient.setVisibility(LinearLayout.GONE);
            }

            tv_clinicname_addpatient.setOnClickListener(this);
            tv_group.setOnClickListener(this);
            img.setOnClickListener(this);

            /* Family Members*/

            ll_family_member=(LinearLayout)findViewById(R.id.ll_family_member);
            tv_family_member=(TextView)findViewById(R.id.tv_family_member);
            lv_family_member=(ListView)findViewById(R.id.lv_family_member);
            tv_family_list_title=(TextView)findViewById(R.id.tv_family_list_title);

            /*  Patient Consent*/
            ll_consent=(LinearLayout)findViewById(R.id.ll_consent);
            tv_consent=(TextView)findViewById(R.id.tv_consent);
            lv_consent=(ListView)findViewById(R.id.lv_consent);
            btn_get_consent=(Button)findViewById(R.id.btn_get_consent);
            btn_get_consent.setOnClickListener(this);


            et_bloodgroup.setOnClickListener(this);
            btn_quick_add.setOnClickListener(this);
            btn_submit.setOnClickListener(this);

            // Listener for firstname textchange
            et_fname.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Removes any error left by Validate as soon as the name is edited.
                        et_fname.setError(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void afterTextChanged(Editable s) {
                }
            });

            // Listener for mobile text change

            et_mobile.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    try {
                        // Looks up other patients with the same number whenever the text is
                        // exactly 10 characters long: typing the tenth digit, pasting a 10-digit
                        // number, or deleting back from 11 to 10. In edit mode the stored number
                        // in old_mobile is skipped, so loading the record does not start a lookup.
                        if (is_Edit.equalsIgnoreCase("y")) {
                            if (!et_mobile.getText().toString().equalsIgnoreCase(old_mobile)) {
                                if (et_mobile.getText().length() == 10) {
                                    callPatientByNumber();
                                }
                            }
                        } else {
                            if (et_mobile.getText().length() == 10) {
                                callPatientByNumber();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });

            /* Adding First Default Language to the Languages List */
            languagesList = mydb.getAllLanguages(userId);
            // Puts a Default entry, with id "0" and an empty code, at position 0 ahead of the
            // languages from the local database. Selecting it sets sms_lang to "", and a new
            // patient starts on it through setSelection(0).
            LanguagePojo languages = new LanguagePojo();
            languages.setLang_id("0");
            languages.setLanguage("Default");
            languages.setLang_code("");
            languagesList.add(0, languages);

            if (languagesList != null && languagesList.size() > 0) {
                adapterLanguage = new LanguageAdapter(AddPatient.this, languagesList);
                sp_sms_lang_addpatient.setAdapter(adapterLanguage);
            }

            // Edit mode takes the patient id from the "p_id" extra and requests the record with
            // type "p". Save and Delete are shown only when the local access row for "patient"
            // grants update or delete. In add mode, quick-add and Save follow the add permission
            // instead, and Delete is hidden.
            if (is_Edit.equalsIgnoreCase("y")) {
                tv_consent.setVisibility(View.VISIBLE);
                patient_id = this.getIntent().getExtras().getString("p_id");
                title.setText("View Patient");
                btn_quick_add.setVisibility(View.GONE);
                callPatientAllMethod("p");

                if (mydb.getUserAccess(PrefsU_Id.getString(U_Id, ""), "activity","", "patient").getAccess_update().equalsIgnoreCase("y")) {
                    btn_submit.setVisibility(View.VISIBLE);
                } else {
                    btn_submit.setVisibility(View.GONE);
                }

                if (mydb.getUserAccess(PrefsU_Id.getString(U_Id, ""), "activity","", "patient").getAccess_delete().equalsIgnoreCase("y")) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }

            } else {
                tv_consent.setVisibility(View.GONE);
                // add patient
                if (mydb.getUserAccess(PrefsU_Id.getString(U_Id, ""), "activity","", "patient").getAccess_add().equalsIgnoreCase("y")) {
                    btn_quick_add.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.VISIBLE);
                } else {
                    btn_quick_add.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.GONE);
                }
                patient_id = "0";
                delete.setVisibility(View.GONE);
                sp_sms_lang_addpatient.setSelection(0);
            }

            // A threshold of 0 lets the dropdown show even before any character is typed.
            et_family_id.setThreshold(0);

            // Filter used by the family field's adapter. It only clears callMethod when a
            // non-empty constraint arrives before any patient was picked, and it returns no
            // results. The dropdown's entries are therefore exactly the strings sendData puts into
            // patient_adapter from the server search.
            filter = new Filter() {

                protected void publishResults(CharSequence constraint,FilterResults results) {
                }

                protected FilterResults performFiltering(CharSequence constraint) {

                    try {

                        if (constraint != null && constraint.length() > 0) {

                            if (callMethod) {
                                if (!patientClicked) {
                                    callMethod = false;
                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            };

            // Overriding getFilter makes the AutoCompleteTextView use the filter above instead of
            // ArrayAdapter's own prefix filter.
            patient_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };

            et_family_id.setAdapter(patient_adapter);

            // Delays the family search until typing pauses. Each text change cancels the pending
            // Timer, and afterTextChanged schedules a fresh one 500 ms later, so typing "Ram"
            // quickly sends one search for "Ram" rather than three.
            et_family_id.addTextChangedListener(new TextWatcher() {
                private Timer timer;
                private final long DELAY = 500; // in ms

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // cancel the Timer before next search
                @Override
                public void onTextChanged(CharSequence s1, int start, int before, int count) {

                    try {
                        if (timer != null) {
                            timer.cancel();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(final Editable s34) {

                    try {
                        // Picking a dropdown entry first replaces the text, which runs this method
                        // and clears patientClicked. The item click listener runs next and sets it
                        // again. The timer scheduled here therefore finds it true and skips
                        // searching for the chosen entry's text.
                        patientClicked = false;
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                try {
                                    if (!patientClicked) {
                                        callPatientListMethod();
                                        callMethod = true;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, DELAY);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                }

            });

            et_family_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        patientClicked = true;
                        // The position indexes alllist, which sendData fills in the same order as
                        // the adapter strings, so the chosen string and the parent id match. The
                        // id is sent as patient_parent_id on save.
                        patient_parent_id =alllist.get(position).getP_Id();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "bindViews()", "None");
        }
    }


    /**
     * Asks the server for family heads matching the typed text, with all_patients "y", offset "0"
     * and the user's clinic ids from preferences. The reply arrives in sendData as
     * "patient_select". Without a connection it only shows a toast.
     */
    private void callPatientListMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", "0"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                param.put("clinic_id_list", PrefsU_Id.getString("clinicIds", ""));
                param.put("type", "");
                param.put("all_patients", "y");
                param.put("offset", "0");
                param.put("search_text", et_family_id.getText().toString().length()>0?et_family_id.getText().toString():"");
                param.put("screen", "patients");

                new GetResponseFromAPI(AddPatient.this, "patient_select_lazy_loading.php", param, "patient_select", false).execute();
            } else {
                Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "PatientList", "callPatientListMethod()", "None");
        }
    }


    /**
     * Requests the clinics the user may assign (type "addpatient"), sending user type, ref id and
     * central doctor id from preferences. The reply, flag "clinic_list", fills userListclinic.
     */
    private void callGetClinicListMethod() {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", userId);
            param.put("user_type", PrefsU_Id.getString("usertype", ""));
            param.put("ref_id", PrefsU_Id.getString(Global_Variable_Methods.Ref_Id, ""));
            param.put("central_doc_id", PrefsU_Id.getString(Global_Variable_Methods.central_doc_id, ""));
            param.put("type", "addpatient");

            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                new GetResponseFromAPI(AddPatient.this, "clinic_list.php", param, "clinic_list", true).execute();
            } else {
                Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for the next patient number for the given clinic ids. The "p_no" reply fills patient_no
     * for a new patient, and in either mode it enables or disables that field.
     */
    private void callGetPatientNoMethod(String clinic_id) {

        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("clinic_id", clinic_id);

            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                new GetResponseFromAPI(AddPatient.this, "get_next_p_no.php", param, "p_no", true).execute();
            } else {
                Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "bindViews()", "None");
        }
    }


    /**
     * Loads patient patient_id with type "p" (profile, clinics, consents and family) or "i"
     * (attachments). The type is stored in flagtype and used as the reply flag, so sendData
     * branches on "p" or "i".
     */
    private void callPatientAllMethod(String type) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("p_id", patient_id);
            param.put("type", type);
            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                flagtype = type;

                new GetResponseFromAPI(AddPatient.this, "patient_information.php", param, flagtype, true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "bindViews()", "None");
        }

    }

    /**
     * Edit mode asks for confirmation and then sends action "update". Add mode goes straight to
     * patientInsert, which validates first. An is_Edit other than "y" or "n" does nothing.
     */
    private void ContinueProcessAddPatient() {
        try {
            if (is_Edit.equalsIgnoreCase("y")) {
                if (Global_Variable_Methods.checkinternet(AddPatient.this)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
                    builder.setMessage("Do you want to save changes?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();

                                        // With the date picker empty, the typed age is sent and
                                        // p_dob is "". Otherwise both p_dob and age come from the
                                        // picker text through Global_Variable_Methods, and the
                                        // typed age is ignored.
                                        if (dobpicker.getText().toString().trim().length() == 0) {
                                            dateOfBirth = "";
                                            age = et_date_of_birth.getText().toString();
                                        } else {
                                            dateOfBirth = Global_Variable_Methods.Date(dobpicker.getText().toString());
                                            age = String.valueOf(Global_Variable_Methods.Age(dobpicker.getText().toString()));
                                        }

                                        // Must run before the parameters are built, because it
                                        // fills gender, illcheckbox and the three habit strings
                                        // read below.
                                        method_checkbox();

                                        HashMap<String, String> param = new HashMap<>();
                                        param.put("p_id", patient_id);
                                        // The family link is sent only while et_family_id has
                                        // text. Clearing the field sends an empty
                                        // patient_parent_id even when an id was loaded.
                                        param.put("patient_parent_id", et_family_id.getText().toString().isEmpty() ? "" : patient_parent_id);
                                        param.put("p_no", patient_no.getText().toString().trim());
                                        param.put("doc_id", userId);
                                        param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                                        param.put("clinic_id", patientsClinicsIds);
                                        param.put("sms_lang", sms_lang);
                                        // The group arrays go out in ArrayList.toString form, for
                                        // example "[4, 7]" for the ids and "[Group A, Group B]"
                                        // for the names.
                                        param.put("group_id", selectedGroupIdArray.toString());
                                        param.put("group_name", selectedGroupNameArray.toString());
                                        param.put("p_name", et_fname.getText().toString().trim());
                                        param.put("p_gender", gender);
                                        param.put("age", age);
                                        param.put("p_email_id", et_email.getText().toString());
                                        param.put("p_mobile_no2", et_mobile_alt.getText().toString());
                                        param.put("p_mobile_no", et_mobile.getText().toString());
                                        param.put("p_emer_contact", et_emergency.getText().toString());
                                        param.put("dial_code", et_dial_code.getText().toString());
                                        param.put("dial_code_alter", et_dial_code_alt.getText().toString());
                                        param.put("dial_code_emer", et_dial_code_eme.getText().toString());
                                        // Newlines in the address and remarks are replaced with a
                                        // fixed marker string before sending, the same way as in
                                        // patientInsert. The values sent therefore contain no line
                                        // breaks.
                                        param.put("p_add", et_address.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
                                        param.put("p_remark", remarks.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
                                        param.put("p_dob", dateOfBirth);
                                        param.put("p_bood_group", et_bloodgroup.getText().toString());
                                        param.put("dental_history", dental.getText().toString());
                                        param.put("med_history", medical.getText().toString());
                                        param.put("current_med", current_medication.getText().toString().trim());
                                        param.put("habbits_history", ethabbits.getText().toString().trim());
                                        param.put("illness", illcheckbox.toString().trim());
                                        param.put("other_illness", illothers.getText().toString().trim());
                                        param.put("food_allergies", food.getText().toString().trim());
                                        param.put("drug_allergies", drugs.getText().toString().trim());
                                        param.put("other_allergies", alleothers.getText().toString().trim());
                                        param.put("smoking", str_radio_smoking.trim());
                                        param.put("drinking", str_radio_drinking.trim());
                                        param.put("tobacco", str_radio_tobacco.trim());
                                        param.put("other_habbits", habothers.getText().toString().trim());
                                        // Referred-by details are sent only when a doctor object
                                        // exists and the field still has text. A patient loaded in
                                        // edit mode carries only the two stored ids here, with
                                        // blank title, names, mobile and category.
                                        if (doctorPojoRefBy != null && !et_referred_by.getText().toString().isEmpty()) {
                                            param.put("ref_by_doc_id", doctorPojoRefBy.getRef_by_doc_id());
                                            param.put("ref_by_ref_id", doctorPojoRefBy.getRef_by_ref_id());
                                            param.put("ref_by_doc_title", doctorPojoRefBy.getDoc_title());
                                            param.put("ref_by_doc_first_name", doctorPojoRefBy.getDoc_First_Name());
                                            param.put("ref_by_doc_last_name", doctorPojoRefBy.getDoc_Last_Name());
                                            param.put("ref_by_doc_mobile", doctorPojoRefBy.getDoc_Mobile());
                                            param.put("ref_by_practicing_category", doctorPojoRefBy.getPracticing_category());
                                        }
                                        param.put("version", Global_Variable_Methods.version);
                                        param.put("action", "update");
                                        param.put("source", "mobile");
                                        param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));


                                        // Email is optional: an empty field saves at once.
                                        // Otherwise the trimmed text must match emailPattern or
                                        // emailPattern1, or the save stops with a toast. The
                                        // untrimmed text is what goes out as p_email_id.
                                        if (et_email.getText().length() == 0) {
                                            // Add and update both use flag "update", and sendData
                                            // tells them apart by is_Edit.
                                            flagtype = "update";
                                            new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                                        } else {

                                            if (et_email.getText().toString().trim().matches(emailPattern) || et_email.getText().toString().trim().matches(emailPattern1)) {
                                                flagtype = "update";
                                                new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                                            } else {
                                                Toast.makeText(AddPatient.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    builder.create().show();
                } else {
                    Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }

            } else if (is_Edit.equalsIgnoreCase("n")) {
                patientInsert();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "continueProcessAddPatient()", "None");
        }

    }

    /**
     * Validates the form, then sends the new patient to patient_update.php with action "add". The
     * fields are nearly the same as on the update path, plus image_seq_id for attachments uploaded
     * before the patient existed. The reply comes back with flag "update", and its add branch
     * takes the new p_id.
     */
    private void patientInsert() {

        try {
            if (Validate()) {
                if (Global_Variable_Methods.checkinternet(AddPatient.this)) {

                    // The checked gender button is looked up here, but the gender string that is
                    // sent comes from method_checkbox.
                    int i = genderGroup.getCheckedRadioButtonId();
                    selectedGenderRadio = (RadioButton) findViewById(i);
                    if (dobpicker.getText().toString().trim().length() == 0) {
                        dateOfBirth = "";
                        age = et_date_of_birth.getText().toString();
                    } else {
                        dateOfBirth = Global_Variable_Methods.Date(dobpicker.getText().toString());
                        age = String.valueOf(Global_Variable_Methods.Age(dobpicker.getText().toString()));
                    }

                    method_checkbox();

                    HashMap<String, String> param = new HashMap<>();
                    param.put("doc_id", userId);
                    // "" when no attachment was added before saving. Otherwise it is the sequence
                    // id the earlier uploads used.
                    param.put("image_seq_id", image_seq_id);
                    param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                    param.put("clinic_id", patientsClinicsIds);
                    param.put("sms_lang", sms_lang);
                    param.put("group_id", selectedGroupIdArray.toString());
                    param.put("group_name", selectedGroupNameArray.toString());
                    // Sent as stored, whether or not et_family_id still has text.
                    param.put("patient_parent_id",patient_parent_id);
                    param.put("p_no", patient_no.getText().toString().trim());
                    param.put("p_name", et_fname.getText().toString().trim());
                    param.put("p_gender", gender);
                    param.put("age", age);
                    param.put("p_email_id", et_email.getText().toString());
                    param.put("p_mobile_no2", et_mobile_alt.getText().toString());
                    param.put("p_mobile_no", et_mobile.getText().toString());
                    param.put("p_emer_contact", et_emergency.getText().toString());
                    param.put("dial_code", et_dial_code.getText().toString());
                    param.put("dial_code_alter", et_dial_code_alt.getText().toString());
                    param.put("dial_code_emer", et_dial_code_eme.getText().toString());
                    param.put("p_add", et_address.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
                    param.put("p_remark", remarks.getText().toString().replaceAll("\n", "@1(2*3x@y*@z"));
                    param.put("p_dob", dateOfBirth);
                    param.put("p_bood_group", et_bloodgroup.getText().toString());
                    param.put("dental_history", dental.getText().toString());
                    param.put("med_history", medical.getText().toString());
                    param.put("current_med", current_medication.getText().toString().trim());
                    param.put("habbits_history", ethabbits.getText().toString().trim());
                    param.put("illness", illcheckbox.toString().trim());
                    param.put("other_illness", illothers.getText().toString().trim());
                    param.put("food_allergies", food.getText().toString().trim());
                    param.put("drug_allergies", drugs.getText().toString().trim());
                    param.put("other_allergies", alleothers.getText().toString().trim());
                    param.put("smoking", str_radio_smoking.trim());
                    param.put("drinking", str_radio_drinking.trim());
                    param.put("tobacco", str_radio_tobacco.trim());
                    param.put("other_habbits", habothers.getText().toString().trim());
                    if (doctorPojoRefBy != null && !et_referred_by.getText().toString().isEmpty()) {
                        param.put("ref_by_doc_id", doctorPojoRefBy.getRef_by_doc_id());
                        param.put("ref_by_ref_id", doctorPojoRefBy.getRef_by_ref_id());
                        param.put("ref_by_doc_title", doctorPojoRefBy.getDoc_title());
                        param.put("ref_by_doc_first_name", doctorPojoRefBy.getDoc_First_Name());
                        param.put("ref_by_doc_last_name", doctorPojoRefBy.getDoc_Last_Name());
                        param.put("ref_by_doc_mobile", doctorPojoRefBy.getDoc_Mobile());
                        param.put("ref_by_practicing_category", doctorPojoRefBy.getPracticing_category());
                    }
                    param.put("action", "add");
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));

                    if (et_email.getText().length() == 0) {
                        flagtype = "update";
                        new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                    } else {

                        if (et_email.getText().toString().trim().matches(emailPattern) || et_email.getText().toString().trim().matches(emailPattern1)) {
                            flagtype = "update";
                            new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                        } else {
                            Toast.makeText(AddPatient.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "insertPateint()", "None");
        }
    }


    /**
     * Reads the checkbox and radio states into the strings both save paths send: gender, the
     * comma-joined illness list, and the smoking, drinking and tobacco choices. Each value is the
     * visible label text of the checked control, trimmed, so the server receives labels rather
     * than codes.
     */
    private void method_checkbox() {
        try {
            // start from an empty list so repeated submits don't duplicate entries
            illcheckbox.setLength(0);
            // Male is tested before female. If neither is checked, gender keeps its previous
            // value, which is "" on a fresh screen.
            if (maleRadio.isChecked()) {
                gender = maleRadio.getText().toString().trim();
            }
            if (femaleRadio.isChecked()) {
                gender = femaleRadio.getText().toString().trim();
            }
            // Each checked illness adds its label and a comma: with labels "A" and "B" checked the
            // builder holds "A,B,", and the trim below turns it into "A,B". The "p" branch splits
            // this same format to restore the boxes.
            if (c_diabete.isChecked()) {
                illcheckbox.append(c_diabete.getText().toString() + ",");
            }
            if (c_tuberculosis.isChecked()) {
                illcheckbox.append(c_tuberculosis.getText().toString() + ",");
            }
            if (c_heart.isChecked()) {
                illcheckbox.append(c_heart.getText().toString() + ",");
            }
            if (c_blood.isChecked()) {
                illcheckbox.append(c_blood.getText().toString() + ",");
            }
            if (c_migrain.isChecked()) {
                illcheckbox.append(c_migrain.getText().toString() + ",");
            }
            if (c_lungs.isChecked()) {
                illcheckbox.append(c_lungs.getText().toString() + ",");
            }

            // The trailing comma is removed only when at least one box was checked, so an empty
            // selection stays "".
            int ilength = illcheckbox.length();
            if (ilength > 0)
                illcheckbox.deleteCharAt(ilength - 1);

            // In each habit group the last checked button, in never, occasional, habitual order,
            // wins. A group with no checked button leaves its string unchanged.
            if (r_s_never.isChecked()) {

                str_radio_smoking = r_s_never.getText().toString().trim();

            }
            if (r_s_occational.isChecked()) {

                str_radio_smoking = r_s_occational.getText().toString().trim();

            }

            if (r_s_habitual.isChecked()) {

                str_radio_smoking = r_s_habitual.getText().toString().trim();

            }

            if (r_d_never.isChecked()) {

                str_radio_drinking = r_d_never.getText().toString().trim();

            }
            if (r_d_occational.isChecked()) {

                str_radio_drinking = r_d_occational.getText().toString().trim();

            }

            if (r_d_habitual.isChecked()) {

                str_radio_drinking = r_d_habitual.getText().toString().trim();

            }

            if (r_t_never.isChecked()) {

                str_radio_tobacco = r_t_never.getText().toString().trim();

            }
            if (r_t_occational.isChecked()) {

                str_radio_tobacco = r_t_occational.getText().toString().trim();

            }

            if (r_t_habitual.isChecked()) {

                str_radio_tobacco = r_t_habitual.getText().toString().trim();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "method_checkbox()", "None");
        }

    }

    /**
     * On API 23 and above, launches the gallery or the camera when everything it needs is granted.
     * The gallery (fromGallery 1) needs read and write storage; the camera also needs the camera
     * permission. Otherwise it requests just the missing permissions, with code 123 for the
     * gallery or 1212 for the camera, and onRequestPermissionsResult resumes the action. Below API
     * 23 it does nothing.
     */
    private void checkForPermissionMarshmallow() {

        try {
            if (Build.VERSION.SDK_INT >= 23)
                if (fromGallery==1) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "checkForPermissionMarshmallow()", "None");
                        }

                    } else {

                        // Only permissions not yet granted are requested. For example, with read
                        // granted but write not, the request holds just WRITE_EXTERNAL_STORAGE.
                        ArrayList<String> permission_Array = new ArrayList<>();
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permission_Array.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permission_Array.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        String[] mPermissionList = new String[permission_Array.size()];
                        int i = 0;
                        for (String permission : permission_Array) {
                            mPermissionList[i] = permission;
                            i++;
                        }

                        // Code 123 is also the clinic picker's activity request code. Permission
                        // results and activity results arrive through different callbacks, so the
                        // two never meet.
                        requestPermissions(mPermissionList, 123);

                    }


                } else {

                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        try {
                            cameraIntent();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "checkForPermissionMarshmallow()", "None");
                        }

                    } else {

                        ArrayList<String> permission_Array = new ArrayList<>();
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permission_Array.add(Manifest.permission.CAMERA);
                        }
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permission_Array.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permission_Array.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        String[] mPermissionList = new String[permission_Array.size()];
                        int i = 0;
                        for (String permission : permission_Array) {
                            mPermissionList[i] = permission;
                            i++;
                        }
                        requestPermissions(mPermissionList, 1212);

                    }


                }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "checkForPermissionMarshmallow()", "None");
        }

    }
    /**
     * Request code tested first in onRequestPermissionsResult. A result under 23 only reports
     * grant or denial in a toast and launches nothing.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    /**
     * Handles permission results. Code 23 only shows a toast. For other codes, any denied entry
     * shows a dialog that opens this app's settings page and sets fromAppSettingPage, so onResume
     * re-runs the permission check on return. When nothing is denied, codes 123 and 1212 go on to
     * the gallery or camera according to fromGallery, while 345 ends without opening a picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {


            //Checking the request code of our request
            if (requestCode == STORAGE_PERMISSION_CODE) {

                //If permission is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Displaying a toast
                    Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
                } else {
                    //Displaying another toast if permission is not granted
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
            }else {
                boolean permission_denied = false;
                // An empty grantResults array, which the platform passes when a request is
                // interrupted, counts as not denied and falls through to the launch branch.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permission_denied = true;
                            break;
                        }
                    }
                }

                // The code only chooses the word used in the dialog: 1212 gives "camera", 123
                // "storage" and 345 "camera/storage". Any other code leaves it blank.
                String type = "";
                if (requestCode == 1212) {
                    type = "camera";
                } else if (requestCode == 123) {
                    type = "storage";
                } else if (requestCode == 345) {
                    type = "camera/storage";
                }

                if (permission_denied) {
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(AddPatient.this);
                    alertDialog.setMessage("Please enable " + type + " permission from settings");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                Global_Variable_Methods.fromAppSettingPage = true;

                                Intent in = new Intent();
                                in.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                in.setData(uri);
                                // The return from the settings page is handled in onResume through
                                // fromAppSettingPage, not under this request code.
                                startActivityForResult(in, 111);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.show();
                } else {
                    // Code 345 comes from selectImage and is not followed by a launch, so after
                    // granting, the user taps the image again to pick one.
                    if (requestCode != 345) {
                        if (fromGallery == 1) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 2);
                            } catch (Exception e) {
                                Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                            }
                        } else {

                            cameraIntent();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onRequestPermissionsResult()", "None");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Keeps the number as it stands now. In edit mode the mobile watcher compares new text
            // with this, and only a different 10-character number starts the duplicate lookup.
            old_mobile = et_mobile.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Set when the user was sent to the app settings after a denial. It is cleared first,
            // so the permission check and the pending gallery or camera launch are retried only
            // once.
            if (Global_Variable_Methods.fromAppSettingPage) {
                Global_Variable_Methods.fromAppSettingPage = false;
                checkForPermissionMarshmallow();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onResume()", "None");
        }
    }

    /**
     * Above API 23, with camera and both storage permissions granted, opens the ImagePicker
     * chooser under request 12345; otherwise it asks for the missing ones with code 345. On API 23
     * and below it shows a Take Photo / Choose from Gallery / Cancel dialog and sets fromGallery.
     * API 23 then goes through checkForPermissionMarshmallow, and older versions launch directly.
     * imageflag must be set before calling.
     */
    private void selectImage(View v) {
        try {

            if (Build.VERSION.SDK_INT > 23) {

                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Intent chooseImageIntent = ImagePicker.getPickImageIntent(AddPatient.this);
                        startActivityForResult(chooseImageIntent, 12345);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "Profile", "checkForPermissionMarshmallow()", "None");
                    }
                } else {

                    ArrayList<String> permission_Array = new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permission_Array.add(Manifest.permission.CAMERA);
                    }
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permission_Array.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permission_Array.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    String[] mPermissionList = new String[permission_Array.size()];
                    int i = 0;
                    for (String permission : permission_Array) {
                        mPermissionList[i] = permission;
                        i++;
                    }
                    requestPermissions(mPermissionList, 345);

                }

            } else {
                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
                // The tapped view's tag becomes image_path. cameraIntent uses it only for a first
                // file name, which it then replaces.
                String path = (String) v.getTag();
                this.image_path = path;

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddPatient.this);
                builder.setTitle("Add Photo!");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        try {
                            if (options[item].equals("Take Photo")) {
                                fromGallery = 0;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    checkForPermissionMarshmallow();
                                } else {
                                    cameraIntent();
                                }

                            } else if (options[item].equals("Choose from Gallery")) {
                                fromGallery = 1;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    checkForPermissionMarshmallow();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, 2);
                                }


                            } else if (options[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "selectImage()", "None");
        }

    }


    /**
     * 1 when the gallery was chosen and 0 for the camera. It is read again after a permission
     * grant or a return from settings, to resume the right action.
     */
    private int fromGallery = 0;

    /**
     * Creates the Talsato/Talsato folder under external storage, then starts the camera with
     * EXTRA_OUTPUT pointing at a "Cam" + Now.now_image() + ".jpg" file directly inside the outer
     * Talsato folder. That file's Uri is kept in fileUri for the crop step once
     * CAMERA_IMAGE_REQUEST returns. Failures are only printed.
     */
    private void cameraIntent() {

        try {
            String root = Environment.getExternalStorageDirectory().toString() + "/Talsato";
            String imageFolderPath = root + "/Talsato";

            cameraimagename = "Cam" + Now.now_image() + ".jpg";
            newFile = new File(this.image_path + "/" + this.cameraimagename);
            File imagesFolder = new File(imageFolderPath);
            // mkdirs also creates the parent Talsato folder, which is where the capture file below
            // is written.
            imagesFolder.mkdirs();
            cameraimagename = "Cam" + Now.now_image() + ".jpg";

            newFile = new File(imageFolderPath + "/" + cameraimagename);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Talsato/Cam" + Now.now_image() + ".jpg");
            fileUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Routes each returned result by request code. The referred-by and ImagePicker (12345) results
     * are handled first, and the 12345 branch runs whatever the result code. The clinic (123),
     * group (1234), camera, gallery (2) and both crop results are handled only with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == REFERRED_BY_INTENT && resultCode == RESULT_OK) {
                // The doctor comes back as a DoctorPojo under "referred_doctor". Its central
                // doctor id becomes ref_by_doc_id and ref_by_ref_id is set to "0". The field then
                // shows title, first name, last name and mobile, separated by spaces.
                doctorPojoRefBy = (DoctorPojo) data.getExtras().get("referred_doctor");
                doctorPojoRefBy.setRef_by_doc_id(doctorPojoRefBy.getCentral_doc_id());
                doctorPojoRefBy.setRef_by_ref_id("0");
                et_referred_by.setText(doctorPojoRefBy.getDoc_title() + " " + doctorPojoRefBy.getDoc_First_Name() + " " + doctorPojoRefBy.getDoc_Last_Name() + " " + doctorPojoRefBy.getDoc_Mobile());
            }
            if (requestCode == 12345) {
                Bitmap photo;
                // When the result has no extras, ImagePicker decodes the image itself; otherwise
                // the "data" extra bitmap is used. A null photo, for example after cancelling,
                // ends here with nothing changed.
                if (data == null || data.getExtras() == null) {
                    photo = ImagePicker.getImageBitmapFromResult(this, resultCode, data);
                } else {
                    photo = (Bitmap) data.getExtras().get("data");
                }
                if (photo == null) {
                    return;
                }

                // A profile picture is PNG-encoded and turned into Base64 with the app's Base64
                // class in profileBase64, which the save reply later uploads. The tag "yes" marks
                // that a picture is set. PNG is lossless, so the quality argument has no effect.
                if (imageflag.equalsIgnoreCase("profile")) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, bao);

                    byte[] ba = bao.toByteArray();
                    profileBase64 = Base64.encodeBytes(ba);
                    img.setImageBitmap(photo);
                    img.setTag("yes");
                } else {
                    // An attachment keeps a small preview decoded at inSampleSize 8, so an 800x600
                    // image is held as about 100x75. The full PNG bytes are Base64-encoded with
                    // NO_WRAP for the upload and stored in arraylist_attach.
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;

                    byte[] array = bao.toByteArray();
                    photo = BitmapFactory.decodeByteArray(array, 0, array.length, options);

                    attachment_flag = "true";
                    // count is the current attach_count. Inserting at that index in all five lists
                    // and then counting up keeps them aligned: with 2 attachments the new one goes
                    // to index 2 and attach_count becomes 3.
                    int count = attach_count;
                    attach_count = attach_count + 1;
                    arraylist_attach_bitmap.add(count, photo);
                    String abc = android.util.Base64.encodeToString(array, android.util.Base64.NO_WRAP);
                    base64_image = abc;
                    arraylist_attach.add(count, abc);
                    cameraimagename = "Cam" + Now.now_image() + ".jpg";
                    arraylist_imagename.add(count, cameraimagename.trim());
                    arraylist_imagename_full.add(count, cameraimagename.trim());
                    arraylist_id.add(count, "0");

                    adapter = new PatientCustomGrid(AddPatient.this, arraylist_attach, li, iv_imageview_patient);
                    gridview.setAdapter(adapter);
                    gridview.setExpanded(true);

                    // Choosing the upload id: a saved patient (id not "" or "0") uploads under its
                    // own id, which is also copied to image_seq_id. A new patient without a
                    // sequence id fetches one first, and the upload then happens in sendData's
                    // "image_seq_id" branch using base64_image and cameraimagename. Once the id is
                    // known, later attachments upload directly.
                    if (!patient_id.equalsIgnoreCase("") && !patient_id.equalsIgnoreCase("0")) {
                        image_seq_id = patient_id;
                        callImageUploadMethodNew(AddPatient.this, "add", "0", patient_id, abc, cameraimagename.trim());
                    } else {
                        if (image_seq_id.equalsIgnoreCase("")) {
                            callGetImageSeqId();
                        } else {
                            callImageUploadMethodNew(AddPatient.this, "add", "0", image_seq_id, abc, cameraimagename.trim());
                        }
                    }
                }
            } else if (resultCode == RESULT_OK) {
                if (requestCode == 123) {
                    // ClinicList returns comma-joined ids and display names. For a new patient the
                    // next patient number is fetched for the new selection; an existing patient
                    // keeps its number.
                    patientsClinicsIds = data.getExtras().getString("ids","");

                    name = data.getExtras().getString("name","");

                    tv_clinicname_addpatient.setText(name);

                    if (!is_Edit.equalsIgnoreCase("y")) {
                        callGetPatientNoMethod(patientsClinicsIds);
                    }
                } else if (requestCode == 1234) {

                    // SmsGroupList returns the arrays sent on save, plus the preselection string
                    // and the display names. An empty name shows "No Group Selected".
                    selectedGroupNameArray = (ArrayList<String>) data.getSerializableExtra("selectedGroupNameArray");
                    selectedGroupIdArray = (ArrayList<String>) data.getExtras().getSerializable("selectedGroupIdArray");
                    selectedGroupIds = data.getExtras().getString("selectedGroupIds", "");
                    selectedGroupName = data.getExtras().getString("selectedGroupName", "");
                    selectedGroupNameComma = data.getExtras().getString("selectedGroupNameComma", "");
                    if (selectedGroupName.equalsIgnoreCase("")) {
                        selectedGroupName = "No Group Selected";
                    }
                    tv_group.setText(selectedGroupName);
                } else if (requestCode == CAMERA_IMAGE_REQUEST) {
                    // A camera result crops the file already in fileUri. A gallery result first
                    // takes the picked item's Uri from data.
                    CropingIMG(imageflag);
                } else if (requestCode == 2) {
                    fileUri = data.getData();
                    CropingIMG(imageflag);
                } else if (requestCode == PIC_CROP_PROFILE) {
                    // The profile crop is read back from outPutFile through decodeFile, re-encoded
                    // as PNG and Base64 into profileBase64, and shown in img. A missing file gives
                    // a toast and leaves the old picture in place.
                    try {
                        if (outPutFile.exists()) {
                            Bitmap photo = decodeFile(outPutFile);
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.PNG, 30, bao);

                            byte[] ba = bao.toByteArray();
                            profileBase64 = Base64.encodeBytes(ba);
                            img.setImageBitmap(photo);
                            img.setTag("yes");
                        } else
                            Toast.makeText(getApplicationContext(), "Error while save image", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (requestCode == PIC_CROP_ATTACHMENT) {
                    // Handled the same way as an attachment from ImagePicker, but starting from
                    // the cropped file outPutFile2, so the Base64 that gets uploaded is the
                    // cropped image.
                    try {
                        if (outPutFile2.exists()) {
                            Bitmap photo = decodeFile(outPutFile2);

                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.PNG, 60, bao);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 8;

                            byte[] array = bao.toByteArray();
                            photo = BitmapFactory.decodeByteArray(array, 0, array.length, options);

                            attachment_flag = "true";
                            int count = attach_count;
                            attach_count = attach_count + 1;
                            arraylist_attach_bitmap.add(count, photo);
                            String abc = android.util.Base64.encodeToString(array, android.util.Base64.NO_WRAP);
                            base64_image = abc;
                            arraylist_attach.add(count, abc);
                            cameraimagename = "Cam" + Now.now_image() + ".jpg";
                            arraylist_imagename.add(count, cameraimagename.trim());
                            arraylist_imagename_full.add(count, cameraimagename.trim());
                            arraylist_id.add(count, "0");

                            adapter = new PatientCustomGrid(AddPatient.this, arraylist_attach, li, iv_imageview_patient);
                            gridview.setAdapter(adapter);
                            gridview.setExpanded(true);

                            if (!patient_id.equalsIgnoreCase("") && !patient_id.equalsIgnoreCase("0")) {
                                image_seq_id = patient_id;
                                callImageUploadMethodNew(AddPatient.this, "add", "0", patient_id, abc, cameraimagename.trim());
                            } else {
                                if (image_seq_id.equalsIgnoreCase("")) {
                                    callGetImageSeqId();
                                } else {
                                    callImageUploadMethodNew(AddPatient.this, "add", "0", image_seq_id, abc, cameraimagename.trim());
                                }
                            }

                        } else
                            Toast.makeText(getApplicationContext(), "Error while save image", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onActivityResult()", "None");
        }

    }

    /**
     * Requests a fresh image sequence id for the attachments of a patient that has no id yet. The
     * reply, flag "image_seq_id", stores it and uploads the pending attachment.
     */
    private void callGetImageSeqId() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("source", "mobile");
                param.put("version", Global_Variable_Methods.version);

                new GetResponseFromAPI(AddPatient.this, "get_image_seq_id.php", param, "image_seq_id", false).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While an attachment is open full screen (fullimage not 0), Back closes that view and returns
     * to the form instead of leaving.
     */
    @Override
    public void onBackPressed() {
        try {
            if (fullimage == 0) {
                finish();
            } else {
                fullimage = 0;
                iv_imageview_patient.setVisibility(View.GONE);
                li.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onBackPress()", "None");
        }


    }


    /**
     * Checks that name and mobile are not blank after trimming and that no more than 10
     * attachments are present: 10 passes, 11 fails. Every check runs, so both empty fields get
     * their error at once. Returns false if any check failed and true otherwise, including when an
     * exception was logged.
     */
    public boolean Validate() {
        int f = 0;
        try {

            if (et_fname.getText().toString().trim().length() == 0) {
                et_fname.setError("Please Enter First Name.");
                f = 1;
            }
            if (et_mobile.getText().toString().trim().length() == 0) {
                et_mobile.setError("Please Enter Mobile No.");
                f = 1;
            }
            if (attach_count > 10) {
                Toast.makeText(AddPatient.this, "Cannot attach more than 10 images", Toast.LENGTH_SHORT).show();
                f = 1;
            }
            if (f == 1)
                return false;
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "validate()", "None");
        }

        return true;
    }

    /**
     * Called for a tap in the duplicate-number dialog. The chosen patient's id, name, mobile, age
     * and email become the first five patient details. When online, PatientDashboard opens for
     * that patient and this screen stays open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Patientlist = new ArrayList<>();
            Patientlist.add(0, patientlist.get(position).getP_Id());
            Patientlist.add(1, patientlist.get(position).getP_Name());
            Patientlist.add(2, patientlist.get(position).getP_Mobile_No());
            Patientlist.add(3, patientlist.get(position).getAge());
            Patientlist.add(4, patientlist.get(position).getP_Email_Id());

            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                // isnewpatientadded is true only in add mode.
                Global_Variable_Methods.isnewpatientadded = is_Edit.equalsIgnoreCase("n");
                i.putStringArrayListExtra("patientdetails", Patientlist);
                i.putExtra("p_no", patientlist.get(position).getP_no());
                i.putExtra("cli_id", patientlist.get(position).getClinic_id());
                i.putExtra("cli_name", "");
                startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Patient summary handed to PatientDashboard or ConsentAgreementActivity as "patientdetails".
     * Entries 0–6 are id, name, mobile, age, email, gender and user id; where filled, 7–9 are
     * clinic names, clinic ids and alternate mobile. It is null until a reply or click path builds
     * it.
     */
    ArrayList<String> Patientlist;

    /**
     * Receives each GetResponseFromAPI reply together with the flag it was sent with, and ignores
     * empty messages. "delete" and "profile" are handled first, and "profile" does not parse the
     * body. Every other flag is acted on only when resp_status is "1". Each branch continues the
     * flow its request started: filling the form, uploading, or moving to the next screen. Any
     * exception is logged as sendData().
     */
    @Override
    public void sendData(String message, String flag) {

        try {
            if (!TextUtils.isEmpty(message)) {
                if (flag.equalsIgnoreCase("delete")) {
                    JSONObject jsonObj = new JSONObject(message);
                    // A status of "1" means the delete succeeded. Anything else shows the server's
                    // message with the option to force the delete.
                    String respstatus = jsonObj.getString("resp_status");
                    String resp_message = jsonObj.getString("resp_message");
                    if (respstatus.equalsIgnoreCase("1")) {
                        mydb = new DBHelper(AddPatient.this);
                        // The local copy of the patient is removed. Then PatientList.p_d is
                        // finished, a new PatientList starts, and this screen closes.
                        mydb.deletePatientSingle(patient_id);

                        Intent i = new Intent(AddPatient.this, PatientList.class);
                        PatientList.p_d.finish();
                        startActivity(i);
                        finish();
                    } else {
                        showForceDeletePatientDialog(resp_message);
                    }
                } else if (flag.equalsIgnoreCase("profile")) {

                    // Both branches build the same first seven entries, and entries 7–9 are added
                    // after them.
                    if (is_Edit.equalsIgnoreCase("n")) {
                        // 28 is only the initial capacity. The list grows with each add, and the
                        // adds must go in index order.
                        Patientlist = new ArrayList<>(28);
                        Patientlist.add(0, patient_id);
                        Patientlist.add(1, et_fname.getText().toString().trim());
                        Patientlist.add(2, et_mobile.getText().toString());
                        Patientlist.add(3, age);
                        Patientlist.add(4, et_email.getText().toString());
                        Patientlist.add(5, gender);
                        Patientlist.add(6, userId);
                    } else {
                        Patientlist = new ArrayList<>(28);
                        Patientlist.add(0, patient_id);
                        Patientlist.add(1, et_fname.getText().toString().trim());
                        Patientlist.add(2, et_mobile.getText().toString());
                        Patientlist.add(3, age);
                        Patientlist.add(4, et_email.getText().toString());
                        Patientlist.add(5, gender);
                        Patientlist.add(6, userId);
                    }
                    Patientlist.add(7, name);
                    Patientlist.add(8, patientsClinicsIds);
                    Patientlist.add(9, et_mobile_alt.getText().toString().trim());

                    // resp_message holds only text an earlier update reply stored, because that
                    // branch calls uploadProfile before reading the message. With it empty, the
                    // code below picks the next screen.
                    if (!resp_message.isEmpty()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
                        builder.setMessage(resp_message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            resp_message = "";
                                            Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                                            i.putStringArrayListExtra("patientdetails", Patientlist);
                                            i.putExtra("p_no", p_no);
                                            startActivity(i);
                                            PatientDashboard.ind.finish();
                                            finish();


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    resp_message = "";
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        builder.create().show();

                    } else if (is_Edit.equalsIgnoreCase("n") && show_consent_on_add_patient_flag.equalsIgnoreCase("y")) {
                        // A new patient goes on as the add without a picture does: to consent
                        // capture when the clinic asks for it.
                        Intent intent = new Intent(AddPatient.this, ConsentAgreementActivity.class);
                        intent.putExtra("p_id", patient_id);
                        intent.putExtra("patient_no", patient_no.getText().toString());
                        intent.putStringArrayListExtra("patientdetails", Patientlist);
                        intent.putExtra("is_Edit", is_Edit);
                        intent.putExtra("patient_name", et_fname.getText().toString());
                        intent.putExtra("show_consent_on_add_patient_flag", show_consent_on_add_patient_flag);
                        startActivity(intent);
                    } else {

                        Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                        i.putStringArrayListExtra("patientdetails", Patientlist);
                        i.putExtra("p_no", patient_no.getText().toString());
                        startActivity(i);
                        PatientDashboard.ind.finish();
                        finish();
                    }
                } else {

                    final JSONObject jsonObj = new JSONObject(message);

                    String respstatus = jsonObj.getString("resp_status");

                    if (respstatus.equalsIgnoreCase("1")) {
                        // Family search results: Gson turns patient_list into userList, and
                        // alllist points at the same list. The adapter is refilled with "name
                        // mobile" strings in the same order, then the dropdown is shown. An empty
                        // result leaves the previous entries in place.
                        if (flag.equalsIgnoreCase("patient_select")) {
                            Gson gson = new Gson();
                            JSONArray all_patient_list = jsonObj.getJSONArray("patient_list");
                            Type type1 = new TypeToken<List<PatientPojo>>() {
                            }.getType();

                            if (!TextUtils.isEmpty(all_patient_list.toString())) {
                                userList = gson.fromJson(all_patient_list.toString(), type1);
                                alllist = userList;
                                int size = userList.size();
                                if (size > 0) {
                                    patient_adapter.clear();
                                    for (int i = 0; i < size; i++) {
                                        patient_adapter.add(userList.get(i).getP_Name() + " " + userList.get(i).getP_Mobile_No());

                                    }
                                    patient_adapter.notifyDataSetChanged();
                                    et_family_id.showDropDown();
                                }
                            }


                        }else if (flag.equalsIgnoreCase("consent_select")) {
                            // Fills the clinic spinner of the consent dialog when the reply has
                            // cliniclist and set_clinic is "y". Backticks in clinic names are
                            // shown as apostrophes.
                            Gson gson = new Gson();
                            Type type_consent = new TypeToken<List<ConsentPojo>>() {
                            }.getType();
                            Type type_clinic = new TypeToken<List<ClinicPojo>>() {
                            }.getType();

                          if (jsonObj.has("cliniclist") && jsonObj.getString("set_clinic").equalsIgnoreCase("y")) {
                                patientCliniclist = gson.fromJson(jsonObj.getJSONArray("cliniclist").toString(), type_clinic);

                               ArrayList<String> clinic_list= new ArrayList<>();
                               if (patientCliniclist != null) {
                                   for (int i = 0; i < patientCliniclist.size(); i++) {
                                       clinic_list.add(patientCliniclist.get(i).getCli_name().replace("`", "'"));
                                   }
                               }
                              ClinicDropdownAdapter clinicDropdownAdapter = new ClinicDropdownAdapter(AddPatient.this, clinic_list);
                              sp_clinic_dilaog.setAdapter(clinicDropdownAdapter);
                            }
                        } else if (flag.equalsIgnoreCase("patient_consent_update")) {

                            // After a consent update, the full ten-entry patient details are
                            // rebuilt and the dashboard opens with ispatientUpdate set. The
                            // earlier dashboard instance is then finished, and this screen closes.
                            if (is_Edit.equalsIgnoreCase("n")) {
                                Patientlist = new ArrayList<>(28);
                                Patientlist.add(0, patient_id);
                                Patientlist.add(1, et_fname.getText().toString().trim());
                                Patientlist.add(2, et_mobile.getText().toString());
                                Patientlist.add(3, age);
                                Patientlist.add(4, et_email.getText().toString());
                                Patientlist.add(5, gender);
                                Patientlist.add(6, userId);
                            } else {
                                Patientlist = new ArrayList<>(28);
                                Patientlist.add(0, patient_id);
                                Patientlist.add(1, et_fname.getText().toString().trim());
                                Patientlist.add(2, et_mobile.getText().toString());
                                Patientlist.add(3, age);
                                Patientlist.add(4, et_email.getText().toString());
                                Patientlist.add(5, gender);
                                Patientlist.add(6, userId);
                            }
                            Patientlist.add(7, name);
                            Patientlist.add(8, patientsClinicsIds);
                            Patientlist.add(9, et_mobile_alt.getText().toString().trim());
                            Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                            Global_Variable_Methods.ispatientUpdate = true;
                            Global_Variable_Methods.isnewpatientadded = is_Edit.equalsIgnoreCase("n");
                            Global_Variable_Methods.setComingFromThisActivity(AddPatient.this);
                            i.putExtra("cli_name", name);
                            i.putExtra("p_no", patient_no.getText().toString());
                            i.putStringArrayListExtra("patientdetails", Patientlist);
                            startActivity(i);
                            PatientDashboard.ind.finish();
                            finish();


                        } else if (flag.equalsIgnoreCase("clinic_list")) {
                            // Clinic list reply: the list is kept for the clinic picker. For a new
                            // patient the first clinic becomes the default; it is stored in
                            // Global_Variable_Methods, shown on the label and used to fetch the
                            // next patient number. An empty list makes get(0) throw, which the
                            // outer catch logs.
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<List<ClinicPojo>>() {
                            }.getType();
                            userListclinic = gson.fromJson(jsonObj.getJSONArray("cliniclist").toString(), type1);
                            Global_Variable_Methods.setComingFromThisActivity(AddPatient.this);
                            if (!is_Edit.equalsIgnoreCase("y")) {
                                Global_Variable_Methods.clinic_nameforAddPatient = userListclinic.get(0).getCli_name().replace("`", "'");
                                Global_Variable_Methods.clinic_idforAddPatient = userListclinic.get(0).getCli_id();

                                patientsClinicsIds = Global_Variable_Methods.clinic_idforAddPatient;

                                name = Global_Variable_Methods.clinic_nameforAddPatient;

                                tv_clinicname_addpatient.setVisibility(View.VISIBLE);
                                tv_clinicname_addpatient.setText(Global_Variable_Methods.clinic_nameforAddPatient);

                                callGetPatientNoMethod(patientsClinicsIds);
                            }
                        } else if (flag.equalsIgnoreCase("image_seq_id")) {
                            // Stores the sequence id, which patientInsert later sends, and uploads
                            // the attachment waiting in base64_image under it.
                            if (jsonObj.has("image_seq_id")) {
                                image_seq_id = jsonObj.getString("image_seq_id");
                                callImageUploadMethodNew(AddPatient.this, "add", "0", image_seq_id, base64_image, cameraimagename.trim());
                            }
                        } else if (flag.equalsIgnoreCase("p_no")) {
                            // The suggested number fills the field only for a new patient, and
                            // only when it is not empty. disable_p_no "y" locks the field in
                            // either mode, so the reply decides whether users may edit it.
                            String p_no = jsonObj.getString("p_no");
                            String disable_p_no = jsonObj.getString("disable_p_no");
                            if (!is_Edit.equalsIgnoreCase("y")) {
                                if (!p_no.isEmpty())
                                    patient_no.setText(p_no);
                            }
                            if (disable_p_no.equalsIgnoreCase("y")) {
                                patient_no.setEnabled(false);
                            } else {
                                patient_no.setEnabled(true);
                            }
                        } else if (flag.equalsIgnoreCase("callPatientByNumber")) {

                            // Lists, in a dialog, the patients already registered with the typed
                            // mobile number. Tapping one goes to onItemClick, which indexes
                            // patientlist; Skip only closes the dialog.
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<List<PatientPojo>>() {
                            }.getType();
                            patientlist = gson.fromJson(jsonObj.getJSONArray("patient_list").toString(), type1);
                            dialog = new Dialog(AddPatient.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialogpatientlist);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            TextView tv_skip = (TextView) dialog.findViewById(R.id.tv_skip);
                            tv_skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            ListView lv_patientlist = (ListView) dialog.findViewById(R.id.lv_patientlist);
                            tv_phn_no = (TextView) dialog.findViewById(R.id.tv_phn_no);
                            tv_phn_no.setText("List of patient with \n phone no." + et_mobile.getText().toString());
                            lv_patientlist.setOnItemClickListener(this);

                            patientAdapter = new PatientAdapter(AddPatient.this, patientlist);
                            lv_patientlist.setAdapter(patientAdapter);


                            dialog.show();

                        } else if (flag.equalsIgnoreCase("p")) {

                            // Profile reply, acted on only in edit mode. Clinics, consents, family
                            // members and the patient's own details arrive in one object, and each
                            // is applied only when its key is present.
                            if (is_Edit.equalsIgnoreCase("y")) {
                                Gson gson = new Gson();
                                Type type1 = new TypeToken<List<PatientPojo>>() {
                                }.getType();
                                Type type_cosnent = new TypeToken<List<ConsentPojo>>() {
                                }.getType();

                                Type type1_clinic = new TypeToken<List<ClinicPojo>>() {
                                }.getType();

                                if (jsonObj.has("cliniclist")) {
                                    patientCliniclist = gson.fromJson(jsonObj
                                            .getJSONArray("cliniclist").toString(), type1_clinic);
                                    String abc, id;
                                    if (patientCliniclist.size() > 0) {
                                        // Names are joined with newlines and ids with commas:
                                        // clinics "North" (3) and "South" (5) give "North\nSouth"
                                        // and "3,5". The ids become patientsClinicsIds.
                                        for (int i = 0; i < patientCliniclist.size(); i++) {

                                            abc = patientCliniclist.get(i).getCli_name().replace("`", "'");
                                            id = patientCliniclist.get(i).getCli_id();

                                            if (TextUtils.isEmpty(nameclinic)) {
                                                nameclinic = nameclinic + abc;
                                                tv_clinicname_addpatient.setText(nameclinic);

                                                idclinic = idclinic + id;
                                            } else {
                                                nameclinic = nameclinic + "\n" + abc;
                                                idclinic = idclinic + "," + id;
                                            }
                                        }
                                    } else {
                                        // With no clinics, the label shows a placeholder worded by
                                        // the polyclinic flag, and patientsClinicsIds becomes the
                                        // empty idclinic.
                                        if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                            tv_clinicname_addpatient.setText("No department selected");
                                            nameclinic = "No department selected";
                                        } else {
                                            tv_clinicname_addpatient.setText("No clinic selected");
                                            nameclinic = "No clinic selected";
                                        }

                                    }

                                    tv_clinicname_addpatient.setText(nameclinic);
                                    patientsClinicsIds = idclinic;

                                    // In edit mode the "p_no" reply does not overwrite the number;
                                    // it only enables or disables the field.
                                    callGetPatientNoMethod(patientsClinicsIds);

                                }


                                if (jsonObj.has("consent_list") && jsonObj.getJSONArray("consent_list") != null) {
                                    patient_consent_list = gson.fromJson(jsonObj
                                            .getJSONArray("consent_list").toString(), type_cosnent);
                                    // The list's height is set to the total of its rows, so every
                                    // consent shows without scrolling inside the form.
                                    consentAdapter = new ConsentAdapter(this, patient_consent_list);
                                    lv_consent.setAdapter(consentAdapter);
                                    setPatientConsentListHeight();
                                }


                                if (jsonObj.has("family_member_list") && jsonObj.getJSONArray("family_member_list") != null) {
                                    family_member_list = gson.fromJson(jsonObj
                                            .getJSONArray("family_member_list").toString(), type1);
                                    // The family list title shows only when there is at least one
                                    // member.
                                    familyMemberAdapter = new FamilyMemberAdapter(this, family_member_list);
                                    lv_family_member.setAdapter(familyMemberAdapter);
                                    if (family_member_list.size() > 0) {
                                        tv_family_list_title.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_family_list_title.setVisibility(View.GONE);
                                    }
                                    setFamilyMemberListHeight();
                                }

                                // When patient_details is missing, userList keeps its earlier
                                // content, which is empty on a fresh screen, and the form stays
                                // blank.
                                if (jsonObj.has("patient_details") && jsonObj.getJSONArray("patient_details") != null) {
                                    userList = gson.fromJson(jsonObj
                                            .getJSONArray("patient_details").toString(), type1);

                                }


                                if (userList.size() > 0) {

                                    // The picture loads through Picasso with memory and network
                                    // caching turned off, so a picture replaced at the same
                                    // address is fetched again.
                                    if (userList.get(0).getProfile_picture().trim().length() != 0) {
                                        Picasso.with(AddPatient.this).load(userList.get(0).getProfile_picture().trim()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.progress_animation).into(img);
                                    }

                                    selectedGroupIds = userList.get(0).getGroup_id();
                                    selectedGroupNameComma = userList.get(0).getGroup_name().trim();
                                    // The stored groups are sent again on save unless the picker
                                    // replaces them.
                                    selectedGroupIdArray = new ArrayList<>(Arrays.asList(selectedGroupIds.split(",")));
                                    selectedGroupNameArray = new ArrayList<>(Arrays.asList(selectedGroupNameComma.split(",")));
                                    // An empty stored list splits into a single "" entry in each
                                    // array, and the label then shows "No Group Selected".
                                    // Otherwise the label shows one group name per line.
                                    if (selectedGroupNameComma.equalsIgnoreCase("")) {
                                        selectedGroupNameComma = "No Group Selected";
                                    }
                                    tv_group.setText(selectedGroupNameComma.trim().replace(",", "\n"));

                                    // The family field shows "name mobile" only when both parts
                                    // are present. patient_parent_id is kept either way.
                                    patient_parent_id=userList.get(0).getPatient_parent_id();
                                    if (userList.get(0).getPatient_parent_name()!=null && userList.get(0).getPatient_parent_mobile_no()!=null && !userList.get(0).getPatient_parent_name().isEmpty() &&!userList.get(0).getPatient_parent_mobile_no().isEmpty()){
                                        et_family_id.setText(userList.get(0).getPatient_parent_name()+" "+userList.get(0).getPatient_parent_mobile_no());
                                    }
                                    et_referred_by.setText(userList.get(0).getRef_by_doc_name());
                                    // The referring doctor is rebuilt with only the two stored ids
                                    // and blank name fields, so saving again resends the ids
                                    // without the names.
                                    doctorPojoRefBy = new DoctorPojo();
                                    doctorPojoRefBy.setRef_by_doc_id(userList.get(0).getRef_by_doc_id());
                                    doctorPojoRefBy.setRef_by_ref_id(userList.get(0).getRef_by_ref_id());
                                    doctorPojoRefBy.setDoc_title("");
                                    doctorPojoRefBy.setDoc_First_Name("");
                                    doctorPojoRefBy.setDoc_Last_Name("");
                                    doctorPojoRefBy.setDoc_Mobile("");
                                    doctorPojoRefBy.setPracticing_category("");

                                    et_fname.setText(userList.get(0).getP_Name());
                                    // old_mobile is set before the field is filled. The mobile
                                    // watcher then sees the same number and does not start a
                                    // duplicate lookup for the patient's own number.
                                    old_mobile = userList.get(0).getP_Mobile_No();
                                    et_mobile.setText(userList.get(0).getP_Mobile_No());
                                    et_email.setText(userList.get(0).getP_Email_Id());
                                    // Gender is matched case-insensitively against "Male" and
                                    // "Female". Any other value leaves both radios unchecked.
                                    if (userList.get(0).getP_Gender().equalsIgnoreCase("Male")) {
                                        maleRadio.setChecked(true);
                                    } else if (userList.get(0).getP_Gender().equalsIgnoreCase("Female")) {
                                        femaleRadio.setChecked(true);
                                    }

                                    patient_no.setText(userList.get(0).getP_no());
                                    // A blank or "00/00/0000" birth date leaves the picker empty,
                                    // so saving sends the age from et_date_of_birth instead.
                                    if (userList.get(0).getP_dob().length() > 0 && !userList.get(0).getP_dob().equalsIgnoreCase("00/00/0000")) {
                                        dobpicker.setText(Global_Variable_Methods.Date1(userList.get(0).getP_dob().trim()));
                                    }

                                    // An empty or "0" alternate number, and a "0" emergency
                                    // contact below, show as empty fields.
                                    if (!TextUtils.isEmpty(userList.get(0).getP_mobile_no2()) && !userList.get(0).getP_mobile_no2().trim().equalsIgnoreCase("0")) {
                                        et_mobile_alt.setText(userList.get(0).getP_mobile_no2().trim());
                                    } else {
                                        et_mobile_alt.setText("");
                                    }

                                    et_bloodgroup.setText(userList.get(0).getP_Bood_Group().trim());
                                    et_email.setText(userList.get(0).getP_Email_Id().trim());
                                    if (userList.get(0).getP_Emer_Contact().trim().equalsIgnoreCase("0")) {
                                        et_emergency.setText("");
                                    } else {
                                        et_emergency.setText(userList.get(0).getP_Emer_Contact().trim());
                                    }

                                    et_address.setText(userList.get(0).getP_Add().trim());
                                    remarks.setText(userList.get(0).getP_Remark().trim());


                                    et_date_of_birth.setText(userList.get(0).getAge().trim());

                                    // Only the codes "en", "hi", "ma" and "gu" move the spinner,
                                    // each to the adapter's position for that code. Any other code
                                    // stays in sms_lang while the spinner keeps its current item.
                                    sms_lang = userList.get(0).getSms_lang();

                                    if (sms_lang.equalsIgnoreCase("en")) {
                                        int pos = adapterLanguage.getPositionofLang("en");
                                        sp_sms_lang_addpatient.setSelection(pos);
                                        sms_lang = "en";
                                    } else if (sms_lang.equalsIgnoreCase("hi")) {
                                        int pos = adapterLanguage.getPositionofLang("hi");
                                        sp_sms_lang_addpatient.setSelection(pos);
                                        sms_lang = "hi";
                                    } else if (sms_lang.equalsIgnoreCase("ma")) {
                                        int pos = adapterLanguage.getPositionofLang("ma");
                                        sp_sms_lang_addpatient.setSelection(pos);
                                        sms_lang = "ma";
                                    } else if (sms_lang.equalsIgnoreCase("gu")) {
                                        int pos = adapterLanguage.getPositionofLang("gu");
                                        sp_sms_lang_addpatient.setSelection(pos);
                                        sms_lang = "gu";
                                    }

                                    if (userList.get(0).getIllness() != null) {

                                        // The stored comma list is split, and each checkbox whose
                                        // label equals a piece exactly (case-sensitive) is
                                        // checked. This reverses what method_checkbox builds.
                                        String[] array_illness = userList.get(0).getIllness().trim().split(",");
                                        for (String s : array_illness) {

                                            if (c_diabete.getText().equals(s)) {
                                                c_diabete.setChecked(true);
                                            }
                                            if (c_tuberculosis.getText().equals(s)) {
                                                c_tuberculosis.setChecked(true);
                                            }
                                            if (c_heart.getText().equals(s)) {
                                                c_heart.setChecked(true);
                                            }
                                            if (c_blood.getText().equals(s)) {
                                                c_blood.setChecked(true);
                                            }
                                            if (c_migrain.getText().equals(s)) {
                                                c_migrain.setChecked(true);
                                            }
                                            if (c_lungs.getText().equals(s)) {
                                                c_lungs.setChecked(true);
                                            }
                                        }
                                    }

                                    illothers.setText(userList.get(0).getOther_illness().trim());
                                    food.setText(userList.get(0).getFood_allergies().trim());
                                    drugs.setText(userList.get(0).getDrug_allergies().trim());
                                    alleothers.setText(userList.get(0).getOther_allergies().trim());

                                    // Each habit is restored by comparing the trimmed stored value
                                    // exactly with the radio labels. A null value or no match
                                    // leaves the group unchecked.
                                    if (userList.get(0).getSmoking() != null) {
                                        if (userList.get(0).getSmoking().trim().equals(r_s_never.getText().toString())) {
                                            r_s_never.setChecked(true);
                                        } else if (userList.get(0).getSmoking().trim().equals(r_s_occational.getText().toString())) {
                                            r_s_occational.setChecked(true);
                                        } else if (userList.get(0).getSmoking().trim().equals(r_s_habitual.getText().toString())) {
                                            r_s_habitual.setChecked(true);
                                        }
                                    }


                                    if (userList.get(0).getDrinking() != null) {
                                        if (userList.get(0).getDrinking().trim().equals(r_d_never.getText().toString())) {
                                            r_d_never.setChecked(true);
                                        } else if (userList.get(0).getDrinking().trim().equals(r_d_occational.getText().toString())) {
                                            r_d_occational.setChecked(true);
                                        } else if (userList.get(0).getDrinking().trim().equals(r_d_habitual.getText().toString())) {
                                            r_d_habitual.setChecked(true);
                                        }
                                    }


                                    if (userList.get(0).getTobacco() != null) {
                                        if (userList.get(0).getTobacco().trim().equals(r_t_never.getText().toString())) {
                                            r_t_never.setChecked(true);
                                        } else if (userList.get(0).getTobacco().trim().equals(r_t_occational.getText().toString())) {
                                            r_t_occational.setChecked(true);
                                        } else if (userList.get(0).getTobacco().trim().equals(r_t_habitual.getText().toString())) {
                                            r_t_habitual.setChecked(true);
                                        }
                                    }


                                    habothers.setText(userList.get(0).getOther_habbits().trim());
                                    current_medication.setText(userList.get(0).getCurrent_med());
                                    ethabbits.setText(userList.get(0).getHabbits_history());
                                    medical.setText(userList.get(0).getMed_history().trim());
                                    dental.setText(userList.get(0).getDental_history().trim());
                                }

                            }
                        } else if (flag.equalsIgnoreCase("i")) {
                            // Attachment reply in edit mode. Each stored attachment adds its path,
                            // web path and id at the same index of the parallel lists, with a null
                            // bitmap and "" data as placeholders, and attach_count becomes the
                            // stored count. It appends to the current lists, which is why
                            // attachments() requests it only once.
                            if (is_Edit.equalsIgnoreCase("y")) {
                                Gson gson = new Gson();

                                Type type1 = new TypeToken<List<PatientAttachPojo>>() {
                                }.getType();

                                if (jsonObj.has("patient_attachments") && jsonObj.getJSONArray("patient_attachments") != null) {
                                    userList1 = gson.fromJson(jsonObj
                                            .getJSONArray("patient_attachments").toString(), type1);

                                }


                                attach_count = userList1.size();
                                if (attach_count > 0) {
                                    for (int i = 0; i < userList1.size(); i++) {

                                        arraylist_imagename.add(i, userList1.get(i).getImage_path().trim());
                                        arraylist_imagename_full.add(i, userList1.get(i).getImage_path_web().trim());
                                        arraylist_id.add(i, userList1.get(i).getId().trim());
                                        arraylist_attach_bitmap.add(i, null);
                                        arraylist_attach.add(i, "");
                                    }

                                    adapter = new PatientCustomGrid(AddPatient.this, arraylist_attach, li, iv_imageview_patient);
                                    gridview.setAdapter(adapter);
                                    gridview.setExpanded(true);
                                }
                            }
                        } else if (flag.equalsIgnoreCase("update")) {
                            // Save reply, for both add and update. The local copy of the patient
                            // is deleted and refilled from patientlist. A pending profile picture
                            // is uploaded next and its "profile" reply continues the flow;
                            // otherwise the screen moves on here.
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<List<PatientPojo>>() {
                            }.getType();
                            Type type_cosnent = new TypeToken<List<ConsentPojo>>() {
                            }.getType();
                            Type type_clinic = new TypeToken<List<ClinicPojo>>() {
                            }.getType();

                            if (is_Edit.equalsIgnoreCase("n")) {
                                // The new patient's id replaces "0" before uploadProfile names the
                                // picture after it.
                                patient_id = jsonObj.getString("p_id");

                                mydb = new DBHelper(this);
                                mydb.deletePatientSingle(patient_id);

                                // patientlist holds the rows stored locally for this user through
                                // insertPatientsBulk.
                                if (jsonObj.has("patientlist")) {
                                    List<PatientPojo> patientList = gson.fromJson(jsonObj
                                            .getJSONArray("patientlist").toString(), type1);

                                    if (patientList != null) {
                                        if (patientList.size() > 0) {
                                            for (int i = 0; i < patientList.size(); i++) {
                                                mydb.insertPatientsBulk(userId, patientList);
                                            }
                                        }
                                    }

                                }

                                show_consent_on_add_patient_flag = jsonObj.optString("show_consent_on_add_patient_flag");


                                // With a new picture, moving on waits for the upload reply, which
                                // handles it in the "profile" branch.
                                if (profileBase64 != null) {
                                    uploadProfile();
                                } else {
                                    Patientlist = new ArrayList<>(28);
                                    Patientlist.add(0, patient_id);
                                    Patientlist.add(1, et_fname.getText().toString().trim());
                                    Patientlist.add(2, et_mobile.getText().toString());
                                    Patientlist.add(3, age);
                                    Patientlist.add(4, et_email.getText().toString());
                                    Patientlist.add(5, gender);
                                    Patientlist.add(6, userId);
                                    Patientlist.add(7, name);
                                    Patientlist.add(8, patientsClinicsIds);
                                    Patientlist.add(9, et_mobile_alt.getText().toString().trim());
                                    // A non-empty resp_message is shown first. Ok continues with
                                    // the p_no from the reply when there is one, or else the
                                    // field's number; Cancel stays on this screen.
                                    resp_message = jsonObj.getString("resp_message");


                                    if (!resp_message.isEmpty()) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
                                        builder.setMessage(resp_message)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            resp_message = "";

                                                            p_no = patient_no.getText().toString();

                                                            // jsonObj is final, so this listener can read it
                                                            // after sendData has returned.
                                                            if (jsonObj.has("p_no")) {
                                                                try {
                                                                    p_no = jsonObj.getString("p_no");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            // With the consent flag "y" the new patient goes to
                                                            // ConsentAgreementActivity and this screen stays
                                                            // open. Otherwise the dashboard opens and this
                                                            // screen closes.
                                                            if (show_consent_on_add_patient_flag.equalsIgnoreCase("y")) {
                                                                Intent intent = new Intent(AddPatient.this, ConsentAgreementActivity.class);
                                                                intent.putExtra("p_id", patient_id);
                                                                intent.putExtra("patient_no", patient_no.getText().toString());
                                                                intent.putStringArrayListExtra("patientdetails", Patientlist);
                                                                intent.putExtra("is_Edit", is_Edit);
                                                                intent.putExtra("patient_name", et_fname.getText().toString());
                                                                intent.putExtra("show_consent_on_add_patient_flag", show_consent_on_add_patient_flag);
                                                                startActivity(intent);
                                                            } else {

                                                                Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                                                                Global_Variable_Methods.ispatientUpdate = true;
                                                                Global_Variable_Methods.isnewpatientadded = is_Edit.equalsIgnoreCase("n");
                                                                Global_Variable_Methods.setComingFromThisActivity(AddPatient.this);
                                                                i.putExtra("cli_name", name);
                                                                i.putExtra("p_no", p_no);
                                                                i.putStringArrayListExtra("patientdetails", Patientlist);
                                                                startActivity(i);
                                                                finish();

                                                            }


                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    resp_message = "";
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        builder.create().show();

                                    } else {
                                        if (show_consent_on_add_patient_flag.equalsIgnoreCase("y")) {
                                            Intent intent = new Intent(AddPatient.this, ConsentAgreementActivity.class);
                                            intent.putExtra("p_id", patient_id);
                                            intent.putExtra("patient_no", patient_no.getText().toString());
                                            intent.putStringArrayListExtra("patientdetails", Patientlist);
                                            intent.putExtra("is_Edit", is_Edit);
                                            intent.putExtra("patient_name", et_fname.getText().toString());
                                            intent.putExtra("show_consent_on_add_patient_flag", show_consent_on_add_patient_flag);
                                            startActivity(intent);

                                        } else {
                                            Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                                            Global_Variable_Methods.ispatientUpdate = true;
                                            Global_Variable_Methods.isnewpatientadded = is_Edit.equalsIgnoreCase("n");
                                            Global_Variable_Methods.setComingFromThisActivity(AddPatient.this);
                                            i.putExtra("cli_name", name);
                                            i.putExtra("p_no", patient_no.getText().toString());
                                            i.putStringArrayListExtra("patientdetails", Patientlist);
                                            startActivity(i);
                                            finish();
                                        }


                                    }
                                }

                            } else {

                                // Update path: the same local refresh. Without a new picture the
                                // dashboard opens with isnewpatientadded false, replacing the
                                // earlier dashboard instance.
                                mydb = new DBHelper(this);
                                mydb.deletePatientSingle(patient_id);

                                if (jsonObj.has("patientlist")) {
                                    List<PatientPojo> patientList = gson.fromJson(jsonObj
                                            .getJSONArray("patientlist").toString(), type1);

                                    if (patientList != null) {
                                        if (patientList.size() > 0) {
                                            for (int i = 0; i < patientList.size(); i++) {
                                                mydb.insertPatientsBulk(userId, patientList);
                                            }
                                        }
                                    }

                                }

                                if (profileBase64 != null) {
                                    uploadProfile();
                                } else {
                                    Patientlist = new ArrayList<>(28);
                                    Patientlist.add(0, patient_id);
                                    Patientlist.add(1, et_fname.getText().toString().trim());
                                    Patientlist.add(2, et_mobile.getText().toString());
                                    Patientlist.add(3, age);
                                    Patientlist.add(4, et_email.getText().toString());
                                    Patientlist.add(5, gender);
                                    Patientlist.add(6, userId);
                                    Patientlist.add(7, name);
                                    Patientlist.add(8, patientsClinicsIds);
                                    Patientlist.add(9, et_mobile_alt.getText().toString().trim());
                                    Intent i = new Intent(AddPatient.this, PatientDashboard.class);
                                    Global_Variable_Methods.ispatientUpdate = true;
                                    Global_Variable_Methods.isnewpatientadded = false;

                                    i.putStringArrayListExtra("patientdetails", Patientlist);
                                    i.putExtra("p_no", patient_no.getText().toString());
                                    startActivity(i);
                                    PatientDashboard.ind.finish();
                                    finish();
                                }


                            }

                        } else if (flag.equalsIgnoreCase("attachment")) {
                            // The returned image_id goes into the last arraylist_id slot, which
                            // holds the most recently appended attachment. This assumes each reply
                            // answers the latest "add" upload.
                            if (jsonObj.has("image_id") && image_action.equalsIgnoreCase("add")) {
                                String image_id = jsonObj.getString("image_id");

                                arraylist_id.set(arraylist_id.size() - 1, image_id);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "sendData()", "yes");
        }
    }

    /**
     * Shows the server's refusal message. Yes repeats the delete with force_delete "y", and the
     * reply comes back to the same "delete" branch.
     */
    private void showForceDeletePatientDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
            builder.setMessage(message)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.dismiss();
                        // Stays "y" after this, so a later delete from deletepatient is also sent
                        // as forced.
                        force_delete = "y";

                        if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("p_id", patient_id);
                            param.put("doc_id", userId);
                            param.put("force_delete", force_delete);
                            param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                            param.put("action", "delete");
                            param.put("source", "mobile");
                            param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));
                            flagtype = "delete";
                            new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                        } else {
                            Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                        }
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

    /**
     * Uploads profileBase64 as "PA" + patient_id + ".jpg", for example "PA52.jpg" for patient 52.
     * It runs only after the save reply, so patient_id is already the server's id. The reply
     * arrives as "profile".
     */
    private void uploadProfile() {
        try {


            HashMap<String, String> param = new HashMap<>();
            param.put("base64", profileBase64);
            param.put("imagename", "PA" + patient_id + ".jpg");
            param.put("p_id", patient_id);
            param.put("source", "mobile");

            new GetResponseFromAPI(AddPatient.this, "imgupload_patient_profile.php", param, "profile", true).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "uploadProfile()", "yes");
        }

    }

    /**
     * Static so other classes can add or change an attachment with their own Activity as context.
     * id is "0" for a new image. action is recorded in image_action for the "attachment" reply,
     * and the request goes out with that flag.
     */
    public static void callImageUploadMethodNew(Activity activity, String action, String id, String patient_id, String base64, String image_name) {
        try {
            image_action = action;
            HashMap<String, String> param = new HashMap<>();
            param.put("p_id", patient_id);
            param.put("base64", base64);
            param.put("imagename", image_name);
            param.put("image_id", id);
            param.put("doc_id",userId );
            param.put("source", "mobile");
            param.put("action", action);

            new GetResponseFromAPI(activity, "imgupload_patient_attachment_single.php", param, "attachment", false).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Global_Variable_Methods.inserterror(activity, userId, e, "AddPatient", "uploadProfile()", "yes");
        }

    }

    /**
     * Each test compares the tapped view with one field, so only the matching block runs even
     * though the tests are separate ifs rather than a chain.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == imageView || v == title) {
                Intent intent = new Intent(AddPatient.this, Home.class);
                startActivity(intent);
                finish();
            }
            // Opens DoctorSearch with isFrom "visit"; its result is read under REFERRED_BY_INTENT.
            if (v == et_referred_by) {
                Intent intent = new Intent(AddPatient.this, DoctorSearch.class);
                intent.putExtra("isFrom", "visit");
                startActivityForResult(intent, REFERRED_BY_INTENT);
            }
            if (v == btn_get_consent) {
                Intent intent = new Intent(AddPatient.this, ConsentAgreementActivity.class);
                intent.putExtra("p_id", patient_id);
                intent.putExtra("patient_no", patient_no.getText().toString());
                intent.putStringArrayListExtra("patientdetails", Patientlist);
                intent.putExtra("is_Edit", is_Edit);
                intent.putExtra("patient_name", et_fname.getText().toString());
                intent.putExtra("show_consent_on_add_patient_flag", show_consent_on_add_patient_flag);
                startActivity(intent);
            }
            // ClinicList gets the current ids and the cached clinic list, which is null until the
            // clinic_list reply arrives. Its result returns under code 123.
            if (v == tv_clinicname_addpatient) {
                Intent intent = new Intent(AddPatient.this, ClinicList.class);
                if (is_Edit.equalsIgnoreCase("y")) {
                    intent.putExtra("isfrom", "EditPatient");
                } else {
                    intent.putExtra("isfrom", "AddPatient");
                }
                intent.putExtra("isEdit", is_Edit);
                intent.putExtra("ids", patientsClinicsIds);
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
            if (v == tv_group) {
                Intent intent = new Intent(AddPatient.this, SmsGroupList.class);
                intent.putExtra("selectedGroupIds", selectedGroupIds);
                intent.putExtra("isFrom", "add_patient");
                startActivityForResult(intent, 1234);
            }
            // The flag set here means that, after picking and cropping, the image becomes the
            // profile picture.
            if (v == img) {
                imageflag = "profile";
                selectImage(v);
            }
            if (v == et_bloodgroup) {
                ArrayAdapter<String> bloodGroupAdapter = new ArrayAdapter<>(AddPatient.this, android.R.layout.simple_spinner_dropdown_item, blood_group);
                new android.app.AlertDialog.Builder(AddPatient.this).setTitle("Select Blood Group")
                        .setAdapter(bloodGroupAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    et_bloodgroup.setText(blood_group[which].toString());
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
            }
            if (v == btn_quick_add) {
                callAddPatient();
            }
            // Save runs in order: online check, then Validate, then a confirmation if no clinic is
            // selected, and finally ContinueProcessAddPatient. In add mode patientInsert validates
            // once more.
            if (v == btn_submit) {
                if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                    if (Validate()) {
                        if (TextUtils.isEmpty(patientsClinicsIds)) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddPatient.this);
                            if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                                builder.setMessage("This Patient will not be mapped to any Department. Do you want to Continue?");
                            } else {
                                builder.setMessage("This Patient will not be mapped to any Clinic. Do you want to Continue?");
                            }
                            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        ContinueProcessAddPatient();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            ContinueProcessAddPatient();
                        }
                    }
                } else {
                    Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "onClick()", "None");
        }
    }

    /**
     * Quick add, shown only in add mode. It skips the first Validate and the edit branch, confirms
     * a missing clinic, and calls patientInsert, which validates.
     */
    private void callAddPatient() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                if (TextUtils.isEmpty(patientsClinicsIds)) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddPatient.this);
                    if (PrefsU_Id.getString(Global_Variable_Methods.polyclinic, "").equalsIgnoreCase("y")) {
                        builder.setMessage("This Patient will not be mapped to any Department. Do you want to Continue?");
                    } else {
                        builder.setMessage("This Patient will not be mapped to any Clinic. Do you want to Continue?");
                    }
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                patientInsert();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.show();
                } else {
                    patientInsert();
                }
            } else {
                Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up patients already registered with the typed mobile number in the current clinics.
     * The reply, flag "callPatientByNumber", opens the selection dialog.
     */
    private void callPatientByNumber() {
        try {
            if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("doc_id", userId);
                param.put("clinic_id", patientsClinicsIds);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("p_mobile_no", et_mobile.getText().toString());

                new GetResponseFromAPI(AddPatient.this, "patient_by_number.php", param, "callPatientByNumber", true).execute();
            } else {
                Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps sms_lang in step with the spinner; position 0, the Default entry, gives "".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        try {
            LanguagePojo languages = (LanguagePojo) adapterLanguage.getItem(pos);
            sms_lang = languages.getLang_code();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Asks for confirmation, then sends action "delete" with the current force_delete, which is
     * "n" unless a forced delete was confirmed earlier. The reply arrives as "delete".
     */
    public void deletepatient(View view) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
            builder.setMessage("Patient will be deleted from all the clinics, Please confirm.")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (Global_Variable_Methods.checkinternet(AddPatient.this)) {
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("p_id", patient_id);
                                    param.put("doc_id", userId);
                                    param.put("force_delete", force_delete);
                                    param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                                    param.put("action", "delete");
                                    param.put("source", "mobile");
                                    param.put("gcm", getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", ""));
                                    flagtype = "delete";
                                    new GetResponseFromAPI(AddPatient.this, "patient_update.php", param, flagtype, true).execute();
                                } else {
                                    Toast.makeText(AddPatient.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("no", new DialogInterface.OnClickListener() {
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
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatiente", "deletepatient()", "None");
        }
    }


    /**
     * Opens or closes Personal Information. visiblityGone first closes every top-level section and
     * resets their counters to 1. If this section was closed, its views are then shown and its
     * counter set to 2; a second tap only closes it.
     */
    public void personal(View view) {
        try {
            if (click == 1) {
                visiblityGone();
                personal.setText(" - Personal Information:");
                imagelinear.setVisibility(View.VISIBLE);
                ll_personal_info.setVisibility(View.VISIBLE);
                dobpicker.setVisibility(View.VISIBLE);
                et_mobile_alt.setVisibility(View.VISIBLE);
                et_emergency.setVisibility(View.VISIBLE);
                et_address.setVisibility(View.VISIBLE);
                remarks.setVisibility(View.VISIBLE);
                et_referred_by.setVisibility(View.VISIBLE);
                ll_family_id.setVisibility(View.VISIBLE);

                click = 2;
            } else {
                visiblityGone();
                click = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "personal()", "None");

        }


    }

    /**
     * Same pattern for the Medical Details block: close everything, then open this one when its
     * counter was 1.
     */
    public void allmedicaldetails(View view) {
        try {
            if (allmediclick == 1) {
                visiblityGone();
                tv_allmedicaldetails.setText(" - Medical Details:");
                ll_all_medical_details.setVisibility(View.VISIBLE);
                allmediclick = 2;

            } else {
                visiblityGone();
                allmediclick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "allmedicaldetails()", "None");
        }
    }

    /**
     * Same pattern for the Preference block, which holds the language row among its views.
     */
    public void preference(View view) {
        try {
            if (preclick == 1) {
                visiblityGone();
                preference.setText(" - Preference:");
                ll_preference.setVisibility(View.VISIBLE);
                preclick = 2;

            } else {
                visiblityGone();
                preclick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "preference()", "None");
        }

    }


    /**
     * Same pattern for Family Members, whose list the "p" reply fills and sizes.
     */
    public void familyMember(View view) {
        try {
            if (familyMemberClick == 1) {
                visiblityGone();
                tv_family_member.setText(" - Family Members:");
                ll_family_member.setVisibility(View.VISIBLE);
                familyMemberClick = 2;

            } else {
                visiblityGone();
                familyMemberClick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "consentForm()", "None");
        }

    }

    /**
     * Same pattern for Consent, whose heading is visible only in edit mode.
     */
    public void consentForm(View view) {
        try {
            if (consentClick == 1) {
                visiblityGone();
                tv_consent.setText(" - Consent:");
                ll_consent.setVisibility(View.VISIBLE);
                consentClick = 2;

            } else {
                visiblityGone();
                consentClick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "consentForm()", "None");
        }

    }

    /**
     * The medical-history subsections open and close the same way but reset through
     * setMedicalHistoryVisibilityGone, so the top-level sections stay as they are.
     */
    public void illness(View view) {
        try {
            if (illclick == 1) {
                setMedicalHistoryVisibilityGone();
                illness.setText(" - Illness:");
                ll_patient_checkbox.setVisibility(View.VISIBLE);
                illclick = 2;

            } else {
                setMedicalHistoryVisibilityGone();
                illclick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "illness()", "None");
        }
    }


    public void allergies(View view) {
        try {
            if (alleclick == 1) {
                setMedicalHistoryVisibilityGone();
                allergies.setText(" - Allergies:");
                ll_Allergies.setVisibility(View.VISIBLE);
                alleclick = 2;
            } else {
                setMedicalHistoryVisibilityGone();
                alleclick = 1;

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "allergies()", "None");
        }
    }

    public void habbits(View view) {
        try {
            if (habclick == 1) {
                setMedicalHistoryVisibilityGone();
                habbits.setText(" - Habits:");
                ll_habits.setVisibility(View.VISIBLE);
                habclick = 2;
            } else {
                setMedicalHistoryVisibilityGone();
                habclick = 1;
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "habbits()", "None");
        }
    }

    public void hospitalization(View view) {
        try {
            if (hosclick == 1) {
                setMedicalHistoryVisibilityGone();
                hospitalization.setText(" - Hospitalization History:");
                hospital.setVisibility(View.VISIBLE);
                hosclick = 2;
            } else {
                setMedicalHistoryVisibilityGone();
                hosclick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "hospitalization()", "None");
        }

    }

    /**
     * Shows medical history with focus, and shows the dental field only for dentists.
     */
    public void medication(View view) {
        try {
            if (medclick == 1) {
                setMedicalHistoryVisibilityGone();
                medical_history.setText(" - Medical History:");
                et_bloodgroup.setVisibility(View.VISIBLE);
                ll_medical_details.setVisibility(View.VISIBLE);
                current_medication.setVisibility(View.VISIBLE);
                ethabbits.setVisibility(View.VISIBLE);

                medical.setVisibility(View.VISIBLE);
                medical.requestFocus();
                dental.setVisibility(View.GONE);

                // The Specialization preference is split on commas, and any part equal to
                // "Dentist" in any case shows the dental field, for example
                // "Orthodontist,dentist".
                spec = PrefsU_Id.getString("Specialization", "").split(",");
                for (int s = 0; s < spec.length; s++) {
                    if (spec[s].equalsIgnoreCase("Dentist")) {
                        dental.setVisibility(View.VISIBLE);
                    }

                }

                medclick = 2;
            } else {
                setMedicalHistoryVisibilityGone();
                medclick = 1;
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "medication()", "None");
        }
    }


    /**
     * Needs add access to "patient_attachment" in the local access table; without it only a toast
     * is shown. The first opening in edit mode also loads stored attachments with type "i".
     */
    public void attachments(View view) {
        try {
            if (mydb.getUserAccess(PrefsU_Id.getString(U_Id, ""), "activity","", "patient_attachment").getAccess_add().equalsIgnoreCase("y")) {
                if (attach == 1) {
                    visiblityGone();
                    // isloaded stops later openings from fetching again and appending duplicates
                    // to the lists.
                    if (!isloaded && is_Edit.equalsIgnoreCase("y")) {
                        callPatientAllMethod("i");
                        isloaded = true;
                    }

                    attachment.setText(" - Attachments:");
                    patientattachlinear.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.VISIBLE);
                    attach = 2;
                } else {
                    visiblityGone();
                    attach = 1;
                }
            } else {
                Toast.makeText(AddPatient.this, "access denied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "attachments()", "None");
        }
    }

    /**
     * Sets imageflag to "attachment" before selectImage, so the picked or cropped image is added
     * to the attachment lists and uploaded.
     */
    public void attach_linear_click(View v) {
        try {
            imageflag = "attachment";
            selectImage(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every top-level section: counters back to 1, headings back to "+", and their views
     * hidden. The medical-history subsection counters are left as they are.
     */
    private void visiblityGone() {
        try {
            allmediclick = 1;
            click = 1;
            preclick = 1;
            attach = 1;
            consentClick = 1;
            familyMemberClick = 1;
            personal.setText(" + Personal Information:");
            preference.setText(" + Preference:");
            attachment.setText(" + Attachments:");

            tv_allmedicaldetails.setText(" + Medical Details:");
            tv_family_member.setText(" + Family Members:");
            tv_consent.setText(" + Consent:");
            ll_family_member.setVisibility(View.GONE);
            ll_consent.setVisibility(View.GONE);
            dobpicker.setVisibility(View.GONE);
            ll_all_medical_details.setVisibility(View.GONE);
            imagelinear.setVisibility(View.GONE);
            ll_personal_info.setVisibility(View.GONE);
            ll_family_id.setVisibility(View.GONE);
            ll_preference.setVisibility(View.GONE);
            et_mobile_alt.setVisibility(View.GONE);
            et_emergency.setVisibility(View.GONE);
            et_address.setVisibility(View.GONE);
            remarks.setVisibility(View.GONE);
            et_referred_by.setVisibility(View.GONE);

            patientattachlinear.setVisibility(View.GONE);
            gridview.setVisibility(View.GONE);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "visiblityGone()", "None");
        }

    }

    /**
     * Closes every medical-history subsection and resets their counters and "+" headings. The
     * top-level sections are not touched.
     */
    private void setMedicalHistoryVisibilityGone() {
        try {
            illclick = 1;
            alleclick = 1;
            habclick = 1;
            medclick = 1;
            hosclick = 1;

            illness.setText(" + Illness:");
            allergies.setText(" + Allergies:");
            habbits.setText(" + Habits:");
            medical_history.setText(" + Medical History:");
            hospitalization.setText(" + Hospitalization History:");

            medical.setVisibility(View.GONE);
            dental.setVisibility(View.GONE);
            ethabbits.setVisibility(View.GONE);
            et_bloodgroup.setVisibility(View.GONE);
            current_medication.setVisibility(View.GONE);
            ll_medical_details.setVisibility(View.GONE);
            ll_habits.setVisibility(View.GONE);
            ll_Allergies.setVisibility(View.GONE);
            ll_patient_checkbox.setVisibility(View.GONE);
            hospital.setVisibility(View.GONE);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "setMedicalHistoryVisibilityGone()", "None");
        }


    }


    /**
     * Starts an external crop of fileUri. With no crop app found it shows a toast and drops the
     * image; with one app it starts it directly; with several it lists them in a chooser dialog.
     * The result returns under PIC_CROP_PROFILE or PIC_CROP_ATTACHMENT.
     */
    private void CropingIMG(String imageflag) {

        try {
            int PIC_CROP;
            if (imageflag.equalsIgnoreCase("profile")) {
                PIC_CROP = PIC_CROP_PROFILE;
            } else {
                PIC_CROP = PIC_CROP_ATTACHMENT;
            }

            final ArrayList<CropingOption> cropOptions =
                    new ArrayList<CropingOption>();
            //using intent to resize image

            Intent intent = new Intent("com.android.camera.action.CROP");
            // The type is set only for the lookup. setData below clears a previously set type, so
            // the launched intent carries just the data Uri.
            intent.setType("image/*");
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

            int size = list.size();
            if (size == 0) {
                Toast.makeText(AddPatient.this, "Can't find image croping app", Toast.LENGTH_SHORT).show();
            } else {

                intent.setData(fileUri);
                // A profile crop asks for a square 600x600 result in outPutFile. An attachment
                // keeps its shape and goes to outPutFile2.
                if (imageflag.equalsIgnoreCase("profile")) {
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 600);
                    intent.putExtra("outputY", 600);
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutFile2));
                }
                // With a single app, the intent is copied and pinned to that activity's component.
                if (size == 1) {
                    Intent i = new Intent(intent);
                    ResolveInfo res = list.get(0);

                    i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    startActivityForResult(i, PIC_CROP);
                } else {
                    for (ResolveInfo res : list) {
                        final CropingOption co = new CropingOption();

                        co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                        co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                        co.appIntent = new Intent(intent);

                        co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                        cropOptions.add(co);
                    }

                    CropingOptionAdapter adapter = new CropingOptionAdapter(getApplicationContext(), cropOptions);

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddPatient.this);
                    builder.setTitle("Choose Cropping App");
                    builder.setCancelable(false);
                    final int finalPIC_CROP = PIC_CROP;
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            try {
                                startActivityForResult(cropOptions.get(item).appIntent, finalPIC_CROP);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Cancelling the chooser deletes the content at fileUri through the content
                    // resolver and clears the field, so no crop result follows.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {

                            try {
                                if (fileUri != null) {
                                    getContentResolver().delete(fileUri, null, null);
                                    fileUri = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    android.app.AlertDialog alert = builder.create();

                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*************
     * decode bitmap as file to bitmap
     *****************/
    private Bitmap decodeFile(File f) {
        // Decodes the file twice: first only its size, then the pixels at a power-of-two
        // inSampleSize. Returns null if opening or decoding fails.
        Bitmap b = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // The scale doubles while both halved sides stay at least 512. A 3000x2000 image
            // halves once to 1500x1000, stops because 500 < 512, and decodes at scale 2; a 900x900
            // image stays at scale 1.
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 < 512 || height_tmp / 2 < 512) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Gives the consent ListView a fixed height equal to all its rows, so it shows in full inside
     * the scrolling form. The height is the sum of the measured row heights plus one divider
     * between each pair: three 60 px rows with 2 px dividers give 184 px.
     */
    public void setPatientConsentListHeight() {
        try {
            // get listview height
            int totalHeight = 0;
            int adapterCount = patient_consent_list.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = consentAdapter.getView(size, null, lv_consent);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // Change Height of ListView
            ViewGroup.LayoutParams params = lv_consent.getLayoutParams();
            params.height = totalHeight + (lv_consent.getDividerHeight() * (adapterCount - 1));
            lv_consent.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same height calculation for the family member list, using familyMemberAdapter's rows.
     */
    public void setFamilyMemberListHeight() {
        try {
            // get listview height
            int totalHeight = 0;
            int adapterCount = family_member_list.size();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = familyMemberAdapter.getView(size, null, lv_family_member);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // Change Height of ListView
            ViewGroup.LayoutParams params = lv_family_member.getLayoutParams();
            params.height = totalHeight + (lv_family_member.getDividerHeight() * (adapterCount - 1));
            lv_family_member.setLayoutParams(params);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rows for the cropper chooser. Each shows the app's icon and label from a CropingOption, and
     * the dialog's click handler starts that option's intent.
     */
    private class CropingOptionAdapter extends ArrayAdapter<CropingOption> {
        private ArrayList<CropingOption> mOptions;
        private LayoutInflater mInflater;

        CropingOptionAdapter(Context context, ArrayList<CropingOption> options) {
            super(context, R.layout.croping_selector, options);
            try {

                mOptions = options;

                mInflater = LayoutInflater.from(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public View getView(int position, View convertView, ViewGroup group) {
            try {
                // A row is inflated only when there is none to reuse.
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.croping_selector, null);

                CropingOption item = mOptions.get(position);

                if (item != null) {
                    ((ImageView) convertView.findViewById(R.id.img_icon)).setImageDrawable(item.icon);
                    ((TextView) convertView.findViewById(R.id.txt_name)).setText(item.title);

                    return convertView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null is returned for a null option or after an exception.
            return null;
        }
    }

    /**
     * Filters patients on their "name mobile" text, ignoring case: "esh" matches "Ramesh 98765".
     * The results replace alllist and rebuild patient_adapter for et_family_id, and orig is taken
     * from alllist on first use.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,Filter.FilterResults results) {
                try {
                    // alllist becomes the filtered list, so dropdown positions keep pointing at
                    // the right patients.
                    alllist = (ArrayList<PatientPojo>) results.values; // has the filtered values
                    parent_patient = new String[alllist.size()];

                    for (int i = 0; i <= alllist.size() - 1; i++) {
                        parent_patient[i] = alllist.get(i).getP_Name() + " " + alllist.get(i).getP_Mobile_No();
                    }

                    patient_adapter = new ArrayAdapter<String>(AddPatient.this, android.R.layout.select_dialog_item, parent_patient);

                    et_family_id.setThreshold(0);
                    et_family_id.setAdapter(patient_adapter);

                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AppointmentDetails", "publishResults()", "None");
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<PatientPojo> results = new ArrayList<>();
                try {
                    if (orig == null)
                        orig = alllist;

                    if (constraint != null) {
                        if (orig != null && orig.size() > 0) {
                            for (PatientPojo g : orig) {
                                String P_Name_MObile=g.getP_Name()+" "+g.getP_Mobile_No();
                                if (P_Name_MObile.toLowerCase().contains(constraint.toString().toLowerCase()))
                                    results.add(g);
                            }
                        }
                        oReturn.values = results;
                    }
                } catch (Exception e) {
                    Global_Variable_Methods.inserterror(AddPatient.this, userId, e, "AddPatient", "Filter()", "None");
                }
                return oReturn;
            }
        };

    }

    /**
     * One row per clinic, with that clinic's consents in a nested list sized to fit. Tapping a
     * consent opens ConsentPreview with its file name, its map id and showDelete "y".
     */
    public class ConsentAdapter extends BaseAdapter {

        Activity context;
        private SharedPreferences PrefsU_Id;

        String userId;
        List<ConsentPojo> consentList;

        public ConsentAdapter(Activity context, List<ConsentPojo> consentList) {
            this.context = context;
            this.consentList = consentList;
            PrefsU_Id = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
        }

        /**
         * Returns 0 when the list is null, because the exception is caught and logged. The other
         * adapters below count the same way.
         */
        @Override
        public int getCount() {
            int size = 0;
            try {
                size = consentList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position or a null list gives null after logging.
            Object item = null;
            try {
                item = consentList.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                final ViewHolder viewHolder;
                if (row == null) {

                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.list_item_patient_consent, null);
                    viewHolder.tv_cli_name = (TextView) row.findViewById(R.id.tv_cli_name);
                    viewHolder.tv_desc = (TextView) row.findViewById(R.id.tv_desc);
                    viewHolder.rd_consent = (RadioButton) row.findViewById(R.id.rd_consent);
                    viewHolder.lv_consent_name = (ListView) row.findViewById(R.id.lv_consent_name);
                    // The holder is stored under a resource-id key, so a recycled row reuses its
                    // looked-up views.
                    row.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) row.getTag(R.string.label_ro_tag);
                }

                viewHolder.tv_cli_name.setText(consentList.get(position).getClinic_name());

                if (consentList.get(position).getConsent_name_list() != null) {
                    // consentNameAdapter is one field shared by all rows, and
                    // setConsentNameListHeight measures through it, so the height call must come
                    // right after this assignment.
                    consentNameAdapter = new ConsentNameAdapter(context, consentList.get(position).getConsent_name_list());
                    viewHolder.lv_consent_name.setAdapter(consentNameAdapter);
                    setConsentNameListHeight(viewHolder.lv_consent_name, consentList.get(position).getConsent_name_list());
                }
                // position is final and captured here, so a tap on consent i opens entry i of this
                // row's clinic.
                viewHolder.lv_consent_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent= new Intent(AddPatient.this, ConsentPreview.class);
                        intent.putExtra("consent_file_name",consentList.get(position).getConsent_name_list().get(i).getConsent_file_name());
                        intent.putExtra("consent_map_id",consentList.get(position).getConsent_name_list().get(i).getConsent_map_id());
                        intent.putExtra("showDelete","y");

                        startActivity(intent);

                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getView()", "None");
            }
            return row;
        }

        void setConsentNameListHeight(ListView lv_consent_name, ArrayList<ConsentPojo> consent_name_list) {
            try {
                // get listview height
                int totalHeight = 0;
                int adapterCount = consent_name_list.size();
                for (int size = 0; size < adapterCount; size++) {
                    View listItem = consentNameAdapter.getView(size, null, lv_consent_name);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                // Change Height of ListView
                ViewGroup.LayoutParams params = lv_consent_name.getLayoutParams();
                // The height is the row total plus 30 px plus the dividers: two 50 px rows with a
                // 1 px divider give 131 px.
                params.height = totalHeight + 30 + (lv_consent_name.getDividerHeight() * (adapterCount - 1));
                lv_consent_name.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class ViewHolder {

            RadioButton rd_consent;
            TextView tv_desc, tv_cli_name;
            ListView lv_consent_name;

        }
    }

    /**
     * Nested rows listing one clinic's consents: name, date and status, with the status coloured
     * by the colour code in the data.
     */
    public class ConsentNameAdapter extends BaseAdapter {

        Activity context;
        private SharedPreferences PrefsU_Id;

        String userId;
        List<ConsentPojo> consentList;

        public ConsentNameAdapter(Activity context, List<ConsentPojo> consentList) {
            this.context = context;
            this.consentList = consentList;
            PrefsU_Id = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = consentList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            try {
                item = consentList.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                final ViewHolder viewHolder;
                if (row == null) {

                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.list_item_patient_consent_name, null);
                    viewHolder.tv_consent_name = (TextView) row.findViewById(R.id.tv_consent_name);
                    viewHolder.tv_status = (TextView) row.findViewById(R.id.tv_consent_status);
                    viewHolder.tv_consent_date = (TextView) row.findViewById(R.id.tv_consent_date);
                    row.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) row.getTag(R.string.label_ro_tag);
                }

                viewHolder.tv_consent_name.setText(consentList.get(position).getConsent_name());
                viewHolder.tv_consent_date.setText(consentList.get(position).getConsent_date());


                String status = consentList.get(position).getConsent_status();
                viewHolder.tv_status.setText(status);
                // Color.parseColor throws on a code it cannot read. The catch logs it, and the row
                // keeps the text already set.
                viewHolder.tv_status.setTextColor(Color.parseColor(consentList.get(position).getConsent_status_color_code()));


            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ConsentDialogAdapter", "getView()", "None");
            }
            return row;
        }

        public class ViewHolder {

            TextView tv_consent_name, tv_status, tv_consent_date;
        }
    }

    /**
     * Rows showing each consent's name followed by " :" and then its text.
     */
    public class ConsentDialogAdapter extends BaseAdapter {

        Activity context;
        private SharedPreferences PrefsU_Id;

        String userId;
        List<ConsentPojo> consentList;
        private ArrayList<String> selected_list = new ArrayList<>();

        public ConsentDialogAdapter(Activity context, List<ConsentPojo> consentList) {
            this.context = context;
            this.consentList = consentList;
            PrefsU_Id = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = consentList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            try {
                item = consentList.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                final ViewHolder viewHolder;
                if (row == null) {

                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.list_item_patient_consent_dialog, null);
                    viewHolder.tv_consent_name = (TextView) row.findViewById(R.id.tv_consent_name);
                    viewHolder.tv_desc = (TextView) row.findViewById(R.id.tv_desc);
                    row.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) row.getTag(R.string.label_ro_tag);
                }

                viewHolder.tv_consent_name.setText(consentList.get(position).getConsent_name()+" :");
                viewHolder.tv_desc.setText(consentList.get(position).getConsent_text());

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ConsentDialogAdapter", "getView()", "None");
            }
            return row;
        }

        public class ViewHolder {

            TextView tv_consent_name, tv_desc;
        }

        /**
         * Joins selected_list with commas: ["4", "9"] gives "4,9", and an empty list gives "".
         */
        public String getSelectedMapIdList() {
            String selectedMapid = "";

            for (int i = 0; i < selected_list.size(); i++) {
          if (selectedMapid.isEmpty()) {
              selectedMapid = selected_list.get(i);
          }else {
              selectedMapid = selectedMapid +","+ selected_list.get(i);
          }

            }



            return selectedMapid;
        }
    }

    /**
     * Family member rows showing name and mobile. Tapping the name opens PatientDashboard for that
     * member.
     */
    public class FamilyMemberAdapter extends BaseAdapter {

        Activity context;
        private SharedPreferences PrefsU_Id;

        String userId;
        List<PatientPojo> familyList;

        public FamilyMemberAdapter(Activity context, List<PatientPojo> familyList) {
            this.context = context;
            this.familyList = familyList;
            PrefsU_Id = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = familyList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            try {
                item = familyList.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                final ViewHolder viewHolder;
                if (row == null) {

                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.list_item_patient_family_member, null);
                    viewHolder.tv_patient_name = (TextView) row.findViewById(R.id.tv_patient_name);
                    viewHolder.tv_patient_mobile_no = (TextView) row.findViewById(R.id.tv_patient_mobile_no);
                    row.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) row.getTag(R.string.label_ro_tag);
                }

                viewHolder.tv_patient_name.setText(familyList.get(position).getP_Name());
                viewHolder.tv_patient_mobile_no.setText(familyList.get(position).getP_Mobile_No());

                viewHolder.tv_patient_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The member's details go in the same first seven positions
                        // PatientDashboard receives elsewhere, with the logged-in user id at 6.
                        // The Rx list is cleared, and the clinic extras are left blank.
                        ArrayList<String> arrayList = new ArrayList<>(28);

                        arrayList.add(0, familyList.get(position).getP_Id());
                        arrayList.add(1, familyList.get(position).getP_Name());
                        arrayList.add(2, familyList.get(position).getP_Mobile_No());
                        arrayList.add(3, familyList.get(position).getAge());
                        arrayList.add(4, familyList.get(position).getP_Email_Id());
                        arrayList.add(5, familyList.get(position).getP_Gender());
                        arrayList.add(6, userId);
                         if (Global_Variable_Methods.checkinternet(context)) {
                           Intent i = new Intent(context, PatientDashboard.class);
                            Global_Variable_Methods.setRx_list(new ArrayList<>());
                            i.putStringArrayListExtra("patientdetails", arrayList);
                            i.putExtra("cli_id", "");/*Clinic Id*/
                            i.putExtra("cli_name", "");
                            i.putExtra("p_no", familyList.get(position).getP_no());
                            i.putExtra("current_patient", familyList.get(position).getSet_current());

                            startActivity(i);
                        }
                    }
                });


            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ConsentDialogAdapter", "getView()", "None");
            }
            return row;
        }

        public class ViewHolder {

            TextView tv_patient_name, tv_patient_mobile_no;
        }
    }

    /**
     * Consent checkboxes for a clinic. Each tap adds or removes that consent in selectedList,
     * which getSelectedList returns to the caller.
     */
    public class ConsentNameForClinicAdapter extends BaseAdapter {

        Activity context;
        private SharedPreferences PrefsU_Id;

        String userId;
        List<ConsentPojo> consentList;
        private ArrayList<ConsentPojo> selectedList;

        public ConsentNameForClinicAdapter(Activity context, List<ConsentPojo> consentList) {
            this.context = context;
            this.consentList = consentList;
            this.selectedList = new ArrayList();
            PrefsU_Id = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            userId = PrefsU_Id.getString(U_Id, "");
        }

        @Override
        public int getCount() {
            int size = 0;
            try {
                size = consentList.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getCount()", "None");
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            try {
                item = consentList.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "LanguageAdapter", "getItem()", "None");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                final ViewHolder viewHolder;
                if (row == null) {

                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.list_item_patient_consent_name_for_clinic, null);
                    viewHolder.chkbx_consent_name = (CheckBox) row.findViewById(R.id.chkbx_consent_name);
                    row.setTag(R.string.label_ro_tag, viewHolder);
                } else {
                    viewHolder = (ViewHolder) row.getTag(R.string.label_ro_tag);
                }

                viewHolder.chkbx_consent_name.setText(consentList.get(position).getConsent_name());

                final ViewHolder finalViewHolder = viewHolder;
                viewHolder.chkbx_consent_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            // The check state is read after the click has toggled it, so checked
                            // means add and unchecked means remove.
                            if (finalViewHolder.chkbx_consent_name.isChecked()) {
                                selectedList.add(consentList.get(position));
                            } else {
                                selectedList.remove(consentList.get(position));
                            }


                    }
                });

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(context, userId, e, "ConsentDialogAdapter", "getView()", "None");
            }
            return row;
        }

        public ArrayList<ConsentPojo> getSelectedList() {
            return selectedList;
        }

        public class ViewHolder {

            CheckBox chkbx_consent_name;
        }

    }
}
