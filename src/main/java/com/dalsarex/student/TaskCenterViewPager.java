/*
 * Hosts the task-center pages done, ready and end in a ViewPager, at indexes 0, 1 and 2, each a
 * view inflated from a layout and wrapped by its page object. A broadcast receiver registered at
 * construction moves DataManager's current homework between pages when its state changes; destroy
 * unregisters it. Switching pages from the tabs through switchPage, or by swiping through the
 * page-change listener, runs procTwoListScroller, which aligns the destination list with the
 * source list's head offset up to 178dp. The other public methods forward to the current page by
 * index, and an unknown index falls back to the done page.
 */
package com.dalsarex.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterViewPager extends ViewPager
{
	private static final String TAG = "TaskCenterViewPager";
	private Context mContext;
	/**
	 * Page root views in adapter order: done, ready, end. The index switches below rely on this
	 * order.
	 */
	private List<View> mListView = new ArrayList<View> ();
	private TaskCenterPagerDone mTaskCenterPagerDone;
	private TaskCenterPagerReady mTaskCenterPagerReady;
	private TaskCenterPagerEnd mTaskCenterPagerEnd;
	private MyReceiver receiver;
	private LayoutInflater mInflater;
	private OnTaskCenterViewPagerListener mListener;
	/**
	 * Index of the current page, updated both by switchPage and by onPageSelected.
	 */
	private int mCurrentPageNum = 0;
	/**
	 * Pixel form of 178dp, the largest head offset that procTwoListScroller copies onto another
	 * list.
	 */
	private int mListLimitValue = 0;
	
	public TaskCenterViewPager(Context context, int scrw, int scrh, Typeface typeface, TaskCenterPagerDone.OnTaskCenterPagerDoneListener doneListener, TaskCenterPagerReady.OnTaskCenterPagerReadyListener readyListener, TaskCenterPagerEnd.OnTaskCenterPagerEndListener endlistener)
	{
		super(context);
		mContext = context;
		
		init(scrw, scrh, typeface, doneListener, readyListener, endlistener);
		
		registerReceiverBroadcast();
	}
	
	/**
	 * Layout-inflation constructor: it uses a fixed 500x768 size, no typeface and no page
	 * listeners, so the ready and end pages skip all their callbacks.
	 */
	public TaskCenterViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		
		init(500, 768, null, null, null, null);
		
		registerReceiverBroadcast();
	}
	
	// Moves the current homework between the pages according to its old and new state
	private void dealwithBroadcastHomeworkchanged(int oldState, int newState)
	{
		// States map to pages: END is the end page, GOOD or BAD the done page, and any other value
		// the ready page. A homework whose old state is END is left where it is. For example, old
		// EMERGENCY and new END moves it from ready to end, while old EMERGENCY and new EMERGENCY
		// only replaces it on the ready page.
		if(oldState == DataManager.HOMEWORK_STATE_END) return;

		// The homework comes from DataManager, not from the intent; the broadcast only carries the
		// two states.
		StudentHomeworkDataInfo homework = DataManager.getInstance().getHomeworkInfo();

		if(oldState != DataManager.HOMEWORK_STATE_GOOD
				&& oldState != DataManager.HOMEWORK_STATE_BAD)
		{
			if(newState == DataManager.HOMEWORK_STATE_END)
			{
				mTaskCenterPagerReady.remove(homework);
				mTaskCenterPagerEnd.add(homework);
			}
			else if(newState == DataManager.HOMEWORK_STATE_GOOD
					|| newState == DataManager.HOMEWORK_STATE_BAD)
			{
				mTaskCenterPagerReady.remove(homework);
				mTaskCenterPagerDone.add(homework);
			}
			else
			{
				mTaskCenterPagerReady.replace(homework);
			}
		}
		else
		{
			// Java asserts run only when enabled. Otherwise any other new state reaches the else
			// branch and replaces the item on the done page.
			assert newState == DataManager.HOMEWORK_STATE_END || newState == DataManager.HOMEWORK_STATE_GOOD
					|| newState == DataManager.HOMEWORK_STATE_BAD;
			if(newState == DataManager.HOMEWORK_STATE_END)
			{
				mTaskCenterPagerDone.remove(homework);
				mTaskCenterPagerEnd.add(homework);
			}
			else
			{
				mTaskCenterPagerDone.replace(homework);
			}
		}
	}
	/**
	 * The lists are aligned before mCurrentPageNum changes, because the old page is the source.
	 * Setting mCurrentPageNum before setCurrentItem makes onPageSelected see no change, so
	 * switchTaskCenterPages is not sent for a switch made here.
	 */
	public void switchPage(int num)
	{
		procTwoListScroller(mCurrentPageNum, num);
		mCurrentPageNum = num;
		this.setCurrentItem(num);
	}
	
	private void init(int scrw, int scrh, Typeface typeface, TaskCenterPagerDone.OnTaskCenterPagerDoneListener doneListener, TaskCenterPagerReady.OnTaskCenterPagerReadyListener readyListener, TaskCenterPagerEnd.OnTaskCenterPagerEndListener endlistener)
	{
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v1 = mInflater.inflate(R.layout.student_taskcenter_page_done, null);
		final View v2 = mInflater.inflate(R.layout.student_taskcenter_page_ready, null);
		final View v3 = mInflater.inflate(R.layout.student_taskcenter_page_end, null);
		mListView.add(v1);
		mListView.add(v2);
		mListView.add(v3);
		mTaskCenterPagerDone = new TaskCenterPagerDone(mContext, v1, scrw, scrh, typeface, doneListener);
		mTaskCenterPagerReady = new TaskCenterPagerReady(mContext, v2, scrw, scrh, typeface, readyListener);
		mTaskCenterPagerEnd = new TaskCenterPagerEnd(mContext, v3, scrw, scrh, typeface, endlistener);
		this.setAdapter(new TaskCenterViewPagerAdapter(mListView));
		this.setOnPageChangeListener(mOnPageChangeListener);
		// For example, at a density of 2.0 this is 356 pixels.
		mListLimitValue = DensityUtil.dip2px(mContext, 178.0F);
	}
	
	private void registerReceiverBroadcast()
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalsarex.BROADCAST_HOMEWORK_STATE_CHANGED");
		receiver = new MyReceiver();
		// Registered on the context, so destroy must run to unregister it.
		mContext.registerReceiver(receiver, filter);
	}
	
	/**
	 * Copies the source head offset onto the destination list only when the destination sits
	 * nearer the top and within the limit, capped at the limit. With a limit of 356: a source of
	 * 500 and a destination of 100 scroll the destination to -356; a source of 200 and a
	 * destination of 0 give -200; a destination of 400, or one deeper than the source, is left as
	 * it is.
	 */
	private void procTwoListScroller(int srcPageNum, int dstPageNum)
	{
		final float srcListY = getListY(srcPageNum);
		final float dstListY = getListY(dstPageNum);
		Log.e(TAG, "srcListY = " + srcListY + " dstListY = " + dstListY);
		final float absSrcListY = Math.abs(srcListY);
		final float absDstListY = Math.abs(dstListY);
		final float limitListY = Math.abs(mListLimitValue);
		if (absSrcListY > absDstListY && absDstListY <= limitListY)
		{
			if (absSrcListY >= limitListY)
			{
				scrollList(dstPageNum, -(int)limitListY);
			}
			else
			{
				scrollList(dstPageNum, -(int)absSrcListY);
			}
		}
	}
	
	/**
	 * Maps a page index to that page's list head Y, defaulting to the done page; scrollList below
	 * uses the same mapping.
	 */
	private float getListY(int num)
	{
		float ret = 0;
		switch (num)
		{
			case 0:
				ret = mTaskCenterPagerDone.getListY();
				break;
			case 1:
				ret = mTaskCenterPagerReady.getListY();
				break;
			case 2:
				ret = mTaskCenterPagerEnd.getListY();
				break;
			default:
				ret = mTaskCenterPagerDone.getListY();
				break;
		}
		
		return ret;
	}
	
	private void scrollList(int dstPageNum, int distance)
	{
		switch (dstPageNum)
		{
			case 0:
				mTaskCenterPagerDone.scrollListView(distance);
				break;
			case 1:
				mTaskCenterPagerReady.scrollListView(distance);
				break;
			case 2:
				mTaskCenterPagerEnd.scrollListView(distance);
				break;
			default:
				mTaskCenterPagerDone.scrollListView(distance);
				break;
		}
	}
	
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener()
	{
		// Allows at most one alignment per drag. It is set when dragging starts and cleared after
		// the first alignment, on selection, and when settling or idle.
		private boolean mIsCanCalc = true;

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if (state == SCROLL_STATE_DRAGGING)
			{
				mIsCanCalc = true;
			}
			else
			{
				mIsCanCalc = false;
			}
		}
		
		@Override
		public void onPageSelected(int arg0)
		{
			if(mCurrentPageNum != arg0)
			{	
				mCurrentPageNum = arg0;
				if (mListener != null)
				{
					mListener.switchTaskCenterPages(arg0);
				}
			}
			mIsCanCalc = false;
		}
		
		@Override
		public void onPageScrolled(int arg0, float scrolled, int arg2)
		{
			// Called on every scroll frame, so the shadow follows the swipe continuously.
			if (mListener != null)
			{
				mListener.updateShadow();
			}
			if (mIsCanCalc)
			{
				// arg0 is the left page of the visible pair. If it differs from the current page,
				// the user is revealing the page to the left. If it equals the current page and
				// the offset is non-zero, page arg0+1 is coming in. For example, from page 1,
				// arg0=0 aligns page 0, while arg0=1 with an offset of 0.2 aligns page 2.
				if (arg0!= mCurrentPageNum)
				{
					procTwoListScroller(mCurrentPageNum, arg0);

					mIsCanCalc = false;
					return;
				}
				if (scrolled != 0)
				{
					procTwoListScroller(mCurrentPageNum, arg0 + 1);

					mIsCanCalc = false;
					return;
				}
			}
		}
	};
	
	public void setOnTaskCenterViewPagerListener(OnTaskCenterViewPagerListener listener)
	{
		mListener = listener;
	}
	
	public interface OnTaskCenterViewPagerListener
	{
		void switchTaskCenterPages(int num);
		void updateShadow();
	}
	
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// Missing extras read as 0.
			final int oldState = intent.getIntExtra("oldState", 0);
			final int newState = intent.getIntExtra("newState", 0);
			if(action.equals("com.dalsarex.BROADCAST_HOMEWORK_STATE_CHANGED")) {
				dealwithBroadcastHomeworkchanged(oldState,newState);
			}
		}
	}
	
	public int getPageNum()
	{
		return mCurrentPageNum;
	}
	
	/**
	 * Head Y of the current page's list, truncated to an int.
	 */
	public int getListHeadY()
	{
		int ret = 0;
		switch (mCurrentPageNum)
		{
			case 0:
				ret = (int)mTaskCenterPagerDone.getListY();
				break;
			case 1:
				ret = (int)mTaskCenterPagerReady.getListY();
				break;
			case 2:
				ret = (int)mTaskCenterPagerEnd.getListY();
				break;
			default:
				ret = (int)mTaskCenterPagerDone.getListY();
				break;
		}
		
		return ret;
	}
	
	public boolean isListHeadVisible()
	{
		boolean ret = true;
		switch (mCurrentPageNum)
		{
			case 0:
				ret = mTaskCenterPagerDone.isListHeadVisible();
				break;
			case 1:
				ret = mTaskCenterPagerReady.isListHeadVisible();
				break;
			case 2:
				ret = mTaskCenterPagerEnd.isListHeadVisible();
				break;
			default:
				ret = mTaskCenterPagerDone.isListHeadVisible();
				break;
		}
		
		return ret;
	}
	
	public void destroy()
	{
		// Unregistering first stops state-change broadcasts from reaching pages that are being
		// destroyed.
		mContext.unregisterReceiver(receiver);
		mTaskCenterPagerDone.destroy();
		mTaskCenterPagerReady.destroy();
		mTaskCenterPagerEnd.destroy();
	}
	
	public void listBackToTop()
	{
		switch (mCurrentPageNum)
		{
			case 0:
				mTaskCenterPagerDone.listBackToTop();
				break;
			case 1:
				mTaskCenterPagerReady.listBackToTop();
				break;
			case 2:
				mTaskCenterPagerEnd.listBackToTop();
				break;
			default:
				mTaskCenterPagerDone.listBackToTop();
				break;
		}
	}
	
	public boolean isNeedBackToTop()
	{
		boolean ret = true;
		switch (mCurrentPageNum)
		{
			case 0:
				ret = mTaskCenterPagerDone.isNeedBackToTop();
				break;
			case 1:
				ret = mTaskCenterPagerReady.isNeedBackToTop();
				break;
			case 2:
				ret = mTaskCenterPagerEnd.isNeedBackToTop();
				break;
			default:
				ret = mTaskCenterPagerDone.isNeedBackToTop();
				break;
		}
		
		return ret;
	}
	
	/**
	 * Refreshes all three pages, not only the visible one.
	 */
	public void refreshAllList()
	{
		mTaskCenterPagerDone.refreshList();
		mTaskCenterPagerReady.refreshList();
		mTaskCenterPagerEnd.refreshList();
	}
	
	public void refreshAllListEnd()
	{
		mTaskCenterPagerDone.refreshAllListEnd();
		mTaskCenterPagerReady.refreshAllListEnd();
		mTaskCenterPagerEnd.refreshAllListEnd();
	}
	
	/**
	 * Returns every page's list to the top, whichever page is showing.
	 */
	public void resetAllList()
	{
		mTaskCenterPagerDone.listBackToTop();
		mTaskCenterPagerReady.listBackToTop();
		mTaskCenterPagerEnd.listBackToTop();
	}

}
