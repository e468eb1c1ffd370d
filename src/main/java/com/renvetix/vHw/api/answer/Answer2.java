package com.renvetix.vHw.api.answer;

import java.util.List;

/*
* 作业类型为词汇会话时答案类
* */
public class Answer2 extends BaseAnswer {
    /**
     * Word here is the package-private answer.Word, not the public vmain2.Word; only code in this
     * package can reach the list.
     */
    List<Word> wordList;
}
