/*
 * Runs a fixed chain of asynchronous steps that fill one ExerciseData. It fetches the main
 * courseware record, downloads its image files, makes sure a score record exists, fetches the
 * saved answer, downloads the sound files, and then reports completion half a second later. Each
 * step starts from the previous step's success callback and reports its stage to the Listener.
 * Only startDownloadVMain is public, so the chain begins there. A failed main-record fetch, file
 * batch or score init ends the chain with onDownloadFailed.
 */
package com.dalsarex.exercise.singlechoice;

import android.os.Handler;
import android.util.Log;

import com.renvetix.vHw.api.answer.BaseAnswer;
import com.renvetix.vHw.api.answer.answer3.Answer3;
import com.renvetix.vHw.api.vmain.BaseVMain;
import com.renvetix.vHw.api.vmain.vmain3.VMain3;
import com.dalsarex.api.GetHomeworkCwAnswer;
import com.dalsarex.api.GetHomeworkCwInfo;
import com.dalsarex.api.InitHwCwScore;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.FileBatchDownloader;

import java.util.ArrayList;

public class DownloadProcess {

	/**
	 * Checked after the main record, the image batch and the answer arrive; the sound batch
	 * completion does not check it.
	 */
	public boolean bStop = false;
	
	private static final String TAG = DownloadProcess.class.getSimpleName();
	private final ExerciseData data;
	private final CourseItemVo ci;
	private final Listener listener;
	
	public interface Listener{
		void onVMainDownloaded();
		void onImageFilesDownloaded();
		void onSoundFilesDownloaded();
		void onAnswerDownloaded();
		void onDownloadCompleted();
		void onDownloadFailed(String msg);
	}
	
	public DownloadProcess(
			ExerciseData data,
			Listener listener){
		this.data = data;
		this.ci = data.ci;
		this.listener = listener;
	}
	
	public void startDownloadVMain(){
		new GetHomeworkCwInfo(ci, new GetHomeworkCwInfo.Listener() {
			
			@Override
			public void onResult(BaseVMain vmain) {
				if (bStop) {
					return;
				}
				
				// Both file steps read data.vmain for their base URL, so it must be stored before
				// they start.
				data.setVMain((VMain3) vmain);
				listener.onVMainDownloaded();
				startDownloadImageFiles();
			}
			
			@Override
			public void onFailed(String msg) {
				listener.onDownloadFailed(msg);
			}
		});
	}
	
	private void startDownloadImageFiles(){
		Log.e(TAG, "开始下载图片文件");
		FileBatchDownloader.startDownload(
				data.vmain.getCwPathUrl(),
				data.imageFileInfos,
				false,
				new FileBatchDownloader.Listener() {
					
					@Override
					public void onCompleted() {
						if (bStop) {
							return;
						}
						Log.e(TAG, "下载图片文件完成");
						listener.onImageFilesDownloaded();						
						
						// A negative score id means no score record exists yet, so one is created
						// first and its id is stored on ci before the answer is requested.
						if(ci.getCwScoreId() < 0)
						{
							startInitAnswer();
						}
						else
						{
						    startDownloadAnswer();
						}
					}
					
					@Override
					public void onFailed() {
						listener.onDownloadFailed("下载图片文件失败");
					}
				});
	}
	
	private void startInitAnswer() {		// 初始化答案
							
		new InitHwCwScore(DataManager.getInstance().getHomeworkId(), ci, new InitHwCwScore.Listener(){

						@Override
						public void onResult(int scoreId)
						{							
							ci.setCwScoreId(scoreId);
							startDownloadAnswer();
						}
						
			            @Override
			            public void onFailed(String msg) {
			            	listener.onDownloadFailed(msg);
			            }
					});
	}
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * object.
	 */
	private Handler handler = new Handler();

	private Runnable myRunnable = new Runnable() {
		public void run() {
			listener.onDownloadCompleted();
		}
	};
	
	private void startDownloadAnswer(){		
		new GetHomeworkCwAnswer(ci, 0, new GetHomeworkCwAnswer.Listener() {
			
            @Override
            public void onResult(BaseAnswer answer) {
            	// A null answer becomes an empty Answer3, so the stored answer is never null.
            	if (answer == null) {
            		Answer3 answer3 = new Answer3();
            		answer3.setPartList(new ArrayList<>());
            		answer = answer3;
            	}
            	data.setAnswer((Answer3) answer);
            	listener.onAnswerDownloaded();
            	// The listener hears about the answer even when stopped; only the sound step is
            	// skipped.
            	if (bStop) {
            		 return ;
            	}
            	startDownloadSoundFiles();
            }
            
            @Override
            public void onFailed(String msg) {
            	// A failed answer fetch is not treated as a download failure: it stores an empty
            	// answer and continues as in the null case.
            	Answer3 answer3 = new Answer3();
        		answer3.setPartList(new ArrayList<>());
            	data.setAnswer(answer3);
            	listener.onAnswerDownloaded();
            	if (bStop) {
            		 return ;
            	}
            	startDownloadSoundFiles();
            }
        });
	}
	
	private void startDownloadSoundFiles(){
		Log.e(TAG, "开始下载声音文件");
		FileBatchDownloader.startDownload(
				data.vmain.getCwPathUrl(), 
				data.soundFileInfos, 
				false, 
				new FileBatchDownloader.Listener() {
					@Override
					public void onFailed() {
						listener.onDownloadFailed("下载声音文件失败");
					}
					
					@Override
					public void onCompleted() {
						Log.e(TAG, "下载声音文件完成");
						listener.onSoundFilesDownloaded();
						
					    // Completion is reported 500 ms after onSoundFilesDownloaded, on the
					    // handler's thread.
					    handler.postDelayed(myRunnable, 500);
					}
				});
	}
}
