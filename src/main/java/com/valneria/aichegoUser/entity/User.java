package com.valneria.aichegoUser.entity;

/**
 * Signed-in user, parsed from the "user" of the login answers and kept as JSON in the
 * preferences. headimg is host and path without a scheme.
 */
public class User {
	/**
	 * Has no setter; it is filled only when the user is parsed.
	 */
	private String id;
	private String username;
	private String nickname;
	private String headimg; // 头像, 不带http://
	private String carType; // 车型
	/**
	 * Sent as the "token" parameter with requests such as message/submitMessage.
	 */
	private String token;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
