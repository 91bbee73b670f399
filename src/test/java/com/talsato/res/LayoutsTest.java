/*
 * Inflates every layout that R.layout lists and that has an XML file under src/main/res/layout,
 * using a plain AppCompatActivity as host and a throwaway FrameLayout as parent. Failures are
 * collected rather than thrown, so a single run names every broken layout with its exception.
 */
package com.talsato.res;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.talsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app inflates under the app's theme: no missing class, attribute or resource. */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds ids for layouts that have no file under the app's own layout
            // folder; the file check skips those. The path is relative to the working directory.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists())
                continue;
            try {
                // Passing false attaches nothing to the parent; the parent is there so the root's
                // layout parameters are still read.
                host.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(host), false);
                inflated++;
            } catch (Exception e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // If the relative path matched no file, nothing would be tried and the empty-failures
        // check would pass; the minimum count rules that out.
        assertTrue(inflated > 150);
        assertEquals("", String.join("\n", failed));
    }
}
