/*
 * Checks the information pages and the customer service call from the More screen. The About,
 * Recruit, User guide and registration agreement pages are each an activity holding a WebView.
 * tapLink records the history a web engine would keep around a call to the app's WebViewClient, so
 * goback and the Back key can be shown to step back one page before closing. The call test feeds
 * onRequestPermissionsResult by hand, using the request the shadow recorded.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information pages (web pages, back walks their history) and the customer service call. */
public class InfoPagesTest extends JobTestBase {

    @Test
    public void moreOpensAboutRecruitGuide_registerOpensAgreement_backWalksHistory() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_more);
        // More stays open, and each item below starts its page from it.
        Activity more = next(main, MoreActivity.class);

        click(more, R.id.selfmore_aboutour);
        Activity about = next(more, AboutOurActivity.class);
        checkPage(about, "关于我们", "http://theme.app.example/about/about");
        WebView web = (WebView) about.findViewById(R.id.webView);
        // After one link, the first goback returns to the start page and keeps the activity open;
        // only the second goback finishes it.
        tapLink(web, "http://theme.app.example/about/team");
        assertEquals("http://theme.app.example/about/team", web.getUrl());
        click(about, R.id.goback);
        assertEquals("http://theme.app.example/about/about", web.getUrl());
        assertFalse(about.isFinishing());
        click(about, R.id.goback);
        assertTrue(about.isFinishing());

        click(more, R.id.selfmore_recruit);
        // Recruit reuses AboutOurActivity with its own title and URL.
        checkPage(next(more, AboutOurActivity.class), "人才招聘", "http://theme.app.example/about/job");
        click(more, R.id.selfmore_userpage);
        Activity guide = next(more, UseGuideActivity.class);
        checkPage(guide, "使用手册", "http://www.guide.example/more/manual_list");
        web = (WebView) guide.findViewById(R.id.webView);
        tapLink(web, "http://www.guide.example/more/manual/1");
        // The hardware Back key walks the guide's history the same way.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://www.guide.example/more/manual_list", web.getUrl());

        // The agreement link on the register screen also opens AboutOurActivity, with its own
        // title and URL.
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.textview_registerNotice);
        checkPage(next(register, AboutOurActivity.class), "注册协议", "http://agreement.example/about/user_agr");
    }

    @Test
    public void callServiceDialsAfterPhonePermission_refusedToasts() throws Exception {
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more, R.id.selfmore_callme);
        ShadowActivity.PermissionsRequest asked = shadowOf(more).getLastRequestedPermission();
        // Pops any activity the tap itself started, so the assertions below see only what the
        // permission answer starts.
        shadowOf(more).getNextStartedActivity();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        more.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitToast("拨打电话权限未授权，授权后才能正常使用！");
        assertEquals(null, shadowOf(more).getNextStartedActivity());

        // The permission is granted in the shadow as well as reported as granted, so a later
        // permission check in the app succeeds; the second tap then dials at once.
        shadowOf(more).grantPermissions(Manifest.permission.CALL_PHONE);
        more.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getData());
        click(more, R.id.selfmore_callme);
        assertEquals("tel:4001234567", shadowOf(more).getNextStartedActivity().getDataString());
    }

    /** The page shown has a link to url, which the user taps; the page it opens then loads (as the web engine would record it). */
    private static void tapLink(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // shouldOverrideUrlLoading must return true, meaning the client loads the URL itself;
        // getUrl() then reports the new page, which goes into history.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(web).pushEntryToHistory(web.getUrl());
    }

    private static void checkPage(Activity page, String title, String url) {
        // texts() joins every visible text with a newline, so this asserts that the title is the
        // page's only text.
        assertEquals(title + "\n", texts(page.getWindow().getDecorView()));
        assertEquals(url, ((WebView) page.findViewById(R.id.webView)).getUrl());
    }
}
