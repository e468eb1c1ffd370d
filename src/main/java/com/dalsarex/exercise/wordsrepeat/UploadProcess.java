/*
 * Queues upload work for one exercise and runs it strictly one item at a time. Each queued int is
 * either a node index or a marker for updating the completion ratio or submitting the homework;
 * for a node index, the answer JSON is uploaded and then, if allowed, that node's recording. The
 * head of uploadTasks is the running task. Each asynchronous request's Handler callback checks the
 * reply and calls endCurrentTask, which removes the head and starts the next, or abortCurrentTask,
 * which reports a failure and then does the same. data.setUploading stays true from the first
 * accepted add until the queue drains, when the listener hears onUploadCompleted.
 */
package com.dalsarex.exercise.wordsrepeat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalsarex.data.Answer2JsonBuilder;
import com.dalsarex.data.CourseItemVo;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.HomeworkVo;
import com.dalsarex.data.HomeworkVoJsonParser;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.exercise.ResFileInfo;
import com.dalsarex.httpclient.DownloadClient;
import com.dalsarex.httpclient.DownloadConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传作业结果的处理过程.<br/>
 * 任务按加入顺序依次执行：<br/>
 * <ol>
 * <li>上传答案, 如允许则随后上传该题的录音文件</li>
 * <li>更新作业完成比例, 如果已经完成所有题目则提交作业</li>
 * <li>提交作业后重新下载作业详细信息</li>
 * </ol>
 */
public class UploadProcess {

	/**
	 * Callbacks are delivered through Handlers created without a Looper argument, so they run on
	 * the thread that called addUploadTask, which must have a Looper.
	 */
	public interface Listener {
		/** 所有题目的录音文件也已经上传完成 */
		public void onRecordFilesUploaded();

		/** 所有题目的答案数据也已经上传完成 */
		public void onAnswerUploaded();
		
		/** 所有上传任务都已经完成 */
		public void onUploadCompleted();
		
		/** 出现错误而终止了上传任务 */
		public void onUploadFailed(String msg);
	}
	
	protected static final String TAG = UploadProcess.class.getSimpleName();
	
	/** 表明需要更新作业完成比例 */
	public final static int TASK_EXERCISE_COMPLETED = -1;
	
	/** 表明需要提交作业 */
	public final static int TASK_EXERCISE_SUBMIT_HOMEWORK = -3;
	
	/**
	 * Set by startUpdateHomeworkCompletePercentage when the completed count equals the total, and
	 * read in its result callback to chain straight into submitting within the same task.
	 */
	private boolean needSubmitHomework;
	
	private final Activity activity;
	private final ExerciseData data;
	private final Listener listener;
	
	/**
	 * FIFO of pending tasks. Index 0 is the task in progress and is removed only when that task
	 * ends, so a size above one after an add means the new task just waits. Access to the list
	 * goes through a lock on the list itself.
	 */
	private List<Integer> uploadTasks = new ArrayList<Integer>();
	
	
	public UploadProcess(Activity activity, ExerciseData data, Listener l) {
		this.activity = activity;
		this.data = data;
		this.listener = l;
	}
	
	/**
	 * Ignores the request when data.canUploadAnswer() is false. Only the call that finds the list
	 * empty starts work; later calls are picked up by endCurrentTask.
	 */
	public void addUploadTask(int index) {

		if (!data.canUploadAnswer()) {
			return;
		}
		
		synchronized (uploadTasks) {
			uploadTasks.add(index);
			data.setUploading(true);
			if (uploadTasks.size() > 1) {
				return;
			}
		}
		
		// Started outside the lock. The network calls are asynchronous, so this returns before the
		// task finishes.
		startTask();
	}
	
	private int getFirstTask() {
		synchronized (uploadTasks) {
			return uploadTasks.get(0);
		}
	}
	
	private void deleteFirstTask() {
		synchronized (uploadTasks) {
			uploadTasks.remove(0);
		}
	}
	
	private boolean hasTask() {
		boolean ret = false;
		synchronized (uploadTasks) {
			ret = uploadTasks.size() > 0;
		}
		return ret;
	}
	
