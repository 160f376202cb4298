package com.ralnetec.virtualworld.servers;

public class CURL {

    // Website home link
    public static final String URLHome = System.getProperty("virtualworld.server", "http://app-server.example/");

    public static final String serverName = "app-server.example";

    // Link to folder that store user avatar images
    // Example: user_avatar/123456.jpg
    public static final String userAvatar = URLHome + "upload/user_avatar/";

    // Link to folder that store user cover images
    public static final String userCover = URLHome + "upload/user_cover/";

    public static final String shareFile = URLHome + "upload/user_share/";

    public static final String messageAudio = URLHome + "upload/message_audio/";

    public static final String messagePhoto = URLHome + "upload/message_photo/";

    // Link to messages pages
    public static final String URLMessages = URLHome + "messages/";

    // Link to notifications pages
    public static final String URLNotifications = URLHome + "notifications/";

    // Link to user sign out page
    public static final String URLUserSignOut = URLHome + "signout.php";

    // Link to user lost password page
    public static final String URLUserLostPass = URLHome + "index.php?view=lostpass";

    // Link to set password page
    public static final String URLUserSetPass = URLHome + "accounts/setpass.php";

    public static final String URLUserUpdate = URLHome + "accounts/update.php";


}
