/*
 * Drives a blinking sign image that shows whether sound is playing or being recorded. Each start
 * call clears the sign's running animation, shows one of the two main buttons and hides the other,
 * sets the sign's image and starts a fresh endless fade on it; clearAnimation stops the blink.
 */
package com.dalsarex.exercise;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;

/**
 * 多媒体动画类
 */
public class MediaAnimation {

	private Activity activity;
	private ImageView signView;
	
	/**
	 * 构造函数
	 * @param activity activity
	 */
	public MediaAnimation(Activity activity) {
		this.activity = activity;
		signView = (ImageView)activity.findViewById(R.id.study_main_sign);
	}
	/**
	 * 开始播放动画
	 */
	public void startPlayingAnimation() {
		clearAnimation();
		UI.show(activity, R.id.btn_study_main);
		UI.hide(activity, R.id.btn_study_main_sp01);
		startAnimation(R.drawable.study_play_sound_sign);
	}
	/**
	 * 开始录音动画
	 */
	public void startRecordingAnimation() {
		clearAnimation();
		UI.hide(activity, R.id.btn_study_main);
		UI.show(activity, R.id.btn_study_main_sp01);
		startAnimation(R.drawable.study_record_sign);
	}
	/**
	 * 清除动画
	 */
	public void clearAnimation() {
		signView.clearAnimation();
	}
	private Animation createAlphaAnimation() {
		// Fades from opaque to transparent in 500 ms and back again, repeating until cleared.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		return anim;
	}
	private void startAnimation(int drawable) {
		signView.setImageResource(drawable);
		signView.startAnimation(createAlphaAnimation());
	}
	
}
