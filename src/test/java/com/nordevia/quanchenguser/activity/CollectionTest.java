/*
 * Robolectric tests for the followed-stores list screen, run against a test server through helpers
 * from JobTestBase. The first test opens the list from the fourth main tab and checks the text of
 * its three rows and the first row's rating. It then opens a store, changes the follows with a
 * request while the screen is stopped, and expects the restarted screen to reload. The second test
 * starts the screen logged out and expects a login prompt. It then starts the screen again after
 * two follow requests and expects a list that holds nothing but footer rows.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Followed stores, reloaded on every return to the screen. */
public class CollectionTest extends JobTestBase {

    @Test
    public void meTabFollowedStoresOpenStoreAndReloadOnReturn() throws Exception {
        loggedIn();
        me("store/shop_follow", "did", "1003");
        MainActivity main = tab(R.id.tabitem4, "小明");
        // The click only records an intent for the list screen, so the test builds that screen
        // itself from the recorded intent.
        click(main, R.id.self_businesscollect);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectionListActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept, not just the activity, so the same instance can later be paused,
        // stopped and restarted.
        ActivityController<CollectionListActivity> controller = Robolectric.buildActivity(CollectionListActivity.class, started).setup();
        final Activity follows = controller.get();
        // The last row's store name appears last, so waiting for it ensures the whole list has
        // loaded before the text check.
        waitText(follows, "黄山烧饼铺");
        // endsWith skips whatever header text sits above the rows, while the order and content of
        // the rows are checked exactly.
        assertTrue(texts(follows.getWindow().getDecorView()).endsWith("\n老街徽菜馆\n8.5折\n3\n人评论\n关注 \n2\n中餐\n黄山国际酒店\n9.2折\n1\n人评论\n关注 \n1\n酒店\n"
                + "黄山烧饼铺\n不打折\n0\n人评论\n关注 \n1\n小吃快餐\n"));
        ListView list = (ListView) follows.findViewById(R.id.pullableListView);
        // The rating is a float, so it is compared with a 0.01 tolerance.
        assertEquals(3.7f, ((RatingBar) list.getChildAt(0).findViewById(R.id.store_fraction_total)).getRating(), 0.01f);

        // Position 1 is the second row, and its store id must arrive as the "id" extra of the
        // started screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1011", shadowOf(follows).getNextStartedActivity().getStringExtra("id"));
        // The follow change is made while the screen is stopped, so only the restart path can pick
        // it up.
        controller.pause().stop();
        me("store/shop_follow", "did", "1011");
        controller.restart().start().resume();
        // The second store must vanish after resume with no user action, which holds only if the
        // screen reloads on restart.
        waitUntil(() -> !texts(follows.getWindow().getDecorView()).contains("黄山国际酒店"));
        assertTrue(texts(follows.getWindow().getDecorView()).contains("老街徽菜馆\n8.5折\n"));
    }

    @Test
    public void loggedOutLoginDialog_noFollowsEmptyList() throws Exception {
        Robolectric.buildActivity(CollectionListActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(texts(login.getWindow().getDecorView()).contains("是否现在登录"));

        loggedIn();
        me("store/shop_follow", "did", "1001");
        me("store/shop_follow", "did", "1011");
        final Activity follows = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        waitUntil(() -> !follows.findViewById(R.id.loadingView).isShown());
        ListView list = (ListView) follows.findViewById(R.id.pullableListView);
        // A count equal to the footer count means no data rows are left.
        assertEquals(list.getFooterViewsCount(), list.getCount());
    }
}
