package com.renvetix.vHw.api.answer;

class WordExampleF {
    Integer wordExampleId;
    /**
     * Defaults to -1 like Word.score and Item.score, not null.
     */
    Integer score = -1;//默认例句为-1
    String recordPath;
}
