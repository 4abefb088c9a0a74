/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.db.sqlite;

/**
 * A query of DbUtils.findAll: the entity class, one condition "column op ?" whose value is passed
 * as a parameter, and an order.
 */
public class Selector {
	private final Class<?> entityType;
	private String where;
	private String[] whereArgs;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = columnName + " " + op + " ?";
		whereArgs = new String[] { String.valueOf(value) };
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = columnName + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause without the keyword, or null. */
	public String getWhere() {
		return where;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	/** The ORDER BY clause without the keywords, or null. */
	public String getOrderBy() {
		return orderBy;
	}
}
