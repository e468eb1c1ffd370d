/*
 * Runs a word-reading exercise screen. On create it builds ExerciseData from the course item held
 * by DataManager, starts a DownloadProcess and shows a loading animation; each download stage
 * advances a progress bar. When the download completes, the word cards are shown and an
 * ExerciseProcess is built in reading mode. Button clicks reach MyExerciseUIListener, which plays
 * original audio, plays recordings, or starts and stops the exercise; finished recordings and
 * completed runs queue tasks on a shared UploadProcess. One MediaPlayer is shared by the exercise
 * and both PlaySoundProcess instances, and nCurrentNodeId (the selected word) decides which play
 * buttons setBottom shows.
 */
package com.dalsarex.exercise.wordsreading;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.exercise.wordsrepeat.DownloadProcess;
import com.dalsarex.exercise.wordsrepeat.ExerciseData;
import com.dalsarex.exercise.wordsrepeat.ExerciseProcess;
import com.dalsarex.exercise.wordsrepeat.ExerciseUI;
import com.dalsarex.exercise.wordsrepeat.PlaySoundProcess;
import com.dalsarex.exercise.wordsrepeat.UploadProcess;
import com.dalsarex.exercise.wordsrepeat.WordsCardGroup;

public class WordsReadingActivity extends Activity {

	private static final String TAG = WordsReadingActivity.class.getSimpleName();

	/**
	 * Index of the selected word, or -1 for none. It is set by card clicks and setSound, reset to
	 * -1 by setBottom in challenge mode, and used to index data.soundFileInfos and
	 * data.recordFileInfos.
	 */
	private int nCurrentNodeId = -1;

	private ExerciseData data;
	private UploadProcess uploadProcess;

	private ExerciseUI ui;

	private DownloadProcess downloadProcess;

	private ExerciseProcess exerciseProcess;

	/**
	 * Plays original audio from data.soundFileInfos. It is created lazily in several places and
	 * reused afterwards.
	 */
	private PlaySoundProcess playSoundProcess;

	/**
	 * Same class as playSoundProcess but over data.recordFileInfos. Both use the one mediaPlayer.
	 */
	private PlaySoundProcess playRecordProcess;

	private MediaPlayer mediaPlayer;

