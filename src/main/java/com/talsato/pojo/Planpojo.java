/*
 * Holds one subscription plan's details, from name, type and frequency to amounts, tax, renewal
 * and additional clinic count, all as Strings with getter and setter pairs. Access levels differ:
 * five fields are private, nine public and first_discount package-private, so the public ones can
 * be changed without going through the setters. No method derives one value from another;
 * total_payable, for example, is stored as given rather than computed from plan_amount, tax or
 * first_discount.
 */
package com.talsato.pojo;

public class Planpojo {
    /**
     * Plan_Id starts with a capital letter, unlike the other fields; setPlan_Id's parameter has
     * the same name and shadows it, which is why the assignment needs this.Plan_Id.
     */
    private String Plan_Id,plan_desc,plan_frequency,plan_type,plan_name;
    public String validity,total_payable,subscription_type;
    public String tax,renewal_amount,plan,plan_amount,additional_amount,additional_clinic_count;
    /**
     * Package-private, so classes in com.talsato.pojo can reach it without the accessors.
     */
    String first_discount;



    public String getPlan_Id() {
        return Plan_Id;
    }

    public void setPlan_Id(String Plan_Id) {
        this.Plan_Id = Plan_Id;
    }
    public String getPlan_amount() {
        return plan_amount;
    }
    /**
     * plan and plan_name are different fields; setting one leaves the other as it was, null if
     * never set.
     */
    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getSubscription_type() {
        return subscription_type;
    }

    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    /**
     * renewal_amount and plan_amount are separate text values with nothing tying them together
     * here.
     */
    public String getRenewal_amount() {
        return renewal_amount;
    }

    public void setRenewal_amount(String renewal_amount) {
        this.renewal_amount = renewal_amount;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal_payable() {
        return total_payable;
    }

    public void setTotal_payable(String total_payable) {
        this.total_payable = total_payable;
    }

    public String getAdditional_clinic_count() {
        return additional_clinic_count;
    }

    public void setAdditional_clinic_count(String additional_clinic_count) {
        this.additional_clinic_count = additional_clinic_count;
    }

    public String getAdditional_amount() {
        return additional_amount;
    }

    public String getFirst_discount() {
        return first_discount;
    }

    public void setFirst_discount(String first_discount) {
        this.first_discount = first_discount;
    }

    public void setAdditional_amount(String additional_amount) {
        this.additional_amount = additional_amount;
    }

    public void setPlan_amount(String plan_amount) {
        this.plan_amount = plan_amount;
    }

    public String getPlan_frequency() {
        return plan_frequency;
    }

    public void setPlan_frequency(String plan_frequency) {
        this.plan_frequency = plan_frequency;
    }

    public String getPlan_desc() {
        return plan_desc;
    }

    public void setPlan_desc(String plan_desc) {
        this.plan_desc = plan_desc;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
