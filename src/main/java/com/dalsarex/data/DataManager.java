package com.dalsarex.data;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 简易数据管理类。<br>
 * 目前的功能暂时只管理当前进行中的作业相关数据。
 */
public class DataManager {
	
	protected static final String TAG = DataManager.class.getSimpleName();

	/** 作业状态 - 作业不合格 */
	public static final int HOMEWORK_STATE_BAD = 0;
	/** 作业状态 - 作业紧急(未结束) */
	public static final int HOMEWORK_STATE_EMERGENCY = 1;
	/** 作业状态 - 作业完成(已结束) */
	public static final int HOMEWORK_STATE_END = 2;
	/** 作业状态 - 作业合格 (未结束) */
	public static final int HOMEWORK_STATE_GOOD = 3;
	/** 作业状态 - 作业逾期(已结束) */
	public static final int HOMEWORK_STATE_LATE = 4;
	/** 作业状态 - 作业就绪(未结束)  */
	public static final int HOMEWORK_STATE_READY = 5;
	
	/** 答案状态 - 未开始答题 */
	public static final int ANSWER_STATE_NO = 0;
	/** 答案状态 - 答题中 */
	public static final int ANSWER_STATE_PROGRESS = 1;
	/** 答案状态 - 答题完成 */
	public static final int ANSWER_STATE_DONE = 2;
	
	/** 广播消息定义 - 作业状态变化 */
	public static final String BROADCAST_HOMEWORK_STATE_CHANGED = "com.dalsarex.BROADCAST_HOMEWORK_STATE_CHANGED";
	/** 广播消息定义 - 答案状态变化 */
	public static final String BROADCAST_ANSWER_STATE_CHANGED = "com.dalsarex.BROADCAST_ANSWER_STATE_CHANGED";
	
	// 单例
	private static DataManager instance;
	
	// 用来临时存放作业信息
	private StudentHomeworkDataInfo homeworkInfo;
	
	// 作业剩余天数
	private long expirationDays;
	
	// 当前进行中的作业ID
	private int homeworkId = -1;
	// 当前进行中的作业状态(HOMEWORK_STATE_*)
	private int homeworkState = -1;
	// 当前进行中的作业任务的状态(ANSWER_STATE_*)
	private int answerState = -1;
	
	// 当前进行中的作业内容
	private HomeworkVo homeworkVo;
	// 当前进行中的作业项
	private CourseItemVo courseItemVo;
     
	private DataManager(){
	}
	
	/**
	 * 返回单例。
	 * @return DataManager 实例。
	 */
	static public DataManager getInstance(){
		// Creation is not synchronized, so the first call should come from a single thread.
		if(instance == null){
			instance = new DataManager();
		}
		return instance;
	}
	
	public StudentHomeworkDataInfo getHomeworkInfo() {
		return homeworkInfo;
	}

	public long getExpirationDays() {
		return expirationDays;
	}
	
	/**
	 * 清理数据。
	 */
	public void cleanup(){
		// expirationDays keeps its last value; only setHomeworkInfo recomputes it.
		homeworkId = -1;
		homeworkState = -1;
		homeworkInfo = null;
		homeworkVo = null;
		courseItemVo = null;
		answerState = -1;
	}
	
	/**
	 * 当前进行中的作业信息。
	 * @param homeworkInfo 本地存储作业数据对象引用。
	 */
	public void setHomeworkInfo(StudentHomeworkDataInfo homeworkInfo){
		// homeworkInfo must not be null, because its getters are called right below.
		this.homeworkInfo = homeworkInfo;
		
		// 计算当前作业ID
		homeworkId = homeworkInfo.getHomeworkId();
		
		// 计算作业剩余天数
		expirationDays = calcExpirationDays();
		
		// 计算当前作业状态
		homeworkState = calcHomeworkState();
	}
	
	/**
	 * 返回当前进行中的作业ID。
	 * @return
	 */
	public int getHomeworkId(){
		return homeworkId;
	}
	
	/** 设置当前作业内容 */
	public void setHomeworkVo(HomeworkVo homeworkVo) {
		this.homeworkVo = homeworkVo;
	}
	
	/** 获取当前作业内容 */
	public HomeworkVo getHomeworkVo() {
		return homeworkVo;
	}
	
	/** 设置当前作业选项 */
	public void setCourseItemVo(CourseItemVo courseItemVo){
		this.courseItemVo = courseItemVo;
	}
	/** 获取当前课件选项 */
	public CourseItemVo getCourseItemVo(){
		return courseItemVo;
	}
	
	/**
	 * 获取当前进行中的作业状态。
	 * @return 当前进行中的作业状态。
	 */
	public int getHomeworkState(){
		return homeworkState;
	}
	
