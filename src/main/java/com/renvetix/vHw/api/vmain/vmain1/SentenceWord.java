/*
 * Describes one word: an id, enWordText and chWordText strings, a wordPosition string and a list
 * of WordExample entries.
 */
package com.renvetix.vHw.api.vmain.vmain1;

import java.util.List;

public class SentenceWord {

    Integer wordId;
    String enWordText;
    String chWordText;
    /**
     * wordPosition is kept as a free String, and no format is checked.
     */
    String wordPosition;
    /**
     * setWordExampleList keeps the caller's list reference instead of a copy, so later changes to
     * that list show through getWordExampleList. It is null until set.
     */
    List<WordExample> wordExampleList;

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public String getEnWordText() {
        return enWordText;
    }

    public void setEnWordText(String enWordText) {
        this.enWordText = enWordText;
    }

    public String getChWordText() {
        return chWordText;
    }

    public void setChWordText(String chWordText) {
        this.chWordText = chWordText;
    }

    public String getWordPosition() {
        return wordPosition;
    }

    public void setWordPosition(String wordPosition) {
        this.wordPosition = wordPosition;
    }

    public List<WordExample> getWordExampleList() {
        return wordExampleList;
    }

    public void setWordExampleList(List<WordExample> wordExampleList) {
        this.wordExampleList = wordExampleList;
    }
}
