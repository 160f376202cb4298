/*
 * Describes one notification: the user it concerns, then its id, type, type id, title, body, URL,
 * time and an integer status, each copied unchanged by the constructor.
 */
package com.ralnetec.virtualworld.adapters.items;

public class NotificationItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public String notificationId;
    public String notificationType;
    public String notificationTypeId;
    public String notificationTitle;
    public String notificationBody;
    public String notificationURL;
    public String notificationTime;
    public int notificationStatus;

    /**
     * Takes twelve strings and then the int status, so swapping two string arguments still
     * compiles and goes unnoticed, while a wrong type in the last place does not compile.
     */
    public NotificationItem(String userId, String userAccount, String userName, String userCover, String userAvatar, String notificationId, String notificationType, String notificationTypeId, String notificationTitle, String notificationBody, String notificationURL, String notificationTime, int notificationStatus)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.notificationId = notificationId;
        this.notificationType = notificationType;
        this.notificationTypeId = notificationTypeId;
        this.notificationTitle = notificationTitle;
        this.notificationBody = notificationBody;
        this.notificationURL = notificationURL;
        this.notificationTime = notificationTime;
        this.notificationStatus = notificationStatus;
    }
}
