/*
 * Drives the read-along exercise one item at a time: it plays the original sound, records and
 * scores the learner, shows the score, then decides the next step. Control passes through
 * callbacks. Playback completion starts the record phase, and the evaluator's stop callback ends
 * it. The end of the score animation either advances currentIndex and loops through startOne or
 * ends the run. Items are paragraphs when data.phaseMode is set and sentences otherwise. The
 * stopping flag is shared by these callbacks so that stop() in any phase ends the run without
 * scoring.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;

import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.RecordCertification;

import java.io.File;
import java.io.IOException;

/**
 * 课文跟读练习过程
 * 依次按句子序号开始播放原声、录音评测
 */
public class ExerciseProcess {
	protected final static String TAG = ExerciseProcess.class.getSimpleName();
	private final ExerciseData1 data;
	private final ExerciseUI1 ui;
	private final Listener listener;
	private final UploadProcess uploadProcess;
	private final PlaySoundProcess playSoundProcess;		//播放过程
	private final RecordCertification recordCertification;	//评测过程
	
	private boolean playing;		//练习是否正在进行中
	private int currentIndex; 		//当前句子序号,此序号也会根据当前段落位置进行同步
	private long beginTime; 		// 练习开始时间
	private boolean passed;			//是否通过

	/**
	 * Set by stop() and checked by the playback, recording and score-animation callbacks, each of
	 * which then ends the run instead of moving on.
	 */
	private boolean stopping;		//是否正在停止中
	
	public ExerciseProcess(Context context, ExerciseData1 exerciseData,
			ExerciseUI1 exerciseUi, final MediaPlayer mediaPlayer,
			UploadProcess exerciseUploadProcess, Listener exerciseListener) {

		data = exerciseData;
		ui = exerciseUi;
		listener = exerciseListener;
		uploadProcess = exerciseUploadProcess;
		
		playSoundProcess = new PlaySoundProcess(mediaPlayer,
				new PlaySoundProcess.Listener() {

					@Override
					public void onPlayStart() {
					}

					@Override
					public void onPlayCompleted(int duration) {
						// If playback completion is reported after stop() set stopping, the flag
						// is cleared here and no record phase starts, since stop() has already
						// called end().
						if(stopping){//停止中
							stopping = false;
							return;
						}
						
						startRecordPhase(duration);
					}

					@Override
					public void onPlayError(String error) {
						listener.onExerciseError(error);
					}

				});
		
		//录音评测
		recordCertification = RecordCertification.getInstance(context);
		recordCertification.setListener(new RecordCertification.Listener() {
			
			@Override
			public void onStopped() {
				endRecordPhase();
			}
		});
		recordCertification.setRecordListener(new RecordCertification.RecordListener() {
			
			@Override
			public void onRecordStart() {
				ui.onRecordStart();
			}
			
			@Override
			public void onRecordStop() {
				// 通过消息交给handler处理
				Message.obtain(handler).sendToTarget();
			}
		});
	}
	
