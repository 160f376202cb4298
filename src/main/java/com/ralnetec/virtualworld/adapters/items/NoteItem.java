/*
 * Holds one note's id, text and time, then the author's profile fields; the constructor takes the
 * note fields before the user fields, so callers must pass arguments in that order.
 */
package com.ralnetec.virtualworld.adapters.items;

public class NoteItem {
    public String noteId;
    public String noteText;
    public String noteTime;
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;

    public NoteItem(String noteId, String noteText, String noteTime, String userId, String userAccount, String userName, String userCover, String userAvatar)
    {
        this.noteId = noteId;
        this.noteText = noteText;
        this.noteTime = noteTime;
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
    }
}
