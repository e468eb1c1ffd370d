/*
 * Fills the homework screen's title bar with the title, publisher and class, and sets its
 * background images by homework state. The constructor writes the texts once and then sets the
 * background. onHomeworkStateChanged redraws only the background, so the texts keep their first
 * values.
 */
package com.dalsarex.student.homework;

import android.app.Activity;
import android.widget.ImageView;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.StudentHomeworkDataInfo;

public class HomeworkTitleView
{
	private final Activity activity;

	public HomeworkTitleView(Activity activity, StudentHomeworkDataInfo homeworkDataInfo, int homeworkState)
	{
		this.activity = activity;
		
		initTitleTexts(homeworkDataInfo);
		
		updateTitleBackground(homeworkState);
	}


	private void initTitleTexts(StudentHomeworkDataInfo homeworkDataInfo)
	{
		UI.setText(activity, R.id.student_homework_title, homeworkDataInfo.getHomeworkTitle());
		
		// Publisher and class are joined into one line with fixed spacing; string concatenation
		// turns a null name into the text "null".
		UI.setText(activity, R.id.student_homework_publishername_and_classname, "老师："+ homeworkDataInfo.getPublisherName()+"        班级："+homeworkDataInfo.getOrgName());
	}

	/**
	 * Indexed by homework state in the same bad, emergency, end, good, late, ready order as the
	 * exercise row backgrounds.
	 */
	private final static int[] 	titleBgFirstDrawables = { R.drawable.bad_tile_bg_first, 
															R.drawable.emergency_tile_bg_first, 
															R.drawable.end_tile_bg_first, 
															R.drawable.good_tile_bg_first, 
															R.drawable.late_tile_bg_first, 
															R.drawable.ready_tile_bg_first };

	private final static int[] 	titleBgPartDrawables = { R.drawable.bad_tile_bg_part, 
															R.drawable.emergency_tile_bg_part,
															R.drawable.end_tile_bg_part, 
															R.drawable.good_tile_bg_part, 
															R.drawable.late_tile_bg_part, 
															R.drawable.ready_tile_bg_part };

	private void updateTitleBackground(int homeworkState)
	{
		ImageView firstImageView = (ImageView) activity.findViewById(R.id.imageview_student_homework_title_bg_first);
		
		// A homeworkState outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
		firstImageView.setBackgroundResource(titleBgFirstDrawables[homeworkState]);
		
		ImageView restImageView = (ImageView) activity.findViewById(R.id.imageview_student_homework_title_bg_part);
		
		// The part image gets a drawable built by UI.createBitmapDrawableRepeatX instead of a
		// plain resource background.
		restImageView.setBackgroundDrawable(UI.createBitmapDrawableRepeatX(activity, titleBgPartDrawables[homeworkState]));		
	}

	public void onHomeworkStateChanged(int newHomeworkState)
	{
		updateTitleBackground(newHomeworkState);
	}
	
	
}
