/*
 * Exercises the red-packet list, the packet screen it opens for a result, and the full list of
 * receivers, against the seeded packets. Helpers scroll the RecyclerView so a row's holder is
 * bound, build the list and wait for its first rows, and tap a row and take the packet screen it
 * starts. Tests cover grabbing into the wallet, and refusals for district, expiry, exhaustion and
 * friendship. They also cover an already-opened packet, a double tap, server failures, and paging
 * through more than twenty receivers after a first offline attempt.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.dialog.DialogForLogin;
import com.nordevia.quanchenguser.dialog.RedErrorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The red-packet list, grabbing a packet, and everyone who received one.
 * Packets listed for the seed user, newest first: 1 小红/老街徽菜馆, 2 老王/新安江火锅, 3 小红/蜀山小馆 (another
 * district), 7 老王/时代影城 (25 shares), 6 小红/黄山国际酒店 (all taken), 4 老王/星光KTV (expired).
 */
public class RedPacketTest extends JobTestBase {

    /**
     * Scrolling and then running the looper lets the RecyclerView bind the row; an unbound
     * position has no holder, which gives a NullPointerException.
     */
    private static View row(RedListActivity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private RedListActivity openList() throws Exception {
        final RedListActivity list = Robolectric.buildActivity(RedListActivity.class).setup().get();
        // At least one child means the list request has answered.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return list;
    }

    private RedContentActivity tap(RedListActivity list, int position) throws Exception {
        // Drops an earlier start, so next() returns the screen opened by this tap.
        shadowOf(list).getNextStartedActivity();
        row(list, position).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return next(list, RedContentActivity.class);
    }

    @Test
    public void grabFromFriendsTab_amountIntoWallet_rowMarkedTaken() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem3, "小红");
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.line_red);
        RedListActivity list = next(main, RedListActivity.class);
        waitText(list, "老街徽菜馆");
        assertEquals("红包专场", text(list, R.id.titlename));
        // The regex strips the time line, which starts with four digits and a hyphen, so the row
        // text is stable.
        assertEquals("点击领取\n小红\n给你发了一个红包\n老街徽菜馆\n", texts(row(list, 0)).replaceAll("\\d{4}-.*\n", ""));

        while (shadowOf(list).getNextStartedActivityForResult() != null) {
            // drops what was started before (the started lists are shared by all activities)
        }
        row(list, 0).performClick();
        // The packet screen is started for a result, so it is looked for among the for-result
        // starts.
        waitUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(RedContentActivity.class.getName(), request.getComponent().getClassName());
        // The packet screen is built from the captured request, as the system would build it.
        RedContentActivity red = Robolectric.buildActivity(RedContentActivity.class, request).setup().get();
        assertEquals("小红\n本红包有“老街徽菜馆”赞助\n拆\n红包\n", texts(red.getWindow().getDecorView()));

        // Tapping the closed packet opens it; the opened layout shows once the server answers.
        red.findViewById(R.id.relativeLayout1).performClick();
        waitUntil(() -> red.findViewById(R.id.relativeLayout2).isShown());
        String amount = text(red, R.id.open_money);
        assertEquals("小红", text(red, R.id.open_user_name));
        assertEquals("本红包有“老街徽菜馆”赞助", text(red, R.id.open_store_name));
        // The expected sum is rebuilt from the shown amount as a float, so an amount of 1.20 is
        // expected as 1.2; with one taker of five, the sum equals this grab.
        assertEquals("已领取1/5个，共" + Math.round(Float.parseFloat(amount) * 100) / (float) 100 + "/10.00元", text(red, R.id.open_size));
        assertTrue(texts(red.findViewById(R.id.listView)).startsWith("小明\n"));
        assertTrue(texts(red.findViewById(R.id.listView)).contains(amount + "元"));
        assertEquals(View.GONE, red.findViewById(R.id.tv_more).getVisibility());
        // The balance must be 500 plus the grab, within 0.001.
        assertEquals(500 + Double.parseDouble(amount), me("cash/my_cash").getJSONObject("data").getDouble("momney"), 0.001);

        red.findViewById(R.id.open_store_name).performClick();
        Intent store = shadowOf(red).getNextStartedActivity();
        assertEquals(HomeStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1001", store.getStringExtra("id"));

        // Hands the packet screen's result back to the list, which marks the row as taken.
        shadowOf(list).receiveResult(request, shadowOf(red).getResultCode(), shadowOf(red).getResultIntent());
        assertTrue(texts(row(list, 0)).startsWith("已领取\n"));
    }

    @Test
    public void statusChecksAndOpenResults() throws Exception {
        loggedIn();
        // Sets the GPS district id that the list's status checks compare against.
        StaticDataUtils.setGPSdistrictID("341002");
        StaticDataUtils.setNoOpened(false);
        RedListActivity list = openList();

        // Given the seeded order 1, 2, 3, 7, 6, 4, row 2 is packet 3 from another district and row
        // 5 is packet 4, which has expired.
        String[][] refused = {{"2", "您定位所在位置，无法抢该红包哦！"}, {"5", "红包已过期!"}};
        for (String[] r : refused) {
            row(list, Integer.parseInt(r[0])).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RedErrorDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(r[1] + "\n确 定\n", texts(d.getWindow().getDecorView()));
            findText(d.getWindow().getDecorView(), "确 定").performClick();
            assertTrue(!d.isShowing());
        }

        // Row 4 is packet 6, all taken: a toast appears and the opened layout stays hidden.
        RedContentActivity full = tap(list, 4);
        waitToast("出手太慢了，红包已被抢完！");
        assertTrue(!full.findViewById(R.id.relativeLayout2).isShown());

        // Packet 1 is grabbed on the server first, so tapping row 0 shows the opened layout
        // without the opening step.
        me("red/open_red", "red_id", "1", "area_id", "341002");
        RedContentActivity got = tap(list, 0);
        assertTrue(!got.findViewById(R.id.relativeLayout1).isShown());
        waitUntil(() -> got.findViewById(R.id.relativeLayout2).isShown());
        assertTrue(text(got, R.id.open_size).startsWith("已领取1/5个"));

        // With friend 5 dropped, opening row 1's packet 2 is refused as not a friend's.
        me("user_friend/friend_del", "invite_uid", "5");
        RedContentActivity stranger = tap(list, 1);
        stranger.findViewById(R.id.relativeLayout1).performClick();
        waitToast("只能抢好友创造的红包哦！");

        // Clearing the token logs the user out, so a new list asks for a login.
        MyRequestQueue.token.edit().clear().commit();
        Robolectric.buildActivity(RedListActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogForLogin);
    }

    @Test
    public void doubleTap_opensThePacketOnce() throws Exception {
        loggedIn();
        RedListActivity list = openList();
        while (shadowOf(list).getNextStartedActivityForResult() != null) {
            // drops what was started before
        }
        View item = row(list, 0);
        item.performClick();
        item.performClick();        // before the status answer
        // A second answer is given time to arrive; afterwards exactly one start must have been
        // queued.
        waitUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);      // time for a second answer
        shadowOf(list).getNextStartedActivityForResult();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void serverDown_tapAndListLoadToast() throws Exception {
        loggedIn();
        RedListActivity list = openList();
        View item = row(list, 0);
        serverDown();
        item.performClick();
        waitToast("当前网络状态异常或服务器异常");
        // After the failure the list is still enabled.
        assertTrue(list.findViewById(R.id.recyclerView).isEnabled());
        ShadowToast.reset();
        Robolectric.buildActivity(RedListActivity.class).setup();     // the list load on open fails
        waitToast("当前网络状态异常或服务器异常");
    }

    /** Scrolls near the list end and lets the scroll rest; a started load-more asks after 1.5 s. */
    private static void scrollToEnd(PullableListView lv) {
        // Selects the row just before the footer, so that the end is in view.
        lv.setSelection(lv.getCount() - 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Reporting an idle scroll is what triggers the load-more check.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Advancing 1.5 s passes the delay before the load request.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void moreThan20Shares_moreLinkListsAllReceiversPageByPage() throws Exception {
        // 21 new users, invited by 老王 (so his friends), grab his 25-share packet 7 first.
        for (int i = 10; i <= 30; i++) {
            String phone = "139000000" + i;
            post("user/code_reg", "phone", phone);
            // server.smsCode supplies the code sent during registration.
            post("user/reg_save", "phone", phone, "message_code", server.smsCode(phone), "password", "123456",
                    "confirm_password", "123456", "intive_phone", "13800000004");
            // Each new user grabs packet 7.
            as(phone, "red/open_red", "red_id", "7", "area_id", "0");
        }
        loggedIn();
        RedListActivity list = openList();
        // Row 3 is packet 7.
        RedContentActivity red = tap(list, 3);
        red.findViewById(R.id.relativeLayout1).performClick();
        waitUntil(() -> red.findViewById(R.id.relativeLayout2).isShown());
        // 21 new takers plus the seed user make 22 of 25.
        assertTrue(text(red, R.id.open_size).startsWith("已领取22/25个，共"));
        // The more link is shown once there are more than 20 takers; with a single taker it stayed
        // GONE.
        red.findViewById(R.id.tv_more).performClick();

        RedContentListActivity all = next(red, RedContentListActivity.class);
        final PullableListView lv = (PullableListView) all.findViewById(R.id.pullableListView);
        // 21 is the first page of 20 receivers plus the footer row the adapter counts.
        waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 21);
        assertEquals("红包详情", text(all, R.id.titlename));
        assertTrue(texts(lv).startsWith("小明\n"));
        // Offline, the load ends at once and the next scroll asks for the same page.
        ConnectivityManager cm = (ConnectivityManager) all.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the connection can be restored after the offline attempt.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        scrollToEnd(lv);
        // The offline scroll added nothing.
        assertEquals(21, lv.getCount());
        shadowOf(cm).setActiveNetworkInfo(network);
        // page 2 holds the last 2; page 3 is empty, which ends the paging: the next scroll hides the footer
        for (int expected : new int[]{22, 22}) {
            scrollToEnd(lv);
            waitUntil(() -> lv.getCount() == expected + 1 && !((android.support.v4.widget.SwipeRefreshLayout)
                    all.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        }
        assertTrue(texts(lv).contains("139****0010\n"));
        // The footer is still visible after the empty page.
        assertEquals(View.VISIBLE, all.findViewById(R.id.footer_content).getVisibility());
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next idle scroll hides the footer, since paging has ended.
        assertEquals(View.GONE, all.findViewById(R.id.footer_content).getVisibility());
    }
}
