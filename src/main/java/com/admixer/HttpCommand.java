/*
 * Command that fetches a URL with GET on its own thread and hands the body to onResponse or the
 * error to onFailure, both on that worker thread. complete follows either way, so the listener is
 * called on the main thread for failures too.
 */
package com.admixer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCommand extends Command {
	static final int TIMEOUT = 10000;

	String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void execute() {
		new Thread() {
			public void run() {
				try {
					onResponse(get(url));
				} catch (Exception e) {
					onFailure(e);
				}
				complete();
			}
		}.start();
	}

	protected void onResponse(String response) throws Exception {
	}

	protected void onFailure(Exception e) {
		Logger.writeLog(Logger.LogLevel.Warn, "Request failed : " + url + " : " + e);
	}

	static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Any status other than 200 throws, giving a message such as "HTTP 404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = is.read(b)) > 0)
				baos.write(b, 0, len);
			return baos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
