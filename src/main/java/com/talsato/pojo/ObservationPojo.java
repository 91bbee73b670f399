package com.talsato.pojo;

/**
 * One observation: observation_id is the master entry, id the row linking it to a visit or prescription.
 */
public class ObservationPojo {
    private String id, observation_id, observation_name;

    public String getId() {
        return id;
    }

    public String getObservation_id() {
        return observation_id;
    }

    public String getObservation_name() {
        return observation_name;
    }

    public void setObservation_name(String observation_name) {
        this.observation_name = observation_name;
    }
}
