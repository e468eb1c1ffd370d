/*
 * Stand-in for the native speech-scoring engine, which can't be had here. It does not recognise
 * speech: a voice-activity detector on the 16 kHz, 16-bit little-endian PCM it is fed decides
 * when speech starts and ends, and the scores (0-100) compare how long the voice lasted with how
 * long the expected text (the "net") takes to say.
 */
package com.dalsarex.asecpsengine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishRegEngine {
	private static final int VAD_SILENCE = 1, VAD_VOICE = 2, VAD_END = 4;
	private static final int SAMPLE_RATE = 16000;
	private static final int FRAME = 320;              // samples judged at a time (20 ms)
	private static final double VOICE_LEVEL = 500;     // RMS of a voiced frame
	private static final double END_SILENCE = 0.8;     // seconds of silence that end the speech
	private static final double SECONDS_PER_WORD = 0.25; // voiced time of a word said at ease

	private static class Session {
		final List<String> texts = new ArrayList<String>();
		boolean speaking, ended;
		double voiced, silence;
		int[] scores = new int[0];
	}

	private final Map<Long, Session> sessions = new HashMap<Long, Session>();
	private long nextSession = 1;
	private boolean started;

	public int StartEngine(String modelPath) {
		started = new java.io.File(modelPath).isFile();
		return started ? 0 : -1;
	}

	public long StartSession() {
		if (!started)
			return 0;
		sessions.put(nextSession, new Session());
		return nextSession++;
	}

	public boolean EndSession(long session) {
		return sessions.remove(session) != null;
	}

	public int LoadNet(long session, byte[] net, int len) {
		return SetSentNumInPara(session, 1) ? LoadNetPara(session, net, len, 0) : -1;
	}

	public int LoadNetPara(long session, byte[] net, int len, int sentenceIndex) {
		Session s = sessions.get(session);
		String text = new String(net, 0, len, StandardCharsets.UTF_8).trim();
		if (s == null || text.isEmpty() || sentenceIndex >= s.texts.size())
			return -1;
		s.texts.set(sentenceIndex, text);
		return 0;
	}

	public boolean SetSentNumInPara(long session, int count) {
		Session s = sessions.get(session);
		if (s == null || count <= 0)
			return false;
		s.texts.clear();
		for (int i = 0; i < count; i++)
			s.texts.add("");
		return true;
	}

	public int StreamPcmIn(long session, byte[] data, int len) {
		Session s = sessions.get(session);
		if (s == null)
			return -1;
		if (data == null) {
			s.ended = true;
			return 0;
		}
		if (s.ended) {
			s.ended = s.speaking = false;
			s.voiced = s.silence = 0;
		}
		boolean heard = false;
		for (int start = 0; start + 1 < len; start += FRAME * 2) {
			int end = Math.min(len, start + FRAME * 2);
			long sum = 0;
			for (int i = start; i + 1 < end; i += 2) {
				int v = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
				sum += (long) v * v;
			}
			double seconds = (end - start) / 2.0 / SAMPLE_RATE;
			if (Math.sqrt((double) sum / ((end - start) / 2)) >= VOICE_LEVEL) {
				heard = s.speaking = true;
				s.voiced += seconds;
				s.silence = 0;
			} else if (s.speaking) {
				s.silence += seconds;
			}
		}
		if (!s.speaking)
			return VAD_SILENCE;
		if (heard)
			return VAD_VOICE;
		return s.silence >= END_SILENCE ? VAD_END : VAD_VOICE;
	}

	private static double expectedSeconds(String text) {
		return Math.max(1, text.split("\\s+").length) * SECONDS_PER_WORD;
	}

	private static int score(double got, double expected) {
		if (got <= 0 || expected <= 0)
			return 0;
		return (int) Math.round(100 * Math.min(got, expected) / Math.max(got, expected));
	}

	/**
	 * Scores each sentence by the voiced time that falls to it in order, and the whole by all of it.
	 */
	public int StreamCal(long session) {
		Session s = sessions.get(session);
		if (s == null || s.texts.isEmpty())
			return -1;
		int n = s.texts.size();
		s.scores = new int[n + 1];
		double left = s.voiced, total = 0;
		for (int i = 0; i < n; i++) {
			double expected = expectedSeconds(s.texts.get(i));
			total += expected;
			double got = i == n - 1 ? left : Math.min(left, expected);
			left -= got;
			s.scores[i + 1] = score(got, expected);
		}
		s.scores[0] = score(s.voiced, total);
		return 0;
	}

	public int GetSentenceResult(long session, int index) {
		Session s = sessions.get(session);
		return s == null || index >= s.scores.length ? -1 : s.scores[index];
	}

	public int PsGetParaResult(long session, int index) {
		return GetSentenceResult(session, 0);
	}

	public int GetSentenceResultPara(long session, int arrayIndex, int sentenceIndex) {
		return GetSentenceResult(session, sentenceIndex + 1);
	}
}
