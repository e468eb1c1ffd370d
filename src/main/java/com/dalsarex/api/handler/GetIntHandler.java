package com.dalsarex.api.handler;

import android.os.Handler;
import android.os.Message;

import com.dalsarex.data.AnswerJsonParser;

/**
 * Hands the id in the reply of the request with the given what to the listener, or the default.
 */
public class GetIntHandler extends Handler
{
	public interface Listener
	{
		void onResult(int result);
	}

	private final int what;
	private final int defaultValue;
	private final Listener listener;

	public GetIntHandler(int what, int defaultValue, Listener listener)
	{
		this.what = what;
		this.defaultValue = defaultValue;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what != what)
			return;
		String body = msg.getData().getString(Integer.toString(what));
		int result = AnswerJsonParser.parseInitHwCwScoreResult(body);
		listener.onResult(result == -1 ? defaultValue : result);
	}
}
