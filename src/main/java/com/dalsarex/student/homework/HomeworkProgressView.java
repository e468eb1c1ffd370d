/*
 * Drives the homework screen's progress panel from the homework state index. The constructor sets
 * typefaces, then shows or hides panel sections per state from progressViewShowFlags, then writes
 * the dates, completion percentage, time, score and rank texts. lateInit adds the
 * completed-exercise count and the submit date once a HomeworkVo is available.
 * onHomeworkStateChanged reruns visibility, texts and lateInit with data fetched from the
 * DataManager singleton, while onExerciseStateChanged refreshes only the count text.
 */
package com.dalsarex.student.homework;

import android.app.Activity;
import android.graphics.Typeface;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoHelper;
import com.dalsarex.data.StudentHomeworkDataInfo;

public class HomeworkProgressView
{
	private final Activity activity;
	
	/**
	 * Views that get the constructor's text typeface.
	 */
	private final static int[] progressArialFacetypeTextViewIds = { R.id.info_progress_release_date, 
																	R.id.info_progress_done_date, 
																	R.id.info_progress_rank_date,
																	R.id.info_progress_ranked_date,																	
																};
	
	/**
	 * Views that get the numeric typeface, mostly numbers and their signs.
	 */
	private final static int[] progressImpactFacetypeTextViewIds = { 	R.id.info_progress_release_percent_number, 
																		R.id.info_progress_release_percent_sign,
																		R.id.info_progress_done_score_number,
																		R.id.info_progress_rank_days_number, 
																		R.id.info_progress_ranked_sign,
																		R.id.info_progress_ranked_number };
	
	/**
	 * Sections toggled per state; entry i here is controlled by column i of each
	 * progressViewShowFlags row, so both must keep the same length and order.
	 */
	private final static int[] progressViewIds = { 	R.id.info_progress_done,//已完成作业 
													R.id.state_bad_challenge,//做错的题
													R.id.state_good_challenge,//已完成的题
													R.id.state_emergency_do_homework, 
													R.id.state_do_homework,
													R.id.info_progress_rank, 
													R.id.info_progress_ranked, 
													R.id.state_pay_homework,
													R.id.info_progress_end, 
													R.id.info_progress_ended };
	
	/**
	 * One row per homework state, in the same index order as the background drawable arrays; 1
	 * shows the view and 0 hides it. For example, row 1 (紧急作业) shows only
	 * state_emergency_do_homework, info_progress_rank and info_progress_end.
	 */
	private final static int[][] progressViewShowFlags = { { 1, 1, 0, 0, 0, 1, 0, 0, 1, 0 }, // 做错
															{ 0, 0, 0, 1, 0, 1, 0, 0, 1, 0 },	// 紧急作业
															{ 1, 0, 0, 0, 0, 0, 1, 0, 0, 1 },	// 作业结束
															{ 1, 0, 1, 0, 0, 1, 0, 0, 1, 0 },	// 完成作业
															{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 0 },	// 补做
															{ 0, 0, 0, 0, 1, 1, 0, 0, 1, 0 } };	// 未完成作业

	public HomeworkProgressView(Activity activity,
								Typeface textFacetypeTextViewsTypeface, 
								Typeface numericFacetypeTextViewsTypeface,
								StudentHomeworkDataInfo homeworkDataInfo,
								int homeworkState,
								long expirationDays)
	{
		this.activity = activity;
		
		setTypefaces(textFacetypeTextViewsTypeface, numericFacetypeTextViewsTypeface);
		
		setVisibilitys(homeworkState);
		
		setTexts(homeworkDataInfo, homeworkState, expirationDays);
	}

	private void setTypefaceForIds(Typeface textsTypeface, int[] ids)
	{
		for (int id : ids)
		{
			UI.setTypeface(activity, id, textsTypeface);
		}
	}
	
	private void setTypefaces(Typeface arialTypeface, Typeface impactTypeface)
	{
		setTypefaceForIds(arialTypeface, progressArialFacetypeTextViewIds);
		
		setTypefaceForIds(impactTypeface, progressImpactFacetypeTextViewIds);
	}

	
	private void setVisibilitys(int state)
	{
		for (int i=0; i<progressViewIds.length;++i)
		{
			int id = progressViewIds[i];
			
			// Any value other than 1 hides the view, and homework states outside 0 to 5 throw when
			// the row is indexed.
			if (progressViewShowFlags[state][i]==1)
			{
				UI.show(activity, id);
			} else
			{
				UI.gone(activity, id);
			}
		}
	}


	private static String makeYearMonthDayString(String dateTimeString)
	{
		// ISO 8601 date-time: keep the date part before 'T'
		int T = dateTimeString.indexOf('T');
		
		// The input must contain 'T'; otherwise indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		return dateTimeString.substring(0, T);
	}

	/**
	 * Share of students who completed, as a whole percent truncated by integer division; for
	 * example 7 of 30 gives 700/30 = 23. A total of 0 or less returns "--" before any division.
	 */
	private String makeCompletedPercentNumberString(StudentHomeworkDataInfo homeworkDataInfo)
	{
		int count = homeworkDataInfo.getTotalstd();
		if (count<=0)
		{
			return "--";
		} else 
		{
			int completed = homeworkDataInfo.getCompleted();
			if(completed<=0)
			{
				return "0";
			} else
			{
				return Integer.toString(100*completed/count);
			}
		}
	}
	
