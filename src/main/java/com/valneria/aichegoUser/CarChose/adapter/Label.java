/*
 * Base for list entries that can act as letter section headers: a label string plus a flag marking
 * header rows.
 */
package com.valneria.aichegoUser.CarChose.adapter;

import java.io.Serializable;

public abstract class Label implements Serializable {

	private static final long serialVersionUID = 685011541071198329L;
	public boolean isLabelHeader = false;

	public abstract String getLabel();

	public abstract void setLabel(String lab);
}
