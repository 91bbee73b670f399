/*
 * Carries one cash-flow entry as String values: raw and formatted amounts, entry and report dates,
 * a category, additional info, an id and a transaction type. Several fields have two accessor
 * pairs that differ only in capital letters, and both pairs of a field read and write that same
 * field.
 */
package com.talsato.pojo;

public class CashflowPojo {

    /**
     * format_amount and amount_rs_format are separate fields, as are e_date and format_e_date.
     * Setting one leaves its partner untouched, so the caller must fill each form it needs.
     */
    private String amount_rs_format, e_date, rep_date, doc_id, i_addition_info,
            i_category, i_creation_date, i_id, format_amount, format_e_date, tran_type;

    public String getAmount_rs_format() {
        return amount_rs_format;
    }

    public void setAmount_rs_format(String amount_rs_format) {
        this.amount_rs_format = amount_rs_format;
    }

    public String getE_date() {
        return e_date;
    }

    public void setE_date(String e_date) {
        this.e_date = e_date;
    }

    public String getRep_date() {
        return rep_date;
    }

    public void setRep_date(String rep_date) {
        this.rep_date = rep_date;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getI_addition_info() {
        return i_addition_info;
    }

    public void setI_addition_info(String i_addition_info) {
        this.i_addition_info = i_addition_info;
    }

    public String getI_category() {
        return i_category;
    }

    public void setI_category(String i_category) {
        this.i_category = i_category;
    }

    public String getI_creation_date() {
        return i_creation_date;
    }

    public void setI_creation_date(String i_creation_date) {
        this.i_creation_date = i_creation_date;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public String getFormat_amount() {
        return format_amount;
    }

    public void setFormat_amount(String format_amount) {
        this.format_amount = format_amount;
    }

    public String getFormat_e_date() {
        return format_e_date;
    }

    public void setFormat_e_date(String format_e_date) {
        this.format_e_date = format_e_date;
    }

    public String getTran_type() {
        return tran_type;
    }

    public void setTran_type(String tran_type) {
        this.tran_type = tran_type;
    }


    /**
     * This is a second accessor pair for doc_id. setDoc_id("7") followed by setDoc_Id("9") leaves
     * both getDoc_id() and getDoc_Id() returning "9". Bean tools see two properties, doc_id and
     * doc_Id, over this one field, and the same holds for the four pairs below.
     */
    public String getDoc_Id() {
        return doc_id;
    }

    public void setDoc_Id(String Doc_Id) {
        this.doc_id = Doc_Id;
    }

    public String getI_Addition_Info() {
        return i_addition_info;
    }

    public void setI_Addition_Info(String I_Addition_Info) {
        this.i_addition_info = I_Addition_Info;
    }

    public String getI_Category() {
        return i_category;
    }

    public void setI_Category(String I_Category) {
        this.i_category = I_Category;
    }

    public String getI_Creation_Date() {
        return i_creation_date;
    }

    public void setI_Creation_Date(String I_Creation_Date) {
        this.i_creation_date = I_Creation_Date;
    }

    public String getI_Id() {
        return i_id;
    }

    public void setI_Id(String I_Id) {
        this.i_id = I_Id;
    }
}
