/*
 * Sends a reset request for one homework id as soon as it is constructed. DownloadClient posts its
 * reply to a Handler created on the constructing thread, which hands the Message to
 * onResetHomeworkResult.
 */
package com.dalsarex.exercise;

import android.os.Handler;
import android.os.Message;

import com.dalsarex.httpclient.DownloadClient;

public class ResetHomeworkProcess{

    public interface Listener {
        /**
         * 重置作业完成
         */
        void onResetHomeworkCompleted();

        /**
         * 重置作业出现错误
         */
        void onResetHomeworkError(String errMessage);
    }

    public ResetHomeworkProcess(int homeworkId){
        startResetHomework(homeworkId);
    }

    private void startResetHomework(int homeworkId){
        // The no-argument Handler needs a Looper on the constructing thread.
        DownloadClient.resetHomework(homeworkId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onResetHomeworkResult(msg);
            }
        });
    }

    private void onResetHomeworkResult(Message msg){
    }

}
