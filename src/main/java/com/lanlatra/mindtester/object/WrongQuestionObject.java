/*
 * Immutable: the three strings are set once in the constructor and exposed only through getters. A
 * record made when a question is answered keeps both the chosen and the right answer unchanged.
 */
package com.lanlatra.mindtester.object;

/**
 * A question answered wrongly, with the chosen and the right answer.
 */
public class WrongQuestionObject {

    private String question;
    private String selectedAnswer;
    private String actualAnswer;

    public WrongQuestionObject(String question, String selectedAnswer, String actualAnswer) {
        this.question = question;
        this.selectedAnswer = selectedAnswer;
        this.actualAnswer = actualAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public String getActualAnswer() {
        return actualAnswer;
    }
}
