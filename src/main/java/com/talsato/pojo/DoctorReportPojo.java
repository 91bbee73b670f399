package com.talsato.pojo;

/**
 * One row of the doctor-wise fees report ("reportlist"), all as text.
 */
public class DoctorReportPojo {
    private String doctor_name, p_name, professional_fees;

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getP_name() {
        return p_name;
    }

    public String getProfessional_fees() {
        return professional_fees;
    }
}
