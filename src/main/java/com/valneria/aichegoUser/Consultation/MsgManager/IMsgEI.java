/*
 * Contract for a chat message record: its id, sender and receiver ids, content, send time in
 * milliseconds, integer kind, send status and local file path.
 */
package com.valneria.aichegoUser.Consultation.MsgManager;

public interface IMsgEI {
	String getId();

	void setId(String id);

	String getFromUserId();

	void setFromUserId(String fromUserId);

	String getToUserId();

	void setToUserId(String toUserId);

	String getContent();

	void setContent(String content);

	long getTimespan();

	void setTimespan(long milliseconds);

	/**
	 * The type holds an IMType value.
	 */
	void setType(int type);

	int getType();

	int getSendStatus();

	void setSendStatus(int sendStatus);

	void setLocalFilePath(String localFilePath);

	String getLocalFilePath();
}
