/*
 * Holds one example entry for a SentenceWord: an id plus paired en and ch text strings, each
 * behind a getter and setter.
 */
package com.renvetix.vHw.api.vmain.vmain1;

public class WordExample {

    /**
     * A boxed Integer, so it is null until setWordExampleId runs.
     */
    Integer wordExampleId;
    String enWordExampleText;
    String chWordExampleText;

    public Integer getWordExampleId() {
        return wordExampleId;
    }

    public void setWordExampleId(Integer wordExampleId) {
        this.wordExampleId = wordExampleId;
    }

    public String getEnWordExampleText() {
        return enWordExampleText;
    }

    public void setEnWordExampleText(String enWordExampleText) {
        this.enWordExampleText = enWordExampleText;
    }

    public String getChWordExampleText() {
        return chWordExampleText;
    }

    public void setChWordExampleText(String chWordExampleText) {
        this.chWordExampleText = chWordExampleText;
    }
}
