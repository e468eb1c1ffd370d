/*
 * Holds one courseware question: id, type, questionNum, questionCotent, answer string, image flag,
 * answer and option lists, an imageresid int and an nAnswers array.
 */
package com.renvetix.vHw.api.vmain.vmain3;

import java.util.List;

public class Question {
    Integer questionId;
    Integer questionType;
    String questionNum;
    String questionCotent;
    String answer;
    /**
     * A primitive flag, so a question reads as not an image until setImage(true).
     */
    boolean image;
    /**
     * answerList has only a setter here, while optionList has both.
     */
    List<Answer> answerList;
    List<Option> optionList;
    /**
     * Reached through setImageResid and getImageResid, whose casing differs from the field's; it
     * reads 0 until set.
     */
    int imageresid;
    /**
     * Public with no accessors; it stays null until assigned directly.
     */
    public int[] nAnswers;

    public void setImageResid(int id) {
        this.imageresid = id;
    }

    public int getImageResid() {
        return imageresid;
    }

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

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionCotent() {
        return questionCotent;
    }

    public void setQuestionCotent(String questionCotent) {
        this.questionCotent = questionCotent;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public List<Option> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<Option> optionList) {
        this.optionList = optionList;
    }
}
