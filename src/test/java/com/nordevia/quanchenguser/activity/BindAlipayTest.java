/*
 * Tests binding an Alipay account from the wallet's account screen, and the checks on the bind
 * form. Each path reaches BindAlipayActivity in one of two ways: through alipayFrom(), which taps
 * the Alipay row and enters the payment password, or by building the activity directly with or
 * without a token extra. Results are read back from the server with bankInfo() or me(), not only
 * from toasts.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind, then change, the Alipay account withdrawals can go to. */
public class BindAlipayTest extends JobTestBase {

    @Test
    public void walletAccount_bindsThenChangesAlipay() throws Exception {
        loggedIn();
        Activity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalletActivity.class).putExtra("money", "500.00").putExtra("packets", "0").putExtra("task", "0")).setup().get();
        click(wallet, R.id.wallet_bind);
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        BindAccountActivity account = next(wallet, BindAccountActivity.class);
        // The Alipay row reads as unbound before the first bind.
        waitText(account, "未绑定");

        BindAlipayActivity bind = alipayFrom(account);
        assertEquals("绑定支付宝", ((TextView) bind.findViewById(R.id.titlename)).getText().toString());
        // The name comes filled in from the account and is locked, so only the phone and the
        // account are typed.
        assertEquals("张明", ((TextView) bind.findViewById(R.id.bindaccount_name)).getText().toString());
        assertFalse(bind.findViewById(R.id.bindaccount_name).isEnabled());
        type(bind, R.id.bindaccount_phone, "13800000000");
        type(bind, R.id.bindaccount_account, "ming@example.com");
        click(bind, R.id.bindaccount_bind);
        waitToast("支付宝绑定成功");
        assertTrue(bind.isFinishing());
        // The bind is checked on the server record as well as by the toast.
        assertEquals("ming@example.com", bankInfo().getString("alipay"));

        // A fresh account screen is built because the first one finished when the bind screen
        // opened.
        account = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        waitText(account, "ming@example.com");
        assertTrue(texts(account.getWindow().getDecorView()).contains("支付宝\nming@example.com\n"));
        BindAlipayActivity change = alipayFrom(account);
        // When an account is already bound, it shows as the hint of the empty field.
        assertEquals("ming@example.com", ((EditText) change.findViewById(R.id.bindaccount_account)).getHint().toString());
        // The spaces around the new account are dropped before it is saved, as the 18900000000
        // read back shows.
        type(change, R.id.bindaccount_account, "  18900000000 ");
        click(change, R.id.bindaccount_bind);
        waitUntil(change::isFinishing);
        assertEquals("支付宝绑定成功", ShadowToast.getTextOfLatestToast());
        JSONObject info = bankInfo();
        // Changing the Alipay account leaves the bound card's bank name as it was.
        assertEquals("18900000000 中国工商银行", info.getString("alipay") + " " + info.getString("bank_name"));
    }

    @Test
    public void nameAndAccountRequired() throws Exception {
        loggedIn();
        Activity bind = Robolectric.buildActivity(BindAlipayActivity.class).setup().get();
        // Only the account is typed, so the name check fails first.
        type(bind, R.id.bindaccount_account, "ming@example.com");
        click(bind, R.id.bindaccount_bind);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.bindaccount_name, "张明");
        // An account made only of spaces counts as empty.
        type(bind, R.id.bindaccount_account, "   ");
        click(bind, R.id.bindaccount_bind);
        assertEquals("请输入要绑定的支付宝账号", ShadowToast.getTextOfLatestToast());
        // Neither failed check closes the screen.
        assertFalse(bind.isFinishing());
    }

    @Test
    public void withoutAccountInfo_sendsTheTypedName() throws Exception {
        loggedIn();
        // The code returned for a correct payment password goes in as the token extra. No account
        // info is passed, so the name field is open for typing.
        String token = me("pay_info/pay_password", "pay_password", "123456").getJSONObject("data").getString("code");
        BindAlipayActivity bind = Robolectric.buildActivity(BindAlipayActivity.class,
                new Intent().putExtra("token", token)).setup().get();
        type(bind, R.id.bindaccount_name, " 张明 ");
        type(bind, R.id.bindaccount_account, "ming@example.com");
        click(bind, R.id.bindaccount_bind);
        waitToast("支付宝绑定成功");
        JSONObject info = me("pay_info/bank_info").getJSONObject("data");
        // The typed name is trimmed of its spaces before it is sent.
        assertEquals("张明 ming@example.com", info.getString("true_name") + " " + info.getString("alipay"));
    }

    /** Taps the Alipay row, types the payment password and opens the screen it leads to. */
    private BindAlipayActivity alipayFrom(BindAccountActivity account) throws Exception {
        click(account, R.id.bindaccount_alipay);
        typePassword("123456");
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        // The account screen finishes as it starts the bind screen, so a caller that needs it
        // again must build a new one.
        assertTrue(account.isFinishing());
        return next(account, BindAlipayActivity.class);
    }

    private JSONObject bankInfo() throws Exception {
        return me("pay_info/bank_info").getJSONObject("data");
    }
}
