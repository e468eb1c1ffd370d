/*
 * Binds a list of homework records into list rows using one of three layouts, chosen once by the
 * state code passed to the constructor. A code of 1 gives pending rows with a day countdown, 2
 * gives ended rows with score and rank, and any other value gives done rows with a score. getView
 * inflates a row through an init method when no recycled view is given, stores its holder as the
 * view tag, and refills it through the matching dealWith method on every call. Each record's
 * comma-separated courseware codes become small icons via getCwTypeDrawableId and addTypeToLayout,
 * and row backgrounds are tiled bitmaps wrapped in pressed/normal state drawables.
 */
package com.dalsarex.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarex.R;
import com.dalsarex.Utils.DensityUtil;
import com.dalsarex.data.StudentHomeworkDataInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskCenterListAdapter extends BaseAdapter {
	private Context mContext;
	private List<StudentHomeworkDataInfo> mDataInfos;
	private LayoutInflater mInflater;
	/**
	 * State code set at construction and never changed by this class, so it fixes the layout for
	 * every position and all recycled views carry the same holder type.
	 */
	private int mHWState;
	/**
	 * Applied to the day count, score and rank text only.
	 */
	private Typeface mTypeface;

	public TaskCenterListAdapter(Context context,List<StudentHomeworkDataInfo> dataInfos, int hwState,Typeface typeface) {
		mContext = context;
		mDataInfos = dataInfos;
		mHWState = hwState;
		mTypeface = typeface;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return mDataInfos.size();
	}

	@Override
	public Object getItem(int position) {
		Log.e("TaskCenterListAdapter", "position = " + position);
		return mDataInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an id follows the slot, not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReadyViewHolder readyHolder = null;
		DoneViewHolder doneHolder = null;
		EndViewHolder endHolder = null;
		StudentHomeworkDataInfo info = mDataInfos.get(position);
		// A null convertView means no recycled row is available, so a fresh row is inflated and
		// its holder attached as the tag.
		if (convertView == null) {
			switch(mHWState){
			case 1:
				readyHolder = new ReadyViewHolder();
				convertView = initReady(convertView,readyHolder,info);
				break;
			case 2:
				endHolder = new EndViewHolder();
				convertView = initEnd(convertView, endHolder, info);
				break;
			default:
				doneHolder = new DoneViewHolder();
				convertView = initDone(convertView,doneHolder,info);
			}
		} else {
			// Recycled views come from this same adapter, so the tag holds the holder type that
			// matches mHWState and the casts succeed.
			switch(mHWState){
			case 1:
				readyHolder = (ReadyViewHolder) convertView.getTag();
				break;
			case 2:
				endHolder = (EndViewHolder) convertView.getTag();
				break;
			default:
				doneHolder = (DoneViewHolder) convertView.getTag();
				break;
			}
		}
		// Binding runs on both paths, so data from a previously shown position never stays on a
		// reused row.
		switch(mHWState){
		case 1:
			dealWithReady(readyHolder,info);
			Log.e("taskcenterListAdapter", " readyCnt = " + mDataInfos.size() + "position = " + position);
			break;
		case 2:
			dealWithEnd(endHolder, info);
			Log.e("taskcenterListAdapter", " endCnt = " + mDataInfos.size() + "position = " + position);
			break;
		default:
			Log.e("taskcenterListAdapter", " doneCnt = " + mDataInfos.size() + "position = " + position);
			dealWithDone(doneHolder,info);
			break;
		}
		return convertView;
	}


	private View initReady(View converView,ReadyViewHolder holder,StudentHomeworkDataInfo dataInfo){

		// Inflating with a null parent drops the layout root's params, so list params are set
		// explicitly: full width and a height of LIST_ITEM_H (90) passed through
		// DensityUtil.dip2px.
		View view = mInflater.inflate(R.layout.student_taskcenter_ready_list_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, TaskCenterListConst.LIST_ITEM_H));
		view.setLayoutParams(lp);
		holder.mView = view;
		holder.mShowDaysView = (TextView) view .findViewById(R.id.list_ready_item_tv_days);
		holder.mHWTitleView = (TextView) view .findViewById(R.id.list_ready_item_iv_hwtitle);
		holder.mCWTypeLayout = (LinearLayout) view.findViewById(R.id.list_ready_item_cwtype_layer);
		holder.mHaveOrRemainView = (ImageView) view .findViewById(R.id.list_ready_item_iv_days);
		view.setTag(holder);
		return view;
	}


	private void dealWithReady(ReadyViewHolder holder,StudentHomeworkDataInfo dataInfo){
		
		long deadLineDays = calcExpirationDays(dataInfo.getEndTime());
		int norDrawableId,dwnDrawableId,ivDaysDrawableId;
		// A negative count occurs only when the deadline is more than a full day past; 0 and 1
		// both use the emergency look, and anything larger uses the normal look.
		if(deadLineDays < 0){
			norDrawableId = R.drawable.list_ready_item_late_bg_nor;
			dwnDrawableId = R.drawable.list_ready_item_late_bg_dwn;			
			ivDaysDrawableId = R.drawable.list_ready_item_late_format_tail_01;
		}else if(deadLineDays >= 0 && deadLineDays <= 1){	
			norDrawableId = R.drawable.list_ready_item_emergency_bg_nor;	
			dwnDrawableId = R.drawable.list_ready_item_emergency_bg_dwn;		
			ivDaysDrawableId = R.drawable.list_ready_item_format_tail_01;	
		}else{	
			norDrawableId = R.drawable.list_ready_item_bg_nor;
			dwnDrawableId = R.drawable.list_ready_item_bg_dwn;
			ivDaysDrawableId = R.drawable.list_ready_item_format_tail_01;
		}

		Drawable nor = createBitmapDrawableRepeatX(norDrawableId);
		Drawable dwn = createBitmapDrawableRepeatX(dwnDrawableId);
		holder.mView.setBackgroundDrawable(createStateListDrawable(nor, dwn));

		// Clearing first keeps a reused row from piling up icons from earlier bindings.
		holder.mCWTypeLayout.removeAllViews();
		// Each comma-separated entry must parse as an integer, because getCwTypeDrawableId passes
		// it to Integer.parseInt.
		String[] subCWTypes = dataInfo.getCWType().split("\\,");
		for (String cw : subCWTypes) {
			addTypeToLayout(holder.mCWTypeLayout, getCwTypeDrawableId(cw));
		}

		holder.mHaveOrRemainView.setBackgroundResource(ivDaysDrawableId);
		// The absolute value is shown, so 3 days left and 3 days late display the same number, and
		// only the late drawables tell them apart.
		holder.mShowDaysView.setText(Integer.toString((int) Math.abs(deadLineDays)));
		holder.mShowDaysView.setTypeface(mTypeface);
		holder.mHWTitleView.setText(dataInfo.getHomeworkTitle());
	}


	private View initDone(View converView,DoneViewHolder holder,StudentHomeworkDataInfo dataInfo) {

		View view = mInflater.inflate(R.layout.student_taskcenter_page_done_listview_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(mContext, TaskCenterListConst.LIST_ITEM_H));
		view.setLayoutParams(lp);
		holder.mView = view;
		holder.mHWTitleView = (TextView) view.findViewById(R.id.list_done_item_hwtitle);
		holder.mScoreView = (TextView) view.findViewById(R.id.list_done_item_score);
		holder.mScoreView.setTypeface(mTypeface);
		holder.mCWTypeLayout = (LinearLayout) view.findViewById(R.id.list_done_item_cwtype_layer);
		view.setTag(holder);
		return view;
	}
	
	private void dealWithDone(DoneViewHolder holder,StudentHomeworkDataInfo dataInfo) {

		int norDrawableId, dwnDrawableId;
		// Scores of 60 and above get the good background: 60 counts as good and 59 as bad.
		if (dataInfo.getMyscore() >= 60) {	
			norDrawableId = R.drawable.list_done_item_good_nor;
			dwnDrawableId = R.drawable.list_done_item_good_dwn;		
		} else {	
			norDrawableId = R.drawable.list_done_item_bad_nor;
			dwnDrawableId = R.drawable.list_done_item_bad_dwn;
		}
		Drawable nor = createBitmapDrawableRepeatX(norDrawableId);
		Drawable dwn = createBitmapDrawableRepeatX(dwnDrawableId);
		holder.mView.setBackgroundDrawable(createStateListDrawable(nor, dwn));
		holder.mCWTypeLayout.removeAllViews();
		String[] subCWTypes = dataInfo.getCWType().split("\\,");
		for (String cw : subCWTypes) {
			addTypeToLayout(holder.mCWTypeLayout, getCwTypeDrawableId(cw));
		}
		holder.mHWTitleView.setText(dataInfo.getHomeworkTitle());
		holder.mScoreView.setText(Integer.toString(dataInfo.getMyscore()));
	}
	

	private View initEnd(View converView,EndViewHolder holder,StudentHomeworkDataInfo dataInfo){

		View view = mInflater.inflate(R.layout.student_taskcenter_page_end_listview_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				DensityUtil.dip2px(mContext, TaskCenterListConst.LIST_ITEM_H));
		view.setLayoutParams(lp);
		
		// The ended background does not depend on the record, so it is set once at inflation
		// instead of on every bind.
		int norDrawableId,dwnDrawableId;

		norDrawableId = R.drawable.list_end_item_bg_nor;
		dwnDrawableId = R.drawable.list_end_item_bg_dwn;
		
		Drawable nor = createBitmapDrawableRepeatX(norDrawableId);
		Drawable dwn = createBitmapDrawableRepeatX(dwnDrawableId);
		view.setBackgroundDrawable(createStateListDrawable(nor, dwn));
		
		holder.mHWTextView = (TextView)view.findViewById(R.id.list_end_item_hw_title);
		holder.mScoreTextView = (TextView)view.findViewById(R.id.list_end_item_score);
		holder.mRankTextView = (TextView)view.findViewById(R.id.list_end_item_ranking);
		holder.mCWTypeLayout = (LinearLayout)view.findViewById(R.id.list_end_item_cwtype_layer);

		holder.mScoreTextView.setTypeface(mTypeface);
		holder.mRankTextView.setTypeface(mTypeface);
		view.setTag(holder);
		return view;
	}
	
	
	private void dealWithEnd(EndViewHolder holder,StudentHomeworkDataInfo dataInfo){

		holder.mCWTypeLayout.removeAllViews();
		String[] subCWTypes = dataInfo.getCWType().split("\\,");
		for (String cw : subCWTypes) {
			addTypeToLayout(holder.mCWTypeLayout, getCwTypeDrawableId(cw));
		}
		holder.mHWTextView.setText(dataInfo.getHomeworkTitle());
		holder.mScoreTextView.setText(Integer.toString(dataInfo.getMyscore()));
		int order = dataInfo.getScoreOrder();
		String rankStr = "--";
		// A rank of zero or below is shown as "--" instead of a number.
		if(order > 0){
			rankStr = Integer.toString(order);
		}
		holder.mRankTextView.setText(rankStr);	
	}

	// Maps a courseware type code to the matching small type sign icon.
	private int getCwTypeDrawableId(String cw) {
		int type;
		// Codes outside the listed cases fall to index 0, and every index produced lies in 0..7,
		// within the eight-entry icon array.
		switch (Integer.parseInt(cw)) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			type = 3;
			break;
		case 6:
		case 20:
		case 21:
		case 22:
			type = 2;
			break;
		case 9:
			type = 5;
			break;
		case 10:
			type = 6;
			break;
		case 11:
		case 12:
		case 14:
		case 15:
		case 17:
		case 19:
			type = 4;
			break;
		case 13:
		case 16:
		case 18:
			type = 1;
			break;
		case 23:
			type = 7;
			break;
		default:
			type = 0;
		}
		return TaskCenterListConst.CW_TYPE_SIGN_SMALL_DRAWABLE[type];
	}

	
	/**
	 * Appends the icon, 18 wide, then a blank spacer, 8 wide, both passed through dip2px, so each
	 * code takes 26 units; three codes take 78, including a trailing spacer.
	 */
	private void addTypeToLayout(LinearLayout layout, int typeDrawableId) {

		ImageView typeView = new ImageView(mContext);
		typeView.setBackgroundResource(typeDrawableId);
		AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(DensityUtil.dip2px(mContext, 18),
				AbsListView.LayoutParams.WRAP_CONTENT);
		typeView.setLayoutParams(lParams);
		layout.addView(typeView);
		
		ImageView emptyView = new ImageView(mContext);
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 8),LinearLayout.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(lParams1);
		layout.addView(emptyView);
	}

	@SuppressLint("SimpleDateFormat")
	private long calcExpirationDays(String endTime){
		
		long days = 0;
		// The pattern has no zone field, so the text is read in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
		Date now = new Date(); 
		java.util.Date end;
		try {
			end = df.parse(endTime);
			long dt = end.getTime() - now.getTime();
			
			// For a past deadline, one day minus one millisecond is subtracted, because integer
			// division truncates toward zero and would otherwise round overdue spans up.
			if(dt < 0){
				dt -= 86399999;  //-23:59:59
			}
			// Worked values: 2 h ahead gives 0+1=1, and 30 h ahead gives 1+1=2; 1 h past gives
			// -89,999,999/86,400,000=-1, so 0; 25 h past gives -176,399,999/86,400,000=-2, so -1.
			days = dt / 86400000 + 1;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, days stays 0, which dealWithReady treats as the emergency case.
		return days;
	}

	private StateListDrawable createStateListDrawable(Drawable nor, Drawable dwn) {
		StateListDrawable sd = new StateListDrawable();
		// The pressed entry must come first because the first matching state set wins, and the
		// empty set added next matches every state.
		sd.addState(new int[] { android.R.attr.state_pressed }, dwn);
		sd.addState(new int[] {}, nor);
		return sd;
	}

	private Drawable createBitmapDrawableRepeatX(int id) {
		Resources res = mContext.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		BitmapDrawable d = new BitmapDrawable(res, bitmap);
		// Repeating on X tiles the bitmap across the row width.
		d.setTileModeX(Shader.TileMode.REPEAT);
		return d;
	}

	/**
	 * Caches a pending row's child views so that binding skips repeated findViewById lookups.
	 */
	private class ReadyViewHolder {
		public View mView;
		public TextView mShowDaysView;
		public TextView mHWTitleView;
		public LinearLayout mCWTypeLayout;
		public ImageView mHaveOrRemainView;
	}

	private class DoneViewHolder {
		public View mView;
		public TextView mHWTitleView;
		public TextView mScoreView;
		public LinearLayout mCWTypeLayout;
	}

	/**
	 * Keeps no root view, since the ended row's background is fixed at inflation.
	 */
	private class EndViewHolder {
		public TextView mHWTextView;
		public TextView mScoreTextView;
		public TextView mRankTextView;
		public LinearLayout mCWTypeLayout;
	}

}
