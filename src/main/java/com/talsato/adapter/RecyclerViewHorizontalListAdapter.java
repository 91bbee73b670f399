/*
 * Shows vital types as a horizontal RecyclerView strip. Each cell's look depends on the item's
 * selected flag, and taps are handed to a VitalMenuSelectListener as a position. The adapter only
 * reads the list and never changes which item is selected, so the highlight moves only after
 * whoever owns the list updates the flags and the cells are bound again.
 */
package com.talsato.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.listeners.VitalMenuSelectListener;
import com.talsato.pojo.VitalTypes;

import java.util.List;

public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.GroceryViewHolder> {

    private List<VitalTypes> horizontalGrocderyList;
    VitalMenuSelectListener vitalMenuSelectListener;
    Context context;

    /**
     * Looks up the cell's container, icon and label once per holder so that binding can reuse
     * them.
     */
    public class GroceryViewHolder extends RecyclerView.ViewHolder {

        TextView txtview;
        ImageView imageView;
        LinearLayout linearLayout;

        public GroceryViewHolder(View view) {
            super(view);
            linearLayout = (LinearLayout) view.findViewById(R.id.ll_product);
            imageView = (ImageView) view.findViewById(R.id.idProductImage);
            txtview = (TextView) view.findViewById(R.id.idProductName);
        }
    }

    public RecyclerViewHorizontalListAdapter(List<VitalTypes> horizontalGrocderyList, Context context, VitalMenuSelectListener vitalMenuSelectListener) {
        this.horizontalGrocderyList = horizontalGrocderyList;
        this.vitalMenuSelectListener = vitalMenuSelectListener;
        this.context = context;
    }

    @Override
    public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Passing the parent with attachToRoot false gives the cell the parent's layout parameters
        // while leaving attachment to the RecyclerView.
        View groceryProductView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_grocery_item, parent, false);

        GroceryViewHolder gvh = new GroceryViewHolder(groceryProductView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(final GroceryViewHolder holder, final int position) {
        // Both branches set the image, text colour, border and typeface because holders are
        // reused. Without this, a cell that once showed a selected item would keep its bold dark
        // style when bound to an unselected one. The flag must be non-null, and "Y" also counts as
        // selected.
        if(horizontalGrocderyList.get(position).getIsSelected().equalsIgnoreCase("y")) {
            holder.imageView.setImageResource(horizontalGrocderyList.get(position).getSelectedImage());
            holder.txtview.setTextColor(context.getResources().getColor(R.color.black));
            holder.linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_dark));
            holder.txtview.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.imageView.setImageResource(horizontalGrocderyList.get(position).getProductImage());
            holder.txtview.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_light));
            holder.txtview.setTypeface(Typeface.DEFAULT);
        }
        holder.txtview.setText(horizontalGrocderyList.get(position).getProductName());

        final int pos = position;

        // The listener gets the position as it was at bind time, not the item itself.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vitalMenuSelectListener.onVitalMenuSelected(pos);
                }
        });

    }

    @Override
    public int getItemCount() {
        return horizontalGrocderyList.size();
    }
}
