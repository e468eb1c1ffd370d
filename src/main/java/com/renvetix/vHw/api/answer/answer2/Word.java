/*
 * Holds one word's answer data: its id and English text, a float result, an integer score and
 * total, a recording path, its example entries and a status. Plain getters and setters expose each
 * field without checks, so null or out-of-range values pass straight through.
 */
package com.renvetix.vHw.api.answer.answer2;

import java.util.List;

public class Word {

    Integer wordId;
    String enText;
    /**
     * result is a primitive float, so unlike score it is never null.
     */
    float result = 0;
    Integer score = -1;//默认一个单词-1分
    /**
     * Has no default, so it stays null until set, while score starts at -1.
     */
    Integer totalscore;
    String recordPath;
    List<WordExampleF> wordExampleList;
    Integer status = 0;//默认状态为0

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public float getResult() {
        return result;
    }

    public void setResult(float result) {
        this.result = result;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(Integer totalscore) {
        this.totalscore = totalscore;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /**
     * Returns the stored list itself, which is null if no list was ever set.
     */
    public List<WordExampleF> getWordExampleList() {
        return wordExampleList;
    }

    public void setWordExampleList(List<WordExampleF> wordExampleList) {
        this.wordExampleList = wordExampleList;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
