/*
 * Lists the patients that DBHelper returns for the stored user id and clinic ids, shows how many
 * there are, and on the export button turns them into CSV text with a fixed header and one fully
 * quoted row per patient. The text goes out through an ACTION_SEND chooser, so the receiving app
 * decides where it ends up. The toolbar logo and title lead back to Home, and any exception is
 * passed to Global_Variable_Methods.inserterror with the method name.
 */
package com.talsato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.pojo.PatientPojo;

import java.util.ArrayList;

/**
 * Exports the patients stored on the device for the user's clinics (pref "clinicIds") as
 * comma-separated text, handed to any app that accepts shared text (mail, drive, ...).
 */
public class ExportData extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageView;
    private TextView textView, tv_export_count;
    private Button btn_export;
    private String userId = "";
    /**
     * Replaced by the query result in onCreate and read again on every export, so the CSV holds
     * the patients as they were when the screen opened.
     */
    private ArrayList<PatientPojo> patients = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_export_data);
            // mToolbar is a static field shared with the other screens, which overwrite it in
            // their own onCreate, so it only points to this toolbar until another screen starts.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_export_data);
            setSupportActionBar(Global_Variable_Methods.mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            imageView = (ImageView) Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView = (TextView) Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            textView.setText("Export Patient Data");
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            SharedPreferences PrefsU_Id = getSharedPreferences("MyPrefs", 0);
            userId = PrefsU_Id.getString("U_Id", "");
            // Clinic ids are one stored string passed as is; with nothing stored, both arguments
            // are empty strings.
            patients = new DBHelper(this).getPatientsByClinic(userId, PrefsU_Id.getString("clinicIds", ""));

            tv_export_count = (TextView) findViewById(R.id.tv_export_count);
            tv_export_count.setText(patients.size() + " patients");
            btn_export = (Button) findViewById(R.id.btn_export);
            btn_export.setOnClickListener(this);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ExportData.this, userId, e, "ExportData", "onCreate()", "None");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == imageView || view == textView) {
                startActivity(new Intent(ExportData.this, Home.class));
                finish();
            } else if (view == btn_export) {
                if (patients.isEmpty()) {
                    Toast.makeText(this, "No patients to export", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The header columns must stay in the same order as the appends in the loop below,
                // seven per row.
                StringBuilder csv = new StringBuilder("Patient No,Name,Mobile,Age,Gender,Email,Outstanding\n");
                for (PatientPojo p : patients) {
                    csv.append(cell(p.getP_no())).append(',').append(cell(p.getP_Name())).append(',')
                            .append(cell(p.getP_Mobile_No())).append(',').append(cell(p.getAge())).append(',')
                            .append(cell(p.getP_Gender())).append(',').append(cell(p.getP_Email_Id())).append(',')
                            .append(cell(p.getOutstanding_amt())).append('\n');
                }
                // With the plain text type, receivers get the CSV in EXTRA_TEXT rather than as an
                // attached file, and the chooser shows the app list on each export.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, "Patients data");
                send.putExtra(Intent.EXTRA_TEXT, csv.toString());
                startActivity(Intent.createChooser(send, "Export patients"));
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(ExportData.this, userId, e, "ExportData", "onClick()", "None");
        }
    }

    /**
     * Quotes a value for CSV: null becomes empty and inner quotes are doubled.
     */
    private static String cell(String value) {
        // Every value is wrapped in quotes, so commas and line breaks inside it stay in one cell;
        // for example a"b becomes "a""b", and null becomes "".
        return "\"" + (value == null ? "" : value.replace("\"", "\"\"")) + "\"";
    }
}
