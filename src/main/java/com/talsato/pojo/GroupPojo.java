package com.talsato.pojo;

/**
 * One patient group from the "group_list" reply, with the number of patients in it as text.
 */
public class GroupPojo {
    private String group_id, group_name, patient_count;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getPatient_count() {
        return patient_count;
    }
}
