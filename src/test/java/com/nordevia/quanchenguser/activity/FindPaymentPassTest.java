/*
 * Robolectric tests for resetting the payment password over three screens: verify the bound card
 * number, verify an SMS code sent to the account phone, then set a new six-digit password. The
 * first test enters the reset from the wrong-password dialog on the account screen and ends by
 * paying with the new password. The other tests build each screen directly. They check local input
 * rules, server refusals, and the code countdown after the screen is destroyed. They also check
 * that the set-password screen's delayed keyboard request stays unshown once that screen is gone.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.SecurityPasswordEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten payment password (card number, SMS code, new password), which then pays. */
public class FindPaymentPassTest extends JobTestBase {

    @Test
    public void forgotInWrongPasswordDialog_resetsPassword_newOnePays() throws Exception {
        loggedIn();
        BindAccountActivity account = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        // Waiting for the card's tail digits shows the account data has loaded before the card is
        // tapped.
        waitText(account, "尾号0123");
        click(account, R.id.bindaccount_bank);
        waitUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        // Entering six digits in the popup's password field starts the check with no submit tap; a
        // wrong password leads to the dialog awaited next.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                SecurityPasswordEditText.class).getSecurityEdit().setText("000000");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "忘记密码").performClick();

        FindPaymentPassAccountActivity card = next(account, FindPaymentPassAccountActivity.class);
        assertEquals("验证银行卡号", title(card));
        // The holder name is filled in from the account, not typed.
        assertEquals("张明", ((TextView) card.findViewById(R.id.edit_realname)).getText().toString());
        // The card check must accept the number with surrounding spaces.
        type(card, R.id.edit_account, " 6222021234567890123 ");
        click(card, R.id.btn_next);
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        // Starting the SMS screen also finishes the card screen.
        assertTrue(card.isFinishing());

        FindPaymentPassActivity sms = next(card, FindPaymentPassActivity.class);
        assertEquals("发送验证码", title(sms));
        assertEquals("13800000000", ((TextView) sms.findViewById(R.id.retrievepass_phoneedit)).getText().toString());
        // The phone is shown but cannot be edited, so the code always goes to the account's phone.
        assertFalse(sms.findViewById(R.id.retrievepass_phoneedit).isEnabled());
        click(sms, R.id.sendyzmbtn);
        // Once a code is sent, the button text switches to the countdown and the button is
        // disabled.
        waitUntil(() -> ((TextView) sms.findViewById(R.id.sendyzmbtn)).getText().toString().startsWith("剩余"));
        assertFalse(sms.findViewById(R.id.sendyzmbtn).isEnabled());
        type(sms, R.id.retrievepass_yzmedit, server.smsCode("13800000000"));
        click(sms, R.id.nextbtn);
        waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);

        ResetPaymentPasswordActivity reset = next(sms, ResetPaymentPasswordActivity.class);
        assertEquals("重置支付密码", title(reset));
        type(reset, R.id.retrievepass_resetpass_passedit, "864200");
        type(reset, R.id.retrievepass_resetpass_passedit2, "864200");
        click(reset, R.id.savebtn);
        waitToast("密码重置成功");
        assertTrue(reset.isFinishing());

