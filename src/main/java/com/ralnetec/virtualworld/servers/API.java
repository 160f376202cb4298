/*
 * Builds the address of every server script by appending a relative path under api/ to
 * CURL.URLHome, which CURL reads from the virtualworld.server system property with a fixed
 * fallback. Each field is computed once, when API is first initialised, so a property set after
 * CURL has loaded has no effect on these values.
 */
package com.ralnetec.virtualworld.servers;

/**
 * The fields are public and not final, so reassigning one changes the address seen by every later
 * caller in the process.
 */
public class API {

    /**
     * The joins add no separator, so the base must end with '/'; with the default base, appGet
     * resolves to that base followed by api/app_get.php.
     */
    public static String appGet = CURL.URLHome + "api/app_get.php";

    public static String appUpdate = CURL.URLHome + "api/app_update.php";

    public static String askAnsGet = CURL.URLHome + "api/askans_get.php";

    /**
     * Field names roughly mirror the script names: askAnsGetOne points to api/askans_get_one.php
     * under the same base.
     */
    public static String askAnsGetOne = CURL.URLHome + "api/askans_get_one.php";

    public static String askAnsInsert = CURL.URLHome + "api/askans_insert.php";

    public static String askAnsUpdate = CURL.URLHome + "api/askans_update.php";

    public static String commentGet = CURL.URLHome + "api/comment_get.php";

    public static String commentInsert = CURL.URLHome + "api/comment_insert.php";

    public static String noteInsert = CURL.URLHome + "api/note_insert.php";

    public static String noteGet = CURL.URLHome + "api/note_get.php";

    public static String followInsert = CURL.URLHome + "api/follow_insert.php";

    public static String followDelete = CURL.URLHome + "api/follow_delete.php";

    public static String followGetFollowers = CURL.URLHome + "api/follow_get_followers.php";

    public static String followGetFollowing = CURL.URLHome + "api/follow_get_following.php";

    public static String messageInsert = CURL.URLHome + "api/message_insert.php";

    public static String messageGet = CURL.URLHome + "api/message_get.php";

    public static String messageUploadPhoto = CURL.URLHome + "api/message_upload_photo.php";

    public static String messageUploadAudio = CURL.URLHome + "api/message_upload_audio.php";

    public static String messageListGet = CURL.URLHome + "api/messagelist_get.php";

    public static String messageListDelete = CURL.URLHome + "api/messagelist_delete.php";

    public static String notificationGet = CURL.URLHome + "api/notification_get.php";

    public static String notificationDelete = CURL.URLHome + "api/notification_delete.php";

    public static String thankInsert = CURL.URLHome + "api/thank_insert.php";

    public static String userCheck = CURL.URLHome + "api/user_check.php";

    public static String userGet = CURL.URLHome + "api/user_get.php";

    public static String userGetPageHome = CURL.URLHome + "api/user_get_page_home.php";

    public static String userGetPageFriend = CURL.URLHome + "api/user_get_page_friend.php";

    public static String userGetPageInfo = CURL.URLHome + "api/user_get_page_info.php";

    public static String userGetData = CURL.URLHome + "api/user_get_data.php";

    public static String userSignIn = CURL.URLHome + "api/user_signin.php";

    public static String userSignUp = CURL.URLHome + "api/user_signup.php";

    public static String userUpdateInfo = CURL.URLHome + "api/user_update_info.php";

    public static String userUploadAvatar = CURL.URLHome + "api/user_upload_avatar.php";

    public static String userUploadCover = CURL.URLHome + "api/user_upload_cover.php";

    public static String userChangeLanguage = CURL.URLHome + "api/user_change_language.php";

    public static String userChangePassword = CURL.URLHome + "api/user_change_password.php";

    /**
     * userSignOut is the api/ script; CURL.URLUserSignOut is a different page at the site root,
     * signout.php, so the two are not interchangeable.
     */
    public static String userSignOut = CURL.URLHome + "api/user_signout.php";

    public static String shareInsert = CURL.URLHome + "api/share_insert.php";

    public static String shareGet = CURL.URLHome + "api/share_get.php";

    public static String shareGetOne = CURL.URLHome + "api/share_get_one.php";

    public static String shareUpload = CURL.URLHome + "api/share_upload.php";

}
