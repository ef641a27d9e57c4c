package com.nordevia.quanchenguser.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.PullableListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: browse a store list by category (toolbar category, sort and district drop-downs, load more). */
public class StoreListTest extends JobTestBase {
    private StoreListActivity stores;
    private PullableListView list;

    /** Starts the app, waits for Home and taps the view (a category icon, or "more stores"). */
    private void openFromHome(int id, int position) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View grid = main.findViewById(R.id.line_gridview);
                return grid != null && ((AbsListView) grid).getAdapter() != null;
            }
        });
        if (position < 0) {
            click(main, id);
        } else {
            tapItem((AdapterView<?>) main.findViewById(id), position);
        }
        stores = next(main, StoreListActivity.class);
        list = (PullableListView) stores.findViewById(R.id.pullableListView);
    }

    private void waitList(final String start) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).startsWith(start) || texts(stores.findViewById(R.id.loadingView)).startsWith(start);
            }
        });
    }

    private int rows() {
        return list.getCount() - list.getFooterViewsCount();
    }

    private void choose(int toolbarItem, int position) {
        click(stores, toolbarItem);
        assertEquals(View.VISIBLE, stores.findViewById(R.id.dropdownlist).getVisibility());
        tapItem((AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView2), position);
    }

    private String label(int id) {
        return ((TextView) stores.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryFromHome_sortAndDistrict_openStore() throws Exception {
        openFromHome(R.id.gridview_category, 0);
        // 餐饮美食 (cid 15) in 屯溪区, best rated first.
        waitList("新安江火锅\n9.0折\n2\n人评论\n关注 \n1\n滨江中路66号\n976m\n");
        assertEquals(3, rows());
        assertTrue(texts(list), texts(list).contains("黄山烧饼铺\n不打折\n"));
        assertEquals("屯溪区", label(R.id.storelist_district));

        choose(R.id.storelist_orderby, 1);
        waitList("黄山烧饼铺\n不打折\n0\n人评论\n关注 \n0\n屯溪老街32号\n156m\n");
        assertEquals("离我最近", label(R.id.storelist_orderby));
        choose(R.id.storelist_district, 1);
        waitList("汤口农家菜\n9.0折\n");
        assertEquals(1, rows());
        assertEquals("黄山区", label(R.id.storelist_district));

        tapItem(list, 0);
        assertEquals("1013", shadowOf(stores).getNextStartedActivity().getStringExtra("id"));
        click(stores, R.id.bar_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());
        click(stores, R.id.goback);
        assertTrue(stores.isFinishing());
    }

    @Test
    public void moreStoresPagesByTen_categoryChildAndAll_emptyShowsNoData() throws Exception {
        openFromHome(R.id.home_morestore, -1);
        waitList("时代影城\n8.0折\n");
        // 12 stores: a full first page turns load-more on; the second page ends it.
        assertEquals(10, rows());
        assertEquals(View.VISIBLE, stores.findViewById(R.id.footer_content).getVisibility());
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == 12;
            }
        });
        assertEquals(View.GONE, stores.findViewById(R.id.footer_content).getVisibility());

        // The category drop-down opens on 餐饮美食: the parent itself, then its children.
        click(stores, R.id.storelist_category);
        AdapterView<?> children = (AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView2);
        assertEquals(4, children.getCount());
        tapItem(children, 2);
        waitList("新安江火锅\n9.0折\n");
        assertEquals(1, rows());
        assertEquals("火锅", label(R.id.storelist_category));

        choose(R.id.storelist_district, 3);
        waitList("暂无数据");
        click(stores, R.id.storelist_category);
        tapItem((AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView1), 0);
        waitList("歙砚坊\n不打折\n");
        assertEquals("全部分类", label(R.id.storelist_category));
    }
}
