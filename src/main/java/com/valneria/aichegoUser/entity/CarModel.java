/*
 * Car series entry with a numeric id and a series name; it serves as a Label whose text is the
 * series name.
 */
package com.valneria.aichegoUser.entity;

import com.valneria.aichegoUser.CarChose.adapter.Label;

import java.io.Serializable;

public class CarModel extends Label implements Serializable{
	private static final long serialVersionUID = 4959726157639157275L;

	private int id;
	private String seryname;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSeryname() {
		return seryname;
	}
	public void setSeryname(String seryname) {
		this.seryname = seryname;
	}
	/**
	 * Label and seryname share one field, so setLabel also changes what getSeryname returns.
	 */
	@Override
	public String getLabel() {
		return seryname;
	}
	@Override
	public void setLabel(String label) {
		seryname = label;
	}
	
}
