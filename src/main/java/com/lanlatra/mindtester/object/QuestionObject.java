/*
 * A plain holder for one question, filled through its setters. answer is kept as its own string
 * next to the four option strings, and any matching between them happens in the code that compares
 * them, not here.
 */
package com.lanlatra.mindtester.object;

/**
 * One quiz question with its four options and the right answer, as stored in quiz_table.
 */
public class QuestionObject {

    /**
     * id has a setter but no getter, so in this class it is only written.
     */
    private String id;
    private String question;
    private String answer;
    private String optA;
    private String optB;
    private String optC;
    private String optD;

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getOptA() {
        return optA;
    }

    public void setOptA(String optA) {
        this.optA = optA;
    }

    public String getOptB() {
        return optB;
    }

    public void setOptB(String optB) {
        this.optB = optB;
    }

    public String getOptC() {
        return optC;
    }

    public void setOptC(String optC) {
        this.optC = optC;
    }

    public String getOptD() {
        return optD;
    }

    public void setOptD(String optD) {
        this.optD = optD;
    }
}
