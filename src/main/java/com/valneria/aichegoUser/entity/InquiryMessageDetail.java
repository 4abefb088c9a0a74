package com.valneria.aichegoUser.entity;

/**
 * A written inquiry with its reply; relatePictures is a comma-separated list of image paths.
 */
public class InquiryMessageDetail {
	private String title;
	private String carInfo;
	private String content;
	private String replyName;
	/**
	 * A string as the server sends it, not a number.
	 */
	private String replyTime;
	private String replyContent;
	/**
	 * Split on "," to get the paths, e.g. "a.jpg,b.jpg" gives two.
	 */
	private String relatePictures;

	public String getTitle() {
		return title;
	}

	public String getCarInfo() {
		return carInfo;
	}

	public String getContent() {
		return content;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getRelatePictures() {
		return relatePictures;
	}
}
