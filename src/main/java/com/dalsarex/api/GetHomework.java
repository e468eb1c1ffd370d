/*
 * Starts downloading one homework's details as soon as it is constructed and reports through
 * ResultListener. The listener gets a parsed HomeworkVo with a null message on success. It gets
 * null and one fixed failure message when no string arrives or when HomeworkVoJsonParser returns
 * null. The failedMessage from the handler is not passed on.
 */
package com.dalsarex.api;

import android.util.Log;

import com.dalsarex.api.handler.GetStringHandler;
import com.dalsarex.api.listener.StringResultListener;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class GetHomework implements StringResultListener
{
	protected static final String TAG = GetHomework.class.getSimpleName();
	private final ResultListener listener;
	
	public interface ResultListener
	{
		void onResult(HomeworkVo homeworkVo, String failedMessage);
	}
	
	public GetHomework(int homeworkId, ResultListener listener)
	{
		this.listener = listener;
		Log.v(TAG, "开始下载作业详细信息, ID = " + homeworkId);
		DownloadClient.gethomework(homeworkId, new GetStringHandler(DownloadConst.MESSAGE_GET_HOMEWORK, this));
	}
	
	@Override
	public void onResult(String jsonString, String failedMessage)
	{
		if(jsonString == null)
			listener.onResult(null, "作业详细信息下载失败");
		else
		{
			HomeworkVo homeworkVo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(jsonString);
			if(homeworkVo == null)
			{
				Log.e(TAG, "作业详细信息反序列化失败");
				listener.onResult(null, "作业详细信息下载失败");
			}
			else
			{
				Log.v(TAG, "作业详细信息下载成功");
				listener.onResult(homeworkVo, null);
			}
		}
	}
}
