/*
 * Holds an account's balance state: three float amounts (total, available, unavailable), a note on
 * the unavailable part, and a status code; each accessor only reads or writes its one field.
 */
package com.valneria.aichegoUser.entity;

public class AccountAmount {
	/**
	 * Amounts are float, so decimal values such as 0.1 are held only approximately.
	 */
	private float totalBalance;
	private float ableBalance;
	private float unableBalance;
	private String unableInfo;
	private int balance_status;//账户状态标识 1-正常 2-冻结
	
	public int getBalance_status() {
		return balance_status;
	}
	public void setBalance_status(int balance_status) {
		this.balance_status = balance_status;
	}
	public String getUnableInfo() {
		return unableInfo;
	}
	public void setUnableInfo(String unableInfo) {
		this.unableInfo = unableInfo;
	}
	public float getTotalBalance() {
		return totalBalance;
	}
	public void setTotalBalance(float totalBalance) {
		this.totalBalance = totalBalance;
	}
	public float getAbleBalance() {
		return ableBalance;
	}
	public void setAbleBalance(float ableBalance) {
		this.ableBalance = ableBalance;
	}
	public float getUnableBalance() {
		return unableBalance;
	}
	public void setUnableBalance(float unableBalance) {
		this.unableBalance = unableBalance;
	}

}
