// Stands in for the maker's asynchronous HTTP client (com.fz library).
package com.fz.base;

import android.os.Handler;
import android.os.Looper;

import com.fz.afinal.http.AjaxParams;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.listener.FzCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every request is a POST sent on a worker thread: a JSON object of the parameters, or multipart
 * form data when the params ask for it or hold a file. The callback runs on the main thread:
 * onStart first, then onSuccess for a 2xx reply, else onFailure.
 */
public class FzHttpReq {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FzHttpReq");
			t.setDaemon(true);
			return t;
		}
	});

	public FzHttpReq() {
	}

	private static Handler main() {
		return new Handler(Looper.getMainLooper());
	}

	/** The address a request is sent to; subclasses may re-point it. */
	protected String url(String url) {
		return url;
	}

	public <T> void post(String url, FzCallBack<T> callBack) {
		post(url, null, callBack);
	}

	public <T> void post(final String url, final AjaxParams params, final FzCallBack<T> callBack) {
		start(callBack, new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = send(url, params);
					int code = c.getResponseCode();
					String body = new String(read(code < 400 ? c.getInputStream() : c.getErrorStream()),
							StandardCharsets.UTF_8);
					if (code / 100 != 2) {
						fail(callBack, new IOException("HTTP " + code), code, body);
						return;
					}
					@SuppressWarnings("unchecked")
					final FzHttpResponse<T> r = new FzHttpResponse<T>(body, (Class<T>) callBack.getDataType());
					main().post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(r);
						}
					});
				} catch (Exception e) {
					fail(callBack, e, 0, e.toString());
				}
			}
		});
	}

	/** The same as post(url, callBack): every request of this client is a POST. */
	public <T> void get(String url, FzCallBack<T> callBack) {
		post(url, null, callBack);
	}

	/** Saves the reply body to targetPath, reporting onLoading(total, done) on the way; data is the File. */
	public void download(final String url, final String targetPath, final FzCallBack<File> callBack) {
		start(callBack, new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = send(url, null);
					int code = c.getResponseCode();
					if (code / 100 != 2) {
						String body = new String(read(c.getErrorStream()), StandardCharsets.UTF_8);
						fail(callBack, new IOException("HTTP " + code), code, body);
						return;
					}
					final long total = c.getContentLength();
					final File file = new File(targetPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							final long now = done;
							main().post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, now);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					final FzHttpResponse<File> r = new FzHttpResponse<File>();
					r.setData(file);
					main().post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(r);
						}
					});
				} catch (Exception e) {
					fail(callBack, e, 0, e.toString());
				}
			}
		});
	}

	private static void start(final FzCallBack<?> callBack, final Runnable request) {
		Runnable begin = new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
				EXECUTOR.execute(request);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			begin.run();
		} else {
			main().post(begin);
		}
	}

	private static void fail(final FzCallBack<?> callBack, final Throwable t, final int code, final String msg) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, code, msg);
			}
		});
	}

	private HttpURLConnection send(String address, AjaxParams params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url(address)).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (params != null && params.isMultipart()) {
			String boundary = "----fz" + System.nanoTime();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			for (Map.Entry<String, String> e : params.getParams().entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + e.getValue() + "\r\n");
			}
			for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(read(new FileInputStream(e.getValue())));
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
			out.close();
		} else {
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			write(out, params == null ? "{}" : params.toString());
			out.close();
		}
		return c;
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in == null) {
			return b.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return b.toByteArray();
	}
}
