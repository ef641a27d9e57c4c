/*
 * Checks that the Friends tab lists friends in letter groups, each under a header row. The first
 * test builds real data through server calls: it renames two users and accepts a pending request.
 * It then checks the grouping and that tapping a row passes the friend's id. Logged out, the tab
 * asks for login and hides the list. The last test feeds GroupListView made-up FriendModel lists
 * and drags on its letter bar. friends() builds those lists and rows() reads them back.
 */
package com.nordevia.quanchenguser.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.FriendInfoActivity;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.customview.GroupListView;
import com.nordevia.quanchenguser.model.FriendModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The Friends tab lists the friends grouped by first letter; logged out it asks to log in. */
public class FriendsTabTest extends JobTestBase {

    @Test
    public void friendsGroupedByFirstLetter_tapOpensDetails() throws Exception {
        // Friends with a Latin name and Chinese names of other initials: 小红 becomes Zoe, 阿强 (whose
        // friend request is pending) becomes 赵六 and is accepted.
        as("13800000001", "user_info/edit_datum", "nickname", "Zoe", "sex", "0", "date_birth", "0");
        as("13800000002", "user_info/edit_datum", "nickname", "赵六", "sex", "1", "date_birth", "0");
        loggedIn();
        // Accepts the request from user 3, the renamed 赵六, so that user joins the list.
        me("user_friend/agree_friend", "pass_uid", "3", "state", "1");
        MainActivity main = tab(R.id.tabitem3, "Zoe");
        ListView list = find(main.findViewById(R.id.groupListView), ListView.class);
        // Chinese names sort under a Latin letter next to Latin names: 老王 under L, and 赵六 under Z
        // before Zoe.
        assertEquals("L\n老王\nZ\n赵六\nZoe\n", texts(list));

        // Discards any activity already started, so the next intent read is the tap's.
        shadowOf(main).getNextStartedActivity();
        // Rows are L(0), 老王(1), Z(2), 赵六(3), Zoe(4); position 3 is 赵六, whose id "3" is asserted.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3", info.getStringExtra("id"));
    }

    @Test
    public void loggedOut_asksToLogIn_andButtonsOpenLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        click(main, R.id.tabitem3);
        waitToast("请先登录");
        // The list is hidden while logged out, not just left empty.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.groupListView).getVisibility());
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.friends_add);
        next(main, LoginActivity.class);
    }

    /**
     * Ids run 1 to n in argument order. The name fills both invite_uid and nickname, so either can
     * serve as the grouping key.
     */
    private static List<FriendModel> friends(String... names) {
        List<FriendModel> list = new ArrayList<FriendModel>();
        for (String name : names) {
            FriendModel f = new FriendModel();
            f.setId("" + (list.size() + 1));
            f.setInvite_uid(name);
            f.setNickname(name);
            f.setAvatar("");
            list.add(f);
        }
        return list;
    }

    /** The rows' nicknames; a group header holds its letter. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Header rows are FriendModel items too, so every position casts; "||A|Amy|" starts
            // with the empty group's header and then the empty-named friend.
            sb.append(((FriendModel) list.getItemAtPosition(i)).getNickname()).append('|');
        }
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupListRules_caseEmptyNamesEmptyListOtherKeyAndLetterBar() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem3, "小红");
        // The group view's child 0 is the content list and child 1 the letter bar.
        GroupListView<FriendModel> group = (GroupListView<FriendModel>) main.findViewById(R.id.groupListView);
        ListView list = (ListView) group.getChildAt(0);
        ListView bar = (ListView) group.getChildAt(1);
        // A lower-case name sorts among the upper-case names of its letter; an empty name gets an empty group.
        group.setContentData(friends("bob", "Amy", "", "Carl"), "nickname");
        assertEquals("||A|Amy|B|bob|C|Carl|", rows(list));
        group.setContentData(new ArrayList<FriendModel>(), "nickname");
        // An empty list leaves both the content and the letter bar with no rows.
        assertEquals(0, list.getCount());
        assertEquals(0, bar.getCount());
        // Grouped by another key, a header row shows its letter.
        group.setContentData(friends("Amy"), "invite_uid");
        assertEquals("A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString());

        // A finger in the bar's second row, below its top padding, jumps to the second group.
        List<FriendModel> many = new ArrayList<FriendModel>();
        for (char c = 'A'; c <= 'Z'; c++) {
            // Twenty-six friends, one per letter, so each group is one header row plus one friend
            // row.
            many.addAll(friends(c + "name"));
        }
        group.setContentData(many, "nickname");
        // Lets the list and bar finish laying out before touching the bar.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, bar.getPaddingTop() + 1, 0));
        // itemheigh is read from the view to place the finger; paddingTop + 2h − 1 is the last
        // pixel of the bar's second row, letter B.
        int h = (Integer) ReflectionHelpers.getField(group, "itemheigh");
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, bar.getPaddingTop() + 2 * h - 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Group B's header sits at position 2, after A's header (0) and Aname (1).
        assertEquals(2, list.getFirstVisiblePosition());
    }
}
