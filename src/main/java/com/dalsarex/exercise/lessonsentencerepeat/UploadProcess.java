/*
 * Queues upload work and runs one task at a time, in FIFO order. A task is either an answer index
 * of zero or more, or one of the negative task constants. Each step makes a DownloadClient call
 * whose reply arrives through a Handler. The result method then either chains a follow-up step
 * inside the same task or ends the task: a record file after an answer, a homework submit after
 * the percentage update when everything is complete, and a homework reload after a submit.
 * endCurrentTask removes the head and starts the next task, or clears the uploading flag and
 * notifies completion when the queue is empty. A failure is reported and the queue still moves on.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadProcess
{
    public interface Listener
    {
        public void onUploadFailed(String msg);
        public void onUploadCompleted();
    }
    protected static final String TAG = UploadProcess.class.getSimpleName();

    /**
     * Negative so that they stay apart from answer indexes. startTask has no branch for
     * TASK_EXERCISE_UPDATE_TIME, so -2 reaches startUploadAnswer, and the index < 0 check after a
     * successful reply stops it from uploading a record.
     */
    public static final int TASK_EXERCISE_COMPLETED = -1;
    public static final int TASK_EXERCISE_UPDATE_TIME = -2;
    public static final int TASK_EXERCISE_SUBMIT_HOMEWORK = -3;

    private final Activity activity;
    private final ExerciseData1 data;
    private final Listener listener;
    /**
     * The head is the task that is currently running; it stays in the list until that task ends,
     * and every access locks the list itself.
     */
    private List<Integer> uploadTasks = new ArrayList<Integer>();

    /**
     * Set when a percentage update is sent and read when its reply arrives, so it decides whether
     * the same task goes on to submit the homework.
     */
    private boolean needSubmitHomework;

    public UploadProcess(Activity activity, ExerciseData1 data, Listener listener)
    {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
    }

    //----------------------------------------------------------------------------------------------

    public void addUploadTask(int task)
    {
        // When the data refuses uploads, the task is dropped without any callback and the
        // uploading flag is left unchanged.
        if (!data.canUploadAnswer())
        {
            return;
        }

        synchronized (uploadTasks)
        {
            uploadTasks.add(task);

            data.setUploading(true);
            // Only a task added to an empty queue starts processing. For example, if answer 0 is
            // in flight and answer 1 is added, the size becomes 2, the call returns here, and
            // answer 1 starts from endCurrentTask once answer 0 is done.
            if (uploadTasks.size() > 1)
            {
                return;
            }
        }

        Log.v(TAG, "上传开始");
        startTask();
    }

    //----------------------------------------------------------------------------------------------

    private int getFirstTask()
    {
        synchronized (uploadTasks)
        {
            return uploadTasks.get(0);
        }
    }

    private void deleteFirstTask()
    {
        synchronized (uploadTasks)
        {
            uploadTasks.remove(0);
        }
    }

    private boolean hasTask()
    {
        synchronized (uploadTasks)
        {
            return uploadTasks.size() > 0;
        }
    }

    //----------------------------------------------------------------------------------------------

    private void startTask()
    {
        // Dispatches on the head without removing it; the result handlers remove it through
        // endCurrentTask.
        int task = getFirstTask();
        if (task == TASK_EXERCISE_COMPLETED)
        {
            startUpdateHomeworkCompletePercentage();
        }
        else if (task == TASK_EXERCISE_SUBMIT_HOMEWORK)
        {
            startSubmitHomework();
        }
        else
        {
            startUploadAnswer(task);
        }
    }

    private void endCurrentTask()
    {
        // The next task starts right after the head is removed. When the queue is empty, the
        // uploading flag is cleared before listeners are notified.
        deleteFirstTask();
        if (hasTask())
        {
            startTask();
        }
        else
        {
            Log.v(TAG, "上传结束");
            data.setUploading(false);
            listener.onUploadCompleted();
        }
    }

    private void abortCurrentTask(String msg)
    {
        Log.e(TAG, msg);
        // The failure is reported and then the queue moves on. If this was the last task,
        // onUploadFailed is followed by onUploadCompleted.
        listener.onUploadFailed(msg);
        endCurrentTask();
    }

    //----------------------------------------------------------------------------------------------

    private void startUploadAnswer(final int index)
    {
        Log.v(TAG, "开始上传答案, index = " + index);

        String str = data.createAnswerJsonString(index);
        if (str == null)
        {
            // When no JSON can be built, the task is skipped right away without any network call.
            abortCurrentTask("生成答案JSON失败");
        }
        else
        {
            Log.v(TAG, str);

            CourseItemVo ci = data.ci;
            // The score-submit argument is 1 in challenge mode or for the last index, and 0
            // otherwise.
            DownloadClient.saveOrUpdateHwCwScore(ci.getCwScoreId(), ci.getCwSecond(),
                                                 isSubmitScore(index) ? 1 : 0, ci.getCwsubTypeid(),
                                                 str, new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    onUploadAnswerResult(msg, index);
                }
            });
        }
    }

    private boolean isSubmitScore(int index)
    {
        if (data.isChallengeMode())
        {
            return true;
        }
        return data.isLastIndex(index);
    }

    private void onUploadAnswerResult(Message msg, int index)
    {
        // A success reply must have what == MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE and the string
        // "true" in the bundle under that number as text.
        if (msg.what != DownloadConst.MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE)
        {
            Log.e(TAG, "msg.what = " + msg.what);
            abortCurrentTask("上传答案失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            Log.e(TAG, "bundle == null");
            abortCurrentTask("上传答案失败");
            return;
        }

        String result = bundle.getString(Integer.toString(msg.what));
        if ((result == null) || !result.equals("true"))
        {
            if (result == null)
            {
                Log.e(TAG, "result == null");
            }
            else
            {
                Log.e(TAG, "result = " + result);
            }
            abortCurrentTask("上传答案失败");
        }
        else
        {
            Log.v(TAG, "上传答案成功");
            // A record upload follows only for a real answer index, when records may be uploaded
            // and this sentence has a recorded file; otherwise the task ends here with the answer
            // alone.
            if ((index < 0) ||
                !data.canUploadRecord() ||
                (data.answer1ex.recordFileInfos[index].file == null))
            {
                endCurrentTask();
            }
            else
            {
                startUploadRecordFile();
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private void startUploadRecordFile()
    {
        Log.v(TAG, "开始上传录音文件");

        // The index is read from the queue head, which is still the answer task because it is
        // removed only in endCurrentTask.
        int index = getFirstTask();
        String name = generateRecordFileName(index);

        Log.v(TAG, "开始上传录音文件, index = " + index + ", name = " + name);

        String str = data.createRecordJsonString(index);
        Log.v(TAG, str);

        CourseItemVo ci = data.ci;
        File file = data.answer1ex.recordFileInfos[index].file;

        Log.d(TAG, "score id    : " + ci.getCwScoreId());
        Log.d(TAG, "hwid        : " + DataManager.getInstance().getHomeworkId());
        Log.d(TAG, "cwmgrtid    : " + ci.getCwMgrTid());
        Log.d(TAG, "filename    : " + name);
        Log.d(TAG, "cwsubtypeid : " + ci.getCwsubTypeid());
        Log.d(TAG, "file len    : " + file.length());

        DownloadClient.uploadRecordFileAction(ci.getCwScoreId(),
                                              DataManager.getInstance().getHomeworkId(),
                                              ci.getCwMgrTid(), file, name, ci.getCwsubTypeid(),
                                              str, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                onUploadRecordResult(msg);
            }
        });
    }

    private void onUploadRecordResult(Message msg)
    {
        // A success reply must have what == MESSAGE_UPLOAD_RECORD_FILE_ACTION and the string
        // "true" under that number as text.
        if (msg.what != DownloadConst.MESSAGE_UPLOAD_RECORD_FILE_ACTION)
        {
            abortCurrentTask("上传录音文件失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            abortCurrentTask("上传录音文件失败");
            return;
        }

        String result = bundle.getString(Integer.toString(msg.what));
        if ((result == null) || !result.equals("true"))
        {
            abortCurrentTask("上传录音文件失败");
        }
        else
        {
            endCurrentTask();
        }
    }

    private String generateRecordFileName(int index)
    {
        // In paragraph mode the index is a phase index, so the file is named after the phase.
        int id = data.phaseMode ? data.vmain1ex.getPhaseIdByIndex(index) : data.vmain1ex.getSentenceIdByIndex(index);
        // The id is zero-padded to four digits, so id 7 gives "0007.mp3".
        return String.format("%04d.mp3", id);
    }

    //----------------------------------------------------------------------------------------------

    private boolean startUpdateHomeworkCompletePercentage()
    {
        // The result is always true, and startTask ignores it.
        boolean result = false;

        DataManager dataManager = DataManager.getInstance();
        int answerState = dataManager.getAnswerState();
        answerState = data.answerState;
        {
            Log.v(TAG, "开始更新作业完成比例");

            int completedCount = dataManager.getCompletedCount();
            int totalCount = dataManager.getTotalCount();
            // Uploading is set up to also submit the homework when every item is counted as
            // complete, for example 5 of 5, but not 4 of 5.
            needSubmitHomework = (completedCount == totalCount);

            // Sent as "completed|total", for example "3|5".
            String str = completedCount + "|" + totalCount;
            DownloadClient.updateHwCpPercentage(dataManager.getHomeworkId(), str,
                                                new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    onUpdateHomeworkCompletePercentageResult(msg);
                }
            });

            result = true;
        }

        return result;
    }

    private void onUpdateHomeworkCompletePercentageResult(Message msg)
    {
        if (msg.what != DownloadConst.MESSAGE_UPDATE_HW_CP_PERCENTAGE)
        {
            Log.e(TAG, "msg.what = " + msg.what);
            abortCurrentTask("更新作业完成比例失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            Log.e(TAG, "bundle == null");
            abortCurrentTask("更新作业完成比例失败");
            return;
        }

        String result = bundle.getString(Integer.toString(msg.what));
        if ((result == null) || !result.equals("true"))
        {
            if (result == null)
            {
                Log.e(TAG, "result == null");
            }
            else
            {
                Log.e(TAG, "result = " + result);
            }
            abortCurrentTask("更新作业完成比例失败");
        }
        else
        {
            // On success the submit is chained inside the same queue task, so the head stays in
            // place until the submit chain ends.
            if (needSubmitHomework)
            {
                startSubmitHomework();
            }
            else
            {
                endCurrentTask();
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private void startSubmitHomework()
    {
        // Reached either as its own task (TASK_EXERCISE_SUBMIT_HOMEWORK) or after a percentage
        // update that found every item complete.
        Log.v(TAG, "开始提交作业");
        DownloadClient.homeworkSubmit(DataManager.getInstance().getHomeworkId(), new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                onSubmitHomeworkResult(msg);
            }
        });
    }

    private void onSubmitHomeworkResult(Message msg)
    {
        if (msg.what != DownloadConst.MESSAGE_HOMEWORK_SUBMIT)
        {
            Log.e(TAG, "msg.what = " + msg.what);
            abortCurrentTask("提交作业失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            Log.e(TAG, "bundle == null");
            abortCurrentTask("提交作业失败");
            return;
        }

        String result = bundle.getString(Integer.toString(msg.what));
        if ((result == null) || !result.equals("true"))
        {
            if (result == null)
            {
                Log.e(TAG, "result == null");
            }
            else
            {
                Log.e(TAG, "result = " + result);
            }
            abortCurrentTask("提交作业失败");
        }
        else
        {
            // When the homework state is already HOMEWORK_STATE_END, the task ends; otherwise the
            // homework details are downloaded again so that the local score and state are
            // refreshed.
            if (DataManager.getInstance().getHomeworkState() == DataManager.HOMEWORK_STATE_END)
            {
                endCurrentTask();
            }
            else
            {
                startDownloadHomeworkVo();
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private void startDownloadHomeworkVo()
    {
        Log.v(TAG, "开始重新下载作业详细信息");
        DownloadClient.gethomework(DataManager.getInstance().getHomeworkId(), new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                onDownloadHomeworkVoResult(msg);
            }
        });
    }

    private void onDownloadHomeworkVoResult(Message msg)
    {
        if (msg.what != DownloadConst.MESSAGE_GET_HOMEWORK)
        {
            abortCurrentTask("重新下载作业详细信息失败");
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            abortCurrentTask("重新下载作业详细信息失败");
            return;
        }

        String jsonString = bundle.getString(Integer.toString(msg.what));
        Log.i(TAG, String.valueOf(jsonString));
        // A missing or unparsable JSON string gives null here and aborts the task.
        HomeworkVo homeworkVo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(jsonString);
        if (homeworkVo == null)
        {
            abortCurrentTask("重新下载作业详细信息失败");
            return;
        }

        DataManager dataManager = DataManager.getInstance();
        dataManager.setHomeworkVo(homeworkVo);

        StudentHomeworkDataInfo info = dataManager.getHomeworkInfo();
        // The stored info object is updated with the server's completion mark, score, seconds and
        // rank before it is saved back.
        info.setCompleteMark(homeworkVo.getCompleteMark());
        info.setMyscore(homeworkVo.getHwTotalScore());
        info.setMyseconds(homeworkVo.getHwTotalSecond());
        info.setScoreOrder(homeworkVo.getScoreOrder());

        // The old state must be read before setHomeworkInfo, and the new state after it, so the
        // broadcast carries both values.
        int oldState = dataManager.getHomeworkState();
        dataManager.setHomeworkInfo(info);
        int newState = dataManager.getHomeworkState();

        dataManager.broadcastHomeworkStateChanged(activity, oldState, newState);

        Log.v(TAG, "重新下载作业详细信息结束");
        endCurrentTask();
    }
}
