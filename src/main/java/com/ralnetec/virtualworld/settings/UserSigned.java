/*
 * Keeps the signed-in user's profile, location, language and a new-message flag in one private
 * preferences file, plus an active account held only in memory. vSaveUserInfo writes the whole
 * profile and sets the logged-in flag in one commit. The getters read single keys with fixed
 * defaults. vLogout removes the credentials and several profile keys and clears the flag. It then
 * resets six RecentTab entries, calls Notifications.vCancelNotificationAll, and saves true for
 * sound, vibrate and light through DialogSettings.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.dialogs.DialogSettings;
import com.ralnetec.virtualworld.servers.KEY;

public class UserSigned {
	
	/**
	 * File name used by every method in this class; KEY supplies most of the key names.
	 */
	private static String TAG = "UserSigned";
	
	private static String isUserLogged = "isUserLogged";
	/**
	 * Held only in memory: null until setActiveUser runs, lost when the process ends, and left
	 * unchanged by vLogout.
	 */
	private static String activeUser;
	private static String isHaveNewMsgNtf = "isHaveNewMsgNtf";

	/**
	 * All fourteen values plus isUserLogged go through one editor and one commit, which applies
	 * them together. A null argument removes that key, and its getter then returns its default.
	 */
	public static void vSaveUserInfo(Context mContext
			, String userId
			, String userAccount
			, String userPassword
			, String userName 
			, String userCover 
			, String userAvatar
			, String userGCMId
			, String userEmail
			, String userGender
			, String userBirthDayDate
			, String userBirthdayMonth
			, String userBirthdayYear
			, String userLanguage
			, String userAddress) {
		
		SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY.userId, userId);
		editor.putString(KEY.userAccount, userAccount);
		editor.putString(KEY.userPassword, userPassword);
		editor.putString(KEY.userName, userName);
		editor.putString(KEY.userCover, userCover);
		editor.putString(KEY.userAvatar, userAvatar);
		editor.putString(KEY.userGCMId, userGCMId);
		editor.putString(KEY.userEmail, userEmail);
		editor.putString(KEY.userGender, userGender);
		editor.putString(KEY.userBirthdayDate, userBirthDayDate);
		editor.putString(KEY.userBirthdayMonth, userBirthdayMonth);
		editor.putString(KEY.userBirthdayYear, userBirthdayYear);
		editor.putString(KEY.userLanguage, userLanguage);
		editor.putString(KEY.userAddress, userAddress);
		editor.putBoolean(isUserLogged, true);
		editor.commit();
	}
	
	/**
	 * Latitude and longitude are stored as the strings passed in; nothing here parses them or
	 * checks their range.
	 */
	public static void vSaveUserLatLon(Context context, String lat, String lon) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY.userLatitude, lat);
		editor.putString(KEY.userLongitude, lon);
		editor.commit();
	}
	
	/**
	 * Writes only the language key, which vLogout later leaves in place.
	 */
	public static void vSaveUserLanguage(Context context, String mUserLanguage) {
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
		.putString(KEY.userLanguage, mUserLanguage)
		.commit();
	}
	
	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userId, "");
	}
	
	public static String getUserAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userAccount, "");
	}
	
	public static String getUserPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userPassword, "");
	}
	
	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userName, "");
	}

	public static String getUserCover(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userCover, "");
	}
	
	public static String getUserAvatar(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userAvatar, "");
	}
	
	public static String getUserGCMId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userGCMId, "");
	}
	
	public static String getUserEmail(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userEmail, "");
	}
	
	public static String getUserGender(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userGender, "");
	}
	
	public static String getUserBirthdayDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayDate, "");
	}
	
	public static String getUserBirthdayMonth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayMonth, "");
	}
	
	public static String getUserBirthdayYear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userBirthdayYear, "");
	}
	
	public static String getUserLatitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userLatitude, "");
	}
	
	public static String getUserLongitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getString(KEY.userLongitude, "");
	}
	
	public static String getUserLanguage(Context mContext) {
		// Falls back to "EN" instead of an empty string when no language is stored.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userLanguage, "EN");
	}
	
	public static String getUserAddress(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAddress, "");
	}
	
	/**
	 * False on a fresh install; it turns true in vSaveUserInfo and back to false in vLogout.
	 */
	public static boolean isUserLogged(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getBoolean(isUserLogged, false);
	}
	
	public static void setActiveUser(String userAccount) {
		activeUser = userAccount;
	}
	
	public static String getActiveUser() {
		return activeUser;
	}
	
	/**
	 * Overwrites the flag with whatever is passed, so false clears it; vLogout does not touch it.
	 */
	public static void vSaveIsNewMsgNtf(Context context, boolean isNewMsg) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(isHaveNewMsgNtf, isNewMsg);
		editor.commit();
	}
	
	public static boolean isHaveNewMsgNtf(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return sp.getBoolean(isHaveNewMsgNtf, false);
	}
	
	/**
	 * Putting null removes each listed key, so getUserId, for example, returns an empty string
	 * afterwards. The account, email, gender, birthday, language, address, location and
	 * new-message keys stay in place.
	 */
	public static void vLogout(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY.userId, null);
		editor.putString(KEY.userPassword, null);
		editor.putString(KEY.userName, null);
		editor.putString(KEY.userCover, null);
		editor.putString(KEY.userAvatar, null);
		editor.putString(KEY.userGCMId, null);
		editor.putBoolean(isUserLogged, false);
		editor.commit();
		
		// These resets run after the user keys are committed, each with its own commit. The page
		// share and page friend entries are not reset.
		RecentTab.vSaveRecentTabMain(context, 0);
		RecentTab.vSaveRecentTabMessageList(context, RecentTab.recentTabMessageListAll);
		RecentTab.vSaveRecentTabShare(context, RecentTab.recentTabShareSuggest);
		RecentTab.vSaveRecentTabPeople(context, RecentTab.recentTabPeopleSuggest);
		RecentTab.vSaveRecentTabApp(context, RecentTab.recentTabAppApps);
		RecentTab.vSaveRecentTabFriend(context, RecentTab.recentTabFriendFollowing);
		
		Notifications.vCancelNotificationAll(context);
		
		// Saves true for all three DialogSettings values, whatever they held before the logout.
		DialogSettings.saveSoundStatus(context, true);
		DialogSettings.saveVibrateStatus(context, true);
		DialogSettings.saveLightStatus(context, true);
	}
	
}
