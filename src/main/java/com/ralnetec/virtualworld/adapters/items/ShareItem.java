/*
 * Holds one shared post: its id and type, the poster's profile fields, text and URL content, thank
 * and comment counters, a thanked flag, time, distance, and the id, title and body of a thread.
 */
package com.ralnetec.virtualworld.adapters.items;

public class ShareItem {
    public String shareId;
    public String shareType;
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String shareText;
    public String shareURL;
    public int shareCountThank;
    public int shareCountComment;
    public boolean shareThanked;
    public String shareTime;
    public String shareDistance;
    public String threadId;
    public String threadTitle;
    public String threadBody;

    /**
     * Takes seventeen arguments in field order; two int counters and a boolean sit between the
     * string arguments, so every position after shareURL has to stay in step with this signature
     * when callers change.
     */
    public ShareItem(String shareId, String shareType, String userId, String userAccount, String userName, String userCover, String userAvatar, String shareText, String shareURL, int shareCountThank, int shareCountComment, boolean shareThanked, String shareTime, String shareDistance, String threadId, String threadTitle, String threadBody)
    {
        this.shareId = shareId;
        this.shareType = shareType;
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.shareText = shareText;
        this.shareURL = shareURL;
        this.shareCountThank = shareCountThank;
        this.shareCountComment = shareCountComment;
        this.shareThanked = shareThanked;
        this.shareTime = shareTime;
        this.shareDistance = shareDistance;
        this.threadId = threadId;
        this.threadTitle = threadTitle;
        this.threadBody = threadBody;
    }
}
