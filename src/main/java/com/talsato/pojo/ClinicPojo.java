/*
 * Holds one clinic record as a mutable, serializable bean. Almost every value is a String with a
 * plain getter and setter; the rest are a boolean selection flag and an in-memory letterhead
 * Bitmap. No accessor parses, validates or derives anything, so the fields are independent, and
 * any String not yet set reads as null. Field declarations are scattered between the accessors,
 * but Java resolves instance fields regardless of where they are declared, so their position does
 * not change how the accessors behave. Java serialization goes through the custom writeObject,
 * which keeps the Bitmap out of the stream and puts it back afterwards.
 */
package com.talsato.pojo;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or renaming fields or methods therefore changes it, and streams written before the change fail
 * to read back with InvalidClassException. The annotation only silences the compiler warning about
 * this.
 */
@SuppressWarnings("serial")
public class ClinicPojo implements Serializable{

	/**
	 * These values are stored exactly as given and are never converted to booleans or checked.
	 * Code that reads them must compare strings and must cope with null when nothing was set.
	 */
	private String access_accounts, access_reports, access_billing;
	private String visiting_doctor;

    public String getAccess_sms_campaign() {
        return access_sms_campaign;
    }

    public void setAccess_sms_campaign(String access_sms_campaign) {
        this.access_sms_campaign = access_sms_campaign;
    }

    /**
     * The field is declared after its accessors, and the getter and setter above still bind to it
     * because instance fields are visible across the whole class body.
     */
    private String access_sms_campaign;
	public String getAccess_accounts() {
		return access_accounts;
	}

	public void setAccess_accounts(String access_accounts) {
		this.access_accounts = access_accounts;
	}

	public String getAccess_reports() {
		return access_reports;
	}

	public void setAccess_reports(String access_reports) {
		this.access_reports = access_reports;
	}

	public String getAccess_billing() {
		return access_billing;
	}

	public void setAccess_billing(String access_billing) {
		this.access_billing = access_billing;
	}

	public String getVisiting_doctor() {
		return visiting_doctor;
	}

	public void setVisiting_doctor(String visiting_doctor) {
		this.visiting_doctor = visiting_doctor;
	}

	/**
	 * The is-prefix on a boolean getter follows the JavaBeans pattern, so bean-based tools see a
	 * property named selected alongside the String properties.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String cli_phone_nbr2;
	public String getCli_lat() {
		return cli_lat;
	}

	public void setCli_lat(String cli_lat) {
		this.cli_lat = cli_lat;
	}

	public String getCli_long() {
		return cli_long;
	}

	public void setCli_long(String cli_long) {
		this.cli_long = cli_long;
	}

	/**
	 * Coordinates are Strings, so empty or non-numeric text is accepted. Anything that computes
	 * with them has to parse them first and handle NumberFormatException.
	 */
	private String cli_lat, cli_long;
	private String cli_phone_nbr1;
	
	private String cli_id;
	/**
	 * doctor_name is its own field. Setting doc_title, doc_first_name or doc_last_name never
	 * updates it, and setting it never updates them, so callers that change one must set the
	 * others themselves.
	 */
	private String cli_name, doctor_name;
	private String cli_location;
	private String cli_pin_code;
	private String cli_state;
	private String cli_creation_date;
	/**
	 * bill_prefix also exists on ClinicPreferencePojo, but the two classes share no reference, so
	 * a value set here is not seen there.
	 */
	private String clinic_id, bill_prefix;
	private String doc_id, doc_title, doc_first_name, doc_last_name;
	private String cli_city;
	private String cli_landmark;
	private String cli_detail;
	private String rept_doc_id;
	private String print_preference;

    public String getStatus_message() {
        return status_message;
    }

    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    private String status_message;
	/**
	 * blank_margin is a String, so a margin size needs parsing before use, and an unset value is
	 * null rather than zero.
	 */
	private String blank_margin;
	private String logo_imagepath;
	private String lh_imagepath, lhlogo;
	private String map_id, polyclinic;

    public String getPolyclinic() {
        return polyclinic;
    }

    public void setPolyclinic(String polyclinic) {
        this.polyclinic = polyclinic;
    }

    public String getRequested_by_central_id() {
        return requested_by_central_id;
    }

    public void setRequested_by_central_id(String requested_by_central_id) {
        this.requested_by_central_id = requested_by_central_id;
    }

    public String getRequested_to_central_id() {
        return requested_to_central_id;
    }

    public void setRequested_to_central_id(String requested_to_central_id) {
        this.requested_to_central_id = requested_to_central_id;
    }

    private String requested_by_central_id, requested_to_central_id;

    public String getClinic_doc_id() {
        return clinic_doc_id;
    }

    public void setClinic_doc_id(String clinic_doc_id) {
        this.clinic_doc_id = clinic_doc_id;
    }

    private String clinic_doc_id;

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    private String approved;

    public String getCentral_doc_id() {
        return central_doc_id;
    }

