/*
 * Runs a play-then-record exercise over a list of items, scoring each spoken attempt and deciding
 * what to store and upload. Control moves through callbacks. PlaySoundProcess reports that an
 * item's sample has finished, which starts a recording session on RecordCertification. Its
 * onStopped leads to endRecordWord, which scores the attempt and starts a score animation. When
 * that animation ends, onScoreAnimationEnd either advances playingIndex or finishes. The playing
 * and stopping flags are shared by all these callbacks and decide whether the loop continues or
 * winds down. exerciseTime accumulates the time spent across attempts.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;

import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.RecordCertification;

import java.io.File;
import java.io.IOException;

public class ExerciseProcess {
    protected static final String TAG = ExerciseProcess.class.getSimpleName();
    private final ExerciseData data;
    private ExerciseUI ui;
    /**
     * A value of -1 means no item has been chosen. In that case start() begins at 0 and resets the
     * nodes; any value of 0 or more resumes at that item.
     */
    private int playingIndex = -1;
    private final RecordCertification recordCertification;
    private final UploadProcess uploadProcess;
    private int recordCnt = 0;
    private final Listener listener;
    private boolean playing;
    /**
     * Set by stop() so that callbacks already in flight end the exercise instead of moving to the
     * next step.
     */
    private boolean stopping;
    private long exerciseTime; // 当前知识点累计练习时间
    private long exerciseBeginTime; // 每次开始练习的起始时间
    private boolean passed;
    private int score = 0;
    private boolean challengeMode;
    private boolean readingMode;
    private final PlaySoundProcess playSoundProcess;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper. Recorder stop
     * events posted here therefore reach the UI on that thread, and only while the exercise is
     * still playing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playing) {
                ui.onRecordStop();
            }
        }
    };

    public interface Listener {
        void onPlayWordBegin(int index);

        void onPlayWordEnd(int index);

        void onRecordWordBegin(int index);

        void onRecordWordEnd(int index);

        void onCompleted();

        void onError(String errMsg);
    }

    public ExerciseProcess(Context context, ExerciseUI _ui,
            ExerciseData _data, MediaPlayer mediaPlayer, Listener _listener,
            UploadProcess _uploadProcess) {
        ui = _ui;
        data = _data;
        listener = _listener;
        uploadProcess = _uploadProcess;
        // Moving between items is driven by this class from onScoreAnimationEnd, not by this
        // listener.
        playSoundProcess = new PlaySoundProcess(data.soundFileInfos, mediaPlayer,
                new PlaySoundProcess.Listener() {
                    @Override
                    public void onOneStart(int playingIndex) {
                        exerciseBeginTime = System.currentTimeMillis();
                        listener.onPlayWordBegin(playingIndex);
                    }

                    @Override
                    public void onOneCompleted(int playingIndex, int duration) {
                        // After stop(), a finished sample must not open a new recording session.
                        if (!stopping) {
                            listener.onPlayWordEnd(playingIndex);
                            // Resetting the start time here means endRecordWord adds only the time
                            // since the sample ended.
                            exerciseBeginTime = System.currentTimeMillis();
                            startRecordWord(duration);
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        listener.onError(errMsg);
                    }

                    @Override
                    public int getNextPlayingIndex(int currentPlayingIndex) {
                        return -1;
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        // getCwSecond is taken as seconds and stored as milliseconds, so 45 becomes 45000. Zero or
        // negative values start the count from 0.
        int time = data.ci.getCwSecond();
        if (time > 0) {
            exerciseTime = time * 1000;
        } else {
            exerciseTime = 0;
        }
        playSoundProcess.setExerciseProcess(true);
        // The recorder comes from getInstance and is shared, so both listeners are set again for
        // each new ExerciseProcess.
        recordCertification = RecordCertification.getInstance(context);
        recordCertification.setListener(new RecordCertification.Listener() {

            @Override
            public void onStopped() {
                endRecordWord();
            }
        });
        recordCertification.setRecordListener(new RecordCertification.RecordListener() {
            @Override
            public void onRecordStart() {
                ui.onRecordStart();
            }

            @Override
            public void onRecordStop() {
                Message.obtain(handler).sendToTarget();
            }
        });
    }

    public void setReadingMode(boolean readingMode) {
        this.readingMode = readingMode;
    }

    private void startPlayWord() {
        playSoundProcess.setPlayingIndex(playingIndex);
        playSoundProcess.start();
    }

    /**
     * Each step below can fail. After the session has started, a failure ends it, clears playing,
     * reports an error and returns, so onRecordWordBegin fires only when recording really began.
     * Reading mode passes -1 because no sample was played.
     */
    private void startRecordWord(int soundDuration) {
        if (false == recordCertification.startSession()) {
            playing = false;
            listener.onError("评测会话初始化失败");
            return;
        }
        String src = data.netFileInfos[playingIndex].file.getAbsolutePath();
        if (!recordCertification.loadNet(src)) {
            recordCertification.endSession();
            playing = false;
            listener.onError("识别网络文件加载失败");
            return;
        }

        String fileName = createRecordFileName();
        File file;
        try {
            // For item 3 the prefix is "0003.mp3" and the suffix is "temp". The file is then
            // stored in recordFileInfos at the same index.
            file = File.createTempFile(fileName, "temp");
            Log.v(TAG, "file canWrite = " + file.canWrite());
        } catch (IOException e) {
            e.printStackTrace();
            recordCertification.endSession();
            playing = false;
            listener.onError("创建录音文件失败");
            return;
        }
        data.recordFileInfos[playingIndex].file = file;
        //录音最大时长，如果超过这个时间自动停止录音
        int interval;
        // The recording limit is twice the sample length: a duration of 1500 gives 3000 in the
        // same unit, and -1 is passed when no length is known.
        if (soundDuration > 0) {
            interval = soundDuration * 2;
        } else {
            interval = -1;
        }
        if (!recordCertification.startRecord(file.getAbsolutePath(), interval)) {
            recordCertification.endSession();
            playing = false;
            listener.onError("开始录音评测失败");
            return;
        }
        listener.onRecordWordBegin(playingIndex);
    }

    private String createRecordFileName() {
        return String.format("%04d.mp3", playingIndex);
    }

    private void endRecordWord() {
        // The score is read before endSession closes the session.
        int score = recordCertification.getSentenceTotalScore();
        recordCertification.endSession();
        // A stop during recording skips scoring entirely and just closes out the exercise.
        if (stopping) {
            ui.onRecordEnd();
            if (data.isChallengeMode()) {
                endChallenge();
            } else {
                endExercise();
            }
        } else {
            // A negative score is treated as 0. Passing needs at least 60, so 59 fails.
            if (score < 0) {
                score = 0;
            }
            passed = score >= 60;
            ui.setScoreAnimationListener(scoreAnimationListener);
            ui.startScoreAnimation(score);
            exerciseTime += System.currentTimeMillis() - exerciseBeginTime;
            data.updateExerciseTime((int) exerciseTime);
            // The upload flag is cleared first, and only the branches below that decide to upload
            // set it again.
            data.setNodeRecordNeedUpload(playingIndex, false);
            // In challenge mode only a higher score replaces the stored one and is uploaded. A
            // lower or equal score leaves everything unchanged.
            if (data.isChallengeMode()) {
                int oldScore = data.scores[playingIndex];
                if (score > oldScore) {
                    data.setNodeRecordNeedUpload(playingIndex, true);
                    Log.e(TAG, "挑战更高成功");
                    updateScore(score);
                    uploadScore();
                    if (data.canUploadAnswer() && DataManager.getInstance().isHomeworkCompleted()) {
                        uploadProcess.addUploadTask(-3);
                    }
                }
            } else {
                // A retry always uploads, but the stored score changes only if it improved: old 40
                // and new 55 stores 55, while old 40 and new 30 uploads the 40 again.
                if (data.isRetryMode()) {
                    int oldScore = data.scores[playingIndex];
                    if (score <= oldScore) {
                        Log.e(TAG, "重试失败，上传上次的答案");
                        uploadScore();
                    } else {
                        Log.e(TAG, "重试成功");
                        updateScore(score);
                        uploadScore();
                    }
                    data.setNodeRecordNeedUpload(playingIndex, true);
                } else {
                    if (passed) {
                        Log.e(TAG, "第一次及格");
                        updateScore(score);
                        uploadScore();
                        data.setNodeRecordNeedUpload(playingIndex, true);
                    } else {
                        // The failing first score is stored but not uploaded. onScoreAnimationEnd
                        // then switches to retry mode.
                        Log.e(TAG, "第一次不及格，先不上传答案，等重试之后再做决定");
                        updateScore(score);
                    }
                }
            }
        }
    }

    /**
     * Writes the score, rebuilds the answer node and refreshes its display, always for the current
     * playingIndex.
     */
    private void updateScore(int score) {
        data.scores[playingIndex] = score;
        data.updateAnswerNode(playingIndex);
        ui.showNodeScore(playingIndex);
    }

    private void uploadScore() {
        uploadProcess.addUploadTask(playingIndex);
    }

    /**
     * Only the end of the animation matters: it continues the exercise flow.
     */
    private Animation.AnimationListener scoreAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            onScoreAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    };

    /**
     * Challenge mode ends after a single item. A first failure turns on retry mode and ends the
     * exercise without moving playingIndex, so the next start() repeats the same item. A retry,
     * whatever its result, or a pass moves on to the next item, or on the last item finishes and
     * queues the final upload.
     */
    private void onScoreAnimationEnd() {
        ui.onRecordEnd();
        if (data.isChallengeMode()) {// 挑战模式中--结束检查
            Log.v(TAG, "结束挑战模式");
            endChallenge();
        } else {
            if (!passed) {
                if (!data.isRetryMode()) {
                    Log.v(TAG, "当前项第一次不及格，进入重试模式");
                    data.setRetryMode(true);
                    endExercise();
                } else {
                    if (data.isLastIndex(playingIndex)) {
                        Log.v(TAG, "最后一项评测结束，结束练习");
                        data.setRetryMode(false);
                        endExercise();
                        uploadProcess.addUploadTask(-1);
                    } else {
                        Log.v(TAG, "非最后项评测结束，开始下一项练习");
                        data.setRetryMode(false);
                        playingIndex++;
                        startOne();
                    }
                }
            } else {
                if (data.isLastIndex(playingIndex)) {
                    Log.v(TAG, "最后一项评测结束，结束练习");
                    data.setRetryMode(false);
                    endExercise();
                    uploadProcess.addUploadTask(-1);
                } else {
                    Log.v(TAG, "非最后项评测结束，开始下一项练习");
                    data.setRetryMode(false);
                    playingIndex++;
                    startOne();
                }
            }
        }
    }

    private boolean isInvalidPlayingIndex() {
        return playingIndex >= data.numNodes;
    }

    private void endExercise() {
        // Normal endings pass the accumulated time, while endChallenge passes -1 instead.
        data.onExerciseEnd(exerciseTime);
        playing = false;
        listener.onCompleted();
    }

    private void endChallenge() {
        data.onExerciseEnd(-1);
        playing = false;
        listener.onCompleted();
    }

    public void setChallengeMode(boolean challengeMode) {
        this.challengeMode = challengeMode;
    }

    public boolean isChallengeMode() {
        return challengeMode;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Has the same effect as setPlayingIndex; it must be called before start() to take effect.
     */
    public void setSentenceIndex(int sentenceIndex) {
        this.playingIndex = sentenceIndex;
    }

    private void startOne() {
        // stop() may arrive while the score animation runs, so the next item is not started.
        if (stopping) {// 评分动画中已停止
            endExercise();
            return;
        }
        if (readingMode) {
            startRecordWord(-1);
        } else {
            startPlayWord();
        }
    }

    public void start() {
        // Starts the time count for reading mode, where no sample-start callback resets it.
        exerciseBeginTime = System.currentTimeMillis();
        if (playingIndex < 0) {
            playingIndex = 0;
            data.resetNodeAgain();
        }
        playing = true;
        stopping = false;
        startOne();
    }

    public void stop() {
        // The guard makes repeated stop() calls do nothing once stopping has begun.
        if (playing && !stopping) {
            // While the sample is playing, completion is reported right away. While recording,
            // stopRecord leads to onStopped and then endRecordWord, which reports completion on the
            // stopping branch.
            if (playSoundProcess.isPlaying()) {
                playSoundProcess.stop(false);
                stopping = true;
                playing = false;
                listener.onCompleted();
            } else {
                stopRecord();
                stopping = true;
                playing = false;
            }
        }
    }

    public void stopOriginalAudio(){
        playSoundProcess.stop(true);
    }
    public void stopRecord() {
        Log.v(TAG, "stopRecord");
        recordCertification.stopRecord();
    }

    /**
     * Clears the shared recorder instance, which can also affect any other holder of it.
     */
    public void cleanup() {
        recordCertification.clear();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    /**
     * A value of 0 or more makes start() resume at that item without resetting the nodes.
     */
    public void setPlayingIndex(int nIndex) {
        this.playingIndex = nIndex;
    }
}
