/*
 * Holds one courseware item of a homework as nullable Integer and String fields with plain
 * accessors. The score, time and score-record id can also be filled together from a single
 * "score|seconds|id" string. DataManager keeps the item currently in progress and counts an item
 * in the homework's list as completed when its score is zero or more.
 */
package com.dalsarex.data;

// 作业课件项信息（封装一个作业项的数据结构）
public class CourseItemVo {
	
	// 课件资源包ID
	private Integer packid;
	// 课件资源包名字
	private String packName;
	// 课件ID
	private Integer cwMgrTid;
	// 课件名称
	private String cwName;
	// 课件类型ID
	private Integer cwTypeid;
	// 课件类型名称
	private String cwTypename;
	// 课件子类型ID
	private Integer cwsubTypeid;
	// 课件子类型名称
	private String cwsubTypename;
	// 得分
	private Integer cwScore;
	// 得分记录ID
	private Integer cwScoreId;
	// 学生考试时的用时/秒
	private Integer cwSecond;
	// 作业课件配置表ID
	private Integer refHwcwTid;
	// 课件资源编号
	private String resourceNo;
	// 课件附加编号
	private String additionNo;
	// 课件包含题目数量
	private Integer itemCount;
	// 达标分数
	private Integer standardScore;
	// 达标次数
	private Integer standardTimes;
	// 达标最多次数
	private Integer standardMaxtimes;
	// 是否授权
	private Integer isauth;
	
	public Integer getPackid() {
		return packid;
	}
	public void setPackid(Integer packid) {
		this.packid = packid;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public Integer getCwMgrTid() {
		return cwMgrTid;
	}
	public void setCwMgrTid(Integer cwMgrTid) {
		this.cwMgrTid = cwMgrTid;
	}
	public String getCwName() {
		return cwName;
	}
	public void setCwName(String cwName) {
		this.cwName = cwName;
	}
	public Integer getCwTypeid() {
		return cwTypeid;
	}
	public void setCwTypeid(Integer cwTypeid) {
		this.cwTypeid = cwTypeid;
	}
	public String getCwTypename() {
		return cwTypename;
	}
	public void setCwTypename(String cwTypename) {
		this.cwTypename = cwTypename;
	}
	public Integer getCwsubTypeid() {
		return cwsubTypeid;
	}
	public void setCwsubTypeid(Integer cwsubTypeid) {
		this.cwsubTypeid = cwsubTypeid;
	}
	public String getCwsubTypename() {
		return cwsubTypename;
	}
	public void setCwsubTypename(String cwsubTypename) {
		this.cwsubTypename = cwsubTypename;
	}
	/**
	 * DataManager unboxes this value when it compares it with 0, so every item in a homework's
	 * list needs a score set before the completed items are counted.
	 */
	public Integer getCwScore() {
		return cwScore;
	}
	public void setCwScore(Integer cwScore) {
		this.cwScore = cwScore;
	}
	public Integer getCwSecond() {
		return cwSecond;
	}
	public void setCwSecond(Integer cwSecond) {
		this.cwSecond = cwSecond;
	}
	public Integer getRefHwcwTid() {
		return refHwcwTid;
	}
	public void setRefHwcwTid(Integer refHwcwTid) {
		this.refHwcwTid = refHwcwTid;
	}
	public String getResourceNo() {
		return resourceNo;
	}
	public void setResourceNo(String resourceNo) {
		this.resourceNo = resourceNo;
	}
	public String getAdditionNo() {
		return additionNo;
	}
	public void setAdditionNo(String additionNo) {
		this.additionNo = additionNo;
	}
	public Integer getItemCount() {
		return itemCount;
	}
	public void setItemCount(Integer itemCount) {
		this.itemCount = itemCount;
	}
	public Integer getStandardScore() {
		return standardScore;
	}
	public void setStandardScore(Integer standardScore) {
		this.standardScore = standardScore;
	}
	public Integer getStandardTimes() {
		return standardTimes;
	}
	public void setStandardTimes(Integer standardTimes) {
		this.standardTimes = standardTimes;
	}
	public Integer getStandardMaxtimes() {
		return standardMaxtimes;
	}
	public void setStandardMaxtimes(Integer standardMaxtimes) {
		this.standardMaxtimes = standardMaxtimes;
	}	
	public Integer getIsauth() {
		return isauth;
	}
	public void setIsauth(Integer isauth) {
		this.isauth = isauth;
	}
	// 格式："得分|用时|得分记录ID"
	public void setCwScoreAndSecondAndId(String cwScoreAndSecond) {
		// If the input is null or has no '|', all three fields are left untouched.
		if(cwScoreAndSecond==null||cwScoreAndSecond.indexOf("|")==-1)
			return;
		// split takes a regex, so the pipe is escaped; for example, "85|120|7" gives cwScore 85,
		// cwSecond 120 and cwScoreId 7.
		String[] s=cwScoreAndSecond.split("\\|");
		// Any other piece count is ignored without notice; split drops trailing empty pieces, so
		// both "85|120" and "85|120|" have length 2 and change nothing.
		if(s.length==3){
			// parseInt throws NumberFormatException for a non-numeric piece, and fields assigned
			// before the bad piece keep their new values; for example, "85|x|7" sets cwScore to 85
			// and then throws.
			this.cwScore=Integer.parseInt(s[0]);
			this.cwSecond=Integer.parseInt(s[1]);
			this.cwScoreId=Integer.parseInt(s[2]);
		}
		
	}
	
	/**
	 * This is filled either directly or by setCwScoreAndSecondAndId from the third piece of its
	 * input.
	 */
	public Integer getCwScoreId() {
		return cwScoreId;
	}
	public void setCwScoreId(Integer cwScoreId) {
		this.cwScoreId = cwScoreId;
	}
	
	
}