    public void setCentral_doc_id(String central_doc_id) {
        this.central_doc_id = central_doc_id;
    }

    /**
     * clinic_doc_id, central_doc_id, doc_id and rept_doc_id are four independent fields, and
     * nothing here copies one into another.
     */
    private String central_doc_id;

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getFor_ordering() {
        return for_ordering;
    }

    public void setFor_ordering(String for_ordering) {
        this.for_ordering = for_ordering;
    }

    public String getShow_level() {
        return show_level;
    }

    public void setShow_level(String show_level) {
        this.show_level = show_level;
    }

    /**
     * These are kept as Strings, so sorting by for_ordering with compareTo is lexicographic: "10"
     * comes before "9" unless the values are parsed to numbers first.
     */
    private String for_ordering, show_level;

    public String getButton_flag() {
		return button_flag;
	}

	public String getDoc_mobile() {
		return doc_mobile;
	}

	public void setDoc_mobile(String doc_mobile) {
		this.doc_mobile = doc_mobile;
	}

	public void setButton_flag(String button_flag) {
		this.button_flag = button_flag;
	}

	private String doc_mobile, button_flag;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    private String account;
	public String getClinic_parent_id() {
		return clinic_parent_id;
	}

	public void setClinic_parent_id(String clinic_parent_id) {
		this.clinic_parent_id = clinic_parent_id;
	}

	private String image_media1;

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getClinic_color_code() {
        return clinic_color_code;
    }

    public void setClinic_color_code(String clinic_color_code) {
        this.clinic_color_code = clinic_color_code;
    }

    public String getDoctor_color_code() {
        return doctor_color_code;
    }

    public void setDoctor_color_code(String doctor_color_code) {
        this.doctor_color_code = doctor_color_code;
    }

    /**
     * The three colour codes are independent. Setting clinic_color_code or doctor_color_code
     * leaves color_code unchanged, and no format is enforced on any of them.
     */
    private String color_code, clinic_color_code, doctor_color_code;

    public String getLhlogo() {
        return lhlogo;
    }

    public void setLhlogo(String lhlogo) {
        this.lhlogo = lhlogo;
    }

    private String clinic_parent_id;
	/**
	 * This is the only field that is not a String or boolean. It is not transient, but writeObject
	 * writes it as null, so a deserialized copy carries no image. Setting it never changes
	 * lh_imagepath or lhlogo.
	 */
	private  Bitmap lhimage;
	public Bitmap getLhimage() {
		return lhimage;
	}

	public void setLhimage(Bitmap lhimage) {
		this.lhimage = lhimage;
	}

	/**
	 * Java serialization finds this private method by reflection and calls it instead of the
	 * default field writer. Its exact signature must be kept; otherwise it is silently skipped and
	 * default writing would try to include the Bitmap.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Bitmap image = lhimage;
		// android.graphics.Bitmap does not implement Serializable, so defaultWriteObject would
		// throw NotSerializableException on a non-null lhimage. Clearing the field first lets the
		// rest of the object be written.
		lhimage = null;
		try {
			out.defaultWriteObject();
		} finally {
			lhimage = image;
		}
	}

	public String getMap_id() {
		return map_id;
	}

	public void setMap_id(String map_id) {
		this.map_id = map_id;
	}

	private String cli_specialization;
	public String getCli_specialization() {
		return cli_specialization;
	}

	public void setCli_specialization(String cli_specialization) {
		this.cli_specialization = cli_specialization;
	}

	public String getCli_consultation_fees() {
		return cli_consultation_fees;
	}

	public void setCli_consultation_fees(String cli_consultation_fees) {
		this.cli_consultation_fees = cli_consultation_fees;
	}

	/**
	 * Fees are text, not a number. No formatting or range check is applied, so empty strings and
	 * currency symbols pass through as given.
	 */
	private String cli_consultation_fees;

    public String getCli_address1() {
        return cli_address1;
    }

    public void setCli_address1(String cli_address1) {
        this.cli_address1 = cli_address1;
    }

    public String getCli_address2() {
        return cli_address2;
    }

    public void setCli_address2(String cli_address2) {
        this.cli_address2 = cli_address2;
    }

    private String cli_address1, cli_address2;

	public String getCli_modified_date() {
		return cli_modified_date;
	}

	public void setCli_modified_date(String cli_modified_date) {
		this.cli_modified_date = cli_modified_date;
	}

	private String cli_modified_date;
	public String getDoc_title() {
		return doc_title;
	}

	public void setDoc_title(String doc_title) {
		this.doc_title = doc_title;
	}

	public String getDoc_first_name() {
		return doc_first_name;
	}

	public void setDoc_first_name(String doc_first_name) {
		this.doc_first_name = doc_first_name;
	}

	public String getDoc_last_name() {
		return doc_last_name;
	}

	public void setDoc_last_name(String doc_last_name) {
		this.doc_last_name = doc_last_name;
	}

	public String getImage_media1() {
		return image_media1;
	}

	public void setImage_media1(String image_media1) {
		this.image_media1 = image_media1;
	}

