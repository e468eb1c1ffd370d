/*
 * Re-downloads one homework's details and reports the outcome through a Listener. The download
 * starts inside the constructor, and DownloadClient's reply is routed through a Handler to
 * onDownloadHomeworkVoResult. That method validates the Message, parses its JSON into a HomeworkVo
 * and stores it in the shared DataManager singleton. It then copies the score fields into
 * DataManager's homework info and broadcasts a state change if one occurred. Each failure calls
 * onFailed and returns early, and success ends with onCompleted.
 */
package com.dalsarex.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

public class RefreshHomeworkInfoProcess {
    protected static final String TAG = RefreshHomeworkInfoProcess.class.getSimpleName();

    public interface Listener {
        /**
         * 重新下载作业详细信息完成
         */
        void onCompleted(HomeworkVo homeworkVo);

        /**
         * 重新下载作业详细信息失败
         */
        void onFailed(String errMessage);
    }

    private final Activity activity;
    private final StudentHomeworkDataInfo homeworkInfo;
    private final Listener listener;
    
    public RefreshHomeworkInfoProcess(Activity activity, StudentHomeworkDataInfo homeworkInfo, Listener listener){
        this.activity = activity;
        this.homeworkInfo = homeworkInfo;
        this.listener = listener;

        // All three fields must be assigned before this call, because the reply handler reads
        // them.
        startDownloadHomeworkVo();
    }
    
    
    private void startDownloadHomeworkVo(){
        Log.v(TAG, "开始重新下载作业详细信息");
        // The no-argument Handler binds to the calling thread's Looper, so construction must
        // happen on a thread that has one, such as the main thread.
        DownloadClient.gethomework(this.homeworkInfo.getHomeworkId(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onDownloadHomeworkVoResult(msg);
            }
        });
    }
    
    private void onDownloadHomeworkVoResult(Message msg){
        // Any reply code other than MESSAGE_GET_HOMEWORK, including an error code, is reported as
        // a failure.
        if (msg.what != DownloadConst.MESSAGE_GET_HOMEWORK) {
            listener.onFailed("重新下载作业详细信息失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null){
            listener.onFailed("重新下载作业详细信息失败");
            return;
        }

        // The JSON is stored under the result code as a string key.
        String jsonString = bundle.getString(Integer.toString(msg.what));
        Log.i(TAG, jsonString);

        HomeworkVo homeworkVo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(jsonString);
        // A null result from the parser means the JSON could not be turned into a HomeworkVo, so
        // DataManager is left untouched.
        if (homeworkVo == null){
            listener.onFailed("重新下载作业详细信息失败");
            return;
        }


        DataManager dm = DataManager.getInstance();
        dm.setHomeworkVo(homeworkVo);

        // This updates the info held by DataManager, not the homeworkInfo passed to the
        // constructor.
        StudentHomeworkDataInfo studentHomeworkDataInfo = dm.getHomeworkInfo();
        studentHomeworkDataInfo.setCompleteMark(homeworkVo.getCompleteMark());
        studentHomeworkDataInfo.setMyscore(homeworkVo.getHwTotalScore());
        studentHomeworkDataInfo.setMyseconds(homeworkVo.getHwTotalSecond());
        studentHomeworkDataInfo.setScoreOrder(homeworkVo.getScoreOrder());

        // The state is read before and after setHomeworkInfo, so the broadcast fires only when
        // that update changes it.
        int oldHomeworkState = dm.getHomeworkState();
        dm.setHomeworkInfo(studentHomeworkDataInfo);
        int newHomeworkState = dm.getHomeworkState();
        if (oldHomeworkState != newHomeworkState){
            dm.broadcastHomeworkStateChanged(activity, oldHomeworkState, newHomeworkState);
        }

        Log.v(TAG, "重新下载作业详细信息结束");
        listener.onCompleted(homeworkVo);
    }


}
