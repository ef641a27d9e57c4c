/*
 * A background service that registers a Hyphenate chat message listener. Each incoming normal or
 * command message carrying red_id and nickname attributes becomes an "updatered" broadcast plus a
 * status-bar notification. onCreate gets the NotificationManager and the base receiver intent
 * before registering. onStartCommand registers again, first removing the earlier listener so one
 * listener stays registered, and onDestroy removes it. Read acks, delivery acks and message
 * changes only show a toast on the main thread. Binding returns a LocalBinder whose getService
 * hands back the service itself.
 */
package com.nordevia.quanchenguser.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nordevia.quanchenguser.R;

import java.util.List;

/**
 * 用于实时接收环信的通知
 */
public class HXIMService extends Service {
    /**
     * Holds the listener registered last, so it can be removed on re-registration and destroy.
     */
    private EMMessageListener msgListener;//环信的监听
    private int Notification_ID_BASE =110;
    /**
     * Overwritten by each setNotification call.
     */
    private Notification baseNF;
    NotificationManager nm;
    Intent intent;
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        IBinder myIBinder = null;
        if (myIBinder == null) {
            myIBinder =new LocalBinder();
        }
        // A new LocalBinder is created on every bind call.
        return myIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A tap on a notification broadcasts this intent to NotificationReceiver, which picks the
        // screen. setNotification gives each red packet its own PendingIntent on it, carrying its
        // red_id.
        intent = new Intent(this, NotificationReceiver.class);
        // Registered here, and again on every start command.
        initListener();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除消息监听
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the listener; the return value is the base Service default.
        initListener();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initListener() {
        //先移除旧的监听，避免重复注册
        if (msgListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        }
        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> list) {
                // If either attribute is missing, getStringAttribute throws and the message is
                // skipped, with no broadcast and no notification.
                for(int i=0;i<list.size();i++){
                    EMMessage message = list.get(i);
                    try {
                        String red_id = message.getStringAttribute("red_id");
                        String nickname = message.getStringAttribute("nickname");
                        // The broadcast carries no extras; receivers only learn that red packets
                        // changed.
                        Intent intent=new Intent("com.nordevia.quanchenguser.updatered");
                        sendBroadcast(intent);
                        setNotification(red_id,"红包来了","有新的红包",nickname+"创造了一个红包");
                    } catch (HyphenateException e) {
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(final List<EMMessage> list) {
                // Command messages are handled exactly like normal ones.
                for(int i=0;i<list.size();i++){
                    EMMessage message = list.get(i);
                    try {
                        String red_id = message.getStringAttribute("red_id");
                        String nickname = message.getStringAttribute("nickname");
                        Intent intent=new Intent("com.nordevia.quanchenguser.updatered");
                        sendBroadcast(intent);
                        setNotification(red_id,"红包来了","有新的红包",nickname+"创造了一个红包");
                    } catch (HyphenateException e) {
                    }
                }
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> list) {
                // Goes through toast() because this callback does not run on the main thread.
                toast("onMessageReadAckReceived");
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> list) {
                toast("onMessageDeliveryAckReceived");
            }

            @Override
            public void onMessageChanged(EMMessage emMessage, Object o) {
                toast("onMessageChanged");
            }
        };
        //监听消息通道
        EMClient.getInstance().chatManager().addMessageListener(msgListener);


    }
    /**
     * Shows the toast on the main thread; the chat library calls the listener on its own thread,
     * which has no message loop.
     */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HXIMService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotification(String id,String title,String contentTitle,String contentText) {
        // The title argument becomes only the ticker.
        baseNF = new Notification.Builder(this).setContentTitle(contentTitle).setContentText(contentText)
                .setTicker(title).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.mipmap.logo).build();
        // Fallback when red_id is not an integer. A red_id of "57" gives id 57, while "abc" or
        // null gives 100.
        int notificationId = 100;
        try {
            notificationId = Integer.parseInt(id);
        }catch (Exception e){

        }
        // The id is also the request code, so each red packet's tap hands over its own red_id.
        baseNF.contentIntent = PendingIntent.getBroadcast(this, notificationId, new Intent(intent).putExtra("red_id", id),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Posting with an id already shown replaces that notification. Because the request code
        // matches too, FLAG_UPDATE_CURRENT overwrites its red_id, so non-numeric ids all share
        // slot 100. Copying intent keeps the shared base free of extras.
        nm.notify(notificationId, baseNF);
    }

    //其中包含Service,通过getService()方法，在客户端就可以直接拿到该对象的引用。
    //注意的是要在客户端Cient中对ServiceConnection进行实现，获取该对象
    public class LocalBinder extends Binder {
        String stringToSend = "I'm the test String";

        /**
         * Package-private, so only clients in this package can reach the service through the
         * binder.
         */
        HXIMService getService() {
            return HXIMService.this;
        }
    }
}
