package com.valneria.aichegoUser.entity;

/**
 * A bookable service item; marketPrice is its price in yuan. Selection comes from SelectedEntity.
 */
public class ServerItem extends SelectedEntity {
	private static final long serialVersionUID = -6171543437315342871L;

	private int id;
	private String name;
	/**
	 * A float in yuan, so sums of many prices can show rounding error.
	 */
	private float marketPrice;
	/**
	 * Quantity of this item.
	 */
	private int amount; // 数量

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public int getAmount() {
		return amount;
	}
}
