/*
 * Stores one chat message together with its sender's profile fields, and decides which side of the
 * conversation a message goes on by comparing an account with the signed-in user's account.
 */
package com.ralnetec.virtualworld.adapters.items;

import android.content.Context;

import com.ralnetec.virtualworld.settings.UserSigned;

public class MessageItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String messageType;
    public String messageText;
    public String messageURL;
    public String messageSentTime;

    public MessageItem(String userId, String userAccount, String userName, String userCover, String userAvatar, String messageType, String messageText, String messageURL, String messageSentTime)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.messageType = messageType;
        this.messageText = messageText;
        this.messageURL = messageURL;
        this.messageSentTime = messageSentTime;
    }

    /**
     * Returns false only when the given account equals the signed-in account read through
     * UserSigned, so the user's own messages get false and everyone else's get true; a null
     * account throws on the equals call.
     */
    public static boolean isGravityLeft(Context mContext, String chatUserAccount)
    {
        boolean isLeft = true;
        if(chatUserAccount.equals(UserSigned.getUserAccount(mContext)))
        {
            isLeft = false;
        }
        return isLeft;
    }
}
