/*
 * Sends GET and multipart POST requests, each on a new thread, and reports them back through the
 * caller's Handler. The public methods only build a Request that opens the connection and, for
 * uploads, writes the body. run then sets the timeouts, reads the status and the reply, and posts
 * the message. All calls share the process-wide cookie store installed in the static block.
 */
package com.dalsarex.httpclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs each request on a background thread and answers the handler with exactly one Message whose
 * what is the id passed in. Text replies go into the Bundle under Integer.toString(what) ("" on
 * failure); stream replies are saved to a temp file handed on in msg.obj (null on failure).
 */
public class DownloadHttp extends DownloadConst
{
	protected static final String TAG = DownloadHttp.class.getSimpleName();
	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----DownloadHttpBoundary";

	static
	{
		// One cookie store for the process: the session opened by login carries to every later call.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/**
	 * Opens and prepares a connection; run calls it on the worker thread, so upload bodies are
	 * also written off the caller's thread.
	 */
	private interface Request
	{
		HttpURLConnection open() throws Exception;
	}

	public static void async_get_base(String url, Map<String, String> params, Handler handler, int what)
	{
		get(url, params, handler, what, false);
	}

	public static void async_get_stream(String url, Map<String, String> params, Handler handler, int what)
	{
		get(url, params, handler, what, true);
	}

	private static void get(final String url, final Map<String, String> params, Handler handler, int what, boolean stream)
	{
		run(handler, what, stream, new Request() {
			public HttpURLConnection open() throws Exception {
				// The query string is always appended, so an empty map gives a URL ending in "?";
				// a null map throws inside run and is reported as a failure.
				return (HttpURLConnection) new URL(url + "?" + encode(params)).openConnection();
			}
		});
	}

	public static void async_post_file(final String url, final Map<String, String> params, final File file, Handler handler, int what)
	{
		run(handler, what, false, new Request() {
			public HttpURLConnection open() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				StringBuilder sb = new StringBuilder();
				// Each parameter becomes its own text part, and null values are sent as empty
				// strings.
				for (Map.Entry<String, String> e : params.entrySet())
				{
					sb.append("--").append(BOUNDARY).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
					sb.append(e.getValue() != null ? e.getValue() : "").append("\r\n");
				}
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
				sb.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				// The file bytes follow the part headers directly, then the closing boundary with
				// a trailing "--" ends the body.
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
				return conn;
			}
		});
	}

	private static void run(final Handler handler, final int what, final boolean stream, final Request request)
	{
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(what);
				// Stays empty on any exception or non-2xx status, so text callers get "" in those
				// cases.
				String body = "";
				try
				{
					HttpURLConnection conn = request.open();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A non-2xx status raises no exception; it just skips reading, leaving an
					// empty body or a null file.
					int code = conn.getResponseCode();
					if (code / 100 == 2)
					{
						InputStream in = conn.getInputStream();
						if (stream)
						{
							// Created in the default temp directory; nothing here deletes it, so
							// the receiver owns the file.
							File file = File.createTempFile("download", "temp");
							OutputStream out = new FileOutputStream(file);
							copy(in, out);
							out.close();
							msg.obj = file;
						}
						else
						{
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							copy(in, out);
							body = out.toString("UTF-8");
						}
						in.close();
					}
					conn.disconnect();
				}
				catch (Exception e)
				{
					Log.e(TAG, "request " + what + " failed: " + e);
					// Drops any file set before a later step threw, so a failed stream reply
					// always hands over null.
					msg.obj = null;
				}
				// Stream replies get no Bundle; their result is only msg.obj.
				if (!stream)
				{
					Bundle bundle = new Bundle();
					bundle.putString(Integer.toString(what), body);
					msg.setData(bundle);
				}
				// Sent from the worker thread; it is handled on the Handler's own looper thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static String encode(Map<String, String> params) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			// Joins the pairs with & and URL-encodes keys and values as UTF-8, so {a="x y"}
			// becomes a=x+y.
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			sb.append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception
	{
		byte[] buf = new byte[8192];
		int n;
		// Stops at end of stream; neither stream is closed here.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
