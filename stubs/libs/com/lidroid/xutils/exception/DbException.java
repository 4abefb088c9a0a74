/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.exception;

/** A failed DbUtils operation. */
public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
