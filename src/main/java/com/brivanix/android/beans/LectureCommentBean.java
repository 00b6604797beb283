/*
 * Gson-mapped holder for a lecture's rating summary as returned by BlnService.getLectureComment:
 * average score, number of scores, whether the account has scored, and the individual comments. It
 * has plain getters and setters with no validation.
 */
package com.brivanix.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课程评分
 */

public class LectureCommentBean {

    private int id;

    private float avgScore;

    private int scoreAmount;

    /**
     * The JSON key hasScored fills this field, and isScored reports it.
     */
    @SerializedName("hasScored")
    private boolean scored;

    /**
     * The JSON key scores fills this list; Gson leaves it null when the key is absent.
     */
    @SerializedName("scores")
    private List<CommentBean> comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(float avgScore) {
        this.avgScore = avgScore;
    }

    public int getScoreAmount() {
        return scoreAmount;
    }

    public void setScoreAmount(int scoreAmount) {
        this.scoreAmount = scoreAmount;
    }

    public boolean isScored() {
        return scored;
    }

    public void setScored(boolean scored) {
        this.scored = scored;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }
}
