/*
 * Tests the order list and order detail screens. It covers paging ten at a time by dragging the
 * list up, refresh, offline and logged-out cases, and the sums a detail shows. Orders are created
 * on the server with me("order/payment", ...) before a screen is built, so the counts shown come
 * from server state: 3 for this user, 12 after nine more. Two tests use HomeStoreTest's inFlight
 * and untilAnswered to act between a page request's answer arriving and being handled.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (paged by 10) and an order's detail. */
public class OrdersTest extends JobTestBase {

    @Test
    public void meTabOrdersLoadMoreAndDetail() throws Exception {
        loggedIn();
        // Nine orders for store 1003 are added. The last, for 2.00 and not paid from balance,
        // shows as not paid at the top of the list.
        for (int i = 0; i < 8; i++) {
            me("order/payment", "did", "1003", "consume_total", "1", "discount", "0", "pay_mode", "0",
                    "is_balance", "1", "payment_pswd", "123456");
        }
        me("order/payment", "did", "1003", "consume_total", "2", "discount", "0", "pay_mode", "1", "is_balance", "0",
                "payment_pswd", "");

        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_orders);
        Activity orders = next(main, OrdersListActivity.class);
        waitText(orders, "共有12条订单");
        ListView list = (ListView) orders.findViewById(R.id.pullableListView);
        // The first page holds ten orders, and the adapter counts one more item than that.
        assertEquals(10 + 1, list.getAdapter().getCount());
        String shown = texts(orders.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的订单\n共有12条订单\n黄山烧饼铺\n"));
        assertTrue(shown, shown.contains("\n2.00\n支付未成功\n黄山烧饼铺\n"));
        assertTrue(shown, shown.contains("\n1.00\n去评价\n"));

        // The server's whole list, asked for with size 20, gives the pay times of items 10 and 11,
        // which the second page adds.
        JSONArray held = me("user_order/order_lists", "size", "20", "page", "1").getJSONObject("data").getJSONArray("order_lists");
        // The drag is repeated until the second page arrives, making twelve orders plus the extra
        // item.
        waitUntil(() -> {
            drag(list, -400);
            return list.getAdapter().getCount() == 12 + 1;
        });
        drag(list, -400);
        waitText(orders, "时代影城");
        shown = texts(orders.getWindow().getDecorView());
        assertTrue(shown, shown.contains("老街徽菜馆\n" + held.getJSONObject(10).getString("pay_time") + "\n120.00\n去评价\n时代影城\n"
                + held.getJSONObject(11).getString("pay_time") + "\n60.00\n已评价\n"));

        // getChildAt counts from the first visible row, so position 11 is turned into a child
        // index.
        View row = list.getChildAt(11 - list.getFirstVisiblePosition());
        list.performItemClick(row, 11, 11);
        Activity detail = next(orders, OrderDetailActivity.class);
        waitText(detail, "时代影城");
        shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单详情\n时代影城\n0559-2500005\n"));
        // The order number and time come from the server, and the rest is fixed: 60.00 at 8.0折
        // gives 12.00 off and 48.00 paid.
        JSONObject held11 = me("user_order/order_detail", "order_id", held.getJSONObject(11).getString("id")).getJSONObject("data");
        assertTrue(shown, shown.contains("订单编号\n" + held11.getString("order_sn") + "\n下单时间\n" + held11.getString("order_time")
                + "\n消费总额\n￥60.00\n不参与优惠金额\n￥0.00\n折扣\n8.0折\n"
                + "优惠金额\n￥12.00\n实付金额\n￥48.00\n支付方式\n支付宝支付\n支付状态\n支付成功\n"));
    }

