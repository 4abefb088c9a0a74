package com.valneria.aichegoUser.entity;

/**
 * Knowledge article summary; pictureUrl is a path to append to an image host.
 */
public class Knowledge {
	private String id;
	private String title;
	private String summary;
	/**
	 * Relative path; prefix the image host before loading it.
	 */
	private String pictureUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
