package com.ralnetec.virtualworld.photos;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoProcess {

    /**
     * Return path of original photo or resized photo that wrote to SD Card
     *
     * @param activity        current activity
     * @param saveToFolderName  folderName which want to store photo
     * @param originPhotoPath original photo path want to resize
     * @return path of resized photo or original path if that is GIF file
     */
    public static String getPathPhotoProcessed(Activity activity, String saveToFolderName, String originPhotoPath) {

        String newPhotoPath = null;

        Log.e("PhotoProcess", "Photo type: " + FileUtils.getFileType(originPhotoPath));

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) { // If SD Card is available
            if (FileUtils.getFileType(originPhotoPath).equals("gif") ||
                    FileUtils.getFileType(originPhotoPath).endsWith("GIF")) {// If this is a gif file
                newPhotoPath = originPhotoPath; // just return original path to this file (gif)

            } else { // Not a gif file, we store as jpg file after process it

                File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName + "/" + "Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

                try {
                    FileOutputStream fos = new FileOutputStream(fileNew);
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = null;
                    bmOptions.inSampleSize = 2;//default resize
                    Double fileSize = getFileSize(originPhotoPath);
                    if (fileSize >= 5000) { // more than 5MB
                        bmOptions.inSampleSize = 12;
                    } else if (fileSize < 5000 && fileSize >= 4000) { // more than 4MB
                        bmOptions.inSampleSize = 10;

                    } else if (fileSize < 4000 && fileSize >= 3000) { // more than 3MB
                        bmOptions.inSampleSize = 8;

                    } else if (fileSize < 3000 && fileSize >= 2000) { // more than 2MB
                        bmOptions.inSampleSize = 6;

                    } else if (fileSize < 2000 && fileSize >= 1000) { // more than 1MB
                        bmOptions.inSampleSize = 4;

                    }
                    bitmap = BitmapFactory.decodeFile(originPhotoPath, bmOptions);
                    if (bitmap == null) { // not a picture the decoder can read: no empty file is left
                        fos.close();
                        fileNew.delete();
                        throw new IOException("Cannot decode " + originPhotoPath);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    newPhotoPath = "" + fileNew;

                    Log.i("PhotoProcess", "Origin file size: " + Double.toString(fileSize)
                            + " KB | Match resize: " + bmOptions.inSampleSize
                            + " | New file size: " + Double.toString(getFileSize(newPhotoPath)) + " KB");

                } catch (FileNotFoundException ex) {
                    ToastController.vToastErrorGeneral(activity);
                } catch (IOException ex) {
                    ToastController.vToastErrorGeneral(activity);
                }

            }

        } else {

            ToastController.vToastLong(
                    activity, activity.getString(R.string.toastErrorSDCard));

        }

        Log.e("PhotoProcess", "New photo path: " + newPhotoPath);

        return newPhotoPath;
    }

    /**
     * Return path of the bitmap written to SD Card as jpg file
     *
     * @param activity        current activity
     * @param saveToFolderName  folderName which want to store photo
     * @param bitmap photo want to store
     * @return path of stored photo, or null if it could not be written
     */
    public static String getPathBitmapProcessed(Activity activity, String saveToFolderName, Bitmap bitmap) {

        String newPhotoPath = null;

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) { // If SD Card is available

            File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName + "/" + "Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(fileNew);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                newPhotoPath = "" + fileNew;

            } catch (FileNotFoundException ex) {

            } catch (IOException ex) {

            }

        } else {

            ToastController.vToastLong(
                    activity, activity.getString(R.string.toastErrorSDCard));

        }

        return newPhotoPath;
    }

    /**
     * Return path of the bitmap written to SD Card as jpg file (quality 99)
     *
     * @param activity        current activity
     * @param saveToFolderName  folderName which want to store photo
     * @param bitmap photo want to store
     * @return path of stored photo, or null if it could not be written
     */
    public static String getPathBitmapProcessedForWallAvatar(Activity activity, String saveToFolderName, Bitmap bitmap) {

        String newPhotoPath = null;

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) { // If SD Card is available

            File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName + "/" + "Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(fileNew);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);
                fos.close();

                newPhotoPath = "" + fileNew;

            } catch (FileNotFoundException ex) {

            } catch (IOException ex) {

            }

        } else {

            ToastController.vToastLong(
                    activity, activity.getString(R.string.toastErrorSDCard));

        }

        return newPhotoPath;
    }

    /**
     * Get file size of file with its path
     *
     * @param filePath Path of photo file
     * @return File size in kilobyte (KB)
     */
    private static double getFileSize(String filePath) {
        File file = new File(filePath);
        double sizeInKB = 0;
        if (file.isFile()) { // if have a file
            sizeInKB = file.length() / 1024; // convert size from byte to KB
        }
        return sizeInKB;
    }

    public static Bitmap getThumbnailSquare(Activity activity,
                                            Bitmap originBitmap, int divideScreenWidth) {
        return ThumbnailUtils.extractThumbnail(originBitmap,
                Utils.getScreenWidth(activity) / divideScreenWidth,
                Utils.getScreenWidth(activity) / divideScreenWidth);
    }

    public static String getRealPhotoPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        boolean isRow = cursor.moveToFirst(); //if this row does not exist, it can't get path
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        System.out.println("idx = " + idx);
        String path = idx == -1 || !isRow ? new String("null") : cursor.getString(idx);
        cursor.close();
        return path;

    }

}
