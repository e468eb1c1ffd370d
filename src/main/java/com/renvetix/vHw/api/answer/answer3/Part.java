/*
 * Groups the answered questions of one part under its id. Both fields are nullable references and
 * stay null until set.
 */
package com.renvetix.vHw.api.answer.answer3;

import java.util.List;

public class Part {
    Integer partId;
    List<Question> questionList;

    public Integer getPartId() {
        return partId;
    }

    public void setPartId(Integer partId) {
        this.partId = partId;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }
}
