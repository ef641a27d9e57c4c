/*
 * Tests the store search screen. The six recommendation chips come either from what Home has
 * already loaded or, without that, from the server, and tapping one starts a store page carrying
 * its id. The keyboard's search action opens a store list for the query, which is checked for its
 * matches, its empty state and its back behaviour. When the server is down, every chip stays
 * hidden and a toast is shown.
 */
package com.nordevia.quanchenguser.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search stores by name (recommended chips, keyboard search into the store list). */
public class SearchTest extends JobTestBase {
    /**
     * The chip views in display order; chips() reads them in this order.
     */
    private static final int[] CHIPS = {R.id.textView20, R.id.textView21, R.id.textView22, R.id.textView23,
            R.id.textView24, R.id.textView25};

    /**
     * Renders each chip's text, or "-" when hidden, separated by spaces. For example, five shown
     * chips and a hidden sixth give "a b c d e -".
     */
    private static String chips(SearchActivity search) {
        StringBuilder sb = new StringBuilder();
        for (int id : CHIPS) {
            TextView chip = (TextView) search.findViewById(id);
            sb.append(chip.getVisibility() == View.VISIBLE ? chip.getText() : "-").append(' ');
        }
        return sb.toString().trim();
    }

    /** Types the query and presses the keyboard's search key; returns the store list it opens. */
    private StoreListActivity search(SearchActivity search, String query) throws Exception {
        type(search, R.id.bar_search, query);
        ((EditText) search.findViewById(R.id.bar_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list is loaded once the loading view is gone (rows shown) or shows the no-data text
        // (no match), so the wait covers both outcomes.
        final StoreListActivity stores = next(search, StoreListActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return stores.findViewById(R.id.loadingView).getVisibility() == View.GONE
                        || texts(stores.findViewById(R.id.loadingView)).startsWith("暂无数据");
            }
        });
        return stores;
    }

    @Test
    public void chipsFromHomeOpenStore_keyboardSearchListsMatches() throws Exception {
        final MainActivity main = home();
        click(main, R.id.bar_search);
        SearchActivity search = next(main, SearchActivity.class);
        // The Home tab's recommendations of 屯溪区, five of them: the sixth chip stays hidden.
        assertEquals("花嫁婚纱摄影 新安江火锅 星光KTV 黄山国际酒店 老街徽菜馆 -", chips(search));
        click(search, R.id.textView21);
        // The second chip opens store 1002 through the id extra.
        assertEquals("1002", shadowOf(search).getNextStartedActivity().getStringExtra("id"));

        StoreListActivity stores = search(search, "徽");
        assertEquals("徽", ((TextView) stores.findViewById(R.id.bar_search)).getText().toString());
        String found = texts(stores.findViewById(R.id.pullableListView));
        assertTrue(found, found.startsWith("老街徽菜馆\n8.5折\n"));
        assertTrue(found, found.contains("徽州茶行\n9.8折\n"));
        // The adapter counts one extra row beyond the matches, so two matches give a count of 3.
        assertEquals(2, ((AbsListView) stores.findViewById(R.id.pullableListView)).getAdapter().getCount() - 1);
        // On the store list, the search bar closes the list instead of starting a new search.
        click(stores, R.id.bar_search);
        assertTrue(stores.isFinishing());

        stores = search(search, "没有这家店");
        assertEquals("暂无数据", texts(stores.findViewById(R.id.loadingView)).trim());
    }

    @Test
    public void withoutCachedRecommendationsChipsComeFromServer() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitText(search, "花嫁婚纱摄影");
        // Without data from Home, all six chips are filled, and their order differs from the
        // Home-based one.
        assertEquals("花嫁婚纱摄影 汤口农家菜 西湖楼外小厨 新安江火锅 星光KTV 黄山国际酒店", chips(search));
        click(search, R.id.textView25);
        assertEquals("1011", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void serverDown_recommendationsTellTheUser() throws Exception {
        serverDown();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitToast("当前网络状态异常或服务器异常");
        // Every chip stays hidden when no recommendations arrive.
        assertEquals("- - - - - -", chips(search));
    }
}
