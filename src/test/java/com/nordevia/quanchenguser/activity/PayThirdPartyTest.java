/*
 * Runs the third-party payment paths of the payment screen and the WeChat result screen against
 * the test server. Alipay's PayTask is shadowed, and the WeChat API object is swapped in by
 * reflection. ShadowPayTask keeps two static fields: the order string the app hands to Alipay, and
 * an optional provider callback that answers in Alipay's place. These fields are shared with
 * RechargeTest, so an @After hook clears them. Tests check the server order behind each hand-off
 * through lastOrder() and cash(), and reach the success and failure screens by marking orders paid
 * or taking the server down at chosen moments.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Pay a store through Alipay or WeChat, alone or with the balance. */
@Config(shadows = PayThirdPartyTest.ShadowPayTask.class)
public class PayThirdPartyTest extends JobTestBase {

    /** Records what the app hands to Alipay; the stand-in answers, unless a test plays the paying provider. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static so the test body can read what the app sent; it keeps only the last call's
         * string.
         */
        static String orderInfo;
        /**
         * When null, pay falls through to PayTask's own implementation.
         */
        static Callable<String> provider;
        @RealObject
        PayTask real;

        @Implementation
        protected String pay(String info, boolean showLoading) throws Exception {
            orderInfo = info;
            // reflector with @Direct calls the unshadowed PayTask.pay, so without a provider the
            // shadow only records.
            return provider != null ? provider.call() : reflector(PayTaskReflector.class, real).pay(info, showLoading);
        }
    }

    /**
     * Robolectric reflector interface that reaches PayTask's own pay method past the shadow.
     */
    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String info, boolean showLoading);
    }

    @After
    public void resetProvider() {
        ShadowPayTask.orderInfo = null;
        ShadowPayTask.provider = null;
    }

    @Test
    public void alipayWithBalance_handsOffServerOrder_unpaidGivesPayFailed() throws Exception {
        loggedIn();
        HomeStoreActivity store = openStore("1003", "黄山烧饼铺");
        click(store, R.id.storehome_pay);
        waitUntil(() -> shadowOf(store).peekNextStartedActivity() != null);
        PayPageActivity page = next(store, PayPageActivity.class);
        waitText(page, "500.00");
        // A 600 bill against the 500 balance, so the balance can only cover part of it.
        type(page, R.id.paypage_editmoney, "600");
        click(page, R.id.paypage_pay);
        PayMentActivity pay = next(page, PayMentActivity.class);
        click(pay, R.id.paypage_alipay);      // balance 500 < 600: stays ticked beside Alipay
        click(pay, R.id.paypage_pay);
        // The password is asked for because the balance pays part of the bill.
        typePassword("123456");
        // No provider is set, so the original pay call answers and the screen reports failure.
        waitToast("支付失败");

        JSONObject order = lastOrder();
        // Status 0 and an untouched 500.00 balance show that the unpaid order neither settled nor
        // drew on the wallet.
        assertEquals("0", order.getString("status"));
        assertEquals("4", order.getString("pay_mode"));    // balance + Alipay
        String info = ShadowPayTask.orderInfo;
        // Alipay is handed only the remainder, 600.00 - 500.00 = 100.00, keyed by the server's
        // order_sn.
        assertTrue(info, info.contains("out_trade_no=" + order.getString("order_sn")) && info.contains("total_fee=100.00"));
        assertEquals("500.00", cash());
        // After about 1.3 s of looper time the screen finishes itself.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayPaidByProvider_showsSuccess() throws Exception {
        loggedIn();
        ShadowPayTask.provider = () -> {
            // Captures the text after out_trade_no= up to the next &: for a=1&out_trade_no=SN&b=2
            // it yields SN.
            String sn = ShadowPayTask.orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
            // The order is marked paid on the server before the answer returns, so the status
            // query that follows finds it paid.
            paid(sn);
            return "resultStatus={9000};memo={};result={}";
        };
        PayMentActivity pay = payment("1003", "600.00", 500f);
        click(pay, R.id.paypage_alipay);
        click(pay, R.id.paypage_pay);
        typePassword("123456");
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("支付成功");
        });
    }

    @Test
    public void wechatAlone_handsOffServerOrder_unpaidGivesFailureScreen() throws Exception {
        loggedIn();
        PayMentActivity pay = payment("1003", "85.00", 500f);
        // Must be done before the pay tap so that the screen sends through the swapped API.
        PayReq[] sent = withWeChat(pay);
        click(pay, R.id.paypage_wxpay);       // balance covers the bill: WeChat unticks it
        click(pay, R.id.paypage_pay);
        // Waits until sendReq has captured the request.
        waitUntil(() -> sent[0] != null);
        // The screen finishes right after handing off to WeChat.
        assertTrue(pay.isFinishing());
        JSONObject order = lastOrder();
        String sn = order.getString("order_sn");
        assertEquals("2", order.getString("pay_mode"));
        // The prepay id comes from the server as prepay plus the order's sn; the package value is
        // a fixed string.
        assertEquals("prepay" + sn, sent[0].prepayId);
        assertEquals("Sign=WXPay", sent[0].packageValue);
        // The sn is stored in the token preferences so the entry screen can look the order up
        // later.
        assertEquals(sn, MyRequestQueue.token.getString("pay_sn", ""));

        // WeChat comes back to the app's entry screen; the stand-in reports it unpaid.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        waitText(result, "支付失败");
        assertEquals(sn, ((TextView) result.findViewById(R.id.tv_orderno)).getText().toString());
        assertEquals("￥85.00", ((TextView) result.findViewById(R.id.tv_ordermomney)).getText().toString());
        assertEquals("500.00", cash());
    }

    @Test
    public void alipayBackWhileServerDown_statusQueryFailureToasts() throws Exception {
        loggedIn();
        ShadowPayTask.provider = () -> {
            // The server goes down before the result is returned, so the app's following status
            // query fails.
            serverDown();
            return "resultStatus={9000};memo={};result={}";
        };
        PayMentActivity pay = payment("1003", "600.00", 500f);
        click(pay, R.id.paypage_alipay);
        click(pay, R.id.paypage_pay);
        typePassword("123456");
        waitToast("当前网络状态异常或服务器异常");
    }

    @Test
    public void wechatPaidOrder_redPacketUpdateFailureToasts() throws Exception {
        loggedIn();
        HomeStoreActivity store = openStore("1003", "黄山烧饼铺");      // the success dialog shows this store
        // Creates an 85 order straight on the server, pay_mode 2 with no balance, and keeps its
        // pay_sn.
        String sn = me("order/payment", "did", "1003", "consume_total", "85", "discount", "0", "pay_mode", "2",
                "is_balance", "0").getJSONObject("data").getString("pay_sn");
        paid(sn);
        // Writes the pay_sn and ordermomney keys that the other tests see the app store, plus
        // orderOrRech 0.
        MyRequestQueue.token.edit().putString("pay_sn", sn).putString("ordermomney", "85.00")
                .putString("orderOrRech", "0").commit();
        WXPayEntryActivity result;
        // Same ordering as in PayStoreTest: the request goes out while the lock is held, and the
        // poll below waits for its queued answer.
        synchronized (server) {     // the order-state request waits for the server
            result = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
            ShadowLooper.idleMainLooper();
        }
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {     // until its answer is queued
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Taken down only after the order-state answer is queued, so that just the following
        // request fails.
        serverDown();               // the red-packet update that follows fails
        waitText(result, "支付成功");
        waitToast("当前网络状态异常或服务器异常");
    }

    /** Gives the screen a phone with WeChat installed (the stand-in has none); the array gets the request it sends. */
    static PayReq[] withWeChat(Activity screen) throws Exception {
        // A one-element array lets the anonymous class hand the captured request back to the
        // caller.
        final PayReq[] sent = new PayReq[1];
        // getDeclaredField looks only at the screen's own class, so that class must itself declare
        // msgApi, or NoSuchFieldException is thrown.
        Field api = screen.getClass().getDeclaredField("msgApi");
        api.setAccessible(true);
        // Reports WeChat as installed so that the screen's installed check passes.
        api.set(screen, new IWXAPI() {
            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                // The cast expects a PayReq; any other request type would throw
                // ClassCastException.
                sent[0] = (PayReq) req;
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        });
        return sent;
    }

    /**
     * Takes the first entry on page 1 of the order list as the newest order and fetches its
     * detail.
     */
    private JSONObject lastOrder() throws Exception {
        String id = me("user_order/order_lists", "page", "1", "size", "10")
                .getJSONObject("data").getJSONArray("order_lists").getJSONObject(0).getString("id");
        return me("user_order/order_detail", "order_id", id).getJSONObject("data");
    }

    private String cash() throws Exception {
        return me("cash/my_cash")
                .getJSONObject("data").getString("momney");
    }
}
