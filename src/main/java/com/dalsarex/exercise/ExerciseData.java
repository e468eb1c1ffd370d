/*
 * Tracks answer progress for the course item held by the DataManager singleton. The constructor
 * derives answerState from the item's score and time and copies it into DataManager. The other
 * methods answer upload and mode questions from that state and the homework settings.
 */
package com.dalsarex.exercise;

import android.util.Log;

import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;

public class ExerciseData {

	public static final int ANSWER_STATE_NO 	 = 0;	// 未开始
	public static final int ANSWER_STATE_PROGRESS = 1;	// 进行中
	public static final int ANSWER_STATE_DONE 	 = 2;	// 已完成
	
	private static final String TAG = ExerciseData.class.getSimpleName();
	
	/** 答题结果对象 */
	public final CourseItemVo ci;
	
	// 答题进度状态
	public int answerState = ANSWER_STATE_NO;
	
	private boolean retryMode;
	
	
	public ExerciseData() {
		ci = DataManager.getInstance().getCourseItemVo();
		
		updateAnswerState();
		// 同步到DataManager中
		DataManager.getInstance().setAnswerState(answerState);
	}
	
	public void updateAnswerState() {
		Log.v(TAG, "更新答题进度状态");
		
		// For example, score -1 with 30 seconds gives progress, and 0 seconds gives not started
		// whatever the score.
		if (ci.getCwScore() >= 0 && ci.getCwSecond() > 0) {
			if (isRetryMode()) {
				Log.v(TAG, "答题进度状态：未完成 (有总分，但处于重试模式)");
				answerState = ANSWER_STATE_PROGRESS;
			} else {
				Log.v(TAG, "答题进度状态：已完成");
				answerState = ANSWER_STATE_DONE;
			}
		} else if (ci.getCwSecond() > 0) {
			Log.v(TAG, "答题进度状态：未完成 (无总分，有做题时间)");
			answerState = ANSWER_STATE_PROGRESS;
		} else {
			Log.v(TAG, "答题进度状态：未开始 (无总分，无做题时间)");
			answerState = ANSWER_STATE_NO;
		}
	}
	
	public boolean canUploadAnswer() {
		// 作业状态 2 时不可再提交
		return (DataManager.getInstance().getHomeworkState() != DataManager.HOMEWORK_STATE_END);
	}
	
	public boolean isAnswerInited() {
		return (ci.getCwScoreId() >= 0);
	}
	
	public boolean canUploadRecord() {
		return (canUploadAnswer()
				&& DataManager.getInstance().getHomeworkVo().getVoiceUpload() == 1);
	}
	
	public boolean isChallengeMode() {
		return (answerState == ANSWER_STATE_DONE);
	}
	
	public boolean isRetryMode() {
		return retryMode;
	}
	
	/**
	 * Changing the mode does not recompute answerState; updateAnswerState has to run afterwards.
	 */
	public void setRetryMode(boolean _retryMode) {
		retryMode = _retryMode;
	}
}
