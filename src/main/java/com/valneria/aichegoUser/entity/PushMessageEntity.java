package com.valneria.aichegoUser.entity;

/**
 * A push message kept in the local "PushMsg" database, one row per message with id as
 * the key; userId is the account it belongs to and date is in milliseconds.
 */
public class PushMessageEntity {
	/**
	 * Used as the row key; the four-argument constructor leaves it at 0.
	 */
	private int id;
	private String userId;
	private String title;
	private String content;
	/**
	 * Milliseconds, unlike the second-based times of ConsumeRecord and UserMessageEntity.
	 */
	private long date;

	public PushMessageEntity() {
	}

	public PushMessageEntity(String userId, String title, String content, long date) {
		this.userId = userId;
		this.title = title;
		this.content = content;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}
}
