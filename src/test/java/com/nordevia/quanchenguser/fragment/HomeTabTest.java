/*
 * Checks the Home tab against the test server's data. It covers the district's lists,
 * recommendations and categories, pull-to-refresh, and the ad carousel and fixed tiles. It also
 * checks a refresh with no stores and a location fix whose dialog closes on a timer. The last test
 * shows broadcast receivers are not duplicated when tab views are rebuilt, and that the tabs come
 * back after recreation. Each launch is read with startedId, which consumes the intent so that the
 * next tap's intent comes next.
 */
package com.nordevia.quanchenguser.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.AboutOurActivity;
import com.nordevia.quanchenguser.activity.HomeStoreActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.activity.StoreListActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Browse the Home tab and open a home advertisement. */
public class HomeTabTest extends JobTestBase {

    /**
     * Asserts the started screen's class and returns the requested extra, or null if the intent
     * has none, as the "more" tap below relies on.
     */
    private static String startedId(MainActivity main, Class<?> cls, String key) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(key);
    }

    @Test
    public void homeShowsDistrictListsRecommendationsAndCategories_refreshReloads() throws Exception {
        MainActivity main = home();
        View screen = main.getWindow().getDecorView();
        AbsListView list1 = (AbsListView) main.findViewById(R.id.noscrolllistview);
        AbsListView list2 = (AbsListView) main.findViewById(R.id.noscrolllistview2);
        // Everything is of the default district 屯溪区: recommendations best rated first, nothing of other cities.
        assertEquals("屯溪区", ((TextView) main.findViewById(R.id.tv_locationsetting)).getText().toString());
        String all = texts(screen);
        assertTrue(all, all.contains("热门推荐\n花嫁婚纱摄影\n评分：5.0\n新安江火锅\n评分：4.0"));
        assertFalse(all, all.contains("西湖楼外小厨"));
        // "推荐商家" (order_by 0): most followed first.
        assertTrue(texts(list1), texts(list1).startsWith("老街徽菜馆\n3\n人评论\n关注 \n2\n屯溪老街128号\n"));
        assertEquals(View.GONE, list2.getVisibility());

        // Another user follows the store; pull to refresh shows the new count.
        assertEquals("关注成功", as("13800000004", "store/shop_follow", "did", "1001").getString("output"));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // The refresh is started as a pull would: the spinner is shown and the listener stored in
        // the layout is called.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        final AbsListView refreshed = list1;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits both for the spinner to stop and for the new count, so a stale
                // list with the spinner off does not pass.
                return !swipe.isRefreshing() && texts(refreshed).startsWith("老街徽菜馆\n3\n人评论\n关注 \n3\n");
            }
        });

        // "附近商家" (order_by 1): nearest first; a row opens its store.
        findText(screen, "附近商家").performClick();
        // Runs the tab switch's posted work before the lists' visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list1.getVisibility());
        // The nearest store comes first, with its distance "156m" after the address.
        assertTrue(texts(list2), texts(list2).startsWith("黄山烧饼铺\n0\n人评论\n关注 \n0\n屯溪老街32号\n156m\n"));
        tapItem(list2, 0);
        assertEquals("1003", startedId(main, HomeStoreActivity.class, "id"));
        findText(screen, "推荐商家").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list1.getVisibility());

        // A recommendation opens its store, a category icon the list of that category, "more" the list of all.
        tapItem((AbsListView) main.findViewById(R.id.line_gridview), 1);
        assertEquals("1002", startedId(main, HomeStoreActivity.class, "id"));
        AbsListView categories = (AbsListView) main.findViewById(R.id.gridview_category);
        assertEquals("餐饮美食\n休闲娱乐\n美容美发\n生活服务\n中介服务\n婚庆摄影\n酒店景点\n地方特色\n", texts(categories));
        tapItem(categories, 2);
        // Position 2 is 美容美发, and its intent carries cid "94".
        assertEquals("94", startedId(main, StoreListActivity.class, "cid"));
        click(main, R.id.home_morestore);
        // "More" starts the store list with no cid extra, so the result is null.
        assertNull(startedId(main, StoreListActivity.class, "cid"));
    }

    @Test
    public void webAdOpensItsPageOtherAdsOpenTheirStore() throws Exception {
        MainActivity main = home();
        // Carousel (is_position 0): the web ad first, then the store ad of 老街徽菜馆.
        ViewPager pager = find(main.findViewById(R.id.viewpager_ad), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Carousel child 1 is the store ad of store 1001; child 0 is the web ad checked next.
        pager.getChildAt(1).performClick();
        assertEquals("1001", startedId(main, HomeStoreActivity.class, "id"));
        pager.getChildAt(0).performClick();
        AboutOurActivity web = next(main, AboutOurActivity.class);
        assertEquals("一瞧全城", ((TextView) web.findViewById(R.id.titlename)).getText().toString());
        assertEquals("http://theme.app.example/about/about",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The three fixed tiles: two stores and a web page.
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_ad).getVisibility());
        click(main, R.id.home_ad1);
        assertEquals("1004", startedId(main, HomeStoreActivity.class, "id"));
        click(main, R.id.home_ad2);
        assertEquals("1002", startedId(main, HomeStoreActivity.class, "id"));
        click(main, R.id.home_ad3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutOurActivity.class.getName(), intent.getComponent().getClassName());
        // The third tile opens a web page; its url and type "4" travel as extras rather than as a
        // store id.
        assertEquals("http://www.guide.example/more/manual_list", intent.getStringExtra("url"));
        assertEquals("4", intent.getStringExtra("type"));
    }

    /** Waits until every request of the start is answered, so no late answer of it changes the screen. */
    private void allAnswered() throws Exception {
        // Reads the request queue's private set of requests in flight by reflection and polls
        // until it is empty.
        waitUntil(() -> ((Set<?>) ReflectionHelpers.getField(MyRequestQueue.mQueue, "mCurrentRequests")).isEmpty());
    }

    @Test
    public void refreshWithNoStoresStopsTheSpinner() throws Exception {
        final MainActivity main = home();
        // Waits first so that no late answer from start-up refills the list after the stores are
        // cleared.
        allAnswered();
        ((Map<?, ?>) ReflectionHelpers.getField(server, "stores")).clear();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> main.findViewById(R.id.nodataView).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void locationFixKeepsTheScreenFree_dialogClosesASecondLater() throws Exception {
        final MainActivity main = home();
        allAnswered();
        // These properties supply the position the test uses for the location fix; the finally
        // block clears them so later tests are not affected.
        System.setProperty("baidu.location.latitude", "30.271000");
        System.setProperty("baidu.location.longitude", "118.145000");
        System.setProperty("baidu.location.city", "黄山市");
        System.setProperty("baidu.location.district", "黄山区");
        try {
            click(main, R.id.tv_locationsetting);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.district_locate).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            // The stores of the new district are held back, so only the location callback closes the dialog.
            synchronized (server) {
                waitUntil(() -> "黄山区".equals(((TextView) main.findViewById(R.id.tv_locationsetting)).getText().toString()));
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
                assertFalse(dialog.isShowing());
            }
        } finally {
            for (String key : new String[]{"latitude", "longitude", "city", "district"}) {
                System.clearProperty("baidu.location." + key);
            }
        }
    }

    /**
     * Counts the application's registered receivers whose filter includes the given action.
     */
    private static int receivers(String action) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void tabsSurviveRebuiltViewsAndRecreation() throws Exception {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitText(main, "老街徽菜馆");
        // Visiting every tab creates each tab's fragment before receivers are counted.
        for (int tab : new int[]{R.id.tabitem2, R.id.tabitem3, R.id.tabitem4}) {
            click(main, tab);
        }
        waitText(main, "个人主页");
        int home = receivers("com.nordevia.quanchenguser.updatehomedata");
        int login = receivers("com.nordevia.quanchenguser.updatlogin");
        // Each tab's view is rebuilt: the old view's receiver goes with it.
        FragmentManager fm = main.getFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Detaching and attaching with commitNow destroys and rebuilds each fragment's view at
            // once. Equal counts afterwards show that each old view's receiver was unregistered.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        assertEquals(home, receivers("com.nordevia.quanchenguser.updatehomedata"));
        assertEquals(login, receivers("com.nordevia.quanchenguser.updatlogin"));

        // The system recreates the screen (rotation): the tabs come back through their no-argument constructors.
        controller.recreate();
        // Passing means the recreated screen's Home tab loads its stores again.
        waitText(controller.get(), "老街徽菜馆");
    }
}
