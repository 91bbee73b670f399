/*
 * Carries one appointment record as a flat set of String values: schedule times, recurrence
 * settings, patient details, doctor and visiting-doctor details, clinic data and display colours.
 * Nothing is computed here. Getters return the stored field unchanged, and no setter parses, trims
 * or checks its input, so parsing, formatting and keeping related values consistent are left to
 * the code that fills and reads the object. The class implements Serializable, so instances can be
 * written with Java object serialization and read back with the same field values.
 */
package com.talsato.pojo;

import java.io.Serializable;

/**
 * Default Java serialization writes every non-transient instance field, the private ones and the
 * package-private ones alike. With no declared serialVersionUID, the runtime derives one from the
 * class structure. Renaming, removing or retyping a field therefore changes the stream format and
 * can stop objects written earlier from being read back.
 */
public class AppointmentPojo implements Serializable{
    /**
     * Every field starts as null and stays null until set, so readers must allow for missing
     * values. Dates, times and the startmilli/endmilli pair are kept as text in whatever format
     * the caller supplied. No field is derived from another, so related values such as app_date
     * and app_date_format must be kept in step by the caller.
     */
    private String summary, ends_on, ends_type, repeat_on, repeat_type, series_id, app_date_format, rx_id,
            p_no, startmilli, endmilli, id, updated,age,type,p_gender,diffdate,endttime,starttime,
            cli_name,clinic,p_email_id,visit_id,vis_doc_mob_nbr,p_id,p_mobile_no,p_name,vis_doc_id,parent_doc_id,
            vis_doc_email,vis_doc_name,doc_name,missed,doc_last_name,doc_first_name,doc_title,app_cli_id,
            doc_id,app_time,app_opd_location,app_date,app_modified_date,app_status,app_id,app_remark, app_starttime,
            app_endtime, app_creation_date,app_starttime_display,app_endtime_display;
    /**
     * These fields have no access modifier, so other classes in com.talsato.pojo can read and
     * write them directly. Such access skips the accessors, so logic added to a getter or setter
     * will not cover it.
     */
    String created_by,pv_id,offline_flag,clinic_color_code,allow_missed,schedule_bg_color,treated_by,color_code;

    public String getSchedule_bg_color() {
        return schedule_bg_color;
    }

    public void setSchedule_bg_color(String schedule_bg_color) {
        this.schedule_bg_color = schedule_bg_color;
    }

    public String getAllow_missed() {
        return allow_missed;
    }

    public void setAllow_missed(String allow_missed) {
        this.allow_missed = allow_missed;
    }

    public String getClinic_color_code() {
        return clinic_color_code;
    }

    public void setClinic_color_code(String clinic_color_code) {
        this.clinic_color_code = clinic_color_code;
    }

    public String getOffline_flag() {
        return offline_flag;
    }

    public void setOffline_flag(String offline_flag) {
        this.offline_flag = offline_flag;
    }

    public String getPv_id() {
        return pv_id;
    }

