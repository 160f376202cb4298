package com.ralnetec.virtualworld.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;

/**
 * Storage, screen and bitmap helpers. Every bitmap helper returns null for a null bitmap, since
 * callers pass BitmapFactory.decodeFile results straight in.
 */
public class Utils {

    /**
     * True if external storage is mounted writable and folderSystem/relativeFolder exists or could
     * be created. Callers write into that folder right after this check.
     */
    public static boolean isSDCardOK(String relativeFolder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = new File(FileUtils.folderSystem + "/" + relativeFolder);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Centre-crops to the profile cover frame: screen width by half the screen width.
     */
    public static Bitmap getBitmapUserCover(Bitmap bitmap, Activity activity) {
        if (bitmap == null) return null;
        int width = getScreenWidth(activity);
        return ThumbnailUtils.extractThumbnail(bitmap, width, width / 2);
    }

    /**
     * Square centre-crop masked to a circle, a third of the screen width across.
     */
    public static Bitmap getBitmapAvatarCircleProfile(Bitmap bitmap, Activity activity) {
        if (bitmap == null) return null;
        int size = getScreenWidth(activity) / 3;
        Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }

    /**
     * Square centre-crop thumbnail, a quarter of the screen width across.
     */
    public static Bitmap getBitmapAvatarSquare(Bitmap bitmap, Activity activity) {
        if (bitmap == null) return null;
        int size = getScreenWidth(activity) / 4;
        return ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /**
     * Scales to the screen width, keeping the aspect ratio.
     */
    public static Bitmap getBitmapMatchScreen(Bitmap bitmap, Activity activity) {
        if (bitmap == null) return null;
        int width = getScreenWidth(activity);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
