/*
 * Drives RechargeActivity, reached from the wallet or built directly, through Alipay and WeChat
 * against the test server. It reuses PayThirdPartyTest's PayTask shadow and its WeChat swap. Tests
 * read back the bill or the stored pay_sn, check what the provider receives, and reach the result
 * screens by leaving bills unpaid, marking them paid, or taking the server down. The shadow's
 * static fields are cleared after each test because both classes share them. A last test covers
 * the amount checks and the input filter.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recharge the wallet through Alipay or WeChat. */
@Config(shadows = PayThirdPartyTest.ShadowPayTask.class)
public class RechargeTest extends JobTestBase {

    @After
    public void resetPayTask() {
        PayThirdPartyTest.ShadowPayTask.orderInfo = null;
        PayThirdPartyTest.ShadowPayTask.provider = null;
    }

    @Test
    public void alipayBackWhileServerDown_resultQueryFailureToasts() throws Exception {
        loggedIn();
        // The server goes down inside Alipay's answer, so the recharge's result query fails.
        PayThirdPartyTest.ShadowPayTask.provider = () -> {
            serverDown();
            return "resultStatus={9000};memo={};result={}";
        };
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        type(recharge, R.id.recharge_money, "10");
        click(recharge, R.id.recharge_alipayclick);
        click(recharge, R.id.recharge_btn);
        waitToast("当前网络状态异常或服务器异常");
        // After the failure the recharge button is enabled again.
        assertTrue(recharge.findViewById(R.id.recharge_btn).isEnabled());
    }

    @Test
    public void walletRechargeAlipay_handsOffServerBill_unpaidGivesRechargeFailed() throws Exception {
        loggedIn();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
                new Intent().putExtra("money", "500.00")).setup().get();
        click(wallet, R.id.wallet_recharge);
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        assertTrue(texts(recharge.getWindow().getDecorView()).contains("充值"));
        type(recharge, R.id.recharge_money, "10");
        click(recharge, R.id.recharge_alipayclick);
        click(recharge, R.id.recharge_btn);
        // No provider is set, so the recharge stays unpaid and the screen toasts 充值失败.
        waitToast("充值失败");

        JSONObject bill = me("cash/bills", "page", "1",
                "size", "10").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The newest bill is this recharge: type 1, pay_mode 1, 10.00.
        assertEquals("1", bill.getString("type"));
        assertEquals("1", bill.getString("pay_mode"));
        assertEquals("10.00", bill.getString("momney"));
        String info = PayThirdPartyTest.ShadowPayTask.orderInfo;
        // Alipay is handed the whole 10.00, keyed by the bill's pay_sn.
        assertTrue(info, info.contains("out_trade_no=" + bill.getString("pay_sn")) && info.contains("total_fee=10.00"));
        // After 1 s of looper time the screen finishes itself.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void wechat_handsOffServerOrder_failureScreenUnpaid_successOncePaid() throws Exception {
        loggedIn();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        PayReq[] sent = PayThirdPartyTest.withWeChat(recharge);
        // 0.5 is accepted, since the checks below refuse only empty, zero or unparsable amounts.
        type(recharge, R.id.recharge_money, "0.5");
        click(recharge, R.id.recharge_weixpayclick);
        click(recharge, R.id.recharge_btn);
        waitUntil(() -> sent[0] != null);
        assertTrue(recharge.isFinishing());
        String sn = MyRequestQueue.token.getString("pay_sn", "");
        assertEquals("prepay" + sn, sent[0].prepayId);
        // The amount is stored as typed, 0.5 rather than 0.50, and the result screen shows it the
        // same way.
        assertEquals("0.5", MyRequestQueue.token.getString("ordermomney", ""));

        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        waitText(result, "支付失败");
        assertEquals(sn, ((TextView) result.findViewById(R.id.tv_orderno)).getText().toString());
        assertEquals("￥0.5", ((TextView) result.findViewById(R.id.tv_ordermomney)).getText().toString());

        // Once the provider has been paid, the same answer gives the success screen.
        paid(sn);
        // A fresh entry screen queries the same stored sn again, and now finds it paid.
        result = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        waitText(result, "支付成功");
    }

    @Test
    public void amountAndMethodChecks() throws Exception {
        loggedIn();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // An empty amount is refused.
        click(recharge, R.id.recharge_btn);
        waitToast("请输入充值金额");
        // 0.00 counts as no amount and gets the same toast.
        type(recharge, R.id.recharge_money, "0.00");
        click(recharge, R.id.recharge_btn);
        waitToast("请输入充值金额");
        // A lone . is not a number, so it gets the different toast.
        type(recharge, R.id.recharge_money, ".");
        click(recharge, R.id.recharge_btn);
        waitToast("请输入正确的充值金额");
        EditText money = (EditText) recharge.findViewById(R.id.recharge_money);
        money.setText("12.34");
        // Puts the cursor after all five characters, where typing would add the digit.
        money.setSelection(5);
        money.append("5");      // a third decimal is taken back
        assertEquals("12.34", money.getText().toString());
        // A valid amount with no method chosen is refused.
        click(recharge, R.id.recharge_btn);
        waitToast("请选择支付方式");
        money.setText("1.5");
        money.setSelection(1);
        money.getText().delete(0, 1);     // the leading digit deleted: the rest stays
        assertEquals(".5", money.getText().toString());
    }
}
