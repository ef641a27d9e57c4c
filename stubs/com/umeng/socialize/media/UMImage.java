/*
 * Stand-in for the UMeng share SDK, which no registry serves: the picture attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
