/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), written for this app: only what the app uses.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests with HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) on a
 * background thread and calls the RequestCallBack on the main thread. Answers are read as UTF-8
 * text. A body is sent whenever there are body parameters, whatever the method; note that
 * HttpURLConnection then sends a GET as a POST. Nothing is cached.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xUtils-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Both settings are stored but no request reads them, while in xUtils they set how long and
	 * how much its cache keeps GET answers.
	 */
	private long defaultHttpCacheExpiry;
	private int httpCacheSize;

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultHttpCacheExpiry = expiry;
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		httpCacheSize = size;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T result = (T) request(method, url, params, callBack, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<?> callBack, Handler main) throws HttpException {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.getQueryString();
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			if (params != null && params.hasBody()) {
				final byte[] body = params.getBody();
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				conn.setRequestProperty("Content-Type", params.getContentType());
				OutputStream out = conn.getOutputStream();
				for (int off = 0; off < body.length;) {
					int n = Math.min(8192, body.length - off);
					out.write(body, off, n);
					off += n;
					final long current = off;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(body.length, current, true);
						}
					});
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(code + (reason == null ? "" : " " + reason));
			}
			// The answer is read with no onLoading calls, so only upload progress is reported;
			// xUtils also reports download progress, with isUploading false.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
