/*
 * Fills the activity's exercise list container with one row per course item and keeps those rows
 * in step with later changes. The constructor adds the rows in list order with view ids 0 to
 * count-1. onExerciseStateChanged and onHomeworkStateChanged find rows again by those ids. Row
 * backgrounds are picked by homework state from two parallel arrays ordered bad, emergency, end,
 * good, late, ready, so the state must be 0 to 5.
 */
package com.dalsarex.student.homework;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.CourseItemVo;

import java.util.List;

public class ExerciseListView
{
	/**
	 * Normal backgrounds indexed by homework state; the order must match exerciseListItemBgDwns
	 * and the state-indexed arrays in the title and progress views.
	 */
	private final static int[] exerciseListItemBgNors = { R.drawable.list_qustion_item_bad_bg_nor, 			//做错
															R.drawable.list_qustion_item_emergency_bg_nor, //紧急做作业
															R.drawable.list_qustion_item_end_bg_nor,		//作业截止
															R.drawable.list_qustion_item_good_bg_nor,		//完成
															R.drawable.list_qustion_item_late_bg_nor,		//迟到
															R.drawable.list_qustion_item_ready_bg_nor};		//准备开始
																					
	private final static int[] exerciseListItemBgDwns = { R.drawable.list_qustion_item_bad_bg_dwn, 		//做错
															R.drawable.list_qustion_item_emergency_bg_dwn, 	//紧急做作业
															R.drawable.list_qustion_item_end_bg_dwn,		//作业截止
															R.drawable.list_qustion_item_good_bg_dwn,		//完成
															R.drawable.list_qustion_item_late_bg_dwn,		//迟到
															R.drawable.list_qustion_item_ready_bg_dwn};		//准备开始
														
	private final Activity activity;
	/**
	 * Fixed at construction, so onHomeworkStateChanged revisits only the rows created then, ids 0
	 * to count-1.
	 */
	private final int count;

	public ExerciseListView(Activity activity, 
							int homeworkState,
							List<CourseItemVo> listCourseItemInfoVo,
							Typeface courseItemFacetypeTextViewsTypeface, 
							View.OnClickListener onClickListener)
	{
		this.activity = activity;
		
		this.count = listCourseItemInfoVo.size();
		
		ViewGroup listView = getListView();
		
		for (int i=0; i<count; ++i)
		{
			CourseItemVo ci = listCourseItemInfoVo.get(i);
			
			// A fresh drawable is built for each row instead of reusing one, so no two rows share
			// a drawable object.
			StateListDrawable stateListDrawable = createItemBackground(homeworkState);
			
			// Passing i as the item id ties each row's view id to its position in
			// listCourseItemInfoVo.
			View listItem = ExerciseListItemView.create(activity, ci, stateListDrawable, i, courseItemFacetypeTextViewsTypeface, onClickListener);
			
			listView.addView(listItem);
		}
	}

	private ViewGroup getListView()
	{
		return (ViewGroup) activity.findViewById(R.id.student_homework_exercise_list);
	}
	
	private StateListDrawable createItemBackground(int homeworkState)
	{
		// A homeworkState outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
		Drawable nor = UI.createBitmapDrawableRepeatX(activity, exerciseListItemBgNors[homeworkState]);
		
		Drawable dwn = UI.createBitmapDrawableRepeatX(activity, exerciseListItemBgDwns[homeworkState]);
		
		return UI.createStateListDrawable(nor, dwn);
	}

	public void onExerciseStateChanged(CourseItemVo ci, int itemIndex)
	{
		ViewGroup listView = getListView();
		
		// itemIndex must be a row's list position from construction; for any other value
		// findViewById returns null.
		View listItem = listView.findViewById(itemIndex);
		
		ExerciseListItemView.onExerciseStateUpdated(listItem, ci);
	}

	public void onHomeworkStateChanged(int newHomeworkState)
	{
		ViewGroup listView = getListView();
		
		for (int i=0; i<count; ++i)
		{
			// Each row gets a new background built for the new state; the row texts are left
			// unchanged.
			View listItem = listView.findViewById(i);
			
			StateListDrawable stateListDrawable = createItemBackground(newHomeworkState);
			
			ExerciseListItemView.setBackground(listItem, stateListDrawable);
		}		
	}

	
}
