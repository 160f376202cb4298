/*
 * Holds one snapshot of a shared item in its own private preferences file. vSave writes it all at
 * once, and the getters read it back field by field. updateShareCountComment raises the stored
 * comment count in place without touching the other fields. The stored fields match
 * RecentComment's, minus the three thread fields.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.ralnetec.virtualworld.servers.KEY;

public class RecentPhoto {

	/**
	 * Also the preferences file name. It differs from RecentComment's, so the two snapshots can
	 * use the same KEY names without clashing.
	 */
	private static String TAG = "RecentPhoto";

	/**
	 * A null String argument removes that key, and its getter then falls back to its default; a
	 * null mShareType, for instance, reads back as "status".
	 */
	public static void vSave(Context mContext
			, String mShareId
			, String mShareType
			, String mUserId
			, String mUserAccount
			, String mUserName
			, String mUserCover
			, String mUserAvatar
			, String mShareText
			, String mShareURL
			, int mShareCountThank
			, int mShareCountComment
			, boolean mShareThanked
			, String mShareTime
			, String mShareDistance) {

		// Every vSave replaces the whole entry and commits it in one step.
		Editor editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
		editor.putString(KEY.shareId, mShareId);
		editor.putString(KEY.shareType, mShareType);
		editor.putString(KEY.userId, mUserId);
		editor.putString(KEY.userAccount, mUserAccount);
		editor.putString(KEY.userName, mUserName);
		editor.putString(KEY.userCover, mUserCover);
		editor.putString(KEY.userAvatar, mUserAvatar);
		editor.putString(KEY.shareText, mShareText);
		editor.putString(KEY.shareURL, mShareURL);
		editor.putInt(KEY.shareCountThank, mShareCountThank);
		editor.putInt(KEY.shareCountComment, mShareCountComment);
		editor.putBoolean(KEY.shareThanked, mShareThanked);
		editor.putString(KEY.shareTime, mShareTime);
		editor.putString(KEY.shareDistance, mShareDistance);

		editor.commit();
	}

	/**
	 * Reads the current count through getShareCountComment, adds one and commits. A saved 4
	 * becomes 5, and with no saved count the result goes from the default 0 to 1. The addition is
	 * plain int arithmetic, so it wraps at Integer.MAX_VALUE.
	 */
	public static void updateShareCountComment(Context mContext) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(KEY.shareCountComment, getShareCountComment(mContext) + 1).commit();
	}
	
	public static String getShareId(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareId, "");
	}
	
	public static String getShareType(Context mContext) {
		// Defaults to "status" rather than an empty string.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareType, "status");
	}

	public static String getUserId(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userId, "");
	}

	public static String getUserName(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userName, "");
	}

	public static String getUserAccount(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAccount, "");
	}
	
	public static String getUserCover(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userCover, "");
	}
	
	public static String getUserAvatar(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAvatar, "");
	}
	
	public static String getShareText(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareText, "");
	}
	
	public static String getShareURL(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareURL, "");
	}
	
	public static int getShareCountThank(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY.shareCountThank, 0);
	}
	
	public static int getShareCountComment(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY.shareCountComment, 0);
	}
	
	public static boolean isShareThanked(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(KEY.shareThanked, false);
	}
	
	/**
	 * Time and distance are kept as the strings passed to vSave; nothing here parses them.
	 */
	public static String getShareDistance(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareDistance, "");
	}
	
	public static String getShareTime(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareTime, "");
	}

}
