/*
 * Downloads an APK from the intent's URL to external storage using xUtils HttpUtils. If
 * MainActivity.isSignedLikeThisApp accepts the file, the service opens the system installer; if
 * not, it deletes the file and shows a toast. Every finished path calls stopSelf with the start id
 * of its own request, so an earlier download that completes does not stop the service while a
 * later start is still running.
 */
package com.nordevia.quanchenguser.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.activity.MainActivity;

import java.io.File;

/**
 * 后台下载新版本并安装。Started with the extra "url"; downloads like MainActivity.download (same
 * file name, same check that the file is this app signed alike), then stops itself.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent and a missing "url" extra both lead to an immediate stop with no download.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Writing the file needs external storage mounted; without it the service shows a toast
        // and stops before any request.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toastNeeded("没有找到sdcard!");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The path is the same on every run, so all downloads target this one file.
        String target = Environment.getExternalStorageDirectory() + "/nordevia.apk";
        new HttpUtils().download(url, target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File apk = responseInfo.result;
                // The installer opens only when the check passes; a file that fails it is deleted,
                // so nothing unchecked stays at this path.
                if (MainActivity.isSignedLikeThisApp(UpdateService.this, apk)) {
                    // 自动安装
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK is required because a Service has no activity task to start the
                    // installer in.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(Uri.fromFile(apk),
                            "application/vnd.android.package-archive");
                    startActivity(install);
                } else {
                    if (apk != null) {
                        apk.delete();
                    }
                    ToastUtil.toastNeeded("下载失败!");
                }
                // Both branches of the success callback end here, and onFailure also stops, so
                // each request releases its start id once it finishes.
                stopSelf(startId);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.toastNeeded("下载失败!");
                stopSelf(startId);
            }
        });
        // Returns at once while the download runs asynchronously; NOT_STICKY keeps the system from
        // restarting the service with a null intent after it is killed.
        return START_NOT_STICKY;
    }
}
