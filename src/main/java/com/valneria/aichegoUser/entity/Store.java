/*
 * Data holder with getters only, so its fields are set from outside; a field never set reads as 0
 * or null.
 */
package com.valneria.aichegoUser.entity;

/**
 * Store details, with its map position in latitude and longitude.
 */
public class Store {
	private int id;
	private String name;
	private String address;
	private String description;
	/**
	 * Kept as text, so leading zeros and symbols stay as received.
	 */
	private String phone;
	private double latitude;
	private double longitude;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getPhone() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
