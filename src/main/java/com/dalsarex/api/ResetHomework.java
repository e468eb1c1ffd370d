/*
 * Resets one homework's state on the server when constructed. The boolean outcome is relayed to
 * the caller's BooleanResultListener, which is also the callback type this class implements.
 */
package com.dalsarex.api;

import android.util.Log;

import com.dalsarex.api.handler.GetBooleanHandler;
import com.dalsarex.api.listener.BooleanResultListener;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class ResetHomework implements BooleanResultListener
{
	protected static final String TAG = ResetHomework.class.getSimpleName();
	private final BooleanResultListener listener;
	
	public ResetHomework(int homeworkId, BooleanResultListener listener)
	{
		this.listener = listener;
		Log.v(TAG, "开始重置作业状态");
		DownloadClient.resetHomework(homeworkId, new GetBooleanHandler(DownloadConst.MESSAGE_RESET_HOMEWORK, this));
	}
	
	@Override
	public void onResult(boolean result, String failedMosg)
	{
		// On failure the handler's message is only logged and the caller gets a fixed message.
		// Success always comes with a null message.
		if(!result)
		{
			Log.e(TAG, failedMosg);
			listener.onResult(false, "重置作业状态失败");
			return;
		}
		
		Log.v(TAG, "重置作业状态成功");
		listener.onResult(true, null);
	}
}
