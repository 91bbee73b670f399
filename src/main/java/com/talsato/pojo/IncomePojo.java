/*
 * Holds one income record as text: amounts, dates, category, status and extra info, each with a
 * getter and setter that store and return the value as given. Every field starts null and changes
 * only through its setter or, for date_format and outstanding_amt_rs_format, direct access from
 * the same package. Amounts appear twice, a raw value and an _rs_format value, and nothing links
 * the two, so they agree only if both are set together.
 */
package com.talsato.pojo;

public class IncomePojo {
    /**
     * These eleven fields start null; their setters store any String, empty or null included, with
     * no trimming, parsing or checks.
     */
    private String i_recived_amount,i_addition_info,i_id,doc_id,
            i_creation_date,i_amount,i_amount_rs_format,i_recived_amount_rs_format,i_recived_date,
            i_category,i_status;
    /**
     * Package-private, unlike the fields above, so classes in com.talsato.pojo can read or write
     * these without the accessors.
     */
    String date_format,outstanding_amt_rs_format;

    public String getOutstanding_amt_rs_format() {
        return outstanding_amt_rs_format;
    }

    public void setOutstanding_amt_rs_format(String outstanding_amt_rs_format) {
        this.outstanding_amt_rs_format = outstanding_amt_rs_format;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public String getI_recived_amount_rs_format() {
        return i_recived_amount_rs_format;
    }

    public void setI_recived_amount_rs_format(String i_recived_amount_rs_format) {
        this.i_recived_amount_rs_format = i_recived_amount_rs_format;
    }

    /**
     * Independent of i_amount: calling setI_Amount leaves this value unchanged, so an earlier
     * formatted copy stays until setI_amount_rs_format is called again.
     */
    public String getI_amount_rs_format() {
        return i_amount_rs_format;
    }

    public void setI_amount_rs_format(String i_amount_rs_format) {
        this.i_amount_rs_format = i_amount_rs_format;
    }

    /**
     * The accessor name uses capitalised segments while the field is lower case;
     * getI_Recived_Amount and setI_Recived_Amount both work on i_recived_amount, and the same
     * holds for the other capitalised accessors below.
     */
    public String getI_Recived_Amount() {
        return i_recived_amount;
    }

    public void setI_Recived_Amount(String i_Recived_Amount) {
        this.i_recived_amount = i_Recived_Amount;
    }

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

    public String getI_Amount() {
        return i_amount;
    }

    public void setI_Amount(String I_Amount) {
        this.i_amount = I_Amount;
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

    public String getI_Recived_Date() {
        return i_recived_date;
    }

    public void setI_Recived_Date(String I_Recived_Date) {
        this.i_recived_date = I_Recived_Date;
    }

    public String getI_Status() {
        return i_status;
    }

    public void setI_Status(String I_Status) {
        this.i_status = I_Status;
    }
}
