/*
 * Holds one answered question: its id, type, answer text, float result and per-option answers.
 */
package com.renvetix.vHw.api.answer.answer3;

import java.util.List;

public class Question {
    Integer questionId;
    Integer questionType;
    String answer;
    /**
     * A primitive float, so an unset result reads 0 rather than null.
     */
    float result;
    List<Answer> answerList;
    /**
     * Public and without accessors, unlike the other fields; it stays null until assigned
     * directly.
     */
    public int[] answerArr;

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public float getResult() {
        return result;
    }

    public void setResult(float result) {
        this.result = result;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }
}
