/*
 * Binds dental treatment history records (TeethPojo) to a RecyclerView and lets the user tick
 * records to be converted into treatment. Each row shows the creation date and the treatment
 * description, a delete icon that forwards to TeethListener, and a checkbox that is revealed for
 * records whose visit id is "0". Ticking a checkbox appends the record's fields to several public
 * parallel lists, and unticking removes them at the same index. The getters hand those lists to
 * the owning screen. ShowConvertToTreatmentListener is told to show its button whenever a
 * convertible record is bound.
 */
package com.talsato.modules.patients;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.listeners.ShowConvertToTreatmentListener;
import com.talsato.listeners.TeethListener;
import com.talsato.pojo.TeethPojo;

import java.util.ArrayList;

public class TeethHistoryAdapter extends RecyclerView.Adapter<TeethHistoryAdapter.ViewHolder> {
    ArrayList<TeethPojo> dental_history_list;
    Context context;
    TeethListener teethListener;
    ShowConvertToTreatmentListener showConvertToTreatmentListener;
    /**
     * The selection lists filled by the checkbox are kept parallel: index i in each one belongs to
     * the same ticked record, so any add or remove has to touch all of them together.
     */
    public ArrayList<String> arraylisttreatAdapterPDId = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterName = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterAmountCharged = new ArrayList<>();
    public ArrayList<String> arraylisttreat3_ = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterMaster = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterDentals = new ArrayList<>();
    public ArrayList<String> arraylisttreatActualAmount = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterTId = new ArrayList<>();
    public ArrayList<String> arraylisttreatId = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterDentalChart = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterStandard = new ArrayList<>();
    public ArrayList<String> arraylisttreatAdapterDetails = new ArrayList<>();

    public TeethHistoryAdapter(Context con, ArrayList<TeethPojo> dental_history_list, TeethListener teethListener,
                               ShowConvertToTreatmentListener showConvertToTreatmentListener) {
        try {
            this.dental_history_list = dental_history_list;
            this.context = con;
            this.teethListener = teethListener;
            this.showConvertToTreatmentListener = showConvertToTreatmentListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        try {
            // Inflating with the parent and attachToRoot set to false gives the row the parent's
            // layout parameters, while the RecyclerView itself attaches it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_teeth_history, parent, false);
            viewHolder = new ViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final TeethPojo teethPojo = dental_history_list.get(position);
            holder.tv_title.setText(teethPojo.getCreation_date());
            holder.tv_treatment.setText(teethPojo.getTreatment_desc());
            // The delete callback receives the position and description as they were when this row
            // was bound.
            final int pos = position;

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teethListener.onDeleteClicked(pos, teethPojo.getTreatment_desc());
                }
            });

            // A visit id of "0" marks a record that can be converted. Binding such a row reveals
            // its checkbox and asks the listener to show the convert button with "y", so the
            // button appears as soon as one convertible row is bound.
            if (teethPojo.getVisit_id().equalsIgnoreCase("0")) {
                holder.chkbx_history.setVisibility(View.VISIBLE);
                showConvertToTreatmentListener.showConvertToTreatmentButton("y");
            }

            // Delete stays visible only while the bill id is "0" and the visit id is "0" or "-1".
            // For example, bill "0" with visit "-1" keeps the icon, while bill "0" with visit
            // "15", or any non-zero bill, hides it.
            if ((!teethPojo.getBill_id().equalsIgnoreCase("0")) || ((!teethPojo.getVisit_id().equalsIgnoreCase("0") && !teethPojo.getVisit_id().equalsIgnoreCase("-1")))) {
                holder.iv_delete.setVisibility(View.INVISIBLE);
            }
            holder.chkbx_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (holder.chkbx_history.isChecked()) {
                            // The contains check on the id stops a second tick of the same record
                            // from adding duplicate entries, so each id appears at most once and
                            // the removal loop finds a single match.
                            if (!arraylisttreatAdapterPDId.contains(teethPojo.getId())) {
                                arraylisttreatAdapterPDId.add(teethPojo.getId());
                                arraylisttreatAdapterName.add(teethPojo.getTreatment());
                                arraylisttreatAdapterAmountCharged.add(teethPojo.getAmount());
                                // The "n" here and the "y" below are fixed flags recorded for
                                // every ticked record; getAddToMaster and getDentalChart return
                                // them.
                                arraylisttreatAdapterMaster.add("n");
                                arraylisttreatAdapterDentals.add(teethPojo.getTeeth_no());
                                // The record id is stored both here and in the first list, so
                                // getTPtoVisitId and getTId return the same values.
                                arraylisttreatAdapterTId.add(teethPojo.getId());
                                arraylisttreatAdapterDentalChart.add("y");
                                arraylisttreatAdapterDetails.add(teethPojo.getTreatment_details());
                                arraylisttreatAdapterStandard.add(teethPojo.getStandard_treatment());

                            }
                        } else {
                            // Unticking searches the first list for the record id and removes that
                            // index from every selection list to keep them aligned.
                            for (int i = 0; i < arraylisttreatAdapterPDId.size(); i++) {
                                if (TextUtils.equals(arraylisttreatAdapterPDId.get(i), teethPojo.getId())) {
                                    arraylisttreatAdapterPDId.remove(i);
                                    arraylisttreatAdapterName.remove(i);
                                    arraylisttreatAdapterAmountCharged.remove(i);
                                    arraylisttreatAdapterMaster.remove(i);
                                    arraylisttreatAdapterDentals.remove(i);
                                    arraylisttreatAdapterTId.remove(i);
                                    arraylisttreatAdapterDentalChart.remove(i);
                                    arraylisttreatAdapterDetails.remove(i);
                                    arraylisttreatAdapterStandard.remove(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters return the adapter's own lists rather than copies, so the caller sees later
     * ticks and unticks, and any change the caller makes also alters the adapter's selection.
     */
    public ArrayList<String> getName() {
        return arraylisttreatAdapterName;
    }

    public ArrayList<String> getAmount() {
        return arraylisttreatAdapterAmountCharged;
    }

    public ArrayList<String> getAddToMaster() {
        return arraylisttreatAdapterMaster;
    }

    public ArrayList<String> getDentals() {
        return arraylisttreatAdapterDentals;
    }

    public ArrayList<String> getTId() {
        return arraylisttreatAdapterTId;
    }


    public ArrayList<String> getTPtoVisitId() {
        return arraylisttreatAdapterPDId;
    }


    public ArrayList<String> getDentalChart() {
        return arraylisttreatAdapterDentalChart;
    }

    public ArrayList<String> getDetails() {
        return arraylisttreatAdapterDetails;
    }

    public ArrayList<String> getStandard() {
        return arraylisttreatAdapterStandard;
    }

    @Override
    public int getItemCount() {
        return dental_history_list.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView tv_title;
        public TextView tv_treatment;
        public TextView tv_treatment_details;
        public ImageView iv_delete;
        CheckBox chkbx_history;

        /**
         * Looks up each row view once, so onBindViewHolder only sets text, visibility and
         * listeners.
         */
        public ViewHolder(View v) {
            super(v);
            try {
                layout = v;
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_treatment = (TextView) v.findViewById(R.id.tv_treatment);
                tv_treatment_details = (TextView) v.findViewById(R.id.tv_treatment_details);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                chkbx_history = (CheckBox) v.findViewById(R.id.chkbx_history);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
