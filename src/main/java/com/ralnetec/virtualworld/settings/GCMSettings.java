/*
 * Saves and reads one string under the GCMId key in the preferences file named by
 * Settings.clientData. This is a separate file from the one where UserSigned keeps its own
 * userGCMId entry.
 */
package com.ralnetec.virtualworld.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GCMSettings {

	private static String GCMId = "GCMId";

	public static void vSaveGCMId(Context context, String regGCMId) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(GCMId, regGCMId);
		editor.commit();
	}

	public static String getGCMId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		// Returns an empty string until vSaveGCMId has run, or after it saved null, because
		// putting null removes the key.
		return sp.getString(GCMId, "");
	}

}
