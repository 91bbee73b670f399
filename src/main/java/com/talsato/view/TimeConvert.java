package com.talsato.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/*class used for converting picker times to 24-hour text*/
public class TimeConvert {

    /**
     * Turns "hh:mm AM/PM" into "HH:mm", e.g. "2:05 PM" gives "14:05" and "12:30 AM" gives "00:30".
     */
    public static String Time(String time) throws ParseException {
        return new SimpleDateFormat("HH:mm", Locale.US)
                .format(new SimpleDateFormat("hh:mm a", Locale.US).parse(time.trim()));
    }
}
