/*
 * Downloads the current student's information when constructed and fills a new StudentInfo from
 * the JSON through ParseJson. ResultListener receives the filled object with a null message on
 * success. It receives null with a download-failure message when no string arrived, or null with a
 * separate parse-failure message when ParseJson returns false.
 */
package com.dalsarex.api;

import android.util.Log;

import com.dalsarex.api.handler.GetStringHandler;
import com.dalsarex.api.listener.StringResultListener;
import com.dalsarex.data.StudentInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class GetStudentInfo implements StringResultListener
{
	protected static final String TAG = GetStudentInfo.class.getSimpleName();
	private final ResultListener listener;
	
	public interface ResultListener
	{
		void onResult(StudentInfo studentInfo, String failedMessage);
	}
	
	public GetStudentInfo(ResultListener listener)
	{
		this.listener = listener;
		DownloadClient.getstudentinfo(new GetStringHandler(DownloadConst.MESSAGE_GET_INFO_STUDENT, this));
	}

	@Override
	public void onResult(String jsonString, String failedMessage)
	{
		if(jsonString == null)
			listener.onResult(null, "用户信息下载失败");
		else
		{
			StudentInfo studentInfo = new StudentInfo();
			if(studentInfo.ParseJson(jsonString) == false)
			{
				Log.e(TAG, "用户信息反序列化失败");
				listener.onResult(null, "用户信息解析失败");
			}
			else
			{
				Log.v(TAG, "用户信息下载成功");
				listener.onResult(studentInfo, null);
			}
		}
	}
}