    @Test
    public void loggedOutToastOrLogin_unpaidMixedDetail_noOrders() throws Exception {
        // Without a session, the list only shows a toast, while a detail opens LoginActivity.
        Robolectric.buildActivity(OrdersListActivity.class).setup();
        waitToast("您的账号在其他设备上登录了，请重新登录！");
        final Activity loggedOut = detail("101");
        waitUntil(() -> shadowOf(loggedOut).peekNextStartedActivity() != null);
        next(loggedOut, LoginActivity.class);

        loggedIn();
        // The order's id is taken from the payment answer. Its detail shows no discount, 0.00 off,
        // 600.00 paid and a failed payment.
        String id = me("order/payment", "did", "1003", "consume_total", "600", "discount", "0", "pay_mode", "1", "is_balance", "1",
                "payment_pswd", "123456").getJSONObject("data").getString("id");
        Activity unpaid = detail(id);
        waitText(unpaid, "黄山烧饼铺");
        assertTrue(texts(unpaid.getWindow().getDecorView()).endsWith("折扣\n无折扣\n优惠金额\n￥0.00\n实付金额\n￥600.00\n"
                + "支付方式\n余额支付+支付宝支付\n支付状态\n支付失败\n"));

        // User 13800000003 has no orders, so the list shows its empty text.
        loggedIn("13800000003");
        Activity none = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        waitText(none, "暂无订单数据");
    }

    /** Nine more paid orders make twelve, more than the list's first page; the list is shown. */
    private Activity twelveOrders() throws Exception {
        for (int i = 0; i < 9; i++) {
            me("order/payment", "did", "1003", "consume_total", "1", "discount", "0", "pay_mode", "0",
                    "is_balance", "1", "payment_pswd", "123456");
        }
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        waitText(orders, "共有12条订单");
        return orders;
    }

    @Test
    public void offline_callIconWithoutDetailDialsNothing_loadMoreRetriesTheSamePageOnceOnline() throws Exception {
        loggedIn();
        Activity orders = twelveOrders();
        ListView list = (ListView) orders.findViewById(R.id.pullableListView);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is saved so it can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline();
        waitUntil(() -> {
            drag(list, -400);
            return "当前网络状态异常或服务器异常".equals(ShadowToast.getTextOfLatestToast());
        });

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity detail = detail("101");
        // This detail was built offline, so even with CALL_PHONE granted, its call icon starts
        // nothing.
        click(detail, R.id.img_callphone);
        assertNull(shadowOf(detail).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online, the same drag loads the second page, growing the list to twelve orders plus
        // one.
        waitUntil(() -> {
            drag(list, -400);
            return list.getAdapter().getCount() == 12 + 1;
        });
        waitText(orders, "时代影城");
    }

    @Test
    public void refreshWhileNextPageLoads_thenSessionLapsesMidLoad_laterLoadsStillReachTheLastPage() throws Exception {
        loggedIn();
        Activity orders = twelveOrders();
        ListView list = (ListView) orders.findViewById(R.id.pullableListView);
        // Drags until the second page's request is queued, waits until its answer is delivered but
        // not handled, then refreshes in that window. The list must end with the first page only,
        // 10 + 1.
        waitUntil(() -> {
            drag(list, -400);
            return HomeStoreTest.inFlight("user_order/order_lists");
        });
        HomeStoreTest.untilAnswered("user_order/order_lists");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
        waitUntil(() -> !HomeStoreTest.inFlight("user_order/order_lists"));
        assertEquals(10 + 1, list.getAdapter().getCount());

        // After as(...) for the same phone, loading more must fail with the login toast; logging
        // in again lets loading reach the last page.
        as("13800000000", "user_info/user_shop");
        waitUntil(() -> {
            drag(list, -400);
            return "请先登录".equals(ShadowToast.getTextOfLatestToast());
        });
        loggedIn();
        waitUntil(() -> {
            drag(list, -400);
            return list.getAdapter().getCount() == 12 + 1;
        });
        waitText(orders, "时代影城");
    }

    private Activity detail(String id) {
        // Opens a detail for the given order id through an explicit intent.
        return Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderDetailActivity.class).putExtra("id", id)).setup().get();
    }

    @Test
    public void serverDown_refreshTellsTheUserAndStopsTheSpinner() throws Exception {
        loggedIn();
        Activity orders = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        waitText(orders, "共有3条订单");
        serverDown();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.findViewById(R.id.swipeRefreshLayout);
        // The spinner is made visible first, so the assertion shows that the error path turned it
        // off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitToast("当前网络状态异常或服务器异常");
        assertFalse(swipe.isRefreshing());
    }
}
