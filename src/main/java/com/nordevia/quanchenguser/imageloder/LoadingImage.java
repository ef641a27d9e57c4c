/*
 * Loads images by URL into ImageViews asynchronously through the Universal Image Loader singleton,
 * using two shared option sets. Both sets cache in memory and on disk, scale exactly to the view,
 * decode as RGB_565 and use a fade-in displayer. Only `options` shows an error icon for empty URIs
 * and failed loads. The singleton must be initialised with a configuration before any method here
 * runs, or `displayImage` throws IllegalStateException.
 */
package com.nordevia.quanchenguser.imageloder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nordevia.quanchenguser.R;

//渐渐显示异步加载图片
public class LoadingImage {
    /**
     * Public and mutable, shared by LoadSingleImage and LoadImages. RGB_565 takes 2 bytes per
     * pixel and has no alpha. The fade-in duration of 0 ms makes the image appear at once.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.icon_error) // resource or drawable
            .showImageOnFail(R.mipmap.icon_error)  // resource or drawable
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(0))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Same as `options` but sets no error icon, so ad slots never show icon_error for an empty URI
     * or a failed load.
     */
    private static DisplayImageOptions adoptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(0))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * One loader instance serves every method in this class.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single listener instance is reused by every LoadSingleImage and LoadAdImage call.
     */
    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * 载入单张图片
     *
     * @param imageurl
     * @param imageView
     */
    public static void LoadSingleImage(String imageurl, ImageView imageView) {
        imageLoader.displayImage(imageurl, imageView, options,
                animateFirstListener);
    }
    /* 载入广告图片
    *@Param imageurl imageurl
    * imageview  imageView*/
    public static void LoadAdImage(String imageurl, ImageView imageView) {
        imageLoader.displayImage(imageurl,imageView,adoptions,animateFirstListener);
    }

    /**
     * 载入单张图片
     *
     * @param imageurl
     * @param imageView
     */
    public static void LoadImages(String imageurl, ImageView imageView) {
        // Unlike LoadSingleImage, this builds a new listener on each call instead of using
        // animateFirstListener. Its overrides add nothing beyond the base listener's behaviour.
        imageLoader.displayImage(imageurl, imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }
                });
    }
}
