/*
 * Carries one bill's id, number, date, amount and patient as plain strings, with no logic or
 * checks of its own.
 */
package com.talsato.pojo;

import java.io.Serializable;

/**
 * One bill from the "bill_list" reply. Serializable because the list travels in an Intent.
 */
public class BillPojo implements Serializable {
    /**
     * Every field, the amount included, is text, so callers must parse it before any arithmetic or
     * sorting by value.
     */
    private String bill_id, bill_no, bill_date, amount, p_id, p_name;

    public String getBill_id() {
        return bill_id;
    }

    public String getBill_no() {
        return bill_no;
    }

    /**
     * Setters exist only for number, date, amount and patient name, so bill_id and p_id cannot be
     * changed through this class.
     */
    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getP_id() {
        return p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }
}
