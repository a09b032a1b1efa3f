package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Stands for afinal's FinalHttp (the afinal library is not served by any registry).
 * Each request runs on its own worker thread over plain HttpURLConnection (so the JVM's
 * http.proxyHost/http.proxyPort apply); every callback is delivered on the main thread.
 * get/post give the body, decoded as UTF-8, to onSuccess as a String. A non-2xx status calls
 * onFailure(exception, status, reason); an IOException calls onFailure(e, 0, e.getMessage()).
 */
public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		request("GET", url, null, callBack);
	}

	/** params (may be null: then the body is empty) are sent as an url-encoded UTF-8 form. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		request("POST", url, params == null ? "" : params.getParamString(), callBack);
	}

	/** Saves the body at target, then calls onSuccess(new File(target)). */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		start(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					int code = conn.getResponseCode();
					if (code < 200 || code > 299) {
						fail(callBack, code, conn.getResponseMessage());
						return;
					}
					final long count = conn.getContentLength();
					long current = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
						}
					} finally {
						out.close();
						in.close();
					}
					final long total = current;
					onMain(new Runnable() {
						public void run() {
							callBack.onLoading(count, total);
							callBack.onSuccess(new File(target));
						}
					});
				} catch (IOException e) {
					fail(callBack, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void request(final String method, final String url, final String body,
			AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		start(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod(method);
					if (body != null) {
						byte[] bytes = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(bytes.length);
						OutputStream out = conn.getOutputStream();
						out.write(bytes);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code < 200 || code > 299) {
						fail(cb, code, conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							bos.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					final String result = new String(bos.toByteArray(), "UTF-8");
					onMain(new Runnable() {
						public void run() {
							cb.onSuccess(result);
						}
					});
				} catch (IOException e) {
					fail(cb, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Characters outside ASCII (a raw Chinese name in a query) go out percent-encoded as UTF-8.
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			ascii.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		t.start();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void fail(AjaxCallBack<?> callBack, int code, String reason) {
		fail(callBack, new IOException("HTTP " + code + " " + reason), code, reason);
	}

	private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int code,
			final String msg) {
		onMain(new Runnable() {
			public void run() {
				callBack.onFailure(t, code, msg);
			}
		});
	}
}
