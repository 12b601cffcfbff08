/*
 * Sends HTTP requests over HttpURLConnection. The public methods turn their arguments into a URL,
 * headers and an optional body, then all meet in execute. GETs carry params in the query plus
 * optional path segments. POSTs carry a form-encoded body, a raw body with params in the query, or
 * a ProgressMultiPartEntity. Exceptions from connecting, writing or reading are caught on the
 * worker thread and reported through the same single handler call.
 */
package com.p.lib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request runs on its own thread; its result reaches the handler on the main thread, with
 * msg set when the request failed (resCode then stays -1 if no status arrived).
 */
public class HttpHelper {
	public interface HttpStringHandler {
		void handleResponse(HttpStringResult result);
	}

	public static void asyncGet(String api, List<String> pathes, HashMap<String, String> params,
			HashMap<String, String> headers, HttpStringHandler handler) {
		StringBuilder url = new StringBuilder(api);
		if (pathes != null) {
			for (String path : pathes) {
				if (url.charAt(url.length() - 1) != '/') {
					url.append('/');
				}
				// URLEncoder does form encoding and turns spaces into "+", which a path would read
				// as a literal plus, so it becomes %20. A real "+" in the segment was already
				// encoded as %2B and is left alone.
				url.append(encode(path).replace("+", "%20"));
			}
		}
		execute(withQuery(url.toString(), params), headers, null, null, handler);
	}

	/**
	 * params as a form-encoded body.
	 */
	public static void asyncPost(String api, HashMap<String, String> params,
			HashMap<String, String> headers, HttpStringHandler handler) {
		// The body uses the same encoding as a query string. URLEncoder output is ASCII, so
		// getBytes() gives the same bytes under any default charset. Null params send an empty
		// body.
		execute(api, headers, "application/x-www-form-urlencoded; charset=UTF-8", query(params).getBytes(), handler);
	}

	/**
	 * content as the body with that type; params go in the query.
	 */
	public static void asyncPost(String api, HashMap<String, String> params, HashMap<String, String> headers,
			String contentType, String content, HttpStringHandler handler) {
		try {
			// A null content still sends a POST, with an empty body, because execute chooses GET
			// only when the body itself is null.
			execute(withQuery(api, params), headers, contentType, content == null ? new byte[0] : content.getBytes("UTF-8"), handler);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void asyncFormPost(String api, HashMap<String, String> params, HashMap<String, String> headers,
			HashMap<String, File> files, HttpStringHandler handler, ProgressMultiPartEntity.ProgressListener listener) {
		// Text fields are added first, then files, each in HashMap iteration order, which is not
		// defined. Part order can therefore differ between calls with the same maps.
		ProgressMultiPartEntity entity = form(params, listener);
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				entity.addPart(file.getKey(), file.getValue());
			}
		}
		execute(api, headers, entity.getContentType(), entity, handler);
	}

	/**
	 * Every file of the list goes under the one name.
	 */
	public static void asyncFormPost(String api, HashMap<String, String> params, HashMap<String, String> headers,
			String name, List<File> files, HttpStringHandler handler, ProgressMultiPartEntity.ProgressListener listener) {
		// For example, name "img" with three files gives three parts named "img", in list order.
		ProgressMultiPartEntity entity = form(params, listener);
		if (files != null) {
			for (File file : files) {
				entity.addPart(name, file);
			}
		}
		execute(api, headers, entity.getContentType(), entity, handler);
	}

	private static ProgressMultiPartEntity form(HashMap<String, String> params, ProgressMultiPartEntity.ProgressListener listener) {
		ProgressMultiPartEntity entity = new ProgressMultiPartEntity(listener);
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				entity.addPart(p.getKey(), p.getValue());
			}
		}
		return entity;
	}

	/**
	 * body is null (GET), a byte[] or a ProgressMultiPartEntity.
	 */
	private static void execute(final String url, final HashMap<String, String> headers, final String contentType,
			final Object body, final HttpStringHandler handler) {
		// Each call starts a new thread. Nothing here keeps a reference to it or can cancel it.
		new Thread() {
			@Override
			public void run() {
				final HttpStringResult result = new HttpStringResult();
				result.url = url;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Allows 15 s to connect and 30 s per read. Going past either throws, and the
					// exception is caught below.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					// A non-null body alone decides the method. It is then sent as POST with the
					// given Content-Type.
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						if (body instanceof ProgressMultiPartEntity) {
							// a fixed length streams the body, so progress follows the bytes really sent
							conn.setFixedLengthStreamingMode((int) ((ProgressMultiPartEntity) body).getContentLength());
						}
						// getOutputStream opens the connection. In fixed-length mode the bytes
						// written must equal the declared length, and they do because
						// getContentLength and writeTo walk the same parts.
						OutputStream out = conn.getOutputStream();
						if (body instanceof ProgressMultiPartEntity) {
							((ProgressMultiPartEntity) body).writeTo(out);
						} else {
							out.write((byte[]) body);
						}
						out.close();
					}
					// getResponseCode blocks until the status line arrives. Codes of 400 and above
					// are read from the error stream, which may be null, so a result can carry a
					// code with no body.
					result.resCode = conn.getResponseCode();
					InputStream in = result.resCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						result.result = read(in);
					}
				} catch (Exception e) {
					// A failure while reading the body comes after resCode was set, so such a
					// result has both a real status and a message.
					result.setErrorMsg(e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.handleResponse(result);
					}
				});
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String withQuery(String url, HashMap<String, String> params) {
		String query = query(params);
		return query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
	}

	private static String query(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Null values are skipped, so no "key=null" is sent. Keys and values are
				// form-encoded, so {q: "a b"} gives "q=a+b".
				if (p.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// Java always supports UTF-8, so this catch only satisfies the checked exception.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
