package com.renvetix.vHw.api.answer;

import java.util.List;

class Word {

    Integer wordId;
    String enText;
    /**
     * result is a primitive float, so unlike score it is never null.
     */
    float result = 0;
    Integer score = -1;//默认一个单词-1分
    Integer totalscore;
    String recordPath;
    List<WordExampleF> wordExampleList;
    Integer status = 0;//默认状态为0
}
