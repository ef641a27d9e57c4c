/*
 * Drives the Merchants tab of MainActivity. It opens the tab, checks paging, the all/discounted
 * switch, the sort, category and district drop-downs, and opening a store or search. It also
 * checks the delayed toast when a refresh runs offline. openMerchants sets the shared fields main,
 * tab and list, and every helper reads them, so each test must call openMerchants first.
 */
package com.nordevia.quanchenguser.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.HomeStoreActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.activity.SearchActivity;
import com.nordevia.quanchenguser.customview.PullableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the Merchants tab (all / discounted, category, sort and district filters, load more). */
public class MerchantsTabTest extends JobTestBase {
    private MainActivity main;
    private View tab;
    private PullableListView list;

    private void openMerchants() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the Home grid has an adapter before switching tabs, so the Home tab's first
        // load has been applied.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View grid = main.findViewById(R.id.line_gridview);
                return grid != null && ((AbsListView) grid).getAdapter() != null;
            }
        });
        click(main, R.id.tabitem2);
        list = (PullableListView) main.findViewById(R.id.listView3);
        // The tab's root is three parents above the list, and the drop-downs, labels and loading
        // view are looked up from that root, so changing the layout's nesting breaks these
        // lookups.
        tab = (View) list.getParent().getParent().getParent();
        waitList("时代影城\n8.0折\n");
    }

    /** Waits for the list (or the loading view's message) to start with this text. */
    private void waitList(final String start) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An empty result shows its message in loadingView instead of in the list, as with
                // 暂无数据 after the district filter, so either place counts.
                return texts(list).startsWith(start) || texts(tab.findViewById(R.id.loadingView)).startsWith(start);
            }
        });
    }

    private int rows() {
        // getCount includes the load-more footer, so it is subtracted: a first page of 10 stores
        // plus its footer gives 11 - 1 = 10.
        return list.getCount() - list.getFooterViewsCount();
    }

    private void tap(int id) {
        tab.findViewById(id).performClick();
        // A click can post work to the main thread, and idling runs that work before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private AdapterView<?> dropDown(int id) {
        // Fails if the toolbar tap did not open the drop-down panel, instead of tapping a hidden
        // list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.dropdownlist).getVisibility());
        return (AdapterView<?>) tab.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Taps a toolbar item and then an entry of its drop-down (the right-hand list). */
    private void choose(int toolbarItem, int position) {
        tap(toolbarItem);
        tapItem(dropDown(R.id.business_popuwindow_listView2), position);
    }

    @Test
    public void allThenDiscountedStores_filters_loadMore() throws Exception {
        openMerchants();
        // 12 stores in 屯溪区, 10 a page: scrolling to the end loads the rest.
        assertEquals(10, rows());
        // Scrolls by half a screen at a time, at most 10 times, until the last item (the footer)
        // is visible.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // scrollListBy moves the list without passing through a scroll-state change, so the idle
        // state is reported by hand for the end-of-list loading to start.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 12 rows means the 10 from page one plus the 2 left on page two.
                return rows() == 12;
            }
        });

        findText(main.getWindow().getDecorView(), "优惠商家").performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Nine stores are discounted, and the next assertion checks that no 不打折 row
                // remains.
                return rows() == 9;
            }
        });
        assertFalse(texts(list).contains("不打折"));
        findText(main.getWindow().getDecorView(), "全城商家").performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Going back to all stores starts again from page one, so the count returns to 10
                // rather than 12.
                return rows() == 10;
            }
        });

        choose(R.id.storelist_orderby, 2);
        waitList("老街徽菜馆\n8.5折\n3\n人评论\n关注 \n2\n");
        // The toolbar label takes the text of the chosen sort entry.
        assertEquals("关注最多", label(R.id.storelist_orderby));

        // Category 休闲娱乐 > KTV, then district 歙县 (nothing there), then all categories.
        tap(R.id.storelist_category);
        tapItem(dropDown(R.id.business_popuwindow_listView1), 2);
        tapItem(dropDown(R.id.business_popuwindow_listView2), 1);
        waitList("星光KTV\n7.5折\n");
        // Only one store is in KTV, so the list has a single row with no second page.
        assertEquals(1, rows());
        assertEquals("KTV", label(R.id.storelist_category));
        choose(R.id.storelist_district, 3);
        waitList("暂无数据");
        tap(R.id.storelist_category);
        // Picking entry 0 on the left applies without a tap on the right-hand list, unlike the KTV
        // choice above.
        tapItem(dropDown(R.id.business_popuwindow_listView1), 0);
        waitList("歙砚坊\n不打折\n");
        assertEquals("全部分类", label(R.id.storelist_category));

        tapItem(list, 0);
        // The first row opens the store whose id 1016 is passed as the "id" extra.
        assertEquals("1016", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        click(main, R.id.business_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshOfflineToastsAfterDelay() throws Exception {
        openMerchants();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // After 1700 ms there is no toast and the spinner still runs; 100 ms later both change, so
        // the offline answer comes between 1.7 s and 1.8 s after the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