	/**
	 * Created while this object is constructed, so it is bound to the constructing thread's
	 * Looper, and ui.onRecordStop runs on that thread whatever thread reported the stop.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			ui.onRecordStop();
		};
	};

	private void startPlayPhase() {
		playSoundProcess.start(data.getSoundFile(currentIndex));
		ui.mediaAnimation.startPlayingAnimation();
	}

	private int recordFileAccumulator = 0;
	private File currentRecordFile;
	
	/**
	 * Opens an evaluation session, loads the recognition net or nets for currentIndex, creates a
	 * temp file and starts recording; soundDuration -1 comes from startOne when original sound is
	 * disabled. Each failure path ends the session it opened and reports an error.
	 */
	private void startRecordPhase(int soundDuration) {
		Log.v(TAG, "开始录音评测阶段");
		if(!recordCertification.startSession()){
			listener.onExerciseError("评测会话初始化失败");
			return;
		}
		
		if (data.phaseMode) {
			if(!loadNetsOfParagraph(currentIndex)){
				recordCertification.endSession();
				listener.onExerciseError("识别网络文件加载失败");
				return;
			}
		} else {// 句子模式
			String netfile = data.vmain1ex.netFileInfos[currentIndex].file
					.getAbsolutePath();
			if(!recordCertification.loadNet(netfile)){
				recordCertification.endSession();
				listener.onExerciseError("识别网络文件加载失败");
				return;
			}
		}
		
		String filename = createRecordFileName();
		File file;
		
		try {
			// createTempFile builds the name as prefix, a generated number, then the suffix, for
			// example 0012.mp3.3…temp; the %04d prefix always meets its three-character minimum.
			file = File.createTempFile(filename, "temp"); //创建在缓存目录
			Log.v(TAG, "file canWrite = " + file.canWrite());
		} catch (IOException e) {// 创建临时文件失败
			e.printStackTrace();
			recordCertification.endSession();
			listener.onExerciseError("创建录音文件失败");
			return;
		}

		currentRecordFile = file;
		// 最长录音时间：原声播放时间的两倍（如果没有播放时长，则不限制时间）
		int timeout = soundDuration > 0 ? soundDuration * 2 : -1;
		
		String filepath = file.getAbsolutePath();
		Log.v(TAG, "新建录音文件: " + filepath);
		if(recordCertification.startRecord(filepath, timeout)){
			ui.onRecordBegin();
		}
		else{
			// The file exists but recording never started, so it is deleted before the error is
			// reported.
			discardCurrentRecordFile();
			currentRecordFile = null;
			recordCertification.endSession();
			listener.onExerciseError("开始录音评测失败");
		}
	}
	
