/*
 * Covers logging in from the Me tab and the login form's checks: empty phone, blank password,
 * wrong password and an unreachable server. Success is read from MyRequestQueue, whose isLogin
 * flag and token preferences hold the session. It is also read from the Me and Friends tabs of the
 * MainActivity that opened the login screen. The success test moves the main looper's clock by
 * hand to see the login screen close after its delay.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password. */
public class LoginTest extends JobTestBase {

    @Test
    public void loginFromMeTab_reloadsMeAndFriendsTabsLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        // Before login, the Friends tab only shows a toast asking the user to log in.
        click(main, R.id.tabitem3);
        waitToast("请先登录");
        click(main, R.id.tabitem4);
        waitText(main, "立即登录");
        click(main, R.id.self_userinfo);

        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
        type(login, R.id.login_phone, "13800000000");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_loging);
        // The login screen stays open 1.3 s after the answer. Robolectric's clock moves on during the
        // waits below, so this is checked as soon as the answer is in.
        waitUntil(MyRequestQueue::getIsLogin);
        assertFalse(login.isFinishing());
        // The Me tab of the MainActivity that is already open reloads with the user's name and
        // number, without being rebuilt.
        waitText(main, "小明");
        assertTrue(texts(main.getWindow().getDecorView()).contains("Q10001"));
        click(main, R.id.tabitem3);
        waitText(main, "老王");
        assertTrue(MyRequestQueue.getIsLogin());
        String uid = MyRequestQueue.token.getString("uid", null);
        assertEquals("1", uid);
        // The stored uid must match the uid the server reports for the session through
        // login_validation.
        assertEquals("1", me("user/login_validation").getJSONObject("data").getString("uid"));
        // Advancing the main looper by 1300 ms runs the delayed close of the login screen.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_loging);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13800000000");
        // A password of only spaces is rejected as if empty.
        type(login, R.id.login_password, "   ");
        click(login, R.id.login_loging);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_loging);
        waitToast("手机号或密码错误");
        // A wrong password stores no uid and leaves the user logged out on the login screen.
        assertFalse(MyRequestQueue.getIsLogin());
        assertNull(MyRequestQueue.token.getString("uid", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverDownTellsTheUser() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, "13800000000");
        type(login, R.id.login_password, "123456");
        // The server is stopped after the fields are filled, so only the network call fails.
        serverDown();
        click(login, R.id.login_loging);
        waitToast("当前网络状态异常或服务器异常");
        assertFalse(MyRequestQueue.getIsLogin());
    }
}
