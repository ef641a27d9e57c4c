/*
 * Robolectric tests for adding friends: by searching a phone number, by answering incoming
 * requests, and by picking from the device's contacts. openNewFriends reaches the "new friends"
 * screen from the third tab and keeps the main activity in a field so a test can check that tab
 * later. A small content provider under the contacts authority supplies two contacts, one with a
 * formatted number. The tests check both the on-screen rows and toasts and the server's answers
 * after each action, including refusals and a server outage.
 */
package com.nordevia.quanchenguser.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.dialog.DialogForLogin;
import com.nordevia.quanchenguser.dialog.LoadingConstactsDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New friends by phone search, by answering requests, from the phone's contacts. */
public class FriendAddTest extends JobTestBase {

    /** Friends tab, then its add icon, once the friend list has answered. */
    private MainActivity main;

    private FriendAddActivity openNewFriends() throws Exception {
        main = tab(R.id.tabitem3, "小红");
        // Consumes one recorded started-activity intent, so the intent from the add icon is the
        // next one read.
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.friends_add);
        FriendAddActivity add = next(main, FriendAddActivity.class);
        assertTrue(texts(add.getWindow().getDecorView()).startsWith("新的好友\n"));
        return add;
    }

    /**
     * Types the number and fires the keyboard's search action, which is how this screen starts a
     * search; no button is pressed.
     */
    private static void search(FriendSearchActivity s, String phone) {
        type(s, R.id.friend_search, phone);
        ((EditText) s.findViewById(R.id.friend_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchPhoneAndAdd_requestReachesThatUser() throws Exception {
        loggedIn();
        FriendAddActivity add = openNewFriends();
        click(add, R.id.friend_new_search);
        FriendSearchActivity s = next(add, FriendSearchActivity.class);
        // The spaces around the number must be trimmed before the search.
        search(s, " 13800000003 ");
        waitText(s, "添加对方为好友");
        assertTrue(texts(s.findViewById(R.id.listView)).contains("13800000003"));
        findText(s.getWindow().getDecorView(), "添 加").performClick();
        waitToast("请求已发送");
        // After a request is sent, the row is removed from the results.
        waitUntil(() -> !texts(s.findViewById(R.id.listView)).contains("13800000003"));
        assertTrue(as("13800000003", "user_friend/get_agree_friend").toString().contains("小明"));
    }

    @Test
    public void searchRules_noMatch_alreadyFriend_loggedOut() throws Exception {
        loggedIn();
        FriendSearchActivity s = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
        search(s, "13999999999");
        waitToast("没有找到该用户");
        // An existing friend is still listed by the search; only the add attempt is refused, and
        // the row is removed after that too.
        search(s, "13800000001");
        waitText(s, "添加对方为好友");
        findText(s.getWindow().getDecorView(), "添 加").performClick();
        waitToast("对方已经是您的好友");
        waitUntil(() -> !texts(s.findViewById(R.id.listView)).contains("13800000001"));

        // Clearing the saved token preferences leaves no login, so the next search must open the
        // login dialog.
        MyRequestQueue.token.edit().clear().commit();
        search(s, "13800000003");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogForLogin);
    }

    @Test
    public void acceptRequest_friendInBothListsAndTabReloads() throws Exception {
        loggedIn();
        FriendAddActivity add = openNewFriends();
        waitText(add, "阿强");
        // Accepting 阿强's request removes its row, and the friends tab kept in main must show 阿强
        // without a manual reload.
        findText(add.getWindow().getDecorView(), "同意").performClick();
        waitToast("添加成功");
        waitUntil(() -> !texts(add.findViewById(R.id.listView)).contains("阿强"));
        waitText(main, "阿强");
        assertTrue(as("13800000002", "user_friend/my_friend").toString().contains("小明"));
    }

    /** The row of the request from this user. */
    private static android.view.View row(FriendAddActivity add, String name) {
        // Only attached child views are scanned, so the row must be on screen; a missing name
        // fails the test with that name as the message.
        android.widget.ListView list = (android.widget.ListView) add.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void declineIsSilent_failedAnswerShowsWhyAndKeepsTheRow() throws Exception {
        loggedIn();
        // A second incoming request is made first, so the screen shows two rows.
        as("13800000003", "user_friend/add_friend", "invite_code_or_phone", "13800000000");
        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        waitText(add, "路人甲");
        // After this direct request, tapping 同意 on 阿强's row is expected to be refused with
        // "好友请求不存在" while the row stays.
        me("user_friend/agree_friend", "state", "2", "pass_uid", "3");
        findText(row(add, "阿强"), "同意").performClick();
        waitToast("好友请求不存在");
        ShadowLooper.idleMainLooper();
        assertTrue(texts(add.findViewById(R.id.listView)).contains("阿强"));
        // Declining removes the row without a toast of its own: the latest toast is still the
        // earlier refusal.
        findText(row(add, "路人甲"), "取消").performClick();
        waitUntil(() -> !texts(add.findViewById(R.id.listView)).contains("路人甲"));
        assertEquals("好友请求不存在", ShadowToast.getTextOfLatestToast());
        JSONObject friends = me("user_friend/my_friend");
        assertFalse(friends.toString().contains("路人甲") || friends.toString().contains("阿强"));
        // Neither requester ends up a friend, and the pending-request endpoint is asserted to
        // answer with code 0.
        assertEquals(0, me("user_friend/get_agree_friend").getInt("code"));

        // With the server down, accepting fails with the network toast and the row is kept.
        serverDown();
        findText(row(add, "阿强"), "同意").performClick();
        waitToast("当前网络状态异常或服务器异常");
        ShadowLooper.idleMainLooper();
        assertTrue(texts(add.findViewById(R.id.listView)).contains("阿强"));
        // The requests themselves can't be loaded: the screen says so.
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(FriendAddActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() == shown + 1);
        assertEquals("当前网络状态异常或服务器异常", ShadowToast.getTextOfLatestToast());
    }

    /** The device's contacts: a contacts provider with two phone numbers. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // The number contains a space and a dash, and the contacts screen is expected to show
            // it as 13800000003.
            c.addRow(new Object[]{"老同学", "138 0000-0003"});
            c.addRow(new Object[]{"小红", "13800000001"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contacts_afterPermission_addOne() throws Exception {
        // Registered before any screen starts, so reads under the contacts authority reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loggedIn();
        FriendAddActivity add = openNewFriends();
        click(add, R.id.friend_new_add);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        // Consumes any intent recorded so far, so the null check after the denial only sees what
        // the denial starts.
        shadowOf(add).getNextStartedActivity();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The permission result is delivered by hand, first as a denial, which must show a toast
        // and start no screen.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitToast("读取联系人权限未授权，授权后才能正常使用！");
        assertNull(shadowOf(add).getNextStartedActivity());

        click(add, R.id.friend_new_add);
        shadowOf(add).getNextStartedActivity();
        // The permission is granted in the shadow as well as in the result, so a later permission
        // check by the screen also passes.
        shadowOf(add).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The loading dialog must be showing right after the grant, before the contacts screen is
        // read.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingConstactsDialog && loading.isShowing());
        assertEquals("加载中\n", texts(loading.getWindow().getDecorView()));

        FriendContactsActivity contacts = next(add, FriendContactsActivity.class);
        // Both contacts are listed with their numbers reduced to digits.
        assertEquals("通讯录好友\n老同学\n13800000003\n添加\n小红\n13800000001\n添加\n", texts(contacts.getWindow().getDecorView()));
        // findText returns the first match, so this 添加 belongs to 老同学.
        findText(contacts.findViewById(R.id.contacts_list), "添加").performClick();
        waitToast("请求已发送");
        // After its request is sent, that contact is removed from the list.
        assertFalse(texts(contacts.getWindow().getDecorView()).contains("老同学"));
        assertTrue(as("13800000003", "user_friend/get_agree_friend").toString().contains("小明"));
    }
}
