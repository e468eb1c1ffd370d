/*
 * Keeps three tab buttons and their three text labels acting as a single selection. init finds
 * both views of each pair in the parent view, tags each one with a ViewHolder holding its index,
 * and selects pair 0. A click on a button or its label deselects the old pair, selects the new one
 * and reports the index to the listener. setCurrentItem makes the same swap without a callback.
 * destroy nulls both lists, so it must be the last call.
 */
package com.dalsarex.student;

import android.view.View;

import com.dalsarex.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterSwitchBtns
{
	private View mParentView;
	/**
	 * Entry i here and entry i in mTextBtns come from position i of the two id arrays, so together
	 * they form pair i.
	 */
	private List<View> mMenuBtns = new ArrayList<View> ();
	private List<View> mTextBtns = new ArrayList<View> ();
	/**
	 * Index of the selected pair. It starts at 0, so the first pair is selected when init ends.
	 */
	private int mCheckId = 0;
	private OnTaskCenterSwitchBtnsListener mSwitchBtnsListener = null;
	

	/**
	 * Array order defines the indexes 0 to 2 sent to the listener. It matches the done, ready and
	 * end page order that TaskCenterViewPager builds.
	 */
	private static final int[] SWITCH_BTNS_VIEW_IDS =
	{
		R.id.switch_done_btn,
		R.id.switch_ready_btn,
		R.id.switch_end_btn
	};
	
	private static final int[] SWITCH_TEXTS_VIEW_IDS =
	{
		R.id.switch_done_text,
		R.id.switch_ready_text,
		R.id.switch_end_text
	};
	
	public TaskCenterSwitchBtns(View parentView, OnTaskCenterSwitchBtnsListener listener)
	{
		mParentView = parentView;
		mSwitchBtnsListener = listener;
		init(); 
	}

	private View.OnClickListener mMenuBtnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			final ViewHolder item = (ViewHolder)v.getTag();
			
			// Clicking the tab that is already selected changes nothing and sends no callback.
			if (item.mCheckId != mCheckId)
			{
				mMenuBtns.get(mCheckId).setSelected(false);
				mTextBtns.get(mCheckId).setSelected(false);
				mCheckId = item.mCheckId;
				// The clicked view is the button, so its label partner is found by index, while
				// the button itself is selected through its holder.
				mTextBtns.get(mCheckId).setSelected(true);
				item.mView.setSelected(true);

				if (mSwitchBtnsListener != null)
				{
					mSwitchBtnsListener.switchTaskCenterBtn(mCheckId);
				}
			}
		}
	};
	
	private View.OnClickListener mTextBtnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			final ViewHolder item = (ViewHolder)v.getTag();
			
			if (item.mCheckId != mCheckId)
			{
				mMenuBtns.get(mCheckId).setSelected(false);
				mTextBtns.get(mCheckId).setSelected(false);
				mCheckId = item.mCheckId;
				// Mirror of the button handler: here the label was clicked, so the button partner
				// is found by index.
				mMenuBtns.get(mCheckId).setSelected(true);
				item.mView.setSelected(true);

				if (mSwitchBtnsListener != null)
				{
					mSwitchBtnsListener.switchTaskCenterBtn(mCheckId);
				}
			}
		}
	};

	private void init()
	{
		for (int i = 0; i < SWITCH_BTNS_VIEW_IDS.length; ++i)
		{
			final ViewHolder item = new ViewHolder();
			final View imBtn = mParentView.findViewById(SWITCH_BTNS_VIEW_IDS[i]);
			item.mCheckId = i;
			item.mView = imBtn;
			imBtn.setOnClickListener(mMenuBtnClickListener);
			imBtn.setTag(item);
			mMenuBtns.add(imBtn);
		}
		
		for (int i = 0; i < SWITCH_TEXTS_VIEW_IDS.length; ++i)
		{
			final ViewHolder item = new ViewHolder();
			final View imBtn = mParentView.findViewById(SWITCH_TEXTS_VIEW_IDS[i]);
			item.mCheckId = i;
			item.mView = imBtn;
			imBtn.setOnClickListener(mTextBtnClickListener);
			imBtn.setTag(item);
			mTextBtns.add(imBtn);
		}
		
		// mCheckId is 0 at this point, so the first pair starts selected.
		mMenuBtns.get(mCheckId).setSelected(true); 
		mTextBtns.get(mCheckId).setSelected(true);
	}
	
	/**
	 * Unlike a click, this does not notify the listener. The id must be 0 to 2, or the list lookup
	 * throws IndexOutOfBoundsException.
	 */
	public void setCurrentItem(int id)
	{
		if (id != mCheckId)
		{
			mMenuBtns.get(mCheckId).setSelected(false);
			mTextBtns.get(mCheckId).setSelected(false);
			mCheckId = id;
			mMenuBtns.get(mCheckId).setSelected(true);
			mTextBtns.get(mCheckId).setSelected(true);
		}
	}
	
	public void destroy()
	{
		mSwitchBtnsListener = null;
		mMenuBtns.clear();
		mMenuBtns = null;
		mTextBtns.clear();
		mTextBtns = null;
	}
	
	/**
	 * Stored as each view's tag, so one shared click listener can tell which index was clicked.
	 */
	private class ViewHolder
	{
		public View mView;
		public int mCheckId;
	}
	
	public interface OnTaskCenterSwitchBtnsListener
	{
		void switchTaskCenterBtn(int num);
	}
}
