package com.valneria.aichegoUser.entity;

import com.valneria.aichegoUser.CarChose.adapter.Label;

/**
 * Car brand. The label is brand_first, the brand's initial letter that the letter index groups
 * by, so setLabel and setBrand_first write the same field.
 */
public class CarBrand extends Label {
	/**
	 * A fixed id keeps serialized brands readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3830915546717361725L;

	private int brandid;
	private String brandname;
	/**
	 * Read only through getLabel; the class has no getBrand_first.
	 */
	private String brand_first; // 首字母
	/**
	 * Reference of the brand's logo image.
	 */
	private String fileid; // logo
	private String comment;
	private String spelling;
	private String status;

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public void setBrand_first(String brand_first) {
		this.brand_first = brand_first;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getLabel() {
		return brand_first;
	}

	@Override
	public void setLabel(String label) {
		brand_first = label;
	}
}
