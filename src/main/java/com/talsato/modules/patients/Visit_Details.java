package com.talsato.modules.patients;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicList;
import com.talsato.activity.Home;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.view.ExpandableHeightGridView;
import com.talsato.view.ImagePicker;
import com.talsato.view.Now;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a visit for a patient: clinic, date, treatment, fees, remark and attachments. Attachments
 * picked before the visit exists are kept in the static lists that NewCustomGrid shows, and are
 * uploaded under the new visit id once the server returns it. Returns RESULT_OK to its caller
 * (request code 122). "patientdetails" is read by position: 0 id, 1 name, 2 mobile, 7 clinic id.
 */
public class Visit_Details extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {

    /** Parallel attachment lists, one slot per attachment at the same index (see NewCustomGrid). */
    public static ArrayList<Bitmap> arraylist_attach_bitmap;
    public static ArrayList<String> arraylist_imagename, arraylist_imagename_full, arraylist_attach, arraylist_id;
    /** Non-zero while an attachment is shown enlarged in iv_imageview_visits; Back closes it. */
    public static int fullimage = 0;
    public static int attach_count = 0;
    public static LinearLayout li, ll_buttons;
    public static ImageView iv_imageview_visits;
    /** Server id of the visit; "" until it is saved. */
    public static String visit_id = "";
    /** "true" once the attachments changed. */
    public static String imageFlag = "false";
    public static NewCustomGrid adapter1;
    public static ExpandableHeightGridView gridview;
    static String userId = "";

