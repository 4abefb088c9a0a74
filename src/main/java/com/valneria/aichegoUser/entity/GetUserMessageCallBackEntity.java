package com.valneria.aichegoUser.entity;

import java.util.List;

/**
 * One page of the user's messages; pageNum is the number of pages.
 */
public class GetUserMessageCallBackEntity {
	private List<UserMessageEntity> returnList;
	/**
	 * The number of pages, not the current one.
	 */
	private int pageNum; // 总页数

	public List<UserMessageEntity> getReturnList() {
		return returnList;
	}

	public int getPageNum() {
		return pageNum;
	}
}
