package com.valneria.aichegoUser.entity;

/**
 * One balance record. type 1 is income (a recharge), anything else an expense;
 * consumeTime is in seconds.
 */
public class ConsumeRecord {
	private int type; // 1-收入 2-支出
	private int payWay; // 1-支付宝 2-银联 3-微信
	/**
	 * Amount of the record; type decides whether it counts as income or expense.
	 */
	private float consumeAmount;
	private String orderno;
	/**
	 * Multiply by 1000 before using it where milliseconds are expected.
	 */
	private long consumeTime; // 秒

	public int getType() {
		return type;
	}

	public int getPayWay() {
		return payWay;
	}

	public float getConsumeAmount() {
		return consumeAmount;
	}

	public String getOrderno() {
		return orderno;
	}

	public long getConsumeTime() {
		return consumeTime;
	}
}
