/*
 * Coupon record with a name, a validity window kept as strings, an expiry flag, a raw status, a
 * face value and a number; as a SelectedEntity it also carries an isSelected flag. getStatus does
 * not return the stored status but folds status and datedStatus into a single value.
 */
package com.valneria.aichegoUser.entity;

import java.io.Serializable;

public class CashCoupon extends SelectedEntity implements Serializable{


	private static final long serialVersionUID = 1465879929763284541L;
	
	private String name;
	private String useEndtime;
	private String useStarttime;
	private int datedStatus;
	private int status;
	private int denomination;
	private int vouchersno;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUseEndtime() {
		return useEndtime;
	}
	public void setUseEndtime(String useEndtime) {
		this.useEndtime = useEndtime;
	}
	public String getUseStarttime() {
		return useStarttime;
	}
	public void setUseStarttime(String useStarttime) {
		this.useStarttime = useStarttime;
	}
	public int getDatedStatus() {
		return datedStatus;
	}
	public void setDatedStatus(int datedStatus) {
		this.datedStatus = datedStatus;
	}
	/**
	 * 转换为本地状态值：status为2时返回1，否则datedStatus为1时返回0，其余返回2
	 */
	public int getStatus() {
		// Example: status 2 gives 1 whatever datedStatus is; status 0 with datedStatus 1 gives 0;
		// status 0 with datedStatus 3 gives 2.
		if (status==2) {
			return 1;
		}else{
			return datedStatus==1?0:2;
		}
		
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getDenomination() {
		return denomination;
	}
	public void setDenomination(int denomination) {
		this.denomination = denomination;
	}
	public int getVouchersno() {
		return vouchersno;
	}
	public void setVouchersno(int vouchersno) {
		this.vouchersno = vouchersno;
	}
	
	
	
}
