package com.talsato.pojo;

/**
 * One clinic service from the "service_list" or "clinic_service_list" reply.
 */
public class ClinicServicePojo {
    private String id, service_name;

    public String getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }
}
