/*
 * Carries three text values for one patient report row, pv_professional_fees, pv_creation_date and
 * credit, each with a plain getter and setter; all start null and are stored exactly as given.
 */
package com.talsato.pojo;

public class PatientIReportPojo {
    private String pv_professional_fees,  pv_creation_date,  credit;

    public String getPv_creation_date() {
        return pv_creation_date;
    }

    public void setPv_creation_date(String pv_creation_date) {
        this.pv_creation_date = pv_creation_date;
    }

    public String getPv_professional_fees() {
        return pv_professional_fees;
    }

    public void setPv_professional_fees(String pv_professional_fees) {
        this.pv_professional_fees = pv_professional_fees;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String Credit) {
        this.credit = Credit;
    }
}
