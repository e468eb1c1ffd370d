package com.dalsarex.api.handler;

import android.os.Handler;
import android.os.Message;

import com.dalsarex.api.listener.StringResultListener;

/**
 * Hands the reply body of the request with the given what to the listener, or null with a message.
 */
public class GetStringHandler extends Handler
{
	private final int what;
	private final StringResultListener listener;

	public GetStringHandler(int what, StringResultListener listener)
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
		if (body != null && body.length() > 0)
			listener.onResult(body, null);
		else
			listener.onResult(null, "request " + what + " failed");
	}
}
