package com.talsato.pojo;

/**
 * One patient attachment from the "patient_attachments" reply.
 */
public class PatientAttachPojo {
    private String id, image_path, image_path_web;

    public String getId() {
        return id;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getImage_path_web() {
        return image_path_web;
    }
}
