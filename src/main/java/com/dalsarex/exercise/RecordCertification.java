/*
 * Runs one recording-and-scoring round at a time through a single app-wide instance that holds the
 * recorder, the scoring engine and two tone players. startRecord only stores the path and timeout
 * and plays a start tone; when the tone finishes, the recorder and a Task start, and the Task
 * reads audio on a timer, feeds it to the engine and writes accepted chunks to the file. A stop,
 * from the engine or from stopRecord, finishes the file, computes the score and posts
 * MSG_TASK_STOPPED either at once or after a low-score tone, so listener callbacks arrive through
 * the handler. A non-null path marks a recording in progress.
 */
package com.dalsarex.exercise;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalsarex.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音评分
 *  
 * 操作流程：
 * 1. 调用getInstance()得到单例（第一次调用时需要传入APP的一个context）
 * 2. 调用setListener()设置监听
 * 3. 调用startSession()开始评测会话
 * 4. 调用loadNet()加载网络（每进行一次评测加载一次）
 * 5. 调用startRecord()开始录音
 * 6.1 录音停止时（onStopped()被调用）调用getSentenceTotalScore()得到分数
 * 6.2 需要提前结束录音时调用stopRecord()，之后需要等到onStopped()被调用了才会停止
 * 6.3 当发现录音没有声音输入时（需要用户测试得到确定的时间门限值），应查询用户意向提前结束录音
 * 7. 返回4继续下一句评测，或调用endSession()结束会话
 * 8. 不再需要时在onDestroy()中调用clear()
 */
public class RecordCertification {
	/** \cond */
    private static final String TAG = RecordCertification.class.getSimpleName();
	/**
	 * Built once by getInstance from the first context passed; later contexts are ignored.
	 */
	private static RecordCertification instance;
	private static final int SAMPLE_BITS = 16;
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	/**
	 * Minimum read period in milliseconds passed to Recorder.init; it bounds the buffer size and
	 * so the Task's timer period.
	 */
	private static final int MIN_RECORD_PERIOD = 200;
	private static final int MSG_TASK_STOPPED = 0;
	private static final int MSG_TASK_RECORD_START = 1;
	private static final int MSG_TASK_RECORD_STOP = 2;
    /**
     * Set by loadNetParagraph, cleared by loadNet.
     */
    private boolean phaseMode=false;
    private Task task;
	RecordFileWriter fileWriter;
	/**
	 * Set when stopRecord arrives while the start tone is still playing and no Task exists yet;
	 * _startRecord turns it into an immediate asyncStop.
	 */
	private boolean stopping;
	/**
	 * Set by clear during a recording, so onTaskStopped ends the session instead of notifying.
	 */
	private boolean clearing;
	private String path;
	private int ntimeout;
	private Listener listener;
	/**
	 * Bound to the looper of the thread that builds the instance; the Task's timer thread posts
	 * here, so listener callbacks run on that thread instead of the timer's.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TASK_STOPPED) {
				onTaskStopped();
			} else if (msg.what == MSG_TASK_RECORD_START) {
				if(recordListener != null){
					recordStartSent = true;
					recordListener.onRecordStart();
				}
			} else if (msg.what == MSG_TASK_RECORD_STOP) {
				if(recordListener != null){
					// If no start was announced, because no chunk was accepted, onRecordStart is
					// sent just before onRecordStop; otherwise recordStartSent is cleared for the
					// next round.
					if(!recordStartSent)
						recordListener.onRecordStart();
					else
						recordStartSent = false;
					recordListener.onRecordStop();
				}
			}
		}
	};
	private Recorder recorder = new Recorder();
	private AsecEngineWrapper engine;
    private boolean recordStartSent = false;
    private RecordListener recordListener;
    private MediaPlayer player;
    private MediaPlayer VoiceOnPlayer;
	private RecordCertification(Context context) {
		recorder.init(SAMPLE_RATE, SAMPLE_BITS, CHANNELS, MIN_RECORD_PERIOD);
		engine = new AsecEngineWrapper();
		engine.init(context);
		// 开始录音提示音，播放完后才开始录音
		player = MediaPlayer.create(context, R.raw.recordstart);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				// Recording starts only once the start tone finishes, using the path and timeout
				// stored by startRecord.
				_startRecord(path, ntimeout);
			}
		});
		 //得分偏低提示音
		VoiceOnPlayer= MediaPlayer.create(context, R.raw.voiceon);
		// A low score delays onStopped until this prompt has finished playing.
		VoiceOnPlayer. setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
			    handler.sendEmptyMessage(MSG_TASK_STOPPED);
			}
		});
	}
	
	/**
	 * 获取评测工具（单例）
	 * @param context context
	 * @return 评测工具
	 */
	public static RecordCertification getInstance(Context context) {
		if (instance == null) {
			instance = new RecordCertification(context);
		}
		return instance;
	}

