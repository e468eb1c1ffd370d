/*
 * Holds one word example's display data, wordExampleId, imageFile, soundFile, netFile, enText and
 * chText, each with a getter and a setter. It shares its simple name with the answer-side
 * WordExampleF, which holds a score and record path instead, so the import decides which class a
 * file uses.
 */
package com.renvetix.vHw.api.vmain.vmain2;

public class WordExampleF {
    Integer wordExampleId;
    String imageFile;
    String soundFile;
    String netFile;
    String enText;
    String chText;

    public Integer getWordExampleId() {
        return wordExampleId;
    }

    public void setWordExampleId(Integer wordExampleId) {
        this.wordExampleId = wordExampleId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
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

    public String getChText() {
        return chText;
    }

    public void setChText(String chText) {
        this.chText = chText;
    }
}
