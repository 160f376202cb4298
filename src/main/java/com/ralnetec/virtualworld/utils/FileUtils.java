/*
 * Builds paths under the external storage root from fixed folder names and recursively deletes the
 * app's cache folder. The folder fields are public, mutable statics shared by all callers, so
 * changing one changes every path built from it afterwards.
 */
package com.ralnetec.virtualworld.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Read once at class initialisation.
     */
    public static String folderSystem = Environment.getExternalStorageDirectory().getPath();
    public static String folderMain = "HDVirtualWorld";
    public static String folderSavePhotos = "HDVirtualWorldPhotos";
    public static String folderSettings = "Settings";
    public static String folderBgMessage = "ChatWallpaper";
    public static String folderAudioUpload = "AudioUpload";
    public static String folderAudioDownload = "AudioDownload";
    public static String folderCache = "Cache";


    /**
     *  Hàm lấy extension của file
     * @param strPathFile Đường dẫn file
     * @return String loại đuôi file
     */
    public static final String getFileType(String strPathFile) {
        File objFile = new File(strPathFile);
        String strFileName = objFile.getName();
        // Takes the text after the last dot; without a dot lastIndexOf gives -1, so "a.mp3" gives
        // "mp3" but "notes" gives "notes".
        return strFileName.substring(strFileName.lastIndexOf(".") + 1, strFileName.length());
    }

    public static String getPathAudioDownload() {
        // The trailing slash lets callers append a file name directly.
        return folderSystem + "/" + folderMain + "/" + folderAudioDownload + "/";
    }


    public static void vDeleteFolderCache() {
        deleteDirectory(new File(folderSystem + "/" + folderMain + "/" + folderCache));
    }


    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        // Runs after the contents are removed, because a non-empty directory cannot be deleted.
        return (path.delete());
    }

}
