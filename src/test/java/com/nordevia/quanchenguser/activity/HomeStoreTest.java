/*
 * Exercises the store page, reached either from the Home list or built directly for a store id. It
 * covers the page's texts and comment rows, the follow icon, the phone icon with the CALL_PHONE
 * permission, and what happens when the backend stops. The helpers walk view trees into
 * newline-joined text and look into Volley's queue in MyRequestQueue.mQueue for requests still in
 * flight. That lets a test stop between a request being sent and its answer being handled.
 * untilSent and one test run app code while holding the server object's monitor, as the comments
 * here describe, to hold an answer back at that moment.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store page, phoning a store, and follow / unfollow from the store page. */
public class HomeStoreTest extends JobTestBase {

    /**
     * Reports which resource the ImageView's current drawable was created from, so the follow icon
     * can be compared with R.mipmap ids.
     */
    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Taps the Home list row showing this store name and opens the store page it starts. */
    private HomeStoreActivity openFromHome(MainActivity main, String name) throws Exception {
        // Waiting for the name first makes sure the Home list has loaded before the row is
        // searched for.
        waitText(main, name);
        ListView list = (ListView) main.findViewById(R.id.noscrolllistview);
        View row = findText(list, name);
        // Start-up's own location prompt is not this job's.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The position is asked of the list itself because findText returns a view. The click then
        // passes the adapter's item id for that position, as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return next(main, HomeStoreActivity.class);
    }

    /** The texts of the comment rows on the store page (below the header, maybe off screen). */
    static String comments(HomeStoreActivity store) {
        // Starts after the header views, so the store header above the comments is skipped. Each
        // row is built from the adapter with no convert view, so rows off screen count too.
        ListView list = (ListView) store.findViewById(R.id.mListView);
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            row(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void row(View view, StringBuilder sb) {
        // A hidden or gone view and its whole subtree add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextViews add text, each followed by a newline, in depth-first child
        // order; for example, a name then a comment gives "小红\n<comment>\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        // The loop condition doubles as the ViewGroup check, so a leaf view never enters the body.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            row(((android.view.ViewGroup) view).getChildAt(i), sb);
        }
    }

    @Test
    public void guestSeesStorePageFromHome_followAsksToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeStoreActivity store = openFromHome(main, "老街徽菜馆");
        waitText(store, "3人评论");
        // Comments arrive asynchronously; waiting for the first author's row to lead the text
        // avoids reading a list that is still empty.
        waitUntil(() -> comments(store).startsWith("小红\n"));
        String rows = comments(store);
        assertTrue(rows, rows.contains("毛豆腐和臭鳜鱼都很地道，下次还来。\n商家回复\n") && rows.contains("味道不错，就是周末人有点多。\n阿强\n")
                && rows.contains("上菜太慢了，等了四十分钟。\n商家回复\n") && rows.endsWith("\n抱歉，我们会改进出餐速度。\n"));
        // The rating and monthly sales are taken from the server's own answer for store 1001
        // rather than written out, so the check follows whatever data the server holds.
        JSONObject info = post("store/shop_seller", "did", "1001").getJSONObject("data").getJSONObject("info");
        String shown = texts(store.getWindow().getDecorView());
        for (String s : new String[]{"老街徽菜馆", info.getString("fraction_total"), "月售：" + info.getString("order_total"),
                "3人评论", "屯溪老街128号", "10:00-22:00", "8.5折", "每天10:00-22:00可用", "周一至周五午市八五折",
                "WiFi", "停车位", "包间", "4张"}) {
            // Appending the newline requires each value to end a shown text, not merely appear
            // inside one.
            assertTrue(s + " not in\n" + shown, shown.contains(s + "\n"));
        }
        ImageView follow = (ImageView) store.findViewById(R.id.storehome_collect);
        // A guest sees the not-followed icon; tapping it must open LoginActivity and leave the
        // icon enabled.
        assertEquals(R.mipmap.storehome_collect, icon(follow));
        click(store, R.id.storehome_collect);
        // peekNextStartedActivity leaves the started intent queued, so next() can still take it.
        waitUntil(() -> shadowOf(store).peekNextStartedActivity() != null);
        next(store, LoginActivity.class);
        assertTrue(follow.isEnabled());
    }

    @Test
    public void storeWithoutCommentsOrDiscount() throws Exception {
        // Built straight from an intent with id 1009, without going through Home.
        HomeStoreActivity store = Robolectric.buildActivity(HomeStoreActivity.class,
                new Intent().putExtra("id", "1009")).setup().get();
        // With no comments, the helper sees only the placeholder row.
        waitUntil(() -> "暂无评论\n".equals(comments(store)));
        assertTrue(texts(store.getWindow().getDecorView()).contains("不打折\n"));
        assertEquals(View.GONE, store.findViewById(R.id.ll_notify).getVisibility());
    }

