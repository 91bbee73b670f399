/*
 * Builds the drawer's list from a string array, trimmed by the stored usertype, shows it in a
 * RecyclerView and passes row taps to a listener the host sets. Click positions are positions in
 * the trimmed list, so for an assistant position 0 is the array's second title. setUp must run
 * after the fragment's view is in the activity, since it looks up the panel through the activity
 * and ties an ActionBarDrawerToggle to the toolbar. Before setUp, taps still reach the listener,
 * but mDrawerLayout is null, so the drawer is not closed.
 */
package com.talsato.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsato.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer's menu. Assistants (usertype "A"/"AA") get every title but the first
 * (Change Password), matching the positions NavigationDrawerAdapter and Home use.
 */
public class FragmentDrawer extends Fragment {
    private RecyclerView recyclerView;
    private DrawerLayout mDrawerLayout;
    /**
     * The panel closed after each tap; set in setUp.
     */
    private View containerView;
    /**
     * May be null: taps then only close the drawer.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    private List<NavDrawerItem> getData() {
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        // With no stored usertype, "D" is used, which gives the full list; the comparison ignores
        // case, so "a" also counts as an assistant.
        String usertype = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("usertype", "D");
        // Example: with five titles an assistant gets four items, from indices 1 to 4, and a tap
        // on the first row reports position 0.
        int first = usertype.equalsIgnoreCase("A") || usertype.equalsIgnoreCase("AA") ? 1 : 0;
        List<NavDrawerItem> data = new ArrayList<>();
        for (int i = first; i < titles.length; i++) {
            data.add(new NavDrawerItem(titles[i]));
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), getData()));
        // Each row, as it appears, reports its click with its adapter position and closes the drawer.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on each attach; setOnClickListener replaces any earlier listener, so a
                // recycled row does not report twice.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION comes back while the row is being removed or the adapter is
                        // changing; such a tap is not reported, but the drawer still closes.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (drawerListener != null && position != RecyclerView.NO_POSITION) {
                            drawerListener.onDrawerItemSelected(v, position);
                        }
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawer(containerView);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return layout;
    }

    /**
     * Ties the drawer to the toolbar's menu button. fragmentId is this fragment's view in the
     * activity's layout, the panel the drawer slides in.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posting defers syncState until the drawer's queue runs it, after this method has
        // returned, so the toolbar icon matches the drawer's state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * The position is an index into the trimmed list, not into the string array.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