	/**
	 * 设置监听器 
	 * @param listener 监听器
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 设置录音监听器
	 * @param recordListener 录音监听器
	 */
	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}
	
	/**
	 * 清除（调用endSession，释放资源）
	 */
	public void clear() {
		// The listener is dropped first so that no onStopped is delivered. While recording,
		// endSession is deferred until onTaskStopped sees clearing.
		listener = null;
		if (isRecording()) {
			stopRecord();
			clearing = true;
		} else {
			endSession();
		}
	}
	/**
	 * 开始评测会话
	 * @return 成功/失败
	 */
	public boolean startSession() {
		return engine.startSession();
	}
	/**
	 * 结束评测会话
	 */
	public void endSession() {
		engine.endSession();
	}
	
	private boolean checkCanLoadNet() {
		boolean ok = true;
		// A net may be loaded only inside a session and between recordings; each refused case is
		// logged and returns false.
		if (!engine.isInSession()) {
			Log.e(TAG, "loadNet() not in session");
			ok = false;
		} else if (isRecording()) {
			Log.e(TAG, "loadNet() when recording");
			ok = false;
		}
		return ok;
	}
	/**
	 * 加载网络
	 * @param net 网络名称
	 * @return 成功/失败
	 */
	public boolean loadNet(String net) {
		boolean ok = false;
		if (checkCanLoadNet()) {
			phaseMode=false;
			ok = engine.loadNet(net);
		}
		return ok;
	}

	/**
	 * 加载段落网络
	 * @param netName 网络名称
	 * @param sentence_number 句子数目
	 * @return 成功/失败
	 */
	public boolean loadNetParagraph(String netName, int sentence_number) {
		boolean ok = false;
		if (checkCanLoadNet()) {
		    phaseMode=true;
			ok = engine.loadNetParagraph(netName, sentence_number);
		}
		return ok;
	}

	/**
	 * 开始录音
	 * @param path 录音文件保存路径
	 * @param ntimeout 超时值
	 * @return 成功/失败
	 */
	public boolean startRecord(String path, int ntimeout) {
		boolean ok = false;
		if (!engine.isInSession()) {
			Log.e(TAG, "startRecord() not in session");
		} else if (isRecording()) {
			Log.e(TAG, "startRecord() when recording");
		} else {
			this.path = path;
			this.ntimeout = ntimeout;
			// True means the start tone is playing; whether the recorder starts is known only
			// later in _startRecord, and a failure there reaches the listener as onStopped.
			ok = playPrompt();//头部
		}
		return ok;
	}
	
    /**
     * 播放头部提示音
     * @return 播放状态
     */
    private boolean playPrompt() {
        try {
            if (player != null) {
                // Stop then prepare lets the same player replay from the beginning on every round;
                // errors from either are printed and start is still attempted.
                player.stop();
            }
            player.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
        return true;
    }

    /**
     * 播放得分偏低提示音
     * @return 播放状态
     */
    private boolean playVoiceOn() {
        try {
            if (VoiceOnPlayer != null) {
                // Same replay sequence as playPrompt, for the low-score tone whose completion
                // posts MSG_TASK_STOPPED.
                VoiceOnPlayer.stop();
            }
            VoiceOnPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        VoiceOnPlayer.start();
        return true;
    }
    
	private boolean _startRecord(String path, int ntimeout) {
		boolean ok = false;
		if (recorder.start()) {
			// A new writer and Task are made for each recording; the Task's constructor starts its
			// timer.
			fileWriter = new RecordFileWriter(SAMPLE_RATE, SAMPLE_BITS, CHANNELS, path);
			task = new Task();
			// A stopRecord that came during the start tone is applied now, so the Task stops on
			// its first tick.
			if (stopping) {
				stopping = false;
				task.asyncStop();
			}
			ok = true;
		} else {
			// The recorder did not start: the recording ends here and the listener is told.
			this.path = null;
			stopping = false;
			handler.sendEmptyMessage(MSG_TASK_STOPPED);
		}
		return ok;
	}
	
	private boolean isRecording() {
		// path is set by startRecord and cleared by Task.stop or a failed recorder start, so the
		// start tone counts as recording too.
		return path != null;
	}

	private void onTaskStopped() {
		Log.v(TAG, "onTaskStopped()");
		// clearing takes precedence over the listener, so a clear during recording ends the
		// session without an onStopped.
		task = null;
		if (clearing) {
			clearing = false;
			endSession();
		} else if (listener != null) {
			listener.onStopped();
		}
	}
	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (!isRecording()) {
			Log.v(TAG, "call stopRecord() when not recording");
		} else {
			// While the start tone plays there is no Task, so the request is kept in stopping for
			// _startRecord; otherwise the Task stops on its next tick.
			if (task == null) {
				stopping = true;
			} else {
				task.asyncStop();
			}
		}
	}

	/**
	 * 获取句子分数
	 * @param index 索引值
	 * @return 分数（单句评测时应传0）
	 */
	public int getSentenceScore(int index) {
		return engine.getSentenceScore(index);
	}
	/**
	 * 获取句子总分
	 * @return 分数
	 */
	public int getSentenceTotalScore() {
		// Single-sentence total is the score at index 0.
		return getSentenceScore(0);
	}
	/**
	 * 获取段落总分数
	 * @return 分数
	 */
	public int getParagraphScore() {
		return engine.getParagraphScore();
	}
	/**
	 * 获取段落内所有句子分数
	 * @param max_score 最大分值
	 * @return 分数
	 */
	public int[] getParagraphSentenceScores(int max_score) {
		return engine.getParagraphSentenceScores(max_score);
	}
	/**
	 * 设置句子数目
	 * @param sentence_number  句子数目
	 * @return 成功/失败
	 */
	public boolean setSentenceNumberInParagraph(int sentence_number)
	{
		return engine.setSentenceNumberInParagraph(sentence_number);
	}

	/**
	 * 录音监听器
	 */
	public interface RecordListener {
		/** 录音开始 */
		public void onRecordStart();
		/** 录音结束 */
		public void onRecordStop();
	}
	/**
	 * 评测监听器
	 */
	public interface Listener {
		public void onStopped();
	}
		
	/**
	 * Reads audio on a Timer thread: each tick reads one buffer from the recorder and hands it to
	 * the engine; the constructor schedules the task, so creating a Task starts the reads.
	 */
	private class Task extends TimerTask {
		private boolean firstAccept = true;
		/**
		 * Sized to the recorder's buffer and reused every tick, since each chunk is written or
		 * dropped before the next read.
		 */
		private byte[] buffer = new byte[recorder.getMaxBufferSize()];
		private Timer timer;
		/**
		 * Separate from the outer stopping flag; asyncStop sets it and run checks it on the next
		 * tick.
		 */
		private boolean stopping;
		
		public Task() {
			int timerPeriod = recorder.getMaxBufferTime();
			timer = new Timer();
			// The period is the time one full buffer holds, so each tick reads about one buffer of
			// new audio; 200 ms at 16000 Hz gives a 6400-byte buffer and a 200 ms period when the
			// platform minimum is smaller.
			timer.scheduleAtFixedRate(this, timerPeriod, timerPeriod);
		}
		
		@Override
		public void run() {
			if (stopping) {
				stop();
			} else {
				int len = recorder.getData(buffer);
				// A read of zero or less is skipped and the next tick tries again.
				if (len > 0) {
					// RET_ACCEPT keeps the chunk and announces the start once. RET_END and
					// RET_ERROR end recording. Any other result drops the chunk.
					switch (engine.consumeAudioData(buffer, len)) {
						case AsecEngineWrapper.RET_ACCEPT:
							if (firstAccept) {
								firstAccept = false;
								handler.sendEmptyMessage(MSG_TASK_RECORD_START);
							}
							fileWriter.write(buffer, len);						
							break;
						case AsecEngineWrapper.RET_END:
						case AsecEngineWrapper.RET_ERROR:
							stop();
							break;
					}
				}
			}
		}

		private void stop() {
			path = null;
			// Cancelling from inside run lets this tick finish and prevents any further ticks.
			timer.cancel();
			timer = null;
			recorder.stop();
			handler.sendEmptyMessage(MSG_TASK_RECORD_STOP);
			engine.calculate();
			// The writer is finished and dropped here; the next _startRecord creates a fresh one.
			fileWriter.complete();
			fileWriter = null;
			int score;
			// phaseMode picks the paragraph score after loadNetParagraph, or the index-0 sentence
			// score after loadNet.
			if(phaseMode==true)
			    score = getParagraphScore();
			else
			    score=getSentenceTotalScore();
			// 得分低于60时先播放提示音，播放完再通知停止
			if(score<60)
		            playVoiceOn();
			else
			    handler.sendEmptyMessage(MSG_TASK_STOPPED);
		}
		
		public void asyncStop() {
			stopping = true;
		}
	}
	/** \endcond */
}
