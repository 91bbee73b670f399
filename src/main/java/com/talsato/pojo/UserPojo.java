/*
 * Holds area and district names with their latitude and longitude strings, plus a user id, through
 * getters and setters that each read or assign one private field.
 */
package com.talsato.pojo;

public class UserPojo {
    private String area;
    /**
     * Coordinates are Strings, so any distance calculation must parse them first; a blank or
     * malformed value is stored unchanged.
     */
    private String area_lat,area_long;
    private String district;
    private String district_lat,district_long;

    private String doc_user_id;

    /**
     * With accessors named getDoc_User_Id and setDoc_User_Id, JavaBeans introspection reports the
     * property as doc_User_Id, not doc_user_id, which matters to any mapper that matches by
     * property name.
     */
    public String getDoc_User_Id() {
        return doc_user_id;
    }

    public void setDoc_User_Id(String Doc_User_Id) {
        this.doc_user_id = Doc_User_Id;
    }
    
    public String getArea_lat() {
        return area_lat;
    }

    public void setArea_lat(String area_lat) {
        this.area_lat = area_lat;
    }

    public String getArea_long() {
        return area_long;
    }

    public void setArea_long(String area_long) {
        this.area_long = area_long;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDistrict_lat() {
        return district_lat;
    }

    public void setDistrict_lat(String district_lat) {
        this.district_lat = district_lat;
    }

    public String getDistrict_long() {
        return district_long;
    }

    public void setDistrict_long(String district_long) {
        this.district_long = district_long;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
    
}
