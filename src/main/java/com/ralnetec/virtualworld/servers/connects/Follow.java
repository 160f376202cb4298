/*
 * Adds or removes a follow by sending the UserSigned account and password plus a target user id,
 * and returns the JSONObject from the class's shared JsonParser.
 */
package com.ralnetec.virtualworld.servers.connects;

import android.content.Context;

import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.settings.UserSigned;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Follow {

	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Public, so other code can use the same field name this class sends.
	 */
	public static String followRequestId = "followRequestId";

	public static JSONObject insert(Context mContext) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// The target id is not a parameter but comes from DialogPage.getUserId. The caller must
		// make sure DialogPage reports the intended user for this Context before calling.
		params.add(new BasicNameValuePair(followRequestId, DialogPage
				.getUserId(mContext)));

		return jsonParser.getJSONFromUrl(API.followInsert, params);
	}

	public static JSONObject delete(Context mContext) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// delete builds the same list as insert and differs only in the endpoint, so both act on
		// the same DialogPage user.
		params.add(new BasicNameValuePair(followRequestId, DialogPage
				.getUserId(mContext)));

		return jsonParser.getJSONFromUrl(API.followDelete, params);
	}
}
