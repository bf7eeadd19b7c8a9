package com.lanlatra.mindtester.object;

/**
 * The user's score in one level (B, I or E) of a category.
 */
public class ScoreLevelObject {

    private String name;
    private String score;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
