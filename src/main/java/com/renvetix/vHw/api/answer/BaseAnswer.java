/*
 * Holds the fields shared by submitted answers, such as the user, homework, courseware ids, score
 * and resource numbers. Each field is private and is read and written only through a plain getter
 * and setter pair that checks and converts nothing. Subclasses such as Answer4 extend it and add
 * their own content.
 */
package com.renvetix.vHw.api.answer;

/*
 * cwType 对应 VMain4 cwType 4 : 连连看
 * cwType 对应 VMain2 cwType 2 : 听读词汇想像力
 * */
public class BaseAnswer {
    /**
     * Every field is a reference type, so each starts as null until its setter runs, and a getter
     * called before that returns null.
     */
    private String userid;
    private Integer homeworkId;
    private Integer cwmgrtid;
    private Integer cwType;
    /**
     * cwSubType is an Integer here but a String in BaseVMain, so a value passed between the two
     * must be converted.
     */
    private Integer cwSubType;
    private Integer refHwcwTid;
    /**
     * cwscore is stored as given, with no range check.
     */
    private Integer cwscore;
    private String resourceNo;
    private String additionNo;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Integer getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Integer homeworkId) {
        this.homeworkId = homeworkId;
    }

    public Integer getCwmgrtid() {
        return cwmgrtid;
    }

    public void setCwmgrtid(Integer cwmgrtid) {
        this.cwmgrtid = cwmgrtid;
    }

    public Integer getCwType() {
        return cwType;
    }

    public void setCwType(Integer cwType) {
        this.cwType = cwType;
    }

    public Integer getCwSubType() {
        return cwSubType;
    }

    public void setCwSubType(Integer cwSubType) {
        this.cwSubType = cwSubType;
    }

    public Integer getRefHwcwTid() {
        return refHwcwTid;
    }

    public void setRefHwcwTid(Integer refHwcwTid) {
        this.refHwcwTid = refHwcwTid;
    }

    public Integer getCwscore() {
        return cwscore;
    }

    public void setCwscore(Integer cwscore) {
        this.cwscore = cwscore;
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
}
