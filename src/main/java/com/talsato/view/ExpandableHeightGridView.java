/*
 * A GridView that, once setExpanded(true) is called, measures itself tall enough to lay out every
 * row. It stores that height in its own layout params. While not expanded it measures like a plain
 * GridView. expanded defaults to false.
 */
package com.talsato.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;

/*GridView with variable height*/
public class ExpandableHeightGridView extends GridView {
    boolean expanded = false;
    private Context context;
    private SharedPreferences PrefsU_Id;

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
    public ExpandableHeightGridView(Context context) {
        super(context);
        this.context = context;
        PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        PrefsU_Id = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
        if (isExpanded()) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top
            // two bits hold the mode. AT_MOST with this bound lets the grid take the full height
            // of all its rows.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the params keeps later layout passes at full
            // height. Null params throw here, and the exception is logged after measuring has
            // already finished.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }}catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The new value takes effect only on the next measure pass, because nothing here requests a
     * layout.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
