/*
 * Posts shares, searches them by type and keyword with paging, and fetches one share by id,
 * returning the JSONObject from the class's shared JsonParser. insert and getOne send the
 * UserSigned account and password. get sends only the user id from UserSigned, with no password.
 */
package com.ralnetec.virtualworld.servers.connects;

import android.content.Context;

import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Share {

	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject insert(Context mContext, String mShareType,
			String mShareText, String mShareURL, String mThreadTitle,
			String mThreadBody) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.shareType, mShareType));
		// The share key is the app's package name from AppUtils, not a caller value, so every
		// share posted from this app carries the same key.
		params.add(new BasicNameValuePair(KEY.shareKey, AppUtils
				.getAppPackage(mContext)));
		params.add(new BasicNameValuePair(KEY.shareText, mShareText));
		params.add(new BasicNameValuePair(KEY.shareURL, mShareURL));
		params.add(new BasicNameValuePair(KEY.threadTitle, mThreadTitle));
		// Thread title and body are always added, whatever the share type, and empty values pass
		// through unchanged.
		params.add(new BasicNameValuePair(KEY.threadBody, mThreadBody));

		return jsonParser.getJSONFromUrl(API.shareInsert, params);
	}

	public static JSONObject get(Context mContext, String mType,
			String mKeyword, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userId, UserSigned
				.getUserId(mContext)));
		params.add(new BasicNameValuePair(KEY.type, mType));
		// The keyword is sent as given; with page 2 the request carries "2" under KEY.page.
		params.add(new BasicNameValuePair(KEY.keyword, mKeyword));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.shareGet, params);
	}

	public static JSONObject getOne(Context mContext, String mShareId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// The share id uses a literal key rather than a KEY constant.
		params.add(new BasicNameValuePair("shareId", mShareId));

		return jsonParser.getJSONFromUrl(API.shareGetOne, params);
	}
}
