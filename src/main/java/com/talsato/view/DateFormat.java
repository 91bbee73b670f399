/*
 * Turns a hyphen-separated year-month-day string into readable text. format gives day, month
 * abbreviation and year, and formatWithoutYear drops the year. Both split on "-" and map a
 * two-digit month 01–12 to a three-letter English abbreviation. They return null when the input
 * cannot be split into at least three parts.
 */
package com.talsato.view;

import com.crashlytics.android.Crashlytics;

/*class used for formatting*/
public class DateFormat {

    /**
     * For the parts yyyy, 07 and 09 the result is "09 Jul yyyy".
     */
    public String format(String input){
        String date = null;
        try {
            String delimiter = "-";
            String[] temp;
            // A null input or fewer than three parts throws inside the try, leaving date null.
            // Parts beyond the third are ignored, and any trailing text in the day part is kept as
            // is.
            temp = input.split(delimiter);
            String yyyy = temp[0];
            String mm=(temp[1]);
            String dd=temp[2];

            // Matching is exact: "7" or "13" hits no branch and is passed through unchanged as the
            // month text.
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
            // The day keeps whatever padding the input had, e.g. "09" stays "09".
            date=dd+" "+mm+" "+yyyy;

        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Parses the input exactly like format, but the result omits the year part.
     */
    public String formatWithoutYear(String input){
        String date = null;
        try {
            String delimiter = "-";
            String[] temp;
            temp = input.split(delimiter);
            String yyyy = temp[0];
            String mm=(temp[1]);
            String dd=temp[2];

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
            // For the parts yyyy, 11 and 03 this yields "03 Nov".
            date=dd+" "+mm;

        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return date;

    }

}
