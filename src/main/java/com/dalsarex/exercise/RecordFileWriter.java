/*
 * Collects recorded two-byte samples in a temporary raw file and, on complete, converts it to MP3
 * at the target path with FLameUtils, then deletes the temporary file. write appends each chunk
 * after swapping the bytes of every sample, and complete must be the last call. A null path or a
 * failed open leaves the stream null, which makes write and complete do nothing.
 */
package com.dalsarex.exercise;

import android.util.Log;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音文件写操作类
 */
public class RecordFileWriter {
	private static final String TAG = RecordFileWriter.class.getSimpleName();
	private FileOutputStream fos;
	private String path;
	private int sampleRate;
	private int channels;
	private File rawFile;
	/**
	 * 构造函数
	 * @param sampleRate 采样频率
	 * @param sampleBits 采样位数
	 * @param channels 通道数目
	 * @param path 录音文件保存路径
	 *
	 */
	public RecordFileWriter(int sampleRate, int sampleBits, int channels, String path) {
		if (path != null) {
			this.sampleRate = sampleRate;
			this.channels = channels;
			this.path = path;
			try {
				rawFile = File.createTempFile("record", "temp");
				fos = new FileOutputStream(rawFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 写数据
	 * @param buf 待写数据
	 * @param len 写数据长度
	 */
	public void write(byte[] buf, int len) {
		if (fos != null) {
			swapSampleBytes(buf, len);
			try {
				fos.write(buf, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Swaps each byte pair in place, reversing the byte order of every two-byte sample, so 0x34
	 * 0x12 becomes 0x12 0x34.
	 */
	private void swapSampleBytes(byte[] buf, int len) {
		for (int i=0; i<len; i+=2) {
			byte t = buf[i];
			buf[i] = buf[i+1];
			buf[i+1] = t;
		}
	}
	/**
	 * 录音文件写结束
	 */
	public void complete() {
		if (fos != null) {
			try {
				fos.close();
				FLameUtils lame = new FLameUtils(channels, sampleRate, 24);
				if (!lame.raw2mp3(rawFile.getAbsolutePath(), path)) {
					Log.e(TAG, "convert mp3 failed");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			fos = null;
			rawFile.delete();
			rawFile = null;
		}
	}
}
