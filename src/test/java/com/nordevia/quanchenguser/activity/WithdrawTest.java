/*
 * Drives the withdrawal screen end to end against the test server. A bank-card and an Alipay
 * withdrawal are each checked on screen and then in the server's bill list and balance. Further
 * tests cover the amount field's input rules and the wrong-password dialog with its two buttons, a
 * refusal for too high an amount, and an account without a payment password. Others cover network
 * failures at each request and the password popup's panel margin. Started activities are read from
 * the shadow of the screen that launched them, so each one is consumed in order.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.popupwindow.InputPasswordPopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw to the bank card or Alipay. */
public class WithdrawTest extends JobTestBase {

    @Test
    public void walletWithdrawToBankCard_successScreen_balanceLowerOnServerAndInWallet() throws Exception {
        loggedIn();
        // Built directly with the totals as extras, so the Me tab is not needed; this wallet stays
        // open underneath the withdrawal screen.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent()
                .putExtra("money", "500.00").putExtra("packets", "0.00").putExtra("task", "0.00")).setup().get();
        WithdrawActivity withdraw = withdrawFrom(wallet);
        String shown = texts(withdraw.getWindow().getDecorView());
        // The full screen text is the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("可提现金额：\n500.00\n") && shown.contains("中国工商银行\n尾号0123\n"));
        // For this account the Alipay choice is hidden and the bank card ending 0123 is the
        // target.
        assertFalse(withdraw.findViewById(R.id.withdraw_alipay_click).isShown());
        type(withdraw, R.id.withdraw_edit_money, "100");
        click(withdraw, R.id.withdraw_btn);
        typePassword("123456");
        // The success screen is started only after the password check and the withdrawal are
        // answered, so the test polls for it.
        waitUntil(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        Activity success = next(withdraw, WithdrawSuccessActivity.class);
        assertTrue(withdraw.isFinishing());
        assertTrue(texts(success.getWindow().getDecorView()).contains("提现成功"));
        // The wallet left underneath updates on its own: 500.00 minus the 100 withdrawn.
        waitText(wallet, "￥400.00");

        // The test expects the newest bill at index 0 of the first page.
        JSONObject bill = me("cash/bills", "page", "1",
                "size", "10").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("2", bill.getString("type"));
        // The bank-card withdrawal is recorded with pay_mode "3"; the Alipay test below expects
        // "1".
        assertEquals("3", bill.getString("pay_mode"));
        assertEquals("100.00", bill.getString("momney"));
    }