    private SharedPreferences PrefsU_Id;
    private String p_id = "", app_id = "", cli_id = "";
    private ArrayList<ClinicPojo> userListclinic;
    private ImageView imageView;
    private TextView title, tv_clinic, dp_date;
    private EditText et_treatment, et_fees, et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_visit_details_form);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_visit_details);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Add Visit");
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            userListclinic = new Gson().fromJson(new DBHelper(this).getAllClinics(userId), new TypeToken<ArrayList<ClinicPojo>>() {
            }.getType());

            arraylist_attach_bitmap = new ArrayList<>();
            arraylist_imagename = new ArrayList<>();
            arraylist_imagename_full = new ArrayList<>();
            arraylist_attach = new ArrayList<>();
            arraylist_id = new ArrayList<>();
            attach_count = 0;
            fullimage = 0;
            visit_id = "";
            imageFlag = "false";

            li = (LinearLayout) findViewById(R.id.ll_visit_form);
            ll_buttons = (LinearLayout) findViewById(R.id.ll_visit_buttons);
            iv_imageview_visits = (ImageView) findViewById(R.id.iv_visit_full_image);
            gridview = (ExpandableHeightGridView) findViewById(R.id.gv_visit_attachments);
            gridview.setExpanded(true);
            tv_clinic = (TextView) findViewById(R.id.tv_visit_clinic);
            tv_clinic.setOnClickListener(this);
            dp_date = (TextView) findViewById(R.id.dp_visit_date);
            dp_date.setText(Global_Variable_Methods.Date1(Global_Variable_Methods.CurrentDate()));
            et_treatment = (EditText) findViewById(R.id.et_visit_treatment);
            et_fees = (EditText) findViewById(R.id.et_visit_fees);
            et_remark = (EditText) findViewById(R.id.et_visit_remark);

            ArrayList<String> details = getIntent().getStringArrayListExtra("patientdetails");
            p_id = getIntent().getStringExtra("p_id");
            app_id = getIntent().getStringExtra("app_id");
            cli_id = getIntent().getStringExtra("cli_id");
            if (TextUtils.isEmpty(cli_id) && details.size() > 7) {
                cli_id = details.get(7);
            }
            if (TextUtils.isEmpty(cli_id)) {
                cli_id = PrefsU_Id.getString("defaultclinicid", "");
            }
            // A patient list filter can hand over several clinics; the visit takes the first.
            cli_id = cli_id.split(",")[0].trim();
            tv_clinic.setText(PrefsU_Id.getString("defaultclinicname", "Select Clinic"));
            for (ClinicPojo c : userListclinic) {
                if (c.getCli_id().equalsIgnoreCase(cli_id)) {
                    tv_clinic.setText(c.getCli_name().replace("`", "'"));
                }
            }
            ((TextView) findViewById(R.id.tv_visit_patient)).setText(details.get(1) + "  " + details.get(2)
                    + (TextUtils.isEmpty(getIntent().getStringExtra("p_no")) ? "" : "  No. " + getIntent().getStringExtra("p_no")));
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "onCreate()", "None");
        }
    }

    public void addAttachment(View view) {
        startActivityForResult(ImagePicker.getPickImageIntent(this), 12345);
    }

    public void saveVisit(View view) {
        try {
            if (TextUtils.isEmpty(cli_id)) {
                Toast.makeText(this, "Please select clinic", Toast.LENGTH_SHORT).show();
            } else if (Global_Variable_Methods.checkinternet(this)) {
                HashMap<String, String> param = new HashMap<>();
                param.put("action", "add");
                param.put("doc_id", userId);
                param.put("doc_parent_id", PrefsU_Id.getString("ParentId", ""));
                param.put("p_id", p_id);
                param.put("clinic_id", cli_id);
                param.put("app_id", app_id == null ? "" : app_id);
                param.put("visit_date", Global_Variable_Methods.Date(dp_date.getText().toString()));
                param.put("pv_treatment", et_treatment.getText().toString().trim());
                param.put("pv_professional_fees", TextUtils.isEmpty(et_fees.getText().toString().trim()) ? "0" : et_fees.getText().toString().trim());
                param.put("pv_remark", et_remark.getText().toString().trim().replaceAll("\n", "@1(2*3x@y*@z"));
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                new GetResponseFromAPI(this, "visit_update.php", param, "add", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "saveVisit()", "None");
        }
    }

    /**
     * Adds ("add", id "0") or deletes (id = image id) one attachment of a saved visit. Before the
     * visit is saved nothing is on the server, so nothing is sent.
     */
    public static void callImageUploadMethodNew(Activity activity, String action, String id, String visit_id, String base64, String imagename) {
        try {
            if (TextUtils.isEmpty(visit_id)) {
                return;
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("visit_id", visit_id);
            param.put("base64", base64);
            param.put("imagename", imagename);
            param.put("image_id", id);
            param.put("doc_id", userId);
            param.put("source", "mobile");
            param.put("action", action);
            new GetResponseFromAPI(activity, "imgupload_visit_attachment_single.php", param, "attachment", false).execute();
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(activity, userId, e, "Visit_Details", "callImageUploadMethodNew()", "None");
        }
    }

    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (flag.equalsIgnoreCase("add")) {
                if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                    visit_id = jsonObject.getString("pv_id");
                    for (int i = 0; i < arraylist_id.size(); i++) {
                        callImageUploadMethodNew(this, "add", "0", visit_id, arraylist_attach.get(i), arraylist_imagename.get(i));
                    }
                    Toast.makeText(this, "Visit added successfully", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "sendData()", "yes");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 12345 && resultCode == RESULT_OK) {
                Bitmap photo = ImagePicker.getImageBitmapFromResult(this, resultCode, data);
                if (photo != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                    String name = "Cam" + Now.now_image() + ".jpg";
                    arraylist_attach_bitmap.add(photo);
                    arraylist_attach.add(android.util.Base64.encodeToString(bao.toByteArray(), android.util.Base64.NO_WRAP));
                    arraylist_imagename.add(name);
                    arraylist_imagename_full.add(name);
                    arraylist_id.add("0");
                    attach_count = attach_count + 1;
                    imageFlag = "true";
                    adapter1 = new NewCustomGrid(this, arraylist_imagename, visit_id);
                    gridview.setAdapter(adapter1);
                }
            } else if (requestCode == 123 && resultCode == RESULT_OK) {
                // ClinicList ("AddVisit") returns the picked clinic.
                cli_id = data.getStringExtra("ids");
                tv_clinic.setText(data.getStringExtra("name"));
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, userId, e, "Visit_Details", "onActivityResult()", "None");
        }
    }

    @Override
    public void onBackPressed() {
        if (fullimage == 0) {
            super.onBackPressed();
        } else {
            fullimage = 0;
            iv_imageview_visits.setVisibility(View.GONE);
            li.setVisibility(View.VISIBLE);
            ll_buttons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imageView || v == title) {
            startActivity(new Intent(this, Home.class));
            finish();
        } else if (v == tv_clinic) {
            Intent intent = new Intent(this, ClinicList.class);
            intent.putExtra("isfrom", "AddVisit");
            intent.putExtra("clinics", userListclinic);
            startActivityForResult(intent, 123);
        }
    }
}
