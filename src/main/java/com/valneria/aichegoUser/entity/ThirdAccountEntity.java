/*
 * Login details from a third-party platform: the platform's user id, a source code (one of three
 * string constants), phone, nickname, avatar link and an ip string. The constructor fills ip with
 * a fixed default, which setIp replaces; all other fields start null.
 */
package com.valneria.aichegoUser.entity;

import java.io.Serializable;

/**
 * 默认ip 192.168.1.1 
 * @about 适用于附属第三方登录
 * 
 *
 */
public class ThirdAccountEntity implements Serializable{
	/**
	 * Expected values for source; setSource does not check against them, so any string is stored.
	 */
	public static final String SOURCE_WECHAT = "weixin";
	public static final String SOURCE_QQ = "qq";
	public static final String SOURCE_SINA_WEIBO = "sina";
	
	private static final long serialVersionUID = 7026813509594403803L;
	/**
	 * 第三方平台id（微信：unionid，其它：openid）
	 */
	private String tokenkey;
	/**
	 * 微信：微信 ; qq：qq;  sina：新浪微博 
	 */
	private String source;
	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 用戶昵称
	 */
	private String nickname;
	/** 
	 * 默认ip 192.168.1.1 
	 */
	private String ip;
	
	private String headUrl;
	
	/**
	 * Only ip gets a default, so getIp returns null only after setIp(null).
	 */
	public ThirdAccountEntity() {
		//		default 
		this.ip = "192.168.1.1";
	}
	/**
	 * 手机号
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * unionid
	 */
	public String getTokenkey() {
		return tokenkey;
	}
	public void setTokenkey(String tokenkey) {
		this.tokenkey = tokenkey;
	}
	/**
	 * 第三方来源
	 * 来源 weixin-微信 qq-qq sina-新浪微博
	 */
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * 用戶昵称
	 */
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * 默认ip 192.168.1.1 
	 * @return
	 */
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	
	
}
