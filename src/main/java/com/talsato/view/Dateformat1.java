/*
 * Turns a hyphen-separated year-month-day string into the day followed by a three-letter English
 * month, with the year dropped. It returns null when the input is null or has fewer than three
 * parts.
 */
package com.talsato.view;

import com.crashlytics.android.Crashlytics;

/*class used for formatting*/
public class Dateformat1 {

    public String format(String input){
        String date = null;
        try {
            String delimiter = "-";
            String[] temp;
            // A null input or fewer than three parts throws inside the try, so the method returns
            // null.
            temp = input.split(delimiter);
            String yyyy = temp[0];
            String mm=(temp[1]);
            String dd=temp[2];

            // Only the exact strings "01"–"12" match; any other month text, such as "7", is kept
            // as it is.
            if (mm.equalsIgnoreCase("01")) {
                mm = "Jan";
            } else if (mm.equalsIgnoreCase("02")) {
                mm = "Feb";

            } else if (mm.equalsIgnoreCase("03")) {
                mm = "Mar";

            } else if (mm.equalsIgnoreCase("04")) {
                mm = "Apr";

            } else if (mm.equalsIgnoreCase("05")) {
                mm = "May";

            } else if (mm.equalsIgnoreCase("06")) {
                mm = "Jun";

            } else if (mm.equalsIgnoreCase("07")) {
                mm = "Jul";

            } else if (mm.equalsIgnoreCase("08")) {
                mm = "Aug";

            } else if (mm.equalsIgnoreCase("09")) {
                mm = "Sep";

            } else if (mm.equalsIgnoreCase("10")) {
                mm = "Oct";

            } else if (mm.equalsIgnoreCase("11")) {
                mm = "Nov";

            } else if (mm.equalsIgnoreCase("12")) {
                mm = "Dec";

            }
            // For the parts yyyy, 11 and 03 the result is "03 Nov".
            date=dd+" "+mm;

        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return date;

    }

}
