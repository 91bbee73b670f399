package com.talsato.modules.patients;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;

public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity,View.OnClickListener

{

    String S1;
    /**
     * For each treatment entry, the tooth labels joined by "-" and the amount as an integer
     * string. Both are indexed by the pos passed to dentalchart.
     */
    public ArrayList<String> arraylistTreatmentTeeth, arraylistTreatmentAmount;

    String dental_from;

    Dialog dialog_dental;
    private Dialog dialog_standard_treatment;

    LinearLayout il;
    GridView gridView, gridViewbaby;

    private CheckBox chkbx_baby_chart;
    private LinearLayout ll_button;
    private Button save, cancel;
    float ratio;
    private ImageView iv_close;

    /**
     * Grid indices the adapter receives as preselected teeth. {-1} stands for none.
     */
    int[] count_update_teeth;
    int[] count_update_teeth_baby;

    StringBuilder stringBuilder;
    String v;
    int i;

    /**
     * treat_popup_flag decides whether stored teeth are preselected. dental_from decides how save
     * and cancel behave. Each is compared with "update".
     */
    String treat_popup_flag;
    String rct_amount;
    String rct_post_amount;

    /**
     * One "y"/"n" flag per tooth: 32 adult and 20 baby. Every entry must be non-null, because
     * entries are compared with equalsIgnoreCase.
     */
    String[] teeth_array;
    String[] teeth_array_baby;

    /**
     * The detail string per tooth index, such as "b,o" or "Root,Post&Core". It stays null until a
     * detail dialog is submitted for that tooth.
     */
    String[] teeth_detail_array;


    String[] teeth_detail_array_baby;

    /**
     * Tooth labels by grid index. Stored "-"-joined tooth strings are matched against these
     * labels.
     */
    String[] teeth_number;

    /**
     * Drawable ids by grid index for the root and crown overlays. The length must cover every grid
     * position.
     */
    public Integer[] mRootRed;

    public Integer[] mCrownRed;

    public Integer[] mRootRed_baby;

    public Integer[] mCrownRed_baby;

    String[] teeth_number_baby;

    /**
     * The amount per tooth. An update save overwrites it with the amount multiplied by the number
     * of teeth saved.
     */
    public int amount_dental;



    /**
     * Shows the non-cancelable tooth chart for treatment t_name. It has a 32-tooth adult grid and
     * a 20-tooth baby grid. pos indexes arraylistTreatmentTeeth and arraylistTreatmentAmount.
     * standard_treatment "y" turns on the per-tooth detail dialog. The selection arrays, label
     * arrays, treat_popup_flag and dental_from must be set before the call. Any exception is
     * logged through inserterror.
     */
    private void dentalchart(final String t_name, final int pos, final String standard_treatment) {
        try {

            dialog_dental = new Dialog(Patient_Treatment_Plan.this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog_dental.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_dental.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_dental.setContentView(R.layout.dentalchart);
            // With cancelling disabled and the close icon hidden, the save and cancel buttons are
            // the only ways out.
            dialog_dental.setCancelable(false);

            iv_close = (ImageView) dialog_dental.findViewById(R.id.iv_close);

            iv_close.setVisibility(View.GONE);

            chkbx_baby_chart = (CheckBox) dialog_dental.findViewById(R.id.chkbx_baby_chart);
            ll_button = (LinearLayout) dialog_dental.findViewById(R.id.ll_button);
            save = (Button) dialog_dental.findViewById(R.id.dentalsave);
            cancel = (Button) dialog_dental.findViewById(R.id.dentalcancel);

            ll_button.setVisibility(View.VISIBLE);

            gridView = (GridView) dialog_dental.findViewById(R.id.dentalchart_grid_view);
            gridViewbaby = (GridView) dialog_dental.findViewById(R.id.dentalchart_grid_view_baby);
            il = (LinearLayout) dialog_dental.findViewById(R.id.dentalchart_linear);


            // The baby grid is hidden below API 16, so only the adult chart is usable there.
            if (Build.VERSION.SDK_INT < 16) {

                gridViewbaby.setVisibility(View.GONE);

            }


            // removeOnGlobalLayoutListener exists from API 16, hence the guard. On older devices
            // ratio keeps its default of 0.
            if (Build.VERSION.SDK_INT >= 16) {
                ViewTreeObserver vt = il.getViewTreeObserver();
                vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override

                    public void onGlobalLayout() {
                        try {

                            // Removed first so the scale is computed once, after the first layout
                            // pass, and not on every relayout. For example, a measured width of
                            // 1100 px gives a ratio of 2.0.
                            il.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // scale of the chart against its 550 px design width
                            float a = (float) il.getMeasuredWidth() / (float) 550;
                            il.getLayoutParams();
                            ratio = a;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            // The checkbox switches which grid is visible. It also decides which selection array
            // the save handler reads.
            chkbx_baby_chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {

                        if (chkbx_baby_chart.isChecked()) {

                            gridView.setVisibility(View.GONE);
                            gridViewbaby.setVisibility(View.VISIBLE);

                        } else {
                            gridViewbaby.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

            // A single -1 entry means no preselected tooth, since grid indices run 0–31. The
            // update branch further down replaces this with the indices of the stored teeth.
            count_update_teeth = new int[1];
            count_update_teeth[0] = -1;
            // A one-element array so the anonymous listeners can reassign the shared result. The
            // adult and baby detail dialogs both write it, and the save handler reads it for the
            // update call.
            final String[] value = {""};
            gridView.setAdapter(new ImageAdapter(this, count_update_teeth));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override

                public void onItemClick(final AdapterView<?> parent, final View convertView, final int position, long id) {

                    try {

                        count_update_teeth = new int[1];
                        count_update_teeth[0] = -1;

                        // The overlays live inside the tapped cell, so changes here draw directly
                        // on that tooth.
                        final ImageView teeth_image = (ImageView) convertView.findViewById(R.id.iv_base_teeth);

                        final ImageView baseCrownTop = (ImageView) convertView.findViewById(R.id.iv_reg_crown);
                        final ImageView baseCrown = (ImageView) convertView.findViewById(R.id.iv_reg_crown_top);

                        final ImageView iv_root = (ImageView) convertView.findViewById(R.id.iv_root);
                        final ImageView iv_root_post = (ImageView) convertView.findViewById(R.id.iv_root_post);
                        final ImageView iv_root_crown = (ImageView) convertView.findViewById(R.id.iv_root_crown);
                        final ImageView iv_core = (ImageView) convertView.findViewById(R.id.iv_core);
                        final ImageView iv_br_center = (ImageView) convertView.findViewById(R.id.iv_br_center);


                        final ImageView iv_top_crown = (ImageView) convertView.findViewById(R.id.iv_top_crown);
                        final ImageView iv_right_crown = (ImageView) convertView.findViewById(R.id.iv_right_crown);
                        final ImageView iv_bottom_crown = (ImageView) convertView.findViewById(R.id.iv_bottom_crown);
                        final ImageView iv_left_crown = (ImageView) convertView.findViewById(R.id.iv_left_crown);
                        final ImageView iv_center_crown = (ImageView) convertView.findViewById(R.id.iv_center_crown);

                        final ImageView iv_top_crown_top = (ImageView) convertView.findViewById(R.id.iv_top_crown_top);
                        final ImageView iv_right_crown_top = (ImageView) convertView.findViewById(R.id.iv_right_crown_top);
                        final ImageView iv_bottom_crown_top = (ImageView) convertView.findViewById(R.id.iv_bottom_crown_top);
                        final ImageView iv_left_crown_top = (ImageView) convertView.findViewById(R.id.iv_left_crown_top);
                        final ImageView iv_center_crown_top = (ImageView) convertView.findViewById(R.id.iv_center_crown_top);


                        // The detail dialog appears only for these six treatments when
                        // standard_treatment is "y". In that mode, tapping an already selected
                        // tooth reopens the dialog instead of deselecting it.
                        if (standard_treatment.equalsIgnoreCase("y") && (t_name.equalsIgnoreCase("Filling") || t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge") || t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core") || t_name.equalsIgnoreCase("Crown"))) {
                            dialog_standard_treatment = new Dialog(Patient_Treatment_Plan.this);
                            dialog_standard_treatment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_standard_treatment.setContentView(R.layout.dialog_standard_treatment_options);
                            dialog_standard_treatment.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);

                            TextView tv_teeth_no = (TextView) dialog_standard_treatment.findViewById(R.id.tv_teeth_no);
                            // position is the grid index. The shown number comes from the adult
                            // label list at that index.
                            tv_teeth_no.setText("Teeth No.:" + teeth_number[position]);

                            LinearLayout ll_filling = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_filling);
                            LinearLayout ll_bridge = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_bridge);
                            LinearLayout ll_rct = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_rct);
                            LinearLayout ll_crown = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_crown);

                            // Exactly one option block is visible. FPD and Bridge share one block,
                            // and RCT and Post&Core share another.
                            if (t_name.equalsIgnoreCase("Filling")) {
                                ll_filling.setVisibility(View.VISIBLE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.GONE);
                            } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.VISIBLE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.GONE);

                            } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.VISIBLE);
                                ll_crown.setVisibility(View.GONE);

                            } else if (t_name.equalsIgnoreCase("Crown")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.VISIBLE);
                            }

                            final CheckBox filling_b = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_b);
                            final CheckBox filling_l = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_l);
                            final CheckBox filling_o = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_o);
                            final CheckBox filling_m = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_m);
                            final CheckBox filling_d = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_d);

                            final CheckBox implant_bridge_a = (CheckBox) dialog_standard_treatment.findViewById(R.id.implant_bridge_a);
                            final CheckBox implant_bridge_p = (CheckBox) dialog_standard_treatment.findViewById(R.id.implant_bridge_p);

                            final CheckBox rct = (CheckBox) dialog_standard_treatment.findViewById(R.id.rct);
                            final CheckBox rct_post = (CheckBox) dialog_standard_treatment.findViewById(R.id.rct_post);

                            final CheckBox crown_veneers = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_veneers);
                            final CheckBox crown_laminates = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_laminates);
                            final CheckBox crown_full_crowns = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_full_crowns);

                            Button btn_cancel = (Button) dialog_standard_treatment.findViewById(R.id.btn_cancel);
                            Button btn_submit = (Button) dialog_standard_treatment.findViewById(R.id.btn_submit);

                            // Exclusivity is enforced in click listeners. So the programmatic
                            // setChecked calls that restore a saved choice do not trigger it.
                            // Unchecking a box leaves the others untouched, so none checked is
                            // possible.
                            crown_veneers.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_veneers.isChecked()) {
                                            crown_laminates.setChecked(false);
                                            crown_full_crowns.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            crown_laminates.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_laminates.isChecked()) {
                                            crown_veneers.setChecked(false);
                                            crown_full_crowns.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            crown_full_crowns.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_full_crowns.isChecked()) {
                                            crown_veneers.setChecked(false);
                                            crown_laminates.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            implant_bridge_a.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (implant_bridge_a.isChecked()) {
                                            implant_bridge_p.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            implant_bridge_p.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (implant_bridge_p.isChecked()) {
                                            implant_bridge_a.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Restores the previous choice for this tooth. null means no detail
                            // was ever submitted, so every box starts unchecked. The formats are
                            // comma-joined surface letters for Filling (such as "b,o,d"), a single
                            // word for Bridge and Crown, and "Root", "Post&Core" or
                            // "Root,Post&Core" for RCT.
                            String updatedata = teeth_detail_array[position];
                            if (updatedata != null) {
                                if (t_name.equalsIgnoreCase("Filling")) {

                                    String[] v = updatedata.split(",");

                                    for (String aV : v) {

                                        if (aV.equalsIgnoreCase("b")) {
                                            filling_b.setChecked(true);
                                        } else if (aV.equalsIgnoreCase("l")) {
                                            filling_l.setChecked(true);
                                        } else if (aV.equalsIgnoreCase("m")) {
                                            filling_m.setChecked(true);
                                        } else if (aV.equalsIgnoreCase("o")) {
                                            filling_o.setChecked(true);
                                        } else if (aV.equalsIgnoreCase("d")) {
                                            filling_d.setChecked(true);
                                        }

                                    }
                                } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                    if (updatedata.equalsIgnoreCase("Abutment")) {
                                        implant_bridge_a.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Pontic")) {
                                        implant_bridge_p.setChecked(true);
                                    }
                                } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                    // An empty stored detail counts as Root, so the root box comes
                                    // up checked.
                                    if (updatedata.equalsIgnoreCase("") || updatedata.equalsIgnoreCase("Root")) {
                                        rct.setChecked(true);
                                    } else {
                                        String[] v = updatedata.split(",");
                                        for (String aV : v) {
                                            if (aV.equalsIgnoreCase("Post&Core")) {
                                                rct_post.setChecked(true);
                                            } else if (aV.equalsIgnoreCase("Root")) {
                                                rct.setChecked(true);
                                            }
                                        }
                                    }
                                } else if (t_name.equalsIgnoreCase("Crown")) {
                                    if (updatedata.equalsIgnoreCase("Veneers")) {
                                        crown_veneers.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Laminates")) {
                                        crown_laminates.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Full Crowns")) {
                                        crown_full_crowns.setChecked(true);
                                    }
                                }
                            }

                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Clearing the shared result keeps a cancelled adult
                                        // dialog from leaving a choice behind for the update call
                                        // on save.
                                        value[0] = "";
                                        dialog_standard_treatment.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            btn_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // The result is rebuilt from the checkboxes on every
                                        // submit.
                                        value[0] = "";

                                        // Letters are always emitted in the order b, l, o, m, d,
                                        // whatever order they were ticked in. For example, ticking
                                        // d then b yields "b,d".
                                        if (t_name.equalsIgnoreCase("Filling")) {
                                            if (filling_b.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "b";
                                                } else {
                                                    value[0] = value[0] + "," + "b";
                                                }
                                            }
                                            if (filling_l.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "l";
                                                } else {
                                                    value[0] = value[0] + "," + "l";
                                                }
                                            }
                                            if (filling_o.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "o";
                                                } else {
                                                    value[0] = value[0] + "," + "o";
                                                }
                                            }
                                            if (filling_m.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "m";
                                                } else {
                                                    value[0] = value[0] + "," + "m";
                                                }
                                            }
                                            if (filling_d.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "d";
                                                } else {
                                                    value[0] = value[0] + "," + "d";
                                                }
                                            }
                                        } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                            // If both boxes were somehow checked, the later
                                            // assignment wins, so Pontic overrides Abutment. In
                                            // the same way, Full Crowns overrides Laminates, which
                                            // overrides Veneers.
                                            if (implant_bridge_a.isChecked()) {
                                                value[0] = "Abutment";
                                            }
                                            if (implant_bridge_p.isChecked()) {
                                                value[0] = "Pontic";
                                            }
                                        } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                            if (rct.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "Root";
                                                } else
                                                    value[0] = value[0] + "," + "Root";
                                            }
                                            if (rct_post.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "Post&Core";
                                                } else
                                                    value[0] = value[0] + "," + "Post&Core";
                                            }

                                        } else if (t_name.equalsIgnoreCase("Crown")) {
                                            if (crown_veneers.isChecked()) {
                                                value[0] = "Veneers";
                                            }
                                            if (crown_laminates.isChecked()) {
                                                value[0] = "Laminates";
                                            }
                                            if (crown_full_crowns.isChecked()) {
                                                value[0] = "Full Crowns";
                                            }
                                        }

                                        // Each surface letter turns on one pair of overlay views
                                        // (the base and the top layer) with a drawable whose name
                                        // differs from the view's. For example, b puts r_top_crown
                                        // on the bottom views. Keep each letter's view and
                                        // drawable paired as they are.
                                        if (t_name.equalsIgnoreCase("Filling")) {
                                            String[] fillingdata = value[0].split(",");

                                            for (int i = 0; i < fillingdata.length; i++) {
                                                if (fillingdata[i].equalsIgnoreCase("b")) {
                                                    iv_bottom_crown.setVisibility(View.VISIBLE);
                                                    iv_bottom_crown_top.setVisibility(View.VISIBLE);
                                                    iv_bottom_crown.setImageResource(R.drawable.r_top_crown);
                                                    iv_bottom_crown_top.setImageResource(R.drawable.r_top_crown);
                                                } else if (fillingdata[i].equalsIgnoreCase("l")) {
                                                    iv_left_crown.setVisibility(View.VISIBLE);
                                                    iv_left_crown_top.setVisibility(View.VISIBLE);
                                                    iv_left_crown.setImageResource(R.drawable.r_bottom_crown);
                                                    iv_left_crown_top.setImageResource(R.drawable.r_bottom_crown);
                                                } else if (fillingdata[i].equalsIgnoreCase("o")) {
                                                    iv_top_crown.setVisibility(View.VISIBLE);
                                                    iv_top_crown_top.setVisibility(View.VISIBLE);
                                                    iv_top_crown.setImageResource(R.drawable.r_center_crown);
                                                    iv_top_crown_top.setImageResource(R.drawable.r_center_crown);
                                                } else if (fillingdata[i].equalsIgnoreCase("m")) {
                                                    iv_center_crown.setVisibility(View.VISIBLE);
                                                    iv_center_crown_top.setVisibility(View.VISIBLE);
                                                    iv_center_crown.setImageResource(R.drawable.r_left_crown);
                                                    iv_center_crown_top.setImageResource(R.drawable.r_left_crown);
                                                } else if (fillingdata[i].equalsIgnoreCase("d")) {
                                                    iv_right_crown.setVisibility(View.VISIBLE);
                                                    iv_right_crown_top.setVisibility(View.VISIBLE);
                                                    iv_right_crown.setImageResource(R.drawable.r_right_crown);
                                                    iv_right_crown_top.setImageResource(R.drawable.r_right_crown);
                                                }
                                            }

                                        } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                            // A Pontic hides the natural tooth and its crown
                                            // images so that only the bridge centre shows. An
                                            // Abutment keeps the tooth and adds the centre over
                                            // it.
                                            if (!value[0].isEmpty()) {
                                                if (value[0].equalsIgnoreCase("Pontic")) {
                                                    teeth_image.setVisibility(View.GONE);
                                                    baseCrown.setVisibility(View.GONE);
                                                    baseCrownTop.setVisibility(View.GONE);
                                                }
                                                iv_br_center.setVisibility(View.VISIBLE);
                                                iv_br_center.setImageResource(R.drawable.r_br_center);

                                                iv_br_center.setVisibility(View.VISIBLE);
                                                iv_br_center.setImageResource(R.drawable.r_br_center);
                                            }
                                        } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                            if (!value[0].isEmpty()) {

                                                if (value[0].equalsIgnoreCase("") || value[0].equalsIgnoreCase("Root")) {
                                                    iv_root.setVisibility(View.VISIBLE);

                                                    // The root overlay drawable is per tooth, looked up
                                                    // by grid position in mRootRed. Post&Core instead
                                                    // adds the fixed post and core images.
                                                    iv_root.setImageResource(mRootRed[position]);
                                                } else {

                                                    String[] fillingdata = value[0].split(",");
                                                    for (int i = 0; i < fillingdata.length; i++) {
                                                        if (fillingdata[i].equalsIgnoreCase("Post&Core")) {
                                                            iv_root_post.setVisibility(View.VISIBLE);
                                                            iv_root_post.setImageResource(R.drawable.post_red);
                                                            iv_core.setVisibility(View.VISIBLE);
                                                            iv_core.setImageResource(R.drawable.core_red);
                                                        } else if (fillingdata[i].equalsIgnoreCase("Root")) {
                                                            iv_root.setVisibility(View.VISIBLE);
                                                            iv_root.setImageResource(mRootRed[position]);
                                                        }
                                                    }
                                                }

                                            }
                                        } else if (t_name.equalsIgnoreCase("Crown")) {
                                            if (!value[0].isEmpty()) {
                                                iv_root_crown.setVisibility(View.VISIBLE);
                                                // The crown drawable depends only on the tooth
                                                // position. The chosen crown type is stored but not
                                                // drawn differently.
                                                iv_root_crown.setImageResource(mCrownRed[position]);
                                            }
                                        }


                                        // On an empty choice the dialog stays open with a message,
                                        // and nothing is stored. Only a non-empty choice is saved
                                        // and marks the tooth selected.
                                        if (value[0].isEmpty()) {
                                            Toast.makeText(Patient_Treatment_Plan.this, "Please select at least one treatment", Toast.LENGTH_SHORT).show();
                                        } else {

                                            // Read back when the dialog is reopened for this tooth
                                            // and when the chart is saved.
                                            teeth_detail_array[position] = value[0];

                                            teeth_array[position] = "y";

                                            dialog_standard_treatment.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog_standard_treatment.show();

                        } else {


                            // Without the detail dialog, a tap toggles the flag between "n" and
                            // "y". Any value other than "n" is treated as selected and switched
                            // back to "n". Selection is shown by a multiply tint on the base tooth
                            // image, and clearing the filter restores the plain image.
                            if (teeth_array[position].equalsIgnoreCase("n")) {

                                teeth_array[position] = "y";

                                Drawable bitmapOrg = teeth_image.getDrawable();

                                bitmapOrg.setColorFilter(Color.parseColor("#FCE9C7"), PorterDuff.Mode.MULTIPLY);

                                teeth_image.setImageDrawable(bitmapOrg);
                                teeth_image.invalidate();


                            } else {

                                Drawable bitmapOrg = teeth_image.getDrawable();
                                bitmapOrg.clearColorFilter();
                                teeth_image.setImageDrawable(bitmapOrg);
                                teeth_image.invalidate();
                                teeth_array[position] = "n";
                            }

                        }


                    } catch (Exception e) {

                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                                "Patient_Treatment_Plan", "dentalchart()", "None");
                    }

                }
            });

            count_update_teeth_baby = new int[1];
            count_update_teeth_baby[0] = -1;
            gridViewbaby.setAdapter(new ImageAdapterbaby(this, count_update_teeth_baby));

            gridViewbaby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override

                public void onItemClick(final AdapterView<?> parent, final View convertView, final int position, long id) {
                    try {

                        // Mirrors the adult handler but uses the baby label, selection, detail and
                        // drawable arrays, which have 20 entries each.
                        count_update_teeth_baby = new int[1];
                        count_update_teeth_baby[0] = -1;


                        final ImageView teeth_image = (ImageView) convertView.findViewById(R.id.iv_base_teeth);

                        final ImageView baseCrownTop = (ImageView) convertView.findViewById(R.id.iv_reg_crown);
                        final ImageView baseCrown = (ImageView) convertView.findViewById(R.id.iv_reg_crown_top);

                        final ImageView iv_root = (ImageView) convertView.findViewById(R.id.iv_root);
                        final ImageView iv_root_post = (ImageView) convertView.findViewById(R.id.iv_root_post);
                        final ImageView iv_root_crown = (ImageView) convertView.findViewById(R.id.iv_root_crown);
                        final ImageView iv_core = (ImageView) convertView.findViewById(R.id.iv_core);
                        final ImageView iv_br_center = (ImageView) convertView.findViewById(R.id.iv_br_center);


                        final ImageView iv_top_crown = (ImageView) convertView.findViewById(R.id.iv_top_crown);
                        final ImageView iv_right_crown = (ImageView) convertView.findViewById(R.id.iv_right_crown);
                        final ImageView iv_bottom_crown = (ImageView) convertView.findViewById(R.id.iv_bottom_crown);
                        final ImageView iv_left_crown = (ImageView) convertView.findViewById(R.id.iv_left_crown);
                        final ImageView iv_center_crown = (ImageView) convertView.findViewById(R.id.iv_center_crown);

                        final ImageView iv_top_crown_top = (ImageView) convertView.findViewById(R.id.iv_top_crown_top);
                        final ImageView iv_right_crown_top = (ImageView) convertView.findViewById(R.id.iv_right_crown_top);
                        final ImageView iv_bottom_crown_top = (ImageView) convertView.findViewById(R.id.iv_bottom_crown_top);
                        final ImageView iv_left_crown_top = (ImageView) convertView.findViewById(R.id.iv_left_crown_top);
                        final ImageView iv_center_crown_top = (ImageView) convertView.findViewById(R.id.iv_center_crown_top);


                        if (standard_treatment.equalsIgnoreCase("y") && (t_name.equalsIgnoreCase("Filling") || t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge") || t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core") || t_name.equalsIgnoreCase("Crown"))) {
                            dialog_standard_treatment = new Dialog(Patient_Treatment_Plan.this);
                            dialog_standard_treatment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_standard_treatment.setContentView(R.layout.dialog_standard_treatment_options);
                            dialog_standard_treatment.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);

                            TextView tv_teeth_no = (TextView) dialog_standard_treatment.findViewById(R.id.tv_teeth_no);
                            tv_teeth_no.setText("Teeth No.:" + teeth_number_baby[position]);

                            LinearLayout ll_filling = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_filling);
                            LinearLayout ll_bridge = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_bridge);
                            LinearLayout ll_rct = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_rct);
                            LinearLayout ll_crown = (LinearLayout) dialog_standard_treatment.findViewById(R.id.ll_crown);

                            if (t_name.equalsIgnoreCase("Filling")) {
                                ll_filling.setVisibility(View.VISIBLE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.GONE);
                            } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.VISIBLE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.GONE);

                            } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.VISIBLE);
                                ll_crown.setVisibility(View.GONE);

                            } else if (t_name.equalsIgnoreCase("Crown")) {
                                ll_filling.setVisibility(View.GONE);
                                ll_bridge.setVisibility(View.GONE);
                                ll_rct.setVisibility(View.GONE);
                                ll_crown.setVisibility(View.VISIBLE);
                            }

                            final CheckBox filling_b = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_b);
                            final CheckBox filling_l = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_l);
                            final CheckBox filling_o = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_o);
                            final CheckBox filling_m = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_m);
                            final CheckBox filling_d = (CheckBox) dialog_standard_treatment.findViewById(R.id.filling_d);

                            final CheckBox implant_bridge_a = (CheckBox) dialog_standard_treatment.findViewById(R.id.implant_bridge_a);
                            final CheckBox implant_bridge_p = (CheckBox) dialog_standard_treatment.findViewById(R.id.implant_bridge_p);

                            final CheckBox rct = (CheckBox) dialog_standard_treatment.findViewById(R.id.rct);
                            final CheckBox rct_post = (CheckBox) dialog_standard_treatment.findViewById(R.id.rct_post);

                            final CheckBox crown_veneers = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_veneers);
                            final CheckBox crown_laminates = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_laminates);
                            final CheckBox crown_full_crowns = (CheckBox) dialog_standard_treatment.findViewById(R.id.crown_full_crowns);

                            Button btn_cancel = (Button) dialog_standard_treatment.findViewById(R.id.btn_cancel);
                            Button btn_submit = (Button) dialog_standard_treatment.findViewById(R.id.btn_submit);

                            crown_veneers.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_veneers.isChecked()) {
                                            crown_laminates.setChecked(false);
                                            crown_full_crowns.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            crown_laminates.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_laminates.isChecked()) {
                                            crown_veneers.setChecked(false);
                                            crown_full_crowns.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            crown_full_crowns.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (crown_full_crowns.isChecked()) {
                                            crown_veneers.setChecked(false);
                                            crown_laminates.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            implant_bridge_a.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (implant_bridge_a.isChecked()) {
                                            implant_bridge_p.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            implant_bridge_p.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        if (implant_bridge_p.isChecked()) {
                                            implant_bridge_a.setChecked(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            String updatedata = teeth_detail_array_baby[position];
                            if (updatedata != null) {
                                if (t_name.equalsIgnoreCase("Filling")) {

                                    String[] v = updatedata.split(",");

                                    for (int i = 0; i < v.length; i++) {
                                        if (v[i].equalsIgnoreCase("b")) {
                                            filling_b.setChecked(true);
                                        } else if (v[i].equalsIgnoreCase("l")) {
                                            filling_l.setChecked(true);
                                        } else if (v[i].equalsIgnoreCase("m")) {
                                            filling_m.setChecked(true);
                                        } else if (v[i].equalsIgnoreCase("o")) {
                                            filling_o.setChecked(true);
                                        } else if (v[i].equalsIgnoreCase("d")) {
                                            filling_d.setChecked(true);
                                        }

                                    }
                                } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                    if (updatedata.equalsIgnoreCase("Abutment")) {
                                        implant_bridge_a.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Pontic")) {
                                        implant_bridge_p.setChecked(true);
                                    }
                                } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                    if (updatedata.equalsIgnoreCase("") || updatedata.equalsIgnoreCase("Root")) {
                                        rct.setChecked(true);
                                    } else {
                                        String[] v = updatedata.split(",");
                                        for (String aV : v) {
                                            if (aV.equalsIgnoreCase("Post&Core")) {
                                                rct_post.setChecked(true);
                                            } else if (aV.equalsIgnoreCase("Root")) {
                                                rct.setChecked(true);
                                            }
                                        }
                                    }
                                } else if (t_name.equalsIgnoreCase("Crown")) {
                                    if (updatedata.equalsIgnoreCase("Veneers")) {
                                        crown_veneers.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Laminates")) {
                                        crown_laminates.setChecked(true);
                                    } else if (updatedata.equalsIgnoreCase("Full Crowns")) {
                                        crown_full_crowns.setChecked(true);
                                    }
                                }
                            }

                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        dialog_standard_treatment.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            btn_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        value[0] = "";

                                        if (t_name.equalsIgnoreCase("Filling")) {
                                            if (filling_b.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "b";
                                                } else {
                                                    value[0] = value[0] + "," + "b";
                                                }
                                            }
                                            if (filling_l.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "l";
                                                } else {
                                                    value[0] = value[0] + "," + "l";
                                                }
                                            }
                                            if (filling_o.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "o";
                                                } else {
                                                    value[0] = value[0] + "," + "o";
                                                }
                                            }
                                            if (filling_m.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "m";
                                                } else {
                                                    value[0] = value[0] + "," + "m";
                                                }
                                            }
                                            if (filling_d.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "d";
                                                } else {
                                                    value[0] = value[0] + "," + "d";
                                                }
                                            }
                                        } else if (t_name.equalsIgnoreCase("Bridge")) {
                                            if (implant_bridge_a.isChecked()) {
                                                value[0] = "Abutment";
                                            }
                                            if (implant_bridge_p.isChecked()) {
                                                value[0] = "Pontic";
                                            }
                                        } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {
                                            if (rct.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "Root";
                                                } else
                                                    value[0] = value[0] + "," + "Root";
                                            }
                                            if (rct_post.isChecked()) {
                                                if (value[0].isEmpty()) {
                                                    value[0] = "Post&Core";
                                                } else
                                                    value[0] = value[0] + "," + "Post&Core";
                                            }

                                        } else if (t_name.equalsIgnoreCase("Crown")) {
                                            if (crown_veneers.isChecked()) {
                                                value[0] = "Veneers";
                                            }
                                            if (crown_laminates.isChecked()) {
                                                value[0] = "Laminates";
                                            }
                                            if (crown_full_crowns.isChecked()) {
                                                value[0] = "Full Crowns";
                                            }
                                        }

                                        if (t_name.equalsIgnoreCase("Filling")) {
                                            String[] fillingdata = value[0].split(",");
                                            for (String aFillingdata : fillingdata) {
                                                if (aFillingdata.equalsIgnoreCase("b")) {
                                                    iv_bottom_crown.setVisibility(View.VISIBLE);
                                                    iv_bottom_crown_top.setVisibility(View.VISIBLE);
                                                    iv_bottom_crown.setImageResource(R.drawable.r_top_crown);
                                                    iv_bottom_crown_top.setImageResource(R.drawable.r_top_crown);
                                                } else if (aFillingdata.equalsIgnoreCase("l")) {
                                                    iv_left_crown.setVisibility(View.VISIBLE);
                                                    iv_left_crown_top.setVisibility(View.VISIBLE);
                                                    iv_left_crown.setImageResource(R.drawable.r_bottom_crown);
                                                    iv_left_crown_top.setImageResource(R.drawable.r_bottom_crown);
                                                } else if (aFillingdata.equalsIgnoreCase("o")) {
                                                    iv_top_crown.setVisibility(View.VISIBLE);
                                                    iv_top_crown_top.setVisibility(View.VISIBLE);
                                                    iv_top_crown.setImageResource(R.drawable.r_center_crown);
                                                    iv_top_crown_top.setImageResource(R.drawable.r_center_crown);
                                                } else if (aFillingdata.equalsIgnoreCase("m")) {
                                                    iv_center_crown.setVisibility(View.VISIBLE);
                                                    iv_center_crown_top.setVisibility(View.VISIBLE);
                                                    iv_center_crown.setImageResource(R.drawable.r_left_crown);
                                                    iv_center_crown_top.setImageResource(R.drawable.r_left_crown);
                                                } else if (aFillingdata.equalsIgnoreCase("d")) {
                                                    iv_right_crown.setVisibility(View.VISIBLE);
                                                    iv_right_crown_top.setVisibility(View.VISIBLE);
                                                    iv_right_crown.setImageResource(R.drawable.r_right_crown);
                                                    iv_right_crown_top.setImageResource(R.drawable.r_right_crown);
                                                }
                                            }

                                        } else if (t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge")) {
                                            if (!value[0].isEmpty()) {
                                                if (value[0].equalsIgnoreCase("Pontic")) {
                                                    teeth_image.setVisibility(View.GONE);
                                                    baseCrown.setVisibility(View.GONE);
                                                    baseCrownTop.setVisibility(View.GONE);
                                                }
                                                iv_br_center.setVisibility(View.VISIBLE);
                                                iv_br_center.setImageResource(R.drawable.r_br_center);
                                            }
                                        } else if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {

                                            // An empty choice falls into this branch and draws the
                                            // root overlay, matching how an empty stored detail is
                                            // restored as Root.
                                            if (value[0].equalsIgnoreCase("") || value[0].equalsIgnoreCase("Root")) {
                                                iv_root.setVisibility(View.VISIBLE);

                                                iv_root.setImageResource(mRootRed_baby[position]);


                                            } else {

                                                String[] fillingdata = value[0].split(",");
                                                for (int i = 0; i < fillingdata.length; i++) {
                                                    if (fillingdata[i].equalsIgnoreCase("Post&Core")) {
                                                        iv_root_post.setVisibility(View.VISIBLE);
                                                        iv_root_post.setImageResource(R.drawable.post_red);
                                                        iv_core.setVisibility(View.VISIBLE);
                                                        iv_core.setImageResource(R.drawable.core_red);
                                                    } else if (fillingdata[i].equalsIgnoreCase("Root")) {
                                                        iv_root.setVisibility(View.VISIBLE);
                                                        iv_root.setImageResource(mRootRed_baby[position]);
                                                    }
                                                }
                                            }

                                        } else if (t_name.equalsIgnoreCase("Crown")) {
                                            if (!value[0].isEmpty()) {
                                                iv_root_crown.setVisibility(View.VISIBLE);
                                                iv_root_crown.setImageResource(mCrownRed_baby[position]);
                                            }
                                        }


                                        // There is no emptiness check here. An empty choice is
                                        // still stored and the tooth is marked selected.
                                        teeth_detail_array_baby[position] = value[0];

                                        teeth_array_baby[position] = "y";

                                        dialog_standard_treatment.dismiss();


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog_standard_treatment.show();

                        } else {


                            if (teeth_array_baby[position].equalsIgnoreCase("n")) {

                                teeth_array_baby[position] = "y";
                                Drawable bitmapOrg = teeth_image.getDrawable();

                                bitmapOrg.setColorFilter(Color.parseColor("#FCE9C7"), PorterDuff.Mode.MULTIPLY);

                                teeth_image.setImageDrawable(bitmapOrg);
                                teeth_image.invalidate();

                            } else {

                                Drawable bitmapOrg = teeth_image.getDrawable();
                                bitmapOrg.clearColorFilter();
                                teeth_image.setImageDrawable(bitmapOrg);
                                teeth_image.invalidate();
                                teeth_array_baby[position] = "n";
                            }

                        }

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                                "Patient_Treatment_Plan", "dentalchart()", "None");
                    }
                }
            });

            // Removes the buttons' default text transformation so the labels show as written in
            // the layout.
            save.setTransformationMethod(null);
            cancel.setTransformationMethod(null);


            // pre-select the teeth already stored for the treatment being updated
            if (treat_popup_flag.equalsIgnoreCase("update")) {
                // Stored teeth are tooth labels joined by "-". Each label is checked against both
                // the adult and the baby label lists, so one label can mark a tooth in each chart.
                if (!(arraylistTreatmentTeeth.get(pos).isEmpty())) {
                    String[] temp = arraylistTreatmentTeeth.get(pos).split("-");
                    int ok = 0, ok_baby = 0;
                    for (String aTemp : temp) {

                        for (int j = 0; j < 32; j++) {
                            if (aTemp.equalsIgnoreCase(teeth_number[j])) {
                                teeth_array[j] = "y";
                                ok = ok + 1;
                            }
                        }

                        for (int j = 0; j < 20; j++) {
                            if (aTemp.equalsIgnoreCase(teeth_number_baby[j])) {
                                teeth_array_baby[j] = "y";
                                ok_baby = ok_baby + 1;
                            }
                        }
                    }
                    // The array is sized by the number of label matches. The fill loop below then
                    // writes every index whose flag is "y". This only fits if teeth_array held no
                    // other "y" entries beforehand; otherwise count_ok runs past the end.
                    count_update_teeth = new int[ok];

                    int count_ok = 0;
                    for (int t = 0; t < 32; t++) {
                        if (teeth_array[t].equalsIgnoreCase("y")) {
                            // Collects the preselected grid indices in ascending order. For
                            // example, matches at indices 3 and 7 give {3, 7}. The adapters are
                            // rebuilt because they receive this array at construction.
                            count_update_teeth[count_ok] = t;
                            count_ok++;
                        }
                    }
                    gridView.setAdapter(new ImageAdapter(this, count_update_teeth));

                    count_update_teeth_baby = new int[ok_baby];

                    int count_ok_baby = 0;
                    for (int t = 0; t < 20; t++) {
                        if (teeth_array_baby[t].equalsIgnoreCase("y")) {
                            count_update_teeth_baby[count_ok_baby] = t;
                            count_ok_baby++;
                        }
                    }
                    gridViewbaby.setAdapter(new ImageAdapterbaby(this, count_update_teeth_baby));
                }
            }

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog_dental.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stringBuilder = new StringBuilder();
                        // On cancel during an update, the stored teeth and amount of entry pos are
                        // handed back unchanged. Both selection arrays are replaced with all "n".
                        // parseInt throws on a non-integer amount; the exception is then logged
                        // and the dialog stays open.
                        if (dental_from.equalsIgnoreCase("update")) {
                            if (!(arraylistTreatmentTeeth.get(pos).isEmpty()))
                                stringBuilder.append(arraylistTreatmentTeeth.get(pos));

                            amount_dental = Integer.parseInt(arraylistTreatmentAmount.get(pos));

                            teeth_array = new String[32];
                            for (int i = 0; i < 32; i++) {
                                teeth_array[i] = "n";
                            }
                            teeth_array_baby = new String[20];
                            for (int i = 0; i < 20; i++) {
                                teeth_array_baby[i] = "n";
                            }
                        }
                        // Outside update mode, stringBuilder is empty here and amount_dental keeps
                        // its current value.
                        buttonoperation(t_name, pos, "", standard_treatment, String.valueOf(amount_dental));

                        dialog_dental.dismiss();

                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                                "Patient_Treatment_Plan", "dentalchart()", "None");
                    }

                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stringBuilder = new StringBuilder();
                        int count = 0;
                        if (chkbx_baby_chart.isChecked()) {

                            for (int i = 0; i < 20; i++) {

                                if (teeth_array_baby[i].equalsIgnoreCase("y")) {
                                    count++;
                                    teeth_array_baby[i] = "n";
                                    // Only the chart the checkbox currently shows is read. Each
                                    // selected tooth is reset to "n" as it is consumed, so the
                                    // next opening starts with nothing selected. For every tooth,
                                    // stringBuilder is replaced by that tooth's label alone, and
                                    // buttonoperation is called with the tooth index i rather than
                                    // pos. One call is made per tooth.
                                    if (!(dental_from.equalsIgnoreCase("update")) && standard_treatment.equalsIgnoreCase("y") && (t_name.equalsIgnoreCase("Filling") || t_name.equalsIgnoreCase("Bridge") || t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core") || t_name.equalsIgnoreCase("Crown"))) {
                                        stringBuilder = new StringBuilder();
                                        stringBuilder.append(teeth_number_baby[i].trim());

                                        if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {

                                            // Each part of the stored detail becomes its own call
                                            // at its own price. For example, "Root,Post&Core"
                                            // gives one "RCT" call at rct_amount and one
                                            // "Post&Core" call at rct_post_amount. "Root" alone
                                            // gives a single RCT call.
                                            String[] details = teeth_detail_array_baby[i].split(",");

                                            for (String detail : details) {
                                                if (detail.equalsIgnoreCase("Root")) {
                                                    buttonoperation("RCT", i, "", standard_treatment, rct_amount);
                                                }
                                                if (detail.equalsIgnoreCase("Post&Core")) {
                                                    buttonoperation("Post&Core", i, "", standard_treatment, rct_post_amount);
                                                }
                                            }

                                        } else {
                                            buttonoperation(t_name, i, teeth_detail_array_baby[i], standard_treatment, String.valueOf(amount_dental));
                                        }
                                    } else {
                                        stringBuilder = new StringBuilder();
                                        stringBuilder.append(teeth_number_baby[i].trim());
                                        buttonoperation(t_name, i, "", standard_treatment, String.valueOf(amount_dental));
                                    }

                                }


                            }
                        } else {
                            for (int i = 0; i < 32; i++) {
                                if (teeth_array[i].equalsIgnoreCase("y")) {
                                    count++;
                                    teeth_array[i] = "n";
                                    // Detail entries are split into per-tooth calls only when
                                    // adding, not updating. In update mode every selected tooth
                                    // takes the plain branch below with an empty detail, and one
                                    // more call for pos follows after the loop.
                                    if (standard_treatment.equalsIgnoreCase("y") && !(dental_from.equalsIgnoreCase("update")) && (t_name.equalsIgnoreCase("Filling") || t_name.equalsIgnoreCase("FPD") || t_name.equalsIgnoreCase("Bridge") || t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core") || t_name.equalsIgnoreCase("Crown"))) {
                                        stringBuilder = new StringBuilder();
                                        stringBuilder.append(teeth_number[i].trim());

                                        if (t_name.equalsIgnoreCase("RCT") || t_name.equalsIgnoreCase("Post&Core")) {

                                            String[] details = teeth_detail_array[i].split(",");

                                            for (String detail : details) {
                                                if (detail.equalsIgnoreCase("Root")) {
                                                    buttonoperation("RCT", i, "", standard_treatment, rct_amount);
                                                }
                                                if (detail.equalsIgnoreCase("Post&Core")) {
                                                    buttonoperation("Post&Core", i, "", standard_treatment, rct_post_amount);
                                                }
                                            }

                                        } else {
                                            buttonoperation(t_name, i, teeth_detail_array[i], standard_treatment, String.valueOf(amount_dental));
                                        }
                                    } else {
                                        stringBuilder = new StringBuilder();
                                        stringBuilder.append(teeth_number[i].trim());
                                        buttonoperation(t_name, i, "", standard_treatment, String.valueOf(amount_dental));
                                    }
                                }
                            }
                        }


                        int i = stringBuilder.length();
                        if (i > 0) {
                            stringBuilder.deleteCharAt(i - 1);
                        }

                        // In update mode the per-tooth amount is scaled by the number of teeth
                        // saved. For example, 500 with 3 teeth gives 1500. A count of 0 leaves it
                        // unchanged. amount_dental keeps the product afterwards, not the per-tooth
                        // figure.
                        if (dental_from.equalsIgnoreCase("update")) {
                            if (count > 0) {
                                amount_dental = amount_dental * count;
                            }
                            // value[0] holds whatever the last submitted detail dialog left in it,
                            // from either chart.
                            buttonoperation(t_name, pos, value[0], standard_treatment, rct_amount);
                        }
                        dialog_dental.dismiss();


                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                                "Patient_Treatment_Plan", "dentalchart()", "None");
                    }
                }
            });


            // Shown only after every listener and adapter above is in place.
            dialog_dental.show();

        } catch (Exception e) {
            // Failures while building the chart are logged with this class and method name instead
            // of crashing the activity.
            Global_Variable_Methods.inserterror(Patient_Treatment_Plan.this, S1, e,
                    "Patient_Treatment_Plan", "dentalchart()", "None");
        }

    }
}
