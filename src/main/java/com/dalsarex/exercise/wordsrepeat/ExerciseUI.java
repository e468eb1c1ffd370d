/*
 * Drives the on-screen state of a word-repeat exercise screen: title, bottom buttons, loading and
 * updating animations, score animation and the card group. The constructor wires fonts and click
 * handlers, which forward to the Listener. It also records the content area size on the first
 * layout pass. The caller then stores the words with showTextCard and calls initAfterDownload,
 * which builds the card group from those words and that size. The onPlay*, onExercise* and
 * onRecord* hooks switch which buttons show and how the main sign looks as playback and recording
 * proceed.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.app.Activity;
import android.content.res.AssetManager;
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

import com.renvetix.vHw.api.vmain.vmain2.Word;
import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.exercise.MediaAnimation;
import com.dalsarex.exercise.ScoreAnimation;
import com.dalsarex.exercise.ScoreUI;

import java.util.List;

public class ExerciseUI {
	protected static final String TAG = ExerciseUI.class.getSimpleName();
	/**
	 * The Activity whose views every method here looks up by id; no view references are cached
	 * except the card group and the progress bar.
	 */
	private final Activity activity;
	private final ExerciseData data;
	private final Listener listener;
	private boolean readingMode;

	public final WordsCardGroup mWordsCardGroup;
	private List<Word> wordlist;
	private WordsCardGroup.Listener sublistener;
	/**
	 * Size of the content area in pixels; both stay 0 until the first global layout has run.
	 */
	private int mScrW, mScrH;
	/**
	 * A 3000 ms fade from fully opaque to transparent, shared by every showUpdatingSign call; when
	 * it ends it hides the updating sign.
	 */
	private Animation alphaAnimation;
	private final Typeface arialTypeface;
	private final Typeface impactTypeface;
	/**
	 * Guards the layout listener, which is never removed, so the size is read only on the first
	 * callback.
	 */
	private boolean mIsMeasured = false;
	
	private ProgressBar mbar;

	private ScoreAnimation scoreAnimation;
	public ScoreUI scoreui;
	public final MediaAnimation mediaAnimation;

	public interface Listener {

		void onStopButtonClicked();
		
		void onReturnButtonClicked();

		void onPlaySoundButtonClicked();

		void onPlayRecordButtonClicked();

		void onMainButtonClicked();
		
		void onMainButton2Clicked();

	}

	public ExerciseUI(Activity _activity, ExerciseData _data, Listener _listener, boolean _readingMode) {
		this.activity = _activity;
		this.data = _data;
		this.listener = _listener;
		this.readingMode = _readingMode;

		AssetManager am = activity.getAssets();

		arialTypeface = Typeface.createFromAsset(am, "fonts/Arial.ttf");
		impactTypeface = Typeface.createFromAsset(am, "fonts/Impact.ttf");

		UI.setTypeface(activity, R.id.title_progress, impactTypeface);
		UI.setTypeface(activity, R.id.title_done_score, impactTypeface);
		UI.setTypeface(activity, R.id.title_done_time, impactTypeface);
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
				// Called on scoreAnimation, which the constructor assigns further down; a click
				// can only arrive after construction has finished.
				scoreAnimation.clearAnimation();
			}
		});
		
		mediaAnimation = new MediaAnimation(this.activity);
		
		mWordsCardGroup = (WordsCardGroup) activity.findViewById(R.id.cardgroup);

		// Measure the content area once, after the first layout pass
		ViewTreeObserver viewObserver = activity.getWindow().getDecorView().getViewTreeObserver();
		// Reading the size here rather than in the constructor matters because views report zero
		// width and height until they have been laid out.
		viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				if (!mIsMeasured)
				{
					initScreenScrH();
					
					mIsMeasured = true;
				}				
			}

		});

		alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(3000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				ImageView imagesign = (ImageView) activity.findViewById(R.id.updatingsignview);
				if(imagesign != null)
					imagesign.setVisibility(View.INVISIBLE);
			}			
		});	

		scoreAnimation = new ScoreAnimation(_activity, this.impactTypeface);

		scoreui = new ScoreUI(_activity);
		
		mbar = (ProgressBar)_activity.findViewById(R.id.loading_progress);
		// Progress is counted out of 6000 steps; for example, updateLoadingProgressBar(3000) fills
		// half the bar.
		mbar.setMax(6000);
	}



	private void initScreenScrH() 
	{
		mScrW = activity.getWindow().findViewById(android.R.id.content).getWidth(); 
        mScrH = activity.getWindow().findViewById(android.R.id.content).getHeight(); 
	}

	public void showWordsCount() {
		UI.show(activity, R.id.words_count_layer);
		UI.setText(activity, R.id.tv_words_count, "共"+data.numWords+"个");
	}

	/**
	 * Only stores the words and the card listener. initAfterDownload hands them to the card group,
	 * so this call must come first.
	 */
	public void showTextCard(List<Word> wordList, WordsCardGroup.Listener listener) {
		this.wordlist = wordList;
		this.sublistener = listener;
	}

	/**
	 * Precondition: the first layout pass has happened, otherwise the card group is built with
	 * width and height 0. In reading mode the play-original button is hidden and gets no handler.
	 */
	public void initAfterDownload() {
		UI.show(activity, R.id.bottom_bar);

		if (!readingMode) {
			UI.setOnClickListener(activity, R.id.btn_play_org, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPlaySoundButtonClicked();
				}
			});
		} else {
			UI.hide(activity, R.id.btn_play_org);
		}

		UI.setOnClickListener(activity, R.id.btn_play_rec, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlayRecordButtonClicked();
			}
		});
		UI.setOnClickListener(activity, R.id.btn_study_main, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMainButtonClicked();
			}
		});
		
		UI.setOnClickListener(activity, R.id.btn_study_main_sp01, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMainButton2Clicked();
			}
		});

		mWordsCardGroup.init((FrameLayout) activity.findViewById(R.id.cards), (LinearLayout) activity.findViewById(R.id.cards_parent),
				                 wordlist, mScrW, mScrH, sublistener, data);

		UI.show(activity, R.id.iv_bottom_cover);
		updateMainSign();
	}

	/**
	 * Picks one of three title views. If score >= 0 and time > 0, the done view shows time and
	 * score. If only time > 0, the progress view shows the time; for example score -1 and time 75
	 * show "01:15". Otherwise the subtype name is shown.
	 */
	public void updateTitleText() {
		int score = data.ci.getCwScore();
		int time  = data.ci.getCwSecond();
		Log.e(TAG, " time = " + time);
		
		if (score < 0 || time <= 0)
		{
			if(time > 0)
			{
				Log.e(TAG, " 2 time = " + time);
				UI.hide(activity, R.id.title_noprogress);
				UI.hide(activity, R.id.title_done);
				UI.show(activity, R.id.title_progress);
				UI.setText(activity, R.id.title_progress, formatTimeString(time));
			}
			else
			{
				Log.e(TAG, " 3 time = " + time);
				UI.hide(activity, R.id.title_progress);
				UI.hide(activity, R.id.title_done);
				UI.show(activity, R.id.title_noprogress);
				UI.setText(activity, R.id.title_noprogress, data.ci.getCwsubTypename());
			}			
		} else {
			Log.e(TAG, " 1 time = " + time);
			UI.hide(activity, R.id.title_noprogress);
			UI.hide(activity, R.id.title_progress);
			UI.show(activity, R.id.title_done);

			UI.setText(activity, R.id.title_done_time, formatTimeString(data.ci.getCwSecond()));
			UI.setText(activity, R.id.title_done_score, Integer.toString(score));
		}
	}

	/**
	 * Omits the hour part when it is zero: 75 gives "01:15", and 3725 gives hh=1, mm=2, ss=5, so
	 * "1:02:05".
	 */
	private static String formatTimeString(int seconds) {
		int hh =  seconds / 3600;
		int mm = (seconds % 3600) / 60;
		int ss =  seconds % 60;
		return 	hh > 0 ? String.format("%d:%02d:%02d", hh, mm, ss) :
				  			    String.format("%02d:%02d", mm, ss);
	}

	/**
	 * In challenge mode the main button also gets the sp03 background; onExerciseBegin swaps it
	 * back to the plain one.
	 */
	public void updateMainSign() {
		((ImageView) activity.findViewById(R.id.study_main_sign)).setImageResource(getMainSignDrawableId());
		if (data.isChallengeMode())
			setMainButtonBackground(R.drawable.btn_study_main_sp03);
	}

	public void updateRetry() {
		((ImageView) activity.findViewById(R.id.study_main_sign)).setImageResource(R.drawable.study_try_sign);
	}

	/**
	 * Only ANSWER_STATE_DONE shows the challenge sign. Every other value shows the start sign.
	 */
	private int getMainSignDrawableId() {
		switch (data.answerState) {
			case ExerciseData.ANSWER_STATE_DONE: return R.drawable.study_challenge_sign;
			default: return R.drawable.study_start_sign;
		}
	}

	/**
	 * Hides the play buttons and the updating animation through onExerciseBegin before starting
	 * the playing animation.
	 */
	public void onPlayBegin() {
		onExerciseBegin();
		mediaAnimation.startPlayingAnimation();	
	}

	/**
	 * Restores the idle layout: the main button is shown and enabled, the alternate main button is
	 * hidden, and the play buttons come back. The play-original button comes back only outside
	 * reading mode.
	 */
	public void onPlayEnd() {
		mediaAnimation.clearAnimation();	
		updateMainSign();
		setButtonEnabled(R.id.btn_study_main, true);
		UI.show(activity, R.id.btn_study_main);
        UI.hide(activity, R.id.btn_study_main_sp01);
		if (!readingMode) {
			UI.show(activity, R.id.btn_play_org);
		}
		UI.show(activity, R.id.btn_play_rec);
	}

	public void onExerciseBegin() {
		if (data.isChallengeMode()) {
			setMainButtonBackground(R.drawable.btn_study_main);
		}
		UI.hide(activity, R.id.btn_play_org);
		UI.hide(activity, R.id.btn_play_rec);
		updatingHide();
	}

	private void setMainButtonBackground(int drawableId) {
		Button btnMain = (Button) activity.findViewById(R.id.btn_study_main);
		btnMain.setBackgroundResource(drawableId);
	}

	public void onExerciseEnd() {
		onPlayEnd();
		updateTitleText();
	}
	
	public void onRecordBegin() {
	}

	public void onRecordStart() {
		mediaAnimation.clearAnimation();
	}

	/**
	 * Dims the main sign to 30% opacity; onRecordEnd restores it to full.
	 */
	public void onRecordStop() {
		setMainSignAlpha(0.3f);
	}

	public void onRecordEnd() {
		setMainSignAlpha(1.0f);
	}

	@SuppressWarnings("deprecation")
	private void setMainSignAlpha(float alpha) {
		ImageView signView = (ImageView)activity.findViewById(R.id.study_main_sign);
		signView.setAlpha(alpha);
	}

	private void setButtonEnabled(int id, boolean enabled) {
		((Button) activity.findViewById(id)).setEnabled(enabled);
	}

	public void setCardGroupScrollEnabled(boolean scrollEnabled) {
		mWordsCardGroup.setScrollEnabled(scrollEnabled);
	}

	/**
	 * Has no effect in reading mode, so the play-original button stays hidden there.
	 */
	public void soundShow(boolean isShow) {
		if(!readingMode){
			if (isShow) {
				UI.show(activity, R.id.btn_play_org);
			} else {
				UI.hide(activity, R.id.btn_play_org);
			}
		}
	}

	public void recordShow(boolean isShow) {
		if (isShow) {
			UI.show(activity, R.id.btn_play_rec);
		} else {
			UI.hide(activity, R.id.btn_play_rec);
		}
	}

	/**
	 * The loadingview background must be an AnimationDrawable for the cast to work; the view is
	 * made visible before the animation starts.
	 */
	public void downloadingPlay()
	{
		ImageView animationIV = (ImageView) activity.findViewById(R.id.loadingview);
		AnimationDrawable AniDraw = (AnimationDrawable)animationIV.getBackground();
		animationIV.setVisibility(View.VISIBLE);
		AniDraw.start();
	}
	
	public void downloadingStop()
	{
		ImageView animationIV = (ImageView) activity.findViewById(R.id.loadingview);
		AnimationDrawable AniDraw = (AnimationDrawable)animationIV.getBackground();
		animationIV.setVisibility(View.INVISIBLE);
		AniDraw.stop();
		// The loading progress bar is hidden together with the loading animation.
		mbar.setVisibility(View.INVISIBLE);
	}
	
	public void updatingShow()
	{
		ImageView animationIV = (ImageView) activity.findViewById(R.id.updatingview);
		// Starts the animation only on a change from INVISIBLE to VISIBLE, so repeated calls do
		// not restart it.
		if(animationIV.getVisibility() == View.INVISIBLE)
		{
			AnimationDrawable AniDraw = (AnimationDrawable)animationIV.getBackground();
			animationIV.setVisibility(View.VISIBLE);
			AniDraw.start();
		}
	}
	
	/**
	 * Mirror of updatingShow: stops only if the view is currently VISIBLE.
	 */
	public void updatingHide()
	{
		ImageView animationIV = (ImageView) activity.findViewById(R.id.updatingview);
		if(animationIV.getVisibility() == View.VISIBLE)
		{
			AnimationDrawable AniDraw = (AnimationDrawable)animationIV.getBackground();
			animationIV.setVisibility(View.INVISIBLE);
			AniDraw.stop();
		}
	}
	
	public void showUpdatingSign()
	{
		ImageView imagesign = (ImageView) activity.findViewById(R.id.updatingsignview);
		// If the sign is already showing, its current fade is rewound and restarted rather than
		// being stacked. Otherwise the shared fade is attached, and its end listener hides the
		// sign again after 3 seconds.
		if(imagesign.getVisibility() == View.VISIBLE)
		{
			imagesign.getAnimation().reset();
			imagesign.getAnimation().start();
		}
		else
		{
			imagesign.setVisibility(View.VISIBLE);
			imagesign.setAnimation(alphaAnimation);
			alphaAnimation.start();
		}
	}

	public void unActiveMainBtn()
	{
		setButtonEnabled(R.id.btn_study_main, false);
	}	
	
	public void ActiveMainBtn()
	{
		setButtonEnabled(R.id.btn_study_main, true);
	}	
	
	/**
	 * Performs the same reset as onPlayEnd but leaves the play-original and play-record buttons as
	 * they are.
	 */
	public void ClearMainbtn()
	{
		mediaAnimation.clearAnimation();				
		updateMainSign();
		setButtonEnabled(R.id.btn_study_main, true);
		UI.show(activity, R.id.btn_study_main);
        UI.hide(activity, R.id.btn_study_main_sp01);		
	}

	public void showNodeScore(int playingIndex) {
		// playingIndex must be a valid index into data.scores.
		mWordsCardGroup.showNodesScore(playingIndex, data.scores[playingIndex]);		
	}

	public void setScoreAnimationListener(Animation.AnimationListener animationListener) {
		scoreAnimation.setAnimationListener(animationListener);		
	}	
	
	public void startScoreAnimation(int score) {
		scoreAnimation.startScoreAnimation(score);
	}

	public void stopScoreAnimation() {
		scoreAnimation.stopScoreAnimation();		
	}

	public void updateLoadingProgressBar(int nStep) {
		mbar.setProgress(nStep);		
	}

}
