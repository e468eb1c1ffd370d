/*
 * Holds one word example's answer: its id, score and recording path.
 */
package com.renvetix.vHw.api.answer.answer2;

public class WordExampleF {
    /**
     * Stays null until set, and Answer2JsonBuilder then leaves out the id key.
     */
    Integer wordExampleId;
    /**
     * Defaults to -1 like Word.score and Item.score, not null.
     */
    Integer score = -1;//默认例句为-1
    String recordPath;

    public Integer getWordExampleId() {
        return wordExampleId;
    }

    public void setWordExampleId(Integer wordExampleId) {
        this.wordExampleId = wordExampleId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }
}