	/**
	 * Cumulative loading progress: each download stage callback adds 1000, so after three stages
	 * the bar receives 3000.
	 */
	private int nStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole exercise, including during recording and playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_exercise_wordsrepeat);
		data = new ExerciseData(DataManager.getInstance().getCourseItemVo());
		startDownloadProcess(); // 启动下载
		ui = new ExerciseUI(this, data, new MyExerciseUIListener(), true); // 初始化顶部界面
		ui.downloadingPlay(); // 显示正在下载的动画
		mediaPlayer = new MediaPlayer();
		// Created up front so startUploadProcess and startSubmit reuse it; their null branches
		// only run if this field is null.
		uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
	}

	private class MyUploadProcessListener implements UploadProcess.Listener {
		@Override
		public void onAnswerUploaded() {

		}

		@Override
		public void onRecordFilesUploaded() {

		}

		@Override
		public void onUploadCompleted() {
			// Hides the uploading indicator, then broadcasts the current data.answerState through
			// DataManager.
			ui.updatingHide();
			DataManager.getInstance().broadcastAnswerStateChanged(WordsReadingActivity.this, data.answerState);
		}

		@Override
		public void onUploadFailed(String strMsg) {
			ui.updatingHide();
			onFatalError(strMsg);
		}
	};

	@Override
	protected void onDestroy() {
		// When finishing, onPause has already released the player, so it is released here only in
		// the non-finishing case.
		if (!isFinishing()) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Stops whichever playback is running. While data reports an upload in progress, it shows the
	 * uploading sign instead of closing the screen.
	 */
	private void onReturn() {
		if (isSoundPlaying()) {
			playSoundProcess.stop(true);
		} else if (isRecordPlaying()) {
			playRecordProcess.stop(true);
		}
		if (isUploading()) {
			ui.showUpdatingSign();
		} else {
			finish();
		}
	}

	/**
	 * Swaps the stop button back to the return button, then stops only the first active task in
	 * order: original audio, recording playback, exercise. During a download it just shows a
	 * toast.
	 */
	private void onStopProcess() {
		UI.showOrHide(findViewById(R.id.btn_return), true);
		UI.showOrHide(findViewById(R.id.btn_stop), false);

		if (isPlayingSound()) {
			playSoundProcess.stop(true);
		} else if (isPlayingRecord()) {
			playRecordProcess.stop(true);
		} else if (isExercising()) {
			// After stopping the exercise, clears the main button and refreshes the bottom buttons
			// as not done.
			exerciseProcess.stop();
			ui.ClearMainbtn();
			setBottom(false);
		} else if (isDownloading()) {
			UI.shortToast(this, "正在下载");
		}
	}

	private void startDownloadProcess() {
		downloadProcess = new DownloadProcess(data, new MyDownloadProcessListener());
	}

	private class MyDownloadProcessListener implements DownloadProcess.Listener {

		@Override
		public void onVMainDownloaded() {
			// Each of the six stage callbacks adds the same 1000 step, so every stage that fires
			// moves the bar the same amount.
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onSoundFilesDownloaded() {
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onImageFilesDownloaded() {
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onNetFilesDownloaded() {
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onAnswerDownloaded() {
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onRecordFilesDownloaded() {
			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onDownloadCompleted() {
			// Order matters here. The cards get their click listener, downloadProcess is cleared
			// so isDownloading turns false, and the UI is initialised. Then exerciseProcess is
			// created, which setBottom needs, and finally saved scores and the resume position are
			// applied.
			ui.downloadingStop();
			ui.showWordsCount();
			ui.showTextCard(data.vmain.getWordList(), new WordsCardGroup.Listener() {
				@Override
				public void onClickNodeListener(int playingIndex) {
					// Points both playback processes at the clicked word, creating them if needed,
					// so the sound and record buttons act on that word.
					if (playSoundProcess != null) {
						playSoundProcess.setPlayingIndex(playingIndex);
					} else {
						playSoundProcess = new PlaySoundProcess(data.soundFileInfos, mediaPlayer, new MyPlaySoundProcessListener());
						playSoundProcess.setPlayingIndex(playingIndex);
					}
					if (playRecordProcess != null) {
						playRecordProcess.setPlayingIndex(playingIndex);
					} else {
						playRecordProcess = new PlaySoundProcess(data.recordFileInfos, mediaPlayer, new MyPlayRecordProcessListener());
						playRecordProcess.setPlayingIndex(playingIndex);
					}
					nCurrentNodeId = playingIndex;
					// In challenge mode, the exercise also jumps to the clicked sentence.
					if (exerciseProcess.isChallengeMode()) {
						exerciseProcess.setSentenceIndex(nCurrentNodeId);
					}
					setBottom(false);
				}
			});
			Log.e(TAG, "onDownloadCompleted");
			downloadProcess = null;
			ui.initAfterDownload();
			initExerciseProcess(); // 初始化练习的进程
			ui.mWordsCardGroup.showScores(data.scores);
			// Outside challenge mode, the exercise resumes from the last index stored in data.
			if (!exerciseProcess.isChallengeMode()) {
				exerciseProcess.setPlayingIndex(data.nLastIndex);
			}
			setBottom(false);
		}

		@Override
		public void onDownloadFailed(String strMsg) {
			// Clearing the field makes isDownloading false even on failure. The error is only
			// logged and toasted, and the screen stays open.
			downloadProcess = null;
			onFatalError(strMsg);
		}
	};

	protected boolean isDownloading() {
		return downloadProcess != null;
	}

	private void onFatalError(String strMsg) {
		Log.e(TAG, strMsg);
		UI.longToast(this, strMsg);
	}

	// 顶部播放原音的处理程序
	private void startPlaySoundProcess() {
		// Reuses an existing process, and turns off play-all before starting.
		if (playSoundProcess == null) {
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos, mediaPlayer, new MyPlaySoundProcessListener());
		}
		playSoundProcess.setPlayAll(false);
		playSoundProcess.start();
		ui.onPlayBegin();
	}

	private class MyPlaySoundProcessListener implements PlaySoundProcess.Listener {
		@Override
		public void onOneStart(int index) {
			// Scrolls the card group to the word now playing.
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(index);
		}

		@Override
		public void onOneCompleted(int index, int nNextIndex) {

		}

		@Override
		public void onCompleted() {
			// Re-enables card scrolling and refreshes the bottom buttons once playback ends.
			ui.onPlayEnd();
			ui.setCardGroupScrollEnabled(true);
			setBottom(false);
		}

		@Override
		public void onError(String strMsg) {
			onFatalError(strMsg);
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public int getNextPlayingIndex(int nCurrentIndex) {
			// Advances by one and returns -1 after the last word. With numNodes 5, index 4 gives
			// 5, which equals numNodes, so the result is -1; index 2 gives 3.
			int number = nCurrentIndex + 1;
			if (number == data.numNodes) {
				number = -1;
			}
			return number;
		}
	};

	private boolean isPlayingSound() {
		return playSoundProcess != null && playSoundProcess.isPlaying();
	}

	// 放录音的处理程序
	private void startPlayRecordProcess() {
		if (playRecordProcess == null) {
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos, mediaPlayer, new MyPlayRecordProcessListener());
		}
		playRecordProcess.setPlayAll(false);
		ui.onPlayBegin();
		playRecordProcess.start();
	}

	private class MyPlayRecordProcessListener implements PlaySoundProcess.Listener {
		@Override
		public void onOneStart(int index) {
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(index);
		}

		@Override
		public void onOneCompleted(int index, int nNextIndex) {

		}

		@Override
		public void onCompleted() {
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public void onError(String strMsg) {
			onFatalError(strMsg);
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public int getNextPlayingIndex(int nCurrentIndex) {
			// The search for the next recording starts at the index after the current one.
			return data.getNextValidRecordFileIndex(nCurrentIndex + 1);
		}
	};

	private boolean isPlayingRecord() {
		return playRecordProcess != null && playRecordProcess.isPlaying();
	}

	/**
	 * Built only after the download, sharing ui, data, mediaPlayer and uploadProcess with this
	 * activity. Reading mode is set before the challenge check.
	 */
	private void initExerciseProcess() {
		exerciseProcess = new ExerciseProcess(this, ui, data, mediaPlayer, new MyExerciseProcessListener(), uploadProcess);
		exerciseProcess.setReadingMode(true);
		trySetChallengeMode();
	}

	private void trySetChallengeMode() {
		// Challenge mode is turned on only when the answer state is DONE and ExerciseData.isEnd()
		// is false; nothing here turns it off again.
		if (data.answerState == ExerciseData.ANSWER_STATE_DONE && !ExerciseData.isEnd()) {
			exerciseProcess.setChallengeMode(true);
		}
	}

	private class MyExerciseProcessListener implements ExerciseProcess.Listener {

		@Override
		public void onPlayWordBegin(int index) {
			ui.mediaAnimation.startPlayingAnimation(); // 显示原音播放中的动画
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(index); // 原音播放到的句子需要移动到当前
		}

		@Override
		public void onPlayWordEnd(int index) {
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(index);
		}

		@Override
		public void onRecordWordBegin(int index) {
			ui.mediaAnimation.startRecordingAnimation();
			ui.onRecordBegin();
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(index);
			// Keeps nCurrentNodeId and both playback processes on the word being recorded.
			setSound(index);
		}

		@Override
		public void onRecordWordEnd(int index) {
			// Shows the word's score and updates the title and the answer node; the upload is
			// queued only when data.needUpdateAnswer is set.
			ui.showNodeScore(index);
			ui.onRecordEnd();
			ui.updateTitleText();
			data.updateAnswerNode(index);
			if (data.needUpdateAnswer) {
				startUploadProcess(index);
			}
		}

		@Override
		public void onCompleted() {
			UI.showOrHide(findViewById(R.id.btn_return), true);
			UI.showOrHide(findViewById(R.id.btn_stop), false);
			// In retry mode the cards stay locked after the run; otherwise scrolling is restored.
			if (data.isRetryMode()) {
				ui.setCardGroupScrollEnabled(false);
			} else {
				ui.setCardGroupScrollEnabled(true);
			}
			ui.onExerciseEnd();
			// showScore runs before trySetChallengeMode, so it still sees the non-challenge state
			// of the run that just ended. If that run made the answer DONE, challenge mode is then
			// set and startSubmit queues the -1 task.
			showScore();
			trySetChallengeMode();
			startSubmit();
			setBottom(true);
			if (data.isUploading()) {
				ui.updatingShow();
			}
			// The -3 task is queued only in challenge mode, when data allows an answer upload and
			// DataManager reports the homework completed.
			if (exerciseProcess.isChallengeMode() && data.canUploadAnswer() && DataManager.getInstance().isHomeworkCompleted()) {
				uploadProcess.addUploadTask(-3);
			}
		}

		@Override
		public void onError(String strMsg) {
			onFatalError(strMsg);
		}
	};

	/**
	 * Starts the run, swaps the return button for the stop button, and locks card scrolling so the
	 * word cannot change mid-run.
	 */
	private void startExerciseProcess() {
		exerciseProcess.start();
		ui.onExerciseBegin();
		UI.showOrHide(findViewById(R.id.btn_return), false);
		UI.showOrHide(findViewById(R.id.btn_stop), true);
		ui.setCardGroupScrollEnabled(false);
	}

	private void showScore() {
		// Shown only outside challenge mode, with the answer DONE and ExerciseData.isEnd() false.
		// Scrolling to -1 moves off any current card before the average score is shown.
		if (!exerciseProcess.isChallengeMode() && data.answerState == ExerciseData.ANSWER_STATE_DONE) {
			if (!ExerciseData.isEnd()) {
				ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(-1);
				ui.scoreui.showScore(data.calcAverageScore());
				updateCompleteCount();
			}
		}
	}

	// -------------------------------------------------------通知更新作业的完成数量
	private void updateCompleteCount() {
		DataManager manager = DataManager.getInstance();
		int num = manager.getCompletedCount();
		int total = manager.getTotalCount();
		// Only when the completed count equals the total is the homework's completed counter
		// raised by one. Each qualifying call raises it again.
		boolean isComplete = ((num == total) ? true : false);
		if (isComplete) {
			StudentHomeworkDataInfo homeworkDataInfo = manager.getHomeworkInfo();
			int completeCount = homeworkDataInfo.getCompleted();
			completeCount++;
			homeworkDataInfo.setCompleted(completeCount);
		}
	}

	private class MyExerciseUIListener implements ExerciseUI.Listener {
		@Override
		public void onReturnButtonClicked() {
			onReturn();
		}

		@Override
		public void onStopButtonClicked() {
			onStopProcess();
		}

		@Override
		public void onPlaySoundButtonClicked() {
			startPlaySoundProcess();
		}

		@Override
		public void onPlayRecordButtonClicked() {
			startPlayRecordProcess();
		}

		@Override
		public void onMainButton2Clicked() {
			// The second main button ends the current recording.
			exerciseProcess.stopRecord();
		}

		@Override
		public void onMainButtonClicked() {
			// Priority order: stop original audio, else stop recording playback, else stop the
			// exercise's original audio, else start the exercise. The two checks create their
			// playback processes if they are missing.
			if (isSoundPlaying()) {
				playSoundProcess.stop(true);
			} else if (isRecordPlaying()) {
				playRecordProcess.stop(true);
			} else if (exerciseProcess.isPlaying()) {
				exerciseProcess.stopOriginalAudio();
			} else {
				startExerciseProcess();
			}
		}
	};

	private boolean isExercising() {
		return exerciseProcess != null && exerciseProcess.isPlaying();
	}

	private void startUploadProcess(int nPlayingIndex) {
		// Queues the upload of one word index, creating the process first if it is null.
		if (uploadProcess == null) {
			uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
			uploadProcess.addUploadTask(nPlayingIndex);
		} else {
			uploadProcess.addUploadTask(nPlayingIndex);
		}
	}

	private void startSubmit() {
		// Only challenge mode submits, using the -1 task.
		if (exerciseProcess.isChallengeMode()) {
			if (uploadProcess == null) {
				uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
				uploadProcess.addUploadTask(-1);
			} else {
				uploadProcess.addUploadTask(-1);
			}
		}
	}

	private boolean isUploading() {
		// Upload state comes from data, not from uploadProcess.
		return data.isUploading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleanup happens only when finishing: the exercise, the player, the data and the card
		// group are released here, which is why onDestroy skips the release.
		if (isFinishing()) {
			if (exerciseProcess != null) {
				exerciseProcess.cleanup();
			}
			mediaPlayer.release(); // 释放音频播放资源
			data.cleanup();
			ui.mWordsCardGroup.cleanUp();
		}
	}

	/**
	 * 这里是底部的三个按钮
	 */
	public void setBottom(boolean isExerciseDone) {
		// In challenge mode a playing index of -1 clears the selection and deactivates the main
		// button. The sound and record buttons then follow nCurrentNodeId and file availability.
		if (data.isRetryMode()) {
			ui.updateRetry();
		}
		// 这里主要是设置主按钮的样式
		if (exerciseProcess.isChallengeMode()) {
			if (exerciseProcess.getPlayingIndex() == -1) {
				nCurrentNodeId = -1;
				ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(-1);
				ui.unActiveMainBtn();
			} else {
				ui.ActiveMainBtn();
			}
		}
		if (nCurrentNodeId == -1) {
			ui.soundShow(false);
			ui.recordShow(false);
		} else {
			// After a finished retry run only the record button can show, and only if that word
			// has a recording file.
			if (data.isRetryMode() && isExerciseDone) {
				ui.soundShow(false);
				// nCurrentNodeId must be a valid index into both file arrays here.
				if (data.recordFileInfos[nCurrentNodeId].file != null) {
					ui.recordShow(true);
				} else {
					ui.recordShow(false);
				}
			} else {
				// Otherwise the sound button depends on the sound file existing, and the record
				// button on data.recordisFine.
				if (data.soundFileInfos[nCurrentNodeId].file != null) {
					ui.soundShow(true);
				} else
					ui.soundShow(false);
				if (data.recordisFine(nCurrentNodeId))
					ui.recordShow(true);
				else
					ui.recordShow(false);
			}
		}
	}

	/**
	 * Unlike isPlayingSound, this creates the process when it is missing before asking whether it
	 * is playing.
	 */
	private boolean isSoundPlaying() {
		if (playSoundProcess == null) {
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos, mediaPlayer, new MyPlaySoundProcessListener());
		}
		return playSoundProcess.isPlaying();
	}

	/**
	 * Same lazy creation as isSoundPlaying, for recordings.
	 */
	private boolean isRecordPlaying() {
		if (playRecordProcess == null) {
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos, mediaPlayer, new MyPlayRecordProcessListener());
		}
		return playRecordProcess.isPlaying();
	}

	/**
	 * Points both playback processes and nCurrentNodeId at the given word, creating either process
	 * if it is missing.
	 */
	private void setSound(int index) {
		nCurrentNodeId = index;
		if (playSoundProcess != null) {
			playSoundProcess.setPlayingIndex(index);
		} else {
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos, mediaPlayer, new MyPlaySoundProcessListener());
			playSoundProcess.setPlayingIndex(index);
		}
		if (playRecordProcess != null) {
			playRecordProcess.setPlayingIndex(index);
		} else {
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos, mediaPlayer, new MyPlayRecordProcessListener());
			playRecordProcess.setPlayingIndex(index);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, both gain and loss, and re-checks the score view height.
		ui.scoreui.verifyHeight();
	}
}
