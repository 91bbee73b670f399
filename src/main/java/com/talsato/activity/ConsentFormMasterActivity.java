/*
 * Lists the logged-in user's consent forms and opens AddConsentFormActivity to edit one or create
 * a new one. The list comes first from a consent_form_update.php "select" request in onCreate, and
 * later from the list the editor returns. Both paths go through showList, which keeps consent_list
 * and the rows in the same order, so a tapped position maps to its form. The editor is started for
 * result under CONSENT_FORM_REQUEST; any result other than RESULT_OK leaves the list as it is.
 */
package com.talsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.pojo.ConsentPojo;
import com.talsato.view.OnDataSendToActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The consent forms master list (MasterActivity.consent_forms). A row opens AddConsentFormActivity
 * to edit that form, "Add" opens it for a new one; both hand back the refreshed "consent_list".
 */
public class ConsentFormMasterActivity extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the editor, checked in onActivityResult so that only its results refresh
     * the list.
     */
    private static final int CONSENT_FORM_REQUEST = 125;

    private ImageView imageView;
    private TextView textView;
    private ListView lv_consent_forms;
    private Button btn_add_consent;
    private String login_doc_id = "";
    private List<ConsentPojo> consent_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_consent_form_master);
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_consent_form_master);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Consent Forms");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            login_doc_id = PrefsU_Id.getString("U_Id", "");
            lv_consent_forms = (ListView) findViewById(R.id.lv_consent_forms);
            lv_consent_forms.setOnItemClickListener(this);
            btn_add_consent = (Button) findViewById(R.id.btn_add_consent);
            btn_add_consent.setOnClickListener(this);

            HashMap<String, String> param = new HashMap<>();
            param.put("doc_id", login_doc_id);
            param.put("action", "select");
            param.put("source", "mobile");
            if (Global_Variable_Methods.checkinternet(this)) {
                new GetResponseFromAPI(this, "consent_form_update.php", param, "consent_form_update", true).execute();
            } else {
                Toast.makeText(this, "Please check internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "ConsentFormMasterActivity", "onCreate()", "None");
        }
    }

    /**
     * One row per form: its name, then its clinics one per line (the server joins them with "|").
     */
    private void showList(List<ConsentPojo> list) {
        // A null list becomes empty, so the row loop and later onItemClick lookups never run on
        // null.
        consent_list = list == null ? new ArrayList<ConsentPojo>() : list;
        List<String> rows = new ArrayList<>();
        for (ConsentPojo consent : consent_list) {
            // A form without clinics gets no extra lines. Example: " A|B " is trimmed to "A|B" and
            // becomes "\nA\nB", so the row shows the name with A and B under it.
            String clinics = consent.getClinic_name() == null ? "" : "\n" + consent.getClinic_name().trim().replace("|", "\n");
            rows.add(consent.getConsent_name() + clinics);
        }
        lv_consent_forms.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(this, AddConsentFormActivity.class);
        intent.putExtra("isEdit", "y");
        // The position indexes consent_list directly, which is valid because showList built the
        // rows from that list in order.
        intent.putExtra("consent_detail", consent_list.get(position));
        startActivityForResult(intent, CONSENT_FORM_REQUEST);
    }

    @Override
    public void onClick(View view) {
        if (view == imageView || view == textView) {
            startActivity(new Intent(this, Home.class));
            finish();
        } else if (view == btn_add_consent) {
            Intent intent = new Intent(this, AddConsentFormActivity.class);
            // "n" opens the editor empty, for a new form.
            intent.putExtra("isEdit", "n");
            startActivityForResult(intent, CONSENT_FORM_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The refreshed list is read only for this request code with RESULT_OK, so backing out
            // of the editor keeps the current rows.
            if (requestCode == CONSENT_FORM_REQUEST && resultCode == RESULT_OK) {
                showList((List<ConsentPojo>) data.getSerializableExtra("consent_list"));
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "ConsentFormMasterActivity", "onActivityResult()", "None");
        }
    }

    @Override
    public void sendData(String data, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // On a failed status the server message is shown and the current list stays.
            if (jsonObject.getString("resp_status").equalsIgnoreCase("1")) {
                showList((List<ConsentPojo>) new Gson().fromJson(jsonObject.getJSONArray("consent_list").toString(),
                        new TypeToken<List<ConsentPojo>>() {
                        }.getType()));
            } else {
                Toast.makeText(this, jsonObject.getString("resp_message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, login_doc_id, e, "ConsentFormMasterActivity", "sendData()", "yes");
        }
    }
}
