/*
 * Tests the payment-password and bank-card flow. A user without a password (13800000002) is sent
 * from the wallet to SetPaymentPasswordActivity, where each six-digit entry submits on its last
 * key. That screen then opens BindBankActivity with the passwords as extras. A user who already
 * has a password and a bound card goes through the account screen and a password popup first. The
 * helpers type key by key with digits(), wait for started activities, popups and dialogs, and
 * card() waits for the bank lookup before finishing a number.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.SecurityPasswordEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set the payment password and bind the first bank card, then change the bound card. */
public class BindBankTest extends JobTestBase {

    @Test
    public void walletAccountWithoutPassword_setsPasswordAndBindsFirstCard() throws Exception {
        loggedIn("13800000002");
        Activity wallet = wallet();
        click(wallet, R.id.wallet_bind);
        waitUntil(started(wallet));
        SetPaymentPasswordActivity set = next(wallet, SetPaymentPasswordActivity.class);
        // Without a payment password, the wallet's bind button leads to setting one rather than to
        // the account screen.
        assertEquals("请先设定支付密码", title(set));
        // The sixth digit submits the entry. The first entry switches the title to the
        // confirmation prompt, and the matching second entry finishes the screen.
        digits(((SecurityPasswordEditText) set.findViewById(R.id.securityPasswordEditText1)).getSecurityEdit(), "246810");
        assertEquals("再一次输入密码", title(set));
        digits(((SecurityPasswordEditText) set.findViewById(R.id.securityPasswordEditText1)).getSecurityEdit(), "246810");
        assertTrue(set.isFinishing());

        // The set screen passes the password on through intent extras, as the password_ack check
        // in the next test shows.
        BindBankActivity bind = next(set, BindBankActivity.class);
        assertEquals("绑定银行卡", title(bind));
        type(bind, R.id.bindaccount_name, "赵强");
        card(bind, "62258812345678", "招商银行");
        click(bind, R.id.bindaccount_bind);
        waitToast("绑定成功");
        // The screen closes some time after the success toast, so the looper is moved on 1.3 s
        // before checking.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(bind.isFinishing());

        JSONObject info = me("pay_info/bank_info").getJSONObject("data");
        // Only the last four digits are stored as the account: 62258812345678 gives 5678.
        assertEquals("赵强 招商银行 5678", info.getString("true_name") + " " + info.getString("bank_name") + " " + info.getString("account"));
        assertEquals(1, me("pay_info/account_status").getJSONObject("data").getInt("status"));
        // The server's password check then accepts the new password.
        assertTrue(me("pay_info/pay_password", "pay_password", "246810").getBoolean("success"));
    }

