/*
 * Runs a word exercise screen that plays each word, records the learner, scores the recording and
 * uploads the answers. onCreate builds ExerciseData from the DataManager course item and starts a
 * DownloadProcess. Each download-stage callback advances a loading bar, and completion shows the
 * word cards and builds the ExerciseProcess. During the exercise, listener callbacks show node
 * scores, update the answer data and queue UploadProcess tasks. One MediaPlayer, nCurrentNodeId
 * and the lazily created sound and record PlaySoundProcess instances link card clicks, playback
 * buttons and setBottom, which redraws the bottom buttons for the current word.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.exercise.TextCard;

public class WordsRepeatActivity extends Activity {
	private static final String TAG = WordsRepeatActivity.class.getSimpleName();

	/**
	 * Shared by every process built here; its soundFileInfos, recordFileInfos and scores arrays
	 * are indexed by node id.
	 */
	private ExerciseData data;
	
	private ExerciseUI ui;

	private class MyUploadProcessListener implements UploadProcess.Listener {
		@Override
		public void onAnswerUploaded() {
			
		}

		@Override
		public void onRecordFilesUploaded() {

		}

		@Override
		public void onUploadCompleted() {
			// 发送提交作业广播接收者
			DataManager.getInstance().broadcastAnswerStateChanged(
					WordsRepeatActivity.this, data.answerState);
			// The updating indicator that the exercise's onCompleted can show is hidden here on
			// success and in onUploadFailed on failure.
			ui.updatingHide();
			
		}

		@Override
		public void onUploadFailed(String msg) {
			onFatalError(msg);
			ui.updatingHide();
			
		}
	}

	// 下载作业资料
	private DownloadProcess downloadProcess;

	/**
	 * Each of the six stage callbacks adds 1000 to nStep, so the bar goes up by 1000 per stage,
	 * reaching 6000 if every stage fires once.
	 */
	private class MyDownloadProcessListener implements DownloadProcess.Listener {

		@Override
		public void onAnswerDownloaded() {

			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);

		}

		@Override
		public void onDownloadCompleted() {
			// The order matters: exerciseProcess must exist before showScores, isChallengeMode and
			// setBottom run below, since all of them use it.
			ui.downloadingStop();						
			ui.showWordsCount();
			
			// A card tap moves both playback processes to the tapped node, creating them if
			// needed. It makes that node current, so the sound and record buttons act on it.
			WordsCardGroup.Listener listener = new WordsCardGroup.Listener() {
				
				@Override
				public void onClickNodeListener(int nodeId) {
					// 进行声音文件播放跳转
					if (playSoundProcess != null) {
						playSoundProcess.setPlayingIndex(nodeId);
					} else {
						playSoundProcess = new PlaySoundProcess(data.soundFileInfos,
								mediaPlayer, new MyPlaySoundProcessListener());
						playSoundProcess.setPlayingIndex(nodeId);
					}
					// 进行录音文件播放跳转
					if (playRecordProcess != null) {
						playRecordProcess.setPlayingIndex(nodeId);
					} else {
						playRecordProcess = new PlaySoundProcess(data.recordFileInfos,
								mediaPlayer, new MyPlayRecordProcessListener());
						playRecordProcess.setPlayingIndex(nodeId);
					}
					nCurrentNodeId = nodeId;
					//进行操作栏的跳转
					if (exerciseProcess.isChallengeMode()) {
						// In challenge mode the exercise's sentence follows the tapped card too;
						// otherwise only playback moves.
						exerciseProcess.setSentenceIndex(nCurrentNodeId);
					}
					// Refreshes the sound and record buttons for the new nCurrentNodeId.
					setBottom(false);
					
				}
			};
			
			ui.showTextCard(data.vmain.getWordList(),listener);
			
			Log.e(TAG, "onDownloadCompleted");
			
			// Clearing this makes isDownloading return false, so the stop button no longer shows
			// the downloading toast.
			downloadProcess = null;
			ui.initAfterDownload();
			initExerciseProcess();
			
			//根据作业的分数来设置显示
			ui.mWordsCardGroup.showScores(data.scores);
			for (int i = 0; i < data.scores.length; i++) {
				Log.e(TAG, " score = " + data.scores[i]);
			}
			
			// Outside challenge mode the exercise resumes at the saved data.nLastIndex; in
			// challenge mode the index is left as ExerciseProcess set it.
			if (!exerciseProcess.isChallengeMode())
				exerciseProcess.setPlayingIndex(data.nLastIndex);
			setBottom(false);											
		}

		@Override
		public void onDownloadFailed(String msg) {
			downloadProcess = null;
			onFatalError(msg);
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
		public void onRecordFilesDownloaded() {

			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);

		}

		@Override
		public void onSoundFilesDownloaded() {

			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);

		}

		@Override
		public void onVMainDownloaded() {

			nStep += 1000;
			ui.updateLoadingProgressBar(nStep);

		}
	}

	// 播放MP3文件
	private MediaPlayer mediaPlayer;

	// 启动作业处理
	private ExerciseProcess exerciseProcess;

	/**
	 * Callbacks from ExerciseProcess that drive the UI, scoring and uploads as each word is played
	 * and recorded.
	 */
	private class MyExerciseProcessListener implements ExerciseProcess.Listener {
		@Override
		public void onCompleted() {
			UI.showOrHide(findViewById(R.id.btn_return), true);
			UI.showOrHide(findViewById(R.id.btn_stop), false);

			// 播放完成后恢复文本卡片可滑动
			if (data.isRetryMode()) {
				// Retry mode keeps the cards locked after the run; otherwise scrolling, disabled
				// in startExerciseProcess, is restored.
				ui.setCardGroupScrollEnabled(false);
			} else {
				ui.setCardGroupScrollEnabled(true);
			}

			ui.onExerciseEnd();
			// showScore runs before trySetChallengeMode because it only acts outside challenge
			// mode. On the first finished pass the average shows, then challenge mode may switch
			// on and startSubmit queues task -1.
			showScore();

			trySetChallengeMode();

			startSubmit();

			setBottom(true);

			if (data.isUploading())
				ui.updatingShow();

			// Task -3 is queued only when all three hold: challenge mode, data allows an upload,
			// and DataManager reports the homework complete.
			if (exerciseProcess.isChallengeMode() && 
					data.canUploadAnswer() &&
					DataManager.getInstance().isHomeworkCompleted())
				uploadProcess.addUploadTask(-3);
		}

		@Override
		public void onError(String msg) {
			onFatalError(msg);		
		}

		@Override
		public void onPlayWordBegin(int playingIndex) {
			// setSound keeps nCurrentNodeId and both playback processes on the word now playing.
			ui.mediaAnimation.startPlayingAnimation();
			//添加序列滚动
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(playingIndex);
			//用于是否显示声音和录音
			setSound(playingIndex);
		}

		@Override
		public void onPlayWordEnd(int playingIndex) {
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(playingIndex);

		}

		@Override
		public void onRecordWordBegin(int playingIndex) {
			ui.mediaAnimation.startRecordingAnimation();
			ui.onRecordBegin();

		}

		@Override
		public void onRecordWordEnd(int playingIndex) {
			// After a recording the node score is shown and the answer for that node updated. If
			// data flags it, an upload is queued with the node index as its task, unlike the -1
			// and -3 tasks queued elsewhere.
			ui.showNodeScore(playingIndex);	
			
			ui.onRecordEnd();

			ui.updateTitleText();

			data.updateAnswerNode(playingIndex);

			if (data.needUpdateAnswer)
				startUploadProcess(playingIndex);

		}
	}

	// 播放录音文件
	private PlaySoundProcess playRecordProcess;

	/**
	 * Playback of the learner's recordings, one node at a time unless play-all is set.
	 */
	private class MyPlayRecordProcessListener implements
			PlaySoundProcess.Listener {

		@Override
		public void onCompleted() {
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public void onError(String errorMessage) {
			onFatalError(errorMessage);
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public int getNextPlayingIndex(int playingIndex) {
			// Starts the search one node past the current one; data decides which nodes have a
			// usable recording, so nodes without one are skipped.
			return data.getNextValidRecordFileIndex(playingIndex + 1);
		}

		@Override
		public void onOneCompleted(int playingIndex, int duration) {
		}

		@Override
		public void onOneStart(int playingIndex) {
			// 跟随滚动，滚动到指定位置
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(playingIndex);
		}
	}

	// 播放声音文件
	private PlaySoundProcess playSoundProcess;

	/**
	 * Playback of the downloaded word sounds; next index simply advances by one until the last
	 * node.
	 */
	private class MyPlaySoundProcessListener implements
			PlaySoundProcess.Listener {
		@Override
		public void onCompleted() {
			ui.onPlayEnd();
			//播放完成后恢复文本卡片可滑动
			ui.setCardGroupScrollEnabled(true);
			setBottom(false);
		}

		@Override
		public void onError(String errorMessage) {
			onFatalError(errorMessage);
			ui.onPlayEnd();
			setBottom(false);
		}

		@Override
		public int getNextPlayingIndex(int playingIndex) {
			int nextIndex = playingIndex + 1;
			// Nodes run from 0 to numNodes-1. With 5 nodes, index 4 gives 5, which becomes -1, the
			// same "no node" value that nCurrentNodeId uses.
			if (nextIndex == data.numNodes) {
				nextIndex = -1;
			}
			return nextIndex;
		}

		@Override
		public void onOneCompleted(int playingIndex, int duration) {
		}

		@Override
		public void onOneStart(int playingIndex) {
			// 跟随滚动，滚动到指定位置
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(playingIndex);
		}
	}

	// 点击事件监听器
	private class MyExerciseUIListener implements ExerciseUI.Listener {

		@Override
		public void onMainButtonClicked() {
			// The main button toggles in priority order: sound playback, then recording playback,
			// then the exercise's original audio, else start the exercise. isSoundPlaying and
			// isRecordPlaying create their processes, so the stop calls never meet null.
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

		//停止录音
		@Override
		public void onMainButton2Clicked() {
			// Ends the current recording early; ExerciseProcess then reports it through
			// onRecordWordEnd.
			exerciseProcess.stopRecord();
		}
		
		@Override
		public void onStopButtonClicked() {
			onStopProcess();

		}

		@Override
		public void onReturnButtonClicked() {
			onReturn();
		}

		@Override
		public void onPlayRecordButtonClicked() {
			startPlayRecordProcess();
		}

		@Override
		public void onPlaySoundButtonClicked() {
			startPlaySoundProcess();

		}

	}

	// 处理上传
	private UploadProcess uploadProcess;
	
	/**
	 * This can only turn challenge mode on, never off. It needs ANSWER_STATE_DONE while
	 * ExerciseData.isEnd() is false.
	 */
	private void trySetChallengeMode() {
		if (data.answerState == ExerciseData.ANSWER_STATE_DONE &&
				!ExerciseData.isEnd()) {
			exerciseProcess.setChallengeMode(true);
		}
	}
	
	/**
	 * In challenge mode a playing index of -1 means no current word: the node is cleared, cards
	 * scroll back and the main button is disabled. The sound button then shows only when the node
	 * has a sound file, the record button only when data.recordisFine accepts it.
	 */
	public void setBottom(boolean isExerciseDone) {
		if (data.isRetryMode()) {
			ui.updateRetry();
		}
		if (exerciseProcess.isChallengeMode()) {
			//闯关特例的处理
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
			// Any nCurrentNodeId other than -1 is used directly as an array index, so it must lie
			// in 0..numNodes-1.
			if (data.soundFileInfos[nCurrentNodeId].file != null) {
				ui.soundShow(true);
			} else {
				ui.soundShow(false);
			}
			if (data.recordisFine(nCurrentNodeId)) {
				ui.recordShow(true);
			} else {
				ui.recordShow(false);
			}
		}
	}

	protected boolean isDownloading() {
		return downloadProcess != null;
	}

	/**
	 * Unlike isPlayingSound, this creates the process when it is missing, so the caller may use
	 * playSoundProcess right after.
	 */
	private boolean isSoundPlaying() {
		if (playSoundProcess == null)
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos,
					mediaPlayer, new MyPlaySoundProcessListener());
		return playSoundProcess.isPlaying();
	}

	private boolean isRecordPlaying() {
		if (playRecordProcess == null)
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos,
					mediaPlayer, new MyPlayRecordProcessListener());
		return playRecordProcess.isPlaying();
	}

	/**
	 * False before the download finishes, when exerciseProcess is still null.
	 */
	private boolean isExercising() {
		return exerciseProcess != null && exerciseProcess.isPlaying();
	}

	private boolean isUploading() {
		return data.isUploading();
	}

	/**
	 * nStep holds the loading bar value; nCurrentNodeId is -1 while no word is selected.
	 */
	private int nStep = 0;
	private int nCurrentNodeId = -1;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for the whole exercise, including recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		
		setContentView(R.layout.activity_exercise_wordsreading);

		// data must exist before the download process, the UI and the upload process, since each
		// of them takes it.
		data = new ExerciseData(DataManager.getInstance().getCourseItemVo());
		startDownloadProcess();

		ui = new ExerciseUI(this, data, new MyExerciseUIListener(), false);
		ui.downloadingPlay();

		// One MediaPlayer is shared by the exercise, sound and record processes. It is released
		// in onPause when finishing, or in onDestroy otherwise.
		mediaPlayer = new MediaPlayer();
		// Built up front so initExerciseProcess can hand the same instance to ExerciseProcess.
		uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
	}

	private void onFatalError(String msg) {

	}

	@Override
	protected void onDestroy() {
		// When finishing, onPause has already released the player, so it is released here only on
		// the other path.
		if (!isFinishing()) {
			mediaPlayer.release();
		}
		super.onDestroy();

	}

	private void startDownloadProcess() {
		// Progress and completion arrive through MyDownloadProcessListener; the field stays
		// non-null until completion or failure.
		downloadProcess = new DownloadProcess(data, new MyDownloadProcessListener());
	}

	private void startPlaySoundProcess() {
		if (playSoundProcess == null)
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos,
					mediaPlayer, new MyPlaySoundProcessListener());
		// Plays only the current node rather than running through all nodes.
		playSoundProcess.setPlayAll(false); // 单个
		playSoundProcess.start();
		ui.onPlayBegin();
	}

	private void startPlayRecordProcess() {
		if (playRecordProcess == null)
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos,
					mediaPlayer, new MyPlayRecordProcessListener());
		playRecordProcess.setPlayAll(false); // 单个
		ui.onPlayBegin();
		playRecordProcess.start();
	}

	private void initExerciseProcess() {
		exerciseProcess = new ExerciseProcess(this, ui, data, mediaPlayer,
				new MyExerciseProcessListener(), uploadProcess);

		// An answer already marked done puts a newly built exercise straight into challenge mode.
		trySetChallengeMode();
	}

	private void startExerciseProcess() {
		exerciseProcess.start();
		ui.onExerciseBegin();

		UI.showOrHide(findViewById(R.id.btn_return), false);
		UI.showOrHide(findViewById(R.id.btn_stop), true);

		// Cards are locked during the exercise so scrolling cannot fight the automatic scroll to
		// the playing word.
		ui.setCardGroupScrollEnabled(false);
	}

	private void showScore() {
		// The average is shown only once an answer is done, outside challenge mode, and while
		// ExerciseData.isEnd() is false.
		if (!exerciseProcess.isChallengeMode()
				&& data.answerState == ExerciseData.ANSWER_STATE_DONE
				&& !ExerciseData.isEnd()) {
			//再看答案和闯关结束后出现视图滚动到最左上角
			ui.mWordsCardGroup.cardsAutoScrollToCurrentNodes(-1);
			
			ui.scoreui.showScore(data.calcAverageScore());
			updateCompleteCount();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleanup runs here only when the activity is finishing, releasing the exercise, the
		// player, the data and the cards.
		if (isFinishing()) {
			if (exerciseProcess != null)
				exerciseProcess.cleanup();
			mediaPlayer.release();

			data.cleanup();
			
			ui.mWordsCardGroup.cleanUp();
		}

	}

	private void updateCompleteCount() {
		DataManager manager = DataManager.getInstance();
		int nCompleteCource = manager.getCompletedCount();
		int nTotalCource = manager.getTotalCount();
		// With 5 of 5 courses complete, the homework's completed count goes up by one; each call
		// made while the counts are equal adds one more.
		boolean isCompleted = (nCompleteCource == nTotalCource);
		if (isCompleted) {
			StudentHomeworkDataInfo homeworkData = manager.getHomeworkInfo();
			homeworkData.setCompleted(homeworkData.getCompleted() + 1);
		}
	}

	private void startSubmit() {
		// Submission happens only in challenge mode; task -1 is queued on the existing or a newly
		// made UploadProcess.
		if (exerciseProcess.isChallengeMode()) {
			if (uploadProcess == null) {
				uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
				uploadProcess.addUploadTask(-1);
			} else {
				uploadProcess.addUploadTask(-1);
			}
		}
	}

	private void startUploadProcess(int Index) {
		// Per-node uploads share the same UploadProcess, so they queue behind one another.
		if (uploadProcess == null) {
			uploadProcess = new UploadProcess(this, data, new MyUploadProcessListener());
			uploadProcess.addUploadTask(Index);
		} else {
			uploadProcess.addUploadTask(Index);
		}
	}

	private void onReturn() {
		//返回时 终止其他所有的播放
		if (this.isSoundPlaying()){
			playSoundProcess.stop(true);
		} else if (this.isRecordPlaying()){
			playRecordProcess.stop(true);
		}
		if (this.isUploading()) {
			ui.showUpdatingSign();
		} else {
			finish();
		}
	}
	
	private void onStopProcess() {
		UI.showOrHide(findViewById(R.id.btn_return), true);
		UI.showOrHide(findViewById(R.id.btn_stop), false);

		// These checks create nothing, so a process never used is treated as not playing. Download
		// is checked last and only shows a toast.
		if (this.isPlayingSound()) {
			playSoundProcess.stop(true);
		} else if (this.isPlayingRecord()) {
			playRecordProcess.stop(true);
		} else if (this.isExercising()) {
			exerciseProcess.stop();

			// Resets the main button so the next press starts a new exercise.
			ui.ClearMainbtn();

			setBottom(false); // 回收界面上的按钮
		} else if (this.isDownloading()) {
			UI.shortToast(this, "正在下载");
		}

	}


	private boolean isPlayingSound() {
		return playSoundProcess != null && playSoundProcess.isPlaying();
	}
	
	private boolean isPlayingRecord() {
		return playRecordProcess != null && playRecordProcess.isPlaying();
	}
	
	/**
	 * This keeps nCurrentNodeId and both playback positions on the word being played, so setBottom
	 * shows buttons for that word.
	 */
	private void setSound(int n){
		nCurrentNodeId = n;
		if (playSoundProcess != null) {
			playSoundProcess.setPlayingIndex(n);
		} else {
			playSoundProcess = new PlaySoundProcess(data.soundFileInfos,
					mediaPlayer, new MyPlaySoundProcessListener());
			playSoundProcess.setPlayingIndex(n);
		}
		// 进行录音文件播放跳转
		if (playRecordProcess != null) {
			playRecordProcess.setPlayingIndex(n);
		} else {
			playRecordProcess = new PlaySoundProcess(data.recordFileInfos,
					mediaPlayer, new MyPlayRecordProcessListener());
			playRecordProcess.setPlayingIndex(n);
		}

	}
	
	/**
	 * A sentence selection moves the exercise only when no sound, recording or exercise playback
	 * is running, so a tap never jumps mid-play.
	 */
	private TextCard.SentenceSelectListener sentenceSelectListener = new TextCard.SentenceSelectListener() {

		@Override
		public void onSentenceSelected(int altIndex) {
			if (!isPlayingSound() && !isPlayingRecord() && !isExercising()) {
				exerciseProcess.setSentenceIndex(altIndex);
			}

		}

	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on each focus change, after layout, so the score view can check its measured
		// height.
		ui.scoreui.verifyHeight();
	}
	
	
}
