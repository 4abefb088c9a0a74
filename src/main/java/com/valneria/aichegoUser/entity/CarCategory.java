package com.valneria.aichegoUser.entity;

import com.valneria.aichegoUser.CarChose.adapter.Label;

/**
 * Car series of a brand. The label is the series name, so a header row keeps its group name in
 * categoryName.
 */
public class CarCategory extends Label {
	private static final long serialVersionUID = 5376440925163574213L;

	private int categoryId;
	/**
	 * Also the label, so setLabel overwrites the series name.
	 */
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	@Override
	public String getLabel() {
		return categoryName;
	}

	@Override
	public void setLabel(String label) {
		// Header rows store their group name here, in place of a series name.
		categoryName = label;
	}
}
