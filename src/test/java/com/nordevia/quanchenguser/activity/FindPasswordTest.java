/*
 * Robolectric tests for resetting the login password by SMS across two screens. The first screen
 * takes a phone number and sends a code. On a matching code it finishes and starts the second
 * screen, passing the phone and code as "phone" and "yzm" extras. The second screen takes the new
 * password twice and sends it to the server. The tests cover the full path, each local check in
 * its order, server refusals, and the send-code button's countdown and failure handling.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.widget.Button;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten login password by SMS. */
public class FindPasswordTest extends JobTestBase {

    @Test
    public void resetBySms_oldPasswordStopsWorking() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_lostpassword);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        assertTrue(texts(find.getWindow().getDecorView()).startsWith("找回密码\n"));
        type(find, R.id.findpass_phone, "13800000000");
        click(find, R.id.findpass_sendcode);
        waitToast("验证码已发送,请注意查收");
        // The send button stays disabled while its countdown runs.
        assertFalse(find.findViewById(R.id.findpass_sendcode).isEnabled());
        // Reads the code the test server recorded for this phone, so the test types the real code.
        String code = server.smsCode("13800000000");
        type(find, R.id.findpass_smscode, code);
        click(find, R.id.findpass_nextbtn);
        waitUntil(find::isFinishing);

        // peek leaves the intent in place for next() to consume below.
        Intent next = shadowOf(find).peekNextStartedActivity();
        assertEquals("13800000000", next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("yzm"));
        ResetPasswordActivity reset = next(find, ResetPasswordActivity.class);
        assertTrue(texts(reset.getWindow().getDecorView()).startsWith("重置密码\n"));
        type(reset, R.id.resetpass_newpassword, "new654321");
        type(reset, R.id.resetpass_newpassword2, "new654321");
        click(reset, R.id.resetpass_savebtn);
        waitToast("密码重置成功");
        // The screen finishes after a short delay that follows the success toast, and 500 ms of
        // looper time covers it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(reset.isFinishing());

        // After the reset the server must reject the old password and accept the new one.
        assertEquals("手机号或密码错误", post("user/login", "phone", "13800000000", "password", "123456").getString("output"));
        assertTrue(post("user/login", "phone", "13800000000", "password", "new654321").getBoolean("success"));
    }

    @Test
    public void findChecks_phoneCodeAndServerRefusals() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // Both buttons run the same two phone checks: an empty number gives one toast and a
        // 10-digit number gives another.
        for (int button : new int[]{R.id.findpass_sendcode, R.id.findpass_nextbtn}) {
            type(find, R.id.findpass_phone, "");
            click(find, button);
            assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
            type(find, R.id.findpass_phone, "1380000000");
            click(find, button);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        type(find, R.id.findpass_phone, "13800000000");
        click(find, R.id.findpass_nextbtn);
        // The three checks above are local, so the toast is read at once; a wrong code needs a
        // server round trip, hence waitToast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.findpass_smscode, "000000");
        click(find, R.id.findpass_nextbtn);
        waitToast("验证码错误");
        assertFalse(find.isFinishing());
        type(find, R.id.findpass_phone, "13900000009");
        click(find, R.id.findpass_sendcode);
        // An unregistered number is refused by the server, and the send button is enabled again.
        waitToast("该手机号未注册");
        assertTrue(find.findViewById(R.id.findpass_sendcode).isEnabled());
    }

    @Test
    public void resetChecks() throws Exception {
        // Built directly with the extras the find screen passes; "000000" is not the code the
        // server sent, so the final save fails on the server.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("phone", "13800000000").putExtra("yzm", "000000")).setup().get();
        // Each row holds the new password, the confirmation and the expected toast; a length under
        // 6 is caught first (5 characters fails), then an empty confirmation, then a mismatch.
        String[][] steps = {
                {"", "", "请输入6位或6位以上密码"},
                {"new65", "new65", "请输入6位或6位以上密码"},
                {"new654", "", "请输入确认密码"},
                {"new654", "new655", "密码不一致"},
        };
        for (String[] s : steps) {
            type(reset, R.id.resetpass_newpassword, s[0]);
            type(reset, R.id.resetpass_newpassword2, s[1]);
            click(reset, R.id.resetpass_savebtn);
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
        }
        // With matching six-character passwords the local checks pass, and the request reaches the
        // server, which refuses the code.
        type(reset, R.id.resetpass_newpassword2, "new654");
        click(reset, R.id.resetpass_savebtn);
        waitToast("验证码错误");
        assertFalse(reset.isFinishing());
    }

    @Test
    public void sendCodeServerDownTellsTheUser_countdownEndsWithTheScreen() throws Exception {
        ActivityController<FindPasswordActivity> c = Robolectric.buildActivity(FindPasswordActivity.class).setup();
        type(c.get(), R.id.findpass_phone, "13800000000");
        click(c.get(), R.id.findpass_sendcode);
        waitToast("验证码已发送,请注意查收");
        // After the screen is destroyed, a full 60 s of looper time must leave the button at its
        // first countdown text, so the timer stops with the screen.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("剩余60秒", ((Button) c.get().findViewById(R.id.findpass_sendcode)).getText().toString());

        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.findpass_phone, "13800000000");
        // The server is taken down before the click: the failure must be reported and the button
        // left enabled for a retry.
        serverDown();
        click(find, R.id.findpass_sendcode);
        waitToast("当前网络状态异常或服务器异常");
        assertTrue(find.findViewById(R.id.findpass_sendcode).isEnabled());
    }
}
