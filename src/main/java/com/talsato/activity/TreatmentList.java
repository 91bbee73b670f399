/*
 * Shows the doctor's treatment list for one clinic and lets the user edit or delete an entry
 * through a dialog. bindViews reads the user and parent ids from the "MyPrefs" preferences, picks
 * the first clinic stored in the local database and requests the list. onResume and a clinic
 * chosen in ClinicList request it again. Every request goes through GetResponseFromAPI, whose
 * reply returns to sendData with a flag: "treatment_list" rebuilds the adapter, while
 * "treatment_update" (from the dialog's update or delete) also resets the dental chart checkbox.
 * The dialog reads treatmentList by row position, so that list and the adapter are always built
 * from the same parsed reply.
 */
package com.talsato.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.adapter.TreatmentAdapter;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ClinicPojo;
import com.talsato.pojo.TreatmentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click listener, row-click listener and API callback, so every view and request
 * on this screen reports back to this one object.
 */
public class TreatmentList extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {

    String userId;
    CheckBox dentalchart;
    ListView lv;
    String flag1 = "none";
    String treatid = "none";
    /**
     * Holds "y" or "n" to mirror the dental chart checkbox; bindViews and a treatment_update reply
     * both reset it to "n".
     */
    String chart = "";
    TextView chart_text;
    DBHelper myDb; //creating the Database Handler class object
    public List<ClinicPojo> userListclinic;
    private String doc_parent_id;
    private SharedPreferences PrefsU_Id;
    /**
     * Name of the preference file that supplies the "regId" value, sent as "gcm" with update and
     * delete requests.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private TextView textView;
    private ImageView arrow;
    TextView tv_no_data_found;
    private ImageView imageView;
    ImageView iv_add;
    public static String URL1 = null;
    /**
     * Clinic whose treatments are requested. It starts at "0", takes the shared treatment clinic
     * id in bindViews, and later takes the "ids" extra returned by ClinicList.
     */
    private String clinic_id = "0";
    String[] spec;

