package com.ralnetec.virtualworld.filedownloader;

import android.os.Environment;

import com.ralnetec.virtualworld.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * External storage checks for the audio downloader.
 */
public class StorageUtils {

	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the audio download folder if it is missing.
	 */
	public static void mkdir() throws IOException {
		File dir = new File(FileUtils.getPathAudioDownload());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
	}

	/**
	 * Bytes free for this app on external storage.
	 */
	public static long getAvailableStorage() {
		return new File(FileUtils.folderSystem).getUsableSpace();
	}
}