        // After the reset, paying 10 with the old password must return code 90 and with the new
        // one code 2, and the balance then reads "491.50".
        assertEquals(90, me("order/payment", "did", "1001", "consume_total", "10", "discount", "0", "pay_mode", "0",
                "is_balance", "1", "payment_pswd", "123456").getInt("code"));
        JSONObject paid = me("order/payment", "did", "1001", "consume_total", "10", "discount", "0", "pay_mode", "0",
                "is_balance", "1", "payment_pswd", "864200");
        // The whole reply is the failure message, so a wrong code shows the server's full answer.
        assertEquals(paid.toString(), 2, paid.getInt("code"));
        assertEquals("491.50", me("cash/my_cash").getJSONObject("data").getString("momney"));
    }

    @Test
    public void cardAndCodeChecks() throws Exception {
        loggedIn();
        Activity card = Robolectric.buildActivity(FindPaymentPassAccountActivity.class).setup().get();
        waitText(card, "张明");
        click(card, R.id.btn_next);
        // An empty card number is caught locally and its toast is read at once; a wrong number
        // needs the server, hence waitToast.
        assertEquals("请输入您绑定的银行卡号", ShadowToast.getTextOfLatestToast());
        type(card, R.id.edit_account, "6222021234567890000");
        click(card, R.id.btn_next);
        waitToast("银行卡号不正确");
        assertFalse(card.isFinishing());

        // The SMS screen reads "token" and "phone" extras, and this test supplies them directly.
        Activity sms = Robolectric.buildActivity(FindPaymentPassActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FindPaymentPassActivity.class).putExtra("token", "t").putExtra("phone", "13800000000")).setup().get();
        click(sms, R.id.nextbtn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(sms, R.id.sendyzmbtn);
        waitUntil(() -> server.smsCode("13800000000") != null);
        // Waits until the server has recorded a code, then types it with an extra leading
        // character so it cannot match.
        type(sms, R.id.retrievepass_yzmedit, "x" + server.smsCode("13800000000"));
        click(sms, R.id.nextbtn);
        waitToast("验证码错误");
        assertFalse(sms.isFinishing());
    }

    @Test
    public void newPasswordChecks() throws Exception {
        loggedIn();
        Activity reset = Robolectric.buildActivity(ResetPaymentPasswordActivity.class).setup().get();
        // Five digits fail the length check, then an empty confirmation, then a mismatch; none
        // reaches the server, so each toast is read at once.
        type(reset, R.id.retrievepass_resetpass_passedit, "86420");
        click(reset, R.id.savebtn);
        assertEquals("请输入6位或6位以上数字密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.retrievepass_resetpass_passedit, "864200");
        click(reset, R.id.savebtn);
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.retrievepass_resetpass_passedit2, "864201");
        click(reset, R.id.savebtn);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void codeScreen_serverDownTellsTheUser_countdownEndsWithTheScreen() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPaymentPassActivity.class)
                .putExtra("token", "t").putExtra("phone", "13800000000");
        ActivityController<FindPaymentPassActivity> c = Robolectric.buildActivity(FindPaymentPassActivity.class, intent).setup();
        click(c.get(), R.id.sendyzmbtn);
        // Waits for the first countdown text so the timer is known to be running before the screen
        // is destroyed.
        waitUntil(() -> ((TextView) c.get().findViewById(R.id.sendyzmbtn)).getText().toString().equals("剩余60秒"));
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // As on the login-password screen, the text must not change after the screen is destroyed.
        assertEquals("剩余60秒", ((TextView) c.get().findViewById(R.id.sendyzmbtn)).getText().toString());

        Activity sms = Robolectric.buildActivity(FindPaymentPassActivity.class, intent).setup().get();
        serverDown();
        type(sms, R.id.retrievepass_yzmedit, "123456");
        click(sms, R.id.nextbtn);
        waitToast("当前网络状态异常或服务器异常");
        click(sms, R.id.sendyzmbtn);
        // Two toasts in all, one from the code check and one from the failed send; the button
        // stays enabled for a retry.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.findViewById(R.id.sendyzmbtn).isEnabled());
    }

    @Test
    public void setPaymentPasswordLeftAtOnce_keyboardTimerStops() throws Exception {
        // Built and torn down at once, before the delayed keyboard request is due.
        Robolectric.buildActivity(SetPaymentPasswordActivity.class).setup().pause().stop().destroy();
        Thread.sleep(600); // the keyboard is asked for 400 ms after the start, on a timer thread
        // The shadow input method manager tracks show requests, so a request fired after
        // destruction would make this true.
        assertFalse(shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
