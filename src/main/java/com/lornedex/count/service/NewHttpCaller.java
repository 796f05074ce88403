/*
 * Builds the query from the map and opens the connection with the chosen method and timeouts. It
 * rejects non-2xx codes, reads the whole body as UTF-8, and returns whatever the parse hook makes
 * of it. setThreadOnParseBody must run before call, because the hook has no default.
 */
package com.lornedex.count.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends one request with HttpURLConnection and hands the reply body to the OnParseBody hook. A
 * new caller is made for every request, so the method and hook are plain fields.
 */
public class NewHttpCaller extends AbstractCaller {

	public interface OnParseBody {

		Object parseBody(String responseBody) throws JSONException;

	}

	/**
	 * In milliseconds, applied separately to the connect and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Only sets the request method; parameters always go in the query string, even for POST.
	 */
	private String method = "GET";
	private OnParseBody onParseBody;

	public void setThreadMethod(String method) {
		this.method = method;
	}

	public void setThreadOnParseBody(OnParseBody onParseBody) {
		this.onParseBody = onParseBody;
	}

	/**
	 * GETs url with the map as a UTF-8 encoded query. Null values are left out. A network failure,
	 * a null or malformed url and a non-2xx reply all throw IOException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Serializable> T call(String url,
			Map<String, Object> requestPropertyMap) throws JSONException,
			IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : requestPropertyMap.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			// Keys and values are both encoded, in the map's iteration order. c=comment, t=1 and
			// x=null give c=comment&t=1.
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		if (url != null && query.length() > 0) {
			// Appends with & when the url already has a query: index.php?a=1 becomes
			// index.php?a=1&c=comment.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Sends the request and waits for the status, so connect and read timeouts surface
			// here as IOException.
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Because of the unchecked cast, a caller expecting the wrong type gets
			// ClassCastException where it assigns the result, not here.
			return (T) onParseBody.parseBody(body.toString("UTF-8"));
		} finally {
			// Runs on every exit, including the non-2xx throw above.
			connection.disconnect();
		}
	}

}
