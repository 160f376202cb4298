/*
 * Wraps four question-and-answer endpoints: listing a user's entries by page, fetching one entry
 * by id, posting a question to a user, and saving an answer. Every call first adds the account and
 * password that UserSigned returns for the Context, then its own pairs. It returns the JSONObject
 * from the single JsonParser this class shares across calls.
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

public class AskAns {

	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject get(Context mContext, String mUserIdOfPage,
			int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// Here KEY.userId names the user whose page is being listed, not the caller, who is
		// identified by the credentials above.
		params.add(new BasicNameValuePair(KEY.userId, mUserIdOfPage));
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.askAnsGet, params);
	}

	public static JSONObject getOne(Context mContext, String aaId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(KEY.aaId, aaId));

		return jsonParser.getJSONFromUrl(API.askAnsGetOne, params);
	}

	public static JSONObject insert(Context mContext, String aaUserIdAnswer,
			String aaQuestion) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// The same KEY.userId key now carries the user expected to answer, so what the id means
		// depends on which endpoint receives it.
		params.add(new BasicNameValuePair(KEY.userId, aaUserIdAnswer));
		params.add(new BasicNameValuePair(KEY.aaQuestion, aaQuestion));

		return jsonParser.getJSONFromUrl(API.askAnsInsert, params);
	}

	public static JSONObject update(Context mContext, String aaId,
			String aaAnswer) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// update addresses an existing entry by its id and sends the answer text alongside it.
		params.add(new BasicNameValuePair(KEY.aaId, aaId));
		params.add(new BasicNameValuePair(KEY.aaAnswer, aaAnswer));

		return jsonParser.getJSONFromUrl(API.askAnsUpdate, params);
	}
}
