/*
 * Carries a list of per-word answer records on top of what BaseAnswer holds, storing and returning
 * the same list reference with no copying.
 */
package com.renvetix.vHw.api.answer.answer2;

import com.renvetix.vHw.api.answer.BaseAnswer;

import java.util.List;

/*
* 作业类型为词汇会话时答案类
* */
public class Answer2 extends BaseAnswer {
    /**
     * Word here is answer2.Word, not vmain2.Word.
     */
    List<Word> wordList;

    public List<Word> getWordList() {
        return wordList;
    }

    public void setWordList(List<Word> wordList) {
        this.wordList = wordList;
    }
}
