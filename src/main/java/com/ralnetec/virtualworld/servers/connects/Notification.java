/*
 * Pages through notifications and deletes one by id. Each request carries the account and password
 * UserSigned returns for the Context and returns the JSONObject from this class's shared
 * JsonParser.
 */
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

public class Notification {

	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject get(Context mContext, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// Pages are encoded the same way as in the other paged calls, so page 0 becomes "0".
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.notificationGet, params);
	}

	public static JSONObject delete(Context mContext, String mNotificationId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// Deletion names only the notification id, under a literal key, while the credentials
		// above identify the caller.
		params.add(new BasicNameValuePair("notificationId", mNotificationId));

		return jsonParser.getJSONFromUrl(API.notificationDelete, params);
	}
}
