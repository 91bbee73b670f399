package com.talsato.modules.patients;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.view.OnDataSendToActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Patient_Treatment_Plan extends AppCompatActivity implements OnDataSendToActivity, View.OnClickListener {
    String S1;
    public Integer[] mThumbIds;
    public Integer[] mThumbIds_baby;
    String[] teeth_number;
    String[] teeth_number_baby;
    /**
     * amount_temp holds the running total of all row amounts, and l holds the number of rows.
     */
    public int l, amount_temp;
    int i;
    /**
     * These lists are parallel, and one index describes one treatment across all of them.
     */
    public ArrayList<String> arraylistTreatmentId, arraylistTreatmentName, arraylistTreatmentAmount, arraylistTreatmentTeeth, arraylistTreatmentDentalChart, arraylistIds, arraylistTreatmentDetails, arraylistTreatmentStandard;
    String discount_var;
    public EditText et_fees_estimate, et_discount_estimate, et_net_amount, amount;
    Dialog dialog;
    String[] spec;

    /**
     * Adapter over parallel lists. The name list sets the row count, so the details, amount and
     * teeth lists must be at least as long.
     */
    public class PatientTreatmentPlanAdapter extends BaseAdapter {
        ImageView img;
        int total = 0;
        Activity con;
        List<String> strName, strAmount, strTeeth, strDetails;
        private SharedPreferences PrefsU_Id;
        String userId;

        public PatientTreatmentPlanAdapter(Activity con, List<String> strName, List<String> strDetails, List<String> strAmount, List<String> strTeeth) {
            try {
                this.con = con;
                this.strName = strName;
                this.strDetails = strDetails;
                this.strAmount = strAmount;
                this.strTeeth = strTeeth;
                PrefsU_Id = con.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                userId = PrefsU_Id.getString("U_Id", "");
            } catch (Exception e) {
                // If the failure happens before userId is read, the error is logged with a null
                // userId.
                Global_Variable_Methods.inserterror(con, userId, e, "TreatmentEstimateAdapter", "TreatmentEstimateAdapter()", "None");
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                count = strName.size();
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "TreatmentEstimateAdapter", "getCount()", "None");
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = strName.get(position);
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "TreatmentEstimateAdapter", "getItem()", "None");
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertedView, ViewGroup parent) {
            TextView name, amount;
            View v = convertedView;
            try {
                // A fresh row is inflated on every call and convertedView is not reused. The
                // listeners capture pos, so each row acts on its own index.
                v = con.getLayoutInflater().inflate(R.layout.list_treatment_plan, null);
                name = (TextView) v.findViewById(R.id.popuplist_name);
                amount = (TextView) v.findViewById(R.id.popuplist_amount);
                img = (ImageView) v.findViewById(R.id.popuplist_close);

                // With no teeth only the name is shown. Otherwise the details, if any, and the
                // teeth are appended in brackets, with "-" turned into ",". For example, "Filling"
                // with teeth "11-12" shows "Filling (11,12)".
                if (strTeeth.get(pos).equalsIgnoreCase("")) {
                    name.setText(strName.get(pos));
                } else {
                    if (strDetails.get(pos).equalsIgnoreCase("")) {
                        name.setText(strName.get(pos) + " (" + strTeeth.get(pos).replaceAll("-", ",") + ")");
                    } else {
                        name.setText(strName.get(pos) + " (" + strDetails.get(pos) + ") (" + strTeeth.get(pos).replaceAll("-", ",") + ")");
                    }
                }
                // The amount is shown with the stored currency symbol as a prefix. The update
                // dialog strips this prefix off again.
                amount.setText(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, "") + strAmount.get(pos));
                amount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog receives the displayed text, including any details and teeth,
                        // not just the treatment name.
                        showTreatmentUpdateDialog(pos, name.getText().toString(), amount.getText().toString());
                    }
                });
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTreatmentUpdateDialog(pos, name.getText().toString(), amount.getText().toString());
                    }
                });
                // Removes the treatment from the plan and recalculates the totals
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row's amount is read here and on the next lines before the lists
                            // are trimmed below, so this must stay ahead of the removals. An empty
                            // fees field or an empty row amount counts as 0. For example, fees
                            // 1500 minus a row of 500 leaves 500 shown.
                            int diff = Integer.parseInt(et_fees_estimate.getText().toString().equalsIgnoreCase("") ? "0" : et_fees_estimate.getText().toString()) - Integer.parseInt(arraylistTreatmentAmount.get(pos).equalsIgnoreCase("") ? "0" : arraylistTreatmentAmount.get(pos));
                            et_fees_estimate.setText(String.valueOf(diff));
                            amount_temp = amount_temp - Integer.parseInt(arraylistTreatmentAmount.get(pos));
                            // An empty discount is written back as "0" so that the parse on the
                            // next line succeeds, and the field then shows 0.
                            if (et_discount_estimate.getText().toString().equalsIgnoreCase(""))
                                et_discount_estimate.setText("0");
                            // Net is recomputed from the fees field just set, e.g. 1000 minus a
                            // discount of 100 gives 900.
                            et_net_amount.setText(String.valueOf(Integer.parseInt(et_fees_estimate.getText().toString()) - Integer.parseInt(et_discount_estimate.getText().toString())));

                            // All eight lists are removed at the same index so they stay aligned.
                            // Skipping any one of them would shift every later row onto another
                            // treatment's data.
                            arraylistIds.remove(pos);
                            arraylistTreatmentName.remove(pos);
                            arraylistTreatmentAmount.remove(pos);
                            arraylistTreatmentTeeth.remove(pos);
                            arraylistTreatmentId.remove(pos);
                            arraylistTreatmentDentalChart.remove(pos);
                            arraylistTreatmentDetails.remove(pos);
                            arraylistTreatmentStandard.remove(pos);

                            // l is kept equal to the number of treatments in the plan, so it drops
                            // by one with each removal.
                            l--;
                            notifyDataSetChanged();
                            setTreatmentListHeight();
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(con, userId, e, "TreatmentEstimateAdapter", "getView()", "None");
                        }
                    }
                });
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(con, userId, e, "TreatmentEstimateAdapter", "getView()", "None");
            }
            return v;
        }

        /**
         * Lets the fee of one plan row be edited and keeps the fees, net and running-total values
         * consistent with it.
         */
        private void showTreatmentUpdateDialog(final int position, String name, String amount) {
            try {
                final Dialog dialog = new Dialog(con);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_treatment);

                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
                tv_name.setText(name);

                CheckBox chkbx_chart = (CheckBox) dialog.findViewById(R.id.chkbx_chart);
                spec = PrefsU_Id.getString("Specialization", "").split(",");

                final EditText et_fees = (EditText) dialog.findViewById(R.id.et_fees);
                // Strips the currency prefix added in getView so only the number is edited, e.g.
                // "$500" becomes "500".
                et_fees.setText(amount.replace(PrefsU_Id.getString(Global_Variable_Methods.currency_symbol, ""), ""));

                Button btn_update = (Button) dialog.findViewById(R.id.btn_update);
                Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);

                btn_delete.setVisibility(View.GONE);
                chkbx_chart.setVisibility(View.GONE);


                // Snapshot of the running total when the dialog opens. The delete button restores
                // it, but that button is hidden above, so only the update path changes the total
                // here.
                final int amount_popuptemp = amount_temp;

                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.dismiss();
                            // The old amount at this index is taken out of the total before it is
                            // replaced. Remove-then-add at the same position keeps the amount list
                            // aligned with the others.
                            amount_temp = amount_temp - Integer.parseInt(arraylistTreatmentAmount.get(position));
                            arraylistTreatmentAmount.remove(position);
                            arraylistTreatmentAmount.add(position, et_fees.getText().toString());

                            // An empty fee counts as 0 toward the total, even though the empty
                            // text itself is stored in the list. Example: total 1500, old 500, new
                            // 700 gives 1700.
                            amount_temp = amount_temp + Integer.parseInt(et_fees.getText().toString().isEmpty() ? "0" : et_fees.getText().toString());
                            // The fees field is set from amount_temp, not summed from the list, so
                            // amount_temp must always equal the sum of the row amounts.
                            et_fees_estimate.setText(String.valueOf(amount_temp));

                            discount_var = et_discount_estimate.getText().toString();
                            if (et_discount_estimate.getText().toString().equalsIgnoreCase(""))
                                discount_var = "0";

                            // Net is the total minus the discount, with an empty discount taken as
                            // 0, e.g. 1700 minus 200 gives 1500. Net goes negative if the discount
                            // exceeds the total.
                            et_net_amount.setText(String.valueOf(amount_temp - Integer.parseInt(discount_var)));

                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.dismiss();
                            amount_temp = amount_popuptemp;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ImageAdapterbaby extends BaseAdapter {
        int[] co_baby;
        ImageView imageView_baby;
        private Activity mContext;
        private SharedPreferences PrefsU_Id;

        public ImageAdapterbaby(Activity c, int[] co_baby) {
            try {
                mContext = c;
                this.co_baby = co_baby;
                PrefsU_Id = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            int count = 0;
            try {
                // The count comes from the outer mThumbIds_baby array, not from co_baby, so
                // teeth_number_baby must have at least as many entries.
                count = mThumbIds_baby.length;
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getCount()", "None");
            }
            return count;
        }

        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = mThumbIds_baby[position];
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getItem()", "None");
            }
            return obj;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertedView, ViewGroup parent) {
            View v = convertedView;
            try {
                LayoutInflater li = mContext.getLayoutInflater();
                v = li.inflate(R.layout.teeth_chart, parent, false);

                TextView tv_top = (TextView) v.findViewById(R.id.tv_top);
                TextView tv_bottom = (TextView) v.findViewById(R.id.tv_bottom);

                FrameLayout fl_top = (FrameLayout) v.findViewById(R.id.fl_top);
                FrameLayout fl_bottom = (FrameLayout) v.findViewById(R.id.fl_bottom);

                ImageView iv_base_teeth = (ImageView) v.findViewById(R.id.iv_base_teeth);
                ImageView iv_reg_crown = (ImageView) v.findViewById(R.id.iv_reg_crown);
                ImageView iv_reg_crown_top = (ImageView) v.findViewById(R.id.iv_reg_crown_top);
                ImageView iv_root_post = (ImageView) v.findViewById(R.id.iv_root_post);
                ImageView iv_core = (ImageView) v.findViewById(R.id.iv_core);
                ImageView iv_implant = (ImageView) v.findViewById(R.id.iv_implant);

                ImageView iv_br_center = (ImageView) v.findViewById(R.id.iv_br_center);
                ImageView iv_br_left = (ImageView) v.findViewById(R.id.iv_br_left);
                ImageView iv_br_right = (ImageView) v.findViewById(R.id.iv_br_right);

                iv_base_teeth.setImageResource(mThumbIds_baby[position]);
                Drawable bitmapOrg = iv_base_teeth.getDrawable();
                // Any colour filter is cleared from the drawable so the tooth image is drawn
                // unfiltered.
                bitmapOrg.clearColorFilter();
                iv_base_teeth.setImageDrawable(bitmapOrg);
                iv_base_teeth.invalidate();

                tv_top.setText(teeth_number_baby[position]);
                tv_bottom.setText(teeth_number_baby[position]);

                // Positions from index 10 on show the number and frame on top and turn the implant
                // and bridge images by 180 degrees. Lower positions use the bottom set. A rotation
                // of 360 leaves the image at the same angle as 0.
                if (position > 9) {
                    tv_top.setVisibility(View.VISIBLE);
                    fl_top.setVisibility(View.VISIBLE);
                    tv_bottom.setVisibility(View.GONE);
                    fl_bottom.setVisibility(View.GONE);

                    iv_core.setRotation(360);
                    iv_root_post.setRotation(360);

                    iv_implant.setRotation(180);

                    iv_br_center.setRotation(180);
                    iv_br_left.setRotation(180);
                    iv_br_right.setRotation(180);
                } else {
                    tv_top.setVisibility(View.GONE);
                    fl_top.setVisibility(View.GONE);
                    tv_bottom.setVisibility(View.VISIBLE);
                    fl_bottom.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getView()", "None");
            }
            return v;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        int[] co;
        ImageView imageView;
        private Activity mContext;
        private SharedPreferences PrefsU_Id;
        JSONObject jsonObject = new JSONObject();

        public ImageAdapter(Activity c, int[] co) {
            try {
                mContext = c;
                this.co = co;
                PrefsU_Id = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            int count = 0;
            try {
                // The count comes from mThumbIds, not from co, so teeth_number must have at least
                // as many entries.
                count = mThumbIds.length;
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getCount()", "None");
            }
            return count;
        }

        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = mThumbIds[position];
            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getItem()", "None");
            }
            return obj;
        }

        public long getItemId(int position) {
            return 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {
            View v = convertedView;
            try {
                LayoutInflater li = mContext.getLayoutInflater();
                v = li.inflate(R.layout.teeth_chart, parent, false);

                TextView tv_top = (TextView) v.findViewById(R.id.tv_top);
                TextView tv_bottom = (TextView) v.findViewById(R.id.tv_bottom);

                FrameLayout fl_top = (FrameLayout) v.findViewById(R.id.fl_top);
                FrameLayout fl_bottom = (FrameLayout) v.findViewById(R.id.fl_bottom);

                ImageView iv_base_teeth = (ImageView) v.findViewById(R.id.iv_base_teeth);
                ImageView iv_reg_crown = (ImageView) v.findViewById(R.id.iv_reg_crown);
                ImageView iv_reg_crown_top = (ImageView) v.findViewById(R.id.iv_reg_crown_top);
                ImageView iv_root_post = (ImageView) v.findViewById(R.id.iv_root_post);
                ImageView iv_core = (ImageView) v.findViewById(R.id.iv_core);
                ImageView iv_implant = (ImageView) v.findViewById(R.id.iv_implant);

                ImageView iv_br_center = (ImageView) v.findViewById(R.id.iv_br_center);
                ImageView iv_br_left = (ImageView) v.findViewById(R.id.iv_br_left);
                ImageView iv_br_right = (ImageView) v.findViewById(R.id.iv_br_right);

                iv_base_teeth.setImageResource(mThumbIds[position]);
                Drawable bitmapOrg = iv_base_teeth.getDrawable();
                bitmapOrg.clearColorFilter();
                iv_base_teeth.setImageDrawable(bitmapOrg);
                iv_base_teeth.invalidate();

                tv_top.setText(teeth_number[position]);
                tv_bottom.setText(teeth_number[position]);

                // Same layout rule as the baby chart, but the switch to the top label comes from
                // index 16 on.
                if (position > 15) {
                    tv_top.setVisibility(View.VISIBLE);
                    fl_top.setVisibility(View.VISIBLE);
                    tv_bottom.setVisibility(View.GONE);
                    fl_bottom.setVisibility(View.GONE);

                    iv_core.setRotation(360);
                    iv_root_post.setRotation(360);

                    iv_implant.setRotation(180);

                    iv_br_center.setRotation(180);
                    iv_br_left.setRotation(180);
                    iv_br_right.setRotation(180);
                } else {
                    tv_top.setVisibility(View.GONE);
                    fl_top.setVisibility(View.GONE);
                    tv_bottom.setVisibility(View.VISIBLE);
                    fl_bottom.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Global_Variable_Methods.inserterror(mContext, S1, e, "Patient_Treatment_Plan", "getView()", "None");
            }
            return v;
        }

        public void clearColorFilterOfImages() {

        }
    }
}
