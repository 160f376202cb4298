/*
 * Holds the name "Cutepeer" of the preferences file that GCMSettings uses. It also keeps one
 * noteTips flag in a separate file named by TAG. The flag becomes true once vSetNoteTipsReaded
 * runs, and nothing here sets it back to false.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Settings {

    public static String clientData = "Cutepeer";
    public static String TAG = "Settings";
    private static String noteTips = "noteTips";

    public static void vSetNoteTipsReaded(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(noteTips, true);
        editor.commit();
    }

    public static boolean getNoteTipsStatus(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns false until vSetNoteTipsReaded has run.
        return sharedPreferences.getBoolean(noteTips, false);
    }
}
