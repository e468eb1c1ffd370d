/*
 * Holds one vmain2 word: an id, soundFile and netFile strings, en and ch text, a wordIpa string,
 * an examplePNG number and a list of examples. Every field is private and is reached only through
 * getters and setters that store and return values unchanged.
 */
package com.renvetix.vHw.api.vmain.vmain2;

import java.util.List;

/**
 * The courseware word; Answer2 lists answer.answer2.Word instead.
 */
public class Word {
    /**
     * wordId and examplePNG are boxed Integers and the text fields are Strings, so all of them
     * read as null until set.
     */
    private Integer wordId;
    private String soundFile;
    private String netFile;
    private String enText;
    private String chText;
    private String wordIpa;
    /**
     * examplePNG holds an Integer, not a file name like soundFile and netFile, and nothing in this
     * type interprets it.
     */
    private Integer examplePNG;
    /**
     * WordExampleF resolves in the vmain2 package, not to answer.answer2.WordExampleF.
     */
    private List<WordExampleF> wordExampleList;

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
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

    public String getWordIpa() {
        return wordIpa;
    }

    public void setWordIpa(String wordIpa) {
        this.wordIpa = wordIpa;
    }

    public Integer getExamplePNG() {
        return examplePNG;
    }

    public void setExamplePNG(Integer examplePNG) {
        this.examplePNG = examplePNG;
    }

    public List<WordExampleF> getWordExampleList() {
        return wordExampleList;
    }

    /**
     * The list reference is stored as passed, with no copy, so the caller and this Word share the
     * same list.
     */
    public void setWordExampleList(List<WordExampleF> wordExampleList) {
        this.wordExampleList = wordExampleList;
    }
}
