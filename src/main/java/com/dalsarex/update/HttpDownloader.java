/*
 * Performs one HTTP request on a new thread for each start call, streaming the body to Callbacks
 * in 1024-byte chunks. onConnected decides whether to read, onRead can stop early, and onFinish or
 * onError follows a completed or failed transfer; the stream and connection are closed before
 * either fires.
 */
package com.dalsarex.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

	public interface Callbacks {
		boolean onConnected(HttpURLConnection conn);
		boolean onRead(byte[] buf, int bufLen, int readLen, int totalLen);
		void onFinish();
		void onError();
	}

	private Callbacks callbacks;
	private String urlStr;

	public HttpDownloader(String urlStr, Callbacks callbacks) {
		this.urlStr = urlStr;
		this.callbacks = callbacks;
	}

	public void start() {
		new Thread(new Runnable() {

			private HttpURLConnection conn;
			private InputStream ins;

			private void cleanup() {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			@Override
			public void run() {
				try {
					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);
					// A false return closes the connection with neither onFinish nor onError, so
					// the callback must report its own failure.
					boolean shouldReadStream = callbacks.onConnected(conn);
					if (!shouldReadStream) {
						cleanup();
						return;
					}
					int totalLen = conn.getContentLength();
					ins = conn.getInputStream();
					byte[] buf = new byte[1024];
					int readLen = 0;
					while (true) {
						int count = ins.read(buf);
						if (count <= 0) {
							break;
						}
						readLen += count;
						// buf is refilled by the next read, so onRead must consume its first count
						// bytes at once; readLen accumulates, e.g. 1024 then 1324, and totalLen is
						// -1 when no length is sent.
						boolean bContinue = callbacks.onRead(buf, count, readLen, totalLen);
						if (!bContinue) {
							cleanup();
							return;
						}
					}
					cleanup();
					callbacks.onFinish();
					return;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				cleanup();
				callbacks.onError();
			}

		}).start();
	}

}
