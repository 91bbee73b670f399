/*
 * Holds one doctor's profile, clinic, billing, plan and permission settings as a flat set of
 * String fields. Each getter or setter reads or writes one field only and does no checks or
 * conversion, so no call order is needed and an unset property reads as null. Numbers, dates,
 * money and flags are all kept as text, so parsing and formatting are left to the code that fills
 * or reads the object. Every field is non-transient, so a serialized instance carries all of them.
 */
package com.talsato.pojo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the Java runtime computes one from the class structure.
 * Adding, removing or retyping any field changes that value, and instances serialized before the
 * change then fail to deserialize with an InvalidClassException.
 */
public class DoctorPojo implements Serializable {
	/**
	 * Read and written through getDoc_Id and setDoc_Id, which are spelled with different capitals
	 * from the field. Many doc_ fields have the same mismatch (doc_dob uses getDoc_DOB, doc_sto
	 * uses getDoc_Sto), so when renaming, each accessor pair must still point at the same field.
	 */
	private String doc_id;
	private String doc_first_name;
	private String doc_last_name;
	/**
	 * Separate from doc_first_name, doc_last_name and doctor_name. No setter builds one of these
	 * from the others, so setting the first and last name leaves doc_name unchanged; any caller
	 * that needs the full name must set it too.
	 */
	private String doc_name;
	private String doc_parent_id;
	private String doc_user_id;
	private String doc_specialization;
	private String doc_gender;
	private String doc_mobile;
	/**
	 * Stored as the caller gives it. Like every date field here it has no format check, so any
	 * text, including an empty string, is accepted and returned unchanged by getDoc_DOB.
	 */
	private String doc_dob;
	private String doc_email;
	private String doc_experience;
	private String Doc_Residance_Add;
	private String Doc_ClinicAdd;
	private String doc_qualification;
	private String doc_status;
	private String doc_paystatus;
	private String status_message;
	private String doc_sto;
	/**
	 * Several accessors appear before the field they use. A method body can refer to any field of
	 * its class whatever the declaration order, so moving a declaration up or down does not change
	 * behaviour.
	 */
	public String getCountry_code_alpha2() {
		return country_code_alpha2;
	}