    /**
     * Last list parsed in sendData; the adapter and the edit dialog both use this same list, so
     * row positions match indexes.
     */
    List<TreatmentPojo> treatmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_treatment_list);
            // bindViews already fetches the list, and Android then calls onResume, which fetches
            // again, so a fresh start sends the list request twice.
            bindViews();
        } catch (Exception e) {
            // userId is still null here if bindViews failed before reading the preferences.
            Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "TreatmentList", "onCreate()", "None");
        }
    }

    public void bindViews() {
        try {
            // The toolbar is stored in a shared static field rather than a local, so other code
            // reading Global_Variable_Methods.mToolbar sees this screen's toolbar.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_addtreatment);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage_patients);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title_patients);
            // The title, the arrow and the logo all route to onClick: the first two open the
            // clinic picker and the logo goes Home.
            textView.setOnClickListener(this);
            arrow = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.iv_patients);
            arrow.setOnClickListener(this);
            imageView.setOnClickListener(this);

            PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            myDb = new DBHelper(this);
            userId = PrefsU_Id.getString("U_Id", "");
            doc_parent_id = PrefsU_Id.getString("ParentId", "");

            Gson gson = new Gson();
            Type type1 = new TypeToken<List<ClinicPojo>>() {
            }.getType();
            String clinics = myDb.getAllClinics(userId);
            // Holds the stored clinic JSON for this user. A null or empty result leaves the shared
            // treatment clinic fields and the title untouched.
            userListclinic = gson.fromJson(clinics, type1);
            if (userListclinic != null && !userListclinic.isEmpty()) {
                // The first stored clinic becomes the default. Backticks in its name are turned
                // into apostrophes for display, e.g. "Dr`s Clinic" becomes "Dr's Clinic".
                Global_Variable_Methods.clinic_idforTreatment = userListclinic.get(0).getCli_id();
                Global_Variable_Methods.clinic_nameforTreatment = userListclinic.get(0).getCli_name().replace("`", "'");

                textView.setText(userListclinic.get(0).getCli_name().replace("`", "'"));
            }
            // Read back from the shared field, so when no clinics are stored the request uses
            // whatever value that field already held.
            clinic_id = Global_Variable_Methods.clinic_idforTreatment;

            chart = "n";

            iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setOnClickListener(this);

            tv_no_data_found = (TextView) findViewById(R.id.tv_no_data_found);

            dentalchart = (CheckBox) findViewById(R.id.addtreatcheck);
            chart_text = (TextView) findViewById(R.id.addtreatchat_text);

            String specialization = PrefsU_Id.getString("Specialization", "");
            // Comma split with no trimming: "Dentist,Ortho" gives ["Dentist","Ortho"] and matches,
            // but "Ortho, Dentist" gives " Dentist" and does not. An empty preference gives [""],
            // so the checkbox keeps its layout visibility.
            spec = specialization.split(",");

            for (int s = 0; s < spec.length; s++) {
                if (spec[s].equalsIgnoreCase("Dentist")) {
                    dentalchart.setVisibility(View.VISIBLE);
                    chart_text.setVisibility(View.VISIBLE);
                }
            }
            dentalchart.setOnClickListener(this);
            lv = (ListView) findViewById(R.id.addtreatlist);
            // The screen always opens with the chart option unchecked and chart set to "n",
            // matching each other.
            dentalchart.setChecked(false);
            chart = "n";

            lv.setOnItemClickListener(this);

            callGetTreatmentsMethod();

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "TreatmentList", "bindViews()()", "None");
        }
    }

    /**
     * Posts the parent id, doc id, clinic id and type "treatment_update" to
     * get_data_informations.php, but tags the reply "treatment_list", so sendData only rebuilds
     * the list. Without a connection only a toast appears and the list keeps its previous
     * contents.
     */
    private void callGetTreatmentsMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(TreatmentList.this)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doc_parent_id", doc_parent_id);
                param.put("doc_id", userId);
                param.put("clinic_id", clinic_id);
                param.put("type", "treatment_update");
                param.put("version", Global_Variable_Methods.version);
                param.put("source", "mobile");
                new GetResponseFromAPI(TreatmentList.this, "get_data_informations.php", param, "treatment_list", true).execute();
            } else {
                Toast.makeText(TreatmentList.this, "Please check internet connection...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            callGetTreatmentsMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every GetResponseFromAPI reply. A reply whose resp_status is not "1" changes nothing
     * on screen; a parse error goes to inserterror.
     */
    @Override
    public void sendData(String response, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resp_status = jsonObject.getString("resp_status");
            // The value is discarded, but getString throws if "resp_message" is missing, so such a
            // reply is logged as an error and not shown.
            jsonObject.getString("resp_message");

            if (resp_status.equalsIgnoreCase("1")) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<TreatmentPojo>>() {
                }.getType();
                if (flag.equalsIgnoreCase("treatment_list")) {
                    // The "treatmentlist" JSON array is re-serialised and read by Gson into
                    // TreatmentPojo objects, replacing the previous list.
                    treatmentList = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(), type);

                    TreatmentAdapter ad = new TreatmentAdapter(TreatmentList.this, treatmentList);
                    lv.setAdapter(ad);

                    // An empty array hides the list and shows the no-data text instead.
                    if (treatmentList.size() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        tv_no_data_found.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        tv_no_data_found.setVisibility(View.VISIBLE);
                    }
                } else if (flag.equalsIgnoreCase("treatment_update")) {
                    treatmentList = gson.fromJson(jsonObject.getJSONArray("treatmentlist").toString(), type);
                    dentalchart.setChecked(false);
                    chart = "n";
                    TreatmentAdapter ad = new TreatmentAdapter(TreatmentList.this, treatmentList);
                    lv.setAdapter(ad);
                    if (treatmentList.size() > 0) {
                        lv.setVisibility(View.VISIBLE);
                        tv_no_data_found.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        tv_no_data_found.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "TreatmentList", "sendData()", "yes");
        }

    }

    //clinic selection callback...
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the clinic picker started from onClick and returns "ids" and "name"; 1234 only
        // changes the clinic id. resultCode is not consulted. When data is null the exception is
        // logged and clinic_id stays as it was.
        if (requestCode == 123 || requestCode == 1234) {
            try {
                clinic_id = data.getExtras().getString("ids");

                if (requestCode == 123) {
                    String name = data.getExtras().getString("name");
                    textView.setText(name);
                }
                // Reloads the treatments for the newly chosen clinic.
                callGetTreatmentsMethod();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "Billings", "onActivityResult()", "None");
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView) {
                Intent intent = new Intent(TreatmentList.this, Home.class);
                startActivity(intent);
                finish();
            }

            // The cached clinic list is passed along so ClinicList can show it; the pick comes
            // back through onActivityResult under code 123.
            if (view == textView || view == arrow) {
                Intent intent = new Intent(TreatmentList.this, ClinicList.class);
                intent.putExtra("isfrom", "Treatment");
                intent.putExtra("clinics", (Serializable) userListclinic);
                startActivityForResult(intent, 123);
            }
            // AddTreatment is started without a result code, so the list refreshes through
            // onResume when the user returns.
            if (view == iv_add) {
                Intent intent = new Intent(TreatmentList.this, AddTreatment.class);
                intent.putExtra("isEdit", "n");
                startActivity(intent);
            }
            // Keeps chart in step with the checkbox after each tap.
            if (view == dentalchart) {
                if (dentalchart.isChecked()) {
                    chart = "y";
                } else if (!dentalchart.isChecked()) {
                    chart = "n";
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "TreatmentList", "onClick()", "None");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // position indexes treatmentList, which is the same list the adapter shows.
            showTreatmentUpdateDialog(position);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(TreatmentList.this, userId, e, "TreatmentList", "onItemClick()", "None");
        }
    }

    /**
     * Builds a new edit dialog for each tapped row, filled from the treatment at that position.
     */
    private void showTreatmentUpdateDialog(final int position) {
        try {
            final Dialog dialog = new Dialog(TreatmentList.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_edit_treatment);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
            tv_name.setText(treatmentList.get(position).getTreatment_name());
            final CheckBox chkbx_chart = (CheckBox) dialog.findViewById(R.id.chkbx_chart);


            // Read again here instead of reusing the spec from bindViews; the same untrimmed,
            // case-insensitive "Dentist" match decides whether the chart option shows.
            String specialization = PrefsU_Id.getString("Specialization", "");
            spec = specialization.split(",");

            final EditText et_fees = (EditText) dialog.findViewById(R.id.et_fees);
            et_fees.setText(treatmentList.get(position).getAmount());

            Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
            Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);

            for (int s = 0; s < spec.length; s++) {
                if (spec[s].equalsIgnoreCase("Dentist")) {
                    chkbx_chart.setVisibility(View.VISIBLE);
                }
            }

            // Only "y" (any case) pre-checks the box; any other value leaves it unchecked.
            if (treatmentList.get(position).getDental_chart().equalsIgnoreCase("y")) {
                chkbx_chart.setChecked(true);
            }

            // A standard treatment that is not editable loses the delete button and the chart
            // toggle, but its fee can still be changed and sent with update.
            if (treatmentList.get(position).getStandard_treatment().equalsIgnoreCase("y") && treatmentList.get(position).getEditable().equalsIgnoreCase("n")) {
                btn_delete.setVisibility(View.GONE);
                chkbx_chart.setEnabled(false);
            }

            // Dismisses first, then posts the update. The reply is tagged "treatment_update", so
            // sendData reloads the list from the server's answer.
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id", userId);
                    param.put("parent_doc_id", doc_parent_id);
                    // The name is sent unchanged from the list, since the dialog shows it only as
                    // text.
                    param.put("treatment_name", treatmentList.get(position).getTreatment_name());
                    param.put("display_clinic_id", clinic_id);
                    // The fee is trimmed, so " 500 " is sent as "500".
                    param.put("amount", et_fees.getText().toString().trim());
                    param.put("dental_chart", chkbx_chart.isChecked() ? "y" : "n");
                    param.put("action", "update");
                    param.put("id", treatmentList.get(position).getId());
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    // regId comes from the PREFERENCES file and is "" when it was never stored.
                    param.put("gcm", getSharedPreferences(PREFERENCES, 0).getString("regId", ""));
                    new GetResponseFromAPI(TreatmentList.this, "treatment_update.php", param, "treatment_update", true).execute();
                }
            });

            // Delete sends only the doctor, treatment id and clinic, without the parent id or the
            // name.
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("doc_id", userId);
                    param.put("id", treatmentList.get(position).getId());
                    param.put("display_clinic_id", clinic_id);
                    param.put("version", Global_Variable_Methods.version);
                    param.put("source", "mobile");
                    param.put("action", "delete");
                    param.put("gcm", getSharedPreferences(PREFERENCES, 0).getString("regId", ""));
                    new GetResponseFromAPI(TreatmentList.this, "treatment_update.php", param, "treatment_update", true).execute();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
