/*
 * Checks that the Me tab's invite-code entry shows the user's code, and that the share button
 * opens a share built from it: a title, a text with the code, a link and the app logo, offered on
 * four platforms in a fixed order. ShareAction.lastOpened is static and keeps the last share
 * opened, so it is cleared first.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Share my invite code; the share SDK stand-in gets title, text, link from the code and the logo. */
public class PopularizeCodeTest extends JobTestBase {

    @Test
    public void meTabInviteCodeSharedWithLinkFromCode() throws Exception {
        loggedIn();
        ShareAction.lastOpened = null;
        MainActivity main = tab(R.id.tabitem4, "Q10001");
        click(main, R.id.self_promocode);
        Activity code = next(main, PopularizeCodeActivity.class);
        assertEquals("推广码\n小明\n推广码：Q10001\n分享推广码\n", texts(code.getWindow().getDecorView()));

        click(code, R.id.button2);
        ShareAction share = ShareAction.lastOpened;
        assertEquals("邀请你一起逛全城好店|注册时填写我的推广码 Q10001，消费抢红包|http://promo.example/share/user/y10001",
                share.title + "|" + share.text + "|" + share.targetUrl);
        assertEquals(R.mipmap.logo, share.image.resId);
        // The platform order matters, because the lists are compared element by element.
        assertEquals(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE),
                Arrays.asList(share.platforms));
    }
}
