/*
 * Shows finished homework on top of TaskCenterPageBase. It binds page_done_listview, requests
 * pages of published homework whose student status is complete, and forwards scroll, total count,
 * refresh and tip events to an optional listener. Each reply reaches the base handler, is routed
 * through dealHandlerMsg to AsyncProc, and then flows back through the base list logic.
 */
package com.dalsarex.student;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalsarex.R;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.util.ArrayList;

public class TaskCenterPagerDone extends TaskCenterPageBase
{
	// 输入参数
	private OnTaskCenterPagerDoneListener mListener;

	public interface OnTaskCenterPagerDoneListener
	{
		void taskCenterPagerDoneScroll(float dstY);

		void taskCenterPagerDoneLoadMoreData(int totalNum);

		void updateShadow();

		void updateRefreshTip(int refreshId);

		void doneStartRefreshing();

		void doneEndRefreshing();
	}

	public TaskCenterPagerDone(Context context, View parent, int scrw,
			int scrh, Typeface typeface, OnTaskCenterPagerDoneListener listener)
	{
		super(context, parent, scrw, scrh, typeface);
		mListener = listener;
	}

	/**
	 * Moves the header to offset y and asks the listener to update its shadow.
	 */
	public void scrollListView(int y)
	{
		mListView.setSelectionFromTop(0, y);
		if (mListener != null)
		{
			mListener.updateShadow();
		}
	}

	@Override
	public void initList()
	{
		mListView = (ListView) mParentView
				.findViewById(R.id.page_done_listview);
	}

	@Override
	public void initListAdapter()
	{
		mDataInfos = new ArrayList<StudentHomeworkDataInfo>();
		mListAdapter = new TaskCenterListAdapter(mContext, mDataInfos,
				0, mTypeface);
	}

	@Override
	public void asyncLoadData()
	{
		// Post-increment: the request uses the current page and leaves mCurrentPageNum at the next
		// one to fetch. The reply arrives on mHandler with what
		// MESSAGE_GET_HOMEWORKLIST_DONE.
		DownloadClient.gethomeworklist(mCurrentPageNum++, NUM_PRE_PAGE,
				DownloadConst.HOMEWORK_STATUS_PUBLISHING, DownloadConst.STUDENT_COMPLETE_HWSTATUS_COMPLETE, mHandler,
				DownloadConst.MESSAGE_GET_HOMEWORKLIST_DONE);
	}

	@Override
	public void setEmptyBackgroundResource(View view, int level)
	{
		view.setBackgroundResource(TaskCenterListConst.LIST_NONE_DONE_PIC_DRAWABLE[level]);
	}

	@Override
	public void dealHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
		case DownloadConst.MESSAGE_GET_HOMEWORKLIST_DONE:
			Bundle bundle1 = msg.getData();
			if (bundle1 != null)
			{
				// The JSON is stored under the message code as a string.
				String json = bundle1
						.getString(Integer.toString(msg.what));
				// Parsing happens on a background thread; the rows are appended on the UI thread
				// in onPostExecute.
				new AsyncProc().execute(json);
			}
			break;
		default:
			break;
		}
	}

	// 解决list滑动逻辑时有关所有页面的更新
	@Override
	public void dealListScroll(float dstY)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerDoneScroll(dstY);
		}
	}

	@Override
	public void updateListTotalNum(int totalNum)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerDoneLoadMoreData(totalNum);
		}
	}

	@Override
	public void destroy()
	{
		// Drops any queued list replies so none is handled after the page is gone.
		mHandler.removeMessages(DownloadConst.MESSAGE_GET_HOMEWORKLIST_DONE);
	}

	@Override
	public void startRefreshing()
	{
		if (mListener != null)
		{
			mListener.doneStartRefreshing();
		}
	}

	@Override
	public void endRefreshing()
	{
		if (mListener != null)
		{
			mListener.doneEndRefreshing();
		}
	}

	@Override
	public void updateRefreshTip(int refreshId)
	{
		if (mListener != null)
		{
			// Forwards a tip only when it differs from the last one, so repeated scroll events do
			// not repeat it.
			if (mRefreshId != refreshId)
			{
				mRefreshId = refreshId;
				mListener.updateRefreshTip(refreshId);
			}
		}
	}

}
