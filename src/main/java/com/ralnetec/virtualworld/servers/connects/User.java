package com.ralnetec.virtualworld.servers.connects;

import android.content.Context;

import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.settings.UserSigned;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Account and people calls. Methods that take a Context send the signed-in account and password
 * first, then their own fields; signIn and checkInfo send only what they are given.
 */
public class User {

	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Result "1" with the user, unread counts and app version; "0" wrong password, "-1" unknown
	 * account, "-2" with a message. lat/lon are kept by the server for the nearby lists.
	 */
	public static JSONObject signIn(String mAccount, String mPassword,
			String mLatitude, String mLongitude, String mGCMId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, mAccount));
		params.add(new BasicNameValuePair(KEY.userPassword, mPassword));
		params.add(new BasicNameValuePair(KEY.userLatitude, mLatitude));
		params.add(new BasicNameValuePair(KEY.userLongitude, mLongitude));
		params.add(new BasicNameValuePair(KEY.userGCMId, mGCMId));

		return jsonParser.getJSONFromUrl(API.userSignIn, params);
	}

	public static JSONObject signOut(Context mContext) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));

		return jsonParser.getJSONFromUrl(API.userSignOut, params);
	}

	/**
	 * Result "1" means the account name is still free.
	 */
	public static JSONObject checkInfo(String mAccount) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, mAccount));

		return jsonParser.getJSONFromUrl(API.userCheck, params);
	}

	/**
	 * Creates the account. Cover and avatar are the URLs returned by FileUploader, or empty.
	 */
	public static JSONObject signUp(Context mContext, String mAccount,
			String mPassword, String mName, String mCover, String mAvatar,
			String mLatitude, String mLongitude, String mEmail,
			String mGender, String mBirthdayDate, String mBirthdayMonth,
			String mBirthdayYear, String mLanguage, String mAddress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, mAccount));
		params.add(new BasicNameValuePair(KEY.userPassword, mPassword));
		params.add(new BasicNameValuePair(KEY.userName, mName));
		params.add(new BasicNameValuePair(KEY.userCover, mCover));
		params.add(new BasicNameValuePair(KEY.userAvatar, mAvatar));
		params.add(new BasicNameValuePair(KEY.userLatitude, mLatitude));
		params.add(new BasicNameValuePair(KEY.userLongitude, mLongitude));
		params.add(new BasicNameValuePair(KEY.userEmail, mEmail));
		params.add(new BasicNameValuePair(KEY.userGender, mGender));
		params.add(new BasicNameValuePair(KEY.userBirthdayDate, mBirthdayDate));
		params.add(new BasicNameValuePair(KEY.userBirthdayMonth, mBirthdayMonth));
		params.add(new BasicNameValuePair(KEY.userBirthdayYear, mBirthdayYear));
		params.add(new BasicNameValuePair(KEY.userLanguage, mLanguage));
		params.add(new BasicNameValuePair(KEY.userAddress, mAddress));

		return jsonParser.getJSONFromUrl(API.userSignUp, params);
	}

	/**
	 * An empty cover or avatar leaves the stored one as it is.
	 */
	public static JSONObject updateInfo(Context mContext, String mName,
			String mCover, String mAvatar, String mEmail, String mGender,
			String mBirthdayDate, String mBirthdayMonth, String mBirthdayYear,
			String mAddress) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userName, mName));
		params.add(new BasicNameValuePair(KEY.userCover, mCover));
		params.add(new BasicNameValuePair(KEY.userAvatar, mAvatar));
		params.add(new BasicNameValuePair(KEY.userEmail, mEmail));
		params.add(new BasicNameValuePair(KEY.userGender, mGender));
		params.add(new BasicNameValuePair(KEY.userBirthdayDate, mBirthdayDate));
		params.add(new BasicNameValuePair(KEY.userBirthdayMonth, mBirthdayMonth));
		params.add(new BasicNameValuePair(KEY.userBirthdayYear, mBirthdayYear));
		params.add(new BasicNameValuePair(KEY.userAddress, mAddress));

		return jsonParser.getJSONFromUrl(API.userUpdateInfo, params);
	}

	public static JSONObject changeLanguage(Context mContext, String mLanguage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userLanguage, mLanguage));

		return jsonParser.getJSONFromUrl(API.userChangeLanguage, params);
	}

	/**
	 * The stored password is sent as the old one, the new one under KEY.userPasswordNew.
	 */
	public static JSONObject changePassword(Context mContext, String mNewPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userPasswordNew, mNewPassword));

		return jsonParser.getJSONFromUrl(API.userChangePassword, params);
	}

	/**
	 * People lists seen by the signed-in user: suggest, nearby, male, female, search (by mKeyword),
	 * following, followers. mPage is sent as a decimal string.
	 */
	public static JSONObject get(Context mContext, String mType,
			String mKeyword, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.type, mType));
		params.add(new BasicNameValuePair(KEY.keyword, mKeyword));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.userGet, params);
	}

	/**
	 * Shares of the page owner mUserIdOfPage (sent under KEY.userId) by type, plus whether the
	 * signed-in user follows the owner.
	 */
	public static JSONObject getPageHome(Context mContext,
			String mUserIdOfPage, String mType, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userId, mUserIdOfPage));
		params.add(new BasicNameValuePair(KEY.type, mType));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.userGetPageHome, params);
	}

	/**
	 * Users the page owner follows, or its followers, by mType.
	 */
	public static JSONObject getPageFriend(Context mContext,
			String mUserIdOfPage, String mType, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userId, mUserIdOfPage));
		params.add(new BasicNameValuePair(KEY.type, mType));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.userGetPageFriend, params);
	}

	/**
	 * Profile lines of the page owner, under "infos".
	 */
	public static JSONObject getPageInfo(Context mContext, String mUserIdOfPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.userId, mUserIdOfPage));

		return jsonParser.getJSONFromUrl(API.userGetPageInfo, params);
	}
}
