/*
 * Fetches courseware information when constructed, using the CourseItemVo's manager, resource,
 * addition and subtype ids. It parses the JSON into a BaseVMain with VMainJsonParser.
 * Listener.onResult receives the parsed object. onFailed gets the same message whether no string
 * arrived or parsing returned null, so only the log tells the two cases apart.
 */
package com.dalsarex.api;

import android.util.Log;

import com.renvetix.vHw.api.vmain.BaseVMain;
import com.dalsarex.api.handler.GetStringHandler;
import com.dalsarex.api.listener.StringResultListener;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.VMainJsonParser;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class GetHomeworkCwInfo implements StringResultListener
{
	protected static final String TAG = GetHomeworkCwInfo.class.getSimpleName();
	private final Listener listener;
	
	public interface Listener
	{
		void onResult(BaseVMain vmain);
		void onFailed(String message);
	}
	
	public GetHomeworkCwInfo(CourseItemVo ci, Listener listener)
	{
		this.listener = listener;
		Log.v(TAG, "开始下载课件信息");
		DownloadClient.getHomeworkCwInfo(
				ci.getCwMgrTid(),
				ci.getResourceNo(),
				ci.getAdditionNo(),
				ci.getCwsubTypeid(),
				new GetStringHandler(DownloadConst.MESSAGE_GET_HOMEWORK_CW_INFO, this));
	}
	
	@Override
	public void onResult(String jsonString, String failedMessage)
	{
		if(jsonString == null)
			listener.onFailed("课件信息下载失败");
		else
		{
			BaseVMain vmain = VMainJsonParser.createVMainFromJsonString(jsonString);
			if(vmain == null)
			{
				Log.e(TAG, "课件信息反序列化失败");
				listener.onFailed("课件信息下载失败");
			}
			else
			{
				Log.v(TAG, "课件信息下载成功");
				listener.onResult(vmain);
			}
		}
	}
}
