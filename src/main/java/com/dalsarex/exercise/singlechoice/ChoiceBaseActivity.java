/*
 * Runs one exercise screen for four kinds of exercise (single choice, listening choice, listening
 * sort and listening answer), picked by Config.nType. onCreate builds ExerciseData from the
 * DataManager course item and starts DownloadProcess. Its listener advances the loading bar and,
 * once loading completes, shows the cards; each card tap sets nCurrentCardIndex, which picks the
 * sound that the single MediaPlayer plays. Submitting goes through DialogActivity and then a chain
 * of asynchronous requests: save the answers, update the completion percentage, submit the
 * homework when every item is complete, and re-download the homework details. Each step starts the
 * next only from its own Handler result. Save-and-quit makes a single upload and then finishes the
 * activity whatever the result.
 */
package com.dalsarex.exercise.singlechoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.Answer3JsonBuilder;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.io.File;

public class ChoiceBaseActivity extends Activity {
	private static String TAG = ChoiceBaseActivity.class.getSimpleName();
	/**
	 * nType is compared against these values; in SetListening any value other than 0, 1 or 3 falls
	 * through to the sort setup.
	 */
	public static int TYPE_SINGLE_CHOICE = 0;
	public static int TYPE_LISTEN_CHOICE = 1;
	public static int TYPE_LISTEN_SORT = 2;
	public static int TYPE_LISTEN_ANSWER = 3;

	// UI
	private ExerciseUI ui;
	/**
	 * Read once in onCreate; nType selects the exercise kind for the whole lifetime of the
	 * activity.
	 */
	public class Config {
		public int nType;
	}
	private Config config;
	
	// Media
	private MediaPlayer mediaPlayer;
	/**
	 * Set when SoundPlay requests asynchronous preparation, not when playback actually starts, and
	 * cleared only by SoundStop.
	 */
	private boolean isPlaying;
	
	// data
	private DownloadProcess downloadProcess;
	private ExerciseData data;
	
	/**
	 * -1 means no card is selected yet; SoundPlay returns early and the sort controls stay
	 * disabled until a card is tapped.
	 */
	private int nCurrentCardIndex = -1;
	
	/**
	 * Loading progress total; each of the four download stage callbacks adds 1000, so a full
	 * download reaches 4000.
	 */
	private int nStep = 0;
	/**
	 * Returns a Config with nType 0 (TYPE_SINGLE_CHOICE) unless overridden; onCreate calls it
	 * once, before anything reads config.
	 */
	protected Config getConfig() {
		return new Config();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the exercise is open, so it does not sleep during listening.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_exercise_choicebase);
		// config must be set before ExerciseData takes its nType and before SetListening branches
		// on it.
		config = getConfig();
		Log.e(TAG,"config = "+ config.nType);
		data = new ExerciseData(DataManager.getInstance().getCourseItemVo());
		data.nType = config.nType;
		
