package com.renvetix.vHw.api.answer.answer1;

import com.renvetix.vHw.api.answer.BaseAnswer;
import java.util.List;

/**
 * Answer of the lesson exercises: the sentences of each phase.
 */
public class Answer1 extends BaseAnswer {
    List<Phase> phaseList;

    public List<Phase> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<Phase> phaseList) {
        this.phaseList = phaseList;
    }
}
