/*
 * Base class giving subclasses a public isSelected flag, false by default.
 */
package com.valneria.aichegoUser.entity;

import java.io.Serializable;

public class SelectedEntity implements Serializable {

	private static final long serialVersionUID = 4713099076191335069L;

	public boolean isSelected = false;

}
