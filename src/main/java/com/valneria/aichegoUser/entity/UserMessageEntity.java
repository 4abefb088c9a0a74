package com.valneria.aichegoUser.entity;

/**
 * A message the server keeps for the user; createdate is in seconds.
 */
public class UserMessageEntity {
	private int messageid;
	private String title;
	private String content;
	/**
	 * Multiply by 1000 before using it where milliseconds are expected.
	 */
	private long createdate; // 秒

	public int getMessageid() {
		return messageid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreatedate() {
		return createdate;
	}
}
