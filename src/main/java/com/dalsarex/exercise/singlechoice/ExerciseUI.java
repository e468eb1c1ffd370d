/*
 * Drives an already-inflated single-choice exercise screen on behalf of a caller that implements
 * Listener. The constructor sets fonts, the title and the return/submit click handlers, prepares
 * the fade animation and the loading bar, and registers a layout listener that records the content
 * size once. The order of calls matters: showTextCard stores the card listener, and
 * initAfterDownload then hands that listener and the recorded size to WordsCardGroup. Both values
 * are null or 0 if their step has not run yet. Every button click is forwarded to Listener, while
 * the other public methods switch visibility, enabled state and animations as playback, recording
 * and submission events arrive.
 */
package com.dalsarex.exercise.singlechoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvetix.vHw.api.vmain.vmain3.Part;
import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.exercise.MediaAnimation;
import com.dalsarex.exercise.ScoreUI;
import com.dalsarex.exercise.listeningsort.ViewPagerEx;

import java.util.List;

public class ExerciseUI {

	private final Activity activity;
	private final ExerciseData data;
	private final Listener listener;
	private final Typeface impactTypeface;
	public final MediaAnimation mediaAnimation;
	protected static final String TAG = ExerciseUI.class.getSimpleName();
	private Animation alphaAnimation;

	/**
	 * Pixel size of the window's content frame, written once by the layout listener; both stay 0
	 * until the first layout pass has run.
	 */
	private int mScrH;
	private int mScrW;

	/**
	 * Answer modes forwarded through SortSendMessage to WordsCardGroup.showAnswer; the sort pager
	 * maps page 0 to ANSWER_SHOW_SELF and any other page to ANSWER_SHOW_STAND.
	 */
	public static final int ANSWER_SHOW_SELF = 0;
	public static final int ANSWER_SHOW_STAND = 1;

	public final WordsCardGroup mWordsCardGroup;
	/**
	 * Set only by showTextCard and passed into mWordsCardGroup.init, so it is null if
	 * initAfterDownload runs first.
	 */
	private WordsCardGroup.Listener sublistener;
	/**
	 * Guards the global layout listener, which is never removed and fires on every layout, so the
	 * content size is captured only on the first pass.
	 */
	private boolean mIsMeasured = false;
	private ProgressBar mbar;
	public ScoreUI scoreui;

	public interface Listener {
		void onPlaySoundButtonClicked(); // 用户原音

		void onPlayRecordButtonClicked(); // 用户跟读

		void onReturnButtonClicked(); // 退出

		void onStopButtonClicked(); // 交卷

		void onMainButtonClicked(); // 开始播放

		void onMainButton2Clicked(); // 停止播放

		void onSortPlay(); // 连音开始播放

		void onSortStop(); // 连音停止播放

		void onSortAnswerSelf();

		void onSortAnswerStand();

	}

