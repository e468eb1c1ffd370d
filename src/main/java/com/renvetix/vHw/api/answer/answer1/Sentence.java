/*
 * Holds one sentence's answer data: sentenceId, roleId, recordPath and a score, each behind a
 * getter and setter.
 */
package com.renvetix.vHw.api.answer.answer1;

public class Sentence {
    Integer sentenceId;
    Integer score = -1;//默认一个句子-1分
    String recordPath;
    Integer roleId;

    public Integer getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(Integer sentenceId) {
        this.sentenceId = sentenceId;
    }

    public Integer getScore() {
        return score;
    }

    /**
     * setScore accepts null, which overwrites the -1 default, and getScore then returns null
     * rather than -1.
     */
    public void setScore(Integer score) {
        this.score = score;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }
}
