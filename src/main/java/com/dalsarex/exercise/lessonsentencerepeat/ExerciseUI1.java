/*
 * Controls the screen state of the read-along exercise: which buttons, signs and animations show
 * in each phase. It also manages the text card holding the items, their scores and the focused
 * index. After a successful download it fills the card and wires the bottom-bar buttons to the
 * activity. During a run, ExerciseProcess calls the begin, record and end methods in turn, and it
 * reads and moves the focused index through getCurrentIndex and setCurrentIndex. firstComplete is
 * set when a run begins and read when it ends to decide whether to show the overall score.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;

import com.dalsarex.R;
import com.dalsarex.Utils.AppAssets;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.exercise.ExerciseActivity;
import com.dalsarex.exercise.ExerciseUI;
import com.dalsarex.exercise.MediaAnimation;
import com.dalsarex.exercise.TextCard;

public class ExerciseUI1 extends ExerciseUI {
	protected final static String TAG = ExerciseUI1.class.getSimpleName();
	private final ExerciseData1 data;
	public final TextCard textCard;
	public final MediaAnimation mediaAnimation;
	
	/**
	 * True only for a run that began outside challenge mode; onExerciseEnd reads and clears it.
	 */
	private boolean firstComplete = false;

	public ExerciseUI1(ExerciseActivity exerciseActivity, ExerciseData1 exerciseData,
			int studyStepInfoDrawableId, int exerciseContentLayoutId) {
		super(exerciseActivity, exerciseData, studyStepInfoDrawableId,
				exerciseContentLayoutId);
		this.data = exerciseData;
		
		textCard = (TextCard) activity.findViewById(R.id.textcard);
		mediaAnimation = new MediaAnimation(activity);
	}
	
	@Override
	public void onDownloadCompleted(boolean success) {
		super.onDownloadCompleted(success);
		
		if(success){
			initCount();
			initTextCard();
			
			UI.show(activity, R.id.textcard_mask);
			
			UI.show(activity, R.id.bottom_bar);
			UI.setOnClickListener(activity, R.id.btn_play_org, activity);
			UI.setOnClickListener(activity, R.id.btn_play_rec, activity);
			UI.setOnClickListener(activity, R.id.btn_study_main, activity);
			UI.setOnClickListener(activity, R.id.btn_study_main_sp01, activity); // 暂停按钮图标
			UI.setOnClickListener(activity, R.id.btn_stop, activity); // 录音暂停按钮
			updateMainSign();
			
			showSoundAndRecordButtons();
		}
	}
	
	/**
	 * 页面启动后分段或者句子的数目
	 */
	private void initCount() {
		UI.show(activity, R.id.sentence_count_layer);
		String count = "";
		// Shows, for example, 共5段 for five paragraphs in phase mode, or 共12句 for twelve sentences
		// otherwise.
		if (data.phaseMode)
			count = "共" + data.vmain1ex.numPhases + "段";
		else
			count = "共" + data.vmain1ex.numSentences + "句";
		
		UI.setText(activity, R.id.tv_sentence_count, count);
	}
	
	private void initTextCard(){
		UI.show(textCard);

		textCard.setTextAppearance(AppAssets.getInstance().getTypeface("Arial"),
				20, 40, 0xFF5B6770, 0xFF00A0FF);
		textCard.setContent(data.extractTextCardContent());
		
		// 设置原练习数据中的得分情况，延迟到主线程下一次消息处理时执行
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				textCard.setScores(data.getScores());
			}
		});
		
		// 设置默认的句子或者某一段被选中
		if (data.answerState == ExerciseData1.ANSWER_STATE_NO
				|| data.answerState == ExerciseData1.ANSWER_STATE_DONE)
			textCard.setFocusSentence(0, false);
		else
			textCard.setFocusSentence(data.getFirstIndex(), false);
		
		// Only challenge mode lets the learner pick an item. onExerciseBegin turns picking off
		// during a run, and onPlayEnd turns it back on in challenge mode.
		textCard.setSentenceSelectable(data.isChallengeMode());
		textCard.setSentenceSelectListener(new TextCard.SentenceSelectListener() {

			/**
			 * 如果原生录音文件存在，则播放录音按钮可用
			 */
			@Override
			public void onSentenceSelected(int sentenceIndex) {
				// Picking another item re-checks whether that item has a recording to play back.
				setButtonEnabled(R.id.btn_play_rec, data.isRecordPlayable(sentenceIndex));
			}
		});
	}
	
	public void updateMainSign() {
		ImageView signView = (ImageView) activity.findViewById(R.id.study_main_sign);
		signView.setImageResource(getMainSignDrawableId());
		if (data.isChallengeMode()) { // 如果是挑战模式，需要修改按钮的图片
			setMainButtonBackground(R.drawable.btn_study_main_sp03);
		}
	}
	
	/*
	 * 获取主控制按钮的图片
	 */
	private int getMainSignDrawableId() {
		// Retry mode takes precedence over challenge mode when both are reported.
		return data.isRetryMode() ? R.drawable.study_try_sign :
			(data.isChallengeMode() ? R.drawable.study_challenge_sign
					: R.drawable.study_start_sign);
	}
	
	public void onPlayBegin() {
		onExerciseBegin();
		
		UI.show(activity, R.id.btn_return);
		UI.hide(activity, R.id.btn_stop);

		mediaAnimation.startPlayingAnimation();
	}
	
	public void onPlayEnd() {
		mediaAnimation.clearAnimation();
		UI.show(activity, R.id.btn_return);
		UI.hide(activity, R.id.btn_stop);

		showSoundAndRecordButtons();
		UI.show(activity, R.id.btn_study_main);
		UI.hide(activity, R.id.btn_study_main_sp01);
		updateMainSign();
		textCard.setEnableUserScroll(true);
		
		if (data.isChallengeMode()) {
			textCard.setSentenceSelectable(true);
		}
		
		// The uploading indicator hidden at run start is shown again if an upload is still in
		// progress.
		if(data.isUploading()){
			showUploadingIndicator();
		}
	}
	
	/** 开始评测时，隐藏除暂停评测按钮外的其他按钮 */
	public void onExerciseBegin() {
		// Challenge mode also restores the normal main button, which updateMainSign swapped for
		// the challenge image.
		if (data.isChallengeMode()) {
			setMainButtonBackground(R.drawable.btn_study_main);
			firstComplete = false;
		}
		else
			firstComplete = true;
		
		UI.hide(activity, R.id.btn_return);
		UI.show(activity, R.id.btn_stop);
		
		UI.hide(activity, R.id.btn_play_org);
		UI.hide(activity, R.id.btn_play_rec);
		
		textCard.setEnableUserScroll(false);
		textCard.setSentenceSelectable(false);
		
		hideUploadingIndicator();
	}
	
	/**
	 * 设置主按钮背景
	 */
	private void setMainButtonBackground(int resid){
		Button btn = (Button)activity.findViewById(R.id.btn_study_main);
		btn.setBackgroundResource(resid);		
	}
	
	/** 整个练习结束后,恢复界面，根据是否首次完成该答案显示评分 */
	public void onExerciseEnd() {
		onPlayEnd();
		updateTitleText();

		// firstComplete is true only for a run that began outside challenge mode, so the score
		// appears only when data reports challenge mode at the end of such a run. Clearing the
		// flag shows it once.
		if (firstComplete && data.isChallengeMode()) { // 第一次完成答案,显示评分
			firstComplete = false; // 首次完成标志
			scoreui.showScore(data.ci.getCwScore());
			updateCompleteCount();
		}
	}
	
	private void updateCompleteCount(){
		DataManager dataManager = DataManager.getInstance();
		int c = dataManager.getCompletedCount();
		int t = dataManager.getTotalCount();
		// When every homework item counts as completed, the homework's completed counter is raised
		// by one.
		boolean isAllCompleteNow = (c == t);
		
		if(isAllCompleteNow){
			StudentHomeworkDataInfo shdi = dataManager.getHomeworkInfo();
			shdi.setCompleted(shdi.getCompleted()+1);	
		}
	}
	
	/**
	 * Called only after recording has actually started; the main button is replaced by the pause
	 * button until onRecordEnd.
	 */
	public void onRecordBegin(){
		mediaAnimation.startRecordingAnimation();
		UI.hide(activity, R.id.btn_study_main);
		UI.show(activity, R.id.btn_study_main_sp01);
	}
	
	public void onRecordStart(){
		mediaAnimation.clearAnimation();
	}
	
	
	/**
	 * Dims the main sign to 30% between the end of recording and onRecordEnd, which restores full
	 * opacity.
	 */
	public void onRecordStop(){
		setMainSignAlpha(0.3f);
	}
	
	public void onRecordEnd(){
		UI.show(activity, R.id.btn_study_main);
		UI.hide(activity, R.id.btn_study_main_sp01);
		setMainSignAlpha(1.0f);		
	}
	
	private void setMainSignAlpha(float alpha){
		ImageView signView = (ImageView) activity.findViewById(R.id.study_main_sign);
		signView.setAlpha(alpha);
	}
	
	private void showSoundAndRecordButtons() {
		// The play buttons appear only once the answer is done or in retry mode. The
		// original-sound button also needs canPlayOriginalSound, and the recording button is
		// enabled only if the focused item has a playable recording.
		if(data.answerState == ExerciseData1.ANSWER_STATE_DONE
				|| data.isRetryMode()){ //重试模式
			UI.showOrHide(activity, R.id.btn_play_org, data.canPlayOriginalSound);
			UI.show(activity, R.id.btn_play_rec);
			
			setButtonEnabled(R.id.btn_play_rec, data.isRecordPlayable(getCurrentIndex()));
		}
		else{ //不显示下面的按钮
			UI.hide(activity, R.id.btn_play_org);
			UI.hide(activity, R.id.btn_play_rec);
		}
	}
	
	public int getCurrentIndex(){
		// The text card's focused sentence is the current item index that ExerciseProcess reads in
		// start().
		return textCard.getFocusSentenceIndex();
	}
	
	public void setCurrentIndex(int index){
		textCard.setFocusSentence(index, true);
	}
}
