/*
 * Reads and adds comments keyed by a comment type id, returning the JSONObject from the class's
 * shared JsonParser. get sends only the type id, with no credentials. insert adds the UserSigned
 * account and password before the id and the text.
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

public class Comment {

	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Both methods use this one key, so the read and the insert send the same field name for the
	 * type id.
	 */
	private static String commentTypeId = "commentTypeId";

	public static JSONObject get(Context mContext, String mCommentTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(commentTypeId, mCommentTypeId));

		return jsonParser.getJSONFromUrl(API.commentGet, params);
	}

	public static JSONObject insert(Context mContext, String mCommentTypeId,
			String mCommentText) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		params.add(new BasicNameValuePair(commentTypeId, mCommentTypeId));
		// The text key is a literal here rather than a KEY constant.
		params.add(new BasicNameValuePair("commentText", mCommentText));

		return jsonParser
				.getJSONFromUrl(API.commentInsert, params);
	}
}
