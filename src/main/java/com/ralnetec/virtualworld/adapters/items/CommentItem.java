/*
 * Bundles one comment's text and time with the commenting user's id, account, name, cover and
 * avatar; every field is a public string set once by the constructor, and nothing is checked for
 * null.
 */
package com.ralnetec.virtualworld.adapters.items;

public class CommentItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String commentText;
    public String commentTime;

    public CommentItem(String userId, String userAccount, String userName, String userCover, String userAvatar, String commentText, String commentTime)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.commentText = commentText;
        this.commentTime = commentTime;
    }
}
