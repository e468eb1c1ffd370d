/*
 * Holds the answer parts, each with its own question list; the shared answer fields come from
 * BaseAnswer.
 */
package com.renvetix.vHw.api.answer.answer3;

import com.renvetix.vHw.api.answer.BaseAnswer;
import java.util.List;

/**
 * Answer of the choice and sort exercises.
 */
public class Answer3 extends BaseAnswer {
    List<Part> partList;

    public List<Part> getPartList() {
        return partList;
    }

    public void setPartList(List<Part> partList) {
        this.partList = partList;
    }
}
