/*
 * Loads everything a repeat exercise needs as a chain of callbacks, where each stage starts the
 * next from its success callback: courseware info, then optional original sound files, recognition
 * network files, answer creation or fetch, and optional record files. Stages report progress
 * values 1 to 5 on the ui bar. A failure at any stage hands a message to the listener, and that
 * branch of the chain stops there. Results go into the shared ExerciseData1, and later stages read
 * the vmain1ex and answer1ex that earlier stages built.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.util.Log;

import com.renvetix.vHw.api.answer.BaseAnswer;
import com.renvetix.vHw.api.answer.answer1.Answer1;
import com.renvetix.vHw.api.vmain.BaseVMain;
import com.renvetix.vHw.api.vmain.vmain1.VMain1;
import com.dalsarex.api.GetHomeworkCwAnswer;
import com.dalsarex.api.GetHomeworkCwInfo;
import com.dalsarex.api.InitHwCwScore;
import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.ExerciseUI;
import com.dalsarex.exercise.FileBatchDownloader;

public class DownloadProcess {
    private static final String TAG = DownloadProcess.class.getSimpleName();

    public interface Listener {
        void onDownloadFailed(String msg);
        void onDownloadCompleted();
    }

    private final ExerciseData1 data;
    private final ExerciseUI ui;
    private final Listener listener;
    /**
     * The constructor starts the chain at once, so creating the object begins loading, and the
     * listener must be ready before construction.
     */
    public DownloadProcess(ExerciseData1 _data, ExerciseUI _ui, Listener _listener) {
        data = _data;
        ui = _ui;
        listener = _listener;

        startDownloadVMain();

        // Stage progress values run from 1 to 5 against this maximum of 6.
        ui.setDownloadingProgressBarMax(6);
    }

    private void failed(String msg) {
        listener.onDownloadFailed(msg);
    }

    private void completed() {
        listener.onDownloadCompleted();
    }

    private void startDownloadVMain() {
        Log.v(TAG, "开始下载课件资料");
        new GetHomeworkCwInfo(data.ci, new GetHomeworkCwInfo.Listener() {
            @Override
            public void onFailed(String msg) {
                DownloadProcess.this.failed(msg);
            }

            @Override
            public void onResult(BaseVMain vmain) {
                // Store the courseware first, because every later stage reads its file lists from
                // data.vmain1ex.
                data.setVMain1((VMain1)vmain);
                // When original sound is disabled, the sound stage is skipped and progress goes
                // straight to 2.
                if (data.canPlayOriginalSound)
                    startDownloadSoundFiles();
                else
                    startDownloadNetFiles();
            }
        });
    }

    private void startDownloadSoundFiles() {
        Log.v(TAG, "开始下载声音文件");
        ui.setDownloadingProgressBarProgress(1);
        FileBatchDownloader.startDownload(data.vmain1ex.vmain1.getCwPathUrl(), data.vmain1ex.soundFileInfos, false, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                DownloadProcess.this.failed("下载声音文件失败");
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "下载声音文件完成");
                startDownloadNetFiles();
            }
        });
    }

    private void startDownloadNetFiles() {
        Log.v(TAG, "开始下载识别网络文件");
        ui.setDownloadingProgressBarProgress(2);
        FileBatchDownloader.startDownload(data.vmain1ex.vmain1.getCwPathUrl(), data.vmain1ex.netFileInfos, false, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                DownloadProcess.this.failed("下载识别网络文件失败");
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "下载识别网络文件完成");
                // An existing answer record is fetched directly. Otherwise one is created first if
                // uploading is allowed; if not, an empty answer is used and the server is not
                // contacted.
                if (data.isAnswerInited()) {
                    startDownloadAnswer();
                } else {
                    if (data.canUploadAnswer())
                        startInitAnswer();
                    else
                        onAnswerDownloaded(null);
                }
            }
        });
    }

    private void startInitAnswer() {
        ui.setDownloadingProgressBarProgress(3);
        new InitHwCwScore(DataManager.getInstance().getHomeworkId(), data.ci, new InitHwCwScore.Listener() {
            @Override
            public void onFailed(String msg) {
                DownloadProcess.this.failed(msg);
            }

            @Override
            public void onResult(int scoreId) {
                // Save the new score id on data.ci before the fetch, which is issued with that
                // same object.
                data.ci.setCwScoreId(scoreId);
                startDownloadAnswer();
            }
        });
    }

    private void startDownloadAnswer() {
        ui.setDownloadingProgressBarProgress(4);
        new GetHomeworkCwAnswer(data.ci, 0, new GetHomeworkCwAnswer.Listener() {
            @Override
            public void onFailed(String msg) {
                DownloadProcess.this.failed(msg);
            }

            @Override
            public void onResult(BaseAnswer answer) {
                onAnswerDownloaded(answer);
            }
        });
    }

    /**
     * setAnswer1 replaces a null answer with an empty one. It must run before the record stage,
     * because that stage reads data.answer1ex.
     */
    private void onAnswerDownloaded(BaseAnswer answer) {
        data.setAnswer1((Answer1)answer);
        if (data.canUploadRecord()) {
            startDownloadRecordFiles();
        } else {
            Log.v(TAG, "下载流程结束");
            completed();
        }
    }

    private void startDownloadRecordFiles() {
        Log.v(TAG, "开始下载录音文件");
        ui.setDownloadingProgressBarProgress(5);
        // Record files are requested with an empty base path and the flag set to true, unlike the
        // courseware batches.
        FileBatchDownloader.startDownload("", data.answer1ex.recordFileInfos, true, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                DownloadProcess.this.failed("下载录音文件失败");
            }

            @Override
            public void onCompleted() {
                Log.v(TAG, "下载录音文件完成");

                Log.v(TAG, "下载流程结束");
                completed();
            }
        });
    }
}
