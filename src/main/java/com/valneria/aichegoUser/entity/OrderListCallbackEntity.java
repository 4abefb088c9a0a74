package com.valneria.aichegoUser.entity;

import java.util.List;

/**
 * One page of the order list; pagenum is the number of pages, num the number of orders.
 */
public class OrderListCallbackEntity {
	/**
	 * The total number of orders, not the size of this page's list.
	 */
	private int num;
	/**
	 * The number of pages, used to stop paging.
	 */
	private int pagenum; // 总页数
	private List<ParentOrderEntity> list;

	public void setNum(int num) {
		this.num = num;
	}

	public int getPagenum() {
		return pagenum;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public List<ParentOrderEntity> getList() {
		return list;
	}

	public void setList(List<ParentOrderEntity> list) {
		this.list = list;
	}
}
