/*
 * Builds and refreshes one exercise row in the homework screen's exercise list. create inflates
 * the row layout, sets the view id and click listener, fills the icon, name, question count, score
 * and time, then applies the background. onExerciseStateUpdated later rewrites only the score and
 * time on that same row, and setBackground swaps the background when the homework state changes.
 * Time text comes from HomeworkProgressView.makeCompletedTimeString, so the rows and the progress
 * panel format durations the same way.
 */
package com.dalsarex.student.homework;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.CourseItemVo;

public class ExerciseListItemView
{

	public static View create(Activity activity,
							  CourseItemVo ci,
							  StateListDrawable stateListDrawable,
							  int itemId,
							  Typeface textFacetypeTextViewsTypeface, 
							  View.OnClickListener onClickListener)
	{
		View listItem = activity.getLayoutInflater().inflate(
				R.layout.student_homework_exercise_list_item, null);
		// The caller passes the row's list index here, and ExerciseListView later finds the row
		// again with findViewById(index), so the id must be unique among the list's rows.
		listItem.setId(itemId);
		listItem.setOnClickListener(onClickListener);
		
		((ImageView) listItem.findViewById(R.id.student_homework_exercise_icon)).setImageResource(getSubTypeSignDrawableId(ci.getCwsubTypeid()));
		
		UI.setText(listItem, R.id.student_homework_exercise_name,ci.getCwsubTypename());
		
		UI.setText(listItem, R.id.student_homework_exercise_question_count, Integer.toString(ci.getItemCount())+"题");
		
		UI.setTypeface(listItem, R.id.student_homework_exercise_score,textFacetypeTextViewsTypeface);
		
		setScore(listItem, ci);
		
		setTime(listItem, ci);
		
		listItem.setBackgroundDrawable(stateListDrawable);
		
		return listItem;
	}

	/**
	 * Maps a sub-type id to an icon, and several ids share one drawable; for example 1, 2, 3, 4,
	 * 5, 7 and 8 all give type_sign_mid_03. Any id not listed, including 0 and negatives, falls to
	 * type_sign_mid_00.
	 */
	private static int getSubTypeSignDrawableId(int CwsubTypeid) {
		switch (CwsubTypeid) {
		case 11:
			return R.drawable.type_sign_mid_04;
		case 6:
			return R.drawable.type_sign_mid_02;
		case 10:
			return R.drawable.type_sign_mid_06;
		case 16:
			return R.drawable.type_sign_mid_01;
		case 9:
			return R.drawable.type_sign_mid_05;
		case 20:	
			return R.drawable.type_sign_mid_02;
		case 23:
			return R.drawable.type_sign_mid_07;
		case 22:
		case 21:
			return R.drawable.type_sign_mid_02;
		case 2:
		case 7:
			return R.drawable.type_sign_mid_03;
		case 15:
			return R.drawable.type_sign_mid_04;

		// Case 12 has no return and falls through to case 17, so id 12 also shows
		// type_sign_mid_04.
		case 12:

		case 17:
			return R.drawable.type_sign_mid_04;
		case 13:
			return R.drawable.type_sign_mid_01;
		case 18:
			return R.drawable.type_sign_mid_01;

		case 14:
			return R.drawable.type_sign_mid_04;
		case 5:
			return R.drawable.type_sign_mid_03;
		case 19:
			return R.drawable.type_sign_mid_04;
		case 3:
			return R.drawable.type_sign_mid_03;
		case 4:
			return R.drawable.type_sign_mid_03;
		case 1:
			return R.drawable.type_sign_mid_03;
		case 8:
			return R.drawable.type_sign_mid_03;

		default:
			return R.drawable.type_sign_mid_00;
		}
	}

	private static void setTime(View listItem, CourseItemVo ci) {
		// Duration goes through the shared formatter, for example 75 seconds shows "1分15秒" and 0
		// or less shows "---".
		UI.setText(listItem, R.id.student_homework_exercise_time, HomeworkProgressView.makeCompletedTimeString(ci.getCwSecond()));
	}

	private static void setScore(View listItem, CourseItemVo ci) {
		UI.setText(listItem, R.id.student_homework_exercise_score, makeExerciseScoreString(ci.getCwScore()));
	}

	/**
	 * Any negative score shows "---", while 0 and above print the number, so a score of 0 shows
	 * "0".
	 */
	private static String makeExerciseScoreString(int cwScore) {
		return cwScore < 0 ? "---" : Integer.toString(cwScore);
	}

	/**
	 * Only time and score are rewritten, so the icon, name and question count keep the values set
	 * in create.
	 */
	public static void onExerciseStateUpdated(View listItem, CourseItemVo ci) {
		setTime(listItem, ci);
		setScore(listItem, ci);
	}
	
	public static void setBackground(View listItem, StateListDrawable stateListDrawable)
	{
		listItem.setBackgroundDrawable(stateListDrawable);
	}

}
