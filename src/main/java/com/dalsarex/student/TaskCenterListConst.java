/*
 * Holds the shared sizes and drawable tables for the task center lists: row and header heights,
 * image size levels, empty-state pictures for each list state, and the small courseware type
 * icons.
 */
package com.dalsarex.student;

import com.dalsarex.R;

public class TaskCenterListConst {

	public static final int LIST_HEAD_MAX_H = 186;//正常状态下头部高度
	public static final int LIST_HEAD_MIN_H = 44;//收缩后头部高度
	public static final int LIST_ITEM_H = 90;//每个item的高度

	/**
	 * Five width/height pairs, the same count as each of the three empty-state picture arrays
	 * below.
	 */
	public static final int[][] LIST_NONE_ITEM_PIC_LEVEL = {
		{1600, 1024},
		{1200, 768},
		{800, 512},
		{600, 384},
		{400, 256},
	};//无任务时按比例显示图片

	public static final int[] LIST_NONE_DONE_PIC_DRAWABLE = {
		R.drawable.no_done_sign_01,
		R.drawable.no_done_sign_02,
		R.drawable.no_done_sign_03,
		R.drawable.no_done_sign_04,
		R.drawable.no_done_sign_05,
	};
	
	public static final int[] LIST_NONE_END_PIC_DRAWABLE = {
		R.drawable.no_end_sign_01,
		R.drawable.no_end_sign_02,
		R.drawable.no_end_sign_03,
		R.drawable.no_end_sign_04,
		R.drawable.no_end_sign_05,
	};
	
	public static final int[] LIST_NONE_READY_PIC_DRAWABLE = {
		R.drawable.no_ready_sign_01,
		R.drawable.no_ready_sign_02,
		R.drawable.no_ready_sign_03,
		R.drawable.no_ready_sign_04,
		R.drawable.no_ready_sign_05,
	};
	
	/**
	 * Indexed by the adapter's getCwTypeDrawableId, which yields 0 to 7, so this array must keep
	 * at least eight entries in that order.
	 */
	public static final int CW_TYPE_SIGN_SMALL_DRAWABLE[] = {
		R.drawable.type_sign_small_00,
		R.drawable.type_sign_small_01,
		R.drawable.type_sign_small_02,
		R.drawable.type_sign_small_03,
		R.drawable.type_sign_small_04,
		R.drawable.type_sign_small_05,
		R.drawable.type_sign_small_06,
		R.drawable.type_sign_small_07
	};
	
			  
}
