/*
 * Builds and drives the shared screen of an exercise activity: the constructor installs the base
 * layout, shows the step image, inflates the given content layout into the content container, then
 * sets up the title, return button, downloading indicator and score animation. The title area
 * switches among three views according to the answer state in the exercise data, so
 * updateTitleText has to be called again whenever that state, the score or the elapsed seconds
 * change. Downloading, uploading and score feedback are separate show, hide and start calls that
 * callers make as their own work progresses, each looking its views up by id in the activity.
 */
package com.dalsarex.exercise;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.UI;

/**
 * 练习的基本UI
 */
public class ExerciseUI {
	
	/** 练习数据 */
	private final ExerciseData data;
	
	/** \cond */
	/** activity */
	protected final ExerciseActivity activity;
	/** 分数动画 */
	private ScoreAnimation scoreAnimation;
	/** \endcond */
	/**
	 * 完成分数相关
	 */
	public ScoreUI scoreui;
	
	/**
	 * 构造函数
	 * @param _activity activity
	 * @param _data 练习数据
	 * @param studyStepInfoDrawableId 图片资源ID
	 * @param exerciseContentLayoutId 布局文件ID
	 */
	public ExerciseUI(ExerciseActivity _activity, ExerciseData _data, int studyStepInfoDrawableId, int exerciseContentLayoutId) {
		activity = _activity;
		data = _data;
		// setContentView must come first, since every later findViewById in this class searches
		// the layout it installs.
		activity.setContentView(R.layout.activity_exercise);
		// study step info
		ImageView iv = (ImageView)activity.findViewById(R.id.study_step_info);
		iv.setImageResource(studyStepInfoDrawableId);
		// exercise content
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent, so the root's layout attributes from the XML are not applied;
		// addView then gives it the container's default layout params.
		View v = inflater.inflate(exerciseContentLayoutId, null);
		ViewGroup vg = (ViewGroup)activity.findViewById(R.id.exercise_content);
		vg.addView(v);

		initTitleText();
		UI.setOnClickListener(activity, R.id.btn_return, activity);
		// The loading animation runs from the moment the screen is built until
		// hideDownloadingIndicator, which onDownloadCompleted calls.
		showDownloadingIndicator();
		initScoreAnimation();
		scoreui = new ScoreUI (_activity);
	}
	
	/** 按钮使能
	 * @param id  按钮资源ID
	 * @param enabled 使能标志 */
	public void setButtonEnabled(int id, boolean enabled) {
		// The id must name a Button in the current layout; any other view type fails the cast.
		Button btn = (Button)activity.findViewById(id);
		btn.setEnabled(enabled);
	}
	
	/** 初始化标题
	 */
	private void initTitleText() {
		// One typeface is shared by the three title fields; updateTitleText then fills them from
		// the current answer state.
		Typeface tf = AppAssets.getInstance().getTypeface("Impact");
		UI.setTypeface(activity, R.id.title_progress, tf);
		UI.setTypeface(activity, R.id.title_done_score, tf);
		UI.setTypeface(activity, R.id.title_done_time, tf);

		updateTitleText();
	}
	
	/**
	 * 更新标题
	 */
	public void updateTitleText() {
		// ANSWER_STATE_NO shows the type name. ANSWER_STATE_PROGRESS shows the elapsed time. Any
		// other value shows both the score and the time.
		switch (data.answerState) {
		case ExerciseData.ANSWER_STATE_NO:
			UI.hide(activity, R.id.title_progress);
			UI.hide(activity, R.id.title_done);
			UI.show(activity, R.id.title_noprogress);
			UI.setText(activity, R.id.title_noprogress, data.ci.getCwsubTypename());
			break;
		case ExerciseData.ANSWER_STATE_PROGRESS:
			UI.hide(activity, R.id.title_noprogress);
			UI.hide(activity, R.id.title_done);
			UI.show(activity, R.id.title_progress);
			String sTimeText = formatTimeString(data.ci.getCwSecond());
			UI.setText(activity, R.id.title_progress, sTimeText);
			break;
		default:
			UI.hide(activity, R.id.title_noprogress);
			UI.hide(activity, R.id.title_progress);
			UI.show(activity, R.id.title_done);
			String sScoreText = String.valueOf(data.ci.getCwScore());
			UI.setText(activity, R.id.title_done_score, sScoreText);
			sTimeText = formatTimeString(data.ci.getCwSecond());
			UI.setText(activity, R.id.title_done_time, sTimeText);
			break;
		}
	}

	/**
	 * 时间格式转字符串
	 * @param time 时间（秒）
	 * @return 格式化后字符串
	 */
	protected static String formatTimeString(int time) {
		// For 3725 seconds: hh = 1, mm = 3725 % 3600 / 60 = 2, ss = 5, giving "1:02:05"; for 125
		// seconds hh is 0, so the hour is dropped and the result is "02:05".
		int hh = time / 3600;
		int mm = time % 3600 / 60;
		int ss = time % 60;
		return (hh > 0) ? 
				String.format("%d:%02d:%02d", hh, mm, ss) :
				String.format("%02d:%02d", mm, ss);
	}

