/*
 * Carries one expense entry as private String fields. Each getter returns its field unchanged, and
 * each setter stores its argument as given.
 */
package com.talsato.pojo;

/**
 * Unlike DoctorPojo, it does not implement Serializable, so writing an instance with Java
 * serialization throws NotSerializableException.
 */
public class ExpensePojo {
	public String getAmount_rs_format() {
		return amount_rs_format;
	}

	public void setAmount_rs_format(String amount_rs_format) {
		this.amount_rs_format = amount_rs_format;
	}

	public String getRep_date_format() {
		return rep_date_format;
	}

	public void setRep_date_format(String rep_date_format) {
		this.rep_date_format = rep_date_format;
	}

	/**
	 * These formatted strings are separate from amount and rep_date. Nothing here derives them
	 * from the raw values, so the caller sets them.
	 */
	private String amount_rs_format;
	private String rep_date_format;
	public String getE_Additional_Info() {
		return e_additional_info;
	}

	public void setE_Additional_Info(String e_Additional_Info) {
		e_additional_info = e_Additional_Info;
	}

	public String getDoc_Id() {
		return doc_id;
	}

	public void setDoc_Id(String doc_Id) {
		doc_id = doc_Id;
	}

	public String getE_Category() {
		return e_category;
	}

	public void setE_Category(String e_Category) {
		e_category = e_Category;
	}

	public String getE_Id() {
		return e_id;
	}

	public void setE_Id(String e_Id) {
		e_id = e_Id;
	}

	public String getE_Status() {
		return e_status;
	}

	public void setE_Status(String e_Status) {
		e_status = e_Status;
	}

	public String getAmount() {
		return amount;
	}



	public String getRep_date() {
		return rep_date;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Every field starts as null on a new instance, and each getter returns null until a value is
	 * stored.
	 */
	private String e_id;
	private String doc_id;
	private String e_category;
	private String amount;
	private String type;
	private String rep_date;
	private String e_status;
	private String e_additional_info;
}
