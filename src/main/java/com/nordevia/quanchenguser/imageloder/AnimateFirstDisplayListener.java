/*
 * An image loading listener that fades an image in over 500 ms the first time its URI finishes
 * loading, and shows it without animation after that.
 */
package com.nordevia.quanchenguser.imageloder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

//图片第一次显示时渐渐显示，之后直接显示
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * URIs already shown once, shared by every instance for the life of the process.
     */
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Set.add returns false for a URI already present, so only the first successful load of
        // each URI animates; a null bitmap leaves the URI unrecorded.
        if (loadedImage != null && displayedImages.add(imageUri)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
