/*
 * Holds one answer option's id, text and float result. result is a primitive, so it reads 0 until
 * set, unlike the nullable id.
 */
package com.renvetix.vHw.api.answer.answer3;

public class Answer {
    Integer answerId;
    String answerText;
    float result;

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public float getResult() {
        return result;
    }

    public void setResult(float result) {
        this.result = result;
    }
}
