/*
 * Holds one visit record as plain String fields: follow-up appointment details, referral doctor
 * ids, names, titles and mobiles, bill and prescription markers, clinical notes and amounts. No
 * method parses, validates or converts anything. Every getter returns the stored reference, and
 * every field starts as null until it is assigned. Some fields are public or package-private and
 * can be written directly, while a group of private fields has getters only. Implementing
 * Serializable lets a whole instance be written and restored as one object.
 */
package com.talsato.pojo;

import java.io.Serializable;

public class VisitPojo implements Serializable{
	/**
	 * Public, so callers may read and write these follow-up fields directly; the accessors below
	 * add no checks, so both routes give the same result.
	 */
	public String follow_up_app_id,app_id,follow_up_date,follow_up_time;

	public String getFollow_up_app_id() {
		return follow_up_app_id;
	}
	public void setFollow_up_app_id(String follow_up_app_id) {
		this.follow_up_app_id = follow_up_app_id;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getFollow_up_date() {
		return follow_up_date;
	}
	public void setFollow_up_date(String follow_up_date) {
		this.follow_up_date = follow_up_date;
	}
	public String getFollow_up_time() {
		return follow_up_time;
	}
	public void setFollow_up_time(String follow_up_time) {
		this.follow_up_time = follow_up_time;
	}

	/**
	 * These are package-private, so other classes in com.talsato.pojo can read and write them
	 * without the accessors.
	 */
	String rx_id, ref_to_doc_last_name; 
	/**
	 * Public, like bill_id below, so code in any package can assign these without the setters; the
	 * setters store exactly what they are given, null included.
	 */
	public String ref_by_doc_name, ref_by_doc_id,ref_to_ref_id,ref_to_doc_id,ref_by_ref_id,ref_to_doc_name;
	/**
	 * Unlike the public group above, these are package-private, so code outside com.talsato.pojo
	 * must go through the accessors below.
	 */
	String ref_by_doc_first_name,ref_by_practicing_category,ref_to_practicing_category,ref_to_doc_first_name,ref_by_doc_last_name,ref_by_doc_mobile,ref_to_doc_mobile,ref_to_doc_title,ref_by_doc_title;
	public String bill_id;
	public String getRef_by_doc_title() {
		return ref_by_doc_title;
	}
	public void setRef_by_doc_title(String ref_by_doc_title) {
		this.ref_by_doc_title = ref_by_doc_title;
	}
	public String getRef_to_doc_title() {
		return ref_to_doc_title;
	}
	public void setRef_to_doc_title(String ref_to_doc_title) {
		this.ref_to_doc_title = ref_to_doc_title;
	}
	public String getRef_by_doc_first_name() {
		return ref_by_doc_first_name;
	}
	public void setRef_by_doc_first_name(String ref_by_doc_first_name) {
		this.ref_by_doc_first_name = ref_by_doc_first_name;
	}
	public String getRef_to_doc_first_name() {
		return ref_to_doc_first_name;
	}
	public void setRef_to_doc_first_name(String ref_to_doc_first_name) {
		this.ref_to_doc_first_name = ref_to_doc_first_name;
	}
	public String getRef_by_doc_last_name() {
		return ref_by_doc_last_name;
	}
	public void setRef_by_doc_last_name(String ref_by_doc_last_name) {
		this.ref_by_doc_last_name = ref_by_doc_last_name;
	}
	public String getRef_to_doc_last_name() {
		return ref_to_doc_last_name;
	}
	public void setRef_to_doc_last_name(String ref_to_doc_last_name) {
		this.ref_to_doc_last_name = ref_to_doc_last_name;
	}
	public String getRef_by_doc_mobile() {
		return ref_by_doc_mobile;
	}
	public void setRef_by_doc_mobile(String ref_by_doc_mobile) {
		this.ref_by_doc_mobile = ref_by_doc_mobile;
	}
	public String getRef_to_doc_mobile() {
		return ref_to_doc_mobile;
	}
	public void setRef_to_doc_mobile(String ref_to_doc_mobile) {
		this.ref_to_doc_mobile = ref_to_doc_mobile;
	}
	public String getRef_by_practicing_category() {
		return ref_by_practicing_category;
	}
	public void setRef_by_practicing_category(String ref_by_practicing_category) {
		this.ref_by_practicing_category = ref_by_practicing_category;
	}
	public String getRef_to_practicing_category() {
		return ref_to_practicing_category;
	}
	public void setRef_to_practicing_category(String ref_to_practicing_category) {
		this.ref_to_practicing_category = ref_to_practicing_category;
	}
	public String getRef_by_doc_name() {
		return ref_by_doc_name;
	}
	public void setRef_by_doc_name(String ref_by_doc_name) {
		this.ref_by_doc_name = ref_by_doc_name;
	}
	public String getRef_to_doc_name() {
		return ref_to_doc_name;
	}
	public void setRef_to_doc_name(String ref_to_doc_name) {
		this.ref_to_doc_name = ref_to_doc_name;
	}
	public String getRef_by_ref_id() {
		return ref_by_ref_id;
	}
	public void setRef_by_ref_id(String ref_by_ref_id) {
		this.ref_by_ref_id = ref_by_ref_id;
	}
	public String getRef_by_doc_id() {
		return ref_by_doc_id;
	}
	public void setRef_by_doc_id(String ref_by_doc_id) {
		this.ref_by_doc_id = ref_by_doc_id;
	}
	public String getRef_to_ref_id() {
		return ref_to_ref_id;
	}
	public void setRef_to_ref_id(String ref_to_ref_id) {
		this.ref_to_ref_id = ref_to_ref_id;
	}
	public String getRef_to_doc_id() {
		return ref_to_doc_id;
	}
	public void setRef_to_doc_id(String ref_to_doc_id) {
		this.ref_to_doc_id = ref_to_doc_id;
	}
	public String getBill_id() {
		return bill_id;
	}
	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}
	/**
	 * Reads prescription_flag, which is declared further down; Java resolves fields across the
	 * whole class body, so declaration order does not matter here.
	 */
	public String getPrescription_flag() {
		return prescription_flag;
	}
	public void setPrescription_flag(String prescription_flag) {
		this.prescription_flag = prescription_flag;
	}
	/**
	 * Private with both accessors, so outside this class it changes only through
	 * setFreetext_check.
	 */
	private String freetext_check;

