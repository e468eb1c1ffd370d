/*
 * Downloads the files of a ResFileInfo array one after another and reports the outcome once to a
 * listener. startDownload skips entries whose url is null or empty and requests the first
 * remaining one. A Handler that lives for the whole batch stores each received File in its entry
 * and requests the next, so only one download is in flight at a time. The first failure ends the
 * chain with onFailed; running past the last valid entry ends it with onCompleted.
 */
package com.dalsarex.exercise;

import android.os.Handler;
import android.os.Message;

import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.io.File;

/**
 * 文件批量下载管理类
 */
public abstract class FileBatchDownloader {
	protected static final String TAG = FileBatchDownloader.class.getSimpleName();
	
	/**
	 * 下载监听器
	 */
	public interface Listener {
		/** 完成 */
		public void onCompleted();
		/** 下载失败 */
		public void onFailed();
	}
	/**
	 * 开始下载
	 * @param dirPath 目录路径
	 * @param resFileInfos 文件信息
	 * @param isRecordFile 是否录音文件
	 * @param listener 下载监听器
	 */
	public static void startDownload(final String dirPath, final ResFileInfo[] resFileInfos, boolean isRecordFile, final Listener listener) {
		// Type code passed to DownloadClient: 2 for record files, 1 otherwise.
		final int type = isRecordFile ? 2 : 1;
		
		if (resFileInfos.length == 0) {
			listener.onCompleted();
			return;
		}

		final int firstIndex = findNextValidUrl(resFileInfos, 0);
		if (firstIndex < 0) {
			listener.onCompleted();
			return;			
		}
		Handler handlerAction = new Handler(){  
		    // Index of the entry being downloaded, so the callback knows where to store the
		    // received File.
		    private int index = firstIndex;  
		   
		    @Override  
		    public void handleMessage(Message msg) {
				// Only what == MESSAGE_RESOURCE_DOWNLOAD_ACTION with a non-null File counts as
				// success. Anything else reports failure and ends the chain.
				if (msg.what != DownloadConst.MESSAGE_RESOURCE_DOWNLOAD_ACTION) {
					listener.onFailed();
				} else {
					File file = (File)msg.obj;
					if (file == null) {
						listener.onFailed();
					} else {
						resFileInfos[index].file = file;
						index = findNextValidUrl(resFileInfos, index + 1);
						if (index < 0) {
							listener.onCompleted();
						} else {
							DownloadClient.resourceDownloadAction(type, dirPath + resFileInfos[index].url, this);
						}		
					}
				}
		    }  
		 };  
		DownloadClient.resourceDownloadAction(type, dirPath + resFileInfos[firstIndex].url, handlerAction);
	}
		
	/**
	 * Returns the first index at or after start whose url is non-empty, or -1; for urls {"", null,
	 * "a.mp3"} and start 0 it returns 2.
	 */
	private static int findNextValidUrl(ResFileInfo[] resFileInfos, int start) {
		int index = -1;
		for (int i = start; i < resFileInfos.length; ++i) {
			String url = resFileInfos[i].url;
			if (url != null && url.length() > 0) {
				index = i;
				break;
			}
		}
		return index;
	}
}
