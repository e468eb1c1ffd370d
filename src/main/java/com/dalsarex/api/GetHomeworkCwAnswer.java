/*
 * Requests the answer for one courseware item as soon as it is constructed. The request uses the
 * CourseItemVo's score, manager, resource, addition and subtype ids, plus the showAnswer flag. The
 * JSON reply is turned into a BaseAnswer. Listener gets onResult with the answer, onResult(null)
 * when the parser reports an empty answer, or onFailed when parsing returns null.
 */
package com.dalsarex.api;

import android.util.Log;

import com.renvetix.vHw.api.answer.BaseAnswer;
import com.dalsarex.api.handler.GetStringHandler;
import com.dalsarex.api.listener.StringResultListener;
import com.dalsarex.data.AnswerJsonParser;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class GetHomeworkCwAnswer implements StringResultListener
{
	protected static final String TAG = GetHomeworkCwAnswer.class.getSimpleName();
	private final Listener listener;
	
	public interface Listener
	{
		void onResult(BaseAnswer answer);
		void onFailed(String message);
	}
	
	public GetHomeworkCwAnswer(CourseItemVo ci, int showAnswer, Listener listener)
	{
		this.listener = listener;
		Log.v(TAG, "开始下载答案");
		DownloadClient.getHomeworkCwAnswer(
				ci.getCwScoreId(),
				ci.getCwMgrTid(),
				ci.getResourceNo(),
				ci.getAdditionNo(),
				ci.getCwsubTypeid(),
				showAnswer,
				new GetStringHandler(DownloadConst.MESSAGE_GET_HOMEWORK_CW_ANSWER, this));
	}
	
	@Override
	public void onResult(String jsonString, String failedMessage)
	{
		BaseAnswer answer;
		try
		{
			answer = AnswerJsonParser.createAnswerFromJsonString(jsonString);
		}
		catch (AnswerJsonParser.EmptyAnswerException e)
		{
			// an empty answer is reported as no answer rather than a failure
			listener.onResult(null);
			// The return is required because answer is never assigned on this path.
			return;
		}
		if(answer == null)
		{
			Log.e(TAG, "答案反序列化失败");
			listener.onFailed("下载答案失败");
		}
		else
		{
			Log.v(TAG, "下载答案成功");
			listener.onResult(answer);
		}
	}
}