	private void startTask() {
		int index = getFirstTask();
		// For -1, a false return means the exercise did not just become done, so nothing was sent
		// and the task is dropped at once.
		if (index == TASK_EXERCISE_COMPLETED) {
			if (!startUpdateHomeworkCompletePercentage()) {
				endCurrentTask();
			}
		}
		else if (index == TASK_EXERCISE_SUBMIT_HOMEWORK) {
			startSubmitHomework();
		}
		else {
			startUploadAnswer(index);
		}
	}
	
	/**
	 * Removing the head before checking lets the next queued task start from this callback. When
	 * none remain, the uploading flag is cleared and completion is reported.
	 */
	private void endCurrentTask() {
		
		deleteFirstTask();
		
		if (hasTask()) {
			startTask();
		} else {
			data.setUploading(false);
			listener.onUploadCompleted();
		}
	}
	
	/**
	 * Failure drops only the current task. The queue goes on with the rest, so onUploadCompleted
	 * still follows once it is empty.
	 */
	private void abortCurrentTask(String msg) {
		Log.e(TAG, msg);
		listener.onUploadFailed(msg);
		endCurrentTask();
	}
	
	/**
	 * The JSON covers the whole data.answer. index only decides the submit flag and which
	 * recording is sent afterwards.
	 */
	private void startUploadAnswer(int index) {
		
		Log.v(TAG, "开始上传答案, index = " + index);
		
		String answerStr = Answer2JsonBuilder.createAnswer2JsonString(data.answer);
		Answer2JsonBuilder.createAnswer2JsonString(data.answer);
		
		if (answerStr == null) {
			abortCurrentTask("生成答案JSON失败");
		} else {
			Log.v(TAG, answerStr);
			
			final CourseItemVo ci = data.ci;
			DownloadClient.saveOrUpdateHwCwScore(
				ci.getCwScoreId(), 
				ci.getCwSecond(), 
				isSubmitScore(index) ? 1 : 0, 
				ci.getCwsubTypeid(), 
				answerStr, 
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						onUploadAnswerResult(msg);
					}
				});
		}
	}
	
	/**
	 * Challenge mode always submits the score (flag 1). Otherwise only an index that
	 * data.isLastIndex accepts sends 1, and any other index sends 0.
	 */
	private boolean isSubmitScore(int index) {
		return data.isChallengeMode() ? true : data.isLastIndex(index);
	}
	
	/**
	 * 上传答案操作返回后的处理.
	 * 
	 * @param msg 在startUploadAnswer()中构建在参数
	 */
	private void onUploadAnswerResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_SAVE_OR_UPDATE_HW_CWSCORE) {
			Log.e(TAG, "msg.what = " + msg.what);
			
			abortCurrentTask("上传答案失败");
			
		} else {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				Log.e(TAG, "bundle == null");
				abortCurrentTask("上传答案失败");
			} else {
				// Replies carry their text in the Bundle under the decimal string of msg.what, and
				// only the exact text "true" counts as success; the other three callbacks use the
				// same rule.
				String result = bundle.getString(Integer.toString(msg.what));
				if (result == null  || !result.equals("true")) {
					
					if (result == null) {
						Log.e(TAG, "result == null");
					} else {
						Log.e(TAG, "result = " + result);
					}
					
					abortCurrentTask("上传答案失败");
				} else {

					// The answer is stored on the server before any recording for the same index
					// is sent.
					if (data.canUploadRecord()) {
						startUploadRecordFile();
					} else {						
						// 继续上传下一个任务
						endCurrentTask();
					}
				}
			}
		}
	}
	
	private void startUploadRecordFile() {
		
		// Still the head, because the task is not removed until the recording step ends.
		int index = getFirstTask(); 
		// A node without a recording to send finishes the task with only its answer uploaded.
		if (!data.getNodeRecordNeedUpload(index)) {
			endCurrentTask();
		}  else {
			String filename = generateRecordFileName(index);
			
			Log.v(TAG, "开始上传录音文件, index = " + index + ", name = " + filename);
			
			// Built per node from data and sent as the action parameter alongside the file.
			String actionParam = data.createUploadRecordJsonString(index);
			Log.v(TAG, actionParam);
			
			CourseItemVo ci = data.ci;
			
			Log.d(TAG, "score id    : " + ci.getCwScoreId());
			Log.d(TAG, "hwid        : " + DataManager.getInstance().getHomeworkId());
			Log.d(TAG, "cwmgrtid    : " + ci.getCwMgrTid());
			Log.d(TAG, "filename    : " + filename);
			Log.d(TAG, "cwsubtypeid : " + ci.getCwsubTypeid());
			
			DownloadClient.uploadRecordFileAction(
					ci.getCwScoreId(), 
					DataManager.getInstance().getHomeworkId(), 
					ci.getCwMgrTid(),
					data.recordFileInfos[index].file, 
					filename, 
					ci.getCwsubTypeid(), 
					actionParam, 
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							onUploadRecordResult(msg);
						}
					});
		}
	}
	
	/**
	 * 上传录音文件返回后的处理.
	 * 
	 * @param msg 在startUploadRecordFile()中构建的参数
	 */
	private void onUploadRecordResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_UPLOAD_RECORD_FILE_ACTION) {
			abortCurrentTask("上传录音文件失败");
		} else {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				abortCurrentTask("上传录音文件失败");
			} else {
				String result = bundle.getString(Integer.toString(msg.what));
				if (result == null || !result.equals("true")) {
					abortCurrentTask("上传录音文件失败");
				} else {
					Log.e(TAG, "上传录音文件成功");
					
					endCurrentTask();
				}
				
			}
		}
	}
	
	// 返回-1表明已经没有需要上传的录音文件
	private int getNextValidRecordFileIndex(int index) {
		for (int i = index; i < data.numNodes; ++i) {
			ResFileInfo fi = data.recordFileInfos[i];
			if (fi.file != null && fi.file.exists() && fi.needUpload) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 生成录音文件名称.
	 * 
	 * @param index 录音文件的索引
	 * 
	 * @return 类似于0003.mp3的文件名
	 */
	private String generateRecordFileName(int index) {
		// %04d pads to at least four digits but never truncates, so index 12345 gives 12345.mp3.
		return String.format("%04d.mp3", index);
	}
	
	/**
	 * Returns true when a request was sent or a failure was already handled, and false when there
	 * was nothing to do. The update happens only on the transition into ANSWER_STATE_DONE,
	 * comparing the state stored in DataManager with data.answerState.
	 */
	public boolean startUpdateHomeworkCompletePercentage() {
		
		boolean ret = false;
		
		DataManager dataManager = DataManager.getInstance();
		
		int oldStatus = dataManager.getAnswerState();
		
		int newStatus = data.answerState;
		
		if (oldStatus != ExerciseData.ANSWER_STATE_DONE && newStatus == ExerciseData.ANSWER_STATE_DONE) {
			Log.v(TAG, "开始更新作业完成比例");
			int current;
			try {
				current = dataManager.getCompletedCount();
			} catch (Exception e) {
				e.printStackTrace();
				// The task fails here and the queue goes on, so the caller must not end it again.
				abortCurrentTask("更新作业完成比例失败");
				return true;
			}
			int total = dataManager.getTotalCount();
			// With 10 of 10 done, the ratio sent is "10|10" and submission follows; with 4 of 10
			// it is "4|10" and the task ends after the update.
			needSubmitHomework = (total == current);
			DownloadClient.updateHwCpPercentage(
					dataManager.getHomeworkId(), 
					current + "|" + total, 
					new Handler() {
						
						@Override public void handleMessage(Message msg) {
							onUpdateHomeworkCompletePercentageResult(msg);
						}
					});
			
			ret = true;
		}
		
		return ret;
	}
	
	private void onUpdateHomeworkCompletePercentageResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_UPDATE_HW_CP_PERCENTAGE) {
			
			Log.e(TAG, "msg.what = " + msg.what);
			
			abortCurrentTask("更新作业完成比例失败");
			
		} else {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				Log.e(TAG, "bundle == null");
				abortCurrentTask("更新作业完成比例失败");
			} else {
				String result = bundle.getString(Integer.toString(msg.what));
				if (result == null || !result.equals("true")) {
					if (result == null) {
						Log.e(TAG, "result == null");
					} else {
						Log.e(TAG, "result = " + result);
					}
					
					abortCurrentTask("更新作业完成比例失败");
				} else {
					
					// Submission runs inside the -1 task, so that task ends only after the submit
					// and reload chain finishes.
					if (needSubmitHomework) {
						startSubmitHomework();
					} else {
						endCurrentTask();
					}
					
				}
			}
		}
	}
	
	private void startSubmitHomework() {
		
		Log.v(TAG, "开始提交作业");
		
		DownloadClient.homeworkSubmit(
				DataManager.getInstance().getHomeworkId(), 
				new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						onSubmitHomeworkResult(msg);
					}
				});
	}
	
	private void onSubmitHomeworkResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_HOMEWORK_SUBMIT) {
			
			Log.e(TAG, "msg.what = " + msg.what);
			
			abortCurrentTask("提交作业失败");
			
		} else {
			Bundle bundle = msg.getData();
			if (bundle == null) {
				Log.e(TAG, "bundle == null");
				abortCurrentTask("提交作业失败");
			} else {
				String result = bundle.getString(Integer.toString(msg.what));
				if (result == null || !result.equals("true")) {
					
					if (result == null) {
						Log.e(TAG, "result == null");
					} else {
						Log.e(TAG, "result = " + result);
					}
					
					abortCurrentTask("提交作业失败");					
				} else {

					// When DataManager already reports HOMEWORK_STATE_END, the reload is skipped
					// and the task ends.
					DataManager dm = DataManager.getInstance();
					if (dm.getHomeworkState() == DataManager.HOMEWORK_STATE_END) {
						endCurrentTask();
					} else {
						startDownloadHomeworkVo();
					}
				}
			}
		}
	}
	
	private void startDownloadHomeworkVo() {
		
		Log.v(TAG, "开始重新下载作业详细信息");
		
		DownloadClient.gethomework(
				DataManager.getInstance().getHomeworkId(), 
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						onDownloadHomeworkVoResult(msg);
					}
				});
	}
	
	private void onDownloadHomeworkVoResult(Message msg) {
		if (msg.what != DownloadConst.MESSAGE_GET_HOMEWORK) {
			
			abortCurrentTask("重新下载作业详细信息失败");
			
		} else {
			
			Bundle bundle = msg.getData();
			if (bundle == null) {
				abortCurrentTask("重新下载作业详细信息失败");
			} else {
				String result = bundle.getString(Integer.toString(msg.what));
				
				Log.i(TAG, String.valueOf(result));
				
				HomeworkVo homeworkVo = HomeworkVoJsonParser.createHomeworkVoFromJsonString(result);
				
				// A null HomeworkVo from the parser fails the task, leaving DataManager untouched.
				if (homeworkVo == null) {
					abortCurrentTask("重新下载作业详细信息失败");
				} else {
					DataManager dataManager = DataManager.getInstance();
					dataManager.setHomeworkVo(homeworkVo);
					StudentHomeworkDataInfo info = dataManager.getHomeworkInfo();
					info.setCompleteMark(homeworkVo.getCompleteMark());
					info.setMyscore(homeworkVo.getHwTotalScore());
					info.setMyseconds(homeworkVo.getHwTotalSecond());
					info.setScoreOrder(homeworkVo.getScoreOrder());
					
					// Read before setHomeworkInfo, so the broadcast carries both the state from
					// before this reload and the one after it.
					int oldHomeworkState = dataManager.getHomeworkState();
					dataManager.setHomeworkInfo(info);
					int newHomeworkState = dataManager.getHomeworkState();
					dataManager.broadcastHomeworkStateChanged(activity, oldHomeworkState, newHomeworkState);
					
					Log.v(TAG, "重新下载作业详细信息结束");
					
					endCurrentTask();
				}
			}
		}
	}
}
