/*
 * Tests a store's comment list. The tests reach it from a store page and check its All, Good and
 * Bad tabs, merchant replies, and paging by scrolling to the end. They also cover pull-to-refresh,
 * including during a page load, and the follow icon for logged-in users, guests and a failing
 * server. List contents are compared by unwrapping the list's header/footer adapter into comment
 * texts. Concurrency cases use HomeStoreTest's request-tracking helpers (inFlight, untilAnswered,
 * untilSent) to time actions against pending requests.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.PullableListView;
import com.nordevia.quanchenguser.model.CommentModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** All / good / bad comments of a store, paging; and following the store from the comment list's follow icon. */
public class StoreCommentsTest extends JobTestBase {

    /**
     * The list's adapter wraps the comment adapter with footer rows. The wrapped adapter is
     * unwrapped so only comments are read, each ending with a newline.
     */
    private static String contents(ListAdapter list) {
        ListAdapter a = ((HeaderViewListAdapter) list).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(((CommentModel) a.getItem(i)).getContent()).append('\n');
        }
        return sb.toString();
    }

    private void waitContents(final PullableListView list, final String expected) throws Exception {
        // The adapter is null until the first page arrives, so it is checked before its contents
        // are read.
        waitUntil(() -> list.getAdapter() != null && expected.equals(contents(list.getAdapter())));
    }

    @Test
    public void followedStoresCommentsByTab_unfollowFromList() throws Exception {
        loggedIn();
        HomeStoreActivity store = Robolectric.buildActivity(HomeStoreActivity.class,
                new Intent().putExtra("id", "1001")).setup().get();
        waitText(store, "3人评论");
        // The logged-in user already follows store 1001, so the store page shows the followed
        // icon.
        assertEquals(R.mipmap.storehome_collect_yes, HomeStoreTest.icon((ImageView) store.findViewById(R.id.storehome_collect)));
        click(store, R.id.tv_comment_count);
        StoreCommentListActivity comments = next(store, StoreCommentListActivity.class);
        ImageView follow = (ImageView) comments.findViewById(R.id.storehome_collect);
        // The comment list starts with the same followed state as the store page.
        assertEquals(R.mipmap.storehome_collect_yes, HomeStoreTest.icon(follow));
        PullableListView list = (PullableListView) comments.findViewById(R.id.pullableListView);
        String all = "毛豆腐和臭鳜鱼都很地道，下次还来。\n味道不错，就是周末人有点多。\n上菜太慢了，等了四十分钟。\n";
        waitContents(list, all);
        // A merchant reply is shown along with the comments.
        waitText(comments, "感谢光临，欢迎再来！");

        // On this screen the toolbar ids act as comment tabs: orderby shows the two good comments,
        // district the bad one, and category all three again.
        click(comments, R.id.storelist_orderby);
        waitContents(list, "毛豆腐和臭鳜鱼都很地道，下次还来。\n味道不错，就是周末人有点多。\n");
        click(comments, R.id.storelist_district);
        waitContents(list, "上菜太慢了，等了四十分钟。\n");
        waitText(comments, "抱歉，我们会改进出餐速度。");
        click(comments, R.id.storelist_category);
        waitContents(list, all);

        click(comments, R.id.storehome_collect);
        waitToast("您已成功取消关注");
        assertEquals(R.mipmap.storehome_collect, HomeStoreTest.icon(follow));
        // After unfollowing, the user's follow total drops to 1.
        assertEquals("1", me("user_info/user_shop").getJSONObject("data").getString("follow_total"));
    }

    @Test
    public void moreThanOnePage_scrollingToTheEndLoadsTheRest_guestFollowAsksToLogIn() throws Exception {
        StoreCommentListActivity comments = Robolectric.buildActivity(StoreCommentListActivity.class,
                new Intent().putExtra("id", "3002").putExtra("is_follow", "0")).setup().get();
        final PullableListView list = (PullableListView) comments.findViewById(R.id.pullableListView);
        // The first page holds 15 comments, and the adapter counts one more row for the footer.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 1);
        assertEquals(View.VISIBLE, comments.findViewById(R.id.footer_content).getVisibility());

        // Selecting the last comment brings the end of the list into view. An idle scroll state
        // then triggers loading the next page.
        list.setSelection(14);
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 17 + 1);
        assertEquals("第17条：整体不错。", ((CommentModel) list.getAdapter().getItem(16)).getContent());
        // Seventeen comments are all there is, so the footer hides once the second page arrives.
        assertEquals(View.GONE, comments.findViewById(R.id.footer_content).getVisibility());

        click(comments, R.id.storehome_collect);
        // A guest tapping follow is sent to the login screen, which starts asynchronously, so the
        // test waits for a started activity.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(comments).peekNextStartedActivity() != null);
        next(comments, LoginActivity.class);
    }

    private static void loadMore(final PullableListView list) throws Exception {
        // Selects the last comment row, just before the footer, and reports an idle scroll.
        // Callers repeat this inside waitUntil until the expected effect shows.
        list.setSelection(list.getCount() - 2);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * SwipeRefreshLayout's private listener is fetched reflectively and called directly, which
     * stands in for a pull-down gesture.
     */
    private static void refresh(StoreCommentListActivity comments) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(comments.findViewById(R.id.swipeRefreshLayout),
                "mListener")).onRefresh();
    }

    @Test
    public void allTabKeepsBothPagesAcrossTabs_refreshReloadsTheShownTab_evenMidLoad_followWaitsForItsAnswer() throws Exception {
        loggedIn();
        StoreCommentListActivity comments = Robolectric.buildActivity(StoreCommentListActivity.class,
                new Intent().putExtra("id", "3002").putExtra("is_follow", "0")).setup().get();
        final PullableListView list = (PullableListView) comments.findViewById(R.id.pullableListView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 1);
        waitUntil(() -> {
            loadMore(list);
            return list.getAdapter().getCount() == 17 + 1;
        });
        click(comments, R.id.storelist_orderby);
        // The Good tab holds 12 comments for this store.
        waitUntil(() -> list.getAdapter().getCount() == 12 + 1);
        click(comments, R.id.storelist_category);
        // Switching back to All shows 17 rows at once without waiting, so the All tab keeps both
        // loaded pages across tab changes.
        assertEquals(17 + 1, list.getAdapter().getCount());

        refresh(comments);
        waitUntil(() -> !HomeStoreTest.inFlight("store/shop_comment"));
        // A refresh reloads only the first page of the shown tab.
        assertEquals(15 + 1, list.getAdapter().getCount());
        assertEquals("第1条：款式多。", ((CommentModel) list.getAdapter().getItem(0)).getContent());

        // A load-more is retried until its request is in flight. The refresh below then happens
        // while that page is pending.
        waitUntil(() -> {
            loadMore(list);
            return HomeStoreTest.inFlight("store/shop_comment");
        });
        HomeStoreTest.untilAnswered("store/shop_comment");
        refresh(comments);
        waitUntil(() -> !HomeStoreTest.inFlight("store/shop_comment"));
        // Even after that pending page is answered, the list holds only the refreshed first page,
        // and paging still works afterwards.
        assertEquals(15 + 1, list.getAdapter().getCount());
        waitUntil(() -> {
            loadMore(list);
            return list.getAdapter().getCount() == 17 + 1;
        });

        ImageView follow = (ImageView) comments.findViewById(R.id.storehome_collect);
        click(comments, R.id.storehome_collect);
        HomeStoreTest.untilSent(server, "store/shop_follow");
        // The follow icon is disabled from the moment the request is sent until its answer
        // arrives.
        assertFalse(follow.isEnabled());
        waitToast("关注成功");
        assertTrue(follow.isEnabled());
    }

    @Test
    public void serverDown_followAndItsLoginCheckTellTheUser() throws Exception {
        loggedIn();
        StoreCommentListActivity comments = Robolectric.buildActivity(StoreCommentListActivity.class,
                new Intent().putExtra("id", "1002").putExtra("is_follow", "0")).setup().get();
        ImageView follow = (ImageView) comments.findViewById(R.id.storehome_collect);
        synchronized (server) {
            click(comments, R.id.storehome_collect);
        }
        HomeStoreTest.untilAnswered("user/login_validation");
        // The server is taken down after the login check is answered, so the follow request itself
        // is the one that fails.
        serverDown();
        waitToast("当前网络状态异常或服务器异常");
        assertTrue(follow.isEnabled());
        click(comments, R.id.storehome_collect);
        // A second tap also gives a notice, and the icon is enabled again afterwards.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(follow.isEnabled());
    }
}
