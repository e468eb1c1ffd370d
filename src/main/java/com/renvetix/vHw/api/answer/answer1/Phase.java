/*
 * Holds one phase's answered sentences in order; the list is null until set.
 */
package com.renvetix.vHw.api.answer.answer1;

import java.util.List;

public class Phase {
    List<Sentence> sentenceList;

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }
}
