/*
 * Upload result holding the file's url and the id assigned to it.
 */
package com.valneria.aichegoUser.entity;

public class UploadCallBackEntity {
	/**
	 * 文件url 取路径！挂载ip
	 */
	public String url;
	/**
	 * 上传后对应的值！file_id
	 */
	public String file_id;
}
