/*
 * Sends a logout request when constructed and parses the reply with LogoutInfo.parse.
 * ResultListener gets the LogoutInfo with a null message on success. When the reply is missing or
 * parsing returns null, it gets null and the same failure message, with a different log line for
 * each case.
 */
package com.dalsarex.api;

import android.util.Log;

import com.dalsarex.api.handler.GetStringHandler;
import com.dalsarex.api.listener.StringResultListener;
import com.dalsarex.data.LogoutInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class Logout implements StringResultListener
{
	protected static final String TAG = Logout.class.getSimpleName();
	private final ResultListener listener;
	
	public interface ResultListener
	{
		void onResult(LogoutInfo logoutInfo, String failedMessage);
	}
	
	public Logout(ResultListener listener)
	{
		this.listener = listener;
		DownloadClient.logout(new GetStringHandler(DownloadConst.MESSAGE_LOGOUT, this));
	}

	@Override
	public void onResult(String jsonString, String failedMessage)
	{
		if(jsonString == null)
		{
			Log.e(TAG, "登出失败");
			listener.onResult(null, "登出失败");
		}
		else
		{
			LogoutInfo logoutInfo = LogoutInfo.parse(jsonString);
			if(logoutInfo == null)
			{
				Log.e(TAG, "解析失败");
				listener.onResult(null, "登出失败");
			}
			else
			{
				Log.v(TAG, "登出成功");
				listener.onResult(logoutInfo, null);
			}
		}
	}
}
