/*
 * Feeds the navigation drawer's RecyclerView from a list of NavDrawerItem, inflating one
 * nav_drawer_row per item and showing its title with an icon chosen by position. The icon sequence
 * depends on "usertype" in the "MyPrefs" preferences. "A" or "AA" get seven icons; any other value
 * gets eight, starting with change password and otherwise the same sequence shifted by one. The
 * list passed in is held directly, so delete also changes the caller's list.
 */
package com.talsato.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.R;
import com.talsato.global.Global_Variable_Methods;
import com.crashlytics.android.Crashlytics;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * Empty default, so getItemCount returns 0 if the constructor throws before the list is
     * assigned.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    String[] spec;
    /**
     * Set to true by onCreateViewHolder once any specialization matches, and never reset on this
     * adapter.
     */
    private boolean isDentist = false;
    private SharedPreferences PrefsU_Id;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
            isDentist = false;
            PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * An out-of-range position throws and is caught, leaving the list and the view unchanged.
     * notifyItemRemoved updates only the removed row instead of rebinding every row.
     */
    public void delete(int position) {
        try {
            data.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        try {
            View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
            holder = new MyViewHolder(view);
            // Re-read for each new holder as a comma-separated list. For example,
            // "Dentist,Orthodontist" splits into two entries and the first one matches. Matching
            // ignores case but not surrounding spaces, so " Dentist" does not match.
            spec = PrefsU_Id.getString("Specialization", "").split(",");
            int s = 0;
            for (s = 0; s < spec.length; s++) {
                if (spec[s].equalsIgnoreCase("Dentist")) {
                    isDentist = true;
                    break;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Stays null when inflation or holder creation throws.
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            NavDrawerItem current = data.get(position);
            holder.title.setText(current.getTitle());
            // The default is "D", so a missing usertype takes the eight-icon branch.
            if (PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("A") || PrefsU_Id.getString("usertype", "D").equalsIgnoreCase("AA")) {
                // Positions outside the handled range keep whatever icon the recycled holder
                // showed last.
                if (position == 0) {
                    holder.iv.setImageResource(R.drawable.refer);
                }
                if (position == 1) {
                    holder.iv.setImageResource(R.drawable.reward);
                }
                else if (position == 2) {
                    holder.iv.setImageResource(R.drawable.share);
                } else if (position == 3) {
                    holder.iv.setImageResource(R.drawable.about_us);
                } else if (position == 4) {
                    holder.iv.setImageResource(R.drawable.feedback);
                } else if (position == 5) {
                    holder.iv.setImageResource(R.drawable.about_us);
                } else if (position == 6) {
                    holder.iv.setImageResource(R.drawable.logout);
                }
            } else {
                // Tested separately from the chain below. Since no other branch matches position
                // 0, the result is the same as one single chain.
                if (position == 0) {
                    holder.iv.setImageResource(R.drawable.change_password);
                }

                if (position == 1) {
                    holder.iv.setImageResource(R.drawable.refer);
                } else if (position == 2) {
                    holder.iv.setImageResource(R.drawable.reward);
                } else if (position == 3) {
                    holder.iv.setImageResource(R.drawable.share);
                } else if (position == 4) {
                    holder.iv.setImageResource(R.drawable.about_us);
                } else if (position == 5) {
                    holder.iv.setImageResource(R.drawable.feedback);
                } else if (position == 6) {
                    holder.iv.setImageResource(R.drawable.about_us);
                } else if (position == 7) {
                    holder.iv.setImageResource(R.drawable.logout);
                }

            }


        } catch (Exception e) {
            // Errors are reported through the app's error logger with the stored user id. This
            // casts the context, so the adapter needs an Activity context for the report to
            // succeed.
            Global_Variable_Methods.inserterror((Activity) context, PrefsU_Id.getString("U_Id", ""), e, "NavigationDrawerAdapter", "onbindViewHolder()", "None");

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                title = (TextView) itemView.findViewById(R.id.title);
                iv = (ImageView) itemView.findViewById(R.id.abc);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

}
