/*
 * Robolectric tests for the feedback screen, reached from the fourth tab through the "more"
 * screen. A sent message must reach the server's feedback store trimmed and prefixed with the user
 * id. The screen then closes after a delay. Blank text is refused locally, and a logged-out send
 * is refused with the server's message; neither stores anything.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Send feedback; the server keeps it. */
public class FeedBackTest extends JobTestBase {

    @Test
    public void moreFeedbackSentThankedAndClosed() throws Exception {
        String uid = loggedIn();
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_more);
        Activity more = next(main, MoreActivity.class);
        click(more, R.id.selfmore_feedback);
        Activity feedback = next(more, FeedBackActivity.class);
        assertTrue(texts(feedback.getWindow().getDecorView()).startsWith("意见反馈\n"));
        type(feedback, R.id.edit_content, "  希望增加夜宵分类  ");
        click(feedback, R.id.btn_submit);
        waitToast("感谢您提出宝贵意见，我们会及时处理并反馈！");
        // The spaces around the typed text must be gone when the server stores it, and the entry
        // is prefixed with the user id and ": ".
        assertEquals(Arrays.asList(uid + ": 希望增加夜宵分类"), server.feedback());
        assertFalse(feedback.isFinishing());
        // The screen closes on a delay: it is still open right after the toast and is finishing
        // once 1.3 s of main-looper time has passed.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void blankRefused_loggedOutShowsServerOutput() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.edit_content, "   ");
        click(feedback, R.id.btn_submit);
        // Whitespace-only text counts as empty and never reaches the server.
        waitToast("请输入您的宝贵意见后再提交！");

        type(feedback, R.id.edit_content, "登录前的意见");
        click(feedback, R.id.btn_submit);
        // Without a login the server's message is shown, the screen stays open, and nothing is
        // stored.
        waitToast("请先登录");
        assertFalse(feedback.isFinishing());
        assertEquals(Collections.emptyList(), server.feedback());
    }
}
