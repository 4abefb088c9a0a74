/*
 * Serializable line of an order: goods name, quantity and original amount.
 */
package com.valneria.aichegoUser.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One service of an order.
 */
public class SubOrderEntity implements Serializable {
	private static final long serialVersionUID = 7308517937745218356L;

	private String goodsname;
	private int amount;
	/**
	 * BigDecimal keeps the amount exact; it is null when never set.
	 */
	private BigDecimal orinalAmount; // 原始金额

	public String getGoodsname() {
		return goodsname;
	}

	public int getAmount() {
		return amount;
	}

	public BigDecimal getOrinalAmount() {
		return orinalAmount;
	}
}
