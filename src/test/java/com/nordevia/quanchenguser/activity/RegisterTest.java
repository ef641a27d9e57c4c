/*
 * Robolectric tests for the registration screen, run against the backend that JobTestBase's
 * helpers reach. They cover a full sign-up with an SMS code followed by a login, the order in
 * which the form's checks fire, and the phone checks behind the send-code button. They also cover
 * the notices shown when the server is down or the device is offline, and the send-code countdown
 * after the screen is destroyed. Each test builds its own activity and acts only through view ids
 * and inherited helpers such as type, click, next and waitToast. It then asserts on toasts, button
 * state and whether the screen is finishing.
 */
package com.nordevia.quanchenguser.activity;

import android.widget.Button;
import android.widget.CheckBox;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register with an SMS code, then log in with the new account. */
public class RegisterTest extends JobTestBase {

    @Test
    public void registerWithSmsCode_thenLogIn() throws Exception {
        // The login screen is kept because the test comes back to it once the register screen
        // finishes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // The decor view's text dump begins with the screen title, which confirms that the
        // register screen is the one shown.
        assertTrue(texts(register.getWindow().getDecorView()).startsWith("注册\n"));
        type(register, R.id.register_phone, "13900000009");
        click(register, R.id.register_sendcode);
        // The button assertions below hold only after the backend accepted the send request, so
        // the test waits for its toast first.
        waitToast("验证码已发送，请注意查收");
        Button send = (Button) register.findViewById(R.id.register_sendcode);
        assertFalse(send.isEnabled());
        assertEquals("剩余60秒", send.getText().toString());
        // Advancing the main looper's clock by 60 seconds runs every pending countdown tick, so
        // the button gets back its first label and is enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());

        type(register, R.id.register_password, "abc123");
        type(register, R.id.register_password2, "abc123");
        // The code is read from the stub server for this phone number, so the server-side code
        // check passes.
        type(register, R.id.register_smscode, server.smsCode("13900000009"));
        // This number is one the server already knows as registered (see sendCodeChecksPhone).
        type(register, R.id.register_popularize, "13800000000");
        click(register, R.id.register_regist);
        waitToast("注册成功");
        // The screen finishes some time after the success toast, so the looper is idled for one
        // second before isFinishing is checked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(register.isFinishing());

        type(login, R.id.login_phone, "13900000009");
        type(login, R.id.login_password, "abc123");
        click(login, R.id.login_loging);
        // Login answers asynchronously, and the me(...) call below needs the logged-in session, so
        // the test waits for MyRequestQueue's login flag.
        waitUntil(() -> Boolean.TRUE.equals(MyRequestQueue.getIsLogin()));
        assertEquals("小明", me("user_friend/my_friend")
                .getJSONObject("data").getJSONArray("my_friend").getJSONObject(0).getString("nickname"));
    }

    @Test
    public void formChecksInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds phone, password, confirm password, SMS code and the expected toast. Each
        // row fixes one more field than the row before, which proves the checks run in this order
        // and the first failing one wins.
        String[][] steps = {
                {"", "", "", "", "请输入手机号"},
                {"1390000000", "", "", "", "请输入正确的手机号"},
                {"13900000009", "", "", "", "请输入密码"},
                {"13900000009", "abc12", "", "", "请输入6位或6位以上密码"},
                {"13900000009", "abc123", "", "", "请输入确认密码"},
                {"13900000009", "abc123", "abc124", "", "密码不一致"},
                {"13900000009", "abc123", "abc123", "", "请输入验证码"},
        };
        // All four fields are retyped on every pass so that no value from the previous row
        // lingers.
        for (String[] s : steps) {
            type(register, R.id.register_phone, s[0]);
            type(register, R.id.register_password, s[1]);
            type(register, R.id.register_password2, s[2]);
            type(register, R.id.register_smscode, s[3]);
            click(register, R.id.register_regist);
            // Local validation shows its toast at once, so the latest toast is read straight after
            // the click with no wait.
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
        }
        // All fields are now valid, so unchecking the agreement box leaves it as the only failing
        // check.
        type(register, R.id.register_smscode, "000000");
        ((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(false);
        click(register, R.id.register_regist);
        assertEquals("请仔细阅读示例用户协议并同意", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
        click(register, R.id.register_regist);
        // With the agreement accepted, "000000" goes to the server, which rejects it as a wrong
        // code; the screen stays open.
        waitToast("验证码错误");
        assertFalse(register.isFinishing());
    }

    @Test
    public void sendCodeChecksPhone() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.register_sendcode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Twelve digits are rejected here, and the ten-digit number in formChecksInOrder is
        // rejected too.
        type(register, R.id.register_phone, "139000000091");
        click(register, R.id.register_sendcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_phone, "13800000000");
        click(register, R.id.register_sendcode);
        waitToast("该手机号已注册");
        // When the number is already registered, no countdown starts and the button stays enabled.
        assertTrue(register.findViewById(R.id.register_sendcode).isEnabled());
    }

    @Test
    public void sendCodeServerDownThenOffline_noticeAndButtonBack() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_phone, "13900000009");
        serverDown();
        click(register, R.id.register_sendcode);
        waitToast("当前网络状态异常或服务器异常");
        assertTrue(register.findViewById(R.id.register_sendcode).isEnabled());
        offline();
        click(register, R.id.register_sendcode);
        // The count is read right after the click with no wait, so the offline notice is shown
        // synchronously, without a request being made.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(register.findViewById(R.id.register_sendcode).isEnabled());
    }

    @Test
    public void countdownEndsWithTheScreen() throws Exception {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(c.get(), R.id.register_phone, "13900000009");
        click(c.get(), R.id.register_sendcode);
        waitToast("验证码已发送，请注意查收");
        // The screen is driven through pause, stop and destroy while the countdown runs. Sixty
        // idle seconds later the label still reads the starting value, so no tick ran after
        // destruction.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("剩余60秒", ((Button) c.get().findViewById(R.id.register_sendcode)).getText().toString());
    }
}
