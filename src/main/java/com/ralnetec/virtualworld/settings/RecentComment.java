/*
 * Keeps one snapshot of a shared item, with its thread id, title and body, in a private
 * preferences file. vSave writes all seventeen values through one editor and one commit. Each
 * getter opens the same file and reads one key with a fixed default. A second vSave overwrites the
 * earlier values key by key, so only the latest item can be read back.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.ralnetec.virtualworld.servers.KEY;

public class RecentComment {

	/**
	 * Also serves as the file name. RecentPhoto uses the same KEY names under its own file, so the
	 * two snapshots never overwrite each other.
	 */
	private static String TAG = "RecentComment";

	/**
	 * mContext must be non-null. A null String argument makes putString drop that key, so the
	 * matching getter returns its default; for example, a null mShareType reads back as "status".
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
			, String mShareDistance
			, String mThreadId
			, String mThreadTitle
			, String mThreadBody) {
		
		// The file name comes from TAG, so renaming TAG leaves data
		// already saved unreachable.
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
		editor.putString(KEY.threadId, mThreadId);
		editor.putString(KEY.threadTitle, mThreadTitle);
		editor.putString(KEY.threadBody, mThreadBody);
		
		// commit writes synchronously, so a getter called after vSave returns sees the new values;
		// its boolean result is not used.
		editor.commit();
	}

	public static String getShareId(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareId, "");
	}
	
	public static String getShareType(Context mContext) {
		// Unlike the other string getters, this one falls back to "status", both before any save
		// and when the saved type was null.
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
		// The counts and the thanked flag fall back to 0 and false when nothing has been saved.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY.shareCountThank, 0);
	}
	
	public static int getShareCountComment(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(KEY.shareCountComment, 0);
	}
	
	public static boolean isShareThanked(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(KEY.shareThanked, false);
	}
	
	public static String getShareTime(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareTime, "");
	}
	
	public static String getShareDistance(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.shareDistance, "");
	}
	
	public static String getThreadId(Context mContext) {
		// Only this snapshot carries the three thread fields; RecentPhoto stores none of them.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.threadId, "");
	}
	
	public static String getThreadTitle(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.threadTitle, "");
	}
	
	public static String getThreadBody(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.threadBody, "");
	}

}
