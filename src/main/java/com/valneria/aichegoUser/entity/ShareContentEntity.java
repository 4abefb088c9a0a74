package com.valneria.aichegoUser.entity;

/**
 * What a share shows: thumb is an image URL and url the page the share links to.
 */
public class ShareContentEntity {
	private String title;
	private String descript;
	/**
	 * Image URL for the share preview; url is the page opened.
	 */
	private String thumb;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getDescript() {
		return descript;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