	/**
	 * The activity's layout must already be set, because every view here is looked up by id;
	 * loading_progress in particular is dereferenced at once.
	 */
	public ExerciseUI(final Activity _activity, final ExerciseData _data,
			final Listener _listener) {
		this.activity = _activity;
		this.data = _data;
		this.listener = _listener;

		this.impactTypeface = Typeface.createFromAsset(this.activity
				.getAssets(), "fonts/Impact.ttf");

		UI.setTypeface(activity, R.id.title_progress, impactTypeface);
		UI.setTypeface(activity, R.id.title_done_score, impactTypeface);
		UI.setTypeface(activity, R.id.title_done_time, impactTypeface);

		// Reads data.ci, so the exercise data must be filled before construction.
		updateTitleText();

		UI.setOnClickListener(activity, R.id.btn_return, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReturnButtonClicked();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_stop, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onStopButtonClicked();
			}
		});

		this.mediaAnimation = new MediaAnimation(activity);

		mWordsCardGroup = (WordsCardGroup) activity
				.findViewById(R.id.cardgroup_choice);

		ViewTreeObserver viewObserver = activity.getWindow().getDecorView()
				.getViewTreeObserver();
		// Sizes are not known until layout, so they are read here; later size changes are not
		// picked up because of mIsMeasured.
		viewObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 这里可以获取到控件绘制好之后的大小
						if (!mIsMeasured) {
							initScreenScrH();
							mIsMeasured = true;
						}
					}
				});

		// 更新标志的淡出动画，结束后隐藏标志
		this.alphaAnimation = new AlphaAnimation(1, 0);
		// Without fillAfter the view returns to full opacity when the fade ends, so the end
		// callback hides the sign to stop it snapping back.
		alphaAnimation.setDuration(3000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView imagesign = (ImageView) activity
						.findViewById(R.id.updatingsignview);
				if (imagesign != null) {
					imagesign.setVisibility(View.INVISIBLE);
				}
			}
		});

		mbar = (ProgressBar) _activity.findViewById(R.id.loading_progress);
		// updateLoadingProgressBar values are on this 0..4000 scale, so a step of 1000 fills a
		// quarter of the bar.
		mbar.setMax(4000);
	}

	private void initScreenScrH() {
		mScrW = activity.getWindow().findViewById(android.R.id.content)
				.getWidth();
		mScrH = activity.getWindow().findViewById(android.R.id.content)
				.getHeight();
	}

	public void showWordsCount() {
		UI.show(activity, R.id.words_count_layer);
		// Shows data.nPartCnt inside a fixed label on the words-count layer.
		UI.setText(activity, R.id.tv_words_count, "共" + data.nPartCnt + "个");

	}

	/**
	 * Only keeps the card listener for the later initAfterDownload; it must be called before that
	 * method.
	 */
	public void showTextCard(List<Part> _partList,
			WordsCardGroup.Listener listener) {
		sublistener = listener;
	}

	/**
	 * Wires the bottom-bar buttons to Listener, builds the card group from the stored size and
	 * listener, and sets the submit/return buttons from data.isSubmit().
	 */
	public void initAfterDownload() {

		UI.show(activity, R.id.bottom_bar);

		UI.setOnClickListener(activity, R.id.btn_play_org, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPlaySoundButtonClicked();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_play_rec, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPlayRecordButtonClicked();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_exercise_play, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onMainButtonClicked();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_exercise_stop, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onMainButton2Clicked();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_exercise_sort_play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSortPlay();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_exercise_sort_stop, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSortStop();
			}
		});

		UI.setOnClickListener(activity, R.id.btn_exercise_sort_answer_self,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onSortAnswerSelf();
					}
				});

		UI.setOnClickListener(activity, R.id.btn_exercise_sort_answer_stand,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onSortAnswerStand();
					}
				});

		// If this runs before the first layout pass, mScrW and mScrH are still 0.
		mWordsCardGroup.init(
				(FrameLayout) activity.findViewById(R.id.cards_choice),
				(LinearLayout) activity.findViewById(R.id.cards_parent_choice),
				mScrW, mScrH, sublistener, data);

		mWordsCardGroup.setSortListener(new ViewPagerEx.Listener() {
			@Override
			public void onPageSelected(int selectIndex) {
				// The visible button always offers the other view: on page 0 only the stand button
				// shows while the self answer is displayed, and on any other page the reverse
				// holds.
				if (selectIndex == 0) {
					showSortSelf(false);
					SortSendMessage(ANSWER_SHOW_SELF);
				} else {
					showSortSelf(true);
					SortSendMessage(ANSWER_SHOW_STAND);
				}
			}
		});

		// 是否已交卷
		showSubmit(data.isSubmit());
		UI.show(activity, R.id.iv_bottom_cover);
	}

	/**
	 * Picks one of three title states: a score of 0 or more with time > 0 shows the done title;
	 * time > 0 alone shows elapsed time; otherwise the subtype name is shown. Example: score -1
	 * and time 75 shows "01:15" in the progress title.
	 */
	public void updateTitleText() {
		int score = data.ci.getCwScore();
		int time = data.ci.getCwSecond();
		Log.e(TAG, " time = " + time);
		if (score >= 0 && time > 0) {
			Log.e(TAG, " 1 time = " + time);
			UI.hide(activity, R.id.title_noprogress);
			UI.hide(activity, R.id.title_progress);
			UI.show(activity, R.id.title_done);
			UI.setText(activity, R.id.title_done_time,
					formatTimeString(data.ci.getCwSecond()));
			UI.setText(activity, R.id.title_done_score, Integer.toString(score));
		} else if (time > 0) {
			Log.e(TAG, " 2 time = " + time);
			UI.hide(activity, R.id.title_noprogress);
			UI.hide(activity, R.id.title_done);
			UI.show(activity, R.id.title_progress);
			UI.setText(activity, R.id.title_progress, formatTimeString(time));
		} else {
			Log.e(TAG, " 3 time = " + time);
			UI.hide(activity, R.id.title_progress);
			UI.hide(activity, R.id.title_done);
			UI.show(activity, R.id.title_noprogress);
			UI.setText(activity, R.id.title_noprogress,
					data.ci.getCwsubTypename());
		}
	}

	/**
	 * Example: 3725 seconds gives hh=1, mm=2, ss=5 and "1:02:05", while 75 gives "01:15"; hours
	 * appear only when they are non-zero, and the lint suppression covers String.format's use of
	 * the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private static String formatTimeString(int time) {
		int hh = time / 3600;
		int mm = time % 3600 / 60;
		int ss = time % 60;
		return hh > 0 ? String.format("%d:%02d:%02d", hh, mm, ss) : String
				.format("%02d:%02d", mm, ss);
	}

	// 原音播放开始函数：当原音播放开始时对UI控件进行相应操作
	public void onPlayBegin() {
		// Hides the original/recording buttons and the updating animation before the playing
		// animation starts.
		onExerciseBegin();
		mediaAnimation.startPlayingAnimation();
	}

	// 原音播放结束函数：当原音播放结束时对UI控件进行相应操作
	public void onPlayEnd() {
		// Restores the main button, hides its alternate variant and brings back the
		// original/recording buttons hidden by onExerciseBegin.
		mediaAnimation.clearAnimation();
		setButtonEnabled(R.id.btn_study_main, true);
		UI.show(activity, R.id.btn_study_main);
		UI.hide(activity, R.id.btn_study_main_sp01);

		UI.show(activity, R.id.btn_play_org);
		UI.show(activity, R.id.btn_play_rec);
	}

	public void onExerciseBegin() {
		UI.hide(activity, R.id.btn_play_org);
		UI.hide(activity, R.id.btn_play_rec);
		updatingHide();
	}

	public void onExerciseEnd() {
		onPlayEnd();
		// Refreshes the title because the score and time may have changed during the exercise.
		updateTitleText();
	}

	public void onRecordBegin() {
	}

	public void onRecordStart() {
		this.mediaAnimation.clearAnimation();
	}

	public void onRecordStop() {
		// Dims the main sign while recording is stopped; onRecordEnd restores full opacity.
		this.setMainSignAlpha(0.3f);
	}

	public void onRecordEnd() {
		this.setMainSignAlpha(1.0f);
	}

	private void setMainSignAlpha(float alpha) {
		ImageView signView = (ImageView) activity
				.findViewById(R.id.study_main_sign);
		signView.setAlpha(alpha);
	}

	/**
	 * The id must refer to a Button, or the cast fails.
	 */
	private void setButtonEnabled(int id, boolean enabled) {
		final Button button = (Button) this.activity.findViewById(id);
		button.setEnabled(enabled);
	}

	public void setCardGroupScrollEnabled(boolean scrollEnabled) {
		mWordsCardGroup.setScrollEnabled(scrollEnabled);
	}

	public void soundShow(boolean isShow) {
		if (isShow)
			UI.show(this.activity, R.id.btn_play_org);
		else
			UI.hide(this.activity, R.id.btn_play_org);

	}

	public void recordShow(boolean isShow) {
		if (isShow)
			UI.show(this.activity, R.id.btn_play_rec);
		else
			UI.hide(this.activity, R.id.btn_play_rec);

	}

	/**
	 * The loadingview background must be an AnimationDrawable; the view is made visible before the
	 * frame animation starts.
	 */
	public void downloadingPlay() {
		ImageView animationIV = (ImageView) this.activity
				.findViewById(R.id.loadingview);
		AnimationDrawable AniDraw = (AnimationDrawable) animationIV
				.getBackground();
		animationIV.setVisibility(View.VISIBLE);
		AniDraw.start();

	}

	/**
	 * Also hides the loading progress bar, ending the whole download indication.
	 */
	public void downloadingStop() {
		ImageView animationIV = (ImageView) this.activity
				.findViewById(R.id.loadingview);
		AnimationDrawable AniDraw = (AnimationDrawable) animationIV
				.getBackground();
		animationIV.setVisibility(View.INVISIBLE);
		AniDraw.stop();

		mbar.setVisibility(View.INVISIBLE);

	}

	public void updatingShow() {
		ImageView animationIV = (ImageView) activity
				.findViewById(R.id.updatingview);
		// Acts only when the view is INVISIBLE, so repeated calls do not restart the animation,
		// and a view in the GONE state is left alone.
		if (animationIV.getVisibility() == android.view.View.INVISIBLE) {

			AnimationDrawable AniDraw = (AnimationDrawable) animationIV
					.getBackground();
			animationIV.setVisibility(View.VISIBLE);
			AniDraw.start();

		}

	}

	public void updatingHide() {
		ImageView animationIV = (ImageView) activity
				.findViewById(R.id.updatingview);
		// Mirrors updatingShow: it acts only when the view is VISIBLE, so calling it while hidden
		// is a no-op.
		if (animationIV.getVisibility() == android.view.View.VISIBLE) {
			AnimationDrawable AniDraw = (AnimationDrawable) animationIV
					.getBackground();
			animationIV.setVisibility(View.INVISIBLE);
			AniDraw.stop();

		}

	}

	/**
	 * A visible sign has its current fade restarted, which resets the 3000 ms timer. A hidden sign
	 * is shown with alphaAnimation attached, and the end callback hides it again, so the next call
	 * after a full fade takes the else branch.
	 */
	public void showUpdatingSign() {

		ImageView imagesign = (ImageView) activity
				.findViewById(R.id.updatingsignview);
		if (imagesign.getVisibility() == View.VISIBLE) {
			imagesign.getAnimation().reset();
			imagesign.getAnimation().start();
		} else {
			imagesign.setVisibility(View.VISIBLE);
			imagesign.setAnimation(alphaAnimation);
			alphaAnimation.start();
		}
	}

	public void unActiveMainBtn() {
		this.setButtonEnabled(R.id.btn_study_main, false);
	}

	public void ActiveMainBtn() {
		this.setButtonEnabled(R.id.btn_study_main, true);
	}

	/**
	 * Same main-button reset as onPlayEnd, but leaves the original/recording buttons as they are.
	 */
	public void ClearMainbtn() {
		this.mediaAnimation.clearAnimation();
		setButtonEnabled(R.id.btn_study_main, true);
		UI.show(activity, R.id.btn_study_main);
		UI.hide(activity, R.id.btn_study_main_sp01);
	}

	public void showNodeScore(int playingIndex) {

	}

	/**
	 * 更新主界面加载进度
	 *
	 */
	public void updateLoadingProgressBar(int nStep) {
		mbar.setProgress(nStep);
	}

	/**
	 * 未交卷时显示交卷按钮，已交卷时显示返回按钮
	 *
	 * @param isShow 是否已交卷
	 */
	public void showSubmit(boolean isShow) {
		if (isShow == false) {
			UI.show(activity, R.id.btn_stop);
			UI.hide(activity, R.id.btn_return);
		} else {
			UI.hide(activity, R.id.btn_stop);
			UI.show(activity, R.id.btn_return);
		}
	}

	public void enableSubmit(boolean enable) {
		activity.findViewById(R.id.btn_stop).setEnabled(enable);
	}

	public void enablePlay(boolean enable) {
		activity.findViewById(R.id.btn_exercise_play).setEnabled(enable);
	}

	/**
	 * Covers the sort play and both answer buttons but not the sort stop button.
	 */
	public void enableSort(boolean enable) {
		activity.findViewById(R.id.btn_exercise_sort_play).setEnabled(enable);
		activity.findViewById(R.id.btn_exercise_sort_answer_self).setEnabled(enable);
		activity.findViewById(R.id.btn_exercise_sort_answer_stand).setEnabled(enable);
	}

	public void enableReturn(boolean enable) {
		activity.findViewById(R.id.btn_return).setEnabled(enable);
	}

	public void UpdateStatus() {
		mWordsCardGroup.Update();
	}

	/**
	 * Keeps exactly one of the play/stop pair visible; INVISIBLE rather than GONE keeps the layout
	 * slot, so the buttons can swap in place.
	 */
	public void showPlay(boolean isshow) {
		if (isshow) {
			activity.findViewById(R.id.btn_exercise_play).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.btn_exercise_stop).setVisibility(
					View.INVISIBLE);
		} else {
			activity.findViewById(R.id.btn_exercise_play).setVisibility(
					View.INVISIBLE);
			activity.findViewById(R.id.btn_exercise_stop).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Same swap for the sort play/stop pair.
	 */
	public void showSortPlay(boolean isshow) {
		if (isshow) {
			activity.findViewById(R.id.btn_exercise_sort_play).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.btn_exercise_sort_stop).setVisibility(
					View.INVISIBLE);
		} else {
			activity.findViewById(R.id.btn_exercise_sort_play).setVisibility(
					View.INVISIBLE);
			activity.findViewById(R.id.btn_exercise_sort_stop).setVisibility(
					View.VISIBLE);
		}
	}

	public void showSortSelf(boolean isshow) {
		if (isshow) {
			activity.findViewById(R.id.btn_exercise_sort_answer_self)
					.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_exercise_sort_answer_stand)
					.setVisibility(View.INVISIBLE);
		} else {
			activity.findViewById(R.id.btn_exercise_sort_answer_self)
					.setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.btn_exercise_sort_answer_stand)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards ANSWER_SHOW_SELF or ANSWER_SHOW_STAND to the card group.
	 */
	public void SortSendMessage(int type) {
		mWordsCardGroup.showAnswer(type);
	}

	public void updateAnswer() {
		mWordsCardGroup.updateAnswer();
	}
}