	/**
	 * 当作业状态改变的时候调用这个方法。
	 * @param activity sendBroadcast 需要使用这个对象。
	 * @param oldState 作业旧状态，有效值区间：{@value #HOMEWORK_STATE_BAD} ~ {@value #HOMEWORK_STATE_READY}。
	 * @param newState 作业新状态，有效值区间：{@value #HOMEWORK_STATE_BAD} ~ {@value #HOMEWORK_STATE_READY}。
	 */
	public void broadcastHomeworkStateChanged(Activity activity, int oldState, int newState) {
		Log.v(TAG, "sendBroadcast : " + BROADCAST_HOMEWORK_STATE_CHANGED);
		Intent intent = new Intent(BROADCAST_HOMEWORK_STATE_CHANGED);
		intent.putExtra("oldState", oldState);
		intent.putExtra("newState", newState);
		// The current homework ID, or -1 after cleanup.
		intent.putExtra("hwId", homeworkId);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * 设置当前作业任务的答案状态。
	 * @param state 答案状态，有效值区间：{@value #ANSWER_STATE_NO} ~ {@value #ANSWER_STATE_DONE}。
	 */
	public void setAnswerState(int state){
		answerState = state;
	}

	/**
	 * 获取当前作业任务的答案状态。
	 * @return 当前作业任务的答案状态，有效值区间：{@value #ANSWER_STATE_NO} ~ {@value #ANSWER_STATE_DONE}。
	 */
	public int getAnswerState() {
		return answerState;
	}
	
	/**
	 * 当答案状态改变的时候调用这个方法。
	 * @param activity sendBroadcast 需要使用这个对象。
	 * @param newState 答案新状态，有效值区间：{@value #ANSWER_STATE_NO} ~ {@value #ANSWER_STATE_DONE}。
	 */
	public void broadcastAnswerStateChanged(Activity activity, int newState) {
		// The old state is read before it is overwritten, so the broadcast carries both values.
		int oldState = getAnswerState();
		setAnswerState(newState);
		Log.v(TAG, "sendBroadcast : " + BROADCAST_ANSWER_STATE_CHANGED);
		Intent intent = new Intent(BROADCAST_ANSWER_STATE_CHANGED);
		intent.putExtra("oldState", oldState);
		intent.putExtra("newState", newState);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * 获取已完成的项数（答案分数 >= 0）。
	 * @return 已完成的项数。
	 */
	public int getCompletedCount(){
		int count = 0;
		// Requires homeworkVo to be set. A null score throws on unboxing, and any negative score
		// counts as not done.
		for(CourseItemVo ci : homeworkVo.getCwItems()){
			if(ci.getCwScore() >= 0){
				++count;
			}
		}
		return count;
	}
	
	/**
	 * 获取总任务项数。
	 * @return 总任务项数。
	 */
	public int getTotalCount() {
		return homeworkVo.getCwItems().size();
	}
	
	/**
	 * 判断作业是否已完成。<br>
	 * 这个方法判断的依据是作业当前完成状况，不是已完成项数是否合格。
	 * @return true - 作业已完成，false - 作业未完成
	 */
	public boolean isHomeworkCompleted(){
		return isCompleted();
	}
	
	/**
	 * 判断作业是否已结束。
	 * @return true - 作业已结束，false - 作业未结束。
	 */
	private boolean isEnd(){
		// Only a statusMark of 0 means ended; any other value counts as still open.
		return homeworkInfo.getStatusMark() == 0;
	}
	
	/**
	 * 判断作业是否已完成。
	 * @return true - 作业已完成，false - 作业未完成。
	 */
	private boolean isCompleted(){
		return homeworkInfo.getCompleteMark() > 0;
	}
	
	/**
	 * 判断作业是否已合格。
	 * @return true - 作业已合格，false - 作业不合格。
	 */
	private boolean isPassed(){
		// The pass mark of 60 is inclusive.
		return homeworkInfo.getMyscore() >= 60;
	}
	
	/**
	 * 判断作业是否紧急(剩余天数不超过1天)。
	 * @return true - 作业紧急，false - 作业不紧急。
	 */
	private boolean isEmergency(){
		// A value of 1 means due within the next 24 hours; 0 or less means overdue or an
		// unparsable end time. All of these count as urgent.
		return expirationDays <= 1;
	}
	
	/**
	 * 计算距截止时间的天数，不足一天按一天计，已过期时向下取整；解析失败返回0。
	 */
	public static long calcExpirationDays(String date){
		// The pattern has no zone, so the end time is read in the device's default time zone.
		SimpleDateFormat df  =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date now = new Date();
		try {
			Date end = df.parse(date);
			long dt = end.getTime() - now.getTime();
			// Division truncates toward zero. Subtracting one day less one millisecond turns it
			// into floor for negative values. For example, 1 hour overdue: (-3600000 - 86399999) /
			// 86400000 = -1, which gives 0. At 25 hours overdue the result is -1.
			if(dt<0){
				dt = dt-86399999;
			}
			// With 1 hour left: 0 + 1 = 1. With exactly 24 hours or with 25 hours left: 1 + 1 = 2.
			dt = dt / 86400000 + 1;
			return dt;
		} catch (ParseException e) {
			e.printStackTrace();
			// 0 on a parse failure, which isEmergency then treats as urgent.
			return 0;
		}
	}
	
	/**
	 * 计算作业剩余天数。
	 * @return 计算作业剩余天数。
	 */
	private long calcExpirationDays(){
		return calcExpirationDays(homeworkInfo.getEndTime());
	}
	
	/**
	 * 计算当前作业状态
	 * @return {@value #HOMEWORK_STATE_BAD} ~ {@value #HOMEWORK_STATE_READY}
	 */
	private int calcHomeworkState(){
		// Ended homework gives END if completed, else LATE. Open and completed homework gives GOOD
		// or BAD by score. Open and not completed gives EMERGENCY at 1 day or less, else READY.
		return isEnd() ?
				(isCompleted() ?
					HOMEWORK_STATE_END :
					HOMEWORK_STATE_LATE) :
				(isCompleted() ?
					(isPassed() ? HOMEWORK_STATE_GOOD : HOMEWORK_STATE_BAD) :
					(isEmergency() ? HOMEWORK_STATE_EMERGENCY : HOMEWORK_STATE_READY));						
	}
	
}
