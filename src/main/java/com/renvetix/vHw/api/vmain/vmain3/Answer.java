/*
 * Holds an answer option's id and text; both have setters only.
 */
package com.renvetix.vHw.api.vmain.vmain3;

public class Answer {
    Integer answerId;
    String answerText;

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }
}
