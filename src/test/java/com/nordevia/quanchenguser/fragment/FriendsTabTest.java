package com.nordevia.quanchenguser.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.FriendInfoActivity;
import com.nordevia.quanchenguser.activity.LoginActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.customview.GroupListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 39: the Friends tab lists the friends grouped by first letter; logged out it asks to log in. */
public class FriendsTabTest extends JobTestBase {

    @Test
    public void friendsGroupedByFirstLetter_tapOpensDetails() throws Exception {
        // Friends with a Latin name and Chinese names of other initials: 小红 becomes Zoe, 阿强 (whose
        // friend request is pending) becomes 赵六 and is accepted.
        as("13800000001", "user_info/edit_datum", "nickname", "Zoe", "sex", "0", "date_birth", "0");
        as("13800000002", "user_info/edit_datum", "nickname", "赵六", "sex", "1", "date_birth", "0");
        loggedIn();
        me("user_friend/agree_friend", "pass_uid", "3", "state", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        click(main, R.id.tabitem3);
        waitText(main, "Zoe");
        ListView list = find(main.findViewById(R.id.groupListView), ListView.class);
        assertEquals("L\n老王\nZ\n赵六\nZoe\n", texts(list));

        shadowOf(main).getNextStartedActivity();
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
        assertEquals(android.view.View.GONE, main.findViewById(R.id.groupListView).getVisibility());
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.friends_add);
        next(main, LoginActivity.class);
    }
}