	public String getImage_media2() {
		return image_media2;
	}

	public void setImage_media2(String image_media2) {
		this.image_media2 = image_media2;
	}

	public String getImage_media3() {
		return image_media3;
	}

	public void setImage_media3(String image_media3) {
		this.image_media3 = image_media3;
	}

	public String getImage_media4() {
		return image_media4;
	}

	public void setImage_media4(String image_media4) {
		this.image_media4 = image_media4;
	}

	public String getImage_media5() {
		return image_media5;
	}

	public void setImage_media5(String image_media5) {
		this.image_media5 = image_media5;
	}

	/**
	 * The five media slots are separate fixed fields, and image_media1 is declared further up.
	 * There is no list or count, so adding a slot means a new field with its own accessors, which
	 * also changes the computed serial version.
	 */
	private String image_media2, image_media3, image_media4, image_media5;
	
	
	public String getBill_prefix() {
		return bill_prefix;
	}

	public void setBill_prefix(String bill_prefix) {
		this.bill_prefix = bill_prefix;
	}

	public String getCli_phone_nbr2() {
		return cli_phone_nbr2;
	}

	public void setCli_phone_nbr2(String cli_phone_nbr2) {
		this.cli_phone_nbr2 = cli_phone_nbr2;
	}

	public String getCli_phone_nbr1() {
		return cli_phone_nbr1;
	}

	public void setCli_phone_nbr1(String cli_phone_nbr1) {
		this.cli_phone_nbr1 = cli_phone_nbr1;
	}

	public String getPrint_preference() {
		return print_preference;
	}

	public void setPrint_preference(String print_preference) {
		this.print_preference = print_preference;
	}

	public String getBlank_margin() {
		return blank_margin;
	}

	public void setBlank_margin(String blank_margin) {
		this.blank_margin = blank_margin;
	}

	public String getLogo_imagepath() {
		return logo_imagepath;
	}

	public void setLogo_imagepath(String logo_imagepath) {
		this.logo_imagepath = logo_imagepath;
	}

	public String getLh_imagepath() {
		return lh_imagepath;
	}

	public void setLh_imagepath(String lh_imagepath) {
		this.lh_imagepath = lh_imagepath;
	}

	public String getCli_name() {
		return cli_name;
	}

	public void setCli_name(String cli_name) {
		this.cli_name = cli_name;
	}

	public String getRept_doc_id() {
		return rept_doc_id;
	}

	public void setRept_doc_id(String rept_doc_id) {
		this.rept_doc_id = rept_doc_id;
	}

	/**
	 * This is the only primitive field, so unlike the strings it is never null; it starts false.
	 * It is package-private, so classes in com.talsato.pojo can write it without setSelected.
	 */
	boolean selected = false;
	
	public String getCli_location() {
		return cli_location;
	}

	public void setCli_location(String cli_location) {
		this.cli_location = cli_location;
	}

	public String getCli_pin_code() {
		return cli_pin_code;
	}

	public void setCli_pin_code(String cli_pin_code) {
		this.cli_pin_code = cli_pin_code;
	}

	public String getCli_state() {
		return cli_state;
	}

	public void setCli_state(String cli_state) {
		this.cli_state = cli_state;
	}

	public String getCli_creation_date() {
		return cli_creation_date;
	}

	public void setCli_creation_date(String cli_creation_date) {
		this.cli_creation_date = cli_creation_date;
	}

	public String getClinic_id() {
		return clinic_id;
	}

	public void setClinic_id(String clinic_id) {
		this.clinic_id = clinic_id;
	}

	public String getDoc_id() {
		return doc_id;
	}

	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}

	public String getCli_city() {
		return cli_city;
	}

	public void setCli_city(String cli_city) {
		this.cli_city = cli_city;
	}

	public String getCli_landmark() {
		return cli_landmark;
	}

	public void setCli_landmark(String cli_landmark) {
		this.cli_landmark = cli_landmark;
	}

	public String getCli_detail() {
		return cli_detail;
	}

	public void setCli_detail(String cli_detail) {
		this.cli_detail = cli_detail;
	}

	
	/**
	 * cli_id's setter sits at the end of the class after unrelated accessors. It is still a plain
	 * assignment with no check for null or empty ids.
	 */
	public String getCli_id() {
		return cli_id;
	}


    public String getDefault_clinic() {
        return default_clinic;
    }

    public void setDefault_clinic(String default_clinic) {
        this.default_clinic = default_clinic;
    }

    public String getClinics_allowed() {
        return clinics_allowed;
    }

    public void setClinics_allowed(String clinics_allowed) {
        this.clinics_allowed = clinics_allowed;
    }

    /**
     * These fields are package-private, like selected, so same-package classes can assign them
     * without going through the setters. Any check later added to setDefault_clinic or
     * setClinics_allowed would not cover those writes.
     */
    String default_clinic, clinics_allowed;
	public void setCli_id(String cli_id)
	{
		
		this.cli_id = cli_id;
	}

}