		startDownloadProcess();
		// SetListening calls ui.enablePlay, so ui must exist before it runs.
		ui = new ExerciseUI(this,this.data, new MyExerciseUIListener());
		ui.downloadingPlay();			
		mediaPlayer = new MediaPlayer();
		setMediaPlayerListeners();
		SetListening();		
		// Starts the exercise timer; each upload adds the time elapsed since this value and then
		// resets it.
		exerciseBeginTime = System.currentTimeMillis();		
	}
	private void startDownloadProcess() {
		downloadProcess = new DownloadProcess(data,new MyDownloadProcessListener());
		downloadProcess.startDownloadVMain();
	}
	
	/**
	 * Asks for confirmation when not every item is done; the positive button runs the same steps
	 * as the all-done path, ui.updateAnswer then UploadStart. setCancelable(false) means the back
	 * key does not dismiss the dialog.
	 */
	private void createdialog() {
    	AlertDialog.Builder dialog;  
    	dialog = new AlertDialog.Builder(this);  
    	dialog.setMessage("你还有未完成的任务, 确定要提交吗？")  
        .setCancelable(false)  
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int id) {  
            	ui.updateAnswer();
            	UploadStart();         
            }  
        })  
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int id) {  
            	dialog.cancel();
            }  
        });  
    	dialog.create();
    	dialog.show();  
    }
	
	/**
	 * Sets the title, step image and play button for the exercise kind. The listening kinds
	 * disable play here; the card listener enables it once a card is chosen.
	 */
	private void SetListening() {
		ImageView image = (ImageView)findViewById(R.id.step_info_image);
		if (config.nType == TYPE_LISTEN_CHOICE) {
			UI.setText(this, R.id.title_noprogress, "听力选择");
			image.setImageResource(R.drawable.study_step_info_tlxz);
			UI.show(this, R.id.btn_exercise_play);	
			ui.enablePlay(false);
		} else if (config.nType == TYPE_LISTEN_ANSWER) {
			UI.setText(this, R.id.title_noprogress, "听力答题");		
			image.setImageResource(R.drawable.study_step_info_tlxz);
			UI.show(this, R.id.btn_exercise_play);	
			ui.enablePlay(false);
		} else if (config.nType == TYPE_SINGLE_CHOICE){	
			UI.setText(this, R.id.title_noprogress, "单项选择");		
			image.setImageResource(R.drawable.study_step_info_dxxz);
			UI.hide(this, R.id.btn_exercise_play);		
		} else {
			UI.setText(this, R.id.title_noprogress, "听力排序");	
			image.setImageResource(R.drawable.study_step_info_tlpx);
			UpdateSortButton();		
			ui.enablePlay(false);			
			ui.enableSort(false);						
		}
	}
	/**
	 * Stops any sound and opens DialogActivity with request code 0; onActivityResult acts on the
	 * button the user pressed there.
	 */
	public void CallSubmitActivity() {
		SoundStop();
		Intent intent = new Intent(ChoiceBaseActivity.this, DialogActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * The sort exercise asks the card group whether every card has been sorted; every other kind
	 * asks the exercise data.
	 */
	private boolean isAllDone(){
		if(config.nType == TYPE_LISTEN_SORT) return ui.mWordsCardGroup.allSortCardIsSorted();
		else return data.isAllDone();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request 0 with RESULT_OK is handled. btnid 0 submits, 1 saves and quits, 2 cancels.
		// Inside this method the Intent parameter shadows the data field.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle b = data.getExtras();
				
				int btnid = b.getInt("btnid");
				switch (btnid) {
				case 0 :
					Log.e(TAG,"submit");
					if(isAllDone()) {
						ui.updateAnswer();
						UploadStart();			            	
					} else {
						createdialog();				            		
					}
					break;
				case 1 :
					Log.e(TAG,"save and quit");
					OnlySaveUploadStart();
					break;
				case 2 :
					Log.e(TAG,"cancel");
					break;
				} // switch
				break;
			} // switch
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	
	/**
	 * Does nothing when no card is selected. Otherwise it stops the current sound, resets the
	 * player, loads the selected card's file and prepares it asynchronously; onPrepared then
	 * starts playback. A card with a null file is skipped silently. If setDataSource or
	 * prepareAsync throws, isPlaying stays false because it is set after them.
	 */
	public void SoundPlay() {
		if(nCurrentCardIndex == -1) return ;
		SoundStop();
		File f = data.soundFileInfos[nCurrentCardIndex].file;
		if(f != null) {			
			try{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(f.getAbsolutePath());
				mediaPlayer.prepareAsync();
				isPlaying = true;
			}	catch(Exception e ) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The completion and error listeners restore the play button that matches the current mode, so
	 * the user can play again.
	 */
	private void setMediaPlayerListeners() {
		
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
	        public void onPrepared(MediaPlayer mp) {
	        	mp.start();
	        }
	    });
		
		mediaPlayer.setOnCompletionListener(new OnCompletionListener () {
			public void onCompletion(MediaPlayer mp) {
				// In the sort exercise with STATE_SUBMIT_ANSWER, the separate sort play button is used. Every
				// other case uses the main play button.
				if(config.nType == TYPE_LISTEN_SORT && data.nState == ExerciseData.STATE_SUBMIT_ANSWER )
					ui.showSortPlay(true);
				else ui.showPlay(true);
			}
		});
		
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	if(config.nType == TYPE_LISTEN_SORT && data.nState == ExerciseData.STATE_SUBMIT_ANSWER )
    				ui.showSortPlay(true);
    			else ui.showPlay(true);
                // Returning false makes MediaPlayer also call the completion listener, so the
                // button restore runs a second time.
                return false;
            }
        });
	}
	
	
	/**
	 * Acts only after a play request. After stop() the player must be reset before reuse, which
	 * SoundPlay does.
	 */
	public void SoundStop() {
		if (isPlaying) {
			if(mediaPlayer.isPlaying())mediaPlayer.stop();
			else mediaPlayer.reset(); // still preparing: onPrepared must not start it
			isPlaying = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases resources only when the activity is finishing, not when it is merely paused.
		if (isFinishing()) {
			cleanUp();
		}
	}

	/**
	 * Setting bStop makes onDownloadCompleted return without building cards. The MediaPlayer is
	 * released here, so it must not be used afterwards.
	 */
	public void cleanUp() {
		Log.e(TAG,"cleanup");
		downloadProcess.bStop = true;
		mediaPlayer.release();
		data.cleanup();
		ui.mWordsCardGroup.cleanUp();
	}

	/**
	 * Set in startUpdateHomeworkCompletePercentage and read later, when that request's result
	 * arrives.
	 */
	private boolean needSubmitHomework;
	
	@SuppressLint("HandlerLeak")
	private void startUploadAnswer() {
		Log.e(TAG,"开始上传答案");
		// data.updateanswer must already be filled; both callers of UploadStart run
		// ui.updateAnswer first.
		String sAnswer3 = Answer3JsonBuilder.createAnswer3JsonString(data.updateanswer);
		if (sAnswer3 == null) {
			Log.e(TAG,"生成答案JSON失败");
			UploadEnd(false);
			return;
		} 
		Log.e(TAG,sAnswer3);
		CourseItemVo ci = data.ci;
		// The third argument is 1 here; the save-only upload passes 0.
		DownloadClient.saveOrUpdateHwCwScore(
				ci.getCwScoreId(),ci.getCwSecond(),1,
				ci.getCwsubTypeid() , sAnswer3, 
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						onUploadAnswerResult(msg);
					}
				}
		);
	}
	
	private void onUploadAnswerResult(Message msg) {		
		// Any message code other than MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE is treated as a failed
		// upload. Every failure path ends in UploadEnd(false), which restores the controls and
		// re-enables submit.
		if (msg.what != DownloadConst.MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE) {
			Log.e(TAG,"msg.what = " + msg.what);
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			return;
		}
		Bundle bundle = msg.getData();
		if (bundle == null) {
			Log.e(TAG,"bundle == null");
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			return;
		}
		// The result string is stored under the message code converted to text, and only the exact
		// value "true" counts as success.
		String result = bundle.getString(Integer.toString(msg.what));
		
		if (result == null || !result.equals("true")) {
			if (result == null) {
				Log.e(TAG,"result == null");
			} else {
				Log.e(TAG,"result = " + result);
			}
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			return;
		}	
		startUpdateHomeworkCompletePercentage();
	}
	
	@SuppressLint("HandlerLeak")
	public boolean startUpdateHomeworkCompletePercentage() {
		DataManager dataManager = DataManager.getInstance();		
		Log.e(TAG,"开始更新作业完成比例");		
		int nCompletedCount;
		try {
			 nCompletedCount = dataManager.getCompletedCount();
		} catch (Exception e1) {
			e1.printStackTrace();
			UploadEnd(false);
			return false;
		}
		
		int nTotalWords = dataManager.getTotalCount();
		needSubmitHomework = nCompletedCount == nTotalWords;
		Log.e(TAG,nCompletedCount + "|" + nTotalWords);
		DownloadClient.updateHwCpPercentage(dataManager.getHomeworkId(),nCompletedCount + "|" + nTotalWords,
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					onUpdateHomeworkCompletePercentageResult(msg);
				}
			}			
		);
		return true;
	}
	
	private void onUpdateHomeworkCompletePercentageResult(Message msg) {
		// Each failure here restores the controls through UploadEnd(false); the answers saved
		// earlier in the chain are not rolled back.
		if (msg.what != DownloadConst.MESSAGE_UPDATE_HW_CP_PERCENTAGE) {
			Log.e(TAG,"msg.what = " + msg.what);
			Log.e(TAG,"更新作业完成比例失败");
			UploadEnd(false);
			return;
		}
		Bundle bundle = msg.getData();
		if (bundle == null) {
			Log.e(TAG,"bundle == null");
			Log.e(TAG,"更新作业完成比例失败");
			UploadEnd(false);
			return;
		}	
		String result = bundle.getString(Integer.toString(msg.what));
		if (result == null || !result.equals("true")) {
			if (result == null) {
				Log.e(TAG,"result == null");
			} else {
				Log.e(TAG,"result = " + result);
			}
			
			Log.e(TAG,"更新作业完成比例失败");
			UploadEnd(false);
			return ;	
		}
		// The answer state change is broadcast before the controls are restored, and only after
		// both the answer and the progress updates succeed.
		DataManager.getInstance().broadcastAnswerStateChanged(this,data.answerState);
		
		UploadEnd(true);
		// The homework is submitted only after the progress update succeeds and only when every
		// item is complete. UploadEnd(true) has already run, so failures later in this chain only
		// log and leave the UI as it is.
		if (needSubmitHomework) startSubmitHomework();
	}
	
	@SuppressLint("HandlerLeak")
	private void startSubmitHomework() {
		Log.e(TAG,"开始提交作业");
		DownloadClient.homeworkSubmit(DataManager.getInstance().getHomeworkId(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					onSubmitHomeworkResult(msg);
				}
			}
		);	
	}
	
	/**
	 * UploadEnd(true) has already run by this point, so each failure here is only logged.
	 */
	private void onSubmitHomeworkResult(Message msg) {	
		if (msg.what != DownloadConst.MESSAGE_HOMEWORK_SUBMIT) {
			Log.e(TAG,"msg.what = " + msg.what);
			Log.e(TAG,"提交作业失败");
			return;
		}	
		Bundle bundle = msg.getData();
		if (bundle == null) {
			Log.e(TAG,"bundle == null");
			Log.e(TAG,"提交作业失败");
			return;
		}	
		String result = bundle.getString(Integer.toString(msg.what));
		if (result == null || !result.equals("true")) {
			if (result == null) {
				Log.e(TAG,"result == null");
			} else {
				Log.e(TAG,"result = " + result);
			}
			
			Log.e(TAG,"提交作业失败");
			return ;	
		}
		DataManager dataManager = DataManager.getInstance();
		// Homework details are downloaded again only while the homework state is not
		// HOMEWORK_STATE_END.
		if(dataManager.getHomeworkState() != DataManager.HOMEWORK_STATE_END) startDownloadHomeworkVo();		
	}
	
	@SuppressLint("HandlerLeak")
	private void startDownloadHomeworkVo() {
		Log.e(TAG,"开始重新下载作业详细信息");
		DownloadClient.gethomework(DataManager.getInstance().getHomeworkId(),
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					onDownloadHomeworkVoResult(msg);
				}
			}
		);
	}
	
	/**
	 * Parses the homework JSON and copies the score, time, rank and completion mark into the
	 * stored homework info. It then adds one to the completed count. The state is read before and
	 * after setHomeworkInfo, so listeners receive both the old and the new value.
	 */
	private void onDownloadHomeworkVoResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_GET_HOMEWORK) {
			Log.e(TAG,"重新下载作业详细信息失败");
			return;
		}	
		Bundle bundle = msg.getData();
		if (bundle == null) {
			Log.e(TAG,"重新下载作业详细信息失败");
			return;
		}	
		String gethomeworkResultJsonString = bundle.getString(Integer.toString(msg.what));
		Log.i(TAG,gethomeworkResultJsonString);
		HomeworkVo homeworkVo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(gethomeworkResultJsonString);
		if (homeworkVo == null) {
			Log.e(TAG,"重新下载作业详细信息失败");
			return;
		}		
		DataManager dataManager = DataManager.getInstance();
		dataManager.setHomeworkVo(homeworkVo);
		StudentHomeworkDataInfo homeworkInfo = dataManager.getHomeworkInfo();
		homeworkInfo.setCompleteMark(homeworkVo.getCompleteMark());
		homeworkInfo.setMyscore(homeworkVo.getHwTotalScore());
		homeworkInfo.setMyseconds(homeworkVo.getHwTotalSecond());
		homeworkInfo.setScoreOrder(homeworkVo.getScoreOrder());
		homeworkInfo.setCompleted(homeworkInfo.getCompleted() + 1);
		int oldState = dataManager.getHomeworkState();
		dataManager.setHomeworkInfo(homeworkInfo);	
		int newState = dataManager.getHomeworkState();
		dataManager.broadcastHomeworkStateChanged(this, oldState, newState);
		Log.e(TAG,"重新下载作业详细信息结束");
	}
	
	/**
	 * Cumulative exercise time in milliseconds across all uploads from this activity.
	 */
	private long exerciseBeginTime;
	private long exerciseTime;
	
	/**
	 * Disables the controls for the duration of the upload, calculates the score, adds the elapsed
	 * time and starts the answer upload. For example, 90 seconds since the last mark adds 90000 ms
	 * to exerciseTime.
	 */
	public void UploadStart() {
		ui.updatingShow();
		ui.enableSubmit(false);
		ui.enablePlay(false);
		ui.enableSort(false);		
        data.CalScore();

        // The time since onCreate or the last upload is added to the running total, which is
        // truncated to int when stored.
        exerciseTime += (System.currentTimeMillis() - exerciseBeginTime);
        exerciseBeginTime = System.currentTimeMillis();
        data.updateExerciseTime((int)exerciseTime);
        
        
        startUploadAnswer();
	}
	
	/**
	 * Runs for both outcomes and restores the loading indicator, title, play control and (for sort
	 * only) the sort control. Success updates the status and shows submit; failure shows a toast
	 * and enables submit again.
	 */
	public void UploadEnd(boolean isSucces) {
		ui.updatingHide();
		ui.updateTitleText();
		if(config.nType == TYPE_LISTEN_SORT) ui.enableSort(true);
		ui.enablePlay(true);
		if(isSucces) {
			ui.UpdateStatus();			 
	        ui.showSubmit(true);	        
	        if(config.nType == TYPE_LISTEN_SORT) UpdateSortButton();	 
	        // After a successful upload in STATE_SUBMIT_NOANSWER, the answers are withheld until the
	        // homework end time, which is shown in the toast.
	        if(data.nState == ExerciseData.STATE_SUBMIT_NOANSWER) {
				Toast.makeText(this,"本次任务答案将于排名日" +DataManager.getInstance().getHomeworkVo().getEndTime()+"后公布，届时请你在本次任务成绩详情处查看", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "提交答案失败",Toast.LENGTH_SHORT).show();
			ui.enableSubmit(true); 	
		}
	}
	
	
	private void UpdateSortButton() {
        // STATE_NOSUBMIT and STATE_SUBMIT_NOANSWER use the normal play button. Any other state
        // switches to the sort play and standard-answer buttons, and sort is enabled only if a card
        // is selected.
        if(data.nState == ExerciseData.STATE_NOSUBMIT )
        	UI.show(this, R.id.btn_exercise_play);	
        else if(data.nState == ExerciseData.STATE_SUBMIT_NOANSWER )
        	UI.show(this, R.id.btn_exercise_play);
        else {        	
        	UI.hide(this, R.id.btn_exercise_play);
        	UI.show(this, R.id.btn_exercise_sort_play);
        	UI.show(this, R.id.btn_exercise_sort_answer_stand);
        	if(nCurrentCardIndex != -1) ui.enableSort(true);
        	else ui.enableSort(false);
        }
	}
	
	/**
	 * Uses the same time bookkeeping as UploadStart but skips CalScore, and fills the answers
	 * through data.newUpdateAnswer instead of ui.updateAnswer.
	 */
	public void OnlySaveUploadStart() {
		ui.updatingShow();
		ui.enableSubmit(false);
		ui.enablePlay(false);
		ui.enableSort(false);		
        exerciseTime += (System.currentTimeMillis() - exerciseBeginTime);
        exerciseBeginTime = System.currentTimeMillis();
        data.updateExerciseTime((int)exerciseTime);
        
		data.newUpdateAnswer();
        startOnlySaveUploadAnswer();
	}
	
	@SuppressLint("HandlerLeak")
	private void startOnlySaveUploadAnswer() {
		Log.e(TAG,"开始上传答案");
		String sAnswer3 = Answer3JsonBuilder.createAnswer3JsonString(data.updateanswer);
		if (sAnswer3 == null) {
			Log.e(TAG,"生成答案JSON失败");
			UploadEnd(false);
			AfterOnlySave();
			return;
		} 
		Log.e(TAG,sAnswer3);
		CourseItemVo ci = data.ci;
		DownloadClient.saveOrUpdateHwCwScore(
				ci.getCwScoreId(),ci.getCwSecond(),0,
				ci.getCwsubTypeid() , sAnswer3, 
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						onOnlySaveUploadAnswerResult(msg);
					}
				}
		);
	}
	
	/**
	 * Cleans up and then finishes, so save-and-quit leaves the screen whatever the upload result.
	 */
	private void AfterOnlySave(){
		cleanUp();
		Log.e(TAG,"quit");
		this.finish();
	}
	/**
	 * Every outcome ends in AfterOnlySave, which cleans up and finishes the activity. On failure,
	 * UploadEnd(false) runs first so the failure toast is still shown.
	 */
	private void onOnlySaveUploadAnswerResult(Message msg) {		
		if (msg.what != DownloadConst.MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE) {
			Log.e(TAG,"msg.what = " + msg.what);
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			AfterOnlySave();
			return;
		}
		
		Bundle bundle = msg.getData();
		if (bundle == null) {
			Log.e(TAG,"bundle == null");
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			AfterOnlySave();
			return;
		}
		String result = bundle.getString(Integer.toString(msg.what));
		if(result != null && result.equals("true")) {
			Log.e(TAG,"保存答案成功");
			AfterOnlySave();
			return;
		} else {
			if (result == null) {
				Log.e(TAG,"result == null");
			} else {
				Log.e(TAG,"result = " + result);
			}
			Log.e(TAG,"上传答案失败");
			UploadEnd(false);
			AfterOnlySave();
			return;
		}	
	}
	
	
	
	/**
	 * The four stage callbacks each advance the loading bar by 1000; onDownloadCompleted builds
	 * the card view.
	 */
	private class MyDownloadProcessListener implements DownloadProcess.Listener{
		@Override
		public void onDownloadFailed(String error) {
		}
		@Override
		public void onVMainDownloaded() {
			nStep += 1000;			
			ui.updateLoadingProgressBar(nStep);
		}

		@Override
		public void onSoundFilesDownloaded() {
			nStep += 1000;			
			ui.updateLoadingProgressBar(nStep);
		}
		@Override
		public void onImageFilesDownloaded() {
			nStep += 1000;			
			ui.updateLoadingProgressBar(nStep);
		}
		@Override
		public void onAnswerDownloaded() {
			nStep += 1000;			
			ui.updateLoadingProgressBar(nStep);
		}
		@Override
		public void onDownloadCompleted() {
			// bStop is set by cleanUp, so cards are not built while the activity is being torn
			// down.
			if (downloadProcess.bStop) return;
			ui.downloadingStop();
		    ui.showWordsCount();

		    ui.showTextCard(data.partlist, new WordsCardGroup.Listener() {
				@Override
				public void onClickNodeListener(int nNodeIndex) {
					// Tapping the card that is already selected does nothing. Selecting a
					// different card stops any running sound, since that sound belonged to the old
					// card, and restores the matching play button.
					if(nCurrentCardIndex != nNodeIndex) {
						nCurrentCardIndex = nNodeIndex;
						if(isPlaying) {
							if(config.nType != TYPE_LISTEN_SORT )
								ui.showPlay(true);
							else if(data.nState == ExerciseData.STATE_SUBMIT_ANSWER )
								ui.showSortPlay(true);
							else  ui.showPlay(true);
							SoundStop();
						}
						// The sort kind enables play and sort once a card is selected. The
						// listening choice and answer kinds enable only play. Single choice
						// enables neither, because it has no sound.
						if(config.nType == TYPE_LISTEN_SORT ) {
							ui.enablePlay(true);	
							if(nCurrentCardIndex != -1) ui.enableSort(true);
				        	else ui.enableSort(false);
						} else if(config.nType == TYPE_LISTEN_CHOICE || config.nType == TYPE_LISTEN_ANSWER) ui.enablePlay(true);	
					}								
				}
			});
		    Log.e(TAG,"onDownloadCompleted");
		    // Runs after the cards are shown, once download completion has been handled.
		    ui.initAfterDownload();
		}		
	}
	
	private class MyExerciseUIListener implements ExerciseUI.Listener {
		@Override
		public void onReturnButtonClicked() {
			// Disabling return blocks repeated taps. finish() makes the following onPause call
			// cleanUp.
			SoundStop();
			ui.enableReturn(false);
			finish();
		}

		@Override
		public void onStopButtonClicked() {
			// Single choice has no sound to stop. For the other kinds, the playing button is
			// restored before the submit dialog opens; the SoundStop inside CallSubmitActivity
			// then has no effect because isPlaying is already false.
			if(config.nType != TYPE_SINGLE_CHOICE) {
				if(isPlaying) {
					if(config.nType == TYPE_LISTEN_SORT && data.nState == ExerciseData.STATE_SUBMIT_ANSWER)
						ui.showSortPlay(true);
					else ui.showPlay(true);
					SoundStop();
				}							
			}
			CallSubmitActivity();
		}

		@Override
		public void onSortPlay() {
			ui.showSortPlay(false);
			SoundPlay();
		}

		@Override
		public void onSortStop() {
			ui.showSortPlay(true);
			SoundStop();
		}

		@Override
		public void onSortAnswerSelf() {
			// The self view sends message 0 to the UI and the standard view sends 1; each handler
			// toggles the self button the opposite way.
			ui.showSortSelf(false);
			ui.SortSendMessage(0);			
		}

		@Override
		public void onSortAnswerStand() {
			ui.showSortSelf(true);
			ui.SortSendMessage(1);						
		}

		/**
		 * Both handlers are empty, so these buttons have no effect on this screen.
		 */
		@Override
		public void onPlaySoundButtonClicked() {
		}

		@Override
		public void onPlayRecordButtonClicked() {
		}

		@Override
		public void onMainButtonClicked() {
			// Shows the stop state first; the player's completion or error listener brings the
			// play button back.
			ui.showPlay(false);
			SoundPlay();
		}
		@Override
		public void onMainButton2Clicked() {
			ui.showPlay(true);
			SoundStop();
		}  
	}
	
}
