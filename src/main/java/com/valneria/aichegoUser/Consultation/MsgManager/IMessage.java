package com.valneria.aichegoUser.Consultation.MsgManager;

import java.io.File;

/**
 * Chat message. timespan is in milliseconds and voiceTime in seconds. fildid is the uploaded
 * file's reference: the file_id of an image, the url of a voice recording. file is the local file
 * an image message uploads; setting the local path sets it too.
 */
public class IMessage implements IMsgEI {
	private String id;
	private String fromUserId;
	private String toUserId;
	private String content;
	private long timespan;
	private int type;
	private int sendStatus;
	private String localFilePath;
	private String fildid;
	private int voiceTime;
	private String sendTime;

	/**
	 * transient leaves the File out when the message is serialized; localFilePath holds the same
	 * path.
	 */
	public transient File file;
	/**
	 * Starts false for every new message.
	 */
	public boolean isOrginalImage = false;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFromUserId() {
		return fromUserId;
	}

	@Override
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	@Override
	public String getToUserId() {
		return toUserId;
	}

	@Override
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public long getTimespan() {
		return timespan;
	}

	@Override
	public void setTimespan(long milliseconds) {
		this.timespan = milliseconds;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getSendStatus() {
		return sendStatus;
	}

	@Override
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	@Override
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
		// Keeps file in step with the path. A null path makes the File constructor throw
		// NullPointerException.
		this.file = new File(localFilePath);
	}

	@Override
	public String getLocalFilePath() {
		return localFilePath;
	}

	public String getFildid() {
		return fildid;
	}

	/**
	 * Setting the uploaded reference leaves the local file and path untouched.
	 */
	public void setFildid(String fildid) {
		this.fildid = fildid;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	/**
	 * This class has no setter for sendTime.
	 */
	public String getSendTime() {
		return sendTime;
	}
}
