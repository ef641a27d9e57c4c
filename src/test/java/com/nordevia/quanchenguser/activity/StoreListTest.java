/*
 * Tests the store list screen. The list is opened from a Home category icon or the "more stores"
 * link, or built directly. The tests then drive the toolbar's category, sort and district
 * drop-downs and check the rows, the labels and paging by ten with the load-more footer. They also
 * cover a sort changed while a page loads, the empty state and an unreachable category service.
 * The stores and list fields are set by openFromHome, or by a test directly, and the helpers read
 * them. One test checks DropDownList, StoreListToolBar and SectionView on a bare activity.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.DropDownList;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.customview.SectionView;
import com.nordevia.quanchenguser.customview.StoreListToolBar;
import com.nordevia.quanchenguser.model.CategoryChildModel;
import com.nordevia.quanchenguser.model.CategoryModel;
import com.nordevia.quanchenguser.model.StoreModel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse a store list by category (toolbar category, sort and district drop-downs, load more). */
public class StoreListTest extends JobTestBase {
    private StoreListActivity stores;
    private PullableListView list;

    /** Starts the app, waits for Home and taps the view (a category icon, or "more stores"). */
    private void openFromHome(int id, int position) throws Exception {
        final MainActivity main = home();
        // A negative position means the view is clicked directly; otherwise the item at that
        // position in the adapter view is tapped.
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
                // Either the list's text or the loading view's text may match, so empty states
                // such as "暂无数据" also end the wait.
                return texts(list).startsWith(start) || texts(stores.findViewById(R.id.loadingView)).startsWith(start);
            }
        });
    }

    private int rows() {
        // Rows are counted without the load-more footer.
        return list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Opens the drop-down of the given toolbar item, checks it is visible and taps the entry at
     * that position in its right-hand list.
     */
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
        // Three stores match the first category in this district.
        assertEquals(3, rows());
        assertTrue(texts(list), texts(list).contains("黄山烧饼铺\n不打折\n"));
        assertEquals("屯溪区", label(R.id.storelist_district));

        // Sort option 1 is the one labelled 离我最近 (nearest first), which puts the store at 156m on
        // top.
        choose(R.id.storelist_orderby, 1);
        waitList("黄山烧饼铺\n不打折\n0\n人评论\n关注 \n0\n屯溪老街32号\n156m\n");
        assertEquals("离我最近", label(R.id.storelist_orderby));
        // District option 1 (黄山区) leaves a single store.
        choose(R.id.storelist_district, 1);
        waitList("汤口农家菜\n9.0折\n");
        assertEquals(1, rows());
        assertEquals("黄山区", label(R.id.storelist_district));

        tapItem(list, 0);
        // The first row opens store 1013 through the id extra.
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
        // A visible footer means another page can be loaded.
        assertEquals(View.VISIBLE, stores.findViewById(R.id.footer_content).getVisibility());
        // Scrolls half a screen at a time, at most ten times, until the last row is visible. The
        // idle scroll state then triggers the next page.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == 12;
            }
        });
        // The footer hides once the last page has arrived.
        assertEquals(View.GONE, stores.findViewById(R.id.footer_content).getVisibility());

        // The category drop-down opens on 餐饮美食: the parent itself, then its children.
        click(stores, R.id.storelist_category);
        AdapterView<?> children = (AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView2);
        // The right-hand list holds four entries: the parent itself and its children.
        assertEquals(4, children.getCount());
        // Entry 2 is the child category 火锅, which matches one store.
        tapItem(children, 2);
        waitList("新安江火锅\n9.0折\n");
        assertEquals(1, rows());
        assertEquals("火锅", label(R.id.storelist_category));

        // District option 3 has no stores under this category, so the no-data text is shown.
        choose(R.id.storelist_district, 3);
        waitList("暂无数据");
        click(stores, R.id.storelist_category);
        // Entry 0 of the left-hand list is 全部分类, which clears the category filter.
        tapItem((AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView1), 0);
        waitList("歙砚坊\n不打折\n");
        assertEquals("全部分类", label(R.id.storelist_category));
    }

    private void scrollToEndAndLoad() {
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void sortChangedWhileNextPageLoads_newSortStillPagesToAllStores() throws Exception {
        openFromHome(R.id.home_morestore, -1);
        waitList("时代影城\n8.0折\n");
        // The sort drop-down is opened before scrolling, so the sort can be chosen while the next
        // page is still loading.
        click(stores, R.id.storelist_orderby);
        scrollToEndAndLoad();
        HomeStoreTest.untilAnswered("store/shop_lists");
        tapItem((AdapterView<?>) stores.findViewById(R.id.business_popuwindow_listView2), 1);
        waitUntil(() -> !HomeStoreTest.inFlight("store/shop_lists"));
        assertEquals("离我最近", label(R.id.storelist_orderby));
        // After the sort change, the list starts again from one page of ten rows and does not
        // append the old sort's page.
        assertEquals(10, rows());
        scrollToEndAndLoad();
        waitUntil(() -> rows() == 12);
        HashSet<String> dids = new HashSet<>();
        for (int i = 0; i < rows(); i++) {
            dids.add(((StoreModel) list.getAdapter().getItem(i)).getDid());
        }
        // Twelve distinct store ids show that the new sort's two pages neither overlap nor skip a
        // store.
        assertEquals(12, dids.size());
    }

    @Test
    public void categoriesUnreachable_categoryTapShowsNoDropDown_childlessCategoryKept() throws Exception {
        serverDown();
        stores = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        waitUntil(() -> texts(stores.findViewById(R.id.loadingView)).length() > 0
                && stores.findViewById(R.id.loadingView).isShown());
        click(stores, R.id.storelist_category);
        // With the categories unreachable, tapping the category item opens no drop-down.
        assertEquals(View.GONE, stores.findViewById(R.id.dropdownlist).getVisibility());

        // Two parents: the first has no child key, the second has one child.
        JSONArray tree = new JSONArray("[{\"id\":\"15\",\"pid\":\"0\",\"cate_name\":\"餐饮美食\",\"sort_order\":\"1\"},"
                + "{\"id\":\"64\",\"pid\":\"0\",\"cate_name\":\"休闲娱乐\",\"sort_order\":\"2\",\"child\":"
                + "[{\"id\":\"641\",\"pid\":\"64\",\"cate_name\":\"KTV\",\"sort_order\":\"1\"}]}]");
        // The private parser is called reflectively. Two parents come back as three entries; entry
        // 1 keeps a null child list, and entry 2 has two children.
        List<CategoryModel> parsed = ReflectionHelpers.callInstanceMethod(stores, "getCategoryData",
                ReflectionHelpers.ClassParameter.from(JSONArray.class, tree));
        assertEquals(3, parsed.size());
        assertEquals(null, parsed.get(1).getChildModelList());
        assertEquals(2, parsed.get(2).getChildModelList().size());
    }

    private static CategoryModel category(String name, List<CategoryChildModel> children) {
        CategoryModel m = new CategoryModel();
        m.setId(name);
        m.setCate_name(name);
        m.setChildModelList(children);
        return m;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dropDownWithOneOrChildlessCategory_toolBarSelectedStateAndTextSize_sectionTabMargins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownList<Object> drop = new DropDownList<>(activity);
        // A one-category list is set first, then replaced by a three-category list.
        drop.setData(Arrays.asList(category("全部分类", null)), true);
        // The helper's CategoryModel is assignable to CategoryChildModel, so the same helper
        // builds both levels.
        CategoryChildModel child = category("中餐", null);
        drop.setData(Arrays.asList(category("全部分类", null), category("餐饮美食", Arrays.asList(child, child)),
                category("中介服务", null)), true);
        ListView right = (ListView) drop.findViewById(R.id.business_popuwindow_listView2);
        // The right-hand list holds the two children after the three-category list is set.
        assertEquals(2, right.getAdapter().getCount());
        ((ListView) drop.findViewById(R.id.business_popuwindow_listView1)).performItemClick(null, 2, 2);
        // Picking the childless category at position 2 leaves the right-hand list with no adapter
        // or no entries.
        assertTrue(right.getAdapter() == null || right.getAdapter().getCount() == 0);

        StoreListToolBar bar = new StoreListToolBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.stb_f_textsize, "14sp").build());
        assertEquals(28f, ((TextView) bar.findViewById(R.id.storelist_category)).getTextSize(), 0.5f);
        bar.Selected(1);
        assertTrue(bar.getSelected1());
        // Selecting item 3 clears item 1's selected state, so only one toolbar item is selected at
        // a time.
        bar.Selected(3);
        assertTrue(bar.getSelected3());
        assertFalse(bar.getSelected1());

        SectionView section = new SectionView(activity);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) section.getChildAt(0).getLayoutParams()).leftMargin);
        // The first section tab has no left margin, and the second is pulled one pixel left.
        assertEquals(-1, ((ViewGroup.MarginLayoutParams) section.getChildAt(1).getLayoutParams()).leftMargin);
    }
}
