/*
 * Drives a bottom menu of two buttons on the host activity. It tracks which one is selected and
 * reports switches to a listener. When a broadcast says a module's list has left its top, it swaps
 * that module's icon for a back-to-top icon. The constructor finds the buttons and registers the
 * receiver, so destroy() has to be called to unregister it.
 */
package com.dalsarex.student;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.dalsarex.R;

import java.util.ArrayList;
import java.util.List;

public class StudentMenuSwitchBtns implements View.OnClickListener {

	//-----------------------常量 static final--------------------------
	public static final String BROADCAST_LIST_NO_TOP = "com.dalsarex.BROADCAST_LIST_NO_TOP"; 
	
	/**
	 * Array position is the button index used throughout. It must stay aligned with
	 * MENU_BTNS_DRAWABLES, mBackToTopFlags and the STUDENT_BTN constants.
	 */
	private static final int[] MENU_BTNS_VIEW_IDS = {
			R.id.student_menu_btn_taskcenter,
			R.id.student_menu_btn_usercenter
		};

	private static final int[] MENU_BTNS_DRAWABLES = {
			R.drawable.select_student_menu_taskcenter,
			R.drawable.select_student_menu_usercenter
	};
	
	public static final int STUDENT_BTN_TASKCENTER = 0; 
	public static final int STUDENT_BTN__USERCENTER = 1;
	
	//-----------------------成员属性---------------------------
	private Activity mActivity;
	private OnSwitchMenuBtnListener mSwitchMenuBtnListener;  //切换功能模块接口
	/**
	 * Set per index by the broadcast. When true, tapping the already selected button scrolls its
	 * list back to the top.
	 */
	private boolean[] mBackToTopFlags = new boolean[2];  //表示列表是否需要会到顶部的标志
	private List<View> mMenuBtns = new ArrayList<View>();  //按钮列表
	private int mCheckId = 0;  //表示默认选中的按钮
	private Resources mRes;  //表示资源
	private MyReceiver receiver = null;  //表示广播接收者
	
	//-------------------------构造函数--------------------------
	/**
	 * 构造函数
	 * @param activity 主界面
	 */
	public StudentMenuSwitchBtns(Activity activity, OnSwitchMenuBtnListener menuListener) {
		mActivity = activity;
		mSwitchMenuBtnListener = menuListener;
		mRes = mActivity.getResources();
		init();
		registerReceiverBroadcast();
	}
	
	/**
	 * 替换图标
	 * @param position  按钮的位置
	 * @param drawableId 图片的ID 
	 */
	private void replaceBackground(int position, int drawableId) {
		Drawable backTopDrawable = mRes.getDrawable(drawableId);
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
		// is used.
		backTopDrawable.setBounds(0, 0, backTopDrawable.getMinimumWidth(), backTopDrawable.getMinimumHeight());
		Button menuBtn = (Button)mMenuBtns.get(position);
		menuBtn.setCompoundDrawables(null, null, null, backTopDrawable);
	}
	
	/**
     * 初始化控件
     */
    private void init() {
	    for (int i = 0; i < MENU_BTNS_VIEW_IDS.length; i++) {
	    	ViewHolder vh= new ViewHolder();
	    	View view = mActivity.findViewById(MENU_BTNS_VIEW_IDS[i]);
	    	vh.mCheckId = i;
	    	vh.mView = view;
	    	view.setOnClickListener(this);
	    	// The tag lets onClick map the clicked view straight to its index.
	    	view.setTag(vh);
	    	mMenuBtns.add(view);
	    }
	    // Index 0, task center, starts selected.
	    mMenuBtns.get(mCheckId).setSelected(true);
    }
    
    /**
     * 注册广播
     */
	private void registerReceiverBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_LIST_NO_TOP);
		receiver = new MyReceiver();
		mActivity.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 设置切换过来的列表
     * @param item 选中的列表
     */
    public void setCurrentItem(int item) {
    	// Unlike onClick, this neither notifies the listener nor updates icons. item must be 0 or
    	// 1.
    	if(item != mCheckId) {
	    	mMenuBtns.get(mCheckId).setSelected(false);
	    	mMenuBtns.get(item).setSelected(true);
	    	mCheckId = item;
    	}
    }

	/**
	 * 处理按钮点击
	 */
    @Override
	public void onClick (View v) {
		ViewHolder vh = (ViewHolder) v.getTag();
		if (vh.mCheckId != mCheckId) {
			mMenuBtns.get(mCheckId).setSelected(false);
			vh.mView.setSelected(true);
			mCheckId = vh.mCheckId;
			if (mSwitchMenuBtnListener != null) {
				mSwitchMenuBtnListener.switchStudentMenuBtn(mCheckId);
			}
			// Switching to a flagged module shows its back-to-top icon, and the loop below
			// restores the normal icons on every other button.
			if (mBackToTopFlags[mCheckId]) {
				replaceBackground(mCheckId, R.drawable.select_student_back_top_btn);
			}

			for (int i = 0; i < mBackToTopFlags.length; i++) {
				if (i != mCheckId) {
					replaceBackground(i, MENU_BTNS_DRAWABLES[i]);
				}
			}
		} else {
			// Tapping the selected button while it is flagged clears the flag, asks the listener
			// to scroll, and restores the normal icon.
			if (mBackToTopFlags[mCheckId]) {
				mBackToTopFlags[mCheckId] = false;
				mSwitchMenuBtnListener.listBackTop();
				replaceBackground(mCheckId, MENU_BTNS_DRAWABLES[mCheckId]);
			}
		}
	}
	
	public void destroy(){
		//反注册广播接收者
		mActivity.unregisterReceiver(receiver);
		mMenuBtns.clear(); 
		mSwitchMenuBtnListener = null;
	}
    
    
    //------------------------ViewHolder-----------------------
	private class ViewHolder {
		public View mView;
		public int mCheckId;
	}
	
	//---------------------一个内部接口---------------------------
	public interface OnSwitchMenuBtnListener {
		void switchStudentMenuBtn(int position);
		void listBackTop();
	}
	
	//------------------------内部类-----------------------
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(StudentMenuSwitchBtns.BROADCAST_LIST_NO_TOP)) {
				// A missing moduleId reads as -1 and is rejected by the range check, as is an
				// out-of-range value such as 2.
				int moduleId = intent.getIntExtra("moduleId", -1);
				if (moduleId < 0 || moduleId >= mBackToTopFlags.length) {
					return;
				}
				mBackToTopFlags[moduleId] = intent.getBooleanExtra("backToTop", false);
				// Only the selected module's icon changes at once. Flags for other modules take
				// effect when the user switches to them in onClick.
				if(moduleId == mCheckId){
					if (mBackToTopFlags[moduleId]) {
						replaceBackground(moduleId, R.drawable.select_student_back_top_btn);
					} else {
						replaceBackground(moduleId, MENU_BTNS_DRAWABLES[moduleId]);
					}
				}
			}
		}
	}
}
