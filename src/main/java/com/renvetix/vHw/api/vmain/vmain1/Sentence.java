/*
 * Holds one courseware sentence with its id, soundFile, netFile, enText, chText, roleId and
 * sentenceWordList.
 */
package com.renvetix.vHw.api.vmain.vmain1;

import java.util.List;

public class Sentence {
    Integer id;
    String soundFile;
    String netFile;
    String enText;
    String chText;
    /**
     * May be null; Answer1Ex writes -1 as the sentence's roleId in that case.
     */
    Integer roleId;
    List<SentenceWord> sentenceWordList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public String getNetFile() {
        return netFile;
    }

    public void setNetFile(String netFile) {
        this.netFile = netFile;
    }

    public String getEnText() {
        return enText;
    }

    public void setEnText(String enText) {
        this.enText = enText;
    }

    /**
     * chText and sentenceWordList can be set but have no getter here.
     */
    public void setChText(String chText) {
        this.chText = chText;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public void setSentenceWordList(List<SentenceWord> sentenceWordList) {
        this.sentenceWordList = sentenceWordList;
    }
}
