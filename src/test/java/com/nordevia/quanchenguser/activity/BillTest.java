/*
 * Drives the bill list through Robolectric against the server-held bills. Bills are made with
 * recharge and deposit calls, then the list is opened from the wallet or directly. Its rows are
 * checked as pages load, after a pull to refresh, while offline, and when there are no bills or no
 * login. Row counts are polled through rows(), which expects one adapter row more than the number
 * of bills, and toEnd() scrolls far enough to ask for the next page.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.BillsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View bills (recharges and withdrawals as the server holds them), paging on. */
public class BillTest extends JobTestBase {

    @Test
    public void walletBillShowsServerBills_loadsMoreAndRefreshes() throws Exception {
        loggedIn();
        // Twelve bills are made in all: nine recharges of 1.00 to 9.00, one of 20 that paid()
        // settles, one of 30 left open and one deposit of 10.5. The first page holds ten of them,
        // so two are left for page two.
        for (int i = 1; i <= 9; i++) {
            me("cash/recharge", "pay_mode", "2", "momney", i + ".00");
        }
        // The 20 recharge's pay_sn is read from the response so paid() can settle it, which is why
        // that row later reads as a successful recharge while the 30 one still waits.
        String paid = me("cash/recharge", "pay_mode", "1", "momney", "20").getJSONObject("data").getString("pay_sn");
        paid(paid);
        me("cash/recharge", "pay_mode", "2", "momney", "30");
        me("cash/deposit", "pay_mode", "2", "momney", "10.5", "password", "123456");

        Activity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletActivity.class).putExtra("money", "500.00").putExtra("packets", "0").putExtra("task", "0")).setup().get();
        click(wallet, R.id.wallet_bill);
        final BillActivity bill = next(wallet, BillActivity.class);
        final ListView list = (ListView) bill.findViewById(R.id.pullableListView);
        waitUntil(rows(list, 10));
        // The expected time is read from the newest bill on the server, so the assertion does not
        // depend on the clock.
        String time = me("cash/bills").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("add_time");
        String shown = texts(bill.getWindow().getDecorView());
        // Rows come newest first: the 10.50 deposit, then the 30 and 20 recharges, then the 9.00
        // recharge.
        assertTrue(shown, shown.startsWith("账单\n银行卡\n" + time + "\n10.50\n提现等待中\n微信\n" + time
                + "\n30.00\n等待到账\n支付宝\n" + time + "\n20.00\n充值成功\n微信\n"));

        // Dragging up past the end loads page two with the two oldest bills, so the count goes
        // from 10 to 12. Item 11 is the very first recharge, shown as 1.00.
        drag(list, -400);
        waitUntil(rows(list, 12));
        list.setSelection(11);
        waitText(bill, "1.00");

        // Pulling down reloads the first page, whatever page was loaded last (the spinner's end, which
        // calls the listener, is never drawn here).
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(rows(list, 10));
        // After the reload the first row is again the newest bill, the 10.5 deposit.
        assertEquals("10.50", ((BillsModel) list.getAdapter().getItem(0)).getMomney());
    }

    @Test
    public void noBillsToast_loggedOutLoginDialog() throws Exception {
        // Without a login the screen shows a login dialog instead of loading, and the poll waits
        // for that dialog to show.
        Robolectric.buildActivity(BillActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(texts(login.getWindow().getDecorView()).contains("是否现在登录"));

        loggedIn();
        // Logged in but with no bills, the only outcome checked is a toast.
        Robolectric.buildActivity(BillActivity.class).setup();
        waitToast("暂无账单");
    }

    @Test
    public void loadMoreOffline_nextScrollLoadsThatPageOnceOnline() throws Exception {
        loggedIn();
        for (int i = 1; i <= 12; i++) {
            me("cash/recharge", "pay_mode", "2", "momney", i + ".00");
        }
        BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        ListView list = (ListView) bill.findViewById(R.id.pullableListView);
        waitUntil(rows(list, 10));
        // The active network is saved before offline() so the same NetworkInfo can be put back
        // through the shadow later.
        ConnectivityManager cm = (ConnectivityManager) bill.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        // Scrolling to the end while offline gives the no-network toast and leaves the footer at
        // its idle text, so no page counts as loaded.
        toEnd(list);
        assertEquals(bill.getString(R.string.networktital), ShadowToast.getTextOfLatestToast());
        assertEquals("上拉加载更多", ((TextView) bill.findViewById(R.id.footer_text)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once online, the same scroll asks for page two again: 12 bills, the last being the 1.00
        // recharge that was made first.
        toEnd(list);
        waitUntil(rows(list, 12));
        assertEquals("1.00", ((BillsModel) list.getAdapter().getItem(11)).getMomney());
    }

    /** A fling up the list that comes to rest at its end. */
    private static void toEnd(ListView list) {
        drag(list, -400);
        // Advancing the main looper by a second lets the scroll and any posted callbacks run
        // before the caller checks the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count runs one above the bill count, so rows(list, 10) holds when
                // getCount() is 11. A null adapter means nothing has loaded yet.
                return list.getAdapter() != null && list.getAdapter().getCount() == n + 1;
            }
        };
    }
}
