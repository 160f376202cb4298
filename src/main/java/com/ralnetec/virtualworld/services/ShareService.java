package com.ralnetec.virtualworld.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.settings.Settings;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a photo, GIF or audio share in the background. The share dialogs save the file path, text
 * and type with the static savers below, then start this service with no extras. Each start reads
 * the saved values, uploads the file, inserts the share, toasts the result and stops itself.
 */
public class ShareService extends Service {

	/**
	 * Share types, sent as they are to Share.insert. A GIF is shared as a photo.
	 */
	public static String shareTypePhoto = KEY.typePhoto;
	public static String shareTypeAudio = KEY.typeAudio;

	// Preference keys in Settings.clientData
	private static String shareFilePath = "shareFilePath";
	private static String shareText = "shareText";
	private static String shareType = "shareType";

	/**
	 * Passing null removes the key, so getFilePath then returns "".
	 */
	public static void vSaveFilePath(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		sp.edit().putString(shareFilePath, path).commit();
	}

	public static String getFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(shareFilePath, "");
	}

	public static void vSaveShareText(Context context, String text) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		sp.edit().putString(shareText, text).commit();
	}

	private static String getShareText(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(shareText, "");
	}

	public static void vSaveShareType(Context context, String type) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		sp.edit().putString(shareType, type).commit();
	}

	private static String getShareType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(shareType, shareTypePhoto);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Read now: a later share overwrites the saved values.
		final String path = getFilePath(this);
		final String text = getShareText(this);
		final String type = getShareType(this);
		ToastController.vToastShort(this, getString(type.equals(shareTypeAudio)
				? R.string.dialogMessageUploadingAudio : R.string.dialogMessageUploadingPhoto));

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = FileUploader.getURLFileUploaded(path, API.shareUpload);
				JSONObject jsonObject = null;
				if (!TextUtils.isStringNull(url)) {
					jsonObject = Share.insert(ShareService.this, type, text, url, "", "");
				}
				final JSONObject reply = jsonObject;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if (reply == null) {
								ToastController.vToastCannotConnectToServer(ShareService.this);
							} else if (Integer.parseInt(reply.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								ToastController.vToastShort(ShareService.this, getString(R.string.toastShareSuccess));
								// Shows the new post; the share list may never have been built.
								FragmentHomeShare.vRefresh();
							} else {
								ToastController.vToastShort(ShareService.this, reply.getString(KEY.tagQueryMessage));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stops only when the last started share has finished.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// A share lost with its process is not retried.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
