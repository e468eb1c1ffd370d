/*
 * Runs a sentence-repeat exercise screen. onCreate builds the exercise data and UI from getConfig,
 * starts a download, and creates one MediaPlayer and an upload process. When the download
 * succeeds, the exercise process is created and given that same player and the upload process, so
 * playback and the exercise share one player. Each process reference is set to null when its
 * listener reports the end, so a null field means "not running" and isDownloading tests exactly
 * that. Button clicks are routed to stop, play, record or exercise actions, and leaving the screen
 * is refused while a download or upload is in progress.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.ExerciseActivity;

import java.io.File;

public class LessonSentenceRepeatActivity extends ExerciseActivity
    implements DownloadProcess.Listener, PlaySoundProcess.Listener, ExerciseProcess.Listener, UploadProcess.Listener
{
    /**
     * Switches read once in onCreate: one is passed to the data, one to the data's phase mode, and
     * the drawable id to the UI.
     */
    public class Config
    {
        public boolean canPlayOriginalSound;        // 是否可以播放原音
        public boolean phaseMode;
        public int studyStepInfoDrawableId;         // 对应的说明图片ID
    }

    private static final String TAG = LessonSentenceRepeatActivity.class.getSimpleName();

    private ExerciseData1 data;                     // 数据
    private ExerciseUI1 ui;                         // 界面
    private MediaPlayer mediaPlayer;                // 播放控制器
    private DownloadProcess downloadProcess;        // 下载处理流程
    private PlaySoundProcess playSoundProcess;      // 播放音频处理流程
    private ExerciseProcess exerciseProcess;        // 作业处理流程
    private UploadProcess uploadProcess;            // 上传处理流程

    /**
     * Protected, so a subclass can return different values; this version allows original-sound
     * playback and turns phase mode off.
     */
    protected Config getConfig()
    {
        Config config = new Config();
        config.canPlayOriginalSound = true;
        config.phaseMode = false;
        config.studyStepInfoDrawableId = R.drawable.study_step_info_fsr;
        return config;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost.
        ui.scoreui.verifyHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // 数据
        Config config = getConfig();
        // The data has to exist first, because the UI, download, upload and exercise processes all
        // take it.
        data = new ExerciseData1(config.canPlayOriginalSound, config.phaseMode);

        // 界面
        ui = new ExerciseUI1(this,
                             data, config.studyStepInfoDrawableId,
                             R.layout.activity_exercise_lessonsentencerepeat);

        // 下载处理

        startDownloadProcess();

        // 播放音频处理
        mediaPlayer = new MediaPlayer();
        // This player is later handed to ExerciseProcess in initExerciseProcess; PlaySoundProcess
        // installs its own callbacks on each start.
        playSoundProcess = new PlaySoundProcess(mediaPlayer, this);

        // 上传处理
        uploadProcess = new UploadProcess(this, data, this);
    }

    @Override
    protected void cleanup()
    {
        // exerciseProcess stays null when the download never finished, so it is cleaned up only if
        // it was created; the player is released after it.
        if (exerciseProcess != null)
        {
            exerciseProcess.cleanup();
        }
        mediaPlayer.release();
        data.cleanup();
    }

    @Override
    protected void onReturn()
    {
        // Checked in priority order: a running download only shows a toast, and a running upload
        // only shows the uploading sign; in both cases the activity stays open. Otherwise,
        // whichever of sound playback or exercise is running is stopped before finish().
        if (isDownloading())
        {
            UI.shortToast(this, "正在下载");
        }
        else if (data.isUploading())
        {
            ui.showUploadingSign();
        }
        else
        {
            if (isPlayingSound())
            {
                playSoundProcess.stop();
            }
            else if (isExercising())
            {
                exerciseProcess.stop();
            }
            finish();
        }
    }

    private void onFatalError(String msg)
    {
        // Only logs and shows a toast; the activity is neither closed nor reset.
        Log.e(TAG, msg);
        UI.longToast(this, msg);
    }

    @Override
    public void onClick(View v)
    {
        // super.onClick runs after this switch for every view, including ids not handled here.
        switch (v.getId())
        {
            case R.id.btn_stop:
                if (isPlayingSound())
                {
                    playSoundProcess.stop();
                }
                else if (isExercising())
                {
                    exerciseProcess.stop();
                }
                break;

            case R.id.btn_play_org:
                startPlaySoundProcess();
                break;

            case R.id.btn_play_rec:
                startPlayRecordProcess();
                break;

            case R.id.btn_study_main_sp01:
                // Ends the recording step of the exercise process.
                exerciseProcess.stopRecord();
                break;

            case R.id.btn_study_main:
                // Acts as a toggle: it first stops original or recorded sound playback, otherwise
                // stops playback inside the exercise, and starts the exercise only when neither is
                // playing.
                if (playSoundProcess.isPlaying())
                {
                    playSoundProcess.stop();
                }
                else if (exerciseProcess.isPlaying())
                {
                    exerciseProcess.stopPlay();
                }
                else
                {
                    exerciseProcess.start();
                }
                break;
        }
        super.onClick(v);
    }

    //==============================================================================================
    // 下载处理
    //----------------------------------------------------------------------------------------------

    private void startDownloadProcess()
    {
        // Creating the process starts it; the field stays non-null until one of the two download
        // callbacks clears it.
        downloadProcess = new DownloadProcess(data, ui, this);
    }

    @Override
    public void onDownloadFailed(String msg)
    {
        // Clearing the field lets onReturn close the screen; the exercise process is never created
        // on this path.
        downloadProcess = null;
        ui.onDownloadCompleted(false);
        onFatalError(msg);
    }

    @Override
    public void onDownloadCompleted()
    {
        downloadProcess = null;
        ui.onDownloadCompleted(true);
        // Only a successful download creates exerciseProcess, so exercise actions depend on this
        // call.
        initExerciseProcess();
    }

    protected boolean isDownloading()
    {
        return (downloadProcess != null);
    }

    //==============================================================================================
    // 播放音频处理
    //----------------------------------------------------------------------------------------------

    private void startPlaySoundProcess()
    {
        // Plays the original sound for the sentence at the UI's current index;
        // startPlayRecordProcess does the same with the recorded file.
        File file = data.getSoundFile(ui.getCurrentIndex());
        playSoundProcess.start(file);
        ui.onPlayBegin();
    }

    private void startPlayRecordProcess()
    {
        File file = data.getRecordFile(ui.getCurrentIndex());
        playSoundProcess.start(file);
        ui.onPlayBegin();
    }

    @Override
    public void onPlayError(String msg)
    {
        // Returns the UI to its idle state before reporting the error.
        ui.onPlayEnd();
        onFatalError(msg);
    }

    @Override
    public void onPlayStart()
    {
    }

    @Override
    public void onPlayCompleted(int duration)
    {
        // The duration is ignored; PlaySoundProcess.stop also calls this method, passing 0.
        ui.onPlayEnd();
    }

    private boolean isPlayingSound()
    {
        return (playSoundProcess != null) && playSoundProcess.isPlaying();
    }

    //==============================================================================================
    // 作业处理
    //----------------------------------------------------------------------------------------------

    private void initExerciseProcess()
    {
        exerciseProcess = new ExerciseProcess(this, data, ui, mediaPlayer, uploadProcess, this);
    }

    @Override
    public void onExerciseError(String msg)
    {
        onFatalError(msg);
    }

    @Override
    public void onExerciseCompleted()
    {
        // Broadcasts happen only in challenge mode; the homework state is sent as both the old and
        // the new value.
        if (data.isChallengeMode())
        {
            // 广播答案状态改变事件
            DataManager.getInstance().broadcastAnswerStateChanged(this, data.answerState);

            // 广播作业状态改变事件
            int state = DataManager.getInstance().getHomeworkState();
            DataManager.getInstance().broadcastHomeworkStateChanged(this, state, state);
        }
    }

    private boolean isExercising()
    {
        return (exerciseProcess != null) && exerciseProcess.isPlaying();
    }

    //==============================================================================================
    // 上传处理
    //----------------------------------------------------------------------------------------------

    @Override
    public void onUploadFailed(String msg)
    {
        // Only the report ends here: UploadProcess.abortCurrentTask goes on to run any queued
        // tasks after calling this method.
        uploadProcess = null;
        onFatalError(msg);
    }

    @Override
    public void onUploadCompleted()
    {
        uploadProcess = null;
        // Called once the upload queue has drained, so the answer state is broadcast after every
        // queued upload has finished.
        ui.hideUploadingIndicator();
        DataManager.getInstance().broadcastAnswerStateChanged(this, data.answerState);
    }
}
