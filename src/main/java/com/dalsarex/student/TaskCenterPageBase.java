/*
 * Drives a paged homework list in a ListView that has an image header used as a spacer and a
 * footer frame. The footer either shows an empty-state picture or pads the list so the header can
 * always scroll away, and it can show a load-more hint. Subclasses supply the ListView, the
 * adapter, the page loader and the callbacks. asyncLoadData requests a page, AsyncProc parses the
 * reply off the UI thread and appends its rows to mDataInfos, and handleHomeworkPageInfo then
 * resizes the footer and refreshes the adapter. The scroll and touch listeners track the header's
 * Y to report position, show refresh tips, start a pull refresh and fetch further pages;
 * mIsRefreshing silences them until refreshAllListEnd.
 */
package com.dalsarex.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.data.StudentHomeworkPageInfo;
import com.dalsarex.student.homework.StudentHomeworkActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class TaskCenterPageBase
{
	protected Context mContext;
	private static final String TAG = TaskCenterPageBase.class.getSimpleName();

	// 输入参数
	protected View mParentView;
	protected int mScrW;
	protected int mScrH;
	protected Typeface mTypeface;

	// 列表逻辑更新所用参数
	protected int mLimitValue = 0;
	protected int mScrollState = 0;
	private float mListY = 0;
	protected List<StudentHomeworkDataInfo> mDataInfos;
	protected int mFirstVisibleItem = 0;
	protected int mVisibleLastIndex = 0;
	private int mTotalItemNum = 0;
	protected int mCurrentShowNum = 0;
	/**
	 * Next page to request; the subclass's asyncLoadData post-increments it and updateList steps
	 * it back by one.
	 */
	protected int mCurrentPageNum = 1;
	protected final int NUM_PRE_PAGE = 10;
	/**
	 * Last tip id passed on by updateRefreshTip; -1 means none, so the next tip always counts as a
	 * change, and 2 marks a pull refresh in progress.
	 */
	protected int mRefreshId = -1;

	// 列表高度，各种尺寸
	protected int mListMinH;
	private int mDP186;
	private int mDP36;
	private int mDP230;
	private int mDP44;
	private int mDP8;

	// 各种组件
	protected ImageView mListHeadView;
	protected FrameLayout mListTailView;
	protected ListView mListView;
	protected TaskCenterListAdapter mListAdapter;

	private static final int SCROLL_TIME = 500;

	/**
	 * Java assigns the subclass's own fields only after this returns, so they are still unset
	 * while init calls the abstract hooks.
	 */
	public TaskCenterPageBase(Context context, View parent, int scrw,
			int scrh, Typeface typeface)
	{
		mContext = context;
		mParentView = parent;
		mScrW = scrw;
		mScrH = scrh;
		mTypeface = typeface;

		init();
	}

	/**
	 * initList must set mListView before the header is added, and dealEmptyList must fill
	 * mListTailView before it becomes the footer; header and footer are both added before
	 * setAdapter.
	 */
	private void init()
	{
		mDP186 = DensityUtil.dip2px(mContext, 186.0F);
		mDP36 = DensityUtil.dip2px(mContext, 36.0F);
		mDP230 = DensityUtil.dip2px(mContext, 230.0F);
		mDP44 = DensityUtil.dip2px(mContext, 44.0F);
		mDP8 = DensityUtil.dip2px(mContext, 8.0F);
		// Example at density 2: 460 - 88 = 372 px.
		mLimitValue = mDP230 - mDP44;
		// Example with a 1280 px screen at density 2: 372 + 1280 - 16 = 1636 px.
		mListMinH = mLimitValue + mScrH - mDP8;

		initList();
		mListHeadView = new ImageView(mContext);
		mListHeadView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, mDP230 - mDP8));
		mListView.addHeaderView(mListHeadView);
		mListHeadView.setPadding(0, 0, 0, 0);
		mListTailView = new FrameLayout(mContext);
		ImageView listTail = new ImageView(mContext);
		FrameLayout.LayoutParams lpTail = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,
						4.0F));
		listTail.setLayoutParams(lpTail);
		listTail.setBackgroundResource(R.drawable.list_tail_repeat);
		mListTailView.addView(listTail);
		// dealEmptyList inserts its views at indices 1 to 4, which relies on listTail already
		// sitting at index 0.
		dealEmptyList();
		mListView.addFooterView(mListTailView);
		initListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnTouchListener(mOnTouchListener);
		mListView.setOnScrollListener(mOnScrollListener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (mDataInfos.size() > 0)
				{
					// 此处减一是因为ListHead的占位
					int index = position - 1;
					// Rejects the header (position 0 gives -1) and the footer (one past the last
					// row).
					if (index <= mListAdapter.getCount() - 1 && index >= 0)
					{
						StudentHomeworkDataInfo info = (StudentHomeworkDataInfo) mListAdapter
								.getItem(index);
						// The chosen row reaches StudentHomeworkActivity through the DataManager
						// singleton, so it is stored before the activity starts.
						DataManager.getInstance().setHomeworkInfo(info);

						startExerciseActivity();
					}
				}
			}
		});

		// 设置mListView的初始化数据
		asyncLoadData();
		// Starts with the top 36dp of the header scrolled out of view; listBackToTop uses the same
		// offset.
		mListView.setSelectionFromTop(0, -mDP36);
	}

	private void startExerciseActivity()
	{
		Intent intent = new Intent(mContext, StudentHomeworkActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Runs after each page is appended; with no rows, the total is forced to 0 so the footer shows
	 * the empty state and no further page counts as pending.
	 */
	protected void handleHomeworkPageInfo()
	{
		mCurrentShowNum = mDataInfos.size();
		if (mCurrentShowNum == 0)
		{
			mTotalItemNum = 0;
		}
		updateListTotalNum(mTotalItemNum);

		// 适配列表中空白的情况
		dealListByNum(mTotalItemNum, mCurrentShowNum);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes the first row of LIST_NONE_ITEM_PIC_LEVEL whose threshold [i][0] is no more than the
	 * screen width (row 0 if none matches) and uses [level][1] as the picture height in pixels.
	 * Child 1 is the picture, 2 a transparent filler, 3 the hidden load-more text and 4 a 100dp
	 * spacer stacked below the filler.
	 */
	private void dealEmptyList()
	{
		// 获取level
		int level = 0;
		for (int i = 0; i < TaskCenterListConst.LIST_NONE_ITEM_PIC_LEVEL.length; i++)
		{
			if (mScrW >= TaskCenterListConst.LIST_NONE_ITEM_PIC_LEVEL[i][0])
			{
				level = i;
				break;
			}

		}
		// 一个ImageView，存放空白时取决于Level的背景图片
		ImageView emptyView = new ImageView(mContext);
		FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		emptyParams.topMargin = DensityUtil.dip2px(mContext, 4.0F);
		emptyView.setLayoutParams(emptyParams);
		setEmptyBackgroundResource(emptyView, level);
		mListTailView.addView(emptyView, 1);

		// 一个透明的ImageView,用于填充空间；
		ImageView fillView = new ImageView(mContext);
		// Example at density 2 with mListMinH 1636 and picture height h: 1636 - 372 - 8 - 200 - h
		// = 1056 - h.
		int remainH = mListMinH
				- DensityUtil.dip2px(mContext, 186.0F)
				- DensityUtil.dip2px(mContext, 4.0F)
				- TaskCenterListConst.LIST_NONE_ITEM_PIC_LEVEL[level][1]
				- DensityUtil.dip2px(mContext, 100.0F);

		FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, remainH);
		fillParams.topMargin = DensityUtil.dip2px(mContext, 4.0F)
				+ TaskCenterListConst.LIST_NONE_ITEM_PIC_LEVEL[level][1];
		fillParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		fillView.setLayoutParams(fillParams);
		mListTailView.addView(fillView, 2);
		TextView tvAddMore = new TextView(mContext);
		FrameLayout.LayoutParams moreParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvAddMore.setLayoutParams(moreParams);
		mListTailView.addView(tvAddMore, 3);
		tvAddMore.setVisibility(View.GONE);
		tvAddMore.setText(R.string.load_more);
		tvAddMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvAddMore.setTextColor(Color.parseColor("#ffc0c0c0"));
		tvAddMore.setGravity(Gravity.CENTER);

		ImageView emptyView100 = new ImageView(mContext);
		FrameLayout.LayoutParams emptyParams100 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,
						100.0F));
		emptyParams100.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Places the spacer directly below the picture and the filler, which sum to 4dp + h +
		// remainH.
		emptyParams100.topMargin = DensityUtil.dip2px(mContext, 4.0F)
				+ TaskCenterListConst.LIST_NONE_ITEM_PIC_LEVEL[level][1]
				+ remainH;
		emptyView100.setLayoutParams(emptyParams100);
		mListTailView.addView(emptyView100, 4);
	}

	// 适配列表中空白的情况
	private void dealListByNum(int totalNum, int currentNum)
	{
		// With zero rows the layout built by dealEmptyList is built again.
		if (currentNum != 0)
		{
			View emptyView = mListTailView.getChildAt(1);
			View fillView = mListTailView.getChildAt(2);
			View addMore = mListTailView.getChildAt(3);
			View emptyView100 = mListTailView.getChildAt(4);

			// 有数据时隐藏emptyView
			emptyView.setVisibility(View.GONE);

			// 透明view的高度，用于填充一部分信息
			int remainH = mListMinH
					- DensityUtil.dip2px(mContext, 186.0F)
					- DensityUtil.dip2px(mContext, 4.0F)
					- DensityUtil.dip2px(mContext, 90.0F) * currentNum
					- DensityUtil.dip2px(mContext, 100.0F);
			int emptyViewH = 0;
			if (remainH > 0)
			{
				// The spacer sits just below the filler's 4dp top margin plus its height.
				emptyViewH = remainH
						+ DensityUtil.dip2px(mContext, 4.0F);
				addMore.setVisibility(View.GONE);
			} else
			{
				emptyViewH = DensityUtil.dip2px(mContext, 4.0F);
				remainH = 1;

				// 加载更多字样的显示设置，
				if (currentNum < totalNum)
				{
					FrameLayout.LayoutParams moreViewParams = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					moreViewParams.topMargin = DensityUtil.dip2px(mContext,
							8.0F) + emptyViewH;
					moreViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					addMore.setLayoutParams(moreViewParams);
					addMore.setVisibility(View.VISIBLE);
					emptyViewH += addMore.getHeight()
							+ DensityUtil.dip2px(mContext, 8.0F);
				} else
				{
					addMore.setVisibility(View.GONE);
				}
			}
			FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, remainH);

			fillParams.topMargin = DensityUtil.dip2px(mContext, 4.0F);
			fillParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			fillView.setLayoutParams(fillParams);

			FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(mContext, 100.0F));
			emptyViewParams.topMargin = emptyViewH;
			emptyViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			emptyView100.setLayoutParams(emptyViewParams);
		} else
		{
			// Removes the four views at indices 1 to 4, keeping listTail, so dealEmptyList can
			// insert them again at the same indices.
			mListTailView.removeViews(1, 4);
			dealEmptyList();
		}
	}

	/**
	 * Once the header has scrolled off, this returns -mLimitValue; otherwise the header's Y,
	 * clamped. Example with mLimitValue 372: a header Y of -400 gives -372, and -100 stays -100.
	 */
	public float getListY()
	{
		final float y = (mFirstVisibleItem != 0) ? -mLimitValue : (int) mListHeadView
				.getY() < -mLimitValue ? -mLimitValue : mListHeadView.getY();
		return y;
	}

	public boolean isListHeadVisible()
	{
		return mFirstVisibleItem == 0;
	}

	/**
	 * Resets all paging state and reloads page 1; mIsRefreshing stays true until
	 * refreshAllListEnd, so the listeners ignore the list meanwhile.
	 */
	public void refreshList()
	{
		mIsRefreshing = true;
		mDataInfos.clear();
		mScrollState = 0;
		mListY = 0;
		mFirstVisibleItem = 0;
		mVisibleLastIndex = 0;
		mTotalItemNum = 0;
		mCurrentShowNum = 0;
		mCurrentPageNum = 1;

		asyncLoadData();
	}

	/**
	 * Matches on homework id and removes only the first match; the break also keeps the for-each
	 * from stepping on after the list has changed, which would throw
	 * ConcurrentModificationException.
	 */
	public void remove(StudentHomeworkDataInfo homeworkDataInfo)
	{
		for (StudentHomeworkDataInfo dataInfo : mDataInfos)
		{
			if (dataInfo.getHomeworkId() == homeworkDataInfo.getHomeworkId())
			{
				mDataInfos.remove(dataInfo);
				updateList();
				break;
			}
		}
	}

	public void add(StudentHomeworkDataInfo homeworkDataInfo)
	{
		// Inserts by creation time, then reloads the last page so the rows match the server.
		binarySort(homeworkDataInfo);

		updateList();
	}

	/**
	 * 使用二分查找算法，找到可以插入的索引，并插入
	 */
	private void binarySort(StudentHomeworkDataInfo homeworkDataInfo)
	{
		// Keeps the list newest first; an item is placed before every row that is not newer.
		// Example with rows 10:00, 09:00, 08:00 and a new 09:30: middle 1 (09:00) gives right 0;
		// middle 0 (10:00) gives left 1; it is inserted at index 1.
		String time1 = homeworkDataInfo.getCreateTime();

		int left = 0;
		int right = mDataInfos.size() - 1;

		while (left <= right)
		{
			int middle = (left + right) / 2;
			String time2 = mDataInfos.get(middle).getCreateTime();
			if (compareToByCreateTime(time1, time2))
			{
				right = middle - 1;
			} else
			{
				left = middle + 1;
			}
		}
		mDataInfos.add(left, homeworkDataInfo);
	}

	/**
	 * t1不早于t2或无法解析时返回true
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean compareToByCreateTime(String t1, String t2)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try
		{
			Date d1 = df.parse(t1);
			Date d2 = df.parse(t2);

			return d1.getTime() >= d2.getTime();

		} catch (ParseException e)
		{
			return true;
		}
	}

	/**
	 * Example after pages 1 and 2 are loaded, with the counter at 3: it drops to 2, rows from
	 * index 10 on are removed, and page 2 is requested, which moves the counter back to 3.
	 */
	public void updateList()
	{
		// 先删除需要重新加载的页中的数据
		removeData(--mCurrentPageNum);
		asyncLoadData();
	}

	private void removeData(int pageNum)
	{
		// Page 1 clears everything. For other pages, rows from index (pageNum-1)*10 to the end
		// are removed, for example index 10 onward for page 2.
		if (pageNum != 1)
		{
			int i = (pageNum - 1) * NUM_PRE_PAGE;
			final int len = mDataInfos.size();
			assert (i < len);
			List<StudentHomeworkDataInfo> subList = new ArrayList<StudentHomeworkDataInfo>();
			for (; i < len; i++)
			{
				subList.add(mDataInfos.get(i));
			}
			mDataInfos.removeAll(subList);
		} else
		{
			mDataInfos.clear();
		}
	}

	/**
	 * Swaps the new object in at the matching id's position and only redraws; unlike remove and
	 * add, nothing is reloaded.
	 */
	public void replace(StudentHomeworkDataInfo homeworkDataInfo)
	{
		for (StudentHomeworkDataInfo dataInfo : mDataInfos)
		{
			if (dataInfo.getHomeworkId() == homeworkDataInfo.getHomeworkId())
			{
				mDataInfos.set(mDataInfos.indexOf(dataInfo), homeworkDataInfo);
				break;
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	public void listBackToTop()
	{
		mListView.setSelectionFromTop(0, -mDP36);
	}

	/**
	 * Tells other components whether the list has left its top; moduleId is fixed at 0.
	 */
	public void broadcastListNoTop(boolean listIsNotAtTop)
	{
		Intent intent = new Intent("com.dalsarex.BROADCAST_LIST_NO_TOP");
		intent.putExtra("backToTop", listIsNotAtTop);
		intent.putExtra("moduleId", 0);
		mContext.sendBroadcast(intent);
	}

	public boolean isNeedBackToTop()
	{
		return mFirstVisibleItem != 0;
	}

	/**
	 * If the last tip was 2 (pull refresh started), posts the scroll-back message; it then clears
	 * the tip id so the next tip is always sent, and re-enables the listeners.
	 */
	public void refreshAllListEnd()
	{
		runTimeListYValue();
		if (mRefreshId == 2)
		{
			mHandler1.sendEmptyMessage(0);
		}
		mRefreshId = -1;
		mIsRefreshing = false;
	}

	/**
	 * Receives the download replies and hands each one to the subclass's dealHandlerMsg.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dealHandlerMsg(msg);
			super.handleMessage(msg);
		}
	};

	/**
	 * Message 0 starts a smooth scroll lasting SCROLL_TIME milliseconds.
	 */
	private Handler mHandler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				mListView.smoothScrollToPositionFromTop(-mDP36, -mDP36,
						SCROLL_TIME);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * doInBackground parses the page JSON and records the server's total; onPostExecute runs on
	 * the UI thread, appends the rows, updates the footer and ends a refresh that is in progress.
	 */
	protected class AsyncProc extends
			AsyncTask<String, Void, List<StudentHomeworkDataInfo>>
	{
		@Override
		protected List<StudentHomeworkDataInfo> doInBackground(String... params)
		{
			StudentHomeworkPageInfo hwPageInfo = new StudentHomeworkPageInfo();
			hwPageInfo.parseJson(params[0]);
			List<StudentHomeworkDataInfo> dataInfos = hwPageInfo
					.getDataInfoList();
			mTotalItemNum = hwPageInfo.getTotalSize();
			Log.e("taskCenterbase", "mTotalItemNum = " + mTotalItemNum);
			return dataInfos;
		}

		@Override
		protected void onPostExecute(List<StudentHomeworkDataInfo> result)
		{
			mDataInfos.addAll(result);
			handleHomeworkPageInfo();
			if (mIsRefreshing)
			{
				endRefreshing();
			}

			super.onPostExecute(result);
		}
	}

	private boolean mIsRefreshing = false;

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// The tip and Y logic below is the same as in onScroll; i only feeds the log line.
			if (!mIsRefreshing)
			{
				mScrollState = scrollState;
				runTimeListYValue();
				dealListScroll(mListY);

				int i = 0;
				if (mListY < 0)
				{
					i = 1;
					updateRefreshTip(0);
				} else if (mListY == 0)
				{
					i = 2;
					updateRefreshTip(1);
				}
				Log.e(TAG, " onScroll i = " + i);

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// When scrolling stops with less than 36dp of the header hidden, the list is
					// sent back to its resting offset.
					if (mListY > -mDP36)
					{
						mHandler1.sendEmptyMessage(0);
					}
				}

				final int itemsLastIndex = mListAdapter.getCount() - 1;
				// Adds 2 for the header and footer positions. Example with 10 rows: header 0, rows
				// 1 to 10, footer 11.
				final int lastIndex = itemsLastIndex + 2;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (mFirstVisibleItem != 0)
					{
						// 广播列表是否已离开顶部
						broadcastListNoTop(true);
					} else
					{
						broadcastListNoTop(false);
					}
					// Loads the next page only when the footer is on screen and the server reports
					// more items than are shown.
					if (mVisibleLastIndex == lastIndex
							&& mCurrentShowNum < mTotalItemNum)
					{
						asyncLoadData();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			if (!mIsRefreshing)
			{
				mFirstVisibleItem = firstVisibleItem;
				runTimeListYValue();
				dealListScroll(mListY);

				int i = 0;
				if (mListY < 0)
				{
					i = 1;
					updateRefreshTip(0);
				} else if (mListY == 0)
				{
					i = 2;
					updateRefreshTip(1);
				}
				Log.e(TAG, " onScroll i = " + i);

				// Adapter-view position of the last visible view, which includes the header and
				// footer.
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;

			}
		}
	};

	/**
	 * Consumes every touch while refreshing. On release, a pull refresh starts only if the header
	 * is fully shown (Y exactly 0).
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean ret = false;
			if (!mIsRefreshing)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					runTimeListYValue();
					if (mListY > -mDP36)
					{
						if (mListY == 0)
						{
							mIsRefreshing = true;
							updateRefreshTip(2);
							startRefreshing();
						}
					}
				}
			} else
			{
				ret = true;
			}

			return ret;
		}
	};

	/**
	 * Uses the same rule as getListY but without clamping, so a header Y below -mLimitValue is
	 * kept as is.
	 */
	private void runTimeListYValue()
	{
		if (mFirstVisibleItem != 0)
		{
			mListY = -mLimitValue;
		} else
		{
			mListY = mListHeadView.getY();
		}
	}

	/**
	 * initList must assign mListView; initListAdapter must assign mDataInfos and mListAdapter.
	 * Both run from the constructor.
	 */
	public abstract void initList();

	public abstract void initListAdapter();

	public abstract void asyncLoadData();

	public abstract void setEmptyBackgroundResource(View view, int level);

	public abstract void dealHandlerMsg(Message msg);

	public abstract void dealListScroll(float dstY);

	public abstract void updateListTotalNum(int totalNum);

	public abstract void updateRefreshTip(int refreshId);

	public abstract void startRefreshing();

	public abstract void endRefreshing();

	public abstract void destroy();
}
