/*
 * Parent order record holding the order type, order status, pay status and pay way, amounts as
 * BigDecimal, dates and remarks as strings, and a list of SubOrderEntity child orders. The
 * constants give the numeric codes that the int fields hold: order types 1 to 4, order statuses 0
 * to 8, and pay statuses 1 and 2. All instance state sits in private fields behind plain getters
 * and setters, with no checks or derived values, so callers must keep the codes consistent
 * themselves.
 */
package com.valneria.aichegoUser.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ParentOrderEntity implements Serializable {
	/** 1-预约服务 YYFW 2-代购商品 DGSP 3-电话下单(boos app订单) PHON 4-门店划单(boss app订单) MDHD */
	public static final int ORDER_TYPE_YUYUEFUWU = 1;
	public static final int ORDER_TYPE_DAIGOU = 2;
	public static final int ORDER_TYPE_PHONE = 3;
	public static final int ORDER_TYPE_STORE = 4;
	/**
	 * 0-已取消 （可以重新下单） waitCancel 
	 * 1-待支付 completeNoPay 
	 * 2-已支付（可退款） payed-can-backed  
	 * 3-已支付（无法退款） payed-could-not-back
	 * 4-交易完成-未评价 completeNotEvaluate
	 * 5-交易完成-已评价 completeHasEvaluate
	 * 6-退款中 backing
	 * 7-已退款 backed
	 * 8-退款完成
	 */
	public static final int ORDER_STATUS_CANCELED = 0;
	public static final int ORDER_STATUS_WAIT_PAY = 1;
	public static final int ORDER_STATUS_PAYED_CAN_BACK = 2;
	public static final int ORDER_STATUS_PAYED_COULD_NOT_BACK = 3;
	public static final int ORDER_STATUS_COMPLETE_NO_EVALUATE = 4;
	public static final int ORDER_STATUS_COMPLETE_HAVE_EVALUATE = 5;
	public static final int ORDER_STATUS_BACKING = 6;
	public static final int ORDER_STATUS_BACKED = 7;
	public static final int ORDER_STATUS_BACK_SUCCESS = 8;

	/**
	 * Pay status codes for payStatus; that field has no initializer, so a new object holds 0,
	 * which matches neither code.
	 */
	public static final int PAY_STATUS_NO_PAY = 1;
	public static final int PAY_STATUS_PAYED = 2;
	
	/**
	 * Defaults to 1, the reservation-service type (ORDER_TYPE_YUYUEFUWU), until the setter changes
	 * it.
	 */
	private int orderServiceType = 1;//1-预约服务 YYFW 2-代购商品 DGSP 3-电话下单(boos app订单) PHON 4-门店划单(boss app订单) MDHD
	
	/**
	 *取消结束时间
	 */
	private String cancelEndTime;
	/**
	 * 0-已取消 1-待支付 2-已支付（可退款） 3-已支付（无法退款） 4-交易完成-未评价 5-交易完成-已评价 6-退款中 7-已退款
	 */
	private int orderstatus;

	/**
	 * A fixed serial version keeps serialized objects readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1604707897817095017L;

	public String getOrderno() {
		return orderno;
	}

	public int getOrderServiceType() {
		return orderServiceType;
	}
	public void setOrderServiceType(int orderServiceType) {
		this.orderServiceType = orderServiceType;
	}
	
	public String getCancelEndTime() {
		return cancelEndTime;
	}
	public void setCancelEndTime(String cancelEndTime) {
		this.cancelEndTime = cancelEndTime;
	}
	public int getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}
	/**
	 * 下单时生成 - YYFWXX-0001
	 * @param orderno
	 */
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	/**
	 * Amounts are BigDecimal and are null until set; none of these setters validates the value.
	 */
	public BigDecimal getOrinalAmount() {
		return orinalAmount;
	}
	public void setOrinalAmount(BigDecimal orinalAmount) {
		this.orinalAmount = orinalAmount;
	}
	public BigDecimal getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}
	public BigDecimal getSaleAmount() {
		return saleAmount;
	}
	public void setSaleAmount(BigDecimal saleAmount) {
		this.saleAmount = saleAmount;
	}
	public String getExpressDate() {
		return expressDate;
	}
	public void setExpressDate(String expressDate) {
		this.expressDate = expressDate;
	}

	/**
	 * Static accessor for the serial version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public String getChangedate() {
		return changedate;
	}
	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
	public String getOrderEndTime() {
		return orderEndTime;
	}
	public void setOrderEndTime(String orderEndTime) {
		this.orderEndTime = orderEndTime;
	}
	public int getCartypeid() {
		return cartypeid;
	}
	public void setCartypeid(int cartypeid) {
		this.cartypeid = cartypeid;
	}
	public String getOwnerRemark() {
		return ownerRemark;
	}
	public void setOwnerRemark(String ownerRemark) {
		this.ownerRemark = ownerRemark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUsermobile() {
		return usermobile;
	}
	public void setUsermobile(String usermobile) {
		this.usermobile = usermobile;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getUserRemark() {
		return userRemark;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in userRemark.
	 */
	public void setUserRemark(String user_remark) {
		this.userRemark = user_remark;
	}
	/**
	 * 付款方式 0-余额 1-微信 2-支付宝 3--现金
	 */
	public int getPayWay() {
		return payWay;
	}
	public void setPayWay(int pay_way) {
		this.payWay = pay_way;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller alter this order's children;
	 * it is null until setListUserOrder runs.
	 */
	public ArrayList<SubOrderEntity> getListUserOrder() {
		return listUserOrder;
	}
	public void setListUserOrder(ArrayList<SubOrderEntity> listUserOrder) {
		this.listUserOrder = listUserOrder;
	}
	/**
	 * isBalancePay is an int code here (0 not used, 1 used per the field comment), unlike the
	 * boolean of the same name in CreateOrder.
	 */
	public int getIsBalancePay() {
		return isBalancePay;
	}
	public void setIsBalancePay(int isBalancePay) {
		this.isBalancePay = isBalancePay;
	}
	public String getPlanedArrivalDate() {
		return planedArrivalDate;
	}
	public void setPlanedArrivalDate(String planedArrivalDate) {
		this.planedArrivalDate = planedArrivalDate;
	}
	/**
	 * Instance fields: strings, the list and BigDecimal amounts default to null, and int codes
	 * default to 0, except orderServiceType.
	 */
	private String orderno;//	订单编号
	private String location;//	所在城市
	private String mobile;
	private String name;
	private String usermobile;
	private int cartypeid;
	private String expressDate;// 期望到店时间
	private String userRemark;// 备注
	private String ownerRemark;//车主备注
	private int payStatus; //1-未支付 2-已支付
	private BigDecimal orinalAmount;//	原始金额
	private BigDecimal payAmount;	//支付金额
	private BigDecimal saleAmount;	//售卖/合同/结算金额
	private String changedate;//完成时间
	private String orderEndTime;//结束时间
	private String planedArrivalDate;

	/**
	 * Defaults to 0, which the code table reads as balance payment, so an unset value looks the
	 * same as a real balance choice.
	 */
	private int payWay;//付款方式 0-余额 1-微信 2-支付宝 3--现金
	
	/**
	 * Child orders of this parent; null by default rather than an empty list.
	 */
	private ArrayList<SubOrderEntity> listUserOrder;
	
	private int isBalancePay;//0-不使用 1-使用
}
