/*
 * Loads everything one exercise needs through a fixed chain of asynchronous steps: the main course
 * data, then image files, a score record if the course item lacks one, the saved answer, then
 * record, sound and recognition-network files. Each step starts the next only from its success
 * callback, so the order is strict and a failure at any step ends the chain after reporting
 * onDownloadFailed. Results are written into the shared ExerciseData and CourseItemVo as they
 * arrive. After the last batch, completion is signalled through a Handler after a short delay.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.os.Handler;
import android.util.Log;

import com.renvetix.vHw.api.answer.BaseAnswer;
import com.renvetix.vHw.api.answer.answer2.Answer2;
import com.renvetix.vHw.api.vmain.BaseVMain;
import com.renvetix.vHw.api.vmain.vmain2.VMain2;
import com.dalsarex.api.GetHomeworkCwAnswer;
import com.dalsarex.api.GetHomeworkCwInfo;
import com.dalsarex.api.InitHwCwScore;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.exercise.FileBatchDownloader;

import java.util.ArrayList;

public class DownloadProcess {
    private static final String TAG = DownloadProcess.class.getSimpleName();

    private final ExerciseData data;
    private final CourseItemVo ci;
    private final Listener listener;

    /**
     * Construction starts the chain at once and there is no separate start method, so each
     * instance runs the sequence once, and the listener must be ready for callbacks as soon as
     * this is called.
     */
    public DownloadProcess(ExerciseData data, Listener listener) {
        this.data = data;
        this.ci = data.ci;
        this.listener = listener;
        startDownloadVMain();
    }

    private void startDownloadVMain() {
        new GetHomeworkCwInfo(ci, new GetHomeworkCwInfo.Listener() {
            @Override
            public void onFailed(String msg) {
                listener.onDownloadFailed(msg);
            }

            @Override
            public void onResult(BaseVMain vmain) {
                // The image, sound and network batches later read data.vmain's course path URL as
                // their base, so this assignment must come before any of them starts.
                data.setVMain((VMain2) vmain);
                listener.onVMainDownloaded();
                startDownloadImageFiles();
            }
        });
    }

    private void startDownloadImageFiles() {
        Log.e(TAG, "开始下载图片文件");
        FileBatchDownloader.startDownload(data.vmain.getCwPathUrl(), data.imageFileInfos, false, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                listener.onDownloadFailed("下载图片文件失败");
            }

            @Override
            public void onCompleted() {
                Log.e(TAG, "下载图片文件完成");
                listener.onImageFilesDownloaded();
                // No score record yet: create one before loading the answer
                if (ci.getCwScoreId() < 0)
                    startInitAnswer();
                else
                    startDownloadAnswer();
            }
        });
    }

    private void startInitAnswer() {
        // The new id is stored on ci before the answer is fetched, so the answer request sees a
        // non-negative score id.
        new InitHwCwScore(DataManager.getInstance().getHomeworkId(), ci, new InitHwCwScore.Listener() {
            @Override
            public void onFailed(String msg) {
                listener.onDownloadFailed(msg);
            }

            @Override
            public void onResult(int scoreId) {
                ci.setCwScoreId(scoreId);
                startDownloadAnswer();
            }
        });
    }

    private void startDownloadAnswer() {
        new GetHomeworkCwAnswer(ci, 0, new GetHomeworkCwAnswer.Listener() {
            @Override
            public void onFailed(String msg) {
                listener.onDownloadFailed(msg);
            }

            @Override
            public void onResult(BaseAnswer answer) {
                // No saved answer: start with an empty word list
                if (answer == null) {
                    answer = new Answer2();
                    ((Answer2) answer).setWordList(new ArrayList<>());
                }
                // A missing answer is replaced by an empty one above, so listeners after this
                // point always find a non-null answer in data.
                data.setAnswer((Answer2) answer);
                listener.onAnswerDownloaded();
                startDownloadRecordFiles();
            }
        });
    }

    private void startDownloadRecordFiles() {
        Log.e(TAG, "开始下载录音文件");
        // Record files are the only batch requested with an empty base URL and true as the third
        // argument; the other batches pass the course path URL and false.
        FileBatchDownloader.startDownload("", data.recordFileInfos, true, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                listener.onDownloadFailed("下载录音文件失败");
            }

            @Override
            public void onCompleted() {
                Log.e(TAG, "下载录音文件完成");
                listener.onRecordFilesDownloaded();
                startDownloadSoundFiles();
            }
        });
    }

    private void startDownloadSoundFiles() {
        Log.e(TAG, "开始下载声音文件");
        FileBatchDownloader.startDownload(data.vmain.getCwPathUrl(), data.soundFileInfos, false, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                listener.onDownloadFailed("下载声音文件失败");
            }

            @Override
            public void onCompleted() {
                Log.e(TAG, "下载声音文件完成");
                listener.onSoundFilesDownloaded();
                startDownloadNetFiles();
            }
        });
    }

    private void startDownloadNetFiles() {
        Log.e(TAG, "开始下载识别网络文件");
        FileBatchDownloader.startDownload(data.vmain.getCwPathUrl(), data.netFileInfos, false, new FileBatchDownloader.Listener() {
            @Override
            public void onFailed() {
                listener.onDownloadFailed("下载识别网络文件失败");
            }

            @Override
            public void onCompleted() {
                Log.e(TAG, "下载识别网络文件完成");
                listener.onNetFilesDownloaded();

                // Completion is posted 500 ms after the network-file callback, so
                // onNetFilesDownloaded and onDownloadCompleted reach the listener as separate
                // events.
                handler.postDelayed(myRunnable, 500);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the final completion callback runs on that thread, which must therefore have a Looper. Field
     * initializers run before the constructor body, so handler and myRunnable exist before the
     * chain starts.
     */
    private Handler handler = new Handler();
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onDownloadCompleted();
        }
    };

    /**
     * Step callbacks arrive in the order declared here, ending with onDownloadCompleted. After
     * onDownloadFailed no later step callback follows, because each next step starts only on
     * success.
     */
    public interface Listener {
        void onDownloadFailed(String msg);

        void onVMainDownloaded();

        void onImageFilesDownloaded();

        void onAnswerDownloaded();

        void onRecordFilesDownloaded();

        void onSoundFilesDownloaded();

        void onNetFilesDownloaded();

        void onDownloadCompleted();
    }
}
