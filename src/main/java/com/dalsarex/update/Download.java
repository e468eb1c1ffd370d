/*
 * Adapts HttpDownloader to two uses: loading the latest-version info into memory and streaming an
 * APK into a file. Each method passes an anonymous HttpDownloader.Callbacks that owns one output
 * stream, which it opens in onConnected, writes in onRead and closes before the caller's callbacks
 * fire. Those callbacks therefore run on the downloader's background thread.
 */
package com.dalsarex.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class Download {

	public interface BufferDownloadCallbacks {
		void onFinish(byte[] buf);
		void onError();
	}

	public static void startDownloadLatestVersionInfo(String urlStr, final BufferDownloadCallbacks callbacks) {
		new HttpDownloader(urlStr, new HttpDownloader.Callbacks() {

			private ByteArrayOutputStream outs;

			private void cleanup() {
				if (outs != null) {
					try {
						outs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean onConnected(HttpURLConnection conn) {
				// Created only once connected; if the download fails before onConnected, outs
				// stays null and cleanup skips it.
				outs = new ByteArrayOutputStream(1024);
				return true;
			}

			@Override
			public boolean onRead(byte[] buf, int bufLen, int readLen, int totalLen) {
				outs.write(buf, 0, bufLen);
				return true;
			}

			@Override
			public void onFinish() {
				// The bytes are copied out before closing, so the caller gets the whole body; for
				// example, reads of 1024 and 300 bytes yield a 1324-byte array.
				byte[] buf = outs.toByteArray();
				cleanup();
				callbacks.onFinish(buf);
			}

			@Override
			public void onError() {
				cleanup();
				callbacks.onError();
			}

		}).start();
	}

	public interface FileDownloadCallbacks {
		void onProgress(int readLen, int totalLen);
		void onFinish(File file);
		void onFileError();
		void onNetworkError();
	}

	public static void startDownloadApk(String urlStr, final File file, final FileDownloadCallbacks callbacks) {
		new HttpDownloader(urlStr, new HttpDownloader.Callbacks() {

			private FileOutputStream fos;

			private void cleanup() {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean onConnected(HttpURLConnection conn) {
				try {
					fos = new FileOutputStream(file);
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Reporting here and returning false makes HttpDownloader stop without calling
					// onError, so the caller sees a file error but no network error.
					callbacks.onFileError();
				}
				return false;
			}

			@Override
			public boolean onRead(byte[] buf, int bufLen, int readLen, int totalLen) {
				try {
					fos.write(buf, 0, bufLen);
					callbacks.onProgress(readLen, totalLen);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					// Closed here because returning false ends the download without onFinish or
					// onError, which would otherwise close it.
					cleanup();
					callbacks.onFileError();
				}
				return false;
			}

			@Override
			public void onFinish() {
				cleanup();
				callbacks.onFinish(file);
			}

			@Override
			public void onError() {
				cleanup();
				callbacks.onNetworkError();
			}

		}).start();
	}

}