	/**
	 * 加载段落中所有网络文件
	 * @param index 当前段落序号
	 */
	private boolean loadNetsOfParagraph(int index){
		// The sentence count is set before any net is loaded. Each net is loaded at its position
		// i, and the first failure returns false, leaving the caller to end the session.
		String netfiles[] = data.vmain1ex.getNetFilePathsByPhaseIndex(index);
		
		int count = netfiles.length;
		if(!recordCertification.setSentenceNumberInParagraph(count)){
			Log.e(TAG, "设置段落中句子数失败");
			return false;
		}
		
		for(int i=0; i<count; i++){
			if(!recordCertification.loadNetParagraph(netfiles[i], i)){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The counter keeps names distinct when one item is recorded several times: item id 12 on the
	 * third recording gives 0012.mp3.3. Paragraph ids are used in phase mode and sentence ids
	 * otherwise.
	 */
	private String createRecordFileName(){
		recordFileAccumulator++;
		return String.format("%04d.mp3.%d", data.phaseMode ? 
				data.vmain1ex.getPhaseIdByIndex(currentIndex) :
				data.vmain1ex.getSentenceIdByIndex(currentIndex),
				recordFileAccumulator);
	}
	
	private void endRecordPhase() {
		// stop() during recording comes back here through onStopped with stopping set: the
		// recording is deleted and the exercise ends unscored.
		if(stopping){//立即停止，不进行评分
			recordCertification.endSession();
			
			discardCurrentRecordFile();
			ui.onRecordEnd();
			
			if(data.isChallengeMode()){
				Log.v(TAG, "当前项评测结束，中止挑战模式");
				endChallenge();
			}
			else{
				Log.v(TAG, "当前项评测结束，中止");
				endExercise();
			}
		
			return;		
		}
		
		int score;
		int[] sentenceScores = null;
		
		if(data.phaseMode){
			score = recordCertification.getParagraphScore();
			sentenceScores = recordCertification.getParagraphSentenceScores(data.vmain1ex.getSentenceCountByPhaseIndex(currentIndex));
		}
		else{
			score = recordCertification.getSentenceTotalScore();
		}
		
		// Negative scores become 0. A score of 60 or more counts as passed, which later decides
		// between retry mode and advancing.
		if(score < 0)//异常情况下评得负分处理
			score = 0;
		
		recordCertification.endSession();
		
		passed = score >= 60;
		
		// The next step runs only when this animation ends, through onScoreAnimationEnd.
		ui.setScoreAnimationListener(scoreAnimationListener);
		ui.startScoreAnimation(score);
		
		updateTime();
		// Challenge mode keeps the recording and score only when they beat the stored best. An
		// improvement queues the score upload, and also task -3 when answers may be uploaded and
		// the homework is complete.
		if (data.isChallengeMode()) {// 挑战模式
			int oldScore = data.getScore(currentIndex);
			
			if(score > oldScore){ //评分超过原最高分，则更新得分
				retainCurrentRecordFile();
				updateScore(score, sentenceScores);

				uploadScore();

				if (data.canUploadAnswer()&&DataManager.getInstance().isHomeworkCompleted()) {
					uploadProcess.addUploadTask(-3);
				}
			} else {// 挑战未超过原最高分，丢弃本次录音
				discardCurrentRecordFile();
			}
		} else if (data.isRetryMode()) {
			int oldScore = data.getScore(currentIndex);
			// In retry mode a score no higher than the stored one is dropped along with its
			// recording, but an upload for the item is still queued.
			if (score <= oldScore) {// 重试模式得分未高于原来得分，则忽略本次录音和评分
				discardCurrentRecordFile();
				uploadScore();
			}
			else {// 重试模式下按正常逻辑更新
				retainCurrentRecordFile();
				updateScore(score, sentenceScores);

				uploadScore();
			}
		} else {// 正常作业模式
			// Normal mode stores every result and recording, and only a pass queues the score
			// upload.
			if (passed) {
				retainCurrentRecordFile();
				updateScore(score, sentenceScores);
				uploadScore();
			} else {// 正常模式不及格
				retainCurrentRecordFile();
				updateScore(score, sentenceScores);
			}
		}
		
		// Cleared so that a later discard cannot delete a file now held in recordFileInfos.
		currentRecordFile = null;
	}
	
	/**
	 * 抛弃当前录音文件
	 */
	private void discardCurrentRecordFile(){
		if(currentRecordFile != null)
			currentRecordFile.delete();
	}
	
	/**
	 * 保留并保存当前录音文件，该文件最终用于答案回传
	 */
	private void retainCurrentRecordFile(){
		// Replaces this item's saved recording. The previous file is deleted first; an empty new
		// file is deleted too, and the slot is left null.
		if(currentRecordFile != null){
			//首先删除之前保存的
			File file = data.answer1ex.recordFileInfos[currentIndex].file;
			if(file != null)
				file.delete();
			
			if(currentRecordFile.length() == 0){//文件为空，则属于异常，不应该做任何保存
				currentRecordFile.delete();
				data.answer1ex.recordFileInfos[currentIndex].file = null;
			}
			else{
				data.answer1ex.recordFileInfos[currentIndex].file = currentRecordFile;
			}
		}
	}
	
	private Animation.AnimationListener scoreAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			onScoreAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	};
	
	/**
	 * Challenge mode always ends here. A first fail switches to retry mode and ends, so the same
	 * item can be redone. Otherwise retry mode is cleared, and the run either ends with upload
	 * task -1 at the last item or moves to the next index.
	 */
	private void onScoreAnimationEnd(){
		ui.onRecordEnd();
		

		if (data.isChallengeMode()) {// 挑战模式
			Log.v(TAG, "结束挑战模式");
			endChallenge();
			return;
		}
		
		// 非挑战模式
		if (!passed
				&& !data.isRetryMode()) { // 第一次不及格进入重试模式
			Log.v(TAG, "当前项第一次不及格，进入重试模式");
			data.setRetryMode(true);
			endExercise();
		} else {// 第一次及格或者重试模式下，下一步都是进入下一项
			if (data.isLastIndex(currentIndex)) {
				// 是最后一项,不管及格与否,都完成本次作业,中止练习
				Log.v(TAG, "最后一项评测结束，结束练习");
				data.setRetryMode(false);
				endExercise();
				uploadProcess.addUploadTask(-1);
			} else {
				// 非最后一项,进入下一项
				Log.v(TAG, "非最后项评测结束，开始下一项练习");
				data.setRetryMode(false);
				currentIndex++;
				startOne();
			}
		}
	}

	/**
	 * 更新学习时间
	 */
	private void updateTime() {
		// Adds the time since beginTime and restarts the clock, so endExercise reports only the
		// remainder: starting at 0 s and scoring at 30 s adds 30000 ms, and ending at 35 s passes
		// 5000 ms.
		long endTime = System.currentTimeMillis();
		long time = endTime - beginTime;
		beginTime = endTime;
		data.addTime(time);
	}

	/**
	 * 更新分数
	 */
	private void updateScore( int score,int[] sentenceScores) {
		data.updateScore(currentIndex, score,sentenceScores);
		ui.textCard.updateScore(currentIndex, score);
	}

	private void uploadScore() {
		uploadProcess.addUploadTask(currentIndex);
	}

	private void uploadTime() {
		uploadProcess.addUploadTask(-2);
	}

	/**
	 * 全部结束
	 */
	private void end() {
		// Clears playing so that a later stop() returns at once.
		playing = false;
		listener.onExerciseCompleted();
		ui.onExerciseEnd();
	}
	
	/**
	 * 非挑战模式下结束练习
	 */
	private void endExercise() {
		long time = System.currentTimeMillis() - beginTime;
		data.onExerciseEnd(time);
		end();
	}

	/**
	 * 挑战模式下结束
	 */
	private void endChallenge() {
		long time = System.currentTimeMillis() - beginTime;
		data.onExerciseEnd(time);
		end();
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Only sets the index; start() overwrites it with the item focused in ui.
	 */
	public void setSentenceIndex(int sentenceIndex) {
		currentIndex = sentenceIndex;
	}

	private void startOne() {
		// stop() during the score animation finds no playback and sets stopping; this check ends
		// the run before the next item starts.
		if (stopping) {// 评分动画中已停止
			endExercise();
			return;
		}
		ui.setCurrentIndex(currentIndex);

		if (data.canPlayOriginalSound)
			startPlayPhase();
		else
			startRecordPhase(-1);
	}

	public void start() {
		beginTime = System.currentTimeMillis();
		// The run starts at the item focused on the text card.
		currentIndex = ui.getCurrentIndex();
		ui.onExerciseBegin();
		startOne();
		playing = true;
		stopping = false;
	}

	/**
	 * 停止整个练习过程,包括播放和录音
	 */
	public void stop() {
		// Stopping during playback ends the run at once. Stopping during recording only asks the
		// evaluator to stop, and endRecordPhase later discards the recording and ends the run
		// because stopping is set.
		if(!playing || stopping)
			return;
		
		if (playSoundProcess.isPlaying()) {
			stopping = true;
			playSoundProcess.stop();
			
			end();
		}
		else{ //停止录音
			stopRecord();
			stopping = true;
		}
	}

	public void stopPlay() {
		if (playSoundProcess.isPlaying()) {
			playSoundProcess.stop();
		}
	}

	public void stopRecord(){
		Log.v(TAG, "stopRecord");
		recordCertification.stopRecord();
	}
	
	public void cleanup() {
		recordCertification.clear();
	}

	/**
	 * onExerciseError is called for each failed playback or setup step, and onExerciseCompleted
	 * from end().
	 */
	public static interface Listener {
		void onExerciseCompleted();

		void onExerciseError(String error);
	}
}
