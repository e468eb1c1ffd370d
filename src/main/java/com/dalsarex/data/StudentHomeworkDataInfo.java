/*
 * Holds one homework summary as seen by a student, covering class, group, publisher, completion
 * counts, own score and time, medal switches and teacher comment, and fills it from a JSON object
 * in parseJsonObj. It implements Serializable with a fixed serialVersionUID, so instances can be
 * written and read with Java serialization. The key-name constants are instance fields rather than
 * static ones, so every instance carries its own copies and they are serialized along with the
 * data.
 */
package com.dalsarex.data;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentHomeworkDataInfo implements Serializable{
	
	/**
	 * Pinned so that serialized forms keep matching while the field list stays the same; changing
	 * the fields without changing this value can break reading of data written earlier.
	 */
	private static final long serialVersionUID = -1249584818892679241L;

	private int mClassId;			// 班级ID
	private String mOrgName;		// 机构名称
	private int mCompleteMark;		// 是否已完成 0为未完成 1为已完成
	private int mCompleted;			// 已完成的人数
	private int mTotalstd;			// 总共完成的人数
	private String mCreateTime;		// 创建时间
	private String mEndTime;		// 截止时间
	private String mCWType; 		// 作业类型
	private int mGroupId;			// 小组ID
	private String mGroupName;		// 小组名称
	private int mHomeworkId;		// 作业ID
	private String mHomeworkTitle;	// 作业标题
	private int mMedalReward;		// 是否有徽章奖励 0无，1有
	private int mMedalSys;			// 是否有徽章系统 0无，1有
	/**
	 * parseJsonObj falls back to 0, not -1, when myscore is missing, so a missing score reads as a
	 * real zero rather than as no score.
	 */
	private int mMyscore;			// 我的总得分, -1表示无成绩
	private int mMyseconds;			// 我的总时间
	private int mPublisherId;		// 发布者ID
	private String mPublisherName;	// 发布者名称
	private String mTeacherComment;	// 老师点评内容
	private int mTeacherCommentStatus;// 老师点评状态, 0表示无点评
	private int mScoreOrder;		// 评分系统 0 先做后得分， 1 先得分后做
	private int mStatusMark;		// 作业状态 0 未完成 1 已完成 2 点评
	
	private final String DATA_CLASSID = "classId";
	private final String DATA_ORGNAME = "orgName";
	private final String DATA_COMPLETEMARK = "completeMark";
	private final String DATA_COMPLETED = "completed";
	private final String DATA_TOTALSTD = "totalstd";
	private final String DATA_CREATETIME = "createTime";
	private final String DATA_ENDTIME = "endTime";
	private final String DATA_CWTYPE = "cwType";
	private final String DATA_GROUPID = "groupId";
	/**
	 * The key is lowercase groupname, unlike the camel-case keys around it.
	 */
	private final String DATA_GROUPNAME = "groupname";
	private final String DATA_HOMEWORKID = "homeworkId";
	private final String DATA_HOMEWORKTITLE = "homeworkTitle";
	private final String DATA_MEDALREWARD = "medalReward";
	private final String DATA_MEDALSYS = "medalSys";
	private final String DATA_MYSCORE = "myscore";
	private final String DATA_MYSECONDS = "myseconds";
	private final String DATA_PUBLISHERID = "publisherId";
	private final String DATA_PUBLISHERNAME = "publisherName";
	private final String DATA_TEACHERCOMMENT = "teacherComment";
	private final String DATA_TEACHERCOMMENTSTATUS = "teacherCommentStatus";
	private final String DATA_SCOREORDER = "scoreOrder";
	private final String DATA_STATUSMARK = "statusMark";
	
	
	
	public int getClassId() {
		return mClassId;
	}
	public void setClassId(int classId) {
		this.mClassId = classId;
	}
	public String getOrgName() {
		return mOrgName;
	}
	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}
	public int getCompleteMark() {
		return mCompleteMark;
	}
	public void setCompleteMark(int completeMark) {
		this.mCompleteMark = completeMark;
	}
	public int getCompleted() {
		return mCompleted;
	}
	public void setCompleted(int completed) {
		this.mCompleted = completed;
	}
	public int getTotalstd() {
		return mTotalstd;
	}
	public void setTotalstd(int totalstd) {
		this.mTotalstd = totalstd;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}
	public String getCWType() {
		return mCWType;
	}
	public void setCWType(String cWType) {
		this.mCWType = cWType;
	}
	public int getGroupId() {
		return mGroupId;
	}
	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}
	public String getGroupName() {
		return mGroupName;
	}
	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}
	public int getHomeworkId() {
		return mHomeworkId;
	}
	public void setHomeworkId(int homeworkId) {
		this.mHomeworkId = homeworkId;
	}
	public String getHomeworkTitle() {
		return mHomeworkTitle;
	}
	public void setHomeworkTitle(String homeworkTitle) {
		this.mHomeworkTitle = homeworkTitle;
	}
	public int getMedalReward() {
		return mMedalReward;
	}
	public void setMedalReward(int medalReward) {
		this.mMedalReward = medalReward;
	}
	public int getMedalSys() {
		return mMedalSys;
	}
	public void setMedalSys(int medalSys) {
		this.mMedalSys = medalSys;
	}
	public int getMyscore() {
		return mMyscore;
	}
	public void setMyscore(int myscore) {
		this.mMyscore = myscore;
	}
	public int getMyseconds() {
		return mMyseconds;
	}
	public void setMyseconds(int myseconds) {
		this.mMyseconds = myseconds;
	}
	public int getPublisherId() {
		return mPublisherId;
	}
	public void setPublisherId(int publisherId) {
		this.mPublisherId = publisherId;
	}
	public String getPublisherName() {
		return mPublisherName;
	}
	public void setPublisherName(String publisherName) {
		this.mPublisherName = publisherName;
	}
	public String getTeacherComment() {
		return mTeacherComment;
	}
	public void setTeacherComment(String teacherComment) {
		this.mTeacherComment = teacherComment;
	}
	public int getTeacherCommentStatus() {
		return mTeacherCommentStatus;
	}
	public void setTeacherCommentStatus(int teacherCommentStatus) {
		this.mTeacherCommentStatus = teacherCommentStatus;
	}
	public int getScoreOrder() {
		return mScoreOrder;
	}
	public void setScoreOrder(int scoreOrder) {
		this.mScoreOrder = scoreOrder;
	}
	public int getStatusMark() {
		return mStatusMark;
	}
	public void setStatusMark(int statusMark) {
		this.mStatusMark = statusMark;
	}
	
	/**
	 * Every numeric field is read with optString and then Integer.parseInt, so the JSON may hold
	 * the value either as a number or as quoted text: 12 and "12" both become 12. A missing
	 * numeric key yields "0" and so 0, and a missing text key yields the empty string. Text that
	 * is not a whole number, such as "12.5" or "abc", makes parseInt throw NumberFormatException,
	 * which is not caught here; fields assigned before that point keep their new values.
	 */
	public void parseJsonObj(JSONObject jsonObj) {
		// A null object leaves every field as it was, which on a fresh instance means zeros and
		// nulls.
		if (jsonObj == null) {
			return;
		}
		
		// For example, "classId":"305" and "classId":305 both give 305, and no classId key gives
		// 0.
		this.setClassId(Integer.parseInt(jsonObj.optString(DATA_CLASSID, "0")));
		this.setOrgName(jsonObj.optString(DATA_ORGNAME));
		this.setCompleteMark(Integer.parseInt(jsonObj.optString(DATA_COMPLETEMARK, "0")));
		this.setCompleted(Integer.parseInt(jsonObj.optString(DATA_COMPLETED, "0")));
		this.setTotalstd(Integer.parseInt(jsonObj.optString(DATA_TOTALSTD, "0")));
		this.setCreateTime(jsonObj.optString(DATA_CREATETIME));
		this.setEndTime(jsonObj.optString(DATA_ENDTIME));
		this.setCWType(jsonObj.optString(DATA_CWTYPE));
		this.setGroupId(Integer.parseInt(jsonObj.optString(DATA_GROUPID, "0")));
		this.setGroupName(jsonObj.optString(DATA_GROUPNAME));
		this.setHomeworkId(Integer.parseInt(jsonObj.optString(DATA_HOMEWORKID, "0")));
		this.setHomeworkTitle(jsonObj.optString(DATA_HOMEWORKTITLE));
		this.setMedalReward(Integer.parseInt(jsonObj.optString(DATA_MEDALREWARD, "0")));
		this.setMedalSys(Integer.parseInt(jsonObj.optString(DATA_MEDALSYS, "0")));
		// The fallback of 0 here does not match the -1 that the field comment gives for no score.
		this.setMyscore(Integer.parseInt(jsonObj.optString(DATA_MYSCORE, "0")));
		this.setMyseconds(Integer.parseInt(jsonObj.optString(DATA_MYSECONDS, "0")));
		this.setPublisherId(Integer.parseInt(jsonObj.optString(DATA_PUBLISHERID, "0")));
		this.setPublisherName(jsonObj.optString(DATA_PUBLISHERNAME));
		this.setTeacherComment(jsonObj.optString(DATA_TEACHERCOMMENT));
		this.setTeacherCommentStatus(Integer.parseInt(jsonObj.optString(DATA_TEACHERCOMMENTSTATUS, "0")));
		this.setScoreOrder(Integer.parseInt(jsonObj.optString(DATA_SCOREORDER, "0")));
		// A missing statusMark gives 0, the not-completed state.
		this.setStatusMark(Integer.parseInt(jsonObj.optString(DATA_STATUSMARK, "0")));
	}
}
