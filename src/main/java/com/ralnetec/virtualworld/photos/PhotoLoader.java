package com.ralnetec.virtualworld.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.utils.Utils;

/**
 * Loads remote images (full URLs, "" for none) into views with Universal Image Loader. Nothing else
 * initialises the loader, so every method here does it on first use.
 */
public class PhotoLoader {

    /**
     * Full bitmap cached in memory and on disk; also used directly with ImageLoader.loadImage.
     */
    public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Round avatar for list rows.
     */
    public static void loadAvatarCircle(String url, ImageView imageView, Activity mActivity) {
        vDisplay(url, imageView, mActivity, R.drawable.ic_launcher, new CircleBitmapDisplayer());
    }

    /**
     * Large round avatar, drawn like Utils.getBitmapAvatarCircleProfile.
     */
    public static void loadAvatarCircleProfile(String url, ImageView imageView, final Activity mActivity) {
        vDisplay(url, imageView, mActivity, R.drawable.ic_launcher, new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(Utils.getBitmapAvatarCircleProfile(bitmap, mActivity));
            }
        });
    }

    /**
     * Profile cover, cropped like Utils.getBitmapUserCover. No cover leaves the frame empty.
     */
    public static void loadPhotoCover(String url, ImageView imageView, final Activity mActivity) {
        vDisplay(url, imageView, mActivity, 0, new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                imageAware.setImageBitmap(Utils.getBitmapUserCover(bitmap, mActivity));
            }
        });
    }

    /**
     * Shared photo as it is.
     */
    public static void loadPhoto(String url, ImageView imageView, Activity mActivity) {
        vDisplay(url, imageView, mActivity, R.drawable.ic_photo_corrupt, null);
    }

    /**
     * failImage is shown for an empty URL or a failed load; 0 shows nothing.
     */
    private static void vDisplay(String url, ImageView imageView, Context context, int failImage,
                                 BitmapDisplayer displayer) {
        vInit(context);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cloneFrom(displayImageOptions)
                .showImageForEmptyUri(failImage)
                .showImageOnFail(failImage);
        if (displayer != null) builder.displayer(displayer);
        ImageLoader.getInstance().displayImage(url, imageView, builder.build());
    }

    private static synchronized void vInit(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(displayImageOptions)
                    .build());
        }
    }
}
