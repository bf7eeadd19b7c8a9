package com.lanlatra.mindtester.object;

/**
 * One row of a level's leaderboard: the user's best score and their token.
 */
public class UserLeaderScoreObject {

    private String score;
    private String userName;
    private String UniqueToken;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUniqueToken() {
        return UniqueToken;
    }

    public void setUniqueToken(String UniqueToken) {
        this.UniqueToken = UniqueToken;
    }
}
