/*
 * Checks by example that DateFormat renders server year-month-day strings with month names, and
 * that Now gives the current time in two fixed layouts and comma-grouped whole numbers.
 */
package com.talsato.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    @Test
    public void serverDatesShowWithMonthNames() {
        assertEquals("07 Mar 2024", new DateFormat().format("2024-03-07"));
        assertEquals("25 Dec", new DateFormat().formatWithoutYear("2023-12-25"));
        // Unpadded parts are expected back as spaced numbers, with no month name.
        assertEquals("7 3 2024", new DateFormat().format("2024-3-7"));
        // A slash-separated date is expected to give null.
        assertNull(new DateFormat().format("07/03/2024"));
    }

    @Test
    public void nowFormatsAndAmountsWithoutSymbolOrPaise() {
        assertTrue(Now.now().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(Now.now_image().matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}"));
        assertEquals("1,234", Now.numberformat(1234));
        assertEquals("999", Now.numberformat(999));
    }
}
