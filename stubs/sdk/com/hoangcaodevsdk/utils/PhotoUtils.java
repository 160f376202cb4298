// Working replacement of the app maker's SDK (photos), written from this app's calls.
package com.hoangcaodevsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

public class PhotoUtils {

    /**
     * The bitmap set on the view, as set: zoom and rotation live in the view's matrix, not in it.
     * Only reads the view, so it may run off the main thread.
     */
    public static Bitmap getOriginBitmapFromImageView(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /** Has the media scanner add the saved file to the gallery; a null path (nothing saved) is skipped. */
    public static void vUpdatePhotoToGallery(Context context, String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }
}
