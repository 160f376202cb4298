/*
 * Holds the string keys for fields exchanged with the server, the type values that select a kind
 * of item, and the numeric codes of a query result. Keys come in groups: a plural container name
 * such as apps, notes or shares followed by the keys of the item fields, sharing a short prefix
 * within the group. All members are public, static and not final, so any code can read or reassign
 * them.
 */
package com.ralnetec.virtualworld.servers;

/**
 * Store key strings that are used for sending and receiving data with the server
 */
public class KEY {

    /**
     * Container key for the app list; the appXxx keys that follow are the per-app field keys.
     */
    public static String apps = "apps";

    public static String appId = "appId";

    public static String appPackage = "appPackage";

    public static String appAvatar = "appAvatar";

    public static String appName = "appName";

    public static String appInfo = "appInfo";

    public static String appCountView = "appCountView";

    public static String appTimeLast = "appTimeLast";

    public static String askans = "askans";

    /**
     * Ask-and-answer items use the short aa prefix rather than askans; only the container key is
     * askans.
     */
    public static String aaId = "aaId";

    public static String aaQuestion = "aaQuestion";

    public static String aaAnswer = "aaAnswer";

    public static String aaTimeAsk = "aaTimeAsk";

    public static String aaTimeAnswer = "aaTimeAnswer";

    public static String follow = "follow";

    public static String totalFollowers = "totalFollowers";

    public static String totalFollowing = "totalFollowing";

    public static String messages = "messages";

    public static String messageType = "messageType";

    public static String messageText = "messageText";

    public static String messageURL = "messageURL";

    public static String messageSentTime = "messageSentTime";

    /**
     * Unlike the camel-case keys, the conversation list container uses an underscore, and its item
     * keys use the msgList prefix.
     */
    public static String messages_lists = "messages_lists";

    public static String msgListId = "msgListId";

    public static String msgListMsgType = "msgListMsgType";

    public static String msgListMsgBody = "msgListMsgBody";

    public static String msgListMsgTime = "msgListMsgTime";

    public static String msgListMsgStatus = "msgListMsgStatus";

    public static String notes = "notes";

    public static String noteId = "noteId";

    public static String noteText = "noteText";

    public static String noteTime = "noteTime";

    public static String notifications = "notifications";

    public static String notificationId = "notificationId";

    public static String notificationType = "notificationType";

    public static String notificationTypeId = "notificationTypeId";

    public static String notificationTitle = "notificationTitle";

    public static String notificationBody = "notificationBody";

    public static String notificationURL = "notificationURL";

    public static String notificationTime = "notificationTime";

    public static String notificationStatus = "notificationStatus";

    /**
     * The Java names differ from the strings: the result flag is sent as result and the
     * accompanying text as message.
     */
    public static String tagQueryResult = "result";

    public static String tagQueryMessage = "message";

    /**
     * A result value of 1 means success and 0 failure; compare against these two constants rather
     * than literals.
     */
    public static int queryResultSuccess = 1;

    public static int queryResultFailed = 0;

    public static String shares = "shares";

    public static String shareId = "shareId";

    public static String shareType = "shareType";

    public static String shareKey = "shareKey";

    public static String shareText = "shareText";

    public static String shareURL = "shareURL";

    public static String shareCountThank = "shareCountThank";

    public static String shareCountComment = "shareCountComment";

    public static String shareThanked = "shareThanked";

    public static String shareTime = "shareTime";

    public static String shareDistance = "shareDistance";

    public static String threadId = "threadId";

    public static String threadTitle = "threadTitle";

    public static String threadBody = "threadBody";

    /**
     * Unlike the keys above, the typeXxx constants below hold values rather than field names, and
     * their strings are short lower-case words such as my or new.
     */
    public static String type = "type";

    public static String typeSuggest = "suggest";

    public static String typeSearch = "search";

    public static String typeNearby = "nearby";

    public static String typeFollowing = "following";

    public static String typeFollowers = "followers";

    public static String typeMy = "my";

    public static String typeApp = "app";

    public static String typeGame = "game";

    public static String typeAll = "all";

    public static String typeNew = "new";

    public static String typePhoto = "photo";

    public static String typeAudio = "audio";

    public static String typeThread = "thread";

    public static String typeMale = "male";

    public static String typeFemale = "female";

    /**
     * keyword and page are plain parameter names with no group prefix.
     */
    public static String keyword = "keyword";

    public static String page = "page";

    /**
     * user and users are the single and list container keys; the userXxx keys after them name the
     * fields of one user.
     */
    public static String user = "user";

    public static String users = "users";

    public static String userId = "userId";

    public static String userAccount = "userAccount";

    public static String userPassword = "userPassword";

    public static String userPasswordNew = "userPasswordNew";

    public static String userName = "userName";

    public static String userCover = "userCover";

    public static String userAvatar = "userAvatar";

    public static String userType = "userType";

    public static String userLatitude = "userLatitude";

    public static String userLongitude = "userLongitude";

    public static String userGCMId = "userGCMId";

    public static String userEmail = "userEmail";

    public static String userGender = "userGender";

    /**
     * The birthday is split into three separate keys for date, month and year rather than one
     * combined string.
     */
    public static String userBirthdayDate = "userBirthdayDate";

    public static String userBirthdayMonth = "userBirthdayMonth";

    public static String userBirthdayYear = "userBirthdayYear";

    public static String userLanguage = "userLanguage";

    public static String userAddress = "userAddress";

    /**
     * userDistance sits with the user fields, apart from shareDistance in the share group.
     */
    public static String userDistance = "userDistance";

}
