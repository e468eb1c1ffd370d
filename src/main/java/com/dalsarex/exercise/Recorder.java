/*
 * Wraps an AudioRecord that captures 16-bit mono microphone audio in read-sized chunks. init sizes
 * the buffer from the requested minimum period and the platform minimum and keeps the parameters;
 * start re-runs init, because stop releases the AudioRecord, and then begins capture. getData
 * reads into the caller's buffer, and stop ends capture and releases the AudioRecord in every
 * case, so each start-to-stop cycle uses a fresh instance.
 */
package com.dalsarex.exercise;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 录音器
 */
public class Recorder {
	private static final String TAG = Recorder.class.getSimpleName();
	AudioRecord audioRecord;
	private int sampleRate;
	private int sampleBits;
	private int channels;
	private int minPeriod;
	private int maxBufferSize;
	private int maxBufferTime;
	public Recorder() {
		audioRecord = null;
	}
	/**
	 * 初始化
	 * @param sampleRate 采样频率
	 * @param sampleBits 采样位数
	 * @param channels 通道数目
	 * @param minPeriod 最小周期
	 * @return 成功/失败
	 */
	public boolean init(int sampleRate, int sampleBits, int channels, int minPeriod) {
		boolean ok = true;
		// An existing AudioRecord is kept as is; the new parameters are ignored and true is
		// returned.
		if (audioRecord != null) {
			// do nothing
		} else {
			this.sampleRate = sampleRate;
			this.sampleBits = sampleBits;
			this.channels = channels;
			this.minPeriod = minPeriod;			
			int nChannelConfig = AudioFormat.CHANNEL_IN_MONO;
			int nBits = AudioFormat.ENCODING_PCM_16BIT;
			int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, nChannelConfig, nBits);
			if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
				Log.e(TAG, "AudioRecord.getMinBufferSize() return ERROR_BAD_VALUE");
				ok = false;
			} else if (minBufferSize == AudioRecord.ERROR) {
				Log.e(TAG, "AudioRecord.getMinBufferSize() return ERROR");
				ok = false;
			} else {
				// Bytes in minPeriod ms of 16-bit mono audio, computed in long so the product
				// cannot overflow; the larger of this and the platform minimum becomes the buffer,
				// and maxBufferTime converts it back to ms, so a 7680-byte minimum at 16000 Hz
				// gives 240 ms.
				int nBufferSize = (int)((long)minPeriod * sampleRate * 2 / 1000);
				maxBufferSize = Math.max(nBufferSize, minBufferSize);
				maxBufferTime = (int)(1000 * (long)maxBufferSize / sampleRate / 2);
				try {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, nChannelConfig, nBits, maxBufferSize);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		return ok;
	}
	/**
	 * 获取缓冲时间
	 * @return 缓冲时间（毫秒）
	 */
	public int getMaxBufferTime() {
		return maxBufferTime;
	}
	/**
	 * 获取缓冲长度
	 * @return 缓冲长度（字节）
	 */
	public int getMaxBufferSize() {
		return maxBufferSize;
	}
	/**
	 * 开始录音
	 * @return 成功/失败
	 */
	public boolean start() {
		boolean ok = false;
		// Rebuilds the AudioRecord released by the previous stop, using the stored parameters.
		init(sampleRate, sampleBits, channels, minPeriod);
		try {
			audioRecord.startRecording();
			ok = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// A recorder that can't start is not kept for the next start.
			audioRecord.release();
			audioRecord = null;
		}
		return ok;
	}
	/**
	 * 获取数据
	 * @param buffer 缓存
	 * @return 读取的长度（小于等于0表示出错）
	 */
	public int getData(byte[] buffer) {
		// Negative error codes are logged and passed back unchanged; callers treat any value of
		// zero or less as no data.
		int len = audioRecord.read(buffer, 0, buffer.length);
		if (len == AudioRecord.ERROR_INVALID_OPERATION) {
			Log.e(TAG, "audioRecord.read() return ERROR_INVALID_OPERATION");
		} else if (len == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(TAG, "audioRecord.read() return ERROR_BAD_VALUE");
		} else if (len <= 0) {
			Log.e(TAG, "audioRecord.read() return " + len);
		}
		return len;
	}
	/**
	 * 停止录音
	 * @return 成功/失败
	 */
	public boolean stop() {
		boolean ok = true;
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ok = false;
		} finally {
			// Released in finally, so even a failed stop leaves no AudioRecord; start must run
			// again, which re-runs init, before the next getData.
			audioRecord.release();
			audioRecord = null;
		}
		return ok;
	}
}
