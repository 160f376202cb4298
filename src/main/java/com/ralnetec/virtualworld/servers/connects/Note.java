/*
 * Fetches notes by page and adds a new note. Both methods first send the account and password that
 * UserSigned returns for the Context, then a page or the note text. They return the JSONObject
 * from the class's shared JsonParser.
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

public class Note {

	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject get(Context mContext, int mPage) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// Integer.toString turns page 4 into "4"; no lower or upper bound is enforced.
		params.add(new BasicNameValuePair(KEY.page, Integer.toString(mPage)));

		return jsonParser.getJSONFromUrl(API.noteGet, params);
	}

	public static JSONObject insert(Context mContext, String mNoteText) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// The note text is passed as given, with no trimming or length check.
		params.add(new BasicNameValuePair(KEY.noteText, mNoteText));

		return jsonParser.getJSONFromUrl(API.noteInsert, params);
	}
}
