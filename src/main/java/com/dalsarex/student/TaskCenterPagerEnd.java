/*
 * Runs the task-center page for ended homework. It binds the page_end list view and builds a
 * TaskCenterListAdapter over a fresh list. It requests pages of homework with HOMEWORK_STATUS_END
 * and STUDENT_COMPLETE_HWSTATUS_COMPLETE, and the reply arrives on mHandler as
 * MESSAGE_GET_HOMEWORKLIST_END, whose JSON goes to AsyncProc. Scroll, total-count, refresh and tip
 * events go to the optional listener, and each forward checks it for null first.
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

public class TaskCenterPagerEnd extends TaskCenterPageBase
{
	/**
	 * May be null, for example when TaskCenterViewPager is built from XML; every forwarding method
	 * below checks it.
	 */
	private OnTaskCenterPagerEndListener mListener;
	
	public TaskCenterPagerEnd(Context context, View parentView, int scrw, int scrh, Typeface typeface, OnTaskCenterPagerEndListener listener)
	{
		super(context, parentView, scrw, scrh, typeface);
		
		mListener = listener;
	}
	
	/**
	 * Places item 0 at an offset of height pixels from the list's top. TaskCenterViewPager passes
	 * negative values, so the head is pushed partly above the top to match another page. The
	 * listener then redraws its shadow for the new position.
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
		mListView = (ListView)mParentView.findViewById(R.id.page_end_listview);
	}

	@Override
	public void initListAdapter()
	{
		mDataInfos = new ArrayList<> ();
		// The third argument is 2 here and 1 on the ready page; it is the only difference between
		// the two adapters.
		mListAdapter = new TaskCenterListAdapter(mContext, mDataInfos, 2, mTypeface);
	}

	@Override
	public void asyncLoadData()
	{
		// Passes the current page number and then advances it, so each call fetches the next page
		// of NUM_PRE_PAGE. The reply comes back as MESSAGE_GET_HOMEWORKLIST_END, the id
		// dealHandlerMsg handles and destroy clears.
		DownloadClient.gethomeworklist(mCurrentPageNum++, NUM_PRE_PAGE,
				DownloadConst.HOMEWORK_STATUS_END, DownloadConst.STUDENT_COMPLETE_HWSTATUS_COMPLETE, mHandler,
				DownloadConst.MESSAGE_GET_HOMEWORKLIST_END);
	}

	@Override
	public void setEmptyBackgroundResource(View view, int state)
	{
		// The state indexes LIST_NONE_END_PIC_DRAWABLE, so it must lie within that array or an
		// ArrayIndexOutOfBoundsException is thrown.
		view.setBackgroundResource(TaskCenterListConst.LIST_NONE_END_PIC_DRAWABLE[state]);
	}

	@Override
	public void dealHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
			case DownloadConst.MESSAGE_GET_HOMEWORKLIST_END:
			{
				Bundle bl = msg.getData();
				if(bl != null)
				{
					// The reply JSON is stored in the bundle under the message id as text.
					String json = bl.getString(Integer.toString(msg.what));
					// If the bundle has no entry under that key, getString yields null, and null
					// is what AsyncProc receives.
					new AsyncProc().execute(json);
				}
				break;
			}
		}
	}

	@Override
	public void dealListScroll(float distance)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerEndScroll(distance);
		}
	}
	
	@Override
	public void updateListTotalNum(int num)
	{
		if (mListener != null)
		{
			mListener.taskCenterPagerEndLoadMoreData(num);
		}
	}

	@Override
	public void destroy()
	{
		// Only replies with this id are dropped from the queue; other message ids stay pending.
		mHandler.removeMessages(DownloadConst.MESSAGE_GET_HOMEWORKLIST_END);
	}

	@Override
	public void startRefreshing()
	{
		if (mListener != null)
		{
			mListener.endStartRefreshing();
		}
	}

	@Override
	public void endRefreshing()
	{
		if (mListener != null)
		{
			mListener.endEndRefreshing();
		}
	}

	@Override
	public void updateRefreshTip(int id)
	{
		// The last tip id is remembered, so a repeated id is not forwarded. For the ids 3, 3, 4
		// the listener hears 3 and then 4.
		if (mListener != null && mRefreshId != id)
		{
			mRefreshId = id;
			mListener.updateRefreshTip(id);
		}
	}


	
	/**
	 * Method names carry an end prefix, so one class can implement this and the ready listener
	 * together. updateShadow and updateRefreshTip have the same signature in both, so one
	 * implementation serves both.
	 */
	public interface OnTaskCenterPagerEndListener
	{
		void updateShadow();
		void taskCenterPagerEndScroll(float distance);
		void taskCenterPagerEndLoadMoreData(int num);
		void endStartRefreshing();
		void endEndRefreshing();
		void updateRefreshTip(int id);
	}

}
