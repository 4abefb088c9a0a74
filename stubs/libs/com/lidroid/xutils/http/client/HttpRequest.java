/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST here; the library's enum also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
