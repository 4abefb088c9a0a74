package com.valneria.aichegoUser.entity;

import java.io.Serializable;

/**
 * Profile of the user as system/getUserById answers it; carType is the series name and
 * carBrand the favourite brand name.
 */
public class UserInfo implements Serializable {
	/**
	 * A fixed id keeps serialized profiles readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -2675230466154317736L;

	private String username;
	private String nickname;
	private String headimg; // 头像, 不带http://
	private String carType; // 车型
	/**
	 * The series id that goes with carType.
	 */
	private String carTypeId;
	/**
	 * The brand id that goes with carBrand.
	 */
	private String carBrandId;
	private String carBrand; // 喜爱品牌
	private int driveAge; // 驾龄

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public String getCarBrandId() {
		return carBrandId;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public int getDriveAge() {
		return driveAge;
	}
}
