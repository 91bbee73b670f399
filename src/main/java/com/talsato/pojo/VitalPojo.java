/*
 * Carries one measurement entry as Strings: id, type, measure_unit, two value fields, date, time,
 * format_date and visit_id. Each setter stores its argument unchanged and each getter returns it,
 * with no parsing, so null or malformed text passes straight through.
 */
package com.talsato.pojo;

import java.io.Serializable;

public class VitalPojo implements Serializable {
	/**
	 * Package-private, so classes in com.talsato.pojo can skip the accessors; every field starts
	 * as null.
	 */
	String id, type, measure_unit, measure_value1,measure_value2,measure_date,measure_time,format_date,visit_id;

	public String getMeasure_unit() {
		return measure_unit;
	}

	public void setMeasure_unit(String measure_unit) {
		this.measure_unit = measure_unit;
	}

	public String getMeasure_value1() {
		return measure_value1;
	}

	public void setMeasure_value1(String measure_value1) {
		this.measure_value1 = measure_value1;
	}

	public String getMeasure_value2() {
		return measure_value2;
	}

	public void setMeasure_value2(String measure_value2) {
		this.measure_value2 = measure_value2;
	}

	public String getMeasure_date() {
		return measure_date;
	}

	public void setMeasure_date(String measure_date) {
		this.measure_date = measure_date;
	}

	public String getMeasure_time() {
		return measure_time;
	}

	public void setMeasure_time(String measure_time) {
		this.measure_time = measure_time;
	}

	public String getFormat_date() {
		return format_date;
	}

	public void setFormat_date(String format_date) {
		this.format_date = format_date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVisit_id() {
		return visit_id;
	}

	public void setVisit_id(String visit_id) {
		this.visit_id = visit_id;
	}
}
