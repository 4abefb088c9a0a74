package com.valneria.aichegoUser.entity;

/**
 * One written inquiry in the list; status 1 means replied.
 */
public class InquiryMessage {
	private int message_id;
	private String message_title;
	private String message_time;
	/**
	 * Only 1 counts as replied.
	 */
	private int status; // 0-未回复 1-已回复

	public int getMessage_id() {
		return message_id;
	}

	public String getMessage_title() {
		return message_title;
	}

	public String getMessage_time() {
		return message_time;
	}

	public int getStatus() {
		return status;
	}
}