	/**
	 * 图片动画或隐藏
	 * @param imageViewId 图片ID
	 * @param show 是否显示
	 */
	private void showOrHideImageAnimation(int imageViewId, boolean show) {
		ImageView iv = (ImageView)activity.findViewById(imageViewId);
		// The cast needs the view's image drawable to be an AnimationDrawable; hiding also stops
		// it so the frames stop cycling while the view is hidden.
		AnimationDrawable anim = (AnimationDrawable)iv.getDrawable();
		if (show) {
			UI.show(iv);
			anim.start();
		} else {
			UI.hide(iv);
			anim.stop();
		}
	}
	/**
	 * 背景动画或隐藏
	 * @param imageViewId 背景ID
	 * @param show 是否显示
	 */
	private void showOrHideImageAnimationBackground(int imageViewId, boolean show) {
		ImageView iv = (ImageView)activity.findViewById(imageViewId);
		// Same as showOrHideImageAnimation, but the frames live in the view's background rather
		// than its image.
		AnimationDrawable anim = (AnimationDrawable)iv.getBackground();
		if (show) {
			UI.show(iv);
			anim.start();
		} else {
			UI.hide(iv);
			anim.stop();
		}
	}
	/**
	 * 显示下载动画
	 */
	public void showDownloadingIndicator() {
		showOrHideImageAnimationBackground(R.id.loadingview, true);
	}
	/**
	 * 隐藏下载动画
	 */
	public void hideDownloadingIndicator() {
		showOrHideImageAnimationBackground(R.id.loadingview, false);
		// The downloading layer is also passed to UI.gone, and showDownloadingIndicator touches
		// only the spinner, so nothing in this class brings the layer back.
		UI.gone(activity, R.id.downloading_layer);
	}
	/**
	 * 设置下载加载条最大值
	 * @param max 最大值
	 */
	public void setDownloadingProgressBarMax(int max) {
		// The max and progress setters act on the same bar; progress is measured against the last
		// max set, so max 8 with progress 2 fills a quarter.
		ProgressBar pbar = (ProgressBar)activity.findViewById(R.id.loading_progress);
		pbar.setMax(max);
	}
	/**
	 * 设置下载加载条进度
	 * @param progress 当前进度
	 */
	public void setDownloadingProgressBarProgress(int progress) {
		ProgressBar pbar = (ProgressBar)activity.findViewById(R.id.loading_progress);
		pbar.setProgress(progress);
	}
	/**
	 * 显示上传动画
	 */
	public void showUploadingIndicator() {
		showOrHideImageAnimation(R.id.uploading, true);
	}
	/**
	 * 隐藏上传动画
	 */
	public void hideUploadingIndicator() {
		showOrHideImageAnimation(R.id.uploading, false);
	}
	/**
	 * 显示上传中提示
	 */
	public void showUploadingSign() {
		// The view is shown first because the fade's end hides it; a view keeps its Animation
		// after it ends, so later calls reset and replay the same fade instead of building a new
		// one.
		UI.show(activity, R.id.uploading_tips);
		ImageView iv = (ImageView)activity.findViewById(R.id.uploading_tips);
		Animation anim = iv.getAnimation();
		if (anim == null) {
			anim = createUploadingTipsAnimation();
			iv.setAnimation(anim);
			anim.start();
		} else {
			anim.reset();
			anim.start();
		}
	}
	private AlphaAnimation createUploadingTipsAnimation() {
		// Fades from opaque to transparent over 3000 ms, then hides the tips view so it does not
		// snap back to full opacity.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);  
		aa.setDuration(3000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				UI.hide(activity, R.id.uploading_tips);
			}
		});
		return aa;
	}
	/**
	 * 下载完成
	 * @param downloadSuccess 是否下载成功
	 */
	public void onDownloadCompleted(boolean downloadSuccess) {
		hideDownloadingIndicator();
	}
	/**
	 * 初始化分数动画
	 */
	private void initScoreAnimation() {
		// Created once here; setScoreAnimationListener and startScoreAnimation both use this
		// object, so they only work once the constructor has run.
		scoreAnimation = new ScoreAnimation(activity, AppAssets.getInstance().getTypeface("Impact"));
	}
	/**
	 * 设置分数动画监听器
	 * @param animationListener 动画监听器
	 */
	public void setScoreAnimationListener(Animation.AnimationListener animationListener) {
		scoreAnimation.setAnimationListener(animationListener);
	}
	/**
	 * 启动分数动画
	 * @param score 分数
	 */
	public void startScoreAnimation(int score) {
		scoreAnimation.startScoreAnimation(score);
	}

}