    public void setPv_id(String pv_id) {
        this.pv_id = pv_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getApp_starttime_display() {
        return app_starttime_display;
    }

    public void setApp_starttime_display(String app_starttime_display) {
        this.app_starttime_display = app_starttime_display;
    }

    public String getApp_endtime_display() {
        return app_endtime_display;
    }

    public void setApp_endtime_display(String app_endtime_display) {
        this.app_endtime_display = app_endtime_display;
    }




    public String getTreated_by() {
        return treated_by;
    }

    public void setTreated_by(String treated_by) {
        this.treated_by = treated_by;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getApp_cli_id() {
        return app_cli_id;
    }

    public void setApp_cli_id(String app_cli_id) {
        this.app_cli_id = app_cli_id;
    }

    public String getCli_name() {
        return cli_name;
    }

    public void setCli_name(String cli_name) {
        this.cli_name = cli_name;
    }

    public String getClinic() {
        return clinic;
    }

    public void setClinic(String clinic) {
        this.clinic = clinic;
    }

    /**
     * The accessors are spelled P_Email_Id while the field is p_email_id. Tools that derive
     * JavaBeans property names from getters and setters will see a property named p_Email_Id
     * rather than the field name. The same split applies to the other mixed-case accessors below,
     * such as P_Gender, DiffDate, Doc_Id and App_Time.
     */
    public String getP_Email_Id() {
        return p_email_id;
    }

    public void setP_Email_Id(String p_Email_Id) {
        this.p_email_id = p_Email_Id;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    public String getVis_doc_mob_nbr() {
        return vis_doc_mob_nbr;
    }

    public void setVis_doc_mob_nbr(String vis_doc_mob_nbr) {
        this.vis_doc_mob_nbr = vis_doc_mob_nbr;
    }

    public String getVis_doc_id() {
        return vis_doc_id;
    }

    public void setVis_doc_id(String vis_doc_id) {
        this.vis_doc_id = vis_doc_id;
    }

    public String getParent_doc_id() {
        return parent_doc_id;
    }

    public void setParent_doc_id(String parent_doc_id) {
        this.parent_doc_id = parent_doc_id;
    }

    public String getVis_doc_email() {
        return vis_doc_email;
    }

    public void setVis_doc_email(String vis_doc_email) {
        this.vis_doc_email = vis_doc_email;
    }

    public String getVis_doc_name() {
        return vis_doc_name;
    }

    public void setVis_doc_name(String vis_doc_name) {
        this.vis_doc_name = vis_doc_name;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getMissed() {
        return missed;
    }

    public void setMissed(String missed) {
        this.missed = missed;
    }

    public String getDoc_title() {
        return doc_title;
    }

    public void setDoc_title(String doc_title) {
        this.doc_title = doc_title;
    }

    public String getDoc_last_name() {
        return doc_last_name;
    }

    public void setDoc_last_name(String doc_last_name) {
        this.doc_last_name = doc_last_name;
    }

    public String getDoc_first_name() {
        return doc_first_name;
    }

    public void setDoc_first_name(String doc_first_name) {
        this.doc_first_name = doc_first_name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * ends_on, ends_type, repeat_on, repeat_type and series_id are stored independently. Setting
     * one neither clears nor adjusts the others, so a caller that changes how a series repeats or
     * ends must update each related value itself.
     */
    public String getEnds_on() {
        return ends_on;
    }

    public void setEnds_on(String ends_on) {
        this.ends_on = ends_on;
    }

    public String getEnds_type() {
        return ends_type;
    }

    public void setEnds_type(String ends_type) {
        this.ends_type = ends_type;
    }

    public String getRepeat_on() {
        return repeat_on;
    }

    public void setRepeat_on(String repeat_on) {
        this.repeat_on = repeat_on;
    }

    public String getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(String repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getApp_date_format() {
        return app_date_format;
    }

    public void setApp_date_format(String app_date_format) {
        this.app_date_format = app_date_format;
    }

    public String getRx_id() {
        return rx_id;
    }

    public void setRx_id(String rx_id) {
        this.rx_id = rx_id;
    }

    public String getP_no() {
        return p_no;
    }

    public void setP_no(String p_no) {
        this.p_no = p_no;
    }

    /**
     * The start value is kept as a String, so code that compares or sorts appointments by it must
     * convert it itself and handle null or unparseable text. The endmilli accessors below work the
     * same way.
     */
    public String getStartmilli() {
        return startmilli;
    }

    public void setStartmilli(String startmilli) {
        this.startmilli = startmilli;
    }

    public String getEndmilli() {
        return endmilli;
    }

    public void setEndmilli(String endmilli) {
        this.endmilli = endmilli;
    }

    /**
     * id and app_id are separate fields, and setting one leaves the other as it was.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
    }

    public String getP_Gender() {
        return p_gender;
    }

    public void setP_Gender(String p_Gender) {
        this.p_gender = p_Gender;
    }
    /**
     * The accessors are named DiffDate while the field is diffdate; both read and write that one
     * field.
     */
    public String getDiffDate() {
        return diffdate;
    }

    public void setDiffDate(String diffDate) {
        this.diffdate = diffDate;
    }

    public String getEndttime() {
        return endttime;
    }

    public void setEndttime(String endttime) {
        this.endttime = endttime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * getDoc_Id and setDoc_Id work on doc_id, which is distinct from vis_doc_id and parent_doc_id.
     * Setting one doctor id leaves the other two unchanged.
     */
    public String getDoc_Id() {
        return doc_id;
    }

    public void setDoc_Id(String Doc_Id) {
        this.doc_id = Doc_Id;
    }

    public String getApp_Time() {
        return app_time;
    }

    public void setApp_Time(String App_Time) {
        this.app_time = App_Time;
    }

    public String getApp_Opd_Location() {
        return app_opd_location;
    }

    public void setApp_Opd_Location(String App_Opd_Location) {
        this.app_opd_location = App_Opd_Location;
    }

    public String getApp_Date() {
        return app_date;
    }

    public void setApp_Date(String App_Date) {
        this.app_date = App_Date;
    }

    public String getApp_Modified_Date() {
        return app_modified_date;
    }

    public void setApp_Modified_Date(String App_Modified_Date) {
        this.app_modified_date = App_Modified_Date;
    }

    /**
     * app_starttime, starttime and app_starttime_display are three separate fields, as are
     * app_endtime, endttime and app_endtime_display. Nothing here copies one into another, so a
     * caller changing a time must set each form that readers rely on.
     */
    public String getApp_starttime() {
        return app_starttime;
    }

    public void setApp_starttime(String app_starttime) {
        this.app_starttime = app_starttime;
    }

    public String getApp_endtime() {
        return app_endtime;
    }

    public void setApp_endtime(String app_endtime) {
        this.app_endtime = app_endtime;
    }

    /**
     * The status is free text, and whatever string is passed in is returned as is; the meaning of
     * any particular value is decided by the callers.
     */
    public String getApp_Status() {
        return app_status;
    }

    public void setApp_Status(String App_Status) {
        this.app_status = App_Status;
    }

    public String getApp_Id() {
        return app_id;
    }

    public void setApp_Id(String App_Id) {
        this.app_id = App_Id;
    }

    public String getP_Name() {
        return p_name;
    }

    public void setP_Name(String P_Name) {
        this.p_name = P_Name;
    }

    public String getP_Mobile_No() {
        return p_mobile_no;
    }

    public void setP_Mobile_No(String P_Mobile_No) {
        this.p_mobile_no = P_Mobile_No;
    }

    public String getApp_Remark() {
        return app_remark;
    }

    public void setApp_Remark(String App_Remark) {
        this.app_remark = App_Remark;
    }

    public String getP_Id() {
        return p_id;
    }

    public void setP_Id(String P_Id) {
        this.p_id = P_Id;
    }

    public String getApp_Creation_Date() {
        return app_creation_date;
    }

    public void setApp_Creation_Date(String App_Creation_Date) {
        this.app_creation_date = App_Creation_Date;
    }
}
