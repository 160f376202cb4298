/*
 * Represents one row of a conversation list: the other user's profile fields plus the entry's id
 * and the last message's type, body and time, each copied as given by one constructor.
 */
package com.ralnetec.virtualworld.adapters.items;

public class MessageListItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String msgListId;
    public String msgListMsgType;
    public String msgListMsgBody;
    public String msgListMsgTime;
    /**
     * This is the only numeric field; nothing here interprets its values, and the constructor
     * stores whatever int the caller passes.
     */
    public int msgListMsgStatus;

    public MessageListItem(String userId, String userAccount, String userName, String userCover, String userAvatar, String msgListId, String msgListMsgType, String msgListMsgBody, String msgListMsgTime, int msgListMsgStatus)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.msgListId = msgListId;
        this.msgListMsgType = msgListMsgType;
        this.msgListMsgBody = msgListMsgBody;
        this.msgListMsgTime = msgListMsgTime;
        this.msgListMsgStatus = msgListMsgStatus;
    }
}
