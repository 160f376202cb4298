/*
 * Handles GCM push events for the app. A registration id is saved so sign-in can send it to the
 * server. Each incoming "message" extra is split on one of two markers: "@a#" for chat text or
 * "#notification#" for a count. The parsed text and type go into public static fields. A system
 * notification appears only when a user is logged in, UserSigned.getActiveUser() is null and the
 * target account matches the saved one. A broadcast goes out whenever the account matches.
 */
package com.ralnetec.virtualworld;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.settings.GCMSettings;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.utils.TextUtils;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Passed to the base constructor and used by ActivityWelcome for registration, so both use the
     * same sender.
     */
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Action of the broadcast sent when a push targets the saved account.
     */
    public static String receiverNotification = "receiverNotification";
    /**
     * notificationType holds the kind last parsed: 1 for chat, 2 for a count, 0 before any push.
     */
    public static int notificationType = 0, notificationTypeMsg = 1, notificationTypeNtf = 2;
    /**
     * Texts from the last parsed push, kept static so other classes can read them after the
     * broadcast.
     */
    public static String strPushMessages = "", msgNewAccount = "", strPushNotifications = "";
    private String TAG = "GCMIntentService";
    private String notificationAccountMy = "";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The saved id is what ActivityWelcome.vSignIn later sends to the server.
        GCMSettings.vSaveGCMId(getApplicationContext(), registrationId);
        Log.i(TAG, "onRegistered: registrationId=" + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "onUnregistered: registrationId=" + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent data) {
        String messages = data.getStringExtra("message");
        notificationAccountMy = ""; // each message names its own account, or none

        if (!TextUtils.isStringNull(messages)) {
            if (messages.contains("@a#")) {
                notificationType = notificationTypeMsg;

                // For example "hi@a#x@a#y" splits into ["hi","x","y"]: the text, msgNewAccount and
                // the target account. Fewer than three parts are ignored.
                String strSeparate[] = messages.split("@a#");
                if (strSeparate.length > 2) {
                    strPushMessages = strSeparate[0];
                    msgNewAccount = strSeparate[1];
                    notificationAccountMy = strSeparate[2];

                    if (UserSigned.isUserLogged(getApplicationContext())) {
                        // The system notification is posted only when getActiveUser() is null.
                        // Otherwise only the broadcast below runs.
                        if (UserSigned.getActiveUser() == null) {
                            if (notificationAccountMy.equals(UserSigned.getUserAccount(getApplicationContext()))) {
                                Notifications.vNotification(getApplicationContext(), Notifications.notificationMessages, strPushMessages);

                                UserSigned.vSaveIsNewMsgNtf(getApplicationContext(), true);
                            }
                        }
                    }
                }


            }

            // Checked separately from "@a#", so a message with both markers runs both branches and
            // the later one sets the type and account.
            if (messages.contains("#notification#")) {
                notificationType = notificationTypeNtf;

                String strSeparate[] = messages.split("#notification#");
                // For example "x#notification#3#notification#y" gives count "3", which is above 1
                // and picks the plural format; "1" picks the singular one. A non-numeric count is
                // ignored.
                if (strSeparate.length > 2 && isInteger(strSeparate[1])) {
                    if (Integer.parseInt(strSeparate[1]) > 1) {
                        strPushNotifications = String.format(getString(R.string.notificationPushFormatMany), strSeparate[1]);
                    } else {
                        strPushNotifications = String.format(getString(R.string.notificationPushFormatOne), strSeparate[1]);
                    }

                    notificationAccountMy = strSeparate[2];

                    if (UserSigned.isUserLogged(getApplicationContext())) {
                        if (UserSigned.getActiveUser() == null) {
                            if (notificationAccountMy.equals(UserSigned.getUserAccount(getApplicationContext()))) {
                                Notifications.vNotification(getApplicationContext(), Notifications.notificationNotifications, strPushNotifications);

                                UserSigned.vSaveIsNewMsgNtf(getApplicationContext(), true);
                            }
                        }
                    }
                }
            }

            // Sent even when the system notification was suppressed, as long as the target account
            // equals the saved one.
            if (notificationAccountMy.equals(UserSigned.getUserAccount(getApplicationContext()))) {
                sendBroadcast(new Intent(receiverNotification));
            }

            Log.i("GCMIntentService", messages);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "onError: errorId=" + errorId);
    }

    /**
     * True for anything Integer.parseInt accepts, such as "12" or "-3". False for "3.5" or values
     * beyond the int range.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
