/*
 * Wraps the native EnglishRegEngine. init copies the model file from assets into app storage and
 * starts the engine. A session is then opened with startSession, a net is loaded with loadNet or
 * loadNetParagraph, audio is fed through consumeAudioData, calculate runs the engine, and the
 * score getters read results. All of these use the shared session handle, where 0 means no
 * session.
 */
package com.dalsarex.exercise;

import android.content.Context;
import android.util.Log;

import com.dalsarex.asecpsengine.EnglishRegEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * English speaking engine wrapper
 */
public class AsecEngineWrapper {
	
	private static final String TAG = AsecEngineWrapper.class.getSimpleName();
	private EnglishRegEngine engine;
	private boolean firstVoice;
	/**
	 * Handle returned by StartSession; 0 means no open session, and each engine call passes it
	 * unchanged.
	 */
	private long session = 0;
	
	/**
	 * Results of consumeAudioData, mapped from the engine's status codes.
	 */
	public static final int
			RET_IGNORE = 0,
			RET_ACCEPT = 1,
			RET_END    = 2,
			RET_ERROR  = 3;
	
	
	public boolean init(Context ctx) {
		engine = new EnglishRegEngine();
		String modelFileName = "Asec_Mobile.bin";
		copyAssetFile(ctx, modelFileName);
		int ret = engine.StartEngine(ctx.getFileStreamPath(modelFileName).getAbsolutePath());
		
		if (ret != 0) {
			Log.e(TAG, "StartEngine() return " + ret);
			return false;
		}
		
		return true;
	}

	/**
	 * The copy runs only when the file is absent, so an existing file is reused unchanged. Data is
	 * moved in 100 KiB chunks.
	 */
	private static void copyAssetFile(Context context, String fileName) {
		boolean exist = new File(context.getFilesDir(), fileName).exists();
		try {
			if (!exist) {
				try (InputStream is = context.getAssets().open(fileName);
						FileOutputStream os = context.openFileOutput(fileName,
						Context.MODE_PRIVATE)) {
					byte[] buffer = new byte[100 * 1024];
					int byteCount;
					while ((byteCount = is.read(buffer)) > 0) {
						os.write(buffer, 0, byteCount);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed, so that the next init copies the model again.
			context.deleteFile(fileName);
		}
	}

	public boolean isInSession() {
		return (session != 0);
	}
	
	public boolean startSession() {
		if (isInSession()) {
			Log.e(TAG, "call startSession() in session");
			return false;
		}
		
		session = engine.StartSession();
		if (!isInSession()) {
			Log.e(TAG, "StartSession() failed");
			return false;
		}
		
		// Reset for each session, so the first-voice log line appears once per session.
		firstVoice = true;
		
		return true;
	}
	
	public void endSession() {
		if (isInSession()) {
			boolean ret = engine.EndSession(session);
			if (!ret) {
				Log.e(TAG, "EndSession() return false");
			}
			// The handle is cleared even if EndSession reports failure, so startSession can open a
			// new session afterwards.
			session = 0;
		}
	}
	
	public boolean loadNet(String fileName) {
		byte[] netData = readWholeFile(fileName);
		if (null != netData) {
			int ret = engine.LoadNet(session, netData, netData.length);
			if (0 != ret) {
				Log.e(TAG, "LoadNet() return " + ret);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	public boolean loadNetParagraph(String fileName, int sentenceNum) {
		byte[] netData = readWholeFile(fileName);
		if (null != netData) {
			int ret = engine.LoadNetPara(session, netData, 
										 netData.length, sentenceNum);
			if (0 != ret) {
				Log.e(TAG, "LoadNetPara() return " + ret);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the file with a single read sized to its length. An empty file, a short read or any
	 * exception gives null, which loadNet and loadNetParagraph turn into false.
	 */
	private static byte[] readWholeFile(String fileName) {
		File file = new File(fileName);
		
		try (FileInputStream in = new FileInputStream(file)) {
			int fileLen = (int) file.length();
			if (fileLen > 0) {
				byte[] data = new byte[fileLen];
				int readLen = in.read(data);
				if (readLen != fileLen) {
					Log.e(TAG, "readLen = " + readLen + ", fileLen = " + fileLen);
					return null;
				}
				return data;
			} else {
				Log.e(TAG, "fileLen = " + fileLen);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int consumeAudioData(byte[] data, int len) {
		int ret = engine.StreamPcmIn(session, data, len);
		// VAD 状态码：1 忽略，2 有声音，4 声音结束，其他为错误
		switch (ret) {
		case 1:
			return RET_IGNORE;
		case 2:
			if (firstVoice) {
				firstVoice = false;
				Log.v(TAG, "StreamPcmIn() return first VAD_STATUS_VOICE");
			}
			return RET_ACCEPT;
		case 4:
			return RET_END;
		default:
			Log.e(TAG, "StreamPcmIn() return " + ret);
			return RET_ERROR;
		}
	}
	
	public boolean calculate() {
		// Passes null data with length -1 before StreamCal; a negative return here is only logged
		// and does not stop the calculation.
		int ret = engine.StreamPcmIn(session, null, -1);
		if (ret < 0) {
			Log.e(TAG, "StreamPcmIn() return " + ret);
		}
		
		ret = engine.StreamCal(session);
		
		// Only a negative StreamCal result means failure; a positive value is logged and still
		// counts as success.
		if (ret < 0) {
			Log.e(TAG, "StreamCal() return " + ret);
			return false;
		}
		
		if (ret != 0) {
			Log.v(TAG, "StreamCal() return " + ret);
		}
		return true;
	}

	public int getSentenceScore(int sentenceNum) {
		int ret = engine.GetSentenceResult(session, sentenceNum);
		// Negative engine results are logged but still returned, so callers must check the sign.
		if (ret < 0) {
			Log.e(TAG, "engine.GetSentenceResult() return " + ret);
		}
		
		return ret;
	}
	
	public int getSentenceTotalScore() {
		return getSentenceScore(0);
	}
	
	public int getParagraphScore() {
		int sentenceNum = 0;
		return engine.PsGetParaResult(session, sentenceNum);
	}
	
	public int[] getParagraphSentenceScores(int sentenceCount) {
		int arrayIndex = 0;
		// A count of 0 gives an empty array. Each entry uses array index 0 and sentence index i,
		// so a count of 3 queries sentences 0, 1 and 2.
		int[] scores = new int[sentenceCount];
		for (int i = 0; i < sentenceCount; ++i) {
			scores[i] = engine.GetSentenceResultPara(session, 
					arrayIndex, i);
		}
		return scores;
	}

	public boolean setSentenceNumberInParagraph(int sentenceCount) {
		return engine.SetSentNumInPara(session, sentenceCount);
	}

}