    @Test
    public void passwordsDiffer_startOver_unknownCardAndMissingName() throws Exception {
        loggedIn("13800000002");
        SetPaymentPasswordActivity set = Robolectric.buildActivity(SetPaymentPasswordActivity.class).setup().get();
        EditText secure = ((SecurityPasswordEditText) set.findViewById(R.id.securityPasswordEditText1)).getSecurityEdit();
        digits(secure, "111111");
        // A second entry that differs resets to the first step, so 333333 below is a new first
        // entry and not a confirmation.
        digits(secure, "222222");
        assertEquals("两次密码不一致，请重新设置！", ShadowToast.getTextOfLatestToast());
        assertEquals("请重新输入支付密码", title(set));
        digits(secure, "333333");
        assertEquals("再一次输入密码", title(set));
        digits(secure, "333333");
        BindBankActivity bind = next(set, BindBankActivity.class);
        // password_ack carries the confirming entry.
        assertEquals("333333", bind.getIntent().getStringExtra("password_ack"));

        // An unsupported card finds no bank, so the button stays off.
        EditText account = (EditText) bind.findViewById(R.id.bindaccount_account);
        digits(account, "99999912345678");
        // idle() waits a real second so that a late lookup answer would have shown by now.
        waitUntil(idle());
        assertEquals("", ((TextView) bind.findViewById(R.id.bindaccount_bankname)).getText().toString());
        assertFalse(bind.findViewById(R.id.bindaccount_bind).isEnabled());
        // The field is cleared so that card() types a whole fresh number.
        account.setText("");
        card(bind, "60138212345678", "中国银行");
        click(bind, R.id.bindaccount_bind);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // No bind reached the server: the status is 2, not the 1 read after a successful bind.
        assertEquals(2, me("pay_info/account_status").getJSONObject("data").getInt("status"));

        // Without the passwords of the previous screen nothing is sent.
        Activity bare = Robolectric.buildActivity(BindBankActivity.class).setup().get();
        type(bare, R.id.bindaccount_name, "赵强");
        card(bare, "60138212345678", "中国银行");
        click(bare, R.id.bindaccount_bind);
        assertEquals("支付密码设置存在异常，请返回重新设定！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletAccount_rightPasswordChangesCard() throws Exception {
        loggedIn();
        Activity wallet = wallet();
        click(wallet, R.id.wallet_bind);
        waitUntil(started(wallet));
        BindAccountActivity account = next(wallet, BindAccountActivity.class);
        waitText(account, "尾号0123");
        // The existing user starts with no Alipay account and a card ending 0123.
        assertTrue(texts(account.getWindow().getDecorView()).contains("账户管理\n绑定支付宝\n未绑定\n中国工商银行\n尾号0123\n"));
        click(account, R.id.bindaccount_bank);
        // With a password already set, the bank row asks for it in a popup window instead of on a
        // new screen.
        popupPassword("123456");
        waitUntil(started(account));
        assertTrue(account.isFinishing());

        BindBankActivity bind = next(account, BindBankActivity.class);
        // A user with a bound card gets the change title, a locked name, the current card's last
        // digits as the hint, and its bank filled in.
        assertEquals("修改银行卡", title(bind));
        assertEquals("张明", ((TextView) bind.findViewById(R.id.bindaccount_name)).getText().toString());
        assertFalse(bind.findViewById(R.id.bindaccount_name).isEnabled());
        assertEquals("尾号 0123", ((TextView) bind.findViewById(R.id.bindaccount_account)).getHint().toString());
        assertEquals("中国工商银行", ((TextView) bind.findViewById(R.id.bindaccount_bankname)).getText().toString());
        card(bind, "6217009876543210", "中国建设银行");
        click(bind, R.id.bindaccount_bind);
        waitToast("绑定成功");

        JSONObject info = me("pay_info/bank_info").getJSONObject("data");
        // The new card replaces the old one under the same name, and 6217009876543210 is stored as
        // 3210.
        assertEquals("张明 中国建设银行 3210", info.getString("true_name") + " " + info.getString("bank_name") + " " + info.getString("account"));
    }

    @Test
    public void wrongPassword_retry() throws Exception {
        loggedIn();
        BindAccountActivity account = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        waitText(account, "尾号0123");
        click(account, R.id.bindaccount_bank);
        popupPassword("000000");
        // A wrong password opens a dialog that offers a retry or a reset. Retrying brings the
        // popup back for a second try.
        Dialog dialog = waitDialog("支付密码错误");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("忘记密码"));
        findText(dialog.getWindow().getDecorView(), "重新输入").performClick();
        popupPassword("123456");
        waitUntil(started(account));
        next(account, BindBankActivity.class);
    }

    @Test
    public void pastedCardNumber_findsItsBankAndBinds() throws Exception {
        loggedIn("13800000002");
        BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, new Intent()
                .putExtra("password", "246810").putExtra("password_ack", "246810")).setup().get();
        type(bind, R.id.bindaccount_name, "赵强");
        // The whole number is typed at once, like a paste, not key by key, and the lookup still
        // fills in the bank and enables the button.
        type(bind, R.id.bindaccount_account, "6225881234567890");
        waitUntil(() -> bind.findViewById(R.id.bindaccount_bind).isEnabled());
        assertEquals("招商银行", ((TextView) bind.findViewById(R.id.bindaccount_bankname)).getText().toString());
        click(bind, R.id.bindaccount_bind);
        waitToast("绑定成功");
    }

    private Activity wallet() {
        return Robolectric.buildActivity(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletActivity.class).putExtra("money", "0").putExtra("packets", "0").putExtra("task", "0")).setup().get();
    }

    /** Types the card number key by key, letting the bank lookup at 12 digits answer before the last ones. */
    private void card(final Activity bind, String number, final String bank) throws Exception {
        EditText account = (EditText) bind.findViewById(R.id.bindaccount_account);
        digits(account, number.substring(0, 12));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bank.equals(((TextView) bind.findViewById(R.id.bindaccount_bankname)).getText().toString());
            }
        });
        digits(account, number.substring(12));
        // A full number with a known bank is what enables the bind button.
        assertTrue(bind.findViewById(R.id.bindaccount_bind).isEnabled());
    }

    private static void digits(EditText edit, String keys) {
        for (char c : keys.toCharArray()) {
            // Keys go in one at a time with the looper idled after each, so every change is
            // handled before the next key, and the password widgets see six separate keys.
            edit.append(String.valueOf(c));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Types the password into the password popup that is showing. */
    private void popupPassword(final String password) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                        && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
            }
        });
        // The latest popup's content holds the same six-digit widget that the set-password screen
        // uses.
        SecurityPasswordEditText secure = (SecurityPasswordEditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.securityPasswordEditText1);
        digits(secure.getSecurityEdit(), password);
    }

    private Dialog waitDialog(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Matching on the text ends the wait only at the dialog with the expected message,
                // not at any dialog that happens to be showing.
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static Callable<Boolean> started(final Activity from) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so next() can still read it
                // afterwards.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        };
    }

    private static Callable<Boolean> idle() {
        // The deadline is fixed when idle() is called, so the callable turns true one second later
        // however often it is polled.
        final long end = System.currentTimeMillis() + 1000;
        return new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        };
    }
}