    @Test
    public void toAlipayWhenBound() throws Exception {
        // This account has Alipay bound; the screen waits until its account text is shown before
        // tapping that choice.
        loggedIn("13800000001");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitText(withdraw, "hong@example.com");
        click(withdraw, R.id.withdraw_alipay_click);
        type(withdraw, R.id.withdraw_edit_money, "50.5");
        click(withdraw, R.id.withdraw_btn);
        typePassword("123456");
        waitUntil(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        JSONObject data = me("cash/bills", "page", "1",
                "size", "10").getJSONObject("data");
        assertEquals("1", data.getJSONArray("list").getJSONObject(0).getString("pay_mode"));
        // Only 50.5 was withdrawn here, so the expected 149.50 implies a starting balance of
        // 200.00 (200.00 − 50.50).
        assertEquals("149.50", me("cash/my_cash")
                .getJSONObject("data").getString("momney"));
    }

    @Test
    public void amountRules_wrongPasswordDialog_serverRefusal_noPaymentPassword() throws Exception {
        loggedIn();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitText(withdraw, "尾号0123");
        // Below the lowest allowed amount the button stays disabled; 12345 further down enables
        // it.
        type(withdraw, R.id.withdraw_edit_money, "9.99");
        assertFalse(withdraw.findViewById(R.id.withdraw_btn).isEnabled());
        EditText money = (EditText) withdraw.findViewById(R.id.withdraw_edit_money);
        // The cursor sits after the "1", so deleting index 0 removes only the leading digit.
        money.setText("1.5");
        money.setSelection(1);
        money.getText().delete(0, 1);     // the leading digit deleted: the rest stays
        assertEquals(".5", money.getText().toString());
        money.setText("12345");
        money.setSelection(5);
        money.append("6");      // a sixth integer digit is taken back
        assertEquals("12345", money.getText().toString());
        assertTrue(withdraw.findViewById(R.id.withdraw_btn).isEnabled());

        click(withdraw, R.id.withdraw_btn);
        // A wrong password opens the error dialog; "重新输入" leads to a second password entry, and
        // "忘记密码" starts the payment-password recovery.
        typePassword("000000");
        waitUntil(() -> dialogShows("支付密码错误"));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新输入").performClick();
        typePassword("111111");
        waitUntil(() -> dialogShows("支付密码错误"));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忘记密码").performClick();
        // getNextStartedActivity consumes the intent, so later polls see only activities started
        // after this point.
        Intent forgot = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(FindPaymentPassAccountActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("张明", forgot.getStringExtra("true_name"));

        // The field still holds 12345 from above.
        click(withdraw, R.id.withdraw_btn);     // more than the balance: the server says no
        typePassword("123456");
        waitToast("余额不足");

        // The second account has no payment password, so the wallet's withdraw button starts the
        // password setup screen, not WithdrawActivity.
        loggedIn("13800000002");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        click(wallet, R.id.wallet_withdraw);
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        next(wallet, SetPaymentPasswordActivity.class);
    }

    @Test
    public void networkErrors_withdrawalPasswordCheckAndBankInfo_eachToasts() throws Exception {
        loggedIn();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitText(withdraw, "尾号0123");
        type(withdraw, R.id.withdraw_edit_money, "20");
        click(withdraw, R.id.withdraw_btn);
        // Holding the server's lock keeps the password check unanswered while the main looper
        // sends the request.
        synchronized (server) {     // the password check waits for the server
            typePassword("123456");
            ShadowLooper.idleMainLooper();
        }
        // After the lock is released, the test waits for the check's answer to be queued but does
        // not run it. The server goes down only then, so the correct password passes and only the
        // withdrawal request that follows fails.
        answerQueued();
        serverDown();               // the password is right; the withdrawal itself fails
        waitToast("当前网络状态异常或服务器异常");

        // Clears earlier toasts so that the next wait needs a new one.
        ShadowToast.reset();
        click(withdraw, R.id.withdraw_btn);
        typePassword("123456");
        waitToast("当前网络状态异常或服务器异常");

        ShadowToast.reset();
        // A fresh screen's own start-up requests also fail while the server is down, and it toasts
        // the same message.
        Robolectric.buildActivity(WithdrawActivity.class).setup();
        waitToast("当前网络状态异常或服务器异常");
    }

    @Test
    public void passwordPopupMovesItsPanel() {
        Activity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        InputPasswordPopupWindow popup = new InputPasswordPopupWindow(withdraw, new Handler());
        // The value given becomes the panel's bottom margin exactly: 600 in, 600 out.
        popup.changeLocation(600);
        View panel = popup.getContentView().findViewById(R.id.pop_layout);
        assertEquals(600, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin);
    }

    /** Waits, without running the main looper, until the server's answer is queued on it. */
    private static void answerQueued() throws Exception {
        // Polls every 5 ms and fails after 15 seconds if nothing has been posted to the main
        // looper.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Opens the withdrawal screen from the wallet's button. It returns only once the bank card
     * text is shown, so callers can type right away.
     */
    private WithdrawActivity withdrawFrom(WalletActivity wallet) throws Exception {
        click(wallet, R.id.wallet_withdraw);
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WithdrawActivity withdraw = next(wallet, WithdrawActivity.class);
        waitText(withdraw, "尾号0123");
        return withdraw;
    }
}
