/*
 * Plays audio files from resFileInfos one index at a time through a shared MediaPlayer and reports
 * progress to the Listener, which also picks each next index. start installs the player callbacks
 * and, when no index was set, asks for the first one. initPlayOne then prepares asynchronously,
 * and onPrepared starts playback. On completion, playAll decides whether to ask for another index
 * (a negative one ends the run) or stop after one file. In exercise mode, a missing or unloadable
 * file, or a continued stop, is reported as a completed item with a 1000 ms duration instead of an
 * error.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.media.MediaPlayer;
import android.util.Log;

import com.dalsarex.exercise.ResFileInfo;

import java.io.File;

public class PlaySoundProcess {
	protected static final String TAG = PlaySoundProcess.class.getSimpleName();
	public interface Listener {
		void onOneStart(int playingIndex);
		void onOneCompleted(int playingIndex, int duration);
		void onCompleted();
		void onError(String error);
		int getNextPlayingIndex(int curPlayingIndex);
	}
	private final ResFileInfo[] resFileInfos;
	private final MediaPlayer mediaPlayer;
	private final Listener listener;
	
	private boolean playAll = true;
	/**
	 * -1 means no index has been chosen yet; start then asks the listener for one.
	 */
	private int playingIndex = -1;
	private boolean playing;
	private boolean isExerciseProcess = false;
	
	public PlaySoundProcess(ResFileInfo[] resFileInfos, MediaPlayer mediaPlayer, Listener listener) {
		this.resFileInfos = resFileInfos;
		this.mediaPlayer = mediaPlayer;
		this.listener = listener;
	}
	
	public void setExerciseProcess(boolean isExerciseProcess) {
		this.isExerciseProcess = isExerciseProcess;
	}

	public void setPlayAll(boolean playAll) {
		this.playAll = playAll;
	}
	
	public void setPlayingIndex(int playingIndex) {
		this.playingIndex = playingIndex;
	}
	
	/**
	 * Listeners are set on every start, replacing any that were previously on the shared
	 * MediaPlayer.
	 */
	public void start() {
		setMediaPlayerListeners();
		if (playingIndex < 0) {
			playingIndex = listener.getNextPlayingIndex(playingIndex);
		}
		initPlayOne();
	}
	
	private void initPlayOne() {
		// playingIndex must be a valid index into resFileInfos here.
		final File file = resFileInfos[playingIndex].file;
		if (file == null) {
			if (isExerciseProcess) {
				listener.onOneCompleted(playingIndex, 1000);
			} else {
				listener.onError("初始化播放失败");
			}
			return;
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(file.getAbsolutePath());
			// Preparation is asynchronous, so playing becomes true before sound starts, and the
			// sound begins in onPrepared.
			mediaPlayer.prepareAsync();
			playing = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (isExerciseProcess) {
				listener.onOneCompleted(playingIndex, 1000);
			} else {
				Log.e(TAG, file.getAbsolutePath());
				listener.onError("初始化播放失败");
			}
		}
	}
	
	private void setMediaPlayerListeners() {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				listener.onOneStart(playingIndex);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onOneCompleted(playingIndex, mp.getDuration());
				if (playAll) {
					playingIndex = listener.getNextPlayingIndex(playingIndex);
					if (playingIndex < 0) {
						playing = false;
						listener.onCompleted();
					} else {
						initPlayOne();
					}
				} else {
					playing = false;
					listener.onCompleted();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onError("播放失败");
				// Returning false makes MediaPlayer also call the completion listener, so the run
				// can continue after onError.
				return false;
			}
		});
	}
	
	/**
	 * isContinued tells the listener to move on after stopping: in exercise mode as if the item
	 * completed, otherwise as if the whole run ended. Nothing is reported when nothing is playing.
	 */
	public void stop(boolean isContinued) {
		if (playing) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			} else {
				// Still preparing: reset cancels it, so onPrepared does not start playback.
				mediaPlayer.reset();
			}
			playing = false;
			if (isContinued) {
				if (isExerciseProcess) {
					listener.onOneCompleted(playingIndex, 1000);
				} else {
					listener.onCompleted();
				}
			}
		}
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
}
