/*
 * Carries one question-and-answer record along with the asking user's profile fields, all public
 * strings that a single constructor fills in parameter order.
 */
package com.ralnetec.virtualworld.adapters.items;

public class AskAnsItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String aaId;
    public String aaQuestion;
    public String aaAnswer;
    /**
     * Both times are kept as text, so any ordering or formatting is left to the code that reads
     * them.
     */
    public String aaTimeAsk;
    public String aaTimeAnswer;

    public AskAnsItem(String userId, String userAccount, String userName, String userCover, String userAvatar, String aaId, String aaQuestion, String aaAnswer, String aaTimeAsk, String aaTimeAnswer)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.aaId = aaId;
        this.aaQuestion = aaQuestion;
        this.aaAnswer = aaAnswer;
        this.aaTimeAsk = aaTimeAsk;
        this.aaTimeAnswer = aaTimeAnswer;
    }
}
