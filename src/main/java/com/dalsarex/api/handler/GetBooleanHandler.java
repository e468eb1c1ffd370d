package com.dalsarex.api.handler;

import android.os.Handler;
import android.os.Message;

import com.dalsarex.api.listener.BooleanResultListener;

/**
 * True when the reply body of the request with the given what is "true".
 */
public class GetBooleanHandler extends Handler
{
	private final int what;
	private final BooleanResultListener listener;

	public GetBooleanHandler(int what, BooleanResultListener listener)
	{
		this.what = what;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what != what)
			return;
		String body = msg.getData().getString(Integer.toString(what));
		if ("true".equals(body))
			listener.onResult(true, null);
		else
			listener.onResult(false, "request " + what + " failed: " + body);
	}
}
