/*
 * Checks that TimeConvert turns AM/PM picker times into 24-hour text and refuses times without a
 * marker, and that LazyLoader calls loadMore once per list length near the end.
 */
package com.talsato.view;

import android.widget.AbsListView;

import org.junit.Test;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TimeConvertAndLazyLoaderTest {

    @Test
    public void pickerTimesBecomeTwentyFourHour() throws Exception {
        assertEquals("14:05", TimeConvert.Time("02:05 PM"));
        assertEquals("00:30", TimeConvert.Time("12:30 AM"));
        // Padding spaces around the time are accepted.
        assertEquals("12:00", TimeConvert.Time(" 12:00 PM "));
    }

    @Test(expected = ParseException.class)
    public void timeWithoutMarkerIsRefused() throws Exception {
        TimeConvert.Time("14:05");
    }

    @Test
    public void lazyLoaderAsksOncePerPageNearTheEnd() {
        List<Integer> asked = new ArrayList<>();
        LazyLoader loader = new LazyLoader() {
            @Override
            public void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                asked.add(totalItemCount);
            }
        };
        // Five scrolls must yield only two calls: one for 40 items, none on repeats at that
        // length, and one once the list grows to 60.
        loader.onScroll(null, 0, 10, 40);
        loader.onScroll(null, 25, 10, 40);
        loader.onScroll(null, 26, 10, 40);
        loader.onScroll(null, 30, 10, 60);
        loader.onScroll(null, 50, 10, 60);
        assertEquals(List.of(40, 60), asked);
    }
}
