/*
 * Checks the Me tab of MainActivity against the test server that JobTestBase provides. Logged in,
 * the tab must show the account summary returned by user_info/user_shop. Logged out, every entry
 * must start LoginActivity, even when tapped before the tab's first server answer. Logging out
 * from MoreActivity must clear the stored uid and sign, and the server must then reject them.
 */
package com.nordevia.quanchenguser.fragment;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.activity.MoreActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account summary on the Me tab, and logging out from 更多. */
public class MeTabTest extends JobTestBase {

    @Test
    public void meTabShowsAccountSummary() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem4, "小明");
        // The expected string below shows how texts renders a view tree: each shown text followed
        // by a newline, in layout order.
        String shown = texts(main.findViewById(R.id.swipeLayout));
        JSONObject data = me("user_info/user_shop").getJSONObject("data");
        JSONObject user = data.getJSONArray("user_list").getJSONObject(0);
        // The expected summary is built from a fresh user_shop answer, so the tab must show the
        // server's wallet balance, follow count and invite code in this order and between these
        // labels.
        assertEquals("小明\n13800000000\n我的钱包\n" + user.getString("momney") + "\n收藏的商家\n"
                + data.getString("follow_total") + "\n我的推广码\n" + data.getString("intive_code") + "\n我的订单\n更多\n", shown);
        // Pins the server's values as well, so the assertion above cannot pass with fields that
        // are empty both on screen and in the answer.
        assertEquals("500.00\n2\nQ10001", user.getString("momney") + "\n" + data.getString("follow_total")
                + "\n" + data.getString("intive_code"));
        click(main, R.id.self_more);
        // Logged in, the 更多 entry goes to MoreActivity rather than to login.
        assertEquals(MoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOut_everyItemOpensLogin_evenBeforeTheFirstAnswer() throws Exception {
        // loggedIn() is not called here, so the app starts logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");   // MainActivity shows the Home tab whenever its store list arrives
        synchronized (server) {     // the server answers nothing while held: a tap before the tab's first answer
            click(main, R.id.tabitem4);
            click(main, R.id.self_more);
        }
        // Starting login here needs no server answer, because the server was held during both
        // taps.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once the server is released, the tab settles on its logged-out view.
        waitText(main, "立即登录");
        assertTrue(texts(main.findViewById(R.id.swipeLayout)).contains("登录后可享更多优惠"));
        // getNextStartedActivity removes the intent it returns, so each assertion in this loop
        // sees only the start caused by its own click.
        for (int id : new int[]{R.id.selfbar_infomation, R.id.self_userinfo, R.id.self_mypurse, R.id.self_businesscollect,
                R.id.self_promocode, R.id.self_orders, R.id.self_more}) {
            click(main, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutFromMore_meTabShowsLogin() throws Exception {
        String uid = loggedIn();
        // The sign is kept before logout so it can be replayed against the server afterwards.
        String sign = MyRequestQueue.token.getString("sign", "");
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_more);
        MoreActivity more = next(main, MoreActivity.class);
        click(more, R.id.exitBtn);
        waitToast("退出成功");
        assertTrue(more.isFinishing());
        waitText(main, "立即登录");
        assertFalse(MyRequestQueue.getIsLogin());
        assertNull(MyRequestQueue.token.getString("uid", null));
        assertNull(MyRequestQueue.token.getString("sign", null));
        // The server rejects the pre-logout uid and sign with code 301, so logout also ended the
        // session on the server, not just in local storage.
        assertEquals(301, post("user_info/user_shop", "uid", uid, "sign", sign).getInt("code"));
        // After logout, entries route to login again, just as they do in the logged-out test.
        click(main, R.id.self_userinfo);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
