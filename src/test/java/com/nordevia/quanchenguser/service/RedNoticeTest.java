/*
 * Runs HXIMService, which the app starts at launch, under Robolectric and feeds it IM messages
 * through EMChatManager.deliverMessage. A red-packet message with a nickname becomes a
 * notification whose id is its red_id; it also makes an open RedListActivity reload. Tapping the
 * notification opens the list when that is the top task; otherwise it opens LinkPageActivity,
 * which leads on to MainActivity. Each test gets a service built in startService and destroyed in
 * stopService.
 */
package com.nordevia.quanchenguser.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.LinkPageActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.activity.RedListActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A red-packet message from the IM server becomes a notification that opens the red-packet list. */
public class RedNoticeTest extends JobTestBase {
    private Application app;
    private NotificationManager nm;
    private ServiceController<HXIMService> service;

    /** The service the app started at launch, run as the system runs it. */
    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the service intent recorded when the app launched; the class check fails early if
        // launch stops starting HXIMService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HXIMService.class.getName(), started.getComponent().getClassName());
        // The service is built from that same intent and given one start command (flags 0, startId
        // 1), so it runs as the system would run it.
        service = Robolectric.buildService(HXIMService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Attributes come in key, value pairs, as in deliver("red_id", "7", "nickname", "老王"); an odd
     * count would make attributes[i + 1] throw.
     */
    private static void deliver(String... attributes) {
        EMMessage message = new EMMessage("红包");
        for (int i = 0; i < attributes.length; i += 2) {
            message.setAttribute(attributes[i], attributes[i + 1]);
        }
        // Listeners run on this thread; idling afterwards runs whatever they posted to the main
        // thread.
        EMClient.getInstance().chatManager().deliverMessage(message);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the notification: its content intent reaches NotificationReceiver. */
    private Intent tap(Notification n) throws Exception {
        // Clears earlier starts, so the intent read below can only come from this tap.
        shadowOf(app).clearNextStartedActivities();
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The tap is handled by a receiver, not an activity, and starting an activity from there
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void acksOnTheSdkThread_showTheirToast() throws Exception {
        // Reads the service's private listener so its ack callbacks can be called directly.
        EMMessageListener listener = ReflectionHelpers.getField(service.get(), "msgListener");
        List<EMMessage> acked = Collections.singletonList(new EMMessage("红包"));
        Throwable[] thrown = new Throwable[1];
        // Calls the callbacks from a plain thread, as the SDK would. An exception thrown there
        // would not fail the test by itself, so it is caught and checked below.
        Thread sdk = new Thread(() -> {
            try {
                listener.onMessageReadAckReceived(acked);
                listener.onMessageDeliveryAckReceived(acked);
                listener.onMessageChanged(acked.get(0), null);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        sdk.start();
        sdk.join();
        assertNull(thrown[0]);
        // The toasts are posted to the main thread and appear only after idling: three of them,
        // one per callback, the last from onMessageChanged.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("onMessageChanged", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appRunning_noticeReloadsOpenListAndTapOpensList() throws Exception {
        loggedIn();
        final RedListActivity list = Robolectric.buildActivity(RedListActivity.class).setup().get();
        waitText(list, "老街徽菜馆");
        // Opens packet 1 on the server without the list knowing, so its first row can only turn to
        // 已领取 if the list reloads after the notice.
        me("red/open_red", "red_id", "1", "area_id", "0");

        deliver("red_id", "7", "nickname", "老王");
        // The notification's id is the red_id from the message, 7 here.
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("红包来了", n.tickerText.toString());
        assertEquals("有新的红包", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("老王创造了一个红包", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(rv.getChildAt(0)).startsWith("已领取\n"));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, RedListActivity.class);
        // Makes RedListActivity the top task, so a tap on the notification must reopen the list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals(RedListActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void appNotRunning_tapLaunchesAppOnFriendsTabWithList_messageWithoutNicknameIgnored() throws Exception {
        deliver("red_id", "8");
        // A message without a nickname posts no notification at all.
        assertEquals(0, shadowOf(nm).size());

        MyRequestQueue.token.edit().putBoolean("isFirst", false).commit();
        deliver("red_id", "8", "nickname", "小红");
        Intent launch = tap(shadowOf(nm).getNotification(8));
        assertEquals(LinkPageActivity.class.getName(), launch.getComponent().getClassName());
        // The red_id travels to LinkPageActivity in the "mengmeng" bundle extra.
        assertEquals("8", launch.getBundleExtra("mengmeng").getString("red_id"));

        LinkPageActivity link = Robolectric.buildActivity(LinkPageActivity.class, launch).setup().get();
        Intent toMain = shadowOf(link).getNextStartedActivity();
        // MainActivity is built from the intent LinkPageActivity started, so the red_id path is
        // followed across both screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The location permission request is started first; the list once the version check has answered.
        waitUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && RedListActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The test expects MainActivity to land on the friends tab, tabitem3.
        assertTrue(main.findViewById(R.id.tabitem3).isSelected());
    }
}
