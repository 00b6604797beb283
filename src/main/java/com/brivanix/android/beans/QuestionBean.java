/*
 * A question as parsed from JSON, with its asker and like state. The same type also parses the
 * reply to posting a question, where message tells the outcome.
 */
package com.brivanix.android.beans;

/**
 * 一个提问；提交提问时服务器也以它回复，message 为 success 表示成功
 */

public class QuestionBean {

    private int id;

    private String question;

    private String createTime;

    private int likedCount;

    private boolean liked;

    private AccountBean account;

    private String message;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The only setter, so a screen can flip the liked flag locally; likedCount is not changed
     * along with it.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public AccountBean getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 提问者
     */
    public static class AccountBean {

        private String nickname;

        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
