/*
 * Stand-in for the UMeng share SDK, which no registry serves: a share service with no share app
 * installed. open() shares nothing and reports onError to the listener, on the main thread, for
 * the first platform offered, with the reason "no share app installed". What the last opened share
 * carried is kept in {@link #lastOpened} (title, text, targetUrl, image, platforms).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    public static ShareAction lastOpened;
    public SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    public String title, text, targetUrl;
    public UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        lastOpened = this;
        if (listener == null) {
            return;
        }
        final UMShareListener target = listener;
        final SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(platform, new IllegalStateException("no share app installed"));
            }
        });
    }
}
