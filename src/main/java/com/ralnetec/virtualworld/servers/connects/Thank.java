/*
 * Records a thank for the target named by thankTypeId. It sends the account and password that
 * UserSigned returns for the Context plus that id, and returns the JSONObject from the class's
 * shared JsonParser.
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

public class Thank {

	private static JsonParser jsonParser = new JsonParser();

	public static JSONObject insert(Context mContext, String mThankTypeId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY.userAccount, UserSigned
				.getUserAccount(mContext)));
		params.add(new BasicNameValuePair(KEY.userPassword, UserSigned
				.getUserPassword(mContext)));
		// No check is made on the id, so an empty string is sent as it is.
		params.add(new BasicNameValuePair("thankTypeId", mThankTypeId));

		return jsonParser.getJSONFromUrl(API.thankInsert, params);
	}
}
