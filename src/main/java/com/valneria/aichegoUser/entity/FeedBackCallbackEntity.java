package com.valneria.aichegoUser.entity;

import java.util.List;

/**
 * One page of the feedback list; pagenum is the number of pages, num the number of entries.
 */
public class FeedBackCallbackEntity {
	/**
	 * product and city can be set but have no getters here.
	 */
	private String product;
	private String city;
	/**
	 * A page count, not the current page; more pages remain while the page loaded is below it.
	 */
	private int pagenum; // 总页数
	private int num;
	private List<FeedBackEntity> list;

	public void setProduct(String product) {
		this.product = product;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getPagenum() {
		return pagenum;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<FeedBackEntity> getList() {
		return list;
	}

	public void setList(List<FeedBackEntity> list) {
		this.list = list;
	}
}
