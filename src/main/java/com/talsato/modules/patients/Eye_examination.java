/*
 * Presents an eye-examination form and returns what the user entered to the activity that started
 * it. The form has 41 text fields and seven checkboxes, split into six sections that expand and
 * collapse like an accordion. On creation the views are bound, and any earlier findings passed in
 * the launch intent under "observation_list" are written back into them. On submit, each non-empty
 * field and each ticked box is copied into a new map under the same keys, and that map is returned
 * as the "observation" extra. Tapping the toolbar logo or title opens Home instead.
 */
package com.talsato.modules.patients;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.Home;
import com.talsato.global.Global_Variable_Methods;

import java.util.HashMap;

/**
 * Activity and click listener in one object: the toolbar logo, the title and the submit button all
 * send their taps to onClick, while the six public section methods switch the collapsible panels.
 */
public class Eye_examination extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageView;
    /**
     * One EditText per recorded value. Each is bound in bindViews, filled in setupObservation and
     * read back in getObservations, so renaming a field or its key means changing all three
     * places.
     */
    private EditText vis_fc, vis_pl, ref_r_sph, ref_r_cyl, ref_r_axis, ref_l_sph, ref_l_cyl, ref_l_axis, cor_r_dist_sph, cor_r_dist_cyl, cor_r_dist_axis,
            cor_r_dist_va, cor_r_near_cyl, cor_r_near_sph, cor_r_near_axis, et_righteye_near_va, cor_l_dist_sph, cor_l_dist_cyl,
            cor_l_dist_axis, abccor_l_dist_va, cor_l_near_sph, cor_l_near_cyl, cor_l_near_axis, cor_l_near_va, iop_r, iop_l, inv_r_eye, inv_l_eye,
            inv_r_conjuctiva, inv_l_conjuctiva, inv_r_cornea, inv_l_cornea, inv_r_pupil, inv_l_pupil, inv_r_iris, inv_l_iris, inv_r_lens, inv_l_lens,
            inv_r_elids, inv_l_elids, fundus;
    /**
     * The title TextView sits in the toolbar, and the other six are the section headers. Each
     * header label starts with "+" when its panel is collapsed and "-" when it is expanded.
     */
    private TextView title, tv_vision,tv_refraction,tv_correction,tv_intraocular_pressure,tv_investigation,tv_fundus;
    /**
     * Panels that hold each section's inputs, shown or hidden with View.VISIBLE and View.GONE.
     */
    private LinearLayout ll_vision,ll_refraction,ll_correction,ll_intraocular_pressure,ll_investigation,ll_fundus;
    /**
     * Per-section toggle flags: 1 means the section is collapsed and the next tap opens it, 2
     * means it is open and the next tap closes it. visiblity_gone resets every flag to 1, so at
     * most one flag is ever 2.
     */
    private int vision_click=1,refraction_click=1,correction_click=1,intraocular_pressure_click=1,investigation_click=1,fundus_click=1;
    /**
     * Seven vision checkboxes. Each is stored under a key built from "v" plus the digits in the
     * field name, for example checkBox60 under "v660" and checkBox9 under "v69".
     */
    private CheckBox checkBox60, checkBox36, checkBox24, checkBox18, checkBox12, checkBox9, checkBox6;
    /**
     * Holds the prefill map read from the launch intent. It starts empty and is replaced, possibly
     * by null, in setupObservation.
     */
    HashMap<String, String> observation_list = new HashMap<>();
    private Button btn_submit_eye_examination;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs outside the try, so only layout inflation and view binding are
        // guarded.
        super.onCreate(savedInstanceState);
        try {
            // The layout must be inflated before bindViews, because every findViewById call there
            // looks inside this content view.
            setContentView(R.layout.activity_eye_examination);
            bindViews();
        } catch (Exception e) {
            // Failures are passed to the shared error helper, tagged with the class and method
            // name.
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "onCreate()", "None");
        }
    }

    private void bindViews() {
        try {
            // Stores this screen's toolbar in a static field shared through
            // Global_Variable_Methods, then looks up the logo and title inside that toolbar.
            Global_Variable_Methods.mToolbar = (Toolbar) findViewById(R.id.toolbar_report_home);

            imageView = Global_Variable_Methods.mToolbar.findViewById(R.id.logoimage);
            title = Global_Variable_Methods.mToolbar.findViewById(R.id.title);
            title.setText("Eye Observation");

            // The logo and title share this activity's onClick, which treats a tap on either one
            // as a request to go to Home.
            imageView.setOnClickListener(this);
            title.setOnClickListener(this);

            // Section header labels, which the six toggle methods relabel.
            tv_vision =  findViewById(R.id.tv_vision);
            tv_refraction =  findViewById(R.id.tv_refraction);
            tv_correction =  findViewById(R.id.tv_correction);
            tv_intraocular_pressure =  findViewById(R.id.tv_intraocular_pressure);
            tv_investigation =  findViewById(R.id.tv_investigation);
            tv_fundus =  findViewById(R.id.tv_fundus);

            // Section panels, which the toggle methods show or hide as a group.
            ll_vision =  findViewById(R.id.ll_vision);
            ll_refraction =  findViewById(R.id.ll_refraction);
            ll_correction =  findViewById(R.id.ll_correction);
            ll_intraocular_pressure =  findViewById(R.id.ll_intraocular_pressure);
            ll_investigation =  findViewById(R.id.ll_investigation);
            ll_fundus =  findViewById(R.id.ll_fundus);

            // Binds each input to its layout id. The field names follow the keys used in the
            // observation map rather than the view ids.
            vis_fc = findViewById(R.id.et_finger_counting);
            vis_pl = findViewById(R.id.et_pl_pr);
            ref_r_sph = findViewById(R.id.et_righteye_sph);
            ref_r_cyl = findViewById(R.id.et_righteye_cyl);
            ref_r_axis = findViewById(R.id.et_righteye_axis);
            ref_l_sph = findViewById(R.id.et_lefteye_sph);
            ref_l_cyl = findViewById(R.id.et_lefteye_cyl);
            ref_l_axis = findViewById(R.id.et_lefteye_axis);
            cor_r_dist_sph = findViewById(R.id.et_righteye_dist_sph);
            cor_r_dist_cyl = findViewById(R.id.et_righteye_dist_cyl);
            cor_r_dist_axis = findViewById(R.id.et_righteye_dist_axis);
            cor_r_dist_va = findViewById(R.id.et_righteye_dist_va);
            cor_r_near_cyl = findViewById(R.id.et_righteye_near_cyl);
            cor_r_near_sph = findViewById(R.id.et_righteye_near_sph);
            cor_r_near_axis = findViewById(R.id.et_righteye_near_axis);
            // This field keeps the view-id style name, but its map key is still "cor_r_near_va" in
            // both setupObservation and getObservations.
            et_righteye_near_va = findViewById(R.id.et_righteye_near_va);
            cor_l_dist_sph = findViewById(R.id.et_lefteye_dist_sph);
            cor_l_dist_cyl = findViewById(R.id.et_lefteye_dist_cyl);
            cor_l_dist_axis = findViewById(R.id.et_lefteye_dist_axis);
            // Its map key is "abccor_l_dist_va", exactly as the field is named, and both reading
            // and writing use that key.
            abccor_l_dist_va = findViewById(R.id.et_lefteye_dist_va);
            cor_l_near_sph = findViewById(R.id.et_lefteye_near_sph);
            cor_l_near_cyl = findViewById(R.id.et_lefteye_near_cyl);
            cor_l_near_axis = findViewById(R.id.et_lefteye_near_axis);
            cor_l_near_va = findViewById(R.id.et_lefteye_near_va);
            iop_r = findViewById(R.id.et_righteye_mmhg);
            iop_l = findViewById(R.id.et_lefteye_mmhg);
            inv_r_eye = findViewById(R.id.et_righteye_eye);
            inv_l_eye = findViewById(R.id.et_lefteye_eye);
            inv_r_conjuctiva = findViewById(R.id.et_righteye_conjuctiva);
            inv_l_conjuctiva = findViewById(R.id.et_lefteye_conjuctiva);
            inv_r_cornea = findViewById(R.id.et_righteye_cornea);
            inv_l_cornea = findViewById(R.id.et_lefteye_cornea);
            inv_r_pupil = findViewById(R.id.et_righteye_pupil);
            inv_l_pupil = findViewById(R.id.et_lefteye_pupil);
            inv_r_iris = findViewById(R.id.et_righteye_irispattern);
            inv_l_iris = findViewById(R.id.et_lefteye_irispattern);
            inv_r_lens = findViewById(R.id.et_righteye_lens);
            inv_l_lens = findViewById(R.id.et_lefteye_lens);
            inv_r_elids = findViewById(R.id.et_righteye_eyelids);
            inv_l_elids = findViewById(R.id.et_lefteye_eyelids);
            fundus = findViewById(R.id.et_fundus);
            checkBox60 = findViewById(R.id.chbk_60);
            checkBox36 = findViewById(R.id.chbk_36);
            checkBox24 = findViewById(R.id.chbk_24);
            checkBox18 = findViewById(R.id.chbk_18);
            checkBox12 = findViewById(R.id.chbk_12);
            checkBox9 = findViewById(R.id.chbk_9);
            checkBox6 = findViewById(R.id.chbk_6);

            btn_submit_eye_examination = findViewById(R.id.btn_submit_eye_examination);
            // Only the submit button is wired in code. The section headers reach their toggle
            // methods through the public View-taking methods below.
            btn_submit_eye_examination.setOnClickListener(this);

            // Prefill has to come last, because it writes into the fields bound above. Any
            // exception during binding skips it and leaves the form empty.
            setupObservation();
        } catch (Exception e) {
            // Unlike onCreate, binding failures are only printed and not sent to the error helper.
            e.printStackTrace();
        }
    }

    /**
     * Copies values from the launch intent's map into the form. Each key is applied only if it is
     * present, so missing keys leave the layout's default text or check state untouched.
     */
    private void setupObservation() {
        try {
            // The cast is unchecked. If the intent has no extras, getExtras() returns null and the
            // call throws. If the extra is not a HashMap, the cast throws. In both cases the catch
            // below leaves the form blank.
            observation_list = (HashMap<String, String>) getIntent().getExtras().getSerializable("observation_list");
            // A missing "observation_list" extra makes getSerializable return null, which is
            // skipped here, so a fresh form opens empty.
            if (observation_list != null) {
                if (observation_list.containsKey("vis_fc")) {
                    vis_fc.setText(observation_list.get("vis_fc"));
                }
                if (observation_list.containsKey("vis_pl")) {
                    vis_pl.setText(observation_list.get("vis_pl"));
                }
                if (observation_list.containsKey("ref_r_sph")) {
                    ref_r_sph.setText(observation_list.get("ref_r_sph"));
                }
                if (observation_list.containsKey("ref_r_cyl")) {
                    ref_r_cyl.setText(observation_list.get("ref_r_cyl"));
                }
                if (observation_list.containsKey("ref_r_axis")) {
                    ref_r_axis.setText(observation_list.get("ref_r_axis"));
                }
                if (observation_list.containsKey("ref_l_sph")) {
                    ref_l_sph.setText(observation_list.get("ref_l_sph"));
                }
                if (observation_list.containsKey("ref_l_cyl")) {
                    ref_l_cyl.setText(observation_list.get("ref_l_cyl"));
                }
                if (observation_list.containsKey("ref_l_axis")) {
                    ref_l_axis.setText(observation_list.get("ref_l_axis"));
                }
                if (observation_list.containsKey("cor_r_dist_sph")) {
                    cor_r_dist_sph.setText(observation_list.get("cor_r_dist_sph"));
                }
                if (observation_list.containsKey("cor_r_dist_cyl")) {
                    cor_r_dist_cyl.setText(observation_list.get("cor_r_dist_cyl"));
                }
                if (observation_list.containsKey("cor_r_dist_axis")) {
                    cor_r_dist_axis.setText(observation_list.get("cor_r_dist_axis"));
                }
                if (observation_list.containsKey("cor_r_dist_va")) {
                    cor_r_dist_va.setText(observation_list.get("cor_r_dist_va"));
                }
                if (observation_list.containsKey("cor_r_near_cyl")) {
                    cor_r_near_cyl.setText(observation_list.get("cor_r_near_cyl"));
                }
                if (observation_list.containsKey("cor_r_near_sph")) {
                    cor_r_near_sph.setText(observation_list.get("cor_r_near_sph"));
                }
                if (observation_list.containsKey("cor_r_near_axis")) {
                    cor_r_near_axis.setText(observation_list.get("cor_r_near_axis"));
                }
                // The map key and the field name differ here: "cor_r_near_va" fills
                // et_righteye_near_va.
                if (observation_list.containsKey("cor_r_near_va")) {
                    et_righteye_near_va.setText(observation_list.get("cor_r_near_va"));
                }
                if (observation_list.containsKey("cor_l_dist_sph")) {
                    cor_l_dist_sph.setText(observation_list.get("cor_l_dist_sph"));
                }
                if (observation_list.containsKey("cor_l_dist_cyl")) {
                    cor_l_dist_cyl.setText(observation_list.get("cor_l_dist_cyl"));
                }
                if (observation_list.containsKey("cor_l_dist_axis")) {
                    cor_l_dist_axis.setText(observation_list.get("cor_l_dist_axis"));
                }
                // This key is "abccor_l_dist_va", matching the field name and the key written on
                // submit.
                if (observation_list.containsKey("abccor_l_dist_va")) {
                    abccor_l_dist_va.setText(observation_list.get("abccor_l_dist_va"));
                }
                if (observation_list.containsKey("cor_l_near_sph")) {
                    cor_l_near_sph.setText(observation_list.get("cor_l_near_sph"));
                }
                if (observation_list.containsKey("cor_l_near_cyl")) {
                    cor_l_near_cyl.setText(observation_list.get("cor_l_near_cyl"));
                }
                if (observation_list.containsKey("cor_l_near_axis")) {
                    cor_l_near_axis.setText(observation_list.get("cor_l_near_axis"));
                }
                if (observation_list.containsKey("cor_l_near_va")) {
                    cor_l_near_va.setText(observation_list.get("cor_l_near_va"));
                }
                if (observation_list.containsKey("iop_r")) {
                    iop_r.setText(observation_list.get("iop_r"));
                }
                if (observation_list.containsKey("iop_l")) {
                    iop_l.setText(observation_list.get("iop_l"));
                }
                if (observation_list.containsKey("inv_r_eye")) {
                    inv_r_eye.setText(observation_list.get("inv_r_eye"));
                }
                if (observation_list.containsKey("inv_l_eye")) {
                    inv_l_eye.setText(observation_list.get("inv_l_eye"));
                }
                if (observation_list.containsKey("inv_r_conjuctiva")) {
                    inv_r_conjuctiva.setText(observation_list.get("inv_r_conjuctiva"));
                }
                if (observation_list.containsKey("inv_l_conjuctiva")) {
                    inv_l_conjuctiva.setText(observation_list.get("inv_l_conjuctiva"));
                }
                if (observation_list.containsKey("inv_r_cornea")) {
                    inv_r_cornea.setText(observation_list.get("inv_r_cornea"));
                }
                if (observation_list.containsKey("inv_l_cornea")) {
                    inv_l_cornea.setText(observation_list.get("inv_l_cornea"));
                }
                if (observation_list.containsKey("inv_r_pupil")) {
                    inv_r_pupil.setText(observation_list.get("inv_r_pupil"));
                }
                if (observation_list.containsKey("inv_l_pupil")) {
                    inv_l_pupil.setText(observation_list.get("inv_l_pupil"));
                }
                if (observation_list.containsKey("inv_r_iris")) {
                    inv_r_iris.setText(observation_list.get("inv_r_iris"));
                }
                if (observation_list.containsKey("inv_l_iris")) {
                    inv_l_iris.setText(observation_list.get("inv_l_iris"));
                }
                if (observation_list.containsKey("inv_r_lens")) {
                    inv_r_lens.setText(observation_list.get("inv_r_lens"));
                }
                if (observation_list.containsKey("inv_l_lens")) {
                    inv_l_lens.setText(observation_list.get("inv_l_lens"));
                }
                if (observation_list.containsKey("inv_r_elids")) {
                    inv_r_elids.setText(observation_list.get("inv_r_elids"));
                }
                if (observation_list.containsKey("inv_l_elids")) {
                    inv_l_elids.setText(observation_list.get("inv_l_elids"));
                }
                if (observation_list.containsKey("fundus")) {
                    fundus.setText(observation_list.get("fundus"));
                }
                // Boxes are only ever ticked here, never unticked. The value is compared
                // case-insensitively, so "y" or "Y" ticks the box and anything else leaves it as
                // laid out. A key that is present but mapped to null throws inside the shared try,
                // so the boxes after it stay unset.
                if (observation_list.containsKey("v660") && observation_list.get("v660").equalsIgnoreCase("y")) {
                    checkBox60.setChecked(true);
                }
                if (observation_list.containsKey("v636") && observation_list.get("v636").equalsIgnoreCase("y")) {
                    checkBox36.setChecked(true);
                }
                if (observation_list.containsKey("v624") && observation_list.get("v624").equalsIgnoreCase("y")) {
                    checkBox24.setChecked(true);
                }
                if (observation_list.containsKey("v618") && observation_list.get("v618").equalsIgnoreCase("y")) {
                    checkBox18.setChecked(true);
                }
                if (observation_list.containsKey("v612") && observation_list.get("v612").equalsIgnoreCase("y")) {
                    checkBox12.setChecked(true);
                }
                if (observation_list.containsKey("v69") && observation_list.get("v69").equalsIgnoreCase("y")) {
                    checkBox9.setChecked(true);
                }
                if (observation_list.containsKey("v66") && observation_list.get("v66").equalsIgnoreCase("y")) {
                    checkBox6.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the Vision section. For example, if Vision is closed (flag 1), the method collapses
     * everything, relabels the header " - Vision", shows its panel and sets the flag to 2. If
     * Vision is open (flag 2), visiblity_gone alone closes it and resets the flag to 1.
     */
    public void vision(View view) {
        try {
            // Opening a section first calls visiblity_gone, so any other open section closes and
            // only this one is expanded afterwards.
            if(vision_click==1) {
                visiblity_gone();
                tv_vision.setText(" - Vision");
                ll_vision.setVisibility(View.VISIBLE);
                // This must be set after visiblity_gone, which would otherwise reset it back to 1.
                vision_click=2;
            } else {
                // The open-to-closed case needs no extra work, because visiblity_gone restores the
                // "+" label, hides the panel and resets this flag.
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "vision()", "None");
        }
    }

    /**
     * Same accordion toggle as vision, for the Refraction panel. Opening Refraction while Vision
     * is open closes Vision first, because every flag except this one is still 1.
     */
    public void refraction(View view) {
        try {
            if(refraction_click==1) {
                visiblity_gone();
                tv_refraction.setText(" - Refraction");
                ll_refraction.setVisibility(View.VISIBLE);
                refraction_click=2;
            } else {
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "refraction()", "None");
        }
    }

    /**
     * Same accordion toggle, for the Correction panel and its flag.
     */
    public void correction(View view) {
        try {
            if(correction_click==1) {
                visiblity_gone();
                tv_correction.setText(" - Correction");
                ll_correction.setVisibility(View.VISIBLE);
                correction_click=2;
            } else {
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "correction()", "None");
        }
    }

    /**
     * Same accordion toggle, for the intraocular pressure panel. The header text includes "(IOP)"
     * in both its open and closed labels.
     */
    public void intraocular_pressure(View view) {
        try {
            if(intraocular_pressure_click==1) {
                visiblity_gone();
                tv_intraocular_pressure.setText(" - Intraocular Pressure(IOP)");
                ll_intraocular_pressure.setVisibility(View.VISIBLE);
                intraocular_pressure_click=2;
            } else {
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "intraocular_pressure()", "None");
        }
    }

    /**
     * Same accordion toggle, for the Investigation panel.
     */
    public void investigation(View view) {
        try {
            if(investigation_click==1) {
                visiblity_gone();
                tv_investigation.setText(" - Investigation");
                ll_investigation.setVisibility(View.VISIBLE);
                investigation_click=2;
            } else {
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "investigation()", "None");
        }
    }

    /**
     * Same accordion toggle, for the Fundus section panel. It is distinct from the fundus EditText
     * field, which shares its name.
     */
    public void fundus(View view) {
        try {
            if(fundus_click==1) {
                visiblity_gone();
                tv_fundus.setText(" - Fundus");
                ll_fundus.setVisibility(View.VISIBLE);
                fundus_click=2;
            } else {
                visiblity_gone();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "fundus()", "None");
        }
    }

    /**
     * Puts all six sections into the collapsed state: every flag goes back to 1, every header gets
     * its "+" label and every panel is set to GONE. The toggle methods call it before expanding a
     * section, and on its own to collapse one.
     */
    public void visiblity_gone() {
        try {
            // The flags are reset before the views, so if a view call throws, every section still
            // reads as closed and the next tap tries to open it.
            vision_click=1;
            refraction_click=1;
            correction_click=1;
            intraocular_pressure_click=1;
            investigation_click=1;
            fundus_click=1;
            // GONE rather than INVISIBLE, so a collapsed panel takes up no layout space.
            tv_vision.setText(" + Vision");
            ll_vision.setVisibility(View.GONE);
            tv_refraction.setText("+ Refraction");
            ll_refraction.setVisibility(View.GONE);
            tv_correction.setText("+ Correction");
            ll_correction.setVisibility(View.GONE);
            tv_intraocular_pressure.setText("+ Intraocular Pressure(IOP)");
            ll_intraocular_pressure.setVisibility(View.GONE);
            tv_investigation.setText("+ Investigation");
            ll_investigation.setVisibility(View.GONE);
            tv_fundus.setText("+ Fundus");
            ll_fundus.setVisibility(View.GONE);
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(this, "", e, "Eye_examination", "visiblity_gone()", "None");
        }
    }

    /**
     * Routes taps from the toolbar logo, the title and the submit button. The section headers do
     * not pass through here.
     */
    @Override
    public void onClick(View v) {
        try{
            // A tap on the logo or title starts Home and then finishes this activity, so any
            // entered values are dropped without a result being set.
            if (v == imageView || v == title) {
                Intent intent = new Intent(this, Home.class);
                startActivity(intent);
                // finish() removes this screen from the back stack after Home is started, so
                // pressing Back from Home does not return to the form.
                finish();
            }
            // A separate if rather than else-if. A view matches at most one of these checks, so
            // only one branch ever runs.
            if(v == btn_submit_eye_examination) {
               getObservations();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the result map from the current form state and, if it holds anything, returns it to
     * the caller and closes the screen. It writes the same keys that setupObservation reads, so a
     * returned map can be passed back as "observation_list" to refill the form.
     */
    private void getObservations() {
        try {
            // A fresh map, separate from observation_list. A value that was prefilled but then
            // cleared by the user is therefore left out of the result.
            HashMap<String, String> list_observation = new HashMap<>();
            // Empty text is skipped, but whitespace is not trimmed, so a field holding only spaces
            // still counts as an entry and is returned.
            if (!vis_fc.getText().toString().isEmpty()) {
                list_observation.put("vis_fc", vis_fc.getText().toString());
            }
            if (!vis_pl.getText().toString().isEmpty()) {
                list_observation.put("vis_pl", vis_pl.getText().toString());
            }
            // Only ticked boxes are stored, so the "n" branch of the ternary is never reached and
            // unticked boxes are absent from the map rather than stored as "n".
            if (checkBox60.isChecked()) {
                list_observation.put("v660", checkBox60.isChecked() ? "y" : "n");
            }
            if (checkBox36.isChecked()) {
                list_observation.put("v636", checkBox36.isChecked() ? "y" : "n");
            }
            if (checkBox24.isChecked()) {
                list_observation.put("v624", checkBox24.isChecked() ? "y" : "n");
            }
            if (checkBox18.isChecked()) {
                list_observation.put("v618", checkBox18.isChecked() ? "y" : "n");
            }
            if (checkBox12.isChecked()) {
                list_observation.put("v612", checkBox12.isChecked() ? "y" : "n");
            }
            if (checkBox9.isChecked()) {
                list_observation.put("v69", checkBox9.isChecked() ? "y" : "n");
            }
            if (checkBox6.isChecked()) {
                list_observation.put("v66", checkBox6.isChecked() ? "y" : "n");
            }
            if (!ref_r_sph.getText().toString().isEmpty()) {
                list_observation.put("ref_r_sph", ref_r_sph.getText().toString());
            }
            if (!ref_r_cyl.getText().toString().isEmpty()) {
                list_observation.put("ref_r_cyl", ref_r_cyl.getText().toString());
            }
            if (!ref_r_axis.getText().toString().isEmpty()) {
                list_observation.put("ref_r_axis", ref_r_axis.getText().toString());
            }
            if (!ref_l_sph.getText().toString().isEmpty()) {
                list_observation.put("ref_l_sph", ref_l_sph.getText().toString());
            }
            if (!ref_l_cyl.getText().toString().isEmpty()) {
                list_observation.put("ref_l_cyl", ref_l_cyl.getText().toString());
            }
            if (!ref_l_axis.getText().toString().isEmpty()) {
                list_observation.put("ref_l_axis", ref_l_axis.getText().toString());
            }
            if (!cor_r_dist_sph.getText().toString().isEmpty()) {
                list_observation.put("cor_r_dist_sph", cor_r_dist_sph.getText().toString());
            }
            if (!cor_r_dist_cyl.getText().toString().isEmpty()) {
                list_observation.put("cor_r_dist_cyl", cor_r_dist_cyl.getText().toString());
            }
            if (!cor_r_dist_axis.getText().toString().isEmpty()) {
                list_observation.put("cor_r_dist_axis", cor_r_dist_axis.getText().toString());
            }
            if (!cor_r_dist_va.getText().toString().isEmpty()) {
                list_observation.put("cor_r_dist_va", cor_r_dist_va.getText().toString());
            }
            if (!cor_r_near_sph.getText().toString().isEmpty()) {
                list_observation.put("cor_r_near_sph", cor_r_near_sph.getText().toString());
            }
            if (!cor_r_near_cyl.getText().toString().isEmpty()) {
                list_observation.put("cor_r_near_cyl", cor_r_near_cyl.getText().toString());
            }
            if (!cor_r_near_axis.getText().toString().isEmpty()) {
                list_observation.put("cor_r_near_axis", cor_r_near_axis.getText().toString());
            }
            // This field's value goes under "cor_r_near_va", the key setupObservation reads for
            // it.
            if (!et_righteye_near_va.getText().toString().isEmpty()) {
                list_observation.put("cor_r_near_va", et_righteye_near_va.getText().toString());
            }
            if (!iop_r.getText().toString().isEmpty()) {
                list_observation.put("iop_r", iop_r.getText().toString());
            }
            if (!iop_l.getText().toString().isEmpty()) {
                list_observation.put("iop_l", iop_l.getText().toString());
            }
            if (!cor_l_dist_sph.getText().toString().isEmpty()) {
                list_observation.put("cor_l_dist_sph", cor_l_dist_sph.getText().toString());
            }
            if (!cor_l_dist_cyl.getText().toString().isEmpty()) {
                list_observation.put("cor_l_dist_cyl", cor_l_dist_cyl.getText().toString());
            }
            if (!cor_l_dist_axis.getText().toString().isEmpty()) {
                list_observation.put("cor_l_dist_axis", cor_l_dist_axis.getText().toString());
            }
            // This is stored under "abccor_l_dist_va", matching the prefill key.
            if (!abccor_l_dist_va.getText().toString().isEmpty()) {
                list_observation.put("abccor_l_dist_va", abccor_l_dist_va.getText().toString());
            }
            if (!cor_l_near_sph.getText().toString().isEmpty()) {
                list_observation.put("cor_l_near_sph", cor_l_near_sph.getText().toString());
            }
            if (!cor_l_near_cyl.getText().toString().isEmpty()) {
                list_observation.put("cor_l_near_cyl", cor_l_near_cyl.getText().toString());
            }
            if (!cor_l_near_axis.getText().toString().isEmpty()) {
                list_observation.put("cor_l_near_axis", cor_l_near_axis.getText().toString());
            }
            if (!cor_l_near_va.getText().toString().isEmpty()) {
                list_observation.put("cor_l_near_va", cor_l_near_va.getText().toString());
            }
            if (!inv_r_eye.getText().toString().isEmpty()) {
                list_observation.put("inv_r_eye", inv_r_eye.getText().toString());
            }
            if (!inv_l_eye.getText().toString().isEmpty()) {
                list_observation.put("inv_l_eye", inv_l_eye.getText().toString());
            }
            if (!inv_r_conjuctiva.getText().toString().isEmpty()) {
                list_observation.put("inv_r_conjuctiva", inv_r_conjuctiva.getText().toString());
            }
            if (!inv_l_conjuctiva.getText().toString().isEmpty()) {
                list_observation.put("inv_l_conjuctiva", inv_l_conjuctiva.getText().toString());
            }
            if (!inv_r_cornea.getText().toString().isEmpty()) {
                list_observation.put("inv_r_cornea", inv_r_cornea.getText().toString());
            }
            if (!inv_l_cornea.getText().toString().isEmpty()) {
                list_observation.put("inv_l_cornea", inv_l_cornea.getText().toString());
            }
            if (!inv_r_pupil.getText().toString().isEmpty()) {
                list_observation.put("inv_r_pupil", inv_r_pupil.getText().toString());
            }
            if (!inv_l_pupil.getText().toString().isEmpty()) {
                list_observation.put("inv_l_pupil", inv_l_pupil.getText().toString());
            }
            if (!inv_r_iris.getText().toString().isEmpty()) {
                list_observation.put("inv_r_iris", inv_r_iris.getText().toString());
            }
            if (!inv_l_iris.getText().toString().isEmpty()) {
                list_observation.put("inv_l_iris", inv_l_iris.getText().toString());
            }
            if (!inv_r_lens.getText().toString().isEmpty()) {
                list_observation.put("inv_r_lens", inv_r_lens.getText().toString());
            }
            if (!inv_l_lens.getText().toString().isEmpty()) {
                list_observation.put("inv_l_lens", inv_l_lens.getText().toString());
            }
            if (!inv_r_elids.getText().toString().isEmpty()) {
                list_observation.put("inv_r_elids", inv_r_elids.getText().toString());
            }
            if (!inv_l_elids.getText().toString().isEmpty()) {
                list_observation.put("inv_l_elids", inv_l_elids.getText().toString());
            }
            if (!fundus.getText().toString().isEmpty()) {
                list_observation.put("fundus", fundus.getText().toString());
            }
            // Submission requires at least one entry. For example, if only the finger-counting
            // field holds "3m", the map is {vis_fc=3m}, so its size is 1 and it is returned. If
            // every field is empty and no box is ticked, the size is 0 and the toast is shown
            // instead.
            if (list_observation.size() > 0) {
                // The launch intent is reused as the result. It therefore still carries its
                // original extras, including "observation_list", alongside the new "observation"
                // map.
                Intent intent = getIntent();
                intent.putExtra("observation", list_observation);
                // RESULT_OK plus finish() delivers the map to the starting activity and closes
                // this screen in one step.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // The screen stays open so the user can fill in at least one value before
                // submitting again.
                Toast.makeText(Eye_examination.this, "Please enter observation", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Errors while reading the form are only printed, so the screen stays open and no
            // result is set.
            e.printStackTrace();
        }
    }
}