    /** Whether a request to this path has been sent and its answer not yet handled (answered: and the answer waits). */
    private static boolean inFlight(String path, boolean answered) {
        // Reads Volley's private set of current requests by reflection. A request stays in that
        // set until it is finished, so membership means it was sent and not yet handled.
        Set<Request<?>> current = ReflectionHelpers.getField(MyRequestQueue.mQueue, "mCurrentRequests");
        // Volley's own threads add to and remove from this set, so it is walked under its monitor,
        // the lock Volley uses for it.
        synchronized (current) {
            for (Request<?> r : current) {
                // With answered true, the request must also have had its response handed over for
                // delivery; untilAnswered waits for this window.
                if (r.getUrl().endsWith(path) && (!answered || r.hasHadResponseDelivered())) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean inFlight(String path) {
        return inFlight(path, false);
    }

    /** Waits, without running the main looper, until the answer to a request to this path waits on it. */
    static void untilAnswered(String path) throws Exception {
        // Polls for up to 15 s in 10 ms steps, and fails with the path if no answer has come by
        // then.
        long end = System.currentTimeMillis() + 15000;
        while (!inFlight(path, true)) {
            assertTrue("no answer: " + path, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The main looper is not run here, so the app has still not reacted to the answer when
        // this returns.
        Thread.sleep(50);
    }

    /** Runs the main looper until a request to this path is sent; its answer is held off until the next run. */
    static void untilSent(BackendServer server, String path) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!inFlight(path)) {
            assertTrue("not sent: " + path, System.currentTimeMillis() < end);
            // Each idle of the main looper runs under the server's monitor, the lock the comment
            // above ties to holding the answer until the next run.
            synchronized (server) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void followStaysDisabledUntilTheFollowAnswer() throws Exception {
        loggedIn();
        HomeStoreActivity store = openStore("1002", "新安江火锅");
        ImageView follow = (ImageView) store.findViewById(R.id.storehome_collect);
        click(store, R.id.storehome_collect);
        // Stops as soon as the follow request is queued, the moment the icon can be seen disabled.
        // waitToast then lets the answer through, and the icon must be enabled again.
        untilSent(server, "store/shop_follow");
        assertFalse(follow.isEnabled());
        waitToast("关注成功");
        assertTrue(follow.isEnabled());
    }

    @Test
    public void loggedInFollowsAndUnfollows_serverAndMeTabFollow() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a Home store name before switching tabs makes sure Home has loaded.
        waitText(main, "新安江火锅");
        click(main, R.id.tabitem4);
        TextView count = (TextView) main.findViewById(R.id.self_businesscollect_count);
        // This user's followed-store count on the Me tab starts at 2; the follow below must raise
        // it to 3 and the unfollow bring it back to 2.
        waitUntil(() -> "2".equals(count.getText().toString()));
        click(main, R.id.tabitem1);
        HomeStoreActivity store = openFromHome(main, "新安江火锅");
        waitText(store, "新安江火锅");
        ImageView follow = (ImageView) store.findViewById(R.id.storehome_collect);
        assertEquals(R.mipmap.storehome_collect, icon(follow));

        click(store, R.id.storehome_collect);
        waitToast("关注成功");
        assertEquals(R.mipmap.storehome_collect_yes, icon(follow));
        waitUntil(() -> "3".equals(count.getText().toString()));
        // The same count is also checked in the server's user_shop answer, using the session the
        // app stored.
        assertEquals("3", loggedInPost("user_info/user_shop").getJSONObject("data").getString("follow_total"));

        click(store, R.id.storehome_collect);
        waitToast("您已成功取消关注");
        assertEquals(R.mipmap.storehome_collect, icon(follow));
        waitUntil(() -> "2".equals(count.getText().toString()));
        assertEquals("2", loggedInPost("user_info/user_shop").getJSONObject("data").getString("follow_total"));
    }

    /** A logged-in call with the session the app stored. */
    private JSONObject loggedInPost(String path) throws Exception {
        android.content.SharedPreferences t = com.nordevia.quanchenguser.common.MyRequestQueue.token;
        // If no uid or sign is stored, empty strings are sent.
        return post(path, "uid", t.getString("uid", ""), "sign", t.getString("sign", ""));
    }

    @Test
    public void phoneIcon_dialsStoreNumberOnceAllowed_refusedToast() throws Exception {
        HomeStoreActivity store = openStore("1001", "老街徽菜馆");

        // The first tap asks for CALL_PHONE. After a refusal, a toast shows and nothing starts;
        // after a grant on the second tap, the dial intent carries the store's number.
        click(store, R.id.iv_tele);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(store).getLastRequestedPermission().requestedPermissions[0]);
        answer(store, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
        waitToast("需要获取电话卡权限后才能正常更新！");
        assertEquals(null, shadowOf(store).getNextStartedActivity());

        click(store, R.id.iv_tele);
        answer(store, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        Intent dial = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0559-2500001"), dial.getData());
    }

    @Test
    public void serverDown_followAndPayLoginCheckTellTheUser() throws Exception {
        loggedIn();
        HomeStoreActivity store = openStore("1002", "新安江火锅");
        // Clicking under the server's monitor, then waiting until the login check's answer is
        // delivered but not handled, puts serverDown() between that check and what the app sends
        // after it.
        synchronized (server) {
            click(store, R.id.storehome_collect);
        }
        untilAnswered("user/login_validation");
        serverDown();
        waitToast("当前网络状态异常或服务器异常");
        assertTrue(store.findViewById(R.id.storehome_collect).isEnabled());
        click(store, R.id.storehome_pay);
        // The pay button's login check fails the same way and adds the second toast; both buttons
        // end enabled and nothing is started.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(store.findViewById(R.id.storehome_pay).isEnabled());
        assertEquals(null, shadowOf(store).getNextStartedActivity());
    }
}
