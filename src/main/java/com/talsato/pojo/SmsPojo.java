/*
 * Holds one SMS row as thirteen read-only strings shared by two kinds of listing, with no setters
 * or logic.
 */
package com.talsato.pojo;

/**
 * One SMS row: a campaign from "smshistorylist" or a message to one patient from "smscommlist".
 */
public class SmsPojo {
    /**
     * Fields of the other listing kind stay null on a row, so any getter may return null; counts
     * and flags are text and need parsing.
     */
    private String all_patients_flag, createddate, createdtime, final_message, patient_count, last_update_message, message, message_status, sent_on, sms_type, status, status_color, status_description;

    public String getAll_patients_flag() {
        return all_patients_flag;
    }

    public String getCreateddate() {
        return createddate;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public String getFinal_message() {
        return final_message;
    }

    public String getPatient_count() {
        return patient_count;
    }

    public String getLast_update_message() {
        return last_update_message;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_status() {
        return message_status;
    }

    public String getSent_on() {
        return sent_on;
    }

    public String getSms_type() {
        return sms_type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The colour comes back as text, so a caller must convert it before applying it.
     */
    public String getStatus_color() {
        return status_color;
    }

    public String getStatus_description() {
        return status_description;
    }
}
