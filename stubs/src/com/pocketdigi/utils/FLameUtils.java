/*
 * Stand-in for the native LAME MP3 encoder wrapper that the app loads on a device. It hands the
 * work on to jump3r's LameEncoder (de.sciss:jump3r), a pure-Java LAME.
 */
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private final int channels;
	private final int sampleRate;
	private final int kbps;

	public FLameUtils(int channels, int sampleRate, int kbps) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.kbps = kbps;
	}

	/**
	 * Encodes a file of signed 16-bit big-endian samples to MP3.
	 */
	public boolean raw2mp3(String raw, String mp3) {
		AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, true);
		LameEncoder encoder = new LameEncoder(format, kbps,
				channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
				LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new FileInputStream(raw); OutputStream out = new FileOutputStream(mp3)) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] buf = new byte[encoder.getMP3BufferSize()];
			int n;
			while ((n = in.read(pcm)) > 0) {
				out.write(buf, 0, encoder.encodeBuffer(pcm, 0, n, buf));
			}
			out.write(buf, 0, encoder.encodeFinish(buf));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			encoder.close();
		}
	}
}
