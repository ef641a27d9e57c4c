/*
 * Robolectric tests for rating and commenting on an order. The first test makes nine payments so
 * the order list needs more than one page. It drags the list until position 10 is on screen,
 * comments on that order, and then checks both the reloaded list row and the store's newest
 * comment on the server. The second test builds the comment screen straight from orders fetched
 * from the server. It checks when the submit button is enabled and which refusals appear as
 * toasts. Two private helpers serve them: one builds the screen from an order's JSON, and one
 * scrolls with synthetic touch events.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Comment on an order; the order then shows "已评价" and the store has the comment. */
public class CommentTest extends JobTestBase {

    @Test
    public void commentOnSecondPageOrderThenReviewedAfterReloadAndOnStore() throws Exception {
        loggedIn();
        for (int i = 0; i < 9; i++) {
            me("order/payment", "did", "1003", "consume_total", "1", "discount", "0", "pay_mode", "0", "is_balance", "1",
                    "payment_pswd", "123456");
        }
        MainActivity main = tab(R.id.tabitem4, "小明");
        click(main, R.id.self_orders);
        Activity orders = next(main, OrdersListActivity.class);
        // The header must report twelve orders once the nine new payments are listed.
        waitText(orders, "共有12条订单");
        ListView list = (ListView) orders.findViewById(R.id.pullableListView);
        scrollToRow(list, 10);

        // Child views are indexed from the first visible position, so the view for position 10
        // sits at 10 minus that position.
        View row = list.getChildAt(10 - list.getFirstVisiblePosition());
        assertEquals("老街徽菜馆", ((TextView) row.findViewById(R.id.orderlist_storename)).getText().toString());
        row.findViewById(R.id.orderlist_pingjia).performClick();
        Activity comment = next(orders, CommentActivity.class);
        // The store name passed in the intent is shown first on the comment screen.
        assertTrue(texts(comment.getWindow().getDecorView()).startsWith("老街徽菜馆\n"));
        ((RatingBar) comment.findViewById(R.id.my_fraction)).setRating(4);
        // The spaces are typed on purpose: the server later holds "毛豆腐很正宗", so the text is trimmed
        // before it is sent.
        type(comment, R.id.my_comment, " 毛豆腐很正宗 ");
        // A rating of 4 stars is shown as "4.0分".
        assertTrue(texts(comment.getWindow().getDecorView()).contains("4.0分"));
        click(comment, R.id.submit);
        waitUntil(comment::isFinishing);

        // Closing the comment screen is expected to reload the list, and an adapter count of 11
        // marks the reload; the row then has to be scrolled to again.
        waitUntil(() -> list.getAdapter().getCount() == 10 + 1);
        scrollToRow(list, 10);
        row = list.getChildAt(10 - list.getFirstVisiblePosition());
        assertEquals("老街徽菜馆 已评价", ((TextView) row.findViewById(R.id.orderlist_storename)).getText() + " "
                + ((TextView) row.findViewById(R.id.orderlist_pingjia)).getText());
        // Reads the first comment of store 1001 from page 1, size 15, and checks the nickname, the
        // trimmed text and the grade 4.0 together.
        JSONObject latest = post("store/shop_comment", "did", "1001", "type", "0", "is_page", "1", "page", "1", "size", "15")
                .getJSONObject("data").getJSONArray("comment").getJSONObject(0);
        assertEquals("小明 毛豆腐很正宗 4.0", latest.getString("nickname") + " " + latest.getString("content") + " "
                + latest.getDouble("grade"));
    }

    @Test
    public void submitNeedsStarsAndText_serverRefusalShown() throws Exception {
        loggedIn();
        Activity comment = open(held(1));
        RatingBar stars = (RatingBar) comment.findViewById(R.id.my_fraction);
        type(comment, R.id.my_comment, "还行");
        // Text alone leaves submit disabled; a nonzero rating enables it, and a rating of zero
        // disables it again.
        assertFalse(comment.findViewById(R.id.submit).isEnabled());
        stars.setRating(3);
        assertTrue(comment.findViewById(R.id.submit).isEnabled());
        stars.setRating(0);
        assertFalse(comment.findViewById(R.id.submit).isEnabled());
        stars.setRating(3);
        // Blank text does not disable the button, so the empty-comment check only runs on submit
        // and shows a toast.
        type(comment, R.id.my_comment, "   ");
        assertTrue(comment.findViewById(R.id.submit).isEnabled());
        click(comment, R.id.submit);
        waitToast("请填写您的评论");

        // Index 0 is the order the helper notes as already reviewed; the server's refusal is shown
        // and the screen stays open.
        Activity judged = open(held(0));
        ((RatingBar) judged.findViewById(R.id.my_fraction)).setRating(5);
        type(judged, R.id.my_comment, "再评一次");
        click(judged, R.id.submit);
        waitToast("该订单已评价");
        assertFalse(judged.isFinishing());
    }

    /**
     * Builds the comment screen directly, passing the order's id and store_name as the "id" and
     * "name" extras.
     */
    private Activity open(JSONObject order) throws Exception {
        return Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", order.getString("id")).putExtra("name", order.getString("store_name"))).setup().get();
    }

    /** The seed user's order at this index of the list the server holds (0 新安江火锅 reviewed, 1 老街徽菜馆 not). */
    private JSONObject held(int index) throws Exception {
        // Each call fetches the first page of ten orders again, so the index refers to what the
        // server holds at that moment.
        return me("user_order/order_lists", "size", "10", "page", "1").getJSONObject("data").getJSONArray("order_lists")
                .getJSONObject(index);
    }

    /** Finger drags up over the list until the row is on screen (loading the next page on the way). */
    private void scrollToRow(final ListView list, final int position) throws Exception {
        // Each retry is one gesture: a press 50 px above the list's bottom, ten moves of 30 px
        // upward 20 ms apart, and a release 300 px higher.
        waitUntil(() -> {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, y = list.getHeight() - 50;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 300, 0));
            // Idling the main looper lets the scroll and any page load run before the position
            // check.
            ShadowLooper.idleMainLooper();
            // Done once the target is at or after the first visible row and strictly before the
            // last visible one, so it is never the last visible row.
            return list.getLastVisiblePosition() > position && list.getFirstVisiblePosition() <= position;
        });
    }
}
