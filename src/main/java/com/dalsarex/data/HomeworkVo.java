/*
 * Holds one homework assignment as mutable properties: its title, score and time totals, display
 * and medal switches, publisher, teacher comment, timestamps kept as plain strings, and its list
 * of exercise items. HomeworkVoJsonParser creates an instance and fills it through the setters,
 * and HomeworkVoHelper counts its items. The getters and setters only store and return values with
 * no checks, so any caller can replace a value or the whole item list at any time.
 */
package com.dalsarex.data;

import java.util.List;

public class HomeworkVo {
	private String hwtitle;
	/**
	 * Starts at -1 and keeps that only on instances built by hand, because HomeworkVoJsonParser
	 * always sets it from the required hwTotalScore key before returning an object.
	 */
	private Integer hwTotalScore = -1;
 	private Integer hwTotalSecond = 0;
	private Integer completeMark = 0;
	private Integer scoreOrder = 0;	//评分系统 0 先做后得分 1 先得分后做作业
	private Integer medalSys = 0;	//是否开始徽章系统
	private Integer medalReward = 0;//是否开启分享徽章奖励
	
	private String endTime; // 截止日期
	/**
	 * Has no default, unlike most of the flags here, so getStatusMark returns null until a value
	 * is set.
	 */
	private Integer statusMark; // 0:未完成 1:已完成 2:点评
	private Integer showAnTime = 0;	//是否公开答案与解析，1 公开， 0 不公开
	private Integer showCwName = 0;	//是否显示习题名称
	private Integer voiceUpload = 0;//是否可以提交语音
	
	// 发布者信息
	private Integer publisherId;
	private String publisherName;
	
	// 习题
	private List<CourseItemVo> cwItems;
	
	// 老师点评信息
	private String teacherComment; // 老师点评内容
	/**
	 * As an Integer this can also be null on a hand-built instance; the parser stores 0 when the
	 * key is missing.
	 */
	private Integer teacherCommentStatus; // 老师点评状态, == 0表示未点评
	private String createTime; //yyyy-MM-dd HH:mm:ss 发布时间
	private String submitTime; //修改时间

	public String getHwtitle() {
		return hwtitle;
	}
	
	public void setHwtitle(String hwtitle) {
		this.hwtitle = hwtitle;
	}
	
	public Integer getHwTotalScore() {
		return hwTotalScore;
	}
	
	public void setHwTotalScore(Integer hwTotalScore) {
		this.hwTotalScore = hwTotalScore;
	}
	
	public Integer getHwTotalSecond() {
		return hwTotalSecond;
	}
	
	public void setHwTotalSecond(Integer hwTotalSecond) {
		this.hwTotalSecond = hwTotalSecond;
	}
	
	public Integer getCompleteMark() {
		return completeMark;
	}
	
	public void setCompleteMark(Integer completeMark) {
		this.completeMark = completeMark;
	}
	
	public Integer getScoreOrder() {
		return scoreOrder;
	}

	public void setScoreOrder(Integer scoreOrder) {
		this.scoreOrder = scoreOrder;
	}
	
	public Integer getMedalSys() {
		return medalSys;
	}

	public void setMedalSys(Integer medalSys) {
		this.medalSys = medalSys;
	}
	
	public Integer getMedalReward() {
		return medalReward;
	}

	public void setMedalReward(Integer medalReward) {
		this.medalReward = medalReward;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public Integer getStatusMark() {
		return statusMark;
	}
	
	public void setStatusMark(Integer statusMark) {
		this.statusMark = statusMark;
	}
	
	public Integer getShowAnTime() {
		return showAnTime;
	}

	public void setShowAnTime(Integer showAnTime) {
		this.showAnTime = showAnTime;
	}
	
	public Integer getShowCwName() {
		return showCwName;
	}

	public void setShowCwName(Integer showCwName) {
		this.showCwName = showCwName;
	}
	
	public Integer getVoiceUpload() {
		return voiceUpload;
	}

	public void setVoiceUpload(Integer voiceUpload) {
		this.voiceUpload = voiceUpload;
	}

	public Integer getPublisherId() {
		return publisherId;
	}
	
	public void setPublisherId(Integer publisherId) {
		this.publisherId = publisherId;
	}
	
	public String getPublisherName() {
		return publisherName;
	}
	
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made by the caller show in
	 * this object; it is null until setCwItems runs.
	 */
	public List<CourseItemVo> getCwItems() {
		return cwItems;
	}

	/**
	 * Keeps the given reference; leaving it null makes both HomeworkVoHelper counts throw a
	 * NullPointerException.
	 */
	public void setCwItems(List<CourseItemVo> cwItems) {
		this.cwItems = cwItems;
	}
	
	public String getTeacherComment() {
		return teacherComment;
	}

	public void setTeacherComment(String teacherComment) {
		this.teacherComment = teacherComment;
	}

	public Integer getTeacherCommentStatus() {
		return teacherCommentStatus;
	}

	public void setTeacherCommentStatus(Integer teacherCommentStatus) {
		this.teacherCommentStatus = teacherCommentStatus;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getSubmitTime() {
		return submitTime;
	}
	
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
}
