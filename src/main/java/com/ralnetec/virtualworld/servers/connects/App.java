/*
 * Builds request parameters for two app endpoints and passes them to the class's shared
 * JsonParser, returning its JSONObject. get sends the account and password that UserSigned returns
 * for the Context, then a type and a page, while update sends only the app id and no credentials.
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

public class App {

	/**
	 * One parser instance is shared by both static methods of this class.
	 */
	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject get(Context mContext, String mAppType, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.type, mAppType));
		// The page number travels as text, so page 2 is sent as "2"; no range check is made here.
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.appGet, params);
	}

	public static JSONObject update(Context mContext, String mAppId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.appId, mAppId));

		return jsonParser.getJSONFromUrl(API.appUpdate, params);
	}
}
