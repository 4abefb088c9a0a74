package com.valneria.aichegoUser.entity;

import java.io.Serializable;

/**
 * One feedback entry. replyStatus "2" means replied; fdTime is "yyyy-MM-dd HH:mm:ss",
 * replyTime is in milliseconds.
 */
public class FeedBackEntity implements Serializable {
	private static final long serialVersionUID = 3186425407702874263L;

	private String content;
	private String fdTime;
	/**
	 * A String: compare with "2".equals(...), not ==.
	 */
	private String replyStatus; // 1-未回复 2-已回复
	/**
	 * Milliseconds, unlike fdTime, which is a formatted string.
	 */
	private long replyTime;
	private String replyContent;

	public String getContent() {
		return content;
	}

	public String getFdTime() {
		return fdTime;
	}

	public String getReplyStatus() {
		return replyStatus;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}
}
