/*
 * Opens screens directly by building their activities and checks what each does: a friends list
 * grouped by initial letter, an empty red-envelope income list with a pull that fails offline, a
 * date picker screen that posts a notification and prints chat messages, and an old pay page with
 * its checkboxes. Chat messages are built by message() and fed through the chat SDK's
 * deliverMessage, and the main looper is idled so work posted to the main thread runs before the
 * text is read.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.oldPayPageActivity;
import com.nordevia.quanchenguser.service.NotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing opens, each opened directly, do what their code does. */
public class UnlinkedScreensTest extends JobTestBase {

    @Test
    public void friendsListsMyFriendsByLetter_tapOpensDetails_plusOpensRequests() throws Exception {
        loggedIn();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        waitText(friends, "小红");
        ListView list = find(friends.findViewById(R.id.groupListView), ListView.class);
        // Rows alternate letter headers and names, so index 1 is 老王 and index 3 is 小红.
        assertEquals("L\n老王\nX\n小红\n", texts(list));

        // Tapping 小红 must start FriendInfoActivity with that friend's id, "2".
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent info = shadowOf(friends).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2", info.getStringExtra("id"));
        click(friends, R.id.friends_add);
        next(friends, FriendAddActivity.class);
    }

    @Test
    public void redIncomeShowsItsTitleAndEmptyList() {
        Activity income = Robolectric.buildActivity(RedIncomeListActivity.class).setup().get();
        // The whole window holds only the title text, and the list has no rows.
        assertEquals("红包收益\n", texts(income.getWindow().getDecorView()));
        assertEquals(0, ((ListView) income.findViewById(R.id.list_view_income)).getCount());
        click(income, R.id.goback);
        assertTrue(income.isFinishing());
    }

    @Test
    public void datePickerPostsTestNotification_andPrintsImMessagesWhileOpen() throws Exception {
        ActivityController<DatePickerActivity> c = Robolectric.buildActivity(DatePickerActivity.class).setup();
        DatePickerActivity screen = c.get();
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        click(screen, R.id.textView34);
        // 110 is the notification id the screen posts under; its content intent must target
        // NotificationReceiver.
        Notification n = shadowOf(nm).getNotification(110);
        assertEquals("红包来了", n.tickerText.toString());
        assertEquals("一瞧全城送红包了", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快抢啊", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        EMClient.getInstance().chatManager().deliverMessage(message("红包"));
        // Runs what the SDK callback posted to the main thread before the text is read.
        ShadowLooper.idleMainLooper();
        // The body followed by each attribute value from message(), one per line, in the order
        // they were set.
        String shown = "收到消息红包------\n7\n老王\na.png\n老街徽菜馆\nl.png\n10:00\n";
        assertEquals(shown, ((TextView) screen.findViewById(R.id.textView34)).getText().toString());
        // The second message, delivered after destroy, must leave the text as it was.
        c.destroy();
        EMClient.getInstance().chatManager().deliverMessage(message("又一个"));
        assertEquals(shown, ((TextView) screen.findViewById(R.id.textView34)).getText().toString());
    }

    @Test
    public void datePickerPrintsMessageTheSdkDeliversOnItsOwnThread() throws Exception {
        ActivityController<DatePickerActivity> c = Robolectric.buildActivity(DatePickerActivity.class).setup();
        // A one-slot array lets the lambda hand a throwable back, since a lambda can only capture
        // effectively final locals.
        Throwable[] thrown = new Throwable[1];
        Thread sdk = new Thread(() -> {
            try {
                EMClient.getInstance().chatManager().deliverMessage(message("红包"));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        sdk.start();
        // join makes sure delivery has ended, so any throw is recorded; the screen is then
        // destroyed before the looper runs, yet the print posted earlier must still appear.
        sdk.join();
        c.destroy();
        assertNull(thrown[0]);
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) c.get().findViewById(R.id.textView34)).getText().toString().startsWith("收到消息红包"));
    }

    @Test
    public void redIncomePullOffline_spinnerStopsWithToast() {
        Activity income = Robolectric.buildActivity(RedIncomeListActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) income.findViewById(R.id.swipeRefreshLayout);
        offline();
        // Set refreshing first so the later check proves the refresh handler stopped it; the
        // listener is private in SwipeRefreshLayout, so it is read by reflection and called as a
        // pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Advances the main looper's clock by 1.8 seconds so delayed work from the failed refresh
        // runs.
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        assertFalse(swipe.isRefreshing());
        assertEquals(income.getString(R.string.networktital), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Attributes come from key/value pairs: i steps by 2, so the 12 strings give keys at 0, 2, …,
     * 10 with each value right after, six attributes in all.
     */
    private static EMMessage message(String body) {
        EMMessage m = new EMMessage(body);
        String[] values = {"red_id", "7", "nickname", "老王", "avatar", "a.png", "store_name", "老街徽菜馆",
                "logo_img", "l.png", "red_time", "10:00"};
        for (int i = 0; i < values.length; i += 2) {
            m.setAttribute(values[i], values[i + 1]);
        }
        return m;
    }

    @Test
    public void oldPayPageTogglesBalance_andWechatAlipayExcludeEachOther() {
        oldPayPageActivity pay = Robolectric.buildActivity(oldPayPageActivity.class).setup().get();
        CheckBox balance = (CheckBox) pay.findViewById(R.id.balance_checkbox);
        CheckBox wx = (CheckBox) pay.findViewById(R.id.wx_checkbox);
        CheckBox ali = (CheckBox) pay.findViewById(R.id.ali_checkbox);
        // Checking one of WeChat or Alipay unchecks the other.
        click(pay, R.id.paypage_wxpay);
        assertTrue(wx.isChecked() && !ali.isChecked());
        click(pay, R.id.paypage_alipay);
        assertTrue(ali.isChecked() && !wx.isChecked());
        // Balance starts checked: the first tap clears it, the second sets it again and leaves the
        // Alipay choice in place.
        click(pay, R.id.paypage_balancepay);
        assertFalse(balance.isChecked());
        click(pay, R.id.paypage_balancepay);
        assertTrue(balance.isChecked() && ali.isChecked());
        click(pay, R.id.goback);
        assertTrue(pay.isFinishing());
    }
}
