/*
 * Holds four listing and website settings as package-private Strings with getter and setter pairs.
 * Being Serializable with no transient fields, all four go into a Java serialization stream, and
 * code in the same package can read or set them without the accessors.
 */
package com.talsato.pojo;

import java.io.Serializable;

public class PrivacySettingPojo implements Serializable {

    String doctor_website,listing_link,doctor_listed,website_link;

    public String getDoctor_listed() {
        return doctor_listed;
    }

    public void setDoctor_listed(String doctor_listed) {
        this.doctor_listed = doctor_listed;
    }

    public String getListing_link() {
        return listing_link;
    }

    public void setListing_link(String listing_link) {
        this.listing_link = listing_link;
    }

    public String getDoctor_website() {
        return doctor_website;
    }

    public void setDoctor_website(String doctor_website) {
        this.doctor_website = doctor_website;
    }

    public String getWebsite_link() {
        return website_link;
    }

    public void setWebsite_link(String website_link) {
        this.website_link = website_link;
    }
}
