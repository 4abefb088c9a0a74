/*
 * Holds one parsed page of a paged knowledge listing; pageSize and total can be set but have no
 * getters.
 */
package com.valneria.aichegoUser.entity;

import java.util.List;

/**
 * One page of the knowledge list; currentPage counts from 1 and contend holds the articles.
 */
public class FoundCallbackEntity {
	private int currentPage;
	private int pageSize;
	private int total;
	/**
	 * Number of pages; while currentPage is below it, a later page can still be requested.
	 */
	private int totalPage;
	private List<Knowledge> contend;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Articles of this page only, not of the whole listing.
	 */
	public List<Knowledge> getContend() {
		return contend;
	}

	public void setContend(List<Knowledge> contend) {
		this.contend = contend;
	}
}
