/*
 * Opens the wallet from the Me tab and checks its three totals. It then pays 100 through a direct
 * server request, as another device would. The "updatemoney" broadcast alone must bring the shown
 * balance from 500.00 down to 400.00. Once the session is signed out on the server, the same
 * broadcast must end in a showing dialog with the login prompt.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Dialog;
import android.content.Intent;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** View the wallet; its balance reloads on updatemoney. */
public class WalletTest extends JobTestBase {

    @Test
    public void meTabWallet_showsTotals_reloadsBalanceOnUpdatemoney_loginDialogOn301() throws Exception {
        String uid = loggedIn();
        // The session's sign is read from MyRequestQueue.token so that the direct server calls
        // below act as the same logged-in user.
        String sign = MyRequestQueue.token.getString("sign", "");
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_mypurse);
        WalletActivity wallet = next(main, WalletActivity.class);
        assertTrue(texts(wallet.getWindow().getDecorView()).contains("账户余额\n￥500.00\n红包收益\n+0.00\n任务收益\n￥0.00\n"));

        // Paid elsewhere (another device): the wallet learns of it on the next updatemoney.
        assertEquals(2, post("order/payment", "uid", uid, "sign", sign, "did", "1003", "consume_total", "100",
                "discount", "0.0", "pay_mode", "0", "is_balance", "1", "payment_pswd", "123456").getInt("code"));
        // Nothing in the wallet is touched; only this broadcast can make it reload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nordevia.quanchenguser.updatemoney"));
        waitText(wallet, "￥400.00");

        // The sign is ended on the server, so the reload started by the next broadcast runs with a
        // sign the server no longer knows.
        post("user_info/sign_out", "uid", uid, "sign", sign);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nordevia.quanchenguser.updatemoney"));
        // The latest dialog may be null or an older one, so it must also be showing and hold the
        // login prompt text.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("是否现在登录");
        });
    }
}
