/*
 * Groups a phase id and its phaseContext text with the list of Sentence objects that belong to
 * that phase.
 */
package com.renvetix.vHw.api.vmain.vmain1;

import java.util.List;

public class Phase {
    Integer phaseId;
    String phaseContext;
    /**
     * No import names answer.answer1.Sentence, so Sentence here is the vmain1 type. The list is
     * held by reference and stays null until set.
     */
    List<Sentence> sentenceList;

    public Integer getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(Integer phaseId) {
        this.phaseId = phaseId;
    }

    public String getPhaseContext() {
        return phaseContext;
    }

    public void setPhaseContext(String phaseContext) {
        this.phaseContext = phaseContext;
    }

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }
}
