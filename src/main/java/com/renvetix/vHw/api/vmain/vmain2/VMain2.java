/*
 * Adds an ordered word list to the BaseVMain fields; the list stays null until set.
 */
package com.renvetix.vHw.api.vmain.vmain2;

import com.renvetix.vHw.api.vmain.BaseVMain;
import java.util.List;

/**
 * cwType 2: words courseware.
 */
public class VMain2 extends BaseVMain {
    List<Word> wordList;

    public List<Word> getWordList() {
        return wordList;
    }

    public void setWordList(List<Word> wordList) {
        this.wordList = wordList;
    }
}
