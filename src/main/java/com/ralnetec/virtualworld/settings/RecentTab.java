/*
 * Persists one int per screen selection, eight in all, in a single private preferences file. Each
 * selection has a private key name and a vSave/get pair. The public ints are the values callers
 * pass in, counted from 1 within each group. Every getter falls back to its group's first value,
 * except the main one, which falls back to 0. UserSigned.vLogout writes six of these entries back
 * to their defaults.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;

public class RecentTab {

	/**
	 * File name for every entry. The key strings below only need to differ from one another inside
	 * this file.
	 */
	private static String TAG = "recentTab";

	/**
	 * No constants exist for the main selection; 0 is both its default and the value vLogout
	 * writes back.
	 */
	private static String recentTabMain = "recentTabMain";

	private static String recentTabMessageList = "recentTabMessageList";
	/**
	 * These public ints are not final. The getters and vLogout read them at each call, so their
	 * current values are the defaults in use.
	 */
	public static int recentTabMessageListAll = 1;
	public static int recentTabMessageListNew = 2;

	private static String recentTabShare = "recentTabShare";
	/**
	 * Numbers repeat across groups: 1 means Suggest here but Apps under recentTabApp. A stored
	 * value only has meaning together with its key.
	 */
	public static int recentTabShareSuggest = 1;
	public static int recentTabShareFollowing = 2;
	public static int recentTabShareNearby = 3;
	public static int recentTabShareMy = 4;
	public static int recentTabShareSearch = 5;

	private static String recentTabPeople = "recentTabPeople";
	public static int recentTabPeopleSuggest = 1;
	public static int recentTabPeopleNearby = 2;
	public static int recentTabPeopleMale = 3;
	public static int recentTabPeopleFemale = 4;
	public static int recentTabPeopleSearch = 5;

	private static String recentTabApp = "recentTabApp";
	public static int recentTabAppApps = 1;
	public static int recentTabAppGames = 2;

	private static String recentTabFriend = "recentTabFriend";
	public static int recentTabFriendFollowing = 1;
	public static int recentTabFriendFollowers = 2;

	private static String recentTabPageShare = "recentTabPageShare";
	public static int recentTabPageShareAll = 1;
	public static int recentTabPageSharePhoto = 2;
	public static int recentTabPageShareAudio = 3;
	public static int recentTabPageShareThread = 4;

	private static String recentTabPageFriend = "recentTabPageFriend";
	public static int recentTabPageFriendFollowing = 1;
	public static int recentTabPageFriendFollowers = 2;

	/**
	 * Stores mNumber as given, with no range check. commit writes synchronously, so the getter
	 * returns the new value at once.
	 */
	public static void vSaveRecentTabMain(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabMain, mNumber).commit();
	}

	public static int getRecentTabMain(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabMain, 0);
	}

	public static void vSaveRecentTabMessageList(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabMessageList, mNumber).commit();
	}

	public static int getRecentTabMessageList(Context mContext) {
		// Before any save this returns recentTabMessageListAll, currently 1.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabMessageList, recentTabMessageListAll);
	}

	public static void vSaveRecentTabShare(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabShare, mNumber).commit();
	}

	public static int getRecentTabShare(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabShare, recentTabShareSuggest);
	}

	public static void vSaveRecentTabPeople(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabPeople, mNumber).commit();
	}

	public static int getRecentTabPeople(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabPeople, recentTabPeopleSuggest);
	}

	public static void vSaveRecentTabApp(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabApp, mNumber).commit();
	}

	public static int getRecentTabApp(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabApp, recentTabAppApps);
	}

	public static void vSaveRecentTabFriend(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabFriend, mNumber).commit();
	}

	public static int getRecentTabFriend(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabFriend, recentTabFriendFollowing);
	}

	public static void vSaveRecentTabPageShare(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabPageShare, mNumber).commit();
	}

	/**
	 * The two page entries are not among those vLogout resets, so their values survive a logout.
	 */
	public static int getRecentTabPageShare(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabPageShare, recentTabPageShareAll);
	}

	public static void vSaveRecentTabPageFriend(Context mContext, int mNumber) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt(recentTabPageFriend, mNumber).commit();
	}

	public static int getRecentTabPageFriend(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(recentTabPageFriend, recentTabPageFriendFollowing);
	}
}
