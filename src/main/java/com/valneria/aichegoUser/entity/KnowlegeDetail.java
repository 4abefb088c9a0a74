package com.valneria.aichegoUser.entity;

/**
 * Full knowledge article: content is HTML, createDate is "yyyy-MM-dd HH:mm:ss".
 */
public class KnowlegeDetail {
	private String title;
	/**
	 * HTML markup, so render it rather than show it as plain text.
	 */
	private String content;
	private String createDate;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}
}
