package com.valneria.aichegoUser.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>生成订单参数类</h1>
 * <p>
 * 提交订单时，预存订单的数据类
 */
public class CreateOrder implements Serializable {
	
	/**
	 * Order form state held on the client until submission. Its fields are public and are written
	 * directly.
	 */
	public String name;
	public String usermobile;
	public String exp_date;// 期望到店时间

	public CarModel selectedCar;// 选择车型

	/**
	 * Starts as false. When true, the vouchers and balance are used.
	 */
	public boolean isBalancePay = false;// 是否使用代金券，余额
	//供应商产品类型 //1-本地 2-电商 3-本地 4，5，6，7,8... type
	public String goodsType = "1";
	public String user_remark;// 备注
	public String orderNo;// 订单号
	/**
	 * Starts as -1, meaning no payment way is chosen yet. Valid values are 0 to 3.
	 */
	public int pay_way = -1;// 付款方式 0-余额 1-微信 2-支付宝 3--现金
	public CashCoupon selectedCoupon;//选择的代金券
	public float invitationAmount = 0;
	
	/**
	 * Starts as an empty list, so callers can add to it without a null check.
	 */
	public List<ServerItem> selectedGoods = new ArrayList<>();//选中的产品
	public int serverCount = 0;//所选商品的数量
	public float totalMoney = 0;//总计
	
	public String tradePwd;
	
	private static final long serialVersionUID = 8921949563754389294L;

}