	public String getFreetext_check() {
		return freetext_check;
	}
	public void setFreetext_check(String freetext_check) {
		this.freetext_check = freetext_check;
	}
	/**
	 * Of these, only visit_type, visit_time, treated_by and discount have setters. The rest are
	 * private with getters only, so on a new instance they return null until the fields are filled
	 * by deserialization or reflection. Amounts such as net_amount, discount and outstanding_amt
	 * are kept as text, so any arithmetic needs parsing by the caller.
	 */
	private String net_amount,pv_refer_doctor,  p_id, pv_id,  visit_date, visit_time, doc_id, 
	visit_type,pv_opd_location, treated_by,pv_test,discount,amt_received,outstanding_amt,outstanding_visit,pv_treatment;


	/**
	 * Only created_by, pv_diagnosis and pv_complaint get setters; pv_medication, pv_remark,
	 * pv_prescription, pv_professional_fees and pv_observation are getter-only, like the group
	 * above.
	 */
	private String  created_by,pv_diagnosis,pv_complaint,pv_medication,pv_remark,pv_prescription,pv_professional_fees,pv_observation;

	/**
	 * Public although it also has accessors above, so getPrescription_flag and a direct read see
	 * the same value.
	 */
	public String prescription_flag;
	private String visitmediapath;
	public String getCreated_by() {
		return created_by;
	}
	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}
	public String getPv_complaint() {
		return pv_complaint;
	}

	public void setPv_complaint(String pv_complaint) {
		this.pv_complaint = pv_complaint;
	}

	public String getPv_diagnosis() {
		return pv_diagnosis;
	}

	public void setPv_diagnosis(String pv_diagnosis) {
		this.pv_diagnosis = pv_diagnosis;
	}

	/**
	 * Private doctor name parts with full accessors; no method joins doc_first_name and
	 * doc_last_name into doc_name, so each must be set on its own.
	 */
	private String doc_name,doc_last_name,doc_first_name;
	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getDoc_last_name() {
		return doc_last_name;
	}

	public void setDoc_last_name(String doc_last_name) {
		this.doc_last_name = doc_last_name;
	}

	public String getDoc_first_name() {
		return doc_first_name;
	}

	public void setDoc_first_name(String doc_first_name) {
		this.doc_first_name = doc_first_name;
	}

	public String getVisit_type() {
		return visit_type;
	}
	public void setVisit_type(String visit_type) {
		this.visit_type = visit_type;
	}
	public String getVisit_time() {
		return visit_time;
	}
	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}

	public String getTreated_by() {
		return treated_by;
	}
	public void setTreated_by(String treated_by) {
		this.treated_by = treated_by;
	}

	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	
	public String getAmt_received() {
		return amt_received;
	}
	/**
	 * Declared between methods, but it is an ordinary instance field with its own accessors; its
	 * position in the class body has no effect.
	 */
	private String visit_clinic;
	public String getVisit_clinic() {
		return visit_clinic;
	}

	public void setVisit_clinic(String visit_clinic) {
		this.visit_clinic = visit_clinic;
	}
	public String getOutstanding_amt() {
		return outstanding_amt;
	}

	public String getPv_test() {
		return pv_test;
	}
	public String getPv_opd_location() {
		return pv_opd_location;
	}
	public String getDoc_id() {
		return doc_id;
	}

	public String getRx_id() {
		return rx_id;
	}

	public void setRx_id(String rx_id) {
		this.rx_id = rx_id;
	}

	public String getPv_id() {
		return pv_id;
	}

	public String getPv_prescription() {
		return pv_prescription;
	}
	public String getVisit_date() {
		return visit_date;
	}
	public String getPv_remark() {
		return pv_remark;
	}

	public String getPv_medication() {
		return pv_medication;
	}

	public String getVisitmediapath() {
		return visitmediapath;
	}

	public String getPv_professional_fees() {
		return pv_professional_fees;
	}
	public String getPv_observation() {
		return pv_observation;
	}

	public String getPv_refer_doctor() {
		return pv_refer_doctor;
	}

	public String getP_id() {
		return p_id;
	}

	public String getPv_treatment() {
		return pv_treatment;
	}
	

	public String getNet_amount() {
		return net_amount;
	}
	/**
	 * Like the other getter-only fields, this returns null unless the instance was filled by
	 * deserialization or reflection.
	 */
	public String getOutstanding_visit() {return outstanding_visit;}
}
