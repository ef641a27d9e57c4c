/*
 * Handles the broadcast fired by tapping a red packet notification and opens a screen based on how
 * the app is running. getAppSatus looks at up to 20 running tasks and returns 1 if the first
 * task's top activity belongs to the package, 2 if another listed task's does, and 3 otherwise.
 * For 1 and 2 it starts RedListActivity in a new task. For 3 it starts the package's launch
 * intent, forwarding the notification's red_id. isAppOnForeground is a separate process-based
 * check that reports whether the package's process is in the foreground.
 */
package com.nordevia.quanchenguser.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordevia.quanchenguser.activity.RedListActivity;

import java.util.Iterator;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is written out here and passed to the task check.
        int appStatus = getAppSatus(context,"com.nordevia.quanchenguser");
        //获取Activity的状态，1是在前台，2是在后台，3是未启动
        switch (appStatus){
            // Cases 1 and 2 start the same screen; only case 3 forwards the red_id.
            case 1:
                Intent detailIntent = new Intent(context, RedListActivity.class);
                // NEW_TASK is needed because a receiver's context is not an Activity.
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent);
                break;
            case 2:
                Intent detailIntent2 = new Intent(context, RedListActivity.class);
                detailIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent2);
                break;
            case 3:
                //如果app处于未启动状态，重新启动app
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.nordevia.quanchenguser");
                // RESET_TASK_IF_NEEDED, together with NEW_TASK, brings up the app's task from its
                // launcher entry.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Bundle bundle = new Bundle();
                // The launch intent carries a Bundle under "mengmeng" with the notification's red_id.
                bundle.putString("red_id", intent.getStringExtra("red_id"));
                launchIntent.putExtra("mengmeng", bundle);
                context.startActivity(launchIntent);
                break;
        }
    }
    /**
     * 检测下程序是不是在前台运行
     *
     * @param context
     * @return
     */
    public boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        boolean isActivityFound = false;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // With no process list, the answer is false.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActivityFound = true;
                break;
            }
        }
        return isActivityFound;
    }
    /**
     * 获取一个应用程序的状态
     *
     * @param context
     * @param pageName
     * @return 1：前台；2：后台；3：未启动
     */
    public int getAppSatus(Context context, String pageName) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);

        // 判断程序是否在栈顶
        if (!list.isEmpty() && list.get(0).topActivity.getPackageName().equals(pageName)) {
            return 1;
        } else {
            // 判断程序是否在栈里
            for (ActivityManager.RunningTaskInfo info : list) {
                // Also re-checks the first task, which already failed the test above.
                if (info.topActivity.getPackageName().equals(pageName)) {
                    return 2;
                }
            }
            // 栈里找不到，返回3
            return 3;
        }
    }
}