	/**
	 * Formats a duration in seconds: 0 or less gives "---", 45 gives "45秒", and 75 gives 1 minute
	 * 15 seconds "1分15秒". From one hour up, seconds are dropped: 3725 gives min 62, hour 1, min 2,
	 * so "1时2分".
	 */
	public static String makeCompletedTimeString(int second)
	{
		if(second<=0)
		{
			return "---";
		} else if (second<60)
		{
			return second+"秒";
		} else if (second<(60*60))
		{
			int min = second / 60;
			int sec = second % 60;
			return min +"分"+sec+"秒";
		} else
		{
			int min = second / 60;
			int hour = min / 60;
			min = min % 60;
			return hour+"时"+min+"分";
		}
	}
	
	
	/**
	 * Texts are written whatever the visibility, so views hidden by setVisibilitys may still hold
	 * text. Time and score are filled only in the bad, good and end states.
	 */
	private void setTexts(StudentHomeworkDataInfo homeworkDataInfo, int homeworkState, long expirationDays)
	{
		UI.setText(activity, R.id.info_progress_release_date, makeYearMonthDayString(homeworkDataInfo.getCreateTime()));
		
		UI.setText(activity, R.id.info_progress_release_percent_number, makeCompletedPercentNumberString(homeworkDataInfo));
		
		// states in which the homework has been done and scored
		if((homeworkState==DataManager.HOMEWORK_STATE_BAD)
				||(homeworkState==DataManager.HOMEWORK_STATE_GOOD)
				||(homeworkState==DataManager.HOMEWORK_STATE_END))
		{			
			UI.setText(activity, R.id.info_progress_done_time,  "用时"+makeCompletedTimeString(homeworkDataInfo.getMyseconds())+"，得分");
			
			UI.setText(activity, R.id.info_progress_done_score_number, Integer.toString(homeworkDataInfo.getMyscore()));
		}
		
		// 作业结束, 补做: the ranking is already known
		if((homeworkState==DataManager.HOMEWORK_STATE_END)
				||(homeworkState==DataManager.HOMEWORK_STATE_LATE))
		{
			UI.setText(activity, R.id.info_progress_ranked_date, makeYearMonthDayString(homeworkDataInfo.getEndTime()));
			int order = homeworkDataInfo.getScoreOrder();
			// A rank of 0 or less hides the rank sign and shows "N/A" instead of a number.
			if (order>0)
			{
				UI.show(activity, R.id.info_progress_ranked_sign);
				UI.setText(activity, R.id.info_progress_ranked_number, Integer.toString(homeworkDataInfo.getScoreOrder()));
			} else
			{
				UI.gone(activity, R.id.info_progress_ranked_sign);
				UI.setText(activity, R.id.info_progress_ranked_number, "N/A");
			}
		} else 
		{
			// All other states, including bad and good, show the end date and the days left until
			// expiration.
			UI.setText(activity, R.id.info_progress_rank_date, makeYearMonthDayString(homeworkDataInfo.getEndTime()));

			UI.setText(activity, R.id.info_progress_rank_days_number, Long.toString(expirationDays));
		}
	}
	
	private void setDoneDate(String submitTime)
	{
		// The submit time is written as given, not cut to the date part like the release and end
		// dates.
		UI.setText(activity, R.id.info_progress_done_date, submitTime);
	}

	/**
	 * Called after construction, since it needs a HomeworkVo that the constructor does not
	 * receive. The count text is written only in some states, but the done date is always set.
	 */
	public void lateInit(int homeworkState, HomeworkVo homeworkVo)
	{
		setCompletedExerciseCountText(homeworkState, homeworkVo);

		setDoneDate(homeworkVo.getSubmitTime());
	}


	private static String makeCompletedCountString(HomeworkVo homeworkVo)
	{
		int exerciseCount = HomeworkVoHelper.getExerciseCount(homeworkVo);
		
		int completedExerciseCount = HomeworkVoHelper.getCompletedExerciseCount(homeworkVo);
		
		// For example, 5 exercises with 3 completed gives "已完成5项中的3项".
		return "已完成"+exerciseCount+"项中的"+completedExerciseCount+"项";
	}

	private void setCompletedExerciseCountText(int homeworkState,
			HomeworkVo homeworkVo) 
	{
		// Only the ready, emergency and late states have a completed-count text. Other states
		// leave these views untouched.
		if(homeworkState==DataManager.HOMEWORK_STATE_READY)
		{
			UI.setText(activity, R.id.state_do_homework_text, makeCompletedCountString(homeworkVo));
		} else if (homeworkState==DataManager.HOMEWORK_STATE_EMERGENCY)
		{
			UI.setText(activity, R.id.state_emergency_do_homework_text, makeCompletedCountString(homeworkVo));
		} else if (homeworkState==DataManager.HOMEWORK_STATE_LATE)
		{
			UI.setText(activity, R.id.state_pay_homework_text, makeCompletedCountString(homeworkVo));
		}
	}

	public void onExerciseStateChanged(int homeworkState, HomeworkVo homeworkVo)
	{
		setCompletedExerciseCountText(homeworkState, homeworkVo);
	}

	/**
	 * Rebuilds the panel from DataManager data rather than arguments; typefaces are not reset
	 * because they do not depend on state.
	 */
	public void onHomeworkStateChanged(int newHomeworkState)
	{
		StudentHomeworkDataInfo homeworkDataInfo =  DataManager.getInstance().getHomeworkInfo();
		long expirationDays = DataManager.getInstance().getExpirationDays();
		setVisibilitys(newHomeworkState);
		setTexts(homeworkDataInfo, newHomeworkState, expirationDays);
		
		HomeworkVo homeworkVo = DataManager.getInstance().getHomeworkVo();
		lateInit(newHomeworkState, homeworkVo);
		
	}
}
