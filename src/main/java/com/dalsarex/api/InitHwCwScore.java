/*
 * Asks the server to create a score record for one courseware item of a homework when constructed.
 * The returned score id is passed to Listener.onResult.
 */
package com.dalsarex.api;

import android.util.Log;

import com.dalsarex.api.handler.GetIntHandler;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class InitHwCwScore implements GetIntHandler.Listener
{
	protected static final String TAG = InitHwCwScore.class.getSimpleName();
	private final Listener listener;
	
	public interface Listener
	{
		void onResult(int hwCwScoreId);
		void onFailed(String msg);
	}
	
	public InitHwCwScore(int homeworkId, CourseItemVo ci, Listener listener)
	{
		this.listener = listener;
		Log.v(TAG, "开始初始化成绩");
		DownloadClient.initHwCwScore(
				homeworkId,
				ci.getCwMgrTid(),
				ci.getCwsubTypeid(),
				ci.getRefHwcwTid(),
				new GetIntHandler(DownloadConst.MESSAGE_INIT_HW_CWSCORE, -1, this));
	}
	
	@Override
	public void onResult(int result)
	{
		if(result < 0)
			listener.onFailed("初始化成绩失败");
		else
		{
			Log.v(TAG, "初始化成绩成功，ID = " + result);
			listener.onResult(result);
		}
	}
}
