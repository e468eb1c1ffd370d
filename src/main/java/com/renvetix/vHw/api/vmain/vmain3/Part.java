/*
 * Holds one part of a vmain3 exercise: an id, title, partImage and partContext text, sound and
 * image settings, and its list of Question objects.
 */
package com.renvetix.vHw.api.vmain.vmain3;

import java.util.List;

public class Part {
    Integer partId;
    String partTitle;
    String partImage;
    String partContext;
    String soundFile;
    /**
     * The primitive flags and ids default to false and 0. Setting soundFile leaves hasSound
     * unchanged, and setting partImage leaves isImage unchanged.
     */
    boolean hasSound;
    int soundresid;
    boolean isImage;
    int imageresid;

    /**
     * The list is kept by reference and is null until setQuestionList runs.
     */
    List<Question> questionList;

    public Integer getPartId() {
        return partId;
    }

    public void setPartId(Integer partId) {
        this.partId = partId;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public String getPartTitle() {
        return partTitle;
    }

    public void setPartTitle(String partTitle) {
        this.partTitle = partTitle;
    }

    public String getPartImage() {
        return partImage;
    }

    public void setPartImage(String partImage) {
        this.partImage = partImage;
    }

    public String getPartContext() {
        return partContext;
    }

    public void setPartContext(String partContext) {
        this.partContext = partContext;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public boolean gethasSound() {
        return hasSound;
    }

    public void setHasSound(boolean has) {
        hasSound = has;
    }

    /**
     * Bean introspection derives soundResid from this getter but soundresid from setsoundresid, so
     * the two do not form one property.
     */
    public int getsoundResid() {
        return soundresid;
    }

    public void setsoundresid(int id) {
        this.soundresid = id;
    }

    /**
     * getisImage and setisImage both map to a property named isImage, while the image resource id
     * uses getImageResid and setImageResid.
     */
    public boolean getisImage() {
        return isImage;
    }

    public void setisImage(boolean image) {
        isImage = image;
    }

    public int getImageResid() {
        return imageresid;
    }

    public void setImageResid(int id) {
        this.imageresid = id;
    }
}
