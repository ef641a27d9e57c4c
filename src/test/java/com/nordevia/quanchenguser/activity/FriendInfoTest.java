/*
 * Drives the friend detail screen with Robolectric in two tests. One opens it from a row of the
 * Friends tab list, checks the shown figures, deletes the friend, then checks both the server's
 * friend list and the tab's list. The other opens it for an id that is not a friend, then again
 * with the stored session cleared. Both start from loggedIn(), so each relies on the session that
 * helper stores in MyRequestQueue.token.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.widget.ListView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.dialog.DialogForLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A friend's details from the Friends tab, and deleting the friend. */
public class FriendInfoTest extends JobTestBase {

    @Test
    public void detailsFromFriendsTab_deleteRemovesFriendOnServerAndInList() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem3, "小红");
        ListView list = find(main.findViewById(R.id.groupListView), ListView.class);
        // Pops one recorded activity start off the queue, so the one the row click starts is the
        // next one left for next() to read.
        shadowOf(main).getNextStartedActivity();
        // Clicks the row at position 3 with id 3; the assertions that follow expect that row to
        // belong to 小红.
        list.performItemClick(list.getChildAt(3), 3, 3);

        final FriendInfoActivity info = next(main, FriendInfoActivity.class);
        waitText(info, "13800000001");
        assertEquals("好友详情", text(info, R.id.titlename));
        assertEquals("小红", text(info, R.id.friend_name));
        // 2 paid orders, 3 packets sent, 1 packet got worth 2.00, 170.00 + 640.00 spent
        assertEquals("2 3 1 2.00 810.00", text(info, R.id.friend_redpackets_create) + " " + text(info, R.id.friend_total_create)
                + " " + text(info, R.id.friend_redpackets_get) + " " + text(info, R.id.friend_total_get) + " " + text(info, R.id.friend_total));

        click(info, R.id.friend_detele);
        waitToast("删除成功");
        assertTrue(info.isFinishing());
        // The check runs against the answer of the user_friend/my_friend call, so it passes only
        // if the delete reached the server and not just the screen.
        assertFalse(me("user_friend/my_friend").toString().contains("小红"));
        // The Friends tab updates asynchronously, so the name's absence is polled for rather than
        // asserted once.
        waitUntil(() -> !texts(main.getWindow().getDecorView()).contains("小红"));
        assertTrue(texts(list).contains("老王"));
    }

    @Test
    public void notAFriend_noDataAndDeleteFails_loggedOut_loginDialog() throws Exception {
        loggedIn();
        Intent stranger = new Intent().putExtra("id", "4");
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, stranger).setup().get();
        waitText(info, "暂无数据");
        click(info, R.id.friend_detele);
        waitToast("删除失败");
        assertFalse(info.isFinishing());

        // Clearing the stored token logs the user out; the screen then built for id 2 must show
        // DialogForLogin instead of details.
        MyRequestQueue.token.edit().clear().commit();
        Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("id", "2")).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogForLogin);
    }
}
