/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query-string parameters (appended to the URL) and body parameters of a request. The body is
 * form-urlencoded in UTF-8, or multipart/form-data when a stream part is present.
 */
public class RequestParams {
	private static final String BOUNDARY = "xUtilsFormBoundary7d4a6d158c9";

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<StreamPart> streamParams = new ArrayList<StreamPart>();

	private static class StreamPart {
		final String name;
		final InputStream stream;
		final String fileName;

		StreamPart(String name, InputStream stream, String fileName) {
			this.name = name;
			this.stream = stream;
			this.fileName = fileName;
		}
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	/** A file part; the stream is read to its end (length is the caller's hint) and closed. */
	public void addBodyParameter(String key, InputStream stream, long length, String fileName) {
		streamParams.add(new StreamPart(key, stream, fileName));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/** The query-string parameters, form-encoded in UTF-8 ("" when there are none). */
	public String getQueryString() {
		return encode(queryStringParams);
	}

	public boolean hasBody() {
		return !bodyParams.isEmpty() || !streamParams.isEmpty();
	}

	public String getContentType() {
		return streamParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** The body bytes; reads (and closes) the stream parts, so it is called once. */
	public byte[] getBody() throws IOException {
		if (streamParams.isEmpty()) {
			return encode(bodyParams).getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair p : bodyParams) {
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p.getValue() == null ? "" : p.getValue()) + "\r\n");
		}
		for (StreamPart p : streamParams) {
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.name
					+ "\"; filename=\"" + p.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = p.stream.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				p.stream.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + BOUNDARY + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	/** name=value pairs joined by '&'; a null value gives the bare name. */
	private static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
				if (p.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
