/*
 * Holds one row of a patient report as fourteen read-only strings, with no setters, checks or
 * calculations. Amounts, balances and dates come out exactly as they were stored.
 */
package com.talsato.pojo;

/**
 * One row of the patient payment, fees and dues reports ("reportlist"), all as text.
 */
public class PatientReportPojo {
    /**
     * One shape serves several report kinds, so any field not filled for a row stays null; callers
     * should check each value before showing it.
     */
    private String id, p_id, p_name, bill_no, amount_paid, balance, payment_date, payment_mode, cheque_no, cheque_date, bank_branch, clinic_name, doctor_name, pv_professional_fees;

    public String getId() {
        return id;
    }

    /**
     * This getter is spelled getP_Id, unlike the field p_id, so callers must use that exact name.
     */
    public String getP_Id() {
        return p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public String getBill_no() {
        return bill_no;
    }

    public String getAmount_paid() {
        return amount_paid;
    }

    public String getBalance() {
        return balance;
    }

    public String getPayment_date() {
        return payment_date;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getCheque_no() {
        return cheque_no;
    }

    public String getCheque_date() {
        return cheque_date;
    }

    public String getBank_branch() {
        return bank_branch;
    }

    public String getClinic_name() {
        return clinic_name;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getPv_professional_fees() {
        return pv_professional_fees;
    }
}
