/*
 * Sends messages and manages message lists. Each method starts with the account and password
 * UserSigned returns for the Context, adds its own pairs, and returns the JSONObject from one
 * JsonParser shared by the class. messageSend and messageGet address a conversation through the
 * messageToUserId key. listGet pages through lists by type, and listDelete removes one list entry
 * by id.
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

public class Message {

	private static JsonParser jsonParser = new JsonParser();

	/**
	 * These key names are public and non-final, so reassigning one changes the field name that
	 * every later request sends.
	 */
	public static String messageToUserId = "messageToUserId";
	public static String messageFromUserId = "messageFromUserId";

	public static JSONObject messageSend(Context mContext,
			String mMessageToUserId, String mMessageType,
			String mMessageText, String mMessageURL) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(messageToUserId, mMessageToUserId));
		params.add(new BasicNameValuePair(KEY.messageType, mMessageType));
		params.add(new BasicNameValuePair(KEY.messageText, mMessageText));
		// Type, text and URL are added without any check, so empty strings are sent as they are.
		params.add(new BasicNameValuePair(KEY.messageURL, mMessageURL));

		return jsonParser.getJSONFromUrl(
				API.messageInsert, params);
	}

	public static JSONObject messageGet(Context mContext,
			String mMessageToUserId, String allORnew) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(messageToUserId, mMessageToUserId));
		// The caller's allORnew string is forwarded unchanged under the messageRead key; its value
		// is not validated here.
		params.add(new BasicNameValuePair("messageRead", allORnew));

		return jsonParser.getJSONFromUrl(API.messageGet,
				params);
	}

	public static JSONObject listGet(Context mContext, String mType,
			int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.type, mType));
		// The page is turned into text, so page 1 is sent as "1".
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.messageListGet,
				params);
	}

	public static JSONObject listDelete(Context mContext, String msgListId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// Only this list entry id says what to remove; it uses a literal key rather than a KEY
		// constant.
		params.add(new BasicNameValuePair("msgListId", msgListId));

		return jsonParser.getJSONFromUrl(API.messageListDelete,
				params);
	}
}
