/*
 * Static helpers that turn the current time and whole amounts into strings. Each timestamp method
 * builds a fresh Calendar and a SimpleDateFormat fixed to Locale.US, so digits stay ASCII whatever
 * the device language. The formats used are the public pattern constants.
 */
package com.talsato.view;

import com.crashlytics.android.Crashlytics;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Now {

    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses hh, an hour from 1 to 12, with no AM/PM marker.
     */
    public static final String DATE_FORMAT_NOW_12hour = "yyyy-MM-dd hh:mm:ss";
    /**
     * Uses hyphens instead of colons and spaces, so the result fits in a file name; for example,
     * 13:05:09 becomes 13-05-09.
     */
    public static final String DATE_FORMAT_NOW_IMAGE = "yyyy-MM-dd-HH-mm-ss";



    public static String now() {
        Calendar cal = null;
        SimpleDateFormat sdf = null;
        try {
         cal = Calendar.getInstance();
          sdf = new SimpleDateFormat(DATE_FORMAT_NOW,Locale.US);
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Formatted in the device's default time zone.
        return sdf.format(cal.getTime());
    }

    public static String now_image() {
        Calendar cal = null;
        SimpleDateFormat sdf = null;
        try{
         cal = Calendar.getInstance();
          sdf = new SimpleDateFormat(DATE_FORMAT_NOW_IMAGE,Locale.US);
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return sdf.format(cal.getTime());
    }

    public static String numberformat(int number)
    {
        String returnnumber="";
        try{
            // Formats as Indian-locale currency, then strips the symbol, ".00" and all whitespace,
            // so 500 becomes "500" and grouping commas are kept. Returns "" if formatting throws.
            NumberFormat numberformat = NumberFormat.getCurrencyInstance(new Locale("en","in"));
            String symbol = numberformat.getCurrency().getSymbol();
             returnnumber=String.valueOf(numberformat.format(number).trim()).trim().replace(symbol,"").replace(".00","").trim();
        returnnumber=returnnumber.trim().replaceAll("\\s+","");
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return returnnumber;

    }

    /**
     * Current time plus one day, in the 24-hour format.
     */
    public static String plus1(){
        String newstring="";

        try {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.add rolls month and year over, so the last day of a month moves to the
            // first day of the next.
            cal.add(Calendar.DATE, 1);
            d = cal.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
            newstring = simpleDateFormat.format(d);
        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return newstring;
    }

}