	public void setCountry_code_alpha2(String country_code_alpha2) {
		this.country_code_alpha2 = country_code_alpha2;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getDial_code() {
		return dial_code;
	}

	public void setDial_code(String dial_code) {
		this.dial_code = dial_code;
	}

	/**
	 * Fields with no access modifier, like this one, can be read and written by any class in
	 * com.talsato.pojo without going through the accessors.
	 */
	String country_code_alpha2;
	private String country_name;
	String dial_code;
	private String image_path;
	private String approved;
	private String doctor_name;
	String practicing_category;
	public String getSms_lang() {
		return sms_lang;
	}

	public void setSms_lang(String sms_lang) {
		this.sms_lang = sms_lang;
	}

	public String getOffline_patient() {
		return offline_patient;
	}

	public void setOffline_patient(String offline_patient) {
		this.offline_patient = offline_patient;
	}

	public String getOffline_appt() {
		return offline_appt;
	}

	public void setOffline_appt(String offline_appt) {
		this.offline_appt = offline_appt;
	}

	public String getAllow_multi_lang() {
		return allow_multi_lang;
	}

	public void setAllow_multi_lang(String allow_multi_lang) {
		this.allow_multi_lang = allow_multi_lang;
	}
	private String list_profile;

	public String getList_profile() {
		return list_profile;
	}

	public void setList_profile(String list_profile) {
		this.list_profile = list_profile;
	}
	private String cli_location;
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * The amount is kept as text, so no rounding or decimal checks happen here. currency_symbol
	 * and currency_code are separate fields and nothing in this class attaches them to this value,
	 * so display formatting is left to the callers.
	 */
	String amount;




	/**
	 * This field is public and also has accessors, so code may assign it directly. The accessors
	 * only copy the reference, so both routes leave the same value. It is separate from
	 * subdoctorcount, and neither is updated from the other.
	 */
	public String main_subdoctorcount;

	public String getMain_subdoctorcount() {
		return main_subdoctorcount;
	}

	public void setMain_subdoctorcount(String main_subdoctorcount) {
		this.main_subdoctorcount = main_subdoctorcount;
	}
	private String user_type;

	public String getDoc_modified_date() {
		return doc_modified_date;
	}

	public void setDoc_modified_date(String doc_modified_date) {
		this.doc_modified_date = doc_modified_date;
	}

	/**
	 * Held apart from doc_creation_date, and nothing here checks that the modified date comes
	 * after the creation date or is set at all.
	 */
	private String doc_modified_date;


	private String button_flag;
	private String account;
	private String show_level;
	/**
	 * plan_name, plan_desc, plan_amount, Plan_Id, plan_type and plan_frequency are independent
	 * Strings. plan_amount is not linked to amount or to the currency fields, so changing a plan
	 * means setting each field it uses.
	 */
	private String plan_name;
	private String plan_desc;
	private String plan_amount;
	public String getPlan_Id() {
		return Plan_Id;
	}
	public void setPlan_Id(String plan_Id) {
		// The parameter plan_Id and the field Plan_Id differ only in case, and Java treats them as
		// different names, so this bare assignment writes the field. setDoc_Id, setDoc_Location,
		// setDoc_Residance_Add and the other setters without this. rely on the same difference.
		Plan_Id = plan_Id;
	}
	private String Plan_Id;

	private String plan_type;

	private String plan_frequency;



	private String checked;




	public String getDoctor_name() {
		return doctor_name;
	}

	public String getShow_level() {
		return show_level;
	}

	public void setShow_level(String show_level) {
		this.show_level = show_level;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	/**
	 * clinic_color_code, color_code and doctorApptColorCode are three separate colour strings,
	 * each with its own accessors. No method keeps them in step.
	 */
	String clinic_color_code;

	public String getClinic_color_code() {
		return clinic_color_code;
	}

	public void setClinic_color_code(String clinic_color_code) {
		this.clinic_color_code = clinic_color_code;
	}

	public String getCli_location() {
		return cli_location;
	}

	public void setCli_location(String cli_location) {
		this.cli_location = cli_location;
	}

	public String getStatus_message() {
		return status_message;
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	public String getRemove() {
		return remove;
	}

	public void setRemove(String remove) {
		this.remove = remove;
	}

	private String remove;




	public String getButton_flag() {
		return button_flag;
	}

	public void setButton_flag(String button_flag) {
		this.button_flag = button_flag;
	}




	public String getPlan_name() {
		return plan_name;
	}

	public void setPlan_name(String plan_name) {
		this.plan_name = plan_name;
	}

	public String getPlan_amount() {
		return plan_amount;
	}

	public void setPlan_amount(String plan_amount) {
		this.plan_amount = plan_amount;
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

	public String getPlan_frequency() {
		return plan_frequency;
	}

	public void setPlan_frequency(String plan_frequency) {
		this.plan_frequency = plan_frequency;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}




	/**
	 * The getter and setter are spelled Doc_Sto, while the field is doc_sto. Code that looks for
	 * getDoc_sto by name will not find this pair.
	 */
	public String getDoc_Sto() {
		return doc_sto;
	}

	public void setDoc_Sto(String doc_Sto) {
		this.doc_sto = doc_Sto;
	}

	public String getDoc_paystatus() {
		return doc_paystatus;
	}

	public String getCurrency_symbol() {
		return currency_symbol;
	}

	public void setCurrency_symbol(String currency_symbol) {
		this.currency_symbol = currency_symbol;
	}

	public String getCurrency_code() {
		return currency_code;
	}

	public void setCurrency_code(String currency_code) {
		this.currency_code = currency_code;
	}

	private String currency_symbol;
	private String currency_code;

	public void setDoc_paystatus(String doc_paystatus) {
		this.doc_paystatus = doc_paystatus;
	}

	private String multiple_accounts;

	public String getMultiple_accounts() {
		return multiple_accounts;
	}

	public void setMultiple_accounts(String multiple_accounts) {
		this.multiple_accounts = multiple_accounts;
	}

	private String account_doctor;

	public String getAccount_doctor() {
		return account_doctor;
	}

	public void setAccount_doctor(String account_doctor) {
		this.account_doctor = account_doctor;
	}

	/**
	 * Separate from cli_location, Doc_ClinicAdd and Doc_Residance_Add. Setting one location or
	 * address leaves the others as they were.
	 */
	private String Doc_Location;
	public String getDoc_Location() {
		return Doc_Location;
	}

	public void setDoc_Location(String doc_Location) {
		Doc_Location = doc_Location;
	}

	/**
	 * Experience is returned as text, so a number such as 12 is stored as "12", and callers that
	 * do arithmetic must parse it and handle values that are not numeric.
	 */
	public String getDoc_Experience() {
		return doc_experience;
	}

	public void setDoc_Experience(String doc_Experience) {
		this.doc_experience = doc_Experience;
	}

	/**
	 * Like the doc_ accessors, this pair is spelled Reg_No while the field is reg_no.
	 */
	public String getReg_No() {
		return reg_no;
	}

	public void setReg_No(String reg_No) {
		this.reg_no = reg_No;
	}
	private String reg_no;

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getDoc_Id() {
		return doc_id;
	}

	public void setDoc_Id(String doc_Id) {
		doc_id = doc_Id;
	}

	private String doc_creation_date;

	public String getDoc_Creation_Date() {
		return doc_creation_date;
	}

	public void setDoc_Creation_Date(String doc_Creation_Date) {
		doc_creation_date = doc_Creation_Date;
	}

	public String getDoc_Residance_Add() {
		return Doc_Residance_Add;
	}

	public void setDoc_Residance_Add(String doc_Residance_Add) {
		Doc_Residance_Add = doc_Residance_Add;
	}

	public String getDoc_DOB() {
		return doc_dob;
	}

	public  void setDoc_DOB(String doc_DOB) {
		doc_dob = doc_DOB;
	}

	public String getDoc_Name() {
		return doc_name;
	}

	public void setDoc_Name(String doc_Name) {
		doc_name = doc_Name;
	}

	public String getDoc_Gender() {
		return doc_gender;
	}

	public void setDoc_Gender(String doc_Gender) {
		doc_gender = doc_Gender;
	}

	public String getDoc_User_Id() {
		return doc_user_id;
	}

	public void setDoc_User_Id(String doc_User_Id) {
		doc_user_id = doc_User_Id;
	}

	public String getDoc_Mobile() {
		return doc_mobile;
	}

	public void setDoc_Mobile(String doc_Mobile) {
		doc_mobile = doc_Mobile;
	}

	public String getDoc_Qualification() {
		return doc_qualification;
	}

	public void setDoc_Qualification(String doc_Qualification) {
		doc_qualification = doc_Qualification;
	}

	/**
	 * Returns exactly the text that setDoc_Password stored; nothing in this class changes the
	 * value. Because Doc_Password is not transient, it is written out with the other fields
	 * whenever the object is serialized.
	 */
	public String getDoc_Password() {
		return Doc_Password;
	}

	public void setDoc_Password(String doc_Password) {
		Doc_Password = doc_Password;
	}

	public String getDoc_Email() {
		return doc_email;
	}

	public void setDoc_Email(String doc_Email) {
		doc_email = doc_Email;
	}

	/**
	 * The clinic phone number is separate from doc_mobile and dial_code, and no method joins the
	 * dial code to either number.
	 */
	public String getDoc_Clinic_Phone_No() {
		return Doc_Clinic_Phone_No;
	}

	public void setDoc_Clinic_Phone_No(String clinic_Phone_No) {
		Doc_Clinic_Phone_No = clinic_Phone_No;
	}

	public String getDoc_ClinicAdd() {
		return Doc_ClinicAdd;
	}

	public void setDoc_ClinicAdd(String doc_ClinicAdd) {
		Doc_ClinicAdd = doc_ClinicAdd;
	}

	private String Doc_Password;
	private String Doc_Clinic_Phone_No;



	public String getDoc_Specialization() {
		return doc_specialization;
	}

	public void setDoc_Specialization(String doc_Specialization) {
		doc_specialization = doc_Specialization;
	}
	/**
	 * The sequence number is stored as text and never incremented here. A caller that issues the
	 * next bill must compute the new number and write it back with setLast_bill_seq_no.
	 */
	public String getLast_bill_seq_no() {
		return last_bill_seq_no;
	}

	public void setLast_bill_seq_no(String last_bill_seq_no) {
		this.last_bill_seq_no = last_bill_seq_no;
	}

	public String getCurr_fiscal_year() {
		return curr_fiscal_year;
	}

	public void setCurr_fiscal_year(String curr_fiscal_year) {
		this.curr_fiscal_year = curr_fiscal_year;
	}

	public String getBill_prefix() {
		return bill_prefix;
	}

	public void setBill_prefix(String bill_prefix) {
		this.bill_prefix = bill_prefix;
	}

	/**
	 * last_bill_seq_no, curr_fiscal_year and bill_prefix are stored independently. Nothing in this
	 * class joins prefix, year and sequence into a bill number or resets the sequence when the
	 * year changes.
	 */
	String last_bill_seq_no;
	String curr_fiscal_year;
	String bill_prefix;

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}
	private String sms;
	private String subdoctorcount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Separate from doc_title further down. The two are never synchronised, so callers must pick
	 * one consistently.
	 */
	String title;

	public String getVisiting_doctor() {
		return visiting_doctor;
	}

	public void setVisiting_doctor(String visiting_doctor) {
		this.visiting_doctor = visiting_doctor;
	}

	String visiting_doctor;

	public String getPracticing_category() {
		return practicing_category;
	}

	public void setPracticing_category(String practicing_category) {
		this.practicing_category = practicing_category;
	}

	public String getTotal_earnings() {
		return total_earnings;
	}

	public void setTotal_earnings(String total_earnings) {
		this.total_earnings = total_earnings;
	}

	/**
	 * Earnings are kept as text, like amount and plan_amount, so no sum or currency logic applies
	 * here.
	 */
	String total_earnings;

	public String getShow_caller_name() {
		return show_caller_name;
	}

	public void setShow_caller_name(String show_caller_name) {
		this.show_caller_name = show_caller_name;
	}

	String show_caller_name;

	public String getUrl_type() {
		return url_type;
	}

	public void setUrl_type(String url_type) {
		this.url_type = url_type;
	}

	String url_type;

	public String getColor_code() {
		return color_code;
	}

	public void setColor_code(String color_code) {
		this.color_code = color_code;
	}

	String color_code;

	public String getCalendar_all_clinics() {
		return calendar_all_clinics;
	}

	public void setCalendar_all_clinics(String calendar_all_clinics) {
		this.calendar_all_clinics = calendar_all_clinics;
	}

	/**
	 * calendar_all_clinics and enable_online_payment are String flags, not booleans. Whatever
	 * value means on or off is decided by the code that sets and reads them, and an unset flag
	 * reads as null.
	 */
	String calendar_all_clinics;
	String enable_online_payment;

	public String getInstam_salt() {
		return instam_salt;
	}

	public void setInstam_salt(String instam_salt) {
		this.instam_salt = instam_salt;
	}

	/**
	 * instam_salt, instam_api_key and instam_auth_token are plain non-transient String fields like
	 * the rest, so they are included in any serialized copy of the object.
	 */
	String instam_salt;

	public String getInstam_api_key() {
		return instam_api_key;
	}

	public void setInstam_api_key(String instam_api_key) {
		this.instam_api_key = instam_api_key;
	}

	public String getInstam_auth_token() {
		return instam_auth_token;
	}

	public void setInstam_auth_token(String instam_auth_token) {
		this.instam_auth_token = instam_auth_token;
	}

	public String getEnable_online_payment() {
		return enable_online_payment;
	}

	public void setEnable_online_payment(String enable_online_payment) {
		this.enable_online_payment = enable_online_payment;
	}

	String instam_api_key;
	String instam_auth_token;

	public String getDoc_Last_Name() {
		return doc_last_name;
	}

	public void setDoc_Last_Name(String doc_Last_Name) {
		doc_last_name = doc_Last_Name;
	}

	public String getDoc_First_Name() {
		return doc_first_name;
	}

	public void setDoc_First_Name(String doc_First_Name) {
		doc_first_name = doc_First_Name;
	}
	public String getDoc_Parent_Id() {
		return doc_parent_id;
	}

	public void setDoc_Parent_Id(String doc_Parent_Id) {
		doc_parent_id = doc_Parent_Id;
	}
	/**
	 * Each a_ field is stored independently. Apart from getA_name, their accessors capitalise the
	 * part after the prefix (a_schedule is read by getA_Schedule), which matters when matching
	 * accessors to fields by name.
	 */
	public String getA_name() {
		return a_name;
	}

	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	private String a_name;
	private String a_profile;
	private String a_reports;
	private String a_accounts;
	private String a_schedule;
	private String a_patient;
	private String a_myworld;

	public String getApproved() {
		return approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
	}

	public String getA_Schedule() {
		return a_schedule;
	}

	public void setA_Schedule(String a_Schedule) {
		this.a_schedule = a_Schedule;
	}

	public String getA_Accounts() {
		return a_accounts;
	}

	public void setA_Accounts(String a_Accounts) {
		this.a_accounts = a_Accounts;
	}

	public String getA_Reports() {
		return a_reports;
	}

	public void setA_Reports(String a_Reports) {
		this.a_reports = a_Reports;
	}

	public String getA_Myworld() {
		return a_myworld;
	}

	public void setA_Myworld(String a_Myworld) {
		this.a_myworld = a_Myworld;
	}

	public String getA_Profile() {
		return a_profile;
	}

	public void setA_Profile(String a_Profile) {
		this.a_profile = a_Profile;
	}

	public String getA_Patient() {
		return a_patient;
	}

	public void setA_Patient(String a_Patient) {
		this.a_patient = a_Patient;
	}

	/**
	 * The access_ values are Strings, not booleans, and have no default, so a permission that was
	 * never set reads as null. How granted and denied are spelled is up to the code that writes
	 * and checks them.
	 */
	public String getAccess_billing() {
		return access_billing;
	}

	public void setAccess_billing(String access_billing) {
		this.access_billing = access_billing;
	}

	public String getAccess_add_patient() {
		return access_add_patient;
	}

	public void setAccess_add_patient(String access_add_patient) {
		this.access_add_patient = access_add_patient;
	}

	public String getAccess_add_visit() {
		return access_add_visit;
	}

	public void setAccess_add_visit(String access_add_visit) {
		this.access_add_visit = access_add_visit;
	}

	public String getAccess_appointment() {
		return access_appointment;
	}

	public void setAccess_appointment(String access_appointment) {
		this.access_appointment = access_appointment;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	private String access_billing;
	private String access_add_patient;
	private String access_add_visit;

	public String getB_City() {
		return b_city;
	}

	public void setB_City(String b_City) {
		this.b_city = b_City;
	}

	public String getB_State() {
		return b_state;
	}

	public void setB_State(String b_State) {
		this.b_state = b_State;
	}

	public String getB_Pincode() {
		return b_pincode;
	}

	public void setB_Pincode(String b_Pincode) {
		this.b_pincode = b_Pincode;
	}

	public String getB_Address() {
		return b_address;
	}

	public void setB_Address(String b_Address) {
		this.b_address = b_Address;
	}

	private String access_appointment;


	/**
	 * b_city, b_state, b_pincode and b_address are kept as separate Strings. Nothing here joins
	 * them into one address or checks the pincode's format.
	 */
	private String b_city;
	private String b_state;
	private String b_pincode;
	private String b_address;
	private String cli_name;

	public String getCli_name() {
		return cli_name;
	}

	public void setCli_name(String cli_name) {
		this.cli_name = cli_name;
	}

	public String getAccess_reports() {
		return access_reports;
	}

	public void setAccess_reports(String access_reports) {
		this.access_reports = access_reports;
	}

	public String getAccess_sms_campaign() {
		return access_sms_campaign;
	}

	public void setAccess_sms_campaign(String access_sms_campaign) {
		this.access_sms_campaign = access_sms_campaign;
	}

	public String getAccess_accounts() {
		return access_accounts;
	}

	public void setAccess_accounts(String access_accounts) {
		this.access_accounts = access_accounts;
	}

	String access_reports;
	String access_sms_campaign;
	String access_accounts;
	/**
	 * A separate identifier from doc_id and doc_user_id. No accessor copies one into another, so
	 * each must be set on its own.
	 */
	private String central_doc_id;

	public String getCentral_doc_id() {
		return central_doc_id;
	}

	public void setCentral_doc_id(String central_doc_id) {
		this.central_doc_id = central_doc_id;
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

	/**
	 * ref_by_ref_id, ref_by_doc_id and ref_id are three independent fields, and setting one does
	 * not fill the others.
	 */
	private String ref_by_ref_id;
	private String ref_by_doc_id;
	private String map_id;

	public String getPolyclinic() {
		return polyclinic;
	}

	public void setPolyclinic(String polyclinic) {
		this.polyclinic = polyclinic;
	}

	private String polyclinic;

	public String getRef_id() {
		return ref_id;
	}

	public void setRef_id(String ref_id) {
		this.ref_id = ref_id;
	}

	private String ref_id;

	public String getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(String expiry_Date) {
		this.expiry_date = expiry_Date;
	}



	/**
	 * expiry_date, expiry_date_format and expirydaycount are each set directly. None is derived
	 * from another here, so after changing expiry_date a caller must refresh the other two if it
	 * relies on them.
	 */
	private String expiry_date;

	public String getClinic_id() {
		return clinic_id;
	}

	public void setClinic_id(String clinic_id) {
		this.clinic_id = clinic_id;
	}

	private String clinic_id;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String user_name;
	/**
	 * Distinct from user_name above. This field has no accessor, so getUser_name never returns it,
	 * and only code in com.talsato.pojo that uses the field directly can read or set it.
	 */
	String username;

	public String getExpiry_date_format() {
		return expiry_date_format;
	}

	public void setExpiry_date_format(String expiry_date_format) {
		this.expiry_date_format = expiry_date_format;
	}

	private String expiry_date_format;
	private String expirydaycount;
	private String viewallpatients;

	public String getChk_email() {
		return chk_email;
	}

	public void setChk_email(String chk_email) {
		this.chk_email = chk_email;
	}

	public String getChk_sms() {
		return chk_sms;
	}

	public void setChk_sms(String chk_sms) {
		this.chk_sms = chk_sms;
	}

	/**
	 * chk_email and chk_sms are Strings, not booleans, and are separate from sms and the
	 * access_sms_campaign value.
	 */
	private String chk_email;
	private String chk_sms;
	String doc_title;

	public String getDoc_title() {
		return doc_title;
	}

	public void setDoc_title(String doc_title) {
		this.doc_title = doc_title;
	}

	public String getAdd_visit() {
		return add_visit;
	}

	public void setAdd_visit(String add_visit) {
		this.add_visit = add_visit;
	}

	/**
	 * Separate from access_add_visit. The two are set and read independently.
	 */
	private String add_visit;
	public String getMap_id() {
		return map_id;
	}

	public void setMap_id(String map_id) {
		this.map_id = map_id;
	}


	public String getViewallpatients() {
		return viewallpatients;
	}

	public void setViewallpatients(String viewallpatients) {
		this.viewallpatients = viewallpatients;
	}

	public String getSubdoctorcount() {
		return subdoctorcount;
	}

	public void setSubdoctorcount(String subdoctorcount) {
		this.subdoctorcount = subdoctorcount;
	}

	public String getExpirydaycount() {
		return expirydaycount;
	}

	public void setExpirydaycount(String expirydaycount) {
		this.expirydaycount = expirydaycount;
	}

	public String getDoc_status() {
		return doc_status;
	}

	public void setDoc_status(String doc_status) {
		this.doc_status = doc_status;
	}


	/**
	 * Public and also reached through getProfileComplete and setProfileComplete, whose capitals
	 * differ from the field name. Direct assignment and the setter both store the reference, so
	 * the getter returns the same value after either.
	 */
	public String profilecomplete;
	public String getProfileComplete() {
		return profilecomplete;
	}

	public void setProfileComplete(String profileComplete) {
		this.profilecomplete = profileComplete;
	}
	public String doctorApptColor;

	public String getDoctorApptColor() {
		return doctorApptColor;
	}

	public void setDoctorApptColor(String doctorApptColor) {
		this.doctorApptColor = doctorApptColor;
	}

	public String getDoctorApptColorCode() {
		return doctorApptColorCode;
	}

	public void setDoctorApptColorCode(String doctorApptColorCode) {
		this.doctorApptColorCode = doctorApptColorCode;
	}

	public String doctorApptColorCode;
	/**
	 * These four public fields back the accessors near the top of the class. Any class can assign
	 * them directly and skip the setters, which gives the same result because the setters only
	 * store the value.
	 */
	public String offline_patient;
	public String offline_appt;
	public String allow_multi_lang;
	public String sms_lang;

}
