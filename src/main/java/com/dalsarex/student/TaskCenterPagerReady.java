/*
 * Runs the task-center page for ready homework, the kind that is still open. It binds
 * page_ready_listview and builds a TaskCenterListAdapter over a new list. It fetches pages with
 * HOMEWORK_STATUS_ALL and STUDENT_COMPLETE_HWSTATUS_UNCOMPLETE, and the reply returns on mHandler
 * as MESSAGE_GET_HOMEWORKLIST_READY, whose JSON is handed to AsyncProc. Scrolls, item totals,
 * refresh start and end, and tip changes are passed to an optional listener after a null check.
 */
package com.dalsarex.student;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalsarex.R;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.util.ArrayList;

public class TaskCenterPagerReady extends TaskCenterPageBase
{
	/**
	 * Null when the pager is inflated from XML, so every callback below is skipped in that case.
	 */
	private OnTaskCenterPagerReadyListener mListener;
	
	public TaskCenterPagerReady(Context context, View parentView, int scrw, int scrh, Typeface typeface, OnTaskCenterPagerReadyListener listener)
	{
		super(context, parentView, scrw, scrh, typeface);
		mListener = listener;
	}
	
	/**
	 * Sets item 0 at height pixels from the top. TaskCenterViewPager calls this with a negative
	 * distance to line this list's head up with the page it is leaving. The listener then updates
	 * its shadow.
	 */
	public void scrollListView(int height)
	{
		mListView.setSelectionFromTop(0, height);
		if (mListener != null)
		{
			mListener.updateShadow();
		}
	}

	@Override
	public void initList()
	{
		mListView = (ListView)mParentView.findViewById(R.id.page_ready_listview);
	}

	@Override
	public void initListAdapter()
	{
		mDataInfos = new ArrayList<> ();
		// Mode 1 selects this page's adapter variant; the end page passes 2.
		mListAdapter = new TaskCenterListAdapter(mContext, mDataInfos, 1, mTypeface);
	}

	@Override
	public void asyncLoadData()
	{
		// Passes the current page number and then advances it, so each call fetches the next
		// NUM_PRE_PAGE items. Replies come back as MESSAGE_GET_HOMEWORKLIST_READY, the id also
		// handled in dealHandlerMsg and cleared in destroy.
		DownloadClient.gethomeworklist(mCurrentPageNum++, NUM_PRE_PAGE,
				DownloadConst.HOMEWORK_STATUS_ALL, DownloadConst.STUDENT_COMPLETE_HWSTATUS_UNCOMPLETE, mHandler,
				DownloadConst.MESSAGE_GET_HOMEWORKLIST_READY);
	}

	@Override
	public void setEmptyBackgroundResource(View view, int state)
	{
		// The state must be a valid index into LIST_NONE_READY_PIC_DRAWABLE; any other value
		// throws when the array is read.
		view.setBackgroundResource(TaskCenterListConst.LIST_NONE_READY_PIC_DRAWABLE[state]);
	}
	
	@Override
	public void dealHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
			case DownloadConst.MESSAGE_GET_HOMEWORKLIST_READY:
			{
				Bundle bl = msg.getData();
				if(bl != null)
				{
					// The reply JSON is stored under the message id as text.
					String json = bl.getString(Integer.toString(msg.what));
					// A missing key gives a null string, which is passed on to AsyncProc
					// unchanged.
					new AsyncProc().execute(json);
				}
				break;
			}
		}
	}

	@Override
	public void updateListTotalNum(int num)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerReadyLoadMoreData(num);
		}
	}

	@Override
	public void dealListScroll(float distance)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerReadyScroll(distance);
		}
	}

	@Override
	public void destroy()
	{
		// Removes only pending replies with this page's id, so a reply that arrives late is not
		// handled after destroy.
		mHandler.removeMessages(DownloadConst.MESSAGE_GET_HOMEWORKLIST_READY);
	}


	@Override
	public void startRefreshing()
	{
		if (mListener != null)
		{
			mListener.readyStartRefreshing();
		}
	}

	@Override
	public void endRefreshing()
	{
		if (mListener != null)
		{
			mListener.readyEndRefreshing();
		}
	}

	@Override
	public void updateRefreshTip(int id)
	{
		// mRefreshId suppresses repeats: tip 5 sent twice reaches the listener once, and a later 6
		// is forwarded.
		if (mListener != null && mRefreshId != id)
		{
			mRefreshId = id;
			mListener.updateRefreshTip(id);
		}
	}
	

	public static final int READY_STATE_UNCOMPLETE = 0;
	public static final int READY_STATE_EMERGENCY = 1;
	public static final int READY_STATE_END = 2;
	
	/**
	 * Uses ready-prefixed names so one object can also implement the end listener, where
	 * updateShadow and updateRefreshTip have identical signatures.
	 */
	public interface OnTaskCenterPagerReadyListener
	{
		void updateShadow();
		void taskCenterPagerReadyScroll(float distance);
		void taskCenterPagerReadyLoadMoreData(int num);
		void readyStartRefreshing();
		void readyEndRefreshing();
		void updateRefreshTip(int id);
	}

}
