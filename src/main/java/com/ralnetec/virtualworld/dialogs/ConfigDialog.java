/*
 * Supplies the tag strings under which dialog fragments are registered, helpers that look up a
 * dialog by tag to test for it or dismiss it, and storage of the most recent dialog type in the
 * shared client preferences. DialogAnswer checks isDialogFragmentShowing with its tag before
 * showing, so a second show call while one is present does nothing.
 */
package com.ralnetec.virtualworld.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralnetec.virtualworld.settings.Settings;

public class ConfigDialog {

    /**
     * Each value is handed to FragmentManager as a fragment tag, so two dialogs that share a value
     * would be mistaken for each other by the lookups below.
     */
    public static String dialogAnswer = "dialogAnswer";
    public static String dialogAsk = "dialogAsk";
    public static String dialogListOptions = "dialogListOptions";
    public static String dialogMessageUpgrade = "dialogMessageUpgrade";
    public static String dialogMessage = "dialogMessage";
    public static String dialogMessageList = "dialogMessageList";
    public static String dialogPage = "dialogPage";
    public static String dialogProfileEdit = "dialogProfileEdit";
    public static String dialogShareStatus = "dialogShareStatus";
    public static String dialogShareThread = "dialogShareThread";
    public static String dialogSettings = "dialogSettings";
    public static String dialogComment = "dialogComment";
    public static String dialogSendPhoto = "dialogSendPhoto";
    public static String dialogNoteWrite = "dialogNoteWrite";
    public static String dialogSharePhoto = "dialogSharePhoto";
    public static String dialogSharePhotoGif = "dialogSharePhotoGif";
    public static String dialogPhotoViewer = "dialogPhotoViewer";
    public static String dialogChangePassword = "dialogChangePassword";
    public static String dialogFilter = "dialogFilter";
    public static String dialogNotification = "dialogNotification";
    public static String dialogSignUp = "dialogSignUp";
    public static String dialogChangeLanguage = "dialogChangeLanguage";
    public static String dialogShareAudio = "dialogShareAudio";
    public static String dialogAudioPlayer = "dialogAudioPlayer";
    public static String dialogSendAudio = "dialogSendAudio";
    public static String dialogThread = "dialogThread";

    /**
     * This is the preference key for the recent dialog type, not a dialog tag.
     */
    public static String dialogType = "dialogType";

    /**
     * These are the two dialog type codes; 1 is also the default that getRecentDialogType returns
     * when nothing has been saved.
     */
    public static int dialogTypeMessage = 1;
    public static int dialogTypeComment = 2;

    /**
     * Returns true whenever the manager finds a fragment under the tag, whether or not its window
     * is visible.
     */
    public static boolean isDialogFragmentShowing(FragmentManager fragmentManager, String tagDialogFragment)
    {
        boolean isShowing = false;
        if(fragmentManager.findFragmentByTag(tagDialogFragment) != null)
        {
            isShowing = true;
        }
        return isShowing;
    }

    /**
     * Dismisses only when a fragment is found under the tag, and that fragment must be a
     * DialogFragment for the cast.
     */
    public static void vCloseDialogFragment(FragmentManager fragmentManager, String tagDialogFragment)
    {
        Fragment prev = fragmentManager.findFragmentByTag(tagDialogFragment);
        if(fragmentManager.findFragmentByTag(tagDialogFragment) != null)
        {
            ((DialogFragment) prev).dismiss();
        }
    }

    /**
     * Writes synchronously with commit, so getRecentDialogType sees the new value as soon as this
     * returns.
     */
    public static void vSaveRecentDialogType(Context mContext, int mDialogType)
    {
        SharedPreferences sp = mContext.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(dialogType, mDialogType);
        editor.commit();
    }

    public static int getRecentDialogType(Context mContext)
    {
        SharedPreferences sp = mContext.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getInt(dialogType, dialogTypeMessage);
    }
}
