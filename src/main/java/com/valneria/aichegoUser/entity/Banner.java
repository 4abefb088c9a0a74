/*
 * Carries one banner entry: the id used to fetch its picture and the link opened on tap.
 */
package com.valneria.aichegoUser.entity;

public class Banner {
	
	private String  pictureid; // 通过fileid获取图片
	private String  link; // 点击跳转链接
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getPictureid() {
		return pictureid;
	}
	public void setPictureid(String pictureid) {
		this.pictureid = pictureid;
	}

}
