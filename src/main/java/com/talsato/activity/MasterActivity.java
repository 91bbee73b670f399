/*
 * Shows a menu of master-data screens. Each public handler that takes a View opens one screen with
 * an explicit Intent, and a tap on the toolbar logo or title goes back to Home. onCreate inflates
 * the layout and then calls bindViews, which reads the stored user id and sets the toolbar kept in
 * Global_Variable_Methods.mToolbar as the action bar. In the shown code the user id is used only
 * to tag failures reported through Global_Variable_Methods.inserterror.
 */
package com.talsato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Kept as fields so onClick can tell which toolbar view was tapped by comparing references.
     */
    private ImageView imageView;
    private TextView textView;
    Button groups, treatment, btn_prescription_remarks;
    private SharedPreferences PrefsU_Id;
    /**
     * Starts empty so an error report made before bindViews reads the preference still passes a
     * non-null id.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_master);
            bindViews();
        }
        catch (Exception e)
        {
            // If inflation fails, bindViews never runs, so the report carries the empty user id.
            Global_Variable_Methods.inserterror(MasterActivity.this, userId,e, "Settings", "onCreate()", "None");
            return;
        }

    }

    @SuppressLint("CutPasteId")
    public void bindViews()
    {
        try
        {
            PrefsU_Id = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // A missing "U_Id" key yields the empty string, not null.
            userId = PrefsU_Id.getString("U_Id", "");
            // The toolbar goes into a static field of Global_Variable_Methods, so the last
            // activity to bind it owns that shared reference.
            Global_Variable_Methods.mToolbar =  findViewById(R.id.toolbar_first);
            setSupportActionBar(Global_Variable_Methods.mToolbar);

            // setSupportActionBar has just run, so an action bar exists here. Hiding the home icon
            // and the default title leaves only the custom logo and title views inside the
            // toolbar.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // initialize views
            imageView =  Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            textView =  Global_Variable_Methods.mToolbar.findViewById(R.id.title);

            textView.setText("Masters");

            // add listeners
            imageView.setOnClickListener(this);
            textView.setOnClickListener(this);

            groups =  findViewById(R.id.group);

            treatment =  findViewById(R.id.docfirsttreatments);

            btn_prescription_remarks =  findViewById(R.id.btn_prescription_remarks);
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(MasterActivity.this, userId,e, "Settings", "bindViews()", "None");
            return;
        }

    }

    /**
     * The public void method taking a View has the shape a layout onClick attribute needs. It
     * opens the group screen and leaves this one on the back stack.
     */
    public void group(View view)
    {
        try {

            final Intent i = new Intent(this, AddGroup.class);
            startActivity(i);
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(MasterActivity.this, userId,e, "Settings", "treatment()", "None");
            return;
        }
    }

    public void treatment(View view)
    {
        try {

            final Intent i = new Intent(this, TreatmentList.class);
            startActivity(i);
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(MasterActivity.this, userId,e, "Settings", "treatment()", "None");
            return;
        }
    }

    @Override
    public void onClick(View v) {
        try

        {
            // Only these two views register this listener. The reference check keeps any other
            // view from causing navigation.
            if (v == imageView || v == textView) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                // Finishing here keeps a Back press from Home from returning to this menu.
                finish();
            }
        }
        catch (Exception e)
        {
            Global_Variable_Methods.inserterror(MasterActivity.this, userId,e, "Settings", "onClick()", "None");
            return;
        }
    }

    /**
     * Unlike group and treatment, failures in this and the handlers below are only printed, not
     * passed to inserterror.
     */
    public void prescription_remarks(View v) {
        try

        {
            Intent i = new Intent(this, PrescriptionRemarksActivity.class);
            startActivity(i);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void investigation_suggested(View v) {
        try

        {
            Intent i = new Intent(this, InvestigationMasterActivity.class);
            startActivity(i);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void consent_forms(View v) {
        try

        {
            Intent i = new Intent(this, ConsentFormMasterActivity.class);
            startActivity(i);


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void complaints(View v) {
        try

        {
            Intent i = new Intent(this, ComplaintMasterActivity.class);
            startActivity(i);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void observations(View v) {
        try

        {
            Intent i = new Intent(this, ObservationMasterActivity.class);
            startActivity(i);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public void diagnosis(View v) {
        try

        {
            Intent i = new Intent(this, DiagnosisMasterActivity.class);
            startActivity(i);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}
